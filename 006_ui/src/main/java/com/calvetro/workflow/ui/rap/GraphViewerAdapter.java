/*
 * Empty GraphViewerListener callbacks, so subclasses override only the ones they need.
 */
package com.calvetro.workflow.ui.rap;

public abstract class GraphViewerAdapter implements GraphViewerListener {

	  @Override
	  public void centerChanged() {
	  }

	  @Override
	  public void zoomChanged() {
	  }

	  @Override
	  public void nodeSelected() {
	  }
}
