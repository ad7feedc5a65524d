package com.beldetia.noam.connector.noamtoccl;

import com.beldetia.noam.connector.Converter;
import com.beldetia.noam.model.homology.HomologyName;
import com.beldetia.noam.tools.homology.DialectName;
import com.beldetia.noam.tools.homology.HomologyDialectSupport;

/**
 * Implementation of {@link Converter} interface to convert {@link com.beldetia.noam.model.Atom Atom}'s
 * rgroup-homology names to String, so that the names that NOAM interprets will reach CCL as well
 *
 */
public class NoamHomologyNameConverter implements Converter<HomologyName, String> {

    NoamHomologyNameConverter() {
    }

    /**
     * Returns with the CCL-interpretation of the homology-name.
     *
     * @param source rgroup-homology name on Noam side
     * @return the homology name in the BeldeTia dialect, or null if it has no translation
     */
    @Override
    public String convert(HomologyName source) {
        // A new dialect support is created per call, and an untranslatable name becomes null
        // rather than an empty string.
        return new HomologyDialectSupport().translate(source, DialectName.BELDETIA)
                .orElse(null);
    }

}
