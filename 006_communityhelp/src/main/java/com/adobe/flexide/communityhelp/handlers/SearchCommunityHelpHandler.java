/*
 * Handler that searches help for the query parameter. It reads the config parameter itself, so
 * when that is absent searchHelp gets null, not the Flash Builder default the base class uses.
 */
package com.adobe.flexide.communityhelp.handlers;

import com.adobe.flexide.communityhelp.CommunityHelpPlugin;
import com.adobe.flexide.communityhelp.ICommunityHelpConstants;

import org.eclipse.core.commands.ExecutionEvent;

public class SearchCommunityHelpHandler extends AbstractCommunityHelpHandler {

	@Override
	protected boolean showHelp(ExecutionEvent event){
		String helpConfigFile = event.getParameter(ICommunityHelpConstants.HELP_CONFIG_FILE_PARAM_ID);
		String searchQuery = event.getParameter(ICommunityHelpConstants.SEARCH_HELP_QUERY_PARAM_ID);
		return CommunityHelpPlugin.getDefault().searchHelp(helpConfigFile, searchQuery);
	}	
}
