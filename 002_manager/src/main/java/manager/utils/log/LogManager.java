package manager.utils.log;

import java.io.IOException;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

/**
 * Static wrapper around the global JDK logger that writes text and HTML log files.
 */
public class LogManager{
		
		private static Logger logger = null;
		private static FileHandler fileTxt;
		private static SimpleFormatter formatterTxt;
		private static FileHandler fileHTML;
		private static Formatter formatterHTML;
		
		/*
			This method is used to set the logger up
		*/
		public static void setup(String logsFolder) throws SecurityException, IOException {
			
			//create file handlers
			fileTxt = new FileHandler(logsFolder+"/log.txt");
			// FileHandler truncates rather than appends by default, so each setup starts both
			// files afresh.
			fileHTML = new FileHandler(logsFolder+"/log.html");
			
		    // Each setup call adds another pair of handlers to this same global logger.
		    logger = Logger.getLogger(Logger.GLOBAL_LOGGER_NAME);
		    logger.setLevel(Level.INFO);
		    
		    //create formats
		    formatterTxt = new SimpleFormatter();
		    fileTxt.setFormatter(formatterTxt);
		    logger.addHandler(fileTxt);
		    
		    formatterHTML = new HtmlFormatter();
		    fileHTML.setFormatter(formatterHTML);
		    logger.addHandler(fileHTML);
		    
		    //Remove the console handler from the root logger
		    Logger rootLogger = Logger.getLogger("");
		    Handler[] handlers = rootLogger.getHandlers();
		    // The root logger's default handler is a ConsoleHandler. Removing it stops records
		    // propagated from the global logger from also reaching the console.
		    if (handlers[0] instanceof ConsoleHandler) {
		    	rootLogger.removeHandler(handlers[0]);
		    }
		}
		
		/*
			Logs a message with a certain level of log
		*/
		public static void log(Level logLevel, String message) {
			// Messages logged before setup are dropped.
			if (logger != null)
				log(logLevel, getCallerClassName(), getCallerMethodName(), message);
		}
		
		private static void log(Level logLevel, String sourceClass, String sourceMethod, String message) {
			logger.logp(logLevel, sourceClass, sourceMethod, message);
		}
		
		/*
			Logs a message with info level
		*/
		public static void log(String message) {
			if (logger != null)
				log(Level.INFO, getCallerClassName(), getCallerMethodName(), message);
		}
		
		/*
		 	This method is used to retrieve the Method name from where the Log 
		 	is called
		*/
		private static String getCallerMethodName() {
			// Frame 0 is getStackTrace, 1 is this method, 2 is the public log, and 3 is its
			// caller. Adding a call layer shifts this index.
			return Thread.currentThread().getStackTrace()[3].getMethodName();
		}

		/*
		 	This method is used to retrieve the Class name from where the Log 
		 	is called
		*/
		private static String getCallerClassName() { 
			return Thread.currentThread().getStackTrace()[3].getClassName();
		}
}
