/*
 * Groups the descriptor types used to define filters. A base filter holds a name, description,
 * target variable and comparison operator. The status and threshold filters add a status string or
 * a threshold variable to it. The extractor collects input, internal and store variables and tags
 * each with its own name as the variable group.
 */
package com.calvetro.workflow.descriptors;

import java.util.ArrayList;
import java.util.List;

import com.calvetro.workflow.descriptors.VariableDescriptor.VariableRole;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableType;

public class DescFilters {
	/**
	 * Each operator keeps its symbol text in op, for example GreaterThanOrEqual holds ">=".
	 */
	public static enum FCExpressionOperator {
		Equal("="), GreaterThan(">"), LessThan("<"), GreaterThanOrEqual(">="), LessThanOrEqual("<="), NotEqual("!=");

		String op;

		private FCExpressionOperator(String op) {
			this.op = op;
		}
	}

	/**
	 * Plain field holder with package access and no accessors.
	 */
	static class JobDescriptorFilter1 {
		String name;
		String desc;

		VariableDescriptor targetVariable;

		VariableDescriptor[] internalParameters;

		VariableDescriptor outputVariable;

		VariableDescriptor[] inputParameters;
	}

	/**
	 * Plain field holder with package access and no accessors.
	 */
	static class JobDescriptorFilter2 {
		String name;
		String desc;

		VariableDescriptor[] inParameters;

		VariableDescriptor targetVariable;
	}

	public static class JobDescriptorStatusFilter extends JobDescriptorFilterBase {
		String status_value;

		public void setStatusValue(String value) {
			status_value = value;
		}
		public String getStatusValue() {
			return status_value;
		}

	}

	public static class JobDescriptorFilterBase {
		String name;
		String desc;

		VariableDescriptor targetVariable;

		/**
		 * Equal is used when no operator is set.
		 */
		FCExpressionOperator comparison_operator = FCExpressionOperator.Equal;

		public void setName(String name) {
			this.name = name;

		}

		public String getName() {
			return name;
		}

		public void setDesc(String desc) {
			this.desc = desc;

		}
		public String getDesc() {
			return desc;
		}
		
		public void setTargetVariable(VariableDescriptor targetVariable) {
			this.targetVariable = targetVariable;
		}

		public VariableDescriptor getTargetVariable() {
			return targetVariable;
		}
		
		public FCExpressionOperator getComparisonOperator() {
			return comparison_operator;
		}

		public void setComparisonOperator(FCExpressionOperator op) {
			this.comparison_operator = op;

		}
	
	}

	public static class JobDescriptorThresholdFilter extends JobDescriptorFilterBase {
		VariableDescriptor thresholdVariable;

		public void setThresholdVariable(VariableDescriptor threshold_variable) {
			thresholdVariable = threshold_variable;
		}
		
		public VariableDescriptor getThresholdVariable() {
			return thresholdVariable;
		}

	}

	/**
	 * Groups the descriptors of one extractor under its name, which is fixed at construction and
	 * used as the variable group of every member.
	 */
	public static class JobDescriptorFilterExtractor {
		String name;
		String desc = "";
		String cmd_script ="";
		
		VariableDescriptor inputVariable;
		VariableDescriptor storeVariable;
		
		List <VariableDescriptor> inputParameters = new ArrayList<VariableDescriptor>();

	
		List <VariableDescriptor> internalParameters = new ArrayList<VariableDescriptor>();
		
		public JobDescriptorFilterExtractor(String name) {
			this.name = name;	
		}

		/**
		 * Adding an argument tags all members again, so each input gets the extractor's name as
		 * its group.
		 */
		public void addArg(VariableDescriptor extractorArg) {
			inputParameters.add(extractorArg);
			updateGroups();
		}

		/**
		 * Returns the list itself, so entries that callers add skip updateGroups until the next
		 * addArg.
		 */
		public List <VariableDescriptor> getInputParameters() {
			return inputParameters;			
		}

		public List <VariableDescriptor> getInternalParameters() {
			return internalParameters;
		}

		/**
		 * Sets the variable group of every input parameter, every internal parameter and any store
		 * variable to the extractor name. It is called only from addArg, so a store variable set
		 * later is not tagged until another argument is added.
		 */
		private void updateGroups() {
			for (VariableDescriptor var : inputParameters) {
				var.setVariableGroup(name);
			}
			for (VariableDescriptor var : internalParameters) {
				var.setVariableGroup(name);
			}
			
			if(storeVariable != null)
				storeVariable.setVariableGroup(name);
		}

		public String getName() {
			return name;
		}

		public void setDesc(String desc) {
			this.desc = desc;
		}

		public String getDesc(){
			return desc;
		}
		
		public void setCMDScript(String cmd_script) {
			this.cmd_script = cmd_script;
		}
		
		public String getCMDScript() {
			return cmd_script;
		}

		
		/**
		 * Replaces the store variable with a Double output descriptor keyed FILTER_OPT_QP and
		 * passed on the command line as --pq.
		 */
		public void createStoreVariable(VariableType outputType) {
			storeVariable = VariableDescriptor.createDescriptorFor("FILTER_OPT_QP",VariableType.Double,VariableRole.Output);
			storeVariable.setVariableName("Percent of Positions with Q quality score - PQ ");
			storeVariable.setHelpMsg("Percent of Positions QP that should have min quality score of Q");
			storeVariable.setCommandParamater("--pq");
		}


		public void setStoreVariable(VariableDescriptor storeVariable2) {
			storeVariable = storeVariable2;
		}
		
		public VariableDescriptor getStoreVariable() {
			return this.storeVariable;
		}


		public VariableDescriptor getInputVariable() {
			return this.inputVariable;
		}

		public void setInputVariable(VariableDescriptor inFilterVar) {
			this.inputVariable = inFilterVar;
		}
		
		
	}
}
