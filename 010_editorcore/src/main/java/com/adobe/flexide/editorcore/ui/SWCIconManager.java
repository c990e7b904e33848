/*
 * Finds an editor image for an ActionScript class, starting from either an MXML tag name or a
 * fully qualified class name, and caches it in the EditorCore image registry. The public lookups
 * resolve their input to an IClassDefinition through the project's "tagInfo" or "className" index
 * and pass it to the protected getIcon. That method builds the registry key, then reuses or
 * refreshes a cached image, or asks the SWC manager for the icon file. For SWC definitions, fKeys
 * records the library's last-modified time so that a changed library gets a new icon.
 */
package com.adobe.flexide.editorcore.ui;

import com.adobe.flash.compiler.common.XMLName;
import com.adobe.flash.compiler.definitions.IClassDefinition;
import com.adobe.flash.compiler.projects.ICompilerProject;
import com.adobe.flexbuilder.codemodel.CodeModelSupport;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.indices.IClassNameIndex;
import com.adobe.flexbuilder.codemodel.indices.ITagInformation;
import com.adobe.flexbuilder.codemodel.indices.ITagInformationIndex;
import com.adobe.flexbuilder.codemodel.mxml.DefaultMXMLProvider;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexide.editorcore.EditorCore;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.PlatformUI;

public class SWCIconManager
{
	/**
	 * Created lazily by the first getManager call and returned to every later caller.
	 */
	private static SWCIconManager fInstance;
	
	// Map of key to last modified time.
	private Map<String, Long> fKeys = new HashMap<String, Long>();	
	
	public static SWCIconManager getManager()
	{
		if (fInstance == null )
		{
			fInstance = new SWCIconManager();
		}
		
		return fInstance;
	} 
	
	private SWCIconManager()
	{
	}

	public Image getIcon(IProject project, String namespaceURI, String tagName)
	{
		return getIcon(project, new XMLName(namespaceURI, tagName));
	}
	
	public Image getIcon(IProject project, XMLName tagName)
	{
		if (project != null)
		{
			// The tag is resolved with the default MXML provider for this project, and the class
			// bound to the tag chooses the icon; an unknown tag gives null.
			ITagInformationIndex componentIndex = (ITagInformationIndex)project.getIndex("tagInfo");
			ITagInformation mxComp = componentIndex.getTagInformation(
					tagName,
					new DefaultMXMLProvider(project));
			if (mxComp != null)
			{
				IClassDefinition classDef = mxComp.getClassForTag();
				return getIcon(project.getCompilerProject(), classDef);
			}
		}
		return null;
	}
	
	public Image getIcon(IProject project, String fullyQualifiedClassName)
	{
		if (project != null)
		{
			// A null project, a missing index or an unknown class name all give null rather than a
			// fallback image.
			IClassNameIndex index = (IClassNameIndex) project.getIndex("className");	
			if (index != null)
			{
				IClassDefinition iClass =
					index.getByQualifiedName(fullyQualifiedClassName);
				if (iClass != null)
				{
					return getIcon(project.getCompilerProject(), iClass);
				}
			}
		}
		return null;
	}
	
	protected Image getIcon(ICompilerProject project, IClassDefinition classDef)
	{
		// Short circuit out if no class definition.
		if (classDef == null)
		{
			return null;
		}
		// Short circuit if there is no SWC path.
		String swcPathString = classDef.getContainingFilePath();
		if (swcPathString == null)
		{
			return null;
		}

		// Check to see if we have an existing image and if it needs refreshing.
		String key = swcPathString;
		String iconPathString = "";

		// In case of swc we have classname, otherwise it's in an external folder with folder-structure.
		if (swcPathString.endsWith(".swc")) // $NON-NLS-1$
		{
			// For a SWC, the key is the SWC path plus the class's qualified name as folders, so
			// each class in one library has its own entry; for example, lib/a.swc with class
			// x.y.Button gives lib/a.swc/x/y/Button. Other files use their path alone.
			iconPathString = classDef.getQualifiedName().replace('.', '/');
			IPath temp = new Path(key);
			temp = temp.append(iconPathString);
			key = temp.toOSString();
		}
		
		Image image = EditorCore.getDefault().getImageRegistry().get(key);
	    
		if (image != null)
		{
			// An image with no recorded time was not created by this manager, so it is returned
			// without a freshness check.
			Long ts = fKeys.get(key);
			
			// Not created by this manager, just return.
			if (ts == null)
			{
				return image;
			}
			

			String path = classDef.getContainingFilePath();
			
			// Only SWC definitions are checked. If the file's modification time still equals the
			// recorded one, the cached image is reused; otherwise it is removed and a new one is
			// created below.
			if (path != null && CodeModelSupport.isDefinitionFromSWC(classDef))
			{
				long lastModified = new Path(path).toFile().lastModified();
		        if (lastModified == ts)
		        {
		        	return image;
		        }
		        // Remove stale image from registry.
		        else
		        {
		        	EditorCore.getDefault().getImageRegistry().remove(key);
		        }
			}
		}
			
        
		try
        {
            IPath icon = CMFactory.getSwcManager().getIconPath(new Path(swcPathString), classDef, project);
            // A null or nonexistent icon path gives the workbench's shared element image, which is
            // not stored under the key, so the lookup is tried again on the next call.
            if (icon == null || !icon.toFile().exists())
            {
                return PlatformUI.getWorkbench().getSharedImages().getImage("IMG_OBJ_ELEMENTS");
            }

            ImageDescriptor dec = ImageDescriptor.createFromURL(icon.toFile().toURL());

            Image createImage = dec.createImage(false);
            EditorCore.getDefault().getImageRegistry().put(key, createImage);

            String path = classDef.getContainingFilePath();
			
			// The modification time is recorded only for SWC definitions, and later calls compare
			// against it to detect a replaced library.
			if (path != null && CodeModelSupport.isDefinitionFromSWC(classDef))
			{
				Long timeModified = new Path(path).toFile().lastModified();
				fKeys.put(key, timeModified);
			}
            return createImage;
        }
        catch (Exception ex)
        {
            // Any failure while locating, loading or registering the icon also gives the shared
            // element image.
            return PlatformUI.getWorkbench().getSharedImages().getImage("IMG_OBJ_ELEMENTS");
        }
	}
}
