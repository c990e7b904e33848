/*
 * Builds and owns the ActionScript content-assist proposal cycles, each pairing a proposal filter
 * with a label, a description, the hint types it covers and a sort position. A single lazily
 * created instance, reached through getManager, registers seven cycles in a LinkedHashMap keyed by
 * cycle id. Callers toggle or reorder cycles by id through setEnabled and setPosition. Those
 * changes show up in the lists that getCycles and getAllCycles rebuild and sort by position on
 * every call. getIterator wraps this instance in a new ProposalCycleIterator.
 */
package com.adobe.flexide.as.core.contentassist;

import com.adobe.flexide.as.core.ASType;
import com.adobe.flexide.as.core.codetemplates.internal.ActionScriptCodeTemplateCompletionProposal;
import com.adobe.flexide.editorcore.contentassist.IFlexCompletionProposal;
import com.adobe.flexide.editorcore.contentassist.IProposalCycleProvider;
import com.adobe.flexide.editorcore.contentassist.IProposalFilter;
import com.adobe.flexide.editorcore.contentassist.ProposalCycle;
import com.adobe.flexide.editorcore.contentassist.ProposalCycleIterator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ASProposalCycleManager implements IProposalCycleProvider
{

	/**
	 * Private so that instances come only from getManager. Cycles are registered with positions 1
	 * to 7 in map order, so the two orders match until setPosition changes one.
	 */
	private ASProposalCycleManager()
	{
		// create the default cycles...
		ASProposalCycle all = new ASProposalCycle(CYCLE_ALL_AS_HINTS, Messages.getString("ASProposalCycleManager.All"), //$NON-NLS-1$
				new IProposalFilter()
				{
					// Accepts every ActionScript proposal and every code template proposal
					// whatever its hint type, and rejects any other proposal kind.
					public boolean accept(IFlexCompletionProposal proposal)
					{
						if (proposal instanceof ActionScriptCompletionProposal ||
								proposal instanceof ActionScriptCodeTemplateCompletionProposal)
						{
							// all is all
							return true;
						}
						return false;
					}
				});
		// Includes TEMPLATES, although the filter above tests only the proposal class and never
		// the hint type.
		all.setValidHintType(ASType.ARGUMENT, ASType.CLASS, ASType.EFFECT, ASType.EVENT, ASType.INTERFACE,
				ASType.LOCAL_NAMESPACE, ASType.LOCAL_VARIABLE, ASType.MEMBER_FUNCTION, ASType.MEMBER_VARIABLE,
				ASType.NAMESPACE, ASType.OTHER, ASType.OVERRIDDEN_FUNCTION, ASType.PACKAGE, ASType.PACKAGE_FUNCTION,
				ASType.PACKAGE_VARIABLE, ASType.STATIC_FUNCTION, ASType.STATIC_VARIABLE, ASType.STYLE, ASType.VECTOR,
				ASType.VOID, ASType.TEMPLATES);
		all.setPosition(1);
		all.setDescription(Messages.getString("ASProposalCycleManager.AllDesc"));
		// Keyed by the cycle's UID, which is the id that setEnabled and setPosition look up; a
		// second put with the same UID would replace the first cycle.
		fCycle.put(all.getUID(), all);

		ASProposalCycle templates = new ASProposalCycle(CYCLE_TEMPLATES,
				Messages.getString("ASProposalCycleManager.Templates"), //$NON-NLS-1$
				new IProposalFilter()
				{
					// Only template proposals whose hint type is TEMPLATES pass; a plain
					// ActionScript proposal is rejected even if it has that hint type.
					public boolean accept(IFlexCompletionProposal proposal)
					{
						if (proposal instanceof ActionScriptCodeTemplateCompletionProposal &&
								((ActionScriptCodeTemplateCompletionProposal)proposal).getHintType() == ASType.TEMPLATES)
						{
							return true;
						}
						return false;
					}
				});
		templates.setDescription(Messages.getString("ASProposalCycleManager.AllTemplates")); //$NON-NLS-1$
		templates.setValidHintType(ASType.TEMPLATES);
		templates.setPosition(2);
		fCycle.put(templates.getUID(), templates);

		ASProposalCycle variable = new ASProposalCycle(CYCLE_VARIABLE_HINTS,
				Messages.getString("ASProposalCycleManager.Variables"), //$NON-NLS-1$
				new IProposalFilter()
				{
					// Passes ActionScript proposals of the five variable hint types, the same set
					// given to setValidHintType below.
					public boolean accept(IFlexCompletionProposal proposal)
					{
						if (proposal instanceof ActionScriptCompletionProposal &&
								(((ActionScriptCompletionProposal)proposal).getHintType() == ASType.MEMBER_VARIABLE ||
										((ActionScriptCompletionProposal)proposal).getHintType() == ASType.ARGUMENT ||
										((ActionScriptCompletionProposal)proposal).getHintType() == ASType.PACKAGE_VARIABLE ||
										((ActionScriptCompletionProposal)proposal).getHintType() == ASType.STATIC_VARIABLE || ((ActionScriptCompletionProposal)proposal)
										.getHintType() == ASType.LOCAL_VARIABLE))
						{
							return true;
						}
						return false;
					}
				});
		variable.setDescription(Messages.getString("ASProposalCycleManager.AllVariables")); //$NON-NLS-1$
		variable.setValidHintType(ASType.MEMBER_VARIABLE, ASType.ARGUMENT, ASType.PACKAGE_VARIABLE, ASType.STATIC_VARIABLE,
				ASType.LOCAL_VARIABLE);
		variable.setPosition(3);
		fCycle.put(variable.getUID(), variable);

		ASProposalCycle function = new ASProposalCycle(CYCLE_FUNCTION_HINTS,
				Messages.getString("ASProposalCycleManager.Functions"), //$NON-NLS-1$
				new IProposalFilter()
				{
					// Passes ActionScript proposals of the four function hint types; template
					// proposals never match here.
					public boolean accept(IFlexCompletionProposal proposal)
					{
						if (proposal instanceof ActionScriptCompletionProposal &&
								(((ActionScriptCompletionProposal)proposal).getHintType() == ASType.MEMBER_FUNCTION ||
										((ActionScriptCompletionProposal)proposal).getHintType() == ASType.OVERRIDDEN_FUNCTION ||
										((ActionScriptCompletionProposal)proposal).getHintType() == ASType.PACKAGE_FUNCTION || ((ActionScriptCompletionProposal)proposal)
										.getHintType() == ASType.STATIC_FUNCTION))
						{
							return true;
						}
						return false;
					}
				});
		function.setDescription(Messages.getString("ASProposalCycleManager.AllFunctions")); //$NON-NLS-1$
		function.setValidHintType(ASType.MEMBER_FUNCTION, ASType.OVERRIDDEN_FUNCTION, ASType.STATIC_FUNCTION,
				ASType.PACKAGE_FUNCTION);
		function.setPosition(4);
		fCycle.put(function.getUID(), function);

		ASProposalCycle clazz = new ASProposalCycle(CYCLE_CLASS_HINTS,
				Messages.getString("ASProposalCycleManager.ClassesInterfaces"), //$NON-NLS-1$
				new IProposalFilter()
				{
					// Passes only ActionScript proposals whose hint type is CLASS or INTERFACE.
					public boolean accept(IFlexCompletionProposal proposal)
					{
						if (proposal instanceof ActionScriptCompletionProposal &&
								(((ActionScriptCompletionProposal)proposal).getHintType() == ASType.CLASS || ((ActionScriptCompletionProposal)proposal)
										.getHintType() == ASType.INTERFACE))
						{
							return true;
						}
						return false;
					}
				});
		clazz.setDescription(Messages.getString("ASProposalCycleManager.AllClassesInterfaces")); //$NON-NLS-1$
		clazz.setValidHintType(ASType.CLASS, ASType.INTERFACE);
		clazz.setPosition(5);
		fCycle.put(clazz.getUID(), clazz);

		ASProposalCycle folder = new ASProposalCycle(CYCLE_PACKAGE_HINTS,
				Messages.getString("ASProposalCycleManager.Packages"), //$NON-NLS-1$
				new IProposalFilter()
				{
					// Passes only ActionScript proposals with the PACKAGE hint type.
					public boolean accept(IFlexCompletionProposal proposal)
					{
						if (proposal instanceof ActionScriptCompletionProposal &&
								((ActionScriptCompletionProposal)proposal).getHintType() == ASType.PACKAGE)
						{
							return true;
						}
						return false;
					}
				});
		folder.setDescription(Messages.getString("ASProposalCycleManager.AllPackages")); //$NON-NLS-1$
		folder.setValidHintType(ASType.PACKAGE);
		folder.setPosition(6);
		fCycle.put(folder.getUID(), folder);

		ASProposalCycle namespace = new ASProposalCycle(CYCLE_NAMESPACE_HINTS,
				Messages.getString("ASProposalCycleManager.Namespaces"), //$NON-NLS-1$
				new IProposalFilter()
				{
					// Passes ActionScript proposals whose hint type is NAMESPACE or
					// LOCAL_NAMESPACE.
					public boolean accept(IFlexCompletionProposal proposal)
					{
						if (proposal instanceof ActionScriptCompletionProposal &&
								(((ActionScriptCompletionProposal)proposal).getHintType() == ASType.NAMESPACE || ((ActionScriptCompletionProposal)proposal)
										.getHintType() == ASType.LOCAL_NAMESPACE))
						{
							return true;
						}
						return false;
					}
				});
		namespace.setDescription(Messages.getString("ASProposalCycleManager.AllNamespaces")); //$NON-NLS-1$
		namespace.setValidHintType(ASType.NAMESPACE, ASType.LOCAL_NAMESPACE);
		namespace.setPosition(7);
		fCycle.put(namespace.getUID(), namespace);

	}

	/**
	 * Builds a fresh list on each call that holds only enabled cycles in ascending position.
	 * Disabling a cycle drops it from this list but leaves it in the map.
	 */
	public List<? extends ProposalCycle> getCycles()
	{
		Collection<ASProposalCycle> collection = fCycle.values();
		ArrayList<ASProposalCycle> retVal = new ArrayList<ASProposalCycle>(collection.size());
		Iterator<ASProposalCycle> it = collection.iterator();
		while (it.hasNext())
		{
			ASProposalCycle next = it.next();
			if (next.isEnabled())
				retVal.add(next);
		}

		// Collections.sort is stable, so cycles with equal positions keep their registration
		// order. For example, if Templates and Packages are both set to 2, Templates, registered
		// second, still precedes Packages, registered sixth.
		Collections.sort(retVal, new Comparator<ASProposalCycle>()
		{
			public int compare(ASProposalCycle o1, ASProposalCycle o2)
			{
				// A negative result puts o1 first; positions 1 and 4 give -3.
				return o1.getPosition() - o2.getPosition();
			}
		});
		return retVal;
	}

	public ProposalCycleIterator getIterator()
	{
		return new ProposalCycleIterator(this);
	}

	/**
	 * Counts every registered cycle, enabled or not, so the result can exceed the size of
	 * getCycles. It is always 7, because only the constructor puts entries.
	 */
	public int getNumberOfCycles()
	{
		return fCycle.size();
	}

	/**
	 * Cycle ids used as map keys. The constructor registers cycles only under the all, templates,
	 * variable, function, class, package and namespace ids, so setEnabled or setPosition with any
	 * other id does nothing.
	 */
	public static final String CYCLE_ALL_AS_HINTS = "cycle.allhints"; //$NON-NLS-1$
	public static final String CYCLE_METADATA_HINTS = "cycle.metadata"; //$NON-NLS-1$
	public static final String CYCLE_PACKAGE_HINTS = "cycle.package"; //$NON-NLS-1$
	public static final String CYCLE_CLASS_HINTS = "cycle.class"; //$NON-NLS-1$
	public static final String CYCLE_FUNCTION_HINTS = "cycle.functions"; //$NON-NLS-1$
	public static final String CYCLE_VARIABLE_HINTS = "cycle.variables"; //$NON-NLS-1$
	public static final String CYCLE_EVENT_HINTS = "cycle.events"; //$NON-NLS-1$
	public static final String CYCLE_EFFECT_HINTS = "cycle.effects"; //$NON-NLS-1$
	public static final String CYCLE_STYLE_HINTS = "cycle.styles"; //$NON-NLS-1$
	public static final String CYCLE_VECTOR_HINTS = "cycle.vectors"; //$NON-NLS-1$
	public static final String CYCLE_NAMESPACE_HINTS = "cycle.namespaces"; //$NON-NLS-1$
	public static final String CYCLE_TEMPLATES = "cycle.templates"; //$NON-NLS-1$
	/**
	 * Insertion-ordered, so both list methods start from registration order before sorting.
	 */
	private Map<String, ASProposalCycle> fCycle = new LinkedHashMap<String, ASProposalCycle>();

	/**
	 * Creates the instance on the first call and returns that same instance afterward, so enabled
	 * and position changes are shared by every caller.
	 */
	public static ASProposalCycleManager getManager()
	{
		if (fManager == null)
		{
			fManager = new ASProposalCycleManager();
		}
		return fManager;
	}

	/**
	 * An unknown id finds no entry, fails the instanceof check and is ignored without error.
	 */
	public void setEnabled(String id, boolean enabled)
	{
		ProposalCycle proposalCycle = fCycle.get(id);
		if (proposalCycle instanceof ASProposalCycle)
		{
			((ASProposalCycle)proposalCycle).setEnabled(enabled);
		}
	}

	/**
	 * The position affects only the sort of later getCycles and getAllCycles calls; lists returned
	 * earlier are not reordered.
	 */
	public void setPosition(String id, int position)
	{
		ProposalCycle proposalCycle = fCycle.get(id);
		if (proposalCycle instanceof ASProposalCycle)
		{
			((ASProposalCycle)proposalCycle).setPosition(position);
		}
	}

	private static ASProposalCycleManager fManager;

	/**
	 * Like getCycles, but it keeps disabled cycles too and returns a new position-sorted list each
	 * time.
	 */
	public List<ASProposalCycle> getAllCycles()
	{
		ArrayList<ASProposalCycle> retVal = new ArrayList<ASProposalCycle>(fCycle.values());
		Collections.sort(retVal, new Comparator<ASProposalCycle>()
		{
			public int compare(ASProposalCycle o1, ASProposalCycle o2)
			{
				return o1.getPosition() - o2.getPosition();
			}
		});
		return retVal;
	}
}
