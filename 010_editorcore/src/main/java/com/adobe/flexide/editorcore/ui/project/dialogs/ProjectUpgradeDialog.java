/*
 * Asks which SDK an older project should use, or quietly reuses an answer saved earlier. open()
 * first checks the plugin preferences. If they hold a valid SDK name, it skips the window, copies
 * the stored SDK and compatibility flag into the fields, and returns 0. Otherwise createDialogArea
 * builds a FlexSDKChooserControl. okPressed then copies the SDK, compatibility mode and
 * legacy-compiler choice from it into fields before the dialog closes, and can save the first two
 * to preferences. Callers read the results through the getters after open() returns.
 */
package com.adobe.flexide.editorcore.ui.project.dialogs;

import com.adobe.flexbuilder.project.actionscript.IActionScriptProjectSettings;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexbuilder.project.sdks.IFlexSDKFilter;
import com.adobe.flexbuilder.util.LocalizationUtil;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.editorcore.ui.sdks.FlexSDKChooserControl;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;

import org.eclipse.core.runtime.Preferences;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.browser.IWorkbenchBrowserSupport;

/**
 * A dialog that asks which SDK to use for a project created with an earlier version,
 * with a check box to remember the choice.
 */
@SuppressWarnings({"restriction"})
public class ProjectUpgradeDialog extends Dialog
{
	private FlexSDKChooserControl m_flexSDKChooserControl;
    private Button m_rememberButton;

    // Null until open() takes the remembered SDK or okPressed reads the chooser; the getter
    // returns whatever the path that ran has set.
    private String m_chosenSDK;
    private IActionScriptProjectSettings m_settings;
    // When true, createDialogArea resets the chooser to its defaults before building its controls.
    private boolean m_isPreMoxie;
    // Passed unchanged to the FlexSDKChooserControl constructor.
    private boolean m_isPreGumbo;
	private IFlexSDKFilter m_sdkFilter; 
    private boolean m_flex3CompatibilityModeChosen;
    // Starts true and changes only in okPressed, so it stays true when open() skips the window.
    private boolean isLegacyCompilerSelected = true;

    /**
     * Is the Legacy compiler selected.
     */
    public boolean isLegacyCompilerSelected()
    {
    	return isLegacyCompilerSelected;
    }
    
    @SuppressWarnings("nls")
	private final String UPGRADE_SDK_INFORMATION_URL = "http://www.vendor.example/devnet/flex/articles/flexbuilder3_to_flashbuilder4.html";

    public ProjectUpgradeDialog(Shell parentShell, IActionScriptProjectSettings settings, IFlexSDKFilter sdkFilter, boolean isPreMoxie, boolean isPreGumbo)
    {
    	super(parentShell);
        m_settings = settings;
        m_isPreMoxie = isPreMoxie;
        m_isPreGumbo = isPreGumbo;
        m_sdkFilter = sdkFilter;
    }
    
    @Override
    public int open()
    {
        // A non-null result means the user once ticked the remember box for an SDK that is still
        // known.
        String sdk = getDefaultUpgradeSDKIfValid();
        if (sdk == null)
        {
        	return super.open();
        }
        else
        {
        	m_chosenSDK = sdk;        	
        	m_flex3CompatibilityModeChosen = getDefaultFlex3CompatibilityMode();
        	// 0 is the JFace OK return code, so callers treat the skipped dialog as confirmed and
        	// go on to read getChosenFlexSDK.
        	return 0;
        }

    }
	
    /**
     * Retrieve the SDK to use by default when importing older projects
     */
    private String getDefaultUpgradeSDKIfValid()
    {
        Preferences store = FlexProjectCore.getDefault().getPluginPreferences();
        String sdk = store.getString("com.adobe.flexbuilder.project.sdkToUseWhenImporting"); //$NON-NLS-1$
        
        // "_PROMPT" is the stored sentinel meaning always ask; returning null makes open() show
        // the window.
        if (sdk.equals("_PROMPT")) //$NON-NLS-1$
        {
        	sdk = null;
        }
        else
        {
        	//if this SDK is bogus for some reason, revert to prompting the user
        	if (FlexProjectCore.getDefault().getFlexSDKPreferences().getItem(sdk) == null)
        	{
        		sdk = null;
        	}
        }
        return sdk;
    }
	
    /**
     * Retrieve the Flex 3 compatibility mode to use by default when importing older projects
     */
    private boolean getDefaultFlex3CompatibilityMode()
    {
        Preferences store = FlexProjectCore.getDefault().getPluginPreferences();
        // Read only after a remembered SDK was found, so the two preferences that okPressed writes
        // together are also used together.
        return store.getBoolean("com.adobe.flexbuilder.project.useFlex3CompatModeWhenImporting"); //$NON-NLS-1$
    }
    
    /**
     * Configure the shell to include a title
     */
    @Override
    protected void configureShell(Shell shell)
    {
        super.configureShell(shell);
        String string = Messages.getString("ProjectUpgradeDialog.chooseFlexSDKVersion_TitleBar"); //$NON-NLS-1$
        shell.setText(string);
    }//configureShell()
    
    /**
     * Create the shell's content
     */
    @Override
    protected Control createDialogArea(final Composite parent)
    {
        Composite composite = (Composite)super.createDialogArea(parent);
        
        String projectName = m_settings.getProjectName();
        String msg1 = MessageFormat.format(Messages.getString("ProjectUpgradeDialog.projectWasCreatedWithEarlierVersionOfFlexBuilder"), new Object[]{projectName}); //$NON-NLS-1$
        String msg2 = Messages.getString("ProjectUpgradeDialog.whichVersionOfSDKWouldYouLikeToUse"); //$NON-NLS-1$
        String newline = System.getProperty("line.separator"); //$NON-NLS-1$
        
        Label intro = new Label(composite, SWT.NONE);
        intro.setText(msg1 + newline + msg2);
        
        // create sdk chooser group.
        m_flexSDKChooserControl = new FlexSDKChooserControl(m_settings, m_sdkFilter, m_isPreGumbo);
        m_flexSDKChooserControl.setApolloChoiceVisible(false);
        m_flexSDKChooserControl.setShowInfoText(true);
        // projects from before Moxie start from the chooser's defaults
        if(m_isPreMoxie)
        {
	        m_flexSDKChooserControl.performDefaults();
        }
        m_flexSDKChooserControl.setLabel(""); //$NON-NLS-1$
        Control sdkChooserGroup = m_flexSDKChooserControl.createControl(composite);
        sdkChooserGroup.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
        
        Link findSDKLabel = new Link(composite, SWT.NONE);
        findSDKLabel.setText("<A>" + Messages.getString("ProjectUpgradeDialog.sdkLink") + "</A>");  //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
        findSDKLabel.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event)
			{
		        try {
		            // The fixed URL is first passed through LocalizationUtil.localizeGoURL and
		            // then opened in the workbench's external browser; a failure to open the
		            // browser or to parse the URL is only logged.
		            URL url = new URL(LocalizationUtil.localizeGoURL(UPGRADE_SDK_INFORMATION_URL));
		            IWorkbenchBrowserSupport browserSupport = PlatformUI.getWorkbench().getBrowserSupport();
		            browserSupport.getExternalBrowser().openURL(url);
		        } catch (PartInitException e) {
		            GlobalLog.log(null, e); // ignore
		        } catch (MalformedURLException e) {
		            GlobalLog.log(null, e); // should not happen
		        }
			}
		});

        // Its state is read only in okPressed; ticking it makes later calls to open() skip the
        // window.
        m_rememberButton = new Button(composite, SWT.CHECK);  
        m_rememberButton.setText(JFaceResources.getString("MessageDialogWithToggle.defaultToggleMessage")); //$NON-NLS-1$
        
        // set initial focus on sdkChooserGroup
        m_flexSDKChooserControl.getControl().setFocus();
        
        return composite;
    }//createDialogArea()
    
    @Override
	protected void createButtonsForButtonBar(Composite parent)
	{
		// Only an OK button is created, so the button bar offers no cancel.
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL,
				true);
	}
    
    /**
     * Obtain the selected SDK
     */
    public String getChosenFlexSDK()
    {
        return m_chosenSDK; 
    }//getChosenFlexSDK()
    
    public boolean getUseFlex3ComaptibilityMode()
    {
    	return m_flex3CompatibilityModeChosen;
    }
    
    /**
     * Process the OK button click
     */
    @Override
    protected void okPressed()
    {
    	// The chooser is read here, before super.okPressed closes the dialog and disposes its
    	// widgets.
    	m_flex3CompatibilityModeChosen = m_flexSDKChooserControl.useFlex3CompatibilityMode();
        m_chosenSDK = m_flexSDKChooserControl.getFlexSDKName();
        
        // Both values are saved together and flushed at once, which lets
        // getDefaultUpgradeSDKIfValid and getDefaultFlex3CompatibilityMode answer the next time
        // the dialog opens.
        if (m_rememberButton.getSelection())
        {
            Preferences store = FlexProjectCore.getDefault().getPluginPreferences();
            store.setValue("com.adobe.flexbuilder.project.sdkToUseWhenImporting", m_chosenSDK); //$NON-NLS-1$
            store.setValue("com.adobe.flexbuilder.project.useFlex3CompatModeWhenImporting", m_flex3CompatibilityModeChosen); //$NON-NLS-1$
            FlexProjectCore.getDefault().savePluginPreferences();
        }
        // Not saved with the other two choices, so an answer taken from preferences always yields
        // true from isLegacyCompilerSelected.
        isLegacyCompilerSelected = m_flexSDKChooserControl.getLegacyCompilerSelected();
        super.okPressed();
    }
    
}//ProjectUpgradeDialog{}
