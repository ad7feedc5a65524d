/*
 * Turns a CXON structure request into an NMR prediction. The structure is imported, every atom is
 * checked for a uid property, and a calculator is built from the request's nucleus, unit,
 * frequency and coupling settings. The computed spectrum is then sampled into x-y points over its
 * own domain at the requested resolution. The response carries the mapped multiplets, one
 * reference per distinct atom index they cite, and the spectrum's molecule exported back as CXON.
 * Only the injected MolIOService is held between calls.
 */
package com.beldetia.marvin.service.nmrpredictor;

import beldetia.calculations.nmr.NMRCalculator;
import beldetia.calculations.nmr.NMRSpectrum;
import beldetia.calculations.nmr.io.NMRExporter;
import beldetia.formats.MolFormatException;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import com.beldetia.marvin.service.clean.CleanService;
import com.beldetia.marvin.service.util.LogStandardizer;
import com.beldetia.marvin.service.util.io.MolIOService;
import com.beldetia.marvin.service.util.uid.AtomUIdToIndexMapper;
import com.beldetia.marvin.service.util.uid.InvalidUIdException;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.DoubleStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NMRPredictorService {

    private static final Logger LOG = LoggerFactory.getLogger(NMRPredictorService.class);

    private final MolIOService molIOService;

    public NMRPredictorService(MolIOService molIOService) {
        this.molIOService = molIOService;
    }

    public NMRPredictorResponse calculate(NMRPredictorRequest request) throws MolFormatException {
        LOG.debug("Start processing NMR Predictor request {}", LogStandardizer.safeString(request.toString()));
        Molecule molecule = molIOService.importMol(request.getStructure(), "cxon");
        // Fails fast with InvalidUIdException when any input atom lacks a uid. Atoms added by the
        // calculation are recognised by having no uid, so every original atom needs one.
        validateRequestMolecule(molecule);
        NMRCalculator nmrCalculator = createNMRCalculator(request);
        NMRSpectrum spectrum = calculateSpectrum(request, nmrCalculator, molecule);
        // Samples the whole spectrum from its own domain minimum to maximum, using the request's
        // resolution as given.
        double[][] xy = NMRExporter.export(spectrum, spectrum.getDomainMin(), spectrum.getDomainMax(), request.getResolution());
        LOG.debug("Finished processing NMR Predictor request");
        return createResponse(request, spectrum, xy);
    }

    private NMRCalculator createNMRCalculator(NMRPredictorRequest request) {
        NMRCalculator.Builder builder = new NMRCalculator.Builder();
        builder.setNucleus(request.getNucleus());
        builder.setUnit(request.getUnit());
        builder.setFrequency(request.getFrequency());
        builder.setCoupled(request.isCoupled());
        return builder.build();
    }

    private NMRSpectrum calculateSpectrum(NMRPredictorRequest request, NMRCalculator calculator, Molecule molecule) {
        NMRSpectrum spectrum = calculator.calculate(molecule);
        spectrum.setImplicitHydrogenMode(request.isImplicitHydrogenMode());
        return spectrum;
    }

    private NMRPredictorResponse createResponse(NMRPredictorRequest request, NMRSpectrum spectrum, double[][] xy) throws MolFormatException {
        NMRPredictorResponse response = new NMRPredictorResponse();
        response.setNucleus(spectrum.getNucleusType());
        // Frequency is reported only for Hz output; for any other unit it stays null and is
        // dropped from the JSON.
        response.setFrequency(request.getUnit() == NMRSpectrum.Unit.Hz ? spectrum.getFrequency() : null);
        response.setUnit(spectrum.getUnit());
        response.setMultiplets(mapMultiplets(spectrum.getMultiplets()));
        // Indices refer to the spectrum's molecule, which may hold atoms added by the calculation,
        // rather than to the imported input.
        response.setAtomReferences(mapAtomReferences(spectrum.getMultiplets(), spectrum.getMolecule()));
        response.setXy(xy);
        // Exports the spectrum's molecule, not the request's, after partially cleaning its
        // abbreviated groups.
        Molecule molecule = CleanService.partialCleanAbbrevGroups(spectrum.getMolecule());
        response.setStructure(molIOService.exportMol(molecule, "cxon"));
        return response;
    }

    private List<Multiplet> mapMultiplets(beldetia.calculations.nmr.Multiplet[] calculatedMultiplets) {
        return Arrays.stream(calculatedMultiplets)
                .map(this::mapMultiplet)
                .toList();
    }

    private Multiplet mapMultiplet(beldetia.calculations.nmr.Multiplet calculatedMultiplet) {
        Multiplet multiplet = new Multiplet();
        multiplet.setShift(calculatedMultiplet.getShift());
        multiplet.setShiftErrorClassification(calculatedMultiplet.getShiftErrorClassification());
        multiplet.setCouplingNeeded(calculatedMultiplet.getCouplingNeeded());
        // Coupling constants are always read in Hz, whatever the response unit. Zeros are removed
        // and repeats collapsed, so {7.2, 7.2, 0, 1.5} becomes [7.2, 1.5].
        multiplet.setCouplingConstants(DoubleStream.of(calculatedMultiplet.getCouplingConstants(0, NMRSpectrum.Unit.Hz))
                .filter(d-> d!=0).distinct().toArray());
        multiplet.setIntensity(calculatedMultiplet.getNetIntensity());
        multiplet.setDomainMin(calculatedMultiplet.getDomainMin());
        multiplet.setDomainMax(calculatedMultiplet.getDomainMax());
        multiplet.setAtomIndexes(calculatedMultiplet.getAtomIndices());
        // Multiplicity is taken from the library multiplet's string form.
        multiplet.setMultiplicity(calculatedMultiplet.toString());
        return multiplet;
    }

    // Atoms without a uid were added by the calculation; their uid is taken from the single bonded neighbour.
    private String getParentUidForGeneratedMol(MolAtom atom){
        // Stays null for atoms that carry their own uid, so a parent uid is filled only for
        // generated atoms.
        String parentUid = null;
        if (atom.getProperty("uid") == null) {
            MolBond[] bonds=atom.getBondArray();
            // A generated atom with zero or several bonds cannot be traced to a single parent, so
            // either case throws IllegalArgumentException.
            if (bonds.length != 1) {
                LOG.error("Atom has more than one bond, cannot calculate parent UID");
                throw new IllegalArgumentException("Atom has more than one bond, cannot calculate parent UID");
            }
            MolAtom parentAtom = bonds[0].getOtherAtom(atom);
            Object parentAtomUid = parentAtom.getProperty("uid");
            // Yields null if the neighbour has no uid either.
            parentUid = Objects.toString(parentAtomUid, null);
        }
        return parentUid;
    }

    private void validateRequestMolecule(Molecule molecule){
        for (MolAtom molAtom: molecule.getAtomArray()){
            Object uid = molAtom.getProperty("uid");
            if (uid == null) {
                throw new InvalidUIdException("UID property is missing");
            }
        }
    }

    private List<AtomReference> mapAtomReferences(beldetia.calculations.nmr.Multiplet[] multiplets, Molecule molecule){
        // Flattens the atom indices of all multiplets and keeps each index once, in first-seen
        // order. For example, multiplets citing [3,4] and [4,7] give references for 3, 4 and 7.
        return Arrays.stream(multiplets)
                .flatMapToInt(e -> Arrays.stream(e.getAtomIndices()))
                .distinct()
                .mapToObj(index -> createAtomReference(index, molecule))
                .toList();
    }

    private AtomReference createAtomReference(int index, Molecule molecule){
        AtomUIdToIndexMapper atomUIdToIndexMapper = new AtomUIdToIndexMapper();
        MolAtom atom = molecule.getAtom(index);
        AtomReference atomReference = new AtomReference();
        atomReference.setOriginalUid(atomUIdToIndexMapper.idxToUId(molecule, index));
        atomReference.setAtomIndex(index);
        // Hydrogens, with atomic number 1, are flagged as explicit H.
        atomReference.setExplicitH(atom.getAtno()==1);
        atomReference.setParentHeavyAtomUid(getParentUidForGeneratedMol(atom));
      return atomReference;
    }

}
