package beldetia.util.iterator;

import beldetia.formats.MolImporter;
import beldetia.struc.Molecule;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;

/**
 * Creates {@link MoleculeIterator}s over the molecules read by importers.
 */
public final class MoleculeIteratorFactory {

    private MoleculeIteratorFactory() {
    }

    /**
     * Returns an iterator over the molecules of the importer.
     */
    public static MoleculeIterator getMoleculeIterator(final MolImporter importer) {
        final Iterator<Molecule> it = importer.iterator();
        return new MoleculeIterator() {
            @Override
            public boolean hasNext() {
                return it.hasNext();
            }

            @Override
            public Molecule next() {
                return it.next();
            }

            @Override
            public double estimateProgress() {
                if (importer.isEndReached()) {
                    return 1;
                }
                File file = importer.getFile();
                try {
                    return file != null && file.length() > 0 ? Math.min(1, (double) importer.tell() / file.length()) : 0;
                } catch (IOException e) {
                    return 0;
                }
            }
        };
    }

    /**
     * Returns one iterator per importer, in the same order.
     */
    public static MoleculeIterator[] getMoleculeIterators(MolImporter[] importers) {
        MoleculeIterator[] result = new MoleculeIterator[importers.length];
        for (int i = 0; i < importers.length; i++) {
            result[i] = getMoleculeIterator(importers[i]);
        }
        return result;
    }
}
