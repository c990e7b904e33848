/*
 * Keeps the committed list of virtual devices in the inherited fItems map, keyed by device name,
 * and moves it to and from XML. loadFromXml does its edits through a working copy that it commits
 * at the end, while saveToXml writes one device element per map entry, using the same attribute
 * names loadFromXml reads back. commit compares the committed map with a working copy, builds
 * removed, modified and added deltas, applies them to fItems and hands the whole delta to every
 * registered listener. getItem matches names ignoring case, and getItems returns a copy sorted by
 * name.
 */
package com.adobe.flexide.project.multiplatform.devices;

import com.adobe.flexbuilder.project.AbstractPreferenceList;
import com.adobe.flexbuilder.project.IPreferenceItem;
import com.adobe.flexbuilder.project.IPreferenceItemDelta;
import com.adobe.flexbuilder.project.IPreferenceListChangeListener;
import com.adobe.flexbuilder.project.PreferenceItemChangeType;
import com.adobe.flexbuilder.project.PreferenceItemDelta;
import com.adobe.flexbuilder.project.PreferencesDelta;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexbuilder.util.Pair;
import com.adobe.flexbuilder.util.XMLUtil;
import com.adobe.flexide.project.multiplatform.IPlatform;
import com.adobe.flexide.project.multiplatform.MultiPlatformManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.preference.IPreferenceStore;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Preference list of virtual devices.
 */
public class DevicePreferences extends AbstractPreferenceList implements IDevicePreferences
{
	/**
	 * Built from the bundle's symbolic name plus ".devices" when the class is initialised, so
	 * FlexProjectCore.getDefault() must already be available at that point.
	 */
	private static final String PREFERENCE_KEY = FlexProjectCore.getDefault().getBundle().getSymbolicName() + ".devices";
	
    protected IPreferenceStore fPreferenceStore;
    
    /**
     * Implementation of <code>IDevicePreferences.getWorkingCopy(IDevicePreferences)</code>
     */
    public IDevicePreferencesWorkingCopy getWorkingCopy(IDevicePreferences ownerPreferences)
    {
        // The copy is made over the given owner, not over this object.
        return new DevicePreferencesWorkingCopy(ownerPreferences);
    }
    
    /**
     * Implementation of <code>IDevicePreferences.getWorkingCopy()</code>
     */
    public IDevicePreferencesWorkingCopy getWorkingCopy()
    {
    	return new DevicePreferencesWorkingCopy(this);
    }
    
    /**
     * Implementation of <code>IDevicePreferences.loadFromXml()</code>
     */
    public void loadFromXml(Node parentNode) throws CoreException
    {
        // Edits go to the working copy, so the clearing and the additions below only reach the
        // committed list when it is committed at the end.
        IDevicePreferencesWorkingCopy prefsWorkingCopy = getWorkingCopy();
        
        // Clear existing devices.
        IVirtualDevice devices[] = prefsWorkingCopy.getItems();
        // The device array is fetched once before the loop, so removing items by name does not
        // change the array being walked.
        for (int i = 0; i < devices.length; i++)
        {
            prefsWorkingCopy.removeItem(devices[i].getName());
        }
        
        // Add new devices.
        NodeList nodes = XMLUtil.selectNodes(parentNode, "devices/device");
        int len = nodes.getLength();
        for (int i = 0; i < len; ++i) 
        {
            // Load attributes.
            Node node = nodes.item(i);
            // Integer.parseInt throws NumberFormatException on a missing or non-numeric value, so
            // resx, resy, stagex, stagey and ppi must all be present and numeric; the landscape
            // sizes are optional.
            String name        = XMLUtil.getAttribute(node, "name");
            String id          = XMLUtil.getAttribute(node, "id");
            String resX        = XMLUtil.getAttribute(node, "resx");
            String resY        = XMLUtil.getAttribute(node, "resy");
            String stageX      = XMLUtil.getAttribute(node, "stagex");
            String stageY      = XMLUtil.getAttribute(node, "stagey");
            String stageXLandscape = XMLUtil.getAttribute(node, "stagexLandscape");
            String stageYLandscape = XMLUtil.getAttribute(node, "stageyLandscape");
            String ppi         = XMLUtil.getAttribute(node, "ppi");
            String platform    = XMLUtil.getAttribute(node, "platform");
            String isReadOnly  = XMLUtil.getAttribute(node, "isReadOnly");
            String useChromeDeltas = XMLUtil.getAttribute(node, "useChromeDeltas");
            
            // Add new virtual device.
            IVirtualDeviceWorkingCopy device = prefsWorkingCopy.addItem();
            device.setName(name);
            // Boolean.parseBoolean gives false for a missing attribute or any value other than
            // "true" in any case.
            device.setReadOnly(Boolean.parseBoolean(isReadOnly));
            device.setID(id);
            Pair<Integer, Integer> res = new Pair<Integer, Integer>(Integer.parseInt(resX), Integer.parseInt(resY));
            device.setResolution(res);
            Pair<Integer, Integer> usablePortrait = new Pair<Integer, Integer>(Integer.parseInt(stageX), Integer.parseInt(stageY));
            device.setUsableSize(usablePortrait);
            Pair<Integer, Integer> usableLandscape = null;
            // Looked up by display name, which is what saveToXml writes into the platform
            // attribute.
            IPlatform thePlatform = MultiPlatformManager.getManager().getPlatformByName(platform);
            // Both landscape attributes are needed; with either one missing the size is derived
            // instead, e.g. stagex 320, stagey 460, height delta 20 and landscape height delta 20
            // give (460 + 20, 320 - 20) = (480, 300). The fallback calls the platform, so the
            // platform name must resolve. saveToXml writes both attributes every time.
            if( stageXLandscape != null && stageYLandscape != null )
            {
            	usableLandscape = new Pair<Integer, Integer> (Integer.parseInt(stageXLandscape), Integer.parseInt(stageYLandscape));
            }
            else
            {
            	// No landscape size stored: derive it from the portrait size
            	// and the platform's chrome deltas.
            	usableLandscape = new Pair<Integer, Integer> (Integer.parseInt(stageY) + thePlatform.getDeviceChromeHeightDelta(), 
            													Integer.parseInt(stageX) - thePlatform.getDeviceChromeHeightDeltaLandscape());
            }
            device.setUsableSizeLandscape(usableLandscape);
            // A missing useChromeDeltas attribute reads as false.
            device.setIsPlatformCalculatingUsableSize(Boolean.parseBoolean(useChromeDeltas));
            device.setPPI(Integer.parseInt(ppi));
            device.setPlatform(thePlatform);
            
            // Commit working copy.
            device.commit();
        }
        
        // Commit working copy.
        prefsWorkingCopy.commit();
    }
    
    /**
     * Implementation of <code>IDevicePreferences.getPreferenceKey()</code>
     */
    public String getPreferenceKey()
    {
    	return PREFERENCE_KEY;
    }
    
    /**
     * Implementation of <code>IDevicePreferences.saveToXml(Node)</code>
     */
    public void saveToXml(Node parentNode) throws CoreException
    {
        Document document;
        // parentNode may be the document itself, which has no owner document of its own.
        if (parentNode instanceof Document)
        {
            document = (Document) parentNode;
        }
        else
        {
            document = parentNode.getOwnerDocument();
        }
        
        // A new devices element is appended under parentNode, matching the devices/device path
        // that loadFromXml selects.
        Element devices = document.createElement("devices");
        parentNode.appendChild(devices);
        
        Iterator<IPreferenceItem> iter = fItems.values().iterator();
        while (iter.hasNext())
        {
            IVirtualDevice virtualDevice = (IVirtualDevice)iter.next();
            Element deviceElement = document.createElement("device");
            deviceElement.setAttribute("name", virtualDevice.getName());
            deviceElement.setAttribute("id", virtualDevice.getID());
            // ppi is an int, so string concatenation turns it into its decimal text.
            deviceElement.setAttribute("ppi", "" + virtualDevice.getPPI());
            deviceElement.setAttribute("resx", virtualDevice.getResolution().getLeft().toString());
            deviceElement.setAttribute("resy", virtualDevice.getResolution().getRight().toString());
            Pair<Integer, Integer> usableSizePortrait = virtualDevice.getUsableSize();
            // A device with no usable size is written with its full resolution as the stage size,
            // so after a reload the usable size equals the resolution.
            if (usableSizePortrait == null)
            {
                usableSizePortrait = virtualDevice.getResolution();
            }
            deviceElement.setAttribute("stagex", usableSizePortrait.getLeft().toString());
            deviceElement.setAttribute("stagey", usableSizePortrait.getRight().toString());
            Pair<Integer, Integer> usableSizeLandscape = virtualDevice.getUsableSizeLandscape();
            if (usableSizeLandscape == null)
            {
                usableSizeLandscape = virtualDevice.getResolution();
            }
            deviceElement.setAttribute("stagexLandscape", usableSizeLandscape.getLeft().toString());
            deviceElement.setAttribute("stageyLandscape", usableSizeLandscape.getRight().toString());
            // Stores the platform's display name; getPlatform() must not return null here.
            deviceElement.setAttribute("platform", virtualDevice.getPlatform().getName());
            deviceElement.setAttribute("isReadOnly", String.valueOf(virtualDevice.isReadOnly()));
            deviceElement.setAttribute("useChromeDeltas", String.valueOf(virtualDevice.isPlatformCalculatingUsableSize()));
            devices.appendChild(deviceElement);
        }
    }
    
	/**
	 * Implementation of <code>IDevicePreferences.getItem(String)</code>
	 */
    public IVirtualDevice getItem(String name)
    {
    	// Search for item whose name matches. Don't use .get(name)
    	// for case-insensitive search.
        Iterator iterator = fItems.values().iterator();
        // Linear scan comparing lower-cased names, so "Phone" finds "phone"; the first match is
        // returned and null when none matches; name must not be null.
        while (iterator.hasNext())
        {
            IPreferenceItem item = (IPreferenceItem)iterator.next();
            if (item.getName().toLowerCase().equals(name.toLowerCase()))
            {
                return (IVirtualDevice)item;
            }
        }
        return null;
    }
    
	/**
	 * Implementation of <code>IDevicePreferences.getItems()</code>
	 */
    public IVirtualDevice[] getItems()
    {
    	// Sort in ascending order by name, ignoring case; nulls come first.
        IVirtualDevice[] devices = fItems.values().toArray(new IVirtualDevice[0]);
        // Sorts a fresh array, leaving fItems untouched; every device name must be non-null or
        // toLowerCase throws.
        Arrays.sort(devices, new Comparator<IVirtualDevice>()
        {
        	@Override
            public int compare(IVirtualDevice o1, IVirtualDevice o2)
            {
                if (o1 == null && o2 == null)
                {
                    return 0;
                }
                else if (o1 == null)
                {
                    return -1;
                }
                else if (o2 == null)
                {
                    return 1;
                } 
                else
                {
                    return o1.getName().toLowerCase().compareTo(o2.getName().toLowerCase());
                }
            }
        });
        return devices;
    }
    
	/**
	 * Implementation of <code>IDevicePreferences.commit(IDevicePreferencesWorkingCopy)</code>
	 */
    public void commit(IDevicePreferencesWorkingCopy prefsWorkingCopy)
    {
        // Calculate delta between committed items and working copy items.
        List<IPreferenceItemDelta> deltas = new ArrayList<IPreferenceItemDelta>();
        
        // First pass: each committed entry is matched to the working copy through its committed
        // name; a null current name means the working copy dropped it.
        for (Map.Entry<String, IPreferenceItem> mapEntry : fItems.entrySet())
        {
            String oldName = (String) mapEntry.getKey();
            IPreferenceItem item = (IPreferenceItem) mapEntry.getValue();
            String newName = prefsWorkingCopy.currentNameFromCommittedName(oldName);
            if (newName == null)
            {
                // Item was removed.
                deltas.add(new PreferenceItemDelta(PreferenceItemChangeType.REMOVED, item, null));
            } 
            else
            {
                // Item was modified.
                IPreferenceItem newItem = prefsWorkingCopy.getItem(newName);
                // A change is recorded only when the working copy item differs by equals; an item
                // renamed from "Phone" to "Phone2" counts as modified.
                if (! item.equals(newItem))
                {
                    // The old state is snapshotted before copyFrom updates the committed object in
                    // place, so the delta's before-item is the snapshot and its after-item is the
                    // same object still stored in fItems.
                    VirtualDevice copy = new VirtualDevice((IVirtualDevice) item);
                    item.copyFrom(newItem);
                    deltas.add(new PreferenceItemDelta(PreferenceItemChangeType.MODIFIED, copy, item));
                }
            }
        }
        
        // Second pass: working copy items with no committed name are new; this runs after the
        // first pass, so added deltas follow removed and modified ones.
        IVirtualDevice[] devices = prefsWorkingCopy.getItems();
        for (int i = 0; i < devices.length; i++)
        {
            String newName = devices[i].getName();
            String oldName = prefsWorkingCopy.committedNameFromCurrentName(newName);
            if (oldName == null)
            {
                // Item was newly added.
                deltas.add(new PreferenceItemDelta(PreferenceItemChangeType.ADDED, null, devices[i]));
            }
        }
        
        // Apply delta to committed list.
        PreferencesDelta prefsDelta = new PreferencesDelta();
        // The collected deltas are applied to fItems in that order: removals and modifications
        // first, additions last.
        prefsDelta.setChangedItems(deltas.toArray(new IPreferenceItemDelta[0]));
        IPreferenceItemDelta[] changedDevices = prefsDelta.getChangedItems();
        for (int i = 0; i < changedDevices.length; i++)
        {
            IPreferenceItemDelta delta = changedDevices[i];
            if (delta.getChangeType().equals(PreferenceItemChangeType.MODIFIED)) 
            {
                String oldName = delta.getItemBeforeChange().getName();
                String newName = delta.getItemAfterChange().getName();

                // Holds because the modified branch above updated the committed object in place
                // instead of replacing it.
                assert delta.getItemAfterChange().equals(fItems.get(oldName));
                // Only a rename needs re-keying; the old key is dropped and the same object is
                // stored under its new name.
                if (!oldName.equals(newName))
                {
                    fItems.remove(oldName);
                    fItems.put(newName, delta.getItemAfterChange());
                }
            }
            else if (delta.getChangeType().equals(PreferenceItemChangeType.REMOVED))
            {
                // The before-item's name is the committed key, so it is used to remove the entry,
                // unless a renamed item has already been re-keyed under that name.
                if (fItems.get(delta.getItemBeforeChange().getName()) == delta.getItemBeforeChange())
                {
                    fItems.remove(delta.getItemBeforeChange().getName());
                }
            }
            else if (delta.getChangeType().equals(PreferenceItemChangeType.ADDED))
            {
                IPreferenceItem deviceAfterChange = delta.getItemAfterChange();
                // The working copy's device object itself becomes the committed entry, keyed by
                // its name.
                fItems.put(deviceAfterChange.getName(), deviceAfterChange);
            }
        }
        
        // Notify listeners of changes.
        if (prefsDelta.getChangedItems().length > 0)
        {
            // Listeners are called only when at least one delta exists, and each receives the same
            // PreferencesDelta.
            Iterator<IPreferenceListChangeListener> iter = fListeners.iterator();
            while (iter.hasNext())
            {
            	IPreferenceListChangeListener listener = (IPreferenceListChangeListener) iter.next();
                listener.preferenceListChanged(prefsDelta);
            }
        }
    }
}
