package com.adobe.flexbuilder.project.internal;

import com.adobe.flexbuilder.project.actionscript.IActionScriptProjectSettings;
import com.adobe.flexbuilder.project.themes.IFlexTheme;
import com.adobe.flexbuilder.project.themes.IFlexThemeFetcher;

import com.adobe.flexbuilder.project.sdks.IFlexSDK;
import com.adobe.flexbuilder.util.FlashPlayerVersion;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.osgi.framework.Version;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Stand-in for the IDE's SDK model: one SDK folder on this machine.
 * Name and versions come from the folder's flex-sdk-description.xml: <name> and <version>
 * (required), <target-player> (Flash Player "major.minor") and <air-version> (optional).
 */
class FlexSDK implements IFlexSDK
{
	static final String DESCRIPTION_FILE = "flex-sdk-description.xml"; //$NON-NLS-1$

	private final String m_name;
	private final IPath m_location;
	private final Version m_version;
	private final FlashPlayerVersion m_targetPlayerVersion;
	private final Version m_airVersion;

	private FlexSDK(String name, IPath location, Version version, FlashPlayerVersion targetPlayerVersion, Version airVersion)
	{
		m_name = name;
		m_location = location;
		m_version = version;
		m_targetPlayerVersion = targetPlayerVersion;
		m_airVersion = airVersion;
	}

	/**
	 * Reads the SDK in folder.
	 *
	 * @throws IOException if the description file is missing, unreadable or lacks a name or version
	 */
	static FlexSDK read(File folder) throws IOException
	{
		File description = new File(folder, DESCRIPTION_FILE);
		Document doc;
		try
		{
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(description);
		}
		catch (ParserConfigurationException | SAXException e)
		{
			throw new IOException(description + ": " + e.getMessage(), e); //$NON-NLS-1$
		}

		String name = elementText(doc, "name"); //$NON-NLS-1$
		String version = elementText(doc, "version"); //$NON-NLS-1$
		if (name == null || name.isEmpty() || version == null)
			throw new IOException(description + ": <name> or <version> missing"); //$NON-NLS-1$

		FlashPlayerVersion targetPlayerVersion = null;
		String targetPlayer = elementText(doc, "target-player"); //$NON-NLS-1$
		if (targetPlayer != null)
		{
			Version v = parseVersion(description, targetPlayer);
			targetPlayerVersion = new FlashPlayerVersion(v.getMajor(), v.getMinor());
		}
		String airVersion = elementText(doc, "air-version"); //$NON-NLS-1$

		return new FlexSDK(name, Path.fromOSString(folder.getAbsolutePath()), parseVersion(description, version),
				targetPlayerVersion, airVersion == null ? null : parseVersion(description, airVersion));
	}

	/** The trimmed text of the first element of that tag, or null if there is none. */
	private static String elementText(Document doc, String tag)
	{
		NodeList nodes = doc.getElementsByTagName(tag);
		if (nodes.getLength() == 0)
			return null;
		return nodes.item(0).getTextContent().trim();
	}

	private static Version parseVersion(File description, String text) throws IOException
	{
		try
		{
			return Version.parseVersion(text);
		}
		catch (IllegalArgumentException e)
		{
			throw new IOException(description + ": bad version " + text, e); //$NON-NLS-1$
		}
	}

	@Override
	public String getName()
	{
		return m_name;
	}

	@Override
	public IPath getLocation()
	{
		return m_location;
	}

	@Override
	public File getAirMobileConfigFile()
	{
		return m_location.append("frameworks/airmobile-config.xml").toFile(); //$NON-NLS-1$
	}

	/**
	 * The implementations of interfaces this SDK supplies: the Android packager (which needs AIR).
	 */
	@Override
	public Object createSDKDependentImplementation(Class<?> type, Object[] arguments, com.adobe.flexbuilder.project.sdks.FlexSDKFeature[] requiredFeatures)
			throws org.eclipse.core.runtime.CoreException
	{
		if (requiredFeatures != null)
		{
			for (com.adobe.flexbuilder.project.sdks.FlexSDKFeature feature : requiredFeatures)
			{
				if (feature == com.adobe.flexbuilder.project.sdks.FlexSDKFeature.AIR && m_airVersion == null)
					throw new org.eclipse.core.runtime.CoreException(org.eclipse.core.runtime.Status.error("The SDK " + m_name + " has no AIR.")); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		Class<?> implementation = null;
		if (type == com.adobe.flexbuilder.project.air.export.IAPKPackager.class)
			implementation = com.adobe.flexbuilder.project.air.export.APKPackager.class;
		if (implementation == null)
			throw new org.eclipse.core.runtime.CoreException(org.eclipse.core.runtime.Status.error("The SDK " + m_name + " has no implementation of " + type.getName())); //$NON-NLS-1$ //$NON-NLS-2$
		try
		{
			Object[] args = arguments == null ? new Object[0] : arguments;
			for (java.lang.reflect.Constructor<?> constructor : implementation.getConstructors())
			{
				if (constructor.getParameterCount() == args.length)
					return constructor.newInstance(args);
			}
			throw new NoSuchMethodException(implementation.getName() + " with " + args.length + " arguments"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		catch (ReflectiveOperationException | IllegalArgumentException e)
		{
			throw new org.eclipse.core.runtime.CoreException(org.eclipse.core.runtime.Status.error(e.getLocalizedMessage(), e));
		}
	}

	@Override
	public Version getVersion()
	{
		return m_version;
	}

	/** The built-in themes Spark, Halo and Mobile, each made on itself; the same for every project. */
	@Override
	public IFlexThemeFetcher getThemeFetcher(IActionScriptProjectSettings settings)
	{
		return new IFlexThemeFetcher()
		{
			@Override
			public IFlexTheme getSparkTheme()
			{
				return theme("Spark"); //$NON-NLS-1$
			}

			@Override
			public IFlexTheme getHaloTheme()
			{
				return theme("Halo"); //$NON-NLS-1$
			}

			@Override
			public IFlexTheme getMobileTheme()
			{
				return theme("Mobile"); //$NON-NLS-1$
			}
		};
	}

	/** A built-in theme of that name. */
	private static IFlexTheme theme(final String name)
	{
		return new IFlexTheme()
		{
			@Override
			public String getName()
			{
				return name;
			}

			@Override
			public String getBaseTheme()
			{
				return name;
			}
		};
	}

	@Override
	public FlashPlayerVersion getTargetPlayerVersion()
	{
		return m_targetPlayerVersion;
	}

	@Override
	public Version getAirVersion()
	{
		return m_airVersion;
	}

	/** The description's air-version, as complete as the description gives it. */
	@Override
	public Version getFullAirVersion()
	{
		return m_airVersion;
	}

	public int getAirDefaultLinkType(boolean mobile)
	{
		return 1;
	}

	public FlashPlayerVersion getAirTargetPlayerVersion(boolean mobile)
	{
		return m_targetPlayerVersion;
	}

	public boolean isFlashSDK()
	{
		return !m_location.append("frameworks/libs/framework.swc").toFile().isFile(); //$NON-NLS-1$
	}
}
