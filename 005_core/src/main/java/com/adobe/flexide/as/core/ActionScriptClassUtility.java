package com.adobe.flexide.as.core;

import com.adobe.flash.compiler.definitions.IParameterDefinition;
import com.adobe.flash.compiler.projects.ICompilerProject;

/**
 * How the parameters of an existing function are written again in generated code and signatures.
 */
public class ActionScriptClassUtility
{
	private ActionScriptClassUtility()
	{
	}

	/**
	 * @return the parameter's name; "rest" for a nameless ...rest parameter and "arg" for another
	 *         nameless one
	 */
	public static String getArgumentName(IParameterDefinition parameter)
	{
		String name = parameter.getBaseName();
		if (name == null || name.length() == 0)
			return parameter.isRest() ? "rest" : "arg"; //$NON-NLS-1$ //$NON-NLS-2$
		return name;
	}

	/**
	 * The parameter's default value as ActionScript source: strings quoted, whole numbers without
	 * a fraction, null as "null".
	 * 
	 * @return the default value, or null when the parameter has none
	 */
	public static String getDefaultValue(ICompilerProject project, IParameterDefinition parameter)
	{
		if (!parameter.hasDefaultValue())
			return null;

		Object value = parameter.resolveDefaultValue(project);
		if (value == null)
			return "null"; //$NON-NLS-1$
		if (value instanceof String)
			return "\"" + escape((String)value) + "\""; //$NON-NLS-1$ //$NON-NLS-2$
		if (value instanceof Double || value instanceof Float)
		{
			double d = ((Number)value).doubleValue();
			if (!Double.isNaN(d) && !Double.isInfinite(d) && d == Math.rint(d) && Math.abs(d) < 1e15)
				return Long.toString((long)d);
			return Double.toString(d);
		}
		return value.toString();
	}

	private static String escape(String s)
	{
		StringBuilder out = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			switch (c)
			{
			case '"':
				out.append("\\\""); //$NON-NLS-1$
				break;
			case '\\':
				out.append("\\\\"); //$NON-NLS-1$
				break;
			case '\n':
				out.append("\\n"); //$NON-NLS-1$
				break;
			case '\r':
				out.append("\\r"); //$NON-NLS-1$
				break;
			case '\t':
				out.append("\\t"); //$NON-NLS-1$
				break;
			default:
				out.append(c);
			}
		}
		return out.toString();
	}
}
