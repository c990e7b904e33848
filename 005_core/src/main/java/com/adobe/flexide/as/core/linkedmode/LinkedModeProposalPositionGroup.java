package com.adobe.flexide.as.core.linkedmode;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.Position;
import org.eclipse.swt.graphics.Image;

/**
 * Positions of a document edited together in linked mode (typing in one changes all), with the
 * values the user can pick for them.
 */
public class LinkedModeProposalPositionGroup
{
	/**
	 * A value offered for the positions of a group.
	 */
	public static class LinkedModeProposal
	{
		private String fReplacementString;
		private Image fImage;

		/**
		 * @param replacementString the text put in the positions when the value is picked
		 * @param image shown beside the value; may be null
		 */
		public LinkedModeProposal(String replacementString, Image image)
		{
			fReplacementString = replacementString != null ? replacementString : ""; //$NON-NLS-1$
			fImage = image;
		}

		public String getReplacementString()
		{
			return fReplacementString;
		}

		public Image getImage()
		{
			return fImage;
		}
	}

	private String fName;
	private List<Position> fPositions = new ArrayList<Position>();
	private List<LinkedModeProposal> fProposals = new ArrayList<LinkedModeProposal>();

	/**
	 * @param name the name of the group, such as the attribute whose value the positions hold
	 */
	public LinkedModeProposalPositionGroup(String name)
	{
		fName = name;
	}

	public String getName()
	{
		return fName;
	}

	/**
	 * Adds a position, in document offsets after the text is inserted.
	 */
	public void addPosition(Position position)
	{
		fPositions.add(position);
	}

	public List<Position> getPositions()
	{
		return fPositions;
	}

	public void addProposal(LinkedModeProposal proposal)
	{
		fProposals.add(proposal);
	}

	public List<LinkedModeProposal> getProposals()
	{
		return fProposals;
	}
}
