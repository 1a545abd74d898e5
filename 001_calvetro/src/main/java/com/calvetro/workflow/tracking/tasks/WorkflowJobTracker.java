/*
 * Turns the tracking events recorded for one workflow submission into per-task CMDTaskTracker
 * objects. init copies the events into a flat list and maps every Input/Output file path to its
 * variable. It fills in blank subprocess task ids and files each event into a tree of EventsGroup
 * nodes keyed by process id. It then chooses the flat grouping in initV1 or the tree walk in
 * initV2. Both paths end in createCmdTask or initV2(List), which get or create trackers in
 * cmdTasks under the key taskId+varKey. Those steps share the flat entries list, fileVarIndex and
 * the N_UNNAMED_TASKS counter, and trackers left with no tasks are dropped at the end.
 */
package com.calvetro.workflow.tracking.tasks;

import com.calvetro.workflow.Tracking;
import com.calvetro.workflow.WorkflowJob;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.submissionhistory.SubmissionHistoryEntry;
import com.calvetro.workflow.tracking.ExecStatus;
import com.calvetro.workflow.tracking.ITrackerInfo;
import com.calvetro.workflow.tracking.TrackInfo;
import com.calvetro.workflow.tracking.events.InfoTrackEvent;
import com.calvetro.workflow.tracking.events.ProcessingFinishedTrackEvent;
import com.calvetro.workflow.tracking.events.ProcessingTrackEvent;
import com.calvetro.workflow.tracking.events.SubProcessTrackEvent;
import com.calvetro.workflow.tracking.events.VarInfoTrackEvent;
import com.calvetro.workflow.variables.FileListVariable;
import com.calvetro.workflow.variables.FilesVariable;
import com.calvetro.workflow.variables.JobVariable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WorkflowJobTracker extends TaskTracker{

	/**
	 * A node in a tree of events built from process ids. entries keeps this process's events in
	 * arrival order, plus each child group at the point where the child first appeared.
	 */
	class EventsGroup implements ITrackerInfo{
		
		/**
		 * Tags returned by getVersion: v1 means the events carry no process ids, v2 means they are
		 * nested by PID/PPID.
		 */
		String EVENTS_VERSION_1 = "v1";
		String EVENTS_VERSION_2 = "v2";
		
		String pid;
		String ppid;
		EventsGroup parentGroup;
		/**
		 * Records pid to ppid for every event added through this group, so that a finished event
		 * can later find its parent's parent.
		 */
		HashMap<String, String> pidMap = new HashMap<>();
		/**
		 * The root creates this map, and child groups replace theirs with the root's, so the whole
		 * tree shares one map. The root stays first in it, which setParent relies on.
		 */
		LinkedHashMap<String, EventsGroup> allGroups = new LinkedHashMap<>();
		List<ITrackerInfo> entries = new ArrayList<>();
		LinkedHashMap<String, EventsGroup> childGroups = new LinkedHashMap<>();
		
		public EventsGroup(String pid) {
			this.pid = pid;
			this.allGroups.put(pid, this);
		}
		
		public EventsGroup(String pid, String ppid) {
			this.pid = pid;
			this.ppid = ppid;
			this.allGroups.put(pid, this);
		}

		/**
		 * Routes an event to the group of its pid, creating that group on first sight. A finished
		 * event goes to its parent process's group instead. For example, a finish with pid "12"
		 * and ppid "7" lands in group "7", whose own parent is looked up as pidMap.get("7").
		 * Events with a null pid, or a pid equal to this group's, stay here.
		 */
		public void add(ITrackerInfo o) {
			String pid = o.getPID();
			String ppid = o.getPPID();
			// Recorded before the finish rewrite below, so the real pid-to-ppid pair is kept.
			this.pidMap.put(pid, ppid);
			
			if(o instanceof ProcessingFinishedTrackEvent) {
				pid = o.getPPID();
				// This is null when "7" never appeared as an event pid; setParent then hangs the
				// new group under the root.
				ppid = this.pidMap.get(pid);
			}
			
			if(pid!=null && 
					!this.pid.equals(pid)) {
				// search in all groups
				EventsGroup eventLocalGroup = this.allGroups.get(pid);
				if(eventLocalGroup==null) {
					eventLocalGroup = new EventsGroup(pid,ppid);
					eventLocalGroup.allGroups = this.allGroups;
					this.allGroups.put(pid, eventLocalGroup);
					// LinkedHashMap accepts a null key, so a null ppid simply finds no parent
					// here.
					eventLocalGroup.setParent(allGroups.get(ppid));
				}
				// In the recursive call the pid matches the target group's pid, including after
				// the finish rewrite, so the event lands in that group's entries and the recursion
				// stops.
				eventLocalGroup.add(o);
			}else {
				this.entries.add(o);
			}
		}


		/**
		 * Links this group under its parent. An unknown parent with a known ppid gets a
		 * placeholder group attached to the root. With no ppid the root itself becomes the parent.
		 * The group is added to the parent's entries as well, and that is how initV2 sees it as a
		 * nested block.
		 */
		private void setParent(EventsGroup eventsGroup) {
			if(eventsGroup == null) {
				// The root is the first value because it inserted itself into the shared
				// LinkedHashMap before any child.
				EventsGroup rootGroup = this.allGroups.values().iterator().next();
				if(this.ppid!=null) {
					eventsGroup = new EventsGroup(this.ppid);
					eventsGroup.allGroups = this.allGroups;
					this.allGroups.put(this.ppid, eventsGroup);
					eventsGroup.setParent(rootGroup);
				}else {
					eventsGroup = rootGroup;
				}
				this.parentGroup = eventsGroup;
				eventsGroup.childGroups.put(this.pid,this);
				eventsGroup.entries.add(this);
			}else {
				this.parentGroup = eventsGroup;
				eventsGroup.childGroups.put(this.pid,this);
				eventsGroup.entries.add(this);
			}
		}
		
		public String toString() {
			return this.entries.toString();
		}

		/**
		 * Builds level tab characters; for example, 3 gives "\t\t\t".
		 */
		private String tabs(int level) {
			String tabs = "";
			for(int i=0;i< level;i++) {
				tabs+= "\t";
			}
			return tabs;
		}

		/**
		 * The ITrackerInfo methods below let a group sit among plain events: a group reports the
		 * Finished status, uses its pid as task name, and has no time or log.
		 */
		@Override
		public String getTime() {
			return null;
		}

		@Override
		public String getTaskName() {
			return this.pid;
		}

		@Override
		public ExecStatus getExecStatus() {
			return ExecStatus.Finished;
		}

		@Override
		public String toString(int i) {
			return this.entries.toString();
		}

		@Override
		public String toTrackInfo(int i) {
			return null;
		}

		@Override
		public void setLogMsg(String sublogMsg) {
			
		}

		@Override
		public String getLogMsg() {
			return null;
		}
		
		public String getPID() {
        	return this.pid;
        }
        
        @Override
        public String getPPID() {
        	return this.ppid;
        }
        
        /**
         * An empty group counts as v2. A group whose first entry is a child group also counts as
         * v2, since a group's PID is its non-null pid.
         */
        String getVersion() {
        	if(this.entries.size()>0 && this.entries.get(0).getPID()==null)
        		return EVENTS_VERSION_1;
            return EVENTS_VERSION_2;
        	
        }

	}

	/**
	 * Points a file path back to the variable that declared it. index is the path's position in a
	 * multi-file variable, and pair is 0 or 1 for the two sides of a FileList.
	 */
	class VariableIndex{
		public VariableIndex(JobVariable var, int i) {
			this.var = var;
			this.index = i;
		}
		
		public VariableIndex(JobVariable var, int pair, int i) {
			this.var = var;
			this.pair = pair;
			this.index = i;
		}
		
		JobVariable var;
		int index = 0;
		int pair = 0;
	}
	
	/**
	 * Path to VariableIndex, filled in init. A path that appears in several variables keeps the
	 * last one put.
	 */
	HashMap<String, VariableIndex> fileVarIndex = new HashMap<>();
	
	WorkflowJob workflowjob = null;
	
	ArrayList<InfoTrackEvent> inputsInfo = new ArrayList<>();
	 
	/**
	 * Trackers keyed by task id concatenated with variable key. Insertion order is kept, and a
	 * null part concatenates as "null".
	 */
	LinkedHashMap<String,CMDTaskTracker> cmdTasks = new LinkedHashMap<String,CMDTaskTracker>();
	
	private TrackInfo trackInfo;

	private EventsGroup eventsGroup;
	
	SubmissionHistoryEntry entry;
	TaskTracker parentTracker;

	public WorkflowJobTracker(WorkflowJob workflowjob, SubmissionHistoryEntry entry){
		super(entry);
		this.workflowjob = workflowjob;
	}

	/**
	 * Flat copy of every event in submission order. getCorspondingVariableInfo searches backwards
	 * through it by position.
	 */
	List<ITrackerInfo> entries = new ArrayList<ITrackerInfo>();
	
	/**
	 * Starts at 1 and is shared by all three naming points, so unnamed tasks become jobDescID.1,
	 * jobDescID.2 and so on, across the whole submission.
	 */
	private int N_UNNAMED_TASKS = 1;

	/**
	 * Grouping runs only after the loop finishes, so fileVarIndex is complete before
	 * getOrgVariable reads it.
	 */
	@Override
	protected void init(SubmissionHistoryEntry entry){
        this.entry = entry;
		this.trackInfo = entry.getTrackInfo();
        this.eventsGroup = new EventsGroup(this.trackInfo.getPID());    
        this.entries.addAll(entry.getTrackInfo().getTrackerInfoEntries());
        
		for(int j=0;j<this.entries.size();j++) {
			ITrackerInfo o = this.entries.get(j);
			
			if(o instanceof VarInfoTrackEvent) {
				VarInfoTrackEvent infoEvent = ((VarInfoTrackEvent)o);
				if(infoEvent.getInfoType()==Tracking.TrackInfoType.Input || 
						infoEvent.getInfoType() == Tracking.TrackInfoType.Output) {
					
					String varFullKey = infoEvent.getVariableFullKey();
				
					// The variable is used without a null check, so each Input/Output event key
					// must resolve in the workflow job.
					JobVariable var = workflowjob.getVariable(varFullKey);
					
					if(var.getDescVarType() == VariableDescriptor.VariableType.File 
							|| var.getDescVarType() == VariableDescriptor.VariableType.Folder) {
					String indexValue = var.getValue();
							this.fileVarIndex.put(indexValue, new VariableIndex(var,0));
					}
					
					if(var.getDescVarType() == VariableDescriptor.VariableType.Files || 
							var.getDescVarType() == VariableDescriptor.VariableType.Folders) {
					// Each path gets its own index, in list order.
					String[] files = ((FilesVariable)var).getFilesList();
					for(int i=0;i<files.length;i++) {
						String indexValue = files[i];
							this.fileVarIndex.put(indexValue, new VariableIndex(var, i));
					}
					}
					
					if(var.getDescVarType() == VariableDescriptor.VariableType.FileList) {
						// Two parallel lists. Row 0 entries get pair 0 and row 1 entries get pair
						// 1 at the same i. The loop length comes from row 0.
						String[][] files = ((FileListVariable)var).getPairedFileLists();

						for(int i=0;i<files[0].length;i++) {
								this.fileVarIndex.put(files[0][i], new VariableIndex(var,0, i));
								this.fileVarIndex.put(files[1][i], new VariableIndex(var, 1, i));
						}
					}
					
					this.inputsInfo.add(infoEvent);
				}
			}
			if(o instanceof SubProcessTrackEvent) {
				String taskId = ((SubProcessTrackEvent)o).getTaskId();
				// A blank task id is borrowed from the following ProcessingTrackEvent. The size
				// check needs one entry after j.
				if((taskId == null || taskId.isBlank()) && this.entries.size()>(j+1) &&
						this.entries.get(j+1) instanceof ProcessingTrackEvent ) {
					ProcessingTrackEvent nextEvent = (ProcessingTrackEvent)this.entries.get(j+1);
					taskId = nextEvent.getTaskId();
					if(taskId == null || taskId.isBlank()) {
						// Fallback used when the following processing event has no id either.
						taskId = this.workflowjob.getJobDescID()+"."+this.N_UNNAMED_TASKS;
						this.N_UNNAMED_TASKS++;
					}
					((SubProcessTrackEvent)o).setTaskId(taskId);
				}
			}
			
			// Variable events are routed into the tree too, so they stay in position among their
			// process's events.
			this.eventsGroup.add(o);
		}
		
		if(eventsGroup.getVersion().equals(eventsGroup.EVENTS_VERSION_1))
			initV1(this.entries);
		else
			initV2(this.eventsGroup);
		
		// Keys are collected first and removed afterwards, because removing from cmdTasks while
		// iterating its keySet would throw ConcurrentModificationException.
		ArrayList<String> toBeRemoved = new ArrayList<String>();
		for(String keyValue:this.cmdTasks.keySet()) {
			if(this.cmdTasks.get(keyValue).nOfTasks()==0) {
				toBeRemoved.add(keyValue);
			}
		}
		for(String keyValue:toBeRemoved) {
			this.cmdTasks.remove(keyValue);
		}
	}

	/**
	 * A group whose only entry is an EventsGroup is descended into.
	 * Otherwise entries are split into runs. Plain events go to initV1. A run that starts at a
	 * subprocess or group and continues through consecutive EventsGroups goes to initV2(List). The
	 * first non-group entry closes that run.
	 */
	private void initV2(EventsGroup eventsGroup) {
		if(eventsGroup.entries.size()==1 && eventsGroup.entries.get(0) instanceof EventsGroup) {
			initV2((EventsGroup)eventsGroup.entries.get(0));
			return;
		}
		
		// search for subprocess and EventsGroup
		ArrayList<ITrackerInfo> currentPatch = new ArrayList<ITrackerInfo>(); 
		boolean addingBackground = false; 
		for(ITrackerInfo o:eventsGroup.entries) {
			// The entry that closes a run is not lost: it still goes into the next patch below.
			if(addingBackground && !(o instanceof EventsGroup)) {
				if(currentPatch.size()>0) {
					addingBackground = false;
					initV2(currentPatch);
					currentPatch.clear();
				}
			}
			
			// A subprocess arriving right after a run first closes it above, then opens a new run
			// here. initV1 on the empty patch creates nothing.
			if(o instanceof SubProcessTrackEvent || o instanceof EventsGroup) {
				if(!addingBackground) {
					initV1(currentPatch);
					currentPatch.clear();
					addingBackground = true;
				}
			}
			currentPatch.add(o);
		}
		// consider this the background
		if(!addingBackground)
			initV1(currentPatch);
		else
			initV2(currentPatch);
			
	}

	/**
	 * Only a list whose first entry is a SubProcessTrackEvent produces a tracker, fetched or
	 * created under taskId+variableKey. Each later EventsGroup becomes one block of that tracker,
	 * while plain events after index 0 are skipped. Without a leading subprocess, each group's
	 * events go through initV1 instead.
	 */
	private void initV2(List<ITrackerInfo> entries) {
		
		CMDTaskTracker cmdTaskTracker = null;
		SubProcessTrackEvent subProcessTrackEvent = null;
		
		int startIndex = 0;
		if(entries.size()>0) {
			if(entries.get(0) instanceof SubProcessTrackEvent) {
				subProcessTrackEvent = (SubProcessTrackEvent) entries.get(0);
				startIndex = 1;
				String taskKey = subProcessTrackEvent.getTaskId();
				
				String varKey = subProcessTrackEvent.getVariableKey();
				// Finds the nearest earlier Input/Output event for this variable in the flat
				// entries list.
				VarInfoTrackEvent infoVar = getCorspondingVariableInfo(subProcessTrackEvent, varKey);
				
				if(!this.cmdTasks.containsKey(taskKey + varKey)) {
					cmdTaskTracker = new CMDTaskTracker(this);
					String newTaskName = taskKey;
					// init renames blank ids only when a processing event follows, so a blank id
					// can still reach this point.
					if(taskKey == null || taskKey.isBlank()) {
						newTaskName = this.workflowjob.getJobDescID()+"."+this.N_UNNAMED_TASKS;
						this.N_UNNAMED_TASKS++;
					}
					this.cmdTasks.put(taskKey + varKey, cmdTaskTracker);
					cmdTaskTracker.setTaskName(newTaskName);
				}
				cmdTaskTracker = this.cmdTasks.get(taskKey+varKey);
				cmdTaskTracker.addTrackerVariables(varKey);
				cmdTaskTracker.addVarTrackerInfo(infoVar);
			}
			for(int i=startIndex;i<entries.size();i++) {
				ITrackerInfo o = entries.get(i);
				if(o instanceof EventsGroup) {
					if(cmdTaskTracker == null) {
						initV1(((EventsGroup)o).entries);
					}else {
						cmdTaskTracker.addBlockInfo(((EventsGroup)o).entries);
					}
				}
			}
		}
	}

	/**
	 * Cuts a flat event list into segments keyed by the index of their first event, in the order
	 * each key was first put. A processing start opens a run. A subprocess closes the open run and
	 * starts its own segment. An Input/Output info event after a subprocess closes that segment.
	 * Events outside any run collect into in-between segments. For example, an event of none of
	 * these types at 0 followed by a start at 1 yields segments keyed 0 and 1.
	 */
	private void initV1(List<ITrackerInfo> entries) {
		LinkedHashMap<Integer,ArrayList<ITrackerInfo>> groups = new LinkedHashMap<Integer, ArrayList<ITrackerInfo>>();
		ArrayList<ITrackerInfo> localGroup = null;
		int localGroupIndex = -1;
		ArrayList<ITrackerInfo> nextGroup = new ArrayList<ITrackerInfo>();
		
		int firstLocalGroupIndex = -1;
		int lastLocalGroupIndex = -1;
		boolean adding = false;
		boolean addingSubProcess = false;
		boolean addingInBetween = false;
		for(int i=0;i<entries.size();i++) {
			ITrackerInfo o = entries.get(i);
			if(o instanceof ProcessingTrackEvent) {
				if(!adding) {
					adding = true;
					localGroup = new ArrayList<ITrackerInfo>();
					localGroupIndex = i;
				}
			}
			if(o instanceof SubProcessTrackEvent) {
				// which means that we should expect next info as global at the end
				if(adding) {
					groups.put(localGroupIndex, localGroup);
					localGroup = new ArrayList<ITrackerInfo>();
					localGroupIndex = i;
					addingSubProcess = true;
				}else {
					adding = true;
					addingSubProcess = true;
					localGroupIndex = i;
					if(i>0) {
						// A directly preceding Input/Output info event is moved out of the
						// previous in-between segment into the subprocess segment, which then
						// starts one index earlier, so the subprocess keeps its variable info.
						if(entries.get(i-1) instanceof InfoTrackEvent) {
							localGroupIndex = localGroupIndex-1;
							InfoTrackEvent infoEvent = ((InfoTrackEvent)entries.get(i-1));
							if(infoEvent.getInfoType()==Tracking.TrackInfoType.Input || 
									infoEvent.getInfoType() == Tracking.TrackInfoType.Output) {
								if(localGroup!=null) {
									localGroup.remove(infoEvent);
								}
								localGroup = new ArrayList<ITrackerInfo>();
								localGroup.add(infoEvent);
							}
						}
					}else {
						localGroup = new ArrayList<ITrackerInfo>();
					}
				}
			}
			if(o instanceof InfoTrackEvent) {
				InfoTrackEvent infoEvent = ((InfoTrackEvent)o);
				if(infoEvent.getInfoType()==Tracking.TrackInfoType.Input || 
						infoEvent.getInfoType() == Tracking.TrackInfoType.Output) {
					// The info event that ends the subprocess segment falls through to the
					// in-between branch below and starts a new segment at i.
					if(addingSubProcess) {
						groups.put(localGroupIndex, localGroup);
						localGroup = new ArrayList<ITrackerInfo>();
						localGroupIndex = i;
						adding = false;
						addingSubProcess = false;
					}
				}
			}
			if(adding) {
				localGroup.add(o);
				addingInBetween = false;
			}else {
				if(!addingInBetween) {
				localGroup = new ArrayList<ITrackerInfo>();
				groups.put(i, localGroup);
				addingInBetween = true;
				}
				localGroup.add(o);
			}
		}
		
		// Only a run still open needs flushing, since in-between segments were put in the map when
		// they were created.
		if(adding) {
			groups.put(localGroupIndex, localGroup);
			adding=false;
		}
		
		for(ArrayList<ITrackerInfo> group:groups.values()) {
			createCmdTask(group);
		}
	}

	/**
	 * Buckets one segment's events by task id, then by originating variable, then by joined file
	 * key. Each task and variable pair maps to one CMDTaskTracker, and each file bucket becomes
	 * one block of it. Process-type info events join the bucket of the first start whose files all
	 * appear in their message.
	 */
	private void createCmdTask(ArrayList<ITrackerInfo> group) {
		SubProcessTrackEvent subProcessTrackEvent = null;
		int subProcessTrackEventIndx = -1;
		for(int j=0;j<group.size();j++) {
			ITrackerInfo o = group.get(j);
			if(o instanceof SubProcessTrackEvent) {
				subProcessTrackEvent = (SubProcessTrackEvent) o;
				subProcessTrackEventIndx = j;
				break;
			}
		}
		
		LinkedHashMap<String,LinkedHashMap<String,LinkedHashMap<String,ArrayList<ITrackerInfo>>>> groupBy = new LinkedHashMap<String,LinkedHashMap<String,LinkedHashMap<String,ArrayList<ITrackerInfo>>>>();
		HashMap<String,ProcessingTrackEvent> starts = new LinkedHashMap<String,ProcessingTrackEvent>();
		ArrayList<ITrackerInfo> variableEvents = new ArrayList<ITrackerInfo>();
		
		ArrayList<ITrackerInfo> otherEvents = new ArrayList<ITrackerInfo>();
		HashMap<String, HashMap<String, ITrackerInfo>> firstInfoPerProcess = new LinkedHashMap<String,HashMap<String,ITrackerInfo>>();
		HashMap<String, VariableIndex> fileStructralIndex = new HashMap<String, WorkflowJobTracker.VariableIndex>();

		for(int j=0;j<group.size();j++) {
			ITrackerInfo o = group.get(j);
			if(o instanceof ProcessingTrackEvent) {
				ProcessingTrackEvent startEvent = (ProcessingTrackEvent) o;				
				String taskId = startEvent.getTaskId();
				ArrayList<ArrayList<String>> files = startEvent.getFileList();
				String variable = getOrgVariable(files);
				// For example, [["a.txt","b.txt"],["c.txt"]] gives "a.txt_b.txt_c.txt".
				String fileToIndex = filesToIndex(files);
				if(fileStructralIndex.containsKey(fileToIndex)) {
				}

				if(!groupBy.containsKey(taskId)) {
					groupBy.put(taskId, new LinkedHashMap<String,LinkedHashMap<String,ArrayList<ITrackerInfo>>>());
					firstInfoPerProcess.put(taskId, new LinkedHashMap<String,ITrackerInfo>());
				}
				if(!groupBy.get(taskId).containsKey(variable)) {
					groupBy.get(taskId).put(variable, new LinkedHashMap<String,ArrayList<ITrackerInfo>>());
					// The first event seen for each task and variable pair is the point from which
					// the backward search for variable info starts.
					firstInfoPerProcess.get(taskId).put(variable, o);
				}
				if(!groupBy.get(taskId).get(variable).containsKey(fileToIndex)) {
					groupBy.get(taskId).get(variable).put(fileToIndex, new ArrayList<ITrackerInfo>());
				}
				groupBy.get(taskId).get(variable).get(fileToIndex).add(startEvent);
				// A later start for the same files replaces the earlier one here, so a finish
				// pairs with the most recent matching start.
				starts.put(fileToIndex,startEvent);
			}
			if(o instanceof ProcessingFinishedTrackEvent) {
				ProcessingFinishedTrackEvent finishEvent = (ProcessingFinishedTrackEvent) o;
				ArrayList<ArrayList<String>> files = finishEvent.getFileList();
				String variable = getOrgVariable(files);
				String fileToIndex = filesToIndex(files);
				// The task id comes from the matched start, and a finish with no earlier start in
				// this segment is dropped.
				ProcessingTrackEvent startEvent = starts.get(fileToIndex);
				if(startEvent == null)
					continue;
				String taskId = startEvent.getTaskId();
				if(!groupBy.containsKey(taskId)) {
					groupBy.put(taskId, new LinkedHashMap<String,LinkedHashMap<String,ArrayList<ITrackerInfo>>>());
					firstInfoPerProcess.put(taskId, new LinkedHashMap<String,ITrackerInfo>());
				}
				if(!groupBy.get(taskId).containsKey(variable)) {
					groupBy.get(taskId).put(variable, new LinkedHashMap<String,ArrayList<ITrackerInfo>>());
					firstInfoPerProcess.get(taskId).put(variable, o); // this is just to get first info for each process id
				}
				
				if(!groupBy.get(taskId).get(variable).containsKey(fileToIndex)) {
					groupBy.get(taskId).get(variable).put(fileToIndex, new ArrayList<ITrackerInfo>());
				}
				groupBy.get(taskId).get(variable).get(fileToIndex).add(finishEvent);
			}
			if(o instanceof InfoTrackEvent) {
				InfoTrackEvent infoEvent = ((InfoTrackEvent)o);
				if(infoEvent.getInfoType()==Tracking.TrackInfoType.Process) {
					ProcessingTrackEvent startEvent = getCorospondingInfo(starts.values(),infoEvent);
					if(startEvent!=null) {
						String taskId = startEvent.getTaskId();
						ArrayList<ArrayList<String>> files = startEvent.getFileList();
						String variable = getOrgVariable(files);
						String fileToIndex = filesToIndex(files);
						// The three bucket levels already exist, because they were created when
						// this start was processed.
						groupBy.get(taskId).get(variable).get(fileToIndex).add(infoEvent); // TODO which file ?
					}
				}
			}	
			
		}
		
		for(Map.Entry<String,LinkedHashMap<String,LinkedHashMap<String,ArrayList<ITrackerInfo>>>> entry:groupBy.entrySet()) {
			String taskKey = entry.getKey();
			
			CMDTaskTracker cmdTaskTracker = null;
			HashMap<String,LinkedHashMap<String,ArrayList<ITrackerInfo>>> subGroupBy = entry.getValue();

			// now do it per variable
			for(Map.Entry<String,LinkedHashMap<String,ArrayList<ITrackerInfo>>> subEntry:subGroupBy.entrySet()) {
				String varKey = subEntry.getKey();
				
				if(!cmdTasks.containsKey(taskKey + varKey)) {
					cmdTaskTracker = new CMDTaskTracker(this);
					String newTaskName = taskKey;
					// The fallback name uses the current counter, and the post-increment then
					// advances it for the next unnamed task.
					if(taskKey.isBlank())
						newTaskName = this.workflowjob.getJobDescID()+"."+this.N_UNNAMED_TASKS++;
					cmdTasks.put(taskKey + varKey, cmdTaskTracker);
					cmdTaskTracker.setTaskName(newTaskName);
				}
				
				cmdTaskTracker = cmdTasks.get(taskKey+varKey);
				LinkedHashMap<String,ArrayList<ITrackerInfo>> subSubGroupBy = subEntry.getValue();
				VarInfoTrackEvent infoVar = getCorspondingVariableInfo(firstInfoPerProcess.get(taskKey).get(varKey), varKey);
				cmdTaskTracker.addTrackerVariables(varKey);
				cmdTaskTracker.addVarTrackerInfo(infoVar);
				
				// to do it per file
				for(Map.Entry<String,ArrayList<ITrackerInfo>> subSubSubGroupBy:subSubGroupBy.entrySet()) {
					String fileToIndex = subSubSubGroupBy.getKey();
					ArrayList<ITrackerInfo> entries = subSubSubGroupBy.getValue();					
					cmdTaskTracker.addBlockInfo(entries);
				}
			}
		}
		
	}

	/**
	 * Scans backwards from the event's position in the flat list and returns the nearest
	 * Input/Output event with the same variable key. It returns null when none matches, when
	 * varKey is null, or when the event is absent: indexOf gives -1, so the loop starts at -2 and
	 * never runs.
	 */
	private VarInfoTrackEvent getCorspondingVariableInfo(ITrackerInfo info, String varKey) {
		int startIndex = entries.indexOf(info);
		for(int i=startIndex-1;i>=0;i--) {
			ITrackerInfo o = this.entries.get(i);
			if(o instanceof VarInfoTrackEvent) {
				VarInfoTrackEvent infoEvent = ((VarInfoTrackEvent)o);
				if(infoEvent.getInfoType()==Tracking.TrackInfoType.Input || 
						infoEvent.getInfoType() == Tracking.TrackInfoType.Output) {
					if(((VarInfoTrackEvent)o).getVariableKey().equals(varKey))
						return ((VarInfoTrackEvent)o);
				}
			}
		}
		return null;
	}

	private ProcessingTrackEvent getCorospondingInfo(
			Collection<ProcessingTrackEvent> starts,
			InfoTrackEvent infoEvent) {
		for(ProcessingTrackEvent start:starts) {
			ArrayList<ArrayList<String>> files = start.getFileList();
			if(doesMatch(files, infoEvent)){
				return start;
			}
		}	
		return null;
	}

	/**
	 * True only if there is at least one path and every path occurs as a substring of the info
	 * message. Empty file lists give false.
	 */
	private boolean doesMatch(ArrayList<ArrayList<String>> files, InfoTrackEvent infoEvent) {
		boolean doesMatch = false;
		for(ArrayList<String> list:files) {
			for(String file:list) {
				if(!infoEvent.getLogMsg().contains(file)) {
					return false;
				}
				doesMatch = true;
			}
		}
		return doesMatch;
	}

	private CMDTaskTracker createCmdTask(String currentTask, ArrayList<ITrackerInfo> infos) {
		ArrayList<ProcessingTrackEvent> starts = new ArrayList<>();
		for(ITrackerInfo o:infos) {
			if(o instanceof ProcessingTrackEvent) {
				starts.add((ProcessingTrackEvent) o);
			}
		}
		
		LinkedHashMap<String, ProcessingFinishedTrackEvent> ends = new LinkedHashMap<>();
		HashSet<String> varKeys = new HashSet<String>();
		for(ITrackerInfo o:infos) {
			if(o instanceof ProcessingFinishedTrackEvent) {
				ArrayList<ArrayList<String>> files = ((ProcessingFinishedTrackEvent)o).getFileList();
				varKeys.add(getOrgVariable(files));
				ends.put(filesToIndex(files),(ProcessingFinishedTrackEvent) o);
			}
		}
		
		CMDTaskTracker cmdTaskTracker = new CMDTaskTracker(this);
		cmdTaskTracker.setTaskName(currentTask);
		for(ProcessingTrackEvent o:starts) {
			ArrayList<ArrayList<String>> files = ((ProcessingTrackEvent)o).getFileList();
			
			ProcessingFinishedTrackEvent event = ends.get(filesToIndex(files));
			
		}
		
		return null;
	}

	/**
	 * Joins every path in order with "_". It returns null when there are no paths.
	 */
	String filesToIndex(ArrayList<ArrayList<String>> files) {
		String index = null;
		for(ArrayList<String> list:files) {
			for(String file:list) {
				if(index==null)
					index = file;
				else
					index+= "_"+file;
			}
		}
		return index;
	}

	/**
	 * Returns the key of the variable that owns the first indexed path, or null if no path is in
	 * fileVarIndex. A null result becomes a null map key in createCmdTask.
	 */
	private String getOrgVariable(ArrayList<ArrayList<String>> files) {
		HashSet<String> varsKey = new HashSet<String>();
		for(ArrayList<String> list:files) {
			for(String file:list) {
				if(this.fileVarIndex.containsKey(file)) { 
					varsKey.add(this.fileVarIndex.get(file).var.getKey());
					return this.fileVarIndex.get(file).var.getKey();
				}
			}
		}
		return null;
	}

	public int nOfTasks() {
		return this.cmdTasks.size();
	}

	public TaskTracker getTracker() {
		return this.parentTracker;
	}

	public Collection<CMDTaskTracker> getCmdTasks() {
		return this.cmdTasks.values();
	}

	/**
	 * Returns the empty string until init has stored the submission entry.
	 */
	public String getLog(ProcessingTrackEvent startEvent) {
		if(entry!=null) {
			return entry.getTrackInfo().getLogMsg(startEvent);
		}
		return "";
	}
	
	public SubmissionHistoryEntry getSubmissionHistoryEntry() {
		return this.entry;
	}
	
}
