package com.adobe.flexide.launching;

import flash.tools.debugger.Session;

import org.eclipse.core.resources.IMarkerDelta;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.DebugElement;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IMemoryBlock;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.IThread;

/**
 * The plainest debug target of a debugger session: it shows the launched application in the
 * Debug view, terminates it or disconnects from it, and ends when the application closes the
 * connection. It has no threads, breakpoints or variables.
 */
public class FlexDebugTarget extends DebugElement implements IFlexDebugTarget
{
	/** How often the connection is checked, in ms. */
	private static final int POLL_INTERVAL = 500;

	private final ILaunch fLaunch;
	private final Session fSession;
	private final String fURL;
	private volatile boolean fTerminated;
	private volatile boolean fDisconnected;
	private Exception fDisconnectCause;

	/**
	 * Adds the target to the launch and watches the session until it ends.
	 *
	 * @param launch the launch the target belongs to
	 * @param session a connected debugger session
	 * @param url the URL that was launched
	 */
	public FlexDebugTarget(ILaunch launch, Session session, String url)
	{
		super(null);
		fLaunch = launch;
		fSession = session;
		fURL = url;
		launch.addDebugTarget(this);
		fireCreationEvent();

		Thread watcher = new Thread("Flex debug session watcher") //$NON-NLS-1$
		{
			@Override
			public void run()
			{
				while (!fTerminated)
				{
					try
					{
						if (!fSession.isConnected())
						{
							ended(null);
							return;
						}
						Thread.sleep(POLL_INTERVAL);
					}
					catch (InterruptedException e)
					{
						return;
					}
					catch (RuntimeException e)
					{
						ended(e);
						return;
					}
				}
			}
		};
		watcher.setDaemon(true);
		watcher.start();
	}

	/**
	 * Marks the target ended once and tells the debug listeners (the Debug view among them).
	 */
	private void ended(Exception cause)
	{
		synchronized (this)
		{
			if (fTerminated)
				return;
			fTerminated = true;
			fDisconnectCause = cause;
		}
		fireTerminateEvent();
	}

	public Session getSession()
	{
		return fSession;
	}

	@Override
	public String getURL()
	{
		return fURL;
	}

	@Override
	public synchronized Exception getDisconnectCause()
	{
		return fDisconnectCause;
	}

	@Override
	public synchronized void clearDisconnectCause()
	{
		fDisconnectCause = null;
	}

	@Override
	public String getModelIdentifier()
	{
		return FlexLaunchUtils.ID_FLEX_DEBUG_MODEL;
	}

	@Override
	public IDebugTarget getDebugTarget()
	{
		return this;
	}

	@Override
	public ILaunch getLaunch()
	{
		return fLaunch;
	}

	@Override
	public IProcess getProcess()
	{
		return null;
	}

	@Override
	public IThread[] getThreads() throws DebugException
	{
		return new IThread[0];
	}

	@Override
	public boolean hasThreads() throws DebugException
	{
		return false;
	}

	@Override
	public String getName() throws DebugException
	{
		return fDisconnected ? fURL + " " + Messages.getString("FlexDebugTarget.disconnected") : fURL; //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public boolean supportsBreakpoint(IBreakpoint breakpoint)
	{
		return false;
	}

	@Override
	public boolean canTerminate()
	{
		return !fTerminated;
	}

	@Override
	public boolean isTerminated()
	{
		return fTerminated;
	}

	/**
	 * Ends the session and closes the application.
	 */
	@Override
	public void terminate() throws DebugException
	{
		if (fTerminated)
			return;
		Exception cause = null;
		try
		{
			fSession.terminate();
		}
		catch (RuntimeException e)
		{
			cause = e;
		}
		ended(cause);
	}

	@Override
	public boolean canResume()
	{
		return false;
	}

	@Override
	public boolean canSuspend()
	{
		return false;
	}

	@Override
	public boolean isSuspended()
	{
		return false;
	}

	@Override
	public void resume() throws DebugException
	{
	}

	@Override
	public void suspend() throws DebugException
	{
	}

	@Override
	public void breakpointAdded(IBreakpoint breakpoint)
	{
	}

	@Override
	public void breakpointRemoved(IBreakpoint breakpoint, IMarkerDelta delta)
	{
	}

	@Override
	public void breakpointChanged(IBreakpoint breakpoint, IMarkerDelta delta)
	{
	}

	@Override
	public boolean canDisconnect()
	{
		return !fTerminated;
	}

	/**
	 * Leaves the application running and ends the session.
	 */
	@Override
	public void disconnect() throws DebugException
	{
		if (fTerminated)
			return;
		Exception cause = null;
		try
		{
			fSession.unbind();
		}
		catch (RuntimeException e)
		{
			cause = e;
		}
		fDisconnected = true;
		ended(cause);
	}

	@Override
	public boolean isDisconnected()
	{
		return fDisconnected;
	}

	@Override
	public boolean supportsStorageRetrieval()
	{
		return false;
	}

	@Override
	public IMemoryBlock getMemoryBlock(long startAddress, long length) throws DebugException
	{
		return null;
	}
}
