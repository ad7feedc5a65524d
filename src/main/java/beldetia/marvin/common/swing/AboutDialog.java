package beldetia.marvin.common.swing;

import java.awt.Window;

/**
 * The "About" dialog of a program.
 */
public interface AboutDialog {

    void setParent(Window parent);

    void setProgramName(String name);

    void setVersion(String version);

    /**
     * Shows the dialog and waits until it is closed.
     */
    void show();
}
