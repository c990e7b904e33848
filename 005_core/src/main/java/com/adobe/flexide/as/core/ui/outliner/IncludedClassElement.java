package com.adobe.flexide.as.core.ui.outliner;

import com.adobe.flexbuilder.codemodel.definitions.links.IDefinitionLink;

/**
 * An element that represents a class to view and load within the tree viewer.
 * 
 */
public class IncludedClassElement extends LinkableActionScriptTreeElement {
	/**
	 * Selection range passed to the editor when this element is double-clicked.
	 */
	public int start;
	public int end;

	IncludedClassElement(IDefinitionLink link, boolean deferChildren, String id) {
		super(link, deferChildren, id);
	}
}
