package beldetia.marvin.common.swing.modules;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * Shows an error or a warning message, with the details or the exception's stack trace in a
 * scrollable area. Headless, the message is printed to the error stream instead.
 */
public class ExceptionFrame {

    private final String message;
    private final String details;
    private final Throwable exception;
    private final boolean warning;
    private final Component parent;

    /**
     * @param message the message, or null to use the exception's
     * @param details the details text, or null to show the stack trace of the exception
     * @param exception the exception, or null
     * @param warning true for a warning, false for an error
     * @param parent the component the window is shown over, or null
     */
    public ExceptionFrame(String message, String details, Throwable exception, boolean warning,
            Component parent) {
        this.message = message != null ? message : exception != null ? String.valueOf(exception.getMessage()) : "";
        this.details = details;
        this.exception = exception;
        this.warning = warning;
        this.parent = parent;
    }

    private String getDetails() {
        if (details != null && !details.isEmpty() || exception == null) {
            return details;
        }
        StringWriter trace = new StringWriter();
        exception.printStackTrace(new PrintWriter(trace));
        return trace.toString();
    }

    /**
     * Shows the window later on the event dispatch thread.
     */
    public void show() {
        SwingUtilities.invokeLater(this::plainShow);
    }

    /**
     * Shows the window and waits until it is closed.
     */
    public void plainShow() {
        String text = getDetails();
        if (GraphicsEnvironment.isHeadless()) {
            System.err.println(message + (text != null && !text.isEmpty() ? "\n" + text : ""));
            return;
        }
        Object content = message;
        if (text != null && !text.isEmpty()) {
            JTextArea area = new JTextArea(text, 10, 60);
            area.setEditable(false);
            content = new Object[] {message, new JScrollPane(area)};
        }
        JOptionPane.showMessageDialog(parent, content, warning ? "Warning" : "Error",
                warning ? JOptionPane.WARNING_MESSAGE : JOptionPane.ERROR_MESSAGE);
    }
}
