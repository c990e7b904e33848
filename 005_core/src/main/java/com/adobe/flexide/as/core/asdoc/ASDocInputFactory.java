/*
 * Builds ASDocInput objects, either from a definition comment or from the definition at a document
 * offset, each titled with the definition's signature and given an icon. When full building is
 * off, the input gets a null comment, so its page has just the title and icon. The offset path
 * returns null when no definition is found there.
 */
package com.adobe.flexide.as.core.asdoc;

import com.adobe.flash.compiler.definitions.IDocumentableDefinition;
import com.adobe.flexbuilder.codemodel.asdoc.IDefinitionComment;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexide.as.core.ASDefinitionLabelProvider;
import com.adobe.flexide.as.core.lookup.ASDefinition;
import com.adobe.flexide.as.core.lookup.LookupManager;
import com.adobe.flexide.editorcore.EditorUtility;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;

import org.eclipse.jface.resource.ImageDescriptor;

public class ASDocInputFactory implements IHTMLInputFactory {

    private boolean fBuildFull = true;

    public ASDocInputFactory() {
    }

	@Override
	public IHTMLInput build(IDefinitionComment comment) {
    	
		// With fBuildFull false the input is given null, so no body HTML comes from the comment.
		ASDocInput input = new ASDocInput(fBuildFull ? comment : null);
		// The definition is always resolved from the comment, even when the body is omitted, so
		// the title and icon still come from it.
		IDocumentableDefinition definition = comment.resolveDecoratedDefinition();
		// The signature is computed against the compiler project of the currently active
		// code-model project.
		IProject project = EditorUtility.getActiveCodeModelProject(true);
		input.setTitleText(ASDefinitionLabelProvider.getDefinitionSignature(project.getCompilerProject(), definition));
		ImageDescriptor descriptor = 
			ASDefinitionLabelProvider.getImageDescriptorForDefinition(definition);
    	if (descriptor != null) {
    		input.setLeadingImageURL(FlexImageDatabase.getDefault().getImageURL(descriptor));
            // The stored width is twice the icon's pixel width; for example, a 16-pixel icon gives
            // 32.
            input.setLeadingImageWidth(descriptor.getImageData().width * 2);
    	}
	    return input;
	}

	@Override
	public IHTMLInput build(IFlexDocument document, int offset) {
    	
		// A null result tells the caller there is nothing to show at this offset.
		ASDefinition def = LookupManager.Instance().getDefinition(document, offset);
        if (def == null) {
            return null;
        }
       
        // The comment and signature are read before the lock is taken; the input, its image and
        // its title are built while holding it.
        IDefinitionComment comment = def.getComment();
        String title = def.getSignature();
        
        ASDocInput input = null;
    	synchronized (CMFactory.getLockObject()) 
    	{
    		input = new ASDocInput(fBuildFull ? comment : null);
			ImageDescriptor imageDescriptor = def.getImageDescriptor();
			if (imageDescriptor != null) {
				input.setLeadingImageURL(FlexImageDatabase.getDefault().getImageURL(imageDescriptor));
                input.setLeadingImageWidth(imageDescriptor.getImageData().width * 2);
		    }
		    input.setTitleText(title);
    	}
       
	    return input;
	}

    @Override
    public void setBuildFullHTML(boolean buildFull)
    {
        fBuildFull = buildFull;
    }
}
