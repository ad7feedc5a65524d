package beldetia.marvin.sketch.swing.templates;

import java.awt.Color;

/**
 * How template icons are drawn: their size in pixels, the S-group display mode (0 as stored,
 * 1 expanded, 2 contracted), the background, the atom size and the scale of lone atoms and bonds.
 */
public class TemplateDisplayOption {

    private int size;
    private int displayMode;
    private Color background;
    private double atomSize;
    private double simpleMoleculeScale;

    /**
     * @param size the icon size in pixels
     */
    public TemplateDisplayOption(int size) {
        this.size = size;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getDisplayMode() {
        return displayMode;
    }

    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }

    public Color getBackground() {
        return background;
    }

    public void setBackground(Color background) {
        this.background = background;
    }

    public double getAtomSize() {
        return atomSize;
    }

    public void setAtomSize(double atomSize) {
        this.atomSize = atomSize;
    }

    public double getSimpleMoleculeScale() {
        return simpleMoleculeScale;
    }

    public void setSimpleMoleculeScale(double simpleMoleculeScale) {
        this.simpleMoleculeScale = simpleMoleculeScale;
    }
}
