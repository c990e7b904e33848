package com.adobe.flexide.css.core.code;

import com.adobe.flexbuilder.codemodel.common.ICSSDataProvider;
import com.adobe.flexbuilder.codemodel.css.CSSOffsetInformation;
import com.adobe.flexbuilder.codemodel.css.ICSSData;
import com.adobe.flexbuilder.codemodel.css.ICSSDeclarationData;
import com.adobe.flexbuilder.codemodel.css.ICSSToken;
import com.adobe.flexbuilder.editors.derived.utils.NamedTextAttribute;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.TextPresentation;
import org.eclipse.jface.text.rules.DefaultDamagerRepairer;
import org.eclipse.jface.text.rules.IToken;

/**
 * This is the CSS Damager Repairer. It is used to make sure the syntax highlighting work properly
 * for the complex syntax of CSS.
 */
public class CSSDamagerRepairer extends DefaultDamagerRepairer {

    /** The CSS scanner to use */
    protected CSSScanner fScanner;

    /** The text attribute for default text */
    protected TextAttribute fDefaultTextAttr;

    /** The text attribute for symbols */
    protected TextAttribute fSymbolAttr;

    /** The text attribute for selectors */
    protected TextAttribute fSelectorAttr;

    /** The text attribute for property names */
    protected TextAttribute fPropNameAttr;

    /** The text attribute for property values */
    protected TextAttribute fPropValueAttr;

    /**
     * The CSS media query has complex grammar, so we cache the previous keyword to be used if
     * needed
     */
    protected TextAttribute fCurKeywordAttr;

    /** Whether an @media keyword has been seen and its scope is not yet closed */
    protected boolean fAfterMediaKey;

    /** Whether the scanner is inside the braces of a media query block */
    protected boolean fInsideMediaBrace;

    /**
     * We check the offset information using the CSSData and use the information to make sure the
     * proper syntax can be highlighted. We keep the member reference to make the code more
     * efficient, the data can be fetched once per createPresentation method
     */
    protected ICSSData fCSSData;

    /**
     * The constructor
     * 
     * @param scanner The CSS scanner
     */
    public CSSDamagerRepairer(CSSScanner scanner)
    {
        // The default damager repairer is given the same scanner, and fScanner keeps it with its
        // CSS-specific type.
        super(scanner);

        this.fScanner = scanner;
        // These names must match the attribute names the scanner defines.
        this.fDefaultTextAttr = scanner.getTextAttributeFromName("Default Text");
        this.fSymbolAttr = scanner.getTextAttributeFromName("Delimiters");
        this.fSelectorAttr = scanner.getTextAttributeFromName("Selector");
        this.fPropNameAttr = scanner.getTextAttributeFromName("Property Name");
        this.fPropValueAttr = scanner.getTextAttributeFromName("Property Value");

        this.fCurKeywordAttr = null;
        this.fAfterMediaKey = false;
        this.fInsideMediaBrace = false;

        this.fCSSData = null;
    }

    /**
     * The method to implement highlight based on the CSS grammar
     * 
     * @param presentation The text presentation
     * @param damage The dirty region
     */
    public void createPresentation(TextPresentation presentation, ITypedRegion damage)
    {
        // Media-query state never carries over between calls. A damage region that starts inside a
        // media block begins as if it were outside one.
        this.fCurKeywordAttr = null;
        this.fAfterMediaKey = false;
        this.fInsideMediaBrace = false;

        // Only fetch CSSData once per createPresentation
        if (this.fDocument instanceof ICSSDataProvider)
            this.fCSSData = ((ICSSDataProvider) this.fDocument).getCSSData(damage.getOffset());
        else {
            // Without a data provider, the whole document text is parsed from offset 0 on every
            // call.
            this.fCSSData = CSSOffsetInformation.getCSSData(this.fDocument.get(), 0);
        }

        if (this.fCSSData == null) {
            // Assert.isTrue(false, ...) throws, so a missing CSSData aborts presentation with an
            // exception.
            Assert.isTrue(false, "Unable to get CSSData in CSSDamagerReparier");
            return;
        }

        this.fScanner.setRange(this.fDocument, damage.getOffset(), damage.getLength());

        while (true) {
            IToken token = this.fScanner.nextToken();
            if (token.isEOF()) {
                break;
            }

            // First get the token offset and length
            int tokenOffset = this.fScanner.getTokenOffset();
            int tokenLength = this.fScanner.getTokenLength();
            // Keep the text attribute we get from the token
            TextAttribute tokenAttr = getTokenTextAttribute(token);
            // And then get the updated text attribute
            tokenAttr = getUpdatedTextAttribute(tokenOffset, tokenLength, tokenAttr);

            // Then use the text attribute to add range
            addRange(presentation, tokenOffset, tokenLength, tokenAttr);

            // keep the current keyword if any
            if (this.fScanner.textAttributeIsKeyword(tokenAttr)) {
                this.fCurKeywordAttr = tokenAttr;
            }

            // Single characters may open or close a media query scope; six characters may be "@media"
            if ((tokenLength == 1) || (tokenLength == 6)) {
                try {
                    String text;
                    if (tokenLength == 1) {
                        char pos = this.fDocument.getChar(tokenOffset);
                        // ';' or '}' ends any keyword or media scope.
                        if ((';' == pos) || ('}' == pos)) {
                            this.fCurKeywordAttr = null;

                            this.fInsideMediaBrace = false;
                            this.fAfterMediaKey = false;
                        } else if ('{' == pos) {
                            // Having both curkeyword/aftermediakey/insidemediabrace can differentiate
                            // braces under media query scope and regular CSS ruleset scope
                            if (this.fInsideMediaBrace) {
                                this.fInsideMediaBrace = false;
                                this.fAfterMediaKey = false;
                            } else if (this.fAfterMediaKey) {
                                // At the media query block opening brace
                                this.fInsideMediaBrace = true;
                            }
                        }
                    } else {
                        text = this.fDocument.get(tokenOffset, tokenLength);
                        if ("@media".equals(text)) { //$NON-NLS-1$
                            this.fAfterMediaKey = true;
                        }
                    }

                } catch (BadLocationException e) {}
            }
        }
    }

    /**
     * The method to fix text attribute based on different properties
     * 
     * @param offset The document offset
     * @param length The token length
     * @param curAttr The current text attribute
     * @return The update text attribute
     */
    protected TextAttribute getUpdatedTextAttribute(int offset, int length, TextAttribute curAttr)
    {
        TextAttribute retAttr = curAttr;

        String text = ""; //$NON-NLS-1$
        // Looks at the character before the token to find the previous token. At offset 0 it uses
        // the token itself.
        int previous = offset;
        if (offset > 0)
            previous = offset - 1;
        CSSOffsetInformation previousOffsetInfo = new CSSOffsetInformation(previous, this.fCSSData);
        ICSSToken prevTok = previousOffsetInfo.getClosestToken();
        CSSOffsetInformation closestOffsetInfo = new CSSOffsetInformation(offset, this.fCSSData);
        try {
            text = this.fDocument.get(offset, length);
        } catch (BadLocationException ignore) {}

        if ((curAttr instanceof NamedTextAttribute) && (text.trim().equals("{") || text.trim().equals("}"))) {
            if (((NamedTextAttribute) curAttr).getName() == null) {
                retAttr = this.fSymbolAttr;
            }
        } else if (curAttr == this.fSymbolAttr) {
            // Fix for symbol text attribute
            retAttr = this.fDefaultTextAttr;
            // Only, time we can be sure that the text s a selector is when
            // this is a colon
            if ((text.compareTo(":") == 0) //$NON-NLS-1$
                && ((prevTok == null) || (this.fInsideMediaBrace) || (prevTok.getTokenKind() != ICSSToken.CSSTokenKind.NAME)))
                retAttr = this.fSelectorAttr;
        } else if ((curAttr.equals(this.fDefaultTextAttr)) && (curAttr != this.fSymbolAttr)) {
            // Inside a media block, any default text that is not blank is coloured as a selector.
            if (this.fInsideMediaBrace) {
                // We are in a new block
                if (!text.replaceAll("\t", "").trim().equals(""))
                    retAttr = this.fSelectorAttr;
            } else {
                // Outside of media query block
                if (closestOffsetInfo.getDeclaration() != null) {
                    // Keep this IF condition simple enough, just check the name/value is the first token
                    // of this kind
                    ICSSDeclarationData declaration = closestOffsetInfo.getDeclaration();
                    // Only the token that starts exactly at the declaration name gets the
                    // property-name colour.
                    if (declaration.getNameToken().getStart() == offset) {
                        retAttr = this.fPropNameAttr;
                    } else {
                        // Every token from the first value token onward gets the value colour.
                        if ((declaration.getFirstValueToken() != null)
                            && (declaration.getFirstValueToken().getStart() <= offset))
                            retAttr = this.fPropValueAttr;
                    }
                } else if ((closestOffsetInfo.getRuleSet() == null)
                           && (closestOffsetInfo.getMediaRule() != null)) {
                    // Here, I need to scope into the media keywords
                    CSSOffsetInformation adjustedOffsetInfo = new CSSOffsetInformation(offset + 1, this.fCSSData);
                    ICSSToken closestToken = adjustedOffsetInfo.getClosestToken();
                    if (closestToken != null) {
                        switch (closestToken.getTokenKind()) {
                            case COLON:
                            case OPEN_ROUND_BRACE:
                            case CLOSE_ROUND_BRACE:
                            case MEDIA_TYPE:
                                retAttr = this.fDefaultTextAttr;
                                break;
                            case MEDIA_FEATURE_NAME:
                                retAttr = this.fPropNameAttr;
                                break;
                            case MEDIA_FEATURE_VALUE:
                                retAttr = this.fPropValueAttr;
                                break;
                            case AND:
                            case NOT:
                            case ONLY:
                                // Reuses the attribute of the last keyword seen since the last
                                // reset.
                                retAttr = this.fCurKeywordAttr;
                                break;
                            default:
                                break;
                        }
                    }
                } else if (this.fCurKeywordAttr != null) {
                    retAttr = this.fCurKeywordAttr;
                } else if (!text.replaceAll("\t", "").trim().equals("")) {
                    retAttr = this.fSelectorAttr;
                }
            }
        }

        return retAttr;
    }
}
