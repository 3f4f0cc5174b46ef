/*
 * Produces pseudo-random integers from one int state that each call scrambles with six shift, add
 * and xor steps; sharedRandom creates one clock-seeded instance on first use and returns it
 * afterwards.
 */
package com.dorrefen.bk.map;

import java.util.Calendar;

public class BKRandom {
	public static BKRandom myInstance = null;
	private int seed;
	
	public BKRandom(){
		// The seed is the current time in milliseconds times 1000; setSeed keeps only its low 32
		// bits.
		setSeed(Calendar.getInstance().getTimeInMillis() * 1000L);
	}
	
	/**
	 * Singleton implementation. Lazy instantiation
	 * @return Shared instance of BKrandom class.
	 */
	public static BKRandom sharedRandom(){
		
		if (myInstance == null){
			myInstance = new BKRandom();
		}
		return myInstance;
	}
	
	
	public void setSeed(long aSeed){
		this.seed = (int)aSeed;
	}
	
	public int next(int bits){
		this.seed += 2127912214 + (this.seed << 12) & 0xFFFFFFFF;
		this.seed ^= -949894596 ^ this.seed >> 19 & 0xFFFFFFFF;
		this.seed += 374761393 + (this.seed << 5) & 0xFFFFFFFF;
		this.seed = this.seed - 744332180 ^ this.seed << 9 & 0xFFFFFFFF;
		this.seed += -42973499 + (this.seed << 3) & 0xFFFFFFFF;
		this.seed ^= -1252372727 ^ this.seed >> 16 & 0xFFFFFFFF; 
		return (this.seed & 2147483647) >>> 32 - bits;
	}
	
	public int nextInt(int n){
		// next(32) is never negative, so for positive n the remainder lies in 0 to n-1; an n of 0
		// throws ArithmeticException.
		return next(32) % n;
	}
}
