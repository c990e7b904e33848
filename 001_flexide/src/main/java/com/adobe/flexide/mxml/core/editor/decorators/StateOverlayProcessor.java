/*
 * Computes the document ranges to overlay for one active state in an MXML 2009 document.
 * canCreateOverlays decides eligibility, and computeOverlays then walks every MXML unit under the
 * code model lock, collecting ranges per tag. A tag is fully covered when it carries an inactive
 * state, when excludeFrom names an active state, or when includeIn names none. Otherwise the
 * covered ranges are state-specific attributes for inactive states, plus plain attributes that an
 * active-state variant overrides. The result is sorted by offset.
 */
package com.adobe.flexide.mxml.core.editor.decorators;

import com.adobe.flash.compiler.mxml.IStateDefinition;
import com.adobe.flash.compiler.mxml.IStateDefinitionBase;
import com.adobe.flash.compiler.mxml.MXMLData;
import com.adobe.flash.compiler.mxml.MXMLTagAttributeData;
import com.adobe.flash.compiler.mxml.MXMLTagData;
import com.adobe.flash.compiler.mxml.MXMLUnitData;
import com.adobe.flash.compiler.tree.as.IIdentifierNode;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.mxml.IMXMLDataProvider;
import com.adobe.flexbuilder.codemodel.mxml.MXML4ClassBridge;
import com.adobe.flexbuilder.codemodel.mxml.MXMLVersion;
import com.adobe.flexbuilder.codemodel.tree.ASOffsetInformation;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.editorcore.editor.AbstractFlexEditor;
import com.adobe.flexide.mxml.core.document.MXMLDocument;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import org.eclipse.jface.text.Position;

public class StateOverlayProcessor {
	/**
	 * Orders by offset only. Arrays.sort on objects is stable, so ranges with equal offsets keep
	 * their collection order.
	 */
	private static final Comparator<Position> POSITION_COMPARATOR = new Comparator<Position>()
	{

		public int compare(Position o1, Position o2)
		{
			if (o1.getOffset() > o2.getOffset()) return 1;
			else if (o1.getOffset() < o2.getOffset()) return -1;
			return 0;
		}
		
	};
	
	/**
	 * Returns false for a null or blank state name, a null editor, or an active document that is
	 * not an MXMLDocument or not equivalent to MXML 2009.
	 */
	public boolean canCreateOverlays(AbstractFlexEditor editor, String activeState) {
		if (activeState == null || activeState.length() == 0 || activeState.trim().length() == 0) 
		{
			return false;
		}
		if (editor == null) 
		{
			return false;
		}
		
		final IFlexDocument document = editor.getCurrentActiveDocument();
		if (document != null && document instanceof MXMLDocument ) 
		{
			if (!((IMXMLDataProvider) document).getMXMLVersion().isEquivalent(MXMLVersion.MXML_2009)) 
			{
				return false;
			}
			return true;
		}
		return false;
	}
	
		
	/**
	 * Rejects negative offsets, empty lengths and ranges that reach the document end. For example,
	 * offset 90 with length 10 in a 100-character document gives 100 >= 100, so it returns null.
	 */
	private Position createPosition (int offset, int length, int documentLength)
	{
		if (offset < 0 || length <= 0 || offset+length >= documentLength) 
		{
			return null;
		}
		return new Position (offset, length);
	}
	
	

	public Position[] computeOverlays (MXMLDocument provider, final String activeStateName) {
		
		
		ArrayList<Position> regionList = new ArrayList<Position>(100);
		// Holds the state plus its state groups. For example, state "edit" in group "editing"
		// gives {"edit", "editing"}, so names of either kind count as active.
		HashSet<String> activeState = new HashSet<String>();
		activeState.add(activeStateName);
		int documentLength = provider.getLength();
		synchronized (CMFactory.getLockObject()) {
			
			MXML4ClassBridge bridge  = (MXML4ClassBridge) provider.getClassBridge();
			
			IStateDefinitionBase stateByName = bridge.getStateByName(activeStateName);
			if (stateByName instanceof IStateDefinition)
			{
				String[] groups = ((IStateDefinition)stateByName).getStateGroups();
				for (int i=0; i < groups.length; i++)
				{
					activeState.add(groups[i]);
				}
			}
			// An unknown state name yields no overlays. Groups are only added when the state is an
			// IStateDefinition.
			if (stateByName == null) return new Position[0];
			
			
			MXMLData data = provider.getMXMLData();
			Iterator<MXMLUnitData> it = data.getUnitIterator();
			while (it.hasNext()) {
				MXMLUnitData unitData = it.next();
								
				if (unitData instanceof MXMLTagData) {
					// Case 1:
					// The whole tag belongs to a state that is not active
					if (((MXMLTagData) unitData).hasState() && !activeState.contains(((MXMLTagData) unitData).getStateName())) {
						
						// An empty tag covers start to end. Otherwise the range runs to the
						// matching end tag's end. With no end tag found, the tag falls through to
						// attribute processing.
						if (((MXMLTagData) unitData).isEmptyTag()) {
							Position position = createPosition(unitData.getStart(), unitData.getEnd() - unitData.getStart(), documentLength);
							if (position != null) regionList.add(position);
							continue;
						}
						MXMLTagData endTag = ((MXMLTagData) unitData).findMatchingEndTag();
						if ( endTag != null) {
							Position position = createPosition(unitData.getStart(), (endTag.getEnd() - unitData.getStart()),  provider.getLength());
							if (position != null) regionList.add(position);
							continue;
						}
					}
					// Case 2: 
					// Process the attributes
					// includeIn
					// excludeFrom
					// attribute in not current state		
					MXMLTagAttributeData [] datas = ((MXMLTagData) unitData).getAttributeDatas();
					
					// attrPositions collects this tag's ranges. inStateAttrs holds names whose
					// active-state variant has been seen. defaultProps holds plain attribute
					// ranges waiting for a later active-state variant.
					ArrayList<Position> attrPositions = new ArrayList<Position>();
					HashSet<String> inStateAttrs = new HashSet<String>();
					HashMap<String, Position> defaultProps = new HashMap<String, Position>();
					for (int i = 0; i < datas.length; i++) {
						if (datas[i].hasState()) {
							if (!activeState.contains(datas[i].getStateName())) {
								// Spans name start through value end plus one. For example,
								// nameStart 10 and valueEnd 25 give length 16. It bypasses
								// createPosition, so no bounds check applies.
								attrPositions.add(new Position(datas[i].getNameStart(),
										(datas[i].getValueEnd() - datas[i].getNameStart() + 1)));
							}
							else {
								inStateAttrs.add(datas[i].getName());
								// The plain attribute may come before its active-state variant;
								// its stored range is covered now. The reverse order is handled in
								// the plain-attribute branch.
								Position position = defaultProps.get(datas[i].getName());
								if (position != null) {
									attrPositions.add(position);
								}
							}
						}
						else {
							if (datas[i].getName().compareTo("excludeFrom") == 0) { //$NON-NLS-1$
								IIdentifierNode[] qualifiedNames = ASOffsetInformation
								.getQualifiedNames(
										bridge.getIProject().getCompilerProject().getWorkspace(),
										datas[i].getRawValue(),
										datas[i].getValueStart(), true);
								for (int n=0; n < qualifiedNames.length; n++) {
									if (qualifiedNames[n] instanceof IIdentifierNode &&
											activeState.contains(((IIdentifierNode)qualifiedNames[n]).getName())) {
										
										// An active state in excludeFrom discards the ranges
										// collected so far for this tag and covers the whole
										// element, up to the end tag or else the attributes' end.
										// The attribute loop then stops.
										attrPositions.clear();
										// we can return all region now
										if (((MXMLTagData) unitData).isEmptyTag()) {
											Position position = createPosition(unitData.getStart(), (unitData.getEnd() - unitData.getStart()), documentLength);
											if (position != null) {
												attrPositions.add(position);
											}
											break;
										}
										MXMLTagData endTag = ((MXMLTagData) unitData).findMatchingEndTag();
										int endPosition = endTag != null ? endTag.getEnd() : ((MXMLTagData) unitData).getAttributesEnd();
										Position position = createPosition(unitData.getStart(), (endPosition - unitData.getStart()), documentLength);
										if (position != null) {
											attrPositions.add(position);
										}
										break;
									}
								}
								
							}
							else if (datas[i].getName().compareTo("includeIn") == 0) { //$NON-NLS-1$
								// if activeState doesnt belong to the states, then return
								// if includeIn or excludeFrom is empty,  it is just the same as if the attribute is not there
								IIdentifierNode[] qualifiedNames = ASOffsetInformation
								.getQualifiedNames(
										bridge.getIProject().getCompilerProject().getWorkspace(),
										datas[i].getRawValue(),
										datas[i].getValueStart(), true);
								boolean include = false;
								for (int n=0; n < qualifiedNames.length; n++) {
									if (qualifiedNames[n] instanceof IIdentifierNode &&
											activeState.contains(((IIdentifierNode)qualifiedNames[n]).getName())) {
										include = true;
										break;
									}
								}
								// An empty includeIn list counts as included, so the attribute has
								// no effect. For example, includeIn="edit,view" with active set
								// {"edit"} also includes.
								if (qualifiedNames.length == 0) {
									include = true;
								}
								// Not included: the whole element replaces any attribute ranges
								// collected so far, and the attribute loop stops.
								if (!include) {
									attrPositions.clear();
									// we can return all region now
									if (((MXMLTagData) unitData).isEmptyTag()) {
										Position position = createPosition(unitData.getStart(), (unitData.getEnd() - unitData.getStart()), documentLength);
										if (position != null) {
											attrPositions.add(position);
										}
										break;
									}
									MXMLTagData endTag = ((MXMLTagData) unitData).findMatchingEndTag();
									int endPosition = -1;
									if (endTag != null) {
										endPosition = endTag.getEnd();
									}
									else {
										endPosition = ((MXMLTagData) unitData).getAttributesEnd();
									}
									if (endPosition != -1) {
										Position position = createPosition(unitData.getStart(), (endPosition - unitData.getStart()), documentLength);
										if (position != null) {
											attrPositions.add(position);
										}
										
									}
									break;
								}
							}
							else {
								// plain attributes are overlaid when a state-specific value for them is active
								Position value = createPosition(datas[i].getNameStart(), (datas[i].getValueEnd() - datas[i].getNameStart()), documentLength); 
								if (value != null)  {
									if (inStateAttrs.contains(datas[i].getName())) {
										attrPositions.add(value);
									}
									else {
										// Kept aside until an active-state variant of the same
										// name appears later in the tag.
										defaultProps.put(datas[i].getName(), value);
									}
								}
							}
							
						}
					}
					// Only this tag's final ranges reach the result. The per-tag maps are cleared
					// before the next unit.
					if (attrPositions.size() > 0) {
						regionList.addAll(attrPositions);
					}
					defaultProps.clear();
					inStateAttrs.clear();
					
				}
			}
		}
		// Units and attributes are collected in walk order, so the final sort is what yields
		// ranges ordered by offset.
		Position[] regions = regionList.toArray(new Position[0]);
		Arrays.sort(regions, POSITION_COMPARATOR);
		return regions;
	}
	

}
