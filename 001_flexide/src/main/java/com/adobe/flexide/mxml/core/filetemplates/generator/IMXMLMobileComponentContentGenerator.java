package com.adobe.flexide.mxml.core.filetemplates.generator;

import java.util.ArrayList;

/**
 * Generator of a new mobile component (item renderer) file, in MXML or ActionScript.
 */
public interface IMXMLMobileComponentContentGenerator extends IMXMLComponentContentGenerator
{
  public void setGenerateActionScript(boolean generateActionScript);

  public boolean generateActionScript();

  public void setLabelField(String field);

  public String getLabelField();

  public void setMessageField(String field);

  public String getMessageField();

  public boolean isDecoratorHasMultiImage();

  public void setDecoratorHasMultiImage(boolean isDecoratorHasMultiImage);

  public void setFxgs(ArrayList<String> fxgs);
}
