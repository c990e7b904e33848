package com.adobe.flash.compiler.common;

/**
 * Stand-in for the ActionScript compiler's XML name: a tag's namespace URI and local name. Two names are
 * equal when both parts are.
 */
public class XMLName
{
	private final String fXMLNamespace;
	private final String fName;

	public XMLName(String xmlNamespace, String name)
	{
		fXMLNamespace = xmlNamespace == null ? "" : xmlNamespace; //$NON-NLS-1$
		fName = name == null ? "" : name; //$NON-NLS-1$
	}

	/** The namespace URI; "" when the tag has none. */
	public String getXMLNamespace()
	{
		return fXMLNamespace;
	}

	/** The local name. */
	public String getName()
	{
		return fName;
	}

	@Override
	public boolean equals(Object other)
	{
		if (!(other instanceof XMLName))
			return false;
		XMLName that = (XMLName) other;
		return fXMLNamespace.equals(that.fXMLNamespace) && fName.equals(that.fName);
	}

	@Override
	public int hashCode()
	{
		return 31 * fXMLNamespace.hashCode() + fName.hashCode();
	}

	/** The name in the form {namespace}localName; the local name alone when there is no namespace. */
	@Override
	public String toString()
	{
		return fXMLNamespace.isEmpty() ? fName : "{" + fXMLNamespace + "}" + fName; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
