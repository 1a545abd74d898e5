package com.calvetro.workflow.expert;

/**
 * Resolution panel of the expert-system view; the view declares it but shows the resolutions
 * elsewhere.
 */
public class ExpertSystemResolutionView {
}
