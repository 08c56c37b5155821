/*
 * Reads vendors.xml once into a BiMap from vendor id to vendor name and keeps it in a static field
 * for later calls; getVendorList hands out copies, so callers never change the cached map.
 */
package manager.configure;

import java.io.File;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import manager.common.BiMap;
import manager.utils.ManagerFileUtils;
import manager.utils.ManagerXMLUtils;

/**
 * The sensor vendors known to the FDK, read from vendors.xml in the FDK Eclipse configuration folder:
 * &lt;Vendors&gt;&lt;Vendor VendorId="1" VendorName="Intel"/&gt;...&lt;/Vendors&gt;
 */
public class VendorListConfiguration
{
    public static final String CONFIG_FILL_NAME = "vendors.xml";

    private static VendorListConfiguration sConfig = null;

    private BiMap<Integer, String> vendorList = new BiMap<Integer, String>();

    public static VendorListConfiguration getInstance()
        throws Exception
    {
        // Later calls reuse the cache, so edits to the file after the first successful read are
        // not seen.
        if (sConfig == null)
        {
            // Built in a local and stored only after every entry parses, so a non-numeric VendorId
            // leaves the cache null and the next call reads the file again.
            VendorListConfiguration config = new VendorListConfiguration();
            NodeList vendors = ManagerXMLUtils.getXMLElements(
                    ManagerFileUtils.FDK_ECLIPSE_CONFIG_FOLDER() + File.separator + CONFIG_FILL_NAME, "Vendor");
            for (int i = 0; i < vendors.getLength(); i++)
            {
                Element vendor = (Element) vendors.item(i);
                // A repeated id or name replaces the earlier pair, since BiMap keeps both sides
                // unique.
                config.vendorList.put(Integer.parseInt(vendor.getAttribute("VendorId")), vendor.getAttribute("VendorName"));
            }
            sConfig = config;
        }

        return sConfig;
    }

    /**
     * @return a copy of the vendor list (vendor id to vendor name)
     */
    public BiMap<Integer, String> getVendorList()
    {
        BiMap<Integer, String> copy = new BiMap<Integer, String>();
        for (Map.Entry<Integer, String> vendor : vendorList.getForwardMap().entrySet())
        {
            copy.put(vendor.getKey(), vendor.getValue());
        }
        return copy;
    }
}
