package beldetia.marvin.sketch.swing.modules;

import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.struc.MObject;
import beldetia.struc.graphics.MPolyline;

import java.awt.Color;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * The properties of graphical objects: colour, line colour (of objects that have them), fill
 * colour and, for lines, the thickness. The values of the first object are shown; applying sets
 * the changed ones on every object.
 */
public class MObjectPropertiesPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    private final SketchPanel sketchPanel;
    private final MObject[] objects;
    private final JDialog dialog;
    private Color color;
    private Color lineColor;
    private Color background;
    private boolean colorChanged;
    private boolean lineColorChanged;
    private boolean backgroundChanged;
    private final JSpinner thickness = new JSpinner(new SpinnerNumberModel(0.0, 0.0, 10.0, 0.05));
    private final double thicknessBefore;

    public MObjectPropertiesPanel(SketchPanel sketchPanel, MObject[] objects, JDialog dialog) {
        super(new GridLayout(0, 2, 6, 6));
        this.sketchPanel = sketchPanel;
        this.objects = objects;
        this.dialog = dialog;
        setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        MObject first = objects.length > 0 ? objects[0] : null;
        color = first != null ? first.getColor() : null;
        lineColor = first != null ? first.getLineColor() : null;
        background = first != null ? first.getBackground() : null;
        if (first == null || first.hasColor()) {
            add(new JLabel("Color:"));
            add(colorButton(0));
        }
        if (first == null || first.hasLineColor()) {
            add(new JLabel("Line color:"));
            add(colorButton(1));
        }
        add(new JLabel("Fill color:"));
        add(colorButton(2));
        thicknessBefore = first instanceof MPolyline ? ((MPolyline) first).getThickness() : 0;
        if (first instanceof MPolyline) {
            thickness.setValue(thicknessBefore);
            add(new JLabel("Thickness:"));
            add(thickness);
        }
    }

    /**
     * @param which 0 colour, 1 line colour, 2 fill colour
     */
    private JButton colorButton(int which) {
        JButton b = new JButton(" ");
        Color[] current = {color, lineColor, background};
        b.setBackground(current[which]);
        b.addActionListener(e -> {
            Color c = JColorChooser.showDialog(dialog, "Color", b.getBackground());
            if (c == null) {
                return;
            }
            b.setBackground(c);
            switch (which) {
                case 0 -> {
                    color = c;
                    colorChanged = true;
                }
                case 1 -> {
                    lineColor = c;
                    lineColorChanged = true;
                }
                default -> {
                    background = c;
                    backgroundChanged = true;
                }
            }
        });
        return b;
    }

    /**
     * Sets the changed values on the objects and records the change in the history.
     */
    public void performChanges() {
        double t = ((Number) thickness.getValue()).doubleValue();
        boolean thicknessChanged = t != thicknessBefore;
        if (!colorChanged && !lineColorChanged && !backgroundChanged && !thicknessChanged) {
            return;
        }
        for (MObject o : objects) {
            if (colorChanged) {
                o.setColor(color);
            }
            if (lineColorChanged) {
                o.setLineColor(lineColor);
            }
            if (backgroundChanged) {
                o.setBackground(background);
            }
            if (thicknessChanged && o instanceof MPolyline) {
                ((MPolyline) o).setThickness(t);
            }
        }
        sketchPanel.getEditor().historize(false);
        sketchPanel.repaint();
    }
}
