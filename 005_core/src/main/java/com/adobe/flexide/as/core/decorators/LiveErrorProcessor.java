/*
 * Background job that recomputes problem annotations for one open ActionScript document and swaps
 * them into its editor's annotation model. run collects compiler problems by compiling each root
 * file that includes the document. It keeps only the problems located in the document itself and
 * turns errors into annotations; warnings are added too when the project disables the legacy
 * compiler. It then adds unused-import warnings. Everything accumulates in fAnnotations, which
 * replaces the annotations the data model last recorded, and the new set is stored back for the
 * next run.
 */
package com.adobe.flexide.as.core.decorators;

import com.adobe.flash.compiler.clients.problems.ProblemFormatter;
import com.adobe.flash.compiler.clients.problems.ProblemQuery;
import com.adobe.flash.compiler.problems.ICompilerProblem;
import com.adobe.flash.compiler.problems.ProblemID;
import com.adobe.flash.compiler.tree.as.IClassNode;
import com.adobe.flash.compiler.tree.as.IDefinitionNode;
import com.adobe.flash.compiler.tree.as.IFileNode;
import com.adobe.flash.compiler.tree.as.IImportNode;
import com.adobe.flash.compiler.units.ICompilationUnit;
import com.adobe.flash.compiler.units.IInvisibleCompilationUnit;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.internal.common.CMFactoryInternal;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexide.as.core.document.internal.BaseASModel;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.editorcore.editor.AbstractFlexEditor;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.text.source.IAnnotationModelExtension;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.texteditor.IDocumentProvider;

/**
 * An Eclipse Job that reports membership in LIVE_ERROR_JOB_FAMILY, so family-wide job manager
 * calls such as cancel or join reach it.
 */
public class LiveErrorProcessor extends Job
{
    /**
     * Supplies the file, the location and, for BaseASModel documents, the unused-import list.
     */
    protected IFlexDocument fActiveDocument;
    /**
     * Gives access to the editor and to the annotations from the previous run, which are replaced
     * and then overwritten at the end of run.
     */
    private IUnknownTagDataModel fDataModel;
    /**
     * Consulted only in legacy mode, to drop undefined-symbol problems that fall outside a script
     * tag; may be null.
     */
    private INodeValidator fNodeValidator;
    /**
     * Insertion-ordered map from annotation to its text range, rebuilt on every run and handed
     * whole to replaceAnnotations.
     */
    LinkedHashMap<Annotation, Position> fAnnotations;
    
    /**
     * Selects between the Falcon annotation path, which shows all errors and warnings, and the
     * legacy path, which shows only a fixed set of error kinds.
     */
    private boolean fFalconEnabled = false;    

    /**
     * Family name matched by belongsTo.
     */
    public static final String LIVE_ERROR_JOB_FAMILY = "LiveError";

    /**
     * When false, run swaps annotations on the calling thread instead of through Display.syncExec,
     * so no UI thread is needed.
     */
    public static boolean notRunnintUnitTests = true;
    

    public LiveErrorProcessor(String name, IFlexDocument document, IUnknownTagDataModel unknownTagModel, INodeValidator nodeValidator)
    {
        super(name);
        // Fields are assigned under the shared code-model lock, the same lock used for code-model
        // lookups during the job.
        synchronized (CMFactory.getLockObject())
        {
            this.fActiveDocument = document;
            this.fDataModel = unknownTagModel;
            this.fNodeValidator = nodeValidator;
        }
    }

    @Override
    protected IStatus run(IProgressMonitor monitor)
    {
        // A document with no workspace file, or one in a closed project, yields no annotations and
        // a normal OK result.
        IFile activeFile = this.fActiveDocument.getIFile();
        if (activeFile == null)
            return Status.OK_STATUS;

        if (activeFile.getProject().isAccessible() == false)
            return Status.OK_STATUS;

        // Both processing steps add to this fresh map.
        this.fAnnotations = new LinkedHashMap<Annotation, Position>();

        // This project's settings decide which annotation mode processProblems uses.
        IActionScriptProject asProject = FlexProjectManager.getActionScriptOrFlexProject(activeFile);
        if (asProject.getProjectSettings().isLegacyCompilerDisabled())
        {
            fFalconEnabled = true;
        }

        /*
         * Process the problems received from the compiler
         */
        IStatus problemsGenerationStatus = processFalconProblems();
        // Identity comparison works because the helpers return the shared Status.CANCEL_STATUS
        // constant; a cancelled pass leaves the editor's annotations untouched.
        if (problemsGenerationStatus == Status.CANCEL_STATUS)
            return problemsGenerationStatus;

        /*
         * Process unused import warnings
         */
        problemsGenerationStatus = processUnusedImportWarnings();
        if (problemsGenerationStatus == Status.CANCEL_STATUS)
            return problemsGenerationStatus;
        // The monitor is checked only after all problems are collected, just before the editor is
        // touched.
        if (monitor.isCanceled())
            return Status.CANCEL_STATUS;

        // Without an editor, an annotation model or the replaceAnnotations extension, the
        // collected annotations are dropped and the job still reports OK.
        final AbstractFlexEditor editor = this.fDataModel.getEditor();
        if (editor == null)
        {
            return Status.OK_STATUS;
        }

        IDocumentProvider provider = editor.getDocumentProvider();
        final IAnnotationModel model = provider.getAnnotationModel(editor.getEditorInput());
        if (model == null)
        {
            return Status.OK_STATUS;
        }

        // Set the problems in the buffer (documentProvider) and add them to
        // the model
        if (!(model instanceof IAnnotationModelExtension))
            return Status.OK_STATUS;

        if (notRunnintUnitTests)
        {
            // syncExec blocks the job until the UI thread has swapped the annotations, so
            // fAnnotations is not changed while it is being read.
            Display.getDefault().syncExec(new Runnable()
            {
                @Override
                public void run()
                {
                    ((IAnnotationModelExtension) model).replaceAnnotations(fDataModel.getCurrentAnnotations(), fAnnotations);
                }
            });
        }
        else
        {
            ((IAnnotationModelExtension) model).replaceAnnotations(this.fDataModel.getCurrentAnnotations(), this.fAnnotations);
        }

        // Recording exactly the keys just installed lets the next run remove them in one
        // replaceAnnotations call.
        this.fDataModel.setCurrentAnnotations(this.fAnnotations.keySet().toArray(new Annotation[0]));

        return Status.OK_STATUS;
    }

    /**
     * Compiles every root file that includes the document, keeps the problems located in the
     * document, and adds them to fAnnotations. It returns CANCEL_STATUS when no project, no
     * existing file or no compilation unit is found, or when compilation is interrupted.
     */
    private IStatus processFalconProblems()
    {
       
        IProject codeModelProject = getProjectForDocument(this.fActiveDocument);

        if (codeModelProject == null)
            return Status.CANCEL_STATUS;

        IFile file = this.fActiveDocument.getIFile();
        if (file == null || !file.exists())
            return Status.CANCEL_STATUS;

        // This absolute OS path is used both to find the including units and to filter problems by
        // source path.
        final String documentAbsoluteFileName = this.fActiveDocument.getLocation().makeAbsolute().toOSString();

        Collection<String> rootFiles = getRootFile(codeModelProject, documentAbsoluteFileName);
        Collection<ICompilerProblem> problems = new LinkedList<ICompilerProblem>();        
        for(String rootFile:rootFiles)
        {
            // Only units opened by this loop are closed in finally; a unit that was already open
            // stays open for its other users.
            boolean closeDocument = true;
            if (codeModelProject.hasDocumentCompilationUnit(rootFile))
            {
                closeDocument = false;
            }
            try
            {

                IInvisibleCompilationUnit cu = codeModelProject.getDocumentCompilationUnit(rootFile);
                if (cu == null)
                {
                    // A missing unit for any root file aborts the whole pass, though finally still
                    // closes it.
                    return Status.CANCEL_STATUS;
                }
                // The unit is cleaned before its problems are appended to the shared list, so all
                // root files feed one collection.
                cu.clean();
                cu.getCompilerProblems(problems);
            }
            catch (InterruptedException e)
            {
                return Status.CANCEL_STATUS;
            }
            finally
            {
                if (closeDocument)
                    codeModelProject.closeDocumentCompilationUnit(rootFile);
            }
        }
      
        // apply the filter
        problems = Collections2.filter(problems, new Predicate<ICompilerProblem>()
        {
            // Keeps a problem only if its source path exactly equals the document's path. For
            // example, when Foo.as is included by Main.as, problems reported in Main.as are
            // dropped while annotating Foo.as.
            @Override
            public boolean apply(ICompilerProblem problem)
            {

                String sourcePath = problem.getSourcePath(); // getSourcePath
                // could return
                // null
                if (sourcePath == null || !sourcePath.equals(documentAbsoluteFileName))
                    return false;

                return true;
            }
        });

        ProblemQuery query = null;
        // If the configurator or its settings throw, a default query is used instead of failing
        // the pass.
        try
        {
            query = new ProblemQuery(codeModelProject.getConfigurator().getCompilerProblemSettings());
        }
        catch (Exception e)
        {
            query = new ProblemQuery();
        }
        // Irrelevant problems and internal compiler errors never become annotations.
        query.setShowIrrelevantProblems(false);
        query.setShowInternalErrors(false);
        query.addAll(problems);

        Collection<ICompilerProblem> errors = new LinkedList<ICompilerProblem>();
        Collection<ICompilerProblem> warnings = new LinkedList<ICompilerProblem>();

        query.getErrorsAndWarnings(errors, warnings);

        // Errors are always annotated; warnings only in Falcon mode.
        processProblems(errors, true);
        if (fFalconEnabled)
        {
            processProblems(warnings, false);
        }
        
        return Status.OK_STATUS;
    }

    /**
     * Adds a warning annotation over the name of each unused import; only BaseASModel documents
     * are checked, in either mode.
     */
    private IStatus processUnusedImportWarnings()
    {
        if (this.fActiveDocument instanceof BaseASModel)
        {            
            List<IImportNode> findUnusedImports = ((BaseASModel) this.fActiveDocument).findUnusedImports();
            for (Iterator<IImportNode> iterator = findUnusedImports.iterator(); iterator.hasNext();)
            {
                IImportNode importNode = iterator.next();
                int start = importNode.getImportNameNode().getSpanningStart();
                int end = importNode.getImportNameNode().getEnd();
                assert start <= end;
                // Position takes an offset and a length, so a name spanning offsets 10 to 25
                // becomes Position(10, 15).
                Position pos = new Position(start, end - start);
                FalconProblemAnnotation annotation = new FalconProblemAnnotation("com.adobe.flexide.as.core.asWarningType", Messages.getString(
                        "UnusedImportAnnotation.unusedImport", importNode.getImportName()));

                this.fAnnotations.put(annotation, pos);
            }
        }
        
        return Status.OK_STATUS;
    }
    
    /**
     * Returns null when no code-model project owns the path.
     */
    private IFileNode findFileNode(String fileName)
    {
        IFileNode fileNode = null;

        Path path = new Path(fileName);
        IProject project = CMFactoryInternal.getManager().getProjectForFile(path);

        if (project != null)
        {
            fileNode = project.findFileNodeInProject(path);
        }
        return fileNode;

    }

    /**
     * Chooses the files to compile for the document. A single including unit is used as is. With
     * several, only units whose file declares a top-level class are kept, each added once. If
     * nothing qualifies, the document itself is the sole root.
     */
    private Collection<String> getRootFile(IProject codeModelProject, String documentAbsoluteFileName)
    {
        Collection<String> rootFiles = new ArrayList<String>();
        Collection<ICompilationUnit> compilationUnits = codeModelProject.getLatestIncludingCompilationUnits(documentAbsoluteFileName);
        if (!compilationUnits.isEmpty())
        {
            if (compilationUnits.size() == 1)
            {
                ICompilationUnit cu = compilationUnits.iterator().next();
                rootFiles.add(cu.getAbsoluteFilename());
            }
            else
            {
                // The file-node lookups run under the code-model lock.
                synchronized (CMFactory.getLockObject())
                {
                    for (Iterator<ICompilationUnit> iterator = compilationUnits.iterator(); iterator.hasNext();)
                    {
                        ICompilationUnit cu = iterator.next();
                        IFileNode node = findFileNode(cu.getAbsoluteFilename());
                        IDefinitionNode[] definitionNodes = node.getTopLevelDefinitionNodes(false, true);
                        // A file with no top-level definitions is treated as an included fragment
                        // and not compiled as a root.
                        if (definitionNodes.length == 0)
                        {// class not present in the file so it is included
                         // file
                        }
                        else
                        {
                            for (IDefinitionNode definitionNode : definitionNodes)
                            {
                                if (definitionNode instanceof IClassNode)
                                {
                                    // Added once per file, however many classes it declares.
                                    rootFiles.add(cu.getAbsoluteFilename());
                                    break;
                                }
                            }

                        }

                    }
                }
            }

        }
        if (rootFiles.size() == 0)// in case compilation unit does not return
                                  // any
        {
            rootFiles.add(documentAbsoluteFileName);
        }
        return rootFiles;
    }

    /**
     * Turns problems into annotations at their source ranges; error decides the annotation type in
     * Falcon mode. Problems whose start or end is -1 have no range and are skipped.
     */
    private void processProblems(Collection<ICompilerProblem> problems, boolean error)
    {
        ProblemFormatter formatter = new ProblemFormatter();
        for (ICompilerProblem problem : problems)
        {
            String description = formatter.format(problem);
            int start = problem.getStart();
            int end = problem.getEnd();
            // problems without a position are ignored
            if (start == -1 || end == -1)
                continue;
            assert start <= end;
            Position pos = new Position(start, end - start);
            ProblemID id = ProblemID.getID(problem);

            // todo: hook into problem filter settings
            if (!fFalconEnabled)
            {
                // In legacy mode only these seven undefined or unknown symbol kinds pass. They are
                // also dropped when a validator is present and says the start offset is outside a
                // script tag.
                switch (id)
                {
                    case PROBLEM_AccessUndefinedMember:
                    case PROBLEM_AccessUndefinedProperty:
                    case PROBLEM_CallUndefinedMethod:
                    case PROBLEM_UnknownInterface:
                    case PROBLEM_UnknownSuperclass:
                    case PROBLEM_UnknownType:
                    case PROBLEM_StrictUndefinedMethod:
                    {
                        // Check that the problem is inside a scripttag
                        if (fNodeValidator != null && !fNodeValidator.isInsideScripTag(start, fActiveDocument))
                            continue;
                        break;
                    }

                    default:
                        // we only handle the problems listed in the
                        // switch,
                        // for everything else we don't add any Annotations
                        continue;

                }
            }

            if (fFalconEnabled)
            {
                // The type passed to the constructor is replaced at once by setType with the error
                // or warning type.
                FalconProblemAnnotation annotation = new FalconProblemAnnotation("com.adobe.flexide.as.core.definition.unknownType", description);
                annotation.setProblemId(id);
                annotation.setType(error ? "com.adobe.flexide.as.core.asErrorType" : "com.adobe.flexide.as.core.asWarningType");
                fAnnotations.put(annotation, pos);

            }
            else
            {
                // The legacy path uses the plain annotation class, with no problem id.
                this.fAnnotations.put(new LiveErrorAnnotation(description), pos);
            }
        }

    }

    /**
     * Both branches hold the code-model lock. The first passes the document with its BaseASModel
     * static type, so overload resolution may pick a different getProjectForDocument than the
     * second.
     */
    private IProject getProjectForDocument(IFlexDocument document)
    {
        if (document instanceof BaseASModel)
        {
            BaseASModel asDocument = (BaseASModel) document;
            synchronized (CMFactory.getLockObject())
            {
                return CMFactory.getManager().getProjectForDocument(asDocument);
            }
        }
        else
        {
            synchronized (CMFactory.getLockObject())
            {
                return CMFactory.getManager().getProjectForDocument(document);
            }
        }
    }

    /**
     * Matches the live-error family by string equality and defers every other family to
     * Job.belongsTo.
     */
    @Override
    public boolean belongsTo(Object family)
    {
        if (family instanceof String)
        {
            if (((String) family).equals(LIVE_ERROR_JOB_FAMILY))
                return true;
        }
        return super.belongsTo(family);
    }

}
