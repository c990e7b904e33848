package com.adobe.flexbuilder.codemodel.definitions.links;

import com.adobe.flash.compiler.definitions.IDefinition;
import com.adobe.flash.compiler.projects.ICompilerProject;
import com.adobe.flexbuilder.codemodel.project.IProject;

import java.util.Objects;

/**
 * Stand-in for the code model's link factory. A link holds its definition and the project it was made
 * in; two links are equal when they are of the same declaration (the same file, qualified name and name
 * offset) in the same project.
 */
public final class DefinitionLinkFactory
{
	private DefinitionLinkFactory()
	{
	}

	/** The link to the definition in the code model project; null for no definition. */
	public static IDefinitionLink createLink(IProject project, IDefinition definition)
	{
		return createLink(project == null ? null : project.getCompilerProject(), definition);
	}

	/** The link to the definition in the compiler project; null for no definition. */
	public static IDefinitionLink createLink(ICompilerProject project, IDefinition definition)
	{
		return definition == null ? null : new DefinitionLink(project, definition);
	}

	private static final class DefinitionLink implements IDefinitionLink
	{
		private final ICompilerProject fProject;
		private final IDefinition fDefinition;

		DefinitionLink(ICompilerProject project, IDefinition definition)
		{
			fProject = project;
			fDefinition = definition;
		}

		@Override
		public IDefinition resolveLink()
		{
			return fDefinition;
		}

		@Override
		public boolean equals(Object other)
		{
			if (!(other instanceof DefinitionLink))
				return false;
			DefinitionLink that = (DefinitionLink) other;
			if (fDefinition == that.fDefinition)
				return fProject == that.fProject;
			return fProject == that.fProject && fDefinition.getClass() == that.fDefinition.getClass()
					&& Objects.equals(fDefinition.getQualifiedName(), that.fDefinition.getQualifiedName())
					&& Objects.equals(fDefinition.getContainingFilePath(), that.fDefinition.getContainingFilePath())
					&& fDefinition.getNameStart() == that.fDefinition.getNameStart();
		}

		@Override
		public int hashCode()
		{
			return Objects.hash(fDefinition.getQualifiedName(), fDefinition.getContainingFilePath());
		}

		@Override
		public String toString()
		{
			return "link to " + fDefinition; //$NON-NLS-1$
		}
	}
}
