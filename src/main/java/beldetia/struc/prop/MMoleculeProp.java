/*
 * Holds a non-null Molecule as a property, and the constructor rejects null with
 * NullPointerException. Cloning copies the molecule through its document's cloneMainMolecule when
 * it has a document, and otherwise through Molecule.clone. Serialization does not write the
 * Molecule object: writeObject converts it to an "mrv" string through the handler from
 * MPropHandlerIface.instanceOrNull, and readObject parses that string back through the same
 * handler. toString reports just the atom and bond counts.
 */
package beldetia.struc.prop;

import beldetia.core.spi.MPropHandlerIface;
import beldetia.struc.MDocument;
import beldetia.struc.MProp;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;
import com.beldetia.common.annotations.RemovalDate;
import com.beldetia.common.annotations.SubjectToRemoval;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**@cxclass
 * A property holding a molecule.
 */
@PublicApi
public class MMoleculeProp extends MProp {

    private static final long serialVersionUID = -7687559780023024273L;

    /**
     * Transient because the molecule travels as a format string in writeObject rather than as a
     * serialized object.
     */
    private transient Molecule molecule;

    public MMoleculeProp(Molecule m) {
	if (m != null) {
	    molecule = m;
	} else {
	    throw new NullPointerException("MMoleculeProp cannot be created "
	+ "with null argument");
	}
    }

    /**
     * @deprecated Use MPropHandlerIface to do Mprop format conversions
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    @Override
	public String convertToString(String fmt, int flags) {
		return MPropHandlerIface.instanceOrNull().convertToString(this, fmt, flags);
    }
    @Override
    public Object getPropValue() {
	return molecule;
    }

    /**@cxfunction
     * Gets the Molecule.
     * @return the Molecule.
     */
    public Molecule getMolecule() {
        return molecule;
    }
    @Override
    public String getPropType() {
        return "Molecule";
    }
    @Override
    public String getPropXSDType() {
        return "ENTITY";
    }
    @Override
    public MProp cloneProp() {
	Molecule n = getMolecule();
	if (n != null) {
	    MDocument doc = n.getDocument();
	    // A molecule attached to a document is copied through that document, so the copy is the
	    // document's main molecule.
	    n = doc != null ? doc.cloneMainMolecule() : n.clone();
	}
        return new MMoleculeProp(n);
    }
    @Override
    public Object clone() {
      return cloneProp();
    }

    private void readObject(ObjectInputStream in)
	throws IOException, ClassNotFoundException {
	String sval = in.readUTF();
	molecule = MPropHandlerIface.instanceOrNull().parseMolecule(sval);
    }

    private void writeObject(ObjectOutputStream out)
	throws IOException {
	// writeUTF fails with UTFDataFormatException when the encoded string exceeds 65535 bytes, so
	// very large molecules cannot be written this way.
	out.writeUTF(MPropHandlerIface.instanceOrNull().convertToString(this, "mrv"));
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof MMoleculeProp) {
            MMoleculeProp p = (MMoleculeProp)o;
            // Equality is left entirely to Molecule.equals.
            if (molecule.equals(p.molecule)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Every instance hashes to 1, which stays consistent with whatever Molecule.equals
        // decides.
        return 1;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Number of atoms: " + molecule.getAtomCount() + "\n");
        sb.append("Number of bonds: " + molecule.getBondCount() + "\n");
        return sb.toString();
    }
}
