# Stand-in for the compute host's general helper functions, sourced by the generated job and
# pipeline scripts (PATH holds this folder).

gpro_bin=${gpro_bin:-$(dirname "${BASH_SOURCE[0]}")}
# background blocks write their output to $HOME/.gpro/tmp/log_<id>
mkdir -p "$HOME/.gpro/tmp"
semaphoreVar="$HOME/.gpro/tmp/sem_$$"

# hlp_arrAppend NAME[@] SEP : the items of the array joined with SEP
hlp_arrAppend() {
	local _items=("${!1}") _i _res=
	for _i in "${_items[@]}"; do _res+="$2$_i"; done
	echo "${_res#"$2"}"
}

# hlp_arrCmdAppend NAME[@] SWITCH SEP [QUOTE] : SWITCH SEP QUOTE item QUOTE for every item
hlp_arrCmdAppend() {
	local _items=("${!1}") _i _res=()
	for _i in "${_items[@]}"; do _res+=("$2$3$4$_i$4"); done
	echo "${_res[*]}"
}

# getaArrayCount NAME : number of rows of a paired-file array (keys 0,i and 1,i)
getaArrayCount() {
	local _k _n=0
	eval "for _k in \"\${!$1[@]}\"; do [[ \$_k == 0,* ]] && ((_n++)); done"
	echo $_n
}

# s_wait_p SEM / s_signal_v SEM : at most ${max_num_process} background blocks at a time
s_wait_p() {
	mkdir -p "$1"
	while :; do
		for ((_sem_slot = 1; _sem_slot <= ${max_num_process:-4}; _sem_slot++)); do
			mkdir "$1/$_sem_slot" 2>/dev/null && return 0
		done
		sleep 1
	done
}
s_signal_v() {
	rmdir "$1/$_sem_slot" 2>/dev/null
}
