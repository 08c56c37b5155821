package galveRen.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import galveRen.DataStore;
import galveRen.Device;
import galveRen.Luid;
import galveRen.PdtFile;
import galveRen.Sensor;
import galveRen.payloads.BusPayloadI2c;
import galveRen.payloads.GpioPayload;
import galveRen.payloads.Payload;
import galveRen.validation.Issue;

/** Launcher jobs that validate a PDT, import sensors or filter them, run as a user does in a child JVM. */
class LauncherValidationTest
{
	/**
	 * Two sensor entries. They are used as an import list and, in the filtering test, as a filter
	 * rooted at <Sensors>.
	 */
	static final String SENSORS = "<Sensors><Sensor SensorTypeId=\"119\" VendorId=\"0\" ModelId=\"5\" Flags=\"0\"/>"
			+ "<Sensor SensorTypeId=\"49\" VendorId=\"0\" ModelId=\"0\" Flags=\"2\"/></Sensors>";

	static Sensor sensor(int type, Payload payload) {
		// A sensor with no payload is what crit.bin uses to get a critical issue.
		Sensor sensor = new Sensor(new Luid(type, 0, 0, 0, 2));
		if (payload != null)
			sensor.addPayload(payload);
		return sensor;
	}

	static PdtFile newPdt(Path path, Sensor... sensors) throws Exception {
		DataStore dataStore = DataStore.getInstance();
		// Unlike save in LauncherJobsTest, this leaves the PDT loaded and current, so callers can
		// go on checking it in memory.
		dataStore.clearData();
		PdtFile pdt = new PdtFile(path.toString());
		dataStore.addPdtFile(pdt);
		dataStore.setCurrentPdtFile(pdt);
		Device device = dataStore.createNewDefaultDevice();
		for (Sensor sensor : sensors)
			device.addSensor(sensor);
		dataStore.saveToPdtBin(pdt);
		return pdt;
	}

	/** PDT with a pressure (49) and a humidity (50) sensor on I2C: no issues. */
	static Path cleanPdt(Path dir) throws Exception {
		Path path = dir.resolve("clean.bin");
		// Two I2C sensors at addresses 0x68 and 0x69; check_issue finds no issue in this file.
		newPdt(path, sensor(49, new BusPayloadI2c(1, 0x68, 1)), sensor(50, new BusPayloadI2c(1, 0x69, 1)));
		return path;
	}

	static ArrayList<String> luids(Path path) throws Exception {
		DataStore.getInstance().clearData();
		PdtFile pdt = new PdtFile(path.toString());
		DataStore.getInstance().loadFromPdtBin(pdt);
		ArrayList<String> luids = new ArrayList<String>();
		// LUIDs are returned in file order, so list comparisons also check order.
		for (Sensor sensor : pdt.getAllSensors())
			luids.add(sensor.getLuid().getHexValue());
		return luids;
	}

	static int launch(Path dir, String... args) throws Exception {
		return launch(dir, Launcher.class, args);
	}

	/** Runs main (the Launcher) in a child JVM in dir, which gets the definition XMLs and config.txt; its output goes to launcher.log. */
	static int launch(Path dir, Class<?> main, String... args) throws Exception {
		// The child runs in dir, so every .xml file in the test's working directory is copied
		// there. Existing copies are replaced because one folder may be launched several times.
		for (File xml : new File(".").listFiles((d, name) -> name.endsWith(".xml")))
			Files.copy(xml.toPath(), dir.resolve(xml.getName()), StandardCopyOption.REPLACE_EXISTING);
		// Rewritten on every launch, so a job always starts with these three flags.
		Files.writeString(dir.resolve("config.txt"), "ENG_VERSION TRUE\nEXPORT_XML TRUE\nMERGE TRUE\n");
		ArrayList<String> command = new ArrayList<String>();
		// The child uses the test's own java and class path, so it runs the classes under test.
		command.add(Paths.get(System.getProperty("java.home"), "bin", "java").toString());
		command.add("-Djava.awt.headless=true");
		command.add("-cp");
		command.add(System.getProperty("java.class.path"));
		command.add(main.getName());
		for (String arg : args)
			command.add(arg);
		// stderr is merged into stdout. launcher.log is truncated on each launch, so it holds only
		// the latest run.
		ProcessBuilder builder = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true)
				.redirectOutput(dir.resolve("launcher.log").toFile());
		builder.environment().put("INTEL_ISS_FDK", dir.toString());
		Process process = builder.start();
		// After 90 s the child is killed and the test fails with what it logged so far.
		if (!process.waitFor(90, TimeUnit.SECONDS)) {
			process.destroyForcibly();
			throw new AssertionError("Launcher did not end: " + Files.readString(dir.resolve("launcher.log")));
		}
		return process.exitValue();
	}

	/** Starts the Launcher with the arguments after the first and presses the button named by the first once the editor shows. */
	public static class PressInEditor {
		/**
		 * args[0] is the button label; the remaining arguments go to the Launcher unchanged.
		 */
		public static void main(String[] args) {
			Display display = Display.getDefault();
			// Polls every 200 ms until a visible shell titled with WINDOW_TITLE_TEXT shows,
			// presses the button once, then stops polling.
			display.timerExec(500, new Runnable() {
				public void run() {
					for (Shell shell : display.getShells())
						if (shell.isVisible() && shell.getText().startsWith(MainWindow.WINDOW_TITLE_TEXT)) {
							BoardAndCalibrationScreensTest.press(shell, args[0]);
							return;
						}
					display.timerExec(200, this);
				}
			});
			// main blocks in its event loop, where the timer above fires.
			Launcher.main(Arrays.copyOfRange(args, 1, args.length));
		}
	}

	@Test
	void anFdkRunKeepsTheIgnoredIssuesBesideThePdtThatItStillHasAndDropsTheOthers(@TempDir Path dir) throws Exception {
		// A GPIO payload alone yields a warning, as warn.bin does in the exit-code test. It is the
		// PDT's first issue.
		PdtFile pdt = newPdt(dir.resolve("warn.bin"), sensor(49, new GpioPayload(1, 7, 1)));
		pdt.checkValidity();
		Issue warning = pdt.getAllIssues().get(0);
		// The file lists the real warning and one for a LUID the PDT doesn't have. After the
		// editor saves, only the first may remain.
		Files.writeString(dir.resolve("pdt_external_info.xml"), "<PdtExtraInfo><Preferences/><Validation><IgnoredIssues>"
				+ "<Element Name=\"" + warning.getElement() + "\"><Issue Message=\"" + warning.getBasicMessage() + "\"/></Element>"
				+ "<Element Name=\"0063000000000002\"><Issue Message=\"Gone\"/></Element></IgnoredIssues></Validation></PdtExtraInfo>");
		launch(dir, PressInEditor.class, "Save and Close", "INPUT_PDT_PATH=warn.bin", "fdk_run", "ex_env=simics");
		String kept = Files.readString(dir.resolve("pdt_external_info.xml"));
		assertTrue(kept.contains(warning.getBasicMessage()) && !kept.contains("Gone"), kept);
	}

	@Test
	void checkIssueAndCheckInvalidPdtGiveTheExitCodes(@TempDir Path dir) throws Exception {
		cleanPdt(dir);
		newPdt(dir.resolve("warn.bin"), sensor(49, new GpioPayload(1, 7, 1)));
		newPdt(dir.resolve("crit.bin"), sensor(49, null));
		Files.writeString(dir.resolve("text.bin"), "not a PDT");
		assertEquals(Launcher.ExitCode.OK.getValue(), launch(dir, "INPUT_PDT_PATH=clean.bin", "check_issue"));
		assertEquals(Launcher.ExitCode.CONTAINS_WARNING_NOTIFICATION_ISSUE.getValue(), launch(dir, "INPUT_PDT_PATH=warn.bin", "check_issue"));
		assertEquals(Launcher.ExitCode.CONTAINS_CRITICAL_ISSUE.getValue(), launch(dir, "INPUT_PDT_PATH=crit.bin", "check_issue"));
		// check_invalid_pdt only asks whether the file loads as a PDT, so crit.bin passes despite
		// its critical issue.
		assertEquals(Launcher.ExitCode.INVALID_PDT.getValue(), launch(dir, "INPUT_PDT_PATH=text.bin", "check_invalid_pdt"));
		assertEquals(Launcher.ExitCode.OK.getValue(), launch(dir, "INPUT_PDT_PATH=crit.bin", "check_invalid_pdt"));
	}

	@Test
	void silentValidationSavesACleanPdtWithoutShowingTheEditor(@TempDir Path dir) throws Exception {
		cleanPdt(dir);
		// silent_validation saves without showing the editor; the output holds the same sensors as
		// the input.
		assertEquals(0, launch(dir, "INPUT_PDT_PATH=clean.bin", "OUTPUT_PDT_PATH=out.bin", "silent_validation"));
		assertEquals(luids(dir.resolve("clean.bin")), luids(dir.resolve("out.bin")));
	}

	@Test
	void importedSensorsAreAddedOrReplaceTheOthers(@TempDir Path dir) throws Exception {
		cleanPdt(dir);
		Files.writeString(dir.resolve("sensors.xml"), SENSORS);
		Files.createDirectory(dir.resolve("proj"));
		// The JSON list is read from its own path, with a project.json beside it.
		Files.writeString(dir.resolve("proj/project.json"), "{}");
		Files.writeString(dir.resolve("proj/selected.json"), "{\"selectedItems\": [{\"sensorTypeId\": \"119\", \"vendorId\": \"0\","
				+ " \"modelId\": \"5\", \"instanceId\": \"0\", \"flags\": \"0\"}, {\"sensorTypeId\": \"49\", \"vendorId\": \"0\","
				+ " \"modelId\": \"0\", \"instanceId\": \"0\", \"flags\": \"2\"}]}");
		// Without import_and_replace, the imported sensors join the existing ones. The list's type
		// 49 entry matches a sensor already there, so three LUIDs result, not four.
		assertEquals(0, launch(dir, "INPUT_PDT_PATH=clean.bin", "OUTPUT_PDT_PATH=add.bin", "import_sensors_from=sensors.xml", "silent_validation"));
		// With import_and_replace, existing sensors not on the list (the type 50 one) are dropped.
		assertEquals(0, launch(dir, "INPUT_PDT_PATH=clean.bin", "OUTPUT_PDT_PATH=repl.bin", "import_sensors_from=" + dir.resolve("proj/selected.json"),
				"import_and_replace", "silent_validation"));
		assertEquals(List.of("0031000000000002", "0032000000000002", "0077000000050000"), luids(dir.resolve("add.bin")));
		assertEquals(List.of("0031000000000002", "0077000000050000"), luids(dir.resolve("repl.bin")));
	}

	@Test
	void sensorFilteringRemovesUnselectedSensorsAndAnFdkRunFlagsNewOnes(@TempDir Path dir) throws Exception {
		cleanPdt(dir);
		Files.writeString(dir.resolve("filter.xml"), "<SelectedSensors><Sensor SensorTypeId=\"49\" VendorId=\"0\" ModelId=\"0\" Flags=\"2\"/></SelectedSensors>");
		assertEquals(0, launch(dir, "INPUT_PDT_PATH=clean.bin", "OUTPUT_PDT_PATH=out.bin", "sensor_filtering=filter.xml", "silent_validation"));
		assertEquals(List.of("0031000000000002"), luids(dir.resolve("out.bin")));

		// A sensor added after filtering is flagged in an FDK run; the filter may also be rooted at <Sensors>.
		DataStore dataStore = DataStore.getInstance();
		try {
			// The run type lives on the shared singleton and is reset to STAND_ALONE in finally,
			// so later tests don't run as FDK edits.
			dataStore.setRunType(DataStore.RunType.FDK_EDIT_PDT);
			Files.writeString(dir.resolve("filter.xml"), SENSORS);
			PdtFile pdt = newPdt(dir.resolve("f.bin"), sensor(49, new BusPayloadI2c(1, 0x68, 1)), sensor(50, new BusPayloadI2c(1, 0x69, 1)));
			// The filter drops the type 50 sensor, which is not in SENSORS. The type 51 sensor is
			// added afterwards, so two sensors remain.
			pdt.filterSensors(dir.resolve("filter.xml").toString());
			Sensor added = sensor(51, new BusPayloadI2c(1, 0x6A, 1));
			pdt.getDevices().get(0).addSensor(added);
			pdt.checkValidity();
			assertEquals(2, pdt.getAllSensors().size());
			assertTrue(pdt.getAllSensors().get(0).getIssues().isEmpty());
			Issue issue = added.getIssues().get(0);
			assertTrue(issue.isCritical() && issue.getMessage().contains("not selected"), issue.getMessage());
		} finally {
			dataStore.setRunType(DataStore.RunType.STAND_ALONE);
		}
	}
}
