/*
 * Holds a list of GPIO entries, each a purpose, pin number and mode, and converts the list to and
 * from a binary PDT payload while mirroring every field into an XML tree through BinReader and
 * BinWriter. The reading constructor and writeToPdt both order each entry's bytes by the PDT
 * format version taken from the DataStore singleton, so a round trip only matches when that
 * version is the same at read and write time. The other constructors and addGpio build the list in
 * memory, and equals compares entries field by field in list order.
 */
package galveRen.payloads;

import binTools.BinReader;
import binTools.BinWriter;
import binTools.Common;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import galveRen.DataStore;
import galveRen.Sensor;
import galveRen.validation.Validator;

public class GpioPayload implements Payload
{
  	/**
  	 * One GPIO entry; it has no setters or constructor arguments, so its fields are filled in only
  	 * by the enclosing payload's code.
  	 */
  	public class Gpio
	{
		private int _purpose;
		public int getPurpose(){return _purpose;}
		private int _pinNumber;
		public int getPinNumber(){return _pinNumber;}
		private int _modeGPIO;
		public int getModeGPIO(){return _modeGPIO;}

		/**
		 * Entries are equal when all three values match, regardless of which payload holds them.
		 */
		public boolean equals(Object o)
		{
			if (o == null || !(o instanceof Gpio)) { return false; }
			Gpio other = (Gpio)o;
			return (this._purpose == other._purpose) &&
					 (this._pinNumber == other._pinNumber) &&
					 (this._modeGPIO == other._modeGPIO);
		}

		@Override
		public int hashCode() {
			return super.hashCode();
		}
	}
	
	public static final int GPIO_PURPOSE_FIELD_SIZE = 1;
	public static final int GPIO_ID_FIELD_SIZE = 1;
	public static final int GPIO_MODE_FIELD_SIZE = 1;
	/**
	 * Largest value one unsigned byte can hold: 2^(1*8) - 1 = 255.
	 */
	public static final int GPIO_PURPOSE_FIELD_MAX_VALUE = (int) (Math.pow(2, GPIO_PURPOSE_FIELD_SIZE*8) - 1);
	public static final int GPIO_ID_FIELD_MAX_VALUE = 31;
	public static final int GPIO_MODE_FIELD_MAX_VALUE = (int) (Math.pow(2, GPIO_MODE_FIELD_SIZE*8) - 1);
	public static final int INFO_ID = 1;
	public static final int NUM_OF_GPIO_FIELD_SIZE = 2;
	ArrayList<Gpio> _gpios;

	public GpioPayload(BinReader payloadReader, Node payloadXmlNode)
	{
		_gpios = new ArrayList<Gpio>();
		// NumGPIO is a 2-byte unsigned count; a count of 0 leaves the list empty and reads no
		// entry fields.
		int numOfGpios = payloadReader.readNewField("NumGPIO", NUM_OF_GPIO_FIELD_SIZE, false, payloadXmlNode).value;

		int purpose;
		int pinNumber;
		int modeGPIO;

		// Entries are numbered from 1, so the XML names GPIO1, GPIO2 and so on match the names
		// writeToPdt produces.
		for (int i = 1; i <= numOfGpios; i++)
		{
			Element gpioElement = payloadReader.readNewField("GPIO" + i, payloadXmlNode).xmlElement;
			// The position of the reserved byte depends on the PDT format version
			switch(DataStore.getInstance().getPdtFormatVersion())
			{
				// Versions 0 and 1 put the reserved byte after Purpose; this order must stay
				// identical to appendGpioEntryXML, or bytes land in the wrong members.
				case 0:
				case 1:
					purpose = payloadReader.readNewField("Purpose" , GPIO_PURPOSE_FIELD_SIZE, false, gpioElement).value;
					payloadReader.readNewField("Reserved" , 1, false, gpioElement);
					pinNumber = payloadReader.readNewField("PinNumber" , GPIO_ID_FIELD_SIZE, false, gpioElement).value;
					modeGPIO = payloadReader.readNewField("ModeGPIO" , GPIO_MODE_FIELD_SIZE, false, gpioElement).value;
					break;

				// Version 2 moves the reserved byte to the end of the entry.
				case 2:
					purpose = payloadReader.readNewField("Purpose" , GPIO_PURPOSE_FIELD_SIZE, false, gpioElement).value;
					pinNumber = payloadReader.readNewField("PinNumber" , GPIO_ID_FIELD_SIZE, false, gpioElement).value;
					modeGPIO = payloadReader.readNewField("ModeGPIO" , GPIO_MODE_FIELD_SIZE, false, gpioElement).value;
					payloadReader.readNewField("Reserved" , 1, false, gpioElement);
				break;

				// Any other version puts the reserved byte first; every layout is 4 bytes per
				// entry.
				default:
					payloadReader.readNewField("Reserved" , GPIO_PURPOSE_FIELD_SIZE, false, gpioElement);
					purpose = payloadReader.readNewField("Purpose" , GPIO_PURPOSE_FIELD_SIZE, false, gpioElement).value;
					pinNumber = payloadReader.readNewField("PinNumber" , GPIO_ID_FIELD_SIZE, false, gpioElement).value;
					modeGPIO = payloadReader.readNewField("ModeGPIO" , GPIO_MODE_FIELD_SIZE, false, gpioElement).value;
			}
			Gpio tempGPIO = new Gpio();
			tempGPIO._purpose = purpose;
			tempGPIO._pinNumber = pinNumber;
			tempGPIO._modeGPIO = modeGPIO;
			_gpios.add(tempGPIO);
		}
	}

	public GpioPayload(int purpose, int pinNumber, int modeGPIO)
	{
		_gpios = new ArrayList<Gpio>();
		Gpio newGPIO = new Gpio();
		newGPIO._purpose = purpose;
		newGPIO._pinNumber = pinNumber;
		newGPIO._modeGPIO = modeGPIO;
		_gpios.add(newGPIO);
	}

	/**
	 * Keeps the given list itself, so later changes made through either reference affect this
	 * payload.
	 */
	public GpioPayload(ArrayList<Gpio> gpios)
	{
		_gpios = gpios;
	}
	
	/**
	 * Builds fresh Gpio entries with the same values, so the copy shares no list or entry objects
	 * with other.
	 */
	public GpioPayload(GpioPayload other)
	{
		this._gpios = new ArrayList<Gpio>();
		for(Gpio gpio: other._gpios)
		{
			Gpio newGPIO = new Gpio();
			newGPIO._purpose = gpio._purpose;
			newGPIO._pinNumber = gpio._pinNumber;
			newGPIO._modeGPIO = gpio._modeGPIO;
			this._gpios.add(newGPIO);
		}
	}
	
	public boolean equals(Object o)
	{
		if (o == null || !(o instanceof GpioPayload)) { return false; }
		GpioPayload other = (GpioPayload)o;
		
		// Two payloads without lists count as equal; otherwise ArrayList.equals compares sizes and
		// then each entry in order via Gpio.equals.
		if(this._gpios == null && other._gpios == null) {return true;}
		return this._gpios != null && this._gpios.equals(other._gpios); 
	}
	
	@Override
	public GpioPayload clone()
	{
		return new GpioPayload(this);
	}

	/**
	 * Writes a header of InfoId, a zero reserved byte and a 2-byte DataLength, then the count and
	 * the entries; for example, three entries give 2 + 3*4 = 14 bytes after the header.
	 */
	public void writeToPdt(BinWriter binaryWriter, Element payloadHeaderElement)
	{
		binaryWriter.writeNewField("InfoId", 1,  INFO_ID, payloadHeaderElement);
		binaryWriter.writeNewField("Reserved", 1,  0, payloadHeaderElement);
		Common.Field payloadDataLength = binaryWriter.writeNewField("DataLength", 2, 0, payloadHeaderElement);
		// DataLength is written as 0 and registered as a size counter before NumGPIO and the
		// entries, and removed only after the last entry, so all of those writes fall inside its
		// counted span.
		binaryWriter.addSizeCounter(payloadDataLength);
		binaryWriter.writeNewField("NumGPIO", NUM_OF_GPIO_FIELD_SIZE, _gpios.size(), payloadHeaderElement);

		int gpioNum = 1;

		for(Gpio gpio: _gpios)
		{
			Element gpioElement = binaryWriter.writeNewField("GPIO" + gpioNum, payloadHeaderElement).xmlElement;
			appendGpioEntryXML(binaryWriter, gpioElement, gpio);
			gpioNum++;
		}

		binaryWriter.removeSizeCounter(payloadDataLength);
	}

	
	private void appendGpioEntryXML(BinWriter binaryWriter, Element gpioElement, Gpio gpio)
	{
		// The position of the reserved byte depends on the PDT format version
		switch(DataStore.getInstance().getPdtFormatVersion())
		{
			case 0:
			case 1:
				binaryWriter.writeNewField("Purpose", GPIO_PURPOSE_FIELD_SIZE, gpio._purpose, gpioElement);
				binaryWriter.writeNewField("Reserved" , 1, 0, gpioElement);
				binaryWriter.writeNewField("PinNumber", GPIO_ID_FIELD_SIZE, gpio._pinNumber, gpioElement);
				binaryWriter.writeNewField("ModeGPIO", GPIO_MODE_FIELD_SIZE, gpio._modeGPIO, gpioElement);
				break;

			case 2:
				binaryWriter.writeNewField("Purpose", GPIO_PURPOSE_FIELD_SIZE, gpio._purpose, gpioElement);
				binaryWriter.writeNewField("PinNumber", GPIO_ID_FIELD_SIZE, gpio._pinNumber, gpioElement);
				binaryWriter.writeNewField("ModeGPIO", GPIO_MODE_FIELD_SIZE, gpio._modeGPIO, gpioElement);
				binaryWriter.writeNewField("Reserved", 1, 0, gpioElement);
			break;

			default:
				binaryWriter.writeNewField("Reserved", 1, 0, gpioElement);
				binaryWriter.writeNewField("Purpose", GPIO_PURPOSE_FIELD_SIZE, gpio._purpose, gpioElement);
				binaryWriter.writeNewField("PinNumber", GPIO_ID_FIELD_SIZE, gpio._pinNumber, gpioElement);
				binaryWriter.writeNewField("ModeGPIO", GPIO_MODE_FIELD_SIZE, gpio._modeGPIO, gpioElement);
		}
	}
	
	public String getGPIOsString()
	{
		// Returns only the entry count as decimal text; for example, three entries give "3".
		return String.valueOf(_gpios.size());
	}
	
	/**
	 * Returns the live list, so changes made through it change this payload.
	 */
	public ArrayList<Gpio> getGpios() { return _gpios; }
	
	public void clearGPios() { _gpios.clear(); }
	
	/**
	 * Appends the entry at the end without range checks; writeToPdt numbers it after the existing
	 * entries.
	 */
	public void addGpio(int purpose,int pinNumber,int modeNumber)
	{
		Gpio gpio = new Gpio();
		gpio._purpose = purpose;
		gpio._pinNumber = pinNumber;
		gpio._modeGPIO = modeNumber;
		_gpios.add(gpio);
	}

	@Override
	public void checkValidity(Validator validator, Sensor sensor) {
		
		
	}

	@Override
	public int hashCode() {
		return super.hashCode();
	}
}
