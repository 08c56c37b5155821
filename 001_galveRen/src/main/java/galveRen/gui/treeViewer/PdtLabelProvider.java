/*
 * Produces the icons and column text for PDT objects in a table-style tree, and offers static
 * helpers that the issues tree reuses. getObjectImage reduces an object's issues to the most
 * severe active type, falling back to the most severe ignored type, and getIssueImage turns that
 * type into an image file under /resources/. getColumnHeader and getColumnText share column
 * indexes 0 to 9: column 0 names the object, columns 1 to 5 come from the sensor's LUID, and 6 to
 * 9 show bus, GPIO and calibration data.
 */
package galveRen.gui.treeViewer;

import java.util.ArrayList;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.wb.swt.SWTResourceManager;

import galveRen.Device;
import galveRen.PdtFile;
import galveRen.Sensor;
import galveRen.payloads.BusPayload;
import galveRen.validation.IValidatable;
import galveRen.validation.Issue;
import galveRen.validation.Issue.IssueType;

public class PdtLabelProvider implements ITableLabelProvider  {
	private static final int ACTIVE_ISSUE = 1;
	private static final int IGNORED_ISSUE = 2;

	public PdtLabelProvider() {
	}

	/*
	 * Add listener
	 */
	@Override
	public void addListener(ILabelProviderListener listener) {
	}

	/*
	 * Clean up any resources used by this label provider
	 */
	@Override
	public void dispose() {
	}

	/*
	 * Return whether the label would be different for the specified
	 * element or property
	 */
	@Override
	public boolean isLabelProperty(Object element, String property) {
		return false;
	}

	/*
	 * Remove labels listener
	 */
	@Override
	public void removeListener(ILabelProviderListener listener) {
	}

	/**
	 * @param type - Issue type
	 * @param active when true- issue is active, otherwise - ignored
	 * @return image
	 */
	public static Image getIssueImage(IssueType type, boolean active) {
		// Use this as image base (to calculate absolute path)
		String file = null;
		String directory = "/resources/";
		// A null type means there is no issue to show and maps to OK.png; a type not handled by
		// the switch leaves file null, so null is returned instead of an image.
		if (type == null) {
			file = "OK.png";
		} else {
			switch (type) {
			case CRITICAL: 
				file = active ? "error.png" : "error_gray.png";
				break;
			case WARNING: 
				file = active ? "warning.png" : "warning_gray.png";
				break;
			case NOTIFICATION: 
				file = active ? "info.png" : "info_gray.png";
				break;
			default: break;
			}
		}
		// The path begins with a slash, so it is resolved from the classpath root, using
		// PdtContentProvider's class to load it.
		if (file != null) return SWTResourceManager.getImage(PdtContentProvider.class, directory+file);
		else return null;
	}	

	public static Image getObjectImage(Object object) {
		// get issues data for the object
		if (object instanceof IValidatable) {
			IValidatable valObject = (IValidatable)object;

			ArrayList<Issue> issues = valObject.getAllActiveIssues();
			// the highest is critical (index=0)
			IssueType highestIgnoredType = null;
			IssueType highestActiveType = null;

			// Two minimums are kept apart, one for ignored issues and one for active ones. A type
			// replaces the current value only when the current one compares greater, that is, is
			// declared later in IssueType, so the earliest declared type wins. For example, with
			// the order CRITICAL, WARNING, NOTIFICATION, active issues WARNING then CRITICAL first
			// set WARNING, then CRITICAL, because WARNING.compareTo(CRITICAL) > 0.
			for (Issue issue : issues) {
				switch (issue._issueType) {
				case CRITICAL: 
					if (issue.isIgnored()) {
						if (highestIgnoredType == null || highestIgnoredType.compareTo(IssueType.CRITICAL) > 0)
							highestIgnoredType = IssueType.CRITICAL;
					} else {
						if (highestActiveType == null || highestActiveType.compareTo(IssueType.CRITICAL) > 0)
							highestActiveType = IssueType.CRITICAL;
					}
					break;
				case WARNING: 
					if (issue.isIgnored()) {
						if (highestIgnoredType == null || highestIgnoredType.compareTo(IssueType.WARNING) > 0)
							highestIgnoredType = IssueType.WARNING;
					} else {
						if (highestActiveType == null || highestActiveType.compareTo(IssueType.WARNING) > 0)
							highestActiveType = IssueType.WARNING;
					}
					break;
				case NOTIFICATION: 
					if (issue.isIgnored()) {
						if (highestIgnoredType == null || highestIgnoredType.compareTo(IssueType.NOTIFICATION) > 0)
							highestIgnoredType = IssueType.NOTIFICATION;
					} else {
						if (highestActiveType == null || highestActiveType.compareTo(IssueType.NOTIFICATION) > 0)
							highestActiveType = IssueType.NOTIFICATION;
					}
					break;
				default: break; // ignore other issues
				}
			}		
			
			// if there are active issues - find the highest priority one
			if (highestActiveType != null) {
				return getIssueImage(highestActiveType, true);
			} else {
				// ignored or OK should be found here (may be null)
				return getIssueImage(highestIgnoredType, false);
			}
		}
		// Objects that are not IValidatable get no image.
		return null;
	}

	@Override
	public Image getColumnImage(Object object, int col) {
		// Only the first column carries an icon.
		if (col != 0) return null;
		else return getObjectImage(object);
	}

	/*
	 * Return column header by column index (starting at 0).
	 */
	public static String getColumnHeader(int col) {
		// Column 0 has an empty header because it holds the icon and the object's name; indexes
		// outside 0 to 9 give null.
		switch (col) {
		case 0: return "";
		case 1: return "Sensor Type";
		case 2: return "Model";
		case 3: return "Instance";
		case 4: return "Flags";
		case 5: return "LUID";

		case 6: return "Bus Type";
		case 7: return "Bus Address";
		case 8: return"GPIO Interrupts";
		case 9: return "Calibration Set";

		default: return null;
		}
	}

	@Override
	public String getColumnText(Object element, int col) {
		// PDT files and devices fill only column 0; their other columns fall through to null.
		if (element instanceof PdtFile && col == 0) return "PDT File";
		else if (element instanceof Device && col == 0) return ((Device)element).getDeviceShortName();
		else if (element instanceof Sensor) {
			Sensor sensor = (Sensor)element;
			// The bus payload is looked up once per call and may be absent, in which case the bus
			// type and bus address columns are null.
			BusPayload busPayload = (BusPayload)sensor.getPayloadByClass(BusPayload.class);
			switch (col) {
			// Columns 0 to 5 all read the sensor's LUID, column 0 giving "Physical Sensor" or
			// "Virtual Sensor".
			case 0: return (sensor.getLuid().getIsPhysical() ? "Physical" : "Virtual") + " Sensor";
			case 1: return sensor.getLuid().getSensorTypeIdStr();
			case 2: return sensor.getLuid().getSensorSubTypeIdStr();
			case 3: return String.valueOf(sensor.getLuid().getInstanceId());
			case 4: return sensor.getLuid().getFlagsStr();
			case 5: return sensor.getLuid().getHexValue();

			case 6: return busPayload != null ? busPayload.getBusTypeName() : null;
			case 7: return busPayload != null ? busPayload.getFormatedHexBusAddress() : null;
			// Columns 8 and 9 come straight from the sensor, not from any payload.
			case 8: return sensor.getUsedGPIOsStr();
			case 9: return sensor.getCalibrationStatus();

			default: return null;
			}
		}
		return null;
	}
}
