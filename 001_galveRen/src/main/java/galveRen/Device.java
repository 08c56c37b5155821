/*
 * Models one device of a PDT configuration: its vendor and product IDs, a host exposure bit mask,
 * an 8-bit flags byte, interrupt and control values, and an ordered list of sensors. Sensors added
 * through addSensor(Sensor) keep physical sensors ahead of algorithms, and other methods filter,
 * reorder, replace or prune that list. checkValidity rebuilds the device's own issue list and asks
 * each sensor to validate itself, so it must run before getIssues or getAllIssues reflect the
 * current state. A format-version upgrade is passed to every sensor and can split sensors and
 * clear the expose-twice flag. Display names are derived from the device's position in the data
 * store's device list.
 */
package galveRen;

import java.util.ArrayList;

import galveRen.gui.DeviceProperties;
import galveRen.payloads.calibrations.CalibrationPayload;
import galveRen.validation.Fixer;
import galveRen.validation.Issue;

public class Device extends AbstractValidatable implements IComponent{
	public static final int EXPOSE_DEVICE_TO_HOST_BIT = 0;
	public static final int EXPOSE_DEVICE_TO_CSME_BIT = 1;
	public static final int EXPOSE_DEVICE_TO_INTERNAL_ALGOS_BIT = 2;
	/**
	 * The vendor IDs that checkValidity holds to the vendor and product pairs listed in
	 * DeviceDefaults; isIntelDevice also tests against this array.
	 */
	public static final int[] INTEL_RESERVED_VENDOR_IDS = { 32903 };
	
	

	public static final int MINIMAL_PRODUCT_ID = 1;
	public static final int MAXIMAL_PRODUCT_ID = 32767;
	public static final int MINIMAL_VENDOR_ID = 1;
	public static final int MAXIMAL_VENDOR_ID = (int)(Math.pow(2, 16)-1);//ffff
	public static final int EXPOSE_DEVICE_TWICE_DUPLICATED_DEVICE_PID_GAP = 0x08000;//8000
	public static final int DEFAULT_HOST_MASK_ID = 1;
	public static final int DEFAULT_FLAGS = 0;
	/**
	 * Known vendor and product ID pairs, each with a display name and a forceDefaults switch;
	 * checkValidity accepts a reserved vendor ID only with one of these pairs.
	 */
	public enum DeviceDefaults{
		INTEL_BASELINE_SENSORS ("all versions of Windows", true, 32903, 0xAC2),
		RS1_SUPPORTED_SENSORS ("Windows 10 RS1 only", true, 32903, 0xAC3),
		EXTERNAL_VENDR_DRIVER ("a custom UMDF driver", false, 1, 1); 


		
		public final boolean forceDefaults;
		public final String friendlyName;
		
		public final int productID;
		public final int vendorID;
		
		private DeviceDefaults(String friendlyName, boolean forceDefaults, int vendorID, int productID){
			this.forceDefaults = forceDefaults;
			this.friendlyName = friendlyName;
			
			this.productID = productID;
			this.vendorID = vendorID;
		}
		
		/**
		 * Exact, case-sensitive match on the display name; returns null when no entry matches, so
		 * callers must handle the missing case.
		 */
		public static DeviceDefaults getDeviceDefaults(String name){
			for (DeviceDefaults deviceDefault : DeviceDefaults.values()){
				if (deviceDefault.friendlyName.equals(name)){
					return deviceDefault;
				}
			}
			return null;
		}
		/**
		 * True when the pair matches any entry, including the non-reserved (1,1) pair of
		 * EXTERNAL_VENDR_DRIVER.
		 */
		public static boolean areValidProperties(int VID, int PID){
			for (DeviceDefaults deviceDefault : DeviceDefaults.values()){
				if (VID == deviceDefault.vendorID && PID == deviceDefault.productID){
					return true;
				}
			}
			return false;
		}
	}
	
	public static final DeviceDefaults defaultDeviceConfiguration = DeviceDefaults.INTEL_BASELINE_SENSORS;
	
	public enum DepricatedDeviceDefaults{
		INTEL_ADVANCED_SENSORS (32903, 0xAC4);

		
		public final int productID;
		public final int vendorID;
		private DepricatedDeviceDefaults(int vendorID, int productID){
			this.productID = productID;
			this.vendorID = vendorID;
		}
	}
	
	
	
	/**
	 * Eight booleans mirroring bits 0..7 of the flags byte: _exposeTwice is bit 0, _detachable bit
	 * 1, and _reserved2 to _reserved7 are bits 2 to 7; setFlags and getFlags convert between the
	 * two forms.
	 */
	public class Flags{
		public boolean _exposeTwice;
		public boolean _detachable;
		public boolean _reserved2;
		public boolean _reserved3;
		public boolean _reserved4;
		public boolean _reserved5;
		public boolean _reserved6;
		public boolean _reserved7;
	}
	
	private DataStore _dataStore = null;
	private ArrayList<Sensor> _sensors = null;
	/**
	 * These initial IDs come from the default configuration, but both value constructors overwrite
	 * them.
	 */
	private int _productId = defaultDeviceConfiguration.productID;
	private int _vendorId = defaultDeviceConfiguration.vendorID;
	private int _hostIdMask = Device.DEFAULT_HOST_MASK_ID;
	private Flags _flags = new Flags();
	private int _interruptPurpose;
	private int _interruptPinNumber;
	private int _interruptMode;
	private int _controlId;
	private int _controlValue;
	/**
	 * Filled only by checkValidity and addIssue; checkValidity clears it first, so issues added
	 * through addIssue last only until the next validation.
	 */
	private ArrayList<Issue> _issues =  new ArrayList<Issue>();
	
	/**
	 * Host mask and flags keep their defaults (mask 1, every flag false), and the device is bound
	 * to the shared DataStore instance.
	 */
	public Device(int productId, int vendorId){
		_sensors = new ArrayList<Sensor>();
		_productId = productId;
		_vendorId = vendorId;
		_dataStore = DataStore.getInstance();
	}
	
	public Device(int productId, int vendorId, int hostMaskId, int flags, DataStore dataStore){
		_sensors = new ArrayList<Sensor>();
		_productId = productId;
		_vendorId = vendorId;
		_hostIdMask = hostMaskId;
		setFlags(flags);
		_dataStore = dataStore;
	}
	
	/**
	 * Sensors are deep-copied through Sensor.clone, so editing the copy's sensors leaves the
	 * source untouched; if the source has no sensor list, the copy's list stays null. The issue
	 * list starts empty rather than copied.
	 */
	public Device(Device other){
		if(other._sensors != null){
			_sensors = new ArrayList<Sensor>();
			for(Sensor sensor : other._sensors){
				_sensors.add(sensor.clone());
			}
		}
		_productId = other._productId;
		_vendorId = other._vendorId;
		_hostIdMask = other._hostIdMask;
		setFlags(other.getFlags());
		_interruptPurpose = other._interruptPurpose;
		_interruptPinNumber = other._interruptPinNumber;
		_interruptMode = other._interruptMode;
		_controlId = other._controlId;
		_controlValue = other._controlValue;
	}
	
	/**
	 * Equality covers the sensor lists (element by element, in order), the two IDs, the host mask
	 * and the flags byte; interrupt and control values are not compared.
	 */
	@Override
	public boolean equals(Object obj){
		if(obj == null || !(obj instanceof Device)){
			return false;
		}
		boolean res = false;
		Device other = (Device)obj;
		
		res = (_sensors == null && other._sensors == null ||
			   _sensors != null && _sensors.equals(other._sensors))
			   && _productId == other._productId
			   && _vendorId == other._vendorId
			   && _hostIdMask == other._hostIdMask
			   && getFlags() == other.getFlags();
		
		return res;
	}
	
	@Override //clones without DataStore
	public Device clone(){
		return new Device(this);
	}
	
	public boolean isIntelDevice(){
		for (int vid : INTEL_RESERVED_VENDOR_IDS){
			if (_vendorId == vid){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Reads the lowest eight bits through a zero-padded binary string. Example: flags 2 gives
	 * "10", padded to "00000010", so _exposeTwice is false and _detachable is true. Bits above bit
	 * 7 are ignored, because only the last eight characters are read.
	 */
	public void setFlags(int flags){
		String binFlags = Integer.toBinaryString(flags);
		StringBuilder zeroPadding = new StringBuilder();
		for (int i = binFlags.length(); i < 8; i++){
		    zeroPadding.append("0");
		}
		binFlags = zeroPadding.toString() + binFlags;
		_flags._exposeTwice = binFlags.charAt(binFlags.length() - 1) == '1';
		_flags._detachable =  binFlags.charAt(binFlags.length() - 2) == '1';
		_flags._reserved2 =   binFlags.charAt(binFlags.length() - 3) == '1';
		_flags._reserved3 =   binFlags.charAt(binFlags.length() - 4) == '1';
		_flags._reserved4 =   binFlags.charAt(binFlags.length() - 5) == '1';
		_flags._reserved5 =   binFlags.charAt(binFlags.length() - 6) == '1';
		_flags._reserved6 =   binFlags.charAt(binFlags.length() - 7) == '1';
		_flags._reserved7 =   binFlags.charAt(binFlags.length() - 8) == '1';
	}
	
	/**
	 * Rebuilds the byte with _reserved7 as the most significant bit, so any value from 0 to 255
	 * survives a setFlags then getFlags round trip. Example: only _detachable set gives
	 * "00000010", which is 2.
	 */
	public int getFlags(){
		String binFlags = "";
		binFlags += _flags._reserved7? "1" : "0";
		binFlags += _flags._reserved6? "1" : "0";
		binFlags += _flags._reserved5? "1" : "0";
		binFlags += _flags._reserved4? "1" : "0";
		binFlags += _flags._reserved3? "1" : "0";
		binFlags += _flags._reserved2? "1" : "0";
		binFlags += _flags._detachable? "1" : "0";
		binFlags += _flags._exposeTwice? "1" : "0";
		return Integer.parseInt(binFlags,2);
	}
	
	public boolean hasSensors(){
		return _sensors != null && _sensors.size() > 0;
	}
	
	/**
	 * A sensor already in the list, by equals, is not added again; its existing index is returned.
	 * A physical sensor is inserted before the first non-physical one, so with [P1, A1], adding P2
	 * gives [P1, P2, A1] and returns 1. Non-physical sensors, and physical ones when no algorithm
	 * is present, are appended.
	 */
	public int addSensor(Sensor newSensor){
		if (_sensors.contains(newSensor)){return _sensors.indexOf(newSensor);}
		
		if(newSensor.getLuid().getIsPhysical()){
			for(int i=0;i<_sensors.size();i++ ){
				if(!_sensors.get(i).getLuid().getIsPhysical()){
					_sensors.add(i, newSensor);
					return i;
				}
			}
		}
		_sensors.add(newSensor);
		return _sensors.size() - 1;
	}
	
	/**
	 * Unlike addSensor(Sensor), this ignores the physical-first order. An index beyond the list
	 * size appends instead, and the real position is returned: with three sensors, index 7 puts
	 * the sensor at 3 and returns 3.
	 */
	public int addSensor(int index, Sensor newSensor){
		if (_sensors.contains(newSensor)){return _sensors.indexOf(newSensor);}
		if (_sensors.size() < index){
			_sensors.add(newSensor);
			index = _sensors.size() - 1;
		}
		else {
			_sensors.add(index, newSensor);
		}
		
		return index;
	}
	
	public void addAllSensors(ArrayList<Sensor> newSensors){
		for(Sensor sensor : newSensors){
			addSensor(sensor);
			Logger.instance().log(this, "Added sensor: "+sensor);
		}
	}
	
	public void removeSensor(Sensor sensor){
		_sensors.remove(sensor);
	}
	
	public Sensor getSensor(int position){
		return _sensors.get(position);
	}
	public void deleteSensor(int position){
		_sensors.remove(position);
	}
	
	public void deleteSensor(Sensor sensor){
		_sensors.remove(sensor);
	}
	
	/**
	 * Returns the live list, so changes made by callers affect this device directly.
	 */
	public ArrayList<Sensor> getSensors(){
		return _sensors;
	}
	
	public ArrayList<Sensor> getPhysicalSensors(){
		ArrayList<Sensor> res = new ArrayList<Sensor>();
		for (Sensor sensor: _sensors){
			if(sensor.getLuid().getIsPhysical()){
				res.add(sensor);
			}
		}
		return res;
	}
	
	public ArrayList<Sensor> getAlgorithms(){
		ArrayList<Sensor> res = new ArrayList<Sensor>();
		for (Sensor sensor: _sensors){
			if(!sensor.getLuid().getIsPhysical()){
				res.add(sensor);
			}
		}
		return res;
	}
		
	/**
	 * A sensor counts as calibrated when getPayloadByClass finds a CalibrationPayload; the next
	 * method returns the complementary set.
	 */
	public ArrayList<Sensor> getSensorsThatHasCalibrations(){
		ArrayList<Sensor> res = new ArrayList<Sensor>();
		for (Sensor sensor : _sensors){
			CalibrationPayload payload = (CalibrationPayload)sensor.getPayloadByClass(CalibrationPayload.class);
			if (payload != null){
				res.add(sensor);
			}
		}
		return res;
	}
	
	public ArrayList<Sensor> getSensorsThatDosntHaveCalibrations(){
		ArrayList<Sensor> res = new ArrayList<Sensor>();
		for (Sensor sensor : _sensors){
			CalibrationPayload payload = (CalibrationPayload)sensor.getPayloadByClass(CalibrationPayload.class);
			if (payload == null){
				res.add(sensor);
			}
		}
		return res;
	}
	
	/**
	 * A sensor survives when any Luid in keepList staticEquals its own; the matching keep entry's
	 * given metadata is then copied onto the surviving sensor's Luid. Removals are collected first
	 * and applied after the loop, because removing while iterating _sensors would throw
	 * ConcurrentModificationException.
	 */
	public void deleteAllOtherSensors(ArrayList<Luid> keepList){
		ArrayList<Sensor> removeList = new ArrayList<Sensor>();
		boolean skip;
		for (Sensor sensor : _sensors){
			skip = false;
			for (Luid luid : keepList){
				if(luid.staticEquals(sensor.getLuid())){
					skip = true;
					sensor.getLuid().setGivenMetadata(luid.getGivenMetadata());
					break;
				}
			}
			if(!skip){
				removeList.add(sensor);
			}
		}
		for (Sensor sensor : removeList){
			_sensors.remove(sensor);
		}
	}
	
	/**
	 * Replaces the last occurrence with a clone of newSensor that inherits the old sensor's SDT
	 * order index, so the caller's newSensor object is never placed in the list itself.
	 */
	public void replaceSensor(Sensor oldSensor, Sensor newSensor){
		if (!_sensors.contains(oldSensor)){ return;}
		
		Sensor newSensorClone = newSensor.clone();
		newSensorClone.setSdtOrderIndex(oldSensor.getSdtOrderIndex());
		_sensors.set(_sensors.lastIndexOf(oldSensor), newSensorClone);
	}
	
	/**
	 * The target is clamped to the list bounds before the sensor is removed. Example: in [A, B,
	 * C], moving A by 5 gives 5, clamped to 2; removing A leaves [B, C] and inserting at 2 gives
	 * [B, C, A].
	 */
	public void moveSensor(Sensor sensor, int steps){
		int targetIndex = getSensors().indexOf(sensor) + steps;
		
		if (targetIndex >= getSensors().size()){
			targetIndex = getSensors().size() - 1;
		}
		else if (targetIndex < 0){
			targetIndex = 0;
		}
		
		_sensors.remove(sensor);
		_sensors.add(targetIndex,sensor);
	}
	
	/**
	 * Each sensor is upgraded in turn, and an UnsupportedOperationException from one sensor is
	 * collected instead of stopping the loop, so every sensor is still processed.
	 */
	public void onPdtFormatVersionUpdate(PdtFile pdtFile, int oldVersion, int newVersion, DataStore.FlowResults flowRes){
		StringBuilder errors = new StringBuilder();
		boolean version5Changes = oldVersion <5 && newVersion >=5;
		boolean luidsModified=false;
		ArrayList<Sensor> toRemove=new ArrayList<Sensor>();
		ArrayList<Sensor> toAdd=new ArrayList<Sensor>();
		for (Sensor sensor : _sensors){
			// A copy of the LUID from before the upgrade, used afterwards to detect whether the
			// sensor upgrade changed it.
			Luid preUpgradeLuid = sensor.getLuid().clone();
			try{
				sensor.onPdtFormatVersionUpdate(pdtFile, oldVersion, newVersion, flowRes);
			}
			catch (UnsupportedOperationException e){
				flowRes.hasErrors = true;
				errors.append("\n"+e.getMessage());
			}
			if(version5Changes){
				// convert leftover(if exist) old TypeID 529 sensors to two new 536 and 537 sensors
				if(sensor.getLuid().getSensorTypeId() == 0x211){
					// Removals and additions are deferred until after the loop, because changing
					// _sensors while iterating it would throw ConcurrentModificationException.
					toRemove.add(sensor);
					final int vendorId=0;
					final int modelId=0;
					int instanceId = sensor.getLuid().getInstanceId();
					int flags=sensor.getLuid().getFlags();
					toAdd.add(new Sensor(new Luid(0x218, modelId, vendorId, instanceId, flags)));	//536
					toAdd.add(new Sensor(new Luid(0x219, modelId, vendorId, instanceId, flags)));	//537
				}
				if(!preUpgradeLuid.equals(sensor.getLuid()))
					luidsModified = true;
			}
		}
		// The warning applies only to devices outside the reserved vendor list, and only when
		// crossing to version 5 changed at least one LUID.
		if(version5Changes && luidsModified && !isIntelDevice()){ //Notify about any modified LUID for external devices
			Logger.instance().log(Logger.LogLevel.WARNING, this,"A number of sensors have had their LUIDs changed as a result of this upgrade. Review the changes to these sensor definitions above, and make sure your software driver is equipped to handle the new LUIDs.");
			flowRes.hasWarnings = true;
		}
		// The sensor split is applied before any collected error is thrown, so on failure the list
		// already holds the replacement sensors.
		_sensors.removeAll(toRemove);
		for (Sensor sensor : toRemove){
			Logger.instance().log(this, "Removed sensor: "+sensor);
		}
		_sensors.addAll(toAdd);
		for (Sensor sensor : toAdd){
			Logger.instance().log(this, "Added sensor: "+sensor);
		}
		if(errors.length()>0){
			Logger.instance().log(Logger.LogLevel.ERROR, this, errors.toString());
			// Messages are joined with leading newlines; substring(1) drops the first one. Because
			// this throws first, the expose-twice flag below stays set when any sensor failed.
			throw new UnsupportedOperationException(errors.substring(1));
		}
		
		if(version5Changes && _flags._exposeTwice){
			Logger.instance().log(this,"Clearing the 'expose twice to host' flag.");
			_flags._exposeTwice=false;
		}
	}
	
	/**
	 * With inList true, returns the sensors whose type ID is in sensorTypeIds; with false, returns
	 * those whose type is absent, so an empty type list returns every sensor. The original list
	 * order is kept.
	 */
	public ArrayList<Sensor> getSensorsOfTypes(ArrayList<Integer> sensorTypeIds, boolean inList){
		ArrayList<Sensor> sensors = new ArrayList<Sensor>();
		for (Sensor sensor : _sensors){
			boolean typeInList = false;
			for (int type : sensorTypeIds){
				if (sensor.getLuid().getSensorTypeId() == type){
					if (inList){
						sensors.add(sensor);
					}
					typeInList = true;
					break;
				}
			}
			if (!typeInList && !inList){
				sensors.add(sensor);
			}
		}
		return sensors;
	}
	
	/**
	 * Removes and returns the selection made by getSensorsOfTypes, so cutMatch true cuts the
	 * listed types and false cuts every other type.
	 */
	public ArrayList<Sensor> cutSensors(ArrayList<Integer> sensorTypeIds, boolean cutMatch){
		ArrayList<Sensor> sensors = getSensorsOfTypes(sensorTypeIds, cutMatch);
		this._sensors.removeAll(sensors);
		for (Sensor sensor : sensors){
			Logger.instance().log(this, "Removed sensor: "+sensor);
		}
		return sensors;
	}
	
	@Override
	public void checkValidity(){
		// Cleared first, so repeated validation does not accumulate duplicate issues.
		_issues.clear();
		
		// Check Product ID existance
		if (_productId < MINIMAL_PRODUCT_ID){
			Issue issue = new Issue(Issue.IssueType.CRITICAL, this);
			issue.element = getDeviceShortName();
			issue.setMessage("This device has an invalid Product ID number.");
			issue.description = "Change the ID to a hexadecimal value in the range ["+Integer.toHexString(MINIMAL_PRODUCT_ID)+","+Integer.toHexString(MAXIMAL_PRODUCT_ID)+"]";
			issue.fixer = new Fixer(this){
				@Override
				public String getFixDescription(){
					return "Double-click this issue to open the Device Properties window, where you can change the Product ID number.";
				}
				@Override
				public void fix(){
					// Opens the Device Properties window for the device handed to this Fixer.
					new DeviceProperties(null, _device).open();
				}
			};
			_issues.add(issue);
		}
		// Check Vendor ID existance
		if (_vendorId < MINIMAL_VENDOR_ID){
			Issue issue = new Issue(Issue.IssueType.CRITICAL, this);
			issue.element = getDeviceShortName();
			issue.setMessage("This device has an invalid Vendor ID number.");
			issue.description = "Change the ID to a hexadecimal value in the range ["+Integer.toHexString(MINIMAL_VENDOR_ID)+","+Integer.toHexString(MAXIMAL_VENDOR_ID)+"]";
			issue.fixer = new Fixer(this){
				@Override
				public String getFixDescription(){
					return "Double-click this issue to open the Device Properties window, where you can change the Vendor ID number.";
				}
				@Override
				public void fix(){
					new DeviceProperties(null, _device).open();
				}
			};
			_issues.add(issue);
		}
		
		//verify that Intel reserved Vendor Ids are using valid (default) Product Ids
		for (int reservedVendorId : INTEL_RESERVED_VENDOR_IDS){
			if(_vendorId != reservedVendorId) continue;
			if(!DeviceDefaults.areValidProperties(_vendorId, _productId)){
				Issue issue = new Issue(Issue.IssueType.WARNING, this);
				issue.element = getDeviceShortName();
				issue.setMessage("This device has an outdated Product ID and Vendor ID pair.");
				issue.description = "This device contains a Vendor ID that was reserved for use by Intel, but its Product ID does not match the ones expected by the Intel or Microsoft UMDF drivers.";
				issue.fixer = new Fixer(this){
					@Override
					public String getFixDescription(){
						return "Double-click this issue to open the Device Properties window, where you can select your desired UMDF driver or change the Vendor ID.";
					}
					@Override
					public void fix(){
						new DeviceProperties(null, _device).open();
	
					}
				};
				_issues.add(issue);
			}
			break;
		}
		//check Device is not empty
		if(getSensors().size() == 0){
			Issue issue = new Issue(Issue.IssueType.CRITICAL, this);
			issue.element = getDeviceShortName();
			issue.setMessage("This device has no sensors.");
			issue.description = "Consider deleting the device, or adding/moving sensors to the device.";
			_issues.add(issue);
		}
		//check the ExposeTwice Flag
		if(_flags._exposeTwice){
			Issue issue = new Issue(Issue.IssueType.CRITICAL, this);
			issue.element = getDeviceShortName();
			issue.setMessage("The outdated 'Expose twice to host' field is still active for this device.");
			issue.description = "This device's configuration includes an active 'Expose twice to host' flag, "
							  + "but this flag is no longer supported.";
			issue.fixer = new Fixer(this){
				@Override
				public String getFixDescription(){
					return "Double-click this issue to remove the flag from the device configuration.";
				}
				@Override
				public void fix(){
					_device._flags._exposeTwice=false;
				}
			};
			_issues.add(issue);
		}
		
		// Sensor issues stay with each sensor; getAllIssues collects them afterwards.
		for(Sensor sensor : _sensors){
			sensor.checkValidity();
		}
	}
	
	public void addIssue(Issue issue){
		_issues.add(issue);
	}
	
	
	@Override
	public ArrayList<Issue> getIssues(){
		return _issues;
	}
	@Override
	public ArrayList<Issue> getAllIssues(){
		ArrayList<Issue> allIssues = new ArrayList<Issue>();
		allIssues.addAll(_issues);
		for(Sensor sensor : _sensors){
			allIssues.addAll(sensor.getAllIssues());
		}
		return allIssues;
	}
	
	/**
	 * Matches by identity (==), not equals, so an equal but separate copy is not found; -1 is
	 * returned then, which makes the short name "Device 0".
	 */
	public int getDevicePosition(){
		int totalNumOfDevices = (_dataStore.getDevices()).size();
		int devicePosition = -1; //error value
		
		for(int i=0;i<totalNumOfDevices;i++){
			if((_dataStore.getDevices()).get(i)==this){
				devicePosition=i;
				break;
			}
		}
		return devicePosition;
	}
	
	/**
	 * The position is made 1-based: the third of five devices, at index 2, becomes "Device 3 of
	 * 5".
	 */
	public String getDeviceName(){
		int totalNumOfDevices = (_dataStore.getDevices()).size();
		return "Device " + (getDevicePosition()+1)+" of "+totalNumOfDevices;
	}
	public String getDeviceShortName(){
		return "Device " + (getDevicePosition()+1);
	}
	/**
	 * Falls back to the full "Device n of m" name when the data store links no PDT file to this
	 * device.
	 */
	public String getDeviceNameWithPdtPath(){
		PdtFile pdt = _dataStore.getPdtOfDevice(this);
		if (pdt == null){
			return this.getDeviceName();
		}
		return this.getDeviceShortName() + " (" + pdt.getDisplayedPath() + ")";
	}
	public int getProductId() {
		return _productId;
	}
	public String getHexProductId(){
		return Integer.toHexString(_productId);
	}

	public void setProductId(int productId) {
		this._productId = productId;
	}

	public int getVendorId() {
		return _vendorId;
	}
	
	public void setVendorId(int vendorId) {
		this._vendorId = vendorId;
	}
	public String getHexVendorId(){
		return Integer.toHexString(_vendorId);
	}

	public int getHostIdMask() {
		return _hostIdMask;
	}

	public void setHostIdMask(int hostIdMask) {
		this._hostIdMask = hostIdMask;
	}
	
	/**
	 * Sets or clears a single bit. Example: mask 1 with bit 1 turned on gives 1 | 2 = 3; turning
	 * it off again gives 3 & ~2 = 1.
	 */
	public void updateHostIdMask(int bit, boolean turnOn) {
		if (turnOn){
			_hostIdMask |= 1 << bit;
		} else {
			_hostIdMask &= ~(1 << bit);
		}
	}
	
	public void setExposeDeviceToHost(boolean expose){
		updateHostIdMask(Device.EXPOSE_DEVICE_TO_HOST_BIT, expose);
	}
	
	/**
	 * The literal masks 0x01, 0x02 and 0x04 in these getters test the same bits that the bit
	 * constants 0, 1 and 2 address in the setters.
	 */
	public boolean getExposeDeviceTohost(){
		return (_hostIdMask & 0x01) > 0;
	}
	
	public void setExposeDeviceToCsme(boolean expose){
		updateHostIdMask(Device.EXPOSE_DEVICE_TO_CSME_BIT, expose);
	}
	
	public boolean getExposeDeviceToCsme(){
		return (_hostIdMask & 0x02) > 0;
	}
	
	public void setExposeDeviceToInternalAlgos(boolean expose){
		updateHostIdMask(Device.EXPOSE_DEVICE_TO_INTERNAL_ALGOS_BIT, expose);
	}
	
	public boolean getExposeDeviceToInternalAlgos(){
		return (_hostIdMask & 0x04) > 0;
	}
	
	/**
	 * Returns the first sensor whose LUID is fully equal, or null; getSensorByStaticLuid matches
	 * through staticEquals instead.
	 */
	public Sensor getSensorByLuid(Luid luid){
		for (Sensor sensor : _sensors){
			if (sensor.getLuid().equals(luid)){
				return sensor;
			}
		}
		return null;
	}
	
	public Sensor getSensorByStaticLuid(Luid luid){
		for (Sensor sensor : _sensors){
			if (sensor.getLuid().staticEquals(luid)){
				return sensor;
			}
		}
		return null;
	}
	
	public boolean getExposeTwice(){
		return _flags._exposeTwice;
	}
	
	public void setExposeTwice(boolean value){
		_flags._exposeTwice = value;
	}
	
	public boolean getDetachable(){
		return _flags._detachable;
	}
	
	public void setDetachable(boolean value){
		_flags._detachable = value;
	}

	public int getInterruptPurpose() {
		return _interruptPurpose;
	}

	public void setInterruptPurpose(int _interruptPurpose) {
		this._interruptPurpose = _interruptPurpose;
	}

	public int getInterruptPinNumber() {
		return _interruptPinNumber;
	}

	public void setInterruptPinNumber(int _interruptPinNumber) {
		this._interruptPinNumber = _interruptPinNumber;
	}

	public int getInterruptMode() {
		return _interruptMode;
	}

	public void setInterruptMode(int _interruptMode) {
		this._interruptMode = _interruptMode;
	}

	public int getControlId() {
		return _controlId;
	}

	public void setControlId(int _controlId) {
		this._controlId = _controlId;
	}

	public int getControlValue() {
		return _controlValue;
	}

	public void setControlValue(int _controlValue) {
		this._controlValue = _controlValue;
	}

	@Override
	public String getElementName() {
		return getDeviceName();
	}
	@Override
	public String toString(){
		return getDeviceShortName()+" (0x"+Integer.toHexString(_vendorId)+",0x"+Integer.toHexString(_productId)+")";
	}
	/**
	 * Uses Object's identity-based hash code.
	 */
	@Override
    public int hashCode(){
    	return super.hashCode();
    }

	
}
