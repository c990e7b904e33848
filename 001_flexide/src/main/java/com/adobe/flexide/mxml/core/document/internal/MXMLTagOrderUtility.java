package com.adobe.flexide.mxml.core.document.internal;

import com.adobe.flash.compiler.common.PrefixedXMLName;
import com.adobe.flash.compiler.mxml.MXMLTagData;
import com.adobe.flexbuilder.codemodel.mxml.IMXML4Language;
import com.adobe.flexbuilder.codemodel.mxml.IMXMLCoreLanguage;
import com.adobe.flexide.mxml.core.document.MXMLDocument;

/**
 * Ranks MXML child tags for ordering. A lower number means the tag is inserted earlier, so the
 * rank values must keep their relative order.
 */
public class MXMLTagOrderUtility
{	
	// Used to find precendence for mxmltag ordering. Precendence of items is ordered from *least* to *greatest*.  Least getting inserted first.
	public static int TAG_ORDER_MASK = 1;
	public static int TAG_ORDER_LIBRARY = 2;
	public static int TAG_ORDER_LAYOUT = 3;
	public static int TAG_ORDER_METADATA = 4;
	public static int TAG_ORDER_STYLE = 5;
	public static int TAG_ORDER_SCRIPT = 6;
	public static int TAG_ORDER_STATES = 7;
	public static int TAG_ORDER_DECLARATIONS = 8;
	public static int TAG_ORDER_BINDING = 9;
	public static int TAG_ORDER_OTHER_PROPERTY = 10;
	public static int TAG_ORDER_OTHER_TAG = 11;
	public static int TAG_ORDER_TRANSITIONS = 13;
	public static int TAG_ORDER_PRIVATE = 14;

	/**
	 * Directive checks run first and return on the first match. The library, declarations and
	 * private ranks are reachable only when the language is an IMXML4Language. A null item, or any
	 * unmatched tag, gets TAG_ORDER_OTHER_TAG.
	 */
	public static int getItemOrderNumber(MXMLDocument mxmlDocument, MXMLTagData item)
	{
		if (item != null)
		{
			final String fullTagName = item.getName();
			final PrefixedXMLName prefixXMLNameForTag = new PrefixedXMLName(fullTagName, mxmlDocument.getMXMLData());
			final IMXMLCoreLanguage lang = mxmlDocument.getCoreMXMLLanguage();
			final IMXML4Language lang4 = lang instanceof IMXML4Language ? (IMXML4Language)lang : null;
			
			// if we're of type <mx:library />
			if (lang4 != null && lang4.resolveLibrary().equals(prefixXMLNameForTag))
				return TAG_ORDER_LIBRARY;
			
			// if we're of type <Metadata />
			if (lang.resolveMetadata().equals(prefixXMLNameForTag))
				return TAG_ORDER_METADATA;
			
			// If it's a <mx:Style>
			if (lang.resolveStyle().equals(prefixXMLNameForTag))
				return TAG_ORDER_STYLE;
			
			// if it's a <mx:script>
			if (lang.resolveScript().equals(prefixXMLNameForTag))
				return TAG_ORDER_SCRIPT;
			
			// if it's a <mx:declarations>
			if (lang4 != null && lang4.resolveDeclarations().equals(prefixXMLNameForTag))
				return TAG_ORDER_DECLARATIONS;
			
			// if it's a <mx:binding>
			if (lang.resolveBinding().equals(prefixXMLNameForTag))
				return TAG_ORDER_BINDING;
			
			// if it's a <mx:Private>
			if (lang4 != null && lang4.resolvePrivate().equals(prefixXMLNameForTag))
				return TAG_ORDER_PRIVATE;
			
			// Not a directive.  Is it a <mx:***> or is it a *property?
			final String namespace = prefixXMLNameForTag.getXMLNamespace();
			final String tagName   = prefixXMLNameForTag.getName();
			if ((namespace.equals("http://www.adobe.com/2006/mxml")) || 
				// mx *or* spark namespace?
				(namespace.equals("library://ns.adobe.com/flex/mx")) || 
				(namespace.equals("library://ns.adobe.com/flex/spark")))
			{				
				// Only these four local names in the 2006, mx or spark namespaces get property
				// ranks. Comparison is case-sensitive, so "Mask" falls through to
				// TAG_ORDER_OTHER_TAG.
				if (tagName.equals("mask"))	
					return TAG_ORDER_MASK;
				else if (tagName.equals("layout"))
					return TAG_ORDER_LAYOUT;
				else if (tagName.equals("states"))
					return TAG_ORDER_STATES;
				else if (tagName.equals("transitions"))
					return TAG_ORDER_TRANSITIONS;				
			}
		}
		
		return TAG_ORDER_OTHER_TAG;
	} 
}
