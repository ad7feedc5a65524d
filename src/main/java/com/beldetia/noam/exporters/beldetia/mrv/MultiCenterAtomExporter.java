/*
 * Writes the virtual atom of one multi center through the regular AtomExporter, using the multi
 * center context for id and location.
 */
package com.beldetia.noam.exporters.beldetia.mrv;

class MultiCenterAtomExporter extends MrvExporterSupport {

    private final MultiCenterExporterContext context;

    MultiCenterAtomExporter(MultiCenterExporterContext context) {
        super(context.getWriter());
        this.context = context;
    }

    @Override
    public void export() {
        // Only exported when the multi center spans more than one atom
        if (context.getAtoms().size() > 1) {
            final MultiCenterAtom multiCenterAtom = new MultiCenterAtom(context);
            final AtomExporter atomExporter = new AtomExporter(multiCenterAtom, context);
            atomExporter.export();
        }
    }

}
