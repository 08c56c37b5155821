/*
 * Holds the I2C timing entries of the board description: a list of buses, each with an instance id
 * and nine count values for standard, fast and high speed. The reading constructor and writeToPdt
 * walk the fields in the same fixed order, so a new field must be added to both at the same place.
 * getBuses hands out deep copies and setBuses takes a list as it is, so edits reach the table only
 * through setBuses.
 */
package galveRen;

import binTools.BinReader;
import binTools.BinWriter;
import binTools.Common;

import java.util.ArrayList;

import org.w3c.dom.Element;

/**
 * The I2C buses' timing (BDT type 0). Content: NumBuses(1), then per bus InstanceId(1) and the nine 2-byte
 * counts StdSpeedHcnt, StdSpeedLcnt, StdSpeedSdaHold, FastSpeedHcnt, FastSpeedLcnt, FastSpeedSdaHold,
 * HighSpeedHcnt, HighSpeedLcnt, HighSpeedSdaHold.
 */
public class I2cBoardDescriptionTable extends BoardDescriptionTable {
	public static final int BDT_TYPE = 0;
	
	public static class BusObject implements Cloneable {
		public static final int INSTANCE_ID_FIELD_SIZE = 1;
		public static final int COUNT_FIELD_SIZE = 2;
		/**
		 * The largest value a field of that many bytes holds: 2^8 - 1 = 255 for InstanceId and
		 * 2^16 - 1 = 65535 for each count.
		 */
		public static final int INSTANCE_ID_FIELD_MAX_VALUE = (int)(Math.pow(2, INSTANCE_ID_FIELD_SIZE * 8) - 1);
		private static final int COUNT_FIELD_MAX_VALUE = (int)(Math.pow(2, COUNT_FIELD_SIZE * 8) - 1);
		public static final int STD_SPEED_HCNT_FIELD_SIZE_MAX_VALUE = COUNT_FIELD_MAX_VALUE;
		public static final int STD_SPEED_LCNT_FIELD_MAX_VALUE = COUNT_FIELD_MAX_VALUE;
		public static final int STD_SPEED_SDA_HOLD_FIELD_MAX_VALUE = COUNT_FIELD_MAX_VALUE;
		public static final int FAST_SPEED_HCNT_FIELD_MAX_VALUE = COUNT_FIELD_MAX_VALUE;
		public static final int FAST_SPEED_LCNT_FIELD_MAX_VALUE = COUNT_FIELD_MAX_VALUE;
		public static final int FAST_SPEED_SDA_HOLD_FIELD_MAX_VALUE = COUNT_FIELD_MAX_VALUE;
		public static final int HIGH_SPEED_HCNT_FIELD_MAX_VALUE = COUNT_FIELD_MAX_VALUE;
		public static final int HIGH_SPEED_LCNT_FIELD_MAX_VALUE = COUNT_FIELD_MAX_VALUE;
		public static final int HIGH_SPEED_SDA_HOLD_FIELD_MAX_VALUE = COUNT_FIELD_MAX_VALUE;
		
		public int instanceId;
		public int sdtSpeedHcnt;
		public int stdSpeedLcnt;
		public int stdSpeedSdaHold;
		public int fastSpeedHcnt;
		public int fastSpeedLcnt;
		public int fastSpeedSdaHold;
		public int highSpeedHcnt;
		public int highSpeedLcnt;
		public int highSpeedSdaHold;
		
		/**
		 * Makes a field-by-field copy; every field is an int, so the copy shares nothing with the
		 * original.
		 */
		@Override
		public BusObject clone() {
			try {
				return (BusObject) super.clone();
			} catch (CloneNotSupportedException e) {
				throw new IllegalStateException(e);
			}
		}
	}
	
	private ArrayList<BusObject> _buses = new ArrayList<BusObject>();
	
	public I2cBoardDescriptionTable() {
		setType(BDT_TYPE);
	}
	
	public I2cBoardDescriptionTable(BinReader reader, Element bdtElement) {
		setType(BDT_TYPE);
		
		// NumBuses is one unsigned byte, so there are 0 to 255 buses; a count of 0 reads no
		// further bytes.
		int numBuses = reader.readNewField("NumBuses", 1, false, bdtElement).value;
		for (int i = 1; i <= numBuses; i++) {
			// The Bus element consumes no bytes; it only groups the bus's fields in the XML and is
			// numbered from 1.
			Element busElement = reader.readNewField("Bus" + i, bdtElement).xmlElement;
			BusObject bus = new BusObject();
			bus.instanceId = reader.readNewField("InstanceId", BusObject.INSTANCE_ID_FIELD_SIZE, false, busElement).value;
			bus.sdtSpeedHcnt = reader.readNewField("StdSpeedHcnt", BusObject.COUNT_FIELD_SIZE, false, busElement).value;
			bus.stdSpeedLcnt = reader.readNewField("StdSpeedLcnt", BusObject.COUNT_FIELD_SIZE, false, busElement).value;
			bus.stdSpeedSdaHold = reader.readNewField("StdSpeedSdaHold", BusObject.COUNT_FIELD_SIZE, false, busElement).value;
			bus.fastSpeedHcnt = reader.readNewField("FastSpeedHcnt", BusObject.COUNT_FIELD_SIZE, false, busElement).value;
			bus.fastSpeedLcnt = reader.readNewField("FastSpeedLcnt", BusObject.COUNT_FIELD_SIZE, false, busElement).value;
			bus.fastSpeedSdaHold = reader.readNewField("FastSpeedSdaHold", BusObject.COUNT_FIELD_SIZE, false, busElement).value;
			bus.highSpeedHcnt = reader.readNewField("HighSpeedHcnt", BusObject.COUNT_FIELD_SIZE, false, busElement).value;
			bus.highSpeedLcnt = reader.readNewField("HighSpeedLcnt", BusObject.COUNT_FIELD_SIZE, false, busElement).value;
			bus.highSpeedSdaHold = reader.readNewField("HighSpeedSdaHold", BusObject.COUNT_FIELD_SIZE, false, busElement).value;
			_buses.add(bus);
		}
	}
	
	@Override
	public void writeToPdt(BinWriter writer, Element bdtElement) {
		// Length ends up as 1 + 19 per bus: two buses give 1 + 2 × (1 + 9 × 2) = 39.
		Common.Field lengthField = writeTypeAndLength(writer, bdtElement);
		
		// Only the low byte of the count is written, so the count matches the number of buses
		// written only up to 255.
		writer.writeNewField("NumBuses", 1, _buses.size(), bdtElement);
		for (int i = 1; i <= _buses.size(); i++) {
			Element busElement = writer.writeNewField("Bus" + i, bdtElement).xmlElement;
			BusObject bus = _buses.get(i - 1);
			// A value above a field's maximum keeps only its low bytes; for example, an InstanceId
			// of 300 is written as 44.
			writer.writeNewField("InstanceId", BusObject.INSTANCE_ID_FIELD_SIZE, bus.instanceId, busElement);
			writer.writeNewField("StdSpeedHcnt", BusObject.COUNT_FIELD_SIZE, bus.sdtSpeedHcnt, busElement);
			writer.writeNewField("StdSpeedLcnt", BusObject.COUNT_FIELD_SIZE, bus.stdSpeedLcnt, busElement);
			writer.writeNewField("StdSpeedSdaHold", BusObject.COUNT_FIELD_SIZE, bus.stdSpeedSdaHold, busElement);
			writer.writeNewField("FastSpeedHcnt", BusObject.COUNT_FIELD_SIZE, bus.fastSpeedHcnt, busElement);
			writer.writeNewField("FastSpeedLcnt", BusObject.COUNT_FIELD_SIZE, bus.fastSpeedLcnt, busElement);
			writer.writeNewField("FastSpeedSdaHold", BusObject.COUNT_FIELD_SIZE, bus.fastSpeedSdaHold, busElement);
			writer.writeNewField("HighSpeedHcnt", BusObject.COUNT_FIELD_SIZE, bus.highSpeedHcnt, busElement);
			writer.writeNewField("HighSpeedLcnt", BusObject.COUNT_FIELD_SIZE, bus.highSpeedLcnt, busElement);
			writer.writeNewField("HighSpeedSdaHold", BusObject.COUNT_FIELD_SIZE, bus.highSpeedSdaHold, busElement);
		}
		
		writer.removeSizeCounter(lengthField);
	}
	
	/** A copy of the buses (list and each bus), which an editor may change and store back with setBuses. */
	public ArrayList<BusObject> getBuses() {
		// Each bus is cloned, so changing a returned bus leaves the table unchanged until setBuses
		// is called.
		ArrayList<BusObject> buses = new ArrayList<BusObject>();
		for (BusObject bus : _buses) {
			buses.add(bus.clone());
		}
		return buses;
	}
	
	/**
	 * Stores the given list itself, not a copy, so later changes to that list show up in the
	 * table.
	 */
	public void setBuses(ArrayList<BusObject> buses) {
		_buses = buses;
	}
}
