/*
 * Holds one chart entry, a text label and a float value, both set only in the constructor.
 */
package com.tallavia.emdadkeshavarz.Weather;

public class DataPoint
{
	private String label;
	private float value;
	
	public DataPoint(String label, float value) {
		this.label = label;
		this.value = value;
	}
	
	public String getLabel() {
		return label;
	}
	
	public float getValue() {
		return value;
	}
}
