package manager.common;

/**
 * The &lt;BuildSetting&gt; section of a project: full build or not, and the firmware to build with.
 */
public class BuildSetting
{
    private boolean fullBuild;
    private String firmwarePath;
    private String firmwareVersion;

    public BuildSetting(boolean fullBuild, String firmwarePath, String firmwareVersion)
    {
        this.fullBuild = fullBuild;
        this.firmwarePath = firmwarePath;
        this.firmwareVersion = firmwareVersion;
    }

    public boolean isFullBuild()
    {
        return fullBuild;
    }

    public String getFirmwarePath()
    {
        return firmwarePath;
    }

    public String getFirmwareVersion()
    {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion)
    {
        this.firmwareVersion = firmwareVersion;
    }
}
