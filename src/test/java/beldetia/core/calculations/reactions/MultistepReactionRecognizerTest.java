package beldetia.core.calculations.reactions;

import static org.junit.jupiter.api.Assertions.assertEquals;

import beldetia.calculations.clean.Cleaner;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.RxnMolecule;

import java.util.List;

import org.junit.jupiter.api.Test;

class MultistepReactionRecognizerTest {

    /** A chain of the given atoms, cleaned in 2D. */
    private static Molecule chain(int... atnos) {
        Molecule m = new Molecule();
        for (int i = 0; i < atnos.length; i++) {
            m.add(new MolAtom(atnos[i]));
            if (i > 0) {
                m.add(new MolBond(m.getAtom(i - 1), m.getAtom(i)));
            }
        }
        Cleaner.clean(m, 2, null);
        return m;
    }

    private static RxnMolecule reaction(Molecule reactant, Molecule agent, Molecule product) {
        RxnMolecule rxn = new RxnMolecule();
        rxn.addComponent(reactant, 0);
        rxn.addComponent(agent, 2);
        rxn.addComponent(product, 1);
        return rxn;
    }

    @Test
    void twoStepReactionIsComposedAndRecognised() {
        Molecule drawing = new MultistepReactionComposer().compose(List.of(
                reaction(chain(6, 6, 17), chain(8), chain(6, 6, 8)),
                reaction(chain(6, 6, 8), chain(8, 8), chain(6, 6, 8, 8, 8))));
        // the intermediate is drawn once
        assertEquals(3 + 1 + 3 + 2 + 5, drawing.getAtomCount());

        List<RxnMolecule> steps = MultistepReactionRecognizer.recognize(drawing);

        assertEquals(2, steps.size());
        assertEquals(List.of(3, 1, 3), counts(steps.get(0)));
        assertEquals(List.of(3, 2, 5), counts(steps.get(1)));
        assertEquals("C2H5Cl", steps.get(0).getReactant(0).getFormula());
        assertEquals("C2H6O", steps.get(1).getReactant(0).getFormula());
    }

    private static List<Integer> counts(RxnMolecule rxn) {
        return List.of(rxn.getReactant(0).getAtomCount(), rxn.getAgent(0).getAtomCount(),
                rxn.getProduct(0).getAtomCount());
    }

    @Test
    void threeReactantFragmentsWithoutPlusSignsBecomeOneReactant() {
        Molecule reactant = chain(6, 6, 17);
        reactant.fuse(chain(8, 6));
        reactant.fuse(chain(7, 6, 6));
        Cleaner.clean(reactant, 2, null);
        Molecule drawing = new MultistepReactionComposer().compose(List.of(
                reaction(reactant, chain(8), chain(6, 6, 8))));

        List<RxnMolecule> steps = MultistepReactionRecognizer.recognize(drawing);

        assertEquals(1, steps.size());
        assertEquals(1, steps.get(0).getReactantCount());
        assertEquals(8, steps.get(0).getReactant(0).getAtomCount());
    }
}
