# Stand-in for the compute host's table of tool locations, sourced by the generated job scripts.
# This host has none of the tools (gpro_*.R, ktImportText, R) installed: only its own scripts,
# which the job scripts put on PATH. A job calling a missing tool fails, as its tracking shows.
