# Stand-in for the compute host's tracking functions, sourced by the generated job and pipeline
# scripts. Each event is one line of the track file ${trackLogFileName}, as TrackerInfoEntry reads
# it: <epoch seconds> TAB <event type> TAB <fields of that type>.

# _trackLine EPOCH "TYPE\tFIELD..." : the literal \t in the text separate the fields
_trackLine() {
	local _l="$1\t$2"
	_l=${_l//[$'\t\n']/ }
	printf '%s\n' "${_l//\\t/$'\t'}" >> "$trackLogFileName"
}

# logEvent "TYPE\tFIELD..."
logEvent() {
	_trackLine "$(date +%s)" "$1"
}

# processingLogEvent Processing|Processed|ProcessingFail "FILES" ["DESC"] : the event, and in the
# job log the marker ##[<epoch>]##<type>##[<files>] that TaskLogFile cuts the log by
processingLogEvent() {
	local _t=$(date +%s) _f=$2
	_trackLine "$_t" "$1\t$2${3:+\t$3}"
	_f=${_f#"${_f%%[![:space:]]*}"}
	_f=${_f%"${_f##*[![:space:]]}"}
	echo "##[$_t]##$1##[${_f//,/ , }]"
}

# gInfoFiles KEY NAME[@] : KEY=v1;v2...
gInfoFiles() {
	local _v=("${!2}") IFS=';'
	echo "$1=${_v[*]}"
}

# gInfoFilesPair KEY NAME : KEY=a1,a2;b1,b2... from the paired array NAME[0,i] NAME[1,i]
gInfoFilesPair() {
	local _i _p _r=() IFS=';'
	for ((_i = 0; _i < $(getaArrayCount $2); _i++)); do
		eval "_p=\${$2[0,$_i]}\${$2[1,$_i]:+,\${$2[1,$_i]}}"
		_r+=("$_p")
	done
	echo "$1=${_r[*]}"
}

# DEBUG trap: remembers the command about to run
process_command() {
	[ "$BASH_COMMAND" = track ] || _trackCmd=$BASH_COMMAND
}

# after each traced command: Info Process event with the command (its ${variables} filled in) and
# its exit code; a failure is kept for Return
track() {
	local _c=$? _s=$_trackCmd _n=${_trackCmd//[^\{]/} _re='^(.*)\$\{([A-Za-z_][A-Za-z0-9_]*(\[[^]${}]*\])?)\}(.*)$'
	while [ -n "$_n" ] && [[ $_s =~ $_re ]]; do
		_s=${BASH_REMATCH[1]}${!BASH_REMATCH[2]}${BASH_REMATCH[4]}
		_n=${_n#?}
	done
	logEvent "Info\tProcess\t$_s\tcode=$_c"
	[ $_c -eq 0 ] || _trackFail=$_c
	return $_c
}

# Return CODE [FILE] : ends a traced block with CODE, or with the failure of an earlier command of
# the block; FILE (a per-item exit code file) receives it
Return() {
	local _c=$1
	[ "$_c" = 0 ] && _c=${_trackFail:-0}
	_trackFail=0
	[ -n "$2" ] && echo $_c > "$2"
	return $_c
}

# EXIT trap of a background item: its exit code into FILE unless Return wrote it
ReturnStatus() {
	local _c=$?
	[ -f "$1" ] || echo $_c > "$1"
}
