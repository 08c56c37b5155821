/*
 * Wraps an SWT Text widget as a numeric field holding one double, checked against a minimum and
 * maximum whose ends can each be open or closed. Key releases (other than navigation and modifier
 * keys) and focus loss both call checkInput. It parses the text with the default locale's
 * separators, shows an error dialog for out-of-range values, and restores the last valid value on
 * any failure. Only focus loss stores a parsed value in _lastValidInput. Values are shown through
 * formatDouble, with grouping and a fixed number of decimals.
 */
package resources;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class DoubleHolder {
	private Text _text;
	/**
	 * NaN means no valid value yet: readValue then returns "", getValue returns 0.0, and
	 * writeValue clears the text.
	 */
	private double _lastValidInput = Double.NaN;
	Shell _shell;
	private double _maxValue = Double.MAX_VALUE;
	private double _minValue = -Double.MAX_VALUE;
	private boolean _isMaxClosedInterval = true;
	private boolean _isMinClosedInterval = true;
	/**
	 * Cleared while the error dialog is open, so focus moving to that dialog does not start a
	 * second checkInput.
	 */
	boolean _focusListenerEnabled = true;
	private int _precision;

	public boolean isMaxClosedInterval() {
		return _isMaxClosedInterval;
	}

	public void setMaxClosedInterval(boolean isMaxClosedInterval) {
		this._isMaxClosedInterval = isMaxClosedInterval;
	}

	public boolean isMinClosedInterval() {
		return _isMinClosedInterval;
	}

	public void setMinClosedInterval(boolean isMinClosedInterval) {
		this._isMinClosedInterval = isMinClosedInterval;
	}

	public DoubleHolder(Composite parent, int style, Shell shell, int precision) {
		_text = new Text(parent, style);
		_shell = shell;
		_precision = precision;

		// Input validation
		_text.addKeyListener(new KeyListener() {
			public void keyReleased(KeyEvent event) {
				// These keys do not change the text, so validation is skipped for them.
				if (!(event.keyCode == SWT.ARROW_UP
						|| event.keyCode == SWT.ARROW_DOWN
						|| event.keyCode == SWT.ARROW_LEFT
						|| event.keyCode == SWT.ARROW_RIGHT
						|| event.keyCode == SWT.SHIFT
						|| event.keyCode == SWT.CTRL
						|| event.keyCode == SWT.END || event.keyCode == SWT.HOME))
					checkInput(true, false);
			}

			public void keyPressed(KeyEvent event) {
			}
		});
		_text.addFocusListener(new FocusListener() {
			public void focusLost(FocusEvent arg0) {

				// Focus moving to another shell, such as the error dialog, does not trigger
				// validation.
				if (_shell.getDisplay().getActiveShell() != _shell)
					return;

				if (!_focusListenerEnabled)
					return;

				checkInput(true, true);
			}

			public void focusGained(FocusEvent arg0) {
				_text.selectAll();
			}
		});
	}

	/**
	 * Check if the input is valid
	 * 
	 * @param allowEmpty
	 *            if accept empty string or a lone "-"
	 * @param refresh
	 *            if get new value
	 */
	public void checkInput(boolean allowEmpty, boolean refresh) {
		double res = 0;

		try {
			DecimalFormatSymbols symbols = new DecimalFormatSymbols();
			// The grouping separator is removed first, then the decimal separator becomes '.':
			// "1.234,5" with '.' grouping and ',' decimal becomes "1234,5" and then "1234.5".
			String str = _text.getText()
					.replace(String.valueOf(symbols.getGroupingSeparator()), "")
					.replace(symbols.getDecimalSeparator(), '.');

			res = Double.valueOf(str);
			String minParen, maxParen;

			boolean isValid = true;
			if (_isMinClosedInterval) {
				minParen = "[";
				// The minimum is enforced only when refresh is true (focus loss), so typing "1" on
				// the way to "15" with minimum 10 is not rejected. The maximum is checked on every
				// key.
				if (res < _minValue && refresh) isValid = false;
			}
			else {
				minParen = "(";
				if (res < _minValue && refresh)
					isValid = false;
				else if (res == _minValue && refresh)
					isValid = false;
			}
			if (_isMaxClosedInterval) {
				maxParen = "]";
				if (res > _maxValue) isValid = false;
			}
			else {
				maxParen = ")";
				// An open maximum rejects equality: with a maximum of 100, the value 100 is
				// invalid.
				if (res >= _maxValue) isValid = false;
			}

			if (!isValid) {
				MessageBox box = new MessageBox(_shell, SWT.ICON_ERROR | SWT.OK);
				box.setText("Invalid Value");
				box.setMessage("The field's value must be in the range "
								+ minParen
								+ _minValue
								+ ","
								+ _maxValue
								+ maxParen
								+ ". The value has been replaced by the last valid value.");

				_focusListenerEnabled = false;
				box.open();
				_focusListenerEnabled = true;
				// Throwing here sends out-of-range values down the same restore path as
				// unparseable text.
				throw new NumberFormatException();
			}
		}
		catch (NumberFormatException e) {
			// Empty text or a lone "-" is left as is, and _lastValidInput is unchanged. Both
			// callers pass true.
			if (allowEmpty
					&& (_text.getText().equals("-") || _text
							.getText().length() == 0)) {
				return;
			}

			writeValue(_lastValidInput);
			// Moves the caret to the end after the text is replaced.
			_text.setSelection(_text.getText().length());
			return;
		}
		// Only refresh commits the value and reformats the text. With precision 2, "1234.5"
		// becomes "1,234.50".
		if (refresh) {
			_lastValidInput = res;
			writeValue(_lastValidInput);
		}
	}

	/**
	 * 
	 * @param value
	 *            the double value to print
	 * @return String after correct printing
	 */
	public String formatDouble(double value) {
		// Builds a pattern that groups digits in threes and has exactly _precision fixed decimals.
		// Precision 2 gives "#,###,###,##0.00".
		StringBuilder patternBuilder = new StringBuilder("#,###,###,##0.");
		for (int i = 0; i < _precision; i++)
			patternBuilder.append("0");
		String pattern = patternBuilder.toString();
		DecimalFormat dec = new DecimalFormat(pattern);

		return dec.format(value);
	}

	/**
	 * 
	 * @return String of last valid value
	 */
	public String readValue() {
		if (Double.isNaN(_lastValidInput)) {
			return "";
		}
		return formatDouble(_lastValidInput);
	}

	public void writeValue(double value) {
		if (!Double.isNaN(value)) {
			_text.setText(formatDouble(value));
		} else {
			_text.setText("");
		}
	}

	public double getValue() {
		if (Double.isNaN(_lastValidInput)) {
			return 0.0;
		}
		return _lastValidInput;
	}

	/**
	 * Skips the range check. Passing NaN clears the field.
	 */
	public void setValue(double value) {
		_lastValidInput = value;
		writeValue(_lastValidInput);
	}

	public Text getwidget() {
		return _text;
	}

	public void setBounds(int x, int y, int width, int height) {
		_text.setBounds(x, y, width, height);
	}

	public void addModifyListener(ModifyListener modifyListener) {
		_text.addModifyListener(modifyListener);
	}

	/**
	 * Bounds are taken as int and stored as double.
	 */
	public void setMaximum(int maximum) {
		_maxValue = maximum;
	}

	public void setMinimum(int minimum) {
		_minValue = minimum;
	}

	public void setFont(Font font) {
		_text.setFont(font);
	}

	public void setEnabled(boolean isEnable) {
		_text.setEnabled(isEnable);
	}

	public void setLayoutData(Object layoutData) {
		_text.setLayoutData(layoutData);
	}

	public Object getLayoutData() {
		return _text.getLayoutData();
	}
}
