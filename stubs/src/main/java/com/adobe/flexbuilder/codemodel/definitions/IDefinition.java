package com.adobe.flexbuilder.codemodel.definitions;

import com.adobe.flash.compiler.definitions.references.INamespaceReference;

/**
 * Stand-in for the older code model's definition, as the CSS plug-in still uses it. In the stand-in it
 * is a view of the compiler's definition (com.adobe.flash.compiler.definitions.IDefinition): the
 * compiler's class, interface and package definitions are also IClass, IType and IPackage.
 */
public interface IDefinition extends com.adobe.flash.compiler.definitions.IDefinition
{
	/** The simple name, such as Button. */
	default String getName()
	{
		return getBaseName();
	}

	/** The name of the definition's namespace (public, internal, a user namespace...); null if none. */
	default String getNamespace()
	{
		INamespaceReference namespace = getNamespaceReference();
		return namespace == null ? null : namespace.getBaseName();
	}

	/** Whether the definition is in the namespace of that name (see INamespaceConstants). */
	default boolean hasNamespace(String namespace)
	{
		return namespace != null && namespace.equals(getNamespace());
	}
}
