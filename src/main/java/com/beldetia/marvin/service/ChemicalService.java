/*
 * Declares the chemistry operations offered to callers, each taking a request object and answering
 * with a ChemicalServiceResponse. Clean and 2D alignment each come as a single-molecule and a
 * batch overload. listCheckersWithFixers is the one method that takes no input, and iupacNaming
 * reuses the converter's request type rather than having its own.
 */
package com.beldetia.marvin.service;

import com.beldetia.marvin.service.aromatizer.AromatizerRequest;
import com.beldetia.marvin.service.calculation.AggregatedCalculationsRequest;
import com.beldetia.marvin.service.cipstereo.CipStereoRequest;
import com.beldetia.marvin.service.clean.CleanBatchRequest;
import com.beldetia.marvin.service.clean.CleanRequest;
import com.beldetia.marvin.service.cleantocore.CleanToCoreRequest;
import com.beldetia.marvin.service.fix2daligment.Fix2DAlignmentBatchRequest;
import com.beldetia.marvin.service.fix2daligment.Fix2DAlignmentRequest;
import com.beldetia.marvin.service.hydrogenizer.HydrogenizerRequest;
import com.beldetia.marvin.service.iupac.IupacNumberingRequest;
import com.beldetia.marvin.service.markush.MarkushEnumerationRequest;
import com.beldetia.marvin.service.molconverter.MolConverterRequest;
import com.beldetia.marvin.service.nmrpredictor.NMRPredictorRequest;
import com.beldetia.marvin.service.response.ChemicalServiceResponse;
import com.beldetia.marvin.service.search.SearchRequest;
import com.beldetia.marvin.service.structurechecker.request.StructureCheckerFixerRequest;

public interface ChemicalService {
    ChemicalServiceResponse cleanMolecule(CleanRequest request);

    /**
     * Batch overload; Java picks it over the single-molecule form from the argument's static type.
     */
    ChemicalServiceResponse cleanMolecule(CleanBatchRequest request);

    ChemicalServiceResponse fix2DAlignment(Fix2DAlignmentRequest request);

    ChemicalServiceResponse fix2DAlignment(Fix2DAlignmentBatchRequest request);

    ChemicalServiceResponse calculateCipStereo(CipStereoRequest request);

    ChemicalServiceResponse aromatize(AromatizerRequest request);

    ChemicalServiceResponse hydrogenize(HydrogenizerRequest request);

    ChemicalServiceResponse molConvert(MolConverterRequest request);

    /**
     * Takes the same request type as molConvert; no naming-specific request type appears among
     * these signatures.
     */
    ChemicalServiceResponse iupacNaming(MolConverterRequest request);

    ChemicalServiceResponse iupacNumbering(IupacNumberingRequest request);

    ChemicalServiceResponse search(SearchRequest request);

    ChemicalServiceResponse enumerate(MarkushEnumerationRequest request);
    
    ChemicalServiceResponse calculateAggregated(AggregatedCalculationsRequest request);

    ChemicalServiceResponse checkFix(StructureCheckerFixerRequest request);

    /**
     * Takes no request, so its answer cannot depend on caller input.
     */
    ChemicalServiceResponse listCheckersWithFixers();

    ChemicalServiceResponse calculateNmr(NMRPredictorRequest request);

    ChemicalServiceResponse cleanToCore(CleanToCoreRequest request);
}
