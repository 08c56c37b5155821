package galveRen;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**A class to keep data which the user sets within the app. It also keeps it between runs using serialization.*/
public class UserPreferences implements Serializable {
	
	/**
	 * Changing this value makes existing RunData files fail to deserialize. The constructor
	 * catches that failure and keeps the defaults.
	 */
	private static final long serialVersionUID = 1L;
	/**The default name of the serialization file name.*/
	public static final String PREFERENCES_FILE_DEFAULT_NAME = "RunData";
	/**
	 * This is appended directly to the user.home value.
	 */
	public static final String PDT_EDITOR_APPDATA_DIR_RELATIVE_PATH = "/AppData/Roaming/Intel_ISS_FDK/PDT_Editor";
	
	/**The singleton instance of the class.*/
	private static UserPreferences instance;
	
	/**The file name in the user's file system which is set to where the class is serialized.*/
	private static File _preferencesFile = new File(PREFERENCES_FILE_DEFAULT_NAME);
	/**Holds the user's current working directory.*/
	private File _workingDirectory = new File("./");
	
	/**
	 * Copies all the parameters from another object.
	 * @param other the old object to copy from.
	 */
	private void copyMembersFrom(UserPreferences other) {
		// Only the working directory is restored from the file.
		_workingDirectory = other._workingDirectory;
	}
	
	/**
	 * private constructor.
	 * If the file of the serialization exists, will try to deserialize it.
	 */
	private UserPreferences() {
		// The path must be set before deserializing. Any failure is only printed, and the default
		// working directory stays.
		setDefaultFilePath();
		try {
			deserialize();
		} catch (Exception e) {
			System.err.println("Faild to deserialize the RunData file: " + e.getMessage());
		}
	}
	
	/**
	 * Returns a singleton instance of this class.
	 * @return a singleton instance of this class.
	 */
	public static UserPreferences getInstance() {
		if (instance == null) {
			instance = new UserPreferences();
		}
		return instance;
	}
	
	public static String getAppDataEditorDirectoryPath() {
		// The FDK path serves only as a precondition and does not appear in the returned path.
		// When it is unknown, the result is null.
		String fdkPath = InformationStore.getFDKPath();
		if (fdkPath != null) {
			String homeDir = System.getProperty("user.home");
			if (homeDir != null) {
				return homeDir+PDT_EDITOR_APPDATA_DIR_RELATIVE_PATH;
			}
		}
		return null;
	}
	
	/**
	 * Sets the file path to default path. Will take the priority by this order:
	 * 1. current working directory + default serialization name (If it exists)
	 * 2. User's AppData directory + default serialization name (If available)
	 * Otherwise the current working directory + default serialization name is kept.
	 */
	public void setDefaultFilePath() {
		// A RunData file in the current directory takes precedence. Otherwise the AppData location
		// is used even if no file exists there yet.
		_preferencesFile = new File("./"+PREFERENCES_FILE_DEFAULT_NAME);
		if(_preferencesFile.exists()){
			return;
		}
		String appDataDir = getAppDataEditorDirectoryPath();
		if (appDataDir != null) {
			_preferencesFile = new File(appDataDir + File.separatorChar+PREFERENCES_FILE_DEFAULT_NAME);
			return;
		}
	}
	
	/**
	 * Sets the file path.
	 * @param path Sets the path for the serialization file.
	 */
	public void setFilePath(String path) {
		_preferencesFile = new File(path);
	}
	
	/**
	 * Gets the serialization file path.
	 * @return The file path if a serialization file has been set and null otherwise.
	 */
	public String getFilePath() {
		if (_preferencesFile == null) return null;
		return _preferencesFile.getPath();
	}
	
	/**
	 * Set the new working directory.
	 * @param path - the new working directory (a file is converted to its parent directory)
	 */
	public void setWorkingDirectory(String path) {
		// A null path resets the working directory to "./".
		if (path == null) {
			_workingDirectory = new File("./");
			return;
		}
		File dir = new File(path);
		if (dir.isFile()) {
			dir = dir.getParentFile();
		}
		// An invalid path is still stored and saved. It only triggers a warning.
		if (!dir.isDirectory()) {
			System.err.println("Invalid directory path: " + path);
		}
		_workingDirectory = dir;
		try {
			// Every change is saved immediately, and a save failure is only printed.
			serialize();
		} catch (Exception e) {
			System.err.println("Faild to serialize the RunData file: " + e.getMessage());
		}
	}
	
	/**
	 * Gets the working directory.
	 * @return the working directory. ("./" if not set)
	 */
	public File getWorkingDirectory() {
		return _workingDirectory;
	}
	
	
	/**
	 * Serialize the singleton instance if the serialization file is set.
	 * @see #getInstance()
	 * @see #setFilePath(String)
	 */
	public void serialize() throws IOException {
		if(_preferencesFile == null) {
			throw new RuntimeException("Preferences file hasn't been set.");
		}
		// Ensure that the parent directory exists
		File parentDir = _preferencesFile.getParentFile();
		if(parentDir != null && !parentDir.exists()){
			parentDir.mkdirs();
		}
		
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		
		try{
			fos = new FileOutputStream(_preferencesFile);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(this);
		} catch (Exception e) {
			// Write failures are wrapped in a RuntimeException, so only errors while closing
			// surface as IOException.
			throw new RuntimeException(e);
		} finally {
			// The object stream is closed first so its buffered data reaches the file
			if (oos != null) oos.close();
			if (fos != null) fos.close();
		}
	}
	
	/**
	 * Deserializes the singleton instance.
	 * @see #getInstance()
	 * @see #setFilePath(String)
	 * @throws IOException if closing the file failed.
	 */
	public void deserialize() throws IOException {
		if (_preferencesFile == null) {
			throw new RuntimeException("Preferences file hasn't been set.");
		}
		// A missing file is not an error, and the current values stay.
		if (!_preferencesFile.isFile()) return;
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		try {
			fis = new FileInputStream(_preferencesFile);
			ois = new ObjectInputStream(fis);
			UserPreferences loadedObject = (UserPreferences) ois.readObject();
			if(loadedObject == null) {
				throw new Exception("Error while loading the preferences.");
			}
			this.copyMembersFrom(loadedObject);
		} catch(Exception e) {
			throw new RuntimeException(e);
		} finally {
			if (fis != null) fis.close();
			if (ois != null) ois.close();
		}
	}
}
