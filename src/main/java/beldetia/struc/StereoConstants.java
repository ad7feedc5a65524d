package beldetia.struc;

import com.beldetia.common.annotations.PublicApi;
import com.beldetia.common.annotations.RemovalDate;
import com.beldetia.common.annotations.SubjectToRemoval;

/**
 * Several groups of constants share bit values, so a value has meaning only together with the
 * field or method it is used with.
 */
@PublicApi
public interface StereoConstants {

  /** Constant for indicating no parity. */
  public static final int PARITY_NONE = 0;

  /**
   * Parity type for tetrahedral stereo.
   */
  public static final int PARITY_TETRAHEDRAL = 1;

  /**
   * Parity type for allene stereo.
   */
  public static final int PARITY_ALLENE = 2;

  /** Odd parity. */
  public static final int PARITY_ODD = 1;

  /** Even parity. */
  public static final int PARITY_EVEN = 2;

  /** Unspecified parity. */
  public static final int PARITY_UNSPEC = 4;

  /** Either parity. */
  public static final int PARITY_EITHER = 3;

  /** Parity mask. */
  public static final int PARITY_MASK = 0x07;

  /**
   * No stereo information in the molecule.
   */
  public static final int CHIRALITYSUPPORT_NONE = 0;

  /**
   * Indicates that the mol.isAbsStereo is true only if all stereo centers has
   * defined stereo information (is or is not) and all bonds defined.
   */
  @Deprecated(forRemoval = true)
  @SubjectToRemoval(date = RemovalDate.JUL_01_2026)
  public static final int CHIRALITYSUPPORT_SELECTED = 1;

  /**
   * All stereo information is in the molecule.
   */
  public static final int CHIRALITYSUPPORT_ALL = 2;

  /**
   * No undefined stereo. Undefined equal to unspecified.
   */
  public static final int CHIRALITYSUPPORT_ALL_POSSIBLE = 3;

  /**
   * Chirality type for tetrahedral stereo configuration.<br>Used by getChirality
   * and setChirality to indicate an R configuration.
   */
  public static final int CHIRALITY_R = 0x08;

  /**
   * Chirality type for a tetrahedral stereo configuration.<BR> Used by
   * getChirality and setChirality to indicate an S configuration.
   */
  public static final int CHIRALITY_S = 0x10;

  /**
   * Chirality type used by getChirality and setChirality to indicate an
   * r configuration.
   */
  public static final int CHIRALITY_r = 0x20;

  /**
   * Chirality type used by getChirality and setChirality to indicate an
   * s configuration.
   */
  public static final int CHIRALITY_s = 0x40;

  /**
   * Chirality type for a allene stereo configuration.<BR> Used by getChirality
   * and setChirality to indicate an P configuration.
   */
  public static final int CHIRALITY_P = 0x80;

  /**
   * Chirality type for a allene stereo configuration.<BR> Used by getChirality
   * and setChirality to indicate an M configuration.
   */
  public static final int CHIRALITY_M = 0x100;

  /**
   * Chirality setting for a SYN stereo configuration.
   */
  public static final int SYN = 0x200;

  /**
   * Chirality setting for an ANTI stereo configuration.
   */
  public static final int ANTI = 0x400;

  /**
   * Chirality setting for an ENDO stereo configuration.
   */
  public static final int ENDO = 0x800;

  /**
   * Chirality setting for an EXO stereo configuration.
   */
  public static final int EXO = 0x1000;

  /**
   * chirality mask. i.e. 0x18
   */
  public static final int CHIRALITY_MASK =
      (CHIRALITY_R | CHIRALITY_S);

  /**
   * mask to decide if an atom has specific or either stereo type.
   */
  public static final int ATOMSTEREO_MASK = (0x20 | 0x40);

  /**
   * No stereo.
   */
  public static final int ATOMSTEREO_NONE = 0;

  /**
   * Specific stereo.
   */
  public static final int ATOMSTEREO_SPECIFIC = 0x20;

  /**
   * Either stereo.
   */
  public static final int ATOMSTEREO_EITHER = 0x40;

  /**
   * TRANS has the same value as ATOMSTEREO_EITHER and CHIRALITY_s, and CIS the same as
   * CHIRALITY_P; these are bond flags and must not be mixed with atom stereo flags.
   */
  public static final int TRANS = 0x40;

  public static final int CIS = 0x80;

  public static final int CIS_TRANS = TRANS | CIS;

  /**
   * CTUNSPEC shares 0x100 with CHIRALITY_M.
   */
  public static final int CTUNSPEC = 0x100;

  /**
   * Masks out everything but the cis, trans and unspecified bits, so CTUNKNOWN (0x200) lies
   * outside it.
   */
  public static final int CTUMASK = TRANS | CIS | CTUNSPEC;

  @Deprecated
  public static final int  CTUNKNOWN = 0x200;


  /**
   * Stereo group types stored on atoms; DefaultAtomBuilder sets ABS, OR and AND.
   */
  public static final int  STGRP_NONE = 0;
  public static final int  STGRP_ABS = 1;
  public static final int  STGRP_OR = 2;
  public static final int  STGRP_AND = 3;

  /**
   * Three distinct modes, used as plain values rather than bits.
   */
  public static final int DBS_ALL    = 0;
  public static final int DBS_MARKED = 1;
  public static final int DBS_NONE   = 2;
}
