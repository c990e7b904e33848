/*
 * Stand-in for the IDE project model (class path entries), kept to what the mobile plug-ins call.
 */
package com.adobe.flexbuilder.project;

public interface IClassPathEntry
{
	int getKind();

	String getValue();

	String getSourceValue();

	void setSourceValue(String sourceValue);
}
