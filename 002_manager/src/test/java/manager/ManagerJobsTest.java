package manager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

import manager.app.AppData;
import manager.app.ISSApps;
import manager.common.APIVersion;
import manager.common.BuildVersion;
import manager.common.SensorsDefinitionsMapping;
import manager.configure.Firmware;
import manager.configure.ISSFirmwareConfiguration;
import manager.configure.ISSPlatformConfiguration;
import manager.configure.Platform;
import manager.example.SampleFdk;
import manager.project.GeneralSettings;
import manager.project.ISSProjectData;
import manager.project.ProjectModificationTracker;
import manager.sensor.Sensor;
import manager.sensor.SensorData;
import manager.sensor.SensorDataWrapper;
import manager.utils.ManagerConfigs;
import manager.utils.ManagerEnums.CompilationMode;
import manager.utils.ManagerEnums.ComponentOwner;
import manager.utils.ManagerEnums.ObjectTypes;
import manager.utils.ManagerEnums.SettingsPrompt;
import manager.utils.ManagerFileUtils;
import manager.utils.ManagerUtils;
import manager.utils.ManagerXMLUtils;
import manager.utils.log.LogManager;

/**
 * The manager's jobs on the sample FDK folder that surefire's INTEL_ISS_FDK and INTEL_ISS_FDK_USER_DATA point into.
 */
class ManagerJobsTest
{
    private static final String DIR = new File(System.getenv("INTEL_ISS_FDK")).getParent();
    private static final String PROJECT = DIR + "/proj";
    private static final String SETTINGS = PROJECT + "\\settings\\ISSProjectSettings.xml";

    private Platform tgl;

    @BeforeEach
    void makeSample() throws Exception
    {
        ManagerFileUtils.fastDeleteFileOrDirectory(new File(DIR));
        SampleFdk.make(DIR);
        ISSPlatformConfiguration.getInstance(ManagerFileUtils.FDK_ECLIPSE_CONFIG_FOLDER());
        ISSFirmwareConfiguration.getInstance(ManagerFileUtils.FDK_ECLIPSE_CONFIG_FOLDER());
        tgl = ManagerConfigs.getPlatformByName("TGL");
    }

    private static ISSProjectData loadProject() throws Exception
    {
        ISSProjectData data = ISSProjectData.getProjectDataFromXml(SETTINGS, PROJECT, DIR);
        data.setProjectPath(PROJECT);
        return data;
    }

    @Test
    void loadsAndSavesProjectSettings() throws Exception
    {
        ISSProjectData data = loadProject();
        assertEquals(tgl, data.getPlatform());
        assertEquals("5.1.1", data.getFwVersion());
        assertEquals("42", data.getAdditionalSymbols().get("VER_FDK"));
        assertEquals(PROJECT + "\\inc", data.getAdditionalIncludePaths().get(0).getFullPath());

        data.setProjectDescription("changed");
        ISSProjectData.saveProjectData(data, "1.0.0");
        ISSProjectData saved = loadProject();
        assertEquals("changed", saved.getProjectDescription());
        assertEquals(data.getAdditionalSymbols(), saved.getAdditionalSymbols());
        assertEquals("inc", saved.getAdditionalIncludePaths().get(0).getRelativePath());
    }

    @Test
    void rejectsProjectWithoutPlatformOrFirmware() throws Exception
    {
        String settings = Files.readString(Path.of(SETTINGS));
        Files.writeString(Path.of(SETTINGS), settings.replace("TGL", "BXT"));
        assertTrue(assertThrows(Exception.class, () -> loadProject()).getMessage().contains("No valid firmware installed for platform BXT"));
        Files.writeString(Path.of(SETTINGS), settings.replace("TGL", "ADL"));
        assertTrue(assertThrows(Exception.class, () -> loadProject()).getMessage().contains("Invalid platform."));
    }

    @Test
    void tracksModifiedComponents() throws Exception
    {
        File source = new File(PROJECT + "/accel/accel.c");
        source.getParentFile().mkdirs();
        Files.writeString(source.toPath(), "int x;");
        Sensor accel = new Sensor(new SensorDataWrapper(new SensorData(), "accel", ComponentOwner.USER));
        ISSProjectData data = loadProject();
        data.initLists();
        data.addSelectedSensor(accel);
        ProjectModificationTracker tracker = data.getProjectModificationTracker();
        assertEquals(List.of("accel"), tracker.getModifiedComponents(CompilationMode.Debug));
        tracker.updateModificationData(CompilationMode.Debug);
        assertFalse(tracker.isProjectModified(CompilationMode.Debug));
        assertEquals(List.of("accel"), tracker.getModifiedComponents(CompilationMode.Release));

        ISSProjectData reloaded = loadProject();
        reloaded.initLists();
        reloaded.getSelectedSensors().add(accel);
        assertFalse(reloaded.getProjectModificationTracker().isProjectModified(CompilationMode.Debug));
        source.setLastModified(source.lastModified() + 2000);
        assertEquals(List.of("accel"), reloaded.getProjectModificationTracker().getModifiedComponents(CompilationMode.Debug));
    }

    @Test
    void managesInstalledFirmwares() throws Exception
    {
        ISSFirmwareConfiguration config = ISSFirmwareConfiguration.getInstance();
        Platform bxt = ManagerConfigs.getPlatformByName("BXT");
        assertEquals("5.1.1", ManagerConfigs.getDefaultFirmwareVersion(tgl).getVersion());
        Firmware added = new Firmware("3.0.7");
        added.setUserInstalled();
        config.addFirmware(bxt, added);
        config.setDefaultFirmwareVersion("5.1.2", tgl);
        config.removeFirmware(tgl, new Firmware("5.1.1"));

        ISSFirmwareConfiguration.getInstance(ManagerFileUtils.FDK_ECLIPSE_CONFIG_FOLDER());
        assertEquals("[5.1.2]", ManagerConfigs.getFirmwares(tgl).toString());
        assertEquals("5.1.2", ManagerConfigs.getDefaultFirmwareVersion(tgl).getVersion());
        assertEquals(ManagerFileUtils.FDK_TOOLS_VERSION_FOLDER(bxt) + File.separator + "3.0.7", ManagerConfigs.getFirmwares(bxt).get(0).getPath());
        ISSFirmwareConfiguration.getInstance().removeAllFirmwares(bxt);
        assertNull(ISSFirmwareConfiguration.getInstance(ManagerFileUtils.FDK_ECLIPSE_CONFIG_FOLDER()).getFirmwares("BXT"));
    }

    @Test
    void readsApiVersionAndComparesVersions()
    {
        APIVersion api = ManagerConfigs.getFirmwareByVersion(tgl, "5.1.1").getAPIVersion();
        assertEquals(new APIVersion(2, 3, 4), api);
        assertTrue(api.compatibleTo(APIVersion.valueOf("2.0.0")));
        assertFalse(api.compatibleTo(ManagerConfigs.getFirmwareByVersion(tgl, "5.1.2").getAPIVersion()));
        assertEquals("5.1.42.3", BuildVersion.parseVersion("TOSTRING(VER_MAJOR).TOSTRING(VER_MINOR).TOSTRING(VER_FDK).3", tgl).toString());
        assertTrue(BuildVersion.valueOf("5.1.0.9").compareTo(BuildVersion.valueOf("5.1.0.10")) < 0);
    }

    @Test
    void mapsSensorDefinitions() throws Exception
    {
        SensorsDefinitionsMapping mapping = SensorsDefinitionsMapping.getInstance();
        assertEquals("{65=LIGHT_AMBIENTLIGHT, 300=ACME_SENSOR}", mapping.getPhysicalSensorTypesDefinitions(tgl).getForwardMap().toString());
        assertEquals(Integer.valueOf(200), mapping.getVirtualSensorTypesDefinitions(tgl).getBackward("DEVICE_ORIENTATION"));
        assertEquals("{1=Intel, 2=Bosch, 9=Acme}", mapping.getVendorsDefinitions(tgl).getForwardMap().toString());
        assertEquals("{7=BH1750}", mapping.getModelsByVendorAndType("Bosch", "LIGHT_AMBIENTLIGHT", true, tgl).getForwardMap().toString());
        assertEquals("{7=BH1750, 8=ALS_FUSION}", mapping.getModelsByVendorAndType("Bosch", "LIGHT_AMBIENTLIGHT", false, tgl).getForwardMap().toString());
        assertEquals(List.of("LUX"), mapping.getUnitsDefinitions(tgl));
        assertEquals("void on_data(int)", mapping.getCallbacksDefinitions(tgl).get("on_data"));
        assertEquals(List.of(3), mapping.getIntelImplementedFormats("65", ObjectTypes.PHYSICAL, tgl));
        assertEquals(List.of(), mapping.getIntelImplementedFormats("65", ObjectTypes.VIRTUAL, tgl));
    }

    @Test
    void writesAppConfigAndGeneralSettings() throws Exception
    {
        AppData app = new AppData("blinky");
        app.setPlatform(tgl);
        app.setSelected(true);
        new File(PROJECT + "/blinky").mkdirs();
        ISSApps.createConfigFile(app, PROJECT + "/blinky");
        assertTrue(ManagerFileUtils.isAppFolder("blinky", PROJECT));
        AppData read = ISSApps.parseConfigFile(ManagerFileUtils.getAppConfigFile("blinky", PROJECT));
        assertEquals("5.1.42.1", read.getVersion());
        assertEquals(app, read);
        assertTrue(read.getSelected());

        GeneralSettings settings = GeneralSettings.getInstance();
        settings.updateGeneralSettings(SettingsPrompt.Yes, false, true, true, false);
        settings.createGeneralSettingsFile();
        settings.loadGeneralSettings();
        assertEquals(SettingsPrompt.Yes, settings.isSaveBeforeBuild());
        assertFalse(settings.isValidatePdtOnRun());
        assertFalse(settings.isRunTroubleshooterBeforeRunDebug());
    }

    @Test
    void readsFdkLayoutAndLogs() throws Exception
    {
        assertEquals("5.1.0.42", ManagerUtils.getFdkVersion());
        // FDK_JAVA_HOME is not set here
        assertEquals(ManagerFileUtils.getFDKDir() + "\\TGL\\build.bat", ManagerUtils.replaceVarsInPath("<INTEL_ISS_FDK>\\<Platform>\\build.bat", tgl));
        ManagerFileUtils.createUserInstalledSensorsFolder();
        assertTrue(new File(ManagerFileUtils.getUserInstalledincludesFolder(tgl)).isDirectory());
        assertEquals(2, ManagerXMLUtils.getXMLElements(ManagerFileUtils.getUserInstalledSensorsFilePath(), "Platform").getLength());
        Document document = ManagerXMLUtils.getNewDocument();
        ManagerXMLUtils.getXMLElements(ManagerFileUtils.getUserInstalledSensorsFilePath(), "Platform", document);
        assertEquals(2, document.getElementsByTagName("Platform").getLength());

        ManagerXMLUtils.changeElementContent(SETTINGS, "ProjectName", "renamed");
        assertEquals("renamed", loadProject().getProjectName());

        LogManager.setup(DIR);
        LogManager.log("built");
        assertTrue(Files.readString(Path.of(DIR, "log.html")).contains("<td>built</td>"));
        assertTrue(Files.readString(Path.of(DIR, "log.txt")).contains("built"));
    }
}
