package com.adobe.flexide.as.core.asdoc;

import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.text.AbstractReusableInformationControlCreator;
import org.eclipse.jface.text.IInformationControl;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

/**
 * Creates the ASDoc control a hover turns into when it takes the focus (or F2 is pressed): a
 * resizable control with a tool bar to go back, forward, and to the declaration shown.
 */
public class ASDocHoverControlCreator extends AbstractReusableInformationControlCreator
{
	/**
	 * The tool bar of the focused ASDoc control. Its actions work on the browser given to connect.
	 */
	public static class ASDocToolBarManager extends ToolBarManager
	{
		private ASDocBrowser.BackAction fBackAction = ASDocBrowser.createBackAction();
		private ASDocBrowser.ForwardAction fForwardAction = ASDocBrowser.createForwardAction();
		private ASDocBrowser.OpenDeclarationAction fOpenDeclarationAction = ASDocBrowser.createDeclarationAction();
		private boolean fConnected = false;

		public ASDocToolBarManager()
		{
			super(SWT.FLAT);
			add(fBackAction);
			add(fForwardAction);
			add(fOpenDeclarationAction);
		}

		/**
		 * Binds the actions to the browser; back and forward then follow its history.
		 */
		public void connect(ASDocBrowser browser)
		{
			if (fConnected)
				disconnect();
			fBackAction.connect(browser);
			fForwardAction.connect(browser);
			fOpenDeclarationAction.connect(browser);
			// Nothing to go back or forward to until the history has entries.
			fBackAction.setEnabled(false);
			fForwardAction.setEnabled(false);
			fConnected = true;
		}

		private void disconnect()
		{
			fBackAction.dispose();
			fForwardAction.dispose();
			fOpenDeclarationAction.dispose();
			fConnected = false;
		}

		@Override
		public void dispose()
		{
			if (fConnected)
				disconnect();
			super.dispose();
		}
	}

	@Override
	protected IInformationControl doCreateInformationControl(Shell parent)
	{
		return new ASDocInformationControl(parent, new ASDocToolBarManager());
	}
}
