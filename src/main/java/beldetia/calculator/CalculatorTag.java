package beldetia.calculator;

import java.util.EnumSet;
import java.util.Set;

/**
 * Tags naming a calculation and its mode.
 */
public enum CalculatorTag {
    CONFORMATION,
    CONFORMER_CONFORMERS,
    CONFORMER_HASVALIDCONFORMER,
    CONFORMER_LECONFORMER,
    DIPOLE,
    GEOMETRY,
    GEOMETRY_PROJECTION,
    HBDA,
    HBDA_MICROSPECIES,
    ISOELECTRICPOINT,
    LOGDCALCULATOR,
    MSA,
    PKACALCULATOR,
    PKAT,
    POLARIZABILITY,
    POLARIZABILITY_GEOM3D,
    RESONANCE_ALL,
    RESONANCE_CANONICAL,
    RESONANCE_MAJORCONTRIBUTORS,
    TAUTOMERIZATION_CANONICAL,
    TAUTOMERIZATION_DOMINANTS,
    TAUTOMERIZATION_GENERIC,
    TAUTOMERIZATION_MAJOR;

    /**
     * @return a modifiable set holding this tag
     */
    public Set<CalculatorTag> asSet() {
        return EnumSet.of(this);
    }
}
