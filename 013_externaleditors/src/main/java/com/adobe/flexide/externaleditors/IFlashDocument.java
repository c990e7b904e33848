package com.adobe.flexide.externaleditors;

import org.eclipse.core.runtime.IPath;

/**
 * Represents a compiled Flash file - either SWC component or SWF movie. 
 */
public interface IFlashDocument
{
	/**
	 * Values indicating types of documents.
	 */
	int TYPE_NEW_COMPONENT = 1;
	/**
	 * TYPE_NEW_COMPONENT and TYPE_NEW_CONTAINER are the only types createComponentFlashDocument
	 * accepts. getFlashTypeForComponentInstance returns them for UIMovieClip, ContainerMovieClip
	 * and the placeholder classes.
	 */
	int TYPE_NEW_CONTAINER = 2;
	/**
	 * getComponentFlashDocument uses this type for an existing component, with width, height and
	 * player version set to -1.
	 */
	int TYPE_EDIT_COMPONENTCONTAINER = 3;
	/**
	 * The only type the SWF methods accept. getFlashTypeForComponentInstance returns it for a
	 * SWFLoader that is not an Image.
	 */
	int TYPE_MOVIE = 4;
	int TYPE_SKIN = 5;

	/**
	 * Indicates a placeholder class for new Flash components and containers.
	 */
	String PLACEHOLDER_FLASH_COMPONENT = "FlashComponentPlaceholder";  //$NON-NLS-1$
	/**
	 * Compared against IComponentInstance.getAsClass, mapping to TYPE_NEW_COMPONENT and
	 * TYPE_NEW_CONTAINER.
	 */
	String PLACEHOLDER_FLASH_CONTAINER = "FlashContainerPlaceholder"; //$NON-NLS-1$
		
	/**
	 * Returns the file path to the Flash source document.
	 * @return Source file path.
	 */
	IPath getSourceFilePath();

	/**
	 * Sets the file path to the Flash source document.
	 * @param sourceFilePath The full file system path to the Flash document.
	 */
	void setSourceFilePath(IPath sourceFilePath);

	/**
	 * Returns the file path to the Flash file.
	 * @return Document file path.
	 */
	IPath getFilePath();

	/**
	 * Returns the version of the Flash Player the document targets.
	 * @return The version of the Flash Player the document targets.
	 */
	int getPlayerVersion();

	/**
	 * Sets the version of the Flash Player the document targets.
	 * @param version The version of the Flash Player the document targets.
	 */
	void setPlayerVersion(int version);

	/**
	 * Sets the stage size of the new document.
	 * 
	 * @param width The width of the stage.
	 * @param height The height of the stage.
	 */
	void setStageSize(int width, int height);

	/**
	 * Returns true if this document already exists.
	 * @return true if this document already exists.
	 */
	boolean exists();

	/**
	 * Returns true if this source file already exists.
	 * @return true if this source file already exists.
	 */
	boolean sourceExists(); 

	/**
	 * Edits the associated document.
	 * @throws FlashDocumentException
	 */
	void edit() throws FlashDocumentException;

	/**
	 * The default Flash player version. 
	 */
	int DEFAULT_FLASH_PLAYER_VERSION = 9;
}
