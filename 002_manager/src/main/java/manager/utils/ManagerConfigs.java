/*
 * Each method calls the matching method of the platform or firmware configuration singleton and
 * returns a fallback if anything throws. The fallback is an empty list for getPlatforms, false for
 * isFirmwareInstalled and null for every other method, so a caller cannot tell a failed read from
 * a missing entry.
 */
package manager.utils;

import java.util.ArrayList;
import java.util.List;

import manager.configure.Firmware;
import manager.configure.ISSFirmwareConfiguration;
import manager.configure.ISSPlatformConfiguration;
import manager.configure.Platform;

/**
 * Static access to the platform and firmware configurations, without checked exceptions.
 */
public class ManagerConfigs
{
    public static List<Platform> getPlatforms()
    {
        try
        {
            return ISSPlatformConfiguration.getInstance().getSupportedPlatforms();
        }
        catch (Exception e)
        {
            // A fresh empty list, so callers can loop over the result without a null check.
            return new ArrayList<Platform>();
        }
    }

    public static Platform getPlatformByName(String name)
    {
        try
        {
            return ISSPlatformConfiguration.getInstance().getPlatformByName(name);
        }
        catch (Exception e)
        {
            return null;
        }
    }

    public static Platform getPlatformByIssVersion(String issVersion)
    {
        try
        {
            return ISSPlatformConfiguration.getInstance().getPlatformByIssVersion(issVersion);
        }
        catch (Exception e)
        {
            return null;
        }
    }

    public static List<Firmware> getFirmwares(Platform platform)
    {
        try
        {
            // A null platform throws here and also comes back as null, like any configuration
            // error.
            return ISSFirmwareConfiguration.getInstance().getFirmwares(platform.getName());
        }
        catch (Exception e)
        {
            return null;
        }
    }

    public static boolean isFirmwareInstalled(Platform platform, String version)
    {
        try
        {
            return ISSFirmwareConfiguration.getInstance().isFirmwareInstalled(platform, version);
        }
        catch (Exception e)
        {
            return false;
        }
    }

    public static Firmware getDefaultFirmwareVersion(Platform platform)
    {
        try
        {
            return ISSFirmwareConfiguration.getInstance().getDefaultFirmwareVersion(platform);
        }
        catch (Exception e)
        {
            return null;
        }
    }

    public static Firmware getFirmwareByVersion(Platform platform, String version)
    {
        try
        {
            return ISSFirmwareConfiguration.getInstance().getFirmwareByVersion(platform, version);
        }
        catch (Exception e)
        {
            return null;
        }
    }
}
