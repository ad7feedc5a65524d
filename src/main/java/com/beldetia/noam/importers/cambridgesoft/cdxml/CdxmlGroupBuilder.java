/*
 * Adds to the generic group builder a list of bracket attachment storages gathered while parsing.
 * Entries keep their insertion order and may repeat. The getter returns a new list, so a caller
 * that changes it does not alter the builder's own list.
 */
package com.beldetia.noam.importers.cambridgesoft.cdxml;

import com.beldetia.noam.tools.model.builders.BuilderContext;
import com.beldetia.noam.tools.model.builders.GroupBuilder;

import java.util.ArrayList;
import java.util.List;

class CdxmlGroupBuilder extends GroupBuilder {

    private final List<BracketAttachmentStorage> bracketAttachmentStorages = new ArrayList<>();

    CdxmlGroupBuilder(BuilderContext builderContext) {
        super(builderContext);
    }

    void addBracketAttachmentStorage(BracketAttachmentStorage builder) {
        bracketAttachmentStorages.add(builder);
    }

    List<BracketAttachmentStorage> getBracketAttachmentStorages() {
        return new ArrayList<>(bracketAttachmentStorages);
    }

}
