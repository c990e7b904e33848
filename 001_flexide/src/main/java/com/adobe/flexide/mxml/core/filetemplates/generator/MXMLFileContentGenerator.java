/*
 * Produces MXML file text by passing a template id, the ActionScript project and a parameter table
 * to the project manager's template service. The table carries the file name, extra root
 * attributes, extra tags and the container tag info. The attribute and tag hooks return empty text
 * here and are overridden by subclasses. The class model holds the Eclipse project, so setProject
 * writes the project there and rebuilds the prefix manager. getTagInfo resolves class names to tag
 * names, prefixes and namespaces, adding new prefixes to that shared manager.
 */
package com.adobe.flexide.mxml.core.filetemplates.generator;

import com.adobe.flash.compiler.common.MutablePrefixMap;
import com.adobe.flash.compiler.common.XMLName;
import com.adobe.flexbuilder.codemodel.mxml.MXMLVersion;
import com.adobe.flexbuilder.codemodel.mxml.PrefixManager;
import com.adobe.flexbuilder.mxmlmodel.INamespaceHelper;
import com.adobe.flexbuilder.mxmlmodel.NamespaceUtils;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.actionscript.ActionScriptCore;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.internal.FlexFileTemplatesParameterTable;
import com.adobe.flexide.as.core.filetemplates.generator.FileContentGenerator;
import com.adobe.flexide.as.core.generator.ActionScriptClassModel;
import com.adobe.flexide.editorcore.filetemplates.TagInfo;

import org.eclipse.core.resources.IProject;

abstract class MXMLFileContentGenerator extends FileContentGenerator
  implements IMXMLFileContentGenerator
{
  /**
   * Holds the Eclipse project as well as the class being generated; getProject reads the project
   * from here.
   */
  private ActionScriptClassModel fActionScriptClassModel;
  /**
   * Stays null while the class model has no project. It is rebuilt on construction and on each
   * setProject, which drops any prefixes created before.
   */
  private PrefixManager fPrefixManager;
  
  //--------------------------------------------------------------------------
  //
  //  Nested classes
  //
  //--------------------------------------------------------------------------
  
  // Class model that reports the MXML file extension.
  static class MXMLClassModel extends ActionScriptClassModel
  {
    @Override
    public String getFileExtension()
    {
      return ".mxml";
    }
  }
  
  //--------------------------------------------------------------------------
  //
  //  Constructor
  //
  //--------------------------------------------------------------------------
  
  public MXMLFileContentGenerator(String appTemplateId)
  {
    this(appTemplateId, new MXMLClassModel());
  }
  
  public MXMLFileContentGenerator(String appTemplateId, ActionScriptClassModel model)
  {
    super(appTemplateId);
    
    fActionScriptClassModel = model;
    
    updatePrefixManager();
  }
  
  
  /**
   * The assertion runs only when Java assertions are enabled, so callers such as getTagInfo and
   * updatePrefixManager still test the result for null.
   */
  protected IActionScriptProject getActionScriptProject()
  {
    IActionScriptProject asProject = ActionScriptCore.getProject(getProject());
    
    assert asProject != null : 
      "Only ActionScript projects should be set in the file generators.";
    
    return asProject;
  }
  
  //--------------------------------------------------------------------------
  //
  //  Overridden methods
  //
  //--------------------------------------------------------------------------
  
  @Override
  public String generateFileContent()
  {
    // Building the parameter table is what calls the getExtraAttrs and getExtraTags hooks, so
    // subclass output is computed at this point.
    return FlexProjectManager.getFileTemplateContent(getTemplateId(),
        ActionScriptCore.getProject(getProject()),
        getParameterTable());
  }  

  //--------------------------------------------------------------------------
  //
  //  Public methods
  //
  //--------------------------------------------------------------------------
  
  @Override
  public ActionScriptClassModel getActionScriptClassModel()
  {
    return fActionScriptClassModel;
  }

  //--------------------------------------------------------------------------
  //
  //  Public properties
  //
  //--------------------------------------------------------------------------
  
  @Override
  public void setProject(IProject eclipseProject)
  {
    super.setProject(eclipseProject);
    // The project must be on the class model before updatePrefixManager runs, because that method
    // reads it back through getProject.
    fActionScriptClassModel.setEclipseProject(eclipseProject);
    
    updatePrefixManager();
  }
  
  //--------------------------------------------------------------------------
  //
  //  Public methods
  //
  //--------------------------------------------------------------------------
  
  @Override
  public IProject getProject()
  {
    // Returns null when no class model is set.
    if (fActionScriptClassModel == null)
    {
      return null;
    }
    
    return fActionScriptClassModel.getEclipseProject();
  }
  
  //--------------------------------------------------------------------------
  //
  //  Protected methods
  //
  //--------------------------------------------------------------------------
  
  protected FlexFileTemplatesParameterTable getParameterTable()
  {
    // Each call builds a fresh table and calls the hooks again. The container tag value is the
    // superclass's TagInfo, which can be null.
    FlexFileTemplatesParameterTable parameterTable = new FlexFileTemplatesParameterTable();
    
    parameterTable.setAttributeValue(
        "com.adobe.flexbuilder.project.filetemplates.parameters.file_name",
        getMainFileName());
    
    parameterTable.setAttributeValue(
        "com.adobe.flexbuilder.project.filetemplates.parameters.wizard_attributes",
        getExtraAttrs());
    
    parameterTable.setAttributeValue(
        "com.adobe.flexbuilder.project.filetemplates.parameters.wizard_tags",
        getExtraTags());
    
    parameterTable.setAttributeValue(
        "com.adobe.flexbuilder.project.filetemplates.parameters.container_tag",
        getTagInfo(getActionScriptClassModel().getSuperClassName()));
    
    return parameterTable;
  }
  
  public String getMainFileName()
  {
    return fActionScriptClassModel.getFileName();
  }
  
  protected String getExtraTags()
  {
    return "";
  }
  
  protected String getExtraAttrs()
  {
    return "";
  }
  
  protected PrefixManager getPrefixManager()
  {
    return fPrefixManager;
  }
  
  /**
   * Maps a fully qualified class name to its short name, a prefix and a namespace; for example,
   * "spark.components.Group" gives the short name "Group". Without an ActionScript project or Flex
   * SDK the result uses the mx prefix with the 2006 namespace. A name the namespace helper rejects
   * gives null.
   */
  protected TagInfo getTagInfo(String fullyQualifiedClassName)
  {
    String shortName = fullyQualifiedClassName;
    if ((shortName == null) || shortName.equals(""))
    {
      return null;
    }
    
    int index = shortName.lastIndexOf('.');
    if (index != -1)
    {
      shortName = shortName.substring(index + 1);
    }
    
    IActionScriptProject asProjectCore = getActionScriptProject();
    
    if (asProjectCore == null ||
        asProjectCore.getProjectSettings().getFlexSDK() == null)
    {
      return new TagInfo(shortName, 
              "mx",
              "http://www.adobe.com/2006/mxml");
    }
    
    INamespaceHelper namespaceHelper = NamespaceUtils.createHelper(asProjectCore.getProject());
    
    XMLName xmlName;
    
    try
    {
      xmlName = namespaceHelper.getTagForClass(fullyQualifiedClassName);
    }
    catch (IllegalArgumentException iae)
    {
      return null;
    }

    // A mapped namespace reuses its declared prefix or registers a new unused one in the shared
    // prefix manager. An unmapped class falls back to fx with the 2009 namespace or mx with the
    // 2006 namespace, chosen by SDK version.
    if (xmlName != null)
    {
      String prefix;

      prefix = fPrefixManager.getExistingPrefix(xmlName.getXMLNamespace());

      if (prefix == null)
      {
        prefix = fPrefixManager.createUnusedPrefix(xmlName.getXMLNamespace(), asProjectCore.getProject());
      }

      return new TagInfo(shortName, prefix, xmlName.getXMLNamespace());
    }

    if (MXMLVersion.MXML_2009.isEquivalent(asProjectCore.getProjectSettings().getFlexSDK().
        getVersion()))
    {
      return new TagInfo(shortName, "fx", "http://ns.adobe.com/mxml/2009");
    }
    else
    {
      return new TagInfo(shortName, 
              "mx",
              "http://www.adobe.com/2006/mxml");
    }
  }
  
  //--------------------------------------------------------------------------
  //
  //  Private methods
  //
  //--------------------------------------------------------------------------
  
  private void updatePrefixManager()
  {
    if (getProject() == null)
    {
      return;
    }
    IActionScriptProject actionScriptProject = getActionScriptProject();
    
    MutablePrefixMap prefixMap = new MutablePrefixMap();
    
    if (actionScriptProject != null &&
        actionScriptProject.getProjectSettings().getFlexSDK() != null &&
        MXMLVersion.MXML_2009.isEquivalent(actionScriptProject.getProjectSettings().getFlexSDK().
        getVersion()) && 
        !actionScriptProject.getProjectSettings().isFlex3CompatibilityMode())
    {
      prefixMap.add("fx", "http://ns.adobe.com/mxml/2009");
    }
    else
    {
      prefixMap.add("mx", "http://www.adobe.com/2006/mxml");
    }
    
    fPrefixManager = new PrefixManager(prefixMap);
  }
}
