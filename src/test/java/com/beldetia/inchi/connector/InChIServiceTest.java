package com.beldetia.inchi.connector;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.sun.jna.Platform;

import java.util.List;

import org.junit.jupiter.api.Test;

class InChIServiceTest {

    private static final String ETHANOL = "InChI=1S/C2H6O/c1-2-3/h3H,2H2,1H3";

    private final InChIService service = new InChIService();

    /**
     * Ethanol C-C-O; hydrogen count -1 lets the library add the implicit hydrogens.
     */
    private static StructureDTO ethanol() {
        List<AtomDTO> atoms = List.of(atom(0, "C", 0), atom(1, "C", 1.54), atom(2, "O", 2.31));
        return new StructureDTO(atoms, List.of(
                new BondDTO(atoms.get(0), atoms.get(1), BondType.SINGLE),
                new BondDTO(atoms.get(1), atoms.get(2), BondType.SINGLE)), List.of());
    }

    private static AtomDTO atom(int index, String element, double x) {
        return new AtomDTO(index, x, index == 2 ? 1.33 : 0, 0, element, (short) 0, (short) 0, (short) 0,
                new byte[] {-1, 0, 0, 0});
    }

    @Test
    void inchiAndKeyFromStructure() throws Exception {
        String[] inchiAndAux = service.generateInChIFromStructure(ethanol()).split(System.lineSeparator());
        assertEquals(ETHANOL, inchiAndAux[0]);
        assertEquals("AuxInfo=1/0/N:1,2,3/rA:3CCO/rB:s1;s2;/rC:;1.54,0,0;2.31,1.33,0;", inchiAndAux[1]);
        assertEquals(ETHANOL, service.generateStndInChIFromStructure(ethanol(),
                StructureToInChIOption.AUX_NONE));
        assertEquals("LFQSCWFLJHTTHZ-UHFFFAOYSA-N", service.generateInChIKeyFromStructure(ethanol()));
    }

    @Test
    void structureFromInChIAndFromAuxInfo() throws Exception {
        StructureDTO restored = service.restoreStructureFromInChI(ETHANOL);
        assertEquals(List.of("C", "C", "O"), restored.getAtoms().stream().map(AtomDTO::getElement).toList());
        // Each bond is listed at both of its atoms; the two listings count once.
        assertEquals(2, restored.getBonds().size());
        assertEquals(3, restored.getAtoms().get(0).getHydrogenCounts()[0]);

        StructureDTO fromAux = service.restoreStructureFromInChI(service.generateInChIFromStructure(ethanol()));
        assertEquals(2.31, fromAux.getAtoms().get(2).getX());
        assertEquals(2, fromAux.getBonds().size());
    }

    @Test
    void stereoCentreSurvivesRestoreAndRegeneration() throws Exception {
        String alanine = "InChI=1S/C3H7NO2/c1-2(4)3(5)6/h2H,4H2,1H3,(H,5,6)/t2-/m0/s1";
        StructureDTO restored = service.restoreStructureFromInChI(alanine);
        StereoInfoDTO centre = restored.getStereoInfos().get(0);
        assertEquals(StereoType.TETRAHEDRAL, centre.getType());
        assertEquals(1, centre.getCentralAtom().get().getIndex());
        assertEquals(alanine, service.generateInChIFromStructure(restored, StructureToInChIOption.AUX_NONE));
    }

    @Test
    void eachCallerKeepsItsOwnTimeOut() throws Exception {
        StructureToInChIOption mine = StructureToInChIOption.forString("W5").orElseThrow();
        Thread other = new Thread(() -> StructureToInChIOption.forString("W10"));
        other.start();
        other.join();
        assertEquals("W5", mine.getOption());
    }

    @Test
    void millisecondTimeOutIsParsedAsTheNativeOption() {
        assertEquals("WM500", StructureToInChIOption.forString("WM500").orElseThrow().getOption());
    }

    @Test
    void malformedInChIIsRefused() {
        InChIServiceException e = assertThrows(InChIServiceException.class,
                () -> service.restoreStructureFromInChI("InChI=1S/C2H6O/c1-2-3/h9"));
        assertEquals("Could not execute native call.", e.getMessage());
    }

    @Test
    void rinchiIsRefusedWithoutItsLibrary() {
        assumeFalse(Platform.RESOURCE_PREFIX.equals("linux-x86-64"));
        InChIServiceException e = assertThrows(InChIServiceException.class,
                () -> service.generateRInChIFromMDL("$RXN\n"));
        assertInstanceOf(UnsupportedOperationException.class, e.getCause().getCause());
        assertThrows(InChIServiceException.class, () -> service.generateRInChIKeyFromMDL("$RXN\n", RInChIKeyType.LONG));
    }
}
