package com.adobe.flexbuilder.project;

/**
 * Stand-in for the IDE's project model: the ways an application is launched (run, debug, profile),
 * each tied to the Eclipse launch mode identifier of the same name.
 */
public final class LaunchMode
{
	public static final LaunchMode RUN = new LaunchMode("run"); //$NON-NLS-1$

	public static final LaunchMode DEBUG = new LaunchMode("debug"); //$NON-NLS-1$

	public static final LaunchMode PROFILE = new LaunchMode("profile"); //$NON-NLS-1$

	/** The three modes, in the order run, debug, profile. */
	public static final LaunchMode[] ALL_MODES = { RUN, DEBUG, PROFILE };

	private final String fModeIdentifier;

	private LaunchMode(String modeIdentifier)
	{
		fModeIdentifier = modeIdentifier;
	}

	/** The Eclipse launch mode identifier, e.g. "debug". */
	public String getModeIdentifier()
	{
		return fModeIdentifier;
	}

	/** The mode of an Eclipse launch mode identifier; null for any other identifier. */
	public static LaunchMode fromModeIdentifier(String modeIdentifier)
	{
		for (LaunchMode mode : ALL_MODES)
		{
			if (mode.fModeIdentifier.equals(modeIdentifier))
				return mode;
		}
		return null;
	}

	@Override
	public String toString()
	{
		return fModeIdentifier;
	}
}
