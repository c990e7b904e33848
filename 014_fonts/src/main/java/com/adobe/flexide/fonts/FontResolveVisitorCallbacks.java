package com.adobe.flexide.fonts;

import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.mxmlmodel.IBaseComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.states.IStatefulMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.states.StatefulMXMLModelFactory;
import com.adobe.flexbuilder.util.logging.GlobalLog;

/**
 * Visitor callbacks for our font analysis.
 */
public class FontResolveVisitorCallbacks implements IFontModelVisitorCallbacks
{
	/**
	 * Batches up model changes: calls beginEditBatch for each model at the
	 * beginning of the visit. endEditBatch is called in postModelVisit().
	 * 	
	 * @param iStatefulMXMLModel The model about to be visited.
	 */
	@Override
	public void preModelVisit(IStatefulMXMLModel iStatefulMXMLModel)
	{	
		// Start the edit batch.
		iStatefulMXMLModel.beginEditBatch();
	}

	/**
	 * Coalesces redundant properties on the base item and calls endEditBatch
	 * for each model at the end of the visit. beginEditBatch is called in
	 * preModelVisit().
	 * 
	 * @param iStatefulMXMLModel The component model just visited.
	 */
	@Override
	public void postModelVisit(IStatefulMXMLModel iStatefulMXMLModel)
	{	
		// The cast assumes the root's base item is an IBaseComponentInstance; otherwise
		// ClassCastException escapes before the batch is ended.
		IBaseComponentInstance baseItem = (IBaseComponentInstance)StatefulMXMLModelFactory.getBaseItem(iStatefulMXMLModel.getRoot());
		
		try
		{
			baseItem.coalesceRedundantProperties(true);
		}
		catch (ModelEditException e)
		{
			GlobalLog.log(e.getMessage(), e);
		}
		finally
		{	
			// Runs even when coalescing fails, keeping each beginEditBatch from preModelVisit
			// paired.
			iStatefulMXMLModel.endEditBatch();
		}
	}
}
