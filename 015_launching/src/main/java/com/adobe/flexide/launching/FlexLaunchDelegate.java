/*
 * Supplies the Flex-specific pieces to the shared fdb launch delegate. It wraps a platform launch
 * configuration in a FlexLaunchConfiguration and works out a URL for the SWF that a launch will
 * probably load. When the launch URL is the project's default HTML page, the SWF comes from the
 * project's build output for the application. Otherwise the launch URL itself is used, and a
 * string that cannot be turned into a URL yields null.
 */
package com.adobe.flexide.launching;

import com.adobe.flexbuilder.project.LaunchMode;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.util.PathOrUri;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.resources.IFile;
import org.eclipse.debug.core.ILaunchConfiguration;

/**
 * Launch delegate for Flex projects.
 *
 */
public class FlexLaunchDelegate extends AbstractFdbLaunchDelegate
{
    @Override
    protected URL getProbableSwf(IFlexLaunchConfiguration flexLaunchConfiguration, LaunchMode launchMode)
    {
        //Get URL and default URL.  If default URL, let's go with AS model
        String launchURL = flexLaunchConfiguration.getLaunchURL(launchMode, false);
        String defaultLaunchURL = flexLaunchConfiguration.getDefaultLaunchURL(launchMode, false);
        String probableSwfString = launchURL;
        IActionScriptProject project = flexLaunchConfiguration.getProject();
        IFile application = flexLaunchConfiguration.getApplication();
        // Without an application set on the configuration, the project's main application is used
        // so that default launches can still resolve an output SWF.
        if (application == null && project != null)
        {
            application = project.getMainApplication();
        }
        
        if ((project != null) && (application != null))
        {
            // The check is made on a lower-cased copy so that names ending in ".HTML" or ".Htm"
            // also match.
            String launchURLLowerCase = launchURL.toLowerCase();
            // Only the generated default page is swapped for the SWF. A custom page equal to the
            // default except for letter case counts as default, but any other custom page is kept
            // unchanged.
            if ((launchURLLowerCase.endsWith(".htm") || launchURLLowerCase.endsWith(".html"))
                    && launchURL.equalsIgnoreCase(defaultLaunchURL))
            {
                //use as model
                IFile swf = null;
                if (launchMode == LaunchMode.DEBUG)
                {
                    swf = project.getOutputDebugSWFFile(application);
                }
                else if (launchMode == LaunchMode.PROFILE)
                {
                    swf = project.getOutputProfileSWFFile(application);
                }
                else if (launchMode == LaunchMode.RUN)
                {
                    swf = project.getOutputDebugSWFFile(application);
                }
                // An unmatched mode or a missing output file leaves the launch URL in place.
                if (swf != null)
                {
                    probableSwfString = swf.getLocation().toOSString();
                }
            }
        }
        
        URL probableSwf = null;
        try
        {
            // probableSwfString is either an OS file path (from the output SWF) or the raw launch
            // URL, so it goes through PathOrUri before becoming a URL.
            probableSwf = new PathOrUri(probableSwfString).getURI().toURL();
        }
        catch (MalformedURLException ex)
        {
            // Ignore.  We won't get to use the SWF for compiler settings information.
        }
        // Null here means compiler settings cannot be read from the SWF, so callers must accept
        // null.
        return probableSwf;
    }

    @Override
    protected IFlexLaunchConfiguration getFlexLaunchConfiguration(ILaunchConfiguration configuration)
    {
        return new FlexLaunchConfiguration(configuration);
    }
}
