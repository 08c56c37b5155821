/*
 * Feeds the main PDT tree with the full hierarchy DataStore, PdtFile, Device, Sensor, with no
 * filtering by issues. getElements and hasChildren reuse getChildren, and anything else, including
 * a sensor, is a leaf with an empty array rather than null. getParent does not ask the element for
 * its owner; it reads the DataStore singleton, so every Device is reported as a child of the
 * current PDT file.
 */
package galveRen.gui.treeViewer;

import java.util.ArrayList;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;

import galveRen.DataStore;
import galveRen.Device;
import galveRen.PdtFile;
import galveRen.Sensor;

/**
 * Class for PDT objects content in GUI tree
 */
public class PdtContentProvider implements ITreeContentProvider {
	private TreeViewer _viewer;

	public PdtContentProvider() {
	}

	@Override
	public void dispose() {
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}

	@Override
	public Object[] getChildren(Object element) {

		// tree structure:
		// Stores -> PDT Files -> Devices -> Sensors
		if (element instanceof DataStore) {
			DataStore dataStore = (DataStore)element;
			return dataStore.getPdtFiles().toArray();
		} else if (element instanceof PdtFile) {
			PdtFile pdtFile = (PdtFile)element;
			return pdtFile.getDevices().toArray();
		} else if (element instanceof Device) {
			Device device = (Device)element;
			return device.getSensors().toArray();
		}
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

			ArrayList<Device> devices = DataStore.getInstance().getDevicesOfSensor(sensor);
			if (devices == null || devices.size() == 0) return null;
			else return devices.get(0); // return just first device of the sensor for now
		}
		// should not get here
		return null;
	}

	@Override
	public boolean hasChildren(Object element) {
		// getChildren never returns null in this class, so the length can be read directly.
		return getChildren(element).length > 0;
	}

}
