/*
 * Models the form factor table: a form factor type plus an optional advanced configuration of
 * hinge angle, hinge location and screen location. Each FormFactorType carries a default
 * configuration. The table stores a configuration only when it differs from that default, and
 * writeToPdt falls back to the default when none is stored. The three enums serve both as the
 * binary encoding, through their ordinals, and as display text, through friendly names that
 * getByFriendlyName maps back to constants.
 */
package galveRen;

import binTools.BinReader;
import binTools.BinWriter;
import binTools.Common;

import java.util.function.Function;

import org.w3c.dom.Element;

/**
 * The platform's form factor (BDT type 2). Content: FormFactorType(1), MaxHingeAngle(2), HingeLocation(1),
 * ScreenLocation(1); each enum is written as its position. The effective advanced configuration is always
 * written (the type's default when none is set); on reading, one equal to the type's default is kept as none.
 */
public class FormFactorTable extends BoardDescriptionTable {
	public static final int BDT_TYPE = 2;
	
	/**
	 * The declaration order is the byte value in the binary (BOTTOM 0 to RIGHT 3), so reordering
	 * or inserting constants changes how existing files are read.
	 */
	public enum HingeLocation {
		BOTTOM("Bottom"),
		TOP("Top"),
		LEFT("Left"),
		RIGHT("Right");
		
		private String _friendlyName;
		
		HingeLocation(String friendlyName) {
			_friendlyName = friendlyName;
		}
		
		public String getFriendlyName() {
			return _friendlyName;
		}
		
		public static HingeLocation getHingeConnection(String friendlyName) {
			// Matches the friendly name exactly and case-sensitively; any other text throws
			// IllegalArgumentException.
			return getByFriendlyName(values(), HingeLocation::getFriendlyName, friendlyName);
		}
	}
	
	public enum ScreenLocation {
		INSIDE("Inside"),
		OUTSIDE("Outside");
		
		private String _friendlyName;
		
		ScreenLocation(String friendlyName) {
			_friendlyName = friendlyName;
		}
		
		public String getFriendlyName() {
			return _friendlyName;
		}
		
		public static ScreenLocation getClosingDirection(String friendlyName) {
			return getByFriendlyName(values(), ScreenLocation::getFriendlyName, friendlyName);
		}
	}
	
	/**
	 * Ordinals 0 to 4 are the FormFactorType byte. Each constant's default is built once and
	 * shared, so it is only handed out as a copy.
	 */
	public enum FormFactorType {
		CLAMSHELL("Clamshell", 180, HingeLocation.BOTTOM, ScreenLocation.INSIDE),
		CONVERTIBLE("Convertible", 360, HingeLocation.BOTTOM, ScreenLocation.INSIDE),
		DETACHABLE("Detachable", 180, HingeLocation.BOTTOM, ScreenLocation.INSIDE),
		TABLET("Tablet", 0, HingeLocation.BOTTOM, ScreenLocation.INSIDE),
		MID("MID", 360, HingeLocation.LEFT, ScreenLocation.INSIDE);
		
		private String _friendlyName;
		private AdvancedConfiguration _defaultAdvancedConfig;
		
		FormFactorType(String friendlyName, int maxHingeAngle, HingeLocation hingeLocation, ScreenLocation screenLocation) {
			_friendlyName = friendlyName;
			_defaultAdvancedConfig = new AdvancedConfiguration(maxHingeAngle, hingeLocation, screenLocation);
		}
		
		public String getFriendlyName() {
			return _friendlyName;
		}
		
		public static FormFactorType getFormFactor(String friendlyName) {
			return getByFriendlyName(values(), FormFactorType::getFriendlyName, friendlyName);
		}
	}
	
	public static class AdvancedConfiguration {
		public int maxHingeAngle;
		public HingeLocation hingeLocation;
		public ScreenLocation screenLocation;
		
		public AdvancedConfiguration(int maxHingeAngle, HingeLocation hingeLocation, ScreenLocation screenLocation) {
			this.maxHingeAngle = maxHingeAngle;
			this.hingeLocation = hingeLocation;
			this.screenLocation = screenLocation;
		}
		
		@Override
		public boolean equals(Object obj) {
			if (!(obj instanceof AdvancedConfiguration)) return false;
			AdvancedConfiguration other = (AdvancedConfiguration) obj;
			return maxHingeAngle == other.maxHingeAngle && hingeLocation == other.hingeLocation && screenLocation == other.screenLocation;
		}
		
		/**
		 * Hashes only the angle, which stays consistent with equals because equal configurations
		 * always share it.
		 */
		@Override
		public int hashCode() {
			return maxHingeAngle;
		}
	}
	
	private FormFactorType _formFactorType = FormFactorType.CLAMSHELL;
	private AdvancedConfiguration _advancedConfiguration = null;
	
	public FormFactorTable() {
		setType(BDT_TYPE);
	}
	
	public FormFactorTable(BinReader reader, Element bdtElement) {
		setType(BDT_TYPE);
		
		// A type byte of 5 or more, or a location byte beyond its enum, throws
		// ArrayIndexOutOfBoundsException from values().
		_formFactorType = FormFactorType.values()[reader.readNewField("FormFactorType", 1, false, bdtElement).value];
		// Java evaluates the arguments left to right, so the three fields are read in binary
		// order.
		AdvancedConfiguration advancedConfiguration = new AdvancedConfiguration(
				reader.readNewField("MaxHingeAngle", 2, false, bdtElement).value,
				HingeLocation.values()[reader.readNewField("HingeLocation", 1, false, bdtElement).value],
				ScreenLocation.values()[reader.readNewField("ScreenLocation", 1, false, bdtElement).value]);
		// For example, Convertible read with 360, Bottom, Inside matches its default and leaves
		// _advancedConfiguration null, so a later type change also brings in the new type's
		// defaults.
		if (!advancedConfiguration.equals(getDefaultAdvancedConfigOfType(_formFactorType))) {
			_advancedConfiguration = advancedConfiguration;
		}
	}
	
	@Override
	public void writeToPdt(BinWriter writer, Element bdtElement) {
		Common.Field lengthField = writeTypeAndLength(writer, bdtElement);
		
		AdvancedConfiguration advancedConfiguration = (_advancedConfiguration != null) ? _advancedConfiguration : getDefaultAdvancedConfigOfType(_formFactorType);
		writer.writeNewField("FormFactorType", 1, _formFactorType.ordinal(), bdtElement);
		// MaxHingeAngle keeps only the low 16 bits, so angles from 0 to 65535 are written intact.
		writer.writeNewField("MaxHingeAngle", 2, advancedConfiguration.maxHingeAngle, bdtElement);
		writer.writeNewField("HingeLocation", 1, advancedConfiguration.hingeLocation.ordinal(), bdtElement);
		writer.writeNewField("ScreenLocation", 1, advancedConfiguration.screenLocation.ordinal(), bdtElement);
		
		writer.removeSizeCounter(lengthField);
	}
	
	/**
	 * Returns a fresh copy, so callers may change its public fields without altering the enum's
	 * shared default.
	 */
	public static AdvancedConfiguration getDefaultAdvancedConfigOfType(FormFactorType formFactorType) {
		AdvancedConfiguration defaultConfig = formFactorType._defaultAdvancedConfig;
		return new AdvancedConfiguration(defaultConfig.maxHingeAngle, defaultConfig.hingeLocation, defaultConfig.screenLocation);
	}
	
	public FormFactorType getFormFactorType() {
		return _formFactorType;
	}
	
	public void setFormFactorType(FormFactorType formFactorType) {
		_formFactorType = formFactorType;
	}
	
	public AdvancedConfiguration getAdvancedConfiguration() {
		return _advancedConfiguration;
	}
	
	public void setAdvancedConfiguration(AdvancedConfiguration advancedConfiguration) {
		_advancedConfiguration = advancedConfiguration;
	}
	
	private static <T> T getByFriendlyName(T[] values, Function<T, String> friendlyNameOf, String friendlyName) {
		for (T value : values) {
			if (friendlyNameOf.apply(value).equals(friendlyName)) {
				return value;
			}
		}
		throw new IllegalArgumentException("Unknown value: " + friendlyName);
	}
}
