/*
 * Generates a new mobile item renderer either as MXML markup or, when ActionScript output is
 * chosen, as an ActionScript class. Callers first set the label, message and icon fields, icon
 * size, decorator, FXG list and output language. generateFileContent then picks the branch, while
 * getExtraAttrs and getParameterTable supply pieces to the parent's MXML template. The
 * ActionScript branch records a cursor position for the editor, and the MXML branch adds imports
 * for the FXG classes to the template text.
 */
package com.adobe.flexide.mxml.core.filetemplates.generator;

import com.adobe.flexbuilder.project.internal.FlexFileTemplatesParameterTable;
import com.adobe.flexide.as.core.generator.ASMobileItemRendererClassBuilder;
import com.adobe.flexide.as.core.generator.ActionScriptClassModel;
import com.adobe.flexide.mxml.core.document.MXMLDocument;

import java.util.ArrayList;

public class MXMLMobileComponentContentGenerator extends MXMLComponentContentGenerator implements
		IMXMLMobileComponentContentGenerator
{
	/**
	 * Class model whose file extension follows the chosen output language, so any name built from
	 * getFileExtension ends in .as or .mxml to match.
	 */
	static class ComponentClassModel extends ActionScriptClassModel
	{
		private boolean fGenerateActionScript;
		
		protected void setGenerateActionScript(boolean isActionScript) { fGenerateActionScript = isActionScript; }
		
		protected boolean isGenerateActionScript() { return fGenerateActionScript; }

		@Override
		public String getFileExtension() {
			if(fGenerateActionScript)
				return ".as";
			else
				return ".mxml";
		}
	}
	
	private String fIconField;
	private String fDecoratorClass;
	private String fLabelField;
	private String fMessageField;
	/**
	 * The same object as getActionScriptClassModel, kept with its concrete type so the
	 * output-language flag can be pushed into it.
	 */
	private ComponentClassModel model;
	private boolean fGenerateActionScript;
	private boolean fIsDecoratorHasMultiImage;
	private ArrayList<String> fFxgs;
	
	/**
     * Property used to save the offset of the cursor inside the source.
     * This will be used to determine the position where the cursor
     * will be placed when the MXML file is opened in the editor.
     * 
     * Private property that can be access using getCursorOffset();
     */
    private int fCursorOffset;
    
	/**
	 * Updates both this generator's flag and the model's, so the branch taken by
	 * generateFileContent and the model's file extension agree.
	 */
	@Override
	public void setGenerateActionScript(boolean generateActionScript)
	{
		this.fGenerateActionScript = generateActionScript;
		this.model.setGenerateActionScript(this.fGenerateActionScript);
	}

	@Override
	public boolean generateActionScript() { return fGenerateActionScript; }

	public MXMLMobileComponentContentGenerator(String templateId) {
		super(templateId, new ComponentClassModel());
		// The cast relies on getActionScriptClassModel returning the ComponentClassModel passed to
		// super just above.
		this.model = (ComponentClassModel) getActionScriptClassModel();
		this.fCursorOffset = 0;
	}

	public String getDecoratorClass() { return fDecoratorClass; }
	public String getIconField() { return fIconField; }

	public void setDecoratorClass(String decorator) { fDecoratorClass = decorator; }
	public void setIconField(String iconField) { fIconField = iconField; }

	/**
	 * Builds the attribute list on its own without calling the parent version. labelField is
	 * always written, and a null label gives labelField="null". The other fields are written only
	 * when non-blank after trimming, and none of them may be null. For example, label "name",
	 * message "" and icon "photo" give labelField="name" iconField="photo".
	 */
	protected String getExtraAttrs()
	{
		StringBuilder buf = new StringBuilder();
		buf.append("labelField");
		buf.append("=");
		buf.append("\"");
		buf.append(getLabelField());
		buf.append("\"");

		if (getMessageField().trim().length() > 0) {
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
		
		if (getWidth().trim().length() >0)
		{
			buf.append(' ');
			buf.append("iconWidth");
			buf.append("=");
			buf.append("\"");
			buf.append(getWidth());
			buf.append("\"");
		}
		
		if (getHeight().trim().length() >0)
		{
			buf.append(' ');
			buf.append("iconHeight");
			buf.append("=");
			buf.append("\"");
			buf.append(getHeight());
			buf.append("\"");
		}
		
		// A decorator marked as having multiple images is not written as a single decorator
		// attribute.
		if (!isDecoratorHasMultiImage() && getDecoratorClass().trim().length() >0)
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
	
	protected FlexFileTemplatesParameterTable getParameterTable()
	{
		FlexFileTemplatesParameterTable parameterTable = super.getParameterTable();
		// Exposes the decorator class name to the template under the tag_attributes key.
		parameterTable.setAttributeValue("tag_attributes", getDecoratorClass());
		
		return parameterTable;
	}

	/**
	 * @see com.adobe.flexide.mxml.core.filetemplates.generator.MXMLComponentContentGenerator#generateFileContent()
	 */
	@Override
	public String generateFileContent()
	{
		if (generateActionScript())
		{
			ASMobileItemRendererClassBuilder asClassBuilder = 
					new ASMobileItemRendererClassBuilder(getTemplateId(), getActionScriptClassModel());
			String content = asClassBuilder.toActionScriptElement();
			
			// Save offset
            fCursorOffset = asClassBuilder.getCursorPosition();
            
            return content;
		}
		else
		{
			// fCursorOffset is not updated on this branch, so it keeps its earlier value, which is
			// 0 for a fresh generator.
			String fileContent = super.generateFileContent();

			// Without an FXG list the template output is returned unchanged.
			if (fFxgs != null)
			{
				MXMLDocument document = new MXMLDocument(fileContent);
				for (String fxg : fFxgs)
				{
					// Entries may be wrapped in braces; for example "{assets.StarIcon}" becomes
					// assets.StarIcon and is imported, while a name with no dot, such as StarIcon,
					// gets no import.
					if (fxg.startsWith("{") && fxg.endsWith("}"))
					{
						fxg = fxg.substring(1, fxg.length() - 1);
					}
	
					if (fxg.indexOf('.') != -1)
					{
						document.insertImport(fxg, 0);
					}
				}
				// Reads back the edited text, which now includes the inserted imports.
				fileContent = document.get();
	        }

            return fileContent;
		}		
	}
		
    @Override
    public int getCursorOffset()
    {
        return fCursorOffset;
    }
    
    @Override
    public void setLabelField(String field) { fLabelField = field; }
    
    @Override
    public String getLabelField() { return fLabelField; }
    
    @Override
    public void setMessageField(String field) { fMessageField = field; }
    
    @Override
    public String getMessageField() { return fMessageField; }

	@Override
	public boolean isDecoratorHasMultiImage() {
		return fIsDecoratorHasMultiImage;
	}

	@Override
	public void setDecoratorHasMultiImage(boolean isDecoratorHasMultiImage) {
		this.fIsDecoratorHasMultiImage = isDecoratorHasMultiImage;
	}

	/**
	 * Keeps a reference to the caller's list rather than a copy, so later changes to that list
	 * show up in the next generateFileContent call.
	 */
	@Override
	public void setFxgs(ArrayList<String> fxgs) {
		this.fFxgs = fxgs;
	}
}
