/*
 * Represents a four-part major.minor.hotfix.build version with non-negative parts, parsed from
 * dotted text the same way as APIVersion but with one more part. During parsing, three placeholder
 * tokens are replaced by live values. The major and minor parts can come from a Platform's numeric
 * value, and the default FDK version comes from ManagerUtils. valueOf and the one-argument
 * parseVersion parse with no Platform, so platform placeholders become 0, while parseVersion with
 * a Platform resolves them. validateVersionRange is a separate, optional half-open range check on
 * every part.
 */
package manager.common;

import java.io.IOException;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import manager.configure.Platform;
import manager.utils.ManagerUtils;

public class BuildVersion implements Comparable<BuildVersion> {
    private int major;
    private int minor;
    private int hotfix;
    private int build;
    
    public static final String SEPARATOR = ".";
    /**
     * Default returned for null or blank input.
     */
    public static final BuildVersion emptyVersion = new BuildVersion(0, 0, 0, 1);
    public static final BuildVersion debugVersion = new BuildVersion(9, 9, 9999, 9999);

    public BuildVersion(int major, int minor, int hotfix, int build)
    {
        this.major = major;
        this.minor = minor;
        this.hotfix = hotfix;
        this.build = build;
        validate();
    }

    public BuildVersion(String version, Platform platform)
    {
        int maj = 0;
        int min = 0;
        int hotf = 0;
        int bld = 0;
        try
        {
            StringTokenizer st = new StringTokenizer(version, SEPARATOR, true);
            maj = parseInt(st.nextToken(), version, platform);

            if (st.hasMoreTokens())
            {
                st.nextToken(); // consume separator
                min = parseInt(st.nextToken(), version, platform);

                if (st.hasMoreTokens())
                {
                    st.nextToken(); // consume separator
                    hotf = parseInt(st.nextToken(), version, platform);
                    if (st.hasMoreTokens()) {
                        st.nextToken();//consume separator
                        // As in the earlier levels, adjacent dots make this token a dot, which
                        // parseInt rejects as non-numeric.
                        bld = parseInt(st.nextToken(), version, platform);
                        if (st.hasMoreTokens()) {
                            throw new IllegalArgumentException("Invalid number \""
                                    + version + "\": invalid format");
                        }
                    }
                }
            }
        }
        catch (NoSuchElementException e)
        {
            // Reached when a dot has no number after it, as with "3.1." or an empty string,
            // because nextToken runs out.
            IllegalArgumentException iae = new IllegalArgumentException("Invalid number \""
                                                       + version
                                                       + "\": invalid format");
            iae.initCause(e);
            throw iae;
        }

        this.major = maj;
        this.minor = min;
        this.hotfix = hotf;
        this.build = bld;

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

    public int getHotfix()
    {
        return hotfix;
    }
    
    public int  getBuild() {
        return build;
    }
    
    /**
     * Changes this instance in place. Because equals and hashCode use build, a version stored as a
     * key in a hash collection must not be changed this way.
     */
    public void setBuild(int build) {
        this.build = build;
    }

    /**
     * Maps null to the default; anything else goes through valueOf with no Platform.
     */
    public static BuildVersion parseVersion(String version)
    {
        if (version == null)
        {
            return emptyVersion;
        }
        return BuildVersion.valueOf(version);
    }
    
    /**
     * Unlike valueOf, a non-blank string is passed on untrimmed. Spaces around it therefore reach
     * parseInt and are rejected as non-numeric.
     */
    public static BuildVersion parseVersion(String version, Platform platform)
    {
        if (version == null || version.trim().length() == 0)
        {
            return emptyVersion;
        }
        return new BuildVersion(version, platform);
    }

    /**
     * The input must be non-null. Parsing uses a null Platform, so the major and minor
     * placeholders resolve to 0.
     */
    public static BuildVersion valueOf(String version)
    {
        version = version.trim();

        if (version.length() == 0)
        {
            return emptyVersion;
        }

        return new BuildVersion(version, null);
    }
    
    public String toString()
    {
        StringBuffer result = new StringBuffer();

        result.append(major);
        result.append(SEPARATOR);
        result.append(minor);
        result.append(SEPARATOR);
        result.append(hotfix);
        result.append(SEPARATOR);
        result.append(build);

        return result.toString();
    }

    public int hashCode()
    {
        // A weighted sum of the parts. Equal versions always hash alike, but different ones can
        // collide, because hotfix and build can exceed the weights' steps.
        return (major * 10000 + minor * 1000 + hotfix * 100 + build);
    }

    public boolean equals(Object object)
    {
        if (object == this)
        {
            return true;
        }

        if (!(object instanceof BuildVersion))
        {
            return false;
        }

        BuildVersion other = (BuildVersion)object;

        if (major == other.major && minor == other.minor && hotfix == other.hotfix && build == other.build)
        {
            return true;
        }

        return false;
    }

    public int compareTo(BuildVersion other)
    {
        if (other == this)
        {
            return 0;
        }

        // Same ordering rule as APIVersion: the first non-zero difference in major, minor, hotfix,
        // build order decides. The constructors keep every part non-negative.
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

        result = hotfix - other.hotfix;
        if (result != 0) {
            return result;
        }
        result = build - other.build;
        return result;
    }
    
    private static int parseInt(String value, String buildVersion, Platform platform)
    {
        try
        {
            // The major placeholder must match with exact case, while the minor and FDK
            // placeholders match ignoring case.
            if(value.equals("TOSTRING(VER_MAJOR)")) {
                if(platform == null) return 0;
                // Takes the integer part of the platform value, so 4.2 gives 4.
                Double dd = platform.getValue();
                return dd.intValue();
            }else if(value.equalsIgnoreCase("TOSTRING(VER_MINOR)")) {
                if(platform == null) return 0;
                Double dd = platform.getValue();
                // Takes one decimal digit of the platform value. For 4.2 the fraction times 10 is
                // about 2.0000000000000018, which rounds to 2. Extra decimals are rounded, so 4.25
                // gives 2.5, which rounds to 3.
                Double ret = (dd - dd.intValue()) * 10;
                return (int) Math.round(ret);
            }else if(value.equalsIgnoreCase("TOSTRING(VER_FDK)")){
                // Any exception while fetching the FDK version falls back to "0". A returned
                // non-numeric string still ends in the NumberFormatException handler below.
                String fdkVersion = "0";
                try {
                    fdkVersion = ManagerUtils.getDefaultBuildFdkVersion();
                } catch (IOException e) {
                    fdkVersion = "0";
                } catch ( Exception e ) {
                    fdkVersion = "0";
                }
                return Integer.parseInt(fdkVersion);
            }else {
                return Integer.parseInt(value);
            }
        }
        catch (NumberFormatException e)
        {
            // Only NumberFormatException is converted here, with the whole version and the bad
            // token in the message.
            IllegalArgumentException exc = new IllegalArgumentException("Invalid number \""
                                                       + buildVersion
                                                       + "\": non-numeric \""
                                                       + value
                                                       + "\"");
            exc.initCause(e);
            throw exc;
        }
    }


    /**
     * Runs last in both constructors. Its messages print the full version through toString.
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

        if (hotfix < 0)
        {
            throw new IllegalArgumentException("Invalid number \""
                                                + toString()
                                                + "\": negative integer \""
                                                + hotfix
                                                + "\"");
        }
        
        if(build < 0) {
            throw new IllegalArgumentException("Invalid number \""
                    + toString()
                    + "\": negative integer \""
                    + build
                    + "\"");
        }
    }
    
    /**
     * Validate Build Version Number, which major, minor, hotfix and build must according or between start and end.
     * @param start a integer of int type.
     * @param end a integer of int type. 
     */
    public void validateVersionRange(int start, int end)
    {
        if (major < start || major >= end)
        {
            throw new IllegalArgumentException("Invalid number \""
                                                + toString()
                                                + "\": major-"
                                                + major
                                                + " not in range \""
                                                + "["
                                                + start
                                                + "~"
                                                + end
                                                + ")"
                                                + "\"");
        }

        if (minor < start || minor >= end)
        {
            throw new IllegalArgumentException("Invalid number \""
                                                + toString()
                                                + "\": minor-"
                                                + minor
                                                + " not in range \""
                                                + "["
                                                + start
                                                + "~"
                                                + end
                                                + ")"
                                                + "\"");
        }

        if (hotfix < start || hotfix >= end)
        {
            throw new IllegalArgumentException("Invalid number \""
                                                + toString()
                                                + "\": hotfix-"
                                                + hotfix
                                                + " not in range \""
                                                + "["
                                                + start
                                                + "~"
                                                + end
                                                + ")"
                                                + "\"");
        }
        
        if (build < start || build >= end)
        {
            throw new IllegalArgumentException("Invalid number \""
                                                + toString()
                                                + "\": build-"
                                                + build
                                                + " not in range \""
                                                + "["
                                                + start
                                                + "~"
                                                + end
                                                + ")"
                                                + "\"");
        }
    }
    
}
