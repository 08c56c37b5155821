/*
 * Represents a three-part major.minor.patch API version whose parts are kept non-negative by
 * validate. The String constructor parses dotted text with a tokenizer that returns the dots as
 * tokens. parseVersion and valueOf map null, blank or a fixed placeholder text to emptyVersion
 * before parsing. Equality, hashing and ordering all compare the three parts. compatibleTo treats
 * dynamicVersion as a wildcard and otherwise requires the same major.
 */
package manager.common;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public class APIVersion implements Comparable<APIVersion> {
    private int major;
    private int minor;
    private int patch;
    
    public static final String SEPARATOR = ".";
    /**
     * Default for null, blank or placeholder input. It is 1.0.0, not all zeros.
     */
    public static final APIVersion emptyVersion = new APIVersion(1, 0, 0);    
    /**
     * 0.0.0 acts as the wildcard in compatibleTo.
     */
    public static final APIVersion dynamicVersion = new APIVersion(0, 0, 0);

    public APIVersion(int major, int minor, int patch)
    {
        this.major = major;
        this.minor = minor;
        this.patch = patch;
        validate();
    }

    public APIVersion(String version)
    {
        int maj = 0;
        int min = 0;
        int pat = 0;
        try
        {
            // With returnDelims set to true, the tokens alternate number, separator, number.
            // Missing parts stay 0, so "2" gives 2.0.0 and "2.5" gives 2.5.0.
            StringTokenizer st = new StringTokenizer(version, SEPARATOR, true);
            maj = parseInt(st.nextToken(), version);

            if (st.hasMoreTokens())
            {
                st.nextToken(); // consume separator
                // If two dots are adjacent, as in "1..2", this token is the second dot, and
                // parseInt rejects it as non-numeric.
                min = parseInt(st.nextToken(), version);

                if (st.hasMoreTokens())
                {
                    st.nextToken(); // consume separator
                    pat = parseInt(st.nextToken(), version);

                    if (st.hasMoreTokens())
                    {
                        throw new IllegalArgumentException("Invalid number \""
                                                + version + "\": invalid format");
                    }
                }
            }
        }
        catch (NoSuchElementException e)
        {
            // Reached when the tokens run out where a number is expected, as with "1." or an empty
            // string.
            IllegalArgumentException iae = new IllegalArgumentException("Invalid number \""
                                                       + version
                                                       + "\": invalid format");
            iae.initCause(e);
            throw iae;
        }

        this.major = maj;
        this.minor = min;
        this.patch = pat;

        validate();
    }

    public int getMajor()
    {
        return major;
    }

    public int getMinor()
    {
        return minor;
    }

    public int getPatch()
    {
        return patch;
    }

    public static APIVersion parseVersion(String version)
    {
        if (version == null)
        {
            return emptyVersion;
        }
        return APIVersion.valueOf(version);
    }

    /**
     * Trims first, so the input must be non-null. Unlike parseVersion, this method does not map
     * null to the default.
     */
    public static APIVersion valueOf(String version)
    {
        version = version.trim();

        if (version.length() == 0)
        {
            return emptyVersion;
        }

        // This literal placeholder text, compared ignoring case, is treated as the default
        // version.
        if(version.equalsIgnoreCase("TOSTRING(SC_SENSOR_CORE_API_VER_MAJOR)." +
                "TOSTRING(SC_SENSOR_CORE_API_VER_MINOR)." + 
                "TOSTRING(SC_SENSOR_CORE_API_VER_PATCH)" ))
        {
            return emptyVersion;
        }

        return new APIVersion(version);
    }

    public String toString()
    {
        StringBuffer result = new StringBuffer();

        result.append(major);
        result.append(SEPARATOR);
        result.append(minor);
        result.append(SEPARATOR);
        result.append(patch);

        return result.toString();
    }

    public int hashCode()
    {
        // Equal versions always get equal hashes, but different ones can collide. For example,
        // 1.0.0 and 0.10.0 both give 1000.
        return (major * 1000 + minor * 100 + patch);
    }

    public boolean equals(Object object)
    {
        if (object == this)
        {
            return true;
        }

        if (!(object instanceof APIVersion))
        {
            return false;
        }

        APIVersion other = (APIVersion)object;

        if (major == other.major && minor == other.minor && patch == other.patch)
        {
            return true;
        }

        return false;
    }

    public int compareTo(APIVersion other)
    {
        if (other == this)
        {
            return 0;
        }

        // validate keeps every part non-negative, so each subtraction stays within int range. The
        // sign of the first non-zero difference decides the order.
        int result = major - other.major;
        if (result != 0)
        {
            return result;
        }

        result = minor - other.minor;
        if (result != 0)
        {
            return result;
        }

        result = patch - other.patch;

        return result;
    }
    
    /**
     * Wraps NumberFormatException so callers see only IllegalArgumentException, with the whole
     * version and the bad token in the message.
     */
    private static int parseInt(String value, String version)
    {
        try
        {
            return Integer.parseInt(value);
        }
        catch (NumberFormatException e)
        {
            IllegalArgumentException exc = new IllegalArgumentException("Invalid number \""
                                                       + version
                                                       + "\": non-numeric \""
                                                       + value
                                                       + "\"");
            exc.initCause(e);
            throw exc;
        }
    }
    

    /**
     * Runs after the fields are set because its messages print the full version through toString.
     */
    private void validate()
    {
        if (major < 0)
        {
            throw new IllegalArgumentException("Invalid number \""
                                                + toString()
                                                + "\": negative integer \""
                                                + major
                                                + "\"");
        }

        if (minor < 0)
        {
            throw new IllegalArgumentException("Invalid number \""
                                                + toString()
                                                + "\": negative integer \""
                                                + minor
                                                + "\"");
        }

        if (patch < 0)
        {
            throw new IllegalArgumentException("Invalid number \""
                                                + toString()
                                                + "\": negative integer \""
                                                + patch
                                                + "\"");
        }
    }
    
    /**
     * For example, 2.1.0 with 2.7.3 gives true, and 1.0.0 with 2.0.0 gives false. 0.0.0 on either
     * side gives true whatever the other version is.
     */
    public boolean compatibleTo(APIVersion apiP){
        if(!this.equals(dynamicVersion) &&
                !apiP.equals(dynamicVersion)){
            if(this.major == apiP.getMajor()){
                return true;
            }else{
                return false;
            }
        }else{
            return true;
        }
    }

}
