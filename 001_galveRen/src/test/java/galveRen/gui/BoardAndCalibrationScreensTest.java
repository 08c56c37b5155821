package galveRen.gui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.jface.databinding.swt.SWTObservables;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import galveRen.CalibrationParser;
import galveRen.DataStore;
import galveRen.Device;
import galveRen.FormFactorTable;
import galveRen.Luid;
import galveRen.PdtFile;
import galveRen.Sensor;
import galveRen.UserPreferences;
import galveRen.gui.calibration.NewCalibration;
import galveRen.gui.calibration.ViewCalibrations;
import galveRen.payloads.BusPayloadSpi;
import galveRen.payloads.calibrations.AlsCalibrationPayload;
import galveRen.payloads.calibrations.CalibrationPayload;
import galveRen.payloads.calibrations.CustomCalibrationPayload;
import galveRen.payloads.calibrations.GeneralCalibrationPayload;
import galveRen.payloads.calibrations.OnTableDetectionCalibrationPayload;
import galveRen.payloads.calibrations.SimpleDmdCalibrationPayload;
import galveRen.payloads.calibrations.VirtualGyroCalibrationPayload;
import resources.CustomSpinner;
import telviNo.TelviNoGui;

/**
 * The Import, Board configuration, Debug configuration and Calibration screens, opened as MainWindow opens them while
 * its window shows, filled through their widgets and closed through their own buttons; then the PDT is saved and read.
 */
class BoardAndCalibrationScreensTest
{
	/**
	 * Only fields declared on the owner's own class are found, not inherited ones. Reflection
	 * failures become unchecked so this can be called inside Consumer lambdas.
	 */
	@SuppressWarnings("unchecked")
	static <T> T get(Object owner, String field) {
		try {
			Field f = owner.getClass().getDeclaredField(field);
			f.setAccessible(true);
			return (T) f.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Runs step on the next shell that shows, inside its event loop (a while later: showing a shell runs timers). */
	static void later(Consumer<Shell> step) {
		Display display = Display.getDefault();
		// The shells present now are excluded, so the main window and dialogs that are already
		// open are never chosen.
		List<Shell> before = List.of(display.getShells());
		display.timerExec(100, new Runnable() {
			public void run() {
				for (Shell shell : display.getShells())
					if (!before.contains(shell) && shell.isVisible()) {
						display.timerExec(300, () -> step.accept(shell));
						return;
					}
				// The poll has no limit. If no new visible shell appears, it keeps rescheduling
				// itself every 100 ms.
				display.timerExec(100, this);
			}
		});
	}

	/**
	 * The search is depth-first in child order. Index-based picks such as get(0) on the result
	 * depend on this order.
	 */
	static <T> List<T> find(Composite parent, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Control control : parent.getChildren())
			if (type.isInstance(control))
				found.add(type.cast(control));
			else if (control instanceof Composite)
				found.addAll(find((Composite) control, type));
		return found;
	}

	static Button button(Composite parent, String text) {
		// The text must match exactly. If no button matches, get throws NoSuchElementException.
		return find(parent, Button.class).stream().filter(b -> b.getText().equals(text)).findFirst().get();
	}

	static void press(Composite parent, String text) {
		button(parent, text).notifyListeners(SWT.Selection, new Event());
	}

	/**
	 * SWT's select sends no event, so Modify is sent by hand. If the item is missing, indexOf
	 * gives -1, select ignores it and the combo keeps its old value.
	 */
	static void pick(Object combo, String item) {
		((Combo) combo).select(((Combo) combo).indexOf(item));
		((Combo) combo).notifyListeners(SWT.Modify, new Event());
	}

	/**
	 * setSelection fires no listener either, so Selection is sent by hand.
	 */
	static void check(Object button, boolean on) {
		((Button) button).setSelection(on);
		((Button) button).notifyListeners(SWT.Selection, new Event());
	}

	/** Opens a main window on a new PDT saved at bin, runs job once it shows, closes it and loads the PDT back. */
	static PdtFile run(Path bin, Consumer<MainWindow> job) throws Exception {
		// The poll is scheduled before open so that the job runs from within the window's own
		// event loop.
		Display display = Display.getDefault();
		MainWindow window = new MainWindow(false);
		Realm.runWithDefault(SWTObservables.getRealm(display), () -> {
			display.timerExec(200, new Runnable() {
				public void run() {
					// The shell field stays null until open builds it, so the poll waits for both
					// creation and visibility.
					if (window.shlIntelrIsh == null || !window.shlIntelrIsh.isVisible()) {
						display.timerExec(200, this);
						return;
					}
					try {
						// Pointing the current PDT at bin makes the job's Save presses write the
						// file that is loaded below.
						DataStore.getInstance().getCurrentPdtFile().setPath(bin.toString());
						job.accept(window);
					} finally {
						// Disposing in finally ends the window even when the job throws, so the
						// test fails rather than waiting.
						window.shlIntelrIsh.dispose();
					}
				}
			});
			window.open();
		});
		DataStore.getInstance().clearData();
		PdtFile pdt = new PdtFile(bin.toString());
		DataStore.getInstance().loadFromPdtBin(pdt);
		return pdt;
	}

	@Test
	void theImportFolderIsRememberedInAnAppDataFolderNotMadeYet(@TempDir Path dir) throws Exception {
		Path runData = dir.resolve("AppData/Roaming/Intel_ISS_FDK/PDT_Editor/RunData");
		UserPreferences.getInstance().setFilePath(runData.toString());
		try {
			UserPreferences.getInstance().setWorkingDirectory(dir.resolve("sensors.o").toString());
			// The preferences path lies under folders that do not exist yet, so a non-empty file
			// proves they were created and written.
			assertTrue(Files.size(runData) > 0);
		} finally {
			// Resetting to the default path keeps other tests off the temporary file.
			UserPreferences.getInstance().setDefaultFilePath();
		}
	}

	@Test
	void eachBoardConfigurationDialogMarksThePdtModifiedAndItsTableLoadsBack(@TempDir Path dir) throws Exception {
		PdtFile back = run(dir.resolve("board.bin"), window -> {
			Runnable saveModified = () -> {
				// This is checked before every Save, so each dialog's own OK must set the modified
				// flag again.
				assertTrue((Boolean) get(window, "_modified"));
				press(window.shlIntelrIsh, "Save");
			};
			BoardDescriptionTableEditor i2c = new BoardDescriptionTableEditor(DataStore.getInstance(), window);
			later(shell -> {
				i2c.addNewBus();
				((CustomSpinner) get(i2c, "spnBusInstance")).setSelection(2);
				((CustomSpinner) get(i2c, "spnFastLct")).setSelection(300);
				press(shell, "Save Bus Entry");
				press(shell, "OK");
			});
			i2c.open();
			saveModified.run();
			// This second editor adds a bus with 7, edits it to 9 and is then cancelled. The
			// assertion below still expects one bus with 300, so cancelling must discard both
			// changes.
			BoardDescriptionTableEditor cancelled = new BoardDescriptionTableEditor(DataStore.getInstance(), window);
			later(shell -> {
				cancelled.addNewBus();
				((CustomSpinner) get(cancelled, "spnFastLct")).setSelection(7);
				press(shell, "Save Bus Entry");
				((Table) get(cancelled, "table")).select(0);
				((Table) get(cancelled, "table")).notifyListeners(SWT.Selection, new Event());
				((CustomSpinner) get(cancelled, "spnFastLct")).setSelection(9);
				press(shell, "Save Bus Entry");
				shell.dispose(); // Cancel, its warning answered OK
			});
			cancelled.open();
			HeciConfiguration heci = new HeciConfiguration(window);
			later(shell -> {
				BusInfo bus = get(heci, "busInfo");
				pick(get(bus, "cmbBusType"), "SPI");
				((CustomSpinner) get(bus, "spnBusInstance")).setSelection(1);
				pick(get(bus, "cmbBusSpeed"), "10 MHz");
				check(get(bus, "btnCbxCsNative"), true);
				press(shell, "OK");
			});
			heci.open();
			saveModified.run();
			FormFactor formFactor = new FormFactor(window);
			later(shell -> {
				pick(get(formFactor, "cmbType"), "Convertible");
				check(get(formFactor, "btnDefaultAdvancesConfig"), false);
				((CustomSpinner) get(formFactor, "maxHingeAngle")).setSelection(270);
				pick(get(formFactor, "cmbHingeLocation"), "Left");
				press(shell, "OK");
			});
			formFactor.open();
			saveModified.run();
			PlatformId platformId = new PlatformId(window);
			later(shell -> {
				check(get(platformId, "btnCbxEnablePlatformId"), true);
				press(shell, "Save and Close");
			});
			platformId.open();
			saveModified.run();
			CustomDataEntry custom = new CustomDataEntry(DataStore.getInstance(), window);
			later(shell -> {
				((Text) get(custom, "txtData")).setText("01 ab 7F");
				press(shell, "Save and Close");
			});
			custom.open();
			saveModified.run();
		});
		// The result expected is one bus, instance 2, and the low count of 300 set through
		// spnFastLct.
		assertEquals(List.of(1, 2, 300), List.of(back.getI2cBdt().getBuses().size(), back.getI2cBdt().getBuses().get(0).instanceId, back.getI2cBdt().getBuses().get(0).fastSpeedLcnt));
		BusPayloadSpi heci = (BusPayloadSpi) back.getHeciConfigurationTable().getBus();
		assertEquals(List.of(1, 1), List.of(heci.getBusIndex(), heci.getBusSpeed()));
		assertEquals(FormFactorTable.FormFactorType.CONVERTIBLE, back.getFormFactorTable().getFormFactorType());
		assertEquals(270, back.getFormFactorTable().getAdvancedConfiguration().maxHingeAngle);
		assertTrue(back.getPlatformIdTable().isEnablePlatformId());
		assertArrayEquals(new byte[] { 1, (byte) 0xab, 0x7f }, back.getCustomDataEntryTable().getData());
	}

	@Test
	void debugConfigurationIsSavedBesideThePdtAndShowsItsValuesWhenLoaded(@TempDir Path dir) throws Exception {
		Path bin = dir.resolve("dbg.bin");
		run(bin, window -> {
			TelviNoGui gui = new TelviNoGui(DataStore.getInstance().getTelviNoData(), window);
			later(shell -> {
				check(get(gui, "btnEnableTraceOverHost"), true);
				check(get(gui, "btnEnableTraceOverBus"), true);
				pick(get(get(gui, "_busInfo"), "cmbBusType"), "I2C");
				((Text) get(get(gui, "_busInfo"), "txtBusAddress")).setText("3c");
				check(get(gui, "btnTraceModeBufferEnabled"), true);
				((CustomSpinner) get(gui, "spnBufferSize")).setSelection(8);
				((Button) get(gui, "btnPriorityEmergency")).setSelection(false);
				((Button) get(gui, "btnPriorityWarning")).setSelection(true);
				((Tree) get(gui, "tree")).getItem(0).getItem(1).setChecked(false);
				press(shell, "Save and Close");
			});
			gui.open();
			press(window.shlIntelrIsh, "Save");
			assertTrue(Files.exists(dir.resolve("trace_config")));
			DataStore.getInstance().setTelviNoData(null);
			window.loadFrom(bin.toString(), true);
			TelviNoGui shown = new TelviNoGui(DataStore.getInstance().getTelviNoData(), window);
			later(shell -> {
				assertTrue(((Button) get(shown, "btnEnableTraceOverHost")).getSelection());
				assertEquals("3c", ((Text) get(get(shown, "_busInfo"), "txtBusAddress")).getText().toLowerCase());
				assertEquals(8, ((CustomSpinner) get(shown, "spnBufferSize")).getSelection());
				assertTrue(((Button) get(shown, "btnPriorityWarning")).getSelection());
				Tree tree = get(shown, "tree");
				assertEquals(List.of(true, false, true), List.of(tree.getItem(0).getItem(0).getChecked(),
						tree.getItem(0).getItem(1).getChecked(), tree.getItem(1).getItem(0).getChecked()));
				shell.dispose();
			});
			shown.open();
		});
	}

	/** Opens New Calibration for a sensor with one suggested format: its editor shows at once and fill saves it. */
	static void calibrate(ViewCalibrations view, Sensor sensor, Consumer<Shell> fill) {
		// The fill step is registered before open so that it runs on the editor that the dialog
		// shows.
		NewCalibration dialog = new NewCalibration(0, view, sensor);
		later(fill);
		dialog.open();
	}

	@Test
	void calibrationsFromEachEditorAndFromAnXmlFileLoadBackAndADeletedOneIsGone(@TempDir Path dir) throws Exception {
		Path xml = dir.resolve("calibration.xml");
		// This Luid string matches luids[5], the custom calibration found through the parser's
		// Luid below.
		Files.writeString(xml, "<Calibrations><Calibration Luid=\"0031000000010002\" FormatId=\"7\"><OEMCustomData>01 0A</OEMCustomData></Calibration></Calibrations>");
		Luid[] luids = { new Luid(115, 3, 0, 0, 2), new Luid(65, 2, 0, 0, 2), new Luid(118, 0, 0, 0, 1), new Luid(769, 0, 0, 0, 0),
				new Luid(119, 0, 0, 0, 0), new Luid(49, 1, 0, 0, 2), new Luid(527, 3, 0, 0, 2) };
		PdtFile back = run(dir.resolve("cal.bin"), window -> {
			Device device = DataStore.getInstance().getCurrentDevice();
			for (Luid luid : luids)
				device.addSensor(new Sensor(luid));
			// This is the only calibration before the view opens. Deleting table row 0 removes it,
			// and the last assertion expects it to be gone.
			device.getSensorByLuid(luids[6]).addPayload(new GeneralCalibrationPayload());
			ViewCalibrations view = new ViewCalibrations(window, device);
			later(shell -> {
				view.deleteCalibrationFromTable(new int[] { 0 });
				NewCalibration chooser = new NewCalibration(SWT.NONE, view, null);
				later(chooserShell -> {
					Table sensors = get(chooser, "tblSensors");
					// The row is matched by sensor object identity through its data, not by
					// displayed text.
					for (int i = 0; i < sensors.getItemCount(); i++)
						if (sensors.getItem(i).getData() == device.getSensorByLuid(luids[0]))
							sensors.select(i);
					sensors.notifyListeners(SWT.Selection, new Event());
					((Table) get(chooser, "tblCalibration")).select(0);
					// Registered before onOkClick, which opens the chosen format's editor.
					later(editor -> {
						find(editor, Spinner.class).get(0).setSelection(100);
						press(editor, "Save and Close");
					});
					chooser.onOkClick();
				});
				chooser.open();
				calibrate(view, device.getSensorByLuid(luids[1]), als -> {
					// Each step dialog's fill is registered before Create New opens that dialog.
					// The assertion sorts the brightness values, so storage order does not matter:
					// 10, 40 and 100.
					for (int[] step : new int[][] { { 10, 50 }, { 100, 900 }, { 40, 300 } }) {
						later(stepShell -> {
							List<Spinner> values = find(stepShell, Spinner.class);
							values.get(0).setSelection(step[0]);
							values.get(1).setSelection(step[1]);
							press(stepShell, "Update");
						});
						press(als, "Create New");
					}
					press(als, "Save and Close");
				});
				calibrate(view, device.getSensorByLuid(luids[2]), agm -> {
					find(agm, Spinner.class).get(2).setSelection(12);
					press(agm, "Save and Close");
				});
				calibrate(view, device.getSensorByLuid(luids[3]), otd -> {
					check(button(otd, "Auto-BOM Mode"), true);
					later(bom -> {
						List<Combo> combos = find(bom, Combo.class);
						pick(combos.get(0), "Intel");
						pick(combos.get(1), "3");
						press(bom, "Save and Close");
					});
					press(otd, "Add");
					press(otd, "Save and Close");
				});
				calibrate(view, device.getSensorByLuid(luids[4]), dmd -> {
					pick(find(dmd, Combo.class).get(0), "0");
					find(dmd, Spinner.class).get(0).setSelection(5);
					find(dmd, Spinner.class).get(1).setSelection(40);
					press(dmd, "Save and Close");
				});
				CalibrationParser parser = new CalibrationParser(xml.toString());
				try {
					parser.parse();
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
				view.addNewCalibration(device.getSensorByLuid(parser.getLuidsOfLoadedPayloads().get(0)), parser.getLoadedPayloads().get(0));
				((Table) get(view, "table")).select(5);
				later(custom -> {
					find(custom, Spinner.class).get(1).setSelection(2);
					press(custom, "Save and Close");
				});
				press(shell, "Edit");
				press(shell, "Save and Close");
			});
			view.open();
			press(window.shlIntelrIsh, "Save");
		});
		Device device = back.getDevices().get(0);
		assertEquals(100, ((GeneralCalibrationPayload) calibration(device, luids[0])).getOffset().get("OffsetX"));
		assertEquals(List.of(10, 40, 100), ((AlsCalibrationPayload) calibration(device, luids[1])).getSteps().stream().map(s -> s._brightnessPercent).sorted().toList());
		assertEquals(12, ((VirtualGyroCalibrationPayload) calibration(device, luids[2])).getFrequency());
		assertEquals(1, ((OnTableDetectionCalibrationPayload) calibration(device, luids[3])).getAutoBomCalibrationPayloadTotalCount());
		assertEquals(List.of(5, 40), List.of(((SimpleDmdCalibrationPayload) calibration(device, luids[4])).getVersion(), ((SimpleDmdCalibrationPayload) calibration(device, luids[4])).get_slopeThreshold()));
		CustomCalibrationPayload custom = (CustomCalibrationPayload) calibration(device, luids[5]);
		assertEquals(List.of(2, List.of((byte) 1, (byte) 10)), List.of(custom.getVersion(), custom.getVendorDefinedData()));
		assertNull(calibration(device, luids[6]));
	}

	static CalibrationPayload calibration(Device device, Luid luid) {
		// Asking for the base class returns any calibration subtype. The result is null when the
		// sensor has none, as the luids[6] check relies on.
		return (CalibrationPayload) device.getSensorByLuid(luid).getPayloadByClass(CalibrationPayload.class);
	}
}
