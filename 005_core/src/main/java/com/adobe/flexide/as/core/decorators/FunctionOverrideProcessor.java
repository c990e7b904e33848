/*
 * Background job that scans a document's top-level type definitions for member functions that
 * override an ancestor or implement an interface function, then swaps the resulting annotations
 * into the editor's annotation model. It reads the project and file node under the code-model
 * lock, walks each type's function members, and collects an annotation and the name range for each
 * match. The swap replaces the annotations the decorator remembered from the previous run, and the
 * new set is then recorded there. The swap runs on the display thread unless the static test
 * switch is false.
 */
package com.adobe.flexide.as.core.decorators;

import com.adobe.flash.compiler.definitions.IDefinition;
import com.adobe.flash.compiler.definitions.IFunctionDefinition;
import com.adobe.flash.compiler.definitions.ITypeDefinition;
import com.adobe.flash.compiler.projects.ICompilerProject;
import com.adobe.flash.compiler.tree.as.IASNode;
import com.adobe.flash.compiler.tree.as.IFileNode;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.definitions.MemberedDefinitionUtils;
import com.adobe.flexbuilder.codemodel.definitions.filters.ASDefinitionFilter;
import com.adobe.flexbuilder.codemodel.definitions.filters.ASDefinitionFilter.ClassificationValue;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexide.as.core.document.internal.BaseASModel;
import com.adobe.flexide.editorcore.document.IFlexDocument;

import java.util.HashMap;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.text.source.IAnnotationModelExtension;
import org.eclipse.swt.widgets.Display;

/**
 * Decorates functions via annotations if they are part of a class that
 * extends/implements something else.
 * 
 */
public class FunctionOverrideProcessor extends Job {

    private final IFlexDocument fDocument;

    private final IAnnotationModel fAnnotationModel;
    
    /**
     * Family name. belongsTo answers true for this exact string, so these jobs can be found or
     * waited on through the job manager.
     */
    public static final String FUNCTION_OVERRIDE_JOB_FAMILY = "FunctionOverride";
    
    private final FunctionOverrideDecorator fDecorator;
    
    /**
     * Static switch shared by all instances. When false, the model is updated directly on the
     * job's own thread instead of through the display's syncExec.
     */
    public static boolean notRunnintUnitTests = true;

    public FunctionOverrideProcessor(String name, IFlexDocument document, IAnnotationModel annotationModel,
            FunctionOverrideDecorator decorator) {
        super(name);
        this.fDocument = document;
        this.fAnnotationModel = annotationModel;
        this.fDecorator = decorator;
    }

    @Override
    protected IStatus run(IProgressMonitor monitor) {
    	final HashMap<FunctionOverrideAnnotation, Position> annotations = new HashMap<FunctionOverrideAnnotation, Position>();
    	final IAnnotationModel modelHolder;

        IProject cmProject = null;
        IASNode fileNode = null;
        synchronized (CMFactory.getLockObject()) {
            cmProject = fDocument.getProject();
            // Either null check ends the run with cancel status, leaving the previous annotations
            // and the remembered set unchanged.
            if (cmProject == null) {
                return Status.CANCEL_STATUS;
            }
            // The cast assumes a BaseASModel; the decorator only schedules this job for such
            // documents.
            fileNode = ((BaseASModel) fDocument).getBaseFileNode();
            if (fileNode == null) {
                return Status.CANCEL_STATUS;
            }
        }
        ICompilerProject project = cmProject.getCompilerProject();
        // The definitions are read after the lock is released, from the node obtained while it was
        // held.
        IDefinition[] definitions = ((IFileNode) fileNode).getTopLevelDefinitions(true, true);
        for (int i = 0; i < definitions.length; i++) {
            // Checked before each top-level definition, so a cancel stops the scan without
            // touching the model.
            if (monitor.isCanceled()) {
                return Status.CANCEL_STATUS;
            }
            IDefinition definition = definitions[i];
            if (definition instanceof ITypeDefinition) {
                ASDefinitionFilter filter = ASDefinitionFilter.createImmediateMemberFilter(definition,
                        ClassificationValue.FUNCTIONS, true);
                IDefinition[] members = MemberedDefinitionUtils.getAllMembers((ITypeDefinition) definition, project,
                        filter);
                for (int m = 0; m < members.length; m++) {
                    if (members[m] instanceof IFunctionDefinition) {
                        // Implicit functions and constructors are never annotated.
                        if (members[m].isImplicit() || ((IFunctionDefinition)members[m]).isConstructor()) {
                            continue;
                        }
                        boolean isImplements = false;
                        boolean isOverride = false;
                        // The override test runs first, so a function that passes both tests gets
                        // an override annotation, not an implements one.
                        if (((IFunctionDefinition) members[m]).overridesAncestor(project)) {
                            isOverride = true;
                        } else if (((IFunctionDefinition) members[m]).isImplementation(project)) {
                            isImplements = true;
                        }

                        if (isOverride || isImplements) {
                            // The range covers only the function name: a name from offset 120 to
                            // 127 gives offset 120 and length 7.
                            Position pos = new Position(members[m].getNameStart(), members[m].getNameEnd()
                                    - members[m].getNameStart());
                            // Each key is a new annotation object, so every match gets its own
                            // entry even when two share a range.
                            annotations.put(
                                    fDecorator.createAnnotation((ITypeDefinition) definition,
                                            (IFunctionDefinition) members[m], isImplements), pos);
                        }
                    }
                }
            }
        }
        // A cancel that arrives after the scan throws away the collected annotations before the
        // model is touched.
        if (monitor.isCanceled()) {
            return Status.CANCEL_STATUS;
        }
        // Models without the extension interface are not updated, yet the new set is still
        // recorded below.
        if (fAnnotationModel instanceof IAnnotationModelExtension) {
            modelHolder = fAnnotationModel;
            if (notRunnintUnitTests) {
            // syncExec blocks this job until the display thread has replaced the annotations, so
            // the set is only recorded afterwards.
            Display.getDefault().syncExec(new Runnable() {
                @Override
                public void run() {
                    ((IAnnotationModelExtension) modelHolder).replaceAnnotations(
                            fDecorator.getRememberedAnnotations(), annotations);
                }});
            } else {
                ((IAnnotationModelExtension) modelHolder).replaceAnnotations(
                        fDecorator.getRememberedAnnotations(), annotations);
            }
        }
        // Recorded even when the model was not updated, so the next run will ask to remove these
        // annotations.
        fDecorator.setRememberedAnnotations(annotations.keySet().toArray(new FunctionOverrideAnnotation[0]));
        return Status.OK_STATUS;
    }

    @Override
    public boolean belongsTo(Object family) {
        if (family instanceof String) {
            if (((String) family).equals(FUNCTION_OVERRIDE_JOB_FAMILY)) {
                return true;
            }
        }
        return super.belongsTo(family);
    }

}
