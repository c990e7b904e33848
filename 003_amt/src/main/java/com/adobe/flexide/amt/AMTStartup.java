package com.adobe.flexide.amt;

import org.eclipse.ui.IStartup;
import org.eclipse.ui.PlatformUI;

/**
 * Runs the licence sequence when the workbench comes up: initializes AMT, obtains the licence over the
 * product UI, then lets the AMT menu handlers read their labels.
 */
public class AMTStartup implements IStartup {

	/** The product action indicator that obtaining the licence returned; -1 until then. */
	public static int productActionIndicator = -1;

	@Override
	public void earlyStartup() {
		PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
			try {
				Activator.AMT_Initialize();
				// Flash Builder 4.7, as Activator.AMT_FB4_APP_NAME names it.
				productActionIndicator = Activator.AMT_ObtainLicense(Activator.AMT_FB4_APP_NAME, null, null, 4, 7, false);
				RegistrationHandler.initAfterAMT();
				DeactivationHandler.initAfterAMT();
				UpdateHandler.initAfterAMT();
			} catch (Exception e) {
				Activator.getDefault().getLog().error("The licence sequence failed", e);
			}
		});
	}
}
