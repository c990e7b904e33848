/*
 * Builds and hands out the CSS content-assist proposal cycles. getManager lazily creates one
 * shared manager, whose constructor registers two cycles: one accepting every CSS or CSS template
 * proposal, and one limited to template proposals of the TEMPLATES hint type. getCycles returns
 * the enabled cycles ordered by position, and getIterator wraps the manager so callers can step
 * through those cycles.
 */
package com.adobe.flexide.css.core.contentassist;

import com.adobe.flexide.css.core.CSSHintType;
import com.adobe.flexide.css.core.code.CSSCompletionProposal;
import com.adobe.flexide.css.core.code.Messages;
import com.adobe.flexide.css.core.codetemplates.CSSCodeTemplateCompletionProposal;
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

public class CSSProposalCycleManager implements IProposalCycleProvider {

	

	/**
	 * Keyed by each cycle's UID; the linked map keeps insertion order, but getCycles re-sorts by
	 * position anyway.
	 */
	private Map<String, CSSProposalCycle > fCycle = new LinkedHashMap<String, CSSProposalCycle >();
	private static CSSProposalCycleManager fManager;
	
	public static final String CYCLE_ALL_CSS_HINTS = "cycle.allhints"; //$NON-NLS-1$

	public static final String CYCLE_TEMPLATES = "cycle.templates"; //$NON-NLS-1$


	public CSSProposalCycleManager() {
		CSSProposalCycle all = new CSSProposalCycle(CYCLE_ALL_CSS_HINTS,
			Messages.getString("CSSProposalCycleManager.All"), 
			new IProposalFilter() {
			
				
				// Rejects anything that is neither a CSSCompletionProposal nor a
				// CSSCodeTemplateCompletionProposal; both of those kinds pass, whatever their hint
				// type.
				public boolean accept(IFlexCompletionProposal proposal) {
					if (!(proposal instanceof CSSCompletionProposal) &&
							!(proposal instanceof CSSCodeTemplateCompletionProposal))
					{
						return false;
					}
					return true;
				}
			});
		all.setValidHintType(CSSHintType.COMPONENT,CSSHintType.PROPERTY,CSSHintType.VALUE, CSSHintType.TEMPLATES);

		// Position 1 puts this cycle before the templates cycle, which has position 2, in
		// getCycles.
		all.setPosition(1);
		all.setDescription(Messages.getString("CSSProposalCycleManager.AllDesc")); //$NON-NLS-1$
		fCycle.put(all.getUID(), all);
		
		
		
		CSSProposalCycle templates = new CSSProposalCycle(CYCLE_TEMPLATES,
			Messages.getString("CSSProposalCycleManager.Templates"), new IProposalFilter() { //$NON-NLS-1$
			


			
			public boolean accept(IFlexCompletionProposal proposal) {
				// Both tests are needed: a template proposal with any other hint type is left to
				// the all-hints cycle.
				if (proposal instanceof CSSCodeTemplateCompletionProposal && 
						((CSSCodeTemplateCompletionProposal) proposal).getHintType() == CSSHintType.TEMPLATES) {
					return true;
				}
				return false;
			}
		});
		
		templates.setDescription(Messages.getString("CSSProposalCycleManager.TemplatesDesc")); //$NON-NLS-1$
		templates.setValidHintType(CSSHintType.TEMPLATES);
		templates.setPosition(2);
		fCycle.put(templates.getUID(), templates);
		
		


	}

	/**
	 * Creates the manager on the first call and returns that same instance afterwards.
	 */
	public static CSSProposalCycleManager getManager() {
		if (fManager == null) {
			fManager = new CSSProposalCycleManager();
		}

		return fManager;
	}

	public List<? extends ProposalCycle> getCycles() {
		Collection<CSSProposalCycle> values = fCycle.values();
		List<CSSProposalCycle> retVal = new ArrayList<CSSProposalCycle>(values.size());
		Iterator<CSSProposalCycle> iter = values.iterator();
		while (iter.hasNext()) {
			CSSProposalCycle next = iter.next();
			if (next.isEnabled()) {
				retVal.add(next);
			}
		}
		
		// Ascending by position, so with positions 1 and 2 the all-hints cycle comes first; for
		// that pair the comparator returns 1 - 2 = -1.
		Collections.sort(retVal, new Comparator<CSSProposalCycle>() {

			public int compare(CSSProposalCycle o1, CSSProposalCycle o2) {
				return o1.getPosition() - o2.getPosition();
			}
		});
		return retVal;
	}

	public ProposalCycleIterator getIterator() {
		return new ProposalCycleIterator(this);
	}

	/**
	 * Counts all registered cycles, without the enabled check that getCycles applies.
	 */
	public int getNumberOfCycles() {
		return fCycle.size();
	}

}
