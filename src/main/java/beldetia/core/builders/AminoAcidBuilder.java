/*
 * Adds one-letter and three-letter names to the abbreviation builder contract; construct still
 * returns an AbbreviationForBuilder.
 */
package beldetia.core.builders;

import beldetia.core.structure.AbbreviationForBuilder;

public interface AminoAcidBuilder<A, B> extends AbbreviationBuilder<A, B> {
    void setOneLetterName(String oneLetterName);

    void setThreeLetterName(String threeLetterName);

    @Override
    AbbreviationForBuilder construct();
}
