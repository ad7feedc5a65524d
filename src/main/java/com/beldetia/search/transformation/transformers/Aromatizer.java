/*
 * Wraps each aromatization method as a transformer that changes a molecule in place and returns an
 * identity atom mapping sized to the molecule's atom count afterwards. fromMethod looks up the
 * constant holding a given method, and getAromatizationMethod returns it, so the two round-trip
 * for every method that has a constant.
 */
package com.beldetia.search.transformation.transformers;

import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;
import com.beldetia.search.AromatizationMethod;
import com.beldetia.search.transformation.AromatizationDataProvider;
import com.beldetia.search.transformation.AtomIndexMapper;
import com.beldetia.search.transformation.Transformer;
import com.beldetia.search.transformation.util.IdentityAtomIndexMapper;

@PublicApi
public enum Aromatizer implements Transformer, AromatizationDataProvider {

    /**
     * Retains any pi bond that may exist in the form as given on input,
     * does not perform any aromatization.
     */
    NONE(AromatizationMethod.NONE),
    AMBIGUOUS(AromatizationMethod.AMBIGUOUS),
    BASIC(AromatizationMethod.BASIC),
    GENERAL(AromatizationMethod.GENERAL),
    LOOSE(AromatizationMethod.LOOSE);

    public static final Aromatizer IDENTITY = NONE;

    private final AromatizationMethod method;

    Aromatizer(AromatizationMethod method) {
        this.method = method;
    }

    @Override
    public AromatizationMethod getAromatizationMethod() {
        return method;
    }

    @Override
    public AtomIndexMapper transform(Molecule m) {
        // NONE skips the call entirely, so the input's pi bonds stay as given; every other
        // constant passes its method's code to the molecule, which is modified in place.
        if (method != AromatizationMethod.NONE) {
            m.aromatize(method.getCode());
        }

        // The size is read after aromatizing, and each index maps to itself.
        return new IdentityAtomIndexMapper(m.getAtomArray().length);
    }

    /**
     * Linear search over all five constants; a method with no matching constant, null included,
     * throws IllegalArgumentException.
     */
    public static Aromatizer fromMethod(AromatizationMethod method) {
        for (Aromatizer aromatizer : Aromatizer.values()) {
            if (aromatizer.method == method) {
                return aromatizer;
            }
        }

        throw new IllegalArgumentException("Unknown method: " + method);
    }


}
