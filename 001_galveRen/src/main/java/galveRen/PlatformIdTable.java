package galveRen;

import binTools.BinReader;
import binTools.BinWriter;
import binTools.Common;

import org.w3c.dom.Element;

/**
 * Whether the firmware uses the platform's ID (BDT type 6). Content: Enable(1). The PDT holds no ID value (the
 * firmware reads it from the platform), so the ID string only tells whether it is used.
 */
public class PlatformIdTable extends BoardDescriptionTable {
	public static final int BDT_TYPE = 6;
	private static final String PLATFORM_ID_ENABLED_STRING = "Read from the platform";
	private static final String PLATFORM_ID_DISABLED_STRING = "Not used";
	
	private boolean _enablePlatformId = false;
	
	public PlatformIdTable() {
		setType(BDT_TYPE);
	}
	
	public PlatformIdTable(BinReader reader, Element bdtElement) {
		setType(BDT_TYPE);
		_enablePlatformId = reader.readNewField("Enable", 1, false, bdtElement).value != 0;
	}
	
	@Override
	public void writeToPdt(BinWriter writer, Element bdtElement) {
		Common.Field lengthField = writeTypeAndLength(writer, bdtElement);
		writer.writeNewField("Enable", 1, _enablePlatformId ? 1 : 0, bdtElement);
		writer.removeSizeCounter(lengthField);
	}
	
	public boolean isEnablePlatformId() {
		return _enablePlatformId;
	}
	
	public void setEnablePlatformId(boolean enablePlatformId) {
		_enablePlatformId = enablePlatformId;
	}
	
	public String getCurrentPlatformIdString() {
		return getPlatformIdString(_enablePlatformId);
	}
	
	public String getPlatformIdString(boolean enabled) {
		return enabled ? PLATFORM_ID_ENABLED_STRING : PLATFORM_ID_DISABLED_STRING;
	}
}
