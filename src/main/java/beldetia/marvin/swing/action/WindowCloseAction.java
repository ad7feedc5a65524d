package beldetia.marvin.swing.action;

import beldetia.marvin.swing.MAction;
import beldetia.marvin.util.SwingUtil;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ResourceBundle;

/**
 * Hides a window on the command key plus W and then tells an optional listener that the window is
 * closing.
 */
public class WindowCloseAction extends MAction {

    private Window window;
    private final WindowListener listener;

    public WindowCloseAction(final ResourceBundle resources, final Window window, final WindowListener listener) {
        super("close", resources.getString("close"), SwingUtil.getCommandKeyStroke(KeyEvent.VK_W));
        this.window = window;
        this.listener = listener;
    }

    @Override
    protected void doAction(final ActionEvent ev) {
        // Window and listener may each be null; each step is skipped on its own.
        if(this.window != null) {
            this.window.setVisible(false);
        }

        /* maybe if the listener is an inner class of the window, this is not neccessary? anyway, it cannot harm */
        if(this.listener != null) {
            // The event id is 0, not WINDOW_CLOSING, so listeners must not branch on the id. The
            // source is an unshown placeholder window if no window is set.
            final WindowEvent wev = new WindowEvent(this.window != null ? this.window : new Window((Window) null), 0);
            this.listener.windowClosing(wev);
        }
    }

    /**
     * Replaces the window that this action hides, so the same action can be reused.
     */
    public void setWindow(final Window window) {
        this.window = window;
    }

}
