package com.adobe.flash.compiler.mxml;

import com.adobe.flash.compiler.common.PrefixMap;

/**
 * Stand-in for the ActionScript compiler's MXML dialect: the MXML language a document is written in, told
 * by the language namespace its xmlns attributes declare (MXML 2006 or MXML 2009). A plain value.
 */
public final class MXMLDialect
{
	public static final MXMLDialect MXML_2006 = new MXMLDialect("http://www.adobe.com/2006/mxml", 2006); //$NON-NLS-1$
	public static final MXMLDialect MXML_2009 = new MXMLDialect("http://ns.adobe.com/mxml/2009", 2009); //$NON-NLS-1$

	/** The dialect of a document that declares no language namespace. */
	public static final MXMLDialect DEFAULT = MXML_2009;

	private final String fLanguageNamespace;
	private final int fYear;

	private MXMLDialect(String languageNamespace, int year)
	{
		fLanguageNamespace = languageNamespace;
		fYear = year;
	}

	/** The language namespace URI of the dialect. */
	public String getLanguageNamespace()
	{
		return fLanguageNamespace;
	}

	/** The year of the dialect: 2006 or 2009. */
	public int getYear()
	{
		return fYear;
	}

	/** Whether attribute and tag names may carry a state suffix (name.state): from MXML 2009 on. */
	public boolean isStateful()
	{
		return fYear >= 2009;
	}

	/** The dialect whose language namespace that is; null if none. */
	public static MXMLDialect getMXMLDialect(String languageNamespace)
	{
		if (MXML_2006.fLanguageNamespace.equals(languageNamespace))
			return MXML_2006;
		if (MXML_2009.fLanguageNamespace.equals(languageNamespace))
			return MXML_2009;
		return null;
	}

	/** The dialect of the language namespace the map declares (MXML 2009 first); null if it declares none. */
	public static MXMLDialect getMXMLDialect(PrefixMap prefixMap)
	{
		if (prefixMap == null)
			return null;
		if (prefixMap.containsNamespace(MXML_2009.fLanguageNamespace))
			return MXML_2009;
		if (prefixMap.containsNamespace(MXML_2006.fLanguageNamespace))
			return MXML_2006;
		return null;
	}

	@Override
	public String toString()
	{
		return "MXML " + fYear; //$NON-NLS-1$
	}
}
