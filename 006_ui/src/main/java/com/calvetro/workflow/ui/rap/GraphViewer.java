/*
 * Shows a workflow graph by loading an HTML page into an SWT Browser and driving it with
 * JavaScript calls built as strings. Callers build the graph in Java maps with addNode and
 * addEdge, and displayGraph sends the adjacency list and labels to the page as Gson JSON. The page
 * loads asynchronously, so a progress listener marks the viewer loaded, runs init with the
 * fitScreen flag, registers the callback functions the page calls, and replays a displayGraph that
 * was requested too early. Node ids reported by the page update selectedNode and notify the
 * registered GraphViewerListeners.
 */
package com.calvetro.workflow.ui.rap;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.browser.ProgressListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Layout;

public class GraphViewer extends Composite{
	private final Browser browser;
	private String selectedNode;
	private boolean loaded;
	private boolean delayGraphDisplay;
	private boolean fitScreen;
	private final List<GraphViewerListener> listeners;

	public GraphViewer(Composite parent, boolean fitScreen ) {
		super( parent, SWT.NONE );
		this.selectedNode = "";
		this.listeners = new ArrayList<GraphViewerListener>();
		this.loaded = false;
		this.delayGraphDisplay = false;
		this.fitScreen = fitScreen;
		// super.setLayout is needed because this class's own setLayout discards its argument;
		// FillLayout makes the single Browser child fill the viewer.
		super.setLayout( new FillLayout() );

		browser = new Browser( this, SWT.NONE );
		loadViewer();
	}

	/**
	 * Keeps the FillLayout fixed: a caller's layout is dropped after the thread and disposal
	 * check.
	 */
	@Override
	public void setLayout( Layout layout ) {
		checkWidget();
		// ignore
	}

	public void selectNode( String nodeId ) {
		checkWidget();
		// Calls made before the page has loaded, or with a null node id, are dropped and leave
		// selectedNode unchanged.
		if( loaded && nodeId != null ) {
			selectedNode = nodeId;
			// createJsNodeId reads the selectedNode field, so the assignment above must come
			// first.
			eval( "selectNode( " + createJsNodeId() + " )" );
		}
	}

	/**
	 * Unlike selectNode, this has no loaded check; a call made before the page loads only gets its
	 * error printed by eval.
	 */
	public void reportSelectedNode() {
		checkWidget();
		eval( "reportSelectedNode()" );
	}

	public String getSelectedNode() {
		checkWidget();
		return selectedNode;
	}
	  
	/**
	 * String.valueOf turns a null name into "null", so the page receives the string literal "null"
	 * rather than JavaScript null.
	 */
	public void addMarker( String name ) {
		checkWidget();
		// escaped as a JS string literal
		eval( "addMarker( " + new Gson().toJson( String.valueOf( name ) ) + " )" );
	}
	
	public void addGraphViewerListener( GraphViewerListener listener ) {
		listeners.add( listener );
	}
	  
	public void removeGraphViewerListener( GraphViewerListener listener ) {
		listeners.remove( listener );
	}
	
	private void loadViewer(){
		HtmlLoader.load( browser, "GraphViewer.html" );
		browser.addProgressListener( new ProgressListener() {
			public void completed( ProgressEvent event ) {
				// Set before the deferred displayGraph below, so that call renders instead of
				// deferring again.
				loaded = true;
				StringBuffer script = new StringBuffer();
				// The boolean concatenates as text, giving for example "init( true ); ".
				script.append( "init( " + fitScreen + " ); " );
				
				try {
					eval( script.toString() );
				} catch( SWTException e ) {
					e.printStackTrace();
				}
				createBrowserFunctions();
				if( delayGraphDisplay ) {
					displayGraph();
					delayGraphDisplay = false;
				}
			}

			public void changed( ProgressEvent event ) {
			}
		} );
	}
	
	/**
	 * Registers five global functions the page can call. The first two only log; the other three
	 * treat arguments[0] as a node id and notify listeners, and an empty argument array throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private void createBrowserFunctions() {
	    new BrowserFunction( browser, "onBoundsChanged" ) {
	      public Object function( Object[] arguments ) {
	    	  System.err.println("onBoundsChanged");
	        return null;
	      }
	    };
	    new BrowserFunction( browser, "onNodeSelectionChange" ) {
	      public Object function( Object[] arguments ) {
	    	  System.err.println("onNodeSelectionChange");
	        return null;
	      }
	    };
	    new BrowserFunction( browser, "onEdgeSelected" ) {
	      public Object function( Object[] arguments ) {
	    	  System.err.println("onEdgeSelected");
	        onNodeSelected( ( String )arguments[ 0 ] );
	        return null;
	      }
	    };
	    new BrowserFunction( browser, "onNodeDoubleClick" ) {
		      public Object function( Object[] arguments ) {
		    	  System.err.println("onNodeDoubleClick");
		        onNodeSelected( ( String )arguments[ 0 ] );
		        return null;
		      }
		    };
		    new BrowserFunction( browser, "performAction" ) {
			      public Object function( Object[] arguments ) {
			    	  System.err.println("performAction");
			        onNodeSelected( ( String )arguments[ 0 ] );
			        return null;
			      }
			    };
	    
	}
	
	  /**
	   * The id is stored before listeners run so that getSelectedNode inside nodeSelected returns
	   * the new id.
	   */
	  private void onNodeSelected( String nodeId ) {
	    selectedNode = nodeId;
	      fireOnNodeSelected();
	  }
	  
	  /**
	   * For id n1 this yields "n1" with quotes, so the script becomes selectNode( "n1" ).
	   */
	  private String createJsNodeId() {
		    // escaped as a JS string literal
		    return new Gson().toJson( selectedNode );
	  }
	  
	  private void fireCenterChanged() {
	    for( GraphViewerListener listener : listeners ) {
	      listener.centerChanged();
	    }
	  }

	  private void fireZoomChanged() {
	    for( GraphViewerListener listener : listeners ) {
	      listener.zoomChanged();
	    }
	  }
	  
	  private void fireOnNodeSelected() {
		    for( GraphViewerListener listener : listeners ) {
		      listener.nodeSelected();
		    }
		  }

	  /**
	   * Any exception from evaluate is printed to stderr and dropped, so callers never learn that
	   * a script failed.
	   */
	  private void eval( String script ) {
		    try {
		      browser.evaluate( script );
		    } catch( Exception e ) {
		      e.printStackTrace( System.err );
		    }
		  }
	  
	  /**
	   * Holds the job object per id; displayGraph does not send it to the page.
	   */
	  HashMap<String, Object> nodes = new HashMap<String, Object>();
	  HashMap<String, String> nodesNames = new HashMap<String, String>();
	  /**
	   * Source id to target ids; addNode gives every node an entry, so nodes without edges still
	   * appear in the JSON.
	   */
	  HashMap<String, ArrayList<String>> edges = new HashMap<String, ArrayList<String>>();
	  /**
	   * Adding an existing id replaces its job and name but keeps its edge list.
	   */
	  public void addNode(String id,  Object job,  String name ){
		  if( !edges.containsKey(id) )
			  edges.put(id,  new ArrayList());
		  nodes.put(id, job);
		  nodesNames.put(id, name);
	  }
	  /**
	   * The source need not be added as a node first; targets are not checked, and repeated edges
	   * are kept twice.
	   */
	  public void addEdge(String source,  String target, String desc){
		 if( !edges.containsKey(source) )
			  edges.put(source,  new ArrayList());
		 ArrayList<String> es = edges.get(source);
		 es.add(target);
	  }
	  /**
	   * The page keeps showing the old graph until displayGraph is called again.
	   */
	  public void clearGraph(){
		  nodes.clear();
		  nodesNames.clear();
		  edges.clear();
	  }
	  
	  /**
	   * Before load, any number of calls collapse into one replay that reads the maps as they are
	   * when the page finishes loading. For example, nodes a ("A") and b ("B") with edge a to b
	   * give setGraph( {"adjacencyList":{"a":["b"],"b":[]},"nodeLabels":{"a":"A","b":"B"}}); with
	   * key order set by HashMap.
	   */
	  public void displayGraph(){
		  checkWidget();
		  if(!loaded ){
			  delayGraphDisplay = true;
			  return;
		  }
		  
		Gson gson = new Gson();
		HashMap<String, Object> graphData = new HashMap<String, Object>();
		graphData.put("adjacencyList", edges);
		graphData.put("nodeLabels", nodesNames); 
		String json = gson.toJson(graphData);
		eval( "setGraph( " + json + ");" );
	  }

}
