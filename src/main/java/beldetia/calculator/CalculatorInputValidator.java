package beldetia.calculator;

import beldetia.calculations.CriticalErrorCalculation;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;
import beldetia.struc.SgroupType;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the input checks of the calculators.
 */
public final class CalculatorInputValidator {

    private static final CalculatorValenceChecker VALENCE_CHECKER = new CriticalErrorCalculation();

    /**
     * The checks most calculators share.
     */
    public enum BasicChecker implements CalculatorInputChecker {
        NOINPUT("No input molecule.") {
            @Override
            boolean fails(Molecule mol) {
                return mol.getAtomCount() == 0;
            }
        },
        QUERY("Calculation result is not defined for query molecules.") {
            @Override
            boolean fails(Molecule mol) {
                return mol.isQuery();
            }
        },
        PSEUDOATOM("Calculation result is not defined for molecules with pseudo atoms.") {
            @Override
            boolean fails(Molecule mol) {
                for (int i = 0; i < mol.getAtomCount(); i++) {
                    if (mol.getAtom(i).isPseudo()) {
                        return true;
                    }
                }
                return false;
            }
        },
        REACTION("Calculation result is not defined for reactions.") {
            @Override
            boolean fails(Molecule mol) {
                return mol.isReaction();
            }
        },
        RGROUP("Calculation result is not defined for molecules with R-groups.") {
            @Override
            boolean fails(Molecule mol) {
                if (mol instanceof RgMolecule) {
                    return true;
                }
                for (int i = 0; i < mol.getAtomCount(); i++) {
                    if (mol.getAtom(i).getRgroup() != 0) {
                        return true;
                    }
                }
                return false;
            }
        },
        SRUSGROUP("Calculation result is not defined for molecules with SRU S-groups.") {
            @Override
            boolean fails(Molecule mol) {
                for (int i = 0; i < mol.getSgroupCount(); i++) {
                    if (mol.getSgroup(i).getSgroupType() == SgroupType.SRU) {
                        return true;
                    }
                }
                return false;
            }
        },
        VALENCE("Inconsistent molecular structure.") {
            @Override
            boolean fails(Molecule mol) {
                return VALENCE_CHECKER.check(mol);
            }
        };

        private final String message;

        BasicChecker(String message) {
            this.message = message;
        }

        abstract boolean fails(Molecule mol);

        @Override
        public CalculatorError check(Molecule molecule) {
            if (molecule == null) {
                return this == NOINPUT ? new CalculatorError(message) : null;
            }
            return fails(molecule) ? new CalculatorError(message) : null;
        }
    }

    private CalculatorInputValidator() {
    }

    /**
     * @return the shared checks (no input, query, pseudo atom) followed by the given ones
     */
    public static List<CalculatorInputChecker> getDefaultCheckListWith(CalculatorInputChecker... checkers) {
        List<CalculatorInputChecker> list = new ArrayList<>(List.of(
                BasicChecker.NOINPUT, BasicChecker.QUERY, BasicChecker.PSEUDOATOM));
        for (CalculatorInputChecker c : checkers) {
            if (!list.contains(c)) {
                list.add(c);
            }
        }
        return List.copyOf(list);
    }

    /**
     * Runs the checks on the input. A missing input gives only the no input error, since no other
     * check can run on it.
     *
     * @param calculator the calculator the input is for
     * @param molecule the input
     * @param checkers the checks
     * @return the errors found
     */
    public static List<CalculatorError> getErrorList(TaggedCalculator calculator, Molecule molecule,
            List<CalculatorInputChecker> checkers) {
        List<CalculatorError> errors = new ArrayList<>();
        if (molecule == null) {
            errors.add(BasicChecker.NOINPUT.check(null));
            return errors;
        }
        for (CalculatorInputChecker c : checkers) {
            CalculatorError e = c.check(molecule);
            if (e != null) {
                errors.add(e);
            }
        }
        return errors;
    }
}
