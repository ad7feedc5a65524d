package com.beldetia.noam.connector.noamtoccl;

import beldetia.struc.MPoint;
import beldetia.struc.MolAtom;
import beldetia.struc.graphics.MAtomSetPoint;
import beldetia.struc.graphics.MEFlow;
import beldetia.struc.graphics.MEFlowBasePoint;

import com.beldetia.noam.connector.Converter;
import com.beldetia.noam.connector.ccltonoam.CclPointConverter;
import com.beldetia.noam.model.Atom;
import com.beldetia.noam.model.Bond;
import com.beldetia.noam.model.Referenceable;
import com.beldetia.noam.model.electron.Electron;
import com.beldetia.noam.model.electron.ElectronFlow;
import com.beldetia.noam.model.electron.ElectronFlowType;
import com.beldetia.noam.model.electron.ElectronType;
import com.beldetia.noam.model.extra.ExtraProperties;
import com.beldetia.noam.model.geom.ArcParams;

import java.util.List;
import java.util.Optional;

class NoamElectronFlowConverter implements Converter<ElectronFlow, MEFlow> {

    private final Mediator mediator;
    /**
     * Must list electrons in the same order they were converted into containers, since container
     * indexes are counted from it.
     */
    private final List<Electron> electrons;

    /**
     * This implementation is different from other converters. Due to the current state of NOAM / MEFlow
     * electron flows will reference electrons directly on the given MolAtom. So we should keep track of the
     * conversion result of the electrons (mostly their order) order to be able to convert electron-flows correctly.
     *
     * @param mediator mediator
     * @param electrons electrons
     */
    NoamElectronFlowConverter(Mediator mediator, List<Electron> electrons) {
        this.mediator = mediator;
        this.electrons = electrons;
    }

    @Override
    public MEFlow convert(ElectronFlow noamEFlow) {
        // The end is built first because a start at an atom or electron is defined relative to it.
        MPoint end = getEnd(noamEFlow);
        MPoint start = getStart(noamEFlow, end);
        // Any flow type other than SINGLE moves two electrons.
        int electronNumbers = noamEFlow.getType() == ElectronFlowType.SINGLE ? 1 : 2;
        MEFlow cclEFlow = new MEFlow(start, end, electronNumbers);
        setElectronType(noamEFlow, cclEFlow);
        copyProperties(noamEFlow, cclEFlow);
        Optional<ArcParams> arcParamsOpt = noamEFlow.getCustomArrow();
        if (arcParamsOpt.isPresent()) {
            // The arc angle is derived from start, end and the custom arrow parameters, so both
            // points must already exist.
            double centralAngle = NoamConverterUtil.getCentralAngle(
                    CclPointConverter.INSTANCE.convert(start),
                    CclPointConverter.INSTANCE.convert(end), arcParamsOpt.get());
            cclEFlow.setArcAngle(centralAngle);
        }
        return cclEFlow;
    }

    /**
     * Sets the base electron container index and the base electron index in the container of the {@link MEFlow}
     * when the flow originates from an {@link Electron}.
     * A radical is addressed as the first electron of its container, any other electron type is addressed by
     * the whole container (index -1).
     */
    private void setElectronType(ElectronFlow electronFlow, MEFlow meFlow) {
        Referenceable source = electronFlow.getSource();
        if (source instanceof Electron) {
            Electron electron = (Electron) source;
            ElectronType electronType = electron.getType();
            // Container index counts only electrons on the same host atom, matching how containers
            // are numbered per MolAtom.
            meFlow.setBaseElectronContainerIndex(indexOfElectronContainer(electron));
            if (electronType.equals(ElectronType.RADICAL)) {
                // radical type means the flow originates from an individual electron
                meFlow.setBaseElectronIndexInContainer(0);
            } else {
                // -1 addresses the whole container rather than one electron in it.
                meFlow.setBaseElectronIndexInContainer(-1);
            }
        }
    }

    private MPoint getEnd(ElectronFlow electronFlow) {
        Referenceable target = electronFlow.getTarget();
        List<MolAtom> targetMolAtoms;
        if (target instanceof Atom) {
            // An atom target yields a one-atom set point; a bond target yields its two end atoms.
            targetMolAtoms = List.of(mediator.map((Atom) target));
        } else if (target instanceof Bond) {
            Bond targetBond = (Bond) target;
            targetMolAtoms = List.of(mediator.map(targetBond.getStart()), mediator.map(targetBond.getEnd()));
        } else {
            // Any other target type, or a null target, fails here; a null target throws
            // NullPointerException from getClass().
            throw new IllegalStateException(String.format("Target of electronFlow (id: %s) must be either Atom or Bond, instead %s was found",
                    electronFlow.getReferenceId(), target.getClass()));
        }

        MolAtom[] molAtomArray = new MolAtom[targetMolAtoms.size()];
        targetMolAtoms.toArray(molAtomArray);
        return new MAtomSetPoint(molAtomArray);

    }

    private MPoint getStart(ElectronFlow electronFlow, MPoint end) {
        Referenceable source = electronFlow.getSource();
        MPoint start;
        if (source instanceof Bond) {
            Bond bond = (Bond) source;
            List<MolAtom> sourceMolAtoms = List.of(mediator.map(bond.getStart()), mediator.map(bond.getEnd()));
            // A bond always has exactly two end atoms, so the array size is fixed at two.
            MolAtom[] molAtomArray = new MolAtom[2]; // there's a constant fixed size converting from MolAtoms to a bond
            sourceMolAtoms.toArray(molAtomArray);
            start = new MAtomSetPoint(molAtomArray);
        } else {
            MolAtom startAtom;
            if (source instanceof Atom) {
                startAtom = mediator.map((Atom) source);
            } else if (source instanceof Electron) {
                // A flow from an electron starts at the atom hosting that electron.
                startAtom = mediator.map(((Electron) source).getHostAtom());
            } else {
                throw new IllegalStateException(String.format("Source of electronFlow (id: %s) must be either Atom," +
                        " Bond or Electron instead %s was found", electronFlow.getReferenceId(), source.getClass()));
            }
            // The base point is placed on the start atom and oriented towards the end point.
            start = new MEFlowBasePoint(startAtom, end);
        }
        return start;
    }

    /**
     * Returns the zero-based position of the electron among electrons sharing its host atom, for
     * example the third electron on an atom gives 2.
     */
    private int indexOfElectronContainer(Electron electron) {
        int index = -1;
        for (Electron e : electrons) {
            if (e.getHostAtom().equals(electron.getHostAtom())) {
                // Counting starts at -1 so the first match on the host atom gets index 0.
                index += 1;
            } else {
                // Electrons on other atoms do not advance the per-atom index.
                continue;
            }
            if (e.equals(electron)) {
                return index;
            }

        }
        // it's not possible that we don't find the electron of the electron-flow source
        throw new IllegalStateException(
                String.format("Electron (id: %s) was not converted previously or wasn't put into the electron container",
                        electron.getReferenceId()));
    }

    private void copyProperties(ElectronFlow noamEFlow, MEFlow meFlow) {
        ExtraProperties properties = mediator.getNoamDocument().getExtraProperties(noamEFlow);
        properties.entrySet().forEach(entry -> meFlow.putProperty(entry.getKey(), entry.getValue()));
    }
}
