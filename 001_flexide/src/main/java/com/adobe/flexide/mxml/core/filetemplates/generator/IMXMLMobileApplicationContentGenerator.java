package com.adobe.flexide.mxml.core.filetemplates.generator;

import java.util.List;

/**
 * Generator of a new mobile application file: its views, sections, orientation states and DPI.
 */
public interface IMXMLMobileApplicationContentGenerator extends IMXMLApplicationContentGenerator
{
  public void setViews(List<IMXMLViewContentGenerator> views);

  public List<IMXMLViewContentGenerator> getViews();

  public void setMultipleSections(boolean multipleSections);

  public boolean hasMultipleSections();

  public void setOrientationStates(boolean autoOrients);

  public boolean hasOrientationStates();

  public void setViewsPackageName(String viewsPackageName);

  public String getViewsPackageName();

  public void setApplicationDPI(int applicationDPI);
}
