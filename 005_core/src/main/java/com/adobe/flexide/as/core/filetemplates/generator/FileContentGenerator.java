package com.adobe.flexide.as.core.filetemplates.generator;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexide.editorcore.EditorUtility;

import org.eclipse.core.resources.IProject;

/**
 * Basic API for creating the file contents requested by a IFileTemplate object in project creation.
 * 
 */
public abstract class FileContentGenerator implements IFileContentGenerator
{
    // The line separator for the project
    public static final String LINE_SEPARATOR = EditorUtility.getWorkspaceOrSystemLineDelimiter();

    // File Template used to generate this data
    private String fTemplateId;
    // Project associated with this file
    private IProject fProject;
    // Filename for this class
    private String fFileName;

    /**
     * Creates a new FileContentGenerator for the given template id
     * 
     * @param templateId
     *            the string id of the template to generate
     */
    public FileContentGenerator(String templateId)
    {
        // Project and main file name stay null until their setters are called.
        fTemplateId = templateId;
    }

    /**
     * Implement this in subclasses to return an appropriate implementation of the contents for the file
     * represented by this generator's template.
     */
    @Override
    public abstract String generateFileContent();

    @Override
    public String getTemplateId()
    {
        return fTemplateId;
    }

    @Override
    public void setTemplateId(String templateId)
    {
        fTemplateId = templateId;
    }

    @Override
    public IProject getProject()
    {
        return fProject;
    }

    @Override
    public void setProject(IProject eclipseProject)
    {
        fProject = eclipseProject;
    }

    /**
     * Maps the Eclipse project to its code-model project, looked up under the code-model lock. The
     * type is written out in full because IProject here means the Eclipse one.
     */
    protected com.adobe.flexbuilder.codemodel.project.IProject getCMProject()
    {
        com.adobe.flexbuilder.codemodel.project.IProject project = null;
        synchronized (CMFactory.getLockObject())
        {
            project = CMFactory.getManager().getProjectFor(getProject());
        }
        return project;
    }

    @Override
    public String getMainFileName()
    {
        return fFileName;
    }

    @Override
    public void setMainFileName(String filename)
    {
        fFileName = filename;
    }
}
