/*
 * Wraps a molecule and its document, creating a document when the molecule has none, to add
 * display decorations: a framed label, a score text box, set colours and fonts, and an alignment
 * that places a second molecule beside the first. All placement derives from the molecule's
 * bounding box, computed once in the constructor. Offsets are scaled by a font unit taken from the
 * document's atom set fonts.
 */
package beldetia.hitdisplay.similarity;

import beldetia.struc.CTransform3D;
import beldetia.struc.MDocument;
import beldetia.struc.MPoint;
import beldetia.struc.Molecule;
import beldetia.struc.graphics.MFont;
import beldetia.struc.graphics.MRectangle;
import beldetia.struc.graphics.MTextBox;

import java.util.Locale;

class MolDocOperator {

    private static final double ASSUMED_DEFAULT_FONT_SIZE = 12.0;
    private static final String ASSUMED_DEFAULT_FONT_FAMILY = "SansSerif";
    private static final double LABEL_WIDTH = 1.6;
    private static final double LABEL_PADDING_LEFT = 0.1;
    private static final int FONT_SIZE_DIVISOR = 12;
    private final Molecule mol;
    private final MDocument mDocument;
    private final double fontSize;
    private final BoundingBox box;

    MolDocOperator(Molecule m) {
        this.mol = m;
        MDocument doc = mol.getDocument();
        if (doc == null) {
            doc = new MDocument(mol);
        }
        this.mDocument = doc;

        this.fontSize = getMoleculeFontSize();
        this.box = new BoundingBox(mol);
    }

    /**
     * Takes the largest font size over all atom sets, counting 12 for a set with no font, and
     * divides it by 12. Default fonts give 1.0 and an 18-point font gives 1.5. With no atom sets
     * the result is 0, which collapses every fontSize offset.
     */
    private double getMoleculeFontSize() {
        double fontsize = 0.0;
        for (int setIndex = 0; setIndex < mDocument.getAtomSetSize(); setIndex++) {
            MFont font = mDocument.getAtomSetFont(setIndex);
            if (font != null) {
                fontsize = Math.max(fontsize, font.getSizeDouble());
            } else {
                fontsize = Math.max(fontsize, ASSUMED_DEFAULT_FONT_SIZE);
            }
        }
        return fontsize / FONT_SIZE_DIVISOR;
    }

    void attachValueAsText(boolean displayQuery, boolean displayLabelsAndBoxes, float val, String type) {
        MTextBox textBox = new MTextBox();

        // Query scores sit one font unit to the right of the box, target scores 2.7 units to its
        // left. For example, fontSize 1.0 and xMin 5 give left 2.3.
        double left = (displayQuery) ? box.getxMax() + fontSize : box.getxMin() - (2.7) * fontSize;
        double top = box.getyMax() + fontSize;

        if (displayLabelsAndBoxes) {
            // The rectangle spans from top to top + fontSize, framing the score row. The label is
            // drawn one unit higher, above that row.
            drawRectangle(left, top + fontSize, 0.0, left + (LABEL_PADDING_LEFT + LABEL_WIDTH) * fontSize, top, 0.0);

            drawLabel(left + (LABEL_PADDING_LEFT) * fontSize,
                    left + LABEL_WIDTH * fontSize,
                    top + fontSize,
                    fontSize,
                    "Score");
        }

        MPoint topLeft = new MPoint(left + (LABEL_PADDING_LEFT) * fontSize, top + fontSize);
        MPoint bottomRight = new MPoint(left + LABEL_WIDTH * fontSize, top);
        textBox.setCorners(topLeft, bottomRight);
        textBox.setHorizontalAlignment((displayQuery) ? 0 : 2);
        textBox.setVerticalAlignment(0);
        textBox.setAutoSize(true);
        // Locale.ENGLISH keeps the dot as decimal separator. Three decimals are shown, so 0.8567
        // becomes 0.857.
        String value = String.format(Locale.ENGLISH, "%.3f", val);
        textBox.setText(value);
        mDocument.addObject(textBox);
        // The same formatted string is stored as a molecule property under the given type name.
        mol.setProperty(type, value);
    }

    /**
     * Shifts m2 so that its box starts s to the right of m1's right edge and ends s below m1's
     * bottom edge, where s is the sum of both font units. For example, r_x = 4 - (-1) + 2 = 7.
     * Both documents are moved in z so that each box's zMax lands at 0; m1 is moved only if its
     * zMax is not 0 already.
     */
    static void alignMolecule(MolDocOperator m1, MolDocOperator m2) {
        double s = m1.fontSize + m2.fontSize;
        double r_x = m1.box.getxMax() - m2.box.getxMin() + s;
        double r_y = m1.box.getyMin() - m2.box.getyMax() - s;
        double r_z = -m2.box.getzMax();

        CTransform3D t2 = new CTransform3D();
        t2.setTranslation(r_x, r_y, r_z);
        m2.mDocument.transform(t2);

        // Move m1 in z direction if necessary
        if (m1.box.getzMax() != 0.0) {
            CTransform3D tz = new CTransform3D();
            tz.setTranslation(0.0, 0.0, -m1.box.getzMax());
            m1.mDocument.transform(tz);
        }
    }

    /**
     * Gives atom sets 4 and 3 a SansSerif font of ratio × 12 with style 0. A ratio of 0.75 gives a
     * size of 9.
     */
    void resizeSmallQueryFonts(double ratio) {
        double newFontSize = ratio * ASSUMED_DEFAULT_FONT_SIZE;
        MFont resizedFont = new MFont(ASSUMED_DEFAULT_FONT_FAMILY, 0, newFontSize);

        // Set new font on the hit (4) and non-hit (3) atom sets
        final int[] set = {4, 3};
        for (int i = 0; i <= 1; i++) {
            mDocument.setAtomSetFont(set[i], resizedFont);
        }
    }

    // Atom and bond set 4 holds the hit, set 3 the rest
    void setColors(int hitColor, int nonHitColor) {
        mDocument.setAtomSetRGB(4, hitColor);
        mDocument.setAtomSetRGB(3, nonHitColor);
        mDocument.setBondSetRGB(4, hitColor);
        mDocument.setBondSetRGB(3, nonHitColor);
    }

    /**
     * Frames the bounding box with a one-font-unit margin on every side. The label goes in a strip
     * one unit high resting on the frame's top edge.
     */
    void drawLabelAndBox(String label) {
        drawRectangle(box.getxMin() - fontSize,
                box.getyMin() - fontSize,
                box.getzMin() - fontSize,
                box.getxMax() + fontSize,
                box.getyMax() + fontSize,
                box.getzMax() + fontSize);
        drawLabel(box.getxMin() - fontSize, box.getxMax() + fontSize,
                box.getyMax() + fontSize, fontSize, label);
    }

    private void drawRectangle(double xMin, double yMin, double zMin, double xMax,
            double yMax, double zMax) {
        MRectangle mrect = new MRectangle(new MPoint(xMin, yMin, zMin),
                new MPoint(xMax, yMax, zMax));
        mrect.setThickness(0.03125);
        mDocument.addObject(mrect);
    }

    private void drawLabel(double left, double right, double top, double fontsize, String label) {
        MTextBox tbox = new MTextBox();
        MPoint topLeft = new MPoint(left, top + fontsize);
        MPoint bottomRight = new MPoint(right, top);
        tbox.setCorners(topLeft, bottomRight);
        tbox.setHorizontalAlignment(1);
        tbox.setVerticalAlignment(0);
        tbox.setAutoSize(true);
        tbox.setText(label);
        mDocument.addObject(tbox);
    }
}
