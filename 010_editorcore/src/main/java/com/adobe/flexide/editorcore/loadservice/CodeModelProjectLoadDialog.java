/*
 * Shows a progress dialog while the code model's registrar registers projects, running the work in
 * a forked thread that cannot be cancelled. The single-project and static entry points both end in
 * the private runLoadProjects, which waits for the registration and passes on its failure or
 * interruption as exceptions.
 */
package com.adobe.flexide.editorcore.loadservice;

import com.adobe.flexbuilder.codemodel.common.CMFactory;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Shows progress while projects are registered with the code model.
 */
public class CodeModelProjectLoadDialog extends ProgressMonitorDialog
{
    public CodeModelProjectLoadDialog(Shell parent)
    {
        super(parent);
    }

    public void runLoadProject(IProject project) throws InvocationTargetException, InterruptedException
    {
        runLoadProjects(new IProject[] { project });
    }

    private void runLoadProjects(final IProject[] projects) throws InvocationTargetException, InterruptedException
    {
        run(true, false, monitor -> CMFactory.getRegistrar().registerProjects(projects, monitor));
    }

    public static void runLoadProjects(Shell parent, IProject[] projects) throws InvocationTargetException, InterruptedException
    {
        new CodeModelProjectLoadDialog(parent).runLoadProjects(projects);
    }
}
