/*
 * Reads a template file in the named-property JSON layout that WorkflowTemplateWriter produces,
 * using a Gson instance with a custom deserializer registered for WorkflowTemplate. The
 * deserializer creates an empty template and fills its package-visible fields from properties
 * whose names are the writer's constants. Only writer version 1 is understood.
 */
package com.calvetro.workflow.template;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public class WorkflowTemplateReader
{
	static final int WRITER_CURRENT_VERSION = 1;

	/**
	 * For a version other than 1, the returned template keeps its constructor defaults. Template
	 * fields the writer does not emit, such as task order, init params, switch values and lock
	 * flags, are never set here.
	 */
	class WorkflowTemplateDeserializer implements JsonDeserializer<WorkflowTemplate>
	{
		public WorkflowTemplate deserialize( JsonElement json, Type type, JsonDeserializationContext context ) throws JsonParseException
		{
			WorkflowTemplate newTemplate = new WorkflowTemplate();
			JsonObject templateAsJson = json.getAsJsonObject();
			int writerVersion = templateAsJson.get( WorkflowTemplateWriter.WRITER_VERSION_PROP ).getAsInt();
			if ( writerVersion == 1 )
			{
				// Metadata arrives as one string in the text form written by the metadata store
				// method and is parsed back with load; a read failure is printed and the remaining
				// properties are still read.
				String metadata = templateAsJson.get( WorkflowTemplateWriter.METADATA_PROP ).getAsString();
				try
				{
					newTemplate.getMetadata().load( new StringReader( metadata ) );
				} catch ( IOException e )
				{
					e.printStackTrace();
				}
				JsonElement elem = templateAsJson.get( WorkflowTemplateWriter.STARTUP_TASK_PROP );
				newTemplate.startUpJobDescId = context.deserialize( elem, String.class );
				elem = templateAsJson.get( WorkflowTemplateWriter.DEFAULT_NAME_PROP );
				newTemplate.defaultName = context.deserialize( elem, String.class );

				elem = templateAsJson.get( WorkflowTemplateWriter.TASK_LIST_PROP );
				// Deserializing into raw HashMap and ArrayList yields String entries because every
				// value written is a JSON string; a missing property leaves the field null.
				newTemplate.tasksIdToJobDescId = context.deserialize( elem, HashMap.class );

				elem = templateAsJson.get( WorkflowTemplateWriter.VARIABLE_MAP_TO_PROP );
				newTemplate.varMapTo = context.deserialize( elem, ArrayList.class );

				elem = templateAsJson.get( WorkflowTemplateWriter.VARIABLE_MAP_FROM_PROP );
				newTemplate.varMapFrom = context.deserialize( elem, ArrayList.class );

				elem = templateAsJson.get( WorkflowTemplateWriter.CUSTOM_VALUES_PROP );
				newTemplate.customVariableValues = context.deserialize( elem, HashMap.class );

				elem = templateAsJson.get( WorkflowTemplateWriter.INPUT_LIST_PROP );
				newTemplate.declaredInputVar = context.deserialize( elem, ArrayList.class );

				elem = templateAsJson.get( WorkflowTemplateWriter.OUTPUT_LIST_PROP );
				newTemplate.declaredOutputVar = context.deserialize( elem, ArrayList.class );

				elem = templateAsJson.get( WorkflowTemplateWriter.RECOMMEDATION_LIST_PROP );
				newTemplate.recommendationVarToSet = context.deserialize( elem, ArrayList.class );
			}
			return newTemplate;
		}
	}

	WorkflowTemplateDeserializer workflowTemplateDeserializer = new WorkflowTemplateDeserializer();
	Gson gson = new GsonBuilder().enableComplexMapKeySerialization().setPrettyPrinting().registerTypeAdapter( WorkflowTemplate.class, workflowTemplateDeserializer ).create();

	/**
	 * Concatenates the file's lines without their breaks and parses the result with the
	 * deserializer registered above.
	 */
	public WorkflowTemplate loadFromFile( String fileName ) throws IOException
	{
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
}
