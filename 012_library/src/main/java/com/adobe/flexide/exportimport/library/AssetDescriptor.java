package com.adobe.flexide.exportimport.library;

import com.adobe.flexbuilder.editors.derived.utils.XMLUtils;

import org.eclipse.core.runtime.IPath;

/**
 * Describes an asset in a library.  Immutable.
 * Captures the file path of the asset, which is absolute and includes the project name.
 * Also captures whether the asset is to be embedded in the library, or a reference
 *  to an external file (linked).
 * Also provides several methods for getting the names of asset in different forms.
 */
public class AssetDescriptor
{	
	/**
	 * Returns whether the asset referred to by this descriptor is embedded in the library, or linked.
	 */
	public boolean isEmbedded(){return _embed;}
	
	/**
	 * Returns the file path of the asset, which is absolute and includes the project name.
	 */
	public IPath getPath(){return _path;}
	
	private IPath _path;
	boolean _embed = false;
	
	public AssetDescriptor(IPath path, boolean isEmbedded)
	{
		_path = path;
		_embed = isEmbedded;
	}

	/**
	 * Last path segment only, e.g. "/P/src/img/my pic.png" gives "my pic.png", or its URL-encoded
	 * form when escape is true.
	 */
	public String baseFileName(boolean escape)
	{
		String ret = _path.lastSegment().toString();
		if (escape) ret = XMLUtils.urlEncodePath(ret);
		return ret;		
	}


	
	/**
	 * Returns the project-relative path as it would be stored in an MXML file in an Application that references this asset.
	 */
	public String toCodeRepresentation(){return toCodeRepresentation(false);}
	public String toCodeRepresentation(boolean escape)
	{
		// Drops the first two segments (project and one folder), e.g. "/P/src/img/a.png" gives
		// "img/a.png". makeAbsolute guarantees a leading slash for substring(1) to strip, so a
		// two-segment path yields "".
		IPath projectRelativePath = _path.removeFirstSegments(2).makeAbsolute();
		String source = projectRelativePath.toString().substring(1);
		if (escape) source = XMLUtils.urlEncodePath(source);
		
		return source; 
	}


	
	public String toEmbeddedcodeRepresentation(boolean escape)
	{
		String source = toCodeRepresentation(escape);
		if ( this.isEmbedded() )
		{
			// e.g. "@Embed('img/a.png')"; a linked asset gets the bare path.
			return "@Embed('" + source + "')"; //$NON-NLS-1$ //$NON-NLS-2$
		}
		else
		{
			return source;
		}		
	}
	
	/**
	 * Returns a Path object that appears to be a project-relative asset path.  
	 * To make sense, the relativeAssetPath should start with a slash, and not 
	 * contain any "../" segments that cannot be resolved.
	 * 
	 * Example of use:
	 * <pre>
	 *   // suppose that x.swf is in a subdirectory named assets within a 
	 *   // Flex project named FixtureProject1
	 *   AssetDescriptor d1;
	 *   d1.getPath();	// yields IPath object for path "FixtureProject1/assets/x.swf" 
	 *   IPath  yux = new Path("/yuks/x.swf");
	 *   // This method operates as if d1 refers to the app located in folder "yuks"
	 *   // of project FixtureProject1, and it converts yuks's relative path into 
	 *   // FixtureProject1's relative path:
	 *   IPath assetProjectRelPath = d1.makeAssetPathProjectRelative(yux);
	 *   // returns IPath object for path "FixtureProject1/yuks/x.swf" 
	 * </pre>
	 */
	public IPath makeAssetPathProjectRelative(IPath relativeAssetPath)
	{
		// Keeps the first two segments of the target and appends the argument, e.g. target
		// "/P/src/img/a.png" with "/x/b.png" gives "/P/src/x/b.png".
		IPath ret = _path.removeLastSegments( _path.segmentCount() - 2 );
		ret = ret.append(relativeAssetPath);
		return ret;
	}
}
