package com.adobe.flexide.css.core.code;

import com.adobe.flexide.editorcore.color.GraphicsManager;
import com.adobe.flexide.editorcore.editor.FlexSourceViewerConfiguration;

/**
 * The CSS editor of .css files: the CSS core editor with the CSS source viewer configuration.
 */
public class CSSEditor extends CSSCoreEditor
{
	/**
	 * Called from the CSSCoreEditor constructor, so it reads no field of this class.
	 */
	@Override
	protected FlexSourceViewerConfiguration createSourceViewerConfig()
	{
		return new CSSSourceViewerConfig(new GraphicsManager());
	}
}
