/*
 * Opens the gzip-compressed dictionary resource through the class loader of SearchService and
 * returns a decompressing stream that the caller must close; a missing resource fails with
 * NullPointerException.
 */
package com.beldetia.marvin.service.search;

import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;
import java.util.zip.GZIPInputStream;

public class SearchDictionaryReader {

    public InputStream getDictionaryStream() throws IOException {
        return new GZIPInputStream(Objects.requireNonNull(
                SearchService.class.getClassLoader().getResourceAsStream("dictionary.data.gz")));
    }
}
