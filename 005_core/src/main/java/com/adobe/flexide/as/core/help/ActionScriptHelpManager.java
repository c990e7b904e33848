/*
 * Indexes the installed help table of contents so that a language element's help page can be found
 * by name. The private constructor finds the toc whose href matches HELP_TOC_HREF, descends to the
 * API overview topic, and fills a map from its class summary, package summary and MXML-only tag
 * listing. getURLForDefinition then looks a name up and appends an anchor for the member kind. The
 * single instance is created on the first Instance() call and its map is not rebuilt afterwards.
 */
package com.adobe.flexide.as.core.help;

import com.adobe.flexide.as.core.ASType;

import java.util.HashMap;

import org.eclipse.help.HelpSystem;
import org.eclipse.help.IHelpResource;
import org.eclipse.help.IToc;
import org.eclipse.help.ITopic;

public class ActionScriptHelpManager {
	
	private static ActionScriptHelpManager fInstance = null;
	
	/**
	 * Keys are class names or whole labels, package labels and MXML tag names; values are
	 * ActionScriptHelpResource objects. A later entry with the same key replaces an earlier one.
	 */
	private HashMap fMap = new HashMap(800);
	
	public static ActionScriptHelpManager Instance() {
		if (fInstance == null) {
			fInstance = new ActionScriptHelpManager();
		}
		
		return fInstance;
	}
	
	private ActionScriptHelpManager() {
		IToc[] tocs = HelpSystem.getTocs();
		for (int i = 0; i < tocs.length; i++) {
			 // Hrefs are lower-cased before comparison with the constants, so only lower-case
			 // constants can match.
			 if (tocs[i].getHref().toLowerCase().equals(IFlexHelpConstants.HELP_TOC_HREF)) {
					ITopic[] topics = tocs[i].getTopics();
					for (int t = 0; t < topics.length; t++) {
						String href = topics[t].getHref();
						if (href != null && href.toLowerCase().equals(IFlexHelpConstants.HELP_API_OVERVIEW)) {
							ITopic[] subtopics = topics[t].getSubtopics();
							for (int s = 0; s < subtopics.length; s++) {
								if (subtopics[s].getHref() == null) continue;
							if (subtopics[s].getHref().toLowerCase().equals(IFlexHelpConstants.HELP_API_SUMMARY)) {						
									ITopic[] alphaList = subtopics[s].getSubtopics();
									for (int j = 0; j < alphaList.length; j++) {
										ITopic[] classListForLetter = alphaList[j].getSubtopics();
										for (int m = 0; m < classListForLetter.length; m++) {
											String label = classListForLetter[m].getLabel();
											if (label != null) {		
												// A label such as Foo (a.b.Foo) is keyed by the text
												// inside its outermost parentheses, a.b.Foo; a label
												// lacking either parenthesis is used whole.
												int start = label.indexOf('(');
												int end   = label.lastIndexOf(')');
												String key = label;
												if (start != -1 && end != -1) {
													key = label.substring(start+1, end);
												}
												
												ActionScriptHelpResource actionScriptHelpResource = new ActionScriptHelpResource(label, key, classListForLetter[m].getHref());
												fMap.put(key, actionScriptHelpResource);												
											}
										}
									}
								}
								else if (subtopics[s].getHref().toLowerCase().equals(IFlexHelpConstants.HELP_PACKAGE_SUMMARY)) {
									ITopic[] subtopics2 = subtopics[s].getSubtopics();
									for (int j = 0; j < subtopics2.length; j++) {
										String label = subtopics2[j].getLabel();
										if (label != null) {
											ActionScriptHelpResource actionScriptHelpResource = new ActionScriptHelpResource(label, label, subtopics2[j].getHref());
											fMap.put(label, actionScriptHelpResource);									
										}
									}
								}
								else if (subtopics[s].getHref().toLowerCase().equals(IFlexHelpConstants.HELP_APPENDICES)) {
									ITopic[] subtopics2 = subtopics[s].getSubtopics();
									for (int j = 0; j < subtopics2.length; j++) {
										if (subtopics2[j].getHref() != null && subtopics2[j].getHref().toLowerCase().equals(IFlexHelpConstants.HELP_MXML_ONLY_SUMMARY)) {
											ITopic[] subtopics3 = subtopics2[j].getSubtopics();
											for (int n = 0; n < subtopics3.length; n++) {
												String label = subtopics3[n].getLabel();
												// A tag label such as mx:Foo loses everything up to
												// the colon, so the entry is keyed by Foo and its
												// class name becomes mx:Foo.
												int pos = label != null ? label.indexOf(':') : -1;
												if (pos != -1){
													label = label.substring(pos+1);
												}
												if (label != null) {
													ActionScriptHelpResource actionScriptHelpResource = new ActionScriptHelpResource(label, "mx:"+label, subtopics3[n].getHref()); //$NON-NLS-1$
													fMap.put(label, actionScriptHelpResource);									
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
	}
	

	private boolean isAPITocLink(ITopic topic){
		ITopic[] subtopics = topic.getSubtopics();
		for (int i = 0; i < subtopics.length; i++) {
			if (subtopics[i].getHref().toLowerCase().equals(IFlexHelpConstants.HELP_API_SUMMARY)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns a copy so callers may change the resource without touching the map; null for an
	 * unknown name.
	 */
	public ActionScriptHelpResource getHelpResourceForQualifedName(String qName) {
		Object object = fMap.get(qName);
		if (object instanceof ActionScriptHelpResource) {
			return (ActionScriptHelpResource)((ActionScriptHelpResource)object).clone();
		} else {
			return null;
		}
	}
	
	/**
	 * An empty qName falls back to the simple name, and qName must not be null. For a function
	 * member foo the page href gains #foo(), a variable gets #name, and effects, events and styles
	 * get their summary anchors. Returns null when no page is found.
	 */
	public String getURLForDefinition(String qName, String name, ASType type) {
		
		String href = null;
		if (qName.length() == 0) {
			qName = name;
		}
		IHelpResource resource = ActionScriptHelpManager.Instance().getHelpResourceForQualifedName(qName);
		if (resource != null) {
			href = resource.getHref();
			if (ASType.isFunction(type)) {
				href += "#" + name + "()"; //$NON-NLS-1$ //$NON-NLS-2$
			} else if (ASType.isVariable(type)) {
				href += "#" + name; //$NON-NLS-1$
			} else if (type == ASType.EFFECT) {
				href += "#" + IFlexHelpConstants.HELP_EFFECT_ANCHOR; //$NON-NLS-1$
			} else if (type == ASType.EVENT) {
				href += "#" + IFlexHelpConstants.HELP_EVENT_ANCHOR; //$NON-NLS-1$
			} else if (type == ASType.STYLE) {
				href += "#" + IFlexHelpConstants.HELP_STYLE_ANCHOR; //$NON-NLS-1$
			}
		}
		
		return href;
	}
}
