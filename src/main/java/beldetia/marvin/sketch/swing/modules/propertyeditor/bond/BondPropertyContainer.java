package beldetia.marvin.sketch.swing.modules.propertyeditor.bond;

import beldetia.marvin.sketch.swing.modules.propertyeditor.PropertyContainer;
import beldetia.struc.MolBond;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

/**
 * Exposes a bond's properties as a PropertyContainer.
 */
public class BondPropertyContainer implements PropertyContainer {

    private final MolBond bond;

    public BondPropertyContainer(MolBond bond) {
        this.bond = bond;
    }

    @Override
    public MolBond getDelegate() {
        return bond;
    }

    @Override
    public Set<Map.Entry<String, Object>> propertySet() {
        return bond.propertySet();
    }

    @Override
    public Set<String> propertyKeySet() {
        return bond.propertyKeySet();
    }

    @Override
    public Object removeProperty(String key) {
        return bond.removeProperty(key);
    }

    @Override
    public boolean containsPropertyKey(String key) {
        return bond.propertyKeySet().contains(key);
    }

    @Override
    public int propertyCount() {
        return bond.propertyCount();
    }

    @Override
    public Object getProperty(String key) {
        return bond.getProperty(key);
    }

    @Override
    public void putProperty(String key, Object value) {
        bond.putProperty(key, value);
    }

    @Override
    public void clearProperties() {
        for (String key : new ArrayList<>(bond.propertyKeySet())) {
            bond.removeProperty(key);
        }
    }
}
