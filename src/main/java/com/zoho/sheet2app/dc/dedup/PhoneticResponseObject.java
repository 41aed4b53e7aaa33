package com.zoho.sheet2app.dc.dedup;

import java.util.TreeSet;

/**
 * One candidate duplicate group: the union of row ids collected from trie nodes, the summed score
 * of those nodes, and the variance that PhoneticMerge.normalize sets as score divided by row
 * count.
 */
public class PhoneticResponseObject {

    /**
     * Sum of the getVariance values of the trie nodes that fed this candidate.
     */
    private int score = 0;
    private double variance;
    private TreeSet<Integer> indices = new TreeSet<>();

    //Setters
    public void setScore(int x) {
        this.score = x;
    }

    /**
     * Ids already present are kept once, so getSize counts distinct rows.
     */
    public void addToIndices(TreeSet<Integer> values) {
        this.indices.addAll(values);
    }

    //Getters
    public int getScore() {
        return this.score;
    }

    public TreeSet<Integer> getIndices() {
        return this.indices;
    }

    public void setVariance(double x) {
        this.variance = x;
    }

    public double getVariance() {
        return this.variance;
    }

    @Override
    public String toString() {
        return this.indices.toString() + "  score:: " + this.score + "  variance :: " + this.variance;
    }

    /**
     * Returns 0 only when both hold the same row ids, and 1 otherwise; the class does not
     * implement Comparable.
     */
    public int compareTo(Object o) {
        PhoneticResponseObject temp = (PhoneticResponseObject) o;
        if (this.indices.equals(temp.indices)) {
            return 0;
        } else {
            return 1;
        }
    }

    //Finding the size of the indices
    public int getSize() {
        return this.indices.size();
    }

    public void addToScore(int x) {
        this.score += x;
    }
}
