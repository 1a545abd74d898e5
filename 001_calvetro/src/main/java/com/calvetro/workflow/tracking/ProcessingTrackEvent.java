/*
 * Tracking entry for a processing step holding a file list and a description. getFiles renders the
 * list as bracketed name groups, and getLogLine renders it as a "##"-delimited log line.
 */
package com.calvetro.workflow.tracking;

import com.calvetro.utils.FilenameUtils;

public class ProcessingTrackEvent extends TrackerInfoEntry {
	String files = "";
	String desc = "";
	public String getFiles() {
		String resLines = " ";
		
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
		
		// An empty list leaves only the leading space, so the result is ""; otherwise the trailing
		// comma is cut off.
		return  resLines.substring(0, resLines.length() - 1).trim();
	}

	public void setFiles(String files) {
		this.files = files;
	}

	/**
	 * @param desc the desc to set
	 */
	public void setDesc(String desc) {
		this.desc = desc;
	}


	public String getDesc() {
		return desc;
	}

	public String getLogLine()
	{
	
	
		  // Every comma gets spaces around it, e.g. "x,y" becomes "x , y". If getFiles ran first,
		  // its normalized list is the one used.
		  String  tempFiles = files.replace(",", " , ");
		  
			return "##[" + time  + "]##" + eventtype + "##[" + tempFiles + "]";
			
		  
			
	}

	
}
