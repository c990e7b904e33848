package com.adobe.flexide.as.core.document;

import com.adobe.flash.compiler.definitions.IDefinition;
import com.adobe.flash.compiler.tree.as.IASNode;
import com.adobe.flexbuilder.util.Pair;
import com.adobe.flexide.as.core.code.IBlockElement;
import com.adobe.flexide.as.core.code.IFunctionCallElement;
import com.adobe.flexide.as.core.code.IIfElement;
import com.adobe.flexide.as.core.code.IMemberAssignmentElement;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.editorcore.inserters.AutoInsertData;

import java.util.List;

import org.eclipse.jface.text.IRegion;

/**
 * ActionScript document that can create code elements and insert them at computed locations.
 * ASModelProvider registers as a lifecycle listener on the models it connects, and saves and
 * disconnects them in modelClosed.
 */
public interface IASModel extends IFlexDocument
{
	/**
	 * Insert a single import into the document at an optimal
	 * location given the offset.
	 * @param element - import element to be inserted.
	 * @param insertOffset - offset of the marker.  Use -1 if the position doesn't matter.
	 * @return Updated region in the document for the requested import after the insert operation.
	 */
	IRegion insertImport(IImportElement element, int insertOffset);

	/**
	 * Insert a single import into the document at an optimal
	 * location given the offset.
	 * @param markerName - name of the import to be inserted.
	 * @param insertOffset - offset of the marker.  Use -1 if the position doesn't matter.
	 * @return Updated region in the document for the requested import after the insert operation.
	 */
	IRegion insertImport(String markerName, int insertOffset);
	


	/**
	 * @param markerElement
	 *            element to be inserted
	 * @param def
	 *            definition the metadata element belongs to
	 * @param position
	 *            insert location for the metadata element
	 * @return the offset and length of the inserted metadata element.
	 */
	public IRegion insertMetaTag(IMetaTagElement markerElement, IDefinition def,
			MetaTagInsertPosition position);
	
	IRegion insertVariable(IVariableElement element, IASNode node, VariableInsertPosition positionToBeInserted, int insertOffset);
    
	/**
	 * Attempt to insert an import into the document at an optimal location
	 * given the calling offset (offset of caret or offset of text selection).
	 * 
	 * @param qualifiedName Name of the item to import.
	 * @param insertOffset Offset to help with the insertion of imports.  -1 for do not care.
	 * @param attempQualifiedName Do we attempt to use the fully qualified name.
	 * @return Artifact that contains information on the offset and the text to insert.
	 */
	AutoInsertData buildInsertImport(String qualifiedName, int insertOffset, boolean attempQualifiedName);

	/**
	 * Build a list of insert statements for each element.  Can be used with text edits.
	 * @param namesOfItems 
	 * @param insertOffset
	 * @param qualifiedNames
	 * @return Pair<insert offset, insert statement>
	 */
	Pair<Integer, String> buildInsertMultipleImports(String[] namesOfItems, int insertOffset, boolean qualifiedNames);
	
    /**
     * Create a new import element.  
     * @return IImportElement
     */
    IImportElement createImportElement();
    
    /**
     * Create a new function element.
     * @return IFunctionElement
     */
    IFunctionElement createFunctionElement();
    
    /**
     * Create a new function template element.
     * @return IFunctionTemplateElement
     */
    public IFunctionTemplateElement createFunctionTemplateElement(String className);
    
    /**
     * Create a new member variable element.
     * @return IVariableElement
     */
    IVariableElement createVariableElement();

    /**
     * Create a new metadata tag element. 
     * @return IMetaTagElement used to generate data members [Event MetaData].
     */
    IMetaTagElement createMetaTagElement();

    /**
     * Create a new member assignment element.
     * @return IMemberAssignmentElement
     */
	IMemberAssignmentElement createMemberAssignElement();
       
    /**
     * Create a new block element.
     * @return IBlockElement
     */
	public IBlockElement createBlockElement();

	/**
	 * The two factory methods below create function call and if statement elements, which are
	 * generated into this document.
	 */
	public IFunctionCallElement createFunctionCallElement();
	
	public IIfElement createIfElement();
	
    /**
     * Organize imports and meta data.
     */
    void organizeImports(boolean reportWarnings);
    
    /**
     * Organize imports and meta data elements
     * @param removeUnused - specifies if unused imports and unused meta data should be removed or not
     * @param addMissing - specifies if missing imports should be added or not.  Doesn't affect meta-data.
     * @param reportUnable - report unable to perform requested operation (such as unable to resolve a type.
     */
    void organizeImports(boolean removeUnused, boolean addMissing, boolean reportUnable);
    
    void organizeImports(int insertOffset, boolean qualified);
    /**
     * Get all imports in the document
     * @return list of all import statements
     */
    List<String> getAllImports(int insertOffset);
    
    public IASNode getBaseFileNode();
    
    /**
     * Close the model and release the resources used by it
     */
    public void close();
    
    /**
     * Add a lifecycle listener to the model
     * @param listener to add
     */
    public void addLifecyleListener(IASModelLifecyleListener listener);
    
    /**
     * Remove a lifecycle listener from the model
     * @param listener to remove
     */
    public void removeLifecyleListener(IASModelLifecyleListener listener);
}
