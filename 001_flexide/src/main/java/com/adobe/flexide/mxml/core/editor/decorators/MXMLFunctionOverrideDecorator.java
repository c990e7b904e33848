/*
 * Adapts the function-override decorator to MXML editors. The overridden createAnnotation hands
 * back an annotation subclass that reaches the annotation model through the MXML editor's embedded
 * text editor.
 */
package com.adobe.flexide.mxml.core.editor.decorators;

import com.adobe.flash.compiler.definitions.IFunctionDefinition;
import com.adobe.flash.compiler.definitions.ITypeDefinition;
import com.adobe.flexide.as.core.decorators.FunctionOverrideAnnotation;
import com.adobe.flexide.as.core.decorators.FunctionOverrideDecorator;
import com.adobe.flexide.editorcore.editor.IFlexEditor;
import com.adobe.flexide.mxml.core.editor.IMXMLEditor;

import org.eclipse.jface.text.source.IAnnotationModel;

public class MXMLFunctionOverrideDecorator extends FunctionOverrideDecorator {
	
	private class MXMLFunctionAnnotation extends FunctionOverrideAnnotation {

		public MXMLFunctionAnnotation(ITypeDefinition type, IFunctionDefinition function, boolean isImplements) {
			super(type, function, isImplements);
		}
		
		/**
		 * Returns null for any editor that is not an IMXMLEditor, so only MXML editors get a model
		 * from this subclass.
		 */
		protected IAnnotationModel getAnnotationModel(IFlexEditor editor) {
			if (editor instanceof IMXMLEditor) {
				return ((IMXMLEditor) editor).getTextEditor().getDocumentProvider().getAnnotationModel(editor.getEditorInput());
			}
			return null;
		}
		
	}
	

	@Override
	protected FunctionOverrideAnnotation createAnnotation(ITypeDefinition type, IFunctionDefinition function, boolean isImplements) {
		return new MXMLFunctionAnnotation(type, function, isImplements);
	}

}
