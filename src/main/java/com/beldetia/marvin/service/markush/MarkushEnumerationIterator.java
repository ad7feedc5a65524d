/*
 * Adapts the enumeration plugin to a standard Iterator. The constructor configures the plugin from
 * Options, gives it the input molecule and runs it at once. A PluginException therefore comes out
 * of construction wrapped as MarkushServiceException. hasNext and next then read structures from
 * the plugin, and getCombinatorialCount reports the plugin's structure count. By default the
 * options enumerate exhaustively without valence filtering.
 */
package com.beldetia.marvin.service.markush;

import beldetia.marvin.calculations.MarkushEnumerationPlugin;
import beldetia.marvin.plugin.PluginException;
import beldetia.struc.Molecule;

import java.util.Iterator;
import java.util.NoSuchElementException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The plugin-based iterator for a molecule containing Markush elements. The iterator
 * provides exhaustive or random enumeration, optionally with valence filtering. The filtering is valence checking only.
 *
 */
public class MarkushEnumerationIterator implements Iterator<Molecule> {
    private final Molecule inputMolecule;
    private final Options options;
    private final MarkushEnumerationPlugin plugin;

    private static final Logger LOG = LoggerFactory.getLogger(MarkushEnumerationIterator.class);

    public MarkushEnumerationIterator(Molecule molecule, Options options) {
        this.inputMolecule = molecule;
        this.options = options;
        // This runs last because the plugin setup reads options and inputMolecule, which must be
        // assigned above first.
        this.plugin = runPlugin();
    }

    private MarkushEnumerationPlugin runPlugin() {
        try {
            return tryCreatePlugin();
        } catch (PluginException e) {
            throw new MarkushServiceException(e);
        }
    }

    private MarkushEnumerationPlugin tryCreatePlugin() throws PluginException {
        MarkushEnumerationPlugin plugin = new MarkushEnumerationPlugin();
        // Options are applied before the molecule is set and the plugin is run.
        setOptions(plugin);
        plugin.setMolecule(inputMolecule);
        plugin.run();

        return plugin;
    }

    private void setOptions(MarkushEnumerationPlugin plugin) {
        plugin.setAlignScaffold(true);

        if (options.valenceFilterEnabled)
            plugin.setFilter(MarkushEnumerationPlugin.FILTER_VALENCE);

        // A null count means exhaustive enumeration. When a count is set, the plugin enumerates
        // randomly and stops after that many structures.
        if (options.randomIterationCount != null) {
            plugin.setRandomEnumeration();
            plugin.setMaxStructureCount(options.randomIterationCount);
        }
    }

    @Override
    public boolean hasNext() {
        return plugin.hasMoreStructures();
    }

    @Override
    public Molecule next() {
        Molecule nextStructure = plugin.getNextStructure();
        // The plugin returns null when it has no structure, and this is turned into the Iterator
        // contract's NoSuchElementException.
        if (nextStructure != null) {
            return nextStructure;
        } else {
            LOG.trace("Unable to iterate to next molecule.");
            throw new NoSuchElementException();
        }
    }

    public long getCombinatorialCount() {
        return plugin.getStructureCount();
    }

    /**
     * This is an options container with valence filtering, random enumeration iteration count options.
     */
    public static class Options {
        boolean valenceFilterEnabled = false;
        Integer randomIterationCount = null;

        /**
         * Instances come only from of() and are configured by chaining, for example
         * Options.of().valenceFilterEnabled(true).
         */
        private Options() {
        }

        public Options valenceFilterEnabled(boolean enabled) {
            valenceFilterEnabled = enabled;
            return this;
        }

        public static Options of() {
            return new Options();
        }
    }
}
