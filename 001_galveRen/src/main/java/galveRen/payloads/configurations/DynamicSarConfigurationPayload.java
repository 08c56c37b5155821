/*
 * Holds a dynamic SAR configuration for two antennas, A and B, and moves it between a binary
 * stream and a parallel XML tree. Each antenna has a position code and a variable-length list of
 * condition rows, each row holding a PLM mode ID, a DMD status and an index. For each antenna, the
 * reading constructor consumes a Position, a ConditionNumber and then that many ConditionRow
 * groups. writeToPdt emits the same layout after a DataLength, FormatId and Version header, taking
 * ConditionNumber from the list size. The copy constructor deep-copies both row lists and backs
 * clone.
 */
package galveRen.payloads.configurations;

import binTools.BinReader;
import binTools.BinWriter;
import binTools.Common;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import galveRen.Sensor;
import galveRen.exceptions.FeatureNotSupportedYetException;
import galveRen.validation.Validator;

public class DynamicSarConfigurationPayload extends ConfigurationPayload{

	public static final int CONFIGURATION_TYPE = 0x6b;
	public static final int NOT_AVAILABLE_VALUE = -1;
	public static final String NOT_AVAILABLE_TEXT = "Not Available";
	public static final String CALIBRATION_FORMAT_STRING = "Dynamic Sar Configuration";
	
	public static final String DYNAMIC_SAR_ANT_POS_TOP_STRING = "Top";
	public static final String DYNAMIC_SAR_ANT_POS_SIDE_STRING = "Side";
	public static final String DYNAMIC_SAR_ANT_POS_HINGE_STRING = "Hinge";
	public static final String DYNAMIC_SAR_ANT_POS_BASE_STRING = "Base";
	/**
	 * Position codes stored in AntennaConfig.postion; the NOT_SELECT value is what a new
	 * AntennaConfig starts with.
	 */
	public static final int DYNAMIC_SAR_ANT_POS_TOP_VALUE = 0x00;
	public static final int DYNAMIC_SAR_ANT_POS_SIDE_VALUE = 0x01;
	public static final int DYNAMIC_SAR_ANT_POS_HINGE_VALUE = 0x02;
	public static final int DYNAMIC_SAR_ANT_POS_BASE_VALUE = 0x03;
	public static final int DYNAMIC_SAR_ANT_POS_NOT_SELECT_VALUE = 0xFF;

	public static final String DYNAMIC_SAR_DMD_STATUS_MOTIONLESS_STRING = "On Table";
	public static final String DYNAMIC_SAR_DMD_STATUS_MOTION_STRING = "Not On Table";
	public static final String DYNAMIC_SAR_DMD_STATUS_NOT_CARE_STRING = "Not Care";
	public static final int DYNAMIC_SAR_DMD_STATUS_MOTIONLESS_VALUE = 0x00;
	public static final int DYNAMIC_SAR_DMD_STATUS_MOTION_VALUE = 0x01;
	public static final int DYNAMIC_SAR_DMD_STATUS_NOT_CARE_VALUE = 0xFF;
	
	private static final int LATEST_FORMAT_ID = 0;
	
	/**
	 * Each antenna takes 1 + 1 for Position and ConditionNumber, plus 4 + 1 + 1 = 6 per row.
	 * Antenna A with 2 rows and B with 3 rows therefore span 14 + 20 = 34 in these units after
	 * Version.
	 */
	public static final int POSITION_FIELD_SIZE = 1;
	public static final int CONDITION_NUMBER_FIELD_SIZE = 1;
	public static final int PLM_MODE_ID_FIELD_SIZE = 4;
	public static final int DMD_STATUS_FIELD_SIZE = 1;
	public static final int INDEX_FIELD_SIZE = 1;

	public static final int MIN_ROWS_IN_CONF_TABLE = 1;
	public static final int MAX_ROWS_IN_CONF_TABLE = 15;
	private int _formatID = LATEST_FORMAT_ID;
	private int _version;
	/**
	 * Both configs exist from field initialisation, so the getters never return null; each
	 * conditionList stays null until a constructor assigns one.
	 */
	private AntennaConfig antennaAConfig = new AntennaConfig();
	private AntennaConfig antennaBConfig = new AntennaConfig();

	/**
	 * Returns the live object, so changes made through it alter this payload directly.
	 */
	public AntennaConfig getAntennaAConfig() {
		return antennaAConfig;
	}

	/**
	 * Replaces the reference. The replacement needs a non-null conditionList, because writeToPdt
	 * and the copy constructor iterate it.
	 */
	public void setAntennaAConfig(AntennaConfig antennaAConfig) {
		this.antennaAConfig = antennaAConfig;
	}

	public AntennaConfig getAntennaBConfig() {
		return antennaBConfig;
	}

	public void setAntennaBConfig(AntennaConfig antennaBConfig) {
		this.antennaBConfig = antennaBConfig;
	}


	/**
	 * Non-static inner class, so each instance is tied to an enclosing payload; conditionList is
	 * left for the payload's constructors to fill.
	 */
	public class AntennaConfig {
		public int postion = DYNAMIC_SAR_ANT_POS_NOT_SELECT_VALUE;
		public ArrayList<ConditionTable> conditionList;
	}
	
	public static class ConditionTable{
		public int plmModeId;
		public int dmdStatus;
		public int indexNumber;
		
		@Override
		public boolean equals(Object arg0) {
			if(arg0 != null && arg0 instanceof ConditionTable) {
				ConditionTable other = (ConditionTable)arg0;
				return this.plmModeId == other.plmModeId && this.dmdStatus == other.dmdStatus && this.indexNumber == other.indexNumber;
			} else {
				return false;
			}
		}
		
		@Override
		public int hashCode() {
			return super.hashCode();
		}
	}
	
	/**
	 * Gives both antennas empty row lists, so a fresh payload writes ConditionNumber 0 for each.
	 */
	public DynamicSarConfigurationPayload(){
		this.antennaAConfig.conditionList = new ArrayList<>();
		this.antennaBConfig.conditionList = new ArrayList<>();
	}
	
	/**
	 * Builds a new ConditionTable for every source row, so editing rows in the copy leaves src
	 * untouched; positions, format ID and version are copied as plain values.
	 */
	public DynamicSarConfigurationPayload(DynamicSarConfigurationPayload src) {
		_formatID = src._formatID;
		_version = src._version;
		this.antennaAConfig.conditionList = new ArrayList<>();
		this.antennaBConfig.conditionList = new ArrayList<>();
		
		this.antennaAConfig.postion = src.getAntennaAConfig().postion;
		this.antennaBConfig.postion = src.getAntennaBConfig().postion;
		
		for(ConditionTable condition : src.getAntennaAConfig().conditionList) {
			ConditionTable newCondition = new ConditionTable();
			newCondition.plmModeId = condition.plmModeId;
			newCondition.dmdStatus = condition.dmdStatus;
			newCondition.indexNumber = condition.indexNumber;
			this.antennaAConfig.conditionList.add(newCondition);
		}
		
		for(ConditionTable condition : src.getAntennaBConfig().conditionList) {
			ConditionTable newCondition = new ConditionTable();
			newCondition.plmModeId = condition.plmModeId;
			newCondition.dmdStatus = condition.dmdStatus;
			newCondition.indexNumber = condition.indexNumber;
			this.antennaBConfig.conditionList.add(newCondition);
		}
	}
	
	/**
	 * Reads Version, then the DynamicSarConfiguration element with AntennaA before AntennaB,
	 * mirroring writeToPdt from FormatId onward. A formatId above LATEST_FORMAT_ID throws before
	 * anything is read.
	 */
	public DynamicSarConfigurationPayload(int formatId, BinReader reader, Node payloadXmlNode) throws FeatureNotSupportedYetException {
		super(payloadXmlNode);
		_formatID = formatId;
		if (_formatID > LATEST_FORMAT_ID) {
			throw new FeatureNotSupportedYetException(this);
		}
		
		_version = reader.readNewField("Version", 1, false, payloadXmlNode).value;
		Element configurationElement = reader.readNewField("DynamicSarConfiguration", payloadXmlNode).xmlElement;

		Element AntennaAElement = reader.readNewField("AntennaA", configurationElement).xmlElement;
		
		this.antennaAConfig.postion = reader.readNewField("Position", POSITION_FIELD_SIZE, false, AntennaAElement).value;
		// This count drives the loop below: 0 yields an empty list, while 3 reads three
		// ConditionRow elements, each with PlmModeID, DmdStatus and Index in that order.
		int antennaAConditionNumber = reader.readNewField("ConditionNumber", CONDITION_NUMBER_FIELD_SIZE, false, AntennaAElement).value;
		
		// A fresh list replaces whatever the field held, so the rows are exactly those read below.
		this.antennaAConfig.conditionList = new ArrayList<>(); 
		
		for(int i = 0; i < antennaAConditionNumber; i++) {
			Element aConditionElement = reader.readNewField("ConditionRow", AntennaAElement).xmlElement;
			ConditionTable addCondition = new ConditionTable(); 
			addCondition.plmModeId = reader.readNewField("PlmModeID", PLM_MODE_ID_FIELD_SIZE, false, aConditionElement).value;
			addCondition.dmdStatus = reader.readNewField("DmdStatus", DMD_STATUS_FIELD_SIZE, false, aConditionElement).value;
			addCondition.indexNumber = reader.readNewField("Index", INDEX_FIELD_SIZE, false, aConditionElement).value;
			this.antennaAConfig.conditionList.add(addCondition);
		}
		
		// Antenna B follows all of antenna A's rows and uses the same Position, ConditionNumber
		// and row layout.
		Element AntennaBElement = reader.readNewField("AntennaB", configurationElement).xmlElement;

		this.antennaBConfig.postion = reader.readNewField("Position", POSITION_FIELD_SIZE, false, AntennaBElement).value;
		int antennaBConditionNumber = reader.readNewField("ConditionNumber", CONDITION_NUMBER_FIELD_SIZE, false, AntennaBElement).value;
		
		this.antennaBConfig.conditionList = new ArrayList<>(); 
		
		for(int i = 0; i < antennaBConditionNumber; i++) {
			Element bConditionElement = reader.readNewField("ConditionRow", AntennaBElement).xmlElement;
			ConditionTable addCondition = new ConditionTable(); 
			addCondition.plmModeId = reader.readNewField("PlmModeID", PLM_MODE_ID_FIELD_SIZE, false, bConditionElement).value;
			addCondition.dmdStatus = reader.readNewField("DmdStatus", DMD_STATUS_FIELD_SIZE, false, bConditionElement).value;
			addCondition.indexNumber = reader.readNewField("Index", INDEX_FIELD_SIZE, false, bConditionElement).value;
			this.antennaBConfig.conditionList.add(addCondition);
		}
	}

	@Override
	public void writeToPdt(BinWriter writer, Element parent) {
		super.writeToPdt(writer, parent);
	

		// DataLength goes out as 0 and becomes a size counter before FormatId; every field written
		// until removeSizeCounter falls within its span.
		Common.Field payloadDataLength = writer.writeNewField("DataLength", 2, 0, parent);
		writer.addSizeCounter(payloadDataLength);
		writer.writeNewField("FormatId", 1, _formatID, parent);
		writer.writeNewField("Version", 1, _version, parent);
		
		Element rootElement = writer.writeNewField("DynamicSarConfiguration", parent).xmlElement;
	
		Element AntennaAElement = writer.writeNewField("AntennaA", rootElement).xmlElement;

		writer.writeNewField("Position", POSITION_FIELD_SIZE, this.antennaAConfig.postion, AntennaAElement);
		
		
		// The count comes from the list size, so it always equals the number of ConditionRow
		// groups written next, which the reading loop depends on.
		writer.writeNewField("ConditionNumber", CONDITION_NUMBER_FIELD_SIZE, this.antennaAConfig.conditionList.size(), AntennaAElement);
		
		for(int i = 0; i < this.antennaAConfig.conditionList.size(); i++) {
			
			ConditionTable condition = this.antennaAConfig.conditionList.get(i);
			
			Element conditionElement = writer.writeNewField("ConditionRow", AntennaAElement).xmlElement;

			writer.writeNewField("PlmModeID", PLM_MODE_ID_FIELD_SIZE, condition.plmModeId, conditionElement);
			
			writer.writeNewField("DmdStatus", DMD_STATUS_FIELD_SIZE, condition.dmdStatus, conditionElement);
			
			writer.writeNewField("Index", INDEX_FIELD_SIZE, condition.indexNumber, conditionElement);
		}
		
		// Antenna B uses the same layout and is written only after every antenna A row.
		Element AntennaBElement = writer.writeNewField("AntennaB", rootElement).xmlElement;

		writer.writeNewField("Position", POSITION_FIELD_SIZE, this.antennaBConfig.postion, AntennaBElement);
		
		
		writer.writeNewField("ConditionNumber", CONDITION_NUMBER_FIELD_SIZE, this.antennaBConfig.conditionList.size(), AntennaBElement);
		
		for(int i = 0; i < this.antennaBConfig.conditionList.size(); i++) {
			
			ConditionTable condition = this.antennaBConfig.conditionList.get(i);
			
			Element conditionElement = writer.writeNewField("ConditionRow", AntennaBElement).xmlElement;

			writer.writeNewField("PlmModeID", PLM_MODE_ID_FIELD_SIZE, condition.plmModeId, conditionElement);
			
			writer.writeNewField("DmdStatus", DMD_STATUS_FIELD_SIZE, condition.dmdStatus, conditionElement);
			
			writer.writeNewField("Index", INDEX_FIELD_SIZE, condition.indexNumber, conditionElement);
		}
	
	
		// Closes the DataLength span after antenna B's last row.
		writer.removeSizeCounter(payloadDataLength);
	}

	@Override
	public void checkValidity(Validator validator, Sensor sensor) {
		
	}

	@Override
	public ConfigurationPayload clone() {
		return new DynamicSarConfigurationPayload(this);
	}

	@Override
	public String getConfigurationFormatString() {
		return CALIBRATION_FORMAT_STRING; 
	}

	@Override
	public String getConfigurationDataString() {
		return "";
	}

	@Override
	public boolean controllsBusData() {
		return false;
	}

	@Override
	public boolean controllsGpioData() {
		return false;
	}

}
