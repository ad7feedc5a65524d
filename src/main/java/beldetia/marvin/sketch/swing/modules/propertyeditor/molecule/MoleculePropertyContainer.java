/*
 * Adapts a Molecule's property container to the PropertyContainer interface, passing reads,
 * writes, removals and clearing straight to molecule.properties(). The two set-returning methods
 * build a fresh HashMap snapshot on each call. Their sets do not follow later changes, and adding
 * or removing entries in them does not reach the molecule.
 */
package beldetia.marvin.sketch.swing.modules.propertyeditor.molecule;

import beldetia.marvin.sketch.swing.modules.propertyeditor.PropertyContainer;
import beldetia.struc.MProp;
import beldetia.struc.MPropertyContainer;
import beldetia.struc.Molecule;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class MoleculePropertyContainer implements PropertyContainer {
    
    private final Molecule molecule;
    
    public MoleculePropertyContainer(Molecule mol) {
        this.molecule = mol;
    }
    
    @Override
    public Set<Map.Entry<String, Object>> propertySet() {
        return copyProperties(molecule.properties()).entrySet();
    }

    @Override
    public Set<String> propertyKeySet() {
        return copyProperties(molecule.properties()).keySet();
    }

    /**
     * Looks up the MProp stored under the key, removes that object from the container and returns
     * it.
     */
    @Override
    public Object removeProperty(String key) {
        MProp prop = molecule.properties().get(key);
        molecule.properties().remove(prop);
        return prop;
    }

    @Override
    public boolean containsPropertyKey(String key) {
        // Checks each key in turn with equals, so the cost grows with the number of properties.
        for (String k : molecule.properties().getKeys()) {
            if (k.equals(key )) {
                return true;
            }
        }
                
        return false;
    }

    @Override
    public int propertyCount() {
        return molecule.properties().size();
    }

    @Override
    public Object getProperty(String key) {
        return molecule.properties().get(key);
    }

    @Override
    public void putProperty(String key, Object value) {
        molecule.properties().setObject(key, value);        
    }

    @Override
    public void clearProperties() {
        molecule.properties().clear();        
    }

    @Override
    public Molecule getDelegate() {
        return molecule;
    }
    
    /**
     * Each key from getKeys() is paired with whatever get returns for it. The values are the same
     * objects the container hands out; only the map around them is new.
     */
    private Map<String, Object> copyProperties(MPropertyContainer container) {
        Map<String, Object> retval = new HashMap<>();
        
        for (String key : container.getKeys()) {
            retval.put(key, container.get(key));
        }
        
        return retval;
    }
}
