/*
 * Adds explicit hydrogens to a request's molecule or removes them, then exports the result in the
 * request's output format. A selected atom array is passed to the Hydrogenize call. Atoms are
 * chosen by unique ids when the input format is cxon and by atom indices otherwise. An absent or
 * empty selection yields null, which is passed on to the Hydrogenize call unchanged.
 */
package com.beldetia.webservices.core.implementation;

import beldetia.calculations.hydrogenize.Hydrogenize;
import beldetia.formats.MolExporter;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import com.beldetia.webservices.core.request.HydrogenizerMethod;
import com.beldetia.webservices.core.request.HydrogenizerRequest;
import com.beldetia.webservices.utils.AtomUIdToIndexMapper;
import com.beldetia.webservices.utils.MoleculeImporterServiceChain;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class HydrogenizerService {

    private static final AtomUIdToIndexMapper atomUIdToIndexMapper = new AtomUIdToIndexMapper();
    /**
     * Delegates with the fallback importer chain and turns any exception, including export
     * failures, into an IOException.
     */
    @Deprecated
    public String executeHydrogenization(HydrogenizerRequest hydrogenizerReq) throws IOException {
        try {
            return executeHydrogenization(hydrogenizerReq,
                MoleculeImporterServiceChain.MoleculeImporterServiceChainFallback.getInstance());
        } catch (Exception e) {
            throw new IOException("error at import", e);
        }
    }

    public String executeHydrogenization(HydrogenizerRequest hydrogenizerReq, MoleculeImporterServiceChain chain) throws Exception {
        Molecule mol = hydrogenizerReq.getMolecule(chain);
        MolAtom[] atoms = getAtoms(hydrogenizerReq, mol);
        performHydrogenization(hydrogenizerReq.getParameters().getMethod(), mol, atoms);

        String exportFormat = hydrogenizerReq.getOutputFormat();
        return MolExporter.exportToFormat(mol, exportFormat);
    }

    private static void performHydrogenization(HydrogenizerMethod hydrogenizerMethod, Molecule mol, MolAtom[] atoms) {
        // A null method fails with NullPointerException at the switch itself, before the default
        // branch.
        switch (hydrogenizerMethod) {
            case HYDROGENIZE:
                Hydrogenize.convertImplicitHToExplicit(mol, atoms);
                break;
            case DEHYDROGENIZE:
                // flag mask: bits 0-15 set except bit 14
                Hydrogenize.convertExplicitHToImplicit(mol, atoms, 49151, true);
                break;
            default:
                throw new IllegalArgumentException("Illegal method: " + hydrogenizerMethod);
        }
    }

    private static MolAtom[] getAtoms(HydrogenizerRequest hydrogenizerRequest, Molecule mol) {
        // The format must equal "cxon" exactly, so "CXON" or null falls through to the index path.
        return isCxonRequest(hydrogenizerRequest)
            ? getAtomArrayFromUIds(mol, hydrogenizerRequest.getParameters().getUids())
            : getAtomArrayFromIndices(mol, hydrogenizerRequest.getParameters().getAtoms());
    }

    private static boolean isCxonRequest(HydrogenizerRequest hydrogenizerRequest) {
        return "cxon".equals(hydrogenizerRequest.getInputFormat());
    }

    private static MolAtom[] getAtomArrayFromUIds(Molecule mol, String[] atomUIds) {
        if(atomUIds == null || atomUIds.length == 0){
            return null;
        }
        // Uids are resolved against the molecule's current atoms, then the index path builds the
        // array.
        int[] indices = atomUIdToIndexMapper.mapUIdsToIndices(mol.atoms(), atomUIds);
        return getAtomArrayFromIndices(mol, indices);
    }

    private static MolAtom[] getAtomArrayFromIndices(Molecule mol, int[] atomIndeces){
        if(atomIndeces == null || atomIndeces.length == 0){
            return null;
        }
        // Each index is looked up in request order, so the array follows that order and a repeated
        // index repeats the atom.
        List<MolAtom> atomList = Arrays.stream(atomIndeces)
            .mapToObj(mol::getAtom)
            .toList();

        return atomList.toArray(new MolAtom[0]);
    }

}
