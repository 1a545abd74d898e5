/*
 * Holds two package-visible Integer fields, request and id, with no behaviour.
 */
package com.calvetro.workflow.expert;

public class RequestResolution {
	Integer request;
	Integer id;
}
