package beldetia.struc;

import java.io.Serializable;
import java.util.Map;
import java.util.TreeMap;

/**
 * Extra R-group data of an {@link RgMolecule}: the R-group bridges, each mapped to the index of
 * the R-group it is connected to. Maintained by {@link RgMoleculeUtil}.
 */
class RgroupContainer implements Serializable {
    private static final long serialVersionUID = 1L;

    final Map<RgroupBridgeId, Integer> rgroupBridgeMap = new TreeMap<>();

    RgroupContainer copy() {
        RgroupContainer c = new RgroupContainer();
        c.rgroupBridgeMap.putAll(rgroupBridgeMap);
        return c;
    }
}
