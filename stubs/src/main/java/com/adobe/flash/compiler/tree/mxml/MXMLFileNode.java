package com.adobe.flash.compiler.tree.mxml;

import com.adobe.flash.compiler.common.PrefixMap;
import com.adobe.flash.compiler.filespecs.IFileSpecification;
import com.adobe.flash.compiler.mxml.MXMLData;
import com.adobe.flash.compiler.mxml.MXMLDialect;
import com.adobe.flash.compiler.mxml.MXMLTagData;
import com.adobe.flash.compiler.mxml.MXMLUnitData;
import com.adobe.flash.compiler.parsing.ASParser;
import com.adobe.flash.compiler.parsing.IDefinitionBuilder;
import com.adobe.flash.compiler.tree.as.ASNode;
import com.adobe.flash.compiler.tree.as.FileNode;
import com.adobe.flash.compiler.tree.as.IDefinitionNode;
import com.adobe.flash.compiler.tree.as.IContainerNode.ContainerType;
import com.adobe.flash.compiler.tree.as.IIdentifierNode.IdentifierType;
import com.adobe.flash.compiler.tree.as.IFileNodeAccumulator;
import com.adobe.flash.compiler.tree.as.IdentifierNode;
import com.adobe.flash.compiler.tree.as.ScopedBlockNode;
import com.adobe.flexbuilder.codemodel.common.ProjectIndices;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the ActionScript compiler's MXML file node (see IMXMLFileNode): the tree of an MXML file.
 * parse() reads the file's MXML (MXMLData), finds its Script tags (Script of the language namespace,
 * without a source attribute), and parses their ActionScript with the stand-in parser (ASParser) at their
 * offsets in the file (the rest of the text blanked, CDATA markers included). The tree is: this file
 * node, the document node (a class named after the file, extending the root tag's class) and, in its
 * block, one script node per Script tag holding the declarations and statements parsed from it. The
 * definition builder then builds the definitions of the tree (the script's functions and variables are
 * members of the document's class, which is in the package of the file's folder and is the file's
 * top-level definition).
 */
public class MXMLFileNode extends FileNode implements IMXMLFileNode, IFileNodeAccumulator
{
	private MXMLDocumentNode fDocumentNode;
	private MXMLData fMXMLData;

	public MXMLFileNode(IFileSpecification fileSpec, String text)
	{
		super(fileSpec, text);
	}

	@Override
	public IMXMLClassDefinitionNode getDocumentNode()
	{
		return fDocumentNode;
	}

	/** The MXML data the tree was made from. */
	public MXMLData getMXMLData()
	{
		return fMXMLData;
	}

	/** The file's top-level definition is its document's class (in the package of the file's folder). */
	@Override
	public IDefinitionNode[] getTopLevelDefinitionNodes(boolean includeDefinitionsOutsideOfPackage, boolean includeNonPublicDefinitions)
	{
		return fDocumentNode == null ? new IDefinitionNode[0] : new IDefinitionNode[] {fDocumentNode};
	}

	/** Whether a Script block includes a file (a source attribute) or its ActionScript has an include directive. */
	@Override
	public boolean hasIncludes()
	{
		if (fMXMLData != null)
		{
			for (MXMLUnitData unit : fMXMLData.getUnits())
			{
				if (unit instanceof MXMLTagData && ((MXMLTagData)unit).isOpenTag() && "Script".equals(((MXMLTagData)unit).getShortName()) //$NON-NLS-1$
						&& ((MXMLTagData)unit).getRawAttributeValue("source") != null) //$NON-NLS-1$
					return true;
			}
		}
		return super.hasIncludes();
	}

	/** Parses the MXML text of the file into its tree, and has its definitions built. */
	public static MXMLFileNode parse(IFileSpecification fileSpec, String text)
	{
		MXMLFileNode fileNode = new MXMLFileNode(fileSpec, text);
		MXMLData data = new MXMLData(text, fileSpec == null ? null : fileSpec.getPath());
		fileNode.fMXMLData = data;
		MXMLTagData root = data.getRootTag();

		// the script tags' content ranges, and the text with only their ActionScript left
		List<int[]> ranges = new ArrayList<int[]>();
		char[] masked = text.toCharArray();
		for (int i = 0; i < masked.length; i++)
		{
			if (masked[i] != '\n' && masked[i] != '\r')
				masked[i] = ' ';
		}
		for (MXMLUnitData unit : data.getUnits())
		{
			if (!(unit instanceof MXMLTagData) || !isScriptTag((MXMLTagData)unit))
				continue;
			MXMLTagData tag = (MXMLTagData)unit;
			MXMLTagData end = tag.findMatchingEndTag();
			int start = tag.getEnd();
			int stop = end == null ? text.length() : end.getStart();
			ranges.add(new int[] {start, stop});
			text.getChars(start, stop, masked, start);
			blank(masked, start, stop, "<![CDATA["); //$NON-NLS-1$
			blank(masked, start, stop, "]]>"); //$NON-NLS-1$
		}

		MXMLDocumentNode documentNode = new MXMLDocumentNode();
		fileNode.fDocumentNode = documentNode;
		int docStart = root == null ? 0 : root.getStart();
		MXMLTagData rootEnd = root == null ? null : root.findMatchingEndTag();
		int docEnd = rootEnd != null ? rootEnd.getEnd() : root != null && root.isEmptyTag() ? root.getEnd() : text.length();
		documentNode.setStart(docStart, lineOf(text, docStart), 0);
		documentNode.setEnd(docEnd);
		IdentifierNode name = new IdentifierNode(className(fileSpec), IdentifierType.NAME);
		int nameStart = root == null ? docStart : root.getNameStart();
		name.setStart(nameStart, lineOf(text, nameStart), 0);
		name.setEnd(root == null ? nameStart : root.getNameEnd());
		documentNode.setNameNode(name);
		documentNode.setNamespace("public"); //$NON-NLS-1$
		if (root != null)
		{
			IdentifierNode base = new IdentifierNode(baseClassName(root), IdentifierType.NAME);
			base.setStart(root.getNameStart(), lineOf(text, root.getNameStart()), 0);
			base.setEnd(root.getNameEnd());
			documentNode.setBaseClassNode(base);
		}
		ScopedBlockNode block = new ScopedBlockNode(ContainerType.IMPLICIT);
		block.setStart(docStart, lineOf(text, docStart), 0);
		block.setEnd(docEnd);
		documentNode.setScopedNode(block);
		fileNode.addChild(documentNode);

		List<MXMLScriptNode> scripts = new ArrayList<MXMLScriptNode>();
		for (int[] range : ranges)
		{
			MXMLScriptNode script = new MXMLScriptNode(range[0], range[1], lineOf(text, range[0]));
			scripts.add(script);
			block.addChild(script);
		}
		if (!scripts.isEmpty())
		{
			FileNode parsed = ASParser.parse(fileSpec, new String(masked));
			fileNode.getProblems().addAll(parsed.getProblems());
			for (ASNode child : new ArrayList<ASNode>(parsed.getChildren()))
			{
				MXMLScriptNode target = scripts.get(0);
				for (MXMLScriptNode script : scripts)
				{
					if (script.getStart() <= child.getStart())
						target = script;
				}
				target.addChild(child);
			}
		}
		IDefinitionBuilder builder = ASParser.getDefinitionBuilder();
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

	/** Whether the tag is an open Script tag of the language namespace without a source attribute. */
	private static boolean isScriptTag(MXMLTagData tag)
	{
		if (!tag.isOpenAndNotEmptyTag() || !"Script".equals(tag.getShortName()) || tag.getRawAttributeValue("source") != null) //$NON-NLS-1$ //$NON-NLS-2$
			return false;
		String namespace = tag.getURI();
		return namespace == null || namespace.equals(MXMLDialect.MXML_2009.getLanguageNamespace())
				|| namespace.equals(MXMLDialect.MXML_2006.getLanguageNamespace());
	}

	/**
	 * The base class of the document: the root tag's class, qualified when its namespace is a package
	 * ("a.b.*") or through the manifest of a framework namespace that lists the tag (as the tag index does).
	 */
	private static String baseClassName(MXMLTagData root)
	{
		PrefixMap map = root.getCompositePrefixMap();
		String namespace = map.getNamespaceForPrefix(root.getPrefix());
		if (namespace != null && namespace.endsWith(".*")) //$NON-NLS-1$
			return namespace.substring(0, namespace.length() - 1) + root.getShortName();
		Map<String, String> manifest = namespace == null ? null : ProjectIndices.manifests().get(namespace);
		if (manifest != null && manifest.get(root.getShortName()) != null)
			return manifest.get(root.getShortName());
		return root.getShortName();
	}

	/** The class name of the file: its name without extension. */
	private static String className(IFileSpecification fileSpec)
	{
		String path = fileSpec == null || fileSpec.getPath() == null ? "" : fileSpec.getPath(); //$NON-NLS-1$
		int slash = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
		String name = path.substring(slash + 1);
		int dot = name.lastIndexOf('.');
		return dot > 0 ? name.substring(0, dot) : name;
	}

	private static void blank(char[] masked, int start, int stop, String marker)
	{
		String region = new String(masked, start, stop - start);
		for (int i = region.indexOf(marker); i >= 0; i = region.indexOf(marker, i + marker.length()))
		{
			for (int j = 0; j < marker.length(); j++)
				masked[start + i + j] = ' ';
		}
	}

	private static int lineOf(String text, int offset)
	{
		int line = 0;
		for (int i = 0; i < offset && i < text.length(); i++)
		{
			if (text.charAt(i) == '\n')
				line++;
		}
		return line;
	}
}
