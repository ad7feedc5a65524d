package beldetia.calculations.training.logp;

import beldetia.calculations.clean.CdkConverter;
import beldetia.struc.Molecule;

import org.openscience.cdk.aromaticity.Aromaticity;
import org.openscience.cdk.aromaticity.ElectronDonation;
import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.graph.Cycles;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.qsar.DescriptorValue;
import org.openscience.cdk.qsar.IMolecularDescriptor;
import org.openscience.cdk.qsar.descriptors.molecular.ALOGPDescriptor;
import org.openscience.cdk.qsar.descriptors.molecular.JPlogPDescriptor;
import org.openscience.cdk.qsar.descriptors.molecular.XLogPDescriptor;
import org.openscience.cdk.qsar.result.DoubleArrayResult;
import org.openscience.cdk.qsar.result.DoubleResult;
import org.openscience.cdk.qsar.result.IDescriptorResult;
import org.openscience.cdk.tools.manipulator.AtomContainerManipulator;

import java.util.Map;

/**
 * The three built-in atom-contribution logP methods, handed on to CDK's published models: the
 * Ghose-Crippen-Viswanadhan atom types (ALOGP) for the VG method, XLogP (Wang et al.) for the
 * second method and JPlogP (Plante and Werner, fitted on PhysProp data) for the PhysProp method.
 * JPlogP also gives the atomic increments.
 */
final class CdkLogP {

    private CdkLogP() {
    }

    /**
     * @return the logP of the molecule by ALOGP, XLogP and JPlogP, NaN where a method fails
     */
    static double[] methods(Molecule m) {
        IAtomContainer c = prepare(m);
        double[] r = new double[3];
        r[0] = value(newALOGP(), c);
        r[1] = value(new XLogPDescriptor(), c);
        r[2] = value(new JPlogPDescriptor(), c);
        return r;
    }

    /**
     * The JPlogP contribution of each atom of the molecule, the contributions of its hydrogens
     * included (hydrogen atoms of the molecule get 0).
     */
    static double[] atomContributions(Molecule m) {
        int n = m.getAtomCount();
        IAtomContainer c = prepare(m);
        JPlogP.AtomTyper typer = new JPlogP().new AtomTyper();
        Map<Integer, Double> coeffs = typer.getCoeffs();
        double[] inc = new double[n];
        for (int i = 0; i < c.getAtomCount(); i++) {
            IAtom a = c.getAtom(i);
            Double v = coeffs.get(typer.type(a));
            double x = v != null ? v : 0;
            int owner = i;
            if (a.getAtomicNumber() == 1 && c.getConnectedAtomsCount(a) == 1) {
                owner = c.indexOf(c.getConnectedAtomsList(a).get(0));
            }
            if (owner < n) {
                inc[owner] += x;
            }
        }
        for (int i = 0; i < n; i++) {
            if (m.getAtom(i).getAtno() == 1) {
                inc[i] = 0;
            }
        }
        return inc;
    }

    private static IMolecularDescriptor newALOGP() {
        try {
            return new ALOGPDescriptor();
        } catch (CDKException e) {
            throw new IllegalStateException(e);
        }
    }

    private static IAtomContainer prepare(Molecule m) {
        IAtomContainer c = CdkConverter.toCdk(m);
        try {
            AtomContainerManipulator.percieveAtomTypesAndConfigureAtoms(c);
            AtomContainerManipulator.convertImplicitToExplicitHydrogens(c);
            AtomContainerManipulator.percieveAtomTypesAndConfigureAtoms(c);
            new Aromaticity(ElectronDonation.daylight(), Cycles.or(Cycles.all(), Cycles.relevant())).apply(c);
        } catch (CDKException e) {
            throw new IllegalArgumentException("Atom types can not be perceived: " + e.getMessage(), e);
        }
        return c;
    }

    private static double value(IMolecularDescriptor d, IAtomContainer c) {
        try {
            DescriptorValue v = d.calculate(c.clone());
            if (v.getException() != null) {
                return Double.NaN;
            }
            IDescriptorResult r = v.getValue();
            if (r instanceof DoubleResult) {
                return ((DoubleResult) r).doubleValue();
            }
            if (r instanceof DoubleArrayResult) {
                return ((DoubleArrayResult) r).get(0);
            }
            return Double.NaN;
        } catch (CloneNotSupportedException | RuntimeException e) {
            return Double.NaN;
        }
    }

    /** JPlogP, opened up to give the type of single atoms. */
    private static final class JPlogP extends JPlogPDescriptor {

        /** Gives the JPlogP type of single atoms, as the JPlogP hologram assigns them. */
        final class AtomTyper extends JPlogPCalculator {

            AtomTyper() {
                super(WEIGHTS_CURR);
            }

            /** The type code: charge, element, heavy neighbours and the element's special code. */
            int type(IAtom atom) {
                int q = atom.getFormalCharge() == null ? 0 : atom.getFormalCharge();
                return 100000 * (q + 1) + 1000 * atom.getAtomicNumber() + 100 * nonHNeighbours(atom) + special(atom);
            }

            private int special(IAtom atom) {
                switch (atom.getAtomicNumber()) {
                case 1:
                    return getHydrogenSpecial(atom);
                case 6:
                    return getCarbonSpecial(atom);
                case 7:
                    return getNitrogenSpecial(atom);
                case 8:
                    return getOxygenSpecial(atom);
                case 9:
                    return getFluorineSpecial(atom);
                default:
                    return getDefaultSpecial(atom);
                }
            }
        }
    }
}
