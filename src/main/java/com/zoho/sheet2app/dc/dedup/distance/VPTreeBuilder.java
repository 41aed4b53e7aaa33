package com.zoho.sheet2app.dc.dedup.distance;

import com.zoho.sheet2app.dc.ClusterType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

public class VPTreeBuilder {
	
	private static final Logger LOGGER = Logger.getLogger(VPTreeBuilder.class.getName());
	
	/**
	 * Reordered in place while building. Subtrees are index ranges into this list.
	 */
	ArrayList<Node> nodes = new ArrayList<Node>();
	VPTree vpTree;
	ArrayList<Set<Integer>> val = new ArrayList<Set<Integer>>();
	
	DistanceObjBuilder distance;
	
	VPTreeBuilder(ClusterType dist) {
		vpTree = new VPTree();
		try {
			// If the distance class cannot be loaded, distance stays null and the failure is only
			// logged.
			distance = new DistanceObjBuilder(dist);
		}
		catch (Exception e) {
    		LOGGER.log(Level.INFO, "Distance clustering failed", e);
		}
	}

	/*add nodes to the builder*/
	public void populateTree(int rowId, String value) {
		nodes.add(new Node(value, rowId));
	}
	
	/*get the number of nodes of the builder*/
	public int getTreeSize(){
		return nodes.size();
	}

	/*call createnode from here to build the tree*/
	public void buildTree() throws InterruptedException {
		// An empty builder gives a null root, because i equals nodes.size().
		Node temp = createNode(0, nodes.size());
		vpTree.setRoot(temp);
	}

	/*create individual nodes*/
	public Node createNode(int i, int j) throws InterruptedException {

		if(Thread.currentThread().isInterrupted())
			throw new InterruptedException();

		if (i == nodes.size()) {
			return null;
		}

		if (i == j) {
			nodes.get(i).setMedian(0); 
			return nodes.get(i); 
		}

		else if (i >= j)
			return null;

		Node root = nodes.get(i);

		// The first node of the range is always the vantage point. Only the nodes after it get a
		// distance.
		calculateDistance(root, nodes, i, j);

		// subList is a view, so sorting it reorders nodes itself.
		orderDistances(nodes.subList((i + 1), j), i, j);

		root.setMedian(calculateMedian(nodes, i, j));

		// The search for the split starts past the middle. If no node beyond the median is found,
		// t ends at j and all nodes after the vantage point go to the left.
		int middle = (int) (j - i) / 2;
		int t = 0;

		for (t = i + middle + 1; t < j; t++) {

			if (nodes.get(t).getDist() > root.getMedian()) {
				root.setLeft(createNode(i + 1, t));
				break;
			}

		}

		if (t == j)
			root.setLeft(createNode(i + 1, j));

		root.setRight(createNode(t, j));

		return root;

	}

	/*calculate the median of values*/
	public double calculateMedian(ArrayList<Node> nodes, int i, int j) {

		double median; // result that is returned
		int delta = j - i; // number of elements in the range
		int middle = delta / 2; // offset of the middle element

		if (delta % 2 == 0) { // even range: the middle element is taken as is
			// For example, i=0 and j=6 give delta 6, so the value is the distance at index 3.
			median = nodes.get(i + middle).getDist();
		}

		else if (middle == 0 && j < nodes.size()) {
			median = (nodes.get(i).getDist() + nodes.get(j).getDist()) / 2.0;
		}

		else if (middle == 0) {
			median = (nodes.get(i).getDist() + nodes.get(j - 1).getDist()) / 2.0;
		}

		else {
			// For example, i=2 and j=7 give middle 2, so the value is the average of the distances
			// at indexes 4 and 5.
			median = (nodes.get(i + middle).getDist() + nodes.get(i + middle + 1).getDist()) / 2.0;
		}

		return median;
	}

	/**
	 * Swaps root, if it lies after i and before j, with the node at i. The list size is unchanged.
	 */
	public void fixVantagePoint(Node root, ArrayList<Node> nodesArr, int i, int j) {
		for (int t = (i + 1); t < j; t++) {
			if (nodesArr.get(t) == root) {
				Node temp = nodesArr.get(t);
				nodesArr.add(t, nodesArr.get(i));
				nodesArr.remove(t+1);
				nodesArr.remove(i);
				nodesArr.add(i, temp); 
				break; 
			}
		}

	}

	// stores on every node after begin, up to end, its distance from the
	// vantage point root
	public void calculateDistance(Node root, ArrayList<Node> nodeArr, int begin, int end) {
		for (int i = begin + 1; i < end; i++) {
			try {
				nodeArr.get(i).setDist(getDistanceForNodes(root, nodeArr.get(i)));
			} catch (Exception e) {
				LOGGER.log(Level.INFO, "Distance operation failed", e);
			} 
		}
	}

	public Double getDistanceForNodes(Node temp1, Node temp2) {
		return getDistanceValue(temp1.getValue(), temp2.getValue());
	}

	@SuppressWarnings("unchecked")
	public void orderDistances(@SuppressWarnings("rawtypes") List list, int begin, int end) {
		try {
			Collections.sort(list, new Comparator() {
				public int compare(Object o1, Object o2) {
					double x1 = ((Node) o1).getDist();
					double x2 = ((Node) o2).getDist();
					if (x1 < x2) {
						return -1;
					} else if (x1 == x2) {
						return 0;
					} else {
						return 1;
					}
				}
			});
		} catch (Exception e) {
		}
	}

	public ArrayList<TreeSet<Integer>> getCluster(double radius) throws InterruptedException {
		ArrayList<TreeSet<Integer>> values = new ArrayList<TreeSet<Integer>>();
		Node root = vpTree.getRoot();
		for (Node n : nodes) {
			
			if(Thread.currentThread().isInterrupted())
				throw new InterruptedException();
				
			
			TreeSet<Integer> results = new TreeSet<Integer>();
			// The root is never a query. A set is kept only with more than one row id, so the same
			// group can come back once for each member.
			if (n != root) {
				getRanges(n, radius, root, results);
			}
			
			if (results.size() > 1) 
				values.add(results);
		}

		return values;
	}

	Double getDistanceValue(String temp1, String temp2) {
		
		return (double) this.distance.getDistance(temp1, temp2);
	}

	public void getRanges(Node node1, double radius, Node root, Set<Integer> result) {

		if (root.getValue() != null) {
			double dist = getDistanceForNodes(node1, root);

			if (dist < radius) {
				result.add(root.getIndex());
			}

			// If the search ball lies inside the median, only the left is searched; if it lies
			// outside, only the right. For example, dist 0.1, radius 0.1 and median 0.5 go left
			// only.
			if (dist + radius < root.getMedian() && root.getLeft() != null)
				getRanges(node1, radius, root.getLeft(), result);

			else if (dist - radius > root.getMedian() && root.getRight() != null)
				getRanges(node1, radius, root.getRight(), result);

			else {
				if (root.getLeft() != null)
					getRanges(node1, radius, root.getLeft(), result);

				if (root.getRight() != null)
					getRanges(node1, radius, root.getRight(), result);
			}
		}
	}

}
