package beldetia.marvin.uif.util.swing;

import java.awt.Component;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Error dialog showing an exception's message, with its stack trace in a scrollable area.
 */
public final class ExceptionDialog {

    private ExceptionDialog() {
    }

    public static void showErrorDialog(Component parent, String title, Throwable exception) {
        StringWriter trace = new StringWriter();
        exception.printStackTrace(new PrintWriter(trace));
        JTextArea details = new JTextArea(trace.toString(), 12, 60);
        details.setEditable(false);
        Object[] message = {exception.getMessage(), new JScrollPane(details)};
        JOptionPane.showMessageDialog(parent, message, title, JOptionPane.ERROR_MESSAGE);
    }
}
