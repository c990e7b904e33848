/*
 * Supplies the CSS new-file template to the shared file-template machinery. The constructor loads
 * a template store tied to the CSS editor's preferences and file-template context registry.
 * getPreDefinedVariablesWithValues computes values for the project name, the file name and an
 * @namespace block. applyAutoIndentation re-indents the expanded text with the CSS indenter.
 * Namespace prefixes come from the preference store when set there, otherwise from the suggested
 * prefix for each namespace.
 */
package com.adobe.flexide.css.core.filetemplates;

import com.adobe.flexbuilder.mxmlmodel.NamespaceUtils;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.IFileTemplatesParameterTable;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.css.core.CSSEditorCore;
import com.adobe.flexide.css.core.document.CSSDocument;
import com.adobe.flexide.css.core.format.CSSAutoIndent;
import com.adobe.flexide.editorcore.EditorUtility;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.editorcore.filetemplates.AbstractFileTemplatesProvider;

import java.io.IOException;
import java.util.HashMap;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.templates.persistence.TemplatePersistenceData;
import org.eclipse.ui.editors.text.templates.ContributionTemplateStore;

public class CSSFileTemplatesProvider extends AbstractFileTemplatesProvider
{
	/**
	 * Passed as the template store's preference key; with a namespace URI appended, it is also the
	 * preference key for that namespace's prefix.
	 */
	public static final String CSS_FILE_TEMPLATES_ID = "com.adobe.flexide.css.core.filetemplates."; //$NON-NLS-1$
	
	public CSSFileTemplatesProvider()
	{
		fContextTypeRegistry = CSSEditorCore.getDefault().getFileTemplatesContextTypeRegistry();
	
		fTemplateStore = new ContributionTemplateStore(
			fContextTypeRegistry,
			CSSEditorCore.getDefault().getPreferenceStore(),
			CSS_FILE_TEMPLATES_ID);
		
		try
		{
			// An IOException is logged, and the provider is still built.
			fTemplateStore.load();
		}
		catch (IOException ioe)
		{
			GlobalLog.log(null, ioe);
		}
	}
	
	protected String getDefaultTemplateText(String projectKind, IActionScriptProject project, IFileTemplatesParameterTable parameter)
	{
		return Messages.getString("CSSFileTemplates.DefaultTemplateText"); //$NON-NLS-1$
	}

	@Override
	public String getEditorName() {
		return Messages.getString("CSSFileTemplates.Rootname"); //$NON-NLS-1$
	}
	
	@Override
	public String getMainApplicationTemplateIdOfSupportedProject(IActionScriptProject actionScriptProject) {
		return null;
	}

	@Override
	public HashMap<String, String> getPreDefinedVariablesWithValues(TemplatePersistenceData templatePersistenceData, IActionScriptProject actionScriptProject, IFileTemplatesParameterTable parameterTable)
	{
		HashMap<String, String> getPreDefinedVariablesWithValues = new HashMap<String, String>();
	
		String namespaceStr = ""; //$NON-NLS-1$
		
		// Without a project the method returns null, not an empty map, and no variable gets a
		// value.
		if(actionScriptProject == null)
			return null;
		
		String currentPrefix = ""; //$NON-NLS-1$
	
		getPreDefinedVariablesWithValues.put(CSSFileTemplatesConstants.VARIABLE_PROJECT_NAME, actionScriptProject.getProject().getName());
		// The file name is read from the parameter table under the project-level file_name key,
		// and is null if nothing set it.
		getPreDefinedVariablesWithValues.put(CSSFileTemplatesConstants.VARIABLE_FILE_NAME, (String)parameterTable.getAttributeValue("com.adobe.flexbuilder.project.filetemplates.parameters.file_name")); //$NON-NLS-1$

		// ****** css namespaces ******
		if(actionScriptProject.getProjectSettings().getFlexSDK() != null && actionScriptProject.getProjectSettings().getFlexSDK().getVersion().getMajor() >= 4)
		{
			// Namespace lines are built only when the project's Flex SDK has major version 4 or
			// higher; otherwise namespaceStr stays empty.
			String[] fNameSpaces = FlexProjectManager.getDefaultNamespaces(actionScriptProject);
			if(fNameSpaces.length > 0)
			{
				currentPrefix = getNamespacePrefix(fNameSpaces[0]);
				if(currentPrefix.length() > 0)
					currentPrefix += ":"; //$NON-NLS-1$
				
				for (String ns : fNameSpaces) 
				{
					// Create names spaces lines skipping the language namespaces.
					if(!NamespaceUtils.isLanguageNamespace(ns))
					{
						// Language namespaces are skipped, and so is any namespace whose prefix is
						// null. With prefix s and namespace N the line reads @namespace s "N";,
						// and with an empty prefix it reads @namespace "N";, each ending in the
						// workspace or system line delimiter.
						String prefix = getNamespacePrefix(ns);
						if (prefix != null)
						{
							namespaceStr += "@namespace " + prefix; //$NON-NLS-1$
							if (prefix.length() > 0)
							{
								namespaceStr += " "; //$NON-NLS-1$
	                        }
							namespaceStr += "\"" + ns + "\";" + EditorUtility.getWorkspaceOrSystemLineDelimiter(); //$NON-NLS-1$ //$NON-NLS-2$
						}
					}
				}
			}
		}
		else
		{
			namespaceStr = ""; //$NON-NLS-1$
		}
		// On this path the key is always present, holding the empty string when no namespace lines
		// were built.
		getPreDefinedVariablesWithValues.put(CSSFileTemplatesConstants.VARIABLE_CSS_NAMESPACES, namespaceStr);

		return getPreDefinedVariablesWithValues;
	}	
	
	@Override
	public boolean isProviderTemplateType(String templateId) {
		// Exact match against the full new-CSS-file template id.
		return templateId.equals(CSSFileTemplatesConstants.NEW_CSS_FILE_ID);
	}
	
	@Override
	protected String applyAutoIndentation(String fileTemplateContent, Position cursorPosition)
	{
		IFlexDocument fDocument = new CSSDocument(fileTemplateContent);
		try
		{
			// The cursor is a position of the document, so the re-indent moves it with the text.
			if (cursorPosition != null)
				fDocument.addPosition(cursorPosition);
			CSSAutoIndent fIndenter = new CSSAutoIndent();
			fIndenter.correctIndentation(fDocument, 0,fDocument.getNumberOfLines()-1);
			return fDocument.get();
		}
		catch(BadLocationException E)
		{
			GlobalLog.log(E.getLocalizedMessage(),E);
			// On failure the template text is returned as given, without indentation.
			return fileTemplateContent;
		}
	}
	
	private String getNamespacePrefix(String ns) 
	{
		// A stored preference under CSS_FILE_TEMPLATES_ID plus the namespace overrides the
		// suggested prefix, even when the stored value is empty.
		if (CSSEditorCore.getDefault().getPreferenceStore().contains(CSS_FILE_TEMPLATES_ID + ns))
		{
			return CSSEditorCore.getDefault().getPreferenceStore().getString(CSS_FILE_TEMPLATES_ID + ns);
		}
		else
		{
			return NamespaceUtils.getSuggestedPrefixForNamespace(ns);
		}
	}
}
