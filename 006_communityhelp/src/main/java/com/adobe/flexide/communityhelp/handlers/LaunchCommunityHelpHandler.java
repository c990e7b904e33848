/*
 * Handler that opens the help page named by the pageID parameter, or the home page when it is
 * absent, after the base class has initialized help.
 */
package com.adobe.flexide.communityhelp.handlers;

import com.adobe.flexide.communityhelp.CommunityHelpPlugin;
import com.adobe.flexide.communityhelp.ICommunityHelpConstants;

import org.eclipse.core.commands.ExecutionEvent;

public class LaunchCommunityHelpHandler extends AbstractCommunityHelpHandler {

	@Override
	protected boolean showHelp(ExecutionEvent event){
		String pageID = event.getParameter(ICommunityHelpConstants.LAUNCH_HELP_PAGE_PARAM_ID);
		if(pageID == null){
			pageID = ICommunityHelpConstants.HOME_PAGE_ID;
		}
		return CommunityHelpPlugin.getDefault().showHelpPage(pageID);
	}

}
