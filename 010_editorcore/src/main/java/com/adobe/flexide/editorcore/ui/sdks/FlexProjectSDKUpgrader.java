/*
 * Supplies the project-upgrade callbacks through JFace dialogs. upgradeSDK opens a
 * ProjectUpgradeDialog and, when it is accepted, records the compatibility and compiler choices
 * that the two getters later report. upgradeFlashSDK shows an informational prompt only while a
 * plugin preference asks for it. warnPreFxRenameProject shows a warning with a help link and a
 * "don't show again" checkbox, and stores that choice in the plugin preferences. The getters
 * reflect only the last accepted upgradeSDK dialog, so they should be read after upgradeSDK
 * returns a non-null SDK.
 */
package com.adobe.flexide.editorcore.ui.sdks;

import com.adobe.flexbuilder.project.actionscript.IActionScriptProjectSettings;
import com.adobe.flexbuilder.project.actionscript.IProjectUpgrader;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexbuilder.project.sdks.IFlexSDKFilter;
import com.adobe.flexide.editorcore.EditorCore;
import com.adobe.flexide.editorcore.ui.project.dialogs.ProjectUpgradeDialog;

import org.eclipse.core.runtime.Preferences;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.events.IHyperlinkListener;
import org.eclipse.ui.forms.widgets.FormText;

public class FlexProjectSDKUpgrader implements IProjectUpgrader
{
    /**
     * These two defaults are what the getters report until an upgradeSDK dialog is accepted, so
     * the legacy compiler counts as selected when no dialog has been accepted.
     */
    private boolean useFlex3CompatibilityMode = false;
    private boolean isLegacyCompilerSelected = true;

    @Override
    public boolean isLegacyCompilerSelected()
    {
        return isLegacyCompilerSelected;
    }

    /**
     * A warning dialog with a single OK button and a null parent shell, which adds a hyperlink
     * hint and a checkbox below the standard message.
     */
    private class FxWarningDialog extends MessageDialog
    {
        private final String FX_RENAME_URL = "http://wiki.example/flexsdk/Dropping+the+Fx+Prefix"; //$NON-NLS-1$
        private boolean dontShowAgain = false;

        public FxWarningDialog(String title, String msg)
        {
            super(null, title, null, msg, MessageDialog.WARNING,
                    new String[] {IDialogConstants.OK_LABEL }, 0);
        }
        
        @Override
        protected Control createMessageArea(Composite parent)
        {
            // The superclass builds the icon and message first, and the extra widgets are added
            // after them in the same parent.
            super.createMessageArea(parent);

            // The empty label takes one grid cell, so the next widget lines up under the message
            // text rather than under the icon.
            new Label(parent, SWT.NONE);

            FormText fxRenameHint = new FormText(parent, SWT.NONE | SWT.WRAP);
            GridData data = new GridData(GridData.FILL_HORIZONTAL | GridData.GRAB_VERTICAL);
            data.widthHint = 300;
            fxRenameHint.setLayoutData(data);
            // Passing true parses the text as FormText markup, so link tags in the message become
            // hyperlinks; false leaves plain URLs unconverted.
            fxRenameHint.setText(Messages.getString("FlexProjectSDKUpgrader.warnFxPrefixMessageLink"), //$NON-NLS-1$
                    true, false);

            fxRenameHint.addHyperlinkListener(new IHyperlinkListener()
                {                
                    @Override
                    public void linkExited(HyperlinkEvent e)
                    {
                    }
                    
                    @Override
                    public void linkEntered(HyperlinkEvent e)
                    {
                    }
                    
                    @Override
                    public void linkActivated(HyperlinkEvent e)
                    {
                        // Every activated link opens the same fixed URL, whichever link in the
                        // text was clicked.
                        Program.launch(FX_RENAME_URL);
                    }
                });

            new Label(parent, SWT.NONE);

            final Button dontShowAgainCheck = new Button(parent, SWT.CHECK);
            dontShowAgainCheck.setText(Messages.getString("FlexProjectSDKUpgrader.warnFxPrefixDontShowAgain")); //$NON-NLS-1$
            dontShowAgainCheck.setSelection(dontShowAgain);
            dontShowAgainCheck.addSelectionListener(new SelectionAdapter()
                {
                    @Override
                    public void widgetSelected(SelectionEvent e)
                    {
                        // The field keeps the checkbox state after the dialog's widgets are
                        // disposed, so getDontShowAgain can be read once open returns.
                        dontShowAgain = dontShowAgainCheck.getSelection();
                    }
                });

            return parent;
        }

        public boolean getDontShowAgain()
        {
            return dontShowAgain;
        }
    }

    @Override
    public void upgradeFlashSDK(IActionScriptProjectSettings proj)
    {
        Preferences pref = FlexProjectCore.getDefault().getPluginPreferences();
        // The prompt appears only when the stored value is exactly "_PROMPT"; any other value,
        // including an empty one, skips it.
        String option = pref.getString("com.adobe.flexbuilder.project.dontShowASProjectImport"); //$NON-NLS-1$
        boolean showPrompt = option.equals("_PROMPT"); //$NON-NLS-1$

        if (showPrompt)
        {
            MessageDialogWithToggle dialog = new MessageDialogWithToggle(FlexProjectCore
                    .getActiveShell(), Messages.getString("FlexProjectSDKUpgrader.FlashSDKUpgradeTitle"), //$NON-NLS-1$
                    null, Messages.formatString("FlexProjectSDKUpgrader.FlashSDKUpgradeMessage", new Object[]{proj.getProjectName(), "AIR SDK "}), //$NON-NLS-1$ //$NON-NLS-2$
                    MessageDialog.INFORMATION, new String[] { IDialogConstants.OK_LABEL }, 0,
                    Messages.getString("FlexProjectSDKUpgrader.FlashSDKUpgradeToggle"), false); //$NON-NLS-1$

            // The only button is OK at index 0. Accepting with the toggle checked also clears the
            // editor preference "prefDialogNoProject".
            if (dialog.open() == 0 && dialog.getToggleState())
                EditorCore.getDefault().getPreferenceStore().setValue("prefDialogNoProject", false); //$NON-NLS-1$

            // A checked toggle stores an empty value, which fails the "_PROMPT" test, so later
            // calls show no prompt. Otherwise "_PROMPT" is written back unchanged.
            if (dialog.getToggleState())
                option = ""; //$NON-NLS-1$

            pref.setValue("com.adobe.flexbuilder.project.dontShowASProjectImport", option); //$NON-NLS-1$
        }

    }

    @Override
    public String upgradeSDK(IActionScriptProjectSettings proj, IFlexSDKFilter filter, boolean isPreMoxie, boolean isPreGumbo)
    {
        ProjectUpgradeDialog dlg = new ProjectUpgradeDialog(FlexProjectCore.getActiveShell(), proj, filter, isPreMoxie, isPreGumbo);

        // On cancel the method returns null and leaves both recorded options untouched, so the
        // getters keep the values from before.
        if (dlg.open() == org.eclipse.jface.window.Window.OK)
        {
            useFlex3CompatibilityMode = dlg.getUseFlex3ComaptibilityMode();
            isLegacyCompilerSelected = dlg.isLegacyCompilerSelected();
            return dlg.getChosenFlexSDK();
        }
        else
            return null;
    }

    @Override
    public boolean getUseFlex3CompatibilityMode()
    {
        return useFlex3CompatibilityMode;
    }

    @Override
    public void warnPreFxRenameProject(String projectName)
    {
        try
        {
            String title = Messages.getString("FlexProjectSDKUpgrader.warnFxPrefixTitle"); //$NON-NLS-1$
            String msg = Messages.formatString("FlexProjectSDKUpgrader.warnFxPrefixMessage",  //$NON-NLS-1$
                    new Object[]{ projectName });
            Preferences prefs = FlexProjectCore.getDefault().getPluginPreferences();
            // The dialog is shown only while this flag is false. Once the user ticks the checkbox,
            // the flag is set to true and every later call skips the warning.
            if (!prefs.getBoolean("com.adobe.flexbuilder.project.dontShowFxRenameWarning")) //$NON-NLS-1$
            {
                FxWarningDialog warnDialog = new FxWarningDialog(title, msg);
                // JFace dialogs block in open by default, so the checkbox state read on the next
                // line is the user's final choice.
                warnDialog.open();
                if (warnDialog.getDontShowAgain())
                    prefs.setValue("com.adobe.flexbuilder.project.dontShowFxRenameWarning", true); //$NON-NLS-1$
            }
        }
        catch (Exception ex)
        {
            // Any failure is logged and not rethrown, so the caller carries on without the
            // warning.
            FlexProjectCore.log("Failed to show Fx Rename warning dialog:", ex); //$NON-NLS-1$
        }
    }
}
