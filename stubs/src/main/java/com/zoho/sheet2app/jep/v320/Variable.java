/*
 * Stand-in for the expression parser's Variable (the parser copied under
 * com.zoho.sheet2app.jep.v320), which no registry serves in a form that fits; written from its
 * callers.
 */
package com.zoho.sheet2app.jep.v320;

import java.io.Serializable;
import java.util.Observable;

/**
 * A named value held in the VariableTable. Observers (see VariableTableObserver) hear of every
 * change of value.
 */
public class Variable extends Observable implements Serializable {

    private static final long serialVersionUID = 300L;

    private final String name;

    private Object value;

    private boolean isConstant = false;

    /**
     * A variable with no value yet; evaluating it fails until a value is set.
     */
    public Variable(String name) {
        this.name = name;
    }

    public Variable(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    /**
     * Copies name, value and constant flag, but not the observers.
     */
    public Variable(Variable var) {
        this.name = var.name;
        this.value = var.value;
        this.isConstant = var.isConstant;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }

    /**
     * Here the value is stored even when the variable is constant and nothing is returned, unlike
     * the library's Variable, whose setValue leaves a constant unchanged and returns false.
     */
    public void setValue(Object value) {
        this.value = value;
        setChanged();
        notifyObservers();
    }

    public boolean isConstant() {
        return isConstant;
    }

    public void setIsConstant(boolean isConstant) {
        this.isConstant = isConstant;
    }

    @Override
    public String toString() {
        return name + ": " + value;
    }
}
