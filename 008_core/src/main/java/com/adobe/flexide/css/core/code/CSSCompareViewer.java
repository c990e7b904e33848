/*
 * Shows CSS files in the compare framework, splitting the document with CSSFastPartitioner and
 * coloring three partition types. The cs partition goes through the full CSSScanner wrapped in
 * CSSDamagerRepairer. The csml and css partitions each use a TrivialScanner that paints the whole
 * partition in one style, the Comment style or the String style respectively. Those styles are
 * read from the registered CSS configuration each time the reconciler is built. Every request
 * builds new scanners and a new GraphicsManager.
 */
package com.adobe.flexide.css.core.code;

import com.adobe.flexide.css.core.partitioner.CSSFastPartitioner;
import com.adobe.flexide.editorcore.ColoringAndStylingPreferenceManager;
import com.adobe.flexide.editorcore.FlexCompareViewer;
import com.adobe.flexide.editorcore.color.GraphicsManager;
import com.adobe.flexide.editorcore.color.ManagedRuleBasedScanner;
import com.adobe.flexide.editorcore.color.TrivialScanner;

import java.util.HashMap;

import org.eclipse.compare.CompareConfiguration;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.rules.DefaultDamagerRepairer;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.swt.widgets.Composite;

public class CSSCompareViewer extends FlexCompareViewer {

	public CSSCompareViewer(Composite parent, CompareConfiguration configuration) {
		super(parent, configuration);
	}

	public CSSCompareViewer(Composite parent, int style, CompareConfiguration configuration) {
		super(parent, style, configuration);
	}

    /**
     * Only a SourceViewer can take a SourceViewerConfiguration, so any other TextViewer is left
     * with its default setup.
     */
    protected void configureTextViewer(TextViewer textViewer) {
        if (textViewer instanceof SourceViewer) {
            ((SourceViewer) textViewer).configure(new SourceViewerConfiguration() {
            	
            	public IPresentationReconciler getPresentationReconciler(ISourceViewer sourceViewer){
            		// A fresh reconciler per call, filled with one damager and repairer pair per
            		// partition type.
            		PresentationReconciler reconciler = new PresentationReconciler();
            		addDamagerRepairers(reconciler, getGraphicsManager());
            		return reconciler;
            	}
            	
            	protected void addDefaultDamagerRepairer(PresentationReconciler pr, HashMap<String, ManagedRuleBasedScanner> map, String type) {
            		// used for csml, css content type
            		DefaultDamagerRepairer ddr = new DefaultDamagerRepairer(map.get(type));
            		pr.setDamager(ddr, type);
            		pr.setRepairer(ddr, type);
            	}
            	
            	public void addDamagerRepairers(PresentationReconciler pr, GraphicsManager graphicsManager){
            		// The map keys are the partition type names the partitioner must produce. A
            		// type with no entry here gets no coloring.
            		HashMap<String, ManagedRuleBasedScanner> map = getPartitionScannerMap(graphicsManager);
            	    // The cast holds because getPartitionScannerMap always stores a CSSScanner
            	    // under cs.
            	    CSSDamagerRepairer dr = new CSSDamagerRepairer((CSSScanner)map.get("cs")); //$NON-NLS-1$
            	    pr.setDamager(dr, "cs"); //$NON-NLS-1$
            	    pr.setRepairer(dr, "cs"); //$NON-NLS-1$
            	    addDefaultDamagerRepairer(pr, map, "csml"); //$NON-NLS-1$
            	    addDefaultDamagerRepairer(pr, map, "css"); //$NON-NLS-1$
            	}
            	
        		// for the purpose of drawing, use a trivial scanner to draw the CSS partitions in one color
                public HashMap<String, ManagedRuleBasedScanner> getPartitionScannerMap(GraphicsManager mgr){
                  	HashMap<String, ManagedRuleBasedScanner> map = new HashMap<String, ManagedRuleBasedScanner>();
                	ColoringAndStylingPreferenceManager mgcas = ColoringAndStylingPreferenceManager.getManager();
                	// The cast assumes the manager has a CSSColoringAndStylingConfiguration
                	// registered under the CSS editor name. Any other type would throw
                	// ClassCastException.
                	CSSColoringAndStylingConfiguration cfg = (CSSColoringAndStylingConfiguration) mgcas.getColoringAndStylingConfiguration(CSSColoringAndStylingConstants.EDITOR_NAME);
                	CSSScanner cs = new CSSScanner(mgr);
                	map.put("cs", cs); //$NON-NLS-1$
                	// Style specs are fetched once here. Later preference changes reach the viewer
                	// only when a new reconciler is built.
                	map.put("csml", new TrivialScanner(mgr, cfg.getTextStyleSpec(CSSColoringAndStylingConstants.COMMENT))); //$NON-NLS-1$
                	map.put("css", new TrivialScanner(mgr, cfg.getTextStyleSpec(CSSColoringAndStylingConstants.STRING))); //$NON-NLS-1$
                	return map;
                }
                
	            // Each call makes a new GraphicsManager, so viewers do not share one.
	            protected GraphicsManager getGraphicsManager(){
	            	return new GraphicsManager();
	            }
	   
            });
        }
    }
    
    /**
     * Must be the partitioner whose partition types match the cs, csml and css keys used above.
     */
    protected IDocumentPartitioner getDocumentPartitioner(){
    	return new CSSFastPartitioner();
    }

}
