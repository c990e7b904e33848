package com.adobe.flexbuilder.codemodel.mxml;

import com.adobe.flash.compiler.common.XMLName;
import com.adobe.flash.compiler.definitions.IClassDefinition;
import com.adobe.flash.compiler.definitions.IDefinition;
import com.adobe.flash.compiler.definitions.IScopedDefinition;
import com.adobe.flash.compiler.filespecs.IFileSpecification;
import com.adobe.flash.compiler.mxml.MXMLData;
import com.adobe.flash.compiler.mxml.MXMLTagAttributeData;
import com.adobe.flash.compiler.mxml.MXMLTagData;
import com.adobe.flash.compiler.projects.ICompilerProject;
import com.adobe.flexbuilder.codemodel.indices.IClassNameIndex;
import com.adobe.flexbuilder.codemodel.indices.ITagInformation;
import com.adobe.flexbuilder.codemodel.indices.ITagInformationIndex;
import com.adobe.flexbuilder.codemodel.internal.common.SourceText;
import com.adobe.flexbuilder.codemodel.project.IProject;

/**
 * Stand-in for the code model's offset information in an MXML file: what stands at an offset of the
 * file's MXML data (see MXMLData): the tag whose text holds it (its name, its attribute list, an
 * attribute's name or value, or an end tag), else the open tag it stands in; and what an MXML name there
 * refers to (getDefinitionReference): the class of a tag, the property, event or style of an attribute
 * name, or the class a qualified-name value names.
 */
public class MXMLOffsetInformation
{
	/** What an MXML reference is. */
	public enum MXMLDefinitionReferenceKind
	{
		/** A tag name: the tag's class. */
		TAG,
		/** An attribute name: a property, event or style of the tag's class. */
		ATTRIBUTE,
		/** An attribute value that is a qualified class name (such as a skinClass or itemRenderer). */
		QUALIFIED_PROPERTY_VALUE
	}

	/** A definition an MXML name refers to, with the offsets of the name. */
	public static final class MXMLDefinitionReference
	{
		private final IDefinition fDefinition;
		private final MXMLDefinitionReferenceKind fKind;
		private final int fOffset;
		private final int fLength;

		MXMLDefinitionReference(IDefinition definition, MXMLDefinitionReferenceKind kind, int offset, int length)
		{
			fDefinition = definition;
			fKind = kind;
			fOffset = offset;
			fLength = length;
		}

		public IDefinition getDefinition()
		{
			return fDefinition;
		}

		public MXMLDefinitionReferenceKind getReferenceKind()
		{
			return fKind;
		}

		/** The offset of the referring name. */
		public int getReferenceOffset()
		{
			return fOffset;
		}

		/** The length of the referring name. */
		public int getReferenceLength()
		{
			return fLength;
		}
	}

	private final int fOffset;
	private IMXMLDataProvider fProvider;
	private MXMLData fData;
	/** The tag whose text holds the offset; null if none. */
	private MXMLTagData fTag;
	/** The open tag the offset (or its tag) stands in; null if none. */
	private MXMLTagData fContainingTag;
	private MXMLTagAttributeData fAttribute;

	/** What stands at the offset of the MXML data of the document (an MXML document). */
	public MXMLOffsetInformation(int offset, IMXMLDataProvider provider)
	{
		this(offset, provider == null ? null : provider.getMXMLData());
		fProvider = provider;
	}

	/** What stands at the offset of the current text of the file (see SourceText.current). */
	public MXMLOffsetInformation(int offset, IFileSpecification file)
	{
		this(offset, dataOf(file));
	}

	/** What stands at the offset of the MXML data. */
	public MXMLOffsetInformation(int offset, MXMLData data)
	{
		fOffset = offset;
		fData = data;
		if (data == null)
			return;
		fTag = data.findTagContainingOffset(offset);
		if (fTag != null)
		{
			fContainingTag = fTag.isCloseTag() && fTag.findMatchingStartTag() != null ? fTag.findMatchingStartTag().getParentTag() : fTag.getParentTag();
			if (fTag.isCloseTag() && fTag.findMatchingStartTag() == null)
				fContainingTag = fTag.getParentTag();
			fAttribute = fTag.isCloseTag() ? null : fTag.findAttributeContainingOffset(offset);
		}
		else
			fContainingTag = data.findTagOrSurroundingTagContainingOffset(offset);
	}

	private static MXMLData dataOf(IFileSpecification file)
	{
		String text = file == null || file.getPath() == null ? null : SourceText.current(file.getPath());
		return text == null ? null : new MXMLData(text, file.getPath());
	}

	public int getOffset()
	{
		return fOffset;
	}

	/** The tag whose text holds the offset (open, empty or end tag); null if none. */
	public MXMLTagData getTagData()
	{
		return fTag;
	}

	/**
	 * The open tag the offset's tag stands in (for an end tag without its open tag: the open tag it
	 * should close); when the offset is in no tag, the open tag the offset stands in. Null at the top.
	 */
	public MXMLTagData getContainingTag()
	{
		return fContainingTag;
	}

	/** The attribute the offset lies in (its name, "=" or value, both ends included); null if none. */
	public MXMLTagAttributeData getTagAttributeData()
	{
		return fAttribute;
	}

	/** Whether the offset lies in a tag (open, empty or end), "&lt;" excluded. */
	public boolean isInsideTag()
	{
		return fTag != null;
	}

	/** Whether the offset lies in an open or empty tag. */
	public boolean isInsideOpenTag()
	{
		return fTag != null && !fTag.isCloseTag();
	}

	/** Whether the offset lies in an end tag. */
	public boolean isInsideCloseTag()
	{
		return fTag != null && fTag.isCloseTag();
	}

	/** Whether the offset lies in the attribute list of an open tag (after its name, up to "&gt;"). */
	public boolean isInsideAttributeList()
	{
		return fTag != null && fTag.isOffsetInAttributeList(fOffset);
	}

	/** Whether the offset lies in an attribute. */
	public boolean isInsideAttribute()
	{
		return fAttribute != null;
	}

	/** Whether the offset lies in the name of an attribute (both ends included). */
	public boolean isInsideAttributeName()
	{
		return fAttribute != null && fOffset <= fAttribute.getStart() + fAttribute.getRawName().length();
	}

	/** Whether the offset lies in the value of an attribute, between its quotes. */
	public boolean isInsideAttributeValue()
	{
		return fAttribute != null && fAttribute.isInsideValue(fOffset);
	}

	/** The name (without state suffix) of the tag whose text holds the offset; null if none. */
	public String getTagName()
	{
		return fTag == null ? null : fTag.getName();
	}

	/**
	 * The name (without state suffix) of the attribute the offset lies in; "" in an attribute list
	 * between attributes; null elsewhere.
	 */
	public String getAttributeName()
	{
		if (fAttribute == null)
			return isInsideAttributeList() ? "" : null; //$NON-NLS-1$
		return fAttribute.getName();
	}

	/** The value, without quotes, of the attribute the offset lies in; null if none. */
	public String getRawAttributeValue()
	{
		return fAttribute == null ? null : fAttribute.getRawValue();
	}

	/** The value of the attribute the offset lies in as written, quotes included; null if none. */
	public String getAttributeValueWithQuotes()
	{
		if (fAttribute == null || !fAttribute.hasValue() || fData == null)
			return null;
		return fData.getText().substring(fAttribute.getValueStart() - 1, fAttribute.getEnd());
	}

	/** The definition the MXML name at the offset refers to; null if none. */
	public IDefinition getDefinition(IProject project)
	{
		MXMLDefinitionReference reference = getDefinitionReference(project);
		return reference == null ? null : reference.getDefinition();
	}

	/**
	 * What the MXML name at the offset refers to in the project: a tag name its class (by the project's
	 * tag index); an attribute name the property, event or style of the tag's class (or of its base
	 * classes); a value that is a qualified class name that class; a state's name (see getStateReference)
	 * that state. Null if nothing.
	 */
	public MXMLDefinitionReference getDefinitionReference(IProject project)
	{
		if (fTag == null || project == null)
			return null;
		if (fAttribute == null)
		{
			if (fOffset < fTag.getNameStart() || fOffset > fTag.getNameStart() + fTag.getRawName().length())
				return null;
			IClassDefinition tagClass = classForTag(project, fTag.isCloseTag() && fTag.findMatchingStartTag() != null ? fTag.findMatchingStartTag() : fTag);
			return tagClass == null ? null : new MXMLDefinitionReference(tagClass, MXMLDefinitionReferenceKind.TAG, fTag.getNameStart(), fTag.getName().length());
		}
		MXMLDefinitionReference state = getStateReference();
		if (state != null)
			return state;
		if (isInsideAttributeValue())
		{
			String value = fAttribute.getRawValue().trim();
			if (!value.matches("[\\w$]+(\\.[\\w$]+)+")) //$NON-NLS-1$
				return null;
			Object index = project.getIndex("className"); //$NON-NLS-1$
			IClassDefinition named = index instanceof IClassNameIndex ? ((IClassNameIndex)index).getByQualifiedName(value) : null;
			if (named == null)
				return null;
			int start = fAttribute.getValueStart() + fAttribute.getRawValue().indexOf(value);
			return new MXMLDefinitionReference(named, MXMLDefinitionReferenceKind.QUALIFIED_PROPERTY_VALUE, start, value.length());
		}
		if (!isInsideAttributeName())
			return null;
		IClassDefinition tagClass = classForTag(project, fTag);
		IDefinition member = tagClass == null ? null : findMember(tagClass, fAttribute.getShortName(), project.getCompilerProject());
		return member == null ? null : new MXMLDefinitionReference(member, MXMLDefinitionReferenceKind.ATTRIBUTE, fAttribute.getStart(), fAttribute.getName().length());
	}

	/**
	 * The state of the document (see MXML4ClassBridge.getStates) whose name the offset is on: the name
	 * value of a State tag, an item of an includeIn or excludeFrom list, a currentState, fromState or
	 * toState value, an attribute's state suffix (label.over). Null if none.
	 */
	private MXMLDefinitionReference getStateReference()
	{
		String path = fData == null ? null : fData.getPath();
		if (fAttribute == null || path == null)
			return null;
		int start = -1;
		String name = null;
		String attributeName = fAttribute.getShortName();
		if (fAttribute.hasState() && fOffset >= fAttribute.getStateStart() && fOffset <= fAttribute.getStateEnd())
		{
			start = fAttribute.getStateStart();
			name = fAttribute.getStateName();
		}
		else if (isInsideAttributeValue() && fAttribute.getRawValue() != null)
		{
			String value = fAttribute.getRawValue();
			boolean list = attributeName.equals("includeIn") || attributeName.equals("excludeFrom"); //$NON-NLS-1$ //$NON-NLS-2$
			boolean single = (attributeName.equals("name") && "State".equals(fTag.getShortName())) //$NON-NLS-1$ //$NON-NLS-2$
					|| attributeName.equals("currentState") || attributeName.equals("fromState") || attributeName.equals("toState"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			java.util.regex.Matcher item = java.util.regex.Pattern.compile(list ? "[^,\\s]+" : "\\S+").matcher(value); //$NON-NLS-1$ //$NON-NLS-2$
			while ((list || single) && item.find())
			{
				int itemStart = fAttribute.getValueStart() + item.start();
				if (fOffset >= itemStart && fOffset <= itemStart + item.group().length())
				{
					start = itemStart;
					name = item.group();
					break;
				}
			}
		}
		if (name == null || name.isEmpty())
			return null;
		IDefinition state = new MXML4ClassBridge(new org.eclipse.core.runtime.Path(path)).getStateByName(name);
		return state == null ? null : new MXMLDefinitionReference(state, MXMLDefinitionReferenceKind.ATTRIBUTE, start, name.length());
	}

	/** The class of the tag, from the project's tag index; null if unknown. */
	private IClassDefinition classForTag(IProject project, MXMLTagData tag)
	{
		Object index = project.getIndex("tagInfo"); //$NON-NLS-1$
		if (!(index instanceof ITagInformationIndex))
			return null;
		XMLName name = tag.getPrefixedXMLName();
		ITagInformation information = ((ITagInformationIndex)index).getTagInformation(name, fProvider);
		return information == null ? null : information.getClassForTag();
	}

	/** The member, event or style of that name of the class or its base classes; null if none. */
	private static IDefinition findMember(IClassDefinition type, String name, ICompilerProject project)
	{
		int guard = 0;
		for (IClassDefinition current = type; current != null && guard++ < 50; current = current.resolveBaseClass(project))
		{
			if (current instanceof IScopedDefinition && ((IScopedDefinition)current).getContainedScope() != null)
			{
				for (IDefinition definition : ((IScopedDefinition)current).getContainedScope().getLocalDefinitionSetByName(name))
					return definition;
			}
			for (IDefinition event : current.findEventDefinitions(project))
			{
				if (name.equals(event.getBaseName()))
					return event;
			}
			for (IDefinition style : current.findStyleDefinitions(project))
			{
				if (name.equals(style.getBaseName()))
					return style;
			}
		}
		return null;
	}
}
