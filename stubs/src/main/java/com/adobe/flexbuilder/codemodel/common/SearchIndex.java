package com.adobe.flexbuilder.codemodel.common;

import com.adobe.flash.compiler.common.XMLName;
import com.adobe.flash.compiler.definitions.IClassDefinition;
import com.adobe.flash.compiler.definitions.IDefinition;
import com.adobe.flash.compiler.definitions.IFunctionDefinition;
import com.adobe.flash.compiler.definitions.IMetadataDefinition;
import com.adobe.flash.compiler.definitions.INamespaceDefinition;
import com.adobe.flash.compiler.definitions.IPackageDefinition;
import com.adobe.flash.compiler.definitions.IParameterDefinition;
import com.adobe.flash.compiler.definitions.IStyleDefinition;
import com.adobe.flash.compiler.definitions.IVariableDefinition;
import com.adobe.flash.compiler.filespecs.FileSpecification;
import com.adobe.flash.compiler.filespecs.IFileSpecification;
import com.adobe.flash.compiler.mxml.IStateDefinitionBase;
import com.adobe.flash.compiler.mxml.MXMLData;
import com.adobe.flash.compiler.mxml.MXMLDialect;
import com.adobe.flash.compiler.mxml.MXMLNamespaceAttributeData;
import com.adobe.flash.compiler.mxml.MXMLTagAttributeData;
import com.adobe.flash.compiler.mxml.MXMLTagData;
import com.adobe.flash.compiler.mxml.MXMLUnitData;
import com.adobe.flash.compiler.scopes.IASScope;
import com.adobe.flash.compiler.tree.as.FileNode;
import com.adobe.flash.compiler.tree.as.IASNode;
import com.adobe.flash.compiler.tree.as.IDefinitionNode;
import com.adobe.flash.compiler.tree.as.IFileNode;
import com.adobe.flash.compiler.tree.as.IBinaryOperatorNode;
import com.adobe.flash.compiler.tree.as.IExpressionNode;
import com.adobe.flash.compiler.tree.as.IFunctionCallNode;
import com.adobe.flash.compiler.tree.as.IIdentifierNode;
import com.adobe.flash.compiler.tree.as.IImportNode;
import com.adobe.flash.compiler.tree.as.ILiteralNode;
import com.adobe.flash.compiler.tree.as.IMemberAccessExpressionNode;
import com.adobe.flash.compiler.tree.as.IOperatorNode;
import com.adobe.flash.compiler.tree.as.IPackageNode;
import com.adobe.flash.compiler.tree.as.IScopedNode;
import com.adobe.flash.compiler.tree.mxml.IMXMLFileNode;
import com.adobe.flash.compiler.tree.mxml.MXMLFileNode;
import com.adobe.flexbuilder.codemodel.css.CSSOffsetInformation;
import com.adobe.flexbuilder.codemodel.css.ICSSData;
import com.adobe.flexbuilder.codemodel.css.ICSSNamespaceData;
import com.adobe.flexbuilder.codemodel.css.ICSSRuleSetData;
import com.adobe.flexbuilder.codemodel.definitions.filters.ASDefinitionFilter;
import com.adobe.flexbuilder.codemodel.definitions.links.IDefinitionLink;
import com.adobe.flexbuilder.codemodel.indices.ISearchIndex;
import com.adobe.flexbuilder.codemodel.internal.common.SourceText;
import com.adobe.flexbuilder.codemodel.scopes.ASScopeUtils;
import com.adobe.flexbuilder.codemodel.search.AdvancedSearchFilter;
import com.adobe.flexbuilder.codemodel.search.CollectorAdapter;
import com.adobe.flexbuilder.codemodel.search.IDefinitionOccurrence;
import com.adobe.flexbuilder.codemodel.search.IDefinitionRelativeLocation;
import com.adobe.flexbuilder.codemodel.search.ISearchProgressListener;
import com.adobe.flexbuilder.codemodel.search.ITextualDefinitionOccurrence;
import com.adobe.flexbuilder.codemodel.search.SearchFilter;
import com.adobe.flexbuilder.codemodel.search.SearchScope;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Part of the stand-in code model (see CMProject): a project's search index
 * (IProject.getIndex("searchIndex")). It looks at the files of the scope: one file, or all the project's
 * .as, .mxml and .css files (see CMProject.searchFiles). It reports, in the order of the files and of the
 * offsets in each:
 * <ul>
 * <li>in ActionScript (.as files and the Script blocks of .mxml files): as a declaration, the name of a
 * definition node whose definition is the one searched for (a class's constructor counts as its class);
 * as a reference, each identifier of that name, or dotted name ending in it (a.b.C in an import or a
 * type), that resolves (see IExpressionNode.resolve) to the definition searched for, or that follows
 * ns:: where ns is the definition's namespace; for a namespace, its name in front of a definition it
 * decorates (ns function f()) and before :: (ns::name) where it resolves to it; for a package, the
 * name of an import of it or of one of its definitions; for an event, style or effect, the name="s" of
 * its metadata tag, and for a style the string of a setStyle, getStyle or clearStyle call; for a state, a string assigned to
 * currentState or handed to setCurrentState in its file (an occurrence in a string spans its text);</li>
 * <li>for a search of more than one file, in MXML markup (the occurrence's node is the MXML file node):
 * the name of each open and end tag of a class (namespace "a.b.*" or "*"), an attribute value that is
 * a class's qualified name, an attribute named after a property, event, style or effect on a tag of its
 * class (or a subclass), and a state's name where a State tag declares it, an attribute's state suffix
 * (label.over), an includeIn or excludeFrom list and a currentState, fromState or toState value names
 * it; for a package, the package part of an xmlns="a.b.*" value (without node);</li>
 * <li>for a search of more than one file, in CSS (.css files and the Style blocks of .mxml files,
 * without node): a type selector naming a class (prefix|Name with the @namespace of the prefix "a.b.*",
 * or the default namespace; a name without any namespace declared matches by name), a ClassReference
 * of its qualified name, and the declarations of a style in the rule sets of its class (or a
 * subclass);</li>
 * <li>with string matches (see SearchFilter), a package-level definition's qualified name written
 * anywhere else in the file, as an ITextualDefinitionOccurrence.</li>
 * </ul>
 * An occurrence spans the name (the dotted name, for a qualified one). Two definitions are the same when
 * they have the same qualified name and kind and come from the same place of the same file, so a
 * definition found in an older tree of a file still matches (two classes of an .mxml file: the same
 * qualified name; two states: the same name in the same file).
 */
final class SearchIndex implements ISearchIndex
{
	private static final Pattern CLASS_REFERENCE = Pattern.compile("ClassReference\\s*\\(\\s*[\"']([^\"')]*)[\"']"); //$NON-NLS-1$

	/** A type selector: at the start of a compound selector, an optional prefix and bar, then a name. */
	private static final Pattern TYPE_SELECTOR = Pattern.compile("(?:^|(?<=[\\s,>+~]))(?:([\\w-]*|\\*)\\|)?([A-Za-z_][\\w-]*)"); //$NON-NLS-1$

	/** A name in an includeIn, excludeFrom or stateGroups list. */
	private static final Pattern STATE_LIST_ITEM = Pattern.compile("[^,\\s]+"); //$NON-NLS-1$

	/** The calls whose string argument names a style. */
	private static final Set<String> STYLE_CALLS = new HashSet<String>(Arrays.asList("setStyle", "getStyle", "clearStyle")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	private final CMProject fProject;

	SearchIndex(CMProject project)
	{
		fProject = project;
	}

	@Override
	public void getOccurrences(IDefinitionLink link, SearchScope scope, SearchFilter filter, CollectorAdapter collector)
	{
		IDefinition definition = link == null ? null : link.resolveLink();
		if (definition != null)
			getOccurrences(definition, scope, filter, collector);
	}

	@Override
	public void getOccurrences(IDefinition definition, SearchScope scope, SearchFilter filter, CollectorAdapter collector)
	{
		if (definition == null || collector == null)
			return;
		definition = searched(definition);
		ISearchProgressListener listener = collector instanceof ISearchProgressListener ? (ISearchProgressListener) collector : null;
		List<String> files = files(scope);
		boolean markup = scope == null || !scope.isFileScope();
		if (listener != null)
		{
			listener.searchAboutToBegin();
			listener.searchStarted(files.size());
		}
		try
		{
			ClassMemo classes = new ClassMemo();
			int fileNumber = 0;
			for (String path : files)
			{
				if (listener != null && listener.isCancelled())
					return;
				List<Span> occurrences;
				synchronized (CMFactory.getLockObject())
				{
					occurrences = occurrencesIn(path, definition, filter, markup, classes);
				}
				if (listener != null)
					listener.fileSearched(++fileNumber);
				for (Span occurrence : occurrences)
				{
					if (listener != null && listener.isCancelled())
						return;
					collector.addOccurrence(occurrence);
				}
			}
		}
		finally
		{
			if (listener != null)
				listener.searchFinished();
		}
	}

	/** The definition a search is made for: a constructor stands for its class. */
	private static IDefinition searched(IDefinition definition)
	{
		if (definition instanceof IFunctionDefinition && ((IFunctionDefinition) definition).isConstructor()
				&& definition.getParent() instanceof IClassDefinition)
			return definition.getParent();
		return definition;
	}

	/** The files of the scope: its file, or the project's search files (its file first if it is none of them). */
	private List<String> files(SearchScope scope)
	{
		String path = scope == null || scope.getPath() == null ? null : CMProject.normalize(scope.getPath().toOSString());
		if (scope != null && scope.isFileScope())
			return path == null ? Collections.<String> emptyList() : Collections.singletonList(path);
		List<String> files = fProject.searchFiles();
		if (path != null && (path.endsWith(".as") || path.endsWith(".mxml")) && !files.contains(path)) //$NON-NLS-1$ //$NON-NLS-2$
			files.add(0, path);
		return files;
	}

	/** The occurrences in the file at that path, in the order of their offsets. */
	private List<Span> occurrencesIn(String path, IDefinition definition, SearchFilter filter, boolean markup, ClassMemo classes)
	{
		List<Span> out = new ArrayList<Span>();
		SourceFile file = new SourceFile(path);
		IFileNode fileNode = null;
		if (path.endsWith(".as") || path.endsWith(".mxml")) //$NON-NLS-1$ //$NON-NLS-2$
		{
			fileNode = fProject.fileNode(path);
			if (fileNode != null)
				collect(fileNode, definition, filter, file, out);
			if (definition instanceof IMetadataDefinition && filter.includeDeclarations())
				collectMetadataDeclaration(file, fileNode, definition, out);
		}
		if (markup)
		{
			if (fileNode instanceof MXMLFileNode && ((MXMLFileNode) fileNode).getMXMLData() != null)
				collectMarkup(path, (MXMLFileNode) fileNode, definition, filter, classes, out);
			else if (path.endsWith(".css")) //$NON-NLS-1$
			{
				String text = file.text();
				if (text != null)
					collectCSS(path, null, text, CSSOffsetInformation.getCSSData(text, 0), 0, text.length(), definition, filter, classes, out);
			}
		}
		if (filter.includeStringMatches())
			collectText(file, fileNode, definition, out);
		out.sort(Comparator.comparingInt(Span::getStart));
		return out;
	}

	// ActionScript

	/** The occurrences in the tree under the node. */
	private void collect(IASNode node, IDefinition definition, SearchFilter filter, SourceFile file, List<Span> out)
	{
		if (node instanceof IIdentifierNode && ((IIdentifierNode) node).getName() != null && ((IIdentifierNode) node).getName().contains("::")) //$NON-NLS-1$
			collectQualified((IIdentifierNode) node, definition, filter, out);
		else if (node instanceof IDefinitionNode && definition instanceof INamespaceDefinition
				&& definition.getBaseName().equals(((IDefinitionNode) node).getNamespace()))
			collectNamespaceDecoration((IDefinitionNode) node, definition, filter, out);
		if (node instanceof IIdentifierNode)
		{
			IIdentifierNode identifier = (IIdentifierNode) node;
			if (namesDefinition(identifier.getName(), definition) && accepted(node, filter))
			{
				IASNode parent = node.getParent();
				IDefinition declared = parent instanceof IDefinitionNode ? ((IDefinitionNode) parent).getDefinition() : null;
				if (declared != null && declared.getNameStart() == node.getStart())
				{
					if (filter.includeDeclarations() && same(searched(declared), definition))
						out.add(new Occurrence(identifier, definition, fProject));
				}
				else if (filter.includeReferences() && (definition instanceof IPackageDefinition ? importsFrom(identifier, definition)
						: namesMXMLClass(identifier, definition, file) || same(searched(identifier.resolve(fProject.getCompilerProject())), definition)))
					out.add(new Occurrence(identifier, definition, fProject));
			}
		}
		else if (node instanceof ILiteralNode && definition instanceof IStyleDefinition && filter.includeReferences()
				&& ((ILiteralNode) node).getLiteralType() == ILiteralNode.LiteralType.STRING
				&& definition.getBaseName().equals(((ILiteralNode) node).getValue()) && isStyleCall(node) && accepted(node, filter))
			out.add(new Occurrence(node.getSourcePath(), node.getStart() + 1, node.getStart() + 1 + definition.getBaseName().length(), node,
					(IFileNode) node.getAncestorOfType(IFileNode.class), definition, fProject));
		else if (node instanceof ILiteralNode && definition instanceof IStateDefinitionBase && filter.includeReferences()
				&& ((ILiteralNode) node).getLiteralType() == ILiteralNode.LiteralType.STRING
				&& definition.getBaseName().equals(((ILiteralNode) node).getValue()) && isStateValue(node)
				&& Objects.equals(normalizedPath(definition), CMProject.normalize(node.getSourcePath())) && accepted(node, filter))
			out.add(new Occurrence(node.getSourcePath(), node.getStart() + 1, node.getStart() + 1 + definition.getBaseName().length(), node,
					(IFileNode) node.getAncestorOfType(IFileNode.class), definition, fProject));
		for (int i = 0; i < node.getChildCount(); i++)
		{
			IASNode child = node.getChild(i);
			if (child != null)
				collect(child, definition, filter, file, out);
		}
	}

	/**
	 * A name qualified by a namespace, ns::name (or a.ns::name): the namespace part for a namespace that
	 * ns resolves to from there, the name part for a definition of that name in the namespace ns.
	 */
	private void collectQualified(IIdentifierNode identifier, IDefinition definition, SearchFilter filter, List<Span> out)
	{
		String name = identifier.getName();
		// the name as written (the parse may leave out the qualifier: a.ns::name is named "::name")
		IASNode fileNode = identifier.getAncestorOfType(IFileNode.class);
		String text = fileNode instanceof FileNode ? ((FileNode) fileNode).getText() : null;
		if (text != null && identifier.getStart() >= 0 && identifier.getEnd() <= text.length()
				&& text.substring(identifier.getStart(), identifier.getEnd()).contains("::")) //$NON-NLS-1$
			name = text.substring(identifier.getStart(), identifier.getEnd());
		int colons = name.lastIndexOf("::"); //$NON-NLS-1$
		String left = name.substring(0, colons);
		String namespace = left.substring(left.lastIndexOf('.') + 1);
		String right = name.substring(colons + 2);
		if (!filter.includeReferences() || !accepted(identifier, filter))
			return;
		if (definition instanceof INamespaceDefinition && namespace.equals(definition.getBaseName())
				&& same(resolveName(identifier, namespace), definition))
		{
			int start = identifier.getStart() + colons - namespace.length();
			out.add(new Occurrence(identifier.getSourcePath(), start, start + namespace.length(), identifier,
					(IFileNode) identifier.getAncestorOfType(IFileNode.class), definition, fProject));
		}
		else if (right.equals(definition.getBaseName()) && definition.getNamespaceReference() != null
				&& namespace.equals(definition.getNamespaceReference().getBaseName()))
			out.add(new Occurrence(identifier.getSourcePath(), identifier.getEnd() - right.length(), identifier.getEnd(), identifier,
					(IFileNode) identifier.getAncestorOfType(IFileNode.class), definition, fProject));
	}

	/** The namespace written in front of a definition (ns function f()), where it resolves to the namespace. */
	private void collectNamespaceDecoration(IDefinitionNode node, IDefinition namespace, SearchFilter filter, List<Span> out)
	{
		IDefinition decorated = node.getDefinition();
		IFileNode fileNode = (IFileNode) node.getAncestorOfType(IFileNode.class);
		if (decorated == null || decorated.getNamespaceReference() == null || !(fileNode instanceof FileNode) || !filter.includeReferences()
				|| !accepted(node, filter))
			return;
		if (!same(decorated.getNamespaceReference().resolveNamespaceReference(fProject.getCompilerProject()), namespace))
			return;
		String text = ((FileNode) fileNode).getText();
		int end = Math.min(decorated.getNameStart() < 0 ? node.getEnd() : decorated.getNameStart(), text.length());
		if (node.getStart() < 0 || node.getStart() > end)
			return;
		Matcher word = Pattern.compile("(?<![\\w$])" + Pattern.quote(namespace.getBaseName()) + "(?![\\w$])").matcher(text).region(node.getStart(), end); //$NON-NLS-1$ //$NON-NLS-2$
		word.useTransparentBounds(true);
		if (word.find())
			out.add(new Occurrence(node.getSourcePath(), word.start(), word.end(), node, fileNode, namespace, fProject));
	}

	/** The definition a plain name names as seen from the node's scope; null if none. */
	private IDefinition resolveName(IASNode node, String name)
	{
		IASNode scoped = node.getAncestorOfType(IScopedNode.class);
		IASScope scope = scoped == null ? null : ((IScopedNode) scoped).getScope();
		if (scope == null)
			return null;
		return ASScopeUtils.findDefinitionByName(scope, fProject.getCompilerProject(), name, new ASDefinitionFilter(
				ASDefinitionFilter.ClassificationValue.ALL, ASDefinitionFilter.SearchScopeValue.ALL_SCOPES, ASDefinitionFilter.AccessValue.ALL, node));
	}

	/**
	 * Whether the string is assigned to currentState (currentState = "s", this.currentState = "s") or
	 * handed to setCurrentState.
	 */
	private static boolean isStateValue(IASNode literal)
	{
		IASNode parent = literal.getParent();
		if (parent instanceof IBinaryOperatorNode && ((IBinaryOperatorNode) parent).getRightOperandNode() == literal
				&& ((IBinaryOperatorNode) parent).getOperator() == IOperatorNode.OperatorType.ASSIGNMENT)
			return "currentState".equals(lastName(((IBinaryOperatorNode) parent).getLeftOperandNode())); //$NON-NLS-1$
		IASNode call = literal.getAncestorOfType(IFunctionCallNode.class);
		return call != null && "setCurrentState".equals(lastName(((IFunctionCallNode) call).getNameNode())); //$NON-NLS-1$
	}

	/** The name of an identifier, or of the last identifier of a member access (a.b.c gives c); null otherwise. */
	private static String lastName(IExpressionNode expression)
	{
		if (expression instanceof IMemberAccessExpressionNode)
			expression = ((IMemberAccessExpressionNode) expression).getRightOperandNode();
		return expression instanceof IIdentifierNode ? ((IIdentifierNode) expression).getName() : null;
	}

	/** Whether the string is an argument of a call of setStyle, getStyle or clearStyle. */
	private static boolean isStyleCall(IASNode literal)
	{
		IASNode call = literal.getAncestorOfType(IFunctionCallNode.class);
		if (call == null)
			return false;
		return STYLE_CALLS.contains(lastName(((IFunctionCallNode) call).getNameNode()));
	}

	/**
	 * The name in the metadata tag that declares an [Event], [Style] or [Effect] definition: the value of
	 * its name attribute, in its file.
	 */
	private void collectMetadataDeclaration(SourceFile file, IFileNode fileNode, IDefinition definition, List<Span> out)
	{
		String path = file.fPath;
		if (!Objects.equals(normalizedPath(definition), CMProject.normalize(path)) || definition.getStart() < 0)
			return;
		String text = file.text();
		if (text == null || definition.getEnd() > text.length())
			return;
		Matcher matcher = Pattern.compile("\\bname\\s*=\\s*[\"'](" + Pattern.quote(definition.getBaseName()) + ")[\"']").matcher(text) //$NON-NLS-1$ //$NON-NLS-2$
				.region(definition.getStart(), definition.getEnd());
		if (matcher.find())
			out.add(new Occurrence(path, matcher.start(1), matcher.end(1), null, fileNode, definition, fProject));
	}

	/**
	 * Whether the name as written may name the definition: its name, a dotted name ending in it, or for
	 * a package a wildcard import of it or a dotted name in it.
	 */
	private static boolean namesDefinition(String name, IDefinition definition)
	{
		if (name == null)
			return false;
		String baseName = definition.getBaseName();
		if (definition instanceof IPackageDefinition)
			return name.startsWith(baseName + ".") && name.indexOf('.', baseName.length() + 1) < 0; //$NON-NLS-1$
		return name.equals(baseName) || name.endsWith("." + baseName); //$NON-NLS-1$
	}

	/**
	 * Whether the identifier names the class of an MXML file, which names in ActionScript do not resolve
	 * to (the project's indices hold the classes of .as files): its qualified name, or its name where the
	 * file imports it (by name or with its package's wildcard) or is in its package.
	 */
	private static boolean namesMXMLClass(IIdentifierNode identifier, IDefinition definition, SourceFile file)
	{
		String path = definition instanceof IClassDefinition ? normalizedPath(definition) : null;
		if (path == null || !path.endsWith(".mxml")) //$NON-NLS-1$
			return false;
		String name = identifier.getName();
		if (name.equals(definition.getQualifiedName()))
			return true;
		if (!name.equals(definition.getBaseName()) || identifier.getParent() instanceof IMemberAccessExpressionNode
				&& ((IMemberAccessExpressionNode) identifier.getParent()).getRightOperandNode() == identifier)
			return false;
		IASNode packageNode = identifier.getAncestorOfType(IPackageNode.class);
		String packageName = packageNode == null ? null : ((IPackageNode) packageNode).getPackageName();
		if (definition.getPackageName().equals(packageName == null ? "" : packageName)) //$NON-NLS-1$
			return true;
		for (IImportNode importNode : file.imports(identifier.getAncestorOfType(IFileNode.class)))
		{
			String imported = importNode.getImportName();
			if (imported.equals(definition.getQualifiedName()) || (importNode.getImportTarget().isWildcard()
					&& definition.getPackageName().equals(importNode.getImportTarget().getTargetPackage())))
				return true;
		}
		return false;
	}

	/** Whether the identifier is the name of an import of the package or of one of its definitions (a.b.* or a.b.C). */
	private static boolean importsFrom(IIdentifierNode identifier, IDefinition packageDefinition)
	{
		IASNode parent = identifier.getParent();
		return parent instanceof IImportNode && ((IImportNode) parent).getImportNameNode() == identifier
				&& packageDefinition.getBaseName().equals(((IImportNode) parent).getImportTarget().getTargetPackage());
	}

	private static boolean accepted(IASNode node, SearchFilter filter)
	{
		if (!(filter instanceof AdvancedSearchFilter) || ((AdvancedSearchFilter) filter).getAdvancedSearchVisitor() == null)
			return true;
		return ((AdvancedSearchFilter) filter).getAdvancedSearchVisitor().accept(node);
	}

	/** Whether the two are the same definition (see the class comment). */
	static boolean same(IDefinition a, IDefinition b)
	{
		if (a == b)
			return true;
		if (a == null || b == null)
			return false;
		if (a instanceof IStateDefinitionBase && b instanceof IStateDefinitionBase)
			return a.getBaseName().equals(b.getBaseName()) && Objects.equals(normalizedPath(a), normalizedPath(b));
		// the class of an MXML file, from its tree or as found by its qualified name (see CMProject.findClass)
		if (a instanceof IClassDefinition && b instanceof IClassDefinition && normalizedPath(a) != null && normalizedPath(a).endsWith(".mxml")) //$NON-NLS-1$
			return Objects.equals(a.getQualifiedName(), b.getQualifiedName()) && Objects.equals(normalizedPath(a), normalizedPath(b));
		return a.getClass() == b.getClass() && Objects.equals(a.getQualifiedName(), b.getQualifiedName())
				&& Objects.equals(normalizedPath(a), normalizedPath(b)) && a.getNameStart() == b.getNameStart();
	}

	private static String normalizedPath(IDefinition definition)
	{
		String path = definition.getContainingFilePath();
		return path == null ? null : CMProject.normalize(path);
	}

	// MXML markup

	/** The occurrences in the markup of an MXML file and in its Style blocks. */
	private void collectMarkup(String path, MXMLFileNode fileNode, IDefinition definition, SearchFilter filter, ClassMemo classes, List<Span> out)
	{
		MXMLData data = fileNode.getMXMLData();
		boolean references = filter.includeReferences();
		boolean markupAccepted = accepted(fileNode, filter);
		if (definition instanceof IStateDefinitionBase)
		{
			if (markupAccepted && Objects.equals(normalizedPath(definition), CMProject.normalize(path)))
				collectStates(path, fileNode, data, definition, filter, out);
			return;
		}
		IClassDefinition owner = ownerClass(definition);
		for (MXMLUnitData unit : data.getUnits())
		{
			if (!(unit instanceof MXMLTagData))
				continue;
			MXMLTagData tag = (MXMLTagData) unit;
			if (isStyleTag(tag))
			{
				MXMLTagData end = tag.findMatchingEndTag();
				if (end != null && end.getStart() > tag.getEnd())
				{
					String css = data.getText().substring(tag.getEnd(), end.getStart());
					collectCSS(path, fileNode, data.getText(), CSSOffsetInformation.getCSSData(css, tag.getEnd()), tag.getEnd(), end.getStart(), definition, filter, classes,
							out);
				}
			}
			if (!references || !markupAccepted)
				continue;
			if (definition instanceof IClassDefinition && definition.getQualifiedName().equals(qualifiedNameOfTag(tag)))
			{
				int nameStart = tag.getNameEnd() - tag.getShortName().length();
				if (!tag.hasState() || tag.getStateStart() < 0)
					out.add(new Occurrence(path, nameStart, tag.getNameEnd(), fileNode, definition, fProject));
			}
			if (tag.isCloseTag())
				continue;
			for (MXMLTagAttributeData attribute : tag.getAttributeDatas())
			{
				if (attribute instanceof MXMLNamespaceAttributeData)
				{
					if (definition instanceof IPackageDefinition
							&& ((MXMLNamespaceAttributeData) attribute).getNamespace().equals(definition.getBaseName() + ".*") //$NON-NLS-1$
							&& attribute.getValueStart() >= 0)
						out.add(new Occurrence(path, attribute.getValueStart(), attribute.getValueStart() + definition.getBaseName().length(), null, fileNode,
								definition, fProject));
					continue;
				}
				if (definition instanceof IClassDefinition && attribute.hasValue() && attribute.getValueStart() >= 0
						&& definition.getQualifiedName().equals(attribute.getRawValue()))
					out.add(new Occurrence(path, attribute.getValueStart(), attribute.getValueEnd(), fileNode, definition, fProject));
				if (owner != null && attribute.getShortName().equals(definition.getBaseName()) && attribute.getPrefix().isEmpty())
				{
					IClassDefinition tagClass = classes.ofTag(tag);
					if (isOrExtends(tagClass, owner))
						out.add(new Occurrence(path, attribute.getNameStart(), attribute.getNameStart() + definition.getBaseName().length(), fileNode,
								definition, fProject));
				}
			}
		}
	}

	/** The occurrences of a state in the markup of its MXML file. */
	private void collectStates(String path, MXMLFileNode fileNode, MXMLData data, IDefinition state, SearchFilter filter, List<Span> out)
	{
		String name = state.getBaseName();
		for (MXMLUnitData unit : data.getUnits())
		{
			if (!(unit instanceof MXMLTagData) || ((MXMLTagData) unit).isCloseTag())
				continue;
			MXMLTagData tag = (MXMLTagData) unit;
			boolean stateTag = "State".equals(tag.getShortName()); //$NON-NLS-1$
			for (MXMLTagAttributeData attribute : tag.getAttributeDatas())
			{
				if (attribute instanceof MXMLNamespaceAttributeData)
					continue;
				if (filter.includeReferences() && attribute.hasState() && name.equals(attribute.getStateName()))
					out.add(new Occurrence(path, attribute.getStateStart(), attribute.getStateEnd(), fileNode, state, fProject));
				if (!attribute.hasValue() || attribute.getValueStart() < 0 || attribute.getRawValue() == null)
					continue;
				String attributeName = attribute.getShortName();
				if (stateTag && attributeName.equals("name")) //$NON-NLS-1$
				{
					if (filter.includeDeclarations() && name.equals(attribute.getRawValue()))
						out.add(new Occurrence(path, attribute.getValueStart(), attribute.getValueEnd(), fileNode, state, fProject));
				}
				else if (!filter.includeReferences())
					continue;
				else if (attributeName.equals("includeIn") || attributeName.equals("excludeFrom") || (stateTag && attributeName.equals("stateGroups"))) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				{
					Matcher matcher = STATE_LIST_ITEM.matcher(attribute.getRawValue());
					while (matcher.find())
					{
						if (matcher.group().equals(name))
							out.add(new Occurrence(path, attribute.getValueStart() + matcher.start(), attribute.getValueStart() + matcher.end(), fileNode, state,
									fProject));
					}
				}
				else if ((attributeName.equals("currentState") || attributeName.equals("fromState") || attributeName.equals("toState")) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						&& name.equals(attribute.getRawValue()))
					out.add(new Occurrence(path, attribute.getValueStart(), attribute.getValueEnd(), fileNode, state, fProject));
			}
		}
	}

	/** Whether the tag is an open Style tag of the language namespace without a source attribute. */
	private static boolean isStyleTag(MXMLTagData tag)
	{
		if (!tag.isOpenAndNotEmptyTag() || !"Style".equals(tag.getShortName()) || tag.getRawAttributeValue("source") != null) //$NON-NLS-1$ //$NON-NLS-2$
			return false;
		String namespace = tag.getURI();
		return namespace == null || namespace.equals(MXMLDialect.MXML_2009.getLanguageNamespace())
				|| namespace.equals(MXMLDialect.MXML_2006.getLanguageNamespace());
	}

	/** The qualified name of the class a tag of the namespace "a.b.*" or "*" names; null for other namespaces. */
	private static String qualifiedNameOfTag(MXMLTagData tag)
	{
		MXMLTagData open = tag.isCloseTag() && tag.findMatchingStartTag() != null ? tag.findMatchingStartTag() : tag;
		return qualifiedName(open.getURI(), tag.getShortName());
	}

	/** The qualified name of the class the name names in the namespace "a.b.*" or "*"; null for other namespaces. */
	private static String qualifiedName(String namespace, String name)
	{
		if (namespace == null)
			return null;
		if (namespace.equals("*")) //$NON-NLS-1$
			return name;
		if (namespace.endsWith(".*")) //$NON-NLS-1$
			return namespace.substring(0, namespace.length() - 1) + name;
		return null;
	}

	/** The class a property, event, style or effect belongs to; null for other definitions. */
	private static IClassDefinition ownerClass(IDefinition definition)
	{
		IDefinition owner = null;
		if (definition instanceof IMetadataDefinition)
			owner = ((IMetadataDefinition) definition).getDecoratedDefinition();
		else if (definition instanceof IVariableDefinition && !(definition instanceof IParameterDefinition))
			owner = definition.getParent();
		else if (definition instanceof IFunctionDefinition && !((IFunctionDefinition) definition).isConstructor())
			owner = definition.getParent();
		return owner instanceof IClassDefinition ? (IClassDefinition) owner : null;
	}

	/** Whether the class is the base class or one of its subclasses. */
	private boolean isOrExtends(IClassDefinition type, IClassDefinition base)
	{
		if (type == null || base == null)
			return false;
		return same(type, base) || type.getQualifiedName().equals(base.getQualifiedName())
				|| type.isInstanceOf(base.getQualifiedName(), fProject.getCompilerProject());
	}

	// CSS

	/**
	 * The occurrences in a parse of CSS that spans start to end of the text of the file: type selectors
	 * and ClassReferences of a class, declarations of a style.
	 */
	private void collectCSS(String path, IMXMLFileNode fileNode, String text, ICSSData css, int start, int end, IDefinition definition, SearchFilter filter,
			ClassMemo classes, List<Span> out)
	{
		if (!filter.includeReferences())
			return;
		Map<String, String> namespaces = new HashMap<String, String>();
		for (ICSSNamespaceData namespace : css.getNamespaces())
			namespaces.put(namespace.getPrefix() == null ? "" : namespace.getPrefix(), namespace.getNamespace()); //$NON-NLS-1$
		if (definition instanceof IClassDefinition)
		{
			Matcher reference = CLASS_REFERENCE.matcher(text).region(start, end);
			while (reference.find())
			{
				if (reference.group(1).equals(definition.getQualifiedName()))
					out.add(new Occurrence(path, reference.start(1), reference.end(1), null, fileNode, definition, fProject));
			}
		}
		IClassDefinition styleOwner = definition instanceof IStyleDefinition ? ownerClass(definition) : null;
		Pattern declarationPattern = null;
		for (ICSSRuleSetData ruleSet : css.getRuleSets())
		{
			String selector = ruleSet.getSelector();
			if (selector == null || selector.startsWith("@")) //$NON-NLS-1$
				continue;
			boolean ownerRule = false;
			Matcher matcher = TYPE_SELECTOR.matcher(selector);
			while (matcher.find())
			{
				String qualifiedName = qualifiedNameOfSelector(matcher.group(1), matcher.group(2), namespaces, definition);
				if (qualifiedName == null)
					continue;
				if (definition instanceof IClassDefinition && qualifiedName.equals(definition.getQualifiedName()))
					out.add(new Occurrence(path, ruleSet.getStart() + matcher.start(2), ruleSet.getStart() + matcher.end(2), null, fileNode, definition, fProject));
				if (styleOwner != null && !ownerRule)
				{
					IClassDefinition type = classes.named(qualifiedName);
					ownerRule = isOrExtends(type, styleOwner);
				}
			}
			if (ownerRule && ruleSet.getLBraceToken() != null)
			{
				int blockStart = ruleSet.getLBraceToken().getEnd();
				int blockEnd = Math.min(ruleSet.getRBraceToken() == null ? ruleSet.getEnd() : ruleSet.getRBraceToken().getStart(), text.length());
				if (declarationPattern == null)
					declarationPattern = Pattern.compile("(?:^|(?<=[{;\\s]))(" + Pattern.quote(definition.getBaseName()) + ")\\s*:"); //$NON-NLS-1$ //$NON-NLS-2$
				Matcher declaration = declarationPattern.matcher(text).region(blockStart, Math.max(blockStart, blockEnd));
				declaration.useTransparentBounds(true);
				while (declaration.find())
					out.add(new Occurrence(path, declaration.start(1), declaration.end(1), null, fileNode, definition, fProject));
			}
		}
	}

	/**
	 * The qualified name of the class a type selector names: prefix|Name with the prefix's namespace
	 * ("a.b.*" or "*"), Name in the default namespace; a name without any namespace declared (Flex 3)
	 * names the definition searched for if that has the name. Null if unknown.
	 */
	private static String qualifiedNameOfSelector(String prefix, String name, Map<String, String> namespaces, IDefinition definition)
	{
		if (prefix != null && !prefix.isEmpty() && !prefix.equals("*")) //$NON-NLS-1$
			return qualifiedName(namespaces.get(prefix), name);
		if (namespaces.containsKey("")) //$NON-NLS-1$
			return qualifiedName(namespaces.get(""), name); //$NON-NLS-1$
		if (namespaces.isEmpty() && name.equals(definition.getBaseName()))
			return definition.getQualifiedName();
		if (definition instanceof IStyleDefinition)
			return name;
		return null;
	}

	// string matches

	/** The qualified name of a package-level definition written where no other occurrence is. */
	private void collectText(SourceFile file, IFileNode fileNode, IDefinition definition, List<Span> out)
	{
		String path = file.fPath;
		String qualifiedName = definition.getQualifiedName();
		if (qualifiedName == null || qualifiedName.indexOf('.') < 0 || definition instanceof IPackageDefinition)
			return;
		String text = file.text();
		if (text == null)
			return;
		Matcher matcher = Pattern.compile("(?<![\\w.$])" + Pattern.quote(qualifiedName) + "(?![\\w$])").matcher(text); //$NON-NLS-1$ //$NON-NLS-2$
		List<Span> found = new ArrayList<Span>();
		while (matcher.find())
		{
			boolean covered = false;
			for (Span occurrence : out)
			{
				if (occurrence.getStart() < matcher.end() && matcher.start() < occurrence.getEnd())
					covered = true;
			}
			if (!covered)
				found.add(new TextualOccurrence(path, matcher.start(), matcher.end(), fileNode, definition, fProject));
		}
		out.addAll(found);
	}

	/**
	 * A file a search looks at: its current text (see SourceText.current) read at most once, and the
	 * import nodes of its tree gathered at most once.
	 */
	private static final class SourceFile
	{
		final String fPath;
		private boolean fRead;
		private String fText;
		private IASNode fImportsOf;
		private List<IImportNode> fImports;

		SourceFile(String path)
		{
			fPath = path;
		}

		/** The file's current text, read on first use; null if it cannot be read. */
		String text()
		{
			if (!fRead)
			{
				fText = SourceText.current(fPath);
				fRead = true;
			}
			return fText;
		}

		/** The import nodes of the file node (see FileNode.getImportNodes); none without one. */
		List<IImportNode> imports(IASNode fileNode)
		{
			if (fImports == null || fImportsOf != fileNode)
			{
				fImports = fileNode instanceof FileNode ? ((FileNode) fileNode).getImportNodes() : Collections.<IImportNode> emptyList();
				fImportsOf = fileNode;
			}
			return fImports;
		}
	}

	/**
	 * The classes one search looked up (null when there is none), by MXML tag name (see
	 * CMProject.findClassForTag) and by qualified name (see CMProject.findClass).
	 */
	private final class ClassMemo
	{
		private final Map<List<String>, IClassDefinition> fByTag = new HashMap<List<String>, IClassDefinition>();
		private final Map<String, IClassDefinition> fByName = new HashMap<String, IClassDefinition>();

		/** The class a tag makes an instance of; null if unknown. */
		IClassDefinition ofTag(MXMLTagData tag)
		{
			String namespace = tag.getURI();
			if (namespace == null)
				return null;
			List<String> key = Arrays.asList(namespace, tag.getShortName());
			if (!fByTag.containsKey(key))
				fByTag.put(key, fProject.findClassForTag(new XMLName(namespace, tag.getShortName())));
			return fByTag.get(key);
		}

		/** The class of that qualified name in the project; null if none. */
		IClassDefinition named(String qualifiedName)
		{
			if (!fByName.containsKey(qualifiedName))
				fByName.put(qualifiedName, fProject.findClass(qualifiedName));
			return fByName.get(qualifiedName);
		}
	}

	/**
	 * An occurrence: an identifier that names the definition, or a span of MXML markup (its node the MXML
	 * file node; none for a namespace) or CSS (no node).
	 */
	private static class Occurrence extends Span implements IDefinitionOccurrence
	{
		Occurrence(IIdentifierNode node, IDefinition definition, CMProject project)
		{
			super(node.getSourcePath(), node.getStart(), node.getEnd(), node, (IFileNode) node.getAncestorOfType(IFileNode.class), definition, project);
		}

		/** An occurrence in MXML markup or CSS; the node is the MXML file node or null. */
		Occurrence(String path, int start, int end, IFileNode fileNode, IDefinition definition, CMProject project)
		{
			super(path, start, end, fileNode, fileNode, definition, project);
		}

		Occurrence(String path, int start, int end, IASNode node, IFileNode fileNode, IDefinition definition, CMProject project)
		{
			super(path, start, end, node, fileNode, definition, project);
		}

		@Override
		public IFileSpecification getFileSpecification()
		{
			if (fFileNode != null && fFileNode.getFileSpecification() != null)
				return fFileNode.getFileSpecification();
			return new FileSpecification(fPath);
		}

		@Override
		public IDefinition getContainer()
		{
			return fDefinition;
		}

		/** The stand-in reports only names that resolve to the definition, never a same-named member of an instance of another type. */
		@Override
		public boolean isInstance()
		{
			return false;
		}

		/** The stand-in searches one definition, never its paired accessor. */
		@Override
		public boolean isAccessorMatch()
		{
			return false;
		}
	}

	/** What occurrences of both kinds have: a span of a file, its node if any, and where it stands. */
	private abstract static class Span implements IDefinitionRelativeLocation
	{
		final String fPath;
		private final int fStart;
		private final int fEnd;
		private final IASNode fNode;
		/** The tree of the file; null for a CSS file. */
		final IFileNode fFileNode;
		final IDefinition fDefinition;
		private final CMProject fProject;

		Span(String path, int start, int end, IASNode node, IFileNode fileNode, IDefinition definition, CMProject project)
		{
			fPath = path;
			fStart = start;
			fEnd = end;
			fNode = node;
			fFileNode = fileNode;
			fDefinition = definition;
			fProject = project;
		}

		@Override
		public String getPath()
		{
			return fPath;
		}

		@Override
		public int getStart()
		{
			return fStart;
		}

		@Override
		public int getEnd()
		{
			return fEnd;
		}

		@Override
		public int getLength()
		{
			return fEnd - fStart;
		}

		@Override
		public IASNode getNode()
		{
			return fNode;
		}

		/**
		 * The definition of the nearest definition node around the occurrence's node, other than the one
		 * whose name it is; in MXML markup, the class of the MXML file; null in a CSS file.
		 */
		@Override
		public IDefinition getContainingDefinition()
		{
			if (fNode == null || fNode instanceof IFileNode)
			{
				if (fFileNode instanceof IMXMLFileNode && ((IMXMLFileNode) fFileNode).getDocumentNode() != null)
					return ((IMXMLFileNode) fFileNode).getDocumentNode().getDefinition();
				return null;
			}
			IASNode node = fNode.getParent();
			if (node instanceof IDefinitionNode && ((IDefinitionNode) node).getDefinition() != null
					&& ((IDefinitionNode) node).getDefinition().getNameStart() == fNode.getStart())
				node = node.getParent();
			while (node != null && !(node instanceof IDefinitionNode))
				node = node.getParent();
			return node == null ? null : ((IDefinitionNode) node).getDefinition();
		}

		/**
		 * The name of the package block around an ActionScript occurrence ("" for a package without name);
		 * for MXML, the package of the file's folder; null elsewhere.
		 */
		@Override
		public String getPackage()
		{
			if (fNode != null && !(fNode instanceof IFileNode))
			{
				IASNode node = fNode.getAncestorOfType(IPackageNode.class);
				if (node != null)
					return ((IPackageNode) node).getPackageName() == null ? "" : ((IPackageNode) node).getPackageName(); //$NON-NLS-1$
			}
			if (fFileNode instanceof IMXMLFileNode)
			{
				String packageName = fProject.getPackageNameForFileName(fPath);
				return "*".equals(packageName) ? null : packageName; //$NON-NLS-1$
			}
			return null;
		}

		@Override
		public String toString()
		{
			return getPath() + "[" + getStart() + ", " + getLength() + "]"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
	}

	/** A qualified name written in a string, a comment or markup the search does not resolve. */
	private static final class TextualOccurrence extends Span implements ITextualDefinitionOccurrence
	{
		TextualOccurrence(String path, int start, int end, IFileNode fileNode, IDefinition definition, CMProject project)
		{
			super(path, start, end, null, fileNode, definition, project);
		}

		@Override
		public ProbableIdentifierType getProbableIdentifierType()
		{
			return ProbableIdentifierType.QUALIFIED_NAME;
		}

		/** The whole qualified name is written, so it likely is a reference. */
		@Override
		public float getMatchPotential()
		{
			return 0.75f;
		}
	}
}
