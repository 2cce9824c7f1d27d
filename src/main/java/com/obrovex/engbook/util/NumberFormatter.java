/*
 * Turns positive integers into spreadsheet-style letter labels and into Roman numerals.
 */
package com.obrovex.engbook.util;

import java.util.TreeMap;

public class NumberFormatter {

	private static final TreeMap<Integer, String> romanSymbols = new TreeMap<>();

	static {
		romanSymbols.put(1000, "M");
		romanSymbols.put(900, "CM");
		romanSymbols.put(500, "D");
		romanSymbols.put(400, "CD");
		romanSymbols.put(100, "C");
		romanSymbols.put(90, "XC");
		romanSymbols.put(50, "L");
		romanSymbols.put(40, "XL");
		romanSymbols.put(10, "X");
		romanSymbols.put(9, "IX");
		romanSymbols.put(5, "V");
		romanSymbols.put(4, "IV");
		romanSymbols.put(1, "I");
	}

	public static final String toLetters(int number){
		StringBuilder sb = new StringBuilder();
		// Bijective base 26: the decrement on each round makes 1 give A, 26 give Z and 28 give AB,
		// while zero or less gives an empty string.
		number--;
		while(number >= 0){
			sb.append((char) ((number % 26) + 'A'));
			number /= 26;
			number--;
		}

		return sb.reverse().toString();
	}

	public static final String toRoman(int number) {
		// Greedily takes the largest symbol not above number, so 1994 gives M, CM, XC, IV. Below
		// 1, floorKey yields null and unboxing it throws.
		int floorKey = romanSymbols.floorKey(number);
		if (number == floorKey) {
			return romanSymbols.get(number);
		}
		return romanSymbols.get(floorKey) + toRoman(number - floorKey);
	}
}
