/*
 * Keeps a catalog of workflow templates, two lazily loaded lists of locally saved pipelines and
 * project configurations, and two class maps: startup-job class name to configuration class, and
 * configuration class name to wizard class. Subclasses fill the templates and maps in initCatalog
 * and setConfigurationImpl, which setup runs after setWorkflowManager stores the manager. While
 * outOfSync is true, the private list getters first sync projects through a progress dialog, then
 * parse the user pipelines and projects folders. clear sets the flag again, so the next read
 * reloads both lists.
 */
package com.calvetro.workflow.manager;

import com.calvetro.utils.WorkspaceUtils;
import com.calvetro.workflow.Workflow;
import com.calvetro.workflow.WorkflowStartupJob;
import com.calvetro.workflow.configuration.IPipelineConfiguration;
import com.calvetro.workflow.configuration.SimpleWorkflowConfiguration;
import com.calvetro.workflow.template.WorkflowTemplate;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;

public abstract class WorkflowCatalog {

	// Association between the project startupjob and Configuration
	protected HashMap<String, Class> configurationImpls = new HashMap<>();
	/**
	 * Keyed by configuration class name; getConfigurationWizardClass walks up superclasses when a
	 * class has no entry of its own.
	 */
	protected HashMap<String, Class> configurationImplsWizard = new HashMap<>();

	/**
	 * Filled by initCatalog through addtemplateWorkflow, which only appends, so setup empties it
	 * first.
	 */
	private ArrayList<WorkflowTemplate> workflowTemplates = new ArrayList<WorkflowTemplate>();
	/**
	 * Read only through getLocalSavedWorkflows, which loads it on demand.
	 */
	private ArrayList<Workflow> localSavedWorkflows = new ArrayList<Workflow>();
	private ArrayList<IPipelineConfiguration> localSavedExperimentConfiguration = new ArrayList<>();
	/**
	 * Starts true, so the first read of either saved list triggers the sync and the load.
	 */
	boolean outOfSync = true;

	protected WorkflowManager workflowManager;

	protected WorkflowCatalog() {
	}

	/**
	 * Order matters: the default mapping for WorkflowStartupJob goes in first so that
	 * setConfigurationImpl can override it. The wizard map is never cleared here.
	 */
	public void setup() {
		// Without this a second setup would append every template again.
		workflowTemplates.clear();
		initCatalog();
		configurationImpls.clear();
		configurationImpls.put(WorkflowStartupJob.class.getName(),
				SimpleWorkflowConfiguration.class);
		setConfigurationImpl();
	}

	protected abstract void initCatalog();

	protected abstract void setConfigurationImpl();

	/**
	 * Keys are class names so getConfigurationImplsClass can look up by string; a later put for
	 * the same startup job replaces the earlier mapping, which setup relies on.
	 */
	protected void addConfigurationImpl(Class startupJobClass, Class clazz) {
		this.configurationImpls.put(startupJobClass.getName(), clazz);
	}
	
	protected void addConfigurationImplWizard(Class configurationImpl, Class configurationImplWizard) {
		this.configurationImplsWizard.put(configurationImpl.getName(), configurationImplWizard);
	}

	protected void addConfigurationImpl(Class startupJobClass, Class configurationImpl, Class configurationImplWizard) {
		this.configurationImpls.put(startupJobClass.getName(), configurationImpl);
		this.configurationImplsWizard.put(configurationImpl.getName(), configurationImplWizard);
	}

	public void addtemplateWorkflow(WorkflowTemplate wf_temp) {
		workflowTemplates.add(wf_temp);
	}

	/**
	 * Returns the live list, so changes by callers change the catalog itself.
	 */
	public ArrayList<WorkflowTemplate> getWorkflowTemplates() {
		return workflowTemplates;
	}

	public WorkflowTemplate[] getWorkflowTemplatesAsArray() {
		return workflowTemplates.toArray(new WorkflowTemplate[workflowTemplates
				.size()]);
	}

	/**
	 * First match wins; null when no template has that id.
	 */
	public WorkflowTemplate getTemplateByID(String workflowid) {
		for (WorkflowTemplate wf : workflowTemplates) {
			if (wf.getTemplateId().equals(workflowid))
				return wf;
		}
		return null;
	}

	/**
	 * Templates and class maps stay; only the saved lists are dropped and marked for reload.
	 */
	public void clear() {
		outOfSync = true;
		localSavedExperimentConfiguration.clear();
		localSavedWorkflows.clear();
	}

	/**
	 * fork is true and cancelable is false; both exceptions are only printed, so loading from disk
	 * still follows a failed sync.
	 */
	private void syncWithServer() {
		IRunnableWithProgress runnable = new IRunnableWithProgress() {

			@Override
			public void run(final IProgressMonitor monitor)
					throws InvocationTargetException, InterruptedException {
				monitor.beginTask(
						"Please Wait While Syncing projects with the server.",
						IProgressMonitor.UNKNOWN);
				WorkflowCatalog.this.workflowManager
						.getPipelinesCreatorHelper().syncProjects();
			}
		};
		try {
			new ProgressMonitorDialog(WorkspaceUtils.getShell()).run(true,
					false, runnable);

		} catch (InvocationTargetException ev) {
			ev.printStackTrace();
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Appends to the saved lists without clearing them; the getters call it only once per
	 * outOfSync period, right after clear or at start.
	 */
	private void loadAllSaved() {

		final File pipelinesFolder = this.workflowManager
				.getPipelinesCreatorHelper().getUserPipelinesFolder();
		final File[] projectsFiles = pipelinesFolder.listFiles();
		for (File projectFile : projectsFiles) {
			System.out.println(projectFile);
			// Files that do not yield a pipeline come back null and are skipped.
			Workflow workflow = PipelinesCreatorHelper.loadPipelineFromFile(
					workflowManager, projectFile);
			if (workflow != null) {
				getLocalSavedWorkflows().add(workflow);
			}
		}
		// Load Projects
		final File projectsFolder = this.workflowManager
				.getPipelinesCreatorHelper().getUserProjectsFolder();
		final File[] projectsFiles2 = projectsFolder.listFiles();
		for (File projectFile : projectsFiles2) {
			// Every registered configuration class is offered, so any mapped configuration type
			// can be parsed.
			IPipelineConfiguration savedPipelineConfig = PipelinesCreatorHelper
					.loadProjectFromFile(projectFile,
							configurationImpls.values());
			if (savedPipelineConfig != null) {
				savedPipelineConfig.setWorkflowManager(workflowManager);
				Workflow pipeline = getSavedPipelineByID(savedPipelineConfig
						.getPipelineId());
				// When no saved pipeline has the configuration's pipeline id, one is built from
				// its template, named after the project and given a new id; a missing template
				// leaves pipeline null.
				if (pipeline == null) {
					WorkflowTemplate wf = getTemplateByID(savedPipelineConfig
							.getWorkflowTemplateId());
					pipeline = wf != null ? wf.createWorkflow(workflowManager) : null;
					if (pipeline != null) {
						pipeline = createPiplineFromTemplate(savedPipelineConfig
								.getWorkflowTemplateId(), savedPipelineConfig
								.getPojectName());
					}
				}
				if (pipeline != null) {
					// the loader names a saved pipeline after its id; it takes its project's name back
					pipeline.setWorkflowName(savedPipelineConfig.getPojectName());
					savedPipelineConfig.setPipeline(pipeline);
				}
				// The configuration is kept even when no pipeline could be attached to it.
				getLocalSavedExperimentConfiguration().add(savedPipelineConfig);
			}
		}
	}

	/**
	 * Keeps a workflow only if no non-empty tag fails the test: with contain true it must carry
	 * every tag, with false it must carry none; e.g. tags {"a",""} and contain true keep exactly
	 * the workflows tagged "a". An empty tags array keeps all.
	 */
	public static ArrayList<Workflow> filterWorkflowsByHasTag(
			ArrayList<Workflow> list, String[] tags, boolean contain) {
		ArrayList<Workflow> filtered = new ArrayList<Workflow>();

		for (Workflow w : list) {
			boolean add = true;
			for (String tag : tags) {
				if (!tag.isEmpty() && w.getMetadata().hasTag(tag) == !contain)
					add = false;
			}
			if (add)
				filtered.add(w);
		}
		return filtered;
	}

	/**
	 * add starts false, so empty or all-empty tags keep nothing. With or, one matching tag is
	 * enough; without it, the first mismatch drops the template and at least one match is needed,
	 * e.g. tags {"a","b"}, contain true, and a template tagged only "a" is dropped at "b".
	 */
	public static ArrayList<WorkflowTemplate> filterTemplatesByHasTag(
			List<WorkflowTemplate> list, String[] tags, boolean contain,
			boolean or) {
		ArrayList<WorkflowTemplate> filtered = new ArrayList<WorkflowTemplate>();

		for (WorkflowTemplate w : list) {
			boolean add = false;
			for (String tag : tags) {
				if (!tag.isEmpty()) {
					boolean ifTrue = w.getMetadata().hasTag(tag) == contain;
					if (!ifTrue && !or) {
						add = false;
						break;
					}
					if (ifTrue && or) {
						add = true;
						break;
					}
					if (ifTrue && !or) {
						add = true;
					}
				}
			}
			if (add)
				filtered.add(w);
		}
		return filtered;
	}

	/**
	 * Temporary: Use workflowTemplates to create Pipeline
	 */
	@Deprecated
	public static Workflow createPiplineFromTemplate(Workflow workflow)
			throws IllegalArgumentException {
		// A null clone is taken to mean the workflow is not a template.
		Workflow newCreatedWf = workflow.createClone();
		if (newCreatedWf == null) {
			throw new IllegalArgumentException(
					"Trying to create a workflow from a non template workflow.");
		}
		assignNewID(newCreatedWf);

		return newCreatedWf;
	}

	public Workflow createPiplineFromTemplate(String workflowTemplateId,
			String pipelineName) throws IllegalArgumentException {

		Workflow newCreatedWf = null;
		for (WorkflowTemplate wf : workflowTemplates) {
			// Matches on the metadata's template id, not on getTemplateId as getTemplateByID does.
			if (wf.getMetadata().getTemplateId().equals(workflowTemplateId)) {
				newCreatedWf = wf.createWorkflow(workflowManager);
				break;
			}
		}
		if (newCreatedWf == null) {
			throw new IllegalArgumentException(
					"Trying to create a workflow from a non template workflow.");
		}
		// The name must be set first because assignNewID prefixes the id with it.
		newCreatedWf.setWorkflowName(pipelineName);
		assignNewID(newCreatedWf);
		return newCreatedWf;
	}

	private static void assignNewID(Workflow workflow) {
		// E.g. name "run1" and id "align" give "run1_align"; a second call would prefix the name
		// again.
		String newId = workflow.getWorkflowName() + "_" + workflow.getWorkflowId();
		workflow.setWorkflowId(newId);
	}
	
	public static void fixGeneratedID( Workflow workflow ) {
		// Built from the template id rather than the current id, so repeated calls give the same
		// "run1_align".
		String fixedId = workflow.getWorkflowName() + "_" + workflow.getMetadata().getTemplateId();
		workflow.setWorkflowId(fixedId);
	}

	/**
	 * Exact, case-sensitive comparison against every saved project name; reading the list may
	 * trigger the sync and load.
	 */
	public boolean checkExperimentConfigurationName(
			IPipelineConfiguration experimentConfiguration) {
		String checkName = experimentConfiguration.getPojectName();
		for (IPipelineConfiguration expConfig : getLocalSavedExperimentConfiguration())
			if (expConfig.getPojectName().equals(checkName)) {
				return false;
			}
		return true;
	}

	/**
	 * No duplicate check here; checkExperimentConfigurationName is the name test on offer.
	 */
	public void addProject(IPipelineConfiguration experimentConfiguration) {
		getLocalSavedExperimentConfiguration().add(experimentConfiguration);
	}

	/**
	 * Returns the template or a pipeline that matches the given ID
	 */
	public Workflow getExpPipelineByID(String taskID) {
		for (IPipelineConfiguration wf : getLocalSavedExperimentConfiguration())
			if (wf.getWorkflow() != null && wf.getWorkflow().getWorkflowId().equals(taskID) )
				return wf.getWorkflow();

		for (Workflow wf : getLocalSavedWorkflows())
			if (wf.getWorkflowId().equals(taskID))
				return wf;

		for (WorkflowTemplate template : workflowTemplates)
			if (taskID.contains("_" + template.getTemplateId()))
				return template.createWorkflow(workflowManager);

		return null;
	}

	/**
	 * Only from the list already loaded: it runs off the UI thread (history Delete), where the
	 * sync dialog cannot open, and a list loaded later no longer finds the deleted files.
	 */
	public void removeSavedPipelineConfiguration(String projectName) {
		// Removes every configuration with that project name.
		localSavedExperimentConfiguration.removeIf(config -> config.getPojectName().equals(projectName));
	}

	public Workflow getSavedPipelineByID(String taskID) {
		for (Workflow wf : getLocalSavedWorkflows())
			if (wf.getWorkflowId().equals(taskID))
				return wf;
		return null;
	}
	
	/**
	 * Compares project names, exactly as getPipelineConfigurationByPipelineName does.
	 */
	public IPipelineConfiguration getPipelineConfigurationByTaskId(String taskID) {
		for (IPipelineConfiguration wf : getLocalSavedExperimentConfiguration())
			if (wf.getPojectName().equals(taskID))
				return wf;
		return null;
	}

	public IPipelineConfiguration getPipelineConfigurationByPipelineName(String taskID) {
		for (IPipelineConfiguration wf : getLocalSavedExperimentConfiguration())
			if (wf.getPojectName().equals(taskID))
				return wf;
		return null;
	}

	private ArrayList<IPipelineConfiguration> getLocalSavedExperimentConfiguration() {
		if (outOfSync) {
			syncWithServer();
			// The flag drops before loading because loadAllSaved reads these getters itself;
			// otherwise it would sync and load again recursively.
			outOfSync = false;
			loadAllSaved();
		}
		return localSavedExperimentConfiguration;
	}

	private void setLocalSavedExperimentConfiguration(
			ArrayList<IPipelineConfiguration> localSavedExperimentConfiguration) {
		this.localSavedExperimentConfiguration = localSavedExperimentConfiguration;
	}

	private ArrayList<Workflow> getLocalSavedWorkflows() {
		// Same lazy load as getLocalSavedExperimentConfiguration, so either getter fills both
		// lists.
		if (outOfSync) {
			syncWithServer();
			outOfSync = false;
			loadAllSaved();
		}
		return localSavedWorkflows;
	}

	private void setLocalSavedWorkflows(ArrayList<Workflow> localSavedWorkflows) {
		this.localSavedWorkflows = localSavedWorkflows;
	}

	/**
	 * setup runs here, so initCatalog and setConfigurationImpl can already use workflowManager.
	 */
	public void setWorkflowManager(WorkflowManager workflowManager) {
		this.workflowManager = workflowManager;
		setup();
	}

	/**
	 * Null for unregistered names; after setup WorkflowStartupJob always maps to at least
	 * SimpleWorkflowConfiguration.
	 */
	public Class getConfigurationImplsClass(String startupJobClassName) {
		return configurationImpls.get(startupJobClassName);
	}
	
	/**
	 * A subclass inherits its nearest registered ancestor's wizard; when the walk passes Object,
	 * getSuperclass gives null and the result is null.
	 */
	public Class getConfigurationWizardClass(Class configurationimplClazz) {
		Class clazz = configurationImplsWizard.get(configurationimplClazz.getName());
		if(clazz == null) {
			Class superClazz = configurationimplClazz.getSuperclass();
			if(superClazz == null)
				return null;
			return getConfigurationWizardClass(superClazz);
		}
		return clazz;
	}
}
