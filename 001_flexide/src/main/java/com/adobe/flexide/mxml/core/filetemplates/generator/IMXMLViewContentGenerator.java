package com.adobe.flexide.mxml.core.filetemplates.generator;

/**
 * Generator of a new mobile view file, with its title.
 */
public interface IMXMLViewContentGenerator extends IMXMLComponentContentGenerator
{
  public void setTitle(String title);

  /**
   * @param useTitleAsClassName - whether the class name is made from the title
   */
  public void setTitle(String title, boolean useTitleAsClassName);

  public String getTitle();

  public boolean hasTitle();
}
