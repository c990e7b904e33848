package com.adobe.flexide.editorcore.codetemplates;

import com.adobe.flexbuilder.util.logging.GlobalLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/*
 * This class is a singleton that manages the set of code template providers within the 
 * system. 
 */
public class CodeTemplatesManager {
	private ArrayList<ICodeTemplatesProvider> fCodeTemplatesProviders = new ArrayList<ICodeTemplatesProvider>();
	private static CodeTemplatesManager instance = null; 
	private static boolean jobCreated = false;	
	
	/*
	 * Contructor. Registers code template providers during the instance creation. 
	 */
	private CodeTemplatesManager() {	
		registerCodeTemplatesProviders();
	}

	/*
	 * Registers the providers contributed to the code templates provider extension point.
	 */
	private void registerCodeTemplatesProviders()
	{
		// Only "codeTemplatesProvider" elements are used. Classes that do not implement
		// ICodeTemplatesProvider are skipped without notice, and a failing one is logged while the
		// rest still register.
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		IConfigurationElement[] items = registry.getConfigurationElementsFor("com.adobe.flexide.editorcore.codeTemplatesProvider");
		for(int j=0;j<items.length; j++)
		{
			if(items[j].getName().equals("codeTemplatesProvider"))
			{
				try 
				{
					Object provider = items[j].createExecutableExtension("class");
					if ((provider != null) && (provider instanceof ICodeTemplatesProvider))					
					{
						addCodeTemplatesProvider((ICodeTemplatesProvider) provider);	
					}
				}
				catch (CoreException e)
				{
					GlobalLog.log("Couldn't register CodeTemplatesProvider", e);
				}
			}
		}
		
		// sorts all code templates providers based on the compareTo from ICodeTemplatesProvider	
		Collections.sort(fCodeTemplatesProviders);
	}
	
	/*
	 * Gets or creates an instance of CodeTemplatesManager (singleton pattern).
	 * 
	 * @returns the CodeTemplatesManager's instance.  
	 */
	public static synchronized CodeTemplatesManager getInstance()
	{
		// Synchronized so the extension scan in the constructor runs once even when the init job
		// and a caller race.
		if (instance == null) {
			instance = new CodeTemplatesManager();
		}

		return instance;
	}	
	
	/*
	 * Initialize the code templates manager in a background job that tries to load all the code templates,
	 * contexts, providers, etc.
	 */
	public static void init()
	{
		// Schedules at most one job, and none if the instance already exists. The registry scan
		// then happens off the caller's thread, and later getInstance calls find it done.
		if (instance == null && !jobCreated) {
			jobCreated = true;
			Job job = new Job("CodeTemplateInitJob") {
				protected IStatus run(IProgressMonitor monitor)
				{
					CodeTemplatesManager.getInstance();
					return Status.OK_STATUS;
				}
			};
			// A hidden system job at short priority, not shown to the user as a task.
			job.setUser(false);
			job.setSystem(true);
			job.setPriority(Job.SHORT);
			job.schedule();

		}
	}	
	
	/*
	 * Adds a new {@link ICodeTemplatesProvider} to the manager
	 */
	public void addCodeTemplatesProvider(ICodeTemplatesProvider codeTemplatesProvider)
	{				
		// Providers added after construction are appended without re-sorting, so they come after
		// the sorted ones.
		fCodeTemplatesProviders.add(codeTemplatesProvider);		
	}

	/**
	 * Returns null when no provider contains the id, or when the matching provider has no table
	 * set.
	 */
	public ICodeTemplateVariablesTable getVariablesTable (String contextTypeId) {
		Iterator iterator = fCodeTemplatesProviders.iterator();
		while (iterator.hasNext()) {
			ICodeTemplatesProvider codeTemplateProvider = (ICodeTemplatesProvider) iterator.next();
			if(codeTemplateProvider.contains(contextTypeId)) {
				return codeTemplateProvider.getVariablesTable();
			}
		}
		return null;
	}
	
	public ICodeTemplatesProvider getProvider (String contextTypeId) {
		Iterator iterator = fCodeTemplatesProviders.iterator();
		while (iterator.hasNext()) {
			ICodeTemplatesProvider codeTemplateProvider = (ICodeTemplatesProvider) iterator.next();
			if(codeTemplateProvider.contains(contextTypeId)) {
				return codeTemplateProvider;
			}
		}
		return null;
	}
	
	/*
	 * Gets the list of {@link ICodeTemplatesProvider}
	 * 
	 * @return	the list of {@link ICodeTemplatesProvider}
	 */
	public ArrayList<ICodeTemplatesProvider> getCodeTemplatesProviders() {			
		// Returns the live list, so changes made through it affect lookup order.
		return fCodeTemplatesProviders;
	}
	

}
