/*
 * Validates and renders scalar variables: Int, Double, String and Range. onValidate checks numeric
 * text against optional bounds from the numeric descriptor. It also checks file-name strings,
 * rewriting spaces to underscores. Errors go into errorMsg and _isValid before the base validation
 * runs. The bash declaration writes the escaped value in double quotes, and the command value is
 * the raw value. The min/max accessors cast the descriptor without checking, so they only work for
 * numeric descriptors.
 */
package com.calvetro.workflow.variables;

import com.calvetro.workflow.WorkflowJob;
import com.calvetro.workflow.descriptors.NumVariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;

public class SimpleVariable extends JobVariable {

    protected SimpleVariable(WorkflowJob containerJob, VariableDescriptor varDesc) {
        super(containerJob, varDesc);
    }

    @Override
    protected void onValidate() {

        if (desc.getVarType() == VariableDescriptor.VariableType.Int) {
            // Null or empty numbers skip all checks here.
            if (value != null && !value.isEmpty()) {

                try {
                    // Text such as "3.5" or "abc" fails to parse and is caught below as an invalid
                    // integer.
                    int val = Integer.parseInt(value);

                    if (((NumVariableDescriptor) desc).isMaxValueSet) {
                        // Example: max 10 and value "12" marks the variable invalid. If the min
                        // check also fails, its message overwrites this one.
                        if (val > ((NumVariableDescriptor) desc).getMaxValue()) {// check if less than max value
                            errorMsg = desc.getVariableName() + "Should be <=(" + ((NumVariableDescriptor) desc).getMaxValue() + ") and >=(" + ((NumVariableDescriptor) desc).getMinValue() + ").";
                            _isValid = false;
                        }
                    }
                    if (((NumVariableDescriptor) desc).isMinValueSet) {
                        if (val < ((NumVariableDescriptor) desc).getMinValue()) {// check if not less than min value
                            errorMsg = desc.getVariableName() + "Should be <=(" + ((NumVariableDescriptor) desc).getMaxValue() + ") and >=(" + ((NumVariableDescriptor) desc).getMinValue() + ").";
                            _isValid = false;
                        }
                    }

                } catch (Exception ex) {
                    errorMsg = desc.getVariableName() + " is not a valid Integer Value.";
                    _isValid = false;
                }

            }
        }
        if (desc.getVarType() == VariableDescriptor.VariableType.String) {
            if (desc.isFileName()) {
                // Any slash, backslash, backtick or quote makes the name invalid. The space
                // handling below still runs afterwards.
                if (value.contains("/") || value.contains("\\") || value.contains("`") || value.contains("\"") || value.contains("'")) {
                    errorMsg = "Not valid File Name";
                    _isValid = false;
                }
                if (value.contains(" ")) {
                    setWarning("Avoid using Space for the prefix name. Underscore(_) is used instead.");

                    // Example: "my run" becomes "my_run" with a warning, and the variable stays
                    // valid.
                    value = value.replace(" ", "_");
                }

            }
        }
        if (desc.getVarType() == VariableDescriptor.VariableType.Double) {
            if (value != null && !value.isEmpty()) {

                try {
                    // Same bound checks as Int, but compared as doubles, so "2.5" against max 2
                    // fails.
                    double val = Double.parseDouble(value);

                    if (((NumVariableDescriptor) desc).isMaxValueSet) {
                        if (val > ((NumVariableDescriptor) desc).getMaxValue()) {// check if less than max value
                            errorMsg = desc.getVariableName() + "Should be <=(" + ((NumVariableDescriptor) desc).getMaxValue() + ") and >=(" + ((NumVariableDescriptor) desc).getMinValue() + ").";
                            _isValid = false;
                        }
                    }
                    if (((NumVariableDescriptor) desc).isMinValueSet) {
                        if (val < ((NumVariableDescriptor) desc).getMinValue()) {// check if not less than min value
                            errorMsg = desc.getVariableName() + "Should be <=(" + ((NumVariableDescriptor) desc).getMaxValue() + ") and >=(" + ((NumVariableDescriptor) desc).getMinValue() + ").";
                            _isValid = false;
                        }
                    }

                } catch (Exception ex) {
                    errorMsg = desc.getVariableName() + " is not a valid Double Value.";
                    _isValid = false;
                }

            }
        }
        // The subclass checks run first, so the base check sees any rewritten value.
        super.onValidate();
    }

    @Override
    protected String onGetBashVarDecleration() {

        if (desc.getVarType() == VariableDescriptor.VariableType.String
                || desc.getVarType() == VariableDescriptor.VariableType.Int
                || desc.getVarType() == VariableDescriptor.VariableType.Range
                || desc.getVarType() == VariableDescriptor.VariableType.Double) {
            // Range values are written as plain quoted text just like strings. A null value writes
            // an empty assignment.
            return getBashVarName() + "=\"" + quoteForBash(this.value) + "\" \n\n";

        }

        return "";
    }

    /**
     * Escapes the four characters bash still expands inside double quotes.
     */
    private static String quoteForBash(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            if (c == '\\' || c == '"' || c == '$' || c == '`') {
                sb.append('\\');
            }
            sb.append(c);
        }
        return sb.toString();
    }

    public double getDescMinValue() {

        // Throws ClassCastException if the descriptor is not numeric.
        return ((NumVariableDescriptor) desc).getMinValue();
    }

    public double getDescMaxValue() {

        return ((NumVariableDescriptor) desc).getMaxValue();
    }

    public boolean getDescIsMaxValueSet() {

        return ((NumVariableDescriptor) desc).getIsMaxValueSet();
    }

    public boolean getDescIsMinValueSet() {

        return ((NumVariableDescriptor) desc).getIsMinValueSet();
    }


    @Override
    public String get_cmdValue() {

        // Passed unescaped and unprefixed by this method.
        return this.value;
    }

    public void setMaxValue(double maxValue) {
        // Silently does nothing for non-numeric descriptors, unlike the getters above.
        if (desc instanceof NumVariableDescriptor) {
            ((NumVariableDescriptor) desc).setMaxValue(maxValue);
        }
    }

    public void setMinValue(double minValue) {
        if (desc instanceof NumVariableDescriptor) {
            ((NumVariableDescriptor) desc).setMinValue(minValue);
        }
    }


}
