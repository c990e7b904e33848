package com.adobe.flexbuilder.codemodel.project;

import com.adobe.flash.compiler.projects.IFlexProject;
import com.adobe.flash.compiler.tree.as.IASNode;
import com.adobe.flash.compiler.tree.as.IFileNode;
import com.adobe.flash.compiler.units.ICompilationUnit;
import com.adobe.flash.compiler.units.IInvisibleCompilationUnit;

import java.util.Collection;

import org.eclipse.core.runtime.IPath;

/**
 * Stand-in for the code model's project: the code model's view of a workspace project, or of the
 * external files (see CMFactory.getManager()). Its files are the .as files of its folder and of its
 * SDK's sources; each is parsed into a syntax tree, from the text of its open document if it has
 * one, else from the file.
 */
public interface IProject
{
	/**
	 * The project's index of that name: "className" (IClassNameIndex), "interface"
	 * (IInterfaceNameIndex), "packageName" (IPackageNameIndex), "functionName" (IFunctionNameIndex),
	 * "variableName" (IVariableNameIndex), "namespaceIndex" (INamespaceNameIndex), "qualifiedNameIndex"
	 * (IQualifiedNameIndex), "visibleComponent" (IVisibleComponentIndex), "searchIndex" (ISearchIndex),
	 * "tagInfo" (ITagInformationIndex); null for any other name.
	 */
	Object getIndex(String name);

	/** The compiler's side of the project. */
	IFlexProject getCompilerProject();

	/** The project's specification. */
	IProjectSpecification getSpecification();

	/**
	 * The compilation unit of the file at that absolute path, over the text of its open document if it
	 * has one, else over the file's text; made and kept open if it was not. Null if the file can be
	 * had neither way.
	 */
	IInvisibleCompilationUnit getDocumentCompilationUnit(String path);

	/** Whether the compilation unit of the file at that path is open. */
	boolean hasDocumentCompilationUnit(String path);

	/** Closes the compilation unit of the file at that path, if open. */
	void closeDocumentCompilationUnit(String path);

	/** The compilation units whose file is the file at that path or includes it. */
	Collection<ICompilationUnit> getLatestIncludingCompilationUnits(String path);

	/** The syntax tree of the project's file at that location; null if it is none of the project's files. */
	IFileNode findFileNodeInProject(IPath path);

	/**
	 * The package a file at that path belongs to by its folder: the folder's path relative to the
	 * project's source folder, with dots ("a.b"; "" in the source folder itself); "*" if the file is in
	 * none of the project's source folders.
	 */
	String getPackageNameForFileName(String path);

	/** The project's compiler configuration. */
	IConfigurator getConfigurator();

	/**
	 * The node of the application class in the tree of the project's main application file (see
	 * IActionScriptProject.getMainApplication): an MXML file's document node, a .as file's first
	 * top-level definition; null if it has none.
	 */
	IASNode getApplicationRoot();
}
