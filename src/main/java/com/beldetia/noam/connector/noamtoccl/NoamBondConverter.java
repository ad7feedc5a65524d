package com.beldetia.noam.connector.noamtoccl;

import beldetia.struc.MolBond;

import com.beldetia.noam.connector.Converter;
import com.beldetia.noam.connector.MarvinProperty;
import com.beldetia.noam.model.Bond;
import com.beldetia.noam.model.BondType;
import com.beldetia.noam.model.bondquery.BondQueries;
import com.beldetia.noam.model.bondquery.ReactingCenterType;
import com.beldetia.noam.model.bondquery.Topology;
import com.beldetia.noam.model.display.BondAlignment;
import com.beldetia.noam.model.display.BondStyle;
import com.beldetia.noam.model.display.CustomBondDisplayProperties;

/**
 * Converts a Noam {@link Bond} to a CCL {@link MolBond}.
 */
class NoamBondConverter implements Converter<Bond, MolBond> {
  
  /**
   * The {@link Mediator} object used by this converter.
   */
  private final Mediator mediator;
  
  /**
   * Creates a new {@link NoamBondConverter} with the given {@link Mediator} object.
   *
   * @param mediator the given {@link Mediator} object
   */
  NoamBondConverter(Mediator mediator) {
    this.mediator = mediator;
  }
  
  /**
   * Converts the given {@link Bond} to a CCL {@link MolBond}. The end atoms are mapped using the {@link Mediator};
   * then the bond type, the query flags, the bond style flags, the extra properties and the alignment are set on the
   * created {@link MolBond}.
   *
   * @param noamBond the {@link Bond} to convert
   * @return the created {@link MolBond}
   * @throws IllegalStateException if the {@link Bond} has no {@link Bond#getType()} set
   */
  @Override
  public MolBond convert(Bond noamBond) {
    // Both end atoms must already be mapped by the mediator before the bond is converted.
    MolBond molBond = new MolBond(mediator.map(noamBond.getStart()), mediator.map(noamBond.getEnd()));
    // Throws before any other property is set when the bond type is null.
    setBondType(molBond, noamBond.getType());
    setFlagsBasedOnQueries(molBond, noamBond.getQueries());
    // Each style flag is set for its own style and cleared otherwise, so exactly one of bold,
    // hashed, down or up ends up set, the last two only if bit 4 is set.
    mediator.getCustomDisplayProperties().getDisplayProperties(noamBond)
        .flatMap(CustomBondDisplayProperties::getBondStyle).ifPresent(bondStyle -> {
          setBoldFlag(molBond, bondStyle == BondStyle.BOLD);
          setHashedFlag(molBond, bondStyle == BondStyle.HASHED);
          setDownFlag(molBond, bondStyle == BondStyle.DOWN);
          setUpFlag(molBond, bondStyle == BondStyle.UP);
        });
    setExtraProperty(molBond, noamBond);
    setAlignment(molBond, noamBond);
    return molBond;
  }

  /**
   * Sets the extra properties of the given {@link Bond} in the given NOAM {@link Document} to the given CCL
   * {@link MolBond}. The {@link MolBond#putProperty(String, Object)} method is used for each property of the
   * {@link Bond}.
   *
   * @param molBond the given CCL {@link MolBond}
   * @param noamBond the NOAM {@link Bond} with the extra properties to copy to the {@link MolBond}
   */
  private void setExtraProperty(MolBond molBond, Bond noamBond) {
    mediator.getNoamDocument().getExtraProperties(noamBond).entrySet()
        .forEach(entry -> molBond.putProperty(entry.getKey(), entry.getValue()));
  }

  /**
   * Sets the bond alignment property of the {@link MolBond} according to the given {@link Bond}.
   *
   * @param molBond the given {@link MolBond}
   * @param noamBond the {@link Bond}  to convert
   */
  private void setAlignment(MolBond molBond, Bond noamBond) {
    mediator.getCustomDisplayProperties().getDisplayProperties(noamBond)
        .flatMap(CustomBondDisplayProperties::getBondAlignment).map(this::convertAlignment)
        .ifPresent(cclAlignment -> molBond.putProperty(MarvinProperty.BondAlignment.toString(), cclAlignment));
  }

  /**
   * Returns the text to be used as the bond alignment property.
   *
   * @param noamAlignment the {@link BondAlignment} to convert
   * @return the alignment text
   */
  private String convertAlignment(BondAlignment noamAlignment) {
    switch (noamAlignment) {
      case LEFT:
        return "ALIGN_LEFT";
      case RIGHT:
        return "ALIGN_RIGHT";
      case CENTER:
        return "ALIGN_CENTER";
      default:
        throw new IncompatibleClassChangeError();
    }
  }

  /**
   * Sets or clears the hashed flag of the {@link MolBond}. Setting it also clears the bold flag.
   *
   * @param molBond the {@link MolBond} to which the flag is set
   * @param isHashed whether the 'hashed' style is set for the original {@link Bond} in the Noam model
   */
  private void setHashedFlag(MolBond molBond, boolean isHashed) {
    if (isHashed) {
      // Bit 31 marks hashed; clearing bit 30 afterwards keeps bold and hashed mutually exclusive.
      molBond.setFlags(molBond.getFlags() | MolBond.HASHED);
      molBond.setFlags(molBond.getFlags() & 0xbfffffff);
    } else {
      molBond.setFlags(molBond.getFlags() & 0x7fffffff);
    }
  }

  /**
   * Sets or clears the bold flag of the {@link MolBond}. Setting it also clears the hashed flag.
   *
   * @param molBond the {@link MolBond} to which the flag is set
   * @param isBold whether the 'bold' style is set for the original {@link Bond} in the Noam model
   */
  private void setBoldFlag(MolBond molBond, boolean isBold) {
    if (isBold) {
      // Bit 30 marks bold; clearing bit 31 afterwards keeps bold and hashed mutually exclusive.
      molBond.setFlags(molBond.getFlags() | MolBond.BOLD);
      molBond.setFlags(molBond.getFlags() & 0x7fffffff);
    } else {
      molBond.setFlags(molBond.getFlags() & 0xbfffffff);
    }
  }

  /**
   * Sets or clears the down flag of the {@link MolBond}. Setting it also clears the up flag. Nothing is changed if
   * the flag bit {@code 4} is not set on the {@link MolBond}.
   *
   * @param molBond the {@link MolBond} to which the flag is set
   * @param down whether the 'down' style is set for the original {@link Bond}
   */
  private void setDownFlag(MolBond molBond, boolean down) {
    // Down and up flags are only touched when bit 4 is already set on the bond.
    if ((molBond.getFlags() & 4) == 0) {
      return;
    }
    if (down) {
      // 0x20 is the down bit and 0x10 the up bit; setting one clears the other.
      molBond.setFlags(molBond.getFlags() | MolBond.DOWN);
      molBond.setFlags(molBond.getFlags() & ~MolBond.UP);
    } else {
      molBond.setFlags(molBond.getFlags() & ~MolBond.DOWN);
    }
  }

  /**
   * Sets or clears the up flag of the {@link MolBond}. Setting it also clears the down flag. Nothing is changed if
   * the flag bit {@code 4} is not set on the {@link MolBond}.
   *
   * @param molBond the {@link MolBond} to which the flag is set
   * @param up whether the 'up' style is set for the original {@link Bond}
   */
  private void setUpFlag(MolBond molBond, boolean up) {
    if ((molBond.getFlags() & 4) == 0) {
      return;
    }
    if (up) {
      // Mirror of the down case: set 0x10, clear 0x20.
      molBond.setFlags(molBond.getFlags() | MolBond.UP);
      molBond.setFlags(molBond.getFlags() & ~MolBond.DOWN);
    } else {
      molBond.setFlags(molBond.getFlags() & ~MolBond.UP);
    }
  }

  /**
   * Sets the {@link MolBond} flags according to the query flags of the {@link BondQueries} of the {@link Bond}.
   *
   * @param molBond the {@link MolBond} to add flags to
   * @param queries the {@link BondQueries} object with the query flags
   */
  private void setFlagsBasedOnQueries(MolBond molBond, BondQueries queries) {
    if (queries.getStereoCare()) {
      // Each setFlags call writes the value only inside the given mask, so earlier bits outside
      // the mask survive.
      molBond.setFlags(MolBond.STEREO_CARE, MolBond.STEREO_CARE);
    }
    queries.getTopology().ifPresent(topology -> {
      if (topology == Topology.IN_CHAIN) {
        // Mask 3072 covers both topology bits: 2048 for chain, 1024 for ring.
        molBond.setFlags(2048, MolBond.TOPOLOGY_MASK);
      } else if (topology == Topology.IN_RING) {
        molBond.setFlags(1024, MolBond.TOPOLOGY_MASK);
      }
    });
    queries.getReactingCenterType().ifPresent(tpye -> {
      if (tpye == ReactingCenterType.CHANGE) {
        // Mask 61440 covers the reacting-center field; each type writes one value into it,
        // replacing any earlier one.
        molBond.setFlags(12288, MolBond.REACTING_CENTER_MASK);
      } else if (tpye == ReactingCenterType.MAKE_AND_CHANGE) {
        molBond.setFlags(16384, MolBond.REACTING_CENTER_MASK);
      } else if (tpye == ReactingCenterType.MAKE_OR_BREAK) {
        molBond.setFlags(8192, MolBond.REACTING_CENTER_MASK);
      } else if (tpye == ReactingCenterType.NO_CHANGE) {
        molBond.setFlags(24576, MolBond.REACTING_CENTER_MASK);
      } else if (tpye == ReactingCenterType.NOT_CENTER) {
        molBond.setFlags(20480, MolBond.REACTING_CENTER_MASK);
      } else if (tpye == ReactingCenterType.REACTING_CENTER) {
        molBond.setFlags(4096, MolBond.REACTING_CENTER_MASK);
      }
    });
  }

  /**
   * Sets the bond type or stereo flags for the given {@link MolBond} according to the given {@link BondType} value.
   * Unhandled values result in a single bond.
   *
   * @param molBond the given {@link MolBond}
   * @param noamBondType the {@link BondType} to set to the molBond object
   * @throws IllegalStateException if {@code noamBondType} is {@code null}
   */
  static void setBondType(MolBond molBond, BondType noamBondType) {
    if (noamBondType == null) {
      throw new IllegalStateException("noamBondType cannot be null for setting molBond type");
    }
    switch (noamBondType) {
      case SINGLE_OR_AROMATIC:
        molBond.setType(MolBond.SINGLE_OR_AROMATIC);
        break;
      case SINGLE_OR_DOUBLE:
        molBond.setType(MolBond.SINGLE_OR_DOUBLE);
        break;
      case DOUBLE:
        molBond.setType(MolBond.DOUBLE);
        break;
      case DOUBLE_OR_AROMATIC:
        molBond.setType(MolBond.DOUBLE_OR_AROMATIC);
        break;
      case TRIPLE:
        molBond.setType(MolBond.TRIPLE);
        break;
      case AROMATIC:
        molBond.setType(MolBond.AROMATIC);
        break;
      case COORDINATE:
        molBond.setType(MolBond.COORDINATION);
        break;
      case ANY:
        molBond.setType(MolBond.ANY);
        break;
      case UP:
        // Stereo bond types keep the type already on the bond and only add the wedge bits;
        // UP_OR_DOWN sets both (0x10 | 0x20 = 0x30).
        molBond.setFlags(molBond.getFlags() | MolBond.UP);
        break;
      case DOWN:
        molBond.setFlags(molBond.getFlags() | MolBond.DOWN);
        break;
      case UP_OR_DOWN:
        molBond.setFlags(molBond.getFlags() | MolBond.WIGGLY);
        break;
      case CIS_OR_TRANS:
        // Both cis/trans variants are double bonds that differ only in the value written under
        // mask 448.
        molBond.setType(MolBond.DOUBLE);
        molBond.setFlags(MolBond.CIS_TRANS, MolBond.STEREO2_MASK);
        break;
      case CIS_TRANS_OR_UNSPECIFIED:
        molBond.setType(MolBond.DOUBLE);
        molBond.setFlags(MolBond.CTUNSPEC, MolBond.STEREO2_MASK);
        break;
      // Any value not listed above, SINGLE included, becomes type 1.
      default:
        molBond.setType(MolBond.SINGLE);
        break;
    }
  }
  
}
