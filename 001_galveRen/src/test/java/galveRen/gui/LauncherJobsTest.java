package galveRen.gui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.TypedListener;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import galveRen.DataStore;
import galveRen.Device;
import galveRen.Luid;
import galveRen.PdtFile;
import galveRen.Sensor;
import galveRen.payloads.Payload;
import galveRen.payloads.calibrations.CalibrationPayload;
import galveRen.payloads.calibrations.GeneralCalibrationPayload;
import packaging.NvarPackage;
import telviNo.TelviNo;

/** The command-line jobs of the Launcher, each run in a child JVM from a folder holding the definition files; multi in this one. */
class LauncherJobsTest
{
	/**
	 * Each test gets a fresh folder. The child JVM runs with this folder as its working directory,
	 * so relative file names in arguments resolve here.
	 */
	@TempDir
	Path dir;
	/**
	 * Holds the child's merged stdout and stderr from the latest launch only, because each launch
	 * truncates launcher.log.
	 */
	private String out;

	private int launch(String... args) throws Exception {
		int exitCode = LauncherValidationTest.launch(dir, args);
		out = Files.readString(dir.resolve("launcher.log"));
		return exitCode;
	}

	private static Sensor sensor(int type, int model, boolean calibration) {
		// Every sensor shares the last three Luid arguments, so type and model alone tell the
		// sensors of a test apart.
		Sensor sensor = new Sensor(new Luid(type, model, 0, 0, 2));
		if (calibration) sensor.addPayload(new GeneralCalibrationPayload());
		return sensor;
	}

	private PdtFile pdt(String name, Sensor... sensors) {
		DataStore dataStore = DataStore.getInstance();
		// DataStore is a singleton shared by every test in this JVM, so it is emptied before a new
		// file is built.
		dataStore.clearData();
		PdtFile pdt = new PdtFile(dir.resolve(name).toString());
		dataStore.addPdtFile(pdt);
		Device device = dataStore.createNewDefaultDevice();
		for (Sensor sensor : sensors) device.addSensor(sensor);
		return pdt;
	}

	private String save(PdtFile pdt) throws Exception {
		// After saving, the store is cleared so that the child JVM and any later load see only
		// what reached the file.
		DataStore.getInstance().saveToPdtBin(pdt);
		DataStore.getInstance().clearData();
		return pdt.getPath();
	}

	private PdtFile load(String path) throws Exception {
		// Clearing first means the result reflects the file alone, not sensors left in memory by
		// an earlier step.
		DataStore.getInstance().clearData();
		PdtFile pdt = new PdtFile(path);
		DataStore.getInstance().loadFromPdtBin(pdt);
		return pdt;
	}

	private static ArrayList<Integer> types(PdtFile pdt) {
		ArrayList<Integer> types = new ArrayList<Integer>();
		// The list keeps the order of getAllSensors, so assertions on it also check sensor order.
		for (Sensor sensor : pdt.getAllSensors()) types.add(sensor.getLuid().getSensorTypeId());
		return types;
	}

	@Test
	void versionPrintsItAndAnUnknownArgumentPrintsTheUsage() throws Exception {
		// Both arguments go to one run: the version is still printed, but the unknown argument
		// makes the whole run end with ERROR.
		assertEquals(Launcher.ExitCode.ERROR.getValue(), launch("version", "bogus"));
		// (?s) lets .* span lines. The version must be quoted, contain no quote or line break, and
		// be followed by a line break.
		assertTrue(out.matches("(?s).*Version=\"[^\"\n]*\"\\R.*"), out);
		assertTrue(out.contains("ERROR: Unknown Argument: [bogus].") && out.contains("Valid arguments: INPUT_PDT_PATH="), out);
	}

	@Test
	void xmlFromWritesThePdtXmlAndThePackageXmlFiles() throws Exception {
		// The sensor carries a calibration, so the exported XML must contain a Mat11 element.
		String bin = save(pdt("a.bin", sensor(115, 3, true)));
		assertEquals(0, launch("xml_from=" + bin));
		String xml = Files.readString(Path.of(bin + ".xml"));
		assertTrue(xml.contains("<SensorType>115</SensorType>") && xml.contains("<SensorSubType>3</SensorSubType>") && xml.contains("<Mat11>"), xml);

		// The package is built from a.bin and a default debug configuration. xml_from writes one
		// XML per part into a folder named after the package plus _XML_files.
		NvarPackage nvar = new NvarPackage();
		nvar.setBinPath(dir.resolve("a.nvar").toString());
		nvar.setPdtContent(Files.readAllBytes(Path.of(bin)));
		nvar.setDebugConfContent(new TelviNo().getBinaryContent());
		nvar.writeNvarPackage(null, false);
		assertEquals(0, launch("xml_from=" + dir.resolve("a.nvar")));
		assertTrue(Files.readString(dir.resolve("a.nvar_XML_files/PDT_content.xml")).contains("<SensorType>115</SensorType>"));
		assertTrue(Files.readString(dir.resolve("a.nvar_XML_files/trace_config.xml")).contains("<IshTelviNo>"));
		// a file that cannot be loaded is reported to the caller
		assertEquals(Launcher.ExitCode.ERROR.getValue(), launch("xml_from=" + dir.resolve("missing.bin")));
	}

	@Test
	void deleteSensorRemovesTheSensorsAndSkipsAWrongLengthLuid() throws Exception {
		Sensor accel = sensor(115, 3, false);
		String bin = save(pdt("a.bin", accel, sensor(118, 5, false), sensor(65, 1, false)));
		// The first LUID removes the type 115 sensor. 00410000 is too short, so it is reported and
		// skipped without failing the run. The third LUID removes the type 65 sensor, leaving only
		// 118.
		assertEquals(0, launch("pdt_from=" + bin, "delete_sensor=" + accel.getLuid().getHexValue() + ",00410000,0041000000010002"));
		assertTrue(out.contains("Invalid sensor luid format: 00410000"), out);
		assertEquals(List.of(118), types(load(bin)));
	}

	@Test
	void deleteCalibrationKeepsTheSensorWithoutItsCalibration() throws Exception {
		Sensor accel = sensor(115, 3, true);
		String bin = save(pdt("a.bin", accel, sensor(118, 5, true)));
		assertEquals(0, launch("pdt_from=" + bin, "delete_calibration=" + accel.getLuid().getHexValue()));
		ArrayList<Sensor> sensors = load(bin).getAllSensors();
		assertEquals(2, sensors.size());
		// Sensor order survives the save, so index 0 is the sensor whose calibration was deleted.
		for (Payload payload : sensors.get(0).getPayloads()) assertFalse(payload instanceof CalibrationPayload);
		assertTrue(sensors.get(1).getPayloads().get(0) instanceof CalibrationPayload);
	}

	@Test
	void setFormatUpgradesAnOldPdtAndWritesTheUpgradeLog() throws Exception {
		PdtFile old = pdt("old.bin", new Sensor(new Luid(512, 4, 0, 0, 0)));
		// The format version is set before saving, so old.bin is written in format 3. After the
		// upgrade, the first byte of the file reads 5.
		DataStore.getInstance().setPdtFormatVersion(3, new DataStore.FlowResults());
		String bin = save(old);
		assertEquals(0, launch("set_format=5", "INPUT_PDT_PATH=" + bin));
		assertEquals(5, Files.readAllBytes(Path.of(bin))[0]);
		assertEquals(List.of(142), types(load(bin)));
		String log = Files.readString(dir.resolve("PDT_Upgrade_log.txt"));
		assertTrue(log.contains("Upgrading the PDT from format 3 to format 5.") && log.contains("[Old: type: 512"), log);
	}

	@Test
	void mergeAddsTheDevicesAndSensorsOfTheOtherPdt() throws Exception {
		String a = save(pdt("a.bin", sensor(115, 3, true)));
		PdtFile other = pdt("b.bin", sensor(65, 1, false));
		// The second device of b.bin. After the merge it is the file's second device, and the last
		// assertion checks its product id.
		Device rs1 = new Device(Device.DeviceDefaults.RS1_SUPPORTED_SENSORS.productID, Device.DeviceDefaults.RS1_SUPPORTED_SENSORS.vendorID, 1, 0, DataStore.getInstance());
		DataStore.getInstance().addDevice(rs1);
		rs1.addSensor(sensor(105, 2, false));
		String b = save(other);
		assertEquals(0, launch("INPUT_PDT_PATH=" + a, "INPUT_PDT_PATH_TO_MERGE=" + b));
		PdtFile merged = load(a);
		assertEquals(2, merged.getDevices().size());
		// Sensors of the merged file follow a.bin's sensors, in device order.
		assertEquals(List.of(115, 65, 105), types(merged));
		assertEquals(0xAC3, merged.getDevices().get(1).getProductId());
	}

	@Test
	void updateVersionSavesTheValueToTheOutput() throws Exception {
		String bin = save(pdt("a.bin", sensor(115, 3, true)));
		String output = dir.resolve("out.bin").toString();
		// Only the output file gets the new value; the input keeps 0.
		assertEquals(0, launch("update_version=255", "INPUT_PDT_PATH=" + bin, "OUTPUT_PDT_PATH=" + output));
		assertEquals(255, load(output).getSkuId());
		assertEquals(0, load(bin).getSkuId());
	}

	@Test
	void updateVersionOutOfRangeOrNotANumberIsRefusedAndChangesNothing() throws Exception {
		PdtFile pdt = pdt("a.bin", sensor(115, 3, true));
		pdt.setSkuId(9);
		String bin = save(pdt);
		byte[] before = Files.readAllBytes(Path.of(bin));
		// Exit codes are not checked here. Each refused value must leave its message and the input
		// file byte-identical; 256 is one past the 0~255 range.
		launch("INPUT_PDT_PATH=" + bin, "update_version=256");
		assertTrue(out.contains("Invalid version range: [256]. Only support 0~255."), out);
		launch("INPUT_PDT_PATH=" + bin, "update_version=two");
		assertTrue(out.contains("Invalid integer: [two]."), out);
		assertArrayEquals(before, Files.readAllBytes(Path.of(bin)));
	}

	@Test
	@Timeout(120)
	void multiShowsTheLoadedSensorsAndDevicesAndGeneratesEachPdtWithTheTickedSensor() throws Exception {
		String a = save(pdt("a.bin", sensor(115, 3, false))), b = save(pdt("b.bin", sensor(65, 1, false)));
		// The multi job runs in this JVM, not in the temp folder, so config.txt in the test's
		// working directory is rewritten. Its earlier content is restored, or the file is removed,
		// in the finally block.
		Path config = Path.of("config.txt");
		byte[] kept = Files.exists(config) ? Files.readAllBytes(config) : null;
		Files.writeString(config, "MULTI_EDIT TRUE\nENG_VERSION TRUE\n");
		try {
			// The step runs on the UI thread inside the event loop of Launcher.main below. main
			// returns once the step disposes the shell.
			BoardAndCalibrationScreensTest.later(shell -> {
				TypedListener load = (TypedListener) BoardAndCalibrationScreensTest.button(shell, "Load PDT File").getListeners(SWT.Selection)[0];
				// this$0 is the enclosing-instance field of the listener's inner class, which here
				// is the MultiPdtEdit window itself.
				MultiPdtEdit multi = BoardAndCalibrationScreensTest.get(load.getEventListener(), "this$0");
				try {
					multi.addPdtFrom(a, true);
					multi.addPdtFrom(b, true);
				} catch (IOException e) {
					// addPdtFrom throws a checked exception, which a Runnable cannot declare.
					throw new UncheckedIOException(e);
				}
				// the global sensor of b.bin, found by its label, is ticked on the device of a.bin, found by its label
				List<Table> tables = BoardAndCalibrationScreensTest.find(shell, Table.class);
				// Column 4 shows the LUID. setSelection sends no event, so the Selection listeners
				// are notified by hand.
				for (TableItem row : tables.get(0).getItems())
					if (row.getText(4).equals("0041000000010002")) {
						tables.get(0).setSelection(row);
						tables.get(0).notifyListeners(SWT.Selection, new Event());
					}
				for (TableItem row : tables.get(1).getItems())
					row.setChecked(row.getChecked() || row.getText().equals("Device 1 (a.bin)"));
				tables.get(1).notifyListeners(SWT.Selection, new Event());
				// Generate ends with a message box, closed with Enter
				shell.getDisplay().timerExec(500, () -> {
					for (int type : new int[] { SWT.KeyDown, SWT.KeyUp }) {
						Event key = new Event();
						key.type = type;
						// A key-down and a key-up of Enter are posted as OS input, reaching the
						// modal message box that Generate is still waiting on.
						key.keyCode = key.character = SWT.CR;
						shell.getDisplay().post(key);
					}
				});
				BoardAndCalibrationScreensTest.press(shell, "Generate PDT files");
				// Disposing the shell ends the event loop, so Launcher.main returns.
				shell.dispose();
			});
			Launcher.main(new String[] { "multi" });
		} finally {
			if (kept == null) Files.delete(config);
			else Files.write(config, kept);
		}
		// a.bin gains the type 65 sensor after its own; b.bin is left as it was.
		assertEquals(List.of(115, 65), types(load(a)));
		assertEquals(List.of(65), types(load(b)));
	}

	@Test
	void pdtPackageHoldsThePdtAndTheDebugConfigurationAndLoadsBack() throws Exception {
		save(pdt("a.bin", sensor(115, 3, true)));
		TelviNo debugConf = new TelviNo();
		// Host debug is enabled so that loading the package back proves the configuration came
		// from the file, not from a default TelviNo.
		debugConf.setHostDbgEnable(true);
		Files.write(dir.resolve("trace_config"), debugConf.getBinaryContent());
		// a.bin and trace_config are relative names, resolved in the child's working directory.
		Files.writeString(dir.resolve("pkg.xml"), "<PdtPackage><Pdt>a.bin</Pdt><DebugConfig>trace_config</DebugConfig></PdtPackage>");
		String dest = dir.resolve("a.pkg").toString();
		// auto_xml also writes the package's XML files beside it.
		assertEquals(0, launch("pdt_package_from=" + dir.resolve("pkg.xml"), "pdt_package_to=" + dest, "auto_xml"));
		assertTrue(Files.exists(Path.of(dest + "_XML_files", "trace_config.xml")));

		assertTrue(NvarPackage.isNVARPackage(dest));
		DataStore.getInstance().clearData();
		DataStore.getInstance().loadNVARPAckage(dest);
		assertEquals(List.of(115), types(DataStore.getInstance().getCurrentPdtFile()));
		assertNotNull(DataStore.getInstance().getTelviNoData());
		assertTrue(DataStore.getInstance().getTelviNoData().isHostDbgEnable());
	}
}
