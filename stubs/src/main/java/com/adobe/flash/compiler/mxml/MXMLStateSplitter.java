package com.adobe.flash.compiler.mxml;

import com.adobe.flash.compiler.filespecs.IFileSpecification;
import com.adobe.flash.compiler.parsing.IMXMLToken;
import com.adobe.flash.compiler.problems.ICompilerProblem;

import java.util.Collection;

/**
 * Stand-in for the ActionScript compiler's splitter of MXML names with a state suffix: "label.over" is
 * the base name "label" for the state "over". Only MXML 2009 (and later) names carry states; in MXML
 * 2006, or without a dot, the whole name is the base name and stateName is null.
 */
public class MXMLStateSplitter
{
	/** The name without its state suffix. */
	public final String baseName;

	/** The state the name is for; null if none. */
	public final String stateName;

	/** The offset of the state name's first character (after the dot); -1 if none. */
	public final int stateNameOffset;

	/**
	 * Splits the text of a name token (an attribute name or a tag name).
	 *
	 * @param problems where problems go (none are reported by the stand-in); may be null
	 * @param fileSpec the file the token is of; may be null
	 */
	public MXMLStateSplitter(IMXMLToken nameToken, MXMLDialect dialect, Collection<ICompilerProblem> problems, IFileSpecification fileSpec)
	{
		this(nameToken.getText(), nameToken.getStart(), dialect);
	}

	/**
	 * Splits the name that starts at that offset.
	 */
	public MXMLStateSplitter(String name, int start, MXMLDialect dialect)
	{
		int dot = name == null ? -1 : name.indexOf('.');
		if (dot < 0 || (dialect != null && !dialect.isStateful()))
		{
			baseName = name;
			stateName = null;
			stateNameOffset = -1;
		}
		else
		{
			baseName = name.substring(0, dot);
			stateName = name.substring(dot + 1);
			stateNameOffset = start + dot + 1;
		}
	}
}
