package com.adobe.flexide.editorcore;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The editor core plug-in: shared by the ActionScript, CSS and MXML editors.
 */
public class EditorCore extends AbstractUIPlugin
{
	public static final String PLUGIN_ID = "com.adobe.flexide.editorcore"; //$NON-NLS-1$

	private static EditorCore plugin;

	@Override
	public void start(BundleContext context) throws Exception
	{
		super.start(context);
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception
	{
		plugin = null;
		super.stop(context);
	}

	public static EditorCore getDefault()
	{
		return plugin;
	}

	public static void log(String message, Throwable e)
	{
		getDefault().getLog().log(new Status(IStatus.ERROR, PLUGIN_ID, message, e));
	}
}
