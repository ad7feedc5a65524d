package beldetia.core.builders;

import beldetia.struc.AtomProperty;
import beldetia.struc.AtomPropertyType;

/**
 * Builds one atom; {@link #add()} puts it into the molecule and returns its reference. No setter
 * may be called after add.
 */
public interface AtomBuilder<A> {

    /**
     * Stereo change of the atom in a reaction.
     */
    enum ReactionStereo {
        INVERSION,
        RETENTION
    }

    A add();

    void setAtomicNumber(int atno);

    void setCharge(int charge);

    void setIsotope(int massNumber);

    void setRadical(AtomProperty.Radical radical);

    void setCoordinates(double x, double y);

    void setCoordinates(double x, double y, double z);

    void setQueryAtom(AtomPropertyType.QueryAtom symbol);

    void setQueryProperty(String prop, int value);

    void setList(int[] list);

    void setLinkNode(int repeatCount);

    void setEnhancedStereo(AtomPropertyType.EnhancedStereo type, int number);

    void setRgroupId(int rgroupId);

    void setReactionStereo(ReactionStereo stereo);
}
