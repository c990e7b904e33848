package com.adobe.flexbuilder.project.air.internal.xml;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.adobe.flexbuilder.project.air.IApplicationXMLModel;
import com.adobe.flexbuilder.project.air.IApplicationXMLModelWriter;

/**
 * Stand-in for the IDE's model of an AIR application descriptor, read from its URL: only the root
 * content (application/initialWindow/content), the ids, and changes to the XML written back with
 * write.
 */
public class ApplicationXMLModel implements IApplicationXMLModel, IApplicationXMLModelWriter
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

	/** Reads the descriptor from the stream (left open); throws when it is not XML. */
	public ApplicationXMLModel(InputStream in) throws Exception
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		fDocument = factory.newDocumentBuilder().parse(in);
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

	public String getAppId()
	{
		return childText("id"); //$NON-NLS-1$
	}

	public String getPublisherId()
	{
		return childText("publisherID"); //$NON-NLS-1$
	}

	/** Sets the application's id (application/id). */
	public void setAppId(String appId)
	{
		Element root = getRootElement();
		if (root != null)
			getOrCreateTag(root, "id").setTextContent(appId); //$NON-NLS-1$
	}

	public org.w3c.dom.Document getDocument()
	{
		return fDocument;
	}

	public Element getRootElement()
	{
		return fDocument.getDocumentElement();
	}

	public Element getOrCreateTag(Element parent, String tagName)
	{
		Element existing = child(parent, tagName);
		if (existing != null)
			return existing;
		Element created = fDocument.createElementNS(parent.getNamespaceURI(), tagName);
		parent.appendChild(created);
		return created;
	}

	/** Writes the XML, as changed, to out. */
	public void write(OutputStream out) throws Exception
	{
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8"); //$NON-NLS-1$
		transformer.transform(new DOMSource(fDocument), new StreamResult(out));
	}

	private String childText(String localName)
	{
		Element root = getRootElement();
		Element element = root == null ? null : child(root, localName);
		if (element == null)
			return null;
		String text = element.getTextContent().trim();
		return text.isEmpty() ? null : text;
	}
}
