/*
 * Drives the ItalianJob MIDlet through each player-facing job, from loading and menus to driving,
 * the gold job, pausing, scoring and exit, using the Phone helper. Each test sends phone key codes
 * through the display's event queue. It then checks the canvas's status code and its private
 * fields by reflection, along with the strings and images that one paint() call draws and the text
 * saved in the "itjob" record store. Most game tests call Phone.holdTimer first to stop the game's
 * own clock, then advance the level one Phone.tick() at a time, so positions and states can be
 * asserted exactly.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** One test for each job, run through the MIDlet as MicroEmulator's phone runs it. */
public class JobsTest {

    /**
     * Phone.stop resets status to MENU and cancels the canvas's Timer, so a game left running by
     * one test cannot go on changing state while the next test's MIDlet runs.
     */
    @After
    public void stop() throws Exception {
        Phone.stop();
    }

    @Test
    public void startLoadsThenShowsIntroAndMenu() throws Exception {
        // System.out is captured into log, with autoflush on, so the console output written during
        // loading can be checked afterwards; the finally block puts the real stream back even if a
        // wait times out.
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true));
        Set<String> seen = new HashSet<String>();
        try {
            Phone.start();
            // Each pass paints once on the event thread and keeps the distinct screen texts, so
            // the set ends up holding every loading and legal screen shown before the intro,
            // sampled about every 5 ms.
            while (Phone.status() != Phone.INTRO) {
                seen.add(Phone.paint().text());
                Thread.sleep(5);
            }
            // The raw status 120 comes after INTRO; while the canvas is in it, the painted images
            // must include the object in its logo field, and then MENU must follow within 4 s.
            Phone.waitFor(() -> Phone.status() == 120, 4000);
            assertTrue(Phone.paint().images.contains(Phone.get(Phone.canvas, "logo")));
            Phone.waitFor(() -> Phone.status() == Phone.MENU, 4000);
        } finally {
            System.setOut(out);
        }
        // The set's toString joins every sampled text, so each contains check passes if any one
        // screen showed the phrase, and the same string serves as the failure message.
        String all = seen.toString();
        assertTrue(all, all.contains("loading 50%"));
        assertTrue(all, all.contains("The Italian Job TM & (C) 2003"));
        assertFalse(log.toString(), log.toString().contains("can't find"));
        assertNotNull(Phone.get(Phone.canvas, "damagemsg"));

        // The second start goes through Common.initMIDlet, because the host instance now exists. A
        // key pressed during the intro, here UP, jumps straight to MENU without waiting for the
        // intro to run out.
        Phone.start();
        Phone.waitFor(() -> Phone.status() == Phone.INTRO, 3000);
        Phone.key(Phone.code(Canvas.UP));
        assertEquals(Phone.MENU, Phone.status());
    }

    @Test
    public void mainMenuMovesAndTakesRows() throws Exception {
        // After one UP the selection is 1; two DOWNs and one UP then move it a net single row down
        // to 2, which FIRE opens as the rules screen.
        ItalianJobCanvas c = Phone.menu();
        Phone.key(Phone.code(Canvas.UP));
        assertEquals(1, Phone.num("menuSelection"));
        Phone.key(Phone.code(Canvas.DOWN));
        Phone.key(Phone.code(Canvas.DOWN));
        Phone.key(Phone.code(Canvas.UP));
        assertEquals(2, Phone.num("menuSelection"));
        Phone.fire();
        assertEquals(Boolean.TRUE, Phone.get(c, "showRules"));
        // LEFT_SOFT leaves the rules, and the digit key '5' picks a menu row directly; here that
        // is the score table.
        Phone.key(Phone.LEFT_SOFT);
        Phone.key('5');
        assertEquals(Phone.SCORE, Phone.status());
    }

    @Test
    public void rulesScrollAndReturnToTheirMenu() throws Exception {
        Phone.menu();
        // The digit '2' opens the rules. DOWN scrolls menuStart to 2, so the first line changes,
        // and UP scrolls back to exactly the first page's text.
        Phone.key('2');
        String first = Phone.paint().text();
        assertTrue(first.startsWith("Playing The Italian Job:"));
        Phone.key(Phone.code(Canvas.DOWN));
        assertEquals(2, Phone.num("menuStart"));
        assertFalse(Phone.paint().text().startsWith("Playing"));
        Phone.key(Phone.code(Canvas.UP));
        assertEquals(first, Phone.paint().text());
        Phone.key(Phone.RIGHT_SOFT);
        assertEquals(Boolean.FALSE, Phone.get(Phone.canvas, "showRules"));
        assertEquals(Phone.MENU, Phone.status());

        // When the rules are opened from the in-game options, RIGHT_SOFT then '2', LEFT_SOFT
        // returns to those options with status still GAME, not to the main menu.
        Phone.play();
        Phone.key(Phone.RIGHT_SOFT);
        Phone.key('2');
        assertTrue(Phone.paint().text().startsWith("Playing"));
        Phone.key(Phone.LEFT_SOFT);
        assertEquals(Boolean.TRUE, Phone.get(Phone.canvas, "showOptions"));
        assertEquals(Phone.GAME, Phone.status());
    }

    @Test
    public void settingsAreSavedAndReadBack() throws Exception {
        // With the record cleared the defaults apply, and '3' switches relative steering on. Four
        // presses of '4' show difficulty stepping 1 to 2, 0, 1 and back to 2.
        Phone.clearRecords();
        Phone.menu();
        Phone.key('3');
        assertEquals(Boolean.TRUE, Phone.get(Phone.canvas, "relatSteer"));
        int[] steps = {2, 0, 1, 2};
        for (int i = 0; i < steps.length; i++) {
            Phone.key('4');
            assertEquals(steps[i], Phone.num("leveldifficulty"));
        }
        // The exit key '6' saves five zero scores and a last settings field of 20 for these
        // choices; the exit test shows 8 for the untouched defaults.
        Phone.key('6');
        assertEquals("0~0~0~0~0~20", Phone.record());

        // A fresh start reads the saved record back, so both settings survive. Toggling '3' from
        // the in-game options turns steering off again.
        Phone.menu();
        assertEquals(Boolean.TRUE, Phone.get(Phone.canvas, "relatSteer"));
        assertEquals(2, Phone.num("leveldifficulty"));
        Phone.play();
        Phone.key(Phone.RIGHT_SOFT);
        Phone.key('3');
        assertEquals(Boolean.FALSE, Phone.get(Phone.canvas, "relatSteer"));
    }

    @Test
    public void newGameGoesThroughStoryAndCarChoice() throws Exception {
        Phone.clearRecords();
        Phone.menu();
        // Each round ends with options '4' back to the menu, then '4' again to step the
        // difficulty. The three rounds therefore play at difficulty 1, 2 and 0, and expect level
        // times of 210, 150 and 300 in that order.
        int[] times = {210, 150, 300};
        for (int i = 0; i < times.length; i++) {
            Phone.key('1');
            assertEquals(Phone.STORY, Phone.status());
            assertTrue(Phone.paint().text().startsWith("After pulling off"));
            Phone.key(Phone.code(Canvas.DOWN));
            assertEquals(2, Phone.num("menuStart"));
            Phone.fire();
            assertEquals(Phone.CAR, Phone.status());
            // Three LEFTs stop at the first car (0) and three RIGHTs stop at the last (2): the
            // choice does not wrap.
            for (int k = 0; k < 3; k++) {
                Phone.key(Phone.code(Canvas.LEFT));
            }
            assertEquals(0, Phone.num("currentMini"));
            for (int k = 0; k < 3; k++) {
                Phone.key(Phone.code(Canvas.RIGHT));
            }
            assertEquals(2, Phone.num("currentMini"));
            Phone.fire();
            assertEquals(Phone.GAME, Phone.status());
            custStripSprite car = Phone.car();
            // The chosen car's image becomes the player sprite's image, and the car starts one
            // column east of the station; it must then leave StationY within 3 s under its own
            // movement.
            assertSame(((Object[]) Phone.get(Phone.canvas, "mini"))[2], Phone.get(car, "spriteImage"));
            assertEquals(Phone.num("StationX") + 1, car.xPos);
            assertEquals(Phone.num("StationY"), car.yPos);
            Phone.waitFor(() -> car.yPos != Phone.num("StationY"), 3000);
            assertEquals(times[i], Phone.num("leveltime"));
            // timeleft counts down from leveltime in whole seconds, so within 3 s of the start it
            // lies in leveltime-2..leveltime.
            assertTrue(Phone.num("timeleft") <= times[i] && Phone.num("timeleft") > times[i] - 3);
            Phone.key(Phone.RIGHT_SOFT);
            Phone.key('4');
            Phone.key('4');
        }
    }

    @Test
    public void drivingTurnsAtJunctionsAndKeepsToTheRoad() throws Exception {
        Phone.clearRecords();
        // The clock is held, the map is reset to plain roads and buildings, and every enemy is
        // removed, so only the car and the map decide each tick.
        Phone.game();
        Phone.holdTimer();
        short[][] map = Phone.plainMap();
        java.util.Arrays.fill(Phone.enemies(), null);
        custStripSprite car = Phone.car();

        // Heading north from (5,3), LEFT pressed after one tick turns the car west (6) once it has
        // reached row 2, two ticks later.
        Phone.place(car, 5, 3, 0);
        Phone.tick();
        Phone.key(Phone.code(Canvas.LEFT));
        Phone.tick();
        Phone.tick();
        assertEquals(6, car.direction);
        assertEquals(2, car.yPos);

        // Code 60 blocks the cell above (5,4). Over 20 ticks north from (5,6) the car may only
        // stand on codes 0 or 9; by the tenth tick it faces south (4) at row 4, just below the
        // block.
        map[5][3] = 60;
        Phone.place(car, 5, 6, 0);
        for (int i = 0; i < 20; i++) {
            Phone.tick();
            int spot = map[car.xPos][car.yPos];
            assertTrue("entered " + spot, spot == 0 || spot == 9);
            if (i == 9) {
                assertEquals(4, car.direction);
                assertEquals(4, car.yPos);
            }
        }

        // In the options, '3' turns relative steering on and '1' resumes. holdTimer is called
        // again so that only tick() moves the car.
        Phone.key(Phone.RIGHT_SOFT);
        Phone.key('3');
        Phone.key('1');
        Phone.holdTimer();
        map[5][3] = 0;
        Phone.place(car, 5, 3, 0);
        Phone.tick();
        // With relative steering, LEFT from north still gives west (6). DOWN then reverses the car
        // to east (2), after it has moved one column west to x = 4.
        Phone.key(Phone.code(Canvas.LEFT));
        Phone.tick();
        Phone.tick();
        assertEquals(6, car.direction);
        Phone.key(Phone.code(Canvas.DOWN));
        Phone.tick();
        Phone.tick();
        assertEquals(2, car.direction);
        assertEquals(4, car.xPos);
    }

    @Test
    public void theJobFromTrucksToTheTrain() throws Exception {
        Phone.game();
        Phone.holdTimer();
        // goldCarried indexes the truck that holds gold, so the truck at (gold + 1) % 3 is an
        // empty one. Hitting it shows "It's empty.", draws the emptymsg image and removes that
        // truck from the array.
        custStripSprite[] trucks = Phone.enemies();
        int gold = Phone.num("goldCarried");
        custStripSprite car = Phone.car();
        Phone.place(car, 5, 4, 0);
        Phone.place(trucks[(gold + 1) % 3], 5, 4, 0);
        Phone.tick();
        assertEquals("It's empty.", Phone.get(Phone.canvas, "screenMessage"));
        assertNull(trucks[(gold + 1) % 3]);
        assertTrue(Phone.paint().images.contains(Phone.get(Phone.canvas, "emptymsg")));

        // Hitting the gold truck starts AMBUSH: map cell (5,3) becomes 10, a sewer hole is made
        // and enemy 0 takes the motorbike image. go(100) lets the timer play the scene back to
        // GAME.
        Phone.place(car, 5, 4, 0);
        Phone.place(trucks[gold], 5, 4, 0);
        Phone.tick();
        assertEquals(Phone.AMBUSH, Phone.status());
        assertEquals(10, Phone.map()[5][3]);
        assertNotNull(Phone.get(Phone.canvas, "sewerHole"));
        assertSame(Phone.get(Phone.canvas, "motorbike"), Phone.get(Phone.enemies()[0], "spriteImage"));
        Phone.canvas.go(100);
        Phone.waitFor(() -> Phone.status() == Phone.GAME, 5000);
        Phone.holdTimer();

        // Entering the subway with the truck's gold gives goldCarried 3 and goldLeft 21, which
        // adds up to 24. The car comes out one cell down and right of the exit, and the tunnel
        // scene then runs back to GAME under the timer.
        Phone.driveInto(Phone.num("SubwayX"), Phone.num("SubwayY"));
        assertEquals(Phone.TUNNEL, Phone.status());
        assertEquals(3, Phone.num("goldCarried"));
        assertEquals(21, Phone.num("goldLeft"));
        assertEquals(Phone.num("ExitX") + 1, car.xPos);
        assertEquals(Phone.num("ExitY") + 1, car.yPos);
        Phone.canvas.go(100);
        Phone.waitFor(() -> Phone.status() == Phone.GAME, 6000);
        Phone.holdTimer();

        // At the station all 3 carried bars move to goldDelivered and the car choice moves on one,
        // wrapping after the third car. FIRE opens the car choice and FIRE again starts play.
        // Entering the station again with nothing carried goes straight to CAR, with no offload.
        int mini = Phone.num("currentMini");
        Phone.driveInto(Phone.num("StationX"), Phone.num("StationY"));
        assertEquals(Phone.OFFLOAD, Phone.status());
        assertEquals(3, Phone.num("goldDelivered"));
        assertEquals(0, Phone.num("goldCarried"));
        assertEquals((mini + 1) % 3, Phone.num("currentMini"));
        assertTrue(Phone.paint().text().contains("Left 21"));
        Phone.fire();
        assertEquals(Phone.CAR, Phone.status());
        Phone.fire();
        Phone.holdTimer();
        Phone.driveInto(Phone.num("StationX"), Phone.num("StationY"));
        assertEquals(Phone.CAR, Phone.status());
    }

    @Test
    public void pauseStopsTheCarAndTheClock() throws Exception {
        Phone.clearRecords();
        Phone.game();
        // A second of play lets the car move before RIGHT_SOFT pauses; the 200 ms wait lets any
        // update already under way finish before the position is taken.
        Thread.sleep(1000);
        Phone.key(Phone.RIGHT_SOFT);
        assertEquals(Boolean.TRUE, Phone.get(Phone.canvas, "showOptions"));
        Thread.sleep(200);
        custStripSprite car = Phone.car();
        int x = car.absX, y = car.absY;
        Thread.sleep(2500);
        assertEquals(x, car.absX);
        assertEquals(y, car.absY);
        // About 4 s of wall time have passed since the game started, but timeleft must still be at
        // least 208 of the default 210. The 2.5 s spent paused is therefore not counted, and the
        // car moves again after '1' resumes.
        Phone.key('1');
        Thread.sleep(300);
        assertTrue(Phone.num("timeleft") >= 208);
        assertTrue(car.absX != x || car.absY != y);

        // A pause sent by the phone shows the same options as the soft key; '4' there quits to the
        // menu and clears showOptions.
        MIDletBridge.getMIDletAccess(Phone.midlet).pauseApp();
        assertEquals(Boolean.TRUE, Phone.get(Phone.canvas, "showOptions"));
        Phone.key('4');
        assertEquals(Phone.MENU, Phone.status());
        assertEquals(Boolean.FALSE, Phone.get(Phone.canvas, "showOptions"));

        // A pause during the ambush cutscene shows the pause menu, and resuming plays the rest.
        Phone.play();
        Phone.holdTimer();
        Phone.hitGoldTruck();
        MIDletBridge.getMIDletAccess(Phone.midlet).pauseApp();
        // While paused mid-cutscene, the painted frame holds the menu box and not the explosion
        // image; '1' resumes and the cutscene still ends in GAME.
        Vector images = Phone.paint().images;
        assertTrue(images.contains(Phone.get(Phone.canvas, "menu_box")));
        assertFalse(images.contains(Phone.get(Phone.canvas, "explode")));
        Phone.key('1');
        Phone.waitFor(() -> Phone.status() == Phone.GAME, 5000);
    }

    @Test
    public void gameEndsInLossOrScoredWin() throws Exception {
        Phone.clearRecords();
        Phone.game();
        Phone.holdTimer();
        short[] damage = (short[]) Phone.get(Phone.canvas, "miniDamage");
        // A damage of 46 on the current car ends the game as LOSE on the next update; RIGHT_SOFT
        // on that screen goes to the menu.
        damage[Phone.num("currentMini")] = 46;
        Phone.tick();
        assertEquals(Phone.LOSE, Phone.status());
        Phone.key(Phone.RIGHT_SOFT);
        assertEquals(Phone.MENU, Phone.status());

        Phone.play();
        Phone.holdTimer();
        // Moving starttime 211 s into the past leaves none of the 210 s level time, so the next
        // update ends the game as LOSE. FIRE there starts a new game at STORY.
        Phone.set(Phone.canvas, "starttime", System.currentTimeMillis() - 211000L);
        Phone.tick();
        assertEquals(Phone.LOSE, Phone.status());
        Phone.fire();
        assertEquals(Phone.STORY, Phone.status());

        Phone.fire();
        Phone.fire();
        Phone.holdTimer();
        // With all 24 bars carried and none left, offloading at the station and pressing '0' gives
        // WIN. For example, with no damage and 200 s left, the score is 2400 + 500 + 400 + 1000 =
        // 4300.
        Phone.ambush();
        Phone.set(Phone.canvas, "goldLeft", 0);
        Phone.set(Phone.canvas, "goldCarried", 24);
        Phone.driveInto(Phone.num("StationX"), Phone.num("StationY"));
        assertEquals(Phone.OFFLOAD, Phone.status());
        damage = (short[]) Phone.get(Phone.canvas, "miniDamage");
        int health = 100 - 100 * (damage[0] + damage[1] + damage[2]) / 135;
        Phone.key('0');
        assertEquals(Phone.WIN, Phone.status());
        int score = 2400 + 5 * health + 2 * Phone.num("timeleft") + 1000;
        assertEquals(score, Phone.num("curScore"));
        // The score enters the cleared table first, ahead of four zeros, and the settings field is
        // the default 8.
        assertEquals(score + "~0~0~0~0~8", Phone.record());
        assertTrue(Phone.paint().text().contains("recovered all"));
        Phone.key(Phone.RIGHT_SOFT);
        assertEquals(Phone.MENU, Phone.status());
    }

    @Test
    public void highScoresShowTheSavedFive() throws Exception {
        Phone.clearRecords();
        Phone.menu();
        // The five scores are written into the live array and saved, so the next start reads them
        // back.
        int[] scores = (int[]) Phone.get(Phone.canvas, "highScores");
        int[] saved = {5000, 420, 300, 20, 0};
        System.arraycopy(saved, 0, scores, 0, 5);
        Phone.call(Phone.canvas, "writeRecords");
        Phone.menu();
        Phone.key('5');
        assertEquals(Phone.SCORE, Phone.status());
        Object numbers = Phone.get(Phone.canvas, "numbers");
        int digits = 0;
        // The numbers image is drawn once per digit, and 0 is still one digit, so 5000, 420, 300,
        // 20 and 0 give 4 + 3 + 3 + 2 + 1 = 13 draws.
        for (Object img : Phone.paint().images) {
            digits += img == numbers ? 1 : 0;
        }
        assertEquals(4 + 3 + 3 + 2 + 1, digits);
        // FIRE and LEFT_SOFT both return from the score table to the menu.
        Phone.fire();
        assertEquals(Phone.MENU, Phone.status());
        Phone.key('5');
        Phone.key(Phone.LEFT_SOFT);
        assertEquals(Phone.MENU, Phone.status());
    }

    @Test
    public void exitSavesAndEndsTheMidlet() throws Exception {
        Phone.clearRecords();
        Phone.menu();
        // Exiting saves the default record and ends the MIDlet, so the bridge's current MIDlet is
        // no longer this one. Exiting from the in-game options with '5' does the same.
        Phone.key('6');
        assertEquals("0~0~0~0~0~8", Phone.record());
        assertNotSame(Phone.midlet, MIDletBridge.getCurrentMIDlet());

        Phone.clearRecords();
        Phone.game();
        Phone.key(Phone.RIGHT_SOFT);
        Phone.key('5');
        assertEquals("0~0~0~0~0~8", Phone.record());
        assertNotSame(Phone.midlet, MIDletBridge.getCurrentMIDlet());
    }
}
