/*
 * Wraps an extension configuration element, creates the real packaging contributor from its
 * "class" attribute on first use, and forwards each packaging request to it. The created instance
 * is cached for later calls, and the proxy returns null when creation fails.
 */
package com.adobe.flexide.launching.multiplatform.packaging;

import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.project.multiplatform.IMultiPlatformActionScriptProject;

import java.util.Collection;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;

/**
 * A proxy responsible for lazily creating an IMultiPlatformPackagingContributor
 * if necessary
 * 
 */
public class MultiPlatformPackagingContributorProxy implements
		IMultiPlatformPackagingContributor {
	/**
	 * Null until loadDelegate succeeds; once set it is reused and never replaced.
	 */
	private IMultiPlatformPackagingContributor delegate;
	private IConfigurationElement element;

	public MultiPlatformPackagingContributorProxy(IConfigurationElement element) {
		this.element = element;
	}

	@Override
	public Collection<IFile> contributeFilesToPackage(
			IMultiPlatformActionScriptProject project, IFile[] filesToPackage,
			boolean isLaunchOnDevice) {
		if (loadDelegate()) {
			return delegate.contributeFilesToPackage(project, filesToPackage,
					isLaunchOnDevice);
		}

		// Reached only when the delegate could not be created.
		return null;
	}

	/**
	 * loads the delegate if required
	 * 
	 * @return true if the delegate was created successfully
	 */
	private final boolean loadDelegate() {
		if (delegate != null) {
			return true;
		}
		try {
			Object objDelegate = element
					.createExecutableExtension("class"); //$NON-NLS-1$

			if (objDelegate instanceof IMultiPlatformPackagingContributor) {
				delegate = (IMultiPlatformPackagingContributor) objDelegate;
			} else {
				// The CoreException handler below does not catch this, so it propagates to the
				// caller of contributeFilesToPackage.
				throw new ClassCastException(
						objDelegate.getClass().getName()
								+ "' is not an IMultiPlatformPackagingContributor"); //$NON-NLS-1$
			}
		} catch (CoreException x) {
			// Delegate stays null after logging, so the next call attempts creation again.
			GlobalLog.log(x.getMessage(), x);
		}

		return delegate != null;
	}

}
