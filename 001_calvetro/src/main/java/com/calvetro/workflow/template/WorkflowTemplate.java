/*
 * Collects a workflow definition: tasks keyed by a per-template id and mapped to job description
 * ids, variable mappings, exposed inputs and outputs, recommendations, and preset or locked
 * variable values. It then checks these against a manager's jobs catalog and builds a Workflow
 * from them. Callers fill the template through the add and set methods, may call validate to
 * gather errors and warnings, and then call createWorkflow. createWorkflow creates the starter job
 * first, adds the other tasks in insertion order, and then applies mappings and preset values.
 * Variables are addressed as 'taskId:variableId' strings, which are split on ':' with only the
 * first two parts used.
 */
package com.calvetro.workflow.template;

import com.calvetro.workflow.IValidationResult;
import com.calvetro.workflow.ValidationResult;
import com.calvetro.workflow.Workflow;
import com.calvetro.workflow.WorkflowJob;
import com.calvetro.workflow.WorkflowMetadata;
import com.calvetro.workflow.WorkflowObservable;
import com.calvetro.workflow.WorkflowStartupJob;
import com.calvetro.workflow.WorkflowValidationSet;
import com.calvetro.workflow.manager.IWorkflowManager;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class WorkflowTemplate extends WorkflowObservable
{
	/**
	 * Sets the severity of mapping and missing-variable findings in validate: true reports them as
	 * WARNING and false as ERROR, while missing tasks and missing jobs are ERROR either way.
	 */
	static boolean softChecking = true;
	/**
	 * Message formats keyed by the ERR_ codes below; String.format fills each %s in validate and
	 * checkVariableExist, for example 6001 takes the from and to variables of one mapping.
	 */
	public static final HashMap<Integer, String> errorCodeToMsg = new HashMap<Integer, String>( );
	static
	{
		errorCodeToMsg.put( 5000, "Can not find Request Job %s in the Catalog" );
		errorCodeToMsg.put( 5001, "Can not find Request Job %s in the Catalog referenced by %s" );
		errorCodeToMsg.put( 5002, "Template does not have Job %s referenced by %s" );
		errorCodeToMsg.put( 6000, "Can not find Job Variable with id:%s in the Job:%s" );
		errorCodeToMsg.put( 6001, "Job Mapping from %s to %s is not valid." );
	}

	public static final int ERR_WORKFLOWJOB_NOT_FOUND = 5000;
	public static final int ERR_JOBREF_NOT_FOUND = 5001;
	public static final int ERR_JOBVARIABLE_NOT_FOUND_TEMPLATE = 5002;
	public static final int ERR_VARIABLE_NOT_FOUND = 6000;
	public static final int ERR_MAPPING_NOT_VALID = 6001;

	/**
	 * Returns the format for a known code, or an empty string for an unknown one, in which case
	 * String.format ignores its arguments and the message is empty.
	 */
	private static String getErrorMessage( int errorCode )
	{
		if ( errorCodeToMsg.containsKey( errorCode ) )
			return errorCodeToMsg.get( errorCode );
		return "";
	}
	// =[TaskId/Alias, JobDescId]
	WorkflowMetadata metadata = new WorkflowMetadata();
	/**
	 * Maps each task id, unique within the template, to the job description id its job is created
	 * from; HashMap keeps no order, so orderedTaskIds records insertion order separately.
	 */
	HashMap<String, String> tasksIdToJobDescId = new HashMap<String, String>( );
	/**
	 * Constructor arguments per final task id, stored by the varargs addTask overloads and read by
	 * createJob when it builds the startup job.
	 */
	HashMap<String, Object[]> tasksInitParams = new HashMap<String, Object[]>( );
	ArrayList<String> orderedTaskIds = new ArrayList<String>( );
	String startUpJobDescId;

	/**
	 * varMapFrom and varMapTo are parallel lists in which index i of both holds one mapping, so
	 * they must always be appended together, as both addMapping overloads do.
	 */
	ArrayList<String> varMapFrom = new ArrayList<String>( );
	ArrayList<String> varMapTo = new ArrayList<String>( );
	ArrayList<String> declaredInputVar = new ArrayList<String>( );
	ArrayList<String> declaredOutputVar = new ArrayList<String>( );
	ArrayList<String> recommendationVarToSet = new ArrayList<String>( );
	HashMap<String, String> customVariableValues = new HashMap<String, String>( );
	HashMap<String, String> customVariableValuesCMDSwitch = new HashMap<String, String>( );
	/**
	 * Lock flag per key of either value map; a true flag makes createWorkflow mark the variable
	 * read-only after setting it, and a variable id and a switch name that are equal for the same
	 * task share one flag.
	 */
	HashMap<String, Boolean> customSetVariableState = new HashMap<String, Boolean>( );

	String defaultName;

	/**
	 * Records the id as the starter and adds it as a task whose template id is that same job
	 * description id; createWorkflow later passes this id to createJob to build the startup job.
	 */
	public void addStarterTask( String jobDescId )
	{
		startUpJobDescId = jobDescId;
		addTask( jobDescId, jobDescId );
	}
	
	/**
	 * Like the one-argument form, but the params are stored so that createJob passes them to the
	 * catalog when it creates the startup job.
	 */
	public void addStarterTask( String jobDescId, Object... params )
	{
		startUpJobDescId = jobDescId;
		addTask( jobDescId, jobDescId, params );
	}

	public String getStarterTaskId()
	{
		return startUpJobDescId;
	}

	public void addTask( String jobDescId )
	{
		addTask( jobDescId, jobDescId );
	}

	/**
	 * Adds a task under the given template id; if that id is taken, a suffix comes from the count
	 * of existing ids that start with it. Example: adding 'copy' three times yields 'copy', then
	 * 'copy_1' (one matching key), then 'copy_2' (two matching keys).
	 */
	public void addTask( String jobDescId, String taskCutsomTemplateId )
	{
		if ( tasksIdToJobDescId.containsKey( taskCutsomTemplateId ) )
		{
			int countTask = countTasksByCustomIdPrefix( taskCutsomTemplateId );
			String newCustomId = taskCutsomTemplateId + "_" + countTask;
			tasksIdToJobDescId.put( newCustomId, jobDescId );
			orderedTaskIds.add( newCustomId );
		} else
		{
			tasksIdToJobDescId.put( taskCutsomTemplateId, jobDescId );
			orderedTaskIds.add( taskCutsomTemplateId );
		}
	}

	public void addTask( String jobDescId, String taskCutsomTemplateId, Object... params )
	{
		// Params are stored under the final id that addTask picked.
		addTask( jobDescId, taskCutsomTemplateId );
		// The id just added is always the last entry of orderedTaskIds, which is how a suffixed id
		// is recovered here.
		tasksInitParams.put( orderedTaskIds.get( orderedTaskIds.size() - 1 ), params );
	}

	/**
	 * Counts keys that equal or begin with the given id; a null id counts as zero.
	 */
	private int countTasksByCustomIdPrefix( String taskCutsomTemplateId )
	{
		if ( taskCutsomTemplateId == null )
			return 0;
		int count = 0;
		for ( String value : tasksIdToJobDescId.keySet() )
		if ( value.startsWith( taskCutsomTemplateId ) )
			count++;
		return count;
	}

	public void addMapping( String fromVar, String toVar )
	{
		varMapFrom.add( fromVar );
		varMapTo.add( toVar );
	}

	/**
	 * Builds both endpoints in the 'task:variable' form that validate and checkVariableExist split
	 * on ':'.
	 */
	public void addMapping( String sourceTask, String sourceVar, String targetTask, String targetVar )
	{
		String fromVar = sourceTask + ":" + sourceVar;
		String toVar = targetTask + ":" + targetVar;
		varMapFrom.add( fromVar );
		varMapTo.add( toVar );
	}

	public void exposeInput( String varInput )
	{
		declaredInputVar.add( varInput );
	}

	public void exposeOutput( String varOutput )
	{
		declaredOutputVar.add( varOutput );
	}

	public void addRecommendation( String variableId )
	{
		recommendationVarToSet.add( variableId );
	}

	public void addRecommendation( String variableId, String why )
	{
		recommendationVarToSet.add( variableId );
	}

	/**
	 * Stores the value unlocked; a later call with the same key replaces both the value and the
	 * lock flag.
	 */
	public void setCustomVariableValue( String variableId, String value )
	{
		customVariableValues.put( variableId, value );
		customSetVariableState.put( variableId, false );
	}

	/**
	 * Prefixes the variable with the task id and a colon, giving the key form that createWorkflow
	 * splits to find the job.
	 */
	public void setCustomVariableValue( String jobId, String variableId, String value )
	{
		setCustomVariableValue( jobId + ":" + variableId, value );
	}

	public void setCustomVariableValue( String jobId, String variableId, String value, boolean locked )
	{
		setCustomVariableValue( jobId + ":" + variableId, value, locked );
	}

	public void setCustomVariableValue( String variableId, String value, boolean locked )
	{
		customVariableValues.put( variableId, value );
		customSetVariableState.put( variableId, locked );
	}

	/**
	 * Keys the value by task id and command-line option instead of variable id; createWorkflow
	 * applies these through setValueByCMDSwitch after the variable-id values.
	 */
	public void setCustomVariableValueByCMDSwitch( String jobId, String cmdOption, String value )
	{
		customVariableValuesCMDSwitch.put( jobId + ":" + cmdOption, value );
		customSetVariableState.put( jobId + ":" + cmdOption, false );
	}

	public void setCustomVariableValueByCMDSwitch( String jobId, String cmdOption, String value, boolean locked )
	{
		customVariableValuesCMDSwitch.put( jobId + ":" + cmdOption, value );
		customSetVariableState.put( jobId + ":" + cmdOption, locked );
	}

	public WorkflowMetadata getMetadata()
	{
		return metadata;
	}

	public void setTemplateId( String templateId )
	{
		metadata.setTemplateId( templateId );
	}

	public String getTemplateId()
	{
		return metadata.getTemplateId();
	}

	public void setDefaultWorkflowName( String defaultName )
	{
		this.defaultName = defaultName;
	}

	public String getDefaultWorkflowName()
	{
		return defaultName;
	}

	/**
	 * Returns a copy in insertion order, so callers cannot change the template's task list through
	 * it.
	 */
	public Collection<String> getTasksIds()
	{
		return ( ArrayList<String> ) orderedTaskIds.clone();
	}

	/**
	 * Gathers every finding into one set instead of stopping at the first: each task's job
	 * description must exist in the catalog, each mapping's endpoints must exist, and each preset
	 * value and each recommendation must name an existing task variable.
	 */
	public IValidationResult validate( IWorkflowManager workflowManager )
	{
		WorkflowValidationSet res = new WorkflowValidationSet( );
		// =In expectation jobs exist
		for ( String taskId : tasksIdToJobDescId.values() )
		{
			// Iterates job description ids, not template task ids, so two tasks that use the same
			// missing job report it twice.
			if ( !workflowManager.getJobsCatalog().hasJobById( taskId ) )
			{
				IValidationResult vRes = new ValidationResult( IValidationResult.ERROR, ERR_WORKFLOWJOB_NOT_FOUND,
						String.format( getErrorMessage( ERR_WORKFLOWJOB_NOT_FOUND ), taskId ) );
				res.add( vRes );
			}
		}
		// =each Variable mapping
		for ( int i = 0; i < varMapFrom.size(); i++ )
		{
			String fromVar = varMapFrom.get( i );
			String toVar = varMapTo.get( i );
			// The target is checked only when the source passes, so at most one endpoint is
			// reported per mapping; the failing check adds its own finding before this 6001 one.
			if ( checkVariableExist( workflowManager, fromVar, res ) == false )
			{
				ValidationResult vRes = new ValidationResult( softChecking ? IValidationResult.WARNING : IValidationResult.ERROR, ERR_MAPPING_NOT_VALID,
						String.format( getErrorMessage( ERR_MAPPING_NOT_VALID ), fromVar, toVar ) );
				res.add( vRes );
			} else if ( checkVariableExist( workflowManager, toVar, res ) == false )
			{
				ValidationResult vRes = new ValidationResult( softChecking ? IValidationResult.WARNING : IValidationResult.ERROR, ERR_MAPPING_NOT_VALID,
						String.format( getErrorMessage( ERR_MAPPING_NOT_VALID ), fromVar, toVar ) );
				res.add( vRes );
			}
		}
		// =Custom variables exists
		for ( String variableId : customVariableValues.keySet() )
		{
			// The return value is not needed here because checkVariableExist already adds any
			// finding to res.
			checkVariableExist( workflowManager, variableId, res );
		}
		// =Recommend variable exist
		for ( String variableId : recommendationVarToSet )
		{
			checkVariableExist( workflowManager, variableId, res );
		}
		return res;
	}

	/**
	 * Splits 'taskId:variableId', checks that the task is in this template, then creates a job
	 * instance from the catalog and asks it for the variable; returns true only when the variable
	 * exists, otherwise adds exactly one finding. A name without ':' makes givenVars[1] throw
	 * ArrayIndexOutOfBoundsException outside the try.
	 */
	private boolean checkVariableExist( IWorkflowManager workflowManager, String variableName, WorkflowValidationSet res )
	{
		boolean cont = true;
		//=Separate :
		String[] givenVars = variableName.split( ":" );
		int length = givenVars.length;
		String taskID = givenVars[ 0 ];
		String varID = givenVars[ 1 ];

		//=Check job exist in Template
		if ( tasksIdToJobDescId.containsKey( taskID ) == false )
		{
			boolean didIFoundIt = false;
			if ( didIFoundIt == false )
			{
				ValidationResult vRes = new ValidationResult( IValidationResult.ERROR, ERR_JOBVARIABLE_NOT_FOUND_TEMPLATE,
						String.format( getErrorMessage( ERR_JOBVARIABLE_NOT_FOUND_TEMPLATE ), taskID, variableName ) );
				res.add( vRes );
				return false;
			}
		}
		// Resolves the template task id to its job description id, for example 'copy_1' to 'copy',
		// which is the id the catalog knows.
		String taskRefId = tasksIdToJobDescId.get( taskID );

		//=Check Variable Exist			
		try
		{
			// Any exception from creating the instance is treated as the job being absent from the
			// catalog and is reported as 5000 in the catch below.
			WorkflowJob refJob = workflowManager.getJobsCatalog().createJobInstanceById( taskRefId );

			if ( refJob.hasVariable( varID ) )
				return true;

			ValidationResult vRes = new ValidationResult( softChecking ? IValidationResult.WARNING : IValidationResult.ERROR, ERR_VARIABLE_NOT_FOUND,
					String.format( getErrorMessage( ERR_VARIABLE_NOT_FOUND ), varID, taskRefId ) );
			res.add( vRes );
			return false;
		} catch ( Exception e )
		{
			// =Check job exist on jobs catalog
			ValidationResult vRes = new ValidationResult( IValidationResult.ERROR, ERR_WORKFLOWJOB_NOT_FOUND,
					String.format( getErrorMessage( ERR_WORKFLOWJOB_NOT_FOUND ), taskRefId ) );
			res.add( vRes );
			return false;
		}

	}

	/**
	 * Serializes the template with a plain Gson instance that has no custom adapter, so the field
	 * names become the JSON keys; this layout differs from WorkflowTemplateWriter's named
	 * properties and is read back by loadFromFile below.
	 */
	public void saveToFile( String fileName ) throws IOException
	{
		Gson gson = new GsonBuilder().enableComplexMapKeySerialization().setPrettyPrinting().create();
		try ( BufferedWriter br = new BufferedWriter( new FileWriter( fileName ) ) )
		{
			br.write( gson.toJson( this ) );
		}
	}

	/**
	 * Joins the lines without their line breaks, which JSON does not need between tokens, and
	 * rebuilds the template from its fields; an empty file makes fromJson return null.
	 */
	public static WorkflowTemplate loadFromFile( String fileName ) throws IOException
	{
		Gson gson = new GsonBuilder().enableComplexMapKeySerialization().setPrettyPrinting().create();
		String allFile = "";
		try ( BufferedReader br = new BufferedReader( new FileReader( fileName ) ) )
		{
			String line;
			while ( ( line = br.readLine() ) != null )
			{
				allFile += line;
			}
		}
		return gson.fromJson( allFile, WorkflowTemplate.class );
	}

	/**
	 * Parameters are looked up by the given id, which for the starter is also its task id as added
	 * by addStarterTask; without stored params the catalog's no-argument factory is used.
	 */
	private WorkflowJob createJob( IWorkflowManager workflowManager, String jobDescId )
	{
		WorkflowJob newJob = null;
		if ( tasksInitParams.containsKey( jobDescId ) )
		{
			Object[] param = tasksInitParams.get( jobDescId );
			newJob = workflowManager.getJobsCatalog().createJobInstanceById( jobDescId, param );
		} else
			newJob = workflowManager.getJobsCatalog().createJobInstanceById( jobDescId );
		return newJob;
	}

	/**
	 * The startup job must be a WorkflowStartupJob or the cast throws; any exception along the way
	 * is printed and null is returned, so callers must check for null.
	 */
	public Workflow createWorkflow( IWorkflowManager workflowManager )
	{
		try
		{
			WorkflowStartupJob startupJob = ( WorkflowStartupJob ) createJob( workflowManager, getStarterTaskId() );
			Workflow workflow = new Workflow( startupJob );
			// The workflow receives a clone of the metadata, not the template's own object.
			WorkflowMetadata metaData = ( WorkflowMetadata ) getMetadata().clone();
			workflow.setMetadata( metaData );
			// The default name serves as both the workflow id and the workflow name.
			workflow.setWorkflowId( getDefaultWorkflowName() );
			workflow.setWorkflowName( getDefaultWorkflowName() );
			for ( String customTaskId : orderedTaskIds )
			{
				String taskId = tasksIdToJobDescId.get( customTaskId );
				// Skips every task whose job description is the starter's, since the startup job
				// already exists; each other job gets its template task id as its job id so that
				// getJobById can find it below.
				if ( taskId.equals( getStarterTaskId() ) )
					continue;
				WorkflowJob newJob = workflowManager.getJobsCatalog().createJobInstanceById( taskId );
				newJob.setJobId( customTaskId );
				workflow.addJob( newJob );
			}
			for ( int i = 0; i < varMapFrom.size(); i++ )
			{
				String fromVar = varMapFrom.get( i );
				String toVar = varMapTo.get( i );

				workflow.addMapping( fromVar, toVar );
			}

			// Preset values are applied only after all jobs and mappings exist; the task part of
			// each key must match a job id set above, for example 'copy_1:path' sets variable
			// 'path' on job 'copy_1'.
			for ( String varKey : customVariableValues.keySet() )
			{
				String value = customVariableValues.get( varKey );
				boolean isLocked = false;
				if ( customSetVariableState.containsKey( varKey ) )
					isLocked = customSetVariableState.get( varKey ).booleanValue();

				String[] givenVars = varKey.split( ":" );
				int length = givenVars.length;
				String taskID = givenVars[ 0 ];
				String varID = givenVars[ 1 ];

				workflow.getJobById( taskID ).setValue( varID, value );
				// Locking marks the variable's description read-only after its value has been set.
				if ( isLocked )
					workflow.getJobById( taskID ).getJobDesc().getVariableDescById( varID ).setReadOnly( true );
			}

			// Switch-keyed values are applied after variable-keyed ones, so if both target the
			// same variable, the switch value is the one that remains.
			for ( String varKey : customVariableValuesCMDSwitch.keySet() )
			{
				String value = customVariableValuesCMDSwitch.get( varKey );
				boolean isLocked = false;
				if ( customSetVariableState.containsKey( varKey ) )
					isLocked = customSetVariableState.get( varKey ).booleanValue();

				String[] givenVars = varKey.split( ":" );
				int length = givenVars.length;
				String taskID = givenVars[ 0 ];
				String cmdSwitch = givenVars[ 1 ];

				workflow.getJobById( taskID ).setValueByCMDSwitch( cmdSwitch, value );
				if ( isLocked )
					workflow.getJobById( taskID ).getJobDesc().getVariableDescByCMDSwitch( cmdSwitch ).setReadOnly( true );
			}
			return workflow;
		} catch ( Exception ex )
		{
			ex.printStackTrace( System.err );
		}
		return null;
	}
}
