package com.adobe.flexide.mxml.core;

import com.adobe.flexbuilder.editors.derived.editor.DerivedContributionTemplateStore;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexide.as.core.ASDefinitionLabelProvider;
import com.adobe.flexide.as.core.lookup.LookupManager;
import com.adobe.flexide.fxg.core.document.FXGDocumentProvider;
import com.adobe.flexide.mxml.core.editor.MXMLCoreDocumentProvider;
import com.adobe.flexide.mxml.core.editor.codetemplates.MXMLCodeTemplatesProvider;
import com.adobe.flexide.mxml.core.editor.lookup.MXMLLookupProcessor;
import com.adobe.flexide.mxml.core.filetemplates.MXMLFileTemplateContextType;
import com.adobe.flexide.mxml.core.ui.preferences.MXMLFormatPreferencesProvider;

import java.io.IOException;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.core.runtime.Status;
import org.eclipse.jface.text.templates.ContextTypeRegistry;
import org.eclipse.ui.editors.text.templates.ContributionContextTypeRegistry;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.ui.texteditor.DocumentProviderRegistry;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.osgi.framework.BundleContext;

/**
 * The central class for the MXML core plugin.  This class provides 
 * direct access to system functionality.
 */
public class MXMLCorePlugin extends AbstractUIPlugin 
{
    /** Singleton instance; currently one instance of this plugin per Eclipse session. */
    private static MXMLCorePlugin plugin;

    /** Resource bundle instance; used for internationalization.*/
    private ResourceBundle resourceBundle;
    
    private IDocumentProvider fProvider;
    
    private IDocumentProvider fFXGProvider;
    
    /**
     * Whether the stateful model is used; defaults to true.
     */
    private static boolean useStatefulModel = true;
    
    /**
     * Created on demand to handle file templates
     */
    private ContributionContextTypeRegistry fFileTemplatesRegistry;
    
    /**
     * Created on demand to handle code templates
     */
    private ContributionContextTypeRegistry fCodeTemplatesRegistry;
    
    /**
     * Created on demand to handle code templates
     */
    private DerivedContributionTemplateStore fCodeTemplatesStore;

    /**
     * Default constructor that will load our resource bundle.
     */
    public MXMLCorePlugin() 
    {
        // The static singleton is set when the framework constructs the plugin, so getDefault
        // returns null before then.
        plugin = this;
        
        try 
        {
            // A missing bundle leaves resourceBundle null, and getResourceString then returns keys
            // unchanged.
            resourceBundle = ResourceBundle.getBundle("com.adobe.flexide.mxml.core.MXMLCorePluginResources"); //$NON-NLS-1$
        } 
        catch (MissingResourceException x) 
        {
            resourceBundle = null;
        }
    }

    @Override
    public void start(BundleContext context) throws Exception 
    {
        // Installs the format preferences provider that stop clears again, after registering the
        // lookup processor and label provider.
        super.start(context);
        
        // Register the MXML lookup processor.
        LookupManager.Instance().registerProcessor("mxml", new MXMLLookupProcessor()); //$NON-NLS-1$
        
        //Label provider for ASDefinitionLabelProvider for MXMLLanguageTagDefinitions
        ASDefinitionLabelProvider.getInstance().addLabelProvider(new MXMLLabelProvider());
        
        // Set the provider for MXML formatting preferences
        FlexProjectCore.mxmlFormatPreferencesProvider = new MXMLFormatPreferencesProvider();
    }

    @Override
    public void stop(BundleContext context) throws Exception 
    {
    	// super.stop runs in finally, so the bundle stops even if a provider shutdown throws. Only
    	// an MXMLCoreDocumentProvider or FXGDocumentProvider is shut down; any other provider is
    	// just dropped.
    	try
    	{
        	if (fProvider instanceof MXMLCoreDocumentProvider)
        	{
        		((MXMLCoreDocumentProvider)fProvider).shutdown(); 
        	}
        	fProvider = null;
        	
        	if (fFXGProvider instanceof FXGDocumentProvider)
        	{
        		((FXGDocumentProvider)fFXGProvider).shutdown();
        	}
        	fFXGProvider = null;
        	
        	// Unset the provider for MXML formatting preferences
        	FlexProjectCore.mxmlFormatPreferencesProvider = null;
    	}
    	finally
    	{
            super.stop(context);
    	}
    }

    /**
     * Return the singleton instance of this plugin; presently one instance per session.  
     */
    public static MXMLCorePlugin getDefault() {
        return plugin;
    }
    
    /**
     * Resolved lazily. A provider registered for "mxml" is preferred, and this plugin's own
     * provider is created only when none is registered. Later calls return the cached one until
     * stop clears it.
     */
    public IDocumentProvider getDocumentProvider() 
    {
        if (fProvider == null) 
        {
        	fProvider = DocumentProviderRegistry.getDefault().getDocumentProvider(
                    "mxml"); //$NON-NLS-1$
        	if (fProvider == null) 
        	{
        	    // If the derived contribution is not present, use our own provider
        	    fProvider = new MXMLCoreDocumentProvider();
        	}
        }
        
        return fProvider;
    }
    
    /**
     * Same lookup as getDocumentProvider, but for "fxg".
     */
    public IDocumentProvider getFXGDocumentProvider()
    {
    	if (fFXGProvider == null)
		{
    		fFXGProvider = DocumentProviderRegistry.getDefault().getDocumentProvider(
                    "fxg"); //$NON-NLS-1$
        	if (fFXGProvider == null) 
        	{
        		// If the derived contribution is not present, use our own provider
                fFXGProvider = new FXGDocumentProvider();
        	}
        }
        
        return fFXGProvider;
    }

    /**
     * Get a resource from the resource bundle.
     * 
     * @param key  The name of the resource.
     * @return The value of the resource, or the name of the resource if not found.
     */
    public static String getResourceString(String key) {

        // Returns the key itself when the bundle is missing or lacks the key. The plugin must
        // already be constructed, since getDefault is dereferenced.
        ResourceBundle bundle = MXMLCorePlugin.getDefault().getResourceBundle();

        try {
            return (bundle != null) ? bundle.getString(key) : key;
        } catch (MissingResourceException e) {
            return key;
        }
    }

    /**
     * Get the resource bundle instance. Used for internationalization. 
     * 
     * @return The resource bundle instance or <code>null</code> if
     * there was an error acquiring the instance. 
     */
    public ResourceBundle getResourceBundle() {
        return resourceBundle;
    }
    
    /**
     * @return True if the stateful model is used.
     */
    public static boolean isUseStatefulModel() {
        return useStatefulModel;
    }

    /**
     * Sets whether the stateful model is used.
     * 
     * @param useStatefulModel True if the stateful model is used.
     */
    public static void setUseStatefulModel(boolean useStatefulModel) {
        // Static flag, shared by all callers in the session rather than held per instance.
        MXMLCorePlugin.useStatefulModel = useStatefulModel;
    }
    
    /**
     * Returns the context type registry for file templates.
     * 
     * @return the template context type registry for file templates
     * @see ContextTypeRegistry
     */
    public ContextTypeRegistry getFileTemplatesContextTypeRegistry() {
        // Created and populated once on first use, then cached.
        if (fFileTemplatesRegistry == null) {
            fFileTemplatesRegistry = new ContributionContextTypeRegistry();
            MXMLFileTemplateContextType.registerFileTemplateContextTypes(fFileTemplatesRegistry);
        }
        return fFileTemplatesRegistry;
    }

    /**
     * Returns the context type registry for code templates.
     * 
     * @return the template context type registry for code templates
     * @see ContextTypeRegistry
     */
    public ContextTypeRegistry getCodeTemplatesContextTypeRegistry() {
        if (fCodeTemplatesRegistry == null) {
            fCodeTemplatesRegistry = new ContributionContextTypeRegistry();
            MXMLCodeTemplatesProvider.registerCodeTemplateContextTypes(fCodeTemplatesRegistry);
        }
        return fCodeTemplatesRegistry;
    }

    /**
     * Returns the template store for code templates.
     * 
     * @return the template store for MXML code templates
     */
    public DerivedContributionTemplateStore getTemplateStore() {
        // A load failure is logged and the store is still cached and returned, so loading is not
        // retried.
        if (fCodeTemplatesStore == null) {
            
            // Create a template store that points to our Preference store
            fCodeTemplatesStore= new DerivedContributionTemplateStore(getCodeTemplatesContextTypeRegistry(),
                    MXMLCorePlugin.getDefault().getPreferenceStore(), 
                    MXMLCodeTemplatesProvider.MXML_CODE_TEMPLATES_ID);
            
            // Force load of templates
            try { 
                fCodeTemplatesStore.load();
            } catch (IOException e) {
                MXMLCorePlugin.getDefault().getLog().log(new Status(Status.ERROR, 
                        "com.adobe.flexide.mxml.core", 0, "MXML code templates load failed...", e)); //$NON-NLS-1$ //$NON-NLS-2$ 
            }
        }
        return fCodeTemplatesStore;
    }

    /**
     * Write an error stack trace to the Eclipse Error Log.
     * @param throwable The exception (or error) that triggered the error condition.
     * @param message A message added on top of the stack trace.
     */
    public static void log(String message, Throwable throwable)
    {
        // Logs with status code 1, as warn does. getDefault is dereferenced, so the plugin must
        // already be constructed.
        MXMLCorePlugin corePlugin = getDefault();
        
        corePlugin.getLog().log(new Status(Status.ERROR, corePlugin.getBundle().
                getSymbolicName(), 1, message, throwable));
    }
    
    /**
     * Write a warning with its stack trace to the Eclipse Error Log.
     * @param throwable The exception (or error) that triggered the warning.
     * @param message A message added on top of the exception trace.
     */
    public static void warn(String message, Throwable throwable)
    {
        MXMLCorePlugin corePlugin = getDefault();
        
        corePlugin.getLog().log(new Status(Status.WARNING, corePlugin.getBundle().
                getSymbolicName(), 1, message, throwable));
    }
}
