package com.adobe.flexide.as.core.ui.outliner;

/**
 * Outline node for an import statement. Beside the range of the import it keeps where the imported
 * definition is declared, so a double-click can open it.
 */
public class ImportTreeElement extends ActionScriptTreeElement {

	/**
	 * The file that declares the imported definition, or null when the name does not resolve.
	 */
	public String path;

	/**
	 * Start and length of the imported definition's name in that file.
	 */
	public int nameStart;
	public int nameLength;

	/**
	 * True for a wildcard import such as "flash.events.*", which names no single file.
	 */
	public boolean isStartImport = false;

	ImportTreeElement(String id) {
		super(id);
	}
}
