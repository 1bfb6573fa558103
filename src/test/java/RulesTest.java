/*
 * Tests single canvas rules directly on a freshly started MIDlet whose record was cleared and
 * whose intro was skipped: text wrapping, which map codes each sprite type may enter, how sprites
 * turn and U-turn, score insertion and record packing, bike collisions and damage, and dice range.
 * Private fields are seeded and private methods called through Phone's reflection helpers; paint()
 * and the "itjob" record are then checked.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The rules that the jobs rest on, run on the canvas of a started MIDlet. */
public class RulesTest {

    private ItalianJobCanvas canvas;

    /**
     * Records are cleared first, so the canvas built at start has default settings and an all-zero
     * score table.
     */
    @Before
    public void start() throws Exception {
        Phone.clearRecords();
        canvas = Phone.menu();
    }

    @After
    public void stop() throws Exception {
        Phone.stop();
    }

    @Test
    public void setTextBreaksWrapsAndCuts() throws Exception {
        // '~' ends a line, so "one", " " and "two" become three lines; the trailing '~' adds no
        // empty fourth line.
        assertArrayEquals(new String[] {"one", " ", "two"}, canvas.setText("one~ ~two~", 100));
        // The same small system font measures every line. Each must be narrower than 60, and
        // joining the lines with spaces gives back the text, so breaks fall only at spaces and no
        // word is lost.
        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        String text = "the quick brown fox jumps over the lazy dog";
        String[] lines = canvas.setText(text, 60);
        assertTrue(lines.length > 2);
        for (int i = 0; i < lines.length; i++) {
            assertTrue(lines[i], font.stringWidth(lines[i]) < 60);
        }
        assertEquals(text, join(lines, " "));
        // A single word wider than 60 is cut into pieces, the first at most 60 wide, and the
        // pieces rejoin with no gap into the word.
        String word = "abcdefghijklmnopqrstuvwxyzabcdefghijklmnopqrstuvwxyz";
        lines = canvas.setText(word, 60);
        assertTrue(lines.length > 1);
        assertTrue(font.stringWidth(lines[0]) <= 60);
        assertEquals(word, join(lines, ""));
    }

    private static String join(String[] lines, String gap) {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < lines.length; i++) {
            b.append(i > 0 ? gap : "").append(lines[i]);
        }
        return b.toString().trim();
    }

    @Test
    public void validMoveAllowsRoadsAndSitesOnlyForTheCar() throws Exception {
        short[][] map = Phone.map();
        // All codes are tried on cell (3,3). The first six (0, 9, 3, 4, 7, 8) allow type 0, the
        // car; only the first two (0, 9) allow type 1. Cell (28,28) is inside the grid, while x =
        // -1 and y = 29 are outside it.
        int[] codes = {0, 9, 3, 4, 7, 8, 1, 2, 5, 6, 10, 11, 21, 23, 40, 60};
        for (int i = 0; i < codes.length; i++) {
            map[3][3] = (short) codes[i];
            assertEquals("car " + codes[i], i < 6, canvas.validMove(3, 3, 0));
            assertEquals("truck " + codes[i], i < 2, canvas.validMove(3, 3, 1));
        }
        map[28][28] = 0;
        assertTrue(canvas.validMove(28, 28, 0));
        assertFalse(canvas.validMove(-1, 0, 0));
        assertFalse(canvas.validMove(0, 29, 0));
    }

    private custStripSprite sprite(int type, int x, int y, int dir) throws Exception {
        // Each sprite starts on the plain map, and its images are null because these tests only
        // move it. The 32 matches the factor the checks below use to turn cells into pixels.
        Phone.plainMap();
        return new custStripSprite(null, null, (short) type, (short) dir, (short) 32, canvas, x, y);
    }

    @Test
    public void spriteTurnsEarlyLateAndNotWhileTurning() throws Exception {
        // The west turn is refused before the first update. After one update it is taken at row 2;
        // the next update shows direction 7 partway through the turn, and further turns are
        // refused until the sprite settles at 6 with absX 5 * 32 - 16 = 144.
        custStripSprite s = sprite(0, 5, 3, 0);
        assertFalse(s.makeTurn(6));
        s.updateSprite();
        assertTrue(s.makeTurn(6));
        assertEquals(2, s.yPos);
        s.updateSprite();
        assertEquals(7, s.direction);
        assertFalse(s.makeTurn(2));
        assertFalse(s.makeTurn(true));
        s.updateSprite();
        assertEquals(6, s.direction);
        assertEquals(5 * 32 - 16, s.absX);

        // Heading west at (5,2), a south turn is taken at once; after two updates it faces 4 with
        // absY 2 * 32 + 8 = 72.
        s = sprite(0, 5, 2, 6);
        assertTrue(s.makeTurn(4));
        s.updateSprite();
        s.updateSprite();
        assertEquals(4, s.direction);
        assertEquals(2 * 32 + 8, s.absY);
    }

    @Test
    public void spriteUTurnsMidCellAndTurnsByItselfAtGridPoints() throws Exception {
        custStripSprite s = sprite(0, 5, 3, 0);
        // A U-turn after one update leaves the sprite in row 2 at offset 24; two updates later it
        // faces south with absY 2 * 32 + 24 = 88.
        s.updateSprite();
        s.makeUTurn();
        assertEquals(2, s.yPos);
        assertEquals(24, s.offset);
        s.updateSprite();
        s.updateSprite();
        assertEquals(4, s.direction);
        assertEquals(2 * 32 + 24, s.absY);

        s = sprite(0, 5, 3, 0);
        // After four updates with no turn asked, the west turn is refused, and two more updates
        // turn the sprite east (2) by itself.
        for (int i = 0; i < 4; i++) {
            s.updateSprite();
        }
        assertEquals(2, s.yPos);
        assertFalse(s.makeTurn(6));
        s.updateSprite();
        s.updateSprite();
        assertEquals(2, s.direction);

        // Type 2, the type the bike helper uses, turns south after one update and ends on the
        // column line, absX 5 * 32 = 160.
        custStripSprite bike = sprite(2, 5, 3, 0);
        bike.updateSprite();
        assertTrue(bike.makeTurn(4));
        bike.updateSprite();
        bike.updateSprite();
        assertEquals(4, bike.direction);
        assertEquals(5 * 32, bike.absX);
    }

    @Test
    public void scoreIsInsertedInOrderAndSaved() throws Exception {
        int[] scores = (int[]) Phone.get(canvas, "highScores");
        // findScore here gives 1000 for 10 bars, plus 5 * (100 - 100 * 27 / 135) = 400 for damage,
        // plus 2 * 60 = 120 for time, plus 2000 at difficulty 2, for 3520. That score slots in
        // below 5000, shifting the lower scores down one place, and 100 drops off the table.
        System.arraycopy(new int[] {5000, 3000, 2000, 1000, 100}, 0, scores, 0, 5);
        Phone.set(canvas, "goldDelivered", 10);
        Phone.set(canvas, "miniDamage", new short[] {9, 0, 18});
        Phone.set(canvas, "leveldamage", (short) 45);
        Phone.set(canvas, "timeleft", 60);
        Phone.set(canvas, "leveldifficulty", (byte) 2);
        Phone.call(canvas, "findScore");
        assertEquals(1000 + 400 + 120 + 2000, Phone.num("curScore"));
        assertArrayEquals(new int[] {5000, 3520, 3000, 2000, 1000}, scores);
        // The saved settings field is 16 at difficulty 2 with the other settings at their
        // defaults, and 10 bars paint the "recovered some" ending.
        assertEquals("5000~3520~3000~2000~1000~16", Phone.record());
        assertTrue(Phone.paint().text().contains("recovered some"));

        Phone.set(canvas, "goldDelivered", 0);
        Phone.set(canvas, "leveldifficulty", (byte) 0);
        // With no gold delivered at difficulty 0, the table is left exactly as before.
        Phone.call(canvas, "findScore");
        assertArrayEquals(new int[] {5000, 3520, 3000, 2000, 1000}, scores);
    }

    @Test
    public void givingUpAtTheStationScores() throws Exception {
        for (int round = 0; round < 2; round++) {
            // Round 0 starts from the menu with '1'; round 1 starts a new game with FIRE from the
            // WIN screen. RIGHT_SOFT on the car choice leaves status at CAR.
            Phone.key(round == 0 ? '1' : Phone.code(javax.microedition.lcdui.Canvas.FIRE));
            Phone.fire();
            Phone.key(Phone.RIGHT_SOFT);
            assertEquals(Phone.CAR, Phone.status());
            Phone.fire();
            Phone.holdTimer();
            Phone.ambush();
            Phone.set(canvas, "goldCarried", 13);
            Phone.driveInto(Phone.num("StationX"), Phone.num("StationY"));
            assertEquals(Phone.OFFLOAD, Phone.status());
            // Giving up with RIGHT_SOFT, whether at the offload screen or after moving on to the
            // car choice, ends the game as WIN; 13 bars paint "recovered most".
            if (round == 1) {
                Phone.fire();
                assertEquals(Phone.CAR, Phone.status());
            }
            Phone.key(Phone.RIGHT_SOFT);
            assertEquals(Phone.WIN, Phone.status());
            assertTrue(Phone.paint().text().contains("recovered most"));
        }
    }

    @Test
    public void bricksStopBikesAndHitsAddDamage() throws Exception {
        Phone.play();
        Phone.holdTimer();
        Phone.ambush();
        custStripSprite car = Phone.car();
        custStripSprite[] bikes = Phone.enemies();
        // Only bike 0 is kept, and rows 3 to 7 of column 5 are opened as road. FIRE with 2 bars
        // drops one, leaving 1.
        bikes[1] = null;
        bikes[2] = null;
        short[][] map = Phone.map();
        for (int y = 3; y < 8; y++) {
            map[5][y] = 0;
        }
        Phone.set(canvas, "goldCarried", 2);
        Phone.place(car, 5, 4, 0);
        Phone.fire();
        assertEquals(1, Phone.num("goldCarried"));
        // The car moves away and the bike is put on the dropped bar: one update makes the bike
        // explode and empties goldVec.
        Phone.place(car, 14, 14, 0);
        Phone.place(bikes[0], 5, 4, 0);
        Phone.tick();
        assertTrue(bikes[0].isExploding);
        assertEquals(0, ((java.util.Vector) Phone.get(canvas, "goldVec")).size());

        // Damage is counted from 0 on the current car. A bike in the car's cell adds 3, and a bike
        // at (5,7) offset 24 against the car at (5,5) adds 2 more, giving 5.
        short[] damage = (short[]) Phone.get(canvas, "miniDamage");
        int mini = Phone.num("currentMini");
        damage[mini] = 0;
        bikes[0] = bike(5, 4);
        Phone.place(car, 5, 4, 0);
        Phone.tick();
        assertEquals(3, damage[mini]);

        bikes[0] = bike(5, 7);
        bikes[0].offset = 24;
        Phone.place(car, 5, 5, 0);
        Phone.tick();
        assertEquals(5, damage[mini]);

        // 27 chopper updates add 1 more damage and set the car's cell to code 11.
        ChopperSprite chopper = new ChopperSprite(null, canvas);
        for (int i = 0; i < 27; i++) {
            chopper.updateSprite();
        }
        assertEquals(6, damage[mini]);
        assertEquals(11, map[car.xPos][car.yPos]);

        // With goldLeft 0, FIRE ends the game as LOSE.
        Phone.set(canvas, "goldLeft", 0);
        Phone.fire();
        assertEquals(Phone.LOSE, Phone.status());
    }

    /**
     * Builds a type 2 sprite heading north with the canvas's motorbike and explosion images, so it
     * can be hit and shown exploding.
     */
    private custStripSprite bike(int x, int y) throws Exception {
        return new custStripSprite((Image) Phone.get(canvas, "motorbike"), (Image) Phone.get(canvas, "explode"),
                (short) 2, (short) 0, (short) 32, canvas, x, y);
    }

    @Test
    public void recordPackingIsReadBack() throws Exception {
        // These settings pack into a last field of 21, and a new canvas built from the record
        // reads back all five scores, both switches and the difficulty.
        Phone.set(canvas, "relatSteer", true);
        Phone.set(canvas, "game_vibrate", true);
        Phone.set(canvas, "leveldifficulty", (byte) 2);
        System.arraycopy(new int[] {9, 8, 7, 6, 5}, 0, (int[]) Phone.get(canvas, "highScores"), 0, 5);
        Phone.call(canvas, "writeRecords");
        assertEquals("9~8~7~6~5~21", Phone.record());
        ItalianJobCanvas read = new ItalianJobCanvas(Phone.midlet);
        assertArrayEquals(new int[] {9, 8, 7, 6, 5}, (int[]) Phone.get(read, "highScores"));
        assertEquals(Boolean.TRUE, Phone.get(read, "relatSteer"));
        assertEquals(Boolean.TRUE, Phone.get(read, "game_vibrate"));
        assertEquals(Boolean.FALSE, Phone.get(read, "game_sound"));
        assertEquals((byte) 2, Phone.get(read, "leveldifficulty"));

        // A record holding only "70~60" gives those two scores, then zeros, steering off and
        // difficulty 1, so missing fields take defaults.
        RecordStore rs = RecordStore.openRecordStore("itjob", false);
        rs.setRecord(1, "70~60".getBytes(), 0, 5);
        rs.closeRecordStore();
        read = new ItalianJobCanvas(Phone.midlet);
        assertArrayEquals(new int[] {70, 60, 0, 0, 0}, (int[]) Phone.get(read, "highScores"));
        assertEquals(Boolean.FALSE, Phone.get(read, "relatSteer"));
        assertEquals((byte) 1, Phone.get(read, "leveldifficulty"));
    }

    @Test
    public void diceStaysInRangeAndANewGameStarts() throws Exception {
        // One call in four, on average, the stub returns Integer.MIN_VALUE, which has no positive
        // int counterpart. The seed 7 makes the sequence repeatable, and every roll for 1 to 29
        // sides must still fall in 0..sides-1.
        final Random seeded = new Random(7);
        Phone.set(canvas, "random", new Random() {
            public int nextInt() {
                return seeded.nextInt(4) == 0 ? Integer.MIN_VALUE : seeded.nextInt();
            }
        });
        for (int sides = 1; sides < 30; sides++) {
            int d = ((Integer) Phone.call(canvas, "dice", sides)).intValue();
            assertTrue(d >= 0 && d < sides);
        }
        // With the stubbed Random still in place, '1' starts a new game and reaches STORY.
        Phone.key('1');
        assertEquals(Phone.STORY, Phone.status());
    }
}
