package beldetia.marvin.sketch.swing;

import beldetia.marvin.paint.internal.MolPainter;
import beldetia.marvin.paint.internal.PaintSettings;
import beldetia.marvin.sketch.EditorContext;
import beldetia.marvin.sketch.KeyboardInput;
import beldetia.marvin.sketch.swing.canvas.guides.GuideSettings;
import beldetia.marvin.sketch.swing.canvas.layers.SelectionLayer;
import beldetia.marvin.sketch.tool.BondFeedbackSupport;
import beldetia.marvin.sketch.tool.EditorTool;
import beldetia.struc.CTransform3D;
import beldetia.struc.DPoint3;
import beldetia.struc.MDocument;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;

/**
 * The drawing area of the sketcher. It paints the editor's document with the painter, the grid,
 * the selection feedback, the piece floating with the current tool and the tool's temporary
 * objects. It keeps the state of the navigation gestures (the last dragged pointer) and grows its
 * preferred size when the structure reaches its edge.
 */
public class SketchCanvas extends JComponent {

    private static final long serialVersionUID = 1L;

    /** The display option bits of the navigation mode: 8 zooms, 24 rotates in 3D. */
    private static final int NAVMODE_MASK = 0x38;

    private static final Dimension DEFAULT_SIZE = new Dimension(400, 400);

    /** The 3D rotation (radians) per dragged pixel: one degree. */
    private static final double ROTATION_PER_PIXEL = Math.PI / 180;

    private MolPainter painter;
    private final KeyboardInput keyboardInput;
    private final EditorContext context;
    private final GuideSettings guideSettings = new GuideSettings();
    private final SelectionLayer selectionLayer = new SelectionLayer();
    private EditorTool tool;
    private JPopupMenu popup;
    private int draggedX;
    private int draggedY;
    private boolean bondDraggedAlong = true;

    /**
     * @param painter the painter of the document
     * @param keyboardInput the keyboard input of the sketcher
     * @param context the context of the editor whose document is painted
     */
    public SketchCanvas(MolPainter painter, KeyboardInput keyboardInput, EditorContext context) {
        this.painter = painter;
        this.keyboardInput = keyboardInput;
        this.context = context;
        setPreferredSize(new Dimension(DEFAULT_SIZE));
        setOpaque(true);
    }

    public MolPainter getPainter() {
        return painter;
    }

    public void setPainter(MolPainter painter) {
        this.painter = painter;
        repaint();
    }

    public KeyboardInput getKeyboardInput() {
        return keyboardInput;
    }

    public GuideSettings getGuideSettings() {
        return guideSettings;
    }

    /**
     * @param tool the current tool, whose piece and temporary objects are painted
     */
    public void setTool(EditorTool tool) {
        this.tool = tool;
    }

    public void setBondDraggedAlong(boolean b) {
        bondDraggedAlong = b;
    }

    /**
     * @return the navigation mode of the display options: 0 none, 8 zoom, 24 3D rotation
     */
    public int getNavMode() {
        return painter.getCommon().getDispopts() & NAVMODE_MASK;
    }

    // ---------------------------------------------------------------- dragging

    /**
     * Starts a drag at the event's position.
     */
    public void initDrag(MouseEvent e) {
        setDraggedPointer(e.getX(), e.getY());
    }

    public void setDraggedPointer(int x, int y) {
        draggedX = x;
        draggedY = y;
    }

    public int getDraggedPointerX() {
        return draggedX;
    }

    public int getDraggedPointerY() {
        return draggedY;
    }

    /**
     * Sets the rotation of a 3D navigation drag: a horizontal drag turns around the vertical axis,
     * a vertical drag around the horizontal one, by the distance dragged since the last pointer.
     *
     * @param e the drag event
     * @param u receives the rotation
     */
    public void rot3D(MouseEvent e, CTransform3D u) {
        double dx = e.getX() - draggedX;
        double dy = e.getY() - draggedY;
        double len = Math.hypot(dx, dy);
        if (len < 1e-9) {
            u.setIdentity();
            return;
        }
        // the axis lies in the screen plane, perpendicular to the drag (screen y points down)
        u.setRotation(dy / len, dx / len, 0, len * ROTATION_PER_PIXEL);
    }

    /**
     * @param nav the navigation mode
     * @param center the center of the document in rotated coordinates
     * @return the center of the navigation transformation: the center of the document
     */
    public DPoint3 calcTransformCenter(int nav, DPoint3 center) {
        return center;
    }

    // ---------------------------------------------------------------- size

    /**
     * Scales the preferred size of the canvas with the painter's scale.
     *
     * @param scale the new scale
     */
    public void changeScale(double scale) {
        double old = painter.getScale();
        if (old > 0 && scale > 0) {
            Dimension d = getPreferredSize();
            double f = scale / old;
            setPreferredSize(new Dimension(Math.max(DEFAULT_SIZE.width, (int) Math.round(d.width * f)),
                    Math.max(DEFAULT_SIZE.height, (int) Math.round(d.height * f))));
            revalidate();
        }
    }

    /**
     * Grows the preferred size so that the bounds fit in.
     *
     * @param bounds screen bounds that must be inside the canvas
     * @return true if the canvas grew
     */
    public boolean increaseCanvasIfNeeded(Rectangle2D bounds) {
        Dimension d = getPreferredSize();
        int w = Math.max(d.width, (int) Math.ceil(bounds.getMaxX()));
        int h = Math.max(d.height, (int) Math.ceil(bounds.getMaxY()));
        if (w == d.width && h == d.height) {
            return false;
        }
        setPreferredSize(new Dimension(w, h));
        revalidate();
        return true;
    }

    /**
     * Returns to the starting state: default size, no popup, no drag.
     */
    public void reinitialize() {
        setPreferredSize(new Dimension(DEFAULT_SIZE));
        popupHidden();
        draggedX = 0;
        draggedY = 0;
        revalidate();
        repaint();
    }

    /**
     * Makes the painter measure the texts again after a scale or font change.
     */
    public void updateTextBoxSizes() {
        painter.resetFonts();
        repaint();
    }

    // ---------------------------------------------------------------- popup

    public void popupShown(JPopupMenu p) {
        popup = p;
    }

    public void popupHidden() {
        if (popup != null) {
            popup.setVisible(false);
        }
        popup = null;
    }

    public boolean popupVisible() {
        return popup != null && popup.isVisible();
    }

    // ---------------------------------------------------------------- painting

    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g.create();
        try {
            paintGraphics(g2, getSize(), false, 1.0);
        } finally {
            g2.dispose();
        }
    }

    /**
     * Paints the document.
     *
     * @param g the graphics
     * @param size the size of the painted area
     * @param image true when painting an image of the document: only the document is painted,
     *        without the grid, the selection and the tool's objects
     * @param relscale the scale of the image relative to the painter's scale
     */
    public void paintGraphics(Graphics2D g, Dimension size, boolean image, double relscale) {
        MDocument doc = context.getDocument();
        double scale = painter.getScale();
        if (relscale != 1.0) {
            painter.setScale(scale * relscale);
        }
        try {
            painter.setScreen(size);
            if (g.getClip() == null) {
                g.setClip(0, 0, size.width, size.height);
            }
            painter.paintDocument(g, doc);
            if (image) {
                return;
            }
            if (guideSettings.isGridVisible()) {
                paintGrid(g, size);
            }
            PaintSettings settings = new PaintSettings(painter.getScale(), painter.getColors());
            selectionLayer.withDocument(doc).withTransformations(painter.getTransformations())
                    .withCommon(painter.getCommon()).withTool(tool).paintToGraphics(g, settings);
            paintToolObjects(g);
        } finally {
            if (relscale != 1.0) {
                painter.setScale(scale);
            }
        }
    }

    private void paintToolObjects(Graphics2D g) {
        if (tool == null) {
            return;
        }
        Molecule piece = context.getPiece();
        if (piece != null && !piece.isEmpty() && (bondDraggedAlong || piece.getBondCount() == 0)
                && tool.isFloatingObjectPainted()) {
            MDocument pdoc = piece.getDocument() != null ? piece.getDocument() : new MDocument(piece);
            boolean transparent = painter.isTransparent();
            painter.setTransparent(true);
            try {
                painter.paintDocument(g, pdoc);
            } finally {
                painter.setTransparent(transparent);
            }
        }
        if (tool instanceof BondFeedbackSupport) {
            MolBond b = ((BondFeedbackSupport) tool).getBondFeedback();
            if (b != null) {
                Point2D p1 = painter.getTransformations().transform(b.getAtom1().getLocation());
                Point2D p2 = painter.getTransformations().transform(b.getAtom2().getLocation());
                Graphics2D g2 = (Graphics2D) g.create();
                g2.setColor(Color.GRAY);
                g2.draw(new Line2D.Double(p1, p2));
                g2.dispose();
            }
        }
        if (tool.isTemporaryObjectPaintingNeeded()) {
            tool.paintTemporaryObject(g);
        }
    }

    private void paintGrid(Graphics2D g, Dimension size) {
        double step = guideSettings.getGridSpacing() * painter.getScale();
        if (step < 4) {
            return;
        }
        Point2D origin = painter.getTransformations().transform(new DPoint3(0, 0, 0));
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setColor(new Color(0, 0, 0, 32));
        Rectangle r = new Rectangle(size);
        for (double x = origin.getX() % step; x < r.width; x += step) {
            g2.draw(new Line2D.Double(x, 0, x, r.height));
        }
        for (double y = origin.getY() % step; y < r.height; y += step) {
            g2.draw(new Line2D.Double(0, y, r.width, y));
        }
        g2.dispose();
    }
}
