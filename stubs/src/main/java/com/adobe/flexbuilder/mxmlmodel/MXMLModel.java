package com.adobe.flexbuilder.mxmlmodel;

import com.adobe.flash.compiler.common.XMLName;
import com.adobe.flash.compiler.mxml.MXMLData;
import com.adobe.flash.compiler.mxml.MXMLTagData;
import com.adobe.flexbuilder.codemodel.mxml.IMXMLDataProvider;
import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.designmodel.IDesignModel;
import com.adobe.flexbuilder.designmodel.IDesignModelListener;
import com.adobe.flexbuilder.designmodel.ITextProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;

/**
 * Part of the stand-in MXML model (see DesignModelManager): the model of an MXML document as written (the
 * base model). Its items are the document's tags, read from the document's MXML data each time they are
 * asked for (an MXML document's own data, which it keeps up to date with its text; for any other
 * document its text parsed as MXML), so the model always shows the text as it is now. It sends no
 * change events: it keeps its listeners only.
 */
public class MXMLModel implements IBaseMXMLModel
{
	private final IDocument fDocument;
	private final List<IDesignModelListener> fListeners = new CopyOnWriteArrayList<IDesignModelListener>();

	public MXMLModel(IDocument document)
	{
		fDocument = document;
	}

	/** The document's MXML data as the text is now. */
	MXMLData getMXMLData()
	{
		if (fDocument instanceof IMXMLDataProvider)
			return ((IMXMLDataProvider) fDocument).getMXMLData();
		return new MXMLData(fDocument.get(), null);
	}

	/** The item of the first tag (in text order) whose id attribute is that id; null if none. */
	@Override
	public IMXMLItem findItemByID(String id)
	{
		MXMLData data = id == null ? null : getMXMLData();
		if (data == null)
			return null;
		for (int i = 0; i < data.getNumUnits(); i++)
		{
			if (data.getUnit(i) instanceof MXMLTagData)
			{
				MXMLTagData tag = (MXMLTagData) data.getUnit(i);
				if (tag.isOpenTag() && id.equals(tag.getRawAttributeValue("id"))) //$NON-NLS-1$
					return new Item(tag);
			}
		}
		return null;
	}

	/** The document's text: its file's name (if it has a location) and its lines. */
	@Override
	public ITextProvider getTextProvider()
	{
		return new ITextProvider()
		{
			@Override
			public String getFileName()
			{
				IPath path = location();
				return path == null ? null : path.lastSegment();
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

	/** The document's location in the file system; null if it has none. */
	private IPath location()
	{
		return fDocument instanceof IMXMLDataProvider ? ((IMXMLDataProvider) fDocument).getIPath() : null;
	}

	/** An item: an open (or empty) tag of the document. */
	private final class Item implements IMXMLItem
	{
		private final MXMLTagData fTag;

		Item(MXMLTagData tag)
		{
			fTag = tag;
		}

		@Override
		public XMLName getName()
		{
			return fTag.getXMLName();
		}

		/** The workspace file at the document's location; null if none. */
		@Override
		public IFile getSourceFile()
		{
			IPath path = location();
			return path == null ? null : ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(path);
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
			MXMLTagData parent = fTag.getParentTag();
			return parent == null ? null : new Item(parent);
		}

		@Override
		public List<IDesignItem> getChildren()
		{
			List<IDesignItem> children = new ArrayList<IDesignItem>();
			for (MXMLTagData child : fTag.getChildren(true))
				children.add(new Item(child));
			return children;
		}

		/** The offset of the tag's "<". */
		@Override
		public int getOffset()
		{
			return fTag.getStart();
		}

		/** From the tag's "<" to the end of its end tag (of the tag itself when it has none). */
		@Override
		public int getLength()
		{
			MXMLTagData end = fTag.isEmptyTag() ? null : fTag.findMatchingEndTag();
			return (end != null ? end.getEnd() : fTag.getEnd()) - fTag.getStart();
		}

		@Override
		public IDesignModel getDesignModel()
		{
			return MXMLModel.this;
		}

		@Override
		public boolean equals(Object other)
		{
			return other instanceof Item && ((Item) other).fTag == fTag && ((Item) other).getDesignModel() == getDesignModel();
		}

		@Override
		public int hashCode()
		{
			return fTag.hashCode();
		}

		@Override
		public String toString()
		{
			return fTag.toString();
		}
	}
}
