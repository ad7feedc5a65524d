package com.beldetia.noam.importers.daylight.smiles;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.beldetia.noam.importers.DocumentImporter;
import com.beldetia.noam.importers.DocumentImporterContext;
import com.beldetia.noam.model.Atom;
import com.beldetia.noam.model.Bond;
import com.beldetia.noam.model.BondType;
import com.beldetia.noam.model.ChemicalDocument;
import com.beldetia.noam.model.Molecule;
import com.beldetia.noam.model.stereo.Rotation;
import com.beldetia.noam.model.stereo.TetrahedralStereo;

import java.util.List;
import java.util.Optional;

import org.junit.jupiter.api.Test;

class SmilesImporterTest {

    @Test
    void readsRingBranchesAndBracketAtoms() {
        ChemicalDocument document = new SmilesImporterFactory().getImporter().parse("c1ccccc1[N+](=O)[O-]\n");

        Molecule molecule = document.getMolecules().get(0);
        List<Atom> atoms = molecule.getAtomList();
        assertEquals(9, atoms.size());
        assertEquals(9, molecule.getBonds().size());
        assertEquals(6, molecule.getBonds().stream().filter(b -> b.getType() == BondType.AROMATIC).count());
        assertEquals(1, molecule.getBonds().stream().filter(b -> b.getType() == BondType.DOUBLE).count());
        assertEquals(List.of("C", "C", "C", "C", "C", "C", "N", "O", "O"), atoms.stream().map(Atom::getSymbol).toList());
        assertEquals(1, atoms.get(6).getCharge().orElse(0));
        assertEquals(-1, atoms.get(8).getCharge().orElse(0));
        Bond ringClosure = molecule.getBonds().stream()
                .filter(b -> b.getStart() == atoms.get(5) && b.getEnd() == atoms.get(0)).findFirst().orElseThrow();
        assertEquals(BondType.AROMATIC, ringClosure.getType());
    }

    @Test
    void recognizedFromContent() throws Exception {
        ChemicalDocument document = new DocumentImporter().importDocument("CC(=O)O", DocumentImporterContext.builder().build());

        assertEquals(4, document.getMolecules().get(0).getAtomList().size());
    }

    @Test
    void chiralFirstAtomWithHydrogenIsReadLikeTheSameCentreWrittenAfterANeighbour() {
        ChemicalDocument first = new SmilesImporterFactory().getImporter().parse("[C@H](F)(Cl)Br");
        ChemicalDocument same = new SmilesImporterFactory().getImporter().parse("F[C@@H](Cl)Br");

        Atom centre = first.getMolecules().get(0).getAtomList().get(0);
        TetrahedralStereo stereo = first.getStereoChemistry().getTetrahedralStereo(centre).orElseThrow();
        TetrahedralStereo expected = same.getStereoChemistry()
                .getTetrahedralStereo(same.getMolecules().get(0).getAtomList().get(1)).orElseThrow();
        assertEquals(1, centre.getImplicitHydrogenCount().orElse(0));
        assertEquals(expected.getLigands().stream().map(Atom::getSymbol).toList(),
                stereo.getLigands().stream().map(Atom::getSymbol).toList());
        assertEquals(expected.getRotation(), stereo.getRotation());
    }

    @Test
    void secondTetrahedralStereoForTheSameCentreIsReportedAsCollisionAndNotRegistered() {
        ChemicalDocument document = new SmilesImporterFactory().getImporter().parse("F[C@@H](Cl)Br");
        Atom centre = document.getMolecules().get(0).getAtomList().get(1);
        TetrahedralStereo registered = document.getStereoChemistry().getTetrahedralStereo(centre).orElseThrow();
        Rotation other = registered.getRotation() == Rotation.R ? Rotation.S : Rotation.R;

        Optional<TetrahedralStereo> collision = document.getStereoChemistry()
                .add(new TetrahedralStereo(centre, registered.getLigands(), other));

        assertEquals(Optional.of(registered), collision);
        assertEquals(registered, document.getStereoChemistry().getTetrahedralStereo(centre).orElseThrow());
    }
}
