/*
 * Extends the molecule builder contract with a label and with attachment atoms; construct narrows
 * its return type to AbbreviationForBuilder.
 */
package beldetia.core.builders;

import beldetia.core.structure.AbbreviationForBuilder;

public interface AbbreviationBuilder<A, B> extends MoleculeBuilder<A, B> {
    void setLabel(String label);

    void createAttachment(A atom);

    void createAttachment(A atom, int ligandAtomNumber);

    @Override
    AbbreviationForBuilder construct();
}
