package com.adobe.flexide.launching;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationMigrationDelegate;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;

/**
 * Migrates Flex launch configurations that have no mapped resources but reference
 * an accessible project, by updating their resource mappings.
 */
public class FlexLaunchMigrationDelegate implements ILaunchConfigurationMigrationDelegate
{
    public boolean isCandidate(ILaunchConfiguration candidate) throws CoreException
    {
        // Any non-null mapping array, even an empty one, rules the configuration out; only
        // configurations with no mappings at all are migrated.
        if (candidate.getMappedResources() != null)
        {
            return false;
        }

        // See if this is a Flex launch configuration referencing a valid project
        IFlexLaunchConfiguration flexLaunchConfig = FlexLaunchConfigurationFactory.getFlexLaunchConfiguration(candidate);
        String projectName = flexLaunchConfig.getProjectName();
        if (projectName == null || projectName.length() == 0)
        {
            return false;
        }
        // The project must exist and be open in the workspace; a closed or missing project is
        // skipped.
        if (!ResourcesPlugin.getWorkspace().getRoot().getProject(projectName).isAccessible())
        {
            return false;
        }
        
        return true;
    }

    /**
     * Updates the resource mappings of the launch configuration and saves it.
     */
    public void migrate(ILaunchConfiguration candidate) throws CoreException
    {
        // Changes go through a working copy and take effect only once doSave writes them back.
        ILaunchConfigurationWorkingCopy workingCopy = candidate.getWorkingCopy();
        FlexLaunchConfigurationWorkingCopy flexWorkingCopy = new FlexLaunchConfigurationWorkingCopy(workingCopy);
        flexWorkingCopy.updateMappedResources();
        workingCopy.doSave();
    }

}
