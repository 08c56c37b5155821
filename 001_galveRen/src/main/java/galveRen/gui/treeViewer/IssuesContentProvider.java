/*
 * Supplies a JFace tree with only the parts of a PDT file that carry active issues. getChildren
 * builds each level from the element: a PdtFile yields its own active issues followed by those of
 * its devices that have any, a Device yields its issues followed by its flagged sensors, a Sensor
 * yields only its issues, and a plain ArrayList is shown element by element, so a list of issues
 * can serve as the input. getElements and hasChildren both reuse getChildren, and getParent reads
 * the DataStore singleton's current PDT file to walk back up.
 */
package galveRen.gui.treeViewer;

import java.util.ArrayList;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

import galveRen.DataStore;
import galveRen.Device;
import galveRen.PdtFile;
import galveRen.Sensor;
import galveRen.validation.IValidatable;
import galveRen.validation.Issue;

public class IssuesContentProvider implements ITreeContentProvider {

	@Override
	public void dispose() {
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}

	/**
	 * Returns a new list, in input order, holding only the objects whose getAllActiveIssues list
	 * is non-empty, so the tree hides devices and sensors with nothing to report; an empty input
	 * gives an empty list.
	 */
	public static ArrayList<IValidatable> getObjectsWithActiveIssues(ArrayList<IValidatable> input) {
		ArrayList<IValidatable> res = new ArrayList<IValidatable>();
		for (IValidatable object : input) {
			if (object.getAllActiveIssues().size() > 0) res.add((IValidatable)object);
		}
		return res;
	}
	
	
	// GET CHILDREN
	// level 1 = PDT File
	// level 2 = Devices
	// level 3 = Sensors
	// level 4 = Issues
	@Override
	public Object[] getChildren(Object element) {
		ArrayList<Object> res = new ArrayList<Object>();
		
		if (element instanceof PdtFile) {
			PdtFile pdtFile = ((PdtFile)element);
			
			ArrayList<Issue> issues = pdtFile.getAllActiveIssues();
			// For a PdtFile with no active issues this returns null, not an empty array;
			// hasChildren checks for null, so such a file still reads as a leaf.
			if (issues.size() == 0) return null;
			
			// The element's own issues are added before its child objects, so issues are listed
			// above the devices under a PDT file node.
			res.addAll(pdtFile.getActiveIssues());				
			// Copying into an ArrayList<IValidatable> lets the device list be passed to the filter
			// typed as validatables.
			res.addAll(getObjectsWithActiveIssues(new ArrayList<IValidatable>(pdtFile.getDevices())));
			return res.toArray();

		} else if (element instanceof Device) {
			Device device = ((Device)element);

			ArrayList<Issue> issues = device.getAllActiveIssues();
			if (issues.size() == 0) return new Object[0];
			
			res.addAll(device.getActiveIssues());				
			res.addAll(getObjectsWithActiveIssues(new ArrayList<IValidatable>(device.getSensors())));
			return res.toArray();

		} else if (element instanceof Sensor) {
			Sensor sensor = ((Sensor)element);                               

			ArrayList<Issue> issues = sensor.getAllActiveIssues();
			if (issues.size() == 0) return new Object[0];
			
			res.addAll(sensor.getActiveIssues());
			return res.toArray();
			
			// Sensor has no children - just a generic list of issues
		} else if (element instanceof ArrayList) {
			// The list is copied into an array as-is, with no filtering by issue state.
			res.addAll((ArrayList<?>)element);
			return res.toArray();
		}

		// should have handled all cases:
		return new Object[0];
	}

	@Override
	public Object[] getElements(Object inputElement) {
		return getChildren(inputElement);
	}

	@Override
	public Object getParent(Object element) {
		PdtFile pdtFile = DataStore.getInstance().getCurrentPdtFile();

		if (element instanceof PdtFile) return DataStore.getInstance(); 
		else if (element instanceof Device) return pdtFile;
		else if (element instanceof Sensor) {
			Sensor sensor = (Sensor)element;
			// A sensor can belong to more than one device; the first device returned is reported
			// as its parent, and null when there is none.
			ArrayList<Device> devicesOfSensor = DataStore.getInstance().getDevicesOfSensor(sensor);
			if (devicesOfSensor.size() == 0) return null;
			else return devicesOfSensor.get(0);
		} else if (element instanceof Issue) {
			Issue issue = (Issue)element;
			// An issue's parent is the object it was raised on, which may be a PdtFile, Device or
			// Sensor.
			return issue.getObject();
		}
		// should not get here
		return null;
	}

	@Override
	public boolean hasChildren(Object element) {
		Object[] children = getChildren(element);
		if (children == null) return false;
		else return (children.length > 0);
	}
}
