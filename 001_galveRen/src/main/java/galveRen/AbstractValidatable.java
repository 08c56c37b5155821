package galveRen;

import java.util.ArrayList;

import galveRen.validation.IValidatable;
import galveRen.validation.Issue;

/**
 * The base of the PDT elements that are validated: the PDT file, its devices and their sensors.
 * Ignored issues stay active; they are shown as ignored.
 */
public abstract class AbstractValidatable implements IValidatable {
	
	/**Checks the element (and its children) and replaces its issues with the issues found.*/
	public abstract void checkValidity();
	
	/**
	 * Gets the issues of this element only.
	 * @return the issues.
	 */
	public abstract ArrayList<Issue> getIssues();
	
	/**
	 * Gets the issues of this element and of all its children.
	 * @return the issues.
	 */
	public abstract ArrayList<Issue> getAllIssues();
	
	/**
	 * Gets the name that identifies this element in the issues.
	 * @return the name.
	 */
	public abstract String getElementName();
	
	/**
	 * Gets the active issues of this element only.
	 * @return the issues.
	 */
	public ArrayList<Issue> getActiveIssues() {
		return getIssues();
	}
	
	@Override
	public ArrayList<Issue> getAllActiveIssues() {
		return getAllIssues();
	}
}
