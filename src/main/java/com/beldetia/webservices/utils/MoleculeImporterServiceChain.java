/*
 * Tries a fixed list of importers in order and returns the first molecule any of them produces.
 * The older importMol hides each failure and throws a generic MolFormatException, while
 * importMolWithFirstErrorPreserved rethrows the first importer error wrapped. A nested fallback
 * chain holds one BasicMolImporter and is reached through a replaceable static supplier.
 */
package com.beldetia.webservices.utils;

import beldetia.formats.MolFormatException;
import beldetia.struc.Molecule;

import com.beldetia.webservices.exception.MoleculeChainImportException;
import com.beldetia.webservices.response.MoleculeImportResult;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MoleculeImporterServiceChain {

    private static final Logger LOG = LoggerFactory.getLogger(MoleculeImporterServiceChain.class);

    private List<MoleculeImporter> chain;

    public MoleculeImporterServiceChain(List<MoleculeImporter> chain) {
        // A null list gives an empty chain, on which both import methods always throw; the
        // unmodifiable view still reflects later changes to the list passed in.
        this.chain = chain == null ? Collections.emptyList() : Collections.unmodifiableList(chain);
    }

    /**
     * This method swallows the importers' errors, often preventing more specific errors from being propagated.
     * Use {@link #importMolWithFirstErrorPreserved(String, String)} when possible.
     * @param source molecule source to be imported.
     * @param opts import options.
     * @return the first molecule imported by the chain.
     * @throws MolFormatException if all importers fail.
     */
    @Deprecated
    public Molecule importMol(String source, String opts) throws MolFormatException {
        for (MoleculeImporter reader : chain) {
            Molecule result;
            try {
                result = reader.importMol(source, opts);
            }
            catch (RuntimeException e) {
                LOG.debug("Exception with reader: {}", reader, e);
                continue;
            }
            if (result != null) {
                return result;
            }
        }
        throw new MolFormatException("Molecule format cannot be recognized.");
    }

    public Molecule importMolWithFirstErrorPreserved(String source, String opts) throws Exception {
        Optional<Exception> firstException = Optional.empty();
        for (MoleculeImporter reader : chain) {
            // Empty results are skipped silently. Example: A fails with E1, B is empty, C fails
            // with E2, D returns a molecule, so D's molecule is returned; without D, E1 is thrown
            // wrapped and E2 is only logged.
            MoleculeImportResult result = reader.safeImportMol(source, opts);
            if (!result.isEmpty()) {
                if (result.hasMolecule()) {
                    return result.getMolecule();
                }
                else if (!firstException.isPresent()) {
                    firstException = Optional.of(result.getException());
                }
                else {
                    LOG.debug("Exception with reader: {}", reader, result.getException());
                }
            }
        }
        if (firstException.isPresent()) {
            throw new MoleculeChainImportException(firstException.get());
        }
        else {
            throw new MoleculeChainImportException("No import resulted in a molecule or an error.");
        }
    }

    @Deprecated
    public static class MoleculeImporterServiceChainFallback extends MoleculeImporterServiceChain {

        /**
         * Built once at class load; getInstance returns it unless other logic has been set.
         */
        private static final MoleculeImporterServiceChainFallback INSTANCE = new MoleculeImporterServiceChainFallback();

        private static final Supplier<? extends MoleculeImporterServiceChainFallback> DEFAULT_LOGIC =
                () -> INSTANCE;

        private static Supplier<? extends MoleculeImporterServiceChainFallback> getter = DEFAULT_LOGIC;

        public static MoleculeImporterServiceChainFallback getInstance() {
            return getter.get();
        }

        /**
         * Replaces the supplier for every caller of getInstance until resetInstanceLogic restores
         * the default.
         */
        public static void setInstanceReturningLogic(
                Supplier<? extends MoleculeImporterServiceChainFallback> instanceProvider
        ) {
            getter = instanceProvider;
        }

        public static void resetInstanceLogic() {
            getter = DEFAULT_LOGIC;
        }

        private MoleculeImporterServiceChainFallback() {
            super(Arrays.asList(new BasicMolImporter()));
        }
    }
}
