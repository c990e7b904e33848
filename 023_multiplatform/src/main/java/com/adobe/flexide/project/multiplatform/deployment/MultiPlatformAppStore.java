package com.adobe.flexide.project.multiplatform.deployment;

import com.adobe.flexide.project.multiplatform.IPlatform;
import com.adobe.flexide.project.multiplatform.MultiPlatformManager;

/**
 * Implementation of <code>IMultiPlatformAppStore</code>
 */
public class MultiPlatformAppStore implements IMultiPlatformAppStore
{
	private String fPlatformId;
    private String fName;
    private String fAIRRuntimeURL;
    
    /**
     * Constructor
     * 
     * @param platformId The id of platform to which this app store corresponds to.
     * @param name Name of the app store eg. iTunes, Android Market
     * @param airRuntimeURL The url/link to air runtime specific to this app store.
     */
    public MultiPlatformAppStore(String platformId, String name, String airRuntimeURL)
    {
    	fPlatformId = platformId;
    	fName = name;
    	fAIRRuntimeURL = airRuntimeURL;
    }
    
    public IPlatform getPlatform()
    {
    	// Only the id is stored, so the platform is resolved through the manager on every call and
    	// reflects whatever is registered under that id at that time.
    	return MultiPlatformManager.getManager().getPlatformByID(fPlatformId);
    }
    
    public String getName()
    {
    	return fName;
    }
    
    public String getAIRRuntimeURL()
    {
    	return fAIRRuntimeURL;
    }
}
