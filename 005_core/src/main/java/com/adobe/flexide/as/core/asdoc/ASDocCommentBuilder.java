package com.adobe.flexide.as.core.asdoc;

import com.adobe.flash.compiler.common.RecursionGuard;
import com.adobe.flash.compiler.definitions.IClassDefinition;
import com.adobe.flash.compiler.definitions.IDefinition;
import com.adobe.flash.compiler.definitions.IDocumentableDefinition;
import com.adobe.flash.compiler.definitions.IEffectDefinition;
import com.adobe.flash.compiler.definitions.IEventDefinition;
import com.adobe.flash.compiler.definitions.IFunctionDefinition;
import com.adobe.flash.compiler.definitions.IStyleDefinition;
import com.adobe.flash.compiler.definitions.IVariableDefinition;
import com.adobe.flash.compiler.definitions.metadata.IMetaTag;
import com.adobe.flash.compiler.projects.ICompilerProject;
import com.adobe.flexbuilder.codemodel.CodeModelSupport;
import com.adobe.flexbuilder.codemodel.asdoc.ASDocUtils;
import com.adobe.flexbuilder.codemodel.asdoc.IComment;
import com.adobe.flexbuilder.codemodel.asdoc.ICommentTag;
import com.adobe.flexbuilder.codemodel.asdoc.IDefinitionComment;
import com.adobe.flexbuilder.codemodel.asdoc.ILabeledTagValue;
import com.adobe.flexbuilder.codemodel.asdoc.ILinkTagValue;
import com.adobe.flexbuilder.codemodel.asdoc.IMetaTagComment;
import com.adobe.flexbuilder.codemodel.asdoc.ITagValue;
import com.adobe.flexbuilder.codemodel.asdoc.ITypeComment;
import com.adobe.flexbuilder.codemodel.definitions.links.IDefinitionLink;
import com.adobe.flexide.as.core.ASCorePlugin;
import com.adobe.flexide.editorcore.EditorCore;
import com.adobe.flexide.editorcore.EditorUtility;

import java.net.URL;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * A builder class that helps create HTML source for ASDoc comments.
 */
public class ASDocCommentBuilder
{
	public static final int MARGIN = 10;

	/**
	 * Tag names read from SkinState meta-tag comments: NAME gives the state name column and the
	 * sort key, OWNER the defining-type column.
	 */
	private static final String OWNER = "owner";
	private static final String NAME = "name";
	/**
	 * Opening bold span; each use is closed by a literal "</span>".
	 */
	private static final String SPAN_BOLD = "<span style=\"font-weight: bold\">";
	/**
	 * Exactly what startComment, startTags and endComment produce with nothing between them, e.g.
	 * getASDocStandardText for a non-inherited comment with no description and no tags;
	 * wrapHTMLContent drops content equal to this so only the title heading shows.
	 */
	private static final String EMPTY_COMMENT = "<dl><dt></dt><dl></dl></dl>";

	/**
	 * Read on every generateHTML call: true gives a scrolling body, false a hidden overflow;
	 * changing it affects only HTML built afterwards.
	 */
	private boolean fIsResize;

	/**
	 * Kept as a field so the anonymous Runnable in generateHTML can assign it; it is reassigned on
	 * each generateHTML call before being read.
	 */
	private Font font;

	public ASDocCommentBuilder(boolean isResizable)
	{
		super();
		fIsResize = isResizable;
	}

	/**
	 * Replaces < > & " ~ ^ with HTML entities; for example "a<b" becomes "a&lt;b". A null input
	 * gives an empty string.
	 */
	public String escapeHTML(String in)
	{
		StringBuilder out = new StringBuilder();
		char c;

		if (in != null)
		{
			for (int i = 0; i < in.length(); i++)
			{
				c = in.charAt(i);

				switch (c)
				{
					case '<':
						out.append("&lt;");
						break;
					case '>':
						out.append("&gt;");
						break;
					case '&':
						out.append("&amp;");
						break;
					case '"':
						out.append("&quot;");
						break;
					case '~':
						out.append("&tilde;");
						break;
					case '^':
						out.append("&circ;");
						break;
					default:
						out.append(in.charAt(i));
				}
			}
		}

		return out.toString();
	}

	/**
	 * A full document with the stylesheet and body style but an empty body.
	 */
	public String getEmptyHTML()
	{
		return generateHTML("");
	}

	public String getASDocText(IDefinitionComment comment)
	{
		return getASDocText(comment, true);
	}

	public String getASDocText(IDefinitionComment comment, boolean wrapInHTML)
	{
		// Stays empty for a null comment, a @private comment, or an undecorated comment without a
		// deprecation notice; even then a wrapped result is a complete HTML page.
		String descriptionContent = "";

		if (comment == null)
		{
			return wrapInHTML ? generateHTML(descriptionContent) : descriptionContent;
		}

		ICommentTag[] commentTags = comment.getAllCommentTags();
		// Keyed by tag name, so when two tags share a name the later one in the array replaces the
		// earlier one.
		Map<String, ICommentTag> tags = new HashMap<String, ICommentTag>(commentTags != null ? commentTags.length : 0);

		if (commentTags != null)
		{
			for (int i = 0; i < commentTags.length; i++)
			{
				tags.put(commentTags[i].getTagName(), commentTags[i]);
			}
		}

		// A @private tag hides the whole comment, whatever kind of definition it decorates.
		if (tags.get("@private") != null)
		{
			return wrapInHTML ? generateHTML(descriptionContent) : descriptionContent;
		}

		IDocumentableDefinition definition = comment.resolveDecoratedDefinition();

		// The instanceof checks run in this order, so a definition matching more than one
		// interface goes to the first matching branch; anything unmatched gets the generic layout.
		if (definition != null)
		{
			if (definition instanceof IFunctionDefinition)
			{
				descriptionContent = getASDocFunctionText(comment, definition, tags);
			}
			else if (definition instanceof IVariableDefinition)
			{
				descriptionContent = getASDocVariableText(comment, definition, tags);
			}
			else if (definition instanceof IEventDefinition)
			{
				descriptionContent = getASDocEventText(comment, definition, tags);
			}
			else if (definition instanceof IEffectDefinition)
			{
				descriptionContent = getASDocEffectText(comment, definition, tags);
			}
			else if (definition instanceof IStyleDefinition)
			{
				descriptionContent = getASDocStyleText(comment, definition, tags);
			}
			else if (definition instanceof IClassDefinition)
			{
				descriptionContent = getASDocClassText(comment, definition, tags);
			}
			else
			{
				descriptionContent = getASDocStandardText(comment, tags);
			}
		}
		else
		{
			// With no decorated definition, only a deprecation notice of the linked definition can
			// be shown; if processDeprecatedMessage writes nothing the content stays empty.
			IDefinitionLink link = comment.getDefinitionLink();

			if (link != null)
			{
				IDefinition resolveLink = link.resolveLink();

				if (resolveLink != null)
				{
					StringBuilder dep = new StringBuilder();
					processDeprecatedMessage(resolveLink, dep);

					// An empty buffer means no deprecation data was found, so no empty list frame
					// is produced.
					if (dep.length() > 0)
					{
						StringBuilder out = new StringBuilder();
						startComment(out);
						out.append(dep);
						endComment(out);
						descriptionContent = out.toString();
					}
				}
			}
		}
		return wrapInHTML ? generateHTML(descriptionContent) : descriptionContent;
	}

	public String getASDocText(IDocumentableDefinition definition)
	{
		return getASDocText(definition, true);
	}

	public String getASDocText(IDocumentableDefinition definition, boolean wrapInHTML)
	{
		// Resolves the project and comment for the definition, then follows the same path as the
		// comment overload, including the @private and null-comment cases.
		ICompilerProject compilerProject = CodeModelSupport.findCompilerProjectForDefinition(definition);
		IDefinitionComment comment = ASDocUtils.getCommentForDefinition(compilerProject, definition);
		return getASDocText(comment, wrapInHTML);
	}

	/**
	 * Unlike the three-argument form, this does not drop EMPTY_COMMENT content.
	 */
	public String wrapHTMLContent(String content)
	{
		return generateHTML(content);
	}

	public String wrapHTMLContent(String content, String title)
	{
		return wrapHTMLContent(content, title, null);
	}

	public String wrapHTMLContent(String content, String title, URL image)
	{
		// When title is null no heading is written and only the content (if not the empty frame)
		// is wrapped.
		StringBuilder header = new StringBuilder();

		if (title != null)
		{
			header.append("<h6>");

			if (image != null)
			{
				// The image sits inline before the title text, styled by the defImage rule in
				// generateHTML.
				header.append(String.format("<img class=\"defImage\" src=\"%s\"/>", image.toExternalForm()));
			}

			header.append(title);
			header.append("</h6>");
		}

		// Skips the empty frame so a title with no comment body shows just the heading.
		if (content.compareTo(EMPTY_COMMENT) != 0)
		{
			header.append(content);
		}

		return generateHTML(header.toString());
	}

	public void setIsResizable(boolean b)
	{
		this.fIsResize = b;
	}

	private String generateHTML(String commentText)
	{
		// The stylesheet is emitted first; the body's inline style then sets overflow, the theme
		// font and the background.
		StringBuilder builder = new StringBuilder();
		builder.append("<html>");
		builder.append("<head>");
		builder.append("<style>");
		builder.append(" html { font-family: sans-serif; font-size: 9pt; font-style: normal; font-weight: normal; }");
		builder.append(" body, h1, h2, h3, h4, h5, h6, p, table, td, caption, th, ul, ol, dl, li, dd, dt { font-size:1em; }");
		builder.append(" body { margin: 10px; }");
		builder.append(" .defImage\t{ display:inline; vertical-align:middle; margin-right: 4px;}");
		builder.append(" pre\t{ font-family: monospace; }");
		builder.append(" code { font-family: monospace; }");
		builder.append(" th { font-weight: bold; text-align: left; vertical-align: bottom; border: 1px solid #000000; background:#DDDDDD; padding: 2px 3px 2px 3px; }");
		builder.append(" table { background-color: white; border-color: #BBBBBB; border-width: 1px; border-style: solid; border-collapse: collapse;}");
		builder.append(" td { border: 1px solid #000000; padding: 2px 3px 2px 3px; }");
		builder.append(" h6 { font-size: .8em; }");
		builder.append(" a:link { color: #0000CC; text-decoration: none; }");
		builder.append(" a:hover { text-decoration: underline; color: #0000CC; }");
		builder.append(" a:active { text-decoration: none; color: #CC0000;}");
		builder.append(" a:visited { color: #0000CC; text-decoration: none; }");
		builder.append(" strong { color: #444444; }");
		builder.append(" .hide { display:none; }");
		builder.append("</style>");
		builder.append("</head>");
		builder.append("<body style=\"");

		if (!fIsResize)
		{
			builder.append("overflow:hidden;");
		}
		else
		{
			builder.append("overflow:scroll;");
		}

		// The registry is taken from the current theme; only the lookup itself is run through the
		// display below.
		final FontRegistry registry = ASCorePlugin.getDefault().getWorkbench().getThemeManager().getCurrentTheme()
				.getFontRegistry();

		// syncExec runs the Runnable on the UI thread and blocks until it finishes, so font is
		// assigned before it is read below; called from the UI thread it runs directly.
		PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable()
		{
			@Override
			public void run()
			{
				font = registry.get("com.adobe.flexide.as.core.asdoc_font");

			}
		});

		if (font != null)
		{
			// Only the first FontData is used; its height in points and face name go into the
			// body's inline style, taking precedence over the 9pt sans-serif html rule for body
			// content.
			FontData fontData = font.getFontData()[0];
			builder.append(" font-size: " + fontData.getHeight() + "pt; font-family: " + fontData.getName() + ";");
		}

		// Last declaration in the style attribute, so it needs no trailing semicolon before the
		// closing quote.
		builder.append(" background-color: #FFFFE1");
		builder.append("\">");
		builder.append(commentText);
		builder.append("</body></html>");

		return builder.toString();
	}

	//
	// Private methods
	//

	private String processStandardTagSet(IComment comment, Map<String, ICommentTag> tags)
	{
		StringBuilder out = new StringBuilder();

		out.append(buildLinkEntry(Messages.getString("ASDocCommentBuilder.See"), tags.get("@see"), false));
		out.append(buildASDocSingleTagEntry(tags.get("@deprecated"),
				Messages.getString("ASDocCommentBuilder.Deprecated")));
		out.append(buildASDocMultiTagEntry(tags.get("@langversion"),
				Messages.getString("ASDocCommentBuilder.LangVerion")));
		out.append(buildASDocMultiTagEntry(tags.get("@playerversion"),
				Messages.getString("ASDocCommentBuilder.PlayerVersion")));
		out.append(buildASDocMultiTagEntry(tags.get("@productversion"),
				Messages.getString("ASDocCommentBuilder.ProductVersion")));
		out.append(buildASDocSingleTagEntry(tags.get("@author"), Messages.getString("ASDocCommentBuilder.Author")));

		return out.toString();
	}

	/**
	 * Closes the description's dt and opens the inner list that holds the tag sections; callers
	 * use startComment, startTags, endComment in that order so the two lists close properly.
	 */
	private void startTags(StringBuilder builder)
	{
		builder.append("</dt><dl>");
	}

	private void startComment(StringBuilder builder)
	{
		builder.append("<dl><dt>");
	}

	/**
	 * Closes the inner tag list and then the outer list opened by startComment.
	 */
	private void endComment(StringBuilder builder)
	{
		builder.append("</dl></dl>");
	}

	/**
	 * Reads deprecation data from two places: deprecatedMessage/Since/Replacement attributes when
	 * the definition is itself a meta tag, then a [Deprecated] meta tag on the definition.
	 * Example: [Deprecated(since="X", replacement="Bar")] gives a bold "deprecated since X"
	 * heading, a non-breaking space and a "please use Bar" text, then a closing break.
	 */
	private void processDeprecatedMessage(IDefinition definition, StringBuilder builder)
	{
		String message = null;
		String since = null;
		String replacement = null;

		boolean found = false;

		if (definition instanceof IMetaTag)
		{
			message = ((IMetaTag)definition).getAttributeValue("deprecatedMessage");
			since = ((IMetaTag)definition).getAttributeValue("deprecatedSince");
			replacement = ((IMetaTag)definition).getAttributeValue("deprecatedReplacement");

			found = (message != null && message.length() > 0) || (since != null && since.length() > 0) ||
					(replacement != null && replacement.length() > 0);
		}

		// Checked for every definition, including meta tags; when present it replaces all three
		// values and counts as deprecated even if its attributes are empty, which then shows the
		// plain Deprecated label.
		IMetaTag byName = definition.getMetaTagByName("Deprecated");

		if (byName != null)
		{
			found = true;
			message = byName.getAttributeValue("message");
			since = byName.getAttributeValue("since");
			replacement = byName.getAttributeValue("replacement");
		}

		if (found)
		{
			// A non-empty since picks the formatted "since" label; otherwise the generic
			// Deprecated label is used.
			if (since != null && since.length() > 0)
			{
				builder.append("<dt>");
				builder.append("<span style=\"font-weight: bold\">");
				builder.append(Messages.format("ASDocCommentBuilder.DeprecatedSince", new Object[] { since }));
				builder.append("</span>");
			}
			else
			{
				builder.append("<dt>");
				builder.append("<span style=\"font-weight: bold\">");
				builder.append(Messages.getString("ASDocCommentBuilder.Deprecated"));
				builder.append("</span>");
			}

			if (replacement != null && replacement.length() > 0)
			{
				builder.append("&nbsp;");
				builder.append(Messages.format("ASDocCommentBuilder.PleaseUse", new Object[] { replacement }));
			}

			builder.append("</dt>");

			// The message appears on its own line between breaks, after the heading and any
			// replacement hint.
			if (message != null && message.length() > 0)
			{
				builder.append("</br>");
				builder.append(message);
				builder.append("</br>");
			}

			builder.append("</br>");
		}
	}

	/**
	 * Layout for functions: deprecation, "inherited" prefix, read-only or write-only label,
	 * description, bindable note, then parameters, return, throws, events and the standard tags.
	 */
	private String getASDocFunctionText(IDefinitionComment comment, IDocumentableDefinition definition,
			Map<String, ICommentTag> tags)
	{
		StringBuilder out = new StringBuilder();

		if (comment == null || tags.get("@private") != null)
		{
			return "";
		}

		startComment(out);

		processDeprecatedMessage(definition, out);

		String title = null;

		// @read is checked first, so a comment carrying both tags is labelled read-only.
		if (tags.get("@read") != null)
		{
			title = Messages.getString("ASDocCommentBuilder.ReadOnly");
		}
		else if (tags.get("@write") != null)
		{
			title = Messages.getString("ASDocCommentBuilder.WriteOnly");
		}

		if (comment.isInherited())
		{
			out.append(Messages.getString("ASDocCommentBuilder.inherited"));
			out.append(" ");
		}

		if (title != null)
		{
			out.append(title);
			out.append(" ");
		}

		// A new RecursionGuard per description call; a null description is skipped rather than
		// printed.
		String desc = comment.getDescription(new RecursionGuard());

		if (desc != null)
		{
			out.append(desc);
		}

		// Runs before startTags so the bindable note stays inside the description's dt.
		processBindable(definition, out);

		startTags(out);

		out.append(buildParamEntry(tags.get("@param")));
		out.append(buildASDocSingleTagEntry(tags.get("@return"), Messages.getString("ASDocCommentBuilder.Returns")));
		out.append(buildThrowsEntry(tags.get("@throws")));
		out.append(buildASDocSingleTagEntry(tags.get("@event"), Messages.getString("ASDocCommentBuilder.Events")));
		out.append(processStandardTagSet(comment, tags));

		endComment(out);

		return out.toString();
	}

	/**
	 * Adds the data-binding note when the definition has [Bindable] metadata. Both callers have
	 * already written startComment, so out is non-empty and the note is always wrapped in a
	 * paragraph there.
	 */
	private void processBindable(IDocumentableDefinition definition, StringBuilder out)
	{
		if (definition != null)
		{
			IMetaTag name = definition.getMetaTagByName("Bindable");

			if (name != null)
			{
				boolean hasContent = out.length() > 0;

				if (hasContent)
				{
					out.append("<p>");
				}

				out.append(Messages.getString("DataBindingSource"));

				if (hasContent)
				{
					out.append("</p>");
				}
			}
		}
	}

	/**
	 * Layout for variables: deprecation, description, bindable note, default value, then the
	 * standard tags.
	 */
	private String getASDocVariableText(IComment comment, IDocumentableDefinition definition,
			Map<String, ICommentTag> tags)
	{
		StringBuilder out = new StringBuilder();

		startComment(out);

		processDeprecatedMessage(definition, out);

		String desc = comment.getDescription(new RecursionGuard());

		if (desc != null)
		{
			out.append(desc);
		}

		processBindable(definition, out);

		startTags(out);

		out.append(buildASDocSingleTagEntry(tags.get("@default"),
				Messages.getString("ASDocCommentBuilder.Default_Value")));

		out.append(processStandardTagSet(comment, tags));

		endComment(out);

		return out.toString();
	}

	/**
	 * Layout for events: deprecation, description, event type, then the standard tags; no bindable
	 * note.
	 */
	private String getASDocEventText(IComment comment, IDocumentableDefinition definition,
			Map<String, ICommentTag> tags)
	{
		StringBuilder out = new StringBuilder();

		startComment(out);
		processDeprecatedMessage(definition, out);

		String desc = comment.getDescription(new RecursionGuard());

		if (desc != null)
		{
			out.append(desc);
		}

		startTags(out);

		out.append(buildASDocSingleTagEntry(tags.get("@eventType"),
				Messages.getString("ASDocCommentBuilder.Event_Type")));
		out.append(processStandardTagSet(comment, tags));

		endComment(out);

		return out.toString();
	}

	/**
	 * Layout for styles: deprecation, description and standard tags, followed by type, format and
	 * theme taken from the style definition itself rather than from comment tags.
	 */
	private String getASDocStyleText(IComment comment, IDocumentableDefinition definition,
			Map<String, ICommentTag> tags)
	{
		StringBuilder out = new StringBuilder();

		startComment(out);

		processDeprecatedMessage(definition, out);

		String desc = comment.getDescription(new RecursionGuard());

		if (desc != null)
		{
			out.append(desc);
		}

		startTags(out);

		out.append(processStandardTagSet(comment, tags));

		if (definition instanceof IStyleDefinition)
		{
			String type = ((IStyleDefinition)definition).getTypeAsDisplayString();

			// The string overload of buildASDocSingleTagEntry writes its heading unconditionally,
			// so each value is checked for emptiness first.
			if (type != null && type.length() > 0)
			{
				out.append(buildASDocSingleTagEntry(type, Messages.getString("ASDocCommentBuilder.type")));
			}

			String format = ((IStyleDefinition)definition).getFormat();

			if (format != null && format.length() > 0)
			{
				out.append(buildASDocSingleTagEntry(format, Messages.getString("ASDocCommentBuilder.format")));
			}

			String[] themes = ((IStyleDefinition)definition).getThemes();

			// Only the first theme is shown; a null or empty array gives no theme section.
			String value = themes != null && themes.length > 0 ? themes[0] : null;

			if (value != null && value.length() > 0)
			{
				out.append(buildASDocSingleTagEntry(value, Messages.getString("ASDocCommentBuilder.theme")));
			}
		}

		endComment(out);

		return out.toString();
	}

	/**
	 * Layout for effects: deprecation, description, standard tags, then the triggering event from
	 * the effect definition.
	 */
	private String getASDocEffectText(IComment comment, IDocumentableDefinition definition,
			Map<String, ICommentTag> tags)
	{
		StringBuilder out = new StringBuilder();

		startComment(out);

		processDeprecatedMessage(definition, out);

		String desc = comment.getDescription(new RecursionGuard());

		if (desc != null)
		{
			out.append(desc);
		}

		startTags(out);

		out.append(processStandardTagSet(comment, tags));

		if (definition instanceof IEffectDefinition)
		{
			String event = ((IEffectDefinition)definition).getEvent();

			if (event != null && event.length() > 0)
			{
				out.append(buildASDocSingleTagEntry(event, Messages.getString("ASDocCommentBuilder.triggerEvent")));
			}
		}

		endComment(out);

		return out.toString();
	}

	/**
	 * Fallback layout for other definition kinds: "inherited" prefix, description and standard
	 * tags, with no deprecation section.
	 */
	private String getASDocStandardText(IDefinitionComment comment, Map<String, ICommentTag> tags)
	{
		StringBuilder out = new StringBuilder();

		startComment(out);

		if (comment.isInherited())
		{
			out.append(Messages.getString("ASDocCommentBuilder.inherited"));
			out.append(" ");
		}

		String desc = comment.getDescription(new RecursionGuard());

		if (desc != null)
		{
			out.append(desc);
		}

		startTags(out);

		out.append(processStandardTagSet(comment, tags));

		endComment(out);

		return out.toString();
	}

	/**
	 * Writes the description of the first meta-tag comment with the given name into a one-cell
	 * table followed by a break; later comments of that name are ignored. The return value tells
	 * getASDocClassText whether to skip its metadata-based notice for that name.
	 */
	private boolean getDescriptionTable(ITypeComment comment, String name, StringBuilder out)
	{
		IMetaTagComment[] tagComment = comment.getMetaTagComment(name);

		if (tagComment.length > 0)
		{
			String description = tagComment[0].getDescription(new RecursionGuard());
			out.append("<table><tr><td>");
			out.append(description);
			out.append("</td></tr></table>");
			out.append("<br/>");
			return true;
		}

		return false;
	}

	/**
	 * Layout for classes: deprecation, DiscouragedForProfile notice, Alternative notices,
	 * "inherited" prefix, description, default property, a sorted SkinState table, then the
	 * standard tags.
	 */
	private String getASDocClassText(IDefinitionComment comment, IDocumentableDefinition definition,
			Map<String, ICommentTag> tags)
	{
		StringBuilder out = new StringBuilder();

		startComment(out);

		processDeprecatedMessage(definition, out);

		if (definition instanceof IClassDefinition)
		{
			boolean altAdded = false;
			boolean discouragedAdded = false;
			if (comment instanceof ITypeComment)
			{
				ITypeComment itc = (ITypeComment)comment;
				discouragedAdded = getDescriptionTable(itc, "DiscouragedForProfile", out);
				altAdded = getDescriptionTable(itc, "Alternative", out);
			}
			definition.getAllMetaTags();

			String value = null;

			// Metadata fallback, used only when the comment supplied no DiscouragedForProfile
			// description and the active project of the first workbench window has the
			// multiplatform nature; a CoreException leaves isMobile false.
			if (!discouragedAdded)
			{
				boolean discouragedMobile = false;
				boolean isMobile = false;

				IWorkbenchWindow[] workbenchWindows = EditorCore.getDefault().getWorkbench().getWorkbenchWindows();
				if (workbenchWindows.length > 0)
				{
					IProject project = EditorUtility.getActiveProject(workbenchWindows[0].getActivePage());
					if (project != null)
					{
						try
						{
							isMobile = project.hasNature("com.adobe.flexide.project.multiplatform.multiplatformnature");
						}
						catch (CoreException e)
						{
						}
					}
				}

				if (isMobile)
				{
					// Each tag's profile comes from its value or else its profile attribute. Every
					// profile found is listed, but the notice appears only if one equals
					// mobileDevice or extendedMobileDevice (trimmed, case-insensitive); e.g.
					// "desktop" and "mobileDevice" give discouragedMobile true and the list
					// "desktop, mobileDevice".
					IMetaTag[] tagByName = definition.getMetaTagsByName("DiscouragedForProfile");

					if (tagByName != null && tagByName.length > 0)
					{
						StringBuilder profiles = new StringBuilder();
						String profile = null;
						for (int i = 0; i < tagByName.length; i++)
						{
							IMetaTag metaTag = tagByName[i];
							if (metaTag != null)
							{
								profile = metaTag.getValue();
								if (profile == null || profile.length() == 0)
								{
									profile = metaTag.getAttributeValue("profile");
								}
								if (profile != null)
								{
									if (profile.trim().equalsIgnoreCase("mobileDevice") ||
											profile.trim().equalsIgnoreCase("extendedMobileDevice"))
									{
										discouragedMobile = true;
									}
									if (profiles.length() > 0)
									{
										profiles.append(", ");
									}
									profiles.append(profile);
								}
							}
						}
						if (discouragedMobile)
						{
							out.append("<table><tr><td>");
							out.append(Messages.format("ASDocCommentBuilder.discouragedMessage", new Object[] {
									definition.getBaseName(), profiles.toString() }));

							out.append("</td></tr></table>");
							out.append("<br/>");
						}
					}
				}
			}

			if (!altAdded)
			{
				IMetaTag[] tagByName = definition.getMetaTagsByName("Alternative");

				if (tagByName != null)
				{
					for (int i = 0; i < tagByName.length; i++)
					{
						value = tagByName[i].getAttributeValue("replacement");
						String since = tagByName[i].getAttributeValue("since");
						if (value == null || since == null)
							continue;
						if (value.length() == 0)
							value = "none";
						out.append("<table><tr><td>");
						StringBuilder valueLink = new StringBuilder();
						valueLink.append("<a href=\"");
						valueLink.append("asdoc://");
						valueLink.append(value);
						valueLink.append("\">");
						valueLink.append(value);
						valueLink.append("</a>");
						// A replacement written literally as "none" also takes this branch, so it
						// gets no link.
						if (value.compareTo("none") == 0)
						{
							out.append(Messages.format("ASDocCommentBuilder.noAlternateMessage", new Object[] { since,
									definition.getBaseName() }));
						}
						else
						{
							out.append(Messages.format("ASDocCommentBuilder.alternateMessage", new Object[] { since,
									valueLink.toString() }));
						}
						out.append("</td></tr></table>");
						out.append("<br/>");
					}
				}
			}
		}

		if (comment.isInherited())
		{
			out.append(Messages.getString("ASDocCommentBuilder.inherited"));
			out.append(" ");
		}

		String desc = comment.getDescription(new RecursionGuard());

		if (desc != null)
		{
			out.append(desc);
		}

		// The default property follows the description after a break; out already holds at least
		// the startComment markup, so the break is always written here.
		if (definition instanceof IClassDefinition)
		{
			IMetaTag name = definition.getMetaTagByName("DefaultProperty");

			if (name != null)
			{
				String value = name.getValue();

				if (value != null)
				{
					if (out.length() > 0)
					{
						out.append("<br/>");
					}

					out.append(Messages.getString("ASDocCommentBuilder.DefaultProp"));
					out.append(": ");
					out.append(value);
				}
			}
		}

		if (comment instanceof ITypeComment)
		{
			IMetaTagComment[] tagComment = ((ITypeComment)comment).getMetaTagComment("SkinState");

			if (tagComment.length > 0)
			{
				// Sorts states by their name tag value; entries without a name tag or value sort
				// after those that have one.
				Arrays.sort(tagComment, new Comparator<IMetaTagComment>()
				{
					@Override
					public int compare(IMetaTagComment o1, IMetaTagComment o2)
					{
						ICommentTag leftTag = o1.getTagByName(NAME);
						ICommentTag rightTag = o2.getTagByName(NAME);

						if (rightTag == null && leftTag == null)
						{
							return 0;
						}
						else if (rightTag == null)
						{
							return -1;
						}
						else if (leftTag == null)
						{
							return 1;
						}

						ITagValue leftValue = leftTag.getValue();
						ITagValue rightValue = rightTag.getValue();

						if (leftValue == null && rightValue == null)
						{
							return 0;
						}
						else if (rightValue == null)
						{
							return -1;
						}
						else if (leftValue == null)
						{
							return 1;
						}

						// String.compareTo is case-sensitive, so uppercase letters sort before
						// lowercase; "Up" comes before "disabled".
						return leftValue.getValue().compareTo(rightValue.getValue());
					}
				});

				out.append("<br/>");
				out.append("<br/>");
				out.append("<span style=\"font-weight: bold\">");
				out.append(Messages.getString("ASDocCommentBuilder.SkinStatesTitle"));
				out.append("</span>");
				out.append("<table>");
				out.append("<tr>");
				out.append("<th>");
				out.append(Messages.getString("ASDocCommentBuilder.SkinStatesName"));
				out.append("</th>");
				out.append("<th>");
				out.append(Messages.getString("ASDocCommentBuilder.SkinStatesDescription"));
				out.append("</th>");
				out.append("<th>");
				out.append(Messages.getString("ASDocCommentBuilder.SkinStatesDefineBy"));
				out.append("</th>");
				out.append("</tr>");

				// One row per state: name in strong text, description, then the owner tag's value;
				// missing tags leave their cell empty.
				for (int i = 0; i < tagComment.length; i++)
				{
					out.append("<tr>");

					out.append("<td>");
					ICommentTag tagByName = tagComment[i].getTagByName(NAME);

					if (tagByName != null && tagByName.getValue() != null)
					{
						out.append("<strong>");
						out.append(tagByName.getValue().getValue());
						out.append("</strong>");
					}

					out.append("</td>");

					out.append("<td>");
					out.append(tagComment[i].getDescription(new RecursionGuard()));
					out.append("</td>");

					out.append("<td>");
					tagByName = tagComment[i].getTagByName(OWNER);

					if (tagByName != null && tagByName.getValue() != null)
					{
						out.append(tagByName.getValue().getValue());
					}

					out.append("</td>");
					out.append("</tr>");
				}

				out.append("</table>");
				out.append("<br/>");
			}
		}

		startTags(out);

		out.append(processStandardTagSet(comment, tags));

		endComment(out);

		return out.toString();
	}

	/**
	 * Writes a bold heading, then one dd per tag value; labeled values (such as a parameter name
	 * and its text) show a bold label then the plain text, while unlabeled values are entirely
	 * bold. A null or value-less tag gives an empty string.
	 */
	private String buildBoldedEntry(String title, ICommentTag name)
	{
		StringBuilder out = new StringBuilder();

		if (name != null && name.getValues().length > 0)
		{
			out.append("<dt>");
			out.append(SPAN_BOLD);
			out.append(title);
			out.append("</span>");
			out.append("</dt>");

			ITagValue[] values;

			values = name.getValues();

			for (int i = 0; i < values.length; i++)
			{
				out.append("<dd>");

				if (values[i] instanceof ILabeledTagValue)
				{
					out.append(SPAN_BOLD);
					out.append((((ILabeledTagValue)values[i]).getLabel()));
					out.append("</span>");
					out.append(" ");
					out.append((((ILabeledTagValue)values[i]).getValue()));
				}
				else
				{
					out.append(SPAN_BOLD);
					out.append((values[i]).getValue());
					out.append("</span>");
				}

				out.append("</dd>");
			}
		}

		return out.toString();
	}

	private String buildParamEntry(ICommentTag name)
	{
		return buildBoldedEntry(Messages.getString("ASDocCommentBuilder.Parameters"), name);
	}

	private String buildThrowsEntry(ICommentTag name)
	{
		return buildLinkEntry(Messages.getString("ASDocCommentBuilder.Throws"), name, true);
	}

	/**
	 * Writes a heading and one dd per value, stopping at the first value that has neither text nor
	 * a link. With urlIsShown the anchor shows the link and the text follows after " - ", e.g. a
	 * link to Error with text "when x" gives an Error anchor then " - when x"; otherwise the text
	 * is the anchor, or the link when there is no text.
	 */
	private String buildLinkEntry(String tagName, ICommentTag name, boolean urlIsShown)
	{
		StringBuilder out = new StringBuilder();

		if (name != null && name.getValues().length > 0)
		{
			out.append("<dt>");
			out.append(SPAN_BOLD);
			out.append(tagName);
			out.append("</span>");

			out.append("<dd>");
			out.append("<dt>");

			ITagValue[] values;

			values = name.getValues();

			for (int i = 0; i < values.length; i++)
			{
				// Stop at the first entry that has neither a value nor a link
				if ((values[i] == null || !values[i].hasValue()) &&
						!(values[i] instanceof ILinkTagValue && ((ILinkTagValue)values[i]).hasLink()))
				{
					break;
				}

				out.append("<dd>");

				if (values[i] instanceof ILinkTagValue && ((ILinkTagValue)values[i]).hasLink())
				{
					out.append("<a href=\"");
					out.append("asdoc://");
					out.append(((ILinkTagValue)values[i]).getLink());
					out.append("\">");

					if ((values[i]).hasValue())
					{
						if (urlIsShown)
						{
							out.append(((ILinkTagValue)values[i]).getLink());
							out.append("</a>");
							out.append(" - ");
							out.append((values[i]).getValue());
						}
						else
						{
							out.append(" ");
							out.append((values[i]).getValue());
							out.append("</a>");
						}
					}
					else
					{
						out.append(((ILinkTagValue)values[i]).getLink());
						out.append("</a>");
					}
				}
				else
				{
					out.append((values[i]).getValue());
				}

				out.append("</dd>");
			}

			out.append("</dt>");
			out.append("</dd>");
			out.append("</dt>");
		}

		return out.toString();
	}

	/**
	 * Requires a first value with content, then joins all values' text with ", " in one dd; values
	 * "A" and "B" give "A, B".
	 */
	private String buildASDocMultiTagEntry(ICommentTag tag, String displayName)
	{
		StringBuilder out = new StringBuilder();

		if (tag != null && tag.getValues().length > 0 && tag.getValues()[0] != null &&
				tag.getValues()[0].hasValue())
		{
			out.append("<dt>");
			out.append(SPAN_BOLD);
			out.append(displayName);
			out.append("</span>");
			out.append("</dt>");

			if (tag.getValues()[0] != null)
			{
				out.append("<dd>");
				for (int i = 0; i < tag.getValues().length; i++)
				{
					out.append(tag.getValues()[i].getValue());
					if ((i + 1) < tag.getValues().length)
					{
						out.append(", ");
					}
				}
				out.append("</dd>");
			}
		}

		return out.toString();
	}

	/**
	 * Same guard as the multi-value form, but only the first value's text is shown.
	 */
	private String buildASDocSingleTagEntry(ICommentTag tag, String displayName)
	{
		StringBuilder out = new StringBuilder();

		if (tag != null && tag.getValues().length > 0 && tag.getValues()[0] != null && tag.getValues()[0].hasValue())
		{
			out.append("<dt>");
			out.append(SPAN_BOLD);
			out.append(displayName);
			out.append("</span>");
			out.append("</dt>");

			if (tag.getValues()[0] != null)
			{
				out.append("<dd>");
				out.append(tag.getValues()[0].getValue());
				out.append("</dd>");
			}
		}

		return out.toString();
	}

	/**
	 * The heading is always written; the dd follows only when the value is non-blank after
	 * trimming, which is why callers check for empty values beforehand.
	 */
	private String buildASDocSingleTagEntry(String value, String displayName)
	{
		StringBuilder out = new StringBuilder();

		out.append("<dt>");
		out.append(SPAN_BOLD);
		out.append(displayName);
		out.append("</span>");
		out.append("</dt>");

		if (value != null && value.trim().length() > 0)
		{
			out.append("<dd>");
			out.append(value);
			out.append("</dd>");
		}

		return out.toString();
	}
}
