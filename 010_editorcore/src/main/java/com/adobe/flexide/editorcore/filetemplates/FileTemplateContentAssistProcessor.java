/*
 * Offers content assist for template variables while a template is being edited, and typing '$'
 * opens it automatically. computeCompletionProposals reads the text before the caret and takes
 * what follows the last "${" as a prefix. It proposes each resolver of the given context type
 * whose type starts with that prefix, or every resolver when none match, sorted by type name.
 * Applying a proposal resets the whole document text, replacing the partly typed variable with
 * ${type} and leaving the caret after its closing brace.
 */
package com.adobe.flexide.editorcore.filetemplates;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;
import org.eclipse.jface.text.templates.TemplateContextType;
import org.eclipse.jface.text.templates.TemplateVariableResolver;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

public class FileTemplateContentAssistProcessor implements IContentAssistProcessor
{
	/**
	 * One proposal per resolver; it keeps the caret offset from the time of the request and, once
	 * applied, the caret point that getSelection returns.
	 */
	class FileTemplateCompletionProposal implements ICompletionProposal, Comparable<FileTemplateCompletionProposal>
	{
		private TemplateVariableResolver fTemplateVariableResolver;
		private int 			fOffset;
		private Point			fSelection;
		
		public FileTemplateCompletionProposal(TemplateVariableResolver tvr, int offset)
		{
			fOffset = offset;
			fTemplateVariableResolver = tvr;
		}
		
		public void apply(IDocument document)
		{
			String replaceString	= "${" + fTemplateVariableResolver.getType() + "}";
			int    replaceOffset	= fOffset;
			String templateData 	= document.get();
			
			//we need to check if the user typed it in already in the incorrectly format like $}. 
			//if yes we need to replace that test.
			String subString = templateData.substring(0, fOffset);
			// Replacement starts at the last '$' before the caret, or at the caret itself when
			// there is none; a lone '$' just before the caret is therefore overwritten.
			int lastDollarLocation = subString.lastIndexOf("$");
			if(lastDollarLocation < 0)
			{
				lastDollarLocation = fOffset;
			}
			
			replaceOffset = lastDollarLocation;
			
			// If the text after that '$' opens with '{' and already has a '}', it is a finished
			// variable and the new one goes in at the caret. Example: "abc ${na" with the caret at
			// 8 puts '$' at 4, and "{na" has no '}', so characters 4 to 8 become "${name}".
			if(subString.length() > lastDollarLocation + 1)
			{
				String substring = subString.substring(lastDollarLocation + 1);
				if(((char)substring.charAt(0) == '{') && (substring.contains("}")))
				{
					replaceOffset = fOffset;
				}
			}
			
			templateData		= templateData.substring(0, replaceOffset) + replaceString + templateData.substring(fOffset);
			document.set(templateData);
			
			// The 3 counts "${" and "}", so the caret lands right after the inserted closing brace
			// with nothing selected; in the example above, 4 + 4 + 3 = 11.
			fSelection			= new Point(replaceOffset+fTemplateVariableResolver.getType().length() + 3, 0);
		}
		
		public IContextInformation getContextInformation() {
			return null;
		}
		
		public String getAdditionalProposalInfo() 
		{
			return fTemplateVariableResolver.getDescription();
		}
		
		public String getDisplayString() 
		{
			return fTemplateVariableResolver.getType();
		}
		
		public Image getImage() {
			return null;
		}
		
		public Point getSelection(IDocument document) {
			return fSelection;
		}

		/**
		 * Orders by display string; equal names give 1 rather than 0.
		 */
		public int compareTo(FileTemplateCompletionProposal obj) {

			if(getDisplayString().compareTo(obj.getDisplayString()) < 0)
			{
				return -1;
			}
			else
			{
				return 1;
			}
		}		
	}

	private TemplateContextType fTemplateContextType;

	public FileTemplateContentAssistProcessor(TemplateContextType templateContextType)
	{
		fTemplateContextType = templateContextType;
	}
	
	public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offset)
	{
		if(fTemplateContextType != null)
		{
			ArrayList<FileTemplateCompletionProposal> completionProposals = new ArrayList<FileTemplateCompletionProposal>();
			
			String templateData = viewer.getDocument().get();
			String prefix = "";
			String subString = templateData.substring(0, offset);
			int lastDollarLocation = subString.lastIndexOf("$");
			// Filtering needs a '$' before the caret, at least one character between it and the
			// caret, and that character to be '{'. Example: "${cl" with the caret at 4 gives the
			// prefix "cl", while "${" with the caret at 2 gives an empty prefix that every
			// resolver matches.
			if((lastDollarLocation != -1) && (lastDollarLocation + 1 != offset) && (templateData.charAt(lastDollarLocation + 1) == '{'))
			{
				prefix = templateData.substring(lastDollarLocation + 2, offset); 
				TemplateVariableResolver tvr = null;
				for(Iterator it = fTemplateContextType.resolvers(); it.hasNext();)
				{
					tvr = (TemplateVariableResolver)it.next();
					if(tvr.getType().startsWith(prefix))
					{
						completionProposals.add(new FileTemplateCompletionProposal(tvr, offset));
					}
				}
			}
			
			// Also reached when no "${" precedes the caret at all.
			if(completionProposals.size() == 0)//this means that the start of user's typed in string does not match any of the 
												//template variable resolvers. In this case its better to display everything
			{
				completionProposals = getAllCompletionProposals(offset);
			}
			
			// Sorting uses the proposal compareTo, that is, alphabetical by resolver type.
			Collections.sort(completionProposals);
			return (FileTemplateCompletionProposal[])completionProposals.toArray(new FileTemplateCompletionProposal[completionProposals.size()]);
		}
		
		// Null when no context type was supplied to the constructor.
		return null;
	}
	
	private ArrayList<FileTemplateCompletionProposal> getAllCompletionProposals(int offset)
	{
		ArrayList<FileTemplateCompletionProposal> completionProposals = new ArrayList<FileTemplateCompletionProposal>();
		TemplateVariableResolver tvr = null;
		for(Iterator it = fTemplateContextType.resolvers(); it.hasNext();)
		{
			tvr = (TemplateVariableResolver)it.next();
			completionProposals.add(new FileTemplateCompletionProposal(tvr, offset));
		}
		return completionProposals;
	}

	public IContextInformation[] computeContextInformation(ITextViewer viewer,int offset)
	{
		return null;
	}

	public char[] getCompletionProposalAutoActivationCharacters()
	{
		// Typing '$' opens the proposal list automatically, which matches the "${" detection
		// above.
		return new char[] {'$'};
	}

	public char[] getContextInformationAutoActivationCharacters()
	{
		return null;
	}

	public IContextInformationValidator getContextInformationValidator()
	{
		return null;
	}

	public String getErrorMessage()
	{
		return null;
	}
}
