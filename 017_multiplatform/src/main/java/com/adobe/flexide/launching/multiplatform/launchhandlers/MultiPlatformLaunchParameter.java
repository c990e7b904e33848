/*
 * Holds the inputs for a multi-platform packaging or launch step. Callers fill it through the
 * setters and check validate before use. The two boolean options are stored as ints so that a
 * value that was never set can be told apart from false.
 */
package com.adobe.flexide.launching.multiplatform.launchhandlers;

import com.adobe.flexbuilder.project.LaunchMode;
import com.adobe.flexide.project.multiplatform.IMultiPlatformActionScriptProject;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

public class MultiPlatformLaunchParameter
{
    private IMultiPlatformActionScriptProject   project;
    private IFile                               application;
    /**
     * -1 means unset, 0 false and 1 true. The getter reports false for both -1 and 0, so only
     * validate can detect that the value was never set.
     */
    private int                                 isInterpretedPackaging = -1;
    /**
     * Uses the same -1/0/1 scheme as isInterpretedPackaging.
     */
    private int                                 isSimulatorLaunch = -1;
    private IFile                               launchAppXml;
    private IFile                               sourceAppXml;
    private IPath                               destination;
    /**
     * validate accepts an empty array; it rejects only null.
     */
    private IFile[]                             filesToPackage;
    private LaunchMode                          launchMode;
    private String                              launchConfigBuildTargetName;
    private String                              selectedBuildTargetName;
    private String                              simulatorPlatformSDK;
    private IProgressMonitor                    monitor;
    
    public IMultiPlatformActionScriptProject getProject()
    {
        return project;
    }
    
    public void setProject(IMultiPlatformActionScriptProject project)
    {
        this.project = project;
    }
    
    public IFile getApplication()
    {
        return application;
    }
    
    public void setApplication(IFile application)
    {
        this.application = application;
    }
    
    /**
     * true only after setIsInterpretedPackaging(true); both unset and false read as false.
     */
    public boolean getIsInterpretedPackaging()
    {
        return isInterpretedPackaging == 1;
    }
    
    public void setIsInterpretedPackaging(boolean isInterpretedPackaging)
    {
        this.isInterpretedPackaging = isInterpretedPackaging ? 1 : 0;
    }
    
    /**
     * true only after setIsSimulatorLaunch(true); both unset and false read as false.
     */
    public boolean getIsSimulatorLaunch()
    {
        return isSimulatorLaunch == 1;
    }
    
    public void setIsSimulatorLaunch(boolean isSimulatorLaunch)
    {
        this.isSimulatorLaunch = isSimulatorLaunch ? 1 : 0;
    }
    
    public IFile getLaunchAppXml()
    {
        return launchAppXml;
    }
    
    public void setLaunchAppXml(IFile launchAppXml)
    {
        this.launchAppXml = launchAppXml;
    }
    
    public IFile getSourceAppXml()
    {
        return sourceAppXml;
    }
    
    public void setSourceAppXml(IFile sourceAppXml)
    {
        this.sourceAppXml = sourceAppXml;
    }
    
    public IPath getDestination()
    {
        return destination;
    }
    
    public void setDestination(IPath destination)
    {
        this.destination = destination;
    }
    
    public IFile[] getFilesToPackage()
    {
        return filesToPackage;
    }
    
    public void setFilesToPackage(IFile[] filesToPackage)
    {
        this.filesToPackage = filesToPackage;
    }
    
    public LaunchMode getLaunchMode()
    {
        return launchMode;
    }
    
    public void setLaunchMode(LaunchMode launchMode)
    {
        this.launchMode = launchMode;
    }
    
    public String getLaunchConfigBuildTargetName()
    {
        return launchConfigBuildTargetName;
    }
    
    public void setLaunchConfigBuildTargetName(String launchConfigBuildTargetName)
    {
        this.launchConfigBuildTargetName = launchConfigBuildTargetName;
    }
    
    public String getSelectedBuildTargetName()
    {
        return selectedBuildTargetName;
    }
    
    public void setSelectedBuildTargetName(String selectedBuildTargetName)
    {
        this.selectedBuildTargetName = selectedBuildTargetName;
    }
    
    public String getSimulatorPlatformSDK()
    {
        return simulatorPlatformSDK;
    }
    
    public void setSimulatorPlatformSDK(String simulatorPlatformSDK)
    {
        this.simulatorPlatformSDK = simulatorPlatformSDK;
    }
    
    public IProgressMonitor getMonitor()
    {
        return monitor;
    }
    
    public void setMonitor(IProgressMonitor monitor)
    {
        this.monitor = monitor;
    }
    
    /**
     * Returns false at the first required value that is null or unset. The eleven checks cover
     * every field except simulatorPlatformSDK and monitor, which may stay null. Empty strings and
     * empty arrays pass, because only null or -1 is rejected.
     */
    public boolean validate()
    {
        if (project == null)
        {
            return false;
        }
        if (application == null)
        {
            return false;
        }
        if (isInterpretedPackaging == -1)
        {
            return false;
        }
        if (isSimulatorLaunch == -1)
        {
            return false;
        }
        if (launchAppXml == null)
        {
            return false;
        }
        if (sourceAppXml == null)
        {
            return false;
        }
        if (destination == null)
        {
            return false;
        }
        if (filesToPackage == null)
        {
            return false;
        }
        if (launchMode == null)
        {
            return false;
        }
        if (launchConfigBuildTargetName == null)
        {
            return false;
        }
        if (selectedBuildTargetName == null)
        {
            return false;
        }
        
        return true;
    }
}
