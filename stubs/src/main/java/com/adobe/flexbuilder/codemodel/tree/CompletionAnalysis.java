package com.adobe.flexbuilder.codemodel.tree;

import com.adobe.flash.compiler.common.ASModifier;
import com.adobe.flash.compiler.definitions.IClassDefinition;
import com.adobe.flash.compiler.definitions.IDefinition;
import com.adobe.flash.compiler.definitions.IFunctionDefinition;
import com.adobe.flash.compiler.definitions.IInterfaceDefinition;
import com.adobe.flash.compiler.definitions.INamespaceDefinition;
import com.adobe.flash.compiler.definitions.IPackageDefinition;
import com.adobe.flash.compiler.definitions.ITypeDefinition;
import com.adobe.flash.compiler.parsing.ASParser;
import com.adobe.flash.compiler.projects.ICompilerProject;
import com.adobe.flash.compiler.scopes.IASScope;
import com.adobe.flash.compiler.tree.as.FileNode;
import com.adobe.flash.compiler.tree.as.IASNode;
import com.adobe.flash.compiler.tree.as.ICommonClassNode;
import com.adobe.flash.compiler.tree.as.IDefinitionNode;
import com.adobe.flash.compiler.tree.as.IExpressionNode;
import com.adobe.flash.compiler.tree.as.IFunctionCallNode;
import com.adobe.flash.compiler.tree.as.IFunctionNode;
import com.adobe.flash.compiler.tree.as.IIdentifierNode;
import com.adobe.flash.compiler.tree.as.IIdentifierNode.IdentifierType;
import com.adobe.flash.compiler.tree.as.IScopedNode;
import com.adobe.flash.compiler.tree.as.IdentifierNode;
import com.adobe.flash.compiler.tree.metadata.IMetaTagNode;
import com.adobe.flexbuilder.codemodel.CodeModelSupport;
import com.adobe.flexbuilder.codemodel.definitions.MemberedDefinitionUtils;
import com.adobe.flexbuilder.codemodel.definitions.filters.ASDefinitionFilter;
import com.adobe.flexbuilder.codemodel.indices.IClassNameIndex;
import com.adobe.flexbuilder.codemodel.indices.IInterfaceNameIndex;
import com.adobe.flexbuilder.codemodel.indices.INamespaceNameIndex;
import com.adobe.flexbuilder.codemodel.indices.IPackageNameIndex;
import com.adobe.flexbuilder.codemodel.indices.IQualifiedNameIndex;
import com.adobe.flexbuilder.codemodel.internal.common.SourceText;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.codemodel.scopes.ASScopeUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Part of the stand-in code model's offset information (see ASOffsetInformation): works out what is
 * being typed at the caret's offset from the text before it (its comments and strings left out), the
 * file's tree and the project's definitions:
 * <ul>
 * <li>in "[Name" at the start of a statement: METADATA_NAME; in "[Name(...": METADATA_ATTRIBUTE;</li>
 * <li>after "import a.b.": IMPORTED_PACKAGE (the packages under a.b and the definitions of a.b);
 * after "package ": PACKAGE_NAME;</li>
 * <li>after "x.": MEMBER_ACCESS (the members of x's type, the static ones if x names a class); after
 * "Vector.&lt;": TYPED_COLLECTION_TYPE; after "ns::": LOCAL with the namespace;</li>
 * <li>after "new", "extends", "implements" (and a ',' in its list), "return", "as"/"is", ':' and "override
 * ... function": CONSTRUCTOR_NAME, BASE_CLASS_NAME (IMPLEMENTED_INTERFACE_NAME in an interface),
 * IMPLEMENTED_INTERFACE_NAME, RETURN_VALUE, TYPE, TYPE and OVERRIDE_FUNCTION_NAME; after "use namespace":
 * NAMESPACES;</li>
 * <li>in the arguments of a call: EVENT_LISTENERS and EVENT_HANDLER for the first two of
 * addEventListener, STYLES for the first of setStyle/getStyle/clearStyle, FUNCTION_CALL_ARGUMENT
 * otherwise;</li>
 * <li>anywhere else: LOCAL.</li>
 * </ul>
 * The name being typed starts after the identifier characters before the offset.
 */
final class CompletionAnalysis
{
	private static final Set<String> NON_CALL_KEYWORDS = new LinkedHashSet<String>(Arrays.asList("if", "while", "for", "each", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			"switch", "catch", "with", "function", "return", "typeof", "delete", "new", "super")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$
	private static final Pattern IMPORT = Pattern.compile("(?:^|[;{}\\s])import\\s+([\\w$.]*)$"); //$NON-NLS-1$
	private static final Pattern PACKAGE = Pattern.compile("(?:^|\\s)package\\s+([\\w$.]*)$"); //$NON-NLS-1$
	private static final Pattern OVERRIDE_FUNCTION = Pattern.compile("\\boverride\\b[\\w\\s]*\\bfunction\\s+(?:[gs]et\\s+)?$"); //$NON-NLS-1$
	private static final Pattern IMPLEMENTS_LIST = Pattern.compile("\\bimplements\\s+[\\w$.]+(?:\\s*,\\s*[\\w$.]+)*\\s*,\\s*$"); //$NON-NLS-1$
	private static final Pattern INTERFACE_HEADER = Pattern.compile("\\binterface\\s+[\\w$]+\\s+extends\\s+(?:[\\w$.]+\\s*,\\s*)*$"); //$NON-NLS-1$

	private final ASOffsetInformation fInfo;
	private final String fText;
	/** The text before the offset with comments and string contents blanked, offsets kept. */
	private final String fCode;
	private final int fOffset;
	private final IProject fProject;
	private final ICompilerProject fCompilerProject;

	CompletionAnalysis(ASOffsetInformation info, String text)
	{
		fInfo = info;
		fText = text;
		fOffset = Math.max(0, Math.min(info.getOffset(), text.length()));
		fCode = maskStrings(text.substring(0, fOffset));
		fProject = info.getProject();
		fCompilerProject = fProject == null ? null : fProject.getCompilerProject();
	}

	/** The expression nodes of the text as the parser reads it, at that offset (see ASOffsetInformation.getQualifiedNames). */
	static IExpressionNode[] parseExpressions(String text, int offset)
	{
		if (text == null)
			return new IExpressionNode[0];
		String trimmed = text.trim();
		if (trimmed.matches("[\\w$]+(\\.[\\w$]+)*(\\.<[\\w$.<>*]+>)?")) //$NON-NLS-1$
		{
			// a name, qualified or not, or a typed collection's name: one identifier
			IdentifierNode node = new IdentifierNode(trimmed, trimmed.indexOf('.') < 0 ? IdentifierType.NAME : IdentifierType.FULLY_QUALIFIED_NAME);
			node.setStart(offset, 0, 0);
			node.setEnd(offset + trimmed.length());
			return new IExpressionNode[] { node };
		}
		FileNode fileNode = ASParser.parse(null, text);
		List<IExpressionNode> result = new ArrayList<IExpressionNode>();
		for (int i = 0; i < fileNode.getChildCount(); i++)
		{
			if (fileNode.getChild(i) instanceof IExpressionNode)
				result.add((IExpressionNode) fileNode.getChild(i));
		}
		return result.toArray(new IExpressionNode[result.size()]);
	}

	/** The text with the contents of strings and comments replaced by spaces (line ends kept). */
	private static String maskStrings(String text)
	{
		StringBuilder out = new StringBuilder(SourceText.maskComments(text, false));
		for (int i = 0; i < out.length(); i++)
		{
			char c = out.charAt(i);
			if (c == '"' || c == '\'')
			{
				int end = i + 1;
				while (end < out.length() && out.charAt(end) != c && out.charAt(end) != '\n')
					end += out.charAt(end) == '\\' ? 2 : 1;
				end = Math.min(end, out.length());
				for (int j = i + 1; j < end; j++)
					out.setCharAt(j, ' ');
				i = end;
			}
		}
		return out.toString();
	}

	private static boolean isIdentifierPart(char c)
	{
		return Character.isLetterOrDigit(c) || c == '_' || c == '$';
	}

	/** The start of the identifier characters that end at the offset. */
	private int identifierStart(int offset)
	{
		int p = offset;
		while (p > 0 && isIdentifierPart(fCode.charAt(p - 1)))
			p--;
		return p;
	}

	/** The offset after skipping white space backwards from the offset. */
	private int skipSpaceBack(int offset)
	{
		int p = offset;
		while (p > 0 && Character.isWhitespace(fCode.charAt(p - 1)))
			p--;
		return p;
	}

	/** The identifier that ends at the offset; "" if none. */
	private String wordBefore(int offset)
	{
		return fCode.substring(identifierStart(offset), offset);
	}

	// --- completion ---

	CompletionInformation getCompletionInfo()
	{
		int start = identifierStart(fOffset);
		IASNode containing = fInfo.getContainingNode();
		boolean staticContext = isInStaticFunction();

		CompletionInformation metadata = metadataInfo(start);
		if (metadata != null)
			return metadata;

		String line = fCode.substring(lineStart(start), start);
		Matcher m = IMPORT.matcher(line);
		if (m.find())
			return info(CompletionInformation.CompletionCategory.IMPORTED_PACKAGE, start, containing, importables(m.group(1)), false);
		m = PACKAGE.matcher(line);
		if (m.find())
			return info(CompletionInformation.CompletionCategory.PACKAGE_NAME, start - m.group(1).length(), containing, null, false);

		// member access, typed collections, namespace qualifiers
		if (start > 0 && fCode.charAt(start - 1) == '<' && fCode.startsWith(".<", start - 2)) //$NON-NLS-1$
			return info(CompletionInformation.CompletionCategory.TYPED_COLLECTION_TYPE, start, containing, types(true, true), false);
		if (start > 0 && fCode.charAt(start - 1) == '.' && (start < 2 || fCode.charAt(start - 2) != '.'))
		{
			Target target = resolveExpressionBefore(start - 1);
			IDefinition[] members = target == null ? new IDefinition[0] : members(target);
			return info(CompletionInformation.CompletionCategory.MEMBER_ACCESS, start, containing, members, target != null && target.fStatic);
		}
		if (start > 1 && fCode.startsWith("::", start - 2)) //$NON-NLS-1$
		{
			String qualifier = wordBefore(start - 2);
			IDefinition namespace = lookup(qualifier);
			if (namespace instanceof INamespaceDefinition)
				return new CompletionInformation(CompletionInformation.CompletionCategory.LOCAL, start, containing, null, staticContext,
						(INamespaceDefinition) namespace);
			return info(CompletionInformation.CompletionCategory.NAMESPACES, start, containing, namespaces(), false);
		}

		// the word or character before, white space skipped
		int before = skipSpaceBack(start);
		String word = wordBefore(before);
		String code = fCode.substring(0, before);
		if (OVERRIDE_FUNCTION.matcher(fCode.substring(Math.max(0, lineStart(start)), start)).find())
			return info(CompletionInformation.CompletionCategory.OVERRIDE_FUNCTION_NAME, start, containing, overridables(), false);
		switch (word)
		{
			case "new": //$NON-NLS-1$
				return info(CompletionInformation.CompletionCategory.CONSTRUCTOR_NAME, start, containing, types(true, false), false);
			case "extends": //$NON-NLS-1$
				if (INTERFACE_HEADER.matcher(code).find())
					return info(CompletionInformation.CompletionCategory.IMPLEMENTED_INTERFACE_NAME, start, containing, types(false, true), false);
				return info(CompletionInformation.CompletionCategory.BASE_CLASS_NAME, start, containing, types(true, false), false);
			case "implements": //$NON-NLS-1$
				return info(CompletionInformation.CompletionCategory.IMPLEMENTED_INTERFACE_NAME, start, containing, types(false, true), false);
			case "return": //$NON-NLS-1$
				return info(CompletionInformation.CompletionCategory.RETURN_VALUE, start, containing, null, staticContext);
			case "as": //$NON-NLS-1$
			case "is": //$NON-NLS-1$
			case "instanceof": //$NON-NLS-1$
				return info(CompletionInformation.CompletionCategory.TYPE, start, containing, types(true, true), false);
			case "namespace": //$NON-NLS-1$
				if (wordBefore(skipSpaceBack(before - word.length())).equals("use")) //$NON-NLS-1$
					return info(CompletionInformation.CompletionCategory.NAMESPACES, start, containing, namespaces(), false);
				break;
			default:
				break;
		}
		if (IMPLEMENTS_LIST.matcher(code).find())
			return info(CompletionInformation.CompletionCategory.IMPLEMENTED_INTERFACE_NAME, start, containing, types(false, true), false);
		if (INTERFACE_HEADER.matcher(code).find())
			return info(CompletionInformation.CompletionCategory.IMPLEMENTED_INTERFACE_NAME, start, containing, types(false, true), false);
		if (before > 0 && fCode.charAt(before - 1) == ':' && (before < 2 || fCode.charAt(before - 2) != ':'))
			return info(CompletionInformation.CompletionCategory.TYPE, start, containing, types(true, true), false);

		// the arguments of a call
		Call call = enclosingCall(start);
		if (call != null)
		{
			if (call.fName.equals("addEventListener") && call.fArgument <= 1) //$NON-NLS-1$
			{
				if (call.fArgument == 0)
				{
					IClassDefinition target = callTargetClass(call);
					return info(CompletionInformation.CompletionCategory.EVENT_LISTENERS, start, containing,
							target == null ? null : new IDefinition[] { target }, false);
				}
				return new CompletionInformation(CompletionInformation.CompletionCategory.EVENT_HANDLER, start, callNode(call), null,
						staticContext, null);
			}
			if ((call.fName.equals("setStyle") || call.fName.equals("getStyle") || call.fName.equals("clearStyle")) && call.fArgument == 0) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			{
				IClassDefinition target = callTargetClass(call);
				return info(CompletionInformation.CompletionCategory.STYLES, start, containing,
						target == null ? null : new IDefinition[] { target }, false);
			}
			IFunctionCallNode node = callNode(call);
			if (node != null)
				return new CompletionInformation(CompletionInformation.CompletionCategory.FUNCTION_CALL_ARGUMENT, start, node, null,
						staticContext, null);
		}
		return new CompletionInformation(CompletionInformation.CompletionCategory.LOCAL, start, containing, null, staticContext, null);
	}

	private static CompletionInformation info(CompletionInformation.CompletionCategory category, int start, IASNode node,
			IDefinition[] definitions, boolean staticContext)
	{
		return new CompletionInformation(category, start, node, definitions, staticContext, null);
	}

	private int lineStart(int offset)
	{
		int p = offset;
		while (p > 0 && fCode.charAt(p - 1) != '\n')
			p--;
		return p;
	}

	/** Whether the offset is in a static function. */
	private boolean isInStaticFunction()
	{
		IASNode function = fInfo.getContainingNodeOfType(IFunctionNode.class);
		IDefinition definition = function == null ? null : ((IFunctionNode) function).getDefinition();
		return definition != null && definition.hasModifier(ASModifier.STATIC);
	}

	/** The completion in a metadata tag ("[Name" or "[Name(attributes") at the start of a statement; null if not in one. */
	private CompletionInformation metadataInfo(int start)
	{
		int p = start;
		int parens = 0;
		int open = -1;
		while (p > 0)
		{
			char c = fCode.charAt(p - 1);
			if (c == ']' || c == ';' || c == '{' || c == '}')
				return null;
			if (c == ')')
				parens++;
			else if (c == '(')
			{
				if (parens == 0)
					open = p - 1;
				else
					parens--;
			}
			else if (c == '[')
			{
				// a metadata tag's '[' starts a statement: only white space after the last ';', '{', '}' or ']'
				int q = skipSpaceBack(p - 1);
				char previous = q == 0 ? ';' : fCode.charAt(q - 1);
				if (previous != ';' && previous != '{' && previous != '}' && previous != ']')
					return null;
				String name = fCode.substring(p, open < 0 ? start : open).trim();
				if (open < 0)
				{
					if (!name.matches("[\\w$]*")) //$NON-NLS-1$
						return null;
					return info(CompletionInformation.CompletionCategory.METADATA_NAME, start, decoratedNode(p - 1), null, false);
				}
				if (!name.matches("[\\w$]+")) //$NON-NLS-1$
					return null;
				IASNode node = fInfo.getRootNode() == null ? null : fInfo.getRootNode().getContainingNode(p);
				while (node != null && !(node instanceof IMetaTagNode))
					node = node.getParent();
				return node == null ? null : info(CompletionInformation.CompletionCategory.METADATA_ATTRIBUTE, start, node, null, false);
			}
			p--;
		}
		return null;
	}

	/** The definition node a metadata tag at that offset decorates: the one that follows it, or else the enclosing one. */
	private IASNode decoratedNode(int bracket)
	{
		IASNode root = fInfo.getRootNode();
		if (root == null)
			return null;
		IASNode node = root.getContainingNode(bracket);
		while (node != null && !(node instanceof IDefinitionNode) && !(node instanceof IScopedNode))
			node = node.getParent();
		if (node instanceof IScopedNode)
		{
			IASNode next = node.getSucceedingNode(bracket);
			if (next instanceof IDefinitionNode)
				return next;
			node = node.getParent();
			while (node != null && !(node instanceof IDefinitionNode))
				node = node.getParent();
		}
		return node;
	}

	// --- definitions ---

	/** The innermost scope around the node offset. */
	private IASScope scope()
	{
		IASNode node = fInfo.getContainingNode();
		if (node == null)
			node = fInfo.getRootNode();
		while (node != null && !(node instanceof IScopedNode))
			node = node.getParent();
		return node == null ? null : ((IScopedNode) node).getScope();
	}

	/** The definition a name stands for as seen from the offset; null if none. */
	private IDefinition lookup(String name)
	{
		IASScope scope = scope();
		if (scope == null || name.isEmpty())
			return null;
		ASDefinitionFilter filter = new ASDefinitionFilter(ASDefinitionFilter.ClassificationValue.ALL,
				ASDefinitionFilter.SearchScopeValue.ALL_SCOPES, ASDefinitionFilter.AccessValue.ALL, fInfo.getContainingNode());
		return ASScopeUtils.findDefinitionByName(scope, fCompilerProject, name, filter);
	}

	/** The classes and/or interfaces of the project. */
	private IDefinition[] types(boolean classes, boolean interfaces)
	{
		List<IDefinition> result = new ArrayList<IDefinition>();
		if (fProject == null)
			return new IDefinition[0];
		if (classes)
			result.addAll(Arrays.asList(((IClassNameIndex) fProject.getIndex("className")).getAllClasses(false))); //$NON-NLS-1$
		if (interfaces)
			result.addAll(Arrays.asList(((IInterfaceNameIndex) fProject.getIndex("interface")).getAllInterfaces(false))); //$NON-NLS-1$
		return result.toArray(new IDefinition[result.size()]);
	}

	/** The namespaces in scope and those of the project. */
	private IDefinition[] namespaces()
	{
		Set<IDefinition> result = new LinkedHashSet<IDefinition>();
		IASScope scope = scope();
		if (scope != null)
		{
			List<IDefinition> all = new ArrayList<IDefinition>();
			ASScopeUtils.findAllDefinitions(scope, fCompilerProject, new ASDefinitionFilter(ASDefinitionFilter.ClassificationValue.ALL,
					ASDefinitionFilter.SearchScopeValue.ALL_SCOPES, ASDefinitionFilter.AccessValue.ALL, fInfo.getContainingNode()), all);
			for (IDefinition definition : all)
			{
				if (definition instanceof INamespaceDefinition)
					result.add(definition);
			}
		}
		if (fProject != null)
		{
			INamespaceNameIndex index = (INamespaceNameIndex) fProject.getIndex("namespaceIndex"); //$NON-NLS-1$
			for (IClassDefinition type : ((IClassNameIndex) fProject.getIndex("className")).getAllClasses()) //$NON-NLS-1$
				result.addAll(Arrays.asList(index.getByShortName(type.getBaseName())));
		}
		return result.toArray(new IDefinition[result.size()]);
	}

	/**
	 * What an import of "prefix.name" can bring in: the packages under the prefix and the package-level
	 * definitions of the prefix's package.
	 */
	private IDefinition[] importables(String typed)
	{
		int dot = typed.lastIndexOf('.');
		String prefix = dot < 0 ? "" : typed.substring(0, dot); //$NON-NLS-1$
		List<IDefinition> result = new ArrayList<IDefinition>();
		if (fProject == null)
			return new IDefinition[0];
		Set<String> packages = new TreeSet<String>();
		List<IDefinition> all = new ArrayList<IDefinition>();
		all.addAll(Arrays.asList(((IClassNameIndex) fProject.getIndex("className")).getAllClasses(false))); //$NON-NLS-1$
		all.addAll(Arrays.asList(((IInterfaceNameIndex) fProject.getIndex("interface")).getAllInterfaces(false))); //$NON-NLS-1$
		for (IDefinition definition : all)
		{
			String packageName = definition.getPackageName();
			if (packageName.equals(prefix))
				result.add(definition);
			else if (prefix.isEmpty() ? !packageName.isEmpty() : packageName.startsWith(prefix + ".")) //$NON-NLS-1$
			{
				String rest = prefix.isEmpty() ? packageName : packageName.substring(prefix.length() + 1);
				packages.add((prefix.isEmpty() ? "" : prefix + ".") + rest.split("\\.")[0]); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
		}
		IPackageNameIndex packageIndex = (IPackageNameIndex) fProject.getIndex("packageName"); //$NON-NLS-1$
		for (String packageName : packages)
		{
			IPackageDefinition definition = packageIndex.getByQualifiedName(packageName);
			if (definition != null)
				result.add(definition);
		}
		return result.toArray(new IDefinition[result.size()]);
	}

	/** The functions the enclosing class can override: those of its base classes, not private, static or final. */
	private IDefinition[] overridables()
	{
		IASNode classNode = fInfo.getContainingNodeOfType(ICommonClassNode.class);
		IDefinition classDefinition = classNode == null ? null : ((ICommonClassNode) classNode).getDefinition();
		if (!(classDefinition instanceof IClassDefinition))
			return new IDefinition[0];
		IClassDefinition base = ((IClassDefinition) classDefinition).resolveBaseClass(fCompilerProject);
		if (base == null)
			return new IDefinition[0];
		List<IDefinition> result = new ArrayList<IDefinition>();
		IDefinition[] members = MemberedDefinitionUtils.getAllMembers(base, fCompilerProject,
				ASDefinitionFilter.createInheritedMemberFilter(base, ASDefinitionFilter.ClassificationValue.FUNCTIONS, false));
		if (members != null)
		{
			for (IDefinition member : members)
			{
				if (member instanceof IFunctionDefinition && !((IFunctionDefinition) member).isConstructor() && !member.isPrivate()
						&& !member.hasModifier(ASModifier.STATIC) && !member.hasModifier(ASModifier.FINAL))
					result.add(member);
			}
		}
		return result.toArray(new IDefinition[result.size()]);
	}

	/** A resolved expression: the type whose members it has, and whether it names the type itself. */
	private static final class Target
	{
		final ITypeDefinition fType;
		final boolean fStatic;

		Target(ITypeDefinition type, boolean isStatic)
		{
			fType = type;
			fStatic = isStatic;
		}
	}

	/**
	 * The expression that ends at the offset (the '.' of a member access): a chain of names, "this",
	 * "super", calls and indexing, resolved from the offset's scope; null if it resolves to no type.
	 */
	private Target resolveExpressionBefore(int end)
	{
		List<String> names = new ArrayList<String>();
		List<Boolean> calls = new ArrayList<Boolean>();
		int p = end;
		while (true)
		{
			p = skipSpaceBack(p);
			boolean call = false;
			if (p > 0 && (fCode.charAt(p - 1) == ')' || fCode.charAt(p - 1) == ']'))
			{
				char close = fCode.charAt(p - 1);
				int open = matchingOpen(p - 1, close == ')' ? '(' : '[', close);
				if (open < 0)
					return null;
				call = close == ')';
				if (close == ']')
				{
					// indexing gives an element of unknown type
					return null;
				}
				p = skipSpaceBack(open);
			}
			String name = wordBefore(p);
			if (name.isEmpty())
				return null;
			names.add(0, name);
			calls.add(0, call);
			p = skipSpaceBack(p - name.length());
			if (p > 0 && fCode.charAt(p - 1) == '.' && (p < 2 || fCode.charAt(p - 2) != '.'))
			{
				p--;
				continue;
			}
			break;
		}
		return resolveChain(names, calls);
	}

	private int matchingOpen(int closeOffset, char open, char close)
	{
		int depth = 0;
		for (int i = closeOffset; i >= 0; i--)
		{
			char c = fCode.charAt(i);
			if (c == close)
				depth++;
			else if (c == open && --depth == 0)
				return i;
		}
		return -1;
	}

	private Target resolveChain(List<String> names, List<Boolean> calls)
	{
		Target current = null;
		int i = 0;
		String first = names.get(0);
		IASNode classNode = fInfo.getContainingNodeOfType(ICommonClassNode.class);
		IDefinition enclosing = classNode == null ? null : ((ICommonClassNode) classNode).getDefinition();
		if (first.equals("this")) //$NON-NLS-1$
			current = enclosing instanceof ITypeDefinition ? new Target((ITypeDefinition) enclosing, false) : null;
		else if (first.equals("super")) //$NON-NLS-1$
		{
			IClassDefinition base = enclosing instanceof IClassDefinition ? ((IClassDefinition) enclosing).resolveBaseClass(fCompilerProject) : null;
			current = base == null ? null : new Target(base, false);
		}
		else
		{
			IDefinition definition = lookup(first);
			if (definition == null)
			{
				// a qualified name: the longest run of names that names a package-level definition
				for (int j = names.size() - 1; j > 0 && definition == null; j--)
				{
					String qualified = String.join(".", names.subList(0, j + 1)); //$NON-NLS-1$
					definition = fProject == null ? null : ((IQualifiedNameIndex) fProject.getIndex("qualifiedNameIndex")).getByQualifedName(qualified); //$NON-NLS-1$
					if (definition != null)
						i = j;
				}
			}
			current = targetOf(definition, calls.get(i));
		}
		for (i++; i < names.size() && current != null; i++)
		{
			IDefinition member = MemberedDefinitionUtils.getMemberByName(current.fType, fCompilerProject, names.get(i),
					ASDefinitionFilter.createInheritedMemberFilter(current.fType, ASDefinitionFilter.ClassificationValue.ALL, false));
			current = targetOf(member, calls.get(i));
		}
		return current;
	}

	/** The target a definition gives: a type names itself (static), a function called its return type, else its type. */
	private Target targetOf(IDefinition definition, boolean called)
	{
		if (definition == null)
			return null;
		if (definition instanceof IClassDefinition || definition instanceof IInterfaceDefinition)
		{
			if (called)
				return new Target((ITypeDefinition) definition, false);
			return new Target((ITypeDefinition) definition, true);
		}
		ITypeDefinition type;
		if (definition instanceof IFunctionDefinition && called)
			type = ((IFunctionDefinition) definition).resolveReturnType(fCompilerProject);
		else
			type = definition.resolveType(fCompilerProject);
		return type == null ? null : new Target(type, false);
	}

	/**
	 * The members of the target's type: the static ones for a type named, else the others; private
	 * ones only from the type's own code, protected ones only from a subclass's.
	 */
	private IDefinition[] members(Target target)
	{
		IDefinition[] all = MemberedDefinitionUtils.getAllMembers(target.fType, fCompilerProject,
				ASDefinitionFilter.createInheritedMemberFilter(target.fType, ASDefinitionFilter.ClassificationValue.ALL, false));
		if (all == null)
			return new IDefinition[0];
		IASNode classNode = fInfo.getContainingNodeOfType(ICommonClassNode.class);
		IDefinition enclosing = classNode == null ? null : ((ICommonClassNode) classNode).getDefinition();
		boolean own = enclosing != null && enclosing.getQualifiedName().equals(target.fType.getQualifiedName());
		boolean subclass = enclosing instanceof ITypeDefinition
				&& ((ITypeDefinition) enclosing).isInstanceOf(target.fType.getQualifiedName(), fCompilerProject);
		List<IDefinition> result = new ArrayList<IDefinition>();
		for (IDefinition member : all)
		{
			if (member.hasModifier(ASModifier.STATIC) != target.fStatic)
				continue;
			if (member instanceof IFunctionDefinition && ((IFunctionDefinition) member).isConstructor())
				continue;
			if (member.isPrivate() && !own || member.isProtected() && !subclass)
				continue;
			result.add(member);
		}
		return result.toArray(new IDefinition[result.size()]);
	}

	// --- calls ---

	/** A call whose argument list the offset is in. */
	private static final class Call
	{
		final String fName;
		final int fNameStart;
		final int fOpen;
		final int fArgument;

		Call(String name, int nameStart, int open, int argument)
		{
			fName = name;
			fNameStart = nameStart;
			fOpen = open;
			fArgument = argument;
		}
	}

	/** The innermost call whose unclosed '(' is before the offset, in the same statement; null if none. */
	private Call enclosingCall(int offset)
	{
		int depth = 0;
		int commas = 0;
		for (int i = offset - 1; i >= 0; i--)
		{
			char c = fCode.charAt(i);
			if (c == ')' || c == ']')
				depth++;
			else if (c == '[')
			{
				if (depth == 0)
					return null;
				depth--;
			}
			else if (c == ',' && depth == 0)
				commas++;
			else if (c == ';' || c == '{' || c == '}')
				return null;
			else if (c == '(')
			{
				if (depth > 0)
				{
					depth--;
					continue;
				}
				int nameEnd = skipSpaceBack(i);
				String name = wordBefore(nameEnd);
				if (name.isEmpty() || NON_CALL_KEYWORDS.contains(name))
					return null;
				return new Call(name, nameEnd - name.length(), i, commas);
			}
		}
		return null;
	}

	/** The call's node in the tree; null if the tree has none there. */
	private IFunctionCallNode callNode(Call call)
	{
		IASNode root = fInfo.getRootNode();
		IASNode node = root == null ? null : root.getContainingNode(call.fOpen);
		while (node != null && !(node instanceof IFunctionCallNode))
			node = node.getParent();
		return (IFunctionCallNode) node;
	}

	/** The class of the object a call is made on: the expression before ".name(", or the enclosing class. */
	private IClassDefinition callTargetClass(Call call)
	{
		int p = skipSpaceBack(call.fNameStart);
		if (p > 0 && fCode.charAt(p - 1) == '.')
		{
			Target target = resolveExpressionBefore(p - 1);
			return target != null && target.fType instanceof IClassDefinition ? (IClassDefinition) target.fType : null;
		}
		IASNode classNode = fInfo.getContainingNodeOfType(ICommonClassNode.class);
		IDefinition enclosing = classNode == null ? null : ((ICommonClassNode) classNode).getDefinition();
		return enclosing instanceof IClassDefinition ? (IClassDefinition) enclosing : null;
	}

	/** The function a call whose arguments the offset is in calls (a class's constructor for "new C("); null if none. */
	ContextInformation getContextInfo()
	{
		Call call = enclosingCall(fOffset);
		if (call == null)
			return null;
		IDefinition called;
		int p = skipSpaceBack(call.fNameStart);
		if (p > 0 && fCode.charAt(p - 1) == '.')
		{
			Target target = resolveExpressionBefore(p - 1);
			called = target == null ? null : MemberedDefinitionUtils.getMemberByName(target.fType, fCompilerProject, call.fName,
					ASDefinitionFilter.createInheritedMemberFilter(target.fType, ASDefinitionFilter.ClassificationValue.ALL, false));
		}
		else
			called = lookup(call.fName);
		IFunctionDefinition function = CodeModelSupport.toFunctionDefinition(called);
		if (function == null)
			return null;
		return new ContextInformation(callNode(call), new IDefinition[] { function });
	}
}
