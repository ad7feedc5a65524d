package beldetia.calculations;

/**
 * Atomic polarizability parameters for the tautomer and resonance calculations: Miller's atomic
 * hybrid parameters (see {@link AtomPolarizability}) read from the tables of the charge
 * calculation the caller holds. Tautomers and resonance forms are compared on the same
 * footing, so the charge effect takes the formal charges of the atoms only.
 */
class AtomPolarizabilityTautomter extends AtomPolarizability {

    AtomPolarizabilityTautomter(Charge charge) {
        super(charge, false);
    }
}
