package com.adobe.flexbuilder.designmodel.cssmodel;

import com.adobe.flash.compiler.common.XMLName;
import com.adobe.flexbuilder.codemodel.css.CSSOffsetInformation;
import com.adobe.flexbuilder.codemodel.css.ICSSData;
import com.adobe.flexbuilder.codemodel.css.ICSSNamespaceData;
import com.adobe.flexbuilder.codemodel.css.ICSSRuleSetData;
import com.adobe.flexbuilder.designmodel.DesignModelEvent;
import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.designmodel.IDesignModel;
import com.adobe.flexbuilder.designmodel.IDesignModelListener;
import com.adobe.flexbuilder.designmodel.IStyleProperty;
import com.adobe.flexbuilder.designmodel.IStyleRule;
import com.adobe.flexbuilder.designmodel.ITextProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentListener;

/**
 * Part of the stand-in design model (see DesignModelManager): the CSS model of a document. Its rule
 * sets come from the code model's CSS parse of the text (CSSOffsetInformation.getCSSData), their
 * properties from the "name: value" declarations of each block. It is built again at each change of
 * the document: when the rule sets or properties changed, listeners hear the old rule sets deleted and
 * the new ones added; when only their places moved, the items keep their identity and get their new
 * offsets.
 */
public class CSSModel implements ICSSModel, IDocumentListener
{
	private static final Pattern FUNCTION = Pattern.compile("([\\w-]+)\\s*\\((.*)\\)", Pattern.DOTALL); //$NON-NLS-1$

	private final IDocument fDocument;
	private final List<IDesignModelListener> fListeners = new CopyOnWriteArrayList<IDesignModelListener>();
	private Root fRoot;

	public CSSModel(IDocument document)
	{
		fDocument = document;
		fRoot = build();
		document.addDocumentListener(this);
	}

	@Override
	public ICSSRoot getRootItem()
	{
		return fRoot;
	}

	/** The document's text: its line of an offset; the stand-in does not know the file's name (null). */
	@Override
	public ITextProvider getTextProvider()
	{
		return new ITextProvider()
		{
			@Override
			public String getFileName()
			{
				return null;
			}

			@Override
			public IDocumentLocation getDocumentLocation(int offset) throws UnresolvedOffsetException
			{
				try
				{
					final int line = fDocument.getLineOfOffset(offset) + 1;
					return () -> line;
				}
				catch (BadLocationException e)
				{
					throw new UnresolvedOffsetException("Offset " + offset + " is not in the text"); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
		};
	}

	@Override
	public void addModelListener(IDesignModelListener listener)
	{
		if (!fListeners.contains(listener))
			fListeners.add(listener);
	}

	@Override
	public void removeModelListener(IDesignModelListener listener)
	{
		fListeners.remove(listener);
	}

	@Override
	public void documentAboutToBeChanged(DocumentEvent event)
	{
	}

	/** Builds the model again from the changed text and tells the listeners what changed. */
	@Override
	public void documentChanged(DocumentEvent event)
	{
		Root built = build();
		if (built.signature().equals(fRoot.signature()))
		{
			fRoot.moveTo(built);
			return;
		}
		List<DesignModelEvent.ItemEvent> items = new ArrayList<DesignModelEvent.ItemEvent>();
		for (IDesignItem rule : fRoot.getChildren())
			items.add(new DesignModelEvent.ItemEvent(DesignModelEvent.Type.DELETE, 0, rule));
		for (IDesignItem rule : built.getChildren())
			items.add(new DesignModelEvent.ItemEvent(DesignModelEvent.Type.ADD, 0, rule));
		DesignModelEvent modelEvent = new DesignModelEvent(items.toArray(new DesignModelEvent.ItemEvent[items.size()]));
		for (IDesignModelListener listener : fListeners)
			listener.modelAboutToBeChanged(modelEvent);
		fRoot = built;
		for (IDesignModelListener listener : fListeners)
			listener.modelChanged(modelEvent);
	}

	/** The model of the document's current text. */
	private Root build()
	{
		String text = fDocument.get();
		Root root = new Root(text.length());
		ICSSData data = CSSOffsetInformation.getCSSData(text, 0);
		if (data == null)
			return root;
		List<ICSSRuleSetData> ruleSets = new ArrayList<ICSSRuleSetData>(Arrays.asList(data.getRuleSets()));
		ruleSets.sort((a, b) -> Integer.compare(a.getStart(), b.getStart()));
		for (ICSSRuleSetData ruleSet : ruleSets)
		{
			String prefix = ruleSet.getNamespacePrefix();
			String namespace = null;
			for (ICSSNamespaceData declared : data.getNamespaces())
			{
				String declaredPrefix = declared.getPrefix() == null ? "" : declared.getPrefix(); //$NON-NLS-1$
				if (declaredPrefix.equals(prefix == null ? "" : prefix)) //$NON-NLS-1$
					namespace = declared.getNamespace();
			}
			Rule rule = new Rule(root, ruleSet.getSelector(), namespace, ruleSet.getStart(), ruleSet.getEnd() - ruleSet.getStart());
			root.fChildren.add(rule);
			if (ruleSet.getLBraceToken() != null)
			{
				int end = ruleSet.getRBraceToken() != null && !ruleSet.getRBraceToken().isImplicit()
						? ruleSet.getRBraceToken().getStart() : ruleSet.getEnd();
				addProperties(rule, text, ruleSet.getLBraceToken().getEnd(), Math.min(end, text.length()));
			}
		}
		return root;
	}

	/** Adds the "name: value" declarations of text[start, end) to the rule. */
	private void addProperties(Rule rule, String text, int start, int end)
	{
		int declarationStart = start;
		char quote = 0;
		int depth = 0;
		for (int i = start; i <= end; i++)
		{
			char c = i < end ? text.charAt(i) : ';';
			if (quote != 0)
			{
				if (c == quote)
					quote = 0;
				continue;
			}
			if (c == '/' && i + 1 < end && text.charAt(i + 1) == '*')
			{
				// A comment before a declaration is not part of it.
				boolean blankBefore = text.substring(declarationStart, i).trim().isEmpty();
				int close = text.indexOf("*/", i + 2); //$NON-NLS-1$
				i = close == -1 || close + 2 > end ? end - 1 : close + 1;
				if (blankBefore)
					declarationStart = i + 1;
				continue;
			}
			if (c == '"' || c == '\'')
				quote = c;
			else if (c == '(')
				depth++;
			else if (c == ')')
				depth = Math.max(0, depth - 1);
			else if (c == ';' && depth == 0)
			{
				addProperty(rule, text, declarationStart, i);
				declarationStart = i + 1;
			}
		}
	}

	private void addProperty(Rule rule, String text, int start, int end)
	{
		String declaration = text.substring(start, end);
		int colon = declaration.indexOf(':');
		if (colon == -1)
			return;
		String name = declaration.substring(0, colon).trim();
		if (name.isEmpty())
			return;
		String value = declaration.substring(colon + 1).trim();
		int lead = declaration.length() - declaration.stripLeading().length();
		int length = declaration.stripTrailing().length() - lead;
		rule.fChildren.add(new Property(rule, name, value, start + lead, length));
	}

	/** An item of the model. */
	private abstract class Item implements ICSSItem
	{
		final Item fParent;
		final List<IDesignItem> fChildren = new ArrayList<IDesignItem>();
		int fOffset;
		int fLength;

		Item(Item parent, int offset, int length)
		{
			fParent = parent;
			fOffset = offset;
			fLength = length;
		}

		@Override
		public boolean isValid()
		{
			return true;
		}

		@Override
		public boolean isVirtual()
		{
			return false;
		}

		@Override
		public IDesignItem getParentItem()
		{
			return fParent;
		}

		@Override
		public List<IDesignItem> getChildren()
		{
			return fChildren;
		}

		@Override
		public int getOffset()
		{
			return fOffset;
		}

		@Override
		public int getLength()
		{
			return fLength;
		}

		@Override
		public IDesignModel getDesignModel()
		{
			return CSSModel.this;
		}

		/** What the item says, with its children, places left out. */
		abstract String signature();

		/** Takes the places of the same item of a model built later. */
		void moveTo(Item built)
		{
			fOffset = built.fOffset;
			fLength = built.fLength;
			for (int i = 0; i < fChildren.size(); i++)
				((Item) fChildren.get(i)).moveTo((Item) built.fChildren.get(i));
		}

		String childrenSignature()
		{
			StringBuilder signature = new StringBuilder();
			for (IDesignItem child : fChildren)
				signature.append(((Item) child).signature()).append('\n');
			return signature.toString();
		}
	}

	/** The style sheet. */
	private final class Root extends Item implements ICSSRoot
	{
		Root(int length)
		{
			super(null, 0, length);
		}

		@Override
		public XMLName getName()
		{
			return new XMLName(null, ""); //$NON-NLS-1$
		}

		@Override
		String signature()
		{
			return childrenSignature();
		}

		@Override
		public String toString()
		{
			return "CSS"; //$NON-NLS-1$
		}
	}

	/** A rule set: its selector and its properties. */
	private final class Rule extends Item implements IStyleRule
	{
		private final String fSelector;
		private final String fNamespace;

		Rule(Root root, String selector, String namespace, int offset, int length)
		{
			super(root, offset, length);
			fSelector = selector == null ? "" : selector; //$NON-NLS-1$
			fNamespace = namespace;
		}

		/** The selector's namespace URI (that of its prefix) and its text after the prefix. */
		@Override
		public XMLName getName()
		{
			int bar = fSelector.indexOf('|');
			return new XMLName(fNamespace, bar == -1 ? fSelector : fSelector.substring(bar + 1));
		}

		@Override
		String signature()
		{
			return fSelector + " {\n" + childrenSignature() + "}"; //$NON-NLS-1$ //$NON-NLS-2$
		}

		/** The selector as written. */
		@Override
		public String toString()
		{
			return fSelector;
		}
	}

	/** A property: name and value. */
	private final class Property extends Item implements IStyleProperty
	{
		private final String fName;
		private final String fValue;

		Property(Rule rule, String name, String value, int offset, int length)
		{
			super(rule, offset, length);
			fName = name;
			fValue = value;
		}

		@Override
		public XMLName getName()
		{
			return new XMLName(null, fName);
		}

		/** The value as written. */
		@Override
		public Object getValue()
		{
			return fValue;
		}

		@Override
		public boolean isFunctionCall()
		{
			return FUNCTION.matcher(fValue).matches();
		}

		@Override
		public String getFunctionName()
		{
			Matcher matcher = FUNCTION.matcher(fValue);
			return matcher.matches() ? matcher.group(1) : null;
		}

		@Override
		public List<String> getFunctionParameters()
		{
			List<String> parameters = new ArrayList<String>();
			Matcher matcher = FUNCTION.matcher(fValue);
			if (matcher.matches() && !matcher.group(2).trim().isEmpty())
			{
				for (String parameter : matcher.group(2).split(",")) //$NON-NLS-1$
					parameters.add(parameter.trim());
			}
			return parameters;
		}

		@Override
		String signature()
		{
			return fName + ':' + fValue;
		}

		@Override
		public String toString()
		{
			return fName + ": " + fValue; //$NON-NLS-1$
		}
	}
}
