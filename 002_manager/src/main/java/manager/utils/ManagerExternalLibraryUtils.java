package manager.utils;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

public class ManagerExternalLibraryUtils {
    //importing .a library
    public static void importStaticLibrary(String libraryPath,
                                           String destPath, String gccLocation) throws Exception{

        File targetDir = new File(destPath);
        if(!targetDir.exists())
            targetDir.mkdir();

        //now copy the library file to target directory
        File source = new File(libraryPath);
        File newAFile = new File(targetDir.getPath()+"/"+source.getName());

        //if the file already exit, remove it and copy a new one
        if(newAFile.exists())
            newAFile.delete();

        Files.copy(source.toPath(), newAFile.toPath());
        int res = -1;
        String arPath = gccLocation + "/bin/i486-elf-ar.exe";
        Process process = Runtime.getRuntime().exec(arPath+" x "+"\""+newAFile.getAbsolutePath()+"\"",
                null, new File(targetDir.getAbsolutePath()));

        res = process.waitFor();

        if (res != 0)
            throw new Exception("Failed to load the .a file");

        //remove the .a file, we don't need it any more
        newAFile.delete();
    }

    //export .a library
    public static void exportStaticLibrary(String folderName,
                                           String libraryPath,
						  			       String hFileSourcePath,
										   String hFileName,
										   String oFilesDirPath,
										   ArrayList<String> oFileNames, String gccLocation) throws Exception{
    	//creating target library
    	File newLibrary = new File(libraryPath);
    	if(newLibrary.exists())
    		newLibrary.delete();

    	//using ar to create the library
    	int res = -1;
        String arPath = gccLocation + "/bin/i486-elf-ar.exe";
    	String command = arPath + " cr " + "\"" + libraryPath + "\"";
    	for(String fileName : oFileNames){
    		File ofFile = new File(oFilesDirPath + File.separator +
    							   fileName + ".o");
    		if(!ofFile.exists())
    			throw new Exception("No such file: " + ofFile.getAbsolutePath());
    		command += " \"" + ofFile.getAbsolutePath() + "\"";
    	}

    	Process process = Runtime.getRuntime().exec(command);
        res = process.waitFor();

        if (res != 0)
            throw new Exception("Failed to create the .a file");

       if(!hFileSourcePath.isEmpty()){
           //copying the h file to project folder. The header file is needed
           File headerFile = new File(hFileSourcePath);
           ManagerFileUtils.copyFile(headerFile,
        		                     new File(folderName + File.separator + hFileName+".h"));
    	}
    }
}
