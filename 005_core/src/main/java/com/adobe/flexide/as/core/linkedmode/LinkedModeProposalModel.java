package com.adobe.flexide.as.core.linkedmode;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.Position;

/**
 * The groups of positions a linked mode session goes through (Tab moves to the next group, in the
 * order they were added) and where the caret goes when it ends.
 */
public class LinkedModeProposalModel
{
	private List<LinkedModeProposalPositionGroup> fGroups = new ArrayList<LinkedModeProposalPositionGroup>();
	private Position fEndPosition;

	public void addPositionGroup(LinkedModeProposalPositionGroup group)
	{
		fGroups.add(group);
	}

	public List<LinkedModeProposalPositionGroup> getPositionGroups()
	{
		return fGroups;
	}

	/**
	 * Sets where the caret goes when the session ends (Enter, or Tab after the last group).
	 */
	public void setEndPosition(Position position)
	{
		fEndPosition = position;
	}

	/**
	 * @return where the caret goes when the session ends; null if not set
	 */
	public Position getEndPosition()
	{
		return fEndPosition;
	}
}
