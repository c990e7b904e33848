package com.adobe.flexbuilder.codemodel.search;

/**
 * Stand-in for the code model's occurrence found in a SWC library. The stand-in index reads no SWC
 * and never reports one.
 */
public interface ISWCOccurrence extends IDefinitionOccurrence
{
	/** The SWC's name. */
	String getSWCName();
}
