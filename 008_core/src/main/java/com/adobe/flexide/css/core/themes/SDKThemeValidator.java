package com.adobe.flexide.css.core.themes;

import com.adobe.flash.compiler.definitions.IStyleDefinition;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.mxml.MXMLVersion;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProjectSettings;
import com.adobe.flexbuilder.project.themes.IFlexTheme;
import com.adobe.flexbuilder.project.themes.IFlexThemeFetcher;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

/**
 * Resolves a project's theme and decides whether a style tag's theme attribute fits that theme's
 * base (Halo, Spark or Mobile).
 */
public class SDKThemeValidator {
	private IFlexTheme fFlexTheme;
	private MXMLVersion fFlexVersion;
	private boolean fAcceptUnknownThemeStyles = false;
	
	private static final String THEME_ATTRIBUTE_MOBILE = "mobile";
	private static final String THEME_ATTRIBUTE_SPARK = "spark";
	private static final String THEME_ATTRIBUTE_HALO = "halo";
	private static final String THEME_DELIMITER = ",";
	
	// This constructor takes the path of the file belonging to the flex project we need to check for themes
	public SDKThemeValidator(IPath path) {
		String projectName = null;
		// The lock is held only while reading the code model; the name and version are copied out
		// so the Flex project lookup runs outside it.
		synchronized(CMFactory.getLockObject()) {
			IProject project = CMFactory.getManager().getProjectForFile(path);
			if(project != null) {
				projectName = project.getSpecification().getProjectName();
				fFlexVersion = project.getSpecification().getMXMLVersion();
			}
		}
		
		if(projectName != null) {
			IActionScriptProject flexProject = FlexProjectManager.getActionScriptOrFlexProject(projectName);
			if(flexProject != null)
				fFlexTheme = getProjectTheme(flexProject);
		}
	}
	
	// This constructor takes the project that we need to check for themes
	public SDKThemeValidator(IActionScriptProject project) {
		fFlexTheme = getProjectTheme(project);
	}
	
	/** Include this call if you would like the validator to ignore Theme attributes that are unknown. For example, if you are
	 *  using a custom Theme that the validator has no way of knowing about. Setting this to true will make it so that the
	 *  caller is responsible for any rules that have theme names outside of the following: Halo, Spark, Mobile. You can use
	 *  any other themes as well, but use this call to avoid being flagged with a err/warning. Default is false.
	 */
	public void setAcceptUnknownThemeStyles(boolean b) {
		fAcceptUnknownThemeStyles = b;
	}
	
	/**
	 * An explicitly set theme wins. With no SDK there is no theme. A multiplatform project gets
	 * Mobile, otherwise Spark or Halo.
	 */
	private IFlexTheme getProjectTheme(IActionScriptProject project) {
		if(project == null)
			return null;
		
		IActionScriptProjectSettings projectSetting = project.getProjectSettings();
		
		IFlexTheme theme = projectSetting.getFlexTheme();
		if(theme != null)
			return theme;
		
		if(projectSetting.getFlexSDK() == null)
			return null;
		
		boolean isMobile = false;
		try {
			// a project with the multiplatform nature uses the mobile theme
			isMobile = project.getProject().getNature("com.adobe.flexide.project.multiplatform.multiplatformnature") != null;
		} catch (CoreException e) {
			// leave isMobile false so that it will return either Halo or Spark.
		}
		
		IFlexThemeFetcher themeFetcher = projectSetting.getFlexSDK().getThemeFetcher(projectSetting);
				
		if(isMobile)
			return themeFetcher.getMobileTheme();
		
		// Spark only when all three hold; an MX-only project or Flex 3 compatibility mode falls
		// back to Halo.
		if(MXMLVersion.MXML_2009.isEquivalent(projectSetting.getFlexSDK().getVersion()) && 
			!project.isSDK4MXOnlyProject() && 
			!projectSetting.isFlex3CompatibilityMode())
			return themeFetcher.getSparkTheme();
		
		return themeFetcher.getHaloTheme();
	}
	
	public IFlexTheme getTheme() {
		return fFlexTheme;
	}
	
	// Checks whether the theme attribute of the given style allows it to be used with the project's base theme.
	public boolean isValidForTheme(IStyleDefinition style) {
		String themesOfStyle = String.join(THEME_DELIMITER, style.getThemes()); // gets the theme attribute of the tag
		
		// If there's no theme tag, we don't care. It can be used for whatever platform it wants to be used for.
		if(themesOfStyle == null || themesOfStyle.length() == 0)
			return true;
		
		// Only MXML 2009 projects are filtered and every other known version accepts all styles;
		// when the version is unknown the check goes on.
		if(fFlexVersion != null && !fFlexVersion.isEquivalent(MXMLVersion.MXML_2009))
			return true;
		
		if(fFlexTheme != null) {
			String baseThemeName = null;
			
			if(isSparkBasedTheme())
				baseThemeName = THEME_ATTRIBUTE_SPARK;
			else if(isMobileBasedTheme())
				baseThemeName = THEME_ATTRIBUTE_MOBILE;
			else if(isHaloBasedTheme())
				baseThemeName = THEME_ATTRIBUTE_HALO;
			
			if(baseThemeName != null) {
				boolean containsTheme = isThemeAttributeContainsTheme(themesOfStyle, baseThemeName);
				// With unknown themes accepted, theme="myTheme" passes, but theme="halo, myTheme"
				// in a Spark project fails because it names a built-in theme.
				if(!containsTheme && fAcceptUnknownThemeStyles && !hasDefaultTheme(themesOfStyle))
					return true;
	
				return containsTheme;
			}
		}
		
		// With no theme resolved or an unrecognised base theme, the accept flag alone decides.
		return fAcceptUnknownThemeStyles;
	}
	
	/**
	 * Trimmed, case-insensitive match; "halo" and "Halo" both count.
	 */
	private boolean hasDefaultTheme(String themesOfStyle) {
		String [] themes = themesOfStyle.split(THEME_DELIMITER);
		String theme = null;
		for (int i = 0; i < themes.length; i++) {
			theme = themes[i].trim();
			if(THEME_ATTRIBUTE_HALO.equalsIgnoreCase(theme) | THEME_ATTRIBUTE_SPARK.equalsIgnoreCase(theme) | THEME_ATTRIBUTE_MOBILE.equalsIgnoreCase(theme))
				return true;
		}
		
		return false;
	}
	
	/**
	 * Trimmed, case-insensitive match, so "Spark , mobile" contains "spark".
	 */
	private boolean isThemeAttributeContainsTheme(String themesOfStyle, String themeToCompare) {
		String [] themes = themesOfStyle.split(THEME_DELIMITER);
		for(String theme : themes) {
			if(theme.trim().equalsIgnoreCase(themeToCompare))
				return true;
		}
		
		return false;
	}
	
	public boolean isThemeBasedOn(String baseThemeName) {
		// With no resolved theme, every base theme check is false.
		if(fFlexTheme == null)
			return false;
		
		return baseThemeName.equalsIgnoreCase(fFlexTheme.getBaseTheme());
	}
	
	public boolean isMobileBasedTheme() {
		return isThemeBasedOn("Mobile");
	}
	
	public boolean isSparkBasedTheme() {
		return isThemeBasedOn("Spark");
	}
	
	public boolean isHaloBasedTheme() {
		return isThemeBasedOn("Halo");
	}
}
