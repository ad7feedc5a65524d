package beldetia.calculations.pka;
import beldetia.calculations.Charge;
import beldetia.calculations.PolarGroups;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

class IntrinsicIonization {

	int[] sAra;

	public double[] cyanoInc;
	protected int[] dist = null;
	boolean[] isInRing;
	double[] Qsum;
	int[][] cHtab;
	int[][] nonAring;

	protected int[][] pkaAcidType = null;
	protected int[][] pkaBasicType = null;
	protected double[] mpk0 = null;
	private int[] hbondType = null;
	private int[] hbondCounterAtom = null;

	private MolAtom[] atomArray;
	Molecule mol;
	int actRi_refAtom;
	int actAraNb;

	protected int[] sphere;
	protected int sphereSize;

	private PolarGroups pg;
	Charge charge;
	
	/**
	 * Adds a distance-dependent correction to cyanoInc[ai]. Atoms at depth 0, 1 or above 11 fall
	 * through the switch. Even depths 4 to 10 share one block and odd depths 5 to 11 share
	 * another.
	 */
	private void setArOHDelocalization(int ai, int abAtom) {
		// collect the atoms up to distance 11
		getDelIsland(ai, 11);

		double sum = 0.0;
		double inc_f2 = 0.0;
		int chg = 0, hc = 0, hn = 0, hs = 0, hf3 = 0, hf4=0;
		int ca = 0;

		int rindx = pkaAcidType[ai][10];
		actRi_refAtom = abAtom;
		for (int i = 0; i < sphereSize; i++) {
			int atom = sphere[i];
			int depth = dist[atom];
			int neighbor;
			chg = atomArray[atom].getCharge();
			switch (depth) {
				case 2: {
					if (isArA(atom) && getAtno(atom) == 6) {
						neighbor = getAliNb(atom, -1);
						if (neighbor != -1) {
							if (pg.getCarboxy()[neighbor] == 1400) {
								hc++;
								int atno = getAtno(neighbor);
								if(atno == 9) {
									sum -= 0.4;
									inc_f2 += 0.4;
								}
							}
						} else {
							if (isCrossArA(atom)) {
								ca++;
							}
						}
					}
				}
				break;
				case 3: {
					if (isNitrogen(atom)) {
						if (pg.getCarboxy()[atom] == 1300) {
							sum -= 0.15;
						} else if (pg.getCarboxy()[atom] == 1200) {
							sum += 0.6;
						} else if (pg.getCarboxy()[atom] == 1870) {
							if (rindx != -1) {
								if (isTheSameAraRing2(rindx, atom)) {
									sum -= 0.85;
								} else {
									if (isTheSameMesomerRing(abAtom, atom)) {
										sum -= 0.5;
									}
								}
							}
						}
					} else if (getAtno(atom) == 8) {
						if (pkaBasicType[atom][0] == 4300
							&& (pkaBasicType[atom][1] == 250)) {
							sum -= 0.85;
						}
					}
				}
				break;
				case 4:
				case 6:
				case 8:
				case 10: {
					if (getAtno(atom) == 6) {
						if (pg.getCarboxy()[atom] == 400) {
							// The effect fades with distance: depth 4 gives -0.5, 6 gives -0.389,
							// 10 gives -0.167.
							sum += 0.05556 * dist[atom] - 0.7222;
						} else if ((depth == 6) && (sAra[atom] == 1)) {
							neighbor = getAliNb2(atom, -1);
							if ((neighbor != -1)
								&& (pg.getCarboxy()[neighbor] == 2)
								&& (getAtno(neighbor) == 6)
								&& !isInRing[neighbor]) {
								int riL = charge.getRings().getLargestRingIndex(atom);
								if (isTheSameRing(riL, abAtom)) {
									sum -= 1.2;
									hs++;
								}
							}
						}
					} else if (getAtno(atom) == 8) {
						if (pkaBasicType[atom][0] == 4300) {
							if (((pkaBasicType[atom][1] == 250) || (pkaBasicType[atom][1] == 265))
								&& isTheSameRing(pkaBasicType[atom][7], abAtom)) {
								sum -= 1.15;
							}
						} else {
							if ((pkaAcidType[atom][0] == 6) && (pkaAcidType[atom][7] == 70)) {
								if (depth == 6) {
									neighbor = getAliNb(atom, -1);
									int riL = charge.getRings().getLargestRingIndex(neighbor);
									if (isTheSameRing(riL, abAtom)) {
										sum += 1.0;
									}
								}
							}
						}
					} else if (getAtno(atom) == 7) {
						if ((pg.getCarboxy()[atom] == 100)
							|| (pg.getCarboxy()[atom] == 1300)) {
							// This test reads ai's own basic type, not that of the visited atom.
							if ((pkaBasicType[ai][0] == 4300)
								&& (pkaBasicType[ai][1] == 250)) {
								sum -= 0.6;
							}
						} else if (pg.getCarboxy()[atom] == 1870) {
							if (isTheSameMesomerRing(abAtom, atom)) {
								sum -= 1.9;
							}
						}
					} else if ((getAtno(atom) == 9) && (depth == 4)) {
						neighbor = getAraNb(atom, -1, false);
						if (neighbor != -1) {
							if (isTheSameAraRing2(rindx, neighbor)) {
								hf3++;
							}
						}
					}
				}
				break;
				case 5:
				case 7:
				case 9:
				case 11: {
					if (isNitrogen(atom)) {
						if (pg.getCarboxy()[atom] == 1300) {
							// Depth 5 gives -1.0, 7 gives -0.75, 9 gives -0.5, 11 gives -0.25.
							sum += 0.125 * dist[atom] - 1.625;
							if (depth == 5) {
								neighbor = getAraNb(atom, -1, false);
								if (neighbor != -1) {
									if (isTheSameAraRing2(rindx, neighbor)) {
										hn++;
									}
								}
							}
						} else if (pg.getCarboxy()[atom] == 100) {
							sum += 0.125 * dist[atom] - 1.625;
						} else if (chg == 0) {
							if (pkaBasicType[atom][0] == 1) {
								if (pkaBasicType[atom][1] == 901) {
									sum -= 0.5;
								}
							}
						} else if (pg.getCarboxy()[atom] == 1870) {
							if (isTheSameMesomerRing(abAtom, atom)) {
								if (depth == 5) {
									sum -= 2.4;
								} else {
									sum -= 1.4;
								}
							}
						}
					} else if (getAtno(atom) == 6) {
						if (pg.getCarboxy()[atom] == 400) {
							// Depth 5 gives -1.15, 7 gives -0.85, 9 gives -0.55, 11 gives -0.25.
							sum += 0.15 * dist[atom] - 1.9;
						} else if (pg.getCarboxy()[atom] == 1) {
							sum -= 0.4;
						} else if ((depth == 5) && (sAra[atom] == 1)) {
							if (pg.getCarboxy()[atom] == 2) {
								int riL = charge.getRings().getLargestRingIndex(atom);
								if (isTheSameRing(riL, abAtom)) {
									hs++;
								}
							}
						}
					} else if (getAtno(atom) == 8) {
						if (pkaBasicType[atom][0] == 4300) {
							if (pkaBasicType[atom][1] == 250) {
								sum -= 0.35;
							}
						}
					} else if ((getAtno(atom) == 9) && (depth == 5)) {
						neighbor = getAraNb(atom, -1, false);
						if (neighbor != -1) {
							if (isTheSameAraRing2(rindx, neighbor)) {
								hf4++;
							}
						}
					}
				}
				break;
			}
		}
		// These pair terms use counts from the whole sphere, so they must run after the loop.
		if ((hc != 0) && (hn != 0)) {
			sum -= 0.85;
		}
		if ((hf3 != 0) && (hs != 0)) {
			sum -= 1.3;
		}
		// The fluorine term taken off at depth 2 is put back only when abAtom is not sAra 1 and no
		// hs, hf3 or hf4 case was seen. For one such fluorine, sum gets -0.4 in the loop and +0.4
		// here, a net 0.
		if (sAra[abAtom] != 1 && hs == 0 && inc_f2 != 0.0 && hf3==0 && hf4==0) {
			sum += inc_f2;
		}
		// Exactly one cross atom is needed; two or more give nothing.
		if (ca == 1) {
			cyanoInc[ai] -= 0.3;
		}
		// Adds to the existing value, so cyanoInc[ai] must already hold its starting increment.
		cyanoInc[ai] += sum;
	}

	/**
	 * Only the first multiple bond from beta that does not go back to alpha1 is used. Neighbour
	 * entries at or beyond the atom count are skipped.
	 */
	private void setCarboxylCN(int oh) {
		int beta = pkaAcidType[oh][4];
		int alpha1 = pkaAcidType[oh][3];

		boolean find = false;
		int bb = -1, carboxylType2 = -1, rindx = -1;
		// look for a multiple bond from beta that does not lead back to alpha1
		for (int i = 0; i < cHtab[beta].length && !find; i++) {
			int nb = cHtab[beta][i];
			if (nb < mol.getAtomCount() && nb != alpha1 && (getBondType(beta, nb) >= 2)) {
				find = true;
				bb = nb;
			}
		}

		rindx = pkaAcidType[oh][10];
		int betaAtom = pkaAcidType[oh][4];
		// When this holds, the ring is taken as the smallest ring of the beta atom instead of the
		// stored index.
		if (isAraRingCanDisappear()) {
			rindx = charge.getRings().getSmallestRingIndex(betaAtom);
		}

		// Each 1000 atom in the ring adds -1.0, so two such atoms give -2.0.
		if (sAra[beta] == 1 && rindx != -1) {
			for (int ii = 0; ii < nonAring[rindx].length; ii++) {
				int ri = nonAring[rindx][ii];
				if (pg.getCarboxy()[ri] == 1000) {
					cyanoInc[oh] += -1.0;
				}
			}
		}

		if (find) {
			boolean hb1 = false;
			// hb1 is fixed before the loop. When beta's own acid already has this H-bond, no pair
			// is formed at depth 300.
			if (setArKetoHBond(beta, oh)) {
				hb1 = true;
			}
			for (int k = 0; k < cHtab[bb].length; k++) {
				int ct;	// cis/trans relation of alpha1 and alpha2
				int alpha2 = cHtab[bb][k];
				if (alpha2 < mol.getAtomCount() && alpha2 != beta) {
					// Ring atoms skip the stereo lookup and get ct 2, so they take the ct 2 and 3
					// increments.
					if (isInRing[alpha2]) {
						ct = 2;
					} else {
						ct = isCisorTrans(alpha1, beta, bb, alpha2);
					}
					// A value of -1 means the atom belongs to no group. Only aromatic atoms are
					// then scored.
					if (pg.getCarboxy()[alpha2] != -1) {
						switch (pg.getCarboxy()[alpha2]) {
							case 1 :
								if ((ct == 2) || (ct == 3)) {
									cyanoInc[oh] += -0.7;
								} else {
									cyanoInc[oh] += -1.1;
								}
								break;
							case 2 :
								if ((ct == 2) || (ct == 3)) {
									cyanoInc[oh] += -0.75;
								} else {
									cyanoInc[oh] += -1.15;
								}
								break;
							case 100 :
								if ((ct == 2) || (ct == 3)) {
									cyanoInc[oh] += -0.75;
								} else {
									cyanoInc[oh] += -1.0;
								}
								break;
							case 200 :
								if ((ct == 2) || (ct == 3)) {
									cyanoInc[oh] += -0.6;
								} else {
									cyanoInc[oh] += -0.85;
								}
								break;
							case 300 : {
									// cis neighbouring acid groups may form an intramolecular H-bond
									if (ct == 1) {
										int oh2 = getCarboxylOH(alpha2);
										carboxylType2 = pkaAcidType[oh2][0];
										if (atomArray[oh2].getCharge() == 0) {
											switch (carboxylType2) {
												case 15 : {
														int beta2 = pkaAcidType[oh2][4];
														boolean hb2 = false;
														if (setArKetoHBond(beta2, oh2)) {
															hb2 = true;
														}
														if (!hb1 && !hb2) {
															if (ct == 1) {
																hbondType[oh] = 500;
																hbondType[oh2] = 500;
																hbondCounterAtom[oh] = oh2;
																hbondCounterAtom[oh2] = oh;
															}
														}
													}
													break;
												default :
													break;
											}
										}
									}
								}
								break;
							case 400 :
								if ((ct == 2) || (ct == 3)) {
									cyanoInc[oh] += -0.7;
								} else {
									cyanoInc[oh] += -0.95;
								}
								break;
							case 500 :
								if ((ct == 2) || (ct == 3)) {
									cyanoInc[oh] += -0.7;
								} else {
									cyanoInc[oh] += -0.95;
								}
								break;
							case 600 :
								if ((ct == 2) || (ct == 3)) {
									cyanoInc[oh] += -0.4;
								} else {
									cyanoInc[oh] += -0.6;
								}
								break;
							case 700 :
								if ((ct == 2) || (ct == 3)) {
									cyanoInc[oh] += -0.7;
								} else {
									cyanoInc[oh] += -0.9;
								}
								break;
							// Cis or unknown stereo adds nothing here.
							case 1000 :
								if ((ct == 2) || (ct == 3)) {
									cyanoInc[oh] += 0.4;
								}
								break;
							case 1100 :
								if ((ct == 2) || (ct == 3)) {
									cyanoInc[oh] += 0.4;
								}
								break;
							case 1400 :
								if (ct == 1) {
									cyanoInc[oh] -= 0.3;
								}
								// Iodine or bromine adds -1.0 whatever the stereo.
								if ((getAtno(alpha2) == 53) || (getAtno(alpha2) == 35)) {
									cyanoInc[oh] += -1.0;
								}
								break;
							default :
								break;
						}
					} else {
						// aromatic substituent: effect scaled by its partial charge
						if (isArA(alpha2)) {
							if (ct == 1) { //cis
								cyanoInc[oh] += -0.7;
							} else if ((ct == 2) || (ct == 3)) {
								cyanoInc[oh] += -0.2;
							}

							// Inside the band -0.044 to 0.044 the value is linear, e.g. Qsum 0.02
							// gives 0.75 and Qsum 0 gives 0.5. Outside the band it is fixed at 1.1
							// or 0.1.
							double rValue = 12.5 * Qsum[alpha2] + 0.5;
							if (Qsum[alpha2] > 0.044) {
								rValue = 1.1;
							} else if (Qsum[alpha2] < -0.044) {
								rValue = 0.1;
							}
							cyanoInc[oh] += rValue;
						}
					}
				}
			}
		}
	}

	private int getCarboxylOH(int alpha) {
		for (int i = 0; i < mol.getAtomCount(); i++) {
			if (pkaAcidType[i][3] == alpha) {
				return i;
			}
		}
		// Atom 0 is the fallback when no atom has alpha in column 3, so it cannot be told apart
		// from a real match at atom 0. The first match wins.
		return 0;
	}

	// maps the stereo flag of the double bond to 1, 2, 3, or 0 if none of them
	private int isCisorTrans(int a1, int a2, int a3, int a4) {
		int stereo = mol.getStereo2(a1, a2, a3, a4);
		if (stereo == 128) {
			return 1;
		} else if (stereo == 64) {
			return 2;
		} else if (stereo == 192) {
			return 3;
		}
		return 0;
	}

	/**
	 * Does not build the sphere itself. It reads sphere, sphereSize and dist as they were last
	 * filled, and treats dist as the distance from nitrogen.
	 */
	private void setCyanoCorrection(int nitrogen) {
		int ri = charge.getRings().findSmallestAraRing(nitrogen);
		int riL = charge.getRings().getLargestAraRingIndex(nitrogen);

		actRi_refAtom = nitrogen;
		int depth, type;
		boolean commonRing = false, commonLRing = false;

		// True only for a basic type 3 nitrogen whose sAra is 1.
		boolean semiArAN = false;
		if (pkaBasicType[nitrogen][0] == 3) {
			if (sAra[nitrogen] == 1) {
				semiArAN = true;
			}
		}

		for (int i = 0; i < sphereSize; i++) {
			int atom = sphere[i];
			depth = dist[atom];
			type = pg.getCarboxy()[atom];

			// At depth 5 only the 1000 basic type is scored. Of the other depths outside 3 and 4,
			// only depth 2 contributes.
			if (depth == 5) {

				if (pkaBasicType[atom][0] == 1000) {
					if (pkaBasicType[atom][3] != 3) {
						cyanoInc[nitrogen] -= 0.8;
					}
				}
			} else if (depth != 3 && depth != 4) {
				if (dist[atom] == 2) {
					if (getAtno(atom) == 6) {
						if (pg.getCarboxy()[atom] == 1) {
							if (pg.getGroupProperty()[atom] == 421) {
								cyanoInc[nitrogen] += 2.1;
							} else {
								cyanoInc[nitrogen] += 1.5;
							}
						}
					} else if (getAtno(atom) == 7) {
						if (semiArAN && isArA(atom)) {
							int chg = atomArray[atom].getCharge();
							if (chg == 0) {
								if ((pkaBasicType[atom][0] == 200)
									|| (pkaBasicType[atom][0] == 500)
									|| (pkaBasicType[atom][0] == 600)) {
									cyanoInc[nitrogen] += -2.0;
								}
							}
						} else {
							if (pg.getCarboxy()[atom] == 2150
								&& pkaBasicType[atom][1] == 822
								&& pkaBasicType[atom][0] == 500) {
								if (!isTheSameAraRing2(ri, atom)) {
									if (isTheSameAraRing2(riL, atom)) {
										if ((pkaBasicType[nitrogen][1] == 822) 
											&& (pkaBasicType[nitrogen][0] == 500)) {
											cyanoInc[nitrogen] += 2.1;
										}
									}
								}
							} else if ((pg.getCarboxy()[atom] == 200)) 
							{
								if (isNbAtoms(pkaBasicType[nitrogen][2], atom)) {
									if ((pkaBasicType[nitrogen][0] == 3) && (pkaBasicType[nitrogen][1] == 17)) {
										cyanoInc[nitrogen] -= 1.0;
									}
								}
							}
						}
					} else if (getAtno(atom) == 16) {
						if (isArA(atom)) {
							cyanoInc[nitrogen] += 1.0;
						}
					}
				}
			} else {
				// depth 3 or 4
				type = pg.getCarboxy()[atom];
				// Reset for each atom. commonRing may already be set by the acid-type check below,
				// and then the ring scan is skipped.
				commonRing = false;
				commonLRing = false;

				if (pkaAcidType[atom][5] == 2) {
					if (depth == 3) {
						if (pkaAcidType[atom][0] == 6) {
							if (!isTheSameAraRing2(ri, pkaAcidType[atom][4])) {
								double bondCharge = getBondCharge2(atom);
								// A bond charge of 0 adds -0.78, and 0.1 adds -1.34.
								cyanoInc[nitrogen] += -5.6 * bondCharge - 0.78;
							}
						}
					} else if (depth == 4) {
						if (pkaAcidType[atom][0] == 4) {
							int ringNb = getAraNb(atom, -1, false);
							if (ringNb != -1) {
								if (isTheSameAraRing2(ri, ringNb)) {
									commonRing = true;
								}
							}
						}
					}
				}

				// does the group share an aromatic ring with the nitrogen?
				if (type == 400
					|| type == 1300
					|| ((type == 2) && (depth == 4))) {

					for (int k = 0; !commonRing && (k < cHtab[atom].length); k++) {
						if (isArA(cHtab[atom][k])) {
							if (isTheSameAraRing2(ri, cHtab[atom][k])) {
								commonRing = true;
							}
							if (isTheSameAraRing2(riL, cHtab[atom][k])) {
								commonLRing = true;
							}
						}
					}

					// Both type 2 cases add 1.0, so it does not matter which ring flag was set.
					if (type == 400 && commonRing) {
						cyanoInc[nitrogen] += -2.0;
					} else if (type == 1300 && commonRing) {
						if (dist[atom] == 3) {
							cyanoInc[nitrogen] += -1.3;
						}
					} else if (type == 2 && commonRing) {
						cyanoInc[nitrogen] += 1.0;
					} else if (type == 2 && commonLRing) {
						cyanoInc[nitrogen] += 1.0;
					}
				}

				if (getAtno(atom) == 8) {
					if (pkaAcidType[atom][0] == 0) {
						if (dist[atom] == 3 || dist[atom] == 4) {
							int chg = atomArray[atom].getCharge();
							
							// Set after the ring scan above, so a match found there also counts
							// here.
							if (isTheSameAraRing2(ri, pkaAcidType[atom][1])) {
								commonRing = true;
							}

							if (chg == 0) {
								double shift = 0.0;
								if (pkaBasicType[nitrogen][0] == 500) {
									if (dist[atom] == 3) {
										cyanoInc[nitrogen] += 0.6;
										if (!commonRing) {
											cyanoInc[nitrogen] += +0.9;
										}
									}
									if (pkaBasicType[nitrogen][1] == 122) {
										if (dist[atom] == 3) {
											// This branch also changes the oxygen's own increment,
											// not just nitrogen's. shift carries the same amount
											// so that setSpecificSumInc below stays in step with
											// cyanoInc[atom].
											cyanoInc[atom] += 0.7;
											shift = 0.7;
										} else {
											cyanoInc[atom] -= 0.7;	
											shift = -0.7;
										}
									} else {
										if (dist[atom] == 3) {
											cyanoInc[atom] += 0.4;
											shift = 0.4;
										} else {
											cyanoInc[atom] += -0.7;
											shift = -0.7;
										}
									}
								} else if (pkaBasicType[nitrogen][0] == 600) {
									if (dist[atom] == 3) {
										cyanoInc[nitrogen] += 0.4;
										cyanoInc[atom] += +1.5;
										shift = 1.5;
									} else {
										cyanoInc[atom] += -0.7;
										shift = -0.7;
									}
								}
								// Called for every uncharged oxygen at depth 3 or 4. shift stays
								// 0.0 when nitrogen's basic type is neither 500 nor 600.
								setSpecificSumInc(atom, 0, shift);
							}
						}
					} else if ((type == 1000) || (type == 1100)) {
						if (dist[atom] == 3) {
							// Recomputed against the smallest aromatic ring only.
							commonRing = false;
							for (int k = 0; !commonRing && (k < cHtab[atom].length); k++) {
								if (isArA(cHtab[atom][k])) {
									if (isTheSameAraRing2(ri, cHtab[atom][k])) {
										commonRing = true;
									}
								}
							}
							if (commonRing) {
								if (isInRing[atom]) {
									cyanoInc[nitrogen] += -0.3;
								} else {
									cyanoInc[nitrogen] += 0.6;
								}
							}
						}
					}
				} else if (getAtno(atom) == 6) {
					if (pkaAcidType[atom][0] >= 0) {
						int chg = atomArray[atom].getCharge();
						if (chg == 0) {
							if ((mpk0[atom] != 0.0) && (mpk0[atom] < 11.0)) {
								if (dist[atom] == 4) {
									// linear in the acidic pKa of the carbon
									cyanoInc[nitrogen] -= (-0.226 * mpk0[atom] + 3.44);
								}
							}
						}
					} else if (cHtab[atom].length == 2) {
						if (depth == 4) {
							if (isArA(cHtab[atom][0]) || isArA(cHtab[atom][1])) {
								cyanoInc[nitrogen] -= 1.1;
							}
						} else if (depth == 3) {
							if (isArA(cHtab[atom][0]) || isArA(cHtab[atom][1])) {
								cyanoInc[nitrogen] -= 0.4;
							}
						}
					} else if (isArA(atom) && (depth == 3)) {
						if (!isTheSameAraRing2(ri, atom)) {
							if (isBridgeExist(atom)) {
								cyanoInc[nitrogen] += -0.25;
							}
						} else {
							if (isPhAmideNbExist(atom)) {
								if (!isHExist(actAraNb)) {
									cyanoInc[nitrogen] += -0.5;
								} else {
									if (pkaBasicType[nitrogen][0] == 500) {
										if (pkaBasicType[nitrogen][1] != -1) {
											cyanoInc[nitrogen] += 0.1;
										} else {
											cyanoInc[nitrogen] += 0.4;
										}
									}
								}
							}
						}
					}
				} else if (getAtno(atom) == 7) {
					if (isArA(atom) && (depth == 3)) {
						if (pkaBasicType[atom][0] == 200) {
							int prot = atomArray[atom].getCharge();
							if (prot == 0) {
								if ((pkaBasicType[nitrogen][0] == 500) && !isTheSameAraRing2(riL, atom)) {
									// When the neighbour's mpk0 does not exceed nitrogen's, add
									// 1.2, otherwise 0.25.
									if (mpk0[atom] <= mpk0[nitrogen]) {
										cyanoInc[nitrogen] += 1.2;
									} else {
										if (mpk0[nitrogen] < mpk0[atom]) {
											cyanoInc[nitrogen] += 0.25;
										}
									}
								} else {
									if (semiArAN) {
										cyanoInc[nitrogen] += -3.0;
									} else {
										// Sharing the smallest aromatic ring brings the total to
										// -4.0.
										cyanoInc[nitrogen] += -1.5;
										if (ri != -1) {
											if (isTheSameAraRing2(ri, atom)) {
												cyanoInc[nitrogen] += -2.5;
											}
										}
									}
								}
							}
						} else {
							if (pkaBasicType[atom][0] == 500) {
								if (pkaBasicType[nitrogen][0] == 500) {
									if (!isTheSameAraRing2(riL, atom)) {
										if (mpk0[atom] <= mpk0[nitrogen]) {
											cyanoInc[nitrogen] += 1.2;
										} else {
											if (mpk0[nitrogen] < mpk0[atom]) {
												cyanoInc[nitrogen] += 0.25;
											}
										}
									} else {
										if (!isTheSameAraRing2(ri, atom)) {
											if (pkaBasicType[nitrogen][1] == 822) {
												cyanoInc[nitrogen] += 1.0;
											}
										}
									}
								}
							}
						}
					} else if (depth == 4 && commonRing) {
						cyanoInc[nitrogen] += -0.75;
					} else if (pkaBasicType[nitrogen][0] == 500
						&& (pkaBasicType[atom][0] == 1000)) {
						if (depth == 3) {
							if (pkaBasicType[atom][3] == 1) {
								cyanoInc[nitrogen] += 0.0;
							} else if (pkaBasicType[atom][3] == 2) {
								cyanoInc[nitrogen] += 0.7;
							} else if (pkaBasicType[atom][3] == 3) {
								cyanoInc[nitrogen] += 0.75;
							}
						}
					}
				} else if (getAtno(atom) == 16) {
					if (pg.getCarboxy()[atom] == 1) {
						if (dist[atom] == 3) {
							cyanoInc[nitrogen] += -2.0;
						} else if (dist[atom] == 4) {
							cyanoInc[nitrogen] += -1.0;
						}
					} else if (pg.getCarboxy()[atom] == 800) {
						if (dist[atom] == 3) {
							cyanoInc[nitrogen] += -1.5;
						}
					}
				}
			}
		}
	}

}
