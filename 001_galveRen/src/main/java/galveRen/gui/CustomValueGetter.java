package galveRen.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.wb.swt.SWTResourceManager;

import resources.CustomSpinner;

/**
 * Asks for a custom (non-negative integer) value of a combo of the sensor
 * modifier and writes it into the combo.
 */
public class CustomValueGetter
{
	protected Shell shlCustomValue;
	private Display display;
	private SensorModifier _modifier;
	private Combo _combo;
	private Control _nextControl;
	private CustomSpinner spnValue;

	/**
	 * nextControl receives focus after a value is saved.
	 */
	public CustomValueGetter(SensorModifier modifier, Combo combo, Control nextControl)
	{
		_modifier = modifier;
		_combo = combo;
		_nextControl = nextControl;
	}

	/**
	 * Write the value into the combo and move to the next control
	 */
	public void saveData()
	{
		// The spinner text is copied into the combo as it stands.
		_combo.setText(spnValue.getText());
		shlCustomValue.close();
		// Focus moves on only after the dialog is closed.
		_nextControl.setFocus();
	}

	/**
	 * Open the window.
	 */
	public void open() {
		display = Display.getDefault();
		createContents();
		shlCustomValue.open();
		shlCustomValue.layout();
		while (!shlCustomValue.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}

	/**
	 * Create contents of the window.
	 */
	protected void createContents()
	{
		// The shell is parented to the sensor modifier's shell, so it stays modal over that
		// window.
		shlCustomValue = new Shell(_modifier.shlSensorModifier, SWT.APPLICATION_MODAL | SWT.CLOSE | SWT.TITLE);
		shlCustomValue.setImage(SWTResourceManager.getImage(CustomValueGetter.class,"/resources/Intel.ico"));
		shlCustomValue.setText("Custom Value");

		GuiUtils.setGridLayoutToComposite(shlCustomValue, 2);
		GuiUtils.addLabelToComposite("Value:", shlCustomValue, SWT.NONE, SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		spnValue = GuiUtils.addCustomSpinnerToComposite(Integer.MAX_VALUE, shlCustomValue, shlCustomValue, SWT.BORDER, SWT.FILL, SWT.CENTER, true, false, 1, 1);
		Composite compositeShellButton =
				GuiUtils.addCompositeToComposite(shlCustomValue, SWT.NONE, SWT.RIGHT, SWT.CENTER, false, false, 2, 1, 2);
		Button buttonOk = GuiUtils.addButtonToComposite("OK", "", compositeShellButton, SWT.NONE, SWT.RIGHT, SWT.CENTER, true, false, 1, 1);
		Button buttonCancel = GuiUtils.addButtonToComposite("Cancel", "", compositeShellButton, SWT.NONE, SWT.RIGHT, SWT.CENTER, true, false, 1, 1);

		buttonOk.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0)
			{
				saveData();
			}
		});

		buttonCancel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0)
			{
				// Cancel closes without touching the combo, so the combo keeps its previous text.
				shlCustomValue.close();
			}
		});

		// The spinner is twice the standard button width, so large values fit.
		int shortButtonMinWidth = GuiUtils.getButtonWidth(shlCustomValue);
		((GridData)spnValue.getLayoutData()).minimumWidth = shortButtonMinWidth * 2;
		((GridData)buttonOk.getLayoutData()).minimumWidth = shortButtonMinWidth;
		((GridData)buttonCancel.getLayoutData()).minimumWidth = shortButtonMinWidth;

		shlCustomValue.setSize(shlCustomValue.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		shlCustomValue.setLocation(GuiUtils.getMiddleLocation(shlCustomValue,display));
	}
}
