/*
 * Builds the text of a new MXML component file from a file template. It supplies root-tag
 * attributes and extra child tags that depend on whether the superclass is a Spark component with
 * a layout property. generateFileContent loads the project and hands off to the base class, which
 * fills its parameter table by calling getExtraAttrs and getExtraTags. Those two methods,
 * getLayoutValues and setProject each call updateLayoutType first, so the two Spark flags match
 * the current superclass and project before they are read. Width and height are clamped before
 * they are written as attributes.
 */
package com.adobe.flexide.mxml.core.filetemplates.generator;

import com.adobe.flash.compiler.common.XMLName;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.indices.ITagAttribute;
import com.adobe.flexbuilder.codemodel.indices.ITagInformation;
import com.adobe.flexbuilder.codemodel.indices.ITagInformationIndex;
import com.adobe.flexbuilder.codemodel.mxml.DefaultMXMLProvider;
import com.adobe.flexbuilder.codemodel.mxml.PrefixManager;
import com.adobe.flexbuilder.mxmlmodel.INamespaceHelper;
import com.adobe.flexbuilder.mxmlmodel.NamespaceUtils;
import com.adobe.flexide.as.core.generator.ActionScriptClassModel;
import com.adobe.flexide.editorcore.filetemplates.TagInfo;
import com.adobe.flexide.editorcore.loadservice.CMLoadServiceProvider;
import com.adobe.flexide.mxml.core.utils.MXMLQueries;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IProject;

public class MXMLComponentContentGenerator extends MXMLFileContentGenerator
  implements IMXMLComponentContentGenerator
{
  /**
   * Values as entered by the caller. Null means unset, which hasWidth, hasHeight and hasLayout
   * report as false.
   */
  private String fWidth = null;
  private String fHeight = null;
  private String fLayout = null;
  
  /**
   * Set only by updateLayoutType from the superclass, so they are stale until that method runs
   * again after the superclass or project changes.
   */
  private boolean fIsSparkComponent;
  private boolean fHasLayoutProperty;
  
  //--------------------------------------------------------------------------
  //
  //  Constructor
  //
  //--------------------------------------------------------------------------
  
  public MXMLComponentContentGenerator()
  {
    super("com.adobe.flexide.mxml.core.filetemplates.new_mxml_component",
          new MXMLClassModel());
  }
  
  public MXMLComponentContentGenerator(String templateId)
  {
    super(templateId, new MXMLClassModel());
  }
  
  public MXMLComponentContentGenerator(ActionScriptClassModel classModel)
  {
    super("com.adobe.flexide.mxml.core.filetemplates.new_mxml_component", classModel);
  }
  
  public MXMLComponentContentGenerator(String templateId, ActionScriptClassModel classModel)
  {
    super(templateId, classModel);
  }
  
  //--------------------------------------------------------------------------
  //
  //  Overridden methods
  //
  //--------------------------------------------------------------------------
  
  @Override
  public String generateFileContent()
  {
    // Make sure the project is loaded by the load service before the file content is generated.
    CMLoadServiceProvider.getLoadService().loadProject(getProject());
    
    return super.generateFileContent();
  }
  
  @Override
  protected String getExtraAttrs()
  {
    // Make sure all the attributes are valued based on the project's flex sdk.
    updateLayoutType();
    
    String extraAttrs = super.getExtraAttrs();
    
    // Get the extra attributes based on the component's attributes.
    if (hasLayout())
    {
      String layout = getLayout();
      if (fIsSparkComponent)
      {
        PrefixManager prefixManager = getPrefixManager();
        INamespaceHelper nsHelper = NamespaceUtils.createHelper(getProject());
        
        XMLName tagXMLName = null;
        // A class name the namespace helper rejects leaves tagXMLName null, and then no
        // declaration is added.
        try
        {
          tagXMLName = nsHelper.getTagForClass(getLayout());
        }
        catch (IllegalArgumentException e)
        {
          // Do nothing and continue execution.
        }
        
        String prefixLayoutNamespace = null;
        // The assignment inside the condition looks up an existing prefix. A new xmlns declaration
        // is added only when the layout's namespace has no prefix yet and is not the Spark
        // namespace.
        if (tagXMLName != null
            && (prefixLayoutNamespace =
                  prefixManager.getExistingPrefix(tagXMLName.getXMLNamespace())) == null
            && !tagXMLName.getXMLNamespace().equals("library://ns.adobe.com/flex/spark"))
        {
          prefixLayoutNamespace = prefixManager.createUnusedPrefix(tagXMLName.getXMLNamespace(),
                                                                   getProject());
          
          extraAttrs += " xmlns:" + prefixLayoutNamespace + "=\"" + tagXMLName.getXMLNamespace()
            + "\"";
        }
      }
      else
      {
        // An empty layout string adds nothing, although hasLayout still returns true for it.
        if (layout.length() > 0)
        {
          extraAttrs += " layout=\"" + layout + "\"";
        }
      }
    }
    
    // limitNumber returns null for null or empty input, so an unset dimension produces no
    // attribute. For example, a width of "5000" is written as width="3000".
    String width = limitNumber(getWidth(), 0, 3000);
    
    String height = limitNumber(getHeight(), 0, 3000);
    
    
    
    if ((width != null) && !width.equals(""))
    {
      extraAttrs += " width=\"" + width + "\"";
    }
    if ((height != null) && !height.equals(""))
    {
      extraAttrs += " height=\"" + height + "\"";
    }
    return extraAttrs;
  }
  
  /**
   * Clamps a dimension string. With a trailing %, a value above 100 gives "100%" and a value below
   * 0 gives "0" without the sign, so "150%" becomes "100%" and "-5%" becomes "0". Plain numbers
   * are clamped to the given limits: "-10" becomes "0" and "4000" becomes "3000". Text that does
   * not parse, such as "abc" or "10px", returns lowerLimit as a string.
   */
  private String limitNumber(String numberString, int lowerLimit, int upperLimit)
  {
    if (numberString == null || numberString.length() == 0)
    {
      return null;
    }
    

    if (numberString.endsWith("%"))
    {
      String substring = numberString.substring(0, numberString.length()-1);
      try
      {
        int number  = Integer.parseInt(substring);
        if (number > 100)
        {
          return "100%";
        }
        else if (number < 0)
        {
          return "0";
        }
      }
      catch(NumberFormatException nfe)
      {
        return new Integer(lowerLimit).toString();
      }
      return numberString;
    }
    
    int width;
    try
    {
      width = Integer.parseInt(numberString);
    }
    catch(NumberFormatException nfe)
    {
      return new Integer(lowerLimit).toString();
    }
    
    if (width < lowerLimit)
    {
      return new Integer(lowerLimit).toString();
    }
    else if (width > upperLimit)
    {
      return new Integer(upperLimit).toString();
    }
    else
    {
      // An in-range value is returned exactly as typed, so "007" stays "007" even though it parses
      // as 7.
      return numberString;
    }
    
  }

  /**
   * For a Spark superclass with a layout property, appends a layout block on new lines. The block
   * is an opening <P:layout> tag, an empty <Q:Name/> tag for the layout class and a closing
   * </P:layout> tag. P is the superclass tag's prefix and Q comes from getPrefix.
   */
  @Override
  protected String getExtraTags()
  {
    // Make sure all the attributes are valued based on the project's flex sdk.
    updateLayoutType();
    
    String originalContent = super.getExtraTags();
    
    StringBuilder buf = new StringBuilder(originalContent);
    if (fIsSparkComponent && fHasLayoutProperty)
    {
      TagInfo layoutValueTag = getTagInfo(fLayout);
      TagInfo parentTag = getTagInfo(getActionScriptClassModel().getSuperClassName());
      
      // Nothing is appended when either class has no tag info. This includes an unset layout,
      // because getTagInfo returns null for a null or empty name.
      if (layoutValueTag != null && parentTag != null)
      {
        // A prefix already declared for the layout's namespace is used. Otherwise the suggested
        // Spark prefix is kept for the Spark namespace only.
        String layoutValuePrefix =
          NamespaceUtils.getSuggestedPrefixForNamespace("library://ns.adobe.com/flex/spark");
        layoutValuePrefix = getPrefix(layoutValueTag.getNamespaceURL(), layoutValuePrefix);
        buf.append(MXMLFileContentGenerator.LINE_SEPARATOR);
        buf.append("<");
        buf.append(parentTag.getNamespacePrefix());
        buf.append(":");
        buf.append("layout");
        buf.append(">");
        buf.append(MXMLFileContentGenerator.LINE_SEPARATOR);
        buf.append("<");
        buf.append(layoutValuePrefix);
        buf.append(":");
        buf.append(layoutValueTag.getName());
        buf.append("/");
        buf.append(">");
        buf.append(MXMLFileContentGenerator.LINE_SEPARATOR);
        buf.append("<");
        buf.append("/");
        buf.append(parentTag.getNamespacePrefix());
        buf.append(":");
        buf.append("layout");
        buf.append(">");
      }
    }
    
    return buf.toString();
  }
  
  /**
   * Resolves the prefix for a namespace. A prefix already declared wins. Otherwise any namespace
   * other than Spark gets a fresh unused prefix from the prefix manager, and only the Spark
   * namespace falls back to suggestedPrefix.
   */
  protected String getPrefix(String namespace, String suggestedPrefix)
  {
    String existingPrefix = getPrefixManager().getExistingPrefix(namespace);
    if (existingPrefix != null)
    {
      return existingPrefix;
    }
    
    // Any other undeclared namespace gets the prefix getExtraAttrs declared for it.
    if (!namespace.equals("library://ns.adobe.com/flex/spark"))
    {
      return getPrefixManager().createUnusedPrefix(namespace, getProject());
    }
    
    return suggestedPrefix;
  }
  
  //--------------------------------------------------------------------------
  //
  //  Public methods
  //
  //--------------------------------------------------------------------------
  
  @Override
  public String getHeight()
  {
    return fHeight;
  }
  
  @Override
  public String getLayout()
  {
    return fLayout;
  }
  
  @Override
  public String getWidth()
  {
    return fWidth;
  }
  
  @Override
  public boolean hasHeight()
  {
    if (fHeight != null)
    {
      return true;
    }
    else
    {
      return false;
    }
  }
  
  @Override
  public boolean hasLayout()
  {
    if (fLayout != null)
    {
      return true;
    }
    else
    {
      return false;
    }
  }
  
  @Override
  public boolean hasWidth()
  {
    if (fWidth != null)
    {
      return true;
    }
    else
    {
      return false;
    }
  }
  
  @Override
  public void setHeight(String height)
  {
    fHeight = height;
  }
  
  @Override
  public void setLayout(String layout)
  {
    fLayout = layout;
  }
  
  @Override
  public void setWidth(String width)
  {
    fWidth = width;
  }
  
  //--------------------------------------------------------------------------
  //
  //  Overridden properties
  //
  //--------------------------------------------------------------------------
  
  @Override
  public void setProject(IProject eclipseProject)
  {
    super.setProject(eclipseProject);
    updateLayoutType();
  }
  
  //--------------------------------------------------------------------------
  //
  //  Public methods
  //
  //--------------------------------------------------------------------------
  
  @Override
  public Collection<String> getLayoutValues()
  {
    // Make sure all the attributes are valued based on the project's flex sdk.
    updateLayoutType();
    
    String qualifiedName = getActionScriptClassModel().getSuperClassName();
    com.adobe.flexbuilder.codemodel.project.IProject project = getCMProject();
    
    if (qualifiedName == null || qualifiedName.trim().length() == 0 ||
        project == null)
    {
      return Collections.emptyList();
    }

    // Only the non-Spark branch fills this list.
    List<String> values = new ArrayList<String>();
    
    if (fIsSparkComponent)
    {
      return MXMLQueries.getAllSparkLayouts(qualifiedName, project);
    }
    else
    {
      // Check if the superclass defines a layout property.
      ITagInformationIndex tagInfoIndex =
        (ITagInformationIndex)project.getIndex(
          "tagInfo");
      
      if (tagInfoIndex != null)
      {
        ITagInformation tagInfo;
        
        // Namespace mapping and tag lookup run while holding the code model's shared lock object.
        synchronized (CMFactory.getLockObject())
        {
          INamespaceHelper nsHelper =
            NamespaceUtils.createHelper(getProject());
  
          tagInfo = tagInfoIndex.getTagInformation(
            nsHelper.getTagForClass(qualifiedName),
              new DefaultMXMLProvider(project));
  
          if (tagInfo != null)
          {
            ITagAttribute layoutAttribute =
              tagInfo.getTagAttribute("layout");
            if (layoutAttribute != null)
            {
              Collections.addAll(values, layoutAttribute.getDefaultValues());
            }
          }
        }
        
        // A found tag without a layout attribute yields the empty mutable list. A missing tag
        // index or tag falls through to the immutable empty list.
        if (tagInfo != null)
        {
          return values;
        }
      }
    }
    
    return Collections.emptyList();
  }
  
  @Override
  public int getCursorOffset()
  {
    return 0;
  }
  
  //--------------------------------------------------------------------------
  //
  //  Private methods
  //
  //--------------------------------------------------------------------------
  
  private void updateLayoutType()
  {
    com.adobe.flexbuilder.codemodel.project.IProject project = getCMProject();
    String baseComponent = getActionScriptClassModel().getSuperClassName();
    
    fIsSparkComponent = MXMLQueries.isSparkComponent(baseComponent, project);
    fHasLayoutProperty = MXMLQueries.hasLayout(baseComponent, project);
  }
}
