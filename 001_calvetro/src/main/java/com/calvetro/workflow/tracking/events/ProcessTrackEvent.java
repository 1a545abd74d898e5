/*
 * Base for processing records that carry a file list. The list is text split into groups by spaces
 * or tabs, and each group is a comma-separated set of paths. getFiles renders the groups as
 * bracketed file names for messages. getFileList returns them as nested lists, with full paths or
 * just names.
 */
package com.calvetro.workflow.tracking.events;

import com.calvetro.utils.FilenameUtils;
import com.calvetro.workflow.tracking.TrackerInfoEntry;

import java.util.ArrayList;

public class ProcessTrackEvent extends TrackerInfoEntry{
	
	
	String files="";
	public ProcessTrackEvent(String[] tokens) {
		super(tokens);
	}	
	public void setFiles(String string){
		files = string;
	}
	/**
	 * Also writes the normalised text back into files. For "p/A , p/B p/C" the text becomes
	 * "p/A,p/B p/C" and the result is "[A,B] , [C]", using whatever names FilenameUtils.getName
	 * gives. Empty text yields "".
	 */
	public String getFiles(){
		String resLines=" ";
		// Only commas with whitespace on both sides are collapsed, so "a, b" would still split
		// into two groups at the space.
		files = files.replaceAll("\\s+,\\s+",",");
		String[] lines = files.split("( )|(\t)");
		for(String line: lines) {
			line = line.trim();
			if(line.isEmpty()) continue;
			
			String[] splitedFiles = line.split(",");	
			int splitCount = splitedFiles.length;
				String resLine = "[";
				for(String file:splitedFiles) {
					file = file.trim();
					String fileName = FilenameUtils.getName(file,true);
					if(fileName.isEmpty()) fileName = FilenameUtils.getBasename(file);
					resLine += fileName + ",";
				}
				// Drops the trailing comma left by the loop before closing the bracket.
				resLine =  resLine.substring(0,resLine.length()-1) +"]";
				resLines +=  " " + resLine + " ,";
		}
		return resLines.substring(0,resLines.length()-1).trim();
	}
	public ArrayList<ArrayList<String>> getFileList(){		
		return getFileList(false);
	}
	/**
	 * Same grouping as getFiles, but each group is a list; with baseOnly the paths are reduced to
	 * names, falling back to getBasename when getName is empty.
	 */
	public ArrayList<ArrayList<String>> getFileList(boolean baseOnly){
		ArrayList<ArrayList<String>> fileList = new ArrayList<>();
		String resLines=" ";
		files = files.replaceAll("\\s+,\\s+",",");
		String[] lines = files.split("( )|(\t)");
		
		for(String line: lines) {
			line = line.trim();
			if(line.isEmpty()) continue;
			
			String[] splitedFiles = line.split(",");	
			int splitCount = splitedFiles.length;
				ArrayList<String> resFiles = new ArrayList<>();				
				for(String file:splitedFiles) {
					file = file.trim();					
					if(baseOnly) {
						String fileName = FilenameUtils.getName(file,true);
						if(fileName.isEmpty()) fileName = FilenameUtils.getBasename(file);
						file = fileName;
					}
					resFiles.add(file);					
				}	
				fileList.add(resFiles);				
		}
		return fileList;
	}
}
