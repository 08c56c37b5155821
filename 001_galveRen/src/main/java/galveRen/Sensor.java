package galveRen;

import binTools.BinReader;
import binTools.BinWriter;
import binTools.Common;

import entity.GpioEntity;
import entity.SensorEntity;
import entity.SensorEntityUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import manager.utils.ManagerEnums;

import org.w3c.dom.Element;

import galveRen.exceptions.FeatureNotSupportedYetException;
import galveRen.gui.SensorModifier;
import galveRen.gui.calibration.NewCalibration;
import galveRen.gui.configuration.LidModeConfiguration;
import galveRen.payloads.BusPayload;
import galveRen.payloads.GpioPayload;
import galveRen.payloads.GuidPayload;
import galveRen.payloads.Payload;
import galveRen.payloads.PayloadUtils;
import galveRen.payloads.calibrations.CalibrationPayload;
import galveRen.payloads.calibrations.VirtualAcclCalibrationPayload;
import galveRen.payloads.calibrations.VirtualGyroCalibrationPayload;
import galveRen.payloads.calibrations.VirtualMagCalibrationPayload;
import galveRen.payloads.configurations.ConfigurationPayload;
import galveRen.validation.Fixer;
import galveRen.validation.Issue;
import galveRen.validation.Validator;

/**This class represent a physical or virtual sensor in the PDT file.
 * It hold all the information that is required to construct the sensor's data in the PDT, which is done using instances that implement the Payload class.
 * */
public class Sensor extends AbstractValidatable implements IComponent{
	
	/**A comparator that sort sensor according to their order in the SDT file.*/
	public static class SdtOrderComparator implements Comparator<Sensor> {
		/**
		 * Sensors that never received a payload keep Integer.MAX_VALUE as their order index, so
		 * they sort after every sensor that did.
		 */
		@Override
		public int compare(Sensor s1, Sensor s2) {
			// The order index is boxed here, so compareTo gives numeric order and cannot overflow
			// the way subtracting the two indexes could.
			return s1.getSdtOrderIndex().compareTo(s2.getSdtOrderIndex());
		}
	}
	
	/**The sensor's unique LUID.*/
	private Luid _luid = null;
	/**The sensor's payloads.*/
	private ArrayList<Payload> _payloads = new ArrayList<Payload>();
	/**The sensor's update modes.*/
	private PdtUpdateModes.SensorUpdateModes _updateModes = new PdtUpdateModes.SensorUpdateModes();
	
	/**A counter that gives a sensor an order index each time a payload is added to it.*/
	private static int sortingCounter = 0; 
	/**The sensor's order index in the sdt file.*/
	private int _sdtOrder = Integer.MAX_VALUE;
	
	//Meta Data:
	/**If metadata is avalible, this list will have all the sensors that this sensor depends on.*/
	private List<SensorEntity> _dependencies = null;
	/**The list of the component's missing reporters (see {@link #getMissingReporters()}).*/
	private List<SensorEntity> _missingReporters = null;
	/**Whether metadata is avalible for this sensor.*/
	private boolean _metaDataAvalible = false;
	/**A list of the possible bus types for this sensor, taken from metadata.*/
	private List<ManagerEnums.BusTypes> _possibleBusTypes = null;
	/**A list of the possible bus addresses for this sensor, taken from metadata.*/
	private String[] _possibleBusAdresses = null;
	/**A list of the possible GPIOs that this sensor might use, taken from metadata.*/
	private List<GpioEntity> _possibleGpio = null;
	/**A list of the possible calibration formats that this sensor might use, taken from metadata.*/
	private List<Integer> _possibleCalibrationFormats = null;
	/**The issues found in this component.*/
	private ArrayList<Issue> _issues = new ArrayList<Issue>();
	/**
	 * Creates a new Sensor, using a LUID from the parameter. No payloads or dependencies are defined.
	 * @param luid - the LUID of the sensor.
	 */
	public Sensor(Luid luid) {
		super();
		this._luid = luid;
	}
	
	/**
	 * Create a new sensor from a metadata.
	 * @param sensorEntity the metadata.
	 */
	public Sensor(SensorEntity sensorEntity) {
		super();
		_metaDataAvalible = true;
		_luid = new Luid(sensorEntity);
		this._dependencies = sensorEntity.getDependencies();
		this._possibleBusTypes = sensorEntity.getBusTypes();
		
		// An empty address list leaves _possibleBusAdresses null rather than an empty array, so
		// callers see null both for "no metadata" and for "no addresses".
		List<String> addressHexList = SensorEntityUtils.getAddressArrayWithHex(sensorEntity, false);
		if (addressHexList.size() > 0) {
			this._possibleBusAdresses = Arrays.copyOf(addressHexList.toArray(), addressHexList.size(), String[].class);
		}
		// For metadata-built sensors this list is never null. Input GPIOs come first, then output
		// GPIOs, and a missing list of either kind is skipped.
		this._possibleGpio = new ArrayList<GpioEntity>();
		List<GpioEntity> gpioInputList = sensorEntity.getGpioInput();
		List<GpioEntity> gpioOnputList = sensorEntity.getGpioOutput();
		if (gpioInputList != null) {
			_possibleGpio.addAll(gpioInputList);
		}
		if (gpioOnputList != null) {
			_possibleGpio.addAll(gpioOnputList);
		}
		this._possibleCalibrationFormats = sensorEntity.getCalibrationFormats();
	}
	
	/**
	 * A copy constructor.
	 * copies also all the payloads of the other object.
	 * @param other - the sensor to clone.
	 */
	public Sensor(Sensor other) {
		super();
		// The LUID and each payload are cloned, and the dependency list is a new list holding the
		// same entities. Metadata fields, issues and the metadata flag are not carried over.
		this._luid = other._luid.clone();
		this._dependencies = new ArrayList<SensorEntity>();
		for (Payload payload : other._payloads) {
			// Going through addPayload gives the copy fresh order indexes. A copy of a sensor with
			// no payloads keeps Integer.MAX_VALUE.
			this.addPayload(payload.clone());
		}
		if (other._dependencies != null) {
			this._dependencies.addAll(other._dependencies);
		}
		// The update-mode object is shared, not copied, so changing its fields on either sensor
		// affects both.
		this._updateModes = other._updateModes;
	}
	
	/*
	 * Compares a sensor to another sensor using a LUID and the payloads.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == null || !(obj instanceof Sensor))
			return false;
		Sensor otherSens = (Sensor) obj;
		if (!((this.getLuid() == null && otherSens.getLuid() == null) ||
			((this.getLuid() != null && this.getLuid().equals(otherSens.getLuid()))))) {
			return false;
		}

		// List.equals compares element by element in order, so the same payloads in a different
		// order make the sensors unequal.
		if (!((_payloads == null && otherSens._payloads == null) ||
			((_payloads != null && _payloads.equals(otherSens._payloads))))) {
			return false;
		}
		return true;
	}
	
	/**
	 * Get the text that describes of the content of the updateModeByte field.
	 * @return The text.
	 */
	private String getComponentUpdateModeText() {
		// Both read and write paths call this, so a null update-mode object shows up as "Error" in
		// the XML comment.
		if (_updateModes == null) return "Error";
		return "updateModeByte content:" +
			"\nbusUpdateMode=" + 
			_updateModes.busUpdateMode.getValue() +
			" (" + _updateModes.busUpdateMode.getFriendlyName() + ")" +
			"\ngpioUpdateMode=" + 
			_updateModes.gpioUpdateMode.getValue() +
			" (" + _updateModes.gpioUpdateMode.getFriendlyName() + ")" +
			"\ncalibrationUpdateMode=" + 
			_updateModes.calibrationUpdateMode.getValue() +
			" (" + _updateModes.calibrationUpdateMode.getFriendlyName() + ")\n";
	}
	
	//Own functions:
	/**
	 * This method is used to read the sensor's data from the PDT file.
	 * @param reader - the BinReader instance that reads the data from the PDT file.
	 * @param parent - the node this sensor belong to in the PDT xml.
	 */
	public void readSdtInfo(BinReader reader,Element parent) throws FeatureNotSupportedYetException{
		// The length is read only to consume its two bytes. The fields that follow are parsed one
		// by one rather than by length.
		reader.readNewField("DataLength", 2, false,parent);
		Common.Field updateModeByte = reader.readNewField("updateModeByte", 1, false,parent);
		// The update-mode byte packs three 2-bit fields: bits 0-1 are bus, bits 2-3 are GPIO and
		// bits 4-5 are calibration, matching the shifts in writeSdtInfo. For example, 22
		// (0b010110) gives bus 2, GPIO 1 and calibration 1.
		_updateModes.busUpdateMode = PdtUpdateModes.BusGpioUpdateMode.getObjectOfValue(Common.getSubValueFromValue(updateModeByte.value,0, 2));
		_updateModes.gpioUpdateMode = PdtUpdateModes.BusGpioUpdateMode.getObjectOfValue(Common.getSubValueFromValue(updateModeByte.value,2, 2));
		_updateModes.calibrationUpdateMode = PdtUpdateModes.CalibrationUpdateMode.getObjectOfValue(Common.getSubValueFromValue(updateModeByte.value,4, 2));
		reader.addComment(getComponentUpdateModeText(), parent);

		// The count is one byte wide, so at most 255 payloads can be read. A count of 0 skips the
		// loop.
		int numOfPayloads = reader.readNewField("NumPayloads", 1, false,parent).value;
		for(int j=1;j<= numOfPayloads; j++){
			// Field names are 1-based (Payload1..PayloadN), which matches the names writeSdtInfo
			// produces.
			Common.Field sdtPayload = reader.readNewField("Payload"+j, parent);
			Element payloadElement = sdtPayload.xmlElement;
			addPayload(reader, payloadElement);
		}
	}
	
	/**
	 * This method is used to write the sensor's data to the Pdt file.
	 * @param writer - the BinWriter instance that writes the data to the PDT file.
	 * @param parent - the node this sensor belong to in the PDT xml.
	 */
	public void writeSdtInfo(BinWriter writer,Element parent) {
		// DataLength is written as 0 here. It is tied to the size counter, which is active only
		// around the payload loop.
		Common.Field allDataLength = writer.writeNewField("DataLength", 2, 0,parent);
		int updateModeByte = 0;
		// With no update-mode object the byte is written as 0.
		if (_updateModes!=null) {
			updateModeByte |= _updateModes.busUpdateMode.getValue() << 0;
			updateModeByte |= _updateModes.gpioUpdateMode.getValue() << 2;
			updateModeByte |= _updateModes.calibrationUpdateMode.getValue() << 4;
		}
		writer.writeNewField("updateModeByte", 1, updateModeByte, parent);
		writer.addComment(getComponentUpdateModeText(),parent);
		ArrayList<Payload> payloads = getPayloads();
		// The count is a single byte, so more than 255 payloads cannot be represented in this
		// field.
		writer.writeNewField("NumPayloads", 1, payloads.size(),parent);
		writer.addSizeCounter(allDataLength);
		for(int j=1; j <= payloads.size() ;j++){
			Payload payload = payloads.get(j-1);
			Element payloadElement = writer.writeNewField("Payload"+j,parent).xmlElement;
			payload.writeToPdt(writer, payloadElement);
		}
		writer.removeSizeCounter(allDataLength);
	}
	
	@Override
	public Sensor clone() {
		return new Sensor(this);
	}
	
	/**
	 * Gets the LUID.
	 * @return the LUID.
	 */
	public Luid getLuid() {
		return _luid;
	}
	
	/**
	 * Set the LUID of the sensor. Should be used with discretion.
	 * @param luid - the new LUID.
	 */
	public void setLuid(Luid luid) {
		_luid = luid;
	}
	
	/**
	 * Checks if this sensor has any payloads.
	 * @return true if there are payloads, false otherwise.
	 */
	public boolean hasPayloads() {
		return _payloads != null && _payloads.size() > 0;
	}
	
	/**
	 * Gets the ArrayList that holds all the sensor's payloads (a reference, not a copy).
	 * @return The ArrayList that holds all the sensor's payloads.
	 */
	public ArrayList<Payload> getPayloads() {
		return _payloads;
	}
	
	/**
	 * Adds a payload to the Sensor.
	 * @param payload - the payload to add.
	 */
	public void addPayload(Payload payload) {
		// Every addition takes a new global index, including additions made by the copy
		// constructor and format updates.
		this._sdtOrder = sortingCounter++;
		// A GUID payload is kept as the last payload
		if(_payloads.size() > 0 && _payloads.get(_payloads.size()-1) instanceof GuidPayload) {
			// The new payload is inserted just before a trailing GUID payload, so the GUID stays
			// last.
			_payloads.add(_payloads.size()-1, payload);
		} else {
			_payloads.add(payload);
		}
	}
	
	/**
	 * Adds a payload from an xml element to the sensor.
	 * The payload added corresponding to the payload id read.
	 * @param reader the reader that used to read another fields from the same xml. (needed because some payload need more then one field to build them)
	 * @param payloadXmlNode the payload's node, that will be used to create the payload.
	 */
	public void addPayload(BinReader reader,Element payloadXmlNode) throws FeatureNotSupportedYetException{
		// The LUID is passed on so the created payload is built for this sensor's identity.
		addPayload(PayloadUtils.createNewPayload(_luid,reader,payloadXmlNode));
	}
	
	/**
	 * Get if this sensor has a calibration payload.
	 * @return Yes if it does. No otherwise.
	 */
	public String getCalibrationStatus() {
		for (Payload payload : _payloads) {
			if (payload instanceof CalibrationPayload) return "Yes";
		}
		return "No";
	}
	
	/**
	 * Returns a payload with a class type.
	 * @return The payload of this class type. null if not found.
	 */
	public Payload getPayloadByClass(Class<?> payloadClass) {
		for (Payload payload : _payloads) {
			// Only the first matching payload is returned, and subclasses match too.
			if (payloadClass.isInstance(payload)) return payload;
		}
		return null;
	}
	
	/**
	 * Removes the payloads of a certain class.
	 * @param payloadClass class to remove
	 */
	public void removeAllPayloadsByClass(Class<?> payloadClass) {
		ArrayList<Payload> toRemove = new ArrayList<Payload>();
		for (Payload payload : _payloads) {
			if (payloadClass.isInstance(payload)) {
				toRemove.add(payload);
			}
		}
		// removeAll matches by equals, so any payload equal to one collected above is also
		// removed.
		_payloads.removeAll(toRemove);
	}
	
	/**
	 * Replaces the last occurrence of a payload with a new payload at the same position.
	 * If the payload to remove is not found, the new payload is appended.
	 * @param toRemove - the payload to remove.
	 * @param toAdd - the payload to add.
	 */
	public void replacePayload(Payload toRemove, Payload toAdd) {
		if (_payloads.contains(toRemove)) {
			// The match is by equals, and only the last equal element is replaced.
			int index = _payloads.lastIndexOf(toRemove);
			_payloads.remove(index);
			_payloads.add(index, toAdd);
		} else {
			// This branch appends directly instead of calling addPayload, so it does not keep a
			// GUID payload last and does not change the order index.
			_payloads.add(toAdd);
		}
	}
	
	/**Returns the used gpios for this sensor.
	 * @return  The used gpios for this sensor, "0" if there is no GPIO payload.
	 */
	public String getUsedGPIOsStr() {
		for (Payload payload : _payloads) {
			if(payload instanceof GpioPayload) {
				// Only the first GPIO payload is consulted.
				return ((GpioPayload)payload).getGPIOsString();
			}
		}
		return "0";
	}
	
	/**Gets the sensor's order index in the sdt file.
	 * @return the sensor's order index in the sdt file.
	 */
	public Integer getSdtOrderIndex() {
		return _sdtOrder;
	}
	
	/**
	 * Change the sensor's order index in the sdt file.
	 * @param index - the sensor's new order index in the sdt file.
	 */
	public void setSdtOrderIndex(int index) {
		_sdtOrder = index;
	}
	
	/**
	 * If meta data is avalible, will get the dependency information the is inside it.
	 * If not, will return null.
	 * @return the dependency information.
	 */
	public List<SensorEntity> getDependencies() {
		return _dependencies;
	}
	
	/**
	 * A method that will only set the dependency information. For internal use.
	 * @param dependencies - the new dependencies.
	 */
	public void setDependencies(List<SensorEntity> dependencies) {
		_dependencies = dependencies;
	}
	
	/**
	 * If metadata is avalible, the other sensor metadata will become this metadata.
	 * Otherwise, the metadata of this sensor will not change.
	 * @param other - the other sensor that will be used to extract the metadata from.
	 */
	public void updateMetaData(Sensor other) {
		if (other._metaDataAvalible) {
			// These metadata lists and arrays are shared with the other sensor, not copied.
			_dependencies = other._dependencies;
			_possibleBusAdresses = other._possibleBusAdresses;
			_possibleBusTypes = other._possibleBusTypes;
			_possibleCalibrationFormats = other._possibleCalibrationFormats;
			_possibleGpio = other._possibleGpio;
			_metaDataAvalible = true;
		}
		// The LUID metadata flags are taken from the other sensor even when it has no metadata of
		// its own.
		if(other.getLuid().getGivenMetadata() != null) {
			this._luid.setMetadataFlags(other.getLuid().getGivenMetadata());
		}
	}

	/**
	 * Get the current possible bus types for this sensor according to the metadata. 
	 * Null if no metadata are avalible.
	 * @return The possible bus types.
	 */
	public List<ManagerEnums.BusTypes> getPossibleBusTypes() {
		return _possibleBusTypes;
	}
	/**
	 * Get the current possible bus addresses for this sensor according to the metadata.
	 * Null if no metadata are avalible.
	 * @return The possible bus addresses.
	 */
	public String[] getPossibleBusAddresses() {
		return _possibleBusAdresses;
	}
	/**
	 * Get the current possible GPIO that the sensor may use according to the metadata.
	 * Null if no metadata are avalible.
	 * @return The possible GPIOs.
	 */
	public List<GpioEntity> getPossibleGpio() {
		return _possibleGpio;
	}
	/**
	 * Get the current possible calibration formats for this sensor according to the meta data.
	 * @return The possible calibration formats.
	 */
	public List<Integer> getPossibleCalibrationFormats() {
		return _possibleCalibrationFormats;
	}
	
	/**
	 * Get the update modes of this sensor.
	 * @return The update modes.
	 */
	public PdtUpdateModes.SensorUpdateModes getSensorUpdateMode() {
		return _updateModes;
	}
	
	/**
	 * Set the update modes of this sensor.
	 * @param updateModes The new update modes.
	 */
	public void setSensorUpdateMode(PdtUpdateModes.SensorUpdateModes updateModes) {
		this._updateModes = updateModes;
	}
	
	/**
	 * Is metadata avalible for this sensor.
	 * @return Metadata status.
	 */
	public boolean isMetadataAvalible() {
		return _metaDataAvalible;
	}
	
	
	/**
	 * Get all the sensors that this sensor depends on, but the are missing from the pdt. If there is no current
	 * pdt file the method returns null.
	 * @return The unfulfilled dependencies.
	 */
	public List<SensorEntity> getMissingReporters() {
		// The same list instance is refilled on every call, so an earlier returned reference
		// changes along with it.
		if(_missingReporters == null) {
			_missingReporters = new ArrayList<>();
		}
		PdtFile pdt = DataStore.getInstance().getCurrentPdtFile();
		// When no PDT file is open the method returns null, and the cached list keeps its previous
		// contents.
		if(pdt == null) return null;
		_missingReporters.clear();
		_missingReporters.addAll(pdt.getUnfulfilledDependecies(this));
		return _missingReporters;
	}
	
	/**
	 * Get a text telling how many of the sensors that this sensor depends on are missing from the pdt.<br>
	 * If there are no missing reporters, returns an empty string.
	 * @return The unfulfilled dependencies count text.
	 */
	public String getMissingReportersStr() {
		List<SensorEntity> missingReporters = getMissingReporters();
		if (missingReporters!= null && missingReporters.size() > 0) {
			return missingReporters.size()+" sensors out of "+_dependencies.size();
		}
		return "";
	}
	
	public void onPdtFormatVersionUpdate(PdtFile pdtFile, int oldVersion, int newVersion, DataStore.FlowResults flowRes) {
		// The update is applied to a clone, so the current LUID stays unchanged if the duplicate
		// check below fails.
		Luid newLuid = _luid.clone();
		newLuid.onPdtFormatVersionUpdate(oldVersion, newVersion, flowRes);
		//Change the sensor's luid only if the new luid is different from the old one.
		if(!newLuid.equals(_luid)) {
			if (pdtFile.containsSensorWithEquivalentLuid(newLuid, this, false)) {
				flowRes.hasErrors = true;
				// hasErrors is set before throwing so the flow result records the failure even if
				// the exception is caught higher up.
				throw new java.lang.UnsupportedOperationException("A LUID duplication will be created: " + newLuid.toString());
			} else {
				_luid = newLuid;
				try {
					// Dependencies are refreshed because they are looked up by the new LUID. Any
					// failure leaves them null rather than stale.
					InformationStore.getInstance().setDependeciesInfoToSensor(this);					
				} catch (Exception e) {
					this.setDependencies(null);
				}
			}
		}
		
		// This runs only when an update crosses from below version 4 to 4 or above.
		if(oldVersion < 4 && newVersion >= 4) {
			if (getPayloadByClass(CalibrationPayload.class) == null) {
				try {
					// An empty suggestion list makes get(0) throw, and the catch block below marks
					// the flow as failed. Formats other than 2, 3 and 4 add nothing.
					CalibrationPayload.PayloadFormatInfo suggestionInfo = CalibrationPayload.getCalibrationType(_luid, -1, true).get(0);
					switch(suggestionInfo.format) {
						case 2:
							Logger.instance().log(this, "New Calibration: Calibrated Accelerometer Calibration");
							addPayload (new VirtualAcclCalibrationPayload());
							break;
						case 3:
							Logger.instance().log(this, "New Calibration: Calibrated Gyrometer Calibration");
							addPayload(new VirtualGyroCalibrationPayload());
							break;
						case 4:
							Logger.instance().log(this, "New Calibration: Calibrated Magnetometer Calibration");
							addPayload(new VirtualMagCalibrationPayload());
							break;
					}
				} catch (Exception e) {
					flowRes.hasErrors = true;
					Logger.instance().log(Logger.LogLevel.ERROR, this, e.getMessage());
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Checks the LUID and every payload, then adds issues for missing bus information,
	 * a wrong bus instance, missing calibration and missing configuration data.
	 */
	@Override
	public void checkValidity() {
		final Validator sensorValidator = new Validator();
		// We use this value in multiple spots
		BusPayload busPayload = (BusPayload) this.getPayloadByClass(BusPayload.class);
		this._luid.checkValidity(sensorValidator, this);
		for(Payload payload : this.getPayloads()) {
			payload.checkValidity(sensorValidator, this);
		}
		
		// If the sensor is physical and has no bus info
		if (this._luid.getIsPhysical()) {
			// Create an issue
			if (busPayload == null) {
				// The issue starts as CRITICAL and is downgraded to WARNING only when GPIOs are
				// defined.
				final Issue issue = new Issue(Issue.IssueType.CRITICAL, this);
				sensorValidator.addIssue(issue);
				
				GpioPayload gpioPayload = (GpioPayload) this.getPayloadByClass(GpioPayload.class);
				
				if (gpioPayload != null && gpioPayload.getGpios().size() != 0) {
					// There are GPIOs, but no bus information - this sensor can also receive input without a bus,
					// but this is very rare, so a warning is fine.
					issue.setMessage("This sensor has GPIO interrupts defined but no bus information.");
					issue.description = "It is rare for a sensor to use only GPIO interrupts for communication. Consider adding bus information.";
					issue.setType(Issue.IssueType.WARNING);
				}
				else {
					// There are no GPIOs and no bus info - this sensor has no way to receive input.
					issue.setMessage("There is currently no way to receive data from this sensor.");
					issue.description = "You must define this sensor's bus and/or GPIO information.";
				}
				
				issue.fixer = new Fixer(this, issue) {
					@Override
					public String getFixDescription() {
						// The GPIO payload is looked up again when the description is requested,
						// so the text reflects the sensor's state at that moment.
						GpioPayload gpioPayload = (GpioPayload) _sensor.getPayloadByClass(GpioPayload.class);
						
						return "Double-click this issue to open the Sensor Modifier window, "
								+ "where you can add the sensor's bus " + (gpioPayload == null ? "or GPIO " : "") + "information.";
					}
					
					@Override
					public void fix() {
						final SensorModifier modifier = new SensorModifier(this, null, _sensor, true);
						modifier.setBusInfoFromMetadata(true);
						modifier.highlightBusInfo(_issue._issueType);
						modifier.highlightGpioInfo(_issue._issueType);
						modifier.setFixDescription(_issue.description);
						modifier.open();
					}
				};
				
			}
			
			//Run time dependent validation
			//Validate bus instance
			else if (DataStore.getInstance().getRunType() == DataStore.RunType.FDK_RUN_PROJECT && 
					 DataStore.getInstance().getFdkExcutionEnv() != null &&
					 busPayload.getBusType() == ManagerEnums.BusTypes.I2C.getValue()) { //Bus instance is only relevant for I2C

				/* The sensor bus instance needs to be 0 when the execution environment is the
				 * Galileo board, and 1 in simics.
				 * expected bus instance will be -1 for any other execution environment
				 */
				int expectedBusInstance = -1;
				switch (DataStore.getInstance().getFdkExcutionEnv()) {
					case GALILEO_FULL:
					case GALILEO_LITE:
						expectedBusInstance = BusPayload.GALILEO_BUS_INSTANCE;
						break;
					case SIMICS:
						expectedBusInstance = BusPayload.SIMICS_BUS_INSTANCE;
						break;
					default:
						break;
				}

				// Only update the issue if we have a known execution environment (expected bus instance >= 0)
				if (expectedBusInstance >= 0) {
					// Check if it contradicts the selected bus instance and create an issue accordingly
					if (busPayload.getBusIndex() != expectedBusInstance) {
						final Issue issue = new Issue(Issue.IssueType.CRITICAL, this);
						sensorValidator.addIssue(issue);
						issue.setMessage("There is a mismatch between the bus instance number and the execution environment.");
						issue.description = "Sensors that use an I2C bus must use bus instance 0 if their execution environment is the Galileo board; otherwise they must use bus instance 1. \n"
											+ "This sensor's bus instance is incorrect; its metadata indicates that it should use a bus instance of " + expectedBusInstance + ".";

						issue.fixer = new Fixer(this, issue) {
							@Override
							public String getFixDescription() {
								return "Double-click this issue to open the sensor modifier window, "
										+ "where you can change the bus instance.";
							}
							
							@Override
							public void fix() {
								final SensorModifier modifier = new SensorModifier(this, null, _sensor, true);
								modifier.highlightBusInstance(_issue._issueType);
								modifier.setFixDescription(_issue.description);
								modifier.open();
							}
						};
					}
				}
			}
		}
		
		//If the sensor requires it, create an issue for missing calibration
		if(getPayloadByClass(CalibrationPayload.class) == null) {
			try {
				// Retrieve the suggested calibration format. Any failure falls to the catch block.
				int calibrationSuggenstion = CalibrationPayload.getCalibrationType(_luid, -1, true).get(0).format;
				boolean addIssue = true;
				// Only formats 0-4 require calibration. Any other suggested format produces no
				// issue.
				switch (calibrationSuggenstion) {
					case 0:
					case 1:
					case 2: // Accelerometer
					case 3: // Gyrometer
					case 4: // Magnetometer
						break;
					default:
						addIssue = false;
						break;
				}
				if(addIssue) {
					final Issue issue = new Issue(Issue.IssueType.CRITICAL, this);
					issue.setMessage("You must provide calibration data for this sensor.");
					issue.description = "Sensors of this type require calibration.";
					issue.fixer = new Fixer(this){
						@Override
						public void fix() {
							new NewCalibration(0, this, _sensor).open();
						}
						@Override
						public String getFixDescription() {
							return "Double-click this issue to add calibration data for this sensor.";
						}
					};
					sensorValidator.addIssue(issue);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		if (_luid.getSensorTypeIdStr().equals("INTEL_PLATFORM_LID_MODE")) {
			ConfigurationPayload configPayload = (ConfigurationPayload) getPayloadByClass(ConfigurationPayload.class);
			
			if (configPayload == null) {
				//If we don't have a configuration payload, create an issue to prompt the user to create one for the LID sensor
				final Issue issue = new Issue(Issue.IssueType.CRITICAL, this);
				
				issue.setMessage("You must provide configuration data for this sensor.");
				issue.description = "Sensors of this type require configuration.";
				issue.fixer = new Fixer(this){
					@Override
					public void fix() {
						new LidModeConfiguration(null, null, _sensor).open();
					}
					
					@Override
					public String getFixDescription() {
						return "Double-click this issue to add configuration data for this sensor.";
					}
				};
				
				sensorValidator.addIssue(issue);
			}
		}
		
		// Prepend the sensor element name in front of the element name of every issue
		for(Issue issue : sensorValidator.getIssues()){
			// Every issue gets the sensor's LUID hex as a prefix, including those raised by the
			// LUID and payload checks, giving "<hex> - <element>" or just "<hex>" when the issue
			// has no element.
			issue.element = getElementName() + (issue.element != null ? " - " + issue.element : "");
		}
		
		// The list is replaced wholesale, so issues added through addIssue are dropped on the next
		// validity check.
		_issues.clear();
		_issues.addAll(sensorValidator.getIssues());
	}
	
	@Override
	public ArrayList<Issue> getIssues() {
		// This returns the live list, so changes made by callers affect the sensor.
		return _issues;
	}
	
	@Override
	public ArrayList<Issue> getAllIssues(){
		// This returns a new list, so callers can modify it without touching the sensor's issues.
		final ArrayList<Issue> allIssues = new ArrayList<Issue>();
		
		allIssues.addAll(this._issues);
		
		return allIssues;
	}
	
	/**
	 * Add an issue to the sensor (if doesn't already exists).
	 * @param issue Issue to add.
	 */
	public void addIssue(Issue issue) {
		// Duplicates are detected with Issue.equals.
		if(!this._issues.contains(issue)) {
			this._issues.add(issue);
		}
	}
	
	@Override
	public String getElementName(){
		return this._luid.getHexValue();
	}
	
	@Override
	public String toString() {
		return (this._luid.getIsPhysical() ? "Physical" : "Virtual")+" sensor: "+_luid.toString();
	}
	
	@Override
	public int hashCode() {
		return super.hashCode();
	}
}
