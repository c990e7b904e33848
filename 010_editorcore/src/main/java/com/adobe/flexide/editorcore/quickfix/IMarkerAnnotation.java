package com.adobe.flexide.editorcore.quickfix;

/**
 * A marker annotation that another Flex annotation can cover through setOverlay.
 */
public interface IMarkerAnnotation extends IFlexAnnotation {
    
    /**
     * Sets an overlay.
     *
     * @param overlay marker annotation that this annotation is overlaid by, or
     *  <code>null</code> to unset the current overlay.
     */
    public void setOverlay(IFlexAnnotation overlay);
    
}
