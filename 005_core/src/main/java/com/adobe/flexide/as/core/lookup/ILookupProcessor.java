package com.adobe.flexide.as.core.lookup;

import com.adobe.flexbuilder.codemodel.definitions.links.IDefinitionLink;
import com.adobe.flexide.as.core.document.IASModel;

import org.eclipse.core.resources.IFile;

/**
 * Resolves definitions in one kind of file. LookupManager picks the processor registered for a
 * model's file extension and forwards each call to it.
 */
public interface ILookupProcessor
{
    /**
     * Looks up the definition at a document-wide offset in the given file.
     */
    ASDefinition getDefinition(IFile file, int globalPosition);
    
	ASDefinition getDefinition(IASModel model, int globalPosition);
	
	/**
	 * The processor is chosen by the root model's extension. contextModel is passed through
	 * unchecked.
	 */
	ASDefinition getDefinition(IASModel model, IASModel contextModel, int globalPosition);
	
	/**
	 * Returns the IDefinitionLink that is associated with the node
	 * at the specified global position in the model passed
	 * to this method.
	 * 
	 * @param model An IASModel from which the node at the specified
	 * position should be returned.
	 * 
	 * @param globalPosition The global position used to find a
	 * node in the given model.
	 */
	public IDefinitionLink getDefinitionLink(IASModel model, int globalPosition);
	
	/**
	 * returns the IDefinitionLink associated with the node at the specified position
	 * in the file.
	 */
	public IDefinitionLink getDefinitionLink(IFile file, int globalPosition);
	
	/**
	 * Returns the IDefinitionLink associated with the node at the specified global position
	 * in the root model. We look for the position in the context model but the link is 
	 * returned for the definition in the root model.
	 * 
	 * @param rootModel the root model where we want to look for the link
	 * @param contextModel the model where we want to look for the definition
	 * @param globalPosition global position w.r.t the root model
	 * @return the IDefinitionLink associated with the definition.
	 */
	public IDefinitionLink getDefinitionLink(IASModel rootModel, IASModel contextModel, int globalPosition);
}
