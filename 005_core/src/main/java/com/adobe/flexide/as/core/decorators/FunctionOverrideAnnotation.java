/*
 * Marks a function declaration that overrides an inherited function or implements an interface
 * function, and resolves that ancestor function on demand. To find it, the annotation looks up its
 * own position in the active editor's annotation model. It then resolves the definition at one
 * character past that offset in the file's tree, and asks that definition for the overridden or
 * implemented function, depending on the flag. getText and gotoDefinition both use this lookup, so
 * both depend on the annotation's current place in the active editor. The code-model work runs
 * while holding the code-model lock object.
 */
package com.adobe.flexide.as.core.decorators;

import com.adobe.flash.compiler.definitions.IDefinition;
import com.adobe.flash.compiler.definitions.IFunctionDefinition;
import com.adobe.flash.compiler.definitions.ITypeDefinition;
import com.adobe.flash.compiler.projects.ICompilerProject;
import com.adobe.flash.compiler.tree.as.IASNode;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.definitions.ASDefinitionCache;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.codemodel.tree.ASOffsetInformation;
import com.adobe.flexbuilder.codemodel.tree.OffsetInformationFactory;
import com.adobe.flexide.as.core.AdaptableDefinition;
import com.adobe.flexide.as.core.IAdaptableDefinition;
import com.adobe.flexide.as.core.document.internal.BaseASModel;
import com.adobe.flexide.as.core.lookup.ASDefinition;
import com.adobe.flexide.as.core.lookup.LookupManager;
import com.adobe.flexide.editorcore.EditorUtility;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.editorcore.editor.AbstractFlexEditor;
import com.adobe.flexide.editorcore.editor.IFlexEditor;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.IAnnotationModel;

/**
 * Custom class for function override annotation
 */
public class FunctionOverrideAnnotation extends Annotation {

    /**
     * True for an interface implementation and false for an override; set once at construction.
     */
    private boolean fImplements;

    public FunctionOverrideAnnotation(ITypeDefinition superClass, IFunctionDefinition superFunction,
            boolean isInterface) {
        super(FunctionOverrideDecorator.OVERRIDE_ANNOTATION, false, ""); //$NON-NLS-1$
        this.fImplements = isInterface;
    }

    public boolean isOverride() {
        return !fImplements;
    }

    public boolean isImplements() {
        return fImplements;
    }

    @Override
    public String getText() {
        // Builds the hover text from the localized "implements" or "overrides" label, trimmed,
        // then a space, then the string the adapter manager gives for the ancestor definition.
        // When no ancestor resolves, it falls back to the empty text given to the superclass.
        IDefinition superFunction = getDefinition();
        if (superFunction != null) {
            IProject project = null;
            // The active project is read under the lock object, and the adapter lookup then runs
            // while synchronized on the code-model manager.
            synchronized (CMFactory.getLockObject()) {
                project = EditorUtility.getActiveCodeModelProject(true);
            }
            synchronized (CMFactory.getManager()) {
                IAdaptableDefinition adaptable = new AdaptableDefinition(project.getCompilerProject(), superFunction);
                if (fImplements) {
                    return Messages.getString("FunctionOverrideAnnotation.implements").trim() + " " //$NON-NLS-1$ //$NON-NLS-2$
                            + ((String) Platform.getAdapterManager().getAdapter(adaptable, String.class));
                } else {
                    return Messages.getString("FunctionOverrideAnnotation.overrides").trim() + " " //$NON-NLS-1$ //$NON-NLS-2$
                            + ((String) Platform.getAdapterManager().getAdapter(adaptable, String.class));
                }
            }
        }
        return super.getText();
    }

    protected IAnnotationModel getAnnotationModel(IFlexEditor editor) {
        // Casts the editor to AbstractFlexEditor, so any other kind of editor fails here.
        return ((AbstractFlexEditor) editor).getDocumentProvider().getAnnotationModel(editor.getEditorInput());
    }

    public IDefinition getDefinition() {
        // Works only against the active editor and its current document. The position is wherever
        // this annotation sits in that editor's model now, which may have shifted since the
        // annotation was created.
        IFlexEditor editor = EditorUtility.getActiveEditor();
        IFlexDocument document = editor.getCurrentActiveDocument();

        IAnnotationModel model = getAnnotationModel(editor);
        Position position = model.getPosition(this);

        return getDefinition(document, position);
    }

    /**
     * Resolves the definition at one character past the start of the annotated range. For a
     * function name starting at offset 120, the lookup uses offset 121. Documents that are not a
     * BaseASModel give null.
     */
    public IDefinition getDefinition(IFlexDocument document, Position position) {
        synchronized (CMFactory.getLockObject()) {
            if (document instanceof BaseASModel) {
                BaseASModel bModel = (BaseASModel) document;
                IASNode node = bModel.getBaseFileNode();

                IProject project = bModel.getProject();
                ICompilerProject compilerProject = project.getCompilerProject();
                ASOffsetInformation offsets = OffsetInformationFactory.createASOffsetInformation(project, node,
                        position.offset + 1);
                IDefinition definition = offsets.getDefinition(new ASDefinitionCache(compilerProject));
                // Any result that is not a function definition gives null; a function gives
                // whatever the resolve call returns, which may also be null.
                if (definition instanceof IFunctionDefinition) {
                    if (fImplements) {
                        return ((IFunctionDefinition) definition).resolveImplementedFunction(compilerProject);
                    } else {
                        return ((IFunctionDefinition) definition).resolveOverriddenFunction(compilerProject);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Opens the resolved ancestor function in an editor. It does nothing when no ancestor resolves
     * or when the active document is not a BaseASModel.
     */
    public void gotoDefinition() {
        IDefinition definition = getDefinition();
        if (definition != null) {
            IFlexEditor editor = EditorUtility.getActiveEditor();
            IFlexDocument document = editor.getCurrentActiveDocument();
            if (document instanceof BaseASModel) {
                ASDefinition result = null;
                // Only building the ASDefinition wrapper happens under the lock; the editor opens
                // after the lock is released.
                synchronized (CMFactory.getLockObject()) {
                    IProject project = ((BaseASModel) document).getProject();
                    result = new ASDefinition(definition, project.getCompilerProject());
                }
                LookupManager.openDefinitionInEditor(result);
            }
        }
    }
}
