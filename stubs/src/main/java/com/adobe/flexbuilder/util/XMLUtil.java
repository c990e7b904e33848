package com.adobe.flexbuilder.util;

/**
 * Stand-in for the utilities' XML helpers: escaping text for XML attribute values.
 */
public class XMLUtil
{
	private XMLUtil()
	{
	}

	/**
	 * The text as an attribute value written between double quotes: &amp;, &lt;, &gt;, " and ' as
	 * entities.
	 */
	public static String escapeAttributeValue(String text)
	{
		if (text == null)
			return null;
		StringBuilder result = new StringBuilder(text.length());
		for (char c : text.toCharArray())
		{
			switch (c)
			{
				case '&':
					result.append("&amp;"); //$NON-NLS-1$
					break;
				case '<':
					result.append("&lt;"); //$NON-NLS-1$
					break;
				case '>':
					result.append("&gt;"); //$NON-NLS-1$
					break;
				case '"':
					result.append("&quot;"); //$NON-NLS-1$
					break;
				case '\'':
					result.append("&apos;"); //$NON-NLS-1$
					break;
				default:
					result.append(c);
			}
		}
		return result.toString();
	}

	/**
	 * The text for an XML file written without an encoding declaration: escaped as an attribute value,
	 * with characters outside ASCII and control characters (line ends, tabs) as numeric character
	 * references.
	 */
	public static String escapeForNonEncoded(String text)
	{
		if (text == null)
			return null;
		String escaped = escapeAttributeValue(text);
		StringBuilder result = new StringBuilder(escaped.length());
		for (char c : escaped.toCharArray())
		{
			if (c > 126 || c < 32)
				result.append("&#").append((int) c).append(';'); //$NON-NLS-1$
			else
				result.append(c);
		}
		return result.toString();
	}

	/** The element's attribute; null when node is not an element or has no such attribute. */
	public static String getAttribute(org.w3c.dom.Node node, String name)
	{
		if (!(node instanceof org.w3c.dom.Element) || !((org.w3c.dom.Element) node).hasAttribute(name))
			return null;
		return ((org.w3c.dom.Element) node).getAttribute(name);
	}

	/** The nodes the XPath expression selects from node; an empty list when it selects none. */
	public static org.w3c.dom.NodeList selectNodes(org.w3c.dom.Node node, String xpath)
	{
		try
		{
			return (org.w3c.dom.NodeList) javax.xml.xpath.XPathFactory.newInstance().newXPath().evaluate(xpath, node,
					javax.xml.xpath.XPathConstants.NODESET);
		}
		catch (javax.xml.xpath.XPathExpressionException e)
		{
			throw new IllegalArgumentException(e);
		}
	}
}
