package galveRen;

import binTools.BinReader;
import binTools.BinWriter;
import binTools.Common;

import org.w3c.dom.Element;

import galveRen.payloads.BusPayload;

/**
 * The host interface (HECI) bus (BDT type 1). Content: the bus data as in a bus payload, starting with BusType.
 * Without a bus the content is empty (Length 0).
 */
public class HeciConfigurationTable extends BoardDescriptionTable {
	public static final int BDT_TYPE = 1;
	
	private BusPayload _bus = null;
	
	public HeciConfigurationTable() {
		setType(BDT_TYPE);
	}
	
	public HeciConfigurationTable(BinReader reader, Element bdtElement) {
		setType(BDT_TYPE);
		_bus = BusPayload.newBusPayload(reader, bdtElement);
	}
	
	@Override
	public void writeToPdt(BinWriter writer, Element bdtElement) {
		Common.Field lengthField = writeTypeAndLength(writer, bdtElement);
		if (_bus != null) {
			_bus.writeBusData(writer, bdtElement);
		}
		writer.removeSizeCounter(lengthField);
	}
	
	public BusPayload getBus() {
		return _bus;
	}
	
	public void setBus(BusPayload bus) {
		_bus = bus;
	}
}
