package com.beldetia.noam.importers.thomson.vmn.internal.generator;

import com.beldetia.noam.model.Atom;
import com.beldetia.noam.model.Bond;
import com.beldetia.noam.model.Molecule;
import com.beldetia.noam.model.Structure;
import com.beldetia.noam.model.geom.Point;

import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Normalizes the atom locations of Thomson markush documents according to the following rule. It calculates the average
 * bond length for all bonds whithin all of the members of the Markush, and normalizes the atom locations to an all
 * over average bond length of 1.54.
 */
class AtomLocationNormalizer {

    /**
     * Mean bond length is set to this value if there are no bonds or there is at least one atom with unknown location.
     */
    private static final double DEFAULT_BOND_LENGTH = 31.57;

    /**
     * Normalizes atoms of all molecules of given set to an over-all bond length of 1.54.
     *
     * @param molecules
     *            the list of molecules to be normalized.
     */
    void normalize(List<Molecule> molecules) {
        // The average is always present, because a default is returned when bonds are missing, so
        // normalization always runs.
        getAverageBondLength(molecules).ifPresent(averageBondLength -> getAllAtoms(molecules)
                .forEach(atom -> normalizeLocation(atom, averageBondLength)));
    }

    /**
     * Returns a set containing all atom components of all molecules mentioned above, without duplication.
     *
     * @param molecules
     *            a list of {@code Molecule} objects.
     * @return all atoms.
     */
    private Set<Atom> getAllAtoms(List<Molecule> molecules) {
        // Collected into a set so an atom shared by several molecules is scaled only once.
        return molecules.stream().flatMap(Structure::getAtoms).collect(Collectors.toSet());
    }

    private void normalizeLocation(Atom atom, double bondLength) {
        // Atoms without a location are left untouched.
        atom.getLocation().ifPresent(location -> {
            final double x = normalizeCoordinate(location.getX(), bondLength);
            final double y = normalizeCoordinate(location.getY(), bondLength);
            atom.setLocation(new Point(x, y));
        });
    }

    private double normalizeCoordinate(double value, double bondLength) {
        // Scales so the average bond length becomes 1.54; e.g. with an average of 3.08, x = 10
        // becomes 5.0. A zero average gives a non-finite result, and then the value is kept as it
        // is.
        double result = value * 1.54d / bondLength;
        return Double.isFinite(result) ? result : value;
    }

    private Optional<Double> getAverageBondLength(List<Molecule> molecules) {
        final int count = molecules.stream().mapToInt(molecule -> molecule.getBonds().size()).sum();
        boolean atomWithoutLocationIsPresent = molecules.stream().flatMap(Structure::getAtoms)
                .anyMatch(atom -> atom.getLocation().isEmpty());
        // With no bonds, or with any atom lacking a location, distances are not measured and the
        // default length is used.
        if (count == 0 || atomWithoutLocationIsPresent) {
            return Optional.of(DEFAULT_BOND_LENGTH);
        } else {
            double sum = molecules.stream().mapToDouble(this::getLengthSum).sum();
            return Optional.of(sum / count);
        }
    }

    private double getLengthSum(Molecule molecule) {
        return molecule.getBonds().stream().mapToDouble(this::getLength).sum();
    }

    private double getLength(Bond bond) {
        // A missing endpoint location counts as the origin.
        return bond.getStart().getLocation().orElse(Point.ORIGO).distance(bond.getEnd().getLocation().orElse(Point.ORIGO));
    }

}
