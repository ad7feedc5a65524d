/*
 * Hands out transformers. The identity transformer and the dehydrogenizer are shared static
 * instances, an aromatizer comes from Aromatizer.fromMethod for the given method, and a chain
 * wraps the given transformers in a ChainedTransformer.
 */
package com.beldetia.search.transformation;

import com.beldetia.common.annotations.PublicApi;
import com.beldetia.search.AromatizationMethod;
import com.beldetia.search.transformation.transformers.Aromatizer;
import com.beldetia.search.transformation.transformers.ChainedTransformer;
import com.beldetia.search.transformation.transformers.Dehydrogenizer;
import com.beldetia.search.transformation.transformers.IdentityTransformer;

import java.util.List;

@PublicApi
public class TransformerFactory {

    /**
     * Every getIdentityTransformer call returns this same object, and the same holds for the
     * dehydrogenizer below.
     */
    private static final IdentityTransformer IDENTITY = new IdentityTransformer();
    private static final Dehydrogenizer DEHYDROGENIZER = new Dehydrogenizer();

    public static Transformer getIdentityTransformer() {
        return IDENTITY;
    }

    public static Transformer getDehydrogenizer() {
        return DEHYDROGENIZER;
    }

    public static Aromatizer getAromatizer(AromatizationMethod method) {
        return Aromatizer.fromMethod(method);
    }

    /**
     * Both the array and the list overloads build a new ChainedTransformer on every call.
     */
    public static Transformer chainTransformers(Transformer ... transformers) {
        return new ChainedTransformer(transformers);
    }

    public static Transformer chainTransformers(List<Transformer> transformers) {
        return new ChainedTransformer(transformers);
    }
}
