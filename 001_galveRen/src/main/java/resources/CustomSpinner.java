/*
 * Wraps an SWT Spinner. When the spinner loses focus while its own shell is active, the typed text
 * is checked. A non-integer or out-of-range text brings up an error box, and the text is reset
 * from the spinner's stored selection. The other methods pass straight through to the inner
 * Spinner.
 */
package resources;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;

public class CustomSpinner {
	private Spinner _spinner;
	Shell _shell;

	public CustomSpinner(Composite parent, int style, Shell shell) {
		_spinner = new Spinner(parent, style);
		_shell = shell;

		// Input validation
		_spinner.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent event) {
				// No check runs while another shell is the active one.
				if (_shell.getDisplay().getActiveShell() != _shell)
					return;

				checkInput();
			}
		});
	}

	/**
	 * Check if the typed text is an integer in the range of the spinner,
	 * otherwise replace it by the last valid value
	 */
	public void checkInput() {
		try {
			// With a range of 0 to 100, "42" returns here, while "150" fails the range test and
			// "abc" throws; both of those fall through to the error box.
			int value = Integer.parseInt(_spinner.getText());
			if (value >= _spinner.getMinimum() && value <= _spinner.getMaximum())
				return;
		}
		catch (NumberFormatException e) {
		}

		MessageBox box = new MessageBox(_shell, SWT.ICON_ERROR | SWT.OK);
		box.setText("Invalid Value");
		box.setMessage("The field's value must be an integer in the range ["
				+ _spinner.getMinimum() + "," + _spinner.getMaximum()
				+ "]. The value has been replaced by the last valid value.");
		box.open();
		// Setting the selection to its own stored value rewrites the field's text, replacing what
		// was typed.
		_spinner.setSelection(_spinner.getSelection());
	}

	/**
	 * Gives access to the inner Spinner for calls this wrapper does not forward.
	 */
	public Spinner getBasicSpinner() {
		return _spinner;
	}

	public void setSelection(int value) {
		_spinner.setSelection(value);
	}

	public int getSelection() {
		return _spinner.getSelection();
	}

	public String getText() {
		return _spinner.getText();
	}

	public void setMinimum(int minimum) {
		_spinner.setMinimum(minimum);
	}

	public void setMaximum(int maximum) {
		_spinner.setMaximum(maximum);
	}

	public void addModifyListener(ModifyListener modifyListener) {
		_spinner.addModifyListener(modifyListener);
	}

	public void setToolTipText(String text) {
		_spinner.setToolTipText(text);
	}

	public void setFont(Font font) {
		_spinner.setFont(font);
	}

	public void setEnabled(boolean isEnable) {
		_spinner.setEnabled(isEnable);
	}

	public boolean isEnabled() {
		return _spinner.isEnabled();
	}

	public void setLayoutData(Object layoutData) {
		_spinner.setLayoutData(layoutData);
	}

	public Object getLayoutData() {
		return _spinner.getLayoutData();
	}
}
