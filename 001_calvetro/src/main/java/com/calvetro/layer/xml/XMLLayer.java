package com.calvetro.layer.xml;

import com.calvetro.workflow.descriptors.JobDescriptor;

/*
 * This class is responsible for saving/loading XML files to/from the process flows.
 * Its main rule is to save and load the xml files.
 * 
 * loadFromXML() method on success returns the JobDescriptor object that represents the xml file parsed.
 */
public interface XMLLayer {

	public void saveToXML(JobDescriptor jobDescriptor, String fileName);

	public JobDescriptor loadFromXML(String fileName);

}
