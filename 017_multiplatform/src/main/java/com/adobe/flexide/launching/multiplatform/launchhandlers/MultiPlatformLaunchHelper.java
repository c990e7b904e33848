/*
 * Brings the application id in a generated launch descriptor into line with a modified id.
 * applyModifiedAppIdToLaunchAppXML reads the descriptor's current id and, only on a mismatch,
 * loads an editable model through AppXMLFileModificationHelper using the project's SDK, sets the
 * new id and writes it back.
 */
package com.adobe.flexide.launching.multiplatform.launchhandlers;

import com.adobe.flexbuilder.project.air.ApolloProjectCore;
import com.adobe.flexbuilder.project.air.AppXMLCreator;
import com.adobe.flexbuilder.project.air.AppXMLFileModificationHelper;
import com.adobe.flexbuilder.project.air.IAIRBasedProject;
import com.adobe.flexbuilder.project.air.IAPPXMLCreatorListener;
import com.adobe.flexbuilder.project.air.internal.xml.ApplicationXMLModel;
import com.adobe.flexbuilder.project.sdks.IFlexSDK;

import org.eclipse.core.resources.IFile;

public class MultiPlatformLaunchHelper {
  

	/**
	 * Returns true whenever a write was attempted, even if no creator was obtained or the write
	 * failed. A null or blank id, a null descriptor or a missing file returns false.
	 */
	public static boolean applyModifiedAppIdToLaunchAppXML(IAIRBasedProject project,String modifiedAppId , IFile launchAppXml ) {
		boolean valueApplied = false;
		
		if(modifiedAppId != null &&  modifiedAppId.trim().length() != 0 && launchAppXml != null && launchAppXml.exists()){
			String appId = ApolloProjectCore.getAppXMLModel(launchAppXml.getLocation()).getAppId();
			// A descriptor without an id counts as a mismatch and gets the modified id.
			if(appId == null || !appId.equals(modifiedAppId)){
				addToAppXmlFile(project,getFlexSDK(project), launchAppXml, modifiedAppId);
				valueApplied = true;
			}
		}
		return valueApplied;
	}
	private static IFlexSDK getFlexSDK(IAIRBasedProject project) {
		return project.getProjectSettings().getFlexSDK();
	}
	
	private static void addToAppXmlFile(IAIRBasedProject project, IFlexSDK sdk, IFile launchAppXml,String modifiedAppId) {
		AppXMLCreator appXMLCreator = getAppXMLCreator(project,sdk, launchAppXml,null);
		if(appXMLCreator == null){
			return;
		}		
				
		ApplicationXMLModel model = appXMLCreator.getModel();
		if(model != null){
			model.setAppId(modifiedAppId);
		}
			
				
		// Write exceptions are swallowed, so the caller cannot tell that the file was left
		// unchanged.
		try {
			AppXMLFileModificationHelper.writeToFile(appXMLCreator);			
		} catch (Exception e) {
			// write failures are ignored
		}
	}	
	
	private static AppXMLCreator getAppXMLCreator(IAIRBasedProject project, IFlexSDK sdk, IFile appXml,IAPPXMLCreatorListener appXMLListener) {
		return AppXMLFileModificationHelper.getAppXMLCreator(project, sdk, appXml, appXMLListener);
	}
}
