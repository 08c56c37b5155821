/*
 * Turns one payload record from a binary reader into a typed Payload object, and maps calibration
 * and configuration payloads, or bare format IDs, to the GUI editors that show them.
 * createNewPayload reads a short common header and branches on the info ID. For calibration-class
 * records it reads one more format byte and branches on the format looked up from it. Each branch
 * hands the same reader and XML node to the chosen constructor after the header fields have been
 * read. The editor lookups come in pairs: one keyed by format ID builds an editor with no payload,
 * and one keyed by the payload's runtime class wraps an existing payload. The two open methods
 * show such an editor, or a NewCalibration/NewConfiguration window when the payload is null; each
 * dispatch is hard-coded, so a new format must be added to every relevant switch and instanceof
 * chain.
 */
package galveRen.payloads;

import binTools.BinReader;

import org.w3c.dom.Element;

import galveRen.Luid;
import galveRen.Sensor;
import galveRen.exceptions.FeatureNotSupportedYetException;
import galveRen.gui.SensorModifier;
import galveRen.gui.calibration.AgmVirtualCalibrationEditor;
import galveRen.gui.calibration.AlsCalibrationEditor;
import galveRen.gui.calibration.CalibrationEditor;
import galveRen.gui.calibration.CalibrationEditorOpener;
import galveRen.gui.calibration.CustomCalibrationEditor;
import galveRen.gui.calibration.GeneralCalibrationEditor;
import galveRen.gui.calibration.NewCalibration;
import galveRen.gui.calibration.OnTableDetectionCalibration;
import galveRen.gui.calibration.SimpleDmdCalibration;
import galveRen.gui.configuration.AngleRegulatorConfiguration;
import galveRen.gui.configuration.ConfigurationEditor;
import galveRen.gui.configuration.DevicePostureConfiguration;
import galveRen.gui.configuration.DynamicKeyboardLightingConfiguration;
import galveRen.gui.configuration.DynamicSarConfiguration;
import galveRen.gui.configuration.EcConfiguration;
import galveRen.gui.configuration.FaceDetectionConfiguration;
import galveRen.gui.configuration.HingeAngleConfiguration;
import galveRen.gui.configuration.HingeConfiguration;
import galveRen.gui.configuration.HumanPresenceConfiguration;
import galveRen.gui.configuration.HumanPresenceStandardConfiguration;
import galveRen.gui.configuration.LidModeConfiguration;
import galveRen.gui.configuration.NewConfiguration;
import galveRen.gui.configuration.OnlookerDetectionConfiguration;
import galveRen.gui.configuration.SdoConfiguration;
import galveRen.payloads.calibrations.AgmVirtualCalibrationPayload;
import galveRen.payloads.calibrations.AlsCalibrationPayload;
import galveRen.payloads.calibrations.CalibrationPayload;
import galveRen.payloads.calibrations.CustomCalibrationPayload;
import galveRen.payloads.calibrations.GeneralCalibrationPayload;
import galveRen.payloads.calibrations.OnTableDetectionCalibrationPayload;
import galveRen.payloads.calibrations.SimpleDmdCalibrationPayload;
import galveRen.payloads.calibrations.VirtualAcclCalibrationPayload;
import galveRen.payloads.calibrations.VirtualGyroCalibrationPayload;
import galveRen.payloads.calibrations.VirtualMagCalibrationPayload;
import galveRen.payloads.configurations.AngleRegulatorConfigurationPayload;
import galveRen.payloads.configurations.ConfigurationPayload;
import galveRen.payloads.configurations.DevicePostureConfigurationPayload;
import galveRen.payloads.configurations.DynamicKeyboardLightingPayload;
import galveRen.payloads.configurations.DynamicSarConfigurationPayload;
import galveRen.payloads.configurations.EcConfigurationPayload;
import galveRen.payloads.configurations.FaceDetectionConfigurationPayload;
import galveRen.payloads.configurations.HingeAngleConfigurationPayload;
import galveRen.payloads.configurations.HingeConfigurationPayload;
import galveRen.payloads.configurations.HumanPresenceConfigurationPayload;
import galveRen.payloads.configurations.HumanPresenceStandardConfigurationPayload;
import galveRen.payloads.configurations.LidModeConfigurationPayload;
import galveRen.payloads.configurations.OnlookerDetectionConfigurationPayload;
import galveRen.payloads.configurations.SdoConfigurationPayload;

/**
 * Util class for usual and often used operations on payloads.
 */
public class PayloadUtils {

	/**
	 * Creates the payload instance based on the data in the reader. The possible payloads are registered in the switch 
	 * block within this method.
	 * 
	 * @throws FeatureNotSupportedYetException
	 */
	public static Payload createNewPayload(Luid luid, BinReader reader, Element payloadXmlNode) throws FeatureNotSupportedYetException {
		// The header is read as fixed-width named fields, each given payloadXmlNode: one byte of
		// info ID, one reserved byte and a two-byte data length. That makes four bytes before any
		// type-specific content, or five for calibration-class payloads, which add a format byte.
		int payloadInfoId = reader.readNewField("InfoId", 1, false, payloadXmlNode).value;
		// The reserved byte must still be read so that the fields after it start at the right
		// offset; its value is discarded.
		reader.readNewField("Reserved", 1, false, payloadXmlNode);

		/*
		 * This can be used to decide whether to read the byte array of the payload (a custom payload we don't recognize)
		 */
		int dataLength = reader.readNewField("DataLength", 2, false, payloadXmlNode).value;

		/*
		 * Registration of known payload types happens here; i.e. "divert" to the corresponding sub-constructor depending on what the payload info Id says.
		 */
		Payload payload;
		// Java case labels must be compile-time constants with distinct values, so BusPayload,
		// GpioPayload, CalibrationPayload and GuidPayload must each keep a different INFO_ID; any
		// other ID ends in the default branch.
		switch (payloadInfoId) {
		case BusPayload.INFO_ID: // Bus
			// Bus payloads are built through the static factory newBusPayload rather than a
			// constructor, unlike every other branch in this method.
			payload = BusPayload.newBusPayload(reader, payloadXmlNode);
			break;
		case GpioPayload.INFO_ID: // GPIO
			payload= new GpioPayload(reader, payloadXmlNode);
			break;
		// Calibration and configuration payloads share this one info ID; only the format byte read
		// next tells them apart.
		case CalibrationPayload.INFO_ID: // Calibration / configuration
			// The format byte exists only for this info ID; the bus, GPIO and GUID branches read
			// no such field here.
			int formatId = reader.readNewField("FormatId", 1, false, payloadXmlNode).value;
			// The switch key is not the raw format byte but the format field of the first entry
			// that getCalibrationType returns for this LUID and format ID, while each constructor
			// still receives the raw formatId.
			switch (CalibrationPayload.getCalibrationType(luid, formatId, false).get(0).format) {
            // Calibration and configuration types share this one switch, so no CONFIGURATION_TYPE
            // may equal any CALIBRATION_TYPE, 103 or 113, or the class will not compile.
            case GeneralCalibrationPayload.CALIBRATION_TYPE: // General
                payload = new GeneralCalibrationPayload(formatId, reader, payloadXmlNode);
                break;
            case AlsCalibrationPayload.CALIBRATION_TYPE: // ALS
                // Only this branch and the default forward dataLength; the other constructors
                // receive no length from this method.
                payload = new AlsCalibrationPayload(formatId, dataLength, reader, payloadXmlNode);
                break;
            case VirtualAcclCalibrationPayload.CALIBRATION_TYPE: // Virtual accelerometer
                payload = new VirtualAcclCalibrationPayload(formatId, reader, payloadXmlNode);
                break;
            case VirtualGyroCalibrationPayload.CALIBRATION_TYPE: // Virtual gyroscope
                payload = new VirtualGyroCalibrationPayload(formatId, reader, payloadXmlNode);
                break;
            case VirtualMagCalibrationPayload.CALIBRATION_TYPE: // Virtual magnetometer
                payload = new VirtualMagCalibrationPayload(formatId, reader, payloadXmlNode);
                break;
            case OnTableDetectionCalibrationPayload.CALIBRATION_TYPE: // On-table detection
                payload = new OnTableDetectionCalibrationPayload(formatId, reader, payloadXmlNode);
                break;
			case SimpleDmdCalibrationPayload.CALIBRATION_TYPE: // Simple DMD
				payload = new SimpleDmdCalibrationPayload(formatId, reader, payloadXmlNode);
				break;
				/*add cases here when you extend this class to cover more formats later!*/

			case LidModeConfigurationPayload.CONFIGURATION_TYPE: //Lid Mode
				payload = new LidModeConfigurationPayload(formatId, reader, payloadXmlNode);
				break;
			case EcConfigurationPayload.CONFIGURATION_TYPE: //EC Configuration
				payload = new EcConfigurationPayload(formatId, reader, payloadXmlNode);
				break;
			// The SDO format is matched by the literal 103, not a named constant, and
			// getConfigurationEditor(int, ...) uses the same literal, so changing the value means
			// changing both switches.
			case 103: // SDO Configuration
                payload = new SdoConfigurationPayload(formatId, reader, payloadXmlNode);
                break;
			case AngleRegulatorConfigurationPayload.CONFIGURATION_TYPE: // Angle Regulator Configuration
				payload = new AngleRegulatorConfigurationPayload(formatId, reader, payloadXmlNode);
				break;
			case HingeConfigurationPayload.CONFIGURATION_TYPE: //Hinge Configuration
				payload = new HingeConfigurationPayload(formatId, reader, payloadXmlNode);
				break;
			case DevicePostureConfigurationPayload.CONFIGURATION_TYPE:  //Device Posture
                payload = new DevicePostureConfigurationPayload(formatId, reader, payloadXmlNode);
                break;
			case DynamicSarConfigurationPayload.CONFIGURATION_TYPE: //DSAR (Dynamic SAR) Configuration
				payload = new DynamicSarConfigurationPayload(formatId, reader, payloadXmlNode);
				break;
			case HumanPresenceConfigurationPayload.CONFIGURATION_TYPE: //HPD Configuration
				payload = new HumanPresenceConfigurationPayload(formatId, reader, payloadXmlNode);
				break;
			case FaceDetectionConfigurationPayload.CONFIGURATION_TYPE: //Face Detection Configuration
				payload = new FaceDetectionConfigurationPayload(formatId, reader, payloadXmlNode);
                break;
			case DynamicKeyboardLightingPayload.CONFIGURATION_TYPE: //Dynamic Keyboard Lighting Configuration
                payload = new DynamicKeyboardLightingPayload(formatId, reader, payloadXmlNode);
                break;
			case HingeAngleConfigurationPayload.CONFIGURATION_TYPE: //Angle Hinge Configuration
				payload = new HingeAngleConfigurationPayload(formatId, reader, payloadXmlNode);
				break;
            case HumanPresenceStandardConfigurationPayload.CONFIGURATION_TYPE: //HPD Standard Configuration
                payload = new HumanPresenceStandardConfigurationPayload(formatId, reader, payloadXmlNode);
                break;
            // The literal 113 is likewise shared with getConfigurationEditor(int, ...) and must
            // stay distinct from every other label in this switch.
            case 113: //Onlooker Detection Configuration
                payload = new OnlookerDetectionConfigurationPayload(formatId, reader, payloadXmlNode);
                break;
            // Any format not matched above falls back to CustomCalibrationPayload, which gets
            // dataLength, so unknown formats are kept as a payload rather than rejected.
            // openCalibrationWindow can later open such a payload through CustomCalibrationEditor.
            default: //Unrecognized, i.e. we don't support this calibration format. Default to raw data array.
                payload = new CustomCalibrationPayload(formatId, dataLength, reader, payloadXmlNode);
                break;
			}
			// This break is required: without it execution would fall through into the GUID case
			// and overwrite the calibration or configuration payload with a GuidPayload.
			break;
		case GuidPayload.INFO_ID: // GUID
			payload = new GuidPayload(reader, payloadXmlNode);
			break;
		// Reached for any info ID not matched above; parsing of this record stops with an
		// exception, not a fallback payload.
		default:
			// The message carries the numeric ID, so an unmatched ID n produces text ending in
			// "(n).".
			throw new RuntimeException("Error: Unrecognized info ID of payload (" + payloadInfoId + ").");
		}
		// payload is assigned on every path that gets here, because each case assigns it and the
		// default throws; the Java compiler checks this definite assignment.
		return payload;
	}


	/**
	 * @note Calibration payload format IDs-to-editors map GUI registration point.
	 */
	public static CalibrationEditor getCalibrationEditor(int calibrationFormatId, Sensor sensor, CalibrationEditorOpener parent)
	{ // if you add a new calibration format, editor-format map is extended here:
		// Builds an editor with null in the payload position, chosen only by format ID. An
		// unlisted format returns null, including every configuration format and any format that
		// parsing would turn into a CustomCalibrationPayload.
		switch(calibrationFormatId)
		{
		case GeneralCalibrationPayload.CALIBRATION_TYPE: // General
			return new GeneralCalibrationEditor(parent, null, sensor);
		case AlsCalibrationPayload.CALIBRATION_TYPE: // ALS
			return new AlsCalibrationEditor(parent, null, sensor);
		case VirtualAcclCalibrationPayload.CALIBRATION_TYPE: // Virtual accelerometer
			// The three virtual formats share AgmVirtualCalibrationEditor and are told apart only
			// by the integers 2, 3 and 4 passed in place of a payload; that editor class defines
			// what they mean.
			return new AgmVirtualCalibrationEditor(parent, 2, sensor);
		case VirtualGyroCalibrationPayload.CALIBRATION_TYPE: // Virtual gyroscope
			return new AgmVirtualCalibrationEditor(parent, 3, sensor);
		case VirtualMagCalibrationPayload.CALIBRATION_TYPE: // Virtual magnetometer
			return new AgmVirtualCalibrationEditor(parent, 4, sensor);
        case OnTableDetectionCalibrationPayload.CALIBRATION_TYPE: // On-table detection
            return new OnTableDetectionCalibration(parent, null, sensor);
		case SimpleDmdCalibrationPayload.CALIBRATION_TYPE: // Simple DMD
			return new SimpleDmdCalibration(parent, null, sensor);
			/*add cases here when you extend this class to cover more formats later!*/
		}
		// Callers of this overload must check for null; openCalibrationWindow uses the payload
		// overload instead.
		return null; // intended fallback
	}


	/** 
	 * @note Calibration payload type-to-editor map GUI registration point.
	 */
	public static CalibrationEditor getCalibrationEditor(CalibrationPayload calibration, Sensor detailsHolderSensor, CalibrationEditorOpener parentWindow)
	{ //This is not very nice but we cannot avoid "instanceof" checks trivially, so we will have it here.

		// Checks run in order and the first type that matches wins, so if a class ever matched two
		// listed types the earlier check would decide. A null calibration fails every instanceof
		// test and gets null back.
		if(calibration instanceof GeneralCalibrationPayload)
			return new GeneralCalibrationEditor(parentWindow, (GeneralCalibrationPayload) calibration, detailsHolderSensor);
		if(calibration instanceof AlsCalibrationPayload)
			return new AlsCalibrationEditor(parentWindow, (AlsCalibrationPayload) calibration, detailsHolderSensor);
		// This single check takes any payload that is an AgmVirtualCalibrationPayload, whereas the
		// format-ID overload lists three virtual formats one by one.
		if(calibration instanceof AgmVirtualCalibrationPayload)
			return new AgmVirtualCalibrationEditor(parentWindow, (AgmVirtualCalibrationPayload) calibration, detailsHolderSensor);
		// CustomCalibrationPayload, the parser's fallback for unknown formats, has an editor here
		// but no counterpart in the format-ID overload.
		if(calibration instanceof CustomCalibrationPayload)
			return new CustomCalibrationEditor(parentWindow, (CustomCalibrationPayload) calibration, detailsHolderSensor);
        if(calibration instanceof OnTableDetectionCalibrationPayload)
            return new OnTableDetectionCalibration(parentWindow, (OnTableDetectionCalibrationPayload) calibration, detailsHolderSensor);
		if(calibration instanceof SimpleDmdCalibrationPayload)
			return new SimpleDmdCalibration(parentWindow, (SimpleDmdCalibrationPayload) calibration, detailsHolderSensor);
		/*add cases here when you extend this class to cover more formats later!*/

		return null; // intended fallback
	}

	//TODO: Implement a registration point?
    public static ConfigurationEditor getConfigurationEditor(int formatId, Sensor sensor, SensorModifier parent)
    {
        // Configuration counterpart of the format-ID calibration lookup: each listed format gets
        // an editor built with a null payload, and a format not listed returns null, including
        // every calibration format.
        switch (formatId) {
            case LidModeConfigurationPayload.CONFIGURATION_TYPE: //Lid Mode
                return new LidModeConfiguration(parent, null, sensor);
            case EcConfigurationPayload.CONFIGURATION_TYPE: //EC Configuration
                return new EcConfiguration(parent, null, sensor);
            // Same literal 103 as in createNewPayload; the two must change together.
            case 103: // SDO Configuration
                return new SdoConfiguration(parent, null, sensor);
			case AngleRegulatorConfigurationPayload.CONFIGURATION_TYPE: // Angle Regulator Configuration
				return new AngleRegulatorConfiguration(parent, null, sensor);
            case HingeConfigurationPayload.CONFIGURATION_TYPE: //Hinge Configuration
                return new HingeConfiguration(parent, null, sensor);
            case DevicePostureConfigurationPayload.CONFIGURATION_TYPE:  //Device Posture Configuration
            	return new DevicePostureConfiguration(parent, null, sensor);
            case DynamicSarConfigurationPayload.CONFIGURATION_TYPE: // Dynamic SAR Configuration
                return new DynamicSarConfiguration(parent, null, sensor);
			case HumanPresenceConfigurationPayload.CONFIGURATION_TYPE: //HPD Configuration
				return new HumanPresenceConfiguration(parent, null, sensor);
			case FaceDetectionConfigurationPayload.CONFIGURATION_TYPE: //Face association detection
				return new FaceDetectionConfiguration(parent, null, sensor);
			case DynamicKeyboardLightingPayload.CONFIGURATION_TYPE: //Dynamic Keyboard Lighting
				return new DynamicKeyboardLightingConfiguration(parent, null, sensor);
			case HingeAngleConfigurationPayload.CONFIGURATION_TYPE: //Angle Hinge Configuration
				return new HingeAngleConfiguration(parent, null, sensor);
			case HumanPresenceStandardConfigurationPayload.CONFIGURATION_TYPE: //HPD Standard Configuration
                return new HumanPresenceStandardConfiguration(parent, null, sensor);
            case 113: //Onlooker Detection Configuration
                return new OnlookerDetectionConfiguration(parent, null, sensor);
            // if you add a new configuration format, editor-format map is extended here:
		}
		// Callers must check for null; an unlisted format yields no editor and no exception.
		return null; // intended fallback
	}


	/**
	 * @note Configuration payload type-to-editor map GUI registration point.
	 */
	public static ConfigurationEditor getConfigurationEditor(ConfigurationPayload payload, Sensor sensor, SensorModifier parentWindow)
	{
		// An order-dependent instanceof chain like the calibration overload; a null payload fails
		// every test and returns null. openConfigurationWindow repeats these thirteen types in the
		// same order instead of calling this method, so a new type must be added to both.
		if(payload instanceof LidModeConfigurationPayload)
			return new LidModeConfiguration(parentWindow, (LidModeConfigurationPayload) payload, sensor);
		if(payload instanceof EcConfigurationPayload)
		    return new EcConfiguration(parentWindow, (EcConfigurationPayload) payload, sensor);
		if(payload instanceof SdoConfigurationPayload)
			return new SdoConfiguration(parentWindow, (SdoConfigurationPayload) payload, sensor);
		if(payload instanceof AngleRegulatorConfigurationPayload)
			return new AngleRegulatorConfiguration(parentWindow, (AngleRegulatorConfigurationPayload) payload, sensor);
		if(payload instanceof HingeConfigurationPayload)
        	return new HingeConfiguration(parentWindow, (HingeConfigurationPayload) payload, sensor);
		if(payload instanceof DevicePostureConfigurationPayload)
    		return new DevicePostureConfiguration(parentWindow, (DevicePostureConfigurationPayload) payload, sensor);
		if(payload instanceof DynamicSarConfigurationPayload)
            return new DynamicSarConfiguration(parentWindow, (DynamicSarConfigurationPayload) payload, sensor);
		if(payload instanceof HumanPresenceConfigurationPayload)
			return new HumanPresenceConfiguration(parentWindow, (HumanPresenceConfigurationPayload) payload, sensor);
		if(payload instanceof FaceDetectionConfigurationPayload)
            return new FaceDetectionConfiguration(parentWindow, (FaceDetectionConfigurationPayload) payload, sensor);
		if(payload instanceof DynamicKeyboardLightingPayload)
            return new DynamicKeyboardLightingConfiguration(parentWindow, (DynamicKeyboardLightingPayload) payload, sensor);
		if(payload instanceof HingeAngleConfigurationPayload)
            return new HingeAngleConfiguration(parentWindow, (HingeAngleConfigurationPayload) payload, sensor);
        if(payload instanceof HumanPresenceStandardConfigurationPayload)
            return new HumanPresenceStandardConfiguration(parentWindow, (HumanPresenceStandardConfigurationPayload) payload, sensor);
        if(payload instanceof OnlookerDetectionConfigurationPayload)
            return new OnlookerDetectionConfiguration(parentWindow, (OnlookerDetectionConfigurationPayload) payload, sensor);
		// Any other ConfigurationPayload subtype, or null, returns null here.
		return null; // intended fallback
	}

	/**
	 * A null calibration opens a NewCalibration window with 0 as its first argument; otherwise the
	 * editor comes from the payload-type overload of getCalibrationEditor.
	 */
	public static void openCalibrationWindow(CalibrationPayload calibration, Sensor detailsHolderSensor, CalibrationEditorOpener parentWindow)
	{
		if(calibration == null)
			new NewCalibration(0, parentWindow, detailsHolderSensor).open();
		else
		{
			CalibrationEditor editor = getCalibrationEditor(calibration, detailsHolderSensor, parentWindow);
			// A non-null payload of a type that overload does not list gives null, which becomes a
			// RuntimeException here, so no window opens and the caller must handle the exception.
			if(editor!=null)
				editor.open();
			else
				throw new RuntimeException("This sensor does not support any calibration.");
		}
	}

	/**
	 * Opens a configuration window: a NewConfiguration window for a null payload, otherwise the
	 * editor for the payload's runtime class, found by an inline chain that tracks success in a
	 * flag.
	 */
	public static void openConfigurationWindow(ConfigurationPayload payload, Sensor sensor, SensorModifier parentWindow)
    {
        // Set true only in a branch that opens a window, so after the branches it is false exactly
        // when a non-null payload matched none of the listed types.
        boolean configurationAvailable = false;
        // A null payload is the "create" case and opens NewConfiguration with 0 as its first
        // argument.
        if(payload == null)
        {
            configurationAvailable = true;
            new NewConfiguration(0, parentWindow, sensor).open();
        }
        else
        {
            // The else-if chain opens at most one window per call, and the first matching type
            // wins.
            if(payload instanceof LidModeConfigurationPayload)
            {
                configurationAvailable = true;
                new LidModeConfiguration(parentWindow, (LidModeConfigurationPayload) payload, sensor).open();
            }
            else if(payload instanceof EcConfigurationPayload)
            {
                configurationAvailable = true;
                new EcConfiguration(parentWindow, (EcConfigurationPayload) payload, sensor).open();
            }
            else if(payload instanceof SdoConfigurationPayload)
            {
                configurationAvailable = true;
                new SdoConfiguration(parentWindow, (SdoConfigurationPayload) payload, sensor).open();
            }
			else if(payload instanceof AngleRegulatorConfigurationPayload)
			{
				configurationAvailable = true;
				new AngleRegulatorConfiguration(parentWindow, (AngleRegulatorConfigurationPayload) payload, sensor).open();
			}
            else if(payload instanceof HingeConfigurationPayload)
            {
                configurationAvailable = true;
                new HingeConfiguration(parentWindow, (HingeConfigurationPayload) payload, sensor).open();
            }
            else if(payload instanceof DevicePostureConfigurationPayload)
            {
                configurationAvailable = true;
                new DevicePostureConfiguration(parentWindow, (DevicePostureConfigurationPayload) payload, sensor).open();
            }
            else if(payload instanceof DynamicSarConfigurationPayload)
            {
                configurationAvailable = true;
                new DynamicSarConfiguration(parentWindow, (DynamicSarConfigurationPayload) payload, sensor).open();
            }
			else if(payload instanceof HumanPresenceConfigurationPayload)
			{
				configurationAvailable = true;
				new HumanPresenceConfiguration(parentWindow, (HumanPresenceConfigurationPayload) payload, sensor).open();
			}
			else if(payload instanceof FaceDetectionConfigurationPayload)
            {
                configurationAvailable = true;
                new FaceDetectionConfiguration(parentWindow, (FaceDetectionConfigurationPayload) payload, sensor).open();
            }
			else if(payload instanceof DynamicKeyboardLightingPayload)
            {
                configurationAvailable = true;
                new DynamicKeyboardLightingConfiguration(parentWindow, (DynamicKeyboardLightingPayload) payload, sensor).open();
            }
			else if(payload instanceof HingeAngleConfigurationPayload)
            {
                configurationAvailable = true;
                new HingeAngleConfiguration(parentWindow, (HingeAngleConfigurationPayload) payload, sensor).open();
            }
            else if(payload instanceof HumanPresenceStandardConfigurationPayload)
            {
                configurationAvailable = true;
                new HumanPresenceStandardConfiguration(parentWindow, (HumanPresenceStandardConfigurationPayload) payload, sensor).open();
            }
            else if(payload instanceof OnlookerDetectionConfigurationPayload)
            {
                configurationAvailable = true;
                new OnlookerDetectionConfiguration(parentWindow, (OnlookerDetectionConfigurationPayload) payload, sensor).open();
            }
            // add cases here:
        }
        // An unmatched payload raises an unchecked RuntimeException after no window has been
        // opened, so callers that want to go on must catch it.
        if (!configurationAvailable)
            throw new RuntimeException("This sensor does not support any configuration.");
    }
}
