/*
 * Builds and runs a modal SWT dialog that edits a dynamic SAR configuration payload for two
 * antennas, A and B. Each antenna has an enable checkbox, a position combo and a table of
 * condition rows. Each row shows a PLM mode mask, an on-table status and an index, and keeps its
 * ConditionTable object as item data. The constructor stores the parent window and the payload.
 * open() builds the widgets, fills them from the payload and runs the event loop until the shell
 * is disposed. Rows are added and edited through DynamicSarConfigurationModifier, which calls back
 * into addConfigurationRow and checkNewConfiguration. saveData() copies the table contents back
 * into the payload and notifies the parent.
 */
package galveRen.gui.configuration;

import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.wb.swt.SWTResourceManager;

import galveRen.DataStore;
import galveRen.InformationStore;
import galveRen.PdtFile;
import galveRen.Sensor;
import galveRen.gui.GuiUtils;
import galveRen.gui.InterruptsModifierOpener;
import galveRen.gui.SensorModifier;
import galveRen.payloads.Payload;
import galveRen.payloads.configurations.DynamicSarConfigurationPayload;
import galveRen.payloads.configurations.DynamicSarConfigurationPayload.ConditionTable;
import galveRen.payloads.configurations.LidModeConfigurationPayload;
import galveRen.payloads.configurations.LidModeConfigurationPayload.TableEntry;

/**
 * Dialog window for one DynamicSarConfigurationPayload; the GPIO-related interface methods at the
 * end are empty or return 0 or null because this editor has no GPIO lines.
 */
public class DynamicSarConfiguration implements InterruptsModifierOpener, ConfigurationEditor {
	
	protected Shell shell;
	private Display display;
	
	private SensorModifier parent;
	/**
	 * Gates the "changes will be lost" prompt in the shell close handler; saveData resets it
	 * before closing so a save never triggers the prompt.
	 */
	private boolean _modified = false;
	
	private InformationStore	infoStore = null;
	/**
	 * Outer-instance reference kept so the anonymous listeners can pass this window to
	 * DynamicSarConfigurationModifier.
	 */
	private DynamicSarConfiguration _thisInstance = this;
	
	private Sensor _sensor = null;
	private DataStore _dataStore;
	/**
	 * Payload being edited; null means no configuration exists yet, and saveData then creates one.
	 */
	private DynamicSarConfigurationPayload _payload;
	
	// Controls
	Combo cmbAntennaAPositionId;
	Combo cmbAntennaBPositionId;
	
	Button chkAntennaA;
	Button chkAntennaB;
	
	Button btnAntennaAAddConfig;
	Button btnAntennaAEditConfig;
	Button btnAntennaADeleteConfig;
	
	Button btnAntennaBAddConfig;
	Button btnAntennaBEditConfig;
	Button btnAntennaBDeleteConfig;
	
	Button btnSaveAndClose;
	Button btnCancel;
	
	Table tblAntennaAConfig;
	Table tblAntennaBConfig;

	/**
	 * Launch the application.
	 * 
	 * @param args
	 */
	public static void main(String[] args) {
		try {
			// With a null payload, fillData returns at once, so the window opens with empty tables
			// and both antennas checked.
			DynamicSarConfiguration window = new DynamicSarConfiguration(null, null, null);
			PdtFile pdtFile = new PdtFile("");
			pdtFile.setPath(null);
			DataStore.getInstance().addPdtFile(pdtFile);
			
			window.open();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Create the window.
	 */
	public DynamicSarConfiguration(SensorModifier parentWindow, DynamicSarConfigurationPayload payload, Sensor sensor) {
		parent = parentWindow;
		_dataStore = DataStore.getInstance();
		_payload = payload;
		// Reads through _dataStore, so it must run after _dataStore is assigned above.
		getSupportPlmModeIds();
	}

	/**
	 * Create contents of the window.
	 */
	protected void createContents() {
		shell = new Shell(SWT.APPLICATION_MODAL | SWT.CLOSE | SWT.MIN | SWT.TITLE);
		shell.addShellListener(new ShellAdapter() {
			@Override
			public void shellClosed(ShellEvent event) {
				if (_modified) {
					MessageBox messageBox = new MessageBox(shell, SWT.ICON_WARNING | SWT.OK | SWT.CANCEL);

					messageBox.setText("Closing The Configuration Window");
					messageBox.setMessage("Some changes will be lost. Are you sure that you want to continue?");

					if (messageBox.open() != SWT.OK) {
						event.doit = false;

						return;
					}
				}
			}
		});
		
		shell.setImage(SWTResourceManager.getImage(LidModeConfiguration.class, "/resources/Intel.ico"));
		shell.setText("Dynamic Sar Configuration");
		
		GuiUtils.setGridLayoutToComposite(shell, 1);

		Composite cmpAntennaA = GuiUtils.addCompositeToComposite(shell, 4, SWT.LEFT, SWT.CENTER, false, false, 1, 1, 1);
		FormLayout cmpAntennaALayout = new FormLayout();
		cmpAntennaA.setLayout(cmpAntennaALayout);
		
		chkAntennaA = new Button(cmpAntennaA, SWT.CHECK);
		chkAntennaA.setText("Antenna A");
		chkAntennaA.setSelection(true);
		FormData frmChkDataAntennaA = new FormData();
		chkAntennaA.setLayoutData(frmChkDataAntennaA);
		// Attaches the checkbox to the left edge with an 8-pixel inset inside the FormLayout.
		frmChkDataAntennaA.left = new FormAttachment();
		frmChkDataAntennaA.left.offset = 8;
		chkAntennaA.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Unchecking wipes the antenna's position and rows, so saveData will store it as
				// not selected; re-checking only restores position 0 (Top), not the removed rows.
				if (!chkAntennaA.getSelection()) {
					cmbAntennaAPositionId.deselectAll();
					tblAntennaAConfig.removeAll();
					btnAntennaAEditConfig.setEnabled(false);
					btnAntennaADeleteConfig.setEnabled(false);
				}
				else {
					cmbAntennaAPositionId.select(0);
				}
				cmbAntennaAPositionId.setEnabled(chkAntennaA.getSelection());
				tblAntennaAConfig.setEnabled(chkAntennaA.getSelection());
				btnAntennaAAddConfig.setEnabled(chkAntennaA.getSelection());
			}
		});
			
		Group grpAntennaA = new Group(cmpAntennaA, SWT.FILL);
		FormData frmDataGrpAntennaA = new FormData();
		GridLayout grpAntennaALayout = new GridLayout(1, true);
		grpAntennaA.setLayout(grpAntennaALayout);
		grpAntennaA.setLayoutData(frmDataGrpAntennaA);
		
		Composite cmpAntennaAPosition = GuiUtils.addCompositeToComposite(grpAntennaA, SWT.None, SWT.LEFT, SWT.CENTER, false, false, 1, 1, 2);
		
		// Moves the layout's vertical margin to the top only, so there is space above the position
		// row but none below it; the saved value is reused for antenna B.
		int originMargin  = ((GridLayout)cmpAntennaAPosition.getLayout()).marginHeight;
		((GridLayout)cmpAntennaAPosition.getLayout()).marginHeight = 0;
		((GridLayout)cmpAntennaAPosition.getLayout()).marginTop = originMargin;
		((GridLayout)cmpAntennaAPosition.getLayout()).marginWidth = 0;
		GuiUtils.addLabelToComposite("Position:", cmpAntennaAPosition,
				SWT.NONE, SWT.LEFT, SWT.CENTER, true, true, 1, 1);
		
		cmbAntennaAPositionId = GuiUtils.addComboToComposite(cmpAntennaAPosition, SWT.DROP_DOWN | SWT.READ_ONLY, SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		
		cmbAntennaAPositionId.add("Top");
		cmbAntennaAPositionId.add("Side");
		cmbAntennaAPositionId.add("Hinge");
		cmbAntennaAPositionId.add("Base");
		cmbAntennaAPositionId.select(0);
			
		TableViewer tbvAntennaA = new TableViewer(grpAntennaA,  SWT.MULTI | SWT.BORDER
			| SWT.FULL_SELECTION);
		
		tblAntennaAConfig 	= tbvAntennaA.getTable();
		tblAntennaAConfig.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		
		tblAntennaAConfig.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				// One selected row allows Edit and Delete, several allow Delete only, and none
				// disables both, because the modifier dialog edits a single item.
				int itemsSelected = tblAntennaAConfig.getSelectionCount();
								
				if (itemsSelected == 1) {
					btnAntennaAEditConfig.setEnabled(true);
					btnAntennaADeleteConfig.setEnabled(true);
				}
				else {
					btnAntennaAEditConfig.setEnabled(false);
					
					if (itemsSelected > 1) {
						btnAntennaADeleteConfig.setEnabled(true);
					}
					else {
						btnAntennaADeleteConfig.setEnabled(false);
					}
				}
			}
		});
		
		tblAntennaAConfig.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDoubleClick(MouseEvent event) {
				// Double-click goes through the same path as the Edit button, including its
				// single-selection check.
				editConfigurationTableItem(tblAntennaAConfig);
			}
		});
		
		// Replaces the GridData set just after the table was created, so the height and width
		// hints set below apply to this object.
		tblAntennaAConfig.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 3, 1));
		tblAntennaAConfig.setHeaderVisible(true);
		tblAntennaAConfig.setLinesVisible(true);
		
		// Keeps every column at least 50 pixels wide
		ControlAdapter resizeColHandler = new ControlAdapter() {
			@Override
			public void controlResized(ControlEvent event) {
				if (((TableColumn) event.getSource()).getWidth() < GuiUtils.MINIMAL_COL_WIDTH) {
					((TableColumn) event.getSource()).setWidth(GuiUtils.MINIMAL_COL_WIDTH);
				}
			}
		};
		
		TableViewerColumn tvcAntennaAPlmModeId = new TableViewerColumn(tbvAntennaA, SWT.NONE);
		TableColumn tblclmnAntennaAPlmModeId = tvcAntennaAPlmModeId.getColumn();
		tblclmnAntennaAPlmModeId.addControlListener(resizeColHandler);
		tblclmnAntennaAPlmModeId.setText("PLM Mode ID");
		
		TableViewerColumn tvcAntennaADmd = new TableViewerColumn(tbvAntennaA, SWT.NONE);
		TableColumn tblclmnAntennaADmd = tvcAntennaADmd.getColumn();
		tblclmnAntennaADmd.addControlListener(resizeColHandler);
		tblclmnAntennaADmd.setText("On-table");
		
		TableViewerColumn tvcAntennaAIndex = new TableViewerColumn(tbvAntennaA, SWT.NONE);
		TableColumn tblclmnAntennaAIndex = tvcAntennaAIndex.getColumn();
		tblclmnAntennaAIndex.addControlListener(resizeColHandler);
		tblclmnAntennaAIndex.setText("Index");
		
		tblAntennaAConfig.addControlListener(new ControlAdapter() {		
			@Override
			public void controlResized(ControlEvent e) {
				// Splits the client width evenly, e.g. a 300-pixel client area gives each column
				// 100 pixels; the column handler above then raises any column narrower than the
				// minimum.
				int oneWidth = tblAntennaAConfig.getClientArea().width / 3;		
				tblclmnAntennaAPlmModeId.setWidth(oneWidth);
				tblclmnAntennaADmd.setWidth(oneWidth);		
				tblclmnAntennaAIndex.setWidth(oneWidth);				
			}
		});
		
		((GridData)tblAntennaAConfig.getLayoutData()).heightHint = GuiUtils.getPixelSizeHeight(tblAntennaAConfig) * 10;
		((GridData)tblAntennaAConfig.getLayoutData()).widthHint = GuiUtils.getPixelSizeWidth(tblAntennaAConfig) * 80;
				
		Composite cmpAntennaAButtons = GuiUtils.addCompositeToComposite(grpAntennaA, SWT.FILL, SWT.RIGHT, SWT.CENTER, false, false, 1, 1, 3);	
		((GridLayout)cmpAntennaAButtons.getLayout()).marginHeight = 0;
		((GridLayout)cmpAntennaAButtons.getLayout()).marginWidth = 0;
			
		btnAntennaAAddConfig = new Button(cmpAntennaAButtons, SWT.NONE);
		
		GridData gd_btnAddEntry = new GridData(SWT.RIGHT, SWT.FILL, true, false, 1, 1); 
		gd_btnAddEntry.widthHint = GuiUtils.getButtonWidth(grpAntennaA);
		btnAntennaAAddConfig.setText("Add");
		btnAntennaAAddConfig.setLayoutData(gd_btnAddEntry);
		btnAntennaAAddConfig.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				// Clearing the selection first tells the modifier and checkNewConfiguration that
				// this is a new row: getSelectionIndex returns -1, so no existing row is skipped
				// in the duplicate check.
				tblAntennaAConfig.setSelection(new int[0]);
				new DynamicSarConfigurationModifier(_thisInstance, getSupportPlmModeIds(), null, tblAntennaAConfig).open();
			}
		});
		
		btnAntennaAEditConfig = new Button(cmpAntennaAButtons, SWT.NONE);
		GridData gd_btnAntennaAEditEntry = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
		gd_btnAntennaAEditEntry.widthHint = GuiUtils.getButtonWidth(grpAntennaA);
		btnAntennaAEditConfig.setLayoutData(gd_btnAntennaAEditEntry);
		btnAntennaAEditConfig.setEnabled(false);
		btnAntennaAEditConfig.setText("Edit");
		
		btnAntennaAEditConfig.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				editConfigurationTableItem(tblAntennaAConfig);
			}
		});
		
		btnAntennaADeleteConfig = new Button(cmpAntennaAButtons, SWT.NONE);
		btnAntennaADeleteConfig.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		
		GridData gd_btnAntennaADeleteEntry = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_btnAntennaADeleteEntry.widthHint = GuiUtils.getButtonWidth(grpAntennaA);
		btnAntennaADeleteConfig.setText("Delete");
		btnAntennaADeleteConfig.setLayoutData(gd_btnAntennaADeleteEntry);
		btnAntennaADeleteConfig.setEnabled(false);
		
		btnAntennaADeleteConfig.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				// Removes all selected rows at once; with no selection nothing is removed, but the
				// button states are still reset.
				int[] selectedIndices = tblAntennaAConfig.getSelectionIndices();
				
				if (selectedIndices.length > 0) {
					tblAntennaAConfig.remove(selectedIndices);
				}
					
				btnAntennaAEditConfig.setEnabled(false);
				btnAntennaADeleteConfig.setEnabled(false);
					
				// After removal Save may become disabled if both tables are now empty, and Add is
				// re-enabled when the row count drops below the maximum.
				refreshButtonsAfterConfNumChange();
				setModified();
			}
		});
			
		{
			// Antenna B repeats antenna A's layout and handlers with its own fields; a change to
			// one side's behaviour has to be made to both blocks.
			Composite cmpAntennaB = new Composite(shell, SWT.FILL);
			
			FormLayout cmpAntennaBLayout = new FormLayout();
			cmpAntennaB.setLayout(cmpAntennaBLayout);
			
			chkAntennaB = new Button(cmpAntennaB, SWT.CHECK);
			chkAntennaB.setText("Antenna B");
			chkAntennaB.setSelection(true);
			FormData frmChkAntennaB = new FormData();
			chkAntennaB.setLayoutData(frmChkAntennaB);
			frmChkAntennaB.left = new FormAttachment();
			frmChkAntennaB.left.offset = 8;
			chkAntennaB.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					if (!chkAntennaB.getSelection()) {
						cmbAntennaBPositionId.deselectAll();
						tblAntennaBConfig.removeAll();
						btnAntennaBEditConfig.setEnabled(false);
						btnAntennaBDeleteConfig.setEnabled(false);
					}
					else {
						cmbAntennaBPositionId.select(0);
					}
					cmbAntennaBPositionId.setEnabled(chkAntennaB.getSelection());
					tblAntennaBConfig.setEnabled(chkAntennaB.getSelection());
					btnAntennaBAddConfig.setEnabled(chkAntennaB.getSelection());
				}
			});
			
			Group grpAntennaB = new Group(cmpAntennaB, SWT.FILL);
			{
				FormData frmDataGrpAntennaB = new FormData();
				// Unlike antenna A's group, which uses equal-width columns, this group's
				// GridLayout is built with makeColumnsEqualWidth set to false.
				GridLayout grpAntennaBLayout = new GridLayout(1, false);
				grpAntennaB.setLayout(grpAntennaBLayout);
				grpAntennaB.setLayoutData(frmDataGrpAntennaB);
				
				Composite cmpAntennaBPosition = GuiUtils.addCompositeToComposite(grpAntennaB, SWT.None, SWT.LEFT, SWT.CENTER, false, false, 1, 1, 2);
				((GridLayout)cmpAntennaBPosition.getLayout()).marginHeight = 0;
				((GridLayout)cmpAntennaBPosition.getLayout()).marginTop = originMargin;
				((GridLayout)cmpAntennaBPosition.getLayout()).marginWidth = 0;
				GuiUtils.addLabelToComposite("Position:", cmpAntennaBPosition,
						SWT.NONE, SWT.LEFT, SWT.CENTER, false, false, 1, 1);
				
				cmbAntennaBPositionId = GuiUtils.addComboToComposite(cmpAntennaBPosition, SWT.DROP_DOWN | SWT.READ_ONLY, SWT.FILL, SWT.LEFT, true, false, 1, 1);	
				
				cmbAntennaBPositionId.add("Top");
				cmbAntennaBPositionId.add("Side");
				cmbAntennaBPositionId.add("Hinge");
				cmbAntennaBPositionId.add("Base");
				cmbAntennaBPositionId.select(0);
					
				TableViewer tbvAntennaB = new TableViewer(grpAntennaB,  SWT.MULTI | SWT.BORDER
					| SWT.FULL_SELECTION);
				
				tblAntennaBConfig 	= tbvAntennaB.getTable();
				tblAntennaBConfig.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
				
				tblAntennaBConfig.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent event) {
						int itemsSelected = tblAntennaBConfig.getSelectionCount();
										
						if (itemsSelected == 1) {
							btnAntennaBEditConfig.setEnabled(true);
							btnAntennaBDeleteConfig.setEnabled(true);
						}
						else {
							btnAntennaBEditConfig.setEnabled(false);
							
							if (itemsSelected > 1) {
								btnAntennaBDeleteConfig.setEnabled(true);
							}
							else {
								btnAntennaBDeleteConfig.setEnabled(false);
							}
						}
					}
				});
				
				tblAntennaBConfig.addMouseListener(new MouseAdapter() {
					@Override
					public void mouseDoubleClick(MouseEvent event) {
						editConfigurationTableItem(tblAntennaBConfig);
					}
				});
				
				tblAntennaBConfig.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 3, 1));
				tblAntennaBConfig.setHeaderVisible(true);
				tblAntennaBConfig.setLinesVisible(true);
				
				TableViewerColumn tvcAntennaBPlmModeId = new TableViewerColumn(tbvAntennaB, SWT.NONE);
				TableColumn tblclmnAntennaBPlmModeId = tvcAntennaBPlmModeId.getColumn();
				tblclmnAntennaBPlmModeId.addControlListener(resizeColHandler);
				tblclmnAntennaBPlmModeId.setText("PLM Mode ID");
				
				TableViewerColumn tvcAntennaBDmd = new TableViewerColumn(tbvAntennaB, SWT.NONE);
				TableColumn tblclmnAntennaBDmd = tvcAntennaBDmd.getColumn();
				tblclmnAntennaBDmd.addControlListener(resizeColHandler);
				tblclmnAntennaBDmd.setText("On-table");
				
				TableViewerColumn tvcAntennaBIndex = new TableViewerColumn(tbvAntennaB, SWT.NONE);
				TableColumn tblclmnAntennaBIndex = tvcAntennaBIndex.getColumn();
				tblclmnAntennaBIndex.addControlListener(resizeColHandler);
				tblclmnAntennaBIndex.setText("Index");
				
				tblAntennaBConfig.addControlListener(new ControlAdapter() {		
					@Override
					public void controlResized(ControlEvent e) {
						int oneWidth = tblAntennaBConfig.getClientArea().width / 3;		
						tblclmnAntennaBPlmModeId.setWidth(oneWidth);
						tblclmnAntennaBDmd.setWidth(oneWidth);		
						tblclmnAntennaBIndex.setWidth(oneWidth);				
					}
				});
				
				((GridData)tblAntennaBConfig.getLayoutData()).heightHint = GuiUtils.getPixelSizeHeight(tblAntennaBConfig) * 10;
				((GridData)tblAntennaBConfig.getLayoutData()).widthHint = GuiUtils.getPixelSizeWidth(tblAntennaBConfig) * 80;
						
				Composite cmpAntennaBButtons = GuiUtils.addCompositeToComposite(grpAntennaB, SWT.FILL, SWT.RIGHT, SWT.CENTER, false, false, 1, 1, 3);
				((GridLayout) cmpAntennaBButtons.getLayout()).marginHeight = 0;
				((GridLayout) cmpAntennaBButtons.getLayout()).marginWidth = 0;
					
				btnAntennaBAddConfig = new Button(cmpAntennaBButtons, SWT.NONE);
				
				GridData gd_btnAntennaBAddEntry = new GridData(SWT.RIGHT, SWT.FILL, true, false, 1, 1);
				gd_btnAntennaBAddEntry.widthHint = GuiUtils.getButtonWidth(grpAntennaB);
				btnAntennaBAddConfig.setText("Add");
				btnAntennaBAddConfig.setLayoutData(gd_btnAntennaBAddEntry);
				btnAntennaBAddConfig.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent event) {
						// Same as antenna A: clearing the selection marks the modifier's target as
						// a new row rather than an edit.
						tblAntennaBConfig.setSelection(new int[0]);
						new DynamicSarConfigurationModifier(_thisInstance, getSupportPlmModeIds(), null, tblAntennaBConfig).open();
					}
				});
				
				btnAntennaBEditConfig = new Button(cmpAntennaBButtons, SWT.NONE);
				GridData gd_btnAntennaBEditEntry = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
				gd_btnAntennaBEditEntry.widthHint = GuiUtils.getButtonWidth(grpAntennaB);
				btnAntennaBEditConfig.setLayoutData(gd_btnAntennaBEditEntry);
				btnAntennaBEditConfig.setEnabled(false);
				btnAntennaBEditConfig.setText("Edit");
				btnAntennaBEditConfig.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent event) {
						editConfigurationTableItem(tblAntennaBConfig);
					}
				});
				
				btnAntennaBDeleteConfig = new Button(cmpAntennaBButtons, SWT.NONE);
				btnAntennaBDeleteConfig.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
				
				GridData gd_btnAntennaBDeleteEntry = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
				gd_btnAntennaBDeleteEntry.widthHint = GuiUtils.getButtonWidth(grpAntennaB);
				btnAntennaBDeleteConfig.setText("Delete");
				btnAntennaBDeleteConfig.setLayoutData(gd_btnAntennaBDeleteEntry);
				btnAntennaBDeleteConfig.setEnabled(false);
				
				btnAntennaBDeleteConfig.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent event) {
						// Deletes every selected row, resets Edit and Delete, then recomputes the
						// Save and Add states from the new row counts.
						int[] selectedIndices = tblAntennaBConfig.getSelectionIndices();
						
						if (selectedIndices.length > 0) {
							tblAntennaBConfig.remove(selectedIndices);
						}
							
						btnAntennaBEditConfig.setEnabled(false);
						btnAntennaBDeleteConfig.setEnabled(false);
							
						refreshButtonsAfterConfNumChange();
						setModified();
					}
				});
			}
		}
		
		{
			Composite cmpButtons = new Composite(shell, SWT.NONE);
			// Spans the shell width; the grab flag on the Save button pushes both buttons to the
			// right edge.
			cmpButtons.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1));
			GridLayout gridLayoutButtonComposite = new GridLayout(2, false);
			gridLayoutButtonComposite.marginHeight = 0;
			gridLayoutButtonComposite.marginWidth = 0;
			cmpButtons.setLayout(gridLayoutButtonComposite);
					
			btnSaveAndClose = new Button(cmpButtons, SWT.NONE);
			GridData gd_btnSaveAndClose = new GridData(SWT.RIGHT, SWT.FILL, true, false, 1, 1);
			gd_btnSaveAndClose.widthHint = GuiUtils.getButtonWidth(cmpButtons);
			btnSaveAndClose.setLayoutData(gd_btnSaveAndClose);
			
			btnSaveAndClose.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent event) {
					// Saving also closes the shell, so there is no separate close step after this
					// call.
					saveData();
				}
			});
			btnSaveAndClose.setText("Save and Close");
			
			btnCancel = new Button(cmpButtons, SWT.NONE);
			GridData gd_btnCancel = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
			gd_btnCancel.widthHint = GuiUtils.getButtonWidth(cmpButtons);
			btnCancel.setLayoutData(gd_btnCancel);
			
			btnCancel.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent event) {
					// Goes through shell.close() rather than dispose so the close handler's
					// unsaved-changes prompt runs.
					shell.close();
				}
			});
			btnCancel.setText("Cancel");
		}
		
		// Sizes the shell to its preferred size after all widgets exist, then centres it on the
		// display stored by open().
		shell.setSize(shell.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		shell.setLocation(GuiUtils.getMiddleLocation(shell, display));
	}	
	
	/**
	 * Open the window.
	 */
	@Override
	public void open() {
		// The display must be set before createContents, which uses it to centre the shell.
		display = Display.getDefault();
		createContents();
		
		try {
			// If the information store cannot be loaded, the error is shown and the method returns
			// before fillData and shell.open, so the dialog never appears.
			infoStore	= InformationStore.getInstance();
		}
		catch (Exception e) {
			MessageBox messageBox = new MessageBox(shell, SWT.ICON_ERROR | SWT.ABORT);
			
			messageBox.setText("Cannot load file");
			messageBox.setMessage("Cannot load the sensor definitions file - the file is missing or damaged. Aborting.");
			messageBox.open();
			
			return ;
		}
		
		fillData();
		
		shell.open();
		shell.layout();
		
		// Standard SWT loop: blocks the caller, dispatching events until the shell is disposed by
		// Cancel, Save and Close or the title-bar close.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}
	
	/**
	 * Fills the configuration to following tables
	 */
	public void fillData() {
		// A null payload leaves the freshly built widgets unchanged: both antennas checked,
		// position Top and empty tables.
		if (_payload == null) {
			return;
		}
		
		// Clears both tables first so calling fillData again does not duplicate rows.
		tblAntennaAConfig.removeAll();
		tblAntennaBConfig.removeAll();
		ArrayList<ConditionTable> antennaAcondtionList = _payload.getAntennaAConfig().conditionList;
		ArrayList<ConditionTable> antennaBcondtionList = _payload.getAntennaBConfig().conditionList;
		// A position equal to the not-selected constant leaves the combo on its default index 0.
		if (_payload.getAntennaAConfig().postion != DynamicSarConfigurationPayload.DYNAMIC_SAR_ANT_POS_NOT_SELECT_VALUE) {
			cmbAntennaAPositionId.select(_payload.getAntennaAConfig().postion);
		}
		
		if (_payload.getAntennaBConfig().postion != DynamicSarConfigurationPayload.DYNAMIC_SAR_ANT_POS_NOT_SELECT_VALUE) {
			cmbAntennaBPositionId.select(_payload.getAntennaBConfig().postion);
		}
		
		for (ConditionTable condition : antennaAcondtionList) {
			StringBuffer sbPlmModeId = new StringBuffer();
			String plmModeId;
			// A mask of -1 is shown as "Not Available" instead of being split into bits.
			if (condition.plmModeId == -1) {
				plmModeId = "Not Available";	
			}
			else {
				// Lists each set bit of the mask as a comma-separated mode number, e.g. a mask of
				// 5 (binary 101) gives "0,2", and a mask of 0 gives an empty string.
				for (int i = 0; i < 32; i++) {
					if (((1 << i) & condition.plmModeId) > 0) {
						sbPlmModeId.append(i).append(",");
					}
				}
				if (sbPlmModeId.length() > 0) {
					// Drops the trailing comma left by the loop, so "0,2," becomes "0,2".
					plmModeId = sbPlmModeId.substring(0, sbPlmModeId.length() - 1);
				}
				else {
					plmModeId = "";
				}
			}
			String[] data = {plmModeId, getDmdStatusTextByValue(condition.dmdStatus), String.valueOf(condition.indexNumber)};
			// The ConditionTable itself is stored on the row so saveData can rebuild the payload's
			// list without parsing the displayed text.
			addConfigurationRow(tblAntennaAConfig, data, condition);
		}
		
		for (ConditionTable condition : antennaBcondtionList) {
			StringBuffer sbPlmModeId = new StringBuffer();
			String plmModeId;
			if (condition.plmModeId == -1) {
				plmModeId = "Not Available";	
			}
			else {
				for (int i = 0; i < 32; i++) {
					if (((1 << i) & condition.plmModeId) > 0) {
						sbPlmModeId.append(i).append(",");
					}
				}
				if (sbPlmModeId.length() > 0) {
					plmModeId = sbPlmModeId.substring(0, sbPlmModeId.length() - 1);
				}
				else {
					plmModeId = "";
				}
			}
			String[] data = {plmModeId, getDmdStatusTextByValue(condition.dmdStatus), String.valueOf(condition.indexNumber)};
			addConfigurationRow(tblAntennaBConfig, data, condition);
		}
		
		// An antenna with neither a position nor any rows is shown unchecked; setSelection does
		// not fire a selection event, so the listener is notified by hand to apply the disabled
		// state.
		if (_payload.getAntennaAConfig().postion == DynamicSarConfigurationPayload.DYNAMIC_SAR_ANT_POS_NOT_SELECT_VALUE && antennaAcondtionList.size() == 0) {
			chkAntennaA.setSelection(false);
			chkAntennaA.notifyListeners(SWT.Selection, new Event());
		}
		
		if (_payload.getAntennaBConfig().postion == DynamicSarConfigurationPayload.DYNAMIC_SAR_ANT_POS_NOT_SELECT_VALUE && antennaBcondtionList.size() == 0) {
			chkAntennaB.setSelection(false);
			chkAntennaB.notifyListeners(SWT.Selection, new Event());
		}
	}
	
	/**
	 * Adds a new configuration row to the given table
	 * 
	 * @param data data to be added as a new entry
	 */
	public void addConfigurationRow(Table configTable, String[] data, ConditionTable condition) {
		// Stores the display strings for the three columns and the ConditionTable as item data,
		// then updates Save and Add for the new row count.
		TableItem item = new TableItem(configTable, SWT.NONE);
		item.setText(data);
		item.setData(condition);
		
		refreshButtonsAfterConfNumChange();
	}
	
	/**
	 * Maps the payload's DMD status constants to the text in the On-table column; any other value
	 * yields an empty string.
	 */
	public String getDmdStatusTextByValue(int status) {
		String statusText = "";
		
		switch (status) {
			case DynamicSarConfigurationPayload.DYNAMIC_SAR_DMD_STATUS_MOTIONLESS_VALUE:
				statusText = "On Table";
				break;	
			case DynamicSarConfigurationPayload.DYNAMIC_SAR_DMD_STATUS_MOTION_VALUE:
				statusText = "Not On Table";
				break;	
			case DynamicSarConfigurationPayload.DYNAMIC_SAR_DMD_STATUS_NOT_CARE_VALUE:
				statusText = "Not Care";
				break;	
		}
		
		return statusText;
	}
	
	/**
	 * Get the plm mode id list from the lid mode configuration of the current device
	 * @return supported plm mode id list
	 */
	public ArrayList<Integer> getSupportPlmModeIds() {
		ArrayList<Payload> payloads = null;
		ArrayList<TableEntry> tableEntries = null;
		ArrayList<Integer> supportPlmModeIds = new ArrayList<Integer>();
		
		// With no current device, the result is an empty list.
		if (_dataStore.getCurrentDevice() == null) {
			return supportPlmModeIds;
		}
		
		ArrayList<Sensor> sensors = _dataStore.getCurrentDevice().getSensors();
		
		for (Sensor sensor : sensors) {
			// Uses the payloads of the first sensor whose type id is 0x0300; if there is no such
			// sensor the result is empty.
			if (sensor.getLuid().getSensorTypeId() == 0x0300) {
				payloads = sensor.getPayloads();
				break;
			}
		}
		
		if (payloads == null) {
			return supportPlmModeIds;
		}
		
		for (Payload payload : payloads) {
			// Compares the exact class, so a subclass of LidModeConfigurationPayload is not
			// matched; only the first matching payload is read.
			if (payload.getClass() == LidModeConfigurationPayload.class) {
				tableEntries = ((LidModeConfigurationPayload)payload).getTableEntries();
				break;
			}
		}

		if (tableEntries == null) {
			return supportPlmModeIds;
		}
		
		for (TableEntry entry : tableEntries) {
			// Collects the mode id of every lid mode table entry in table order; duplicates in the
			// table are kept.
			supportPlmModeIds.add(entry.modeId);
		}
		
		return supportPlmModeIds;
	}
	
	/**
	 * Adds a new configuration row to the given table
	 * 
	 * @param data data to be added as a new entry
	 */
	public void addConfigurationRow(String[] data, Table tblConfig, ConditionTable condition) {
		// Same behaviour as the other addConfigurationRow, with the data and table arguments in
		// swapped order.
		TableItem item = new TableItem(tblConfig, SWT.NONE);
		item.setText(data);
		item.setData(condition);
		
		refreshButtonsAfterConfNumChange();
	}
	
	/**
	 * Enables or disables buttons according to the number of configurations in the tables
	 */
	public void refreshButtonsAfterConfNumChange() {
		// save + close buttons
		if ((tblAntennaAConfig.getItemCount() < 1) && (tblAntennaBConfig.getItemCount() < 1)) {
			btnSaveAndClose.setEnabled(false);
		}
		else {
			btnSaveAndClose.setEnabled(true);
		}
				
		// Add is disabled once a table holds MAX_ROWS_IN_CONF_TABLE rows or more, and is enabled
		// again as soon as the count is below that.
		if (tblAntennaAConfig.getItemCount() >= DynamicSarConfigurationPayload.MAX_ROWS_IN_CONF_TABLE) {
			btnAntennaAAddConfig.setEnabled(false);
		}
		else {
			btnAntennaAAddConfig.setEnabled(true);
		}
		
		if (tblAntennaBConfig.getItemCount() >= DynamicSarConfigurationPayload.MAX_ROWS_IN_CONF_TABLE) {
			btnAntennaBAddConfig.setEnabled(false);
		}
		else {
			btnAntennaBAddConfig.setEnabled(true);
		}
	}
	
	/**
	 * Checks whether the configuration is already in the table
	 * 
	 * @param data configuration info to check
	 */
	public void checkNewConfiguration(Table configTable, String[] data) {
		// Compares the three displayed column texts of each row with the candidate data, so two
		// rows count as duplicates only when the PLM mode text, status text and index text all
		// match.
		for (int i=0; i<configTable.getItemCount(); i++) {
			// If single selection, then skip the selected one;
			if ((configTable.getSelectionIndex() == i) ||
					!(configTable.getItem(i).getText(0).equals(data[0])
							&& configTable.getItem(i).getText(1).equals(data[1])
							&& configTable.getItem(i).getText(2).equals(data[2]))) {
				continue;
			}
			else {
				// Signals a duplicate by throwing RuntimeException instead of returning a value,
				// so the caller has to catch it to reject the entry.
				throw new RuntimeException("The configuration table cannot contain two entries with the same PLM id, DMD and index.");
			}
		}
	}
	
	/**
	 * Opens the dialog for editing the selected configuration entry
	 */
	public void editConfigurationTableItem(Table configTable) {
		TableItem[] selectedItems = configTable.getSelection();
		
		// Returns without opening the modifier unless exactly one row is selected, e.g. when a
		// double-click lands on a multi-row selection.
		if (selectedItems.length != 1) {
			return; // sanity check
		}
			
		// Passes the selected item so the modifier edits that row in place rather than adding a
		// new one.
		new DynamicSarConfigurationModifier(_thisInstance, getSupportPlmModeIds(), selectedItems[0], configTable).open();
	}
	
	public void saveData() {
		// Records whether the payload was created here, since only a new payload is handed to the
		// sensor and the parent.
		boolean newConfiguration = false;
		
		if (_payload == null) {
			_payload = new DynamicSarConfigurationPayload();
			
			newConfiguration = true;
		}
		
		if (chkAntennaA.getSelection()) {
			// Stores the combo index (0 to 3, in Top, Side, Hinge, Base order) as the antenna
			// position.
			_payload.getAntennaAConfig().postion = cmbAntennaAPositionId.getSelectionIndex();
			ArrayList<ConditionTable> conditionAList = new ArrayList<ConditionTable>();
			// Rebuilds the condition list in table row order from each item's stored
			// ConditionTable, replacing the previous list object.
			for (int i=0; i<tblAntennaAConfig.getItemCount(); i++) {
				TableItem configTableItem = tblAntennaAConfig.getItem(i);
				ConditionTable condition = (ConditionTable)configTableItem.getData();
				conditionAList.add(condition);
			}
			_payload.getAntennaAConfig().conditionList = conditionAList;
		}
		else {
			// An unchecked antenna keeps its list object but empties it, and its position is
			// marked as not selected.
			_payload.getAntennaAConfig().conditionList.clear();
			_payload.getAntennaAConfig().postion = DynamicSarConfigurationPayload.DYNAMIC_SAR_ANT_POS_NOT_SELECT_VALUE;
		}
		
		if (chkAntennaB.getSelection()) {
			_payload.getAntennaBConfig().postion = cmbAntennaBPositionId.getSelectionIndex();
			ArrayList<ConditionTable> conditionBList = new ArrayList<ConditionTable>();
			for (int i = 0; i < tblAntennaBConfig.getItemCount(); i++) {
				TableItem configTableItem = tblAntennaBConfig.getItem(i);
				ConditionTable condition = (ConditionTable)configTableItem.getData();
				conditionBList.add(condition);
			}
			_payload.getAntennaBConfig().conditionList = conditionBList;
		}
		else {
			_payload.getAntennaBConfig().conditionList.clear();
			_payload.getAntennaBConfig().postion = DynamicSarConfigurationPayload.DYNAMIC_SAR_ANT_POS_NOT_SELECT_VALUE;
		}
		
		if (newConfiguration) {
			// A new payload is attached to the sensor only when one is set, and announced to the
			// parent window when one exists.
			if (_sensor != null) {
				_sensor.addPayload(_payload); 
			}
			
			if (parent != null) {
				parent.addNewConfiguration(_payload);
			}

		}
				
		// Cleared before shell.close() so the close handler does not ask about losing changes that
		// were just saved.
		_modified = false;
		
		if (parent != null) {
			// Marks the parent as changed for both new and existing payloads.
			parent.setModified();
		}
		
		shell.close();
	}

	@Override
	public int getGpioCount() {
		return 0;
	}

	@Override
	public int[] getGpioSelectionIndices() {
		return null;
	}

	@Override
	public HashMap<String, String> getLineValues(int lineIndex) {
		return null;
	}

	@Override
	public void addGpioToTable(String purposeID, String pinNumber, String modelGpio) {
	}

	@Override
	public void updateGpioLine(int lineIndex, HashMap<String, String> values) {
	}

	@Override
	public String getConfigurationFormatName() {
		// Display name for this configuration type, matching the shell title.
		return "Dynamic Sar Configuration";
	}

	@Override
	public Shell getShell() {
		return null;
	}

	@Override
	public void setModified() {
	}
	
}
