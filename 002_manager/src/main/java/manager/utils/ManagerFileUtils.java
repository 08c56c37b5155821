/*
 * Builds the file and folder paths that the manager uses for the toolkit install, the per-user
 * data folder, projects and build outputs, and does the file work on them: create, read, write,
 * copy, delete and rename. Most paths are put together by string concatenation on top of a few
 * roots: the two toolkit environment variables, the TEMP variable, or a project location. The path
 * methods build on each other, so a change to a root method such as FDK_ECLIPSE_PLUGIN_FOLDER
 * moves every path derived from it. Several lookups create their folder on first call, and some
 * return null or false instead of throwing when the environment lookup fails.
 */
package manager.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Scanner;
import java.util.stream.Collectors;

import manager.common.PathDetails;
import manager.configure.Platform;
import manager.project.ISSProjectData;
import manager.utils.ManagerEnums.CompilationMode;
import manager.utils.ManagerEnums.OutputFileType;
import manager.utils.ManagerEnums.PathSaveOption;
import manager.utils.ManagerEnums.ProjectType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Holds only static members and no instance state, so every call depends only on its arguments,
 * the environment variables and the file system.
 */
public class ManagerFileUtils {
	
	public static final String SENSORS_DEFINITIONS_FILE_NAME="ISS_Sensor_Definitions.xml";
	public static final String BUILD_SETTINGS_FILE_NAME="BuildSettings.txt"; 
	public static final String PROJECT_SETTINGS_FILE_NAME="ISSProjectSettings.xml";
	/**
	 * Written with forward slashes and a leading slash; getDefaultOrEmptyOutputPaths strips the
	 * first slash and turns the rest into backslashes before using it as a project-relative path.
	 */
	public static final String PDTS_LOCATION_IN_PROJECT="/bin/PDTs/";
	public static final String INSTALLED_SENSORS_FILE_NAME="InstalledSensors.xml";
	public static final String APP_CONFIG_FILE_NAME="config.xml";
	public static final String PROJECT_FILE_NAME = ".project";
	
	/*******************************************************************************/	
	public static String getUserFDKDir() throws Exception {	
		return ManagerUtils.getEnvVar("INTEL_ISS_FDK_USER_DATA");
	}
	
	/*******************************************************************************/	
	public static String getFDKDir() throws Exception {	
		return ManagerUtils.getEnvVar("INTEL_ISS_FDK");
	}
	
	/*******************************************************************************/		
	public static String FDK_TOOLS_FOLDER() throws Exception
	{
		// The result ends with a backslash, so callers such as the one-argument
		// FDK_TOOLS_VERSION_FOLDER append "versions\\" directly without adding their own
		// separator.
		return FDK_ECLIPSE_PLUGIN_FOLDER()+"\\FDKTools\\";
	}
	/*******************************************************************************/	
	public static String getUserEclipsePluginFolder() throws Exception {	
		// Ends with a backslash, which getUserInstalledSensorsFolder and
		// getGeneralSettingsFilePath rely on when they append a name without a separator.
		return getUserFDKDir()+"\\"+"EclipsePlugin"+"\\";
	}
	
	/*******************************************************************************/	
	public static String getSysTempFolder()throws Exception
	{
		return ManagerUtils.getEnvVar("TEMP");
	}
	
	/*******************************************************************************/	
	public static String getFDKInstalledSensorsFilePath()throws Exception
	{
		return COMMON_INPUT_FOLDER()+"\\"+"FDKInstalledSensors.xml";
	}
	
	/*******************************************************************************/	
	public static String getImageBuilderBatPath(boolean getRealPath) throws Exception
	{
		// With false, the result keeps the variable name as a literal <INTEL_ISS_FDK> placeholder
		// and no environment lookup is done.
		if(getRealPath)
			return getFDKDir()+"\\Tools\\FDKImageBuilder\\FDKImageBuilder.bat";
		else
			return "<INTEL_ISS_FDK>\\Tools\\FDKImageBuilder\\FDKImageBuilder.bat";
	}
	
	/*******************************************************************************/	
	public static String getJavaPath(boolean getRealPath) throws Exception
	{
		// Builds "<home>/bin/java.exe" from FDK_JAVA_HOME, or from the literal <FDK_JAVA_HOME>
		// placeholder when getRealPath is false.
		String javaPath;
		
		if(getRealPath)
			javaPath = ManagerUtils.getEnvVar("FDK_JAVA_HOME");
		else
			javaPath = "<FDK_JAVA_HOME>"; 
		
		// For example, a home of C:\jdk gives C:\jdk/bin/java.exe, and C:\jdk\bin gives
		// C:\jdk\bin/java.exe. The "bin" test ignores case.
		if(javaPath != null)
		{
			//if the path doesn't end with bin, add bin to it
			if(javaPath.toLowerCase().endsWith("bin") == false)
				javaPath+="/bin";
			
			//add / in the end
			javaPath+="/";
		}
		else
			javaPath = "";
		
		// If the lookup yields null, only the bare "java.exe" is returned.
		return javaPath+"java.exe"; 
	}
	
	/*******************************************************************************/	
	public static void createUserInstalledSensorsFolder() throws Exception
	{
		//create general folder
		new File(getUserInstalledSensorsFolder()).mkdir();
		
		// mkdir above creates only the last folder level, while mkdirs here also creates any
		// missing parents for each platform's bin and includes folders.
		for(Platform plat:ManagerConfigs.getPlatforms())
		{
			// Deprecated platforms are skipped here and again in the XML loop below, so the
			// folders and the Platform elements cover the same set of platforms.
			if(plat.isDeprecated()) continue;
			
			//create bin folder
			new File(getUserInstalledBinFolder(plat)).mkdirs();
			
			//create include folder
			new File(getUserInstalledincludesFolder(plat)).mkdirs();
		}
		
		//create xml file
		ManagerXMLUtils.createXMLFile(getUserInstalledSensorsFilePath(), "Sensors");
		// createXMLFile is called twice on the same path: first with just the root name, then with
		// this document, which holds one Platform element per platform, each with its name in the
		// ISSVersion attribute.
		Document doc = ManagerXMLUtils.getNewDocument();
		Node sensorsNode = doc.createElement("Sensors");		
		
		for(Platform plat:ManagerConfigs.getPlatforms())
		{
			if(plat.isDeprecated()) continue;
			
			//Create Platform tag
			Element platformTag = doc.createElement("Platform");
			platformTag.setAttribute("ISSVersion", plat.getName());
			
			//Add Platform to Sensors Tag
			sensorsNode.appendChild(platformTag);
		}
			
		doc.appendChild(sensorsNode);
		ManagerXMLUtils.createXMLFile(getUserInstalledSensorsFilePath(), doc);
	}
	
	/*******************************************************************************/	
	public static String getFDKInstalledSensorsFilePath(Platform platform, String fdkToolsDir) throws Exception {
		
		// Always passes Release, so the debug suffix is never added to this path. With a null
		// fdkToolsDir it falls back to the toolkit's own versions folder.
		return ManagerFileUtils.FDK_TOOLS_VERSION_FOLDER(platform, fdkToolsDir, 
				CompilationMode.Release) + "\\KnownIntelSensors.xml";
	}

	/*******************************************************************************/	
	public static String getKnownIntelSensorsFilePath(Platform platform, String fdkToolsDir, String version) 
			throws Exception {
		return fdkToolsDir+"\\versions\\"+platform.getName()+"\\"+version+"\\KnownIntelSensors.xml";
	}
	
	/*******************************************************************************/	
	public static String FDK_TOOLS_VERSION_FOLDER(Platform platform) throws Exception
	{
		return FDK_TOOLS_FOLDER()+"versions\\"+platform.getName();
	}
	
	/*******************************************************************************/		
	public static String FDK_TOOLS_VERSION_FOLDER(Platform platform, String fdkToolsDir, CompilationMode compMode) 
			throws Exception
	{
		// A null fdkToolsDir uses the installed toolkit folder, which is keyed by getName, and
		// ignores compMode. A given folder is keyed by getISSFolderName instead.
		if(fdkToolsDir==null)
			return FDK_TOOLS_VERSION_FOLDER(platform);
		else
		{
			String ret = fdkToolsDir+"\\versions\\"+platform.getISSFolderName(); 
			
			// Only Debug changes the path. For example, <dir>\versions\<folder> becomes
			// <dir>\versions\<folder>_<friendly name of Debug>.
			if(compMode==CompilationMode.Debug)
				return ret+"_"+compMode.getFriendlyName();
			else
				return ret;
		}
	}
	
	/*******************************************************************************/	
	public static String getUserInstalledSensorsFolder() throws Exception {
		return getUserEclipsePluginFolder()+"UserInstalledSensors";
	}
	
	/*******************************************************************************/	
	public static String getUserInstalledSensorsFilePath() throws Exception {
		return getUserInstalledSensorsFilePath(getUserInstalledSensorsFolder());
	}
	
	/*******************************************************************************/	
	public static String getUserInstalledSensorsFilePath(String installedFolder) throws Exception
	{
		return installedFolder+"\\"+ INSTALLED_SENSORS_FILE_NAME;
	}

	/*******************************************************************************/	
	public static String COMMON_INPUT_FOLDER() throws Exception
	{
		return FDK_ECLIPSE_PLUGIN_FOLDER() + "\\Input\\Common";
	}
	
	/*******************************************************************************/	
	public static String FDK_ECLIPSE_PLUGIN_FOLDER() throws Exception
	{
		return getFDKDir() + "\\Tools\\EclipsePlugin";
	}
	
	/*******************************************************************************/	
	public static String FDK_ECLIPSE_CONFIG_FOLDER() throws Exception
	{
		return FDK_ECLIPSE_PLUGIN_FOLDER() + "\\" + "Configure";		
	}
		
	/*******************************************************************************/		
	public static String FDK_FULL_BUILD_SCRIPT() throws Exception
	{
		return FDK_ECLIPSE_PLUGIN_FOLDER() +"\\FullBuildTools.bat";
	}
		
	/*******************************************************************************/		
	public static String FDK_SIMICS_FOLDER() throws Exception
	{
		return ManagerFileUtils.getFDKDir()+"\\Simulator";
	}
	/*******************************************************************************/	
	public static String FDK_DEF_BUILD_SCRIPT() throws Exception
	{
		return FDK_ECLIPSE_PLUGIN_FOLDER() +"\\FDKTools.bat";
	}
		
	/*******************************************************************************/		
	public static String getISSProjectSettingsFilePath(ISSProjectData projData) throws Exception
	{
		return getProjectSettingsFolder(projData) + "\\"+
				PROJECT_SETTINGS_FILE_NAME;
	}
	/**
	 * FDK projects keep their settings under the project path, and all other project types keep
	 * them under the user project location. Both use a "settings" subfolder.
	 */
	public static String getProjectSettingsFolder(ISSProjectData projData) {
		
		//for FDK projects, get the settings folder from the project path, not the user project location
		if(projData.getProjectType() == ProjectType.FDK)
			return projData.getProjectPath()+"\\settings";
		
		return projData.getUserProjectLocation()+"\\settings";				
	}	
	
	
	/*******************************************************************************/	
	public static String DEFAULT_GCC_DIR() throws Exception
	{
		return FDK_ECLIPSE_PLUGIN_FOLDER()+"\\FDKTools\\BuildTools\\gcc";
	}
	/*******************************************************************************/	
	public static String getGalveRenFolderPath(Platform platform) throws Exception
	{
		return getFDKDir()+"\\Tools\\PDTEditor\\"+platform.getName(); 
	}	
	/*******************************************************************************/	
	public static String getIntelSensorDefinitionsFilePath(Platform platform) throws Exception
	{
		return getGalveRenFolderPath(platform)+"\\"+SENSORS_DEFINITIONS_FILE_NAME;
	}
	/*******************************************************************************/	
	public static String getUserSensorDefinitionsFilePath() throws Exception
	{
		return getUserEclipsePluginFolder()+"\\"+SENSORS_DEFINITIONS_FILE_NAME;
	}

	public static String VERSIONS_FILE() {
		return "versions.txt";
	}
	
	/*******************************************************************************/	
	public static String FW_LIB_VERSION_FILE(Platform verPlatform, String rootFolder) throws Exception
	{
		return FDK_TOOLS_VERSION_FOLDER(verPlatform) + "\\"+rootFolder+
				"\\fragments\\fdk_lib_gen.mk";
	}	
	
	public static String INCLUDE_FOLDER(Platform platform, String rootFolder) throws Exception{
		return FDK_TOOLS_VERSION_FOLDER(platform) + "\\"+rootFolder+
				"\\include";
	}
	
	public static String INTEL_SENSORS_FOLDER(Platform platform, String rootFolder) throws Exception{
		return FDK_TOOLS_VERSION_FOLDER(platform) + "\\"+rootFolder+
				"\\sensors";
	}
	
	public static String INTEL_ALGORITHMS_FOLDER(Platform platform, String rootFolder) throws Exception{
		return FDK_TOOLS_VERSION_FOLDER(platform) + "\\"+rootFolder+
				"\\algorithms";
	}
	
	/*******************************************************************************/	
	public static String getGeneralSettingsFilePath() throws Exception
	{
		// Relies on the trailing backslash from getUserEclipsePluginFolder, so no separator is
		// added before the file name.
		return ManagerFileUtils.getUserEclipsePluginFolder()+"GeneralSettings.xml";
	}
	
	/*******************************************************************************/	
	public static String TEMPLATES_FOLDER() throws Exception
	{
		return COMMON_INPUT_FOLDER() + "\\templates";
	}
	
	/*******************************************************************************/	
	public static String getUserInstalledBinFolder(Platform plat) throws Exception
	{
		return getUserInstalledSensorsFolder()+"\\bin\\"+plat.getName();
	}
	
	/*******************************************************************************/	
	public static String getUserInstalledincludesFolder(Platform plat) throws Exception
	{
		return getUserInstalledSensorsFolder()+"\\includes\\"+plat.getName();
	}	
	
	/*******************************************************************************/	
	public static String getFDKFlagLibraryFolder() throws Exception
	{
		return ManagerFileUtils.COMMON_INPUT_FOLDER()+"\\FDKFlagsLibrary";	
	}
	
	public static String getFDKFlagLibraryFilePath(Platform platform) throws Exception
	{
		return getFDKFlagLibraryFolder()+"\\"+platform.getName()+".txt";			
	}	
	/*******************************************************************************/	
	public static String getHostFwLoadFolder() throws Exception
	{
		return COMMON_INPUT_FOLDER()+"\\Host_Load_Fw";
	}
	public static String getHostFwLoadLicense() throws Exception
	{		
		return getHostFwLoadFolder()+"\\HLF_license_agremeent.html";		
	}

	/*******************************************************************************/	

	public static HashMap<OutputFileType, PathDetails> getDefaultOrEmptyOutputPaths(Boolean allEmpty, String projectLocation
			, Platform platform, CompilationMode compMode){
		
		// When allEmpty is true, the map still has all six OutputFileType keys, each mapped to
		// null, and projectLocation and projectRoot are not used. allEmpty is a boxed Boolean, so
		// a null value throws NullPointerException when it is unboxed in the comparison below.
		HashMap<OutputFileType, PathDetails> result = new HashMap<>();
		
		PathDetails pathDetails;
		String projectRoot = null;
		// projectRoot is the parent folder of projectLocation, and it is passed to every
		// PathDetails with PathSaveOption.PROJECT.
		if (allEmpty == false){
			projectRoot = new File(projectLocation).getParent();
		}
		
		// The image paths use the lowercased platform name. For example, platform TGL with mode
		// friendly name F gives bin\tgl\F\iss.bin, and bin\tgl\F\issC.bin for the compressed
		// image.
		pathDetails = allEmpty? null: new PathDetails("bin\\" + platform.getName().toLowerCase()+ "\\" + compMode.getFriendlyName()+"\\iss.bin",
				PathSaveOption.PROJECT, projectLocation, projectRoot);
		result.put(OutputFileType.IMAGE, pathDetails);
		
		pathDetails = allEmpty? null: new PathDetails("bin\\" + platform.getName().toLowerCase()+ "\\" + compMode.getFriendlyName()+"\\issC.bin",
				PathSaveOption.PROJECT, projectLocation, projectRoot);
		result.put(OutputFileType.IMAGE_COMPRESSED, pathDetails);
		
		// For TGL, "/bin/PDTs/" becomes "bin/PDTs/TGL_PDT\TGL_PDT.bin" and then
		// bin\PDTs\TGL_PDT\TGL_PDT.bin. The PDT paths keep the platform name's case and do not
		// depend on the compilation mode.
		pathDetails = allEmpty? null: new PathDetails(((PDTS_LOCATION_IN_PROJECT.replaceFirst("/", ""))+platform.getName()+"_PDT" + "\\"
				+platform.getName()+"_PDT.bin").replace("/", "\\"), PathSaveOption.PROJECT, projectLocation, projectRoot);
		result.put(OutputFileType.PDT, pathDetails);
		
		pathDetails = allEmpty? null: new PathDetails(((PDTS_LOCATION_IN_PROJECT.replaceFirst("/", ""))+platform.getName()+"_PDT" + "\\"
				+platform.getName()+"_PDT_NVAR.bin").replace("/", "\\"), PathSaveOption.PROJECT, projectLocation, projectRoot);
		result.put(OutputFileType.PDT_NVAR, pathDetails);

		// These four platform names are matched exactly and with case. They select kernel.map and
		// kernel.elf, and every other platform gets app0.map and app0.elf in the same
		// bin\<platform>\<mode> folder as the images.
		boolean openRtos = platform.getName().equals("LKF") || platform.getName().equals("TGL") || platform.getName().equals("UPX") || platform.getName().equals("ADL");

		String mapFileName = openRtos ? "kernel.map" : "app0.map";
		String elfFileName = openRtos ? "kernel.elf" : "app0.elf";
		String folderPath = "bin\\" + platform.getName().toLowerCase()+ "\\" + compMode.getFriendlyName()+"\\";

		pathDetails = allEmpty? null: new PathDetails(folderPath+mapFileName,
				PathSaveOption.PROJECT, projectLocation, projectRoot);
		result.put(OutputFileType.MAP, pathDetails);

		pathDetails = allEmpty? null: new PathDetails(folderPath+elfFileName,
				PathSaveOption.PROJECT, projectLocation, projectRoot);
		result.put(OutputFileType.ELF, pathDetails);
		
		return result;
	}
	
	/*******************************************************************************/	
	public static void writeFile(String fullPath, String content) throws Exception
	{
		// PrintWriter creates the file or truncates an existing one. Because the file is then made
		// read-only, a second writeFile on the same path cannot open it for writing unless it is
		// first made writable again; both delete helpers do this before deleting.
		PrintWriter outStream = new PrintWriter(fullPath);	
		outStream.print(content);
		outStream.close();
		
		//make the file read only
		File f = new File(fullPath);
		f.setReadOnly();
	}
		
	/*******************************************************************************/	
	public static void createFolder(String path) throws Exception
	{
		File newSensorFolder;
		newSensorFolder = new File(path);			
		// An existing path returns at once, even if it is a regular file. An exception is thrown
		// only when mkdirs reports failure.
		if(!newSensorFolder.exists())
		{
			if(!newSensorFolder.mkdirs())
			{
				throw new Exception("Could not create the folder.");
			}
		}		
	}
			
	/*******************************************************************************/	
	public static boolean deleteFileOrDirectoryWithContent(File f){
		// A missing non-directory path returns true. Each file is made writable before its delete,
		// so read-only files such as those from writeFile can be removed.
		boolean res = true;
		
		//if this is not a folder, delete it as usual
		if (!f.isDirectory()) {
    		if (f.exists()) {
    				
    				// Make sure the file or directory exists and isn't read only
    				f.setWritable(true);
    				System.gc();
    				res = f.delete();
		    	}
		    	return res;
		      }

		    // List all the files in the folder  and delete them
		    File[] files = f.listFiles();
		    // listFiles returns null when the folder cannot be listed, in which case the loop is
		    // skipped and only the folder itself is tried.
		    if (files != null)
		    {
		    	for (File file : files)
			    {
		    		//take care of folders
		    		if(file.isDirectory())
		    		{
		    			// res is overwritten by each child in turn, so after the loop it holds the
		    			// outcome of the last child processed, and that alone decides whether the
		    			// folder itself is deleted.
		    			res = deleteFileOrDirectoryWithContent(file);
		    		}
		    		else
		    		{
		    			file.setWritable(true);
		    			System.gc();
		    			res = file.delete();
		    		}
			    }
		    }
		    
		    // File.delete only removes an empty directory, so this succeeds only if all the
		    // children are gone.
		    if(res){
		    	f.setWritable(true);
				System.gc();
		    	res = f.delete();
		    }
		    
		    return res;
	}
	
	/*******************************************************************************/	
	public static boolean fastDeleteFileOrDirectory(File f){
		// Unlike deleteFileOrDirectoryWithContent, it first tries a plain delete and clears the
		// read-only flag and calls System.gc only when that first attempt fails.
		boolean res = true;
		
		//if this is not a folder, delete it as usual
		if (!f.isDirectory()) {
    		if (f.exists()) {
    					
    				res = f.delete();
    				
    				//if failed to delete the file, try to set it writable
    				if(res == false){
    					// Make sure the file or directory exists and isn't read only
        				f.setWritable(true);
        				System.gc();
        				res = f.delete();
    				}
		    	}
		    	return res;
		      }

		    // List all the files in the folder  and delete them
		    File[] files = f.listFiles();
		    if (files != null)
		    {
		    	for (File file : files)
			    {
		    		//take care of folders
		    		if(file.isDirectory())
		    		{
		    			res = fastDeleteFileOrDirectory(file);
		    		}
		    		else
		    		{
		    			res = file.delete();
		    			
		    			//if failed to delete the file, try to set it writable
	    				if(res == false){
	    					file.setWritable(true);
	    					System.gc();
		    				res = file.delete();
	    				}
		    		}
			    }
		    }
		    
		    // As in the loop, res holds the last child's result, so the folder delete is attempted
		    // only when that result is true.
		    if(res){
		    	res = f.delete();
		    	
		    	//if failed to delete the file, try to set it writable
				if(res == false){
					f.setWritable(true);
					System.gc();
    				res = f.delete();
				}
		    	
		    }
		    
		    return res;
	}
	
	//rename all BIN/NVAR/ files
	public static boolean renamePdtFiles(File newLocation, String pdtOldName
			, String pdtNewName, boolean containingFolder){
		
		// Looks only at files directly inside newLocation. For example, with old name TGL_PDT and
		// new name X_PDT, TGL_PDT.bin becomes X_PDT.bin and TGL_PDT_NVAR.bin becomes
		// X_PDT_NVAR.bin.
		boolean res = true;
		File[] files = newLocation.listFiles();
		if (files != null)
	    {
	    	for (File file: files)
		    {
	    		// Rename all BIN/NVAR files
				if(res){
					// After the first failed rename, res stays false and the remaining files are
					// left unrenamed. A null listing, for example when newLocation is not a
					// directory, leaves res true.
					if(file.getName().equals(pdtOldName+".bin"))
						res = file.renameTo(new File(newLocation, pdtNewName+".bin"));
					else if (file.getName().equals(pdtOldName+"_NVAR.bin"))
						res = file.renameTo(new File(newLocation, pdtNewName+"_NVAR.bin"));
				}
		    }
	    }
		
		//rename the containing folder if asked to,
		//and only if the containing folder's name is the old name given
		if(res && containingFolder && newLocation.getName().equals(pdtOldName)){
			// The folder is renamed last, after its files, so the File objects used above still
			// point to valid paths while they are renamed.
			res = newLocation.renameTo(new File(newLocation.getParent(), pdtNewName));
		}			

		return res;
	}
	
	//read a text file into a String
	public static String readFile(File f) throws Exception {
	    try {
	        Scanner scanner = new Scanner(f);
	        // The \A delimiter matches only at the start of the input, so next() returns the whole
	        // file as one token. An empty file makes next() throw NoSuchElementException, which is
	        // not caught here.
	        String text = scanner.useDelimiter("\\A").next();
	        scanner.close();
	        
	        return text;
	    } catch (FileNotFoundException e) {
	    	// Nested lines of the original message are indented further so that they read as a
	    	// block under the new message.
	    	throw new Exception("Could not read the file. \n  "+((e != null && e.getMessage() != null)? "Exception: "+
	    			e.getMessage().replaceAll("\n  ", "\n    "): ""));
	    }
	}
	
	//read a text file into a String
	public static String readFile(String path) throws Exception {
		
		String source = "";
	    		
		File inputFile = new File(path);        
		// Opened outside the try, so FileNotFoundException reaches the caller directly. After a
		// successful open, the finally block closes the stream even if reading fails.
		InputStream sourceStream = new FileInputStream(inputFile);
		
		try
		{
			//read the stream into a source object
			source = ManagerUtils.readStreamAsText(sourceStream);
		} 
		finally
		{
			//close resources
			if(sourceStream != null)
				sourceStream.close();
		}
        
        return source;
	}
	
	
	/*******************************************************************************/	
	public static ArrayList<String> getFilesListRecursive(File root) { 
		
	    // Returns absolute paths of regular files only, depth-first, in listFiles order. Folders
	    // themselves, including empty ones, add no entries, and a folder that cannot be listed
	    // contributes nothing.
	    ArrayList<String> filesList = new ArrayList<String>();
	    
	    File[] files = root.listFiles();
	    if (files != null)
	    {
	    	for (File f : files) {
	    		if (!f.isDirectory()) {
	    				filesList.add(f.getAbsolutePath());
	    		}else{
	    			filesList.addAll(getFilesListRecursive(f));
	    		}	    		
	    	}
	    }
	    
	    return filesList;	    
	}
	
	public static void copyFile(File suorceFile, File destFile) throws Exception {
	    InputStream in = null;
	    OutputStream out = null;

	    try {
	    	in = new FileInputStream(suorceFile);
	    	out = new FileOutputStream(destFile);

	        // FileOutputStream truncates an existing destination. The loop ends when read returns
	        // -1 at end of input. Any failure, including a missing source, is rethrown as a new
	        // Exception with the parsed message.
	        byte[] buf = new byte[1024];
	        int len;
	        while((len = in.read(buf)) > 0){
	            out.write(buf, 0, len);
	        }
	    }catch(Exception e){
	    	String error = ManagerUtils.parseException(e);
	    	throw new Exception("Could not copy the file. " + error);
	    }
	    finally {
	        // The nested finally closes the output stream even if closing the input stream throws.
	        try{
	    		if(in != null) in.close();
	        } finally {
               if(out != null) out.close();  
	        }
	    }	
	}
	
	public static void copyDirectory(File source, File dest) throws Exception {
	    // Recurses by child name, creating destination folders with mkdirs as it goes. A source
	    // that is not a directory, including one that does not exist, goes to copyFile, so a
	    // missing source surfaces as copyFile's wrapped exception.
	    if (source.isDirectory()) {
	        if (!dest.exists()) {
	           dest.mkdirs();
	        }
	        
	        String[] children = source.list();
	        if(children != null)
	        {
	        	for (String element : children) {
	        		copyDirectory(new File(source, element), new File(dest, element));	            
	        	}
	        }
	    } else {
	        copyFile(source, dest);
	    }
	}

	
	/*******************************************************************************/
	public static void copyCata2Files(Path sourcePath, Path destinationPath, String SensorFileName) throws Exception {
		// Search depth 1 limits the match to entries directly in sourcePath whose path string ends
		// in ".cata2".
		List<Path> cata2FilesList = Files.find(sourcePath, 1,
						(path, basicFileAttributes) -> path.toString().endsWith(".cata2"))
						.collect(Collectors.toList());
		Path filePath;
		// With a sensor name, files go into a subfolder. For example, name abc copies
		// <dest>\abc_cata2\x.cata2. With null, they go straight into destinationPath.
		if (SensorFileName != null)
			filePath = destinationPath.resolve(SensorFileName + "_cata2");
		else
			filePath = destinationPath;

		// The destination folder is created only when at least one match exists, so an empty
		// search leaves the destination untouched.
		if (cata2FilesList.size() != 0 && !Files.exists(filePath))
			Files.createDirectories(filePath);

		for (Path result : cata2FilesList) {
			try {
				// REPLACE_EXISTING overwrites files of the same name. The first failure stops the
				// loop, so files already copied stay in place.
				Files.copy(result, filePath.resolve(result.getFileName()), StandardCopyOption.REPLACE_EXISTING);
			} catch (IOException e) {
				String err = ManagerUtils.parseException(e);
				throw new Exception("Could not copy the cata2 file. Error:" + err);
			}
		}
	}

	/*******************************************************************************/	
	public static boolean supportFullBuild(){
		try{
			// Any exception from resolving the toolkit path is printed and reported as false, the
			// same as when the script file is missing.
			File fullBuildTool = new File(FDK_FULL_BUILD_SCRIPT());
			if(!fullBuildTool.exists())
			{
				return false;
			}

			return true;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/*******************************************************************************/
	public static boolean supportSimicsRun(){
		try{
			// Reports support only when a simics-workspace folder exists under the toolkit's
			// Simulator folder. Lookup errors are printed and give false.
			File SimicsFolder = new File(FDK_SIMICS_FOLDER() + "\\simics-workspace");
			if(!SimicsFolder.exists())
			{
				return false;
			}
			return true;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/*******************************************************************************/
	public static boolean isAppFolder(String folderName, String projLocation){
		// A folder counts as an application only if <projLocation>/<folderName>/config.xml exists,
		// parses, and contains at least one ISSApplication element anywhere in it. A parse failure
		// gives false, not an exception.
		String configFileS =  getAppConfigFile(folderName, projLocation);
		if(configFileS == null || configFileS.isEmpty()) return false;
		File configFile = new File(configFileS);
		if(!configFile.exists()) return false;
		try
		{
			Document doc = ManagerXMLUtils.getXMLDocument(configFile);
			NodeList nl = doc.getElementsByTagName("ISSApplication");
			if(nl != null && nl.getLength() > 0){
				return true;
			}
		}
		catch (Exception e) {
			return false;
		}
		return false;
	}

	/*******************************************************************************/
	public static String getAppConfigFile(String folderName, String projLoc){
		String folder = projLoc+File.separator+folderName;
		return folder+File.separator+APP_CONFIG_FILE_NAME;
	}

	public static String getFullBuildFw(Platform platform) throws Exception {
		return FDK_TOOLS_VERSION_FOLDER(platform)+File.separator+"FW";
	}

	public static List<String> getFullBuildIncludeFolder(Platform plat) throws Exception {

		// Returns six include folders under the platform's FW folder, always in this fixed order.
		List<String> ret = new ArrayList<String>();

		String root = getFullBuildFw(plat);

		ret.add(root+"\\Src\\openrtos\\openRTOS_kernel\\Source\\include");
		ret.add(root+"\\Src\\prebuilt\\include");
		ret.add(root+"\\Src\\include_ext");
		ret.add(root+"\\Src\\include");
		ret.add(root+"\\Src\\apps\\sensor_app\\include");
		ret.add(root+"\\Src\\apps\\sensor_app\\sc_include");

		return ret;
	}

	public static String APP_TEMPLATES_FOLDER() throws Exception {
		return COMMON_INPUT_FOLDER() + File.separator + "app_templates";
	}
	public static String getPackageInstallLocation(){

		try
		{
			// The folder is created on first use. The mkdirs result is not checked, and null is
			// returned only when the user data lookup throws.
			String file = getUserFDKDir()+File.separator + "package";
			if(!new File(file).exists())
				new File(file).mkdirs();
			return file;
		}
		catch (Exception e)
		{
			return null;
		}
	}

	public static String getTempFolder(){
		try
		{
			// Returns the path when the folder exists or mkdirs creates it. Otherwise the
			// exception thrown here is caught below, so callers get null instead of an exception.
			String filePath = getUserFDKDir()+File.separator + "temp";
			File file = new File(filePath);
			if(file.exists())
				return filePath;
			if(file.mkdirs())
				return filePath;
			else
				throw new Exception("Can not create folder : " + filePath);
		}
		catch (Exception e)
		{
			return null;
		}
	}

	public static String getInstallTempFolder(){
		return getTempFolder() + File.separator + "install";
	}

	public static String getExportTempFolder(){
		return getTempFolder() + File.separator + "export";
	}

	public static String getEncryptedFolder() throws Exception {
		// Creation goes through createFolderNotExist, which swallows errors, so a canonical path
		// is returned even if the folder could not be made. getCanonicalPath can still throw
		// IOException.
		File encryptedFolder = new File(getUserFDKDir()+File.separator+"Encyption");
		if(!encryptedFolder.exists()){
			createFolderNotExist(encryptedFolder);
		}
		return encryptedFolder.getCanonicalPath();
	}

	public static String getPackageKeyFolderPath() throws Exception {
		return getPackageKeyFolder().getCanonicalPath();
	}

	public static File getPackageKeyFolder() throws Exception {
		// Nested under the folder from getEncryptedFolder, so calling this also creates that
		// parent folder when it is missing.
		File packageKeyFolder = new File(getEncryptedFolder()+File.separator+"packageKey");
		if(!packageKeyFolder.exists()){
			createFolderNotExist(packageKeyFolder);
		}
		return packageKeyFolder;
	}

	/**
	 * Errors from createFolder or getCanonicalPath are printed and not rethrown. The absolute path
	 * is returned either way, and the return value is not used by the shown callers.
	 */
	private static String createFolderNotExist(File folder){
		try
		{
			if(!folder.exists()){
				createFolder(folder.getCanonicalPath());
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return folder.getAbsolutePath();
	}

	public static String getUnxUtilsPath(Platform platform) throws Exception {
		// Placed under the platform's FW folder from getFullBuildFw, so it follows the same
		// versions\<platform name> root as the full-build include folders.
		return ManagerFileUtils.getFullBuildFw(platform)+"\\BuildTools\\UnxUtils";
	}
}
