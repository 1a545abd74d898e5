/*
 * Plugs into the shared ConfigurationParser with fixed answers: block parsing returns 0 for any
 * map of blocks, experiment setup returns null for any configuration, and the parse-state hook
 * leaves the result untouched.
 */
package com.calvetro.prolive.workflow.manager;

import com.calvetro.workflow.ValidationResult;
import com.calvetro.workflow.configuration.ConfigurationParser;
import com.calvetro.workflow.configuration.IPipelineConfiguration;

import java.util.HashMap;

public class ProliveConfigurationParser extends ConfigurationParser {

    @Override
    protected int onParseBlocks(HashMap<String, Block> allBlocks) {
        return 0;
    }

    @Override
    public ValidationResult setupExperimentConfiguration(IPipelineConfiguration experimentConfiguration) {
        return null;
    }

    @Override
    protected void onGetParseState(ValidationResult res) {

    }
}
