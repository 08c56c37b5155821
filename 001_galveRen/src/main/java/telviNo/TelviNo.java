/*
 * Converts a trace configuration between in-memory settings and a binary layout that is mirrored
 * as XML. readTelviNo reads fields in a fixed order through a BinReader, decodes the 4-byte
 * partial debug word first, and then checks the full debug section against the flags that word
 * set. getBinWriter writes the same fields in the same order from the current fields, and
 * writeTelviNo and getBinaryContent send that writer to a file or return its bytes. The single
 * _busInfo payload is shared by both directions: its subtype chooses the trace-interface bits and
 * which optional detail sections follow the component filter masks.
 */
package telviNo;

import binTools.BinReader;
import binTools.BinWriter;
import binTools.Common;

import java.io.File;
import java.nio.file.AccessDeniedException;
import java.util.Arrays;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Element;

import galveRen.payloads.BusPayload;
import galveRen.payloads.BusPayloadI2c;
import galveRen.payloads.BusPayloadI3c;
import galveRen.payloads.BusPayloadSpi;
import galveRen.payloads.BusPayloadUart;

public class TelviNo {
	
	public static final String DEFAULT_FILE_NAME = "trace_config";
	public static final String DEFAULT_XML_FILE_NAME = "trace_config.xml";
	
	/**
	 * Size byte of the full debug section (40); readTelviNo rejects any other value, and
	 * getBinWriter always writes this one.
	 */
	private static final int FULL_DBG_DATA_SIZE = 0x28;
	
	//partial debug data bit masks 
	private static final int PARTIAL_DEBUG_DATA_WATCHDOG_DISABLE_BIT = 0x1;
	private static final int PARTIAL_DEBUG_DATA_DISABLE_LOW_POWER_SLEEP_BIT = 0x2;
	/**
	 * The I2C address sits in bits 17 to 23 of the partial debug word, and the port in bits 24 and
	 * 25.
	 */
	private static final int ADDRESS_START_BIT= 0x11;
	private static final int ADDRESS_SIZE_IN_BITS = 0x7;
	private static final int I2C_PORT_START_BIT = 0x18;
	private static final int I2C_PORT_SIZE_IN_BITS = 0x2;
	/**
	 * Bits 27 to 31 match the masks 0x08000000 to 0x80000000 that setPartialDbgDataValue and
	 * getPartialDbgDataValue use as literals.
	 */
	private static final int I2C_DBG_ENABLED_BIT = 0x1b;
	private static final int HOST_DBG_ENABLED_BIT = 0x1c;
	private static final int LPK_ENABLED_BIT = 0x1d;
	private static final int I2C_TRACE_ENABLED_BIT = 0x1e;
	private static final int HOST_TRACE_ENABLED_BIT = 0x1f;
	
	/**
	 * Written unchanged as PartialDbgDataMask unless a setter or readTelviNo replaces it.
	 */
	private static final int PARTIAL_DBG_DATA_MASK_DEFAULT_VALUE = 0xffff0003;
	
	//full debug data bit masks
	private static final int TRACE_ENABLE_INTERFACE_HECI_BIT = 0x0;
	/**
	 * Bit positions in the TraceInterfaces byte; getBinWriter ORs the literals 0x1, 0x2, 0x4, 0x8,
	 * 0x10 and 0x80, which equal 1 shifted by each of these.
	 */
	private static final int TRACE_ENABLE_INTERFACE_I2C_BIT = 0x1;
	private static final int TRACE_ENABLE_INTERFACE_LPK_BIT = 0x2;
	private static final int TRACE_ENABLE_INTERFACE_UART_BIT = 0x3;
	private static final int TRACE_ENABLE_INTERFACE_SPI_BIT = 0x4;
	private static final int TRACE_ENABLE_INTERFACE_DMA_BIT = 0x7;
	
	/**
	 * TraceMode byte bits 0 to 3, read and written as 0x1, 0x2, 0x4 and 0x8.
	 */
	private static final int TRACE_MODE_BUFFER_ENABLED_BIT = 0x0;
	private static final int TRACE_MODE_BUFFER_CYCLIC_BIT = 0x1;
	private static final int TRACE_MODE_BUFFER_SELF_TRIGGERED_BIT = 0x2;
	private static final int TRACE_MODE_BLOCK_THREAD_BIT = 0x3;
	
	/**
	 * Sets the number of 2-byte filter entries that are read, written and held in _compFilterMask.
	 */
	public static final int MAJOR_COMP_MAX = 16;
	/**
	 * One flag per bit of a 16-bit filter entry.
	 */
	public static final int MINOR_COMPONENT_MAX = 16;
	public static final int BUFFER_SIZE_MAX_VALUE = 16;
	public static final int I2C_PORT_MAX_VALUE = 3;
	
	//comp logging constants
	public static final int LOG_EMERG = 0;
	public static final int LOG_ALERT = 1;
	public static final int LOG_CRIT = 2;
	public static final int LOG_ERR = 3;
	public static final int LOG_WARNING = 4;
	public static final int LOG_NOTICE = 5;
	public static final int LOG_INFO = 6;
	public static final int LOG_DEBUG = 7;
	
	/**
	 * readTelviNo picks a constant by indexing values() with the decoded platform code, so
	 * declaration order must match _value (0 to 3). A code above 3 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public enum TelviNoPlatform
	{
		ISS23(0x00, "Cherryview / Skylake / Kaby Lake"),
		BROXTON(0x01, "Broxton / Cannon Lake"),
		GALILEO(0x02, "Galileo"),
		ICE_LAKE(0x03, "Ice Lake / Lakefield / Tiger Lake / Alder Lake");
		
		int _value;
		/**
		 * Display text that setPlatfrom matches exactly.
		 */
		String _name;
		
		TelviNoPlatform(int value, String name)
		{
			_value = value;
			_name = name;
		}
		
		public String getName()
		{
			return _name;
		}
	}
	
	private String _fileName = DEFAULT_FILE_NAME;
	/**
	 * Used by fileExists, readFile and writeTelviNo, so it must be set before any of them is
	 * called.
	 */
	private String _binPath;
	/**
	 * When null, readTelviNo skips the XML export; writeTelviNo passes it on as it is.
	 */
	private String _xmlDest;
	
	private int _partialDbgDataMask = PARTIAL_DBG_DATA_MASK_DEFAULT_VALUE;
	
	/**
	 * Filled from the partial debug word by setPartialDbgDataValue and written back by
	 * getPartialDbgDataValue.
	 */
	private boolean _i2cDbgEnable = false;
	private boolean _hostDbgEnable;
	private boolean _lpkTraceEnabled;
	private boolean _disableWatchdog;
	private boolean _hostTraceEnabled;
	private boolean _disableLowPowerSleep;
	/**
	 * Adds bit 0x80 to TraceInterfaces in getBinWriter; readTelviNo does not set it.
	 */
	private boolean _dmaTraceEnabled;
	
	private boolean _traceModeBufferEnabled;
	private boolean _traceModeBufferCyclic;
	private boolean _traceModeBufferSelfTriggered;
	private boolean _traceModeBufferThread;
	
	/**
	 * Null means no bus trace. The subtype (I2c, Uart, Spi or I3c) sets interface bits, I2C port
	 * and address, and the detail section, so only one bus kind is held at a time.
	 */
	private BusPayload _busInfo = null;
	
	private int _bufferSize;
	
	/**
	 * Written as a full byte, while readTelviNo keeps only its low 3 bits.
	 */
	private int _lowestPriority;
	
	/**
	 * One 16-bit mask per major component, each bit one minor component.
	 */
	private int[] _compFilterMask = new int[MAJOR_COMP_MAX];
	
	private TelviNoPlatform _platform;
	
	/**
	 * Every entry starts at 0xffff, with all 16 bits set, until readTelviNo or
	 * setComponentFilterMajorContent changes it.
	 */
	public TelviNo() {
		Arrays.fill(_compFilterMask, 0xffff);
	}
	
	public boolean fileExists() {
		// new File throws NullPointerException when _binPath has not been set.
		return new File(_binPath).exists();
	}
	
	/**
	 * Reads the current bin file and translate it to a {@link BinReader}.
	 */
	public BinReader readFile() {
		BinReader reader = new BinReader(true);
		reader.loadBinary(_binPath);
		
		return reader;
	}
	
	/**
	 * Same result as readFile but from bytes held in memory; pass the reader to readTelviNo.
	 */
	public BinReader readBinaryData(byte[] data) {
		BinReader reader = new BinReader(true);
		reader.setBinary(data);
		
		return reader;
	}
	
	/**
	 * Reads, in order, the partial word, its mask, the full debug section, 16 filter masks, and
	 * then UART and SPI details when their interface bits are set. The order must match
	 * getBinWriter byte for byte. A mismatch throws RuntimeException after some fields have
	 * already been changed.
	 */
	public void readTelviNo(BinReader reader) throws TransformerException {
		
		try {
			Element ishTelviNo = reader.readNewField(
									"IshTelviNo", 
									reader.getHeadElement()
									).xmlElement;
											
			// Must come before the checks below, which compare the full section with the flags and
			// I2C payload set here.
			setPartialDbgDataValue(
					reader.readNewField(
							"PartialDbgData", 
							4, 
							false, 
							ishTelviNo
					).value
			);
			
			_partialDbgDataMask = reader.readNewField(
							 "PartialDbgDataMask", 
							 4, 
							 false, 
							 ishTelviNo
							 ).value;
			
			Element fullDbgData = reader.readNewField("FullDbgData", ishTelviNo).xmlElement;
			
			int fullDbgDataSize = reader.readNewField("FullDbgDataSize", 1, false, fullDbgData).value;
			
			// Throwing here still runs the finally block, so the XML holds the fields read up to
			// this point.
			if(fullDbgDataSize!=FULL_DBG_DATA_SIZE) {
				throw new RuntimeException("Full debug data size is different then the "
											+ "one recognized by the application");
			}
			
			int traceInterfaces = reader.readNewField("TraceInterfaces",
											                        1,
											                        false,
											                        fullDbgData
											                        ).value;
			
			// Bit 0 must equal the host trace flag, bit 1 whether _busInfo is an I2c payload, and
			// bit 2 the LPK flag. If the partial word left _busInfo unchanged, the I2C comparison
			// uses whatever payload was there before.
			if(_hostTraceEnabled != ((traceInterfaces & 0x1)!=0)
				|| (((_busInfo!=null && (_busInfo instanceof BusPayloadI2c))?true:false) != ((traceInterfaces & 0x2)!=0))
				|| _lpkTraceEnabled != ((traceInterfaces & 0x4)!=0)
				) {
				throw new RuntimeException("The trace interfaces data is different then the one given in the pratialDbgData.");
			}
			
			// UART and SPI have no bit in the partial word, so this byte alone decides whether
			// their sections are read.
			boolean uartEnabled = (traceInterfaces & 0x8) != 0;
			boolean spiTraceEnabled = (traceInterfaces & 0x10) != 0;
			
			int portValIssVersion = reader.readNewField("portValAndIssVersion",
			                                                  1,
			                                                  false,
			                                                  fullDbgData
			                                                  ).value;
			
			// Port is in bits 0 and 1 and the platform code in the bits above. For example, byte
			// 0x0D gives port 1 and code 3, which selects values()[3].
			int i2cPort = Common.getSubValueFromValue(portValIssVersion, 0, 2);
			
			_platform = TelviNoPlatform.values()[Common.getSubValueFromValue(portValIssVersion, 2, 6)];
			
			// Only the low 7 bits of the address byte are kept.
			int i2cAddress =Common.getSubValueFromValue(
			                             reader.readNewField("I2cAddress", 
			                		                                1, 
			                		                                false, 
			                		                                fullDbgData
			                		                                ).value, 0, 7);

					
			// The port and address are cross-checked only when the partial word turned on I2C
			// trace.
			if(_busInfo!=null && _busInfo instanceof BusPayloadI2c) {
				
				if(i2cPort != _busInfo.getBusIndex() || i2cAddress != _busInfo.getBusAddress()) {
					throw new RuntimeException("The bus information in the "
												+ "full debug info is different "
												+ "then the one given in the partial debug info.");
				}
			}
			
			int dbgEnableAndUartCfg = reader.readNewField("HostDbgEnabled",
			                                     				1,
			                                     				false,
			                                     				fullDbgData
			                                     				).value;
			
			// Bit 0 must agree with the host debug flag from the partial word.
			if(((dbgEnableAndUartCfg & 0x1) == 1) != _hostDbgEnable) {
				throw new RuntimeException("The host dbg enabled data is "
											+ "different then the one given at host dbg enable.");
			}
			
			// Bits 1 and 2 hold the UART port and bits 3 to 7 the speed; byte 0x2B gives host
			// debug on, port 1 and speed 5.
			int uartPort = (dbgEnableAndUartCfg & 0x6) >> 1;
			int uartSpeed = (dbgEnableAndUartCfg & 0xF8) >> 0x3;
			
			int traceModeBuffer = reader.readNewField("TraceMode",
										                  1,
										                  false,
										                  fullDbgData
										                  ).value;
			
			// Each mode flag is one bit of this byte, the reverse of the OR chain in getBinWriter.
			_traceModeBufferEnabled = (traceModeBuffer & 0x1) != 0;
			_traceModeBufferCyclic = (traceModeBuffer & 0x2) != 0;
			_traceModeBufferSelfTriggered = (traceModeBuffer & 0x4) !=0;
			_traceModeBufferThread = (traceModeBuffer & 0x8) !=0;
			
			_bufferSize = reader.readNewField("BufferSize",
				                                      1,
				                                      false,
				                                      fullDbgData
				                                      ).value;
			
			_lowestPriority = Common.getSubValueFromValue(
										reader.readNewField("LowestPriority",
										                       1,
										                       false,
										                       fullDbgData
										                       ).value, 
										0, 3);
			
			// Consumed only so that the next reads stay aligned with the layout.
			reader.readNewField("Reserved", 1, false, fullDbgData);
			
			Element compFilterMask = reader
					                 .readNewField("CompFilterMask",
					                               ishTelviNo)
					                 .xmlElement;
			
			// Entries are named compFilterMask1 to compFilterMask16 in the XML.
			for(int i=0; i<TelviNo.MAJOR_COMP_MAX; i++) {
				_compFilterMask[i] = reader.readNewField("compFilterMask"+(i+1), 
			                                                                       2, 
                                                                                   false, 
                                                                                   compFilterMask).value;
			}
			
			if(uartEnabled) {
				
				// On GALILEO the UART settings come from a separate section: port in the low 4
				// bits of the first byte, flow control in bit 4, then a speed byte and a reserved
				// byte. Byte 0x13 gives port 3 with flow control.
				if(_platform == TelviNoPlatform.GALILEO) {
					Element uartElement = reader.readNewField("UartDetails", ishTelviNo).xmlElement;
					
					int firstByte = reader.readNewField("UartByte1",
                                                               1,
                                                               false,
                                                               uartElement
                                                               ).value;
					
					int port = Common.getSubValueFromValue(firstByte, 0, 4);
					
					int speed = reader.readNewField("UartSpeed", 
			                                               1, 
			                                               false, 
			                                               uartElement
			                                               ).value;
					
					boolean flowControl = Common.getSubValueFromValue(firstByte, 4, 1) != 0;
					
					reader.addComment(
							"UartByte1 contents:" + '\n' + 
							"port="+port + '\n' + 
							"flowControl="+flowControl,
							uartElement
							);
					
					_busInfo = new BusPayloadUart(port, speed, flowControl);
					
					reader.readNewField("Reserved", 1, false, uartElement);
				}
				else {
					// On other platforms the port and speed come from the HostDbgEnabled byte, and
					// flow control is always false.
					_busInfo = new BusPayloadUart(uartPort, uartSpeed, false);
				}
			}
			
			// Runs after the UART branch, so when both bits are set the SPI payload replaces the
			// UART one.
			if(spiTraceEnabled) {
				Element spiElement = reader.readNewField("SpiDetails", ishTelviNo).xmlElement;
				
				int address = reader.readNewField("BusAddress", 
                                                        1, 
                                                        false, 
                                                        spiElement
                                                        ).value;
				
				int secundByte = reader.readNewField("SpiByte2",
		                                                     1,
		                                                     false,
		                                                     spiElement
		                                                     ).value;
				
				int speed = reader.readNewField("SpiSpeed",
						                                  1,
						                                  false,
						                                  spiElement
						                                  ).value;
				
				// Bit 0 is the native chip-select flag and bits 1 to 4 the pin; byte 0x0B gives
				// native true and pin 5.
				boolean csNative = Common.getSubValueFromValue(secundByte, 0, 1) != 0;
				int csPin = Common.getSubValueFromValue(secundByte, 1, 4);
				
				reader.addComment(
                            "SpiByte2 contents:" + '\n' + 
                            "cs native="+csNative + '\n' + 
                            "cs pin=" + csPin,
                                spiElement
                                );
			
				// The bus index is always 0 for SPI.
				_busInfo = new BusPayloadSpi(0, address, speed, csNative, csPin);
			}

		} finally {
			// Runs on success and on any exception, so a partial read can still be inspected as
			// XML.
			if(_xmlDest != null) {
				reader.exportXML(_xmlDest);
			}
		}
	}
	
	/**
	 * Builds a new writer from the current fields each call, with nothing written to disk. Field
	 * order and sizes must stay in step with readTelviNo.
	 */
	public BinWriter getBinWriter() {
		BinWriter writer = new BinWriter(true);
		
		Element ishTelviNo = writer
							   .writeNewField("IshTelviNo", writer.getHeadElement())
							   .xmlElement;
		
		writer.writeNewField("PartialDbgData", 4, getPartialDbgDataValue(), ishTelviNo);
		writer.writeNewField("PartialDbgDataMask", 4, _partialDbgDataMask, ishTelviNo);
		Element fullDbgData = writer.writeNewField("FullDbgData", ishTelviNo).xmlElement;
		writer.writeNewField("FullDbgDataSize", 1, FULL_DBG_DATA_SIZE, fullDbgData);
		
		// At most one of 0x2, 0x8 and 0x10 can be set, because _busInfo has one type; host trace
		// plus a UART payload gives 0x09.
		int traceInterfaces = 0;
		traceInterfaces |= _hostTraceEnabled ? 0x1 : 0;
		traceInterfaces |= (_busInfo != null && (_busInfo instanceof BusPayloadI2c)) ? 0x2 : 0;
		traceInterfaces |= _lpkTraceEnabled ? 0x4 : 0;
		traceInterfaces |= (_busInfo != null && (_busInfo instanceof BusPayloadUart)) ? 0x8 : 0;
		traceInterfaces |= (_busInfo != null && (_busInfo instanceof BusPayloadSpi)) ? 0x10 : 0;
		traceInterfaces |= _dmaTraceEnabled ? 0x80 : 0;
		writer.writeNewField("TraceInterfaces", 1, traceInterfaces, fullDbgData);
		
		// For example, an I2c payload on bus index 2 with a platform whose _value is 1 gives 2 |
		// (1 << 2) = 0x06.
		int i2cBusAndPlatform = 0;
		i2cBusAndPlatform |= (_busInfo != null && _busInfo instanceof BusPayloadI2c) ? _busInfo.getBusIndex() : 0;
		i2cBusAndPlatform |= (_platform != null) ? (_platform._value << 2) : 0;
		writer.writeNewField("I2cBusAndPlatfrom", 1, i2cBusAndPlatform, fullDbgData);
		writer.writeNewField("I2cAddress", 1, (_busInfo != null && (_busInfo instanceof BusPayloadI2c))?_busInfo.getBusAddress():0, fullDbgData);
		
		// Index and speed are ORed in without masking for any payload type, so they round-trip
		// only if the index fits 2 bits and the speed 5 bits.
		int dbgEnableAndUartCfg = _hostDbgEnable ? 0x1 : 0;
		if(_busInfo != null) {
			dbgEnableAndUartCfg |= (_busInfo.getBusIndex() << 0x1);
			dbgEnableAndUartCfg |= (_busInfo.getBusSpeed() << 0x3);
		}
		writer.writeNewField("HostDbgEnabled", 1, dbgEnableAndUartCfg, fullDbgData);
		
		int traceModeBuffer = 0;
		traceModeBuffer |= _traceModeBufferEnabled ? 0x1 : 0;
		traceModeBuffer |= _traceModeBufferCyclic ? 0x2 : 0;
		traceModeBuffer |= _traceModeBufferSelfTriggered ? 0x4 : 0;
		traceModeBuffer |= _traceModeBufferThread ? 0x8 : 0;
		writer.writeNewField("TraceMode", 1, traceModeBuffer, fullDbgData);
		
		writer.writeNewField("BufferSize", 1, _bufferSize, fullDbgData);
		writer.writeNewField("LowestPriority", 1, _lowestPriority, fullDbgData);
		writer.writeNewField("Reserved", 1, 0, fullDbgData);
		
		// Each mask is written as 2 bytes, in entry order 1 to 16.
		Element compFilterMask = writer.writeNewField("CompFilterMask", ishTelviNo).xmlElement;
		
		for(int i=0; i<TelviNo.MAJOR_COMP_MAX; i++) {
			writer.writeNewField("compFilterMask"+(i+1), 2, _compFilterMask[i], compFilterMask);
		}
		
		// Only GALILEO gets a UART details section; other platforms carry UART port and speed only
		// in the HostDbgEnabled byte.
		if(_busInfo != null && (_busInfo instanceof BusPayloadUart) && (_platform == TelviNoPlatform.GALILEO) ) {
			Element uartElement = writer.writeNewField("UartDetails", ishTelviNo).xmlElement;
			
			int uartByte1 = 0;
			uartByte1 |= (_busInfo.getBusIndex()<<0x0);
			// flow control is bit 4, above the 4-bit port
			uartByte1 |= _busInfo.isEnableRtsCts() ? 0x10 : 0x0;
			
			writer.writeNewField("UartByte1", 1, uartByte1, uartElement);
			writer.addComment(
					"UartByte1 contents:" + '\n' + 
			        "port="+_busInfo.getBusIndex() + '\n' + 
					"flowControl="+_busInfo.isEnableRtsCts(),
			                  uartElement
                              );
			// Takes the byte position that readTelviNo reads as UartSpeed.
			writer.writeNewField("BaudRate",1,_busInfo.getBusSpeed(), uartElement);
			writer.writeNewField("Reserved", 1, 0, uartElement);
		}
		
		if(_busInfo != null && (_busInfo instanceof BusPayloadSpi)) {
			Element spiElement = writer.writeNewField("SpiDetails", ishTelviNo).xmlElement;
			
			writer.writeNewField("BusAddress", 1, _busInfo.getBusAddress(), spiElement);
			
			int secundByte = 0;
			// Inverse of the decode in readTelviNo: native true with pin 5 gives 1 | (5 << 1) =
			// 0x0B.
			secundByte |= _busInfo.isCsNative() ? 0x1 : 0x0;
			secundByte |= (_busInfo.getCsPin()<<0x1);
			writer.writeNewField("SpiByte2", 1, secundByte, spiElement);
			writer.addComment(
					"SpiByte2 contents:" + '\n' + 
			        "cs native="+_busInfo.isCsNative() + '\n' + 
					"cs pin="+_busInfo.getCsPin(),
			                  spiElement
                              );
			
			writer.writeNewField("SpiSpeed",1,_busInfo.getBusSpeed(), spiElement);
		}
		
		// Written after the filter masks like the other detail sections, holding the address type
		// and dynamic address bytes.
		if(_busInfo != null && (_busInfo instanceof BusPayloadI3c)) {
			Element spiElement = writer.writeNewField("I3CDetails", ishTelviNo).xmlElement;
			
			writer.writeNewField("AddressType", 1, ((BusPayloadI3c)_busInfo).getAddressType(), spiElement);
			writer.writeNewField("DynamicAddress", 1, ((BusPayloadI3c)_busInfo).getDynamicAddress(), spiElement);
		}
		
		return writer;
	}
	
	public void writeTelviNo() throws AccessDeniedException, TransformerException {
		// Both paths must be set: the binary file is written first, then the XML.
		BinWriter writer = getBinWriter();
		
		writer.createBin(_binPath);
		writer.exportXML(_xmlDest);
	}
	
	/**
	 * For example, 0xC2A20000 sets host trace and I2C trace and creates an I2c payload with port 2
	 * and address 0x51, with every other flag false. When bit 30 is clear, _busInfo is left as it
	 * was.
	 */
	private void setPartialDbgDataValue(int value) {
		_disableWatchdog = (value & 0x2) != 0;
		_disableLowPowerSleep = (value & 0x4) != 0;
		int i2cAddress = Common.getSubValueFromValue(value, ADDRESS_START_BIT, ADDRESS_SIZE_IN_BITS);
		int i2cPort = Common.getSubValueFromValue(value, I2C_PORT_START_BIT, I2C_PORT_SIZE_IN_BITS);
		_i2cDbgEnable = (value & 0x08000000) !=0;
		_hostDbgEnable = (value & 0x10000000) !=0;
		_lpkTraceEnabled = (value & 0x20000000) !=0;
		boolean i2cTraceEnabled = (value & 0x40000000) !=0;
		_hostTraceEnabled = (value & 0x80000000) !=0;
		
		if(i2cTraceEnabled) {
			_busInfo = new BusPayloadI2c(i2cPort, i2cAddress, 0);
		}
	}
	
	/**
	 * Builds the partial word from the fields, the inverse of setPartialDbgDataValue, setting each
	 * address and port bit from a zero-padded binary string.
	 */
	private int getPartialDbgDataValue() {
		int res = 0;
		
		res |= _disableWatchdog ? 0x2 : 0;
		res |= _disableLowPowerSleep ? 0x4 : 0;
		
		String i2cAddressStr = "00000000" + ((_busInfo!=null && (_busInfo instanceof BusPayloadI2c)) ? Integer.toBinaryString(_busInfo.getBusAddress()) : "");
		// Keeps the last 7 binary digits, so higher address bits are dropped. Address 0x51
		// ("1010001") sets bits 17, 21 and 23, giving 0xA20000.
		i2cAddressStr = i2cAddressStr.substring(i2cAddressStr.length() - ADDRESS_SIZE_IN_BITS);
		for(int i=0; i<ADDRESS_SIZE_IN_BITS; i++) {
			res |= (i2cAddressStr.charAt(i2cAddressStr.length()-1-i) == '1') ? 0x1 << (ADDRESS_START_BIT + i) : 0;
		}
		
		String i2cPortStr = "00000000" + Integer.toBinaryString(((_busInfo!=null && (_busInfo instanceof BusPayloadI2c)) ? _busInfo.getBusIndex() : 0));
		// The substring keeps three characters, but the loop reads only the last two, so only port
		// bits 0 and 1 reach bits 24 and 25.
		i2cPortStr = i2cPortStr.substring(i2cPortStr.length() - I2C_PORT_SIZE_IN_BITS - 1);
		for(int i=0; i<I2C_PORT_SIZE_IN_BITS; i++) {
			res |= (i2cPortStr.charAt(i2cPortStr.length()-1-i) == '1') ? 0x1 << (I2C_PORT_START_BIT + i) : 0;
		}
		
		res |= _i2cDbgEnable ? 0x08000000 : 0;
		res |= _hostDbgEnable ? 0x10000000 : 0;
		res |= _lpkTraceEnabled ? 0x20000000 : 0;
		// Bit 30 follows the payload type, not a separate flag, so it stays consistent with the
		// I2C bit written to TraceInterfaces.
		res |= (_busInfo!=null && (_busInfo instanceof BusPayloadI2c)) ? 0x40000000 : 0;
		res |= _hostTraceEnabled ? 0x80000000 : 0;
		
		return res;
	}

	public TelviNoPlatform getPlatform() {
		return _platform;
	}

	/**
	 * A name that matches no display string, or null, throws UnsupportedOperationException and
	 * leaves _platform unchanged.
	 */
	public void setPlatfrom(String name) {
		for(TelviNoPlatform platfrom : TelviNoPlatform.values()) {
			if(platfrom.getName().equals(name)) {
				_platform = platfrom;
				return;
			}
		}
		
		throw new UnsupportedOperationException("No such platfrom name");
	}

	public void setFileName(String fileName) {
		_fileName = fileName;
	}
	
	public String getFileName() {
		return _fileName;
	}
	
	public void setBinPath(String path) {
		_binPath = path;
	}
	
	public String getBinPath() {
		return _binPath;
	}

	public void setXmlPath(String path) {
		_xmlDest = path;
	}
	
	public String getXmlPath() {
		return _xmlDest;
	}
	
	public int getPartialDbgDataMask() {
		return _partialDbgDataMask;
	}

	public void setPartialDbgDataMask(int partialDbgDataMask) {
		_partialDbgDataMask = partialDbgDataMask;
	}

	public boolean isI2cDbgEnable() {
		return _i2cDbgEnable;
	}

	public void setI2cDbgEnable(boolean i2cDbgEnable) {
		_i2cDbgEnable = i2cDbgEnable;
	}

	public boolean isHostDbgEnable() {
		return _hostDbgEnable;
	}

	public void setHostDbgEnable(boolean hostDbgEnable) {
		_hostDbgEnable = hostDbgEnable;
	}

	public boolean isLpkEnabled() {
		return _lpkTraceEnabled;
	}

	public void setLpkEnabled(boolean lpkEnabled) {
		_lpkTraceEnabled = lpkEnabled;
	}

	public boolean isHostTraceEnabled() {
		return _hostTraceEnabled;
	}
	
	public boolean isUartTraceEnabled() {
		return (_busInfo != null && (_busInfo instanceof BusPayloadUart));
	}
	
	public boolean isSpiTraceEnabled() {
		return (_busInfo != null && (_busInfo instanceof BusPayloadSpi));
	}

	public void setHostTraceEnabled(boolean hostTraceEnabled) {
		_hostTraceEnabled = hostTraceEnabled;
	}

	public boolean isTraceModeBufferEnabled() {
		return _traceModeBufferEnabled;
	}

	public void setTraceModeBufferEnabled(boolean traceModeBufferEnabled) {
		_traceModeBufferEnabled = traceModeBufferEnabled;
	}

	public boolean isTraceModeBufferCyclic() {
		return _traceModeBufferCyclic;
	}

	public void setTraceModeBufferCyclic(boolean traceModeBufferCyclic) {
		_traceModeBufferCyclic = traceModeBufferCyclic;
	}

	public boolean isTraceModeBufferSelfTriggered() {
		return _traceModeBufferSelfTriggered;
	}

	public void setTraceModeBufferSelfTriggered(boolean traceModeBufferSelfTriggered) {
		_traceModeBufferSelfTriggered = traceModeBufferSelfTriggered;
	}

	public boolean isTraceModeBufferThread() {
		return _traceModeBufferThread;
	}

	public void setTraceModeBufferThread(boolean traceModeBufferThread) {
		_traceModeBufferThread = traceModeBufferThread;
	}

	public int getBufferSize() {
		return _bufferSize;
	}

	public void setBufferSize(int bufferSize) {
		_bufferSize = bufferSize;
	}

	public int getLowestPriority() {
		return _lowestPriority;
	}

	public void setLowestPriority(int lowestPriority) {
		_lowestPriority = lowestPriority;
	}

	public int getComponentFilterSize() {
		// Always MAJOR_COMP_MAX, because the array is created once and never replaced.
		return _compFilterMask.length;
	}

	public BusPayload getBusInfo() {
		return _busInfo;
	}

	public void setBusInfo(BusPayload bus) {
		_busInfo = bus;
	}
	
	/**
	 * Index i of the result is bit i of the entry; 0x0005 gives true at 0 and 2. An id outside 0
	 * to 15 throws ArrayIndexOutOfBoundsException.
	 */
	public boolean[] getComponentFilterMajorContent(int majorComponentId) {
		
		boolean[] checkedComponents = new boolean[MINOR_COMPONENT_MAX];
		int content = _compFilterMask[majorComponentId];
		
		for(int i=0; i<checkedComponents.length; i++) {
			checkedComponents[i] = (content & (1 << i)) != 0;
		}
		
		return checkedComponents;
	}
	
	/**
	 * Sets or clears only the first majorContent.length bits of the entry and keeps the bits above
	 * them.
	 */
	public void setComponentFilterMajorContent(int majorId, boolean[] majorContent) {
		
		for(int j=0; j<majorContent.length; j++) {
			if(majorContent[j]) {
				_compFilterMask[majorId] = _compFilterMask[majorId] | (1 << j);
			}
			else {
				_compFilterMask[majorId] = _compFilterMask[majorId] & (~(1 << j));
			}
		}
	}

	public byte[] getBinaryContent() {
		// Gives the same bytes writeTelviNo would put in the file, without touching _binPath or
		// _xmlDest.
		BinWriter writer = getBinWriter();
		
		return writer.getBinaryContent();
	}

	public boolean isDisableWatchdog() {
		return _disableWatchdog;
	}

	public void setDisableWatchdog(boolean _disableWatchdog) {
		this._disableWatchdog = _disableWatchdog;
	}

	public boolean isDisableLowPowerSleep() {
		return _disableLowPowerSleep;
	}

	public void setDisableLowPowerSleep(boolean _disableLowPowerSleep) {
		this._disableLowPowerSleep = _disableLowPowerSleep;
	}
	
}
