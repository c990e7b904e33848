/*
 * Holds the string constants shared by the CSS coloring preferences, the provider that builds the
 * colorable element list, and the compare viewer. These are the editor name, two sample documents
 * for a preview pane, and eleven element groups. Each group has one element key followed by six
 * preference store keys for enabled, color, bold, italic, underline and strikethrough. The
 * provider in this package pairs every element key with its six store keys in that same order.
 * Adding a token kind therefore means adding all seven constants here and a matching block in the
 * provider.
 */
package com.adobe.flexide.css.core.code;

public class CSSColoringAndStylingConstants
{
	/**
	 * Passed as the first argument of every ColorableElement the provider builds and returned by
	 * its getEditorName. The compare viewer also uses it to fetch the CSS configuration from the
	 * preference manager, so all three places must see the same value.
	 */
	public static final String EDITOR_NAME = "CSS"; //$NON-NLS-1$
	
	public static final String PREVIEW_TEXT =   "/* CSS file */\n" //$NON-NLS-1$
                                                + "@namespace s \"library://ns.adobe.com/flex/spark\"\n" //$NON-NLS-1$
                                                + "@namespace mx \"library://ns.adobe.com/flex/mx\"\n" //$NON-NLS-1$
                                                + "\n" //$NON-NLS-1$
                                                + "global\n" //$NON-NLS-1$
                                                + "{\n" //$NON-NLS-1$
                                                + "\tfontFamily: ACaslonPro-Bold;\n" //$NON-NLS-1$
                                                + "}\n" //$NON-NLS-1$
                                                + "\n" //$NON-NLS-1$
                                                + "s|Button\n" //$NON-NLS-1$
                                                + "{\n" //$NON-NLS-1$
                                                + "\tbaseColor: red;\n" //$NON-NLS-1$
                                                + "}\n" //$NON-NLS-1$
                                                + "\n"   //$NON-NLS-1$
                                                + "@font-face\n" //$NON-NLS-1$
                                                + "{\n" //$NON-NLS-1$
                                                + "\tfontFamily: ACaslonPro-Bold;\n" //$NON-NLS-1$
                                                + "\tsrc: url(\"/Library/Fonts/ACaslonPro-Bold.otf\");\n" //$NON-NLS-1$
                                                + "\tembedAsCFF: true;\n" //$NON-NLS-1$
                                                + "}"; //$NON-NLS-1$
	
    public static final String PREVIEW_TEXT_FLEX3 =  "/* CSS file */\n" //$NON-NLS-1$
        + "@import url(\"syntaxcoloring.css\")\n" //$NON-NLS-1$
        + "\n" //$NON-NLS-1$
        + "@media screen {\n" //$NON-NLS-1$
        + "\tBODY { background-color: #FFFFFF; }\n" //$NON-NLS-1$
        + "\n" //$NON-NLS-1$
        + "\th4 { color: #9000A2; }\n" //$NON-NLS-1$
        + "}\n" //$NON-NLS-1$
        + "\n" //$NON-NLS-1$
        + "@font-face {\n" //$NON-NLS-1$
        + "\tfont-family: \"Arial\";\n" //$NON-NLS-1$
        + "}"; //$NON-NLS-1$
   
   	/**
   	 * In each group, the first constant is the element key. It goes to ColorableElement as its
   	 * second argument and is the name passed to getTextStyleSpec, as the compare viewer does with
   	 * COMMENT. The other six constants are the keys under which the style choices live in the
   	 * preference store.
   	 */
   	public static final String COMMENT = "Comment"; //$NON-NLS-1$
	public static final String COMMENT_ENABLED = "cssCommentEnabled"; //$NON-NLS-1$
	public static final String COMMENT_COLOR = "cssCommentColor"; //$NON-NLS-1$
	public static final String COMMENT_BOLD = "cssCommentBold"; //$NON-NLS-1$
	public static final String COMMENT_ITALIC = "cssCommentItalic"; //$NON-NLS-1$
	public static final String COMMENT_UNDERLINE = "cssCommentUnderline"; //$NON-NLS-1$
	public static final String COMMENT_STRIKETHROUGH = "cssCommentStrikethrough"; //$NON-NLS-1$
   	
	/**
	 * The store keys of this group drop the word Default (cssTextColor, cssTextBold and so on),
	 * except the enabled key. Look keys up through these constants, not by guessing a pattern from
	 * the element name.
	 */
	public static final String DEFAULT_TEXT = "Default Text"; //$NON-NLS-1$
	public static final String DEFAULT_TEXT_ENABLED = "cssDefaultTextEnabled"; //$NON-NLS-1$
    public static final String DEFAULT_TEXT_COLOR = "cssTextColor"; //$NON-NLS-1$
    public static final String DEFAULT_TEXT_BOLD = "cssTextBold"; //$NON-NLS-1$
    public static final String DEFAULT_TEXT_ITALIC = "cssTextItalic"; //$NON-NLS-1$
	public static final String DEFAULT_TEXT_UNDERLINE = "cssTextUnderline"; //$NON-NLS-1$
	public static final String DEFAULT_TEXT_STRIKETHROUGH = "cssTextStrikethrough"; //$NON-NLS-1$
   

   /**
    * Store keys for property names. They are kept apart from the property value keys below so that
    * a name and its value can be styled differently.
    */
   public static final String PROPERTY_NAME = "Property Name"; //$NON-NLS-1$
   public static final String PROPERTY_NAME_ENABLED = "cssPropertyNameEnabled"; //$NON-NLS-1$
   public static final String PROPERTY_NAME_COLOR = "cssPropertyNameColor"; //$NON-NLS-1$
   public static final String PROPERTY_NAME_BOLD = "cssPropertyNameBold"; //$NON-NLS-1$
   public static final String PROPERTY_NAME_ITALIC = "cssPropertyNameItalic"; //$NON-NLS-1$
   public static final String PROPERTY_NAME_UNDERLINE = "cssPropertyNameUnderline"; //$NON-NLS-1$
   public static final String PROPERTY_NAME_STRIKETHROUGH = "cssPropertyNameStrikethrough"; //$NON-NLS-1$
   
   /**
    * Store keys for property values, the part after the colon in a declaration.
    */
   public static final String PROPERTY_VALUE = "Property Value"; //$NON-NLS-1$
   public static final String PROPERTY_VALUE_ENABLED = "cssPropertyValueEnabled"; //$NON-NLS-1$
   public static final String PROPERTY_VALUE_COLOR = "cssPropertyValueColor"; //$NON-NLS-1$
   public static final String PROPERTY_VALUE_BOLD = "cssPropertyValueBold"; //$NON-NLS-1$
   public static final String PROPERTY_VALUE_ITALIC = "cssPropertyValueItalic"; //$NON-NLS-1$
   public static final String PROPERTY_VALUE_UNDERLINE = "cssPropertyValueUnderline"; //$NON-NLS-1$
   public static final String PROPERTY_VALUE_STRIKETHROUGH = "cssPropertyValueStrikethrough"; //$NON-NLS-1$
   
   /**
    * Store keys for selectors, such as global or s|Button in the preview sample.
    */
   public static final String SELECTOR = "Selector"; //$NON-NLS-1$
   public static final String SELECTOR_ENABLED = "cssSelectorEnabled"; //$NON-NLS-1$
   public static final String SELECTOR_COLOR = "cssSelectorColor"; //$NON-NLS-1$
   public static final String SELECTOR_BOLD = "cssSelectorBold"; //$NON-NLS-1$
   public static final String SELECTOR_ITALIC = "cssSelectorItalic"; //$NON-NLS-1$
   public static final String SELECTOR_UNDERLINE = "cssSelectorUnderline"; //$NON-NLS-1$
   public static final String SELECTOR_STRIKETHROUGH = "cssSelectorStrikethrough"; //$NON-NLS-1$

   /**
    * Unlike most groups, this element key is the at-rule text itself rather than a word. The label
    * the user sees comes from Messages in the provider, not from this value.
    */
   public static final String IMPORT = "@import"; //$NON-NLS-1$
   public static final String IMPORT_ENABLED = "cssImportEnabled"; //$NON-NLS-1$
   public static final String IMPORT_COLOR = "cssImportColor"; //$NON-NLS-1$
   public static final String IMPORT_BOLD = "cssImportBold"; //$NON-NLS-1$
   public static final String IMPORT_ITALIC = "cssImportItalic"; //$NON-NLS-1$
   public static final String IMPORT_UNDERLINE = "cssImportUnderline"; //$NON-NLS-1$
   public static final String IMPORT_STRIKETHROUGH = "cssImportStrikethrough"; //$NON-NLS-1$
   
   public static final String MEDIA = "@media"; //$NON-NLS-1$
   public static final String MEDIA_ENABLED = "cssMediaEnabled"; //$NON-NLS-1$
   public static final String MEDIA_COLOR = "cssMediaColor"; //$NON-NLS-1$
   public static final String MEDIA_BOLD = "cssMediaBold"; //$NON-NLS-1$
   public static final String MEDIA_ITALIC = "cssMediaItalic"; //$NON-NLS-1$
   public static final String MEDIA_UNDERLINE = "cssMediaUnderline"; //$NON-NLS-1$
   public static final String MEDIA_STRIKETHROUGH = "cssMediaStrikethrough"; //$NON-NLS-1$
   
   public static final String FONT_FACE = "@font-face"; //$NON-NLS-1$
   public static final String FONT_FACE_ENABLED = "cssFontFaceEnabled"; //$NON-NLS-1$
   public static final String FONT_FACE_COLOR = "cssFontFaceColor"; //$NON-NLS-1$
   public static final String FONT_FACE_BOLD = "cssFontFaceBold"; //$NON-NLS-1$
   public static final String FONT_FACE_ITALIC = "cssFontFaceItalic"; //$NON-NLS-1$
   public static final String FONT_FACE_UNDERLINE = "cssFontFaceUnderline"; //$NON-NLS-1$
   public static final String FONT_FACE_STRIKETHROUGH = "cssFontFaceStrikethrough"; //$NON-NLS-1$
   
   public static final String NAMESPACE = "@namespace"; //$NON-NLS-1$
   public static final String NAMESPACE_ENABLED = "cssNamespaceEnabled"; //$NON-NLS-1$
   public static final String NAMESPACE_COLOR = "cssNamespaceColor"; //$NON-NLS-1$
   public static final String NAMESPACE_BOLD = "cssNamespaceBold"; //$NON-NLS-1$
   public static final String NAMESPACE_ITALIC = "cssNamespaceItalic"; //$NON-NLS-1$
   public static final String NAMESPACE_UNDERLINE = "cssNamespaceUnderline"; //$NON-NLS-1$
   public static final String NAMESPACE_STRIKETHROUGH = "cssNamespaceStrikethrough"; //$NON-NLS-1$
   
   /**
    * The compare viewer paints its whole css partition with the style stored under this key.
    */
   public static final String STRING = "String"; //$NON-NLS-1$
   public static final String STRING_ENABLED = "cssStringEnabled"; //$NON-NLS-1$
   public static final String STRING_COLOR = "cssStringColor"; //$NON-NLS-1$
   public static final String STRING_BOLD = "cssStringBold"; //$NON-NLS-1$
   public static final String STRING_ITALIC = "cssStringItalic"; //$NON-NLS-1$
   public static final String STRING_UNDERLINE = "cssStringUnderline"; //$NON-NLS-1$
   public static final String STRING_STRIKETHROUGH = "cssStringStrikethrough"; //$NON-NLS-1$
   
   /**
    * The element key is Delimiters while the store keys use the word Symbol. The provider's
    * Messages key also uses Delimiters, so renaming either side means changing both the constants
    * and that lookup.
    */
   public static final String SYMBOL = "Delimiters"; //$NON-NLS-1$
   public static final String SYMBOL_ENABLED = "cssSymbolEnabled"; //$NON-NLS-1$
   public static final String SYMBOL_COLOR = "cssSymbolColor"; //$NON-NLS-1$
   public static final String SYMBOL_BOLD = "cssSymbolBold"; //$NON-NLS-1$
   public static final String SYMBOL_ITALIC = "cssSymbolItalic"; //$NON-NLS-1$
   public static final String SYMBOL_UNDERLINE = "cssSymbolUnderline"; //$NON-NLS-1$
   public static final String SYMBOL_STRIKETHROUGH = "cssSymbolStrikethrough"; //$NON-NLS-1$
   
}
