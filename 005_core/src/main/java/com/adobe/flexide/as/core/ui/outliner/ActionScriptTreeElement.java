package com.adobe.flexide.as.core.ui.outliner;

import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.editorcore.ui.outliner.TreeElement;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;

/**
 * Outline node for an ActionScript declaration. The type constants also set the order used by
 * AlphaSorterAction.
 */
public class ActionScriptTreeElement extends TreeElement implements IAdaptable {
	// tags for types
	public static final int FUNCTION = 4;
	public static final int CLASS = 0;
	public static final int INTERFACE = 1;

	public static final int VARIABLE = 3;
	public static final int IMPORT = 2;
	public static final int OTHER = 5;
	public static final int METADATA = 6;

	public String sortableText;

	// user state. these get set when the user has defined in a tree viewer
	// the type of data to display
	public boolean isPublic = false;
	public boolean isStatic = false;

	// type of tree element
	public int type;

	// containerType
	public boolean isContainer = false;

	// internal id
	public String id;

	// if used for included files, its block spread
	public int blockStart = -1;
	public int blockLength = -1;

	// owner type
	public String owningType;

	// point back to the document so we can figure out imports
	protected IFlexDocument document = null;

	ActionScriptTreeElement(String id) {
		this.id = id;
	}

	public boolean equals(Object arg0) {
		if (arg0 instanceof ActionScriptTreeElement) {
			return ((ActionScriptTreeElement) arg0).getUniqueId().equals(getUniqueId());
		} else {
			return super.equals(arg0);
		}
	}

	/**
	 * Concatenates type, text, offset and length. Type 4, text "foo", offset 10 and length 5 give
	 * "4foo105".
	 */
	public String getUniqueId() {
		return Integer.toString(type) + text + Integer.toString(offset) + Integer.toString(length);
	}

	public String getSortableText() {
		if (sortableText != null) {
			return sortableText;
		} else {
			return text;
		}
	}

	/**
	 * Falls back to the nearest ActionScriptTreeElement ancestor's document. Returns null when
	 * none is found.
	 */
	protected IFlexDocument getDocument() {
		IFlexDocument result = document;
		// if we have no document, ask the nearest ActionScript parent
		if (result == null) {
			TreeElement parent = this.parent;
			while (parent != null) {
				if (parent instanceof ActionScriptTreeElement) {
					result = ((ActionScriptTreeElement) parent).getDocument();
					break;
				} else {
					parent = parent.parent;
				}
			}
		}
		return result;
	}

	/**
	 * Adapt the elements to different types
	 */
	public Object getAdapter(Class required) {
		Object result = null;

		// Only IResource is supported; other types give null.
		if (required.equals(IResource.class)) {
			// adapt to the file of the owning document
			IFlexDocument document = getDocument();
			result = document == null ? null : document.getIFile();
		}

		return result;
	}
}
