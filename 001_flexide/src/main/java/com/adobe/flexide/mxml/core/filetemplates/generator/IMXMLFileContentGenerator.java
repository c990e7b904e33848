package com.adobe.flexide.mxml.core.filetemplates.generator;

import com.adobe.flexide.as.core.filetemplates.generator.IFileContentGenerator;
import com.adobe.flexide.as.core.generator.ActionScriptClassModel;

/**
 * Generator of the content of a new MXML file, from a file template and the class model of the
 * class the file defines.
 */
public interface IMXMLFileContentGenerator extends IFileContentGenerator
{
  /**
   * @return the model of the class the file defines (name, package, superclass, project)
   */
  public ActionScriptClassModel getActionScriptClassModel();
}
