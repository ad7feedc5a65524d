/*
 * Creates a MoleculeIterator over an input stream; the shared INSTANCE is resolved lazily and is
 * set to yield null when no implementation is found.
 */
package beldetia.calculations.clean;

import beldetia.common.util.Lazy;
import beldetia.common.util.LazyService;

import java.io.IOException;
import java.io.InputStream;

public interface MoleculeIteratorFactory {

    Lazy<MoleculeIteratorFactory> INSTANCE= LazyService.of(MoleculeIteratorFactory.class, MoleculeIteratorFactory.class, LazyService.WhenNotFound.RETURN_NULL);

    MoleculeIterator create(InputStream is) throws IOException;

}
