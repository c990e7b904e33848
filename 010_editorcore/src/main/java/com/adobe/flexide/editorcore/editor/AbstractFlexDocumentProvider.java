/*
 * Connects Eclipse editor inputs to Flex documents and keeps one shared Flex document set up for
 * as long as any element uses it. connect lets the superclass create the file buffer, then, the
 * first time a Flex document is referenced, binds its IFile, loads the projects that contain the
 * file, registers the document with the code model and attaches the subclass's partitioner. Each
 * connect adds a reference on the document and each disconnect removes one. The partitioner, the
 * registration and the document itself are torn down only when the count drops to zero. shutdown
 * disconnects every connected element.
 */
package com.adobe.flexide.editorcore.editor;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.project.IDocumentSpecification;
import com.adobe.flexide.editorcore.EditorCore;
import com.adobe.flexide.editorcore.document.BasicFlexDocument;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.editorcore.loadservice.CMLoadServiceProvider;

import java.io.FileNotFoundException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.ui.IPathEditorInput;
import org.eclipse.ui.IURIEditorInput;
import org.eclipse.ui.editors.text.TextFileDocumentProvider;
import org.eclipse.ui.texteditor.IElementStateListener;

public abstract class AbstractFlexDocumentProvider extends TextFileDocumentProvider {

    /**
     * Defaults to true and is read through shouldCreateAnnotationModel, so setting it false before
     * an element connects makes createAnnotationModel return null for that element.
     */
    private boolean fCreate = true;

    public AbstractFlexDocumentProvider() {
    }

    /**
     * Returns the partitioner for this document provider.
     * 
     * @return the partitioner for this document provider
     */
    public abstract IDocumentPartitioner getPartitioner();

    /**
     * Sets whether to create an annotation model.
     * 
     * @param create <code>true</code> to create an annotation model, <code>false</code> otherwise
     */
    public void setCreateAnnotationModel(boolean create) {
        fCreate = create;
    }

    /**
     * Indicates whether an annotation model should be created.
     * 
     * @return <code>true</code> if an annotation model should be created, <code>false</code>
     *         otherwise
     */
    protected boolean shouldCreateAnnotationModel() {
        return fCreate;
    }

    /**
     * Returns the connected element whose Flex document belongs to the given IFile.
     * 
     * @param file the file to look up
     * @return the connected element, or <code>null</code> if none matches
     */
    public Object getElementForFile(IFile file) {
        // Scans the connected elements in turn and compares their documents' IFiles with equals,
        // returning the first match. Elements whose document is not a Flex document or has no
        // IFile are skipped, so null means no connected Flex document belongs to that file.
        for (Iterator<?> e = getConnectedElementsIterator(); e.hasNext();) {
            Object element = e.next();
            Object doc = getDocument(element);
            if (doc instanceof IFlexDocument && ((IFlexDocument) doc).getIFile() != null) {
                IFile docFile = ((IFlexDocument) doc).getIFile();
                if (docFile.equals(file)) {
                    return element;
                }
            }
        }
        return null;
    }

    /**
     * @see org.eclipse.ui.editors.text.TextFileDocumentProvider#connect(java.lang.Object)
     */
    public void connect(Object element) throws CoreException {
        // Checks the document before connecting: a null or non-Flex document sends the element
        // down the setup path, while an existing Flex document only needs the superclass connect
        // and a new reference below.
        IDocument doc = getDocument(element);

        // Set up a document for the element

        if (doc == null || !(doc instanceof IFlexDocument)) {
            super.connect(element);

            // The FileInfo exists only once the superclass connect has created it; with no info
            // there is no buffer to set up.
            FileInfo info = (FileInfo) getFileInfo(element);

            if (info != null) {
                IDocument document = info.fTextFileBuffer.getDocument();
                if (document != null) {
                    // A reference count of zero means no element has referenced this Flex document
                    // yet, so the IFile binding, project loading, registration and partitioner
                    // setup run once per document rather than once per connecting element.
                    if (document instanceof IFlexDocument
                            && ((IFlexDocument) document).getReferenceCount() == 0) {

                        IAdaptable adaptable = (IAdaptable) element;

                        // The adapter yields an IFile only for workspace files; for external
                        // inputs file is null and the path or URI branch further down registers
                        // the document.
                        IFile file = (IFile) adaptable.getAdapter(IFile.class);
                        if (file != null) {
                            ((IFlexDocument) document).setIFile(file);

                            // Load the projects that contain this file
                            IWorkspace workspace = ResourcesPlugin.getWorkspace();
                            IPath location = file.getLocation();
                            if (location != null) {

                                // the same file can be in multiple projects
                                IFile[] correspondingFiles = workspace.getRoot().findFilesForLocation(
                                        location);

                                // One location can map to files in several projects, for example a
                                // file linked into two projects gives two IFiles, and both
                                // projects are passed to the load service; null entries are
                                // skipped.
                                List<IProject> projectsList = new ArrayList<IProject>(
                                        correspondingFiles.length);

                                for (int i = 0; i < correspondingFiles.length; i++) {
                                    if (correspondingFiles[i] != null) {
                                        IProject project = correspondingFiles[i].getProject();
                                        projectsList.add(project);
                                    }
                                }

                                IStatus loadStatus = CMLoadServiceProvider.getLoadService()
                                        .loadProjects(projectsList.toArray(new IProject[projectsList.size()]));
                                // Only ERROR severity is logged; warnings are dropped and a failed
                                // load never stops the connect.
                                if (loadStatus.getSeverity() == IStatus.ERROR) {
                                    EditorCore.log(loadStatus.getMessage(),
                                                   loadStatus.getException());
                                }
                            }
                        }

                        if (document instanceof IFlexDocument) {
                            boolean registeredFile = false;
                            IPath filePath = null;

                            if (file != null) {
                                // External registration below runs only when workspace
                                // registration did not succeed and no file location is known,
                                // which covers inputs without an IFile and files whose location is
                                // null.
                                registeredFile = CMFactory.getRegistrar()
                                        .registerFile((IDocumentSpecification) document, file, null);
                                filePath = file.getLocation();
                            }
                            if (!registeredFile && filePath == null) {
                                // For external inputs the path comes from the editor input,
                                // directly for an IPathEditorInput or from the URI's path
                                // component for an IURIEditorInput, and a BasicFlexDocument is
                                // given that path as its location.
                                if (element instanceof IPathEditorInput) {
                                    filePath = ((IPathEditorInput) element).getPath();

                                    if (document instanceof BasicFlexDocument) {
                                        ((BasicFlexDocument) document).setLocation(filePath);
                                    }
                                } else if (element instanceof IURIEditorInput) {
                                    URI uri = ((IURIEditorInput) element).getURI();

                                    filePath = new Path(uri.getPath());
                                    if (document instanceof BasicFlexDocument) {
                                        ((BasicFlexDocument) document).setLocation(filePath);
                                    }
                                }

                                if (filePath != null) {
                                    // Registers under the CMFactory lock; disconnect unregisters
                                    // external files under the same lock.
                                    synchronized (CMFactory.getLockObject()) {
                                        CMFactory.getRegistrar()
                                                .registerExternalFile((IDocumentSpecification) document,
                                                                      filePath,
                                                                      null);
                                    }
                                }
                            }
                        }

                        // The partitioner is connected to the document before being installed on
                        // it; disconnect later detaches and clears it.
                        IDocumentPartitioner partitioner = getPartitioner();
                        if (partitioner != null) {
                            partitioner.connect(document);
                            document.setDocumentPartitioner(partitioner);
                        }
                    }
                } else {
                    // A buffer without a document is logged as a missing file and the method
                    // returns without throwing.
                    EditorCore.log(Messages.getString("AbstractFlexDocumentProvider.CouldNotOpen"), //$NON-NLS-1$
                            new FileNotFoundException());
                }
            }
        } else {
            super.connect(element);
        }

        // Reads the document again because the superclass connect above may have only now created
        // it.
        doc = getDocument(element);

        if (doc != null && doc instanceof IFlexDocument) {
            // Every connect adds one reference. On the first reference the document is also added
            // as an element state listener, so it is registered once however many elements share
            // it. Failures are logged, not thrown.
            try {
                ((IFlexDocument) doc).reference(this);
                if (((IFlexDocument) doc).getReferenceCount() == 1) {
                    addElementStateListener((IElementStateListener) doc);
                }
            } catch (Exception e) {
                EditorCore.log(Messages.getString("AbstractFlexDocumentProvider.AddRef"), e); //$NON-NLS-1$
            }
        }
    }

    /**
     * @see org.eclipse.ui.editors.text.TextFileDocumentProvider#disconnect(java.lang.Object)
     */
    public void disconnect(Object element) {
        // Disconnect mirrors connect: for example, with two editors on one document the first
        // disconnect takes the count from 2 to 1 and tears nothing down, while the second takes it
        // to 0 and runs the full teardown.
        FileInfo info = (FileInfo) getFileInfo(element);
        if (info != null) {
            try {
                IDocument doc = info.fTextFileBuffer.getDocument();
                // Dereferences before the count is checked below, so the count already excludes
                // this element.
                if (doc != null && doc instanceof IFlexDocument)
                    ((IFlexDocument) info.fTextFileBuffer.getDocument()).dereference(this);
            } catch (Exception e) {
                EditorCore.log(Messages.getString("AbstractFlexDocumentProvider.RemoveRef"), e); //$NON-NLS-1$
            }
            IDocument document = info.fTextFileBuffer.getDocument();
            // Teardown happens only for non-Flex documents or once the last reference is gone.
            // In every case this element's buffer connection is released below.
            if (!(document instanceof IFlexDocument)
                    || ((IFlexDocument) document).getReferenceCount() == 0) {
                if (document != null) {
                    if (document instanceof IElementStateListener)
                        removeElementStateListener((IElementStateListener) document);

                    IDocumentPartitioner p = document.getDocumentPartitioner();
                    if (p != null)
                        p.disconnect();

                    document.setDocumentPartitioner(null);

                    // The element decides which unregister call undoes connect's registration:
                    // unregisterFile for a workspace IFile, otherwise unregisterExternalFile with
                    // the path taken from the same kind of editor input that connect used.
                    IAdaptable adaptable = (IAdaptable) element;
                    IFile file = (IFile) adaptable.getAdapter(IFile.class);

                    if (document instanceof IDocumentSpecification) {
                        if (file != null) {
                            synchronized (CMFactory.getLockObject()) {
                                // With assertions enabled, this checks that a workspace file was
                                // never registered as an external file.
                                assert !CMFactory.getRegistrar().isExternalFile(file);
                                CMFactory.getRegistrar().unregisterFile((IDocumentSpecification) document,
                                                                        file);
                            }
                        } else if (element instanceof IPathEditorInput) {
                            synchronized (CMFactory.getLockObject()) {
                                CMFactory.getRegistrar().unregisterExternalFile((IDocumentSpecification) document,
                                                                                ((IPathEditorInput) element).getPath());
                            }
                        } else if (element instanceof IURIEditorInput) {
                            URI uri = ((IURIEditorInput) element).getURI();
                            
                            IPath filePath = new Path(uri.getPath());
                            synchronized (CMFactory.getLockObject()) {
                                CMFactory.getRegistrar().unregisterExternalFile((IDocumentSpecification) document,
                                                                                filePath);
                            }
                        }
                    }

                    // Disposal comes last, after the listener, the partitioner and the
                    // registration have been removed.
                    if (document instanceof IFlexDocument) {
                        ((IFlexDocument) document).dispose();
                    }
                }
            }
            // Releases this element's buffer connection whether or not the teardown above ran.
            super.disconnect(element);
        }

        // With no FileInfo the call is still passed to the superclass.
        if (info == null)
            super.disconnect(element);
    }

    /**
     * Returns true if <code>document</code> is currently connected to this provider. The check is
     * done by checking each document for equality, so the passed document may or may not be the
     * same instance that is actually stored by this provider.
     */
    public boolean containsDocument(IDocument document) {
        // Compares with equals rather than identity, walking every connected element's document.
        for (Iterator<?> it = getConnectedElementsIterator(); it.hasNext();) {
            Object element = it.next();
            IDocument elementDocument = getDocument(element);
            if (elementDocument.equals(document))
                return true;
        }
        return false;
    }

    /**
     * Creates a Flex annotation model for the given file.
     */
    protected IAnnotationModel createAnnotationModel(IFile file) {
        // Returns null when annotation models are switched off through setCreateAnnotationModel.
        if (!shouldCreateAnnotationModel())
            return null;
        FlexAnnotationModel model = new FlexAnnotationModel(file);
        // Lets subclasses configure the model before it is handed back.
        configureAnnotationModel(model);
        return model;
    }

    /**
     * Does nothing by default; subclasses override it to set up the model.
     */
    protected void configureAnnotationModel(FlexAnnotationModel model) {
    };

    public void shutdown() {
        // Each element goes through this class's disconnect, so Flex reference counts and teardown
        // follow the same path as a normal editor close.
        for (Iterator<?> it = getConnectedElementsIterator(); it.hasNext();) {
            Object element = it.next();
            disconnect(element);
        }
    }

}
