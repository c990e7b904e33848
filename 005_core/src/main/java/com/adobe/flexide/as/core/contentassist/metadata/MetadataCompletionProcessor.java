/*
 * Offers content-assist proposals for square-bracket metadata tags placed above ActionScript
 * definitions, for attribute names inside those tags, and for attribute values.
 * computeCompletionProposals records the viewer and caret through setViewerOffset, which also
 * loads the project and its tag catalogue. It answers directly with attribute values when the
 * caret sits in a tag the catalogue knows, and otherwise defers to the inherited implementation;
 * computeProposals chooses between whole-tag and attribute-name proposals. Tag lists are filtered
 * by a ContextType derived from the decorated node and can cycle between a context-filtered list
 * and a full list. The fields fViewer, fDocument, fOffset, fProject and fMetadataInfo are
 * per-request state, so setViewerOffset must run before any proposal builder. An accepted proposal
 * that inserts attributes enters linked mode over the inserted values.
 */
package com.adobe.flexide.as.core.contentassist.metadata;

import com.adobe.flash.compiler.definitions.IClassDefinition;
import com.adobe.flash.compiler.definitions.IDefinition;
import com.adobe.flash.compiler.definitions.IEventDefinition;
import com.adobe.flash.compiler.definitions.IInterfaceDefinition;
import com.adobe.flash.compiler.definitions.ITypeDefinition;
import com.adobe.flash.compiler.definitions.metadata.IMetaTag;
import com.adobe.flash.compiler.definitions.metadata.IMetaTagAttribute;
import com.adobe.flash.compiler.parsing.GenericTokenStream;
import com.adobe.flash.compiler.parsing.IASToken;
import com.adobe.flash.compiler.parsing.IASTokenizer;
import com.adobe.flash.compiler.parsing.ICMToken;
import com.adobe.flash.compiler.tree.as.IASNode;
import com.adobe.flash.compiler.tree.as.ICommonClassNode;
import com.adobe.flash.compiler.tree.as.IDefinitionNode;
import com.adobe.flash.compiler.tree.as.IFileNode;
import com.adobe.flash.compiler.tree.as.IFunctionNode;
import com.adobe.flash.compiler.tree.as.IIdentifierNode;
import com.adobe.flash.compiler.tree.as.IVariableNode;
import com.adobe.flash.compiler.tree.metadata.IMetaTagNode;
import com.adobe.flash.utils.NonLockingStringReader;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.definitions.ASDefinitionCache;
import com.adobe.flexbuilder.codemodel.definitions.filters.ASDefinitionFilter;
import com.adobe.flexbuilder.codemodel.definitions.links.DefinitionLinkFactory;
import com.adobe.flexbuilder.codemodel.definitions.links.IDefinitionLink;
import com.adobe.flexbuilder.codemodel.indices.IClassNameIndex;
import com.adobe.flexbuilder.codemodel.indices.IInterfaceNameIndex;
import com.adobe.flexbuilder.codemodel.internal.parsing.MetadataSimpleParser;
import com.adobe.flexbuilder.codemodel.internal.parsing.MetadataSimpleTokenizer;
import com.adobe.flexbuilder.codemodel.metadata.ContextType;
import com.adobe.flexbuilder.codemodel.metadata.IAttributeInfo;
import com.adobe.flexbuilder.codemodel.metadata.IMetadataItem;
import com.adobe.flexbuilder.codemodel.metadata.IProjectMetaTags;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.codemodel.scanner.ScannerFactory;
import com.adobe.flexbuilder.codemodel.scopes.ASScopeUtils;
import com.adobe.flexbuilder.codemodel.tree.ASOffsetInformation;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.util.Pair;
import com.adobe.flexbuilder.util.PathUtils;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.as.core.ASDefinitionLabelProvider;
import com.adobe.flexide.as.core.ASType;
import com.adobe.flexide.as.core.IASDataProvider;
import com.adobe.flexide.as.core.contentassist.ActionScriptCompletionProcessor;
import com.adobe.flexide.as.core.contentassist.ActionScriptCompletionProposal;
import com.adobe.flexide.as.core.contentassist.CompoundDefinitionFilter;
import com.adobe.flexide.as.core.contentassist.IDefinitionFilter;
import com.adobe.flexide.as.core.contentassist.ProposalSet;
import com.adobe.flexide.as.core.filters.DuplicateFunctionFilter;
import com.adobe.flexide.as.core.linkedmode.LinkedModeProposalModel;
import com.adobe.flexide.as.core.linkedmode.LinkedModeProposalModelPresenter;
import com.adobe.flexide.as.core.linkedmode.LinkedModeProposalPositionGroup;
import com.adobe.flexide.editorcore.contentassist.AbstractCachingCompletionProcessor;
import com.adobe.flexide.editorcore.contentassist.FlexProposalState;
import com.adobe.flexide.editorcore.contentassist.IFlexCompletionProposal;
import com.adobe.flexide.editorcore.contentassist.ProposalCycle;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DefaultInformationControl;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IInformationControl;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Shell;

/**
 * MetadataCompletionProcessor provides content assist suggestions for metadata that can be attached
 * to actionscript defintions. It accounts for filtering based on the context of the type that is
 * being decorated. The types of decoration can be Definitions (based on ContextType) or individual
 * tags based on their recognized metadata values.
 */
@SuppressWarnings({ "restriction" })
public class MetadataCompletionProcessor extends AbstractCachingCompletionProcessor {

	// Document of the current request, set by setViewerOffset or setDocument; initialize does
	// nothing while it is null.
	IFlexDocument fDocument;
	// Caret offset recorded by setViewerOffset; most builders read this field directly instead of
	// their offset parameters, so it must belong to the request being served.
	private int fOffset;
	private ITextViewer fViewer;
	// Code-model project handed to every proposal and used for compiler-project lookups such as
	// events and type hierarchies.
	IProject fProject;
	// Tag catalogue for the project, looked up by tag name or by context; it stays null until
	// initialize finds a project, and the builders call it without a null check, so they depend on
	// initialize having succeeded.
	IProjectMetaTags fMetadataInfo;

	// Used only for the display label built in prepareProposals; for example, attributes name and
	// type give Event(name,type).
	final private static String ATTRIBUTE_SEPARATOR = ",";

	@Override
	public char[] getCompletionProposalAutoActivationCharacters() {
		// Null means no typed character opens completion automatically for this processor.
		return null;
	}

	@Override
	public char[] getContextInformationAutoActivationCharacters() {
		return null;
	}

	public IContextInformationValidator getContextInformationValidator() {
		return null;
	}

	public String getErrorMessage() {
		return null;
	}

	// No proposal state is kept here; the state arrives as a parameter of computeProposals, and
	// setProposalState ignores its argument.
	@Override
	public FlexProposalState getProposalState() {
		return null;
	}

	public void setProposalState(FlexProposalState state) {

	}

	public char[] getImplicitCompletionProposalRequeryChars() {
		// An empty array means no typed character triggers an implicit re-query.
		return new char[0];
	}

	// Returns attribute-name proposals when the caret is inside a tag the catalogue knows;
	// otherwise it returns whole-tag proposals for a definition node. Tag proposals require the
	// text before the caret, as read by getStringBefore, to start with '[': "[Bind" qualifies but
	// "Bind" returns null. Null is also returned inside function bodies and when the document
	// carries no AST data.
	public ICompletionProposal[] computeProposals(FlexProposalState state, IASNode containingNode) {

		// With no node there is nothing to classify, so an empty array is returned rather than
		// null.
		if (containingNode == null) {
			return new ICompletionProposal[0];
		}

		if (containingNode instanceof IMetaTagNode) {
			IMetaTagNode metaTag = (IMetaTagNode) containingNode;
			String tagName = metaTag.getTagName();
			IMetadataItem metadataItem = fMetadataInfo.getTagInfoByName(tagName);
			if (metadataItem != null) {
				// known tag: propose its attributes
				String typedString = getStringBefore(fOffset);
				return createMetadataAttributeProposals(state, metaTag, fOffset, typedString);
			}
			// An unrecognised tag name, such as a half-typed "[Bin", is treated as tag completion
			// for the definition that the tag decorates.
			containingNode = metaTag.getDecoratedDefinitionNode();
		}

		// no metadata proposals inside function bodies
		if (containingNode.getAncestorOfType(IFunctionNode.class) != null) {
			return null;
		}

		String typedString = getStringBefore(fOffset);
		if (typedString.length() > 0 && typedString.charAt(0) == '[') {
			ICompletionProposal[] proposals;
			// Context classification and proposal building read the code model, so they run under
			// the shared code-model lock.
			synchronized (CMFactory.getLockObject()) {
				// The document must supply AST data, and the node must be a definition, because
				// the context type is derived from that node.
				if (!(fViewer.getDocument() instanceof IASDataProvider) || !(containingNode instanceof IDefinitionNode)) {
					return null;
				}
				// The context is derived from the node, so a member gets the tags valid for its kind.
				proposals = createMetadataProposals(state, (IDefinitionNode) containingNode, typedString);
			}
			return proposals;
		}

		return null;
	}

	// Resolves the code-model project and the metadata catalogue for the document's file. Each
	// early return leaves fProject and fMetadataInfo as the previous request left them. Only the
	// project lookup is done under the code-model lock.
	private void initialize() {

		if (fDocument == null) {
			return;
		}

		IActionScriptProject actionScriptProject = FlexProjectManager.getActionScriptOrFlexProject(fDocument.getIFile());

		if (actionScriptProject == null) {
			return;
		}

		synchronized (CMFactory.getLockObject()) {
			fProject = CMFactory.getManager().getProjectFor(actionScriptProject.getProject());
		}

		if (fProject == null) {
			return;
		}

		fMetadataInfo = CMFactory.getMetadataManager().getMetadataInfo(actionScriptProject.getProject());
	}

	// Walks backwards from the character before the offset, collecting characters until it reaches
	// whitespace or a double quote, then reverses them. For "[Bindable(ev" at the caret it returns
	// that whole run; inside event="cha it returns "cha". When the walk runs past the document
	// start, getChar throws BadLocationException, which is logged, and an empty string is
	// returned.
	protected String getStringBefore(int offset) {
		StringBuilder alreadyTyped = new StringBuilder();
		IDocument doc = fViewer.getDocument();
		try {

			// get the current location
			char cur = doc.getChar(--offset);
			// read backwards until we get to whitespace or start of string
			while (!Character.isWhitespace(cur) && cur != '"') {
				alreadyTyped.append(cur);
				cur = doc.getChar(--offset);
			}
			// build the string
			String typingSoFar = alreadyTyped.reverse().toString().trim();
			return typingSoFar;
		} catch (BadLocationException e) {
			GlobalLog.log(e.getLocalizedMessage());
		}

		return "";
	}

	// Classifies the definition first. INVALID yields null; every other context, UNKNOWN included,
	// goes on to build proposals.
	public ICompletionProposal[] createMetadataProposals(FlexProposalState state, IDefinitionNode definition, String typedString) {

		ContextType contextType = getContextType(definition);

		if (contextType != ContextType.INVALID)
			return createMetadataProposals(state, contextType, definition, typedString);

		return null;
	}

	// A class node gives APPLICATION when its file is one of the project's application files, and
	// CLASS otherwise. For other nodes, UNKNOWN is returned when enough blank lines separate the
	// caret from the node. Otherwise functions map to constructor, getter, setter or method, and
	// variables map to VARIABLE; anything else, null included, stays UNKNOWN. Reads fDocument and
	// fOffset.
	private ContextType getContextType(IASNode node) {

		ContextType type = ContextType.UNKNOWN;
		// determine whether its a definition node
		if (node instanceof ICommonClassNode) {
			// check if file is aplication or class
			IFileNode fileNode = (IFileNode) node.getAncestorOfType(IFileNode.class);
			if (fileNode != null) {

				String file = fileNode.getSourcePath();

				IActionScriptProject actionScriptProject = FlexProjectManager.getActionScriptOrFlexProject(fDocument.getIFile());
				IPath path = new Path(file);
				IPath relativePath = PathUtils.absoluteToRelative(path, actionScriptProject.getProject().getLocation());
				IResource resource = actionScriptProject.getProject().findMember(relativePath);

				IFile[] applicationFiles = actionScriptProject.getApplicationFiles();
				for (IFile applicationFile : applicationFiles) {
					if (applicationFile.equals(resource))
						return ContextType.APPLICATION;
				}
			}

			return ContextType.CLASS;
		}

		// look for empty lines between last definintion and this one
		if (node != null && isFollowedByBlankLines(fDocument, fOffset, node.getSpanningStart(), 2)) {
			return ContextType.UNKNOWN;
		}

		if (node instanceof IFunctionNode) {
			IFunctionNode func = (IFunctionNode) node;
			if (!func.isGetter() || !func.isSetter()) {
				if (func.isConstructor()) {
					return ContextType.CONSTRUCTOR;
				} else if (func.isGetter()) {
					return ContextType.GETTER;
				} else if (func.isSetter()) {
					return ContextType.SETTER;
				}

				return ContextType.METHOD;
			}
		}

		if (node instanceof IVariableNode) {
			return ContextType.VARIABLE;
		}

		return type;
	}

	private boolean isFollowedByBlankLines(IFlexDocument document, int offset, int endOffset, int count) {

		try {

			int startLine = document.getLineOfOffset(offset);
			int endLine = document.getLineOfOffset(endOffset);

			if (startLine == endLine) {
				return false;
			}
			if (endLine - startLine < count) {
				return false;
			}

			// stop at the line before the definition
			endLine--;
			IRegion lineInformation = document.getLineInformation(endLine);
			endOffset = lineInformation.getOffset() + lineInformation.getLength();

			String text = document.get(offset, endOffset - offset);

			// walk through the text and store the line numbers
			// even the multiline comment is spanning. In that case those lines will be skipped from recording
			// of blank lines. So that blankline count will not get affected due to comment lines.

			List<Pair<Integer, Integer>> commentLines = getCommentLineRegions(document, offset, text);

			BufferedReader reader = new BufferedReader(new StringReader(text));
			String line = null;
			int blankLine = 0;
			// Starts at the caret's document line so that lineCount can be compared with the
			// document line numbers stored in commentLines.
			int lineCount = startLine;

			while ((line = reader.readLine()) != null) {

				if (line.trim().length() == 0) {
					boolean validBlankLine = true;
					// discount the blank lines if its a part of comment line
					for (Pair<Integer, Integer> pair : commentLines) {
						// Both comparisons are strict, so only the interior lines of a comment are
						// discounted, not its first or last line.
						if (lineCount > pair.getLeft() && lineCount < pair.getRight()) {
							validBlankLine = false;
							break;
						}
					}
					if (validBlankLine) {
						blankLine++;
					}
				}
				lineCount++;
			}
			if (blankLine > count) {
				return true;
			} else {
				return false;
			}

		} catch (Exception e) {

			GlobalLog.log(e.getLocalizedMessage());
		}

		return false;
	}

	@Override
	public char[] getDefaultAutoActivationChars() {
		return new char[0];
	}

	// Tokenizes the text with comment collection switched on and records the first and last
	// document lines of each block comment that spans more than one line. Token offsets are
	// relative to text, so offset is added back before converting them to lines.
	private List<Pair<Integer, Integer>> getCommentLineRegions(IFlexDocument document, int offset, String text) {
		List<Pair<Integer, Integer>> commentLines = new LinkedList<Pair<Integer, Integer>>();
		IASTokenizer tokenizer = ScannerFactory.getScanner();
		tokenizer.setCollectComments(true); // to store the comment tokens as well
		IASToken[] tokens = tokenizer.getTokens(new StringReader(text));
		for (IASToken token : tokens) {
			if (token.isMultiLineComment()) {
				try {
					// multiline comment: so store the line numbers
					int start = document.getLineOfOffset(offset + token.getStart());
					int end = document.getLineOfOffset(offset + token.getEnd());
					if (start == end) {
						continue; // not a multi line comment
					}
					commentLines.add(new Pair<Integer, Integer>(start, end));
				} catch (BadLocationException e) {
					continue; // do nothing
				}
			}
		}
		return commentLines;
	}

	// get the specific metadata at the offset so we can get the completions for it
	public ICompletionProposal[] createMetadataAttributeProposals(FlexProposalState state, IMetaTagNode metaTag, int offset, String typedString) {
		// assert offset is directly after the tag name, is after a ", " token, or is at
		// the end of the tag
		String tagName = metaTag.getTagName();

		// need to look for "," or "(" as token separators
		try {
			// Reads the tag's full source text; positions inside it are the caret offset minus the
			// tag start. If the token at the caret is not the tag name and the catalogue knows the
			// tag, attribute-name proposals are built. If the caret is on the tag name and does
			// not follow '(' or ',', whole-tag proposals are built instead.
			IDocument doc = fViewer.getDocument();
			String completeTag = doc.get(metaTag.getStart(), metaTag.getEnd() - metaTag.getStart());
			boolean precededByCommaOrParenthesis = isPrecededByCommaOrParenthesis(completeTag, offset - metaTag.getStart());
			// may need to refactor out a mapping layer to deal with indirection in doc versus
			// parsed tree offsets
			String typedStringPrecedingPostion = findTokenNearOffset(completeTag, fOffset - metaTag.getStart());
			// The token is trimmed before it is compared with the tag name, and null means no
			// token covers the caret.
			String tokenPrecedingCursorOffset = typedStringPrecedingPostion != null ? typedStringPrecedingPostion.trim() : null;
			// the token at the cursor is checked against the full metatag name

			if (tokenPrecedingCursorOffset == null || !tokenPrecedingCursorOffset.equals(tagName)) {
				// case where our current offset is at the beginning of an attribute, (i.e,, just
				// after a , or () else lets see if what we've typed is a valid attribute for the
				// metatag
				IMetadataItem metadataItem = fMetadataInfo.getTagInfoByName(tagName);
				if (metadataItem != null) {
					// With nothing typed and the caret not just after '(' or ',', for example
					// after a closing quote followed by a space, no attribute is proposed.
					if (typedString.trim().length() == 0 && !precededByCommaOrParenthesis) {
						return new ICompletionProposal[0];
					}
					// Attribute lists do not cycle between context and full lists, so cycling is
					// switched off on the supplied state.
					if (state != null)
						state.disallowCycling();
					return createMetadataAttributeProposals(metaTag, metadataItem, fOffset, typedString);
				}
			}
			// if the user has typed more than just the metadata, we don't want to make metadata
			// proposals, we may end up in an attribute after the last , or (
			if (!precededByCommaOrParenthesis) {
				// The tag builder expects typed text that starts with '[', so "Bind" is passed on
				// as "[Bind".
				return createMetadataProposals(state, metaTag.getDecoratedDefinitionNode(), typedString.indexOf("[") == -1 ? "[" + typedString : typedString);
			}

		} catch (BadLocationException e) {
			GlobalLog.log(e.getLocalizedMessage());
		}

		// Reached after a bad location, or when the caret is on the tag name just after a
		// separator.
		return new ICompletionProposal[0];
	}

	// The offset is the caret's position relative to the tag text. The scan starts at the
	// character before the caret and skips whitespace backwards. For "[Event( " with the caret at
	// relative offset 8, index 7 is a space and index 6 is '(', so the result is true.
	private boolean isPrecededByCommaOrParenthesis(String completeTag, int offset) {

		offset -= 1;
		// A caret beyond the tag text returns false before any character is read.
		if (offset >= completeTag.length()) {
			return false;
		}
		// trim off any whitespace
		while (Character.isWhitespace(completeTag.charAt(offset))) {
			offset--;
		}

		char charAt = completeTag.charAt(offset);

		if (charAt == '(' || charAt == ',') {
			return true;
		}

		return false;
	}

	// Proposes the attributes not yet written in the tag, for the context of the decorated
	// definition. Existing keys come from parsing the tag text. Named attributes are kept when
	// their key is absent; an unnamed attribute is kept only when the tag has no attributes at
	// all. The typed prefix after the last ',' or the first '(' filters the list. Each proposal
	// inserts name="default" and adds ')' when none follows.
	private ICompletionProposal[] createMetadataAttributeProposals(IMetaTagNode metaTag, IMetadataItem metadataItem, int offset, String typedString) {

		// find out which attributes have been used up
		IAttributeInfo[] attributes = metadataItem.getAttributes(getContextType(metaTag.getDecoratedDefinitionNode()));

		List<IAttributeInfo> attrInfos = new ArrayList<IAttributeInfo>(attributes.length);

		// get current metadata
		String content = null;
		try {
			IDocument doc = fViewer.getDocument();
			content = doc.get(metaTag.getStart(), metaTag.getEnd() - metaTag.getStart());
		} catch (BadLocationException e) {
			GlobalLog.log(e.getLocalizedMessage());
			return new ICompletionProposal[0];
		}

		// Null here means parsing failed, and the tag is then treated as having no attributes.
		IMetaTagAttribute[] attribs = getAttributeNames(content);
		List<String> existingAttribs = new ArrayList<String>(attribs != null ? attribs.length : 0);
		if (attribs != null && attribs.length > 0) {
			for (IMetaTagAttribute attribute : attribs) {
				existingAttribs.add(attribute.getKey());
			}
		}

		int numberOfUnnamedAttributes = 0;
		int numberOfUnnamedAttributesPresent = 0;

		for (IAttributeInfo attrinfo : attributes) {
			// An unnamed attribute counts as already present as soon as the tag has any attribute;
			// for example, [Tag("x")] parses to one attribute.
			if (attrinfo.getName() == null) {
				numberOfUnnamedAttributes++;
				if (attribs != null && attribs.length != 0) {
					numberOfUnnamedAttributesPresent++;
				} else {
					attrInfos.add(attrinfo);
				}
			} else if (!existingAttribs.contains(attrinfo.getName())) {
				attrInfos.add(attrinfo);
			}
		}

		// there should only be 1 unnamed attribute, if there are more, then there may
		// be some proposals that aren't showing for the attributes when we have alot of tags
		assert (numberOfUnnamedAttributes <= 1) : "This code doesn't support more than one unnamed attribute";

		// Nothing remains to offer: no named attribute is missing, and every unnamed one already
		// counts as present.
		if (attrInfos.size() == 0 && numberOfUnnamedAttributes == numberOfUnnamedAttributesPresent) {
			return new ICompletionProposal[0];
		}

		String attributeNameTyped = null;
		// getStringBefore stops at quotes, so after name="a",ty the typed text is ",ty" and the
		// prefix becomes "ty"; "[Event(na" has no comma, so the text after '(' gives "na".
		int splitLocation = typedString.lastIndexOf((int) ',');
		if (splitLocation == -1) {
			splitLocation = typedString.indexOf((int) '(');
		}
		if (splitLocation != -1) {
			attributeNameTyped = typedString.substring(splitLocation + 1);
		} else {
			attributeNameTyped = typedString;
		}

		ProposalSet<IFlexCompletionProposal> map = new ProposalSet<IFlexCompletionProposal>(attributeNameTyped, ActionScriptCompletionProcessor.getStringBasedComparator(),
				ActionScriptCompletionProcessor.getNameMatcher());

		IDefinitionLink outerClassLink = null;
		synchronized (CMFactory.getLockObject()) {
			outerClassLink = getClassNodeLink(metaTag.getDecoratedDefinitionNode());
		}

		for (IAttributeInfo attrinfo : attrInfos) {

			// Each proposal carries its attribute so that apply can place a linked-mode position
			// on the inserted value.
			ProposedAttribute includedInfo = new ProposedAttribute(attrinfo);
			String name = attrinfo.getName();
			String attributeDefaultValue = attrinfo.getDefaultValue();
			StringBuilder replaceStringBuilder = new StringBuilder();

			if (name != null) {
				// For a named attribute type with no default, the text inserted is type="type"; an
				// unnamed attribute with no default inserts an empty pair of quotes.
				replaceStringBuilder.append(name + "=\"" + (attributeDefaultValue != null ? attributeDefaultValue : name) + "\"");
			} else if (attributeDefaultValue == null) {
				replaceStringBuilder.append("\"\"");
			} else {
				// unnamed attribute with a default value
				replaceStringBuilder.append(attributeDefaultValue);
			}

			// Document offset where the typed prefix starts; for a caret at 120 and a prefix of
			// "ty" it is 118, so the replacement overwrites the prefix.
			int cursorOffset = offset - attributeNameTyped.length();
			// if we have an opening ( without a closing ), we should append a ). If
			// we are required to do that, we'll add it twice, which is bad
			if (content.indexOf(')', cursorOffset - metaTag.getStart()) == -1) {
				replaceStringBuilder.append(')');
			}

			String replaceString = replaceStringBuilder.toString();
			String displayName = name != null ? name : "Attribute without a name";
			MetadataCompletionProposal pp = new MetadataCompletionProposal(fProject, displayName, replaceString, FlexImageDatabase.get("metadata"),
					ASType.OTHER, metaTag, includedInfo);

			pp.setAdditionalProposalInfo(attrinfo.getHelp());
			pp.setClassDefinition(outerClassLink);
			pp.setIntialOffset(cursorOffset);
			pp.setReplacementOffset(cursorOffset);
			// The cursor offset handed over is the name's length, for example 4 for type, or 1 for
			// an unnamed attribute.
			pp.setCursorOffset(name != null ? name.length() : 1);
			pp.setAddImport(false);
			map.add(pp);

		}

		return map.toArray();
	}

	// Tokenizes the tag text with the metadata tokenizer and parses its attributes; any parse
	// exception is logged and null is returned.
	private IMetaTagAttribute[] getAttributeNames(String completeTag) {
		NonLockingStringReader in = new NonLockingStringReader(completeTag);
		MetadataSimpleTokenizer tok = MetadataSimpleTokenizer.getTokenizer();
		List<ICMToken> tokens = new ArrayList<ICMToken>(tok.parseTokens(in));
		GenericTokenStream tokStr = new GenericTokenStream(tokens);
		MetadataSimpleParser parser = new MetadataSimpleParser(tokStr);
		try {
			return parser.parseMetaTagAttributes();
		} catch (Exception e) {
			GlobalLog.log(e.getLocalizedMessage());
		}
		return null;
	}

	// Everything up to and including the first '[' is dropped, so "[Bind" filters by "Bind". With
	// a state and a known context, the current cycle decides the list: the cycle with UID
	// "context" lists tags for this context, and any other cycle lists tags for UNKNOWN. Without a
	// state, or with an UNKNOWN context, cycling is switched off and the context list is used
	// directly.
	private ICompletionProposal[] createMetadataProposals(FlexProposalState state, ContextType type, IDefinitionNode metadataDefintion, String typedString) {

		if (typedString.indexOf('[') != -1) {
			typedString = typedString.substring(typedString.indexOf('[') + 1);
		}

		ProposalSet<IFlexCompletionProposal> map = new ProposalSet<IFlexCompletionProposal>(typedString, ActionScriptCompletionProcessor.getStringBasedComparator(),
				ActionScriptCompletionProcessor.getNameMatcher());

		// use context sensitive filtering of suggestions
		if (state != null && type != ContextType.UNKNOWN) {

			// The metadata iterator is installed only when the current iterator is not already
			// one, so an existing metadata iterator is kept across requests.
			if (!(state.getCycleIterator() instanceof MetadataProposalCycleIterator)) {
				MetadataCycleProvider cycleProvider = new MetadataCycleProvider(type);
				MetadataProposalCycleIterator metadataIterator = new MetadataProposalCycleIterator(cycleProvider);
				state.setProposalIterator(metadataIterator);
			}

			ProposalCycle cycle = state.getCycle(null);
			// Without a current cycle, no list is fetched and the empty set is returned.
			if (cycle != null) {
				IMetadataItem[] list = null;
				map.setProposalFilter(cycle.getFilter());
				if (cycle.getUID().equals("context")) {
					list = fMetadataInfo.getTagInfoForContext(type, metadataDefintion);
				} else {
					list = fMetadataInfo.getTagInfoForContext(ContextType.UNKNOWN, metadataDefintion);
				}

				if (list == null) {
					return map.toArray();
				}
				prepareProposals(type, metadataDefintion, typedString, map, list);
			}
		} else {
			// cycling does not make sense, so do not enable it
			if (state != null)
				state.disallowCycling();
			IMetadataItem[] list = fMetadataInfo.getTagInfoForContext(type, metadataDefintion);
			prepareProposals(type, metadataDefintion, typedString, map, list);
		}

		return map.toArray();
	}

	// For each tag, builds the inserted text from its mandatory attributes and a label listing
	// every named attribute. A tag Event with mandatory name (no default) and optional type
	// inserts [Event(name="name")] with the label Event(name,type). A tag with no mandatory
	// attributes inserts [Bindable] with the label Bindable().
	private void prepareProposals(ContextType type, IDefinitionNode metadataDefintion, String typedString, ProposalSet<IFlexCompletionProposal> map, IMetadataItem[] list) {
		IDefinitionLink outerClassLink = getClassNodeLink(metadataDefintion);

		for (IMetadataItem metaInfo : list) {

			String displayString = metaInfo.getName();
			StringBuilder replaceStringBuilder = new StringBuilder("[" + displayString);
			boolean enclosingParens = false;

			IAttributeInfo[] infos = metaInfo.getAttributes(type);
			ArrayList<ProposedAttribute> includedInfo = new ArrayList<ProposedAttribute>(infos.length);

			for (IAttributeInfo infinfo : infos) {
				String name = infinfo.getName();
				if (infinfo.getMandatory()) {
					if (!enclosingParens) {
						replaceStringBuilder.append("(");
					}
					if (name != null) {
						replaceStringBuilder.append(name + "=\"" + (infinfo.getDefaultValue() != null ? infinfo.getDefaultValue() : name) + "\", ");
					} else {
						replaceStringBuilder.append("\"\", ");
					}

					enclosingParens = true;
					ProposedAttribute proposal = new ProposedAttribute(infinfo);
					includedInfo.add(proposal);
				}
			}
			if (enclosingParens) {
				// get rid of last ", "
				replaceStringBuilder.replace(replaceStringBuilder.length() - 2, replaceStringBuilder.length(), "");
				replaceStringBuilder.append(")]");
			} else {
				replaceStringBuilder.append("]");
			}

			StringBuilder displayStringBuilder = new StringBuilder(displayString + "(");
			for (IAttributeInfo infinfo : infos) {
				if (infinfo.getName() == null) {
					continue;
				}
				displayStringBuilder.append(infinfo.getName() + ATTRIBUTE_SEPARATOR);
			}
			// Removes only the final separator, which the loop leaves after the last name.
			int displayStringLength = displayStringBuilder.lastIndexOf(ATTRIBUTE_SEPARATOR);
			if (displayStringLength != -1) {
				displayStringBuilder.replace(displayStringLength, displayStringLength + 1, "");
			}
			displayStringBuilder.append(")");
			String finalDisplayString = displayStringBuilder.toString();

			String replaceString = replaceStringBuilder.toString();
			MetadataCompletionProposal pp = new MetadataCompletionProposal(fProject, finalDisplayString, replaceString, FlexImageDatabase
					.get("metadata"), ASType.OTHER, metadataDefintion, includedInfo, metaInfo, infos);

			int typedLength = typedString.length();
			// The extra 1 accounts for the '[' that was stripped from typedString, so the
			// replacement starts at the bracket: caret 50 with typed "Bi" gives 47.
			int cursorOffset = fOffset - typedLength - 1;

			pp.setAdditionalProposalInfo(metaInfo.getHelp());
			pp.setClassDefinition(outerClassLink);
			pp.setIntialOffset(cursorOffset);
			pp.setReplacementOffset(cursorOffset);
			// The cursor offset handed over equals the whole inserted length, which is the end of
			// the inserted tag.
			pp.setCursorOffset(replaceString.length());
			pp.setAddImport(false);
			map.add(pp);
		}
	}

	// Checks sources in order. Enumerated values win. Otherwise the hint kind decides: boolean
	// gives true and false; properties gives public variables of the enclosing class, inherited
	// ones included; events gives the class's event names sorted by name; classes gives types
	// assignable to the hint's value type, sorted by qualified name. A null hint gives nothing.
	// Each value is passed to the visitor.
	private void computeAttributeValueProposals(IASNode metaTagOrDefinition, IAttributeInfo attr, IProposalVisitor info, IDefinitionLink classLink) {
		if (attr.getValues() != null)

		{
			// enumerated possible values
			for (String value : attr.getValues()) {
				info.accept(value, null, ASType.OTHER);
			}
			return;
		}

		String hint = attr.getHintKind();

		if (hint == null) {
			return;
		}

		// boolean val
		if (hint.equals("boolean")) {
			info.accept("true", null, ASType.OTHER);
			info.accept("false", null, ASType.OTHER);
		} else if (hint.equals("properties")) {

			if (classLink == null) {
				return;
			}

			IClassDefinition outerClass = null;
			synchronized (CMFactory.getLockObject()) {
				// The class link is resolved under the code-model lock; an unresolved link gives
				// no values.
				outerClass = (IClassDefinition) classLink.resolveLink();
			}

			if (outerClass == null) {
				return;
			}

			// accepts all the properties including inherited members
			getAllProperties(outerClass, info);
		} else if (hint.equals("events")) {

			if (classLink == null) {
				return;
			}

			IClassDefinition outerClass = null;
			synchronized (CMFactory.getLockObject()) {
				outerClass = (IClassDefinition) classLink.resolveLink();
			}

			if (outerClass == null) {
				return;
			}

			IEventDefinition[] eventDeflist = outerClass.findEventDefinitions(fProject.getCompilerProject());

			if (eventDeflist == null) {
				return;
			}

			Arrays.sort(eventDeflist, new Comparator<IEventDefinition>() {
				@Override
				public int compare(IEventDefinition o1, IEventDefinition o2) {
					// default order is by string order
					String o1Name = o1.getBaseName();
					String o2Name = o2.getBaseName();
					// A definition without a base name compares equal to any other, so it keeps no
					// defined place in the sort.
					if (o1Name == null || o2Name == null) {
						return 0;
					}
					return o1Name.compareTo(o2Name);
				}
			});

			for (IEventDefinition eventDef : eventDeflist) {
				String name = eventDef.getBaseName();
				if (name != null) {
					info.accept(name, null, ASType.EVENT);
				}
			}
		} else if (hint.equals("classes")) {
			synchronized (CMFactory.getLockObject()) {
				ITypeDefinition[] classes = getAllClassesOrInterfacesOfType(fProject, attr.getHintValueType());

				// Sorting and visiting stay inside the lock because the type definitions come from
				// the project indices.
				if (classes == null || classes.length <= 0) {
					return;
				}

				Arrays.sort(classes, new Comparator<ITypeDefinition>() {
					@Override
					public int compare(ITypeDefinition o1, ITypeDefinition o2) {
						// default order is by string order
						return o1.getQualifiedName().compareTo(o2.getQualifiedName());
					}
				});

				for (ITypeDefinition classOrInterface : classes) {
					String replacementString = classOrInterface.getQualifiedName();
					ASType hType = ASDefinitionLabelProvider.getType(classOrInterface);
					// Internal types and types without a namespace reference are not offered.
					if (!classOrInterface.isInternal() && classOrInterface.getNamespaceReference() != null) {
						Image image = ASDefinitionLabelProvider.getImageForDefinition(classOrInterface);
						info.accept(replacementString, image, hType);
					}
				}
			}
		} else {
			assert (false) : "Unhandled hint type";
		}
	}

	// Removes implicit definitions such as generated accessors from property value lists.
	private class ImplicitDefinitionFilter implements IDefinitionFilter {

		@Override
		public boolean accept(IDefinition definition) {
			// filter out implit getter/setters, or any other implicit definition
			if (definition.isImplicit()) {
				return false;
			}

			return true;
		}

	}

	// Collects public variables of the class, inherited members included, without requiring
	// imports, by searching the class scope. The result is filtered for implicit definitions and
	// duplicate functions, sorted by base name, and each name is passed to the visitor with its
	// image and type. Everything runs under the code-model lock.
	private void getAllProperties(IClassDefinition classNode, IProposalVisitor info) {
		assert classNode != null;
		// accept all properties, including inherited ones
		ArrayList<IDefinition> list = new ArrayList<IDefinition>();
		synchronized (CMFactory.getLockObject()) {
			ASDefinitionFilter filter = new ASDefinitionFilter(ASDefinitionFilter.ClassificationValue.VARIABLES,
					ASDefinitionFilter.SearchScopeValue.INHERITED_MEMBERS,
					ASDefinitionFilter.AccessValue.PUBLIC, classNode);
			filter.setRequireImports(ASDefinitionFilter.RequireImportsValue.NO);
			filter.setProjectAccessRule(ASDefinitionFilter.AccessValue.PUBLIC);
			// The cache is built only to supply the project for the scope search, taken from the
			// catalogue's project.
			ASDefinitionCache cache = new ASDefinitionCache(CMFactory.getManager().getProjectFor(fMetadataInfo.getProject()));

			ASScopeUtils.findAllDefinitions(classNode.getNode().getScopedNode().getScope(), cache.getProject(), filter, list);

			IDefinition[] members = list.toArray(new IDefinition[list.size()]);

			// FIXME: clean up, there's too much repeated code with other places that do this exact
			// same thing
			IDefinitionFilter[] filters = new IDefinitionFilter[] { new ImplicitDefinitionFilter(),
				new DuplicateFunctionFilter(fProject.getCompilerProject()) };

			CompoundDefinitionFilter visitor = new CompoundDefinitionFilter(members, filters);
			members = visitor.filter();

			Arrays.sort(members, new Comparator<IDefinition>() {
				@Override
				public int compare(IDefinition o1, IDefinition o2) {
					// default order is by string order
					return o1.getBaseName().compareTo(o2.getBaseName());
				}
			});

			for (IDefinition member : members) {
				if (member.isImplicit()) {
					continue;
				}
				ASType hType = ASDefinitionLabelProvider.getType(member);
				info.accept(member.getBaseName(), ASDefinitionLabelProvider.getImageForDefinition(member), hType);
			}
		}
	}

	// The viewer is recorded even when its document is not an IFlexDocument, but the document,
	// offset and project are refreshed only for such documents; otherwise the previous values
	// stay.
	public void setViewerOffset(ITextViewer viewer, int offset) {
		if (viewer == null) {
			return;
		}

		fViewer = viewer;

		IDocument document = viewer.getDocument();
		if (!(document instanceof IFlexDocument)) {
			return;
		}

		fDocument = (IFlexDocument) document;
		fOffset = offset;

		initialize();
	}

	// Replaces only the document; the project and catalogue are not reloaded, because initialize
	// is not called.
	public void setDocument(IFlexDocument document) {
		fDocument = document;
	}

	@Override
	public IContextInformation[] computeContextInformation(ITextViewer viewer, int offset) {
		// not currently supported
		return null;
	}

	// Entry point for attribute-value completion. Under the code-model lock, and only for
	// documents that carry AST data, it records the viewer and caret and finds the node there. An
	// identifier is lifted to its enclosing tag. In a tag the catalogue knows, it proposes values
	// for the attribute named before the caret, or for the context's first attribute when none is
	// named. All other cases go to the inherited implementation.
	@Override
	public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offset) {
		synchronized (CMFactory.getLockObject()) {
			if (viewer.getDocument() instanceof IASDataProvider) {

				setViewerOffset(viewer, offset);

				ASOffsetInformation offsetInfo = ((IASDataProvider) viewer.getDocument()).getOffsetInformation(fOffset, fOffset);
				IASNode containingNode = offsetInfo.getContainingNode();

				// get the metatag so that we can determine whether or not were shoudl be doing
				// attribute or tag proposals
				if (containingNode instanceof IIdentifierNode) {
					// Yields null when the identifier is not inside a tag, and the code then falls
					// through to the inherited proposals.
					containingNode = containingNode.getAncestorOfType(IMetaTagNode.class);
				}

				if (containingNode instanceof IMetaTagNode) {
					IMetaTagNode metaTag = (IMetaTagNode) containingNode;
					// attribute completion
					String tagName = metaTag.getTagName();
					IMetadataItem metadataItem = fMetadataInfo.getTagInfoByName(tagName);

					if (metadataItem != null) {
						// attr completion
						IAttributeInfo info = getAttributeAtOffset(metaTag, fOffset);
						// if we can find an IAttributeInfo, lets get all of the values we can
						// filter down as we go
						if (info == null) {
							// use the first one in the list, they should all have values and doing
							// this insures a default
							IAttributeInfo[] contextAttributes = metadataItem.getAttributes(getContextType(metaTag.getDecoratedDefinitionNode()));
							// When no attribute name is found near the caret, the first attribute
							// for the context supplies the values; with no attributes at all, info
							// stays null and the result is null.
							if (contextAttributes.length > 0) {
								info = contextAttributes[0];
							}
						}
						String typedString = getStringBefore(fOffset);
						IDefinitionLink classLink = getClassNodeLink(metaTag.getDecoratedDefinitionNode());
						return getProposalsForAttribute(metaTag, info, typedString, classLink);
					}
				}
			}
		}

		return super.computeCompletionProposals(viewer, offset);
	}

	// receives each proposed value together with its image and type
	private interface IProposalVisitor {
		/**
		 * Implemented by the collector in getProposalsForAttribute and by ProposedAttribute; the
		 * image may be null, as it is for enumerated and boolean values.
		 */
		public void accept(String displayString, Image typeImage, ASType type);
	}

	// Wraps each value that computeAttributeValueProposals produces in a proposal replacing the
	// typed prefix, and the ProposalSet filters by that prefix. A null attribute yields null.
	// apply calls this method with an empty prefix to obtain every value.
	private IFlexCompletionProposal[] getProposalsForAttribute(IASNode metaTag, IAttributeInfo attribute, final String typedString, IDefinitionLink classLink) {
		if (attribute != null) {
			final ProposalSet<IFlexCompletionProposal> map = new ProposalSet<IFlexCompletionProposal>(typedString, ActionScriptCompletionProcessor.getStringBasedComparator(),
					ActionScriptCompletionProcessor.getNameMatcher());

			IProposalVisitor proposalVisitor = new IProposalVisitor() {
				// context insensitive for now, wouldn't matter too much
				// the same data is shared and then we would parse out the
				// tabs and newline
				public void accept(String displayString, Image typeImage, ASType type) {
					ActionScriptCompletionProposal pp = new ActionScriptCompletionProposal(fProject, null, displayString, displayString, typeImage, type);

					// Start of the typed prefix; with the caret at 80 and "tr" typed, it is 78, so
					// "true" replaces "tr". It reads fOffset at the time each value is accepted.
					int replacementOffset = fOffset - typedString.length();
					pp.setIntialOffset(replacementOffset);
					pp.setReplacementOffset(replacementOffset);
					// The cursor offset handed over is one more than the value's length, for
					// example 5 for true.
					pp.setCursorOffset(displayString.length() + 1);
					pp.setAddImport(false);
					map.add(pp);
				}
			};

			// need to know which attribute this value is in reference to
			// data should be sorted as well
			computeAttributeValueProposals(metaTag, attribute, proposalVisitor, classLink);
			return map.toArray();
		}

		return null;
	}

	// Reads the tag text and takes the token just before the one holding the caret as the
	// attribute name, then looks it up in the tag's catalogue entry. A missing name or a bad
	// location gives null, and the caller then falls back to the first attribute.
	private IAttributeInfo getAttributeAtOffset(IMetaTagNode metaTag, int offset) {
		try {
			String attrname;
			String completeTag = fDocument.get(metaTag.getStart(), metaTag.getEnd() - metaTag.getStart());
			attrname = findAttributeNameNearOffset(completeTag, fOffset - metaTag.getStart());
			if (attrname == null) {
				return null;
			}
			attrname = attrname.trim();
			IMetadataItem metadataItem = fMetadataInfo.getTagInfoByName(metaTag.getTagName());
			return metadataItem.getAttributeInfo(attrname);
		} catch (BadLocationException e) {
			GlobalLog.log(e.getLocalizedMessage());
		}

		return null;
	}

	/**
	 * Get all classes or interfaces of the specified type.
	 * 
	 * @param project
	 *            The project whose indices are searched
	 * @param fullyQualifiedName
	 *            The fullyqualified name of the target type, or null for all classes.
	 */
	private ITypeDefinition[] getAllClassesOrInterfacesOfType(IProject project, String fullyQualifiedName) {

		// A null name returns every class from the class index, without interfaces. Otherwise the
		// target is resolved as a class, then as an interface, and every class and interface that
		// is an instance of it is collected. An unresolved target is still matched by the given
		// name. The HashSet removes duplicates but keeps no order, so the caller sorts.
		IInterfaceNameIndex interfaceIndex = (IInterfaceNameIndex) project.getIndex("interface");
		IClassNameIndex classIndex = (IClassNameIndex) project.getIndex("className");

		if (fullyQualifiedName == null) {
			return classIndex.getAllClasses();
		}

		String rootQname = fullyQualifiedName;
		Set<ITypeDefinition> instanceOfTargetTypeSet = new HashSet<ITypeDefinition>();
		synchronized (CMFactory.getLockObject()) {
			ITypeDefinition defintion = classIndex.getByQualifiedName(fullyQualifiedName);

			if (defintion == null) {
				defintion = interfaceIndex.getByQualifiedName(fullyQualifiedName);
			}

			if (defintion != null) {
				instanceOfTargetTypeSet.add(defintion);
				// Matching then uses the qualified name the index reports for the resolved
				// definition.
				rootQname = defintion.getQualifiedName();
			}

			for (IClassDefinition classDef : classIndex.getAllClasses()) {
				if (classDef.isInstanceOf(rootQname, project.getCompilerProject())) {
					instanceOfTargetTypeSet.add(classDef);
				}
			}

			for (IInterfaceDefinition interfaceDef : interfaceIndex.getAllInterfaces()) {
				if (interfaceDef.isInstanceOf(rootQname, project.getCompilerProject())) {
					instanceOfTargetTypeSet.add(interfaceDef);
				}
			}
		}

		return instanceOfTargetTypeSet.toArray(new ITypeDefinition[0]);
	}

	// Returns the text of the last token before the first token whose span covers the offset. When
	// no token covers it, this is the last token in the tag. Both bounds are inclusive, so a caret
	// right at a token's edge counts as inside that token.
	private String findAttributeNameNearOffset(String content, int offset) {
		NonLockingStringReader in = new NonLockingStringReader(content);

		MetadataSimpleTokenizer tok = MetadataSimpleTokenizer.getTokenizer();
		List<ICMToken> tokens = new ArrayList<ICMToken>(tok.parseTokens(in));

		ICMToken prevToken = null;
		for (ICMToken token : tokens) {
			if (token.getStart() <= offset && token.getEnd() >= offset) {

				break;
			} else {
				prevToken = token;
			}
		}
		String attrName = prevToken != null ? prevToken.getText() : null;
		return attrName;
	}

	// Returns the text of the first token whose inclusive span covers the offset, so a caret right
	// after the tag name still matches the name token; null when none covers it.
	private String findTokenNearOffset(String content, int offset) {
		NonLockingStringReader in = new NonLockingStringReader(content);

		MetadataSimpleTokenizer tok = MetadataSimpleTokenizer.getTokenizer();
		List<ICMToken> tokens = new ArrayList<ICMToken>(tok.parseTokens(in));

		for (ICMToken token : tokens) {
			if (token.getStart() <= offset && token.getEnd() >= offset) {

				return token.getText();
			}
		}
		return null;
	}

	@Override
	public boolean hasCompletionProposals(ITextViewer viewer, int offset) {
		return super.hasCompletionProposals(viewer, offset);
	}

	// Finds the class that a node belongs to: the node itself, its nearest class ancestor, or, for
	// an IMetaTag, the node of its decorated definition. A null node is replaced by the node at
	// the caret, which requires the viewer's document to supply AST data. Returns a definition
	// link, or null when no class is found.
	private IDefinitionLink getClassNodeLink(IASNode someNodeInFile) {

		if (someNodeInFile == null) {
			ASOffsetInformation offsetInfo = ((IASDataProvider) fViewer.getDocument()).getOffsetInformation(fOffset);
			someNodeInFile = offsetInfo.getContainingNode();
		}

		ICommonClassNode classNode = null;
		if (someNodeInFile instanceof ICommonClassNode) {
			classNode = (ICommonClassNode) someNodeInFile;
		}

		if (classNode == null) {
			classNode = (ICommonClassNode) someNodeInFile.getAncestorOfType(ICommonClassNode.class);
		}

		if (classNode == null && someNodeInFile instanceof IMetaTag) {
			IMetaTag metaTag = (IMetaTag) someNodeInFile;
			classNode = (ICommonClassNode) metaTag.getDecoratedDefinition().getNode();
		}

		if (classNode != null) {
			return DefinitionLinkFactory.createLink(fProject, classNode.getDefinition());
		}

		return null;
	}

	// Proposal that remembers which attributes it inserts so that apply can open linked mode over
	// their values. Tag proposals use the longer constructor, which supplies the catalogue entry
	// and full attribute list used for the styled label. Attribute proposals carry one attribute
	// and no catalogue entry, so they show the plain label.
	class MetadataCompletionProposal extends ActionScriptCompletionProposal {
		private final List<ProposedAttribute> fAddedAttributes;
		/**
		 * Set after linked mode starts; getSelection then returns null so that linked mode
		 * controls the caret.
		 */
		private boolean fInLinkedMode = false;
		private IASNode fNode;
		private IDefinitionLink fClassLink;
		private IMetadataItem fMetaInfo;
		private IAttributeInfo[] fAttributes;

		public MetadataCompletionProposal(IProject codeModelProject, String displayString, String replacementString, Image image, ASType type, IASNode node,
				List<ProposedAttribute> addedAttributes, IMetadataItem metaInfo, IAttributeInfo[] attributes) {
			super(codeModelProject, null, displayString, replacementString, image, type);
			fAddedAttributes = addedAttributes;
			fNode = node;
			fMetaInfo = metaInfo;
			fAttributes = attributes;
		}

		public MetadataCompletionProposal(IProject codeModelProject, String displayString, String replacementString, Image image, ASType type, IASNode node,
				ProposedAttribute includedInfo) {
			super(codeModelProject, null, displayString, replacementString, image, type);
			fAddedAttributes = new ArrayList<ProposedAttribute>(1);
			fAddedAttributes.add(includedInfo);
			fNode = node;
		}

		@Override
		public IInformationControlCreator getInformationControlCreator() {
			// Hover help is shown in a non-resizable DefaultInformationControl.
			return new IInformationControlCreator() {
				public IInformationControl createInformationControl(Shell parent) {
					return new DefaultInformationControl(parent, false);
				}
			};
		}

		@Override
		public String getAdditionalProposalInfo() {
			// Both overloads return the help text set through setAdditionalProposalInfo, and the
			// monitor is not used.
			return fAdditionalProposalInfo;
		}

		@Override
		public Object getAdditionalProposalInfo(IProgressMonitor monitor) {
			return fAdditionalProposalInfo;
		}

		public void setClassDefinition(IDefinitionLink outerClassLink) {
			fClassLink = outerClassLink;
		}

		@Override
		public Point getSelection(IDocument document) {
			if (fInLinkedMode) {
				return null;
			}
			return super.getSelection(document);
		}

		@Override
		public void apply(ITextViewer viewer, char trigger, int stateMask, int offset) {
			// Linked mode is entered only when a text widget exists and the proposal inserted
			// attributes; otherwise the text is simply inserted.
			if (viewer.getTextWidget() != null && fAddedAttributes.size() != 0) {

				// Positions are derived from the layout of the inserted text. For
				// [Event(name="name")] at offset 100, '(' is at index 6, so the walk starts at
				// 107; the name adds 4 + 2, which puts the value at 113 with length 4; adding 4 +
				// 3 gives 120, where a following attribute name would start.
				int cursorPosition = fReplacementOffset;
				int cursorOffsetAdjust = 1; // Will be one unit behind ( or =
				int indexOfParenthesis = fReplacementString.indexOf((int) '(');
				boolean attributeProposal = false;
				if (indexOfParenthesis == -1) { // its an attribute
					indexOfParenthesis = fReplacementString.indexOf("=");
					if (indexOfParenthesis != -1) {
						// for the =, the difference between the index and the cursor is one
						cursorOffsetAdjust = 2;
					}
					attributeProposal = true;
				}

				// Do link mode proposals for updating attributes
				LinkedModeProposalModel linkModel = new LinkedModeProposalModel();

				// An attribute proposal such as type="type" starts at the replacement offset
				// itself, so its value lies at offset + 4 + 2; an unnamed one adds 1 to land
				// inside the quotes.
				int cursorPositionWithinFunctionInsert = attributeProposal ? 0 : indexOfParenthesis + cursorOffsetAdjust;
				cursorPosition += cursorPositionWithinFunctionInsert; // Set initial offset past the "("

				for (ProposedAttribute attribute : fAddedAttributes) {
					String name = attribute.getName();
					LinkedModeProposalPositionGroup lgroup = new LinkedModeProposalPositionGroup(name);
					int skipMark = (name != null) ? name.length() : 0;
					cursorPosition += (skipMark != 0) ? skipMark + 2 : 1; // Use the position of the attribute name length

					// If a default value is specified interpolate that otherwise guestimate
					String defaultValue = attribute.getDefaultValue();
					int defaultValueLength = (defaultValue != null) ? defaultValue.length() : skipMark;
					lgroup.addPosition(new Position(cursorPosition, defaultValueLength));
					cursorPosition += defaultValueLength + 3; // 3 for the trailing ", " and the
																// middle quote

					linkModel.addPositionGroup(lgroup);
					// Values are fetched with an empty prefix so that all of them are listed. When
					// exactly one exists, the default value or the attribute name is added first
					// as an alternative.
					IFlexCompletionProposal[] proposals = getProposalsForAttribute(fNode, attribute.fAttribute, "", fClassLink);
					if (proposals.length == 1) {
						lgroup.addProposal(new LinkedModeProposalPositionGroup.LinkedModeProposal(defaultValue != null ? defaultValue : name, null));
					}
					for (IFlexCompletionProposal proposal : proposals) {

						lgroup.addProposal(new LinkedModeProposalPositionGroup.LinkedModeProposal(proposal.getReplacementString(), proposal.getImage()));
					}
				}

				// The end position is where linked mode leaves the caret after the last value.
				int endPosition = fReplacementOffset + fReplacementString.length();

				if (fReplacementString.indexOf(')') != -1) {
					--endPosition;
				}

				// End offset is before ")" when there is one
				linkModel.setEndPosition(new Position(endPosition));
				LinkedModeProposalModelPresenter presenter = new LinkedModeProposalModelPresenter();
				try {
					// The text is inserted before linked mode starts, because the positions refer
					// to text that exists only after insertion; the flag is set only when both
					// steps succeed.
					super.apply(viewer, trigger, stateMask, offset);
					presenter.enterLinkedMode(viewer, linkModel);
					fInLinkedMode = true;
				} catch (BadLocationException ble) {
					GlobalLog.log(ble.getLocalizedMessage());
				}
				return;
			}
			super.apply(viewer, trigger, stateMask, offset);
		}

		@Override
		public StyledString getStyledDisplayString() {

			// Attribute proposals show their plain label. Tag labels list mandatory named
			// attributes first, then optional ones in brackets with the qualifier style, and skip
			// unnamed ones: for mandatory name and optional type the label is Event(name,[type]).
			StyledString string = new StyledString();
			if (fMetaInfo == null) {
				string.append(getDisplayString());
				return string;
			}
			string.append(fMetaInfo.getName() + "(");
			boolean first = true;
			boolean hasOptionalAttributes = false;
			for (IAttributeInfo inf : fAttributes) {
				if (inf.getName() == null) {
					continue;
				}

				if (inf.getMandatory()) {
					if (!first)
						string.append(",");

					string.append(inf.getName());
					first = false;
				} else {
					hasOptionalAttributes = true;
				}
			}

			if (hasOptionalAttributes) {
				for (IAttributeInfo inf : fAttributes) {
					if (inf.getName() == null || inf.getMandatory()) {
						continue;
					}

					if (!first)
						string.append(",");

					string.append("[" + inf.getName() + "]", StyledString.QUALIFIER_STYLER);
					first = false;
				}
			}

			string.append(")");

			return string;

		}

		@Override
		protected boolean validate(String prefix) {
			// A prefix typed with its bracket, such as "[Bi", is validated as "Bi".
			if (prefix.length() > 0 && prefix.charAt(0) == '[') {
				return super.validate(prefix.substring(1));
			}

			return super.validate(prefix);
		}
	}

	// Wraps one attribute so that its name and default value can be read while building
	// linked-mode positions; as a visitor it collects value proposals into fProposals.
	private class ProposedAttribute implements IProposalVisitor {

		private IAttributeInfo fAttribute;
		private ArrayList<LinkedModeProposalPositionGroup.LinkedModeProposal> fProposals;

		public ProposedAttribute(IAttributeInfo attr) {
			fAttribute = attr;
			fProposals = new ArrayList<LinkedModeProposalPositionGroup.LinkedModeProposal>();
		}

		public String getName() {
			return fAttribute.getName();
		}

		public String getDefaultValue() {
			return fAttribute.getDefaultValue();
		}

		public void accept(String newAttributeValue, Image image, ASType type) {
			fProposals.add(new LinkedModeProposalPositionGroup.LinkedModeProposal(newAttributeValue, image));
		}
	}
}
