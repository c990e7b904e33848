package com.adobe.flexide.as.core.codetemplates;

import com.adobe.flash.compiler.tree.as.IASNode;
import com.adobe.flash.compiler.tree.as.IFunctionNode;
import com.adobe.flash.compiler.tree.as.IPackageNode;
import com.adobe.flash.compiler.tree.as.IParameterNode;
import com.adobe.flash.compiler.tree.as.IScopedNode;
import com.adobe.flash.compiler.tree.as.ITypeNode;
import com.adobe.flash.compiler.tree.as.IVariableNode;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexide.as.core.codetemplates.internal.ActionScriptCodeTemplateCompletionProposal;
import com.adobe.flexide.editorcore.codetemplates.CodeTemplatesManager;
import com.adobe.flexide.editorcore.codetemplates.ICodeTemplateCompletionProposal;
import com.adobe.flexide.editorcore.codetemplates.ICodeTemplateVariablesTable;
import com.adobe.flexide.editorcore.codetemplates.ICodeTemplatesProvider;
import com.adobe.flexide.editorcore.contentassist.IFlexCompletionProposal;
import com.adobe.flexide.editorcore.document.IFlexDocument;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.templates.Template;
import org.eclipse.jface.text.templates.TemplateContext;
import org.eclipse.jface.text.templates.TemplateContextType;

/**
 * Offers the ActionScript code templates that fit where the caret is: the general ones everywhere,
 * plus the package ones in a package block, the type member ones in a class or interface body and
 * the statement ones in a function body. Before that it fills the variables the templates use: the
 * file, project, enclosing package, type and function, and the variables, fields and arrays in scope
 * with their types.
 */
public class ActionScriptCodeTemplateCompletionProcessor extends AbstractCodeTemplateCompletionProcessor
{
	/**
	 * Key of the document the templates are inserted in, for the type tests of the "var" variables.
	 */
	private static final String CURRENT_DOCUMENT = "com.adobe.flexide.as.core.codetemplates.currentDocument"; //$NON-NLS-1$

	/**
	 * @param offset the offset of the request
	 * @param viewer the viewer the proposals are for
	 * @param node the innermost node of the document's tree at the offset; null gives only the
	 *            general templates
	 * @return the proposals of the templates that fit; none if no template fits
	 */
	public IFlexCompletionProposal[] computeCompletionProposals(int offset, ITextViewer viewer, IASNode node)
	{
		IDocument document = viewer.getDocument();
		ICodeTemplatesProvider provider = CodeTemplatesManager.getInstance().getProvider(ActionScriptCodeTemplateConstants.AS_CONTEXT_TYPE);
		if (provider == null || document == null)
		{
			return new IFlexCompletionProposal[0];
		}

		ICodeTemplateVariablesTable table = new ActionScriptCodeTemplateVariableTable();
		List<String> contextTypeIds = new ArrayList<String>();
		contextTypeIds.add(ActionScriptCodeTemplateConstants.AS_CONTEXT_TYPE);

		// the enclosing function, type and package, from the innermost node outwards
		IFunctionNode function = null;
		ITypeNode type = null;
		IPackageNode pkg = null;
		for (IASNode current = node; current != null; current = current.getParent())
		{
			if (function == null && type == null && current instanceof IFunctionNode
					&& isInBody(((IFunctionNode) current).getScopedNode(), offset))
			{
				function = (IFunctionNode) current;
			}
			else if (type == null && current instanceof ITypeNode && isInBody(((ITypeNode) current).getScopedNode(), offset))
			{
				type = (ITypeNode) current;
			}
			else if (pkg == null && current instanceof IPackageNode && isInBody(((IPackageNode) current).getScopedNode(), offset))
			{
				pkg = (IPackageNode) current;
			}
		}

		if (function != null)
		{
			contextTypeIds.add(ActionScriptCodeTemplateConstants.AS_STATEMENT_CONTEXT_TYPE);
		}
		else if (type != null)
		{
			contextTypeIds.add(ActionScriptCodeTemplateConstants.AS_TYPE_MEMBERS_CONTEXT_TYPE);
		}
		else if (pkg != null)
		{
			contextTypeIds.add(ActionScriptCodeTemplateConstants.AS_PACKAGE_CONTEXT_TYPE);
		}

		if (document instanceof IFlexDocument)
		{
			table.setAttributeValue(CURRENT_DOCUMENT, document);
			IFile file = ((IFlexDocument) document).getIFile();
			if (file != null)
			{
				table.setAttributeValue("file_name", file.getName()); //$NON-NLS-1$
			}
			synchronized (CMFactory.getLockObject())
			{
				IProject project = CMFactory.getManager().getProjectForDocument((IFlexDocument) document);
				if (project != null && project.getSpecification() != null)
				{
					table.setAttributeValue("project_name", project.getSpecification().getProjectName()); //$NON-NLS-1$
				}
			}
		}

		String packageName = pkg != null ? pkg.getPackageName() : null;
		if (packageName == null || packageName.equals("*")) //$NON-NLS-1$
		{
			packageName = ""; //$NON-NLS-1$
		}
		table.setAttributeValue("enclosing_package", packageName); //$NON-NLS-1$
		if (type != null)
		{
			table.setAttributeValue("enclosing_type", type.getName()); //$NON-NLS-1$
			table.setAttributeValue("enclosing_package_and_type", //$NON-NLS-1$
					packageName.length() > 0 ? packageName + "." + type.getName() : type.getName()); //$NON-NLS-1$
		}

		HashMap<String, List<String>> allVars = new HashMap<String, List<String>>();
		HashMap<String, List<String>> localVars = new HashMap<String, List<String>>();
		HashMap<String, List<String>> fields = new HashMap<String, List<String>>();
		List<String> arrays = new ArrayList<String>();

		if (function != null)
		{
			table.setAttributeValue("enclosing_method", function.getName()); //$NON-NLS-1$
			String returnType = function.getReturnType();
			table.setAttributeValue("return_type", returnType == null ? "" : returnType); //$NON-NLS-1$ //$NON-NLS-2$
			List<String> arguments = new ArrayList<String>();
			IParameterNode[] parameters = function.getParameterNodes();
			if (parameters != null)
			{
				for (IParameterNode parameter : parameters)
				{
					arguments.add(parameter.getName());
					addVariable(parameter, localVars, allVars, arrays);
				}
			}
			table.setAttributeValue("enclosing_method_arguments", arguments); //$NON-NLS-1$
			// AS3 variables belong to the whole function; those declared before the offset are
			// offered
			collectVariables(function.getScopedNode(), offset, localVars, allVars, arrays);
		}
		if (type != null)
		{
			collectVariables(type.getScopedNode(), Integer.MAX_VALUE, fields, allVars, arrays);
		}

		table.setAttributeValue("var", allVars); //$NON-NLS-1$
		table.setAttributeValue("local_var", localVars); //$NON-NLS-1$
		table.setAttributeValue("field", fields); //$NON-NLS-1$
		table.setAttributeValue("array", arrays); //$NON-NLS-1$

		// The table goes onto the shared provider, so each request replaces the values of the
		// previous one; it must be set before the templates are evaluated.
		provider.setVariablesTable(table);

		List<TemplateContextType> contextTypes = new ArrayList<TemplateContextType>();
		for (String id : contextTypeIds)
		{
			ICodeTemplatesProvider idProvider = CodeTemplatesManager.getInstance().getProvider(id);
			TemplateContextType contextType = idProvider == null ? null : idProvider.getContextType(id);
			if (contextType != null)
			{
				contextTypes.add(contextType);
			}
		}

		return computeCodeTemplateProposals(viewer, offset, extractPrefix(viewer, offset),
				contextTypes.toArray(new TemplateContextType[contextTypes.size()]));
	}

	/**
	 * @return true if the offset is between the braces of the block
	 */
	private boolean isInBody(IScopedNode block, int offset)
	{
		return block != null && offset > block.getStart() && offset < block.getEnd();
	}

	/**
	 * Adds the variables declared in the node's subtree before the offset, leaving out those of
	 * nested functions.
	 */
	private void collectVariables(IASNode node, int offset, HashMap<String, List<String>> kind,
			HashMap<String, List<String>> allVars, List<String> arrays)
	{
		if (node == null)
		{
			return;
		}
		for (int i = 0; i < node.getChildCount(); i++)
		{
			IASNode child = node.getChild(i);
			if (child == null || child.getStart() >= offset || child instanceof IFunctionNode)
			{
				continue;
			}
			if (child instanceof IVariableNode && !(child instanceof IParameterNode))
			{
				addVariable((IVariableNode) child, kind, allVars, arrays);
			}
			collectVariables(child, offset, kind, allVars, arrays);
		}
	}

	/**
	 * Files the variable's name under its declared type ("*" when it has none), and among the arrays
	 * when it is an Array or a Vector.
	 */
	private void addVariable(IVariableNode variable, HashMap<String, List<String>> kind,
			HashMap<String, List<String>> allVars, List<String> arrays)
	{
		String name = variable.getName();
		if (name == null || name.length() == 0)
		{
			return;
		}
		String varType = variable.getVariableType();
		if (varType == null || varType.length() == 0)
		{
			varType = "*"; //$NON-NLS-1$
		}
		add(kind, varType, name);
		add(allVars, varType, name);
		if ((varType.equals("Array") || varType.startsWith("Vector.<")) && !arrays.contains(name)) //$NON-NLS-1$ //$NON-NLS-2$
		{
			arrays.add(name);
		}
	}

	private void add(HashMap<String, List<String>> map, String varType, String name)
	{
		List<String> names = map.get(varType);
		if (names == null)
		{
			names = new ArrayList<String>();
			map.put(varType, names);
		}
		if (!names.contains(name))
		{
			names.add(name);
		}
	}

	@Override
	public ICodeTemplateCompletionProposal createProposal(Template template, TemplateContext context, IRegion region,
			int relevance)
	{
		return new ActionScriptCodeTemplateCompletionProposal(template, context, region, getImage(template), relevance);
	}
}
