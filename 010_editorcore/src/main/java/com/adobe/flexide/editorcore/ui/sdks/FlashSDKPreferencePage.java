/*
 * Preference page that shows the default Flash SDK's name and location, plus a check box tied to
 * the "com.adobe.flexbuilder.project.dontShowASProjectImport" preference. It defines no field
 * editors. createContents loads the check box from the plugin preferences, and storeToggleState
 * writes it back when performOk or updateApplyButton runs. performDefaults resets it to checked.
 * The link runs the same update command as FlashSDKChooserControl.launchUpdate.
 */
package com.adobe.flexide.editorcore.ui.sdks;

import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexbuilder.project.sdks.IFlexSDK;

import org.eclipse.core.runtime.Preferences;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

public class FlashSDKPreferencePage extends
		FieldEditorPreferencePage implements IWorkbenchPreferencePage
{
	/**
	 * Checked exactly when the stored preference equals "_PROMPT". It is created in
	 * createContents, so the methods that read it rely on the page contents existing.
	 */
	private Button fToggleButton;
	
	public FlashSDKPreferencePage()
	{
		super(GRID);
	}

	public void init(IWorkbench workbench)
	{
	}

	/*
	 * @see PreferencePage#createContents(Composite)
	 */
	@Override
	protected Control createContents(final Composite parent)
	{	
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.adobe.flexbuilder.help.FlashSDKPreferencePage"); //$NON-NLS-1$
		
		Composite comp = new Composite(parent, SWT.NONE);
		{
			GridLayout layout = new GridLayout(2, false);
			layout.verticalSpacing = 10;
			comp.setLayout(layout);
			comp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		}

		final Label label = new Label(comp, SWT.NONE);
		// Looked up once for both the label and the location; with no default Flash SDK, each
		// falls back to empty text.
		IFlexSDK flashSDK = FlexProjectCore.getDefault().getFlexSDKPreferences().getDefaultFlashSDK();
		label.setText(Messages.formatString("FlashSDKPreferencePage.labelTitle", new Object[] {flashSDK != null ? flashSDK.getName() : ""})); //$NON-NLS-1$ //$NON-NLS-2$

		Link updateSDKLabel = new Link(comp, SWT.NONE);		
		updateSDKLabel.setText("<A>" + Messages.getString("FlashSDKPreferencePage.link") + "</A>");  //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
		updateSDKLabel.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event)
			{
				FlashSDKChooserControl.launchUpdate();
			}
		});	
		
		updateSDKLabel.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false));
		Text location = new Text(comp, SWT.READ_ONLY );
		// The first format argument is the fixed "AIR SDK " prefix and the second is the SDK
		// folder in the platform's path syntax.
		location.setText(Messages.formatString("FlashSDKPreferencePage.location", new Object[] { "AIR SDK ", flashSDK != null ? flashSDK.getLocation().toOSString() : ""})); 
		GridData gridData = new GridData(GridData.BEGINNING, SWT.CENTER, true, false, 2, 1);
		gridData.horizontalIndent = -3;
		location.setLayoutData(gridData);
		
		this.fToggleButton = new Button(comp, SWT.CHECK);
		this.fToggleButton.setText(Messages.formatString(
				"FlashSDKPreferencePage.ToggleMessage",
				new String[] { "AIR SDK " }));
        Preferences store = FlexProjectCore.getDefault().getPluginPreferences();
        String upgradeDialogOption = store.getString("com.adobe.flexbuilder.project.dontShowASProjectImport"); //$NON-NLS-1$
        // Any stored value other than "_PROMPT" leaves the box unchecked.
        fToggleButton.setSelection(upgradeDialogOption.equals("_PROMPT")); //$NON-NLS-1$
		
		return comp;
	}
	
	/**
	 * Always true, so the page never blocks OK.
	 */
	public boolean isValid()
	{
		return true;
	}

    protected void updateApplyButton()
    {
        // numRows is constant false, so the Apply button ends up disabled each time this runs,
        // after the toggle has been saved.
        boolean numRows = false;
        if (getApplyButton() != null)
        {

            storeToggleState();

            getApplyButton().setEnabled(numRows);
        }
    }//updateApplyButton()
    

    public boolean performOk()
    {
    	storeToggleState();
        return true;
    }//performOk()
    
    
    @Override
    protected void performDefaults()
    {
        Preferences store = FlexProjectCore.getDefault().getPluginPreferences();
        // The preference is written straight away instead of waiting for performOk, and the box is
        // then checked to match.
        store.setValue("com.adobe.flexbuilder.project.dontShowASProjectImport", "_PROMPT"); //$NON-NLS-1$ //$NON-NLS-2$

        fToggleButton.setSelection(true);

        super.performDefaults();
    }//performDefaults()
    
    private void storeToggleState()
    {
        Preferences store = FlexProjectCore.getDefault().getPluginPreferences();
        // Examples: checked writes "_PROMPT"; unchecked with "_PROMPT" stored overwrites it so it
        // no longer matches; unchecked with any other stored value leaves that value as it is. In
        // every case the preferences are saved immediately.
        if (fToggleButton.getSelection())
        {
        	store.setValue("com.adobe.flexbuilder.project.dontShowASProjectImport", "_PROMPT"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        else if (store.getString("com.adobe.flexbuilder.project.dontShowASProjectImport").equals("_PROMPT")) //$NON-NLS-1$ //$NON-NLS-2$
        {
        	store.setValue("com.adobe.flexbuilder.project.dontShowASProjectImport", ""); //$NON-NLS-1$ //$NON-NLS-2$
        }
        FlexProjectCore.getDefault().savePluginPreferences();
    }

	/**
	 * Empty because the page builds its widgets by hand in createContents.
	 */
	@Override
	protected void createFieldEditors() {
	}
	
	/**
	 * Always true, so leaving the page is never blocked.
	 */
	@Override
    public boolean okToLeave()
    {
		return true;
    }
}
