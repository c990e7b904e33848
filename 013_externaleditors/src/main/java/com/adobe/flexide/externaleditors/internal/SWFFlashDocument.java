package com.adobe.flexide.externaleditors.internal;

import com.adobe.flexide.externaleditors.FlashDocumentException;
import com.adobe.flexide.externaleditors.FlashLaunchAndEdit;
import com.adobe.flexide.externaleditors.IFlashDocument;
import com.adobe.flexide.nativelibs.BridgeTalkInterface;

import org.eclipse.core.runtime.IPath;

/**
 * A Flash movie (SWF) that a SWFLoader shows, with the FLA it is published from. Editing hands both to
 * Flash through BridgeTalk; a stage size of -1 means the FLA exists and is opened as it is.
 */
public class SWFFlashDocument implements IFlashDocument
{
	private final IPath filePath;
	private IPath sourceFilePath;
	protected int width;
	protected int height;
	protected int playerVersion = DEFAULT_FLASH_PLAYER_VERSION;

	public SWFFlashDocument(IPath compiledFlashFilePath, IPath flaFilePath, int width, int height)
	{
		this.filePath = compiledFlashFilePath;
		this.sourceFilePath = flaFilePath;
		setStageSize(width, height);
	}

	public IPath getSourceFilePath()
	{
		return sourceFilePath;
	}

	public void setSourceFilePath(IPath sourceFilePath)
	{
		this.sourceFilePath = sourceFilePath;
	}

	public IPath getFilePath()
	{
		return filePath;
	}

	public int getPlayerVersion()
	{
		return playerVersion;
	}

	public void setPlayerVersion(int version)
	{
		playerVersion = version;
	}

	public void setStageSize(int width, int height)
	{
		this.width = width;
		this.height = height;
	}

	public boolean exists()
	{
		return filePath != null && filePath.toFile().exists();
	}

	public boolean sourceExists()
	{
		return sourceFilePath != null && sourceFilePath.toFile().exists();
	}

	/**
	 * Sends the editing request to the latest Flash installed; Flash answers through the listeners
	 * registered with FlashLaunchAndEdit for the FLA.
	 */
	public void edit() throws FlashDocumentException
	{
		FlashLaunchAndEdit launcher = FlashLaunchAndEdit.getInstance();
		launcher.checkBridgeTalkInitedAndCorrectFlashVersionInstalled();
		BridgeTalkInterface.SendMessage(launcher.getLatestFlashVersion(), getRequest());
	}

	/**
	 * The request Flash runs: fb.flashLaunchSWFLoader('fla','swf',width,height,player version).
	 */
	protected String getRequest()
	{
		return "fb.flashLaunchSWFLoader(" + quote(sourceFilePath) + "," + quote(filePath) + "," + width + "," //$NON-NLS-1$
				+ height + "," + playerVersion + ")"; //$NON-NLS-1$
	}

	protected static String quote(Object value)
	{
		return "'" + (value instanceof IPath ? ((IPath) value).toPortableString() : value) + "'"; //$NON-NLS-1$
	}
}
