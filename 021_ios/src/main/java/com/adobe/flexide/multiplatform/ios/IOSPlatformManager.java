package com.adobe.flexide.multiplatform.ios;

import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexbuilder.util.PathUtils;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.multiplatform.ios.internal.IOSPlugin;
import com.adobe.flexide.project.multiplatform.IMultiPlatformActionScriptProject;

import java.io.BufferedReader;
import java.io.CharArrayReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class IOSPlatformManager {
	
	/**
	 * Created on first call to getManager and shared afterwards.
	 */
	private static IOSPlatformManager INSTANCE;	
	private static final String PROVISIONING_ATTR_PLIST = "plist"; //$NON-NLS-1$
	private static final String PROVISIONING_ATTR_DICT = "dict"; //$NON-NLS-1$	
	private static final String PROVISIONING_ATTR_ENTITLEMENTS = "Entitlements";	 //$NON-NLS-1$
	private static final String PROVISIONING_ATTR_APPID = "application-identifier";	 //$NON-NLS-1$
	private static final String PROVISIONING_ATTR_KEY = "key"; //$NON-NLS-1$
	private static final String PROVISIONING_IGNORE_KEY = ".ignore"; //$NON-NLS-1$	

	private IOSPlatformManager() {
	}
	
	public static IOSPlatformManager getManager() {
		if (INSTANCE == null) {
			INSTANCE = new IOSPlatformManager();
		}
		return INSTANCE;
	}

	/**
	 * Add provisioning file into preference store to ignore next time.
	 * 
	 * @param provisioningFile absolute provisioning file path
	 */
	public void addProvisioningFileToIgnoredList(IPath provisioningFile) {
		// The key is the OS path plus ".ignore". It must match the key read in
		// isProvisioningFileInIgnoredList.
		IOSPlugin
			.getDefault()
			.getPreferenceStore()
			.put(provisioningFile.toOSString().concat(PROVISIONING_IGNORE_KEY),
				Boolean.TRUE.toString());
	}

	/**
	 * Return {@code true} if provisioning file is in the <code>.ignore</code> list
	 * which is already set by user so UI shouldn't shown the warning.
	 */
	public boolean isProvisioningFileInIgnoredList(IPath provisioningFile) {
		// A missing key defaults to false. Only a stored "true", in any case, counts as ignored.
		return Boolean.valueOf(IOSPlugin
			.getDefault()
			.getPreferenceStore()
			.get(provisioningFile.toOSString().concat(PROVISIONING_IGNORE_KEY),
				Boolean.FALSE.toString()));
	}
	
    /**
     * Returns the ApplicationID Pattern specified in the Provisioning Profile
     * @param provisioningPath
     * @return application ID Pattern
     */
	public String getProvisioningAppIdPattern(IPath provisioningPath) {
    	
    	//Read the content as a String
    	StringBuilder sb = new StringBuilder();
    	try {
	        InputStream stream = new FileInputStream(provisioningPath.toFile());
	        BufferedReader reader;
	        try {
	        	reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
	        } catch (UnsupportedEncodingException e) {
	        	reader = new BufferedReader(new InputStreamReader(stream));
	        }
	        
			try {
				// readLine drops line terminators, so lines are rejoined with the platform
				// separator. Only the XML text cut out below matters.
				String NL = System.getProperty("line.separator");
				String line = null;				
		        while ((line = reader.readLine()) != null) {
		          sb.append(line).append(NL);
		        }

			} finally {
		        if (stream != null) {
		        	stream.close();
		        }
			}
    	} catch (IOException ioException) {
    		// Any read failure yields null, which validateAppID reports as a warning.
    		return null;
    	}
    	
    	//Use the String to extract ApplicationID Pattern
    	String content = sb.toString();
    	
    	//strip the signature data surrounding the embedded plist
    	String xmlTag = "<?xml"; //$NON-NLS-1$
    	// A provisioning profile wraps the plist in signature data. Only the text from "<?xml"
    	// through the end of "</plist>" is parsed, and a missing marker gives null.
    	int indexXMLTag = content.indexOf(xmlTag);
    	if (indexXMLTag == -1) {
    		return null;
    	}
    	content = content.substring(indexXMLTag);
    	String endPlistTag = "</plist>"; //$NON-NLS-1$
    	int indexEndPListTag = content.indexOf(endPlistTag);
    	if (indexEndPListTag == -1) {
    		return null;
    	}
        content = content.substring(0, indexEndPListTag + endPlistTag.length());
        
    	try {
			DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();    
			// External entities and the external DTD are not loaded, so parsing never reads other
			// files. A parser lacking any of these features throws here, and the method logs and
			// returns null.
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
			docBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
			DocumentBuilder docBuilder;
			docBuilder = docBuilderFactory.newDocumentBuilder();

	    	//Parse the XML
	    	Reader reader = new CharArrayReader(content.toCharArray());
	    	Document doc = docBuilder.parse(new InputSource(reader));

	    	Element docElement = doc.getDocumentElement();
	    	
	    	// The first dict in document order is the top-level one. getKeyValue looks only at its
	    	// direct children.
	    	NodeList list = docElement.getElementsByTagName(PROVISIONING_ATTR_DICT);
	    	Node dictNode = list.item(0) ;
	    	
	    	Node entitlementsNode = getKeyValue(PROVISIONING_ATTR_ENTITLEMENTS, (Element)dictNode);     	    	
	    	if (entitlementsNode == null) {
	    		return null;
	    	}
	    	
	    	Node appIdPatternNode = getKeyValue(PROVISIONING_ATTR_APPID, (Element)entitlementsNode);
	    	if (appIdPatternNode == null) {
	    		return null;
	    	}
	    	// An empty value element has no child, so item(0) is null. The resulting exception is
	    	// logged and the method returns null.
	    	String appIDPattern = appIdPatternNode.getChildNodes().item(0).getNodeValue();
	    	
	    	if (appIDPattern == null) {
	    		return null;
	    	}
	    	
	    	// The ID PATTERN in mobileprovision is ACNNNNNNNNN.com.adobe.flexide.hellowworld, 
	    	// We have to skip the team ID ACNNNNNNNNN
	    	int indexDot = appIDPattern.indexOf("."); //$NON-NLS-1$
	    	
	    	// Drops everything up to the first dot: "ABCDE12345.com.example.app" gives
	    	// "com.example.app" and "ABCDE12345.*" gives "*". A value without a dot yields null.
	    	if (indexDot > -1) {
	    		return appIDPattern.substring(indexDot + 1);
	    	}

    	} catch (Exception ex) {
			GlobalLog.log(ex.getLocalizedMessage(), ex);
		}
    	
    	return null;
    }
    
    /**
     * Returns the first element sibling after the direct child key whose first text equals
     * keyIdentifier, skipping whitespace text in between. Returns null if the key is absent or has
     * no element after it. Every key child must have a text child.
     */
    private Node getKeyValue( String keyIdentifier, Element parent ) {
        
    	// Scan the children of parent for the matching key element
    	NodeList list = parent.getChildNodes() ;
        for ( int i=0; i < list.getLength(); i++ ) { 
            Node node = list.item( i ) ;

            if( PROVISIONING_ATTR_KEY.equals( node.getNodeName() ) ) {
            	NodeList children = node.getChildNodes() ;
            	if( keyIdentifier.equals( children.item(0).getNodeValue() ) ) {
            		// found the key, get the next sibling
            		do {
	            		node = node.getNextSibling() ;
	                	if( node == null )
	                		return null ;
            		} while( ! ( node instanceof Element ) ) ;
            		
            		// this node is the value we are looking for
            		return node ;
            	}
            }
        }
        return null ;
    }

    /**
     * Validates the Application ID specified against the ID pattern defined in the Provisioning Profile path specified
     * @return the validation status
     */
    public IStatus validateAppID(String appID, IPath provisioningPath) {
    	return validateAppID(appID, getProvisioningAppIdPattern(provisioningPath));
    }
    
    /**
     * Validates the Application ID specified against the provided ID Pattern
     */
    public IStatus validateAppID(String appID, String appIDPattern) {
    	
    	IStatus status = null;
    	
    	// A null pattern means the profile could not be read or parsed. This is reported as a
    	// warning, not an error.
    	if (appIDPattern == null)
    	{
    		status = new Status(
    				IStatus.WARNING,
    				"com.adobe.flexide.multiplatform.ios", //$NON-NLS-1$
    				Messages.getString("IOSPlatformManager.ProvisioningNotValid"));
    		return status;
    	}
    	
    	// Only the exact pattern "*" bypasses matching; "*" alone would not compile as a regex.
    	if (appIDPattern.equals("*")) // Wildcard pattern matches anything //$NON-NLS-1$
    	{
    		return Status.OK_STATUS;
    	}    	  	
    	
    	// The pattern is a Java regex, so its dots match any character: "com.example.*" matches
    	// "com.example.app". An invalid pattern throws PatternSyntaxException, and appID must be
    	// non-null.
    	Pattern pattern = Pattern.compile(appIDPattern);
    	Matcher matcher = pattern.matcher(appID);
    	
    	boolean matched = matcher.matches();
    	
    	if(matched)
    	{
    		status = Status.OK_STATUS;
    	} else {
    		status = new Status(
    				IStatus.ERROR,
    				"com.adobe.flexide.multiplatform.ios", //$NON-NLS-1$
    				Messages.format("IOSPlatformManager.ErrorValidationAppID", appID, appIDPattern));
    	}
    	return status;
    }

	/**
	 * With a project, only that project's SDK is checked; without one, the default SDK is used.
	 * Either way a missing idb file raises IOSSDKException.
	 */
	public String getIDBPath(IMultiPlatformActionScriptProject project)
			throws IOSSDKException {
		IPath idbPath = null;

		if (project != null) {
			idbPath = project.getProjectSettings().getFlexSDK().getLocation()
					.append(IOSConstants.IDB_PATH);
			if (!idbPath.toFile().exists()) {
				throw new IOSSDKException(Messages.format(
						"IOSSDKException.IDBNotFound", idbPath.toOSString()));
			}
			return PathUtils.adjustUrlForWindowsEncodingProblem(
					idbPath.toOSString(), true);
		}

		idbPath = FlexProjectCore.getDefault().getFlexSDKPreferences()
				.getDefaultFlexSDK().getLocation()
				.append(IOSConstants.IDB_PATH);

		if (idbPath.toFile().exists()) {
			return PathUtils.adjustUrlForWindowsEncodingProblem(
					idbPath.toOSString(), true);
		}

		throw new IOSSDKException(Messages
				.format("IOSSDKException.IDBNotFoundInAnySDK"));
	}

	public boolean isUSBDebuggingWithoutPackagingEnabled() {
		return IOSPlugin.isUSBDebuggingWithoutPackagingEnabled();
	}
}
