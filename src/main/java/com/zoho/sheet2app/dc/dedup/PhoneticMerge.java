package com.zoho.sheet2app.dc.dedup;

import com.zoho.sheet2app.dc.dedup.responseUtils.Graph;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

/**
 * Turns the scored candidates from the phonetic trie into final groups of row ids. normalize
 * divides each candidate's score by its row count. merge then either keeps a candidate whole or
 * links its rows in a Graph, whose DFSStart result supplies the remaining groups. normalize must
 * run first, because merge reads the variance it sets.
 */
public class PhoneticMerge {

    /* Converting PhoneticResponseObject to an Arraylist with calculated Variance 
     into the PhoneticResponseObject objects
     */
    public static ArrayList<PhoneticResponseObject> normalize(Set<PhoneticResponseObject> input) {
        ArrayList<PhoneticResponseObject> normalized = new ArrayList<>();
        Iterator<PhoneticResponseObject> iter = input.iterator();
        while (iter.hasNext()) {
            PhoneticResponseObject temp = iter.next();
            int size = temp.getSize();
            int score = temp.getScore();
            if (size > 0) {
                // Average score per row, e.g. score 8 over 4 rows gives 2.0; candidates with no
                // rows are dropped, so the division never sees zero.
                double variance = (double) score / (size);
                temp.setVariance(variance);
                normalized.add(temp);
            }
        }

        return normalized;
    }

    /* Merging the computed Phonetic Response Object*/
    public static Set<TreeSet<Integer>> merge(ArrayList<PhoneticResponseObject> input, double threshold, boolean smartMerge) {
        Graph graph = new Graph(input.size() * 2);
        Set<TreeSet<Integer>> output = new HashSet<>();
        Set<Integer> added = new HashSet<>();
        for (int i = 0; i < input.size(); i++) {
            PhoneticResponseObject obj = input.get(i);
            double variance = obj.getVariance();
            TreeSet<Integer> rowIds = obj.getIndices();
            //for smart merge==true
            if (smartMerge) {
                // A candidate above the threshold is emitted as its own group and is never linked
                // to others. One at or below it has every pair of its rows, self pairs included,
                // joined in the graph, so candidates that share a row become connected.
                if (variance > threshold) {
                    output.add(rowIds);
                } else {
                    Iterator<Integer> outerIter = rowIds.iterator();
                    while (outerIter.hasNext()) {
                        int u = outerIter.next();
                        Iterator<Integer> innerIter = rowIds.iterator();
                        while (innerIter.hasNext()) {
                            int v = innerIter.next();
                            graph.addEdge(u, v);
                        }
                    }
                    added.add(i);
                }
            } else {
                //for smart merge==false
                Iterator<Integer> outerIter = rowIds.iterator();
                while (outerIter.hasNext()) {
                    int u = outerIter.next();
                    Iterator<Integer> innerIter = rowIds.iterator();
                    while (innerIter.hasNext()) {
                        int v = innerIter.next();
                        graph.addEdge(u, v);
                    }
                }
            }
        }
        //collecting the groups of ids into a set
        output.addAll(graph.DFSStart());
        return output;
    }

}
