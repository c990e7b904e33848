/*
 * Carries the insertion offset together with the tree node an ASDoc insertion was found for; the
 * node is null until setNode is called.
 */
package com.adobe.flexide.as.core.document.internal;

import com.adobe.flash.compiler.tree.as.IASNode;
import com.adobe.flexide.as.core.document.InsertLocation;

public class ASDocInsertLocation extends InsertLocation {
	
	private IASNode fNode;

	public ASDocInsertLocation(int offset) {
		super(offset);
	}

	public void setNode(IASNode node) {
		fNode = node;
	}
	
	public IASNode getNode() {
		return fNode;
	}
}
