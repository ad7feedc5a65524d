/*
 * Supplies the system-wide and per-user settings directories, and DEFAULT, the builder's fallback,
 * delegates both to BasicEnvironment.
 */
package beldetia.util.settings;

import beldetia.common.util.BasicEnvironment;

import java.io.File;

public interface SystemInfo {

    File getSystemSettingsDir();

    File getUserSettingsDir();

    SystemInfo DEFAULT = new SystemInfo() {

        @Override
        public File getSystemSettingsDir() {
            return BasicEnvironment.getSystemSettingsDir();
        }

        @Override
        public File getUserSettingsDir() {
            return BasicEnvironment.getUserSettingsDir();
        }
    };

}
