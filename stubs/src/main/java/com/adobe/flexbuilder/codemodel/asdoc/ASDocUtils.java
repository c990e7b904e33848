package com.adobe.flexbuilder.codemodel.asdoc;

import com.adobe.flash.compiler.common.RecursionGuard;
import com.adobe.flash.compiler.definitions.IClassDefinition;
import com.adobe.flash.compiler.definitions.IDefinition;
import com.adobe.flash.compiler.definitions.IDocumentableDefinition;
import com.adobe.flash.compiler.definitions.IFunctionDefinition;
import com.adobe.flash.compiler.definitions.IInterfaceDefinition;
import com.adobe.flash.compiler.definitions.ITypeDefinition;
import com.adobe.flash.compiler.definitions.metadata.IMetaTag;
import com.adobe.flash.compiler.definitions.metadata.IMetaTagAttribute;
import com.adobe.flash.compiler.projects.ICompilerProject;
import com.adobe.flash.compiler.tree.as.IASNode;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.definitions.MemberedDefinitionUtils;
import com.adobe.flexbuilder.codemodel.definitions.filters.ASDefinitionFilter;
import com.adobe.flexbuilder.codemodel.definitions.links.DefinitionLinkFactory;
import com.adobe.flexbuilder.codemodel.definitions.links.IDefinitionLink;
import com.adobe.flexbuilder.codemodel.indices.IClassNameIndex;
import com.adobe.flexbuilder.codemodel.indices.IQualifiedNameIndex;
import com.adobe.flexbuilder.codemodel.internal.common.SourceText;
import com.adobe.flexbuilder.codemodel.project.IProject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import org.eclipse.core.runtime.Path;

/**
 * Stand-in for the code model's ASDoc helpers. It reads a definition's ASDoc comment from the current
 * text of its source file: the /** *&#47; comment just before the definition (only its metadata tags
 * and modifiers between them), or for a class of an MXML file the &lt;!--- --&gt; comment just before
 * the root tag. A function without a comment of its own has that of the function it overrides or
 * implements (an inherited comment).
 * <p>
 * A comment is read as ASDoc is written: its description, then its tags, each "@name text" starting a
 * line. The text of @param and @throws starts with a label (the parameter's name, the error's type),
 * that of @see with a link (a qualified name, "#member" or "qualified.Name#member"). {@inheritDoc} in a
 * description stands for the description of the overridden or implemented function. The comment of a
 * class also has the comments of its metadata tags (the /** *&#47; comment before [Event], [SkinState]
 * ...), whose tags are the metadata tag's attributes ("name" for its unnamed value).
 */
public class ASDocUtils
{
	private ASDocUtils()
	{
	}

	/**
	 * The ASDoc comment of the definition; null if it has none (a SWC's documentation is not read).
	 * The comment of a class or interface is an ITypeComment.
	 */
	public static IDefinitionComment getCommentForDefinition(ICompilerProject project, IDefinition definition)
	{
		if (definition == null)
			return null;
		ICompilerProject where = project != null ? project : CMFactory.getManager().getCompilerProjectForDefinition(definition);
		String text = ownCommentText(definition);
		if (text != null)
			return definition instanceof IClassDefinition || definition instanceof IInterfaceDefinition
					? new TypeComment(definition, where, text, false) : new DefinitionComment(definition, where, text, false);
		IFunctionDefinition inherited = inheritedFrom(definition, where);
		if (inherited != null)
		{
			String inheritedText = ownCommentText(inherited);
			if (inheritedText != null)
				return new DefinitionComment(definition, where, inheritedText, true);
		}
		return null;
	}

	/** The function the definition overrides or implements; null if none. */
	private static IFunctionDefinition inheritedFrom(IDefinition definition, ICompilerProject project)
	{
		if (!(definition instanceof IFunctionDefinition) || project == null)
			return null;
		IFunctionDefinition function = (IFunctionDefinition) definition;
		IFunctionDefinition overridden = function.isOverride() ? function.resolveOverriddenFunction(project) : null;
		if (overridden == null)
			overridden = function.resolveImplementedFunction(project);
		return overridden == definition ? null : overridden;
	}

	/** The text inside the definition's own ASDoc comment; null if it has none. */
	private static String ownCommentText(IDefinition definition)
	{
		String path = definition.getContainingFilePath();
		if (path == null)
			return null;
		String text = SourceText.current(path);
		if (text == null)
			return null;
		if (path.endsWith(".mxml")) //$NON-NLS-1$
		{
			Matcher root = SourceText.findRootElement(SourceText.maskComments(text, true));
			if (root == null)
				return null;
			int end = text.lastIndexOf("-->", root.start()); //$NON-NLS-1$
			int start = end < 0 ? -1 : text.lastIndexOf("<!---", end); //$NON-NLS-1$
			if (start < 0 || start + 5 > end || !text.substring(end + 3, root.start()).isBlank())
				return null;
			return text.substring(start + 5, end);
		}
		if (!path.endsWith(".as")) //$NON-NLS-1$
			return null;
		IASNode node = definition.getNode();
		int declaration = node != null ? node.getStart() : definition.getStart();
		if (declaration < 0 || declaration > text.length())
			return null;
		return commentBefore(text, SourceText.maskComments(text, false), declaration);
	}

	/**
	 * The text inside the /** *&#47; comment that ends before the offset with only metadata tags,
	 * modifiers and white space between; null if there is none.
	 */
	private static String commentBefore(String text, String masked, int offset)
	{
		int end = text.lastIndexOf("*/", offset - 1); //$NON-NLS-1$
		int start = end < 0 ? -1 : text.lastIndexOf("/**", end); //$NON-NLS-1$
		if (start < 0 || start + 3 > end || masked.charAt(start) != ' ' || end + 2 > offset)
			return null;
		String between = masked.substring(end + 2, offset)
				.replaceAll("\\[[^\\]]*\\]", "") //$NON-NLS-1$ //$NON-NLS-2$
				.replaceAll("\\b(public|private|protected|internal|static|final|dynamic|override|native|virtual)\\b", ""); //$NON-NLS-1$ //$NON-NLS-2$
		if (!between.isBlank())
			return null;
		return text.substring(start + 3, end);
	}

	/** The comment's lines without their leading '*'. */
	private static List<String> lines(String commentText)
	{
		List<String> lines = new ArrayList<String>();
		for (String line : commentText.split("\\R")) //$NON-NLS-1$
		{
			String trimmed = line.strip();
			if (trimmed.startsWith("*")) //$NON-NLS-1$
				trimmed = trimmed.substring(1).strip();
			lines.add(trimmed);
		}
		return lines;
	}

	/** A tag value: the text after the tag's name. */
	private static class TagValue implements ITagValue
	{
		final String fValue;

		TagValue(String value)
		{
			fValue = value;
		}

		@Override
		public boolean hasValue()
		{
			return fValue != null && !fValue.isEmpty();
		}

		@Override
		public String getValue()
		{
			return fValue;
		}

		@Override
		public String toString()
		{
			return fValue;
		}
	}

	/** A value whose first word is a label. */
	private static final class LabeledTagValue extends TagValue implements ILabeledTagValue
	{
		private final String fLabel;

		LabeledTagValue(String label, String value)
		{
			super(value);
			fLabel = label;
		}

		@Override
		public String getLabel()
		{
			return fLabel;
		}
	}

	/** A value whose first word is a link. */
	private static final class LinkTagValue extends TagValue implements ILinkTagValue
	{
		private final String fLink;

		LinkTagValue(String link, String value)
		{
			super(value);
			fLink = link;
		}

		@Override
		public boolean hasLink()
		{
			return fLink != null && !fLink.isEmpty();
		}

		@Override
		public String getLink()
		{
			return fLink;
		}
	}

	/** All the tags of one name. */
	private static final class CommentTag implements ICommentTag
	{
		private final String fName;
		private final List<ITagValue> fValues = new ArrayList<ITagValue>();

		CommentTag(String name)
		{
			fName = name;
		}

		@Override
		public String getTagName()
		{
			return fName;
		}

		@Override
		public ITagValue getValue()
		{
			return fValues.isEmpty() ? null : fValues.get(0);
		}

		@Override
		public ITagValue[] getValues()
		{
			return fValues.toArray(new ITagValue[fValues.size()]);
		}
	}

	/** A comment read from its text: its description and its tags by name. */
	private static class Comment implements IComment
	{
		final String fText;
		final String fDescription;
		final Map<String, CommentTag> fTags = new LinkedHashMap<String, CommentTag>();

		Comment(String text)
		{
			fText = text;
			StringBuilder description = new StringBuilder();
			StringBuilder current = null;
			String currentName = null;
			for (String line : lines(text))
			{
				if (line.startsWith("@") && line.length() > 1) //$NON-NLS-1$
				{
					addTag(currentName, current);
					int space = indexOfWhitespace(line);
					currentName = space < 0 ? line : line.substring(0, space);
					current = new StringBuilder(space < 0 ? "" : line.substring(space).strip()); //$NON-NLS-1$
				}
				else if (current != null)
				{
					if (!line.isEmpty())
						current.append(current.length() > 0 ? " " : "").append(line); //$NON-NLS-1$ //$NON-NLS-2$
				}
				else if (description.length() > 0 || !line.isEmpty())
					description.append(line).append('\n');
			}
			addTag(currentName, current);
			fDescription = description.toString().strip();
		}

		private static int indexOfWhitespace(String line)
		{
			for (int i = 0; i < line.length(); i++)
			{
				if (Character.isWhitespace(line.charAt(i)))
					return i;
			}
			return -1;
		}

		private void addTag(String name, StringBuilder text)
		{
			if (name == null)
				return;
			String value = text.toString().strip();
			ITagValue tagValue;
			if (name.equals("@param") || name.equals("@throws")) //$NON-NLS-1$ //$NON-NLS-2$
			{
				int space = indexOfWhitespace(value);
				tagValue = new LabeledTagValue(space < 0 ? value : value.substring(0, space), space < 0 ? "" : value.substring(space).strip()); //$NON-NLS-1$
			}
			else if (name.equals("@see")) //$NON-NLS-1$
			{
				int space = indexOfWhitespace(value);
				tagValue = new LinkTagValue(space < 0 ? value : value.substring(0, space), space < 0 ? "" : value.substring(space).strip()); //$NON-NLS-1$
			}
			else
				tagValue = new TagValue(value);
			fTags.computeIfAbsent(name, CommentTag::new).fValues.add(tagValue);
		}

		@Override
		public String getDescription(RecursionGuard guard)
		{
			return fDescription;
		}

		@Override
		public ICommentTag[] getAllCommentTags()
		{
			return fTags.values().toArray(new ICommentTag[fTags.size()]);
		}

		/** The tags of that name, given with or without its '@'; null if none. */
		@Override
		public ICommentTag getTagByName(String name)
		{
			if (name == null)
				return null;
			return fTags.get(name.startsWith("@") ? name : "@" + name); //$NON-NLS-1$ //$NON-NLS-2$
		}

		/** The comment's text without its marks. */
		@Override
		public String toString()
		{
			StringBuilder out = new StringBuilder();
			for (String line : lines(fText))
			{
				if (out.length() > 0 || !line.isEmpty())
					out.append(line).append('\n');
			}
			return out.toString().strip();
		}
	}

	/** The comment of a definition. */
	private static class DefinitionComment extends Comment implements IDefinitionComment
	{
		final IDefinition fDefinition;
		final ICompilerProject fProject;
		private final boolean fInherited;

		DefinitionComment(IDefinition definition, ICompilerProject project, String text, boolean inherited)
		{
			super(text);
			fDefinition = definition;
			fProject = project;
			fInherited = inherited;
		}

		@Override
		public IDocumentableDefinition resolveDecoratedDefinition()
		{
			return fDefinition instanceof IDocumentableDefinition ? (IDocumentableDefinition) fDefinition : null;
		}

		@Override
		public IDefinitionLink getDefinitionLink()
		{
			return DefinitionLinkFactory.createLink(fProject, fDefinition);
		}

		@Override
		public boolean isInherited()
		{
			return fInherited;
		}

		/** The description, {@inheritDoc} replaced by the overridden or implemented function's description. */
		@Override
		public String getDescription(RecursionGuard guard)
		{
			String description = super.getDescription(guard);
			if (!description.contains("{@inheritDoc}")) //$NON-NLS-1$
				return description;
			IFunctionDefinition inherited = inheritedFrom(fDefinition, fProject);
			String text = inherited == null ? null : ownCommentText(inherited);
			return description.replace("{@inheritDoc}", text == null ? "" : new Comment(text).getDescription(guard)).strip(); //$NON-NLS-1$ //$NON-NLS-2$
		}

		/**
		 * The comment of the definition the link names: "a.b.C" a package-level definition, "a.b.C#m"
		 * or "C#m" a member of that class, "#m" a member of this definition's class (or of itself). The
		 * "asdoc://" of a link in the HTML is dropped first.
		 */
		@Override
		public IDefinitionComment getReferencedComment(String link)
		{
			if (link == null)
				return null;
			String target = link.replaceFirst("^asdoc:/*", "").replaceAll("/+$", ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			int hash = target.indexOf('#');
			String typeName = hash < 0 ? target : target.substring(0, hash);
			String member = hash < 0 ? null : target.substring(hash + 1).replaceAll("\\(.*", ""); //$NON-NLS-1$ //$NON-NLS-2$
			IDefinition type;
			if (typeName.isEmpty())
			{
				type = fDefinition instanceof ITypeDefinition ? fDefinition : fDefinition.getAncestorOfType(ITypeDefinition.class);
			}
			else
				type = findDefinition(typeName);
			if (type == null)
				return null;
			if (member == null || member.isEmpty())
				return getCommentForDefinition(fProject, type);
			IDefinition memberDefinition = MemberedDefinitionUtils.getMemberByName(type, fProject, member,
					ASDefinitionFilter.createInheritedMemberFilter(type, ASDefinitionFilter.ClassificationValue.ALL, false));
			return memberDefinition == null ? null : getCommentForDefinition(fProject, memberDefinition);
		}

		/** The package-level definition of that qualified name, or class of that unqualified name, in the project. */
		private IDefinition findDefinition(String name)
		{
			IProject project = fProject == null ? null : CMFactory.getManager().getProjectFor(fProject);
			if (project == null && fDefinition.getContainingFilePath() != null)
				project = CMFactory.getManager().getProjectForFile(new Path(fDefinition.getContainingFilePath()));
			if (project == null)
				return null;
			IDefinition found = ((IQualifiedNameIndex) project.getIndex("qualifiedNameIndex")).getByQualifedName(name); //$NON-NLS-1$
			if (found == null && name.indexOf('.') < 0)
			{
				IClassDefinition[] classes = ((IClassNameIndex) project.getIndex("className")).getByShortName(name); //$NON-NLS-1$
				found = classes.length > 0 ? classes[0] : null;
			}
			return found;
		}
	}

	/** The comment of a class or interface, with the comments of its metadata tags. */
	private static final class TypeComment extends DefinitionComment implements ITypeComment
	{
		TypeComment(IDefinition definition, ICompilerProject project, String text, boolean inherited)
		{
			super(definition, project, text, inherited);
		}

		@Override
		public IMetaTagComment[] getMetaTagComment(String tagName)
		{
			List<IMetaTagComment> result = new ArrayList<IMetaTagComment>();
			String path = fDefinition.getContainingFilePath();
			String text = path == null ? null : SourceText.current(path);
			if (text == null)
				return new IMetaTagComment[0];
			String masked = SourceText.maskComments(text, false);
			for (IMetaTag tag : fDefinition.getMetaTagsByName(tagName))
			{
				if (tag.getStart() < 0 || tag.getStart() > text.length())
					continue;
				String commentText = commentBefore(text, masked, tag.getStart());
				if (commentText != null)
					result.add(new MetaTagComment(commentText, tag));
			}
			return result.toArray(new IMetaTagComment[result.size()]);
		}
	}

	/** The comment of a metadata tag: its tags are also the metadata tag's attributes. */
	private static final class MetaTagComment extends Comment implements IMetaTagComment
	{
		MetaTagComment(String text, IMetaTag tag)
		{
			super(text);
			for (IMetaTagAttribute attribute : tag.getAllAttributes())
			{
				String key = attribute.getKey() == null || attribute.getKey().isEmpty() ? "name" : attribute.getKey(); //$NON-NLS-1$
				fTags.computeIfAbsent("@" + key, CommentTag::new).fValues.add(new TagValue(attribute.getValue())); //$NON-NLS-1$
			}
		}
	}
}
