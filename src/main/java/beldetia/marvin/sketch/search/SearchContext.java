package beldetia.marvin.sketch.search;

import beldetia.formats.MolExporter;
import beldetia.marvin.sketch.swing.actions.MoleculeNullOrEmptyException;
import beldetia.struc.Molecule;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.io.IOException;

import javax.swing.SwingUtilities;

/**
 * Contextual information of an external search.
 *
 * It holds the molecule processed at the time of the search request,
 * as well as a reference to the {@link java.awt.Component}
 * that invoked the search.
 */
public class SearchContext {

    /**
     * Protected and not final, so subclasses can swap the molecule; callers read it only through
     * getMolecule.
     */
    protected Molecule molecule;

    private final Component parent;

    /**
     * Creates a new SearchContext instance, with the molecule and the parent component.
     *
     * @param molecule Molecule used by the search
     * @param parent Parent component of the search
     */
    public SearchContext(Molecule molecule, Component parent) {
        this.parent = parent;
        this.molecule = molecule;
    }

    /**
     * Returns the molecule used in the search.
     * 
     * @return Molecule
     */
    public final Molecule getMolecule() {
        return molecule;
    }

    /**
     * Returns the parent component used during the search.
     * @return Parent component
     */
    public Component getParent() {
        return parent;
    }

    /**
     * Returns the parent {@link java.awt.Dialog} of the parent component.
     * @return Parent dialog of the parent component
     */
    public Dialog getParentDialog() {
        // Returns null when parent is null or not yet in a window.
        Window owner = SwingUtilities.getWindowAncestor(parent);

        // Null when the owning window is a Frame or there is no owner, so callers may need both
        // getParentDialog and getParentFrame.
        return (owner instanceof Dialog) ? (Dialog) owner : null;
    }

    /**
     * Returns the parent {@link java.awt.Frame} of the parent component.
     * @return Parent frame of the parent component
     */
    public Frame getParentFrame() {
        Window owner = SwingUtilities.getWindowAncestor(parent);

        // Null when the component sits in a Dialog; the search dialogs then get a null owner.
        return (owner instanceof Frame) ? (Frame) owner : null;
    }

    /**
     * Throws a {@link MoleculeNullOrEmptyException} if a molecule isn't provided,
     * or it's empty.
     * @throws MoleculeNullOrEmptyException If molecule is null or empty
     */
    public void requireMoleculeNonNullOrEmpty() throws MoleculeNullOrEmptyException {
        // The null check comes first, so isEmpty is never called on null.
        if (molecule == null || molecule.isEmpty()) {
            throw new MoleculeNullOrEmptyException();
        }
    }

    /**
     * Export format names such as "smiles" and "mol" are passed straight to MolExporter; the
     * molecule should have passed requireMoleculeNonNullOrEmpty first.
     */
    protected final String getMoleculeString(String format) throws IOException {
        return MolExporter.exportToFormat(molecule, format);
    }
}
