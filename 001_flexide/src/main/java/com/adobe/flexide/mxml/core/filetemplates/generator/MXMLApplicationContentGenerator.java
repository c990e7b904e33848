package com.adobe.flexide.mxml.core.filetemplates.generator;

import com.adobe.flexide.as.core.generator.ActionScriptClassModel;

/**
 * Generates a new MXML application file from the application template given (web, desktop or
 * mobile).
 */
public class MXMLApplicationContentGenerator extends MXMLFileContentGenerator
  implements IMXMLApplicationContentGenerator
{
  public MXMLApplicationContentGenerator(String appTemplateId)
  {
    super(appTemplateId);
  }

  public MXMLApplicationContentGenerator(String appTemplateId, ActionScriptClassModel model)
  {
    super(appTemplateId, model);
  }

  /**
   * @return the prefix for a tag of the namespace: the suggested one, or a new unused one for a
   * package wildcard namespace
   */
  protected String getPrefix(String namespace, String suggestedPrefix)
  {
    // Package wildcard namespaces get a freshly created prefix.
    if (namespace.endsWith("*")) //$NON-NLS-1$
    {
      return getPrefixManager().createUnusedPrefix(namespace, getProject());
    }

    return suggestedPrefix;
  }
}
