package galveRen.gui;

import static galveRen.gui.BoardAndCalibrationScreensTest.get;
import static galveRen.gui.BoardAndCalibrationScreensTest.later;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import galveRen.DataStore;
import galveRen.Device;
import galveRen.InformationStore;
import galveRen.Luid;
import galveRen.PdtFile;
import galveRen.Sensor;
import galveRen.gui.configuration.HumanPresenceConfiguration;
import galveRen.gui.configuration.OnlookerDetectionConfiguration;
import galveRen.payloads.BusPayload;
import galveRen.payloads.BusPayloadI2c;
import galveRen.payloads.GpioPayload;
import galveRen.payloads.configurations.ConfigurationPayload;
import galveRen.payloads.configurations.DynamicSarConfigurationPayload;
import galveRen.payloads.configurations.HingeAngleConfigurationPayload;
import galveRen.payloads.configurations.HumanPresenceConfigurationPayload;
import galveRen.payloads.configurations.LidModeConfigurationPayload;
import galveRen.payloads.configurations.OnlookerDetectionConfigurationPayload;

/**
 * The sensor configuration editors (through SensorModifier's New Configuration), the Issues pane and About, opened as
 * MainWindow opens them while its window shows, driven through their widgets; then the PDT is saved and read back.
 */
class ConfigurationAndIssuesScreensTest
{
	/**
	 * Parents come before their children. at's "after" means later in this order, which can cross
	 * into sibling composites.
	 */
	static List<Control> all(Composite parent) {
		List<Control> found = new ArrayList<>();
		for (Control control : parent.getChildren()) {
			found.add(control);
			if (control instanceof Composite)
				found.addAll(all((Composite) control));
		}
		return found;
	}

	/** The n-th control with the text, or (type not null) the first control of that type after it. */
	static <T> T at(Composite parent, String text, int n, Class<T> type) {
		List<Control> controls = all(parent);
		for (int i = 0; i < controls.size(); i++) {
			Control c = controls.get(i);
			String t = c instanceof Label ? ((Label) c).getText() : c instanceof Button ? ((Button) c).getText() : null;
			if (text.equals(t) && n-- == 0)
				return type == null ? (T) c : (T) controls.subList(i + 1, controls.size()).stream().filter(type::isInstance).findFirst().get();
		}
		throw new AssertionError("no " + text);
	}

	static void press(Composite parent, String text, int n) {
		((Button) at(parent, text, n, null)).notifyListeners(SWT.Selection, new Event());
	}

	static void pick(Combo combo, String item) {
		combo.select(combo.indexOf(item));
		combo.notifyListeners(SWT.Modify, new Event());
		// Selection is sent as well as Modify, so listeners of either kind react.
		combo.notifyListeners(SWT.Selection, new Event());
	}

	static void menu(Menu menu, String text) {
		// Show is sent first so menus that build items on show have them. Every item whose text
		// matches is fired; if none matches, nothing happens.
		menu.notifyListeners(SWT.Show, new Event());
		for (MenuItem item : menu.getItems())
			if (item.getText().equals(text))
				item.notifyListeners(SWT.Selection, new Event());
	}

	/** Opens a main window on a new PDT saved at bin, runs job once it shows, closes it and loads the PDT back. */
	static PdtFile run(Path bin, Consumer<MainWindow> job) throws Exception {
		return BoardAndCalibrationScreensTest.run(bin, window -> {
			job.accept(window);
			// Save is pressed after the job while the main window still shows, before the shared
			// run disposes it.
			press(window.shlIntelrIsh, "Save", 0);
		});
	}

	/** Adds a virtual sensor of the type through the Sensor Modifier, its configuration through editor. */
	static void addVirtualSensor(MainWindow window, String type, Consumer<Shell> editor) {
		// Registered before the modifier opens. The editor step is registered before New
		// Configuration opens the editor.
		later(modifier -> {
			pick(at(modifier, "Sensor Type:", 0, Combo.class), type);
			pick(at(modifier, "Vendor:", 0, Combo.class), "Intel");
			at(modifier, "Model:", 0, Combo.class).setText("0");
			later(editor);
			press(modifier, "New Configuration", 0);
			// The editor's OK may already have closed the modifier, so each press or dispose first
			// checks that it is still alive.
			if (!modifier.isDisposed())
				press(modifier, "OK", 0);
			if (!modifier.isDisposed())
				modifier.dispose();
		});
		new SensorModifier(window, DataStore.getInstance().getCurrentDevice(), false, null, false).open();
	}

	static ConfigurationPayload configuration(PdtFile pdt, int type) {
		// The first sensor with the type id wins. The result is null when no sensor has that type
		// or it has no configuration.
		for (Sensor sensor : pdt.getDevices().get(0).getSensors())
			if (sensor.getLuid().getSensorTypeId() == type)
				return (ConfigurationPayload) sensor.getPayloadByClass(ConfigurationPayload.class);
		return null;
	}

	@Test
	@Timeout(120)
	void configurationEditorsKeepTheirValuesThroughSaveAndLoad(@TempDir Path dir) throws Exception {
		// a hall sensor type offered for the hinge angle only, not for the lid mode
		HingeAngleConfigurationPayload.HallSupportSensorType gyro = new HingeAngleConfigurationPayload.HallSupportSensorType();
		gyro.sensorType = 118;
		gyro.sensorName = "MOTION_GYROMETER_3D";
		// This is added to the shared InformationStore list and removed in finally, so other tests
		// never see it.
		InformationStore.getInstance().getAllHingeAngleHallSupportSensorTypes().add(gyro);
		boolean[] stuck = { false };
		// a dynamic SAR configuration read with version 6 keeps it when its sensor is opened and OK pressed,
		// and keeps its antenna A position when antenna A is unticked and the editor cancelled
		Sensor sar = new Sensor(new Luid(772, 0, 0, 0, 0));
		DynamicSarConfigurationPayload sarConfiguration = new DynamicSarConfigurationPayload();
		sarConfiguration.getAntennaAConfig().postion = 1;
		// The version is set by reflection; the read-back assertion then shows 6 survives opening,
		// OK and saving.
		Field version = DynamicSarConfigurationPayload.class.getDeclaredField("_version");
		version.setAccessible(true);
		version.setInt(sarConfiguration, 6);
		sar.addPayload(sarConfiguration);
		PdtFile back;
		try {
			back = run(dir.resolve("conf.bin"), window -> {
				addVirtualSensor(window, "INTEL_PLATFORM_HINGE_ANGLE", editor -> {
					later(hall -> {
						pick(at(hall, "Sensor Type:", 0, Combo.class), "MOTION_GYROMETER_3D");
						press(hall, "OK", 0);
					});
					press(editor, "Add", 0);
					later(row -> press(row, "OK", 0));
					press(editor, "Add", 1);
					press(editor, "Save and Close", 0);
				});
				addVirtualSensor(window, "INTEL_PLATFORM_ONLOOKER_DETECTION", editor -> {
					pick(at(editor, "Calibration Format ID:", 0, Combo.class), "0");
					at(editor, "Calibration Version:", 0, Spinner.class).setSelection(3);
					press(editor, "OK", 0);
				});
				DataStore.getInstance().getCurrentDevice().addSensor(sar);
				later(modifier -> {
					later(editor -> {
						Button antennaA = at(editor, "Antenna A", 0, null);
						antennaA.setSelection(false);
						antennaA.notifyListeners(SWT.Selection, new Event());
						press(editor, "Cancel", 0);
					});
					press(modifier, "Modify Configuration", 0);
					press(modifier, "OK", 0);
				});
				new SensorModifier(window, DataStore.getInstance().getCurrentDevice(), sar, false).open();
				addVirtualSensor(window, "BIOMETRIC_PRESENCE", editor -> {
					at(editor, "Calibration Version:", 0, Spinner.class).setSelection(4);
					press(editor, "OK", 0);
				});
				// cancelling the GPIO dialog of a new SDO configuration adds nothing and returns (no hidden shell left looping)
				Runnable watchdog = () -> {
					for (Shell shell : Display.getDefault().getShells())
						if (!shell.isVisible() && shell.getText().isEmpty()) {
							stuck[0] = true;
							shell.dispose();
						}
				};
				Display.getDefault().timerExec(20000, watchdog);
				addVirtualSensor(window, "ORIENTATION_SIMPLE_ORIENTATION", gpio -> press(gpio, "Cancel", 0));
				// A time of -1 cancels the watchdog if it has not run yet.
				Display.getDefault().timerExec(-1, watchdog);
			});
		} finally {
			InformationStore.getInstance().getAllHingeAngleHallSupportSensorTypes().remove(gyro);
		}
		HingeAngleConfigurationPayload.HallConfig hall = ((HingeAngleConfigurationPayload) configuration(back, 775)).getHallConfigs().get(0);
		assertEquals(118, hall.sensorType);
		OnlookerDetectionConfigurationPayload onlooker = (OnlookerDetectionConfigurationPayload) configuration(back, 776);
		assertEquals(0, onlooker.getFormatID());
		assertEquals(3, onlooker.getVersion());
		assertEquals(6, (Integer) get(configuration(back, 772), "_version"));
		assertEquals(1, ((DynamicSarConfigurationPayload) configuration(back, 772)).getAntennaAConfig().postion);
		assertFalse(stuck[0]);
		// No configuration of this type exists after cancelling the GPIO dialog.
		assertNull(configuration(back, 143));
		// the editors show the loaded version
		Sensor sensor = new Sensor(new Luid(17, 0, 0, 0, 0));
		String[] shown = new String[2];
		later(editor -> { shown[0] = at(editor, "Calibration Version:", 0, Spinner.class).getText(); editor.dispose(); });
		new OnlookerDetectionConfiguration(null, onlooker, sensor).open();
		later(editor -> { shown[1] = at(editor, "Calibration Version:", 0, Spinner.class).getText(); editor.dispose(); });
		new HumanPresenceConfiguration(null, (HumanPresenceConfigurationPayload) configuration(back, 17), sensor).open();
		assertEquals("3", shown[0]);
		assertEquals("4", shown[1]);
	}

	@Test
	@Timeout(120)
	void issuesPaneIgnoresRestoresAndFixesAnIssue(@TempDir Path dir) throws Exception {
		// The finally block restores STAND_ALONE, not whatever run type was set before this test.
		DataStore.getInstance().setRunType(DataStore.RunType.FDK_EDIT_PDT);
		Sensor noBus = new Sensor(new Luid(51, 0, 0, 0, 2));
		Sensor lid = new Sensor(new Luid(768, 0, 0, 0, 2));
		lid.addPayload(new BusPayloadI2c(1, 0x4b, 1));
		PdtFile back;
		try {
			back = run(dir.resolve("issues.bin"), window -> {
				PdtFile pdt = DataStore.getInstance().getCurrentPdtFile();
				Device device = DataStore.getInstance().getCurrentDevice();
				Sensor gpioOnly = new Sensor(new Luid(50, 0, 0, 0, 2));
				gpioOnly.addPayload(new GpioPayload(1, 3, 1));
				device.addSensor(noBus);
				device.addSensor(lid);
				device.addSensor(gpioOnly);
				// Validity is checked before refresh so that the issues pane has issues to list.
				pdt.checkValidity();
				window.refresh();
				// The issues pane is taken to be the second Tree in control order, so a change to
				// the window layout moves it.
				Tree issues = (Tree) all(window.shlIntelrIsh).stream().filter(Tree.class::isInstance).skip(1).findFirst().get();
				// a warning is ignored, then restored from the Edit menu
				window.selectSensor(gpioOnly);
				issues.setSelection(issues.getItem(0).getItem(0));
				menu(issues.getMenu(), "Ignore Issue");
				assertTrue(pdt.hasIgnoredIssues());
				menu(window.shlIntelrIsh.getMenuBar().getItem(1).getMenu(), "Restore All Ignored Issues");
				assertFalse(pdt.hasIgnoredIssues());
				// the critical issue's fixer opens the Sensor Modifier; with a bus the issue goes
				window.selectSensor(noBus);
				issues.setSelection(issues.getItem(0).getItem(0));
				later(modifier -> {
					pick(at(modifier, "Bus Type:", 0, Combo.class), "I2C");
					at(modifier, "0x", 0, Text.class).setText("4a");
					pick(at(modifier, "Bus Speed:", 0, Combo.class), "400 kHz");
					press(modifier, "OK", 0);
				});
				menu(issues.getMenu(), "Fix Issue");
				assertTrue(noBus.getIssues().isEmpty());
				// the lid mode fixer's editor adds its two GPIO rows as one GPIO payload
				window.selectSensor(lid);
				issues.setSelection(issues.getItem(0).getItem(0));
				later(editor -> {
					Table gpios = (Table) all(editor).stream().filter(Table.class::isInstance).skip(1).findFirst().get();
					// Rows are added straight to the table without events; Save and Close is
					// expected to read them as two GPIOs of one payload.
					new TableItem(gpios, SWT.NONE).setText(new String[] { "Lid", "1", "3", "1" });
					new TableItem(gpios, SWT.NONE).setText(new String[] { "Lid", "2", "4", "1" });
					press(editor, "Save and Close", 0);
				});
				menu(issues.getMenu(), "Fix Issue");
				try {
					assertTrue((Boolean) get(window, "_modified"));
				} catch (Exception e) {
					throw new AssertionError(e);
				}
			});
		} finally {
			DataStore.getInstance().setRunType(DataStore.RunType.STAND_ALONE);
		}
		// Issues are recomputed on the loaded file, so the empty-issues check reflects the saved
		// data.
		back.checkValidity();
		for (Sensor sensor : back.getDevices().get(0).getSensors())
			if (sensor.getLuid().getSensorTypeId() == 51)
				assertEquals(0x4a, ((BusPayload) sensor.getPayloadByClass(BusPayload.class)).getBusAddress());
			else if (sensor.getLuid().getSensorTypeId() == 768) {
				assertEquals(List.of(2), sensor.getPayloads().stream().filter(GpioPayload.class::isInstance).map(p -> ((GpioPayload) p).getGpios().size()).toList());
				// the physical lid sensor's configuration reads back as a lid mode configuration, and its issue is gone
				assertNotNull(sensor.getPayloadByClass(LidModeConfigurationPayload.class));
				assertTrue(sensor.getIssues().isEmpty());
			}
	}

	@Test
	@Timeout(60)
	void aboutShowsTheEditorNameAndClosesOnOk(@TempDir Path dir) throws Exception {
		run(dir.resolve("about.bin"), window -> {
			String[] title = new String[1];
			later(about -> {
				// The second control in depth-first order is expected to be the label holding the
				// title.
				title[0] = ((Label) all(about).get(1)).getText();
				press(about, "OK", 0);
			});
			// The item text must match exactly, including the 0x00AE character. Otherwise menu
			// fires nothing and title[0] stays null.
			menu(window.shlIntelrIsh.getMenuBar().getItem(3).getMenu(), "About Intel" + (char) 0x00AE + " Integrated Sensor Solution PDT Editor");
			assertEquals(MainWindow.WINDOW_TITLE_TEXT, title[0]);
		});
	}
}
