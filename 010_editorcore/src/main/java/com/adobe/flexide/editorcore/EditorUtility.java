package com.adobe.flexide.editorcore;

import com.adobe.flexbuilder.codemodel.internal.common.CMFactoryInternal;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.editorcore.editor.IFlexEditor;
import com.adobe.flexide.editorcore.loadservice.CMLoadServiceProvider;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.TextUtilities;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

/**
 * Helpers around the active Flex editor, its document and project, and opening files in editors.
 */
public class EditorUtility
{
	private static IWorkbenchPage getActivePage()
	{
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		return window == null ? null : window.getActivePage();
	}

	/**
	 * @return the active editor of the page if it is a Flex editor, or null.
	 */
	private static IFlexEditor getActiveEditor(IWorkbenchPage page)
	{
		IEditorPart editor = page == null ? null : page.getActiveEditor();
		if (editor instanceof IFlexEditor)
		{
			return (IFlexEditor) editor;
		}
		return editor == null ? null : editor.getAdapter(IFlexEditor.class);
	}

	/**
	 * @return the active editor if it is a Flex editor, or null.
	 */
	public static IFlexEditor getActiveEditor()
	{
		return getActiveEditor(getActivePage());
	}

	/**
	 * @return the document of the active Flex editor, or null.
	 */
	public static IFlexDocument getActiveDocument()
	{
		IFlexEditor editor = getActiveEditor();
		return editor == null ? null : editor.getCurrentActiveDocument();
	}

	/**
	 * @return the project of the file that the page's active editor edits, or null.
	 */
	public static org.eclipse.core.resources.IProject getActiveProject(IWorkbenchPage page)
	{
		IEditorPart editor = page == null ? null : page.getActiveEditor();
		IEditorInput input = editor == null ? null : editor.getEditorInput();
		IResource resource = input == null ? null : input.getAdapter(IResource.class);
		return resource == null ? null : resource.getProject();
	}

	/**
	 * @param load whether to load the project into the code model if it is not yet
	 * @return the code model project of the page's active editor, or null
	 */
	public static IProject getActiveCodeModelProject(IWorkbenchPage page, boolean load)
	{
		org.eclipse.core.resources.IProject project = getActiveProject(page);
		return project == null ? null : getProjectForEclipseProject(project, load);
	}

	public static IProject getActiveCodeModelProject(boolean load)
	{
		return getActiveCodeModelProject(getActivePage(), load);
	}

	/**
	 * @param load whether to load the project into the code model if it is not yet
	 * @return the code model project of the workspace project, or null
	 */
	public static IProject getProjectForEclipseProject(org.eclipse.core.resources.IProject project, boolean load)
	{
		if (load)
		{
			CMLoadServiceProvider.getLoadService().loadProject(project);
		}
		return CMFactoryInternal.getManager().getCMProjectFor(project.getLocation());
	}

	/**
	 * Opens the file in its editor in the active page.
	 *
	 * @return the editor, or null if it could not be opened
	 */
	public static IEditorPart openIFileInEditor(IFile file)
	{
		try
		{
			return IDE.openEditor(getActivePage(), file);
		}
		catch (PartInitException e)
		{
			EditorCore.log(e.getMessage(), e);
			return null;
		}
	}

	/**
	 * Opens the file at the path, in the workspace or outside it, and selects the range.
	 *
	 * @return false if it could not be opened
	 */
	public static boolean openEditorForFilePath(String path, int start, int end)
	{
		try
		{
			IFile file = ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(new Path(path));
			IEditorPart editor = file != null && file.exists() ? openIFileInEditor(file)
					: IDE.openEditorOnFileStore(getActivePage(), EFS.getLocalFileSystem().getStore(new Path(path)));
			if (editor instanceof IFlexEditor)
			{
				((IFlexEditor) editor).selectAndRevealInCodeView(start, end - start);
			}
			return editor != null;
		}
		catch (PartInitException e)
		{
			EditorCore.log(e.getMessage(), e);
			return false;
		}
	}

	/**
	 * @return the line delimiter of new files in the workspace, or else the system's.
	 */
	public static String getWorkspaceOrSystemLineDelimiter()
	{
		IScopeContext[] scopes = { InstanceScope.INSTANCE };
		return Platform.getPreferencesService().getString(Platform.PI_RUNTIME, Platform.PREF_LINE_SEPARATOR,
				System.lineSeparator(), scopes);
	}

	/**
	 * @return the delimiter of the line at the offset, or else the document's default one.
	 */
	public static String getDelimiter(IDocument document, int offset) throws BadLocationException
	{
		String delimiter = document.getLineDelimiter(document.getLineOfOffset(offset));
		return delimiter != null ? delimiter : TextUtilities.getDefaultLineDelimiter(document);
	}
}
