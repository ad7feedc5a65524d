package beldetia.marvin.sketch.swing;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JToolBar;

/**
 * Holds the sketch content in its center and the toolbars on its four sides. A toolbar is
 * registered under a name with the side it docks to; docking shows it there, hiding removes it
 * from the side while it stays registered.
 */
public class ToolbarDockPane extends JPanel {

    private static final long serialVersionUID = 1L;

    private static final String[] SIDES = {BorderLayout.NORTH, BorderLayout.SOUTH,
            BorderLayout.WEST, BorderLayout.EAST};

    private final Map<String, JToolBar> toolBars = new LinkedHashMap<>();
    private final Map<String, String> anchors = new LinkedHashMap<>();
    private final List<String> declarative = new ArrayList<>();
    private final Map<String, JPanel> sides = new LinkedHashMap<>();
    private Component content;

    public ToolbarDockPane() {
        super(new BorderLayout());
        for (String side : SIDES) {
            boolean horizontal = side.equals(BorderLayout.NORTH) || side.equals(BorderLayout.SOUTH);
            JPanel panel = new JPanel();
            if (horizontal) {
                panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
            } else {
                panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
            }
            sides.put(side, panel);
            add(panel, side);
        }
    }

    /**
     * Sets the component shown in the center.
     */
    public void setContent(Component c) {
        if (content != null) {
            remove(content);
        }
        content = c;
        if (c != null) {
            add(c, BorderLayout.CENTER);
        }
        revalidate();
    }

    public Component getContent() {
        return content;
    }

    /**
     * Registers a toolbar, replacing an earlier one of the same name, and docks it.
     *
     * @param name the toolbar's name
     * @param toolBar the toolbar
     * @param anchor the side (a BorderLayout constant, case ignored); north when unknown
     * @param isDeclarative whether the toolbar comes from the GUI configuration
     */
    public void addToolBar(String name, JToolBar toolBar, String anchor, boolean isDeclarative) {
        removeToolBar(name);
        toolBars.put(name, toolBar);
        anchors.put(name, toSide(anchor));
        if (isDeclarative) {
            declarative.add(name);
        }
        toolBar.setName(name);
        dockToolBar(name);
    }

    /**
     * Unregisters a toolbar and removes it from its side.
     */
    public void removeToolBar(String name) {
        hideToolBar(name);
        toolBars.remove(name);
        anchors.remove(name);
        declarative.remove(name);
    }

    private static String toSide(String anchor) {
        if (anchor != null) {
            for (String side : SIDES) {
                if (side.equalsIgnoreCase(anchor.trim())) {
                    return side;
                }
            }
        }
        return BorderLayout.NORTH;
    }

    public JToolBar getToolBar(String name) {
        return toolBars.get(name);
    }

    /**
     * @return the names of every registered toolbar, in registration order
     */
    public String[] getToolBarNames() {
        return toolBars.keySet().toArray(new String[0]);
    }

    /**
     * @return the names of the toolbars that come from the GUI configuration
     */
    public String[] getDeclarativeToolBarNames() {
        return declarative.toArray(new String[0]);
    }

    public boolean isToolBarVisible(String name) {
        JToolBar tb = toolBars.get(name);
        return tb != null && tb.getParent() != null && tb.isVisible();
    }

    /**
     * Shows a registered toolbar on its side. Unknown names are ignored.
     */
    public void dockToolBar(String name) {
        JToolBar tb = toolBars.get(name);
        if (tb == null) {
            return;
        }
        String side = anchors.get(name);
        JPanel panel = sides.get(side);
        if (tb.getParent() != panel) {
            if (tb.getParent() != null) {
                tb.getParent().remove(tb);
            }
            boolean vertical = side.equals(BorderLayout.WEST) || side.equals(BorderLayout.EAST);
            tb.setOrientation(vertical ? JToolBar.VERTICAL : JToolBar.HORIZONTAL);
            panel.add(tb);
        }
        tb.setVisible(true);
        revalidate();
        repaint();
    }

    /**
     * Takes a toolbar off its side; it stays registered.
     */
    public void hideToolBar(String name) {
        JToolBar tb = toolBars.get(name);
        if (tb != null && tb.getParent() != null) {
            tb.getParent().remove(tb);
            revalidate();
            repaint();
        }
    }

    /**
     * @return the side a registered toolbar docks to, or null for an unknown name
     */
    public String getAnchor(String name) {
        return anchors.get(name);
    }
}
