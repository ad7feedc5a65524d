/*
 * Chooses which response subclass should represent a checker result by testing the result against
 * a fixed sequence of result classes. Each matching class gets its own nested response type inside
 * StructureCheckerResultResponse, and anything else gets a plain StructureCheckerResultResponse.
 * The instance is returned empty; the caller fills it from the result afterwards.
 */
package com.beldetia.marvin.service.structurechecker;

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

import com.beldetia.marvin.service.structurechecker.response.StructureCheckerResultResponse;

public class StructureCheckerTypeMappings {

    /**
     * The tests run top to bottom and the first match wins, so if one listed result class extends
     * another, its position decides which response is used. A null result matches nothing and
     * falls through to the base type.
     */
    public StructureCheckerResultResponse newStructureCheckerResponseFor(StructureCheckerResult result) {
        if (result instanceof AromaticityCheckerResult) {
            return new StructureCheckerResultResponse.AromaticityCheckerResultResponse();
        }
        if (result instanceof AtomQueryPropertyCheckerResult) {
            return new StructureCheckerResultResponse.AtomQueryPropertyCheckerResultResponse();
        }
        if (result instanceof BondAngleCheckerResult) {
            return new StructureCheckerResultResponse.BondAngleCheckerResultResponse();
        }
        if (result instanceof BondLengthCheckerResult) {
            return new StructureCheckerResultResponse.BondLengthCheckerResultResponse();
        }
        if (result instanceof ExplicitHydrogenResult) {
            return new StructureCheckerResultResponse.ExplicitHydrogeneResultResponse();
        }
        if (result instanceof MetalloceneCheckerResult) {
            return new StructureCheckerResultResponse.MetalloceneCheckerResultResponse();
        }
        if (result instanceof RgroupCheckerResult) {
            return new StructureCheckerResultResponse.RgroupCheckerResultResponse();
        }
        if (result instanceof SgroupCheckerResult) {
            return new StructureCheckerResultResponse.SGroupCheckerResultResponse();
        }
        if (result instanceof SubstructureCheckerResult) {
            return new StructureCheckerResultResponse.SubStructureCheckerResultResponse();
        }
        // Unlisted result subclasses also land here; a new result kind needs its own branch above
        // to get a dedicated response.
        return new StructureCheckerResultResponse();
    }
}
