package beldetia.sss.search.molstack;

import com.beldetia.search.model.ChemicalStructure;

/**
 * Handle of one layer of a {@link MolStack}, named or not.
 */
public interface LayerReference {

    /** @return the position of the layer in its stack */
    int getId();

    /** @return whether the layer is part of the given stack */
    boolean belongsTo(MolStack molStack);

    /** @return the structure of the layer */
    ChemicalStructure getMolecule();
}
