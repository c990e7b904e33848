package com.adobe.flexide.project.multiplatform;

import com.adobe.flexbuilder.util.logging.GlobalLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Default implementation of platform permissions loaded from configuration element
 * or copied from another instance. 
 */
public class PlatformPermissions implements IPlatformPermissions
{
	final private String ELEMENT_PERMISSION = "permission"; //$NON-NLS-1$
	final private String ELEMENT_PERMISSION_GROUP = "permissionGroup"; //$NON-NLS-1$

	final private String ATTR_PLATFORM_ID = "platformID"; //$NON-NLS-1$
	final private String ATTR_DESCRIPTION = "description"; //$NON-NLS-1$
	final private String ATTR_COMMENT = "commentString"; //$NON-NLS-1$
	final private String ATTR_PERMISSION_ID = "permissionID"; //$NON-NLS-1$
	final private String ATTR_USER_VISIBLE_NAME = "userVisibleName"; //$NON-NLS-1$
	final private String ATTR_ENABLED = "enabledByDefault"; //$NON-NLS-1$

	private String fPlatformID;
	private String fDescription;
	private String fComment;
	private List<String> fUserVisibleNames;
	private List<String> fPermissionIDs;
	private boolean fIsEnabledByDefault;
	private HashMap<String, String> fCustomAttributes;
	private boolean fEnabled;

	/**
	 * Constructs a default implementation of a platform permission
	 * 
	 * @param platformID platform id this permission belongs to
	 * @param description description
	 * @param comment comment 
	 * @param userVisibleName name visible to the user
	 * @param permissionID permission id
	 */
	public PlatformPermissions( String platformID, String description, String comment, String userVisibleName, String permissionID,
			boolean isEnabledByDefault )
	{
		fPlatformID = platformID;
		fDescription = description;
		fComment = comment;
		// A single permission is kept in one-element lists, so the same getters also serve grouped
		// permissions.
		fUserVisibleNames = new ArrayList<String>( 1 );
		fUserVisibleNames.add( userVisibleName );
		fPermissionIDs = new ArrayList<String>( 1 );
		fPermissionIDs.add( permissionID );

		fIsEnabledByDefault = isEnabledByDefault;
		// The current state starts at the default. setEnabled later changes only fEnabled.
		fEnabled = isEnabledByDefault;
	}

	/**
	 * Constructs a default implementation of a platform permission based on the
	 * information from another permission
	 * 
	 * @param copyFrom permission to copy from
	 */
	public PlatformPermissions( PlatformPermissions copyFrom )
	{
		fPlatformID = copyFrom.fPlatformID;
		fDescription = copyFrom.fDescription;
		fIsEnabledByDefault = copyFrom.fIsEnabledByDefault;
		fEnabled = copyFrom.fEnabled;
		fComment = copyFrom.fComment;
		// The lists and the custom-attribute map are copied, so changing the copy does not affect
		// the source. The map stays null when the source has none.
		fUserVisibleNames = new ArrayList<String>( copyFrom.fUserVisibleNames );
		fPermissionIDs = new ArrayList<String>( copyFrom.fPermissionIDs );
		if ( copyFrom.fCustomAttributes != null )
			fCustomAttributes = new HashMap<String, String>( copyFrom.fCustomAttributes );
	}

	/**
	 * Constructs a default implementation of a platform permission based on the
	 * information from a configuration element
	 * 
	 * @param element the element to get information from
	 */
	public PlatformPermissions( IConfigurationElement element )
	{
		// The lists are never null, even for an invalid element, so the getters return empty
		// arrays in that case.
		fPermissionIDs = new ArrayList<String>();
		fUserVisibleNames = new ArrayList<String>();

		if ( element.getName().equals( ELEMENT_PERMISSION ) )
		{
			// unknown attributes are kept as custom attributes
			for ( String key : element.getAttributeNames() )
			{
				if ( key.equals( ATTR_PLATFORM_ID ) )
					fPlatformID = element.getAttribute( ATTR_PLATFORM_ID );
				else if ( key.equals( ATTR_ENABLED ) )
				{
					String enabled = element.getAttribute( ATTR_ENABLED );
					// Any value other than "true", ignoring case, counts as false.
					fIsEnabledByDefault = ( enabled == null ) ? false : enabled.equalsIgnoreCase( "true" ); //$NON-NLS-1$
				}
				else if ( key.equals( ATTR_PERMISSION_ID ) )
					fPermissionIDs.add( element.getAttribute( ATTR_PERMISSION_ID ) );
				else if ( key.equals( ATTR_USER_VISIBLE_NAME ) )
					fUserVisibleNames.add( element.getAttribute( ATTR_USER_VISIBLE_NAME ) );
				else if ( key.equals( ATTR_DESCRIPTION ) )
					fDescription = element.getAttribute( ATTR_DESCRIPTION );
				else if ( key.equals( ATTR_COMMENT ) )
					fComment = element.getAttribute( ATTR_COMMENT );
				else
				{
					// The map is created only when needed. null means there are no custom
					// attributes.
					if ( fCustomAttributes == null )
						fCustomAttributes = new HashMap<String, String>();
					fCustomAttributes.put( key, element.getAttribute( key ) );
				}
			}
		}
		else if ( element.getName().equals( ELEMENT_PERMISSION_GROUP ) )
		{
			// collect the ids and names of the grouped permissions
			for ( IConfigurationElement subElem : element.getChildren() )
			{
				// Children with other element names are ignored.
				if ( subElem.getName().equals( ELEMENT_PERMISSION ) )
				{
					// each sub-element must have the same platform id
					PlatformPermissions subPermission = new PlatformPermissions( subElem );
					// The first grouped permission sets the platform id. The others are checked
					// only when assertions are enabled.
					if ( fPlatformID == null )
						fPlatformID = subPermission.fPlatformID;
					else
						assert ( fPlatformID.equals( subPermission.fPlatformID ) );

					// Every grouped permission needs both a permissionID and a userVisibleName.
					// Otherwise the [0] lookup throws.
					fPermissionIDs.add( subPermission.getPermissionIDs()[0] );
					fUserVisibleNames.add( subPermission.getUserVisibleNames()[0] );
				}
			}
			// The group's default, description and comment come from the group element itself.
			// Those of its children, and their custom attributes, are not kept.
			String enabled = element.getAttribute( ATTR_ENABLED );
			fIsEnabledByDefault = ( enabled == null ) ? false : enabled.equalsIgnoreCase( "true" ); //$NON-NLS-1$
			fDescription = element.getAttribute( ATTR_DESCRIPTION );
			fComment = element.getAttribute( ATTR_COMMENT );
		}
		else
		{
			// An unrecognised element is only logged. The permission is left with empty lists, a
			// null platform id and disabled.
			GlobalLog.log( "Invalid permission extension element" );
		}
		// This applies to every branch, so a new permission's enabled state always matches its
		// default.
		fEnabled = fIsEnabledByDefault;
	}

	@Override
	public IPlatformPermissions clone()
	{
		// The clone keeps the current enabled state, not only the default.
		return new PlatformPermissions( this );
	}

	@Override
	public IPlatform getPlatform()
	{
		// The platform is looked up on every call and can be null for an unknown id.
		return MultiPlatformManager.getManager().getPlatformByID( fPlatformID );
	}

	@Override
	public String getPlatformID()
	{
		return fPlatformID;
	}

	@Override
	public String getDescription()
	{
		return fDescription;
	}

	@Override
	public String[] getUserVisibleNames()
	{
		// Each call returns a new array, so changing it does not affect this permission.
		return fUserVisibleNames.toArray( new String[fUserVisibleNames.size()] );
	}

	@Override
	public String[] getPermissionIDs()
	{
		return fPermissionIDs.toArray( new String[fPermissionIDs.size()] );
	}

	@Override
	public String getComment()
	{
		return fComment;
	}

	@Override
	public boolean isEnabledByDefault()
	{
		return fIsEnabledByDefault;
	}

	@Override
	public String getCustomAttribute( String attrName )
	{
		if ( fCustomAttributes == null )
			return null;
		return fCustomAttributes.get( attrName );
	}

	@Override
	public void setCustomAttribute( String attrName, String attrValue )
	{
		if ( fCustomAttributes == null )
			fCustomAttributes = new HashMap<String, String>();
		fCustomAttributes.put( attrName, attrValue );
	}

	@Override
	public boolean isEnabled()
	{
		return fEnabled;
	}

	@Override
	public void setEnabled( boolean enabled )
	{
		fEnabled = enabled;
	}
}
