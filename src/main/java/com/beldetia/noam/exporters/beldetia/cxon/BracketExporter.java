/*
 * Writes a bracket graphical element by adding its bracket type and orientation to the object
 * built by the plain graphical element base class. The base class is given BRACKET and line as
 * constructor arguments.
 */
package com.beldetia.noam.exporters.beldetia.cxon;

import com.beldetia.noam.exporters.beldetia.cxon.internal.json.JsonObject;
import com.beldetia.noam.model.extra.ExtraProperties;
import com.beldetia.noam.model.graphical.Bracket;

import java.util.Optional;

class BracketExporter extends AbstractPlainGraphicalElementExporter<Bracket> {

    BracketExporter(Bracket bracket, ExtraProperties extraProperties) {
        super(
                bracket,
                extraProperties,
                "BRACKET",
                "line");
    }

    @Override
    public Optional<JsonObject> toJson() {
        Optional<JsonObject> jsonOpt = super.toJson();
        // Nothing is added when the base returns empty.
        jsonOpt.ifPresent(json -> {
            exportType(json);
            exportOrientation(json);
        });

        return jsonOpt;
    }

    private void exportType(JsonObject json) {
        json.addProperty(
                "type",
                element.getBracketType().name());
    }

    private void exportOrientation(JsonObject json) {
        // DOUBLE writes no single key, SINGLE writes single as true, and any other orientation
        // writes single as false.
        if (element.getOrientation() != Bracket.BracketOrientation.DOUBLE) {
            json.addProperty(
                    "single",
                    element.getOrientation() == Bracket.BracketOrientation.SINGLE);
        }
    }

}
