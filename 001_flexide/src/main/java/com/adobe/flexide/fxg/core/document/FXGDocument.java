/*
 * Document type for FXG content that inherits all editing behaviour from BasicFlexDocument and
 * supplies only its own constructors and factory methods.
 */
package com.adobe.flexide.fxg.core.document;

import com.adobe.flexide.editorcore.document.BasicFlexDocument;
import com.adobe.flexide.editorcore.document.IFlexDocument;

public class FXGDocument extends BasicFlexDocument
{
    public FXGDocument() 
    {
        super();
    }
    
    public FXGDocument(String content) 
    {
        super(content);
    }

    /**
     * Both factories build FXGDocument, so new instances keep the FXG type.
     */
    public IFlexDocument createInstance()    
    {
        return new FXGDocument();
    }
    
    @Override
    public IFlexDocument createInstance(String content)    
    {
        return new FXGDocument(content);
    }
}
