package com.example.essentialsplus.helpers;

import java.util.Comparator;
import java.util.TreeSet;
import java.util.stream.Collectors;

/** Gemstone Crab alerts; this build holds only the threshold rules. */
public class GemstoneCrabHelper
{
	/**
	 * whole percentages 1..100 separated by commas (spaces allowed), duplicates dropped, highest first;
	 * null when nothing is entered or any part is not such a number
	 */
	public static String normalizeThresholds(String input)
	{
		TreeSet<Integer> thresholds = new TreeSet<>(Comparator.reverseOrder());
		for (String part : input.split(","))
		{
			String value = part.trim();
			if (!value.matches("\\d{1,3}") || Integer.parseInt(value) < 1 || Integer.parseInt(value) > 100)
			{
				return null;
			}
			thresholds.add(Integer.parseInt(value));
		}
		return thresholds.stream().map(String::valueOf).collect(Collectors.joining(","));
	}
}
