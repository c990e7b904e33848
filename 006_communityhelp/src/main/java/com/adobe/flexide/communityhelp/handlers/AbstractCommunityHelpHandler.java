/*
 * Base command handler that initializes the help client for the requested config, then hands the
 * event to a subclass's showHelp and shows a message box when no help was displayed.
 */
package com.adobe.flexide.communityhelp.handlers;

import com.adobe.flexide.communityhelp.CommunityHelpPlugin;
import com.adobe.flexide.communityhelp.ICommunityHelpConstants;
import com.adobe.flexide.communityhelp.Messages;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.handlers.HandlerUtil;

public abstract class AbstractCommunityHelpHandler extends AbstractHandler {
	
	abstract protected boolean showHelp(ExecutionEvent event);

	public Object execute(ExecutionEvent event) throws ExecutionException {
		boolean helpShown = false;
		
		String helpConfigFile = event.getParameter(ICommunityHelpConstants.HELP_CONFIG_FILE_PARAM_ID);
		// Without a config parameter, initialization uses the Flash Builder config.
		if(helpConfigFile == null){
			helpConfigFile = ICommunityHelpConstants.FLASH_BUILDER_CONFIG;
		}
		if (CommunityHelpPlugin.getDefault().initializeHelp(helpConfigFile)) {
			helpShown = showHelp(event);
		}

		// Reached both when initialization fails and when showHelp returns false; the checked
		// window lookup throws ExecutionException when there is no active window.
		if (!helpShown) {
			IWorkbenchWindow window = HandlerUtil.getActiveWorkbenchWindowChecked(event);
			MessageBox mb = new MessageBox(window.getShell());
			mb.setText(Messages.getString("CommunityHelp.noHelpText"));//$NON-NLS-1$
			mb.setMessage(Messages.getString("CommunityHelp.noHelpMessage"));//$NON-NLS-1$
			mb.open();
		}
		
		return null;
	}
}
