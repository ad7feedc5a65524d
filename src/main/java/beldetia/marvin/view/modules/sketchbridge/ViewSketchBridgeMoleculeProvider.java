/*
 * Connects one sketcher to one view cell. Reads go through the bridge's provideMolecule. Writes
 * first clear atom selection in every molecule of the written molecule's document, or in that
 * molecule alone, and then go through setBackMolecule. The end of editing closes that cell's
 * sketcher.
 */
package beldetia.marvin.view.modules.sketchbridge;

import beldetia.marvin.common.swing.MoleculeProvider;
import beldetia.struc.Molecule;

class ViewSketchBridgeMoleculeProvider implements MoleculeProvider {
    
    private final MViewSketch bridge;
    private final int index;

    ViewSketchBridgeMoleculeProvider(MViewSketch bridge, int idx) {
        this.bridge = bridge;
        index = idx;
    }
    
    @Override
    public Molecule getMolecule() {
        return bridge.provideMolecule(index);
    }

    @Override
    public void setMolecule(Molecule mol) {
        // Selection flags are cleared before the molecule is handed back, so they do not reach the
        // view's document.
        clearSelection(mol);
        bridge.setBackMolecule(index, mol);
    }
    
    private void clearSelection(Molecule mol) {
        if (mol == null) {
            return;
        }
        for (Molecule m : getAllMolecules(mol)) {
            for (int i = 0; i < m.getAtomCount(); i++) {
                m.getAtom(i).setSelected(false);
            }
        }
    }
    
    private Molecule[] getAllMolecules(Molecule mol) {
        if (mol.getDocument() != null) {
            return mol.getDocument().getAllMolecules();
        } else {
            return new Molecule[] {mol};
        }
    }
    
    @Override
    public void editingFinished() {
        bridge.close(index);
    }
    
}
