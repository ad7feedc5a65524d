/*
 * Base for bond-like model elements: it holds a reference id, a type and a query container, and
 * works out query status, UP/DOWN information and a base type from that type. Subclasses pass the
 * type to the constructor and may reassign the protected field later. Every derived answer reads
 * the field at call time, so later calls see a reassigned type.
 */
package com.beldetia.noam.model.internal;

import com.beldetia.noam.model.BondLike;
import com.beldetia.noam.model.BondType;
import com.beldetia.noam.model.bondquery.BondQueries;

import java.util.Optional;
import java.util.Set;

abstract class DefaultBondLike implements BondLike {

  /**
   * These types count as queries on their own; a bond of any other type counts as a query only
   * once its query container holds something.
   */
  private static final Set<BondType> QUERY_TYPES =
      Set.of(BondType.SINGLE_OR_DOUBLE, BondType.SINGLE_OR_AROMATIC, BondType.DOUBLE_OR_AROMATIC,
          BondType.CIS_TRANS_OR_UNSPECIFIED, BondType.ANY);

  private final String referenceId;
  protected BondType type;
  private final BondQueries queries = new BondQueries();

  public DefaultBondLike(String referenceId, BondType type) {
    this.referenceId = referenceId;
    this.type = type;
  }

  @Override
  public String getReferenceId() {
    return referenceId;
  }

  @Override
  public BondType getType() {
    return type;
  }

  @Override
  public BondQueries getQueries() {
    return queries;
  }

  @Override
  public boolean isQuery() {
    // For example, ANY with no queries gives true, SINGLE with no queries gives false, and SINGLE
    // with a non-empty container gives true.
    return QUERY_TYPES.contains(type) || !getQueries().isEmpty();
  }

  @Override
  public Optional<BondType> getPlanarInfo() {
    Optional<BondType> result;
    // Only UP, DOWN and UP_OR_DOWN produce a value, which is the type itself; every other type
    // produces an empty Optional.
    switch (type) {
      case UP:
      case DOWN:
      case UP_OR_DOWN:
        result = Optional.of(type);
        break;
      default:
        result = Optional.empty();
    }
    return result;
  }

  @Override
  public BondType getRepresentingType() {
    BondType result;
    // Maps every type to a base type: UP gives SINGLE, ANY gives SINGLE, CIS_OR_TRANS gives
    // DOUBLE, and TRIPLE stays TRIPLE. A type not listed here falls to the default and throws
    // IncompatibleClassChangeError.
    switch (type) {
      case UP:
      case DOWN:
      case UP_OR_DOWN:
        result = BondType.SINGLE;
        break;
      case SINGLE_OR_DOUBLE:
      case SINGLE_OR_AROMATIC:
      case ANY:
        result = BondType.SINGLE;
        break;
      case DOUBLE_OR_AROMATIC:
      case CIS_TRANS_OR_UNSPECIFIED:
        result = BondType.DOUBLE;
        break;
      case CIS_OR_TRANS:
        result = BondType.DOUBLE;
        break;
      case SINGLE:
      case DOUBLE:
      case TRIPLE:
      case AROMATIC:
      case COORDINATE:
        result = type;
        break;
      default:
        throw new IncompatibleClassChangeError();
    }
    return result;
  }

}
