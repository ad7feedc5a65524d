/*
 * Runs a logP calculation for one input structure through a new logPPlugin and returns the overall
 * value in a LogPResult, plus per-atom increments when requested. The method and molecule are set
 * on the plugin before run(), and results are read from it only after run().
 */
package com.beldetia.marvin.service.calculation.logp;

import beldetia.marvin.calculations.logPPlugin;
import beldetia.marvin.plugin.PluginException;

import com.beldetia.marvin.service.calculation.CalculatorException;
import com.beldetia.marvin.service.calculation.DoubleAtomEntry;
import com.beldetia.marvin.service.calculation.InputStructure;
import com.beldetia.marvin.service.calculation.PluginTool;

import java.util.List;

/**
 * LogP calculation API
 */
public class LogPCalculator {


    /**
     * Blocks instantiation, even by reflection.
     */
    private LogPCalculator() {
        throw new UnsupportedOperationException();
    }


    public static LogPResult calculate(InputStructure input, LogPRequest props) {
        final logPPlugin plugin = new logPPlugin();
        try {
            plugin.setlogPMethod(props.getMethod());
            plugin.setMolecule(input.importMol());
            plugin.run();
            final LogPResult res = new LogPResult();
            res.setLogP(plugin.getlogPTrue());
            if (props.isAtomIncrements()) {
                res.setLogPByAtom(logPByAtom(plugin, input));
            }
            return res;
        } catch (PluginException e) {
            throw new CalculatorException(e);
        }
    }


    private static List<DoubleAtomEntry> logPByAtom(logPPlugin plugin,
                                                    InputStructure input) {
        // Reads increments from the plugin already run in calculate, so it must not be called
        // before run().
        return PluginTool.toAtomEntryListSkippingNaNValues(input.importMol(), plugin.getAtomCount(), plugin::getAtomlogPIncrement);
    }


}
