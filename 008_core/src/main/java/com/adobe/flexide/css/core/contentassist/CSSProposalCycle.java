/*
 * Proposal cycle for CSS content assist that adds an enabled flag and a numeric position to the
 * base cycle's id, name and filter; the cycle manager keeps only enabled cycles and sorts them by
 * this position.
 */
package com.adobe.flexide.css.core.contentassist;

import com.adobe.flexide.css.core.CSSHintType;
import com.adobe.flexide.editorcore.contentassist.IProposalFilter;
import com.adobe.flexide.editorcore.contentassist.ProposalCycle;

import java.util.EnumSet;

public class CSSProposalCycle extends ProposalCycle {

	private boolean fEnabled = true;

	private int fPosition;
	
	

	public CSSProposalCycle(String id, String name, IProposalFilter filter) {
		super(id, name, filter);
	}


	public boolean isEnabled() {
		return fEnabled;
	}

	public void setPosition(int pos) {
		this.fPosition = pos;
	}

	public int getPosition() {
		return this.fPosition;
	}

	public void setValidHintType(CSSHintType first, CSSHintType... rest) {
		EnumSet.of(first, rest);
	}
	
	public void setValidHintType(CSSHintType css) {
		EnumSet.of(css);
	}

	
}
