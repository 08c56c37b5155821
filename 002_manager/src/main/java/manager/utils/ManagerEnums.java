package manager.utils;

import java.util.ArrayList;

public class ManagerEnums {

	/**
	 * Enum that indicate Error prompt level. Depending on this, the user is able to view details about the error and can also perform actions
	 */
	public enum TroubleshooterCriticalLevel {

		/**
		 * Critical Level - <code>Undefined</code>. Means that the error is critical and cannot be fixed by the user. Mainly used when issue is related to most of the object in
		 * the same category.
		 */
		Undefined(3),

		/**
		 * Critical Level - <code>Critical</code>. Means that the error is critical and cannot be fixed by the user
		 */
		Critical(2),

		/**
		 * Critical Level - <code>Medium</code>. Means that the error cannot prevent the compilation but can cause runtime issues. User can't fix it in the Framework, but he
		 * can decide to ignore the error and continue to work.
		 */
		Medium(1),

		/**
		 * Critical Level - Low. Means that the error is not critical. User will not be prompted.
		 */
		Low(0);

		private int value;

		private TroubleshooterCriticalLevel(int val) {
			this.value = val;
		}

		/**
		 * Get Critical level value
		 * @return critical level value
		 */
		public int getValue() {
			return this.value;
		}

		/**
		 * Get Critical level enum by number
		 * @param num - integer number, representing critical level
		 * @return return CritialLevel enum
		 */
		public static TroubleshooterCriticalLevel getValueByNum(int num) {
			for (TroubleshooterCriticalLevel level : TroubleshooterCriticalLevel.values()) {
				if (level.value == num) {
					return level;
				}
			}
			return null;
		}
	};

	/**
	 * Enum for impact of an error.
	 */
	public enum TroubleshooterImpact {

		/**
		 * Impact - <code>RUNNING</code>. Used when FDK is not able to match the scenario, when user needs to create the script that will handle it.
		 */
		RUNNING,
		/**
		 * Impact - <code>DEBUGGING</code>.
		 */
		DEBUGGING,
		/**
		 * Impact - <code>COMPILATION</code>. Used when there is an issue in a sensor, a library, data rate or a settings, but no change
		 *         in the overlay build configurations by the user
		 */
		COMPILATION,
		/**
		 * Impact - <code>DOC</code>. Used when the issue is related to documentation
		 */
		DOC;
	}

	/**
	 * Enum for component entitled picking algorithm in IDE
	 */
	public enum ComponentName {
		/**
		 * Sensor
		 */
		SENSOR("sensor"),

		/**
		 * Library
		 */
		LIBRARY("library"),

		/**
		 * Sensors
		 */
		SENSORS("sensors"),

		/**
		 * Libraries
		 */
		LIBRARIES("libraries"),
		
		/**
		 * App
		 */
		APP("app"),
		
		/**
		 * Apps
		 */
		APPS("apps");

		private String friendlyName;

		/**
		 * Constructor of internal private enum
		 * 
		 * @param name
		 *            - component friendly name
		 */

		private ComponentName(String name) {
			this.friendlyName = name;
		}

		public static ComponentName getValueByFriendlyName(String name) {
			for (ComponentName comp : ComponentName.values()) {
				if (comp.getFriendlyName().toLowerCase().equals(name.toLowerCase())) {
					return comp;
				}
			}
			return null;
		}

		/**
		 * Get internal string value
		 * 
		 * @return string value
		 */
		public String getFriendlyName() {
			return this.friendlyName;
		}

	}

	/**
	 * Connection Type enumerator
	 */
	public enum ConnectionType {
		/**
		 * Connection type - <code>NETWORK</code>. Used for connection on Silicon or Simics over a network
		 */
		NETWORK,
		/**
		 * Connection type - <code>ADB</code>. Used for connection on Galileo over ADB
		 */
		ADB;

		/**
		 * Get ConnectionType enum by string value
		 * 
		 * @param name
		 *            - connection type as a string
		 * @return an element of the enum, or null if the input is invalid
		 */
		public static ConnectionType getValueByName(String name) {
			for (ConnectionType type : ConnectionType.values()) {
				if (type.name().toLowerCase().equals(name.toLowerCase())) {
					return type;
				}
			}
			return null;
		}
	}

	/**
	 * System event enumerator
	 */
	public enum SystemEvents {
		/**
		 * System event <code>WORKITEM_RESULT</code>.
		 */
		WORKITEM_RESULT(1, "Work Item Result"),
		/**
		 * System event <code>TIMER_EXPIRED</code>.
		 */
		TIMER_EXPIRED(2, "Timer Expired");

		private int value;
		private String friendlyName;

		private SystemEvents(int val, String friendlyName) {
			this.value = val;
			this.friendlyName = friendlyName;
		}

		/**
		 * Get internal value
		 * 
		 * @return value as a integer
		 */
		public int getValue() {
			return this.value;
		}

		/**
		 * Get internal friendly name of event
		 * 
		 * @return friendly name as a String
		 */
		public String getFriendlyName() {
			return this.friendlyName;
		}

		/**
		 * Get SystemEvent enum by string value
		 * 
		 * @param name
		 *            - system event as a string
		 * @return an element of the enum, or null if the input is invalid
		 */
		public static SystemEvents getValueByName(String name) {
			for (SystemEvents event : SystemEvents.values()) {
				if (event.name().toLowerCase().equals(name.toLowerCase())) {
					return event;
				}
			}
			return null;
		}

		/**
		 * Get array of all friendly name in the enum
		 * 
		 * @return array of friendly names of all items in enum
		 */
		public static String[] getFriendlyNames() {
			ArrayList<String> names = new ArrayList<String>();
			for (SystemEvents event : SystemEvents.values()) {
				names.add(event.getFriendlyName());
			}
			return names.toArray(new String[names.size()]);
		}

		/**
		 * Get array of all names in the enum
		 * 
		 * @return array of strings that represent each of the values in the enum
		 */
		public static String[] getNames() {
			ArrayList<String> names = new ArrayList<String>();
			for (SystemEvents event : SystemEvents.values()) {
				names.add(event.name());
			}
			return names.toArray(new String[names.size()]);
		}

		/**
		 * Get SystemEvent enum by integer value
		 * 
		 * @param value
		 *            - system event as an integer
		 * @return an element of the enum, or null if the input is invalid
		 */
		public static SystemEvents getSystemEventByValue(int value) {
			for (SystemEvents entry : SystemEvents.values()) {
				if (entry.value == value) {
					return entry;
				}
			}
			return null;
		}

	}

	/**
	 * Field Types enumerator
	 */
	public enum FieldTypes {
		/**
		 * Field represents an int8
		 */
		INT8(0),
		/**
		 * Field represents an int16
		 */
		INT16(1),
		/**
		 * Field represents an int32
		 */
		INT32(2),
		/**
		 * Field represents an uint8
		 */
		UINT8(3),
		/**
		 * Field represents an uint16
		 */
		UINT16(4),
		/**
		 * Field represents an uint32
		 */
		UINT32(5);

		private int value;

		private FieldTypes(int val) {
			this.value = val;
		}

		/**
		 * Get internal value
		 * 
		 * @return value as a integer
		 */
		public int getValue() {
			return this.value;
		}

		/**
		 * Get FieldTypes enum of corresponding field type
		 * 
		 * @param name
		 *            - field type as a string
		 * @return an element of the enum representing the field, or null if the name is invalid
		 */
		public static FieldTypes getValueByName(String name) {
			for (FieldTypes fieldType : FieldTypes.values()) {
				if (fieldType.name().toLowerCase().equals(name.toLowerCase())) {
					return fieldType;
				}
			}
			return null;
		}

		/**
		 * Get array of all names in the enum
		 * 
		 * @return array of strings that represent each of the values in the enum
		 */
		public static String[] getNames() {
			ArrayList<String> names = new ArrayList<String>();
			for (FieldTypes fieldType : FieldTypes.values()) {
				names.add(fieldType.name());
			}
			return names.toArray(new String[names.size()]);
		}

		/**
		 * Get FieldTypes enum by integer value
		 * 
		 * @param val
		 *            - field type as an integer
		 * @return an element of the enum, or null if the input is invalid
		 */
		public static FieldTypes getFieldTypeByValue(int val) {
			for (FieldTypes type : FieldTypes.values()) {
				if (type.value == val) {
					return type;
				}
			}
			return null;
		}

	}

	/**
	 * Executions Environment enumerator
	 */
	public enum ExecutionEnvironments {
		/**
		 * Simics Execution Environment
		 */
		SIMICS(0, "Simics", "simics"),
		/**
		 * Galileo Full Execution Environment
		 */
		GALILEO_FULL(1, "Galileo Full", "galileo"),
		/**
		 * Galileo Light Execution Environment
		 */
		GALILEO_LITE(2, "Galileo Lite", "galileo"),
		/**
		 * Silicon Execution Environment
		 */
		SILICON(3, "Silicon", "silicon");

		private int value;
		private String frienlyName;
		private String PDTExName;

		private ExecutionEnvironments(int value, String friendlyName, String PDTExName) {
			this.value = value;
			this.frienlyName = friendlyName;
			this.PDTExName = PDTExName;
		}

		/**
		 * Get environment value
		 * 
		 * @return environment value
		 */
		public int getValue() {
			return this.value;
		}

		/**
		 * Get name of environment that is used in PDTEx generation
		 * 
		 * @return PDTEx generation name
		 */
		public String getPDTExName() {
			return this.PDTExName;
		}

		/**
		 * Get friendly name of environment
		 * 
		 * @return friendly name
		 */
		public String getFriendlyName() {
			return this.frienlyName;
		}

		/**
		 * Get environment by name
		 * 
		 * @param name
		 *            - environment name
		 * @return environment enum
		 */
		public static ExecutionEnvironments getValueByName(String name) {
			for (ExecutionEnvironments env : ExecutionEnvironments.values()) {
				if (env.name().toLowerCase().equals(name.toLowerCase())) {
					return env;
				}
			}
			return null;
		}

		/**
		 * Get environment by the name that is used in PDTEx generation
		 * 
		 * @param PDTExName
		 *            - PDTEx generation name
		 * @return environment enum
		 */
		public static ExecutionEnvironments getValueByPDTExName(String PDTExName) {
			for (ExecutionEnvironments env : ExecutionEnvironments.values()) {
				if (env.PDTExName.toLowerCase().equals(PDTExName.toLowerCase())) {
					return env;
				}
			}
			return null;
		}

		/**
		 * Get environment by friendly name
		 * 
		 * @param name
		 *            - environment friendly name
		 * @return environment enum
		 */
		public static ExecutionEnvironments getValueByFriendlyName(String name) {
			for (ExecutionEnvironments env : ExecutionEnvironments.values()) {
				if (env.frienlyName.toLowerCase().equals(name.toLowerCase())) {
					return env;
				}
			}
			return null;
		}

		/**
		 * Get friendly names for all environments
		 * 
		 * @return array of all friendly names
		 */
		public static String[] getFriendlyNames() {
			ArrayList<String> names = new ArrayList<String>();
			for (ExecutionEnvironments env : ExecutionEnvironments.values()) {
				names.add(env.getFriendlyName());
			}
			return names.toArray(new String[names.size()]);
		}

	}

	/**
	 * Bus Types enumerator
	 */
	public enum BusTypes {
		/**
		 * I2C Bus
		 */
		I2C(0),
		/**
		 * UART Bus
		 */
		UART(1),
		/**
		 * SPI Bus
		 */
		SPI(2),
		/**
		 * I3C Bus
		 */
		I3C(3),
		/**
		 * IIPC Bus
		 */
		IIPC(4);
		
		private int value;

		private BusTypes(int val) {
			this.value = val;
		}

		/**
		 * Get Bus type integer value
		 * 
		 * @return bus type value
		 */
		public int getValue() {
			return this.value;
		}

		/**
		 * Get bus type enum using string name
		 * 
		 * @param name
		 *            - bus type as a string
		 * @return bus type of an element of the enum. Or null if no match is found
		 */
		public static BusTypes getValueByName(String name) {
			for (BusTypes bus : BusTypes.values()) {
				if (bus.name().toLowerCase().equals(name.toLowerCase())) {
					return bus;
				}
			}
			return null;
		}

	}

	/**
	 * Version fields enumerator
	 */
	public enum VersionField {
		/**
		 * .properties file major version field
		 */
		MajorVersion("MAJOR"),
		/**
		 * .properties file minor version field
		 */
		MinorVersion("MINOR"),
		/**
		 * .properties file firmware range version field
		 */
		FwRangeVersion("FW_RANGE"),
		/**
		 * .properties file FDK build version field
		 */
		FdkBuildVersion("BUILD");

		private String name;

		private VersionField(String name) {
			this.name = name;
		}

		/**
		 * Get a valid key within the .properties files in string representation
		 * 
		 * @return field name as a string
		 */
		public String getName() {
			return this.name;
		}
	}

	/**
	 * Sensitivity Types enumerator
	 */
	public enum SensitivityTypes {
		/**
		 * 8 bit unsigned integer
		 */
		UINT8(0, 8),
		/**
		 * 16 bit unsigned integer
		 */
		UINT16(1, 16),
		/**
		 * 24 bit unsigned integer
		 */
		UINT24(2, 24),
		/**
		 * 32 bit unsigned integer
		 */
		UINT32(3, 32);

		private int value;
		private int bits;

		private SensitivityTypes(int val, int bits) {
			this.value = val;
			this.bits = bits;
		}

		/**
		 * Get internal value
		 * 
		 * @return integer type value or internal Id
		 */
		public int getValue() {
			return this.value;
		}

		/**
		 * Get number of bits for it
		 * 
		 * @return number of bits to represent this type
		 */
		public int getBits() {
			return this.bits;
		}

		/**
		 * Get SensitivityTypes enum by name
		 * 
		 * @param name
		 *            - sensitivity type as a string
		 * @return type if it's found, otherwise returns null
		 */
		public static SensitivityTypes getValueByName(String name) {
			for (SensitivityTypes sensitivityType : SensitivityTypes.values()) {
				if (sensitivityType.name().toLowerCase().equals(name.toLowerCase())) {
					return sensitivityType;
				}
			}
			return null;
		}

		/**
		 * Get array of all names in the enum
		 * 
		 * @return array of strings that represent each of the values in the enum
		 */
		public static String[] getNames() {
			ArrayList<String> names = new ArrayList<String>();
			for (SensitivityTypes sensitivityType : SensitivityTypes.values()) {
				names.add(sensitivityType.name());
			}
			return names.toArray(new String[names.size()]);
		}

		/**
		 * Get the sensitivity type enum by its internal id
		 * @param val - integer id
		 * @return SensitivityType enum if the id is found, null otherwise 
		 */
		public static SensitivityTypes getSensitivityTypeByValue(int val) {
			for (SensitivityTypes type : SensitivityTypes.values()) {
				if (type.value == val) {
					return type;
				}
			}
			return null;
		}
	}

	/**
	 * Output File Type enumerator<br>
	 */
	public enum OutputFileType {
		/**
		 * PDT File
		 */
		PDT("PDT", ""),
		/**
		 * PDT + trace Package
		 */
		PDT_NVAR("NVAR package (PDT + trace)", ""),
		/**
		 * Binary Elf File
		 */
		ELF(".elf file", ".elf"),
		/**
		 * Binary map file
		 */
		MAP(".map file", ".map"),
		/**
		 * Binary image file
		 */
		IMAGE("Image", ".bin"),
		/**
		 * Binary compressed image
		 */
		IMAGE_COMPRESSED("Compressed image", ".bin");

		private String friendlyName;
		private String extension;

		private OutputFileType(String friendlyName, String extension) {
			this.friendlyName = friendlyName;
			this.extension = extension;
		}

		/**
		 * Get Output file type enum by friendly name
		 * 
		 * @param fName
		 *            - output type as a string
		 * @return returns output type enum if the string is an entry, null otherwise
		 */
		public static OutputFileType getValueByFriendlyName(String fName) {
			for (OutputFileType fileType : OutputFileType.values()) {
				if (fileType.getFriendlyName().toLowerCase().equals(fName.toLowerCase())) {
					return fileType;
				}
			}
			return null;
		}

		/**
		 * Get Output file type by name
		 * 
		 * @param name
		 *            - Output file type enum name
		 * @return Output file type enum
		 */
		public static OutputFileType getValueByName(String name) {
			for (OutputFileType fileType : OutputFileType.values()) {
				if (fileType.name().toLowerCase().equals(name.toLowerCase())) {
					return fileType;
				}
			}
			return null;
		}

		/**
		 * Get friendly name of internal output file type
		 * 
		 * @return friendly name as a string
		 */
		public String getFriendlyName() {
			return this.friendlyName;
		}

		/**
		 * Get file extension of internal output file type
		 * 
		 * @return extension as a string
		 */
		public String getExtension() {
			return this.extension;
		}
	}

	/**
	 * Compilation modes
	 */
	public enum CompilationMode {

		/**
		 * Debug mode setup
		 */
		Debug(0, "Debug"),

		/**
		 * Release mode setup
		 */
		Release(1, "Release");

		private int value;
		private String friendlyName;

		private CompilationMode(int val, String name) {
			this.value = val;
			this.friendlyName = name;
		}

		/**
		 * Get value of the Compilation Mode.
		 * @return - value of the Compilation Mode
		 */
		public int getValue() {
			return this.value;
		}

		/**
		 * Get friendly name of Compilation Mode
		 * 
		 * @return friendly name of Compilation Mode
		 */
		public String getFriendlyName() {
			return this.friendlyName;
		}

		/**
		 * Get compilation mode by its name.
		 * @param name - name of the type of compilation mode
		 * @return compilation mode or null if name is incorrect
		 */
		public static CompilationMode getValueByName(String name) {
			for (CompilationMode conf : CompilationMode.values()) {
				if (conf.name().toLowerCase().equals(name.toLowerCase())) {
					return conf;
				}
			}
			return null;
		}
	}

	/**
	 * Reporting Mode enumerator
	 */
	public enum ReportingMode {
		/**
		 * Streaming Reporting Mode
		 */
		STREAMING(0, "Streaming"),
		/**
		 * Event Reporting Mode
		 */
		EVENT(1, "Event Driven"),
		/**
		 * State Reporting Mode
		 */
		STATE(2, "State Driven");

		private int value;
		String friendlyName;

		private ReportingMode(int val, String friendlyName) {
			this.value = val;
			this.friendlyName = friendlyName;
		}

		/**
		 * Get integer value of reporting mode
		 * 
		 * @return value as a integer
		 */
		public int getValue() {
			return this.value;
		}

		/**
		 * Get Reporting Mode enum by friendly name
		 * 
		 * @param name
		 *            - reporting type as a string
		 * @return returns Reporting Mode enum if the string is an entry, null otherwise
		 */
		public static ReportingMode getValueByFriendlyName(String name) {
			for (ReportingMode type : ReportingMode.values()) {
				if (type.friendlyName.toLowerCase().equals(name.toLowerCase())) {
					return type;
				}
			}
			return null;
		}

		/**
		 * Get array of all friendly names in the enum
		 * 
		 * @return array of strings that represent each of the values in the enum
		 */
		public static String[] getFriendlyNames() {
			ArrayList<String> names = new ArrayList<String>();
			for (ReportingMode mode : ReportingMode.values()) {
				names.add(mode.getFriendlyName());
			}
			return names.toArray(new String[names.size()]);
		}

		/**
		 * Get reporting mode friendly name
		 * 
		 * @return friendly name as a string
		 */
		public String getFriendlyName() {
			return this.friendlyName;
		}
	}

	/**
	 * Types of Reporter Flags
	 */
	public enum ReporterFlags {
		/**
		 * BEST - Best (Calibrated if available; Physical otherwise) Reporter Flag
		 */
		BEST(0, "Best (Calibrated if available; Physical otherwise)"),
		/**
		 * CALIBRATED - Calibrated - Calibrated Data Reporter Flag
		 */
		CALIBRATED(1, "Calibrated - Calibrated Data"),
		/**
		 * PHYSICAL - Physical - Raw Data Reporter Flag
		 */
		PHYSICAL(2, "Physical - Raw Data");

		private int value;
		private String friendlyName;

		private ReporterFlags(int val, String friendlyName) {
			this.value = val;
			this.friendlyName = friendlyName;
		}

		/**
		 * Get ReporterFlags integer value
		 * 
		 * @return value as a integer
		 */
		public int getValue() {
			return this.value;
		}

		/**
		 * Get ReporterFlags friendly name
		 * 
		 * @return friendly name as a String
		 */
		public String getFriendlyName() {
			return this.friendlyName;
		}

		/**
		 * Get ReporterFlags enum by string value
		 * 
		 * @param name
		 *            - type as a string
		 * @return an element of the enum, or null if the input is invalid
		 */
		public static ReporterFlags getValueByName(String name) {
			for (ReporterFlags reporterFlag : ReporterFlags.values()) {
				if (reporterFlag.name().toLowerCase().equals(name.toLowerCase())) {
					return reporterFlag;
				}
			}
			return null;
		}

		/**
		 * Get ReporterFlags enum by string friendly name
		 * 
		 * @param name
		 *            - reporting type as a string
		 * @return an element of the enum, or null if the input is invalid
		 */
		public static ReporterFlags getValueByFriendlyName(String name) {
			for (ReporterFlags reporterFlag : ReporterFlags.values()) {
				if (reporterFlag.friendlyName.toLowerCase().equals(name.toLowerCase())) {
					return reporterFlag;
				}
			}
			return null;
		}

		/**
		 * Get array of all names in the enum
		 * 
		 * @return array of strings that represent each of the values in the enum
		 */
		public static String[] getNames() {
			ArrayList<String> names = new ArrayList<String>();
			for (ReporterFlags reporterFlag : ReporterFlags.values()) {
				names.add(reporterFlag.name());
			}
			return names.toArray(new String[names.size()]);
		}

		/**
		 * Get array of all friendly names in the enum
		 * 
		 * @return array of strings that represent each of the values in the enum
		 */
		public static String[] getFriendlyNames() {
			ArrayList<String> friendlyNames = new ArrayList<String>();
			for (ReporterFlags reporterFlag : ReporterFlags.values()) {
				friendlyNames.add(reporterFlag.friendlyName);
			}
			return friendlyNames.toArray(new String[friendlyNames.size()]);
		}
	}

	/**
	 * The FlagValues enum enumerator
	 */
	public enum FlagValues {
		DEFINE_IN_PDT(2, "Define in PDT"), YES(0, "Yes"), NO(1, "No");

		private int value;
		String friendlyName;

		private FlagValues(int val, String friendlyName) {
			this.value = val;
			this.friendlyName = friendlyName;
		}

		/**
		 * Get Flag integer value
		 * 
		 * @return value as a integer
		 */
		public int getValue() {
			return this.value;
		}

		/**
		 * Get FlagValues enum by string value
		 * 
		 * @param name
		 *            - type as a string
		 * @return flag enum type if it's found, otherwise returns null
		 */
		public static FlagValues getValueByName(String name) {
			for (FlagValues type : FlagValues.values()) {
				if (type.name().toLowerCase().equals(name.toLowerCase())) {
					return type;
				}
			}
			return null;
		}

		/**
		 * Get FlagValues enum by friendly name
		 * 
		 * @param name
		 *            - flag friendly name as a string
		 * @return flag enum type if it's found, otherwise returns null
		 */
		public static FlagValues getValueByFriendlyName(String name) {
			for (FlagValues type : FlagValues.values()) {
				if (type.friendlyName.toLowerCase().equals(name.toLowerCase())) {
					return type;
				}
			}
			return null;
		}

		/**
		 * Get Flag friendly name
		 * 
		 * @return friendly name as a string
		 */
		public String getFriendlyName() {
			return this.friendlyName;

		}

		/**
		 * Get array of all friendly names in the enum
		 * 
		 * @return array of strings that represent each of the values in the enum
		 */
		public static String[] getFriendlyNames() {
			ArrayList<String> names = new ArrayList<String>();
			for (FlagValues version : FlagValues.values()) {
				names.add(version.getFriendlyName());
			}
			return names.toArray(new String[names.size()]);
		}
	}

	/**
	 * The Flags enum enumerator
	 */
	public enum Flags {
		SC_LUID_FLAG_NONE(0, "NONE", ""),
		SC_LUID_FLAG_CALIBRATED(1, "CALIBRATED", ""),
		SC_LUID_FLAG_PHYSICAL(2, "PHYSICAL", ""),
		SC_LUID_FLAG_MS_EXT(3, "MS_EXT", ""),
		SC_LUID_FLAG_ANDROID_EXT(4, "ANDROID_EXT", ""),
		SC_LUID_FLAG_SYNTHETIC(5, "SYNTHETIC", ""),
		reserved(6, "reserved", ""),													// Reserved
		SC_LUID_FLAG_NOT_EXPSOED(7, "NOT_EXPSOED", "SC_DESC_FLAG_NOT_EXPOSED"),
		SC_LUID_FLAG_CUSTOM(8, "CUSTOM", "SC_DESC_FLAG_HID_CUSTOM_SENSOR");

		private int value;
		String friendlyName;
		String descriptorName;

		private Flags(int val, String friendlyName, String descriptorName) {
			this.value = val;
			this.friendlyName = friendlyName;
			this.descriptorName = descriptorName;
		}

		/**
		 * Get Flag integer value
		 * 
		 * @return value as a integer
		 */
		public int getValue() {
			return this.value;
		}

		/**
		 * Get Flag friendly name
		 * 
		 * @return friendly name as a string
		 */
		public String getFriendlyName() {
			return this.friendlyName;
		}

		/**
		 * Get Flag name corresponding to HID descriptor
		 * 
		 * @return descriptor name as a string
		 */
		public String getDescriptorName() {
			return this.descriptorName;
		}

		/**
		 * Get Flag enum by string value
		 * 
		 * @param name
		 *            - type as a string
		 * @return flag enum type if it's found, otherwise returns null
		 */
		public static Flags getValueByName(String name) {
			for (Flags type : Flags.values()) {
				if (type.name().toLowerCase().equals(name.toLowerCase())) {
					return type;
				}
			}
			return null;
		}
	}

	/**
	 * Message box type enumerator
	 */
	public enum MessageTypes {
		/**
		 * Information type message box
		 */
		INFORMATION,
		/**
		 * Error type message box
		 */
		ERROR,
		/**
		 * Question type message box
		 */
		QUESTION,
		/**
		 * Warning type message box
		 */
		WARNING;
	}

	/**
	 * this enum represents possible error during package or file naming check.
	 */
	public enum NAMING_ERROR {

		OK,
		IDENTIFIER_IS_EMPTY,
		IDENTIFIER_STARTS_WITH_DIGIT,
		IDENTIFIER_STARTS_WITH_ILLEGAL_CHAR,
		IDENTIFIER_CONTAINS_DIGIT,
		IDENTIFIER_IS_RESERVED_WORD,
		PACKAGE_STARTS_OR_ENDS_WITH_DOT,
		INTEL_RESERVED_PACKAGE_NAME,
		IDENTIFIER_CONTAINS_NOT_LETTER_DIGIT;

		// private field for converting to text (using toString method)
		// if true then to split the text into more lines
		boolean _toSplit = false;

		/**
		 * set to <code>true<code> if you want that the string (see {@link toString}) contains splitted  into 2 lines.
		 * @param toSplit
		 */
		public void setToSplit(boolean toSplit) {
			this._toSplit = toSplit;
		}

		/**
		 * converting this to some readable text. For example of splitting see {@link setToSplit}
		 */
		@Override
		public String toString() {
			String res = "";
			switch (this) {
				case OK:
					res = "OK";
					break;
				case IDENTIFIER_IS_EMPTY:
					res = "must not be empty.";
					break;
				case IDENTIFIER_STARTS_WITH_DIGIT:
					res = "must not start" + ((_toSplit) ? "\n" : " ") + "with a digit.";
					break;
				case IDENTIFIER_STARTS_WITH_ILLEGAL_CHAR:
					res = "must not start" + ((_toSplit) ? "\n" : " ") + "with an illegal character.";
					break;
				case IDENTIFIER_IS_RESERVED_WORD:
					res = "must not be a reserved word.";
					break;
				case IDENTIFIER_CONTAINS_NOT_LETTER_DIGIT:
					res = "must contain only" + ((_toSplit) ? "\n" : " ") + "alphanumeric characters.";
					break;
				default:
					break;
			}
			return res;
		}
	}

	/**********************************************************************************
	 *** =======================				File Dialog		============================
	 **********************************************************************************/
	public enum PathDialogTarget {
		Include,
		Object,
		BuildScript,
		ComponentLocation,
		OutputPath;
	};

	/**
	 * Save path into the project/file
	 */
	public enum PathSaveOption {
		PROJECT(0, "Project"), WORKSPACE(1, "Workspace"), FULL(2, "Root");
		private int value;
		private String name;

		public String getName() {
			return this.name;
		}

		private PathSaveOption(int val, String name) {
			this.value = val;
			this.name = name;
		}

		/**
		 * @param value - get enum elements by value
		 * @return save option by value
		 */
		public static PathSaveOption getSaveOptionByValue(int value) {
			for (PathSaveOption val : PathSaveOption.values()) {
				if (val.value == value) {
					return val;
				}
			}
			return null;
		}

		/**
		 * @param name - get enum elements by name
		 * @return save option by name
		 */
		public static PathSaveOption getValueByName(String name) {
			for (PathSaveOption option : PathSaveOption.values()) {
				if (option.name.toLowerCase().equals(name.toLowerCase())) {
					return option;
				}
			}
			return null;
		}

		/**
		 * @return numerical value of the save option
		 */
		public int getValue() {
			return this.value;
		}
	};

	/**********************************************************************************
	 *** =======================		Component Location Dialog 	============================
	 **********************************************************************************/
	/**
	 * Enumerator describing the Component Location Modes options
	 */
	public enum PdtMode {

		Manual(1, "Manual selection"), Platform(2, "One per compilation environment");

		private int value;
		private String friendlyName;

		private PdtMode(int val, String name) {
			this.value = val;
			this.friendlyName = name;
		}

		/**
		 * @return pdt mode value
		 */
		public int getValue() {
			return this.value;
		}

		/**
		 * @return pdt mode friendly name
		 */
		public String getFriendlyName() {
			return this.friendlyName;
		}

		/**
		 * @param name - get Pdt mode by name
		 * @return pdt mode by name
		 */
		public static PdtMode getValueByName(String name) {
			for (PdtMode mode : PdtMode.values()) {
				if (mode.name().toLowerCase().equals(name.toLowerCase())) {
					return mode;
				}
			}
			return null;
		}
	}

	public enum ObjectTypes {
		PHYSICAL(0, "Physical"), VIRTUAL(1, "Virtual"), LIBRARY(2, "Library");

		private int value;
		String friendlyName;

		private ObjectTypes(int val, String friendlyName) {
			this.value = val;
			this.friendlyName = friendlyName;
		}

		/**
		 * Get object integer value
		 * 
		 * @return value as a integer
		 */
		public int getValue() {
			return this.value;
		}

		/**
		 * Get ObjectTypes enum by string value
		 * 
		 * @param name
		 *            - type as a string
		 * @return ObjectType enum if it's found, otherwise returns null
		 */
		public static ObjectTypes getValueByName(String name) {
			for (ObjectTypes type : ObjectTypes.values()) {
				if (type.name().toLowerCase().equals(name.toLowerCase())) {
					return type;
				}
			}
			return null;
		}

		/**
		 * Get ObjectTypes enum by friendly name
		 * 
		 * @param name
		 *            - type as a string
		 * @return ObjectType enum if it's found, otherwise returns null
		 */
		public static ObjectTypes getValueByFriendlyName(String name) {
			for (ObjectTypes type : ObjectTypes.values()) {
				if (type.friendlyName.toLowerCase().equals(name.toLowerCase())) {
					return type;
				}
			}
			return null;
		}

		/**
		 * Get ObjectType friendly name
		 * 
		 * @return friendly name as a string
		 */
		public String getFriendlyName() {
			return this.friendlyName;

		}
	}
	
	/**
	 * Types of component owners
	 */
	public enum ComponentOwner {

		/**
		 * Owner - <code>INTEL</code>
		 */
		INTEL("Intel"),
		/**
		 * Owner - Third Party
		 */
		THIRD_PARTY("Third Party"),
		/**
		 * Owner - User
		 */
		USER("User"),
		/**
		 * Owner - Third Party Package
		 */
		THIRD_PARTY_PACKAGE("Third Party Package");

		private String friendlyName;

		private ComponentOwner(String name) {
			this.friendlyName = name;
		}

		/**
		 * Get owner by string
		 * @param name - owner string
		 * @return owner, based on string
		 */
		public static ComponentOwner getValueByFriendlyName(String name) {
			for (ComponentOwner owner : ComponentOwner.values()) {
				if (owner.getFriendlyName().toLowerCase().equals(name.toLowerCase())) {
					return owner;
				}
			}
			return null;
		}

		/**
		 * Get friendly name of owner
		 * @return owner string
		 */
		public String getFriendlyName() {
			return this.friendlyName;
		}
		
		/**
		 * Is this component of 3rd party type
		 * @return true if component is 3rd party type, false otherwise
		 */
		public Boolean isThirdParty() {
			if (this == THIRD_PARTY)
				return true;
			else
				return false;
		}
		
		/**
		 * Is this component of 3rd party package type
		 * @return true if component is 3rd party package type, false otherwise
		 */
		public Boolean isThirdPartyPackage() {
			if (this == THIRD_PARTY_PACKAGE)
				return true;
			else
				return false;
		}
	}

	/**
	 * Firmware Configurations enumerator<br>
	 */
	public enum Configurations {
		/**
		 * Auto Configurations Mode
		 */
		AUTO(0, "ALGO_REPORTER_CONFIG_AUTO_CONFIG"),
		/**
		 * Forwarding Mode
		 */
		FORWARD(1, "ALGO_REPORTER_CONFIG_FWD_CONFIG"),
		/**
		 * Manual Configurations mode
		 */
		MANUAL(2, "");

		private int value;
		String fwName;

		private Configurations(int val, String fwName) {
			this.value = val;
			this.fwName = fwName;
		}

		/**
		 * Get configurations integer value
		 * 
		 * @return value as a integer
		 */
		public int getValue() {
			return this.value;
		}

		/**
		 * Get Firmware friendly name for given configurations
		 * 
		 * @return firmware friendly name as a string
		 */
		public String getFwName() {
			return this.fwName;
		}

		/**
		 * Get Configurations enum by string value
		 * 
		 * @param name
		 *            - configuration type as a string
		 * @return configuration type if there is such one in the enum, null otherwise
		 */
		public static Configurations getValueByName(String name) {
			for (Configurations config : Configurations.values()) {
				if (config.name().toLowerCase().equals(name.toLowerCase())) {
					return config;
				}
			}
			return null;
		}

		/**
		 * Get array of all names in the enum
		 * 
		 * @return array of strings that represent each of the values in the enum
		 */
		public static String[] getNames() {
			ArrayList<String> names = new ArrayList<String>();
			for (Configurations config : Configurations.values()) {
				names.add(config.name());
			}
			return names.toArray(new String[names.size()]);
		}

		/**
		 * Get configuration by its internal Id
		 * 
		 * @param val
		 *            - internal id of configuration
		 * @return configuration, if it's found, null otherwise
		 */
		public static Configurations getConfigurationByValue(int val) {
			for (Configurations config : Configurations.values()) {
				if (config.value == val) {
					return config;
				}
			}
			return null;
		}
	};

	/**
	 * Specifies the kind of build error
	 */
	public enum BuildErrorTypes {
		/** Build process executed correctly */
		SUCCESS(0),
		/** A sensor is missing */
		MISSING_SENSOR(1),
		/** A dependency is missing */
		MISSING_DEPENDENCY(2),
		/** Unknown error */
		UNKNOWN(3);

		private int value;

		private BuildErrorTypes(int val) {
			this.value = val;
		}

		/**
		 * @return get value of an error
		 */
		public int getValue() {
			return this.value;
		}

		/**
		 * @param name - get enum element by name
		 * @return build error type by name
		 */
		public static BuildErrorTypes getValueByName(String name) {
			for (BuildErrorTypes type : BuildErrorTypes.values()) {
				if (type.name().toLowerCase().equals(name.toLowerCase())) {
					return type;
				}
			}
			return null;
		}
	}

	/**
	 * Build Reason enumerator
	 */
	public enum BuildReason {
		/**
		 * Build reason <code>BUILD</code>.
		 */
		BUILD,
		/**
		 * Build reason <code>REBUILD</code>.
		 */
		REBUILD,
		/**
		 * Build reason <code>RUN</code>.
		 */
		RUN,
		/**
		 * Build reason <code>EXPORT</code>.
		 */
		EXPORT,
		/**
		 * Build reason <code>EDIT_PDT</code>.
		 */
		EDIT_PDT,
		BATCH_BUILD,
		INSTALL,
		SINGLE_BUILD,
		BATCH_INSTALL,
		BATCH_EXPORT,
		UNKNOWN;
	}

	/**
	 * Types of Objects Dependency
	 */
	public enum DependencyTypes {
		/**
		 * Dependency Type - <code>MANDATORY</code>
		 */
		MANDATORY(0),
		/**
		 * Dependency Type - <code>IF_AVAILABLE</code>
		 */
		IF_AVAILABLE(1),
		/**
		 * Dependency Type - <code>IF_STREAMING</code>
		 */
		IF_STREAMING(2);

		private int value;

		private DependencyTypes(int val) {
			this.value = val;
		}

		/**
		 * Get integer value of the objects dependency
		 * 
		 * @return value as a integer
		 */
		public int getValue() {
			return this.value;
		}

		/**
		 * Get dependency type by name
		 * 
		 * @param name
		 *            - dependency type as a string
		 * @return dependency type if found, null otherwise
		 */
		public static DependencyTypes getValueByName(String name) {
			for (DependencyTypes dependency : DependencyTypes.values()) {
				if (dependency.name().toLowerCase().equals(name.toLowerCase())) {
					return dependency;
				}
			}
			return null;
		}

		/**
		 * Get array of all names in the enum
		 * 
		 * @return array of strings that represent each of the values in the enum
		 */
		public static String[] getNames() {
			ArrayList<String> names = new ArrayList<String>();
			for (DependencyTypes dependency : DependencyTypes.values()) {
				names.add(dependency.name());
			}
			return names.toArray(new String[names.size()]);
		}

		/**
		 * Get dependency type by value
		 * 
		 * @param val
		 *            - integer value for dependency type
		 * @return dependency enum if found, null otherwise
		 */
		public static DependencyTypes getDependencyByValue(int val) {
			for (DependencyTypes dependency : DependencyTypes.values()) {
				if (dependency.value == val) {
					return dependency;
				}
			}
			return null;
		}
	}
	
	/**
	 * Attributes of Sensor supported by FDK
	 */
	public enum SensorAttributes {
		/** Sensor Attribute - Event-driven */
		EVENT_DRIVEN(0, "Event-driven"),
		/** Sensor Attribute - State-driven */
		STATE_DRIVEN(1, "State-driven"),
		/** Sensor Attribute - Wake from CS */
		WAKE_FROM_CS(2, "Wake from CS"),
		/** Sensor Attribute - Always On*/
		ALWAYS_ON(3, "Always On"),
		/** Sensor String Overrides attribute */
		OVERRIDE_SENSOR_STRINGS(4, "Overridable Strings");

		private int value;
		private String friendlyName;

		private SensorAttributes(int val, String friendlyName) {
			this.value = val;
			this.friendlyName = friendlyName;
		}

		/**
		 * Get SensorAttribute integer value
		 * 
		 * @return value as a integer
		 */
		public int getValue() {
			return this.value;
		}

		/**
		 * Get SensorAttribute friendly name
		 * 
		 * @return friendly name as a string
		 */
		public String getFriendlyName() {
			return this.friendlyName;

		}

		/**
		 * Get SensorAttribute by name
		 * 
		 * @param name
		 *            - attribute name as a string
		 * @return attribute name enum if found, null otherwise
		 */
		public static SensorAttributes getValueByName(String name) {
			for (SensorAttributes att : SensorAttributes.values()) {
				if (att.name().toLowerCase().equals(name.toLowerCase())) {
					return att;
				}
			}
			return null;
		}

		/**
		 * Get array of all friendly names in the enum
		 * 
		 * @return array of strings that represent each of the values in the enum
		 */
		public static String[] getFriendlyNames() {
			ArrayList<String> names = new ArrayList<String>();
			for (SensorAttributes att : SensorAttributes.values()) {
				names.add(att.getFriendlyName());
			}
			return names.toArray(new String[names.size()]);
		}

		/**
		 * Get array of all names in the enum
		 * 
		 * @return array of strings that represent each of the names in the enum
		 */
		public static String[] getNames() {
			ArrayList<String> names = new ArrayList<String>();
			for (SensorAttributes att : SensorAttributes.values()) {
				names.add(att.name());
			}
			return names.toArray(new String[names.size()]);
		}

		/**
		 * Get sensor attribute name enum by value
		 * 
		 * @param val
		 *            - Id for sensor attribute
		 * @return sensor attribute name enum if found, null otherwis
		 */
		public static SensorAttributes getSensorAttributeByValue(int val) {
			for (SensorAttributes att : SensorAttributes.values()) {
				if (att.value == val) {
					return att;
				}
			}
			return null;
		}
	}

	/**
	 * Settings stored as PromptTypes (0 is YES, 1 is NO, 2 is PROMPT).
	 */
	public enum SettingsPrompt {
		Yes(0),
		No(1),
		Prompt(2);

		private int value;

		private SettingsPrompt(int val) {
			this.value = val;
		}

		/**
		 * get value of setting.
		 * @return integer value of settings (0 is YES, 1 is NO, 2 is PROMPT)
		 */
		public int getValue() {
			return this.value;
		}
	}

	/**
	 * Types of build Project
	 */
	public enum ProjectType {
		FDK("FDK"), USER("User");

		private String friendlyName;

		private ProjectType(String name) {
			this.friendlyName = name;
		}

		/**
		 * Get type by friendly name
		 * 
		 * @param name - type's name
		 * @return type of project or null if cannot determine
		 */
		public static ProjectType getValueByFriendlyName(String name) {
			for (ProjectType type : ProjectType.values()) {
				if (type.getFriendlyName().toLowerCase().equals(name.toLowerCase())) {
					return type;
				}
			}
			return null;
		}

		/**
		 * @return friendly name
		 */
		public String getFriendlyName() {
			return this.friendlyName;
		}
	}

	/**
	 * Types of application templates
	 */
	public enum AppType {
		/**
		 * Embedded controller template
		 */
		EC("Embedded controller template", "apply to embedded controller application");

		private String friendlyName;
		private String desc;

		private AppType(String friendlyName, String desc) {
			this.friendlyName = friendlyName;
			this.desc = desc;
		}

		/**
		 * Get type by friendly name
		 * 
		 * @param name - type's friendly name
		 * @return type of application or null if not found
		 */
		public static AppType getValueByFriendlyName(String name) {
			for (AppType type : AppType.values()) {
				if (type.getFriendlyName().toLowerCase().equals(name.toLowerCase())) {
					return type;
				}
			}
			return null;
		}

		/**
		 * @return friendly name
		 */
		public String getFriendlyName() {
			return this.friendlyName;
		}

		/**
		 * @return description
		 */
		public String getDesc() {
			return this.desc;
		}

		/**
		 * Get array of all friendly names in the enum
		 * 
		 * @return array of friendly names of all items in enum
		 */
		public static String[] getFriendlyNames() {
			ArrayList<String> names = new ArrayList<String>();
			for (AppType type : AppType.values()) {
				names.add(type.getFriendlyName());
			}
			return names.toArray(new String[names.size()]);
		}
	}
}
