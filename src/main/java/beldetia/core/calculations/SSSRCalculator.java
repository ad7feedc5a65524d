/*
 * Finds the smallest set of smallest rings of a molecule and stores each ring as a bond bit set;
 * it can also derive extra rings from those sets. getSSSRRings splits the atoms by fragment id and
 * prunes each fragment to its ring core with cutBranch. It then either traces a lone cycle or runs
 * rounds of message passing, in which each core atom forwards growing paths to its neighbours and
 * two paths that meet close a ring. A candidate ring is kept only if it is new and XOR-independent
 * of the fragment's earlier rings, which is checked against an echelon basis in upEchel.
 * generateCSSRfromSSSR links rings that share bonds and XORs each group of linked rings into one
 * small connected ring.
 */
package beldetia.core.calculations;

import beldetia.common.util.Pair;
import beldetia.struc.Gearch;
import beldetia.struc.Smolecule;
import beldetia.struc.StaticMolecule;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.List;

/**
 * Computes the smallest set of smallest rings of a molecule by message passing
 * between the atoms. Rings are stored as bond bit sets in {@code long} arrays.
 */
class SSSRCalculator {
   /**
    * Per-atom mailbox: messages delivered during a send phase land in receivedBuffer, and messages
    * that survive the receive phase move to sendBuffer for the next round.
    */
   private static final class INode {
      private final List<IMessage> receivedBuffer;
      private final List<IMessage> sendBuffer;

      /**
       * capacity is the atom's neighbour count and only sets the initial list size.
       */
      INode(int capacity) {
         this.receivedBuffer = new ArrayList(capacity);
         this.sendBuffer = new ArrayList(capacity);
      }

      final void add(IMessage e) {
         this.receivedBuffer.add(e);
      }

      final void addToSend(IMessage e) {
         this.sendBuffer.add(e);
      }

      final List<IMessage> getReceived() {
         return this.receivedBuffer;
      }

      final List<IMessage> getSend() {
         return this.sendBuffer;
      }

      final void emptySendBuffer() {
         this.sendBuffer.clear();
      }

      final void emptyReceivedBuffer() {
         this.receivedBuffer.clear();
      }
   }

   /**
    * A path growing out from atom first. firstEdge is its first bond, last holds every atom on the
    * path except the atom now holding the message, and label is the bit set of its bonds.
    */
   private static final class IMessage {
      private final int first;
      private final BitSet last;
      private final int firstEdge;
      private final long[] label;

      /**
       * Starting message, held by the atom at the other end of edge, so it describes a one-bond
       * path. A label of bondCount / 64 + 1 words fits every bond index; for example, 64 bonds
       * need two words.
       */
      IMessage(int first, int lastBit, int edge, int bondCount) {
         this.first = first;
         this.last = new BitSet();
         this.last.set(lastBit);
         this.firstEdge = edge;
         this.label = new long[bondCount / 64 + 1];
         SSSRCalculator.set(edge, this.label);
      }

      /**
       * Extends message by one step: lastBit (the sender) joins the visited set and bond (sender
       * to receiver) joins the label. Both are copied, so the original can still be sent unchanged
       * to other neighbours.
       */
      IMessage(IMessage message, int lastBit, int bond) {
         this.first = message.first;
         this.last = (BitSet)message.last.clone();
         this.last.set(lastBit);
         this.firstEdge = message.firstEdge;
         this.label = new long[message.label.length];
         System.arraycopy(message.label, 0, this.label, 0, message.label.length);
         SSSRCalculator.set(bond, this.label);
      }

      final int getFirst() {
         return this.first;
      }

      final BitSet getLast() {
         return this.last;
      }

      /**
       * Used when two paths with the same origin and first bond reach one atom, so the kept path
       * then avoids every atom that either path used.
       */
      final void mergeLast(BitSet x) {
         this.last.or(x);
      }

      final int getFirstEdge() {
         return this.firstEdge;
      }

      final long[] getLabel() {
         return this.label;
      }
   }

   private static final System.Logger logger = System.getLogger(SSSRCalculator.class.getName());
   /**
    * generateNewRing only accepts combined rings with fewer bonds than this.
    */
   private static final int CAGELIMIT = 14;
   protected Smolecule molecule;
   private INode[] nodes;
   /**
    * Bond count of the molecule; it sizes every bond bit set and the per-bond tables in
    * receiveMerge.
    */
   private final int mmessages;
   /**
    * Size of sssrRingsList when the current fragment's search began, so the size minus this value
    * counts the fragment's rings.
    */
   private int ringLengthFragStart;
   /**
    * Number of rings the current fragment needs: core edges minus core nodes plus one.
    */
   private int fragSSSRLength;
   private List<long[]> sssrRingsList;
   /**
    * Echelon basis of the fragment's accepted rings, with rows kept sorted by lowest set bond;
    * nOfEchel rows are in use.
    */
   private long[][] upEchel;
   private int nOfEchel;

   public static long[][] generateCSSRfromSSSR(Smolecule molecule, long[][] sssrRings) {
      return (new SSSRCalculator(molecule)).generateCSSRfromSSSR(sssrRings);
   }

   /**
    * Returns one bond bit set per ring, with fragments taken in the order of their lowest atom
    * index.
    */
   public static long[][] getSSSRRings(Smolecule molecule) {
      return (new SSSRCalculator(molecule)).getSSSRRings();
   }

   private SSSRCalculator(Smolecule molecule) {
      this.ringLengthFragStart = 0;
      this.fragSSSRLength = 0;
      this.nOfEchel = 0;
      this.molecule = molecule;
      this.mmessages = molecule.getBondCount();
   }

   /**
    * Prunes the fragment with cutBranch, which fills noOfEdges, then picks a case from the largest
    * remaining degree. Below 2 the fragment has no ring, exactly 2 means one cycle, and anything
    * higher sets up nodes for message passing. Returns {maxConn, edges}; in the two simple cases
    * the second entry is 1.
    */
   private int[] networkInit(BitSet actualSet, int[] noOfEdges) {
      int atomCount = this.molecule.getAtomCount();
      int maxConn = this.cutBranch(actualSet, noOfEdges);
      if (maxConn < 2) {
         this.fragSSSRLength = 0;
         return new int[]{maxConn, 1};
      } else if (maxConn == 2) {
         this.fragSSSRLength = 1;
         return new int[]{maxConn, 1};
      } else {
         // The node array is reused across fragments and only ever grows.
         if (this.nodes == null || atomCount > this.nodes.length) {
            this.nodes = new INode[atomCount];
         }

         return this.networkInitNodes(actualSet, noOfEdges, maxConn);
      }
   }

   /**
    * Gives each core atom a node, queues one starting message per core neighbour and sums the core
    * degrees. For example, a core atom with three core neighbours queues three messages, each
    * naming one of those neighbours as origin.
    */
   private int[] networkInitNodes(BitSet actualSet, int[] noOfEdges, int maxConn) {
      int edgeCount = 0;
      int nodeCount = 0;

      int i;
      int ec;
      for(i = actualSet.nextSetBit(0); i >= 0; i = actualSet.nextSetBit(i + 1)) {
         ec = noOfEdges[i];
         if (ec > 0) {
            edgeCount += ec;
            ++nodeCount;
            int neighborCount = this.molecule.getNeighborCount(i);
            if (this.nodes[i] == null) {
               this.nodes[i] = new INode(neighborCount);
            }

            for(int j = 0; j < neighborCount; ++j) {
               int last = this.molecule.getNeighbor(i, j);
               if (noOfEdges[last] > 0) {
                  IMessage msg = new IMessage(last, last, this.molecule.getBondIndex(i, last), this.mmessages);
                  this.nodes[i].addToSend(msg);
               }
            }
         }
      }

      return this.networkInitFinish(maxConn, edgeCount, nodeCount);
   }

   private int[] networkInitFinish(int maxConn, int edgeCount, int nodeCount) {
      // Each core edge was counted from both of its ends. For example, a core of 10 atoms with
      // degree sum 22 has 11 edges and needs 11 - 10 + 1 = 2 rings.
      edgeCount /= 2;
      this.fragSSSRLength = edgeCount - nodeCount + 1;
      this.fragSSSRLength = Math.max(this.fragSSSRLength, 0);
      this.nOfEchel = 0;
      // upEchel is grown only when needed, and resetting nOfEchel makes any old rows unused.
      if (this.upEchel == null || this.fragSSSRLength > this.upEchel.length) {
         this.upEchel = new long[this.fragSSSRLength][];
      }

      return new int[]{maxConn, edgeCount};
   }

   /**
    * Finds the current fragment's rings. Each round runs in a fixed order: all nodes send, then
    * all run receiveMerge, then all run receiveNodeColl. receiveNodeColl empties the receive
    * buffers, so receiveMerge must see them first. Rounds stop once the fragment has
    * fragSSSRLength rings or after maxSteps rounds.
    */
   private void ringSearch(BitSet actualSet) {
      int mnodes = actualSet.cardinality();
      int[] noOfEdges = new int[this.molecule.getAtomCount()];
      this.ringLengthFragStart = this.sssrRingsList.size();
      int[] info = this.networkInit(actualSet, noOfEdges);
      int maxConnectivity = info[0];
      int medges = info[1];
      // Paths grow by one bond per round and a ring closes where two of them meet, so about half
      // the smaller count bounds the rounds. For example, 10 atoms and 11 edges give 10 / 2 + 1 =
      // 6.
      int maxSteps = Math.min(mnodes, medges);
      maxSteps = maxSteps / 2 + 1;
      boolean foundAllSSSR = false;
      int step = 1;
      if (this.fragSSSRLength > 0) {
         if (maxConnectivity == 2) {
            this.generateOneRingBondSet(noOfEdges, this.molecule, this.mmessages);
            if (logger.isLoggable(System.Logger.Level.DEBUG)) {
               logger.log(System.Logger.Level.DEBUG, "Simple case, number of rings: " + this.fragSSSRLength);
            }
         } else {
            while(this.fragSSSRLength > this.sssrRingsList.size() - this.ringLengthFragStart && step < maxSteps) {
               int i;
               for(i = actualSet.nextSetBit(0); i >= 0; i = actualSet.nextSetBit(i + 1)) {
                  this.send(i);
               }

               // foundAllSSSR cuts the remaining loops short as soon as the count is reached;
               // freeup then clears the leftover buffers.
               for(i = actualSet.nextSetBit(0); i >= 0 && !foundAllSSSR; i = actualSet.nextSetBit(i + 1)) {
                  foundAllSSSR = this.receiveMerge(i);
               }

               for(i = actualSet.nextSetBit(0); i >= 0 && !foundAllSSSR; i = actualSet.nextSetBit(i + 1)) {
                  foundAllSSSR = this.receiveNodeColl(i);
               }

               ++step;
            }

            if (logger.isLoggable(System.Logger.Level.DEBUG)) {
               logger.log(System.Logger.Level.DEBUG, "Original case, number of rings: " + this.fragSSSRLength);
            }
         }

         this.freeup();
      }

   }

   /**
    * Collects into actualSet every atom that shares the fragment id of the lowest-indexed unused
    * atom, marks those atoms -1 so later calls skip them, and returns how many were taken. It
    * returns 0 once no id is left. For example, ids {0,1,0,-1} take atoms 0 and 2 and leave
    * {-1,1,-1,-1}.
    */
   private static int fillActualSet(int[] fragID, BitSet actualSet) {
      actualSet.clear();
      int idx = -1;

      for(int i = 0; i < fragID.length; ++i) {
         if (fragID[i] >= 0) {
            idx = i;
            break;
         }
      }

      if (idx == -1) {
         return 0;
      } else {
         int n = 0;
         int id = fragID[idx];

         for(int i = idx; i < fragID.length; ++i) {
            if (fragID[i] == id) {
               fragID[i] = -1;
               actualSet.set(i);
               ++n;
            }
         }

         return n;
      }
   }

   /**
    * Reads each atom's id with gearch().fragId(0, i); atoms with equal ids are searched together.
    */
   private static int[] fillFragIDs(Smolecule m) {
      int ac = m.getAtomCount();
      Gearch gearch = m.gearch();
      int[] ids = new int[ac];

      for(int i = 0; i < ac; ++i) {
         ids[i] = gearch.fragId(0, i);
      }

      return ids;
   }

   /**
    * Gives each neighbour that has a node an extended copy of every queued message, except where
    * that neighbour is already on the path, so paths never revisit an atom. Atoms without a node
    * neither send nor receive. The send buffer is then emptied.
    */
   private void send(int n) {
      INode node = this.nodes[n];
      if (node != null) {
         List<IMessage> messages = node.getSend();
         int neighborCount = this.molecule.getNeighborCount(n);

         for(int j = 0; j < neighborCount; ++j) {
            int nextNode = this.molecule.getNeighbor(n, j);
            if (this.nodes[nextNode] != null) {
               for(IMessage e : messages) {
                  if (!e.getLast().get(nextNode)) {
                     int bond = this.molecule.getBondIndex(n, nextNode);
                     IMessage newMessage = new IMessage(e, n, bond);
                     this.nodes[nextNode].add(newMessage);
                  }
               }
            }
         }

         node.emptySendBuffer();
      }

   }

   /**
    * Pairs paths that started at the two ends of one bond. After s rounds each path has s + 1
    * bonds and both share the first bond, so their union is a ring of 2s + 1 bonds (a 3-ring in
    * round 1). A second message with the same first bond and origin is folded into the first one
    * and dropped. Returns true once the fragment's ring count is reached.
    */
   private boolean receiveMerge(int n) {
      INode node = this.nodes[n];
      if (node != null) {
         // Tables indexed by bond, one for each end of the bond, holding the kept message and its
         // position in the receive list.
         List<Pair<IMessage, Integer>> messageFirstLigands = new ArrayList(Collections.nCopies(this.mmessages, null));
         List<Pair<IMessage, Integer>> messageSecondLigands = new ArrayList(Collections.nCopies(this.mmessages, null));
         List<IMessage> messages = node.getReceived();
         int recSize = messages.size();

         for(int i = 0; i < recSize; ++i) {
            IMessage e = messages.get(i);
            int firstEdgeIdx = e.getFirstEdge();
            // The origin is either atom1 of its first bond or the other end of that bond, which
            // decides the table.
            List<Pair<IMessage, Integer>> messageLigands = this.molecule.getAtom1(firstEdgeIdx) == e.getFirst() ? messageFirstLigands : messageSecondLigands;
            Pair<IMessage, Integer> currentMessagePair = messageLigands.get(firstEdgeIdx);
            if (currentMessagePair == null) {
               messageLigands.set(firstEdgeIdx, new Pair(e, i));
            } else {
               currentMessagePair.left().mergeLast(e.getLast());
               // Entries set to null are skipped later and never forwarded.
               messages.set(i, null);
            }
         }

         for(int i = 0; i < recSize; ++i) {
            IMessage e = messages.get(i);
            if (e != null) {
               int firstEdgeIdx = e.getFirstEdge();
               Pair<IMessage, Integer> messageFirstLigand = messageFirstLigands.get(firstEdgeIdx);
               if (messageFirstLigand != null) {
                  Pair<IMessage, Integer> messageSecondLigand = messageSecondLigands.get(firstEdgeIdx);
                  if (messageSecondLigand != null) {
                     if (this.join(messageFirstLigand.left(), messageSecondLigand.left())) {
                        return true;
                     }

                     // Both halves are dropped after a join attempt, whether or not a ring was
                     // accepted.
                     messages.set(messageFirstLigand.right(), null);
                     messages.set(messageSecondLigand.right(), null);
                  }
               }
            }
         }
      }

      return false;
   }

   /**
    * Pairs messages from the same origin that reached this atom along different first bonds. Their
    * union is a ring of 2s + 2 bonds in round s (a 4-ring in round 1). Messages that took part in
    * such a pair stop here; all others return to the send buffer and the receive buffer is
    * emptied.
    */
   private boolean receiveNodeColl(int n) {
      INode node = this.nodes[n];
      if (node != null) {
         List<IMessage> messages = node.getReceived();
         int recSize = messages.size();
         boolean[] foundRing = new boolean[recSize];

         for(int i = 0; i < recSize; ++i) {
            IMessage e1 = messages.get(i);
            if (e1 != null) {
               int firstNodeIdx1 = e1.getFirst();

               for(int j = i + 1; j < recSize; ++j) {
                  IMessage e2 = messages.get(j);
                  if (e2 != null) {
                     int firstNodeIdx2 = e2.getFirst();
                     if (firstNodeIdx1 == firstNodeIdx2) {
                        if (this.join(e1, e2)) {
                           return true;
                        }

                        foundRing[i] = true;
                        foundRing[j] = true;
                     }
                  }
               }
            }
         }

         for(int i = 0; i < recSize; ++i) {
            IMessage e = messages.get(i);
            if (e != null && !foundRing[i]) {
               node.addToSend(e);
            }
         }

         node.emptyReceivedBuffer();
      }

      return false;
   }

   /**
    * Accepts two paths as a ring only when their labels overlap in nothing but their first bonds.
    * tmp becomes (L1 | L2) ^ L1 ^ L2, which equals L1 & L2, and both first bonds are then cleared
    * from it. For example, L1 = {0,1,2} and L2 = {0,3,4}, both with first bond 0, leave tmp empty
    * and give the ring {0,1,2,3,4}. tmp is then passed on as scratch space.
    */
   private boolean join(IMessage e1, IMessage e2) {
      long[] ringBonds = new long[this.mmessages / 64 + 1];
      long[] tmp = new long[this.mmessages / 64 + 1];
      or(ringBonds, e1.getLabel());
      or(ringBonds, e2.getLabel());
      or(tmp, ringBonds);
      xor(tmp, e1.getLabel());
      xor(tmp, e2.getLabel());
      clear(e1.getFirstEdge(), tmp);
      clear(e2.getFirstEdge(), tmp);
      return isZero(tmp) && this.addToRing(ringBonds, tmp);
   }

   /**
    * Stores ringBonds if it is not listed yet and gaussElim finds it independent of the fragment's
    * earlier rings. gaussElim gets the scratch copy because it XORs rows into its argument and may
    * keep that array as a basis row. Returns true only when this addition completes the fragment.
    */
   private boolean addToRing(long[] ringBonds, long[] scratch) {
      if (!this.contains(ringBonds)) {
         System.arraycopy(ringBonds, 0, scratch, 0, ringBonds.length);
         if (this.gaussElim(scratch)) {
            this.sssrRingsList.add(ringBonds);
            return this.sssrRingsList.size() - this.ringLengthFragStart == this.fragSSSRLength;
         }
      }

      return false;
   }

   /**
    * Reduces n against the basis over XOR and inserts what remains, keeping rows ordered by lowest
    * set bond. Each row with the same lowest bond is XORed in, which raises n's lowest bond, and n
    * goes in before the first row whose lowest bond is larger. Returns false when n reduces to
    * zero. For example, with rows leading at bonds 0 and 3, an n leading at 0 that reduces to lead
    * at 2 is inserted at position 1.
    */
   private boolean gaussElim(long[] n) {
      if (this.nOfEchel == 0) {
         this.upEchel[this.nOfEchel++] = n;
         return true;
      } else {
         int firstSet = getFirstSetBitPosition(n);
         int prevSet = -1;

         for(int i = 0; i < this.nOfEchel; ++i) {
            long[] actual = this.upEchel[i];
            int actualSet = getFirstSetBitPosition(actual);
            if (prevSet < firstSet && firstSet < actualSet) {
               // addToRing never calls this once the fragment is complete, so the array, sized to
               // fragSSSRLength, still has room for the shift.
               System.arraycopy(this.upEchel, i, this.upEchel, i + 1, this.nOfEchel - i);
               this.upEchel[i] = n;
               ++this.nOfEchel;
               return true;
            }

            if (firstSet == actualSet) {
               int nl = n.length;

               for(int z = 0; z < nl; ++z) {
                  n[z] ^= actual[z];
               }

               firstSet = getFirstSetBitPosition(n);
            }
         }

         // An all-zero n has firstSet = length * 64, larger than any row's, so it falls through to
         // here.
         if (!isZero(n)) {
            this.upEchel[this.nOfEchel++] = n;
            return true;
         } else {
            return false;
         }
      }
   }

   /**
    * True if elem equals a ring already found for this fragment; also true once the fragment has
    * all its rings, which blocks further additions. Scans the fragment's rings newest first, word
    * by word.
    */
   private boolean contains(long[] elem) {
      int ringsLength = this.sssrRingsList.size();
      if (ringsLength - this.ringLengthFragStart == 0) {
         return false;
      } else if (ringsLength - this.ringLengthFragStart == this.fragSSSRLength) {
         return true;
      } else {
         int eleml = elem.length;

         for(int i = ringsLength - 1; i >= this.ringLengthFragStart; --i) {
            long[] ring = this.sssrRingsList.get(i);
            boolean equals = true;

            for(int j = 0; j < eleml && equals; ++j) {
               if ((elem[j] ^ ring[j]) != 0L) {
                  equals = false;
               }
            }

            if (equals) {
               return true;
            }
         }

         return false;
      }
   }

   /**
    * Empties every node buffer, including buffers left when a search stopped early, and drops the
    * basis rows so the next fragment starts empty.
    */
   private void freeup() {
      for(int i = 0; this.nodes != null && i < this.nodes.length; ++i) {
         INode node = this.nodes[i];
         if (node != null) {
            node.emptySendBuffer();
            node.emptyReceivedBuffer();
         }
      }

      for(int i = 0; i < this.nOfEchel; ++i) {
         this.upEchel[i] = null;
      }

   }

   /**
    * Sets each atom's degree, then repeatedly strips degree-1 atoms together with the chains they
    * end. Tree atoms are left at 0 and core atoms at their core degree. Returns the highest
    * remaining degree. For example, in a 6-cycle with one pendant atom, the pendant drops to 0 and
    * its ring neighbour from 3 to 2, so maxConn is 2.
    */
   private int cutBranch(BitSet actualSet, int[] edgeCount) {
      for(int i = actualSet.nextSetBit(0); i >= 0; i = actualSet.nextSetBit(i + 1)) {
         edgeCount[i] = this.molecule.getNeighborCount(i);
      }

      boolean changed;
      do {
         changed = false;

         for(int i = actualSet.nextSetBit(0); i >= 0; i = actualSet.nextSetBit(i + 1)) {
            int conn = edgeCount[i];
            if (conn == 1) {
               decreaseNeighbor(i, this.molecule, edgeCount);
               changed = true;
            }
         }
      } while(changed);

      int maxConn = 0;

      for(int i = actualSet.nextSetBit(0); i >= 0; i = actualSet.nextSetBit(i + 1)) {
         int conn = edgeCount[i];
         maxConn = Math.max(conn, maxConn);
      }

      return maxConn;
   }

   /**
    * Removes atom i and lowers each neighbour's degree; a neighbour left at degree 1 is removed
    * recursively, so a whole chain goes in one call. The ligand != i test skips a bond from an
    * atom to itself.
    */
   private static void decreaseNeighbor(int i, Smolecule molecule, int[] edgeCount) {
      edgeCount[i] = 0;
      int neighborCount = molecule.getNeighborCount(i);

      for(int j = 0; j < neighborCount; ++j) {
         int ligand = molecule.getNeighbor(i, j);
         if (ligand != i && --edgeCount[ligand] == 1) {
            decreaseNeighbor(ligand, molecule, edgeCount);
         }
      }

   }

   /**
    * Each pass takes the atoms of one fragment id and appends that fragment's rings to the shared
    * list, where ringLengthFragStart marks where the fragment's rings begin.
    */
   private long[][] getSSSRRings() {
      this.sssrRingsList = new ArrayList();
      int[] fragID = fillFragIDs(this.molecule);
      int ac = this.molecule.getAtomCount();
      BitSet actualSet = new BitSet(ac);
      int usedCount = 0;

      // process the molecule fragment by fragment
      while(usedCount < ac) {
         usedCount += fillActualSet(fragID, actualSet);
         this.ringSearch(actualSet);
         actualSet.clear();
      }

      long[][] sssrRings = new long[this.sssrRingsList.size()][];
      this.sssrRingsList.toArray(sssrRings);
      return sssrRings;
   }

   /**
    * Looks for extra rings formed by XOR of SSSR rings. In the ring graph, single-shared-bond
    * links are removed unless every link is of that kind, then unlinked rings are dropped. Each
    * group of linked rings that findFrags returns is passed to generateNewRing, and each non-null
    * result is returned.
    */
   private long[][] generateCSSRfromSSSR(long[][] sssrRings) {
      StaticMolecule ringGraph = generateRingGraph(sssrRings, this.mmessages);
      int bc = ringGraph.getBondCount();
      List<Integer> bondsToRemove = new ArrayList();
      int numOf2 = 0;

      // Indices are gathered from the highest down, so removal runs in descending index order.
      for(int i = bc - 1; i >= 0; --i) {
         if (ringGraph.getBondType(i) < 3) {
            if (ringGraph.getBondType(i) == 2) {
               ++numOf2;
            }

            bondsToRemove.add(i);
         }
      }

      // When every link is a single-bond one, including when there are no links, the links are
      // kept.
      if (numOf2 != bc) {
         for(int i : bondsToRemove) {
            ringGraph.removeBond(i);
         }
      }

      int ac = ringGraph.getAtomCount();

      // Rings left without links are removed, highest index first.
      for(int i = ac - 1; i >= 0; --i) {
         if (ringGraph.getNeighborCount(i) == 0) {
            ringGraph.removeAtom(i);
         }
      }

      if (ringGraph.getAtomCount() == 0) {
         return new long[0][0];
      } else {
         Smolecule[] frags = ringGraph.gearch().findFrags(2, 256);
         List<long[]> cssrExtraRingsList = new ArrayList();

         for(Smolecule rsystem : frags) {
            int sl = rsystem.getAtomCount();
            int[] ridxes = new int[sl];

            for(int j = 0; j < sl; ++j) {
               // ridxes are used as indices into sssrRings by generateNewRing.
               ridxes[j] = rsystem.getAtomMap(j);
            }

            if (this.generateNewRing(sssrRings, ridxes) != null) {
               cssrExtraRingsList.add(this.generateNewRing(sssrRings, ridxes));
            }
         }

         long[][] extraRings = new long[cssrExtraRingsList.size()][];
         cssrExtraRingsList.toArray(extraRings);
         return extraRings;
      }
   }

   /**
    * Builds a graph with one atom per ring, whose atom map is the ring index, and a bond between
    * each pair of rings sharing bonds. For example, two rings fused along one bond get a bond of
    * type 2.
    */
   static StaticMolecule generateRingGraph(long[][] rings, int mmessages) {
      int ringsLength = rings.length;
      StaticMolecule ringGraph = new StaticMolecule(ringsLength, ringsLength, 257);

      for(int i = 0; i < ringsLength; ++i) {
         ringGraph.addAtom(6);
         ringGraph.setAtomMap(i, i);
      }

      long[] commonBondSet = new long[mmessages / 64 + 1];

      for(int i = 0; i < ringsLength; ++i) {
         long[] set1 = rings[i];

         for(int j = i + 1; j < ringsLength; ++j) {
            // commonBondSet is reused for each pair: it is reset, copied from ring i, then ANDed
            // with ring j to leave their shared bonds.
            clear(commonBondSet);
            or(commonBondSet, set1);
            long[] set2 = rings[j];
            and(commonBondSet, set2);
            // bond type 2: one shared bond, type 3: more shared bonds
            switch (cardinality(commonBondSet)) {
               case 0:
                  break;
               case 1:
                  ringGraph.addBond(i, j, 2);
                  break;
               default:
                  ringGraph.addBond(i, j, 3);
            }
         }
      }

      return ringGraph;
   }

   /**
    * XORs the bond sets of the rings in ridxes, so bonds shared by two of them cancel. The result
    * is kept only if it has fewer than CAGELIMIT bonds, is no larger than the ring at the last
    * index, and its bonds can be walked as one connected path; otherwise the method returns null.
    */
   private long[] generateNewRing(long[][] sssrRings, int[] ridxes) {
      long[] possibleEdges = new long[this.mmessages / 64 + 1];
      or(possibleEdges, sssrRings[ridxes[0]]);
      int l = ridxes.length;

      for(int i = 1; i < l; ++i) {
         xor(possibleEdges, sssrRings[ridxes[i]]);
      }

      int newRingSize = cardinality(possibleEdges);
      int lastRingSize = cardinality(sssrRings[ridxes[l - 1]]);
      if (newRingSize < CAGELIMIT && newRingSize <= lastRingSize) {
         long[] r = new long[this.mmessages / 64 + 1];
         or(r, possibleEdges);
         // getFirstSetBitPosition is one-based, so s is the lowest bond in the set.
         int s = getFirstSetBitPosition(r) - 1;
         int a1 = this.molecule.getAtom1(s);

         int j;
         int b;
         boolean lostConn;
         // walk along the bonds; the bond set must form one connected ring
         do {
            j = 0;
            boolean found = false;

            int a2;
            do {
               a2 = this.molecule.getNeighbor(a1, j++);
               b = this.molecule.getBondIndex(a1, a2);
               if (get(b, r)) {
                  clear(b, r);
                  found = true;
               }

               // lostConn is set when every neighbour of a1 was tried without finding an unused
               // bond, which ends the walk with bonds still left.
               lostConn = !found && j == this.molecule.getNeighborCount(a1);
            } while(j < this.molecule.getNeighborCount(a1) && !found);

            a1 = a2;
         } while(!isZero(r) && !lostConn);

         return lostConn ? null : possibleEdges;
      } else {
         return null;
      }
   }

   /**
    * Counts the bonds in a bit set.
    */
   private static int cardinality(long[] x) {
      int c = 0;

      for(long aX : x) {
         c += cardinality(aX);
      }

      return c;
   }

   /**
    * Counts the one bits of val by summing them in pairs, then in groups of four and eight, then
    * folding the bytes together; the result equals Long.bitCount(val).
    */
   private static int cardinality(long val) {
      val -= (val & -6148914691236517206L) >>> 1;
      val = (val & 3689348814741910323L) + (val >>> 2 & 3689348814741910323L);
      val = val + (val >>> 4) & 1085102592571150095L;
      val += val >>> 8;
      val += val >>> 16;
      return (int)val + (int)(val >>> 32) & 255;
   }

   /**
    * For each ring bit set, lists its atoms in walk order, starting at atom1 of the ring's lowest
    * bond and following unused ring bonds while recording each atom reached. A closed ring of k
    * bonds yields k atoms, the last being the start atom. If the walk gets stuck, the atoms
    * reached so far are stored.
    */
   public static int[][] fillRingAtoms(Smolecule molecule, long[][] rings) {
      if (rings.length == 0) {
         return new int[0][0];
      } else {
         int[] tmp = new int[molecule.getAtomCount()];
         int rl = molecule.getBondCount() / 64 + 1;
         long[] r = new long[rl];
         int[][] ringAtoms = new int[rings.length][];
         int z = 0;

         while(z < rings.length) {
            // rl words match the bondCount / 64 + 1 layout; r is a working copy whose bits are
            // cleared as bonds are walked.
            System.arraycopy(rings[z], 0, r, 0, rl);
            int nr = 0;
            int s = getFirstSetBitPosition(r) - 1;
            if (s > molecule.getBondCount()) {
               System.err.println("ERROR first set bit " + s);
            }

            int a1 = molecule.getAtom1(s);

            while(true) {
               int j = 0;
               boolean found = false;
               int a2;
               boolean lostConn;
               do {
                  a2 = molecule.getNeighbor(a1, j++);
                  int b = molecule.getBondIndex(a1, a2);
                  if (get(b, r)) {
                     tmp[nr++] = a2;
                     clear(b, r);
                     found = true;
                  }

                  lostConn = !found && j == molecule.getNeighborCount(a1);
               } while(j < molecule.getNeighborCount(a1) && !found);

               a1 = a2;
               if (isZero(r) || lostConn) {
                  int[] tmp2 = new int[nr];
                  System.arraycopy(tmp, 0, tmp2, 0, tmp2.length);
                  ringAtoms[z] = tmp2;
                  ++z;
                  break;
               }
            }
         }

         return ringAtoms;
      }
   }

   /**
    * Traces the single cycle left when every core atom has degree 2. It starts at the lowest-index
    * core atom, steps to any core neighbour not yet visited (visited atoms get noOfEdges 0), and
    * when none is left adds the bond back to the start. For example, core atoms 0, 1 and 2 give
    * bonds 0-1, 1-2, then 2-0.
    */
   private void generateOneRingBondSet(int[] noOfEdges, Smolecule mol, int mmessages) {
      long[] ringBonds = new long[mmessages / 64 + 1];
      int l = noOfEdges.length;
      int startIdx = -1;

      for(int i = 0; i < l && startIdx < 0; ++i) {
         startIdx = noOfEdges[i] > 0 ? i : -1;
      }

      // Zeroing the start first keeps the walk from turning back onto it before the cycle is done.
      noOfEdges[startIdx] = 0;
      int idx = startIdx;

      boolean found;
      do {
         found = false;
         int idx2 = -1;
         int neighborCount = mol.getNeighborCount(idx);

         for(int i = 0; i < neighborCount; ++i) {
            int ligand = mol.getNeighbor(idx, i);
            if (noOfEdges[ligand] > 0) {
               idx2 = ligand;
               found = true;
               break;
            }
         }

         if (found) {
            noOfEdges[idx] = 0;
            int b = mol.getBondIndex(idx, idx2);
            set(b, ringBonds);
            idx = idx2;
            if (logger.isLoggable(System.Logger.Level.TRACE)) {
               logger.log(System.Logger.Level.TRACE, "bond index " + b);
            }
         } else {
            // close the ring back to the start atom
            int b = mol.getBondIndex(idx, startIdx);
            set(b, ringBonds);
         }
      } while(found);

      this.sssrRingsList.add(ringBonds);
   }

   /**
    * Returns the lowest set bond index plus one, since bond n is stored at bit 63 - n % 64 of word
    * n / 64; an empty set gives x.length * 64. For example, with only bond 5 set, bit 58 of word 0
    * is set, giving 64 - 58 = 6.
    */
   static int getFirstSetBitPosition(long[] x) {
      int xl = x.length;

      for(int k = 0; k < xl; ++k) {
         long bs = x[k];

         for(int i = 63; i >= 0; --i) {
            if ((bs & 1L << i) != 0L) {
               return 64 - i + k * 64;
            }
         }
      }

      return x.length * 64;
   }

   static boolean isZero(long[] x) {
      for(long aX : x) {
         if (aX != 0L) {
            return false;
         }
      }

      return true;
   }

   /**
    * Bond n is bit 63 - n % 64 of word n / 64, so bond 0 is the top bit of word 0; set and clear
    * use the same layout.
    */
   static boolean get(int n, long[] r) {
      return (r[n / 64] & 1L << 63 - n % 64) != 0L;
   }

   private static void set(int n, long[] a) {
      a[n / 64] |= 1L << 63 - n % 64;
   }

   private static void clear(int n, long[] s) {
      s[n / 64] &= ~(1L << 63 - n % 64);
   }

   /**
    * Works word by word in place on x; y must have at least x.length words, and the same holds for
    * or and xor.
    */
   private static void and(long[] x, long[] y) {
      int xl = x.length;

      for(int i = 0; i < xl; ++i) {
         x[i] &= y[i];
      }

   }

   private static void or(long[] x, long[] y) {
      int xl = x.length;

      for(int i = 0; i < xl; ++i) {
         x[i] |= y[i];
      }

   }

   private static void xor(long[] x, long[] y) {
      int xl = x.length;

      for(int i = 0; i < xl; ++i) {
         x[i] ^= y[i];
      }

   }

   /**
    * Zeroes every word of x so the array can be reused.
    */
   private static void clear(long[] x) {
      int xl = x.length;

      for(int i = 0; i < xl; ++i) {
         x[i] = 0L;
      }

   }
}
