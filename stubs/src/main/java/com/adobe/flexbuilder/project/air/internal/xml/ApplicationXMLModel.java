package com.adobe.flexbuilder.project.air.internal.xml;

import java.io.InputStream;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the IDE's model of an AIR application descriptor, read from its URL: only the root
 * content (application/initialWindow/content).
 */
public class ApplicationXMLModel
{
	private final Document fDocument;

	/** Reads the descriptor; throws when it cannot be read or is not XML. */
	public ApplicationXMLModel(URL url) throws Exception
	{
		try (InputStream in = url.openStream())
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			fDocument = factory.newDocumentBuilder().parse(in);
		}
	}

	/** The initial window's content; null when the descriptor has none. */
	public RootContent getRootContent()
	{
		Element root = fDocument.getDocumentElement();
		if (root == null || !"application".equals(root.getLocalName())) //$NON-NLS-1$
			return null;
		Element window = child(root, "initialWindow"); //$NON-NLS-1$
		Element content = window == null ? null : child(window, "content"); //$NON-NLS-1$
		if (content == null)
			return null;
		String text = content.getTextContent().trim();
		return new RootContent(text.isEmpty() ? null : text);
	}

	private static Element child(Element parent, String localName)
	{
		NodeList children = parent.getChildNodes();
		for (int i = 0; i < children.getLength(); i++)
		{
			Node node = children.item(i);
			if (node instanceof Element && localName.equals(node.getLocalName()))
				return (Element) node;
		}
		return null;
	}
}
