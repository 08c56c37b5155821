/*
 * Loads the settings of the project folder given as the first argument and prints the project's
 * name, platform, firmware and symbols. It then prints every configured platform with its
 * firmwares and default firmware, and the sensor-definition maps for the project's platform. Last,
 * it writes the settings back. The calls reach static configuration and mapping singletons rather
 * than passing objects between them, and only the loaded project data carries through from the
 * load to the save.
 */
package manager.example;

import java.io.File;

import manager.common.SensorsDefinitionsMapping;
import manager.configure.Firmware;
import manager.configure.Platform;
import manager.project.ISSProjectData;
import manager.utils.ManagerConfigs;
import manager.utils.ManagerFileUtils;

/**
 * Loads a project's settings, lists the platforms and firmwares of the FDK, maps the sensor definitions of the
 * project's platform and saves the project back. The argument is the project folder (for example the one that
 * {@link SampleFdk} makes); INTEL_ISS_FDK and INTEL_ISS_FDK_USER_DATA give the FDK.
 */
public class ManagerExample
{
    public static void main(String[] args)
        throws Exception
    {
        // The first argument is required; without it this line throws
        // ArrayIndexOutOfBoundsException.
        String project = args[0];
        // Joined with '\' the way the FDK joins its paths, not with File.separator.
        String settings = project + "\\settings\\" + ManagerFileUtils.PROJECT_SETTINGS_FILE_NAME;
        ISSProjectData data = ISSProjectData.getProjectDataFromXml(settings, project, new File(project).getParent());
        data.setProjectPath(project);
        Platform platform = data.getPlatform();
        System.out.println("Project " + data.getProjectName() + " (" + data.getProjectDescription() + "): platform "
                + platform.getName() + ", firmware " + data.getFwVersion() + ", symbols " + data.getAdditionalSymbols());

        // For a platform whose firmware configuration cannot be read this prints null, because
        // ManagerConfigs turns the failure into null; the platform list itself comes back empty in
        // that case.
        for (Platform plat : ManagerConfigs.getPlatforms())
        {
            System.out.println("Platform " + plat.getName() + " (" + plat.getExternalName() + ", ISS " + plat.getIssVersion()
                    + "): firmwares " + ManagerConfigs.getFirmwares(plat) + ", default " + ManagerConfigs.getDefaultFirmwareVersion(plat));
        }
        Firmware firmware = data.getFirmware();
        System.out.println("Firmware " + firmware + " in " + firmware.getPath() + ", API " + firmware.getAPIVersion());

        SensorsDefinitionsMapping mapping = SensorsDefinitionsMapping.getInstance();
        System.out.println("Physical sensor types " + mapping.getPhysicalSensorTypesDefinitions(platform).getForwardMap());
        System.out.println("All sensor types " + mapping.getVirtualSensorTypesDefinitions(platform).getForwardMap());
        System.out.println("Vendors " + mapping.getVendorsDefinitions(platform).getForwardMap());
        // Looks up one vendor and sensor type by their names; SampleFdk's FDK definitions give
        // that vendor two models under that type, one physical and one not.
        System.out.println("Bosch LIGHT_AMBIENTLIGHT models "
                + mapping.getModelsByVendorAndType("Bosch", "LIGHT_AMBIENTLIGHT", false, platform).getForwardMap());
        System.out.println("Field ids " + mapping.getFieldIdsDefinitions(platform) + ", units " + mapping.getUnitsDefinitions(platform)
                + ", callbacks " + mapping.getCallbacksDefinitions(platform));

        ISSProjectData.saveProjectData(data, "1.0.0");
        System.out.println("Saved " + ManagerFileUtils.getISSProjectSettingsFilePath(data));
    }
}
