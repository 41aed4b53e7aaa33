/*
 * Enumerates every r-element subset of a list of strings, or of the indices 0 to n-1 written as
 * strings, by recursive backtracking. Each subset is stored as a HashSet, so orderings and
 * repeated values collapse into one entry.
 */
package com.zoho.sheet2app.dc.normalization.combinationGenerator;

import java.util.ArrayList;
import java.util.HashSet;

public class CombinationGenerator {  
    /**
     * This set is kept between calls, so a second call on the same instance also returns the
     * earlier subsets. SearchSpacePruner makes a fresh instance for each size.
     */
    private  HashSet<HashSet<String>> combinations;    
    public CombinationGenerator() {
        combinations  = new HashSet <  HashSet< String > >();
    }
    private ArrayList<String> list = new ArrayList<>();
    public HashSet<HashSet<String>> getCombinations(ArrayList<String>values,  int r) {
        list=values;
        getCombo( list.size(), r, 0, new ArrayList<String>());
        return combinations;
    }
    
    // Without a value list, the index itself is used as the value
    private String getValue(int index){
        if(list.size()==0){
            return Integer.toString(index);
        }
        return list.get(index);
    } 
    public HashSet<HashSet<String>> getCombinations(int n, int r) { 
        getCombo(n, r, 0, new ArrayList<String>());
        return combinations;
    }

    /**
     * For example, values A,B,C with len 2 give {A,B}, {A,C} and {B,C}, and len 0 stores one empty
     * set.
     */
    private void getCombo(int n, int len, int start, ArrayList<String> data){
        if (data.size() == len) {
            HashSet<String> newSet = new HashSet<String>();
            newSet.addAll(data);
            combinations.add(newSet);
        }
      for (int i = start; i < n; i++) { 
         data.add(getValue(i));
         getCombo(n, len, i + 1, data);
         data.remove(data.size()-1);
      }
    }    
}
