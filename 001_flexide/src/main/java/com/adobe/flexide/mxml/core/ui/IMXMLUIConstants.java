/*
 * Shared identifier strings for the MXML tooling in the Eclipse workbench. They cover the
 * development perspective, the outline view, editor actions, preference pages, the MXML editors
 * with their context menu ids, and the annotation type for state overlays.
 */
package com.adobe.flexide.mxml.core.ui;

/**
 * Constants for MXML UI plugins
 */
public interface IMXMLUIConstants
{
	public final String ID_DEVELOPMENT_PERSPECTIVE = "com.adobe.flexide.mxml.core.ui.perspectives.development";
	
	/**
	 * This is Eclipse's own content outline view id, not one defined under this plugin's
	 * namespace.
	 */
	public final String ID_VIEW_OUTLINER = "org.eclipse.ui.views.ContentOutline";

	public final String BLOCK_CDATA_ACTION = "com.adobe.flexide.mxml.core.add.cdata.action";

	public final String BLOCK_COMMENT_ACTION = "com.adobe.flexide.mxml.core.add.comment.action";

	public final String RENAME_ELEMENT_ACTION = "com.adobe.flexide.mxml.core.ui.RenameElementAction";

	public final String ID_MXML_PREFERENCES_GENERAL = "com.adobe.flexide.mxml.core.preferences.general";
	public final String ID_MXML_PREFERENCES_CODE_ASSIST = "com.adobe.flexide.mxml.core.preferences.codeassist";	
	
	public final String MXML_EDITOR_ID = "com.adobe.flexide.mxml.core.MXMLEditor";
	public final String MXML_CODE_EDITOR_ID = "com.adobe.flexide.mxml.core.MXMLCodeEditor";	
	/**
	 * These context menu ids begin with '#', the form Eclipse text editors use for their ruler and
	 * body context menus.
	 */
	public final String MXML_CODE_EDITOR_CONTEXT_RULER_MENU_ID = "#com.adobe.flexide.mxml.core.MXMLCodeRulerContext";
	public final String MXML_CODE_EDITOR_CONTEXT_MENU_ID = "#com.adobe.flexide.mxml.core.MXMLCodeContext";
	
	public final String MXML_STATE_OVERLAY_ANNOTATION = "com.adobe.flexide.mxml.core.mxml4State";
}
