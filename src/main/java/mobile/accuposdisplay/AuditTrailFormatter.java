/*
 * Formats each record as its bare message, adding no level, timestamp or line break.
 */
package mobile.accuposdisplay;

import java.util.logging.Formatter;
import java.util.logging.LogRecord;

public class AuditTrailFormatter extends Formatter {

	public AuditTrailFormatter() {
	}

	public String format(LogRecord record) {
      return record.getMessage();
	}
}
