/*
 * Stand-in for the renderer (beldetia.marvin.paint is a stand-in, see the README): paints a
 * document on a Graphics2D with plain Java2D: bonds as lines (multiple bonds as parallel lines,
 * wedges as filled triangles or hash lines), atoms as element labels, graphical objects as shapes
 * and strings, atom map numbers next to their atoms.
 */
package beldetia.marvin.paint.internal;

import beldetia.marvin.paint.internal.atom.label.alternate.map.calculation.position.AtomMappingPositionCalculator;
import beldetia.marvin.paint.internal.fontsettings.FontSettings;
import beldetia.marvin.paint.internal.fontsettings.FontSettingsFactory;
import beldetia.marvin.paint.internal.graphics.mobject.MObjectPainter;
import beldetia.marvin.paint.internal.graphicselement.bond.BondConfigurer;
import beldetia.marvin.paint.internal.graphicselement.bond.TechnicalBondConfigurer;
import beldetia.marvin.paint.internal.graphicselement.bond.factory.BondRepresentationFactorySelector;
import beldetia.struc.CTransform3D;
import beldetia.struc.DPoint3;
import beldetia.struc.MDocument;
import beldetia.struc.MObject;
import beldetia.struc.MPoint;
import beldetia.struc.MolAtom;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.graphics.MChemicalStruct;
import beldetia.struc.graphics.MTextBox;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

/**
 * Paints molecules and their documents.
 * <p>
 * Screen points are the molecule points under the view rotation, multiplied by the scale (y
 * mirrored) and moved by minus the corner. A centralized painter with a screen size instead puts
 * the centre of the last bounds (see {@link #setBoundsFor(MDocument)}) in the middle of the
 * screen.
 */
public class MolPainter {

    /** Space around the bounds, in label font heights. */
    private static final double BOUNDS_MARGIN = 1.0;

    private final MolPainterCommon common;
    private final MolPainterTransformations transformations = new MolPainterTransformations();
    private final ColorCollection colors = new ColorCollection(Color.BLACK);
    private final MObjectPainter objectPainter = new MObjectPainter();
    private Point2D corner = new Point2D.Double();
    private Dimension screen;
    private boolean centralized;
    private boolean transparent;
    /** Bounds of the last setBoundsFor in rotated molecule coordinates: min x, min y, max x, max y. */
    private double[] bounds;

    /**
     * @param common the display settings, shared with the caller
     */
    public MolPainter(MolPainterCommon common) {
        this.common = common;
    }

    public MolPainterCommon getCommon() {
        return common;
    }

    public MolPainterTransformations getTransformations() {
        return transformations;
    }

    public GraphicalPointCalculator getGraphicalPointCalculator() {
        return new GraphicalPointCalculator(common, transformations);
    }

    public ColorCollection getColors() {
        return colors;
    }

    // ___ scale and size ___________________________________________________

    /**
     * @return pixels per molecule unit
     */
    public double getScale() {
        return transformations.getTransformScale();
    }

    public void setScale(double s) {
        transformations.setTransformScale(s);
        updateTranslation();
    }

    /**
     * @return the atom label size in molecule units
     */
    public double getAtomSize() {
        return MolPainterCommon.convertFontSizeToAtomSize(common.getBaseFontSettings().getFont().getSize2D());
    }

    /**
     * Sets the atom label size in molecule units.
     */
    public void setAtomSize(double size) {
        Font f = common.getBaseFontSettings().getFont();
        common.setBaseFont(f.deriveFont((float) MolPainterCommon.convertAtomSizeToFontSize(size)), null);
    }

    /**
     * Sets the bond length the structures are drawn with.
     */
    public void setBondLength(double l) {
        common.setBondLength(l);
    }

    public Color getBackground() {
        return colors.getBackground();
    }

    /**
     * Sets the background; the foreground becomes black or white, whichever shows on it.
     */
    public void setBackground(Color c) {
        colors.setBackground(c);
        colors.setForeground(ColorCollection.isLight(c) ? Color.BLACK : Color.WHITE);
    }

    public boolean isTransparent() {
        return transparent;
    }

    /**
     * @param b true to leave the background unpainted
     */
    public void setTransparent(boolean b) {
        transparent = b;
    }

    /**
     * @param b true to paint the structure in the middle of the screen
     */
    public void setCentralized(boolean b) {
        centralized = b;
        updateTranslation();
    }

    /**
     * Sets the size of the area painted on.
     */
    public void setScreen(Dimension d) {
        screen = d == null ? null : new Dimension(d);
        updateTranslation();
    }

    /**
     * @return the screen position of the top left corner of the drawing area
     */
    public Point2D getCorner() {
        return new Point2D.Double(corner.getX(), corner.getY());
    }

    public void setCorner(Point2D p) {
        corner = new Point2D.Double(p.getX(), p.getY());
        updateTranslation();
    }

    /**
     * Tells that the eraser tool is on. Nothing to do here: the selection layer paints the
     * selection feedback and reads the tool itself.
     */
    public void setPaintWaring(boolean warn) {
    }

    // ___ view transformation ______________________________________________

    /**
     * Replaces the view rotation.
     */
    public void setRTransform(CTransform3D t) {
        transformations.setViewTransform(t);
        updateTranslation();
    }

    /**
     * @return true if the view is rotated: the linear part of the view transformation is not the
     *         identity
     */
    public boolean isViewRotated() {
        CTransform3D t = transformations.getViewTransform();
        double e = 1e-9;
        return Math.abs(t.m00 - 1) > e || Math.abs(t.m11 - 1) > e || Math.abs(t.m22 - 1) > e
                || Math.abs(t.m01) > e || Math.abs(t.m02) > e || Math.abs(t.m10) > e
                || Math.abs(t.m12) > e || Math.abs(t.m20) > e || Math.abs(t.m21) > e;
    }

    /**
     * Applies a transformation to the view: the new view is t after the old one.
     *
     * @param t the transformation
     * @param recenter true to put the last bounds back in the middle
     */
    public void transform(CTransform3D t, boolean recenter) {
        CTransform3D v = new CTransform3D(t);
        v.mul(transformations.getViewTransform());
        transformations.setViewTransform(v);
        if (recenter) {
            updateTranslation();
        }
    }

    /**
     * Sets the translation from the corner, or for a centralized painter from the bounds and the
     * screen.
     */
    private void updateTranslation() {
        double s = getScale();
        if (centralized && screen != null && bounds != null) {
            double cx = (bounds[0] + bounds[2]) / 2;
            double cy = (bounds[1] + bounds[3]) / 2;
            transformations.setTranslation(screen.width / 2.0 - s * cx, screen.height / 2.0 + s * cy);
        } else {
            transformations.setTranslation(-corner.getX(), -corner.getY());
        }
    }

    /**
     * Transforms a molecule point to screen coordinates in place.
     */
    public void calcGP(DPoint3 p) {
        transformations.viewTransform(p);
    }

    /**
     * @return the molecule point of a screen point
     */
    public DPoint3 calcMolP(double x, double y) {
        return transformations.invTransform(new Point2D.Double(x, y));
    }

    // ___ bounds ___________________________________________________________

    /**
     * Takes the bounds of the document (structure and graphical objects) as the ones to fit and
     * centre; a painter that is not centralized moves its corner to their top left.
     */
    public void setBoundsFor(MDocument doc) {
        setBounds(calcModelBounds(doc.getMainMoleculeGraph(), doc));
    }

    /**
     * Takes the bounds of the molecule as the ones to fit and centre.
     *
     * @param m the molecule
     * @param withGraphics true to count the graphical objects of its document too
     */
    public void setBoundsFor(MoleculeGraph m, boolean withGraphics) {
        setBounds(calcModelBounds(m, withGraphics ? m.getDocument() : null));
    }

    private void setBounds(double[] b) {
        bounds = b;
        if (!centralized && b != null) {
            double s = getScale();
            double margin = BOUNDS_MARGIN * getLabelFontSize();
            corner = new Point2D.Double(s * b[0] - margin, -s * b[3] - margin);
        }
        updateTranslation();
    }

    /**
     * @return the largest scale at which the last bounds fit the size, or the current scale if
     * there are no bounds
     */
    public double maxScale(Dimension d) {
        if (bounds == null) {
            return getScale();
        }
        double w = bounds[2] - bounds[0];
        double h = bounds[3] - bounds[1];
        // the margin is one label height at the current scale, so take it out first
        double margin = 2 * BOUNDS_MARGIN * getLabelFontSize();
        double sx = w > 0 ? (d.width - margin) / w : Double.POSITIVE_INFINITY;
        double sy = h > 0 ? (d.height - margin) / h : Double.POSITIVE_INFINITY;
        double s = Math.min(sx, sy);
        return Double.isInfinite(s) || s <= 0 ? getScale() : s;
    }

    /**
     * @return the screen rectangle of the document, labels included
     */
    public Rectangle getBoundsFor(MDocument doc) {
        return toScreenRectangle(calcModelBounds(doc.getMainMoleculeGraph(), doc));
    }

    /**
     * @return the screen rectangle of the molecule, labels included
     */
    public Rectangle getBoundsFor(MoleculeGraph m) {
        return toScreenRectangle(calcModelBounds(m, null));
    }

    /**
     * @return the screen rectangle of the fragments, labels included
     */
    public Rectangle fitFragment(MoleculeGraph[] fragments, int id) {
        Rectangle r = null;
        for (MoleculeGraph m : fragments) {
            if (m == null) {
                continue;
            }
            Rectangle b = getBoundsFor(m);
            if (r == null) {
                r = b;
            } else {
                r.add(b);
            }
        }
        return r != null ? r : new Rectangle();
    }

    /**
     * @return the scaled (not translated) bounds of the molecule under the view rotation: min
     * x, y, z, then max x, y, z
     */
    public double[] preCalcBounds(MoleculeGraph m) {
        double[] b = {Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY,
            Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY};
        double s = getScale();
        for (DPoint3 p : rotatedPoints(m, null)) {
            double[] q = {p.x * s, p.y * s, p.z * s};
            for (int k = 0; k < 3; k++) {
                b[k] = Math.min(b[k], q[k]);
                b[k + 3] = Math.max(b[k + 3], q[k]);
            }
        }
        if (b[0] > b[3]) {
            return new double[6];
        }
        return b;
    }

    /**
     * Places the name box under the molecule, horizontally centred.
     *
     * @param g graphics, not used
     * @param m the molecule
     * @param box the name box
     */
    public void alignNameBox(Graphics2D g, MoleculeGraph m, MTextBox box) {
        double[] b = calcModelBounds(m, null);
        if (b == null) {
            b = new double[4];
        }
        double h = getLabelFontSize() / getScale();
        double w = Math.max(b[2] - b[0], h);
        double cx = (b[0] + b[2]) / 2;
        box.setCorners(new MPoint(cx - w / 2, b[1] - h / 2, 0),
                new MPoint(cx + w / 2, b[1] - 1.5 * h, 0));
    }

    private Rectangle toScreenRectangle(double[] b) {
        if (b == null) {
            return new Rectangle();
        }
        double s = getScale();
        Point2D t = transformations.getTranslation();
        double margin = getLabelFontSize() / 2;
        double x0 = s * b[0] + t.getX() - margin;
        double y0 = -s * b[3] + t.getY() - margin;
        double x1 = s * b[2] + t.getX() + margin;
        double y1 = -s * b[1] + t.getY() + margin;
        int x = (int) Math.floor(x0);
        int y = (int) Math.floor(y0);
        return new Rectangle(x, y, (int) Math.ceil(x1) - x, (int) Math.ceil(y1) - y);
    }

    /**
     * @return min x, min y, max x, max y of the rotated points, or null if there are none
     */
    private double[] calcModelBounds(MoleculeGraph m, MDocument doc) {
        List<DPoint3> points = rotatedPoints(m, doc);
        if (points.isEmpty()) {
            return null;
        }
        double[] b = {Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY,
            Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY};
        for (DPoint3 p : points) {
            b[0] = Math.min(b[0], p.x);
            b[1] = Math.min(b[1], p.y);
            b[2] = Math.max(b[2], p.x);
            b[3] = Math.max(b[3], p.y);
        }
        return b;
    }

    private List<DPoint3> rotatedPoints(MoleculeGraph m, MDocument doc) {
        List<DPoint3> points = new ArrayList<>();
        CTransform3D v = transformations.getViewTransform();
        if (m != null) {
            MoleculeGraph u = m.getGraphUnion();
            for (int i = 0; i < u.getAtomCount(); i++) {
                DPoint3 p = new DPoint3(u.getAtom(i).getLocation());
                v.transform(p);
                points.add(p);
            }
        }
        if (doc != null) {
            for (MObject o : doc.getAllObjects()) {
                if (o instanceof MChemicalStruct || !objectPainter.accept(o)) {
                    continue;
                }
                for (int i = 0; i < o.getPointCount(); i++) {
                    points.add(o.getPoint(i).getLocation(v));
                }
            }
        }
        return points;
    }

    // ___ fonts ____________________________________________________________

    /**
     * @param g graphics, not used
     * @return the label fonts at the current scale
     */
    public FontSettings getFontSettings(Graphics2D g) {
        Font f = common.getBaseFontSettings().getFont();
        return FontSettingsFactory.buildFromGraphicalFonts(f.deriveFont((float) getLabelFontSize()), null);
    }

    private double getLabelFontSize() {
        return Math.max(1, MolPainterCommon.convertAtomSizeToFontSize(getAtomSize()) * getScale()
                / MolPainterCommon.DEFAULT_PAINT_SCALE);
    }

    /**
     * Drops cached fonts; this painter keeps none.
     */
    public void resetFonts() {
    }

    /**
     * Drops the register of painted labels; this painter keeps none.
     */
    public void resetLabelRegister() {
    }

    /**
     * Resets the view: no rotation, no corner offset, no bounds.
     */
    public void resetMolPainter() {
        CTransform3D t = new CTransform3D();
        t.setIdentity();
        transformations.setViewTransform(t);
        corner = new Point2D.Double();
        bounds = null;
        updateTranslation();
    }

    // ___ painting _________________________________________________________

    /**
     * Paints the document: background (unless transparent), bonds, atom labels and graphical
     * objects.
     */
    public void paintDocument(Graphics2D g, MDocument doc) {
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        if (!transparent) {
            g2.setColor(colors.getBackground());
            Rectangle clip = g2.getClipBounds();
            if (clip == null && screen != null) {
                clip = new Rectangle(screen);
            }
            if (clip != null) {
                g2.fill(clip);
            }
        }
        MoleculeGraph mol = doc.getMainMoleculeGraph();
        if (mol != null) {
            paintMolecule(g2, mol.getGraphUnion());
        }
        PaintSettings settings = new PaintSettings(getScale(), colors);
        for (MObject o : doc.getAllObjects()) {
            if (!(o instanceof MChemicalStruct)) {
                objectPainter.paint(g2, doc, settings, common, transformations, o, false);
            }
        }
        g2.dispose();
    }

    private void paintMolecule(Graphics2D g, MoleculeGraph m) {
        FontSettings fonts = getFontSettings(g);
        GraphicalPointCalculator gpc = getGraphicalPointCalculator();
        BondConfigurer configurer = new TechnicalBondConfigurer(getScale(), common, gpc, fonts, colors, null);
        for (int i = 0; i < m.getBondCount(); i++) {
            BondRepresentationFactorySelector.createBondShape(m.getBond(i), configurer).paint(g);
        }
        boolean cpk = "cpk".equals(common.getColorScheme());
        boolean darkBackground = !ColorCollection.isLight(colors.getBackground());
        for (int i = 0; i < m.getAtomCount(); i++) {
            MolAtom a = m.getAtom(i);
            if (!AtomLabeller.isLabelVisible(a, common)) {
                continue;
            }
            g.setColor(cpk ? ColorCollection.getColor(a.getAtno(), darkBackground) : colors.getForeground());
            String label = AtomLabeller.getAtomSymbol(a, AtomLabeller.isImplicitHVisible(a, common),
                    transformations.getViewTransform());
            paintLabel(g, gpc.calcGP2D(a.getLocation()), label, AtomLabeller.getChargeText(a.getCharge()), fonts);
        }
        if (common.isAtomMappingVisible()) {
            g.setColor(colors.getForeground());
            g.setFont(fonts.getSmallFont());
            for (int i = 0; i < m.getAtomCount(); i++) {
                MolAtom a = m.getAtom(i);
                if (a.getAtomMap() > 0) {
                    Point2D p = AtomMappingPositionCalculator.getPosition(a, transformations, fonts.getFont().getSize2D());
                    g.drawString(String.valueOf(a.getAtomMap()), (float) p.getX(), (float) p.getY());
                }
            }
        }
    }

    /**
     * Paints the label centred on the point, the charge at its top right.
     */
    private static void paintLabel(Graphics2D g, Point2D p, String label, String charge, FontSettings fonts) {
        g.setFont(fonts.getFont());
        FontMetrics fm = g.getFontMetrics();
        float w = fm.stringWidth(label);
        float x = (float) (p.getX() - w / 2);
        float y = (float) (p.getY() + (fm.getAscent() - fm.getDescent()) / 2.0);
        g.drawString(label, x, y);
        if (!charge.isEmpty()) {
            g.setFont(fonts.getSmallFont());
            g.drawString(charge, x + w, y - fm.getAscent() / 2f);
        }
    }
}
