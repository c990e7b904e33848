package com.adobe.flash.compiler.units;

import com.adobe.flash.compiler.units.requests.IRequest;
import com.adobe.flash.compiler.units.requests.ISyntaxTreeRequestResult;

import java.util.List;

/**
 * Stand-in for the ActionScript compiler's compilation unit: one source file.
 */
public interface ICompilationUnit
{
	/** The absolute path of the unit's file. */
	String getAbsoluteFilename();

	/** The syntax tree of the unit's current text. */
	IRequest<ISyntaxTreeRequestResult> getSyntaxTreeRequest();

	/** The fully qualified names of the public definitions at the top level of the file. */
	List<String> getQualifiedNames() throws InterruptedException;
}
