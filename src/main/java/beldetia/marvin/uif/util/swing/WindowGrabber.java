/*
 * Cancels a popup when the user interacts with its owner window anywhere outside the popup.
 * Construction grabs the target window by listening for window, component, focus and mouse events
 * on it. It also adds a toolkit-wide AWT listener for mouse and window events, or, if the toolkit
 * refuses that with a SecurityException, per-component mouse listeners on the target's visible
 * tree, skipping the popup's root pane. A move, resize, show, hide, close or deactivation of the
 * target, or a press, release, drag or wheel event outside the popup, releases every listener and
 * then calls the subclass's cancelPopup.
 */
package beldetia.marvin.uif.util.swing;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JPopupMenu;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;

abstract class WindowGrabber extends WindowAdapter implements
		ComponentListener, AWTEventListener, MouseListener,
		MouseWheelListener, MouseMotionListener {

    private final Window target;
    /**
     * Nearest JRootPane enclosing the popup container, or null when there is none; events from
     * this pane and its subtree count as inside the popup.
     */
    private final JRootPane popupWindow;
	/**
	 * Components that got per-component listeners in fallback mode, kept so that ungrabWindow can
	 * detach exactly those.
	 */
	private List<Component> components;
    /**
     * True when the toolkit-wide listener was installed; it decides which of the two removal paths
     * ungrabWindow takes.
     */
    private boolean globalListener;

	protected WindowGrabber(Window target, Container popup) {
		this.target = target;
		// Must be assigned before grabWindow runs, because grabWindow first calls ungrabWindow,
		// which in fallback mode walks this list.
		components = new ArrayList<>(3);
        popupWindow = (JRootPane) SwingUtilities.getAncestorOfClass(
				JRootPane.class, popup);
		grabWindow();
	}

	public void grabWindow() {
		// Releasing first keeps a repeated grab from registering this object twice on the same
		// sources.
		ungrabWindow();
		target.addWindowListener(this);
		target.addComponentListener(this);
		target.addWindowFocusListener(this);
		target.addMouseListener(this);
        try {
    		Toolkit.getDefaultToolkit().addAWTEventListener(this,
    				AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK
    						| AWTEvent.WINDOW_EVENT_MASK | AWTEvent.MOUSE_WHEEL_EVENT_MASK);
            globalListener = true;

        } catch (SecurityException e) {
            // No global listener allowed: attach listeners to each component instead
            globalListener = false;
            // The fallback covers only components that are visible now; components added or shown
            // later get no listeners.
            installMouseListeners(target);
		}
	}

	public void ungrabWindow() {
		target.removeWindowListener(this);
		target.removeComponentListener(this);
		target.removeWindowFocusListener(this);
		target.removeMouseListener(this);
        if (globalListener) {
            try {
                Toolkit.getDefaultToolkit().removeAWTEventListener(this);
            } catch (SecurityException e) {

            }
		} else {
            removeMouseListeners();
        }
	}

	private void installMouseListeners(Container c) {

        Component ignore = null;

        if (c == popupWindow) {
            // Do not recurse into the popup.
            // Especially into its contentpane
            return;
        }

        // The glass pane is left out only while it has no mouse, motion or wheel listeners of its
        // own; its children are still visited, since the recursion below does not check ignore.
        if (c instanceof JRootPane) {
            // Do not attach listeners to the glass pane.
            ignore = ((JRootPane) c).getGlassPane();
            if (ignore.getMouseListeners().length > 0 ||
                ignore.getMouseMotionListeners().length > 0 ||
                ignore.getMouseWheelListeners().length > 0) {

                // We don't want to ignore the glass pane
                ignore = null;
            }
        }

        // Holds the AWT tree lock so the child list cannot change while it is read; an invisible
        // child is skipped together with its whole subtree.
        synchronized (c.getTreeLock()) {
            int ncomponents = c.getComponentCount();
            Component[] component = c.getComponents();
            for (int i = 0; i < ncomponents; i++) {
                Component comp = component[i];
                if (comp.isVisible()) {
                    if (comp != ignore) {
                        comp.addMouseListener(this);
                        comp.addMouseMotionListener(this);
                        comp.addMouseWheelListener(this);
                        components.add(comp);
                    }
                    if (comp instanceof Container) {
                        installMouseListeners((Container) comp);
                    }
                }
            }
        }

    }

    private void removeMouseListeners() {
        if (components.isEmpty()) {
            return;
        }
        Iterator<Component> it = components.iterator();
        while (it.hasNext()) {
			Component component = it.next();
			component.removeMouseListener(this);
			component.removeMouseMotionListener(this);
            component.removeMouseWheelListener(this);
		}
        components.clear();
        components = new ArrayList<Component>();
    }

	protected abstract void cancelPopup();

	/**
	 * Releases the grab before cancelling, so events raised while the popup closes no longer reach
	 * this object through its listeners.
	 */
	private void handleStateChange() {
		ungrabWindow();
		cancelPopup();
	}

	@Override
	public void componentResized(ComponentEvent e) {
		handleStateChange();
	}

	@Override
	public void componentMoved(ComponentEvent e) {
		handleStateChange();
	}

	@Override
	public void componentShown(ComponentEvent e) {
		handleStateChange();
	}

	@Override
	public void componentHidden(ComponentEvent e) {
		handleStateChange();
	}

	@Override
	public void windowClosing(WindowEvent e) {
		handleStateChange();
	}

	@Override
	public void windowClosed(WindowEvent e) {
		handleStateChange();
	}

	/**
	 * Iconifying does not cancel here; focus gain and loss are ignored as well, even though a
	 * focus listener is registered.
	 */
	@Override
	public void windowIconified(WindowEvent e) {

	}

	@Override
	public void windowDeactivated(WindowEvent e) {
		handleStateChange();
	}

	@Override
	public void windowGainedFocus(WindowEvent e) {
	}

	@Override
	public void windowLostFocus(WindowEvent e) {
	}

	@Override
	public void mousePressed(MouseEvent e) {
		handleMouseEvent(e);
	}

  private void handleMouseEvent(MouseEvent e) {
		// In per-component mode only events whose source is the popup's root pane itself are
		// exempt; listeners are never installed inside that pane anyway.
		if (e.getComponent() != popupWindow) {
			handleStateChange();
		}
	}

	@Override
	public void eventDispatched(AWTEvent ev) {
		// Only press, release, drag and wheel events act; moves, clicks and window events
		// delivered to the same listener are ignored.
		switch (ev.getID()) {
		case MouseEvent.MOUSE_PRESSED:
		case MouseEvent.MOUSE_RELEASED:
		case MouseEvent.MOUSE_DRAGGED:
		case MouseEvent.MOUSE_WHEEL: {
			final Component src = (Component) ev.getSource();
			if (isInPopup(src)) {
				return;
			}
			handleStateChange();
		}
			break;
		default:
			break;
		}
	}

	@Override
	public void mouseClicked(MouseEvent e) {
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		handleMouseEvent(e);
	}

	@Override
	public void mouseWheelMoved(MouseWheelEvent e) {
		handleMouseEvent(e);
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		handleMouseEvent(e);
	}

	@Override
	public void mouseMoved(MouseEvent e) {
	}

    /**
     * Returns true if one of the ancestors of the component (following the
     * invokers of popup menus) is the popup's root pane.
     *
     * @param c the component in question
     * @return true if {@code c} is a component of the popup.
     */
    private boolean isInPopup(Component c) {
        Component p;
        // The check starts at the parent, so null or a component with no parent counts as outside.
        // Passing through a JPopupMenu jumps to its invoker, so a submenu opened from inside the
        // popup still counts as inside; for example item, menu, invoker button, popup root pane
        // gives true.
        if (c == null || (p = c.getParent()) == null) {
            return false;
        }
	    while (p != null) {
	        if (p == popupWindow) {
                return true;
            }
            if (p instanceof JPopupMenu) {
                p = ((JPopupMenu) p).getInvoker();
            } else {
                p = p.getParent();
            }
        }
        return false;
    }

}
