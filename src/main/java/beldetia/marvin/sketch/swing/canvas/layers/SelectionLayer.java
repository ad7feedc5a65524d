/*
 * Paints selection highlights for a structure document: a filled disc behind each selected atom, a
 * widened bond shape for each bond whose two atoms are both selected, a larger disc for each
 * selected NoStructure item, and highlighter-drawn feedback for other selected objects.
 * paintToGraphics picks one colour from the background lightness and the current tool, then runs
 * the four painters in that order on a copy of the caller's graphics. The document,
 * transformations, common settings and tool are injected through chained with-setters. Common has
 * no default and must be set before painting, because bond and fog setup read it.
 */
package beldetia.marvin.sketch.swing.canvas.layers;

import beldetia.marvin.paint.constants.AnyBondStyle;
import beldetia.marvin.paint.constants.SelectionDisplayConstants;
import beldetia.marvin.paint.internal.ColorCollection;
import beldetia.marvin.paint.internal.GraphicalPointCalculator;
import beldetia.marvin.paint.internal.MolPainterCommon;
import beldetia.marvin.paint.internal.MolPainterTransformations;
import beldetia.marvin.paint.internal.PaintSettings;
import beldetia.marvin.paint.internal.colors.DefaultFogCalculator;
import beldetia.marvin.paint.internal.colors.FogCalculationContext;
import beldetia.marvin.paint.internal.colors.FogCalculator;
import beldetia.marvin.paint.internal.graphicselement.bond.BondConfigurer;
import beldetia.marvin.paint.internal.graphicselement.bond.TechnicalBondConfigurer;
import beldetia.marvin.paint.internal.graphicselement.bond.factory.BondRepresentationFactorySelector;
import beldetia.marvin.paint.internal.graphicselement.bond.representation.BondRepresentation;
import beldetia.marvin.paint.internal.util.sgroup.SgroupBondUtil;
import beldetia.marvin.sketch.highlight.MObjectHighlighter;
import beldetia.marvin.sketch.tool.EditorTool;
import beldetia.struc.BondType;
import beldetia.struc.MDocument;
import beldetia.struc.MObject;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.NoStructure;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;

public class SelectionLayer implements Layer {

    /**
     * Until withDocument replaces it, the default document wraps an empty molecule graph.
     */
    private MDocument document = new MDocument(new MoleculeGraph());
    private MolPainterTransformations transformations = new MolPainterTransformations();
    private EditorTool currentTool;
    private MolPainterCommon common;

    @Override
    public void paintToGraphics(final Graphics2D g, final PaintSettings settings) {
        // Works on a copy so the selection colour set below stays off the caller's graphics; the
        // copy is disposed at the end.
        final Graphics2D graphics = (Graphics2D) g.create();

        // The colour must be set first, because every painter fills with it and the bond
        // configurer takes it as its forced colour.
        setSelectionColor(settings, graphics);

        paintAtomFeedback(settings, graphics);

        paintBondFeedback(settings, graphics);

        paintNoStructureFeedback(settings, graphics);

        paintMObjectFeedback(graphics);

        graphics.dispose();
    }

    private void paintNoStructureFeedback(final PaintSettings settings, final Graphics2D graphics) {
        for (final NoStructure ns : NoStructure.getAllFromDocument(document)) {
            if (ns.isSelected()) {
                final Point2D center = transformations.transform(ns.getLocation());
                // The disc radius uses the paint settings' scale and a larger factor than atoms
                // do, e.g. scale 20 gives r = 15.4 and a disc 30.8 pixels across.
                final double r = 0.77 * settings.getScale();
                final Ellipse2D atomSelection = new Ellipse2D.Double(
                        center.getX() - r,
                        center.getY() - r,
                        2 * r,
                        2 * r);
                graphics.fill(atomSelection);
            }
        }
    }

    private void paintMObjectFeedback(final Graphics2D graphics) {
        final MObjectHighlighter highlighter = new MObjectHighlighter();
        for (final MObject object : document.getAllObjects()) {
            // Objects the highlighter does not accept get no feedback, even when selected.
            if (object.isSelected() && highlighter.accept(object)) {
                highlighter.paintSelectionFeedback(graphics, transformations, object);
            }
        }
    }

    private void paintBondFeedback(final PaintSettings settings, final Graphics2D g) {
        final BondConfigurer configurer = setupBondShapeGenerator(g, transformations);
        // A separate copy for bonds, so whatever bond representations change on it is dropped at
        // dispose.
        final Graphics2D graphics = (Graphics2D) g.create();

        for (final MolBond bond : document.getMainMoleculeGraph().getBondArray()) {
            // Bonds registered as Sgroup bonds get no feedback here.
            if (!SgroupBondUtil.isBondRegisteredAsSgroupBond(bond)) {
                // A bond is highlighted only when both of its atoms are selected; one selected end
                // is not enough.
                if (bond.getAtom1().isSelected() && bond.getAtom2().isSelected()) {
                    // The two "or aromatic" query types are painted as aromatic for shape
                    // creation, and the saved type is written back right after painting.
                    final int oldType = bond.getType();

                    if (bond.getBondType() == BondType.SINGLE_OR_AROMATIC
                            || bond.getBondType() == BondType.DOUBLE_OR_AROMATIC) {
                        bond.setType(MolBond.AROMATIC);
                    }

                    final BondRepresentation representation = BondRepresentationFactorySelector.createBondShape(bond, configurer);

                    representation.paint(graphics);
                    bond.setType(oldType);
                }
            }
        }
        graphics.dispose();
    }

    /**
     * Builds a bond shape configurer from a copy of the common settings with wire, stick and bold
     * widths each grown by 0.385, so the highlight extends past the bond drawn beneath it; e.g. a
     * wire thickness of 0.1 becomes 0.485. Hash spacing 0 and the solid any-bond style make hashed
     * and any bonds paint as solid strokes.
     */
    private BondConfigurer setupBondShapeGenerator(final Graphics2D g, final MolPainterTransformations transformations) {
        final double r = 0.385;
        final MolPainterCommon selectionCommon = new MolPainterCommon(common);
        selectionCommon.setBondHashSpacing(0);
        selectionCommon.setWireThickness(common.getWireThickness() + r);
        selectionCommon.setStickThickness(common.getStickThickness() + r);
        selectionCommon.setBoldBondWidth(r + common.getBoldBondWidth());

        selectionCommon.setAnyBond(AnyBondStyle.SOLID.name());

        final FogCalculator fogCalculator = getFogCalculator(document.getMainMoleculeGraph(), g.getBackground());
        final BondConfigurer configuration =
                new TechnicalBondConfigurer(
                        transformations.getTransformScale(),
                        selectionCommon,
                        new GraphicalPointCalculator(selectionCommon, transformations),
                        selectionCommon.getBaseFontSettings(),
                        new ColorCollection(Color.BLACK),
                        fogCalculator);

        // Forcing the graphics colour paints every bond in the selection colour, regardless of the
        // colour collection passed above.
        configuration.setForcedColor(g.getColor());
        configuration.disableCapCalculation();
        return configuration;
    }

    /**
     * The fog calculator combines the common fog factor, the given background colour and the
     * current transform matrix over the main molecule graph.
     */
    private FogCalculator getFogCalculator(final MoleculeGraph mainMoleculeGraph, final Color backgroundColor) {
        final int fogFactor = common.getFogFactor();
        final FogCalculationContext fogCalculationContext = new FogCalculationContext(
                mainMoleculeGraph,
                transformations.getTransformMatrix());
        return new DefaultFogCalculator(
                backgroundColor,
                fogFactor,
                fogCalculationContext);
    }

    private void paintAtomFeedback(final PaintSettings settings, final Graphics2D graphics) {
        for (final MolAtom atom : document.getMainMoleculeGraph().getAtomArray()) {
            if (atom.isSelected()) {
                final Point2D center = transformations.transform(atom.getLocation());
                // The radius scales with the transformation scale, e.g. scale 30 gives r = 15.4
                // pixels around the transformed atom centre.
                final double r = 0.5133333333333333 * transformations.getTransformScale();

                final Ellipse2D atomSelection = new Ellipse2D.Double(
                        center.getX() - r,
                        center.getY() - r,
                        2 * r,
                        2 * r);
                graphics.fill(atomSelection);
            }
        }
    }

    /**
     * Four cases: light or dark background, each split by whether the current tool is a rubber; a
     * null tool counts as not a rubber.
     */
    private void setSelectionColor(final PaintSettings settings, final Graphics2D graphics) {
        if (ColorCollection.isLight(settings.getColors().getBackground())) {
            if (currentTool != null && currentTool.isRubber()) {
                graphics.setColor(SelectionDisplayConstants.LIGHTBG_RUBBER_COLOR);
            } else {
                graphics.setColor(SelectionDisplayConstants.LIGHTBG_SELECTION_COLOR);
            }
        } else {
            if (currentTool != null && currentTool.isRubber()) {
                graphics.setColor(SelectionDisplayConstants.DARKBG_RUBBER_COLOR);
            } else {
                graphics.setColor(SelectionDisplayConstants.DARKBG_SELECTION_COLOR);
            }
        }
    }


    /**
     * Each with-setter returns this so calls can be chained when the layer is configured.
     */
    public SelectionLayer withDocument(final MDocument document) {
        this.document = document;
        return this;
    }

    public SelectionLayer withTransformations(final MolPainterTransformations transformations) {
        this.transformations = transformations;
        return this;
    }

    public SelectionLayer withCommon(final MolPainterCommon common) {
        this.common = common;
        return this;
    }

    public SelectionLayer withTool(final EditorTool currentTool) {
        this.currentTool = currentTool;
        return this;
    }

}
