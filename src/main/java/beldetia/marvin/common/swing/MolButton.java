package beldetia.marvin.common.swing;

import beldetia.marvin.paint.internal.MolPainter;
import beldetia.struc.CTransform3D;
import beldetia.struc.Molecule;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.event.MouseWheelEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;

/**
 * A button showing a molecule drawn by a painter the owner has fitted to
 * {@link #paintSize(Dimension)}. Turning the mouse wheel over it rotates the drawing by the
 * rotation step per notch.
 */
public class MolButton extends JButton {

    private static final long serialVersionUID = 1L;
    /** Width of the border around the drawing, on each side. */
    private static final int BORDER = 3;

    private transient Molecule mol;
    private transient MolPainter painter;
    private double rotDiff;
    private Dimension reqSize;

    /**
     * @param mol the molecule shown, or null
     * @param style the border style, see {@link #setStyle(int)}
     */
    public MolButton(Molecule mol, int style) {
        this.mol = mol;
        setStyle(style);
        setFocusable(false);
        addMouseWheelListener(this::rotate);
    }

    /**
     * @return the area the molecule is drawn in when the button has the given size
     */
    public static Dimension paintSize(Dimension size) {
        return new Dimension(Math.max(0, size.width - 2 * BORDER), Math.max(0, size.height - 2 * BORDER));
    }

    /**
     * Sets the border: 0 none, 1 raised, anything else lowered.
     */
    public void setStyle(int style) {
        setBorder(style == 0 ? BorderFactory.createEmptyBorder(BORDER, BORDER, BORDER, BORDER)
                : style == 1 ? BorderFactory.createRaisedBevelBorder() : BorderFactory.createLoweredBevelBorder());
    }

    public void setMol(Molecule mol) {
        this.mol = mol;
    }

    public void setPainter(MolPainter painter) {
        this.painter = painter;
    }

    /**
     * Sets the rotation step of one mouse wheel notch, in radians.
     */
    public void setRotDiff(double rotDiff) {
        this.rotDiff = rotDiff;
    }

    /**
     * Sets the size the button asks for; null asks for the default size.
     */
    public void setReqSize(Dimension size) {
        this.reqSize = size != null ? new Dimension(size) : null;
        revalidate();
    }

    @Override
    public Dimension getPreferredSize() {
        return reqSize != null ? new Dimension(reqSize) : super.getPreferredSize();
    }

    private void rotate(MouseWheelEvent e) {
        if (painter != null && rotDiff != 0) {
            CTransform3D t = new CTransform3D();
            t.setRotation(0, 0, 1, rotDiff * e.getWheelRotation());
            painter.transform(t, true);
            repaint();
        }
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (mol == null || painter == null || mol.getDocument() == null) {
            return;
        }
        Insets in = getInsets();
        Graphics2D g2 = (Graphics2D) g.create(in.left, in.top, getWidth() - in.left - in.right,
                getHeight() - in.top - in.bottom);
        try {
            painter.paintDocument(g2, mol.getDocument());
        } finally {
            g2.dispose();
        }
    }
}
