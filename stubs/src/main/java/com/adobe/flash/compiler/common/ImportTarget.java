package com.adobe.flash.compiler.common;

/**
 * Stand-in for the ActionScript compiler's import target implementation: the value behind an import of
 * a qualified name (a.b.C) or of a package (a.b.*). Two targets are equal when they name the same.
 */
public final class ImportTarget implements IImportTarget
{
	private final String fPackage;
	private final String fName;

	/** The target of an import of that name, such as "a.b.C" or "a.b.*". */
	public ImportTarget(String importName)
	{
		String name = importName == null ? "" : importName.trim(); //$NON-NLS-1$
		int dot = name.lastIndexOf('.');
		fPackage = dot < 0 ? "" : name.substring(0, dot); //$NON-NLS-1$
		fName = dot < 0 ? name : name.substring(dot + 1);
	}

	@Override
	public boolean isWildcard()
	{
		return "*".equals(fName); //$NON-NLS-1$
	}

	@Override
	public String getTargetPackage()
	{
		return fPackage;
	}

	@Override
	public String getTargetName()
	{
		return fName;
	}

	@Override
	public String getQualifiedName(String name)
	{
		if (name == null || name.isEmpty())
			return null;
		if (name.indexOf('.') > 0 && name.indexOf('<') < 0)
		{
			// a qualified name: itself when it is in the wildcard's package or is the name imported
			boolean covered = isWildcard() ? fPackage.equals(name.substring(0, name.lastIndexOf('.'))) : name.equals(toString());
			return covered ? name : null;
		}
		if (isWildcard())
			return fPackage.isEmpty() ? name : fPackage + "." + name; //$NON-NLS-1$
		if (!fName.equals(name))
			return null;
		return toString();
	}

	@Override
	public boolean equals(Object other)
	{
		return other instanceof ImportTarget && toString().equals(other.toString());
	}

	@Override
	public int hashCode()
	{
		return toString().hashCode();
	}

	/** The import name, such as a.b.C or a.b.*. */
	@Override
	public String toString()
	{
		return fPackage.isEmpty() ? fName : fPackage + "." + fName; //$NON-NLS-1$
	}
}
