/*
 * Builds a linear chain of abbreviated residues through a MoleculeBuilder. Each add creates an
 * abbreviation atom at the origin and bonds it to the residue added before it. The last reference,
 * last residue and count carry the chain between calls. Residues must be added in chain order, and
 * getStructure builds the result.
 */
package beldetia.struc;

import beldetia.core.SequenceBuildingException;
import beldetia.core.builders.AbbreviationAtomBuilder;
import beldetia.core.builders.MoleculeBuilder;
import beldetia.core.structure.AbbreviationForBuilder;
import beldetia.core.structure.MoleculeForBuilder;
import beldetia.core.structure.Sequence;
import beldetia.struc.sgroup.NoFreeAttachmentPointException;

public class DefaultSequenceBuilder<A, B> implements Sequence<MoleculeForBuilder, AbbreviationForBuilder> {

    private final MoleculeBuilder<A, B> moleculeBuilder;
    private A lastResidueReference = null;
    private AbbreviationForBuilder lastResidue = null;
    private int residueCount = 0;

    public DefaultSequenceBuilder(MoleculeBuilder<A, B> moleculeBuilder) {
        this.moleculeBuilder = moleculeBuilder;
    }

    @Override
    public void add(AbbreviationForBuilder residue) {
        AbbreviationAtomBuilder<A> atomBuilder = moleculeBuilder.createAbbrevAtomBuilder(residue);
        atomBuilder.setCoordinates(0.0, 0.0);
        A thisResidueReference = atomBuilder.add();

        if(lastResidueReference != null) {
            try {
                // The bond goes from the previous residue's attachment point 2 to the new
                // residue's point 1. The exception is when the previous residue is the first one
                // and has only one attachment point, which uses its point 1. Example: the second
                // residue after a one-point first residue bonds 1→1, and the third bonds 2→1.
                if(residueCount == 1 && lastResidue.getAttachmentPointCount() == 1) {
                    /* The first monomer has only one attachment point */
                    moleculeBuilder.createBondBuilder(lastResidueReference, 1, thisResidueReference, 1).add();
                } else {
                    moleculeBuilder.createBondBuilder(lastResidueReference, 2, thisResidueReference, 1).add();
                }
            } catch(NoFreeAttachmentPointException e) {
                // The new atom was already added by atomBuilder.add(). The throw skips the state
                // updates below, so the chain end and residueCount stay as they were.
                throw new SequenceBuildingException("Cannot connect the residue to the sequence, since there are no " +
                        "available free attachment points at the end of sequence or in the residue to add. " +
                        "Reidue is added to structure without connections.", e);
            }
        }

        // These updates run only after the bond succeeded, or for the very first residue.
        lastResidueReference = thisResidueReference;
        lastResidue = residue;
        residueCount ++;
    }

    @Override
    public MoleculeForBuilder getStructure() {
        return moleculeBuilder.construct();
    }

    @Override
    public int getResidueCount() {
        return residueCount;
    }
}
