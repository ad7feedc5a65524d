package beldetia.structurechecker;

import java.util.logging.Logger;

/**
 * Holds the logger of the structure checker and fixer factories.
 */
public class StructureCheckerLogger {

    private static final Logger logger = Logger.getLogger("beldetia.structurechecker");

    public static Logger getLogger() {
        return logger;
    }
}
