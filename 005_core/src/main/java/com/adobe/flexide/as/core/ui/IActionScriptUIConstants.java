package com.adobe.flexide.as.core.ui;

/**
 * This interface contains constants used by the ActionScript editor and its preferences.
 * <p>
 * This interface declares constants only; it is not intended to be implemented or
 * extended.
 * </p>
 *
 */
public interface IActionScriptUIConstants 
{
	/**
	 * The type of the Actionscript editor context menu.
	 */
	public static final String ACTIONSCRIPT_EDITOR_CONTEXT_MENU_ID= "#com.adobe.flexide.as.core.ContextMenuContext";

	/**
	 * The type of the Actionscript editor ruler context menu.
	 */
	public static final String ACTIONSCRIPT_EDITOR_RULER_CONTEXT_MENU_ID= "#com.adobe.flexide.as.core.RulerContext";

	/**
	 * A named preference that defines if literals should be wrapped (pref_wrap_literals) val value is true if for wrapping false otherwise
	 */
	public static final String PREF_WRAP_LITERALS = "wrapLiterals";
	
	/**
	 * Boolean value indicating if occurences should be highlighted in the editor
	 */
	public static final String PREF_MARK_OCCURENCES = "markASOccurencesVal";
	
	/**
	 * Boolean value indicating if imports found in code should be automatically organized.
	 */
	public static final String PREF_KEEP_IMPORTS_ORGANIZED = "keepImports"; 
	

	/**
	 * Number of imports allowed before using a *
	 */
	public static final String PREF_NUMBER_OF_IMPORTS = "numberOfImports";
	
	/**
	 * What order the imports should be inserted on.
	 */
	public static final String PREF_ORDER_OF_IMPORTS = "orderOfImports";
	
	/**
	 * Constant used to set wether imports should automatically be consolidated (aka compressed)
	 * into wildcard imports when they meet a certain threshold (see PREF_NUMBER_OF_IMPORTS).
	 */
	public static final String PREF_CONSOLIDATE_IMPORTS = "consolidateImports";
	
	

	/**
	 * The name of the scope used in the context menus, and for showing specific actionscript tips.
	 */
	public static final String FLEX_AS_EDITOR_SCOPE = "com.adobe.flexide.as.core.flexEditorScope.actionscript";
	
	/**
	 * The name of the font that the user specifies for asdoc.
	 */
	public static final String AS_DOC_FONT = "com.adobe.flexide.as.core.asdoc_font";
	
	
	/**
	 * These strings are keys in the preference store. Renaming one leaves values saved under the
	 * old key unread.
	 */
	public static final String PREF_ASDOC_IN_CODEHINTS = "asdocInHints"; //$NON-NLS-1$
	public static final String PREF_ASDOC_IN_HOVERS = "asdocInHovers"; //$NON-NLS-1$
	public static final String PREF_SHOW_RECOMMENDED = "showRecommended";
	
	/**
	 * Keys for ActionScript indentation preferences.
	 */
	public static final String PREF_INDENT_PACKAGE_CONTENTS = "indentPackageContents"; //$NON-NLS-1$
	public static final String PREF_INDENT_ALIGN_FUNCTION_PARAMS = "indentAlignFunctionParams"; //$NON-NLS-1$
	public static final String PREF_INDENT_SWITCH_CONTENTS = "indentSwitchContents"; //$NON-NLS-1$
	/**
	 * Keys for auto-completion preferences.
	 */
	public static final String PREF_AUTO_COMPLETION_CHARS= "autoCompletionChars"; //$NON-NLS-1$
	
	public static final String PREF_AUTO_COMPLETION_ON_SPACE= "autoCompletionOnSpace"; //$NON-NLS-1$

	public static final String FLASH = "flash"; 
	public static final String MX = "mx"; 
	public static final String SPARK = "spark"; 
	public static final String COM = "com";
	
	/**
	 * A comma, held as a String rather than a char.
	 */
	public static final String SEPARATOR = ",";
	
	/**
	 * Held as a string, so it must be parsed before being used as the PREF_NUMBER_OF_IMPORTS
	 * count.
	 */
	public static final String DEFAULT_NUMBER_OF_IMPORTS = "99";
}
