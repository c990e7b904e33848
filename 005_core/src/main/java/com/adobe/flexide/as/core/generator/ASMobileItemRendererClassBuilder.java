package com.adobe.flexide.as.core.generator;

/**
 * Builds the ActionScript class of a new mobile item renderer: an ActionScript class made from
 * the file template the renderer's generator names.
 */
public class ASMobileItemRendererClassBuilder extends ActionScriptClassBuilder
{
	private String fTemplateId;

	public ASMobileItemRendererClassBuilder(String templateId, ActionScriptClassModel model)
	{
		super(model);
		fTemplateId = templateId;
	}

	@Override
	protected String getTemplateId()
	{
		return fTemplateId;
	}
}
