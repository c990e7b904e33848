package com.adobe.flexide.editorcore.ui.sdks;

import com.adobe.flexbuilder.project.FlexProjectConstants;
import com.adobe.flexbuilder.project.FlexServerType;
import com.adobe.flexbuilder.project.IFlexLibraryProjectSettings;
import com.adobe.flexbuilder.project.IFlexProjectSettings;
import com.adobe.flexbuilder.project.IMutableFlexProjectSettings;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProjectSettings;
import com.adobe.flexbuilder.project.actionscript.IMutableActionScriptProjectSettings;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexbuilder.project.sdks.FlexSDKComparator;
import com.adobe.flexbuilder.project.sdks.IFlexSDK;
import com.adobe.flexbuilder.project.sdks.IFlexSDKFilter;
import com.adobe.flexbuilder.project.sdks.IFlexSDKPreferences;
import com.adobe.flexbuilder.project.sdks.Messages;
import com.adobe.flexbuilder.util.FlashPlayerVersion;
import com.adobe.flexide.editorcore.EditorCore;
import com.adobe.flexide.editorcore.ui.controls.EnablingComposite;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.osgi.framework.Version;

/**
 * A composite widget for choosing the Flex SDK to use with a project.
 * 
 * <p>
 * This widget includes a "Configure Flex SDKs..." link, which brings up the
 * Flex SDK preferences page. It also supports filtering to make certain Flex
 * SDKs into options. See {@link #setFlexSDKFilter}.
 * 
 * <p>
 * The widget also includes a check box to select "Flex 3 compatibility mode".
 * This field is affected by SDK selection as well.
 * 
 * <p>
 * To integrate the widget:
 * <ol>
 * <li>Create one using a constructor
 * <li>Call {@link #createControl} to get the SWT control to position in your UI
 * <li>Call {@link #addObserver} to listen for <code>changed</code>
 * notifications, which are sent when the user modifies the SDK selection
 * <li>Call {@link #setFlexSDKName} or {@link #setFlexSDKType} to initialize the
 * user's selection
 * <li>Call {@link #getFlexSDKName} or {@link #getFlexSDKType} to get the user's
 * selection
 * <li>Call {@link #validate} to find out whether the user's selection is valid.
 * <li>The "DisableLegacyCompiler" property is read with a call to
 * {@link #getLegacyCompilerSelected()}
 * </ol>
 */
public class FlexSDKChooserControl extends Observable
{
	// Default for whether to use the APOLLO config.
	public static final boolean USE_APOLLO_DEFAULT = false; 
	
	
	
	//
	// Widget fields
	//
	
	private IFlexSDKPreferences m_prefs;
	
	/**
	 * Indicates whether to use the workspace-default SDK, a specific SDK, or a
	 * server-specific SDK. Must agree with m_flexSDKName.
	 */
	private SDKType m_sdkType;
	
	/**
	 * The name of the Flex SDK being used. Must agree with m_sdkType.
	 */
	private String m_flexSDKName;
	
	/**
	 * Indicates whether to show this control with the option to choose an SDK
	 * from an associated server.
	 */
	private boolean m_showServerSDKChoice = false;
	
	/**
	 * Whether to use the "APOLLO" configuration.
	 */
	private boolean m_useApollo = false;

	/**
	 * Whether to show the check box to use the APOLLO configuration.
	 */
	private boolean m_showApolloChoice = false;
	
	/**
	 * Remembered so the Apollo checkbox picks it up when created and after each SDK change.
	 */
	private boolean m_apolloChoiceEnabled = true;
	
	/**
	 * The available Flex SDKs.
	 */
	private IFlexSDK[] m_sdks;
	
	private EnablingComposite m_control;
	
	private Button m_useDefaultSDKButton;
	
	private Button m_useSpecificSDKButton;
	
	private Combo m_combo;
	
	private Link m_prefsLink;
	
	private Button m_apollo_check;

	private Label m_infoText;
	
	private Button m_flex3CompatMode = null;
	
	private boolean m_showFlex3CompatModeOption = false;
	
   private boolean m_useFlex3CompatMode;
   
   private Button m_useNextGenCompilerButton;
   /**
    * Whether the project wants the next-gen compiler; it decides the checkbox state for SDKs of
    * 4.5.0 and later.
    */
   private boolean isNextGenCompilerSet = true;
   /**
    * Decides whether createControl builds the next-gen checkbox at all.
    */
   private boolean showNextGenCompilerButton = false;
   
	/**
	 * Suffix to add after an unknown Flex SDK name in the dropdown.
	 */
	private static final String UNKNOWN_SDK_SUFFIX = " " //$NON-NLS-1$
			+ Messages.getString("FlexSDKChooserControl.unknownSDKSuffix"); //$NON-NLS-1$
	
	/**
	 * Filter to control what Flex SDKs can be used for this project. SDKs
	 * rejected by this filter are only listed when already selected.
	 */
	private IFlexSDKFilter m_filter;
	
	/**
	 * The associated server type, or <code>null</code> if none.
	 */
	private FlexServerType m_serverType;
	
	/**
	 * The root of the associated server, or <code>null</code> if none.
	 */
	private IPath m_serverRoot;
	
	/**
	 * Whether the server is using LCDS for J2EE projects.
	 */
	private boolean m_j2eeUseLcds;
	
	/**
	 * The label to use for #control.
	 */
	private String m_label;
	
	/**
	 * #control as a group.
	 */
	private Group m_group;
	
	/**
	 * Whether the extra text info field, m_infoText, is visible.
	 */
	private boolean m_showInfoText = false;
	/**
	 * Set only through setFlex3CompatibilityForSparkOnlyProject; true forces the compat box off.
	 */
	private boolean m_isSparkOnly = false;
	
	/**
	 * The font for the description label.
	 */
	private Font m_descLabelFont;

	
	/**
	 * Indicates the type of SDK we're using.
	 */
	public static class SDKType
	{
		/**
		 * The constructor is private, so the three constants are the only instances and can be
		 * compared with ==.
		 */
		private String m_name;
		
		private SDKType(String name)
		{
			m_name = name;
		}
		
		public String toString()
		{
			return m_name;
		}
		
		public static final SDKType WORKSPACE_DEFAULT_SDK
				= new SDKType("WORKSPACE_DEFAULT_SDK"); //$NON-NLS-1$
				
		public static final SDKType SPECIFIC_SDK
				= new SDKType("SPECIFIC_SDK"); //$NON-NLS-1$
				
		public static final SDKType SERVER_SDK
				= new SDKType("SERVER_SDK"); //$NON-NLS-1$
	}
	
	/**
	 * This also controls whether the checkbox is built, so it must be called before createControl
	 * to have a visible effect.
	 */
	public void setNextGenCompilerSet(boolean isNextGenCompilerSet)
	{
		this.isNextGenCompilerSet = isNextGenCompilerSet;
		showNextGenCompilerButton = isNextGenCompilerSet;
	}
	
	/**
	 * Constructs a widget where the user is only allowed to select Flex SDKs
	 * that pass the given filter, and, if the project is a Flex project, show a
	 * checkbox option to use Flex 3 compatibility mode.
	 */
	public FlexSDKChooserControl(IActionScriptProjectSettings settings,
			IFlexSDKFilter filter, boolean showFlex3CompatModeOption )
	{
		this(filter);
		
		// Flex 3 compatibility mode should only be offered for Flex projects
      // or library projects
		m_showFlex3CompatModeOption = showFlex3CompatModeOption && 
			(settings instanceof IFlexProjectSettings ||
			(settings instanceof IFlexLibraryProjectSettings &&
			 !((IFlexLibraryProjectSettings)settings).isAsOnlyLibraryProject()));
		
		// && binds tighter than ||, so this reads as (neither Flex nor library settings) || (an
		// AS-only library). The checkbox therefore appears for plain ActionScript projects and
		// AS-only libraries, never for Flex projects.
		showNextGenCompilerButton = !(settings instanceof IFlexProjectSettings) &&
				!(settings instanceof IFlexLibraryProjectSettings) ||
				(settings instanceof IFlexLibraryProjectSettings &&
						((IFlexLibraryProjectSettings)settings).isAsOnlyLibraryProject());
		
		initFromProjectSettings(settings);
	}
	
	/**
	 * Constructs a widget where the user is only allowed to select Flex SDKs
	 * that pass the given filter, and, if the project is a Flex project, show a
	 * checkbox option to use Flex 3 compatibility mode.
	 * 
	 */
	public FlexSDKChooserControl(IActionScriptProjectSettings settings,
			IFlexSDKFilter filter, boolean showFlex3CompatModeOption,
			boolean isNextGenCompilerSet)
	{
		this(filter);
		this.isNextGenCompilerSet = isNextGenCompilerSet;
		
		// Flex 3 compatibility mode should only be offered for Flex projects
		// or library projects
		m_showFlex3CompatModeOption = showFlex3CompatModeOption && 
			(settings instanceof IFlexProjectSettings ||
			(settings instanceof IFlexLibraryProjectSettings &&
			 !((IFlexLibraryProjectSettings)settings).isAsOnlyLibraryProject()));
		
		// Same grouping as the other constructor: shown for plain ActionScript projects and
		// AS-only libraries only.
		showNextGenCompilerButton = !(settings instanceof IFlexProjectSettings) &&
				!(settings instanceof IFlexLibraryProjectSettings) ||
				(settings instanceof IFlexLibraryProjectSettings &&
						((IFlexLibraryProjectSettings)settings).isAsOnlyLibraryProject());
		
		initFromProjectSettings(settings);
	}
	
	/**
	 * Constructs a widget where the user is only allowed to select Flex SDKs
	 * that pass the given filter.
	 */
	public FlexSDKChooserControl(IFlexSDKFilter filter)
	{
		m_prefs = FlexProjectCore.getDefault().getFlexSDKPreferences();
		
		// A null filter means every SDK is allowed.
		if (filter != null)
			m_filter = filter;
		else
			m_filter = IFlexSDKFilter.ALLOW_ALL;
		
		m_sdkType = SDKType.WORKSPACE_DEFAULT_SDK;

		m_label = Messages.getString("FlexSDKChooserControl.flexSDKVersion"); //$NON-NLS-1$
	}
	
	public void initFromProjectSettings(IActionScriptProjectSettings settings)
	{
		// The name sets the type first; the call below re-derives it from the project. Both agree
		// because an empty name means the workspace default.
		setFlexSDKName(settings.getFlexSDKName());
		setFlexSDKType(getFlexSDKTypeFromProject(settings));
		
		
		if( settings.canChangeSDKConfig() )
		{
			// createControl builds the Apollo checkbox only if this is set before it runs.
			setApolloChoiceVisible(true);
			setUseApolloConfig(settings.useAIRConfig());
		}
		
		if (settings.isFlex3CompatibilityMode())
		{
			setUseFlex3CompatibilityMode(true);
		}
		
		// If the project already disables the legacy compiler, treat the next-gen compiler as set
		if (showNextGenCompilerButton && !isNextGenCompilerSet && settings.isLegacyCompilerDisabled())
		{
			isNextGenCompilerSet = true;
		}
	}
	
	protected static SDKType getFlexSDKTypeFromProject(
			IActionScriptProjectSettings settings)
	{
		String sdkName = settings.getFlexSDKName();
		// A null name would throw here. The type can never be SERVER_SDK, so the server check in
		// saveToProjectSettings always sees false for the old value.
		if (sdkName.length() == 0)
			return SDKType.WORKSPACE_DEFAULT_SDK;
		else
			return SDKType.SPECIFIC_SDK;
	}
	
	/**
	 * Sets the associated server and refreshes the info text.
	 */
    public void setServer(FlexServerType type, IPath serverRoot,
    			boolean j2eeUseLcds)
    {
    	m_serverType = type;
    	m_serverRoot = serverRoot;
    	m_j2eeUseLcds = j2eeUseLcds;
    	
    	updateTextInfoField();
    }
    
    /**
     * Returns the FormData for the server SDK choice if the UI for it
     * is visible, otherwise returns a zero-size FormData.
     */
    protected FormData getServerSDKChoiceFormData()
    {
        FormData formData = new FormData();
        if (m_showServerSDKChoice)
        {
        	if (showNextGenCompilerButton)
        	{
	            formData.top = new FormAttachment(m_useNextGenCompilerButton);
	            formData.left = new FormAttachment(
	                    m_useNextGenCompilerButton, 0, SWT.LEFT);
        	}
        	else
        	{
	            formData.top = new FormAttachment(m_useSpecificSDKButton);
	            formData.left = new FormAttachment(
	                    m_useSpecificSDKButton, 0, SWT.LEFT);
        	}
        }
        else
        {
        	// Attaching every edge to 0 collapses the area to nothing when the server choice is
        	// hidden.
        	formData.top = new FormAttachment(0, 0);
        	formData.bottom = new FormAttachment(0, 0);
         formData.left = new FormAttachment(0, 0);
         formData.right = new FormAttachment(0, 0);
        }
        
        return formData;
    }
    
	/**
	 * Saves the settings in this widget into a passed project settings object.
	 * @return Returns <code>true</code> if the project settings were changed,
	 *   otherwise returns false.
	 */
	public boolean saveToProjectSettings(IMutableActionScriptProjectSettings settings)
	{
		boolean changed = false;
		
		String flexSDK = getFlexSDKName();
		if (settings.getFlexSDKName().equals(flexSDK) == false)
		{
			settings.setFlexSDKName(flexSDK);
			changed = true;
		}
		if (isApolloChoiceVisible()) {
			boolean useApollo = useApolloConfig();
			if ( settings.useAIRConfig() != useApollo )
			{
				settings.setUseAIRConfig(useApollo);
				changed = true;
			}
		}
		
		if (settings instanceof IMutableFlexProjectSettings)
		{
			boolean oldUseServerSDK
				= (getFlexSDKTypeFromProject(settings) == SDKType.SERVER_SDK);
			boolean newUseServerSDK = (getFlexSDKType() == SDKType.SERVER_SDK);
			// Moving a project onto the server SDK is not expected; only moving off it may happen.
			if (oldUseServerSDK != newUseServerSDK)
			{
				assert !newUseServerSDK;
			}
		}
		
		// Set Flex 3 compatibility mode
		if (isFlex3CompatibilityModeVisible())
		{
		    boolean useFlex3Compat = useFlex3CompatibilityMode();
		    if (settings.isFlex3CompatibilityMode() != useFlex3Compat)
		    {
		        settings.setFlex3CompatibilityMode(useFlex3Compat);
		        changed = true;
		    }
		}
		
		// Set Disable legacy compiler pref
		if (showNextGenCompilerButton && m_useNextGenCompilerButton.getSelection() == settings.isLegacyCompilerDisabled())
		{
			changed = true;
			settings.setDisableLegacyCompiler(!m_useNextGenCompilerButton.getSelection());
		}
		
		return changed;
	}
	
   /**
    * Sets the filter to control which Flex SDKs the user may select.
    */
   public void setFlexSDKFilter(IFlexSDKFilter filter)
   {
       m_filter = filter;
       
      // Update the list of available SDKs to reflect the filter
      if (m_combo != null)
      {
      	String sel = ""; //$NON-NLS-1$
         // After repopulating, the old selection is restored by text. If it is gone, the last item
         // is selected. select() fires no selection listener, so the stored name is not updated
         // here.
         if (m_combo.getSelectionIndex() != -1)
         	sel = m_combo.getItem(m_combo.getSelectionIndex());
      	populateFlexSDKList();
      	if (sel.length() > 0 && m_combo.indexOf(sel) != -1)
         	m_combo.select(m_combo.indexOf(sel));
      	else if (m_combo.getItemCount() > 0)
            m_combo.select(m_combo.getItemCount() - 1);
      }
   }

	public SDKType getFlexSDKType()
	{
		return m_sdkType;
	}
	
	public void setFlexSDKType(SDKType type)
	{
		m_sdkType = type;
		
		// This keeps the invariant that the name is empty unless the type is SPECIFIC_SDK.
		if (m_sdkType != SDKType.SPECIFIC_SDK)
			m_flexSDKName = ""; //$NON-NLS-1$
		
		if (m_control != null)
		{
			initializeFieldsFromValue();
			updateFlex3CompatModeEnablement();
			updateNextGenCompilerOption(false);
		}
			
	}
	
	public String getFlexSDKName()
	{
		// Invariant: a non-empty name only with SPECIFIC_SDK.
		assert m_sdkType == SDKType.SPECIFIC_SDK || m_flexSDKName.length() == 0;
		return m_flexSDKName;
	}
	
	/**
	 * When the checkbox is hidden, true is returned. Otherwise the checked state is returned,
	 * which saveToProjectSettings stores as "legacy compiler not disabled".
	 */
	public boolean getLegacyCompilerSelected()
	{
		if (!showNextGenCompilerButton)
			return true;
		return m_useNextGenCompilerButton.getSelection();
	}
	
	public IFlexSDK getFlexSDK()
	{
		return m_prefs.getItem(getFlexSDKName());
	}
	
	/**
	 * Validates the user's selected SDK.
	 */
	public IStatus validate()
	{
		IFlexSDK flexSDK = getFlexSDK();
		if (flexSDK == null)
		{
			String message = MessageFormat.format(
					Messages.getString("FlexSDKChooserControl.unknownFlexSDK"), //$NON-NLS-1$
					new Object[] { m_flexSDKName });
			return FlexProjectCore.createErrorStatus(message, null);
		}
		
		// Check that the SDK supports AIR when the AIR config is used
		if (useApolloConfig())
		{
			Version version = flexSDK.getVersion();
			// Only 3.0.x SDKs are rejected for the AIR config. A null version skips the check.
			if (version != null
					&& version.getMajor() == 3 && version.getMinor() < 1)
			{
				String message = MessageFormat.format(
						Messages.getString("FlexSDKChooserControl.doesNotSupportAir"), //$NON-NLS-1$
						new Object[] { version });
				return FlexProjectCore.createErrorStatus(message, null);
			}
		}
		
		// Check if filtered
		IStatus filterStatus = m_filter.filter(flexSDK);
		
		IStatus serverStatus = isToolCompileCompatibleWithFlexOnServer();
		// The higher severity wins. On a tie the server status is returned, which is always OK
		// here.
		if (filterStatus.getSeverity() > serverStatus.getSeverity())
			return filterStatus;
		else
			return serverStatus;
	}
	
	/**
	 * Worked values: 4.5 gives false; 4.4, 4.6, 3.2 and 5.0 give true.
	 */
	public static boolean isSDKVersionFCInCompatible(Version version)
	{
		/* Every version other than 4.5 counts as incompatible.
		*/
		if( ( version != null ) &&
			  ( ( version.getMajor() < 4 ) || 
				 ( ( version.getMajor() == 4 ) && 
				 (version.getMinor() < 5)) ||
                   (version.getMajor() > 4) ||
                   (version.getMajor() == 4 && version.getMinor() > 5) ) )
		{
				return true;
		}
		
		return false;
	}

	private IStatus isToolCompileCompatibleWithFlexOnServer()
	{
		return Status.OK_STATUS;
	}
	
	/**
	 * Sets the name of the Flex SDK selected.
	 * If <code>flexSDKName</code> is the empty string, we will set the SDK type
	 * to workspace-default; otherwise, specific.
	 */
	public void setFlexSDKName(String flexSDKName)
	{
		// We explicitly don't allow a null String name.
		if (flexSDKName == null)
			throw new NullPointerException();
		m_flexSDKName = flexSDKName;
		if (m_flexSDKName.length() == 0)
		{
			m_sdkType = getDefaultSDKType();
		}
		else
		{
			m_sdkType = SDKType.SPECIFIC_SDK;
		}
		initializeFieldsFromValue();
		updateFlex3CompatModeEnablement();
	}
	
	public void setApolloChoiceVisible( boolean show )
	{
		m_showApolloChoice = show;
	}
	
	public boolean isApolloChoiceVisible()
	{
		return m_showApolloChoice;
	}
	
	public void setApolloChoiceEnabled( boolean enabled )
	{
		m_apolloChoiceEnabled = enabled;
		
		// This may be called before or after the checkbox exists; the flag is kept so a later
		// createControl applies it.
		if (m_apollo_check != null && !m_apollo_check.isDisposed())
			m_apollo_check.setEnabled( enabled );
	}
	
    public boolean isFlex3CompatibilityModeVisible()
    {
		return m_showFlex3CompatModeOption;
	}
    
    public boolean isUsingFlex3CompatabilityMode()
    {
    	return m_useFlex3CompatMode;
    }

	public void setUseApolloConfig( boolean useApollo )
	{
		m_useApollo = useApollo;
		
		if (m_control != null)
		{
			initializeFieldsFromValue();
			updateTextInfoField();
		}
	}
	
	public boolean useApolloConfig()
	{
		return m_useApollo;
	}
	
	public boolean useFlex3CompatibilityMode()
	{
		return m_useFlex3CompatMode;
	}
	
	public void setUseFlex3CompatibilityMode( boolean useFlex3Mode )
	{
		m_useFlex3CompatMode = useFlex3Mode;
		
		// The widgets are refreshed only once the compat checkbox exists; before that, only the
		// field is stored.
		if (m_showFlex3CompatModeOption && m_flex3CompatMode != null )
		{
			initializeFieldsFromValue();
		}
	}
	
	protected void updateFieldEnablement()
	{
		if (m_control != null)
		{
			updateFieldEnablement(m_control.isEnabled());
		}
	}
	
	protected void updateFieldEnablement(boolean enable)
	{
		if (m_control != null)
		{
			m_prefsLink.setEnabled(enable);
			m_useDefaultSDKButton.setEnabled(enable);
			m_useSpecificSDKButton.setEnabled(enable);
			// On enable, the combo's state is re-derived from the SDK type instead of enabled
			// outright, so it stays disabled under the workspace default.
			if (enable)
				initializeFieldsFromValue();
			else
				m_combo.setEnabled(false);
		}
	}

	protected void updateFlex3CompatModeEnablement()
	{
		if (m_flex3CompatMode != null)
		{
			IFlexSDK flexSDK = getFlexSDK();
		    // if SDK < 4.0, uncheck flex 3 compatibility mode for that SDK and disable it.
	      // If it is a spark only frameworks project, disable it as well.
			if (flexSDK != null && (flexSDK.getVersion().compareTo(
				FlexProjectConstants.FLEX_VERSION_4) < 0 || m_isSparkOnly))
			{
				m_flex3CompatMode.setEnabled(false);
				m_flex3CompatMode.setSelection(false);
			}
	      else
			{
	        m_flex3CompatMode.setEnabled(true);
	      }
		}
	}
	
	private void updateNextGenCompilerOption(boolean editSelection)
	{
		if (!showNextGenCompilerButton)
			return;
		
		if (getFlexSDK() != null)
		{
			boolean isFlex45MinVersion = getFlexSDK().getVersion().compareTo(
					FlexProjectConstants.FLEX_VERSION_450) >= 0;
			if (editSelection)
				m_useNextGenCompilerButton.setSelection(!isFlex45MinVersion || !isNextGenCompilerSet);
			m_useNextGenCompilerButton.setEnabled(isFlex45MinVersion);
		}
		else
		{
			// With no resolvable SDK the box is forced checked and disabled.
			if (editSelection)
				m_useNextGenCompilerButton.setSelection(true);
			m_useNextGenCompilerButton.setEnabled(false);
		}
	}

  public void setFlex3CompatibilityForSparkOnlyProject(boolean sparkOnly)
  {
    // This is ignored before createControl or when the compat option is hidden, so m_isSparkOnly
    // stays false then.
    if (m_flex3CompatMode != null && m_showFlex3CompatModeOption)
    {
      m_isSparkOnly = sparkOnly;
      updateFlex3CompatModeEnablement();
    }
  }

  public Control createControl(final Composite parent)
	{
		// This must run before any widget is built: populateFlexSDKList, initializeFieldsFromValue
		// and the listeners all dereference m_flexSDKName.
		setReasonableDefaultSDKName();
		
		m_control = new EnablingComposite(parent, SWT.NONE)
		{
			public void setEnabled(boolean b)
			{
				// Enabling the whole control is forwarded to the child widgets, which would not
				// otherwise follow.
				super.setEnabled(b);
				updateFieldEnablement(b);
			}
			
			public void dispose()
			{
				// Releases the font built for m_infoText before the composite goes away.
				if (m_descLabelFont != null && !m_descLabelFont.isDisposed())
					m_descLabelFont.dispose();
				
				super.dispose();
			}
		};
		m_control.setLayout(new FormLayout());
		m_control.addDisposeListener(new DisposeListener()
		{
			public void widgetDisposed(DisposeEvent e)
			{
				if (m_descLabelFont != null && !m_descLabelFont.isDisposed())
					m_descLabelFont.dispose();
			}
		});
	
		m_group = new Group(m_control, SWT.NONE);
		m_group.setText(m_label);
		FormData formData = new FormData();
		formData.left = new FormAttachment(0);
		formData.right = new FormAttachment(100);
		formData.top = new FormAttachment(0);
		formData.bottom = new FormAttachment(100);
		m_group.setLayoutData(formData);
		FormLayout groupLayout = new FormLayout();
	    initializeMargins(groupLayout);
		m_group.setLayout(groupLayout);
		
		m_prefsLink = new Link(m_group, SWT.RIGHT);
		m_prefsLink.setData("name", "link.project.preferences.compiler.sdk.configSDKs"); //$NON-NLS-1$ //$NON-NLS-2$
		String configureFlexSDKsMessage =
				Messages.getString("FlexSDKChooserControl.configureFlexSDKs"); //$NON-NLS-1$
		m_prefsLink.setText("<A>" + configureFlexSDKsMessage + "</A>");  //$NON-NLS-1$//$NON-NLS-2$
		formData = new FormData();
		formData.right = new FormAttachment(100, 0);
		m_prefsLink.setLayoutData(formData);
		m_prefsLink.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				String id = "com.adobe.flexide.editorcore.ui.FlexSDKPreferences"; //$NON-NLS-1$
				PreferenceDialog dialog =
					PreferencesUtil.createPreferenceDialogOn(
						parent.getShell(), id, new String[] { id }, null);
				// The preference dialog blocks until closed; the SDK list may have changed
				// meanwhile, so it is rebuilt and observers are notified without checking for a
				// change.
				dialog.open();
				
				populateFlexSDKList();
				initializeFieldsFromValue();
				
				setChanged();
				notifyObservers();
			}
		});
		
		m_useDefaultSDKButton = new Button(m_group, SWT.RADIO);
		m_useDefaultSDKButton.setText(getUseDefaultSDKButtonText());
		formData = new FormData();
		formData.left = new FormAttachment(0, 0);
		formData.right = new FormAttachment(m_prefsLink);
		m_useDefaultSDKButton.setLayoutData(formData);
		m_useDefaultSDKButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				initializeValueFromFields();
				updateTextInfoField();
				updateFlex3CompatModeEnablement();
				updateNextGenCompilerOption(true);
			}
		});
		
		m_useSpecificSDKButton = new Button(m_group, SWT.RADIO);
		m_useSpecificSDKButton.setText(Messages
				.getString("FlexSDKChooserControl.useSpecificSDK")); //$NON-NLS-1$
		formData = new FormData();
		formData.top = new FormAttachment(m_useDefaultSDKButton);
		formData.left = new FormAttachment(m_useDefaultSDKButton, 0, SWT.LEFT);
		m_useSpecificSDKButton.setLayoutData(formData);
		m_useSpecificSDKButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				initializeValueFromFields();
				updateTextInfoField();
				updateFlex3CompatModeEnablement();
				updateNextGenCompilerOption(true);
			}
		});
		
		m_combo = new Combo(m_group, SWT.DROP_DOWN | SWT.READ_ONLY);
		formData = new FormData();
		formData.left = new FormAttachment(m_useSpecificSDKButton);
		formData.top = new FormAttachment(m_useSpecificSDKButton, 0, SWT.CENTER);
		m_combo.setLayoutData(formData);
		m_combo.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				initializeValueFromFields();
				updateTextInfoField();
				updateFlex3CompatModeEnablement();
				updateNextGenCompilerOption(true);
			}
		});
		
		// Next-generation compiler option, shown for ActionScript-only projects
		if (showNextGenCompilerButton)
		{				
			m_useNextGenCompilerButton = new Button(m_group, SWT.CHECK);
			m_useNextGenCompilerButton.setText(Messages
					.getString("FlexSDKChooserControl.useNextGenCompiler"));
			formData = new FormData();
			// When the info text is shown, a 20-pixel gap is left below the specific-SDK button.
			formData.top = new FormAttachment(m_useSpecificSDKButton,
											m_showInfoText ? 20 : 0, SWT.BOTTOM);
			formData.left = new FormAttachment(m_useSpecificSDKButton, 0, SWT.LEFT);
			m_useNextGenCompilerButton.setLayoutData(formData);
			
			if (getFlexSDK() != null)
			{
				// Same rule as updateNextGenCompilerOption: checked for SDKs below 4.5.0 or when
				// next-gen is not set, and editable only from 4.5.0.
				m_useNextGenCompilerButton.setSelection(
					!isNextGenCompilerSet || 
					getFlexSDK().getVersion().compareTo(
					FlexProjectConstants.FLEX_VERSION_450) < 0);
				m_useNextGenCompilerButton.setEnabled( getFlexSDK().getVersion().compareTo(
						FlexProjectConstants.FLEX_VERSION_450) >= 0);
			}
			else
			{
				m_useNextGenCompilerButton.setSelection(true);
				m_useNextGenCompilerButton.setEnabled(false);
			}
		}
		
		if( m_showFlex3CompatModeOption )
	    {
            m_flex3CompatMode = new Button( m_group, SWT.CHECK );
            m_flex3CompatMode.setText( Messages.getString("FlexSDKChooserControl.useFlex3CompatMode") ); //$NON-NLS-1$
            formData = new FormData();
   			if (showNextGenCompilerButton)
   			{	
	            formData.top = new FormAttachment(m_useNextGenCompilerButton,
	                                		m_showInfoText ? 20 : 0, SWT.BOTTOM);
	            formData.left = new FormAttachment(m_useNextGenCompilerButton,
	                                0, SWT.LEFT);
   			}
   			else
   			{
	            formData.top = new FormAttachment(m_useSpecificSDKButton,
	                            		m_showInfoText ? 20 : 0, SWT.BOTTOM);
	            formData.left = new FormAttachment(m_useSpecificSDKButton,
	                                0, SWT.LEFT);
   			}
            m_flex3CompatMode.setLayoutData(formData);
            m_flex3CompatMode.addSelectionListener( new SelectionAdapter() {
                public void widgetSelected(SelectionEvent e)
                {
                	initializeValueFromFields();
                	setChanged();
                    notifyObservers();
                }
            });
		}
		
		if( m_showApolloChoice )
		{
			m_apollo_check = new Button(m_group, SWT.CHECK);
			m_apollo_check.setText(Messages
					.getString("FlexSDKChooserControl.addApolloLibs")); //$NON-NLS-1$
			formData = new FormData();
           	if (showNextGenCompilerButton)
           	{
	            formData.top = new FormAttachment(m_useNextGenCompilerButton);
	            formData.left = new FormAttachment(
	                    m_useNextGenCompilerButton, 0, SWT.LEFT);
           	}
           	else
           	{
	            // Without the next-gen box, Apollo goes under the compat box if shown, otherwise
	            // under the combo.
	            formData.top = new FormAttachment(
	                    m_showFlex3CompatModeOption ? m_flex3CompatMode : m_combo);
	            formData.left = new FormAttachment(
	                    m_showFlex3CompatModeOption ? m_flex3CompatMode : m_useSpecificSDKButton,
	                            0, SWT.LEFT);
           	}
			m_apollo_check.setLayoutData(formData);
			m_apollo_check.setEnabled( m_apolloChoiceEnabled );
			
			m_apollo_check.addSelectionListener(new SelectionAdapter()
			{
				public void widgetSelected(SelectionEvent e)
				{
					initializeValueFromFields();
					updateTextInfoField();
				}
			});
		}

		if (m_showInfoText)
		{				
			m_infoText = new Label( m_group, SWT.NONE);
			
			Font font = m_infoText.getFont();
			FontData[] fontDatas = font.getFontData();
			for( int i = 0; i < fontDatas.length; i++ )
				fontDatas[i].setHeight(fontDatas[i].getHeight()*9/10);
			// This control owns the font; a dispose listener on the composite releases it.
			m_descLabelFont = new Font(m_infoText.getDisplay(), fontDatas);
			m_infoText.setFont( m_descLabelFont );
		}
		
		populateFlexSDKList();
		initializeFieldsFromValue();
		updateFieldEnablement();
		updateTextInfoField();
		updateFlex3CompatModeEnablement();
	
		return m_control;
	}
	
	public Control getControl()
	{
		return m_control;
	}
	
	private IFlexSDK[] getAcceptableFlexSDKs()
	{
		return getFilteredSDKs(m_filter);
	}

	// Lists the SDKs that pass the filter, plus the currently selected one
	// even if the filter rejects it.
	private IFlexSDK[] getFlexSDKsToDisplay()
	{
		return getFilteredSDKs(new IFlexSDKFilter()
		{
			public IStatus filter(IFlexSDK flexSDK)
			{
				// The current selection is always listed, even if the filter rejects it, so an
				// existing project setting is not silently dropped.
				if (m_flexSDKName.length() != 0
						&& flexSDK.getName().equals(m_flexSDKName))
				{
					return Status.OK_STATUS;
				}
				
				return m_filter.filter(flexSDK);
			}
		});
	}

	private boolean passesFilter(IFlexSDK sdk, IFlexSDKFilter filter)
	{
		// Only ERROR severity rejects an SDK; warnings and infos still pass.
		if (filter.filter(sdk).getSeverity() != IStatus.ERROR)
			return true;
		else
			return false;
	}

   private IFlexSDK[] getFilteredSDKs(IFlexSDKFilter filter)
	{
		List<IFlexSDK> acceptableSDKs = new ArrayList<IFlexSDK>();
		IFlexSDK[] sdks = m_prefs.getItems();
		for (int i = 0; i < sdks.length; i++)
		{
			if (passesFilter(sdks[i], filter))
				acceptableSDKs.add(sdks[i]);
		}
		return (IFlexSDK[])acceptableSDKs.toArray(new IFlexSDK[acceptableSDKs
				.size()]);
	}
    
    /**
     * <p>Makes sure we have a reasonable default SDK name if none is set yet.
     * 
     * <p>POST: m_flexSDKName != null
     */
    private void setReasonableDefaultSDKName()
    {
    	if (m_flexSDKName == null)
    	{
            IFlexSDK sdk = m_prefs.getDefaultFlexSDK();
            String newname = ""; //$NON-NLS-1$
            if (!passesFilter(sdk, m_filter))
        	{
            	// The default isn't allowed, so by default we don't choose it.
            	IFlexSDK[] acceptableSDKs = getAcceptableFlexSDKs();
            	// If the default fails the filter, the last acceptable SDK in preference order is
            	// chosen. If none is acceptable, the name stays empty and the workspace default is
            	// used anyway.
            	if (acceptableSDKs.length != 0)
            		newname = acceptableSDKs[acceptableSDKs.length - 1].getName();
			    }
            // This runs before m_control exists, so the field refresh inside setFlexSDKName
            // returns early.
            setFlexSDKName(newname);
    	}
    }
 
	private void populateFlexSDKList()
	{
		if (m_combo == null)
			return;
		
		m_sdks = getFlexSDKsToDisplay();
		// The sort applies to known SDKs only; the unknown entry added below always stays on top.
		Arrays.sort(m_sdks, new FlexSDKComparator());
		m_combo.removeAll();
		// A stored name with no matching SDK is listed first with the unknown suffix, so the user
		// can see and keep it.
		if (m_flexSDKName.length() > 0)
		{
			IFlexSDK flexSDK = m_prefs.getItem(m_flexSDKName);
			if (flexSDK == null)
				m_combo.add(m_flexSDKName + UNKNOWN_SDK_SUFFIX);
		}
		for (int i = 0; i < m_sdks.length; i++)
			m_combo.add(m_sdks[i].getName());
	}

	protected void initializeValueFromFields()
	{
		SDKType oldSDKType = m_sdkType;
		String oldFlexSDK = m_flexSDKName;
		boolean oldCompatMode3 = m_useFlex3CompatMode;
		
		if (m_useDefaultSDKButton.getSelection())
		{
			m_sdkType = SDKType.WORKSPACE_DEFAULT_SDK;
			m_flexSDKName = ""; //$NON-NLS-1$
			m_combo.setEnabled(false);
		}
		else if (m_useSpecificSDKButton.getSelection())
		{
			m_sdkType = SDKType.SPECIFIC_SDK;
			m_flexSDKName = m_combo.getText();
			// Strip UNKNOWN_SDK_SUFFIX from an unknown SDK entry.
			if (m_combo.getItemCount() == m_sdks.length + 1
				&& m_combo.getSelectionIndex() == 0
				&& m_flexSDKName.endsWith(UNKNOWN_SDK_SUFFIX))
			{
			  m_flexSDKName = m_flexSDKName.substring(
			                    0, m_flexSDKName.length()
			                    - UNKNOWN_SDK_SUFFIX.length());
			}
			m_combo.setEnabled(true);
		}
		
		if (m_showFlex3CompatModeOption)
		{
			// The compat checkbox exists whenever the option is shown, because this method only
			// runs from listeners created by createControl.
			m_useFlex3CompatMode = m_flex3CompatMode.getSelection();
		}
		
		// m_flexSDKName must be non-null here; setReasonableDefaultSDKName guarantees this before
		// any listener can fire. Only a change of type, name or compat mode notifies observers, so
		// toggling the Apollo checkbox alone never sends a notification.
		if (oldSDKType != m_sdkType || !oldFlexSDK.equals(m_flexSDKName) ||
			    oldCompatMode3 != m_useFlex3CompatMode)
		{
			setChanged();
			notifyObservers();
		}
		
		// This must run after the name is updated because it looks up the newly chosen SDK. It may
		// clear m_useApollo, which the line below then reads back from the checkbox.
		initializeApolloChoice();
		if (m_showApolloChoice)
		{
			m_useApollo = m_apollo_check.getSelection();
		}
	}
	
	private String getUseDefaultSDKButtonText()
	{
		return MessageFormat.format(Messages
				.getString("FlexSDKChooserControl.useDefaultSDK"), //$NON-NLS-1$
				new Object[] { m_prefs.getDefaultFlexSDK().getName() });
	}
	
	private void initializeFieldsFromValue()
	{
		// Handle the case of setting the value before control creation
		if (m_control == null)
			return;
		
		String currentText = m_useDefaultSDKButton.getText();
		String newText = getUseDefaultSDKButtonText();
		// The default SDK can change in the preference dialog, so the label text is rebuilt on
		// every refresh.
		if (!currentText.equals(newText))
			m_useDefaultSDKButton.setText(newText);
		
		if (m_sdkType == SDKType.WORKSPACE_DEFAULT_SDK)
		{
			m_useDefaultSDKButton.setSelection(true);
			m_useSpecificSDKButton.setSelection(false);
			m_combo.setEnabled(false);
		}
		else if (m_sdkType == SDKType.SPECIFIC_SDK)
		{
			m_useDefaultSDKButton.setSelection(false);
			m_useSpecificSDKButton.setSelection(true);
			m_combo.setEnabled(true);
		}
		else
		{
			// SDKType.SERVER_SDK is deprecated.
	        EditorCore.log(
	                "FlexSDKChooserControl: User Server SDK has been deprecated!",
	                null);
			assert false;
		}
		
		String flexSDK = m_flexSDKName;
		if (flexSDK.length() == 0)
		{
		    // With the workspace default active, the combo still shows the default SDK's name, so
		    // switching to a specific SDK starts from it.
		    flexSDK = m_prefs.getDefaultFlexSDK().getName();
		} else if (m_prefs.getItem(flexSDK) == null)
		{
			// The suffix must match the text added by populateFlexSDKList, otherwise indexOf finds
			// nothing.
			flexSDK = flexSDK + UNKNOWN_SDK_SUFFIX;
		}
		// indexOf gives -1 for a missing entry, and SWT Combo.select ignores out-of-range indices,
		// so the previous selection is kept.
		m_combo.select(m_combo.indexOf(flexSDK));

		if (m_showApolloChoice)
		{
			m_apollo_check.setSelection(m_useApollo);	
		}
		
		if (m_showFlex3CompatModeOption)
		{
			m_flex3CompatMode.setSelection(m_useFlex3CompatMode);
		}
	}

	private void initializeApolloChoice() 
	{
		if( m_apollo_check != null )
		{
			// Disable the Apollo-choice checkbox if the SDK is unknown or older than Flex 3
			IFlexSDK flexSDK = getFlexSDK();
			// The Apollo checkbox is usable only for a known SDK of version 3 or later. Otherwise
			// it is unchecked and m_useApollo is cleared, so validate and the info text no longer
			// assume AIR.
			if (flexSDK != null
					&& flexSDK.getVersion().compareTo(
							FlexProjectConstants.FLEX_VERSION_3) >= 0)
			{
				m_apollo_check.setEnabled(this.m_apolloChoiceEnabled);
			}
			else
			{
				m_apollo_check.setEnabled(false);
				m_apollo_check.setSelection(false);
				m_useApollo = false;
			}
		}
	}
	
	@SuppressWarnings("unused")
	private void initializeFlex3CompatMode() 
	{
	}
	
	private void updateTextInfoField()
	{
		if (m_showInfoText)
		{
			// construct text for the UI
			String message = ""; //$NON-NLS-1$
			IFlexSDK currentSDK = getFlexSDK();
			
			if (currentSDK != null)
			{
			  Version sdkVersion = currentSDK.getVersion();
			  FlashPlayerVersion targetPlayerVersion = currentSDK.getTargetPlayerVersion();
			  Version airVersion = currentSDK.getAirVersion();
			  
			  // No target player version means the info text is cleared.
			  if (targetPlayerVersion != null)
		  	  {
				  // Case 3: with AIR, 3.2 and later need AIR 1.5, 3.1 needs 1.1 or higher, and 3.0
				  // leaves the message empty. Without AIR, the SDK's target player is shown.
				  switch (sdkVersion.getMajor())
				  {
				  case 3:
					  // AIR requirement: 1.5 for 3.2 and later, 1.1 or higher for 3.1
					  if (m_useApollo)
					  {
						  if (sdkVersion.getMinor() >= 2)
						  {
							  message = Messages.formatString(
								"FlexSDKChooserControl.FlexRequiresAIR", //$NON-NLS-1$
								new Object[] {
									currentSDK.getName(),
									1, 5});
							  break;
						  }
						  if ( sdkVersion.getMinor() == 1 )
						  {
							  message = Messages.formatString(
									"FlexSDKChooserControl.FlexRequiresAIROrHigher", //$NON-NLS-1$
									new Object[] {
										currentSDK.getName(),
										1, 1});
						  }							
					  }
					  else
					  {
						  message = Messages.formatString(
								"FlexSDKChooserControl.FlexRequiresFlashPlayerOrHigher", //$NON-NLS-1$
								new Object[] {
									currentSDK.getName(),
									targetPlayerVersion.getMajor(),
									targetPlayerVersion.getMinor()
								});
					  }
					  break;
				  case 4:
					   if (m_useApollo)
					   {
						   // Use the AIR version shipped with the SDK if available, otherwise the minimum AIR version for the framework.
						   if (airVersion == null || airVersion.equals(Version.emptyVersion))
						   {
							   if (sdkVersion.getMinor() >= 1)
							   {
								   message = Messages.formatString(
									"FlexSDKChooserControl.FlexRequiresAIR", //$NON-NLS-1$
									new Object[] {
										currentSDK.getName(),
										2, 0});
							   }
							   else
							   {
								   message = Messages.formatString(
									"FlexSDKChooserControl.FlexRequiresAIR", //$NON-NLS-1$
									new Object[] {
										currentSDK.getName(),
										1, 5});
							   }
						   }
						   else
						   {
							   message = Messages.formatString(
								"FlexSDKChooserControl.FlexRequiresAIR", //$NON-NLS-1$
								new Object[] {
									currentSDK.getName(),
									airVersion.getMajor(),
									airVersion.getMinor()});
						   }
					   }
					   else
					   {
						   message = Messages.formatString(
							"FlexSDKChooserControl.FlexRequiresFlashPlayer", //$NON-NLS-1$
							new Object[] {
								currentSDK.getName(),
								targetPlayerVersion.getMajor(),
								targetPlayerVersion.getMinor()
							});
					   }
					   break;
				  // Majors other than 3 and 4 always report the target player, whatever the AIR
				  // setting.
				  default:
					  message = Messages.formatString(
						"FlexSDKChooserControl.FlexRequiresFlashPlayerOrHigher", //$NON-NLS-1$
						new Object[] {
							currentSDK.getName(),
							targetPlayerVersion.getMajor(),
							targetPlayerVersion.getMinor() });
				  }
			  }
			}
			
			m_infoText.setText( message );
			FormData formData = new FormData();
			Control control;
			// The info text hangs below the lowest of the Apollo checkbox, the next-gen checkbox
			// or the specific-SDK button that exists.
			if (m_showApolloChoice)
				control = m_apollo_check;
			else if (showNextGenCompilerButton)
				control = m_useNextGenCompilerButton;
			else
				control = m_useSpecificSDKButton;
			formData.top = new FormAttachment(control);
			formData.left = new FormAttachment(control,
												0, SWT.LEFT);
			// A fixed width keeps the layout from following the message length.
			formData.width = 400;
			m_infoText.setLayoutData(formData);
			
			// The text and attachment just changed, so the group must be laid out again.
			m_control.layout();
		}
	}
	
    private void initializeMargins(FormLayout groupLayout)
    {
        // The GridLayout defaults are copied so this FormLayout group matches the margins of
        // grid-based pages.
        GridLayout measurementLayout = new GridLayout();
        groupLayout.marginLeft = measurementLayout.marginLeft;
        groupLayout.marginRight = measurementLayout.marginRight;
        groupLayout.marginTop = measurementLayout.marginTop;
        groupLayout.marginBottom = measurementLayout.marginBottom;
        groupLayout.marginWidth = measurementLayout.marginWidth;
        groupLayout.marginHeight = measurementLayout.marginHeight;
        // FormLayout has a single spacing value, so the larger of the two grid spacings is used.
        groupLayout.spacing = Math.max(measurementLayout.horizontalSpacing,
                measurementLayout.verticalSpacing);
    }
    
    public SDKType getDefaultSDKType()
    {
    	return SDKType.WORKSPACE_DEFAULT_SDK;
    }
    
    public void performDefaults()
    {
        setFlexSDKType(getDefaultSDKType());
        // This resets the same two fields setFlexSDKType already cleared, so the state stays
        // consistent before the Apollo reset refreshes the widgets.
        selectsSDKforLCDS();
        setUseApolloConfig(USE_APOLLO_DEFAULT);
        initializeFieldsFromValue();
    }
    
    private void selectsSDKforLCDS()
    {
        m_sdkType = SDKType.WORKSPACE_DEFAULT_SDK;
        m_flexSDKName = ""; //$NON-NLS-1$
    }
	
    public String getLabel()
	{
		return m_label;
	}
	
	public void setLabel(String label)
	{
		if (label == null)
			throw new NullPointerException();
		
		m_label = label;
		
		if (m_group != null && !m_group.isDisposed())
			m_group.setText(label);
	}
	
	/**
	 * Sets whether to show the info text (false by default).
	 */
	public void setShowInfoText(boolean show)
	{
		m_showInfoText = show;
	}
	
	/**
     * @return Returns whether the FlexSDKChooserControl composite is disposed or not
     */
	public boolean isDisposed()
	{
	    // Must be called after createControl; m_control is null before then.
	    return m_control.isDisposed();
	}
}
