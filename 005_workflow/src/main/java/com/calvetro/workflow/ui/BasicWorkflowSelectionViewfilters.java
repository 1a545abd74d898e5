/*
 * Abstract base for the workflow-template filter panel. It builds SWT check boxes and radio
 * buttons, keeps their state in per-category tag sets and a pair-end flag, and narrows template
 * lists by metadata tag through WorkflowCatalog. Subclasses choose which controls appear by
 * implementing addCommonsFilters, which renderGUI calls after it creates the outer group. Each
 * widget change first updates the shared state and then calls every registered listener, which can
 * re-run applyFilters or applyStaticFilters on the current state. The getters turn a template's
 * tags into display text for the mapper, preprocessing and read-layout columns.
 */
package com.calvetro.workflow.ui;

import com.calvetro.workflow.manager.WorkflowCatalog;
import com.calvetro.workflow.template.WorkflowTemplate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

public abstract class BasicWorkflowSelectionViewfilters implements WorkflowSelectionViewfilters{

	/**
	 * Map keys for filtersGroups. A category exists in the map only after its add...Filter method
	 * has run.
	 */
	static final String	FILTERS_GROUP_MAPPING_KEY							= "FILTERS_GROUP_MAPPING_KEY";
	static final String	FILTERS_GROUP_PREPROCESSING_KEY						= "FILTERS_GROUP_PREPROCESSING_KEY";

	/**
	 * Per-category tag state: hasTags holds the labels of ticked boxes and doesNotContainsTags the
	 * labels of boxes unticked after a change. A label sits in at most one of the two sets,
	 * because each toggle adds it to one and removes it from the other.
	 */
	public class FiltersGroup {
		public HashSet<String>	doesNotContainsTags			= new HashSet<String>();
		public HashSet<String>	hasTags						= new HashSet<String>();
	}

	/**
	 * Only the filter methods that were called put groups here. applyFilters visits each of them,
	 * and a category whose method never ran is not filtered at all.
	 */
	protected HashMap<String, FiltersGroup> filtersGroups 	= new HashMap<String, FiltersGroup>();
	/**
	 * Starts true to match the Pair-End radio button, which is preselected in addReadLayoutFilter.
	 */
	boolean							isPairEnd			= true;
	List<FiltersValuesChangedListener> listeners		= new ArrayList<FiltersValuesChangedListener>();
	/**
	 * Holds only the check boxes, and clearSelectedFilters resets exactly this set. The
	 * read-layout radio buttons are not in it, so isPairEnd survives a clear.
	 */
	protected HashSet<Button> 				selectedBtns 		= new HashSet<Button>();


	/**
	 * A 10-pixel-wide empty label that works as a spacer in a RowLayout row.
	 */
	protected void addBlank(Composite row) {
		Label lb = new Label(row, SWT.NONE);
		RowData rd = new RowData();
		rd.width = 10;
		lb.setLayoutData(rd);

	}

	protected abstract void addCommonsFilters(Group filterGroup);
	
	@Override
	public void addListener(FiltersValuesChangedListener listener) {
		listeners.add(listener);
	}

	/**
	 * The group is put into the map before any button exists, so the listener always finds it.
	 * Calling this method again replaces the group and discards its earlier tag state.
	 */
	protected void addMappingToolsFilter(Composite row) {
		filtersGroups.put(FILTERS_GROUP_MAPPING_KEY, new FiltersGroup());

		Group mappingToolsGroup = new Group(row, SWT.NONE);
		mappingToolsGroup.setLayout(new RowLayout(SWT.VERTICAL));
		mappingToolsGroup.setText("Mapping Steps");

		SelectionListener selectionListener = new SelectionListener() {
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {	}
			@Override
			public void widgetSelected(SelectionEvent e) {
				Button source = (Button)e.widget;
				String tag = source.getText();
				if (source.getSelection()) {
					filtersGroups.get(FILTERS_GROUP_MAPPING_KEY).hasTags.add(tag); 
					filtersGroups.get(FILTERS_GROUP_MAPPING_KEY).doesNotContainsTags.remove(tag);
				} else {
					filtersGroups.get(FILTERS_GROUP_MAPPING_KEY).hasTags.remove(tag);
					filtersGroups.get(FILTERS_GROUP_MAPPING_KEY).doesNotContainsTags.add(tag);
				}
				notifyListner();
			}
		};

		{
			Button button1Step = new Button(mappingToolsGroup, SWT.CHECK);
			button1Step.setText("bwa");
			button1Step.setSelection(false);
			button1Step.addSelectionListener(selectionListener);
			selectedBtns.add(button1Step);
		}
		{
			Button button1Step = new Button(mappingToolsGroup, SWT.CHECK);
			button1Step.setText("Bowtie2");
			button1Step.setSelection(false);
			button1Step.addSelectionListener(selectionListener);
			selectedBtns.add(button1Step);
		}
		{
			Button button1Step = new Button(mappingToolsGroup, SWT.CHECK);
			button1Step.setText("Tophat");
			button1Step.setSelection(false);
			button1Step.addSelectionListener(selectionListener);
			selectedBtns.add(button1Step);
		}
		{
			Button button1Step = new Button(mappingToolsGroup, SWT.CHECK);
			button1Step.setText("STAR");
			button1Step.setSelection(false);
			button1Step.addSelectionListener(selectionListener);
			selectedBtns.add(button1Step);
		}
		{
			Button button1Step = new Button(mappingToolsGroup, SWT.CHECK);
			button1Step.setText("hisat2");                  //all lower case
			button1Step.setSelection(false);
			button1Step.addSelectionListener(selectionListener);
			selectedBtns.add(button1Step);
		}
	}

	/**
	 * Works the same way as addMappingToolsFilter but keeps its state under the preprocessing key.
	 */
	protected void addPreprocessingToolsFilter(Composite row) {


		filtersGroups.put(FILTERS_GROUP_PREPROCESSING_KEY, new FiltersGroup());

		Group preToolsGroup= new Group(row, SWT.NONE);
		preToolsGroup.setLayout(new RowLayout(SWT.VERTICAL));
		preToolsGroup.setText("Pre-Processing Steps");

		SelectionListener selectionListener = new SelectionListener() {
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {	}
			@Override
			public void widgetSelected(SelectionEvent e) {
				Button source = (Button)e.widget;
				String tag = source.getText();
				if (source.getSelection()) {
					filtersGroups.get(FILTERS_GROUP_PREPROCESSING_KEY).hasTags.add(tag);
					filtersGroups.get(FILTERS_GROUP_PREPROCESSING_KEY).doesNotContainsTags.remove(tag);
				} else {
					filtersGroups.get(FILTERS_GROUP_PREPROCESSING_KEY).hasTags.remove(tag); 
					filtersGroups.get(FILTERS_GROUP_PREPROCESSING_KEY).doesNotContainsTags.add(tag);
				}
				notifyListner();
			}
		};

		{
			Button button1Step = new Button(preToolsGroup, SWT.CHECK);
			button1Step.setText("CUTADAPT");
			button1Step.setSelection(false);
			button1Step.addSelectionListener(selectionListener);
			selectedBtns.add(button1Step);
		}
		{
			Button button1Step = new Button(preToolsGroup, SWT.CHECK);
			button1Step.setText("PRINSEQ");
			button1Step.setSelection(false);
			button1Step.addSelectionListener(selectionListener);
			selectedBtns.add(button1Step);
		}
		{
			Button button1Step = new Button(preToolsGroup, SWT.CHECK);
			button1Step.setText("trimmomatic");
			button1Step.setSelection(false);
			button1Step.addSelectionListener(selectionListener);
			selectedBtns.add(button1Step);
		}

	}

	/**
	 * SWT sends a selection event to both the radio button that turns off and the one that turns
	 * on. The listener therefore runs twice per switch. Because it reads buttonPE rather than the
	 * event source, isPairEnd ends up correct, and listeners are notified twice.
	 */
	protected void addReadLayoutFilter(Composite row) {
		Group readLayoutGroup = new Group(row, SWT.NONE);
		readLayoutGroup.setLayout(new RowLayout(SWT.VERTICAL));
		readLayoutGroup.setText("Read Layout");
		Button buttonSE = new Button(readLayoutGroup, SWT.RADIO);
		buttonSE.setText("Single-End");


		final Button buttonPE = new Button(readLayoutGroup, SWT.RADIO);
		buttonPE.setText("Pair-End");
		buttonPE.setSelection(true);


		SelectionListener selectionListener = new SelectionListener() {
			@Override
			public void widgetDefaultSelected(SelectionEvent e) { 
				isPairEnd = buttonPE.getSelection();
				notifyListner();
			}
			@Override
			public void widgetSelected(SelectionEvent e) {
				isPairEnd = buttonPE.getSelection();
				notifyListner();
			}
		};
		buttonPE.addSelectionListener(selectionListener);
		buttonSE.addSelectionListener(selectionListener);
	}

	@Override
	public List<WorkflowTemplate> applyFilters(List<WorkflowTemplate> wfTemplates) {

		for (FiltersGroup filterGroup : filtersGroups.values()) {
			wfTemplates = applyFiltersGroup(wfTemplates, filterGroup);
		}
		return wfTemplates;
	}

	/**
	 * A group with no ticked box is skipped even if doesNotContainsTags has entries. For example,
	 * ticking a box and then unticking it leaves hasTags empty and the group unused. Ticking A and
	 * B and then unticking B leaves hasTags {A} and doesNotContainsTags {B}, so both calls run.
	 */
	private List<WorkflowTemplate> applyFiltersGroup(List<WorkflowTemplate> wfTemplates, FiltersGroup filterGroup) {
		if (filterGroup.hasTags.isEmpty()) {
			return wfTemplates;
		}
		wfTemplates = WorkflowCatalog.filterTemplatesByHasTag(wfTemplates, filterGroup.hasTags.toArray(new String[filterGroup.hasTags.size()]), true, true);
		if (!filterGroup.doesNotContainsTags.isEmpty()) {
			wfTemplates = WorkflowCatalog.filterTemplatesByHasTag(wfTemplates, filterGroup.doesNotContainsTags.toArray(new String[filterGroup.doesNotContainsTags.size()]), false, false);
		}

		return wfTemplates;
	}

	/**
	 * Passes the tag of the layout that is not selected: with Pair-End selected the tag is
	 * "single". Its flags are false and true, which differ from both calls in applyFiltersGroup.
	 */
	protected List<WorkflowTemplate> applyPairEndFilter(List<WorkflowTemplate> wfTemplates) {
		String isPETag = "";
		if(!isPairEnd)
			isPETag = "pair";
		else
			isPETag = "single";
		
		wfTemplates = WorkflowCatalog.filterTemplatesByHasTag(wfTemplates, new String[] {isPETag}, false, true);
		return wfTemplates;
	}

	@Override
	public List<WorkflowTemplate> applyStaticFilters(List<WorkflowTemplate> wfTemplates) {
		//filter by Pair/Single
		wfTemplates = applyPairEndFilter(wfTemplates);

		return wfTemplates;
	}

	@Override
	public void clearSelectedFilters() {
		for (Button btn : selectedBtns) {
			btn.setSelection(false);
			btn.notifyListeners(SWT.Selection, new Event());
		}
	}

	



	@Override
	public String getMapper(WorkflowTemplate wf) {

		if(wf.getMetadata().hasTag("bwa"))
			return "Bwa";
		if(wf.getMetadata().hasTag("Bowtie2"))
			return "Bowtie2";
		if(wf.getMetadata().hasTag("STAR"))
			return "STAR";
		if(wf.getMetadata().hasTag("Tophat"))
			return "Tophat2";
		if(wf.getMetadata().hasTag("hisat2"))
			return "Hisat2";
		return "";
	}

	@Override
	public String getPreprecossingSteps(WorkflowTemplate wf) {

		String pe_tags = "";
		if(wf.getMetadata().hasTag("CUTADAPT")){
			pe_tags += pe_tags.isEmpty()?"":" - ";
			pe_tags += "CUTADAPT";
		}
		if(wf.getMetadata().hasTag("PRINSEQ")){
			pe_tags += pe_tags.isEmpty()?"":" - ";
			pe_tags += "PRINSEQ";
		}
		if(wf.getMetadata().hasTag("trimmomatic")){
			pe_tags += pe_tags.isEmpty()?"":" - ";
			pe_tags += "Trimmomatic";
		}
		return pe_tags;
	}
	@Override
	public String getReadLayout(WorkflowTemplate wf) {
		if(wf.getMetadata().hasTag("pairend"))
			return "Pair-End";
		if(wf.getMetadata().hasTag("singleend"))
			return "Single-End";
		return "---";
	}
	

	/**
	 * Calls listeners in the order they were registered. A listener added twice is called twice.
	 */
	protected void notifyListner() {
		for (FiltersValuesChangedListener listener : listeners) {
			listener.updateListener();
		}
		
	}

	@Override
	public void renderGUI(Composite upperPart) {

		Group filterGroup = new Group(upperPart, SWT.BORDER);
		filterGroup.setText("Pipelines Filters");
		GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		layoutData.minimumHeight= 200;
		filterGroup.setLayoutData(layoutData);
		filterGroup.setLayout(new RowLayout(SWT.VERTICAL));

		addCommonsFilters(filterGroup);
		
	}

	
}
