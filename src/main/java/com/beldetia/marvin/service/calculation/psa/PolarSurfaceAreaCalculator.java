/*
 * Computes a molecule's topological polar surface area by configuring a new TPSAPlugin from the
 * request, giving it the imported molecule, running it and copying the surface area into a new
 * result. Any PluginException is rethrown wrapped in CalculatorException.
 */
package com.beldetia.marvin.service.calculation.psa;

import beldetia.marvin.calculations.TPSAPlugin;
import beldetia.marvin.plugin.PluginException;

import com.beldetia.marvin.service.calculation.CalculatorException;
import com.beldetia.marvin.service.calculation.InputStructure;
import com.beldetia.marvin.service.util.ValueConverter;

public class PolarSurfaceAreaCalculator {

    public static PolarSurfaceAreaResult calculate(final InputStructure structure, final PolarSurfaceAreaRequest request) {

        try {
            final TPSAPlugin plugin = new TPSAPlugin();
            // The options are applied before the molecule is set and the plugin runs, so the run
            // uses them.
            setParameters(plugin, request);
            plugin.setMolecule(structure.importMol());
            plugin.run();
            final PolarSurfaceAreaResult result = new PolarSurfaceAreaResult();
            result.setPolarSurfaceArea(plugin.getSurfaceArea());
            return result;
        } catch (PluginException e) {
            // CalculatorException must be unchecked, because calculate declares no throws clause.
            throw new CalculatorException(e);
        }
    }

    private static void setParameters(final TPSAPlugin plugin, final PolarSurfaceAreaRequest request) {
        plugin.setExcludePhosphorus(request.getExcludePhosphorus());
        plugin.setExcludeSulfur(request.getExcludeSulfur());
        plugin.setpH(ValueConverter.nullToNan(request.getPH()));
    }
}
