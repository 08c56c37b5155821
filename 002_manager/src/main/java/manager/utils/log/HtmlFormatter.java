package manager.utils.log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

/**
 * Writes the log as an HTML table, one row per record: level, time and message.
 */
public class HtmlFormatter extends Formatter {

		@Override
		public String format(LogRecord rec) {
			return "<tr><td>" + rec.getLevel() + "</td><td>"
					+ new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(rec.getMillis()))
					+ "</td><td>" + formatMessage(rec) + "</td></tr>\n";
		}

		@Override
		public String getHead(Handler h) {
			return "<html><body><table border=\"1\">\n<tr><th>Level</th><th>Time</th><th>Message</th></tr>\n";
		}

		@Override
		public String getTail(Handler h) {
			return "</table></body></html>\n";
		}
}
