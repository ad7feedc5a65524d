/*
 * Top-level window that shows a single image. init builds a File menu holding the close action and
 * a help menu supplied by the view panel, then replaces the content with one image canvas and
 * packs. setViewPanel must be called before init and before any close or Escape, because both go
 * through the panel. Closing the window or pressing Escape asks the panel to hide this frame
 * rather than disposing it here.
 */
package beldetia.marvin.view.swing.modules;

import beldetia.marvin.swing.BasicActions;
import beldetia.marvin.view.swing.ViewPanel;

import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;

final public class ImageViewFrame extends JFrame implements WindowListener, KeyListener {

    private final BasicActions basicActions;
    private ViewPanel viewPanel;

    public ImageViewFrame() {
        System.out.println("ViewFrame!");
        addWindowListener(this);
        addKeyListener(this);

        basicActions = new BasicActions();
        basicActions.addWindowCloseAction(this, this);
    }

    public void setViewPanel(ViewPanel panel) {
        viewPanel = panel;
    }

    public void init(Image image) {
        JMenuBar menubar = new JMenuBar();
        setJMenuBar(menubar);

        JMenu menu = BasicActions.createFileMenu();
        menu.setMnemonic('F');
        basicActions.getWindowCloseAction().addTo(menu, 0);
        menubar.add(menu);

        menu = viewPanel.addHelpMenu(menubar, false, null);

        // Clearing the content pane first means a repeated init shows only the new image and does
        // not stack canvases.
        getContentPane().removeAll();
        getContentPane().setLayout(new GridLayout(1, 1));
        getContentPane().add(new ImageViewCanvas(image));
        pack();
    }

    @Override
    public void windowOpened(WindowEvent ev) {
    }

    @Override
    public void windowClosing(WindowEvent ev) {
        viewPanel.hideWindow(this);
    }

    @Override
    public void windowClosed(WindowEvent ev) {
    }

    @Override
    public void windowIconified(WindowEvent ev) {
    }

    @Override
    public void windowDeiconified(WindowEvent ev) {
    }

    @Override
    public void windowActivated(WindowEvent ev) {
    }

    @Override
    public void windowDeactivated(WindowEvent ev) {
    }

    public void paint() {
    }

    @Override
    public void keyReleased(KeyEvent ev) {
    }

    @Override
    public void keyPressed(KeyEvent ev) {
        // Escape takes the same path as the window's close button: the panel is asked to hide this
        // frame.
        int key = ev.getKeyCode();
        if (key == KeyEvent.VK_ESCAPE) {
            viewPanel.hideWindow(this);
        }
    }

    @Override
    public void keyTyped(KeyEvent ev) {
    }

}
