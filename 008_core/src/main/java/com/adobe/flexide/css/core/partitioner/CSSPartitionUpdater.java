/*
 * Keeps a document's CSS partitions current. Tokens from the "css" partition scanner become
 * CSSPartition objects: type 301 for string literals, 302 for comments and 304 for everything
 * else, each with start and stop delimiter regions. On each edit, hasMatchDuringEdit and
 * hasMatchDuringDelete decide whether the change could move partition boundaries, using regex
 * patterns for the characters that open or close strings, comments and blocks. addPosition stores
 * partitions under the "__flex_partitioner" category, which must already be registered on the
 * document. The constructor connects the updater at once.
 */
package com.adobe.flexide.css.core.partitioner;

import com.adobe.flexbuilder.codemodel.css.ICSSToken;
import com.adobe.flexbuilder.codemodel.tooling.partitioner.IPartitionScanner;
import com.adobe.flexbuilder.codemodel.tooling.partitioner.PartitionScannerFactory;
import com.adobe.flash.compiler.parsing.ICMToken;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.editorcore.document.BasicFlexDocument;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.editorcore.partitioner.GenericLanguageUpdater;
import com.adobe.flexide.editorcore.partitioner.Partition;

import java.io.StringReader;
import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPositionCategoryException;
import org.eclipse.jface.text.IRegion;

public class CSSPartitionUpdater extends GenericLanguageUpdater
{

    /**
     * Each pattern matches characters that can end or change a partition: asterisk or slash for
     * comments, the quote or a backslash for strings, and any quote, asterisk or slash in generic
     * text.
     */
    private static final Pattern fMultiComment = Pattern.compile("\\*|/");
    private static final Pattern fDoubleQuote = Pattern.compile("\"|\\\\");
    private static final Pattern fSingleQuote = Pattern.compile("'|\\\\");
    private static final Pattern fGeneric = Pattern
            .compile("\"|'|\\*|'|/");
    /**
     * Braces alone never change the string or comment boundaries, but they still force
     * repartitioning of generic text.
     */
    private static final Pattern fBrackets = Pattern
            .compile("\\{|\\}");

    public CSSPartitionUpdater(IFlexDocument document)
    {
        // Only connects; the caller runs partition itself afterwards.
        connectUpdater(document);
    }

    @Override
    protected IPartitionScanner getScanner()
    {
        return PartitionScannerFactory.createScanner("css");
    }

    @Override
    protected Partition buildPartition(int start, int length, int type)
    {
        return new CSSPartition(start, length, type);
    }

    @Override
    protected Partition createPartitionFromToken(ICMToken token, int i)
            throws Exception
    {
        // Token kinds other than comment and string keep type 304 with zero-length delimiter
        // regions.
        int tokenType = 304;
        // The offset is shifted by i, and the length comes from the token's own span: a token
        // spanning 10 to 16 with i = 100 gives offset 110 and length 6.
        int offset = token.getStart() + i, length = token.getEnd()
                - token.getStart();
        int delimLength = 0;
        switch (((ICSSToken) token).getTokenKind())
        {
            case COMMENT:
                tokenType = 302;
                // A length of 2 covers the two-character comment markers; strings use 1 for the
                // quote.
                delimLength = 2;
                break;
            case STRING_LITERAL:
                tokenType = 301;
                delimLength = 1;
                break;
        }

        CSSPartition pos = new CSSPartition(offset, length, tokenType);
        // For a comment at offset 110 with length 6, the start region is 110 to 111 and the stop
        // region starts at 110 + 6 - 2 = 114.
        pos.setStartRegion(offset, delimLength);
        pos.setStopRegion(offset + length - delimLength, delimLength);
        // Any first character other than a double quote marks the literal as single-quoted, which
        // selects the pattern in hasMatchDuringEdit.
        if (((ICSSToken) token).getTokenKind() == ICSSToken.CSSTokenKind.STRING_LITERAL)
        {
            ((CSSPartition) pos).isSingleQuote = token.getText().charAt(0) != '"';
        }

        return pos;
    }

    @Override
    protected boolean isPartitionClass(Partition type)
    {
        return type instanceof CSSPartition;
    }

    @Override
    protected Class getAdaptableClass()
    {
        return CSSPartition.class;
    }

    @Override
    protected EditEffect hasMatchDuringDelete(final Partition current,
            final Partition next, final int start, final int i)
    {
        final EditEffect effect = new EditEffect();
        // Only types 115, 301 and 302 can request repartitioning on delete; every other type
        // returns the effect untouched.
        switch (current.getTypeID())
        {
            case 115:
            case 301:
            case 302:
                // Repartition when the deletion starts inside a delimiter region, or when i + 1
                // reaches the next partition's index.
                if (((CSSPartition) current).includedInEitherRegion(start)
                        || i + 1 >= next.getPartitionIndex())
                {
                    effect.repartition = true;
                }
                break;
        }

        return effect;
    }

    @Override
    protected EditEffect hasMatchDuringEdit(final Partition current,
            final int start) throws Exception
    {
        final EditEffect effect = new EditEffect();
        switch (current.getTypeID())
        {
            case 301:
                // Single-quoted strings watch for an apostrophe or a backslash, and double-quoted
                // ones for a double quote or a backslash.
                Pattern toUse = ((CSSPartition) current).isSingleQuote
                        ? fSingleQuote
                        : fDoubleQuote;
                // Repartition if the edit touches a delimiter, if the inserted or replaced text
                // holds a relevant character, or if the character just before the edit does, since
                // it can combine with the new text; start > 0 keeps the read inside the document.
                effect.repartition = ((CSSPartition) current)
                        .includedInEitherRegion(start)
                        || toUse.matcher(fState.getNewContent()).find()
                        || toUse.matcher(fState.getChangedContent()).find()
                        || (start > 0 && toUse.matcher(
                                fDocument.get(start - 1, 1)).find());
                break;
            case 302:
                effect.repartition = ((CSSPartition) current)
                        .includedInEitherRegion(start)
                        || fMultiComment.matcher(fState.getNewContent()).find()
                        || fMultiComment.matcher(fState.getChangedContent())
                                .find()
                        || (start > 0 && fMultiComment.matcher(
                                fDocument.get(start - 1, 1)).find());
                break;
            // In generic text, a candidate character triggers a rescan of the edited line only,
            // and repartitioning happens only if that scan returns at least one token.
            case 304:
                effect.repartition = fGeneric.matcher(fState.getNewContent())
                        .find()
                        || fGeneric.matcher(fState.getChangedContent()).find()
                        || (start > 0 && fGeneric.matcher(
                                fDocument.get(start - 1, 1)).find());
                if (effect.repartition)
                {
                    IPartitionScanner scanner = PartitionScannerFactory
                            .createScanner("css");
                    IRegion line = fDocument
                            .getLineInformationOfOffset(start);
                    List<? extends ICMToken> tokens = scanner.parseTokens(
                            new StringReader(fDocument.get(line.getOffset(),
                                    line.getLength())), fDocument, line
                                    .getOffset());
                    effect.repartition = tokens.size() > 0;
                }
                else
                {
                    // Without such characters, braces in the inserted or replaced text still force
                    // repartitioning.
                    effect.repartition = fBrackets.matcher(
                            fState.getNewContent()).find()
                            || fBrackets
                                    .matcher(fState.getChangedContent())
                                    .find();
                }
                break;
            default:
        }

        return effect;
    }

    @Override
    protected Partition createGenericPosition(int index)
    {
        // A cached partition of another class is adapted to CSSPartition, and a new CSSPartition
        // is then built from it.
        Partition partition = (Partition) fCache.get(index);
        if (!(partition instanceof CSSPartition))
        {
            partition = (CSSPartition) partition
                    .getAdapter(CSSPartition.class);
        }
        return new CSSPartition((CSSPartition) partition);
    }

    @Override
    protected void addPosition(Partition current)
    {
        try
        {
            // With a factory, the partition it creates is added whatever its length; without one,
            // only non-null partitions of positive length are added.
            if (fFactory != null)
            {
                Partition partition = (Partition) fFactory
                        .createPartition(current);
                fDocument.addPosition("__flex_partitioner", partition);
                fLastPosition = partition;
            }
            else if (current != null && current.length > 0)
            {
                // BasicFlexDocument appends at the end, passing true only for the generic type
                // 304.
                if (fDocument instanceof BasicFlexDocument)
                {
                    ((BasicFlexDocument) fDocument).addPositionAtEnd(
                            "__flex_partitioner", current,
                            current.getTypeID() == 304);
                }
                else
                {
                    fDocument.addPosition("__flex_partitioner", current);
                }

                fLastPosition = current;
            }
        }
        catch (BadLocationException e)
        {
            // Failures are logged rather than thrown, so fLastPosition keeps its previous value.
            GlobalLog.log("Could not add partition", e);
        }
        catch (BadPositionCategoryException e)
        {
            GlobalLog.log("Could not add partition", e);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.adobe.flexide.editorcore.partitioner.GenericLanguageUpdater#isHandledContentType(int)
     */
    @Override
    public boolean isHandledContentType(int contentType)
    {
        // Accepts 188 in addition to the three types this updater creates.
        switch (contentType)
        {
            case 188:
            case 301:
            case 302:
            case 304:
                return true;
        }

        return false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.adobe.flexide.editorcore.partitioner.GenericLanguageUpdater#getGenericPartitionType()
     */
    @Override
    protected int getGenericPartitionType()
    {
        // The same type that createPartitionFromToken uses for text outside strings and comments.
        return 304;
    }
}
