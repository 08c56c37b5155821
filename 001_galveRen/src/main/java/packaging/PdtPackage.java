package packaging;

import galveRen.DataStore;
import galveRen.PdtFile;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import manager.utils.ManagerXMLUtils;

import org.w3c.dom.NodeList;

import telviNo.TelviNo;

/**
 * Builds an NVAR package from a small XML that names its parts, relative to the XML's folder:
 * <PdtPackage><Pdt>pdt.bin</Pdt><DebugConfig>trace_config</DebugConfig></PdtPackage> (each part optional).
 * Each part is checked by parsing it. With export XML on, the written package is exported as xml_from does.
 */
public class PdtPackage {
	private boolean _exportXml = false;
	private NvarPackage _nvarPackage = new NvarPackage();
	
	public void setExportXml(boolean exportXml) {
		_exportXml = exportXml;
	}
	
	public void buildPackage(String xmlPath) throws Exception {
		Path xmlFolder = Paths.get(xmlPath).toAbsolutePath().getParent();
		
		String pdtPath = getPartPath(xmlPath, xmlFolder, "Pdt");
		if (pdtPath != null) {
			byte[] pdtContent = Files.readAllBytes(Paths.get(pdtPath));
			DataStore.getInstance().clearData();
			DataStore.getInstance().loadFromPdtBin(new PdtFile(pdtPath), pdtContent);
			_nvarPackage.setPdtContent(pdtContent);
		}
		
		String debugConfPath = getPartPath(xmlPath, xmlFolder, "DebugConfig");
		if (debugConfPath != null) {
			byte[] debugConfContent = Files.readAllBytes(Paths.get(debugConfPath));
			TelviNo debugConf = new TelviNo();
			debugConf.readTelviNo(debugConf.readBinaryData(debugConfContent));
			_nvarPackage.setDebugConfContent(debugConfContent);
		}
	}
	
	public void writePackage(String destPath) throws Exception {
		_nvarPackage.setBinPath(destPath);
		_nvarPackage.writeNvarPackage(null, false);
		
		if (_exportXml) {
			DataStore.getInstance().clearData();
			DataStore.getInstance().setNVARPackageXml(destPath);
			DataStore.getInstance().loadNVARPAckage(destPath);
		}
	}
	
	private static String getPartPath(String xmlPath, Path xmlFolder, String partName) throws Exception {
		NodeList parts = ManagerXMLUtils.getXMLElements(xmlPath, partName);
		if (parts.getLength() == 0) return null;
		return xmlFolder.resolve(parts.item(0).getTextContent().trim()).toString();
	}
}
