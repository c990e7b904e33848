package com.adobe.flexide.editorcore.codetemplates;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.templates.GlobalTemplateVariables;
import org.eclipse.jface.text.templates.TemplateBuffer;
import org.eclipse.jface.text.templates.TemplateContext;
import org.eclipse.jface.text.templates.TemplateContextType;

/**
 * Context type of code templates. Its variables with a CodeTemplateVariableResolver are filled from the
 * variables table of the provider that has this context type, before the other resolvers run.
 */
public abstract class AbstractCodeTemplateContextType extends TemplateContextType
{
	/**
	 * Registers the resolvers of addResolvers; subclasses that want the global ones call
	 * addGlobalResolvers in their constructor.
	 */
	public AbstractCodeTemplateContextType(String id, String name)
	{
		super(id, name);
		addResolvers();
	}

	/**
	 * Adds the resolvers of this context type's own variables. Called from the constructor, when only
	 * the id and name are set.
	 */
	protected abstract void addResolvers();

	/**
	 * Sets the values of the buffer's variables that come from the table. Variables set here are
	 * resolved, so their resolvers are not asked again.
	 */
	protected abstract void resolvePreDefinedVariables(TemplateBuffer buffer, ICodeTemplateVariablesTable variablesTable);

	/**
	 * @return a resolver for a variable of the given type whose value comes from the variables table.
	 */
	protected CodeTemplateVariableResolver createResolver(String type, String description)
	{
		return new CodeTemplateVariableResolver(type, description);
	}

	/**
	 * Adds the cursor and the usual global variables: the selected word or lines, the dollar sign,
	 * the date, year, time and user name.
	 */
	protected void addGlobalResolvers()
	{
		addResolver(new GlobalCodeTemplateVariables.Cursor());
		addResolver(new GlobalTemplateVariables.WordSelection());
		addResolver(new GlobalTemplateVariables.LineSelection());
		addResolver(new GlobalTemplateVariables.Dollar());
		addResolver(new GlobalTemplateVariables.Date());
		addResolver(new GlobalTemplateVariables.Year());
		addResolver(new GlobalTemplateVariables.Time());
		addResolver(new GlobalTemplateVariables.User());
	}

	/**
	 * Fills the predefined variables from the table set on the provider of this context type, then
	 * resolves the rest. Without a table only the resolvers are used.
	 */
	@Override
	public void resolve(TemplateBuffer buffer, TemplateContext context) throws BadLocationException
	{
		ICodeTemplateVariablesTable variablesTable = CodeTemplatesManager.getInstance().getVariablesTable(getId());
		if (variablesTable != null)
		{
			resolvePreDefinedVariables(buffer, variablesTable);
		}
		super.resolve(buffer, context);
	}
}
