/*
 * Tells the shared coloring-and-styling preference machinery everything it needs for the CSS
 * editor. This covers the partitioner, source viewer configuration, document and sample text used
 * to draw a preview, and the preference store that holds the choices. It also supplies the list of
 * colorable elements, each linking a CSS token kind to its six store keys.
 * getColoringAndStylingConfiguration chooses between the shared CSSColoringAndStylingConfiguration
 * singleton and a temporary copy built from the inherited fNewPreferences, depending on whether
 * that holds any entries. refreshConfiguration asks the singleton to reload. Both
 * fColorableElements and fNewPreferences are inherited fields that this class fills or reads.
 */
package com.adobe.flexide.css.core.code;

import com.adobe.flexide.css.core.CSSEditorCore;
import com.adobe.flexide.css.core.document.CSSDocument;
import com.adobe.flexide.css.core.partitioner.CSSFastPartitioner;
import com.adobe.flexide.editorcore.color.AbstractColoringAndStylingConfiguration;
import com.adobe.flexide.editorcore.color.AbstractColoringAndStylingPreferenceProvider;
import com.adobe.flexide.editorcore.color.ColorableElement;
import com.adobe.flexide.editorcore.color.GraphicsManager;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.editorcore.editor.FlexSourceViewerConfiguration;

import java.util.ArrayList;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.IDocumentPartitioner;

/**
 * Only supplies CSS-specific pieces. How the preference page uses them is left to
 * AbstractColoringAndStylingPreferenceProvider.
 */
public class CSSColoringAndStylingPreferenceProvider extends
		AbstractColoringAndStylingPreferenceProvider {

	/**
	 * Returns a new partitioner on every call, so each caller gets its own instance with no shared
	 * state. This is the same partitioner type the compare viewer uses.
	 */
	public IDocumentPartitioner getDocumentPartitioner() {
		return new CSSFastPartitioner();
	}

	/**
	 * Each configuration gets its own new GraphicsManager rather than sharing one.
	 */
	public FlexSourceViewerConfiguration getSourceViewerConfiguration() {
		return new CSSSourceViewerConfig(new GraphicsManager());
	}

	/**
	 * Must match the editor name given to every ColorableElement below and used to look up the CSS
	 * configuration.
	 */
	public String getEditorName() {
		return CSSColoringAndStylingConstants.EDITOR_NAME;
	}

	/**
	 * All store keys set on the colorable elements below refer to this store, which belongs to the
	 * CSS editor plug-in's singleton.
	 */
	protected IPreferenceStore getPreferenceStore() {
		return CSSEditorCore.getDefault().getPreferenceStore();
	}

    protected void buildColorableElements()
    {
        // Replacing the list rather than appending to it means a second call yields eleven
        // elements again, not twenty-two.
        fColorableElements = new ArrayList<ColorableElement>();
        // One variable is reused for every block. Each block must finish its setPreferenceKey
        // calls before reassigning it, or keys would land on the wrong element.
        ColorableElement c;

        // Arguments are the editor name, the element key and the display label. The label key is
        // looked up in this package's Messages bundle.
        c = new ColorableElement(CSSColoringAndStylingConstants.EDITOR_NAME,
                CSSColoringAndStylingConstants.COMMENT,
                Messages.getString("CSSColoringAndStylingConstants.Comment")); //$NON-NLS-1$
        // The first argument names which style attribute the store key serves. The second is the
        // key's name in the CSS preference store.
        c.setPreferenceKey(
                "enabledPreferece", //$NON-NLS-1$
                CSSColoringAndStylingConstants.COMMENT_ENABLED);
        c.setPreferenceKey(
                "colorPreference", //$NON-NLS-1$
                CSSColoringAndStylingConstants.COMMENT_COLOR);
        c.setPreferenceKey(
                "boldPreference", //$NON-NLS-1$
                CSSColoringAndStylingConstants.COMMENT_BOLD);
        c.setPreferenceKey(
                "italicPreference", //$NON-NLS-1$
                CSSColoringAndStylingConstants.COMMENT_ITALIC);
        c.setPreferenceKey(
                "underlinePreference", //$NON-NLS-1$
                CSSColoringAndStylingConstants.COMMENT_UNDERLINE);
        c.setPreferenceKey(
                "strikethroughPreference", //$NON-NLS-1$
                CSSColoringAndStylingConstants.COMMENT_STRIKETHROUGH);
        // Adds the finished comment element. Its position in the list is the order in which
        // elements are added.
        fColorableElements.add(c);

        // Same pattern for @namespace declarations, with the label taken from a lowercase Messages
        // key.
        c = new ColorableElement(CSSColoringAndStylingConstants.EDITOR_NAME,
                CSSColoringAndStylingConstants.NAMESPACE,
                Messages.getString("CSSColoringAndStylingConstants.namespace")); //$NON-NLS-1$
        c.setPreferenceKey(
                "enabledPreferece", //$NON-NLS-1$
                CSSColoringAndStylingConstants.NAMESPACE_ENABLED);
        c.setPreferenceKey(
                "colorPreference", //$NON-NLS-1$
                CSSColoringAndStylingConstants.NAMESPACE_COLOR);
        c.setPreferenceKey(
                "boldPreference", //$NON-NLS-1$
                CSSColoringAndStylingConstants.NAMESPACE_BOLD);
        c.setPreferenceKey(
                "italicPreference", //$NON-NLS-1$
                CSSColoringAndStylingConstants.NAMESPACE_ITALIC);
        c.setPreferenceKey(
                "underlinePreference", //$NON-NLS-1$
                CSSColoringAndStylingConstants.NAMESPACE_UNDERLINE);
        c.setPreferenceKey(
                "strikethroughPreference", //$NON-NLS-1$
                CSSColoringAndStylingConstants.NAMESPACE_STRIKETHROUGH);
        fColorableElements.add(c);

        // @font-face rules use the same six attribute bindings.
        c = new ColorableElement(CSSColoringAndStylingConstants.EDITOR_NAME,
                CSSColoringAndStylingConstants.FONT_FACE,
                Messages.getString("CSSColoringAndStylingConstants.fontface")); //$NON-NLS-1$
        c.setPreferenceKey(
                "enabledPreferece", //$NON-NLS-1$
                CSSColoringAndStylingConstants.FONT_FACE_ENABLED);
        c.setPreferenceKey(
                "colorPreference", //$NON-NLS-1$
                CSSColoringAndStylingConstants.FONT_FACE_COLOR);
        c.setPreferenceKey(
                "boldPreference", //$NON-NLS-1$
                CSSColoringAndStylingConstants.FONT_FACE_BOLD);
        c.setPreferenceKey(
                "italicPreference", //$NON-NLS-1$
                CSSColoringAndStylingConstants.FONT_FACE_ITALIC);
        c.setPreferenceKey(
                "underlinePreference", //$NON-NLS-1$
                CSSColoringAndStylingConstants.FONT_FACE_UNDERLINE);
        c.setPreferenceKey(
                "strikethroughPreference", //$NON-NLS-1$
                CSSColoringAndStylingConstants.FONT_FACE_STRIKETHROUGH);
        fColorableElements.add(c);

        // @import rules, keyed by the at-rule text itself.
        c = new ColorableElement(CSSColoringAndStylingConstants.EDITOR_NAME,
                CSSColoringAndStylingConstants.IMPORT,
                Messages.getString("CSSColoringAndStylingConstants.import")); //$NON-NLS-1$
        c.setPreferenceKey(
                "enabledPreferece", //$NON-NLS-1$
                CSSColoringAndStylingConstants.IMPORT_ENABLED);
        c.setPreferenceKey(
                "colorPreference", //$NON-NLS-1$
                CSSColoringAndStylingConstants.IMPORT_COLOR);
        c.setPreferenceKey(
                "boldPreference", //$NON-NLS-1$
                CSSColoringAndStylingConstants.IMPORT_BOLD);
        c.setPreferenceKey(
                "italicPreference", //$NON-NLS-1$
                CSSColoringAndStylingConstants.IMPORT_ITALIC);
        c.setPreferenceKey(
                "underlinePreference", //$NON-NLS-1$
                CSSColoringAndStylingConstants.IMPORT_UNDERLINE);
        c.setPreferenceKey(
                "strikethroughPreference", //$NON-NLS-1$
                CSSColoringAndStylingConstants.IMPORT_STRIKETHROUGH);
        fColorableElements.add(c);

        // @media blocks, keyed by the at-rule text itself.
        c = new ColorableElement(CSSColoringAndStylingConstants.EDITOR_NAME,
                CSSColoringAndStylingConstants.MEDIA,
                Messages.getString("CSSColoringAndStylingConstants.media")); //$NON-NLS-1$
        c.setPreferenceKey(
                "enabledPreferece", //$NON-NLS-1$
                CSSColoringAndStylingConstants.MEDIA_ENABLED);
        c.setPreferenceKey(
                "colorPreference", //$NON-NLS-1$
                CSSColoringAndStylingConstants.MEDIA_COLOR);
        c.setPreferenceKey(
                "boldPreference", //$NON-NLS-1$
                CSSColoringAndStylingConstants.MEDIA_BOLD);
        c.setPreferenceKey(
                "italicPreference", //$NON-NLS-1$
                CSSColoringAndStylingConstants.MEDIA_ITALIC);
        c.setPreferenceKey(
                "underlinePreference", //$NON-NLS-1$
                CSSColoringAndStylingConstants.MEDIA_UNDERLINE);
        c.setPreferenceKey(
                "strikethroughPreference", //$NON-NLS-1$
                CSSColoringAndStylingConstants.MEDIA_STRIKETHROUGH);
        fColorableElements.add(c);

        // Property names get their own element so they can differ in style from property values.
        c = new ColorableElement(CSSColoringAndStylingConstants.EDITOR_NAME,
                CSSColoringAndStylingConstants.PROPERTY_NAME,
                Messages.getString("CSSColoringAndStylingConstants.PropertyName")); //$NON-NLS-1$
        c.setPreferenceKey(
                "enabledPreferece", //$NON-NLS-1$
                CSSColoringAndStylingConstants.PROPERTY_NAME_ENABLED);
        c.setPreferenceKey(
                "colorPreference", //$NON-NLS-1$
                CSSColoringAndStylingConstants.PROPERTY_NAME_COLOR);
        c.setPreferenceKey(
                "boldPreference", //$NON-NLS-1$
                CSSColoringAndStylingConstants.PROPERTY_NAME_BOLD);
        c.setPreferenceKey(
                "italicPreference", //$NON-NLS-1$
                CSSColoringAndStylingConstants.PROPERTY_NAME_ITALIC);
        c.setPreferenceKey(
                "underlinePreference", //$NON-NLS-1$
                CSSColoringAndStylingConstants.PROPERTY_NAME_UNDERLINE);
        c.setPreferenceKey(
                "strikethroughPreference", //$NON-NLS-1$
                CSSColoringAndStylingConstants.PROPERTY_NAME_STRIKETHROUGH);
        fColorableElements.add(c);

        // Property values, the text after the colon in a declaration.
        c = new ColorableElement(CSSColoringAndStylingConstants.EDITOR_NAME,
                CSSColoringAndStylingConstants.PROPERTY_VALUE,
                Messages.getString("CSSColoringAndStylingConstants.PropertyValue")); //$NON-NLS-1$
        c.setPreferenceKey(
                "enabledPreferece", //$NON-NLS-1$
                CSSColoringAndStylingConstants.PROPERTY_VALUE_ENABLED);
        c.setPreferenceKey(
                "colorPreference", //$NON-NLS-1$
                CSSColoringAndStylingConstants.PROPERTY_VALUE_COLOR);
        c.setPreferenceKey(
                "boldPreference", //$NON-NLS-1$
                CSSColoringAndStylingConstants.PROPERTY_VALUE_BOLD);
        c.setPreferenceKey(
                "italicPreference", //$NON-NLS-1$
                CSSColoringAndStylingConstants.PROPERTY_VALUE_ITALIC);
        c.setPreferenceKey(
                "underlinePreference", //$NON-NLS-1$
                CSSColoringAndStylingConstants.PROPERTY_VALUE_UNDERLINE);
        c.setPreferenceKey(
                "strikethroughPreference", //$NON-NLS-1$
                CSSColoringAndStylingConstants.PROPERTY_VALUE_STRIKETHROUGH);
        fColorableElements.add(c);

        // Selectors, such as the type and global selectors in the preview sample.
        c = new ColorableElement(CSSColoringAndStylingConstants.EDITOR_NAME,
                CSSColoringAndStylingConstants.SELECTOR,
                Messages.getString("CSSColoringAndStylingConstants.Selector")); //$NON-NLS-1$
        c.setPreferenceKey(
                "enabledPreferece", //$NON-NLS-1$
                CSSColoringAndStylingConstants.SELECTOR_ENABLED);
        c.setPreferenceKey(
                "colorPreference", //$NON-NLS-1$
                CSSColoringAndStylingConstants.SELECTOR_COLOR);
        c.setPreferenceKey(
                "boldPreference", //$NON-NLS-1$
                CSSColoringAndStylingConstants.SELECTOR_BOLD);
        c.setPreferenceKey(
                "italicPreference", //$NON-NLS-1$
                CSSColoringAndStylingConstants.SELECTOR_ITALIC);
        c.setPreferenceKey(
                "underlinePreference", //$NON-NLS-1$
                CSSColoringAndStylingConstants.SELECTOR_UNDERLINE);
        c.setPreferenceKey(
                "strikethroughPreference", //$NON-NLS-1$
                CSSColoringAndStylingConstants.SELECTOR_STRIKETHROUGH);
        fColorableElements.add(c);

        // String literals. The compare viewer reuses this element's style for a whole partition
        // type.
        c = new ColorableElement(CSSColoringAndStylingConstants.EDITOR_NAME,
                CSSColoringAndStylingConstants.STRING,
                Messages.getString("CSSColoringAndStylingConstants.String")); //$NON-NLS-1$
        c.setPreferenceKey(
                "enabledPreferece", //$NON-NLS-1$
                CSSColoringAndStylingConstants.STRING_ENABLED);
        c.setPreferenceKey(
                "colorPreference", //$NON-NLS-1$
                CSSColoringAndStylingConstants.STRING_COLOR);
        c.setPreferenceKey(
                "boldPreference", //$NON-NLS-1$
                CSSColoringAndStylingConstants.STRING_BOLD);
        c.setPreferenceKey(
                "italicPreference", //$NON-NLS-1$
                CSSColoringAndStylingConstants.STRING_ITALIC);
        c.setPreferenceKey(
                "underlinePreference", //$NON-NLS-1$
                CSSColoringAndStylingConstants.STRING_UNDERLINE);
        c.setPreferenceKey(
                "strikethroughPreference", //$NON-NLS-1$
                CSSColoringAndStylingConstants.STRING_STRIKETHROUGH);
        fColorableElements.add(c);

        // The element key and label both use Delimiters, while the store keys use Symbol.
        c = new ColorableElement(CSSColoringAndStylingConstants.EDITOR_NAME,
                CSSColoringAndStylingConstants.SYMBOL,
                Messages.getString("CSSColoringAndStylingConstants.Delimiters")); //$NON-NLS-1$
        c.setPreferenceKey(
                "enabledPreferece", //$NON-NLS-1$
                CSSColoringAndStylingConstants.SYMBOL_ENABLED);
        c.setPreferenceKey(
                "colorPreference", //$NON-NLS-1$
                CSSColoringAndStylingConstants.SYMBOL_COLOR);
        c.setPreferenceKey(
                "boldPreference", //$NON-NLS-1$
                CSSColoringAndStylingConstants.SYMBOL_BOLD);
        c.setPreferenceKey(
                "italicPreference", //$NON-NLS-1$
                CSSColoringAndStylingConstants.SYMBOL_ITALIC);
        c.setPreferenceKey(
                "underlinePreference", //$NON-NLS-1$
                CSSColoringAndStylingConstants.SYMBOL_UNDERLINE);
        c.setPreferenceKey(
                "strikethroughPreference", //$NON-NLS-1$
                CSSColoringAndStylingConstants.SYMBOL_STRIKETHROUGH);
        fColorableElements.add(c);

        // Default text is added last. It covers text that none of the earlier kinds claims.
        c = new ColorableElement(CSSColoringAndStylingConstants.EDITOR_NAME,
                CSSColoringAndStylingConstants.DEFAULT_TEXT,
                Messages.getString("CSSColoringAndStylingConstants.DefaultText")); //$NON-NLS-1$
        c.setPreferenceKey(
                "enabledPreferece", //$NON-NLS-1$
                CSSColoringAndStylingConstants.DEFAULT_TEXT_ENABLED);
        c.setPreferenceKey(
                "colorPreference", //$NON-NLS-1$
                CSSColoringAndStylingConstants.DEFAULT_TEXT_COLOR);
        c.setPreferenceKey(
                "boldPreference", //$NON-NLS-1$
                CSSColoringAndStylingConstants.DEFAULT_TEXT_BOLD);
        c.setPreferenceKey(
                "italicPreference", //$NON-NLS-1$
                CSSColoringAndStylingConstants.DEFAULT_TEXT_ITALIC);
        c.setPreferenceKey(
                "underlinePreference", //$NON-NLS-1$
                CSSColoringAndStylingConstants.DEFAULT_TEXT_UNDERLINE);
        c.setPreferenceKey(
                "strikethroughPreference", //$NON-NLS-1$
                CSSColoringAndStylingConstants.DEFAULT_TEXT_STRIKETHROUGH);
        fColorableElements.add(c);

    }

	/**
	 * Returns only PREVIEW_TEXT. The Flex 3 sample in the constants class is not chosen here.
	 */
	public String getPreviewString()
	{
		return CSSColoringAndStylingConstants.PREVIEW_TEXT;
	}
	
	/**
	 * A new empty CSSDocument on each call, so previews do not share document state.
	 */
	public IFlexDocument getDocument()
	{
		return new CSSDocument();
	}

	/**
	 * Delegates to a static refresh on the configuration class. The next getInstance call then
	 * reflects what is stored.
	 */
	public void refreshConfiguration()
	{
		CSSColoringAndStylingConfiguration.refresh();
	}
	
	/**
	 * With a null or empty fNewPreferences the shared singleton is returned as is. With one or
	 * more entries, say a single changed color, the singleton's getTemporaryInstance builds a
	 * separate configuration from those entries.
	 */
	public AbstractColoringAndStylingConfiguration getColoringAndStylingConfiguration()
	{
		if (fNewPreferences != null && fNewPreferences.size() > 0)
		{
			return CSSColoringAndStylingConfiguration.getInstance().getTemporaryInstance( fNewPreferences);
		}
		else
		{
			return CSSColoringAndStylingConfiguration.getInstance();
		}
	}
}
