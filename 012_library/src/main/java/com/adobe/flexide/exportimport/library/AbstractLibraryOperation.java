package com.adobe.flexide.exportimport.library;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

/**
 * Abstract Library Operation class. All commands perfoming an operation on a library
 * should extend this class.
 * 
 */

public abstract class AbstractLibraryOperation implements IRunnableWithProgress 
{
	/**
	 * Shared error value for a cancelled operation; compare getError() results against this
	 * constant, not against a typed literal.
	 */
	protected static final String USER_CANCELED_ERROR = "userCancelled";
	
	/**
	 * Performs the operation on the library.
	 * 
	 * @param monitor
	 * 		The progress monitor reference.
	 */
	public abstract void run(IProgressMonitor monitor) 
		throws InvocationTargetException, InterruptedException;
	
	/**
	 * Returns the current error string if any. 
	 */
	public abstract String getError();
}
