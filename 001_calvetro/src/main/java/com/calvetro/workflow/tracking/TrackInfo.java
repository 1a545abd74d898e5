/*
 * Builds a tree from tab-separated tracking logs, with TrackInfo nodes for tasks and
 * TrackerInfoEntry leaves for single events, and renders that tree as text, raw log rows or UI
 * rows. loadFromFile reads a flat log into one node. loadFromFile_nested tokenizes every line, and
 * getITrackInfos groups the lines into blocks by pairing each Started line with the Ended or
 * Failed line of the same name; from then builds a node from each block and recurses on the lines
 * between. A node's status is moved by each entry or child passed to the addEntry overloads and
 * then by the block's closing line, and the anyFailed flag overrides it in getExecStatus. In the
 * nested format, column 0 is the time in seconds, column 1 the event type name and column 2 the
 * task name.
 */
package com.calvetro.workflow.tracking;

import com.calvetro.workflow.Tracking;
import com.calvetro.workflow.Tracking.TrackEndStatus;
import com.calvetro.workflow.Tracking.TrackEventType;
import com.calvetro.workflow.submissionhistory.RawTrackingLogEntry;
import com.calvetro.workflow.submissionhistory.TaskLogFile;
import com.calvetro.workflow.tracking.events.EndTrackEvent;
import com.calvetro.workflow.tracking.events.ProcessingFinishedTrackEvent;
import com.calvetro.workflow.tracking.events.ProcessingTrackEvent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Stack;

public class TrackInfo implements ITrackerInfo {

	/**
	 * Set to the enclosing node when this node is attached as a child through addEntry(TrackInfo).
	 */
	TrackInfo parent = null;

	/**
	 * Seconds; formatting multiplies by 1000 to get the milliseconds Date expects. Stays 0 when no
	 * Started line was parsed.
	 */
	private long scriptStartTime;
	/**
	 * Stays -1 until a closing line sets it, for example for a block still open at the end of the
	 * log.
	 */
	private long scriptStopTime = -1;
	/**
	 * Moved by the start and stop times and by every added entry or child, so it holds the time of
	 * the latest change.
	 */
	private long lastTimeUpdated = -1;
	private String taskName;
	private long scriptProcessID = -1;
	/**
	 * Created lazily by getTrackerInfoEntries; both addEntry overloads call that first so the add
	 * never hits null.
	 */
	List<ITrackerInfo> entries;
	private ExecStatus execStatus = ExecStatus.Unknown;
	/**
	 * Set by any ProcessingFail entry and never cleared; getExecStatus then reports Failed
	 * whatever execStatus holds, while toTrackInfo reads the field directly and is not affected.
	 */
	private boolean anyFailed = false;

	public List<ITrackerInfo> getTrackerInfoEntries() {
		if (entries == null)
			entries = new ArrayList<>();
		return entries;
	}

	/**
	 * Dispatches on runtime type to the matching addEntry overload, and any other implementation
	 * is ignored. An exception from the overload is printed and the item is skipped, for example
	 * when an Ended entry is not an EndTrackEvent and its cast fails.
	 */
	private void addTrackerInfo(ITrackerInfo info) {
		try {
			if (info instanceof TrackerInfoEntry) {
				TrackerInfoEntry entry = (TrackerInfoEntry) info;
				addEntry(entry);
			}
			if (info instanceof TrackInfo) {
				TrackInfo trackerInfo = (TrackInfo) info;
				addEntry(trackerInfo);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * A child's status is copied up unless it is Finished, so a Failed or Running child marks this
	 * node until a later non-Finished child or the closing line in from overrides it; a Finished
	 * child leaves the current status alone.
	 */
	private void addEntry(TrackInfo trackerInfo) {
		getTrackerInfoEntries();

		if (trackerInfo.getExecStatus() != ExecStatus.Finished)
			setExecStatus(trackerInfo.getExecStatus());

		// The last-updated time follows the most recently added child.
		lastTimeUpdated = trackerInfo.getLastTimeUpdated();
		trackerInfo.parent = this;

		entries.add(trackerInfo);

	}

	/**
	 * The stop time also counts as the latest update.
	 */
	private void setScriptStopTime(long stopTime) {
		this.scriptStopTime = stopTime;
		lastTimeUpdated = stopTime;
	}

	private void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	/**
	 * Overload for a block with no closing line; the node keeps the Running status set in from.
	 */
	private static TrackInfo from(String[] firstEvent, List<String[]> currentBlockOfTokens) {
		return from(firstEvent, null, currentBlockOfTokens);
	}

	/**
	 * Events are applied in order and each later one overwrites the status, so Started, Paused,
	 * Resumed ends as Running, and adding Canceled afterwards gives Canceled.
	 */
	private void addEntry(TrackerInfoEntry entry) {
		getTrackerInfoEntries();
		if (entry.getEventtype() == Tracking.TrackEventType.Started)
			execStatus = ExecStatus.Running;

		// Ended entries are cast to EndTrackEvent to read their end status; an end status other
		// than the three listed leaves the status unchanged.
		if (entry.getEventtype() == Tracking.TrackEventType.Ended) {
			EndTrackEvent endEvent = (EndTrackEvent) entry;
			if (endEvent.getEndStatus() == Tracking.TrackEndStatus.Failed) {
				execStatus = ExecStatus.Failed;
			} else if (endEvent.getEndStatus() == Tracking.TrackEndStatus.Finished) {
				execStatus = ExecStatus.Finished;
			} else if (endEvent.getEndStatus() == Tracking.TrackEndStatus.Warning) {
				execStatus = ExecStatus.Warning;
			}
		}

		if (entry.getEventtype() == Tracking.TrackEventType.Failed)
			execStatus = ExecStatus.Failed;
		// A ProcessingFail only sets the sticky flag, so execStatus keeps its value but
		// getExecStatus reports Failed.
		if (entry.getEventtype() == Tracking.TrackEventType.ProcessingFail)
			anyFailed = true;

		if (entry.getEventtype() == Tracking.TrackEventType.Paused)
			execStatus = ExecStatus.Paused;
		if (entry.getEventtype() == Tracking.TrackEventType.Resumed)
			execStatus = ExecStatus.Running;
		if (entry.getEventtype() == Tracking.TrackEventType.Canceled)
			execStatus = ExecStatus.Canceled;

		// The entry's start time becomes the node's last-updated time.
		this.lastTimeUpdated = entry.getStartTime();

		entries.add(entry);
	}

	@Override
	public String toString() {
		return toString(0);
	}

	/**
	 * Debug dump: one tab per level, the raw start and stop numbers, a dashed rule, then each
	 * child one level deeper.
	 */
	@Override
	public String toString(int level) {
		String preTab = "";
		for (int i = 0; i < level; i++)
			preTab += "\t";

		String res = preTab + scriptStartTime + " \t" + scriptStopTime + "\t" + taskName + "\tT\n";
		res += preTab + "------------------" + "\n";
		for (ITrackerInfo info : getTrackerInfoEntries()) {
			res += info.toString(level + 1);
		}
		return res + "\n";
	}

	/**
	 * A node without a task name, such as one from loadFromFile or the empty fallback of
	 * loadFromFile_nested, renders as an empty string.
	 */
	public String toTrackInfo() {
		if (taskName == null)
			return "";
		return toTrackInfo(0);
	}

	@Override
	public String toTrackInfo(int level) {
		String preTab = "";
		for (int i = 0; i < level; i++)
			preTab += "\t";

		// The start time is in seconds and Date needs milliseconds, hence the factor 1000.
		String timeStamp = new SimpleDateFormat("dd-MM-yyyy  HH:mm:ss").format(new Date(scriptStartTime * 1000));

		String res = preTab + "[" + timeStamp + "]\t" + taskName + " Started" + "\n";
		for (ITrackerInfo info : getTrackerInfoEntries()) {
			res += info.toTrackInfo(level + 1);
		}

		// Only Failed and Finished get a closing line. Failed reuses the start timestamp and
		// Finished uses the stop time, while Running, Warning, Paused or Canceled nodes end after
		// their children.
		if (execStatus == ExecStatus.Failed) {
			res += preTab + "[" + timeStamp + "]\t" + taskName + " Failed" + "\n";
		}
		if (execStatus == ExecStatus.Finished) {
			timeStamp = new SimpleDateFormat("dd-MM-yyyy  HH:mm:ss").format(new Date(getStopTime() * 1000));
			res += preTab + "[" + timeStamp + "]\t" + taskName + " Finished" + "\n";
		}
		return res + "\n";
	}

	/**
	 * Linear search over direct children only; returns the first child with an equal task name, or
	 * null when none matches.
	 */
	public ITrackerInfo getSubInfoByTaskName(String jobDescID) {
		for (ITrackerInfo info : getTrackerInfoEntries()) {
			if (info.getTaskName().equals(jobDescID))
				return info;
		}
		return null;
	}

	/**
	 * Returned by getLogMsg when no task log file is attached; starts empty.
	 */
	private String logMsg = "";
	/**
	 * Set only by from when the closing line is an Ended event with an end-status column.
	 * Otherwise it is null, and getRawTrackingLogEntries falls back to a generated message.
	 */
	private String endLogMsg;

	private void setExecStatus(ExecStatus running) {
		execStatus = running;
	}

	protected void updateStatus() {

	}

	/**
	 * The sticky anyFailed flag takes precedence over the stored status.
	 */
	@Override
	public ExecStatus getExecStatus() {
		if (anyFailed)
			return ExecStatus.Failed;
		return execStatus;
	}

	private void setScriptStartTime(long startTime) {
		this.scriptStartTime = startTime;
		lastTimeUpdated = startTime;
	}

	public long getScriptStartTime() {
		return scriptStartTime;
	}

	private void setPID(long pid) {
		this.scriptProcessID = pid;
	}

	public long getScriptPID() {
		return scriptProcessID;
	}

	@Override
	public String getTime() {
		return new SimpleDateFormat("dd-MM-yyyy  HH:mm:ss").format(new Date(scriptStartTime * 1000));
	}

	/**
	 * Formats the stop time even while it is still -1.
	 */
	public String getFinishTime() {
		return new SimpleDateFormat("dd-MM-yyyy  HH:mm:ss").format(new Date(scriptStopTime * 1000));
	}

	@Override
	public String getTaskName() {
		return taskName;
	}

	@Override
	public void setLogMsg(String logMsg) {
		this.logMsg = logMsg;

	}

	@Override
	public String getLogMsg() {
		return getLogMsg(null);
	}

	/**
	 * Prefers the attached task log file, passing the start event through, and falls back to the
	 * stored message; the no-argument form passes null.
	 */
	public String getLogMsg(ProcessingTrackEvent startEvent) {
		if (taskLogFile == null) {
			return logMsg;
		}
		return taskLogFile.getLogMsg(startEvent);
	}

	public String getEndLogMsg() {
		return endLogMsg;
	}

	public long getStopTime() {
		return scriptStopTime;
	}

	public long getLastTimeUpdated() {
		return lastTimeUpdated;
	}

	/**
	 * Reads the flat format into one node without a task name. When column 1 of the first line is
	 * Started, that line supplies the start time in column 0 and the process id in column 2;
	 * otherwise the start time stays 0 and the status Unknown. Each later non-blank line becomes a
	 * TrackerInfoEntry added in order. Errors are printed, not thrown: an empty or missing file,
	 * or an unknown event name, returns the node with whatever was parsed so far.
	 */
	public static TrackInfo loadFromFile(File trackFile) {
		TrackInfo info = new TrackInfo();
		info.setExecStatus(ExecStatus.Unknown);

		if (trackFile.exists()) {
			try {
				BufferedReader br = new BufferedReader(new FileReader(trackFile));
				try {
					// An empty file is reported through an IOException that the catch below
					// prints, which leaves the status Unknown.
					String line = br.readLine();
					if (line == null) {
						br.close();
						throw new IOException("Track file is empty -- Must be a problem with running the script");
					}
					String[] tokens = line.split("\t");
					if (TrackEventType.valueOf(tokens[1]) == TrackEventType.Started) {
						try {
							// An unparsable process id is recorded as -1 and loading continues.
							info.setPID(Long.parseLong(tokens[2].trim()));
						} catch (Exception ex) {
							info.setPID(-1L);
							ex.printStackTrace();
						}
						info.setScriptStartTime(Long.parseLong(tokens[0]));
						info.setExecStatus(ExecStatus.Running);
					}

					while ((line = br.readLine()) != null) {
						line = line.trim();
						if (line.isEmpty())
							continue;

						tokens = line.split("\t");
						TrackerInfoEntry entry = TrackerInfoEntry.from(tokens);
						info.addEntry(entry);
					}
					// The finally block closes the reader again; closing an already closed
					// BufferedReader has no effect.
					br.close();
					return info;
				} catch (IOException e) {
					System.out.println(e);
					e.printStackTrace();
				} catch (Exception ex) {
					ex.printStackTrace();
				} finally {
					br.close();
				}
			} catch (FileNotFoundException e) {
				System.out.println(e);
				e.printStackTrace();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return info;
	}

	/**
	 * Reads every non-blank, trimmed line into tab-split tokens, builds the tree and returns its
	 * first top-level item. It never returns null: a missing or unreadable file, a parse error, or
	 * a first item that is a plain event rather than a node yields an empty TrackInfo with no task
	 * name and status Unknown.
	 */
	public static TrackInfo loadFromFile_nested(File trackFile) {
		List<String[]> linesTokens = new ArrayList<>();

		if (trackFile.exists()) {
			try {
				BufferedReader br = new BufferedReader(new FileReader(trackFile));
				try (BufferedReader reader = br) {
					String line;
					while ((line = br.readLine()) != null) {
						line = line.trim();
						if (line.isEmpty())
							continue;
						String[] tokens = line.split("\t");
						linesTokens.add(tokens);
					}
					br.close();

				} catch (IOException e) {
					System.out.println(e);
					e.printStackTrace();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			} catch (FileNotFoundException e) {
				System.out.println(e);
				e.printStackTrace();
			}
		}

		TrackInfo info = null;
		if (linesTokens.size() > 0) {
			try {
				// Only the first top-level block is kept and later ones are dropped; a leaf here
				// fails the cast and lands in the catch.
				info = (TrackInfo) getITrackInfos(linesTokens).get(0);
			} catch (Exception ex) {
				info = null;
				ex.printStackTrace();
				System.err.println("Can not parse track file " + trackFile.getAbsolutePath());
			}
		}
		if (info == null) {
			info = new TrackInfo();
		}

		return info;
	}

	/**
	 * Groups lines into blocks using a stack of open task names. Each line joins the current
	 * block; a Started line pushes column 2, and an Ended or Failed line whose column 2 equals the
	 * top pops it. When the stack is empty the block closes: a single line becomes a
	 * TrackerInfoEntry, and more lines become a node. Example: Started A, Started B, Ended B,
	 * Ended A gives stacks [A], [A,B], [A], [], so one four-line block whose inner lines recurse
	 * into child node B.
	 */
	private static List<ITrackerInfo> getITrackInfos(List<String[]> linesTokens) {
		List<ITrackerInfo> list = new ArrayList<>();
		List<String[]> currentBlockOfTokens = new ArrayList<>();

		Stack<String> stack = new Stack<>();
		for (int i = 0; i < linesTokens.size(); i++) {
			String[] tokens = linesTokens.get(i);
			currentBlockOfTokens.add(tokens);
			// Event names are looked up with valueOf, so an unknown name throws
			// IllegalArgumentException and aborts the whole parse.
			if (tokens.length > 1 && TrackEventType.valueOf(tokens[1].trim()) == TrackEventType.Started) {
				stack.push(tokens[2]);
			}

			// An end line naming anything but the innermost open task leaves the stack unchanged,
			// so the block stays open.
			if (tokens.length > 1 && (TrackEventType.valueOf(tokens[1].trim()) == TrackEventType.Failed
					|| TrackEventType.valueOf(tokens[1].trim()) == TrackEventType.Ended)
					&& !stack.isEmpty()
					&& tokens[2].trim().equals(stack.peek().trim())) {
				stack.pop();
			}

			if (stack.isEmpty()) {
				// A line outside any open task, such as a lone info event, becomes a leaf of its
				// own.
				if (currentBlockOfTokens.size() == 1) {
					try {
						TrackerInfoEntry eventEntry = TrackerInfoEntry.from(currentBlockOfTokens.get(0));
						list.add(eventEntry);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				} else {
					// get new sublist
					String[] firstEvent = currentBlockOfTokens.get(0);
					String[] lastEvent = currentBlockOfTokens.get(currentBlockOfTokens.size() - 1);
					// The first and last lines are removed so only the inner lines are parsed as
					// children.
					currentBlockOfTokens.remove(0);
					currentBlockOfTokens.remove(currentBlockOfTokens.size() - 1);

					TrackInfo newInfo = TrackInfo.from(firstEvent, lastEvent, currentBlockOfTokens);
					list.add(newInfo);
				}

				currentBlockOfTokens.clear();
			}
		}

		// Lines left here belong to a task whose end never appeared. They form a node with no
		// closing line, so its stop time stays -1 and its status comes from Running and its
		// children.
		if (!currentBlockOfTokens.isEmpty()) {
			String[] firstEvent = currentBlockOfTokens.get(0);
			currentBlockOfTokens.remove(0);
			TrackInfo newInfo = TrackInfo.from(firstEvent, currentBlockOfTokens);
			list.add(newInfo);
			currentBlockOfTokens.clear();
		}
		return list;
	}

	/**
	 * Builds one node from a block, taking the name from column 2 of the first line, an optional
	 * pid from column 3 and the start time from column 0. The status starts as Running, is moved
	 * by each child through addTrackerInfo, and is finally set by the closing line, so the closing
	 * line wins over the children.
	 */
	private static TrackInfo from(String[] firstEvent, String[] lastEvent, List<String[]> currentBlockOfTokens) {
		TrackInfo trackInfo = new TrackInfo();
		trackInfo.setExecStatus(ExecStatus.Unknown);
		trackInfo.setTaskName(firstEvent[2]);
		// Without a column 3 the pid keeps its default of -1.
		if (firstEvent.length > 3) {
			try {
				trackInfo.setPID(Long.parseLong(firstEvent[3].trim()));
			} catch (Exception ex) {
				trackInfo.setPID(-1L);
				ex.printStackTrace();
			}
		}
		// The time column may carry a suffix after a dollar sign; only the part before it is
		// parsed.
		trackInfo.setScriptStartTime(Long.parseLong(firstEvent[0].split("\\$")[0].trim()));
		trackInfo.setExecStatus(ExecStatus.Running);
		List<ITrackerInfo> list = getITrackInfos(currentBlockOfTokens);

		for (ITrackerInfo info : list) {
			trackInfo.addTrackerInfo(info);
		}

		if (lastEvent != null) {
			trackInfo.setScriptStopTime(Long.parseLong(lastEvent[0].split("\\$")[0].trim()));
			if (TrackEventType.valueOf(lastEvent[1]) == TrackEventType.Ended) {
				// Column 3 is the end status and the optional column 4 a message. Example: the
				// tab-separated line "t Ended job Warning low disk" gives Warning and the message
				// "job has Finished with some warning. low disk".
				if (lastEvent.length > 3) {
					String endLogMsg = lastEvent[2] + " has finished running.";
					TrackEndStatus status = TrackEndStatus.valueOf(lastEvent[3]);
					String msg = "";
					if (lastEvent.length > 4)
						msg = lastEvent[4];

					if (status == TrackEndStatus.Failed) {
						trackInfo.setExecStatus(ExecStatus.Failed);
						endLogMsg = lastEvent[2] + " has Failed." + msg;
					} else if (status == TrackEndStatus.Finished) {
						trackInfo.setExecStatus(ExecStatus.Finished);
					} else if (status == TrackEndStatus.Warning) {
						trackInfo.setExecStatus(ExecStatus.Warning);
						endLogMsg = lastEvent[2] + " has Finished with some warning. " + msg;
					}
					trackInfo.endLogMsg = endLogMsg;
				} else {
					// An Ended line with no status column counts as Finished and leaves endLogMsg
					// null.
					trackInfo.setExecStatus(ExecStatus.Finished);
				}
			}
			if (TrackEventType.valueOf(lastEvent[1]) == TrackEventType.Failed) {
				trackInfo.setExecStatus(ExecStatus.Failed);
			}
		}

		return trackInfo;
	}

	public void setTest() {
	}

	@Override
	public String getPID() {
		// Reports "-1" when no process id was parsed.
		return scriptProcessID + "";
	}

	@Override
	public String getPPID() {
		return null;
	}

	TaskLogFile taskLogFile = null;

	public void setTaskLog(TaskLogFile taskLogFile) {
		this.taskLogFile = taskLogFile;
	}

	public TaskLogFile getTaskLog() {
		return taskLogFile;
	}

	/**
	 * Flattens the tree into log rows in order. It adds an opening row (only when the node has a
	 * task name), a row for each direct non-Info event, and each child's rows inline by recursion.
	 * It ends with one closing row for Failed, Finished or Warning, and other statuses add none.
	 * Closing rows carry the start time from getTime and prefer endLogMsg over the generated text.
	 */
	public List<RawTrackingLogEntry> getRawTrackingLogEntries() {
		ArrayList<RawTrackingLogEntry> entries = new ArrayList<>();
		RawTrackingLogEntry taskInfos = new RawTrackingLogEntry();
		taskInfos.time = getTime();
		taskInfos.msg = "Start Running : " + getTaskName() + ". ";
		taskInfos.type = TrackEventType.Started;
		if (getScriptPID() != -1)
			taskInfos.msg += "With pid : " + getScriptPID();
		if (getTaskName() != null)
			entries.add(taskInfos);

		List<ITrackerInfo> trackerInfoEntries = getTrackerInfoEntries();
		for (int i = 0; i < trackerInfoEntries.size(); i++) {
			ITrackerInfo trackerInfo = trackerInfoEntries.get(i);
			if (trackerInfo instanceof TrackerInfoEntry) {
				if (((TrackerInfoEntry) trackerInfo).getEventtype() != TrackEventType.Info) {
					taskInfos = new RawTrackingLogEntry();
					taskInfos.time = trackerInfo.getTime();
					taskInfos.msg = trackerInfo.getLogMsg();
					taskInfos.type = ((TrackerInfoEntry) trackerInfo).getEventtype();
					taskInfos.entry = (TrackerInfoEntry) trackerInfo;
					entries.add(taskInfos);
				}
			} else if (trackerInfo instanceof TrackInfo) {
				List<RawTrackingLogEntry> sublist = ((TrackInfo) trackerInfo).getRawTrackingLogEntries();
				entries.addAll(sublist);
			}

		}

		// Uses getExecStatus, so a ProcessingFail among the direct events yields a Failed closing
		// row even when execStatus says Finished.
		if (getExecStatus() == ExecStatus.Failed) {
			taskInfos = new RawTrackingLogEntry();
			taskInfos.time = getTime();
			taskInfos.msg = getTaskName() + " has failed.";
			if (getEndLogMsg() != null)
				taskInfos.msg = getEndLogMsg();
			taskInfos.type = TrackEventType.Failed;
			entries.add(taskInfos);
		}

		if (getExecStatus() == ExecStatus.Finished) {
			taskInfos = new RawTrackingLogEntry();
			taskInfos.time = getTime();
			taskInfos.msg = getTaskName() + " has Finished.";
			if (getEndLogMsg() != null)
				taskInfos.msg = getEndLogMsg();
			taskInfos.type = TrackEventType.Ended;
			entries.add(taskInfos);
		}

		if (getExecStatus() == ExecStatus.Warning) {
			taskInfos = new RawTrackingLogEntry();
			taskInfos.time = getTime();
			taskInfos.msg = getTaskName() + " has Finished With Warning.";
			if (getEndLogMsg() != null)
				taskInfos.msg = getEndLogMsg();
			taskInfos.type = TrackEventType.Ended;
			entries.add(taskInfos);
		}

		return entries;
	}

	/**
	 * Builds UI rows from direct children only. A ProcessingTrackEvent opens a row marked
	 * Processing, or Canceled when this node is canceled. A ProcessingFinishedTrackEvent completes
	 * the latest row with an equal files string, marking it Finished for a Processed event and
	 * Failed otherwise; with no match it is ignored. Nested nodes become mainTask rows that carry
	 * their own status and times.
	 */
	public List<UITaskTrackInfo> getUITaskTrackInfos() {
		ArrayList<UITaskTrackInfo> entries = new ArrayList<>();

		List<ITrackerInfo> trackerInfoEntries = getTrackerInfoEntries();
		for (int i = 0; i < trackerInfoEntries.size(); i++) {
			ITrackerInfo trackerInfo = trackerInfoEntries.get(i);
			if (trackerInfo instanceof TrackerInfoEntry) {
				if (trackerInfo instanceof ProcessingTrackEvent) {
					UITaskTrackInfo taskInfos = new UITaskTrackInfo();
					taskInfos.startTime = trackerInfo.getTime();
					taskInfos.files = ((ProcessingTrackEvent) trackerInfo).getFiles();
					taskInfos.info = ((ProcessingTrackEvent) trackerInfo).getDesc();
					taskInfos.status = "Processing";
					if (getExecStatus() == ExecStatus.Canceled)
						taskInfos.status = "Canceled";
					taskInfos.startEvent = (ProcessingTrackEvent) trackerInfo;
					entries.add(taskInfos);
				}
				if (trackerInfo instanceof ProcessingFinishedTrackEvent) {
					if (entries.size() > 0) {
						UITaskTrackInfo taskInfos = null;
						// Searching backwards matches the most recent row when the same files
						// appear more than once.
						for (int iToken = entries.size() - 1; iToken >= 0; iToken--) {
							UITaskTrackInfo ts = entries.get(iToken);
							if (ts.files.equals(((ProcessingFinishedTrackEvent) trackerInfo).getFiles())) {
								taskInfos = ts;
								break;
							}
						}

						if (taskInfos != null) {
							if (((TrackerInfoEntry) trackerInfo).getEventtype() == TrackEventType.Processed)
								taskInfos.status = "Finished";
							else
								taskInfos.status = "Failed";
							taskInfos.finishTime = trackerInfo.getTime();
						}
					}
				}
			} else if (trackerInfo instanceof TrackInfo) {
				// A nested node in the first position produces no row.
				if (i == 0)
					continue;
				UITaskTrackInfo taskInfos = new UITaskTrackInfo();
				entries.add(taskInfos);
				taskInfos.files = trackerInfo.getTaskName();
				taskInfos.status = ((TrackInfo) trackerInfo).getExecStatus().toString();
				taskInfos.startTime = trackerInfo.getTime();
				taskInfos.finishTime = ((TrackInfo) trackerInfo).getFinishTime();
				taskInfos.mainTask = true;
			}
		}

		return entries;
	}
}
