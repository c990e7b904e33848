package com.adobe.flexbuilder.codemodel.tooling.partitioner;

/**
 * Stand-in for the code model's partition scanner factory.
 */
public class PartitionScannerFactory
{
	/**
	 * A new partition scanner for the language: "as" (ActionScript) gives ASPartitionScanner, "css"
	 * CSSPartitionScanner, "mxml" MXMLPartitionScanner. The stand-in has no scanner for other languages
	 * and gives null for them.
	 */
	public static IPartitionScanner createScanner(String language)
	{
		if ("as".equals(language)) //$NON-NLS-1$
			return new ASPartitionScanner();
		if ("css".equals(language)) //$NON-NLS-1$
			return new CSSPartitionScanner();
		if ("mxml".equals(language)) //$NON-NLS-1$
			return new MXMLPartitionScanner();
		return null;
	}
}
