# Stand-in for the compute host's table of tool locations, sourced by the generated job scripts.
# The tools (gpro_*.R, ktImportText, the VQS scripts) are all played by gpro_tool.sh, installed
# under their names beside the host's own scripts, which the job scripts put on PATH.
