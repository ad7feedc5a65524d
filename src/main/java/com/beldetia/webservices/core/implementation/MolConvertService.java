/*
 * Imports molecules through the MoleculeImporterServiceChain given at construction and converts
 * them with MolConvertUtils. The request-based methods let the request read its molecule via the
 * chain. ElementalAnalysisService pairs importRequest with the Molecule overload of convert to
 * import once and then export each fragment.
 */
package com.beldetia.webservices.core.implementation;

import beldetia.struc.Molecule;

import com.beldetia.webservices.core.request.SimpleMolConvertRequest;
import com.beldetia.webservices.core.request.SimpleStructureRequest;
import com.beldetia.webservices.request.dummy.DummyFilterObject;
import com.beldetia.webservices.response.MolConvertResponse;
import com.beldetia.webservices.utils.MolConvertUtils;
import com.beldetia.webservices.utils.MoleculeImporterServiceChain;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class MolConvertService {

    private final MoleculeImporterServiceChain chain;

    public MolConvertService(MoleculeImporterServiceChain chain) {
        this.chain = chain;
    }

    /**
     * The servlet request is ignored; the call only forwards to the single-argument convert.
     */
    @Deprecated
    public MolConvertResponse convert(SimpleMolConvertRequest request, HttpServletRequest servletRequest) throws Exception {
        return convert(request);
    }

    public MolConvertResponse convert(SimpleMolConvertRequest request) throws Exception {
        Molecule mol = request.getMolecule(chain);
        return MolConvertUtils.convert(mol, request.getFilterChain(), request.getParameters());
    }

    /**
     * Goes straight to the chain's importMolWithFirstErrorPreserved with the raw source and
     * format.
     */
    public Molecule importMol(String molSrc, String format) throws Exception {
        return chain.importMolWithFirstErrorPreserved(molSrc, format);
    }

    public Molecule importRequest(SimpleStructureRequest request) throws Exception {
        return request.getMolecule(chain);
    }

    public MolConvertResponse convert(Molecule mol, List<DummyFilterObject> filters, String parameters) throws Exception {
        return MolConvertUtils.convert(mol, filters, parameters);
    }

}
