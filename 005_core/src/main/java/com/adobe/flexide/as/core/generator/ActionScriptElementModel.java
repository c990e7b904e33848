/*
 * Holds the settings for a new ActionScript type (project, source root, package, name, visibility,
 * interfaces and extra body imports) and derives its workspace folder and file paths.
 * ActionScriptElementBuilder reads these values to fill its template. Paths are the root from
 * getRoot, then one folder per package segment, then the element name plus the file extension.
 */
package com.adobe.flexide.as.core.generator;

import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public abstract class ActionScriptElementModel {

	//TODO: enum this junk
	public static class Visibility {
		public static final Visibility PUBLIC   = new Visibility("public");  //$NON-NLS-1$
		public static final Visibility INTERNAL = new Visibility("internal"); //$NON-NLS-1$
		
		private String keyword;
		
		private Visibility(String keyword) {
			this.keyword = keyword;
		}
		
		public String getKeyword() {
			return keyword;
		}
		
		public String toString() {
			return getKeyword();
		}
	}
	
	private IProject project;
	private IContainer root;

	private String packageName = ""; //$NON-NLS-1$
	private String elementName = ""; //$NON-NLS-1$
	private Visibility visibility = Visibility.PUBLIC;
	private String[] interfaces = new String[0];
	/**
	 * Extra imports needed by the generated body; getBodyContentImports hands out a copy, so
	 * callers cannot change this list through it.
	 */
	private ArrayList<String> imports = new ArrayList<String>();
	
	public void setEclipseProject(IProject project) {
		this.project = project;
	}
	
	public IProject getEclipseProject() {
		return project;
	}
	
	public void setRoot(IContainer root) {
		this.root = root;
	}
	
	/**
	 * Without an explicit root, falls back to the main source container of the ActionScript
	 * project, or to the Eclipse project itself when it is not one.
	 */
	public IContainer getRoot() {
		if (root == null) {
			IProject eclipseProject = getEclipseProject();
			IActionScriptProject flexProject = FlexProjectManager.getActionScriptOrFlexProject(eclipseProject);
			if (flexProject != null){
				return flexProject.getMainSourceContainer();
			} else {
				return eclipseProject;
			}
		}
		return root;
	}
	
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	
	public String getPackageName() {
		return packageName;
	}

	public void setElementName(String className) {
		this.elementName = className;
	}
	
	public String getElementName() {
		return elementName;
	}
	
	public void setVisibility(Visibility visibility) {
		this.visibility = visibility;
	}
	
	public Visibility getVisibility() {
		return visibility;
	}
	
	public void setInterfaceNames(String[] interfaces) {
		this.interfaces = interfaces;
	}
	
	public String[] getInterfaceNames() {
		return interfaces;
	}
	
	public void addBodyContentImport(String qname) {
		imports.add(qname);
	}
	
	public List<String> getBodyContentImports() {
		return new ArrayList<String>(imports);
	}
	
	/**
	 * Returns null when no root is known; root /P/src with package a.b gives /P/src/a/b, and an
	 * empty package gives the root itself.
	 */
	public IPath getFolderPath() {
		IPath path =  null;
		
		IContainer root = getRoot();
		if (root != null){
			path = root.getFullPath();
			if (getPackageName() != null && getPackageName().length() > 0) {
				path = path.append(makeFilePathFromPackage(getPackageName()));
			}
		}
		return path;
	}
		
	/**
	 * For element Foo in the example above this gives /P/src/a/b/Foo.as.
	 */
	public IPath getFilePath() {
		IPath path = getFolderPath();
		if (path != null) {
			path = path.append(getFileName());
		}
		return path;
	}
	
	public String getFileName() {
		return getElementName() + getFileExtension();
	}
	
	private IPath makeFilePathFromPackage(String pName) {
		String[] segments = pName.split("\\."); //$NON-NLS-1$
		IPath retVal = new Path(""); //$NON-NLS-1$
		for (int i = 0; i < segments.length; i++) {
			retVal = retVal.append(segments[i]);
		}
		return retVal;
	}
	
	public String getFileExtension() {
		return ".as"; //$NON-NLS-1$
	}
	
	/**
	 * An empty or blank package returns the element name untrimmed; otherwise both parts are
	 * trimmed and joined with a dot.
	 */
	public String getQualifiedName() {
		return "".equals(packageName.trim())? //$NON-NLS-1$
				elementName : packageName.trim() + "." + elementName.trim(); //$NON-NLS-1$
	}

	public IActionScriptProject getActionScriptProject() {
		return FlexProjectManager.getActionScriptOrFlexProject(getEclipseProject());
	}
}
