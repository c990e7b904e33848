/*
 * Keeps an MXML text document and its parsed MXMLData in step with every edit, and adds
 * MXML-specific editing on top of the ActionScript base model. Each change either repairs the
 * parsed data in place or reparses it fully, and clears the derived values cached on the document:
 * CSS regions, the class bridge, and, when the namespaces change, the prefix map and MXML version.
 * Design models and geometry helpers are created lazily and dropped by forgetModel, dispose or an
 * invalidation event. The code-generation half places imports, functions, templates, namespaces
 * and comments inside script blocks or the root tag. The import-organizing path first consolidates
 * and adds imports under a rewrite session and then tidies each script block.
 */
package com.adobe.flexide.mxml.core.document;

import com.adobe.flash.compiler.common.MutablePrefixMap;
import com.adobe.flash.compiler.common.PrefixMap;
import com.adobe.flash.compiler.common.XMLName;
import com.adobe.flash.compiler.definitions.IClassDefinition;
import com.adobe.flash.compiler.definitions.INamespaceDefinition;
import com.adobe.flash.compiler.definitions.references.INamespaceReference;
import com.adobe.flash.compiler.filespecs.IFileSpecification;
import com.adobe.flash.compiler.mxml.MXMLData;
import com.adobe.flash.compiler.mxml.MXMLInstructionData;
import com.adobe.flash.compiler.mxml.MXMLTagAttributeData;
import com.adobe.flash.compiler.mxml.MXMLTagData;
import com.adobe.flash.compiler.mxml.MXMLTextData;
import com.adobe.flash.compiler.mxml.MXMLUnitData;
import com.adobe.flash.compiler.problems.ICompilerProblem;
import com.adobe.flash.compiler.tree.ASTNodeID;
import com.adobe.flash.compiler.tree.as.IASNode;
import com.adobe.flash.compiler.tree.as.ICommonClassNode;
import com.adobe.flash.compiler.tree.as.IContainerNode;
import com.adobe.flash.compiler.tree.as.IFileNode;
import com.adobe.flash.compiler.tree.as.IFileNodeAccumulator;
import com.adobe.flash.compiler.tree.as.IFunctionCallNode;
import com.adobe.flash.compiler.tree.as.IIdentifierNode;
import com.adobe.flash.compiler.tree.as.IImportNode;
import com.adobe.flash.compiler.tree.as.IMemberAccessExpressionNode;
import com.adobe.flash.compiler.tree.mxml.IMXMLClassDefinitionNode;
import com.adobe.flash.compiler.tree.mxml.IMXMLDocumentNode;
import com.adobe.flash.compiler.tree.mxml.IMXMLFileNode;
import com.adobe.flash.compiler.tree.mxml.IMXMLScriptNode;
import com.adobe.flash.compiler.units.IInvisibleCompilationUnit;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.common.ICSSDataProvider;
import com.adobe.flexbuilder.codemodel.css.CSSOffsetInformation;
import com.adobe.flexbuilder.codemodel.css.ICSSData;
import com.adobe.flexbuilder.codemodel.mxml.IMXMLCoreLanguage;
import com.adobe.flexbuilder.codemodel.mxml.IMXMLDataProvider;
import com.adobe.flexbuilder.codemodel.mxml.MXMLClassBridge;
import com.adobe.flexbuilder.codemodel.mxml.MXMLDataUtils;
import com.adobe.flexbuilder.codemodel.mxml.MXMLOffsetInformation;
import com.adobe.flexbuilder.codemodel.mxml.MXMLVersion;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.codemodel.project.IProjectSpecification;
import com.adobe.flexbuilder.codemodel.search.IDefinitionOccurrence;
import com.adobe.flexbuilder.codemodel.search.IOccurrence;
import com.adobe.flexbuilder.codemodel.tree.ASOffsetInformation;
import com.adobe.flexbuilder.designmodel.DesignModelEvent;
import com.adobe.flexbuilder.designmodel.DesignModelManager;
import com.adobe.flexbuilder.designmodel.DesignModelPlugin;
import com.adobe.flexbuilder.designmodel.IDesignModel;
import com.adobe.flexbuilder.designmodel.IDesignModelListener;
import com.adobe.flexbuilder.editors.derived.document.DocumentReader;
import com.adobe.flexbuilder.mxmlmodel.IBaseMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.states.IStatefulMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.states.StatefulMXMLModelFactory;
import com.adobe.flexbuilder.util.IXMLConstants;
import com.adobe.flexbuilder.util.Pair;
import com.adobe.flexbuilder.util.XMLUtil;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.as.core.ASCorePlugin;
import com.adobe.flexide.as.core.codetemplates.CodeTemplatesUtility;
import com.adobe.flexide.as.core.document.IArgumentElement;
import com.adobe.flexide.as.core.document.IFunctionElement;
import com.adobe.flexide.as.core.document.IFunctionTemplateElement;
import com.adobe.flexide.as.core.document.IImportElement;
import com.adobe.flexide.as.core.document.ILocationProcessor;
import com.adobe.flexide.as.core.document.IMetaTagElement;
import com.adobe.flexide.as.core.document.IVariableElement;
import com.adobe.flexide.as.core.document.InsertLocation;
import com.adobe.flexide.as.core.document.internal.BaseASModel;
import com.adobe.flexide.as.core.document.internal.FunctionLocationProcessor;
import com.adobe.flexide.as.core.document.internal.IMetaTagInsertLocationProcessor;
import com.adobe.flexide.as.core.document.internal.IVariableLocationProcessor;
import com.adobe.flexide.editorcore.EditorUtility;
import com.adobe.flexide.editorcore.WhitespaceUtility;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.editorcore.editor.IFlexEditor;
import com.adobe.flexide.editorcore.format.BaseAutoIndent;
import com.adobe.flexide.mxml.core.MXMLCorePlugin;
import com.adobe.flexide.mxml.core.document.internal.MXMLFirstMemberLocator;
import com.adobe.flexide.mxml.core.document.internal.MXMLFunctionElement;
import com.adobe.flexide.mxml.core.document.internal.MXMLFunctionLocator;
import com.adobe.flexide.mxml.core.document.internal.MXMLFunctionTemplateElement;
import com.adobe.flexide.mxml.core.document.internal.MXMLImportElement;
import com.adobe.flexide.mxml.core.document.internal.MXMLImportLocator;
import com.adobe.flexide.mxml.core.document.internal.MXMLInsertScriptContentLocation;
import com.adobe.flexide.mxml.core.document.internal.MXMLLastMemberLocator;
import com.adobe.flexide.mxml.core.document.internal.MXMLVariableElement;
import com.adobe.flexide.mxml.core.document.internal.MXMLVariableLocator;
import com.adobe.flexide.mxml.core.editor.partitioner.fast.INamespaceChangedListener;
import com.adobe.flexide.mxml.core.format.MXMLAutoIndent;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.DocumentRewriteSession;
import org.eclipse.jface.text.DocumentRewriteSessionType;
import org.eclipse.jface.text.IDocumentExtension4;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.templates.TemplateBuffer;
import org.eclipse.jface.text.templates.TemplateVariable;
import org.eclipse.text.edits.DeleteEdit;
import org.eclipse.text.edits.InsertEdit;
import org.eclipse.text.edits.MalformedTreeException;
import org.eclipse.text.edits.MultiTextEdit;
import org.eclipse.text.edits.ReplaceEdit;
import org.eclipse.text.edits.TextEdit;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

@SuppressWarnings("unchecked")
public class MXMLDocument extends BaseASModel 
	implements IMXMLDataProvider, ICSSDataProvider, DesignModelPlugin.IDocumentWithMXMLModel 
{    
    /**
     * Created only by getNonStatefulModel and only once the document has an IFile; setModel
     * replaces it and forgetModel sets it back to null.
     */
    private IBaseMXMLModel m_nonStatefulModel;

    /**
     * Wraps the non-stateful model; getStatefulModel builds it from m_nonStatefulModel, so it
     * stays null for as long as that model cannot be created.
     */
    private IStatefulMXMLModel m_statefulModel;
       
	/**
	 * Null means the parsed view is stale or was never built; getMXMLData reparses on demand, and
	 * set() nulls it so the next access reparses the replaced text.
	 */
	protected MXMLData fMXMLData;
	/**
	 * Returned by getCSSData when no text region can be found at the offset or a location lookup
	 * fails, so callers never receive null.
	 */
	private static final ICSSData EMPTY_CSSDATA = CSSOffsetInformation.getCSSData("", 0);
	/**
	 * Caches parsed CSS by text region; fireDocumentChanged and both set() overloads clear it,
	 * because any edit can shift or change the cached regions.
	 */
	protected CSSDataMap fCSSMap;
	/**
	 * Built lazily by getPrefixToXmlNamespaceMap and reset to null by sendNamespaceChanged, so it
	 * is recomputed after each namespace change.
	 */
	protected PrefixMap fPrefixToXmlNamespaceMap;
	
	/**
	 * Receives namespaceChanged callbacks from sendNamespaceChanged; addNamespaceChangedListener
	 * keeps each listener in the list at most once.
	 */
	protected ArrayList<INamespaceChangedListener> fNamespaceListeners = 
		new ArrayList<INamespaceChangedListener>();
   
    /**
     * Cached result of getMXMLVersion; sendNamespaceChanged resets it, because the version is
     * derived from the root tag's namespaces.
     */
    private MXMLVersion fVersion;

	/**
	 * Cached by getClassBridge until the next document change, when fireDocumentChanged nulls it.
	 */
	private MXMLClassBridge fClassBridge;

    
	/**
	 * Constructor
	 */
	public MXMLDocument()
	{
		// Starts with no parsed data and no prefix map, so the first getMXMLData call parses the
		// text and the first prefix lookup computes the map.
		super();		
		fMXMLData = null;
		fCSSMap = new CSSDataMap();
		fPrefixToXmlNamespaceMap = null;
	
		// Edit recording is switched on only when a marker file exists at construction time;
		// otherwise edits stays null and replace records nothing.
		File secretFile = new File("c:\\zorn.dump.replay.edits");
		if (secretFile.exists()) {
			edits = new ArrayList<ReplaceOperation>();
		}

	}
	
	/**
	 * Constructor
	 */
	public MXMLDocument(String content)
	{
		// Same setup as the no-argument constructor, except that the base class starts from the
		// given text.
		super(content);
		fMXMLData = null;
		fCSSMap = new CSSDataMap();
		fPrefixToXmlNamespaceMap = null;

		File secretFile = new File("c:\\zorn.dump.replay.edits");
		if (secretFile.exists()) {
			edits = new ArrayList<ReplaceOperation>();
		}

	}
	
	/**
	 * Returns a new, empty document of this type; no state is carried over from this instance.
	 */
	public IFlexDocument createInstance()
	{
		return new MXMLDocument();
	}	

	public IFlexDocument createInstance(String content)
	{
		return new MXMLDocument(content);
	}	
	
	/**
	 * Rebuild all the mxml data
	 */
	protected void rebuildMXMLData()
	{
		// Parses the current text through a reader over this document; the reader is closed in the
		// finally block even when parsing throws, and a failure to close is only logged.
		DocumentReader documentReader = new DocumentReader(this);
		try {
			fMXMLData = new MXMLData(documentReader, getPath());
		} finally {
			try { documentReader.close(); }
			catch (java.io.IOException exc) { MXMLCorePlugin.log(exc.getLocalizedMessage(), exc); }
		}
		
		// Each successful reparse is reported as a namespace change, which also clears the cached
		// prefix map and version.
		if (fMXMLData != null) {
			sendNamespaceChanged();
		}
	}
	
	/**
	 * Return the MXML IFileNode.
	 * 
	 * @return the base filenode
	 */
	public IFileNode getIFileNode() {
		return (IFileNode)getBaseFileNode();
	}
	
	/**
	 * Return the MXMLData
	 * 
	 * @return the mxml data
	 */
	public MXMLData getMXMLData()
	{
		// A null cache triggers a full reparse; the path is set again on every call so the
		// returned data carries the document's current path.
		if (fMXMLData == null) {
			rebuildMXMLData();
		}
		if (fMXMLData != null) {
			fMXMLData.setPath(getPath());
		}
		return fMXMLData;
	}	

	/**
	 * Sets the file's location in the workspace.
	 */
	public void setIFile(IFile file) 
	{
		// Keeps already parsed data pointing at the new path; when no data exists yet, getMXMLData
		// sets the path after parsing.
		super.setIFile(file);
		if (fMXMLData != null) {
			fMXMLData.setPath(getPath());
		}		
	}
	
	/*
	 * @see IMXMLDataProvider#refresh()
	 */
	public void refresh() {
		// Forces a full reparse regardless of the cached state, and notifies namespace listeners
		// just as rebuildMXMLData does.
		rebuildMXMLData();
	}	
	
	/**
	 * Returns the core language of the document's MXML version. The version
	 * is defined by the xmlns attributes (as retrieved from
	 * MXMLData.getMXMLDialect()) which are associated with the document.
	 * If no version can be determined that way, it defaults to the
	 * project's mxml version.
	 */	

	public IMXMLCoreLanguage getCoreMXMLLanguage()
	{
		// Returns null when getMXMLVersion can determine no version, either from the document or
		// from its project.
		MXMLVersion version = getMXMLVersion();
		if (version != null)
			return version.getCoreLanguage();
	
		return null;
	}
	
	/**
	 * Tries the dialect of the parsed root tag first, then falls back to the project
	 * specification. The value is cached until sendNamespaceChanged clears it, and it can stay
	 * null when neither source yields a version.
	 */
	public MXMLVersion getMXMLVersion()
	{
		if (fVersion == null)
		{
			fVersion = MXMLVersion.getVersionForDialect(getMXMLData().getMXMLDialect());
		}
		
		if (fVersion == null)
		{
			// The project lookup runs under the code model lock, which the document's other
			// code-model queries also take.
			synchronized (CMFactory.getLockObject())
			{
				IProject project = CMFactory.getManager().getProjectForDocument(this);
				if (project != null) {
					IProjectSpecification specification = project.getSpecification();
					fVersion = specification.getMXMLVersion();
				}
			}
		}
		
		return fVersion;
	}

	/**
	 * Serves cached CSS for any offset inside an already parsed region. Otherwise it parses the
	 * text content of the tag that contains the offset and caches the result under that content's
	 * range. Example: content spanning 100 to 150 is read as get(100, 50) and parsed with base
	 * offset 100 and cached as a region covering 100 to 149. A later call at 120 hits the cache,
	 * while a call at 150 does not.
	 */
	public ICSSData getCSSData(int offset)
	{
		// if CSS data is cached, return it
		try {
			if (fCSSMap.hasCSSData(offset)) {
				return fCSSMap.getCSSData(offset);
			}
			
			MXMLOffsetInformation mxmlOffsetInfo = new MXMLOffsetInformation(offset, this);
							
			// Otherwise, get the result
			
        	MXMLTagData tagData = mxmlOffsetInfo.getContainingTag();
        	
        	if (tagData != null)
        	{
        		int[] offsets = tagData.getTextContentOffsets();
        		// Two offsets give the start and end of the tag's text content; with any other
        		// count, or when no tag contains the offset, EMPTY_CSSDATA is returned and nothing
        		// is cached.
        		if (offsets.length == 2)
        		{
        			String styleText = get(offsets[0], offsets[1]-offsets[0]);
        			ICSSData data = CSSOffsetInformation.getCSSData(styleText, offsets[0]);
        			fCSSMap.addCSSData(offsets[0], offsets[1], data);
        			return data;
        		}
        	}
		} catch (BadLocationException e) {
			// return EMPTY_CSSDATA on error
		}        		
		return EMPTY_CSSDATA;
	}

	/**
	 * Unlike getPrefixToXmlNamespaceMap, the result is recomputed on every call and never cached.
	 */
	public PrefixMap getRootTagNamespaceMap() {
		return processPrefixMap(getMXMLData().getRootTagPrefixMap());
	}
	
	/**
	 * Lazily computed from the root tag's prefix map after processPrefixMap fills in defaults or
	 * reorders it.
	 */
	public PrefixMap getPrefixToXmlNamespaceMap()
	{
		if (fPrefixToXmlNamespaceMap == null) {
			fPrefixToXmlNamespaceMap = getMXMLData().getRootTagPrefixMap();
			fPrefixToXmlNamespaceMap = processPrefixMap(fPrefixToXmlNamespaceMap);
		}
		return fPrefixToXmlNamespaceMap; 
	}
	
	/**
	 * Default namespace assignments
	 */
	private PrefixMap processPrefixMap(PrefixMap map) {
		MutablePrefixMap prefixMap = null;
		
		if (map == null) {
			prefixMap = new MutablePrefixMap();
		}
		else {
			prefixMap = map.toMutable();
		}
		
		// No prefixes at all, for instance when the root tag declares no xmlns attributes, so
		// defaults are supplied.
		if (prefixMap.getAllPrefixes().length == 0)
		{
			synchronized (CMFactory.getLockObject())
			{
				IProject proj = CMFactory.getManager().getProjectForDocument(this);
				if (proj != null) {
					MXMLVersion version = proj.getSpecification().getMXMLVersion();
					prefixMap.add(version.getDefaultLanguagePrefix(), version.getLanguageNamespace());
					// Under MXML 2009 the language prefix gets the version's language namespace,
					// and "s" and "mx" are bound to the spark and mx library namespaces; any other
					// version gets only "mx" bound to the 2006 language namespace, besides the
					// default language prefix.
					if (version.isEqual(MXMLVersion.MXML_2009))
					{
						prefixMap.add("s", "library://ns.adobe.com/flex/spark");
						prefixMap.add("mx", "library://ns.adobe.com/flex/mx");
					}
					else
						prefixMap.add("mx", "http://www.adobe.com/2006/mxml");
				} else {
					prefixMap.add("mx", "http://www.adobe.com/2006/mxml");
				}
			}
		} else if (prefixMap.containsNamespace("library://ns.adobe.com/flex/spark")) {
			// move the prefixes of the spark namespace to the head of the order
			String[] prefixes = prefixMap.getPrefixesForNamespace("library://ns.adobe.com/flex/spark");
			// Example: a map holding fx, s and mx, with s bound to spark, becomes a map with s
			// first, followed by fx and mx in the order getAllPrefixes lists the remaining
			// prefixes.
			MutablePrefixMap mapCopy = prefixMap;
			prefixMap = new MutablePrefixMap();
			for (String prefix : prefixes) {
				prefixMap.add(prefix, "library://ns.adobe.com/flex/spark");
				mapCopy.remove(prefix);
			}
			for (String prefix : mapCopy.getAllPrefixes()) {					
				prefixMap.add(prefix, mapCopy.getNamespaceForPrefix(prefix));
			}
		}
		return prefixMap;

	}

	/**
	 * Returns the path of a document.
	 * 
	 */
	public IPath getIPath()
	{
		return getLocation();
	}
	
	/**
	 * Returns the bridge to the Class/Mixin Model.  This will return the same
	 * instance each time until the document changes.
	 * 
	 * @return instance of the MXMLClassBridge
	 */
	public MXMLClassBridge getClassBridge()
	{
		// Built from the current MXML version and the document's location; getMXMLVersion must not
		// return null here, or this call throws.
		if (fClassBridge == null)
		{
			fClassBridge = getMXMLVersion().getClassBridge(getIPath());
		}
		return fClassBridge;
	}

 	/*
 	 * fire document changed
 	 */
 	protected void fireDocumentChanged(DocumentEvent event)
 	{
 		// Caches are cleared, and the MXML data is repaired or rebuilt, before
 		// super.fireDocumentChanged runs, so whatever the base class notifies reads data that
 		// already matches the new text.
 		fCSSMap.clear();
 		fClassBridge = null;
		if (fMXMLData != null) {

			// understand the event length ...
			int length = (event.getText() == null ? 0 : event.getText().length());
			// ask MXMLDataUtils if we can repair MXML data with this length and those offsets...
			PrefixMap prefixMap = fMXMLData.getDocumentPrefixMap();
			// The repair gets the old range and the length of the new text. Example: replacing 5
			// characters at offset 20 with "abc" passes the range 20 to 25 and the new length 3.
			// When the repair returns false, the data is thrown away and the text is parsed again
			// from scratch.
			if (MXMLDataUtils.repair(fMXMLData, event.getOffset(), event.getOffset() + event.getLength(), length, (IFlexDocument)event.getDocument())) {
			    // Now compare current document prefix map with prior.
			    // Broadcast change event if they differ.
				PrefixMap map = fMXMLData.getDocumentPrefixMap();
				// Listeners and the stored MXML version are updated only when the edit actually
				// changed the document's prefix map; the map was captured before the repair so the
				// two can be compared.
				if (!map.equals(prefixMap)) {		
					sendNamespaceChanged();
					fMXMLData.updateMXMLVersion(map);
				}
			} else {
				// The repair could not handle this edit, so the whole document is parsed again.
				rebuildMXMLData();
			}
		}
		else
		{
			rebuildMXMLData();
		}
		
		super.fireDocumentChanged(event);
		
	}		
 	
 	/**
 	 * Clears the parse and CSS caches before the base class replaces the text, so no stale data
 	 * survives a wholesale replacement.
 	 */
 	public void set(String text) {
 		fCSSMap.clear();
 		fMXMLData = null;
 		super.set(text);
 	}
 	
 	/**
 	 * Same as set(String), but also passes the modification stamp on to the base class.
 	 */
 	public void set(String text, long modificationStamp) {
 		fCSSMap.clear();
 		fMXMLData = null;
 		super.set(text, modificationStamp);
 	}
 	
	/**
	 * Allow anyone to add a namespace change listener, so they know when 
	 * this document has changed in ways that affects the viewer.
	 * @param listener
	 */
	public void addNamespaceChangedListener(INamespaceChangedListener listener) {
		// A listener already in the list is not added again, so it receives each notification
		// once.
		if (	( fNamespaceListeners != null ) 
				&& 
				( ! fNamespaceListeners.contains(listener))) {
			fNamespaceListeners.add(listener);
		}
	}

	/**
	 * Allow anyone to remove a namespace change listener, when
	 * they no longer want to hear about namespace changes.
	 * 
	 * Mostly for symmetry.
	 * @param listener
	 */
	public void removeNamespaceChangedListener(INamespaceChangedListener listener) {
		// Removing a listener that is not registered does nothing.
		if (	( fNamespaceListeners != null ) 
				&& 
				( fNamespaceListeners.contains(listener))) {
			fNamespaceListeners.remove(listener);
		}		
	}
	
	/**
	 * Call the namespaceChanged() method on each listener
	 */
	protected void sendNamespaceChanged() {
		//Must reset the cached prefix to namespace map.
		fPrefixToXmlNamespaceMap = null;
		//Must reset the language version
		fVersion = null;
		if (fNamespaceListeners != null) {
			for (int i=0; i<fNamespaceListeners.size(); i++) {
				fNamespaceListeners.get(i).namespaceChanged(this);
			}
		}
	}
	
	/**
	 * Get the non-stateful model, creating it if the document has a file.
	 */
    public IBaseMXMLModel getNonStatefulModel() {
        // Returns null while the document has no IFile; the design-model listener is attached
        // once, when the model is created.
        if (m_nonStatefulModel == null && getIFile() != null) {
            m_nonStatefulModel = (IBaseMXMLModel)DesignModelManager.createModelForDocument(this);
            m_nonStatefulModel.addModelListener(designModelListener);
        }
        return m_nonStatefulModel;
    }
    
    public IMXMLModel getStatefulModel() {
        // With the stateful model disabled, callers get the non-stateful model instead.
        if (!MXMLCorePlugin.isUseStatefulModel()) {
            return getNonStatefulModel();
        }
        // Stays null, and null is returned, when no non-stateful model can be created.
        if (m_statefulModel == null) {
            IBaseMXMLModel model = getNonStatefulModel();
            if (model != null) {
                m_statefulModel = StatefulMXMLModelFactory.getStatefulModel(model);
                m_statefulModel.addModelListener(designModelListener);
                // The global life-cycle listener, when one is registered, is told about each newly
                // created stateful model.
                if (DesignModelPlugin.lifeCycleListener != null) {
                    DesignModelPlugin.lifeCycleListener.refreshed(m_statefulModel);
                }
            }
        }
        return m_statefulModel;
    }
    
    public IDesignModel getModel() {
        // Creates the models on demand, unlike getExistingModel.
        return getStatefulModel();
    }

    public IDesignModel getExistingModel() {    	
        // Returns only a model that already exists and never creates one.
        return m_statefulModel;
    }
    
    public void setModel(IDesignModel model) {
        // Takes both models from the given stateful model and attaches the design-model listener
        // to each, so invalidation events from either one can reach forgetModel.
        assert model instanceof IStatefulMXMLModel;
        m_statefulModel = (IStatefulMXMLModel)model;
        m_nonStatefulModel = m_statefulModel.getBaseModel();
        m_statefulModel.addModelListener(designModelListener);
        if (DesignModelPlugin.lifeCycleListener != null) {
            DesignModelPlugin.lifeCycleListener.refreshed(m_statefulModel);
        }
        m_nonStatefulModel.addModelListener(designModelListener);
    }
    
    public void forgetModel() {
        // Detaches the listener before dropping each model, so a discarded model no longer calls
        // back into this document; the next getter call builds fresh models.
        if (m_statefulModel != null) {
            m_statefulModel.removeModelListener(designModelListener);
            m_statefulModel = null;
        }
        if (m_nonStatefulModel != null) {
            m_nonStatefulModel.removeModelListener(designModelListener);
            m_nonStatefulModel = null;
        }
    }
    
    /**
     * Drops both models when any item in a change event has type INVALID and subtype 2; the
     * pre-change callback does nothing.
     */
    private IDesignModelListener designModelListener = new IDesignModelListener() {
                
        public void modelAboutToBeChanged(DesignModelEvent event) {
        }
        
        public void modelChanged(DesignModelEvent event) {
           DesignModelEvent.ItemEvent[] events = event.getItems();
           for (DesignModelEvent.ItemEvent itemEvent : events) {
               if (itemEvent.type == DesignModelEvent.Type.INVALID && itemEvent.subtype == 2) {
                   forgetModel(); 
               }
           }
        }
    };
    
	public Object getAdapter(Class adapter) {
		// IFileNode and IMXMLModel are answered here; if creating the model throws, the exception
		// is logged and the request falls through to the base class.
		if (adapter == IFileNode.class)
			return getBaseFileNode();
        if (adapter == IMXMLModel.class) {
            try {
                return getStatefulModel();
            }
            catch (Exception ex) {
                GlobalLog.log(null,ex);
            }
        }
		return super.getAdapter(adapter);
	}  
	
    public void dispose() {
        // Models are released first, then the geometry helpers are disposed through the factory.
        forgetModel();
        clearGeometryHelpers();
    }
       
    /**
     * Non-null only when recording was switched on at construction; replace appends to it and
     * dumpEdits writes it out.
     */
    private List<ReplaceOperation> edits = null;
	/**
	 * Both helpers are created lazily through geometryHelperFactory and released by
	 * clearGeometryHelpers.
	 */
	private Object m_onscreenGeometryHelper;
    private Object m_offscreenGeometryHelper;
    
    /**
     * Parses the named file with whitespace-only element content dropped, CDATA merged into text,
     * comments ignored and DOCTYPE declarations rejected. Any parse, I/O or configuration failure
     * prints a stack trace and yields null.
     */
    private static Document readXMLFile(String filename) {
    
		Document document = null;

	    try {
		    // Step 1: create a DocumentBuilderFactory
		    DocumentBuilderFactory dbf =
		        DocumentBuilderFactory.newInstance();

		    // Optional: set various configuration options
		    dbf.setIgnoringElementContentWhitespace(true);
		    dbf.setCoalescing(true);
		    dbf.setIgnoringComments(true);
		    // no DTDs, so no external entities are resolved
		    dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);

		    // Step 2: create a DocumentBuilder that satisfies the constraints
		    // specified by the DocumentBuilderFactory
	        DocumentBuilder db = dbf.newDocumentBuilder();
        	// Step 3: parse the input file
			document = db.parse(filename);
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (FactoryConfigurationError e) {
			e.printStackTrace();
		}

		return document;
    }
	
	/**
	 * When recording is on, each replace is logged with a stamp of 0 before it is delegated, so
	 * the log holds edits in the order they were requested.
	 */
	@Override
	public void replace(int pos, int length, String text)
	throws BadLocationException
	{
		if (edits != null) {
			edits.add(new ReplaceOperation(pos, length, text, 0));
		}
		boolean assertsEnabled = false;
		assert assertsEnabled = true;
		super.replace(pos, length, text);
	}
	
	/**
	 * True only when the edit list exists, that is, when recording was switched on at
	 * construction.
	 */
	public boolean dumpReplayEditsEnabled() {
		if (edits != null) {
			return true;
		}
		return false;
	}

	/**
	 * The same file name is used by dumpEdits for writing and by replayEdits for reading.
	 */
	public String dumpReplayEditsFilename() {
		return "c:\\edits.txt";
	}

	/**
	 * Writes an edits root element holding one replace element per recorded edit, in recording
	 * order. Call it only when dumpReplayEditsEnabled returns true, because edits is null
	 * otherwise. I/O failures are ignored.
	 */
	public void dumpEdits() {
		try {
			FileWriter writer = new FileWriter(dumpReplayEditsFilename());
			writer.write("<edits>\n");
			for (ReplaceOperation replace : edits) {
				writer.write("\t" + replace.toXML() + "\n");
			}
			writer.write("</edits>\n");
			writer.close();
		} catch (IOException e) {
		}
	}

	/**
	 * Applies each replace element from the dump through super.replace, which bypasses this
	 * class's replace, so replayed edits are not recorded again. Nodes between elements are
	 * skipped, and the first BadLocationException silently ends the replay.
	 */
	public void replayEdits() {
		try {
			Document document = readXMLFile(dumpReplayEditsFilename());
			if (document == null) {
				return;
			}
			Node replaces = document.getDocumentElement();
			Node replace = replaces.getFirstChild();
			while (replace != null) {
				if (replace.getNodeType() == Node.ELEMENT_NODE) {
					NamedNodeMap attributes = replace.getAttributes();
					int pos = Integer.parseInt(attributes.getNamedItem("pos").getNodeValue());
					int length = Integer.parseInt(attributes.getNamedItem("length").getNodeValue());
					String text = attributes.getNamedItem("text").getNodeValue();
					super.replace(pos, length, text);
				}
				replace = replace.getNextSibling();
			}
		} catch (BadLocationException e) {
		}
	}
	
    /**
     * One recorded replace call; the fields mirror the arguments of replace plus a modification
     * stamp.
     */
    private static class ReplaceOperation {
    	public int pos;
    	public int length;
    	public String text;
    	public long modificationStamp;
    	
    	public ReplaceOperation(int pos, int length, String text, long modificationStamp) {
    		this.pos = pos;
    		this.length = length;
    		this.text = text;
    		this.modificationStamp = modificationStamp;
    	}
    	
    	/**
    	 * Escapes the text so the attribute survives a round trip through readXMLFile; pos, length
    	 * and text are read back by replayEdits, while modificationStamp is written but never read
    	 * back.
    	 */
    	public String toXML() {
    		return "<replace pos=\"" + pos + "\"" +
    		       " length=\"" + length + "\"" +
    		       " text=\"" + XMLUtil.escapeForNonEncoded(text) + "\"" +
    		       " modificationStamp=\"" + modificationStamp + "\"" +
    		       "/>";
    	}
    }

    
    /////////////////////////////////////////////////////////////////////////
    
    
	public IImportElement createImportElement()
	{
		// The factory methods return MXML-specific element types, so code in the base class
		// generates text that fits inside MXML script blocks.
		return new MXMLImportElement();
	}

	public IFunctionElement createFunctionElement()
	{
		return new MXMLFunctionElement();
	}

	public IFunctionTemplateElement createFunctionTemplateElement(String id)
	{
		return new MXMLFunctionTemplateElement(id);
	}
	
	public IVariableElement createVariableElement()
	{
		return new MXMLVariableElement();
	}

	/**
	 * Each call returns a new locator, so no state carries over from one import lookup to the
	 * next.
	 */
	protected ILocationProcessor getImportLocator()
	{
		return new MXMLImportLocator();
	}

	/**
	 * Uses the item's start offset as the reference point when choosing where the import goes.
	 */
	public void insertImport(String element, IMXMLItem item)
	{
		this.insertImport(element, item.getOffset());
	}


	/**
	 * MXML documents supply neither a meta tag location processor nor a meta tag element; both
	 * methods return null.
	 */
	protected IMetaTagInsertLocationProcessor getMetaTagLocationProcessor()
	{
		return null;
	}

	public IMetaTagElement createMetaTagElement()
	{
		return null;
	}

    /**
     * Runs under the code model lock. It returns null for an empty name, for a definition that
     * already exists or on a BadLocationException; otherwise it returns the region that was
     * inserted. Imports for the signature types go in first, then the function body is placed by
     * the function locator.
     */
    public IRegion insertFunction(IFunctionElement functionElement, int startOffset) {
    	
		synchronized(CMFactory.getLockObject())
		{
			try
			{
				MXMLFunctionLocator proc = new MXMLFunctionLocator();

				int documentLength = getLength();

				String functionName = functionElement.getName();
				if (functionName == null || functionName.length() <= 0)
					return null;

				// check if the definition exists already; if so, bail out
				if (definitionExists(functionName, startOffset))
					return null;
				
				// insert the imports for the function signature
				IRegion importedRegion = null;
				String returnType = functionElement.getReturnType();
				// "void" needs no import, so only a real return type is imported.
				if (returnType != null
						&& returnType.length() > 0 && !returnType.equals("void")) {
					importedRegion = insertImport(returnType, startOffset);
				}	        
		        
		        IArgumentElement[] params = functionElement.getArguments();
		        // Every argument type is imported; importedRegion keeps the first region actually
		        // inserted, which is later compared with startOffset.
		        for (IArgumentElement arg : params) {
					String argType = arg.getUserType();
					IRegion region = insertImport(argType, startOffset);
					if (region != null && importedRegion == null)
						importedRegion = region;
				}
					
		        int documentLengthAfterImport = getLength();
				// Only imports placed before the target move it. Example: a 1000-character
				// document that grows to 1025 after an import above offset 600 moves the target to
				// 625; imports placed after the target leave it where it is.
				if (importedRegion != null && importedRegion.getOffset() < startOffset) {
					int delta = documentLengthAfterImport - documentLength;
					startOffset += delta;
				}
				
				InsertLocation insertLocation = proc.getInsertLocation(this, startOffset);

				int insertionOffset = insertLocation.getOffset();
				int replaceLength   = insertLocation.getReplaceLength();

				String generate = functionElement.generate(this, insertLocation);

				try {
					// Reads the indentation and line delimiter at the insertion point; if either
					// lookup fails, the stack trace is printed and the text is inserted without
					// padding.
					String baseIndent = getLineWhitespace(insertionOffset);
					String newline = EditorUtility.getDelimiter(this, insertionOffset);

					// When the locator replaces existing text, only the indentation is appended;
					// for a pure insert, the function gets a delimiter on both sides and the
					// indentation that follows.
					if (replaceLength > 0)
					{	
						generate += baseIndent;
					}
					else
					{
						generate = newline + generate + newline + baseIndent;
					}
				} catch (BadLocationException e) {
					e.printStackTrace();
				}

				// DO IT
				replace(insertionOffset, replaceLength, generate);

				// The region's length is the net growth of the document. Example: 120 characters
				// inserted in place of 4 give a length of 116.
				return new Region(insertionOffset, generate.length() - replaceLength);
			} catch (BadLocationException e) {
				return null;
			}
		}
    
    }
    
    /**
     * Works like insertFunction, but the template's positions are registered with the document so
     * they move with later edits. Template variables are then turned into positions inside the
     * inserted text and, unless disableLinkMode is set, linked mode is started on them. The result
     * is null on early exits and stays null if a BadLocationException occurs before the insertion.
     */
    public IRegion insertFunctionTemplate(IFunctionTemplateElement functionElement, int startOffset, ITextViewer viewer, boolean disableLinkMode, boolean showCodeView, int exitCursorOffset) {
    	
		synchronized(CMFactory.getLockObject())
		{
	        IRegion region = null;
			try
			{
				String functionName = functionElement.getName();
				if (functionName == null || functionName.length() <= 0)
					return null;

				// check if the definition exists already; if so, bail out
				if (definitionExists(functionName, startOffset))
					return null;

				// a template that does not resolve leaves nothing to insert
				if (functionElement.getTemplateBuffer() == null)
					return null;

				// Registering the element's positions lets the document shift them as imports and
				// the function body are inserted.
				Map<String, Position[]> positionMap = functionElement.getPositionMap();
				if (positionMap != null) {
					Collection<Position[]> values = positionMap.values();
					for (Position[] positions : values) {
						for (Position position : positions) {
							addPosition(position);
						}
					}
				}
				
				// Locate first
				MXMLFunctionLocator proc = new MXMLFunctionLocator();

				int documentLength = getLength();

				// Start and exit offsets are tracked as positions for the same reason; when they
				// coincide, a single position serves as both.
				Position startPosition = new Position(startOffset);
				addPosition(startPosition);
				Position exitPosition = null;
				if (startOffset != exitCursorOffset) {
					exitPosition = new Position(exitCursorOffset);
					addPosition(exitPosition);
				} else {
					exitPosition = startPosition;
				}
				
				
				// insert the imports for the function signature
				IRegion importedRegion = insertImports(functionElement, startOffset);
						        
		        int documentLengthAfterImport = getLength();
				if (importedRegion != null) {
					// When the keepImports preference is on, imports are organized right after
					// insertion, which can change the document's length again.
					if (ASCorePlugin.getDefault().getPreferenceStore().getBoolean("keepImports")) {
						organizeImports(false);
					}
					if( importedRegion.getOffset() < startOffset ) {
						// The length is read again after organizing, so the shift of startOffset
						// covers both the import and any reorganization.
						documentLengthAfterImport = getLength();
						int delta = documentLengthAfterImport - documentLength;
						startOffset += delta;
					}
				}
								
				InsertLocation insertLocation = proc.getInsertLocation(this, startOffset);

				int insertionOffset = insertLocation.getOffset();
				int replaceLength   = insertLocation.getReplaceLength();

				String generatedMethodStub = functionElement.generate(this, insertLocation);
				// The element's replacement length, plus one delimiter when a leading delimiter is
				// added, gives the distance from insertionOffset to where the template buffer's
				// own offsets begin.
				int adjust = functionElement.getReplacementLength();
				
				try {
					String baseIndent = getLineWhitespace(insertionOffset);
					String newline = EditorUtility.getDelimiter(this, insertionOffset);

					if (replaceLength > 0)
					{	
						generatedMethodStub += baseIndent;
					}
					else
					{
						// A delimiter is added only where no blank line already separates the new
						// function from its neighbours, so repeated inserts do not pile up empty
						// lines.
						if (! isPrecededByBlankLine(insertionOffset))
						{
							generatedMethodStub = newline + generatedMethodStub;
							adjust += newline.length();
						}
						if (! isFollowedByBlankLine(insertionOffset))
						{
							generatedMethodStub += newline + baseIndent;
						}
					}
				} catch (BadLocationException e) {
					MXMLCorePlugin.log(e.getLocalizedMessage(), e);
				}
				
				// Example: insertionOffset 500, replacement length 3 and a one-character delimiter
				// prepended give start 504, so a template variable at buffer offset 10 maps to
				// document offset 514.
				int start = insertionOffset + adjust;

				// DO IT
				replace(insertionOffset, replaceLength, generatedMethodStub);

				region = new Region(insertionOffset, generatedMethodStub.length() - replaceLength);

				TemplateBuffer buf = functionElement.getTemplateBuffer();
		    	TemplateVariable[] variables = buf.getVariables();
		    	// transform these into Positions, adjusted to the location inside the new template
		    	Map<TemplateVariable, Position[]> variablePositionInfo = new LinkedHashMap<TemplateVariable, Position[]>();
		    	// Each occurrence of each variable becomes a registered Position, so the positions
		    	// follow the indentation applied next; the LinkedHashMap keeps the buffer's
		    	// variable order.
		    	for (int i = 0; i != variables.length; i++) {
		    		TemplateVariable variable = variables[i];
		    		int[] offsets = variable.getOffsets();
		    		int length = variable.getLength();
		    		
		    		Position[] positions = new Position[offsets.length];
		    		for (int j = 0; j < offsets.length; j++) {
		    			positions[j] = new Position(offsets[j] + start, length);
		    			addPosition(positions[j]);
		    		}
		    		variablePositionInfo.put(variable, positions);
		    	}
		    	
		    	// Indentation is applied to the whole inserted region after the positions are
		    	// registered, so the positions shift along with it.
		    	applyDefaultIndent(this, region.getOffset(), region.getLength());
		    	

				if (showCodeView) {
		    	// Reveals the cursor offset that CodeTemplatesUtility derives from the variable
		    	// positions, and only when an editor is active.
		    	IFlexEditor txt = EditorUtility.getActiveEditor();
		    	if (txt != null) {
		    		txt.selectAndRevealInCodeView(CodeTemplatesUtility.getCursorOffset(variablePositionInfo, start), 0, true);
		    	}
				}
		    	
		    	// The caller can skip linked mode; the region is still returned.
		    	if (disableLinkMode) {
		    		return region;
		    	}
		    	
				// Linked mode uses the variable positions together with the element's own
				// positions and the start and exit positions registered earlier.
				applyLinkMode(viewer,
					variablePositionInfo, functionElement.getTemplateBuffer(),
					startPosition, positionMap, exitPosition);
            } catch (BadLocationException e) {
				MXMLCorePlugin.log(e.getLocalizedMessage(), e);
			}
		
			return region;
        }
    	
    }
    
	public IVariableLocationProcessor getVariableLocationProcessor()
	{
		return new MXMLVariableLocator();
	}

	@Override
	public ReplaceEdit insertSimpleFunctions(
			List<IFunctionElement> functions, int referenceOffset,
			FunctionLocationProcessor fnLocProc) {
		
        // With an existing script tag, the base class's edit is returned as is. Otherwise the
        // generated functions are wrapped by the location's generate method, which also receives
        // this document. An empty replacement edit is returned when the base class produced
        // nothing. The edit is built here but not applied.
        MXMLFunctionLocator locator = new MXMLFunctionLocator();
        MXMLInsertScriptContentLocation location = locator.getInsertLocation(this, referenceOffset);
        if (location.getHasScriptTag()) {
        	return super.insertSimpleFunctions(functions, referenceOffset, fnLocProc);
        } 
        // get body text without any enclosure
        ReplaceEdit insertSimpleFunctions = super.insertSimpleFunctions(functions, referenceOffset, fnLocProc);
        if (insertSimpleFunctions != null) {
        	String body = location.generate(this, insertSimpleFunctions.getText());
			return new ReplaceEdit(location.getOffset(), location.getReplaceLength(), body);
        } else {
			return new ReplaceEdit(location.getOffset(), location.getReplaceLength(), "");
        }
	}
	
	@Override
	public ReplaceEdit insertFunctionTemplates(
			List<IFunctionTemplateElement> elements, int referenceOffset,
			FunctionLocationProcessor locationProc) {
		
        // Same decision as insertSimpleFunctions, applied to function templates.
        MXMLFunctionLocator locator = new MXMLFunctionLocator();
        MXMLInsertScriptContentLocation location = locator.getInsertLocation(this, referenceOffset);
        if (location.getHasScriptTag()) {
        	return super.insertFunctionTemplates(elements, referenceOffset, locationProc);
        } 
        // get body text without any enclosure
        ReplaceEdit insertElements = super.insertFunctionTemplates(elements, referenceOffset, locationProc);
        if (insertElements != null) {
        	String body = location.generate(this, insertElements.getText());
			return new ReplaceEdit(location.getOffset(), location.getReplaceLength(), body);
        } else {
			return new ReplaceEdit(location.getOffset(), location.getReplaceLength(), "");
        }
	}
	
	/**
	 * Finds the root tag by scanning units from the start; only text and processing instructions
	 * may come before it. It returns the offset just after the last attribute, or after the tag
	 * name when there are no attributes, paired with the declaration preceded by a space. Example:
	 * for a root tag without attributes, the declaration lands right after the tag name. The
	 * result is null when no open root tag is found.
	 */
	public Pair<Integer, String> buildNamespaceInsert(String xmlns) {
		MXMLData data = getMXMLData();
		Iterator<MXMLUnitData> iterator = data.getUnitIterator();
		MXMLTagData tagData = null;
		while (iterator.hasNext()) {
			MXMLUnitData unit = iterator.next();
			if (unit instanceof MXMLTagData && ((MXMLTagData)unit).isDocumentRoot()) {
				tagData = (MXMLTagData)unit;
				break;
			} else if (!(unit instanceof MXMLTextData) // text is allowed before the root tag
					   && !(unit instanceof MXMLInstructionData)) // as are processing instructions, like <?xml ...?>
			{
				// anything else before the root tag means we stop looking
				break;
			}
		}
		
		if (tagData != null && tagData.isOpenTag()) {
			MXMLTagAttributeData[] attributeDatas = tagData.getAttributeDatas();
			int offset = -1;
			if (attributeDatas.length == 0) {
				offset = tagData.getNameEnd();
			} else {
				offset = attributeDatas[attributeDatas.length - 1].getEnd();
			}
			return new Pair<Integer, String>(Integer.valueOf(offset), " " + xmlns);
		}
		
		return null;
	}
	
	public String buildTagName(XMLName xmlName) {
		// The first prefix mapped to the namespace wins, which is a spark prefix whenever
		// processPrefixMap moved one to the front. An unmapped namespace, or an empty first
		// prefix, yields the bare local name. Example: a namespace mapped to "s" gives "s:Button".
		String[] prefixes = getPrefixToXmlNamespaceMap().getPrefixesForNamespace(xmlName.getXMLNamespace());
		if (prefixes.length > 0 && prefixes[0].length() > 0) {
			return prefixes[0] + ":" + xmlName.getName();
		} else {
			return xmlName.getName();
		}
	}
	
	/**
	 * Builds a block comment aligned to the column of offset, with the body indented one level
	 * deeper. If the column cannot be determined, the column is taken as 0.
	 */
	public void insertComment(int offset, String commentContent) throws BadLocationException {
		String newline = EditorUtility.getDelimiter(this, offset);
		int baseCol = 0;
		try
		{
			baseCol = getColumnForOffset(offset);
		}
		catch( BadLocationException exc )
		{
			MXMLCorePlugin.log(exc.getLocalizedMessage(), exc);
		}

		String prefix0 = WhitespaceUtility.convertColumnToWhitespace(baseCol);
		String prefix1 = WhitespaceUtility.convertColumnPlusIndentsToWhitespace(baseCol, 1);
		
		StringBuilder toInsert = new StringBuilder();
		// When only whitespace precedes offset on its line, the comment is inserted at the line
		// start and its own indentation is prepended. Example: offset at column 4 after four
		// spaces yields four spaces, the opening marker, the indented body and the closing marker,
		// each ending with the line delimiter, placed before the existing whitespace.
		int insertOffset = findStartOfLineIfAllWhitespaceBetween(offset);
		if ( insertOffset != offset ) {
			toInsert.append(prefix0);
		}
		toInsert.append("<!--").append(newline);
		toInsert.append(WhitespaceUtility.precedeEachLineWith(commentContent, prefix1));
		toInsert.append(prefix0).append("-->").append(newline);
		replace(insertOffset, 0, toInsert.toString());
	}
	
	///////////////////////////////////////////////////////////////////////////
	public static IGeometryHelperFactory geometryHelperFactory = null;
	static public interface IGeometryHelperFactory {
		void disposeGeometryHelper(Object geometryHelper);

		Object createOffscreenGeometryHelper(IBaseMXMLModel baseModel, MXMLDocument mxmlDocument);

		Object createOnscreenGeometryHelper(IStatefulMXMLModel statefulModel, MXMLDocument mxmlDocument);
		
	};
	
	/**
	 * Disposes each existing helper through the factory and clears the field; with no factory set,
	 * nothing happens and the fields keep their values.
	 */
	public void clearGeometryHelpers() {
		if (geometryHelperFactory != null) {
			if (m_onscreenGeometryHelper != null) {
				geometryHelperFactory.disposeGeometryHelper(m_onscreenGeometryHelper);
				m_onscreenGeometryHelper = null;
			}
			if (m_offscreenGeometryHelper != null) {
	    		geometryHelperFactory.disposeGeometryHelper(m_offscreenGeometryHelper);
				m_offscreenGeometryHelper = null;
			}
		}
	}

	/**
	 * Built from the stateful model on first use; if getting the model throws, the exception is
	 * logged as fatal and the helper stays null, so the next call tries again.
	 */
	public Object getOnscreenGeometryHelper() {
		if (m_onscreenGeometryHelper == null && geometryHelperFactory != null) {
			IStatefulMXMLModel statefulModel = null;
			try {
				statefulModel = (IStatefulMXMLModel)getStatefulModel();
			} catch (Exception ex) {
				GlobalLog.logFatal(IXMLConstants.emptyString, ex);
			}
			if (statefulModel != null) {
				m_onscreenGeometryHelper = geometryHelperFactory.createOnscreenGeometryHelper(statefulModel, this);
			}
		}
			
		return m_onscreenGeometryHelper;
	}
	
	/**
	 * Same lazy pattern as the onscreen helper, but built from the non-stateful model, which is
	 * null while the document has no file.
	 */
	public Object getOffscreenGeometryHelper() {
		if (m_offscreenGeometryHelper == null && geometryHelperFactory != null) {
			IBaseMXMLModel nonStatefulModel = null;
			try {
				nonStatefulModel = getNonStatefulModel();
			} catch (Exception ex) {
				GlobalLog.logFatal(IXMLConstants.emptyString, ex);
			}
			if (nonStatefulModel != null) {
				m_offscreenGeometryHelper = geometryHelperFactory.createOffscreenGeometryHelper(nonStatefulModel, this);
			}
		}
			
		return m_offscreenGeometryHelper;
	}
	
    /**
     * Both locators ignore the type argument, since member placement is decided within the MXML
     * document.
     */
    public FunctionLocationProcessor getFirstMemberLocator(IClassDefinition type) {
		return new MXMLFirstMemberLocator();
	}

    public FunctionLocationProcessor getLastMemberLocator(IClassDefinition type) {
		return new MXMLLastMemberLocator();
	}
    
    public BaseAutoIndent getAutoIndenter() {
		return new MXMLAutoIndent();
	}
    
	/**
	 * Runs in two stages under the code model lock. consolidateAndAddMissingImports opens a
	 * rewrite session, and then organizeImports(removeUnused) tidies each script block. The
	 * finally block closes that session even when organizing throws; no session is opened when the
	 * file node is not an MXML file node.
	 */
	public void organizeImports(boolean removeUnused, boolean addMissing, boolean consolidateImports) {
		synchronized(CMFactory.getLockObject()) {
			IFileNode baseFileNode = (IFileNode)getBaseFileNode();
			DocumentRewriteSession session = consolidateAndAddMissingImports(baseFileNode, addMissing, removeUnused, consolidateImports);
			try {
				organizeImports(removeUnused);
			}
			finally {
				if (session != null) {
					((IDocumentExtension4)this).stopRewriteSession(session);
				}
			}
		}
	}
	
	/**
	 * Organizes the imports by finding out all script nodes and removes unused imports 
	 * if required.
	 */
	public void organizeImports(boolean removeUnused) {		
		synchronized(CMFactory.getLockObject())
		{
			IFileNode baseFileNode = (IFileNode)getBaseFileNode();
			IFileSpecification baseFileSpecification = baseFileNode.getFileSpecification();

			HashSet<IMXMLScriptNode> scriptNodes = new HashSet<IMXMLScriptNode>();
			if (baseFileNode instanceof IFileNodeAccumulator) {
				List<IImportNode> allImports =  ((IFileNodeAccumulator)baseFileNode).getImportNodes();
				for (IImportNode iImportNode : allImports) {	
					// Skips imports of other kinds and imports whose source path differs from this
					// file's path.
					if (iImportNode.getImportKind() != IImportNode.ImportKind.AS_SCOPED_IMPORT ||
							!baseFileSpecification.getPath().equals(iImportNode.getSourcePath())) {
						continue;
					}
					IASNode scriptNode = iImportNode.getAncestorOfType(IMXMLScriptNode.class);
										
					if (scriptNode != null) {						
						scriptNodes.add((IMXMLScriptNode)scriptNode);
					}						
				}	
			}
			MultiTextEdit multiEdits = new MultiTextEdit();
			for (IMXMLScriptNode imxmlScriptNode : scriptNodes) {
				List<IImportNode> allImports = descendAndFindImports(imxmlScriptNode, true);

				Pair<IRegion, String> importsData = createOrganizeImportsData(allImports, removeUnused, imxmlScriptNode);
				if (importsData != null) {
					multiEdits.addChild(new ReplaceEdit(importsData.getLeft().getOffset(), importsData.getLeft().getLength(), importsData.getRight()));				
				}	
			}
			if (multiEdits.hasChildren()) {
				try {
					multiEdits.apply(this);
				} catch (MalformedTreeException e) {
					ASCorePlugin.log(e.getLocalizedMessage(), e);
				} catch (BadLocationException e) {
					ASCorePlugin.log(e.getLocalizedMessage(), e);
				}
			}
		}	
	}
	
	/**
	 * With a scope, references count only when their definitions belong to the same MXML class as
	 * the scope; without one, the unfiltered collector is used.
	 */
	protected ImportReferenceCollector getImportReferenceCollector(IASNode scope) {
		if (scope != null) {
			return new MXMLDocument.ImportReferenceCollectorForScope(scope);
		}
		return new ImportReferenceCollector();
	}
	
	/**
	 * Consolidates scattered imports and adds missing imports inside script block.
	 * 
	 * @param rootNode - Root node object
	 * @param addMissing - flag to indicate if missing imports are a requirement
	 * @param removeUnused - flag to indicate if unused imports should be removed
	 * @param consolidateImports - flag to indicate if we should consolidate and collect all imports
	 * in one script block
	 */
	protected DocumentRewriteSession consolidateAndAddMissingImports(IASNode rootNode, boolean addMissing, boolean removeUnused, boolean consolidateImports) {
		// Only an MXML file node is handled; anything else returns null without starting a rewrite
		// session. Missing and consolidated imports are first collected into one offset-keyed map.
		// A sequential rewrite session is then started, the inserts are applied, and the old
		// scattered imports are deleted. The session is returned still open, and the caller must
		// stop it.
		if (rootNode instanceof IMXMLFileNode) {
			TreeMap<Integer, HashSet<String>> missingImportsMap = new TreeMap<Integer, HashSet<String>>();

			if (addMissing) {
				addMissingImports(((IMXMLFileNode)rootNode).getDocumentNode(), missingImportsMap, consolidateImports);
			}
			
			List<TextEdit> requiredEdits = null;
			if (consolidateImports) {
				// Merges the consolidated import names into missingImportsMap, so the inserts for
				// both come out of the same loop below.
				requiredEdits = getScatteredImportsData((IMXMLFileNode)rootNode, missingImportsMap, removeUnused);
			}
			
			DocumentRewriteSession session = ((IDocumentExtension4)this).startRewriteSession(DocumentRewriteSessionType.SEQUENTIAL);
			MultiTextEdit multiEdits = new MultiTextEdit();
			
			// The TreeMap yields insertion offsets in ascending order. Locations are looked up in
			// the unmodified document, since all inserts are applied together afterwards.
			if (!missingImportsMap.isEmpty()) {
				Iterator<Integer> itr = missingImportsMap.keySet().iterator();
				while (itr.hasNext()) {
					int offset = itr.next();
					HashSet<String> list = missingImportsMap.get(offset);
                
					String[] elements = list.toArray(new String[0]);					
					// Each key is an offset, and all names gathered for it are generated as one
					// import element at the location the import locator resolves for that offset.
					ILocationProcessor proc = getImportLocator();
					
					InsertLocation insertLocation = proc.getInsertLocation(this, offset);
					int insertionOffset = insertLocation.getOffset();
	
					IImportElement importElement = createImportElement();
					importElement.setImportNames(elements);
				
					String generate = importElement.generate(this, insertLocation);		
					
					InsertEdit edit = new InsertEdit(insertionOffset, generate);
					multiEdits.addChild(edit);
				}
			}
			
			Position[] deletePositions = null;
			// The ranges to delete are registered as positions before the inserts are applied, so
			// the positions shift with the inserted text.
			if (requiredEdits != null && !requiredEdits.isEmpty()) {
				deletePositions = new Position[requiredEdits.size()];
				int i = 0;
				for (TextEdit textEdit : requiredEdits) {	
					Position pos = new Position(textEdit.getOffset(), textEdit.getLength());
					try {
						addPosition(pos);
					} catch (BadLocationException e) {
						ASCorePlugin.log(e.getLocalizedMessage(), e);
					}
					deletePositions[i++] = pos;
				}
			}
			if (multiEdits.hasChildren()) {
				try {
					multiEdits.apply(this);
				} catch (MalformedTreeException e) {
					ASCorePlugin.log(e.getLocalizedMessage(), e);
				} catch (BadLocationException e) {
					ASCorePlugin.log(e.getLocalizedMessage(), e);
				}
			}
			if (deletePositions != null) {
				// The delete edits use the shifted positions and a parent covering the current
				// length; each position is unregistered right after its offset and length have
				// been read.
				multiEdits = new MultiTextEdit(0, getLength());
				for (Position position : deletePositions) {	
					multiEdits.addChild(new DeleteEdit(position.getOffset(), position.getLength()));	
					removePosition(position);
				}
				try {
					multiEdits.apply(this);
				} catch (MalformedTreeException e) {
					ASCorePlugin.log(e.getLocalizedMessage(), e);
				} catch (BadLocationException e) {
					ASCorePlugin.log(e.getLocalizedMessage(), e);
				}	
			}
			return session;
		}	
		return null;
	}
	
	/**
	 * Depth-first search that collects script nodes in tree order without looking inside them.
	 */
	private static void getAllScriptBlocks(IASNode node, Collection<IMXMLScriptNode> scriptBlocks) {
		for (int i = 0, n = node.getChildCount(); i < n; i++) {
			IASNode child = node.getChild(i);
			if (child instanceof IMXMLScriptNode) {
				scriptBlocks.add((IMXMLScriptNode)child);
			} else {
				getAllScriptBlocks(child, scriptBlocks);
			}
		}
	}
	
	/**
	 * This method returns a list of TextEdits , which contains the information
	 * of the text that needs to be deleted. It consolidates the scattered
	 * imports of each class so that they can be inserted in its first
	 * script block.
	 * 
	 * @param baseFileNode
	 * @param missingImportsMap - Map that stores the offset information of the missing imports in the 
	 * document
	 * @param removeUnused - Boolean flag whether to remove the unused imports
	 * @return list of text edits which will be used to delete the scattered imports
	 */
	private List<TextEdit> getScatteredImportsData(IFileNode baseFileNode, TreeMap<Integer, HashSet<String>> missingImportsMap, boolean removeUnused) {
		List<TextEdit> requiredEdits = new ArrayList<TextEdit>();	
		
		if (baseFileNode instanceof IFileNodeAccumulator) {
			List<IImportNode> allImports =  ((IFileNodeAccumulator)baseFileNode).getImportNodes();
			
			HashMap<IMXMLClassDefinitionNode, List<IImportNode>> definitionsMap = new HashMap<IMXMLClassDefinitionNode, List<IImportNode>>();
			HashMap<IMXMLScriptNode, List<IImportNode>> scriptBlockMap = new HashMap<IMXMLScriptNode, List<IImportNode>>();
			
			IFileSpecification baseFileSpecification = baseFileNode.getFileSpecification();
			
			for (IImportNode iImportNode : allImports) {	
				if (iImportNode.getImportKind() != IImportNode.ImportKind.AS_SCOPED_IMPORT ||
						!baseFileSpecification.getPath().equals(iImportNode.getSourcePath())) {
					continue;
				}
				IASNode clazz = iImportNode.getAncestorOfType(IMXMLClassDefinitionNode.class);
				if (clazz != null) {
					if (!definitionsMap.containsKey(clazz)) {
						ArrayList<IImportNode> imports = new ArrayList<IImportNode>();
						imports.add(iImportNode);
						definitionsMap.put((IMXMLClassDefinitionNode)clazz, imports);
					}
					else {
						List<IImportNode> imports = definitionsMap.get(clazz);
						imports.add(iImportNode);
					}				
				}
				IASNode scriptNode = iImportNode.getAncestorOfType(IMXMLScriptNode.class);
									
				if (scriptNode != null) {
					if (!scriptBlockMap.containsKey(scriptNode)) {
						ArrayList<IImportNode> imports = new ArrayList<IImportNode>();
						imports.add(iImportNode);
						scriptBlockMap.put((IMXMLScriptNode)scriptNode, imports);
					}
					else {
						List<IImportNode> imports = scriptBlockMap.get(scriptNode);
						imports.add(iImportNode);
					}						
				}						
			}
			
			Iterator<IMXMLClassDefinitionNode> itr = definitionsMap.keySet().iterator();
			while (itr.hasNext()) {
				HashSet<String> importElements = new HashSet<String>();
				
				IMXMLClassDefinitionNode classDefinition = itr.next();
				IMXMLScriptNode[] scriptNodes = classDefinition.getScriptNodes();
				// When the class reports no script nodes directly, its script blocks are found by
				// searching its subtree.
				if (scriptNodes.length == 0) {
					ArrayList<IMXMLScriptNode> scriptBlocks = new ArrayList<IMXMLScriptNode>();
					getAllScriptBlocks(classDefinition, scriptBlocks);
					scriptNodes = scriptBlocks.toArray(new IMXMLScriptNode[0]);
				}
				
				int index = 0;				
				ArrayList<IImportNode> scatteredImports = new ArrayList<IImportNode>();
				for (int i = 0; i < scriptNodes.length; ++i) {
					if (scriptBlockMap.containsKey(scriptNodes[i])) {
						// Only the first script block that holds imports may keep its leading run
						// of direct imports, and only when nothing is missing. When
						// missingImportsMap already has entries, nothing is skipped, and every
						// import is deleted and inserted again.
						boolean shouldSkipDirectImportsinScript = (index == 0 && missingImportsMap.isEmpty()) ? true : false;
						ArrayList<IImportNode> scatteredImportsInScriptBlock = getScatteredImports(scriptBlockMap.get(scriptNodes[i]), shouldSkipDirectImportsinScript, baseFileNode.getFileSpecification());
						index++;
						for (IImportNode scatteredImport : scatteredImportsInScriptBlock) {
							// Skips an import already gathered from an earlier script block.
							if (!scatteredImports.contains(scatteredImport)) {
								scatteredImports.add(scatteredImport);
							}
						}						
					}
				}				
				cleanUpScatteredImportsData(scatteredImports);
					
				processScatteredImports(removeUnused, requiredEdits, importElements,
						scatteredImports);
				
				if (!importElements.isEmpty()) {
					
					// Uses the start of the first script node's first child, or the script node's
					// own start when it has no children.
					int insertOffset = scriptNodes[0].getStart();
					if (scriptNodes[0].getChildCount() > 0) {
						insertOffset = scriptNodes[0].getChild(0).getStart();						
					}
                
										
					ILocationProcessor proc = getImportLocator();					
					InsertLocation insertLocation = proc.getInsertLocation(this, insertOffset);
					int insertionOffset = insertLocation.getOffset();
					
					// Adds to an existing entry for this offset, so the names are generated
					// together as one import element.
					if (missingImportsMap.containsKey(insertionOffset)) {
						HashSet<String> list = missingImportsMap.get(insertionOffset);
						list.addAll(importElements);
					}
					else {
						HashSet<String> list = new HashSet<String>();
						list.addAll(importElements);
						missingImportsMap.put(insertionOffset, list);
					}		
				}
			}
			
			return requiredEdits;
			}
			return requiredEdits;
	}
	
	/**
	 * Collects the delete edits and the names to re-import for the scattered imports.
	 * 
	 * @param removeUnused Boolean value from the property page
	 * @param requiredEdits List that contains delete text edits
	 * @param importElements Set that contains the list of elements that needs to be imported in script block
	 * @param scatteredImports Array list that contains scattered imports found in the class
	 */
	private void processScatteredImports(boolean removeUnused,
			List<TextEdit> requiredEdits, HashSet<String> importElements, ArrayList<IImportNode> scatteredImports) {
		if (scatteredImports != null) {
			for (IImportNode iImportNode : scatteredImports) {
				IASNode containerNode = iImportNode.getAncestorOfType(IContainerNode.class);
				if (containerNode != null && ((IContainerNode)containerNode).getContainerType() == IContainerNode.ContainerType.CONFIG_BLOCK) {
					continue;
				}
				try {
					int start = iImportNode.getStart();
					int end = iImportNode.getEnd() + 1;
					
					// An import alone on its line, with only whitespace before it and nothing
					// after it, has its whole line deleted including the delimiter. Otherwise only
					// the range from its start to one character past getEnd is removed. Example:
					// an indented import on a line of its own removes that entire line.
					if (isBlankToEndOfLine(end)) {
						int lineNo = getLineOfOffset(start);
                        IRegion lineInfo = getLineInformation(lineNo);
                        String prevtext = get(lineInfo.getOffset(), start - lineInfo.getOffset()).trim();
                        if(prevtext.length() == 0) {
                        	requiredEdits.add(new DeleteEdit(lineInfo.getOffset(), getLineLength(lineNo)));
                        }
                        else {
                        	requiredEdits.add(new DeleteEdit(start, end - start));
                        }
					}
					else {
						requiredEdits.add(new DeleteEdit(start, end - start));
					}						
				} catch (BadLocationException e) {
					ASCorePlugin.log(e.getLocalizedMessage(), e);
				}					
				
				if (removeUnused) {
					LinkedHashSet<String> addedImports = new LinkedHashSet<String>(1);
					List<IImportNode> imports = new ArrayList<IImportNode>(1);
					imports.add(iImportNode);
					// removeUnusedImport returns an empty list for an unused import; names it
					// places in addedImports are imported even when the import itself is dropped.
					imports = removeUnusedImport(imports, addedImports, iImportNode.getAncestorOfType(IMXMLScriptNode.class));
					for (String importName : addedImports) {
						importElements.add(importName);
					}
					// the import is unused, so it is not re-imported
					if (imports.isEmpty()) {		
						continue;
					}
				}
				importElements.add(iImportNode.getImportName());
			}
		}
	}
	
	/**
	 * Filters out the scattered imports of a script block.
	 * 
	 * @param allImports - Array list of import nodes that are to be examined
	 * @param skipdirectImports - boolean to skip direct imports
	 * @param baseFileSpecification - file specification object consisting of information  of current file
	 */
	private ArrayList<IImportNode> getScatteredImports(List<IImportNode> allImports, boolean skipdirectImports, IFileSpecification baseFileSpecification) {
		ArrayList<IImportNode> scatteredImports = new ArrayList<IImportNode>();
		
		HashMap<String, List<IImportNode>> typeImportNameMap = new HashMap<String, List<IImportNode>>();
		boolean foundContinuousrange = false;
		for (Iterator<IImportNode> it = allImports.iterator(); it.hasNext();) {
			IImportNode iImportNode = it.next();
			if (iImportNode.getImportKind() != IImportNode.ImportKind.AS_SCOPED_IMPORT ||
					!baseFileSpecification.getPath().equals(iImportNode.getSourcePath())) {
				continue;
			}
			boolean shouldCollect = false;
			if (skipdirectImports) {
				if (iImportNode.getParent() instanceof IMXMLScriptNode) {
					IASNode parent = iImportNode.getParent();
					if (foundContinuousrange) {
						shouldCollect = true;
					}
					else {
						IASNode nextNode = parent.getSucceedingNode(iImportNode.getEnd());
						if (!(nextNode instanceof IImportNode)) {
							foundContinuousrange = true;
						}
					}
					
				}
				else {
					shouldCollect = true;
				}
			}
			else {
				shouldCollect = true;
			}
			if (shouldCollect) {
				String importName = iImportNode.getImportName();
				int beginIndex = importName.lastIndexOf('.') + 1;
				String type = importName.substring(beginIndex);
				if(type.equals("*")) {
					//in this case we use the name without the *.
					type = importName.substring(0, beginIndex);
				}
				if (typeImportNameMap.containsKey(type)) {
					List<IImportNode> imports = typeImportNameMap.get(type);
					imports.add(iImportNode);
				}
				else {
					List<IImportNode> imports = new ArrayList<IImportNode>(); 
					imports.add(iImportNode);
					typeImportNameMap.put(type, imports); 
				}
			}
		}
		
		if (!typeImportNameMap.isEmpty()) {
			Iterator<String> itr = typeImportNameMap.keySet().iterator();
			while (itr.hasNext()) {
				String key = itr.next().trim();
				List<IImportNode> importList = typeImportNameMap.get(key);
				// A single import is always moved, and a group is moved only when every entry has
				// the same full name. Example: a.B and c.B share the key "B" but differ in full
				// name, so both stay where they are.
				if (importList.size() < 2) {
					scatteredImports.addAll(importList);
				}
				else {
					HashSet<String> checkTypes = new HashSet<String>();
					for (IImportNode iImportNode : importList) {
						checkTypes.add(iImportNode.getImportName());
					}
					if (checkTypes.size() == 1) {
						scatteredImports.addAll(importList);
					}
					else if (key.equals("*")) {
						scatteredImports.addAll(importList);
					}
				}
			}
			
			return scatteredImports;
		}
	
		return scatteredImports;
	}

	/** 
	 * Examines the list of nodes to get a valid contiguous range of all imports. 
	 * */
	protected List<IImportNode> descendAndFindImports(IMXMLScriptNode node, boolean findContinousRange) {
		ArrayList<IImportNode> allImports = new ArrayList<IImportNode>();		
		descendAndFindImports(node, allImports, false);
		
		if (findContinousRange) {
			Iterator<IImportNode> it = allImports.iterator();
			int counter = 1, start = 0;
			while (it.hasNext()) {			
				IImportNode next = it.next();
				// Imports of other kinds stay inside the range, because counter moves while start
				// does not.
				if(next.getImportKind() != IImportNode.ImportKind.AS_SCOPED_IMPORT) {
					counter++;
					continue;
				}
				// An import from another source path before the run moves both bounds. Example:
				// with [x from elsewhere, a, b] and a non-import after b, the result is subList(1,
				// 3), that is, [a, b].
				if (!next.getSourcePath().equals(node.getSourcePath())) {
					start++;
					counter++;
					continue;
				}				
					
				IASNode parent = next.getParent();
				IASNode nextNode = parent.getSucceedingNode(next.getAbsoluteEnd());
				if (!(nextNode instanceof IImportNode)) {
					return allImports.subList(start, counter);
				}
				
				if (!nextNode.getSourcePath().equals(node.getSourcePath())) {
					return allImports.subList(start, counter);
				}
				counter++;
			}
			return allImports;
		}
		return allImports;		
	}

	/**
	 * This method retrieves all the missing imports required for the document and associates them with the offset
	 * information in the document
	 * 
	 * @param rootNode - Root node object 
	 * @param missingImportsMap - Maps offset to list of missing imports in that case
	 * @param consolidateImports - boolean flag to specify a valid missing import location if consolidate imports is enabled
	 */
	protected void addMissingImports(IASNode rootNode, TreeMap<Integer, HashSet<String>> missingImportsMap, boolean consolidateImports) {
        if (rootNode instanceof IMXMLDocumentNode) {
		
			List<Pair<String,Integer>> missingImportsPairs = getMissingImportPairs((IMXMLDocumentNode)rootNode);		
            
			for (Pair<String,Integer> pair : missingImportsPairs) {
				ILocationProcessor proc = getImportLocator();
				
				InsertLocation insertLocation = proc.getInsertLocation(this, pair.getRight());
				int insertionOffset = insertLocation.getOffset();
				
				if (consolidateImports) {
					ASOffsetInformation info = getOffsetInformation(insertionOffset);							
                    IASNode parent = info.getContainingNodeOfType(IMXMLScriptNode.class);
					
					if (parent instanceof IMXMLScriptNode) {
						IASNode clazz = parent.getAncestorOfType(IMXMLClassDefinitionNode.class);
						if (clazz instanceof IMXMLClassDefinitionNode) {
							IMXMLScriptNode[] scriptNodes = ((IMXMLClassDefinitionNode)clazz).getScriptNodes();
							if (scriptNodes.length == 0) {
								ArrayList<IMXMLScriptNode> scriptBlocks = new ArrayList<IMXMLScriptNode>();
								getAllScriptBlocks(clazz, scriptBlocks);
								scriptNodes = scriptBlocks.toArray(new IMXMLScriptNode[0]);
							}
							
							// Redirects to the first script block's first child, or to its start,
							// exactly as getScatteredImportsData does, so consolidated and missing
							// imports share one offset key.
							if (scriptNodes.length > 0 && parent != scriptNodes[0])
							{		
								int offset = scriptNodes[0].getStart();
								if (scriptNodes[0].getChildCount() > 0) {
									offset = scriptNodes[0].getChild(0).getStart();						
								}
	
								insertLocation = proc.getInsertLocation(this, offset);
								insertionOffset = insertLocation.getOffset();
							}	
						}
					}						
				}						

				
				if (missingImportsMap.containsKey(insertionOffset)) {
					HashSet<String> list = missingImportsMap.get(insertionOffset);
					list.add(pair.getLeft());					
				}
				else {
					HashSet<String> list = new HashSet<String>();
					list.add(pair.getLeft());
					missingImportsMap.put(insertionOffset, list);
				}			
			}
        }
	}
	
	
    /**
     * This method retrieves all the missing imports that are required by the document.
     * 
     * @param rootNode
     * @return list of missing import pairs with offset information.
     */
	private List<Pair<String, Integer>> getMissingImportPairs(IMXMLDocumentNode rootNode) {
		Collection<ICompilerProblem> problems = new LinkedList<ICompilerProblem>();
		try {
			synchronized (CMFactory.getLockObject()) {
				IInvisibleCompilationUnit documentCU = getOrCreateInMemoryCompilationUnit();
				assert documentCU != null;
				documentCU.getCompilerProblems(problems);
			}
			
		} catch (InterruptedException e1) {
			ASCorePlugin.log(e1.getLocalizedMessage(), e1);
		}
        List<Pair<String, Integer>> newImports = new ArrayList<Pair<String, Integer>>();
        
        Map<String, Integer> importOffsetMap = new HashMap<String, Integer>();
        Map<String, String> importNamesMap = new HashMap<String, String>();
        Map<String, String> visitedProblemText = new HashMap<String, String>();
        
		for (ICompilerProblem problem : problems) {

			int probStart = problem.getStart();
			int probEnd = problem.getEnd();

			// Problems with no source range, where both start and end are -1, are skipped.
			if ((probStart != -1 || probEnd != -1)) {
				if (isUndefinedType(problem)) {	
					assert probStart <= probEnd;
					String name;
					try {
						name = get(probStart, probEnd - probStart);
						// Example: a problem whose text is "Vector.<Foo>" is reduced to "Foo", so
						// the element type is imported.
						if (Pattern.matches("Vector.<[\\w]+>", name)) {
							int begin = name.indexOf('<') + 1;
							int end = name.indexOf('>');
							name = name.substring(begin, end);
						}
						
						ASOffsetInformation problemOffset = new ASOffsetInformation(probStart, rootNode);
						IASNode problemNode = problemOffset.getContainingNode();
						String importName = null;
						// For a new-expression with a qualified name, the right-hand identifier
						// becomes the name and the full qualified text becomes the import, so no
						// short-name lookup is needed.
						if (problemNode != null && problemNode.getNodeID() == ASTNodeID.FunctionCallID) {
							IFunctionCallNode callNode = (IFunctionCallNode) problemNode;
							if (callNode.isNewExpression() && callNode.getNameNode() instanceof IMemberAccessExpressionNode) {
								IMemberAccessExpressionNode nameNode = (IMemberAccessExpressionNode) callNode.getNameNode();
								name = ((IIdentifierNode) nameNode.getRightOperandNode()).getName();
								importName = nameNode.getDisplayString();
							}
						}						
						if (importOffsetMap.containsKey(name)) {
							IASNode parent = null;
							if (problemNode != null) {
								parent = problemNode.getAncestorOfType(ICommonClassNode.class);
							}
							ASOffsetInformation offsetInfo =  new ASOffsetInformation(importOffsetMap.get(name), rootNode);
							IASNode contaningNode = offsetInfo.getContainingNode();
							IASNode prevImportParent = contaningNode.getAncestorOfType(ICommonClassNode.class);							
							if (parent instanceof ICommonClassNode && prevImportParent instanceof ICommonClassNode) {
								if(!((ICommonClassNode)parent).getName().equals(((ICommonClassNode)prevImportParent).getName())) {
									// When the earlier use sits in another class that is not the
									// root, its pair is emitted now and the map follows the new
									// use; when the earlier class is the root, a separate pair is
									// emitted for the new use.
									if (prevImportParent != rootNode) {
										newImports.add(new Pair<String, Integer>(importNamesMap.get(name), importOffsetMap.get(name)));
										importOffsetMap.put(name, probStart);
									}
									else if (parent != rootNode) {
										newImports.add(new Pair<String, Integer>(importNamesMap.get(name), probStart));
									}
								}
								else {
									if (probStart < importOffsetMap.get(name)) {
										importOffsetMap.put(name, probStart);
									}
								}							
							}
						} else if (! visitedProblemText.containsKey(name) ) {
							if (importName == null) {
								importName = determineImportForShortName(name, probStart, true);
							}
							visitedProblemText.put(name, name);
							if (importName != null && !importName.isEmpty()) {
								importOffsetMap.put(name, probStart);
								importNamesMap.put(name, importName);
							}						
						}							
					} catch (BadLocationException e) {
						ASCorePlugin.log(e.getLocalizedMessage(), e);
					} 
				}
			}
		}
		
		if(!importOffsetMap.isEmpty())
		{
			// Emits one more pair for each name still in the map, at its latest recorded offset.
			Iterator<String> itr = importOffsetMap.keySet().iterator();
			while (itr.hasNext()) {
				String name = itr.next();
				String importName = importNamesMap.get(name);						
				newImports.add(new Pair<String, Integer>(importName, importOffsetMap.get(name)));
			}
			return newImports;
		}

		return newImports;
	}

	/**
	 * Used for storing the CSS data. The class extracts CSS data only once
	 * per region. 
	 */
	private class CSSDataMap 
	{
	    private HashMap<Region, ICSSData> fPositions = new HashMap<Region, ICSSData>();
	    
	    /**
	     * A new entry for the same start and length replaces the old one.
	     */
	    public void addCSSData(int start, int end, ICSSData data) {
	        Region region = new Region(start, end - start);
	        if (fPositions.containsKey(region)) {
	            fPositions.remove(region);
	        }
	        fPositions.put(region, data);
	    }
	    
	    public boolean hasCSSData(int offset) {
	        if (getCSSData(offset) != null) {
	            return true;
	        }
	        
	        return false;
	    }
	    
	    public ICSSData getCSSData(int offset) {
	        Iterator<Region> iterator = fPositions.keySet().iterator();
	        while (iterator.hasNext()) {
	            Region region = iterator.next();
	            if (region.getOffset() > offset) {
	                continue;
	            }
	            if (offset < (region.getOffset() + region.getLength())) {
	                return fPositions.get(region);
	            }
	        }
	        
	        return null;
	    }
	    
	    public void clear() {
	        fPositions.clear();
	    }
	}

	/**
	 * Filters occurrences so that only definitions belonging to the same MXML class as the scope
	 * node are counted.
	 */
	private static class ImportReferenceCollectorForScope extends ImportReferenceCollector {

		private IASNode scope;

		protected ImportReferenceCollectorForScope (IASNode scopeNode) {
			scope = scopeNode;
		}

		/**
		 * Two classes match when their base names are equal and their namespace references are
		 * equal, or when both namespaces are file-private.
		 */
		private static boolean classesMatch (IClassDefinition class1, IClassDefinition class2) {
			String baseName1 = class1.getBaseName();
			String baseName2 = class2.getBaseName();
			if (!baseName1.equals(baseName2))
				return false;

			//if the base names are the same and the namespace references are
			//equal, then we're definitely talking about the same class
			INamespaceReference nsRef1 = class1.getNamespaceReference();
			INamespaceReference nsRef2 = class2.getNamespaceReference();
			if (nsRef1.equals(nsRef2))
				return true;

			//otherwise the classes only match if both namespaces are file-private
			if (!(nsRef1 instanceof INamespaceDefinition.IFilePrivateNamespaceDefinition))
				return false;
			if (!(nsRef2 instanceof INamespaceDefinition.IFilePrivateNamespaceDefinition))
				return false;
			assert class1.getContainingFilePath().equals(class2.getContainingFilePath());
			return true;
		}

		/**
		 * Compares the MXML classes that enclose the scope and the occurrence's node. Both being
		 * absent counts as a match, while only one being absent does not. The occurrence is
		 * assumed to be a definition occurrence.
		 */
		private boolean isMatch(IOccurrence result) {			
			
			IMXMLClassDefinitionNode class1 = (IMXMLClassDefinitionNode)scope.getAncestorOfType(IMXMLClassDefinitionNode.class);
			IMXMLClassDefinitionNode class2 = (IMXMLClassDefinitionNode)((IDefinitionOccurrence)result).getNode().getAncestorOfType(IMXMLClassDefinitionNode.class);
			if (class1 == class2)
				return true;
			if (class1 == null || class2 == null)
				return false;
			return classesMatch(class1.getClassDefinition(), class2.getClassDefinition());
		}

		/**
		 * Occurrences from another class are rejected before the base collector sees them.
		 */
		@Override
		public boolean addOccurrence(IOccurrence result) {
			if (!isMatch(result))
				return false;
			return super.addOccurrence(result);
		}

	}
}
