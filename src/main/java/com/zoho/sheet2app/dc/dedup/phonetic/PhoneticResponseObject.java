/*
 * Carries one candidate cluster as a growing union of row indices and an integer score.
 * PhoneticResponseObjectUtils.normalize later sets the variance field to score divided by the
 * index count.
 */
package com.zoho.sheet2app.dc.dedup.phonetic;

import java.util.TreeSet;

public class PhoneticResponseObject {
	private int score = 0;
	private double variance;
	private TreeSet<Integer> indices = new TreeSet<Integer>();	
	
	public void setScore(int x){		
		this.score = x;
	}
	public void addToIndices(TreeSet<Integer> values){
		this.indices.addAll(values);
	}
	public int getScore(){
		return this.score;
	}
	/**
	 * Returns the live set, so callers that add to it change this object.
	 */
	public TreeSet<Integer> getIndices(){
		return this.indices;
	}
	
	public void setVariance(double x){
		this.variance = x;
	}
	public double getVariance(){
		return this.variance;		
	}
	
	public String toString(){
		return this.indices.toString()+"  score:: "+this.score+"  variance :: "+this.variance;
	}
	
	/**
	 * The class does not implement Comparable, so this ordering is not applied by sorted
	 * collections. The method returns 0 only for equal index sets and 1 otherwise.
	 */
	public int compareTo(Object o){		
		PhoneticResponseObject temp = (PhoneticResponseObject)o;
		if(this.indices.equals(temp.indices))
			return 0;
		else return 1;
	}
	
	public int getSize(){
		return indices.size();
	}
	
	public void addToScore(int x){
		this.score += x;
	}
}
