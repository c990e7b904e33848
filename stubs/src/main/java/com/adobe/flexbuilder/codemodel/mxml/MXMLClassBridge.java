package com.adobe.flexbuilder.codemodel.mxml;

import com.adobe.flash.compiler.definitions.IClassDefinition;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.indices.IClassNameIndex;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.codemodel.project.IProjectSpecification;

import org.eclipse.core.runtime.IPath;

/**
 * Stand-in for the code model's bridge from an MXML document (MXMLVersion.getClassBridge) to its
 * project and to the class the document defines: the file a/b/C.mxml under a source folder defines
 * the class a.b.C. It answers anew on each question.
 */
public class MXMLClassBridge
{
	private final IPath fPath;
	private final IProject fProject;

	/**
	 * @param path the document's location; may be null
	 * @param project the project; null to take the one the document's location belongs to
	 */
	public MXMLClassBridge(IPath path, IProject project)
	{
		fPath = path;
		fProject = project;
	}

	/** The document's location; null if none. */
	public IPath getPath()
	{
		return fPath;
	}

	/** The project of the document; null if none. */
	public IProject getIProject()
	{
		if (fProject != null)
			return fProject;
		return fPath == null ? null : CMFactory.getManager().getProjectForFile(fPath);
	}

	/** The specification of the document's project; null if no project. */
	public IProjectSpecification getIProjectSpecification()
	{
		IProject project = getIProject();
		return project == null ? null : project.getSpecification();
	}

	/** The class the document defines; null if it cannot be found. */
	public IClassDefinition getMXMLClass()
	{
		IProject project = getIProject();
		if (project == null || fPath == null)
			return null;
		String name = fPath.removeFileExtension().lastSegment();
		String packageName = project.getPackageNameForFileName(fPath.toOSString());
		String qualifiedName = packageName == null || packageName.isEmpty() || "*".equals(packageName) ? name : packageName + '.' + name; //$NON-NLS-1$
		IClassNameIndex index = (IClassNameIndex) project.getIndex("className"); //$NON-NLS-1$
		return index == null ? null : index.getByQualifiedName(qualifiedName);
	}
}
