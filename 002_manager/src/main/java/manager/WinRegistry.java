/*
 * Reads a string setting for the HKEY_CURRENT_USER or HKEY_LOCAL_MACHINE hive, choosing how by the
 * running Java version. On Java 7 or 8 the static block finds private registry methods of the
 * platform Preferences class through reflection, and read opens the key, queries the value and
 * closes the handle. On Java 11 the value name is looked up as an environment variable instead,
 * and other versions are refused with an exception. The three Method fields are static state
 * filled once at class load and used only by read.
 */
package manager;

import java.lang.reflect.Method;
import java.util.prefs.Preferences;

import manager.utils.JREVersion;

public class WinRegistry {
    public static final int    SUCCESS                 = 0;
    private static final int   READ                    = 0x20019;
    public static final int    HKEY_CURRENT_USER       = 0x80000001;
    public static final int    HKEY_LOCAL_MACHINE      = 0x80000002;
    private static Method mOpenKey;
    private static Method mQueryValueEx;
    private static Method mCloseKey;
    static {
        try {
            Class<? extends Preferences> uClass = Preferences.userRoot().getClass();
            mOpenKey = uClass.getDeclaredMethod( "WindowsRegOpenKey", new Class[] {int.class, byte[].class, int.class} );
            mOpenKey.setAccessible( true );
            mQueryValueEx = uClass.getDeclaredMethod( "WindowsRegQueryValueEx", new Class[] {int.class, byte[].class} );
            mQueryValueEx.setAccessible( true );
            mCloseKey = uClass.getDeclaredMethod( "WindowsRegCloseKey", new Class[] {int.class} );
            mCloseKey.setAccessible( true );
        } catch( NoSuchMethodException e )  {
        } catch( Exception e ) {
            e.printStackTrace();
        }
    }

    public static String readString( int hkey, String key, String valueName ) throws Exception  {
        
        if(JREVersion.isJava8() || JREVersion.isJava7()) {
            return readStringInJRE8(hkey, key, valueName);
        }else if(JREVersion.isJava11()){
            return readStringInJRE11(hkey, valueName, valueName);
        }else {
            throw new Exception( "Can not read reg: " + valueName 
                    + "due to incompability of your JRE version.");
                    
        }
                
    }
        
    /**
     * Both accepted hives read the environment variable named by valueName, and the key argument
     * is not used. System.getenv returns null rather than throwing when the variable is unset. Any
     * other hkey raises IllegalArgumentException, which the catch turns into the generic message.
     */
    private static String readStringInJRE11(int hkey, String key, String valueName) throws Exception{
        String result = null;        
        try {
            if(hkey == HKEY_LOCAL_MACHINE) {
                result =  System.getenv(valueName);
            }else if (hkey == HKEY_CURRENT_USER) {
                result =  System.getenv(valueName);
            } else {
                throw new IllegalArgumentException("hkey=" + hkey );
            }
        }catch(Exception e) {
            throw new Exception( "The " + valueName+ " environment variable is missing.");
        }
         
        return result;
    }

    /**
     * The system root serves the local-machine hive and the user root serves the current-user
     * hive, because read invokes the reflective methods on that Preferences instance. Every
     * failure, including an unknown hkey, comes out as the same generic Exception.
     */
    private static String readStringInJRE8(int hkey, String key, String valueName) throws Exception{
        String result = null;        
        try {
            if(hkey == HKEY_LOCAL_MACHINE) {
                result =  read(Preferences.systemRoot(), hkey, key, valueName);
            }else if (hkey == HKEY_CURRENT_USER) {
                result =  read(Preferences.userRoot(), hkey, key, valueName);
            } else {
                throw new IllegalArgumentException("hkey=" + hkey );
            }
        }catch(Exception e) {
            throw new Exception( "The " + valueName + " environment variable is missing.");
        }
        return result;
    }
    
    /**
     * The open call returns an int array: index 0 holds the handle and index 1 holds the status,
     * which must equal SUCCESS before the handle is used.
     */
    private static String read( Preferences root, int hkey, String key, String value ) throws Exception  {
        int[] handles = ( int[] ) mOpenKey.invoke( root, new Object[] {
            new Integer( hkey ), toCstr( key ), new Integer( READ ) } );
        
        if( handles[1] != SUCCESS ) {
        	return null; 
        }

        byte[] valueBytes = ( byte[] ) mQueryValueEx.invoke( root, new Object[] {
            new Integer( handles[0] ), toCstr( value ) } );

        mCloseKey.invoke( root, new Object[] { new Integer( handles[0] ) } );

        // trim removes the trailing zero byte along with any whitespace. The bytes are decoded
        // with the platform default charset.
        return valueBytes != null ? new String( valueBytes ).trim() : null;
    }

    /**
     * Builds a zero-terminated byte array that keeps only the low 8 bits of each char. For
     * example, "ab" becomes the three bytes 97, 98, 0.
     */
    private static byte[] toCstr( String text ) {
        byte[] ret = new byte[text.length() + 1];
        for( int i = 0; i < text.length(); i++ ) {
            ret[i] = (byte) text.charAt( i );
        }
        ret[text.length()] = 0;
        return ret;
    }
}
