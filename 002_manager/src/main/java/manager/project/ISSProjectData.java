/*
 * Holds one project's settings and converts them to and from the ISSProjectSettings XML file.
 * getProjectDataFromXml reads each tag, using defaults for optional tags and falling back to
 * legacy tag names. It resolves the platform first, because the PDT name, the firmware and the
 * output paths depend on it, then builds the object through the constructor, which normalizes
 * post-build commands, batch-build flags and the app list; saveProjectData writes the same tags
 * back. initLists must run before any sensor method, and for FDK projects every change to the
 * selected sensors is reported to a modification tracker. Other methods rewrite output paths when
 * the platform or compilation mode changes, and resolve the build setting's firmware version
 * against the installed firmware.
 */
package manager.project;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import manager.app.AppData;
import manager.app.ISSApps;
import manager.common.BuildSetting;
import manager.common.PathDetails;
import manager.configure.Firmware;
import manager.configure.Platform;
import manager.sensor.Sensor;
import manager.sensor.SensorDataWrapper;
import manager.utils.ManagerConfigs;
import manager.utils.ManagerEnums;
import manager.utils.ManagerEnums.BuildReason;
import manager.utils.ManagerEnums.CompilationMode;
import manager.utils.ManagerEnums.ComponentOwner;
import manager.utils.ManagerEnums.ConnectionType;
import manager.utils.ManagerEnums.ExecutionEnvironments;
import manager.utils.ManagerEnums.OutputFileType;
import manager.utils.ManagerEnums.PathSaveOption;
import manager.utils.ManagerEnums.PdtMode;
import manager.utils.ManagerEnums.ProjectType;
import manager.utils.ManagerFileUtils;
import manager.utils.ManagerUtils;
import manager.utils.ManagerXMLUtils;
import manager.utils.log.LogManager;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ISSProjectData
{
   /**
    * Setters clear and refill this list in place rather than replacing it, so it must be non-null
    * when setAdditionalIncludePaths runs.
    */
   private ArrayList<PathDetails> additionalIncludePaths;
   /**
    * Refilled in place by setAdditionalObjectPaths, like the include paths, so it must be non-null
    * by then.
    */
   private ArrayList<PathDetails> additionalObjectPaths;
   /**
    * Symbol name to value, kept sorted by name; on load the VER_FDK entry comes from the default
    * build FDK version whenever that lookup succeeds.
    */
   private TreeMap<String, String> additionalSymbols;
   private Boolean alwaysResetEmulauncher;
   private Boolean toLoadInstalledSensors;
   private Boolean adjuseEmuSettings;
   private Boolean useCommandForAllVersions;
   private Boolean runCommandOnlyOnce;
   /**
    * Null until initLists runs, because the constructor does not create it; every available-sensor
    * method needs initLists first.
    */
   private ArrayList<SensorDataWrapper> availableSensors;
   private PathDetails buildScriptPath;
   private CompilationMode compilationMode;
   private ConnectionType connectionType;
   private ExecutionEnvironments environment;
   /**
    * One PathDetails per output file type; updateOutputPaths, updatePdtPaths and
    * setCompilationMode edit these objects in place rather than replacing them.
    */
   private HashMap<OutputFileType, PathDetails> outputPaths;
   private PdtMode pdtMode;
   private Platform platform;
   /**
    * Command text per platform; the constructor gives every non-deprecated platform at least an
    * empty string.
    */
   private HashMap<Platform, String> postBuildCommands;
   private String projectPath;
   private String userProjectLocation;
   private String buildScriptArgs;
   private String IPAddress;
   private String projectName;
   private String projectDescription;
   private String alignedWithFwVersion;
   private String compilationFlags;
   private String searchText;
   private String copyRightNotice;
   private String debugPort;
   private String pdtName;
   private String fdkVersion;
   /**
    * Loaded from OemProjectVersion, 1 when that tag is absent.
    */
   private int oemProjectVersion;
   /**
    * Created only for FDK projects, by the constructor or by setProjectPath; the methods that
    * change the selected sensors report to it, so they need an FDK project.
    */
   private ProjectModificationTracker projectModificationTracker;
   private ProjectType projectType;
   /**
    * Null until initLists runs, like availableSensors.
    */
   private ArrayList<Sensor> selectedSensors;
   /**
    * After setBatchBuildOptions, every non-deprecated platform has a non-null flag, and at least
    * one of those flags is true when any such platform exists.
    */
   private HashMap<Platform, Boolean> batchBuildOptions;
   private BuildSetting buildSetting;
   /**
    * Never null after construction, though initLists and clearApps replace it with a new instance.
    */
   private ISSApps apps;

   /**
    * Stores the given values as they are, with four exceptions: post-build commands and
    * batch-build options are copied into new maps and filled in per platform, a null app list
    * becomes an empty ISSApps, and FDK projects get a modification tracker. The sensor lists are
    * not created here, so callers must run initLists afterwards.
    */
   public ISSProjectData(String projectName, String projectDescription, Boolean alwaysResetEmulauncher, Boolean toLoadInstalledSensors, Platform platform, ExecutionEnvironments environment,
         Boolean adjuseEmuSettings, String alignedWithFwVersion, ArrayList<PathDetails> additionalIncludePaths, TreeMap<String, String> additionalSymbols, ArrayList<PathDetails> additionalObjectPaths,
         PdtMode pdtMode, String pdtName, CompilationMode compilationMode, String compilationFlags, String searchText, String copyRightNotice, String debugPort, int oemProjectVersion,
         HashMap<Platform, String> postBuildCommands, boolean useCommandForAllVersions, boolean runCommandOnlyOnce, ConnectionType connectionType, String ipAddress, ProjectType projectType,
         PathDetails buildScriptPath, String buildArgs, HashMap<OutputFileType, PathDetails> outputPaths, String projectPath, String fdkVersion, HashMap<Platform, Boolean> batchBuildOpt,
         BuildSetting buildSetting, ISSApps apps)
   {
      this.projectName = projectName;
      this.projectDescription = projectDescription;
      this.alwaysResetEmulauncher = alwaysResetEmulauncher;
      this.toLoadInstalledSensors = toLoadInstalledSensors;
      this.platform = platform;
      this.environment = environment;
      this.adjuseEmuSettings = adjuseEmuSettings;
      this.alignedWithFwVersion = alignedWithFwVersion;
      this.additionalIncludePaths = additionalIncludePaths;
      this.additionalObjectPaths = additionalObjectPaths;
      this.additionalSymbols = additionalSymbols;
      this.pdtMode = pdtMode;
      this.pdtName = pdtName;
      this.compilationMode = compilationMode;
      this.compilationFlags = compilationFlags;
      this.searchText = searchText;
      this.copyRightNotice = copyRightNotice;
      this.debugPort = debugPort;
      this.oemProjectVersion = oemProjectVersion;
      // Copying into a fresh map keeps later changes to the caller's map out of this object, and a
      // null argument simply starts an empty map.
      this.postBuildCommands = new HashMap<Platform, String>();
      if (postBuildCommands != null)
      {
         this.postBuildCommands.putAll(postBuildCommands);
      }
      // Each non-deprecated platform without a command gets an empty string, so saveProjectData
      // writes a PostBuildCommand element for it; with platforms A and B and input {A: "x"}, the
      // map becomes {A: "x", B: ""}.
      for (Platform plat : ManagerConfigs.getPlatforms())
      {
         if (!plat.isDeprecated() && this.postBuildCommands.get(plat) == null)
         {
            this.postBuildCommands.put(plat, "");
         }
      }
      this.useCommandForAllVersions = useCommandForAllVersions;
      this.runCommandOnlyOnce = runCommandOnlyOnce;
      this.connectionType = connectionType;
      IPAddress = ipAddress;
      this.projectType = projectType;
      this.buildScriptArgs = buildArgs;
      this.buildScriptPath = buildScriptPath;
      this.outputPaths = outputPaths;
      this.projectPath = projectPath;
      this.fdkVersion = fdkVersion;
      // init full build config
      this.buildSetting = buildSetting;
      // Runs after the other fields are set, because the tracker is built from this object through
      // deserialize(this) or its constructor; the loader passes projectPath as null at this point.
      if (this.projectType == ProjectType.FDK)
      {
         initProjectModificationTracker();
      }
      if (apps == null)
      {
         this.apps = new ISSApps();
      }
      else
      {
         this.apps = apps;
      }
      // Missing platforms become false and, if no platform ends up true, every non-deprecated one
      // is switched on.
      setBatchBuildOptions(batchBuildOpt);
   }

   /**
    * Finds an existing entry through equals; a match is overwritten at its last index with the new
    * object, otherwise the sensor is appended, so re-adding an equal sensor does not grow the
    * list.
    */
   public void addAvailableSensor(SensorDataWrapper sensor)
   {
      if (availableSensors.contains(sensor))
      {
         availableSensors.set(availableSensors.lastIndexOf(sensor), sensor);
      }
      else
      {
         availableSensors.add(sensor);
      }
   }

   /**
    * Reports the change before editing the list, so it needs the FDK-only modification tracker; an
    * equal sensor is replaced in place as in addAvailableSensor.
    */
   public void addSelectedSensor(Sensor sensor)
   {
      this.projectModificationTracker.reportModification();
      if (selectedSensors.contains(sensor))
      {
         selectedSensors.set(selectedSensors.lastIndexOf(sensor), sensor);
      }
      else
      {
         selectedSensors.add(sensor);
      }
   }

   /**
    * Returns the live list, not a copy; edits made by the caller change this project and what is
    * saved.
    */
   public ArrayList<PathDetails> getAdditionalIncludePaths()
   {
      return additionalIncludePaths;
   }

   public ArrayList<PathDetails> getAdditionalObjectPaths()
   {
      return additionalObjectPaths;
   }

   public TreeMap<String, String> getAdditionalSymbols()
   {
      return additionalSymbols;
   }

   public Boolean getAdjustEmuSettings()
   {
      return adjuseEmuSettings;
   }

   public String getAlignedWithFwVersion()
   {
      return alignedWithFwVersion;
   }

   public Boolean getAlwaysResetEmulauncher()
   {
      return alwaysResetEmulauncher;
   }

   public ArrayList<SensorDataWrapper> getAvailableSensors()
   {
      return availableSensors;
   }

   /**
    * With realPaths true, variables in the stored arguments are substituted for the current
    * platform through replaceVarsInPath; if that throws, the trace is printed and the
    * unsubstituted text is used. A null result becomes an empty string, so callers never receive
    * null.
    */
   public String getBuildScriptArgs(boolean realPaths)
   {
      String realBuildScriptArgs = buildScriptArgs;
      if (realPaths)
      {
         try
         {
            realBuildScriptArgs = ManagerUtils.replaceVarsInPath(realBuildScriptArgs, this.platform);
         }
         catch (Exception e)
         {
            e.printStackTrace();
         }
      }

      return realBuildScriptArgs != null ? realBuildScriptArgs : "";
   }

   /**
    * Works on a copy, so substitution never alters the stored path; saveProjectData asks for false
    * to keep the variables in the file. If substitution throws, the stored object itself is
    * returned, not the copy.
    */
   public PathDetails getBuildScriptPath(boolean realPath)
   {
      PathDetails realBuildScriptPath = new PathDetails(this.buildScriptPath);
      if (realPath)
      {
         try
         {
            realBuildScriptPath.setRelativePath(ManagerUtils.replaceVarsInPath(realBuildScriptPath.getRelativePath(), this.platform));
         }
         catch (Exception e)
         {
            return this.buildScriptPath;
         }
      }

      return realBuildScriptPath;
   }

   public String getCompilationFlags()
   {
      return compilationFlags;
   }

   /**
    * Export and install builds, single or batch, use Release whatever the project setting. Any
    * other reason, including the null passed by saveProjectData, returns the stored mode.
    */
   public CompilationMode getCompilationMode(BuildReason reason)
   {
      if (reason == ManagerEnums.BuildReason.EXPORT || reason == ManagerEnums.BuildReason.INSTALL || reason == ManagerEnums.BuildReason.BATCH_INSTALL
            || reason == ManagerEnums.BuildReason.BATCH_EXPORT)
      {
         return CompilationMode.Release;
      }
      else
      {
         return compilationMode;
      }
   }

   public ConnectionType getConnectionType()
   {
      return connectionType;
   }

   public String getCopyRightNotice()
   {
      return copyRightNotice;
   }

   public String getDebugPort()
   {
      return debugPort;
   }

   public ExecutionEnvironments getEnvironment()
   {
      return environment;
   }

   /**
    * Keeps every available sensor whose owner is anything but USER, so it covers all the other
    * owner kinds together; like the other owner filters, it returns a new list and needs initLists
    * to have run.
    */
   public ArrayList<SensorDataWrapper> getInstalledAvailableSensors()
   {
      ArrayList<SensorDataWrapper> installedSensors = new ArrayList<SensorDataWrapper>();
      for (SensorDataWrapper sensor : getAvailableSensors())
      {
         if (sensor.getOwner() != ComponentOwner.USER)
         {
            installedSensors.add(sensor);
         }
      }

      return installedSensors;
   }

   /**
    * Filters the available sensors on a single owner value; removing items from the returned list
    * leaves the project untouched.
    */
   public ArrayList<SensorDataWrapper> getIntelAvailableSensors()
   {
      ArrayList<SensorDataWrapper> intelSensors = new ArrayList<SensorDataWrapper>();
      for (SensorDataWrapper sensor : getAvailableSensors())
      {
         if (sensor.getOwner() == ComponentOwner.INTEL)
         {
            intelSensors.add(sensor);
         }
      }

      return intelSensors;
   }

   /**
    * Exact complement of getInstalledAvailableSensors: between them, the two lists hold every
    * available sensor.
    */
   public ArrayList<SensorDataWrapper> getUserAvailableSensors()
   {
      ArrayList<SensorDataWrapper> userSensors = new ArrayList<SensorDataWrapper>();
      for (SensorDataWrapper sensor : getAvailableSensors())
      {
         if (sensor.getOwner() == ComponentOwner.USER)
         {
            userSensors.add(sensor);
         }
      }

      return userSensors;
   }

   public String getIPAddress()
   {
      return IPAddress;
   }

   public int getOemProjectVersion()
   {
      return oemProjectVersion;
   }

   public HashMap<OutputFileType, PathDetails> getOutputPaths()
   {
      return outputPaths;
   }

   public PdtMode getPdtMode()
   {
      return pdtMode;
   }

   public String getPdtName()
   {
      return pdtName;
   }

   public Platform getPlatform()
   {
      return platform;
   }

   public HashMap<Platform, String> getPostBuildCommands()
   {
      return postBuildCommands;
   }

   public String getProjectDescription()
   {
      return projectDescription;
   }

   public String getProjectName()
   {
      return projectName;
   }

   public ProjectType getProjectType()
   {
      return projectType;
   }

   public boolean getRunCommandOnlyOnce()
   {
      return runCommandOnlyOnce;
   }

   public String getSearchText()
   {
      return searchText;
   }

   public ArrayList<Sensor> getSelectedSensors()
   {
      return selectedSensors;
   }

   /**
    * Same filtering as the other owner getters, for the THIRD_PARTY owner.
    */
   public ArrayList<SensorDataWrapper> getThirdPartyAvailableSensors()
   {
      ArrayList<SensorDataWrapper> thirdPartySensors = new ArrayList<SensorDataWrapper>();
      for (SensorDataWrapper sensor : getAvailableSensors())
      {
         if (sensor.getOwner() == ComponentOwner.THIRD_PARTY)
         {
            thirdPartySensors.add(sensor);
         }
      }

      return thirdPartySensors;
   }

   public Boolean getToLoadInstalledSensors()
   {
      return toLoadInstalledSensors;
   }

   /**
    * For each available wrapper, scans the selected sensors and keeps the wrapper only if no
    * selected sensor's getSensorData() equals it; with available {a, b, c} and sensors selected
    * for a and c, the result is [b]. Cost grows with available times selected.
    */
   public ArrayList<SensorDataWrapper> getUnselectedSensors()
   {
      ArrayList<SensorDataWrapper> unselectedSensors = new ArrayList<SensorDataWrapper>();

      for (SensorDataWrapper wrapper : getAvailableSensors())
      {
         boolean selected = false;
         for (Sensor selectedSensor : getSelectedSensors())
         {
            if (selectedSensor.getSensorData().equals(wrapper))
            {
               selected = true;
               break;
            }
         }
         if (!selected)
         {
            unselectedSensors.add(wrapper);
         }
      }

      return unselectedSensors;
   }

   public boolean getUseCommandForAllVersions()
   {
      return useCommandForAllVersions;
   }

   public String getUserProjectLocation()
   {
      return userProjectLocation;
   }

   /**
    * Selected-sensor counterpart of getUserAvailableSensors; it tests the owner of each sensor's
    * data.
    */
   public ArrayList<Sensor> getUserSelectedSensors()
   {
      ArrayList<Sensor> userSensors = new ArrayList<Sensor>();
      for (Sensor sensor : getSelectedSensors())
      {
         if (sensor.getSensorData().getOwner() == ComponentOwner.USER)
         {
            userSensors.add(sensor);
         }
      }

      return userSensors;
   }

   /**
    * Must run before any sensor method, because the constructor leaves both sensor lists null. It
    * also replaces apps with an empty ISSApps, discarding any app list passed to the constructor.
    */
   public void initLists()
   {
      availableSensors = new ArrayList<SensorDataWrapper>();
      selectedSensors = new ArrayList<Sensor>();
      apps = new ISSApps();
   }

   public void removeAllAvailableSensors()
   {
      availableSensors.clear();
   }

   /**
    * Like every other change to the selected sensors, reports to the modification tracker first,
    * so it needs an FDK project.
    */
   public void removeAllSelectedSensors()
   {
      this.projectModificationTracker.reportModification();
      selectedSensors.clear();
   }

   public void removeAvailableSensor(SensorDataWrapper sensor)
   {
      availableSensors.remove(sensor);
   }

   public void removeSelectedSensor(Sensor sensor)
   {
      this.projectModificationTracker.reportModification();
      selectedSensors.remove(sensor);
   }

   /**
    * Refills the existing list instead of replacing the reference, so code already holding the
    * list from the getter sees the new contents.
    */
   public void setAdditionalIncludePaths(ArrayList<PathDetails> includePaths)
   {
      additionalIncludePaths.clear();
      additionalIncludePaths.addAll(includePaths);
   }

   public void setAdditionalObjectPaths(ArrayList<PathDetails> objectPaths)
   {
      additionalObjectPaths.clear();
      additionalObjectPaths.addAll(objectPaths);
   }

   /**
    * Accepts any Map but copies into the existing TreeMap, so the entries stay sorted by name.
    */
   public void setAdditionalSymbols(Map<String, String> additionalSymbols)
   {
      this.additionalSymbols.clear();
      this.additionalSymbols.putAll(additionalSymbols);
   }

   public void setAdjustEmuSettings(Boolean adjuseEmuSettings)
   {
      this.adjuseEmuSettings = adjuseEmuSettings;
   }

   public void setAlignedWithFwVersion(String alignedWithFwVersion)
   {
      this.alignedWithFwVersion = alignedWithFwVersion;
   }

   public void setAlwaysResetEmulauncher(Boolean alwaysResetEmulauncher)
   {
      this.alwaysResetEmulauncher = alwaysResetEmulauncher;
   }

   public void setAvailableSensors(ArrayList<SensorDataWrapper> availableSensors)
   {
      this.availableSensors = availableSensors;
   }

   public void setBuildScriptArgs(String buildArgs)
   {
      this.buildScriptArgs = buildArgs;
   }

   public void setBuildScriptPath(PathDetails buildScriptPath)
   {
      this.buildScriptPath = buildScriptPath;
   }

   public void setCompilationFlags(String compilationFlags)
   {
      this.compilationFlags = compilationFlags;
   }

   /**
    * Only FDK projects rewrite paths here, and only for the image, compressed image, ELF and map
    * outputs. currConf names the mode the current paths were built for, and its folder is swapped
    * for newConf's in each full path, with the PathDetails updated in place.
    */
   public void setCompilationMode(CompilationMode currConf, CompilationMode newConf)
   {
      this.compilationMode = newConf;
      if (getProjectType() == ProjectType.FDK)
      {
         for (OutputFileType outputType : OutputFileType.values())
         {
            if ((outputType == OutputFileType.IMAGE || outputType == ManagerEnums.OutputFileType.IMAGE_COMPRESSED || outputType == OutputFileType.ELF || outputType == OutputFileType.MAP))
            {
               PathDetails pd = getOutputPaths().get(outputType);
               // Output types with no entry in the map are skipped.
               if (pd != null)
               {
                  // Matches the mode's string form between backslashes; if the modes print as
                  // Debug and Release, a path ending in \Debug\x.elf is turned into one ending in
                  // \Release\x.elf.
                  String fullPath = ManagerUtils.replaceLast(pd.getFullPath(), "\\" + currConf + "\\", "\\" + newConf + "\\");
                  pd.updateRelativePath(fullPath);
               }
            }
         }
      }
   }

   public void setConnectionType(ConnectionType connectionType)
   {
      this.connectionType = connectionType;
   }

   public void setCopyRightNotice(String copyRightNotice)
   {
      this.copyRightNotice = copyRightNotice;
   }

   public void setDebugPort(String debugPort)
   {
      this.debugPort = debugPort;
   }

   public void setEnvironment(ExecutionEnvironments environment)
   {
      this.environment = environment;
   }

   public void setIPAddress(String IPAddress)
   {
      this.IPAddress = IPAddress;
   }

   public void setOemProjectVersion(int oemVer)
   {
      oemProjectVersion = oemVer;
   }

   public void setOutputPaths(HashMap<OutputFileType, PathDetails> outputPaths)
   {
      this.outputPaths = outputPaths;
   }

   public void setPdtMode(PdtMode pdtMode)
   {
      this.pdtMode = pdtMode;
   }

   public void setPdtName(String pdtName)
   {
      this.pdtName = pdtName;
   }

   public void setPlatform(Platform platform)
   {
      this.platform = platform;
   }

   /**
    * Copies into a fresh map; unlike the constructor, it adds no empty entries for missing
    * platforms and does not accept null.
    */
   public void setPostBuildCommands(HashMap<Platform, String> postBuildCommands)
   {
      this.postBuildCommands = new HashMap<Platform, String>();
      this.postBuildCommands.putAll(postBuildCommands);
   }

   public void setProjectDescription(String projectDescription)
   {
      this.projectDescription = projectDescription;
   }

   public void setProjectName(String projectName)
   {
      this.projectName = projectName;
   }

   public void setProjectType(ProjectType projectType)
   {
      this.projectType = projectType;
   }

   public void setRunCommandOnlyOnce(boolean runCommandOnlyOnce)
   {
      this.runCommandOnlyOnce = runCommandOnlyOnce;
   }

   public void setSearchText(String searchText)
   {
      this.searchText = searchText;
   }

   /**
    * Stores the caller's list itself, so later edits to that list show up here; no modification is
    * reported to the tracker.
    */
   public void setSelectedSensors(ArrayList<Sensor> selectedSensors)
   {
      this.selectedSensors = selectedSensors;
   }

   public void setToLoadInstalledSensors(Boolean toLoadInstalledSensors)
   {
      this.toLoadInstalledSensors = toLoadInstalledSensors;
   }

   public void setUseCommandForAllVersions(boolean useCommandForAllVersions)
   {
      this.useCommandForAllVersions = useCommandForAllVersions;
   }

   public void setUserProjectLocation(String userProjectLocation)
   {
      this.userProjectLocation = userProjectLocation;
   }

   public String getFdkVersion()
   {
      return fdkVersion;
   }

   public void setFdkVersion(String fdkVersion)
   {
      this.fdkVersion = fdkVersion;
   }

   /**
    * Reads the settings file tag by tag, taking the first element of each name found anywhere in
    * the document, then builds the object through the constructor. projectPath and workspacePath
    * are used to resolve stored paths, while the new object's own projectPath is left null for the
    * caller to set. Any failure is printed and rethrown as one Exception whose message nests the
    * cause's message.
    */
   public static ISSProjectData getProjectDataFromXml(String ProjectSettingsFilePath, String projectPath, String workspacePath) throws Exception
   {
      ISSProjectData pData = null;
      try
      {
         Document doc = ManagerXMLUtils.getXMLDocument(new File(ProjectSettingsFilePath));

         // ProjectName, ProjectDescription, AlwaysResetEmulauncher and AdjustEmulauncherSettings
         // are required: a missing one makes item(0) null, and the resulting exception ends in the
         // wrapped load error.
         String projectName = doc.getElementsByTagName("ProjectName").item(0).getTextContent();
         String projectDescription = doc.getElementsByTagName("ProjectDescription").item(0).getTextContent();

         // The default is an empty block comment, kept when the tag is missing or cannot be read.
         String copyRightNotice = "/*\n\n*/";
         try
         {
            copyRightNotice = doc.getElementsByTagName("CopyRightNotice").item(0).getTextContent();
         }
         catch (Exception e)
         {
            // do nothing and use the default copy right notice
         }

         Boolean alwaysResetEmulauncher = Boolean.parseBoolean(doc.getElementsByTagName("AlwaysResetEmulauncher").item(0).getTextContent());
         Boolean loadInstalledSensors;
         // Older files carry the flag under a different tag; the newer LoadInstalledSensors tag
         // wins when present.
         Node loadInstalledNode = doc.getElementsByTagName("LoadInstalledSensors").item(0);
         if (loadInstalledNode == null)
         {
            loadInstalledSensors = Boolean.parseBoolean(doc.getElementsByTagName("LoadIntelSensors").item(0).getTextContent());
         }
         else
         {
            loadInstalledSensors = Boolean.parseBoolean(loadInstalledNode.getTextContent());
         }

         Boolean adjustEmuSettings = Boolean.parseBoolean(doc.getElementsByTagName("AdjustEmulauncherSettings").item(0).getTextContent());

         // Stays Unknown when the file has no FDKVersion tag.
         String fdkVerison = "Unknown";
         Node fdkVersionNode = doc.getElementsByTagName("FDKVersion").item(0);
         if (fdkVersionNode != null)
         {
            fdkVerison = fdkVersionNode.getTextContent();
         }

         // Resolved first because the default PDT name, the build setting and the default output
         // paths all depend on it; an unknown platform stops loading.
         Platform platform = parsePlatform(doc);

         ExecutionEnvironments environment = parseEnvironment(doc);

         // An empty default means that, for the platform isAlignedFwVersionDeprecated checks, the
         // project counts as deprecated, since an empty string splits into one part.
         String fwVersion = "";
         Node versionNode = doc.getElementsByTagName("AlignedWithFwVersion").item(0);
         if (versionNode != null)
         {
            fwVersion = versionNode.getTextContent();
         }

         // Both path lists take projectPath and workspacePath to strip known prefixes from legacy
         // absolute entries and to resolve relative ones.
         ArrayList<PathDetails> additionalObjectPaths = parseObjectPath(doc, projectPath, workspacePath);

         ArrayList<PathDetails> additionalIncludePaths = parseIncludePaths(doc, projectPath, workspacePath);

         // Each Symbol element needs Name and Value attributes. VER_FDK keeps the stored value
         // only when the default build FDK version cannot be obtained.
         TreeMap<String, String> symbols = new TreeMap<String, String>();
         NodeList symbolsList = doc.getElementsByTagName("Symbol");
         for (int i = 0; i < symbolsList.getLength(); i++)
         {
            NamedNodeMap symbolAttributes = symbolsList.item(i).getAttributes();
            String sName = symbolAttributes.getNamedItem("Name").getNodeValue();
            if (sName.equals("VER_FDK"))
            {
               try
               {
                  symbols.put("VER_FDK", ManagerUtils.getDefaultBuildFdkVersion());
               }
               catch (Exception e)
               {
                  symbols.put("VER_FDK", symbolAttributes.getNamedItem("Value").getNodeValue());
               }
            }
            else
            {
               symbols.put(symbolAttributes.getNamedItem("Name").getNodeValue(), symbolAttributes.getNamedItem("Value").getNodeValue());
            }
         }

         PdtMode pdtMode = parsePDTMode(doc);

         // For a platform named ABC the default name is ABC_PDT, which is used when PdtName is
         // absent.
         String defalutPdtName = platform.getName() + "_PDT";
         String pdtName = parsePdtName(doc, defalutPdtName);

         // A Platform-mode project whose PDT name differs from the default is switched to Manual:
         // with platform ABC, the name Custom gives Manual, while ABC_PDT keeps Platform.
         if (pdtMode == PdtMode.Platform && !pdtName.equals(defalutPdtName))
         {
            pdtMode = PdtMode.Manual;
         }

         // A missing BuildConfiguration, or a null from getValueByName, falls back to Debug.
         CompilationMode compMode;
         Node buildConfNode = doc.getElementsByTagName("BuildConfiguration").item(0);
         if (buildConfNode == null)
         {
            compMode = CompilationMode.Debug;
         }
         else
         {
            String buildConfString = buildConfNode.getTextContent();
            compMode = CompilationMode.getValueByName(buildConfString);
         }

         if (compMode == null)
         {
            compMode = CompilationMode.Debug;
         }

         String compilationFlags;
         Node compilationFlagsNode = doc.getElementsByTagName("CompilationFlags").item(0);
         if (compilationFlagsNode == null)
         {
            compilationFlags = "";
         }
         else
         {
            compilationFlags = compilationFlagsNode.getTextContent();
         }

         String searchText;
         Node searchTextNode = doc.getElementsByTagName("SearchText").item(0);
         if (searchTextNode == null)
         {
            searchText = "";
         }
         else
         {
            searchText = searchTextNode.getTextContent();
         }

         // Default debug port, used when the DebugPort tag is absent.
         String debugPort = "9998";
         Node debugPortNode = doc.getElementsByTagName("DebugPort").item(0);
         if (debugPortNode != null)
         {
            debugPort = debugPortNode.getTextContent();
         }

         // Non-numeric text makes parseInt throw NumberFormatException, which aborts loading.
         int oemVer = 1;
         Node oemProjectVersionNode = doc.getElementsByTagName("OemProjectVersion").item(0);
         if (oemProjectVersionNode != null)
         {
            oemVer = Integer.parseInt(oemProjectVersionNode.getTextContent());
         }

         boolean useCommandForAllVersions = false;
         Node useCommandForAllVersionsNode;
         boolean runCommandOnlyOnce = false;
         HashMap<Platform, String> postBuildCommands = new HashMap<Platform, String>();
         HashMap<Platform, Boolean> batchBuildOpt = new HashMap<Platform, Boolean>();
         Node postBuildCommandNode;

         // Per-platform settings sit under PlatformConfigurations, one child named after each
         // platform. Deprecated platforms are skipped, and a missing child or value leaves that
         // platform out of the maps, so the constructor and setBatchBuildOptions supply the
         // defaults.
         Element platformConfigurationsElement = (Element) doc.getElementsByTagName("PlatformConfigurations").item(0);

         if (platformConfigurationsElement != null)
         {
            for (Platform plat : ManagerConfigs.getPlatforms())
            {
               if (plat.isDeprecated())
               {
                  continue;
               }
               Element platformNode = (Element) platformConfigurationsElement.getElementsByTagName(plat.getName()).item(0);
               if (platformNode != null)
               {
                  postBuildCommandNode = platformNode.getElementsByTagName("PostBuildCommand").item(0);
                  if (postBuildCommandNode != null)
                  {
                     postBuildCommands.put(plat, postBuildCommandNode.getTextContent());
                  }

                  Node batchBuildNode = platformNode.getElementsByTagName("BatchBuild").item(0);
                  if (batchBuildNode != null)
                  {
                     batchBuildOpt.put(plat, Boolean.parseBoolean(batchBuildNode.getTextContent()));
                  }
               }
            }

            // SPT shared with SKL, KBL
            postBuildCommandNode = null;
            // One legacy platform element is copied onto two current platforms looked up by name,
            // overwriting whatever the loop above read for them.
            Node batchBuildNode = null;
            Element platformNode = (Element) platformConfigurationsElement.getElementsByTagName("SPT_RS1").item(0);
            if (platformNode != null)
            {
               postBuildCommandNode = platformNode.getElementsByTagName("PostBuildCommand").item(0);
               if (postBuildCommandNode != null)
               {
                  postBuildCommands.put(ManagerUtils.getPlatformFromString("SKL"), postBuildCommandNode.getTextContent());
                  postBuildCommands.put(ManagerUtils.getPlatformFromString("KBL"), postBuildCommandNode.getTextContent());
               }

               batchBuildNode = platformNode.getElementsByTagName("BatchBuild").item(0);
               if (batchBuildNode != null)
               {
                  batchBuildOpt.put(ManagerUtils.getPlatformFromString("SKL"), Boolean.parseBoolean(batchBuildNode.getTextContent()));
                  batchBuildOpt.put(ManagerUtils.getPlatformFromString("KBL"), Boolean.parseBoolean(batchBuildNode.getTextContent()));
               }
            }

            // BXT shared with GLK
            postBuildCommandNode = null;
            batchBuildNode = null;
            // Same copying for a second legacy element and its two platforms.
            platformNode = (Element) platformConfigurationsElement.getElementsByTagName("BXT_RS1").item(0);
            if (platformNode != null)
            {
               postBuildCommandNode = platformNode.getElementsByTagName("PostBuildCommand").item(0);
               if (postBuildCommandNode != null)
               {
                  postBuildCommands.put(ManagerUtils.getPlatformFromString("BXT"), postBuildCommandNode.getTextContent());
                  postBuildCommands.put(ManagerUtils.getPlatformFromString("GLK"), postBuildCommandNode.getTextContent());
               }

               batchBuildNode = platformNode.getElementsByTagName("BatchBuild").item(0);
               if (batchBuildNode != null)
               {
                  batchBuildOpt.put(ManagerUtils.getPlatformFromString("BXT"), Boolean.parseBoolean(batchBuildNode.getTextContent()));
                  batchBuildOpt.put(ManagerUtils.getPlatformFromString("GLK"), Boolean.parseBoolean(batchBuildNode.getTextContent()));
               }
            }
         }

         useCommandForAllVersionsNode = doc.getElementsByTagName("UseCommandForAllVersions").item(0);
         if (useCommandForAllVersionsNode != null)
         {
            useCommandForAllVersions = Boolean.parseBoolean(useCommandForAllVersionsNode.getTextContent());
         }

         Node runCommandOnlyOnceNode = doc.getElementsByTagName("RunCommandOnlyOnce").item(0);
         if (runCommandOnlyOnceNode != null)
         {
            runCommandOnlyOnce = Boolean.parseBoolean(runCommandOnlyOnceNode.getTextContent());
         }

         // Defaults to NETWORK when the tag is absent; text that is present is converted by
         // getValueByName.
         ConnectionType connType = ConnectionType.NETWORK;
         Node connTypeNode = doc.getElementsByTagName("ConnectionType").item(0);
         if (connTypeNode != null)
         {
            connType = ConnectionType.getValueByName(connTypeNode.getTextContent());
         }

         String ip = "";
         Node ipNode = doc.getElementsByTagName("IPAddress").item(0);
         if (ipNode != null)
         {
            ip = ipNode.getTextContent();
         }

         // Defaults to FDK. It is read before the build script values because BuildScriptArgs is
         // read only for USER projects and the script path resolves differently per type.
         ProjectType projectType = ProjectType.FDK;
         Node projectTypeNode = doc.getElementsByTagName("ProjectType").item(0);
         if (projectTypeNode != null)
         {
            projectType = ProjectType.getValueByFriendlyName(projectTypeNode.getTextContent());
         }

         String buildScriptArgs = "";
         if (projectType == ProjectType.USER)
         {
            Node buildScriptArgsNode = doc.getElementsByTagName("BuildScriptArgs").item(0);
            if (buildScriptArgsNode != null)
            {
               buildScriptArgs = buildScriptArgsNode.getTextContent();
            }
         }

         // Without a BuildScriptPath element, the image builder batch path is stored as a FULL
         // path. With one, SaveOption is required, and only FDK projects resolve against
         // projectPath; other types get null for it.
         PathDetails buildScriptPath = null;
         Node buildScriptPathNode = doc.getElementsByTagName("BuildScriptPath").item(0);
         if (buildScriptPathNode == null)
         {
            buildScriptPath = new PathDetails(ManagerFileUtils.getImageBuilderBatPath(false), PathSaveOption.FULL, projectPath, workspacePath);
         }
         else
         {
            PathSaveOption option = PathSaveOption.getSaveOptionByValue(Integer.valueOf(((Element) buildScriptPathNode).getElementsByTagName("SaveOption").item(0).getTextContent()));
            String path = ((Element) buildScriptPathNode).getElementsByTagName("Path").item(0).getTextContent();
            buildScriptPath = new PathDetails(path, option, (projectType == ProjectType.FDK ? projectPath : null), workspacePath);
         }
         BuildSetting buildConfig = parseBuildSetting(doc, platform);

         // Needs compMode, pdtMode and projectType settled first, since the defaults depend on
         // platform and mode and only some stored entries are kept.
         HashMap<OutputFileType, PathDetails> outputPaths = parseOutputPath(doc, platform, compMode, projectPath, workspacePath, projectType, pdtMode);

         ISSApps apps = new ISSApps();

         // projectPath is passed as null; a later setProjectPath call then sees the old value as
         // null and, for FDK projects, rebuilds the modification tracker.
         pData = new ISSProjectData(projectName, projectDescription, alwaysResetEmulauncher, loadInstalledSensors, platform, environment, adjustEmuSettings, fwVersion, additionalIncludePaths,
               symbols, additionalObjectPaths, pdtMode, pdtName, compMode, compilationFlags, searchText, copyRightNotice, debugPort, oemVer, postBuildCommands, useCommandForAllVersions,
               runCommandOnlyOnce, connType, ip, projectType, buildScriptPath, buildScriptArgs, outputPaths, null, fdkVerison, batchBuildOpt, buildConfig, apps);

         return pData;
      }
      catch (Exception e)
      {
         e.printStackTrace();
         // replaceAll indents the cause's nested lines one level deeper, so a cause message "A\n
         // B" becomes "Could not load the project data.\n  Exception: A\n    B".
         throw new Exception("Could not load the project data.\n  " + (e == null || e.getMessage() == null ? "" : "Exception: " + e.getMessage().replaceAll("\n  ", "\n    ")));
      }
   }

   /**
    * Builds a fresh ISSProjectSettings document from the getters, using the tag names
    * getProjectDataFromXml reads, and writes it to the path from getISSProjectSettingsFilePath. It
    * also changes the object, because updateFirmware may reset the build setting's firmware
    * version before it is written. Failures are printed and rethrown with the same nested-message
    * format as loading.
    */
   public static void saveProjectData(ISSProjectData projectData, String pluginVersion) throws Exception
   {
      try
      {
         // Create the XML document
         Document doc = ManagerXMLUtils.getNewDocument();

         // Create and add the project configurations node
         Element rootElement = doc.createElement("ISSProjectSettings");
         doc.appendChild(rootElement);

         rootElement.appendChild(ManagerXMLUtils.createTextNode(doc, "ProjectName", projectData.getProjectName()));
         rootElement.appendChild(ManagerXMLUtils.createTextNode(doc, "ProjectDescription", projectData.getProjectDescription()));
         rootElement.appendChild(ManagerXMLUtils.createTextNode(doc, "CopyRightNotice", projectData.getCopyRightNotice()));
         // Platform and ISSVersion are both written, so loading can fall back to the version when
         // the platform name is not recognized.
         rootElement.appendChild(ManagerXMLUtils.createTextNode(doc, "Platform", projectData.getPlatform().getName()));
         rootElement.appendChild(ManagerXMLUtils.createTextNode(doc, "ISSVersion", projectData.getPlatform().getIssVersion()));
         rootElement.appendChild(ManagerXMLUtils.createTextNode(doc, "FDKVersion", projectData.getFdkVersion()));
         rootElement.appendChild(ManagerXMLUtils.createTextNode(doc, "AlignedWithFwVersion", projectData.getAlignedWithFwVersion()));
         rootElement.appendChild(ManagerXMLUtils.createTextNode(doc, "PluginVersion", pluginVersion));
         rootElement.appendChild(ManagerXMLUtils.createTextNode(doc, "ExecutionEnvironment", projectData.getEnvironment().name()));
         rootElement.appendChild(ManagerXMLUtils.createTextNode(doc, "AlwaysResetEmulauncher", Boolean.toString(projectData.getAlwaysResetEmulauncher())));
         // Written under the newer tag name, so loading never needs its fallback for files saved
         // here.
         rootElement.appendChild(ManagerXMLUtils.createTextNode(doc, "LoadInstalledSensors", Boolean.toString(projectData.getToLoadInstalledSensors())));
         rootElement.appendChild(ManagerXMLUtils.createTextNode(doc, "SearchText", projectData.getSearchText()));
         rootElement.appendChild(ManagerXMLUtils.createTextNode(doc, "DebugPort", projectData.getDebugPort()));
         rootElement.appendChild(ManagerXMLUtils.createTextNode(doc, "OemProjectVersion", Integer.toString(projectData.getOemProjectVersion())));
         rootElement.appendChild(ManagerXMLUtils.createTextNode(doc, "AdjustEmulauncherSettings", Boolean.toString(projectData.getAdjustEmuSettings())));

         ArrayList<PathDetails> includePaths = projectData.getAdditionalIncludePaths();
         // An empty or null list produces no element; loading then finds no IncludePath entries
         // and yields an empty list.
         if (includePaths != null && includePaths.size() != 0)
         {
            Element includesElement = doc.createElement("AdditionalIncludePaths");
            for (PathDetails pathDetails : includePaths)
            {
               Element includeElement = doc.createElement("IncludePath");
               includeElement.appendChild(ManagerXMLUtils.createTextNode(doc, "Path", pathDetails.getRelativePath()));
               // Each entry stores the relative path plus the numeric save option, the newer
               // layout parseIncludePaths reads.
               includeElement.appendChild(ManagerXMLUtils.createTextNode(doc, "SaveOption", String.valueOf(pathDetails.getSaveOption().getValue())));
               includesElement.appendChild(includeElement);
            }

            rootElement.appendChild(includesElement);
         }

         ArrayList<PathDetails> objectPaths = projectData.getAdditionalObjectPaths();
         if (objectPaths != null && objectPaths.size() != 0)
         {
            Element objectsElement = doc.createElement("AdditionalObjectPaths");
            for (PathDetails pathDetails : objectPaths)
            {
               Element objectElement = doc.createElement("ObjectPath");
               objectElement.appendChild(ManagerXMLUtils.createTextNode(doc, "Path", pathDetails.getRelativePath()));
               objectElement.appendChild(ManagerXMLUtils.createTextNode(doc, "SaveOption", String.valueOf(pathDetails.getSaveOption().getValue())));
               objectsElement.appendChild(objectElement);
            }

            rootElement.appendChild(objectsElement);
         }

         // Copies the symbols into a local sorted map so the VER_FDK overwrite does not touch the
         // project's own map. Because VER_FDK is added before the check, the AdditionalSymbols
         // element is written on every save.
         TreeMap<String, String> symbols = new TreeMap<String, String>();
         if (projectData.getAdditionalSymbols() != null)
         {
            symbols.putAll(projectData.getAdditionalSymbols());
         }
         symbols.put("VER_FDK", ManagerUtils.getDefaultBuildFdkVersion());
         if (symbols != null && symbols.values().size() != 0)
         {
            Element symbolsElement = doc.createElement("AdditionalSymbols");
            for (String key : symbols.keySet())
            {
               Element symbol = doc.createElement("Symbol");
               symbol.setAttribute("Name", key);
               symbol.setAttribute("Value", symbols.get(key));
               symbolsElement.appendChild(symbol);
            }
            rootElement.appendChild(symbolsElement);
         }

         // A null PDT mode is written as Manual, and a null PDT name as PDT.
         PdtMode pdtMode = projectData.getPdtMode() == null ? PdtMode.Manual : projectData.getPdtMode();
         rootElement.appendChild(ManagerXMLUtils.createTextNode(doc, "PdtMode", pdtMode.name()));

         String pdtName = projectData.getPdtName() == null ? "PDT" : projectData.getPdtName();
         rootElement.appendChild(ManagerXMLUtils.createTextNode(doc, "PdtName", pdtName));

         // A null reason makes getCompilationMode return the stored mode instead of the Release
         // forced for export and install.
         rootElement.appendChild(ManagerXMLUtils.createTextNode(doc, "BuildConfiguration", projectData.getCompilationMode(null).name()));
         rootElement.appendChild(ManagerXMLUtils.createTextNode(doc, "CompilationFlags", projectData.getCompilationFlags()));

         Element platformConfigurationsElement = doc.createElement("PlatformConfigurations");
         rootElement.appendChild(platformConfigurationsElement);

         // Each non-deprecated platform gets its own child element, left empty when it has neither
         // a command nor a batch-build flag; deprecated platforms are left out.
         for (Platform plat : ManagerConfigs.getPlatforms())
         {
            if (plat.isDeprecated())
            {
               continue;
            }
            Element platformNode = doc.createElement(plat.getName());
            platformConfigurationsElement.appendChild(platformNode);

            if (projectData.getPostBuildCommands() != null && projectData.getPostBuildCommands().get(plat) != null)
            {
               Element pbcNode = ManagerXMLUtils.createTextNode(doc, "PostBuildCommand", projectData.getPostBuildCommands().get(plat));
               platformNode.appendChild(pbcNode);
            }

            HashMap<Platform, Boolean> bbopt = projectData.getBatchBuildOptions();
            if (bbopt != null && bbopt.get(plat) != null)
            {
               String opt = bbopt.get(plat).toString();
               Element bbNode = ManagerXMLUtils.createTextNode(doc, "BatchBuild", opt);
               platformNode.appendChild(bbNode);
            }
         }

         rootElement.appendChild(ManagerXMLUtils.createTextNode(doc, "UseCommandForAllVersions", Boolean.toString(projectData.getUseCommandForAllVersions())));
         rootElement.appendChild(ManagerXMLUtils.createTextNode(doc, "RunCommandOnlyOnce", Boolean.toString(projectData.getRunCommandOnlyOnce())));
         rootElement.appendChild(ManagerXMLUtils.createTextNode(doc, "ConnectionType", projectData.getConnectionType().name()));
         rootElement.appendChild(ManagerXMLUtils.createTextNode(doc, "IPAddress", projectData.getIPAddress()));
         rootElement.appendChild(ManagerXMLUtils.createTextNode(doc, "ProjectType", projectData.getProjectType().getFriendlyName()));

         Element buildScriptPathElement = doc.createElement("BuildScriptPath");
         // getBuildScriptPath(false) keeps the unresolved path with its variables.
         buildScriptPathElement.appendChild(ManagerXMLUtils.createTextNode(doc, "Path", projectData.getBuildScriptPath(false).getRelativePath()));
         buildScriptPathElement.appendChild(ManagerXMLUtils.createTextNode(doc, "SaveOption", String.valueOf(projectData.getBuildScriptPath(false).getSaveOption().getValue())));
         rootElement.appendChild(buildScriptPathElement);

         if (projectData.getProjectType() == ProjectType.USER)
         {
            rootElement.appendChild(ManagerXMLUtils.createTextNode(doc, "BuildScriptArgs", projectData.getBuildScriptArgs(false)));
         }

         // Replaces the firmware version with the platform default when isFirmwareInstalled
         // rejects it, so the Firmware value written below has been checked against the platform.
         // It throws when the platform has no default.
         projectData.updateFirmware(projectData.getPlatform());

         Element bcElement = doc.createElement("BuildSetting");
         BuildSetting bc = projectData.getBuildSetting();
         // Without a build setting, no BuildSetting element is written, and parseBuildSetting
         // picks defaults on the next load.
         if (bc != null)
         {
            bcElement.appendChild(ManagerXMLUtils.createTextNode(doc, "FullBuild", Boolean.toString(bc.isFullBuild())));
            bcElement.appendChild(ManagerXMLUtils.createTextNode(doc, "Firmware", bc.getFirmwareVersion()));
            rootElement.appendChild(bcElement);
         }

         if (projectData.getProjectType() == ProjectType.USER)
         {
            rootElement.appendChild(ManagerXMLUtils.createTextNode(doc, "BuildScriptArgs", projectData.getBuildScriptArgs(false)));
         }

         Element outputPathsElement = doc.createElement("OutputPaths");
         // Requires a non-null output map. A null entry is written with an empty path and the
         // PROJECT option; parseOutputPath skips empty paths, so the default comes back on load.
         for (OutputFileType outputType : projectData.getOutputPaths().keySet())
         {
            Element outputPathElement = doc.createElement("OutputPath");
            PathDetails outputPathDetails = projectData.getOutputPaths().get(outputType);
            outputPathElement.appendChild(ManagerXMLUtils.createTextNode(doc, "Path", outputPathDetails == null ? "" : outputPathDetails.getRelativePath()));
            outputPathElement.appendChild(ManagerXMLUtils.createTextNode(doc, "SaveOption",
                  String.valueOf(outputPathDetails == null ? ManagerEnums.PathSaveOption.PROJECT.getValue() : outputPathDetails.getSaveOption().getValue())));
            outputPathElement.appendChild(ManagerXMLUtils.createTextNode(doc, "Type", outputType.name()));
            outputPathsElement.appendChild(outputPathElement);
         }
         rootElement.appendChild(outputPathsElement);

         ManagerXMLUtils.createXMLFile(ManagerFileUtils.getISSProjectSettingsFilePath(projectData), doc);
      }
      catch (Exception e)
      {
         e.printStackTrace();
         throw new Exception("Could not create ISSProjectSettings.xml.\n  " + (e == null || e.getMessage() == null ? "" : "Exception: " + e.getMessage().replaceAll("\n  ", "\n    ")));
      }
   }

   private static String parsePdtName(Document doc, String defaultPdtName)
   {
      String pdtName = defaultPdtName;
      Node pdtNameNode = doc.getElementsByTagName("PdtName").item(0);
      if (pdtNameNode != null)
      {
         pdtName = pdtNameNode.getTextContent();
      }
      return pdtName;
   }

   /**
    * An absent PdtMode means Platform mode. A NumberFormatException from getValueByName also falls
    * back to Platform, while other exceptions reach the loader's catch.
    */
   private static PdtMode parsePDTMode(Document doc)
   {
      PdtMode mode = null;
      Node pdtModeNode = doc.getElementsByTagName("PdtMode").item(0);
      if (pdtModeNode == null)
      {
         mode = PdtMode.Platform;
      }
      else
      {
         try
         {
            mode = PdtMode.getValueByName(pdtModeNode.getTextContent());
         }
         catch (NumberFormatException e)
         {
            mode = PdtMode.Platform;
         }
      }
      return mode;
   }

   /**
    * Reads two layouts. The newer one has Path and optional SaveOption children, with FULL when
    * SaveOption is missing. The older one keeps the path as the element's text and makes it
    * relative by stripping a leading project path (PROJECT) or workspace path (WORKSPACE); any
    * other path stays FULL.
    */
   private static ArrayList<PathDetails> parseIncludePaths(Document doc, String projPath, String wsPath)
   {
      ArrayList<PathDetails> additionalIncludePaths = new ArrayList<PathDetails>();
      NodeList includePaths = doc.getElementsByTagName("IncludePath");
      for (int i = 0; i < includePaths.getLength(); i++)
      {
         String path = "";
         PathSaveOption option = PathSaveOption.FULL;
         Element element = (Element) includePaths.item(i);
         Node pathNode = element.getElementsByTagName("Path").item(0);
         if (pathNode == null)
         {
            path = includePaths.item(i).getTextContent();
            // The project prefix is tried first. With projPath C:\p\ and wsPath C:\ws\, the text
            // C:\p\inc becomes inc with PROJECT, C:\ws\lib becomes lib with WORKSPACE, and D:\x
            // stays D:\x with FULL.
            if (path.startsWith(projPath))
            {
               path = path.substring(projPath.length());
               option = PathSaveOption.PROJECT;
            }
            else if (path.startsWith(wsPath))
            {
               path = path.substring(wsPath.length());
               option = PathSaveOption.WORKSPACE;
            }
         }
         else
         {
            path = pathNode.getTextContent();
            Node optionNode = element.getElementsByTagName("SaveOption").item(0);
            if (optionNode != null)
            {
               option = PathSaveOption.getSaveOptionByValue(Integer.valueOf(optionNode.getTextContent()));
            }
         }

         additionalIncludePaths.add(new PathDetails(path, option, projPath, wsPath));
      }

      return additionalIncludePaths;
   }

   /**
    * Same two layouts as parseIncludePaths, except that SaveOption is required in the newer
    * layout: without it, item(0) is null and loading fails.
    */
   private static ArrayList<PathDetails> parseObjectPath(Document doc, String projPath, String wsPath)
   {
      ArrayList<PathDetails> additionalObjectPaths = new ArrayList<PathDetails>();

      NodeList objectPaths = doc.getElementsByTagName("ObjectPath");
      for (int i = 0; i < objectPaths.getLength(); i++)
      {
         String path = "";
         PathSaveOption option = PathSaveOption.FULL;
         Element objectPathElement = (Element) objectPaths.item(i);
         Node pathNode = objectPathElement.getElementsByTagName("Path").item(0);
         if (pathNode == null)
         {
            path = objectPaths.item(i).getTextContent();
            if (path.startsWith(projPath))
            {
               path = path.substring(projPath.length());
               option = PathSaveOption.PROJECT;
            }
            else if (path.startsWith(wsPath))
            {
               path = path.substring(wsPath.length());
               option = PathSaveOption.WORKSPACE;
            }
         }
         else
         {
            path = pathNode.getTextContent();
            option = PathSaveOption.getSaveOptionByValue(Integer.valueOf(objectPathElement.getElementsByTagName("SaveOption").item(0).getTextContent()));
         }

         additionalObjectPaths.add(new PathDetails(path, option, projPath, wsPath));
      }

      return additionalObjectPaths;
   }

   /**
    * Newer files name the environment directly in ExecutionEnvironment. In older files,
    * Environment text equal to one constant's string form picks that constant; any other value
    * reads a mode tag, where FULL selects the full variant and anything else the lite one. A
    * missing Environment or mode tag in the older layout throws and aborts loading.
    */
   private static ExecutionEnvironments parseEnvironment(Document doc)
   {
      Node envNode = doc.getElementsByTagName("ExecutionEnvironment").item(0);
      ExecutionEnvironments environment;
      if (envNode == null)
      {
         // for backwards compatibility
         envNode = doc.getElementsByTagName("Environment").item(0);
         if (envNode.getTextContent().equals(ExecutionEnvironments.SIMICS.toString()))
         {
            environment = ExecutionEnvironments.SIMICS;
         }
         else
         {
            // execution environment should be Galileo, retrieve GalileoMode
            String galiloMode = doc.getElementsByTagName("GalileoMode").item(0).getTextContent();
            if (galiloMode.equals("FULL"))
            {
               environment = ExecutionEnvironments.GALILEO_FULL;
            }
            else
            {
               environment = ExecutionEnvironments.GALILEO_LITE;
            }
         }
      }
      else
      {
         environment = ExecutionEnvironments.getValueByName(envNode.getTextContent());
      }
      return environment;
   }

   /**
    * Starts from getDefaultOrEmptyOutputPaths for the platform and mode, then lays stored
    * OutputPath entries with non-empty paths over the defaults. USER projects take every such
    * entry, resolved without a project path. FDK projects take only PDT and PDT_NVAR entries, and
    * only in Manual PDT mode, so their other outputs follow the defaults. Each kept entry needs
    * Path, SaveOption and Type children.
    */
   private static HashMap<OutputFileType, PathDetails> parseOutputPath(Document doc, Platform plat, CompilationMode compMode, String projPath, String wsPath, ProjectType projType, PdtMode pdtMode)
   {
      HashMap<OutputFileType, PathDetails> ret = new HashMap<OutputFileType, PathDetails>();

      Node outputPathsNode = doc.getElementsByTagName("OutputPaths").item(0);

      ret = ManagerFileUtils.getDefaultOrEmptyOutputPaths(false, projPath, plat, compMode);
      if (outputPathsNode != null)
      {
         NodeList pathsList = doc.getElementsByTagName("OutputPath");
         for (int i = 0; i < pathsList.getLength(); i++)
         {
            Element element = (Element) pathsList.item(i);
            String path = element.getElementsByTagName("Path").item(0).getTextContent();
            if (!path.isEmpty())
            {
               String saveOptionText = element.getElementsByTagName("SaveOption").item(0).getTextContent();
               String typeText = element.getElementsByTagName("Type").item(0).getTextContent();
               PathSaveOption option = PathSaveOption.getSaveOptionByValue(Integer.valueOf(saveOptionText));
               OutputFileType outputType = OutputFileType.getValueByName(typeText);
               if (projType == ProjectType.USER)
               {
                  PathDetails pathDetails = new PathDetails(path, option, null, wsPath);
                  ret.put(outputType, pathDetails);
               }
               else if (projType == ProjectType.FDK)
               {
                  if (pdtMode == PdtMode.Manual && (outputType == OutputFileType.PDT || outputType == OutputFileType.PDT_NVAR))
                  {
                     PathDetails pathDetails = new PathDetails(path, option, projPath, wsPath);
                     ret.put(outputType, pathDetails);
                  }
               }
            }
         }
      }

      return ret;
   }

   /**
    * Tries the Platform tag through getPlatformByName, then the ISSVersion tag through
    * getPlatformByIssVersion, and throws "Invalid platform." when neither yields a platform.
    */
   private static Platform parsePlatform(Document doc) throws Exception
   {
      Platform platform = null;
      NodeList platNodes = doc.getElementsByTagName("Platform");
      if (platNodes != null && platNodes.getLength() > 0)
      {
         String platStr = platNodes.item(0).getTextContent();
         platform = ManagerConfigs.getPlatformByName(platStr);
      }
      if (platform == null)
      {
         NodeList issNodes = doc.getElementsByTagName("ISSVersion");
         if (issNodes != null && issNodes.getLength() > 0)
         {
            String issStr = issNodes.item(0).getTextContent();
            platform = ManagerConfigs.getPlatformByIssVersion(issStr);
         }
      }
      if (platform == null)
      {
         throw new Exception("Invalid platform.");
      }

      return platform;
   }

   /**
    * FullBuild counts only when supportFullBuild() is true; otherwise it stays false. A missing or
    * uninstalled Firmware version is replaced by the platform default; with no default, a
    * deprecated platform keeps the version it had (possibly empty), while any other platform
    * throws. The firmware path is never read from the file; it comes from getFullBuildFw.
    */
   private static BuildSetting parseBuildSetting(Document doc, Platform platform) throws Exception
   {
      Boolean isFullBuild = false;
      String path = "";
      String fwVer = "";
      Node buildConfigNode = doc.getElementsByTagName("BuildSetting").item(0);
      if (buildConfigNode != null)
      {
         NodeList fbNodeList = ((Element) buildConfigNode).getElementsByTagName("FullBuild");
         if (fbNodeList != null && fbNodeList.getLength() > 0 && ManagerFileUtils.supportFullBuild())
         {
            isFullBuild = Boolean.parseBoolean(fbNodeList.item(0).getTextContent());
         }

         NodeList fwVerNodeList = ((Element) buildConfigNode).getElementsByTagName("Firmware");
         if (fwVerNodeList != null && fwVerNodeList.getLength() > 0)
         {
            fwVer = fwVerNodeList.item(0).getTextContent();
         }
      }

      if (fwVer.isEmpty() || !ManagerConfigs.isFirmwareInstalled(platform, fwVer))
      {
         Firmware fw = ManagerConfigs.getDefaultFirmwareVersion(platform);
         if (fw != null)
         {
            fwVer = fw.getVersion();
         }
         else // no need to report error for deprecated platform
         {
            if (!platform.isDeprecated())
            {
               throw new Exception("No valid firmware installed for platform " + platform.getName());
            }
         }
      }

      path = ManagerFileUtils.getFullBuildFw(platform);

      return new BuildSetting(isFullBuild, path, fwVer);
   }

   public String getProjectPath()
   {
      return projectPath;
   }

   /**
    * Only the first assignment, from null, in an FDK project reinitializes the tracker; later
    * changes of path keep the existing tracker.
    */
   public void setProjectPath(String projectPath)
   {
      String oldPath = this.projectPath;
      this.projectPath = projectPath;

      // a new project
      if (oldPath == null && this.projectType == ProjectType.FDK)
      {
         initProjectModificationTracker();
      }
   }

   public ProjectModificationTracker getProjectModificationTracker()
   {
      return this.projectModificationTracker;
   }

   /**
    * Tries to restore a saved tracker through deserialize(this) and creates a new one when that
    * throws or returns null.
    */
   public void initProjectModificationTracker()
   {
      try
      {
         this.projectModificationTracker = ProjectModificationTracker.deserialize(this);
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }

      if (this.projectModificationTracker == null)
      {
         this.projectModificationTracker = new ProjectModificationTracker(this);
      }
   }

   public HashMap<Platform, Boolean> getBatchBuildOptions()
   {
      return batchBuildOptions;
   }

   /**
    * Sets one flag directly, without the all-false reset that setBatchBuildOptions applies, so
    * every flag can end up false this way.
    */
   public void updateBatchBuildOptions(Platform pl, Boolean option)
   {
      this.batchBuildOptions.put(pl, option);
   }

   /**
    * With platforms A and B, input {A: false} first becomes {A: false, B: false}, and since no
    * flag is true both become true; input {A: true} gives {A: true, B: false}. Deprecated
    * platforms from the input keep their values and never count toward the check.
    */
   public void setBatchBuildOptions(HashMap<Platform, Boolean> batchBuildOpt)
   {
      this.batchBuildOptions = new HashMap<Platform, Boolean>();
      if (batchBuildOpt != null)
      {
         this.batchBuildOptions.putAll(batchBuildOpt);
      }

      boolean needReset = true;
      for (Platform plat : ManagerConfigs.getPlatforms())
      {
         if (plat.isDeprecated())
         {
            continue;
         }

         if (this.batchBuildOptions.get(plat) == null)
         {
            this.batchBuildOptions.put(plat, false);
         }

         // The entry was filled just above if it was missing, so unboxing does not meet null here.
         if (this.batchBuildOptions.get(plat))
         {
            needReset = false;
         }
      }

      if (needReset)
      {
         for (Platform plat : ManagerConfigs.getPlatforms())
         {
            if (!plat.isDeprecated())
            {
               this.batchBuildOptions.put(plat, true);
            }
         }
      }
   }

   /**
    * Returns false for a null platform, a missing map or an unknown platform, so callers can use
    * the result without null checks.
    */
   public Boolean getBatchBuildOption(Platform plat)
   {
      if (plat == null)
      {
         return false;
      }

      if (this.batchBuildOptions == null)
      {
         return false;
      }

      Boolean ret = this.batchBuildOptions.get(plat);
      return ret != null ? ret : false;
   }

   /**
    * A project counts as deprecated when it has no platform, when isAlignedFwVersionDeprecated
    * finds its aligned firmware version too old, or when the platform itself is deprecated.
    */
   public boolean isDeprecated()
   {
      if (this.platform == null)
      {
         return true;
      }

      if (isAlignedFwVersionDeprecated())
      {
         return true;
      }

      return this.platform.isDeprecated();
   }

   /**
    * Applies to one platform name, checked literally; every other platform returns false. The
    * aligned version is split on dots, and fewer than three parts, a last part below 3300, or a
    * non-numeric last part marks it deprecated: 1.0.3300 passes, 1.0.3299 and 1.0 do not, and
    * 1.0.x is logged and counts as deprecated.
    */
   private boolean isAlignedFwVersionDeprecated()
   {
      if (this.platform.getName().equals("GALILEO"))
      {
         try
         {
            String[] versions = this.alignedWithFwVersion.trim().split("\\.");
            if (versions == null || versions.length < 3)
            {
               return true;
            }

            int sv = Integer.parseInt(versions[versions.length - 1]);
            if (sv < 3300)
            {
               return true;
            }
         }
         catch (NumberFormatException e)
         {
            e.printStackTrace();
            LogManager.log("Failed to parse alignedFwVersion: " + this.alignedWithFwVersion);
            return true;
         }
      }

      return false;
   }

   /**
    * Reads the old name from this.platform, so it must run before the platform field changes. For
    * each output except PDT and PDT_NVAR, replaceLast swaps the lower-case platform folder: going
    * from ABC to XYZ, a path ending in \abc\out.bin gets \xyz\out.bin. Each such entry in the map
    * must be non-null.
    */
   public void updateOutputPaths(Platform newPlat)
   {
      for (OutputFileType fileType : this.outputPaths.keySet())
      {
         if (!fileType.equals(OutputFileType.PDT) && !fileType.equals(OutputFileType.PDT_NVAR))
         {
            PathDetails pd = this.outputPaths.get(fileType);
            String fromPlat = this.platform.getName().toLowerCase();
            String toPlat = newPlat.getName().toLowerCase();
            pd.updateRelativePath(ManagerUtils.replaceLast(pd.getFullPath(), "\\" + fromPlat + "\\", "\\" + toPlat + "\\"));
         }
      }
   }

   /**
    * Also reads the old name from this.platform, so it must run before setPlatform. Folder and
    * file name change together: going from ABC to XYZ, \ABC_PDT\ABC_PDT.bin becomes
    * \XYZ_PDT\XYZ_PDT.bin, and the _NVAR file likewise. Both entries must exist in the map.
    */
   public void updatePdtPaths(Platform newPlat)
   {
      String fromPlat = this.platform.getName() + "_PDT";
      String toPlat = newPlat.getName() + "_PDT";

      PathDetails pdt = this.outputPaths.get(OutputFileType.PDT);
      PathDetails nvar = this.outputPaths.get(OutputFileType.PDT_NVAR);

      pdt.updateRelativePath(ManagerUtils.replaceLast(pdt.getFullPath(), "\\" + fromPlat + "\\" + fromPlat + ".bin", "\\" + toPlat + "\\" + toPlat + ".bin"));
      nvar.updateRelativePath(ManagerUtils.replaceLast(nvar.getFullPath(), "\\" + fromPlat + "\\" + fromPlat + "_NVAR.bin", "\\" + toPlat + "\\" + toPlat + "_NVAR.bin"));
   }

   public BuildSetting getBuildSetting()
   {
      return this.buildSetting;
   }

   public void setBuildSetting(BuildSetting bs)
   {
      this.buildSetting = bs;
   }

   /**
    * Returns an empty string when no firmware can be resolved.
    */
   public String getFwVersion()
   {
      Firmware fw = getFirmware();
      if (fw != null)
      {
         return fw.getVersion();
      }
      return "";
   }

   /**
    * Looks up the build setting's firmware version for the current platform and falls back to the
    * platform default; the result is null only when both lookups fail. Requires a non-null build
    * setting.
    */
   public Firmware getFirmware()
   {
      String ver = this.buildSetting.getFirmwareVersion();
      Firmware fm = ManagerConfigs.getFirmwareByVersion(this.platform, ver);

      if (fm == null)
      {
         fm = ManagerConfigs.getDefaultFirmwareVersion(this.platform);
      }
      return fm;
   }

   /**
    * Keeps the current version when it is installed for newPlat and otherwise switches to
    * newPlat's default. If there is no default, it throws and leaves the version unchanged.
    */
   public void updateFirmware(Platform newPlat) throws Exception
   {
      String ver = this.buildSetting.getFirmwareVersion();
      if (!ManagerConfigs.isFirmwareInstalled(newPlat, ver))
      {
         Firmware fm = ManagerConfigs.getDefaultFirmwareVersion(newPlat);
         if (fm == null)
         {
            throw new Exception("No invalid firmware for platform " + newPlat.getName());
         }
         this.buildSetting.setFirmwareVersion(fm.getVersion());
      }
   }

   /**
    * When full build is supported and enabled and the firmware path is non-empty,
    * FDK_TOOLS_VERSION_FOLDER derives the folder from that path plus //bin and the current
    * compilation mode. Otherwise it returns the resolved firmware's path, and throws if no
    * firmware resolves.
    */
   public String getFirmwareFolder() throws Exception
   {
      if (ManagerFileUtils.supportFullBuild() && this.buildSetting.isFullBuild() && !this.buildSetting.getFirmwarePath().isEmpty())
      {
         String path = this.buildSetting.getFirmwarePath() + "//bin";
         return ManagerFileUtils.FDK_TOOLS_VERSION_FOLDER(this.platform, path, this.compilationMode);
      }
      else
      {
         Firmware fm = getFirmware();
         if (fm == null)
         {
            throw new Exception("No invalid firmware for platform " + this.platform.getName());
         }
         return fm.getPath();
      }
   }

   /**
    * Delegates to ISSApps.addIssApp, whose exceptions pass through to the caller.
    */
   public void addIssApp(AppData appData) throws Exception
   {
      if (apps == null)
      {
         apps = new ISSApps();
      }
      apps.addIssApp(appData);
   }

   /**
    * When apps is null, a new, unattached ISSApps is returned, so anything added to it is not kept
    * by this object.
    */
   public ISSApps getISSApps()
   {
      if (apps != null)
      {
         return apps;
      }
      return new ISSApps();
   }

   public List<AppData> getSelectedApps()
   {
      return getISSApps().getSelectedApps();
   }

   public List<AppData> getAvailableApps()
   {
      return getISSApps().getAvailableApps();
   }

   /**
    * Removal goes through the app's name, the same key the String overload uses.
    */
   public void removeApp(AppData appData) throws Exception
   {
      apps.removeIssApp(appData.getName());
   }

   public void removeApp(String appName) throws Exception
   {
      apps.removeIssApp(appName);
   }

   /**
    * Empties the old ISSApps before replacing it, so code still holding the old instance also sees
    * it empty.
    */
   public void clearApps()
   {
      if (apps != null)
      {
         apps.clearApps();
      }
      apps = new ISSApps();
   }
}
