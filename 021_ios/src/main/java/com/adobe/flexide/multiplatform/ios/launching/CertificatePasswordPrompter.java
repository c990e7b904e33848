package com.adobe.flexide.multiplatform.ios.launching;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.debug.core.IStatusHandler;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;

/**
 * The prompt for IOSLaunchStatus.PASSWORD_NEEDED (registered under
 * org.eclipse.debug.core.statusHandlers): asks on the UI thread for the password of the signing
 * certificate whose path is the source, and answers it, or null when the dialog is cancelled.
 */
public class CertificatePasswordPrompter implements IStatusHandler
{
	public Object handleStatus(final IStatus status, final Object source)
	{
		final String[] password = new String[1];
		Display.getDefault().syncExec(new Runnable()
		{
			public void run()
			{
				InputDialog dialog = new InputDialog(Display.getDefault().getActiveShell(),
						Messages.getString("CertificatePasswordPrompter.title"), //$NON-NLS-1$
						status.getMessage() + "\n" + source, "", null) //$NON-NLS-1$ //$NON-NLS-2$
				{
					protected int getInputTextStyle()
					{
						return super.getInputTextStyle() | SWT.PASSWORD;
					}
				};
				if (dialog.open() == Window.OK)
					password[0] = dialog.getValue();
			}
		});
		return password[0];
	}
}
