/*
 * Builds the text of a new mobile MXML application from a template, extending the desktop
 * application generator. The constructor makes the class a
 * spark.components.ViewNavigatorApplication. getExtraAttrs and getExtraTags then add to what the
 * parent produces, choosing by hasMultipleSections between one firstView attribute on the root tag
 * and one ViewNavigator child tag per view. Views, section mode and DPI must be set before
 * generation, because both overrides read them when the parent asks for extra attributes and tags.
 */
package com.adobe.flexide.mxml.core.filetemplates.generator;

import com.adobe.flexbuilder.mxmlmodel.NamespaceUtils;
import com.adobe.flexide.as.core.generator.ActionScriptClassModel;
import com.adobe.flexide.editorcore.filetemplates.TagInfo;

import java.util.ArrayList;
import java.util.List;

public class MXMLMobileApplicationContentGenerator extends MXMLApplicationContentGenerator implements
		IMXMLMobileApplicationContentGenerator
{
	/**
	 * Views in display order; in single-section mode the first one becomes the root firstView.
	 */
	private ArrayList<IMXMLViewContentGenerator> fViews;

	private boolean fHasMultipleSections;
	
	private boolean fOrientationStates;
	
	/**
	 * Zero, the constructor default, means no applicationDPI attribute is written.
	 */
	private int fApplicationDPI;
	
	private String fViewsPackageName;
	
	public MXMLMobileApplicationContentGenerator() { this(new MXMLClassModel()); }

	public MXMLMobileApplicationContentGenerator(ActionScriptClassModel model)
	{
		super("com.adobe.flexide.mxml.core.filetemplates.new_mxml_mobile_application", model);
		model.setSuperClassName("spark.components.ViewNavigatorApplication");
		fViews = new ArrayList<IMXMLViewContentGenerator>();
		fHasMultipleSections = false; 
		fApplicationDPI = 0;
	}

	@Override
	protected String getExtraAttrs()
	{
		String originalAttrs = super.getExtraAttrs();
		StringBuilder buf = new StringBuilder(originalAttrs);
		// In single-section mode the root points at the first view; in multiple-section mode each
		// navigator tag carries its own firstView, so the root gets none. fViews must hold at
		// least one view here, or get(0) throws IndexOutOfBoundsException.
		if (!isBlankApplication() && !hasMultipleSections())
		{
			buf.append(' ');
			buf.append("firstView");
			buf.append("=");
			buf.append("\"");
			buf.append(fViews.get(0).getActionScriptClassModel().getQualifiedName());
			buf.append("\"");
		}
		// Only positive values are written; for example 160 appends applicationDPI="160", while 0
		// or a negative value leaves the attribute out.
		if (fApplicationDPI > 0)
		{
			buf.append(' ');
			buf.append("applicationDPI");
			buf.append("=");
			buf.append("\"");
			buf.append(Integer.toString(fApplicationDPI));
			buf.append("\"");
		}
		return buf.toString();
	}

	/**
	 * True only when the superclass has been set to plain spark.components.Application instead of
	 * the constructor's ViewNavigatorApplication; such an application gets neither a firstView
	 * attribute nor navigator tags.
	 */
	private boolean isBlankApplication()
	{
		return getActionScriptClassModel().getSuperClassName().equals("spark.components.Application");
	}
	
	@Override
	protected String getExtraTags()
	{
		String originalTags = super.getExtraTags();
		if (hasMultipleSections() && !isBlankApplication())
		{
			// user wants multiple section application, update blank source
			StringBuilder buf = new StringBuilder(originalTags);
			// look up the spark namespace prefix
			String prefix = NamespaceUtils.getSuggestedPrefixForNamespace("library://ns.adobe.com/flex/spark");
			TagInfo viewNavigatorTag = getTagInfo("spark.components.ViewNavigator");
			// The suggested spark prefix is passed to getPrefix together with the ViewNavigator
			// tag's namespace, and every navigator tag below is written with the prefix it
			// returns.
			prefix = getPrefix(viewNavigatorTag.getNamespaceURL(), prefix);
			// create viewNavigator tags for each view
			for (IMXMLViewContentGenerator view : getViews())
			{
				buf.append(LINE_SEPARATOR);
				buf.append("<");
				buf.append(prefix);
				buf.append(":");
				buf.append(viewNavigatorTag.getName());
				buf.append(" ");
				buf.append("label");
				buf.append("=");
				buf.append("\"");
				// The title is written exactly as the view stores it; MXMLViewContentGenerator
				// escapes it for attribute use when it is set.
				buf.append(view.getTitle());
				buf.append("\"");
				buf.append(" ");
				buf.append("width");
				buf.append("=");
				buf.append("\"");
				buf.append("100%");
				buf.append("\"");
				buf.append(" ");
				buf.append("height");
				buf.append("=");
				buf.append("\"");
				buf.append("100%");
				buf.append("\"");	
				buf.append(" ");
				buf.append("firstView");
				buf.append("=");
				buf.append("\"");
				buf.append(view.getActionScriptClassModel().getQualifiedName());
				buf.append("\"");	
				buf.append("/");
				buf.append(">");
			}
			return buf.toString();
		}
		return originalTags;
	}
	
	/**
	 * Replaces the current views with the contents of the given list; a null list throws
	 * NullPointerException after the old views have been cleared.
	 */
	public void setViews(List<IMXMLViewContentGenerator> views) 
	{
		fViews.clear();
		fViews.addAll(views);
	}

	/**
	 * Returns a copy, so callers cannot change the generator's own view list.
	 */
	public List<IMXMLViewContentGenerator> getViews() { return new ArrayList<IMXMLViewContentGenerator>(fViews); }
	
	public void setMultipleSections(boolean multipleSections)
	{
		this.fHasMultipleSections = multipleSections;
	}

	
	public boolean hasMultipleSections() { return fHasMultipleSections; }

	/**
	 * Only stored and returned through hasOrientationStates; nothing in this class's generated
	 * text reads it.
	 */
	public void setOrientationStates(boolean autoOrients) {
		this.fOrientationStates = autoOrients;
	}

	public void setViewsPackageName(String viewsPackageName)
	{
		this.fViewsPackageName = viewsPackageName;
	}

	public boolean hasOrientationStates() {
		return fOrientationStates;
	}

	public String getViewsPackageName()
	{
		return this.fViewsPackageName;
	}

	public void setApplicationDPI(int applicationDPI) {
		this.fApplicationDPI = applicationDPI; 
	}

	public int getApplicationDPI() {
		return this.fApplicationDPI;
	}
}
