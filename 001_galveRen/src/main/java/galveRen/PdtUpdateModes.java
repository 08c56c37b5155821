package galveRen;

/**
 * What the firmware does with a sensor's bus, GPIO and calibration data when the PDT of a platform is updated
 * (the 2-bit fields of a sensor's updateModeByte). The modes and their names are those that the Sensor Modifier
 * explains: Keep (the default, 0), Overwrite (1), Append (2); a value is the position of its mode, and an unknown
 * value reads as the default.
 */
public class PdtUpdateModes {
	
	public static class SensorUpdateModes {
		public BusGpioUpdateMode busUpdateMode = BusGpioUpdateMode.DEFAULT;
		public BusGpioUpdateMode gpioUpdateMode = BusGpioUpdateMode.DEFAULT;
		public CalibrationUpdateMode calibrationUpdateMode = CalibrationUpdateMode.DEFAULT;
	}
	
	public enum BusGpioUpdateMode {
		DEFAULT("Keep"),
		OVERWRITE("Overwrite"),
		APPEND("Append");
		
		private String _friendlyName;
		
		BusGpioUpdateMode(String friendlyName) {
			_friendlyName = friendlyName;
		}
		
		public int getValue() {
			return ordinal();
		}
		
		public String getFriendlyName() {
			return _friendlyName;
		}
		
		public static BusGpioUpdateMode getObjectOfValue(int value) {
			return (value < values().length) ? values()[value] : DEFAULT;
		}
	}
	
	public enum CalibrationUpdateMode {
		DEFAULT("Keep"),
		OVERWRITE("Overwrite"),
		APPEND("Append");
		
		private String _friendlyName;
		
		CalibrationUpdateMode(String friendlyName) {
			_friendlyName = friendlyName;
		}
		
		public int getValue() {
			return ordinal();
		}
		
		public String getFriendlyName() {
			return _friendlyName;
		}
		
		public static CalibrationUpdateMode getObjectOfValue(int value) {
			return (value < values().length) ? values()[value] : DEFAULT;
		}
		
		public static CalibrationUpdateMode getValueOfName(String friendlyName) {
			for (CalibrationUpdateMode mode : values()) {
				if (mode._friendlyName.equals(friendlyName)) {
					return mode;
				}
			}
			throw new IllegalArgumentException("Unknown calibration update mode: " + friendlyName);
		}
	}
}
