/*
 * Copies a guest atom's properties onto an overlapping host atom in a fixed order: position and
 * implicit hydrogens, atom map, electron shell through ElectronShellPropertiesMerger, valence and
 * query properties, alias and extra label, element, query string, then stereo group. Many steps
 * treat a guest with atomic number 0, or a bond-free atom numbered 131 that carries a query
 * string, as a carrier of properties that adjust the host rather than replace its element.
 */
package com.beldetia.marvin.editor.molecule.fusion.merge.atom.operation;

import beldetia.marvin.paint.internal.properties.NonVisiblePropertyKey;
import beldetia.struc.MolAtom;

/**
 * Merges properties of two overlapping atoms.<br/>
 */
public class AtomMergeUtil {

    private final MolAtom hostAtom;
    private final MolAtom guestAtom;

    public AtomMergeUtil(MolAtom hostAtom, MolAtom guestAtom) {
        this.hostAtom = hostAtom;
        this.guestAtom = guestAtom;
    }

    public void merge() {
        if (guestAtom == null || guestAtom == hostAtom) {
            return;
        }

        hostAtom.setLocation(guestAtom.getLocation());
        hostAtom.setImplicitHcount(0);

        // For a guest numbered 209 or 210 the map number is the only thing transferred, and all
        // later steps are skipped.
        if (isAtomMappingProperty(guestAtom)) {
            applyMapping(hostAtom, guestAtom);
            return;
        }

        // Otherwise the guest's map number is taken only when the host's map is 0, so an existing
        // host mapping is kept.
        if (hostAtom.getAtomMap() == 0) {
            applyMapping(hostAtom, guestAtom);
        }

        ElectronShellPropertiesMerger electronShellPropertiesMerger
                = new ElectronShellPropertiesMerger(hostAtom, guestAtom);
        electronShellPropertiesMerger.mergeElectronShellProperties();

        mergePropsOf(hostAtom, guestAtom);
        mergeAliasString(hostAtom, guestAtom);
        mergeValueString(hostAtom, guestAtom);

        // Element, R-group, mass number and atom list are replaced together, and only for a guest
        // with a nonzero atomic number that is not the bond-free 131 query-string atom.
        if (guestAtom.getAtno() != 0 && !isQueryStringProperty(guestAtom)) {
            hostAtom.setAtno(guestAtom.getAtno());
            hostAtom.setRgroup(guestAtom.getRgroup());
            hostAtom.setMassno(guestAtom.getMassno());
            hostAtom.setList(guestAtom.getList());
        }

        mergeQueryString(hostAtom, guestAtom);
        mergeStereoGroupInformation(hostAtom, guestAtom);
    }

    private void mergeQueryString(MolAtom hostAtom, MolAtom guestAtom) {
        // Copied only onto a host that has no query string. It also needs either a bond-free
        // carrier guest with no charge or query properties, or a host with atomic number 0 and no
        // query properties.
        if (hostAtom.getQueryString() == null && guestAtom.getQueryString() != null &&
                (((guestAtom.getAtno() == 0 || isQueryStringProperty(guestAtom)) && !guestAtom.hasCharge() &&
                        !guestAtom.hasQProps() && guestAtom.getBondCount() == 0) ||
                        (hostAtom.getAtno() == 0 && !hostAtom.hasQProps()))) {
            hostAtom.setQueryString(guestAtom.getQueryString());
        }
    }

    private void mergeValueString(MolAtom hostAtom, MolAtom guestAtom) {
        String valueString = guestAtom.getExtraLabel();
        if (valueString != null && valueString.length() != 0) {
            hostAtom.setExtraLabel(valueString);
        }
    }

    private void mergeAliasString(MolAtom hostAtom, MolAtom guestAtom) {
        String guestAliasstr = guestAtom.getAliasstr();
        if (guestAliasstr != null && guestAliasstr.length() != 0) {
            hostAtom.setAliasstr(guestAliasstr);
        }
    }

    private void applyMapping(MolAtom hostAtom, MolAtom guestAtom) {
        if (hostAtom.isMappable()) {
            hostAtom.setAtomMap(guestAtom.getAtomMap());
        }
    }

    private boolean isAtomMappingProperty(MolAtom atom) {
        return atom.getAtno() == 209 || atom.getAtno() == 210;
    }

    private void mergeStereoGroupInformation(MolAtom hostAtom, MolAtom guestAtom) {
        if ((guestAtom.getAtno() == 0 || isQueryStringProperty(guestAtom))
                && guestAtom.getStereoGroupType() != 0) {
            // Applying the host's own stereo group again turns it off: type 0 and number 1. Any
            // other group replaces the host's; for example, a host with type 1, number 2 and a
            // guest with type 1, number 2 end as type 0, number 1.
            if (hostAtom.getStereoGroupType() == guestAtom.getStereoGroupType() && hostAtom.getStereoGroupNumber() == guestAtom.getStereoGroupNumber()) {
                hostAtom.setStereoGroupType(0);
                hostAtom.setStereoGroupNumber(1);
            } else {
                hostAtom.setStereoGroupType(guestAtom.getStereoGroupType());
                hostAtom.setStereoGroupNumber(guestAtom.getStereoGroupNumber());
            }
        }

    }

    private boolean isQueryStringProperty(MolAtom atom) {
        return atom.getAtno() == 131 && atom.getQueryString() != null && atom.getBondCount() == 0;
    }

    private void mergePropsOf(MolAtom hostAtom, MolAtom guestAtom) {
        if (guestAtom.getAtno() != 0 && !isQueryStringProperty(guestAtom)) {
            hostAtom.clearQProps();
        }
        changeValanceProperty(hostAtom, guestAtom);

        changeQueryProperties(hostAtom, guestAtom);

        int hostAtomAromacity = hostAtom.getQueryAromaticity();
        int guestAtomAromacity = guestAtom.getQueryAromaticity();

        // A host aromaticity of 0 takes the guest's value. Otherwise a guest with atomic number 0
        // and aromaticity 1 raises the host's by one.
        if (hostAtomAromacity == 0) {
            hostAtom.setQueryAromaticity(guestAtomAromacity);
        } else if (guestAtomAromacity == 1 &&
                guestAtom.getAtno() == 0) {
            hostAtom.incQueryAromaticity();
        }

        int guestAtomSaturation = guestAtom.getQPropAsInt("u");
        // "u" toggles, and -1 means unset: an unset host takes the guest's value, and a set host
        // becomes unset. For example, host -1 and guest 2 give 2, while host 2 and guest 2 give
        // -1.
        if (guestAtomSaturation != -1) {
            int hostAtomSaturation = hostAtom.getQPropAsInt("u");
            hostAtomSaturation = (hostAtomSaturation == -1) ? guestAtomSaturation : -1;
            hostAtom.setQProp("u", hostAtomSaturation);
        }

        // The formatted label follows the guest exactly and is removed from the host when the
        // guest has none.
        if (guestAtom.getProperty(NonVisiblePropertyKey.GRAPHICAL_PROPERTY_FORMATTED_LABEL.toString()) != null) {
            hostAtom.putProperty(NonVisiblePropertyKey.GRAPHICAL_PROPERTY_FORMATTED_LABEL.toString(), guestAtom.getProperty(NonVisiblePropertyKey.GRAPHICAL_PROPERTY_FORMATTED_LABEL.toString()));
        } else {
            hostAtom.removeProperty(NonVisiblePropertyKey.GRAPHICAL_PROPERTY_FORMATTED_LABEL.toString());
        }

        // This runs last, so each guest property key overwrites the host's value under that key.
        addAtomProperties(hostAtom, guestAtom);
    }

    private void changeValanceProperty(MolAtom hostAtom, MolAtom guestAtom) {
        // 255 and 257 step the host down or up by one. Any other value except -1 is copied when
        // either atom has atomic number 0. Otherwise a nonnegative value goes through findMaxProp,
        // and other negative values leave the host unchanged.
        if (guestAtom.getValenceProp() == 255) {
            hostAtom.decValenceProp();
        } else if (guestAtom.getValenceProp() == 257) {
            hostAtom.incValenceProp();
        } else if (guestAtom.getValenceProp() != -1 && (guestAtom.getAtno() == 0 || hostAtom.getAtno() == 0)) {
            hostAtom.setValenceProp(guestAtom.getValenceProp());
        } else if (guestAtom.getValenceProp() >= 0) {
            int prop = hostAtom.getValenceProp();
            int[] minmax = hostAtom.getValencePropMinMax();
            prop = findMaxProp(guestAtom.getValenceProp(), prop, minmax[1]);
            hostAtom.setValenceProp(prop);
        }
    }

    private void changeQueryProperties(MolAtom hostAtom, MolAtom guestAtom) {

        changeQProperty("H", hostAtom, guestAtom);
        changeQProperty("X", hostAtom, guestAtom);
        changeQProperty("R", hostAtom, guestAtom);
        changeQProperty("r", hostAtom, guestAtom);
        changeQProperty("rb", hostAtom, guestAtom);
        changeQProperty("s", hostAtom, guestAtom);
        changeQProperty("D", hostAtom, guestAtom);
        changeQProperty("h", hostAtom, guestAtom);
    }

    /**
     * Follows the valence scheme for each query property name, except that 256 and -2 are written
     * unchanged. For "r" the larger of the two values is kept; every other name adds the guest
     * value to the host's, capped at that property's maximum.
     */
    private void changeQProperty(String name, MolAtom hostAtom, MolAtom guestAtom) {
        int aprop = guestAtom.getQPropAsInt(name);

        if (aprop == 255) {
            hostAtom.decQProp(name);
        } else if (aprop == 257) {
            hostAtom.incQProp(name);
        } else if (aprop == 256) {
            hostAtom.setQProp(name, 256);
        } else if (aprop != -1 && (guestAtom.getAtno() == 0 || hostAtom.getAtno() == 0)) {
            hostAtom.setQProp(name, aprop);
        } else if (aprop >= 0) {
            int prop = findValidQPropAccordingToName(name, aprop, hostAtom);
            hostAtom.setQProp(name, prop);
        } else if (aprop == -2) {
            hostAtom.setQProp(name, -2);
        }
    }

    private int findMaxProp(int aprop, int prop, int max) {
        // A negative host value gives 0, not the guest value. Otherwise the sum is capped: aprop
        // 2, prop 3 and max 4 give 4.
        if (prop < 0) {
            return 0;
        }
        return Math.min(prop + aprop, max);
    }

    private int findMinProp(int aprop, int prop) {
        // Keeps the larger value, and takes aprop when prop is negative: aprop 5 with prop 3 gives
        // 5.
        if (prop < 0 || prop < aprop) {
            return aprop;
        }
        return prop;
    }

    private int findValidQPropAccordingToName(String name, int aprop, MolAtom that) {
        return name.equals("r") ? findMinProp(aprop, that.getQPropAsInt(name)) :
                findMaxProp(aprop, that.getQPropAsInt(name), that.getQPropMinMax(name)[1]);
    }

    private void addAtomProperties(MolAtom hostAtom, MolAtom guestAtom) {
        guestAtom.propertyKeySet().forEach(key -> hostAtom.putProperty(key, guestAtom.getProperty(key)));
    }
}
