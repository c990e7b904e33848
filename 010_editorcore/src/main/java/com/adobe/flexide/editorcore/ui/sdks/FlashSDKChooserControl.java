package com.adobe.flexide.editorcore.ui.sdks;

import com.adobe.flexbuilder.project.actionscript.IActionScriptProjectSettings;
import com.adobe.flexbuilder.project.actionscript.IMutableActionScriptProjectSettings;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexbuilder.project.sdks.IFlexSDK;
import com.adobe.flexbuilder.project.sdks.IFlexSDKPreferences;
import com.adobe.flexbuilder.project.sdks.Messages;
import com.adobe.flexide.editorcore.ui.controls.EnablingComposite;

import java.text.MessageFormat;
import java.util.Observable;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;

/**
 * Shows the default Flash SDK from the SDK preferences; there is no per-project SDK selection. The
 * only user choice is the AIR configuration check box.
 */
public class FlashSDKChooserControl extends Observable
{
	private IFlexSDKPreferences m_prefs;
	private boolean m_useApollo = false;
	private boolean m_showApolloChoice = false;
	private boolean m_apolloChoiceEnabled = true;

	private EnablingComposite   m_control;
	
	private Button m_apollo_check;
	private Font m_descLabelFont;

	
	/** Displays Flash SDK Name */
	private Label m_FlashSDKLabel;
	
	private Link m_prefsLink;
	
	public static final String launchAMTUpdateCommand =  "com.adobe.flexide.commands.Update";  //$NON-NLS-1$

	/**
	 * Constructor. Initializes based on project settings.
	 * 
	 * @param settings current AS project settings.
	 */
	public FlashSDKChooserControl(IActionScriptProjectSettings settings)
	{
		initFromProjectSettings(settings);
		init();
	}

	/**
	 * Initialize SDK prefs, etc.
	 */
	private void init()
	{
		m_prefs = FlexProjectCore.getDefault().getFlexSDKPreferences();
	}

	/**
	 * Constructor. Initializes with default values.
	 */
	public FlashSDKChooserControl()
	{
		init();
	}

	/**
	 * Initialize from project settings.
	 * 
	 * @param settings current AS project settings
	 */
	public void initFromProjectSettings(IActionScriptProjectSettings settings)
	{
		// A no-op until createControl has run, because m_control is still null here.
		initializeFieldsFromValue();

		// The AIR choice is offered only when the project allows changing SDK config. Otherwise
		// m_useApollo stays false.
		if (settings.canChangeSDKConfig())
		{
			setApolloChoiceVisible(true);
			setUseApolloConfig(settings.useAIRConfig());
		}

	}

	/**
	 * Writes the chosen options to the given project settings.
	 * 
	 * @param settings project settings to be worked on.
	 * @return true if the AIR configuration setting was changed.
	 */
	public boolean saveToProjectSettings(IMutableActionScriptProjectSettings settings)
	{
		boolean changed = false;
		// Always switches the project to the Flash SDK and disables the legacy compiler. The
		// return value reflects only the AIR setting. For example, AIR on in settings with the box
		// unchecked sets it off and returns true.
		settings.setUseFlashSDK(true);
		
		if (isApolloChoiceVisible())
		{
			boolean use = useApolloConfig();

			if (settings.useAIRConfig() != use)
			{
				settings.setUseAIRConfig(use);
				changed = true;
			}
		}
		
		settings.setDisableLegacyCompiler(true);
		return changed;
	}

	/**
	 * Returns the name of the chosen SDK
	 */
	public String getFlashSDKName()
	{
		// Always the preferences' default Flash SDK, not a selection held by this control.
		IFlexSDK flashSDK = m_prefs.getDefaultFlashSDK();
		return flashSDK != null ? flashSDK.getName() : ""; //$NON-NLS-1$
	}

	/**
	 * Returns currently selected Flash SDK
	 */
	public IFlexSDK getFlashSDK()
	{
		return m_prefs.getDefaultFlashSDK();
	}

	/**
	 * Validate the chosen SDK.
	 * 
	 * @return OK if a Flash SDK is available, error otherwise.
	 */
	public IStatus validate()
	{
		// Get the SDK chosen
		IFlexSDK flexSDK = getFlashSDK();
		
		if (flexSDK == null)
		{
			String msg = MessageFormat.format(Messages.getString("FlexSDKChooserControl.unknownFlexSDK"), //$NON-NLS-1$
					new Object[] { "" }); //$NON-NLS-1$
			return FlexProjectCore.createErrorStatus(msg, null);
		}
		else
		{
			return Status.OK_STATUS;
		}
	}

	/**
	 * Show or hide the apollo check box
	 * 
	 * @param show true to show the check box.
	 */
	public void setApolloChoiceVisible(boolean show)
	{
		m_showApolloChoice = show;
	}

	/**
	 * Returns true if the apollo check box is visible.
	 */
	public boolean isApolloChoiceVisible()
	{
		return m_showApolloChoice;
	}

	/**
	 * Allow the user to use the apollo check box
	 * 
	 * @param enabled true if the check box is enabled
	 */
	public void setApolloChoiceEnabled(boolean enabled)
	{
		m_apolloChoiceEnabled = enabled;
		
		// May be called before the check box exists or after disposal. The flag is kept so
		// createControl applies it.
		if (m_apollo_check != null && !m_apollo_check.isDisposed())
		{
			m_apollo_check.setEnabled(enabled);
		}
	}
	
	/**
	 * Set whether to configure the project for Apollo
	 * 
	 * @param useApollo true if Apollo config should be used
	 */
	public void setUseApolloConfig(boolean useApollo)
	{
		m_useApollo = useApollo;
		
		// Before createControl only the field changes, and createControl later pushes it into the
		// check box.
		if (m_control != null)
		{
			initializeFieldsFromValue();
		}
	}
	
	/**
	 * Returns true if the apollo config option is set
	 */
	public boolean useApolloConfig()
	{
		return m_useApollo;
	}
	
	/**
	 * Update the state of the fields enablement.
	 */
	protected void updateFieldEnablement()
	{
		if (m_control != null)
			updateFieldEnablement(m_control.isEnabled());
	}

	/**
	 * Update the fields.
	 * 
	 * @param enabled
	 */
	protected void updateFieldEnablement(boolean enabled)
	{
		// Field values are refreshed only while the composite exists and is enabled.
		if (m_control == null|| !enabled) return; // no need if the page hasn't been loaded

		initializeFieldsFromValue();
	}
	
	/**
	 * Creates the control
	 * 
	 * @param parent
	 * @return the created control
	 */
	public Control createControl(Composite parent)
	{
		// This first call does nothing because m_control is not yet assigned. The call after the
		// widgets are built does the real work.
		initializeFieldsFromValue();
		
		m_control = new EnablingComposite(parent, SWT.NONE)
        {

            @Override
            public void setEnabled(boolean enabled)
            {
                super.setEnabled(enabled);
                // Re-enabling the composite resyncs the check box from m_useApollo.
                FlashSDKChooserControl.this.updateFieldEnablement(enabled);
            }
            
            @Override
            public void dispose()
            {
                if (m_descLabelFont != null && !m_descLabelFont.isDisposed())
                {
                    m_descLabelFont.dispose();
                }
                super.dispose();
            }
            };
            
        GridLayout lay = new GridLayout(2, false);
        m_control.setLayout(lay);
        
		// The SDK name is read once here and is not refreshed if the default SDK changes later.
		m_FlashSDKLabel = new Label(m_control, SWT.LEFT);
		m_FlashSDKLabel.setText(Messages.formatString("FlashSDK.FlashSDKLabel", new Object[] {getFlashSDKName()}));  //$NON-NLS-1$
		
		m_prefsLink = new Link(m_control, SWT.RIGHT);
        m_prefsLink.setData("name", "link.project.preferences.compiler.sdk.configSDKs"); //$NON-NLS-1$ //$NON-NLS-2$
		{
			String linkLabel = Messages.getString("FlashSDKChooserControl.configureFlashSDKs");//$NON-NLS-1$
			m_prefsLink.setText("<A>"+ linkLabel + "</A>"); //$NON-NLS-1$ //$NON-NLS-2$
			m_prefsLink.setLayoutData(
			        new GridData(SWT.END, SWT.FILL, true, false));
		}
		m_prefsLink.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {            	
               launchUpdate();
            }
        });
		
		// setApolloChoiceVisible must be called before this. The field sync methods read the same
		// flag and expect the check box to exist whenever it is true.
		if (m_showApolloChoice)
		{

			m_apollo_check = new Button(m_control, SWT.CHECK);
			m_apollo_check.setText(Messages.getString("FlexSDKChooserControl.addApolloLibs")); //$NON-NLS-1$
			m_apollo_check.setEnabled(m_apolloChoiceEnabled);
			// Spans both grid columns so it sits on its own row.
			m_apollo_check.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false, 2, 1));
			m_apollo_check.addSelectionListener(new SelectionAdapter()
	        {
	            public void widgetSelected(SelectionEvent e)
	            {
	                // store the check box state.
	        		initializeValueFromFields();
			}
	        });
		}
		// set info fields' value
		initializeFieldsFromValue();
        // update controls enablement value.
		updateFieldEnablement();
        return m_control;
	}
	
	/**
	 * @return the control.
	 */
	public Control getControl()
	{
		return m_control;
	}

    /**
     * Initialize variables from user input.
     */
    protected void initializeValueFromFields()
    {
    	// Reapplies the stored enablement before the selection is read.
    	initializeApolloChoice();
        if (m_showApolloChoice)
        {
            m_useApollo = m_apollo_check.getSelection();
        }
    }//initializeValueFromFields()
    
    /**
     * Initialize UI fields from variables.
     */
    private void initializeFieldsFromValue()
    {
        if (m_control == null) return;

        if (m_showApolloChoice)
        {
            m_apollo_check.setSelection(m_useApollo);
        }
    }//initializeFieldsFromValue()
    
    private void initializeApolloChoice()
    {
    	if (null != m_apollo_check)
		{
			m_apollo_check.setEnabled(m_apolloChoiceEnabled);
		}
    }
    
    
    /**
	 * Has no effect in this control.
	 * @param show
	 */
	public void setShowInfoText(boolean show)
	{
	}

	/**
	 * @return true if the control is disposed.
	 */
	public boolean isDisposed()
	{
		// Requires createControl to have been called first.
		return m_control.isDisposed();
	}

	/**
	 * Runs the update command.
	 */
	public static void launchUpdate()
	{
		// Static so it can run without a control instance, as the preference page does.
		IHandlerService handlerService = (IHandlerService) PlatformUI.getWorkbench()
				.getService(IHandlerService.class);
		try
		{
			handlerService.executeCommand(launchAMTUpdateCommand, null);
		}
		catch (Exception e)
		{
			// failures to run the command are ignored
		}
	}

}
