/*
 * Extends the component generator contract with skin settings read and written as get/set pairs.
 * It adds queries that derive the default skin, all skins and the states from the chosen host
 * component, and it exposes the skin's source path.
 */
package com.adobe.flexide.mxml.core.filetemplates.generator;

import com.adobe.flash.compiler.definitions.IClassDefinition;

import java.util.List;

import org.eclipse.core.runtime.IPath;

public interface IMXMLSkinFileContentGenerator extends IMXMLComponentContentGenerator
{
  public abstract String getHostComponent();
  
  public abstract void setHostComponent(String hostComponent);
  
  public abstract String getSkinClassToCopy();
  
  public abstract void setSkinClassToCopy(String skinClassToCopy);
  
  public abstract boolean getStripActionScriptStyleCode();
  
  /**
   * Passing true asks for ActionScript style code to be removed from the copied skin.
   */
  public abstract void setStripActionScriptStyleCode(boolean isActionScriptStyleCodeToBeRemoved);

  public String getDefaultSkinClassForHostComponent();
  
  public List<IClassDefinition> getAllSkinClassesForHostComponent();
  
  public List<String> getStatesForHostComponent();
  
  public abstract IPath getSkinSourceFilePath();
}
