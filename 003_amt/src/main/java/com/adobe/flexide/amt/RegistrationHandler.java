/*
 * Command handler that enables a menu command from the first label cached by AMTLib and, when
 * executed, asks the native library to run the menu action for that label. The constructor stores
 * the static instance and calls initCommon, which reads label 0 and sets the enabled state.
 * initAfterAMT repeats that attempt after a license has been obtained, until a label is found.
 * Because initCommon calls methods on the static instance, a handler has to be constructed before
 * initCommon is called directly.
 */
package com.adobe.flexide.amt;

import com.adobe.flexbuilder.utils.osnative.NativeControl;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.PlatformUI;

public class RegistrationHandler extends AbstractHandler{
	
	private static boolean debugging = false;
    /**
     * Operating system taken from the os.name prefix; execute invokes the menu only when one of
     * these two flags is set.
     */
    private static boolean isWindows = System.getProperty("os.name").toUpperCase().startsWith("WINDOWS");
    private static boolean isMac = System.getProperty("os.name").toUpperCase().startsWith("MAC");
    
    /**
     * Set only once a label has been found, after which initAfterAMT stops retrying.
     */
    private static boolean isFullyInitialized = false;
    private static RegistrationHandler instance = null;
    
    private static String labelFromAMT;
    
	public RegistrationHandler(){
		init();
	}
	
	public void init(){
		instance = this;
		initCommon();
		
	}
	
	public static void initAfterAMT() {
		
        if (debugging) System.out.println("AMT tracing - RegistrationHandler initAfterAMT isFullyInitialized = " + isFullyInitialized);
	
        if ((isFullyInitialized == false) && (instance != null)) {
    		initCommon();	
        }
	}
	
    public static void initCommon() {
    	
	    labelFromAMT = AMTLib.getLabel(0);
	    
	    if (debugging) System.out.println("AMT tracing - RegistrationHandler isFullyInitialized = " + isFullyInitialized);
	    if (debugging) System.out.println("AMT tracing - RegistrationHandler labelFromAMT = " + labelFromAMT);
	    if(labelFromAMT != null)
		{
	    	// The native isEnabled result for the label decides the enabled state; a null label
	    	// always disables the command.
	    	instance.setBaseEnabled(AMTLib.isEnabled(labelFromAMT));
			isFullyInitialized = true;
		}
		else
		{
			instance.setBaseEnabled(false);
		}
	}
 
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		
		// Stays at -3 if neither OS branch runs or invokeMenu throws; the value is only printed
		// when debugging is on.
		int result = -3;
		try{
			
			if(isMac){
	            // On Mac no window handle is passed.
	            result = AMTLib.invokeMenu(labelFromAMT, null);
			}
			
			if(isWindows){
		   	    // On Windows the native shell handle of the active window is passed, boxed to a
		   	    // Long as the Object argument.
		   	    long nativeWindowHandle = 
		   	        NativeControl.getOSShellHandle(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());			
				result = AMTLib.invokeMenu(labelFromAMT, nativeWindowHandle);
				}
			}catch(Exception e){		
		}finally{
			if (debugging) System.out.println("AMT tracing - RegistrationHandler runWithEvent result = " + result);
		}
		
		return null;
	}
}
