/*
 * Label, class name and href for one help page, as stored by ActionScriptHelpManager; clone and
 * the copy constructor build separate objects holding the same three values.
 */
package com.adobe.flexide.as.core.help;

import org.eclipse.help.IHelpResource;

public class ActionScriptHelpResource implements IHelpResource {

	private String fLabel;
	private String fHref;
	private String fClassName;
	
	/**
	 * Uses the package-summary path as its class name and has no href.
	 */
	public static ActionScriptHelpResource getDefaultPackageResource(){
		return new ActionScriptHelpResource(Messages.getString("LiveDocsHelpResource.Packages"),  IFlexHelpConstants.HELP_PACKAGE_SUMMARY,null); //$NON-NLS-1$
	}
	
	/**
	 * Arguments come in the order label, class name, href, which differs from the field order.
	 */
	public ActionScriptHelpResource(String label, String className, String href) {
		fLabel = label;
		fHref = href;
		fClassName = className;
	}
	
	public ActionScriptHelpResource(ActionScriptHelpResource resource) {
		fLabel = resource.fLabel;
		fHref = resource.fHref;
		fClassName = resource.fClassName;
	}
	
	public String getHref() {
		return fHref;
	}

	public String getLabel() {
		return fLabel;
	}

	public String getClassName() {
		return fClassName;
	}
	
	public void setHRef(String href) {
		fHref = href;
	}
	
	public Object clone(){
		return new ActionScriptHelpResource(fLabel, fClassName, fHref);
	}
	
	public void setLabel(String label){
		fLabel = label;
	}
	
	public void setClassName(String className){
		fClassName = className;
	}
}
