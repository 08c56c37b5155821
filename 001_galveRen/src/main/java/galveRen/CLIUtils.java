package galveRen;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.xml.transform.TransformerException;

/**
 * The command-line jobs that change a PDT file without the main window.
 */
public class CLIUtils {
	
	private static PdtFile loadPdt(String pdtPath) throws IOException {
		PdtFile pdtFile = new PdtFile(pdtPath);
		DataStore.getInstance().loadFromPdtBin(pdtFile);
		return pdtFile;
	}
	
	/**
	 * Rewrites the PDT file in the given format version; an upgrade is logged to PDT_Upgrade_log.txt, as in the editor.
	 */
	public static void changePDTFormat(String pdtPath, int newFormat) throws Exception {
		DataStore dataStore = DataStore.getInstance();
		dataStore.clearData();
		PdtFile pdtFile = loadPdt(pdtPath);
		boolean upgrade = newFormat > dataStore.getPdtFormatVersion();
		Logger.instance().setFlow(Logger.Flow.PDT_FORMAT_UPGRADE);
		try {
			dataStore.setPdtFormatVersion(newFormat, new DataStore.FlowResults());
		} finally {
			if (upgrade) {
				Logger.instance().exportToFile(new File("PDT_Upgrade_log.txt"), Logger.Column.DATE.value() | Logger.Column.LOG_LEVEL.value()
						| Logger.Column.COMPONENT.value() | Logger.Column.MESSAGE.value());
			}
			Logger.instance().endFlow();
		}
		dataStore.saveToPdtBin(pdtFile);
	}
	
	/**
	 * Adds the devices of the second PDT file to the first one and saves it; the sensors of a device that the
	 * first file already has (same product and vendor IDs) are added to that device.
	 */
	public static void mergePdts(String pdtPath, String pdtToMergePath) throws IOException, TransformerException {
		DataStore dataStore = DataStore.getInstance();
		dataStore.clearData();
		PdtFile pdtFile = loadPdt(pdtPath);
		PdtFile pdtToMerge = loadPdt(pdtToMergePath);
		
		for (Device device : pdtToMerge.getDevices()) {
			ArrayList<Device> sameDevices = pdtFile.getDevicesByParameters(device.getProductId(), device.getVendorId());
			if (sameDevices.isEmpty()) {
				pdtFile.addDevice(device);
			} else {
				for (Sensor sensor : device.getSensors()) {
					pdtFile.addImportedSensorToDevice(sensor, sameDevices.get(0), false);
				}
			}
		}
		dataStore.saveToPdtBin(pdtFile);
	}
	
	/**
	 * Sets the PDT's custom version (the SkuId header byte) and saves the PDT to outputPdtPath, or else over the input.
	 */
	public static void updateCustomVersion(String inputPdtPath, String outputPdtPath, int version) throws IOException, TransformerException {
		DataStore.getInstance().clearData();
		PdtFile pdtFile = loadPdt(inputPdtPath);
		pdtFile.setSkuId(version);
		if (outputPdtPath != null) {
			pdtFile.setPath(outputPdtPath);
		}
		DataStore.getInstance().saveToPdtBin(pdtFile);
	}
}
