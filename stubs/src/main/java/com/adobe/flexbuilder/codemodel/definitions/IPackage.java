package com.adobe.flexbuilder.codemodel.definitions;

/**
 * Stand-in for the older code model's package, as the CSS plug-in still uses it: the compiler's
 * package definitions (IPackageDefinition) are IPackages. A package's members are those of the whole
 * project (every file declaring the package), not only of the block it was found in.
 */
public interface IPackage extends IDefinition
{
	/** The last part of the package's name ("controls" for mx.controls), as a member of its parent. */
	@Override
	default String getName()
	{
		String name = getQualifiedName();
		return name == null ? null : name.substring(name.lastIndexOf('.') + 1);
	}

	/** The package's members that the filter accepts (see ASDefinitionFilter). */
	default IDefinition[] getAllMembers(ASDefinitionFilter filter)
	{
		return filter.getMembers(this);
	}
}
