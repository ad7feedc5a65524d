/*
 * Hands out the one shared logger named "beldetia.standardizer", used by the factory.
 */
package beldetia.standardizer;

import java.util.logging.Logger;

public class StandardizerLogger {
	
	private static final Logger logger = Logger.getLogger("beldetia.standardizer");
	
	public static Logger getLogger(){
		return logger;
	}
}
