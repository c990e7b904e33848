package com.adobe.flexide.as.core.contentassist;

import com.adobe.flash.compiler.tree.as.IASNode;
import com.adobe.flash.compiler.tree.as.IIdentifierNode;
import com.adobe.flash.compiler.tree.as.IImportNode;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.tree.ASOffsetInformation;
import com.adobe.flexide.as.core.document.IASModel;
import com.adobe.flexide.editorcore.contentassist.IFlexCompletionProposal;
import com.adobe.flexide.editorcore.contentassist.IFlexContentAssistantPostProcessListener;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DocumentRewriteSession;
import org.eclipse.jface.text.DocumentRewriteSessionType;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension4;
import org.eclipse.jface.text.ITextViewer;

/**
 * After an ActionScript proposal is applied, this either replaces the inserted name with its
 * qualified name or applies the proposal's import, never both.
 */
public class ActionScriptContentAssistantPostProcessor implements IFlexContentAssistantPostProcessListener
{
    @Override
	public void postProcess(ITextViewer viewer,IFlexCompletionProposal proposal)
	{
        if( proposal instanceof ActionScriptCompletionProposal )
        {
            IDocument document = viewer.getDocument();
            
            // This *really* shouldn't happen -- all AS proposals should be created with an IASModel doc, but...
            if (document instanceof IASModel)
            {
                boolean shouldApplyImport = true;
                ((ActionScriptCompletionProposal)proposal).prepareToPostProcess();
                
                // The cast assumes every IASModel document also implements IDocumentExtension4.
                IDocumentExtension4 docExt4 = (IDocumentExtension4)document;
                
                // The replacement and the import run inside one rewrite session. The finally block
                // stops it on every path, including the early return for import statements.
                DocumentRewriteSession session = docExt4.startRewriteSession( DocumentRewriteSessionType.SEQUENTIAL );
                
                try
                {
                    try
                    {
                        // we will only do this replacement in cases where we match on the whole word to avoid screwing up
                        // in cases we didn't anticipate.
                        // FIXME: This seems really wrong.  The proposal should have actually supplied a sub-proposal
                        // with this text.
                        int offset = viewer.getSelectedRange().x - proposal.getReplacementString().length();
                        // The offset is where the inserted text starts. For example, a caret at 20
                        // after inserting "Sprite" (6 chars) gives 14.
                        if( ((ActionScriptCompletionProposal)proposal).shouldInsertQualifiedName((IASModel)document,offset) )
                        {                    
                            int replacementLength = proposal.getReplacementString().length();
                            
                            // A caret at the document end makes getChar throw. The catch below
                            // swallows that and leaves shouldApplyImport true, so the import step
                            // still runs.
                            char nextChar = document.getChar(viewer.getSelectedRange().x);

                            // When no identifier character follows the caret, the compared window
                            // starts one character earlier, for example at 13 instead of 14.
                            if( !CMFactory.getASIdentifierAnalyzer().isValidIdentifierPart(nextChar) )
                            {
                                offset--;
                            }                
                            String text = document.get(offset,replacementLength);
        
                            // The text must equal the replacement string exactly for either a
                            // replacement or an import skip to happen.
                            if( text != null && text.compareTo( proposal.getReplacementString() ) == 0 )
                            {
                                // appears that we matched on the replacement.
                                // however, if there's something non-identifier to the left of this, then it's not relevant
        
                                // needs to be synchronized because this will leak out into accessing document data
                                // via getBaseFileNode()
                                boolean shouldReplace = false;
                                synchronized (CMFactory.getLockObject()) 
                                {
                                    ASOffsetInformation offsetInfo = new ASOffsetInformation(offset,((IASModel)document).getBaseFileNode());
                                    IASNode containingNode = offsetInfo.getContainingNode();
                                    // Only a NAME identifier is rewritten to the qualified name.
                                    // Other node kinds leave the text as inserted.
                                    if( containingNode instanceof IIdentifierNode &&
                                        ((IIdentifierNode)containingNode).getIdentifierType() == IIdentifierNode.IdentifierType.NAME )
                                    {    
                                        shouldReplace = true;
                                    }
                                }    
                                // Once the window matched, the import is skipped even when no
                                // replacement was made.
                                if( shouldReplace )
                                {
                                    document.replace( offset, replacementLength, ((ActionScriptCompletionProposal)proposal).getQualifiedName() );
                                }
                                // if we matched on INSERT overlap, we always do not want to insert
                                shouldApplyImport = false;
                            }
                        }
                    }
                    catch (BadLocationException e)
                    {
                        // ignore
                    }
                    
                    if( shouldApplyImport )
                    {
                        // this is a bit of a fudge. ask the ASCP to apply the import and return the delta
                        // for us to stuff into the doc.                
                        // However, the offset of the cursor will have changed as part of allowing the replacement
                        // so we need to use a different offset for apply import to be able to tests whether this
                        // proposal should be eligible
                        int newOffset = viewer.getSelectedRange().x - proposal.getReplacementString().length();
        
                        // First, make sure this proposal isn't in an import statement.
                        synchronized (CMFactory.getLockObject()) 
                        {
                            ASOffsetInformation offsetInfo = new ASOffsetInformation(newOffset,((IASModel)document).getBaseFileNode());
                            IASNode containingNode = offsetInfo.getContainingNode();
                            
                            // Inside an import statement no import is added. The return still
                            // passes through the finally block.
                            if( containingNode.getAncestorOfType(IImportNode.class) != null )
                            {
                                return;
                            }
                        }
                        
                        ((ActionScriptCompletionProposal)proposal).applyImport(viewer.getSelectedRange().x, (IASModel)document);
                    }
                }
                finally
                {
                    docExt4.stopRewriteSession(session);
                }
            }
        }
	}

    /**
     * Only ActionScript proposals can have post-processing. Anything else reports false.
     */
    @Override
	public boolean hasPostProcessAction(ITextViewer document, IFlexCompletionProposal proposal)
	{
        
        if( proposal instanceof ActionScriptCompletionProposal )
        {
            return ((ActionScriptCompletionProposal)proposal).hasPostProcessBehavior();
        }  
        return false;
	}
}
