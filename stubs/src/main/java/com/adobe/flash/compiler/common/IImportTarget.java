package com.adobe.flash.compiler.common;

/**
 * Stand-in for the ActionScript compiler's import target: what an import statement names, either one
 * definition (import a.b.C) or a whole package (import a.b.*). See ImportTarget.
 */
public interface IImportTarget
{
	/** Whether the import names a whole package (a.b.*). */
	boolean isWildcard();

	/** The package part: "a.b" for both a.b.C and a.b.*; "" for a top-level name. */
	String getTargetPackage();

	/** The last part: "C" for a.b.C, "*" for a.b.*. */
	String getTargetName();

	/**
	 * The qualified name the import gives the short name: for a.b.* any name N gives a.b.N; for a.b.C
	 * only C gives a.b.C. A qualified name is given back as it is when the import covers it (a.b.N for
	 * a.b.*, a.b.C for a.b.C). Null when the import does not cover the name.
	 */
	String getQualifiedName(String name);
}
