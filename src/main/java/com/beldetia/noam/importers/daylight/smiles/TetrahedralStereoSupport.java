/*
 * Collects tetrahedral stereo centres by atom reference id while parsing, then turns them into
 * TetrahedralStereo entries for a built molecule. A centre must be registered with addCentralAtom
 * before ligands are added for it, because addNextLigandForCentralAtom looks up the existing list.
 * Ligands keep the order in which they were added. processTetrahedralStereo resolves every centre
 * and ligand id through ModelElementFinder and pairs it with the stored rotation.
 */
package com.beldetia.noam.importers.daylight.smiles;

import com.beldetia.noam.model.Atom;
import com.beldetia.noam.model.Molecule;
import com.beldetia.noam.model.stereo.Rotation;
import com.beldetia.noam.model.stereo.StereoChemistry;
import com.beldetia.noam.model.stereo.TetrahedralStereo;
import com.beldetia.noam.tools.model.finder.ModelElementFinder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

final class TetrahedralStereoSupport {

    // each atom has an ordered list of ligand atom id's
    private Map<String, List<String>> orderedLigandIdsForCentralAtom = new HashMap<>();

    // each atom has a rotation value defined as R or S
    private Map<String, Rotation> rotationForCentralAtom = new HashMap<>();

    void addCentralAtom(String centralAtomId) {
        // Registering an id again replaces its list with an empty one and drops the ligands
        // already stored.
        orderedLigandIdsForCentralAtom.put(centralAtomId, new ArrayList<>());
    }

    void addNextLigandForCentralAtom(String centralAtomId, String ligandAtomId) {
        // For an id that was never registered, get returns null and this line throws
        // NullPointerException.
        orderedLigandIdsForCentralAtom.get(centralAtomId).add(ligandAtomId);
    }

    void setRotationForCentralAtom(String centralAtomId, Rotation rotation) {
        rotationForCentralAtom.put(centralAtomId, rotation);
    }

    boolean isCentralAtom(String referenceId) {
        return orderedLigandIdsForCentralAtom.containsKey(referenceId);
    }

    void processTetrahedralStereo(StereoChemistry subject, Molecule molecule) {
        ModelElementFinder finder = new ModelElementFinder();

        // HashMap iteration order is unspecified, so the order of the stereo entries added to the
        // subject is not fixed.
        for (String key : orderedLigandIdsForCentralAtom.keySet()) {
            // Every centre and ligand id must resolve in the molecule; otherwise orElseThrow
            // raises NoSuchElementException.
            Atom centralAtom = finder.findAtom(molecule, key).orElseThrow();
            List<Atom> ligands = orderedLigandIdsForCentralAtom.get(key).stream()
                    .map(x -> finder.findAtom(molecule, x).orElseThrow()).collect(Collectors.toList());
            TetrahedralStereo stereo = new TetrahedralStereo(centralAtom, ligands, rotationForCentralAtom.get(key));
            subject.add(stereo);
        }
    }
}
