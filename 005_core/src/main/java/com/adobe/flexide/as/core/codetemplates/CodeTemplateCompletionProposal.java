package com.adobe.flexide.as.core.codetemplates;

import com.adobe.flexide.editorcore.EditorCore;
import com.adobe.flexide.editorcore.codetemplates.GlobalCodeTemplateVariables;
import com.adobe.flexide.editorcore.codetemplates.ICodeTemplateCompletionProposal;
import com.adobe.flexide.editorcore.contentassist.FlexContentAssistDelegate;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.editorcore.matching.IFlexNameMatcher;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.templates.Template;
import org.eclipse.jface.text.templates.TemplateBuffer;
import org.eclipse.jface.text.templates.TemplateContext;
import org.eclipse.jface.text.templates.TemplateException;
import org.eclipse.jface.text.templates.TemplateProposal;
import org.eclipse.jface.text.templates.TemplateVariable;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

/**
 * A content assist proposal that inserts a code template: the template's text replaces what was
 * typed, its lines after the first take the indentation of the line it is inserted on, and its
 * variables are then edited in linked mode. It is matched against what was typed by the template's
 * name.
 */
public class CodeTemplateCompletionProposal extends TemplateProposal implements ICodeTemplateCompletionProposal
{
	/**
	 * The region the proposal replaces, as given to the constructor.
	 */
	protected IRegion fRegion;

	/**
	 * The region selected once the proposal is applied.
	 */
	protected IRegion fSelectedRegion;

	/**
	 * Follows the end of the inserted text from applyDefaultIndent until linked mode starts; it is
	 * where the caret goes when the template has no ${cursor}.
	 */
	private Position fEndPosition;

	private IFlexNameMatcher fMatcher;

	private FlexContentAssistDelegate fDelegate;

	public CodeTemplateCompletionProposal(Template template, TemplateContext context, IRegion region, Image image, int relevance)
	{
		super(template, context, region, image, relevance);
		fRegion = region;
		fSelectedRegion = region;
	}

	/**
	 * Inserts the evaluated template in place of what was typed, indents it, and enters linked mode
	 * over its variables.
	 */
	public void apply(ITextViewer viewer, char trigger, int stateMask, int offset)
	{
		IDocument document = viewer.getDocument();
		try
		{
			getContext().setReadOnly(false);
			int oldReplaceOffset = getReplaceOffset();
			TemplateBuffer templateBuffer;
			try
			{
				templateBuffer = getContext().evaluate(getTemplate());
			}
			catch (TemplateException e)
			{
				fSelectedRegion = fRegion;
				return;
			}
			if (templateBuffer == null)
			{
				fSelectedRegion = fRegion;
				return;
			}

			String templateString = templateBuffer.getString();
			int start = getReplaceOffset();
			// evaluation may move the replace offset; the caller's offset moves with it
			int shift = start - oldReplaceOffset;
			int end = Math.max(getReplaceEndOffset(), offset + shift);
			int replacementLength = Math.min(end, document.getLength()) - start;

			document.replace(start, replacementLength, templateString);

			Position startPosition = new Position(start);
			document.addPosition(startPosition);

			// positions of the variables, so they follow the indentation edits
			Map<TemplateVariable, Position[]> variablePositionInfo = new LinkedHashMap<TemplateVariable, Position[]>();
			TemplateVariable[] variables = templateBuffer.getVariables();
			for (int i = 0; i < variables.length; i++)
			{
				int[] offsets = variables[i].getOffsets();
				Position[] positions = new Position[offsets.length];
				for (int j = 0; j < offsets.length; j++)
				{
					positions[j] = new Position(offsets[j] + start, variables[i].getLength());
					document.addPosition(positions[j]);
				}
				variablePositionInfo.put(variables[i], positions);
			}

			if (document instanceof IFlexDocument)
			{
				applyDefaultIndent((IFlexDocument) document, start, templateString.length());
			}

			beforeLinkedMode(viewer, templateBuffer, variablePositionInfo, startPosition);

			applyLinkedPositions(viewer, templateBuffer, variablePositionInfo, startPosition.getOffset());

			for (Position[] positions : variablePositionInfo.values())
			{
				for (int i = 0; i < positions.length; i++)
				{
					document.removePosition(positions[i]);
				}
			}
			document.removePosition(startPosition);

			if (fDelegate != null)
			{
				try
				{
					fDelegate.proposalInserted(this, templateString, startPosition.getOffset());
				}
				catch (Exception e)
				{
					EditorCore.log("Could not notify proposal listeners", e); //$NON-NLS-1$
				}
			}
		}
		catch (BadLocationException e)
		{
			fSelectedRegion = fRegion;
		}
	}

	/**
	 * Called once the template is inserted and indented, before linked mode starts: the place for
	 * further edits of the document, whose positions still follow them.
	 */
	protected void beforeLinkedMode(ITextViewer viewer, TemplateBuffer templateBuffer,
			Map<TemplateVariable, Position[]> variablePositionInfo, Position startPosition) throws BadLocationException
	{
	}

	/**
	 * Gives the lines of the inserted text after the first the indentation of the line the text
	 * starts on, so a template inserted in an indented block stays in it.
	 * 
	 * @param document the document the text was inserted in
	 * @param start the offset of the inserted text
	 * @param length the length of the inserted text
	 */
	protected void applyDefaultIndent(IFlexDocument document, int start, int length) throws BadLocationException
	{
		if (fEndPosition != null)
		{
			document.removePosition(fEndPosition);
		}
		fEndPosition = new Position(start + length);
		document.addPosition(fEndPosition);

		int startLine = document.getLineOfOffset(start);
		int endLine = document.getLineOfOffset(start + length);
		// text ending with a line delimiter ends before the next line, which is not indented
		if (endLine > startLine && document.getLineOffset(endLine) == start + length)
		{
			endLine--;
		}
		IRegion first = document.getLineInformation(startLine);
		String lineText = document.get(first.getOffset(), first.getLength());
		int i = 0;
		while (i < lineText.length() && (lineText.charAt(i) == ' ' || lineText.charAt(i) == '\t'))
		{
			i++;
		}
		String indent = lineText.substring(0, i);
		if (indent.length() == 0)
		{
			return;
		}
		// from the bottom up, so the line offsets still to come do not move
		for (int line = endLine; line > startLine; line--)
		{
			document.replace(document.getLineOffset(line), 0, indent);
		}
	}

	/**
	 * Enters linked mode over the variables of the inserted template. Linked mode ends at the
	 * template's ${cursor}, or at the end of the inserted text when it has none.
	 */
	protected void applyLinkedPositions(ITextViewer viewer, TemplateBuffer templateBuffer,
			Map<TemplateVariable, Position[]> variablePositionInfo, int startOffset) throws BadLocationException
	{
		int exitOffset;
		if (fEndPosition != null)
		{
			exitOffset = fEndPosition.getOffset();
			viewer.getDocument().removePosition(fEndPosition);
			fEndPosition = null;
		}
		else
		{
			exitOffset = startOffset + templateBuffer.getString().length();
		}
		for (TemplateVariable variable : variablePositionInfo.keySet())
		{
			if (GlobalCodeTemplateVariables.Cursor.NAME.equals(variable.getType()))
			{
				exitOffset = CodeTemplatesUtility.getCursorOffset(variablePositionInfo, exitOffset);
				break;
			}
		}
		fSelectedRegion = CodeTemplatesUtility.applyLinkedPositions(viewer, templateBuffer, variablePositionInfo, startOffset,
				null, exitOffset);
	}

	public Point getSelection(IDocument document)
	{
		return new Point(fSelectedRegion.getOffset(), fSelectedRegion.getLength());
	}

	/**
	 * The preview of the template, indented by indentProposalInfo.
	 */
	public String getAdditionalProposalInfo()
	{
		String info = super.getAdditionalProposalInfo();
		return info == null ? null : indentProposalInfo(info);
	}

	/**
	 * Reindents the preview of the template; this one leaves it as it is.
	 */
	protected String indentProposalInfo(String html)
	{
		return html;
	}

	public void connect(FlexContentAssistDelegate delegate)
	{
		fDelegate = delegate;
	}

	public void disconnect(FlexContentAssistDelegate delegate)
	{
		fDelegate = null;
	}

	/**
	 * @return the template's name, which is what is typed to get it
	 */
	public String getName()
	{
		return getTemplate().getName();
	}

	public String getReplacementString()
	{
		return getTemplate().getName();
	}

	/**
	 * A template is never inserted without being chosen.
	 */
	public boolean isAutoInsertable()
	{
		return false;
	}

	public String getMatcherId()
	{
		return fMatcher == null ? null : fMatcher.getId();
	}

	public IFlexNameMatcher getMatcher()
	{
		return fMatcher;
	}

	/**
	 * Matches the template's name against the matcher's filter.
	 */
	public boolean matches(IFlexNameMatcher matcher)
	{
		fMatcher = matcher;
		return matcher.matches(getTemplate().getName());
	}

	public int compareTo(ICompletionProposal other)
	{
		return getDisplayString().compareTo(other.getDisplayString());
	}

}
