/*
 * Stand-in for the IDE project model (class path entries), kept to what the mobile plug-ins call.
 */
package com.adobe.flexbuilder.project;

import com.adobe.flexbuilder.project.actionscript.IActionScriptProjectSettings;

public final class ClassPathEntryFactory
{
	private ClassPathEntryFactory()
	{
	}

	public static IClassPathEntry newEntry(final int kind, final String value, IActionScriptProjectSettings settings)
	{
		return new IClassPathEntry()
		{
			private String fSourceValue;

			public int getKind()
			{
				return kind;
			}

			public String getValue()
			{
				return value;
			}

			public String getSourceValue()
			{
				return fSourceValue;
			}

			public void setSourceValue(String sourceValue)
			{
				fSourceValue = sourceValue;
			}
		};
	}
}
