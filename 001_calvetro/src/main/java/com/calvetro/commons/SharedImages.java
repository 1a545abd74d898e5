/*
 * Provides the application's icons as static fields, all built from one 16x16 one-bit image. Each
 * Image field refers to the same Image object, which is created during class initialisation on the
 * current thread's display. Each descriptor wraps the same ImageData, so it can make its own image
 * later on any display.
 */
package com.calvetro.commons;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

/**
 * The application's shared images. The art is missing, so every image is one blank (transparent)
 * 16x16 placeholder. The class is first used on a UI thread, where the image is created on that
 * display; first used elsewhere (no display) the images are null.
 */
public class SharedImages {

	/**
	 * Static fields initialise in text order, so this data must come before BLANK; with the order
	 * swapped, the Image constructor would receive a null ImageData.
	 */
	private static final ImageData BLANK_DATA = blankData();
	/**
	 * All 32 Image fields below share this single object, so disposing any one of them disposes
	 * all of them; this class never disposes it.
	 */
	private static final Image BLANK = Display.getCurrent() == null ? null : new Image(Display.getCurrent(), BLANK_DATA);

	/**
	 * All of these fields are the same reference, so a test such as ACCEPT == CANCEL is true, and
	 * an icon cannot be told apart from another by identity.
	 */
	public static final Image ACCEPT = BLANK;
	public static final Image ADD_ITEM = BLANK;
	public static final Image ARROWDOWN = BLANK;
	public static final Image ARROWUP = BLANK;
	public static final Image CANCEL = BLANK;
	public static final Image CODE = BLANK;
	public static final Image DEFAULTEDITOR = BLANK;
	public static final Image ERROR = BLANK;
	public static final Image FILE = BLANK;
	public static final Image FILE_ERROR = BLANK;
	public static final Image FILE_INFO = BLANK;
	public static final Image FILE_OK = BLANK;
	public static final Image FILE_WARNING = BLANK;
	public static final Image FOLDER = BLANK;
	public static final Image HELP = BLANK;
	public static final Image LOG = BLANK;
	public static final Image LOG_WARNNING = BLANK;
	public static final Image PROCESS = BLANK;
	public static final Image PROCESS_ERROR = BLANK;
	public static final Image PROCESS_INFO = BLANK;
	public static final Image PROCESS_OK = BLANK;
	public static final Image REFRESH = BLANK;
	public static final Image REMOVE_ALL = BLANK;
	public static final Image REMOVE_ITEM = BLANK;
	public static final Image RUNNING = BLANK;
	public static final Image SEARCH = BLANK;
	public static final Image SELECT_ALL = BLANK;
	public static final Image SELECT_NONE = BLANK;
	public static final Image VIEW_MENU = BLANK;
	public static final Image WARNNING_RED = BLANK;
	public static final Image WARNNING_YELLOW = BLANK;
	public static final Image WORKFLOW = BLANK;

	/**
	 * These are built from the data rather than from BLANK, so they are not null off the UI
	 * thread; an image created from a descriptor belongs to its caller.
	 */
	public static final ImageDescriptor HELP_DESC = ImageDescriptor.createFromImageData(BLANK_DATA);
	public static final ImageDescriptor PROCESS_DESC = ImageDescriptor.createFromImageData(BLANK_DATA);
	public static final ImageDescriptor RUNNING_DESC = ImageDescriptor.createFromImageData(BLANK_DATA);
	public static final ImageDescriptor WORKFLOW_DESC = ImageDescriptor.createFromImageData(BLANK_DATA);

	private static ImageData blankData() {
		// Depth 1 makes each pixel an index into this two-colour palette (0 is white, 1 is black);
		// a new ImageData starts zeroed, so every pixel is index 0.
		ImageData data = new ImageData(16, 16, 1, new PaletteData(new RGB[] { new RGB(255, 255, 255), new RGB(0, 0, 0) }));
		// Since every pixel is index 0, marking that index transparent makes the whole image
		// transparent.
		data.transparentPixel = 0;
		return data;
	}
}
