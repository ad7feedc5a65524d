/*
 * Adapts a MolAtom to PropertyContainer by forwarding each call to the wrapped atom's property
 * methods, keeping no state of its own, so every change made through the container lands on that
 * atom.
 */
package beldetia.marvin.sketch.swing.modules.propertyeditor.atom;

import beldetia.marvin.sketch.swing.modules.propertyeditor.PropertyContainer;
import beldetia.struc.MolAtom;

import java.util.Map;
import java.util.Set;

public class AtomPropertyContainer implements PropertyContainer {

    private final MolAtom atom;

    /**
     * The atom is not checked for null; a null atom makes every later call throw
     * NullPointerException.
     */
    public AtomPropertyContainer(MolAtom atom) {
        this.atom = atom;
    }

    @Override
    public MolAtom getDelegate() {
        return atom;
    }

    @Override
    public Set<Map.Entry<String, Object>> propertySet() {
        return atom.propertySet();
    }

    @Override
    public Set<String> propertyKeySet() {
        return atom.propertyKeySet();
    }

    @Override
    public Object removeProperty(String key) {
        return atom.removeProperty(key);
    }

    @Override
    public boolean containsPropertyKey(String key) {
        return atom.containsPropertyKey(key);
    }

    @Override
    public int propertyCount() {
        return atom.propertyCount();
    }

    @Override
    public Object getProperty(String key) {
        return atom.getProperty(key);
    }

    @Override
    public void putProperty(String key, Object value) {
        atom.putProperty(key, value);
    }

    @Override
    public void clearProperties() {
        atom.clearProperties();
    }

}
