package com.adobe.flexide.launching.internal;

import com.adobe.flexbuilder.project.ANE.ANEPackageHandler;
import com.adobe.flexbuilder.project.air.IANEPackageHandler;
import com.adobe.flexbuilder.util.PluginProperties;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.launching.FlexLaunchManager;
import com.adobe.flexide.launching.IFdbLaunchHandler;
import com.adobe.flexide.launching.LaunchCleanupJob;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.osgi.framework.BundleContext;

/**
 * Main launching plugin
 */
public class FlexLaunchingPlugin extends Plugin implements IResourceChangeListener
{
	/** Platform extension point ID that new launch handlers use */
	private static final String LAUNCH_HANDLER_EXTENSION_POINT_ID = "com.adobe.flexide.launching.launchHandler";
	
	/** handler attributes */
	private static final String ID_ATTR = "Id";
	private static final String CLASS_ATTR = "class";
	
	/** handler type */
	private static final String HANDLER_ELEMENT = "handler";
	
	/** Plugin ID */
	public static final String PLUGIN_ID = "com.adobe.flexide.launching";
	
	/** Instance of the plugin */
	private static FlexLaunchingPlugin plugin;

    /** Set this flag to true to print debug info */
    public static boolean DEBUG = false;
	
    /** Use long timeouts for debugging by setting this flag to true */
    private boolean m_longTimeouts;
    
    /** Show various info messages to the user */
    private boolean m_showMessages;
    
	/**
	 * {@inheritDoc}
	 */
	public void start(BundleContext context) throws Exception
	{
		// plugin must be set before registering handlers, because the duplicate-Id branch of
		// registerLaunchHandlers logs through getDefault(), which would otherwise return null.
		super.start(context);
		plugin = this;
		
		registerLaunchHandlers();
		initializeOptions();
		registerPlatformsANEHandlers();
		// The listener is added last, so resource events are only handled once handlers and
		// options are in place.
		ResourcesPlugin.getWorkspace().addResourceChangeListener(this, IResourceChangeEvent.POST_CHANGE);		
	};
	
	/**
	 * {@inheritDoc}
	 */
	public void stop(BundleContext context) throws Exception
	{
		// The finally block clears the instance and calls super.stop even if removing the listener
		// throws.
		try
		{
			ResourcesPlugin.getWorkspace().removeResourceChangeListener(this);
		}
		finally
		{
			plugin = null;
			super.stop(context);
		}
	}
	
	/**
	 * @return The instance of the plugin
	 */
	public static FlexLaunchingPlugin getDefault() 
	{
		// Returns null before start and after stop.
		return plugin;
	}
	
	/**
     * This methods looks for the extension point
     * com.adobe.flexide.launching.launchHandler. It creates an instance for
     * each of the extensions and for each valid extension it registers it with
     * the FlexLaunchManager(). It also validates that the Ids of each of
     * these FdbLaunchHandlers are unique.
     */
	private synchronized void registerLaunchHandlers()
	{
        // get extension registry for Platform
        IExtensionRegistry registry = Platform.getExtensionRegistry();

        // create an array of descriptors of extensions for extension point
        IConfigurationElement[] elements = registry.getConfigurationElementsFor(LAUNCH_HANDLER_EXTENSION_POINT_ID);
        IFdbLaunchHandler provider = null;
        
        
        FlexLaunchManager manager = FlexLaunchManager.getManager();
        
        // Each element is handled on its own: an element with another name, a duplicate Id or a
        // failed class creation is skipped or logged, and the loop continues.
        for (int i = 0; i < elements.length; i++)
		{
			if (!elements[i].getName().equals(HANDLER_ELEMENT))
			{
				continue;
			}
		    
			String id = elements[i].getAttribute(ID_ATTR);
			// A false result is treated as an Id that is already registered, so the first handler
			// with a given Id wins.
			if(manager.shouldAddLaunchHandler(id) == true)
			{
				try
				{
					Object o = elements[i].createExecutableExtension(CLASS_ATTR);
					// An extension class that does not implement IFdbLaunchHandler is dropped
					// without any log entry.
					if (o != null && o instanceof IFdbLaunchHandler)
					{
						provider = (IFdbLaunchHandler) o;
						manager.addPlatformLaunchHandler(id, provider);
					}
				}
				catch (CoreException e)
				{
					GlobalLog.log("Couldn't register launch handler", e);
				}
			}
			else
			{
				String errorMessage = "Couldn't register launch handler (Id: " + id + ", Class: " + elements[i].getAttribute(CLASS_ATTR) + ")." + 
								  "A Launch Handler with same Id already exists.";
				
				FlexLaunchingPlugin.getDefault().getLog().log(new Status(IStatus.ERROR, FlexLaunchingPlugin.PLUGIN_ID, 
						IStatus.ERROR, errorMessage, null));
			}
		}
	}
	
	/**
	 * Initialize options from the plugin properties
	 */
	private void initializeOptions() 
	{
		PluginProperties props = new PluginProperties(getBundle());
		String pluginIdentifier = getBundle().getSymbolicName();
		
        // Each option is read from the key "<bundle symbolic name>/<option>" and defaults to false
        // when absent. DEBUG is static, so every start overwrites it.
        DEBUG = props.getBooleanOption(pluginIdentifier + "/debug", false);

        m_longTimeouts = props.getBooleanOption(pluginIdentifier + "/long_timeouts", false);
        		
		m_showMessages = props.getBooleanOption(pluginIdentifier + "/show_messages", false);
	}
	
    /**
     * @return true if we should use long timeouts
     */
    public boolean getLongTimeouts()
	{
		return m_longTimeouts;
	}

    /**
     * @return true if various info messages should be shown to the user
     */
    public boolean getShowMessages()
	{
		return m_showMessages;
	}

	public static IStatus createStatusError(String message, Throwable e)
	{
		// When no message is given, the exception's localized message is used, or "" if that is
		// null as well. In that case e must not be null.
		if (message == null)
		{
			message = e.getLocalizedMessage();
			if (message == null)
				message = "";
		}
		
		return new Status(IStatus.ERROR, PLUGIN_ID, IStatus.ERROR, message, e);
	}

	static public void throwCoreException(String message, Throwable e) throws CoreException
	{
		throw new CoreException(createStatusError(message, e));
	}
	
	/**
	 * Handler for resource change events; schedules launch cleanup for removed projects.
	 */
	public void resourceChanged(IResourceChangeEvent event) 
	{
		// Only POST_CHANGE was subscribed to in start. This assert runs only when assertions are
		// enabled.
		assert(event.getType() == IResourceChangeEvent.POST_CHANGE);
		
		IResourceDelta topLevelDelta = event.getDelta();
		int topKind = topLevelDelta.getKind();
		
		// Any other top-level kind, such as ADDED, produces no cleanup.
		if (topKind != IResourceDelta.REMOVED && topKind != IResourceDelta.CHANGED)
			return;
				
		try
		{
			topLevelDelta.accept(new IResourceDeltaVisitor()
			{
				public boolean visit(IResourceDelta delta)
				{
					IResource resource = delta.getResource();
					
					int resourceType = resource.getType();

					if(resourceType == IResource.ROOT)
					{
						// Descend from the workspace root into its projects.
						return true; 
					}
					else if(resourceType == IResource.PROJECT)
					{
						int kind = delta.getKind();
						
						if(kind == IResourceDelta.REMOVED)
						{							
							String oldProjectName = resource.getName();							
							// A rename is reported as REMOVED with MOVED_TO. For example, project
							// "Foo" moved to "/Bar" gives old "Foo" and new "Bar". A plain
							// deletion gives null.
							String newProjectName = (delta.getFlags() & IResourceDelta.MOVED_TO) != 0 ?
														delta.getMovedToPath().lastSegment() :
														null;
							
							if(oldProjectName != null && oldProjectName.length() > 0)
							{
								Job job = new LaunchCleanupJob(oldProjectName, newProjectName);
								job.schedule();
							}
						}
					}
					
					// Returning false stops descent below projects and ignores all other resource
					// types.
					return false;
				}
			
			});
		}
		catch(CoreException e)
		{			
			GlobalLog.log(null, e);
		}
	}

	private synchronized void registerPlatformsANEHandlers() {
        IExtensionRegistry registry = Platform.getExtensionRegistry();
        IConfigurationElement[] elements = registry.getConfigurationElementsFor("com.adobe.flexide.launching.aneplatformhandler");
        for (int i = 0; i < elements.length; i++) {
            // Elements with any other name are skipped. A failure to create one handler is logged
            // and the loop continues.
            if (elements[i].getName().equals("aneplatformhandler")) {
                try {
                    Object o = elements[i].createExecutableExtension("class");
                    if (o != null && o instanceof IANEPackageHandler) {
                        IANEPackageHandler provider = (IANEPackageHandler) o;
                        // The attribute may be absent, in which case null is passed as the
                        // platform ID.
                        String platformID = elements[i].getAttribute("platformID");
                        ANEPackageHandler.getHandler().addPlatformANEHandler(platformID, provider);
                    }
                } catch (CoreException e) {
                    GlobalLog.log("Couldn't register packaging Extensions", e);
                }
            }
        }
    }
}
