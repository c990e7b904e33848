package com.adobe.flexide.editorcore.assets;

import com.adobe.flexide.editorcore.dvswfbuilder.AssetUtils;
import com.adobe.flexide.editorcore.dvswfbuilder.IAssetManager;

import java.util.Iterator;
import java.util.Map;

/**
 * A simple POD class holding the information needed to build a swf asset
 */
public class EmbedAsset implements IAsset
{
	protected AssetUtils.AssetKey m_reference;
	protected String m_fileName;		// referencing file
	protected boolean m_isSkinClass = false;
	protected Map<String,String> m_args;
	protected String m_referencedFile;	// file being referenced
	protected String m_symbol;
	protected IAssetManager myAssetManager;

	protected EmbedAsset(IAssetManager assetManager, String fileName, AssetUtils.AssetKey reference, boolean isSkinClass, Map<String,String> args)
	{
		myAssetManager = assetManager;
		m_reference = reference;
		m_isSkinClass = isSkinClass;
		m_fileName = fileName;
		m_args = args;
		// Must run after m_reference is assigned, since it reads the key; a null reference throws
		// here.
		parseReference(); // sets m_referencedFile and m_symbol
	}

	public static EmbedAsset makeEmbedAsset(IAssetManager assetManager, String fileName, AssetUtils.AssetKey reference, boolean isSkinClass, Map<String,String> args)
	{
		EmbedAsset asset = new EmbedAsset(assetManager, fileName, reference, isSkinClass, args);		
		return asset;
	}

	/**
	 * @return true if the reference names a symbol
	 */
	public boolean hasSymbol()
	{
		if (m_symbol!= null)
			return true;
		return false;
	}

	/**
	 * @return the symbol name or null
	 */
	public String getSymbol()
	{
		return m_symbol; 
	}

	/**
	 * Get the key that represents the reference
	 * @return AssetKey
	 */
	public AssetUtils.AssetKey getReference()
	{
		return m_reference; 
	}
	
	/**
	 * Get the name of the file in which this asset appears
	 * @return name of the file in which reference appears
	 */
	public String getAssetFileName()
	{
		return m_fileName; 
	}

	/**
	 * Get the file that is being referenced (embedded)
	 */
	public String getReferencedFile()
	{
		return m_referencedFile;
	}
	
	public boolean isSkinClass()
	{
		return m_isSkinClass; 
	}
	
	/**
	 * Return the names of the extra args
	 */
	public Iterator<String> getArgs()
	{
		// m_args is used without a null check here, unlike in hashCode.
		return m_args.keySet().iterator(); 
	}
	
	/**
	 * Return the arg for the key
	 */
	public String getArg(String attr)
	{
		return m_args.get(attr);
	}
	
	/**
	 * Splits the key at the last '#' into file and symbol, e.g. "assets/a.swf#Logo" gives file
	 * "assets/a.swf" and symbol "Logo". With no '#', the file is the text before the first comma,
	 * or the whole key, and the symbol is null.
	 */
	private void parseReference()
	{
		String key = m_reference.getKey();
		int index = key.lastIndexOf("#");
		if (index >= 0) {
			m_referencedFile = key.substring(0, index);
			m_symbol = key.substring(index+1, key.length());
		}
		else {
			index = key.indexOf(",");
			if (index >= 0) {
				m_referencedFile = key.substring(0, index);
			}
			else {
				m_referencedFile = key;
			}	
			m_symbol = null;
		}
	}
	
	/**
	 * Each field has its own multiplier and null fields add 0. getKey boxes this value, so assets
	 * with equal fields yield equal keys.
	 */
	public int hashCode()
	{
		int hash = 0;
		hash += (m_reference == null ? 0 : 63 * m_reference.hashCode());
		hash += (m_fileName == null ? 0 : 61 * m_fileName.hashCode());
		hash += (m_referencedFile == null ? 0 : 51 * m_referencedFile.hashCode());
		hash += 13 * (m_symbol != null ? m_symbol.hashCode() : 0);
		hash +=  5*(m_args != null ? m_args.hashCode() : 0);
		hash += m_isSkinClass ? 3 : 0;
		return hash;
	} 
	
	public Object getKey()
	{
		return hashCode();
	}
}
