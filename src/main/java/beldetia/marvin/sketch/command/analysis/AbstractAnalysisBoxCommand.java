/*
 * Builds analysis boxes for the molecules in the editor's document and keeps them positioned next
 * to those molecules. The molecules are chosen by getMolecules: the selection if there is one,
 * otherwise the reactants and products of a reaction, otherwise the primary molecule alone. addBox
 * wraps each one in an MAnalysisBox that uses the command's term list, tags the molecule with a
 * random ID under a hidden property key, and adds the box to the document. Subclasses combine
 * getBoxes, addBox and updateContentAndPosition; the ID tag is what lets UpdateAnalysisBoxCommand
 * match existing boxes to molecules later.
 */
package beldetia.marvin.sketch.command.analysis;

import beldetia.marvin.paint.internal.properties.NonVisiblePropertyKey;
import beldetia.marvin.paint.internal.util.GUIContracter;
import beldetia.marvin.sketch.EditorContext;
import beldetia.marvin.sketch.command.DefaultRunnableSketchCommand;
import beldetia.marvin.sketch.swing.modules.analysisbox.MAnalysisBoxUpdater;
import beldetia.marvin.sketch.swing.modules.analysisbox.TermSource;
import beldetia.marvin.sketch.util.tool.MoleculeRelatedUtilities;
import beldetia.struc.MDocument;
import beldetia.struc.MObject;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.RxnMolecule;
import beldetia.struc.graphics.MAnalysisBox;
import beldetia.struc.graphics.analysis.MAnalysisBoxTerm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.swing.Action;

/**
 * Base class of the analysis box commands.
 */
public abstract class AbstractAnalysisBoxCommand extends DefaultRunnableSketchCommand {
    /**
     * Only set by the constructor that takes a term string and an action, so enableAction and
     * isActionEnabled need that constructor to have been given a non-null action.
     */
    private Action action;
    /**
     * Terms shared by every box this command creates; it stays null when the no-argument
     * constructor is used.
     */
    private List<MAnalysisBoxTerm> terms;

    protected AbstractAnalysisBoxCommand() {
        // Adding or refreshing an analysis box does not count as a change to the chemistry.
        this.isChemicalChange = false;
    }

    protected AbstractAnalysisBoxCommand(List<MAnalysisBoxTerm> terms) {
        this();
        this.terms = terms;
    }

    AbstractAnalysisBoxCommand(String termSettings, Action action) {
        this(createTerms(termSettings));
        this.action = action;
    }

    private static List<MAnalysisBoxTerm> createTerms(String termSettings) {
        final List<MAnalysisBoxTerm> terms;
        // An empty or null setting string falls back to the default terms rather than parsing to
        // nothing.
        if (termSettings != null && !"".equals(termSettings)) {
            terms = MAnalysisBox.getTermsFromString(termSettings);
        } else {
            terms = TermSource.getDefaults();
        }
        return terms;
    }

    @Override
    protected void doHistorize(final EditorContext context) {
        // The change is recorded in the history with the no-molecule-property-change variant,
        // passing false.
        context.histrorizeWithNoMolPropertyChange(false);
    }

    Action getAction() {
        return action;
    }

    void enableAction(boolean enable) {
        action.setEnabled(enable);
    }

    boolean isActionEnabled() {
        return action.isEnabled();
    }

    List<MAnalysisBox> addBoxes(EditorContext context) {
        List<MAnalysisBox> added = new ArrayList<>();
        for (Molecule molecule : getMolecules(context)) {
            MAnalysisBox box = addBox(molecule, context.getDocument());
            added.add(box);
        }
        return added;
    }

    /*
      Molecular representations:
        1. mol
        2. mol + selection as component (e.g. aromatic ring)
        3. reaction (reactant* > product*)

       How to get all molecules
        first check selection then do the following:
        1-2: if Reaction
          true: 3
          false: 1, multifragment
        3: reactants + products
      */

    List<Molecule> getMolecules(EditorContext context) {
        final MDocument doc = context.getDocument();
        // A selection takes precedence over any reaction, so selecting atoms inside a reaction
        // analyses only that selection.
        if (MoleculeRelatedUtilities.hasSelection(doc)) { // case 2
            return getSelectedMolecules(context);
        } else {
            Molecule primaryMolecule = doc.getPrimaryMolecule();
            // A reaction with 2 reactants and 1 product yields 3 molecules. An empty list means
            // there is no reaction, and the primary molecule is used instead.
            List<Molecule> reactantsAndProducts = getMoleculesOfReaction(primaryMolecule);
            return reactantsAndProducts.isEmpty() ?
                    asMutableList(primaryMolecule) :
                    reactantsAndProducts;
        }
    }

    private List<Molecule> getSelectedMolecules(EditorContext context) {
        // Selection flags are read from this expanded molecule, not from the document's molecule.
        Molecule molecule = getTheExpandedMolecule(context);
        List<MolAtom> selectedAtoms = getSelectedAtoms(molecule);
        // For example, with a 6-atom molecule and all 6 atoms selected, the whole molecule is
        // analysed rather than a 6-atom extract.
        if (selectedAtoms.isEmpty() || selectedAtoms.size() == molecule.getAtomCount()) {
            return asMutableList(molecule); // no atoms or all atoms selected
        }
        return asMutableList(getSelectionAsMolecule(selectedAtoms, molecule));
    }

    /**
     * The result must be mutable because UpdateAnalysisBoxCommand removes matched molecules from
     * the list returned by getMolecules.
     */
    private List<Molecule> asMutableList(Molecule molecule) {
        List<Molecule> list = new ArrayList<>();
        list.add(molecule);
        return list;
    }

    private Molecule getTheExpandedMolecule(EditorContext context) {
        Molecule molecule = context.getContainedMolecule().cloneMoleculeWithDocument();
        GUIContracter.setExpanded(molecule);
        return molecule;
    }

    private Molecule getSelectionAsMolecule(List<MolAtom> selectedAtoms, Molecule molecule) {
        Molecule selection = new Molecule();
        Set<MolBond> toAdd = new HashSet<>();
        MolBond[] bonds = molecule.getBondArray();
        for (MolAtom atom : selectedAtoms) {
            // The bond array is scanned once per selected atom. The set ensures that a bond
            // reached from two selected atoms is added only once.
            selection.add(atom);
            Arrays.stream(bonds)
                    .filter(b -> b.getOtherAtom(atom) != null)
                    .forEach(toAdd::add);
        }
        toAdd.forEach(selection::add);
        return selection;
    }

    private List<MolAtom> getSelectedAtoms(Molecule mol) {
        List<MolAtom> selectedAtoms = new ArrayList<>();
        for (MolAtom atom : mol.atoms()) {
            if (atom.isSelected()) {
                // The selection flag is cleared while the atom is collected, so the atoms placed
                // in the new molecule are no longer marked as selected.
                atom.setSelected(false);
                selectedAtoms.add(atom);
            }
        }
        return selectedAtoms;
    }

    private List<Molecule> getMoleculesOfReaction(Molecule primaryMolecule) {
        RxnMolecule reactionMolecule = RxnMolecule.getReaction(primaryMolecule);
        if (reactionMolecule == null) {
            return new ArrayList<>(); // case 1
        }
        // Arrays.asList gives fixed-size lists, so both are copied into a new ArrayList that
        // callers can remove from.
        List<Molecule> reactants = Arrays.asList(reactionMolecule.getReactants());
        List<Molecule> products = Arrays.asList(reactionMolecule.getProducts());
        List<Molecule> sum = new ArrayList<>(reactants);
        sum.addAll(products);
        return sum; // case 3
    }


    List<MAnalysisBox> getBoxes(MDocument doc) {
        List<MAnalysisBox> boxes = new ArrayList<>();
        for (int i = 0; i < doc.getObjectCount(); i++) {
            MObject o = doc.getObject(i);
            if (o instanceof MAnalysisBox) {
                boxes.add((MAnalysisBox) o);
            }
        }
        return boxes;
    }

    MAnalysisBox addBox(Molecule molecule, MDocument doc) {
        // The box is created before the ID is assigned. The ID is only written onto the molecule
        // as a string property that the update command reads back.
        MAnalysisBox box = new MAnalysisBox(molecule, terms);
        addId(molecule);
        doc.addObject(box);
        return box;
    }

    private void addId(Molecule m) {
        UUID id = UUID.randomUUID();
        m.setPropertyObject(
                NonVisiblePropertyKey.GRAPHICAL_PROPERTY_MOLECULE_ID.toString(),
                id.toString()
        );
    }

    void updateContentAndPosition(List<MAnalysisBox> boxes, EditorContext context) {
        for (MAnalysisBox b : boxes) {
            updateContentAndPosition(b, context);
        }
    }

    void updateContentAndPosition(MAnalysisBox box, EditorContext context) {
        // Contents are updated before the relative position is set.
        MAnalysisBoxUpdater updater = new MAnalysisBoxUpdater(box);
        updater.updateContents();
        updater.setRelativePosition(context);
    }
}
