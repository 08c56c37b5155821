/*
 * Wraps a SensorDataWrapper and passes equality, hashing and ordering through to it, so two
 * sensors match when their components share folder name and owner.
 */
package manager.sensor;

import java.util.Comparator;

/**
 * A sensor component selected in a project.
 */
public class Sensor
{
    private SensorDataWrapper sensorData;

    /**
     * Orders selected sensors as their components are ordered.
     */
    public static class SensorComparator implements Comparator<Sensor>
    {
        @Override
        public int compare(Sensor a, Sensor b)
        {
            // Compares the components' folder names, ignoring case.
            return new SensorDataWrapper.DataWrapperComparator().compare(a.sensorData, b.sensorData);
        }
    }

    public Sensor(SensorDataWrapper sensorData)
    {
        this.sensorData = sensorData;
    }

    public SensorDataWrapper getSensorData()
    {
        return sensorData;
    }

    @Override
    public boolean equals(Object obj)
    {
        return obj instanceof Sensor && sensorData.equals(((Sensor) obj).sensorData);
    }

    @Override
    public int hashCode()
    {
        return sensorData.hashCode();
    }
}
