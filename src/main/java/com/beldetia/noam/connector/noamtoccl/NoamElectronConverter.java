package com.beldetia.noam.connector.noamtoccl;

import beldetia.struc.DPoint3;
import beldetia.struc.MolAtom;
import beldetia.struc.graphics.MElectronContainer;

import com.beldetia.noam.connector.Converter;
import com.beldetia.noam.model.Atom;
import com.beldetia.noam.model.electron.Electron;
import com.beldetia.noam.model.extra.ExtraProperties;
import com.beldetia.noam.model.geom.Point;

/**
 * {@link Converter} implementation which converts {@link Electron} to {@link MElectronContainer}.
 */
class NoamElectronConverter implements Converter<Electron, MElectronContainer> {

    /**
     * Shared across instances because the point converter is created once per class and holds no
     * state in the shown code.
     */
    private static final NoamPointConverter POINT_CONVERTER = new NoamPointConverter();

    /**
     * Distance from the host atom, in the same units as atom coordinates, at which a generated
     * electron location is placed.
     */
    private static final double DEFAULT_ELECTRON_RADIUS = 0.385;

    private final Mediator mediator;

    NoamElectronConverter(Mediator mediator) {
        this.mediator = mediator;
    }

    /**
     * This method converts a {@link Electron} into a {@link MElectronContainer}.
     *
     * According to the {@link ElectronType} RADICAL results in {@code MElectronContainer} containing one electron,
     * while LONE_PAIR and RADICAL_PAIR cause an object containing 2 electrons to be created.
     * If the relative location of the electrons are missing the {@link ElectronLocationGenerator} will come up with
     * a valid {@link DPoint3}
     *
     * @param source the {@link Electron} to be converted.
     *
     * @return {@link MElectronContainer} which the input converted to.
     */
    @Override
    public MElectronContainer convert(Electron source) {
        com.beldetia.noam.model.Atom hostAtom = source.getHostAtom();
        MolAtom molAtom = mediator.map(hostAtom);

        // One generator serves both electrons of a pair, so each get() call yields an independent
        // location when the electron has none.
        ElectronLocationGenerator locGenerator = new ElectronLocationGenerator(source, hostAtom);
        MElectronContainer container;
        switch (source.getType()) {
            case RADICAL:
                // The boolean marks the container as radical; only LONE_PAIR passes false.
                container = MElectronContainer.createMElectronContainer(new DPoint3[]{locGenerator.get()}, molAtom, true);
                break;
            case RADICAL_PAIR:
                container = MElectronContainer.createMElectronContainer(new DPoint3[]{
                        locGenerator.get(), locGenerator.get()
                }, molAtom, true);
                break;
            case LONE_PAIR:
                container = MElectronContainer.createMElectronContainer(new DPoint3[]{
                        locGenerator.get(), locGenerator.get()
                }, molAtom, false);
                break;
            default:
                // Reached only if ElectronType gains a value this switch does not handle.
                throw new IncompatibleClassChangeError();
        }
        MElectronContainer electronContainer = container;
        copyProperties(source, electronContainer);
        return electronContainer;
    }


    /**
     * {@code ElectronLocationGenerator} is responsible to provide a {@link DPoint3} that corresponds to an individual
     * electron.
     *
     * If the electron has proper relative coordinates calculate the location based on a relative location
     * described in the {@link NoamElectronConverter#POINT_CONVERTER} and return it. Otherwise generate a random location
     * in the near vicinity of the host atom of the electrons and use that instead.
     */
    private record ElectronLocationGenerator(Electron electron, Atom hostAtom) {

        private DPoint3 get() {
            return electron.getLocation()
                    .map(loc -> POINT_CONVERTER.convert(loc).getLocation())
                    .orElseGet(() -> generateRandomLoc(hostAtom));
        }

        /**
         * This method is used to create a proper {@link DPoint3} in order to visualize {@link Electron}s with
         * invalid relative coordinates.
         *
         * @return A randomly chosen {@link DPoint3} in the close vicinity of the host {@link Atom}
         */
        private static DPoint3 generateRandomLoc(Atom hostAtom) {
            // An atom without a location is treated as sitting at the origin, so the electron
            // lands on a circle of radius 0.385 around it.
            Point location = hostAtom.getLocation().orElse(Point.ORIGO);
            // Dividing by a random value in [0, 1) gives an unbounded angle, which cos and sin
            // still map onto the circle; a zero draw would give an infinite angle and NaN
            // coordinates.
            final double angleInRad = 2 * Math.PI / Math.random();
            final double x = location.getX() + DEFAULT_ELECTRON_RADIUS * Math.cos(angleInRad);
            final double y = location.getY() + DEFAULT_ELECTRON_RADIUS * Math.sin(angleInRad);
            // Electrons are placed in the plane; z is always zero here.
            return new DPoint3(x, y, 0d);
        }
    }

    /**
     * Copies extra properties from source {@link Electron} to target {@link MElectronContainer}.
     */
    private void copyProperties(Electron noamElectron, MElectronContainer electronContainer) {
        // Every extra property of the electron is copied onto the container as is.
        ExtraProperties properties = mediator.getNoamDocument().getExtraProperties(noamElectron);
        properties.entrySet().forEach(entry -> electronContainer.putProperty(entry.getKey(), entry.getValue()));
    }
}
