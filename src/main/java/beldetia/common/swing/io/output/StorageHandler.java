package beldetia.common.swing.io.output;

import beldetia.marvin.view.MDocStorage;
import beldetia.struc.MDocument;
import beldetia.struc.Molecule;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * The records of a viewer storage as they are saved: counted, read one by one, or iterated as
 * molecules.
 */
public class StorageHandler implements Iterable<Molecule> {

    private final MDocStorage storage;

    /**
     * @param storage the records of the viewer
     */
    public StorageHandler(MDocStorage storage) {
        this.storage = storage;
    }

    /**
     * @return the number of records known
     */
    public int size() {
        return storage.getSize();
    }

    /**
     * @param i the record index relative to the first shown record
     * @return the document of the record
     * @throws MDocStorage.RecordUnavailableException if the record is past the end
     * @throws IOException if the record cannot be read
     */
    public MDocument getRelativeDocument(int i) throws MDocStorage.RecordUnavailableException, IOException {
        return storage.getMainDoc(i);
    }

    /**
     * @return the primary molecules of the records in order; a read error is thrown as
     *         {@link UncheckedIOException}
     */
    @Override
    public Iterator<Molecule> iterator() {
        return new Iterator<Molecule>() {
            private int next;

            @Override
            public boolean hasNext() {
                return next < size();
            }

            @Override
            public Molecule next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                try {
                    return getRelativeDocument(next++).getPrimaryMolecule();
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                } catch (MDocStorage.RecordUnavailableException e) {
                    throw new NoSuchElementException(e.getMessage());
                }
            }
        };
    }
}
