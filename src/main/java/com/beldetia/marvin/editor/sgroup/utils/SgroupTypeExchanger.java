/*
 * Converts between integer S-group type codes and SgroupType values in both directions, using one
 * fixed table of seventeen pairs that covers every code from 0 to 16 and that both getType
 * overloads mirror. Because the two tables match, a code or type in the table comes back unchanged
 * after a round trip. The int overload returns null for any code outside 0 to 16, and the
 * SgroupType overload returns -1 for any type not in the table.
 */
package com.beldetia.marvin.editor.sgroup.utils;

import beldetia.struc.SgroupType;

public class SgroupTypeExchanger {
	
	/**
	 * Each code has its own if, so the order of the tests does not change the result; for example,
	 * 14 yields MULTICENTER and 20 yields null.
	 */
	public static SgroupType getType(int type){
		if(type == 16){
			return SgroupType.AMINOACID;
		}
		if(type == 11){
			return SgroupType.ANY;
		}
		if(type == 13){
			return SgroupType.COMPONENT;
		}
		if(type == 5){
			return SgroupType.COPOLYMER;
		}
		if(type == 6){
			return SgroupType.CROSSLINK;
		}
		if(type == 10){
			return SgroupType.DATA;
		}
		if(type == 9){
			return SgroupType.FORMULATION;
		}
		if(type == 12){
			return SgroupType.GENERIC;
		}
		if(type == 15){
			return SgroupType.GRAFT;
		}
		if(type == 4){
			return SgroupType.MER;
		}
		if(type == 8){
			return SgroupType.MIXTURE;
		}
		if(type == 7){
			return SgroupType.MODIFICATION;
		}
		if(type == 3){
			return SgroupType.MONOMER;
		}
		if(type == 14){
			return SgroupType.MULTICENTER;
		}
		if(type == 1){
			return SgroupType.MULTIPLE;
		}
		if(type == 2){
			return SgroupType.SRU;
		}
		if(type == 0){
			return SgroupType.SUPERATOM;
		}
		return null;
	}
	
	
	/**
	 * Types are compared with ==, so a null argument matches no branch and yields -1.
	 */
	public static int getType(SgroupType type){
		if(type == SgroupType.AMINOACID){
			return 16;
		}
		if(type == SgroupType.ANY){
			return 11;
		}
		if(type == SgroupType.COMPONENT){
			return 13;
		}
		if(type == SgroupType.COPOLYMER){
			return 5;
		}
		if(type == SgroupType.CROSSLINK){
			return 6;
		}
		if(type == SgroupType.DATA){
			return 10;
		}
		if(type == SgroupType.FORMULATION){
			return 9;
		}
		if(type == SgroupType.GENERIC){
			return 12;
		}
		if(type == SgroupType.GRAFT){
			return 15;
		}
		if(type == SgroupType.MER){
			return 4;
		}
		if(type == SgroupType.MIXTURE){
			return 8;
		}
		if(type == SgroupType.MODIFICATION){
			return 7;
		}
		if(type == SgroupType.MONOMER){
			return 3;
		}
		if(type == SgroupType.MULTICENTER){
			return 14;
		}
		if(type == SgroupType.MULTIPLE){
			return 1;
		}
		if(type == SgroupType.SRU){
			return 2;
		}
		if(type == SgroupType.SUPERATOM){
			return 0;
		}
		return -1;
	}
	
}
