package com.adobe.flexide.launching.air;

import com.adobe.flexbuilder.project.LaunchMode;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexide.launching.FlexLaunchConfigurationWorkingCopy;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;

/**
 * Implementation of the IApolloLaunchConfigurationWorkingCopy interface.
 * 
 * Sets the Apollo launch specific configuration attributes. Wraps the FlexLaunchConfigWorkingCopy
 * to set most settings so this class only overrides to set Apollo specific attributes.
 * 
 * @see IApolloLaunchConfigurationWorkingCopy
 */
public class ApolloLaunchConfigurationWorkingCopy extends ApolloLaunchConfiguration implements IApolloLaunchConfigurationWorkingCopy
{
	/**
	 * Wraps the same working copy given to the constructor, so the Flex settings it writes and the
	 * AIR attributes set here end up in one configuration.
	 */
	FlexLaunchConfigurationWorkingCopy m_flexwc;
    
    /**
     * Creates the ApolloLaunchConfigWorkingCopy.
     * @param wc Working copy where all changes are stored.
     */
    public ApolloLaunchConfigurationWorkingCopy(ILaunchConfigurationWorkingCopy wc)
    {
    	super(wc);
    	// Built on the same wc passed to super, so the delegated setters below change this
    	// configuration and not a separate one.
    	m_flexwc =  new FlexLaunchConfigurationWorkingCopy(wc);
    }

    /**
     * Returns the wrapped launch configuration as a working copy.
     */
    protected ILaunchConfigurationWorkingCopy getWorkingCopy()
    {
        // The cast relies on the configuration handed to the constructor being a working copy.
        return (ILaunchConfigurationWorkingCopy) getLaunchConfiguration();
    }
    
    /** (non-Javadoc)
     * @see com.adobe.flexide.launching.air.IApolloLaunchConfigurationWorkingCopy#setApolloCommandLineArguments(java.lang.String)
     */
    public void setApolloCommandLineArguments( String arguments )
    {
    	getWorkingCopy().setAttribute("com.adobe.flexbuilder.debug.ATTR_AIR_COMMAND_LINE_ARGUMENTS", arguments );
    }

	/* (non-Javadoc)
	 * @see com.adobe.flexide.launching.air.IApolloLaunchConfigurationWorkingCopy#setApolloSecurityPolicy(org.eclipse.core.runtime.IPath)
	 */
	@Override
	public void setApolloSecurityPolicy( IPath securityPolicyFile )
	{
		setApolloPath( "com.adobe.flexbuilder.debug.ATTR_AIR_SECURITY_POLICY_FILE", securityPolicyFile );
	}
	
	
    /** 
     * Stores a path attribute in its portable string form; a null path is stored as an empty string.
     * 
     * @param attribute ID of the attribute we are setting
     * @param value The path we want stored
     */
    protected void setApolloPath( String attribute, IPath value )
    {
    	String dirString;
    	// A null path is stored as "", so readers of the attribute cannot tell a cleared path from
    	// an empty one.
    	if ( value == null )
    		dirString = ""; //$NON-NLS-1$
    	else
    		dirString = value.toPortableString();
    	getWorkingCopy().setAttribute( attribute, dirString );
    }

	@Override
	public void populateDefaultLaunchConfiguration( IActionScriptProject actionScriptProject )
	{
		// The Flex defaults are written first, then the AIR attributes below are set on the same
		// working copy.
		m_flexwc.populateDefaultLaunchConfiguration( actionScriptProject );
		
		// The ${PROJECT_FRAMEWORKS} variable is not resolved here; it is kept as text in the
		// stored portable string.
		setApolloSecurityPolicy(new Path("${PROJECT_FRAMEWORKS}/../security-policies/default.xml"));
		// The defaults store empty strings, so these attributes are present with no value rather
		// than absent.
		setApolloCommandLineArguments("");
		setAIRPublisherID("");
	}

	/**
	 * @see com.adobe.flexide.launching.air.IApolloLaunchConfigurationWorkingCopy#setApplication
	 */
	public void setApplication( IFile app )
	{
		m_flexwc.setApplication(app);
	}
	
	/** 
   	 * @see com.adobe.flexide.launching.air.IApolloLaunchConfigurationWorkingCopy#setCustomURL
   	 */
   	public void setCustomURL( LaunchMode mode, String url) 
   	{
   		m_flexwc.setCustomURL(mode, url);
   	}
   	
	/**
	 * @see com.adobe.flexide.launching.air.IApolloLaunchConfigurationWorkingCopy#setProject
	 */
   	public void setProject( IActionScriptProject project )
   	{
   		m_flexwc.setProject(project);
   	}

   	/**
   	 * @see com.adobe.flexide.launching.air.IApolloLaunchConfigurationWorkingCopy#setProjectName
   	 */
    public void setProjectName( String name )
    {
    	m_flexwc.setProjectName(name);
    }
    
    /** 
     * @see com.adobe.flexide.launching.air.IApolloLaunchConfigurationWorkingCopy#setUseDefaultURLs
     */
    public void setUseDefaultURLs( boolean b )
    {
    	m_flexwc.setUseDefaultURLs(b);
    }
    
    
    @Override
    public void setAIRPublisherID(String pubid)
    {
    	getWorkingCopy().setAttribute("com.adobe.flexbuilder.debug.ATTR_AIR_PUBLISHER_ID", pubid);
    }

    public void setAIRProfile(String profile)
    {
    	getWorkingCopy().setAttribute("com.adobe.flexbuilder.debug.ATTR_AIR_PROFILE", profile);
    }

    public void setAIRScreenSize(String screen)
    {
    	getWorkingCopy().setAttribute("com.adobe.flexbuilder.debug.ATTR_AIR_SCREENSIZE", screen);
    }

    public void setMetroMode(boolean metroMode)
    {
    	// The only boolean attribute in this class; the other AIR settings are stored as strings.
    	getWorkingCopy().setAttribute("com.adobe.flexbuilder.debug.ATTR_USE_METRO_MODE", metroMode);
    }

	
}
