#!/bin/bash
# Stand-in for the compute host's job control, called by SubmissionHistoryManager:
#   -a remove -t TASKID -s SUBMISSIONTIME -n TASKNAME [-p] -m MODULE : drops the history line, and
#      for a pipeline (-p) its saved project TASKNAME.config and pipeline TASKID.gpiw
#   -a stop -pid PID -s SUBMISSIONTIME -n TASKNAME -f SCRIPTFILE -m MODULE : kills the job
#   -a pause|resume -pid PID -s SUBMISSIONTIME -n TASKNAME : suspends / continues the job
# PID is the job script's, the leader of its screen session's process group. The history file and
# the track file are those the job scripts write: $HOME/.gpro/MODULE/hist.hist and
# $HOME/.gpro/MODULE/track/TASKNAME_SUBMISSIONTIME.track, where stop/pause/resume record the
# Canceled/Paused/Resumed event.
while [ $# -gt 0 ]; do
	case $1 in
	-a) action=$2; shift ;;
	-s) time=$2; shift ;;
	-n) name=$2; shift ;;
	-m) module=$2; shift ;;
	-pid) pid=$2; shift ;;
	-t) task=$2; shift ;;
	-p) pipeline=1 ;;
	-f) shift ;;
	esac
	shift
done
event() {
	for track in "$HOME"/.gpro/${module:-*}/track/"${name}_$time.track"; do
		[ -f "$track" ] && printf '%s\t%s\n' "$(date +%s)" $1 >> "$track"
	done
}
case $action in
remove)
	hist="$HOME/.gpro/$module/hist.hist"
	[ -z "$pipeline" ] || rm -f "$HOME/.gpro/$module/Projects/$name.config" "$HOME/.gpro/$module/Pipelines/$task.gpiw"
	awk -F';' -v t="$time" -v n="$name" '!($1 == t && $2 == n)' "$hist" > "$hist.tmp" && mv "$hist.tmp" "$hist" ;;
stop) kill -TERM -- -"$pid" && event Canceled ;;
pause) kill -STOP -- -"$pid" && event Paused ;;
resume) kill -CONT -- -"$pid" && event Resumed ;;
esac
