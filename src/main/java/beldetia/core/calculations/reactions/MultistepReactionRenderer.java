package beldetia.core.calculations.reactions;

import beldetia.struc.CTransform3D;
import beldetia.struc.DPoint3;
import beldetia.struc.MDocument;
import beldetia.struc.MPoint;
import beldetia.struc.Molecule;
import beldetia.struc.graphics.MPolyline;

import java.util.List;

/**
 * Draws reaction elements into one molecule, left to right: reactants joined by plus signs, an
 * arrow with the agents above it, the products, then the next step. A line holds at most
 * {@code lineLength} steps; the next line starts {@code lineSpace} bond lengths lower and repeats
 * the products the step continues from.
 */
public class MultistepReactionRenderer {

    private static final double BOND_LENGTH = 1.54;

    /**
     * Space between the drawn parts.
     */
    private static final double GAP = BOND_LENGTH;

    private static final double MIN_ARROW_LENGTH = 3 * BOND_LENGTH;

    private static final double PLUS_SIZE = 0.4;

    private int lineLength = 3;

    private int lineSpace = 2;

    /**
     * @param lineLength the largest number of steps in a line
     */
    public void setLineLength(int lineLength) {
        this.lineLength = Math.max(1, lineLength);
    }

    /**
     * @param lineSpace the space between the lines, in bond lengths
     */
    public void setLineSpace(int lineSpace) {
        this.lineSpace = lineSpace;
    }

    public Molecule render(List<ReactionElement> elements) {
        Molecule result = new Molecule();
        MDocument document = new MDocument(result);
        double x = 0;
        double y = 0;
        double lineBottom = 0;
        int stepsInLine = 0;
        for (ReactionElement element : elements) {
            if (stepsInLine == lineLength) {
                y = lineBottom - lineSpace * BOND_LENGTH;
                x = 0;
                stepsInLine = 0;
                lineBottom = y;
            }
            // a continued step starting a new line shows its reactants again
            if (!element.isContinuation() || stepsInLine == 0) {
                double[] placed = place(result, document, element.getReactants(), x, y);
                x = placed[0] + GAP;
                lineBottom = Math.min(lineBottom, placed[1]);
            }
            double agentsWidth = 0;
            for (Molecule agent : element.getAgents()) {
                DPoint3[] box = agent.getEnclosingCube();
                agentsWidth += box[1].x - box[0].x + GAP;
            }
            double arrowLength = Math.max(MIN_ARROW_LENGTH, agentsWidth + GAP);
            place(result, document, element.getAgents(), x + (arrowLength - agentsWidth + GAP) / 2, y + GAP);
            MPolyline arrow = new MPolyline(new MPoint(x, y), new MPoint(x + arrowLength, y));
            arrow.setArrow(true);
            document.addObject(arrow);
            x += arrowLength + GAP;
            double[] placed = place(result, document, element.getProducts(), x, y);
            x = placed[0] + GAP;
            lineBottom = Math.min(lineBottom, placed[1]);
            stepsInLine++;
        }
        return result;
    }

    /**
     * Adds copies of the molecules in a row starting at x, centred on the height y, with plus
     * signs between them.
     *
     * @return the right end and the lowest point of the row
     */
    private static double[] place(Molecule result, MDocument document, List<Molecule> molecules, double x,
            double y) {
        double bottom = y;
        for (int i = 0; i < molecules.size(); i++) {
            if (i > 0) {
                addPlus(document, x + PLUS_SIZE, y);
                x += 2 * PLUS_SIZE + GAP;
            }
            Molecule copy = molecules.get(i).cloneMolecule();
            if (copy.getAtomCount() == 0) {
                continue;
            }
            DPoint3[] box = copy.getEnclosingCube();
            CTransform3D t = new CTransform3D();
            t.setTranslation(x - box[0].x, y - (box[0].y + box[1].y) / 2, 0);
            copy.transform(t);
            x += box[1].x - box[0].x;
            bottom = Math.min(bottom, y - (box[1].y - box[0].y) / 2);
            result.fuse(copy);
        }
        return new double[] {x, bottom};
    }

    private static void addPlus(MDocument document, double x, double y) {
        document.addObject(new MPolyline(new MPoint(x - PLUS_SIZE, y), new MPoint(x + PLUS_SIZE, y)));
        document.addObject(new MPolyline(new MPoint(x, y - PLUS_SIZE), new MPoint(x, y + PLUS_SIZE)));
    }
}
