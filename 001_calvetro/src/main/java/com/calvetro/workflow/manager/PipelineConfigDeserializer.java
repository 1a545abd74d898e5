/*
 * Gson deserializer that turns a JSON object holding a "type" string and a "config" object into a
 * TPipelineConfigurationSelector. Configuration classes are registered under MODULE_ID + "." +
 * their simple name, and deserialize looks up the "type" value in that registry and parses
 * "config" into the matching class. Registration must happen before deserialization, since
 * unregistered types are rejected.
 */
package com.calvetro.workflow.manager;

import com.calvetro.utils.Constants;
import com.calvetro.workflow.configuration.IPipelineConfiguration;
import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class PipelineConfigDeserializer implements JsonDeserializer<TPipelineConfigurationSelector> {

	String tConfigTypeElementName = "type";
	/**
	 * A separate plain Gson, so the "config" object is parsed by default reflection rather than
	 * through this deserializer or the given context.
	 */
	Gson gson = new Gson();
	Map<String, Class<? extends IPipelineConfiguration>> pipelineConfigurationTypeRegistry = new HashMap<String, Class<? extends IPipelineConfiguration>>();

	PipelineConfigDeserializer() {

	}

	void registerConfigurationType(Class<? extends IPipelineConfiguration> pipelineConfiguration) {
		// A class named FooConfig registers as MODULE_ID + ".FooConfig"; a later class with the
		// same simple name replaces the earlier one.
		String typeName = Constants.MODULE_ID + "." + pipelineConfiguration.getSimpleName();
		pipelineConfigurationTypeRegistry.put(typeName, pipelineConfiguration);
	}

	@Override
	public TPipelineConfigurationSelector deserialize(JsonElement json, Type typeOfT,
			JsonDeserializationContext context) throws JsonParseException {
		// Gson's getAsJsonObject throws IllegalStateException when the element is not a JSON
		// object.
		JsonObject tConfigObject = json.getAsJsonObject();
		JsonElement typeElement = tConfigObject.get(tConfigTypeElementName);
		if (typeElement == null || typeElement.isJsonNull()) {
			throw new JsonParseException("Missing '" + tConfigTypeElementName + "' in pipeline configuration");
		}
		TPipelineConfigurationSelector selector = new TPipelineConfigurationSelector();
		selector.type = typeElement.getAsString();
		// The "type" string must equal a registered key exactly; otherwise a JsonParseException
		// names it.
		Class<? extends IPipelineConfiguration> configType = pipelineConfigurationTypeRegistry.get(selector.type);
		if (configType == null) {
			throw new JsonParseException("Unknown pipeline configuration type: " + selector.type);
		}
		selector.config = gson.fromJson(tConfigObject.get("config"), configType);
		return selector;
	}

}
