/*
 * The compare framework calls createViewer. Each call returns a new CSSCompareViewer built with
 * the two-argument constructor, with no style bits.
 */
package com.adobe.flexide.css.core.code;

import org.eclipse.compare.CompareConfiguration;
import org.eclipse.compare.IViewerCreator;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Composite;

/**
 * This class creates a CSSCompareViewer.
 */
public class CSSCompareViewerCreator implements IViewerCreator {
	
	public Viewer createViewer(Composite parent, CompareConfiguration config) {
		return new CSSCompareViewer(parent, config);
	}

}
