/*
 * Holds one lazily loaded supplier per service interface in this package, and the interfaces'
 * instanceOrNull methods read from these suppliers. Each supplier is built by loadLazily from the
 * interface type and the fully qualified name of the one implementation class it will accept, so a
 * provider with any other class name is ignored.
 */
package beldetia.core.spi;

import beldetia.common.util.LazyService;

import com.beldetia.common.annotations.RemovalDate;
import com.beldetia.common.annotations.SubjectToRemoval;

import java.util.function.Supplier;

/**
 * Each service instance is initialized at the first query.
 * Only the expected implementation class is accepted; if it is not found, the supplier
 * returns null.
 */
class ServiceInstances {

    /**
     * The string must match the implementation's class name exactly, so renaming or moving that
     * class makes this supplier yield null.
     */
    static final Supplier<CleanerIface> CLEANER =
            loadLazily(CleanerIface.class, "beldetia.calculations.clean.CleanerUtil");

    static final Supplier<HydrogenizeIface> HYDROGENIZE = loadLazily(HydrogenizeIface.class,
            "beldetia.calculations.hydrogenize.HydrogenizeUtil");

    static final Supplier<MPropHandlerIface> MPROP_HANDLER = loadLazily(MPropHandlerIface.class,
            "beldetia.marvin.io.MPropHandlerUtil");

    /**
     * These three suppliers back deprecated interfaces but are loaded the same way as the others.
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    static final Supplier<StructureImporterIface> STRUCTURE_IMPORTER = loadLazily(
            StructureImporterIface.class,
            "beldetia.formats.StructureImporterUtil");

    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    static final Supplier<StructureExporterIface> STRUCTURE_EXPORTER = loadLazily(
            StructureExporterIface.class,
            "beldetia.formats.StructureExporterUtil");

    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    static final Supplier<SmartsAtomQuerifierIface> SMARTS_ATOM_QUERIFIER = loadLazily(
            SmartsAtomQuerifierIface.class, "beldetia.marvin.io.formats.smiles.SmartsAtomQuerifierImpl");

    private static <T> LazyService<T> loadLazily(final Class<T> service,
                                                 final String expectedImplementation) {
        // The predicate accepts a candidate only when its getName() equals expectedImplementation,
        // and RETURN_NULL makes the supplier give null rather than fail when nothing matches.
        return LazyService.ofFiltered(service, ServiceInstances.class,
                t -> expectedImplementation.equals(t.getName()),
                LazyService.WhenNotFound.RETURN_NULL);
    }

}
