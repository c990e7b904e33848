package com.adobe.flexbuilder.codemodel.common;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Part of the stand-in code model (see CMFactory): the catalog (catalog.xml) of a SWC library, which
 * lists the classes the library defines (script/def id="pkg:Name") and its MXML components
 * (component className="pkg:Name" name="Tag" uri="namespace" icon="path in the SWC"). A catalog is read
 * once per modification of the SWC file.
 */
final class SWCCatalog
{
	/** An MXML component of the library. */
	static final class Component
	{
		final String uri;
		final String name;
		final String className;
		final String icon;

		Component(String uri, String name, String className, String icon)
		{
			this.uri = uri;
			this.name = name;
			this.className = className;
			this.icon = icon;
		}
	}

	private static final Map<String, SWCCatalog> cache = new HashMap<String, SWCCatalog>();

	final File swc;
	private final long fModified;
	private final Set<String> fClasses = new HashSet<String>();
	private final List<Component> fComponents = new ArrayList<Component>();

	private SWCCatalog(File swc)
	{
		this.swc = swc;
		fModified = swc.lastModified();
	}

	/** The catalog of the SWC file; an empty one if the file is no readable SWC. */
	static synchronized SWCCatalog of(File swc)
	{
		String key = swc.getAbsolutePath();
		SWCCatalog catalog = cache.get(key);
		if (catalog == null || catalog.fModified != swc.lastModified())
		{
			catalog = new SWCCatalog(swc);
			catalog.read();
			cache.put(key, catalog);
		}
		return catalog;
	}

	private void read()
	{
		try (ZipFile zip = new ZipFile(swc))
		{
			ZipEntry entry = zip.getEntry("catalog.xml"); //$NON-NLS-1$
			if (entry == null)
				return;
			Document document;
			try (InputStream in = zip.getInputStream(entry))
			{
				document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
			}
			NodeList defs = document.getElementsByTagName("def"); //$NON-NLS-1$
			for (int i = 0; i < defs.getLength(); i++)
			{
				fClasses.add(toQualifiedName(((Element) defs.item(i)).getAttribute("id"))); //$NON-NLS-1$
			}
			NodeList components = document.getElementsByTagName("component"); //$NON-NLS-1$
			for (int i = 0; i < components.getLength(); i++)
			{
				Element component = (Element) components.item(i);
				fComponents.add(new Component(component.getAttribute("uri"), //$NON-NLS-1$
						component.getAttribute("name"), //$NON-NLS-1$
						toQualifiedName(component.getAttribute("className")), //$NON-NLS-1$
						component.getAttribute("icon"))); //$NON-NLS-1$
			}
		}
		catch (Exception e)
		{
			// not a SWC, or a damaged one: it defines nothing
		}
	}

	/** "mx.controls:Button" gives "mx.controls.Button". */
	private static String toQualifiedName(String catalogName)
	{
		return catalogName.replace(':', '.');
	}

	boolean definesClass(String qualifiedName)
	{
		return fClasses.contains(qualifiedName);
	}

	/** The component of that namespace and tag name; null if none. */
	Component componentForTag(String uri, String name)
	{
		for (Component component : fComponents)
		{
			if (component.uri.equals(uri) && component.name.equals(name))
				return component;
		}
		return null;
	}

	/** The component of that class; null if none. */
	Component componentForClass(String qualifiedName)
	{
		for (Component component : fComponents)
		{
			if (component.className.equals(qualifiedName))
				return component;
		}
		return null;
	}
}
