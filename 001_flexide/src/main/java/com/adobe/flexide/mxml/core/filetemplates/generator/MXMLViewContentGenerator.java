/*
 * Generates a new Spark View component for a mobile application from the MXML component template,
 * and adds a title attribute when a title is set. Setting a title can also rename the class after
 * it, and the mobile application generator reads the stored title for its ViewNavigator labels.
 */
package com.adobe.flexide.mxml.core.filetemplates.generator;

import com.adobe.flexbuilder.util.XMLUtil;
import com.adobe.flexide.as.core.generator.ActionScriptClassModel;

public class MXMLViewContentGenerator extends MXMLComponentContentGenerator implements IMXMLViewContentGenerator
{
	private String fTitle;
	
	public MXMLViewContentGenerator() { this(new MXMLClassModel()); }

	public MXMLViewContentGenerator(ActionScriptClassModel model)
	{
		super("com.adobe.flexide.mxml.core.filetemplates.new_mxml_component", model);
		getActionScriptClassModel().setSuperClassName("spark.components.View");
	}

	@Override
	protected String getExtraAttrs()
	{
		String extraAttrs = super.getExtraAttrs();
		if (hasTitle())
		{
			// The title was escaped when it was set, so it can sit inside the quotes; an empty
			// title still gives title="".
			extraAttrs += " title=\"" + getTitle() + "\"";
		}
		return extraAttrs;
	}
	
	public void setTitle(String title)
	{
		setTitle(title, true);
	}
	
	public void setTitle(String title, boolean useTitleAsClassName)
	{
		// The class name comes from the raw title, while fTitle holds the escaped form.
		if (useTitleAsClassName)
		{
			getActionScriptClassModel().setElementName(
					MXMLFileContentGeneratorFactory.getFileName(title, getActionScriptClassModel().getFileExtension()));
		}
		fTitle = XMLUtil.escapeAttributeValue(title);
	}
	
	public String getTitle() { return fTitle; }
	
	public boolean hasTitle() { if (fTitle != null) return true; else return false; }

	@Override
	public String getHeight()
	{
		return null;
	}

	@Override
	public String getWidth() {
		return null;
	}
}
