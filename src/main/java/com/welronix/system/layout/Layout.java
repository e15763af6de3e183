package com.welronix.system.layout;

import android.content.Context;
import android.content.res.Resources;

import com.welronix.system.ConcreteApplication;
import com.welronix.util.PropertyList;
import com.welronix.util.Size;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A class for accessing information stored in a layout file (which is just a
 * property list file).
 */
public class Layout extends LayoutDictionary {
    // /// Static stuff
    // This class is used to load the resources. We can use the
    // setResourceLoader method to change this.
    private static Class resourceLoader = Layout.class;

    // Build information (such as build number and build time). This is taken
    // from the raw resource "build"
    private static LayoutDictionary buildInfo;

    private static Layout defaultLayout;

    private static boolean alwaysAlertLayoutChanges;

    // /// Instance stuff
    // Important groups/subgroups of the wrapped dictionary
    private LayoutDictionary properties;

    private LayoutDictionary resources;

    private LayoutDictionary universalFileMap;

    private LayoutDictionary universalMetadataMap;

    private Vector listeners = new Vector();

    private LayoutDictionary[] groups;

    private LayoutDictionary wrappedDictionary; // The active group

    static {
        // Build info is loaded before the default layout is constructed because the Layout
        // constructor copies buildInfo into every group under the "build" key. Reversing the two
        // steps would leave the default layout without it.
        final Context context = ConcreteApplication.getConcreteApplication().getApplicationContext();
        Resources resources = context.getResources();
        InputStream in = null;
        try {
            in = resources.openRawResource(resources.getIdentifier("build", "raw",
                    ConcreteApplication.getConcreteApplication().getPackage()));
            // On any failure buildInfo stays null, so getBuild returns null and the constructors
            // add no "build" entry.
            buildInfo = (LayoutDictionary)(new LayoutPropertyList(in).getRootObject());
        } catch (Exception ex) {
            System.err.println("Illegal or missing build file: " + ex);
            System.err.println("No build information will be available.");
        }
        if (in != null) {
            try {
                in.close();
            } catch (IOException ex) {
            }
        }

        // If the layout resource cannot be read or parsed, the default layout falls back to a
        // single empty group. The static accessors then still have a Layout to read from instead
        // of a null defaultLayout.
        try {
            defaultLayout = new Layout();
        } catch (Exception ex) {
            System.err.println("Illegal or missing layout file: " + ex);
            System.err.println("No layout information will be available.");
            defaultLayout = new Layout(new LayoutDictionary[] { new LayoutDictionary() });
        }
        alwaysAlertLayoutChanges = false;

    }

    /**
     * This creates a Layout object based on the default layout file (the raw
     * resource "layout").
     * 
     * @throws IOException
     *             If there is a problem reading the file, or if the file is not
     *             in the correct format.
     */
    protected Layout() throws IOException {
        this("layout");
    }

    /**
     * This creates a Layout object from the specified file, which must be in
     * the correct format. The layout file may contain a single layout, or
     * multiple layouts (for different screen sizes and other device-dependent
     * settings).
     * 
     * @param layoutFileName
     *            This is the name of the raw resource the file is loaded from.
     * @throws IOException
     *             If the file could not be found or is not in the correct
     *             format.
     */
    public Layout(String layoutFileName) throws IOException {
        // The Layout's own table is given capacity 0 because get reads from the active group, not
        // from this table.
        super(0);
        final Context context = ConcreteApplication.getConcreteApplication().getApplicationContext();
        Resources resources = context.getResources();
        InputStream rawDataStream = resources.openRawResource(resources.getIdentifier(layoutFileName, "raw",
                ConcreteApplication.getConcreteApplication().getPackage()));
        try {
            Object layout = (new LayoutPropertyList(rawDataStream)).getRootObject();
            // A root dictionary holding a "groups" key is unwrapped to that value, which must then
            // be an array of groups. A root dictionary without that key is taken as a single
            // group.
            if (layout instanceof LayoutDictionary && ((LayoutDictionary)layout).containsKey("groups")) {
                layout = ((LayoutDictionary)layout).get("groups");
            }
            if (layout instanceof Vector) {
                Vector groupArray = (Vector)layout;
                int size = groupArray.size();
                groups = new LayoutDictionary[size];
                for (int i = 0; i < size; i++) {
                    // Every element must be a dictionary; any other element throws
                    // ClassCastException rather than IOException.
                    groups[i] = (LayoutDictionary)groupArray.elementAt(i);
                }
            } else if (layout instanceof LayoutDictionary) {
                groups = new LayoutDictionary[1];
                groups[0] = (LayoutDictionary)layout;
            } else {
                throw new IOException("Illegal layout file: root of file must be an array or dictionary!");
            }
        } finally {
            // Runs whether or not parsing succeeded, so a malformed file does not leave the stream
            // open.
            rawDataStream.close();
        }
        if (buildInfo != null) {
            // The same buildInfo instance is stored in every group, so a change made through one
            // group's "build" entry is seen in all of them.
            for (int i = 0; i < groups.length; i++) {
                groups[i].put("build", buildInfo);
            }
        }
        // An empty groups array leaves no active group: wrappedDictionary, properties, resources
        // and the universal maps stay null until one is set.
        if (groups.length > 0) {
            setActiveLayoutDictionary(groups[0]);
        }
    }

    /**
     * This protected constructor is for subclasses which need to load groups
     * from a different source than a file.
     * 
     * @param someLayouts
     *            an array of LayoutDictionarys for this layout.
     */
    protected Layout(LayoutDictionary[] someLayouts) {
        groups = someLayouts;
        if (groups.length > 0) {
            setActiveLayoutDictionary(groups[0]);
        }
    }

    /**
     * Returns a dictionary containing the build information such as build
     * number and build time. The information is taken from the raw resource
     * called "build".
     * 
     * @return A dictionary containing build information.
     */
    public static LayoutDictionary getBuild() {
        return buildInfo;
    }

    /**
     * Returns the build name from the build information, or the given default
     * if there is none.
     * 
     * @return the build name
     */
    public static String getBuildName(String debug) {
        // The result is interned, so callers can compare it with == against other interned strings
        // such as literals.
        if (buildInfo == null) {
            return debug.intern();
        }
        return buildInfo.getString("buildname", debug).intern();
    }

    /**
     * Returns a default Layout object, which can be used to get layout
     * information (most of the static methods operate on the default Layout).
     */
    public static Layout getDefaultLayout() {
        return defaultLayout;
    }

    /**
     * Returns the dictionary of properties from the default Layout.
     */
    public static LayoutDictionary getDefaultProperties() {
        return defaultLayout.properties;
    }

    /**
     * Returns the dictionary of resources from the default Layout.
     */
    public static LayoutDictionary getDefaultResources() {
        return defaultLayout.resources;
    }

    /**
     * Returns the file map from the default Layout. The file map is a
     * dictionary of which each key is the name of a resource in the resources
     * section, and each value is the name of the file that the resource is
     * stored in. Mappings are combined from the file maps of all of the
     * resources.
     */
    public static LayoutDictionary getUniversalFileMap() {
        return defaultLayout.universalFileMap;
    }

    /**
     * Returns the metadata map from the default Layout. The metadata map is a
     * dictionary of which each key is the name of a resource in the resources
     * section, and each value is the name of the metadata object that the
     * resource is in. Mappings are combined from the metadata maps of all of
     * the resources.
     */
    public static LayoutDictionary getUniversalMetadataMap() {
        return defaultLayout.universalMetadataMap;
    }

    // Called when a new layout group is selected: re-creates the
    // universalFileMap and universalMetadataMap dictionaries.
    private void rebuildUniversalMaps() {
        // First we count the size of both maps so that they become correctly
        // sized (if we don't do this then they may take up a lot more memory
        // than they need)
        Enumeration keys = resources.keys();
        int universalFileMapItems = 0;
        int universalMetadataMapItems = 0;
        while (keys.hasMoreElements()) {
            String key = (String)keys.nextElement();
            LayoutDictionary resource = resources.getDictionary(key, false);
            // "filemap" and "metadatamap" must be dictionaries when present, or these casts throw
            // ClassCastException.
            LayoutDictionary fileMap = (LayoutDictionary)resource.get("filemap");
            LayoutDictionary metadataMap = (LayoutDictionary)resource.get("metadatamap");
            if (fileMap != null) {
                universalFileMapItems += fileMap.size();
            }
            if (metadataMap != null) {
                universalMetadataMapItems += metadataMap.size();
            }
        }
        // The counts are upper bounds, because a name listed by two resources is counted twice but
        // stored once. For example, two file maps of 3 and 4 entries sharing one name give
        // capacity 7 and a final size of 6.
        universalFileMap = new LayoutDictionary(universalFileMapItems);
        universalMetadataMap = new LayoutDictionary(universalMetadataMapItems);

        keys = resources.keys();
        while (keys.hasMoreElements()) {
            Object key = keys.nextElement();
            LayoutDictionary resource = (LayoutDictionary)resources.get(key);
            LayoutDictionary fileMap = (LayoutDictionary)resource.get("filemap");
            LayoutDictionary metadataMap = (LayoutDictionary)resource.get("metadatamap");
            if (fileMap != null) {
                Enumeration files = fileMap.keys();
                while (files.hasMoreElements()) {
                    Object obj = files.nextElement();
                    // When several resources map the same name, the last one enumerated wins.
                    // Hashtable gives no defined enumeration order, so which one that is should
                    // not be relied on.
                    universalFileMap.put(obj, fileMap.get(obj));
                }
            }
            if (metadataMap != null) {
                Enumeration metadata = metadataMap.keys();
                while (metadata.hasMoreElements()) {
                    Object obj = metadata.nextElement();
                    universalMetadataMap.put(obj, metadataMap.get(obj));
                }
            }
        }
    }

    /**
     * Sets a static flag detemining whether a layout listener should be
     * notified even if the layout doesn't change. The default value is false.
     * 
     * @param alwaysAlertLayoutChanges
     *            true if the layout should alert even when the layout itself
     *            isn't changed, false if you want layouts to be alerted only
     *            when the selected layout changes.
     */
    public static void setAlwaysAlertLayoutChanges(boolean alwaysAlertLayoutChanges) {
        // The flag is static, so it applies to every Layout, not just the default one.
        Layout.alwaysAlertLayoutChanges = alwaysAlertLayoutChanges;
    }

    // / Loading resources /////////////////////////////////////////////////////

    /**
     * This sets the resource loader, the class used to load resources. The
     * default is the Class object of Layout.
     */
    public static void setResourceLoader(Class rl) {
        if (rl == null) {
            throw new NullPointerException("Resource Loader Cannot be Null");
        }
        resourceLoader = rl;
    }

    // / Instance stuff ////////////////////////////////////////////////////////

    /**
     * Adds an object which will be notified when the contents of the Layout
     * change.
     */
    public void addLayoutListener(LayoutListener l) {
        // The same listener can be added more than once and is then notified once per
        // registration.
        listeners.addElement(l);
    }

    protected void fireLayoutChanged(LayoutDictionary oldLayoutDictionary) {
        // Listeners are called in the order they were added, each with the dictionary that was
        // active before the change.
        int listenerCount = listeners.size();
        for (int i = 0; i < listenerCount; i++) {
            ((LayoutListener)listeners.elementAt(i)).layoutChanged(oldLayoutDictionary);
        }
    }

    public Object get(Object key) {
        // Lookups go only to the active group; entries stored in this Layout's own table are never
        // returned here.
        return wrappedDictionary.get(key);
    }

    /**
     * Returns all of the layout dictionaries available in this Layout.
     */
    public LayoutDictionary[] getAvailableLayouts() {
        // This is the internal array, not a copy, so replacing an element changes what
        // selectLayout can choose from.
        return groups;
    }

    /**
     * Removes an object from the list of listeners. This should be called when
     * a listener no longer needs to hear about layout changes, so that
     * listeners can get garbage collected.
     */
    public void removeListener(Object listener) {
        // Vector.removeElement removes only the first occurrence (matched with equals), so a
        // listener added twice has to be removed twice.
        listeners.removeElement(listener);
    }

    /**
     * Selects one of the available layouts which most closely matches the
     * parameters specified in the given LayoutDictionary, by comparing them
     * with the "groupinfo" dictionary of each group. If an exact match is not
     * required, we attempt to find a group which matches as many of the
     * non-number key/value pairs in the selector as possible, and whose number
     * values are closest to the selector's. The closeness is measured by
     * summing the squares of the differences between each of the selector's
     * number values and the group's.
     * 
     * @param layoutSelector
     *            the LayoutDictionary describing the kind of layout you want.
     * @param exactMatchRequired
     *            true if an exact match is required, false if the closest
     *            matching layout described above should be used.
     * @return true if a layout was successfully selected, false if none could
     *         be found.
     */
    public boolean selectLayout(LayoutDictionary layoutSelector, boolean exactMatchRequired) {
        // Get the selectors in terms of the correlable selectors (Double) and
        // other selectors (Object)
        class NumberInfo {
            String key;

            double targetValue;

            public NumberInfo(String k, double v) {
                key = k;
                targetValue = v;
            }
        }

        class OtherInfo {
            String key;

            Object targetValue;

            public OtherInfo(String k, Object v) {
                key = k;
                targetValue = v;
            }
        }

        Vector numberInfos = new Vector();
        Vector otherInfos = new Vector();
        Enumeration keys = layoutSelector.keys();
        while (keys.hasMoreElements()) {
            String key = (String)keys.nextElement();
            Object obj = layoutSelector.get(key);
            // Only these six boxed types are compared by distance. Any other value, including
            // other Number subclasses and numeric strings, must match by equals.
            if (obj instanceof Integer || obj instanceof Short || obj instanceof Byte || obj instanceof Long
                    || obj instanceof Float || obj instanceof Double) {
                numberInfos.addElement(new NumberInfo(key, layoutSelector.getDouble(key)));
            } else {
                otherInfos.addElement(new OtherInfo(key, obj));
            }
        }

        LayoutDictionary bestGroup = null;
        int bestNonmatchingOtherFields = Integer.MAX_VALUE;
        double bestDifferenceFromLayoutSelector = Double.POSITIVE_INFINITY;
        int sizeOfBestGroupInfo = Integer.MAX_VALUE;
        for (int i = 0; i < groups.length; i++) {
            LayoutDictionary groupInfo = groups[i].getDictionary("groupinfo", true);
            if (exactMatchRequired) {
                // See if all of the number fields match
                int keyCount = numberInfos.size();
                boolean failed = false;
                for (int j = 0; j < keyCount && !failed; j++) {
                    NumberInfo sinfo = (NumberInfo)numberInfos.elementAt(j);
                    // Numbers are compared after conversion to double, so an Integer 320 in the
                    // selector matches a Double 320.0 in groupinfo.
                    if (groupInfo.getDouble(sinfo.key) != sinfo.targetValue) {
                        failed = true;
                    }
                }

                // See if all of the other fields match
                keyCount = otherInfos.size();
                for (int j = 0; j < keyCount && !failed; j++) {
                    OtherInfo sinfo = (OtherInfo)otherInfos.elementAt(j);
                    // Hashtable values are never null, so targetValue is non-null. A key missing
                    // from groupinfo gives null and fails the match, as does a value of another
                    // type, such as the string "true" against Boolean.TRUE.
                    if (!sinfo.targetValue.equals(groupInfo.get(sinfo.key))) {
                        failed = true;
                    }
                }

                if (!failed) {
                    // Among full matches the group with the fewest groupinfo entries wins; on
                    // equal size the earlier group is kept.
                    if (sizeOfBestGroupInfo > groupInfo.size()) {
                        bestGroup = groups[i];
                        sizeOfBestGroupInfo = groupInfo.size();
                    }
                }
            } else {
                // First see how many of the non-number fields match.
                int keyCount = otherInfos.size();
                int numNonmatchingFields = 0;
                for (int j = 0; j < keyCount; j++) {
                    OtherInfo sinfo = (OtherInfo)otherInfos.elementAt(j);
                    Object otherValue = groupInfo.get(sinfo.key);
                    if (!sinfo.targetValue.equals(otherValue)) {
                        numNonmatchingFields++;
                    }
                }

                // Groups with more mismatching non-number fields than the best so far are skipped
                // without computing a distance.
                if (numNonmatchingFields <= bestNonmatchingOtherFields) {
                    // Find the difference between each number field and the
                    // corresponding number in the layoutSelector. Square the
                    // differences and add them up. The smaller the value is,
                    // the more the group looks like what the layoutSelector is
                    // asking for.
                    int numberKeyCount = numberInfos.size();
                    double differenceFromLayoutSelector = 0d;
                    for (int j = 0; j < numberKeyCount; j++) {
                        NumberInfo sinfo = (NumberInfo)numberInfos.elementAt(j);
                        // For example, selector w=480, h=320 against a group with w=800, h=480
                        // gives 320*320 + 160*160 = 128000. That beats a group with w=480, h=800,
                        // which gives 0 + 480*480 = 230400.
                        double delta = groupInfo.getDouble(sinfo.key) - sinfo.targetValue;
                        differenceFromLayoutSelector += delta * delta;
                    }

                    // A group replaces the best when it has fewer mismatches or a distance no
                    // larger, unless its distance equals the best one and its groupinfo is smaller
                    // than the best's. On a tie in both mismatches and distance, the later group
                    // wins when its groupinfo has at least as many entries.
                    if ((numNonmatchingFields < bestNonmatchingOtherFields
                            || !(differenceFromLayoutSelector > bestDifferenceFromLayoutSelector))
                            && (differenceFromLayoutSelector != bestDifferenceFromLayoutSelector
                                    || sizeOfBestGroupInfo <= groupInfo.size())) {
                        bestGroup = groups[i];
                        sizeOfBestGroupInfo = groupInfo.size();
                        bestDifferenceFromLayoutSelector = differenceFromLayoutSelector;
                        bestNonmatchingOtherFields = numNonmatchingFields;
                    }
                }
            }
        }

        boolean result = false;
        if (bestGroup != null) {
            String name = bestGroup.getDictionary("groupinfo").getString("name");
            System.out.println("Selected layout: " + name);
            // If bestGroup is already active, listeners are notified only when
            // alwaysAlertLayoutChanges is set.
            setActiveLayoutDictionary(bestGroup);
            result = true;
        }
        return result;
    }

    /**
     * Selects one of the layouts available in this Layout object whose screen
     * size is closest to that given by the argument. This method is equivalent
     * to calling selectLayout with a LayoutDictionary with only 2 keys: "h" =
     * the height of the screen size, and "w" = the width of the screen size.
     * 
     * @param targetSize
     *            a Size.Int for the size that the layout should target.
     * @return true if a layout was successfully selected, or false if none
     *         could be found.
     */
    public boolean selectLayoutForScreenSize(Size.Int targetSize) {
        LayoutDictionary layout = new LayoutDictionary();
        // Both values are Integers, so they take the distance-based path and neither has to match
        // exactly.
        layout.put("w", new Integer(targetSize.width));
        layout.put("h", new Integer(targetSize.height));
        return selectLayout(layout, false);
    }

    /**
     * Sets a new active layout dictionary. If the layout was actually changed
     * (that is, if dict is different from the previous active dictionary), then
     * the universal file and metadata maps are re-built and all layout
     * listeners are notified.
     * 
     * @param dict
     *            the new LayoutDictionary that should be the active layout.
     */
    public void setActiveLayoutDictionary(LayoutDictionary dict) {
        // Compared by identity, so an equal but distinct dictionary still counts as a change.
        if (dict != wrappedDictionary) {
            LayoutDictionary oldDict = wrappedDictionary;
            wrappedDictionary = dict;
            // properties and resources must be refreshed before rebuildUniversalMaps, which reads
            // resources. The maps must be rebuilt before listeners run so they see the new group's
            // data.
            properties = wrappedDictionary.getDictionary("properties", true);
            resources = wrappedDictionary.getDictionary("resources", true);
            rebuildUniversalMaps();
            fireLayoutChanged(oldDict);
        } else if (alwaysAlertLayoutChanges) {
            // With no change, listeners receive the current dictionary as oldLayout, so old and
            // active are the same object.
            fireLayoutChanged(wrappedDictionary);
        }
    }

    // / Inner Classes /////////////////////////////////////////////////////////

    /**
     * The interface which should be implemented by classes which are listeners
     * for changes to the Layout.
     */
    public interface LayoutListener {
        /**
         * This is called when the layout is changed (e.g. by setting the active
         * layout dictionary to a new dictionary, or choosing a different layout
         * based on some space parameters).
         * 
         * @param oldLayout
         *            the layout dictionary that preceded the change.
         */
        public void layoutChanged(LayoutDictionary oldLayout);
    }

    private static class LayoutPropertyList extends PropertyList {
        public LayoutPropertyList(InputStream in) throws IOException {
            super(in);
        }

        protected Hashtable makeHashtableOfCapacity(int size) {
            // Makes every dictionary in a parsed file a LayoutDictionary, which the casts in the
            // constructor and static initializer rely on.
            return new LayoutDictionary(size);
        }
    }
}
