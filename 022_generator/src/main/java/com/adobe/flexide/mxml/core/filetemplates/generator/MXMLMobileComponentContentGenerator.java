package com.adobe.flexide.mxml.core.filetemplates.generator;

import com.adobe.flexbuilder.project.internal.FlexFileTemplatesParameterTable;
import com.adobe.flexide.as.core.generator.ASMobileItemRendererClassBuilder;
import com.adobe.flexide.as.core.generator.ActionScriptClassModel;
import com.adobe.flexide.mxml.core.document.MXMLDocument;

import java.util.ArrayList;

public class MXMLMobileComponentContentGenerator extends MXMLComponentContentGenerator implements IMXMLMobileComponentContentGenerator
{
	static class ComponentClassModel extends ActionScriptClassModel
	{
		protected void setGenerateActionScript(boolean isActionScript){
			fGenerateActionScript = isActionScript;
		}
		
		protected boolean isGenerateActionScript(){
			return fGenerateActionScript;
		}
		
		@Override
		public String getFileExtension() {			
			if(fGenerateActionScript)
				return ".as";
			else
				return ".mxml";
		}
		
		private boolean		fGenerateActionScript;
	}
	
	public void setGenerateActionScript(boolean isActionScript)
	{
		fGenerateActionScript = isActionScript;
		// The model flag is kept in step with this one, so getFileExtension gives ".as" for
		// ActionScript output and ".mxml" otherwise.
		this.model.setGenerateActionScript(isActionScript);
	}

	public boolean generateActionScript()
	{
		return fGenerateActionScript;
	}

	private boolean									fGenerateActionScript;
	private boolean                                 fIsDecoratorHasMultiImage;
	private ArrayList<String>                       fFxgs;
	
	public MXMLMobileComponentContentGenerator(String templateId) {
		super(templateId, new ComponentClassModel());
	}

	private String fLabelField;

	private String fMessageField;
	
	private String fIconField;
	/**
	 * @return the decoratorClass
	 */
	public String getDecoratorClass() {
		return fDecoratorClass;
	}

	public String getIconField()
	{
		return fIconField;
	}

	/**
	 * @param decorator
	 *            the decorator Class to set
	 */
	public void setDecoratorClass(String decorator) {
		fDecoratorClass = decorator;
	}
	
	public void setIconField(String iconField)
	{
		fIconField = iconField;
	}

	/* (non-Javadoc)
	 * 
	 * @see com.adobe.flexide.mxml.core.filetemplates.generator.MXMLComponentContentGenerator#getExtraAttrs() */
	protected String getExtraAttrs() {
		StringBuilder buf = new StringBuilder();

		buf.append("labelField");
		buf.append("=");		
        buf.append("\"");
		buf.append(getLabelField());
		buf.append("\"");

		// getMessageField, getIconField, getWidth, getHeight and getDecoratorClass must not return
		// null here, or trim throws. An empty or blank value just drops that attribute. labelField
		// is always written.
		if (getMessageField().trim().length() > 0)
		{
			// The leading space separates this attribute from the one before it. labelField comes
			// first, so it needs none.
			buf.append(' ');
			buf.append("messageField");
			buf.append("=");		
	        buf.append("\"");
			buf.append(getMessageField());
			buf.append("\"");
		}
		
		if (getIconField().trim().length() > 0)
		{
			buf.append(' ');
			buf.append("iconField");
			buf.append("=");		
	        buf.append("\"");
			buf.append(getIconField());
			buf.append("\"");
		}

		// Width and height are written as iconWidth and iconHeight.
		if (getWidth().trim().length() > 0)
		{
			buf.append(' ');
			buf.append("iconWidth");
			buf.append("=");		
	        buf.append("\"");
			buf.append(getWidth());
			buf.append("\"");
		}

		if (getHeight().trim().length() > 0)
		{
			buf.append(' ');
			buf.append("iconHeight");
			buf.append("=");		
	        buf.append("\"");
			buf.append(getHeight());
			buf.append("\"");
		}
		
		// The decorator attribute is left out when the decorator has several images. Those FXG
		// classes are then brought in as imports in generateFileContent instead.
		if(!isDecoratorHasMultiImage() && getDecoratorClass().trim().length() > 0)
		{
			buf.append(' ');
			buf.append("decorator");
			buf.append("=");		
	        buf.append("\"");
			buf.append(getDecoratorClass());
			buf.append("\"");
		}

		return buf.toString();
	}

	/* (non-Javadoc)
	 * 
	 * @see com.adobe.flexide.mxml.core.filetemplates.generator.MXMLComponentContentGenerator#getParameterTable() */
	protected FlexFileTemplatesParameterTable getParameterTable() {
		FlexFileTemplatesParameterTable parameterTable = super.getParameterTable();
		// The "tag_attributes" parameter gets the decorator class name, not the output of
		// getExtraAttrs.
		parameterTable.setAttributeValue("tag_attributes", getDecoratorClass());
		
		return parameterTable;
	}

	/** 
	 * Specialized generateFileContent through ActionScript code generator
	 */
	public String generateFileContent()
	{
		// Generate ActionScript when requested
		if (generateActionScript())
		{
			// The ActionScript path returns early, so it skips getExtraAttrs and the FXG imports
			// below.
			ASMobileItemRendererClassBuilder asClassBuilder = new ASMobileItemRendererClassBuilder(getTemplateId(), getActionScriptClassModel());			
			return asClassBuilder.toActionScriptElement();
		}
		
		String fileContent = super.generateFileContent();
		
		// When no FXG list is set, the template output is returned without being parsed again. An
		// empty list is still parsed and returned through document.get().
		if(fFxgs != null)
		{
			MXMLDocument document = new MXMLDocument(fileContent);
			for(String fxg : fFxgs)
			{
				String decoratorClass = fxg;
				// A binding expression is unwrapped before use, so "{a.b.C}" becomes "a.b.C".
				if(decoratorClass.startsWith("{") && decoratorClass.endsWith("}")) {
					decoratorClass = decoratorClass.substring(1, decoratorClass.length()-1);
				}
				
				// Only dotted, package-qualified names get an import. A bare name such as "C" is
				// skipped.
				if(decoratorClass.indexOf('.') != -1) {
					String classPath = new String(decoratorClass);
					 document.insertImport(classPath, 0);
				}
			}
			return  document.get();
		}
		
		return fileContent;
	}
	
	/**
     * Defines the filed which to display the primary data. Typically this field has an unique value for the whole table
     * @param fLabelField The field name.
     */
	public void setLabelField(String fLabelField) {
		this.fLabelField = fLabelField;
	}
	
	/**
     * Returns the name of the field which to display the primary data. Typically this field has an unique value for the whole table
     */
	public String getLabelField() {
		return fLabelField;
	}
	
	/**
     * Defines the field with a typical data value. This text is typically displayed at smaller font than the text in the LabelField
     * @param fMessageField The field name.
     */
	public void setMessageField(String fMessageField) {
		this.fMessageField = fMessageField;
	}
	
	/**
     * Returns the name of the field with typical data value.
     */
	public String getMessageField() {
		return fMessageField;
	}

	/** Private Data Object **/
	
	/**
     * the private Data Object of this ItemRenderer which contains all the data to display
     */
	private ComponentClassModel  									model = (ComponentClassModel) getActionScriptClassModel();
	
	/**
     * the FXG decorator class of this ItemRenderer
     */
	private String                                                  fDecoratorClass;
	
	public boolean isDecoratorHasMultiImage()
    {
    	return fIsDecoratorHasMultiImage;
    }

	public void setDecoratorHasMultiImage(boolean isDecoratorHasMultiImage)
    {
    	this.fIsDecoratorHasMultiImage = isDecoratorHasMultiImage;
    }

    public void setFxgs(ArrayList<String> fxgs)
    {
        this.fFxgs = fxgs;        
    }
}
