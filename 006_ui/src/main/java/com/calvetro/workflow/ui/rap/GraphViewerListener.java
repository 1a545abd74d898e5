package com.calvetro.workflow.ui.rap;

/**
 * Callbacks from GraphViewer. nodeSelected fires whenever the page reports a node id.
 */
public interface GraphViewerListener {
	  /**
	   * Invoked when the center of the graph has changed.
	   */
	  void centerChanged();

	  /**
	   * Invoked when the zoom property of the graph has changed.
	   */
	  void zoomChanged();
	  
	  /**
	   * Invoked when a node has been selected in the graph.
	   */
	  void nodeSelected();

}
