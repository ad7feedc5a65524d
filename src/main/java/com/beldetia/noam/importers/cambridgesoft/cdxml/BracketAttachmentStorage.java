/*
 * Mutable holder for a bracket id and the ids of bonds crossing it. Adding a null bond id throws,
 * getCrossingBondIds returns a copy so callers cannot change the stored list, and an unset bracket
 * id reads as an empty Optional.
 */
package com.beldetia.noam.importers.cambridgesoft.cdxml;

import com.beldetia.noam.tools.model.builders.Builder;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

class BracketAttachmentStorage implements Builder<Object> {

    private final List<String> crossingBondIds = new ArrayList<>();
    private String bracketId;

    void addCrossingBondId(String crossingBondId) {
        this.crossingBondIds.add(Objects.requireNonNull(crossingBondId));
    }

    public List<String> getCrossingBondIds() {
        return new ArrayList<>(crossingBondIds);
    }

    void setBracketId(String bracketId) {
        this.bracketId = bracketId;
    }

    public Optional<String> getBracketId() {
        return Optional.ofNullable(bracketId);
    }
}
