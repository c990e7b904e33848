/*
 * Creates the MXML generator for each kind of new file, choosing the template id and, for modules,
 * the superclass. The module variants build a component generator and then set the template id and
 * superclass on it. The superclass therefore replaces any value already on a supplied class model.
 * getFileName turns a proposed name into one the ActionScript identifier analyzer accepts. When
 * its cleanup cannot produce an accepted name, it returns the proposal unchanged.
 */
package com.adobe.flexide.mxml.core.filetemplates.generator;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.internal.common.IASIdentifierAnalyzer;
import com.adobe.flexide.as.core.generator.ActionScriptClassModel;

public class MXMLFileContentGeneratorFactory
{
    public static IMXMLSkinFileContentGenerator newMXMLSkinGenerator()
    {
      return new MXMLSkinFileContentGenerator();
    }
    
    public static IMXMLApplicationContentGenerator newMXMLWebApplicationGenerator()
    {
      return new MXMLApplicationContentGenerator("com.adobe.flexide.mxml.core.filetemplates.new_mxml_web_application");
    }
    
    public static IMXMLApplicationContentGenerator newMXMLWebApplicationGenerator(
        ActionScriptClassModel classModel)
    {
      return new MXMLApplicationContentGenerator("com.adobe.flexide.mxml.core.filetemplates.new_mxml_web_application", classModel);
    }
    
    public static IMXMLApplicationContentGenerator newMXMLDesktopApplicationGenerator()
    {
      return new MXMLApplicationContentGenerator("com.adobe.flexide.mxml.core.filetemplates.new_mxml_desktop_application");
    }
    
    public static IMXMLApplicationContentGenerator newMXMLDesktopApplicationGenerator(
        ActionScriptClassModel classModel)
    {
      return new MXMLApplicationContentGenerator("com.adobe.flexide.mxml.core.filetemplates.new_mxml_desktop_application", classModel);
    }
    
    public static IMXMLMobileApplicationContentGenerator newMXMLMobileApplicationGenerator()
    {
      return new MXMLMobileApplicationContentGenerator();
    }
    
    public static IMXMLMobileApplicationContentGenerator newMXMLMobileApplicationGenerator(
        ActionScriptClassModel classModel)
    {
      return new MXMLMobileApplicationContentGenerator(classModel);
    }
    
    public static IMXMLComponentContentGenerator newMXMLComponentContentGenerator()
    {
      return new MXMLComponentContentGenerator();
    }
    
    public static IMXMLComponentContentGenerator newMXMLComponentContentGenerator(String appTemplateId)
    {
      return new MXMLComponentContentGenerator(appTemplateId);
    }
    
    public static IMXMLMobileComponentContentGenerator newMXMLMobileComponentContentGenerator(String appTemplateId)
    {
      return new MXMLMobileComponentContentGenerator(appTemplateId);
    }
    
    public static IMXMLComponentContentGenerator newMXMLComponentContentGenerator(ActionScriptClassModel classModel)
    {
      return new MXMLComponentContentGenerator(classModel);
    }

    /**
     * The template id is changed after construction, replacing the default component template.
     */
    public static IMXMLComponentContentGenerator newMXMLModuleContentGenerator()
    {
      IMXMLComponentContentGenerator generator = new MXMLComponentContentGenerator();
      generator.setTemplateId("com.adobe.flexide.mxml.core.filetemplates.new_mxml_module");
      
      generator.getActionScriptClassModel().setSuperClassName("mx.modules.Module");
      return generator;
    }
    
    public static IMXMLComponentContentGenerator newMXMLModuleContentGeneratorWithModel(
        ActionScriptClassModel classModel)
    {
      IMXMLComponentContentGenerator generator = new MXMLComponentContentGenerator(classModel);
      generator.setTemplateId("com.adobe.flexide.mxml.core.filetemplates.new_mxml_module");
      
      generator.getActionScriptClassModel().setSuperClassName("mx.modules.Module");
      return generator;
    }
    
    /**
     * Same as the mx module variant, but with the Spark module template and spark.modules.Module
     * as the superclass.
     */
    public static IMXMLComponentContentGenerator newSparkMXMLModuleContentGenerator()
    {
      IMXMLComponentContentGenerator generator = new MXMLComponentContentGenerator();
      generator.setTemplateId("com.adobe.flexide.mxml.core.filetemplates.new_spark_mxml_module");
      
      generator.getActionScriptClassModel().setSuperClassName("spark.modules.Module");
      return generator;
    }
    
    public static IMXMLComponentContentGenerator newSparkMXMLModuleContentGeneratorWithModel(
        ActionScriptClassModel classModel)
    {
      IMXMLComponentContentGenerator generator = new MXMLComponentContentGenerator(classModel);
      generator.setTemplateId("com.adobe.flexide.mxml.core.filetemplates.new_spark_mxml_module");
      
      generator.getActionScriptClassModel().setSuperClassName("spark.modules.Module");
      return generator;
    }
    
    public static IMXMLViewContentGenerator newMXMLViewContentGenerator()
    {
      return new MXMLViewContentGenerator();
    }
    
    public static IMXMLViewContentGenerator newMXMLViewContentGenerator(ActionScriptClassModel classModel)
    {
      return new MXMLViewContentGenerator(classModel);
    }
    
    /**
     * An analyzer result of 0 means the name is valid. Otherwise the first character is kept if it
     * is an ASCII letter or underscore and replaced with _ if not. Later characters outside a-z,
     * A-Z, 0-9 and _ are dropped, so "1my-file" becomes "_myfile".
     */
    public static String getFileName(String fileNameProposal, String extension)
    {
      IASIdentifierAnalyzer asIdAnalyzer = CMFactory.getASIdentifierAnalyzer();
      if (asIdAnalyzer.isValidFileName(fileNameProposal, extension) == 0)
      {
        return fileNameProposal;
      }
      
      StringBuilder buf = new StringBuilder();
      String result = null;
      char chars[] = fileNameProposal.toCharArray();
      int length = chars.length;
      if (!isValidFileNameStart(chars[0]))
      {
        buf.append("_");
      }
      else
      {
        buf.append(chars[0]);
      }
      
      for (int i = 1; i < length; i++)
      {
        if (isValidFileNamePart(chars[i]))
        {
          buf.append(chars[i]);
        }
      }
      result = buf.toString();
      
      // Check it again, just in case.
      if (asIdAnalyzer.isValidFileName(result, extension) != 0)
      {
        return fileNameProposal;
      }
      
      // A name that collapses to a lone underscore, such as "#!", also returns the original
      // proposal.
      if (result.equals("_"))
      {
        return fileNameProposal;
      }
      
      return result;
    }
    
    /**
     * The c > 127 test limits letters and digits to ASCII, because Character's tests also accept
     * non-ASCII letters and digits.
     */
    private static boolean isValidFileNamePart(char c)
    {
      // Only accept a-zA-Z0-9_
      if (c > 127)
      {
        return false;
      }
      
      if (c == '_' || Character.isLowerCase(c)
          || Character.isUpperCase(c) || Character.isDigit(c))
      {
        return true;
      }
      
      return false;
    }
    
    /**
     * Same rule as isValidFileNamePart but without digits, so a leading digit is replaced by _
     * instead of being kept.
     */
    private static boolean isValidFileNameStart(char c)
    {
      if (c > 127)
      {
        return false;
      }
      
      if (c == '_' || Character.isLowerCase(c) || Character.isUpperCase(c))
      {
        return true;
      }
      
      return false;
    }
    
    /**
     * Treats only an analyzer result of 0 as valid; any other code gives false.
     */
    public static boolean isValidFileName(String fileNameProposal, String extension)
    {
      IASIdentifierAnalyzer asIdAnalyzer = CMFactory.getASIdentifierAnalyzer();
      if (asIdAnalyzer.isValidFileName(fileNameProposal, extension) == 0)
      {
        return true;
      }
      
      return false;
    }
}
