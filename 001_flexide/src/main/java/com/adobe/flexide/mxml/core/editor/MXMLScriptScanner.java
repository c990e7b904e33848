package com.adobe.flexide.mxml.core.editor;

/**
 * Helpers for the ActionScript content of MXML Script blocks.
 */
public class MXMLScriptScanner
{
	private static final String CDATA_START = "<![CDATA["; //$NON-NLS-1$
	
	private static final String CDATA_END = "]]>"; //$NON-NLS-1$
	
	/**
	 * Blanks out the CDATA markers of script content, so that the ActionScript scanner sees only
	 * the script. Each marker is replaced by as many spaces as it has characters, so offsets in the
	 * result are offsets in the content.
	 * 
	 * @param content - the content of a Script block
	 * @return the content without its CDATA markers
	 */
	public static String removeCDATA(String content)
	{
		if (content == null || (content.indexOf(CDATA_START) == -1 && content.indexOf(CDATA_END) == -1))
			return content;
		return content.replace(CDATA_START, "         ").replace(CDATA_END, "   "); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
