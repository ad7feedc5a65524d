/*
 * Static helpers for reaction editing. One passes an editor's painter transform matrix and shared
 * painter settings to the inherited fixReaction overload. One tests whether two polylines are
 * arrows of the same type and position. One adds plus signs to older documents unless a flag turns
 * that off.
 */
package beldetia.marvin.modules.reaction;

import beldetia.marvin.paint.reaction.ReactionConverter;
import beldetia.marvin.paint.reaction.ReactionUtils;
import beldetia.marvin.sketch.MolEditor;
import beldetia.struc.MDocument;
import beldetia.struc.Molecule;
import beldetia.struc.graphics.MPolyline;
import beldetia.struc.graphics.MRArrow;

/**
 * Utility methods for editing reactions.
 */
public class ReactionEditUtils extends ReactionUtils {

    private ReactionEditUtils() {}

    public static Molecule fixReaction(Molecule reaction, boolean documentThis, MolEditor mv) {
        return fixReaction(reaction, documentThis, mv.getPainter().getTransformations().getTransformMatrix(), mv.getPainter().getCommon());
    }

    public static boolean areArrowsAndLikelyTheSame(MPolyline line1, MPolyline line2) {
        if ((line1 == null) || (line2 == null) || !line1.isArrow() || !line2.isArrow()) {
            return false;
        }
        // The type check applies only when both lines are MRArrow; if only one of them is, it is
        // skipped and the point test decides.
        if ((line1 instanceof MRArrow) && (line2 instanceof MRArrow) && (((MRArrow) line1).getType() != ((MRArrow) line2).getType())) {
            return false;
        }
        // Only points 0 and 1 are compared, so two arrows that share both of these points match
        // even if any later points differ.
        return line1.getPoint(0).equals(line2.getPoint(0)) && line1.getPoint(1).equals(line2.getPoint(1));
    }

    public static void initOldDocuments(MDocument doc, boolean dontUseCOAForArrows) {
        if (!dontUseCOAForArrows) {
            ReactionConverter.addPlusSignsIfNeeded(doc);
        }
    }

}
