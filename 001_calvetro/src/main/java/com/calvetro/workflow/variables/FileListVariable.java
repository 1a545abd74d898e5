/*
 * Holds a list of files, one per line, where a line "first,second" pairs two files. setValue sets
 * the pairing flag from commas, and getAtts and setAtts carry the format and pairing flags as one
 * string. onGetBashVarDecleration writes the lines into a bash associative array keyed by column
 * and row, and getPairedFileLists splits them back into two aligned columns.
 */
package com.calvetro.workflow.variables;

import com.calvetro.pipelinestools.utils.PipelineUtils;
import com.calvetro.workflow.WorkflowJob;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableType;

import java.util.List;

public class FileListVariable extends FileVariable{
	public FileListVariable(WorkflowJob containerJob, VariableDescriptor varDesc)
	{
		super(containerJob, varDesc);		
	}	
	
	@Override
	public String getAtts() {
		String atts ="(";
		atts += "FileFormat:"+ this.getFileFormat() +",";
		atts += "IsPairedFiles:"+ this.getIsPairedFiles() +",";
		atts += "ShowPairingOptions:"+ this.getShowPairingOptions();
		atts += ")";
		return atts;
	}	
	
	@Override
	public void setAtts(String attStr) {
		// strip the surrounding parentheses written by getAtts()
		attStr = attStr.substring(1, attStr.length()-1);
		System.out.println(attStr);
		// Splitting on colon or comma gives alternating keys and values; each matched key steps i
		// onto its value, so every key must be followed by one.
		String[] atts = attStr.split(":|,");
		
		
		for (int i = 0; i < atts.length ; i++) {
			if(atts[i].equals( "FileFormat"))
			{
				// getAtts writes FileFormat first, which matters because setFileFormat replaces
				// the format info object and would drop pairing flags set before it.
				i++;
				setFileFormat(atts[i]);
			}
			if(atts[i].equals( "IsPairedFiles"))
			{
				i++;
				if(atts[i].equals("true"))
					setIsPairedFiles(true);
				else
					setIsPairedFiles(false);
			}	
			if(atts[i].equals( "ShowPairingOptions"))
			{
				i++;
				if(atts[i].equals("true"))
					setShowPairingOptions(true);
				else
					setShowPairingOptions(false);
			}				
		}
	}
	
	@Override
	public String getCountAsBashVarName() 
	{ 
		if(hasMapping())
			return ((FileVariable)mappedToVar).getCountAsBashVarName();
		else
			return "$(getaArrayCount " + getBashVarName() + " )"; 
	}	
	
	@Override
	protected String onGetBashVarDecleration() 
	{
		String varName = this.getBashVarName();
		String str ="";
		if (desc.getVarType() == VariableType.FileList )
			{
				String[] lines = value.split("\n");
				int counter =0;
				str += "# which is an array of Files/Folders \n";
				str += "declare -A " + this.getBashVarName()  + " \n" ;
				
				// counter advances only on non-empty lines, so "a,b\n\nc" gives [0,0]=a, [1,0]=b
				// and [0,1]=c, each path passed through sanitizeFilePathWithTelda.
				for ( String line : lines )
				{
					if(!line.isEmpty())
					{
						String[] pairedFiles = line.split(",");
						if(pairedFiles.length > 0)
						{ 
							str+= varName + "[0," + counter +"]=\"" + PipelineUtils.sanitizeFilePathWithTelda(this.containerJob.getWorkflowManager().getUserManager().getHostPathManager().getUserHomePath(),pairedFiles[0], this.containerJob.getWorkflowManager().getUserManager().getIsChRooted()) + "\" \n";
						}
						if(pairedFiles.length > 1)
						{						
							str+= varName + "[1," + counter +"]=\"" + PipelineUtils.sanitizeFilePathWithTelda(this.containerJob.getWorkflowManager().getUserManager().getHostPathManager().getUserHomePath(),pairedFiles[1], this.containerJob.getWorkflowManager().getUserManager().getIsChRooted()) + "\" \n";
						}					
						counter ++;
					}	
				}
				str+= this.getFormatAsBashVarNameOnly() + "=\"" +  getFileFormat() + "\"\n";
				return str;
			}	
		
		return "";
	}
	@Override
	public void setValue(String value) {
		// Null becomes empty and the value is trimmed; a comma anywhere marks the list paired, and
		// an empty value leaves the flag unchanged.
		if(value == null)
			value = "";
		value = value.trim();
		if(!value.isEmpty()) 
		{
			if(value.contains(","))
			{
				setIsPairedFiles(true);
			}
			else
			{
				setIsPairedFiles(false);
			}
		}
		
		super.setValue(value);
	}
	
	public String[][] getPairedFileLists() 
	{		
		String[] files = this.getValue().split("\n");
		// Each row has one slot per line, blank lines included, so slot i of both rows refers to
		// line i.
		String[][] pairedLists = new String[2][files.length] ;
		for(int i =0; i < files.length ; i++)
		{
			String line = files[i];
			pairedLists[0][i] = "" ;
			pairedLists[1][i] = "" ;
			
			if(!line.isEmpty())
			{
				String[] pairedFiles = line.split(",");
				if(pairedFiles.length == 2) 
				{
					if(!pairedFiles[0].isEmpty())
						pairedLists[0][i] = pairedFiles[0];
					
					if(!pairedFiles[1].isEmpty())
						pairedLists[1][i] = pairedFiles[1];
				}
				else if(pairedFiles.length > 0)
				{
					// Reached for one part or more than two: "a,b,c" keeps only a in row 0, and
					// ",b,c" keeps only b in row 1.
					if(line.startsWith(",")) 
						pairedLists[1][i] = pairedFiles[1];
					else 
						pairedLists[0][i] += pairedFiles[0];
				}
			}
		}		
		return pairedLists;		
	}	
	
	public void setValue( List<String> firstLines,  List<String> secondLines ) 
	{		
		String val ="";
		// Zips the lists into "first,second" lines, padding the shorter one with empties:
		// ["a","b"] and ["c"] give "a,c\nb,\n", which setValue trims and marks paired.
		int largerSize = (firstLines.size() > secondLines.size()) ? firstLines.size() : secondLines.size();
		
		for(int i =0 ; i < largerSize ; i++) 
		{
			String consValue = "" ;
			if(firstLines.size() > i)
				consValue = firstLines.get(i);
			else
				consValue = "";
			consValue += ",";
			if(secondLines.size() > i)
				consValue += secondLines.get(i);
			else
				consValue = "" + consValue;
			
			val += consValue + "\n";
		}		
		setValue(val);		
	}	
	
	public void setValue( List<String> lines1) 
	{		
		// The final newline is trimmed by setValue, which marks the list paired if any line holds
		// a comma.
		String val ="";		
		for(int i =0 ; i < lines1.size() ; i++) 
		{
			String consValue = "" ;
			consValue = lines1.get(i);
		
			val += consValue + "\n";
		}		
		setValue(val);		
	}	
	
}
