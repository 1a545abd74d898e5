#!/bin/bash
# Stand-in for the compute host's statistics and sequencing tools (the gpro_*.R scripts,
# ktImportText and the VQS Haplotyper's R scripts), which this host does not have. The host
# stand-in installs this one script under each tool's name; it does no analysis. The input paths
# it is given (after an input switch, or before any switch) must exist; it creates the output
# folder given after -o (or -out) and writes there one plain text file naming the tool and the
# arguments it got (into the output file itself where -o names an .html file, as ktImportText's).
tool=$(basename "$0")
all="$*"
out=""
input=1
while [ $# -gt 0 ]; do
	case "$1" in
	-i | --input | -t | --tree | -r | --run-dir | -s | --samples | -a | --amplicon | -p | --primers | -f | --flash-dir)
		input=1 ;;
	-o | -out)
		out="$2"
		input=""
		shift ;;
	-*)
		input="" ;;
	*)
		if [ -n "$input" ] && [ ! -e "$1" ]; then
			echo "$tool: cannot open $1" >&2
			exit 1
		fi ;;
	esac
	shift
done
case "$out" in
"") ;;
*.html) mkdir -p "$(dirname "$out")" && echo "$tool $all" > "$out" ;;
*) mkdir -p "$out" && echo "$tool $all" > "$out/$tool.txt" ;;
esac
