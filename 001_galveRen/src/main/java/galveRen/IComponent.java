package galveRen;

import galveRen.validation.Validator;

/**
 * A part of the PDT (PDT file, device, sensor or LUID); the component that a log entry is about.
 */
public interface IComponent {
	/**
	 * Checks the component as part of a sensor and adds the issues found to the validator.
	 * @param validator - collects the issues.
	 * @param sensor - the sensor being checked.
	 */
	public default void checkValidity(Validator validator, Sensor sensor) {
	}
}
