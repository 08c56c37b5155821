/*
 * Static helpers used across the manager. They validate text (IP addresses, hex numbers, C-style
 * identifiers), look up environment variables in the registry and then the process environment,
 * and read version fields from a versions file under the FDK directory, caching only the build
 * version. They also resolve a Platform from a name, substitute placeholders in paths, reorder
 * sensor lists, and check whether a string occurs only inside comments. The only shared state is
 * the cached build version.
 */
package manager.utils;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import manager.WinRegistry;
import manager.configure.Platform;
import manager.sensor.Sensor;
import manager.sensor.SensorDataWrapper;

public class ManagerUtils {
	//IP address pattern
	private final static Pattern IP_Pattern = Pattern.compile(
			"^(([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.){3}" +
			"([01]?\\d\\d?|2[0-4]\\d|25[0-5])$");
	//check if the string is valid IP address
	public static boolean isValidIP(String ip){
		return IP_Pattern.matcher(ip).matches();
	}

	//check if the string is hexadecimal
	public static boolean isHexadecimal(String text) {
		if(text.trim().isEmpty())
			return false;
		try{
			//if the string is hexadecimal, this function will return the
			//number of the string. We test if the number is >=0
			int num = Integer.parseInt(text, 16);
			if(num >= 0)
				return true;
		}
		catch (Exception e){
		}

		return false;
	}

	//returns an environment variable from registry
	public static String getEnvVar(String varName) throws Exception{
		//0x80000001: current user hive
		String envVar = WinRegistry.readString(WinRegistry.HKEY_CURRENT_USER,
				                               "Environment",  varName);
		if(envVar == null) //not set on user, check if setup on system (0x80000002)
			envVar = WinRegistry.readString(WinRegistry.HKEY_LOCAL_MACHINE,
		                                   "Environment",  varName);
		if(envVar == null) //not set on system, check if setup in env
			envVar = System.getenv(varName);

		// Null when the variable is set in neither registry hive nor the process environment.
		return envVar;
	}

	/**
	 * Empty means not yet read; a versions file with no build entry leaves it empty, so the file
	 * is read again on the next call.
	 */
	private static String _fdkBuildVersion = "";

	//sort the given array according to the values
	public static <T> ArrayList<T> sortSensorsHashMapByValues(ArrayList<T> sensorsList){
		// Null or empty input is returned as is, not copied.
		if(sensorsList == null || sensorsList.size() == 0)
			return sensorsList;

		Comparator<T> compare;
		// The comparator is chosen from the first element only, so all elements are treated as the
		// same kind.
		if(sensorsList.get(0) instanceof Sensor)
			compare = (Comparator<T>) new Sensor.SensorComparator();
		else
			compare = (Comparator<T>) new SensorDataWrapper.DataWrapperComparator();
		ArrayList<T> sortedSensorList = new ArrayList<T>();
		ArrayList<T> copyOfSensorsList = new ArrayList<T>();
		//we need a copy of the original list because the sorting
		//might change the original order and this may cause an issue
		copyOfSensorsList.addAll(sensorsList);

		// Create a list from all the Map keys
		List<String> mapKeys = new ArrayList<String>();

		// Create a list from Map values
		ArrayList<T> mapValuesOpened = new ArrayList<T>();

		// Each key is "fileName owner" for both element kinds.
		for (T sensor : copyOfSensorsList) {
			if(sensor instanceof Sensor)
				mapKeys.add(((Sensor)sensor).getSensorData().getFileName() +
						" "+((Sensor)sensor).getSensorData().getOwner());
			else if(sensor instanceof SensorDataWrapper)
				mapKeys.add(((SensorDataWrapper)sensor).getFileName() +
						" "+((SensorDataWrapper)sensor).getOwner());

			mapValuesOpened.add(sensor);
		}

		//sorting the opened hash map values
		Collections.sort(mapValuesOpened, compare);

		//matching each sorted value back to an original entry by its key
		for (T val : mapValuesOpened) {
			// Each sorted value is matched to a still-unused original with an equal key that the
			// comparator calls equal; unmatched values are dropped. Results are new objects: a
			// Sensor built from the value's data, or a cloned wrapper.
			boolean matched = false;
			for (String key : mapKeys) {
				for (T sensor : copyOfSensorsList) {
					String mapKey = null;
					if(sensor instanceof Sensor){
						SensorDataWrapper sdw = ((Sensor)sensor).getSensorData();
						mapKey = sdw.getFileName() + " "+
								sdw.getOwner();
					}
					else{
						SensorDataWrapper sdw = (SensorDataWrapper)sensor;
						mapKey = sdw.getFileName() + " "+
								sdw.getOwner();
					}
					if (mapKey.equals(key)) {
						if (compare.compare(sensor, val) == 0) {
							if(sensor instanceof Sensor)
								sortedSensorList.add((T) new Sensor(((Sensor)val).getSensorData()));
							else
								sortedSensorList.add((T)SensorDataWrapper.clone((SensorDataWrapper)val));
							// Removing the matched original keeps an equal duplicate from being
							// matched twice; the break right after stops the loop over the changed
							// list.
							copyOfSensorsList.remove(sensor);
							matched = true;
							break;
						}
					}
				}
				if (matched)
					break;
			}
		}

		return sortedSensorList;
	}

	//return the value of the arg from the args list
	public static String getArgValueFromArgs(String[] args, String argName, boolean hasValue){
		// Matching is case-insensitive and by prefix: ("port", true) on "-Port=8080" gives "8080",
		// and ("v", false) also matches "-verbose". When nothing matches, a value argument gives
		// "" and a flag gives "false".
		for (String arg : args) {
			if(hasValue){
				if(arg.toLowerCase().startsWith("-"+ argName.toLowerCase() + "="))
					return arg.substring(arg.indexOf("=") + 1);
			}
			else{
				if(arg.toLowerCase().startsWith("-"+ argName.toLowerCase()))
					return Boolean.TRUE.toString().toLowerCase();
			}
		}

		if(hasValue)
			return "";
		else
			return Boolean.FALSE.toString().toLowerCase();
	}

	//get the version from the versions file
	private static String getVersionFieldFromDefaultVersionsFile(ManagerEnums.VersionField field) throws IOException, Exception{
		// The path is joined with a backslash, so it assumes Windows separators.
		File f = new File(ManagerFileUtils.getFDKDir() + "\\" +
			                          ManagerFileUtils.VERSIONS_FILE());

		FileInputStream fs = new FileInputStream(f);
		BufferedReader buf = new BufferedReader
				               (new InputStreamReader(new DataInputStream(fs)));
		String line;
		String versionField = "";
		try {
			while ((line = buf.readLine()) != null) {
				// Takes the first line containing "Name:" anywhere; every occurrence of that text
				// is removed and the rest trimmed, so "Name: 12 " gives "12". An empty string
				// comes back when no line matches.
				if (line.contains(field.getName() + ":")) {
					versionField = line.replace(field.getName() + ":", "").trim();
					break;
				}
			}
		}
		finally{
			// The file stream is closed even if reading fails; the reader is closed only on
			// success.
			if(fs!=null) fs.close();
		}
		buf.close();
		return versionField;
	}

	//get the build fdk version
	public static String getDefaultBuildFdkVersion() throws IOException, Exception{
		// Caches only after a non-empty value has been read.
		if(_fdkBuildVersion.isEmpty())
			_fdkBuildVersion = getVersionFieldFromDefaultVersionsFile
			                      (ManagerEnums.VersionField.FdkBuildVersion);

		return _fdkBuildVersion;
	}

	//get the default build major fdk version
	public static String getDefaultMajorFdkVersion() throws IOException, Exception{
		// Not cached: every call reads the file again.
		return getVersionFieldFromDefaultVersionsFile
			     (ManagerEnums.VersionField.MajorVersion);
	}

	//get the default build minor fdk version
	public static String getDefaultMinorFdkVersion() throws IOException, Exception{
		return getVersionFieldFromDefaultVersionsFile
			     (ManagerEnums.VersionField.MinorVersion);
	}

	//returns the default version
	public static String getVersionFieldsMajorDotMinorDotFdk(Platform platform){
		try{
			// Any failure to read the build version gives "<value>.0" instead of an exception.
			return platform.getValue() + "." + getDefaultBuildFdkVersion();
		}
		catch (Exception e) {
			return platform.getValue() + ".0";
		}
	}

	//return the FDK version
	public static String getFdkVersion() throws IOException, Exception{
		// Gives major.minor.range.build.
		return getDefaultMajorFdkVersion() + "." +
			   getDefaultMinorFdkVersion() + "." +
			   getVersionFieldFromDefaultVersionsFile(
					  ManagerEnums.VersionField.FwRangeVersion) + "." +
		       getDefaultBuildFdkVersion();
	}

	//returns Platform by the name of it
	public static Platform getPlatformFromString(String platformString){
		Platform platform = null;
		// Null or empty input gives null before any lookup.
		if(platformString == null || platformString.isEmpty())
			return null;

		try{
			platform = ManagerConfigs.getPlatformByName(platformString);
			// For a name with a relative path, such as "X\\sub", the part before the first
			// backslash ("X") is looked up.
			if(platform == null && platformString.contains("\\")){
				//try if there is a relative path and remove to get the
				//platform name
				String firstPathPart = platformString.substring(0, platformString.indexOf("\\"));
				platform = ManagerConfigs.getPlatformByName(firstPathPart);
			}
			if(platform == null && platformString != null){
				// Falls back to matching the first underscore-separated token, lowercased: input
				// "abc_v2" selects a platform whose ISS folder is "ABC_default". With no match, a
				// new Platform is made from the uppercased input.
				List<Platform> platforms = ManagerConfigs.getPlatforms();
				for (Platform plat : platforms) {
					String[] defaults = plat.
							      getISSFolderName().toLowerCase().split("_");
					String[] inputs = platformString.toLowerCase().split("_");
					if(inputs[0].equals(defaults[0])){
						platform = plat;
						break;
					}
				}

				if(platform == null)
					platform = new Platform(platformString.toUpperCase());

				return platform;
			}
		}
		catch(NullPointerException e)
        {
			// A NullPointerException anywhere in the lookup falls back to a new Platform named by
			// the uppercased input.
			platform = new Platform(platformString.toUpperCase());
        }

		return platform;
	}

	//returns string with a replaced last occuranace of a substring
	public static String replaceLast(String string, String toReplace, String replacement) {
	    // Only the last occurrence changes: replaceLast("a.b.c", ".", "-") gives "a.b-c"; if
	    // toReplace is absent the input is returned.
	    int index = string.lastIndexOf(toReplace);
	    if(index < 0)
	        return string;
	    return string.substring(0, index) + replacement + string.substring(index+toReplace.length());
	}

	//replace vars in path
	public static String replaceVarsInPath(String path, Platform platform) throws Exception{
  	  if(path == null)
            return null;

  	  // The whole path is lowercased first, so placeholders match in any case and all text outside
  	  // substituted values ends up lowercase: "<PLATFORM>/Bin" becomes the platform name followed
  	  // by "/bin".
  	  path = path.toLowerCase();

      path = path.replace("<"+"INTEL_ISS_FDK".toLowerCase()+">",
              ManagerFileUtils.getFDKDir());

      String fdkJavaHome = getEnvVar("FDK_JAVA_HOME");
      // When FDK_JAVA_HOME is not set, its placeholder stays in the path.
      if(fdkJavaHome != null)
          path = path.replace("<"+"FDK_JAVA_HOME".toLowerCase()+">",
                  fdkJavaHome);

      path = path.replace("<"+"Platform".toLowerCase()+">",
              platform.getName());
      return path;
	}

	/**
	 * Checks run in a fixed order, and the first one that fails decides the error returned.
	 */
	public static ManagerEnums.NAMING_ERROR isLegalIdentifierString(String str, boolean enableSpace){
		if(str == null || str.length() ==0)
			return ManagerEnums.NAMING_ERROR.IDENTIFIER_IS_EMPTY;
        if (Character.isDigit(str.charAt(0)))
            return ManagerEnums.NAMING_ERROR.IDENTIFIER_STARTS_WITH_DIGIT;
        // This admits '$' as a first character, but the loop below rejects it.
        if (!Character.isJavaIdentifierStart(str.charAt(0)))
            return ManagerEnums.NAMING_ERROR.IDENTIFIER_STARTS_WITH_ILLEGAL_CHAR;
        // && binds tighter than ||, so a character fails if it is not a letter, digit, '_' or an
        // allowed space, or if it is a modifier or "other" letter such as a CJK ideograph.
        for (int i=0; i<str.length(); i++)
            if (!Character.isLetterOrDigit(str.charAt(i)) &&
            	str.charAt(i) != '_' && !(enableSpace && str.charAt(i) == ' ') ||
            	Character.getType(str.charAt(i)) == Character.MODIFIER_LETTER ||
            	Character.getType(str.charAt(i)) == Character.OTHER_LETTER)
                return ManagerEnums.NAMING_ERROR.IDENTIFIER_CONTAINS_NOT_LETTER_DIGIT;
		// C keywords plus "entry" and "_Packed"; equals() is case-sensitive, so "Int" is accepted.
		String[] badWords = new String[] {"auto", "break", "case", "char",
	                                  "continue", "default", "do",
	                                  "double", "else", "entry",
	                                  "extern", "float", "for",
	                                  "goto", "if", "int",
	                                  "long", "register", "return",
	                                  "short", "sizeof", "static",
	                                  "struct", "switch", "typedef",
	                                  "union", "unsigned", "while",
	                                  "enum", "void", "const",
	                                  "signed", "volatile", "_Packed"};
		for (String badWord : badWords) {
			if(str.equals(badWord)){
				return ManagerEnums.NAMING_ERROR.IDENTIFIER_IS_RESERVED_WORD;
			}
		}
        return ManagerEnums.NAMING_ERROR.OK;
	}

	//reads the given stream and returns the stream as string
	public static String readStreamAsText(InputStream in) throws IOException {
	  // A "\n" follows every line, so CRLF becomes LF and a final newline is added even if the
	  // input lacked one. Closing the reader also closes the caller's stream.
	  StringBuffer sb = new StringBuffer(8192);
	  BufferedReader br = new BufferedReader(new InputStreamReader(in));
	  String line = null;

	  while((line = br.readLine()) != null) {
	    sb.append(line+"\n");
	  }

	  br.close();
	  return sb.toString();
	}

	//converts list of strings to array of strings
	public static String[] convertStringsListToStringsArray(ArrayList<String> stringsList, boolean sortTheArrary){
		// Null input gives null; otherwise the elements are copied in list order, then sorted in
		// natural order if asked.
		if(stringsList != null){
			int index = 0;
			String[] stringsArray = new String [stringsList.size()];
			for (String str : stringsList) {
				stringsArray[index++] = str;
			}
			if(sortTheArrary)
				Arrays.sort(stringsArray);
			return stringsArray;
		}
		else
			return null;
	}

	//count the number of occurrences of a given substring within the given string
	private static int countOccurrenceInString(String stringToSearch, String wholeString){
        // Counts non-overlapping matches: "aa" in "aaaa" counts 2.
        int lastIndex = 0;
        int count = 0;
        while(lastIndex != -1){
            lastIndex = wholeString.indexOf(stringToSearch, lastIndex);
            if(lastIndex != -1){
                count++;
                lastIndex += stringToSearch.length();
            }
        }

        return count;
	}

	//check if the string is inside a comment
	public static boolean isComment(String stringToSearch, String wholeString){
		// Lines are taken from the unmodified text, so occurrences inside comments are counted
		// here as well.
		String[] lines = wholeString.split("\r\n|\r|\n");
        ArrayList<String> comments = new ArrayList<String>();
        Pattern pattern = Pattern.compile("//.*");
        Matcher matcher = pattern.matcher(wholeString);
        while (matcher.find())
        {
        	comments.add(matcher.group());
        	// Removing line comments before the block search keeps text they share with a block
        	// comment from being counted twice.
        	wholeString = wholeString.replace(matcher.group(), "");
        }
        pattern = Pattern.compile("/\\*.*?\\*/", Pattern.DOTALL | Pattern.MULTILINE);
        matcher = pattern.matcher(wholeString);
        while (matcher.find())
        {
        	comments.add(matcher.group());
        }
        int countInOrigional = 0;
    	for (String line : lines) {
    		if(line.contains(stringToSearch))
    			countInOrigional += countOccurrenceInString(stringToSearch, line);
		}
    	int countInComments = 0;
    	for (String comment : comments) {
    		if(comment.contains(stringToSearch))
    			countInComments += countOccurrenceInString(stringToSearch, comment);
		}
    	// True means no occurrence lies outside comments, and also holds when the string is
    	// absent: in "foo(); // foo" the text count is 2 and the comment count is 1, so the result
    	// is false.
    	if (countInOrigional > countInComments)
    		return false;
    	return true;
	}

	public static String parseException(Exception e) {
        // With no exception or no message, only "\n  " is returned; line breaks followed by two
        // spaces in the message are indented to four.
        String ret = "\n  ";
        if (e != null && e.getMessage() != null) {
            ret += "Exception: ";
            ret +=  e.getMessage().replaceAll("\n  ", "\n    ");
        }
        return ret;
    }
}
