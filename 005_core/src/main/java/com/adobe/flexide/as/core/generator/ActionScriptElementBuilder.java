/*
 * Builds the text of a new ActionScript source file from an ActionScriptElementModel by filling a
 * template parameter table. The constructor resolves each interface named in the model through the
 * project's interface index, collecting import names and registering short names for printing.
 * setElementVariables then asks the subclass for the type declaration and body and stores them
 * with the package, import and file-name values. Because the declaration and body are computed
 * before outputImports runs, any addImport calls they make still appear in the import block.
 */
package com.adobe.flexide.as.core.generator;

import com.adobe.flash.compiler.definitions.IInterfaceDefinition;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.indices.IInterfaceNameIndex;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.project.actionscript.internal.ActionScriptFileTemplatesParameterTable;
import com.adobe.flexide.editorcore.EditorUtility;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import org.eclipse.jface.text.Position;

public abstract class ActionScriptElementBuilder {
	
	/**
	 * Literal strings and type-name sets shared by subclasses; the sets are filled once in static
	 * blocks with the built-in numeric and boolean type names.
	 */
	protected static final String INT_VALUE = "0"; //$NON-NLS-1$
	
	protected static final String NULL_VALUE = "null"; //$NON-NLS-1$
	
	protected static HashSet<String> fNumberSet = new HashSet<String>();
	static {
		fNumberSet.add("int"); //$NON-NLS-1$
		fNumberSet.add("uint"); //$NON-NLS-1$
		fNumberSet.add("Number"); //$NON-NLS-1$
	}
	
	protected static HashSet<String> fBooleanSet = new HashSet<String>();
	static {
		fBooleanSet.add("Boolean"); //$NON-NLS-1$
	}
	
	protected ActionScriptElementModel model;
	
	/**
	 * Fully qualified names to import; being a set, adding the same name twice still yields one
	 * import line.
	 */
	protected HashSet<String> fImports = new HashSet<String>();
	
	protected String fFunctionComment;
	
	/**
	 * Line separator from the workspace or system setting, used between import lines.
	 */
	protected final String newLine = EditorUtility.getWorkspaceOrSystemLineDelimiter();
	
	protected ActionScriptFileTemplatesParameterTable fParameterTable;

	/**
	 * Interfaces are resolved here, so getReducedName already knows their short forms before any
	 * output method runs; the model's interface array must not be null.
	 */
	public ActionScriptElementBuilder(ActionScriptElementModel model) {
		this.model = model;
		fParameterTable = new ActionScriptFileTemplatesParameterTable();
		String[] interfaces = model.getInterfaceNames();
		for (int i = 0; i < interfaces.length; i++) {
			addInterface(interfaces[i], model.getPackageName());
		}
	}
	
	protected void addImport(String packageName) {
		fImports.add(packageName);
	}
	
	public void setFunctionComment(String comment) {
		fFunctionComment = comment;
	}

	/**
	 * Add the given interface to this AS Type, and adds
	 * an "import" if needed.
	 * 
	 * @param name must not be <code>null</code>
	 */
	private void addInterface(String name, String packageName) {
		// Index lookup and name registration both happen while holding the shared code-model lock.
		synchronized (CMFactory.getLockObject()) {
			IInterfaceDefinition inter = getIInterface(name, packageName);
			if (inter != null) {
				// An import is added only for an interface in a named package other than the new
				// type's own; with model package a.b, interface c.d.IFoo adds import c.d.IFoo
				// while a.b.IBar adds none.
				if (inter.getPackageName().length() > 0 && !inter.getPackageName().equals(model.getPackageName())){
					fImports.add(inter.getQualifiedName());
				}
				// Names that do not resolve are never registered, so getReducedName returns them
				// unchanged.
				registerName(name);
			}
		}
	}

	/**
	 * reducedNames maps each registered name to the form to print; shortNames maps a short name to
	 * the first qualified name that claimed it.
	 */
	private HashMap<String, String> reducedNames = new HashMap<String, String>();
	private HashMap<String, String> shortNames = new HashMap<String, String>();
	
	/**
	 * Registering a.IFoo maps it to IFoo; registering b.IFoo later finds IFoo taken, so both
	 * a.IFoo and b.IFoo map to themselves and print qualified. A name that is already registered
	 * is ignored.
	 */
	protected void registerName(String name) {
		String[] segments = name.split("\\."); //$NON-NLS-1$
		String shortName = segments[segments.length-1];
		if (reducedNames.containsKey(name)) {
			return;
		}
		
		if (shortNames.containsKey(shortName)) {
			reducedNames.put(shortNames.get(shortName), shortNames.get(shortName));
			reducedNames.put(name, name);
		} else {
			reducedNames.put(name, shortName);
			shortNames.put(shortName, name);
		}
	}
	
	/**
	 * True only when the name has no dots, e.g. IFoo but not a.IFoo.
	 */
	protected boolean isQualifiedNameEqualShortName(String name) {
		String[] segments = name.split("\\."); //$NON-NLS-1$
		String shortName = segments[segments.length-1];
		return name.equals(shortName);
	}
	
	protected String getReducedName(String name) {
		if (reducedNames.get(name) == null){
			return name;
		} else {
			return reducedNames.get(name);
		}
	}
	
	/**
	 * Returns null when there is no Eclipse project, code-model project or interface index, and
	 * for an empty name. A dotted name is looked up exactly; a plain name is searched by short
	 * name, a match in packageName is preferred, and otherwise the first match is returned.
	 */
	protected IInterfaceDefinition getIInterface(String name, String packageName) {
		if (model.getEclipseProject() != null) {
			IProject projectFor = CMFactory.getManager().getProjectFor(
					model.getEclipseProject());
			if (projectFor != null) {
				IInterfaceNameIndex iIndex = (IInterfaceNameIndex) projectFor
						.getIndex("interface"); //$NON-NLS-1$
				if (iIndex != null) {
					if (name.indexOf(".") != -1) { //$NON-NLS-1$
						return iIndex.getByQualifiedName(name);
					} else if (name.length() > 0) {
						IInterfaceDefinition[] matching = iIndex.getByShortName(name);
						if (matching.length == 0){
							return null;
						}
						for (int i = 0; i < matching.length; i++) {
							if (matching[i].getPackageName().equals(packageName)
									|| matching[i].equals("")) { //$NON-NLS-1$
								return matching[i];
							}
						}
						return matching[0];
					}
				}
			}
		}
		return null;
	}
	
	public abstract String toActionScriptElement();
	
	/**
	 * Declaration and body come from the abstract output methods and are stored before the imports
	 * so that imports they add are included.
	 */
	public void setElementVariables() {
		fParameterTable.setAttributeValue("com.adobe.flexbuilder.project.filetemplates.parameters.package_declaration", outputPackage()); //$NON-NLS-1$
		fParameterTable.setAttributeValue("com.adobe.flexbuilder.project.filetemplates.parameters.package_name", model.getPackageName()); //$NON-NLS-1$
		fParameterTable.setAttributeValue("com.adobe.flexbuilder.project.filetemplates.parameters.type_declaration", outputTypeDeclaration()); //$NON-NLS-1$
		fParameterTable.setAttributeValue("com.adobe.flexbuilder.project.filetemplates.parameters.type_name", model.getElementName()); //$NON-NLS-1$
		fParameterTable.setAttributeValue("com.adobe.flexbuilder.project.filetemplates.parameters.type_body", outputTypeBody()); //$NON-NLS-1$
		fParameterTable.setAttributeValue("com.adobe.flexbuilder.project.filetemplates.parameters.file_name", model.getFileName()); //$NON-NLS-1$
		fParameterTable.setAttributeValue("com.adobe.flexbuilder.project.filetemplates.parameters.import_declaration", outputImports()); //$NON-NLS-1$
	}
	
	protected String outputPackage() {
		String packageDeclaration = "package"; //$NON-NLS-1$
		if (!isNullOrEmpty(model.getPackageName())) {
			packageDeclaration += " " + model.getPackageName(); //$NON-NLS-1$
		}
		return packageDeclaration;
	}

	/**
	 * Merges the model's body imports into fImports, sorts them, and inserts a blank line when the
	 * text before the first dot changes: flash.a, flash.b and mx.c give two flash lines, an empty
	 * line, then the mx line. No separator follows the last import.
	 */
	protected String outputImports() {
		fImports.addAll(model.getBodyContentImports());
		String[] imports = (String[]) fImports.toArray(new String[fImports.size()]);
		Arrays.sort(imports);
		StringBuffer out = new StringBuffer();
		String prefix = null;
		for (int i = 0; i < imports.length; i++) {
			String packageName = imports[i];
			// The separator already written after the previous import plus this one produces the
			// empty line between groups.
			if (prefix != null && !prefix.equals(getImportPrefix(packageName))){
				out.append(newLine);
			}
			out.append("import " + packageName + ";");  //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
			prefix = getImportPrefix(packageName);
			if (i + 1 < imports.length) {
				out.append(newLine);
			}
		}
		return out.toString();
	}	
	
	/**
	 * Text before the first dot; for a name with no dot, every character but the last, so Foo
	 * gives Fo.
	 */
	protected String getImportPrefix(String packageName) {
		int indexOf = packageName.indexOf('.');
		if (indexOf == -1){
			indexOf = packageName.length() - 1;
		}
		String prefix = packageName.substring(0, indexOf);
		return prefix;
	}	
	
	protected void outputModifiers(StringBuffer out) {
		out.append(model.getVisibility().getKeyword() + " "); //$NON-NLS-1$
	}

	/**
	 * Joins the model's interfaces with commas, each shortened by getReducedName; a.IFoo and
	 * b.IBar print as IFoo, IBar when neither short name clashed.
	 */
	protected String outputInterfaceList() {
		String outputInterfaceList = "";  //$NON-NLS-1$
		String[] interfaces = model.getInterfaceNames();
		for (int i = 0; i < interfaces.length; i++) {
			outputInterfaceList += getReducedName(interfaces[i]);
			if (i < interfaces.length - 1) {
				outputInterfaceList += listComma();
			}
		}
		return outputInterfaceList;
	}
	
	protected abstract String outputTypeDeclaration();
	
	protected abstract String outputTypeBody();

	protected boolean isNullOrEmpty(String s) {
		if (s == null)
			return true;
		else if (s.equals("")) //$NON-NLS-1$
			return true;
		return false;
	}
	
	protected String listComma() {
		return ", "; //$NON-NLS-1$
	}

	/**
	 * Offset of the Position stored under cursor in the parameter table, or 0 when none has been
	 * set.
	 */
	public int getCursorPosition() {
		if (fParameterTable.getAttributeValue("cursor") != null){ //$NON-NLS-1$
			Position cursorPosition = (Position)fParameterTable.getAttributeValue("cursor"); //$NON-NLS-1$
			return cursorPosition.getOffset();
		}
		return 0;
	}
	
}
