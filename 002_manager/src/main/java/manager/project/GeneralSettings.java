package manager.project;

import java.io.File;

import manager.utils.ManagerEnums.SettingsPrompt;
import manager.utils.ManagerFileUtils;
import manager.utils.ManagerXMLUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Single shared holder of five editor options. They are persisted as one XML file with root
 * "Settings" and one child element per option, and that tag name is the only link between the
 * reader and the writer.
 */
public class GeneralSettings {
	
	/**
	 * Settings instance.
	 */
	private static GeneralSettings instance = null;
	
	/**
	 * Value of the "always save before build" option.
	 */
	private SettingsPrompt saveBeforeBuild;

	/**
	 * Determines whether or not to validate PDT before running the project.
	 * The value can be either true or false.
	 */
	private boolean validatePdtRun;
	
	/**
	 * Indicates if warnings of "MEDIUM" level should be shown to the user.
	 */
	private boolean showMediumWarnings;
	
	/**
	 * Determines whether the manager should run the project troubleshooter before building the project or not.
	 */
	private boolean runTroubleshooterBeforeBuild;
	
	/**
	 * Determines whether the manager should run the project troubleshooter before running on debug or not.
	 */
	private boolean runTroubleshooterBeforeRunDebug;
	
	/**
	 * Private constructor so that this class can't be instantiated externally. The object is initialized with default values.
	 */
	private GeneralSettings() {
		// Fields hold defaults until loadGeneralSettings runs. The constructor never touches the
		// file.
		resetSettings();
	}
	
	/**
	 * Returns the general settings instance.
	 * @return The general settings instance.
	 */
	public static GeneralSettings getInstance() {
		// Built on first call, so every caller shares the same option values.
		if(instance == null) {
			instance = new GeneralSettings();
		}
		return instance;
	}
	
	/**
	 *  Returns the value of the "always save before build" option.
	 * @return The value of the "always save before build" option.
	 */
	public SettingsPrompt isSaveBeforeBuild() {
		return saveBeforeBuild;
	}
	
	/**
	 *  Returns the default value of the "save before build" option.
	 * @return The default value of the "save before build" option.
	 */
	public SettingsPrompt isSaveBeforeBuildDefaultValue() {
		return SettingsPrompt.Prompt;
	}

	/**
	 *  Sets the value of the "always save before build" option.
	 * @param saveBeforeBuild New value of the option "always save before build".
	 */
	public void setSaveBeforeBuild(SettingsPrompt saveBeforeBuild) {
		// A null value is kept as is. A later createGeneralSettingsFile calls name() on it and
		// throws NullPointerException.
		this.saveBeforeBuild = saveBeforeBuild;
	}
	
	/**
	 * Determines whether the manager should validate the PDT before running the project or not.
	 * @return Whether the manager should validate the PDT before running the project or not.
	 */
	public boolean isValidatePdtOnRun() {
		return validatePdtRun;
	}
	
	/**
	 * Default value of the validation of the PDT before running the project.
	 * @return the default value of the PDT validation option. The value can be either true or false.
	 */
	public boolean isValidatePdtOnRunDefaultValue() {
		return true;
	}

	/**
	 * Sets the validate PDT before running the project option to the provided value.
	 * @param validatePdtRun New value of the validate PDT before running the project option. The value can be either true or false.
	 */
	public void setValidatePdtOnRun(boolean validatePdtRun) {
		this.validatePdtRun = validatePdtRun;
	}
	
	/**
	 * Indicates if warnings of "MEDIUM" level should be shown to the user.
	 * @return whether warnings of "MEDIUM" level should be shown to the user.
	 */
	public boolean isShowMediumWarnings() {
		return showMediumWarnings;
	}
	
	/**
	 * Returns the default value for the option of displaying warning of "MEDIUM" level.
	 * @return The default value for the option of displaying warning of "MEDIUM" level.
	 */
	public boolean isShowMediumWarningsDefaultValue() {
		return true;
	}
	
	/**
	 * Sets the value of the option that indicates if warnings of "MEDIUM" level should be shown to the user.
	 * @param showMediumWarnings The new value of the option.
	 */
	public void setShowMediumWarnings(boolean showMediumWarnings) {
		this.showMediumWarnings = showMediumWarnings;
	}
	
	/**
	 * Determines whether the manager should run the project troubleshooter before building the project or not.
	 * @return whether the manager should run the project troubleshooter before building the project or not.
	 */
	public boolean isRunTroubleshooterBeforeBuild() {
		return runTroubleshooterBeforeBuild;
	}
	
	/**
	 * Returns the default value for the option of running the troubleshooter before building the project.
	 * @return the default value for the option of running the troubleshooter before building the project.
	 */
	public boolean isRunTroubleshooterBeforeBuildDefaultValue() {
		return true;
	}
	
	/**
	 * Sets whether the manager should run the project troubleshooter before building the project or not.
	 * @param runTroubleshooterBeforeBuild Whether the manager should run the project troubleshooter before building the project or not.
	 */
	public void setRunTroubleshooterBeforeBuild(boolean runTroubleshooterBeforeBuild) {
		this.runTroubleshooterBeforeBuild = runTroubleshooterBeforeBuild;
	}
	
	/**
	 * Determines whether the manager should run the project troubleshooter before running on debug or not.
	 * @return Whether the manager should run the project troubleshooter before running on debug or not.
	 */
	public boolean isRunTroubleshooterBeforeRunDebug() {
		return runTroubleshooterBeforeRunDebug;
	}
	
	/**
	 * Returns the default value for the option of running the troubleshooter before running on debug.
	 * @return The default value for the option of running the troubleshooter before running on debug.
	 */
	public boolean isRunTroubleshooterBeforeRunDebugDefaultValue() {
		return true;
	}
	
	/**
	 * Sets whether the manager should run the project troubleshooter before running on debug or not.
	 * @param runTroubleshooterBeforeRunDebug Whether the manager should run the project troubleshooter before running on debug or not.
	 */
	public void setRunTroubleshooterBeforeRunDebug(boolean runTroubleshooterBeforeRunDebug) {
		this.runTroubleshooterBeforeRunDebug = runTroubleshooterBeforeRunDebug;
	}
	
	/**
	 * Loads the current settings from a configuration file (if exists).
	 * @throws Exception if errors occur while retrieving the general settings.
	 */
	public void loadGeneralSettings() throws Exception {
		File settingFile = new File(ManagerFileUtils.getGeneralSettingsFilePath());
		// A missing file is created from the current in-memory values, which are the defaults
		// unless a setter ran first. Nothing is read back in this case.
		if(!settingFile.exists()) {
			createGeneralSettingsFile();
			return;
		}
		
		Document doc = ManagerXMLUtils.getXMLDocument(settingFile);
		
		// Defaults are restored before parsing so that any tag absent from the file keeps its
		// default instead of a value left from an earlier load or edit.
		resetSettings();
		
		Node node;
		
		// Only the first matching element counts. A missing element leaves item(0) null and the
		// default stays in place.
		node = doc.getElementsByTagName("AlwaysSaveBeforeBuild").item(0);
		if(node != null) {
			try {
				saveBeforeBuild = SettingsPrompt.valueOf(node.getTextContent());
			}catch(Exception e) {
				// Fall back to reading the value as a boolean
				saveBeforeBuild = (Boolean.parseBoolean(node.getTextContent()) ? SettingsPrompt.Yes : SettingsPrompt.No);
			}
		}
		
		node = doc.getElementsByTagName("ValidatePDTBeforeRun").item(0);
		if(node != null) {
			// parseBoolean gives true only for "true" in any case. Any other text, including a
			// misspelling, turns the option off rather than leaving the default.
			validatePdtRun = Boolean.parseBoolean(node.getTextContent());
		}
		
		node = doc.getElementsByTagName("ShowMediumWarnings").item(0);
		if(node != null) {
			showMediumWarnings = Boolean.parseBoolean(node.getTextContent());
		}
		
		node = doc.getElementsByTagName("RunTroubleshooterBeforeBuild").item(0);
		if(node != null) {
			runTroubleshooterBeforeBuild = Boolean.parseBoolean(node.getTextContent());
		}
		
		node = doc.getElementsByTagName("RunTroubleshooterBeforeRun").item(0);
		if(node != null) {
			runTroubleshooterBeforeRunDebug = Boolean.parseBoolean(node.getTextContent());
		}
	}
	
	/**
	 * Saves the current settings to a configuration file. 
	 * A new file is created and the old one is replaced, if required.
	 * 
	 * @throws Exception in case there are errors when saving the settings.
	 */
	public void createGeneralSettingsFile() throws Exception {
		ManagerXMLUtils.createXMLFile(ManagerFileUtils.getGeneralSettingsFilePath(), "Settings");
		
		Document doc = ManagerXMLUtils.getNewDocument();
		org.w3c.dom.Node settingsNode = doc.createElement("Settings");
		
		org.w3c.dom.Element element = doc.createElement("AlwaysSaveBeforeBuild");
		// Stored as the enum name so the valueOf call in loadGeneralSettings reads it back
		// unchanged.
		element.setTextContent(isSaveBeforeBuild().name());
		settingsNode.appendChild(element);
		
		element = doc.createElement("ValidatePDTBeforeRun");
		element.setTextContent(String.valueOf(isValidatePdtOnRun()));
		settingsNode.appendChild(element);
		
		element = doc.createElement("ShowMediumWarnings");
		element.setTextContent(String.valueOf(isShowMediumWarnings()));
		settingsNode.appendChild(element);
		
		element = doc.createElement("RunTroubleshooterBeforeBuild");
		element.setTextContent(String.valueOf(isRunTroubleshooterBeforeBuild()));
		settingsNode.appendChild(element);
		
		element = doc.createElement("RunTroubleshooterBeforeRun");
		element.setTextContent(String.valueOf(isRunTroubleshooterBeforeRunDebug()));
		settingsNode.appendChild(element);
		
		doc.appendChild(settingsNode);
		// After this write the in-memory values return to defaults, so a caller that keeps using
		// this instance sees defaults, not what was just saved.
		ManagerXMLUtils.createXMLFile(ManagerFileUtils.getGeneralSettingsFilePath(), doc);
		
		// Reset the settings to the default values
		resetSettings();
	}
	
	/**
	 * Resets the settings to the default values.
	 */
	public void resetSettings() {
		// The defaults are Prompt for saving and true for each of the four boolean options.
		saveBeforeBuild = isSaveBeforeBuildDefaultValue();
		validatePdtRun = isValidatePdtOnRunDefaultValue();
		showMediumWarnings = isShowMediumWarningsDefaultValue();
		runTroubleshooterBeforeBuild = isRunTroubleshooterBeforeBuildDefaultValue();
		runTroubleshooterBeforeRunDebug = isRunTroubleshooterBeforeRunDebugDefaultValue();
	}
	
	/**
	 * Updates the copy of the general settings stored in this class with new values.
	 * @param saveBeforeBuild The new value of the option "always save before build".
	 * @param validatePdtRun The new value of the "validate PDT before run" option.
	 * @param showMediumWarnings The new value of the "show medium warnings" option.
	 * @param runTroubleshooterBeforeBuild The new value of the "run troubleshooter before build" option.
	 * @param runTroubleshooterBeforeRunDebug The new value of the "run troubleshooter before run" option.
	 */
	public void updateGeneralSettings(SettingsPrompt saveBeforeBuild, boolean validatePdtRun, boolean showMediumWarnings, boolean runTroubleshooterBeforeBuild, boolean runTroubleshooterBeforeRunDebug) {
		// Values are stored without checks. A null saveBeforeBuild breaks a later save the same
		// way as setSaveBeforeBuild.
		this.saveBeforeBuild = saveBeforeBuild;
		this.validatePdtRun = validatePdtRun;
		this.showMediumWarnings = showMediumWarnings;
		this.runTroubleshooterBeforeBuild = runTroubleshooterBeforeBuild;
		this.runTroubleshooterBeforeRunDebug = runTroubleshooterBeforeRunDebug;
	}
}
