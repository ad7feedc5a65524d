package beldetia.core.builders;

import beldetia.struc.BondPropertyType;
import beldetia.struc.BondType;
import beldetia.struc.StereoType;

/**
 * Builds one bond; {@link #add()} puts it into the molecule and returns its reference.
 */
public interface BondBuilder<B> {
    B add();

    void setType(BondType type);

    void setStereo(StereoType stereo);

    void setDoubleBondStereo(BondPropertyType.DoubleBondStereo stereo);
}
