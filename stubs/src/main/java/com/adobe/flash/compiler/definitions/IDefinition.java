package com.adobe.flash.compiler.definitions;

import com.adobe.flash.compiler.common.ASModifier;
import com.adobe.flash.compiler.definitions.metadata.IMetaTag;
import com.adobe.flash.compiler.definitions.references.INamespaceReference;
import com.adobe.flash.compiler.projects.ICompilerProject;
import com.adobe.flash.compiler.scopes.IASScope;
import com.adobe.flash.compiler.tree.as.IDefinitionNode;

/**
 * Stand-in for the ActionScript compiler's definition (of a package, class, interface, function,
 * variable, parameter, namespace or metadata event/style/effect): what a declaration in a source file
 * says, with the offsets of the declaration in that file. Types are resolved through the declaring
 * file's imports, its package and the project's files.
 */
public interface IDefinition
{
	/** The simple name, such as Button. */
	String getBaseName();

	/** The qualified name: package name + "." + base name for a package member, else the base name. */
	String getQualifiedName();

	/** The name of the package the definition is in; "" for the unnamed package. */
	String getPackageName();

	/** The path of the file that defines it. */
	String getContainingFilePath();

	/** The path of the source file that defines it (the same file in the stand-in). */
	String getContainingSourceFilePath(ICompilerProject project);

	/** The path of the source file that defines it. */
	String getSourcePath();

	/** The offset of the start of the declaration; -1 if it has no source. */
	int getStart();

	/** The offset just after the end of the declaration; -1 if it has no source. */
	int getEnd();

	/** The offset of the start of the declared name; -1 if none. */
	int getNameStart();

	/** The offset just after the declared name; -1 if none. */
	int getNameEnd();

	/** The syntax tree node of the declaration; null if none (implicit definitions). */
	IDefinitionNode getNode();

	/** The scope that contains the definition. */
	IASScope getContainingScope();

	/** The definition that contains this one (its class, function or package); null at file level. */
	IDefinition getParent();

	/** The nearest enclosing definition (this one excluded) that is of that type; null if none. */
	<T extends IDefinition> T getAncestorOfType(Class<T> type);

	/** The namespace (public, private, protected, internal or a user namespace) of the definition. */
	INamespaceReference getNamespaceReference();

	/** The type as written in the declaration (the return type for a function); "" when none is written. */
	String getTypeAsDisplayString();

	/** The definition of the type as written, resolved in the given project; null if it does not resolve. */
	ITypeDefinition resolveType(ICompilerProject project);

	/** Whether a metadata tag of that name decorates the definition. */
	boolean hasMetaTagByName(String name);

	/** The first metadata tag of that name on the definition, such as [Deprecated]; null if none. */
	IMetaTag getMetaTagByName(String name);

	/** All metadata tags of that name on the definition, in source order. */
	IMetaTag[] getMetaTagsByName(String name);

	/** All metadata tags on the definition, in source order. */
	IMetaTag[] getAllMetaTags();

	/** Whether the definition carries that modifier (static, final, override, dynamic, native, virtual). */
	boolean hasModifier(ASModifier modifier);

	/** Whether the compiler made the definition up (a default constructor, "this", "arguments"...). */
	boolean isImplicit();

	/** Whether the definition stands only until a real one is found (never, in the stand-in). */
	boolean isContingent();

	boolean isPublic();

	boolean isPrivate();

	boolean isProtected();

	boolean isInternal();
}
