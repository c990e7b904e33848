/*
 * A base command handler that loads a help configuration and then hands off to the subclass's
 * showHelp. The configuration name comes from the command's productHelpConfig parameter, or
 * defaults to FLASH_BUILDER_CONFIG. If loading fails or showHelp returns false, a message box
 * shows the noHelp message strings. execute always returns null.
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

	/**
	 * Opens the help window based on the command executed and the parameters passed
	 */
	protected abstract boolean showHelp(ExecutionEvent event);

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		
		boolean helpShown = false;
		
		String helpConfigFile = event.getParameter(ICommunityHelpConstants.HELP_CONFIG_FILE_PARAM_ID);
		
		if (helpConfigFile == null)
			helpConfigFile = ICommunityHelpConstants.FLASH_BUILDER_CONFIG;
		
		
		if (CommunityHelpPlugin.getDefault().initializeHelp(helpConfigFile)) {
			// showHelp runs only after initializeHelp succeeds; otherwise helpShown stays false.
			helpShown = showHelp(event);
		}
		if (!helpShown) {
			// The checked lookup throws ExecutionException when no active window exists.
			IWorkbenchWindow window = HandlerUtil.getActiveWorkbenchWindowChecked(event);
			MessageBox mb = new MessageBox(window.getShell());
			mb.setText(Messages.getString("CommunityHelp.noHelpText")); //$NON-NLS-1$
			mb.setMessage(Messages.getString("CommunityHelp.noHelpMessage")); //$NON-NLS-1$
			mb.open();
		}
		return null;
	}
	
}
