/*
 * Launch configuration for AIR launches that reads AIR settings from raw string attributes of the
 * wrapped Eclipse configuration, stored under the ATTR_ keys. Publisher ID, profile and screen
 * size turn empty text into null. The security policy, DPI and metro mode getters return fixed
 * values. The launch handler is looked up by the same ADLLaunchHandler id the AIR launch delegate
 * uses.
 */
package com.adobe.flexide.launching.air;

import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.sdks.IFlexSDK;
import com.adobe.flexide.launching.FlexLaunchConfiguration;
import com.adobe.flexide.launching.FlexLaunchManager;
import com.adobe.flexide.launching.ILaunchHandler;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.debug.core.ILaunchConfiguration;

public class ApolloLaunchConfiguration extends FlexLaunchConfiguration implements IApolloLaunchConfiguration
{		
	public ApolloLaunchConfiguration(ILaunchConfiguration delegate) 
	{
		super(delegate);
	}
	
	/**
	 * The ${PROJECT_FRAMEWORKS} variable stays in the text as written;
	 * getDefaultApolloSecurityPolicy wraps it in a Path without expanding it.
	 */
	public static final String DEFAULT_SECURITY_POLICY_FILE = "${PROJECT_FRAMEWORKS}/../security-policies/default.xml";
		
	protected static final String ATTR_COMMAND_LINE_ARGUMENTS = 
			"com.adobe.flexbuilder.debug.ATTR_AIR_COMMAND_LINE_ARGUMENTS";

	protected static final String ATTR_SECURITY_POLICY_FILE = 
			"com.adobe.flexbuilder.debug.ATTR_AIR_SECURITY_POLICY_FILE";
	
	protected static final String ATTR_PUBLISHER_ID = 
			"com.adobe.flexbuilder.debug.ATTR_AIR_PUBLISHER_ID";
	
	protected static final String ATTR_PROFILE = 
			"com.adobe.flexbuilder.debug.ATTR_AIR_PROFILE";
	
	protected static final String ATTR_SCREENSIZE = 
			"com.adobe.flexbuilder.debug.ATTR_AIR_SCREENSIZE";

	protected IPath getApolloPath(String attribute)
	{
		// Wraps the stored text in a Path as is, without variable expansion;
		// getRawApolloSecurityPolicy uses it for the policy attribute.
		return new Path(getRawStringAttribute(attribute));
	}
	
	@Override
	public String getApolloCommandLineArguments()
	{
		return getRawStringAttribute(ATTR_COMMAND_LINE_ARGUMENTS);
	}
	
	/**
	 * Null when the configuration has no resolvable project, so callers must check for null.
	 */
	protected IFlexSDK getFlexSDK()
	{
		IActionScriptProject project = getProject();
		if ( project != null )
			return project.getProjectSettings().getFlexSDK();
		else
			return null;
	}
	
	// Always an empty path
	@Override
	public IPath getApolloSecurityPolicy()
	{
		return new Path("");
	}
	
	@Override
    public IPath getRawApolloSecurityPolicy()
	{
		return getApolloPath(ATTR_SECURITY_POLICY_FILE);
	}
    
	public static IPath getDefaultApolloSecurityPolicy()
	{
		return new Path(DEFAULT_SECURITY_POLICY_FILE);
	}
	
	// Empty values are reported as null
	@Override
	public String getAIRPublisherID()
	{
		String pubid = getRawStringAttribute(ATTR_PUBLISHER_ID);
		if (pubid != null && pubid.length() == 0)
			pubid = null;
		
		return pubid;
	}

	@Override
	public String getAIRProfile()
	{
		// Same empty-to-null rule as getAIRPublisherID: an attribute of "" is returned as null.
		String pubid = getRawStringAttribute(ATTR_PROFILE);
		if (pubid != null && pubid.length() == 0)
			pubid = null;
		return pubid;
	}
	
	@Override
	public String getAIRScreenSize()
	{
		String pubid = getRawStringAttribute(ATTR_SCREENSIZE);
		if (pubid != null && pubid.length() == 0)
			pubid = null;
		return pubid;
	}
	
	@Override
	public int getAIRDPI()
	{
		// Always -1; no attribute is read.
		int dpi = -1;		
		return dpi;
	}
	
	@Override
	public boolean isMetroMode()
	{
		return false;
	}

	@Override
	public ILaunchHandler getLaunchHandler() 
	{
		return FlexLaunchManager.getManager().getPlatformLaunchHandlers("com.adobe.flexide.launching.air.ADLLaunchHandler");
	}
}
