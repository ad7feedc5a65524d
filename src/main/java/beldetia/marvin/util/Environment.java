package beldetia.marvin.util;

import beldetia.common.util.BasicEnvironment;
import beldetia.marvin.modules.win.ole.MarvinOleServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.StringTokenizer;

/**
 * Platform checks used to decide admin rights and which OLE integration features are available;
 * the skin flag is a process-wide setting.
 */
public class Environment extends BasicEnvironment {

	private static boolean isSkinEnabled = false;

	/**
	 * Checks the administrator rights for all platforms.
	 * Windows: checks whether the system32 directory found on the
	 * java.library.path is writeable. Otherwise (or if no such directory
	 * is found) checks whether the java.home directory is writeable.
	 */

	public static synchronized boolean isAdmin() {
		// Stays false unless the probe file is written, so any IO or security failure reports no
		// admin rights.
		boolean b = false;
		try {
			File dir = null;
			if (isWindows()) {
				String jlibpath = System.getProperty("java.library.path");
				StringTokenizer st = new StringTokenizer(jlibpath, System.getProperty("path.separator"));
				while (st.hasMoreTokens()) {
					String s = st.nextToken();
					String lws = s.toLowerCase();
					// Both the plain and the trailing-backslash forms of the path entry are
					// accepted; only the first match is probed.
					if (lws.endsWith("\\system32") || lws.endsWith("\\system32\\")) {
						dir = new File(s);
						break;
					}
				}
			}
			// Non-Windows platforms, or Windows without a system32 entry, fall back to java.home.
			if (dir == null) {
				dir = new File(System.getProperty("java.home"));
			}
			if (dir.exists() && dir.isDirectory()) {
				// Creating a file proves write access; a directory may report writable while
				// creation is still refused.
				File f = new File(dir, ".beldetia-writecheck.tmp");
				FileOutputStream fout = new FileOutputStream(f);
				fout.write(0);
				fout.close();
				// The probe file is written and then removed, so a successful check leaves nothing
				// behind.
				f.delete();
				b = true;
			}
		} catch (IOException | SecurityException e) {
			// ignore
		}
		return b;
	}

	public static synchronized void setSkinEnabled(boolean b) {
		isSkinEnabled = b;
	}

	public static boolean isSkinEnabled() {
		return isSkinEnabled;
	}

	public static boolean isOLECopyPlatform() {
		if (isWindows()) {
			return true;
		}
		return false;
	}

	/**
	 *
	 * @return true only if OS is Windows and the Marvin document CLSID is available.
	 */
	public static boolean isOLESupported() {
		// Needs both Windows and a registered document CLSID; a null CLSID means no OLE support.
		return isOLECopyPlatform() && MarvinOleServer.getMarvinDocClsid() != null;
	}

	public static boolean isOLEServerPlatform() {
		return isWindows() && isMarvinInJar();
	}

}
