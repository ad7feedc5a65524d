/*
 * Lets threads other than the Swing event dispatch thread drive and read an undecorated frame
 * without racing the event thread. Each overridden mutator runs its super call directly when
 * already on the event thread. Otherwise it takes the single permit, queues the super call with
 * invokeLater, and blocks until that task has run. Getters off the event thread also hold the
 * permit while they read. If the caller is interrupted, the call is skipped: getters return null
 * or -1, and add returns null.
 */
package beldetia.marvin.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.concurrent.Semaphore;

import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

public class MarvinOLEFrame extends JFrame {

	private static final long serialVersionUID = 7801720334170069726L;

	/**
	 * One permit serializes all calls from other threads. A mutator takes it, the queued task gives it back, and the
	 * caller waits for that.
	 */
	private final Semaphore sp = new Semaphore(1);

	/**
	 * Delegates with an empty title.
	 */
	public MarvinOLEFrame() throws HeadlessException {
		this("");
	}

	public MarvinOLEFrame(String title) throws HeadlessException {
		super(title);
		// The field initializer for sp has already run at this point, so the overridden
		// setUndecorated called from initialize can use the semaphore even during construction.
		initialize();
	}

	private void initialize() {
		// Goes through the overridden setUndecorated. Off the event thread, the constructor
		// therefore waits until the queued call has run.
		setUndecorated(true);
		addComponentListener(new ComponentListener() {

			@Override
			public void componentShown(ComponentEvent e) {
			}

			@Override
			public void componentResized(ComponentEvent e) {
			}

			@Override
			public void componentMoved(ComponentEvent e) {
			}

			@Override
			public void componentHidden(ComponentEvent e) {
			}
		});
	}

	/**
	 * Installs the panel as the content pane. Off the event thread, the method returns only after
	 * the queued task has set it, so a later getContentPane sees the new panel.
	 */
	public void addMarvinOLEPanel(MarvinOLEPanel marvinOLEPanel) {
		if (SwingUtilities.isEventDispatchThread()) {
			super.setContentPane(marvinOLEPanel);
			return;
		}
		// If the caller is interrupted while waiting for the permit, the change is dropped without
		// notice.
		if (!acquireSemaphore()) {
			return;
		}
		SwingUtilities.invokeLater(() -> {
			MarvinOLEFrame.super.setContentPane(marvinOLEPanel);
			sp.release();
		});
		// Returns once the queued task has released the permit; waitOnSemaphore then hands the
		// permit back for the next caller.
		waitOnSemaphore();

	}

	@Override
	public Container getContentPane() {
		// Getters run on the calling thread; off the event thread, only while no queued mutation holds the permit.
		if (SwingUtilities.isEventDispatchThread()) {
			return super.getContentPane();
		}
		if (!acquireSemaphore()) {
			// Null here means the read was interrupted, not that the frame has no content pane.
			return null;
		}
		Container c = super.getContentPane();
		sp.release();
		return c;
	}

	@Override
	public void setBounds(int x, int y, int width, int height) {
		if (SwingUtilities.isEventDispatchThread()) {
			super.setBounds(x, y, width, height);
			return;
		}
		if (!acquireSemaphore()) {
			return;
		}
		SwingUtilities.invokeLater(() -> {
			MarvinOLEFrame.super.setBounds(x, y, width, height);
			sp.release();
		});
		waitOnSemaphore();
	}

	@Override
	public void setVisible(boolean b) {
		if (SwingUtilities.isEventDispatchThread()) {
			super.setVisible(b);
			return;
		}
		if (!acquireSemaphore()) {
			return;
		}
		SwingUtilities.invokeLater(() -> {
			MarvinOLEFrame.super.setVisible(b);
			sp.release();
		});
		waitOnSemaphore();
	}

	@Override
	public Component add(Component comp) {
		if (SwingUtilities.isEventDispatchThread()) {
			return super.add(comp);
		}
		if (!acquireSemaphore()) {
			return null;
		}
		SwingUtilities.invokeLater(() -> {
			MarvinOLEFrame.super.add(comp);
			sp.release();
		});
		// add returns comp only after the component is really in the frame. It returns null if
		// interrupted while acquiring the permit or while waiting; for example, an off-thread
		// add(label) yields label once the queued add has finished.
		if (!waitOnSemaphore()) {
			return null;
		}
		return comp;
	}

	@Override
	public void setJMenuBar(JMenuBar menubar) {
		if (SwingUtilities.isEventDispatchThread()) {
			super.setJMenuBar(menubar);
			return;
		}
		if (!acquireSemaphore()) {
			return;
		}
		SwingUtilities.invokeLater(() -> {
			MarvinOLEFrame.super.setJMenuBar(menubar);
			sp.release();
		});
		waitOnSemaphore();

	}

	@Override
	public void setUndecorated(boolean isUndecorated) {
		if (SwingUtilities.isEventDispatchThread()) {
			super.setUndecorated(isUndecorated);
			return;
		}
		if (!acquireSemaphore()) {
			return;
		}
		SwingUtilities.invokeLater(() -> {
			MarvinOLEFrame.super.setUndecorated(isUndecorated);
			sp.release();
		});
		waitOnSemaphore();
	}

	@Override
	public void pack() {
		if (SwingUtilities.isEventDispatchThread()) {
			super.pack();
			return;
		}
		if (!acquireSemaphore()) {
			return;
		}
		SwingUtilities.invokeLater(() -> {
			MarvinOLEFrame.super.pack();
			sp.release();
		});
		waitOnSemaphore();
	}

	@Override
	public void validate() {
		if (SwingUtilities.isEventDispatchThread()) {
			super.validate();
			return;
		}
		if (!acquireSemaphore()) {
			return;
		}
		SwingUtilities.invokeLater(() -> {
			MarvinOLEFrame.super.validate();
			sp.release();
		});
		waitOnSemaphore();
	}

	@Override
	@Deprecated
	public void show() {
		if (SwingUtilities.isEventDispatchThread()) {
			super.show();
			return;
		}
		if (!acquireSemaphore()) {
			return;
		}
		SwingUtilities.invokeLater(() -> {
			MarvinOLEFrame.super.show();
			sp.release();
		});
		waitOnSemaphore();
	}

	@Override
	public void requestFocus() {
		if (SwingUtilities.isEventDispatchThread()) {
			super.requestFocus();
			return;
		}
		if (!acquireSemaphore()) {
			return;
		}
		SwingUtilities.invokeLater(() -> {
			MarvinOLEFrame.super.requestFocus();
			sp.release();
		});
		waitOnSemaphore();
	}

	@Override
	public Dimension getPreferredSize() {
		if (SwingUtilities.isEventDispatchThread()) {
			return super.getPreferredSize();
		}
		if (!acquireSemaphore()) {
			return null;
		}
		Dimension d = super.getPreferredSize();
		sp.release();
		return d;
	}

	@Override
	public int getWidth() {
		if (SwingUtilities.isEventDispatchThread()) {
			return super.getWidth();
		}
		if (!acquireSemaphore()) {
			// -1 marks an interrupted read; a real width is never negative.
			return -1;
		}
		int w = super.getWidth();
		sp.release();
		return w;
	}

	@Override
	public int getHeight() {
		if (SwingUtilities.isEventDispatchThread()) {
			return super.getHeight();
		}
		if (!acquireSemaphore()) {
			return -1;
		}
		int h = super.getHeight();
		sp.release();
		return h;
	}

	/**
	 * Converts interruption into false, so callers can bail out instead of handling
	 * InterruptedException.
	 */
	private boolean acquireSemaphore() {
		try {
			sp.acquire();
		} catch (InterruptedException e) {
			return false;
		}
		return true;
	}

	// Blocks until the task queued on the EDT has released the semaphore.
	private boolean waitOnSemaphore() {
		try {
			sp.acquire();
			return true;
		} catch (InterruptedException e) {
			return false;
		} finally {
			// Runs on both the success and the interrupted path, so the permit taken here is
			// handed straight back; the method only waits, it does not keep the permit.
			sp.release();
		}
	}
}
