package beldetia.marvin.view.swing;

import beldetia.marvin.paint.internal.MolPainter;
import beldetia.marvin.paint.internal.MolPainterCommon;
import beldetia.struc.DPoint3;
import beldetia.struc.MDocument;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.geom.Point2D;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JFrame;

/**
 * Paints the document of one viewer cell, fitted into the cell and centered. The window action
 * shows the cell's document in a window of its own.
 */
public class ViewCanvas extends JComponent {

    private static final long serialVersionUID = 1L;

    private final ViewPanel viewPanel;
    private MDocument document;
    private MolPainter painter;
    private int cellIndex = -1;
    private Color molbg;
    private DPoint3 center;
    private final Action windowAction = new AbstractAction("Window") {
        private static final long serialVersionUID = 1L;

        @Override
        public void actionPerformed(ActionEvent e) {
            showInWindow();
        }
    };

    /**
     * @param viewPanel the panel of the cell
     */
    public ViewCanvas(ViewPanel viewPanel) {
        this.viewPanel = viewPanel;
        setOpaque(true);
    }

    /**
     * Prepares the canvas to render another cell: forgets the document and the background.
     */
    public void initCellRendering() {
        document = null;
        molbg = null;
        center = null;
        cellIndex = -1;
    }

    /**
     * @param doc the document of the cell, or null for an empty cell
     * @param painter the painter of the cell
     * @param icell the index of the cell
     */
    public void setDocument(MDocument doc, MolPainter painter, int icell) {
        this.document = doc;
        this.painter = painter;
        this.cellIndex = icell;
        repaint();
    }

    public MDocument getDocument() {
        return document;
    }

    public int getCellIndex() {
        return cellIndex;
    }

    /**
     * @param c the background of the cell, or null for the panel's molecule background
     */
    public void setMolbg(Color c) {
        molbg = c;
    }

    /**
     * @param c the center of the view in molecule coordinates, or null to center the document
     */
    public void setCenter(DPoint3 c) {
        center = c;
    }

    /**
     * @return the action that shows the document in a window of its own
     */
    public Action getWindowAction() {
        return windowAction;
    }

    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g.create();
        try {
            Color bg = molbg != null ? molbg : viewPanel != null ? viewPanel.getMolbg() : getBackground();
            Dimension size = getSize();
            if (bg != null) {
                g2.setColor(bg);
                g2.fillRect(0, 0, size.width, size.height);
            }
            if (document == null || painter == null || size.width <= 0 || size.height <= 0) {
                return;
            }
            boolean transparent = painter.isTransparent();
            painter.setTransparent(true);
            painter.setCentralized(true);
            painter.setScreen(size);
            painter.setBoundsFor(document);
            // small molecules keep the normal scale, large ones shrink to fit
            double tabScale = viewPanel != null ? viewPanel.getTabScale() : -1;
            painter.setScale(tabScale > 0 ? tabScale
                    : Math.min(MolPainterCommon.DEFAULT_PAINT_SCALE, painter.maxScale(size)));
            if (center != null) {
                Point2D p = painter.getTransformations().transform(center);
                Point2D t = painter.getTransformations().getTranslation();
                painter.getTransformations().setTranslation(t.getX() + size.width / 2.0 - p.getX(),
                        t.getY() + size.height / 2.0 - p.getY());
            }
            painter.paintDocument(g2, document);
            painter.setTransparent(transparent);
        } finally {
            g2.dispose();
        }
    }

    private void showInWindow() {
        if (document == null) {
            return;
        }
        JFrame f = new JFrame(document.getPrimaryMolecule() != null && document.getPrimaryMolecule().getName() != null
                ? document.getPrimaryMolecule().getName() : "");
        ViewCanvas c = new ViewCanvas(viewPanel);
        MolPainter p = new MolPainter(painter != null ? new MolPainterCommon(painter.getCommon()) : new MolPainterCommon());
        c.setDocument(document, p, cellIndex);
        c.setPreferredSize(new Dimension(400, 400));
        f.getContentPane().add(c, BorderLayout.CENTER);
        f.pack();
        f.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        if (viewPanel != null) {
            viewPanel.showWindow(f);
        } else {
            f.setVisible(true);
        }
    }
}
