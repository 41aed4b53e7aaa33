/*
 * Holds one vantage-point tree node: a column value with its row id, the median distance that
 * splits its subtrees, and its two children.
 */
package com.zoho.sheet2app.dc.dedup.distance;

public class Node {

	private Node left = null;
	private Node right = null;
	private String value;
	/**
	 * Split distance from this vantage point; getRanges searches left below it and right above it,
	 * and a single-node range stores zero.
	 */
	private double median;
	private int index;
	/**
	 * Distance to the vantage point currently being split, overwritten at each level of the build.
	 */
	private double dist;

	public Node(String val, int rowId){
		this.value = val;
		this.index = rowId;
	}

	public String getValue() {
		return value; 
	}

	public int getIndex() {
		return index; 
	}

	public String toString() {
		return "val " + value + " id " + Integer.toString(index) + " median " + median;

	}

	public void setMedian(double median) {
		this.median = median; 
	}

	public double getMedian() {
		return this.median; 
	}

	public void setLeft(Node temp) {
		this.left = temp; 
	}

	public Node getLeft() {
		return this.left; 
	}

	public void setRight(Node temp) {
		this.right = temp;
	}

	public Node getRight() {
		return this.right; 
	}

	public void setDist(double temp){
		this.dist = temp;
	}

	public double getDist(){
		return this.dist;
	}
}
