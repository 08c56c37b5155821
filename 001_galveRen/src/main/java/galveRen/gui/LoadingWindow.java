package galveRen.gui;

import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.jface.databinding.swt.SWTObservables;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Singleton modal splash window that runs one Task at a time on a worker thread while the UI
 * thread pumps events, and closes once taskEnded clears _currentTask.
 */
public class LoadingWindow

{
	/**
	 * Status strings that callers can pass as task descriptions.
	 */
	public static final String EDITOR_LOAD = "Initializing";
	public static final String LOADING_PDT_TEXT = "Loading PDT";
	public static final String IMPORT_MESSAGE_TEXT = "Importing sensors";
	public static final String LOADING_DATA_TEXT = "Loading data";

	private static Display display;

	/**
	 * Singleton instance
	 */
	private static LoadingWindow _instance = null;

	protected Shell shell;
	/**
	 * Created against the default display when the singleton is built, and reused for every shell
	 * created afterwards.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Label lblMsg;

	/**
	 * Task interface that runs in separate thread
	 */
	public static abstract class Task implements Runnable
	{
		/**
		 * Subclasses put the work here; run catches any Throwable it throws.
		 */
		public abstract void process();

		private String _description;
		/**
		 * Starts true and is set false only when process throws.
		 */
		private boolean _success = true;

		/**
		 * Run the task
		 */
		public void run() {
			try {
				process();
			} catch (Throwable e) {
				setSuccess(false);
				StringBuilder msgCandidate = new StringBuilder("Failed to load the PDT Editor.");
				// Only messages containing this text get the full stack trace, one frame per line,
				// ahead of the exception message itself.
				if (e.getMessage() != null && e.getMessage().contains("Invalid thread access")) {
					msgCandidate.append("\nException:");
					for (StackTraceElement element : e.getStackTrace()) {
						msgCandidate.append("\n" + element.toString());
					}
				}
				if (e.getMessage() != null && !e.getMessage().isEmpty()) {
					msgCandidate.append(": " + e.getMessage());
				}
				
				// Copied into a final local so the anonymous Runnable below can capture it.
				final String msg = msgCandidate.toString();

				// The worker thread cannot touch SWT widgets, so the error box is built and shown
				// on the UI thread, and syncExec blocks this worker until the box is dismissed.
				Display.getDefault().syncExec(new Runnable()
				{
					@Override
					public void run() {
						MessageBox messageBox = new MessageBox(new Shell(), SWT.ICON_ERROR | SWT.OK);
						messageBox.setText("PDT Editor Loading Failure");
						messageBox.setMessage(msg);
						messageBox.open();
					}
				});
            } finally {
			    // Runs on success and failure alike; clearing the current task is what ends the
			    // event loop in open and the polling in waitForTask.
			    LoadingWindow.instance().taskEnded();
			}
		}

		/**
		 * Constructor
		 * 
		 * @param description - available task message
		 */
		public Task(String description) {
			_description = description;
		}

		/**
		 * Gets task's description
		 * 
		 * @return - task's description
		 */
		public String getDescription() {
			return this._description;
		}

		/**
		 * Sets the execution status of the task.
		 * 
		 * @param value task execution success flag to set
		 */
		public void setSuccess(boolean value) {
			_success = value;
		}

		/**
		 * Gets the execution status of the task.
		 * 
		 * @return true if the task passed successfully.
		 */
		public boolean isSuccessfull() {
			return _success;
		}

	}

	/**
	 * The task in progress, where null means idle; set by the caller of runTask and cleared by the
	 * worker thread.
	 */
	private Task _currentTask = null;
	private Label lblWait;

	/**
	 * Test for loading window
	 * 
	 * @param args
	 */
	public static void main(String[] args) {
		display = Display.getDefault();
		Realm.runWithDefault(SWTObservables.getRealm(display), new Runnable()
		{
			public void run() {
				try {
					LoadingWindow window = LoadingWindow.instance();
					window.open();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Singleton implementation
	 * 
	 * @return the single loading window instance
	 */
	public static LoadingWindow instance() {
		// Created on the first call and returned unchanged on later calls.
		if (null == _instance) {
			_instance = new LoadingWindow();
		}
		return _instance;
	}

	private LoadingWindow() {
		display = Display.getDefault();
	}

	private void open() {
		// With no running task there is nothing to wait for, so no window is built.
		if (_currentTask == null) {
			return;
		}

		display = Display.getDefault();

		createContents();
		shell.open();
		shell.layout();

		// Dispatches UI events until the worker clears the task or the shell is disposed; the 1 ms
		// sleep avoids a busy spin when the event queue is empty.
		while (!shell.isDisposed() && (_currentTask != null)) {
			if (!display.readAndDispatch()) {
				try {
					Thread.sleep(1);
				} catch (InterruptedException ie) {
					ie.printStackTrace();
				}
			}
		}

		// The shell may already be disposed, so only one that is still alive is closed.
		if (null != shell && !shell.isDisposed()) {
			shell.close();
		}
	}

	private void refresh() {
		Display.getDefault().syncExec(new Runnable()
		{
			@Override
			public void run() {
				// Skips the update when the label has not been created yet, is already disposed,
				// or the task has just ended.
				if ((_currentTask != null) && (lblMsg != null) && !lblMsg.isDisposed()) {
					lblMsg.setText(_currentTask.getDescription());
				}
			}
		});
	}

	/**
	 * Opens the window if it is not shown yet and displays the current task's description
	 */
	private void showMessage() {
		// Because open runs its own event loop, this syncExec does not return until that loop
		// ends.
		Display.getDefault().syncExec(new Runnable()
		{
			@Override
			public void run() {
				if (shell == null || shell.isDisposed()) {
					open();
				}
			}
		});

		// Updates the label when the shell already existed and open was skipped.
		refresh();
	}

	/**
	 * Run task in separate thread, show loading window
	 * 
	 * @param task - task to run
	 */
	public void runTask(Task task) {
		// Only one task may run at a time; a second call before taskEnded throws.
		if (_currentTask != null) {
			throw new UnsupportedOperationException("Cannot run a new task before the previous has ended");
		}

		// Set before the thread starts so that open sees a task, and so the worker's taskEnded
		// cannot run before the task is recorded.
		_currentTask = task;
		new Thread(task).start();
		showMessage();
	}

	private void taskEnded() {
		_currentTask = null;
	}

	public boolean isOpened() {
		return ((this.shell != null) && !this.shell.isDisposed());
	}

	/**
	 * Wait for the windows task to finish
	 * 
	 * @throws InterruptedException
	 */
	public void waitForTask() throws InterruptedException {
		// Polls every 200 ms from any thread and returns at once when no task is set.
		while (_currentTask != null) {
			Thread.sleep(200);
		}
	}

	/**
	 * Create the window and its contents
	 */
	protected void createContents() {
		// Modal shell with a border, built anew on each call to open.
		shell = new Shell(SWT.BORDER | SWT.APPLICATION_MODAL);

		shell.setText("Loading");
		shell.setImage(SWTResourceManager.getImage(LoadingWindow.class, "/resources/Intel.ico"));

		// --------------- Shell Layout ---------------
		GuiUtils.setGridLayoutToComposite(shell, 2);

		// --------------- Intel logo image ---------------
		Composite composite = GuiUtils.addCompositeToComposite(shell, SWT.BORDER, SWT.RIGHT, SWT.FILL, false, true, 1,
				3, 1);
		Label label = GuiUtils.addLabelToComposite("", composite, SWT.NONE, SWT.LEFT, SWT.CENTER, false, false, 1, 3);

		// --------------- First Title ---------------
		final Label lblNewLabel = GuiUtils.addLabelToComposite(
				"Intel\u00ae Integrated Sensor Solution\r\nPlatform Description Table (PDT) Editor", shell, SWT.NONE, SWT.FILL,
				SWT.CENTER, true, false, 1, 1);

		// --------------- Status message------------
		lblMsg = GuiUtils.addLabelToComposite("", shell, SWT.NONE, SWT.FILL, SWT.CENTER, true, false, 1, 1);
		lblWait = GuiUtils.addLabelToComposite("Please wait...", shell, SWT.SHADOW_IN, SWT.LEFT, SWT.UP, true, false, 1, 1);

		// --------------- Change the fonts ---------------
		label.setImage(SWTResourceManager.getImage(LoadingWindow.class, "/resources/intelLogo.PNG"));
		lblNewLabel.setFont(SWTResourceManager.getFont("Segoe UI", 12, SWT.BOLD));
		lblMsg.setFont(SWTResourceManager.getFont("Segoe UI", 11, SWT.NORMAL));
		lblWait.setFont(SWTResourceManager.getFont("Segoe UI", 11, SWT.BOLD));

		// --------------- Form toolkit adjustments ---------------
		formToolkit.adapt(composite);
		formToolkit.paintBordersFor(composite);
		formToolkit.adapt(label, true, true);

		// Sized to the preferred size of its laid-out children, then positioned using
		// GuiUtils.getMiddleLocation.
		shell.setSize(shell.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		shell.setLocation(GuiUtils.getMiddleLocation(shell, display));

		// Fills the status label with the current task's description right away.
		refresh();
	}
}
