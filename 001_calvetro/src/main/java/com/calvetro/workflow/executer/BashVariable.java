/*
 * Empty class with no fields or methods.
 */
package com.calvetro.workflow.executer;

public class BashVariable {
	
}
