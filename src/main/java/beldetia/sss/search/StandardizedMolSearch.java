package beldetia.sss.search;

import com.beldetia.common.annotations.PublicApi;
import com.beldetia.search.AromatizationMethod;
import com.beldetia.search.transformation.Transformer;
import com.beldetia.search.transformation.transformers.Aromatizer;

/**
 * A {@link MolSearch} that brings query and target to the same form first: both are aromatized
 * with the general aromatization, so Kekule and aromatic forms of a structure match each other.
 */
@PublicApi
public class StandardizedMolSearch extends MolSearch {

    @Override
    protected Transformer getTransformer() {
        return Aromatizer.fromMethod(AromatizationMethod.GENERAL);
    }
}
