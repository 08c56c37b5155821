package galveRen;

import java.io.File;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Logs the changes made to the PDT during a flow (for example a PDT format upgrade).
 * The entries of the current flow are kept until the flow ends and can be exported to a file.
 */
public class Logger {
	public enum LogLevel {
		INFO,
		WARNING,
		ERROR
	}
	
	public enum Flow {
		PDT_FORMAT_UPGRADE
	}
	
	/**The columns of the exported log; OR their values to select the columns to export.*/
	public enum Column {
		DATE,
		LOG_LEVEL,
		COMPONENT,
		MESSAGE;
		
		public int value() {
			return 1 << ordinal();
		}
	}
	
	private static class Entry {
		Date _date = new Date();
		LogLevel _level;
		String _component;
		String _message;
	}
	
	private static Logger _instance = null;
	
	private ArrayList<Entry> _entries = new ArrayList<Entry>();
	
	private Logger() {
	}
	
	public static Logger instance() {
		if (_instance == null) {
			_instance = new Logger();
		}
		return _instance;
	}
	
	/**
	 * Starts a flow: the entries logged until now are dropped.
	 * @param flow - the flow that starts.
	 */
	public void setFlow(Flow flow) {
		_entries.clear();
	}
	
	/**Ends the current flow and drops its entries.*/
	public void endFlow() {
		_entries.clear();
	}
	
	public void log(String message) {
		log(LogLevel.INFO, null, message);
	}
	
	public void log(IComponent component, String message) {
		log(LogLevel.INFO, component, message);
	}
	
	public void log(LogLevel level, IComponent component, String message) {
		Entry entry = new Entry();
		entry._level = level;
		entry._component = component != null ? component.toString() : "";
		entry._message = message;
		_entries.add(entry);
	}
	
	/**
	 * Writes the entries of the current flow to a file, one line per entry, the columns separated by tabs.
	 * @param file - the file to write.
	 * @param columnMask - the columns to write (OR of {@link Column#value()}).
	 */
	public void exportToFile(File file, int columnMask) throws Exception {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try (PrintWriter writer = new PrintWriter(file)) {
			for (Entry entry : _entries) {
				ArrayList<String> columns = new ArrayList<String>();
				if ((columnMask & Column.DATE.value()) != 0) columns.add(dateFormat.format(entry._date));
				if ((columnMask & Column.LOG_LEVEL.value()) != 0) columns.add(entry._level.toString());
				if ((columnMask & Column.COMPONENT.value()) != 0) columns.add(entry._component);
				if ((columnMask & Column.MESSAGE.value()) != 0) columns.add(entry._message);
				writer.println(String.join("\t", columns));
			}
		}
	}
}
