/*
 * Plugin activator that keeps the single plugin instance and one shared CSS document provider in
 * static fields, and builds the template registries and the code template store lazily on first
 * request. getDocumentProvider prefers the provider registered for the "css" extension and falls
 * back to a new CSSDocumentProvider. getTemplateStore builds on
 * getCodeTemplatesContextTypeRegistry and calls getDefault(), so it only works once the
 * constructor has run and before stop clears the instance. stop shuts down the provider if it is a
 * CSSDocumentProvider, then clears both static fields.
 */
package com.adobe.flexide.css.core;

import com.adobe.flexbuilder.editors.derived.editor.DerivedContributionTemplateStore;
import com.adobe.flexide.css.core.codetemplates.CSSCodeTemplatesProvider;
import com.adobe.flexide.css.core.filetemplates.CSSFileTemplatesContextType;

import java.io.IOException;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.text.templates.ContextTypeRegistry;
import org.eclipse.ui.editors.text.templates.ContributionContextTypeRegistry;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.ui.texteditor.DocumentProviderRegistry;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.osgi.framework.BundleContext;

/**
 * CSS plugin core's plugin instance.
 *
 */
public class CSSEditorCore extends AbstractUIPlugin {
	
	/**
	 * Plugin instance.
	 */
	private static CSSEditorCore ourPlugin;

	/**
	 * Cached across calls and editors; null until getDocumentProvider first runs, and null again
	 * after stop.
	 */
	private static IDocumentProvider ourProvider;
	
	private ContextTypeRegistry fFileTemplatesRegistry;
	private ContributionContextTypeRegistry fCodeTemplatesRegistry;
	private DerivedContributionTemplateStore fCodeTemplatesStore;
	
	/**
	 * Constructor for plugin activator.
	 */
	public CSSEditorCore() 
	{
		super();
		ourPlugin = this;
		// Clearing the provider here makes a newly constructed plugin look it up again instead of
		// reusing one from an earlier run.
		ourProvider = null;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	@Override
	public void stop(BundleContext context) throws Exception 
	{
		try
		{
			// Only a CSSDocumentProvider is shut down; a provider of another type taken from the
			// registry is just dropped.
			if ( ourProvider instanceof CSSDocumentProvider )
			{
				((CSSDocumentProvider)ourProvider).shutdown();
			}
			
			ourProvider = null;
		}
		finally
		{		
			// Inside finally so that the superclass stop runs and the instance is cleared even if
			// the provider shutdown throws.
			super.stop(context);	
			ourPlugin = null;
		}
	}
	
	/**
	 * Returns the global plugin instance.
	 */
	public static CSSEditorCore getDefault() 
	{
		return ourPlugin;
	}

	// ==========================================================================	

	/**
	 * Returns or creates a document provider for
	 * the CSS editor.
	 */
	public static IDocumentProvider getDocumentProvider()
	{
		if ( ourProvider == null )
		{
			// The registry is asked first by the "css" extension; a new CSSDocumentProvider is
			// created only when nothing is registered for it.
			ourProvider = DocumentProviderRegistry.getDefault().getDocumentProvider("css");
			if ( ourProvider == null )
			{
				ourProvider = new CSSDocumentProvider();
			}
		}
		return ourProvider;
	}
	
	/**
	 * @return The context type registry for file templates.
	 */
	public ContextTypeRegistry getFileTemplatesContextTypeRegistry() 
	{
		if (fFileTemplatesRegistry == null) 
		{
			fFileTemplatesRegistry = new ContributionContextTypeRegistry();
			CSSFileTemplatesContextType.registerFileTemplateContextTypes(fFileTemplatesRegistry);
		}
		return fFileTemplatesRegistry;
	}
	
	/**
	 * @return The context type registry for code templates.
	 */
	public ContextTypeRegistry getCodeTemplatesContextTypeRegistry() 
	{
		if (fCodeTemplatesRegistry == null) 
		{
			fCodeTemplatesRegistry = new ContributionContextTypeRegistry();
			CSSCodeTemplatesProvider.registerCodeTemplateContextTypes(fCodeTemplatesRegistry);
		}
		return fCodeTemplatesRegistry;
	}	
	
	/**
	 * @return The template store for CSS.
	 */
	public DerivedContributionTemplateStore getTemplateStore() 
	{
		if (fCodeTemplatesStore == null) 
		{
			// The store combines the code template registry, this plugin's preference store and
			// the CSS code templates id, so the registry is built first if needed.
			fCodeTemplatesStore = new DerivedContributionTemplateStore(getCodeTemplatesContextTypeRegistry(), getDefault().getPreferenceStore(), CSSCodeTemplatesProvider.CSS_CODE_TEMPLATES_ID); 
			try 
			{
				fCodeTemplatesStore.load();
			} 
			catch (IOException e) 
			{
				// A load failure is only logged; the store is still cached and returned, and the
				// load is not retried on later calls.
				getDefault().getLog().log(new Status(IStatus.ERROR, "com.adobe.flexide.css.core", 0, "CSS code templates load failed...", e));
			}
		}
		return fCodeTemplatesStore;
	}

}
