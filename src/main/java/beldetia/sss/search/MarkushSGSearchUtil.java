package beldetia.sss.search;

import beldetia.common.util.ArrayTools;
import beldetia.common.util.IntVector;
import beldetia.enumeration.AromUtil;
import beldetia.enumeration.MarkushChecker;
import beldetia.enumeration.supergraph.MarkushAromata;
import beldetia.enumeration.supergraph.Supergraph;
import beldetia.enumeration.supergraph.SupergraphException;
import beldetia.formats.MolExporter;
import beldetia.marvin.modules.smarts.ParseException;
import beldetia.marvin.modules.smarts.SimpleNode;
import beldetia.marvin.modules.smarts.SmartsAtomTreeParser;
import beldetia.marvin.util.MolImportUtil;
import beldetia.struc.MolAtom;
import beldetia.struc.MolAtomUtil;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.RgMolecule;
import beldetia.struc.RxnMolecule;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

public class MarkushSGSearchUtil {

  private static final System.Logger LOGGER = System.getLogger(MarkushSGSearchUtil.class.getName());

  /**
   * The query property names supported in case of Markush targets.
   */
  private static final String supportedQueryFeatures[] = {
    "a",
    "A",
    "R",
    "rb",
    "s",
    "D",
    "u",
    "X",
    "H",
    "c",
  };

  /**
   * bit mask.
   * TARGET: the actual atom or substructure in the markush can be a hydrogen atom.
   */
  static final int CAN_BE_H = 0x1;

  /**
   * bit mask.
   * TARGET: the actual atom or substructure in the markush can be a non-hydrogen atom.
   */
  static final int CAN_BE_NON_H = 0x2;

  /**
   * bit mask of both CAN_BE_H and CAN_BE_NON_H.
   */
  static final int CAN_BE_H_MASK = 0x3;

  /**
   * Removes the negative (implicit H) entries from the hit, except the first element.
   */
  static int[] eliminateImplHHits(int[] hit) {
    // Index 0 is always kept, even when negative; later entries survive only if non-negative,
    // so negatives are dropped. Example: {-1, 3, -2, 5} gives {-1, 3, 5}.
    IntVector hitV = new IntVector();
    for (int i = 0; i < hit.length; i++) {
      if (i == 0 || hit[i] >= 0) {
        hitV.add(hit[i]);
      }
    }
    return hitV.toArray();
  }

  static int[] sgIndexesToOrigMarkushIndexes(Supergraph sg, int[] hit) {
    int convertedHit[] = new int[hit.length];
    for (int i = 0; i < hit.length; i++) {
      int h = hit[i];
      // Values below minus the supergraph atom count are special homology codes and are copied as
      // they are.
      if (h < -sg.getAtomCount()) {
        convertedHit[i] = h; //special homology (-2-...)
      } else {
        // A negative value -k-1 encodes atom k; it is mapped through getOrigAtomIndex and encoded
        // again the same way. Example: -3 means atom 2, and if that maps to original atom 7 the
        // result is -8.
        convertedHit[i] = (h < 0) ? (-sg.getOrigAtomIndex(-h - 1)) - 1 :
              sg.getOrigAtomIndex(h);
      }
    }
    return convertedHit;
  }

  /**
   * Creates an enumerated target for a markush target.
   *
   * @param sgHitAtoms the atom indexes from the hit on the supergraph
   * @return the enumerated target. If the expanded Markush is a normal molecule it is also aromatized
   */
  static Molecule createEnumeratedTarget(Supergraph sg, int[] sgHitAtoms) throws SearchException {
    Molecule expanded = createHitExpansion(sg, sgHitAtoms);
    Molecule enTarget;
    if (Supergraph.isMarkushMolecule(expanded)) {
      // if this is a second pass markush in markush case, we have to aromatize the markush, before creating the supergraph.
      MarkushAromata ma = new MarkushAromata();
      ma.aromatize(expanded);
      try {
        // The expanded structure is still a Markush, so it is wrapped in a new supergraph after
        // aromatization, which must come first.
        enTarget = new Supergraph(expanded);
      } catch (SupergraphException e) {
        throw new SearchException(e.toString(), e);
      }
      // after creating the supergraph we have to reindex.
      for (int i = 0; i < sgHitAtoms.length; i++) {
        if (sgHitAtoms[i] >= 0) {
          sgHitAtoms[i] = ((Supergraph) enTarget).getAtomIndex(sgHitAtoms[i]);
        }
      }
    } else {
      expanded.aromatize();
      enTarget = expanded;
    }
    return enTarget;
  }

  static Molecule createHitExpansion(Supergraph sg, int[] sgHitAtoms) throws SearchException {
    Molecule expanded = null;
    try {
      // Homologies are expanded but not deconverted.
      boolean expandHomology = true;
      boolean deconvertHomologies = false;
      expanded = sg.expand(sgHitAtoms, expandHomology, deconvertHomologies);
      // The MRV export runs only when TRACE is enabled, because it is costly and otherwise unused.
      if (LOGGER.isLoggable(System.Logger.Level.TRACE)) {
        try {
          LOGGER.log(System.Logger.Level.TRACE, "Expanded Markush: " + MolExporter.exportToFormat(expanded, "mrv"));
        } catch (IOException ioe) {
          LOGGER.log(System.Logger.Level.WARNING, "Could not write expanded Markush in MRV format.");
          LOGGER.log(System.Logger.Level.TRACE, "THROW", ioe);
        }
      }
    } catch (SupergraphException e) {
      throw new SearchException(e);
    }
    return expanded;
  }

  static int getValenceMin(Molecule enTarget, int index) {
    // A supergraph gives a single valence per atom, so the minimum and maximum are equal for it.
    return enTarget instanceof Supergraph sg ? sg.getValence(index)
        : MolAtomUtil.getValenceMin(enTarget.getAtom(index));
  }

  static int getValenceMax(Molecule enTarget, int index) {
    return enTarget instanceof Supergraph sg ? sg.getValence(index)
        : MolAtomUtil.getValenceMax(enTarget.getAtom(index));
  }

  static boolean isImplHMatch(Molecule mol, int match) {
    // True for negative values down to minus the atom count, or for Integer.MIN_VALUE. Example: with
    // 10 atoms, -1 to -10 qualify but -11 does not.
    return match < 0 && match >= -mol.getAtomCount() || match == Integer.MIN_VALUE;
  }

  /**
   * @return bit mask of CAN_BE_H and CAN_BE_NON_H.
   */
  static int getCanBeHNonH(Molecule markushDiagram, MolAtom atom) {

    int atno = atom.getAtno();
    int type = 0;

    // Hydrogen gives CAN_BE_H. An atom list combines the flags of its members. A pseudo atom gives
    // both flags if it fits hydrogen. A single-bonded R-group combines the flags of its members.
    // Anything else gives CAN_BE_NON_H.
    switch (atno) {

      case 1:
        return CAN_BE_H;

      // atom list
      case 128:
        int[] list = atom.getList();
        for (int listIndex = 0; listIndex < list.length; listIndex++) {
          // Stops early once both bits are set, since no later member can change the result.
          if (type == CAN_BE_H_MASK) {
            break;
          }
          if (list[listIndex] == 1) {
            type |= CAN_BE_H;
          } else {
            type |= CAN_BE_NON_H;
          }
        }
        return type;

      // pseudo atom
      case 136:

        int specialPseudoIndex = MarkushChecker.getSpecialPseudoIndex(atom.getAliasstr());

        if (StructureSearchUtils.areCompatiblePseudoAndSpecific(specialPseudoIndex, 1)) {
          return CAN_BE_H_MASK;
        }
        // Ordinary pseudo atoms never stand for hydrogen.
        return CAN_BE_NON_H;


      // R-group atom
      case 134:

        // Only R-atoms with exactly one bond are resolved through their members. A missing R-group
        // definition leaves the type at 0, meaning neither flag is set.
        if (atom.getBondCount() == 1){
          RgMolecule markushRgMol = (RgMolecule) markushDiagram;
          int rgIndex = markushRgMol.findRgroupIndex(atom.getRgroup());
          if (rgIndex != -1) {

            int memberCount = markushRgMol.getRgroupMemberCount(rgIndex);

            for (int memberIndex = 0; memberIndex < memberCount; memberIndex++) {
              if (type == CAN_BE_H_MASK) {
                break;
              }
              Molecule member = markushRgMol.getRgroupMember(rgIndex, memberIndex);
              if (isSingleHDefinition(member)) {
                type |= CAN_BE_H;
              } else if (getSingleAtomDefinition(member) != null) {
                // Recurses on the member's single atom, so lists and nested R-atoms are resolved
                // as well.
                type |= getCanBeHNonH(markushDiagram, getSingleAtomDefinition(member));
              } else {
                type |= CAN_BE_NON_H;
              }
            }
          }
          return type;
        }

        return CAN_BE_NON_H;


      default:
        return CAN_BE_NON_H;
    }
  }

  /**
   * Returns the only real atom of a member that has one atom, or one atom plus an atom of type
   * 138. Returns null for empty members, members with more than two atoms, and two-atom members
   * without a 138 atom.
   */
  private static MolAtom getSingleAtomDefinition(Molecule member) {
    if (member.getAtomCount() > 2 || member.getAtomCount() == 0) {
      return null;
    } else if (member.getAtomCount() == 1) {
      return member.getAtom(0);
    } else {
      if (member.getAtom(0).getAtno() == 138) {
        return member.getAtom(1);
      } else if (member.getAtom(1).getAtno() == 138) {
        return member.getAtom(0);
      } else {
        return null;
      }
    }
  }

  static boolean isSingleHDefinition(Molecule def) {
    // the def of the [$] markush can be a single H or the markush+H in the rgroup box
    if (def.getAtomCount() == 1 && def.getAtom(0).getAtno() == 1) {
      return true;
    }
    if (def.getAtomCount() == 2 &&
          def.getAtom(0).getAtno() == 1 &&
          def.getAtom(1).getAtno() == 138) {
      return true;
    }
    if (def.getAtomCount() == 2 &&
        def.getAtom(1).getAtno() == 1 &&
        def.getAtom(0).getAtno() == 138) {
      return true;
    }
    return false;
  }

  static int[][] getSSR(MoleculeGraph moleculeGraph, MolSearchOptions searchOptions) {
    // Uses the CSSR ring set only when it is requested; every other SSR type falls back to SSSR.
    switch (searchOptions.getSSRType()) {
      case CSSR:
        return moleculeGraph.getCSSR();

      default:
        return moleculeGraph.getSSSR();
    }
  }

  /**
   * Counts the attachments of an atom, not counting plain H and lone pair neighbours.
   */
  static int getAtomAttachNo(MolAtom queryAtom, boolean isQuery) {
    int bondCount = queryAtom.getBondCount();
    // For targets the starting count also includes implicit attachments, while for queries it is
    // only the explicit bond count. Neighbours found among the bonds are then subtracted.
    int attNo = isQuery ? bondCount : MolImportUtil.countBondsAndAttachments(queryAtom);

    for (int i = 0; i < bondCount; i++) {
      MolAtom neighbour = queryAtom.getLigand(i);
      int atno = neighbour.getAtno();
      // plain H and lone pair (130) neighbours are not counted
      if (StructureSearchUtils.isPlainH(neighbour) || atno == 130) {
        attNo--;
      }
    }
    return attNo;

  }

  static int getUnsaturatedValue(int bondType) {
    // Maps a bond type to a number of 2, 1 or 0. Types not listed, including 1, give 0.
    switch (bondType) {
      case 0:
      case 5:
      case 6:
        return 2;
      case 2:
      case 3:
      case 4:
      case 7:
      case 64:
      case 128:
        return 1;
      default:
        return 0;
    }
  }

  /**
   * Returns a {min, max} pair for each bond type. Example: type 0 gives {0, 2}, and unlisted types
   * give {0, 0}.
   */
  static int[] getConnectionUsageValues(int bondType) {
    switch (bondType) {
      case 0:
        return new int[]{0, 2};
      case 2:
        return new int[]{1, 1};
      case 3:
        return new int[]{2, 2};
      case 4:
      case 7:
        return new int[]{0, 1};
      case 5:
      case 6:
        return new int[]{0, 1};
      case 64:
      case 128:
        return new int[]{1, 1};
      default:
        return new int[]{0, 0};
    }
  }

  static boolean isQueryAromaticType(int queryBondType) {
    return queryBondType == 4
        || queryBondType == 6
        || queryBondType == 7
        ;
  }

  /**
   * Performs an element-wise transposition of the input array.
   */
  static int[][] columnListToGloveArray(List<int[]> columnVList) {
    // Each input array is one column. Row i collects the i-th entries of successive columns and
    // stops before the first column that repeats the row's own first value. This reverses the
    // padding done by gloveArray2ColumnList. All columns must be at least as long as the first
    // one, and an empty list throws.
    int[][] ret = new int[columnVList.get(0).length][];
    for (int i = 0; i < ret.length; i++) {
      IntVector row = new IntVector();
      int firstElement = columnVList.get(0)[i];
      for (int colI = 0; colI < columnVList.size(); colI++) {
        int currElement = columnVList.get(colI)[i];
        if (colI != 0) {
          if (currElement == firstElement) {
            // if the first element of the market "column" repeats itself it means the we are already
            // one level too deep in the nesting.
            break;
          }
        }
        row.add(currElement);
      }
      ret[i] = row.toArray();
    }
    return ret;
  }

  /**
   * Builds columns until the longest row is used up. Shorter rows are padded with their own first
   * element. Example: {{1,2,3},{4}} gives columns {1,4}, {2,4}, {3,4}. Every row must be
   * non-empty, and an empty outer array yields a single empty column.
   */
  static List<int[]> gloveArray2ColumnList(int[][] gloveArray) {
    ArrayList<int[]> columnVList = new ArrayList<int[]>();
    boolean indexOverLongest = false; // true if our index reached the size of the longest array
    int colInd = 0; // the column index counter
    while (!indexOverLongest) {
      indexOverLongest = true;
      int[] column = new int[gloveArray.length];
      for (int i = 0; i < gloveArray.length; i++) {
        if (gloveArray[i].length > colInd) {
          column[i] = gloveArray[i][colInd];
          if (gloveArray[i].length > colInd + 1) {
            indexOverLongest = false;
          }
        } else {
          // arrays shorter than colInd are filled with their first element
          column[i] = gloveArray[i][0];
        }
      }
      columnVList.add(column);
      colInd++;
    }
    return columnVList;

  }

  /**
   * Export failures are logged instead of thrown, so tracing can never make the search fail.
   */
  static void logCheckByEnumeration(String msg, Molecule msQuery, Molecule enTarget) {
    try {
      LOGGER.log(System.Logger.Level.TRACE, msg + " Query: " + MolExporter.exportToFormat(msQuery, "smarts"));
    } catch (IOException ioe) {
      LOGGER.log(System.Logger.Level.WARNING, msg + " Could not write query in SMARTS format");
      LOGGER.log(System.Logger.Level.TRACE, "THROW", ioe);
    }

    try {
      LOGGER.log(System.Logger.Level.TRACE, msg + " Target:\n" + MolExporter.exportToFormat(enTarget, "mrv"));
    } catch (IOException ioe) {
      LOGGER.log(System.Logger.Level.WARNING, msg + " Could not write target in MRV format");
      LOGGER.log(System.Logger.Level.TRACE, "THROW", ioe);
    }
  }

  /**
   *
   * @param queryToPrint can be a Supergraph (markush molecule or conc. polymer)
   * @return can be a non Supergraph (normal query or referenceCopy)
   */
  @Deprecated
  static Molecule addAmbig(Molecule queryToPrint, boolean hasAmbigArom) {
    if (!hasAmbigArom) {
      return queryToPrint;
    }
    // Works on a clone, so the caller's query is never modified.
    Molecule m = queryToPrint.clone();
    for (int i = 0; i < m.getAtomCount(); i++) {
      MolAtom ma = m.getAtom(i);
      String k = AromUtil.getFirstAmbigAromRingMarker(ma);
      if (k != null) {
        ma.setQProp("R", AromUtil.getAmbigAromRingMarkerIndex(k));
      }
    }
    return m;
  }

  static void checkQueryFeatures(Molecule mol, MolSearchOptions searchOptions) {
    // R-group, complex query and reaction checks look at the simplified molecule, while the
    // per-atom checks look at the original.
    Molecule smol = mol.getSimplifiedMolecule();
    if (searchOptions.isUndefinedRAtomMatchingGroup() && SearchUtil.hasUndefinedRAtom(mol)) {
      throw new UnsupportedQueryException("Undefined R-atom matching group is not supported in case of Markush targets." +
          " Please choose \"any atom\" option for undefined R-atom matching.");
    }
    if (smol instanceof RgMolecule &&
        ((RgMolecule) smol).getRgroupCount() > 0 &&
        MarkushChecker.isComplexQuery(smol)) {
      throw new UnsupportedQueryException("Complex R-group queries are not supported in case of Markush targets.");
    }
    if (smol instanceof RxnMolecule) {
      throw new UnsupportedQueryException("Reaction query is not supported in case of Markush targets.");
    }

    int atomCount = mol.getAtomCount();

    for (int i = 0; i < atomCount; i++) {
      MolAtom ma = mol.getAtom(i);
      // lone pair
      if (ma.getAtno() == 130) {
        throw new UnsupportedQueryException("Explicit lone pair in query is not supported in case of Markush targets.");
      }
      String queryStr = ma.getQueryString();
      if (queryStr != null) {
        StringReader sr = new StringReader(queryStr);
        SmartsAtomTreeParser parser = new SmartsAtomTreeParser(sr);
        try {
          SimpleNode smartsAtomTree = parser.parseSmartsAtomExpression();
          String treeCheckResult = checkSmartsAtomTree(smartsAtomTree);

          if (treeCheckResult != null) {
            throw new UnsupportedQueryException("On atom #" + i + ", the SmartsAtomTreeChecker " +
                "detected the problem: " + treeCheckResult);
          }
        } catch (ParseException e) {
          throw new UnsupportedQueryException("SMARTS ParserException on query on atom #" + i + ".", e);
        }
      }
      String[] qPropNames = ma.getQPropNames();
      for (int j = 0; j < qPropNames.length; j++) {
        String qProp = qPropNames[j];
        // Properties starting with VMN or rgsearch are always accepted. Any other property must be
        // an exact entry of supportedQueryFeatures.
        if (qProp.startsWith("VMN")) {
          continue;
        } else if (qProp.startsWith("rgsearch")) {
          continue;
        }
        if (ArrayTools.indexOf(supportedQueryFeatures, qProp, 0, supportedQueryFeatures.length) == -1) {
          throw new UnsupportedQueryException("Query property " + qProp + ma.getQPropAsInt(qProp));
        }
      }
    }
  }

  /**
   * Returns an error message if the SMARTS atom tree contains a feature not supported
   * in case of Markush targets, null otherwise.
   */
  static String checkSmartsAtomTree(SimpleNode node) {

    // Node id 8 is always rejected. In node id 5, the listed primitive letters are rejected, and R
    // is rejected only when it has a positive count, so plain R and R0 pass. The check recurses
    // into every child.
    switch (node.getId()) {
      case 8:
        return "unsupported SMARTS atom";

      case 5:

        switch (node.getValue().charAt(0)) {
          case 'r':
          case 'h':
          case 'v':
          case 'u':
          case 'D':
          case 'X':
          case 'H':
          case 'S':
          case 'c':
            return "unsupported SMARTS atom: " + node.getValue().charAt(0);
          case 'R':
            // ring membership with a positive count is not supported
            if (node.getValue().length() > 1) {
              // Assumes the characters after 'R' are digits. Anything else makes parseInt throw
              // NumberFormatException.
              int num = Integer.parseInt(node.getValue().substring(1));
              if (num > 0) {
                return "unsupported SMARTS atom " + node.getValue().charAt(0);
              }
            }
            break;
          default:
        }
        break;
    }

    for (int i = 0; i < node.jjtGetNumChildren(); i++) {
      // Any failing child reports the generic message, not the child's own detail.
      if (checkSmartsAtomTree(((SimpleNode) node.jjtGetChild(i))) != null) {
        return "unsupported SMARTS atom";
      }
    }

    return null;
  }

}
