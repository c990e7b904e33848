/*
 * Maps an Eclipse launch configuration to an IFlexLaunchConfiguration. A delegate of the Flex
 * delegate type builds its own wrapper; any other delegate, or a CoreException while getting the
 * type or delegate, falls back to a plain FlexLaunchConfiguration.
 */
package com.adobe.flexide.launching;

import com.adobe.flexbuilder.util.logging.GlobalLog;

import java.text.MessageFormat;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.model.ILaunchConfigurationDelegate;

/**
 * FlexLaunchConfigurationFactory is the main starting point for IFlexLaunchConfiguration API
 * objects.
 */
public class FlexLaunchConfigurationFactory
{
    public static IFlexLaunchConfiguration getFlexLaunchConfiguration(ILaunchConfiguration configuration)
    {
        try
        {
        	ILaunchConfigurationType flashLaunchConfigType = configuration.getType();
        	ILaunchConfigurationDelegate delegate = flashLaunchConfigType.getDelegate();

        	// A delegate of another type, or a null delegate, fails this check and falls through
        	// to the generic wrapper below. The same fallback applies after a logged
        	// CoreException, so callers always get a non-null result.
        	if ( delegate instanceof AbstractFlexLaunchDelegate )
        	{
            	IFlexLaunchConfiguration launchConfiguration = ((AbstractFlexLaunchDelegate)delegate).getFlexLaunchConfiguration(configuration);            			
            	return launchConfiguration;
        	}
		}
        catch (CoreException e)
        {
        	String errorMessage = MessageFormat.format(Messages.getString("FlexLaunchConfigurationFactory.errorWhileInitializingDelegate"),  //$NON-NLS-1$
        					configuration.getName());
        	
        	GlobalLog.log(errorMessage, e);
        }
        
        return new FlexLaunchConfiguration(configuration);
    }
}
