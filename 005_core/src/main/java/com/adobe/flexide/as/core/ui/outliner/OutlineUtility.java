/*
 * Helpers for outline entries that point into a different source file than the one the editor is
 * showing. isIncludedElement marks an entry as included when its path differs from the active
 * document's location. openIncludedElement opens such an entry in one of two ways. When the
 * document has no workspace file, it goes through the code model definition the entry's link
 * resolves to. Otherwise it finds the workspace file in the same project, opens it, and reveals
 * the entry's offset and length in the editor that is then active.
 */
package com.adobe.flexide.as.core.ui.outliner;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexide.as.core.lookup.ASDefinition;
import com.adobe.flexide.editorcore.EditorUtility;
import com.adobe.flexide.editorcore.editor.IFlexEditor;
import com.adobe.flexide.editorcore.ui.outliner.TreeElement;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;

public class OutlineUtility
{

    /**
     * Only a LinkableActionScriptTreeElement can give true, and only when its path differs from
     * the active document's OS path string. When the active document reports no location, the
     * answer is false.
     */
    public static boolean isIncludedElement(IFlexEditor editor,
            TreeElement element)
    {
        if (element instanceof LinkableActionScriptTreeElement)
        {
            LinkableActionScriptTreeElement linkableElement = (LinkableActionScriptTreeElement)element;
            if (editor.getCurrentActiveDocument().getLocation() != null
                    && !linkableElement.path.equals(editor
                            .getCurrentActiveDocument().getLocation()
                            .toOSString()))
            {
                return true;
            }
        }
        return false;
    }

    public static void openIncludedElement(IFlexEditor editor,
            LinkableActionScriptTreeElement linkableElement)
    {
        // If this file does not live in IFile space, we'll open it from within
        // the compilation unit.
        if (editor.getCurrentActiveDocument().getIFile() == null)
        {
            // Resolving the link and building the definition run under the code model's shared
            // lock object, the same lock the content provider holds while building the tree.
            synchronized (CMFactory.getLockObject())
            {
                ASDefinition definition = new ASDefinition(linkableElement.link
                        .resolveLink(), editor.getCurrentActiveDocument()
                        .getProject().getCompilerProject());

                definition.openInEditor();
            }
        }
        else
        {
            // The search is limited to the project that owns the active document's file.
            IFile file = findSourceFileFromLinkableElement(linkableElement,
                    editor.getCurrentActiveDocument().getIFile().getProject());
            if (file != null)
            {
                EditorUtility.openIFileInEditor(file);
            }

            // This reveals the range in whichever editor is active after the open. When no file
            // was found, nothing is revealed.
            IFlexEditor activeEditor = EditorUtility.getActiveEditor();

            if (file != null && activeEditor != null)
            {
                ((IFlexEditor)activeEditor).selectAndRevealInCodeView(
                        linkableElement.offset, linkableElement.length);
            }
        }
    }

    /*
     * Finds IFile based on the path of the current linkable element that was
     * selected in the outliner.
     */
    public static IFile findSourceFileFromLinkableElement(
            LinkableActionScriptTreeElement linkableElement, IProject project)
    {
        // A null path returns null without querying the workspace.
        String filePath = linkableElement.path;
        if (filePath != null)
        {
            // One file-system location can map to several workspace files. The loop returns the
            // first whose project is exactly the given project, so a match found only in other
            // projects yields null.
            IFile[] selectedFiles = project.getWorkspace().getRoot()
                    .findFilesForLocationURI(new File(filePath).toURI());
            for (int i = 0; i < selectedFiles.length; i++)
            {
                IFile selectedFile = selectedFiles[i];
                if (selectedFile.getProject() == project)
                {
                    return selectedFile;
                }
            }
            return null;
        }
        return null;
    }

}
