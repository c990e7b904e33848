package com.adobe.flash.compiler.mxml;

/**
 * Stand-in for the ActionScript compiler's MXML namespace attribute: xmlns="uri" or xmlns:prefix="uri"
 * in a tag (MXMLData makes one for each such attribute).
 */
public class MXMLNamespaceAttributeData extends MXMLTagAttributeData
{
	MXMLNamespaceAttributeData(MXMLTagData parent, String rawName, int start, MXMLDialect dialect)
	{
		super(parent, rawName, start, dialect);
	}

	/** Whether an attribute of that name declares a namespace. */
	static boolean isNamespaceAttribute(String rawName)
	{
		return rawName.equals("xmlns") || rawName.startsWith("xmlns:"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** The prefix the attribute declares; "" for the default namespace (xmlns="uri"). */
	public String getNamespacePrefix()
	{
		String name = getRawName();
		return name.startsWith("xmlns:") ? name.substring("xmlns:".length()) : ""; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	/** The namespace URI the attribute declares; "" while it has no value. */
	public String getNamespace()
	{
		String value = getRawValue();
		return value == null ? "" : value; //$NON-NLS-1$
	}
}
