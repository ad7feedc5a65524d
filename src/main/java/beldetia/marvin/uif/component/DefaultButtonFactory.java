/*
 * Creates Swing buttons, toggle buttons, split toggle buttons and toolbars set up for toolbar use.
 * Each button goes through one private configure step that sets text placement, alignment,
 * non-focusability, margins and a toolbar client property. A shared listener reapplies the margin
 * rule whenever a button's "UI" property changes, so a look-and-feel switch cannot leave that look
 * and feel's own margins in place. Under the Aqua look and feel, a shared mouse listener paints a
 * grey hover background and turns border painting off.
 */
package beldetia.marvin.uif.component;

import beldetia.marvin.uif.util.Utils;
import beldetia.marvin.uif.util.swing.DropDownToggleButton;
import beldetia.marvin.uif.util.swing.ExtendedToolBar;

import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.plaf.UIResource;

/**
 * The default implementation of {@link ButtonFactory}.
 *
 */
public final class DefaultButtonFactory implements ButtonFactory
{
    /**
     * Single shared instance; the private constructor keeps callers on getInstance.
     */
    private static final ButtonFactory INSTANCE = new DefaultButtonFactory();
    
    /**
     * Both listeners are stateless, so one instance of each is added to every configured button
     * instead of one per button.
     */
    private static final PropertyChangeListener LISTENER = new UIListener();
    private static final MacMouseListener MAC_MOUSE_LISTENER = new MacMouseListener();
    
    /**
     * Returns with a singleton {@code ButtonFactory} instance.
     */
    public static ButtonFactory getInstance() {
        return INSTANCE;
    }
    
    private DefaultButtonFactory() {
    }
    
    @Override
    public JButton createButton() {
        JButton result = new JButton();
        configure(result);
        return result;
    }

    @Override
    public JToggleButton createToggleButton() {
        JToggleButton result = new JToggleButton();
        configure(result);
        return result;
    }


    @Override
    public JToolBar createToolBar() {
        ExtendedToolBar result = new ExtendedToolBar();
        // The toolbar's overflow component is cast to AbstractButton and styled like the other
        // buttons; a non-button value would throw ClassCastException here.
        configure((AbstractButton)result.getMoreComponent());
        result.setMargin(new Insets(0,0,0,0));
        result.setRollover(true);
        return result;
    }
    
    @Override
    public JToggleButton createSplitToggleButton(JPopupMenu popupMenu) {
        DropDownToggleButton result = new DropDownToggleButton(null, popupMenu);
        configure(result);
        return result;
    }

    /**
     * Outside Aqua, margins are always forced to zero. On Aqua, a margin installed by the look and
     * feel (a UIResource) stays as it is, and any other margin, such as the zero insets set
     * earlier under another look and feel, is cleared to null so the look and feel can install its
     * own.
     */
    static void updateInsets(AbstractButton button) {
        if (!Utils.isLafAqua()) {
            button.setMargin(new Insets(0,0,0,0));            
        //keep user defined insets on Mac
        } else if (!(button.getMargin() instanceof UIResource)) {
            button.setMargin(null);
        }
    }

    

    
    /**
     * The margin rule is applied once here, and the "UI" listener applies it again after each
     * later look-and-feel change.
     */
    private void configure(AbstractButton button) {
        button.setHorizontalTextPosition(SwingConstants.CENTER);
        button.setVerticalTextPosition(SwingConstants.BOTTOM);
        button.setAlignmentX(Component.LEFT_ALIGNMENT);
        // The Aqua look and feel reads this client property to draw the button in toolbar style.
        button.putClientProperty("JButton.buttonType", "toolbar");
        button.setAlignmentY(JMenuItem.CENTER_ALIGNMENT);
        // Clicking a non-focusable button does not take keyboard focus from the component the user
        // is working in.
        button.setFocusable(false);        
        updateInsets(button);
        button.addPropertyChangeListener("UI", LISTENER);
        configureMacRollover(button);
    }
    
    /**
     * Has no effect unless Aqua is active. addMouseListener accepts duplicates, so a second call
     * on the same button would register the hover listener twice.
     */
    public static void configureMacRollover(AbstractButton button) {
        if (Utils.isLafAqua()) {
            button.addMouseListener(MAC_MOUSE_LISTENER);
            // Borders are off, and opacity is on so that the background set on hover is actually
            // painted.
            button.setBorderPainted(false);
            button.setOpaque(true);
        }
    }
    
    private static class UIListener implements PropertyChangeListener {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // The cast holds because this listener is only added to AbstractButtons in configure.
            updateInsets((AbstractButton)evt.getSource());
        }
        
    }
    
    private static class MacMouseListener extends MouseAdapter {

        @Override
        public void mouseEntered(MouseEvent e) {
            setHover(e, new Color(0xde, 0xde, 0xde));
        }

        @Override
        public void mouseExited(MouseEvent e) {
            setHover(e, null);
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            // Release also clears the highlight, so it does not stay after a click while the
            // pointer is still over the button.
            setHover(e, null);
        }
        
        /**
         * Events from non-button sources are ignored. A null colour makes the button inherit its
         * parent's background again.
         */
        private void setHover(MouseEvent e, Color color) {
            Object source = e.getSource();
            if (source instanceof AbstractButton) {
                AbstractButton b = (AbstractButton)source;
                b.setBackground(color);
            }           
        }
        
    }

    
    
    
}
