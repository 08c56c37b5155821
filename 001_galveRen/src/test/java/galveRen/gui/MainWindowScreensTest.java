package galveRen.gui;

import static galveRen.gui.BoardAndCalibrationScreensTest.get;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.jface.databinding.swt.SWTObservables;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import entity.SensorEntity;
import galveRen.DataStore;
import galveRen.Device;
import galveRen.Luid;
import galveRen.PdtFile;
import galveRen.PdtUpdateModes.CalibrationUpdateMode;
import galveRen.Sensor;
import galveRen.payloads.BusPayloadI2c;
import galveRen.payloads.GpioPayload;
import galveRen.payloads.GuidPayload;
import galveRen.payloads.calibrations.GeneralCalibrationPayload;
import manager.utils.ManagerEnums;
import resources.CustomSpinner;
import telviNo.TelviNo;

/**
 * The editor's File, Devices and Sensors screens, driven on the UI thread while the main window is open: each
 * dialog is opened as MainWindow opens it, filled through its widgets and saved through its own save path.
 */
class MainWindowScreensTest
{
	/** Runs step in the event loop of the dialog that is opened next, once its shell shows. */
	static void later(Runnable step) {
		Display display = Display.getDefault();
		// Shells already open are remembered, so only a dialog opened after this call triggers
		// step. Call it before the blocking open.
		List<Shell> before = List.of(display.getShells());
		display.timerExec(100, new Runnable() {
			public void run() {
				for (Shell shell : display.getShells()) {
					if (!before.contains(shell) && shell.isVisible()) {
						// Once the new shell is visible, step waits a further 300 ms.
						display.timerExec(300, step);
						return;
					}
				}
				display.timerExec(100, this);
			}
		});
	}

	/** Chooses an item of a combo's list as a user does. */
	static void pick(Object combo, String item) {
		((Combo) combo).select(((Combo) combo).indexOf(item));
		((Combo) combo).notifyListeners(SWT.Modify, new Event());
	}

	static void select(MenuItem[] items, String text) {
		// Recurses into submenus and fires every item with this text at any depth.
		for (MenuItem item : items) {
			if (item.getText().equals(text))
				item.notifyListeners(SWT.Selection, new Event());
			else if (item.getMenu() != null)
				select(item.getMenu().getItems(), text);
		}
	}

	static void press(Composite parent, String text) {
		// Fires every button with this label anywhere under parent, not just the first.
		for (Control control : parent.getChildren()) {
			if (control instanceof Button && ((Button) control).getText().equals(text))
				control.notifyListeners(SWT.Selection, new Event());
			else if (control instanceof Composite)
				press((Composite) control, text);
		}
	}

	/** Opens the main window, runs job once it shows and closes it; a stuck dialog is closed after a minute. */
	static void run(MainWindow window, Runnable job) {
		Display display = Display.getDefault();
		// Disposing every shell ends any nested dialog loop as well as the main window.
		Runnable watchdog = () -> {
			for (Shell shell : display.getShells())
				shell.dispose();
		};
		display.timerExec(60000, watchdog);
		// The data-binding realm must be set for the thread while the window is open.
		Realm.runWithDefault(SWTObservables.getRealm(display), () -> {
			display.timerExec(200, new Runnable() {
				public void run() {
					if (window.shlIntelrIsh == null || !window.shlIntelrIsh.isVisible()) {
						display.timerExec(200, this);
						return;
					}
					// The window is disposed even when an assertion in job fails, so open returns.
					try {
						job.run();
					} finally {
						window.shlIntelrIsh.dispose();
					}
				}
			});
			window.open();
		});
		// A negative delay cancels the watchdog once open has returned.
		display.timerExec(-1, watchdog);
	}

	static PdtFile load(Path path) throws Exception {
		DataStore.getInstance().clearData();
		PdtFile pdt = new PdtFile(path.toString());
		DataStore.getInstance().loadFromPdtBin(pdt);
		return pdt;
	}

	/** What Save As does once its file dialog returns a path. */
	static void saveAs(MainWindow window, Path path) {
		DataStore.getInstance().getCurrentPdtFile().setPath(path.toString());
		press(window.shlIntelrIsh, "Save");
	}

	@Test
	void fileLoadsATemplateEditsPropertiesAndSavesPdtTraceConfigNvarAndXml(@TempDir Path dir) throws Exception {
		DataStore dataStore = DataStore.getInstance();
		Path template = dir.resolve("board.pdtTemplate");
		dataStore.clearData();
		dataStore.addPdtFile(new PdtFile(template.toString()));
		dataStore.createNewDefaultDevice().addSensor(new Sensor(new Luid(50, 7, 0, 0, 2)));
		dataStore.saveToPdtBin(dataStore.getCurrentPdtFile());
		dataStore.clearData();
		MainWindow window = new MainWindow(true);
		run(window, () -> {
			window.loadFrom(template.toString(), true);
			// Loading a template leaves the path empty, so saving needs a new destination.
			assertNull(dataStore.getCurrentPdtFile().getPath(), "a template is not the saving destination");
			Properties properties = new Properties(dataStore, window);
			later(() -> {
				((Text) get(properties, "txtPdtDescription")).setText("d".repeat(60));
				properties.saveData();
			});
			properties.open();
			// With debug data set, Save also writes trace_config and out_nvar.bin.
			dataStore.setTelviNoData(new TelviNo());
			saveAs(window, dir.resolve("out.bin"));
			window.newFile();
			assertNull(dataStore.getCurrentPdtFile().getPath());
			assertEquals(0, dataStore.getCurrentPdtFile().getAllSensors().size());
		});
		for (String name : new String[] { "out.bin", "trace_config", "out_nvar.bin", "out.bin.xml" })
			assertTrue(Files.exists(dir.resolve(name)), name);
		PdtFile back = load(dir.resolve("out.bin"));
		assertEquals("d".repeat(50), back.getPdtPropertiesTable().getPdtDescription());
		assertEquals(50, back.getAllSensors().get(0).getLuid().getSensorTypeId());
	}

	@Test
	void deviceAddedAndEditedInDevicePropertiesLoadsBack(@TempDir Path dir) throws Exception {
		DataStore.getInstance().clearData();
		MainWindow window = new MainWindow(false);
		run(window, () -> {
			select(window.shlIntelrIsh.getMenuBar().getItems(), "Add Device");
			// Index 1 is the device just added by Add Device; index 0 is the default device.
			DeviceProperties properties = new DeviceProperties(window, DataStore.getInstance().getCurrentPdtFile().getDevices().get(1));
			later(() -> {
				Combo type = get(properties, "deviceType");
				type.select(type.indexOf(Device.DeviceDefaults.EXTERNAL_VENDR_DRIVER.friendlyName));
				type.notifyListeners(SWT.Selection, new Event());
				Table ids = get(properties, "table");
				// Row 0 holds the product id and row 1 the vendor id, both read as hex: "1a2b"
				// loads as 0x1a2b.
				ids.getItem(0).setText(1, "1a2b");
				ids.getItem(1).setText(1, "4321");
				((Button) get(properties, "btnCsme")).setSelection(true);
				((Button) get(properties, "btnDetachable")).setSelection(true);
				((Text) get(properties, "txtInterruptId")).setText("5");
				// This mode loads back as 1, the second value of the list checked at the end.
				pick(get(properties, "cmbInterruptMode"), "Rising Edge");
				((Text) get(properties, "txtControlId")).setText("9");
				((Text) get(properties, "txtControlValue")).setText("1");
				properties.saveData();
			});
			properties.open();
			saveAs(window, dir.resolve("dev.bin"));
		});
		Device device = load(dir.resolve("dev.bin")).getDevices().get(1);
		assertEquals(0x1a2b, device.getProductId());
		assertEquals(0x4321, device.getVendorId());
		assertTrue(device.getExposeDeviceTohost() && device.getExposeDeviceToCsme() && device.getDetachable());
		assertEquals(List.of(5, 1, 9, 1), List.of(device.getInterruptPinNumber(), device.getInterruptMode(),
				device.getControlId(), device.getControlValue()));
	}

	@Test
	void sensorAddedClonedReorderedAndMovedKeepsItsFieldsInTheSavedPdt(@TempDir Path dir) throws Exception {
		DataStore dataStore = DataStore.getInstance();
		dataStore.clearData();
		MainWindow window = new MainWindow(false);
		run(window, () -> {
			select(window.shlIntelrIsh.getMenuBar().getItems(), "Add Device");
			// This step serves the modifier opened by Add Physical Sensor below, whose dialog
			// blocks until the step saves it.
			later(() -> {
				SensorModifier modifier = window.getOpenedSensorModifiers().get(0);
				pick(get(modifier, "cmbSensorTypeId"), "MOTION_ACCELEROMETER_3D");
				pick(get(modifier, "cmbVendorID"), "Intel");
				((Combo) get(modifier, "cmbModelID")).setText("3");
				((CustomSpinner) get(modifier, "txtInstance")).setSelection(1);
				((Button) get(modifier, "chbWakeable")).setSelection(true);
				((Text) get(modifier, "txtGuid")).setText("00112233445566778899AABBCCDDEEFF");
				// "68" is read as hex and loads back as bus address 0x68.
				pick(get(modifier.getBusInfo(), "cmbBusType"), "I2C");
				((Text) get(modifier.getBusInfo(), "txtBusAddress")).setText("68");
				pick(get(modifier.getBusInfo(), "cmbBusSpeed"), "400 kHz");
				InteruptsModifier gpio = new InteruptsModifier(modifier.getGpioInfo(), null);
				later(() -> {
					pick(get(gpio, "purposeCombo"), "INT1");
					((Text) get(gpio, "textGpioID")).setText("7");
					pick(get(gpio, "modeCombo"), "Rising Edge");
					gpio.save();
				});
				gpio.open();
				modifier.addNewCalibration(null, new GeneralCalibrationPayload());
				// The update mode is set after a calibration exists; the clone must carry Append
				// too.
				pick(get(modifier, "cmbCalibUpdateMode"), "Append");
				modifier.saveSensorData();
			});
			select(window.shlIntelrIsh.getMenuBar().getItems(), "Add Physical Sensor");
			later(() -> {
				SensorModifier clone = window.getOpenedSensorModifiers().get(0);
				assertEquals("Append", ((Combo) get(clone, "cmbCalibUpdateMode")).getText());
				((CustomSpinner) get(clone, "txtInstance")).setSelection(2);
				((Text) get(clone, "txtGuid")).setText("");
				// The clone has instance 2 and an emptied GUID, so it is saved without a
				// GuidPayload.
				clone.saveSensorData();
			});
			window.cloneSensor();
			saveAs(window, dir.resolve("s.bin"));
			// After the reorder, index 0 is the clone with instance 2, and the window counts the
			// reorder as unsaved.
			window.changeSensorLocation(false);
			assertTrue((Boolean) get(window, "_modified"), "a reorder is an unsaved change");
			ArrayList<Sensor> sensors = dataStore.getCurrentDevice().getSensors();
			assertEquals(2, sensors.get(0).getLuid().getInstanceId());
			MoveSensors move = new MoveSensors(window, new ArrayList<Sensor>(List.of(sensors.get(0))));
			later(() -> {
				((Table) get(move, "devicesTable")).select(0);
				// The clone moves to the device in row 0, leaving one sensor on each device.
				move.moveSensors();
			});
			move.open();
			// Saves again to s.bin, the path set by saveAs above.
			press(window.shlIntelrIsh, "Save");
			// a sensor whose definition names its bus types but no addresses shows its bus address when opened again
			SensorEntity definition = new SensorEntity();
			definition.setSensorTypeId(50);
			definition.setBusTypes(List.of(ManagerEnums.BusTypes.I2C));
			Sensor imported = new Sensor(definition);
			imported.addPayload(new BusPayloadI2c(0, 0x44, 1));
			SensorModifier reopened = new SensorModifier(window, dataStore.getCurrentDevice(), imported, false);
			later(() -> {
				assertEquals("44", ((Text) get(reopened.getBusInfo(), "txtBusAddress")).getText());
				// Disposed rather than saved, so the PDT saved before stays unchanged.
				reopened.shlSensorModifier.dispose();
			});
			reopened.open();
		});
		PdtFile back = load(dir.resolve("s.bin"));
		assertEquals(List.of(1, 1), List.of(back.getDevices().get(0).getSensors().size(), back.getDevices().get(1).getSensors().size()));
		ArrayList<Sensor> all = back.getAllSensors();
		// Sensor order in the file is not relied on; the original is found by its instance 1.
		Sensor sensor = all.get(all.get(0).getLuid().getInstanceId() == 1 ? 0 : 1);
		Sensor clone = all.get(1 - all.indexOf(sensor));
		assertEquals(2, clone.getLuid().getInstanceId());
		assertTrue(sensor.getLuid().getIsWakeable() && sensor.getLuid().getIsPhysical());
		assertEquals(new BusPayloadI2c(0, 0x68, 1), sensor.getPayloadByClass(BusPayloadI2c.class));
		assertEquals(new GpioPayload(1, 7, 1), sensor.getPayloadByClass(GpioPayload.class));
		assertEquals("00112233445566778899AABBCCDDEEFF", ((GuidPayload) sensor.getPayloadByClass(GuidPayload.class)).getGuid());
		assertFalse(clone.getPayloads().stream().anyMatch(p -> p instanceof GuidPayload));
		for (Sensor s : List.of(sensor, clone))
			assertEquals(CalibrationUpdateMode.APPEND, s.getSensorUpdateMode().calibrationUpdateMode);
	}
}
