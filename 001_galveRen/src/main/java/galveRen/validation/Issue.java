package galveRen.validation;

import java.util.ArrayList;
import java.util.Objects;

import galveRen.AbstractValidatable;
import galveRen.DataStore;

/**
 * A problem found in a PDT element (PDT file, device or sensor) while validating it.
 * Two issues are equal when they have the same element and the same basic message,
 * which is all that is kept of an ignored issue.
 */
public class Issue {
	/**The issue types, ordered from the highest (critical) to the lowest.*/
	public enum IssueType {
		CRITICAL,
		WARNING,
		NOTIFICATION
	}
	
	public IssueType _issueType;
	/**The name of the element that the issue belongs to. When null, the name of the source object is used.*/
	public String element = null;
	/**A detailed explanation of the issue.*/
	public String description = null;
	/**Fixes the issue. May be null.*/
	public Fixer fixer = null;
	
	private Object _object;
	private String _message = null;
	
	/**
	 * Creates a new issue.
	 * @param type - the issue type.
	 * @param object - the object that has the issue (PDT file, device or sensor), may be null.
	 */
	public Issue(IssueType type, Object object) {
		_issueType = type;
		_object = object;
	}
	
	public void setType(IssueType type) {
		_issueType = type;
	}
	
	public boolean isCritical() {
		return _issueType == IssueType.CRITICAL;
	}
	
	public void setMessage(String message) {
		_message = message;
	}
	
	public String getMessage() {
		return _message;
	}
	
	public void setBasicMessage(String message) {
		_message = message;
	}
	
	public String getBasicMessage() {
		return _message;
	}
	
	public String getElement() {
		if (element == null && _object instanceof AbstractValidatable) {
			return ((AbstractValidatable) _object).getElementName();
		}
		return element;
	}
	
	public Object getObject() {
		return _object;
	}
	
	public boolean hasFixer() {
		return fixer != null;
	}
	
	/**
	 * Checks if the issue is in the ignored issues of the current PDT file.
	 * @return true if the issue is ignored.
	 */
	public boolean isIgnored() {
		ArrayList<Issue> ignoredIssues = DataStore.getInstance().getCurrentPdtFile().getAllIgnoredIssues();
		return ignoredIssues != null && ignoredIssues.contains(this);
	}
	
	/**
	 * Critical issues cannot be ignored.
	 * @return true if the issue can be ignored.
	 */
	public boolean isIgnorable() {
		return _issueType != IssueType.CRITICAL;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Issue)) {
			return false;
		}
		Issue other = (Issue) obj;
		return Objects.equals(getElement(), other.getElement()) && Objects.equals(getBasicMessage(), other.getBasicMessage());
	}
	
	@Override
	public int hashCode() {
		return Objects.hash(getElement(), getBasicMessage());
	}
}
