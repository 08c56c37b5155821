/*
 * Pairs a SensorData with the folder name and owner of its component; equality and hashing use
 * only those two, so wrappers around different definitions are equal when folder and owner match.
 */
package manager.sensor;

import java.util.Comparator;
import java.util.Objects;

import manager.utils.ManagerEnums.ComponentOwner;

/**
 * A sensor component of a project: its definition, its folder name and its owner. The folder name and the owner
 * identify it.
 */
public class SensorDataWrapper
{
    private SensorData sensorData;
    private String fileName;
    private ComponentOwner owner;

    /**
     * Orders components by folder name.
     */
    public static class DataWrapperComparator implements Comparator<SensorDataWrapper>
    {
        @Override
        public int compare(SensorDataWrapper a, SensorDataWrapper b)
        {
            // Ignores case, so names that differ only in case compare as 0 even though equals
            // tells them apart.
            return a.fileName.compareToIgnoreCase(b.fileName);
        }
    }

    public SensorDataWrapper(SensorData sensorData, String fileName, ComponentOwner owner)
    {
        this.sensorData = sensorData;
        this.fileName = fileName;
        this.owner = owner;
    }

    public static SensorDataWrapper clone(SensorDataWrapper wrapper)
    {
        // A shallow copy: the new wrapper shares the same SensorData object.
        return new SensorDataWrapper(wrapper.sensorData, wrapper.fileName, wrapper.owner);
    }

    public String getFileName()
    {
        return fileName;
    }

    public ComponentOwner getOwner()
    {
        return owner;
    }

    @Override
    public boolean equals(Object obj)
    {
        // Objects.equals lets two null folder names match.
        return obj instanceof SensorDataWrapper && Objects.equals(fileName, ((SensorDataWrapper) obj).fileName)
                && owner == ((SensorDataWrapper) obj).owner;
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(fileName, owner);
    }
}
