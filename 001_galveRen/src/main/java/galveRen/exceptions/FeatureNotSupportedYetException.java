package galveRen.exceptions;

/**
 * Thrown when the PDT holds data that this version of the editor does not support yet
 * (for example a newer payload format).
 */
public class FeatureNotSupportedYetException extends Exception {
	private Object _throwingObject;
	
	/**
	 * @param throwingObject - the object that could not read the data.
	 */
	public FeatureNotSupportedYetException(Object throwingObject) {
		super("Feature not supported yet: " + throwingObject.getClass().getSimpleName());
		_throwingObject = throwingObject;
	}
	
	public Object getThrowingObject() {
		return _throwingObject;
	}
}
