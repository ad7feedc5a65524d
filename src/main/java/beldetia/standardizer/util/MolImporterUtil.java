/*
 * Reads molecules from one or more importers in turn and wraps each result in an item holding the
 * molecule or the read exception, numbered from 1 across all importers. The iterator reads one
 * item ahead: hasNext only checks that stored item, and each next call returns it and reads the
 * following one.
 */
package beldetia.standardizer.util;

import beldetia.formats.MolImporter;
import beldetia.struc.Molecule;

import java.io.IOException;
import java.util.Iterator;

/**
 * Utility class for MolImporter
 */
public class MolImporterUtil {


    /**
     * molecule read by MolImporter
     */
    public static class MolImporterItem {

        private final Molecule molecule;

        /**
         * number of molecule in importer's chain
         */
        private int number = 0;

        private final Exception exception;


        /**
         * Number counts every read that produced an item, including failed ones, so importers
         * holding 2 and 1 molecules give items 1, 2, 3.
         */
        private MolImporterItem(Molecule moecule, int number, Exception exception) {
            this.molecule = moecule;
            this.number = number;
            this.exception = exception;
        }


        public Molecule getMolecule() {
            return molecule;
        }

        public int getNumber() {
            return number;
        }

        public Exception getException() {
            return exception;
        }
    }


    /**
     * Molecule iterator from MolImporter
     * importers can be in chain
     *
     * @param importers molecule importer(s)
     * @return iterator
     */
    public static Iterator<MolImporterItem> iterator(final MolImporter... importers) {
        return new Iterator<MolImporterItem>() {

            // The item read ahead; null means every importer is exhausted, after which next
            // returns null.
            private MolImporterItem next = null;

            private int number = 0;

            private int importerIndex = 0;

            private boolean initialized = false;


            {
                // Runs the first read while initialized is still false, so the null-item guard in
                // next does not stop it; the null returned by that call is discarded.
                initialize();
            }


            private synchronized void initialize() {
                next();
                initialized = true;
            }


            public boolean hasNext() {
                return next != null;
            }


            public MolImporterItem next() {
                if (initialized && next == null) {
                    return null;
                }
                MolImporterItem current = next;
                try {
                    Molecule nextMolecule = importers[importerIndex].read();
                    // When an importer returns null, move on to later importers until one yields a
                    // molecule or the last one is exhausted.
                    while (nextMolecule == null && importerIndex < importers.length - 1) {
                        nextMolecule = importers[++importerIndex].read();
                    }
                    next = (nextMolecule == null ? null : new MolImporterItem(nextMolecule, ++number, null));
                } catch (IOException e) {
                    // A failed read still uses up a number and becomes an item with no molecule;
                    // the next call reads again from the same importer.
                    next = new MolImporterItem(null, ++number, e);
                }
                return current;
            }


            public void remove() throws UnsupportedOperationException {
                throw new UnsupportedOperationException();
            }
        };
    }

}
