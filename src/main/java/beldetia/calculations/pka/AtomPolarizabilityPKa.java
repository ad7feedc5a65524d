package beldetia.calculations.pka;

import beldetia.calculations.AtomPolarizability;
import beldetia.calculations.Charge;

/**
 * Atomic polarizability parameters for the pKa calculation: Miller's atomic hybrid parameters
 * (see {@link AtomPolarizability}) read from the tables of the pKa calculator's charge
 * calculation, the charge effect taking its partial charges.
 */
class AtomPolarizabilityPKa extends AtomPolarizability {

    AtomPolarizabilityPKa(Charge charge) {
        super(charge, true);
    }
}
