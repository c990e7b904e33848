package com.adobe.flexide.as.core.lookup;

import com.adobe.flexbuilder.codemodel.definitions.links.IDefinitionLink;
import com.adobe.flexide.as.core.document.ASModelProvider;
import com.adobe.flexide.as.core.document.IASModel;
import com.adobe.flexide.editorcore.document.IFlexDocument;

import java.util.HashMap;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;

/**
 * Manages the lookup of AS definitions.
 */
public class LookupManager
{
	/**
	 * Created on the first call to Instance().
	 */
	private static LookupManager fInstance = null;
	/**
	 * Keyed by the extension from IPath.getFileExtension(). Registering the same extension again
	 * replaces the earlier processor.
	 */
	private HashMap<String, ILookupProcessor> fProcessors = new HashMap<String, ILookupProcessor>();
	
	/**
	 * Lookup is a singleton object. Call into this class
	 * to access this singleton
	 */
	public static LookupManager Instance()
	{
		if (fInstance == null)
		{
			fInstance = new LookupManager();
		}
		return fInstance;
	}
	
	/**
	 * do not create this on your own.
	 */
	private LookupManager()
	{
		
	}
	
	/**
	 * Register a lookup processor to handle lookups for a particular file extension.
	 * This processor will be used to lookup definitions in the given type of files.
	 */
	public void registerProcessor(String extension, ILookupProcessor proc)
	{
		fProcessors.put(extension, proc);
	}

	/**
	 * Lookup the definition using the given Offset into a Flex document of unknown type.
	 */
    public ASDefinition getDefinition(IASModel model, int globalPosition)
	{
        // Null in every failure case: the model is null, it has no location, or no processor is
        // registered for its extension.
        if (model != null)
        {
            IPath file = model.getLocation();
            if (file != null)
            {
                ILookupProcessor processor = getProcessor (file.getFileExtension());
                if (processor != null)
                {
                    return processor.getDefinition(model, globalPosition);
                }
            }
        }

        return null;
	}
    
    /** Returns the definition/element identified by the given position in the specified file
     */
    public ASDefinition getDefinition (IFile file, int globalPosition)
    {
        // A null model from the provider falls through to the null result.
        IASModel model = ASModelProvider.getProvider().getModel(file);
        return getDefinition(model, globalPosition);
    }

    public ASDefinition getDefinition(IASModel rootModel, IASModel contextModel, int globalPosition)
    {
        // Only rootModel decides the processor. contextModel may be null here and is forwarded as
        // is.
        if (rootModel != null)
        {
            IPath file = rootModel.getLocation();
            if (file != null)
            {
                ILookupProcessor processor = getProcessor (file.getFileExtension());
                if (processor != null)
                {
                    return processor.getDefinition(rootModel, contextModel, globalPosition);
                }
            }
        }

        return null;
    }
	
    public IDefinitionLink getDefinitionLink(IASModel model, int globalPosition)
    {
        if (model != null)
        {
            IPath file = model.getLocation();
            if (file != null)
            {
                ILookupProcessor processor = getProcessor (file.getFileExtension());
                if (processor != null)
                {
                    return processor.getDefinitionLink(model, globalPosition);
                }
            }
        }

        return null;
    }

    public IDefinitionLink getDefinitionLink(IFile file, int globalPosition)
    {
        IASModel model = ASModelProvider.getProvider().getModel(file);
        return getDefinitionLink(model, globalPosition);
    }

    public IDefinitionLink getDefinitionLink(IASModel rootModel, IASModel contextModel, int globalPosition)
    {
        if (rootModel != null)
        {
            IPath file = rootModel.getLocation();
            if (file != null)
            {
                ILookupProcessor processor = getProcessor (file.getFileExtension());
                if (processor != null)
                {
                    return processor.getDefinitionLink(rootModel, contextModel, globalPosition);
                }
            }
        }

        return null;
    }

	/**
	 * Lookup the definition in the document at the given offset.
	 */
	public ASDefinition getDefinition(IFlexDocument doc, int globalPosition)
	{
		// Only documents that are also IASModel can be looked up. Any other document yields null.
		if (doc instanceof IASModel)
		{
			return getDefinition((IASModel)doc, globalPosition);
		}
		
		return null;
	}
	

    private ILookupProcessor getProcessor(String type)
	{
        // A path without an extension passes null here. HashMap accepts a null key, so this finds
        // a processor only if one was registered under null.
        ILookupProcessor lookup = fProcessors.get(type);

        if (lookup != null)
		{
            return lookup;
		}
		else
		{
			return null;
		}
	}
	
	public static boolean openDefinitionInEditor(ASDefinition definition)
	{
		// definition must not be null.
		return definition.openInEditor();
	}
}
