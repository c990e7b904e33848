/*
 * Plug-in activator that records the running instance, reads three boolean options from the
 * bundle's option properties, and watches workspace changes. start must run before getDefault
 * returns non-null. stop unregisters the listener and clears the instance even if unregistering
 * throws. For each post-change event, resourceChanged walks only root and project deltas. For
 * every removed project it schedules a LaunchCleanupJob with the old name and, for a rename, the
 * new name. createStatusError and throwCoreException wrap a message and cause into an ERROR status
 * under PLUGIN_ID.
 */
package com.adobe.flexide.launching.internal;

import com.adobe.flexbuilder.util.PluginProperties;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.launching.LaunchCleanupJob;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.osgi.framework.BundleContext;

public class FlexLaunchingPlugin extends Plugin implements IResourceChangeListener
{
    
    public static final String PLUGIN_ID = "com.adobe.flexide.launching";
    /**
     * This static flag is overwritten from the options each time start runs.
     */
    public static boolean DEBUG = false;
    private static FlexLaunchingPlugin plugin;
    private boolean m_longTimeouts;
    private boolean m_showMessages;

    @Override
    public void start(final BundleContext context) throws Exception
    {
        super.start(context);
        plugin = this;
        initializeOptions();

        // Registration is for POST_CHANGE only, which the assert in resourceChanged relies on.
        ResourcesPlugin.getWorkspace().addResourceChangeListener(this, IResourceChangeEvent.POST_CHANGE);
    }
    
    
    /**
     * This method is called when the plug-in is stopped
     */
    @Override
    public void stop(final BundleContext context) throws Exception
    {
        // The finally block ensures the static instance is cleared and super.stop runs even if
        // removing the listener fails.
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

    public static FlexLaunchingPlugin getDefault()
    {
        return plugin;
    }

    private void initializeOptions()
    {
        PluginProperties props = new PluginProperties(getBundle());
        String pluginIdentifier = getBundle().getSymbolicName();
        // Each key is the bundle's symbolic name plus a suffix, and each option defaults to false
        // when absent.
        DEBUG = props.getBooleanOption(pluginIdentifier + "/debug", false);
        m_longTimeouts = props.getBooleanOption(pluginIdentifier + "/long_timeouts", false);
        m_showMessages = props.getBooleanOption(pluginIdentifier + "/show_messages", false);
    }

    public boolean getLongTimeouts()
    {
        return m_longTimeouts;
    }


    public boolean getShowMessages()
    {
        return m_showMessages;
    }
    
    public static IStatus createStatusError(String message, Throwable e)
    {
        // Fallback order is the given message, then the cause's localized message, then an empty
        // string. When message is null, e must be non-null, since it is dereferenced here.
        if (message == null)
        {
            message = e.getLocalizedMessage();
            if (message == null)
            {
                message = ""; // $NON-NLS-1$
            }
        }
        return new Status(IStatus.ERROR, PLUGIN_ID, IStatus.ERROR, message, e);
    }

    public static void throwCoreException(String message, Throwable e) throws CoreException
    {
        throw new CoreException(createStatusError(message, e));
    }


    /* (non-Javadoc)
     * @see org.eclipse.core.resources.IResourceChangeListener#resourceChanged(org.eclipse.core.resources.IResourceChangeEvent)
     */
    public void resourceChanged(IResourceChangeEvent event)
    {
        assert event.getType() == IResourceChangeEvent.POST_CHANGE;
        
        IResourceDelta topLevelDelta = event.getDelta();
        // Only top-level CHANGED or REMOVED deltas are walked. Any other kind is ignored entirely.
        int topLevelKind = topLevelDelta.getKind();

        // Only consider changes and deletions at this level
        if (topLevelKind == IResourceDelta.CHANGED || topLevelKind == IResourceDelta.REMOVED)
        {
	        try
	        {
	            topLevelDelta.accept(new IResourceDeltaVisitor()
	            {
                   public boolean visit(IResourceDelta delta)
                    {
                        IResource resource = delta.getResource();
                        int type = resource.getType();
                        
                        // Returning true only at the root lets the walk reach the projects. Every
                        // other case returns false, so folders and files are never visited.
                        if (type == IResource.ROOT)
                        {
                            return true; // visit the workspace's children
                        }

                        if (type == IResource.PROJECT)
                        {
                            int kind = delta.getKind();
                            if (kind == IResourceDelta.REMOVED)
                            {
                                // Project was removed. If it was renamed, get its NEW name.
                                String oldProjectName = resource.getName();
                                // The MOVED_TO flag marks a rename or move, and the new name is
                                // the last segment of the destination path. For a plain deletion
                                // the new name stays null.
                                String newProjectName = ((delta.getFlags() & IResourceDelta.MOVED_TO) != 0) ? delta
                                        .getMovedToPath().lastSegment()
                                        : null;

                                // run a stale process cleanup job. The new name is non-null if the
                                // project was renamed.
                                if (oldProjectName != null && oldProjectName.length() > 0)
                                {
                                    // Reached only for a non-empty old name. The job runs after
                                    // scheduling, outside this listener call.
                                    Job job = new LaunchCleanupJob(oldProjectName, newProjectName);
                                    job.schedule();
                                }
                            }
                            return false; // no need to visit the project's children
                        }
                        return false;
                    }

                });
            }
            catch (CoreException e)
            {
                // Failures of the walk are logged instead of rethrown, so the listener never
                // throws back into the workspace.
                GlobalLog.log(null, e);
            }
        }
    }
}
