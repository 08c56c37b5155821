/*
 * Labels the issues tree, taking images from PdtLabelProvider so severity icons match the PDT
 * tree. The text is a fixed "PDT File", the device short name, the sensor's toString or the issue
 * message. Listener methods do nothing, and isLabelProperty always returns false.
 */
package galveRen.gui.treeViewer;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

import galveRen.Device;
import galveRen.PdtFile;
import galveRen.Sensor;
import galveRen.validation.Issue;

public class IssuesLabelProvider extends LabelProvider {

	@Override
	public void addListener(ILabelProviderListener listener) {
	}

	@Override
	public void dispose() {
	}

	@Override
	public boolean isLabelProperty(Object element, String property) {
		return false;
	}

	@Override
	public void removeListener(ILabelProviderListener listener) {
	}

	// get image for PDT objects - get it from PdtLabelProvider
	public Image getImage(Object object) {
		// A validatable object gets the icon of its most severe issue; when that yields null and
		// the object is an Issue, the issue's own type is drawn, in gray when it is ignored.
		Image pdtObjectImage = PdtLabelProvider.getObjectImage(object);
		if (pdtObjectImage != null) return pdtObjectImage;
		else if (object instanceof Issue) {
			Issue issue = (Issue)object;
			return PdtLabelProvider.getIssueImage(issue._issueType, !issue.isIgnored());
		}
		return null;
	}

	@Override
	public String getText(Object element) {
		if (element instanceof PdtFile) return "PDT File";
		else if (element instanceof Device) return ((Device)element).getDeviceShortName();
		else if (element instanceof Sensor) {
			Sensor sensor = (Sensor)element;
			return sensor.toString();
		} else if (element instanceof Issue) {
			Issue issue = (Issue)element;
			return issue.getMessage();
		}
		// Any other element type gets no text.
		return null;
	} 

}
