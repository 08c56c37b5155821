package manager.project;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import manager.app.AppData;
import manager.configure.Firmware;
import manager.sensor.Sensor;
import manager.utils.ManagerEnums.CompilationMode;
import manager.utils.ManagerFileUtils;

public class ProjectModificationTracker implements Serializable {

	private static final long serialVersionUID = 1L;

	//////////////////////////////
	// Section: Nested classes
	
	/**
	 * Class used to store the modification data for a single app or component.
	 */
	public static class ComponentModificationTracker implements Serializable {
		private static final long serialVersionUID = 1L;

		//////////////////////////////
		// Section: Attributes
		
		/**
		 * Access to the ISSProjectData object.
		 */
		private transient ISSProjectData projectData;
		
		/**
		 * Name of the component being tracked.
		 */
		private String componentName;
		
		/**
		 * Map that stores the timestamp of the last modification of one source file.
		 */
		private HashMap<File, Long> filesModification = new HashMap<>();
		
		/**
		 * Stores the number of the last firmware that was used to build this component.
		 */
		private String lastFirmware = null;

		/**
		 * Stores the name of the last platform used to build this component.
		 */
		private String lastPlatform = null;

		/**
		 * Stores the last compilation mode used to build this component.
		 */
		private CompilationMode lastCompMode;
		
		//////////////////////////////
		// Section: Constructors
		
		/**
		 * Default constructor.
		 * 
		 * @param projectData Reference to the ISSProjectData.
		 * @param componentName Name of the component being tracked.
		 */
		public ComponentModificationTracker(ISSProjectData projectData, String componentName) {
			this.projectData = projectData;
			this.componentName = componentName;
		}
		
		//////////////////////////////
		// Section: Methods
		
		/**
		 * Sets a new ISSProjectData object to this class.
		 * Used for deserialization since the field is transient.
		 * 
		 * @param projectData New ISSProjectData object.
		 */
		public void setISSProjectData(ISSProjectData projectData) {
			this.projectData = projectData;
		}
		
		/**
		 * Returns a list with all source files used to compile a component.
		 * 
		 * @return A list with all source files used to compile a component.
		 */
		private ArrayList<File> getSourceFiles() {
			// Get all project files found in the component folder
			ArrayList<String> allComponentFiles = ManagerFileUtils.getFilesListRecursive(new File(projectData.getProjectPath() + File.separator + componentName));
			
			// Keep only the C and H files (source files)
			ArrayList<File> componentSourceFiles = new ArrayList<>();
			for(String filePath : allComponentFiles) {
				for(String allowedFileType : SCANNED_SOURCE_FILE_TYPES) {
					if(filePath.endsWith(allowedFileType)) {
						componentSourceFiles.add(new File(filePath));
						break;
					}
				}
			}
			return componentSourceFiles;
		}
		
		/**
		 * Determines whether the build folder and the compiled binaries related to the component are updated 
		 * or whether they need to be re-compiled.
		 * 
		 * @return True if the project has been modified, and the binaries need to be re-generated.
		 * False if the binaries are up to date and do not need to be re-compiled.
		 */
		public boolean isModified(CompilationMode compMode) {
			// Get information about the current firmware and platform
			String fw = projectData.getFwVersion();
			String plat = projectData.getPlatform().getName();
			
			// If the component has not been built before by the manager, then it is definitely modified 
			if(lastFirmware == null || lastPlatform == null) {
				return true;
			}
			
			// If the firmware or the platform has changed, then the component must be rebuilt
			if(!plat.equals(lastPlatform) || !fw.equals(lastFirmware)) {
				return true;
			}

			// Get the list of source files
			ArrayList<File> sourceFiles = getSourceFiles();
			
			// If the number of source files or the compilation mode has changed, rebuild the component.
			if(filesModification.size() != sourceFiles.size() || compMode != lastCompMode) {
				return true;
			}
			
			// Get last modification date for each file
			for(File file : sourceFiles) {	
				// Check if there is data for this file. If not, then the component needs to be rebuilt.
				if(!filesModification.containsKey(file)) {
					return true;
				}
				if(!filesModification.get(file).equals(file.lastModified())) {
					return true;
				}
			}
			return false;
		}

		/**
		 * Records the current state of the component's source files, compilation mode, firmware and platform.
		 */
		public void updateModification(CompilationMode compMode) {
			filesModification.clear();
			
			// Get last modification date for each file
			for(File file : getSourceFiles()) {	
				filesModification.put(file, file.lastModified());
			}
			
			// Save the compilation mode
			lastCompMode = compMode;
			
			// Save the information about the current firmware and platform
			lastFirmware = projectData.getFwVersion();
			lastPlatform = projectData.getPlatform().getName();
		}
	}

	//////////////////////////////
	// Section: Attributes
	
	/**
	 * Default name that will be used for the binary file of the preferences of a project.
	 */
	public static final String DATA_FILE_DEFAULT_NAME = "BuildModificationData";
	
	/**
	 * Determine the files that should be considered when searching files for a component that has been edited.
	 */
	public static final String[] SCANNED_SOURCE_FILE_TYPES = new String[]{".c", ".h"};
	
	/**
	 * Reference to the projectData object, so that information about the
	 * project or the user selection can be accessed.
	 */
	private transient ISSProjectData projectData;
	
	/**
	 * Map that stores for every component a "ComponentModificationTracker" object,
	 * which is used to track the modifications related to that component.
	 */
	private HashMap<String, ComponentModificationTracker> componentsData = new HashMap<>();
	
	/**
	 * Stores the date corresponding to the last time the build folder was scanned
	 * to check for modifications in the files used to compile the project.
	 */
	private long lastScanDate = Long.MIN_VALUE;
	
	/**
	 * Stores the date corresponding to the last modification of the project, which 
	 * the build tool is aware of. This date may differ from the last modification date of the files.
	 */
	private long lastProjectModificationDate = Long.MIN_VALUE;
	
	/**
	 * Stores the string corresponding to the last firmware version that was scanned to detect changes. 
	 */
	private String lastScannedFWVersion = null;
	
	/**
	 * Stores the name of the last scanned platform.
	 */
	private String lastScannedPlatform = null;
	
	//////////////////////////////
	// Section: Constructors

	/**
	 * Default constructor.
	 * 
	 * @param projectData Reference to the ISSProjectData, so that the project path
	 * can be retrieved from it.
	 */
	public ProjectModificationTracker(ISSProjectData projectData) {
		this.projectData = projectData;
	}
	
	//////////////////////////////
	// Section: Methods
	
	/**
	 * Returns the data object corresponding to a certain component, or null if no
	 * data can be found for it.
	 * 
	 * @param componentName Name of the component whose data we want to access.
	 * @return Last modifications data related to that component.
	 */
	public ComponentModificationTracker getComponentData(String componentName) {
		return componentsData.get(componentName);
	}
	
	/**
	 * Updates the modification records of the provided components.
	 */
	public void updateModificationData(ArrayList<Sensor> components, CompilationMode compMode) {
		for(Sensor selectedComponent : components) {
			// Create a component modification object
			ComponentModificationTracker component = new ComponentModificationTracker(this.projectData, selectedComponent.getSensorData().getFileName());
			component.updateModification(compMode);
			componentsData.put(selectedComponent.getSensorData().getFileName(), component);
		}
	}
	

	/**
	 * Updates the modification records of the provided apps.
	 */
	public void updateModificationApps(List<AppData> apps, CompilationMode compMode) {
		for(AppData app : apps) {
			// Create a component modification object
			ComponentModificationTracker component = new ComponentModificationTracker(this.projectData, app.getName());
			component.updateModification(compMode);
			componentsData.put(app.getName(), component);
		}
	}
	
	/**
	 * Updates the last scan date and the scanning information for each
	 * component of the project.
	 * 
	 * @param compMode If objects need to be rebuilt in debug or release mode.
	 */
	public void updateModificationData(CompilationMode compMode) {
		componentsData.clear();
		ArrayList<Sensor> selectedComponents = projectData.getUserSelectedSensors();
		updateModificationData(selectedComponents, compMode);		
		updateModificationApps(projectData.getSelectedApps(), compMode);
		
		// Set the date of the last scan before serializing
		lastScanDate = new Date().getTime();
		try {
			Firmware fw = projectData.getFirmware();
			if(fw != null) {
				lastScannedFWVersion = fw.getVersion();
			}
			lastScannedPlatform = projectData.getPlatform().getName();
		}catch(Exception e) {
			// Ignore errors while reading the firmware or the platform.
		}
		
		// Serialize the data
		try {
			this.serialize();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns a list with the names of all the sensors of this project that have been
	 * modified since the last build and need to be rebuilt.
	 * 
	 * The list of sensors scanned will be retrieved from the linked ISSProjectData object.
	 * 
	 * @return A list with the names of all the sensors that have been modified since the last build.
	 */
	public ArrayList<String> getModifiedComponents(CompilationMode compMode) {
		// Get the selected sensors
		ArrayList<Sensor> selectedComponents = projectData.getUserSelectedSensors();
		ArrayList<String> modifiedComponents = new ArrayList<>();
		
		for(Sensor selectedComponent: selectedComponents) {
			String fileName = selectedComponent.getSensorData().getFileName();
			if(!componentsData.containsKey(fileName) || componentsData.get(fileName).isModified(compMode)) {
				modifiedComponents.add(selectedComponent.getSensorData().getFileName());
			}
		}
		
		return modifiedComponents;
	}
	
	/**
	 * Returns a list with the names of all the apps of this project that have been
	 * modified since the last build and need to be rebuilt.
	 * 
	 * The list of apps scanned will be retrieved from the linked ISSProjectData object.
	 * 
	 * @return A list with the names of all the apps that have been modified since the last build.
	 */
	public ArrayList<String> getModifiedApps(CompilationMode compMode) {
		// Get the selected apps
		List<AppData> apps = projectData.getSelectedApps();
		ArrayList<String> modifiedComponents = new ArrayList<>();
		
		for(AppData app: apps) {
			String fileName = app.getName();
			if(!componentsData.containsKey(fileName) || componentsData.get(fileName).isModified(compMode)) {
				modifiedComponents.add(fileName);
			}
		}
		
		return modifiedComponents;
	}
	
	/**
	 * Returns the date corresponding to the last modification of the build folder as tracked by
	 * this data object.
	 * 
	 * @return The date corresponding to the last modification of the build folder as tracked by
	 * this data object.
	 */
	public long getLastProjectModificationDate() {
		return lastProjectModificationDate;
	}
	
	/**
	 * Updates the last project modification date, keeping the later of the stored date
	 * and the provided one.
	 * 
	 * @param modificationDate The date of the modification that has been carried out.
	 */
	public void updateLastProjectModificationDate(long modificationDate) {
		lastProjectModificationDate = Math.max(lastProjectModificationDate, modificationDate);
	}
	
	/**
	 * Updates the modification date for the project. The current date is used.
	 */
	public void reportModification() {
		updateLastProjectModificationDate(new Date().getTime());
	}
	
	/**
	 * Verifies if the version of the FW or the platform of the project have changed since the last scan.
	 * Returns true if the FW has changed, false otherwise.
	 * @return true if the FW or the platform of the project have changed since the last scan, false otherwise.
	 */
	public boolean hasFWVersionChanged() {
		// Check if the firmware has changed
		String fw = projectData.getFwVersion();
		String plat = projectData.getPlatform().getName();
		if(lastScannedFWVersion == null || lastScannedPlatform == null || !plat.equals(lastScannedPlatform) || !fw.equals(lastScannedFWVersion)) {
			return true;
		}else {
			return false;
		}
	}
	
	/**
	 * Returns true if some component of this project has been modified since the last build scan.
	 * This method takes into account modifications in the project files and in the platform and firmware settings.
	 * @return true if some component of this project has been modified since the last build scan.
	 */
	public boolean isProjectModified(CompilationMode compMode) {
		if(getModifiedComponents(compMode).size() > 0 || getModifiedApps(compMode).size() > 0 || lastProjectModificationDate > lastScanDate || hasFWVersionChanged()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Sets the ISSProjectToData object for this class, overwriting the current one, if
	 * it exists.
	 * This is used, for example, because the projectData object is set
	 * to transient and therefore must be lately instantiated after
	 * the deserialization of a preferences object.
	 * 
	 * @param projectData New ISSProjectToData object to set.
	 */
	public void setISSProjectData(ISSProjectData projectData) {
		this.projectData = projectData;
		
		// Set the project data also for the components that have already been instantiated
		for(String component : componentsData.keySet()) {
			componentsData.get(component).setISSProjectData(projectData);
		}
	}

	/**
	 * Serializes this class and the objects it contains, writing its data to a
	 * binary file in the project settings folder.
	 * 
	 * @throws Exception in case something goes wrong while serializing.
	 */
	public void serialize() throws Exception {
        java.io.File dataFile = new java.io.File(
        		ManagerFileUtils.getProjectSettingsFolder(this.projectData)
        		+ File.separator + DATA_FILE_DEFAULT_NAME);

        FileOutputStream fos = null;
		ObjectOutputStream oos = null;	
		
        try {
			fos = new FileOutputStream(dataFile);
		    oos = new ObjectOutputStream(fos);
			oos.writeObject(this);
        
		} finally {
			try {
				if (oos != null) {
					oos.close();
				}
			} finally {
				if (fos != null) {
					fos.close();
				}
			}
		}
	}
	
	/**
	 * Deseralizes a binary file and returns the corresponding ProjectModificationTracker object.
	 * 
	 * @param projectData ISSProjectData related to this object. Used to get the project
	 * path and to fill the transient field after deserialization.
	 * 
	 * @return the ProjectModificationTracker object obtained from deserilizing the file.
	 * @throws Exception in case something goes wrong while loading the data.
	 */
	public static ProjectModificationTracker deserialize(ISSProjectData projectData) throws Exception {
        java.io.File dataFile = new java.io.File(
        		ManagerFileUtils.getProjectSettingsFolder(projectData)
        		+ File.separator + DATA_FILE_DEFAULT_NAME);
        if(!dataFile.isFile()){
        	return null;
        }

		FileInputStream fis = null;
		ObjectInputStream ois = null;	
		ProjectModificationTracker loadedObject;
		
		try {
			fis = new FileInputStream(dataFile);
			ois = new ObjectInputStream(fis);
			loadedObject = (ProjectModificationTracker) ois.readObject();
			   
            if(loadedObject == null) {  
            	throw new Exception("Error while loading the preferences.");
            }
            
            // Correctly restore link to transient object not saved
            loadedObject.setISSProjectData(projectData);
            
            return loadedObject;
		
		} finally {
			try {
				if (ois != null) {
					ois.close();
				}
				
			} finally {
				if (fis != null) {
					fis.close();
				}
			}
		}
	}
}
