/*
 * Document for CSS text that also caches two derived objects: the parsed CSS data from
 * CSSOffsetInformation and the design model. Any change to the text drops the cached CSS data, so
 * the next getCSSData call parses again. The model stays until forgetModel or setModel replaces
 * it.
 */
package com.adobe.flexide.css.core.document;

import com.adobe.flexbuilder.codemodel.common.ICSSDataProvider;
import com.adobe.flexbuilder.codemodel.css.CSSOffsetInformation;
import com.adobe.flexbuilder.codemodel.css.ICSSData;
import com.adobe.flexbuilder.designmodel.DesignModelManager;
import com.adobe.flexbuilder.designmodel.DesignModelPlugin;
import com.adobe.flexbuilder.designmodel.IDesignModel;
import com.adobe.flexbuilder.designmodel.cssmodel.ICSSModel;
import com.adobe.flexide.editorcore.document.BasicFlexDocument;
import com.adobe.flexide.editorcore.document.IFlexDocument;

import org.eclipse.jface.text.DocumentEvent;

public class CSSDocument extends BasicFlexDocument implements ICSSDataProvider, DesignModelPlugin.IDocumentWithModel
{
	private ICSSData fData = null;
	private ICSSModel m_model;

	public CSSDocument()
	{
	    super();
	}

	public CSSDocument(String initialContent)
	{
	    super(initialContent);
	}

	public IFlexDocument createInstance()
	{
		return new CSSDocument();
	}

	public IFlexDocument createInstance(String content)
	{
		return new CSSDocument(content);
	}

	@Override
	public void documentChanged(DocumentEvent dce)
	{
		// Clearing the cache here keeps it lazy: nothing is parsed until getCSSData is next
		// called.
		this.fData  = null;
	}
	
	public ICSSData getCSSData(int targetOffset)
	{
		if (this.fData == null) {
			// Parses the whole current text from offset 0, so the one cached result serves every
			// target offset.
			this.fData = CSSOffsetInformation.getCSSData(get(), 0); 
		}
		return this.fData;
	}

	// -----------------------------------
	// Model management
	// -----------------------------------

	@Override
	public ICSSModel getModel() {
		// A model is created only for documents backed by a file; otherwise this returns null
		// until setModel is called.
		if (m_model == null && getIFile() != null) {
		    m_model = (ICSSModel) DesignModelManager.createModelForDocument(this);
		}
		return m_model;
	}

	public void forgetModel() {
		m_model = null;
	}

	public void setModel(IDesignModel model) {
		m_model = (ICSSModel) model;					
	}

	public IDesignModel getExistingModel() {
		return m_model;
	}

}
