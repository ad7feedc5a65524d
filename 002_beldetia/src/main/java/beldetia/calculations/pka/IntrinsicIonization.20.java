package beldetia.calculations.pka;
import beldetia.calculations.Charge;
import beldetia.calculations.PolarGroups;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

class IntrinsicIonization {
    protected int[][] pkaAcidType = null;
    protected int[][] pkaBasicType = null;

    protected double[] mpk0 = null;

    private int[] hbondType = null;
    private int[] hbondCounterAtom = null;

    protected int[] dist = null;
    private int[] dd = null;
    protected int sphereSize;
    protected int[] sphere;
    
    Charge charge;
    Molecule mol;
    double[] Qsum;
    public double[] cyanoInc;
    int[][] cHtab;
    boolean[] isInRing;
    private MolAtom[] atomArray;
    private PolarGroups pg;
    int[][] aAtoms;
    int[] sAra;
    int actCrossAra;
    int[] actAraIndx;
    int actRi_refAtom;

    /**
     * Adds ring-nitrogen shifts to cyanoInc[ArN] from the sphere atoms at dist 1 to 5, and may
     * also shift cyanoInc[paraOH]. Flags are gathered over the whole loop and settled after it, so
     * the order of sphere atoms only matters for the counted ester and ether terms.
     */
    private void setHBond3(int ArN) {
			boolean pyrazineType = false;
			boolean pyrimidin = false;
			boolean etherInteraction = false;
			boolean tautomerN = false;
			boolean orthoTautomer = false;
			boolean orthopyr = false;
			boolean SHtautomer = false;
			boolean SHInc = false;
			int esterCount = 0;
			int paraOH = -1;
			int ror = 0;
			int riN = charge.getRings().findSmallestAraRing(ArN);
			actRi_refAtom = ArN;
			boolean qr = false;
			int Quinoline = 122;
			int Acridine = 600;
			// The two codes are compared in different columns, [1] and [0]. qr only changes how
			// dist-4 carboxy 1820 atoms are weighted.
			if (pkaBasicType[ArN][1] == Quinoline || pkaBasicType[ArN][0] == Acridine)
				qr = true;
			for (int i = 0; i < sphereSize; i++) {
				int a = sphere[i];
				double chg = atomArray[a].getCharge();
				if (dist[a] == 5) {
					int baseType = pkaBasicType[a][0];
					if (pg.getCarboxy()[a] == 1820) {
						cyanoInc[ArN] += -0.6;
					}
					if (baseType == 1000) {
						cyanoInc[ArN] += -0.75;
						cyanoInc[ArN] += getSecondaryShift(a, dist[a], pkaBasicType[a][3]);
					} else if (baseType == 3) {
						cyanoInc[ArN] += -0.75;
					} else if (baseType == 6) {
						cyanoInc[ArN] += -0.75;
					}
				} else if (dist[a] == 4) {
					int acidType = pkaAcidType[a][5];
					int baseType = pkaBasicType[a][0];
					if (pg.getCarboxy()[a] == 1820) {
						if (qr) {
							if (isParaPos(a, riN)) {
								cyanoInc[ArN] += -3;
							} else {
								cyanoInc[ArN] += -0.6;
							}
						} else {
							cyanoInc[ArN] += -3;
						}
					} else if (pg.getCarboxy()[a] == 1) {
						int x = getAraNb(a, -1, false);
						if (x != -1) {
							if (isTheSameAraRing2(riN, x) && pg.getGroupProperty()[a] == 421) {
								cyanoInc[ArN] += 0.6;
							}
						}
					}
					if (acidType == 1 || acidType == 3) {
						if (pkaAcidType[a][0] == 0) {
							int riOH = charge.getRings().findSmallestAraRing(pkaAcidType[a][1]);
							if (riOH == riN) {
								paraOH = a;
								if (acidType == 3) {
									cyanoInc[ArN] += -1;
									SHInc = true;
									SHtautomer = true;
								} else {
									tautomerN = true;
								}
								if (isPyrNbExist(pkaAcidType[a][1])) {
									orthopyr = true;
								}
							}
						}
					} else {
						if (baseType == 1000) {
							cyanoInc[ArN] += -1;
						} else if (baseType == 3) {
							cyanoInc[ArN] += -1;
						} else if (baseType == 6) {
							cyanoInc[ArN] += -0.7;
						} else if (baseType == 1) {
							// isDiAra(a, true) fills actAraIndx, and isDiHAra reads it, so this
							// call must stay before isDiHAra.
							if (isDiAra(a, true)) {
								if (isDiHAra(a)) {
									cyanoInc[ArN] += -1.5;
								}
							} else {
								if (pg.getCarboxy()[a] == 950 && pg.getGroupProperty()[a] == 8000) {
									cyanoInc[ArN] += -1.1;
								} else if (pg.getCarboxy()[a] == 880 && !isArA(a)) {
								}
							}
						}
					}
				} else if (dist[a] == 3) {
					if (pkaAcidType[a][5] == 1) {
						if (pkaAcidType[a][0] == 1 && chg == 0.0) {
							hbondType[ArN] = 700;
							hbondCounterAtom[ArN] = a;
						} else if (pkaAcidType[a][0] == 5) {
							if (mpk0[ArN] < -2.5) {
								cyanoInc[ArN] += 3.85;
							}
						} else if (pkaAcidType[a][0] == -2) {
							cyanoInc[ArN] += 0.9;
						}
					}
					if (pkaAcidType[a][5] == 3 && pkaAcidType[a][0] == -2) {
						cyanoInc[ArN] += 0.65;
					}
					if (pkaAcidType[a][5] == 2 && (pkaAcidType[a][0] == 1 || pkaAcidType[a][0] == 2)) {
						int alpha = pkaAcidType[a][1];
						if (isTheSameAraRing2(riN, alpha)) {
							cyanoInc[ArN] += -1.7;
						}
					}
					if (pg.getCarboxy()[a] == 1100) {
						if (isArA(a) && getAtno(a) == 16) {
							// Applies only when following dd three times from a lands on ArN.
							if (dd[dd[dd[a]]] == ArN) {
								cyanoInc[ArN] += 2;
							}
						}
					} else {
						if (isTheSameAraRing2(riN, a)) {
							int xx = getAliNb(a, -1);
							if (xx != -1) {
								if (pg.getCarboxy()[xx] == 300) {
									cyanoInc[ArN] += 1;
								}
							}
						}
					}
				} else if (dist[a] == 2) {
					int baseType = pkaBasicType[a][0];
					if (pg.getCarboxy()[a] == 1820) {
						cyanoInc[ArN] += -0.6;
					}
					if (pkaAcidType[a][5] == 2) {
						if (pkaAcidType[a][0] == 4) {
							// A return of 0.0 means either no listed neighbour was found or a
							// type-1000 neighbour was found, and both give 1.3 here.
							double inc = getArNInc(a);
							if (inc == 0.0) {
								cyanoInc[ArN] += 1.3;
							} else {
								cyanoInc[ArN] += inc;
							}
						} else if (pkaAcidType[a][0] == 2 || pkaAcidType[a][0] == 6) {
							cyanoInc[ArN] += getArNInc(a);
						} else if (pkaAcidType[a][0] == 0) {
							if (!isTheSameAraRing2(riN, a)) {
								if (getBondType(a, dd[a]) != 4) {
									cyanoInc[ArN] += -0.9;
								}
							} else {
								cyanoInc[ArN] += -0.9;
							}
						}
					}
					if ((pkaAcidType[a][5] == 1 || pkaAcidType[a][5] == 3)) {
						if (pkaAcidType[a][0] == 0 && mpk0[ArN] > 3) {
							tautomerN = true;
							orthoTautomer = true;
							if (pkaAcidType[a][5] == 3) {
								SHtautomer = true;
							}
						}
					}
					if (pg.getCarboxy()[a] == 2) {
						// The first such group adds 2.4 and each later one adds 4.0, so two groups
						// add 6.4.
						cyanoInc[ArN] += esterCount == 0 ? 2.4 : 4.0;
						esterCount++;
					} else if (pg.getCarboxy()[a] == 1000 || pg.getCarboxy()[a] == 1100) {
						// Only the first ether-like group sets etherInteraction. Any further one
						// adds 1.5 and clears it, so the 1.4 bonus below needs exactly one.
						if (ror == 0) {
							if (isSOR(a)) {
								cyanoInc[ArN] += 0.2;
							} else {
								cyanoInc[ArN] += 0.7;
							}
							etherInteraction = true;
						} else {
							cyanoInc[ArN] += 1.5;
							etherInteraction = false;
						}
						ror++;
					}
					if (isNitrogen(a)) {
						if (isArA(a)) {
							if (cHtab[a].length == 2) {
								pyrimidin = true;
							} else if (cHtab[a].length == 3) {
								cyanoInc[ArN] += -0.9;
							}
						} else if (baseType == 1 && isDiAra(a, true)) {
							// The increment is piecewise linear in r. For example, r = -0.1 gives
							// 0.7043 and r = 0.05 gives 0.0395. The two pieces differ by 0.14 at r
							// = 0.
							double r = getBondCharge2(a)+Qsum[a];
							if (r < 0) {
								cyanoInc[ArN] += -0.543*r+0.65;
							} else {
								cyanoInc[ArN] += -9.41*r+0.51;
							}
						} else {
							double inc = getArNInc(a);
							cyanoInc[ArN] += inc;
						}
					}
					if (getAza(a) != -1) {
						if (!isArA(a))
							if (pg.getCarboxy()[a] == -1)
								cyanoInc[ArN] += 2.0;
					}
					if (pg.getCarboxy()[a] == 200) {
						cyanoInc[ArN] += 1.0;
					}
				} else if (dist[a] == 1) {
					if (isArA(a)) {
						if (cHtab[a].length == 2) {
							pyrazineType = true;
						}
					}
				}
			}
			if (pyrimidin && etherInteraction) {
				cyanoInc[ArN] += 1.4;
			}
			double s = 0.0;
			if (tautomerN) {
				if (SHtautomer) {
					// Linear in Qsum. For example, Qsum = -0.1 gives 3.029.
					cyanoInc[ArN] += 43.21 * Qsum[ArN] + 7.35;
					if (!orthoTautomer) {
						// paraOH is never -1 here: without orthoTautomer, tautomerN can only have
						// come from the dist-4 branch, which also records paraOH.
						cyanoInc[paraOH] += 3.1;
						s = 3.1;
					} else {
						if (paraOH != -1 && !pyrazineType) {
							cyanoInc[paraOH] -= 1.0;
							s = -1.0;
						}
					}
				} else {
					// Linear in Qsum. For example, Qsum = -0.1 gives 1.7881.
					cyanoInc[ArN] += 30.769 * Qsum[ArN] + 4.865;
					if (paraOH == -1 || !orthopyr) {
						if (!orthoTautomer) {
							// As above, paraOH is set whenever orthoTautomer is false, so this
							// index is valid.
							cyanoInc[paraOH] += 1.0;
							s = 1.0;
						} else {
							if (paraOH != -1 && !pyrazineType) {
								cyanoInc[paraOH] -= 1.5;
								s = -1.5;
							}
						}
					}
				}
			} else if (paraOH != -1 && !SHInc && !pyrazineType) {
				cyanoInc[paraOH] -= 1.9;
				s = -1.9;
			}
			// s stays 0.0 when no para adjustment was made, and paraOH may then be -1.
			setSpecificSumInc(paraOH, 0, s);
    }

    /**
     * Walks up to z steps along dd, beginning one step past dd[a], so dd[a] itself is never
     * tested. Returns -1.2 at the first matching atom and stops advancing once the chain reaches
     * -1.
     */
    private double getSecondaryShift(int a, int z, int type) {
			int p = dd[a];
			boolean out = false;
			for (int i = 0; i < z; i++) {
				if (!out) {
					p = dd[p];
					if (p != -1) {
						if (pkaBasicType[p][0] == 1 && pg.getCarboxy()[p] == 880) {
							if (dist[p] == 2) {
								return -1.2;
							}
						}
					} else {
						out = true;
					}
				}
			}
			return 0.0;
    }

    private boolean isDiHAra(int a) {
			// The argument a is not used; this reads the two aromatic neighbours stored by the
			// last isDiAra(a, true) call.
			int y = actAraIndx[0];
			if (getHeteroCount(y) != 0) {
				y = actAraIndx[1];
				if (getHeteroCount(y) != 0) {
					return true;
				}
			}
			return false;
    }

    private boolean isParaPos(int a, int riN) {
			// cHtab entries at or above mol.getAtomCount() are skipped here and in the other
			// neighbour loops, so only valid atom indices reach the per-atom arrays.
			for (int i = 0; i < cHtab[a].length; i++) {
				int nb = cHtab[a][i];
				if (nb < mol.getAtomCount()) {
					if (isArA(nb)) {
						if (isTheSameAraRing2(riN, nb)) {
							return true;
						}
					}
				}
			}
			return false;
    }

    /**
     * Returns the shift for the first neighbour, in cHtab order, that matches a listed group. A
     * type-1000 neighbour instead gets -1 added to its own cyanoInc entry, and 0.0 is returned.
     */
    private double getArNInc(int a) {
			for (int i = 0; i < cHtab[a].length; i++) {
				int nb = cHtab[a][i];
				if (nb < mol.getAtomCount()) {
					if (pg.getCarboxy()[nb] == 100) {
						return -4.5;
					}
					else if (pg.getCarboxy()[nb] == 1200) {
						return -2.5;
					}
					else if (pg.getCarboxy()[nb] == 400) {
						return -3.5;
					}
					else if (pg.getCarboxy()[nb] == 800) {
						return -3.0;
					}
					else if (pkaBasicType[nb][0] == 1000) {
						cyanoInc[nb] += -1;
						return 0.0;
					}
				}
			}
			return 0.0;
    }

    private boolean isSOR(int atom) {
    	int protonCount = atomArray[atom].getAtno();
    	if (protonCount == 16) {
    		return true;
    	}
    	return false;
    }

    /**
     * Subtracts 2 for each qualifying ring neighbour, so several neighbours accumulate. Atoms
     * outside any aromatic ring are left unchanged.
     */
    private void setSemiAraInc2(int ai) {
			int rIndx = charge.getRings().findSmallestAraRing(ai);
			if (rIndx == -1) {
				return;
			}
			actRi_refAtom = ai;
			for (int i = 0; i < aAtoms[rIndx].length; i++) {
				int ra = aAtoms[rIndx][i];
				for (int j = 0; j < cHtab[ra].length; j++) {
					int nb = cHtab[ra][j];
					if (nb < mol.getAtomCount()) {
						if (!isArA(nb) && isInRing[nb]) {
							int ind = charge.getRings().getSmallestRingIndex(nb);
							int y = charge.isSemiAromaticRing(ind);
							if (y == 100) {
								// The 100 and 200 branches apply the same rule.
								if (!isTheSameRing(ind, ra)) {
									if (pg.getCarboxy()[nb] != 200) {
										cyanoInc[ai] -= 2;
									}
								}
							} else if (y == 200) {
								if (!isTheSameRing(ind, ra)) {
									if (pg.getCarboxy()[nb] != 200)
										cyanoInc[ai] -= 2;
								}
							}
						}
					}
				}
			}
    }

    private void setOrthoAnilin(int n) {
			double inc = 0.0;
			int baseT = pkaBasicType[n][0];
			for (int i = 0; i < sphereSize; i++) {
				int a = sphere[i];
				if (dist[a] == 2) {
					int baseType = pkaBasicType[a][0];
					if (baseType == 1 && isDiAra(a, true) && isRightN(n, a)) {
						double r = getBondCharge2(a)+Qsum[a];
						// The extra 0.35 applies only when n has basic type 200. Every qualifying
						// dist-2 atom adds its own term.
						if (baseT == 200) {
							inc = 0.35;
						}
						if (r < 0) {
							cyanoInc[n] += -0.543*r+0.65 + inc;
						} else {
							cyanoInc[n] += -9.41*r+0.51 + inc;
						}
					}
				}
			}
    }

    private void setAzaInc(int atom) {
			int ri = charge.getRings().findSmallestAraRing(atom);
			actRi_refAtom = atom;
			int typ = pkaBasicType[atom][0];
			for (int i = 0; i < sphereSize; i++) {
				int a = sphere[i];
				if (dist[a] == 2) {
					int chg = atomArray[a].getCharge();
					if (pg.getCarboxy()[a] == 1) {
						if (getAtno(a) == 6) {

						} else if (getAtno(a) == 16) {
							cyanoInc[atom] += -2.2;
						}
					} else if (pg.getCarboxy()[a] == 200 || pg.getCarboxy()[a] == 500) {
						if (getAtno(a) == 6) {
							cyanoInc[atom] += -0.8;
						} else {
							cyanoInc[atom] += -1.27;
						}
					} else if (pg.getCarboxy()[a] == 1300 || pg.getCarboxy()[a] == 400) {
						cyanoInc[atom] += -2.2;
					} else if (pg.getCarboxy()[a] == 1820) {
						cyanoInc[atom] += -1.6;
					} else if (pkaBasicType[a][3] == 1 && chg == 0) {
						if (getAtno(a) == 7) {
							if (isCrossAraNbExist(atom, -1)) {
								cyanoInc[atom] += 0.8;
							} else {
								cyanoInc[atom] += 1.7;
							}
						}
					} else if (pkaBasicType[a][3] == 2 && chg == 0) {
						if (getAtno(a) == 7 && !isArA(a)) {
							cyanoInc[atom] += 0.7;
						}
					} else if (pkaBasicType[a][3] == 3 && chg == 0 && pkaBasicType[a][0] == 1) {
						if (getAtno(a) == 7 && !isArA(a)) {
							double u = getUreaLikeInc(atom, a);
							cyanoInc[atom] += u;
						} else if(getAtno(a) == 6 && typ == 200 && !isTheSameAraRing(ri, a)) {
							int rii = charge.getRings().findSmallestAraRing(a);
							if (isTheSameAraRing(rii, dd[a])) {
								cyanoInc[atom] -= 0.4;
							}
						}
					} else if (isNitrogen(a)) {
						if (isCrossArA(a)) {
							cyanoInc[atom] += 1.67;
						} else if (pkaBasicType[a][0] == 250) {
							cyanoInc[atom] += 0.12;
							int x = getAliNb(a, -1);
							if (x != -1) {
								int tt = pg.getCarboxy()[x];
								if (getAtno(x) == 6 && tt == -1) {
									cyanoInc[atom] += 0.45;
								}
							}
						}
					}
				} else if (dist[a] == 3) {
					int chg = atomArray[a].getCharge();
					if (pg.getCarboxy()[a] != 1300 && pg.getCarboxy()[a] != 400) {
						if (getAtno(a) == 7) {
							if (isArA(a)) {
								if ((pkaBasicType[a][0] == 500 || pkaBasicType[a][0] == 600) && chg == 0) {
									int ind = charge.getRings().findSmallestAraRing(a);
									if (isTheSameAraRing2(ri, a)) {
										cyanoInc[atom] += -2.7;
									} else {
										if (isCommonAraAtomExist(ri, ind)) {
											cyanoInc[atom] += -2.0;
										} else {
											cyanoInc[atom] += 0.2;
										}
									}
								}
							} else {
								if (sAra[a] == 1) {
									if (pkaAcidType[a][0] < 0 && chg == 0) {
										cyanoInc[atom] += 1.0;
										if (pg.getCarboxy()[a] == 1600) {
											int ind = charge.getRings().getSmallestRingIndex(a);
											if (isCommonAraAliAtomExist(ri, ind)) {
												cyanoInc[atom] += 1.0;
											}
										}
									}
								} else if (pg.getCarboxy()[a] == 1600 || pg.getCarboxy()[a] == 1500) {
									if (isDBonded(a)) {
										cyanoInc[atom] += -1.0;
									}
								}
							}
						}
					} else if (getAtno(a) == 6 || isNitrogen(a)) {
						cyanoInc[atom] += -0.7;
					}
				}
				// This block runs for every carbon in the sphere whatever its dist. Only the
				// non-neighbour path is limited to dist 2 or 3.
				if (getAtno(a) == 6) {
					int chg = atomArray[a].getCharge();
					if (isGeminalAminoAcid(a, true)) {
						if (dist[a] == 3) {
							cyanoInc[atom] += -0.7;
						}
					} else {
						if (!NbAtom(atom, a)) {
							if (pkaAcidType[a][0] >= 0 && chg == 0) {
								if (mpk0[a] != 0.0 && mpk0[a] < 11) {
									if (dist[a] == 3 || dist[a] == 2) {
										// The increment is -(3.44 - 0.226*mpk0), applied only for
										// nonzero mpk0 below 11. For example, mpk0 = 4 gives
										// -2.536 and mpk0 = 10 gives -1.18.
										cyanoInc[atom] += -(-0.226 * mpk0[a] + 3.44);
									}
								}
							}
						} else {
							if (isArA(a)) {
								int xx = getAliNb(a, -1);
								int y = getAraNb(a, atom);
								if (getAtno(y) == 6 && xx != -1) {
									int t = pg.getCarboxy()[xx];
									if (getAtno(xx) == 6 && t == -1) {
										cyanoInc[atom] += 0.45;
									}
								}
							}
						}
					}
				}
			}
    }

    /**
     * Never true for aromatic atoms or for dist below 3. With ester set it needs neighbours coded
     * 2 and 950; without it, 300 and 950.
     */
    private boolean isGeminalAminoAcid(int ai, boolean ester) {
			if (isArA(ai)) {
				return false;
			}
			if (dist[ai] < 3) {
				return false;
			}
			boolean x = false, y = false, xx = false;
			for (int i = 0; i < cHtab[ai].length; i++) {
				int nb = cHtab[ai][i];
				if (nb < mol.getAtomCount()) {
					if (pg.getCarboxy()[nb] == 2) {
						x = true;
					} else if (pg.getCarboxy()[nb] == 950) {
						y = true;
					}
					if (pg.getCarboxy()[nb] == 300) {
						xx = true;
					}
				}
			}
			if (x & y && ester) {
				return true;
			}
			if (xx & y && !ester) {
				return true;
			}
			return false;
    }

    /**
     * True if n has an aza partner or a non-carbon neighbour, or if a carbon neighbour links to
     * anilN and to an aromatic heteroatom.
     */
    private boolean isRightN(int n, int anilN) {
			if (getAza(n) != -1) {
				return true;
			}
			for (int i = 0; i < cHtab[n].length; i++) {
				int nb = cHtab[n][i];
				if (nb < mol.getAtomCount()) {
					if (mol.getAtom(nb).getAtno() != 6) {
						return true;
					} else {
						if (isResN(nb, n, anilN)) {
							return true;
						}
					}
				}
			}
			return false;
    }

    private boolean isResN(int nb, int n, int anilN) {
			int a = 0, b = 0;
			for (int i = 0; i < cHtab[nb].length; i++) {
				int nnb = cHtab[nb][i];
				// n is excluded so that the path back to the starting nitrogen is not counted.
				if (nnb < mol.getAtomCount() && nnb != n) {
					if (nnb == anilN) {
						a++;
					}
					if (isArA(nnb)) {
						if (mol.getAtom(nnb).getAtno() != 6) {
							b++;
						}
					}
				}
			}
			if (a != 0 && b != 0) {
				return true;
			}
			return false;
    }

    /**
     * actAraIndx is replaced on every call, so with store false it holds zeros. At most the first
     * two aromatic neighbours are stored.
     */
    private boolean isDiAra(int a, boolean store) {
			int c = 0;
			actAraIndx = new int[2];
			for (int i = 0; i < cHtab[a].length; i++) {
				int nb = cHtab[a][i];
				if (nb < mol.getAtomCount()) {
					if (isArA(nb)) {
						if (store) {
							actAraIndx[c] = nb;
						}
						if (++c >= 2) {
							return true;
						}
					}
				}
			}
			return false;
    }

    private boolean NbAtom(int atom, int a) {
    		for (int i = 0; i < cHtab[atom].length; i++) {
    			int nb = cHtab[atom][i];
    			if (nb < mol.getAtomCount()) {
    				if (a == nb) {
    					return true;
    				}
    			}
    		}
    		return false;
    }

    /**
     * Requires a neutral aromatic atom with exactly three aromatic neighbours joined by bond type
     * 4 (aromatic).
     */
    protected boolean isCrossArA(int ai) {
			if (!isArA(ai)) {
				return false;
			}
			int c = 0;
			for (int i = 0; i < cHtab[ai].length; i++) {
				int nb = cHtab[ai][i];
				if (nb < mol.getAtomCount()) {
					if (isArA(nb)) {
						if (getBondType(nb, ai) == 4) {
							c++;
						}
					}
				}
			}
			if (c == 3 && atomArray[ai].getCharge() == 0) {
				return true;
			}
			return false;
    }

    /**
     * Records the matching neighbour in actCrossAra. A ref of -1 excludes no neighbour.
     */
    private boolean isCrossAraNbExist(int ai, int ref) {
			if (!isArA(ai)) {
				return false;
			}
			int c = 0;
			for (int i = 0; i < cHtab[ai].length; i++) {
				int nb = cHtab[ai][i];
				if (nb < mol.getAtomCount()) {
					if (isArA(nb) && nb != ref) {
						if (getBondType(nb, ai) == 4) {
							if (isCrossArA(nb)) {
								actCrossAra = nb;
								return true;
							}
						}
					}
				}
			}
			return false;
    }

}
