/*
 * A numeric variable with an optional lower bound and an optional upper bound.
 */
package com.calvetro.workflow.descriptors;

public class NumVariableDescriptor extends VariableDescriptor {

    private double minValue;
    private double maxValue;

    /**
     * Leaves varType as the parent constructor set it. Subclasses such as RangeVariableDescriptor
     * override it.
     */
    public NumVariableDescriptor(String key, VariableDescriptor.VariableRole varRole) {
        super(key, varRole);

    }

    /**
     * These flags tell whether a bound was given. An unset double reads 0.0, so a real bound of 0
     * would look the same; check the flags before using getMinValue or getMaxValue.
     */
    public boolean isMaxValueSet = false;
    public boolean isMinValueSet = false;
    
    public NumVariableDescriptor setMinValue(double v) {
        this.minValue = v;
        isMinValueSet = true;
        return this;
    }

    public NumVariableDescriptor setMaxValue(double v) {
        this.maxValue = v;

        isMaxValueSet = true;
        return this;
    }

    public double getMinValue() {
        return minValue;
    }

    public double getMaxValue() {
        return maxValue;
    }
    
    public boolean getIsMaxValueSet() {
        return isMaxValueSet;
    }    

    public boolean getIsMinValueSet() {
        return isMinValueSet;
    }

}
