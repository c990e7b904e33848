/*
 * Keeps the partitions of an MXML document in step with its text, storing them as positions in the
 * "__flex_partitioner" category. partition scans a text range into tokens and walks them with a
 * small state machine: one pending partition at a time, an unclosed partition that gathers the
 * body of context or event tags, and the last tag partition, which marks where body content
 * starts. Content whose type a registered handler accepts is passed to that handler. repartition
 * turns a document event into a full rebuild, a handler-owned subrange, or a range bounded by
 * start-of-tag and end-of-tag partitions found in the inherited cache, then removes those
 * positions and partitions the range again. fLastIndex links addPosition, the handlers and
 * partition so that positions can be inserted by sequential index, and fNamespaceChanged, set by
 * the listener method, forces the next repartition to rebuild.
 */
package com.adobe.flexide.mxml.core.editor.partitioner.fast;

import antlr.Token;

import com.adobe.flash.compiler.mxml.MXMLStateSplitter;
import com.adobe.flash.compiler.parsing.ICMToken;
import com.adobe.flash.compiler.parsing.IMXMLToken;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.mxml.IMXMLDataProvider;
import com.adobe.flexbuilder.codemodel.tooling.partitioner.IPartitionScanner;
import com.adobe.flexbuilder.codemodel.tooling.partitioner.PartitionScannerFactory;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.editorcore.document.BasicFlexDocument;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.editorcore.document.PositionOverlapException;
import com.adobe.flexide.editorcore.partitioner.AbstractPartitionUpdater;
import com.adobe.flexide.editorcore.partitioner.IPartition;
import com.adobe.flexide.editorcore.partitioner.IPartitionFactory;
import com.adobe.flexide.editorcore.partitioner.IPartitionUpdater;
import com.adobe.flexide.editorcore.partitioner.Partition;
import com.adobe.flexide.mxml.core.MXMLCorePlugin;
import com.adobe.flexide.mxml.core.document.MXMLDocument;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.regex.Pattern;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPositionCategoryException;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.Region;

/**
 * 
 * Updates the partitions of an MXML Document in <code>IFlexDocument</code>.
 * 
 */
public class MXMLPartitionUpdater extends AbstractPartitionUpdater
        implements INamespaceChangedListener
{

    /**
     * Holds state information about what kind of tag is currently being
     * parsed. Certain tags require different handling when being partitioned.
     */
    private class StatusContext
    {
        /**
         * Set when a type 141 token's base name is a valid event of the current tag; the next type
         * 137 value then becomes a 229 partition for the handlers, and the flag is cleared once
         * that value is processed.
         */
        boolean isEvent = false;
        /**
         * Set only when the attribute is not an event and its text starts with xmlns; the next
         * type 137 value then becomes a 277 partition, and the flag is cleared with isEvent.
         */
        boolean isNamespace = false;
        /**
         * True from a 3003 token until a 3002 token outside context tags; while true, each 136
         * token becomes its own 111 partition and is added at once, before any context or event
         * check.
         */
        boolean isComment = false;
        /**
         * True from a 3001 token until a 3000 token; while true, 136 tokens become 333 partitions,
         * and any unclosed partition they start is pulled back and lengthened by 9 characters.
         */
        boolean isCDATA = false;
        /**
         * True between a 138 token and the next 142 or 143; while true, close tokens and CDATA
         * markers drop the current context and event info instead of treating tokens as tag body.
         */
        boolean isTagOpen = false;
    }

    /**
     * Registered handlers for different content types
     */
    private ArrayList<IPartitionUpdater> fHandlers = new ArrayList<IPartitionUpdater>(); 
    /**
     * An incrementing int token to keep track of what tags each partition
     * belongs in
     */
    private int fCursor = 0;
    
    /**
     * A regular expression used for detecting tag characters
     */
    private final static Pattern fTagPattern = Pattern.compile( "<|>|/" ); //$NON-NLS-1$	
	
	/**
	 * A regular expression used for detecting changes to comments and cdata tokens
	 */
	private final static Pattern fCommentOrCdata = Pattern.compile("<!--|<!\\[CDATA\\[|<\\?"); //$NON-NLS-1$
	
	/**
	 * A regular expression used for detecting changes to comments and cdata tokens
	 */
	private final static Pattern fCommentOrCdataClose = Pattern.compile("-->|\\]\\]>|\\?>"); //$NON-NLS-1$
	
	/**
	 * A regular expression used for detecting tag open characters
	 */
	private final static Pattern fTag = Pattern.compile("<"); //$NON-NLS-1$
	
    /**
     * The scanner used to partition documents
     */
    private IPartitionScanner fScanner = PartitionScannerFactory.createScanner( "mxml" ); //$NON-NLS-1$

    /**
     * A flag for tracking if partition has been called recursively to handle
     * scanning errors
     */
    private boolean fRecursionGuard = false;

    /**
     * Index in the category's position list of the last partition added; -1 makes the next
     * addPosition find its slot with addSafePosition, and each later add uses the following index.
     * partition resets it, and handleExternalContentType moves it past positions that a handler
     * inserts.
     */
    private int fLastIndex = -1;
    /**
     * A flag for tracking namespace changes to ensure a full rebuild during
     * documents updates
     */
	private boolean fNamespaceChanged = false;
	
	/**
	 * Returns the positions held in the inherited cache, which repartition reloads from the
	 * document before each incremental update.
	 */
	public Position[] getCache() {
		return fCache.getPositions();
	}
	
    /**
     * Partition updater constructor.
     * 
     * @param document
     *            document that the updater will operate on.
     */
    public MXMLPartitionUpdater( IFlexDocument document )
    {
        connectUpdater( document );
    }
    
    /**
     * Registers a partition handler with the updater
     * @param handler
     */
    @Override
    public void register( IPartitionUpdater handler )
    {
    	// Handlers are checked in registration order, and the first whose isHandledContentType
    	// accepts a type ID takes the content, both here and in repartition. Registering the same
    	// handler twice is not prevented.
    	fHandlers.add( handler );
    }
    
    /**
	 * Called whenever the namespace has changed.
	 */
	@Override
	public void namespaceChanged(MXMLDocument document)
	{
		// Only sets the flag. The next repartition sees it, discards every position, partitions
		// the whole text and clears the flag in a finally block, so the flag is cleared even if
		// the rebuild throws.
		fNamespaceChanged = true;
	}
    
    /**
     * Creates MXMLPartitions for a given token stream and inserts them into 
     * the document
     * 
     * @param start
     * @param end
     */
    @Override
    public void partition( int start, int end )
    {
    	// Scanning, namespace lookups and position changes all run under the code model lock. The
    	// rebuild in the catch block calls partition again on the same thread, and Java's
    	// reentrant monitors allow this.
    	synchronized (CMFactory.getLockObject())
    	{
            // Parse document/substring and generate token list
            List< ? extends ICMToken> list = new ArrayList<ICMToken>();
            try
    		{
    			// Only the text between start and end is scanned. Partitions built below add start
    			// to each token's getStart, so token offsets are treated as relative to this
    			// substring; e.g. a token at 5 with start 100 lands at 105.
    			list = fScanner.parseTokens( new StringReader(fDocument.get(start, end-start)), fDocument, start);	
    		}catch( BadLocationException e )
    		{
    			// The fallback rescans the whole text through rebuild and widens start and end to
    			// cover it, so later offset arithmetic uses 0 as the base and the full length as
    			// the end.
    			MXMLCorePlugin.warn("Incorrect offsets when attempting to parse.  Document has been rebuilt", e); //$NON-NLS-1$
    			// remedy by parsing whole document again. 
     			list = rebuild();
     			start = 0;
     			end = fDocument.getLength();
    		}
                
            // Reset so that the first position added in this pass finds its insertion slot by
            // search instead of following an index left by an earlier pass.
            fLastIndex = -1;
            // namespace cache
            NamespaceRuleMap namespaceMap = MXMLPartitionerLookupManager.getManager().getNamespaceMap( (IMXMLDataProvider)fDocument );
    
            // holding variables for partition state information
            ICMToken token = null;
            // Cases below step this iterator backwards to peek at the next token or to re-read a
            // retyped token, so its cursor position is part of the state.
            ListIterator<? extends ICMToken> it = list.listIterator();
            // Name of the last start tag seen; it names new partitions and is compared with close
            // names to find the end of a context tag's body.
            String currentTag = null;
            StatusContext status = new StatusContext();
            // The partition under construction. Tokens that follow may extend it, and it is added
            // to the document only when a later token closes it or the token list runs out.
            MXMLPartition current = null;
            // Non-null while the body of a context or event tag is being gathered. The next outer
            // iteration then reads tokens directly and grows this partition until the matching
            // close is found.
            MXMLPartition unclosed = null;
            // The last partition that finished a tag or a comment or CDATA marker. Its end is
            // where a tag's body starts, both for handler ranges and for binding scans before a
            // close tag.
            MXMLPartition lastTag = null;
            // Type of the last token that changed partition state; the attribute, close and
            // 142/143/144 cases read it to decide whether to grow the pending partition or start a
            // new one.
            int lastToken = 0;
            // eventTagInfo and contextTagInfo are non-null while inside a tag that the namespace
            // map reports as an event or context tag. Tokens in its body are then retyped to 136
            // and gathered into unclosed.
            PartitionType eventTagInfo = null;
            PartitionType contextTagInfo = null;
            // Becomes false after a 138 token whose tag has context or event info. The matching
            // 139 then sends the body between lastTag and the close to the handlers once and sets
            // it back to true.
            boolean hasBeenHandled = true;	        
     	     
            // mode for searching attribute values
	     	PartitionType innerAttrType = new PartitionType(229, "ae"); //$NON-NLS-1$
	   		// Passed to DataBindingScanner for attribute values. Pieces reported with ID 229 go to
	   		// the handlers as inline bindings, and all other pieces are added directly.
	   		PartitionType outerAttrType = new PartitionType(777, "aq"); //$NON-NLS-1$

            try
            {            
                // iterate over token list
                while (it.hasNext())
                {
                    // in the case that we have been in "unclosed" mode we
                    // want to bypass the token iterator
                    if (unclosed != null)
                    {
                        // Entering with unclosed set means a 136 token has opened a context or
                        // event body. loop stays true until the body's end is found; if it is
                        // still true when the tokens run out, the body reaches the end of the
                        // text.
                        boolean loop = true;
                        contextTagInfo = null;
                        int lastOffset = 0;
                        hasBeenHandled = true;
                        
                        // in "unclosed" mode
                        while (it.hasNext() && loop)
                        {
                            // Tokens are consumed here directly, bypassing the outer switch, so
                            // every token in the body, including tags, only lengthens unclosed.
                            token = it.next();
                           
                            switch (token.getType())
                            {
                                // A 139 ends the body only if its close name equals currentTag and
                                // the token right after it is a 142. Any other 139 is treated as
                                // body text.
                                case 139:
                                    if (parseCloseTagName(token.getText())
                                            .equals(currentTag)
                                            && it.hasNext())
                                    {
                                        token = it.next();
                                        if (token.getType() == 142)
                                        {
                                        	// The finished body goes to the handlers, not straight
                                        	// into the document. The iterator is stepped back two
                                        	// and forward one so that token again holds the 139,
                                        	// and the outer switch then processes it as a real
                                        	// close tag.
                                        	handleExternalContentType(unclosed, currentTag, lastTag, false, false);
                                            unclosed = null;
                                            loop = false;
                                            it.previous();
                                            it.previous();
                                            token = it.next();
                                            continue;
                                        }
                                        else
                                        {
                                            // The token after the 139 was not a 142, so the cursor
                                            // steps back one, letting the next inner iteration
                                            // read that token again.
                                            it.previous();
                                        }
                                    }
                                default:
                                	break; // keep scanning
                            }
                            
                            // This is an adjustment for embedded tokens that 
                            // have whitespace in between. It makes the length of
                            // the partition inclusive of the whitespace.
                            if (lastOffset != 0)
                            {
                                // lastOffset holds the previous token's end, so the difference is
                                // the gap before this token; e.g. previous end 40 and this start
                                // 43 adds 3. This keeps whitespace between tokens inside the
                                // partition. The first token in the loop adds no gap because
                                // lastOffset starts at 0.
                                lastOffset = token.getStart() - lastOffset;
                            }
                            if (unclosed != null)
                            {
                            // add token to current partition and grow length
                            unclosed.adjustLength(token.getEnd()
                                    - token.getStart() + lastOffset);
                            }
                            
                            // copy lastOffset
                            lastOffset = token.getEnd();
                            
                        }
                        // true indicates that the end of the partition was not
                        // found and it must be extended and added to the document.
                        if (loop) 
                        { 
                            // new length calculation based off of current 
                        	// cursor position
                            if (unclosed != null && unclosed.offset + unclosed.length != fDocument.getLength()) 
                            { 
                                
                                // A body with no matching close is stretched to the end of the
                                // text; e.g. offset 100 in a 500-character document gives length
                                // 400.
                                unclosed.length = fDocument.getLength() - unclosed.offset;
                            }
                            // Even an unterminated body goes through the handlers, so content
                            // types they own are still partitioned by them.
                            handleExternalContentType(unclosed, currentTag, lastTag, false, false);
                            unclosed = null;
                        }
                    }
                    else
                    {
                        // if not in "unclosed" mode we want to grab next 
                    	// token from the list
                        token = it.next();
                    }
                    if( token == null ) { 
                    	continue;
                    }
                    switch (token.getType())
                    {
                        // A 132 token always closes the pending partition and starts a new 132
                        // partition covering exactly the token's span.
                        case 132:
                        {
                            // add previous partition if exists 
                        	// and start a new partition
                            if (current != null)
                            {
                                addPosition(current);
                                current = null;
                            }

                            // start new partition
                            current = createPartition(start, currentTag, false,
                                    false, token, 132);
                            // lastToken is set to 132, which none of the attribute or close rules
                            // test, so a following 141 starts a fresh partition instead of
                            // extending this one.
                            lastToken = token.getType();
                            continue;
                        }
                        case 136:
                        {
                            // if a previous partition exists then add it to the
							// document
                            int adjust = 0;
                            // Under CDATA, an unclosed partition opened below starts 9 characters
                            // earlier and is 9 characters longer; e.g. a token at 120 of length 30
                            // with start 0 gives offset 111 and length 39. The adjustment applies
                            // only to those unclosed partitions.
                            if( status.isCDATA ){ 
                            	adjust = 9;
                            }
                            
                            
                            // Comment state is checked before context and event info. The token
                            // becomes a 111 partition that is added at once, so text inside a
                            // comment never opens unclosed mode.
                            if( status.isComment ) 
                            {
                                if( current != null )
                                {
                                    addPosition(current);
                                    current = null;
                                }

                                // hack for adding comments and cdata start when
								// contained in a tag (ie.
								// <mx:Button>&lt;!--comment--&gt;</mx:Button>)
                                // start new partition
                                current = createPartition(start, currentTag,
                                        false, false, token,
                                        111);
                                addPosition(current);
                                current = null;
                                lastToken = token.getType();
                                continue;
                            }
                            
							// Inside a context tag, the first body token opens unclosed mode with
							// the context type ID and the current cursor. current is dropped
							// without being added, and the next outer iteration gathers the rest
							// of the body.
							if( contextTagInfo != null ) 
							{ 
															
								unclosed = new MXMLPartition(token.getStart()
										+ start - adjust, token.getEnd()
										- token.getStart() + adjust, fCursor,
										contextTagInfo.id);

								unclosed.setIsBeginningOfTag(false);
								unclosed.setIsEndofTag(false);
								unclosed.setTagName(currentTag);
								
								lastToken = token.getType();
								current = null;
								continue;
							} 
							else if( eventTagInfo != null ) 
							{ 
								// An event tag's body opens unclosed mode in the same way, using
								// the event type ID.
								unclosed = new MXMLPartition(token.getStart()
										+ start - adjust, token.getEnd()
										- token.getStart() + adjust, fCursor,
										eventTagInfo.id);

								unclosed.setIsBeginningOfTag(false);
								unclosed.setIsEndofTag(false);
								unclosed.setTagName(currentTag);
								
								lastToken = token.getType();
								current = null;
								continue;
							}
                            else if( status.isCDATA )
                            {
								// Outside comments, context tags and event tags, a CDATA body
								// becomes the pending 333 partition. Plain 136 tokens in any other
								// state create nothing here.
								if (current != null) {
									addPosition(current);
									current = null;
								}
                            	
                            	// start new partition
                                current = createPartition(start, currentTag,
                                        false, false, token,
                                        333);
                                
                                lastToken = token.getType();                                
                            }

                            // When no branch above matched, lastToken is left unchanged, so a
                            // later attribute or close token still sees the state set before this
                            // text.
                            continue;
                        }
                        case 137:
                        {
                            // close off the partition preceding the attribute value
                            if (current != null)
                            {
                                // The pending partition is grown by one character before it is
                                // added. The value partitions below start one past the token start
                                // and end one before the token end, so the token's first and last
                                // characters are left out of them.
                                current.adjustLength(1);
                                addPosition(current);
                                current = null;
                            }

                            // The attribute name chooses the value type: 229 for events, 277 for
                            // xmlns attributes, and 777 for anything else. isNamespace is only
                            // ever set when isEvent is false, so the override below never hides an
                            // event.
                            int typeID = status.isEvent ? 229 : 777;
                            if (status.isNamespace)
                            {
                                typeID = 277;
                            }

                            // The value's first and last characters are cut off, and the rest is
                            // scanned from the absolute offset of its second character; e.g. a
                            // 10-character token at 50 with start 0 scans 8 characters from offset
                            // 51.
                            if (typeID == 777)
                            {
                                // split the attribute value into binding expressions
                                // and plain attribute content
                                DataBindingScanner bindingScanner = new DataBindingScanner( token.getStart() + start + 1,
                                        token.getText().substring(1, token.getText().length() - 1),
                                        innerAttrType, outerAttrType );
                                // A value that opens with a double quote tells the scanner that
                                // single quotes mark nested text.
                                if (token.getText().charAt(0) == '"')
                                {
                                    bindingScanner.setInnerQuote('\'');
                                }

                                // Pieces that the scanner labels 229 go through the handlers as
                                // inline data binding. Any other piece is added directly as a
                                // partition of the current tag that is neither a tag start nor a
                                // tag end.
                                while( bindingScanner.hasNext() ) 
                                {
                                    MXMLPartition part = bindingScanner.nextPartition();
                                    if( part.getTypeID() == 229 ) {
                                        handleExternalContentType(part, currentTag, lastTag, true, true);
                                    } else {
                                        part.setIsBeginningOfTag(false);
                                        part.setIsEndofTag(false);
                                        part.setTagName(currentTag);
                                        addPosition(part);
                                    }
                                }
                            }
                            else if (typeID == 229)
                            {
                                // Event values skip the binding scan. Their inner span goes whole
                                // to the handlers as inline, non-binding content; e.g. a token
                                // from 60 to 75 gives offset 61 plus start and length 13.
                                handleExternalContentType(new MXMLPartition(token.getStart() + start + 1,
                                        token.getEnd() - token.getStart() - 2, fCursor, typeID), currentTag,
                                        lastTag, true, false);
                            }
                            else
                            {
                                // Namespace values become a 277 partition that is added
                                // immediately, so no partition is left pending after this token.
                                current = new MXMLPartition(token.getStart() + start + 1,
                                        token.getEnd() - token.getStart() - 2, fCursor, typeID);
                                current.setIsBeginningOfTag(false);
                                current.setIsEndofTag(false);
                                current.setTagName(currentTag);
                                addPosition(current);
                                current = null;
                            }

                            // Both flags apply to a single attribute, so they are cleared once its
                            // value has been placed.
                            status.isEvent = false;
                            status.isNamespace = false;
                            lastToken = token.getType();
                            continue;
                        }
                        case 3002:
                        case 3003:
                        {   
                        	// Outside a context tag, these tokens make a 244 marker partition.
                        	// 3003 marks the start of a tag and sets isComment, and 3002 marks the
                        	// end of a tag and clears it.
                        	if (contextTagInfo == null)
                            {
                                // if a previous partition exists then add it to 
                        		// the document
                                status.isComment = token.getType() == 3003;

                                if( current != null ) 
                                {
                                    addPosition(current);
                                    current = null;
                                }

                                if (token.getType() == 3003)
                                {
                                    // create new partition that begins the comment
                                    current = createPartition(start, currentTag,
                                            true, false, token,
                                            244);
                                }
                                else
                                {
                                    // create new partition that ends the comment
                                    current = createPartition(start, currentTag,
                                            false, true, token,
                                            244);
                                }

                                lastToken = token.getType();
                                // The marker becomes lastTag while it is still pending, so a
                                // following close tag measures the body from the marker's end.
                                lastTag = current;
                            }
                            else
                            {
                                ((Token)token).setType(136);
                                // Inside a context tag the marker is only body text: it is retyped
                                // to 136, and the cursor is moved back so that the next iteration
                                // reads this same token again and the 136 rules absorb it. The
                                // cast requires the scanner's tokens to be antlr Token objects;
                                // otherwise the catch block below rebuilds everything.
                                it.previous();
                                it.previous();
                                it.next();
                            }
                            continue;
                        }
                        case 3000:
                        case 3001:
                        {
                        	// && binds tighter than ||, so the marker is handled as structure when
                        	// neither context nor event info is active, or whenever a start tag is
                        	// still open. In that second case the active info is dropped first.
                        	if (contextTagInfo == null && eventTagInfo == null || status.isTagOpen)
                            {
                                // if a previous partition exists then add it to 
                        		// the document
                                status.isCDATA = token.getType() == 3001;

                                // A CDATA marker inside an open start tag ends any body handling
                                // for that tag; hasBeenHandled is set so the close tag will not
                                // send a body to the handlers.
                                if (status.isTagOpen){
                                   contextTagInfo = null;
                                   eventTagInfo = null;
                                   hasBeenHandled = true;
                                }
                                
                                if( current != null ) 
                                {
                                    addPosition(current);
                                    current = null;
                                }

                                // 3001 gives a 233 partition marked as a tag start and 3000 one
                                // marked as a tag end, so findStartTag and findEndTag treat CDATA
                                // bounds like tag bounds.
                                if (token.getType() == 3001)
                                {
                                    // create new partition that begins the cdata section
                                    current = createPartition(start, currentTag,
                                            true, false, token,
                                            233);
                                }
                                else
                                {
                                    // create new partition that ends the cdata section
                                    current = createPartition(start, currentTag,
                                            false, true, token,
                                            233);
                                }

                                lastToken = token.getType();
                                // The CDATA marker becomes lastTag, so text after it is measured
                                // from the marker's end.
                                lastTag = current;
                            }
                            else
                            {
                                ((Token)token).setType(136);
                                // Inside an active context or event tag the CDATA marker is body
                                // text; it is retyped to 136 and read again by the next iteration.
                                it.previous();
                                it.previous();
                                it.next();
                            }
                            continue;
                        }
                        case 138:
                        {
                            // lastTag is cleared at each new start tag, so body measurement begins
                            // again from this tag's own end, which the following 142 or 143
                            // records.
                            lastTag = null;
                        	// At this point in parsing we could be at the start of an 
                        	// event tag or the end of an open tag. If the next tokens are
                        	// not the correct tokens for the event tag then 
                        	// we can assume that we have reached the end of parsing for the
                        	// last context tag leaving binding/content on the stack. 
                            if (contextTagInfo != null && !status.isTagOpen)
                            {
                                ((Token)token).setType(136);      // set the current token to binding/content
                                // While a context tag's body is being read and no start tag is
                                // open, this token is body text: it is retyped to 136 and re-read,
                                // so nested tags in such bodies never become partitions of their
                                // own.
                                it.previous();
                                it.previous();
                                it.next();
                                continue;
                            }

                            // add previous partition if exists and start a new
							// partition
                            if (current != null && lastToken != 139)
                            {
                                // When the previous token was a 139, the pending partition is not
                                // added here before it is replaced.
                                addPosition(current);
                                current = null;
                            }

                            // grab tag name and add to new partition
                            currentTag = parseTagName(token.getText());                                                              
                            // The new partition is marked as a tag start and named from
                            // parseTagName. It stays pending so that following 141 and 144 tokens
                            // can grow it.
                            current = createPartition(start, currentTag, true,
                                    false, token, 343);                            
                            lastToken = token.getType(); 
                            
                            // namespace load tag information into memory
                            namespaceMap.loadTag((IMXMLDataProvider)fDocument, currentTag);                            
                            // The map is asked for context and event info for every new tag, after
                            // loadTag has been called for it.
                            contextTagInfo = namespaceMap.getContextTypeInformation((IMXMLDataProvider)fDocument, currentTag);    
                            eventTagInfo = namespaceMap.getEventTagInformation((IMXMLDataProvider)fDocument, currentTag);
                            // hasBeenHandled is false only when the tag has context or event info;
                            // e.g. a tag with context info and no event info gives false.
                            hasBeenHandled = contextTagInfo == null && eventTagInfo == null ;
                            // Open until a 142 or 143 arrives. While it is open, close tokens and
                            // CDATA markers clear the context and event info instead of being read
                            // as body text.
                            status.isTagOpen = true;
                            continue;
                        }
                        case 139:
                        {
                        	// Stays -1 unless lastTag is set, and -1 skips both the handler body
                        	// and the binding scan below.
                        	int endOfLastTag = -1;
                            // add previous partition if exists
                            if (current != null)
                            {
                                addPosition(current);
                                current = null;
                            }

                            // The next token is read only to check whether it is 142 or 143, which
                            // drops both infos for a matching close. previous then puts it back so
                            // the next iteration still reads it.
                            if (parseCloseTagName(token.getText()).equals(
                                    currentTag)
                                    && it.hasNext())
                            {
                                ICMToken nextToken = it.next();
                                switch (nextToken.getType())
                                {
                                    case 142:
                                    case 143:                                       
                                        contextTagInfo = null;
                                        eventTagInfo = null;
                                }
                                it.previous();
                            }
                            
                            // A close token that arrives while a start tag is still open also
                            // drops the context and event info.
                            if( contextTagInfo != null && ( status.isTagOpen ) ) 
                            {
                                contextTagInfo = null; 
                            }

                            if( eventTagInfo != null && ( status.isTagOpen ) ) 
                            {
                                eventTagInfo = null; 
                            }

                            // if context tag is stil active then add as binding 
                            // content
                            if (contextTagInfo == null && eventTagInfo == null)
                            {
                                // With no active context or event tag this is a real close tag.
                                // Otherwise it is retyped to 136 below and read again as body
                                // text.
                                if (lastTag != null)
                                {
                                    // The body starts where the last tag partition ends; e.g.
                                    // offset 200 and length 12 give 212.
                                    endOfLastTag = lastTag.offset + lastTag.length;
                                }
                                // create a new partition for close
                                current = createPartition(start,
                                        parseCloseTagName(token.getText()),
                                        false, true, token,
                                        344);                                                               
                                                                                       
                                // A context body that has not yet reached the handlers is sent
                                // once, from endOfLastTag up to the close partition's offset, with
                                // cursor -1; e.g. a body from 212 with the close at 260 gives 48
                                // characters. No handler call happens if lastTag is missing or
                                // currentTag has no context info.
                                if (!hasBeenHandled)
                                {  // add content to the document
                                	PartitionType type = namespaceMap.getContextTypeInformation((IMXMLDataProvider)fDocument, currentTag);
                                    if (endOfLastTag != -1 && type != null)
                                    { 
                                    	handleExternalContentType(new MXMLPartition(endOfLastTag, current.offset - endOfLastTag, -1, type.id ) , currentTag, lastTag, false, false);
                                    }
                                    // Set even when no handler call was made, so the body is never
                                    // sent twice.
                                    hasBeenHandled = true;
                                }
                                
                                // scan the content between the last tag and this close tag for bindings
                                if ( endOfLastTag != -1 && lastTag != null &&
                                		namespaceMap.getContextTypeInformation((IMXMLDataProvider)fDocument, lastTag.getTagName() ) == null &&
                                		namespaceMap.getEventTagInformation((IMXMLDataProvider)fDocument, lastTag.getTagName()) == null )
								{
                                	// The body is scanned for bindings only when lastTag's own
                                	// name has neither context nor event info. Pieces labelled 229
                                	// go to the handlers as inline bindings, and the rest become
                                	// plain partitions of the current tag.
                                	try
									{
                                		DataBindingScanner bindingScanner = new DataBindingScanner( endOfLastTag, 
	                                			fDocument.get(endOfLastTag, current.offset - endOfLastTag), 
	                                			new PartitionType(155, "s"), //$NON-NLS-1$
	                                			null );                                  	
                                		
                                    	while( bindingScanner.hasNext() ) 
                                    	{
                                    		MXMLPartition part = bindingScanner.nextPartition();
                                    		if( part.getTypeID() == 229 ) {
                                    			handleExternalContentType(part, currentTag, lastTag, true, true);
                                    		} else {
                                    			part.setIsBeginningOfTag(false);
                                    			part.setIsEndofTag(false);
                                    			part.setTagName(currentTag);
                                    			addPosition(part);                                			
                                    		}
                                    	} 
                                    	
                                	}catch ( BadLocationException e ) {
                                		// A bad range is logged. An overlapping position stops the
                                		// scan silently, leaving the rest of this body without
                                		// binding partitions.
                                		MXMLCorePlugin.log("BadLocationException during close tag handling", e); //$NON-NLS-1$
                                	}catch( PositionOverlapException e ) { 
                                		// do nothing 
                                	}
								}
                                
                                // lastTag is cleared here. The following 142 or 143 sets it again
                                // to the completed close partition.
                                lastTag = null;
                            }
                            else
                            {
                                ((Token)token).setType(136);      // set the current token to binding/content
                                // Inside an active context or event tag the close is body text; it
                                // is retyped to 136 and re-read by the next iteration.
                                it.previous();
                                it.previous();
                                it.next();
                                continue;
                            }
                            
                            // lastToken 139 makes the next 142 or 143 extend and add the pending
                            // close partition.
                            lastToken = token.getType();                     
                            continue;
                        }
                        case 141:
                        {
                            // The attribute token is split with the document's MXML dialect, and
                            // only its base name is used for the event lookup below.
                            MXMLStateSplitter stateSplitter = new MXMLStateSplitter((IMXMLToken)token, 
                            		((IMXMLDataProvider)fDocument).getMXMLVersion().getMXMLDialect(), null, null  );
                            String name = stateSplitter.baseName;
                            // get the partition type

                            status.isEvent = namespaceMap.isValidEventName( (IMXMLDataProvider)fDocument, currentTag, name );
                            
                            if( !status.isEvent ) 
                            {
                                status.isNamespace = token.getText().startsWith("xmlns"); //$NON-NLS-1$
                            }

                            // Right after a 138 token the attribute extends the pending start-tag
                            // partition by its length plus the gap before it; e.g. a token of
                            // length 8 with a 2-character gap gives 8 + 3 - 1 = 10.
                            if (lastToken == 138)
                            {
                                // determine the length of the current partition 
                                int adjust = (token.getEnd() - token.getStart())
								+ Math.abs(caluculateAdjustment(it, token, 1)) - 1;
                                
                                // increase length of the partition
                                if( current != null )
                                {
                                	current.adjustLength(adjust);
                                }
                            }
                            else
                            {
                            	// Otherwise the pending partition is added, and the attribute
                            	// starts a new 343 partition of its own.
                            	boolean lastWasString = false;
    							int adjust = 0;
                            	
                                if (current != null)
                                {
                                    addPosition(current);
                                    current = null;
                                }
                                if (lastToken == 137)
                                { 
                                	lastWasString = true;
									// After a value token the adjustment is negative, and its size
									// is the gap plus one; e.g. a value ending at 30 and an
									// attribute at 32 give -3.
									adjust = caluculateAdjustment(it, token, adjust);								
                                }

                                current = createPartition(start, currentTag, false,
                                        false, token, 343);                                
                                
                                if( lastWasString ) { 
                                	// The length grows by the size of the adjustment and the
                                	// offset is moved by the adjustment itself, so the new
                                	// partition reaches back over the value's last character,
                                	// which the value partition left out, and the gap.
                                	current.adjustLength(Math.abs(adjust));
                                	current.adjustOffset(adjust);
                        		 }                                
                                
                            }
                            // lastToken 141 lets a later 144, 142 or 143 token grow this attribute
                            // partition.
                            lastToken = token.getType();
                            continue;
                        }
                        case 142:
                        case 143:
                            // The start tag is no longer open. From here on, close tokens and
                            // markers are read under the context and event rules.
                            status.isTagOpen = false;
                        	// After a 141, 138 or 139 the pending partition grows over the gap and
                        	// this token: by 1 when the token directly follows it, plus 1 more
                        	// when the text is "/>". It is then added and recorded as lastTag.
                        	if( lastToken == 141 || lastToken == 138 || lastToken == 139 ) 
                            {
                                if (current != null)
                                {
                                    int adjust = caluculateAdjustment(it, token, 1);
                                    current.adjustLength(Math.abs(adjust)); 
                                    if( token.getText().equals("/>")) { //$NON-NLS-1$
                                    	current.adjustLength(1);
                                    }
                                    addPosition(current);
                                    lastTag = current;
                                    current = null;
                                }
                            }
                            else if (lastToken == 137)
                            {
                                // After an attribute value there is no pending partition, so a new
                                // 343 partition is built from this token and pulled back over the
                                // value's last character; e.g. a value ending at 40 with the token
                                // at 41 gives an adjustment of -2.
                                current = createPartition(start, currentTag, false,
                                        false, token, 343);
                                
                                // extra start adjusting
    					        int adjust = -1;
    					        // The default of -1 is used only when fewer than two tokens lie
    					        // behind the cursor.
    					        adjust = caluculateAdjustment(it, token, adjust);
    					        
    					        current.adjustOffset(adjust);
                                current.adjustLength(Math.abs(adjust));
                                
                                addPosition(current);
                                lastTag = current;
                                current = null;
                            }
                            
                            // Context info is dropped at a 143 token, or at a 142 when the current
                            // tag has no context info, so a context tag keeps its body mode after
                            // a 142. The same rule applies to event info below.
                            if( contextTagInfo != null && ( token.getType() == 143 || namespaceMap.getContextTypeInformation((IMXMLDataProvider)fDocument, currentTag) == null ) )   
                            {
                                hasBeenHandled = true;
                                contextTagInfo = null;
                            }

                            if( eventTagInfo != null && ( token.getType() == 143 ||  namespaceMap.getEventTagInformation((IMXMLDataProvider)fDocument, currentTag) == null ) )   
                            {
                                eventTagInfo = null;
                                hasBeenHandled = true;
                            }
                            
                            continue;
                        case 144:
                            // After a 138 or 141 the pending partition grows over the gap before
                            // this token plus one, e.g. by 1 when the token directly follows it.
                            // After any other token, a 144 changes nothing.
                            if (lastToken == 138 || lastToken == 141)
                            {
                                if( current== null )
                                	continue;
                                int adjust = caluculateAdjustment( it, token, 1 );
                                current.adjustLength(Math.abs(adjust));
                                continue;
                            }
                            continue;                                               
                        default:
                        	continue;
                    }
                } // end token list iterator

                // add the term partition
                if (current != null)
                {
                    // The last pending partition is added once the tokens run out, because nothing
                    // later closes it.
                    addPosition(current);
                }               
            }
            catch (Exception e)
            {
                // if there is an expection then that just means that the best
				// we can do is rebuild the whole document.
	        	if( !( e instanceof PositionOverlapException )) { 
	        		GlobalLog.log( "unexpected partitioning error" ); //$NON-NLS-1$
	        	}	        	
	        	
                // The guard allows a single full rebuild per failure. If the rebuild throws as
                // well, the nested catch sees the guard set and stops. All positions are removed
                // first so the rebuild does not overlap positions added earlier in this pass.
                if (!fRecursionGuard)
                {
                    removeAllPositionsFromDocument();
                    fRecursionGuard = true;
                    partition(0, fDocument.getLength());
                    fRecursionGuard = false;
                }
            }
            // build the cache
            buildLocalCache();
    	}
        
    }  
    
    /**
	 * Overrides the default position addition to take advantage of the 
	 * fact that it's parsing in order and using a faster addSequentialPositionMethod
	 * 
	 * @throws PositionOverlapException 
	 */
    @Override
    protected void addPosition( Partition current ) throws PositionOverlapException
	{
    	// For BasicFlexDocument, the first add of a pass finds its slot with addSafePosition and
    	// stores the index. Later adds go to the next index, which is correct only while
    	// partitions arrive in ascending offset order.
    	if( fDocument instanceof BasicFlexDocument )
    	{
    		// optimization to take advantage of fact
    		// that parser moves sequentially through 
    		// text
			try
			{
			
				// Null and zero-length partitions are skipped without a log entry.
				if ( current != null && current.length > 0 )
				{
					if( fLastIndex == -1 ) 
					{
						fLastIndex = ((BasicFlexDocument)fDocument).addSafePosition( getDefaultCategory(), current );
						
					} else {
						// Each sequential add increments the stored index even though no search
						// confirms the slot.
						fLastIndex++;
						((BasicFlexDocument)fDocument).addSequentialPosition( getDefaultCategory(), current, fLastIndex );
					}
				}
				
			}catch( BadPositionCategoryException e )
			{
				// Failures are logged, not thrown, so partition carries on with the next token.
				GlobalLog.log("Could not add partition", e); //$NON-NLS-1$
			}catch( BadLocationException e ) 
			{
				GlobalLog.log("Could not add partition", e); //$NON-NLS-1$
			} 
    	} else { 
			try
			{
				// Other document types use the base class insertion, and any exception from it is
				// logged and swallowed.
				super.addPosition( current );
			}catch( Exception e )
			{
				GlobalLog.log("Could not add partition", e); //$NON-NLS-1$
			}	    		
    	}
	}
    
    /**
     * Used as a convenience function to determine what the correct position 
     * length adjustment should be for certain MXML tokens.
     * @param it
     * @param token
     * @param adjust
     * @return
     */
    private int caluculateAdjustment( ListIterator<? extends ICMToken> it, ICMToken token, int adjust )
    {
		// Expects the cursor to sit just after token. It reads the token two steps back, which is
		// the one before token, and returns that token's end minus 1 minus token's start; e.g. a
		// previous end of 20 and a start of 22 give 19 - 22 = -3. Both steps are undone, and with
		// fewer than two tokens behind the cursor the given default is returned.
		if( it.hasPrevious() ) {
			it.previous();
			if( it.hasPrevious() ) { 
				ICMToken pToken = it.previous();
				int endPosition = pToken.getStart() + (pToken.getEnd() - pToken.getStart()) - 1;
				adjust = endPosition - token.getStart();
				it.next();
			}
			it.next();
		}

		return adjust;
   	
    }
    
    /**
     * Used for registered handlers of other content types: &lt;mx:Model&gt;, attribute binding etc.
     * @param current
     * @param currentTag
     * @param last
     * @throws BadPositionCategoryException 
     */
    private void handleExternalContentType( MXMLPartition current, String currentTag, MXMLPartition last, boolean isInline, boolean isDatabinding ) throws PositionOverlapException, BadPositionCategoryException
    {
    	
    	
    	// loop over the handlers to determine if this is a self-handled type
        for( int i = 0; i < fHandlers.size(); i++ ) 
        {
            // Only the first handler that accepts the partition's type ID takes it.
            if( fHandlers.get( i ).isHandledContentType( current.getTypeID() ) )
            {            	
                // call the handler for this type
            	IPartitionUpdater handler = fHandlers.get( i );
            	IPartitionFactory factory = handler.getPartitionFactory();
            	// A handler whose factory is an MXMLPartitionFactory receives the tag name and the
            	// inline and binding flags before partitioning, so the partitions it creates carry
            	// them.
            	if( factory instanceof MXMLPartitionFactory ) 
            	{ 
            		((MXMLPartitionFactory)factory).setCurrentTag( currentTag );
            		((MXMLPartitionFactory)factory).setIsInline( isInline );
            		((MXMLPartitionFactory)factory).setIsDataBinding( isDatabinding );
            	}
            	
        		int start = current.offset;
        		int end = start + current.length;
                // The handler range starts at the end of lastTag when that is earlier than the
                // content, so text between the tag and its content is included; e.g. a lastTag
                // ending at 150 with content at 160 gives a start of 150.
                if( last != null ) {
                	
                	int tempStart = last.offset + last.length;
                	if( tempStart < start )
                		start = tempStart; 
                }
                                
                // Counting the category's positions before and after the handler shows how many it
                // inserted, and fLastIndex skips them; e.g. 10 before and 14 after moves it on by
                // 4, so the next sequential add lands after the handler's output.
                int size = ((BasicFlexDocument)fDocument).getNumberOfPositions(getDefaultCategory());
                handler.partition(start, end);
                size = ((BasicFlexDocument)fDocument).getNumberOfPositions(getDefaultCategory()) - size;
                fLastIndex += size;
                return; 
            }
        }   
        
        
		// With no handler, type 177 content is split by DataBindingScanner into pieces typed 229
		// or 177. Each piece is added as a partition of the current tag that is neither a tag
		// start nor a tag end, and any other type is added unchanged.
		if( current.getTypeID() == 177 ) { 
			try {
        		DataBindingScanner bindingScanner = new DataBindingScanner( current.getOffset(), 
            			fDocument.get(current.getOffset(), current.getLength()), 
            			new PartitionType(229, "ae"), //$NON-NLS-1$
            			new PartitionType(177, "md") ); //$NON-NLS-1$
        		
            	while( bindingScanner.hasNext() ) 
            	{
            		MXMLPartition part = bindingScanner.nextPartition();
        			part.setIsBeginningOfTag(false);
        			part.setIsEndofTag(false);
        			part.setTagName(currentTag);
        			addPosition(part);
            	} 
            	
			}catch( BadLocationException e ) {
				MXMLCorePlugin.log("BadLocationException when handling Model data", e); //$NON-NLS-1$
			}		
        } else{
        	addPosition(current);
        }
        
    }
    
    /**
     * Helper method for creating partitions from token types.
     */
    private MXMLPartition createPartition( int start, String currentTag, boolean isBeginning, boolean isEnd, ICMToken token, int contentID )
    {
        // The offset is the token's start plus the range start; e.g. a token from 5 to 12 with
        // start 100 gives offset 105 and length 7. Every partition carries the current fCursor.
        MXMLPartition current = new MXMLPartition(token.getStart()
                + start, token.getEnd() - token.getStart(), fCursor, contentID );

        current.setIsBeginningOfTag(isBeginning);
        current.setIsEndofTag(isEnd);
        current.setTagName(currentTag);
        
        return current;
    }

    /**
     * Reparses a document given a document event.
     */
    @Override
    public IRegion repartition(DocumentEvent event, int min, int max) throws Exception
    {
        // During a compound operation nothing is recomputed and an empty region is returned.
        if( isInCompoundOperation() )
        	return new Region(0,0);

        try {
        	// The cache is reloaded first because findStartTag, findEndTag and the handler checks
        	// read it. If the category is missing, min and max are returned as the region
        	// unchanged.
        	fCache.setPositions( fDocument.getPositions( "__flex_partitioner" ) ); //$NON-NLS-1$
        } catch( BadPositionCategoryException e ) {
        	return new Region( min, max );
        } 
        
        
        // A namespace change can alter which tags are context or event tags, so every position is
        // discarded and the whole text is partitioned again.
        if( fNamespaceChanged ) { 
        	try {
	        	removeAllPositionsFromDocument();
	        	partition( 0, fDocument.getLength() ); 
	        	
	        	buildLocalCache();
	        	return new Region( 0, fDocument.getLength() ); 
        	}finally {
        		fNamespaceChanged = false;
        	}
        }
        
        // A replace with post length 0 and pre length equal to max also leads to a full rebuild.
        if (fState.isReplace() && fState.getPostLength() == 0 && fState.getPreLength() == max)
        {
            removeAllPositionsFromDocument();
            partition(0, fDocument.getLength());
            
            buildLocalCache();
            return new Region(0, fDocument.getLength());
        }

        int eventOffset = event.fOffset;

        if (fState.isDelete() || fState.isReplace())
        {
            // For deletes and replaces the lookup offset skips leading whitespace, staying inside
            // the event's span and the document; e.g. an event at 40 over "  x" looks up offset
            // 42.
            for (; eventOffset < fDocument.getLength()
                    && Character.isWhitespace(fDocument.getChar(eventOffset))
                    && eventOffset < event.fOffset + event.fLength; eventOffset++);
        }
        

        
        Partition partition = fCache.findNearestPartition(eventOffset);
        // With no cached partition near the offset the cache cannot limit the update, so the whole
        // text is partitioned again.
        if (partition == null)
        {
            removeAllPositionsFromDocument();
            partition(0, fDocument.getLength());
            
            buildLocalCache();
            return new Region(0, fDocument.getLength());
        }
        
        // region is used to keep track for adjusting the cursor
        // in sequential removal of positions
        RepartitionRange range = new RepartitionRange(0, -1, 0, fCache.size()-1);

        // find event handlers for the given partition
        for( int i = 0; i < fHandlers.size(); i++ ) 
        {
            // When the partition at the edit belongs to a registered handler, that handler
            // repartitions a subrange and its region is returned. Data-binding partitions and
            // subranges that need tag changes leave this loop for the general path below.
            if( fHandlers.get( i ).isHandledContentType( partition.getTypeID() ) )
            {
            	
            	IPartitionUpdater handler = fHandlers.get( i );
            	// The handler gets this updater's event state before any subrange is chosen.
            	handler.updateState(fState);
            	
            	MXMLPartition findStartTag = findStartTag(partition.offset);
            	
            	// By default the subrange runs from the end of the enclosing start tag to the end
            	// of the text.
            	int substart = findStartTag.offset + findStartTag.length;
            	int subend = fDocument.getLength();
            	
            	if( ((MXMLPartition)partition).isDataBinding() )
                {
                	break;
                }
                else if( ((MXMLPartition)partition).isInline() ) 
                {                	
                	// For inline content the subrange ends at the first cached partition, from the
                	// edited one onward, whose type this updater accepts, and it starts at the
                	// start tag's own offset.
                	for( int t = partition.getPartitionIndex(); t < fCache.size(); t++ ) 
                	{
                		MXMLPartition partition2 = (MXMLPartition)fCache.get(t);
                		if( partition2 != null && isHandledContentType( partition2.getTypeID() ) ) 
                		{
                			subend = fCache.get(t).offset;
                			substart = findStartTag.offset;
                			
                			break;
                		}
                	}
                }
                else
                {    
                	// For other content the subrange ends at the next end-of-tag partition, moved
                	// by the changed length. If that partition is not a 344 close, it runs to the
                	// end of the text.
                	MXMLPartition findEndTag = findEndTag( partition.offset );
                	
                	subend = findEndTag.offset + fState.getChangedLength( event );                	
                	
                	if( findEndTag.getTypeID() != 344 ) 
                	{
                		subend = fDocument.getLength();
                	}                 	
                }              

            	((MXMLPartitionFactory)handler.getPartitionFactory()).setIsInline( ((MXMLPartition)partition).isInline() );                    
                try
                {
                    handler.setCache(fDocument.getPositions("__flex_partitioner")); //$NON-NLS-1$
                    
                    // The subrange is invalid if its end lies beyond the text or is not after its
                    // start. range.end is then set to the text length and the loop is left, so the
                    // general path rescans to the end.
                    if (fDocument.getLength() < substart
                            + (subend - substart) || subend <= substart )
                    {
                        // can't continue, we have to rebuild.
                        range.end = fDocument.getLength();
                        break;
                    }
                    
                    // If the subrange text holds any 138 or 139 token, the edit changes tag
                    // structure that the handler cannot own, so the general path rescans to the
                    // end of the text.
                    List< ? extends ICMToken> list = fScanner.parseTokens( new StringReader(fDocument.get(substart, subend - substart)), fDocument, substart);                    
                    
                    if (list.size() > 0)
                    {                    
                        //need a complete rebuild
                        Iterator< ? extends ICMToken> it = list.iterator();

                        boolean breakLoop = false;
                        while (it.hasNext() && !breakLoop)
                        {
                            switch (it.next().getType())
                            {
                                case 138:
                                case 139:
                                    breakLoop = true;
                            }
                        }
                        
                        if (breakLoop)
                        {
                            range.end = fDocument.getLength();
                            break;
                        }
                    }
                }
                catch (Exception e)
                {
                    // Any failure while preparing the subrange falls back to a full rebuild.
                    MXMLCorePlugin.warn("Bad Location Exception when handling child types", e); //$NON-NLS-1$
                    
                    removeAllPositionsFromDocument();
                    partition(0, fDocument.getLength());
                    
                    buildLocalCache();
                    return new Region(0, fDocument.getLength());
                }
                
                // The handler updates its own positions, and this updater only reloads its cache
                // and returns the handler's region.
                IRegion updateDocument = handler.repartition( event, substart, subend );
                
                buildLocalCache();
                return updateDocument;
            }
        }

        // range.end is -1 until one of the rules below fixes it. Values still unset or out of
        // range at the end fall back to the text length.
        MXMLPartition findEndTag = null;
        MXMLPartition findStartTag = null;
        
        // If the current event is a delete then it is okay to just delete the region.
        // Since a delete needs to be checked to determine if it has changed the content
        // context we must repartition
        
        // we have to also consider multi-line events
        // if the content is changed by the event
		if( fState.getChangedLength( event ) != 1 ) { 
			// Edits whose changed length is not 1 are tokenized on the changed content alone. A
			// 138 naming a context tag, or unbalanced comment or CDATA markers, sets the end to
			// the text length; e.g. one 3003 with no 3002 leaves commentCounter at 1.
			List< ? extends ICMToken> list = fScanner.parseTokens( new StringReader(fState.getChangedContent().toString()), fDocument, 0 );
			Iterator< ? extends ICMToken> it = list.iterator();
			
			boolean loop = true; 
			int commentCounter = 0;
			int cdataCounter = 0;
			while( it.hasNext() && loop )
			{
				ICMToken token = it.next();
				
				switch( token.getType() )
				{
					case 138:
					// The lookup manager is only queried under the code model lock, as in
					// partition.
					synchronized ( CMFactory.getLockObject() )
					{
						if( MXMLPartitionerLookupManager.getManager().isContextTag( (IMXMLDataProvider)fDocument, token.getText()) )
						{
	
								range.end = fDocument.getLength();
								loop = false;
								// continue skips the switch's break. With loop false, the scan
								// then ends.
								continue;
						}
					}
					break;
					
					case 3000:
						cdataCounter--;
						break;
					case 3001:
						cdataCounter++;
						break;
					case 3002:
						commentCounter--;
						break;
					case 3003:
						commentCounter++;
						break;
				}
			}
			
			// make sure the counters aren't off			
			if( range.end == -1 && ( commentCounter != 0 || cdataCounter != 0 ) ) {
				range.end = fDocument.getLength();	
			}							
		}
		
		// The range starts at the nearest start-of-tag partition that begins strictly before the
		// lookup offset. The loop steps back while the partition found starts at or after that
		// offset.
		findStartTag = findStartTag(eventOffset);		
                
        if( findStartTag != null ){
        	for( ; findStartTag != null && findStartTag.offset >= eventOffset; findStartTag = findStartTag( findStartTag.offset - 1 ) );        	
        }
        
        if (findStartTag != null)
        {
            range.start = findStartTag.offset;
            // startIndex selects the first cached position to remove and the partition whose index
            // becomes the new cursor.
            range.startIndex = findStartTag.getPartitionIndex();
		}
        
        if( !fState.isDelete() )
        {
            if (fState.isReplace())
            {
            	// A replace updates positions for the event before the end is chosen, an insert
            	// updates them afterwards, and a delete updates them in the else branch.
            	fUpdater.update( event );	        	
            }

            if (range.end == -1)
            {
            
                // Without an end set yet, the end depends on the type of the partition at the
                // edit.
                switch (partition.getTypeID())

                {                    
                    case 343:
                    {
                    	// For a 343 partition, an edit that does not start at the partition's
                    	// offset may need the larger end from determineEndForTag. If none is
                    	// found, control falls through to the line check.
                    	if( partition.offset != eventOffset )
                    	{
                    		range.end = determineEndForTag( event, partition, range.end );
                        	
                        	if( range.end != -1 ) {
                        		break;
                        	}
                    	}
                    }
                    // fall through
                    case 19: 
                    case 111:
                    case 333: 
                    	
	                    if (range.end == -1)
	                    {
	                    	// The edited line is checked. A comment or CDATA open or close marker
	                    	// sends the rescan to the end of the text, and a "<" leads to the
	                    	// first word of the trimmed line being treated as a tag name.
	                    	IRegion line = fDocument.getLineInformationOfOffset(event.fOffset);
	                    	String content = fDocument.get( line.getOffset(), line.getLength() );
	                    	
	                    	if( fCommentOrCdata.matcher(content).find() ) 
	                    	{
	                    		range.end = fDocument.getLength();
	                    	} 
	                    	else if( fCommentOrCdataClose.matcher(content).find() )
	                    	{
	                    		range.end = fDocument.getLength();
	                    	} 
	                    	else if( fTag.matcher(content).find() )
	                    	{
	                    		int counter = 0;
	                    		content = content.trim();
	                    		
	                    		// The first word ends at the first whitespace; e.g. "<a:B x" gives
	                    		// "<a:B", and parseTagName turns it into "a:B". A close such as
	                    		// "</a:B>" makes parseTagName return null, so parseCloseTagName is
	                    		// tried next.
	                    		for( ; counter < content.length() && !Character.isWhitespace(content.charAt(counter));counter++ );
	                    		String tagName = parseTagName(content.substring(0, counter));
	                    		if( tagName == null )
	                    		{
	                    			tagName = parseCloseTagName(content.substring(0, counter));
	                    		}
	                        	
	                        	synchronized( CMFactory.getLockObject() )
	                        	{
	                        		// A context or event tag on the edited line can change how
	                        		// following text is read, so the rescan runs to the end; this
	                        		// break leaves the switch.
	                        		if( MXMLPartitionerLookupManager.getManager().isContextTag( (IMXMLDataProvider)fDocument, tagName ) ||
	                            		MXMLPartitionerLookupManager.getManager().isEvent( (IMXMLDataProvider)fDocument, tagName ) )
	                            	{
	                        			range.end = fDocument.getLength();
	                            		break;
	                            	}
	                        	}
	                    	}
	                    }
	                    if (range.end != -1)
	                    {
	                    	break;
	                    }
	                    // When no rule above fixed the end, determineEndForTag may still widen it;
	                    // otherwise it stays -1.
	                    range.end = determineEndForTag( event, partition, range.end );
	                    break;
                    case 233:
                    case 244:
                    	// Edits to CDATA or comment markers can change how all following text is
                    	// read, so the rescan always runs to the end.
                    	range.end = fDocument.getLength();
                    	break;
                    case 344:
	                    range.end = determineEndForTag( event, partition, range.end );
	                    break;
                    default:
                    	break;
                }
            }

            if( range.end == -1 ) { 
                
                // handle weird case of editing contents of a sub tag
                // that contains statements that require a larger kind of event
                // ie: <mx:XML></mx:XML> changing this to a <mx:XML>httch://etc/etc</mx:XML>              		
                
                findEndTag = findEndTag( partition.offset );
                
                // When the end-of-tag search returns the same partition as the start, the search
                // is repeated from just past the edited partition.
                if( findEndTag == findStartTag ) 
                { // start and end resolved to the same partition, search past it
                    int pos = partition.offset + partition.length + 1;                      		
                    
                    findEndTag = findEndTag( pos );
                }
                
                
                // With no end-of-tag partition ahead, the range runs to the end of the text and
                // the last cached index.
                if( findEndTag == null ) 
                { 
                    range.end = fDocument.getLength();
                    range.endIndex = fCache.size()-1;
                }
                else 
                { 
                    range.end = findEndTag.offset + findEndTag.length;
                    range.endIndex = findEndTag.getPartitionIndex();
                }
                
                int eventLength = event.fLength;
                // Inserts with text measure the edit by the changed length, and deletes and
                // replaces by the removed length.
                if( !fState.isDelete() && !fState.isReplace() && event.fText.length() > 0 )
                {
                    eventLength = fState.getChangedLength( event );
                }
                else
                {
                    eventLength = event.fLength;
                }
                
                // If the end lies before the edit's end, or the edited partition is type 19, the
                // search walks forward through end-of-tag partitions until one reaches the edit's
                // end. It stops early when the search returns the same partition or null.
                if( range.end < event.fOffset + eventLength || partition.getTypeID() == 19 ) 
                { 
                    MXMLPartition guard = null;
                    while( findEndTag != null && findEndTag.offset + findEndTag.length < event.fOffset + eventLength ) 
                    { 
                        guard = findEndTag( findEndTag.offset + findEndTag.length + 1 );
                        
                        if( guard == findEndTag || guard == null ) 
                        {
                            break;
                        }
                        
                        findEndTag = guard;
                    }
                    
                    // The last partition that the walk found becomes the end.
                    if( guard != null ) 
                    {
                        findEndTag = guard;
                    }
                    
                    if( findEndTag != null ) {
                        range.end = findEndTag.offset + findEndTag.length;
                        range.endIndex = findEndTag.getPartitionIndex(); 
                    }
                }
            }                                
            
            if( !fState.isReplace() ) {
            	// Inserts update positions only now, after the range has been chosen from the
            	// cache as it stood before the edit.
            	fUpdater.update( event );
            }            
        } else {  
        	// if this is a delete and we didn't skip out of the routine
        	// then we can safely update the document and re-partition
        	// the whole mxml document
        	fUpdater.update( event );
        }         
        
        // New partitions take their cursor from the first partition being removed.
        fCursor = ((IPartition)fCache.get(range.startIndex)).getPartitionIndex();
        
        // A found start tag or end tag overrides the range chosen above, including an end already
        // set to the text length.
        if( findStartTag != null )
        {
			range.start = findStartTag.offset;
        }
        
        if( findEndTag != null )
        {
			range.end = findEndTag.offset + findEndTag.length;
        }
        
        // An end that is unset, past the text or before the start is replaced by the text length
        // and the last cached index.
        if( range.end > fDocument.getLength() || range.end == -1 || range.end - range.start < 0 ) 
        {
        	range.end = fDocument.getLength();
        	range.endIndex = fCache.size() - 1;
        }
        
        // remove positions starting at range offset and ending at range end
        // inclusive
        removePositions(range.startIndex, range.endIndex + 1);
        
        // partition the given region. If we did everything right then it will 
        // be required to partition as little as possible
        partition(range.start, range.end);      
        
        
        // The region is the rescanned span, given as offset and length.
        return new Region(range.start, range.end-range.start);
    }

    
    
    /**
     * Convenience function for tag events that have to reparsed in larger chunks than their current partition state
     * includes special cases for certain tag types while others use the default (via a registered handler)
     * 
     * @param event
     * @param partition
     * @param end
     * @return
     */
    private int determineEndForTag( DocumentEvent event, Partition partition, int end )
    {
    	try {
    		if( partition instanceof MXMLPartition ) 
        	{         		
        		// newName is read from the partition's current text and oldName is the name
        		// recorded at partitioning, so a renamed tag shows up as a mismatch.
        		String newName = parseTagName(fDocument.get(partition.offset, partition.length));
        		String oldName = ((MXMLPartition)partition).getTagName();
		
        		if( ((MXMLPartition)partition).getTagName() != null ) 
				{        				
					// An edit no more than two characters past the end of the name counts as an
					// edit of the name; e.g. a partition at 100 with a 5-character name accepts
					// event offsets up to 107.
					if (event.fOffset - 1 <= partition.offset + ((MXMLPartition)partition).getTagName().length() + 1 )
					{
						synchronized( CMFactory.getLockObject() ) 
						{
							NamespaceRuleMap nm = MXMLPartitionerLookupManager.getManager().getNamespaceMap((IMXMLDataProvider)fDocument);
							// A partition that reaches the end of the text always sends the rescan
							// to the end. Otherwise the end widens only when the old or new name
							// is a context or event tag and either the name changed or the changed
							// or new content holds "<", ">" or "/".
							if ( fDocument.getLength() > partition.offset + partition.length )
							{
								if( ( nm.isContextTag((IMXMLDataProvider)fDocument, oldName ) || 
                                        nm.isEvent((IMXMLDataProvider)fDocument, oldName) 
                                        || nm.isContextTag((IMXMLDataProvider)fDocument, newName ) ||
                                        nm.isEvent((IMXMLDataProvider)fDocument, newName ) )
										&& 
										( 
											!oldName.equals(newName) ||
											fTagPattern.matcher( fState.getChangedContent() ).find() ||
											fTagPattern.matcher( fState.getNewContent() ).find() 
										)
									)
								{
									end = fDocument.getLength();
								}
							} 
							else
							{
								end = fDocument.getLength();
							}
						}
					} 
					else
					{
						// Edits further inside the tag widen the end only when the old name is a
						// context or event tag and the changed or new content holds a tag
						// character.
						synchronized( CMFactory.getLockObject() ) 
						{
							NamespaceRuleMap nm = MXMLPartitionerLookupManager.getManager().getNamespaceMap((IMXMLDataProvider)fDocument);
								
							if( (nm.isContextTag((IMXMLDataProvider)fDocument, oldName ) || 
                                    nm.isEvent((IMXMLDataProvider)fDocument, oldName ))
								&& 
									( 
										fTagPattern.matcher( fState.getChangedContent() ).find() ||
										fTagPattern.matcher( fState.getNewContent() ).find() 
									)
								)
							{
								end = fDocument.getLength();
							}
						}
					}
					
				}
        	}
        	
        	// The end passed in comes back unchanged when no rule applies, so -1 from the caller
        	// stays -1.
        	return end;    		
    	} catch( BadLocationException e )
    	{
    		// When the partition's range cannot be read, the end of the text is returned so that
    		// the caller rescans to the end.
    		return fDocument.getLength();
    	}
    }
    /**
     * Returns the closest preceding mxmlpart my binary searching the document for an offset
     * @param offset
     * @return
     */
    public MXMLPartition findStartTag(int offset)
    {
        MXMLPartition partition;
        // The binary search picks the cached partition for the offset. If that partition begins a
        // tag it is returned; otherwise earlier entries are checked down to index 0.
        Partition part = fCache.binarySearch(0, fCache.size(), offset);

        if (part != null)
        {
            if (part instanceof MXMLPartition && ((MXMLPartition)part).isBeginningOfTag())
            {
                return (MXMLPartition) part;
            }

            // Each entry visited has its index reset to its position in the cache, which keeps
            // getPartitionIndex in step for callers such as repartition.
            for (int i = part.getPartitionIndex()-1; i >= 0; i--)
            {
                ((IPartition)fCache.get(i)).setPartitionIndex(i);
                if (fCache.get(i) instanceof MXMLPartition && ((MXMLPartition)fCache.get(i)).isBeginningOfTag())
                {
                    return (MXMLPartition) fCache.get(i);
                }
            }            
        }
        else
        {
            // With no partition at the offset the result is null. When no earlier entry begins a
            // tag, the first cached entry is returned if it is an MXMLPartition.
            return partition = null;
        }

        if (fCache.get(0) instanceof MXMLPartition)
        {
            partition = (MXMLPartition) fCache.get(0);
        }
        else
        {
            partition = null;
        }
        
        return partition;
    }

    /**
     * Returns the first tag matched as an endPartition after the offset specified.
     * Uses a combined binary tree search and iterative search to locate the closest
     * mxml partition to the offset given.
     * 
     * @param offset
     * @return
     */
    public MXMLPartition findEndTag(int offset)
    {
        MXMLPartition partition;
        // Mirrors findStartTag: the partition at the offset is returned if it ends a tag,
        // otherwise later entries are checked, and their indexes are reset along the way.
        Partition part = fCache.binarySearch(0, fCache.size(), offset);

        if (part != null)
        {
            if (part instanceof MXMLPartition && ((MXMLPartition)part).isEndofTag())
            {
                return (MXMLPartition) part;
            }

            for (int i = part.getPartitionIndex()+1; i < fCache.size(); i++)
            {
                ((IPartition)fCache.get(i)).setPartitionIndex(i);
                if (fCache.get(i) instanceof MXMLPartition && ((MXMLPartition)fCache.get(i)).isEndofTag())
                {
                    return (MXMLPartition) fCache.get(i);
                }
            }            
        }
        else
        {
            return partition = null;
        }

        // When no later entry ends a tag, the last cached entry is returned if it is an
        // MXMLPartition, and null otherwise.
        if (fCache.get(fCache.size()-1) instanceof MXMLPartition)
        {
            partition = (MXMLPartition) fCache.get(fCache.size()-1);
        }
        else
        {
            partition = null;
        }
        
        return partition;
    }    

    /**
     * @return never null.
     */
    protected Partition createGenericPosition(int index)
    {
        // The copy loses its tag boundaries and name. Types 233 and 244 are kept and every other
        // type becomes 19.
        MXMLPartition part = new MXMLPartition((MXMLPartition) fCache.get(index));
        part.setIsBeginningOfTag(false);
        part.setIsEndofTag(false);
        part.setTagName("");  //$NON-NLS-1$
		
        switch( ((MXMLPartition)fCache.get(index)).getTypeID() ) 
        {
	        case 233:
	        	part.setTypeID( 233 );
	        	break;
	        case 244:
	        	part.setTypeID( 244 );
	        	break;
	        default: 
	        	part.setTypeID( 19 );
        }
        
        return part;
    }
    
    /**
	 * Just a standard util for getting a tag name from a start tag
	 * 
	 * @param tag
	 * @return
	 */
    protected String parseTagName( String tag ) {
    	
    	try { 
	    	// Examples: "<a:B x=\"1\">" gives "a:B" cut at the space, "<a:B/>" gives "a:B" cut at
	    	// the slash, "</a:B>" gives null because its slash sits at index 1, and "a:B>" without
	    	// "<" starts at index 0 and gives "a:B".
	    	if( tag == null )
	    		return null;
	    	
			int slash = tag.indexOf("/");   //$NON-NLS-1$
	    	
	    	if( slash == 1 ) // pure close tag
	    		return null;
	    	
	    	int space = tag.indexOf(" "); //$NON-NLS-1$
	    	int start = tag.indexOf("<") != -1 ? 1 : 0; //$NON-NLS-1$
	    	
	    	if( space != -1 )
	    	{    		
	    		// A slash before the first space, past index 1, ends the name; a slash after the
	    		// space is left in attribute text and ignored.
	    		if( slash < space && slash > 1 )
	    			space = slash;
				
	    		
	    		if( space == -1 || space < start ) {
	    			space = tag.length();
	    		}
	    		
	    		return tag.substring( start, space ).trim();
	    	}
	    	
    		int end = tag.indexOf(">"); //$NON-NLS-1$
    		
    		// With no ">" the name runs to the end of the text.
    		if( end == -1 || end < start ) {
    			end = tag.length();
    		}
    		
    		if( end > slash && slash > 1) 
    		{
    			end = slash; 
    		}
    		
    		return tag.substring( start, end ).trim();
			
    	} catch( Exception e ) {
    		// Any exception, such as a bad substring range, gives null, just as a close tag does.
    		return null;
    	}
		

    }
    
	/**
	 * Returns the tag name of a close tag
	 * @param tag
	 * @return
	 */
    protected String parseCloseTagName( String tag ) {    	
    	// Drops everything up to and including the first "/" and then parses the rest as a start
    	// tag; e.g. "</a:B>" becomes "a:B>" and then "a:B". Text without a slash is parsed whole,
    	// and tag must not be null.
    	int index = tag.indexOf("/"); //$NON-NLS-1$
    	index = index == -1 ? 0 : index + 1;
    	
    	return parseTagName( tag.substring( index ) );
    }
	
	/**
	 * Ignored, because this updater keeps no factory.
	 */
	public void setPartitionFactory(IPartitionFactory factory)
	{		
	}

	/**
	 * Always null, so handleExternalContentType never primes a factory for this updater itself.
	 */
	@Override
	public IPartitionFactory getPartitionFactory()
	{		
		return null;
	}
	
	/**
	 * Lists the type IDs this updater produces or accepts. repartition's inline search uses it to
	 * find where a handler's subrange ends.
	 */
	@Override
	public boolean isHandledContentType(int contentId)
	{
		switch( contentId ) 
        { 
	        case 19:
	        case 111: 
	        case 132: 
	        case 155: 
	        case 166: 
	        case 177: 
	        case 188: 
	        case 229: 
	        case 233: 
	        case 244: 
	        case 266: 
	        case 277: 
	        case 333:
	        case 343:
	        case 344:
	        case 777:
	        	return true;
	        default:
	        	return false;
        }
	}

	protected String getDefaultCategory()
	{
		// All partitions live in this category, and repartition reads the same literal when
		// reloading caches.
		return "__flex_partitioner"; //$NON-NLS-1$
	}

	@Override
	public void disconnectUpdater()
	{
		
        // Each handler is disconnected before the list is cleared. After this the scanner is null,
        // so partition must not run again.
        for( IPartitionUpdater handler : fHandlers ) 
        {
        	handler.disconnectUpdater();
        }
        
		fHandlers.clear();		
		fScanner = null;
		super.disconnectUpdater();		
	}

	protected IPartitionScanner getScanner()
	{
		// Creates a new mxml scanner on every call instead of returning fScanner.
		return PartitionScannerFactory.createScanner( "mxml" ); //$NON-NLS-1$
	}
}
