package com.adobe.flexide.editorcore.ui.outliner;

import com.adobe.flash.compiler.common.XMLName;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.designmodel.IStyleProperty;
import com.adobe.flexbuilder.designmodel.IStyleRule;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.ModelUtils;
import com.adobe.flexide.editorcore.EditorUtility;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;
import com.adobe.flexide.editorcore.ui.SWCIconManager;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.graphics.Image;

/**
 * Icons and brief text for design items. Any other element gets a null image and empty text.
 */
public class DesignItemLabelProvider implements ILabelProvider
{

	/** 
	 * The free form image.
	 */ 
	private static final String FREE_FORM_IMAGE = "tag_18_18.jpg"; //$NON-NLS-1$
	
	/** 
	 * The image that shows an invalid node.
	 */ 
	private static final String INVALID_NODE_IMAGE = "invalidNode.gif"; //$NON-NLS-1$
	
	/** 
	 * The image that shows a style property.
	 */ 
	private static final String STYLE_ATTRIBUTE_IMAGE = "cssProp"; //$NON-NLS-1$
	
	/** 
	 * The image that shows a style rule. 
	 */ 
	private static final String	STYLE_RULE_IMAGE = "C_StyleRule_md.png"; //$NON-NLS-1$

	
    /**
     * Returns an image for view's label. 
     * 
     * @param element The view's model object
     * @return An Image.
     */
    public Image getImage( Object element )
    {
	    if( element instanceof IDesignItem )
	    {
	    	IDesignItem item = (IDesignItem) element;
		    // Invalid items show the invalid icon before any type-specific icon is chosen.
		    if( !item.isValid() )
		    {
		    	return FlexImageDatabase.get(INVALID_NODE_IMAGE);
		    }
		    
	    	if( element instanceof IComponentInstance )
	    	{
    			// The icon lookup reads the code model, so it runs under the code model lock.
    			synchronized(CMFactory.getLockObject())
		    	{
		    		final IProject curCMProject = EditorUtility.getActiveCodeModelProject(false);
		    		// With no active code model project, a component instance falls through to the
		    		// style checks and then to the free form image.
		    		if(curCMProject != null)
		    		{
	    				XMLName name = ((IMXMLItem)element).getName();
	    				Image image = SWCIconManager.getManager().getIcon(curCMProject, name);
		    			// Components with no icon found for their name use the free form image.
		    			if( image == null )
		    			{
		    				return FlexImageDatabase.get(FREE_FORM_IMAGE);
		    			}
		    			else
		    			{
		    				return image;
		    			}
		    		}
		    	}
	    	}
	    	
	    	if( element instanceof IStyleRule )
	    	{
	    		return FlexImageDatabase.get(STYLE_RULE_IMAGE);
	    	}

	    	if( element instanceof IStyleProperty )
	    	{
	    		return FlexImageDatabase.get(STYLE_ATTRIBUTE_IMAGE);
	    	}

	    	return FlexImageDatabase.get(FREE_FORM_IMAGE);
	    }
	    
   		return null;
	}

    /**
     * Returns a text label for the view.
     * @param element The view's model object.
     * @return The View's label
     */
    public String getText( Object element )
    {
	    if( element instanceof IDesignItem)
	    {
	    	return ModelUtils.createBriefText((IDesignItem)element);
	    }
	    return ""; //$NON-NLS-1$
	}

	/**
	 * @see org.eclipse.jface.viewers.IBaseLabelProvider#addListener(org.eclipse.jface.viewers.ILabelProviderListener)
	 */
	public void addListener(ILabelProviderListener listener)
	{
	}

	/**
	 * Dispose of any resources.
	 */
	public void dispose()
	{
	}

	/**
	 * @see org.eclipse.jface.viewers.IBaseLabelProvider#isLabelProperty(java.lang.Object, java.lang.String)
	 */
	public boolean isLabelProperty(Object element, String property)
	{
		// Property changes never trigger relabelling. Because listener registration is ignored,
		// this provider never notifies the viewer of label changes.
		return false;
	}

	/**
	 * @see org.eclipse.jface.viewers.IBaseLabelProvider#removeListener(org.eclipse.jface.viewers.ILabelProviderListener)
	 */
	public void removeListener(ILabelProviderListener listener)
	{
	}

}
