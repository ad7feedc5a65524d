package beldetia.struc.builders;

import beldetia.core.builders.AminoAcidBuilder;
import beldetia.struc.sgroup.AminoAcidSgroup;

/**
 * Builds a contracted amino acid abbreviation.
 */
public class DefaultAminoAcidBuilder extends DefaultAbbreviationBuilder
    implements AminoAcidBuilder<Integer, Integer> {

    public DefaultAminoAcidBuilder() {
        super();
        group = new AminoAcidSgroup(null, false);
    }

    @Override
    public void setOneLetterName(String oneLetterName) {
        if (isConstructed) {
            throw new IllegalStateException("Abbreviation is constructed, it can not be modified.");
        }
        ((AminoAcidSgroup) group).setOneLetterName(oneLetterName);
    }

    @Override
    public void setThreeLetterName(String threeLetterName) {
        if (isConstructed) {
            throw new IllegalStateException("Abbreviation is constructed, it can not be modified.");
        }
        ((AminoAcidSgroup) group).setThreeLetterName(threeLetterName);
    }

    @Override
    public AminoAcidSgroup construct() {
        return (AminoAcidSgroup) super.construct();
    }
}
