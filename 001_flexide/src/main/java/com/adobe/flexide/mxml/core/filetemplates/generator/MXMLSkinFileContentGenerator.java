package com.adobe.flexide.mxml.core.filetemplates.generator;

import com.adobe.flash.compiler.definitions.IClassDefinition;
import com.adobe.flash.compiler.definitions.metadata.IMetaTag;
import com.adobe.flash.compiler.projects.ICompilerProject;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.indices.IClassNameIndex;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexide.editorcore.filetemplates.TagInfo;
import com.adobe.flexide.mxml.core.MXMLCorePlugin;
import com.adobe.flexide.mxml.core.utils.MXMLQueries;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Generates a new MXML skin file for a host component: either a copy of an existing skin class,
 * or the skin template with a [HostComponent] Metadata block and a state for each [SkinState] of
 * the host component and its base classes. Skins of a host component are the classes of the
 * project whose [HostComponent] names it (or one of its base classes).
 */
public class MXMLSkinFileContentGenerator extends MXMLComponentContentGenerator
  implements IMXMLSkinFileContentGenerator
{
  private static final String HOST_COMPONENT = "HostComponent"; //$NON-NLS-1$
  private static final String SKIN_STATE = "SkinState"; //$NON-NLS-1$
  private static final String MXML_2009 = "http://ns.adobe.com/mxml/2009"; //$NON-NLS-1$

  /**
   * A Script block that sets styles from ActionScript, as skins copied from the SDK have
   */
  private static final Pattern STYLE_SCRIPT = Pattern.compile(
      "[ \\t]*<(\\w+:)?Script\\b[^>]*>(?:(?!</(?:\\w+:)?Script>).)*?(?:getStyle|setStyle|styleName|updateDisplayList)(?:(?!</(?:\\w+:)?Script>).)*</(?:\\w+:)?Script>[ \\t]*(\\r\\n|\\r|\\n)?", //$NON-NLS-1$
      Pattern.DOTALL);

  private String fHostComponent;
  private String fSkinClassToCopy;
  private boolean fStripActionScriptStyleCode;

  public MXMLSkinFileContentGenerator()
  {
    super("com.adobe.flexide.mxml.core.filetemplates.new_mxml_skin"); //$NON-NLS-1$
    getActionScriptClassModel().setSuperClassName("spark.components.supportClasses.Skin"); //$NON-NLS-1$
  }

  //--------------------------------------------------------------------------
  //
  //  Overridden methods
  //
  //--------------------------------------------------------------------------

  /**
   * The copy of the skin class to copy when one is set and its source can be read; the skin
   * template otherwise.
   */
  @Override
  public String generateFileContent()
  {
    IPath source = getSkinSourceFilePath();
    if (source != null)
    {
      try
      {
        String content = new String(Files.readAllBytes(Paths.get(source.toOSString())), StandardCharsets.UTF_8);
        if (fStripActionScriptStyleCode)
        {
          content = STYLE_SCRIPT.matcher(content).replaceAll(""); //$NON-NLS-1$
        }
        return content;
      }
      catch (IOException e)
      {
        MXMLCorePlugin.log("Could not read the skin to copy " + source, e); //$NON-NLS-1$
      }
    }
    return super.generateFileContent();
  }

  /**
   * The [HostComponent] Metadata block and the states of the host component.
   */
  @Override
  protected String getExtraTags()
  {
    StringBuilder buf = new StringBuilder(super.getExtraTags());
    if (fHostComponent == null || fHostComponent.length() == 0)
    {
      return buf.toString();
    }
    String fxPrefix = getPrefixManager() != null ? getPrefixManager().getExistingPrefix(MXML_2009) : null;
    if (fxPrefix == null)
    {
      fxPrefix = "fx"; //$NON-NLS-1$
    }
    buf.append(LINE_SEPARATOR);
    buf.append("<").append(fxPrefix).append(":Metadata>"); //$NON-NLS-1$ //$NON-NLS-2$
    buf.append(LINE_SEPARATOR);
    buf.append("[HostComponent(\"").append(fHostComponent).append("\")]"); //$NON-NLS-1$ //$NON-NLS-2$
    buf.append(LINE_SEPARATOR);
    buf.append("</").append(fxPrefix).append(":Metadata>"); //$NON-NLS-1$ //$NON-NLS-2$

    List<String> states = getStatesForHostComponent();
    if (!states.isEmpty())
    {
      TagInfo parentTag = getTagInfo(getActionScriptClassModel().getSuperClassName());
      TagInfo stateTag = getTagInfo("mx.states.State"); //$NON-NLS-1$
      String parentPrefix = parentTag != null ? parentTag.getNamespacePrefix() : "s"; //$NON-NLS-1$
      String statePrefix = stateTag != null
          ? getPrefix(stateTag.getNamespaceURL(), stateTag.getNamespacePrefix())
          : parentPrefix;
      buf.append(LINE_SEPARATOR);
      buf.append("<").append(parentPrefix).append(":states>"); //$NON-NLS-1$ //$NON-NLS-2$
      for (String state : states)
      {
        buf.append(LINE_SEPARATOR);
        buf.append("<").append(statePrefix).append(":State name=\"").append(state).append("\"/>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      }
      buf.append(LINE_SEPARATOR);
      buf.append("</").append(parentPrefix).append(":states>"); //$NON-NLS-1$ //$NON-NLS-2$
    }
    return buf.toString();
  }

  //--------------------------------------------------------------------------
  //
  //  Public properties
  //
  //--------------------------------------------------------------------------

  public String getHostComponent()
  {
    return fHostComponent;
  }

  public void setHostComponent(String hostComponent)
  {
    fHostComponent = hostComponent;
  }

  public String getSkinClassToCopy()
  {
    return fSkinClassToCopy;
  }

  public void setSkinClassToCopy(String skinClassToCopy)
  {
    fSkinClassToCopy = skinClassToCopy;
  }

  public boolean getStripActionScriptStyleCode()
  {
    return fStripActionScriptStyleCode;
  }

  public void setStripActionScriptStyleCode(boolean isActionScriptStyleCodeToBeRemoved)
  {
    fStripActionScriptStyleCode = isActionScriptStyleCodeToBeRemoved;
  }

  //--------------------------------------------------------------------------
  //
  //  Public methods
  //
  //--------------------------------------------------------------------------

  /**
   * @return the skin made for the host component itself, or else for its nearest base class
   * that has one; among several, the one named after the component ("ButtonSkin" for
   * "Button"), else the first by name; null if none
   */
  public String getDefaultSkinClassForHostComponent()
  {
    IProject project = getCMProject();
    if (project == null || fHostComponent == null)
    {
      return null;
    }
    synchronized (CMFactory.getLockObject())
    {
      List<IClassDefinition> skins = getSkinClasses(project);
      for (IClassDefinition host : getHostAndBaseClasses(project))
      {
        IClassDefinition best = null;
        for (IClassDefinition skin : skins)
        {
          if (!host.getQualifiedName().equals(getHostComponentOf(skin)))
          {
            continue;
          }
          if (skin.getBaseName().equals(host.getBaseName() + "Skin")) //$NON-NLS-1$
          {
            best = skin;
            break;
          }
          if (best == null)
          {
            best = skin;
          }
        }
        if (best != null)
        {
          return best.getQualifiedName();
        }
      }
    }
    return null;
  }

  /**
   * @return the skins the host component can use: those made for it, those made for one of its
   * base classes, then the skins made for no component (see MXMLQueries.getSkinClassMatches)
   */
  public List<IClassDefinition> getAllSkinClassesForHostComponent()
  {
    IProject project = getCMProject();
    if (project == null || fHostComponent == null)
    {
      return new ArrayList<IClassDefinition>();
    }
    IClassDefinition host;
    synchronized (CMFactory.getLockObject())
    {
      IClassNameIndex index = (IClassNameIndex)project.getIndex("className"); //$NON-NLS-1$
      host = index != null ? index.getByQualifiedName(fHostComponent) : null;
    }
    if (host == null)
    {
      return new ArrayList<IClassDefinition>();
    }
    return MXMLQueries.getSkinClassMatches(project, host);
  }

  /**
   * @return the names of the [SkinState]s of the host component's base classes and of the host
   * component, base classes first, each once
   */
  public List<String> getStatesForHostComponent()
  {
    IProject project = getCMProject();
    if (project == null || fHostComponent == null)
    {
      return new ArrayList<String>();
    }
    LinkedHashSet<String> states = new LinkedHashSet<String>();
    synchronized (CMFactory.getLockObject())
    {
      List<IClassDefinition> classes = getHostAndBaseClasses(project);
      Collections.reverse(classes);
      for (IClassDefinition definition : classes)
      {
        IMetaTag[] tags = definition.getMetaTagsByName(SKIN_STATE);
        if (tags == null)
        {
          continue;
        }
        for (IMetaTag tag : tags)
        {
          String name = tag.getValue();
          if (name == null)
          {
            name = tag.getAttributeValue("name"); //$NON-NLS-1$
          }
          if (name != null && name.length() > 0)
          {
            states.add(name);
          }
        }
      }
    }
    return new ArrayList<String>(states);
  }

  /**
   * @return the source file of the skin class to copy; null if none is set or it has no source
   */
  public IPath getSkinSourceFilePath()
  {
    IProject project = getCMProject();
    if (project == null || fSkinClassToCopy == null || fSkinClassToCopy.length() == 0)
    {
      return null;
    }
    synchronized (CMFactory.getLockObject())
    {
      IClassNameIndex index = (IClassNameIndex)project.getIndex("className"); //$NON-NLS-1$
      IClassDefinition skin = index != null ? index.getByQualifiedName(fSkinClassToCopy) : null;
      if (skin == null)
      {
        return null;
      }
      String path = skin.getContainingSourceFilePath(project.getCompilerProject());
      return path != null && path.length() > 0 ? new Path(path) : null;
    }
  }

  //--------------------------------------------------------------------------
  //
  //  Private methods
  //
  //--------------------------------------------------------------------------

  /**
   * @return the host component and its base classes, the host first
   */
  private List<IClassDefinition> getHostAndBaseClasses(IProject project)
  {
    List<IClassDefinition> result = new ArrayList<IClassDefinition>();
    IClassNameIndex index = (IClassNameIndex)project.getIndex("className"); //$NON-NLS-1$
    if (index == null)
    {
      return result;
    }
    ICompilerProject compilerProject = project.getCompilerProject();
    Set<String> seen = new HashSet<String>();
    for (IClassDefinition definition = index.getByQualifiedName(fHostComponent);
        definition != null && seen.add(definition.getQualifiedName());
        definition = definition.resolveBaseClass(compilerProject))
    {
      result.add(definition);
    }
    return result;
  }

  /**
   * @return the classes of the project that carry a [HostComponent], sorted by qualified name
   */
  private List<IClassDefinition> getSkinClasses(IProject project)
  {
    List<IClassDefinition> result = new ArrayList<IClassDefinition>();
    IClassNameIndex index = (IClassNameIndex)project.getIndex("className"); //$NON-NLS-1$
    if (index == null)
    {
      return result;
    }
    for (IClassDefinition definition : index.getAllClasses())
    {
      if (getHostComponentOf(definition) != null)
      {
        result.add(definition);
      }
    }
    Collections.sort(result, new Comparator<IClassDefinition>()
    {
      public int compare(IClassDefinition o1, IClassDefinition o2)
      {
        return o1.getQualifiedName().compareTo(o2.getQualifiedName());
      }
    });
    return result;
  }

  /**
   * @return the class named by the [HostComponent] of the class, null if it has none
   */
  private static String getHostComponentOf(IClassDefinition definition)
  {
    IMetaTag tag = definition.getMetaTagByName(HOST_COMPONENT);
    if (tag == null)
    {
      return null;
    }
    String value = tag.getValue();
    return value != null ? value : tag.getAttributeValue("name"); //$NON-NLS-1$
  }
}
