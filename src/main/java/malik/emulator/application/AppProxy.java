/*
 * Bridges a host AWT window and the emulator in both directions. openWindow builds the frame on
 * the AWT thread and then queues appLaunch. The canvas's mouse and key listeners turn host input
 * into PointerEvent and KeyboardEvent objects, and each hook call is queued through invokeLater. A
 * single daemon thread drains the shared events queue in order. Painting goes the other way:
 * repaint asks the canvas to copy the pixels of RasterCanvas.screen into an image on the AWT
 * thread, and does nothing until openWindow has set view.
 */
package malik.emulator.application;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.util.HashSet;
import java.util.concurrent.LinkedBlockingQueue;

import malik.emulator.media.graphics.RasterBuffer;
import malik.emulator.media.graphics.RasterCanvas;

/**
 * The host application: a window on java.awt that shows {@link RasterCanvas#screen} and turns
 * the host keyboard and mouse into {@link KeyboardEvent} and {@link PointerEvent}. The hooks
 * appLaunch, keyboardEvent, pointerEvent, windowShow and windowHide all run on one event thread,
 * the same that {@link #invokeLater} uses. With no window (headless), the hooks are called
 * directly and {@link #repaint} does nothing.
 */
public abstract class AppProxy
{
	/**
	 * Runnable actions in call order; also the lock that guards the lazy start of eventThread.
	 */
	private final LinkedBlockingQueue events = new LinkedBlockingQueue();
	private Thread eventThread;
	private Frame window;
	private ScreenView view;

	protected AppProxy()
	{
	}

	protected abstract void appLaunch();

	protected abstract void keyboardEvent(KeyboardEvent event);

	protected abstract void pointerEvent(PointerEvent event);

	protected abstract void windowShow();

	protected abstract void windowHide();

	/**
	 * Runs the action on the event thread, after the events queued before it.
	 */
	public final void invokeLater(Runnable action)
	{
		// The lock ensures only one pump thread starts even if two callers race on the first call.
		// The thread is a daemon, so it does not keep the JVM alive.
		synchronized (events) {
			if (eventThread == null) {
				(eventThread = new Thread(new Runnable()
				{
					public void run()
					{
						pumpEvents();
					}
				}, "AppProxy events")).setDaemon(true);
				eventThread.start();
			}
		}

		// Added outside the lock because the queue is thread-safe by itself. An action added
		// before the thread reaches take() simply waits in the queue.
		events.add(action);
	}

	/**
	 * Tells the window that RasterCanvas.screen has changed, so that it shows it again.
	 */
	public final void repaint()
	{
		ScreenView view;

		if ((view = this.view) != null) {
			view.repaint();
		}
	}

	/**
	 * Opens the host window and then calls appLaunch on the event thread.
	 */
	protected final void openWindow(final String title)
	{
		try {
			// invokeAndWait blocks until the frame is built and shown, so appLaunch, queued below,
			// never runs before view exists. Any failure, including interruption, is rethrown
			// unchecked.
			EventQueue.invokeAndWait(new Runnable()
			{
				public void run()
				{
					Frame window = AppProxy.this.window = new Frame(title);
					ScreenView view = AppProxy.this.view = new ScreenView();

					window.add(view);
					window.setResizable(false);
					window.addWindowListener(new WindowAdapter()
					{
						// Runs on the AWT thread, not the event thread, and ends the process
						// without calling windowHide.
						public void windowClosing(WindowEvent e)
						{
							exit();
						}

						public void windowIconified(WindowEvent e)
						{
							invokeLater(new Runnable()
							{
								public void run()
								{
									windowHide();
								}
							});
						}

						public void windowDeiconified(WindowEvent e)
						{
							invokeLater(new Runnable()
							{
								public void run()
								{
									windowShow();
								}
							});
						}
					});
					window.pack();
					window.setLocationByPlatform(true);
					window.setVisible(true);
					// Focus goes to the view because its key listener is the one that receives
					// keyboard input.
					view.requestFocus();
				}
			});
		}
		catch (Exception exception) {
			throw new RuntimeException("AppProxy.openWindow: " + exception, exception);
		}

		invokeLater(new Runnable()
		{
			public void run()
			{
				appLaunch();
			}
		});
	}

	/**
	 * Closes the window and ends the program.
	 */
	public void exit()
	{
		Frame window;

		if ((window = this.window) != null) {
			window.dispose();
		}

		System.exit(0);
	}

	private void pumpEvents()
	{
		// Endless loop. A Throwable from one action is printed and the next action still runs, so
		// one failing hook does not stop input.
		for (;;) {
			try {
				((Runnable) events.take()).run();
			}
			catch (Throwable exception) {
				exception.printStackTrace();
			}
		}
	}

	/**
	 * Host key code to the key code of {@link KeyboardEvent}: Enter is 13, Delete 46 and
	 * Insert 45; other keys keep theirs.
	 */
	static int keyCode(int awtKey)
	{
		switch (awtKey) {
		case KeyEvent.VK_ENTER:
			return 13;
		case KeyEvent.VK_DELETE:
			return 46;
		case KeyEvent.VK_INSERT:
			return 45;
		default:
			return awtKey;
		}
	}

	private final class ScreenView extends java.awt.Canvas
	{
		private static final long serialVersionUID = 1L;

		/**
		 * Key codes currently held down; a press for a code already here is an auto-repeat.
		 */
		private final HashSet held = new HashSet();
		/**
		 * The last four y positions, newest first; samples counts every pointer event so far.
		 */
		private final int[] history = new int[4];
		private int samples;
		/**
		 * Bit mask of pressed buttons, where bit n stands for button n.
		 */
		private int buttons;
		private BufferedImage image;

		ScreenView()
		{
			RasterCanvas screen = RasterCanvas.screen;
			MouseAdapter mouse = new MouseAdapter()
			{
				public void mousePressed(MouseEvent e)
				{
					int button = button(e);
					// Gives 10 when this is the first button down and 14 when others are held.
					// Releases follow the same rule: 11 for the last button up, 15 otherwise.
					int action = buttons == 0 ? 10 : 14;

					buttons |= 1 << button;
					pointer(action, button, e.getX(), e.getY());
				}

				public void mouseReleased(MouseEvent e)
				{
					int button = button(e);

					// Drops the release of any button never seen pressed.
					if ((buttons & 1 << button) != 0) {
						buttons &= ~(1 << button);
						pointer(buttons == 0 ? 11 : 15, button, e.getX(), e.getY());
					}
				}

				public void mouseDragged(MouseEvent e)
				{
					int buttons;

					if ((buttons = ScreenView.this.buttons) != 0) {
						// A drag reports the lowest held button: with buttons 0 and 13 held (mask
						// 0x2001), it reports 0.
						pointer(9, Integer.numberOfTrailingZeros(buttons), e.getX(), e.getY());
					}
				}

				public void mouseWheelMoved(MouseWheelEvent e)
				{
					// Each wheel notch becomes a press and a release of button 15 (up) or 14
					// (down), with at least one pair even for rotation 0. A rotation of -3 gives
					// three pairs of button 15.
					int button = e.getWheelRotation() < 0 ? 15 : 14;

					for (int i = Math.max(1, Math.abs(e.getWheelRotation())); i-- > 0; ) {
						boolean alone = buttons == 0;

						buttons |= 1 << button;
						pointer(alone ? 10 : 14, button, e.getX(), e.getY());
						buttons &= ~(1 << button);
						pointer(alone ? 11 : 15, button, e.getX(), e.getY());
					}
				}
			};

			setPreferredSize(new Dimension(screen.getWidth(), screen.getHeight()));
			// Lets Tab reach the key listener instead of moving focus.
			setFocusTraversalKeysEnabled(false);
			addMouseListener(mouse);
			addMouseMotionListener(mouse);
			addMouseWheelListener(mouse);
			addKeyListener(new KeyAdapter()
			{
				public void keyPressed(KeyEvent e)
				{
					int key;
					char c;

					if ((key = keyCode(e.getKeyCode())) != KeyEvent.VK_UNDEFINED) {
						// Sends 6 for the first press and 5 for a repeat while the key is held; a
						// release sends 7. A char of CHAR_UNDEFINED goes out as 0.
						int action = held.add(key) ? 6 : 5;
						final KeyboardEvent event = new KeyboardEvent(action, key,
							(c = e.getKeyChar()) == KeyEvent.CHAR_UNDEFINED ? 0 : c);

						invokeLater(new Runnable()
						{
							public void run()
							{
								keyboardEvent(event);
							}
						});
					}
				}

				public void keyReleased(KeyEvent e)
				{
					int key;

					if ((key = keyCode(e.getKeyCode())) != KeyEvent.VK_UNDEFINED) {
						char c = e.getKeyChar();
						final KeyboardEvent event = new KeyboardEvent(7, key,
							c == KeyEvent.CHAR_UNDEFINED ? 0 : c);

						held.remove(key);
						invokeLater(new Runnable()
						{
							public void run()
							{
								keyboardEvent(event);
							}
						});
					}
				}
			});
		}

		/**
		 * Primary button 0, middle 1, secondary 13 (it drags a surface).
		 */
		int button(MouseEvent e)
		{
			switch (e.getButton()) {
			case MouseEvent.BUTTON2:
				return 1;
			case MouseEvent.BUTTON3:
				return 13;
			default:
				return 0;
			}
		}

		void pointer(int action, int button, int x, int y)
		{
			int[] history = this.history;
			// earlier holds the y values from before this event: after events at y 100, 104 and
			// 110, the event at 110 gets {104, 100}.
			int samples = Math.min(this.samples, history.length);
			int[] earlier = new int[samples];

			System.arraycopy(history, 0, earlier, 0, samples);
			System.arraycopy(history, 0, history, 1, history.length - 1);
			history[0] = y;
			this.samples++;

			// buttons is the mask after this change, so a press includes its own button and a
			// release does not.
			final PointerEvent event = new PointerEvent(action, button, buttons, x, y, earlier);

			invokeLater(new Runnable()
			{
				public void run()
				{
					pointerEvent(event);
				}
			});
		}

		public void update(Graphics g)
		{
			// Skips the background fill that Component.update does before calling paint.
			paint(g);
		}

		public void paint(Graphics g)
		{
			RasterBuffer buffer = screenBuffer();
			int width = buffer.getWidth();
			int height = buffer.getHeight();
			BufferedImage image;

			// The image is reused for as long as the screen buffer keeps the same size.
			if ((image = this.image) == null || image.getWidth() != width || image.getHeight() != height) {
				image = this.image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
			}

			int[] dst = ((DataBufferInt) image.getRaster().getDataBuffer()).getData();
			int[] src = buffer.getPixels();
			int offset = buffer.getOffset();
			int scan = buffer.getScanlength();

			// Rows are copied one at a time because the source has an offset and a row stride
			// (scanlength) that can exceed the width. With scan 256 and width 240, row y starts at
			// offset + 256y in src and at 240y in dst.
			for (int y = 0; y < height; y++) {
				System.arraycopy(src, offset + y * scan, dst, y * width, width);
			}

			g.drawImage(image, 0, 0, null);
		}
	}

	private static RasterBuffer screenBuffer()
	{
		// Read on every paint, so the view always shows the current RasterCanvas.screen.
		return RasterCanvas.screen.getBuffer();
	}
}
