/*
 * Runs the main SWT window of the PDT editor. It builds a menu bar, a ten-column tree of the
 * current PDT's devices and sensors, an Issues tab and a status bar, and sends every load, edit
 * and save to the DataStore singleton. open() builds the widgets and then runs loadEditor() as a
 * LoadingWindow task. loadEditor and loadFrom throw CancellationException to end that task early,
 * and open() then returns without showing the shell. Tree selection and focus go through
 * treeSelectedActions(), which recomputes the current device, rebuilds the context menu, updates
 * menu enablement and refills the issues tree. Open SensorModifier windows are tracked so that
 * loading, closing, deleting and fixing can respect them.
 */
package galveRen.gui;

import binTools.BinWriter;

import telviNo.TelviNo;
import telviNo.TelviNoGui;

import java.awt.MouseInfo;
import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.AccessDeniedException;
import java.util.ArrayList;
import java.util.concurrent.CancellationException;

import javax.xml.transform.TransformerException;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.jface.databinding.swt.SWTObservables;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolTip;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.wb.swt.SWTResourceManager;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import packaging.NvarPackage;

import galveRen.DataStore;
import galveRen.Device;
import galveRen.IMainWindow;
import galveRen.InformationStore;
import galveRen.Logger;
import galveRen.PDTExternalInfo;
import galveRen.PdtFile;
import galveRen.PdtWriter;
import galveRen.Sensor;
import galveRen.UserPreferences;
import galveRen.exceptions.FeatureNotSupportedYetException;
import galveRen.gui.calibration.ViewCalibrations;
import galveRen.gui.treeViewer.IssuesContentProvider;
import galveRen.gui.treeViewer.IssuesLabelProvider;
import galveRen.gui.treeViewer.PdtContentProvider;
import galveRen.gui.treeViewer.PdtLabelProvider;
import galveRen.validation.IValidatable;
import galveRen.validation.Issue;

public class MainWindow implements IMainWindow, SensorModifierOpener {

	/**
	 * refresh() starts from this text and appends " - " and the current PDT's displayed path when
	 * that path is non-empty.
	 */
	public static final String WINDOW_TITLE_TEXT = "Intel" + (char)0x00AE + " Integrated Sensor Solution - Platform Description Table (PDT) Editor";

	/**
	 * shapeIssueItem stores a non-null value under this key on an issue TreeItem to mark it. The
	 * PaintItem listener on the issues tree then draws a line through that item's text, and
	 * setting the key back to null removes the line.
	 */
	private static final String STRIKE_OUT_KEY = "strikeOut";
	/**
	 * Read once, when the class loads. A later change to the path that InformationStore reports is
	 * not seen.
	 */
	private static final String FDK_DIR = InformationStore.getFDKPath();
	/**
	 * True only when the directory path is non-null and exists on disk. It gates
	 * setImportProperties and the enablement of both Import Sensor(s) menu items.
	 */
	public static final boolean IMPORT_POSSIBLE = FDK_DIR != null && new File(FDK_DIR).exists();

	/**
	 * Created in createContents(). Every message box and dialog in this class uses it as parent,
	 * so createContents must run before loading, saving or any prompt.
	 */
	protected Shell shlIntelrIsh;
	private Display display;

	/**
	 * indicates whether the modifications were done in the editor
	 */
	private boolean _modified = false;

	/**
	 * Responsible for holding the PDT data that is either loaded from a PDT
	 * bin file or the data that was entered by the user
	 */
	private DataStore _dataStore;
	/**
	 * Inside an anonymous listener, "this" is the listener, so the listeners use this alias to
	 * pass the window to dialogs such as Properties and DeviceProperties.
	 */
	private MainWindow thisWindow = this;

	/**
	 * Used only to adapt the buttons and tab folder and to paint borders around the trees.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private org.eclipse.swt.widgets.MenuItem mntmSaveAs;
	private org.eclipse.swt.widgets.MenuItem mntmDeleteSelected;
	private org.eclipse.swt.widgets.MenuItem mntmPlatformId;
	/**
	 * File path that was given through the command line arguments
	 */
	private String _argsGivenInputPath = null;
	/**
	 * Indication that an output path was given through the command line
	 * arguments. So in case of saving, the specified path will be always used
	 */
	private boolean _isArgsGivenOutputPath = false;
	/**
	 * Whether the sensors that were not imported should be removed when
	 * importing external sensors on startup
	 */
	private boolean _keepOnlyImportedSensors = false;
	/**
	 * Indication to check the validity of the input PDT. In case the PDT has
	 * no active issues, it will be saved without showing the editor.
	 */
	private boolean _silentValidation = false;

	/**
	 * The sensor modifier windows that are opened at the current time
	 */
	private ArrayList<SensorModifier> _openedwindows = new ArrayList<SensorModifier>();
	private Combo devicesCombo;
	/**
	 * Holds the text built by updateStatus; "Status bar" is shown until the first updateStatus
	 * call.
	 */
	private Text statusBar;

	private org.eclipse.swt.widgets.MenuItem mntmCalibration;
	private org.eclipse.swt.widgets.MenuItem mntmManageIcBoard;
	private org.eclipse.swt.widgets.MenuItem mntmManageCustomDataEntry;
	/**
	 * When true, loading and saving also set an XML path next to each binary: the PDT path plus
	 * ".xml", and the debug configuration's bin path plus ".xml".
	 */
	private boolean _autoExportXml;
	/**
	 * Set through setImportProperties. loadEditor imports sensors from this path after the input
	 * PDT is loaded and before validation.
	 */
	private String _importExternalFilesPath = null;
	/**
	 * Set through setSensorFilteringProperties. loadEditor applies it to the current PDT before
	 * validity is checked, and a filtering failure is only printed.
	 */
	private String _sensorFilteringXmlPath;
	private org.eclipse.swt.widgets.MenuItem mntmAddPhysicalSensor;
	private org.eclipse.swt.widgets.MenuItem mntmAddVirtualSensor;
	private org.eclipse.swt.widgets.MenuItem mntmImportSensor;
	private org.eclipse.swt.widgets.MenuItem mntmHostInterfaceheci;
	private org.eclipse.swt.widgets.MenuItem mntmManageFormFactor;
	private org.eclipse.swt.widgets.MenuItem mntmRestoreIgnored;
	/**
	 * Board Configuration submenu. refresh() enables it, together with its items and the custom
	 * data entry item, only for PDT format version 4 or later.
	 */
	private Menu mntmBdt;

	/**
	 * The right-click tree items are disposed and recreated every time the menu is shown. Before
	 * the first showing, these fields are null, which is why each enablement setter checks for
	 * null and disposed.
	 */
	private org.eclipse.swt.widgets.MenuItem mntmTreeRightMoveDevice;
	private org.eclipse.swt.widgets.MenuItem mntmTreeRightCloneSensor;
	private org.eclipse.swt.widgets.MenuItem mntmTreeRightDelete;
	private org.eclipse.swt.widgets.MenuItem mntmTreeRightModify;
	private org.eclipse.swt.widgets.MenuItem mntmTreeRightAddPhysical;
	private org.eclipse.swt.widgets.MenuItem mntmTreeRightAddVirtual;
	private org.eclipse.swt.widgets.MenuItem mntmTreeRightAddDevice;
	private org.eclipse.swt.widgets.MenuItem mntmTreeRightImportSensor;

	private org.eclipse.swt.widgets.MenuItem mntmFixIssue;
	private org.eclipse.swt.widgets.MenuItem mntmShowDescription;
	private org.eclipse.swt.widgets.MenuItem mntmIgnoreIssue;

	/**
	 * Its input is the DataStore itself, and PdtContentProvider turns that into the PDT, device
	 * and sensor rows.
	 */
	private TreeViewer treeViewer;
	private Tree tree;
	/**
	 * Its input is a list of the selected validatable objects that have active issues, rebuilt by
	 * refreshIssuesTree.
	 */
	private TreeViewer issuesTreeViewer;
	private Tree issuesTree;
	/**
	 * At most one issue balloon is kept. The hover handler and refreshIssuesTree hide it and drop
	 * the reference before anything else is shown.
	 */
	ToolTip issueTooltip = null;

	/**
	 * Stays excluded from the layout until silent validation finds issues. loadEditor then fills
	 * it and clears the exclude flag.
	 */
	private Text mainMessage;
	private Button saveAndCloseButton;

	private Composite continueNoteComposite;
	private SashForm sashForm;
	private org.eclipse.swt.widgets.MenuItem mntmAddDevice;

	/**
	 * This flag and _check_invalid_pdt put loadEditor into a check-only mode. The result is left
	 * in the flags below, and the editor is never shown.
	 */
	private boolean _checkIssue = false; // Used to check if the pdt is with
											// issue.
	private boolean _pdtContainsIssue = false;
	private boolean _pdtContainsCriticalIssue = false;

	private boolean _isInvalidPdt = false;
	private boolean _check_invalid_pdt = false; // Used to check if the pdt is
												// invalid.

	public MainWindow(boolean autoExportXml) {
		// Registers an empty PdtFile with a null path. Because the path is null, the first
		// quickSave goes through Save As.
		_autoExportXml = autoExportXml;
		PdtFile pdtFile = new PdtFile("");
		// A new pdt without a path
		pdtFile.setPath(null);
		DataStore.getInstance().addPdtFile(pdtFile);
	}

	/**
	 * Command-line variant. The input file is only checked for existence and remembered;
	 * loadEditor loads it later. The output path becomes the path of the new PdtFile, so Save
	 * writes there. _isArgsGivenOutputPath makes loadFrom and newFile restore that path and
	 * disables Save As.
	 */
	public MainWindow(String inputPath, String outputPath, boolean silentValidation, boolean autoExportXml) throws Exception {
		_silentValidation = silentValidation;
		_autoExportXml = autoExportXml;
		// A null input path leaves _argsGivenInputPath null, so loadEditor starts from the empty
		// PDT.
		if (inputPath != null) {
			File inputFile = new File(inputPath);
			if (inputFile == null) throw new Exception("Invalid input path");
			if (!inputFile.exists()) {
				throw new Exception("Invalid input path");
			}

			_argsGivenInputPath = inputPath;
		}
		if (outputPath != null) {
			_isArgsGivenOutputPath = true;
		}

		DataStore.getInstance().addPdtFile(new PdtFile(outputPath));
	}

	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		// The window is created inside the default data-binding Realm for the display. Any
		// exception from construction or the event loop is only printed, and main then returns.
		Display display = Display.getDefault();
		Realm.runWithDefault(SWTObservables.getRealm(display), new Runnable() {
			public void run() {
				try {
					MainWindow window = new MainWindow(false);
					window.open();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Load preliminary data for silent validation
	 */
	private void loadEditor() {
		// Loading comes first so that the clone taken on the next step records the state as
		// loaded, before import changes it. refresh is false because the UI block at the end of
		// this method refreshes once.
		if (_argsGivenInputPath != null) {
			loadFrom(_argsGivenInputPath, false);
		}

		// Saves an original clone of the preImportPdt
		final PdtFile preImportPdt = _dataStore.getCurrentPdtFile().clone();

		if (_importExternalFilesPath != null) {
			importSensors(_importExternalFilesPath, _keepOnlyImportedSensors);
		}

		// Filtering runs before checkValidity, so the issue flags and the silent-save decision
		// reflect the filtered sensor set.
		if (_dataStore.getCurrentPdtFile() != null) {
			if (_sensorFilteringXmlPath != null) {
				try {
					_dataStore.getCurrentPdtFile().filterSensors(_sensorFilteringXmlPath);
				} catch (Exception e) {
					System.err.println("Cannot filter the sensors: " + e.getMessage());
				}
			}
			// Check the validity of the file.
			_dataStore.getCurrentPdtFile().checkValidity();

			// When only checking for an invalid PDT, stop here.
			if (_check_invalid_pdt) {
				// open() catches this in the LoadingWindow task and marks the task unsuccessful,
				// so the shell is never opened. Callers then read getIsInvalidPdt(), which
				// loadFrom sets when parsing failed in this mode.
				throw new CancellationException(); // unlock the LoadingWindow. CancellationException in LoadingWindow will be caught.
			}

			// Only one flag is set, and critical takes priority. A PDT with both critical and
			// ordinary issues sets only _pdtContainsCriticalIssue, and a PDT with none leaves both
			// false.
			if (_checkIssue) {
				if (_dataStore.getCurrentPdtFile().hasCriticalIssues()) {
					_pdtContainsCriticalIssue = true;
				} else if (_dataStore.getCurrentPdtFile().hasActiveIssues()) {
					_pdtContainsIssue = true;
				}
				throw new CancellationException();
			}

			// In silent validation, a PDT without active issues is saved at once on the UI thread,
			// and the editor is never shown. If quickSave throws CancellationException itself,
			// that exception ends the task the same way.
			if (_silentValidation && !_dataStore.getCurrentPdtFile().hasActiveIssues()) {
				Display.getDefault().syncExec(new Runnable() {
					public void run() {
						quickSave();
					}
				});
				throw new CancellationException();
			}
		}

		// Widget work is wrapped in syncExec so that it runs on the UI thread, whichever thread
		// runs loadEditor.
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				if (_dataStore.getCurrentPdtFile() != null) {
					if (!_dataStore.getCurrentPdtFile().equals(preImportPdt)) {
						setModified();
					}
				}

				refresh();

				if (_silentValidation) {
					// In silent validation, the editor is shown only because issues remain. The
					// message explains this, and the main button becomes "Continue", which still
					// saves before closing.
					mainMessage.setText("The following issues may require your attention. Click 'Continue' when you are ready to proceed.\n"
							+ "To resolve an issue, select an item with an error, warning, or information icon, and read the details in the Issues pane below.");
					// Transfer up the main message and reduce the tree.
					tree.setSize(tree.getSize().x, tree.getSize().y - mainMessage.getSize().y);
					tree.setLocation(tree.getLocation().x, tree.getLocation().y + mainMessage.getSize().y);
					((GridData) mainMessage.getLayoutData()).exclude = false;
					saveAndCloseButton.setText("Continue");
				}

				// With a fixed output path, Save As is disabled so that saves cannot go anywhere
				// else.
				if (_isArgsGivenOutputPath) {
					mntmSaveAs.setEnabled(false);
				}
				// An empty status still shows the limit warnings and the saving destination that
				// updateStatus appends.
				updateStatus("");
			}
		});
	}

	/**
	 * Must be called once after construction and after any set*Properties calls. It runs the event
	 * loop, so it returns only when the shell is disposed, or earlier when startup is cancelled.
	 */
	public void open() {
		// Get a reference to the DataStore singleton object
		_dataStore = DataStore.getInstance();

		/* Create contents of the window */
		display = Display.getDefault();
		createContents();

		try {
			InformationStore.verifyMandatoryFiles();
		} catch (FileNotFoundException e) {
			// A missing mandatory file stops startup before any loading. The shell exists but is
			// never opened.
			MessageBox messageBox = new MessageBox(shlIntelrIsh, SWT.ICON_ERROR | SWT.OK);
			messageBox.setText("Missing files");
			messageBox.setMessage(e.getMessage());
			messageBox.open();
			return;
		}

		LoadingWindow.Task task = new LoadingWindow.Task("Initializing") {
			public void process() {
				try {
					loadEditor();
				} catch (CancellationException e) {
					// Any CancellationException from loadEditor or loadFrom lands here. That
					// covers a failed load, an invalid or issue check, and a silent save.
					setSuccess(false);// Do not continue with the editor
										// creation.
				}
			}
		};

		LoadingWindow.instance().runTask(task);

		// When the task is unsuccessful, open() returns before the shell is shown, so the event
		// loop below never runs.
		if (!task.isSuccessfull())
			return;

		// Expanded before the shell opens, so every device shows its sensors at once.
		treeViewer.expandAll();
		shlIntelrIsh.open();
		shlIntelrIsh.forceActive();

		/* Wait until the window is closed */
		while (!shlIntelrIsh.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}

	/**
	 * Takes effect only when called before open(), since loadEditor reads these fields. Without an
	 * import directory, a non-null path is rejected with a message, and both fields keep their
	 * earlier values.
	 */
	public void setImportProperties(String importExternalFilesPath, boolean keepOnlyImportedSensors) {
		if (!IMPORT_POSSIBLE && importExternalFilesPath != null) {
			System.err.println("Error: Install the Intel(R) ISS FDK in order to enable sensor importing.");
			return;
		}
		_importExternalFilesPath = importExternalFilesPath;
		_keepOnlyImportedSensors = keepOnlyImportedSensors;
	}

	public void setSensorFilteringProperties(String sensorFilteringPath) {
		_sensorFilteringXmlPath = sensorFilteringPath;
	}

	/**
	 * Safe to call from any thread because it uses syncExec. fillData() revalidates and redraws
	 * the tree before the title and menus are updated, so enablement uses the fresh issue state.
	 */
	public void refresh() {
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				fillData();

				// Adding the source path to the title when there is a source
				// path
				String windowTitle = WINDOW_TITLE_TEXT;
				if (_dataStore.getCurrentPdtFile() != null && _dataStore.getCurrentPdtFile().getDisplayedPath().length() > 0) {
					windowTitle += " - " + _dataStore.getCurrentPdtFile().getDisplayedPath();
				}

				shlIntelrIsh.setText(windowTitle);

				// Board configuration is available from PDT format version 4
				boolean enableBdt = _dataStore.getPdtFormatVersion() >= 4;
				mntmBdt.setEnabled(enableBdt);
				mntmManageIcBoard.setEnabled(enableBdt);
				mntmHostInterfaceheci.setEnabled(enableBdt);
				mntmManageFormFactor.setEnabled(enableBdt);
				mntmManageCustomDataEntry.setEnabled(enableBdt);
				
				refreshEnablement();
			}
		});
	}

	/**
	 * Does not refresh the tree. Callers that change data call refresh() themselves.
	 */
	public void setModified() {
		_modified = true;
		updateStatus("Unsaved Changes.");
	}

	/**
	 * Update the status bar
	 * 
	 * @param status
	 *            The status of the last performed action
	 */
	public void updateStatus(String status) {
		String text = status;
		String addition = "";

		if (_dataStore.getCurrentPdtFile() != null) {
			// The limits are tested with >=, so the warning appears as soon as the count reaches
			// the maximum.
			if (_dataStore.getCurrentPdtFile().getDevices().size() >= PdtFile.MAX_DEVICES_NUM) {
				addition += (addition.length() > 0 ? " | " : "") + "The maximum " + PdtFile.MAX_DEVICES_NUM + " devices has been reached";
			}

			if (_dataStore.getCurrentPdtFile().getAllSensors().size() >= PdtFile.MAX_SENSOR_NUM) {
				addition += (addition.length() > 0 ? " | " : "") + "The maximum " + PdtFile.MAX_SENSOR_NUM + " sensors has been reached.";
			}

			// No destination is shown for a PDT whose path is null or empty; such a file goes
			// through Save As on the next save.
			if (_dataStore.getCurrentPdtFile().getPath() != null && !_dataStore.getCurrentPdtFile().getPath().isEmpty()) {
				addition += (addition.length() > 0 ? " | " : "") + "Saving Destination: " + _dataStore.getCurrentPdtFile().getPath();
			}
		}

		if (!addition.isEmpty())
			text += (status != null && status.length() > 0 ? " | " : "") + addition;

		statusBar.setText(text);
	}

	/**
	 * Throws CancellationException when loading fails, after resetting to an empty PDT. The path
	 * is read before loading because clearDataAndCreatePdt replaces the current PdtFile and its
	 * path.
	 */
	public void loadFrom(final String path, boolean refresh) {
		final String oldPath = _dataStore.getCurrentPdtFile().getPath();

		try {

			// Disable the tables while loading
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					enableTables(false);
				}
			});

			try {

				// Starts from a fresh PdtFile with a default device, so the binary branch sets its
				// path on a clean object. refresh is false because the tree is refreshed after
				// loading.
				clearDataAndCreatePdt(false);

				System.out.println("Loading files: " + path);

				// NVAR package branch: data is cleared again, and the package loader supplies the
				// PDT. A null current PDT afterwards means the package had no usable PDT, and the
				// generic failure handling below takes over.
				if (NvarPackage.isNVARPackage(path)) {
					DataStore.getInstance().clearData();

					if (_autoExportXml) {
						DataStore.getInstance().setNVARPackageXml(path);
					}

					DataStore.getInstance().loadNVARPAckage(path);
					// bad pdt
					if (DataStore.getInstance().getCurrentPdtFile() == null) {
						throw new Exception("Bad PDT file");
					}
				} else {
					// Plain binary branch: the path is set before loadFromPdtBin, which reads the
					// file through the PdtFile it is given.
					_dataStore.getCurrentPdtFile().setPath(path);
					if (_autoExportXml)
						_dataStore.setXmlDestPath(new File(path + ".xml"));

					_dataStore.loadFromPdtBin(_dataStore.getCurrentPdtFile());

					// try loading the Debug Config
					TelviNo dbgConf = new TelviNo();

					// The debug configuration is looked for in the same directory as the PDT,
					// under the file name its own class reports. It is loaded only when that file
					// exists, so a missing file is not an error.
					dbgConf.setBinPath(_dataStore.getCurrentPdtFile().getDirectoryPath() + File.separator + dbgConf.getFileName());

					if (_autoExportXml)
						dbgConf.setXmlPath(dbgConf.getBinPath() + ".xml");

					if (dbgConf.fileExists())
						_dataStore.loadDebugConfig(dbgConf);
				}

			} catch (FeatureNotSupportedYetException e) {
				// The three catch blocks share one pattern. Each resets to an empty PDT and shows
				// a message box, or, in invalid-check mode, only sets _isInvalidPdt. Each then
				// rethrows as CancellationException so that the loading task or loadPDT stops.
				clearDataAndCreatePdt(true);

				if (!_check_invalid_pdt) {
					Display.getDefault().syncExec(new Runnable() {
						public void run() {
							String message = "Your version of the PDT Editor is older than the one that was used to create this PDT binary file. You "
									+ "will need to open it using a newer version.";
							System.err.println("Your version of the PDT Editor is older than the one that was used to create this PDT binary file. You "
									+ "will need to open it using a newer version." + " Object: " + e.getThrowingObject());
							MessageBox messageBox = new MessageBox(shlIntelrIsh, SWT.ICON_ERROR | SWT.OK);
							messageBox.setText("Loading failure");
							messageBox.setMessage(message);
							messageBox.open();
						}
					});
				} else {
					_isInvalidPdt = true;
				}
				throw new CancellationException(e.getMessage()); // unlock the LoadingWindow
			} catch (UnsupportedOperationException e) {
				clearDataAndCreatePdt(true);

				if (!_check_invalid_pdt) {
					Display.getDefault().syncExec(new Runnable() {
						public void run() {
							// The message of the UnsupportedOperationException is shown to the
							// user as it is.
							System.err.println(e.getMessage());
							MessageBox messageBox = new MessageBox(shlIntelrIsh, SWT.ICON_ERROR | SWT.OK);
							messageBox.setText("Loading failure");
							messageBox.setMessage(e.getMessage());
							messageBox.open();
						}
					});
				} else {
					_isInvalidPdt = true;
				}
				throw new CancellationException(e.getMessage()); // unlock the LoadingWindow
			} catch (Exception e) {
				// The catch-all covers parse failures and the "Bad PDT file" thrown above for an
				// empty NVAR package.
				e.printStackTrace();
				clearDataAndCreatePdt(true);

				if (!_check_invalid_pdt) {
					Display.getDefault().syncExec(new Runnable() {
						public void run() {
							System.err.println("Cannot load and parse the specified file. Loading failed.");
							MessageBox messageBox = new MessageBox(shlIntelrIsh, SWT.ICON_ERROR | SWT.OK);
							messageBox.setText("PDT loading failure");
							messageBox.setMessage("Cannot load and parse the specified file. Loading failed.");
							messageBox.open();
						}
					});
				} else {
					_isInvalidPdt = true;
				}
				throw new CancellationException(e.getMessage()); // unlock the LoadingWindow
			}

			// A successful load is treated as unmodified, even though upgrades or imports may
			// follow and set the flag again.
			_modified = false;

			// A template keeps the earlier path, so saving never overwrites the template, and a
			// fixed output path stays the target. Example: loading "board.PDTTEMPLATE" while the
			// path was null leaves it null, so the next Save opens Save As; toLowerCase makes the
			// extension test case-insensitive.
			if (path.toLowerCase().endsWith(".pdttemplate") || _isArgsGivenOutputPath) {
				_dataStore.getCurrentPdtFile().setPath(oldPath);
			}

			// An old format cannot be edited. The user may upgrade it in place to format 5, or
			// decline, in which case the editor is reset to an empty PDT.
			if (!DataStore.getInstance().isPdtFormatVersionSupportEditing()) {
				Display.getDefault().syncExec(new Runnable() {
					public void run() {
						MessageBox messageBox = new MessageBox(shlIntelrIsh, SWT.ICON_WARNING | SWT.YES | SWT.NO);
						messageBox.setText("Old PDT Format");
						messageBox.setMessage("The PDT file that you are attempting to load is of an old format " + " (version "
								+ DataStore.getInstance().getPdtFormatVersion()
								+ ") and cannot be displayed using this editor. Would you like to upgrade the file to the newest format (" + 5
								+ ") so it can be loaded?");

						if (messageBox.open() == SWT.YES) {
							// The log file is relative to the working directory of the process,
							// and its absolute path is shown in the result messages.
							File logFile = new File("PDT_Upgrade_log.txt");

							DataStore.FlowResults upgradeResults = new DataStore.FlowResults();
							try {
								Logger.instance().setFlow(Logger.Flow.PDT_FORMAT_UPGRADE);

								// FlowResults collects errors and warnings. Only one result box is
								// shown, and errors take priority over warnings; a clean upgrade
								// shows none.
								DataStore.getInstance().setPdtFormatVersion(5 /* Latest format version */, upgradeResults);

								if (upgradeResults.hasErrors) {
									messageBox = new MessageBox(shlIntelrIsh, SWT.ICON_ERROR | SWT.OK);
									messageBox.setText("Upgrade results");
									messageBox.setMessage("The format upgrade has been completed, but errors occurred. See the log at: "
											+ logFile.getAbsolutePath());
									messageBox.open();
								} else if (upgradeResults.hasWarnings) {
									messageBox = new MessageBox(shlIntelrIsh, SWT.ICON_WARNING | SWT.OK);
									messageBox.setText("Upgrade results");
									messageBox.setMessage("The format upgrade has been completed, but changes have been made that require your attention. "
											+ "See the warnings in the log at: " + logFile.getAbsolutePath());
									messageBox.open();
								}
							} catch (Throwable e) {
								try {
									Logger.instance().exportToFile(
											logFile,
											Logger.Column.DATE.value() | Logger.Column.LOG_LEVEL.value() | Logger.Column.COMPONENT.value()
													| Logger.Column.MESSAGE.value());
								} catch (Exception logEx) {
									System.err.println("Failed to produce the format upgrade log.");
									logEx.printStackTrace();
									setModified();
								} finally {
									Logger.instance().endFlow();
								}
								throw e; // Pass the exception on
							}
							// At this point the upgrade was successful
							try {
								Logger.instance().exportToFile(
										logFile,
										Logger.Column.DATE.value() | Logger.Column.LOG_LEVEL.value() | Logger.Column.COMPONENT.value()
												| Logger.Column.MESSAGE.value());
							} catch (Exception e) {
								System.err.println("Failed to produce the format upgrade log.");
								e.printStackTrace();
								setModified();
							} finally {
								Logger.instance().endFlow();
							}
						} else {
							// Declining the upgrade replaces the loaded data with a fresh PDT, so
							// nothing in the old format stays in the editor.
							clearDataAndCreatePdt(true);
							treeViewer.expandAll();
						}
					}
				});
			}

			// loadEditor passes false and refreshes once in its own UI block; loadPDT passes true.
			if (refresh)
				refresh();

			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					treeViewer.expandAll();
					updateStatus("Loaded.");
				}
			});

		} finally {
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					enableTables(true);
				}
			});
		}

	}

	/**
	 * Throws CancellationException when the user keeps unsaved changes or any SensorModifier
	 * refuses to close. Closing removes modifiers from _openedwindows, so the loop walks over a
	 * copy.
	 */
	private void preLoadingActions() {
		if (_modified) {
			MessageBox messageBox = new MessageBox(shlIntelrIsh, SWT.ICON_WARNING | SWT.OK | SWT.CANCEL);
			messageBox.setText("Modified PDT file");
			messageBox.setMessage("Some changes will be lost. Are you sure that you want to continue?");
			int msgRes = messageBox.open();
			if (msgRes == SWT.CANCEL) {
				throw new CancellationException();
			}
		}

		ArrayList<SensorModifier> modifiers = new ArrayList<SensorModifier>(_openedwindows);
		for (SensorModifier modifier : modifiers) {
			modifier.shlSensorModifier.close();
			// A shell that is still alive after close() means its close handler vetoed it. The
			// remaining modifiers are left open.
			if (!modifier.shlSensorModifier.isDisposed()) { // In case the
															// canceled was
															// pressed
				throw new CancellationException();
			}
		}
	}

	/**
	 * Loads a new pdt file. Cancels loading if the data of the current opened
	 * pdt were not saved and the User wants to cancel loading.
	 */
	public void loadPDT() {
		// Any cancellation, whether from preLoadingActions or from a failed loadFrom, just
		// returns. The working directory is saved only after a successful load.
		try {
			preLoadingActions();
		} catch (CancellationException e) {
			return;
		}

		FileDialog fd = new FileDialog(shlIntelrIsh, SWT.OPEN);
		fd.setText("Load files");
		
		File savedWorkingDir = UserPreferences.getInstance().getWorkingDirectory();
		// The dialog starts in the current PDT's directory when it has a path, else in the saved
		// working directory, else in ".".
		fd.setFilterPath(_dataStore.getCurrentPdtFile() != null && _dataStore.getCurrentPdtFile().getPath() != null ? _dataStore.getCurrentPdtFile().getDirectoryPath() : (savedWorkingDir != null ? savedWorkingDir.getAbsolutePath() : "."));

		// A single filter entry whose semicolon-separated patterns show template, binary and all
		// files together.
		String[] filterExt = { "*.pdtTemplate;*.bin;*.*" };
		fd.setFilterExtensions(filterExt);

		String path = fd.open();

		if (path == null || path.isEmpty()) {
			return;
		}

		try {
			loadFrom(path, true);
		} catch (CancellationException e) {
			return;
		}

		UserPreferences.getInstance().setWorkingDirectory(path);
	}

	/**
	 * Write the debug config next to the saved PDT. Without a debug config,
	 * offer to delete an existing debug config file in that folder.
	 * 
	 * @throws AccessDeniedException
	 */
	private void writeDebugConfigData(TelviNo dbgConf) throws AccessDeniedException, TransformerException {
		// With a configuration, it is written next to the saved PDT under its own file name.
		// Without one, an existing "trace_config" in that directory is offered for deletion so
		// that no stale file stays beside the new PDT.
		if (dbgConf != null) {
			System.out.println("Saving debug configurations...");
			dbgConf.setBinPath(_dataStore.getCurrentPdtFile().getDirectoryPath() + File.separator + dbgConf.getFileName());

			if (_autoExportXml)
				dbgConf.setXmlPath(dbgConf.getBinPath() + ".xml");

			dbgConf.writeTelviNo();
		} else {
			dbgConf = new TelviNo();

			// Check if there is an existing Dbg trace configuration file
			// in the saved PDT path
			String defaultBinPath = _dataStore.getCurrentPdtFile().getDirectoryPath() + File.separator + "trace_config";
			dbgConf.setBinPath(defaultBinPath);
			// The user chooses whether the file is deleted; the result of File.delete is not
			// checked.
			if (dbgConf.fileExists()) {
				MessageBox messageBox = new MessageBox(shlIntelrIsh, SWT.ICON_INFORMATION | SWT.YES | SWT.NO);
				messageBox.setText("Existing Debug Configuration File");
				messageBox
						.setMessage("Your current settings do not include a debug configuration, but the selected folder contains such a file. Would you like to delete it?");
				if (messageBox.open() == SWT.YES) {
					new File(defaultBinPath).delete();
				}
			}
		}
	}

	/**
	 * The actual saving of the files to the output destination
	 */
	private void saveFiles() {
		// A PDT without a path is not saved and no message is shown; quickSave routes such files
		// to Save As first.
		if (_dataStore.getCurrentPdtFile().getPath() == null || _dataStore.getCurrentPdtFile().getPath().isEmpty()) {
			return;
		}

		try {
			// Ignored issues are stored before the binary is written; a failure here is only
			// printed and does not stop the save.
			_dataStore.getCurrentPdtFile().saveAllIgnoredIssues();
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		try {

			// The target path decides the mode. An NVAR package is written at the path itself.
			// Otherwise the PDT binary and the debug configuration are saved, and the package goes
			// beside them under NvarPackage.getFileName().
			boolean savingToNvarPackage = NvarPackage.isNVARPackage(_dataStore.getCurrentPdtFile().getPath());

			if (_autoExportXml)
				_dataStore.setXmlDestPath(new File(_dataStore.getCurrentPdtFile().getPath() + ".xml"));

			TelviNo telviNo = DataStore.getInstance().getTelviNoData();

			NvarPackage nvarPackage = new NvarPackage();
			nvarPackage.setPdtGivenName(_dataStore.getCurrentPdtFile().getPDTName());

			if (savingToNvarPackage) {
				nvarPackage.setBinPath(_dataStore.getCurrentPdtFile().getPath());
			} else {

				_dataStore.saveToPdtBin(_dataStore.getCurrentPdtFile());
				writeDebugConfigData(telviNo);

				nvarPackage.setBinPath(_dataStore.getCurrentPdtFile().getDirectoryPath() + File.separator + nvarPackage.getFileName());
			}

			// A second pass over the PDT content through a BinWriter gives the XML head element
			// that goes into the package.
			BinWriter pdtWriter = new BinWriter(true, "ISH");
			new PdtWriter(pdtWriter, _dataStore.getCurrentPdtFile()).writePdtContent();

			Element headElement = pdtWriter.getHeadElement();
			if (telviNo != null) {
				nvarPackage.setDebugConfContent(telviNo.getBinaryContent());

				Element dbgHeadElement = telviNo.getBinWriter().getHeadElement();
				if (headElement != null) {

					// Adding the xml element of debug Config to the xml element
					// of pdt file
					NodeList nlDbgChildElements = dbgHeadElement.getChildNodes();
					for (int i = 0; i < nlDbgChildElements.getLength(); i++) {
						Node newChild = headElement.getOwnerDocument().importNode(nlDbgChildElements.item(i), true);
						headElement.appendChild(newChild);
					}
				}
			}

			// The package holds the PDT's binary content and, when a configuration exists, the
			// debug configuration content set above.
			nvarPackage.setPdtContent(_dataStore.getCurrentPdtFile().getPdtBinaryContent());
			nvarPackage.writeNvarPackage(headElement, _autoExportXml);

			// Reset only after writeNvarPackage returns. On any failure below, _modified stays as
			// it was, so closing still warns about unsaved changes.
			_modified = false;
			updateStatus("Saved.");
		} catch (AccessDeniedException e) {
			System.err.println("Saving failed: " + e.getMessage());
			MessageBox messageBox = new MessageBox(shlIntelrIsh, SWT.ICON_ERROR | SWT.OK);
			messageBox.setText("Saving failure");
			messageBox.setMessage("Please check if the PDT file is read-only.");
			messageBox.open();
			// Only the read-only case is rethrown as cancellation, so Save and Close stays open.
			// The other failures show a box and return normally.
			throw new CancellationException("Saving was canceled by user."); // Cancel
																				// close
		} catch (UnsupportedOperationException e) {
			System.err.println("Saving failed: " + e.getMessage());
			MessageBox messageBox = new MessageBox(shlIntelrIsh, SWT.ICON_ERROR | SWT.OK);
			messageBox.setText("Saving failure");
			messageBox.setMessage(e.getMessage());
			messageBox.open();

		} catch (Exception e) {
			System.err.println("Saving failed: " + e.getMessage());
			MessageBox messageBox = new MessageBox(shlIntelrIsh, SWT.ICON_ERROR | SWT.OK);
			messageBox.setText("Saving failure");
			messageBox.setMessage("Saving failed");
			messageBox.open();

		}
	}

	/**
	 * Loops until a usable path is chosen. Cancelling the dialog throws CancellationException,
	 * which the menu and button handlers catch.
	 */
	private void saveFilesAs() {

		FileDialog fd = new FileDialog(shlIntelrIsh, SWT.SAVE);
		fd.setText("Save As");
		
		File savedWorkingDir = UserPreferences.getInstance().getWorkingDirectory();
		fd.setFilterPath(_dataStore.getCurrentPdtFile() != null && _dataStore.getCurrentPdtFile().getPath() != null ? _dataStore.getCurrentPdtFile().getDirectoryPath() : (savedWorkingDir != null ? savedWorkingDir.getAbsolutePath() : "."));

		String[] filterExt = { "*.bin;*.*" };
		fd.setFilterExtensions(filterExt);

		String path = null;

		while (path == null) {
			path = fd.open();
			if (path == null || path.isEmpty()) {
				throw new CancellationException("Saving was canceled by user."); // Cancel
																					// close
			}

			File newFile = new File(path);
			// Testing for the final file name
			if (newFile.getName().equals("trace_config")) {
				MessageBox messageBox = new MessageBox(shlIntelrIsh, SWT.ICON_ERROR | SWT.OK | SWT.CANCEL);
				messageBox.setText("Invalid Filename");
				messageBox.setMessage("The filename you entered is reserved. Please choose another.");
				path = null;
				if (messageBox.open() != SWT.OK) {
					return;
				}
			}

			try {

				// Choosing an existing NVAR package shows the name the new package will get. OK
				// deletes the old file before saving; Cancel reopens the dialog.
				if (newFile.isFile() && NvarPackage.isNVARPackage(path)) {
					MessageBox messageBox = new MessageBox(shlIntelrIsh, SWT.ICON_WARNING | SWT.OK | SWT.CANCEL);
					messageBox.setText("Warning");
					messageBox
							.setMessage("You are currently saving a PDT binary file, but the file you selected is an NVAR package. If you continue, "
									+ "the NVAR package will be overwritten; you will be able to find your new NVAR package in the same folder, under the name '"
									+ NvarPackage.getFileName(newFile.getName().substring(0, newFile.getName().lastIndexOf(".bin"))));

					if (messageBox.open() != SWT.OK) {
						path = null;
					} else {
						newFile.delete();
					}
				}

			} catch (Exception e) {
				return;
			}

		}

		// The chosen path becomes the PDT's path before saving, so later quick saves reuse it.
		// refresh() then shows the new path in the title.
		_dataStore.getCurrentPdtFile().setPath(path);
		saveFiles();
		refresh();
		UserPreferences.getInstance().setWorkingDirectory(path);
	}

	/**
	 * Save the file. When in the beginning the User loaded a PDT file, that PDT
	 * file will be overwritten with the modifications. If no PDT file was
	 * loaded, a PDT file will be created in a chosen folder with the
	 * modifications.
	 */
	private void quickSave() {
		// A PDT with a path is saved in place. Otherwise Save As is used, and its
		// CancellationException reaches the caller so that Save and Close does not close.
		if (_dataStore.getCurrentPdtFile().getPath() != null && !_dataStore.getCurrentPdtFile().getPath().isEmpty()) {
			saveFiles();
		} else {
			try {
				saveFilesAs();
			} catch (CancellationException e) {
				throw e;
			}
		}
	}

	/**
	 * Clear the data in the PDT editor: The tree and the sensors in it. At the
	 * same time create a new PDT that will later be used to store the data
	 * inputted by the user.
	 */
	public void clearDataAndCreatePdt(boolean refresh) {
		// Clears both trees and the data, then registers a path-less PdtFile with one default
		// device. After a reset, the editor therefore always has one device to add sensors to.
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				tree.removeAll();
				issuesTree.removeAll();
				_dataStore.clearData();

				PdtFile pdtFile = new PdtFile("");
				// A new pdt without a path
				pdtFile.setPath(null);
				_dataStore.addPdtFile(pdtFile);
				_dataStore.createNewDefaultDevice();
			}
		});
		// Refreshing happens outside syncExec because refresh() wraps its own work.
		if (refresh)
			refresh();
	}

	/**
	 * Marks the tables as not enabled (while loading file) or enabled (after loading file is ended)
	 */
	public void enableTables(boolean enabled) {
		// Called through syncExec by loadFrom, because these are widget calls.
		tree.setEnabled(enabled);
		issuesTree.setEnabled(enabled);
	}

	/**
	 * Indicate from a sensor modifier window that its about to be closed by the
	 * user
	 */
	@Override
	public void onSensorModifierClose(SensorModifier modifier) {
		// Called by a SensorModifier as it closes, so that _openedwindows lists only live windows.
		// The close loops in this class depend on this removal.
		_openedwindows.remove(modifier);
	}

	/**
	 * Linear search by Sensor.equals; returns null when no open modifier edits that sensor, and
	 * skips modifiers without a sensor.
	 */
	private SensorModifier getOpenedSensorModifier(Sensor sensor) {
		for (int i = 0; i < _openedwindows.size(); i++) {
			SensorModifier modifier = _openedwindows.get(i);
			if (modifier.getSensor() != null && modifier.getSensor().equals(sensor)) {
				return modifier;
			}
		}

		return null;
	}

	/**
	 * Opens a sensor modifier in order to edit the relevant sensors. If the
	 * modifier is already opened, it will be brought to the top.
	 * 
	 * @param sensors
	 */
	private void openSensorModifiers(ArrayList<Sensor> sensors) {
		// An already open modifier only gets focus. A new one edits the sensor within the first
		// device that contains it, and it is registered before treeSelectedActions runs so the
		// menus already count it as open.
		if (sensors == null || sensors.size() == 0) {
			return;
		}

		for (Sensor sensor : sensors) {

			SensorModifier modifier = getOpenedSensorModifier(sensor);

			if (modifier != null) {
				modifier.shlSensorModifier.setFocus();
				continue;
			}

			modifier = new SensorModifier(this, _dataStore.getDevicesOfSensor(sensor).get(0), sensor, false);
			_openedwindows.add(modifier);

			treeSelectedActions();
			modifier.open();
		}
	}

	/**
	 * Select an item in the tree. A tree selection event will not be called.
	 * 
	 * @param object
	 */
	private void selectItem(Object object) {
		// Programmatic selection does not fire the tree's selection listener, so
		// treeSelectedActions is called here to update the current device, menus and issues.
		// setSelection's true argument scrolls the item into view.
		tree.deselectAll();
		StructuredSelection toSelect = new StructuredSelection(object);
		treeViewer.setSelection(toSelect, true);
		treeSelectedActions();
	}

	/**
	 * The new device is selected after refresh() so that its tree item already exists when the
	 * viewer selects it.
	 */
	private void addNewDevice() {
		Device newDevice = _dataStore.createNewDefaultDevice();
		setModified();
		refresh();
		selectItem(newDevice);
	}

	/**
	 * A sensor modifier window will be opened in order to create a new physical
	 * sensor in the current device. Nothing happens if there is no current
	 * device.
	 */
	private void addNewPhysicalSensor() {
		// Without a current device, for example with sensors of two devices selected, nothing
		// opens. The true argument is the only difference from addNewVirtualSensor.
		if (_dataStore.getCurrentDevice() == null)
			return;

		SensorModifier modifier = new SensorModifier(this, _dataStore.getCurrentDevice(), true, null, false);

		_openedwindows.add(modifier);
		modifier.open();
	}

	/**
	 * A sensor modifier window will be opened in order to create a new virtual
	 * sensor in the current device. Nothing happens if there is no current
	 * device.
	 */
	private void addNewVirtualSensor() {
		if (_dataStore.getCurrentDevice() == null)
			return;

		SensorModifier modifier = new SensorModifier(this, _dataStore.getCurrentDevice(), false, null, false);

		_openedwindows.add(modifier);
		modifier.open();
	}

	/**
	 * Determine the current device based on treeviewer selection.
	 */
	private void updateCurrentDevice() {
		// Picks the one device behind the selection. Two sensors of device A give A. A sensor of A
		// plus device B gives null, as does an empty selection. Selecting the PDT row with two or
		// more devices also gives null, since that row counts as all its devices.
		Device currentDevice = null;
		ArrayList<Sensor> selectedSensors = getSelectedSensors();
		ArrayList<Device> selectedDevices = getSelectedDevices();

		if (selectedDevices != null) {
			if (selectedDevices.size() == 1) {
				currentDevice = selectedDevices.get(0);
			} else if (selectedDevices.size() > 1) {
				// The user selected more than one device. No current device
				// then
				_dataStore.setCurrentDevice(null);
				return;
			}
		}

		// Every selected sensor must belong only to currentDevice. The first device seen becomes
		// the candidate, and any other device ends the search with null.
		if (selectedSensors.size() > 0) {
			for (Sensor sensor : selectedSensors) {
				for (Device dev : DataStore.getInstance().getDevicesOfSensor(sensor)) {
					if (currentDevice != null && !dev.equals(currentDevice)) {
						// Multiple devices are selected
						_dataStore.setCurrentDevice(null);
						return;
					}
					currentDevice = dev;
				}
			}
		}

		_dataStore.setCurrentDevice(currentDevice);
	}

	/**
	 * Recursive helper method
	 * 
	 * @param parent
	 * @param object
	 * @return The object item in the tree, and null if not found
	 */
	private TreeItem getTreeItemOfObjectHelper(TreeItem parent, Object object) {
		// Depth-first, parent before children; returns the first item whose data equals the
		// object. The starting item itself is not compared.
		for (TreeItem item : parent.getItems()) {
			if (item.getData().equals(object)) {
				return item;
			} else {
				TreeItem subObjectItem = getTreeItemOfObjectHelper(item, object);
				if (subObjectItem != null) {
					return subObjectItem;
				}
			}
		}
		return null;
	}

	/**
	 * Get the tree item of a given object to add or alter (can be a Device, a
	 * Sensor, etc..)
	 * 
	 * @param object
	 * @return The object item in the tree, and null if not found
	 */
	public TreeItem getTreeItemOfObject(Object object) {
		// Searches only below tree.getTopItem(); that top item itself is never returned.
		return getTreeItemOfObjectHelper(tree.getTopItem(), object);
	}

	/**
	 * @return List of all the devices that are selected
	 */
	private ArrayList<Device> getSelectedDevices() {
		// A selected PDT row adds all of its devices. Selecting the PDT row (three devices) and
		// one of its devices returns four entries, with one duplicate.
		ArrayList<Device> res = new ArrayList<Device>();

		for (TreeItem item : tree.getSelection()) {

			if (item.getData() instanceof PdtFile) {
				res.addAll(((PdtFile) item.getData()).getDevices());
			}

			if (item.getData() instanceof Device) {
				res.add((Device) item.getData());
			}
		}

		return res;
	}

	/**
	 * @return List of all the sensors that are currently selected
	 */
	private ArrayList<Sensor> getSelectedSensors() {
		// Each selected row expands to its sensors: the PDT row to all sensors, a device to its
		// own, a sensor to itself. Duplicates are kept.
		ArrayList<Sensor> res = new ArrayList<Sensor>();
		for (TreeItem item : tree.getSelection()) {

			if (item.getData() instanceof PdtFile) {
				res.addAll(((PdtFile) item.getData()).getAllSensors());
			} else if (item.getData() instanceof Device) {
				res.addAll(((Device) item.getData()).getSensors());
			} else if (item.getData() instanceof Sensor) {
				res.add((Sensor) item.getData());
			}
		}
		return res;
	}

	private void setAddSensorsEnablment() {
		// Adding is allowed below the sensor limit and only with a current device. Example: with
		// the count at MAX_SENSOR_NUM - 1, adding stays enabled, and one more sensor disables it.
		boolean addingSensorEnabled = _dataStore.getCurrentPdtFile().getAllSensors().size() < PdtFile.MAX_SENSOR_NUM && DataStore.getInstance().getCurrentDevice() != null;

		if (mntmAddPhysicalSensor != null && !mntmAddPhysicalSensor.isDisposed())
			mntmAddPhysicalSensor.setEnabled(addingSensorEnabled);

		if (mntmTreeRightAddPhysical != null && !mntmTreeRightAddPhysical.isDisposed())
			mntmTreeRightAddPhysical.setEnabled(addingSensorEnabled);

		if (mntmAddVirtualSensor != null && !mntmAddVirtualSensor.isDisposed())
			mntmAddVirtualSensor.setEnabled(addingSensorEnabled);

		if (mntmTreeRightAddVirtual != null && !mntmTreeRightAddVirtual.isDisposed())
			mntmTreeRightAddVirtual.setEnabled(addingSensorEnabled);

		// Import also needs the import directory to exist, besides the limit and the current
		// device.
		if (mntmImportSensor != null && !mntmImportSensor.isDisposed())
			mntmImportSensor.setEnabled(IMPORT_POSSIBLE && addingSensorEnabled);

		if (mntmTreeRightImportSensor != null && !mntmTreeRightImportSensor.isDisposed())
			mntmTreeRightImportSensor.setEnabled(IMPORT_POSSIBLE && addingSensorEnabled);
	}

	private void setAddDeviceEnablment() {
		// Strictly below the limit, matching the >= warning in updateStatus.
		boolean addDeviceEnabled = _dataStore.getCurrentPdtFile().getDevices().size() < PdtFile.MAX_DEVICES_NUM;

		if (mntmAddDevice != null && !mntmAddDevice.isDisposed())
			mntmAddDevice.setEnabled(addDeviceEnabled);

		if (mntmTreeRightAddDevice != null && !mntmTreeRightAddDevice.isDisposed())
			mntmTreeRightAddDevice.setEnabled(addDeviceEnabled);
	}

	/**
	 * Enable/Disable edit menu item (does not check if the sensor modifier is already opened)
	 */
	private void setEditEnablment() {
		// Enabled only for exactly one selected row whose data is a Sensor or a Device. The PDT
		// row and multiple rows do not qualify.
		boolean editEnabled = tree.getSelectionCount() == 1 && tree.getSelection()[0].getData() != null
				&& (tree.getSelection()[0].getData() instanceof Sensor || tree.getSelection()[0].getData() instanceof Device);

		if (mntmTreeRightModify != null && !mntmTreeRightModify.isDisposed())
			mntmTreeRightModify.setEnabled(editEnabled);
	}

	/**
	 * Enable/Disable move to device menu item. Should only be enabled if there is at least one sensor currently be selected.
	 *
	 * If the pdt has fewer than two devices, the menu item is disabled.
	 */
	private void setMoveToDeviceEnablement(boolean allowEnable) {
		// allowEnable carries the open-modifier check from refreshEnablement. Moving also needs at
		// least one selected sensor and at least two devices to move between.
		boolean moveToDeviceEnabled = allowEnable && getSelectedSensors().size() > 0 && _dataStore.getCurrentPdtFile() != null
				&& _dataStore.getCurrentPdtFile().getDevices() != null && _dataStore.getCurrentPdtFile().getDevices().size() > 1;

		if (mntmTreeRightMoveDevice != null && !mntmTreeRightMoveDevice.isDisposed())
			mntmTreeRightMoveDevice.setEnabled(moveToDeviceEnabled);
	}

	/**
	 * Enable/Disable clone sensor menu item (does not check if the sensor modifier is already opened)
	 */
	private void setCloneEnablement() {
		// Counts the expanded selection, so a selected device with exactly one sensor also enables
		// cloning.
		boolean cloneEnabled = getSelectedSensors().size() == 1 && _dataStore.getCurrentPdtFile().getAllSensors().size() < PdtFile.MAX_SENSOR_NUM;

		if (mntmTreeRightCloneSensor != null && !mntmTreeRightCloneSensor.isDisposed())
			mntmTreeRightCloneSensor.setEnabled(cloneEnabled);
	}

	/**
	 * Recomputes the state of every menu item and of the Continue button from the current data and
	 * selection. It runs after each refresh and each time the tree's context menu is shown.
	 */
	private void refreshEnablement() {
		setAddSensorsEnablment();
		setAddDeviceEnablment();

		if (mntmRestoreIgnored != null && !mntmRestoreIgnored.isDisposed())
			mntmRestoreIgnored.setEnabled(_dataStore.getCurrentPdtFile() != null && _dataStore.getCurrentPdtFile().hasIgnoredIssues());

		if (mntmCalibration != null && !mntmCalibration.isDisposed())
			mntmCalibration.setEnabled(_dataStore.getCurrentDevice() != null && _dataStore.getCurrentDevice().getSensors().size() > 0);

		// If current situation is FDK run && has Critical Issues &&
		// allowedContinueOnCritical == false : disable Continue button
		try {
			// Applies only when external PDT information exists. The button is disabled only for
			// the project run type with critical issues, and only when the external preferences do
			// not allow continuing. Any failure reading those preferences is printed and leaves
			// the button as it was.
			if (DataStore.getInstance().getPDTExternalInfo() != null) {
				PDTExternalInfo.ExternalPreferences externalPreferences = DataStore.getInstance().getPDTExternalInfo().loadExternalPreferences();
				
				boolean continueEnabled = DataStore.getInstance().getRunType() != DataStore.RunType.FDK_RUN_PROJECT || !DataStore.getInstance().getCurrentPdtFile().hasCriticalIssues()
						|| (DataStore.getInstance().getPDTExternalInfo() != null && externalPreferences != null && externalPreferences.allowContinueOnCritical);
				saveAndCloseButton.setEnabled(continueEnabled);
				continueNoteComposite.setToolTipText(continueEnabled ? ""
						: "You cannot continue until all critical issues have been resolved.");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// With something selected, delete is blocked while any selected sensor has an open
		// modifier, and when every device is selected. Move is blocked by an open modifier too;
		// edit and clone use their own checks.
		if ((getSelectedSensors().size() + getSelectedDevices().size()) > 0) {
			boolean windowOpened = false;

			for (int i = 0; i < _openedwindows.size(); i++) { // for the Delete/Modify (only before items are Delete from tree)
				SensorModifier modifier = _openedwindows.get(i);

				if (modifier != null) {
					for (int j = 0; j < getSelectedSensors().size(); j++) {
						if (modifier.getSensor() != null && modifier.getSensor().equals(getSelectedSensors().get(j))) {
							windowOpened = true;
							break;
						}
					}
				}
			}

			// Compares counts only. With two devices, selecting both, or the PDT row that expands
			// to both, disables delete, so a PDT never loses all its devices.
			boolean allDevicesSelected = getSelectedDevices().size() == _dataStore.getCurrentPdtFile().getDevices().size();

			setDeleteEnablement(!windowOpened && !allDevicesSelected);
			setEditEnablment();
			setMoveToDeviceEnablement(!windowOpened);
			setCloneEnablement();

		} else {
			// With nothing selected, every selection-dependent item is disabled.
			setDeleteEnablement(false);

			if (mntmTreeRightDelete != null && !mntmTreeRightDelete.isDisposed())
				mntmTreeRightDelete.setEnabled(false);

			if (mntmTreeRightModify != null && !mntmTreeRightModify.isDisposed())
				mntmTreeRightModify.setEnabled(false);

			if (mntmTreeRightMoveDevice != null && !mntmTreeRightMoveDevice.isDisposed())
				mntmTreeRightMoveDevice.setEnabled(false);

			if (mntmTreeRightCloneSensor != null && !mntmTreeRightCloneSensor.isDisposed())
				mntmTreeRightCloneSensor.setEnabled(false);
		}
	}

	/**
	 * Works on exactly one selected issue. A fixer whose sensor is open in a SensorModifier is
	 * refused with a message, so the fix and the open window cannot edit the same sensor.
	 */
	private void fixSelectedIssue() {
		if (issuesTree.getSelectionCount() != 1) {
			return;
		}

		TreeItem item = issuesTree.getSelection()[0];
		if (!(item.getData() instanceof Issue)) {
			refresh(); // Even though the issue should not get here

			return;
		}

		Issue issue = (Issue) item.getData();

		if (issue.hasFixer()) {
			// Check if the modified sensor is open in a SensorModifier window
			Sensor modifiedSensor = issue.fixer.getModifiedSensor();
			if (modifiedSensor != null) {
				SensorModifier openedModifier = getOpenedSensorModifier(modifiedSensor);
				if (openedModifier != null) {
					MessageBox messageBox = new MessageBox(openedModifier.shlSensorModifier, SWT.ICON_ERROR | SWT.OK);
					messageBox.setText("Already Open");
					messageBox.setMessage("The Sensor Modifier window needed to address this issue is already open. Close the window and try again.");
					messageBox.open();
					
					return; //The modifiedSensor is open in SensorModifier Dialog.
				}
			}
			issue.fixer.fix();
			// Fixers change the PDT directly, so this window marks it modified itself.
			setModified(); // the fixers edit the PDT but cannot reach this window

			// After revalidation, the old issue items are shaped against the new issue list before
			// the issues tree is rebuilt from the current selection.
			_dataStore.getCurrentPdtFile().checkValidity();

			shapeIssuesTreeItems(issuesTree.getTopItem());
			refreshIssuesTree(); 

		}

		// Redraws the main tree, whose icons depend on the issues that remain.
		refresh(); // In order to change the Tree Device icon etc.
	}

	/**
	 * Format the issue in the issues tree according to whether it is ignored or not.
	 * @param item The TreeItem that holds the Issue
	 */
	public void shapeIssueItem(TreeItem item) {
		// Three styles. An issue gone from the PDT's issue list is grey (160), italic, struck out,
		// and its fixer is cleared so Fix Issue is disabled. An ignored issue is lighter grey
		// (192) and italic. Any other issue is black and normal.
		if (item.getData() == null || !(item.getData() instanceof Issue)) {
			return;
		}

		Issue issue = (Issue) item.getData();

		ArrayList<Issue> allIgnoredIssues = _dataStore.getCurrentPdtFile().getAllIgnoredIssues();

		Color foreColor;
		Font defaultFont;
		if (!_dataStore.getCurrentPdtFile().getAllIssues().contains(issue)) {
			foreColor = SWTResourceManager.getColor(160, 160, 160);
			issue.fixer = null;
			item.setForeground(foreColor);
			defaultFont = SWTResourceManager.getFont("Arial", 9, SWT.ITALIC);
			item.setData(STRIKE_OUT_KEY, Boolean.TRUE);
			item.setFont(defaultFont);
		} else if (allIgnoredIssues != null && allIgnoredIssues.contains(issue)) {
			foreColor = SWTResourceManager.getColor(192, 192, 192);
			defaultFont = SWTResourceManager.getFont("Arial", 9, SWT.ITALIC);
			item.setData(STRIKE_OUT_KEY, null);

			item.setForeground(foreColor);
			item.setFont(defaultFont);

		} else {
			foreColor = SWTResourceManager.getColor(0, 0, 0);
			item.setForeground(foreColor);
			item.setData(STRIKE_OUT_KEY, null);
			defaultFont = SWTResourceManager.getFont("Arial", 9, SWT.NORMAL);
			item.setFont(defaultFont);
		}

	}

	/**
	 * Shapes the item and then all its descendants, depth-first; a null root, as with an empty
	 * tree, does nothing.
	 */
	public void shapeIssuesTreeItems(TreeItem parent) {
		if (parent == null) {
			return;
		}

		shapeIssueItem(parent);

		for (TreeItem item : parent.getItems()) {
			shapeIssuesTreeItems(item);
		}
	}

	/**
	 * Joins the issue description and, when there is a fixer, its fix description on a new line.
	 * Non-issue rows give an empty string, which disables Show Description and suppresses the
	 * hover balloon.
	 */
	public String getIssueDescription(TreeItem item) {
		String description = "";
		if (item.getData() instanceof Issue) {
			Issue issue = (Issue) item.getData();
			if (issue.description != null) {
				description += issue.description;
			}

			if (issue.hasFixer()) {
				description += "\n" + issue.fixer.getFixDescription();
			}
		}

		return description;
	}

	/**
	 * Create a right click context menu for issuesTree
	 */
	public void createIssuesRightClickMenu() {
		// A new Menu replaces the tree's menu on each call. Its items are rebuilt every time it is
		// shown, so the entries always match the current selection.
		final Menu rightMenu = new Menu(issuesTree);
		issuesTree.setMenu(rightMenu);

		rightMenu.addMenuListener(new MenuAdapter() {
			public void menuShown(MenuEvent e) {
				MenuItem[] items = rightMenu.getItems();
				for (int i = 0; i < items.length; i++) {
					items[i].dispose(); // dispose old items
				}

				// Only a single selected Issue row gets items; group rows and multiple selections
				// leave the menu empty.
				if (issuesTree.getSelectionCount() != 1 || issuesTree.getSelection()[0].getData() == null
						|| !(issuesTree.getSelection()[0].getData() instanceof Issue)) {
					return; // If 0 or more than 1 objects are selected, or only nodes or sub nodes selected
				}

				mntmFixIssue = new MenuItem(rightMenu, SWT.NONE);
				mntmFixIssue.setText("Fix Issue");
				mntmFixIssue.addSelectionListener(new SelectionListener() {
					public void widgetSelected(SelectionEvent event) {
						fixSelectedIssue();
					}

					public void widgetDefaultSelected(SelectionEvent event) {
					}
				});

				mntmShowDescription = new MenuItem(rightMenu, SWT.NONE);
				mntmShowDescription.setText("Show Description");
				mntmShowDescription.addSelectionListener(new SelectionListener() {
					public void widgetSelected(SelectionEvent event) {
						if (issuesTree.getSelectionCount() != 1) { 
							return;
						}

						TreeItem item = issuesTree.getSelection()[0];

						MessageBox messageBox = new MessageBox(shlIntelrIsh, SWT.ICON_INFORMATION | SWT.OK);
						messageBox.setText("Issue Description");
						messageBox.setMessage(getIssueDescription(item));
						messageBox.open();
					}

					public void widgetDefaultSelected(SelectionEvent event) {
					}
				});

				// Ignore Issue exists only in the run mode that isFdkRun reports; the same mode
				// adds Restore All Ignored Issues to the Edit menu.
				if (DataStore.getInstance().isFdkRun()) {
					mntmIgnoreIssue = new MenuItem(rightMenu, SWT.NONE);
					mntmIgnoreIssue.setText("Ignore Issue");
					mntmIgnoreIssue.addSelectionListener(new SelectionListener() {
						public void widgetSelected(SelectionEvent event) {
							// Ignoring changes only the issue row and the main tree's look; the
							// issues tree is not rebuilt, and the PDT is not marked modified here.
							_dataStore.getCurrentPdtFile().ignoreIssue((Issue) (issuesTree.getSelection()[0].getData()));
							shapeIssueItem(issuesTree.getSelection()[0]);
							treeViewer.refresh(); // Reshape the item in
													// treeViewer, if it
													// overall Red or not.
						}

						public void widgetDefaultSelected(SelectionEvent event) {
						}
					});

				}

				// Handle the enabled/disabled
				mntmFixIssue.setEnabled(false);
				mntmShowDescription.setEnabled(getIssueDescription(issuesTree.getSelection()[0]).length() > 0);

				if (mntmIgnoreIssue != null) {
					mntmIgnoreIssue.setEnabled(((Issue) (issuesTree.getSelection()[0].getData())).isIgnorable());
				}

				Issue issue = (Issue) (issuesTree.getSelection()[0].getData());
				if (issue.hasFixer()) { // Handle the text if the fixer available
					mntmFixIssue.setEnabled(true);
				} else {
					mntmFixIssue.setText(mntmFixIssue.getText() + " (No Immediate Fix)");
				}
			}
		});
	}

	/**
	 * Rebuilds the issues tree for the current selection, then recreates its context menu and
	 * reshapes every row. Only selected validatable objects with at least one active issue are
	 * listed, so selecting a clean device empties the tree.
	 */
	private void refreshIssuesTree() {
		if (issueTooltip != null) { // Hide old tooltip (if an item is
									// selected while it is visible)
			issueTooltip.setVisible(false);
			issueTooltip = null;
		}

		ArrayList<Object> selectedObjects = new ArrayList<Object>();
		for (TreeItem selected : tree.getSelection()) {
			if (selected.getData() instanceof IValidatable) {
				IValidatable object = (IValidatable) selected.getData();
				if (object.getAllActiveIssues().size() > 0) {
					selectedObjects.add(object);
				}
			}
		}
		issuesTreeViewer.setInput(selectedObjects);
		issuesTreeViewer.expandAll();
		createIssuesRightClickMenu();

		shapeIssuesTreeItems(issuesTree.getTopItem());
	}

	/**
	 * Refresh the enablement (which menu items will or will not be enabled based on the currently selected elements)
	 * 
	 * Should be used in both when the tree is selected by either the the focus
	 * is moved to tree or when selection has been changed in the tree.
	 */
	private void treeSelectedActions() {
		// Order matters: the enablement and issue updates read the current device that
		// updateCurrentDevice sets first.
		updateCurrentDevice();

		createRightClickMenuItem();

		refreshEnablement();

		refreshIssuesTree();
	}

	/**
	 * Deletes the selected sensors and devices (after getting confirmation from
	 * the user). Nothing is deleted if all the devices are selected.
	 */
	public void deleteSelected() {
		// The user confirms before deleting. Sensors are taken out of every device that holds
		// them, then the selected devices are removed, and the viewer rows are removed to match.
		ArrayList<Sensor> selectedSensors = getSelectedSensors();
		ArrayList<Device> selectedDevices = getSelectedDevices();

		int selectedNum = (selectedSensors.size() + selectedDevices.size());
		// Nothing happens with an empty selection, or when the selected device count reaches the
		// total, which counts duplicates from a selected PDT row.
		if (selectedNum == 0 || getSelectedDevices().size() >= _dataStore.getCurrentPdtFile().getDevices().size())
			return;

		MessageBox messageBox = new MessageBox(shlIntelrIsh, SWT.ICON_WARNING | SWT.OK | SWT.CANCEL);
		messageBox.setText("Deleting Items");

		String message = "Are you sure that you want to delete the selected item";

		if (selectedNum > 1) {
			message += "s";
		}
		message += "?";
		messageBox.setMessage(message);
		if (messageBox.open() != SWT.OK) {
			return;
		}

		// The selection is cleared first so that no handler works on rows that are about to be
		// removed.
		tree.deselectAll();
		for (Device device : _dataStore.getCurrentPdtFile().getDevices()) {
			for (Sensor sensor : selectedSensors) {
				device.removeSensor(sensor);
			}
		}

		for (Device device : selectedDevices) {
			_dataStore.getCurrentPdtFile().removeDevice(device);

		}

		// -1 is passed as the index; the old current device may just have been deleted.
		_dataStore.setCurrentDevice(-1);
		treeViewer.remove(selectedSensors.toArray());
		treeViewer.remove(selectedDevices.toArray());
		// The issues tree input is cleared because it may list deleted objects.
		issuesTreeViewer.setInput(null);
		refresh();// setDeleteEnablement(false) is called in refresh()
		setDeleteEnablement(false);
		setModified();
	}

	/**
	 * Move selected sensors to another device.
	 *
	 */
	public void moveSensorsToDevice() {
		// The MoveSensors window receives the selected sensors, including those from expanded
		// device rows. The tree is refreshed once open() returns.
		ArrayList<Sensor> selectedSensors = getSelectedSensors();
		if (selectedSensors == null || selectedSensors.size() == 0) {
			return;
		}
		new MoveSensors(this, selectedSensors).open();
		refresh(); // setDeleteEnablement(false) is called in refresh()
	}

	public void openEditCalibrationWindow() {
		if (_dataStore.getCurrentDevice() == null)
			return;

		ViewCalibrations calibWindow = new ViewCalibrations(this, _dataStore.getCurrentDevice());
		calibWindow.open();
	}

	public void cloneSensor() {
		// With one sensor selected, updateCurrentDevice makes that sensor's device current, so the
		// copy is offered for the same device. The modifier receives a clone, never the selected
		// sensor itself.
		if (_dataStore.getCurrentDevice() == null)
			return;

		ArrayList<Sensor> selectedSensors = getSelectedSensors();
		if (selectedSensors == null || selectedSensors.size() != 1 || selectedSensors.get(0) == null) {
			return;
		}
		Sensor selecterSensor = selectedSensors.get(0);

		SensorModifier modifier = new SensorModifier(this, _dataStore.getCurrentDevice(), selecterSensor.getLuid().getIsPhysical(), selecterSensor.clone(),
				false);

		_openedwindows.add(modifier);
		modifier.open();
	}

	/**
	 * Opens a window for editing the given device
	 * 
	 * @param device
	 *            The device to edit
	 */
	public void editDevice(Device device) {
		// The device properties window gets this window through thisWindow.
		new DeviceProperties(thisWindow, device).open();
	}

	/**
	 * Opens a sensor modifier window for modification of the selected sensor.
	 * Does nothing if a device is selected or if not exactly one sensor is
	 * currently selected
	 */
	public void editSensors() {
		// Only a lone sensor opens a modifier. A device or PDT row in the selection, or any sensor
		// count other than one, does nothing.
		ArrayList<Sensor> selectedSensors = getSelectedSensors();
		ArrayList<Device> selectedDevices = getSelectedDevices();

		if (selectedSensors == null || (selectedDevices != null && selectedDevices.size() > 0)
				|| selectedSensors.size() != 1)
			return;
		openSensorModifiers(selectedSensors);
	}

	/**
	 * A device row opens its properties; any other row goes to editSensors, which acts only on a
	 * single sensor.
	 */
	private void onTreeDoubleClick(MouseEvent arg0) {

		if (tree.getSelectionCount() != 1) {
			return;
		}

		if (tree.getSelection()[0].getData() instanceof Device) {
			editDevice((Device) tree.getSelection()[0].getData());
		} else {
			editSensors();
		}
	}

	/**
	 * Call when the item in the devices combo is selected. Update
	 * _dataStore.getCurrentDevice(), so it should be called before methods that
	 * depend on the current device.
	 */
	public void deviceSelected() {
		// The last combo entry stands for a new device. Example: with entries for two devices plus
		// that entry (three items), index 2 asks to create a device, provided the limit is not
		// reached.
		int selection = devicesCombo.getSelectionIndex();

		if (selection == devicesCombo.getItemCount() - 1 && _dataStore.getCurrentPdtFile().getDevices().size() < PdtFile.MAX_DEVICES_NUM) {
			MessageBox messageBox = new MessageBox(shlIntelrIsh, SWT.ICON_QUESTION | SWT.YES | SWT.NO);
			messageBox.setText("Creating a new device");
			messageBox.setMessage("You are about to create a new device. Do you want to continue?");
			if (messageBox.open() != SWT.YES) {
				return;
			}

			_dataStore.createNewDefaultDevice();
			setModified();
		}

		// The combo index becomes the current device index, which includes a device just created.
		_dataStore.setCurrentDevice(selection);
		fillData();
		refresh();
	}

	/**
	 * Revalidate the current PDT and refresh the tree with the data.
	 */
	public void fillData() {
		// Revalidates first, so that the tree labels and icons show the current issues.
		DataStore.getInstance().getCurrentPdtFile().checkValidity();

		treeViewer.refresh();
		// Delete is disabled until the next selection handling enables it again.
		setDeleteEnablement(false);
	}

	/**
	 * Confirms discarding changes, closes every SensorModifier (any refusal aborts), and then
	 * replaces the data with a fresh PDT. A fixed output path from the command line is kept as the
	 * new PDT's path.
	 */
	public void newFile() {

		if (_modified) {
			MessageBox messageBox = new MessageBox(shlIntelrIsh, SWT.ICON_WARNING | SWT.OK | SWT.CANCEL);
			messageBox.setText("Creating a new PDT file");
			messageBox.setMessage("Some changes will be lost. Are you sure that you want to continue?");
			if (messageBox.open() != SWT.OK) {
				return;
			}
		}

		try {
			closeAllSensorModifiers();
		} catch (CancellationException e) {
			return;
		}

		String _oldPath = _dataStore.getCurrentPdtFile().getPath();

		clearDataAndCreatePdt(true);
		if (_isArgsGivenOutputPath) {
			_dataStore.getCurrentPdtFile().setPath(_oldPath);
		}

		setDeleteEnablement(false);
		refresh();
		treeViewer.expandAll();
		// Reset after refresh(), since a new PDT starts as unmodified.
		_modified = false;
		updateStatus("New PDT file.");
	}

	/**
	 * Set the enablement of the delete button. The button should be enabled
	 * only if there are sensors and/or devices currently selected and if one or
	 * more of the selected sensors does not have a modifier opened at the
	 * moment.
	 * 
	 * @param enable
	 *            true if there are sensors/devices to delete, otherwise false
	 */
	public void setDeleteEnablement(boolean enable) {

		// There's at least one device that is not selected
		boolean enableItem = getSelectedDevices().size() < _dataStore.getCurrentPdtFile().getDevices().size() && enable;

		// enableItem also requires at least one unselected device, so deleting can never remove
		// every device.
		if (mntmDeleteSelected != null && !mntmDeleteSelected.isDisposed())
			mntmDeleteSelected.setEnabled(enableItem);

		if (mntmTreeRightDelete != null && !mntmTreeRightDelete.isDisposed()) {
			mntmTreeRightDelete.setEnabled(enableItem);
		}
	}

	@Override
	public ArrayList<SensorModifier> getOpenedSensorModifiers() {
		// Returns the live list, not a copy, so callers see and change the same list.
		return _openedwindows;
	}

	@Override
	public void closeAllSensorModifiers() {
		// A copy is used because closing a modifier removes it from the list
		ArrayList<SensorModifier> toClose = new ArrayList<SensorModifier>(_openedwindows);
		// The first modifier that vetoes its close aborts the loop with CancellationException, and
		// the modifiers after it stay open.
		for (SensorModifier modifier : toClose) {
			modifier.shlSensorModifier.close();
			if (!modifier.shlSensorModifier.isDisposed()) { // In case the
															// canceled
															// was pressed
				throw new CancellationException();
			}
		}
	}

	@Override
	public void addSensor(Sensor sensor) {
		throw new UnsupportedOperationException();
	}

	/**
	 * imports the external sensors of the given input.
	 * 
	 * @param removeNonImportedSensors
	 *            whether the sensors that are not imported should be removed
	 */
	public void importSensors(String input, boolean removeNonImportedSensors) {
		// Failures are shown in a box and not rethrown, so loadEditor and importSensor go on after
		// a failed import.
		try {
			DataStore.getInstance().importSensors(input, removeNonImportedSensors, _dataStore.getCurrentPdtFile(), null);
		} catch (Exception e) {
			e.printStackTrace();
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					MessageBox messageBox = new MessageBox(shlIntelrIsh, SWT.ICON_ERROR | SWT.OK);
					messageBox.setText("Sensor Importing Failure");
					String msg = "Failed to load the sensors from the given path";
					if (e.getMessage() != null && !e.getMessage().isEmpty()) {
						msg += ": " + e.getMessage();
					}

					messageBox.setMessage(msg);
					messageBox.open();
				}
			});
		}
	}

	/**
	 * Opens an import window in order to get external files for importing.
	 * After that it imports the sensors of the chosen files or folder. The
	 * default import path is the folder of the current PDT, or else the saved
	 * working directory.
	 * 
	 * @param singleFile
	 *            whether files are chosen (true) or a folder (false)
	 */
	public void importSensor(boolean singleFile) {
		// Files mode allows several object files; folder mode takes one directory. Every path is
		// imported without removing other sensors. The PDT is marked modified even when an import
		// fails, and the working directory is saved from the first path.
		String[] path = null;

		File savedWorkingDir = UserPreferences.getInstance().getWorkingDirectory();
		String filterPath = _dataStore.getCurrentPdtFile() != null && _dataStore.getCurrentPdtFile().getPath() != null ? _dataStore.getCurrentPdtFile().getDirectoryPath() : (savedWorkingDir != null ? savedWorkingDir.getAbsolutePath() : ".");
		if (singleFile) {
			FileDialog dialog = new FileDialog(shlIntelrIsh, SWT.MULTI);
			dialog.setText("Import Sensor");
			dialog.setFilterPath(filterPath);
			String[] filterExt = { "*.o" };
			dialog.setFilterExtensions(filterExt);
			String firstFile = dialog.open();
			if (firstFile != null)
				path = dialog.getFileNames();

			if (path == null || path.length == 0)
				return;

			// FileDialog.getFileNames returns bare names, so each is joined to the dialog's filter
			// path to form a full path.
			for (int i = 0; i < path.length; i++) {
				path[i] = dialog.getFilterPath() + File.separator + path[i];
			}
		} else {
			DirectoryDialog dialog = new DirectoryDialog(shlIntelrIsh, SWT.OPEN);
			dialog.setText("Import Sensor");
			dialog.setFilterPath(filterPath);
			path = new String[1];
			path[0] = dialog.open();
			if (path[0] == null || path[0].isEmpty()) {
				return;
			}

		}

		for (int i = 0; i < path.length; i++) {
			importSensors(path[i], false);
		}

		setModified(); // might be changed while importing
		refresh();

		UserPreferences.getInstance().setWorkingDirectory(path[0]);
	}

	/**
	 * Change the location of a sensor.
	 * 
	 * @param down
	 *            true if the location should be down, false if up
	 */
	public void changeSensorLocation(boolean down) {
		// Moves the single selected sensor one step down (+1) or up (-1) within the current
		// device. Ctrl+Up and Ctrl+Down in the tree call it.
		Device device = _dataStore.getCurrentDevice();
		ArrayList<Sensor> selectedSensors = getSelectedSensors();
		if (selectedSensors.size() != 1) {
			return;
		}
		Sensor selectedSensor = getSelectedSensors().get(0);
		device.moveSensor(selectedSensor, down ? 1 : -1);

		setModified();
		refresh();
	}

	/**
	 * Create a right click context menu for tree
	 */
	public void createRightClickMenuItem() {
		// A new Menu replaces the tree's menu on each call. The items are disposed and rebuilt on
		// every showing, and refreshEnablement runs last so the new items get their enabled
		// states.
		final Menu rightMenu = new Menu(tree);
		tree.setMenu(rightMenu);

		rightMenu.addMenuListener(new MenuAdapter() {
			public void menuShown(MenuEvent e) {
				MenuItem[] items = rightMenu.getItems();
				for (int i = 0; i < items.length; i++) {
					items[i].dispose(); // dispose the old menu items
				}

				mntmTreeRightModify = new MenuItem(rightMenu, SWT.NONE);
				mntmTreeRightModify.setText("Edit Item");
				mntmTreeRightModify.addSelectionListener(new SelectionListener() {
					public void widgetSelected(SelectionEvent event) {
						if (tree.getSelectionCount() == 1) {
							if (tree.getSelection()[0].getData() instanceof Device) {
								editDevice((Device) tree.getSelection()[0].getData());
							} else if (tree.getSelection()[0].getData() instanceof Sensor) {
								editSensors();
							}
						}
					}

					public void widgetDefaultSelected(SelectionEvent event) {

					}
				});

				mntmTreeRightDelete = new MenuItem(rightMenu, SWT.NONE);
				mntmTreeRightDelete.setText("Delete Item(s)");
				mntmTreeRightDelete.addSelectionListener(new SelectionListener() {
					public void widgetSelected(SelectionEvent event) {
						deleteSelected();
					}

					public void widgetDefaultSelected(SelectionEvent event) {

					}
				});

				mntmTreeRightCloneSensor = new MenuItem(rightMenu, SWT.NONE);
				mntmTreeRightCloneSensor.setText("Clone Sensor");
				mntmTreeRightCloneSensor.addSelectionListener(new SelectionListener() {
					public void widgetSelected(SelectionEvent event) {
						cloneSensor();
					}

					public void widgetDefaultSelected(SelectionEvent event) {
					}
				});

				mntmTreeRightMoveDevice = new MenuItem(rightMenu, SWT.NONE);
				mntmTreeRightMoveDevice.setText("Move Sensor(s) to Device");
				mntmTreeRightMoveDevice.addSelectionListener(new SelectionListener() {
					public void widgetSelected(SelectionEvent event) {
						moveSensorsToDevice();
					}

					public void widgetDefaultSelected(SelectionEvent event) {
					}
				});

				// Separates the actions on the selection from the add and import actions.
				new MenuItem(rightMenu, SWT.SEPARATOR);

				mntmTreeRightAddPhysical = new MenuItem(rightMenu, SWT.NONE);
				mntmTreeRightAddPhysical.setText("Add Physical Sensor");
				mntmTreeRightAddPhysical.addSelectionListener(new SelectionListener() {
					public void widgetSelected(SelectionEvent event) {
						addNewPhysicalSensor();
					}

					public void widgetDefaultSelected(SelectionEvent event) {

					}
				});

				mntmTreeRightAddVirtual = new MenuItem(rightMenu, SWT.NONE);
				mntmTreeRightAddVirtual.setText("Add Virtual Sensor");
				mntmTreeRightAddVirtual.addSelectionListener(new SelectionListener() {
					public void widgetSelected(SelectionEvent event) {
						addNewVirtualSensor();
					}

					public void widgetDefaultSelected(SelectionEvent event) {

					}
				});

				mntmTreeRightImportSensor = new MenuItem(rightMenu, SWT.NONE);
				mntmTreeRightImportSensor.setText("Import Sensor(s)");
				mntmTreeRightImportSensor.addSelectionListener(new SelectionListener() {
					public void widgetSelected(SelectionEvent event) {
						importSensor(true);
					}

					public void widgetDefaultSelected(SelectionEvent event) {

					}
				});

				mntmTreeRightAddDevice = new MenuItem(rightMenu, SWT.NONE);
				mntmTreeRightAddDevice.setText("Add Device");
				mntmTreeRightAddDevice.addSelectionListener(new SelectionListener() {
					public void widgetSelected(SelectionEvent event) {
						addNewDevice();
					}

					public void widgetDefaultSelected(SelectionEvent event) {

					}
				});

				refreshEnablement();
			}
		});
	}

	/**
	 * Create contents of the window
	 */
	protected void createContents() {
		// Builds the whole window: the shell handlers, the menus, the device tree with drag and
		// drop, the lower status and button row, and the issues tab.
		shlIntelrIsh = new Shell(SWT.SHELL_TRIM);
		shlIntelrIsh.setImage(SWTResourceManager.getImage(MainWindow.class, "/resources/Intel.ico"));

		shlIntelrIsh.addShellListener(new ShellAdapter() {
			// Every activation, for example on return from a dialog, revalidates and refreshes the
			// whole window.
			public void shellActivated(ShellEvent e) {
				refresh();
			}

			// Closing asks about unsaved changes and then closes every SensorModifier. Setting
			// e.doit to false keeps the editor open when the user declines or a modifier refuses
			// to close.
			public void shellClosed(ShellEvent e) {
				// Closes and check whether the user wants to close the current
				// file or not in case of changes
				if (_modified) {
					MessageBox messageBox = new MessageBox(shlIntelrIsh, SWT.ICON_WARNING | SWT.OK | SWT.CANCEL);
					messageBox.setText("Closing the editor");
					messageBox.setMessage("Some changes will be lost. Are you sure that you want to close the application?");
					if (messageBox.open() != SWT.OK) {
						e.doit = false;
						return;
					}
				}
				// Closes all the open SensorModifiers
				ArrayList<SensorModifier> modifiers = new ArrayList<SensorModifier>(_openedwindows);
				for (SensorModifier modifier : modifiers) {
					modifier.shlSensorModifier.close();
					if (!modifier.shlSensorModifier.isDisposed()) { // In case
																	// the
																	// canceled
																	// was
																	// pressed
						e.doit = false;
						return;
					}
				}

				// Data is reset only once the close is certain.
				clearDataAndCreatePdt(true);
			}
		});

		shlIntelrIsh.setText(WINDOW_TITLE_TEXT);

		GuiUtils.setGridLayoutToComposite(shlIntelrIsh, 1);

		Menu menu = new Menu(shlIntelrIsh, SWT.BAR);
		shlIntelrIsh.setMenuBar(menu);

		MenuItem mntmFile = new MenuItem(menu, SWT.CASCADE);
		mntmFile.setText("File");

		Menu fileMenu = new Menu(mntmFile);
		mntmFile.setMenu(fileMenu);

		MenuItem mntmNewPdt = new MenuItem(fileMenu, SWT.NONE);
		mntmNewPdt.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				newFile();
			}
		});
		mntmNewPdt.setText("New");

		MenuItem mntmLoadPdtFile = new MenuItem(fileMenu, SWT.NONE);
		mntmLoadPdtFile.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				loadPDT();
			}
		});
		mntmLoadPdtFile.setText("Load");

		MenuItem mntmSave = new MenuItem(fileMenu, SWT.NONE);
		mntmSave.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A cancelled Save As is silently ignored here.
				try {
					quickSave();
				} catch (CancellationException cancelled) {
				}
			}
		});
		mntmSave.setText("Save");

		mntmSaveAs = new MenuItem(fileMenu, SWT.NONE);
		mntmSaveAs.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				try {
					saveFilesAs();
				} catch (CancellationException cancelled) {
					System.out.println("Saving operation was cancelled by user");
				}

			}
		});
		mntmSaveAs.setText("Save As");

		new MenuItem(fileMenu, SWT.SEPARATOR);

		MenuItem mntmPdtProperties = new MenuItem(fileMenu, SWT.NONE);
		mntmPdtProperties.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				new Properties(_dataStore, thisWindow).open();
			}
		});
		mntmPdtProperties.setText("Properties");

		new MenuItem(fileMenu, SWT.SEPARATOR);

		MenuItem mntmExit = new MenuItem(fileMenu, SWT.NONE);
		mntmExit.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				shlIntelrIsh.close();
			}
		});
		mntmExit.setText("Exit");

		MenuItem mntmEdit = new MenuItem(menu, SWT.CASCADE);
		mntmEdit.setText("Edit");

		Menu editMenu = new Menu(mntmEdit);
		mntmEdit.setMenu(editMenu);

		// Starts disabled; refreshEnablement enables it once a deletable selection exists.
		mntmDeleteSelected = new MenuItem(editMenu, SWT.NONE);
		mntmDeleteSelected.setEnabled(false);
		mntmDeleteSelected.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				deleteSelected();
			}
		});
		mntmDeleteSelected.setText("Delete Selection");

		MenuItem mntmBoardConfiguration = new MenuItem(editMenu, SWT.CASCADE);
		mntmBoardConfiguration.setText("Board Configuration");

		mntmBdt = new Menu(mntmBoardConfiguration);
		mntmBoardConfiguration.setMenu(mntmBdt);

		mntmManageIcBoard = new MenuItem(mntmBdt, SWT.NONE);
		mntmManageIcBoard.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				BoardDescriptionTableEditor editor = new BoardDescriptionTableEditor(DataStore.getInstance(), thisWindow);
				editor.open();
			}
		});
		mntmManageIcBoard.setText("Manage I2C Board Configuration");

		mntmHostInterfaceheci = new MenuItem(mntmBdt, SWT.NONE);
		mntmHostInterfaceheci.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				HeciConfiguration heci = new HeciConfiguration(thisWindow);
				heci.open();
			}
		});
		mntmHostInterfaceheci.setText("Manage Host Interface (HECI) Configuration");

		mntmManageFormFactor = new MenuItem(mntmBdt, SWT.NONE);
		mntmManageFormFactor.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				FormFactor formFactor = new FormFactor(thisWindow);
				formFactor.open();
			}
		});
		mntmManageFormFactor.setText("Manage Form Factor");

		mntmPlatformId = new MenuItem(mntmBdt, SWT.NONE);
		mntmPlatformId.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				PlatformId platformId = new PlatformId(thisWindow);
				platformId.open();
			}
		});
		mntmPlatformId.setText("Manage Platform Id");

		MenuItem mntmNewItem = new MenuItem(editMenu, SWT.NONE);
		mntmNewItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				new TelviNoGui(DataStore.getInstance().getTelviNoData(), thisWindow).open();
			}
		});
		mntmNewItem.setText("Manage Debug Configuration");

		mntmCalibration = new MenuItem(editMenu, SWT.NONE);
		mntmCalibration.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				openEditCalibrationWindow();
			}
		});
		mntmCalibration.setText("Manage Device Calibrations");

		mntmManageCustomDataEntry = new MenuItem(editMenu, SWT.NONE);
		mntmManageCustomDataEntry.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				new CustomDataEntry(DataStore.getInstance(), thisWindow).open();
			}
		});
		mntmManageCustomDataEntry.setText("Manage Custom Data Entry");

		// Created only in the run mode that isFdkRun reports, so mntmRestoreIgnored stays null
		// otherwise, and refreshEnablement checks for that.
		if (DataStore.getInstance().isFdkRun()) { // In case run from FDK's
													// tool, optionally.
			mntmRestoreIgnored = new MenuItem(editMenu, SWT.NONE);
			mntmRestoreIgnored.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					if (_dataStore.getCurrentPdtFile() == null) {
						return;
					}

					// Every ignored issue becomes active again, and refresh() revalidates and
					// redraws.
					_dataStore.getCurrentPdtFile().clearAllIgnroedIssues();

					refresh();
				}
			});
			mntmRestoreIgnored.setText("Restore All Ignored Issues");
		}

		MenuItem mntmAdd = new MenuItem(menu, SWT.CASCADE);
		mntmAdd.setText("Add");

		Menu addMenu = new Menu(mntmAdd);
		mntmAdd.setMenu(addMenu);

		mntmAddDevice = new MenuItem(addMenu, SWT.NONE);
		mntmAddDevice.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				addNewDevice();
			}
		});
		mntmAddDevice.setText("Add Device");

		MenuItem menuItem = new MenuItem(addMenu, SWT.SEPARATOR);
		menuItem.setText("Sensors");

		mntmAddPhysicalSensor = new MenuItem(addMenu, SWT.NONE);
		mntmAddPhysicalSensor.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				addNewPhysicalSensor();
			}
		});
		mntmAddPhysicalSensor.setText("Add Physical Sensor");

		mntmAddVirtualSensor = new MenuItem(addMenu, SWT.NONE);
		mntmAddVirtualSensor.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				addNewVirtualSensor();
			}
		});
		mntmAddVirtualSensor.setText("Add Virtual Sensor");

		mntmImportSensor = new MenuItem(addMenu, SWT.NONE);
		mntmImportSensor.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				importSensor(true);
			}
		});
		mntmImportSensor.setText("Import Sensor(s)");

		MenuItem mntmAbout = new MenuItem(menu, SWT.CASCADE);
		mntmAbout.setText("About");

		Menu aboutMenu = new Menu(mntmAbout);
		mntmAbout.setMenu(aboutMenu);

		MenuItem mntmAboutGalveRen = new MenuItem(aboutMenu, SWT.NONE);
		mntmAboutGalveRen.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				new About().open();
			}
		});
		mntmAboutGalveRen.setText("About Intel" + (char) 0x00AE + " Integrated Sensor Solution PDT Editor");

		// Handles the resizing of a column of the table tree viewer
		ControlAdapter resizeColHandler = new ControlAdapter() {
			public void controlResized(ControlEvent event) {
				// Enforce a minimum column width
				if (((TreeColumn) event.getSource()).getWidth() < GuiUtils.MINIMAL_COL_WIDTH) {
					((TreeColumn) event.getSource()).setWidth(GuiUtils.MINIMAL_COL_WIDTH);
				}
			}
		};

		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		shlIntelrIsh.setLayout(layout);

		// Hidden by exclude until silent validation finds issues. The spans exceed the single grid
		// column that layout.numColumns sets.
		mainMessage = new Text(shlIntelrIsh, SWT.BORDER | SWT.MULTI);
		GridData mainMessageLayoutData = new GridData();
		mainMessageLayoutData.verticalSpan = 10;
		mainMessageLayoutData.horizontalSpan = 5; // Span all!
		mainMessageLayoutData.horizontalAlignment = GridData.FILL;
		mainMessageLayoutData.grabExcessHorizontalSpace = true;
		mainMessageLayoutData.exclude = true;
		mainMessage.setLayoutData(mainMessageLayoutData);
		mainMessage.setEditable(false);
		mainMessage.setBackground(SWTResourceManager.getColor(SWT.COLOR_INFO_BACKGROUND));

		sashForm = new SashForm(shlIntelrIsh, SWT.VERTICAL);
		GridData sashFormLayoutData = new GridData();
		sashFormLayoutData.verticalAlignment = GridData.FILL;
		sashFormLayoutData.verticalSpan = 5;
		sashFormLayoutData.horizontalSpan = 5;
		sashFormLayoutData.grabExcessVerticalSpace = true;
		sashFormLayoutData.horizontalAlignment = GridData.FILL;
		sashFormLayoutData.grabExcessHorizontalSpace = true;
		sashForm.setLayoutData(sashFormLayoutData);

		treeViewer = new TreeViewer(sashForm, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI); // All
																						// rows
																						// are
																						// full
																						// selection
																						// +
																						// can
																						// multiselect
		tree = treeViewer.getTree();
		tree.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				treeSelectedActions();
			}
		});
		// Focus alone, without a selection change, also updates the menus and issues, so the open
		// state of modifiers is current.
		tree.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent event) {
				// Because we need to create the menu every time the focus is
				// received for more updated options (like the related sensor
				// modifier of the sensor is still open or not)
				treeSelectedActions();
			}
		});
		tree.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				// Delete works on the whole selection. Ctrl+Up/Down needs a single row; the moved
				// object is then selected again, because the refresh rebuilds the tree items.
				if (e.keyCode == SWT.DEL) {
					deleteSelected();
				} else if ((e.stateMask & SWT.CTRL) == SWT.CTRL && tree.getSelectionCount() == 1) {
					Object selectedObject = tree.getSelection()[0].getData();
					if (e.keyCode == SWT.ARROW_UP) {
						changeSensorLocation(false);
					} else if (e.keyCode == SWT.ARROW_DOWN) {
						changeSensorLocation(true);
					}
					selectItem(selectedObject);
				}
			}
		});
		tree.addMouseListener(new MouseAdapter() {

			public void mouseDoubleClick(MouseEvent event) {
				onTreeDoubleClick(event);
			}
		});
		tree.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		tree.setLinesVisible(true);
		tree.setHeaderVisible(true);
		tree.setLocation(11, 10);
		formToolkit.paintBordersFor(tree);

		final TreeViewerColumn firstColumnViewer = new TreeViewerColumn(treeViewer, SWT.NONE);
		final TreeColumn firstColumn = firstColumnViewer.getColumn();
		firstColumn.setWidth(180);

		final TreeViewerColumn secondColumnViewer = new TreeViewerColumn(treeViewer, SWT.NONE);
		final TreeColumn secondColumn = secondColumnViewer.getColumn();
		secondColumn.setWidth(200);

		final TreeViewerColumn thirdColumnViewer = new TreeViewerColumn(treeViewer, SWT.NONE);
		final TreeColumn thirdColumn = thirdColumnViewer.getColumn();
		thirdColumn.setWidth(150);

		final TreeViewerColumn fourthColumnViewer = new TreeViewerColumn(treeViewer, SWT.NONE);
		final TreeColumn fourthColumn = fourthColumnViewer.getColumn();
		fourthColumn.setWidth(60);

		final TreeViewerColumn fifthColumnViewer = new TreeViewerColumn(treeViewer, SWT.NONE);
		final TreeColumn fifthColumn = fifthColumnViewer.getColumn();
		fifthColumn.setWidth(142);

		final TreeViewerColumn sixthColumnViewer = new TreeViewerColumn(treeViewer, SWT.NONE);
		final TreeColumn sixthColumn = sixthColumnViewer.getColumn();
		sixthColumn.setWidth(125);

		final TreeViewerColumn seventhColumnViewer = new TreeViewerColumn(treeViewer, SWT.NONE);
		final TreeColumn seventhColumn = seventhColumnViewer.getColumn();
		seventhColumn.setWidth(100);

		final TreeViewerColumn eighthColumnViewer = new TreeViewerColumn(treeViewer, SWT.NONE);
		final TreeColumn eighthColumn = eighthColumnViewer.getColumn();
		eighthColumn.setWidth(100);

		final TreeViewerColumn ninthColumnViewer = new TreeViewerColumn(treeViewer, SWT.NONE);
		final TreeColumn ninthColumn = ninthColumnViewer.getColumn();
		ninthColumn.setWidth(110);

		final TreeViewerColumn tenthColumnViewer = new TreeViewerColumn(treeViewer, SWT.NONE);
		final TreeColumn tenthColumn = tenthColumnViewer.getColumn();
		tenthColumn.setWidth(110);

		// Header texts come from PdtLabelProvider by column index, 0 to 9, in the same order as
		// the columns created above.
		firstColumn.setText(PdtLabelProvider.getColumnHeader(0));
		secondColumn.setText(PdtLabelProvider.getColumnHeader(1));
		thirdColumn.setText(PdtLabelProvider.getColumnHeader(2));
		fourthColumn.setText(PdtLabelProvider.getColumnHeader(3));
		fifthColumn.setText(PdtLabelProvider.getColumnHeader(4));
		sixthColumn.setText(PdtLabelProvider.getColumnHeader(5));
		seventhColumn.setText(PdtLabelProvider.getColumnHeader(6));
		eighthColumn.setText(PdtLabelProvider.getColumnHeader(7));
		ninthColumn.setText(PdtLabelProvider.getColumnHeader(8));
		tenthColumn.setText(PdtLabelProvider.getColumnHeader(9));

		firstColumn.addControlListener(resizeColHandler);
		secondColumn.addControlListener(resizeColHandler);
		thirdColumn.addControlListener(resizeColHandler);
		fourthColumn.addControlListener(resizeColHandler);
		fifthColumn.addControlListener(resizeColHandler);
		sixthColumn.addControlListener(resizeColHandler);
		seventhColumn.addControlListener(resizeColHandler);
		eighthColumn.addControlListener(resizeColHandler);
		ninthColumn.addControlListener(resizeColHandler);
		tenthColumn.addControlListener(resizeColHandler);

		treeViewer.setContentProvider(new PdtContentProvider());
		treeViewer.setLabelProvider(new PdtLabelProvider());

		// The DataStore is the viewer's root; the content provider derives the PDT, device and
		// sensor rows from it.
		treeViewer.setInput(DataStore.getInstance()); // the whole tree

		// Drag and drop support (move sensors between positions and devices)
		Transfer[] types = new Transfer[] { TextTransfer.getInstance() };
		int operations = DND.DROP_MOVE | DND.DROP_LINK | DND.DROP_COPY;
		DragSource source = new DragSource(tree, operations);
		source.setTransfer(types);
		final TreeItem[] dragSourceItem = new TreeItem[1];
		source.addDragListener(new DragSourceListener() {
			public void dragStart(DragSourceEvent event) {
				TreeItem[] selection = tree.getSelection();
				// Only one row can be dragged, and only a sensor row without children.
				if (selection.length == 1 && selection[0].getItemCount() == 0 && selection[0].getData() instanceof Sensor) {

					event.doit = true;
					dragSourceItem[0] = selection[0];
				} else {
					event.doit = false;
				}
			}

			public void dragSetData(DragSourceEvent event) {
				event.data = dragSourceItem[0].getText();
			}

			public void dragFinished(DragSourceEvent event) {
				// The source item is disposed only on a move, and the reference is cleared after
				// every drag.
				if (event.detail == DND.DROP_MOVE) {
					dragSourceItem[0].dispose();
				}
				dragSourceItem[0] = null;
			}
		});

		DropTarget target = new DropTarget(tree, operations);
		target.setTransfer(types);
		target.addDropListener(new DropTargetAdapter() {
			// Keeps physical sensors ahead of virtual ones. With device sensors [P1, P2, V1], a
			// physical sensor dragged onto V1 may only go before it, a virtual one only after P2,
			// and a virtual sensor over P1 gets no insert mark.
			public void dragOver(DropTargetEvent event) {
				event.feedback = DND.FEEDBACK_EXPAND | DND.FEEDBACK_SCROLL;
				if (event.item != null) {
					TreeItem item = (TreeItem) event.item;
					Sensor draggedSensor = (Sensor) dragSourceItem[0].getData();
					if (item.getData() instanceof Sensor) {
						Sensor targetSensor = (Sensor) item.getData();
						Point pt = display.map(null, tree, event.x, event.y);
						Rectangle bounds = item.getBounds();
						Sensor lastPhysicalSensor = null;
						Sensor firstVirtualSensor = null;

						// Find the last physical sensor and first virtual
						// sensor of this device for later
						for (Sensor tempSensor : ((Device) item.getParentItem().getData()).getSensors()) {
							if (!tempSensor.getLuid().getIsPhysical()) { // Virtual sensor
								firstVirtualSensor = tempSensor;
								break;
							}

							lastPhysicalSensor = tempSensor;
						}

						if (draggedSensor.getLuid().getIsPhysical() == targetSensor.getLuid().getIsPhysical()) {
							// The upper half of a row means before, the lower half after. Example:
							// a row at y=40 with height 20 splits at y=50.
							if (pt.y < bounds.y + bounds.height / 2) {
								event.feedback |= DND.FEEDBACK_INSERT_BEFORE;
							} else {
								event.feedback |= DND.FEEDBACK_INSERT_AFTER;
							}
							return;
						}

						// There two less options because of the issue of making
						// the physical sensors be always before the virtual
						// sensors

						if (draggedSensor.getLuid().getIsPhysical() && targetSensor.equals(firstVirtualSensor)) {
							event.feedback |= DND.FEEDBACK_INSERT_BEFORE;
						} else {
							if (!draggedSensor.getLuid().getIsPhysical() && targetSensor.equals(lastPhysicalSensor)) {
								event.feedback |= DND.FEEDBACK_INSERT_AFTER;
							}
						}
					} else if (item.getData() instanceof Device) {
						// Allow inserting a sensor into a device (and make it first) if:
						// 1) The device is empty
						// 2) The dragged sensor is a physical sensor
						// 3) The first sensor of the target device is virtual,
						// and so is the dragged sensor
						if (item.getItems().length == 0 || draggedSensor.getLuid().getIsPhysical() || ((!((Device) item.getData())
								.getSensor(0).getLuid().getIsPhysical()) && (!draggedSensor.getLuid().getIsPhysical()))) {
							event.feedback |= DND.FEEDBACK_INSERT_AFTER;
						}
					}
				}
			}

			public void drop(DropTargetEvent event) {
				// Starts as DROP_NONE, and this method never changes it.
				event.detail = DND.DROP_NONE;

				if (event.data == null)
					return;

				if (event.item == null)
					return;

				TreeItem targetItem = (TreeItem) event.item;
				Point pt = display.map(null, tree, event.x, event.y);
				Rectangle bounds = targetItem.getBounds();
				TreeItem targetParent = targetItem.getParentItem();
				int sourceIndex = dragSourceItem[0].getParentItem().indexOf(dragSourceItem[0]);
				Sensor sourceSensor = (Sensor) dragSourceItem[0].getData();

				// The source and target devices are looked up in the current PDT's device list by
				// equals, using the data of the tree rows.
				ArrayList<Device> storeDevices = _dataStore.getDevicesOfCurrentPdt();

				Device sourceDevice = null;
				Device targetDevice = null;

				// Sensor On sensor
				if (targetParent != null && targetParent.getData() instanceof Device) {

					Sensor targetSensor = (Sensor) targetItem.getData();
					int index = targetParent.indexOf(targetItem);

					// finding
					for (Device device : storeDevices) {
						if (device.equals((Device) dragSourceItem[0].getParentItem().getData())) {
							sourceDevice = device;
						}

						if (device.equals((Device) targetParent.getData())) {
							targetDevice = device;
						}
					}

					if (sourceDevice == null || targetDevice == null)
						return;

					// Within the same device, removing the source shifts later rows up by one.
					// Example: [A, B, C], A dragged onto C's lower half: index 2 becomes 1, the
					// lower half adds 1, and removing A then inserting at 2 gives [B, C, A].
					if (sourceDevice.equals(targetDevice) && sourceIndex < index) {
						index--;
					}

					Sensor lastPhysicalSensor = null;
					Sensor firstVirtualSensor = null;

					// find the last physical sensor and first virtual sensor of this device for later
					for (Sensor tempSensor : targetDevice.getSensors()) {
						if (!tempSensor.getLuid().getIsPhysical()) {
							firstVirtualSensor = tempSensor;
							break;
						}
						lastPhysicalSensor = tempSensor;
					}

					// A physical sensor dropped on the first virtual one goes right before it,
					// whichever half was hit.
					if (sourceSensor.getLuid().getIsPhysical() && firstVirtualSensor != null && firstVirtualSensor.equals(targetSensor)) { // Insert
																																			// before
						// Do not increase the index
					} else if (!sourceSensor.getLuid().getIsPhysical() && lastPhysicalSensor != null && lastPhysicalSensor.equals(targetSensor)) {
						// A virtual sensor dropped on the last physical one goes right after it,
						// whichever half was hit.
						index++; // Insert after
					} else {
						// Elsewhere, the sensor types must match, and the drop half picks the
						// side.
						if (sourceSensor.getLuid().getIsPhysical() != ((Sensor) targetItem.getData()).getLuid().getIsPhysical())
							return; // Not dropped in the same type in the
									// middle

						if (pt.y > bounds.y + bounds.height / 2)
							index++;
					}

					if (sourceDevice.equals(targetDevice)) {
						sourceDevice.removeSensor(sourceSensor);
						sourceDevice.addSensor(index, sourceSensor);
					} else {
						sourceDevice.removeSensor(sourceSensor);
						targetDevice.addSensor(index, sourceSensor);
					}

					treeViewer.refresh();
					setModified();
					return;
				}

				// sensor on device
				else if (targetItem.getData() instanceof Device) {

					for (Device device : storeDevices) {
						if (device.equals((Device) dragSourceItem[0].getParentItem().getData())) {
							sourceDevice = device;
						}

						if (device.equals((Device) targetItem.getData())) {
							targetDevice = device;
						}
					}

					// An empty device receives the sensor at the end. A non-empty one receives it
					// at index 0 under the same rule as dragOver; any other case changes nothing
					// but still refreshes.
					if (targetDevice != null) { // No else because if
												// sourceDevice is
												// also null, we should
												// immediately fail.
						if (targetItem.getItems().length == 0) { // Dropping on empty device
							sourceDevice.removeSensor(sourceSensor);
							targetDevice.addSensor(sourceSensor);
						} else {
							// Drop it on the top of the device if the sensor is physical,
							// or if both the sensor and the first sensor of the device are virtual
							if ((sourceSensor.getLuid().getIsPhysical()) || ((!targetDevice.getSensor(0).getLuid().getIsPhysical())
									&& (!sourceSensor.getLuid().getIsPhysical()))) {
								sourceDevice.removeSensor(sourceSensor);
								targetDevice.addSensor(0, sourceSensor);
							}

						}
					}
				} else
					return;

				treeViewer.refresh();
				setModified();
			}
		});

		// Three columns: the status bar, then the Save button, then the composite holding Save and
		// Close.
		Composite lowerComposite = new Composite(shlIntelrIsh, SWT.NONE);
		GridLayout better_layout = new GridLayout();
		better_layout.numColumns = 3;
		lowerComposite.setLayout(better_layout);
		GridData lowerCompositeLayoutData = new GridData();
		lowerCompositeLayoutData.horizontalAlignment = GridData.FILL;
		lowerComposite.setLayoutData(lowerCompositeLayoutData);

		statusBar = new Text(lowerComposite, SWT.BORDER | SWT.SHADOW_NONE);
		statusBar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, 1, 1));
		statusBar.setEditable(false);
		statusBar.setBackground(SWTResourceManager.getColor(SWT.COLOR_WIDGET_LIGHT_SHADOW));
		statusBar.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.NORMAL));
		statusBar.setText("Status bar");

		final Composite saveBtnComposite = new Composite(lowerComposite, SWT.NONE);
		Button btnSave = new Button(saveBtnComposite, SWT.NONE);
		btnSave.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				try {
					quickSave();
				} catch (CancellationException cancelled) {

				}
			}
		});
		formToolkit.adapt(btnSave, true, true);
		btnSave.setText("Save");

		continueNoteComposite = new Composite(lowerComposite, SWT.NONE);

		saveAndCloseButton = new Button(continueNoteComposite, SWT.NONE);
		saveAndCloseButton.setSize(118, 24);
		formToolkit.adapt(saveAndCloseButton, true, true);

		// Saves first; a cancelled or refused Save As keeps the window open. In silent validation
		// with active issues left, the user must confirm before the shell closes and the close
		// handler runs.
		saveAndCloseButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {

				try {
					quickSave();
					if (_silentValidation && _dataStore.getCurrentPdtFile() != null && _dataStore.getCurrentPdtFile().hasActiveIssues()) {
						MessageBox messageBox = new MessageBox(shlIntelrIsh, SWT.ICON_WARNING | SWT.YES | SWT.NO);
						messageBox.setText("Unresolved Issues");
						messageBox.setMessage("There are some unresolved issues. Are you sure you want to continue?");
						if (messageBox.open() != SWT.YES) {
							return;
						}
					}
				} catch (CancellationException cancelled) {
					return;
				}

				shlIntelrIsh.close();
			}
		});
		saveAndCloseButton.setText("Save and Close");

		// Tab order runs through the buttons before the read-only status bar.
		lowerComposite.setTabList(new Control[] { saveBtnComposite, continueNoteComposite, statusBar });

		TabFolder tabFolder = new TabFolder(sashForm, SWT.NONE);
		formToolkit.adapt(tabFolder);
		formToolkit.paintBordersFor(tabFolder);

		TabItem tbtmIssuestree = new TabItem(tabFolder, SWT.NONE);
		tbtmIssuestree.setText("Issues");

		issuesTreeViewer = new TreeViewer(tabFolder, SWT.BORDER);

		issuesTreeViewer.setContentProvider(new IssuesContentProvider());
		issuesTreeViewer.setLabelProvider(new IssuesLabelProvider());

		issuesTree = issuesTreeViewer.getTree();
		issuesTree.addMouseTrackListener(new MouseTrackAdapter() {
			@Override
			public void mouseHover(MouseEvent event) {
				// Any earlier balloon is hidden first, so hovering never stacks tooltips.
				if (issueTooltip != null) { // Hide old tooltip (if an item was hovered)
					issueTooltip.setVisible(false);
					issueTooltip = null;
				}

				TreeItem item = issuesTree.getItem(new Point(event.x, event.y));
				if (item == null) { // Nothing is hovered
					return;
				}

				if (getIssueDescription(item).length() > 0) {
					// The balloon is placed 5 pixels right of and below the pointer on the screen.
					// Focus returns to the issues tree so the balloon does not keep keyboard
					// focus.
					Point MouseLocation = new Point(((int) MouseInfo.getPointerInfo().getLocation().getX() + 5), ((int) MouseInfo.getPointerInfo().getLocation()
							.getY()) + 5);
					issueTooltip = GuiUtils.showToolTip(shlIntelrIsh, MouseLocation, getIssueDescription(item), SWT.BALLOON, false);
					
					/* Focus tree again */
					issuesTree.setFocus();
				}
			}
		});
		issuesTree.addMouseListener(new MouseAdapter() {
			public void mouseDoubleClick(MouseEvent event) {
				fixSelectedIssue();
			}

			@Override
			public void mouseUp(MouseEvent event) {
			}
		});
		issuesTree.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
			}
		});
		// Runs for each painted cell. It draws a line through the middle of the cell's text, as
		// wide as the text, for rows marked with STRIKE_OUT_KEY.
		issuesTree.addListener(SWT.PaintItem, new Listener() {
			// Strike out the text of the items that shapeIssueItem marked
			public void handleEvent(Event event) {
				TreeItem item = (TreeItem) event.item;
				if (item.getData(STRIKE_OUT_KEY) != null) {
					Rectangle bounds = item.getTextBounds(event.index);
					int y = bounds.y + bounds.height / 2;
					event.gc.drawLine(bounds.x, y, bounds.x + event.gc.textExtent(item.getText(event.index)).x, y);
				}
			}
		});
		issuesTree.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));

		tbtmIssuestree.setControl(issuesTree);
		formToolkit.paintBordersFor(issuesTree);
		// Splits the vertical sash 5:2, so the device tree gets five sevenths of the height and
		// the issues tab two sevenths.
		sashForm.setWeights(new int[] { 5, 2 });

		// Adaptations that are required because of different window sizes and resolutions
		int longButtonWidth = (int) ((GuiUtils.getButtonWidth(saveAndCloseButton)) * 1.5);
		int shortButtonWidth = (GuiUtils.getButtonWidth(btnSave));
		int buttonHeight = (int) (GuiUtils.getPixelSizeHeight(shlIntelrIsh) * 1.5);
		saveAndCloseButton.setSize(longButtonWidth, buttonHeight);
		btnSave.setSize(shortButtonWidth, buttonHeight);
		// Fixed initial size, centred on the display by GuiUtils.getMiddleLocation.
		shlIntelrIsh.setSize(964, 679);
		shlIntelrIsh.setLocation(GuiUtils.getMiddleLocation(shlIntelrIsh, display));

		initDataBindings();
	}

	/**
	 * Returns an empty binding context; no bindings are registered here.
	 */
	protected DataBindingContext initDataBindings() {
		DataBindingContext bindingContext = new DataBindingContext();

		return bindingContext;
	}

	@Override
	public void selectSensor(Sensor sensor) {
		// Selecting a sensor also runs treeSelectedActions through selectItem.
		selectItem(sensor);
	}

	/**
	 * Set the check issue status so the GUI inner fields keep the needed info.
	 * @param chechIssue - boolean
	 */
	public void setCheckIssue(boolean chechIssue) {
		// Must be set before open(). loadEditor then stops after validation and records the result
		// in the two flags read below.
		this._checkIssue = chechIssue;
	}

	/**
	 * Return if pdt contains issue
	 * @return _pdtContainsIssue
	 */
	public boolean getPdtContainsIssue() {
		return _pdtContainsIssue;
	}

	/**
	 * Return if pdt contains critical issue
	 * @return _pdtContainsCriticalIssue
	 */
	public boolean getPdtContainsCriticalIssue() {
		return _pdtContainsCriticalIssue;
	}

	/**
	 * Set the invalid pdt check status so the GUI inner fields keep the needed info.
	 * @param checkInvalidPdt - boolean
	 */
	public void setCheckInvalidPdt(boolean checkInvalidPdt) {
		// Must be set before open(). Load failures then set _isInvalidPdt instead of showing
		// message boxes, and loadEditor stops right after validation.
		this._check_invalid_pdt = checkInvalidPdt;
	}

	/**
	 * Return if file is invalid.
	 * @return _isInvalidPdt
	 */
	public boolean getIsInvalidPdt(){
		return _isInvalidPdt;
	}

}
