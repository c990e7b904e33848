package com.adobe.flexide.mxml.core.utils;

import com.adobe.flash.compiler.common.ASModifier;
import com.adobe.flash.compiler.definitions.IClassDefinition;
import com.adobe.flash.compiler.definitions.metadata.IMetaTag;
import com.adobe.flash.compiler.definitions.metadata.IMetaTagAttribute;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.definitions.MemberedDefinitionUtils;
import com.adobe.flexbuilder.codemodel.definitions.filters.ASDefinitionFilter;
import com.adobe.flexbuilder.codemodel.indices.IClassNameIndex;
import com.adobe.flexbuilder.codemodel.indices.IVisibleComponentIndex;
import com.adobe.flexbuilder.codemodel.project.IDocumentSpecification;
import com.adobe.flexbuilder.codemodel.project.IProject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.eclipse.core.runtime.IPath;

/**
 * Class to hold all convenience methods for common MXML code model queries.  This is to prevent from lots of
 * duplication of the same code.
 */
public class MXMLQueries
{

    /**
     * Get the qualified names of all public Spark Layout classes, <b>except</b> for subclasses of
     * BasicLayout when the component is a List
     * @param qualifiedName the qualified name of a Spark component
     * @param project the project this Spark component comes from
     * @return the qualified names of the layouts
     */
    public static Collection<String> getAllSparkLayouts(String qualifiedName, IProject project)
    {
        // Bag to remove dups in case a class implements more than one interface, but should only show up once
        HashSet<String> sparkLayouts = new HashSet<String>();

        // A null project yields an empty set, never null.
        if (project == null)
        {
            return sparkLayouts;
        }

        // The class snapshot is taken under the lock and the lock is then released. isDerivedFrom
        // below takes the same lock itself for each lookup.
        IClassDefinition[] allClasses = null;
        synchronized (CMFactory.getLockObject())
        {
            // Find all known classes of the project
            IClassNameIndex cdx = (IClassNameIndex) project.getIndex("className");
            // With assertions disabled, a null index is not caught here and fails at getAllClasses
            // with a NullPointerException.
            assert(cdx != null);

            allClasses = cdx.getAllClasses();
        }

        // special case for both list and buttonbar
        boolean instanceOfButtonBar = isDerivedFrom(qualifiedName, "spark.components.ButtonBar", project);
        boolean instanceOfList = isDerivedFrom(qualifiedName, "spark.components.List", project);
        synchronized (CMFactory.getLockObject())
        {
            for (IClassDefinition cl : allClasses)
            {
                if (cl.isPublic())
                {
                    if (cl.isInstanceOf("spark.layouts.supportClasses.LayoutBase", project.getCompilerProject()))
                    {
                        if (!sparkLayouts.contains(cl.getQualifiedName())) // don't add multiple entries to set
                        {
                            if (!(cl.getQualifiedName().equals("spark.layouts.supportClasses.LayoutBase")))
                            {
                                // ButtonBarHorizontalLayout and its subclasses are offered only to
                                // ButtonBar-derived components. BasicLayout subclasses are dropped
                                // only for List-derived ones. For a component derived from
                                // neither, every public LayoutBase subclass except LayoutBase
                                // itself and the ButtonBarHorizontalLayout family is returned.
                                if (cl.isInstanceOf("spark.components.supportClasses.ButtonBarHorizontalLayout", project.getCompilerProject()))
                                {
                                    if (instanceOfButtonBar)
                                    {
                                        sparkLayouts.add(cl.getQualifiedName());
                                    }
                                }
                                // Subclasses of BasicLayout are left out for List subclasses
                                else if (!(cl.isInstanceOf("spark.layouts.BasicLayout", project.getCompilerProject())) || !instanceOfList)
                                {
                                    sparkLayouts.add(cl.getQualifiedName());
                                }
                            }
                        }
                    }
                }
            }
        }

        return sparkLayouts;
    }

    /**
     * Finds if the qualifiedName has a public "layout" property in its hierarchy that is accessible.
     * @param qualifiedName the qualified name of the component
     * @param project the project of the component
     * @return whether the component has a usable layout property
     */
    public static boolean hasLayout(String qualifiedName, IProject project)
    {
        IClassDefinition baseComponent = getClass(qualifiedName, project);
        if (baseComponent != null)
        {
            ASDefinitionFilter filter = new ASDefinitionFilter(
                    ASDefinitionFilter.ClassificationValue.VARIABLES,
                    ASDefinitionFilter.SearchScopeValue.ALL_SCOPES,
                    ASDefinitionFilter.AccessValue.PUBLIC, baseComponent);
            // A static member named "layout" is ignored, so only an instance property makes the
            // component count as having a layout.
            filter.setExcludedModifier(ASModifier.STATIC);

            synchronized (CMFactory.getLockObject())
            {
                if (MemberedDefinitionUtils.getMemberByName(
                        baseComponent, project.getCompilerProject(), "layout", filter) != null)
                {
                    // We've found the "layout" property.  Make sure that it is not removed using
                    // [Exclude].  This is to support components like Scroller that do not subclass
                    // GroupBase and do not support the layout property.
                    IMetaTag[] excludedAttributes = baseComponent.getMetaTagsByName("Exclude");
                    // Enumerate looking for the attribute.
                    for (IMetaTag excludeAttribute : excludedAttributes)
                    {
                        // A tag missing either attribute gives values that fail the comparisons
                        // below, so the tag does not exclude the property.
                        String name = excludeAttribute.getAttributeValue("name");
                        String kind = excludeAttribute.getAttributeValue("kind");
                        // check to make sure that this is [Exclude(name="layout",kind="property")]
                        if ("property".equals(kind) && "layout".equals(name))
                        {
                            return false;
                        }
                    }
                    return true;
                }
                else
                {
                    return false;
                }
            }
        }

        return false;
    }

    /**
     * Check if component should be treated like a spark component for setting build-in effects.
     * @param qualifiedName the qualified name of a Spark component
     * @param project current project
     * @return true if the given fully qualified name represents a sparkComponent
     */
    public static boolean isSparkComponent(String qualifiedName, IProject project)
    {
        // RichEditableText and Label match by exact name only. The three base types match
        // themselves and anything derived from them.
        if (qualifiedName.equals("spark.components.RichEditableText") ||
            qualifiedName.equals("spark.components.Label") ||
            isDerivedFrom(qualifiedName, "spark.components.supportClasses.SkinnableComponent", project) ||
            isDerivedFrom(qualifiedName, "spark.components.supportClasses.GroupBase", project) ||
            isDerivedFrom(qualifiedName, "spark.primitives.supportClasses.TextGraphicElement", project))
        {
            return true;
        }
        return false;
    }

    public static boolean isSparkComponent(String qualifiedName, IDocumentSpecification spec)
    {
        synchronized (CMFactory.getLockObject()){
            // If no project is found, every isDerivedFrom check fails, and only the two exact
            // names above still return true.
            return isSparkComponent(qualifiedName, CMFactory.getManager().getProjectForDocument(spec));
        }
    }

    public static boolean isSparkComponent(String qualifiedName, IPath path)
    {
        synchronized (CMFactory.getLockObject()){
            return isSparkComponent(qualifiedName, CMFactory.getManager().getProjectFor(path));
        }
    }

    /**
     * @param qualifiedName the qualified name of the component
     * @param project the project of the component
     * @return whether the skin of this component is editable (in design mode at least)
     */
    public static boolean isSkinEditableComponent(String qualifiedName, IProject project)
    {
        return isDerivedFrom(qualifiedName, "spark.components.supportClasses.SkinnableComponent", project);
    }

    public static boolean isSkinEditableComponent(String qualifiedName, IDocumentSpecification spec)
    {
        synchronized (CMFactory.getLockObject()){
            return isSkinEditableComponent(qualifiedName, CMFactory.getManager().getProjectForDocument(spec));
        }
    }

    public static boolean isSkinEditableComponent(String qualifiedName, IPath path)
    {
        synchronized (CMFactory.getLockObject()){
            return isSkinEditableComponent(qualifiedName, CMFactory.getManager().getProjectFor(path));
        }
    }

    /**
     * Check if a component supports style-related attributes.
     *
     * @param qualifiedClassName the qualified name of the component
     * @param project the project of the component
     * @return whether this class has a style property
     */
    public static boolean isStyleClient(String qualifiedClassName, IProject project)
    {
        return isDerivedFrom(qualifiedClassName, "mx.styles.IStyleClient", project);
    }

    /**
     * Check if a component is a visual component.
     *
     * @param qualifiedClassName the qualified name of the component
     * @param project the project of the component
     * @return whether this class is a visual component
     */
    public static boolean isVisualComponent(String qualifiedClassName, IProject project)
    {
        // IUIComponent and DisplayObject are required together. GraphicElement or
        // SpriteVisualElement are each enough on their own.
        return ((isDerivedFrom(qualifiedClassName, "mx.core.IUIComponent", project) &&
            isDerivedFrom(qualifiedClassName, "flash.display.DisplayObject", project)) ||
            isDerivedFrom(qualifiedClassName, "spark.primitives.supportClasses.GraphicElement", project) ||
            isDerivedFrom(qualifiedClassName, "spark.core.SpriteVisualElement", project));
    }

    /**
     * Checks if the className is derived from superClass.
     * Ex1: passing "foo.bar.Blah" and "Object" will return true
     * Ex2: passing "foo.bar.Blah" and "foo.bar.Blah2" will return false
     * Ex3: passing "foo.bar.Blah" and "foo.bar.Blah" will return true
     * @param className the qualified name of the sub class
     * @param superClass the qualified name of the potential parent class
     * @return whether className derives from superClass
     */
    public static boolean isDerivedFrom(String className, String superClass, IProject project)
    {
        // Cheap check first to see if string are the same, this should save
        // some processing power.
        if (className == null || superClass == null)
        {
            // A null name on either side gives false, never an exception.
            return false;
        }
        else if (className.equals(superClass))
        {
            // Equal names return true without consulting the project, even when the project is
            // null or the class is not indexed.
            return true;
        }
        else
        {
            synchronized (CMFactory.getLockObject()){
                // A null project, or a class missing from the index, gives false.
                if (project != null)
                {
                    IClassNameIndex index = (IClassNameIndex)project.getIndex("className");
                    // The index is not null-checked, unlike the visibleComponent index used
                    // further down.
                    IClassDefinition aClass = index.getByQualifiedName(className);
                    if(aClass != null)
                    {
                        return aClass.isInstanceOf(superClass, project.getCompilerProject());
                    }
                }
            }
            return false;
        }
    }

    /**
     * Gets a class from the name and project
     * @param qualifiedName the qualified name of the class
     * @param project the project to look in
     * @return the class, or null if none is found
     */
    private static IClassDefinition getClass(String qualifiedName, IProject project)
    {
        if (qualifiedName != null)
        {
            synchronized (CMFactory.getLockObject())
            {
                // A null project gives null, the same result as an unknown class name.
                if (project == null)
                    return null;

                IClassNameIndex index = (IClassNameIndex)project.getIndex("className");
                return index.getByQualifiedName(qualifiedName);
            }
        }
        return null;
    }

    public static List<IClassDefinition> getSkinClassMatches(IProject curProj, IClassDefinition tagClass)
    {
        List<IClassDefinition> skinClassesEqual = new ArrayList<IClassDefinition>();
        List<IClassDefinition> skinClassesCompatible = new ArrayList<IClassDefinition>();

        List<IClassDefinition> noHostComponentMatches = new ArrayList<IClassDefinition>();

        synchronized (CMFactory.getLockObject())
        {
            IVisibleComponentIndex componentIndex = (IVisibleComponentIndex) curProj.getIndex("visibleComponent");
            if (componentIndex != null)
            {
                for (IClassDefinition aClass : componentIndex.getComponentClasses())
                {
                    String hostComponent = null;
                    // Only the first HostComponent tag and its first attribute count. Any further
                    // ones are ignored.
                    IMetaTag[] metaTags = aClass.findMetaTagsByName("HostComponent", curProj.getCompilerProject());
                    if (metaTags.length > 0)
                    {
                        IMetaTagAttribute[] attributes = metaTags[0].getAllAttributes();
                        if (attributes.length > 0)
                        {
                            hostComponent = attributes[0].getValue();
                        }
                    }
                    // without a HostComponent, add in subclasses of Skin (except the SparkSkinForHalo ones)
                    // and the Mobile skin classes
                    else if ((aClass.isInstanceOf("spark.components.supportClasses.Skin", curProj.getCompilerProject()) &&
                            !(aClass.isInstanceOf("mx.skins.spark.SparkSkinForHalo", curProj.getCompilerProject())))
                            || aClass.isInstanceOf("spark.skins.mobile.supportClasses.MobileSkin", curProj.getCompilerProject()))
                    {
                        noHostComponentMatches.add(aClass);
                    }

                    if (hostComponent != null)
                    {
                        // add to a list for exact matches, vs. sorting down the inheritance tree
                        if (tagClass.getQualifiedName().equals(hostComponent))
                        {
                            skinClassesEqual.add(aClass);
                        }
                        // grab all compatible ones
                        else if (tagClass.isInstanceOf(hostComponent, curProj.getCompilerProject()))
                        {
                            skinClassesCompatible.add(aClass);
                        }
                    }
                }
            }
        }

        // Each group is sorted on its own before the groups are joined, so the comparator orders
        // skins within a group and never moves one across groups.
        IClassTypeComparator comparator = new IClassTypeComparator();
        Collections.sort(skinClassesEqual, comparator);
        Collections.sort(skinClassesCompatible, comparator);
        Collections.sort(noHostComponentMatches, comparator);

        // exact matches at the top, then compatible types, then skins without a host component
        skinClassesEqual.addAll(skinClassesCompatible);
        skinClassesEqual.addAll(noHostComponentMatches);
        // The returned list is skinClassesEqual itself, with the other two groups appended to it.
        return skinClassesEqual;
    }
}
