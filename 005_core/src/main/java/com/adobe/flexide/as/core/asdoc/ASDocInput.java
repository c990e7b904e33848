/*
 * Holds one ASDoc comment rendered to an HTML body at construction, plus an optional title and
 * leading image. Each getHTML call wraps that fixed body with a builder made for the requested
 * resize flag. Emptiness is judged only by the body.
 */
package com.adobe.flexide.as.core.asdoc;

import com.adobe.flexbuilder.codemodel.asdoc.IDefinitionComment;

import java.net.URL;

public class ASDocInput implements IHTMLInput {
	

	private IDefinitionComment fComment;
	/**
	 * Used only to build the body and escape the title; getHTML creates its own builder with the
	 * requested flag.
	 */
	private ASDocCommentBuilder fBuilder = new ASDocCommentBuilder(false);
	private String fHTML;
	private String fTitle;
	private URL fURL;
	private int fWidth;
	
    public ASDocInput(IDefinitionComment comment) {
    	// The body is built once here. The factory may pass a null comment, and then only the
    	// title gives the page any content.
    	fHTML = fBuilder.getASDocText(comment, false);
    	fComment = comment;
    	// -1 marks that no leading image width has been set.
    	fWidth = -1; 	//invalid value
    }
    
    public void setTitleText(String title) {
    	fTitle = fBuilder.escapeHTML(title);
    }
    
    public void setLeadingImageURL(URL url) {
    	fURL = url;
    }

    public void setLeadingImageWidth(int width)
    {
        fWidth = width;
    }

    public IDefinitionComment getComment() {
    	return fComment;
    }

	@Override
	public String getHTML(boolean resize) {
		ASDocCommentBuilder builder = new ASDocCommentBuilder(resize);

		// Without a title only the body is wrapped, and any image URL that was set is left out.
		return (fTitle == null) ? builder.wrapHTMLContent(fHTML) : 
			            builder.wrapHTMLContent(fHTML, fTitle, fURL);
	}
	
	@Override
	public String toString() {
		return ""; //$NON-NLS-1$
	}
	
	@Override
	public boolean hasContent() {

		// A title alone does not count as content.
		if (fHTML != null && fHTML.length() > 0) {
			return true;
		}
		return false;
	}

    @Override
    public int getLeadingImageWidth() {
        return fWidth;
    }
}
