package com.adobe.flexide.editorcore.loadservice;

/**
 * Hands out the service that loads projects into the code model.
 */
public class CMLoadServiceProvider
{
    private static final ICMLoadService fLoadService = new DefaultCMLoadService();

    public static ICMLoadService getLoadService()
    {
        return fLoadService;
    }
}
