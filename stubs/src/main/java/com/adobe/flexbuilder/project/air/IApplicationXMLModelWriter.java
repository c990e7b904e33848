package com.adobe.flexbuilder.project.air;

import org.w3c.dom.Element;

/**
 * Stand-in for the IDE's project model: changes to an AIR application descriptor's XML.
 */
public interface IApplicationXMLModelWriter
{
	/** The descriptor's root element (application). */
	Element getRootElement();

	/** The child element of parent with the tag name, added when there is none. */
	Element getOrCreateTag(Element parent, String tagName);

	/** The descriptor's DOM document, to create nodes in. */
	org.w3c.dom.Document getDocument();
}
