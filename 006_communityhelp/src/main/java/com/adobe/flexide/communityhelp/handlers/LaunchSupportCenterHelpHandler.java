/*
 * Handler that opens the help page named by the pageID parameter, or the support center page when
 * it is absent; its boolean result decides whether the base class shows its message box.
 */
package com.adobe.flexide.communityhelp.handlers;

import com.adobe.flexide.communityhelp.CommunityHelpPlugin;
import com.adobe.flexide.communityhelp.ICommunityHelpConstants;

import org.eclipse.core.commands.ExecutionEvent;

public class LaunchSupportCenterHelpHandler extends AbstractCommunityHelpHandler {

	@Override
	protected boolean showHelp(ExecutionEvent event){
		String pageID = event.getParameter(ICommunityHelpConstants.LAUNCH_SUPPORT_PAGE_CENTER_PARAM_ID);
		if(pageID == null){
			pageID = ICommunityHelpConstants.SUPPORT_CENTER_PAGE_ID;
		}
		return CommunityHelpPlugin.getDefault().showHelpPage(pageID);
	}	
}
