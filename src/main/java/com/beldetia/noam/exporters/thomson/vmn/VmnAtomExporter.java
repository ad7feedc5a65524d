/*
 * Writes one atom's VMN record: label, charge (0 when absent), a zero parity, coordinates scaled
 * and centred onto an 800 by 650 grid, the neighbour count, then one VmnBondExporter record per
 * neighbour. The constructor collects every molecule the document exports. The atom's parent is
 * found by searching that list and feeds the bond lookup, the 1-based neighbour indices and the
 * bounding box used for the coordinate shift. The translation is recomputed before each coordinate
 * is read.
 */
package com.beldetia.noam.exporters.thomson.vmn;

import static com.beldetia.noam.exporters.thomson.vmn.VmnExporterUtils.getFusedStructure;
import static com.beldetia.noam.exporters.thomson.vmn.VmnExporterUtils.getLabelFor;

import com.beldetia.noam.exporters.writers.DocumentWriter;
import com.beldetia.noam.model.Atom;
import com.beldetia.noam.model.AtomNature;
import com.beldetia.noam.model.Bond;
import com.beldetia.noam.model.ChemicalDocument;
import com.beldetia.noam.model.MarkushScaffold;
import com.beldetia.noam.model.MarkushStructure;
import com.beldetia.noam.model.Molecule;
import com.beldetia.noam.model.geom.Point;
import com.beldetia.noam.model.internal.DefaultComponentFactory;
import com.beldetia.noam.model.markush.RDefinition;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.OptionalDouble;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Exports one atom in VMN format.
 */
final class VmnAtomExporter {

    private static final double SCALE = 20.5;
    private static final int MAX_X = 800;
    private static final int MAX_Y = 650;
    private final List<Molecule> molecules;
    private double translateX = 0;
    private double translateY = 0;
    private final Atom atom;
    private final Point location;
    private final ChemicalDocument document;

    public VmnAtomExporter(final Atom atom, final ChemicalDocument document) {
        this.atom = atom;
        // Atoms without a location are placed at the origin, both here and when measuring the
        // bounding box.
        this.location = atom.getLocation().orElse(Point.ORIGO);
        this.document = document;
        molecules = getAllMolecules();
    }

    /**
     * Writes the atom label, charge, coordinates and its bonds.
     * @param writer the target writer
     */
    public void write(final DocumentWriter writer) {
        writer.append(getLabelFor(document, atom));
        writer.append(atom.getCharge().orElse(0));
        writer.append(0); //atomatomparity
        writer.append(getTransformedX());
        writer.append(getTransformedY());
        // The count comes from the same neighbour query as the bond records below, so it matches
        // the number of records that follow.
        writer.append(nonAttachmentPointNeighborsOf(atom).size());

        // Each neighbour's bond is looked up in the atom's parent molecule; get() requires that
        // bond to exist, otherwise a NoSuchElementException ends the write.
        final List<BondData> bonds = nonAttachmentPointNeighborsOf(atom).stream()
            .map(
                x -> new BondData(
                    findParent(atom).getBondOf(atom, x).get(),
                    x,
                    getIndex(x)
                )
            ).toList();
        for (final BondData bondData : bonds) {
            final VmnBondExporter bondExporter = new VmnBondExporter(bondData);
            bondExporter.write(writer);
        }
    }

    private int getIndex(final Atom atom) {
        if (atom.getNature() == AtomNature.ATTACHMENT_POINT) {
            return 0;
        }

        // Indices are 1-based over the parent's atoms with attachment points removed, so
        // attachment points and atoms absent from that list both yield 0.
        return findParent(atom).getAtoms().filter(x -> !(x.getNature() == AtomNature.ATTACHMENT_POINT)).toList().indexOf(atom) + 1;

    }

    private Molecule findParent(final Atom atom) {

        // The first molecule containing the atom wins, so the order built by getAllMolecules
        // decides the parent when an atom appears in more than one.
        final Optional<Molecule> parent = molecules.stream().filter(molecule -> molecule.contains(atom)).findFirst();
        if (parent.isPresent()) {
            return parent.get();
        }

        throw new IllegalStateException("Can not find atom(" + atom.getReferenceId() + ") in groups.");
    }

    private List<Molecule> getAllMolecules() {
        List<Molecule> molecules = new ArrayList<>();
        // Without Markush structures the plain molecules are used, or a new empty molecule when
        // there are none, so the list is not empty in this branch.
        if (document.getMarkushStructures().isEmpty()) {
            if (document.getMolecules().isEmpty()) {
                final Molecule createdEmptyMolecule = DefaultComponentFactory.INSTANCE.createEmptyMolecule("m1");
                molecules.add(createdEmptyMolecule);
            } else {
                molecules.addAll(document.getMolecules());
            }
            return molecules;
        } else {
            // Only the first Markush structure is read: its scaffold comes first, then the fused
            // structure of each R definition in the order getRDefinitionNames returns.
            final MarkushStructure markush = document.getMarkushStructures().get(0);
            final MarkushScaffold scaffold = markush.getScaffold();

            if (scaffold == null) {
                final Molecule createdEmptyMolecule = DefaultComponentFactory.INSTANCE.createEmptyMolecule("m1");
                molecules.add(createdEmptyMolecule);
            } else {
                if (scaffold instanceof Molecule) {
                    molecules.add((Molecule) scaffold);
                } else if (scaffold instanceof MarkushScaffold) {
                    throw new UnsupportedOperationException("Markush reactions not implemented yet.");
                }
            }

            for (final String name : markush.getRDefinitionNames()) {
                final RDefinition definition = markush.getRDefinition(name);
                final Molecule fused = getFusedStructure(document, definition);
                molecules.add(fused);
            }
        }
        return molecules;

    }

    /**
     * Scaled by 20.5, truncated toward zero and capped at 800.
     */
    private int getTransformedX() {
        determineCoordinateTransform();
        //TODO make sure that it stays within boundaries
        return (int) Math.min((location.getX() - translateX) * SCALE, MAX_X);
    }

    private int getTransformedY() {
        determineCoordinateTransform();
        return (int) Math.min((location.getY() - translateY) * SCALE, MAX_Y);
    }

    private void determineCoordinateTransform() {
        final Stream<Atom> allAtoms = findParent(atom).getAtoms();

        final List<Point> locations = allAtoms
            .map(atom -> atom.getLocation().orElse(Point.ORIGO))
            .toList();
        final OptionalDouble minX = locations.stream().mapToDouble(Point::getX).min();
        final OptionalDouble minY = locations.stream().mapToDouble(Point::getY).min();
        final OptionalDouble maxX = locations.stream().mapToDouble(Point::getX).max();
        final OptionalDouble maxY = locations.stream().mapToDouble(Point::getY).max();

        // If the parent yields no atoms, the translation keeps its previous value, which starts at
        // 0.
        if (maxX.isPresent() && maxY.isPresent() && minX.isPresent() && minY.isPresent()) {

            final double spanX = maxX.getAsDouble() - minX.getAsDouble();
            final double spanY = maxY.getAsDouble() - minY.getAsDouble();

            // Centres the bounding box: the grid is 800/20.5 ≈ 39.02 units wide, so a molecule
            // spanning x 2 to 12 gets translateX ≈ 2 - (39.02 - 10)/2 ≈ -12.51, mapping x 2 to 297
            // and x 12 to 502 around the centre 400.
            translateX = minX.getAsDouble() - (MAX_X / SCALE - spanX) / 2;
            translateY = minY.getAsDouble() - (MAX_Y / SCALE - spanY) / 2;
        }
    }

    private List<Atom> nonAttachmentPointNeighborsOf(final Atom atom) {

        return findParent(atom).getNeighboursOf(atom)
            .stream()
            .collect(Collectors.toList());
    }

}
