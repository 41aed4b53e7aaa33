/*
 * Builds one-way links from addEdge calls and groups them by depth-first search from each node
 * that has outgoing links. The visited map is shared: addEdge sets entries to false and dfs sets
 * them to true. Nothing resets it, so a second DFSStart call returns an empty set. A node reached
 * only by incoming links joins a group but is never explored.
 */
package com.zoho.sheet2app.dc.dedup.responseUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Adjacency lists over row ids. DFSStart returns the connected components as sorted sets.
 */
public class Graph {
    int size;
    HashMap<Integer,HashSet<Integer>> edges = new HashMap<Integer,HashSet<Integer>>();
    HashMap<Integer,Boolean> visited = new HashMap<Integer,Boolean>();
    public Graph(int n){
        this.edges = new HashMap<Integer,HashSet<Integer>>(n);
        
    }
    /**
     * Only v is added to u's set, so a link back from v to u needs addEdge(v, u) as well.
     * Repeating a pair keeps a single link.
     */
    public void addEdge(int u, int v){
        if(this.edges.containsKey(u))
        {
            this.edges.get(u).add(v);
        }
        else
        {
            HashSet<Integer> newEdge = new HashSet<Integer>();
            newEdge.add(v);
            this.edges.put(u,newEdge);
            // visited has entries only for nodes given outgoing edges.
            this.visited.put(u, false);
        }
    }
    public Set<TreeSet<Integer>> DFSStart()
    {
        Set<TreeSet<Integer>> result = new HashSet<TreeSet<Integer>>();
        this.size = this.edges.size();
        Set<Map.Entry<Integer,HashSet<Integer>>> nodes = this.edges.entrySet();
        Iterator<Map.Entry<Integer,HashSet<Integer>>> iter = nodes.iterator();        
        while(iter.hasNext())
        {
            Map.Entry<Integer,HashSet<Integer>> entry = (Map.Entry<Integer,HashSet<Integer>>) iter.next();
            int id = entry.getKey();
            // Each unvisited node with edges starts a new component.
            if(!(this.visited.get(id))){
                TreeSet<Integer> stepResult = new TreeSet<Integer>();
                dfs(id, stepResult);
                result.add(stepResult);
            }
        }
        return result;        
    }
    
    /**
     * Recursive, so depth grows with the length of a path through the component.
     */
    private void dfs(int key, TreeSet<Integer> result)
    {
        this.visited.put(key, true);
        result.add(key);
        HashSet<Integer> adj = this.edges.get(key);
        Iterator<Integer> iter = adj.iterator();
        while(iter.hasNext())
        {
            int id = ((Integer)iter.next()).intValue();
            // Checking edges first avoids unboxing a null from visited, which has no entry for
            // nodes without outgoing links.
            if(this.edges.containsKey(id)){
                if(!(this.visited.get(id))){
                    dfs(id, result);
                }
            }
            else{
                // Such nodes are never marked visited, so one can appear in several groups.
                result.add(id);
            }
        }
    }
}
