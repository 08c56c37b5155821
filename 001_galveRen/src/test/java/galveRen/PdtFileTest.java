package galveRen;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import galveRen.payloads.BusPayloadI2c;
import galveRen.payloads.BusPayloadUart;
import galveRen.payloads.GpioPayload;
import galveRen.payloads.Payload;
import galveRen.payloads.calibrations.GeneralCalibrationPayload;
import galveRen.payloads.configurations.LidModeConfigurationPayload;

class PdtFileTest
{
	/**
	 * DataStore is a single shared instance, so it is cleared before each new file to drop devices
	 * and tables left by earlier tests.
	 */
	static PdtFile newPdt(DataStore dataStore, Path path) {
		dataStore.clearData();
		PdtFile pdt = new PdtFile(path.toString());
		dataStore.addPdtFile(pdt);
		dataStore.setCurrentPdtFile(pdt);
		return pdt;
	}

	/**
	 * Clearing first means the returned file holds only what was read from the binary, not objects
	 * kept from the save.
	 */
	static PdtFile load(DataStore dataStore, Path path) throws Exception {
		dataStore.clearData();
		PdtFile pdt = new PdtFile(path.toString());
		dataStore.loadFromPdtBin(pdt);
		return pdt;
	}

	/**
	 * Payload lists are compared by class name in order, because only the first payload of a
	 * sensor is also compared with equals.
	 */
	static ArrayList<String> payloadClasses(Sensor sensor) {
		ArrayList<String> names = new ArrayList<String>();
		for (Payload payload : sensor.getPayloads())
			names.add(payload.getClass().getSimpleName());
		return names;
	}

	@Test
	void savedPdtLoadsBackEqualAndExportsItsXml(@TempDir Path dir) throws Exception {
		DataStore dataStore = DataStore.getInstance();
		Path bin = dir.resolve("a.bin");
		PdtFile pdt = newPdt(dataStore, bin);
		Device device = dataStore.createNewDefaultDevice();
		Sensor accel = new Sensor(new Luid(115, 0, 0, 0, 2));
		accel.addPayload(new BusPayloadI2c(1, 0x68, 1));
		accel.addPayload(new GpioPayload(1, 7, 1));
		accel.addPayload(new GeneralCalibrationPayload());
		device.addSensor(accel);
		Sensor lid = new Sensor(new Luid(768, 0, 0, 0, 0));
		lid.addPayload(new LidModeConfigurationPayload());
		device.addSensor(lid);
		I2cBoardDescriptionTable i2c = new I2cBoardDescriptionTable();
		I2cBoardDescriptionTable.BusObject bus = new I2cBoardDescriptionTable.BusObject();
		bus.instanceId = 2;
		bus.fastSpeedHcnt = 300;
		i2c.setBuses(new ArrayList<>(Arrays.asList(bus)));
		pdt.addBdtObject(i2c);
		FormFactorTable formFactor = new FormFactorTable();
		formFactor.setFormFactorType(FormFactorTable.FormFactorType.MID);
		pdt.addBdtObject(formFactor);
		PlatformIdTable platformId = new PlatformIdTable();
		platformId.setEnablePlatformId(true);
		pdt.addBdtObject(platformId);
		CustomDataEntryTable custom = new CustomDataEntryTable();
		custom.setData(new byte[] { 1, (byte) 0xAB });
		pdt.addBdtObject(custom);
		PdtPropertiesTable properties = new PdtPropertiesTable();
		properties.setPdtDescription("round trip");
		pdt.addBdtObject(properties);
		HeciConfigurationTable heci = new HeciConfigurationTable();
		heci.setBus(new BusPayloadUart(0, 3, true));
		pdt.addBdtObject(heci);
		File xml = dir.resolve("a.xml").toFile();
		// Only this first save has an XML destination; the XML read at the end therefore comes
		// from it, because the second save runs with the destination cleared.
		dataStore.setXmlDestPath(xml);
		dataStore.saveToPdtBin(pdt);

		PdtFile back = load(dataStore, bin);
		assertEquals(1, back.getDevices().size());
		ArrayList<Sensor> sensors = back.getDevices().get(0).getSensors();
		assertEquals(accel.getLuid().getHexValue(), sensors.get(0).getLuid().getHexValue());
		assertEquals(payloadClasses(accel), payloadClasses(sensors.get(0)));
		assertEquals(accel.getPayloads().get(0), sensors.get(0).getPayloads().get(0));
		assertEquals(payloadClasses(lid), payloadClasses(sensors.get(1)));
		assertEquals(300, back.getI2cBdt().getBuses().get(0).fastSpeedHcnt);
		assertEquals(FormFactorTable.FormFactorType.MID, back.getFormFactorTable().getFormFactorType());
		assertTrue(back.getPlatformIdTable().isEnablePlatformId());
		assertArrayEquals(custom.getData(), back.getCustomDataEntryTable().getData());
		assertEquals(heci.getBus(), back.getHeciConfigurationTable().getBus());
		assertEquals("round trip", back.getPdtPropertiesTable().getPdtDescription());

		Path again = dir.resolve("b.bin");
		back.setPath(again.toString());
		dataStore.setXmlDestPath(null);
		dataStore.saveToPdtBin(back);
		// The second save of the loaded file must match the first byte for byte, so any field that
		// loading drops or changes fails here.
		assertArrayEquals(Files.readAllBytes(bin), Files.readAllBytes(again));
		String exported = Files.readString(xml.toPath());
		assertTrue(exported.contains("<ISH") && exported.contains("FormatId") && exported.contains("round trip"), exported);
	}

	@Test
	void oldFormatLoadsAndSetFormatUpgradesIt(@TempDir Path dir) throws Exception {
		DataStore dataStore = DataStore.getInstance();
		Path bin = dir.resolve("old.bin");
		PdtFile pdt = newPdt(dataStore, bin);
		dataStore.createNewDefaultDevice().addSensor(new Sensor(new Luid(65, 0, 0, 0, 2)));
		dataStore.setPdtFormatVersion(3, new DataStore.FlowResults());
		dataStore.saveToPdtBin(pdt);
		// The first byte of the saved binary holds the format version, so 3 here shows the old
		// format was written.
		assertEquals(3, Files.readAllBytes(bin)[0]);

		assertEquals(1, load(dataStore, bin).getAllSensors().size());
		// The file is converted in place at the same path, so its first byte then reads the
		// current version.
		CLIUtils.changePDTFormat(bin.toString(), DataStore.PDT_CURRENT_FORMAT_VERSION);
		assertEquals(DataStore.PDT_CURRENT_FORMAT_VERSION, Files.readAllBytes(bin)[0]);
		assertEquals(65, load(dataStore, bin).getAllSensors().get(0).getLuid().getSensorTypeId());
	}
}
