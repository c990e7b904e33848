package com.adobe.flexide.as.core.contentassist;

import com.adobe.flash.compiler.definitions.IClassDefinition;
import com.adobe.flash.compiler.definitions.metadata.IMetaTag;
import com.adobe.flash.compiler.definitions.metadata.IMetaTagAttribute;
import com.adobe.flexbuilder.codemodel.definitions.links.DefinitionLinkFactory;
import com.adobe.flexbuilder.codemodel.definitions.links.IDefinitionLink;
import com.adobe.flexbuilder.codemodel.indices.IClassNameIndex;
import com.adobe.flexbuilder.codemodel.mxml.MXMLVersion;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;

import org.eclipse.core.runtime.CoreException;
import org.osgi.framework.Version;

/**
 * Evaluates the [Alternative] metadata on a class, e.g.
 * 
 * [Alternative(replacement="some.other.Class", since="1.2")]
 * 
 * A class is no longer recommended once the project's MXML version reaches the
 * 'since' version; the 'replacement' class is then offered as an alternative.
 * In mobile projects, a [DiscouragedForProfile] tag naming a mobile profile
 * marks the class as discouraged.
 */
public class RecommendedTagProcessor
{

	/**
	 * Defaults to recommended. Only a since rule, a failed parse or a missing replacement class
	 * can clear it.
	 */
	private boolean fRecommended = true;
	private Version fVersion;
	private String fUseInstead;
	private IDefinitionLink fLink;
	private boolean fDiscouraged = false;
	private String fDiscouragedProfile = null;

	/**
	 * C'tor
	 * 
	 * @param definition
	 *            the definition (usually a class definition)
	 */
	public RecommendedTagProcessor(IClassDefinition definition, IProject project)
	{
		// A null project gives a null version, and the three-argument constructor then leaves the
		// class recommended.
		this(definition, project, project != null ? project.getSpecification().getMXMLVersion() : null);
	}

	/**
	 * C'tor
	 * 
	 * @param definition
	 *            the definition (usually a class definition)
	 */
	public RecommendedTagProcessor(IClassDefinition definition, IProject project, MXMLVersion version)
	{
		if (project != null)
		{
			IMetaTag[] tags = definition.getMetaTagsByName("Alternative");
			for (int i = 0; i < tags.length; i++)
			{
				IMetaTag recommended = tags[i];
				if (recommended != null)
				{
					// if a 'since' value is specified, the class stays
					// recommended only while the current version of the MXML
					// project precedes it.
					String ruleVersion = recommended.getAttributeValue("since");

					if (ruleVersion != null)
					{
						try
						{
							fVersion = new Version(ruleVersion);
							// For example, since="2.0" keeps the class recommended only while the
							// project's MXML version compares below 2.0. A null version throws
							// here and lands in the catch.
							fRecommended = version.compareTo(fVersion) < 0;
						}
						catch (Exception e)
						{
							// Any failure, such as an unparsable since value or a null version,
							// counts as no longer recommended.
							fRecommended = false;
						}
					}

					// if this metatag is no longer recommended, then look for an
					// alternative
					if (!fRecommended)
					{
						// Not recommended always implies discouraged. Because fRecommended is
						// never reset to true, later Alternative tags see it already false.
						fDiscouraged = true;
						fUseInstead = recommended.getAttributeValue("replacement");
						IClassNameIndex index = (IClassNameIndex)project.getIndex("className");
						// A replacement of "none" means there is no alternative class, so no
						// lookup happens.
						if (fUseInstead != null && fUseInstead.compareTo("none") != 0)
						{
							IClassDefinition def = index.getByQualifiedName(fUseInstead);
							if (def != null)
							{
								fLink = DefinitionLinkFactory.createLink(project, def);
								// The first replacement that resolves in the class-name index ends
								// the search. A later tag cannot override it.
								break;
							}
							else
							{
								/*
								 * the alternative reference could not be found,
								 * so don't recommend and don't provide an
								 * alternative.
								 */fRecommended = false;
								// An unresolved replacement leaves an empty name and no link. A
								// later Alternative tag may still set both.
								fUseInstead = ""; //$NON-NLS-1$
							}
						}
					}
				}
			}

			/*
			 * if we reach this, then we haven't drew a conclusion. check if we
			 * are in a mobile project and if there is a
			 * [DiscouragedForProfile(profile="mobileDevice")] meta tag
			 */
			if (fRecommended)
			{
				// The mobile-profile check runs only when the class is still recommended.
				IActionScriptProject actionScriptOrFlexProject = FlexProjectManager
						.getActionScriptOrFlexProject(project.getSpecification().getProjectName());
				boolean isMobileProject = false;

				try
				{
					if (actionScriptOrFlexProject != null)
					{
						// A CoreException from the nature check leaves the project treated as
						// non-mobile.
						isMobileProject = actionScriptOrFlexProject.getProject().hasNature("com.adobe.flexide.project.multiplatform.multiplatformnature");
					}
				}
				catch (CoreException e)
				{
				}

				if (isMobileProject)
				{
					tags = definition.getMetaTagsByName("DiscouragedForProfile");
					if (tags == null)
					{
						return;
					}
					for (int i = 0; i < tags.length; i++)
					{
						IMetaTag recommended = tags[i];

						if (recommended != null)
						{
							IMetaTagAttribute[] arguments = recommended.getAllAttributes();
							if (arguments != null && arguments.length > 0)
							{
								// The first attribute's value is used. The named "profile"
								// attribute is only a fallback when that value is empty.
								String profile = arguments[0].getValue();

								if (profile == null || profile.length() == 0)
								{
									profile = recommended.getAttributeValue("profile");
								}

								// The match ignores case and surrounding whitespace. The first
								// matching tag ends the loop.
								if (profile != null && (profile.trim().equalsIgnoreCase("mobileDevice") || profile
										.trim().equalsIgnoreCase("extendedMobileDevice")))
								{
									// the member is recommended, but it is
									// discouraged in the mobile profile
									fDiscouraged = true;
									fDiscouragedProfile = Messages.getString("ActionScriptCompletionProposal.DiscouragedProfileMobile");
									break;
								}
							}
						}
					}
				}
			}

		}
		else
		{
			fRecommended = true;
		}
	}

	public boolean isRecommended()
	{
		return fRecommended;
	}

	public boolean isDiscouraged()
	{
		return fDiscouraged;
	}

	public String getDiscouragedProfile()
	{
		return fDiscouragedProfile;
	}

	public Version getSinceVersion()
	{
		return fVersion;
	}

	/**
	 * True only when the class is not recommended and the replacement is something other than
	 * "none".
	 */
	public boolean hasAlternative()
	{
		if (fUseInstead != null && !fRecommended)
		{
			if (fUseInstead.compareTo("none") != 0)
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		return false;
	}

	public String getRecommendedAlternative()
	{
		return fUseInstead;
	}

	/**
	 * Null unless a replacement class was found in the index.
	 */
	public IClassDefinition getRecommendedClass()
	{
		if (fLink != null)
		{
			return (IClassDefinition)fLink.resolveLink();
		}
		return null;
	}
}
