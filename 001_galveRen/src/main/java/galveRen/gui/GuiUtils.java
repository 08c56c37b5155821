package galveRen.gui;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.PixelConverter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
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
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolTip;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.wb.swt.SWTResourceManager;

import resources.CustomSpinner;
import resources.DoubleHolder;

public class GuiUtils {

	/**
	 * A generic container for tracking modification of the window
	 */
	public abstract static class WindowProperties {

		/**
		 * A new instance starts unmodified.
		 */
		private boolean _modified = false;

		public WindowProperties() {

		}

		/**
		 * Left to subclasses. This class never invokes it.
		 */
		protected abstract void onModification();

		/**
		 * Only stores the flag. It never calls onModification, so callers must trigger that
		 * themselves.
		 */
		public void setModified(boolean modified) {
			_modified = modified;
		}

		public boolean isModified() {
			return _modified;
		}
	};

	public static final int MINIMAL_COL_WIDTH = 50;

	/**
	 * Method opens error MessageBox
	 */

	public static void showErrorMessage(Shell parent, String title, String message) {
		// MessageBox.open blocks until the dialog is closed, so this method returns only after the
		// user dismisses it.
		MessageBox messageBox = new MessageBox(parent, SWT.ICON_ERROR | SWT.ABORT);
		messageBox.setText(title);
		messageBox.setMessage(message);
		messageBox.open();
	}

	/**
	 * Method sets the focus to the control. For a group, the first enabled
	 * child gets the focus.
	 * 
	 * @param control
	 *            the one that should be focused.
	 */
	public static void focusControl(Control control) {
		// Only direct children of the group are checked. A group with no enabled child gets no
		// focus at all.
		if (control instanceof Group) {
			Control[] grpItems = ((Group) control).getChildren();
			for (int i = 0; i < grpItems.length; i++) {
				// setFocus is used for the child, whereas a non-group control goes through
				// forceFocus.
				if (grpItems[i].isEnabled()) {
					grpItems[i].setFocus();
					return;
				}
			}
		} else
			control.forceFocus();
	}

	public static void setGridLayoutToComposite(Composite composite, int numColumns) {
		setGridLayoutToComposite(composite, numColumns, false);
	}

	/**
	 * The 10-pixel margins and spacing apply to every group and composite made by the helpers
	 * below, since they all go through this method.
	 */
	public static void setGridLayoutToComposite(Composite composite, int numColumns, boolean makeColumnsEqualWidth) {
		GridLayout gridLayout = new GridLayout(numColumns, makeColumnsEqualWidth);
		gridLayout.marginWidth = 10;
		gridLayout.marginHeight = 10;
		gridLayout.horizontalSpacing = 10;
		gridLayout.verticalSpacing = 10;
		composite.setLayout(gridLayout);
	}

	public static Point getMiddleLocation(Shell shell, Display display) {
		Monitor primary = display.getPrimaryMonitor();
		Rectangle bounds = primary.getBounds();
		Rectangle rect = shell.getBounds();
		// Centers the shell on the primary monitor, not on the monitor the shell is on. For
		// example, a monitor at x=0 that is 1920 wide and a shell 800 wide give x = 0 + (1920 -
		// 800) / 2 = 560. A shell wider than the monitor gets x left of bounds.x.
		int x = bounds.x + (bounds.width - rect.width) / 2;
		int y = bounds.y + (bounds.height - rect.height) / 2;
		return new Point(x, y);
	}

	private static int buttonWidth = 0;

	/**
	 * Returns the standard button width in pixels, computed once from the font
	 * of the given control and cached afterwards.
	 */
	public static int getButtonWidth(Control c) {
		// The width is computed from the font of the first control passed in and then reused for
		// every later caller, even one with a different font. Zero marks "not yet computed", so if
		// the conversion ever yields 0 it is recomputed on each call.
		if (buttonWidth == 0) {
			PixelConverter utilconvert = new PixelConverter(c);
			buttonWidth = utilconvert.convertHorizontalDLUsToPixels(IDialogConstants.BUTTON_WIDTH);
		}
		return buttonWidth;
	}

	/**
	 * Returns the width in pixels of one character of the control's font.
	 */
	public static int getPixelSizeWidth(Control control) {
		// Unlike the button width, this is recomputed on every call from the given control's font.
		PixelConverter utilconvert = new PixelConverter(control);
		return utilconvert.convertWidthInCharsToPixels(1);
	}

	/**
	 * Returns the height in pixels of one character of the control's font.
	 */
	public static int getPixelSizeHeight(Control control) {
		// Also recomputed per call, so it follows the given control's current font.
		PixelConverter utilconvert = new PixelConverter(control);
		return utilconvert.convertHeightInCharsToPixels(1);
	}

	/**
	 * Border thickness in pixels on each side. Each highlight grows the shell height by twice
	 * this, 4 pixels. Highlighting the same control again wraps it in a further border and grows
	 * the shell again.
	 */
	private static final int HIGHLIGHTER_SIZE = 2;

	/* High-lighting widgets */

	private static void highlightItem(Object object, Color color) {
		// A CustomSpinner is unwrapped so that its inner spinner control gets re-parented into the
		// border, rather than the wrapper object.
		if (object instanceof CustomSpinner)
			object = ((CustomSpinner) object).getBasicSpinner();
		if (object instanceof Control) {
			Control control = (Control) object;
			// Wrap the control, whatever it is (Text, Combo, ...), in a
			// colored border composite
			Composite highlighter = new Composite(control.getParent(), SWT.NONE);
			// place the border composite where the control is
			highlighter.moveAbove(control);
			// Copy the layout from the control into the border
			highlighter.setLayoutData(control.getLayoutData());
			// Set the background color
			highlighter.setBackground(color);
			// The border takes over the control's original layout data object, so it sits in the
			// control's old grid cell. The control then gets a fresh GridData. That swap has to
			// happen in this order, or both would end up sharing one layout data object.
			GridLayout gridLayout = new GridLayout(1, false);
			gridLayout.marginWidth = HIGHLIGHTER_SIZE;
			gridLayout.marginHeight = HIGHLIGHTER_SIZE;
			gridLayout.horizontalSpacing = 0;
			gridLayout.verticalSpacing = 0;
			highlighter.setLayout(gridLayout);
			// Re-parent the unchanged control into the border
			control.setParent(highlighter);
			// FILL with grab on both axes makes the control cover the whole border composite. Only
			// the 2-pixel margin stays visible as the colored frame.
			control.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			// Correct the Window size accordingly
			highlighter.getShell().setSize(highlighter.getShell().getSize().x,
					highlighter.getShell().getSize().y + HIGHLIGHTER_SIZE*2);
		} else {
			// Unsupported objects are only reported on stderr. Nothing is thrown, and the layout
			// is left untouched.
			System.err.println("Cannot color item. The object type is not recognized.");
		}
	}

	public static void highlightItemError(Object object) {
		// Colors come from SWTResourceManager's shared cache, so they are not disposed here.
		highlightItem(object, SWTResourceManager.getColor(250, 128, 114));
	}

	public static void highlightItemWarning(Object object) {
		highlightItem(object, SWTResourceManager.getColor(255, 255, 0));
	}

	public static void highlightItemInfo(Object object) {
		highlightItem(object, SWTResourceManager.getColor(102, 178, 255));
	}

	/**
	 * Matching ignores case and leading or trailing whitespace, and the first matching item is
	 * selected. Returns true only when an item matched; every other path returns false.
	 */
	public static boolean chooseComboItemByValue(Combo combo) {
		String input = combo.getText();
		for (int i = 0; i < combo.getItemCount(); i++) {
			if (combo.getItem(i).trim().toLowerCase().equals(input.trim().toLowerCase())) {
				combo.select(i);
				return true;
			}
		}
		if (combo.getSelectionIndex() < 0)
			try {
				if (input.length() > 0 && Integer.valueOf(input) >= 0)
					return false;
				else
					throw new NumberFormatException();
			} catch (NumberFormatException e) {
				return false;
			}
		return false;
	}

	/**
	 * Create a balloon message in the specific location and with the specific
	 * autohide mode
	 * 
	 * @param shell
	 * @param location
	 * @param text
	 * @param style
	 * @param autohide
	 */
	public static ToolTip showToolTip(Shell shell, Point location, String text, int style, boolean autohide) {
		// The tooltip is created for the given shell, with the style passed by the caller, for
		// example SWT.BALLOON from showBaloon.
		ToolTip t = new ToolTip(shell, style);
		t.setMessage(text);
		t.setAutoHide(autohide);
		t.setLocation(location);
		// Shown only after the message, autohide mode and location are set, so it appears at the
		// requested place.
		t.setVisible(true);
		return t;
	}

	public static ToolTip showBaloon(final Shell shell, Control control, String text) {
		// The control's location is relative to its parent. ToolTip.setLocation expects display
		// coordinates, hence the conversion.
		Point loaction = control.getParent().toDisplay(control.getLocation());
		// shift the balloon up above the control
		loaction = new Point(loaction.x, loaction.y - 55);
		// Auto-hide is on, so the balloon disappears by itself until the hover listener below
		// shows it again.
		final ToolTip t = showToolTip(shell, loaction, text, SWT.BALLOON, true);
		// Re-shows the auto-hidden balloon whenever the mouse hovers over the control. The
		// listener stays on the control after the tooltip is disposed, hence the check. Each call
		// adds one more listener.
		MouseTrackAdapter listener = new MouseTrackAdapter() {
			public void mouseHover(MouseEvent arg0) {
				if (t != null && !t.isDisposed())
					t.setVisible(true);
			}
		};
		control.addMouseTrackListener(listener);
		return t;
	}

	/**
	 * Create a new label and add it to the composite. The new label layout will
	 * have the specific properties registered with GridLayoutData.
	 * 
	 * @param text
	 *            of new label
	 * @param parent
	 *            of new label
	 * @param style
	 *            of new label
	 * @param horizontalAlignment
	 *            of new label. Use SWT.FILL, SWT.BEGINNING, SWT.CENTER etc.
	 * @param verticalAlignment
	 *            of new label. Use SWT.FILL, SWT.BEGINNING, SWT.CENTER etc.
	 * @param grabExcessHorizontalSpace
	 *            of new label
	 * @param grabExcessVerticalSpace
	 *            of new label
	 * @param horizontalSpan
	 *            of new label
	 * @param intverticalSpan
	 *            of new label
	 * @return created Label
	 */
	public static Label addLabelToComposite(String text, Composite parent, int style, int horizontalAlignment,
			int verticalAlignment, boolean grabExcessHorizontalSpace, boolean grabExcessVerticalSpace,
			int horizontalSpan, int intverticalSpan) {
		Label newLabel = new Label(parent, style);
		newLabel.setText(text);
		newLabel.setLayoutData(new GridData(horizontalAlignment, verticalAlignment, grabExcessHorizontalSpace,
				grabExcessVerticalSpace, horizontalSpan, intverticalSpan));
		return newLabel;
	}

	/**
	 * Create a new group and add it to the composite. The new group layout will
	 * have the specific properties registered with GridLayoutData.
	 * 
	 * @param text
	 *            of new group
	 * @param parent
	 *            of new group
	 * @param style
	 *            of new group
	 * @param horizontalAlignment
	 *            of new group. Use SWT.FILL, SWT.BEGINNING, SWT.CENTER etc.
	 * @param verticalAlignment
	 *            of new group. Use SWT.FILL, SWT.BEGINNING, SWT.CENTER etc.
	 * @param grabExcessHorizontalSpace
	 *            of new group
	 * @param grabExcessVerticalSpace
	 *            of new group
	 * @param horizontalSpan
	 *            of new group
	 * @param intverticalSpan
	 *            of new group
	 * @param numColumns
	 *            of the grid layout of new group
	 * @return created Group
	 */
	public static Group addGroupToComposite(String text, Composite parent, int style, int horizontalAlignment,
			int verticalAlignment, boolean grabExcessHorizontalSpace, boolean grabExcessVerticalSpace,
			int horizontalSpan, int intverticalSpan, int numColumns) {
		Group newGroup = new Group(parent, style);
		newGroup.setText(text);
		newGroup.setLayoutData(new GridData(horizontalAlignment, verticalAlignment, grabExcessHorizontalSpace,
				grabExcessVerticalSpace, horizontalSpan, intverticalSpan));
		// The group gets the shared 10-pixel grid layout with the requested number of columns, so
		// children can be added directly.
		setGridLayoutToComposite(newGroup, numColumns);
		return newGroup;
	}

	/**
	 * Create a new composite and add it to the composite. The new composite
	 * layout will have the specific properties registered with GridLayoutData.
	 * 
	 * @param parent
	 *            of new composite
	 * @param style
	 *            of new composite
	 * @param horizontalAlignment
	 *            of new composite. Use SWT.FILL, SWT.BEGINNING, SWT.CENTER etc.
	 * @param verticalAlignment
	 *            of new composite. Use SWT.FILL, SWT.BEGINNING, SWT.CENTER etc.
	 * @param grabExcessHorizontalSpace
	 *            of new composite
	 * @param grabExcessVerticalSpace
	 *            of new composite
	 * @param horizontalSpan
	 *            of new composite
	 * @param intverticalSpan
	 *            of new composite
	 * @param numColumns
	 *            of the grid layout of new composite
	 * @return created Composite
	 */
	public static Composite addCompositeToComposite(Composite parent, int style, int horizontalAlignment,
			int verticalAlignment, boolean grabExcessHorizontalSpace, boolean grabExcessVerticalSpace,
			int horizontalSpan, int intverticalSpan, int numColumns) {
		Composite newComposite = new Composite(parent, style);
		newComposite.setLayoutData(new GridData(horizontalAlignment, verticalAlignment, grabExcessHorizontalSpace,
				grabExcessVerticalSpace, horizontalSpan, intverticalSpan));
		// Same shared grid layout as groups, so nested composites keep a uniform spacing.
		setGridLayoutToComposite(newComposite, numColumns);
		return newComposite;
	}

	/**
	 * Create a new button and add it to the composite. The new button layout
	 * will have the specific properties registered with GridLayoutData. Button
	 * is parametrized with tool-tip.
	 * 
	 * @param text
	 *            of button
	 * @param toolTip
	 *            text of button
	 * @param parent
	 *            of new button
	 * @param style
	 *            of new button
	 * @param horizontalAlignment
	 *            of new button. Use SWT.FILL, SWT.BEGINNING, SWT.CENTER etc.
	 * @param verticalAlignment
	 *            of new button. Use SWT.FILL, SWT.BEGINNING, SWT.CENTER etc.
	 * @param grabExcessHorizontalSpace
	 *            of new button
	 * @param grabExcessVerticalSpace
	 *            of new button
	 * @param horizontalSpan
	 *            of new button
	 * @param intverticalSpan
	 *            of new button
	 * @return created Button
	 */
	public static Button addButtonToComposite(String text, String toolTip, Composite parent, int style,
			int horizontalAlignment, int verticalAlignment, boolean grabExcessHorizontalSpace,
			boolean grabExcessVerticalSpace, int horizontalSpan, int intverticalSpan) {
		Button newButton = new Button(parent, style);
		newButton.setText(text);
		newButton.setToolTipText(toolTip);
		newButton.setLayoutData(new GridData(horizontalAlignment, verticalAlignment, grabExcessHorizontalSpace,
				grabExcessVerticalSpace, horizontalSpan, intverticalSpan));
		return newButton;
	}

	/**
	 * Create a new combo and add it to the composite. The new combo layout will
	 * have the specific properties registered with GridLayoutData.
	 * 
	 * @param parent
	 *            of new combo
	 * @param style
	 *            of new combo
	 * @param horizontalAlignment
	 *            of new combo. Use SWT.FILL, SWT.BEGINNING, SWT.CENTER etc.
	 * @param verticalAlignment
	 *            of new combo. Use SWT.FILL, SWT.BEGINNING, SWT.CENTER etc.
	 * @param grabExcessHorizontalSpace
	 *            of new combo
	 * @param grabExcessVerticalSpace
	 *            of new combo
	 * @param horizontalSpan
	 *            of new combo
	 * @param intverticalSpan
	 *            of new combo
	 * @return created Combo
	 */
	public static Combo addComboToComposite(Composite parent, int style, int horizontalAlignment, int verticalAlignment,
			boolean grabExcessHorizontalSpace, boolean grabExcessVerticalSpace, int horizontalSpan,
			int intverticalSpan) {
		Combo newCombo = new Combo(parent, style);
		newCombo.setLayoutData(new GridData(horizontalAlignment, verticalAlignment, grabExcessHorizontalSpace,
				grabExcessVerticalSpace, horizontalSpan, intverticalSpan));
		return newCombo;
	}

	/**
	 * Create a new text and add it to the composite. The new text layout will
	 * have the specific properties registered with GridLayoutData.
	 * 
	 * @param parent
	 *            of new text
	 * @param style
	 *            of new text
	 * @param horizontalAlignment
	 *            of new text. Use SWT.FILL, SWT.BEGINNING, SWT.CENTER etc.
	 * @param verticalAlignment
	 *            of new text. Use SWT.FILL, SWT.BEGINNING, SWT.CENTER etc.
	 * @param grabExcessHorizontalSpace
	 *            of new text
	 * @param grabExcessVerticalSpace
	 *            of new text
	 * @param horizontalSpan
	 *            of new text
	 * @param intverticalSpan
	 *            of new text
	 * @return created Text
	 */
	public static Text addTextToComposite(Composite parent, int style, int horizontalAlignment, int verticalAlignment,
			boolean grabExcessHorizontalSpace, boolean grabExcessVerticalSpace, int horizontalSpan,
			int intverticalSpan) {
		Text newText = new Text(parent, style);
		newText.setLayoutData(new GridData(horizontalAlignment, verticalAlignment, grabExcessHorizontalSpace,
				grabExcessVerticalSpace, horizontalSpan, intverticalSpan));
		return newText;
	}

	/**
	 * Create a new spinner and add it to the composite. The new spinner layout
	 * will have the specific properties registered with GridLayoutData.
	 * 
	 * @param maximum
	 *            value of the spinner
	 * @param shell
	 *            of the spinner. Use it to show the dialog of messages in case
	 *            of error.
	 * @param parent
	 *            of new spinner
	 * @param style
	 *            of new spinner
	 * @param horizontalAlignment
	 *            of new spinner. Use SWT.FILL, SWT.BEGINNING, SWT.CENTER etc.
	 * @param verticalAlignment
	 *            of new spinner. Use SWT.FILL, SWT.BEGINNING, SWT.CENTER etc.
	 * @param grabExcessHorizontalSpace
	 *            of new spinner
	 * @param grabExcessVerticalSpace
	 *            of new spinner
	 * @param horizontalSpan
	 *            of new spinner
	 * @param verticalSpan
	 *            of new spinner
	 * @return created CustomSpinner
	 */
	public static CustomSpinner addCustomSpinnerToComposite(int maximum, Shell shell, Composite parent, int style,
			int horizontalAlignment, int verticalAlignment, boolean grabExcessHorizontalSpace,
			boolean grabExcessVerticalSpace, int horizontalSpan, int verticalSpan) {
		CustomSpinner newCustomSpinner = new CustomSpinner(parent, style, shell);
		// The maximum is set right after construction, before layout data is assigned.
		newCustomSpinner.setMaximum(maximum);
		newCustomSpinner.setLayoutData(new GridData(horizontalAlignment, verticalAlignment, grabExcessHorizontalSpace,
				grabExcessVerticalSpace, horizontalSpan, verticalSpan));
		return newCustomSpinner;
	}

	/**
	 * Create a new DoubleHolder and add it to the composite. The new
	 * DoubleHolder layout will have the specific properties registered with
	 * GridLayoutData.
	 * 
	 * @param minimum
	 *            value of the spinner
	 * @param maximum
	 *            value of the spinner
	 * @param precision
	 * @param shell
	 *            use to show dialogs in case of error
	 * @param parent
	 *            of DoubleHolder
	 * @param style
	 *            of DoubleHolder
	 * @param horizontalAlignment
	 *            of DoubleHolder. Use SWT.FILL, SWT.BEGINNING, SWT.CENTER etc.
	 * @param verticalAlignment
	 *            of DoubleHolder. Use SWT.FILL, SWT.BEGINNING, SWT.CENTER etc.
	 * @param grabExcessHorizontalSpace
	 *            of DoubleHolder
	 * @param grabExcessVerticalSpace
	 *            of DoubleHolder
	 * @param horizontalSpan
	 *            of DoubleHolder
	 * @param verticalSpan
	 *            of DoubleHolder
	 * @return created DoubleHolder
	 */
	public static DoubleHolder addDoubleHolderToComposite(int minimum, int maximum, int precision, Shell shell,
			Composite parent, int style, int horizontalAlignment, int verticalAlignment,
			boolean grabExcessHorizontalSpace, boolean grabExcessVerticalSpace, int horizontalSpan, int verticalSpan) {
		// Precision is passed only to the constructor, so it is fixed for the life of the holder.
		DoubleHolder newDoubleHolder = new DoubleHolder(parent, style, shell, precision);
		newDoubleHolder.setMaximum(maximum);
		newDoubleHolder.setMinimum(minimum);
		newDoubleHolder.setLayoutData(new GridData(horizontalAlignment, verticalAlignment, grabExcessHorizontalSpace,
				grabExcessVerticalSpace, horizontalSpan, verticalSpan));
		return newDoubleHolder;
	}

	/**
	 * Create a new tree and add it to the composite. The new tree layout will
	 * have the specific properties registered with GridLayoutData. Tree is
	 * parametrized with tooltip.
	 * 
	 * @param toolTip
	 *            text of tree
	 * @param parent
	 *            of new tree
	 * @param style
	 *            of new tree
	 * @param horizontalAlignment
	 *            of new tree. Use SWT.FILL, SWT.BEGINNING, SWT.CENTER etc.
	 * @param verticalAlignment
	 *            of new tree. Use SWT.FILL, SWT.BEGINNING, SWT.CENTER etc.
	 * @param grabExcessHorizontalSpace
	 *            of new tree
	 * @param grabExcessVerticalSpace
	 *            of new tree
	 * @param horizontalSpan
	 *            of new tree
	 * @param intverticalSpan
	 *            of new tree
	 * @return created Tree
	 */
	public static Tree addTreeToComposite(String toolTip, Composite parent, int style, int horizontalAlignment,
			int verticalAlignment, boolean grabExcessHorizontalSpace, boolean grabExcessVerticalSpace,
			int horizontalSpan, int intverticalSpan) {
		Tree newTree = new Tree(parent, style);
		newTree.setToolTipText(toolTip);
		newTree.setLayoutData(new GridData(horizontalAlignment, verticalAlignment, grabExcessHorizontalSpace,
				grabExcessVerticalSpace, horizontalSpan, intverticalSpan));
		return newTree;
	}

}
