package com.adobe.flexbuilder.codemodel.common;

import com.adobe.flash.compiler.common.XMLName;
import com.adobe.flash.compiler.definitions.IClassDefinition;
import com.adobe.flash.compiler.definitions.IDefinition;
import com.adobe.flash.compiler.projects.IFlexProject;
import com.adobe.flash.compiler.tree.as.IASNode;
import com.adobe.flash.compiler.tree.as.IFileNode;
import com.adobe.flash.compiler.units.ICompilationUnit;
import com.adobe.flash.compiler.units.IInvisibleCompilationUnit;
import com.adobe.flexbuilder.codemodel.internal.common.SourceText;
import com.adobe.flexbuilder.codemodel.internal.project.Project;
import com.adobe.flexbuilder.codemodel.mxml.MXMLVersion;
import com.adobe.flexbuilder.codemodel.project.IConfigurator;
import com.adobe.flexbuilder.codemodel.project.IFlexIDEProjectSpecification;
import com.adobe.flexbuilder.codemodel.project.IProjectSpecification;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexbuilder.project.sdks.IFlexSDK;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.IPath;

/**
 * Part of the stand-in code model (see CMFactory): the code model project of a registered workspace
 * project, or the external project (no workspace project). Its files are
 * <ul>
 * <li>the .as files under the project's folder (for the external project: the external files
 * registered with the registrar), and</li>
 * <li>the .as files of the default SDK's sources: those under the SDK folder's "frameworks" folder
 * (see FlexProjectCore's SDK preferences).</li>
 * </ul>
 * Each file is parsed into a syntax tree (see FileUnit) from its current text: that of its open
 * document registered with the code model, else the file's; a tree is parsed again only when the text
 * changed. The indices (see ProjectIndices) answer from the definitions of the files' trees, looked at
 * anew when a file or a document changed.
 * <p>
 * A class the source files do not define may still be found for the MXML tag index and the SWC
 * manager: a class a.b.C defined by an .mxml file a/b/C.mxml of the project, or listed by the catalog of
 * a SWC file in the project's folder (see ClassDefinition).
 */
final class CMProject extends Project
{
	/** The folder of the SDK whose .as files count as the project's files. */
	private static final String SDK_SOURCES = "frameworks"; //$NON-NLS-1$

	/** The workspace project; null for the external project. */
	final org.eclipse.core.resources.IProject fProject;

	private final CompilerProject fCompilerProject = new CompilerProject(this);

	/** The compilation units of the files, by absolute path. */
	private final Map<String, FileUnit> fUnits = new HashMap<String, FileUnit>();

	/** The paths whose units are open (see getDocumentCompilationUnit). */
	private final Map<String, FileUnit> fOpenUnits = new LinkedHashMap<String, FileUnit>();

	private final ProjectIndices fIndices = new ProjectIndices(this);

	private final IConfigurator fConfigurator = () -> null;

	private final IProjectSpecification fSpecification = new Specification();

	CMProject(org.eclipse.core.resources.IProject project)
	{
		fProject = project;
	}

	@Override
	public Object getIndex(String name)
	{
		return fIndices.get(name);
	}

	@Override
	public IFlexProject getCompilerProject()
	{
		return fCompilerProject;
	}

	@Override
	public IProjectSpecification getSpecification()
	{
		return fSpecification;
	}

	@Override
	public IInvisibleCompilationUnit getDocumentCompilationUnit(String path)
	{
		synchronized (CMFactory.getLockObject())
		{
			if (path == null || SourceText.current(path) == null)
				return null;
			FileUnit unit = unit(path);
			fOpenUnits.put(unit.getAbsoluteFilename(), unit);
			return unit;
		}
	}

	@Override
	public boolean hasDocumentCompilationUnit(String path)
	{
		synchronized (CMFactory.getLockObject())
		{
			return path != null && fOpenUnits.containsKey(normalize(path));
		}
	}

	@Override
	public void closeDocumentCompilationUnit(String path)
	{
		synchronized (CMFactory.getLockObject())
		{
			if (path != null)
				fOpenUnits.remove(normalize(path));
		}
	}

	/** The unit of the file itself: the stand-in follows no include directives. */
	@Override
	public Collection<ICompilationUnit> getLatestIncludingCompilationUnits(String path)
	{
		synchronized (CMFactory.getLockObject())
		{
			if (path == null || SourceText.current(path) == null)
				return Collections.emptyList();
			return Collections.<ICompilationUnit> singletonList(unit(path));
		}
	}

	@Override
	public IFileNode findFileNodeInProject(IPath path)
	{
		if (path == null)
			return null;
		synchronized (CMFactory.getLockObject())
		{
			String file = normalize(path.toOSString());
			if (!(file.endsWith(".as") || file.endsWith(".mxml")) || SourceText.current(file) == null) //$NON-NLS-1$ //$NON-NLS-2$
				return null;
			return unit(file).getFileNode();
		}
	}

	@Override
	public String getPackageNameForFileName(String path)
	{
		if (path == null)
			return "*"; //$NON-NLS-1$
		IPath file = new org.eclipse.core.runtime.Path(normalize(path));
		for (IPath source : getSpecification().getSourcePaths())
		{
			if (source.isPrefixOf(file))
				return String.join(".", file.removeLastSegments(1).makeRelativeTo(source).segments()); //$NON-NLS-1$
		}
		return "*"; //$NON-NLS-1$
	}

	@Override
	public IConfigurator getConfigurator()
	{
		return fConfigurator;
	}

	@Override
	public IASNode getApplicationRoot()
	{
		com.adobe.flexbuilder.project.actionscript.IActionScriptProject project = fProject == null ? null
				: com.adobe.flexbuilder.project.FlexProjectManager.getActionScriptOrFlexProject(fProject);
		org.eclipse.core.resources.IFile main = project == null ? null : project.getMainApplication();
		IFileNode file = main == null || main.getLocation() == null ? null : findFileNodeInProject(main.getLocation());
		if (file instanceof com.adobe.flash.compiler.tree.mxml.IMXMLFileNode)
			return ((com.adobe.flash.compiler.tree.mxml.IMXMLFileNode) file).getDocumentNode();
		com.adobe.flash.compiler.tree.as.IDefinitionNode[] definitions = file == null ? null : file.getTopLevelDefinitionNodes(false, true);
		return definitions == null || definitions.length == 0 ? null : definitions[0];
	}

	/** The project's indices. */
	ProjectIndices indices()
	{
		return fIndices;
	}

	/** The unit of the file at that absolute path, made if there is none yet. */
	FileUnit unit(String path)
	{
		synchronized (CMFactory.getLockObject())
		{
			return fUnits.computeIfAbsent(normalize(path), p -> new FileUnit(this, p));
		}
	}

	/** The syntax tree of the file at that path from its current text; null if it cannot be read. */
	IFileNode fileNode(String path)
	{
		return unit(path).getFileNode();
	}

	/** The absolute, normalized form of a path. */
	static String normalize(String path)
	{
		return new File(path).getAbsoluteFile().toPath().normalize().toString();
	}

	/** The project's folder in the file system; null for the external project or a project without one. */
	IPath getLocation()
	{
		return fProject == null ? null : fProject.getLocation();
	}

	/** The folder of the default SDK's sources; null if there is no SDK. */
	static File sdkSources()
	{
		IFlexSDK sdk = FlexProjectCore.getDefault().getFlexSDKPreferences().getDefaultFlexSDK();
		if (sdk == null || sdk.getLocation() == null)
			return null;
		return new File(sdk.getLocation().toFile(), SDK_SOURCES);
	}

	/** Whether the file is one of the SDK's sources. */
	static boolean isSDKFile(String path)
	{
		File sources = sdkSources();
		return sources != null && normalize(path).startsWith(normalize(sources.getPath()) + File.separator);
	}

	/**
	 * The project's own .as files: those under its folder, or the external files registered for the
	 * external project. In a stable order.
	 */
	List<String> projectFiles()
	{
		List<String> files = new ArrayList<String>();
		IPath location = getLocation();
		if (location != null)
			collectFiles(location.toFile(), files, new ArrayList<File>(), new ArrayList<File>());
		else if (fProject == null)
		{
			for (IPath path : CMFactory.getRegistrar().externalPaths())
			{
				if (path.toString().endsWith(".as")) //$NON-NLS-1$
					files.add(normalize(path.toOSString()));
			}
		}
		return files;
	}

	/**
	 * The files a search of the project looks at (see SearchIndex): its .as, .mxml and .css files under
	 * its folder (for the external project: its registered .as files). In a stable order.
	 */
	List<String> searchFiles()
	{
		IPath location = getLocation();
		if (location == null)
			return projectFiles();
		List<String> files = new ArrayList<String>();
		visitFiles(location.toFile(), child -> {
			String name = child.getName();
			if (name.endsWith(".as") || name.endsWith(".mxml") || name.endsWith(".css")) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				files.add(normalize(child.getPath()));
		});
		return files;
	}

	/** The .as files of the SDK's sources, in a stable order. */
	static List<String> sdkFiles()
	{
		List<String> files = new ArrayList<String>();
		File sources = sdkSources();
		if (sources != null)
			collectFiles(sources, files, new ArrayList<File>(), new ArrayList<File>());
		return files;
	}

	/** The project's files then the SDK's. */
	List<String> allFiles()
	{
		List<String> files = projectFiles();
		for (String file : sdkFiles())
		{
			if (!files.contains(file))
				files.add(file);
		}
		return files;
	}

	/** The class of that qualified name in the project; null if none. */
	IClassDefinition findClass(String qualifiedName)
	{
		if (qualifiedName == null || qualifiedName.isEmpty())
			return null;
		IClassDefinition definition = fIndices.classByQualifiedName(qualifiedName);
		if (definition != null)
			return definition;
		List<File> swcs = new ArrayList<File>();
		List<File> mxmls = new ArrayList<File>();
		IPath location = getLocation();
		if (location != null)
			collectFiles(location.toFile(), new ArrayList<String>(), mxmls, swcs);
		String classPath = qualifiedName.replace('.', '/');
		for (File mxml : mxmls)
		{
			String path = mxml.getPath().replace(File.separatorChar, '/');
			if (path.substring(0, path.lastIndexOf('.')).endsWith("/" + classPath)) //$NON-NLS-1$
				return new ClassDefinition(qualifiedName, mxml.getPath(), this);
		}
		for (File swc : swcs)
		{
			if (SWCCatalog.of(swc).definesClass(qualifiedName))
				return new ClassDefinition(qualifiedName, swc.getPath(), this);
		}
		return null;
	}

	/** The class the MXML tag of that name makes an instance of; null if none. */
	IClassDefinition findClassForTag(XMLName tagName)
	{
		String namespace = tagName.getXMLNamespace();
		if (namespace.equals("*")) //$NON-NLS-1$
			return findClass(tagName.getName());
		if (namespace.endsWith(".*")) //$NON-NLS-1$
			return findClass(namespace.substring(0, namespace.length() - 1) + tagName.getName());
		List<File> swcs = new ArrayList<File>();
		IPath location = getLocation();
		if (location != null)
			collectFiles(location.toFile(), new ArrayList<String>(), new ArrayList<File>(), swcs);
		for (File swc : swcs)
		{
			SWCCatalog.Component component = SWCCatalog.of(swc).componentForTag(namespace, tagName.getName());
			if (component != null)
				return findClass(component.className);
		}
		return null;
	}

	private static void collectFiles(File folder, List<String> asFiles, List<File> mxmlFiles, List<File> swcs)
	{
		visitFiles(folder, child -> {
			String name = child.getName();
			if (name.endsWith(".as")) //$NON-NLS-1$
				asFiles.add(normalize(child.getPath()));
			else if (name.endsWith(".mxml")) //$NON-NLS-1$
				mxmlFiles.add(child);
			else if (name.endsWith(".swc")) //$NON-NLS-1$
				swcs.add(child);
		});
	}

	/**
	 * Hands each file under the folder to the visitor, in a stable order (sorted, depth first), leaving
	 * out the files and folders whose name starts with a dot.
	 */
	private static void visitFiles(File folder, java.util.function.Consumer<File> visitor)
	{
		File[] children = folder.listFiles();
		if (children == null)
			return;
		java.util.Arrays.sort(children);
		for (File child : children)
		{
			if (child.getName().startsWith(".")) //$NON-NLS-1$
				continue;
			if (child.isDirectory())
				visitFiles(child, visitor);
			else
				visitor.accept(child);
		}
	}

	/** The definitions the file's tree declares at package level (in or out of a package). */
	List<IDefinition> topLevelDefinitions(String path)
	{
		IFileNode node = fileNode(path);
		List<IDefinition> result = new ArrayList<IDefinition>();
		if (node != null)
			Collections.addAll(result, node.getTopLevelDefinitions(false, true));
		return result;
	}

	/** The package the file declares; null if none. */
	static String declaredPackage(IASNode fileNode)
	{
		if (fileNode == null)
			return null;
		for (int i = 0; i < fileNode.getChildCount(); i++)
		{
			IASNode child = fileNode.getChild(i);
			if (child instanceof com.adobe.flash.compiler.tree.as.IPackageNode)
				return ((com.adobe.flash.compiler.tree.as.IPackageNode) child).getPackageName();
		}
		return null;
	}

	/** The project's specification: its name, its source folder ("src" if it has one, else its folder). */
	private final class Specification implements IFlexIDEProjectSpecification
	{
		@Override
		public String getProjectName()
		{
			return fProject == null ? "" : fProject.getName(); //$NON-NLS-1$
		}

		@Override
		public IPath[] getSourcePaths()
		{
			if (fProject == null || fProject.getLocation() == null)
				return new IPath[0];
			IFolder src = fProject.getFolder("src"); //$NON-NLS-1$
			return new IPath[] { src.exists() && src.getLocation() != null ? src.getLocation() : fProject.getLocation() };
		}

		@Override
		public MXMLVersion getMXMLVersion()
		{
			return MXMLVersion.MXML_2009;
		}

		@Override
		public IPath getPath()
		{
			return getLocation();
		}

		@Override
		public org.eclipse.core.resources.IProject getEclipseProject()
		{
			return fProject;
		}
	}

	@Override
	public String toString()
	{
		return fProject == null ? "external project" : "code model project " + fProject.getName(); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
