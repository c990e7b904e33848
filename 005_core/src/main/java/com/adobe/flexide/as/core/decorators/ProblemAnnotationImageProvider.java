/*
 * Chooses the ruler image for Flex problem annotations. An overlaid annotation gets its overlay's
 * image, and an annotation marked deleted gets a grayed error or warning icon. Otherwise a
 * quick-fix icon is shown when the problem id has corrections, and nothing is shown when it has
 * none. getManagedImage classifies the annotation with getImageType and then builds or reuses the
 * image with getImage. The quick-fix images and the registry of gray copies are static, so all
 * instances share them. Each instance also remembers the last quick-fix image it returned.
 */
package com.adobe.flexide.as.core.decorators;

import com.adobe.flexide.editorcore.quickfix.FlexCorrectionProcessor;
import com.adobe.flexide.editorcore.quickfix.IFlexAnnotation;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.texteditor.IAnnotationImageProvider;

/**
 * Image provider for "problems".
 */
public class ProblemAnnotationImageProvider implements IAnnotationImageProvider {
	/**
	 * Image kind codes used within this class; fCachedImageType uses -1 to mean no cached kind.
	 */
	private static final int NO_IMAGE= 0;
	private static final int GRAY_IMAGE= 1;
	private static final int OVERLAY_IMAGE= 2;
	private static final int QUICKFIX_IMAGE= 3;
	private static final int QUICKFIX_ERROR_IMAGE= 4;
	
	/**
	 * Fetched once from FlexImageDatabase and shared by all instances.
	 */
	private static Image fgQuickFixImage;
	private static Image fgQuickFixErrorImage;
	/**
	 * Holds the gray copies, keyed by the source image's hash code; built for the display of the
	 * first call that needs it.
	 */
	private static ImageRegistry fgImageRegistry;

	/**
	 * Not changed in this class, so showQuickFix depends only on whether corrections exist.
	 */
	private boolean fShowQuickFixIcon= true;
	
	/**
	 * Kind and image of the last quick-fix result, which getImage reuses while the requested kind
	 * stays the same.
	 */
	private int fCachedImageType;
	private Image fCachedImage;
	
				
	/*
	 * @see org.eclipse.ui.texteditor.IAnnotationImageProvider#getManagedImage(org.eclipse.jface.text.source.Annotation)
	 */
	public Image getManagedImage(Annotation annotation) {
		
		// Other annotation types get null here and null from the descriptor methods, so this
		// provider supplies no image for them.
		if (annotation instanceof IFlexAnnotation) {
			IFlexAnnotation jaImpl= (IFlexAnnotation) annotation;	
			int imageType= getImageType(jaImpl);
			return getImage(jaImpl, imageType, Display.getCurrent());
		}
		return null;
	}

	/**
	 * @see org.eclipse.ui.texteditor.IAnnotationImageProvider#getImageDescriptorId(org.eclipse.jface.text.source.Annotation)
	 */
	public String getImageDescriptorId(Annotation annotation) {
		return null;
	}

	/**
	 * @see org.eclipse.ui.texteditor.IAnnotationImageProvider#getImageDescriptor(java.lang.String)
	 */
	public ImageDescriptor getImageDescriptor(String imageDescritporId) {
		return null;
	}

	private boolean showQuickFix(IFlexAnnotation annotation) {
		if(fShowQuickFixIcon) {
		if (FlexCorrectionProcessor.hasCorrections(annotation.getProblemId()))
			return true;
		}

		return false;
	}

	private Image getQuickFixImage() {
		if (fgQuickFixImage == null) {
			fgQuickFixImage= FlexImageDatabase.get("quickwarning"); //$NON-NLS-1$
		}
		return fgQuickFixImage;
	}
	
	private Image getQuickFixErrorImage() {
		if (fgQuickFixErrorImage == null) {
			fgQuickFixErrorImage= FlexImageDatabase.get("quickError"); //$NON-NLS-1$
		}
		return fgQuickFixErrorImage;
	}
	
	private ImageRegistry getImageRegistry(Display display) {
		if (fgImageRegistry == null) {
			fgImageRegistry= new ImageRegistry(display);
		}
		return fgImageRegistry;
	}

	/**
	 * Overlay is checked first, then deletion. For example, a live annotation of type asErrorType
	 * with corrections yields QUICKFIX_ERROR_IMAGE, a live warning without corrections yields
	 * NO_IMAGE, and any deleted annotation yields GRAY_IMAGE.
	 */
	private int getImageType(IFlexAnnotation annotation) {
		int imageType= NO_IMAGE;
		if (annotation.hasOverlay())
			imageType= OVERLAY_IMAGE;
		else {
			if(!annotation.isMarkedDeleted())
			{
				if (showQuickFix(annotation)) {
					imageType = ("com.adobe.flexide.as.core.asErrorType".equals(annotation.getType())) ? QUICKFIX_ERROR_IMAGE : QUICKFIX_IMAGE; //$NON-NLS-1$
				}
			}
			else
				imageType= GRAY_IMAGE;
		}
		return imageType;
	}
	
	private Image getImage(IFlexAnnotation annotation, int imageType, Display display) {
		// Work is skipped only when a quick-fix kind repeats. Two QUICKFIX_IMAGE calls in a row
		// return fCachedImage the second time, but QUICKFIX_IMAGE followed by QUICKFIX_ERROR_IMAGE
		// takes the switch again.
		if (((imageType != QUICKFIX_IMAGE) && (imageType != QUICKFIX_ERROR_IMAGE)) || fCachedImageType != imageType) {
			Image result= null;
			switch (imageType) {
				
				case NO_IMAGE:
					break;
	
				case OVERLAY_IMAGE:
					
					IFlexAnnotation jaImpl= annotation.getOverlay();
					// The recursive call classifies the overlay itself and may store a quick-fix
					// kind in the cache; the reset below overrides that.
					result= getManagedImage((Annotation) jaImpl);
					
					// make sure that the main quick fix image does not get returned
					fCachedImageType= -1;					

					break;
					
				case GRAY_IMAGE:
					
					ISharedImages sharedImages= PlatformUI.getWorkbench().getSharedImages();
					
					String annotationType= annotation.getType();
					if ("com.adobe.flexide.as.core.asErrorType".equals(annotationType)) { //$NON-NLS-1$
						result= sharedImages.getImage(ISharedImages.IMG_OBJS_ERROR_TSK);
					} else if ("com.adobe.flexide.as.core.asWarningType".equals(annotationType)) { //$NON-NLS-1$
						result= sharedImages.getImage(ISharedImages.IMG_OBJS_WARN_TSK);
					}

					if (result != null) {
						// prevent the original image from getting disposed
						ImageRegistry registry= getImageRegistry(display);
						// One gray copy is made per distinct source icon, so the error and warning
						// icons each get a single entry.
						String key= Integer.toString(result.hashCode());
						Image grayImage= registry.get(key);
						if (grayImage == null) {
							// The gray copy is a new image owned by the registry, which disposes
							// its images together with the display.
							grayImage= new Image(display, result, SWT.IMAGE_GRAY);
							registry.put(key, grayImage);
						}
						result= grayImage;
					}
					
					// make sure that the main quick fix image does not get returned
					fCachedImageType= -1;					
					
					break;
				
				case QUICKFIX_IMAGE:
					
					result= getQuickFixImage();
					
					// cache the quick fix image
					fCachedImageType= imageType;
					fCachedImage= result;

					break;

				case QUICKFIX_ERROR_IMAGE:

					result= getQuickFixErrorImage();

					// cache the quick fix image
					fCachedImageType= imageType;
					fCachedImage= result;

					break;
			
			}
			return result;
		}	
		// Reached only when the requested quick-fix kind matches the cached one.
		return fCachedImage;
	}
}
