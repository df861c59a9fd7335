/*
 * Enumerates unit systems (Metric, Imperial), individual units, and Undefined.
 */
package com.tallavik.synapsesdk;

public enum FitnessUnit 
{
	Undefined,
	Metric,
	Imperial,
	FEET,
	CM,
	POUNDS,
	STONE,
	KG
}
