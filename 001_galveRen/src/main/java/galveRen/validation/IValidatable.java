package galveRen.validation;

import java.util.ArrayList;

/**
 * An element of the PDT that can have issues.
 */
public interface IValidatable {
	/**
	 * Gets the active issues of this element and of all its children.
	 * @return the issues.
	 */
	public ArrayList<Issue> getAllActiveIssues();
}
