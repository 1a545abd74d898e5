/*
 * Keeps a list of job descriptions (id, name, implementing class name and an optional category)
 * and builds WorkflowJob instances from them by reflection. Subclasses fill the list in
 * initCatalog, usually through addJobsItem, which also records each distinct category. A job is
 * created either by id, which is first resolved to a class name, or directly by class name. The
 * class is loaded with the catalog's class loader or, when none was given, the catalog class's own
 * loader. Each new job gets the manager set through setWorkflowManager and then goes through
 * WorkflowJob.commonVarInit. Toolbox objects are kept in a static map shared by all catalogs.
 */
package com.calvetro.workflow.manager;

import com.calvetro.layer.xml.XMLLayer;
import com.calvetro.layer.xml.impl.XMLLayerImpl;
import com.calvetro.workflow.WorkflowJob;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.NoSuchElementException;

public abstract class JobsCatalog {

	/**
	 * Equality covers the enclosing catalog as well as the name, so two catalogs' categories with
	 * the same name are unequal; addJobsItem relies on this equals for its contains check.
	 */
	public class JobCategory {
		String categoryName;

		public JobCategory(String categoryName) {
			this.categoryName = categoryName;
		}

		public String getCategoryName() {
			return categoryName;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			// Mixes in the outer catalog's hash so that hashCode stays consistent with equals.
			result = prime * result + getOuterType().hashCode();
			result = prime * result + ((categoryName == null) ? 0 : categoryName.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			JobCategory other = (JobCategory) obj;
			if (!getOuterType().equals(other.getOuterType()))
				return false;
			if (categoryName == null) {
				if (other.categoryName != null)
					return false;
			} else if (!categoryName.equals(other.categoryName))
				return false;
			return true;
		}

		private JobsCatalog getOuterType() {
			return JobsCatalog.this;
		}

	}

	/**
	 * When built with the three-argument constructor, category stays null and addJobsItem records
	 * no category for the item.
	 */
	public class JobCatalogItem {
		String jobID;
		String jobName;
		String className;
		JobCategory category;

		public JobCatalogItem(String jobName, String jobID, String className) {
			this.jobID = jobID;
			this.jobName = jobName;
			this.className = className;
		}

		public JobCatalogItem(String jobName, String jobID, String className, JobCategory category) {
			this(jobName, jobID, className);
			this.category = category;
		}

		public String getClassFullName() {
			return className;
		}

		public String getJobID() {
			return jobID;
		}
	}

	private static JobsCatalog jobsCatalog = null;

	/**
	 * Holds each distinct category once, in the order addJobsItem first saw it.
	 */
	ArrayList<JobCategory> categories = new ArrayList<>();
	protected ArrayList<JobCatalogItem> jobsItems = new ArrayList<>();
	protected ClassLoader classLoader;

	WorkflowManager workflowManager;

	protected abstract void initCatalog();

	/**
	 * initCatalog runs inside this constructor, so it runs before the subclass's field
	 * initializers and before the other constructor assigns classLoader; overrides must not rely
	 * on either.
	 */
	protected JobsCatalog() {
		initCatalog();
	}

	public JobsCatalog(ClassLoader classLoader) {
		this();
		this.classLoader = classLoader;
	}

	/**
	 * Linear scan that returns the class name of the first item with a matching id, or null when
	 * no id matches.
	 */
	public String getJobFullName(String jobDescID) {
		String className = null;
		for (JobCatalogItem item : jobsItems) {
			if (item.getJobID().equals(jobDescID)) {
				className = item.getClassFullName();
				break;
			}
		}
		return className;
	}

	/**
	 * An unknown id throws NoSuchElementException before any class loading; params are forwarded
	 * to the constructor selection in createJobInstanceFromClass.
	 */
	public WorkflowJob createJobInstanceById(String jobDescID, Object... params) {
		String className = getJobFullName(jobDescID);
		if (className == null)
			throw new NoSuchElementException("Can not Find Job Description defined by " + jobDescID);

		WorkflowJob newJob = null;
		ClassLoader classLoader = this.classLoader;
		if (classLoader == null)
			classLoader = this.getClass().getClassLoader();
		newJob = createJobInstanceFromClass(className, classLoader, params);
		// newJob is not null here, because createJobInstanceFromClass throws rather than return
		// null.
		newJob.setWorkflowManager(workflowManager);

		WorkflowJob.commonVarInit(newJob);
		return newJob;
	}

	public WorkflowJob createJobInstanceByFullName(String className, Object... params) {
		if (className == null || className.isEmpty())
			;

		ClassLoader classLoader = this.classLoader;
		if (classLoader == null)
			classLoader = this.getClass().getClassLoader();

		WorkflowJob newJob = createJobInstanceFromClass(className, classLoader, params);

		newJob.setWorkflowManager(workflowManager);
		WorkflowJob.commonVarInit(newJob);

		return newJob;
	}

	/**
	 * Records the class's no-arg constructor. With no params it uses only that constructor.
	 * Otherwise it tries each declared constructor whose parameter count equals params.length, in
	 * declared order, and the first that succeeds wins; if none does, it falls back to the no-arg
	 * constructor. For example, params ("a", 3) against constructors (String) and (String, int)
	 * tries only the second. Any failure ends in NoSuchElementException.
	 */
	private static WorkflowJob createJobInstanceFromClass(String className, ClassLoader classLoader,
			Object[] params) {
		try {
			WorkflowJob newJob = null;

			// initialize=true runs the class's static initializers when it is loaded.
			Class<?> classDef = Class.forName(className, true, classLoader);
			Constructor[] cons = classDef.getDeclaredConstructors();
			Constructor defaultCon = null;
			for (Constructor con : cons) {
				if (con.getParameterCount() == 0)
					defaultCon = con;
			}
			// With no parameters only the no-arg constructor is tried; if the class has none,
			// NoSuchElementException is thrown.
			if (params == null || params.length == 0) {
				if (defaultCon != null) {
					newJob = (WorkflowJob) defaultCon.newInstance();
				}
			} else {
				// try every constructor whose arity matches the given parameters
				for (Constructor con : cons) {
					if (con.getParameterCount() == params.length) {
						try {
							newJob = (WorkflowJob) con.newInstance(params);
							break;
						} catch (Exception e) {
							e.printStackTrace(System.err);
						}
					}
				}

				if (newJob == null)// init with default constructor
					if (defaultCon != null)
						newJob = (WorkflowJob) defaultCon.newInstance();
			}
			if (newJob != null)
				return newJob;
		} catch (ClassNotFoundException e) {

			e.printStackTrace();
			System.out.println(e);
		} catch (InstantiationException e) {

			e.printStackTrace();
			System.out.println(e);
		} catch (IllegalAccessException e) {

			e.printStackTrace();
			System.out.println(e);
		} catch (IllegalArgumentException e) {

			e.printStackTrace();
		} catch (InvocationTargetException e) {

			e.printStackTrace();
		} catch (SecurityException e) {

			e.printStackTrace();
		}
		// Reached when no instance was built or when one of the reflection exceptions above was
		// caught.
		throw new NoSuchElementException("Can not init new job defined by " + className);
	}

	public void setWorkflowManager(WorkflowManager workflowManager) {
		this.workflowManager = workflowManager;
	}

	/**
	 * Static, so every catalog in the process sees the same toolbox entries.
	 */
	protected static HashMap<String, Object> toolboxPerApp = new HashMap<>();

	protected static String defaultToolBoxId;

	/**
	 * containsKey is checked rather than a null result, so an id explicitly mapped to null returns
	 * null and does not fall back; the result is null when neither id is present.
	 */
	public static Object getToolboxById(String toolBoxId) {
		if (toolboxPerApp.containsKey(toolBoxId))
			return toolboxPerApp.get(toolBoxId);

		return toolboxPerApp.get(defaultToolBoxId);
	}

	/**
	 * Uses the same id match as getJobFullName but returns only whether an item exists.
	 */
	public boolean hasJobById(String taskId) {
		Iterator<JobCatalogItem> iterator = jobsItems.iterator();
		while (iterator.hasNext()) {
			JobCatalogItem item = iterator.next();
			if (item.getJobID().equals(taskId)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Items are appended even if their id is already present; getJobFullName and hasJobById then
	 * see only the first item with that id.
	 */
	public void addJobsItem(JobCatalogItem jobItem) {
		jobsItems.add(jobItem);

		if (jobItem.category != null) {
			if (!categories.contains(jobItem.category))
				categories.add(jobItem.category);
		}
	}

	public ClassLoader getClassLoader() {
		return classLoader;
	}

	/**
	 * Builds one job per item by class name with no constructor arguments and saves its job
	 * description as XML named after the job's description id; the first exception is printed and
	 * ends the export.
	 */
	protected void exportAllXML() {
		try {
			XMLLayer xmlLayer = new XMLLayerImpl();
			for (JobCatalogItem jobItem : jobsItems) {
				WorkflowJob testJob = createJobInstanceByFullName(jobItem.className);
				String outPath = "/home/data/git/genei_chatboot/genie_src/tasks/xmls/" + testJob.getJobDescID()
						+ ".xml";
				System.err.println("Exporting " + outPath);
				xmlLayer.saveToXML(testJob.getJobDesc(), outPath);
			}
		} catch (Exception ex) {
			ex.printStackTrace(System.err);
		}
	}
}
