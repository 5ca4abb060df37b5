package javax.microedition.lcdui;

import java.util.WeakHashMap;

import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletLifecycle;
import javax.microedition.rms.RecordStore;

import malik.emulator.application.KeyboardEvent;
import malik.emulator.application.PointerEvent;
import malik.emulator.media.graphics.RasterBuffer;
import malik.emulator.media.graphics.RasterCanvas;
import malik.emulator.microedition.DeviceControl;
import malik.emulator.microedition.DeviceManager;

/**
 * A virtual display: a rectangle of the device screen (RasterCanvas.screen) that shows one
 * displayable, and over it a SurfaceScreen as an overlay, and runs at most one MIDlet.
 * <p>
 * Events, paints and MIDlet callbacks of one display never run at the same time: they all hold
 * the display's lock. Paint requests are served on the device manager's event thread, or at once
 * by serviceRepaints.
 */
public class Display extends VisibleElement {

	/** Guards the displays of the MIDlets and the display being started. */
	private static final Object REGISTRY = new Object();
	/** Each MIDlet's display, kept for the MIDlet's whole life (MIDlet -> Display). */
	private static final WeakHashMap DISPLAYS = new WeakHashMap();
	/**
	 * The display whose start is constructing a MIDlet, read by registerApplication. It is null at
	 * all other times.
	 */
	private static Display starting;

	/** Allows one MIDlet start at a time. */
	private static final Object STARTER = new Object();

	private final int left;
	private final int top;
	private final int width;
	private final int height;
	final ScreenGraphics graphics;

	private final Object lock = new Object();
	/**
	 * Guards only the scheduled flag, so requestService never waits for an event or a paint that
	 * holds lock.
	 */
	private final Object serviceMonitor = new Object();
	private boolean scheduled;
	private Displayable current;
	private Displayable overlay;

	private MIDlet application;
	private boolean stopping;
	private boolean paused;

	Display(boolean system, boolean visibility, int left, int top, int width, int height) {
		super(visibility);
		this.left = left;
		this.top = top;
		this.width = width;
		this.height = height;
		this.graphics = new ScreenGraphics(RasterBuffer.create(RasterCanvas.screen.getBuffer(), left, top, width, height));
	}

	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
	// MIDP

	public static Display getDisplay(MIDlet midlet) {
		if (midlet == null) {
			throw new NullPointerException("Display.getDisplay: аргумент midlet равен нулевой ссылке.");
		}
		synchronized (REGISTRY) {
			return (Display) DISPLAYS.get(midlet);
		}
	}

	public Displayable getCurrent() {
		Displayable d;
		return (d = overlay) != null ? d : current;
	}

	/**
	 * Shows the displayable. A SurfaceScreen is shown over the displayable that is current (the
	 * active background), in place of another such screen; any other displayable replaces the
	 * current one and closes the screen over it.
	 */
	public void setCurrent(Displayable next) {
		// null is ignored, and the display keeps what it shows.
		if (next == null) {
			return;
		}
		synchronized (lock) {
			Displayable previous;
			if (next instanceof SurfaceScreen) {
				// Setting the shown overlay again does nothing.
				if ((previous = overlay) == next) {
					return;
				}
				if (previous != null) {
					detach(previous);
				}
				overlay = next;
			} else {
				// Any other displayable closes the overlay first, so the overlay never hides the
				// new one.
				if ((previous = overlay) != null) {
					overlay = null;
					detach(previous);
				}
				// The current displayable set again is painted in full, with no onHide or onShow.
				if ((previous = current) == next) {
					next.requestPaintAll();
					return;
				}
				if (previous != null) {
					detach(previous);
				}
				current = next;
			}
			attach(next);
		}
	}

	/**
	 * Shows the screen that holds the item, with the focus on the item.
	 */
	public void setCurrentItem(Item item) {
		Screen owner;
		if ((owner = item.owner) == null) {
			throw new IllegalStateException("Display.setCurrentItem: элемент не принадлежит экрану.");
		}
		owner.setFocus(item, this);
	}

	public void callSerially(final Runnable runnable) {
		DeviceManager manager;
		if (runnable == null) {
			return;
		}
		Runnable call = new Runnable() {
			public void run() {
				// Runs under the display lock, so it never overlaps events, paints or other serial
				// calls.
				synchronized (lock) {
					runnable.run();
				}
			}
		};
		if ((manager = DeviceManager.getInstance()) != null) {
			manager.invokeLater(call);
		} else {
			// Each call then runs on a new thread, so calls made one after another need not run in
			// that order.
			new Thread(call).start();
		}
	}

	public boolean isColor() {
		return true;
	}

	public int numColors() {
		// 16777216 colours, which is 8 bits for each of red, green and blue.
		return 1 << 24;
	}

	public int numAlphaLevels() {
		return 256;
	}

	public boolean vibrate(int duration) {
		return control("Display.vibrate", duration, true);
	}

	public boolean flashBacklight(int duration) {
		return control("Display.flashBacklight", duration, false);
	}

	public int getLeft() {
		return left;
	}

	public int getTop() {
		return top;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	/**
	 * Shows the display: resumes its paused MIDlet, tells the shown displayable and paints it all
	 * again at once.
	 */
	public void show() {
		MIDlet midlet = null;
		synchronized (lock) {
			// onShow is called only when the display goes from hidden to shown.
			boolean wasVisible = visibility;
			super.show();
			if (paused) {
				paused = false;
				midlet = application;
			}
			Displayable d;
			if (!wasVisible && (d = getCurrent()) != null) {
				d.onShow();
			}
			if ((d = current) != null) {
				d.requestPaintAll();
			}
			if ((d = overlay) != null) {
				d.requestPaintAll();
			}
		}
		// The MIDlet is resumed outside the display lock. If startApp fails, the error is printed
		// and the display stays shown.
		if (midlet != null) {
			try {
				MIDletLifecycle.startApp(midlet);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		// Paints at once what was requested above.
		serviceRepaints();
	}

	/**
	 * Hides the display and pauses its MIDlet.
	 */
	public void hide() {
		MIDlet midlet = null;
		synchronized (lock) {
			boolean wasVisible = visibility;
			super.hide();
			// No pause while stopping, while already paused or with no MIDlet. midlet is then
			// cleared, so pauseApp is skipped.
			if (!paused && (midlet = application) != null && !stopping) {
				paused = true;
			} else {
				midlet = null;
			}
			Displayable d;
			if (wasVisible && (d = getCurrent()) != null) {
				d.onHide();
			}
		}
		if (midlet != null) {
			try {
				MIDletLifecycle.pauseApp(midlet);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
	// Events

	/**
	 * Passes the event to the shown displayable, then paints what it changed.
	 */
	public void handleKeyboardEvent(KeyboardEvent event) {
		synchronized (lock) {
			Displayable d;
			if ((d = getCurrent()) != null) {
				try {
					// A failing handler is printed, and what it changed is still painted.
					d.onKeyboardEvent(event);
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
			}
			serviceRepaints();
		}
	}

	/**
	 * The event is in the coordinates of this display.
	 */
	public void handlePointerEvent(PointerEvent event) {
		synchronized (lock) {
			Displayable d;
			if ((d = getCurrent()) != null) {
				try {
					d.onPointerEvent(event);
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
			}
			serviceRepaints();
		}
	}

	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
	// The screen over the current displayable

	void hideSurfaceScreen() {
		synchronized (lock) {
			Displayable d;
			if ((d = overlay) != null) {
				overlay = null;
				detach(d);
				if ((d = current) != null) {
					d.requestPaintAll();
				}
			}
		}
	}

	/**
	 * The displayable under the SurfaceScreen that is shown, or null if none is.
	 */
	Displayable getActiveBackground() {
		return overlay != null ? current : null;
	}

	boolean isShown(Displayable d) {
		return visibility && d == getCurrent();
	}

	private void attach(Displayable d) {
		// A displayable belongs to one display, so a display that held it first loses it.
		if (d.parent != this) {
			if (d.parent != null) {
				d.parent.detachElsewhere(d);
			}
			d.parent = this;
		}
		// While hidden, show() calls onShow later instead.
		if (visibility) {
			d.onShow();
		}
		d.requestPaintAll();
	}

	private void detach(Displayable d) {
		if (visibility) {
			d.onHide();
		}
		// The parent is cleared only if it is this display. A displayable taken by another display
		// keeps its new parent.
		if (d.parent == this) {
			d.parent = null;
		}
	}

	/**
	 * Another display takes the displayable: it is no longer shown here.
	 */
	private void detachElsewhere(Displayable d) {
		synchronized (lock) {
			if (overlay == d) {
				overlay = null;
			}
			if (current == d) {
				current = null;
			}
		}
	}

	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
	// Painting

	/**
	 * Asks for a pass on the event thread.
	 */
	void requestService() {
		synchronized (serviceMonitor) {
			// Requests made before the pass runs share that one pass.
			if (scheduled) {
				return;
			}
			scheduled = true;
		}
		Runnable pass = new Runnable() {
			public void run() {
				synchronized (serviceMonitor) {
					// Cleared before painting, so a request made during the pass schedules another
					// pass.
					scheduled = false;
				}
				serviceRepaints();
			}
		};
		DeviceManager manager;
		if ((manager = DeviceManager.getInstance()) != null) {
			manager.invokeLater(pass);
		} else {
			new Thread(pass).start();
		}
	}

	/**
	 * Runs the helper of the shown displayable now: it tells of a size change and paints what is
	 * pending. A SurfaceScreen paints its background itself, so a change there repaints it all.
	 */
	void serviceRepaints() {
		synchronized (lock) {
			if (!visibility) {
				return;
			}
			Displayable back = current;
			Displayable d;
			if ((d = overlay) != null) {
				if (back != null && back.isPaintPending()) {
					d.requestPaint((byte) 0x0f);
				}
			} else if ((d = back) == null) {
				return;
			}
			d.helper.execute();
		}
	}

	/**
	 * Tells the host window that the screen changed.
	 */
	void present() {
		DeviceManager manager;
		if ((manager = DeviceManager.getInstance()) != null) {
			manager.repaint();
		}
	}

	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
	// MIDlet lifecycle

	/**
	 * Binds the MIDlet being constructed to the display that is starting it.
	 */
	public static void registerApplication(MIDlet midlet) {
		synchronized (REGISTRY) {
			Display display;
			// Fails outside start, and for a second MIDlet constructed during the same start.
			if ((display = starting) == null || display.application != null) {
				throw new IllegalStateException("Display.registerApplication: " +
					"мидлет можно создать только при запуске его дисплеем.");
			}
			display.application = midlet;
			DISPLAYS.put(midlet, display);
		}
	}

	/**
	 * Loads and constructs the MIDlet class, makes this display current and calls startApp.
	 * Returns 0 when started, 2 if a MIDlet already runs here, 3 if className is null, 4 if the
	 * class cannot be loaded or constructed or is no MIDlet, 5 if startApp failed (the MIDlet is
	 * then destroyed).
	 */
	int start(String className) {
		// starting is a single static, so starts run one at a time.
		synchronized (STARTER) {
			synchronized (REGISTRY) {
				if (application != null) {
					return 2;
				}
			}
			if (className == null) {
				return 3;
			}
			try {
				// true runs the class's static initialisers now, so their failures also return 4.
				Class type = Class.forName(className, true, loader());
				if (!MIDlet.class.isAssignableFrom(type)) {
					System.err.println("Display.start: класс " + className + " не является мидлетом.");
					return 4;
				}
				synchronized (REGISTRY) {
					starting = this;
				}
				try {
					// The constructor binds the MIDlet through registerApplication. starting is
					// cleared even if the constructor throws.
					type.getDeclaredConstructor().newInstance();
				} finally {
					synchronized (REGISTRY) {
						starting = null;
					}
				}
			} catch (Throwable e) {
				// Unwrapped, so the constructor's own exception is printed.
				if (e instanceof java.lang.reflect.InvocationTargetException) {
					e = e.getCause();
				}
				System.err.println("Display.start: не удалось создать мидлет " + className + ".");
				e.printStackTrace();
				// Drops a MIDlet that was bound before its constructor failed.
				unregister();
				return 4;
			}
		}
		MIDlet midlet;
		// A constructor that never registered leaves no MIDlet to start.
		if ((midlet = application) == null) {
			return 4;
		}
		DeviceManager manager;
		if ((manager = DeviceManager.getInstance()) != null) {
			manager.applicationStarted(this);
		}
		try {
			MIDletLifecycle.startApp(midlet);
		} catch (Throwable e) {
			e.printStackTrace();
			stop(true);
			return 5;
		}
		return 0;
	}

	/**
	 * Stops the MIDlet: calls destroyApp(true) if asked, closes its record stores, clears the
	 * display and makes the main display current. Returns 0, or 2 if no MIDlet runs. A call made
	 * while the MIDlet is being stopped (notifyDestroyed from destroyApp) returns 0 at once.
	 */
	int stop(boolean destroyAppInvoke) {
		MIDlet midlet;
		synchronized (REGISTRY) {
			if ((midlet = application) == null) {
				return 2;
			}
			// A call made again while stopping, as from destroyApp, returns at once.
			if (stopping) {
				return 0;
			}
			stopping = true;
		}
		try {
			if (destroyAppInvoke) {
				try {
					MIDletLifecycle.destroyApp(midlet, true);
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		} finally {
			// Runs even if destroyApp throws, so the display is always cleared.
			synchronized (lock) {
				Displayable d;
				if ((d = overlay) != null) {
					overlay = null;
					detach(d);
				}
				if ((d = current) != null) {
					current = null;
					detach(d);
				}
				// Cleared so that a later show does not resume the stopped MIDlet.
				paused = false;
			}
			unregister();
			synchronized (REGISTRY) {
				// Cleared only after unregister, so a hide in between cannot pause the MIDlet.
				stopping = false;
			}
			try {
				RecordStore.closeAllRecordStores();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			DeviceManager manager;
			if ((manager = DeviceManager.getInstance()) != null) {
				manager.applicationStopped(this);
			}
		}
		return 0;
	}

	MIDlet application() {
		return application;
	}

	private void unregister() {
		synchronized (REGISTRY) {
			application = null;
		}
	}

	private static ClassLoader loader() {
		ClassLoader loader;
		// The thread's context loader comes first, with this class's loader as the fallback.
		return (loader = Thread.currentThread().getContextClassLoader()) != null ? loader : Display.class.getClassLoader();
	}

	private static boolean control(String method, int duration, boolean vibrator) {
		// A duration of 0 stops the device, and a negative one is rejected. Without a device
		// manager the result is false.
		if (duration < 0) {
			throw new IllegalArgumentException(method + ": аргумент duration не может быть отрицательным.");
		}
		DeviceManager manager;
		if ((manager = DeviceManager.getInstance()) == null) {
			return false;
		}
		DeviceControl control = vibrator ? manager.getVibrator() : manager.getBacklight();
		if (duration == 0) {
			control.stop();
		} else {
			control.start(duration);
		}
		return true;
	}
}
