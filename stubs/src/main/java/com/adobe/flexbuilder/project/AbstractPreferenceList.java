/*
 * Stand-in for the IDE project model (preference lists), kept to what the mobile plug-ins call.
 */
package com.adobe.flexbuilder.project;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractPreferenceList implements IPreferenceList
{
	/** The items, keyed by name. */
	protected Map<String, IPreferenceItem> fItems = new LinkedHashMap<String, IPreferenceItem>();

	protected List<IPreferenceListChangeListener> fListeners = new ArrayList<IPreferenceListChangeListener>();

	public void addChangeListener(IPreferenceListChangeListener listener)
	{
		if (!fListeners.contains(listener))
			fListeners.add(listener);
	}

	public void removeChangeListener(IPreferenceListChangeListener listener)
	{
		fListeners.remove(listener);
	}

	/** The same as addChangeListener. */
	public void addPreferenceListChangeListener(IPreferenceListChangeListener listener)
	{
		addChangeListener(listener);
	}

	/** Reads the list from the XML kept in the store under getPreferenceKey(); an empty value leaves it as it is. */
	@SuppressWarnings("deprecation")
	public void loadFromPreferenceStore(org.eclipse.core.runtime.Preferences store) throws org.eclipse.core.runtime.CoreException
	{
		String xml = store.getString(getPreferenceKey());
		if (xml == null || xml.isEmpty())
			return;
		try
		{
			org.w3c.dom.Document document = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new org.xml.sax.InputSource(new java.io.StringReader(xml)));
			loadFromXml(document);
		}
		catch (Exception e)
		{
			throw new org.eclipse.core.runtime.CoreException(new org.eclipse.core.runtime.Status(org.eclipse.core.runtime.IStatus.ERROR,
					"com.adobe.flexbuilder.project", "Cannot read the preference " + getPreferenceKey(), e)); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/** Writes the list as XML into the store under getPreferenceKey(), as its default value when isDefault. */
	@SuppressWarnings("deprecation")
	public void saveToPrefStore(org.eclipse.core.runtime.Preferences store, boolean isDefault) throws org.eclipse.core.runtime.CoreException
	{
		try
		{
			org.w3c.dom.Document document = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			saveToXml(document);
			java.io.StringWriter writer = new java.io.StringWriter();
			javax.xml.transform.TransformerFactory.newInstance().newTransformer()
					.transform(new javax.xml.transform.dom.DOMSource(document), new javax.xml.transform.stream.StreamResult(writer));
			if (isDefault)
				store.setDefault(getPreferenceKey(), writer.toString());
			else
				store.setValue(getPreferenceKey(), writer.toString());
		}
		catch (org.eclipse.core.runtime.CoreException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new org.eclipse.core.runtime.CoreException(new org.eclipse.core.runtime.Status(org.eclipse.core.runtime.IStatus.ERROR,
					"com.adobe.flexbuilder.project", "Cannot write the preference " + getPreferenceKey(), e)); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}
}
