/*
 * Implements every chemistry operation by pairing a service object with a ChemicalServiceExecutor
 * built for the license level that operation needs. Each public method creates a fresh executor,
 * then hands it a lambda that calls the matching service and, in most cases, serialises its result
 * to JSON with the shared static ObjectMapper. The lambda runs only after the license check
 * passes, and any exception it throws, including from reading request fields, is mapped to an
 * error response by the executor. Several services share one MolIOService created with this
 * object; license levels are fixed strings, except for aggregated calculations, where the level is
 * derived from the request.
 */
package com.beldetia.marvin.service;

import com.beldetia.marvin.service.aromatizer.AromatizerRequest;
import com.beldetia.marvin.service.aromatizer.AromatizerService;
import com.beldetia.marvin.service.calculation.AggregatedCalculationService;
import com.beldetia.marvin.service.calculation.AggregatedCalculationsRequest;
import com.beldetia.marvin.service.cipstereo.CipStereoRequest;
import com.beldetia.marvin.service.cipstereo.CipStereoService;
import com.beldetia.marvin.service.clean.CleanBatchRequest;
import com.beldetia.marvin.service.clean.CleanRequest;
import com.beldetia.marvin.service.clean.CleanService;
import com.beldetia.marvin.service.cleantocore.CleanToCoreRequest;
import com.beldetia.marvin.service.cleantocore.CleanToCoreService;
import com.beldetia.marvin.service.fix2daligment.Fix2DAlignmentBatchRequest;
import com.beldetia.marvin.service.fix2daligment.Fix2DAlignmentRequest;
import com.beldetia.marvin.service.fix2daligment.Fix2DAlignmentService;
import com.beldetia.marvin.service.hydrogenizer.HydrogenizerRequest;
import com.beldetia.marvin.service.hydrogenizer.HydrogenizerService;
import com.beldetia.marvin.service.iupac.IupacNumberingRequest;
import com.beldetia.marvin.service.iupac.IupacService;
import com.beldetia.marvin.service.markush.MarkushEnumerationRequest;
import com.beldetia.marvin.service.markush.MarkushService;
import com.beldetia.marvin.service.molconverter.MolConverterRequest;
import com.beldetia.marvin.service.molconverter.MolConverterService;
import com.beldetia.marvin.service.nmrpredictor.NMRPredictorRequest;
import com.beldetia.marvin.service.nmrpredictor.NMRPredictorService;
import com.beldetia.marvin.service.response.ChemicalServiceResponse;
import com.beldetia.marvin.service.search.SearchDictionaryReader;
import com.beldetia.marvin.service.search.SearchRequest;
import com.beldetia.marvin.service.search.SearchService;
import com.beldetia.marvin.service.structurechecker.CheckerFixerDescriptorService;
import com.beldetia.marvin.service.structurechecker.StructureCheckerFixerService;
import com.beldetia.marvin.service.structurechecker.request.StructureCheckerFixerRequest;
import com.beldetia.marvin.service.util.io.MolIOService;
import com.beldetia.marvin.service.util.io.PostCleanMolImporterService;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Objects;
import java.util.Optional;
import java.util.stream.Stream;

public class DefaultChemicalService implements ChemicalService {

    /**
     * Static and shared by all instances; only serialises service results into the response body.
     */
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    /**
     * Must stay declared above the services that take it, because field initialisers run in
     * textual order and a later declaration would pass null.
     */
    private final MolIOService molIOService = new MolIOService();

    private final CleanService cleanService = new CleanService(molIOService);
    private final Fix2DAlignmentService fix2DAlignmentService = new Fix2DAlignmentService(molIOService);
    private final CipStereoService cipStereoService = new CipStereoService(molIOService);
    private final AromatizerService aromatizerService = new AromatizerService(molIOService);
    private final HydrogenizerService hydrogenizerService = new HydrogenizerService(molIOService);
    /**
     * Built with its own PostCleanMolImporterService instead of the shared MolIOService.
     */
    private final MolConverterService molConverterService = new MolConverterService(new PostCleanMolImporterService());
    private final IupacService iupacService = new IupacService(molIOService);
    /**
     * Reuses the converter field, so it must be initialised after molConverterService for the same
     * ordering reason.
     */
    private final SearchService searchService = new SearchService(new SearchDictionaryReader(), molConverterService);
    /**
     * Like the two checker services below, takes no shared MolIOService.
     */
    private final MarkushService markushService = new MarkushService();
    private final AggregatedCalculationService aggregatedCalculationService = new AggregatedCalculationService(molIOService);

    private final StructureCheckerFixerService structureCheckerFixerService = new StructureCheckerFixerService();

    private final CheckerFixerDescriptorService checkerFixerDescriptorService = new CheckerFixerDescriptorService();

    private final NMRPredictorService nmrPredictorService = new NMRPredictorService(molIOService);

    private final CleanToCoreService cleanToCoreService = new CleanToCoreService(molIOService);

    @Override
    public ChemicalServiceResponse cleanMolecule(CleanRequest request) {
        // A new executor per call, so each call runs its own license check and creates its own
        // ObjectMapper.
        ChemicalServiceExecutor executor = new ChemicalServiceExecutor("Marvin Essential");
        // clean already returns a String here, which is passed through without JSON serialisation,
        // unlike the batch overload.
        return executor.execute(() -> cleanService.clean(request));
    }

    @Override
    public ChemicalServiceResponse cleanMolecule(CleanBatchRequest request) {
        ChemicalServiceExecutor executor = new ChemicalServiceExecutor("Marvin Essential");
        // The batch result is serialised to JSON, so any Jackson failure surfaces as
        // INTERNAL_ERROR via the executor.
        return executor.execute(() -> OBJECT_MAPPER.writeValueAsString(cleanService.clean(request)));
    }

    @Override
    public ChemicalServiceResponse fix2DAlignment(Fix2DAlignmentRequest request) {
        ChemicalServiceExecutor executor = new ChemicalServiceExecutor("Marvin Essential");
        return executor.execute(() -> OBJECT_MAPPER.writeValueAsString(fix2DAlignmentService.fix2D(request)));
    }

    @Override
    public ChemicalServiceResponse fix2DAlignment(Fix2DAlignmentBatchRequest request) {
        ChemicalServiceExecutor executor = new ChemicalServiceExecutor("Marvin Essential");
        return executor.execute(() -> OBJECT_MAPPER.writeValueAsString(fix2DAlignmentService.fix2D(request)));
    }

    @Override
    public ChemicalServiceResponse cleanToCore(CleanToCoreRequest request) {
        ChemicalServiceExecutor executor = new ChemicalServiceExecutor("Marvin Essential");
        return executor.execute(() -> OBJECT_MAPPER.writeValueAsString(cleanToCoreService.align(request)));
    }

    @Override
    public ChemicalServiceResponse calculateCipStereo(CipStereoRequest request) {
        ChemicalServiceExecutor executor = new ChemicalServiceExecutor("Marvin Essential");
        return executor.execute(() -> OBJECT_MAPPER.writeValueAsString(cipStereoService.calculateStereo(request)));
    }

    @Override
    public ChemicalServiceResponse aromatize(AromatizerRequest request) {
        ChemicalServiceExecutor executor = new ChemicalServiceExecutor("Marvin Essential");
        return executor.execute(() -> OBJECT_MAPPER.writeValueAsString(aromatizerService.execute(request)));
    }

    @Override
    public ChemicalServiceResponse hydrogenize(HydrogenizerRequest request) {
        ChemicalServiceExecutor executor = new ChemicalServiceExecutor("Marvin Essential");
        return executor.execute(() -> OBJECT_MAPPER.writeValueAsString(hydrogenizerService.executeHydrogenization(request)));
    }

    @Override
    public ChemicalServiceResponse molConvert(MolConverterRequest request) {
        ChemicalServiceExecutor executor = new ChemicalServiceExecutor("Marvin Essential");
        // Converter output is returned as-is, without JSON wrapping.
        return executor.execute(() -> molConverterService.convert(request));
    }

    @Override
    public ChemicalServiceResponse iupacNaming(MolConverterRequest request) {
        // Same conversion call as molConvert, gated by the higher Marvin Elite license level.
        ChemicalServiceExecutor executor = new ChemicalServiceExecutor("Marvin Elite");
        return executor.execute(() -> molConverterService.convert(request));
    }

    @Override
    public ChemicalServiceResponse iupacNumbering(IupacNumberingRequest request) {
        ChemicalServiceExecutor executor = new ChemicalServiceExecutor("Marvin Elite");
        // Request fields are read inside the lambda, so a null request raises NullPointerException
        // after the license check and comes back as INTERNAL_ERROR.
        return executor.execute(() -> OBJECT_MAPPER.writeValueAsString(iupacService.calculateIupacNumbering(
            request.getStructure(),
            request.getInputFormat()
        )));
    }

    @Override
    public ChemicalServiceResponse search(SearchRequest request) {
        ChemicalServiceExecutor executor = new ChemicalServiceExecutor("Marvin Advanced");
        // Prefix and limit are forwarded without checks here.
        return executor.execute(() -> OBJECT_MAPPER.writeValueAsString(
            searchService.searchDictionaryByPrefix(request.getPrefix(), request.getLimit())));
    }

    @Override
    public ChemicalServiceResponse enumerate(MarkushEnumerationRequest request) {
        ChemicalServiceExecutor executor = new ChemicalServiceExecutor("Marvin Advanced");
        return executor.execute(() -> OBJECT_MAPPER.writeValueAsString(markushService.enumerate(request)));
    }

    @Override
    public ChemicalServiceResponse calculateAggregated(AggregatedCalculationsRequest request) {
        // Resolved before the executor exists because the executor fixes its license at
        // construction.
        String requiredLicense = calculateRequiredLicenseLevel(request);
        ChemicalServiceExecutor executor = new ChemicalServiceExecutor(requiredLicense);
        return executor.execute(() -> OBJECT_MAPPER.writeValueAsString(aggregatedCalculationService.calculate(request)));
    }

    @Override
    public ChemicalServiceResponse checkFix(StructureCheckerFixerRequest request) {
        ChemicalServiceExecutor executor = new ChemicalServiceExecutor("Marvin Advanced");
        // Checker or fixer not-found exceptions from this call map to BAD_REQUEST in the executor.
        return executor.execute(() -> OBJECT_MAPPER.writeValueAsString(structureCheckerFixerService
                        .handleCheckFix(request)));
    }

    @Override
    public ChemicalServiceResponse listCheckersWithFixers() {
        ChemicalServiceExecutor executor = new ChemicalServiceExecutor("Marvin Advanced");
        // A StructureCheckerDescriptorException from this call becomes INTERNAL_ERROR in the
        // executor.
        return executor.execute(() -> OBJECT_MAPPER.writeValueAsString(checkerFixerDescriptorService
                        .getCheckersAndFixersDescription()));
    }

    @Override
    public ChemicalServiceResponse calculateNmr(NMRPredictorRequest request) {
        ChemicalServiceExecutor executor = new ChemicalServiceExecutor("Marvin Elite");
        return executor.execute(() -> OBJECT_MAPPER.writeValueAsString(nmrPredictorService.calculate(request)));
    }

    /**
     * Chooses Marvin Advanced if any of the logP, pKa, solubility or polar surface area
     * sub-requests is present, otherwise Marvin Essential. For example, a request with only a pKa
     * sub-request needs Advanced, while one with none of these four needs Essential.
     */
    private String calculateRequiredLicenseLevel(AggregatedCalculationsRequest request) {
        // A null request or null calculation set needs only the lowest level; the executor still
        // runs the calculation afterwards.
        if(request == null || request.getCalculations() == null) {
            return "Marvin Essential";
        }
        AggregatedCalculationsRequest.CalculationRequests calculations = request.getCalculations();
        // findAny stops at the first non-null entry; which one is irrelevant since every match
        // maps to the same level.
        Optional<String> advancedFeatures = Stream.of(
                calculations.getLogPRequest(),
                calculations.getPkaRequest(),
                calculations.getSolubilityRequest(),
                calculations.getPolarSurfaceAreaRequest())
                .filter(Objects::nonNull)
                .findAny().map(o -> "Marvin Advanced");
        // Falls back when all four entries are null.
        return advancedFeatures.orElse("Marvin Essential");
    }
}
