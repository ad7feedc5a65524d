/*
 * Serializes one atom of a molecule into a JSON object. The id and symbol are always written,
 * while alias, charge, isotope, mapping, radical, implicit hydrogens, valence and location appear
 * only when set. Fields tied to a kind of atom are also checked against the atom's nature, so an
 * atom list held by a non-list atom, for example, is not exported. Enhanced stereo, extra
 * properties and queries go through their own exporters. The molecule is needed only to read the
 * ligand order of R-group atoms.
 */
package com.beldetia.noam.exporters.beldetia.cxon;

import com.beldetia.noam.exporters.beldetia.cxon.internal.json.JsonArray;
import com.beldetia.noam.exporters.beldetia.cxon.internal.json.JsonExporter;
import com.beldetia.noam.exporters.beldetia.cxon.internal.json.JsonObject;
import com.beldetia.noam.exporters.beldetia.cxon.internal.json.OneLinerJsonArray;
import com.beldetia.noam.model.Atom;
import com.beldetia.noam.model.AtomNature;
import com.beldetia.noam.model.Molecule;
import com.beldetia.noam.model.Referenceable;
import com.beldetia.noam.model.elements.ElementEnum;
import com.beldetia.noam.model.extra.ExtraProperties;
import com.beldetia.noam.tools.homology.DialectName;
import com.beldetia.noam.tools.homology.HomologyDialectSupport;

import java.util.List;
import java.util.Optional;

class AtomExporter implements JsonExporter<JsonObject> {

    private final Atom atom;

    private final ExtraProperties extraProperties;

    private final Molecule molecule;

    /**
     * Each exporter creates its own dialect support, used only to translate homology values into
     * the BELDETIA dialect.
     */
    private final HomologyDialectSupport dialectSupport = new HomologyDialectSupport();

    AtomExporter(Atom atom, ExtraProperties extraProperties, Molecule molecule) {
        this.atom = atom;
        this.extraProperties = extraProperties;
        this.molecule = molecule;
    }

    @Override
    public Optional<JsonObject> toJson() {
        JsonObject json = new JsonObject();

        exportId(json);

        exportSymbol(json);
        exportAlias(json);
        exportCharge(json);
        exportIsotope(json);
        exportMapping(json);
        exportRadical(json);
        exportImplicitHydrogenCount(json);
        exportValence(json);

        exportLocation(json);
        exportExtraProperties(json);
        exportEnhancedStereo(json);
        exportAtomlist(json);
        exportRGroupRef(json);
        exportRGroupAttachmentOrder(json);
        exportRGroupLigandOrder(json);
        exportHomology(json);

        exportQueries(json);

        // The atom object is always returned, even when only id and symbol were written.
        return Optional.of(json);
    }

    private void exportId(JsonObject atomJson) {
        atomJson.addProperty("id", atom.getReferenceId());
    }

    private void exportSymbol(JsonObject atomJson) {
        atomJson.addProperty("symbol", atom.getSymbol());
    }

    private void exportAlias(JsonObject atomJson) {
        atom
            .getAlias()
            .ifPresent(alias -> atomJson.addProperty("alias", alias));
    }

    private void exportCharge(JsonObject atomJson) {
        atom.getCharge()
            .ifPresent(charge -> atomJson.addProperty("charge", charge));
    }

    private void exportIsotope(JsonObject atomJson) {
        atom.getIsotope()
            .ifPresent(isotope -> atomJson.addProperty("isotope", isotope));
    }

    private void exportMapping(JsonObject atomJson) {
        atom.getAtomMap()
            .ifPresent(atomMap -> atomJson.addProperty("mapping", atomMap));
    }

    private void exportRadical(JsonObject atomJson) {
        atom.getRadical()
            .ifPresent(radical -> atomJson.addProperty("radical", radical.toString()));
    }

    private void exportImplicitHydrogenCount(JsonObject atomJson) {
        atom.getImplicitHydrogenCount()
            .ifPresent(implHCount -> atomJson.addProperty("implicitHydrogenCount", implHCount));
    }

    private void exportValence(JsonObject atomJson) {
        atom.getValence()
            .ifPresent(valence -> atomJson.addProperty("valence", valence));
    }

    private void exportLocation(JsonObject atomJson) {
        // Location is written through addLocation rather than as a named property; ArrowExporter
        // uses the same helper for arrow endings.
        atom.getLocation()
            .ifPresent(atomJson::addLocation);
    }

    private void exportExtraProperties(JsonObject atomJson) {
        if (!extraProperties.isEmpty()) {
            new ExtraPropertyExporter(extraProperties)
                .toJson()
                .ifPresent(extraProps -> atomJson.addProperty("properties", extraProps));
        }
    }

    private void exportEnhancedStereo(JsonObject atomJson) {
        // The enhanced stereo value serves only as a presence check, because AtomStereoExporter
        // receives the whole atom; an atom without enhanced stereo gets no stereo key.
        Optional<JsonObject> exportedEnhStereoOpt = atom
            .getEnhancedStereo()
            .flatMap(enhStereo -> new AtomStereoExporter(atom).toJson());

        exportedEnhStereoOpt.ifPresent(enhStereo ->
            atomJson.addProperty("stereo", enhStereo));
    }

    private void exportAtomlist(JsonObject atomJson) {
        // The atom list is exported only when the atom's nature is LIST; a list held by an atom of
        // any other nature is skipped.
        atom
            .getAtomList()
            .filter(al -> atom.getNature() == AtomNature.LIST)
            .ifPresent(atomList -> atomJson
                .addProperty("atomList", new AtomListStringifier().stringify(atomList)));
    }

    private void exportRGroupRef(JsonObject atomJson) {
        // R-group references are exported only for atoms whose nature is R_ATOM.
        atom
            .getRGroupRef()
            .filter(rg -> atom.getNature() == AtomNature.R_ATOM)
            .ifPresent(rGroupDef -> atomJson.addProperty("rGroupRef", rGroupDef));
    }

    private void exportRGroupAttachmentOrder(JsonObject atomJson) {
        // Attachment order is exported only for atoms whose nature is ATTACHMENT_POINT.
        atom
            .getRGroupAttachmentOrder()
            .filter(rgao -> atom.getNature() == AtomNature.ATTACHMENT_POINT)
            .ifPresent(rGroupAttachmentOrder -> atomJson
                .addProperty("rGroupAttachmentOrder", rGroupAttachmentOrder));
    }

    private void exportRGroupLigandOrder(JsonObject atomJson) {
        // This check uses the element, RGROUP_ATOM, rather than the nature; an empty ligand order
        // from the molecule writes no key.
        if (atom.getElement() == ElementEnum.RGROUP_ATOM) {
            var neighboursInOrder = molecule.getLigandOrder(atom);
            if (!neighboursInOrder.isEmpty()) {
                atomJson.addArray("rGroupLigandOrder", getLigandOrderRefIdArray(neighboursInOrder));
            }
        }
    }

    private void exportHomology(JsonObject atomJson) {
        atom
            .getHomology()
            .filter(h -> atom.getNature() == AtomNature.HOMOLOGY_GROUP)
            .flatMap(h -> dialectSupport.translate(h, DialectName.BELDETIA))
            .ifPresent(homology -> atomJson.addProperty("homology", homology));
    }

    private void exportQueries(JsonObject json) {
        // No query key is written when the atom has no queries; otherwise the whole query
        // collection goes to AtomQueryExporter in one call.
        if (atom.getQueries().isEmpty()) {
            return;
        }

        new AtomQueryExporter(atom.getQueries())
            .toJson()
            .ifPresent(query -> json.addProperty("query", query));
    }

    private JsonArray getLigandOrderRefIdArray(List<Atom> neighboursInOrder) {
        // Maps the neighbours to their reference ids in the molecule's ligand order and collects
        // them into a one-line array; neighbours with ids a3 then a1 give those two ids in that
        // order.
        return new OneLinerJsonArray(neighboursInOrder
            .stream()
            .map(Referenceable::getReferenceId)
        );
    }

}
