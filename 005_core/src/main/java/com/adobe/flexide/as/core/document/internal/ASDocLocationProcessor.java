package com.adobe.flexide.as.core.document.internal;

import com.adobe.flash.compiler.tree.as.IASNode;
import com.adobe.flexide.as.core.document.IASModel;
import com.adobe.flexide.as.core.document.InsertLocation;

/**
 * A simple location processor that inserts at the given reference offset
 * and records the node nearest to it.
 *
 */
public class ASDocLocationProcessor extends BaseInsertLocationProcessor {

	public ASDocLocationProcessor() {
	}
	
	@Override
	public InsertLocation getInsertLocation(IASModel model,
			int referenceOffset) {
		// The offset is kept exactly as given. Only the nearest node is recorded, for the comment
		// generator to pick a template.
		IASNode type = getNearestNode(model, referenceOffset);
		ASDocInsertLocation loc = new ASDocInsertLocation(referenceOffset);
		loc.setNode(type);
		return loc;
	}
}
