/*
 * Sends timestamped, version-tagged text to a java.util.logging logger named accuServerLog, which
 * the constructor wires to a rotating file under external storage. getInstance keeps one shared
 * instance, so going through it attaches the file handler once. setNoLog turns log into a no-op.
 * startLogCatLogging separately clears the system log buffer and streams it to a new file.
 */
package mobile.accuposdisplay;

import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.logging.FileHandler;
import java.util.logging.Logger;

/*** This class writes log messages to a rotating file on external storage.
*/
public class AccuPOSDisplayLogger {

	
	private static String version = "";
	private Logger logger = Logger.getLogger("accuServerLog");
	/**
	 * Static, so the most recent constructor call decides which display supplies the version.
	 */
	private static AccuPOSDisplay core;

	boolean noLog = false;

	/**
	 * If setup throws IOException, the constructor returns quietly and entries go to the logger
	 * without the file handler.
	 */
	public AccuPOSDisplayLogger(AccuPOSDisplay accuPOSDisplay){
		try {	
			core = accuPOSDisplay;
			version = core.getVersion();
			
			String startPath = Environment.getExternalStorageDirectory()+"/AccuPOSDisplay";
			String logFile = startPath+File.separator+"AccuPOSDisplayLog.xml";

			File fileValue = new File(logFile);
			File dirs = fileValue.getParentFile();
			if(!dirs.exists()){
				dirs.mkdirs();
			}

			// Rotates over 5 files of at most 65536 bytes each, and appends to existing files
			// instead of truncating them.
			FileHandler handler = new FileHandler(logFile, 65536, 5, true);
			handler.setFormatter(new AuditTrailFormatter());       
			logger = Logger.getLogger("accuServerLog");
			logger.addHandler(handler);
	        log("startup of logger");

		} catch (IOException e){}
	}

	private static AccuPOSDisplayLogger thisInstance = null;

	/**
	 * The argument is used only on the first call; later calls return the cached instance
	 * unchanged.
	 */
	public static AccuPOSDisplayLogger getInstance(AccuPOSDisplay accuPOSDisplay) {
		if(thisInstance == null)
			thisInstance = new AccuPOSDisplayLogger(accuPOSDisplay);
		return thisInstance;
	}

	public void startLogCatLogging() {
		String startPath = Environment.getExternalStorageDirectory()+"/AccuPOSDisplay";
		File logDir = new File(startPath);
		File log = new File(logDir, "log_"+System.currentTimeMillis()+".log");     
		try {
			// Clearing first keeps older buffered entries out of the new file, whose name carries
			// the current time in milliseconds.
			Runtime.getRuntime().exec("logcat -c");
			Runtime.getRuntime().exec("logcat -f "+log);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void setNoLog(){
		noLog = true;
	}

	public void log(String exString){
		if(noLog)
			return;
		Date d = new Date();
		exString = "\nVersion - "+version+"\n"+d.toString()+"\n"+exString+"\n";
		logger.info(exString);
	}
}
