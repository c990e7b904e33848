package com.adobe.flexide.as.core.contentassist;

import com.adobe.flexide.as.core.ASType;
import com.adobe.flexide.editorcore.contentassist.IProposalFilter;
import com.adobe.flexide.editorcore.contentassist.ProposalCycle;

import java.util.EnumSet;
import java.util.Set;

/**
 * An ActionScript proposal cycle: beside its filter it carries the hint types of the proposals it
 * shows, a sort position (the manager orders its cycles by ascending position) and whether it is
 * enabled.
 */
public class ASProposalCycle extends ProposalCycle
{
	private boolean fEnabled = true;

	private int fPosition;

	private Set<ASType> fValidHintTypes = EnumSet.noneOf(ASType.class);

	public ASProposalCycle(String id, String name, IProposalFilter filter)
	{
		super(id, name, filter);
	}

	/**
	 * Disabled cycles are left out of the manager's cycles.
	 */
	public boolean isEnabled()
	{
		return fEnabled;
	}

	public void setEnabled(boolean enabled)
	{
		fEnabled = enabled;
	}

	/**
	 * Lower positions come first; cycles with equal positions keep their registration order,
	 * because the sort is stable.
	 */
	public void setPosition(int position)
	{
		fPosition = position;
	}

	public int getPosition()
	{
		return fPosition;
	}

	/**
	 * Sets the hint types of the proposals this cycle shows, replacing those set before.
	 */
	public void setValidHintType(ASType first, ASType... rest)
	{
		fValidHintTypes = EnumSet.of(first, rest);
	}

	/**
	 * @return the hint types set with setValidHintType, empty if none were set
	 */
	public Set<ASType> getValidHintTypes()
	{
		return fValidHintTypes;
	}
}
