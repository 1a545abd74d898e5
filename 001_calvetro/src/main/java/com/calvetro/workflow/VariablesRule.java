/*
 * Links two JobVariables so that a condition on one drives an action on the other, such as
 * enabling, resetting or retitling it. Each rule registers with the condition variable through
 * addRule and with the action variable through addAction, then calls enforceRules on the condition
 * variable. applyRule tests the condition with isTrue and, only when it holds, changes the action
 * variable. Reverse rules add the opposite condition with the opposite action, and
 * addRequiredRules pairs an Enable rule with a SetToRequired rule.
 */
package com.calvetro.workflow;

import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.variables.JobVariable;

public class VariablesRule {

	private JobVariable conVariable;
	private JobVariable actionVar;
	private Condition con;
	private Action action;
	private String conValue;
	private String actionValue;

	public static enum Condition {
		True, False, EqualTo, NotEqualTo, Contain, NotContain
	};

	public static enum Action {
		Enable, Disable, Reset, SetValueTo, SetToRequired, SetToNotRequired, ChangeTitle
	}

	public VariablesRule(JobVariable v1, JobVariable v2, Condition condition, Action action) {
		this.con = condition;
		this.action = action;
		this.conVariable = v1;
		this.actionVar = v2;
		// Registration runs before conValue and actionValue are known; the overloads set them
		// afterwards and call enforceRules again once they are in place.
		this.conVariable.addRule(this);
		this.actionVar.addAction(this);
		this.conVariable.enforceRules();
	}

	/**
	 * These overloads also add the opposite rule through addReverseRule when reverseRule is true.
	 */
	public VariablesRule(JobVariable v1, JobVariable v2, Condition condition, Action action, boolean reverseRule) {
		this(v1, v2, condition, action);
		if (reverseRule)
			addReverseRule();
		this.conVariable.enforceRules();
	}

	public VariablesRule(JobVariable v1, JobVariable v2, Condition condition, Action action, String conValue,
			String actionValue) {
		this(v1, v2, condition, action);
		this.actionValue = actionValue;
		this.conValue = conValue;
		this.conVariable.enforceRules();
	}

	public VariablesRule(JobVariable v1, JobVariable v2, Condition condition, Action action, String conValue,
			String actionValue, boolean reverseRule) {
		this(v1, v2, condition, action, conValue, actionValue);
		if (reverseRule)
			addReverseRule();
		this.conVariable.enforceRules();
	}

	public VariablesRule(JobVariable v1, JobVariable v2, Condition condition, Action action, String conValue) {
		this(v1, v2, condition, action);
		this.conValue = conValue;
		this.conVariable.enforceRules();
	}

	public VariablesRule(JobVariable v1, JobVariable v2, Condition condition, Action action, String conValue,
			boolean reverseRule) {
		this(v1, v2, condition, action, conValue);
		if (reverseRule)
			addReverseRule();
		this.conVariable.enforceRules();
	}

	private void addReverseRule() {
		// These defaults apply when the condition or action has no listed opposite.
		Action newAction = Action.SetValueTo;
		Condition newCondition = Condition.EqualTo;
		String newActionValue = this.actionValue;
		String newConValue = this.conValue;

		if (con == Condition.EqualTo)
			newCondition = Condition.NotEqualTo;
		if (con == Condition.NotEqualTo)
			newCondition = Condition.EqualTo;

		if (con == Condition.Contain)
			newCondition = Condition.NotContain;
		if (con == Condition.NotContain)
			newCondition = Condition.Contain;

		if (con == Condition.True)
			newCondition = Condition.False;
		if (con == Condition.False)
			newCondition = Condition.True;

		if (action == Action.Enable)
			newAction = Action.Disable;
		if (action == Action.Disable)
			newAction = Action.Enable;
		if (action == Action.ChangeTitle) {
			newAction = Action.ChangeTitle;
			// Reversing a title change restores the descriptor's friendly name.
			newActionValue = this.actionVar.getDescFriendlyName();
		}
		if (action == Action.SetToNotRequired) {
			newAction = Action.SetToRequired;
		}
		if (action == Action.SetToRequired) {
			newAction = Action.SetToNotRequired;
		}

		// SetValueTo and Reset have no listed opposite, so newAction stays SetValueTo and becomes
		// Reset here. For example, EqualTo x with SetValueTo y reverses to NotEqualTo x with
		// Reset.
		if (newAction == Action.SetValueTo)
			newAction = Action.Reset;
		if (newAction == Action.Reset)
			newAction = Action.Reset;
		if (newAction == Action.SetValueTo)
			return;

		VariablesRule rule = new VariablesRule(this.conVariable, this.actionVar, newCondition, newAction);
		// The reverse rule keeps the original conValue, so it tests the same value with the
		// inverted condition.
		rule.setActionValue(newActionValue);
		rule.setConValue(newConValue);
	}

	public void setConValue(String conValue) {
		this.conValue = conValue;
	}

	public void setActionValue(String actionValue) {
		this.actionValue = actionValue;
	}

	public JobVariable getCondtionVariable() {
		return conVariable;
	}

	public JobVariable getActionVariable() {
		return actionVar;
	}

	public Condition getCondition() {
		return this.con;
	}

	public Action getAction() {
		return this.action;
	}

	public String getActionValue() {
		return actionValue;
	}

	public String getConditionValue() {
		return this.conValue;
	}

	/**
	 * Acts on the passed variables, not on the stored fields. Nothing changes when the condition
	 * is false, and the result is true on every path.
	 */
	public boolean applyRule(JobVariable conVariable, JobVariable actionVar) {
		boolean isConTrue = isTrue(conVariable);
		if (isConTrue) {
			// isConTrue is true inside this block, so Enable passes true and Disable passes false;
			// both then call reset on the action variable.
			if (action == Action.Enable) {
				actionVar.setEnable(isConTrue);
				actionVar.reset();
				return true;
			}
			if (action == Action.Disable) {
				actionVar.setEnable(!isConTrue);
				actionVar.reset();
				return true;
			}
			if (action == Action.SetToRequired) {
				actionVar.setRequired(true);
				return true;
			}
			if (action == Action.SetToNotRequired) {
				actionVar.setRequired(false);
				return true;
			}
			if (action == Action.SetValueTo) {
				actionVar.setValue(actionValue);
				return true;
			}
			if (action == Action.Reset) {
				actionVar.setDefualt();
				return true;
			}
			if (action == Action.ChangeTitle) {
				actionVar.setDescVarName(actionValue);
			}
		}
		return true;
	}

	public boolean isTrue(JobVariable jobVariable) {
		if (con == Condition.EqualTo) {
			String varValue = jobVariable.getValue();

			// Multi-selection values are newline-separated, and the condition holds if any trimmed
			// entry equals conValue; for example, a\nb matches conValue b.
			if (varValue != null && jobVariable.getDescVarType() == VariableDescriptor.VariableType.MultiSelectionList) {
				for (String selected : varValue.split("\n")) {
					if (selected.trim().equals(conValue))
						return true;
				}
			} else if (varValue != null && varValue.trim().equals(conValue))
				return true;
		}
		if (con == Condition.NotEqualTo) {
			String varValue = jobVariable.getValue();

			// For multi-selection, NotEqualTo holds only when no entry matches. A null value falls
			// through to the final false.
			if (varValue != null && jobVariable.getDescVarType() == VariableDescriptor.VariableType.MultiSelectionList) {
				for (String selected : varValue.split("\n")) {
					if (selected.trim().equals(conValue))
						return false;
				}
				return true;
			} else if (varValue != null && !varValue.trim().equals(conValue))
				return true;
		}
		if (con == Condition.Contain || con == Condition.NotContain) {
			String varValue = jobVariable.getValue();
			boolean conditionEvalue = false;
			// A null value or a null conValue counts as not containing, so NotContain is true in
			// those cases.
			if (varValue != null && conValue != null)
				conditionEvalue = varValue.contains(conValue);

			if (con == Condition.Contain)
				return conditionEvalue;

			return !conditionEvalue;
		}
		if (con == Condition.True) {
			String varValue = jobVariable.getValue();
			if (varValue != null && varValue.equalsIgnoreCase("true"))
				return true;
		}
		if (con == Condition.False) {
			String varValue = jobVariable.getValue();
			// An empty value also satisfies False, while True needs the text true in any letter
			// case.
			if (varValue != null && (varValue.equalsIgnoreCase("false") || varValue.isEmpty()))
				return true;
		}
		return false;
	}

	public static void addRequiredRules(VariablesRule rule) {
		// Only Enable rules get a companion: a SetToRequired rule on the same condition, built
		// with reverse set, so the opposite condition marks the variable not required.
		if (rule.action == Action.Enable)
			new VariablesRule(rule.conVariable, rule.actionVar, rule.con, Action.SetToRequired, rule.conValue, true);

	}
}
