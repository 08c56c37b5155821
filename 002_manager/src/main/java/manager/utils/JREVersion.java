package manager.utils;

/**
 * The version of the running Java, read from the java.version property.
 */
public class JREVersion
{
    private static int getMajor()
    {
        String version = System.getProperty("java.version");
        if (version.startsWith("1."))
        {
            version = version.substring(2);
        }
        return Integer.parseInt(version.split("[^0-9]")[0]);
    }

    public static boolean isJava7()
    {
        return getMajor() == 7;
    }

    public static boolean isJava8()
    {
        return getMajor() == 8;
    }

    /**
     * @return true for Java 11 and later, where the environment takes the place of the registry
     */
    public static boolean isJava11()
    {
        return getMajor() >= 11;
    }
}
