package com.adobe.flexide.launching;

import com.adobe.flash.compiler.definitions.IClassDefinition;
import com.adobe.flash.compiler.projects.ICompilerProject;
import com.adobe.flexbuilder.codemodel.CodeModelSupport;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.indices.IClassNameIndex;
import com.adobe.flexbuilder.project.ApplicationList;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.IFlexLibraryProject;
import com.adobe.flexbuilder.project.LaunchMode;
import com.adobe.flexbuilder.project.actionscript.ActionScriptCore;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.launching.internal.FlexLaunchingPlugin;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.ILaunchShortcut;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;

/**
 * Base class for Flex launch shortcuts.
 * This base class creates a typical configuration, based upon a project and main (or selected) application.
 * Concrete classes are responsible for creation or selection of the proper launch type.
 */
public abstract class AbstractFlexLaunchShortcut implements ILaunchShortcut
{

	/**
	 * Launch configuration type id. It is looked up in the debug launch manager when a new
	 * configuration is created.
	 */
	public abstract String getLaunchConfigType();

	public abstract void populateDefaultLaunchConfiguration(ILaunchConfigurationWorkingCopy wc, 
			IActionScriptProject actionScriptProject, IFile application);

	public abstract boolean isRightLaunchTypeFor(IActionScriptProject actionScriptProject);
	
	/**
	 * Only the first element of a structured selection is used. An empty or non-structured
	 * selection still reaches the launch below, with a null project and application.
	 */
	public void launch(ISelection selection, String mode)
	{
		IActionScriptProject actionScriptProject = null;
		IFile application = null;

		if (null != selection && !selection.isEmpty()
				&& selection instanceof IStructuredSelection) {
			IStructuredSelection ss = (IStructuredSelection) selection;

			if (!ss.isEmpty()) {
				Object firstElement = ss.getFirstElement();
				IResource resource = null;
				if (firstElement instanceof IResource)
					resource = (IResource) firstElement;
				else if (firstElement instanceof IAdaptable)
				{
					IAdaptable adaptable = (IAdaptable) firstElement;
					// The adapter may return null. Then no project or application is determined.
					resource = (IResource) adaptable.getAdapter(IResource.class);
				}

				if (null != resource)
				{
					// determine project
					actionScriptProject = getActionScriptProject(resource.getProject());

					// This can add the selected file to the project's application list as a side
					// effect.
					if (null != actionScriptProject)
						application = getOrCreateApplication(actionScriptProject, resource);
				}
			}
		}

		launch(actionScriptProject, application, mode);
	}


	public void launch(IEditorPart editor, String mode)
	{
		IActionScriptProject actionScriptProject = null;
		
		// get project, application
		IEditorInput input = editor.getEditorInput();
		IFile file = (IFile) input.getAdapter(IFile.class);
		if (file != null)
		{
			actionScriptProject = FlexProjectManager.getActionScriptOrFlexProject(file.getProject());
		}
		
		IFile application = null;
		if (actionScriptProject != null)
		{
			application = getOrCreateApplication(actionScriptProject, file);
		}
		
		launch(actionScriptProject, application, mode);
	}


	/**
	 * Finds or creates a launch configuration and launches it.
	 * 
	 * Library projects relaunch the last launched configuration of the mode's launch group,
	 * if it has a project; otherwise a problem is reported.
	 * 
	 * @param actionScriptProject - the ActionScript project of current interest
	 * @param application - the Application to launch
	 * @param mode - current launch mode
	 */
	protected void launch(IActionScriptProject actionScriptProject, IFile application, String mode)
	{
		// ensure proper shortcut used for given project
		if (!isRightLaunchTypeFor(actionScriptProject))
			return;
		
		// A library project cannot be launched itself, so the last launch of the launch group
		// matching the mode is repeated instead. Any mode other than debug or profile maps to the
		// run group.
		if (actionScriptProject instanceof IFlexLibraryProject)
		{
			String launchGroup;
			if (mode.equals(LaunchMode.DEBUG))
				launchGroup = "org.eclipse.debug.ui.launchGroup.debug";
			else if (mode.equals(LaunchMode.PROFILE))
				launchGroup = "org.eclipse.debug.ui.launchGroup.profile";
			else
				launchGroup = "org.eclipse.debug.ui.launchGroup.run";

			ILaunchConfiguration launchConfig = DebugUITools.getLastLaunch(launchGroup);
			if (null != launchConfig && launchConfig.exists())
			{
				IFlexLaunchConfiguration flexLaunchConfig = FlexLaunchConfigurationFactory
						.getFlexLaunchConfiguration(launchConfig);
				
				String projectName = flexLaunchConfig.getProjectName();
				// A configuration is relaunched only when it names a project. A null or empty name
				// falls through to the error below.
				if (null != projectName && projectName.length() > 0)
				{
					// launch last launched config
					DebugUITools.launch(launchConfig, mode);
					return;
				}
			}
			
			String message = Messages.getString("AbstractFlexLaunchShortcut.libraryNotLaunchable"); //NON-NLS-1
			// The bundle's symbolic name serves as the plugin id of the status. Reporting is left
			// to the concrete shortcut.
			handleProblemCreatingConfiguration(new CoreException(new Status(IStatus.ERROR,FlexLaunchingPlugin.getDefault().getBundle().getSymbolicName(),message)));
			return;
		}
		
		// A null result means nothing was chosen or the creation failed and was already reported,
		// so nothing is launched.
		ILaunchConfiguration launchConfiguration = findLaunchConfiguration(actionScriptProject, application,
				mode);
		if (null != launchConfiguration)
		{
			DebugUITools.launch(launchConfiguration, mode);
		}
    }
	
	/**
	 * Finds an appropriate launch configuration from information given.
	 * A new configuration is created if none exists; if multiple configurations exist,
	 * the choice is left to chooseFlexLaunchConfiguration.
	 * @param actionScriptProject
	 * @param application
	 * @param mode
	 * @return the configuration to launch, or null if none was chosen or created
	 */
	public ILaunchConfiguration findLaunchConfiguration(IActionScriptProject actionScriptProject, 
			                 IFile application,
			                 String mode )
	{
		List<ILaunchConfiguration> configs = FlexLaunchUtils.findAllLaunchConfigurations(actionScriptProject, application);

		// With no configuration, a new one is created and saved. With exactly one, it is used
		// without asking. With more, the concrete class chooses.
		int count = configs.size();
		if (count < 1)
			return createConfiguration(actionScriptProject, application);
		if (count == 1)
			return configs.get(0);
		
		ILaunchConfiguration configuration = chooseFlexLaunchConfiguration(configs, mode);
		if (null != configuration)
			return configuration;
		
		// nothing chosen
		return null;
	}

	/**
	 * If multiple launch configurations are found, this method will select
	 * the launch configuration to use for launch.
	 * @param launchConfigurations
	 * @param mode How is the project being launched? 
	 * @return Returns null if multiple configurations exist, but
	 * no best-match could be, or user cancelled dialog selection.
	 */
	protected abstract ILaunchConfiguration chooseFlexLaunchConfiguration(List<ILaunchConfiguration>launchConfigurations, String mode);

	/**
	 * Creates and saves a new configuration.
	 * @param actionScriptProject
	 * @param application
	 * @return Newly created configuration; null if the working copy could not be
	 * created or saved.
	 */
	public ILaunchConfiguration createConfiguration(IActionScriptProject actionScriptProject, IFile application)
	{
		ILaunchConfiguration newConfig = null;
		ILaunchConfigurationWorkingCopy newConfigCopy = createConfigurationWorkingCopy(actionScriptProject, application);
		if (null != newConfigCopy)
		{
			try {
				// Persists the working copy. A save failure is reported and yields null.
				newConfig = newConfigCopy.doSave();
			} catch (CoreException e) {
				handleProblemCreatingConfiguration(e);
				return null;
			}
		}
		
		// Still null when no working copy could be created. That failure was already reported.
		return newConfig;
	}

	public ILaunchConfigurationWorkingCopy createConfigurationWorkingCopy(IActionScriptProject actionScriptProject, IFile application)
	{
		ILaunchConfigurationWorkingCopy wc = null;
		
		if (null == application)
		{
			// fall back to the project's main application
			application = actionScriptProject.getMainApplication();
		}
		String fileName = application.getName();
		// Only the last extension is stripped, so "Main.mxml" gives "Main" and "my.app.mxml" gives
		// "my.app". A name without a dot is kept whole.
		int lastDot = fileName.lastIndexOf('.');
		if (-1 != lastDot)
		{
			fileName = fileName.substring(0, lastDot);
		}
		
		try {
			ILaunchConfigurationType launchConfigType = DebugPlugin
				.getDefault().getLaunchManager().getLaunchConfigurationType(
						getLaunchConfigType());

			// A null container stores the configuration in workspace metadata rather than in a
			// project file. The generated name avoids clashing with existing configuration names.
			wc = launchConfigType.newInstance(null, FlexLaunchUtils.getLaunchManager()
									.generateUniqueLaunchConfigurationNameFrom(
											fileName));

			// The concrete class fills in the attributes. Nothing is saved until the caller saves
			// the working copy.
			populateDefaultLaunchConfiguration(wc, actionScriptProject, application);

			return wc;

		} catch (CoreException e) {
			handleProblemCreatingConfiguration(e);
			return null;
		}
	}

	
	/**
	 *  Template-method: concrete implementations implement this method to
	 *  provide specialized handling.
	 * @param e
	 */
	protected abstract void handleProblemCreatingConfiguration(CoreException e);
	
	private IActionScriptProject getActionScriptProject(IProject project)
	{
		return FlexProjectManager.getActionScriptOrFlexProject(project);
	}
	
	private IFile getOrCreateApplication(IActionScriptProject actionScriptProject, IResource resource)
	{
		// Only checked when assertions are enabled.
		assert FlexProjectManager.getActionScriptOrFlexProject(resource.getProject()).equals(actionScriptProject);
		
		IFile appFile = null;
		
		// Folders and projects are not files, so they fall through to the main application.
		if (resource.getType() == IResource.FILE)
		{
			IFile file = (IFile) resource;
			if (actionScriptProject.isApplication(file))
				appFile = (IFile) resource;
			else
			{
				// if a mxml file is selected but is not yet an application in the project, add it to the app list.
				appFile = addApplicationToProject(actionScriptProject, file);
			}
		}
		
		// Also reached when the selected file was not launchable or the user declined adding it.
		if (null == appFile)
		{
			// if no file is selected, select the project's main app
			appFile = actionScriptProject.getMainApplication();
		}
		
		return appFile;
	}


	/**
	 * Adds file to project's application list if it survives preUserAddApplication 
	 * 
	 * @param actionScriptProject
	 * @param file
	 * @return The selected file, or null if it was not added
	 */
	public static IFile addApplicationToProject(IActionScriptProject actionScriptProject, IFile file) 
	{
        // Default to the file that was selected in the explorer view.
        if (isInstanceOfLaunchableRootClass(file, true))
        {
            // The application list is keyed by the path relative to the main source folder.
            IPath mainSourceRelativePath = actionScriptProject.getMainSourceRelativePath(file);
        	// Make sure the user wants us to add this.
            if (ApplicationList.preUserAddApplication(actionScriptProject, mainSourceRelativePath)) 
            {
            	try 
            	{
                    // On failure, the error is only logged and null is returned, so the caller
                    // falls back to the main application.
                    ApplicationList.addApplication(actionScriptProject, mainSourceRelativePath, false,
                            null);
                    return file;
            	} 
            	catch (CoreException e) 
            	{
                    GlobalLog.log("Failed to add app to app list", e);
                }
            } 
        }
        return null;
	}

	/**
	 * Checks given mxml file to see if its class is an instance of a launchable root class.
	 *  
	 * @param file
	 * @param applicationsOnly Set to true, only the project's application root classes are checked;
	 * otherwise all launchable root classes are.
	 * 
	 * @return True, if the checked file's class qualifies.
	 */
	public static boolean isInstanceOfLaunchableRootClass(IFile file, boolean applicationsOnly)
	{
		// The class name index is only available once the project is registered with the code
		// model.
		if (!CMFactory.getRegistrar().isProjectRegistered(file.getProject()))
		{
            // register the project with the code model
            CMFactory.getRegistrar().registerProject(file.getProject(), null);
        }

        // verify by comparing our filename to the class name index and see if
        // it's an instance of a launchable root class
		String mxmlName = getApplicationName(file);

		// The code model project and its index are read only while holding the code model lock.
		synchronized (CMFactory.getLockObject())
		{

			com.adobe.flexbuilder.codemodel.project.IProject cmProject = CMFactory.getManager()
				.getProjectFor(file.getProject());
			
			if (cmProject != null)
			{
				IClassNameIndex classNameIndex = (IClassNameIndex) cmProject.getIndex("className");
				
				if (isInstanceOfLaunchableRootClass(file.getProject(), classNameIndex, mxmlName, applicationsOnly))
				{
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Returns false when the index is null, the project is not an ActionScript project, or no
	 * class has that qualified name. A match against any one root class is enough.
	 */
	public static boolean isInstanceOfLaunchableRootClass(IProject project, IClassNameIndex classNameIndex, String mxmlName,
			boolean applicationsOnly) 
	{
		if (classNameIndex != null)
		{
			IActionScriptProject asProject = ActionScriptCore.getProject(project);
			
			if (asProject != null)
			{
				// 2 Launch Root Class collections to use:
				String[] launchableRootClasses =  applicationsOnly ? 
						asProject.getApplicationRootClasses() : 
							asProject.getLaunchableRootClasses();
				
				IClassDefinition potentialApplication = classNameIndex.getByQualifiedName(mxmlName);
				if (potentialApplication != null)
				{
					for (int i = 0; i < launchableRootClasses.length; i++)
					{
						ICompilerProject cmpProj = CodeModelSupport.findCompilerProjectForDefinition(potentialApplication);
						
						if (potentialApplication.isInstanceOf(launchableRootClasses[i], cmpProj))
							return true; // passes test
					}
				}
			}
		}
		
		return false;
	}

	/**
	 * @param file
	 * @return the name of the class in the given mxml file
	 */
	public static String getApplicationName(IFile file) 
	{
		// For example, "/proj/src/Main.mxml" gives "Main".
		return file.getFullPath().removeFileExtension().lastSegment();
	}

}
