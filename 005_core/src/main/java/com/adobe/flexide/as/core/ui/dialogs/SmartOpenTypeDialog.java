package com.adobe.flexide.as.core.ui.dialogs;

import com.adobe.flash.compiler.definitions.IClassDefinition;
import com.adobe.flash.compiler.definitions.IDefinition;
import com.adobe.flash.compiler.definitions.ITypeDefinition;
import com.adobe.flash.compiler.tree.as.IASNode;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.indices.IClassNameIndex;
import com.adobe.flexbuilder.codemodel.indices.IInterfaceNameIndex;
import com.adobe.flexbuilder.codemodel.mxml.Flex3ApplicationDecorator;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.codemodel.project.IProjectSpecification;
import com.adobe.flexbuilder.codemodel.tree.ProjectRootNode;
import com.adobe.flexbuilder.editors.derived.editor.FlexProjectlessFileInput;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexide.as.core.ASCorePlugin;
import com.adobe.flexide.editorcore.EditorUtility;
import com.adobe.flexide.editorcore.editor.IFlexEditor;
import com.adobe.flexide.editorcore.loadservice.CMLoadServiceProvider;

import java.util.Comparator;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.FilteredItemsSelectionDialog;
import org.eclipse.ui.dialogs.FilteredList;

/**
 * A class used to lookup a given type.
 */
@SuppressWarnings("restriction")
public class SmartOpenTypeDialog extends FilteredItemsSelectionDialog {
    /**
     * Default settings section. Every dialog that keeps this key shares its stored history and
     * settings.
     */
    private static final String SETTINGS_KEY = "flexide.smartopentype.settings";

    private IOpenTypeLabelProvider fLabelProvider;
    private IOpenTypeDataProvider fDataProvider;
    private IProjectSpecification fProjectSpecification;
    private FilteredList.FilterMatcher fMatcher;

   /**
    * Class used to store and restore the history
    */
    private class TypeSelectionHistory extends SelectionHistory {

        private static final String IS_CLASS = "isClass";
        private static final String DATA = "data";

        @Override
        protected Object restoreItemFromMemento(IMemento memento) {
            // Nothing is restored without a stored name or a project specification, or when the
            // code model has no project for that specification.
            String qualifiedName = memento.getString(DATA);
            if ((qualifiedName != null) && (fProjectSpecification != null)) {
                synchronized (CMFactory.getLockObject()) {
                    IProject proj = CMFactory.getManager().getProjectFor(fProjectSpecification);
                    if (proj == null) {
                        return null;
                    }

                    Boolean isClass = memento.getBoolean(IS_CLASS);
                    // The flag picks the index: the class-name index for classes, the interface
                    // index otherwise.
                    if (isClass) {
                        IClassNameIndex index = (IClassNameIndex) proj.getIndex("className");
                        return index.getByQualifiedName(qualifiedName);

                    } else {
                        IInterfaceNameIndex index = (IInterfaceNameIndex) proj
                                        .getIndex("interface");
                        return index.getByQualifiedName(qualifiedName);
                    }
                }
            }

            return null;
        }

        @Override
        protected void storeItemToMemento(Object item, IMemento memento) {
            // Only type definitions are stored; any other item leaves the memento empty.
            if (item instanceof ITypeDefinition) {
                synchronized (CMFactory.getLockObject()) {
                    String qualifiedName = ((ITypeDefinition) item).getQualifiedName();
                    memento.putString(DATA, qualifiedName);
                    memento.putBoolean(IS_CLASS, (item instanceof IClassDefinition));
                }
            }
        }
    }

    /**
     * Factory used to create a dialog to show intrinsic and user defined data types.
     * @param parent as org.eclipse.swt.widgets.Shell
     * @param specification as IProjectSpecification
     * @return new instance of SmartOpenTypeDialog
     */
    public static SmartOpenTypeDialog createTypesDialog(Shell parent, IProjectSpecification specification) {
        SmartOpenTypeDialog dialog = new SmartOpenTypeDialog(parent, new ASTypesLabelProvider(), specification);
        // The two flags select classes and interfaces; this dialog lists both.
        dialog.setContentProvider(new ClassAndInterfaceProvider(true, true));
        dialog.setFilterMatcher(new CamelCaseFilterMatcher());
        return dialog;
    }

    /**
     * Factory used to create a dialog to show classes.
     *
     * @param parent as org.eclipse.swt.widgets.Shell
     * @param specification as IProjectSpecification
     * @return new instance of SmartOpenTypeDialog
     */
    public static SmartOpenTypeDialog createClassesDialog(Shell parent, IProjectSpecification specification) {
        SmartOpenTypeDialog dialog = new SmartOpenTypeDialog(parent, new ASTypesLabelProvider(), specification);
        dialog.setContentProvider(new ClassAndInterfaceProvider(true, false));
        dialog.setFilterMatcher(new CamelCaseFilterMatcher());
        return dialog;
    }

    /**
     * Factory used to create a dialog to show interfaces.
     *
     * @param parent as org.eclipse.swt.widgets.Shell
     * @param specification as IProjectSpecification
     * @return new instance of SmartOpenTypeDialog
     */
    public static SmartOpenTypeDialog createInterfacesDialog(Shell parent, IProjectSpecification specification) {
        SmartOpenTypeDialog dialog = new SmartOpenTypeDialog(parent, new ASTypesLabelProvider(), specification);
        dialog.setContentProvider(new ClassAndInterfaceProvider(false, true));
        dialog.setFilterMatcher(new CamelCaseFilterMatcher());
        return dialog;
    }

    /**
     * Lists only the classes that the visible-component index reports.
     */
    public static SmartOpenTypeDialog createVisibleComponentsDialog(Shell parent, IProjectSpecification specification) {
        SmartOpenTypeDialog dialog = new SmartOpenTypeDialog(parent, new ASTypesLabelProvider(), specification);
        dialog.setContentProvider(new VisibleComponentDataProvider());
        dialog.setFilterMatcher(new CamelCaseFilterMatcher());
        return dialog;
    }

    private String fSettingsKey = SETTINGS_KEY;

    /**
     * Creates the dialog. If no project specification is given, one is looked up from the active project, the active
     * editor, the workbench selection or the workspace.
     */
    public SmartOpenTypeDialog(Shell parent, IOpenTypeLabelProvider labelProvider, IProjectSpecification projectSpec) {
        // false makes the list single-selection.
        super(parent, false);

        this.setTitle(Messages.getString("OpenTypeDialog.OpenType"));

        setListLabelProvider(labelProvider);
        setDetailsLabelProvider(new ExtraDetailLabelProvider());
        fLabelProvider = labelProvider;

        fProjectSpecification = projectSpec;
        fMatcher = new CamelCaseFilterMatcher();
        // Defaults only: the factories replace the content provider and the filter matcher right
        // after construction.
        fDataProvider = new ClassAndInterfaceProvider(true, true);
        this.setSelectionHistory(new TypeSelectionHistory());

        // * If we don't have a project, let's search for the one linked to the
        // active code model project (if one exists)
        // * If that doesn't exist we look in the active editor for the
        // projectless editor
        // * If we don't find that we look in the workspace selection for a file
        if (fProjectSpecification == null) {
            IProject project = null;
            synchronized (CMFactory.getLockObject()) {
                project = EditorUtility.getActiveCodeModelProject(true);
            }

            if (project == null) {
                IFlexEditor editorInput = EditorUtility.getActiveEditor();
                if (editorInput != null) {
                    IEditorInput input = editorInput.getEditorInput();

                    // if it's a projectless file input.
                    if (input instanceof FlexProjectlessFileInput) {
                        FlexProjectlessFileInput file = (FlexProjectlessFileInput) input;
                        IPath path = file.getPath();
                        synchronized (CMFactory.getLockObject()) {
                            project = CMFactory.getManager().getProjectForFile(path);
                        }
                    }
                }
            }

            if (project == null) {
                // We have no active code model project. See if a resource is selected.
                IWorkbenchWindow ww = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
                if (ww != null) {
                    ISelection selection = ww.getSelectionService().getSelection();

                    IResource resource = null;
                    // In a structured selection, the first resource element wins.
                    if (selection instanceof IResource) {
                        resource = (IResource) selection;
                    }

                    if (selection instanceof IStructuredSelection) {
                        for (Object o : ((IStructuredSelection) selection).toArray()) {
                            if (o instanceof IResource) {
                                resource = (IResource) o;
                                break;
                            }
                        }
                    }

                    if (resource != null) {
                        // Initialize the code model project associated with the resource.
                        CMLoadServiceProvider.getLoadService().loadProject(resource.getProject());
                        // The project is loaded before the lookup so the lookup can find it. The
                        // load call itself is made outside the code-model lock.
                        synchronized (CMFactory.getLockObject()) {
                            project = CMFactory.getManager().getProjectFor(resource.getProject());
                        }
                    }
                }
            }

            if (project == null) {
                // This last optimistic one grabs the first Flex or ActionScript project from the workspace.
                IActionScriptProject[] projects = FlexProjectManager.getActionScriptAndFlexProjects();
                if (projects.length > 0) {
                    // Initialize the code model project associated with that project.
                    CMLoadServiceProvider.getLoadService().loadProject(projects[0].getProject());
                    synchronized (CMFactory.getLockObject()) {
                        project = CMFactory.getManager().getProjectFor(projects[0].getProject());
                    }
                }
            }

            // If every lookup fails, the specification stays null and is passed on as null to the
            // label provider, getDefinitions and the comparator.
            if (project != null) {
                fProjectSpecification = project.getSpecification();
            }
        }

        // labelProvider must be non-null here, unlike in setLabelProvider.
        labelProvider.setProjectSpecification(fProjectSpecification);
    }

    /**
     * Null is ignored. Only fLabelProvider, which getElementName uses, changes; the list label
     * provider given to the constructor stays in place.
     */
    public void setLabelProvider(IOpenTypeLabelProvider labelProvider) {
        if (labelProvider != null) {
            fLabelProvider = labelProvider;
            fLabelProvider.setProjectSpecification(fProjectSpecification);
        }
    }

    public void setContentProvider(IOpenTypeDataProvider dataProvider) {
        fDataProvider = dataProvider;
    }

    public IOpenTypeDataProvider getContentProvider() {
        return fDataProvider;
    }

    public void setFilterMatcher(FilteredList.FilterMatcher filterMatcher) {
        fMatcher = filterMatcher;
    }

    /**
     * Set the project spec to use when looking up initial results.
     *
     * @param projectSpecification
     */
    public void setProjectSpecification(IProjectSpecification projectSpecification) {
        // The new specification is not forwarded to the label provider. Set it before opening,
        // because fills and the comparator read it.
        fProjectSpecification = projectSpecification;
    }

    /**
     * Set the type to look up.
     *
     * @param typeDefinition
     */
    public void setFilter(ITypeDefinition typeDefinition) {
        // Only the base name becomes the initial pattern, so mx.controls.Button yields "Button".
        setInitialPattern(typeDefinition.getBaseName());
    }

    /**
     * Set the type to look up.
     *
     * @param fullWorkspacePath
     */
    public void setFilter(String fullWorkspacePath) {
        setInitialPattern(fullWorkspacePath);
    }

    /**
     * Override this method so that we can have a helpID set for this dialog.
     *
     * @param parent - the parent Composite.
     * @return the Control
     */
    @Override
    protected Control createDialogArea(Composite parent) {
        // Registers the help context on the parent before the base dialog builds its contents.
        PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.adobe.flexbuilder.help.OpenTypeDialog");
        return super.createDialogArea(parent);
    }

    /**
     * This dialog has no extended content area.
     */
    @Override
    protected Control createExtendedContentArea(Composite parent) {
        // Returning null leaves the dialog without the optional area below the list.
        return null;
    }

    /**
     * Creates a filter that matches items with the dialog's filter matcher.
     *
     * @see org.eclipse.ui.dialogs.FilteredItemsSelectionDialog#createFilter()
     */
    protected ItemsFilter createFilter() {

        return new ItemsFilter() {

            /**
             * @see org.eclipse.ui.dialogs.FilteredItemsSelectionDialog.ItemsFilter#matchItem(java.lang.Object)
             */
            public boolean matchItem(Object item2) {
                // All filters share one matcher, so its pattern is reset to this filter's pattern
                // on every match, with case ignored and wildcards honoured. Reset and match stay
                // together under the code-model lock.
                synchronized (CMFactory.getLockObject()) {
                    fMatcher.setFilter(getPattern(), true, false);
                    return fMatcher.match(item2);
                }
            }

            @Override
            public boolean isConsistentItem(Object item) {
                // Only AST nodes whose project root has this dialog's specification instance,
                // compared by identity, count as consistent. The base dialog treats any other item
                // as stale.
                if (item instanceof IASNode) {
                    ProjectRootNode root = Flex3ApplicationDecorator.getProjectRootNode((IASNode) item);
                    if (root != null) {
                        // Check to see that this item is in the same project
                        // as this dialog.
                        if (root.getProject().getSpecification() == fProjectSpecification) {
                            return true;
                        } else {
                            return false;
                        }
                    }
                }
                return false;
            }

            @Override
            public boolean isSubFilter(ItemsFilter filter) {
                // Cached results are reused only when the base check passes and the newly typed
                // text has no '.'. For example, "Arr" to "ArrayC" reuses them, while "mx" to
                // "mx.c" reloads.
                if (super.isSubFilter(filter)) {
                    String typedPattern = filter.getPattern();

                    if (typedPattern.indexOf('.', getPattern().length()) == -1) {
                        return true;
                    }
                }

                return false;
            }
        };
    }

    /**
     * @see org.eclipse.ui.dialogs.FilteredItemsSelectionDialog#fillContentProvider(org.eclipse.ui.dialogs.FilteredItemsSelectionDialog.AbstractContentProvider,
     *      org.eclipse.ui.dialogs.FilteredItemsSelectionDialog.ItemsFilter, org.eclipse.core.runtime.IProgressMonitor)
     */
    protected void fillContentProvider(AbstractContentProvider contentProvider, ItemsFilter itemsFilter,
                    IProgressMonitor progressMonitor) throws CoreException {
        // Both flags are forced on before every fill, overriding whatever callers set earlier.
        fDataProvider.setShowFinalClasses(true);
        fDataProvider.setIncludeExcludedTypes(true);

        IDefinition[] definitions = fDataProvider.getDefinitions(fProjectSpecification);
        for (int idx = 0; idx < definitions.length; ++idx) {
            contentProvider.add(definitions[idx], itemsFilter);
        }
    }

    /**
     * If you set a key here, then you'll be able to preserve the previous search results across invocations of the same
     * dialog.
     *
     * @param key - a key String that represents this dialog's special settings.
     */
    public void setDialogSettingsKey(String key) {
        // Give each kind of dialog its own key to keep its history separate, and set it before the
        // dialog reads its settings.
        fSettingsKey = key;
    }

    /**
     * Returns this dialog's own dialog settings section, keyed by the settings key, creating it if it does not exist.
     *
     * @return the special IDialogSettings section for this dialog.
     */
    protected IDialogSettings getDialogSettings() {
        // The section is created on first use, so this never returns null.
        IDialogSettings settings = ASCorePlugin.getDefault().getDialogSettings().getSection(fSettingsKey);
        if (settings == null) {
            settings = ASCorePlugin.getDefault().getDialogSettings().addNewSection(fSettingsKey);
        }
        return settings;
    }

    /**
     * Get the name of a selected item.
     *
     * @param item as Object
     * @return String
     */
    public String getElementName(Object item) {
        // Label text reads the code model, so it is taken under the lock.
        synchronized (CMFactory.getLockObject()) {
            return fLabelProvider.getText(item);
        }
    }

    /**
     * Get the comparator for the items.
     *
     * @return Comparator
     */
    protected Comparator getItemsComparator() {
        // Sorting uses the project specification current when the comparator is created.
        return new DefinitionComparator(fProjectSpecification);
    }

    /**
     * Validates the item.
     *
     * @param item not used
     * @return IStatus
     */
    protected IStatus validateItem(Object item) {
        // Every item is accepted.
        return Status.OK_STATUS;
    }
}
