package beldetia.marvin.common.swing.modules;

import beldetia.marvin.common.swing.AboutDialog;

import java.awt.Window;

import javax.swing.JOptionPane;

/**
 * "About" dialog showing the program's name and version and the Java runtime it runs on.
 */
public class AboutDialogImpl implements AboutDialog {

    private Window parent;
    private String programName = "";
    private String version = "";

    @Override
    public void setParent(Window parent) {
        this.parent = parent;
    }

    @Override
    public void setProgramName(String name) {
        this.programName = name;
    }

    @Override
    public void setVersion(String version) {
        this.version = version;
    }

    String getText() {
        return programName + " " + version + "\nJava " + System.getProperty("java.version")
                + " (" + System.getProperty("java.vendor") + ")";
    }

    @Override
    public void show() {
        JOptionPane.showMessageDialog(parent, getText(), "About " + programName,
                JOptionPane.INFORMATION_MESSAGE);
    }
}
