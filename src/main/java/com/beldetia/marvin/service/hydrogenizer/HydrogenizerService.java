/*
 * For each input structure string, imports a molecule, resolves which atoms to touch from either
 * uids or indexes, converts implicit hydrogens to explicit ones or the reverse in place, and
 * exports the result. The MolIOService is injected and does both parsing and writing, while the
 * uid mapper is a single static instance shared by all service instances.
 */
package com.beldetia.marvin.service.hydrogenizer;

import beldetia.calculations.hydrogenize.Hydrogenize;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import com.beldetia.marvin.service.util.LogStandardizer;
import com.beldetia.marvin.service.util.io.MolIOService;
import com.beldetia.marvin.service.util.uid.AtomUIdToIndexMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HydrogenizerService {

    private static final Logger LOG = LoggerFactory.getLogger(HydrogenizerService.class);
    private static final AtomUIdToIndexMapper atomUIdToIndexMapper = new AtomUIdToIndexMapper();

    private final MolIOService molIOService;

    public HydrogenizerService(MolIOService molIOService) {
        this.molIOService = molIOService;
    }

    /**
     * Returns one output string per input structure, in input order. An IOException from any
     * import or export aborts the whole request, so no partial list is returned. A null structures
     * list fails at the loop.
     */
    public List<String> executeHydrogenization(HydrogenizerRequest request) throws IOException {

        LOG.debug("Start processing (de)hydrogenize request {}", LogStandardizer.safeString(request.toString()));

        final List<String> result = new ArrayList<>();

        for (String structure : request.getStructures()) {
            // import structure
            Molecule mol = molIOService.importMol(structure, request.getInputFormat());
            // get selected atoms
            MolAtom[] selectedAtoms = getSelectedAtoms(request, mol);
            // perform (de)hydrogenize
            performHydrogenization(request.getMethod(), mol, selectedAtoms);
            // export the result
            String exportFormat = request.getOutputFormat();
            result.add(molIOService.exportMol(mol, exportFormat));
        }

        LOG.debug("Finished processing (de)hydrogenize request");

        return result;
    }

    /**
     * Both enum constants have a case, so the default branch is reached only by a constant without
     * one. A null method throws NullPointerException at the switch itself.
     */
    private static void performHydrogenization(HydrogenizerMethod hydrogenizerMethod,
                                               Molecule mol,
                                               MolAtom[] atoms) {
        switch (hydrogenizerMethod) {
            case HYDROGENIZE:
                Hydrogenize.convertImplicitHToExplicit(mol, atoms);
                break;
            case DEHYDROGENIZE:
                Hydrogenize.convertExplicitHToImplicit(mol, atoms, 49151, true);
                break;
            default: throw new IllegalArgumentException("Illegal method: " + hydrogenizerMethod);
        }
    }

    private static MolAtom[] getSelectedAtoms(HydrogenizerRequest request, Molecule mol) {
        LOG.debug("Retrieving atoms for hydrogenization {}", mol);

        // An empty uids array counts as absent and falls through to the index array.
        if (request.getUids() != null && request.getUids().length > 0) {
            LOG.debug("Retrieving atom indices from UIDs {}", (Object[]) request.getUids());

            final int[] indices = atomUIdToIndexMapper.mapUIdsToIndices(mol.atoms(), request.getUids());
            return getAtomArrayFromIndices(mol, indices);
        } else {
            return getAtomArrayFromIndices(mol, request.getAtoms());
        }
    }

    private static MolAtom[] getAtomArrayFromIndices(Molecule mol, int[] atomIndices) {
        LOG.debug("Retrieving atom arrays from indices {}", atomIndices);

        // Null signals "all atoms", so null and empty inputs are treated the same; atoms [] yields
        // null and the whole molecule is processed.
        if (atomIndices == null || atomIndices.length == 0) return null;

        // Indexes resolve in the given order through mol.getAtom, and duplicates are kept.
        final List<MolAtom> atomList =
                Arrays.stream(atomIndices).mapToObj(mol::getAtom).toList();

        LOG.debug("Retrieved atom arrays from Indices {}", atomList);

        return atomList.toArray(new MolAtom[0]);
    }
}
