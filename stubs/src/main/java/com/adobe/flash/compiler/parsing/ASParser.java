package com.adobe.flash.compiler.parsing;

import com.adobe.flash.compiler.filespecs.IFileSpecification;
import com.adobe.flash.compiler.parsing.IASToken.ASTokenKind;
import com.adobe.flash.compiler.tree.ASTNodeID;
import com.adobe.flash.compiler.tree.as.ASNode;
import com.adobe.flash.compiler.tree.as.ClassNode;
import com.adobe.flash.compiler.tree.as.ContainerNode;
import com.adobe.flash.compiler.tree.as.DefinitionNode;
import com.adobe.flash.compiler.tree.as.DynamicAccessNode;
import com.adobe.flash.compiler.tree.as.ExpressionNode;
import com.adobe.flash.compiler.tree.as.FileNode;
import com.adobe.flash.compiler.tree.as.FunctionCallNode;
import com.adobe.flash.compiler.tree.as.FunctionNode;
import com.adobe.flash.compiler.tree.as.FunctionObjectNode;
import com.adobe.flash.compiler.tree.as.IContainerNode.ContainerType;
import com.adobe.flash.compiler.tree.as.IIdentifierNode.IdentifierType;
import com.adobe.flash.compiler.tree.as.ILiteralNode.LiteralType;
import com.adobe.flash.compiler.tree.as.IOperatorNode.OperatorType;
import com.adobe.flash.compiler.tree.as.IdentifierNode;
import com.adobe.flash.compiler.tree.as.IfNode;
import com.adobe.flash.compiler.tree.as.ImportNode;
import com.adobe.flash.compiler.tree.as.InterfaceNode;
import com.adobe.flash.compiler.tree.as.LanguageIdentifierNode;
import com.adobe.flash.compiler.tree.as.LiteralNode;
import com.adobe.flash.compiler.tree.as.MemberAccessExpressionNode;
import com.adobe.flash.compiler.tree.as.NamespaceNode;
import com.adobe.flash.compiler.tree.as.OperatorNode;
import com.adobe.flash.compiler.tree.as.PackageNode;
import com.adobe.flash.compiler.tree.as.ParameterNode;
import com.adobe.flash.compiler.tree.as.ReturnNode;
import com.adobe.flash.compiler.tree.as.ScopedBlockNode;
import com.adobe.flash.compiler.tree.as.ScopedDefinitionNode;
import com.adobe.flash.compiler.tree.as.StatementNode;
import com.adobe.flash.compiler.tree.as.TypedExpressionNode;
import com.adobe.flash.compiler.tree.as.UnaryOperatorNode;
import com.adobe.flash.compiler.tree.as.UseNamespaceNode;
import com.adobe.flash.compiler.tree.as.VariableNode;
import com.adobe.flash.compiler.tree.metadata.MetaTagNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the ActionScript compiler's parser: a small recursive-descent parser that builds the syntax
 * tree (com.adobe.flash.compiler.tree.as) of a file's text. It reads packages, imports, use namespace,
 * metadata tags, classes and interfaces with extends and implements, functions (getters, setters,
 * parameters, return types), variables and constants, namespaces, CONFIG::name blocks, the statements of
 * function bodies (if/else, return, blocks, loops, switch, try, expressions) and expressions (assignments,
 * operators, member and dynamic access, calls, new, Vector.&lt;T&gt;, literals, function expressions). It
 * never fails: incomplete or wrong text still gives a tree, and each place it could not read gives a
 * SyntaxProblem in FileNode.getProblems(). Missing names give empty identifiers, missing closing braces end
 * their block at the end of the text (or where the next class member starts).
 * <p>
 * How definitions hook in: the definitions stand-in implements IDefinitionBuilder. After each parse,
 * parse() hands the finished FileNode to the builder's buildDefinitions, which fills
 * DefinitionNode.setDefinition and ScopedBlockNode.setScope (the nodes' getDefinition and getScope answer
 * from those); ExpressionNode.resolve asks the builder's resolve. The builder is the one given to
 * setDefinitionBuilder, or else an instance (public no-argument constructor) of the class named
 * DEFAULT_DEFINITION_BUILDER, created on first use; without either, nodes have no definitions.
 */
public class ASParser
{
	/** The class of the definition builder used when none was set. */
	public static final String DEFAULT_DEFINITION_BUILDER = "com.adobe.flash.compiler.definitions.DefinitionBuilder"; //$NON-NLS-1$

	private static IDefinitionBuilder sDefinitionBuilder;
	private static boolean sBuilderLookedUp;

	/** Sets the builder of definitions for the trees parsed from now on. */
	public static synchronized void setDefinitionBuilder(IDefinitionBuilder builder)
	{
		sDefinitionBuilder = builder;
		sBuilderLookedUp = true;
	}

	/** The builder of definitions; null if there is none. */
	public static synchronized IDefinitionBuilder getDefinitionBuilder()
	{
		if (sDefinitionBuilder == null && !sBuilderLookedUp)
		{
			sBuilderLookedUp = true;
			try
			{
				Class<?> builderClass = Class.forName(DEFAULT_DEFINITION_BUILDER, true, ASParser.class.getClassLoader());
				sDefinitionBuilder = (IDefinitionBuilder)builderClass.getDeclaredConstructor().newInstance();
			}
			catch (ReflectiveOperationException | ClassCastException | LinkageError e)
			{
				// no definitions
			}
		}
		return sDefinitionBuilder;
	}

	/**
	 * Parses the text of the file into its tree, and has the definition builder build its definitions.
	 *
	 * @param fileSpec the file the text is of (for the nodes' source path); may be null
	 * @param text the file's text
	 */
	public static FileNode parse(IFileSpecification fileSpec, String text)
	{
		FileNode fileNode = new ASParser(fileSpec, text).parseFile();
		IDefinitionBuilder builder = getDefinitionBuilder();
		if (builder != null)
		{
			try
			{
				builder.buildDefinitions(fileNode);
			}
			catch (RuntimeException e)
			{
				// the tree stays usable without (some of) its definitions
			}
		}
		return fileNode;
	}

	/** Where statements and declarations stand, which decides how a block's content is read. */
	private enum Context
	{
		FILE, PACKAGE, CLASS, INTERFACE, FUNCTION
	}

	private static final Set<String> NAMESPACE_KEYWORDS = new HashSet<String>(Arrays.asList(
			"public", "private", "protected", "internal")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

	private static final Set<String> MODIFIERS = new HashSet<String>(Arrays.asList(
			"static", "final", "override", "dynamic", "native", "virtual")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$

	private static final Map<String, OperatorType> ASSIGNMENT_OPERATORS = new HashMap<String, OperatorType>();
	private static final Map<String, OperatorType> BINARY_OPERATORS = new HashMap<String, OperatorType>();
	private static final Map<String, Integer> PRECEDENCE = new HashMap<String, Integer>();
	private static final Map<String, OperatorType> PREFIX_OPERATORS = new HashMap<String, OperatorType>();

	static
	{
		for (OperatorType type : OperatorType.values())
		{
			String text = type.getOperatorText();
			if (type.name().endsWith("ASSIGNMENT")) //$NON-NLS-1$
				ASSIGNMENT_OPERATORS.put(text, type);
		}
		String[][] levels = {
				{"||"}, {"&&"}, {"|"}, {"^"}, {"&"}, {"==", "!=", "===", "!=="}, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$
				{"<", ">", "<=", ">=", "is", "as", "in", "instanceof"}, {"<<", ">>", ">>>"}, {"+", "-"}, {"*", "/", "%"}}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$ //$NON-NLS-11$ //$NON-NLS-12$ //$NON-NLS-13$ //$NON-NLS-14$ //$NON-NLS-15$
		for (int level = 0; level < levels.length; level++)
		{
			for (String text : levels[level])
				PRECEDENCE.put(text, level + 1);
		}
		for (OperatorType type : OperatorType.values())
		{
			if (PRECEDENCE.containsKey(type.getOperatorText()))
				BINARY_OPERATORS.put(type.getOperatorText(), type);
		}
		PREFIX_OPERATORS.put("!", OperatorType.LOGICAL_NOT); //$NON-NLS-1$
		PREFIX_OPERATORS.put("~", OperatorType.BITWISE_NOT); //$NON-NLS-1$
		PREFIX_OPERATORS.put("-", OperatorType.SUBTRACT); //$NON-NLS-1$
		PREFIX_OPERATORS.put("+", OperatorType.ADD); //$NON-NLS-1$
		PREFIX_OPERATORS.put("++", OperatorType.INCREMENT); //$NON-NLS-1$
		PREFIX_OPERATORS.put("--", OperatorType.DECREMENT); //$NON-NLS-1$
		PREFIX_OPERATORS.put("typeof", OperatorType.TYPEOF); //$NON-NLS-1$
		PREFIX_OPERATORS.put("void", OperatorType.VOID); //$NON-NLS-1$
		PREFIX_OPERATORS.put("delete", OperatorType.DELETE); //$NON-NLS-1$
	}

	private final IFileSpecification fFileSpec;
	private final String fText;
	/** The tokens without comments. */
	private final List<ASToken> fTokens = new ArrayList<ASToken>();
	/** For each token, the ASDoc comment right in front of it; null if none. */
	private final List<ASToken> fDocBefore = new ArrayList<ASToken>();
	private int fPos;
	/** The end of the last token read. */
	private int fLastEnd;
	private FileNode fFile;
	private int fLastProblemOffset = -1;

	private ASParser(IFileSpecification fileSpec, String text)
	{
		fFileSpec = fileSpec;
		fText = text;
		ASToken doc = null;
		for (ASToken token : new ASLexer(text).getAllTokens())
		{
			if (token.isComment())
			{
				if (token.getType() == ASToken.TYPE_ASDOC)
					doc = token;
				continue;
			}
			fTokens.add(token);
			fDocBefore.add(doc);
			doc = null;
		}
	}

	// tokens

	private ASToken la()
	{
		return fPos < fTokens.size() ? fTokens.get(fPos) : null;
	}

	private ASToken peek(int ahead)
	{
		return fPos + ahead < fTokens.size() ? fTokens.get(fPos + ahead) : null;
	}

	private boolean eof()
	{
		return fPos >= fTokens.size();
	}

	private boolean at(String text)
	{
		ASToken token = la();
		return token != null && token.is(text);
	}

	private boolean peekIs(int ahead, String text)
	{
		ASToken token = peek(ahead);
		return token != null && token.is(text);
	}

	private boolean atKind(ASTokenKind kind)
	{
		ASToken token = la();
		return token != null && token.getTokenKind() == kind;
	}

	/** Whether the token can be a name: an identifier, or a keyword where the grammar allows one (after a dot). */
	private static boolean isName(ASToken token, boolean keywordsToo)
	{
		return token != null && (token.getTokenKind() == ASTokenKind.IDENTIFIER
				|| (keywordsToo && token.getTokenKind() == ASTokenKind.KEYWORD));
	}

	private ASToken next()
	{
		ASToken token = fTokens.get(fPos++);
		fLastEnd = token.getEnd();
		return token;
	}

	/** Reads the token of that text; a problem if it is not there. */
	private boolean expect(String text)
	{
		if (at(text))
		{
			next();
			return true;
		}
		problem("'" + text + "' expected"); //$NON-NLS-1$ //$NON-NLS-2$
		return false;
	}

	/** Whether the current token stands on a later line than the last token read. */
	private boolean onNewLine()
	{
		ASToken token = la();
		return token != null && fPos > 0 && token.getLine() > fTokens.get(fPos - 1).getLine();
	}

	private void problem(String message)
	{
		ASToken token = la();
		int start = token != null ? token.getStart() : fText.length();
		if (start == fLastProblemOffset)
			return;
		fLastProblemOffset = start;
		int end = token != null ? token.getEnd() : fText.length();
		int line = token != null ? token.getLine() : lineOf(fText.length());
		String path = fFileSpec != null ? fFileSpec.getPath() : null;
		fFile.getProblems().add(new SyntaxProblem(path, start, end, line, message));
	}

	private int lineOf(int offset)
	{
		int line = 0;
		for (int i = 0; i < offset && i < fText.length(); i++)
		{
			char c = fText.charAt(i);
			if (c == '\n' || (c == '\r' && (i + 1 >= fText.length() || fText.charAt(i + 1) != '\n')))
				line++;
		}
		return line;
	}

	// node positions

	private static <T extends ASNode> T begin(T node, ASToken token)
	{
		node.setStart(token.getStart(), token.getLine(), token.getColumn());
		node.setEnd(token.getEnd());
		return node;
	}

	/** Starts the node where the last token read ends (for what is missing). */
	private <T extends ASNode> T beginEmpty(T node)
	{
		int offset = fLastEnd;
		int line = fPos > 0 ? fTokens.get(fPos - 1).getLine() : 0;
		int column = fPos > 0 ? fTokens.get(fPos - 1).getColumn() + fTokens.get(fPos - 1).getText().length() : 0;
		node.setStart(offset, line, column);
		node.setEnd(offset);
		return node;
	}

	/** Ends the node at the end of the last token read, or of its last child when that ends later. */
	private void finish(ASNode node)
	{
		int end = Math.max(node.getStart(), fLastEnd);
		if (node.getChildCount() > 0)
			end = Math.max(end, node.getChild(node.getChildCount() - 1).getEnd());
		node.setEnd(end);
	}

	// file and directives

	private FileNode parseFile()
	{
		fFile = new FileNode(fFileSpec, fText);
		while (!eof())
		{
			int before = fPos;
			parseDirective(fFile, Context.FILE);
			skipIfStuck(before);
		}
		return fFile;
	}

	/** Skips a token when nothing was read since that position, so every loop moves on. */
	private void skipIfStuck(int before)
	{
		if (fPos == before && !eof())
		{
			problem("Unexpected '" + la().getText() + "'"); //$NON-NLS-1$ //$NON-NLS-2$
			next();
		}
	}

	/** Reads one directive or statement of a block into the parent. */
	private void parseDirective(ASNode parent, Context context)
	{
		if (at(";")) //$NON-NLS-1$
		{
			next();
			return;
		}
		if (at("package") && context == Context.FILE) //$NON-NLS-1$
		{
			parsePackage(parent);
			return;
		}
		if (at("import")) //$NON-NLS-1$
		{
			parseImport(parent);
			return;
		}
		if (at("use") && peekIs(1, "namespace")) //$NON-NLS-1$ //$NON-NLS-2$
		{
			parseUseNamespace(parent);
			return;
		}
		if (atKind(ASTokenKind.IDENTIFIER) && la().getText().equals("include") && peek(1) != null //$NON-NLS-1$
				&& peek(1).getTokenKind() == ASTokenKind.STRING_LITERAL)
		{
			StatementNode include = begin(new StatementNode("include"), next()); //$NON-NLS-1$
			include.addChild(begin(new LiteralNode(LiteralType.STRING, la().getText()), next()));
			finish(include);
			parent.addChild(include);
			if (at(";")) //$NON-NLS-1$
				next();
			return;
		}
		if (isName(la(), false) && peekIs(1, "::") && isName(peek(2), false) && peekIs(3, "{")) //$NON-NLS-1$ //$NON-NLS-2$
		{
			ContainerNode config = begin(new ContainerNode(ASTNodeID.BlockID, ContainerType.CONFIG_BLOCK), next());
			next();
			next();
			next();
			parseBlockContent(config, context);
			parent.addChild(config);
			return;
		}
		if (at("[") && context != Context.FUNCTION) //$NON-NLS-1$
		{
			List<MetaTagNode> tags = new ArrayList<MetaTagNode>();
			int firstTag = fPos;
			while (at("[")) //$NON-NLS-1$
			{
				MetaTagNode tag = parseMetaTag();
				tags.add(tag);
				parent.addChild(tag);
			}
			parseDefinition(parent, context, tags, fDocBefore.get(firstTag));
			return;
		}
		if (parseDefinition(parent, context, new ArrayList<MetaTagNode>(), null))
			return;
		parseStatement(parent, context);
	}

	/**
	 * Reads a definition (with its namespace and modifiers) if one stands here; else reads nothing and
	 * answers false.
	 */
	private boolean parseDefinition(ASNode parent, Context context, List<MetaTagNode> tags, ASToken doc)
	{
		int save = fPos;
		ASToken first = la();
		if (first == null)
			return false;
		if (doc == null)
			doc = fDocBefore.get(fPos);
		String namespace = null;
		List<String> modifiers = new ArrayList<String>();
		while (!eof())
		{
			ASToken token = la();
			String text = token.getText();
			if (token.getTokenKind() == ASTokenKind.KEYWORD && NAMESPACE_KEYWORDS.contains(text))
			{
				namespace = text;
				next();
			}
			else if (token.getTokenKind() == ASTokenKind.IDENTIFIER && MODIFIERS.contains(text) && startsDefinitionAfter(1))
			{
				modifiers.add(text);
				next();
			}
			else if (isName(token, false) && peekIs(1, "::") && isName(peek(2), false) && startsDefinitionAfter(3)) //$NON-NLS-1$
			{
				// CONFIG::debug in front of a definition
				next();
				next();
				next();
			}
			else if (token.getTokenKind() == ASTokenKind.IDENTIFIER && !text.equals("namespace") && startsDefinitionAfter(1) //$NON-NLS-1$
					&& !isDefinitionStart(0))
			{
				// a namespace of the user's
				namespace = text;
				next();
			}
			else
			{
				break;
			}
		}

		DefinitionNode result;
		if (at("class")) //$NON-NLS-1$
		{
			result = parseClass(parent, first);
		}
		else if (at("interface")) //$NON-NLS-1$
		{
			result = parseInterface(parent, first);
		}
		else if (at("function") && (isName(peek(1), false) || fPos > save)) //$NON-NLS-1$
		{
			result = parseFunction(parent, first, context);
		}
		else if (at("var") || at("const")) //$NON-NLS-1$ //$NON-NLS-2$
		{
			List<VariableNode> variables = parseVariables(parent, first, true);
			for (VariableNode variable : variables)
				decorate(variable, namespace, modifiers, tags, doc);
			return true;
		}
		else if (atKind(ASTokenKind.IDENTIFIER) && la().getText().equals("namespace") && isName(peek(1), false)) //$NON-NLS-1$
		{
			result = parseNamespace(parent, first);
		}
		else
		{
			fPos = save;
			fLastEnd = save > 0 ? fTokens.get(save - 1).getEnd() : 0;
			// metadata with no definition after it stays undecorated
			return false;
		}
		decorate(result, namespace, modifiers, tags, doc);
		return true;
	}

	/** Whether a definition keyword, modifier or namespace comes that many tokens ahead. */
	private boolean startsDefinitionAfter(int ahead)
	{
		ASToken token = peek(ahead);
		if (token == null)
			return false;
		String text = token.getText();
		if (token.getTokenKind() == ASTokenKind.KEYWORD)
			return NAMESPACE_KEYWORDS.contains(text) || text.equals("class") || text.equals("interface") //$NON-NLS-1$ //$NON-NLS-2$
					|| text.equals("function") || text.equals("var") || text.equals("const"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		if (token.getTokenKind() == ASTokenKind.IDENTIFIER)
			return MODIFIERS.contains(text) || (text.equals("namespace") && isName(peek(ahead + 1), false)); //$NON-NLS-1$
		return false;
	}

	/** Whether the token that many ahead begins a definition by itself (namespace name). */
	private boolean isDefinitionStart(int ahead)
	{
		ASToken token = peek(ahead);
		return token != null && token.getText().equals("namespace") && isName(peek(ahead + 1), false); //$NON-NLS-1$
	}

	private void decorate(DefinitionNode node, String namespace, List<String> modifiers, List<MetaTagNode> tags, ASToken doc)
	{
		node.setNamespace(namespace);
		node.getModifiers().addAll(modifiers);
		for (MetaTagNode tag : tags)
		{
			node.getMetaTagNodes().add(tag);
			tag.setDecoratedDefinitionNode(node);
		}
		if (doc != null)
			node.setASDocComment(doc.getText(), doc.getStart());
	}

	private void parsePackage(ASNode parent)
	{
		PackageNode node = begin(new PackageNode(), next());
		parent.addChild(node);
		if (isName(la(), false))
			node.setNameNode(parseDottedName(false));
		else
			node.setNameNode(beginEmpty(new IdentifierNode("", IdentifierType.NAME))); //$NON-NLS-1$
		parseScopedBody(node, Context.PACKAGE);
		finish(node);
	}

	private void parseImport(ASNode parent)
	{
		ImportNode node = begin(new ImportNode(), next());
		parent.addChild(node);
		if (isName(la(), true))
		{
			node.setImportNameNode(parseDottedName(true));
		}
		else
		{
			problem("Name expected"); //$NON-NLS-1$
			node.setImportNameNode(beginEmpty(new IdentifierNode("", IdentifierType.NAME))); //$NON-NLS-1$
		}
		finish(node);
		if (at(";")) //$NON-NLS-1$
			next();
	}

	private void parseUseNamespace(ASNode parent)
	{
		UseNamespaceNode node = begin(new UseNamespaceNode(), next());
		next();
		parent.addChild(node);
		while (isName(la(), false))
		{
			node.addChild(begin(new IdentifierNode(la().getText(), IdentifierType.NAME), next()));
			if (!at(",")) //$NON-NLS-1$
				break;
			next();
		}
		finish(node);
		if (at(";")) //$NON-NLS-1$
			next();
	}

	/**
	 * Reads a dotted name (a.b.C) into one identifier, FULLY_QUALIFIED_NAME when it has a dot.
	 *
	 * @param wildcard whether a final .* is part of it (imports)
	 */
	private IdentifierNode parseDottedName(boolean wildcard)
	{
		ASToken first = next();
		StringBuilder name = new StringBuilder(first.getText());
		while (at(".")) //$NON-NLS-1$
		{
			ASToken after = peek(1);
			if (after != null && after.getLine() > la().getLine())
			{
				// a.b. at the end of a line while typing: the name stops at the dot
				if (wildcard)
				{
					next();
					name.append('.');
				}
				break;
			}
			if (isName(after, true))
			{
				next();
				name.append('.').append(next().getText());
			}
			else if (wildcard && after != null && after.is("*")) //$NON-NLS-1$
			{
				next();
				next();
				name.append(".*"); //$NON-NLS-1$
				break;
			}
			else if (wildcard && (after == null || after.is(";"))) //$NON-NLS-1$
			{
				// import a.b. while typing: the dot belongs to the name
				next();
				name.append('.');
				break;
			}
			else
			{
				break;
			}
		}
		String text = name.toString();
		IdentifierNode node = begin(new IdentifierNode(text, text.indexOf('.') != -1 ? IdentifierType.FULLY_QUALIFIED_NAME : IdentifierType.NAME), first);
		finish(node);
		return node;
	}

	/** Reads [Name(key="value", ...)]. */
	private MetaTagNode parseMetaTag()
	{
		MetaTagNode tag = begin(new MetaTagNode(), next());
		if (isName(la(), true) && !onNewLine())
			tag.setNameNode(begin(new IdentifierNode(la().getText(), IdentifierType.NAME), next()));
		if (at("(")) //$NON-NLS-1$
		{
			next();
			while (!eof() && !at(")") && !at("]")) //$NON-NLS-1$ //$NON-NLS-2$
			{
				ASToken token = la();
				if (token.is("{") || token.is("}") || token.is(";") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						|| (token.getTokenKind() == ASTokenKind.KEYWORD && (NAMESPACE_KEYWORDS.contains(token.getText())
								|| token.is("function") || token.is("var") || token.is("class")))) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					break;
				if (token.is(",")) //$NON-NLS-1$
				{
					next();
				}
				else if (isName(token, true) && peekIs(1, "=")) //$NON-NLS-1$
				{
					String key = next().getText();
					next();
					String value = ""; //$NON-NLS-1$
					if (!eof() && !at(",") && !at(")") && !at("]")) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						value = metadataValue(next());
					tag.addAttribute(key, value);
				}
				else
				{
					tag.addAttribute(null, metadataValue(next()));
				}
			}
			if (at(")")) //$NON-NLS-1$
				next();
			else
				problem("')' expected"); //$NON-NLS-1$
		}
		if (at("]")) //$NON-NLS-1$
			next();
		else
			problem("']' expected"); //$NON-NLS-1$
		finish(tag);
		return tag;
	}

	private static String metadataValue(ASToken token)
	{
		if (token.getTokenKind() == ASTokenKind.STRING_LITERAL)
			return new LiteralNode(LiteralType.STRING, token.getText()).getValue();
		return token.getText();
	}

	private ClassNode parseClass(ASNode parent, ASToken first)
	{
		ClassNode node = begin(new ClassNode(), first);
		next();
		parent.addChild(node);
		node.setNameNode(parseDefinitionName());
		if (at("extends")) //$NON-NLS-1$
		{
			next();
			node.setBaseClassNode(parseTypeName());
		}
		if (at("implements")) //$NON-NLS-1$
		{
			next();
			node.addImplementedInterfaceNode(parseTypeName());
			while (at(",")) //$NON-NLS-1$
			{
				next();
				node.addImplementedInterfaceNode(parseTypeName());
			}
		}
		parseScopedBody(node, Context.CLASS);
		finish(node);
		return node;
	}

	private InterfaceNode parseInterface(ASNode parent, ASToken first)
	{
		InterfaceNode node = begin(new InterfaceNode(), first);
		next();
		parent.addChild(node);
		node.setNameNode(parseDefinitionName());
		if (at("extends")) //$NON-NLS-1$
		{
			next();
			node.addExtendedInterfaceNode(parseTypeName());
			while (at(",")) //$NON-NLS-1$
			{
				next();
				node.addExtendedInterfaceNode(parseTypeName());
			}
		}
		parseScopedBody(node, Context.INTERFACE);
		finish(node);
		return node;
	}

	/** The name of a definition; an empty identifier when it is missing. */
	private IdentifierNode parseDefinitionName()
	{
		if (isName(la(), false))
			return begin(new IdentifierNode(la().getText(), IdentifierType.NAME), next());
		problem("Name expected"); //$NON-NLS-1$
		return beginEmpty(new IdentifierNode("", IdentifierType.NAME)); //$NON-NLS-1$
	}

	/** A type name where one is expected (extends, implements): dotted, or empty when missing. */
	private IdentifierNode parseTypeName()
	{
		if (isName(la(), false))
			return parseDottedName(false);
		problem("Type name expected"); //$NON-NLS-1$
		return beginEmpty(new IdentifierNode("", IdentifierType.NAME)); //$NON-NLS-1$
	}

	/**
	 * Reads the { ... } of a package, class or interface; an empty block when it is missing. The block (the
	 * package's or type's contents) starts just after its "{", as the compiler's does.
	 */
	private void parseScopedBody(ScopedDefinitionNode node, Context context)
	{
		ScopedBlockNode block;
		if (at("{")) //$NON-NLS-1$
		{
			next();
			block = beginEmpty(new ScopedBlockNode(ContainerType.BRACES));
			node.setScopedNode(block);
			parseBlockContent(block, context);
		}
		else
		{
			problem("'{' expected"); //$NON-NLS-1$
			block = beginEmpty(new ScopedBlockNode(ContainerType.BRACES));
			node.setScopedNode(block);
		}
	}

	/**
	 * Reads the content of a block after its "{" up to and with its "}". Without "}", the block ends at the
	 * end of the text, or, in a function, before a class member that starts.
	 */
	private void parseBlockContent(ContainerNode block, Context context)
	{
		while (!eof() && !at("}")) //$NON-NLS-1$
		{
			if (context == Context.FUNCTION && isMemberStart())
			{
				problem("'}' expected"); //$NON-NLS-1$
				finish(block);
				return;
			}
			int before = fPos;
			parseDirective(block, context);
			skipIfStuck(before);
		}
		if (at("}")) //$NON-NLS-1$
		{
			next();
			finish(block);
		}
		else
		{
			problem("'}' expected"); //$NON-NLS-1$
			block.setEnd(fText.length());
		}
	}

	/** Whether a class member or type starts here, which no function body holds. */
	private boolean isMemberStart()
	{
		ASToken token = la();
		String text = token.getText();
		if (token.getTokenKind() == ASTokenKind.KEYWORD)
			return NAMESPACE_KEYWORDS.contains(text) || text.equals("class") || text.equals("interface") || text.equals("package"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		if (token.getTokenKind() == ASTokenKind.IDENTIFIER && (text.equals("override") || text.equals("static"))) //$NON-NLS-1$ //$NON-NLS-2$
			return startsDefinitionAfter(1);
		return false;
	}

	private FunctionNode parseFunction(ASNode parent, ASToken first, Context context)
	{
		ASToken keyword = next();
		boolean getter = false;
		boolean setter = false;
		if (atKind(ASTokenKind.IDENTIFIER) && (at("get") || at("set")) && isName(peek(1), true) && !peekIs(1, "(")) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		{
			getter = at("get"); //$NON-NLS-1$
			setter = !getter;
			next();
		}
		FunctionNode node = begin(new FunctionNode(getter, setter), first != null ? first : keyword);
		if (parent != null)
			parent.addChild(node);
		if (isName(la(), getter || setter))
			node.setNameNode(begin(new IdentifierNode(la().getText(), IdentifierType.NAME), next()));
		else if (parent != null)
			node.setNameNode(parseDefinitionName());
		parseFunctionRest(node);
		return node;
	}

	/** Reads a function's parameters, return type and body. */
	private void parseFunctionRest(FunctionNode node)
	{
		if (expect("(")) //$NON-NLS-1$
		{
			while (!eof() && !at(")") && !at("{") && !at(";") && !at("}")) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			{
				int before = fPos;
				ParameterNode parameter = new ParameterNode();
				if (at("...")) //$NON-NLS-1$
				{
					begin(parameter, next());
					parameter.setRest(true);
				}
				if (isName(la(), false))
				{
					if (!parameter.isRest())
						begin(parameter, la());
					parameter.setNameNode(begin(new IdentifierNode(la().getText(), IdentifierType.NAME), next()));
				}
				else if (!parameter.isRest())
				{
					break;
				}
				if (at(":")) //$NON-NLS-1$
				{
					next();
					parameter.setVariableTypeNode(parseType());
				}
				if (at("=")) //$NON-NLS-1$
				{
					next();
					parameter.setAssignedValueNode(parseAssignment());
				}
				finish(parameter);
				node.addParameter(parameter);
				if (at(",")) //$NON-NLS-1$
					next();
				else if (fPos == before)
					break;
				else if (!at(")")) //$NON-NLS-1$
					break;
			}
			expect(")"); //$NON-NLS-1$
		}
		if (at(":")) //$NON-NLS-1$
		{
			next();
			node.setReturnTypeNode(parseType());
		}
		if (at("{")) //$NON-NLS-1$
		{
			ScopedBlockNode body = begin(new ScopedBlockNode(ContainerType.BRACES), next());
			node.setScopedNode(body);
			node.setHasBody(true);
			parseBlockContent(body, Context.FUNCTION);
			finish(node);
			node.setEnd(Math.max(node.getEnd(), body.getEnd()));
		}
		else
		{
			finish(node);
			node.setScopedNode(beginEmpty(new ScopedBlockNode(ContainerType.IMPLICIT)));
			if (at(";")) //$NON-NLS-1$
				next();
		}
	}

	/**
	 * Reads var/const a:T = v, b... into a node per name, added to the parent.
	 *
	 * @param semicolon whether a following ";" is read too
	 */
	private List<VariableNode> parseVariables(ASNode parent, ASToken first, boolean semicolon)
	{
		boolean isConst = next().is("const"); //$NON-NLS-1$
		List<VariableNode> variables = new ArrayList<VariableNode>();
		boolean firstOne = true;
		while (true)
		{
			VariableNode variable = new VariableNode(isConst);
			if (firstOne)
				begin(variable, first);
			else if (la() != null)
				begin(variable, la());
			else
				beginEmpty(variable);
			parent.addChild(variable);
			variables.add(variable);
			variable.setNameNode(parseDefinitionName());
			if (at(":")) //$NON-NLS-1$
			{
				next();
				variable.setVariableTypeNode(parseType());
			}
			if (at("=")) //$NON-NLS-1$
			{
				next();
				variable.setAssignedValueNode(parseAssignment());
			}
			finish(variable);
			firstOne = false;
			if (!at(",") || !isName(peek(1), false)) //$NON-NLS-1$
				break;
			next();
		}
		if (semicolon && at(";")) //$NON-NLS-1$
			next();
		return variables;
	}

	private NamespaceNode parseNamespace(ASNode parent, ASToken first)
	{
		NamespaceNode node = begin(new NamespaceNode(), first);
		next();
		parent.addChild(node);
		node.setNameNode(parseDefinitionName());
		if (at("=")) //$NON-NLS-1$
		{
			next();
			node.setValueNode(parseAssignment());
		}
		finish(node);
		if (at(";")) //$NON-NLS-1$
			next();
		return node;
	}

	/** Reads a type: *, void, a dotted name, or Vector.&lt;T&gt;; an empty identifier when missing. */
	private ExpressionNode parseType()
	{
		if (at("*") || at("void")) //$NON-NLS-1$ //$NON-NLS-2$
			return begin(new LanguageIdentifierNode(la().getText()), next());
		if (!isName(la(), false))
		{
			problem("Type expected"); //$NON-NLS-1$
			return beginEmpty(new IdentifierNode("", IdentifierType.NAME)); //$NON-NLS-1$
		}
		IdentifierNode name = parseDottedName(false);
		if (at(".") && peekIs(1, "<")) //$NON-NLS-1$ //$NON-NLS-2$
			return parseTypeArgument(name);
		return name;
	}

	/** Reads .&lt;T&gt; after the collection. */
	private TypedExpressionNode parseTypeArgument(ExpressionNode collection)
	{
		TypedExpressionNode node = new TypedExpressionNode();
		node.setStartFrom(collection);
		node.setCollectionNode(collection);
		next();
		next();
		node.setTypeNode(parseType());
		expectCloseAngle();
		finish(node);
		return node;
	}

	/** Reads a ">", splitting a ">>" or ">>>" (Vector.&lt;Vector.&lt;int&gt;&gt;). */
	private void expectCloseAngle()
	{
		ASToken token = la();
		if (token != null && (token.is(">>") || token.is(">>>") || token.is(">=") || token.is(">>="))) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		{
			ASToken rest = new ASToken(token.getType(), ASTokenKind.OPERATOR, token.getText().substring(1), token.getStart() + 1,
					token.getEnd(), token.getLine(), token.getColumn() + 1);
			fTokens.set(fPos, rest);
			fLastEnd = token.getStart() + 1;
			return;
		}
		expect(">"); //$NON-NLS-1$
	}

	// statements

	private void parseStatement(ASNode parent, Context context)
	{
		ASToken token = la();
		if (token == null)
			return;
		if (token.is("{")) //$NON-NLS-1$
		{
			parent.addChild(parseBlock());
			return;
		}
		if (token.getTokenKind() == ASTokenKind.KEYWORD)
		{
			String keyword = token.getText();
			switch (keyword)
			{
				case "if": //$NON-NLS-1$
					parent.addChild(parseIf());
					return;
				case "return": //$NON-NLS-1$
				{
					ReturnNode node = begin(new ReturnNode(), next());
					if (!eof() && !at(";") && !at("}") && !onNewLine()) //$NON-NLS-1$ //$NON-NLS-2$
						node.addChild(parseExpression());
					finish(node);
					parent.addChild(node);
					if (at(";")) //$NON-NLS-1$
						next();
					return;
				}
				case "var": //$NON-NLS-1$
				case "const": //$NON-NLS-1$
					parseVariables(parent, token, true);
					return;
				case "function": //$NON-NLS-1$
					if (isName(peek(1), false))
					{
						parseFunction(parent, token, context);
						return;
					}
					break;
				case "for": //$NON-NLS-1$
					parent.addChild(parseFor());
					return;
				case "while": //$NON-NLS-1$
				case "with": //$NON-NLS-1$
				{
					StatementNode node = begin(new StatementNode(keyword), next());
					parseCondition(node);
					node.addChild(parseBody());
					finish(node);
					parent.addChild(node);
					return;
				}
				case "do": //$NON-NLS-1$
				{
					StatementNode node = begin(new StatementNode(keyword), next());
					node.addChild(parseBody());
					if (at("while")) //$NON-NLS-1$
					{
						next();
						parseCondition(node);
					}
					finish(node);
					parent.addChild(node);
					if (at(";")) //$NON-NLS-1$
						next();
					return;
				}
				case "switch": //$NON-NLS-1$
					parent.addChild(parseSwitch());
					return;
				case "try": //$NON-NLS-1$
					parent.addChild(parseTry());
					return;
				case "throw": //$NON-NLS-1$
				{
					StatementNode node = begin(new StatementNode(keyword), next());
					node.addChild(parseExpression());
					finish(node);
					parent.addChild(node);
					if (at(";")) //$NON-NLS-1$
						next();
					return;
				}
				case "break": //$NON-NLS-1$
				case "continue": //$NON-NLS-1$
				{
					StatementNode node = begin(new StatementNode(keyword), next());
					if (isName(la(), false) && !onNewLine())
						node.addChild(begin(new IdentifierNode(la().getText(), IdentifierType.NAME), next()));
					finish(node);
					parent.addChild(node);
					if (at(";")) //$NON-NLS-1$
						next();
					return;
				}
				case "default": //$NON-NLS-1$
					if (peek(1) != null && peek(1).getText().equals("xml")) //$NON-NLS-1$
					{
						// default xml namespace = expression
						StatementNode node = begin(new StatementNode(keyword), next());
						next();
						if (atKind(ASTokenKind.IDENTIFIER) && at("namespace")) //$NON-NLS-1$
							next();
						if (at("=")) //$NON-NLS-1$
							next();
						node.addChild(parseAssignment());
						finish(node);
						parent.addChild(node);
						if (at(";")) //$NON-NLS-1$
							next();
						return;
					}
					break;
				default:
					break;
			}
		}
		ExpressionNode expression = parseExpression();
		if (expression == null)
			return;
		parent.addChild(expression);
		if (at(";")) //$NON-NLS-1$
			next();
	}

	/** Reads { statements }. */
	private ContainerNode parseBlock()
	{
		ContainerNode block = begin(new ContainerNode(ASTNodeID.BlockID, ContainerType.BRACES), next());
		parseBlockContent(block, Context.FUNCTION);
		return block;
	}

	/** Reads the body of a statement: a block, or a single statement in an implicit block. */
	private ASNode parseBody()
	{
		if (at("{")) //$NON-NLS-1$
			return parseBlock();
		ContainerNode block = new ContainerNode(ASTNodeID.BlockID, ContainerType.IMPLICIT);
		if (la() != null)
			begin(block, la());
		else
			beginEmpty(block);
		if (!eof() && !at("}") && !isMemberStart()) //$NON-NLS-1$
		{
			int before = fPos;
			parseStatement(block, Context.FUNCTION);
			skipIfStuck(before);
		}
		finish(block);
		return block;
	}

	/** Reads ( expression ) into the node. */
	private void parseCondition(ASNode node)
	{
		if (expect("(")) //$NON-NLS-1$
		{
			node.addChild(parseExpression());
			expect(")"); //$NON-NLS-1$
		}
	}

	private IfNode parseIf()
	{
		IfNode node = begin(new IfNode(), next());
		parseIfBranch(node);
		while (at("else")) //$NON-NLS-1$
		{
			next();
			if (at("if")) //$NON-NLS-1$
			{
				IfNode elseIf = begin(new IfNode(), next());
				parseIfBranch(elseIf);
				node.addElseIfNode(elseIf);
			}
			else
			{
				node.setElseNode(parseBody());
				break;
			}
		}
		finish(node);
		return node;
	}

	/** Reads (condition) statement of an if. */
	private void parseIfBranch(IfNode node)
	{
		if (expect("(")) //$NON-NLS-1$
		{
			node.setConditionalExpressionNode(parseExpression());
			expect(")"); //$NON-NLS-1$
		}
		node.setStatementContentsNode(parseBody());
		finish(node);
	}

	private StatementNode parseFor()
	{
		StatementNode node = begin(new StatementNode("for"), next()); //$NON-NLS-1$
		if (atKind(ASTokenKind.IDENTIFIER) && at("each")) //$NON-NLS-1$
			next();
		if (expect("(")) //$NON-NLS-1$
		{
			while (!eof() && !at(")") && !at("{") && !at("}")) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			{
				int before = fPos;
				if (at(";")) //$NON-NLS-1$
					next();
				else if (at("var") || at("const")) //$NON-NLS-1$ //$NON-NLS-2$
					parseVariables(node, la(), false);
				else if (at("in")) //$NON-NLS-1$
					next();
				else
					node.addChild(parseExpression());
				skipIfStuck(before);
			}
			expect(")"); //$NON-NLS-1$
		}
		node.addChild(parseBody());
		finish(node);
		return node;
	}

	private StatementNode parseSwitch()
	{
		StatementNode node = begin(new StatementNode("switch"), next()); //$NON-NLS-1$
		parseCondition(node);
		if (at("{")) //$NON-NLS-1$
		{
			ContainerNode block = begin(new ContainerNode(ASTNodeID.BlockID, ContainerType.BRACES), next());
			node.addChild(block);
			while (!eof() && !at("}") && !isMemberStart()) //$NON-NLS-1$
			{
				int before = fPos;
				if (at("case")) //$NON-NLS-1$
				{
					next();
					block.addChild(parseExpression());
					expect(":"); //$NON-NLS-1$
				}
				else if (at("default") && peekIs(1, ":")) //$NON-NLS-1$ //$NON-NLS-2$
				{
					next();
					next();
				}
				else
				{
					parseDirective(block, Context.FUNCTION);
				}
				skipIfStuck(before);
			}
			if (at("}")) //$NON-NLS-1$
			{
				next();
				finish(block);
			}
			else
			{
				problem("'}' expected"); //$NON-NLS-1$
				block.setEnd(eof() ? fText.length() : fLastEnd);
			}
		}
		else
		{
			problem("'{' expected"); //$NON-NLS-1$
		}
		finish(node);
		return node;
	}

	private StatementNode parseTry()
	{
		StatementNode node = begin(new StatementNode("try"), next()); //$NON-NLS-1$
		node.addChild(parseBody());
		while (at("catch")) //$NON-NLS-1$
		{
			StatementNode catchNode = begin(new StatementNode("catch"), next()); //$NON-NLS-1$
			if (expect("(")) //$NON-NLS-1$
			{
				if (isName(la(), false))
				{
					ParameterNode parameter = begin(new ParameterNode(), la());
					parameter.setNameNode(begin(new IdentifierNode(la().getText(), IdentifierType.NAME), next()));
					if (at(":")) //$NON-NLS-1$
					{
						next();
						parameter.setVariableTypeNode(parseType());
					}
					finish(parameter);
					catchNode.addChild(parameter);
				}
				expect(")"); //$NON-NLS-1$
			}
			catchNode.addChild(parseBody());
			finish(catchNode);
			node.addChild(catchNode);
		}
		if (at("finally")) //$NON-NLS-1$
		{
			StatementNode finallyNode = begin(new StatementNode("finally"), next()); //$NON-NLS-1$
			finallyNode.addChild(parseBody());
			finish(finallyNode);
			node.addChild(finallyNode);
		}
		finish(node);
		return node;
	}

	// expressions

	/** Reads an expression with commas; null (reading nothing) when none starts here. */
	private ExpressionNode parseExpression()
	{
		ExpressionNode left = parseAssignment();
		while (left != null && at(",")) //$NON-NLS-1$
		{
			OperatorNode node = new OperatorNode(OperatorType.COMMA);
			node.setStartFrom(left);
			node.setLeftOperandNode(left);
			next();
			node.setRightOperandNode(parseAssignment());
			finish(node);
			left = node;
		}
		return left;
	}

	private ExpressionNode parseAssignment()
	{
		ExpressionNode left = parseConditional();
		if (left == null)
			return null;
		ASToken token = la();
		if (token != null && token.getTokenKind() == ASTokenKind.OPERATOR && ASSIGNMENT_OPERATORS.containsKey(token.getText()))
		{
			OperatorNode node = new OperatorNode(ASSIGNMENT_OPERATORS.get(token.getText()));
			node.setStartFrom(left);
			node.setLeftOperandNode(left);
			next();
			ExpressionNode right = parseAssignment();
			if (right == null)
				problem("Expression expected"); //$NON-NLS-1$
			node.setRightOperandNode(right);
			finish(node);
			return node;
		}
		return left;
	}

	private ExpressionNode parseConditional()
	{
		ExpressionNode condition = parseBinary(1);
		if (condition == null || !at("?")) //$NON-NLS-1$
			return condition;
		ExpressionNode node = new ExpressionNode(ASTNodeID.ConditionalID);
		node.setStartFrom(condition);
		node.addChild(condition);
		next();
		node.addChild(parseAssignment());
		if (expect(":")) //$NON-NLS-1$
			node.addChild(parseAssignment());
		finish(node);
		return node;
	}

	private ExpressionNode parseBinary(int minPrecedence)
	{
		ExpressionNode left = parseUnary();
		if (left == null)
			return null;
		while (true)
		{
			ASToken token = la();
			if (token == null || token.getTokenKind() == ASTokenKind.STRING_LITERAL)
				break;
			Integer precedence = PRECEDENCE.get(token.getText());
			if (precedence == null || precedence < minPrecedence
					|| (token.getTokenKind() != ASTokenKind.OPERATOR && token.getTokenKind() != ASTokenKind.KEYWORD))
				break;
			OperatorNode node = new OperatorNode(BINARY_OPERATORS.get(token.getText()));
			node.setStartFrom(left);
			node.setLeftOperandNode(left);
			next();
			ExpressionNode right = parseBinary(precedence + 1);
			if (right == null)
				problem("Expression expected"); //$NON-NLS-1$
			node.setRightOperandNode(right);
			finish(node);
			left = node;
		}
		return left;
	}

	private ExpressionNode parseUnary()
	{
		ASToken token = la();
		if (token != null && (token.getTokenKind() == ASTokenKind.OPERATOR || token.getTokenKind() == ASTokenKind.KEYWORD)
				&& PREFIX_OPERATORS.containsKey(token.getText()))
		{
			UnaryOperatorNode node = begin(new UnaryOperatorNode(PREFIX_OPERATORS.get(token.getText())), next());
			ExpressionNode operand = parseUnary();
			if (operand == null)
				problem("Expression expected"); //$NON-NLS-1$
			node.setOperandNode(operand);
			finish(node);
			return node;
		}
		return parsePostfix(parsePrimary(), true);
	}

	/**
	 * Reads what follows an operand: .name, .&lt;T&gt;, [index], (arguments) when calls are allowed, and a
	 * postfix ++ or --.
	 */
	private ExpressionNode parsePostfix(ExpressionNode expression, boolean calls)
	{
		if (expression == null)
			return null;
		while (!eof())
		{
			if (at(".") || at("..")) //$NON-NLS-1$ //$NON-NLS-2$
			{
				boolean descendant = at(".."); //$NON-NLS-1$
				if (!descendant && peekIs(1, "<")) //$NON-NLS-1$
				{
					expression = parseTypeArgument(expression);
					continue;
				}
				if (!descendant && peekIs(1, "(")) //$NON-NLS-1$
				{
					// an XML filter: a.(condition)
					ExpressionNode filter = new ExpressionNode(ASTNodeID.BinaryOperatorID);
					filter.setStartFrom(expression);
					filter.addChild(expression);
					next();
					next();
					filter.addChild(parseExpression());
					expect(")"); //$NON-NLS-1$
					finish(filter);
					expression = filter;
					continue;
				}
				MemberAccessExpressionNode node = new MemberAccessExpressionNode(descendant ? OperatorType.DESCENDANT_ACCESS : OperatorType.MEMBER_ACCESS);
				node.setStartFrom(expression);
				node.setLeftOperandNode(expression);
				next();
				IdentifierNode name;
				if (at("@") && isName(peek(1), true)) //$NON-NLS-1$
				{
					ASToken at = next();
					name = begin(new IdentifierNode("@" + next().getText(), IdentifierType.NAME), at); //$NON-NLS-1$
					finish(name);
				}
				else if (isName(la(), true) && !(onNewLine() && startsDefinitionAfter(0)))
				{
					name = begin(new IdentifierNode(la().getText(), IdentifierType.NAME), next());
				}
				else if (at("*")) //$NON-NLS-1$
				{
					name = begin(new LanguageIdentifierNode("*"), next()); //$NON-NLS-1$
				}
				else
				{
					// a. while typing
					name = beginEmpty(new IdentifierNode("", IdentifierType.NAME)); //$NON-NLS-1$
				}
				node.setRightOperandNode(name);
				finish(node);
				expression = node;
			}
			else if (at("::") && isName(peek(1), true)) //$NON-NLS-1$
			{
				// ns::name
				next();
				IdentifierNode name = new IdentifierNode(nameText(expression) + "::" + next().getText(), IdentifierType.NAME); //$NON-NLS-1$
				name.setStartFrom(expression);
				finish(name);
				expression = name;
			}
			else if (at("[")) //$NON-NLS-1$
			{
				DynamicAccessNode node = new DynamicAccessNode();
				node.setStartFrom(expression);
				node.setLeftOperandNode(expression);
				next();
				node.setRightOperandNode(parseExpression());
				expect("]"); //$NON-NLS-1$
				finish(node);
				expression = node;
			}
			else if (at("(") && calls) //$NON-NLS-1$
			{
				FunctionCallNode node = new FunctionCallNode(false);
				node.setStartFrom(expression);
				node.setNameNode(expression);
				parseArguments(node);
				finish(node);
				expression = node;
			}
			else if ((at("++") || at("--")) && !onNewLine()) //$NON-NLS-1$ //$NON-NLS-2$
			{
				UnaryOperatorNode node = new UnaryOperatorNode(at("++") ? OperatorType.INCREMENT : OperatorType.DECREMENT); //$NON-NLS-1$
				node.setStartFrom(expression);
				node.setOperandNode(expression);
				next();
				finish(node);
				expression = node;
			}
			else
			{
				break;
			}
		}
		return expression;
	}

	private static String nameText(ExpressionNode expression)
	{
		return expression instanceof IdentifierNode ? ((IdentifierNode)expression).getName() : ""; //$NON-NLS-1$
	}

	/** Reads ( arguments ) into the call; the list runs to the end of the text when ")" is missing there. */
	private void parseArguments(FunctionCallNode call)
	{
		ContainerNode arguments = begin(new ContainerNode(ASTNodeID.BlockID, ContainerType.PARENTHESIS), next());
		call.setArgumentsNode(arguments);
		while (!eof() && !at(")")) //$NON-NLS-1$
		{
			ExpressionNode argument = parseAssignment();
			if (argument == null)
				break;
			call.addArgument(argument);
			if (!at(",")) //$NON-NLS-1$
				break;
			next();
		}
		if (at(")")) //$NON-NLS-1$
		{
			next();
			finish(arguments);
		}
		else
		{
			problem("')' expected"); //$NON-NLS-1$
			arguments.setEnd(eof() ? fText.length() : fLastEnd);
		}
		call.setEnd(arguments.getEnd());
		fLastEnd = Math.max(fLastEnd, arguments.getEnd());
	}

	/** Reads an operand; null (reading nothing) when none starts here. */
	private ExpressionNode parsePrimary()
	{
		ASToken token = la();
		if (token == null)
			return null;
		switch (token.getTokenKind())
		{
			case IDENTIFIER:
				return begin(new IdentifierNode(token.getText(), IdentifierType.NAME), next());
			case NUMBER_LITERAL:
				return begin(new LiteralNode(LiteralType.NUMBER, token.getText()), next());
			case STRING_LITERAL:
				return begin(new LiteralNode(LiteralType.STRING, token.getText()), next());
			case REGEX_LITERAL:
				return begin(new LiteralNode(LiteralType.REGEXP, token.getText()), next());
			case KEYWORD:
				return parseKeywordPrimary(token);
			case PAREN_OPEN:
			{
				next();
				ExpressionNode inner = parseExpression();
				expect(")"); //$NON-NLS-1$
				return inner;
			}
			case BRACKET_OPEN:
			{
				LiteralNode array = begin(new LiteralNode(LiteralType.ARRAY, "[]"), next()); //$NON-NLS-1$
				while (!eof() && !at("]") && !at(";") && !at("}")) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				{
					if (at(",")) //$NON-NLS-1$
					{
						next();
						continue;
					}
					ExpressionNode element = parseAssignment();
					if (element == null)
						break;
					array.addChild(element);
				}
				expect("]"); //$NON-NLS-1$
				finish(array);
				return array;
			}
			case SCOPE_OPEN:
				return parseObjectLiteral();
			case OPERATOR:
				if (token.is("@") && isName(peek(1), true)) //$NON-NLS-1$
				{
					IdentifierNode attribute = begin(new IdentifierNode("@" + peek(1).getText(), IdentifierType.NAME), next()); //$NON-NLS-1$
					next();
					finish(attribute);
					return attribute;
				}
				if (token.is("*")) //$NON-NLS-1$
					return begin(new LanguageIdentifierNode("*"), next()); //$NON-NLS-1$
				if (token.is("<")) //$NON-NLS-1$
					return parseXMLLiteral();
				return null;
			default:
				return null;
		}
	}

	private ExpressionNode parseKeywordPrimary(ASToken token)
	{
		switch (token.getText())
		{
			case "this": //$NON-NLS-1$
			case "super": //$NON-NLS-1$
				return begin(new LanguageIdentifierNode(token.getText()), next());
			case "true": //$NON-NLS-1$
			case "false": //$NON-NLS-1$
				return begin(new LiteralNode(LiteralType.BOOLEAN, token.getText()), next());
			case "null": //$NON-NLS-1$
				return begin(new LiteralNode(LiteralType.NULL, token.getText()), next());
			case "function": //$NON-NLS-1$
			{
				FunctionObjectNode node = begin(new FunctionObjectNode(), token);
				FunctionNode function = parseFunction(null, token, Context.FUNCTION);
				node.addChild(function);
				node.setEnd(function.getEnd());
				return node;
			}
			case "new": //$NON-NLS-1$
				return parseNew();
			default:
				return null;
		}
	}

	/** Reads new T(arguments), new T, new a.b.C(...), new Vector.&lt;T&gt;(...) or new &lt;T&gt;[...]. */
	private ExpressionNode parseNew()
	{
		FunctionCallNode node = begin(new FunctionCallNode(true), next());
		ExpressionNode name;
		if (at("<")) //$NON-NLS-1$
		{
			// new <T>[elements]
			ExpressionNode vector = begin(new ExpressionNode(ASTNodeID.TypedExpressionID), next());
			vector.addChild(parseType());
			expectCloseAngle();
			ExpressionNode elements = parsePrimary();
			vector.addChild(elements);
			finish(vector);
			return vector;
		}
		ExpressionNode primary = parsePrimary();
		if (primary == null)
		{
			problem("Type expected"); //$NON-NLS-1$
			name = beginEmpty(new IdentifierNode("", IdentifierType.NAME)); //$NON-NLS-1$
		}
		else
		{
			name = parsePostfix(primary, false);
		}
		node.setNameNode(name);
		if (at("(")) //$NON-NLS-1$
			parseArguments(node);
		finish(node);
		return node;
	}

	/** Reads { key: value, ... } into an object literal. */
	private ExpressionNode parseObjectLiteral()
	{
		LiteralNode object = begin(new LiteralNode(LiteralType.OBJECT, "{}"), next()); //$NON-NLS-1$
		while (!eof() && !at("}")) //$NON-NLS-1$
		{
			int before = fPos;
			if (at(",")) //$NON-NLS-1$
			{
				next();
				continue;
			}
			ASToken key = la();
			if (isName(key, true))
				object.addChild(begin(new IdentifierNode(key.getText(), IdentifierType.NAME), next()));
			else if (key.getTokenKind() == ASTokenKind.STRING_LITERAL)
				object.addChild(begin(new LiteralNode(LiteralType.STRING, key.getText()), next()));
			else if (key.getTokenKind() == ASTokenKind.NUMBER_LITERAL)
				object.addChild(begin(new LiteralNode(LiteralType.NUMBER, key.getText()), next()));
			else
				break;
			if (expect(":")) //$NON-NLS-1$
				object.addChild(parseAssignment());
			if (fPos == before)
				break;
		}
		expect("}"); //$NON-NLS-1$
		finish(object);
		return object;
	}

	/** Reads an XML literal up to the end of its root element (or of its line). */
	private ExpressionNode parseXMLLiteral()
	{
		ASToken first = next();
		int depth = 0;
		boolean closing = false;
		int line = first.getLine();
		LiteralNode xml = begin(new LiteralNode(LiteralType.XML, "<"), first); //$NON-NLS-1$
		ASToken previous = first;
		while (!eof())
		{
			ASToken token = la();
			if (depth == 0 && token.getLine() > line && previous.is(">")) //$NON-NLS-1$
				break;
			next();
			if (previous.is("<") && token.is("/")) //$NON-NLS-1$ //$NON-NLS-2$
				closing = true;
			if (token.is(">")) //$NON-NLS-1$
			{
				if (previous.is("/") || closing) //$NON-NLS-1$
					depth--;
				else
					depth++;
				closing = false;
				if (depth <= 0)
				{
					previous = token;
					break;
				}
			}
			previous = token;
		}
		finish(xml);
		return xml;
	}
}
