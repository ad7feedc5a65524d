/*
 * Runs a pKa plugin on an input structure and collects what it produces into a PKAResult.
 * calculate copies the request settings onto a new plugin, loads the molecule and runs it. Then,
 * for each comma-separated entry in the request's types, it applies the matching strategy from the
 * shared static selector, and each strategy fills one per-atom list. The basic and acidic macro
 * values are set afterwards whatever types were requested, and a PluginException is rethrown as
 * CalculatorException.
 */
package com.beldetia.marvin.service.calculation.pka;

import beldetia.marvin.calculations.pKaPlugin;
import beldetia.marvin.plugin.PluginException;

import com.beldetia.marvin.service.calculation.CalculatorException;
import com.beldetia.marvin.service.calculation.DoubleAtomEntry;
import com.beldetia.marvin.service.calculation.InputStructure;
import com.beldetia.marvin.service.calculation.PluginTool;
import com.beldetia.marvin.service.util.Selector;

import java.util.List;
import java.util.function.Function;

public class PkaCalculator {

    /**
     * The orThrow factory builds a CalculatorException that carries the type text. The acidic and
     * basic options pass -1 and 1 to getpKa, the same codes that getExtremalValue uses.
     */
    private static final Selector<ResultStrategy> SELECTOR = Selector.<ResultStrategy>builder()
        .ignoreCase()
        .distinct()
        .emptySelectsAll()
        .orThrow(type -> new CalculatorException("Invalid type: " + type))
        .option("pKa", (s, p, r) -> r.setPkaValuesByAtom(
            extractAtomEntriesSkippingNaNValues(s, p, p::getpKa)))
        .option("acidic", (s, p, r) -> r.setAcidicValuesByAtom(
            extractAtomEntriesSkippingNaNValues(s, p, i -> p.getpKa(i, -1))))
        .option("basic", (s, p, r) -> r.setBasicValuesByAtom(
            extractAtomEntriesSkippingNaNValues(s, p, i -> p.getpKa(i, 1))))
        .build();

    public static PKAResult calculate(InputStructure structure, PKARequest request) {
        var plugin = new pKaPlugin();
        try {
            // Parameters and the molecule are set before run, and every result is read only after
            // run has returned.
            setParameters(plugin, request);
            plugin.setMolecule(structure.importMol());
            plugin.run();

            var result = new PKAResult();
            // All strategies write into this one result object, so a list whose strategy is not
            // applied stays null.
            SELECTOR.forEachCommaSeparated(request.getTypes(),
                s -> s.calculate(structure, plugin, result));
            result.setMaxBasicValue(getExtremalValue(plugin, 1));
            result.setMinAcidicValue(getExtremalValue(plugin, -1));
            return result;
        } catch (PluginException e) {
            throw new CalculatorException(e);
        }

    }

    private static void setParameters(pKaPlugin plugin, PKARequest request) {
        plugin.setTemperature(request.getTemperature());
        plugin.setMicropKaCalc(request.isMicro());
        plugin.setBasicpKaLowerLimit(request.getPKaLowerLimit());
        plugin.setAcidicpKaUpperLimit(request.getPKaUpperLimit());
        plugin.setpKaPrefixType(convert(request.getPrefix()));
    }

    // type 1 selects basic, -1 acidic macro pKa values; the first one is taken
    private static Double getExtremalValue(pKaPlugin plugin, int type) throws PluginException {
        double[] values = plugin.getMacropKaValues(type);
        // If the plugin returns no array, the result field is null rather than a number.
        return values == null ? null : values[0];
    }

    private static List<DoubleAtomEntry> extractAtomEntriesSkippingNaNValues(InputStructure structure,
                                                                             pKaPlugin plugin,
                                                                             Function<Integer, Double> valueFunction) {
        // The molecule is imported again from the structure for each requested type and paired
        // with the plugin's atom count.
        return PluginTool.toAtomEntryListSkippingNaNValues(structure.importMol(),
            plugin.getAtomCount(), valueFunction);
    }

    // maps the request prefix to the plugin's prefix type code
    private static int convert(PKARequest.Prefix prefix) {
        // Switching on a null prefix throws NullPointerException, so the request must keep a
        // non-null prefix; DYNAMIC falls to the default branch.
        switch (prefix) {
            case STATIC -> {
                return 1;
            }
            default -> {
                return 2;
            }
        }
    }

    /**
     * Each selector option is one of these, and it receives the already-run plugin and the result
     * it must fill in.
     */
    @FunctionalInterface
    private interface ResultStrategy {

        void calculate(InputStructure structure, pKaPlugin plugin, PKAResult result);
    }
}
