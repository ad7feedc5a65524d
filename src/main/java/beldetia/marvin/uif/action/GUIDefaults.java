package beldetia.marvin.uif.action;

import beldetia.common.util.BasicEnvironment;

/**
 * Platform defaults of menus: macOS shows neither menu icons nor mnemonics.
 */
public final class GUIDefaults {

    private GUIDefaults() {
    }

    public static boolean getDefaultMenuIconVisible() {
        return !BasicEnvironment.isMacOs();
    }

    public static boolean getDefaultMnemonicVisible() {
        return !BasicEnvironment.isMacOs();
    }
}
