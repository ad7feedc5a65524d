package beldetia.util.logging;

import java.io.File;
import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;

/**
 * This class is like the {@link java.util.logging.SimpleFormatter SimpleFormatter}
 * except that it does not print date/time and source information to the log output.
 */
public class SimplestFormatter extends SimpleFormatter {

    /**
     * A backslash separator is used here as the sign of a Windows host, which gets CRLF line
     * endings.
     */
    private final String newLine =
            File.separator.equals("\\")
            ? "\r\n"
            : "\n";

    @Override
    public String format(LogRecord logRecord) {
        // The raw message is printed without parameter substitution or localization, and a null
        // message prints as "null".
        return logRecord.getLevel() + ": " +
               logRecord.getMessage() + newLine;
    }
}
