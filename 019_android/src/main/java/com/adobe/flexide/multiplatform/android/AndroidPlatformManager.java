package com.adobe.flexide.multiplatform.android;

import com.adobe.flexbuilder.project.air.IApplicationXMLModelWriter;
import com.adobe.flexbuilder.project.air.build.IApolloXMLBuilderContext2;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexbuilder.project.sdks.IFlexSDK;
import com.adobe.flexide.multiplatform.android.internal.AndroidPlugin;
import com.adobe.flexide.project.multiplatform.IMultiPlatformActionScriptProject;
import com.adobe.flexide.project.multiplatform.IPlatformPermissions;
import com.adobe.flexide.project.multiplatform.MultiPlatformPlugin;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The Android specifics of a project: where its SDK's adb is, the package name an application id
 * gets on a device, and the Android part of an application descriptor:
 * 
 * <pre>
 * &lt;android&gt;
 *     &lt;colorDepth&gt;16bit&lt;/colorDepth&gt;
 *     &lt;manifestAdditions&gt;&lt;![CDATA[&lt;manifest android:installLocation="auto"&gt;
 *         &lt;!--comment of the permission--&gt;
 *         &lt;uses-permission android:name="android.permission.INTERNET"/&gt;
 *     &lt;/manifest&gt;]]&gt;&lt;/manifestAdditions&gt;
 * &lt;/android&gt;
 * </pre>
 */
public class AndroidPlatformManager
{
	private static final String ANDROID = "android"; //$NON-NLS-1$
	private static final String MANIFEST_ADDITIONS = "manifestAdditions"; //$NON-NLS-1$
	private static final String COLOR_DEPTH = "colorDepth"; //$NON-NLS-1$
	private static final String USES_PERMISSION = "uses-permission"; //$NON-NLS-1$
	private static final String ANDROID_NAME = "android:name"; //$NON-NLS-1$

	/** The color depth written when the descriptor sets none (the look of AIR before 3.0). */
	private static final String DEFAULT_COLOR_DEPTH = "16bit"; //$NON-NLS-1$
	private static final List<String> COLOR_DEPTHS = Arrays.asList("16bit", "32bit"); //$NON-NLS-1$ //$NON-NLS-2$

	/** The prefix AIR gives an application id to make the Android package name. */
	private static final String PACKAGE_PREFIX = "air."; //$NON-NLS-1$

	private static AndroidPlatformManager fManager;

	private AndroidPlatformManager()
	{
	}

	public static synchronized AndroidPlatformManager getManager()
	{
		if (fManager == null)
			fManager = new AndroidPlatformManager();
		return fManager;
	}

	/**
	 * The adb program of the project's SDK (of the default SDK for no project).
	 * 
	 * @throws AndroidSDKException when there is no SDK or it has no adb
	 */
	public String getADBPath(IMultiPlatformActionScriptProject project) throws AndroidSDKException
	{
		IFlexSDK sdk;
		if (project != null)
			sdk = project.getProjectSettings() == null ? null : project.getProjectSettings().getFlexSDK();
		else
			sdk = FlexProjectCore.getDefault().getFlexSDKPreferences().getDefaultFlexSDK();
		if (sdk == null || sdk.getLocation() == null)
			throw new AndroidSDKException(Messages.getString("AndroidPlatformManager.NoSDK")); //$NON-NLS-1$
		File adb = sdk.getLocation().append(IAndroidConstants.ADB_PATH).toFile();
		if (!adb.isFile())
			throw new AndroidSDKException(MessageFormat.format(Messages.getString("AndroidPlatformManager.ADBNotFound"), adb.getPath())); //$NON-NLS-1$
		return adb.getAbsolutePath();
	}

	/**
	 * The package name the application of that id has on a device: "air." and the id, each '-' (not
	 * allowed in a package name) made '_'.
	 * 
	 * @throws CoreException for no id
	 */
	public String getUniqueApplicationId(IMultiPlatformActionScriptProject project, String appId) throws CoreException
	{
		if (appId == null || appId.trim().length() == 0)
			throw AndroidPlugin.createCoreException(Messages.getString("AndroidPlatformManager.NoApplicationId"), null); //$NON-NLS-1$
		return PACKAGE_PREFIX + appId.trim().replace('-', '_');
	}

	/**
	 * Sets each permission enabled when the descriptor's manifest additions ask for all its
	 * permission ids, disabled otherwise; an error status when they cannot be read.
	 */
	public IStatus readPermissions(IApplicationXMLModelWriter model, List<IPlatformPermissions> permissions)
	{
		Set<String> requested = new HashSet<String>();
		try
		{
			Document manifest = readManifest(getManifestAdditions(model.getRootElement()));
			if (manifest != null)
			{
				for (Element usesPermission : children(manifest.getDocumentElement(), USES_PERMISSION))
					requested.add(usesPermission.getAttribute(ANDROID_NAME));
			}
		}
		catch (Exception e)
		{
			return FlexProjectCore.createErrorStatus(MessageFormat.format(Messages.getString("AndroidPlatformManager.ManifestAdditionsInvalid"), e.getLocalizedMessage()), e); //$NON-NLS-1$
		}
		for (IPlatformPermissions permission : permissions)
			permission.setEnabled(requested.containsAll(Arrays.asList(permission.getPermissionIDs())));
		return Status.OK_STATUS;
	}

	/**
	 * Writes the enabled permissions (each after its comment) into the descriptor's manifest
	 * additions, and takes out those of the platform's permissions that are not enabled; other
	 * entries of the manifest additions stay.
	 */
	public IStatus writePermissions(IApplicationXMLModelWriter writer, List<IPlatformPermissions> permissions)
	{
		try
		{
			Element android = writer.getOrCreateTag(writer.getRootElement(), ANDROID);
			Element additions = writer.getOrCreateTag(android, MANIFEST_ADDITIONS);
			Document manifest = readManifest(additions);
			if (manifest == null)
			{
				manifest = newDocument("<manifest android:installLocation=\"auto\"/>"); //$NON-NLS-1$
			}
			Element root = manifest.getDocumentElement();

			// the ids and comments of the platform's permissions, all of which are rewritten
			Set<String> known = new HashSet<String>();
			Set<String> comments = new HashSet<String>();
			List<IPlatformPermissions> all = new ArrayList<IPlatformPermissions>();
			List<IPlatformPermissions> platformPermissions = MultiPlatformPlugin.getDefault().getPlatformPermissions(AndroidPlatform.ANDROID_PLATFORM_ID);
			if (platformPermissions != null)
				all.addAll(platformPermissions);
			if (permissions != null)
				all.addAll(permissions);
			for (IPlatformPermissions permission : all)
			{
				known.addAll(Arrays.asList(permission.getPermissionIDs()));
				if (permission.getComment() != null)
					comments.add(permission.getComment().trim());
			}
			NodeList nodes = root.getChildNodes();
			for (int i = nodes.getLength() - 1; i >= 0; i--)
			{
				Node node = nodes.item(i);
				boolean remove = node instanceof Comment && comments.contains(((Comment)node).getData().trim())
					|| node instanceof Element && USES_PERMISSION.equals(node.getNodeName()) && known.contains(((Element)node).getAttribute(ANDROID_NAME))
					|| node.getNodeType() == Node.TEXT_NODE && node.getNodeValue().trim().length() == 0;
				if (remove)
					root.removeChild(node);
			}
			if (permissions != null)
			{
				for (IPlatformPermissions permission : permissions)
				{
					if (!permission.isEnabled())
						continue;
					if (permission.getComment() != null && permission.getComment().trim().length() > 0)
						root.appendChild(manifest.createComment(permission.getComment().trim()));
					for (String id : permission.getPermissionIDs())
					{
						Element usesPermission = manifest.createElement(USES_PERMISSION);
						usesPermission.setAttribute(ANDROID_NAME, id);
						root.appendChild(usesPermission);
					}
				}
			}
			while (additions.getFirstChild() != null)
				additions.removeChild(additions.getFirstChild());
			additions.appendChild(writer.getDocument().createCDATASection(toText(manifest)));
			return Status.OK_STATUS;
		}
		catch (Exception e)
		{
			return FlexProjectCore.createErrorStatus(MessageFormat.format(Messages.getString("AndroidPlatformManager.ManifestAdditionsInvalid"), e.getLocalizedMessage()), e); //$NON-NLS-1$
		}
	}

	/**
	 * Writes the color depth into the descriptor (16bit when it sets none); an error status when it
	 * sets one Android does not know.
	 */
	public IStatus writeColorDepth(IApplicationXMLModelWriter writer)
	{
		Element android = writer.getOrCreateTag(writer.getRootElement(), ANDROID);
		Element colorDepth = writer.getOrCreateTag(android, COLOR_DEPTH);
		String value = colorDepth.getTextContent().trim();
		if (value.length() == 0)
		{
			colorDepth.setTextContent(DEFAULT_COLOR_DEPTH);
			return Status.OK_STATUS;
		}
		if (!COLOR_DEPTHS.contains(value))
			return FlexProjectCore.createErrorStatus(MessageFormat.format(Messages.getString("AndroidPlatformManager.InvalidColorDepth"), value), null); //$NON-NLS-1$
		return Status.OK_STATUS;
	}

	/**
	 * Reports the Android settings of the descriptor that are not valid: manifest additions that
	 * cannot be read, an unknown color depth. A descriptor that is no XML is left to the build.
	 */
	public void validateAppXml(IMultiPlatformActionScriptProject project, IFile applicationXml, IApolloXMLBuilderContext2 context)
	{
		if (applicationXml == null || applicationXml.getLocation() == null || context == null)
			return;
		String text;
		Element root;
		try
		{
			byte[] bytes = Files.readAllBytes(applicationXml.getLocation().toFile().toPath());
			text = new String(bytes, StandardCharsets.UTF_8);
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			root = factory.newDocumentBuilder().parse(new ByteArrayInputStream(bytes)).getDocumentElement();
		}
		catch (Exception e)
		{
			return;
		}
		Element android = child(root, ANDROID);
		if (android == null)
			return;
		try
		{
			readManifest(child(android, MANIFEST_ADDITIONS));
		}
		catch (Exception e)
		{
			context.addProblem(applicationXml, IMarker.SEVERITY_ERROR,
					MessageFormat.format(Messages.getString("AndroidPlatformManager.ManifestAdditionsInvalid"), e.getLocalizedMessage()), lineOf(text, MANIFEST_ADDITIONS)); //$NON-NLS-1$
		}
		Element colorDepth = child(android, COLOR_DEPTH);
		if (colorDepth != null && !COLOR_DEPTHS.contains(colorDepth.getTextContent().trim()))
		{
			context.addProblem(applicationXml, IMarker.SEVERITY_ERROR,
					MessageFormat.format(Messages.getString("AndroidPlatformManager.InvalidColorDepth"), colorDepth.getTextContent().trim()), lineOf(text, COLOR_DEPTH)); //$NON-NLS-1$
		}
	}

	/** The line (1-based) of the first start tag of the name in the text; 0 when none. */
	private static int lineOf(String text, String tagName)
	{
		int at = text.indexOf("<" + tagName); //$NON-NLS-1$
		if (at < 0)
			return 0;
		int line = 1;
		for (int i = 0; i < at; i++)
		{
			if (text.charAt(i) == '\n')
				line++;
		}
		return line;
	}

	private static Element getManifestAdditions(Element root)
	{
		Element android = root == null ? null : child(root, ANDROID);
		return android == null ? null : child(android, MANIFEST_ADDITIONS);
	}

	/** The manifest the element's text holds; null when there is no element or it is empty. */
	private static Document readManifest(Element additions) throws Exception
	{
		if (additions == null)
			return null;
		String text = additions.getTextContent().trim();
		if (text.length() == 0)
			return null;
		return newDocument(text);
	}

	/** The manifest text as a document; the android: prefix is kept as part of the names. */
	private static Document newDocument(String text) throws Exception
	{
		InputStream in = new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
	}

	/**
	 * The manifest as text, each child of its element on a line of its own. The manifest text knows no
	 * declaration of the android: prefix, so it is written by hand rather than by an XML serializer.
	 */
	private static String toText(Document manifest)
	{
		StringBuilder text = new StringBuilder();
		write(manifest.getDocumentElement(), "", text); //$NON-NLS-1$
		return text.toString().trim();
	}

	private static void write(Node node, String indent, StringBuilder text)
	{
		if (node instanceof Comment)
		{
			text.append(indent).append("<!--").append(((Comment)node).getData()).append("-->\n"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		else if (node instanceof Element)
		{
			Element element = (Element)node;
			text.append(indent).append('<').append(element.getTagName());
			for (int i = 0; i < element.getAttributes().getLength(); i++)
			{
				Node attribute = element.getAttributes().item(i);
				text.append(' ').append(attribute.getNodeName()).append("=\"").append(escape(attribute.getNodeValue())).append('"'); //$NON-NLS-1$
			}
			NodeList children = element.getChildNodes();
			if (children.getLength() == 0)
			{
				text.append("/>\n"); //$NON-NLS-1$
				return;
			}
			text.append(">\n"); //$NON-NLS-1$
			for (int i = 0; i < children.getLength(); i++)
				write(children.item(i), indent + "\t", text); //$NON-NLS-1$
			text.append(indent).append("</").append(element.getTagName()).append(">\n"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		else if (node.getNodeType() == Node.TEXT_NODE && node.getNodeValue().trim().length() > 0)
		{
			text.append(indent).append(escape(node.getNodeValue().trim())).append('\n');
		}
	}

	private static String escape(String value)
	{
		return value.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
	}

	private static Element child(Element parent, String name)
	{
		List<Element> found = children(parent, name);
		return found.isEmpty() ? null : found.get(0);
	}

	private static List<Element> children(Element parent, String name)
	{
		List<Element> found = new ArrayList<Element>();
		NodeList nodes = parent.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++)
		{
			Node node = nodes.item(i);
			if (node instanceof Element && name.equals(node.getLocalName() != null ? node.getLocalName() : node.getNodeName()))
				found.add((Element)node);
		}
		return found;
	}
}
