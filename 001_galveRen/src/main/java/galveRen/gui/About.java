package galveRen.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.wb.swt.SWTResourceManager;

import galveRen.InformationStore;

/**
 * Modal window showing the application title and the version read from InformationStore.
 */
public class About
{
	protected Shell shlAbout;
	private Display display;

	/**
	 * Open the window.
	 */
	public void open() {
		display = Display.getDefault();
		createContents();
		shlAbout.open();
		shlAbout.layout();
		// open() blocks, running the event loop until the window is disposed.
		while (!shlAbout.isDisposed()) {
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
		String version = null;
		// If reading the version fails, the error is only printed. The label then reads "Version:
		// null".
		try {
			version = InformationStore.getInstance().getProperty(InformationStore.PROPRETY_NAME_VERSION);
		} catch (Exception e) {
			e.printStackTrace();
		}

		shlAbout = new Shell(SWT.APPLICATION_MODAL | SWT.CLOSE | SWT.TITLE);
		shlAbout.setImage(SWTResourceManager.getImage(About.class,"/resources/Intel.ico"));
		shlAbout.setText("About");

		GuiUtils.setGridLayoutToComposite(shlAbout, 2);
		Label lblLogo = GuiUtils.addLabelToComposite("", shlAbout, SWT.NONE, SWT.LEFT, SWT.CENTER, false, false, 1, 2);
		lblLogo.setImage(SWTResourceManager.getImage(About.class, "/resources/intelLogo.PNG"));
		Label lblTitle = GuiUtils.addLabelToComposite(MainWindow.WINDOW_TITLE_TEXT, shlAbout, SWT.NONE, SWT.FILL, SWT.CENTER, true, false, 1, 1);
		lblTitle.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.BOLD));
		GuiUtils.addLabelToComposite("Version: " + version, shlAbout, SWT.NONE, SWT.FILL, SWT.CENTER, true, false, 1, 1);
		Button buttonOk = GuiUtils.addButtonToComposite("OK", "", shlAbout, SWT.NONE, SWT.RIGHT, SWT.CENTER, true, false, 2, 1);

		buttonOk.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0)
			{
				shlAbout.close();
			}
		});

		((GridData)buttonOk.getLayoutData()).minimumWidth = GuiUtils.getButtonWidth(shlAbout);

		// The size is computed after all children and width hints are in place, so the window fits
		// them.
		shlAbout.setSize(shlAbout.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		shlAbout.setLocation(GuiUtils.getMiddleLocation(shlAbout,display));
	}
}
