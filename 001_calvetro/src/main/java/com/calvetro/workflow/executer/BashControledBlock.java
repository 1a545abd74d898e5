/*
 * BashBlock subclass that adds no fields or methods of its own.
 */
package com.calvetro.workflow.executer;

public class BashControledBlock extends BashBlock {

}
