package com.adobe.flexide.launching;

import flash.tools.debugger.SessionManager;

public interface IFdbLaunchHandler extends ILaunchHandler
{
    /**
     * Ids of the known handlers. As ILaunchHandler.getId states, a shipped id must not change.
     */
    public static String DEFAULT_FLEX_LAUNCH_HANDLER_ID="com.adobe.flexide.launching.FlexLaunchHandler"; //$NON-NLS-1$
    public static String DEFAULT_AIR_LAUNCH_HANDLER_ID="com.adobe.flexide.launching.air.ADLLaunchHandler"; //$NON-NLS-1$
    public static String METRO_FLEX_LAUNCH_HANDLER_ID="com.adobe.flashbuilder.launching.win8.FlexMetroLaunchHandler"; //$NON-NLS-1$
    
    /**
     * Gets the session manager. One can use the session manager to get the swf
     * location.
     * 
     * @return session manager containing session with URL
     */
    public SessionManager getSessionManager();
}
