/*
 * Provides an abstract Canvas base with Nokia key codes for the arrows, soft keys, send and end,
 * and it rejects every attempt to use commands.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;

import malik.emulator.microedition.DeviceManager;

public abstract class FullCanvas extends Canvas {
    /**
     * Soft keys 1, 2 and 3 map to -6, -7 and -5, which is not their numeric order.
     */
    public static final int KEY_UP_ARROW = -1
            , KEY_DOWN_ARROW = -2
            , KEY_LEFT_ARROW = -3
            , KEY_RIGHT_ARROW = -4
            , KEY_SOFTKEY3 = -5
            , KEY_SOFTKEY1 = -6
            , KEY_SOFTKEY2 = -7;
    public static final int KEY_SEND = -10
            , KEY_END = -11;

    protected FullCanvas() {
        // The MIDlet-Name property from the device settings is passed to the Canvas constructor,
        // together with null and true.
        super(DeviceManager.getInstance().getSettings().getMIDletProperty("MIDlet-Name"), null, true);
    }

    protected abstract void paint(Graphics graphics);

    /**
     * This throws on every call, and so does setCommandListener, so no command or listener can be
     * attached to a FullCanvas.
     */
    public void addCommand(Command command) {
        throw new IllegalStateException("FullCanvas.addCommand: команды недопустимы на полноэкранной канве.");
    }

    public void setCommandListener(CommandListener listener) {
        throw new IllegalStateException("FullCanvas.setCommandListener: команды недопустимы на полноэкранной канве.");
    }
}
