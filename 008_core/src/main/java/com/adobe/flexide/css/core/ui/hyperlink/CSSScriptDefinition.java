package com.adobe.flexide.css.core.ui.hyperlink;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.common.ICSSDataProvider;
import com.adobe.flexbuilder.codemodel.css.CSSOffsetInformation;
import com.adobe.flexbuilder.codemodel.css.CSSUtils;
import com.adobe.flexbuilder.codemodel.css.ICSSData;
import com.adobe.flexbuilder.codemodel.css.ICSSDeclarationData;
import com.adobe.flexbuilder.codemodel.css.ICSSRuleSetData;
import com.adobe.flexbuilder.codemodel.definitions.IClass;
import com.adobe.flexbuilder.codemodel.indices.IClassNameIndex;
import com.adobe.flexbuilder.codemodel.project.IDocumentSpecification;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexide.as.core.lookup.ASDefinition;
import com.adobe.flexide.as.core.lookup.LookupManager;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;

/**
 * Wrapper class to hold information for CSS to AS link</p>
 * 
 *
 */
public class CSSScriptDefinition
{
	/**
	 * The span the hyperlink covers in the document: the class name for a class reference, or the
	 * selector text for a rule set.
	 */
	protected IRegion fRegion;
	protected String fLabel;
	protected ASDefinition fDefinition;

	/**
	 * Constructor. Creates a definition for the supplied <code>ASDefinition</code>,
	 * <code>IRegion</code>, ,and <code>String</code> label.
	 * 
	 * @param definition the definition to wrap
	 * @param valueRegion region of the hyperlink
	 * @param label the text de=escribing hyperlink
	 */
	public CSSScriptDefinition(ASDefinition definition, IRegion valueRegion,
			String label)
	{
		fRegion = valueRegion;
		fLabel = label;
		fDefinition = definition;
	}
	
	/**
	 * 
	 * Methods opens hyperlink when selected.
	 * <code>fDefinition</code> refers to link's definition 
	 */
	public void openInEditor()
	{
		LookupManager.openDefinitionInEditor(fDefinition);
	}
	
	/**
	 * 
	 * Creates definition for CSS declaration at offset in given document.
	 * 
	 * @param doc document to refer to
	 * @param offset offset from which definition is to be created
	 * @return <code>CSSScriptDefinition</code> representing a defintion for 
	 * CSS declaration in the given document
	 */
	public static CSSScriptDefinition getASDefinition(IDocument doc, int offset)
	{
		// All code-model reads happen under the shared CMFactory lock. The nested block below
		// takes the same monitor again, which Java allows because monitors are reentrant.
		synchronized (CMFactory.getLockObject())
		{
			ICSSData cssData = null;
			// A document that does not provide CSS data yields no definition.
			if (doc instanceof ICSSDataProvider)
				cssData = ((ICSSDataProvider) doc).getCSSData(offset);
			
			if (cssData == null)
				return null;
			
			// The document is cast to IDocumentSpecification, so it must implement that as well as
			// ICSSDataProvider, or a ClassCastException follows.
			IProject project = CMFactory.getManager().getProjectForDocument((IDocumentSpecification) doc);
			
			CSSOffsetInformation info = new CSSOffsetInformation(offset, cssData);
			ICSSRuleSetData ruleSet = info.getRuleSet();
			if (ruleSet != null)
			{
				ICSSDeclarationData decl = info.getDeclaration();
				if (decl != null)
				{
					// A class named inside a declaration is tried first. If the offset misses the
					// name or the class does not resolve, the selector check below still runs.
					CSSUtils.ClassReferenceData classRefData = CSSUtils.getClassReferenceData(decl);
					if (classRefData != null)
					{
						int length = classRefData.fClassName.length();
						int clsOffset = classRefData.fOffset;
						// Both ends are inclusive, so a caret just after the last character still
						// matches. For example, an 18-character name at offset 100 matches offsets
						// 100 through 118.
						if (offset >= clsOffset && offset <= ( clsOffset + length))
						{
							IClass cls;
							synchronized (CMFactory.getLockObject())
							{
								IClassNameIndex index = (IClassNameIndex) project.getIndex("className");
								cls = index.getByQualifiedName(classRefData.fClassName);
							}
							if (cls != null)
							{
								IRegion validRegion = new Region(clsOffset, length);
								return new CSSScriptDefinition(new ASDefinition(cls), validRegion, classRefData.fClassName);							
							}	
						}
					}
				}

				// The selector is taken to begin at the rule set's start offset.
				String aySelector = ruleSet.getSelector();
				if (offset >= ruleSet.getStart() && offset <= ruleSet.getStart() + aySelector.length())
				{
					IClass cls = CSSUtils.getComponentType(cssData, aySelector, project);
					if (cls != null)
					{
						IRegion validRegion = new Region(ruleSet.getStart(), aySelector.length());
						return new CSSScriptDefinition(new ASDefinition(cls), validRegion, aySelector);							
					}	
				}
			}
		}
		// Null when the offset hits neither a resolvable class reference nor a resolvable
		// selector.
		return null;
	}
	
	/**
	 * 
	 * @return the region tied to this definition
	 */
	public IRegion getRegion()
	{
		return fRegion;
	}
	
	/**
	 * 
	 * @return label used to identify the hyperlink
	 */
	public String getLabel()
	{
		return fLabel;
	}
	
}
