package beldetia.calculations.dipole;

import beldetia.calculations.Geometry;
import beldetia.calculations.clean.Cleaner;
import beldetia.calculations.hydrogenize.Hydrogenize;
import beldetia.calculator.CalculatorBuilder;
import beldetia.calculator.CalculatorError;
import beldetia.calculator.CalculatorFormatter;
import beldetia.calculator.CalculatorInputChecker;
import beldetia.calculator.CalculatorInputValidator;
import beldetia.calculator.CalculatorLogger;
import beldetia.calculator.CalculatorTag;
import beldetia.calculator.Command;
import beldetia.calculator.Parameter;
import beldetia.calculator.ProgressableCalculator;
import beldetia.formats.MolExporter;
import beldetia.marvin.calculations.ChargePlugin;
import beldetia.marvin.modelling.linalg.JLinAlg;
import beldetia.marvin.plugin.PluginException;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Set;

@Parameter(description = "Dipole Moment Calculator")
@PublicApi
public class DipoleCalculator extends ProgressableCalculator<Molecule, DipoleResult> {

    public static class Builder implements CalculatorBuilder<DipoleCalculator> {
        private CalculatorLogger logger;

        @Parameter(name = "format", shortName = "f", description = "output format, 'length' for the length of the dipole " +
                "moment vector, or any molecule format (eg. sdf)")
        private String format = "length";

        public String getFormat() {
            return format;
        }

        public Builder setFormat(String format) {
            this.format = format;
            return this;
        }

        @Override
        public DipoleCalculator build() {
            return new DipoleCalculator(format);
        }

        @Override
        public Builder setLogger(CalculatorLogger logger) {
            this.logger = logger;
            return this;
        }

        public CalculatorLogger getLogger() {
            return logger;
        }
    }
    private static final List<CalculatorInputChecker> CHECK_LIST = List.of(
            CalculatorInputValidator.BasicChecker.NOINPUT,
            CalculatorInputValidator.BasicChecker.QUERY,
            CalculatorInputValidator.BasicChecker.PSEUDOATOM,
            CalculatorInputValidator.BasicChecker.REACTION,
            CalculatorInputValidator.BasicChecker.RGROUP,
            CalculatorInputValidator.BasicChecker.VALENCE
    );
    private static final int DIM = 3;
    private final String format;

    DipoleCalculator(String format) {
        this.format = format;
    }


    /**
     * Moves the molecule to its centre of mass and rotates it onto the principal axes of the
     * inertia tensor, so the dipole components are reported in a frame fixed by the molecule
     * rather than by its input orientation.
     */
    private void transformIntoPAS(Molecule mol) {  //NOSONAR
        int atomCount = mol.getAtomCount();
        double[][] geom = new double[atomCount][3];
        double[] mass = new double[atomCount];
        double totalMass = 0;

        //get molecule geometry
        for (int i = 0; i < atomCount; i++) {
            MolAtom atom = mol.getAtom(i);
            mass[i] = atom.getMass();
            totalMass += mass[i];

            geom[i][0] = atom.getX();
            geom[i][1] = atom.getY();
            geom[i][2] = atom.getZ();
        }

        //calculate center of mass
        double[] com = new double[3];
        for (int i = 0; i < atomCount; i++) {
            for (int j = 0; j < 3; j++) {
                com[j] += (mass[i] * geom[i][j]);
            }
        }
        // Mass-weighted average; totalMass is positive for any real atom, so no zero guard is
        // needed once at least two atoms remain.
        for (int i = 0; i < 3; i++) {
            com[i] = com[i] / totalMass;
        }

        //move to center of mass
        for (int i = 0; i < atomCount; i++) {
            for (int j = 0; j < 3; j++) {
                geom[i][j] = geom[i][j] - com[j];
            }
        }

        //calculate inertia tensor
        double[][] inertia = new double[3][3];
        for (int i = 0; i < atomCount; i++) {
            inertia[0][0] += mass[i] * (Math.pow(geom[i][1], 2) + Math.pow(geom[i][2], 2));
            inertia[1][1] += mass[i] * (Math.pow(geom[i][0], 2) + Math.pow(geom[i][2], 2));
            inertia[2][2] += mass[i] * (Math.pow(geom[i][0], 2) + Math.pow(geom[i][1], 2));
        }
        // Off-diagonal products of inertia; only the upper triangle is accumulated and mirrored,
        // keeping the tensor symmetric for diagonalisation.
        for (int i = 0; i < 3; i++) {
            for (int j = i + 1; j < 3; j++) {
                for (int k = 0; k < atomCount; k++) {
                    inertia[i][j] -= (mass[k] * geom[k][i] * geom[k][j]);
                }
                inertia[j][i] = inertia[i][j];
            }
        }

        //calculate eigenvectors
        JLinAlg.Matrix inertiaMx = new JLinAlg.Matrix(inertia);
        inertiaMx.diagonalize(); //eigenvalues can be calculated from inertia matrix as well
        JLinAlg.Matrix eigvec = inertiaMx.aREV; //aREV holds the eigenvectors, one per row

        //Rotate molecule to the principal axes
        if (eigvec.getRowCount() == inertiaMx.getRowCount()) {
            for (int i = 0; i < atomCount; i++) {
                double[] position = JLinAlg.mVMultiply(eigvec, geom[i]);
                MolAtom atom = mol.getAtom(i);
                atom.setXYZ(position[0], position[1], position[2]);
            }
        } else { // linear molecule
            // Distances and angles are measured on the clone because the atoms of mol are
            // overwritten while the loop still needs the old geometry.
            Molecule molClone = mol.clone();
            Geometry geometry = new Geometry();
            geometry.setMolecule(molClone);

            //set the first two atoms positions
            MolAtom atom0 = mol.getAtom(0);
            atom0.setXYZ(0, 0, 0);
            MolAtom atom1 = mol.getAtom(1);
            double r = geometry.distance(0, 1);
            atom1.setXYZ(r, 0, 0);

            //second loop: set positions
            for (int i = 2; i < mol.getAtomCount(); i++) {
                MolAtom atom = mol.getAtom(i);
                r = geometry.distance(0, i);
                double angle = geometry.angle(1, 0, i);
                // Atoms are placed on the negative or positive X side of atom 0 by the 1-0-i
                // angle; angles between 0.1 and 179.9 degrees leave the atom unchanged.
                if (angle > 179.9) {
                    atom.setXYZ(-r, 0, 0);
                } else if (angle < .1) {
                    atom.setXYZ(r, 0, 0);
                }

            }

            //Finally, move the molecule along the X axis
            double comX = 0;
            MolAtom[] atoms = mol.getAtomArray();
            for (MolAtom atom : atoms) {
                comX += atom.getMass() * atom.getX();
            }
            // Reuses the total mass from the first pass; atom masses are unchanged, so only the X
            // coordinate needs recentring.
            comX = comX / totalMass;
            for (MolAtom atom : atoms) {
                atom.setX(atom.getX() - comX);
            }
        }
    }

    public CalculatorFormatter getFormatter() {
        return new CalculatorFormatter() {
            @Override
            public FormattedResult convert(Object o) {
                // Any format other than "length" (case-insensitive) exports result molecules
                // carrying the dipole as properties instead of printing a number.
                if (!"length".equalsIgnoreCase(format) && o instanceof DipoleResult) {
                    Molecule resMol = getResultMolecule((DipoleResult) o);
                    return new FormattedResult(new Molecule[]{resMol}, format);
                } else if (!"length".equalsIgnoreCase(format) && o instanceof DipoleResult[]) {
                    DipoleResult[] results = (DipoleResult[]) o;
                    Molecule[] resMols = new Molecule[results.length];
                    for (int i = 0; i < resMols.length; i++) {
                        resMols[i] = getResultMolecule(results[i]);
                    }
                    return new FormattedResult(resMols, format);
                }
                return super.convert(o);
            }

            @Override
            protected String convertSingle(Object o) {
                return getAsString(o);
            }

            // Only the numeric length output has a header column.
            public boolean needHeader() {
                if (format.equalsIgnoreCase("length")) {
                    return true;
                }
                return false;
            }

            private String getAsString(Object o) {
                if (o instanceof DipoleResult) {
                    try {
                        DipoleResult result = (DipoleResult) o;
                        if (format.equalsIgnoreCase("length")) {
                            DecimalFormat decFormat = new DecimalFormat("0.00");
                            return decFormat.format(result.getDipole());
                        } else {
                            return MolExporter.exportToFormat(getResultMolecule(result), format);
                        }
                    } catch (IOException e) {
                        return o.toString();
                    }
                }
                return o.toString();
            }

            // Works on a clone so formatting never adds properties to the molecule held by the
            // result.
            private Molecule getResultMolecule(DipoleResult result) {
                DecimalFormat decFormat = new DecimalFormat("0.00");
                Molecule mol = result.getMolecule().clone();
                mol.setProperty("Dipole", decFormat.format(result.getDipole()));
                mol.setProperty("Dipole X", decFormat.format(result.getDipoleX()));
                mol.setProperty("Dipole Y", decFormat.format(result.getDipoleY()));
                mol.setProperty("Dipole Z", decFormat.format(result.getDipoleZ()));
                mol.setProperty("Dipole unit", result.getUnit().toString());
                return mol;
            }
        };
    }

    @Override
    public List<CalculatorError> check(Molecule data) {
        return CalculatorInputValidator.getErrorList(this, data, CHECK_LIST);
    }

    @Command(name = "dipole", description = "Calculates dipole moment for the given molecule in Debye unit.",
            example = "-f sdf test.mol", group = Command.Group.CHARGE)
    @Override
    public DipoleResult calculate(Molecule molecule) throws IllegalArgumentException {
        try {
            startCalculation();
            checkLicense();
            // All preparation works on a clone so the caller's molecule keeps its hydrogens,
            // S-groups, aromaticity and coordinates.
            Molecule mol = molecule.clone();
            Hydrogenize.convertImplicitHToExplicit(mol);
            mol.expandSgroups();
            mol.aromatize();


            //check whether the molecule already has 3D coordinates
            boolean is3D = false;
            if (mol.getDim() == DIM) {
                is3D = true;
            }

            List<CalculatorError> checkResults = check(mol);
            if (!checkResults.isEmpty()) {
                throw new IllegalArgumentException(getErrorMessage(checkResults));
            }

            // A single atom or empty molecule has no dipole; zero vector is returned without
            // cleaning or charge calculation.
            if (mol.getAtomCount() < 2) {
                return new DipoleResult(0, 0, 0, mol);
            }

            if (!is3D) {
                // Coordinate generation takes the first 80% of progress, which is why progress
                // jumps to 0.9 afterwards versus 0.5 for input already in 3D.
                boolean isCleaned = Cleaner.clean(mol, DIM, "c30", new CalculatorMProgressMonitor(this, 0, 80));
                if (isCancelled()) {
                    cancelCalculation();
                    return null;
                }
                if (!isCleaned) {
                    return null;
                }
            }

            // Orientation must be fixed before the charge-weighted sum, since the dipole
            // components are taken from the final coordinates.
            transformIntoPAS(mol);

            if (!is3D) {
                sendProgress(0.9f);
            } else {
                sendProgress(0.5f);
            }

            if (isCancelled()) {
                cancelCalculation();
                return null;
            }

            //calculate the dipole moment
            double[] dipoleVector = new double[3];
            try {
                ChargePlugin chPlugin = new ChargePlugin();
                chPlugin.setLicenseEnvironment(licenseEnvironment);
                chPlugin.setMolecule(mol);
                chPlugin.setTakeResonantStructures(true);
                chPlugin.run();

                // Dipole as the sum of partial charge times position, giving e·Å; dividing by
                // DEBYE_TO_EA converts to Debye.
                for (int i = 0; i < mol.getAtomCount(); i++) {
                    double charge = chPlugin.getTotalCharge(i);
                    MolAtom atom = mol.getAtom(i);
                    dipoleVector[0] += charge * atom.getX();
                    dipoleVector[1] += charge * atom.getY();
                    dipoleVector[2] += charge * atom.getZ();

                }
                for (int i = 0; i < dipoleVector.length; i++) {
                    dipoleVector[i] /= DipoleResult.DEBYE_TO_EA;
                }

                sendProgress(1f);
            } catch (PluginException e) {
                // Charge-calculation failures surface as the same unchecked exception type as
                // invalid input.
                throw new IllegalArgumentException(e);
            }
            return new DipoleResult(dipoleVector[0], dipoleVector[1], dipoleVector[2], mol);
        } finally {
            finishCalculation();
        }
    }

    public String getProductName() {
        return "Charge Plugin Group";
    }

    public Set<CalculatorTag> tags() {
        return CalculatorTag.DIPOLE.asSet();
    }
}
