/*
 * Holds the root node that VPTreeBuilder builds and searches from.
 */
package com.zoho.sheet2app.dc.dedup.distance;

public class VPTree {

	private Node root; 

	public void setRoot(Node temp) {
		this.root = temp; 
	}

	public Node getRoot() {
		return this.root;
	}

}
