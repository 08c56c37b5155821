package galveRen.validation;

import java.util.ArrayList;

/**
 * Collects the issues found while checking a sensor and its payloads.
 */
public class Validator {
	private ArrayList<Issue> _issues = new ArrayList<Issue>();
	
	public void addIssue(Issue issue) {
		_issues.add(issue);
	}
	
	public ArrayList<Issue> getIssues() {
		return _issues;
	}
}
