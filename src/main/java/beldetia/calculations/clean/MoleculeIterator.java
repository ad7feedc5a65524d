/*
 * Defines a pull-style source of molecules where next() returns the following molecule, or null
 * once the input is exhausted. forSerialized reads Java-serialized molecules from a stream.
 * forFile hands the stream to a lazily resolved factory and returns null when no factory is
 * available.
 */
package beldetia.calculations.clean;

import beldetia.struc.Molecule;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;

public interface MoleculeIterator {

    /**
     * Building the ObjectInputStream reads the stream header at once, so a bad header fails here
     * rather than on the first next(). A missing class is rethrown as IOException, and end of
     * stream becomes null.
     */
    static MoleculeIterator forSerialized(InputStream is) throws IOException {
        ObjectInputStream inputStream=new ObjectInputStream(is);
        return () -> {
            try {
                return (Molecule) inputStream.readObject();
            } catch(ClassNotFoundException cne) {
                throw new IOException(cne);
            } catch(EOFException eof) {
                return null;
            }
        };
    }

    static MoleculeIterator forFile(InputStream is) throws IOException {
        MoleculeIteratorFactory factory= MoleculeIteratorFactory.INSTANCE.get();
        return factory!=null ? factory.create(is) : null;
    }

    Molecule next() throws IOException;

    /**
     * Reads one molecule and discards it; returns false once the end is reached.
     */
    default boolean skip() throws IOException {
        return next()!=null;
    }


}
