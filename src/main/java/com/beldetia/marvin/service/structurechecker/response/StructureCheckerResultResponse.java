/*
 * Turns a structure checker's result into a response object for JSON output, with one subclass per
 * result kind that adds fields of its own. The two-argument updateFrom fills name, class and
 * description from the checker and then calls the one-argument updateFrom, which dispatches to the
 * subclass override. Each override first runs the base copy, and only when the result has its
 * matching type does it read the extra data. Atom and bond references become string ids through a
 * fresh UniqueIdByMoleculeIndexMapper per call, with atoms first paired with their molecule. Null
 * or empty fields are left out of the JSON.
 */
package com.beldetia.marvin.service.structurechecker.response;

import beldetia.checkers.StructureChecker;
import beldetia.checkers.StructureCheckerErrorType;
import beldetia.checkers.result.AromaticityCheckerResult;
import beldetia.checkers.result.AtomQueryPropertyCheckerResult;
import beldetia.checkers.result.BondAngleCheckerResult;
import beldetia.checkers.result.BondLengthCheckerResult;
import beldetia.checkers.result.ExplicitHydrogenResult;
import beldetia.checkers.result.MetalloceneCheckerResult;
import beldetia.checkers.result.RgroupCheckerResult;
import beldetia.checkers.result.SgroupCheckerResult;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.checkers.result.SubstructureCheckerResult;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;
import beldetia.struc.Sgroup;

import com.beldetia.marvin.service.aromatizer.AromaticityType;
import com.beldetia.marvin.service.structurechecker.UniqueIdByMoleculeIndexMapper;
import com.beldetia.marvin.service.util.MolAtomWrapper;
import com.beldetia.marvin.service.util.MolAtomWrapperConverter;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import org.apache.commons.lang3.StringUtils;

@Data
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@NoArgsConstructor
public class StructureCheckerResultResponse {

    private String checkerName;
    private String checkerClass;
    private String description;
    private StructureCheckerErrorType errorType;
    private List<String> atomIds;
    private List<String> bondIds;

    /**
     * Becomes true only when updateFrom receives a non-null result; a null result leaves it false
     * and leaves errorType, atomIds and bondIds as they were.
     */
    private boolean checkerTriggered = false;

    /**
     * Copies all properties, which is can be gathered, but even if these are empty it will not be reset to be still truthful
     */
    public void updateFrom(StructureCheckerResult result, StructureChecker checker) {
        // These checker values are set first so that a null result still leaves a name and
        // description. A non-null result then overwrites checkerName and description with its own
        // values, while checkerClass is set only here.
        this.checkerName = checker.getName();
        this.checkerClass = checker.getClass().getSimpleName();
        this.description = checker.getDescription();
        // Dispatches to the subclass override, so the subtype-specific fields are filled as well.
        updateFrom(result);
    }

    /**
     * Subclasses override this as public. Each calls it first and then adds its fields only after
     * an instanceof check, which is false for null, so a null result sets nothing anywhere.
     */
    protected void updateFrom(StructureCheckerResult result) {
        UniqueIdByMoleculeIndexMapper infoMapper = new UniqueIdByMoleculeIndexMapper();
        if (result != null) {
            this.checkerName = result.getName();
            this.description = result.getDescription();
            this.errorType = result.getErrorType();
            // Atoms are paired with the result's molecule before mapping, while bonds are passed
            // to the mapper directly.
            this.atomIds = infoMapper.mapAtoms(MolAtomWrapperConverter.convert(result.getMolecule(), result.getAtoms()));
            this.bondIds = infoMapper.mapBonds(result.getBonds());
            checkerTriggered = true;
        }
    }

    @Data
    @EqualsAndHashCode(callSuper = true)
    @NoArgsConstructor
    public static class AromaticityCheckerResultResponse extends StructureCheckerResultResponse {
        private AromaticityType aromaticityType;

        @Override
        public void updateFrom(StructureCheckerResult result) {
            super.updateFrom(result);
            if (result instanceof AromaticityCheckerResult) {
                // The checker reports the aromaticity kind as an int, which is converted here into
                // the service's own enum.
                aromaticityType = AromaticityType.fromInt(((AromaticityCheckerResult) result).getAromataType());
            }
        }
    }

    @Data
    @EqualsAndHashCode(callSuper = true)
    @NoArgsConstructor
    public static class AtomQueryPropertyCheckerResultResponse extends StructureCheckerResultResponse {
        private List<String> properties;

        @Override
        public void updateFrom(StructureCheckerResult result) {
            super.updateFrom(result);
            if (result instanceof AtomQueryPropertyCheckerResult) {
                properties = ((AtomQueryPropertyCheckerResult) result).getProperties();
            }
        }
    }

    @Data
    @EqualsAndHashCode(callSuper = true)
    @NoArgsConstructor
    public static class BondAngleCheckerResultResponse extends StructureCheckerResultResponse {
        private List<String> wrongAngleBonds;

        @Override
        public void updateFrom(StructureCheckerResult result) {
            super.updateFrom(result);
            if (result instanceof BondAngleCheckerResult) {
                UniqueIdByMoleculeIndexMapper infoMapper = new UniqueIdByMoleculeIndexMapper();
                // Only the bonds that the angle check flagged are mapped, kept apart from the
                // general bondIds set by the base copy.
                wrongAngleBonds = infoMapper.mapBonds(((BondAngleCheckerResult) result).getAngleCheckerResult().getWrongBonds());
            }
        }
    }

    @Data
    @EqualsAndHashCode(callSuper = true)
    @NoArgsConstructor
    public static class BondLengthCheckerResultResponse extends StructureCheckerResultResponse {
        private List<String> wrongLengthBonds;

        @Override
        public void updateFrom(StructureCheckerResult result) {
            super.updateFrom(result);
            if (result instanceof BondLengthCheckerResult) {
                UniqueIdByMoleculeIndexMapper infoMapper = new UniqueIdByMoleculeIndexMapper();
                // Reads the wrong bonds from the nested length result and maps them to ids in the
                // same way as the angle subclass.
                wrongLengthBonds = infoMapper.mapBonds(((BondLengthCheckerResult) result).getWrongLengthBonds().getWrongBonds());
            }
        }
    }

    @Data
    @EqualsAndHashCode(callSuper = true)
    @NoArgsConstructor
    public static class ExplicitHydrogeneResultResponse extends StructureCheckerResultResponse {
        /**
         * Boxed, so it stays null and is left out of the JSON when the result is not an
         * ExplicitHydrogenResult.
         */
        private Integer implicitizeFlag;

        @Override
        public void updateFrom(StructureCheckerResult result) {
            super.updateFrom(result);
            if (result instanceof ExplicitHydrogenResult) {
                implicitizeFlag = ((ExplicitHydrogenResult) result).getImplicitizeFlag();
            }
        }
    }

    @Data
    @EqualsAndHashCode(callSuper = true)
    @NoArgsConstructor
    public static class MetalloceneCheckerResultResponse extends StructureCheckerResultResponse {
        private List<List<String>> fiveMemberedRings;
        private List<String> metalAtoms;

        @Override
        public void updateFrom(StructureCheckerResult result) {
            super.updateFrom(result);
            if (result instanceof MetalloceneCheckerResult) {
                MetalloceneCheckerResult metalResult = (MetalloceneCheckerResult) result;
                UniqueIdByMoleculeIndexMapper infoMapper = new UniqueIdByMoleculeIndexMapper();
                // Each ring becomes its own list of atom ids, in the order the result lists the
                // rings, and all rings are resolved against the result's molecule.
                fiveMemberedRings = metalResult.getFiveLongRings()
                        .stream()
                        .map(r -> infoMapper.mapAtoms(MolAtomWrapperConverter.convert(metalResult.getMolecule(), r)))
                        .collect(Collectors.toList());
                metalAtoms = infoMapper.mapAtoms(MolAtomWrapperConverter.convert(metalResult.getMolecule(), metalResult.getMetalAtoms()));
            }
        }
    }

    @Data
    @EqualsAndHashCode(callSuper = true)
    @NoArgsConstructor
    public static class RgroupCheckerResultResponse extends StructureCheckerResultResponse {
        /**
         * Holds labels rather than numbers: display labels, atom aliases, or "R" followed by the
         * number.
         */
        private List<String> rGroupIds;

        @Override
        public void updateFrom(StructureCheckerResult result) {
            super.updateFrom(result);
            if (result instanceof RgroupCheckerResult) {
                Molecule mol = result.getMolecule();
                List<Integer> rgroupIds = ((RgroupCheckerResult) result).getRgroupIds();

                // An RgMolecule can resolve each R-group number to its display label; any other
                // molecule, including null, falls back to scanning its atoms.
                if (mol instanceof RgMolecule) {
                    RgMolecule rgMol = (RgMolecule)mol;
                    // Gives one label per requested id, in the order of rgroupIds.
                    rGroupIds = rgroupIds.stream()
                            .map(rIds -> rgMol.getRgroupDisplayLabel(rgMol.findRgroupIndex(rIds)))
                            .collect(Collectors.toList());
                } else {
                    rGroupIds = calculateRgroupIds(mol, rgroupIds);
                }
            }
        }

        /**
         * Yields one entry per atom whose R-group number is in rgroupIds, in atom order, so two
         * atoms that both carry R1 give two entries. With rgroupIds [2], an atom with number 2 and
         * a blank alias gives "R2", while an atom with a non-blank alias gives that alias
         * unchanged. A null molecule gives an empty list.
         */
        private static List<String> calculateRgroupIds(Molecule mol, List<Integer> rgroupIds) {
            List<String> result = new ArrayList<>();
            if (mol != null) {
                for (MolAtom atom : mol.atoms()) {
                    int rId = atom.getRgroup();
                    // rId is boxed to Integer for contains, which compares by value.
                    if (rgroupIds.contains(rId)) {
                        String alias = atom.getAliasstr();
                        if (StringUtils.isBlank(alias)) {
                            result.add("R" + rId);
                        } else {
                            result.add(alias);
                        }
                    }
                }
            }
            return result;
        }
    }

    @Data
    @EqualsAndHashCode(callSuper = true)
    @NoArgsConstructor
    public static class SGroupCheckerResultResponse extends StructureCheckerResultResponse {
        private List<List<String>> sgroups;

        @Override
        public void updateFrom(StructureCheckerResult result) {
            super.updateFrom(result);
            if (result instanceof SgroupCheckerResult) {
                final UniqueIdByMoleculeIndexMapper infoMapper = new UniqueIdByMoleculeIndexMapper();
                // Each S-group is reduced to the atoms of its graph, which are mapped against the
                // result's molecule, giving one id list per S-group.
                sgroups = ((SgroupCheckerResult) result).getSgroups()
                        .stream()
                        .map(Sgroup::getSgroupGraph)
                        .map(g -> infoMapper.mapAtoms(MolAtomWrapperConverter.convert(result.getMolecule(), g.atoms())))
                        .collect(Collectors.toList());
            }
        }
    }

    @Data
    @EqualsAndHashCode(callSuper = true)
    @NoArgsConstructor
    public static class SubStructureCheckerResultResponse extends StructureCheckerResultResponse {
        private List<List<String>> structures;

        @Override
        public void updateFrom(StructureCheckerResult result) {
            super.updateFrom(result);
            if (result instanceof SubstructureCheckerResult ) {
                SubstructureCheckerResult ssResult = (SubstructureCheckerResult) result;
                Molecule mol = ssResult.getMolecule();

                final UniqueIdByMoleculeIndexMapper infoMapper = new UniqueIdByMoleculeIndexMapper();

                // Each match arrives as an int array of atom indices, so it is wrapped index by
                // index with the molecule instead of going through MolAtomWrapperConverter.
                List<List<MolAtomWrapper>> subLists = ssResult.getStructures()
                        .stream()
                        .map(atomIds ->
                            Arrays.stream(atomIds)
                                    .mapToObj(atomId -> new MolAtomWrapper(mol, atomId))
                                    .collect(Collectors.toList())
                        ).collect(Collectors.toList());

                // Maps every wrapped match to its id list, keeping the matches in the order the
                // result gave them.
                structures = subLists.stream()
                        .map(infoMapper::mapAtoms)
                        .collect(Collectors.toList());
            }
        }
    }
}
