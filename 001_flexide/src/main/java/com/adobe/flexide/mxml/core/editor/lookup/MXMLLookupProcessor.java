package com.adobe.flexide.mxml.core.editor.lookup;

import com.adobe.flash.compiler.definitions.IDefinition;
import com.adobe.flash.compiler.mxml.MXMLTagData;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.definitions.links.DefinitionLinkFactory;
import com.adobe.flexbuilder.codemodel.definitions.links.IDefinitionLink;
import com.adobe.flexbuilder.codemodel.mxml.IMXMLDataProvider;
import com.adobe.flexbuilder.codemodel.mxml.MXMLOffsetInformation;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexide.as.core.document.ASModelProvider;
import com.adobe.flexide.as.core.document.IASModel;
import com.adobe.flexide.as.core.lookup.ASDefinition;
import com.adobe.flexide.as.core.lookup.ActionScriptLookupProcessor;
import com.adobe.flexide.mxml.core.document.MXMLDocument;
import com.adobe.flexide.mxml.core.editor.partitioner.fast.MXMLFastPartitioner;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.ITypedRegion;

/**
 * Resolves the definition at an offset in MXML. Script partitions go to the ActionScript lookup,
 * and everything else falls back to the MXML tag and attribute information.
 */
public class MXMLLookupProcessor extends ActionScriptLookupProcessor 
{

	/**
	 * When true, getPartition connects a temporary MXMLFastPartitioner to an MXMLDocument that has
	 * none, for the length of one partition query.
	 */
	private boolean fForcePartitions;
	/**
	 * Constructor
	 */
	public MXMLLookupProcessor()
	{
		super();
		fForcePartitions = false;
	}
	
	/**
	 * Constructor setting whether or not partitions are forced for the lookup
	 * 
	 * @param forcePartitions - true to connect a temporary partitioner when the model has none
	 */
	public MXMLLookupProcessor(boolean forcePartitions)
	{
		super();
		fForcePartitions = forcePartitions;
	}
	
	/**
	 * Looks up the definition at the given offset in the model of the file.
	 */
	public ASDefinition getDefinition(
		IFile file,
		int absoluteOffset)
	{
    	IASModel model = null;

		// The model obtained here belongs to this call and is closed in finally, even when the
		// lookup throws.
		try
		{
			model = ASModelProvider.getProvider().getModel(file);
			return getDefinition(model, absoluteOffset);
			
		}
		finally
		{
			if (model != null)
				model.close();
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.adobe.flexide.as.core.lookup.ActionScriptLookupProcessor#getDefinitionLink(com.adobe.flexide.as.core.document.IASModel, int)
	 */
    @Override
    public IDefinitionLink getDefinitionLink(IASModel rootModel,
			int localOffset) 
    {
    	// The code model lock is held across both the partition lookup and the MXML offset
    	// resolution, so the two see the same model state.
    	synchronized (CMFactory.getLockObject())
    	{
    		try
    		{
    			ITypedRegion partition = getPartition(rootModel, localOffset);
    			
		    	if( isASPartition(partition))
		    	{
		    		IDefinitionLink definitionLink = super.getDefinitionLink(rootModel, localOffset);
		    		// Only an "as" partition with a null result falls through to the MXML lookup.
		    		// The other script types return the superclass result even when it is null.
		    		if(definitionLink != null || ! partition.getType().equals("as"))
		    			return definitionLink;
		    	}
    		}
    		catch( BadLocationException e )
    		{
    			// pass through
    		}
			// special handling for mxml tags and attributes
			MXMLOffsetInformation info = getMXMLOffsetInformation(rootModel, localOffset);
			
			// Null when the model is not an IMXMLDataProvider, or when the offset lies outside
			// "aq", "g", "t" and "ct" partitions.
			if( info == null )
				return null;
			
			MXMLTagData tagData = info.getTagData();
			
			if( tagData == null )
				return null;

			IProject project = rootModel.getProject();
			IDefinition definition = info.getDefinition(project);
			if( definition != null )
				return DefinitionLinkFactory.createLink(project, definition);
			else
				return null;
    	}        
    }
	
    /**
     * Looks up the definition link at the given offset in the model of the file.
     */
    public IDefinitionLink getDefinitionLink(IFile file, int absoluteOffset) 
    {
		IASModel model = null;

		try
    	{
			model = ASModelProvider.getProvider().getModel(file);
			return getDefinitionLink(model, absoluteOffset);
    	}
    	finally
    	{
    		if (model != null)
    			model.close();
    	}
    }
    
	@Override
	public ASDefinition getDefinition(IASModel rootModel,
			int localOffset) 
	{
		synchronized (CMFactory.getLockObject())
		{
			IProject codeModelProject = rootModel.getProject();
	    	
	    	try
	    	{
	    		ITypedRegion partition = getPartition(rootModel, localOffset);
	    		
		    	if( isASPartition(partition))
		    	{
		    		ASDefinition definition = super.getDefinition(rootModel, localOffset);
		    		// Same rule as getDefinitionLink: only an "as" partition falls through on a
		    		// null result.
		    		if( definition != null || !partition.getType().equals("as"))
		    			return definition;
		    	}
	    	}
	    	catch( BadLocationException e )
	    	{
	    		// pass through
	    	}
	    	
	    	// special handling for mxml tags and attributes
	    	MXMLOffsetInformation info = getMXMLOffsetInformation(rootModel, localOffset);
		
	    	if( info == null )
	    		return null;
		
			MXMLTagData tagData = info.getTagData();
		
			if( tagData == null )
				return null;
	    	
	    	MXMLOffsetInformation.MXMLDefinitionReference definitionReference = info.getDefinitionReference(codeModelProject);
	    	if( definitionReference != null )
			{
	    		IDefinition definition = definitionReference.getDefinition();
	    		if( definition != null )
	    		{
	    			ASDefinition def = new ASDefinition(definition, codeModelProject.getCompilerProject());
	    			// The returned definition also carries the offset and length of the reference
	    			// in the document.
	    			def.setReferenceInformation(definitionReference.getReferenceOffset(), definitionReference.getReferenceLength(), null);
	    			return def;
	    		}
			}
	    	
	    	return null;
		}
	}
    
    /**
     * Checks to see if a partion is an AS-type partition
     * 
     * @param partition - the partion to check
     * @return - true if the partition is an AS partition
     */
	protected boolean isASPartition( ITypedRegion partition )
    {
    	// Only these types go to the ActionScript lookup. Every other type, "aq" included, takes
    	// the MXML path.
    	if(partition.getType().equals("ag") 
    			|| partition.getType().equals("au") 
    			|| partition.getType().equals("ae") 
    			|| partition.getType().equals("as") || partition.getType().equals("s")
    			)
    		return true;
    	
    	return false;
    }
    
    /**
     * When fForcePartitions is set and the MXML model has no partitioner,
     * connects a temporary partitioner for the lookup.
     * 
     * 
     * @param model - model to get the parition from
     * @param offset - offset for the partition
     * @return - the partition at the given offset
     * @throws BadLocationException - if there isn't a partition at that offset
     */
    private ITypedRegion getPartition(IASModel model,int offset) throws BadLocationException
    {
    	if(model instanceof MXMLDocument && fForcePartitions)
    	{
    		IDocumentPartitioner partitioner = model.getDocumentPartitioner();
    		
    		// An existing partitioner is used as is. The temporary one is only created when none
    		// is connected.
    		if(partitioner == null)
    		{
    			MXMLFastPartitioner fastPartitioner = new MXMLFastPartitioner(); 
    			
    			fastPartitioner.connect(model);
    			// Set on the model so that model.getPartition below is answered by this
    			// partitioner.
    			model.setDocumentPartitioner(fastPartitioner);
    			
    			try
    			{
    				return model.getPartition(offset);
    			}
    			finally
    			{
    				// Disconnected and unset in finally, so the model is left without a
    				// partitioner, as it was found, even if the query throws.
    				fastPartitioner.disconnect();
    				model.setDocumentPartitioner(null);
    			}
    		}
    	}
    	
    	return model.getPartition(offset);
    }
    
    /**
     * Gets the MXML offset information at the specified offset in the model
     * 
     * @param model - model to get the information from
     * @param offset - offset to get the information from
     * @return - the MXML Offset information specified by the model and offset
     */
    private MXMLOffsetInformation getMXMLOffsetInformation(IASModel model, int offset) 
    {
    	ITypedRegion partition = null;
		try {
			partition = getPartition(model, offset);
			// At the end of the document getChar throws. The partition found above is then kept
			// and the offset is not advanced.
			char followingChar = model.getChar(offset);
			if (CMFactory.getASIdentifierAnalyzer().isValidIdentifierPart(followingChar)) {
				// When the character at the offset is part of an identifier, the lookup uses the
				// next offset so it falls inside that identifier.
				offset++;
			}
		} catch (BadLocationException e) {
			// do nothing
		}
    	
    	if( model instanceof IMXMLDataProvider ) 
    	{
	    	// make sure we are not looking up a definition over non-MXML (for instance, non-Actionscript)
	    	if(partition != null) 
	    	{
		    	String type = partition.getType();
		    	if( !type.equals("aq")
		    		&& !type.equals("g") 
		    		&& !type.equals("t") 
		    		&& !type.equals("ct")) 
		    	{
		    		return null;
		    	}
	    	}
	    	
	    	MXMLOffsetInformation information = null;
			
	    	// Callers may already hold this lock. Java monitors are reentrant, so taking it again
	    	// does not block.
	    	synchronized (CMFactory.getLockObject())
	    	{
				information = new MXMLOffsetInformation(offset, (IMXMLDataProvider)model);
	    	}
	    	return information;
    	}
    	return null;
    }

}
