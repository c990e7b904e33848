/*
 * Holds one lazily created CSS coloring and styling configuration, named "CSS" for the editor.
 * refresh always replaces the shared instance, so callers of getInstance after a refresh get the
 * new one.
 */
package com.adobe.flexide.css.core.code;

import com.adobe.flexide.editorcore.color.AbstractColoringAndStylingConfiguration;

public class CSSColoringAndStylingConfiguration extends AbstractColoringAndStylingConfiguration
{
	private static CSSColoringAndStylingConfiguration instance;

	public static CSSColoringAndStylingConfiguration getInstance()
	{
		if (instance == null)
		{
			CSSColoringAndStylingConfiguration.refresh();	
		}
		return instance;
	}		

	public static void refresh() 
	{
		instance = new CSSColoringAndStylingConfiguration();
	}	

	@Override
	protected String getEditorName()
	{
		return "CSS";
	}

	@Override
	protected AbstractColoringAndStylingConfiguration getTemporaryInstance() 
	{
		return new CSSColoringAndStylingConfiguration();
	}
}
