package com.adobe.flexbuilder.project.internal;

import com.adobe.flexbuilder.project.sdks.IFlexSDKPreferences;
import com.adobe.flexbuilder.util.logging.GlobalLog;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Stand-in for the IDE's project model plug-in: its preferences, its SDK list and its status and
 * log helpers.
 * One shared instance; the preferences (Plugin.getPluginPreferences, savePluginPreferences) are
 * those of the bundle holding this class, kept in the workspace's instance scope.
 */
public class FlexProjectCore extends Plugin
{
	private static final String PLUGIN_ID = "com.adobe.flexbuilder.project"; //$NON-NLS-1$

	private static FlexProjectCore s_default;

	/** Preference: whether an indent is a tab (true, the default) or spaces. */
	public static final String INDENT_USING_TABS = "indentUsingTabs"; //$NON-NLS-1$

	/** Preference: the width of a tab in columns (default 4). */
	public static final String TAB_WIDTH = "tabWidth"; //$NON-NLS-1$

	/** Preference: the number of spaces of an indent made of spaces (default 4). */
	public static final String INDENT_SIZE = "indentSize"; //$NON-NLS-1$

	private static final int DEFAULT_WIDTH = 4;

	private final IFlexSDKPreferences m_sdkPreferences = new FlexSDKPreferences();

	/**
	 * The MXML formatting preferences, as the MXML plug-in keeps them: the formatter reads and the
	 * preference page writes them through it.
	 */
	public interface IMXMLFormatPreferencesProvider
	{
		/** Whether attributes are kept in the preferred order. */
		boolean getKeepAttributesOrganizedPref();

		/** Whether attributes are grouped by the state they apply to. */
		boolean getGroupAttributesByStatePref();

		/** The preferred order of attribute names. */
		String[] getAttributeOrderPref();

		/** Sets all the MXML formatting preferences. */
		void setPrefs(boolean keepAttributesOrganized, boolean alignAttributes, boolean groupAttributesByState,
			String attributeOrder, int maxLineWidth);

		/** Sets all the MXML formatting preferences to their defaults. */
		void setPrefsToDefaults();
	}

	/** The MXML formatting preferences the MXML plug-in set while it runs; null when none. */
	public static IMXMLFormatPreferencesProvider mxmlFormatPreferencesProvider;

	/**
	 * The shared instance, made on first use (this class is no bundle activator).
	 */
	public static synchronized FlexProjectCore getDefault()
	{
		if (s_default == null)
			s_default = new FlexProjectCore();
		return s_default;
	}

	/**
	 * The installed SDKs: the folders the system property "flexide.sdks" names.
	 */
	public IFlexSDKPreferences getFlexSDKPreferences()
	{
		return m_sdkPreferences;
	}

	/** Whether an indent is a tab (preference INDENT_USING_TABS). */
	public boolean isIndentUsingTabs()
	{
		getPluginPreferences().setDefault(INDENT_USING_TABS, true);
		return getPluginPreferences().getBoolean(INDENT_USING_TABS);
	}

	/** The width of a tab in columns (preference TAB_WIDTH). */
	public int getTabWidth()
	{
		getPluginPreferences().setDefault(TAB_WIDTH, DEFAULT_WIDTH);
		return getPluginPreferences().getInt(TAB_WIDTH);
	}

	/** The columns one indent takes: the tab width when indenting with tabs, else the indent size. */
	public int getEffectiveIndentSize()
	{
		if (isIndentUsingTabs())
			return getTabWidth();
		getPluginPreferences().setDefault(INDENT_SIZE, DEFAULT_WIDTH);
		return getPluginPreferences().getInt(INDENT_SIZE);
	}

	/** The text of one indent: a tab, or as many spaces as the indent size. */
	public String getIndentString()
	{
		return isIndentUsingTabs() ? "\t" : " ".repeat(getEffectiveIndentSize()); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * The active shell of the calling (user interface) thread's display, or null if the thread
	 * has no display or no shell is active.
	 */
	public static Shell getActiveShell()
	{
		Display display = Display.getCurrent();
		if (display == null)
			return null;
		return display.getActiveShell();
	}

	/**
	 * An ERROR status of this plug-in with message and exception (which may be null).
	 */
	public static IStatus createErrorStatus(String message, Throwable exception)
	{
		return new Status(IStatus.ERROR, PLUGIN_ID, message, exception);
	}

	/**
	 * Logs message and exception (which may be null) as an error.
	 */
	public static void log(String message, Throwable exception)
	{
		GlobalLog.log(message, exception);
	}
}
