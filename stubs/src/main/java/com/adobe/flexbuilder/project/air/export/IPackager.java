package com.adobe.flexbuilder.project.air.export;

/**
 * Stand-in for the IDE's AIR export: a packager building an installable package from an
 * application.
 */
public interface IPackager
{
	/**
	 * Creates the package, with the parameters as the handler modifies them (none with null); the
	 * errors met, empty when the package was written.
	 */
	java.util.ArrayList<String> create(AIRPackageParameterModificationHandler handler) throws org.eclipse.core.runtime.CoreException;
}
