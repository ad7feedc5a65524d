/*
 * Converts a MolBond into any BondLike using a fixed sequence of steps: validate, create through
 * the subclass under a newly generated reference id, then copy color, thickness, style, extra
 * properties and query flags. Display settings go to the mediator's CustomDisplayProperties, and
 * extra properties go to the NOAM document held by the mediator. Subclasses supply only the
 * validation and the creation of the object.
 */
package com.beldetia.noam.connector.ccltonoam.bond;

import beldetia.struc.MolBond;

import com.beldetia.noam.connector.Converter;
import com.beldetia.noam.connector.MarvinProperty;
import com.beldetia.noam.connector.ccltonoam.CclCcLengthToPointConverter;
import com.beldetia.noam.connector.ccltonoam.CclConverterMediator;
import com.beldetia.noam.connector.ccltonoam.CclPointConverter;
import com.beldetia.noam.model.BondLike;
import com.beldetia.noam.model.ComponentFactory;
import com.beldetia.noam.model.bondquery.BondQueries;
import com.beldetia.noam.model.bondquery.ReactingCenterType;
import com.beldetia.noam.model.bondquery.Topology;
import com.beldetia.noam.model.display.BondAlignment;
import com.beldetia.noam.model.display.BondStyle;
import com.beldetia.noam.model.display.CustomDisplayProperties;
import com.beldetia.noam.model.extra.ExtraProperties;
import com.beldetia.noam.model.internal.DefaultComponentFactory;

import java.awt.Color;
import java.util.Optional;

/**
 * Abstract class for converting MolBond to anything that has BondLike features.
 *
 * @param <T> bond type
 */
public abstract class CclBondLikeConverter<T extends BondLike> implements Converter<MolBond, T> {

    protected final CclConverterMediator mediator;
    /**
     * Fetched once in the constructor, so every bond this instance converts writes to the same
     * display-properties object.
     */
    protected final CustomDisplayProperties customDisplayProperties;

    protected static final ComponentFactory COMPONENT_FACTORY = DefaultComponentFactory.INSTANCE;
    protected static final CclPointConverter POINT_CONVERTER = CclPointConverter.INSTANCE;

    /**
     * The constructor is package-private, so subclasses must be in this package.
     */
    CclBondLikeConverter(CclConverterMediator mediator) {
        this.mediator = mediator;
        customDisplayProperties = mediator.getCustomDisplayProperties();
    }

    /**
     * Checks whether the MolBond can be converted to the target type, throws an exception if not.
     *
     * @param cclBond the MolBond to be checked
     */
    protected abstract void validateBondType(MolBond cclBond);

    /**
     * Converts a CCL MolBond to the appropriate Bond-like type.
     *
     * @param source MolBond.
     * @param referenceId reference id of the created instance.
     *
     * @return the converted bond-like instance.
     */
    protected abstract T convertBond(MolBond source, String referenceId);

    @Override
    public T convert(MolBond source) {
        // Validation comes first, so a rejected bond uses no reference id and creates no object.
        validateBondType(source);
        T bondLike = convertBond(source, generateRefId(source));
        convertBondColor(source, bondLike);
        convertThickness(source, bondLike);
        setBondStyle(source, bondLike);
        convertExtraProperties(source, bondLike);
        convertQueries(source, bondLike);
        return bondLike;
    }

    private String generateRefId(MolBond source) {
        // A bond with a parent takes the next regular bond id and a parentless bond takes the next
        // special id. Each call uses up one id from the mediator.
        return Optional.ofNullable(source.getParent()).map(p -> mediator.getNextBondId())
                .orElseGet(mediator::getNextSpecialBondId);
    }

    private void convertQueries(MolBond source, T bond) {
        BondQueries noamBondQueries = bond.getQueries();
        int cclBondFlags = source.getFlags();
        noamBondQueries.setStereoCare((cclBondFlags & MolBond.STEREO_CARE) != 0);
        // When the flags give no value, the existing reacting-center type and topology are left
        // untouched.
        convertReactingCenterType(cclBondFlags).ifPresent(noamBondQueries::setReactingCenterType);
        convertTopology(cclBondFlags).ifPresent(noamBondQueries::setTopology);
    }

    private Optional<Topology> convertTopology(int cclBondFlags) {
        int topologyFlags = cclBondFlags & MolBond.TOPOLOGY_MASK;
        // Only the two listed masked values set a topology. Any other value, including zero,
        // returns empty.
        return switch (topologyFlags) {
            case 1024 -> Optional.of(Topology.IN_RING);
            case 2048 -> Optional.of(Topology.IN_CHAIN);
            default -> Optional.empty();
        };
    }

    private Optional<ReactingCenterType> convertReactingCenterType(int cclBondFlags) {
        int rcFlags = cclBondFlags & MolBond.REACTING_CENTER_MASK;
        // The masked value must equal one of the listed values exactly. Any other value gives
        // empty, so nothing is set.
        return switch (rcFlags) {
            case 4096 -> Optional.of(ReactingCenterType.REACTING_CENTER);
            case 8192 -> Optional.of(ReactingCenterType.MAKE_OR_BREAK);
            case 12288 -> Optional.of(ReactingCenterType.CHANGE);
            case 16384 -> Optional.of(ReactingCenterType.MAKE_AND_CHANGE);
            case 20480 -> Optional.of(ReactingCenterType.NOT_CENTER);
            case 24576 -> Optional.of(ReactingCenterType.NO_CHANGE);
            default -> Optional.empty();
        };
    }

    private void convertThickness(MolBond source, T bond) {
        final int seq = source.getSetSeq();
        // Set sequence 0 carries no thickness. A NaN thickness from the document also sets
        // nothing, and any other value is converted from a CCL length to points.
        if (seq == 0) {
            return;
        }
        final double thickness = mediator.getCclDocument().getBondSetThickness(seq);
        if (!Double.isNaN(thickness)) {
            customDisplayProperties.setBondThickness(
                    bond,
                    new CclCcLengthToPointConverter().convert(thickness)
            );
        }
    }

    private void setBondStyle(MolBond source, T bond) {
        // The first matching style wins, in the order bold, hashed, down, up. A bond matching none
        // of them gets no style entry.
        if (source.isBold()) {
            customDisplayProperties.setBondStyle(bond, BondStyle.BOLD);
        } else if (source.isHashed()) {
            customDisplayProperties.setBondStyle(bond, BondStyle.HASHED);
        } else if (isDown(source)) {
            customDisplayProperties.setBondStyle(bond, BondStyle.DOWN);
        } else if (isUp(source)) {
            customDisplayProperties.setBondStyle(bond, BondStyle.UP);
        }
    }

    private boolean isDown(MolBond cclBond) {
        // DOWN and UP apply only when the bond's type equals MolBond.AROMATIC and its STEREO1 bits
        // equal that flag exactly.
        return cclBond.getType() == MolBond.AROMATIC
                && (cclBond.getFlags() & MolBond.STEREO1_MASK) == MolBond.DOWN;
    }

    private boolean isUp(MolBond cclBond) {
        return cclBond.getType() == MolBond.AROMATIC
                && (cclBond.getFlags() & MolBond.STEREO1_MASK) == MolBond.UP;
    }

    private void convertBondColor(MolBond cclBond, T bond) {
        int setSeq = cclBond.getSetSeq();
        // Unlike thickness, set sequence 0 is also looked up here. A null color sets nothing, and
        // only red, green and blue are copied, so alpha is dropped.
        Color setColor = mediator.getCclDocument().getBondSetColor(setSeq);
        if (setColor != null) {
            com.beldetia.noam.model.graphical.Color color =
                    new com.beldetia.noam.model.graphical.Color(setColor.getRed(), setColor.getGreen(),
                            setColor.getBlue());
            customDisplayProperties.setBondColor(bond, color);
        }
    }

    private void convertExtraProperties(MolBond source, T bond) {
        ExtraProperties props = mediator.getNoamDocument().getExtraProperties(bond);
        source.propertySet().forEach(entry -> {
            String key = entry.getKey();
            String value = entry.getValue().toString();
            // the bond alignment property becomes a display property instead of an extra property
            if (MarvinProperty.BondAlignment.toString().equalsIgnoreCase(key)) {
                getBondAlignment(value.trim()).ifPresent(alignment -> customDisplayProperties.setBondAlignment(bond, alignment));
            } else {
                props.add(key, value);
            }
        });
    }

    private Optional<BondAlignment> getBondAlignment(String mrvString) {
        // The value must match exactly, case included, after trimming; any other text gives empty.
        BondAlignment alignment = switch (mrvString) {
            case "ALIGN_LEFT" -> BondAlignment.LEFT;
            case "ALIGN_RIGHT" -> BondAlignment.RIGHT;
            case "ALIGN_CENTER" -> BondAlignment.CENTER;
            default -> null;
        };
        return Optional.ofNullable(alignment);
    }
}
