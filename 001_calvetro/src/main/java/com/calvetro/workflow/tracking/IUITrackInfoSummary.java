/*
 * Declares no members, so implementing it adds no behaviour.
 */
package com.calvetro.workflow.tracking;

public interface IUITrackInfoSummary {

}
