package com.adobe.flexide.as.core.linkedmode;

import java.util.List;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.link.LinkedModeModel;
import org.eclipse.jface.text.link.LinkedModeUI;
import org.eclipse.jface.text.link.LinkedPosition;
import org.eclipse.jface.text.link.LinkedPositionGroup;
import org.eclipse.jface.text.link.ProposalPosition;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.ui.texteditor.link.EditorLinkedModeUI;

/**
 * Starts linked mode on a viewer from a LinkedModeProposalModel. A group with values offers them
 * in a proposal list when its positions are entered.
 */
public class LinkedModeProposalModelPresenter
{
	/**
	 * Starts linked mode on the text already in the viewer's document and selects the first
	 * position. With no position to edit, only the caret is moved to the model's end position.
	 * 
	 * @throws BadLocationException if a position is outside the document or positions overlap
	 */
	public void enterLinkedMode(ITextViewer viewer, LinkedModeProposalModel model) throws BadLocationException
	{
		IDocument document = viewer.getDocument();
		LinkedModeModel linkedModel = new LinkedModeModel();
		boolean hasGroups = false;
		int sequence = 0;

		for (LinkedModeProposalPositionGroup group : model.getPositionGroups())
		{
			List<Position> positions = group.getPositions();
			if (positions.isEmpty())
				continue;

			LinkedPositionGroup linkedGroup = new LinkedPositionGroup();
			List<LinkedModeProposalPositionGroup.LinkedModeProposal> proposals = group.getProposals();
			for (Position position : positions)
			{
				if (proposals.isEmpty())
				{
					linkedGroup.addPosition(new LinkedPosition(document, position.getOffset(), position.getLength(), sequence));
				}
				else
				{
					// The proposals replace the text of the position they are picked in, which
					// moves as the document changes; they learn it once it is made (the position
					// keeps a copy of the array, not of the proposals).
					ValueProposal[] choices = new ValueProposal[proposals.size()];
					for (int i = 0; i < choices.length; i++)
						choices[i] = new ValueProposal(proposals.get(i));
					ProposalPosition proposalPosition = new ProposalPosition(document, position.getOffset(), position.getLength(), sequence, choices);
					for (ValueProposal choice : choices)
						choice.setPosition(proposalPosition);
					linkedGroup.addPosition(proposalPosition);
				}
			}
			linkedModel.addGroup(linkedGroup);
			hasGroups = true;
			sequence++;
		}

		Position end = model.getEndPosition();
		if (!hasGroups)
		{
			if (end != null)
				viewer.setSelectedRange(end.getOffset(), 0);
			return;
		}

		linkedModel.forceInstall();
		LinkedModeUI ui = new EditorLinkedModeUI(linkedModel, viewer);
		if (end != null)
			ui.setExitPosition(viewer, end.getOffset(), 0, Integer.MAX_VALUE);
		ui.setCyclingMode(LinkedModeUI.CYCLE_WHEN_NO_PARENT);
		ui.enter();

		IRegion selected = ui.getSelectedRegion();
		viewer.setSelectedRange(selected.getOffset(), selected.getLength());
	}

	/**
	 * A value of a group, offered in the position it replaces the text of.
	 */
	private static class ValueProposal implements ICompletionProposal
	{
		private LinkedModeProposalPositionGroup.LinkedModeProposal fProposal;
		private Position fPosition;

		ValueProposal(LinkedModeProposalPositionGroup.LinkedModeProposal proposal)
		{
			fProposal = proposal;
		}

		void setPosition(Position position)
		{
			fPosition = position;
		}

		public void apply(IDocument document)
		{
			try
			{
				document.replace(fPosition.getOffset(), fPosition.getLength(), fProposal.getReplacementString());
			}
			catch (BadLocationException e)
			{
				// the position is gone; nothing to replace
			}
		}

		public Point getSelection(IDocument document)
		{
			return new Point(fPosition.getOffset() + fProposal.getReplacementString().length(), 0);
		}

		public String getAdditionalProposalInfo()
		{
			return null;
		}

		public String getDisplayString()
		{
			return fProposal.getReplacementString();
		}

		public Image getImage()
		{
			return fProposal.getImage();
		}

		public IContextInformation getContextInformation()
		{
			return null;
		}
	}
}
