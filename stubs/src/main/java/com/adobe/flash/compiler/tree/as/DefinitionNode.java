package com.adobe.flash.compiler.tree.as;

import com.adobe.flash.compiler.definitions.IDefinition;
import com.adobe.flash.compiler.tree.ASTNodeID;
import com.adobe.flash.compiler.tree.metadata.MetaTagNode;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the ActionScript compiler's definition node: the base of the package, class, interface,
 * function, variable and namespace nodes. Its definition is set by the definition builder (see
 * com.adobe.flash.compiler.parsing.ASParser).
 */
public abstract class DefinitionNode extends ASNode implements IDefinitionNode
{
	private IdentifierNode fNameNode;
	private String fNamespace;
	private final Set<String> fModifiers = new LinkedHashSet<String>();
	private final List<MetaTagNode> fMetaTags = new ArrayList<MetaTagNode>();
	private String fASDocComment;
	private int fASDocStart = -1;
	private IDefinition fDefinition;

	protected DefinitionNode(ASTNodeID id)
	{
		super(id);
	}

	public IDefinition getDefinition()
	{
		return fDefinition;
	}

	/** Sets the definition of this node (the definition builder calls it). */
	public void setDefinition(IDefinition definition)
	{
		fDefinition = definition;
	}

	public String getName()
	{
		return fNameNode != null ? fNameNode.getName() : ""; //$NON-NLS-1$
	}

	/** The node of the name; null when the name is missing. */
	public IdentifierNode getNameNode()
	{
		return fNameNode;
	}

	public String getQualifiedName()
	{
		// a definition directly in a named package's block
		IASNode block = getParent();
		while (block instanceof ContainerNode && !(block instanceof ScopedBlockNode))
			block = block.getParent();
		if (block != null && block.getParent() instanceof PackageNode)
		{
			String packageName = ((PackageNode)block.getParent()).getPackageName();
			if (packageName.length() > 0)
				return packageName + "." + getName(); //$NON-NLS-1$
		}
		return getName();
	}

	public String getContainingFilePath()
	{
		return getSourcePath();
	}

	public int getNameStart()
	{
		return fNameNode != null ? fNameNode.getStart() : getStart();
	}

	public int getNameEnd()
	{
		return fNameNode != null ? fNameNode.getEnd() : getStart();
	}

	public String getNamespace()
	{
		return fNamespace;
	}

	/** Whether the modifier (static, final, override, dynamic, native, virtual) is written on the definition. */
	public boolean hasModifier(String modifier)
	{
		return fModifiers.contains(modifier);
	}

	/** The modifiers written on the definition, in order. */
	public Set<String> getModifiers()
	{
		return fModifiers;
	}

	/** The metadata tags in front of the definition, in order. */
	public List<MetaTagNode> getMetaTagNodes()
	{
		return fMetaTags;
	}

	/** The text of the ASDoc comment (/** ... * /) right in front of the definition; null if none. */
	public String getASDocComment()
	{
		return fASDocComment;
	}

	/** The offset of the ASDoc comment; -1 if none. */
	public int getASDocStart()
	{
		return fASDocStart;
	}

	@Override
	public int getSpanningStart()
	{
		return fMetaTags.isEmpty() ? getStart() : Math.min(getStart(), fMetaTags.get(0).getStart());
	}

	// building (the parser)

	public void setNameNode(IdentifierNode nameNode)
	{
		fNameNode = nameNode;
		addChild(nameNode);
	}

	public void setNamespace(String namespace)
	{
		fNamespace = namespace;
	}

	public void setASDocComment(String comment, int start)
	{
		fASDocComment = comment;
		fASDocStart = start;
	}
}
