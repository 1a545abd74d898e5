/*
 * Tracking entry whose getFiles turns the stored list into bracketed groups of bare file names.
 * Groups are split on spaces or tabs and names on commas, e.g. two groups give "[n1,n2] , [n3]".
 */
package com.calvetro.workflow.tracking;

import com.calvetro.utils.FilenameUtils;

public class ProcessingFinishedTrackEvent extends TrackerInfoEntry {
	String files = "";

	public String getFiles() {
		String resLines = " ";
		
		// Only commas with whitespace on both sides are tightened, and the normalized text is
		// stored back in the field.
		files = files.replaceAll("\\s+,\\s+", ",");
		
		for (String line : files.split("( )|(\t)")) {
			line = line.trim();
			if (!line.isEmpty()) {
				String[] splitedFiles = line.split(",");
				String resLine = "[";
				for (String file : splitedFiles) {
					file = file.trim();
					String fileName = FilenameUtils.getName(file, true);
					if (fileName.isEmpty())
						fileName = FilenameUtils.getBasename(file);
					resLine += fileName+ ",";
				}
				resLine = resLine.substring(0, resLine.length() - 1) + "]";
				resLines +=  " " + resLine + " ,";
			}
		}
		
		
		return  resLines.substring(0, resLines.length() - 1).trim();
	}

	public void setFiles(String files) {
		this.files = files;
	}
	

}
