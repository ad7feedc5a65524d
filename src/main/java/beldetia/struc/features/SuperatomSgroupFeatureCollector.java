/*
 * Collects the set of superatom S-group features a molecule uses. The static entry point builds a
 * one-shot collector, then walks every S-group of the molecule. Each superatom S-group is run
 * through four checks, and each check adds flags to one shared EnumSet. The result is the union
 * over all superatom S-groups, and it stays empty when the molecule has none.
 */
package beldetia.struc.features;

import beldetia.struc.Molecule;
import beldetia.struc.Sgroup;
import beldetia.struc.sgroup.SuperatomSgroup;

import java.util.EnumSet;

class SuperatomSgroupFeatureCollector {
    private final Molecule molecule;
    /**
     * Accumulates flags across all S-groups; being a set, a feature found in several groups
     * appears once.
     */
    private final EnumSet<SuperatomSgroupFeature> superatomSgroupFeatures = EnumSet.noneOf(SuperatomSgroupFeature.class);

    public static EnumSet<SuperatomSgroupFeature> collectFeatures(final Molecule molecule) {
        return new SuperatomSgroupFeatureCollector(molecule).collectFeatures();
    }

    private SuperatomSgroupFeatureCollector(final Molecule molecule) {
        this.molecule = molecule;
    }

    private EnumSet<SuperatomSgroupFeature> collectFeatures() {
        for (final Sgroup sgroup : molecule.getSgroupArray()) {
            if (sgroup instanceof SuperatomSgroup) {
                checkLeftName((SuperatomSgroup) sgroup);
                checkRightName((SuperatomSgroup) sgroup);
                checkLabelCenter((SuperatomSgroup) sgroup);
                checkAttachmentPoint((SuperatomSgroup) sgroup);
            }
        }
        return superatomSgroupFeatures;
    }

    private void checkAttachmentPoint(final SuperatomSgroup superatomSgroup) {
        // Any non-zero count adds both flags together.
        if (superatomSgroup.getAttachmentPointCount() != 0) {
            superatomSgroupFeatures.add(SuperatomSgroupFeature.ATTACHMENT_POINT);
            superatomSgroupFeatures.add(SuperatomSgroupFeature.ATTACHMENT_POINT_ORDER);
        }
    }

    private void checkLabelCenter(final SuperatomSgroup superatomSgroup) {
        // A positive label center gives LABEL_CENTER and exactly -1 gives LABEL_CENTER_AUTO; zero
        // or other negative values add nothing.
        if (superatomSgroup.getSuperAtom().getLabelCenter() > 0) {
            superatomSgroupFeatures.add(SuperatomSgroupFeature.LABEL_CENTER);
        } else if (superatomSgroup.getSuperAtom().getLabelCenter() == -1) {
            superatomSgroupFeatures.add(SuperatomSgroupFeature.LABEL_CENTER_AUTO);
        }
    }

    private void checkRightName(final SuperatomSgroup superatomSgroup) {
        if (superatomSgroup.getSuperAtom().getRightName() != null) {
            superatomSgroupFeatures.add(SuperatomSgroupFeature.RIGHTNAME);
        }
    }

    private void checkLeftName(final SuperatomSgroup superatomSgroup) {
        if (superatomSgroup.getSuperAtom().getLeftName() != null) {
            superatomSgroupFeatures.add(SuperatomSgroupFeature.LEFTNAME);
        }
    }
}
