import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Timer;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Test helper: runs ItalianJob in MicroEmulator's headless phone (in-memory record store) inside
 * the test JVM, sends it the phone's key codes and reaches the game's private state.
 */
class Phone {

    /**
     * Values of the canvas's status field, which status() reads.
     */
    static final int MENU = 10, GAME = 20, STORY = 25, WIN = 30, LOSE = 40, TUNNEL = 50, CAR = 60,
            OFFLOAD = 70, AMBUSH = 80, SCORE = 90, INTRO = 100, LOADING = 130;
    /**
     * Soft key codes the emulated device sends.
     */
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7;

    static ItalianJob midlet;
    static ItalianJobCanvas canvas;
    /**
     * Set by serially, so a key that ends the MIDlet can wait for that thread.
     */
    private static Thread events;

    /** Starts the MIDlet through the host, or starts a new instance of it, as the phone would. */
    static ItalianJobCanvas start() throws Exception {
        // Stops the previous game first, so two games never share the emulator.
        stop();
        Field f = Common.class.getDeclaredField("instance");
        f.setAccessible(true);
        Common common = (Common) f.get(null);
        // The emulator is launched once per JVM; later starts ask it for a new MIDlet instance.
        if (common == null) {
            // With the system class loader, the MIDlet's classes are the test's own, so the casts
            // below to ItalianJob and ItalianJobCanvas hold.
            Headless.main(new String[] {"--usesystemclassloader", "ItalianJob"});
        } else {
            common.initMIDlet(true);
        }
        midlet = (ItalianJob) MIDletBridge.getCurrentMIDlet();
        canvas = (ItalianJobCanvas) get(midlet, "iCanvas");
        return canvas;
    }

    /** Starts the MIDlet and skips the intro with a key, as a player would. */
    static ItalianJobCanvas menu() throws Exception {
        start();
        waitFor(() -> status() == INTRO, 5000);
        // Any key skips the intro; '0' picks no menu row.
        key('0');
        return canvas;
    }

    /** Stops the previous game's timer so that no old game runs on beside the next test. */
    static void stop() throws Exception {
        if (canvas != null) {
            set(canvas, "status", (short) MENU);
            Timer t = (Timer) get(canvas, "timer");
            if (t != null) {
                t.cancel();
            }
            canvas = null;
        }
    }

    static void clearRecords() throws Exception {
        try {
            // Throws when no store exists yet; either way the next start reads defaults.
            RecordStore.deleteRecordStore("itjob");
        } catch (Exception e) {
            // none yet
        }
    }

    static String record() throws Exception {
        // Opening with false throws if nothing was saved. Record 1 holds the whole "~"-separated
        // settings string.
        RecordStore rs = RecordStore.openRecordStore("itjob", false);
        String s = new String(rs.getRecord(1));
        rs.closeRecordStore();
        return s;
    }

    static int code(int gameAction) {
        // Game actions are mapped through the device, so tests never hard-code key codes.
        return canvas.getKeyCode(gameAction);
    }

    /** Sends a key press and release through the phone's event queue and waits for them. */
    static void key(int keyCode) throws Exception {
        // Taken once: a key that ends the MIDlet may drop its context before the release is sent.
        DisplayAccess d = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        d.keyPressed(keyCode);
        d.keyReleased(keyCode);
        // An empty serial call returns only after both key events were handled.
        serially(d.getDisplay(), () -> { });
    }

    /** Runs r on the phone's event thread, after the events already queued, and waits for it. */
    static void serially(Display display, final Runnable r) throws Exception {
        // An array, so the event-thread lambda can set the flag that this thread waits on.
        final boolean[] done = {false};
        display.callSerially(() -> {
            events = Thread.currentThread();
            r.run();
            synchronized (done) {
                done[0] = true;
                done.notifyAll();
            }
        });
        synchronized (done) {
            // Polls rather than waiting forever: if the MIDlet ends, the queued runnable may never
            // run.
            while (!done[0] && MIDletBridge.getMIDletContext(midlet) != null) {
                done.wait(20);
            }
        }
        if (!done[0]) {
            // The MIDlet ended: let its event thread finish handing the phone to the launcher.
            events.join(5000);
        }
    }

    static void fire() throws Exception {
        key(code(Canvas.FIRE));
    }

    static int status() throws Exception {
        return ((Short) get(canvas, "status")).intValue();
    }

    static void waitFor(Callable<Boolean> c, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (!c.call()) {
            // A timeout fails the test with an AssertionError, not a hang.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
        }
    }

    /** Starts a new game from the menu, passes the story and takes the car chosen. */
    static ItalianJobCanvas game() throws Exception {
        menu();
        play();
        return canvas;
    }

    /** From the main menu: a new game, past the story and the car choice. */
    static void play() throws Exception {
        key('1');
        // The first FIRE passes the story; the second takes the car shown.
        fire();
        fire();
    }

    /** Freezes the game's clock tick; tick() then runs the game's own level update by hand. */
    static void holdTimer() throws Exception {
        // The timer exists only once the game has started.
        waitFor(() -> get(canvas, "timer") != null, 2000);
        set(canvas, "showOptions", true);
        Thread.sleep(250);
        ((Timer) get(canvas, "timer")).cancel();
        set(canvas, "showOptions", false);
    }

    static void tick() throws Exception {
        call(canvas, "updateLevel");
    }

    /** Puts a sprite at a grid cell, heading dir (0 north, 2 east, 4 south, 6 west). */
    static void place(custStripSprite s, int x, int y, int dir) {
        s.direction = (short) dir;
        s.setPosition(x, y);
    }

    /** Drives the car east into the site whose top-left cell is (x, y), one tick at a time. */
    static void driveInto(int x, int y) throws Exception {
        // Starts one cell west of the site, heading east. For a site at (x, y) that is (x - 1, y),
        // and four ticks carry it in.
        place(car(), x - 1, y, 2);
        for (int i = 0; i < 4; i++) {
            tick();
        }
    }

    /** Puts back the map with no roadblocks, sites or hole: blocks of buildings between roads. */
    static short[][] plainMap() throws Exception {
        short[][] map = map();
        short[][] fixed = (short[][]) get(canvas, "mapGridFixed");
        for (int x = 0; x < map.length; x++) {
            // Copies into the live arrays instead of replacing them, so the canvas keeps the array
            // that tests then edit.
            System.arraycopy(fixed[x], 0, map[x], 0, map[x].length);
        }
        return map;
    }

    static custStripSprite[] enemies() throws Exception {
        return (custStripSprite[]) get(canvas, "enemySprites");
    }

    /** Drives into the gold truck, which starts the ambush cutscene. */
    static void hitGoldTruck() throws Exception {
        // The truck holding gold is the one at index goldCarried.
        custStripSprite truck = enemies()[num("goldCarried")];
        place(car(), 5, 4, 0);
        place(truck, 5, 4, 0);
        tick();
    }

    /** Drives into the gold truck, then lets the game's timer play the ambush cutscene. */
    static void ambush() throws Exception {
        hitGoldTruck();
        canvas.go(100);
        waitFor(() -> status() == GAME, 5000);
        holdTimer();
    }

    static custStripSprite car() throws Exception {
        return (custStripSprite) get(canvas, "playerSprite");
    }

    static short[][] map() throws Exception {
        return (short[][]) get(canvas, "mapGrid");
    }

    static int num(String field) throws Exception {
        return ((Number) get(canvas, field)).intValue();
    }

    static Object get(Object o, String name) throws Exception {
        return field(o.getClass(), name).get(o);
    }

    static void set(Object o, String name, Object value) throws Exception {
        field(o.getClass(), name).set(o, value);
    }

    /**
     * Walks up the superclasses, since a field may be declared in a parent class.
     */
    private static Field field(Class c, String name) throws Exception {
        while (true) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                c = c.getSuperclass();
                if (c == null) {
                    throw e;
                }
            }
        }
    }

    static Object call(Object o, String name, Object... args) throws Exception {
        // Takes the first declared method with that name and argument count. Inherited methods are
        // not searched.
        for (Method m : o.getClass().getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                m.setAccessible(true);
                return m.invoke(o, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** A Graphics that records the strings and images that paint() draws. */
    static class Screen extends Graphics {
        final Vector strings = new Vector();
        final Vector images = new Vector();

        public void drawString(String s, int x, int y, int anchor) {
            strings.addElement(s);
        }

        public void drawImage(Image img, int x, int y, int anchor) {
            images.addElement(img);
        }

        public void drawLine(int x1, int y1, int x2, int y2) {
        }

        public void drawRect(int x, int y, int w, int h) {
        }

        public void fillRect(int x, int y, int w, int h) {
        }

        public void setClip(int x, int y, int w, int h) {
        }

        public void setColor(int rgb) {
        }

        public void setColor(int r, int g, int b) {
        }

        public void setFont(javax.microedition.lcdui.Font font) {
        }

        String text() {
            StringBuffer b = new StringBuffer();
            for (int i = 0; i < strings.size(); i++) {
                // Each string is followed by a space, so tests match with startsWith and contains,
                // not equals.
                b.append(strings.elementAt(i)).append(' ');
            }
            return b.toString();
        }
    }

    static Screen paint() throws Exception {
        final Screen s = new Screen();
        // Paints on the event thread so the canvas is not read while a key is being handled.
        serially(Display.getDisplay(midlet), () -> canvas.paint(s));
        return s;
    }
}
