/*
 * Stops a packaging process: on Windows it runs taskkill by PID to force-end the process and its
 * child tree, and on other systems it defers to the inherited kill.
 */
package com.adobe.flexide.multiplatform.ios.packaging;

import com.adobe.flexbuilder.project.air.export.MultiPlatformProcessBuilder;
import com.adobe.flexbuilder.utils.osnative.OSNative;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;

public class IPAProcessBuilder extends MultiPlatformProcessBuilder
{
	
	public IPAProcessBuilder(IPath directory)
	{
		super(directory);
	}
	
	@Override
	protected void killProcess(Process process) 
	{
		if(Platform.getOS().equals("win32"))
		{
			// taskkill needs a numeric PID, so the Windows PID is looked up from the Java Process
			// handle.
			String pid = String.valueOf(OSNative.getWindowsPidFromJavaProcess(process));
			
			// On Windows, force-kill the process together with its child processes
			try 
			{
				List<String> commands = new ArrayList<String>();
				commands.add("taskkill.exe");
				commands.add("/F");
				commands.add("/PID");
				commands.add(pid);
				commands.add("/T");
				
				// A fresh base builder runs taskkill, and any exception is swallowed so
				// killProcess never throws.
				MultiPlatformProcessBuilder pb = new MultiPlatformProcessBuilder();
				pb.execute(commands, new NullProgressMonitor());
				
			} catch (Exception e) {}
		}
		else
		{
			super.killProcess(process);
		}
	}	

}
