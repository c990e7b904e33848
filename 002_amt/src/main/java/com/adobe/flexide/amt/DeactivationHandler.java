/*
 * Exposes the AMT menu entry at label index 1 as an Eclipse command. Its state is static and tied
 * to the last constructed handler. The constructor and initAfterAMT both run initCommon, which
 * keeps the command disabled until AMTLib has labels and then enables it per the native isEnabled.
 * execute hands the cached label and a window handle to native invokeMenu.
 */
package com.adobe.flexide.amt;

import com.adobe.flexbuilder.utils.osnative.NativeControl;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.PlatformUI;

public class DeactivationHandler extends AbstractHandler {
	
	private static boolean debuggingAMT = false;
	private static boolean isWindows = (System.getProperty("os.name").toUpperCase().startsWith("WINDOWS"));
	private static boolean isMac = (System.getProperty("os.name").toUpperCase().startsWith("MAC"));
	private static boolean isFullyInitialized = false;
	private static DeactivationHandler instance = null;
    private static String labelFromAMT;


	public DeactivationHandler() {
		super();
		init();
	}

	public void init()
	{
		instance = this;
		initCommon();
	}
	
	public static void initAfterAMT()
	{
		
		// second-stage initialization once the AMT menu labels are available
		if (isFullyInitialized || instance == null)
			return;
			
		initCommon();		
	}
	
	public static void initCommon()
	{
		// getLabel returns null until a non-headless license obtain has fetched the labels, or
		// when index 1 is past the array's end.
		labelFromAMT    = AMTLib.getLabel(1); 
  	    if (debuggingAMT)
		{
		System.out.println("AMT tracing - DeactivationHandler isFullyInitialized = " + isFullyInitialized);
		System.out.println("AMT tracing - DeactivationHandler labelFromAMT = " + labelFromAMT);
		}
		
		if (labelFromAMT != null)
		{
		instance.setBaseEnabled(AMTLib.isEnabled(labelFromAMT));
		isFullyInitialized = true;
		}
		else
		instance.setBaseEnabled(false);
		
	}
	
	public Object execute(ExecutionEvent event) throws ExecutionException { 
		
		// -3 is only shown in the trace; on an OS that is neither Windows nor Mac, no native call
		// is made and it stays -3.
		int result = -3;
		
		if (instance == null)
			init();
			
		try
		{
			if (isMac)
				result = AMTLib.invokeMenu(labelFromAMT, null);
			if (isWindows)
			{
			// The shell handle is cast to int and autoboxed to Integer for the Object parameter.
			// Any exception, such as having no active workbench window, is swallowed, and the
			// command returns null either way.
			int nativeWindowHandle = (int)NativeControl.getOSShellHandle(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell()); 
			result = AMTLib.invokeMenu(labelFromAMT, nativeWindowHandle);
			}
		}
		catch (Exception exception)
		{
			return null;
		}
		finally
		{
			if (debuggingAMT)
    		System.out.println("AMT tracing - DeactivationHandler runWithEvent result = " + result);
		}
		return null;
	
	}

	
}
