package com.adobe.flexide.mxml.core.editor.contentassist;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import com.adobe.flexide.editorcore.contentassist.IFlexCompletionProposal;
import com.adobe.flexide.editorcore.contentassist.IProposalCycleProvider;
import com.adobe.flexide.editorcore.contentassist.IProposalFilter;
import com.adobe.flexide.editorcore.contentassist.ProposalCycle;
import com.adobe.flexide.editorcore.contentassist.ProposalCycleIterator;
import com.adobe.flexide.mxml.core.editor.contentassist.MXMLCompletionProposal.HintType;

/**
 * The proposal cycles of MXML content assist: repeated activation goes from all proposals to the
 * properties, the events, the effects and the styles. One shared instance is reached through
 * getManager.
 */
public class MXMLProposalCycleManager implements IProposalCycleProvider
{
	public static final String CYCLE_ALL_MXML_HINTS = "cycle.mxml.allhints"; //$NON-NLS-1$
	public static final String CYCLE_PROPERTY_HINTS = "cycle.mxml.properties"; //$NON-NLS-1$
	public static final String CYCLE_EVENT_HINTS = "cycle.mxml.events"; //$NON-NLS-1$
	public static final String CYCLE_EFFECT_HINTS = "cycle.mxml.effects"; //$NON-NLS-1$
	public static final String CYCLE_STYLE_HINTS = "cycle.mxml.styles"; //$NON-NLS-1$
	
	private static MXMLProposalCycleManager fManager;
	
	private final List<ProposalCycle> fCycles = new ArrayList<ProposalCycle>();
	
	private MXMLProposalCycleManager()
	{
		fCycles.add(createCycle(CYCLE_ALL_MXML_HINTS, "All", "AllDesc", null)); //$NON-NLS-1$ //$NON-NLS-2$
		fCycles.add(createCycle(CYCLE_PROPERTY_HINTS, "Properties", "AllProperties", //$NON-NLS-1$ //$NON-NLS-2$
				EnumSet.of(HintType.PROPERTY, HintType.PROPERTY_VALUE, HintType.STATE)));
		fCycles.add(createCycle(CYCLE_EVENT_HINTS, "Events", "AllEvents", //$NON-NLS-1$ //$NON-NLS-2$
				EnumSet.of(HintType.EVENT, HintType.EVENT_HANDLER)));
		fCycles.add(createCycle(CYCLE_EFFECT_HINTS, "Effects", "AllEffects", EnumSet.of(HintType.EFFECT))); //$NON-NLS-1$ //$NON-NLS-2$
		fCycles.add(createCycle(CYCLE_STYLE_HINTS, "Styles", "AllStyles", EnumSet.of(HintType.STYLE))); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	/**
	 * Makes a cycle whose filter accepts MXML proposals of the given hint types; with no types, it
	 * accepts every proposal.
	 */
	private static ProposalCycle createCycle(String id, String nameKey, String descriptionKey, final Set<HintType> types)
	{
		ProposalCycle cycle = new ProposalCycle(id, Messages.getString("MXMLProposalCycleManager." + nameKey), //$NON-NLS-1$
				new IProposalFilter()
				{
					public boolean accept(IFlexCompletionProposal proposal)
					{
						if (types == null)
							return true;
						return proposal instanceof MXMLCompletionProposal
								&& types.contains(((MXMLCompletionProposal)proposal).getHintType());
					}
				});
		cycle.setDescription(Messages.getString("MXMLProposalCycleManager." + descriptionKey)); //$NON-NLS-1$
		return cycle;
	}
	
	/**
	 * The instance is created on the first call and reused afterwards.
	 */
	public static MXMLProposalCycleManager getManager()
	{
		if (fManager == null)
		{
			fManager = new MXMLProposalCycleManager();
		}
		return fManager;
	}

	public List<? extends ProposalCycle> getCycles()
	{
		return new ArrayList<ProposalCycle>(fCycles);
	}

	public int getNumberOfCycles()
	{
		return fCycles.size();
	}

	public ProposalCycleIterator getIterator()
	{
		return new ProposalCycleIterator(this);
	}
}
