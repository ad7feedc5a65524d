package beldetia.calculations;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.sgroup.DataSgroup;

// Major class of the tautomer search
public final class Tautomerization
{
	// fields that keep track of the current molecule(s) atom-bond structure (and/or charges)
	Molecule oMol,fMol;//oMol is the original molecule, fMol is the actual molecule, which is getting changed during the search
	private Charge charge;
	private PolarGroups polarGroups;
	private RingAnalyzer rings;

	//information about the original atoms and constraints
	int[][] cHtab;//connectivity table to the original molecule
	int[] Acceptors;//indexes of acceptors
	int[] Donors;//indexes of donors
	int dCount,aCount,atomCount;
	int sphereSize;//how many atom is in the actual sphere
	int[][] di;//row[atom]: 1:distance, 2:parent
	int[]sAtom;//represents the actual sphere table;
	int[]protonC;
	boolean restrict;
	int[]IslandIndex;
	boolean protectAromacity=true;//general aromacity protection
	int exclAra;//number of excluded aromatic atoms in exAra
	int[] exAra,oddAra,exAli;//indexes of excluded aromatic, odd aromatic and excluded aliphatic atoms
	boolean[]forcedA;
	boolean tSearch;//set while the islands are searched
	int islandCount;

	boolean nGeneric=false;
	int[]initExpHCount;

	// collected stuffs

	int actAtomIndx,actkeyatom,actIndex,actOverLapIslanIndex;
	int araCpCount,araXCount,araTXCount,araExoDbCount,araCrCount,araExoSgCount,araJCCount;//counters of the aromatic electron bookkeeping
	
	/**
	 * size must be at least the current length, because the old entries are copied back by index.
	 */
	private void initExclAli(int size)
	{//grows exAli to the given size, the new slots are filled with -1
		int L=exAli.length;
		int[] er=new int [L];
		for (int i=0;i<L;i++) er[i]=exAli[i];
		exAli=new int[size];
		for (int i=0;i<L;i++)
		{
			exAli[i]=er[i];
		}
		for (int i=L;i<size;i++) exAli[i]=-1;
	}
	private int getHeteroKetenAcc()
	{
		for (int i=0;i<aCount;i++)
		{
			int a=Acceptors[i];
			if ((IslandIndex[a]==0)&&(protonC[a] != 6)&&(isHExist(a))&&(polarGroups.groupProperty[a]==3200))
			{
				actAtomIndx=a;
				return a;
			}
		}
		return -1;
	}
	private boolean isKetenCanExist(int islandIndx)
	{
		if(aCount!=0) 
		{
			for (int i=0;i<aCount;i++)
			{
				int a=Acceptors[i];
				if ((IslandIndex[a]==islandCount)&&(protonC[a] != 6)&&(isHExist(a))&&(polarGroups.groupProperty[a]==3200))
				{
					return true;
				}
			}
		}
		if (isKeteneCanBeFormed(islandIndx)) return true;
		return false;
	}
	private boolean isKeteneCanBeFormed(int islandIndx)
	{
		if(aCount!=0)
		{
			// A ketene needs both kinds of acyclic, non-aromatic, double-bonded acceptor in the
			// island. One must carry hydrogen and one must be a non-carbon atom without hydrogen.
			boolean cond1=false;
			boolean cond2=false;
			for (int i=0;i<aCount;i++) 
			{
				int a=Acceptors[i];
				if((IslandIndex[a]==islandCount)&&(isDBonded(a))&&(!isArA(a)))
				{
					if (isHExist(a))
					{
						if (!rings.isInRing()[a]) cond2=true;
					}
					else
					{
						if ((protonC[a] != 6)&&(!rings.isInRing()[a])) cond1=true;
					}
				}
			}
			if ((cond1)&&(cond2)) 
			{
				return true;
			}
		}
		return false;
	}
	private boolean isHExist(int ai)
	{
		MolAtom a=oMol.getAtom(ai);
		int hc=a.getImplicitHcount();
		if (hc>0) return true;
		return false;
	}	
	private int getExAraIndx(int ai)
	{
		for (int i=0;i<exclAra;i++)
		{
			if (exAra[i]==ai) return i;
		}
		return -1;
	}
	private boolean isExAraAtom(int ai)
	{
		for (int i=0;i<exclAra;i++)
		{
			if (exAra[i]==ai) return true;
		}
		return false;
	}
	private void excludeAllDA()
	{
		dCount=0;
		Donors=new int[0];
		aCount=0;
		Acceptors=new int[0];
	}
	private void setTauIslands()
	{
		tSearch=true;
		int size0=dCount+aCount;
		islandCount=0;
		int keyAtom=0;
		clearFalseAraIslands();
		int[] tauAtoms=new int[size0];
		int[] uk=new int[size0];
		for (int i=0;i<size0;i++) 
		{
			tauAtoms[i]=getDonAccAtom(i);
			uk[i]=-1;
		}

		boolean find=false;
		if(size0!=0)
		{
			find=true;
			islandCount=1;
			keyAtom=getDonorKeyAtom(tauAtoms);
			setKeyatom(keyAtom);
			// actIndex stays -1 when the chosen key acceptor is not among tauAtoms, so uk is left
			// untouched.
			if (actIndex != -1) uk[actIndex]=keyAtom;
			if(keyAtom==-1) find=false;
		}
		int[]temp=new int[IslandIndex.length];
		while (find)
		{	
			restrict=false;
			calcDelocPath(keyAtom,-1,-1);
			IslandIndex[keyAtom]=islandCount;	
			setNGenAraAliCouples();
			int j=0;
			int ya=0;
			int yd=0;
			if (isDonor(keyAtom)) yd++;
			if (isAcceptor(keyAtom)) ya++;
			while (j<sphereSize)
			{
				int sa=sAtom[j];
				if (nGeneric) 
				{
					if (isAcceptor(sa))//could b donor too, but then its good too
					{
						ya++;
					}
					else
					{
						if (isDonor(sa)) yd++;
						else
						{
							// Values below 1 mean the atom is unassigned (0) or was dropped from a
							// rejected island (-1).
							if (IslandIndex[sa]<1)//means 0 or -1
							{
								if ((di[sa][1]==3)&&(isOddAra(sa)))
								{
									if (isTwoForcedANbExist(sa,2,true)) IslandIndex[sa]=islandCount;
								}
								else
								{
									if ((di[sa][1]==3)&&(isTwoForcedANbExist(sa,2,false))) IslandIndex[sa]=islandCount;
								}
							}
							else
							{
								//atom from by different island - skip it!
							}
						}
					}
					j++;
					continue;
				}
				if (IslandIndex[sa]==islandCount)//already in this island
				{
					j++;
					continue;
				}				
				if (isDonor(sa))
				{
					IslandIndex[sa]=islandCount;
					yd++;
				}
				else
				{
					if (isAcceptor(sa)) 
					{
						if (nGeneric)
						{
							ya++;
							if (!isArA(sa)) IslandIndex[sa]=islandCount;
						}
						else
						{
							IslandIndex[sa]=islandCount;
							ya++;
						}
					}
					else
					{
						if (isExcludedAtom(sa))
						{
							if (isArA(sa))
							{
								if (!nGeneric)
								{
									if (isOddAra(sa))
									{
										if (!isEndExclAra(sa)) IslandIndex[sa]=islandCount;
									}
								}
							}
							else
							{
								if (!isEndExclAli(sa)) IslandIndex[sa]=islandCount;
							}
						}
						else
						{
							//ignore atom
						}
					}
				}	
				j++;
			}
			
			// An island needs at least one donor and one acceptor unless a ketene is possible.
			// Otherwise its atoms are marked -1 and islandCount is decremented, so the number is
			// reused for the next island.
			if ((ya==0)||(yd==0))
			{
				if(!isKetenCanExist(islandCount))
				{
					for (int i=0;i<atomCount;i++)
					{
						if (IslandIndex[i]==islandCount) IslandIndex[i]=-1;
					}
					islandCount--;
				}
			}
			// temp holds the assignment from before this island. If any atom already in an earlier
			// island was renumbered, the earlier numbers are restored and the new atoms join that
			// island, so the new island number is dropped.
			if (isOverlapOccured(temp,IslandIndex))
			{
				cleanIslandOverlap(temp);
				islandCount--;
			}
			//put the new island indexes into the temp so if next overlap occurs you can use the previous
			for (int i=0;i<atomCount;i++)
			{
				temp[i]=IslandIndex[i];
			}
			find=false;
			keyAtom=getDonorKeyAtom(tauAtoms);
			if (keyAtom != -1)
			{
				find=true;
				islandCount++;
				setKeyatom(keyAtom);
				uk[actIndex]=keyAtom;
			}
			else
			{
				keyAtom=getDonorKeyAtom2(tauAtoms,uk);
				if (keyAtom != -1)
				{
					find=true;
					islandCount++;
					setKeyatom(keyAtom);
					uk[actIndex]=keyAtom;	
				}
			}
		}				
		tSearch=false;
		return;
	}
	/**
	 * Used only in nGeneric mode, and only while the current sphere still has an unassigned
	 * acceptor. It picks a donor at distance 1 that is not already recorded in used and lies in
	 * the same island as the current key atom.
	 */
	private int getDonorKeyAtom2(int[]t,int[]used)
	{
		if (!nGeneric) return -1;
		actIndex=-1;
		boolean yes=false;
		for(int j=0;(j<sphereSize)&&(!yes);j++)
		{
			int sa=sAtom[j];
			if ((isAcceptor(sa))&&(IslandIndex[sa]==0)) yes=true;
		}
		if (!yes) return -1;
		for (int i=0;i<t.length;i++)
		{
			int sa=t[i];
			if ((isDonor(sa))&&(di[sa][1]==1)&&(used[i]==-1)&&(IslandIndex[sa]==IslandIndex[actkeyatom]))
			{
				actIndex=i;
				return sa;
			}
		}
		return -1;
	}	
	private boolean isOverlapOccured(int[]t,int[]a)
	{
		for (int i=0;i<atomCount;i++)
		{
			// Only atoms that already belonged to an island before this pass are checked. The
			// first changed atom decides which island absorbs the overlap.
			if (t[i]==0) continue;
			if (a[i]!=t[i]) 
			{
				actOverLapIslanIndex=t[i];
				return true;
			}
		}
		return false;
	}
	private void cleanIslandOverlap(int[]t)
	{
		for(int i=0;i<atomCount;i++)
		{
			// Atoms that were unassigned but taken by the current island move to the overlapped
			// island. Every previously assigned atom gets its old number back.
			if (t[i]==0)
			{
				if (IslandIndex[i]==islandCount)
				{
					IslandIndex[i]=actOverLapIslanIndex;
				}
			}
			else
			{
				if (IslandIndex[i]!=t[i])
				{
					IslandIndex[i]=t[i];
				}
			}
		}
	}
	private boolean isTheSameIsland(int ky)
	{
		if (nGeneric&&isSphereAtom(ky))//nGen mode - donor can be really anything inter island
		{
			return true;
		}
		else return false;
	}
	/**
	 * Unassigned donors are tried first. Only when none is left is an unassigned, H-bearing,
	 * non-carbon acceptor with group property 3200 used as the key atom.
	 */
	private int getDonorKeyAtom(int[]t)//and set actIndex
	{
		actIndex=-1;
		for (int i=0;i<t.length;i++)
		{
			if((isDonor(t[i]))&&(IslandIndex[t[i]]==0)) 
			{
				actIndex=i;
				return t[i];
			}
		}
		if(aCount!=0) 
		{
			int zz=getHeteroKetenAcc();
			if (zz!=-1)
			{
				for (int j=0;j<t.length;j++)
				{
					if (t[j]==actAtomIndx) actIndex=j;
				}
				return zz;
			}
		}
		return -1;
	}
	private void setNGenAraAliCouples()
	{
		if (nGeneric&&(protectAromacity))//collect the acceptors at distance 2 or 4 and put their parents into the island
		{
			int[] z=collectAraAliAcceptors();
			int[][] yy=new int[3][];
			int i=0;
			while(i<z.length)
			{
				int ai=z[i];
				if (!isNGenAbleAttack(ai,getKeyatom(),di[ai][1])) 
				{
					i++;
					continue;
				}
				IslandIndex[ai]=islandCount;
				int child=ai;
				int d=di[child][1]-1;
				int[] y=getAliOrAraParentAtdist(child,d);
				if (y.length==0) 
				{
					i++;
					continue;
				}
				int k=d-1;
				// yy has one row per parent distance minus one. For a distance-4 acceptor, d=3, so
				// its distance-3 parents go to yy[2]. The loop then fills yy[1] with their
				// distance-2 parents and yy[0] with the distance-1 parents. A distance-2 acceptor
				// fills only yy[0] and skips the loop.
				yy[d-1]=new int[y.length];
				for (int t=0;t<yy[d-1].length;t++) yy[d-1][t]=-1;
				for (int j=0;j<y.length;j++)
				{
					yy[d-1][j]=y[j];
					int bi=yy[d-1][j];
					IslandIndex[bi]=islandCount;
				}
				while(k>0)
				{
					for(int r=0;r<yy[k].length;r++)
					{
						child=yy[k][r];
						d=di[child][1]-1;
						y=getAliOrAraParentAtdist(child,d);
						int s;
						// Rows are grown by copying, so parents from several children build up in
						// the same row.
						if (yy[d-1]!=null) s=yy[d-1].length;
						else s=0;
						int L=y.length+s;
						int[]temp=new int[s];
						int ii;
						for (ii=0;ii<s;ii++) temp[ii]=yy[d-1][ii];
						yy[d-1]=new int[L];
						for(int t=0;t<yy[d-1].length;t++) yy[d-1][t]=-1;
						for (ii=0;ii<s;ii++)
						{
							yy[d-1][ii]=temp[ii];
						}
						for (int j=0;j<y.length;j++)
						{
							yy[d-1][j+s]=y[j];
							int bi=yy[d-1][j+s];
							IslandIndex[bi]=islandCount;
						}					
					}
					k--;
				}
				i++;
			}
			z=collectA1(1);
			for (i=0;i<z.length;i++)
			{
				int ai=z[i];
				// An aromatic acceptor that has an aromatic bond (type 4) to an aromatic key atom
				// pulls its whole smallest aromatic ring into the island.
				int ri=charge.getSmallestAraRingIndex(ai);
				if (ri!=-1)
				{
					for (int j=0;j<charge.aAtoms[ri].length;j++)
					{
						int ra=charge.aAtoms[ri][j];
						IslandIndex[ra]=islandCount;
					}
				}
			}
		}
	}
	private void setKeyatom(int k)
	{
		actkeyatom=k;
		return;
	}
	private int getKeyatom()
	{
		return actkeyatom;
	}
	private int[] collectAraAliAcceptors()
	{
		int[] res=collectA4orA2();
		return res;
	}
	private int[] collectA4orA2()
	{
		int[] z=new int[aCount];
		for (int i=0;i<aCount;i++) z[i]=-1;
		int j=0;
		int L=di.length;
		for (int i=0;i<L;i++)
		{
			if ((di[i][1]==4)||(di[i][1]==2))
			{
				if ((protonC[i]!=6)||((protonC[i]==6)&&(forcedA[i])))
				{
					if (isAcceptor(i))
					{
						if (isArA(i))
						{
							z[j]=i;
							j++;
						}
						else
						{
							if (isArA(di[i][2]))
							{
								z[j]=i;j++;
							}
							else
							{
								z[j]=i;j++;
							}
						}
					}
				}
			}
		}
		int[] rr=new int[j];
		for (int i=0;i<j;i++) rr[i]=z[i];
		return rr;
	}
	
	private int[] collectA1(int d)
	{
		int[] z=new int[aCount];
		for (int i=0;i<aCount;i++) z[i]=-1;
		int j=0;
		int L=di.length;
		for (int i=0;i<L;i++)
		{
			if ((di[i][1]==1)&&(protonC[i]!=6))
			{
				if(isAcceptor(i))
				{
					if ((isArA(i))&&(isArA(getKeyatom()))&&(getBond(fMol,i,getKeyatom(),false).getType()==4))
					{
						z[j]=i;
						j++;
					}
				}
			}
		}
		int[] rr=new int[j];
		for (int i=0;i<j;i++) rr[i]=z[i];
		return rr;
	}
	private int[] getAraParentAtdist(int child,int d)
	{
		int L=cHtab[child].length;
		// Room for at most six matching neighbours; a seventh match would run past the array.
		int[]z=new int[]{-1,-1,-1,-1,-1,-1};
		int j=0;
		for (int i=0;i<L;i++)
		{
			int ai=cHtab[child][i];
			if ((ai<atomCount)&&(isArA(ai))&&(di[ai][1]==d)&&((di[child][2]==ai)||(isAraNb(child,ai))))
			{
				z[j]=ai;
				j++;
			}
		}
		int[] rr=new int[j];
		for (int i=0;i<j;i++) rr[i]=z[i];
		return rr;
	}
	private boolean isAraNb(int a1,int a2)
	{
		int L=cHtab[a1].length;
		for (int i=0;i<L;i++)
		{
			int nb=cHtab[a1][i];
			if ((nb<atomCount)&&(nb==a2))
			{
				if (isArA(a2))
				{
					if(getBond(fMol,nb,a1,false).getType()==4) return true;
				}
			}
		}
		return false;
	}
	private int[] getAliOrAraParentAtdist(int child,int d)//returns the aromatic & aliphatic parents
	{
		int L=cHtab[child].length;
		// Room for at most six matching neighbours; a seventh match would run past the array.
		int[]z=new int[]{-1,-1,-1,-1,-1,-1};
		int j=0;
		for (int i=0;i<L;i++)
		{
			int ai=cHtab[child][i];
			if ((ai<atomCount)&&(di[ai][1]==d))
			{
				if ((di[child][2]==ai)||((isAraNb(child,ai)&&isArA(ai))))//the parent, or an aromatic neighbour at the same distance
				{
					z[j]=ai;
					j++;
				}
			}
		}
		int[] rr=new int[j];
		for (int i=0;i<j;i++) rr[i]=z[i];
		return rr;
	}
	private boolean isOddAra(int ai)
	{
		// With no odd aromatic list, no atom counts as odd aromatic.
		if (oddAra==null) return false;
		if (oddAra.length==0) return false;
		for (int i=0;i<oddAra.length;i++)
		{
			if (oddAra[i]==ai) return true;
		}
		return false;
	}

	private void clearFalseAraIslands()
	{
		int ind=0;
		int[]used=new int[atomCount];
		for (int i=0;i<atomCount;i++)
		{
			if ((isArA(i))&&(used[i]==0))
			{
				ind=charge.getLargestAraRingIndex(i);
				if (ind!=-1)
				{
					int c=0;
					for (int j=0;j<charge.aAtoms[ind].length;j++)
					{
						int a=charge.aAtoms[ind][j];
						used[a]=1;
						if (isExAraAtom(a)) c++;
					}
					// If every atom of the largest aromatic ring is an excluded aromatic atom, the
					// ring is dropped from the exclusion list. used keeps each ring atom from
					// being checked again.
					if (c==charge.aAtoms[ind].length) excludeAraRing(ind);
				}
			}
		}
	}
	private void excludeAraRing(int ind)
	{
		for (int j=0;j<charge.aAtoms[ind].length;j++)
		{
			int a=charge.aAtoms[ind][j];
			// getExAraIndx cannot return -1 here, because the caller has checked that every ring
			// atom is in exAra. The slot is cleared, not removed, so exclAra is unchanged.
			exAra[getExAraIndx(a)]=-1;
		}
	}
	private void createDataSgroups()//creates a data Sgroup for each island holding its bonding electron, D and T counts
	{
		int hd=0;
		int ht=0;
		int[] hType=new int[10];
		for (int i=0;i<islandCount;i++)
		{
			// Island numbers start at 1; 0 and -1 are never islands.
			MolAtom[]a=getIslandMolAtoms(i+1);
			DataSgroup dsg=new DataSgroup(oMol);
			hd=0;
			ht=0;
			for (int j=0;j<a.length;j++)
			{
				oMol.setSgroupParent(a[j],dsg,true);
				int indx=oMol.indexOf(a[j]);
				if (isDonor(indx)||isAcceptor(indx)||(initExpHCount[indx]!=0))
				{
					hType=getExpHDTCountTypes(initExpHCount[indx]);
					hd+=hType[1]+hType[4];
					ht+=hType[0]+hType[5];
					removeIsotopeHydrogens(hType,indx);
				}
			}
			dsg.setFieldName("BEC");
			String be=String.valueOf(getBondingElectronCount(i+1));
			// The data reads like "6e1D0T", meaning 6 bonding electrons, 1 D and 0 T.
			be=be+"e"+String.valueOf(hd)+"D"+String.valueOf(ht)+"T";
			dsg.setData(be);
		}
		// These run once, after every island has its Sgroup and all hydrogen counts have been
		// read.
		setAnyBondType();
		chgBack();
		setExplicitHydrogens(oMol,-1);
	}
	private void removeIsotopeHydrogens(int[]hType,int aindx)
	{
		// initExpHCount packs several hydrogen counts into one int, with hType[0], [1], [4] and
		// [5] weighted 1, 10, 10000 and 100000. Subtracting them removes exactly those digits,
		// e.g. hType[0]=2 and hType[1]=1 lower the value by 12.
		initExpHCount[aindx]+=(-100000*hType[5]-10000*hType[4]-10*hType[1]-hType[0]);
	}
	private int getBondingElectronCount(int rIndex)
	{
		int sing=0;
		int doub=0;
		int trip=0;
		int kInc=0;//increment according to the Kekkule algorithm
		int islandAraCount=getIslandAraCount(rIndex);
		araExoDbCount=0;
		araExoSgCount=0;
		for (int aind=0;aind<atomCount;aind++)
		{
			if (IslandIndex[aind]==rIndex)
			{
				for (int kk=0;kk<cHtab[aind].length;kk++)//singly, doubly, triply bonded atoms are under (=part of) the islands?
				{
					int nb=cHtab[aind][kk];
					if ((nb<atomCount)&&(IslandIndex[nb]==rIndex))
					{
						// Each bond between two atoms of the island is reached once from each end
						// atom, so sing, doub and trip see it from both sides.
						int bt=getBond(nb,aind).getType();
						if (isElectronCountContributor(nb,aind,rIndex))
						{
							switch(bt)
							{
								case 1:
									sing++;
									break;
								case 2:
									doub++;
									break;
								case 3:
									trip++;
									break;
							}
						}
					}
				}

			}
		}
		kInc=0;
		kInc=3*islandAraCount;
		// Three electrons per aromatic island atom, corrected by the counters set in
		// getIslandAraCount. That is why getIslandAraCount must run before this line.
		kInc=kInc-getIslandAraXCount()-getIslandAraCplusCount()+getIslandAraCrossCount()+2*getIslandAraExoDbCount()+getIslandAraExoSgCount()-getIslandAraTXCount()-getIslandAraJumperCarbonCount();
		int sumE=(kInc+sing+2*doub+3*trip);
		// The electron count is forced even by rounding an odd sum down, e.g. 7 becomes 6.
		if(isOddNumber(sumE)) sumE--;//the electron count is kept even
		return sumE;
	}
	private int getIslandAraCount(int rIndex)
	{
		int c=0;
		int ac=oMol.getAtomCount();
		int araX=0;
		int araCp=0;
		int araCr=0;
		int araTX=0;
		int araJC=0;
		int chg=0;
		int pc=0;
		for (int i=0;i<ac;i++)
		{
			if ((isArA(i))&&(IslandIndex[i]==rIndex))
			{
				c++;
				// Aromatic atoms without an exact double bond are counted by charge and element.
				// Non-carbon atoms and carbanions count as araX, and carbocations count as araCp.
				// Carbanions with three island neighbours are also counted as crossings, and those
				// with one island neighbour as jumpers.
				if (!isDBondedExactly(i))
				{
					chg=oMol.getAtom(i).getCharge();
					pc=oMol.getAtom(i).getAtno();
					if (pc!=6)
					{
						araX++;
						if (isTerminalAraX(i,rIndex))
						{
							araTX++;
						}

					}
					else
					{
						if ((pc==6)&&(chg==-1))
						{
							araX++;
							int t=getIslandNbCount(i,rIndex);
							if (t==3) araCr++;
							if (t==1) araJC++;
						}
						else
						{
							if ((pc==6)&&(chg==1)) 
							{
								araCp++;
							}
						}
					}
				}
				else
				{
					int y=getIslandNbCount(i,rIndex);
					if (y==3) araCr++;
					else
					{
						if (y==1) araTX++;
					}
				}
			}
		}
		setIslandAraXCount(araX);
		setIslandAraTXCount(araTX);
		setIslandAraCplusCount(araCp);
		setIslandAraCrossCount(araCr);
		setIslandAraJumperCarbonCount(araJC);
		return c;
	}
	private boolean isTerminalAraX(int ai,int rIndex)
	{
		if (getIslandNbCount(ai,rIndex)==1) return true;
		return false;
	}
	
	private int getIslandNbCount(int ai,int rIndex)
	{
		int nb;
		int ac=oMol.getAtomCount();
		int v=0;
		for (int i=0;i<cHtab[ai].length;i++)
		{
			nb=cHtab[ai][i];
			if ((nb<ac)&&(IslandIndex[nb]==rIndex))
			{
				v++;
			}
		}
		return v;
	}
	private void printKekkuleBookkeeping(int iac,int sing,int doub,int trip)
	{
		System.err.println("ARA Count = "+iac);
		int kInc=3*iac;
		System.err.println("3times ara count = "+kInc);
		System.err.println("SINGLE BOND INC. (R-R)="+sing);
		System.err.println("DOUBLE BOND INC. (R=R) ="+2*doub);
		System.err.println("TRIPLE BOND INC. (RR) ="+3*trip);
		System.err.println("ARAX (-LP)= -"+araXCount);
		System.err.println("ARATX INC.= -"+araTXCount);
		System.err.println("ARACP= -"+araCpCount);
		System.err.println("EXO.DB.COUNT (ARA=R) INC.= "+araExoDbCount);
		System.err.println("ARA4= "+araCrCount);
		System.err.println("EXO.SG.COUNT (ARA - R) INC.= "+araExoSgCount/2);
		System.err.println("ARA JUMPER COUNT INC.= "+araJCCount);
	}
	private void setIslandAraCrossCount(int araCr) {araCrCount=araCr;}
	private void setIslandAraXCount(int araX) {araXCount=araX;}
	private void setIslandAraTXCount(int araTX) {araTXCount=araTX;}
	private void setIslandAraJumperCarbonCount(int araJC){araJCCount=araJC;}
	private int getIslandAraJumperCarbonCount() {return araJCCount;}
	private int getIslandAraXCount() {return araXCount;}
	private void setIslandAraCplusCount(int araCp) {araCpCount=araCp;}
	private int getIslandAraCplusCount() {return araCpCount;}
	private int getIslandAraCrossCount() {return araCrCount;}
	/**
	 * Both exo getters return half of the raw counter, and kInc uses these halved values.
	 */
	private int getIslandAraExoDbCount() {return araExoDbCount/2;}
	private int getIslandAraExoSgCount() {return araExoSgCount/2;}
	private int getIslandAraTXCount() {return araTXCount;}

}
