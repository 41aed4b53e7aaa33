package com.zoho.sheet2app.jep.v320;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class FunctionTable implements JepComponent {

    private static final long serialVersionUID = 1L;
    /**
     * The symbol table (map).
     */
    protected Map<String, PostfixMathCommandI> table = new HashMap<String, PostfixMathCommandI>();


    public FunctionTable() {
    }


    /**
     * Keeps no reference to the Jep, so re-initialization leaves the table's contents untouched.
     */
    public void init(Jep jep) {
    }


    public PostfixMathCommandI getFunction(String key) {
        return table.get(key);
    }


    public PostfixMathCommandI addFunction(String key, PostfixMathCommandI pfmc) {
        // Replaces any function already stored under this name and returns it, or null if there
        // was none.
        return table.put(key, pfmc);
    }


    public void clear() {
        table.clear();
    }


    /**
     * Returns a view of all of the mappings contained within this symbol table.
     *
     * @return A Set view of the mappings.
     */
    public Set<Map.Entry<String, PostfixMathCommandI>> entrySet() {
        // The map's own view: removing entries through it removes them from this table.
        return table.entrySet();
    }


    public boolean isEmpty() {
        return table.isEmpty();
    }


    /**
     * Returns a view of all of the mapping keys within this symbol table.
     *
     * @return A Set view of the mapping keys.
     */
    public Set<String> keySet() {
        return table.keySet();
    }


    public int size() {
        return table.size();
    }


    /**
     * Returns a view of all of the mapping values within this symbol table.
     *
     * @return A Set view of the mapping values.
     */
    public Collection<PostfixMathCommandI> values() {
        return table.values();
    }


    public boolean containsKey(String key) {
        return table.containsKey(key);
    }


    public boolean containsValue(PostfixMathCommandI value) {
        return table.containsValue(value);
    }


    public PostfixMathCommandI remove(String key) {
        return table.remove(key);
    }


    /**
     * @return itself
     */
    @Override
    public JepComponent getLightWeightInstance() {
        // Every caller gets this same mutable table, so changes through one are seen by all. Use
        // shallowCopy for an independent table.
        return this;
    }


    /**
     * @return A shallow copy of itself
     */
    public FunctionTable shallowCopy() {
        // The copy gets a new map holding the same function objects. Adding or removing names in
        // the copy leaves this table alone, but state inside a shared function is seen by both.
        FunctionTable ft = new FunctionTable();
        for (Map.Entry<String, PostfixMathCommandI> ent : table.entrySet())
            ft.addFunction(ent.getKey(), ent.getValue());
        return ft;
    }


    /**
     * Returns a String representation of this table.
     *
     * @return A string giving a list of the names of all function currently defined to this symbol table.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("Functions: ");
        int n = 0;
        for (String fname : table.keySet()) {
            // A comma goes before every name except the first, e.g. "Functions: sin,cos\n".
            if (n++ != 0)
                sb.append(',');
            sb.append(fname);
        }
        sb.append('\n');
        return sb.toString();
    }
}
