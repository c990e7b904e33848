package com.adobe.flexide.editorcore.assets;

import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.designmodel.IDesignModel;
import com.adobe.flexbuilder.designmodel.IStyleProperty;
import com.adobe.flexbuilder.designmodel.ITextProvider;
import com.adobe.flexbuilder.designmodel.ParameterPair;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexide.editorcore.dvswfbuilder.AssetUtils;
import com.adobe.flexide.editorcore.dvswfbuilder.IAssetManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;

/**
 * A simple POD class holding the information needed to build a swf asset
 */
public class StyleAsset 
{
	private AssetUtils.AssetKey	myReference;
	private String m_fileName;		// referencing file
	private boolean m_isSkinClass = false;
	private Map<String,String> m_args = new HashMap<String, String>();

	public AssetUtils.AssetKey getKey()
	{
		return myReference; 
	}
	
	/**
	 * The args map is passed along as is, and EmbedAsset keeps that same instance.
	 */
	public EmbedAsset makeEmbedAsset(IAssetManager assetManager)
	{
		EmbedAsset asset = EmbedAsset.makeEmbedAsset(assetManager, m_fileName, myReference, m_isSkinClass, m_args);
		return asset;
	}
	/**
	 * Parse the @Embed enumeration to create a StyleAsset
	 */
	public static StyleAsset makeStyleAsset(IAssetManager assetManager, IDesignItem styleItem, IStyleProperty styleProp, List<ParameterPair> paramPairs )
	{
		// The referencing file name comes from the model that owns the item's source file when
		// there is one. Otherwise it comes from the item's own design model.
		StyleAsset info = makeBasicStyleAsset(assetManager, styleItem, paramPairs);

		ITextProvider textProvider = null;
		// Be aware that the styleItem's IFile may not the same with the IFile in the source file which it
		// is present.
		if(styleItem instanceof IMXMLItem)
		{
			IFile sourceFile = ((IMXMLItem)styleItem).getSourceFile();
			if(sourceFile != null)
			{
				IDesignModel designModel = assetManager.getModelForFile(sourceFile);
				textProvider = designModel.getTextProvider();
			}
		}
		if(textProvider == null)
		{
			textProvider = styleItem.getDesignModel().getTextProvider();
		}
		
		info.m_fileName = textProvider.getFileName();

		return info;
	}
	
	/**
	 * source and bare Embed values are made app relative, while a skinClass value is used
	 * verbatim. A later pair replaces an earlier reference. Any other attribute goes into m_args
	 * and into the key, so the same file with different args gets a separate key.
	 */
	public static StyleAsset makeBasicStyleAsset(IAssetManager assetManager, IDesignItem item, List<ParameterPair> paramPairs)
	{
		StyleAsset info = new StyleAsset();

		Iterator<ParameterPair> iter = paramPairs.iterator();
		String symbol = null;
		String reference = null;
		while (iter.hasNext()) {
			ParameterPair paramPair = iter.next(); 
			if ("source".equals(paramPair.attribute)) {
				reference = AssetUtils.docToAppRelative(item, paramPair.value);
			}
			else if ("symbol".equals(paramPair.attribute)) {
				symbol = paramPair.value;
			}
			else if ("skinClass".equals(paramPair.attribute)) { 
				reference = paramPair.value;
				info.m_isSkinClass = true;
			}
			else if (paramPair.attribute == null || paramPair.attribute.equals("")) { // Attribute is not present this is Embed in a Style Tag
				reference = AssetUtils.docToAppRelative(item, paramPair.value);
			}
			else
				info.m_args.put(paramPair.attribute, paramPair.value);
		}
		// set up reference, which is the key
		if (symbol != null && reference != null) {
			// EmbedAsset splits at the last '#', so "assets/a.swf" plus symbol "Logo" becomes
			// "assets/a.swf#Logo". A symbol without a reference is dropped.
			reference += "#" + symbol;
		}

		// append any extra args to reference
		reference += AssetUtils.makeReferenceExtraArgs(info.m_args);
		
		info.myReference = new AssetUtils.AssetKey(reference);

		return info;
	}
}
