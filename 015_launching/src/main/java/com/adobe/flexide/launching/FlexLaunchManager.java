package com.adobe.flexide.launching;

import java.util.HashMap;
import java.util.Map;

/**
 * Extension point manager for platform launch handlers. Allows other plugins to
 * contribute their own launch handlers.
 * 
 * An example to contribute a handler in your plugin, implement
 * IFdbLaunchHandler and do:
 * 
 * Plugin startup, do:
 * 
 * FlexLaunchManager manager = FlexLaunchManager.getManager();
 * manager.addPlatformLaunchHandler("id", yourHandlerInstance);
 *  
 *
 */
public class FlexLaunchManager
{
    // Singleton pattern
    private static final FlexLaunchManager manager = new FlexLaunchManager();

    // Constructor privatized
    private FlexLaunchManager()
    {
    }

    /**
     * Created on the first add. Null means no handler was ever registered, and the readers treat
     * that as an empty map.
     */
    private Map<String, IFdbLaunchHandler> launchHandlers = null;
    
    /**
     * Add a platform handler to the list of platform handlers. Used by other plugins
     * when starting up to add their own launch handlers to handle something other than localhost web.
     * 
     * @param id the id of the launch handler
     * @param launchHandler the implementation of the launch handler
     */
    public synchronized void addPlatformLaunchHandler(String id, IFdbLaunchHandler launchHandler)
    {
        if (launchHandlers == null) 
        {
            launchHandlers = new HashMap<String, IFdbLaunchHandler>();
        }
        
        // A second add with the same id replaces the earlier handler; call shouldAddLaunchHandler
        // first to keep the first one.
        launchHandlers.put(id, launchHandler);
    }

    /**
     * Gets a platform launch handler for id.
     */
    public synchronized IFdbLaunchHandler getPlatformLaunchHandlers(String id)
    {
        // Returns null both when nothing is registered and when the id is unknown.
        if (launchHandlers == null) 
        {
            return null;
        }
        
        return launchHandlers.get(id);
    }

    public static FlexLaunchManager getManager()
    {
        return manager;
    }
    
    /**
     * True when no handler is registered under id yet.
     */
    public synchronized boolean shouldAddLaunchHandler(String id)
    {
        if (launchHandlers == null)
        {
            return true;
        }
        
        return !launchHandlers.containsKey(id);
        
    }
}
