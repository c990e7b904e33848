package com.adobe.flexide.mxml.core.filetemplates.generator;

import java.util.Collection;

/**
 * Generator of a new MXML component file: the size and the layout of its root tag.
 */
public interface IMXMLComponentContentGenerator extends IMXMLFileContentGenerator
{
  public String getWidth();

  public void setWidth(String width);

  public boolean hasWidth();

  public String getHeight();

  public void setHeight(String height);

  public boolean hasHeight();

  public String getLayout();

  public void setLayout(String layout);

  public boolean hasLayout();

  /**
   * @return the layouts the superclass can take
   */
  public Collection<String> getLayoutValues();

  /**
   * @return where the cursor goes in the generated content
   */
  public int getCursorOffset();
}
