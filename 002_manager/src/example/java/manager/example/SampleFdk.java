/*
 * make fills the given folder with a fixed set of files: the platform, firmware and vendor
 * configurations, a versions file, a sensor API header for one firmware, the FDK sensor
 * definitions for the second platform, extra definitions in the user-data folder and a project
 * settings file. Every file goes through write, which creates the missing parent folders first, so
 * the order of the writes does not matter.
 */
package manager.example;

import java.io.File;
import java.nio.file.Files;

/**
 * Makes a sample FDK folder for {@link ManagerExample}: &lt;dir&gt;/fdk is INTEL_ISS_FDK, &lt;dir&gt;/user is
 * INTEL_ISS_FDK_USER_DATA and &lt;dir&gt;/proj is an FDK project on TGL. The FDK joins its paths with '\', so
 * most of these files are named with '\' in them, as the manager looks for them.
 */
public class SampleFdk
{
    public static void main(String[] args)
        throws Exception
    {
        // args[0] names the folder to fill and is required.
        make(args[0]);
        System.out.println("Sample FDK folder made in " + args[0]);
    }

    public static void make(String dir)
        throws Exception
    {
        String fdk = dir + "/fdk";
        // Mixes '\' and '/': where '\' is not a separator the '\' parts stay inside a single
        // folder name, and the trailing '/' lets the file names below be appended directly.
        String config = fdk + "\\Tools\\EclipsePlugin\\Configure/";
        // mkdirs results are ignored, so folders that already exist are fine.
        new File(fdk).mkdirs();
        new File(dir + "/user").mkdirs();
        new File(dir + "/proj").mkdirs();
        // On a system that separates with '/', this makes a sibling folder whose name holds a
        // backslash, not a child of proj; the settings file below is written into it.
        new File(dir + "/proj\\settings").mkdirs();

        write(config + "platform.xml", "<FDKPlatformConfiguration version=\"1\">\n"
                + "<platform><name>BXT</name><externalName>Broxton</externalName><value>3.0</value><folder>bxt_a</folder></platform>\n"
                + "<platform><name>TGL</name><externalName>Tiger Lake</externalName><value>5.1</value><folder>tgl_b</folder></platform>\n"
                + "</FDKPlatformConfiguration>\n");
        // Only the second platform gets firmwares: two versions, one flagged USER and one flagged
        // FDK; the first platform has none listed.
        write(config + "firmware.xml", "<ISSFirmwareConfiguration version=\"1\">\n<platform name=\"TGL\">\n"
                + "<firmware><version>5.1.2</version><flag>USER</flag></firmware>\n"
                + "<firmware><version>5.1.1</version><flag>FDK</flag></firmware>\n"
                + "</platform>\n</ISSFirmwareConfiguration>\n");
        write(config + "vendors.xml", "<Vendors><Vendor VendorId=\"1\" VendorName=\"Intel\"/><Vendor VendorId=\"2\" VendorName=\"Bosch\"/></Vendors>\n");
        write(fdk + "\\versions.txt", "MAJOR: 5\nMINOR: 1\nFW_RANGE: 0\nBUILD: 42\n");
        // The header exists only for version 5.1.1, the firmware that the project settings below
        // select.
        write(fdk + "\\Tools\\EclipsePlugin\\FDKTools\\/versions/TGL/5.1.1/include/sensor_app/sc_api.h",
                "#define SC_SENSOR_CORE_API_VER_MAJOR 2\n#define SC_SENSOR_CORE_API_VER_MINOR 3\n#define SC_SENSOR_CORE_API_VER_PATCH 4\n");
        write(fdk + "\\Tools\\PDTEditor\\TGL\\ISS_Sensor_Definitions.xml", "<ISS>\n"
                + "<SensorType flag=\"PHYSICAL\" SensorTypeId=\"65\" Name=\"LIGHT_AMBIENTLIGHT\"/>\n"
                + "<SensorType flag=\"VIRTUAL\" SensorTypeId=\"200\" Name=\"DEVICE_ORIENTATION\"/>\n"
                + "<SensorVendors><Vendor VendorId=\"2\" VendorName=\"Bosch\"><SensorType SensorTypeId=\"65\">\n"
                + "<Model ModelId=\"7\" ModelName=\"BH1750\" isPhysical=\"true\" Flags=\"0\"/>\n"
                + "<Model ModelId=\"8\" ModelName=\"ALS_FUSION\" isPhysical=\"false\" Flags=\"0\"/>\n"
                + "</SensorType></Vendor></SensorVendors>\n"
                + "<Usage>1028</Usage><Unit>LUX</Unit><Callback Name=\"on_data\" Prototype=\"void on_data(int)\"/>\n"
                + "<CalibrationFormats><CalibrationSensorType SensorTypeId=\"65\" physical=\"1\"><FormatId>3</FormatId></CalibrationSensorType></CalibrationFormats>\n"
                + "</ISS>\n");
        // Puts one extra physical sensor type and one extra vendor in the user-data folder, apart
        // from the FDK's own definitions.
        write(dir + "/user\\EclipsePlugin\\\\ISS_Sensor_Definitions.xml", "<ISS>\n"
                + "<SensorType flag=\"PHYSICAL\" SensorTypeId=\"300\" Name=\"ACME_SENSOR\"/>\n"
                + "<SensorVendors><Vendor VendorId=\"9\" VendorName=\"Acme\"/></SensorVendors>\n</ISS>\n");
        // The project picks the second platform and firmware 5.1.1, with one include path and two
        // symbols.
        write(dir + "/proj\\settings\\ISSProjectSettings.xml", "<ISSProjectSettings>\n"
                + "<ProjectName>demo</ProjectName><ProjectDescription>A sample project</ProjectDescription>\n"
                + "<Platform>TGL</Platform><ExecutionEnvironment>SILICON</ExecutionEnvironment>\n"
                + "<AlwaysResetEmulauncher>false</AlwaysResetEmulauncher><LoadInstalledSensors>true</LoadInstalledSensors>\n"
                + "<AdjustEmulauncherSettings>false</AdjustEmulauncherSettings>\n"
                + "<AdditionalIncludePaths><IncludePath><Path>inc</Path><SaveOption>0</SaveOption></IncludePath></AdditionalIncludePaths>\n"
                + "<AdditionalSymbols><Symbol Name=\"DEBUG\" Value=\"1\"/><Symbol Name=\"VER_FDK\" Value=\"1\"/></AdditionalSymbols>\n"
                + "<BuildSetting><FullBuild>false</FullBuild><Firmware>5.1.1</Firmware></BuildSetting>\n"
                + "</ISSProjectSettings>\n");
    }

    private static void write(String path, String text)
        throws Exception
    {
        new File(path).getParentFile().mkdirs();
        // Files.writeString writes UTF-8 and replaces any existing file, so running make again
        // overwrites every file with the same text.
        Files.writeString(new File(path).toPath(), text);
    }
}
