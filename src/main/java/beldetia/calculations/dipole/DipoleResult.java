package beldetia.calculations.dipole;

import beldetia.marvin.modelling.linalg.JLinAlg;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;

@PublicApi
public class DipoleResult {
    /**
     * The array is returned directly by getDipoleVector, so callers writing into it change this
     * result's components, though not the stored length.
     */
    private final double[] dipoleVector = new double[3];
    private double dipole;
    private final Molecule mol;
    private Unit unit;

    /**
     * One Debye equals 0.20822678 e·Å, so multiplying converts Debye to eA and dividing converts
     * back.
     */
    protected static final double DEBYE_TO_EA = 0.20822678; //convertion factor between Debye and eA (electric Angstrom)

    public enum Unit {
        Debye,
        eA
    }

    public DipoleResult(double dipoleX, double dipoleY, double dipoleZ, Molecule mol) {
        this(dipoleX, dipoleY, dipoleZ, Unit.Debye, mol);
    }

    public DipoleResult(double dipoleX, double dipoleY, double dipoleZ, Unit unit, Molecule mol) {
        dipoleVector[0] = dipoleX;
        dipoleVector[1] = dipoleY;
        dipoleVector[2] = dipoleZ;
        // Length is computed once here; setUnit rescales it together with the components to keep
        // them consistent.
        dipole = JLinAlg.VLength(dipoleVector);
        this.unit = unit;
        this.mol = mol;
    }

    public double[] getDipoleVector() {
        return dipoleVector;
    }

    public double getDipole() {
        return dipole;
    }

    public double getDipoleX() {
        return dipoleVector[0];
    }

    public double getDipoleY() {
        return dipoleVector[1];
    }

    public double getDipoleZ() {
        return dipoleVector[2];
    }

    public Molecule getMolecule() {
        return mol;
    }

    /**
     * Rescales components and length only when the unit actually changes; setting the current unit
     * again leaves the values untouched.
     */
    public void setUnit(Unit unit) {
        if (this.unit.equals(Unit.eA) && unit.equals(Unit.Debye)) {
            for (int i = 0; i < dipoleVector.length; i++) {
                dipoleVector[i] /= DEBYE_TO_EA;
            }
            dipole /= DEBYE_TO_EA;
        } else if (this.unit.equals(Unit.Debye) && unit.equals(Unit.eA)) {
            for (int i = 0; i < dipoleVector.length; i++) {
                dipoleVector[i] *= DEBYE_TO_EA;
            }
            dipole *= DEBYE_TO_EA;
        }
        this.unit = unit;
    }

    public Unit getUnit() {
        return unit;
    }
}
