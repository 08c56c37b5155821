/*
 * Holds one calibration payload: three axis offsets, a 3x3 integer scaling matrix with the scale
 * factor that divides it, a packed axis mapping, and raw vendor bytes. The binary constructor
 * reads these fields through BinReader in a fixed order and widths, and writeToPdt writes them
 * back in the same order and widths through BinWriter. setDataFromXalibrationXML fills the same
 * fields from a different XML layout. The axis mapping is held twice, as an int of nine 2-bit
 * fields and as a table keyed "XX".."ZZ", and the two setAxisMapping overloads rebuild one from
 * the other. checkValidity tests the matrix and the mapping with Jama and reports critical issues
 * whose fixers open a GeneralCalibrationEditor on this payload.
 */
package galveRen.payloads.calibrations;

import Jama.Matrix;

import binTools.BinReader;
import binTools.BinWriter;
import binTools.Common;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import galveRen.CalibrationParser;
import galveRen.DataStore;
import galveRen.Sensor;
import galveRen.exceptions.FeatureNotSupportedYetException;
import galveRen.gui.calibration.GeneralCalibrationEditor;
import galveRen.validation.Fixer;
import galveRen.validation.Issue;
import galveRen.validation.Validator;

/**
 * Represents the most common type of calibration payload, which includes information such as
 * offset, scaling matrix, axis mapping etc.
 *
 */
public class GeneralCalibrationPayload extends CalibrationPayload {

    /**
     * Calibration type ID of this payload
     */
    public static final int CALIBRATION_TYPE = 0;

    /**
     * Specifies the latest version of format id associated with this calibration type
     */
    public static final int LATEST_FORMAT_ID = 0;

    public static final String CALIBRATION_FORMAT_STRING = "Intel 3D Motion Sensor Calibration";

    /**
     * Returned by getCalibrationDataString.
     */
    private static final String CALIBRATION_DATA_STRING = "Relevant data";

    /**
     * The maximum allowed value of each cell in a matrix
     */
    public static final int MATRIX_CELL_ABS_MAX_VALUE = 10;

    /**
     * The number of bytes that represent a single decimal value of the scaling matrix
     */
    private static final double SCALE_FACTOR_SIZE = 2;

    /**
     * The maximum value for a single decimal value of the scaling matrix
     */
    private static final double SCALE_FACTOR_MAX_VALUE = Math.pow(2, 8 * SCALE_FACTOR_SIZE - 1) - 1;

    /**
     * Version of the calibration payload data
     */
    private int _version = 0;

    /**
     * Represents the version of the current format and can be increased to
     * offer a different format of the calibration data
     */
    private int _formatID = 0;

    /**
     * Hashmap representing the offset on each axis
     */
    private HashMap<String, Integer> _offset = new HashMap<String, Integer>();

    /**
     * Hashmap representing the scaling matrix
     */
    private HashMap<String, Integer> _matrix = new HashMap<String, Integer>();

    /**
     * Scaling factor of Matrix : each element is value/scaleFactor
     */
    private int _scaleFactor;

    /**
     * Represent the axis mapping of each axis
     */
    private int _axisMapping;

    /**
     * Map representing the axis mapping of the sensor
     */
    private HashMap<String, Integer> _axisMappingTable = new HashMap<String, Integer>();

    /**
     * Vendor-defined data
     */
    private ArrayList<Byte> _vendorDefinedData = new ArrayList<Byte>();

    /**
     * Leaves every map and the vendor list empty and the scale factor and packed mapping at 0.
     * getFractionalMatrix treats that 0 scale factor as 1, and writeToPdt writes 0 for every
     * missing key.
     */
    public GeneralCalibrationPayload() {
    }

    /**
     * Copy constructor, used to create a clone of an instance
     */
    public GeneralCalibrationPayload(GeneralCalibrationPayload other) {
        // Each map and the vendor list is refilled entry by entry into this instance's own
        // containers, so later puts on the clone do not reach the original. The Integer and Byte
        // values are immutable, so sharing them is harmless.
        super(other);

        _formatID = other._formatID;
        _version = other._version;
        for(String key : other._offset.keySet()) {
            _offset.put(key, other._offset.get(key));
        }
        for(String key : other._matrix.keySet()) {
            _matrix.put(key, other._matrix.get(key));
        }
        _scaleFactor = other._scaleFactor;
        _axisMapping = other._axisMapping;
        for(String key : other._axisMappingTable.keySet()) {
            _axisMappingTable.put(key, other._axisMappingTable.get(key));
        }
        for(Byte value : other._vendorDefinedData) {
            _vendorDefinedData.add(value);
        }
    }

    /**
     * Consumes the payload in the same order and widths that writeToPdt emits: a 1-byte Version,
     * three 4-byte offsets, nine 2-byte matrix cells and a 2-byte ScaleFactor, a 4-byte
     * AxisMapping, a 2-byte VendorDefinedSize, then that many bytes. FormatId arrives as a
     * parameter rather than being read here.
     */
    public GeneralCalibrationPayload(int formatId, BinReader reader, Node payloadXmlNode)
            throws FeatureNotSupportedYetException {
        super(payloadXmlNode);

        _formatID = formatId;
        // Any formatId above LATEST_FORMAT_ID, which is currently 0, throws before another field
        // is consumed from the reader.
        if(_formatID > LATEST_FORMAT_ID) { //General Calibration of version formatId is not supported yet
            throw new FeatureNotSupportedYetException(this);
        }

        _version = reader.readNewField("Version", 1, false, payloadXmlNode).value;

        // The call without a width is used only for its xmlElement, which becomes the parent
        // element of the Offset, Matrix and AxisMapping groups below.
        Element scalingElement = reader.readNewField("Scaling", payloadXmlNode).xmlElement;

        Element offsetElement = reader.readNewField("Offset", scalingElement).xmlElement;
        _offset.put("OffsetX", reader.readNewField("OffsetX", 4, true, offsetElement).value);
        _offset.put("OffsetY", reader.readNewField("OffsetY", 4, true, offsetElement).value);
        _offset.put("OffsetZ", reader.readNewField("OffsetZ", 4, true, offsetElement).value);

        Element matrixElement = reader.readNewField("Matrix", scalingElement).xmlElement;
        _matrix.put("Mat11", reader.readNewField("Mat11", 2, true, matrixElement).value);
        _matrix.put("Mat12", reader.readNewField("Mat12", 2, true, matrixElement).value);
        _matrix.put("Mat13", reader.readNewField("Mat13", 2, true, matrixElement).value);
        _matrix.put("Mat21", reader.readNewField("Mat21", 2, true, matrixElement).value);
        _matrix.put("Mat22", reader.readNewField("Mat22", 2, true, matrixElement).value);
        _matrix.put("Mat23", reader.readNewField("Mat23", 2, true, matrixElement).value);
        _matrix.put("Mat31", reader.readNewField("Mat31", 2, true, matrixElement).value);
        _matrix.put("Mat32", reader.readNewField("Mat32", 2, true, matrixElement).value);
        _matrix.put("Mat33", reader.readNewField("Mat33", 2, true, matrixElement).value);

        // The scale factor sits in the Matrix group directly after the nine cells. It must keep
        // that position to match writeToPdt.
        setScaleFactor(reader.readNewField("ScaleFactor", 2, true, matrixElement).value);

        Element axisMappingElement = reader.readNewField("AxisMapping", scalingElement).xmlElement;
        // The table is then unpacked from this int the same way setAxisMapping(int) does it. Index
        // i reads bits 2i and 2i+1, so XX comes from the lowest two bits and ZZ from bits 16-17.
        _axisMapping = reader.readNewField("AxisMapping", 4, true, axisMappingElement).value;
        _axisMappingTable.put("XX", getAxisMappingValue(0));
        _axisMappingTable.put("XY", getAxisMappingValue(1));
        _axisMappingTable.put("XZ", getAxisMappingValue(2));
        _axisMappingTable.put("YX", getAxisMappingValue(3));
        _axisMappingTable.put("YY", getAxisMappingValue(4));
        _axisMappingTable.put("YZ", getAxisMappingValue(5));
        _axisMappingTable.put("ZX", getAxisMappingValue(6));
        _axisMappingTable.put("ZY", getAxisMappingValue(7));
        _axisMappingTable.put("ZZ", getAxisMappingValue(8));

        // These XML comments only show the decoded mapping to a reader of the output. No data is
        // taken back from them.
        reader.addComment("XX=" + _axisMappingTable.getOrDefault("XX", 0), axisMappingElement);
        reader.addComment("XY=" + _axisMappingTable.getOrDefault("XY", 0), axisMappingElement);
        reader.addComment("XZ=" + _axisMappingTable.getOrDefault("XZ", 0), axisMappingElement);
        reader.addComment("YX=" + _axisMappingTable.getOrDefault("YX", 0), axisMappingElement);
        reader.addComment("YY=" + _axisMappingTable.getOrDefault("YY", 0), axisMappingElement);
        reader.addComment("YZ=" + _axisMappingTable.getOrDefault("YZ", 0), axisMappingElement);
        reader.addComment("ZX=" + _axisMappingTable.getOrDefault("ZX", 0), axisMappingElement);
        reader.addComment("ZY=" + _axisMappingTable.getOrDefault("ZY", 0), axisMappingElement);
        reader.addComment("ZZ=" + _axisMappingTable.getOrDefault("ZZ", 0), axisMappingElement);

        // The size field tells readBytes exactly how many raw bytes follow. A size of 0 leaves the
        // vendor list empty.
        int vendorDefSize = reader.readNewField("VendorDefinedSize", 2, false, payloadXmlNode).value;
        byte[] venDefinedData = reader.readBytes(vendorDefSize, "VendorDefinedData", (Element)
                payloadXmlNode);
        for(Byte boxedByte : venDefinedData) {
            _vendorDefinedData.add(boxedByte);
        }
    }

    /**
     * Compare a general calibration payload with another object
     *
     * @param obj Another general calibration payload
     * @return Whether both objects are equal
     */
    @Override
    public boolean equals(Object obj) {
        if(obj == null || !(obj instanceof GeneralCalibrationPayload)) {
            return false;
        }
        GeneralCalibrationPayload other = (GeneralCalibrationPayload) obj;
        // Compares only the fields declared in this class. HashMap.equals ignores insertion order,
        // while ArrayList.equals requires the vendor bytes in the same order.
        if(_formatID == other._formatID &&
                _version == other._version &&
                ((_offset == null && other._offset == null) || (_offset != null && _offset.equals(other._offset))) &&
                ((_matrix == null && other._matrix == null) || (_matrix != null && _matrix.equals(other._matrix))) &&
                (_scaleFactor == other._scaleFactor) &&
                (_axisMapping == other._axisMapping) &&
                ((_axisMappingTable == null && other._axisMappingTable == null) ||
                        (_axisMappingTable != null && _axisMappingTable.equals(other
                                ._axisMappingTable))) &&
                ((_vendorDefinedData == null && other._vendorDefinedData == null) || (_vendorDefinedData != null
                        && _vendorDefinedData
                        .equals(other._vendorDefinedData)))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Clones the current instance of the given object and returns its clone
     *
     * @return A copy of the given object and all of its values
     */
    @Override
    public GeneralCalibrationPayload clone() {
        // Goes through the copy constructor, so the clone gets its own maps and vendor list.
        return new GeneralCalibrationPayload(this);
    }

    /**
     * Writes the general calibration payload data to the given xml element
     *
     * @param writer writer object
     * @param parent Pdt xml element
     */
    @Override
    public void writeToPdt(BinWriter writer, Element parent) {
        // The base class writes its part first, and the payload fields follow it.
        super.writeToPdt(writer, parent);

        // DataLength is written as 0 and registered with addSizeCounter. It is released by
        // removeSizeCounter at the end of the method, so every field written below falls between
        // the two calls; keep new fields inside that bracket.
        Common.Field payloadDataLength = writer.writeNewField("DataLength", 2, 0, parent);
        writer.addSizeCounter(payloadDataLength);
        // FormatId is written here, but the binary constructor takes it as a parameter, so whoever
        // reads it must pass it into that constructor.
        writer.writeNewField("FormatId", 1, _formatID, parent);
        writer.writeNewField("Version", 1, _version, parent);
        Element scalingElement = writer.writeNewField("Scaling", parent).xmlElement;
        Element offsetElement = writer.writeNewField("Offset", scalingElement).xmlElement;
        // getOrDefault writes 0 for any missing key, so a default-constructed payload still
        // produces every field at its fixed width.
        writer.writeNewField("OffsetX", 4, _offset.getOrDefault("OffsetX", 0), offsetElement);
        writer.writeNewField("OffsetY", 4, _offset.getOrDefault("OffsetY", 0), offsetElement);
        writer.writeNewField("OffsetZ", 4, _offset.getOrDefault("OffsetZ", 0), offsetElement);
        Element matrixElement = writer.writeNewField("Matrix", scalingElement).xmlElement;
        writer.writeNewField("Mat11", 2, _matrix.getOrDefault("Mat11", 0), matrixElement);
        writer.writeNewField("Mat12", 2, _matrix.getOrDefault("Mat12", 0), matrixElement);
        writer.writeNewField("Mat13", 2, _matrix.getOrDefault("Mat13", 0), matrixElement);
        writer.writeNewField("Mat21", 2, _matrix.getOrDefault("Mat21", 0), matrixElement);
        writer.writeNewField("Mat22", 2, _matrix.getOrDefault("Mat22", 0), matrixElement);
        writer.writeNewField("Mat23", 2, _matrix.getOrDefault("Mat23", 0), matrixElement);
        writer.writeNewField("Mat31", 2, _matrix.getOrDefault("Mat31", 0), matrixElement);
        writer.writeNewField("Mat32", 2, _matrix.getOrDefault("Mat32", 0), matrixElement);
        writer.writeNewField("Mat33", 2, _matrix.getOrDefault("Mat33", 0), matrixElement);
        writer.writeNewField("ScaleFactor", 2, _scaleFactor, matrixElement);
        Element axisMappingElement = writer.writeNewField("AxisMapping", scalingElement).xmlElement;
        writer.writeNewField("AxisMapping", 4, _axisMapping, axisMappingElement);
        // Like the reader side, these comments show the decoded table next to the packed value.
        // They are taken from _axisMappingTable, not recomputed from _axisMapping.
        writer.addComment("XX=" + _axisMappingTable.getOrDefault("XX", 0), axisMappingElement);
        writer.addComment("XY=" + _axisMappingTable.getOrDefault("XY", 0), axisMappingElement);
        writer.addComment("XZ=" + _axisMappingTable.getOrDefault("XZ", 0), axisMappingElement);
        writer.addComment("YX=" + _axisMappingTable.getOrDefault("YX", 0), axisMappingElement);
        writer.addComment("YY=" + _axisMappingTable.getOrDefault("YY", 0), axisMappingElement);
        writer.addComment("YZ=" + _axisMappingTable.getOrDefault("YZ", 0), axisMappingElement);
        writer.addComment("ZX=" + _axisMappingTable.getOrDefault("ZX", 0), axisMappingElement);
        writer.addComment("ZY=" + _axisMappingTable.getOrDefault("ZY", 0), axisMappingElement);
        writer.addComment("ZZ=" + _axisMappingTable.getOrDefault("ZZ", 0), axisMappingElement);
        // The size is taken from the current list so that the byte count read back by the
        // constructor matches exactly.
        writer.writeNewField("VendorDefinedSize", 2, _vendorDefinedData.size(), parent);
        writer.writerBinaryField("VendorDefinedData", _vendorDefinedData, parent);

        writer.removeSizeCounter(payloadDataLength);
    }

    /**
     * Sets the payload data from the xalibration XML
     *
     * @param calibrationData The calibration data nodes
     * @throws NumberFormatException if a numeric value is corrupted
     */
    public void setDataFromXalibrationXML(Element calibrationData) {
        // Reads axis mapping, matrix with scale factor, offsets and optional vendor bytes from
        // named child elements, in that order. Version and format ID are left untouched. Each
        // numeric parse failure is logged and rethrown, and any step already completed stays
        // applied.
        Element axisMappingElement = (Element) DataStore.getChildNodeByName(calibrationData, "AxisMapping");
        // The table is collected in full before anything is stored, so a bad mapping value leaves
        // the current mapping unchanged.
        HashMap<String, Integer> axisMappingTable = new HashMap<>();
        try {
            // Integer.valueOf accepts only plain integer text, so text such as "1.0" or " 1"
            // throws NumberFormatException.
            axisMappingTable.put("XX", Integer.valueOf(DataStore.getChildNodeByName(axisMappingElement, "XX")
                    .getTextContent()));
            axisMappingTable.put("XY", Integer.valueOf(DataStore.getChildNodeByName(axisMappingElement, "XY")
                    .getTextContent()));
            axisMappingTable.put("XZ", Integer.valueOf(DataStore.getChildNodeByName(axisMappingElement, "XZ")
                    .getTextContent()));
            axisMappingTable.put("YX", Integer.valueOf(DataStore.getChildNodeByName(axisMappingElement, "YX")
                    .getTextContent()));
            axisMappingTable.put("YY", Integer.valueOf(DataStore.getChildNodeByName(axisMappingElement, "YY")
                    .getTextContent()));
            axisMappingTable.put("YZ", Integer.valueOf(DataStore.getChildNodeByName(axisMappingElement, "YZ")
                    .getTextContent()));
            axisMappingTable.put("ZX", Integer.valueOf(DataStore.getChildNodeByName(axisMappingElement, "ZX")
                    .getTextContent()));
            axisMappingTable.put("ZY", Integer.valueOf(DataStore.getChildNodeByName(axisMappingElement, "ZY")
                    .getTextContent()));
            axisMappingTable.put("ZZ", Integer.valueOf(DataStore.getChildNodeByName(axisMappingElement, "ZZ")
                    .getTextContent()));
        } catch(NumberFormatException e) {
            System.err.println("Corrupted axis mapping information");
            throw e;
        }
        // Packs the table and adopts it. A value other than -1, 0 or 1 makes getValueOfAxisMapping
        // throw a RuntimeException at this point.
        setAxisMapping(axisMappingTable);

        Node matrixElement = DataStore.getChildNodeByName(calibrationData, "Matrix");
        try {
            // Cells go straight into _matrix, so if a later cell fails to parse, the cells before
            // it, and the mapping set above, are already replaced.
            _matrix.put("Mat11", Integer.valueOf(DataStore.getChildNodeByName(matrixElement, "Mat11").getTextContent()));
            _matrix.put("Mat12", Integer.valueOf(DataStore.getChildNodeByName(matrixElement, "Mat12").getTextContent()));
            _matrix.put("Mat13", Integer.valueOf(DataStore.getChildNodeByName(matrixElement, "Mat13").getTextContent()));
            _matrix.put("Mat21", Integer.valueOf(DataStore.getChildNodeByName(matrixElement, "Mat21").getTextContent()));
            _matrix.put("Mat22", Integer.valueOf(DataStore.getChildNodeByName(matrixElement, "Mat22").getTextContent()));
            _matrix.put("Mat23", Integer.valueOf(DataStore.getChildNodeByName(matrixElement, "Mat23").getTextContent()));
            _matrix.put("Mat31", Integer.valueOf(DataStore.getChildNodeByName(matrixElement, "Mat31").getTextContent()));
            _matrix.put("Mat32", Integer.valueOf(DataStore.getChildNodeByName(matrixElement, "Mat32").getTextContent()));
            _matrix.put("Mat33", Integer.valueOf(DataStore.getChildNodeByName(matrixElement, "Mat33").getTextContent()));

            setScaleFactor(Integer.valueOf(DataStore.getChildNodeByName(matrixElement, "ScaleFactor").getTextContent()));
        } catch(NumberFormatException e) {
            System.err.println("Corrupted matrix information");
            throw e;
        }

        Node offsetElement = DataStore.getChildNodeByName(calibrationData, "Offset");
        try {
            _offset.put("OffsetX", Integer.valueOf(DataStore.getChildNodeByName(offsetElement, "OffsetX").getTextContent()));
            _offset.put("OffsetY", Integer.valueOf(DataStore.getChildNodeByName(offsetElement, "OffsetY").getTextContent()));
            _offset.put("OffsetZ", Integer.valueOf(DataStore.getChildNodeByName(offsetElement, "OffsetZ").getTextContent()));
        } catch(NumberFormatException e) {
            System.err.println("Corrupted offset information");
            throw e;
        }

        // getElementsByTagName searches all descendants, so this checks only that some VendorData
        // element exists below. The direct child is then looked up and tested for null separately.
        if(calibrationData.getElementsByTagName("VendorData").getLength() > 0) {
            try {
                Element dataElement = (Element) DataStore.getChildNodeByName(calibrationData, "VendorData");
                // The existing vendor bytes are cleared only when a VendorData child is actually
                // found. Otherwise they are kept as they were.
                if(dataElement != null) {
                    ArrayList<Byte> vendorData = CalibrationParser.getBinaryData(dataElement);
                    _vendorDefinedData.clear();
                    for(Byte b : vendorData) {
                        _vendorDefinedData.add(b);
                    }
                }
            } catch(Exception e) {
                System.err.println("Corrupted vendor data");
                // Any failure while decoding the vendor bytes, not only a number format error, is
                // wrapped in a RuntimeException.
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Checks that no column and no row of the axis mapping matrix has an absolute sum greater than 1
     *
     * @param axisMappingMatrix 3x3 axis mapping matrix
     * @return Whether the axis mapping matrix is valid
     */
    public static boolean isValidAxisMapping(Matrix axisMappingMatrix) {
        // norm1 is the largest absolute column sum and normInf is the largest absolute row sum.
        // The identity matrix gives 1 and 1 and passes, while a row holding 1 and -1 sums to 2 and
        // fails. Only these sums are bounded.
        if(axisMappingMatrix.norm1() > 1 || axisMappingMatrix.normInf() > 1) {
            return false;
        }
        return true;
    }

    /**
     * Checks whether the determinant of given scaling matrix is very low, in
     * which case the scaling matrix is irreversible
     *
     * @param scalingMatrix 3x3 scaling matrix
     * @return Whether scaling matrix determinant is above 0.1
     */
    public static boolean isValidScalingMatrix(Matrix scalingMatrix) {
        // The determinant must be strictly above 0.1, so negative determinants fail too. For
        // example, diag(0.4, 0.5, 0.5) has determinant 0.1 and fails, while the identity matrix
        // has 1 and passes.
        if(scalingMatrix.det() <= 0.1) {
            return false;
        }
        return true;
    }

    /**
     * Returns the scaling matrix value divided by the scaling factor, in a hashmap.
     *
     * @return Fractional matrix
     */
    public HashMap<String, Double> getFractionalMatrix() {
        // Each stored integer is divided by the scale factor, so Mat11 = 16384 with scale factor
        // 16384 gives 1.0. A scale factor of 0 is replaced by 1 to avoid dividing by zero.
        HashMap<String, Double> matrix = new HashMap<>();
        double scaleFactor = (_scaleFactor != 0) ? _scaleFactor : 1;
        for(String key : _matrix.keySet()) {
            matrix.put(key, _matrix.get(key) / scaleFactor);
        }
        return matrix;
    }

    /**
     * Sets matrix of this payload into formatted values obtained from a non-integer matrix
     *
     * @param matrix Float matrix
     */
    public void setFractionalMatrix(HashMap<String, Double> matrix) {
        // Picks the largest scale factor that keeps every rounded cell within a signed 16-bit
        // value (SCALE_FACTOR_MAX_VALUE, which is 32767). The divider is at least 1 so that small
        // matrices still get a large factor.
        double maxAbsVal = -Double.MAX_VALUE;
        for(String key : matrix.keySet()) {
            double value = Math.abs(matrix.get(key));
            if(value > maxAbsVal) {
                maxAbsVal = value;
            }
        }
        double divider = Math.max(1, maxAbsVal);
        // For a largest magnitude of 1.0, this gives floor(32766.5) = 32766, and 0.5 then stores
        // as 16383. For 2.5, it gives floor(32765.75 / 2.5) = 13106, and 2.5 stores as 32765.
        // Subtracting divider/2 keeps the rounded largest cell at or below 32767.
        _scaleFactor = (int) Math.floor((SCALE_FACTOR_MAX_VALUE - (divider / 2)) / divider);
        // Only keys present in the argument are overwritten; other cells keep their old integers
        // under the new factor. An empty map still sets the factor to 32766.
        for(String key : matrix.keySet()) {
            _matrix.put(key, (int) Math.round(matrix.get(key) * _scaleFactor));
        }
    }

    /**
     * Returns value of a single axis mapping field
     *
     * @param i Index (0-8) of the axis mapping field
     * @return Value of the axis mapping field
     */
    private int getAxisMappingValue(int i) {
        // Isolates the 2-bit field at bits 2i and 2i+1. Patterns 0 and 1 map to themselves, 2
        // gives (-2) % 2 = 0, and 3 gives (-3) % 2 = -1, because Java's remainder keeps the sign
        // of the dividend. For example, _axisMapping = 48 with i = 2 yields 3 and therefore -1.
        int val = (_axisMapping & (3 << (i * 2))) >> (i * 2);
        if(val > 1) {
            return (-1 * val) % 2;
        }
        return val;
    }

    /**
     * Gets offset
     */
    public HashMap<String, Integer> getOffset() {
        // Returns the live map, so callers that change it change this payload directly.
        return _offset;
    }

    /**
     * Sets offset
     *
     * @param offset New offset
     */
    public void setOffset(HashMap<String, Integer> offset) {
        // Stores the caller's map itself rather than a copy.
        this._offset = offset;
    }

    /**
     * Gets matrix
     */
    public HashMap<String, Integer> getMatrix() {
        return _matrix;
    }

    /**
     * Sets matrix
     *
     * @param matrix New matrix
     */
    public void setMatrix(HashMap<String, Integer> matrix) {
        // Stores the caller's map itself. getFractionalMatrix and checkValidity read whatever it
        // holds, and writeToPdt writes 0 for any key it lacks.
        this._matrix = matrix;
    }

    /**
     * Gets axis mapping table
     */
    public HashMap<String, Integer> getAxisMappingTable() {
        return _axisMappingTable;
    }

    /**
     * Sets axis mapping table
     *
     * @param axisMappingTable New axis mapping table
     */
    public void setAxisMappingTable(HashMap<String, Integer> axisMappingTable) {
        // Replaces only the table. writeToPdt writes the AxisMapping field from _axisMapping,
        // which this leaves as it was, while checkValidity and the XML comments read the table.
        _axisMappingTable = axisMappingTable;
    }

    /**
     * Gets scale factor
     */
    public int getScaleFactor() {
        return _scaleFactor;
    }

    /**
     * Sets scale factor
     *
     * @param scaleFactor New scale factor
     */
    public void setScaleFactor(int scaleFactor) {
        // No range is checked here. Values are stored in 2 bytes by writeToPdt, and 0 is read as 1
        // by getFractionalMatrix.
        this._scaleFactor = scaleFactor;
    }

    /**
     * Gets axis mapping
     */
    public int getAxisMapping() {
        return _axisMapping;
    }

    /**
     * Sets axis mapping using a new binary map
     *
     * @param axisMapping New integer of value
     */
    public void setAxisMapping(int axisMapping) {
        // After storing the int, all nine table entries are regenerated from it. They are put into
        // the current table object, which may be a map a caller passed to another setter.
        this._axisMapping = axisMapping;

        _axisMappingTable.put("XX", getAxisMappingValue(0));
        _axisMappingTable.put("XY", getAxisMappingValue(1));
        _axisMappingTable.put("XZ", getAxisMappingValue(2));
        _axisMappingTable.put("YX", getAxisMappingValue(3));
        _axisMappingTable.put("YY", getAxisMappingValue(4));
        _axisMappingTable.put("YZ", getAxisMappingValue(5));
        _axisMappingTable.put("ZX", getAxisMappingValue(6));
        _axisMappingTable.put("ZY", getAxisMappingValue(7));
        _axisMappingTable.put("ZZ", getAxisMappingValue(8));
    }

    /**
     * Converts value into the two binary values of each axis mapping field
     *
     * @param value One of the three axis mapping values
     * @return String of two binary values (00,01 or 11)
     */
    private String getValueOfAxisMapping(int value) {
        // Inverse of getAxisMappingValue for the three legal values. Pattern "10" is never
        // produced here.
        switch(value) {
            case -1:
                return "11";
            case 0:
                return "00";
            case 1:
                return "01";
            default:
                throw new RuntimeException("Unxpected value of axis mapping bits");
        }
    }

    /**
     * Sets axis mapping using a new hashmap
     *
     * @param axisMappingTable New axis mapping table
     */
    public void setAxisMapping(HashMap<String, Integer> axisMappingTable) {
        // Concatenates ZZ first down to XX last, so XX lands in the lowest two bits, matching
        // index 0 of getAxisMappingValue. The identity mapping gives "010000000100000001", which
        // is 1 + 256 + 65536 = 65793. Any missing key counts as 0.
        String binaryStr = "";
        binaryStr += getValueOfAxisMapping(axisMappingTable.getOrDefault("ZZ", 0));
        binaryStr += getValueOfAxisMapping(axisMappingTable.getOrDefault("ZY", 0));
        binaryStr += getValueOfAxisMapping(axisMappingTable.getOrDefault("ZX", 0));
        binaryStr += getValueOfAxisMapping(axisMappingTable.getOrDefault("YZ", 0));
        binaryStr += getValueOfAxisMapping(axisMappingTable.getOrDefault("YY", 0));
        binaryStr += getValueOfAxisMapping(axisMappingTable.getOrDefault("YX", 0));
        binaryStr += getValueOfAxisMapping(axisMappingTable.getOrDefault("XZ", 0));
        binaryStr += getValueOfAxisMapping(axisMappingTable.getOrDefault("XY", 0));
        binaryStr += getValueOfAxisMapping(axisMappingTable.getOrDefault("XX", 0));
        // Both fields are assigned only after all nine values have been converted, so an illegal
        // value throws and leaves the old mapping intact. The result fits in 18 bits, so parseInt
        // cannot overflow.
        this._axisMappingTable = axisMappingTable;
        this._axisMapping = Integer.parseInt(binaryStr, 2);
    }

    /**
     * Gets vendor-defined data arraylist
     */
    public ArrayList<Byte> getVendorDefinedData() {
        // Returns the live list, so edits made through it change what writeToPdt and equals see.
        return _vendorDefinedData;
    }

    /**
     * Sets vendor-defined data arraylist
     *
     * @param vendorDefinedData New vendor-defined data arraylist
     */
    public void setVendorDefinedData(ArrayList<Byte> vendorDefinedData) {
        // Stores the caller's list itself, with no copy.
        this._vendorDefinedData = vendorDefinedData;
    }

    /**
     * Gets version
     *
     * @return Version
     */
    public int getVersion() {
        return _version;
    }

    /**
     * Sets version
     *
     * @param version Version
     */
    public void setVersion(int version) {
        this._version = version;
    }

    /**
     * Gets format ID
     *
     * @return Format ID
     */
    public int getFormatID() {
        return _formatID;
    }

    /**
     * Sets format ID
     *
     * @param formatID Format ID
     */
    public void setFormatID(int formatID) {
        this._formatID = formatID;
    }

    @Override
    public String getCalibrationFormatString() {
        return CALIBRATION_FORMAT_STRING;
    }

    @Override
    public String getCalibrationDataString() {
        return CALIBRATION_DATA_STRING;
    }

    /**
     * Checks whether the given general calibration is valid
     *
     * @param validator PDT file validator
     * @param sensor    Sensor where this payload is located
     */
    @Override
    public void checkValidity(Validator validator, Sensor sensor) {
        // An empty matrix map, for example from the default constructor, skips the scaling check
        // entirely. Missing cells count as 0.0.
        if (_matrix!=null && _matrix.size() > 0) {
            HashMap<String, Double> fractionValues = getFractionalMatrix();
            double[][] matrixValues = {
                    {fractionValues.getOrDefault("Mat11", 0.0), fractionValues.getOrDefault("Mat12", 0.0), fractionValues.getOrDefault("Mat13", 0.0)},
                    {fractionValues.getOrDefault("Mat21", 0.0), fractionValues.getOrDefault("Mat22", 0.0), fractionValues.getOrDefault("Mat23", 0.0)},
                    {fractionValues.getOrDefault("Mat31", 0.0), fractionValues.getOrDefault("Mat32", 0.0), fractionValues.getOrDefault("Mat33", 0.0)}
            };
            // The fractional values are tested, so the integer cells and the scale factor are
            // judged together rather than as raw integers.
            if (!isValidScalingMatrix(new Matrix(matrixValues))) {
                Issue issue = new Issue(Issue.IssueType.CRITICAL, sensor);
                issue.setMessage("The scaling and rotation matrix used in this sensor's calibration data is likely invalid.");
                issue.description = "This sensor uses an Intel-provided calibration format that makes use " +
                        "of the output of Intel's Calibration Tool to scale and rotate the sensor data. " +
                        "The values that you have provided could not have been outputted by the Calibration " +
                        "Tool, and will probably result in loss of data.";
                // Inside the anonymous Fixer, this refers to the Fixer, so the payload is captured
                // here for the editor to open.
                GeneralCalibrationPayload thisObject = this;
                issue.fixer = new Fixer(sensor, issue) {
                    @Override
                    public String getFixDescription() {
                        return "Double-click this issue to open the Calibration Modifier window, " +
                                "where you can input the correct matrix values.";
                    }

                    @Override
                    public void fix() {
                        new GeneralCalibrationEditor(null, thisObject, _sensor).open();
                    }
                };
                validator.addIssue(issue);
            }
        }
        // Each of the nine keys must be present. get returns null for a missing key, and unboxing
        // that null into a double throws NullPointerException.
        if (_axisMappingTable!=null && _axisMappingTable.size() > 0) {
            double[][] axisMapMatrixValues = {
                    {_axisMappingTable.get("XX"), _axisMappingTable.get("XY"), _axisMappingTable.get("XZ")},
                    {_axisMappingTable.get("YX"), _axisMappingTable.get("YY"), _axisMappingTable.get("YZ")},
                    {_axisMappingTable.get("ZX"), _axisMappingTable.get("ZY"), _axisMappingTable.get("ZZ")}
            };
            // The test uses only the row and column sum bounds of isValidAxisMapping, not the
            // exact zero and ±1 pattern described in the issue text.
            if (!isValidAxisMapping(new Matrix(axisMapMatrixValues))) {
                Issue issue = new Issue(Issue.IssueType.CRITICAL, sensor);
                issue.setMessage("The axis mapping matrix used in this sensor's calibration data is not valid.");
                issue.description = "This sensor uses an Intel-provided calibration format that uses a matrix to map its axes to the correct orientation. " +
                        "Each row and column in this matrix must contain two elements equal to 0 and one element equal to 1 or -1. " +
                        "If the axis mapping is not corrected, you will lose sensor data.";
                GeneralCalibrationPayload thisObject = this;
                issue.fixer = new Fixer(sensor, issue) {
                    @Override
                    public String getFixDescription() {
                        return "Double-click this issue to open the Calibration Modifier window, " +
                                "where you can correct the matrix values.";
                    }

                    @Override
                    public void fix() {
                        new GeneralCalibrationEditor(null, thisObject, _sensor).open();
                    }
                };
                validator.addIssue(issue);
            }
        }
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }
}
