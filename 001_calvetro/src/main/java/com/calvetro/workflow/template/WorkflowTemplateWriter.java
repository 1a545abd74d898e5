/*
 * Writes a WorkflowTemplate in one of two forms: writeGSON emits a JSON object with the named
 * properties defined here, which WorkflowTemplateReader reads back, and write assembles a
 * sectioned text form. The property name constants are the contract between writer and reader, so
 * renaming one changes the file format for both. Serialization reads the template's
 * package-visible fields directly.
 */
package com.calvetro.workflow.template;

import com.calvetro.workflow.WorkflowMetadata;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.lang.reflect.Type;

public class WorkflowTemplateWriter
{
	/**
	 * Written as the Version property; the reader accepts only 1.
	 */
	static final int WRITER_VERSION = 1;
	public static final String WRITER_VERSION_PROP = "Version";
	public static final String METADATA_PROP = "Metadata";
	public static final String DEFAULT_NAME_PROP = "Default Name";
	public static final String TASK_LIST_PROP = "Tasks";
	public static final String STARTUP_TASK_PROP = "Startup";
	public static final String VARIABLE_MAP_FROM_PROP = "Source Mapping";
	public static final String VARIABLE_MAP_TO_PROP = "Target Mapping";
	public static final String CUSTOM_VALUES_PROP = "Values";
	public static final String RECOMMEDATION_LIST_PROP = "Recommended";
	public static final String INPUT_LIST_PROP = "INPUT";
	public static final String OUTPUT_LIST_PROP = "OUTPUT";

	class WorkflowTemplateSerializer implements JsonSerializer<WorkflowTemplate>
	{
		/**
		 * Builds the JSON object property by property, so only the version and these ten template
		 * fields are written. Metadata is first stored to text and embedded as a single string; a
		 * store failure is printed and whatever text was produced is still written.
		 */
		public JsonElement serialize( WorkflowTemplate workflowTemplate, Type type, JsonSerializationContext context )
		{
			WorkflowMetadata workflowMetadata = workflowTemplate.getMetadata();
			StringWriter strWriter = new StringWriter();
			try
			{
				workflowMetadata.store( strWriter, WorkflowTemplateWriter.METADATA_PROP );
			} catch ( IOException e )
			{
				e.printStackTrace();
			}
			JsonObject jsonObjest = new JsonObject();
			jsonObjest.addProperty( WorkflowTemplateWriter.WRITER_VERSION_PROP, WorkflowTemplateWriter.WRITER_VERSION );
			jsonObjest.addProperty( WorkflowTemplateWriter.METADATA_PROP, strWriter.toString() );
			jsonObjest.add( DEFAULT_NAME_PROP, context.serialize( workflowTemplate.defaultName ) );
			jsonObjest.add( STARTUP_TASK_PROP, context.serialize( workflowTemplate.startUpJobDescId ) );
			jsonObjest.add( TASK_LIST_PROP, context.serialize( workflowTemplate.tasksIdToJobDescId ) );
			jsonObjest.add( VARIABLE_MAP_FROM_PROP, context.serialize( workflowTemplate.varMapFrom ) );
			jsonObjest.add( VARIABLE_MAP_TO_PROP, context.serialize( workflowTemplate.varMapTo ) );
			jsonObjest.add( CUSTOM_VALUES_PROP, context.serialize( workflowTemplate.customVariableValues ) );
			jsonObjest.add( RECOMMEDATION_LIST_PROP, context.serialize( workflowTemplate.recommendationVarToSet ) );
			jsonObjest.add( INPUT_LIST_PROP, context.serialize( workflowTemplate.declaredInputVar ) );
			jsonObjest.add( OUTPUT_LIST_PROP, context.serialize( workflowTemplate.declaredOutputVar ) );
			return jsonObjest;
		}
	}

	WorkflowTemplateSerializer workflowMetadataSerializer = new WorkflowTemplateSerializer();
	Gson gson = new GsonBuilder().enableComplexMapKeySerialization().setPrettyPrinting().registerTypeAdapter( WorkflowTemplate.class, workflowMetadataSerializer ).create();

	/**
	 * Section markers for the text form built by write; each one starts a line and introduces the
	 * entries that follow it.
	 */
	static final String JOB_START_TOKEN = "#" + "Jobs";
	static final String MAP_START_TOKEN = "#" + "Map";
	static final String VALUE_START_TOKEN = "#" + "Values";
	static final String PRO_START_TOKEN = "#" + "Properties";
	static final String WORK_FLOWNAME_TOKEN = "#" + "Name";

	/**
	 * Assembles the text form in this order: the stored metadata, a name line of token, tab and
	 * default name, a jobs section of 'taskId<TAB>jobDescId' lines, a map section of 'from=to'
	 * lines taken pairwise from the parallel lists, and a values section of 'key=value' lines.
	 * Task lines follow HashMap iteration order, not insertion order.
	 */
	public void write( WorkflowTemplate template, String fileName )
	{
		StringBuilder workflowStructure = new StringBuilder();
		// = Metadata
		StringWriter strWriter = new StringWriter();
		try
		{
			template.getMetadata().store( strWriter, "Metadata" );
		} catch ( IOException e )
		{
			e.printStackTrace();
		}
		workflowStructure.append( strWriter.toString() );
		workflowStructure.append( WORK_FLOWNAME_TOKEN + "\t" + template.getDefaultWorkflowName() + "\n" );
		workflowStructure.append( JOB_START_TOKEN + "\n" );
		for ( String tasks : template.tasksIdToJobDescId.keySet() )
		{
			workflowStructure.append( tasks + "\t" + template.tasksIdToJobDescId.get( tasks ) + "\n" );
		}
		workflowStructure.append( MAP_START_TOKEN + "\n" );
		for ( int i = 0; i < template.varMapFrom.size(); i++ )
		{
			workflowStructure.append( template.varMapFrom.get( i ) + "=" + template.varMapTo.get( i ) + "\n" );
		}
		workflowStructure.append( VALUE_START_TOKEN + "\n" );
		// = Custom variable values

		for ( String varKey : template.customVariableValues.keySet() )
		{
			String value = template.customVariableValues.get( varKey );
			// Line breaks in a value become ';' so each entry stays on one line; a null value
			// throws NullPointerException here.
			value = value.replace( "\n", ";" );
			workflowStructure.append( varKey + "=" + value );
			workflowStructure.append( "\n" );

		}
	}

	/**
	 * The finally block closes the writer even when serialization or writing fails, and the
	 * exception still propagates to the caller.
	 */
	public void writeGSON( WorkflowTemplate template, String fileName ) throws IOException
	{
		BufferedWriter br = new BufferedWriter( new FileWriter( fileName ) );
		try
		{
			br.write( gson.toJson( template ) );
		} finally
		{
			br.close();
		}
	}
}
