package com.adobe.flexide.as.core.ui.outliner;

import com.adobe.flexbuilder.codemodel.definitions.links.IDefinitionLink;

import java.util.ArrayList;
import java.util.List;

/**
 * A tree element that supports linking elements within the AS outline for
 * declarations elsewhere in the actual model (extended classes or imported
 * packages that DO not exist in the same file but we want to include in the
 * outline)
 * 
 */
public class LinkableActionScriptTreeElement extends ActionScriptTreeElement {
	public IDefinitionLink link;
	public boolean deferChildren;
	/**
	 * This field hides the inherited children list; code that reaches the element as a TreeElement
	 * sees the inherited list instead.
	 */
	public List<LinkableActionScriptTreeElement> children = new ArrayList<LinkableActionScriptTreeElement>();
	public String path; // gets updated after calculation

	LinkableActionScriptTreeElement(IDefinitionLink link, boolean deferChildren, String id) {
		super(id);
		this.link = link;
		this.deferChildren = deferChildren;
		// Runs only when assertions are enabled, after the fields are set.
		assert (link != null);
	}
}
