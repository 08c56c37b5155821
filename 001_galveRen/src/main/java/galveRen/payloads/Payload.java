/*
 * Contract every payload type meets: writing itself as PDT binary with an XML mirror, cloning,
 * equality, and validity checking for a sensor.
 */
package galveRen.payloads;

import binTools.BinWriter;

import org.w3c.dom.Element;

import galveRen.Sensor;
import galveRen.validation.Validator;

public interface Payload
{
	public void writeToPdt(BinWriter binaryWriter, Element parentXmlElement);
	public Payload clone();
	public boolean equals(Object o);
	public void checkValidity(Validator validator, Sensor currentSensor);
}
