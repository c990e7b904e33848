/*
 * Holds a font family, its source and its extra descriptor values, built either directly or by
 * walking the properties of a font-face rule. The rule parser sorts each style property: a
 * function call or a src value becomes the FontSource, fontFamily sets the family, and any other
 * property goes into the args map. getKey joins the family with the arg values into a string,
 * while equals and hashCode compare family, args and source.
 */
package com.adobe.flexide.editorcore.assets;

import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.designmodel.IStyleProperty;
import com.adobe.flexide.editorcore.dvswfbuilder.AssetUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A class encapsulating information regarding font assets
 */
public class FontAsset implements IAsset 
{
	private String m_fontFamily; 	
	private Map<String, Object> m_args;
	private FontSource m_source;

	private FontAsset(String fontFamily, FontSource fontSource, Map<String, Object> args) {
		m_fontFamily = fontFamily;
		m_args = args;
		m_source = fontSource;
	}

	public String getFontFamily()
	{
		return m_fontFamily;
	}
	
	public Iterator<String> getArgs()
	{
		return m_args.keySet().iterator(); 
	}

	public String getArg(String attr)
	{
		return (String)m_args.get(attr);
	}

	public FontSource getFontSource()
	{
		return m_source;
	}
	
	public static FontAsset makeFontAsset(String fontFamily, FontSource fontSource, Map<String, Object> args) {
		return new FontAsset(fontFamily, fontSource, args);
	}
	
	/**
	 * Parse the fontFace enumeration to create a FontAsset
	 */
	public static FontAsset makeFontAsset(Iterator<? extends IDesignItem> rulePropEnum)
	{
		Map<String, Object> args = new HashMap<String, Object>();  
		String fontFamily = "";
		FontSource fontSource = null;
		while (rulePropEnum.hasNext()) {
			Object ruleProp = rulePropEnum.next();
			if (ruleProp instanceof IStyleProperty) {
				IStyleProperty styleProp = (IStyleProperty)ruleProp;
				String stylePropName = styleProp.getName().toString();
				Object value = styleProp.getValue();
				if (styleProp.isFunctionCall()) {
					String funcName = styleProp.getFunctionName();
					List<String> functParams = styleProp.getFunctionParameters();
					// Only the first function parameter is kept, and a later src or function-call
					// property replaces an earlier source, so the last one seen wins.
					fontSource = new FontSource(funcName, functParams.get(0));
				}
				else if (stylePropName.equals("src")) {
					// Make sure it is app relative 
					String fontPath = AssetUtils.docToAppRelative(styleProp.getParentItem(), (String)styleProp.getValue());
					// A plain src value is made app relative first and then tagged with the "url"
					// kind.
					fontSource = new FontSource("url", fontPath);
				}
				else if (stylePropName.equals("fontFamily")) {
					// If no fontFamily property appears, the family stays as the empty string.
					fontFamily = (String)value;
				}
				else {
					args.put(stylePropName, value);
				}
			}
		}
		return new FontAsset(fontFamily, fontSource, args);
	}
	
	public Object getKey()
	{
		return makeFontReferenceKey(m_fontFamily, m_args);
	}

	public static String makeFontReferenceKey(String fontFamily, Map<String, Object> args)
	{
		// Only the values are appended, not their names, in the map's iteration order; for
		// example, family "Arial" with fontWeight "bold" gives "Arialbold".
		StringBuffer key = new StringBuffer(fontFamily);
		Iterator<String> iter = args.keySet().iterator();
		while (iter.hasNext()) { 
			String argName = iter.next();
			String value = (String)args.get(argName);
			key.append(value);
		}
		return key.toString(); 
	}
	
	public int hashCode()
	{
		// Uses the same three fields that equals compares, so equal assets get equal hashes.
		int hash = 63*m_fontFamily.hashCode() + 31*m_args.hashCode() + 17*m_source.hashCode();
		return hash;
	}
	
	public boolean equals(Object o)
	{
		if (!(o instanceof FontAsset))
			return false;
		
		FontAsset that = (FontAsset)o;
		if (m_fontFamily.equals(that.m_fontFamily) && m_args.equals(that.m_args) && m_source.equals(that.m_source))
			return true;
		return false;
	}
}
