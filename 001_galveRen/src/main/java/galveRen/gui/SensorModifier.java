/*
 * Provides an SWT dialog for creating or editing one sensor of a device: its identity (type,
 * vendor, model, instance, flags), GUID, bus, GPIO, calibration or configuration payload, and, for
 * virtual sensors, its dependency table. `open()` builds the widgets, loads name lists from the
 * `InformationStore`, copies the sensor's values into the widgets, applies any queued highlights,
 * then runs the event loop until the shell is disposed. Widget listeners rebuild a `Luid` from the
 * fields through `getSensorLuidFromFields` and refresh the dependent buttons and table. OK runs
 * `saveSensorData`, which validates, writes the payloads back into the sensor, and reports to the
 * `SensorModifierOpener` parent. Setters such as `setFixDescription`, the `highlight*` methods,
 * `markFlagsModified` and `setBusInfoFromMetadata` only take effect if called before `open()`.
 */
package galveRen.gui;

import entity.SensorEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import manager.utils.ManagerEnums;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.jface.databinding.swt.SWTObservables;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolTip;
import org.eclipse.wb.swt.SWTResourceManager;

import galveRen.DataStore;
import galveRen.Device;
import galveRen.InformationStore;
import galveRen.Luid;
import galveRen.PdtUpdateModes;
import galveRen.Sensor;
import galveRen.gui.calibration.CalibrationEditorOpener;
import galveRen.payloads.BusPayload;
import galveRen.payloads.GpioPayload;
import galveRen.payloads.GuidPayload;
import galveRen.payloads.PayloadUtils;
import galveRen.payloads.calibrations.CalibrationPayload;
import galveRen.payloads.calibrations.VirtualAcclCalibrationPayload;
import galveRen.payloads.calibrations.VirtualGyroCalibrationPayload;
import galveRen.payloads.calibrations.VirtualMagCalibrationPayload;
import galveRen.payloads.configurations.ConfigurationPayload;
import galveRen.validation.Issue;

import resources.CustomSpinner;

/**
 * Acts as the opener for calibration and configuration editors: those windows hand their result
 * back through `addNewCalibration`, `addNewConfiguration` and `refreshCalibrationData`. The
 * working copies are held in `_calibration` and `_configuration` until OK writes them into the
 * sensor.
 */
public class SensorModifier implements CalibrationEditorOpener {

    /**
     * Shown in the calibration group whenever neither a calibration nor a configuration payload is
     * held.
     */
    private static final String NO_CALIBRATION_TEXT = "No calibration or configuration data.";

    private static final String NEW_CALIBRATION_TEXT = "New Calibration";

    private static final String MODIFY_CALIBRATION_TEXT = "Modify Calibration";

    private static final String NEW_CONFIGURATION_TEXT = "New Configuration";

    private static final String MODIFY_CONFIGURATION_TEXT = "Modify Configuration";
    
     /**
      * Added as the last item of the sensor type, vendor and model combos.
      * `onBasicInfoFieldSelection` recognises it by its index, the last one, and not by comparing
      * text.
      */
     private static final String CUSTOM_VALUE_TEXT = "Custom value...";


    /**
     * Used both as the tooltip of the update-mode "?" button and as the body of the dialog that
     * button opens.
     */
    private static final String CALIBRATION_UPDATE_INFO_MESSAGE
            = "Upon updating your platform's PDT:\n"
            + "Keep: The calibration data entered here should be ignored; the calibration data already on the platform will be kept.\n"
            + "Overwrite: The calibration data entered here should overwrite the calibration data currently on the platform.\n"
            + "Append: The calibration data entered here will be ignored if there is already calibration data on the platform, otherwise "
            + "will be appended to the sensor if there is no calibration data on the platform.\n";

    private Display display;

    /**
     * Created in `createContents`. Every message box in this class uses it as parent, and its
     * disposal ends the loop in `open()`.
     */
    protected Shell shlSensorModifier;

    /**
     * Lets anonymous listeners pass the outer instance to the parent when the shell closes.
     */
    protected SensorModifier _thisModifier = this;
    /**
     * The sensor being edited. It is null for a new sensor until `saveSensorData` succeeds, after
     * which it holds the created sensor.
     */
    private Sensor _sensor;

    /**
     * Template for a new sensor. `fillSensorData` shows its values, and `saveSensorData` copies
     * its metadata into the created sensor.
     */
    private Sensor _initialValuesHolder = null;

    private Device _device;
    /**
     * Working copy of the calibration payload, cloned from the sensor, so edits stay local until
     * OK replaces the sensor's payload.
     */
    private CalibrationPayload _calibration = null;
    private SensorModifierOpener _parent;
    private InformationStore infoStore = null;

    /**
     * Working copy of the configuration payload. When it is non-null it takes precedence over
     * `_calibration` in `refreshCalibrationData`, which then disables the calibration buttons.
     */
    private ConfigurationPayload _configuration;
    private CustomSpinner txtInstance;
    private Label lblSensorTypeId;
    private Label lblSensorModelId;
    private Label lblVendorId;
    private Label lblInstance;

    private Label lblIsPhysicalSensor;
    private Label lblCalibrationType;
    private Label lblUponPdtUpdate;

    private Group grpBasicDetails;
    private Group grpFlags;
    private Group grpBus;
    private Button chbWakeable;

    private Button chbCalibrated;
    private Button chbIsPhysical;
    private Button chbMsExt;
    private Button chbAndroidExt;
    private Button chbSyntethic;
    private Button chbNotExposed;
    private Button btnManageGpio;
    private Button btnUpdateModeInfo;
    private Button btnModelInfo;
    private Button btnCalibratedInfo;
    private Button btnConfigurationModify;
    private Button chbCustom;
    private Button btnCalibrationDelete;
    private Button btnCalibrationModify;
    private Button btnConfigurationDelete;
    private BusInfo _busInfo;
    private GpioInfo _gpioInfo;

    /**
     * The highlight fields stay null unless a `highlight*` setter was called. `highlightControls`
     * only marks controls whose field is non-null, and it runs once, in `open()`.
     */
    private Issue.IssueType _highlightFlags = null;
    private Issue.IssueType _highlightBus = null;
    private Issue.IssueType _highlightCalibration = null;
    private Issue.IssueType _highlightGpio = null;
    private Issue.IssueType _highlightBusInstance;
    private Issue.IssueType _highlightBasic;
    private Issue.IssueType _highlightSensorInstance;
    private boolean _newPhysicalSensor;
    /**
     * Reset to false on every edit of the model combo. When true, `onModelLostFocus` suppresses
     * the managed-range warning.
     */
    private boolean _modelValIntelRangeNotified = false;
    /**
     * `_enableSensorType` and `_enableModel` are cleared when the sensor carries metadata.
     * `refreshCalibrationData` ANDs them with "no payload held", so those fields stay locked
     * either way.
     */
    private boolean _enableSensorType = true;
    private boolean _enableModel = true;
    /**
     * Cleared for sensors with metadata. Once false, the Calibrated checkbox and its "?" button
     * stay off regardless of payloads.
     */
    private boolean _calibratedFlagEditable = true;
    private boolean _modal;
    private boolean _setBusFieldsFromMetadata = false;
    /**
     * Starts true and is overwritten from the sensor's `Luid` in `fillSensorData`. Any flag
     * checkbox click sets it again, and `getSensorLuidFromFields` stores it into each new `Luid`.
     */
    private boolean _flagsModified = true;
    /**
     * Set through `markFlagsModified` and ORed into `_flagsModified` in `open()` after the sensor
     * data is loaded.
     */
    private boolean _setFlagsModified = false;

    /**
     * Text explaining why a locked field cannot be edited. Empty when no payload is held. It is
     * shown as tooltips and by the three "?" buttons.
     */
    private String _fieldLockedInfoText = "";
    /**
     * Read once in `createContents`. When null, the info box at the top of the window is hidden
     * and excluded from layout.
     */
    private String _fixDescription;

    private Button btnSensorTypeInfo;
    private Button btnOk;
    private Button btnCancel;
    private TableViewer interruptsTableViewer;
    private Combo cmbSensorTypeId;
    private Combo cmbVendorID;
    private Combo cmbModelID;
    private Combo cmbCalibUpdateMode;
    private ToolTip modelHoverTooltip;
    private Table tblDependencies;
    private TableColumn tblclmnType;
    private TableColumn tblclmnDpnSensType;
    private TableColumn tblclmnDpnVendor;
    private TableColumn tblclmnDpnModel;
    private TableColumn tblclmnDpnInstance;
    private TableColumn tblclmnDpnFlags;
    private TableViewerColumn tblVwrClmDependencyType;
    private TableViewerColumn tblVwrClmDependencySensType;
    private TableViewerColumn tblVwrClmDependencyVendor;
    private TableViewerColumn tblVwrClmDependencyModel;
    private TableViewerColumn tblVwrClmDependencyInstance;
    private TableViewerColumn tblVwrClmDependencyFlags;
    private GridData gd_grpBus;
    private GridData gd_grpSensorIo;
    private Group grpSensorIo;
    private GridData gd_grpGpio;
    private Group grpGpio;
    private GridData gd_grpDependencies;
    private Group grpDependencies;
    private GridData gd_chbMsExt;
    private GridData gd_chbAndroidExt;
    private GridData gd_chbSyntethic;
    private Text txtGuid;
    private Group grpCalibration;

    /**
     * Tracks the window's unsaved-changes flag. The close handler asks for confirmation when it is
     * set, and `saveSensorData` clears it before closing.
     */
    GuiUtils.WindowProperties _properties = new GuiUtils.WindowProperties() {
        @Override
        protected void onModification() {
        }
    };


    /**
     * Launch the application.
     *
     * @param args
     */
    public static void main(String[] args) {
        // Data binding needs a realm bound to the display thread, so the standalone window is
        // created inside `Realm.runWithDefault`.
        final Display display = Display.getDefault();
        Realm.runWithDefault(SWTObservables.getRealm(display), new Runnable() {
            @Override
            public void run() {
                try {
                    // Opens as a physical new sensor with no device, parent or template.
                    SensorModifier window = new SensorModifier(null, null, true, null, false);
                    window.open();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Constructor for a new sensor: `_sensor` stays null. `isPhysicalSensor` picks the physical or
     * virtual layout and type list, and `initialValuesHolder` may prefill fields and metadata.
     */
    public SensorModifier(SensorModifierOpener parent, Device device,
            boolean isPhysicalSensor,
            Sensor initialValuesHolder, boolean isModal) {
        this._device = device;
        this._parent = parent;
        this._newPhysicalSensor = isPhysicalSensor;
        this._initialValuesHolder = initialValuesHolder;
        this._modal = isModal;
    }

    /**
     * Constructor for editing an existing sensor. Its `Luid` decides the physical or virtual
     * layout, and on OK the same object is updated in place.
     */
    public SensorModifier(SensorModifierOpener parent, Device device,
            Sensor sensor, boolean isModal) {
        this._device = device;
        this._sensor = sensor;
        this._parent = parent;
        this._modal = isModal;
    }

    /**
     * Blocks until the window closes. Widgets must exist before the info store is queried, because
     * a load failure is reported in a message box parented to the shell. In that case the method
     * returns without showing the window.
     */
    public void open() {
        display = Display.getDefault();
        createContents();

        try {
            infoStore = InformationStore.getInstance();
        } catch (Exception e) {
            e.printStackTrace();
            MessageBox messageBox = new MessageBox(shlSensorModifier, SWT.ICON_ERROR | SWT.ABORT);
            messageBox.setText("Cannot load file");
            messageBox.setMessage("Cannot load the sensor definitions file - the file is missing or damaged. Aborting.");
            messageBox.open();
            return;
        }

        // Fills the combos before `fillSensorData`, so the sensor's names can be matched to list
        // items.
        initScreen();
        fillSensorData();

        // Runs after `fillSensorData`, because that method overwrites `_flagsModified` from the
        // sensor's `Luid`. A request made through `markFlagsModified` therefore survives only if
        // it is ORed in here.
        _flagsModified
                = _flagsModified
                || _setFlagsModified;

        highlightControls();

        // Filling the fields fires modify listeners that mark the window modified. This reset
        // makes a window that was opened and then closed unchanged not prompt about lost changes.
        _properties.setModified(false);

        shlSensorModifier.open();
        shlSensorModifier.layout();
        // Standard SWT event loop, which keeps this call blocking until the shell is disposed.
        while (!shlSensorModifier.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
    }

    /**
     * The label always follows the flag, but layout changes happen only for virtual sensors. The
     * physical case keeps the defaults from `createContents`: bus and GPIO shown, dependencies and
     * Sensor I/O hidden. Setting `exclude` with `setVisible` makes the grid layout also drop the
     * hidden group's space.
     */
    public void adjustWindowToPhysical(boolean physical) {
        if (physical) {
            lblIsPhysicalSensor.setText("Physical Sensor");
        } else {
            lblIsPhysicalSensor.setText("Virtual Sensor");
        }
        
        if (!physical) {
            grpBus.setVisible(false);
            gd_grpBus.exclude = true;

            grpGpio.setVisible(false);
            gd_grpGpio.exclude = true;

            grpDependencies.setVisible(true);
            gd_grpDependencies.exclude = false;

            grpSensorIo.setVisible(true);
            gd_grpSensorIo.exclude = false;
        }
    }

    /**
     * Returns the control that represents GPIO data in the current layout. Physical sensors have
     * the GPIO group, and virtual sensors only the Manage GPIOs button. `highlightControls` marks
     * whichever is used.
     */
    private ArrayList<Control> getGpioControls() {
        ArrayList<Control> res = new ArrayList<Control>();
        if (this.chbIsPhysical.getSelection()) {
            res.add(this.grpGpio);
        } else {
            res.add(this.btnManageGpio);
        }

        return res;
    }

    /**
     * Rebuilds the dependency table from the `Luid` currently typed in the fields. Physical
     * sensors skip this because their dependency group is hidden. It runs on every LUID field
     * change and each time the shell is activated.
     */
    @SuppressWarnings("unchecked")
    private void refreshDependencies() {
        if (this.chbIsPhysical.getSelection()) {
            return;
        }
        Sensor dependenciesHolder = null;
        // Silent mode, because this runs on each keystroke. An invalid field leaves `dependencies`
        // null, which disables the table instead of showing an error.
        Luid luid = getSensorLuidFromFields(true);
        if (luid != null) {
            dependenciesHolder = new Sensor(luid);
        }
        List<SensorEntity> dependencies = null;
        if (dependenciesHolder != null) {
            // When the fields still match the edited sensor's static `Luid`, that sensor's own
            // dependency list is shown. Otherwise a temporary sensor is filled with the default
            // dependencies for the typed `Luid`.
            if (_sensor != null && this._sensor.getLuid().staticEquals(luid)) {
                dependenciesHolder = _sensor;
            } else {
                this.infoStore.setDependeciesInfoToSensor(dependenciesHolder);
            }
            dependencies = dependenciesHolder.getDependencies();
        }

        // The table is cleared before each check, so the early return below leaves it empty but
        // enabled.
        this.tblDependencies.removeAll();

        if (dependencies == null
                || dependencies.size() == 0) {
            this.tblDependencies.setEnabled(false);
        } else {
            if (DataStore.getInstance().getCurrentPdtFile() == null) {
                return;
            }

            this.tblDependencies.setEnabled(true);

            // Dependencies that the current PDT does not satisfy. Each row is matched against this
            // list by building a `Luid` from both entities and comparing them for equality.
            List<SensorEntity> unfulfiledDependencies
                    = DataStore.getInstance().getCurrentPdtFile().getUnfulfilledDependecies(dependenciesHolder);

            for (SensorEntity dependency : dependencies) {
                TableItem item = new TableItem(this.tblDependencies, SWT.NONE);
                DependenciesUtils.initInfoStore();
                // Columns follow the header order built in `createContents`: type, sensor type,
                // vendor, model, instance, flags. A null dependency type shows as an empty cell.
                final String[] itemData
                        = new String[]{
                            dependency.getDependencyType() == null ? ""
                            : dependency.getDependencyType().name(),
                            DependenciesUtils.getDependencySensorType(dependency),
                            DependenciesUtils.getDependencyVendor(dependency),
                            DependenciesUtils.getDependencyModel(dependency),
                            String.valueOf(DependenciesUtils.getDependencyInstance(dependency,
                                    dependenciesHolder)),
                            DependenciesUtils.getDependencyFlags(dependency)
                        };
                item.setText(itemData);
                boolean unfulfiledDependency = false;

                if (unfulfiledDependencies != null) {
                    Luid dependencyLuid = new Luid(dependency);
                    for (SensorEntity sensorEntity : unfulfiledDependencies) {
                        if (new Luid(sensorEntity).equals(dependencyLuid)) {
                            unfulfiledDependency = true;
                            break;
                        }
                    }
                }

                // Row colours: red for an unmet mandatory dependency, blue for any other unmet
                // one, and green italic for a met one.
                if (unfulfiledDependency) {
                    if (dependency.getDependencyType() == ManagerEnums.DependencyTypes.MANDATORY) {
                        Color itemColor = new Color(Display.getCurrent(), 255, 0, 0);
                        item.setForeground(itemColor);
                        itemColor.dispose();
                    } else {
                        Color itemColor = new Color(Display.getCurrent(), 0, 0, 204);
                        item.setForeground(itemColor);
                        itemColor.dispose();
                    }
                } else {
                    Color itemColor = new Color(Display.getCurrent(), 0, 153, 76);
                    item.setForeground(itemColor);

                    FontData fontData
                    = new FontData("Arial", 9, SWT.ITALIC);
                    Font itemFont = new Font(this.tblDependencies.getDisplay(), fontData);
                    item.setFont(itemFont);

                    itemColor.dispose();
                    itemFont.dispose();
                }
            }
        }
    }

    /**
     * Fills the sensor type combo with physical or virtual type names. Because `&&` binds tighter
     * than `||`, physical names are listed for a physical edited sensor or for a new sensor opened
     * as physical. Each list ends with the custom-value item.
     */
    public void initScreen() {
        ArrayList<String> sensorTypes = infoStore.getAllSensorTypeNames(
                _sensor != null
                && _sensor.getLuid().getIsPhysical()
                || _newPhysicalSensor);

        for (String sensorTypeName : sensorTypes) {
            cmbSensorTypeId.add(sensorTypeName);
        }
        cmbSensorTypeId.add(CUSTOM_VALUE_TEXT);

        ArrayList<String> vendors = infoStore.getAllVendorNames();
        for (String vendor : vendors) {
            cmbVendorID.add(vendor);
        }
        cmbVendorID.add(CUSTOM_VALUE_TEXT);

        // The model list depends on the chosen type and vendor, so it is rebuilt here and again
        // whenever either combo changes.
        updateModelList();
        refreshDependencies();
    }

    /**
     * Rebuilds the model combo for the type and vendor now shown, keeping the typed model text. If
     * either name does not resolve to an id, or the pair has no models, the list holds only the
     * custom-value item.
     */
    public void updateModelList() {
        String oldData = cmbModelID.getText();
        // Clearing and refilling the combo fires its modify listener, which would mark the window
        // modified. The flag is saved here and restored at the end so refreshing the list is not
        // counted as a user edit.
        boolean modified = _properties.isModified();
        cmbModelID.removeAll();
        Integer sensorTypeId = infoStore.getSensorTypeId(cmbSensorTypeId.getText(),
                chbIsPhysical.getSelection());
        Integer vendorId = infoStore.getVendorId(cmbVendorID.getText());
        if (sensorTypeId == null || vendorId == null) {
        } else {
            ArrayList<String> models = infoStore.getAllModelsOfVendorAndSensorType(
                    chbIsPhysical.getSelection(),
                    sensorTypeId, vendorId);
            if (models == null || models.size() == 0) {
            } else {
                for (String model : models) {
                    cmbModelID.add(model);
                }
            }
        }
        cmbModelID.add(CUSTOM_VALUE_TEXT);

        cmbModelID.setText(oldData);
        // Selects the list item whose text equals the restored text, if any. Without a selected
        // item, `getSensorLuidFromFields` would treat the text as a typed number.
        GuiUtils.chooseComboItemByValue(cmbModelID);
        _properties.setModified(modified);
    }

    /**
     * Copies the edited sensor, or else the template, into the widgets. With neither, only the
     * physical/virtual choice from the constructor is applied. The device name is prefixed to the
     * window title.
     */
    public void fillSensorData() {
        Sensor sensor = _sensor;
        if (_device != null) {
            shlSensorModifier.setText(_device.getDeviceName() + " - " + shlSensorModifier.getText());
        }
        if (sensor == null) {
            if (_initialValuesHolder != null) {
                sensor = _initialValuesHolder;
            } else {
                chbIsPhysical.setSelection(_newPhysicalSensor);
                adjustWindowToPhysical(_newPhysicalSensor);
            }
        }

        // From PDT format version 4, the two extension checkboxes are disabled and Synthetic is
        // removed from layout. Their values are still loaded from the `Luid` below.
        if (DataStore.getInstance().getPdtFormatVersion() >= 4) {
            chbMsExt.setEnabled(false);
            chbAndroidExt.setEnabled(false);
            this.chbSyntethic.setVisible(false);
            this.gd_chbSyntethic.exclude = true;
        }

        if (sensor != null) {
            adjustWindowToPhysical(sensor.getLuid().getIsPhysical());
            chbCalibrated.setSelection(sensor.getLuid().getIsCalibrated());

            chbIsPhysical.setSelection(sensor.getLuid().getIsPhysical());
            chbMsExt.setSelection(sensor.getLuid().getIsMsExt());
            chbAndroidExt.setSelection(sensor.getLuid().getIsAndroidExt());
            chbSyntethic.setSelection(sensor.getLuid().getIsSynthetic());
            chbNotExposed.setSelection(sensor.getLuid().getIsNotExposed());
            chbCustom.setSelection(sensor.getLuid().getIsCustom());
            chbWakeable.setSelection(sensor.getLuid().getIsWakeable());

            // Sensors with metadata lock the calibrated flag, type, model and vendor. Type and
            // model are applied later through `refreshCalibrationData`.
            if (sensor.isMetadataAvalible()) {
                this.chbCalibrated.setEnabled(false);
                _calibratedFlagEditable = false;

                _enableSensorType = false;
                _enableModel = false;

                this.cmbVendorID.setEnabled(false);
            }

            // Flags that the `Luid` reports as defined by code are shown but cannot be toggled.
            if (sensor.getLuid().isCodeDefinesNotExposed()) {
                this.chbNotExposed.setEnabled(false);
            }

            if (sensor.getLuid().isCodeDefinesCustom()) {
                this.chbCustom.setEnabled(false);
            }

            // Sensor general info
            cmbSensorTypeId.setText(infoStore.getSensorTypeName(
                    sensor.getLuid().getSensorTypeId(),
                    sensor.getLuid().getIsPhysical()));
            GuiUtils.chooseComboItemByValue(cmbSensorTypeId);

            cmbVendorID.setText(infoStore.getVendorName(sensor.getLuid().getVendorId()));
            GuiUtils.chooseComboItemByValue(cmbVendorID);

            // The model list must be rebuilt after type and vendor are set. Otherwise the sensor's
            // model name would not be in the list and could not be selected.
            updateModelList();
            cmbModelID.setText(infoStore.getModelName(
                    sensor.getLuid().getIsPhysical(),
                    sensor.getLuid().getSensorTypeId(),
                    sensor.getLuid().getVendorId(),
                    sensor.getLuid().getSensorSubTypeId(),
                    sensor.getLuid().getFlags()));
            GuiUtils.chooseComboItemByValue(cmbModelID);

            txtInstance.setSelection(sensor.getLuid().getInstanceId());

            PdtUpdateModes.SensorUpdateModes updateModes = sensor.getSensorUpdateMode();
            if (updateModes != null) {
                cmbCalibUpdateMode.setText(updateModes.calibrationUpdateMode.getFriendlyName());
                GuiUtils.chooseComboItemByValue(cmbCalibUpdateMode);
            }

            CalibrationPayload clibrationPayload
                    = (CalibrationPayload) sensor.getPayloadByClass(CalibrationPayload.class);
            ConfigurationPayload configurationPayload
                    = (ConfigurationPayload) sensor.getPayloadByClass(ConfigurationPayload.class);

            GuidPayload guidPayload
                    = (GuidPayload) sensor.getPayloadByClass(GuidPayload.class);

            BusPayload busPayload
                    = (BusPayload) sensor.getPayloadByClass(BusPayload.class);

            // Payloads are cloned, so editing or deleting them in this window changes nothing in
            // the sensor until OK.
            if (clibrationPayload != null) {
                _calibration = clibrationPayload.clone();
            }

            if (configurationPayload != null) {
                _configuration = configurationPayload.clone();
            }
            
            if (guidPayload != null) {
                this.txtGuid.setText(guidPayload.getGuid());
            }

            // Must follow the clones above. It decides from `_calibration` and `_configuration`
            // which buttons and fields are locked.
            refreshCalibrationData();

            _busInfo.fillData(busPayload, sensor);

            GpioPayload gpioPayload
                    = (GpioPayload) sensor.getPayloadByClass(GpioPayload.class);

            if (gpioPayload != null) {
                this._gpioInfo.fillData(gpioPayload);
            }

            // Applied after `fillData`, so metadata values replace what the bus payload supplied,
            // when requested through `setBusInfoFromMetadata`.
            if (this._setBusFieldsFromMetadata) {
                _busInfo.autofillBusFromMetadata(sensor);
            }

            _flagsModified
                    = sensor.getLuid().isFlagsModified();
        }
    }

    public Shell getShell() {
        return shlSensorModifier;
    }

    /**
     * Any change to a field that forms the `Luid` can change the available calibration formats and
     * the dependency set, so both are recomputed.
     */
    private void onLuidFieldModification() {
        this.enableConfAndCalibAddButtons();
        this.refreshDependencies();
    }

    /**
     * Builds a `Luid` from the fields, or returns null on the first invalid field. In non-silent
     * mode it also shows an error and focuses that field. A combo with a selected list item is
     * looked up by name, and a combo without one must hold an integer within the field's maximum.
     * Example: sensor type text "5" with no selection parses to 5 and is kept if 5 is within
     * `SENSOR_TYPE_FIELD_MAX_VALUE`, while "abc" or "-1" returns null.
     */
    public Luid getSensorLuidFromFields(boolean silentMode) {
        int sensType = -1;
        if (cmbSensorTypeId.getSelectionIndex() < 0) {
            try {
                int res = Integer.valueOf(cmbSensorTypeId.getText());
                if (res < 0 || res > Luid.SENSOR_TYPE_FIELD_MAX_VALUE) {
                    // Thrown to reuse the catch block's error path for out-of-range numbers.
                    throw new NumberFormatException();
                } else {
                    sensType = res;
                }
            } catch (NumberFormatException e) {
                if (!silentMode) {
                    MessageBox messageBox
                            = new MessageBox(shlSensorModifier, SWT.ICON_ERROR | SWT.ABORT);
                    messageBox.setText("Invalid Sensor Type Value");
                    messageBox.setMessage(
                            "Invalid sensor type value. Please choose a value from the list or "
                            + "enter an integer in the range [0,"
                            + Luid.SENSOR_TYPE_FIELD_MAX_VALUE + "].");
                    messageBox.open();
                    cmbSensorTypeId.setFocus();
                }

                return null;
            }
        } else {
            Integer value = infoStore.getSensorTypeId(cmbSensorTypeId.getText().trim(),
                    chbIsPhysical.getSelection());
            // A selected name that the store cannot resolve leaves the value at -1, and the `Luid`
            // is still built.
            sensType = (value != null) ? value : sensType;
        }
        int vendorID = -1;
        if (cmbVendorID.getSelectionIndex() < 0) {
            try {
                int res = Integer.valueOf(cmbVendorID.getText());
                if (res < 0 || res > Luid.VENDOR_FIELD_MAX_VALUE) {
                    throw new NumberFormatException();
                } else {
                    vendorID = res;
                }
            } catch (NumberFormatException e) {
                if (!silentMode) {
                    MessageBox messageBox = new MessageBox(shlSensorModifier, SWT.ICON_ERROR | SWT.ABORT);
                    messageBox.setText("Invalid Vendor Value");
                    messageBox.setMessage(
                            "Invalid vendor value. Please choose a value from the list "
                            + "or enter an integer in the range [0,"
                            + Luid.VENDOR_FIELD_MAX_VALUE + "].");
                    messageBox.open();
                    cmbVendorID.setFocus();
                }

                return null;
            }
        } else {
            Integer value = infoStore.getVendorId(cmbVendorID.getText().trim());
            vendorID = (value != null) ? value : vendorID;
        }
        int modelType = -1;
        // Unlike type and vendor, the model is parsed and range-checked in two separate steps, but
        // both failures show the same message.
        if (cmbModelID.getSelectionIndex() < 0) {
            try {
                modelType = Integer.valueOf(cmbModelID.getText());
            } catch (NumberFormatException e) {
                if (!silentMode) {
                    MessageBox messageBox = new MessageBox(shlSensorModifier, SWT.ICON_ERROR | SWT.ABORT);
                    messageBox.setText("Invalid Sensor Model Value");
                    messageBox.setMessage(
                            "Invalid sensor model value. Please choose a value from the list "
                            + "or enter an integer in the range [0,"
                            + Luid.MODEL_FIELD_MAX_VALUE + "].");
                    messageBox.open();
                    cmbModelID.setFocus();
                }

                return null;
            }
            if (modelType < 0 || modelType > Luid.MODEL_FIELD_MAX_VALUE) {
                if (!silentMode) {
                    MessageBox messageBox = new MessageBox(shlSensorModifier, SWT.ICON_ERROR | SWT.ABORT);
                    messageBox.setText("Invalid Sensor Model Value");
                    messageBox.setMessage(
                            "Invalid sensor model value. Please choose a value from the list "
                            + "or enter an integer in the range [0,"
                            + Luid.MODEL_FIELD_MAX_VALUE + "].");
                    messageBox.open();
                    cmbModelID.setFocus();
                }

                return null;
            }

        } else {
            // Model names are only unique per physical flag, type and vendor, so the ids resolved
            // above are passed in.
            Integer value = infoStore.getModelId(
                    chbIsPhysical.getSelection(), sensType, vendorID,
                    cmbModelID.getText().trim());
            modelType = (value != null) ? value : modelType;
        }

        int instanceId = txtInstance.getSelection();

        Luid luid = null;
        try {
            // Flags start at 0 and are then set one by one from the checkboxes. A
            // `NumberFormatException` thrown by the `Luid` class while building it is reported as
            // a generic input error.
            luid = new Luid(sensType, modelType, vendorID, instanceId, 0);

            luid.setIsCalibrated(chbCalibrated.getSelection());
            luid.setIsPhysical(chbIsPhysical.getSelection());
            luid.setIsMsExt(this.chbMsExt.getSelection());
            luid.setIsAndroidExt(this.chbAndroidExt.getSelection());
            luid.setIsSynthetic(this.chbSyntethic.getSelection());
            luid.setIsNotExposed(this.chbNotExposed.getSelection());
            luid.setIsCustom(this.chbCustom.getSelection());
            luid.setFlagsModified(this._flagsModified);
            luid.setIsWakeable(chbWakeable.getSelection());
            
        } catch (NumberFormatException e) {
            if (!silentMode) {
                MessageBox messageBox = new MessageBox(shlSensorModifier, SWT.ICON_ERROR | SWT.ABORT);
                messageBox.setText("Input Error");
                messageBox.setMessage("One of the basic details fields does not contain a valid number");
                messageBox.open();
            }
            return null;
        }
        return luid;
    }

    /**
     * Checks a typed model number when the combo loses focus. A value picked from the list is
     * skipped. Empty text clears any tint. A valid number gets no warning when it equals the
     * sensor's metadata model, lies above the managed range's upper bound, or a warning was
     * already acknowledged. Otherwise the combo is tinted and a balloon names the range.
     */
    public void onModelLostFocus() {
        if (cmbModelID.getSelectionIndex() < 0) {
            if (cmbModelID.getText().isEmpty()) {
                Color background = new Color(display, 255, 255, 255);
                cmbModelID.setBackground(background);
                background.dispose();
                return;
            }
            try {
                int res = Integer.valueOf(cmbModelID.getText());
                if (res < 0 || res > Luid.MODEL_FIELD_MAX_VALUE) {
                    throw new NumberFormatException();
                }
                if (_sensor != null
                        && _sensor.getLuid() != null
                        && _sensor.getLuid().isModelIdEqualToMetadatas(res)
                        || res > Luid.MODEL_ID_INTEL_MANAGED_RANGE[1]
                        || _modelValIntelRangeNotified) {
                    // Any earlier balloon is closed and dropped, so repeated focus changes do not
                    // stack tooltips.
                    if (modelHoverTooltip != null
                            && !modelHoverTooltip.isDisposed()) {
                        modelHoverTooltip.setVisible(false);
                        modelHoverTooltip.dispose();
                        modelHoverTooltip = null;
                    }

                    Color background = new Color(display, 255, 255, 255);
                    cmbModelID.setBackground(background);
                    background.dispose();
                    return;
                }

                Color background = new Color(display, 255, 255, 204);
                cmbModelID.setBackground(background);
                background.dispose();

                modelHoverTooltip
                        = GuiUtils.showBaloon(shlSensorModifier, cmbModelID,
                                "The value you entered under Model is in the range managed by Intel (["
                                + Luid.MODEL_ID_INTEL_MANAGED_RANGE[0] + ","
                                + Luid.MODEL_ID_INTEL_MANAGED_RANGE[1]
                                + "]).");

            } catch (NumberFormatException e) {
                MessageBox messageBox = new MessageBox(shlSensorModifier, SWT.ICON_ERROR | SWT.OK);
                messageBox.setText("Invalid Sensor Model Value");
                messageBox.setMessage(
                        "Invalid sensor model value. Please choose a value from the list "
                        + "or enter an integer in the range [0,"
                        + Luid.MODEL_FIELD_MAX_VALUE + "].");
                messageBox.open();
                return;
            }
        }
    }

    /**
     * Called during save. It attaches a default virtual calibration only when no payload is held
     * and the fields give a valid `Luid`. The first suggested format decides the payload: 2, 3 and
     * 4 create the virtual accelerometer, gyro and magnetometer payloads, and any other format
     * adds nothing.
     */
    public void autoAddDefaultCalibration() {
        if (this._calibration != null
                || this._configuration != null) {
            return;
        }

        List<CalibrationPayload.PayloadFormatInfo> suggestions;

        try {
            Luid luid = getSensorLuidFromFields(true);
            if (luid == null) {
                return;
            }

            suggestions = CalibrationPayload.getCalibrationType(luid, -1, false);
        } catch (Exception e1) {
            e1.printStackTrace();
            return;
        }

        if (suggestions == null) {
            return;
        }

        Integer suggestion = suggestions.get(0).format;
        if (suggestion == null) {
            return;
        }

        switch (suggestion) {
            case 2:
                this._calibration = new VirtualAcclCalibrationPayload();
                break;
            case 3:
                this._calibration = new VirtualGyroCalibrationPayload();
                break;
            case 4:
                this._calibration = new VirtualMagCalibrationPayload();
                break;
            default:
                return;
        }
    }

    /**
     * OK handler. Steps run in order and any failure returns with the window still open: build the
     * `Luid`, reject a duplicate `Luid`, apply it, read the update mode, reject a duplicate GUID,
     * then write the calibration, configuration, bus, GPIO and GUID payloads. On success a new
     * sensor is added to the device, or to the parent when there is no device, and the parent is
     * refreshed before the sensor is selected.
     */
    public void saveSensorData() {
        boolean newSensor = false;
        Sensor sensor = _sensor;
        if (sensor == null) {
            newSensor = true;
            // A placeholder `Luid` for the new sensor, replaced by the one built from the fields
            // before any payload is written.
            sensor = new Sensor(new Luid(0, 0, 0, 0, 0));

            if (_initialValuesHolder != null) {
                sensor.updateMetaData(_initialValuesHolder);
            }
        }

        Luid luid = getSensorLuidFromFields(false);
        if (luid == null) {
            // An error occured and the error is already handled
            return;
        }

        // Metadata flags are carried over only for an existing sensor, so they are not lost when
        // the flags are rebuilt from the checkboxes.
        if (_sensor != null
                && sensor.isMetadataAvalible()) {
            luid.setMetadataFlags(sensor.getLuid());
        }

        // The edited sensor itself is passed, so it is not counted as its own duplicate. The check
        // needs a device and an open PDT file.
        if (_device != null
                && DataStore.getInstance().getCurrentPdtFile() != null
                && DataStore.getInstance().getCurrentPdtFile().containsSensorWithEquivalentLuid(luid, this._sensor, false)) {
            MessageBox messageBox = new MessageBox(shlSensorModifier, SWT.ICON_ERROR | SWT.ABORT);
            messageBox.setText("Duplicated Sensor");
            messageBox.setMessage("The PDT already contains a sensor with the same basic details and flags. "
                    + "Such duplications are forbidden.");
            messageBox.open();
            return;
        }

        // Compares static `Luid` parts, so changes that leave them equal keep the stored
        // dependencies.
        if (sensor.getLuid() != null && !sensor.getLuid().staticEquals(luid)) {
            // The stored dependencies belong to the old LUID
            sensor.setDependencies(null);
        }
        sensor.setLuid(luid);

        try {
            // The combo holds friendly names. Any name that does not map back to an update mode
            // raises, and the raise is reported here.
            PdtUpdateModes.SensorUpdateModes updateModes = new PdtUpdateModes.SensorUpdateModes();
            updateModes.calibrationUpdateMode
                    = PdtUpdateModes.CalibrationUpdateMode.getValueOfName(cmbCalibUpdateMode.getText());
            sensor.setSensorUpdateMode(updateModes);

        } catch (Exception e) {
            MessageBox messageBox = new MessageBox(shlSensorModifier, SWT.ICON_ERROR | SWT.OK);
            messageBox.setText("Invalid value");
            messageBox.setMessage("Please choose one the value for the calibration update mode from the list.");
            messageBox.open();
            cmbCalibUpdateMode.setFocus();
            return;
        }
        
        if (!this.txtGuid.getText().isEmpty()
                && this._device != null
                && DataStore.getInstance().getCurrentPdtFile() != null
                && DataStore.getInstance().getCurrentPdtFile().containsSensorWithEquivalentGuid(this.txtGuid.getText(), this._sensor)) {
            MessageBox messageBox = new MessageBox(shlSensorModifier, SWT.ICON_ERROR | SWT.ABORT);
            messageBox.setText("Duplicated GUID");
            messageBox.setMessage("The PDT already contains a sensor with the same GUID. "
                    + "Such duplications are forbidden.");
            messageBox.open();
            return;
        }

        // Runs after validation, so the default calibration is only created when the save can
        // still succeed.
        autoAddDefaultCalibration();

        // A null working copy removes every calibration payload. Otherwise the sensor's current
        // one is replaced by the edited copy. The configuration block below follows the same rule.
        if (_calibration == null) {
            sensor.removeAllPayloadsByClass(CalibrationPayload.class);
        } else {
            CalibrationPayload clibrationPayload
                    = (CalibrationPayload) sensor.getPayloadByClass(CalibrationPayload.class);
            sensor.replacePayload(clibrationPayload, _calibration);
        }

        if (_configuration == null) {
            sensor.removeAllPayloadsByClass(ConfigurationPayload.class);
        } else {
            ConfigurationPayload configurationPayload
                    = (ConfigurationPayload) sensor.getPayloadByClass(ConfigurationPayload.class);
            sensor.replacePayload(configurationPayload, _configuration);
        }

        try {
            // `BusInfo` raises on invalid bus fields. Its message is shown and the save stops,
            // with the sensor's `Luid` and calibration payloads already updated.
            BusPayload bus = _busInfo.busPayloadFromFields();
            if (bus == null) {
                sensor.removeAllPayloadsByClass(BusPayload.class);
            } else {
                BusPayload busPayload
                        = (BusPayload) sensor.getPayloadByClass(BusPayload.class);
                sensor.replacePayload(busPayload, bus);
            }
        } catch (Exception e) {
            MessageBox messageBox = new MessageBox(shlSensorModifier, SWT.ICON_ERROR | SWT.ABORT);
            messageBox.setText("Bus Information");
            messageBox.setMessage(e.getMessage() != null ? e.getMessage()
                    : "Unknown Error: " + e.getStackTrace());
            messageBox.open();
            return;
        }
        try {
            GpioPayload gpioPayload
                    = _gpioInfo.gpioPayloadFromFields();

            // An empty GPIO list counts as no GPIO data, so no empty payload is stored.
            if (gpioPayload == null
                    || gpioPayload.getGpios().size() == 0) {
                sensor.removeAllPayloadsByClass(GpioPayload.class);
            } else {
                GpioPayload gpioPayloadSrc
                        = (GpioPayload) sensor.getPayloadByClass(GpioPayload.class);
                sensor.replacePayload(gpioPayloadSrc, gpioPayload);
            }
        } catch (Exception e) {
            MessageBox messageBox = new MessageBox(shlSensorModifier, SWT.ICON_ERROR | SWT.ABORT);
            messageBox.setText("GPIO Information");
            messageBox.setMessage(e.getMessage() != null ? e.getMessage()
                    : "Unknown Error: " + e.getStackTrace());
            messageBox.open();
            return;
        }
        
        // The GUID payload is always rebuilt from the text box, and an empty box removes it.
        if (!this.txtGuid.getText().isEmpty()) {
            GuidPayload guidPayload = new GuidPayload(txtGuid.getText());

            sensor.removeAllPayloadsByClass(GuidPayload.class);
            sensor.addPayload(guidPayload);
        } else {
            sensor.removeAllPayloadsByClass(GuidPayload.class);
        }

        // Only new sensors are inserted. Edited sensors were changed in place above.
        if (newSensor) {
            if (this._device != null) {
                _device.addSensor(sensor);
            } else {
                _parent.addSensor(sensor);
            }
        }
        this._sensor = sensor;

        // Cleared before `close()`, so the close handler does not ask about unsaved changes.
        _properties.setModified(false);
        _parent.refresh();
        _parent.setModified();
        shlSensorModifier.close();
        _parent.selectSensor(this._sensor);
    }

    /**
     * Opens the calibration editor for a temporary sensor built from the current fields and, when
     * editing, the edited sensor's metadata. The editor returns its result through
     * `addNewCalibration`. Invalid fields show an error and open nothing.
     */
    public void editCalibration() {
        Luid luid = getSensorLuidFromFields(false);
        if (luid == null) {
            return;
        }
        Sensor detailsHolderSensor = new Sensor(luid);
        if (_sensor != null) {
            detailsHolderSensor.updateMetaData(_sensor);
        }
        try {
            PayloadUtils.openCalibrationWindow(_calibration, detailsHolderSensor, this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void refresh() {
        interruptsTableViewer.refresh();
    }

    public Sensor getSensor() {
        return _sensor;
    }

    /**
     * Never returns null. A null combo text becomes an empty string.
     */
    public String getModelId() {
        return (cmbModelID.getText() == null) ? ""
                : cmbModelID.getText();
    }

    private void onTextboxModification() {
        this.setModified();
    }

    /**
     * Called when an item is picked from a type, vendor or model combo. Picking the last item, the
     * custom-value entry, empties the combo and opens `CustomValueGetter`, which receives the
     * control to focus next. Example: 3 vendors plus the entry give 4 items, so index 3 triggers
     * it.
     */
    private void onBasicInfoFieldSelection(Combo combo, Control nextControl) {
        GuiUtils.chooseComboItemByValue(combo);
        
        if (combo.getSelectionIndex() == combo.getItemCount() - 1) {
            combo.setText("");
            combo.deselectAll();
            new CustomValueGetter(this, combo, nextControl).open();
        }
    }

    /**
     * Callback from the calibration editor. The new payload replaces the working copy, and the
     * buttons and locked fields are re-evaluated.
     */
    @Override
    public void addNewCalibration(Sensor sensor, CalibrationPayload calibration) {
        _calibration = calibration;
        this.refreshCalibrationData();
        this.setModified();
    }

    /**
     * True only when `sensor` equals the sensor edited here. Before a new sensor is saved, that
     * sensor is null.
     */
    @Override
    public boolean hasSensorInTable(Sensor sensor) {
        return sensor.equals(this._sensor);
    }

    @Override
    public Device getCurrentDevice() {
        return this._device;
    }

    @Override
    public void setModified() {
        _properties.setModified(true);
    }

    /**
     * Counterpart of `addNewCalibration` for configuration payloads.
     */
    public void addNewConfiguration(ConfigurationPayload configuration) {
        this._configuration = configuration;
        this.refreshCalibrationData();
        this.setModified();
    }

    public void fillBusFileds(BusInfo busInfo) {
        _busInfo.copyBusInfo(busInfo);
    }

    public void setBusInfoFromMetadata(boolean autoFill) {
        this._setBusFieldsFromMetadata = autoFill;
    }
    
    public BusInfo getBusInfo() {
        return this._busInfo;
    }
    
    public GpioInfo getGpioInfo() {
        return this._gpioInfo;
    }
    
    /**
     * Guards against disposed widgets, since this can be called from other windows while this
     * shell is closing.
     */
    public void setCalibUpdateModeEnability(boolean enable) {
        if (this.lblUponPdtUpdate != null
                && !this.lblUponPdtUpdate.isDisposed()) {
            this.lblUponPdtUpdate.setEnabled(enable);
        }

        if (this.cmbCalibUpdateMode != null
                && !this.cmbCalibUpdateMode.isDisposed()) {
            this.cmbCalibUpdateMode.setEnabled(enable);
        }
    }
    
    /**
     * Sets the calibration group and the locked LUID fields from the working payloads. A
     * configuration wins over a calibration and forces the update mode to Overwrite with the combo
     * disabled. With neither payload, the mode returns to Default and the add buttons are
     * recomputed. While any payload is held, sensor type, model and the Calibrated flag are locked
     * and their "?" buttons explain why.
     */
    @Override
    public void refreshCalibrationData() {
        final boolean hasCalibration = this._calibration != null;
        final boolean hasConfiguration = this._configuration != null;

        if (hasConfiguration) {
            this.lblCalibrationType.setText("Configuration Format:\n"
                    + _configuration.getConfigurationFormatString());
            
            this.btnCalibrationDelete.setEnabled(false);
            this.btnCalibrationModify.setEnabled(false);
            
            this.btnConfigurationModify.setEnabled(true);
            this.btnConfigurationModify.setText(MODIFY_CONFIGURATION_TEXT);
            this.btnConfigurationDelete.setEnabled(true);
            
            // `select` takes a combo index, and the combo was filled from `values()` in
            // declaration order, so each mode's `getValue()` must match its position.
            this.cmbCalibUpdateMode.select(PdtUpdateModes.CalibrationUpdateMode.OVERWRITE.getValue());
            this.setCalibUpdateModeEnability(false);
            
        } else if (hasCalibration) {
            this.lblCalibrationType.setText("Calibration Format:\n"
                    + _calibration.getCalibrationFormatString());
            this.btnCalibrationDelete.setEnabled(true);
            this.btnCalibrationModify.setEnabled(true);
            this.btnCalibrationModify.setText(MODIFY_CALIBRATION_TEXT);
            
            this.btnConfigurationModify.setEnabled(false);
            this.btnConfigurationDelete.setEnabled(false);
            
            this.setCalibUpdateModeEnability(true);
            
        } else {
            this.lblCalibrationType.setText(NO_CALIBRATION_TEXT);
            this.btnCalibrationDelete.setEnabled(false);
            this.btnCalibrationModify.setText(NEW_CALIBRATION_TEXT);
            this.btnConfigurationModify.setText(NEW_CONFIGURATION_TEXT);
            this.btnConfigurationDelete.setEnabled(false);
            
            this.setCalibUpdateModeEnability(false);
            
            this.cmbCalibUpdateMode.select(PdtUpdateModes.CalibrationUpdateMode.DEFAULT.getValue());
            
            enableConfAndCalibAddButtons();
        }
        
        cmbSensorTypeId.setEnabled(
                _enableSensorType
                && !hasCalibration
                && !hasConfiguration);
        this._fieldLockedInfoText
                = hasCalibration
                ? "In order to modify this field, the sensor calibration data must first be deleted."
                : hasConfiguration
                ? "In order to modify this field, the sensor configuration data must first be deleted."
                : "";

        this.cmbSensorTypeId.setToolTipText(this._fieldLockedInfoText);
        this.btnSensorTypeInfo.setToolTipText(this._fieldLockedInfoText);
        
        this.cmbModelID.setEnabled(
                _enableModel
                && !hasCalibration
                && !hasConfiguration);
        
        this.btnSensorTypeInfo.setVisible(
                _enableSensorType
                && (hasCalibration
                || hasConfiguration));
        
        this.btnModelInfo.setToolTipText(this._fieldLockedInfoText);
        
        this.btnModelInfo.setVisible(
                _enableModel
                && (hasCalibration
                || hasConfiguration));

        this.chbCalibrated.setEnabled(
                _calibratedFlagEditable
                && !hasCalibration
                && !hasConfiguration);
        this.btnCalibratedInfo.setToolTipText(this._fieldLockedInfoText);
        this.btnCalibratedInfo.setVisible(
                _calibratedFlagEditable
                && (hasCalibration
                || hasConfiguration));

        // A locked and set Calibrated flag also blocks deleting the calibration.
        if (!this.chbCalibrated.getEnabled()
                && this.chbCalibrated.getSelection()) {
            this.btnCalibrationDelete.setEnabled(false);
        }
    }

    /**
     * With no payload held, enables the New Calibration or New Configuration button when the typed
     * `Luid` has a suggested format of that kind. If the fields do not form a valid `Luid`, both
     * are disabled. A button with no matching suggestion keeps its current state.
     */
    public void enableConfAndCalibAddButtons() {
        if (this._calibration != null
                || this._configuration != null) {
            return;
        }

        Luid luid = getSensorLuidFromFields(true);
        if (luid == null) {
            if (this.btnCalibrationModify != null
                    && !this.btnCalibrationModify.isDisposed()) {
                this.btnCalibrationModify.setEnabled(false);
            }

            if (this.btnConfigurationModify != null
                    && !this.btnConfigurationModify.isDisposed()) {
                this.btnConfigurationModify.setEnabled(false);
            }

            return;
        }

        try {
            List<CalibrationPayload.PayloadFormatInfo> payloadSuggestions
                    = CalibrationPayload.getCalibrationType(luid, -1, false);

            // Data type 0 is a calibration format, 1 is a configuration format
            for (CalibrationPayload.PayloadFormatInfo payloadSuggestion : payloadSuggestions) {
                if (payloadSuggestion.dataType == 0) {
                    this.btnCalibrationModify.setEnabled(true);
                } else if (payloadSuggestion.dataType == 1) {
                    this.btnConfigurationModify.setEnabled(true);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Like `editCalibration`, but for configuration. Any failure is shown to the user as an
     * information message rather than only printed.
     */
    public void editSensorConfiguration() {
        Luid luid = getSensorLuidFromFields(false);
        if (luid == null) {
            return;
        }
        Sensor detailsHolderSensor = new Sensor(luid);
        if (_sensor != null) {
            detailsHolderSensor.updateMetaData(_sensor);
        }

        try {
            PayloadUtils.openConfigurationWindow(_configuration,
                    detailsHolderSensor, this);
        } catch (Exception ex) {
            MessageBox messageBox = new MessageBox(shlSensorModifier, SWT.ICON_INFORMATION | SWT.OK);
            messageBox.setText("Sensor Configuration");
            messageBox.setMessage(ex.getMessage());
            messageBox.open();
        }
    }

    public void setFixDescription(String description) {
        this._fixDescription = description;
    }

    /**
     * Maps each control to its issue level, so a later entry for the same control replaces an
     * earlier one. It then paints the control as error, warning or info. It runs once from
     * `open()`, so the setters below must be called before that.
     */
    public void highlightControls() {
        HashMap<Object, Issue.IssueType> toHighlight
                = new HashMap<Object, Issue.IssueType>();

        if (this._highlightBasic != null) {
            toHighlight.put(grpBasicDetails, _highlightBasic);
        }

        if (this._highlightSensorInstance != null) {
            toHighlight.put(txtInstance, _highlightSensorInstance);
        }

        if (this._highlightBus != null) {
            toHighlight.put(grpBus, _highlightBus);
        }

        if (this._highlightCalibration != null) {
            toHighlight.put(grpCalibration, _highlightCalibration);
        }

        if (this._highlightFlags != null) {
            toHighlight.put(grpFlags, _highlightFlags);
        }

        if (this._highlightGpio != null) {
            for (Control control : this.getGpioControls()) {
                toHighlight.put(control, _highlightGpio);
            }
        }

        if (this._highlightBusInstance != null) {
            // The bus instance control comes from `BusInfo`, so the bus part must already be
            // drawn.
            toHighlight.put(this._busInfo.getBusInstanceControl(), this._highlightBusInstance);
        }

        for (Object object : toHighlight.keySet()) {
            switch (toHighlight.get(object)) {
                case CRITICAL:
                    GuiUtils.highlightItemError(object);
                    break;
                case WARNING:
                    GuiUtils.highlightItemWarning(object);
                    break;
                case NOTIFICATION:
                    GuiUtils.highlightItemInfo(object);
                    break;
            }
        }
    }

    public void highlightBasicInfo(Issue.IssueType type) {
        this._highlightBasic = type;
    }

    public void highlightSensorInstance(Issue.IssueType type) {
        this._highlightSensorInstance = type;
    }

    public void highlightBusInfo(Issue.IssueType type) {
        this._highlightBus = type;
    }

    public void highlightFlagsInfo(Issue.IssueType type) {
        this._highlightFlags = type;
    }

    public void highlightCalibrationInfo(Issue.IssueType type) {
        this._highlightCalibration = type;
    }

    public void highlightGpioInfo(Issue.IssueType type) {
        this._highlightGpio = type;
    }

    public void highlightBusInstance(Issue.IssueType type) {
        this._highlightBusInstance = type;
    }

    public void markFlagsModified(boolean modified) {
        this._setFlagsModified = modified;
    }



    /**
     * Create contents of the window.
     *
     * @wbp.parser.entryPoint
     */
    protected void createContents() {
        // A modal window blocks input to the application's other shells while it is open.
        int modal = (_modal ? SWT.APPLICATION_MODAL : SWT.NONE);
        shlSensorModifier
                = new Shell(SWT.TITLE | SWT.CLOSE | SWT.MIN | modal);
        shlSensorModifier.setImage(SWTResourceManager.getImage(
                SensorModifier.class, "/resources/Intel.ico"));
        shlSensorModifier.setText("Sensor Modifier");
        GuiUtils.setGridLayoutToComposite(shlSensorModifier, 2, true);

        // Closing asks for confirmation only when there are unsaved changes, and refusing cancels
        // the close. The parent is told about every close that goes through.
        shlSensorModifier.addShellListener(new ShellAdapter() {
            @Override
            public void shellClosed(ShellEvent e) {
                if (_properties.isModified()) {
                    MessageBox messageBox
                            = new MessageBox(shlSensorModifier, SWT.ICON_WARNING
                                    | SWT.OK | SWT.CANCEL);
                    messageBox.setText("Closing the Sensor Modifier");
                    messageBox.setMessage("Some changes will be lost. Are you sure that you " +
                            "want to close the 'Sensor Modifier' window?");

                    if (messageBox.open() != SWT.OK) {
                        e.doit = false;
                        return;
                    }
                }

                _parent.onSensorModifierClose(_thisModifier);
            }

            @Override
            public void shellActivated(ShellEvent arg0) {
                refreshDependencies();
            }
        });

        this.lblIsPhysicalSensor = new Label(shlSensorModifier, SWT.NONE);
        this.lblIsPhysicalSensor.setLayoutData(
                new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        this.lblIsPhysicalSensor.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD
                | SWT.ITALIC));
        this.lblIsPhysicalSensor.setText("Physical/Virtual ");

        // Never visible or enabled, but its selection is the physical flag that the other methods
        // read.
        this.chbIsPhysical = new Button(shlSensorModifier, SWT.CHECK);
        GridData gd_chbIsPhysical = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
        this.chbIsPhysical.setLayoutData(gd_chbIsPhysical);
        this.chbIsPhysical.setEnabled(false);
        this.chbIsPhysical.setSelection(true);
        this.chbIsPhysical.setText("Physical");
        this.chbIsPhysical.setVisible(false);
        this.chbIsPhysical.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent arg0) {
            }

        });

        Text txtFixDescription = new Text(shlSensorModifier, 2082);
        txtFixDescription.setBackground(SWTResourceManager.getColor(SWT.COLOR_INFO_BACKGROUND));
        GridData gd_txtFixDescription = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
        txtFixDescription.setLayoutData(gd_txtFixDescription);
        txtFixDescription.setEditable(false);
        // Sized to two lines of the bold label's height.
        gd_txtFixDescription.heightHint = 2 * lblIsPhysicalSensor.computeSize(SWT.DEFAULT, SWT.DEFAULT).y;
        if (this._fixDescription == null) {
            txtFixDescription.setVisible(false);
            gd_txtFixDescription.exclude = true;
        } else {
            txtFixDescription.setText(this._fixDescription);
        }

        grpBasicDetails = new Group(shlSensorModifier, SWT.NONE);
        grpBasicDetails.setText("Basic Details");
        grpBasicDetails.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
        GuiUtils.setGridLayoutToComposite(grpBasicDetails, 3);

        lblSensorTypeId = new Label(grpBasicDetails, SWT.NONE);
        lblSensorTypeId.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));
        lblSensorTypeId.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
        lblSensorTypeId.setText("Sensor Type:");
        
        btnSensorTypeInfo = new Button(grpBasicDetails, SWT.NONE);
        final GridData gd_btnSensorTypeInfo = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
        // Uses the button's computed height as its width, making the "?" button square.
        gd_btnSensorTypeInfo.widthHint = btnSensorTypeInfo.computeSize(SWT.DEFAULT, SWT.DEFAULT).y;
        btnSensorTypeInfo.setLayoutData(gd_btnSensorTypeInfo);
        btnSensorTypeInfo.setText("?");
        btnSensorTypeInfo.setVisible(false);
        btnSensorTypeInfo.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent arg0) {
                MessageBox messageBox = new MessageBox(shlSensorModifier, SWT.ICON_INFORMATION | SWT.OK);
                messageBox.setText("Sensor Type");
                messageBox.setMessage(_fieldLockedInfoText);
                messageBox.open();
            }
        });
        cmbSensorTypeId = new Combo(grpBasicDetails, SWT.NONE);
        cmbSensorTypeId.setLayoutData(
                new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        // Picking a type runs the custom-value check and recomputes the LUID-dependent state.
        // Typing runs the modify listener below, which also rebuilds the model list for the new
        // type.
        cmbSensorTypeId.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                onTextboxModification();
                GuiUtils.chooseComboItemByValue(cmbSensorTypeId);
                onBasicInfoFieldSelection(cmbSensorTypeId, cmbVendorID);
                onLuidFieldModification();
            }
        });
        cmbSensorTypeId.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent arg0) {
                onTextboxModification();
                onLuidFieldModification();
                GuiUtils.chooseComboItemByValue(cmbSensorTypeId);
                updateModelList();
            }
        });
        cmbSensorTypeId.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
            }
        });

        lblVendorId = new Label(grpBasicDetails, SWT.NONE);
        lblVendorId.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));
        lblVendorId.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
        lblVendorId.setText("Vendor:");
        cmbVendorID = new Combo(grpBasicDetails, SWT.NONE);
        cmbVendorID.setLayoutData(
                new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        // Vendor changes rebuild the model list. They do not call `onLuidFieldModification`
        // directly, but the rebuild restores the model text, which fires the model combo's
        // listener.
        cmbVendorID.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent arg0) {
                GuiUtils.chooseComboItemByValue(cmbVendorID);
                onBasicInfoFieldSelection(cmbVendorID, cmbModelID);
            }
        });
        cmbVendorID.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent arg0) {
                onTextboxModification();
                GuiUtils.chooseComboItemByValue(cmbVendorID);
                updateModelList();
            }
        });
        cmbVendorID.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
            }
        });

        lblSensorModelId = new Label(grpBasicDetails, SWT.NONE);
        lblSensorModelId.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));
        lblSensorModelId.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
        lblSensorModelId.setText("Model:");

        btnModelInfo = new Button(grpBasicDetails, SWT.NONE);
            final GridData gd_btnModelInfo = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
            gd_btnModelInfo.widthHint = btnModelInfo.computeSize(SWT.DEFAULT, SWT.DEFAULT).y;
            btnModelInfo.setLayoutData(gd_btnModelInfo);
            btnModelInfo.setVisible(false);
            btnModelInfo.setText("?");
            btnModelInfo.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent arg0) {
                    MessageBox messageBox = new MessageBox(shlSensorModifier, SWT.ICON_INFORMATION | SWT.OK);
                    messageBox.setText("Sensor Model");
                    messageBox.setMessage(_fieldLockedInfoText);
                    messageBox.open();
                }
            });
            
        cmbModelID = new Combo(grpBasicDetails, SWT.NONE);
        cmbModelID.setLayoutData(
                new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        cmbModelID.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent arg0) {
                GuiUtils.chooseComboItemByValue(cmbModelID);
                onBasicInfoFieldSelection(cmbModelID, txtInstance.getBasicSpinner());
            }
        });
        cmbModelID.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                onModelLostFocus();
            }
        });
        // Every model edit re-arms the managed-range warning and recomputes LUID-dependent state.
        cmbModelID.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent arg0) {
                GuiUtils.chooseComboItemByValue(cmbModelID);
                onTextboxModification();
                onLuidFieldModification();
                _modelValIntelRangeNotified = false;
            }
        });

        lblInstance = new Label(grpBasicDetails, SWT.NONE);
        lblInstance.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));
        lblInstance.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
        lblInstance.setText("Instance:");

        txtInstance = new CustomSpinner(grpBasicDetails, SWT.BORDER, shlSensorModifier);
        txtInstance.setLayoutData(
                new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        // Bounds the instance to the `Luid`'s instance field, so `getSensorLuidFromFields` reads
        // it without a range check.
        txtInstance.setMaximum(Luid.INSTANCE_FIELD_MAX_VALUE);
        txtInstance.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent arg0) {
                onTextboxModification();
                onLuidFieldModification();
            }
        });

        final Label lblGuid = new Label(grpBasicDetails, SWT.NONE);
        lblGuid.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));
        lblGuid.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
        lblGuid.setText("GUID:");

        txtGuid = new Text(grpBasicDetails, 2082);
        txtGuid.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        
        grpFlags = new Group(shlSensorModifier, SWT.NONE);
        grpFlags.setText("Flags");
        grpFlags.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
        GuiUtils.setGridLayoutToComposite(grpFlags, 2);

        chbCalibrated = new Button(grpFlags, SWT.CHECK);
        chbCalibrated.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
        chbCalibrated.setText("Calibrated");
        chbCalibrated.setToolTipText("This sensor is, in and of itself, a dynamic calibration of another sensor.");
        // Each flag checkbox marks flags as modified and recomputes LUID-dependent state, since
        // flags are part of the `Luid`.
        chbCalibrated.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent arg0) {
                _flagsModified = true;
                onLuidFieldModification();
            }
        });

        btnCalibratedInfo = new Button(grpFlags, SWT.NONE);
        final GridData gd_btnCalibratedInfo = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
        gd_btnCalibratedInfo.widthHint = btnCalibratedInfo.computeSize(SWT.DEFAULT, SWT.DEFAULT).y;
        btnCalibratedInfo.setLayoutData(gd_btnCalibratedInfo);
        btnCalibratedInfo.setVisible(false);
        gd_btnCalibratedInfo.exclude = true;
        btnCalibratedInfo.setText("?");
        btnCalibratedInfo.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent arg0) {
                MessageBox messageBox = new MessageBox(shlSensorModifier, SWT.ICON_INFORMATION | SWT.OK);
                messageBox.setText("The Calibrated Flag");
                messageBox.setMessage(_fieldLockedInfoText);
                messageBox.open();
            }
        });

        // Hidden and excluded from layout here. No method in this class shows it again, though it
        // is still loaded and saved with the `Luid`.
        chbMsExt = new Button(grpFlags, SWT.CHECK);
        gd_chbMsExt = new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1);
        this.chbMsExt.setLayoutData(gd_chbMsExt);
        this.chbMsExt.setText("Microsoft extended");
        this.chbMsExt.setVisible(false);
        gd_chbMsExt.exclude = true;
        this.chbMsExt.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent arg0) {
                _flagsModified = true;
                onLuidFieldModification();
            }
        });

        chbAndroidExt = new Button(grpFlags, SWT.CHECK);
        gd_chbAndroidExt = new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1);
        this.chbAndroidExt.setLayoutData(gd_chbAndroidExt);
        this.chbAndroidExt.setText("Android extended ");
        this.chbAndroidExt.setVisible(false);
        gd_chbAndroidExt.exclude = true;
        this.chbAndroidExt.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent arg0) {
                _flagsModified = true;
                onLuidFieldModification();
            }
        });

        chbNotExposed = new Button(grpFlags, SWT.CHECK);
        chbNotExposed.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
        chbNotExposed.setText("Not Exposed");
        chbNotExposed.setToolTipText("This sensor will not be visible to the host.");
        chbNotExposed.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent arg0) {
                _flagsModified = true;
                onLuidFieldModification();
            }
        });

        chbWakeable = new Button(grpFlags, SWT.CHECK);
        chbWakeable.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
        chbWakeable.setText("Wakeable");
        chbWakeable.setToolTipText("This sensor is wakeable source.");
        chbWakeable.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent arg0) {
                _flagsModified = true;
                onLuidFieldModification();
            }
        });

        chbCustom = new Button(grpFlags, SWT.CHECK);
        chbCustom.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
        chbCustom.setText("Custom");
        chbCustom.setToolTipText(
                "This sensor will be exposed to the host only as an unrecognized, custom sensor.");
        chbCustom.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent arg0) {
                _flagsModified = true;
                onLuidFieldModification();
            }
        });

        chbSyntethic = new Button(grpFlags, SWT.CHECK);
        gd_chbSyntethic = new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1);
        this.chbSyntethic.setLayoutData(gd_chbSyntethic);
        this.chbSyntethic.setText("Synthetic");
        this.chbSyntethic.setEnabled(false);
        this.chbSyntethic.setVisible(false);
        gd_chbSyntethic.exclude = true;
        this.chbSyntethic.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent arg0) {
                _flagsModified = true;
                onLuidFieldModification();
            }
        });

        // Bus controls are drawn by `BusInfo`, limited to bus types relevant to sensors. It shares
        // `_properties`, so bus edits mark this window modified.
        try {
            _busInfo = new BusInfo(_properties);
            _busInfo.filterBusTypes(InformationStore.getInstance().getSensorRelevantBusTypes());
            grpBus = _busInfo.drawBusInfo(shlSensorModifier, shlSensorModifier);

            gd_grpBus
                    = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
            grpBus.setLayoutData(gd_grpBus);
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        // Hidden until `adjustWindowToPhysical` shows it for virtual sensors, which manage GPIOs
        // through a separate dialog instead of the inline group.
        grpSensorIo = new Group(shlSensorModifier, SWT.NONE);
        grpSensorIo.setText("Sensor I/O");
        gd_grpSensorIo
                = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
        grpSensorIo.setLayoutData(gd_grpSensorIo);
        GuiUtils.setGridLayoutToComposite(grpSensorIo, 1);
        grpSensorIo.setVisible(false);
        gd_grpSensorIo.exclude = true;

        btnManageGpio = new Button(grpSensorIo, SWT.NONE);
        final GridData gd_btnManageGpio = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
        gd_btnManageGpio.widthHint = GuiUtils.getButtonWidth(shlSensorModifier);
        btnManageGpio.setLayoutData(gd_btnManageGpio);
        btnManageGpio.setText("Manage GPIOs");
        btnManageGpio.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                try {
                    // The GPIO dialog edits the same `GpioInfo` that `saveSensorData` reads.
                    GPIO gpio = new GPIO(_gpioInfo);
                    gpio.open();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        });

        grpCalibration = new Group(shlSensorModifier, SWT.NONE);
        grpCalibration.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
        GuiUtils.setGridLayoutToComposite(grpCalibration, 3);
        grpCalibration.setText("Calibration and Configuration");

        lblCalibrationType = new Label(grpCalibration, SWT.NONE);
        GridData gd_lblCalibrationType
                = new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1);
        gd_lblCalibrationType.heightHint = 2 * lblCalibrationType.computeSize(SWT.DEFAULT, SWT.DEFAULT).y;
        lblCalibrationType.setLayoutData(gd_lblCalibrationType);
        lblCalibrationType.setText(NO_CALIBRATION_TEXT);

        btnCalibrationModify = new Button(grpCalibration, SWT.NONE);
        btnCalibrationModify.setLayoutData(
                new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        btnCalibrationModify.setText(NEW_CALIBRATION_TEXT);
        btnCalibrationModify.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent arg0) {
                editCalibration();
            }
        });

        btnCalibrationDelete = new Button(grpCalibration, SWT.NONE);
        GridData gd_btnCalibrationDelete = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
        btnCalibrationDelete.setLayoutData(gd_btnCalibrationDelete);
        btnCalibrationDelete.setEnabled(false);
        btnCalibrationDelete.setText("Delete Calibration");
        // Only the working copy is dropped. The sensor loses its calibration when OK is pressed.
        btnCalibrationDelete.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent arg0) {
                _calibration = null;
                setModified();
                refreshCalibrationData();
            }
        });

        btnConfigurationModify = new Button(grpCalibration, SWT.NONE);
        btnConfigurationModify.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
        btnConfigurationModify.setText(NEW_CONFIGURATION_TEXT);
        btnConfigurationModify.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                editSensorConfiguration();
            }
        });

        btnConfigurationDelete = new Button(grpCalibration, SWT.NONE);
        GridData gd_btnConfigurationDelete = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
        btnConfigurationDelete.setLayoutData(gd_btnConfigurationDelete);
        btnConfigurationDelete.setEnabled(false);
        btnConfigurationDelete.setText("Delete Configuration");
        btnConfigurationDelete.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent arg0) {
                // A configuration may carry bus and GPIO data. When the matching group is visible
                // the user chooses Yes, No or Cancel: No keeps that data, and Cancel aborts the
                // whole delete, leaving the configuration in place. When the group is hidden, the
                // data is cleared without asking.
                if (_configuration != null) {
                    if (_configuration.controllsBusData()) {
                        boolean removeBusData = true;

                        if (grpBus.isVisible()) {
                            MessageBox messageBox
                                    = new MessageBox(shlSensorModifier, SWT.ICON_WARNING | SWT.YES
                                            | SWT.NO | SWT.CANCEL);
                            messageBox.setText("Deleting Bus Information");
                            messageBox.setMessage(
                                            "The configuration that you're about to delete contains bus information. " +
                                            "Do you want to delete the bus information?");
                            int selection = messageBox.open();

                            if (selection == SWT.CANCEL) {
                                return;
                            } else if (selection == SWT.NO) {
                                removeBusData = false;
                            }
                        }

                        if (removeBusData) {
                            _busInfo.clear();
                        }
                    }

                    if (_configuration.controllsGpioData()) {
                        boolean removeGpioData = true;

                        if (_gpioInfo != null && grpGpio.isVisible()) {
                            MessageBox messageBox
                                    = new MessageBox(shlSensorModifier, SWT.ICON_WARNING | SWT.YES
                                            | SWT.NO | SWT.CANCEL);
                            messageBox.setText("Deleting GPIO Information");
                            messageBox.setMessage(
                                    "The configuration that you're about to delete contains GPIO information. " +
                                    "Do you want to delete the GPIO information?");
                            int selection = messageBox.open();

                            if (selection == SWT.CANCEL) {
                                return;
                            } else if (selection == SWT.NO) {
                                removeGpioData = false;
                            }
                        }

                        if (removeGpioData && _gpioInfo != null) {
                            _gpioInfo.clear();
                        }
                    }

                    _configuration = null;
                }
                
                setModified();
                refreshCalibrationData();
            }
        });

        btnUpdateModeInfo = new Button(grpCalibration, SWT.NONE);
        final GridData gd_btnUpdateModeInfo = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
        gd_btnUpdateModeInfo.widthHint = btnUpdateModeInfo.computeSize(SWT.DEFAULT, SWT.DEFAULT).y;
        btnUpdateModeInfo.setLayoutData(gd_btnUpdateModeInfo);
        btnUpdateModeInfo.setVisible(true);
        btnUpdateModeInfo.setText("?");
        btnUpdateModeInfo.setToolTipText(CALIBRATION_UPDATE_INFO_MESSAGE);
        btnUpdateModeInfo.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent arg0) {
                MessageBox messageBox = new MessageBox(shlSensorModifier, SWT.ICON_INFORMATION | SWT.OK);
                messageBox.setText("Calibration Data Update Mode");
                messageBox.setMessage(CALIBRATION_UPDATE_INFO_MESSAGE);
                messageBox.open();
            }
        });

        this.lblUponPdtUpdate = new Label(grpCalibration, SWT.NONE);
        this.lblUponPdtUpdate.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
        this.lblUponPdtUpdate.setText("Upon PDT Update:");

        // Read-only, so `saveSensorData` only ever sees a friendly name from the list.
        this.cmbCalibUpdateMode = new Combo(grpCalibration, SWT.READ_ONLY);
        this.cmbCalibUpdateMode.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
        setCalibUpdateModeEnability(false);

        for (PdtUpdateModes.CalibrationUpdateMode mode : PdtUpdateModes.CalibrationUpdateMode.values()) {
            this.cmbCalibUpdateMode.add(mode.getFriendlyName());
        }
        this.cmbCalibUpdateMode.select(0);

        try {
            // Drawn inline and spans both columns. `adjustWindowToPhysical` hides it for virtual
            // sensors.
            _gpioInfo = new GpioInfo(_properties);
            this._gpioInfo.setSensor(_sensor);
            grpGpio = _gpioInfo.drawGpioInfo(shlSensorModifier, shlSensorModifier);

            gd_grpGpio = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
            grpGpio.setLayoutData(gd_grpGpio);
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        // Hidden and excluded by default. Only virtual sensors show it.
        grpDependencies = new Group(shlSensorModifier, SWT.NONE);
        grpDependencies.setText("Dependencies");
        gd_grpDependencies = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
        grpDependencies.setLayoutData(gd_grpDependencies);
        GuiUtils.setGridLayoutToComposite(grpDependencies, 1);
        grpDependencies.setVisible(false);
        gd_grpDependencies.exclude = true;

        TableViewer tblVwrDependencies = new TableViewer(grpDependencies, SWT.BORDER | SWT.FULL_SELECTION |
                SWT.MULTI);
        this.tblDependencies = tblVwrDependencies.getTable();
        GridData gd_tblDependencies
                = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
        gd_tblDependencies.heightHint = GuiUtils.getButtonWidth(grpDependencies);
        this.tblDependencies.setLayoutData(gd_tblDependencies);
        this.tblDependencies.setTouchEnabled(true);
        this.tblDependencies.setLinesVisible(true);
        this.tblDependencies.setHeaderVisible(true);

        // Shared by all six columns, so none can be dragged narrower than
        // `GuiUtils.MINIMAL_COL_WIDTH`.
        final ControlAdapter resizeColHandler = new ControlAdapter() {
            @Override
            public void controlResized(ControlEvent event) {
                if (((TableColumn) event.getSource()).getWidth() < GuiUtils.MINIMAL_COL_WIDTH) {
                    ((TableColumn) event.getSource()).setWidth(GuiUtils.MINIMAL_COL_WIDTH);
                }
            }
        };

        this.tblVwrClmDependencyType = new TableViewerColumn(tblVwrDependencies, SWT.NONE);
        this.tblclmnType = tblVwrClmDependencyType.getColumn();
        this.tblclmnType.setText("Dependency Type");
        this.tblclmnType.addControlListener(resizeColHandler);

        this.tblVwrClmDependencySensType = new TableViewerColumn(tblVwrDependencies, SWT.NONE);
        this.tblclmnDpnSensType = tblVwrClmDependencySensType.getColumn();
        this.tblclmnDpnSensType.setText("Sensor Type");
        this.tblclmnDpnSensType.addControlListener(resizeColHandler);

        this.tblVwrClmDependencyVendor = new TableViewerColumn(tblVwrDependencies, SWT.NONE);
        this.tblclmnDpnVendor = tblVwrClmDependencyVendor.getColumn();
        this.tblclmnDpnVendor.setText("Vendor");
        this.tblclmnDpnVendor.addControlListener(resizeColHandler);

        this.tblVwrClmDependencyModel = new TableViewerColumn(tblVwrDependencies, SWT.NONE);
        this.tblclmnDpnModel = tblVwrClmDependencyModel.getColumn();
        this.tblclmnDpnModel.setText("Model");
        this.tblclmnDpnModel.addControlListener(resizeColHandler);


        this.tblVwrClmDependencyInstance = new TableViewerColumn(tblVwrDependencies, SWT.NONE);
        this.tblclmnDpnInstance = tblVwrClmDependencyInstance.getColumn();
        this.tblclmnDpnInstance.setText("Instance");
        this.tblclmnDpnInstance.addControlListener(resizeColHandler);

        this.tblVwrClmDependencyFlags = new TableViewerColumn(tblVwrDependencies, SWT.NONE);
        this.tblclmnDpnFlags = tblVwrClmDependencyFlags.getColumn();
        this.tblclmnDpnFlags.setText("Flags");
        this.tblclmnDpnFlags.addControlListener(resizeColHandler);

        // Splits the width into 11 units: two units for each column except Instance, which gets
        // one. Example: a 550-pixel client area gives 50, so 100, 100, 100, 100, 50, 100. Integer
        // division leaves any remainder unused.
        this.tblDependencies.addControlListener(new ControlAdapter() {
            @Override
            public void controlResized(ControlEvent e) {
                int oneWidth = tblDependencies.getClientArea().width / 11;
                tblclmnType.setWidth(2 * oneWidth);
                tblclmnDpnSensType.setWidth(2 * oneWidth);
                tblclmnDpnVendor.setWidth(2 * oneWidth);
                tblclmnDpnModel.setWidth(2 * oneWidth);
                tblclmnDpnInstance.setWidth(oneWidth);
                tblclmnDpnFlags.setWidth(2 * oneWidth);
            }
        });

        Composite cmpsOkCancel = new Composite(shlSensorModifier, SWT.NONE);
        cmpsOkCancel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        GridLayout gridLayout = new GridLayout(2, false);
        gridLayout.marginWidth = 0;
        gridLayout.marginHeight = 0;
        gridLayout.horizontalSpacing = 10;
        gridLayout.verticalSpacing = 10;
        cmpsOkCancel.setLayout(gridLayout);

        btnOk = new Button(cmpsOkCancel, SWT.NONE);
        GridData gd_btnOk = new GridData(SWT.RIGHT, SWT.CENTER, true, false, 1, 1);
        btnOk.setLayoutData(gd_btnOk);
        gd_btnOk.widthHint = GuiUtils.getButtonWidth(shlSensorModifier);
        btnOk.setText("OK");
        btnOk.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                saveSensorData();
            }
        });

        btnCancel = new Button(cmpsOkCancel, SWT.NONE);
        GridData gd_btnCancel = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
        btnCancel.setLayoutData(gd_btnCancel);
        gd_btnCancel.widthHint = GuiUtils.getButtonWidth(shlSensorModifier);
        btnCancel.setText("Cancel");
        btnCancel.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                shlSensorModifier.close();
            }
        });

        ((GridLayout) grpBasicDetails.getLayout()).verticalSpacing = 5;
        ((GridLayout) grpFlags.getLayout()).verticalSpacing = 5;
        ((GridLayout) grpSensorIo.getLayout()).verticalSpacing = 5;
        ((GridLayout) grpCalibration.getLayout()).verticalSpacing = 5;

        // Tab order follows the visual layout. The hidden physical checkbox is listed too, and
        // cannot receive focus while hidden.
        shlSensorModifier.setTabList(new Control[]{
            grpBasicDetails,
            grpFlags,
            grpBus,
            grpSensorIo,
            grpCalibration,
            grpGpio,
            grpDependencies,
            chbIsPhysical,
            cmpsOkCancel
        });

        // The shell is sized to fit its contents and then centered on the display.
        shlSensorModifier.setSize(shlSensorModifier.computeSize(SWT.DEFAULT, SWT.DEFAULT));
        shlSensorModifier.setLocation(GuiUtils.getMiddleLocation(shlSensorModifier, display));
        initDataBindings();
    }

    /**
     * Creates an empty binding context. No bindings are registered.
     */
    protected DataBindingContext initDataBindings() {
        DataBindingContext bindingContext = new DataBindingContext();

        return bindingContext;
    }
}
