package com.adobe.flexide.editorcore.contentassist;

import com.adobe.flash.compiler.definitions.IDefinition;
import com.adobe.flash.compiler.definitions.IDocumentableDefinition;
import com.adobe.flash.compiler.definitions.metadata.IMetaTag;
import com.adobe.flexbuilder.codemodel.CodeModelSupport;
import com.adobe.flexbuilder.codemodel.asdoc.ASDocUtils;
import com.adobe.flexbuilder.codemodel.asdoc.IDefinitionComment;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.internal.common.CMFactoryInternal;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexide.editorcore.EditorCore;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.editorcore.matching.CamelCaseMatcher;
import com.adobe.flexide.editorcore.matching.CompositeFlexNameMatcher;
import com.adobe.flexide.editorcore.matching.IFlexNameMatcher;
import com.adobe.flexide.editorcore.matching.IFlexNameMatcher.MatchType;
import com.adobe.flexide.editorcore.matching.StartsWithMatcher;

import java.util.EnumSet;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

/**
 * A FlexCompletionProposal is an IFlexCompletionProposal that
 * knows how and where to apply completions.
 */
public class FlexCompletionProposal implements IFlexCompletionProposal
{
    /**
     * string that is inserted into the document on apply
     */
    protected String fReplacementString;
    /**
     * offset of the text to be replaced
     */
    protected int fReplacementOffset;
    /**
     * Document offset at the moment the proposal was created. When applied, any text typed between
     * this offset and the apply offset is deleted first.
     */
    protected int fInitialOffset;
    /**
     * length of the text to be replaced 
     */
    protected int fReplacementLength;
    /**
     * position of the cursor relative to the replacement offset
     */
    protected int fCursorOffset;
    /**
     * image to be displayed
     */
    protected Image fImage;
    /**
     * completion proposal display string
     */
    protected String fDisplayString;
    /**
     * collected documentation, or null if none
     */
    protected String fAdditionalProposalInfo;
    /**
     * context information, or null if none
     */
    protected IContextInformation fContextInformation;
    /**
     * Is this insertion sensitive to case
     */
    protected boolean fIsCaseSensitive = false;
    /**
     * content assist delegate
     */
    protected FlexContentAssistDelegate fDelegate;
    
    /**
     * If the proposal is associated with a definition that is defined in the project, this is the
     * IDefinition
     */
    protected IDefinition fDefinition = null;
    
    /**
     * Filled lazily by populateComment(). Once non-null, it is never looked up again.
     */
    protected IDefinitionComment fComment;
    
    /**
     * Should this completion proposal be automatically inserted into the buffer
     */
    protected boolean fIsAutoInsertable = true;

    /**
     * Creates a proposal
     * @param offset
     * @param replacementString
     * @param replacementOffset
     * @param replacementLength
     * @param cursorPosition
     * @param image
     * @param displayString
     * @param contextInformation
     * @param additionalProsalInfo
     */
    public FlexCompletionProposal(
        int offset, 
        String replacementString, 
        int replacementOffset, 
        int replacementLength, 
        int cursorPosition, 
        Image image, 
        String displayString, 
        IContextInformation contextInformation, 
        String additionalProsalInfo)
    {
        // cursorPosition is relative to replacementOffset, not to the end of the inserted text.
        this.fInitialOffset = offset;
        this.fReplacementString = replacementString;
        this.fReplacementOffset = replacementOffset;
        this.fReplacementLength = replacementLength;
        this.fCursorOffset = cursorPosition;
        this.fImage = image;
        this.fDisplayString = displayString;
        this.fAdditionalProposalInfo = additionalProsalInfo;
        this.fContextInformation = contextInformation;
    }
    
    public FlexCompletionProposal()
    {
    }

    /**
     * Sets if the display string is case sensitive or not
     * @param value if the completion proposal is case sensitive or not
     */
    public void setIsCaseSensitive(boolean value)
    {
        fIsCaseSensitive = value;
    }
    
    /**
     * @param info context information for this proposal
     */
    public void setContextInformation(IContextInformation info)
    {
        this.fContextInformation = info;
    }

    /**
     * @return Returns the fAdditionalProposalInfo.
     */
    public String getAdditionalProposalInfo()
    {
        String string = fAdditionalProposalInfo;
        return string;
    }
    
    /**
     * @param additionalProposalInfo additional information on this proposal
     */
    public void setAdditionalProposalInfo(String additionalProposalInfo)
    {
        fAdditionalProposalInfo = additionalProposalInfo;
    }
    
    /**
     * @return Returns the fContextInformation, or the delegate's context information if none is set.
     */
    public IContextInformation getContextInformation()
    {
        // A proposal without its own context information falls back to the connected delegate's.
        if (fContextInformation == null && fDelegate != null)
        {
            return fDelegate.getContextInformation();
        }
        
        return fContextInformation;
    }
   
    /**
     * returns if a given definition is deprecated
     */
    @SuppressWarnings("deprecation")
	protected boolean isDeprecated(IDefinition definition)
    {
        // A definition counts as deprecated if it is an IMetaTag with any non-empty deprecation
        // attribute, or if it carries a "Deprecated" meta tag. A null definition is never
        // deprecated.
        boolean deprecated = false;
        
        if (definition != null)
        {
            String deprecatedMessage = null;
            String deprecatedSinceMessage = null;
            String deprecatedReplacementMessage = null;
            
            if (definition instanceof IMetaTag)
            {   
                deprecatedMessage = ((IMetaTag)definition).getAttributeValue("deprecatedMessage");
                deprecatedSinceMessage = ((IMetaTag)definition).getAttributeValue("deprecatedSince");
                deprecatedReplacementMessage = ((IMetaTag)definition).getAttributeValue("deprecatedReplacement");
                
                deprecated = (deprecatedMessage != null && deprecatedMessage.length() > 0) || (deprecatedSinceMessage != null && deprecatedSinceMessage.length() > 0)
                        || (deprecatedReplacementMessage != null && deprecatedReplacementMessage.length() > 0);
            }
            
            // The tag alone is enough, whatever the attribute values were.
            IMetaTag deprecatedTag = definition.getMetaTagByName("Deprecated");
            if (deprecatedTag != null)
            {
                deprecated = true;
            }
        }
        
        return deprecated;
    }
    
    /* 
     * @see ICompletionProposal#getDisplayString()
     */
    public String getDisplayString()
    {
        // Without an explicit display string, the replacement string is shown.
        if (fDisplayString == null)
        {
            return fReplacementString;
        }

        return fDisplayString;
    }

    /**
     * @return replacement string using for the default apply action
     */
    public String getReplacementString()
    {
        return fReplacementString;
    }

    /*
     * @see ICompletionProposal#getImage()
     */
    public Image getImage()
    {
        return fImage;
    }

    /* 
     * @see org.eclipse.jface.text.contentassist.ICompletionProposal#getSelection(org.eclipse.jface.text.IDocument)
     */
    public Point getSelection(IDocument document)
    {
        // The caret is placed with no selection. For example, replacement offset 10 with cursor
        // offset 4 puts it at 14.
        return new Point(fReplacementOffset + fCursorOffset, 0);
    }

    /* 
     * @see org.eclipse.jface.text.contentassist.ICompletionProposalExtension2#apply(org.eclipse.jface.text.ITextViewer, char, int, int)
     */
    public void apply(ITextViewer fTextViewer, char trigger, int stateMask, int offset)
    {
        try
        {
            IDocument document = fTextViewer.getDocument();
            if (document != null)
            {
                // If the user typed past the creation offset, that text is removed first. For
                // example, initial offset 20 and apply offset 23 delete 3 characters at 20. When
                // the apply offset is smaller, nothing is removed.
                if (fInitialOffset != offset)
                {
                    if (fInitialOffset < offset)
                    {
                        // Chop off what has been typed thus far    
                        document.replace(fInitialOffset, offset - fInitialOffset, "");
                    }
                }
                
                Point range = fTextViewer.getSelectedRange();
                // A non-empty selection in the viewer replaces the stored length. The field keeps
                // that value afterwards.
                if (range.y != 0)
                {
                    fReplacementLength = range.y;
                }
                
                // This runs after the typed text is removed, so the stored replacement offset and
                // length apply to the document without it.
                apply(document);
            }
            
        }
        catch (BadLocationException x)
        {
            // ignore
        }       
    }
    /* 
     * @see org.eclipse.jface.text.contentassist.ICompletionProposal#apply(org.eclipse.jface.text.IDocument)
     */
    public void apply(IDocument document)
    {       
        try
        {       
            // On BadLocationException the document is left unchanged and the delegate is not
            // notified.
            document.replace(fReplacementOffset, fReplacementLength, fReplacementString);
            try
            {
        		// A failing listener is only logged; the inserted text stays in the document.
        		if (fDelegate != null)
        		{
        			fDelegate.proposalInserted(this, fReplacementString, fReplacementOffset);
        		}
            }
            catch (Exception e)
            {
                EditorCore.log("Could not notify proposal listeners", e);
            }
        }
        catch (BadLocationException x)
        {
            // ignore
        }
    }

    /* 
     * @see org.eclipse.jface.text.contentassist.ICompletionProposal#selected(org.eclipse.jface.text.ITextViewer, boolean)
     */
    public void selected(ITextViewer viewer, boolean smartToggle)
    {
    }

    /* 
     * @see org.eclipse.jface.text.contentassist.ICompletionProposal#unselected(org.eclipse.jface.text.ITextViewer)
     */
    public void unselected(ITextViewer viewer)
    {
    }

    /* 
     * @see org.eclipse.jface.text.contentassist.ICompletionProposal#validate(org.eclipse.jface.text.IDocument, int, org.eclipse.jface.text.DocumentEvent)
     */
    public boolean validate(IDocument document, int offset, DocumentEvent event)
    {
        try
        {
            // Compares the text from the replacement offset up to the current offset. Offsets
            // outside the document raise BadLocationException, which counts as not matching.
            String content = document.get(this.fReplacementOffset, offset - this.fReplacementOffset);

            return validate(content);
        }
        catch (BadLocationException x)
        {
            // ignore concurrently removed contexts
        }

        return false;
    }

    /**
     * Validates the content 
     * @param valuesToMatch
     * @return true if this proposal is valid
     */
    @SuppressWarnings("unchecked")
    protected boolean validate(String valuesToMatch)
    {
        // The matcher is created once and kept, so getMatcherId() reports the matcher last used.
        if (fMatcher == null)
        {
            fMatcher = createDefaultMatcher();
        }
        
        fMatcher.setFilter(valuesToMatch, fIsCaseSensitive);
        
        boolean isValid = false;
        
        // With the default match type only the display string is tried. The replacement string is
        // checked only when REPLACEMENT_STRING is in the set and the display string did not match.
        if (fMatchType.contains(MatchType.DISPLAY_STRING))
        {
            isValid = fMatcher.matches(this.getDisplayString());
        }
        
        if (!isValid && fMatchType.contains(MatchType.REPLACEMENT_STRING))
        {   
            isValid = fMatcher.matches(this.getReplacementString());
        }
        
        return isValid;
    }
    
    /**
     * @param matchType the matchType to set
     */
    public void setMatchType(EnumSet<MatchType> matchType)
    {
        this.fMatchType = matchType;
    }

    /**
     * Creates the default matchers in order of how we want them applied
     * @return a CompositFlexNameMatcher
     */
    protected IFlexNameMatcher createDefaultMatcher()
    {
        return createDefaultMatcherStatic();
    }

    /**
     * Creates the default matchers in order of how we want them applied
     * @return a CompositFlexNameMatcher
     */
    public static IFlexNameMatcher createDefaultMatcherStatic()
    {
        // Matchers are added in the order they should be tried: camel-case first, then
        // starts-with.
        CompositeFlexNameMatcher matchers = new CompositeFlexNameMatcher();
        matchers.addMatcher( new CamelCaseMatcher()); 
        matchers.addMatcher(new StartsWithMatcher());
        return matchers;
    }
    
    /** 
     * @param length of how far to the right we should go
     */
    public void addToInitialOffset(int length)
    {
        // A negative length moves the initial offset left.
        fInitialOffset += length;
    }

    /**
     * Sets the initial offset 
     * 
     * @param offset initial offset
     */
    public void setIntialOffset(int offset)
    {
        this.fInitialOffset = offset;
    }

    /**
     * @param cursorOffset The fCursorOffset to set.
     */
    public void setCursorOffset(int cursorOffset)
    {
        fCursorOffset = cursorOffset;
    }

    /**
     * @param replacementOffset The fReplacementOffset to set.
     */
    public void setReplacementOffset(int replacementOffset)
    {
        fReplacementOffset = replacementOffset;
    }

    /**
     * @param replacementLength The fReplacementLength to set.
     */
    public void setReplacementLength(int replacementLength)
    {
        fReplacementLength = replacementLength;
    }

    /**
     * @param displayString new display string to use
     */
    public void setDisplayString(String displayString)
    {
        fDisplayString = displayString;
    }

    /**
     * @param replacementString new replacement string
     */
    public void setReplacementString(String replacementString)
    {
        this.fReplacementString = replacementString;
    }

    /**
     * @return Returns the name of this object usually the name of the definition
     */
    public String getName()
    {
        return fReplacementString;
    }

    /**
     * @param adapter
     * @return always null
     */
    @SuppressWarnings("unchecked")
	public Object getAdapter(Class adapter)
    {
        return null;
    }

    /* 
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object obj)
    {
        boolean equals = false;
        
        // Two proposals are equal when their display strings match ignoring case, so "foo" equals
        // "Foo".
        if (obj instanceof FlexCompletionProposal)
        {   
            // Test out display strings ...
            equals = getDisplayString().compareToIgnoreCase(((FlexCompletionProposal)obj).getDisplayString()) == 0;
            
            return equals;
        }
        
        return super.equals(obj);
    }

    /**
     * @return should this completion proposal automatically insert
     */
    public boolean isAutoInsertable()
    {
        return fIsAutoInsertable;
    }

    /**
     * @param autoInsertable
     */
    public void setIsAutoInserting(boolean autoInsertable)
    {
        fIsAutoInsertable = autoInsertable;
    }

    /* (non-Javadoc)
     * @see IFlexCompletionProposal#connect(FlexContentAssistDelegate)
     */
    public void connect(FlexContentAssistDelegate delegate)
    {
        fDelegate = delegate;
    }

    /* (non-Javadoc)
     * @see IFlexCompletionProposal#disconnect(FlexContentAssistDelegate)
     */
    public void disconnect(FlexContentAssistDelegate processor)
    {
        // Clears the delegate whichever processor is passed in.
        fDelegate = null;
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.text.contentassist.ICompletionProposalExtension2#getInformationControlCreator()
     */
    public IInformationControlCreator getInformationControlCreator()
    {
        return null;
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.text.contentassist.ICompletionProposalExtension3#getPrefixCompletionStart(org.eclipse.jface.text.IDocument, int)
     */
    public int getPrefixCompletionStart(IDocument document, int completionOffset)
    {
        return 0;
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.text.contentassist.ICompletionProposalExtension3#getPrefixCompletionText(org.eclipse.jface.text.IDocument, int)
     */
    public CharSequence getPrefixCompletionText(IDocument document, int completionOffset)
    {
        return null;
    }

    /* (non-Javadoc)
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    public int compareTo(ICompletionProposal other)
    {
        // Ordering is case-sensitive, while equals ignores case.
        return getDisplayString().compareTo(other.getDisplayString());
    }
    
    /**
     * Default: match against the display string only.
     */
    private EnumSet<MatchType> fMatchType = EnumSet.of(MatchType.DISPLAY_STRING);

    /** 
     * What was the last used matcher
     */
    private IFlexNameMatcher fMatcher;
    
    /**
     * @return if this proposal matches the string then what is the id that matched
     */
    public String getMatcherId()
    {
        // fMatcher is set only by validate(String), setMatcher or matches, so one of these must
        // run before this is called.
        return this.fMatcher.getId();
    }
    
    /**
     * Sets the current matcher of this proposal
     * @param matcher new matcher to use in matching
     */
    protected void setMatcher(IFlexNameMatcher matcher)
    {
        // The assertion is checked only when assertions are enabled.
        assert matcher != null;
        fMatcher = matcher;
    }
    
    /**
     * @return the current matcher that matched
     */
    public IFlexNameMatcher getMatcher()
    {
        return fMatcher;
    }
    
    /**
     * @return if the match was done properly
     */
    public boolean matches(IFlexNameMatcher matcher)
    {
        // This does not set a filter, so the given matcher must already carry one. fMatchType is
        // not consulted here; only the display string is matched.
        this.setMatcher(matcher);
        return matcher.matches(this.getDisplayString());
    }

    /**
     * @return a string representation of this object
     */
    public String toString()
    {
        return this.getDisplayString();
    }
    
    /**
     * Populates the comment in the completion proposal
     */
    protected void populateComment()
    {
        if (fComment != null)
        {
            return; // Already done.
        }
        
        // The definition and project lookups are done while holding the code model's shared lock.
        synchronized(CMFactory.getLockObject())
        {
            if (fDefinition instanceof IDocumentableDefinition)
            {   
            	IProject project = null;
            	// Without a delegate, the project is found from the definition's compiler project.
            	// With one, it is found from the delegate's document, which must be an
            	// IFlexDocument.
            	if (fDelegate == null)
            	{
            		project = CMFactoryInternal.getManager().getCMProjectFor(CodeModelSupport.findCompilerProjectForDefinition(fDefinition));
            	}
            	else
            	{
                    project = CMFactory.getManager().getProjectForDocument((IFlexDocument) fDelegate.getDocument());
            	}	
                    
            	// When no project is found, fComment stays null and the next call tries again.
            	if (project != null)
        		{
            		fComment = ASDocUtils.getCommentForDefinition(project.getCompilerProject(), fDefinition);
        		}
            }
        }
    }
}
