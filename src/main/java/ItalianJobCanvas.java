/*
 * Runs a top-down driving game on a phone canvas, stepping through loading, intro, menu, story,
 * car-select, play, cutscene, offload and result screens recorded in the status field. go
 * schedules a single delayed Animator task on a fresh Timer. updateAnims advances whichever state
 * is active and usually calls go again, so animation runs as a chain of one-shot timers that stops
 * when a state does not reschedule. During play, updateLevel moves the sprites over mapGrid,
 * paintScenery redraws a 7x7-cell background around the player whenever sceneryDirty is set,
 * bufferPaint composes the visible 5x5-cell window into an offscreen buffer, and paint copies that
 * buffer to the screen with the HUD. keyPressed routes input by the same status and by the
 * showRules and showOptions overlays, and high scores plus settings persist as one tilde-separated
 * record.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.util.Random;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

public class ItalianJobCanvas extends FullCanvas {
	/**
	 * Screen size is read once in the constructor, and all layout arithmetic below uses these
	 * cached values.
	 */
	private int width;		// height + width of phone screen
	private int height;
	private Font font;
	private ItalianJob italianJob;
	/**
	 * Line pitch for text: font height plus one pixel. It also divides the free height to decide
	 * how many menu lines fit.
	 */
	private int  fontheight;  	
	private static final short pagemargin = 2;
	/**
	 * Holds one of the status_ constants. paint, keyPressed and updateAnims all branch on it, so a
	 * new screen needs a branch in each.
	 */
	private short status;	
	/**
	 * 1-based index of the first visible menu line. menuSelection beside it is the 1-based
	 * highlighted row, and 0 there means a text page with nothing to select.
	 */
	private short menuStart;		
	private short menuLines;
	/**
	 * Y pixel where the menu list or text block starts on the current screen.
	 */
	private short menuGraphicHeight;	
	private short menuLength;
	private short menuSelection;	
	/**
	 * Text pages fill menuStringArray with wrapped lines. Graphic menus fill menuIntArray with row
	 * numbers into the menu_text strip, and the score screen points it at highScores.
	 */
	private String[] menuStringArray;
	private int[] menuIntArray;	
	
	/**
	 * background covers 7x7 cells centred on the player's cell and is redrawn only when the
	 * scenery changes. buffer covers the 5x5-cell play window and is recomposed every tick.
	 */
	private Image background = null;
	private Graphics gback;
	private Image buffer = null;
	private Graphics gbuff;
	
	private short framecounter = 0;	
	
	/**
	 * When either overlay flag is set, keyPressed handles it before looking at status, and paint
	 * skips the play and cutscene branches.
	 */
	private boolean showOptions = false;	
	private boolean showRules  = false;
	
	/**
	 * Seven-by-four scroll arrows are drawn in code by the constructor, not loaded from files.
	 */
	private Image arrowImageUpBlack;
	private Image arrowImageUpGrey;
	private Image arrowImageDownBlack;
	private Image arrowImageDownGrey;
		
	private Image menu_box;
	private Image menu_text;
	private Image menu_select;	

	private Image logo;
	
	private Image building;
	private Image building2;
	
	private Image entrance;
	private Image hole;
	
	private Image up;
	private Image down;
	private Image station;
	
	private Image park;
	
	private Image mark_01;
	private Image mark_04;
	private Image mark_05;
	
	private Image cars;
	private Image truck;
	private Image motorbike;
	private Image chopper_img;
	private Image explode;
	private Image smoke;
	private Image goldbrick;
	private Image truck_fall;	
	private Image damage;
	private Image damagemsg;
	private Image numbers;
	private Image losemsg;
	private Image emptymsg;
	private Image goldmsg;
	private Image score;
	private Image cont;

	private Image tunnel;
	private Image cut_underground;
	private Image cut_truck;
	private Image cut01;
	private Image cut02;
	private Image cut03;
	private Image cut04;
	private Image cut_stairs;
	private Image train;
	private Image win;
	private Image winmsg;
	private Image paramount;	
	/**
	 * The three selectable cars, indexed by currentMini and by miniDamage.
	 */
	private Image[] mini = new Image[3];	
	/**
	 * At most one timer is live, because go cancels the previous one before creating the next.
	 */
	private Timer timer = null;
	private Random random = new Random();	
	/**
	 * Milliseconds between game ticks and between explosion and truck-drop frames.
	 */
	private static final int animtimer = 100;
			
// Gold bricks thrown out of the car
	Vector goldVec = new Vector();	

	/**
	 * Screen states are compared only for equality, but SetMenuScreenType also reuses a few of
	 * them as plain pixel amounts for TextPos.
	 */
	private static final short status_menu = 10;
	private static final short status_game = 20;		
	private static final short status_story = 25;
	private static final short status_win = 30;
	private static final short status_lose = 40;
	private static final short status_tunnel = 50;
	private static final short status_car = 60;
	private static final short status_offload = 70;
	private static final short status_ambush = 80;	
	private static final short status_ambush_2 = 85;	
	private static final short status_score = 90;
	private static final short status_intro = 100;
	private static final short status_intro_2 = 110;
	private static final short status_intro_3 = 120;	
	private static final short status_loading = 130;
	
	// soft key codes
	private static final int LEFT_SOFTKEY = -6;
	/**
	 * These soft key codes are compared with the raw keyCode, not with a game action.
	 */
	private static final int RIGHT_SOFTKEY = -7;
	/**
	 * Highest valid map index, so the grid is 29x29 cells and bounds checks use <= mapSize.
	 */
	private int mapSize = 28;
	/**
	 * Pixels per map cell. The background, buffer and every sprite position are multiples of this.
	 */
	private short cellSize = 32;
 
	/**
	 * True selects relative steering (LEFT/RIGHT turn, DOWN U-turns). False maps each direction
	 * key to an absolute heading.
	 */
	private boolean relatSteer = false;
	
	private custStripSprite playerSprite = null;
	/**
	 * Stays null until the gold truck has been caught. Many branches read sewerHole != null as
	 * "the gold phase has begun".
	 */
	private custSprite sewerHole = null;
	private custSprite goldBrick = null;
	private ChopperSprite chopper = null;
	/**
	 * Holds three trucks before the gold is found and three motorbikes afterwards. A null slot is
	 * a truck already found to be empty and is skipped.
	 */
	private custStripSprite[] enemySprites = new custStripSprite[3];
	/**
	 * The player's absolute pixel position, copied from playerSprite each tick. It is the centre
	 * of the view.
	 */
	private int mapXOffset,mapYOffset;
	/**
	 * Number of repaints left for screenMessage. paint decrements it and clears the message at
	 * zero.
	 */
	private int messageCounter = 0;
	private String screenMessage = "";
	/**
	 * Shared scratch value: cutscene frame number, loading step, settings bits, the digit loop in
	 * paint and the swap temporary in findScore all overwrite it.
	 */
	private int counter = 0;
	/**
	 * Bricks still underground. Together with goldDelivered and goldCarried it always accounts for
	 * 24 bricks minus any thrown away.
	 */
	private int goldLeft=0;
	private int goldDelivered=0;
	/**
	 * Before the gold truck is caught this holds the index of the enemySprites slot carrying gold,
	 * set by dice(3). From then on it counts bricks in the car.
	 */
	private int goldCarried=0;
	/**
	 * Set whenever the player changes cell or turns. The next updateLevel then redraws the
	 * background and clears it.
	 */
	private boolean sceneryDirty = false;
	/**
	 * bufferPaint sets this when the destination is outside the window. The subway branch of
	 * updateLevel reuses it to mark that gold was loaded, which makes the tunnel cutscene include
	 * its truck frames.
	 */
	private boolean showArrow = false;
	/**
	 * Index 0..2 of the car being driven. miniDamage keeps damage per car so swapping cars keeps
	 * each one's wear.
	 */
	private short currentMini=0;	
	private short[] miniDamage = {0,0,0};
	/**
	 * Pausing stores elapsed play time in timetaken, and resuming sets starttime to now minus
	 * timetaken, so paused and cutscene time is not charged against the clock.
	 */
	private long starttime = 0L;	
	private long timetaken = 0L;	
	/**
	 * Whole seconds remaining, recomputed each tick from leveltime and starttime.
	 */
	private int timeleft = 0;
	
	// game settings	
	private int leveltime = 150;
	/**
	 * Damage limit for one car. Above half it smokes, and above the full value the game is lost.
	 */
	private short leveldamage = 45;
	private byte leveldifficulty = 1;
	// 0 - easy = 5 mins, 60 dmg
	// 1 - medium = 3.5 mins, 45 dmg
	// 2 - hard = 2.5 mins, 30 dmg
	
	private int StationX,StationY,SubwayX,SubwayY,ExitX,ExitY;
	private int curScore;	
	/**
	 * Kept sorted highest first with five entries, and written to the record store as the first
	 * five fields.
	 */
	private int[] highScores = {0,0,0,0,0}; 

	/**
	 * Map code (3, 5 or 7) of an entrance, exit or station block that drawBuilding drew in its
	 * middle frame. bufferPaint redraws that block over the sprites, and 0 means none.
	 */
	private short specialBuilding;	
	private boolean game_vibrate = false;
	private boolean game_sound = false;

	/**
	 * Normally the view offset of the previous tick. When the gold truck is caught it becomes the
	 * truck's offset from that earlier view centre, used to place the explosion.
	 */
	private int globalX,globalY;
	// Map codes: 0 road, 9 junction, 1/2 building, 3/4 subway entrance, 5/6 subway exit, 7/8 station,
	// 10 sewer hole, 11 road damage, 21/22 park, 23/24 building, 40-59 traffic, 60 roadblock
private static final short[][] mapGridFixed = {
{1,2,45,1,2,45,1,2,45,1,2,45,1,2,45,1,2,45,1,2,45,1,2,45,1,2,45,1,2},
{2,2,45,2,2,45,2,2,45,2,2,45,2,2,45,2,2,45,2,2,45,2,2,45,2,2,45,2,2},
{50,50,9,0,0,9,0,0,9,0,0,9,0,0,9,0,0,9,0,0,9,0,0,9,0,0,9,40,40},
{1,2,0,1,2,0,1,2,0,1,2,0,1,2,0,1,2,0,1,2,0,1,2,0,1,2,0,1,2},
{2,2,0,2,2,0,2,2,0,2,2,0,2,2,0,2,2,0,2,2,0,2,2,0,2,2,0,2,2},
{50,50,9,0,0,9,0,0,9,0,0,9,0,0,9,0,0,9,0,0,9,0,0,9,0,0,9,40,40},
{1,2,0,1,2,0,1,2,0,1,2,0,1,2,0,1,2,0,1,2,0,1,2,0,1,2,0,1,2},
{2,2,0,2,2,0,2,2,0,2,2,0,2,2,0,2,2,0,2,2,0,2,2,0,2,2,0,2,2},
{50,50,9,0,0,9,0,0,9,0,0,9,0,0,9,0,0,9,0,0,9,0,0,9,0,0,9,40,40},
{1,2,0,1,2,0,1,2,0,1,2,0,1,2,0,1,2,0,1,2,0,1,2,0,1,2,0,1,2},
{2,2,0,2,2,0,2,2,0,2,2,0,2,2,0,2,2,0,2,2,0,2,2,0,2,2,0,2,2},
{50,50,9,0,0,9,0,0,9,0,0,9,0,0,9,0,0,9,0,0,9,0,0,9,0,0,9,40,40},
{1,2,0,1,2,0,1,2,0,1,2,0,1,2,0,1,2,0,1,2,0,1,2,0,1,2,0,1,2},
{2,2,0,2,2,0,2,2,0,2,2,0,2,2,0,2,2,0,2,2,0,2,2,0,2,2,0,2,2},
{50,50,9,0,0,9,0,0,9,0,0,9,0,0,9,0,0,9,0,0,9,0,0,9,0,0,9,40,40},
{1,2,0,1,2,0,1,2,0,1,2,0,1,2,0,1,2,0,1,2,0,1,2,0,1,2,0,1,2},
{2,2,0,2,2,0,2,2,0,2,2,0,2,2,0,2,2,0,2,2,0,2,2,0,2,2,0,2,2},
{50,50,9,0,0,9,0,0,9,0,0,9,0,0,9,0,0,9,0,0,9,0,0,9,0,0,9,40,40},
{1,2,0,1,2,0,1,2,0,1,2,0,1,2,0,1,2,0,1,2,0,1,2,0,1,2,0,1,2},
{2,2,0,2,2,0,2,2,0,2,2,0,2,2,0,2,2,0,2,2,0,2,2,0,2,2,0,2,2},
{50,50,9,0,0,9,0,0,9,0,0,9,0,0,9,0,0,9,0,0,9,0,0,9,0,0,9,40,40},
{1,2,0,1,2,0,1,2,0,1,2,0,1,2,0,1,2,0,1,2,0,1,2,0,1,2,0,1,2},
{2,2,0,2,2,0,2,2,0,2,2,0,2,2,0,2,2,0,2,2,0,2,2,0,2,2,0,2,2},
{50,50,9,0,0,9,0,0,9,0,0,9,0,0,9,0,0,9,0,0,9,0,0,9,0,0,9,40,40},
{1,2,0,1,2,0,1,2,0,1,2,0,1,2,0,1,2,0,1,2,0,1,2,0,1,2,0,1,2},
{2,2,0,2,2,0,2,2,0,2,2,0,2,2,0,2,2,0,2,2,0,2,2,0,2,2,0,2,2},
{50,50,9,0,0,9,0,0,9,0,0,9,0,0,9,0,0,9,0,0,9,0,0,9,0,0,9,40,40},
{1,2,55,1,2,55,1,2,55,1,2,55,1,2,55,1,2,55,1,2,55,1,2,55,1,2,55,1,2},
{2,2,55,2,2,55,2,2,55,2,2,55,2,2,55,2,2,55,2,2,55,2,2,55,2,2,55,2,2}
};
	/**
	 * Scratch cell code shared by validMove, validRoute, paintScenery and updateLevel. Each call
	 * overwrites it, so it cannot be relied on across calls.
	 */
	private short mapSpot;	
	/**
	 * Working copy of the map indexed [x][y], rebuilt from mapGridFixed by initGame. Each literal
	 * row of mapGridFixed is therefore one column x.
	 */
	private short[][] mapGrid = new short[mapSize+1][mapSize+1];	

	ItalianJobCanvas(ItalianJob italianJob) {
// Get screen size
		this.height = this.getHeight();
	    this.width = this.getWidth();
// Store here
    	this.italianJob = italianJob;
	    font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);	  
	    fontheight = font.getHeight() + 1;
	    // 7x7 cells (224x224 px) so the player's cell can sit at cell 3,3 with three cells of
	    // margin on each side, letting the view scroll within a cell without redrawing.
	    background = Image.createImage(7*cellSize,7*cellSize);
	    gback = background.getGraphics();
	    // 5x5 cells (160x160 px) is the play window that paint centres on screen at y 24.
	    buffer = Image.createImage(5*cellSize,5*cellSize);
	    gbuff = buffer.getGraphics();
	    // The loading screen paints this image, so it is loaded here before updateAnims loads
	    // everything else in batches.
	    paramount = getImage("/paramount.png");
//  Create Image objects for Scroll bar up/down keys    	
        arrowImageUpBlack = Image.createImage(7, 4);
        Graphics gg = arrowImageUpBlack.getGraphics();
        gg.setColor(0, 0, 0);  
    	gg.fillRect(0, 0, 7, 4); 
    	gg.setColor(255, 255, 255);
		for (int i = 0; i < 4; i++) {
			gg.drawLine(3 - i, i, 3 + i, i);
		}
        // Down arrow: the same rows in reverse, seven pixels wide at the top and one at the
        // bottom.
        arrowImageDownBlack = Image.createImage(7, 4);
        Graphics g2 = arrowImageDownBlack.getGraphics();
        g2.setColor(0, 0, 0);  
    	g2.fillRect(0, 0, 7, 4); 
    	g2.setColor(255, 255, 255);
		for (int i = 0; i < 4; i++) {
			g2.drawLine(i, i, 6 - i, i);
		}
        // Grey variants copy the black arrow and draw three black diagonal strokes across it.
        // PaintMenuScrollBar uses them when that direction cannot scroll.
        arrowImageUpGrey = Image.createImage(7, 4);
        Graphics g3 = arrowImageUpGrey.getGraphics();
        g3.drawImage(arrowImageUpBlack, 0, 0, Graphics.TOP | Graphics.LEFT);
        g3.setColor(0, 0, 0);
		for (int i = 0; i < 3; i++) {
			g3.drawLine(1 + i * 2, 3, 4 + i, i);
		}
        arrowImageDownGrey = Image.createImage(7, 4);
        Graphics g4 = arrowImageDownGrey.getGraphics();
        g4.drawImage(arrowImageDownBlack, 0, 0, Graphics.TOP | Graphics.LEFT);
        g4.setColor(0, 0, 0);
		for (int i = 0; i < 3; i++) {
			g4.drawLine(1 + i * 2, 0, 4 + i, 3 - i);
		}
		
		// Read saved Highscores + settings
		readRecords();
	}	
	
	public void genIntroSequence() {
		// Starts the loading sequence: the loading screen shows the text built here, and each 50
		// ms tick of updateAnims loads one batch of images.
		status = status_loading;
		SetMenuScreenType();
		counter = 0;
		go(50);		
	}
		
	private void readRecords() {
		// Record 1 holds "s0~s1~s2~s3~s4~flags". A missing store keeps the defaults, and any other
		// failure keeps whatever was parsed before it.
		try {
			RecordStore rms = RecordStore.openRecordStore("itjob", false);
			byte[] record = rms.getRecord(1);
			rms.closeRecordStore();
			String s = new String(record);
			// A width near Integer.MAX_VALUE means no piece is ever word-wrapped, so setText
			// splits only on '~'.
			String[] strArray = setText(s,Integer.MAX_VALUE - 1);
			// A short array is only reported; the loops below then fail on the missing index and
			// the catch ends the read with the scores parsed so far.
			if (strArray.length < 6)
				System.out.println("short array "+strArray.length);
			for (int i = 0;i<5;i++)
				highScores[i] = Integer.parseInt(strArray[i]);	
			counter = Integer.parseInt(strArray[5]);
			// Flag bits: 1 vibrate, 2 sound, 4 relative steering, and the value shifted right by 3
			// is the difficulty. Example: 13 = 8+4+1 means vibrate on, sound off, relative
			// steering, difficulty 1.
			game_vibrate = (counter&1) == 1;
			game_sound = (counter&2) == 2;
			relatSteer = (counter&4) == 4;
			leveldifficulty = (byte) (counter >> 3);
		} catch (RecordStoreNotFoundException rex) { 
			System.out.println("no recordstore");
		} catch(Exception ex){
			System.out.println("read: "+ex.toString());
		}
	}
	
	private void writeRecords(){
		try {
			// Packs settings into the same layout readRecords decodes. Example: relative steering,
			// no sound, vibrate on, difficulty 2 gives 4+0+1+16 = 21.
			counter = relatSteer?4:0;
			counter += game_sound?2:0;
			counter += game_vibrate?1:0;
			counter += leveldifficulty<<3;
			// Scores and flags joined with '~', the separator setText splits on when reading back.
			String s = ""+highScores[0]+"~"+highScores[1]+"~"+highScores[2]+"~"+highScores[3]+"~"+highScores[4]+"~"+counter;
			byte[] record = s.getBytes();
		    RecordStore rms = RecordStore.openRecordStore("itjob",true);
		    // The store is kept to a single record: the first write adds it and later writes
		    // overwrite record 1.
		    if (rms.getNumRecords() == 0)
		        rms.addRecord(record,0,record.length);
		    else
		        rms.setRecord(1,record,0,record.length);
		    rms.closeRecordStore();
		} catch(Exception ex){
			System.out.println("write: "+ex.toString());
		}
	}	
		
	/** returns an image object refererenced by the specified name */
	public Image  getImage(String filename) {
		// On a missing resource a 1x1 image is returned instead of null, so later drawImage calls
		// still have an image to draw.
		Image i = null;
		try {
            i = Image.createImage(filename);
        } catch (IOException e) {
			System.out.println("can't find "+filename);
			i = Image.createImage(1,1);
        }
        return i;
	}		
	/**
	 * @param refreshInterval delay in ms before the next animation step
	 */
	public void go(int refreshInterval) {
    /** Configure interface to simulate animation. **/
    	if (timer != null)
	    	timer.cancel();
    	// Cancelling the old timer first keeps a single animation chain. The new task fires once
    	// after refreshInterval, and the repaint shows the current state immediately.
    	timer = null;
    	System.gc();
    	timer = new Timer();
    	timer.schedule(new Animator(this), refreshInterval);
		this.repaint();
	}

	// Splits text into lines that fit the width; '~' forces a line break
	public String[] setText(String text, int width) {
		// Splits at the first '~' recursively and joins both halves, so "A~ ~B" becomes "A", " "
		// and "B", a blank line between paragraphs. A '~' at index 0 is not a break because the
		// test is > 0.
		int tblankPos = 0;
		String[] tempLine = new String[0];
		if ( (tblankPos = text.indexOf("~", 0)) > 0) {
			// A '~' at the very end is simply removed instead of producing an empty trailing line.
			if (tblankPos != text.length() -1) {
				tempLine = setText(text.substring(0, tblankPos),width);
				String[] tempLine2 = setText(text.substring(tblankPos+1),width);
				String[] tempLine3 = new String[tempLine.length + tempLine2.length];
				int i2 = tempLine.length;
				for (int i = i2-1; i >= 0; i--)
					tempLine3[i] = tempLine[i];
				for (int i = tempLine2.length - 1; i >= 0; i--)
					tempLine3[i + i2] = tempLine2[i];
				return tempLine3;
			}
			else
				text = text.substring(0, text.length() -1); 			
		}
		// Text narrower than the width comes back as one line with no wrapping.
		if (font.stringWidth(text) < width) {
			tempLine = new String[1];
			tempLine[0] = text;
			return tempLine;
		}
		// A trailing space makes the last word end at a space, so the scan below can find its end.
		text = text + " ";
		int lastBlankPos = 0;
		Vector imageString = new Vector();	
		// Wrapped lines must fit eight pixels inside the width.
		int strWidth = width - 8;
		while ( (tblankPos  = text.indexOf(" ", lastBlankPos +1)) > 0) {
			// Advances lastBlankPos to each space while the text up to it still fits. The first
			// space that overflows ends the current line at the last one that fitted.
			if (font.substringWidth(text,0,tblankPos) <  strWidth) 
				lastBlankPos = tblankPos;
			else {
				// No space fitted, so the leading word is cut character by character until the
				// width is reached, including the character that crosses the limit.
				if (lastBlankPos == 0) {
					int sWidth = 0;
					while(sWidth < strWidth) {
						sWidth += font.charWidth(text.charAt(lastBlankPos));
						lastBlankPos++;
					}
					imageString.addElement(text.substring(0, lastBlankPos));
					// Decrementing here offsets the +1 used to skip a space below, so after a hard
					// cut the remaining text resumes at the first unconsumed character.
					lastBlankPos--;
				}
				else 
					imageString.addElement(text.substring(0, lastBlankPos));
				// Drops the emitted line and its following space, then rescans the rest from the
				// start.
				text = text.substring(lastBlankPos+1);
				lastBlankPos = 0;
			}
		}
		// Whatever is left after the last break becomes the final line unless it is only the added
		// space.
		if ((text.length() > 0) && !(text.equals(" ")))
			imageString.addElement(text);
		tempLine = new String[imageString.size()];
		for (int i = tempLine.length-1; i >= 0; i--)   {
			tempLine[i] = (String) imageString.elementAt(i);
		}
		return tempLine;
	}
	
//-------- Menu setup--------//
	private void SetMenuScreenType() {
		// TextPos is pixels reserved below the list. It reuses status values as plain numbers: 10
		// for menus, 20 for pages with soft-key labels, 130 for win and loading.
		int TextPos = status_menu;
		// Every screen change scrolls back to the top. Text pages keep menuSelection 0, and menus
		// set it to 1.
		menuStart = 1;
		menuSelection = 0;
		// The overlays are tested before status, so rules and options replace whatever screen is
		// underneath.
		if (showRules) {		
			String rules = "Playing The Italian Job:~ ";
			rules += "~Steve has sent out three identical security trucks to throw you off the scent. Luckily they're trapped in one part of the city because Lyle has rigged the traffic lights causing chaos. Your first problem is to find the truck with the gold. Drive up to each of them to see which is riding low with the weight. Once you find it, Left Ear will blow the road, dropping the truck into the Metro system below. You'll need to find to the Metro station entrance to get down there and pick up the first load of gold.~ ";
			rules += "~Take the gold to Union Station where the train is waiting. Beware of Steve's motorcycle guards who will shoot at you, and Steve himself in the helicopter will be taking potshots at the road trying to block your path. Worse, the city has just started a construction program and some roads are blocked off. Running into the bikes will destroy them but is bad for your car.~ ";
			rules += "~You can swap to another of the three Minis at the station if you've taken too much damage. Watch the meter at the top of the screen. You'll need to make a few trips to get all of the gold, so head back to the Metro entrance when you've made the drop off.~ ";
			rules += "~Driving your Mini Cooper:~ ";	
			rules += "~In the DIRECTIONAL steering mode, press UP, DOWN, LEFT or RIGHT to change direction as you approach a junction. In the RELATIVE mode, steer with LEFT and RIGHT and make a U-turn with DOWN. Acceleration and brakes are automatic. If you're in trouble, you can throw gold out of the back with ";
			// The FIRE key's name is asked from the device, so the text names the real key that
			// throws gold.
			rules +=  this.getKeyName(getKeyCode(Canvas.FIRE)) + " which'll knock the guards off their bikes, but beware you can't get it back. Don't forget you can use the Metro tracks as a shortcut or to escape the bad guys at any time.~ ";
			rules += "~Your car's radar will show you where the gold trucks are with yellow dots and your next destination with a green dot - this will be the Metro entrance if you are on your way to collect gold, and Union Station if you're already loaded up. You are also shown where the motorbikes are with red dots to help you avoid them.~ ";			
			rules += "~Levels:~ ";						
			rules += "~In Normal mode, you have 3.5 minutes to do the job, and your Minis can take moderate damage. In an Easy game, you get 5 minutes and you can take more damage. Choose Hard for the ultimate challenge - do the job in 2.5 minutes with limited damage.~ ";
			rules += "~If you run out of time or your Mini takes too much damage and stops, you lose and don't score. You can give up and take the gold you already have any time you're back at Union Station.~ ";
			rules += "~Legal :~";
			rules += "The Italian Job TM & (C) 2003 Paramount Pictures. All Rights Reserved.~";
			rules += "Mini(R), Cooper, related marks and images (C) BMW AG.~";
			rules += "Software (C) 2003 Sample Studio";	  
			// Wrapped to 130 pixels to fit inside the menu box drawn at x 20.
			menuStringArray = setText(rules,130);
			menuIntArray = null;
			menuLength = (short)menuStringArray.length; 
			menuGraphicHeight = 100;
			TextPos = status_game;
		}
		else if (showOptions) {
			menuStringArray = null;
			// Each entry is a row number into the menu_text strip. Entry 2 shows row 2 or row 3
			// depending on relatSteer, so the label follows the current steering mode.
			menuIntArray = new int[] {8,1,2,9,7};
			if (relatSteer == false)
				menuIntArray[2] = 3;		 	
			menuGraphicHeight = 82;	 
			menuLength = (short)menuIntArray.length; 
			menuSelection = 1;
		}
		else if (status == status_menu) {
			menuStringArray = null;
			// Main menu rows map in order to number keys 1..6 in keyPressed.
			menuIntArray = new int[] {0,1,2,5,10,7};
			if (relatSteer == false)
				menuIntArray[2] = 3;		 	
		    // The difficulty label is strip row 4 for difficulty 0, row 5 for 1 and row 6 for 2.
		    if (leveldifficulty == 0)
				menuIntArray[3] = 4;	
			else if (leveldifficulty == 2)
				menuIntArray[3] = 6;	
			menuLength = (short)menuIntArray.length; 
			menuGraphicHeight = 82;
			menuSelection = 1;
		}
		else if (status == status_story) {
 			String story = "After pulling off an amazing gold bullion heist from a heavily guarded palazzo in Venice, Italy, Charlie and his gang can't believe it when one of them turns out to be a double-crosser. Now the job isn't about the payoff, it's about payback!~ ";
			story += "~After being left for dead, Charlie and his former gang follow the backstabbing Frezelli to California, where they plan to re-steal the gold by tapping into Los Angeles' traffic control system and creating one of the biggest traffic jams in L.A. history!~ ";
			story += "~Surprised by Croker\u2019s re-appearance, Frezelli tries to move the gold in one of three armoured trucks. But Croker and his gang have the city sealed off!~ ";
			story += "~As part of the gang, all you have to do is drive your Mini, hunt down the gold-filled armoured truck and liberate its precious cargo. Then, just transport the bullion through the streets of LA and the metro rails beneath the city to the waiting train in the shortest time possible. Simple! But watch out for Frezelli\u2019s motorcycle guards and the strafing fire from the helicopter overhead!";	  
			menuStringArray = setText(story,130);
			menuIntArray = null;
			menuLength = (short)menuStringArray.length; 
			menuGraphicHeight = 82;
			TextPos = status_game;
		}
		else if (status == status_win) {
 			String winner = "Well done! You have successfully recovered ";
 			// 24 delivered gives "all", 13 to 23 "most", anything less "some".
 			winner += goldDelivered==24?"all":goldDelivered>12?"most":"some";
 			winner += " of the gold Frezelli stole from you. And don\u2019t worry about Frezelli; he's \"scrapped\" any claims he had to the loot.";
			menuStringArray = setText(winner,130);
			menuIntArray = null;
			menuLength = (short)menuStringArray.length; 
			menuGraphicHeight = 20;
			TextPos = status_loading;
		}
		else if (status == status_loading) {
			menuStringArray = setText("The Italian Job TM & (C) 2003 Paramount Pictures. All Rights Reserved.",150);
			menuIntArray = null;
			menuLength = (short)menuStringArray.length; 
			menuGraphicHeight = 144;
			TextPos = status_menu;
		}
		else if (status == status_score) {
			menuStringArray = null;
			// The score screen shares the highScores array itself, so its five rows are the
			// current high scores.
			menuIntArray = highScores;
			menuLength = (short)menuIntArray.length; 
			menuGraphicHeight = 82;
			TextPos = status_game;
		}
		else {
			// Screens without a list, such as play and cutscenes, get zero lines, so the menu
			// painters draw nothing.
			menuLength = 0;
			menuStringArray = null;
			menuIntArray = null;
			menuGraphicHeight = 0;
			TextPos = 0;
		}		
		// Lines shown are the lesser of what fits and what exists. Example on a 208-pixel screen
		// with fontheight 14: (208 - 82 - 10) / 14 = 8, min(8, 6) = 6 menu rows.
		menuLines = (short) Math.min((height-menuGraphicHeight - TextPos)/fontheight,menuLength);	  
		this.repaint();
	}
	
	private void PrintMenuStrings(Graphics g) {
		for (int i = 0;i < menuLines;i++) {
			// A non-zero selection means a graphic menu. Each row shows one 18-pixel band of
			// menu_text inside a 133x18 clip, so menuIntArray must be set whenever menuSelection
			// is not 0.
			if (menuSelection != 0) {
				g.setClip(21,menuGraphicHeight+18*i,133,18);		
				// menu_select is drawn before the label so it appears behind the highlighted row.
				if (menuStart + i == menuSelection)
					g.drawImage(menu_select,21,menuGraphicHeight+18*i,Graphics.TOP | Graphics.LEFT);
				// Shifting the strip up by 18 times its row number puts that row in window i.
				// Example: i 0 at y 82 with entry 3 draws the strip at y 28, so rows 54..71 of the
				// strip fill the window.
				g.drawImage(menu_text,52,menuGraphicHeight+18*(i-menuIntArray[menuStart+i-1]),Graphics.TOP | Graphics.LEFT);
			}			
			else
				g.drawString(menuStringArray[menuStart+i-1],23,menuGraphicHeight + 1 + fontheight * i,Graphics.LEFT | Graphics.TOP);
		}			
	}

	private void PaintMenuScrollBar(Graphics g) {
		// Drawn only when the content overflows: either scrolled past the top or with lines still
		// below the window.
		if (menuStart > 1 || menuStart + menuLines <= menuLength) {
			// Track height is the visible lines times the line pitch. The thumb's offset and
			// length are proportional to menuStart and menuLines over menuLength.
			int scrollbar = menuLines*fontheight;
			g.drawRect(width-30,menuGraphicHeight + 5,6,scrollbar-11);
			// Example: 40 lines, 8 visible, pitch 14 gives a 112-pixel bar and a 98-pixel track.
			// At menuStart 17 the thumb sits 16*98/40 = 39 px down and is 8*98/40 = 19 px long.
			g.fillRect(width-28,menuGraphicHeight + (menuStart-1)*(scrollbar-14)/menuLength + 7,3,menuLines*(scrollbar-14)/menuLength);
			if (menuStart == 1)
				g.drawImage(arrowImageUpGrey,width - 23,menuGraphicHeight,Graphics.TOP | Graphics.RIGHT);
			else
				g.drawImage(arrowImageUpBlack,width - 23,menuGraphicHeight,Graphics.TOP | Graphics.RIGHT);
			// Once the last line is visible, menuStart + menuLines exceeds menuLength and the down
			// arrow turns grey.
			if (menuStart + menuLines > menuLength )
				g.drawImage(arrowImageDownGrey,width - 23,menuGraphicHeight+scrollbar,Graphics.BOTTOM | Graphics.RIGHT);
			else
				g.drawImage(arrowImageDownBlack,width - 23,menuGraphicHeight+scrollbar,Graphics.BOTTOM | Graphics.RIGHT);
		}
	}
	
	public void drawNumber(Graphics g,int x, int y, int num) {
		// numbers is a strip of 6-pixel-wide digits. A 6x12 clip with the strip shifted left by
		// num*6 shows just that digit, so 7 draws the strip at x - 42. The clip stays narrowed
		// afterwards.
		g.setClip(x,y,6,12);		
		g.drawImage(numbers, x - num * 6, y, Graphics.TOP | Graphics.LEFT);
	}	
//-------- Paint Methods--------//
/**  
*  Paint - basic display engine for Phones
*/
	public void paint(Graphics g) {
		// Every frame starts from a black screen. Each branch below draws a whole screen and sets
		// its own clips.
		g.setColor(0,0,0);
		g.fillRect(0, 0, width, height);
		g.setColor(255,255,255);
		g.setFont(font);	
		// The play view is shown in play and on the lose screen, so the final frame stays visible
		// under the lose message.
		if (showOptions == false && (status == status_game || status == status_lose)) {
			g.drawImage(buffer,width >> 1,24,Graphics.TOP | Graphics.HCENTER);
			if (messageCounter > 0) {
				// The == test compares references. It matches because screenMessage is only ever
				// assigned string literals, and equal literals are the same interned object.
				if (screenMessage == "It's empty.") {
					g.drawImage(emptymsg,width >> 1,150,Graphics.VCENTER | Graphics.HCENTER);	
				}
				else if (screenMessage == "GOLD!") {
					g.drawImage(goldmsg,width >> 1,150,Graphics.VCENTER | Graphics.HCENTER);	
					g.setColor(0,0,0);
					// Drawn twice, black one pixel down and right and then white, to give the text
					// a shadow.
					g.drawString("Go to the subway.",(width >> 1)+1,(height-39),Graphics.HCENTER | Graphics.TOP);	
					g.setColor(255,255,255);
					g.drawString("Go to the subway.",width >> 1,(height-40),Graphics.HCENTER | Graphics.TOP);	
					}
				else {
					g.setColor(0,0,0);
					g.drawString(screenMessage,(width >> 1)+1,(height-39),Graphics.HCENTER | Graphics.TOP);
					g.setColor(255,255,255);
					g.drawString(screenMessage,width >> 1,(height-40),Graphics.HCENTER | Graphics.TOP);
				}
				// The count is consumed per repaint, not per game tick.
				if (--messageCounter == 0)
					screenMessage = "";
			}
			// Two dots at x 17 form the colon between the minutes digit at x 10 and the seconds
			// digits at x 20 and 26.
			g.fillRect(17,8,2,2);
			g.fillRect(17,12,2,2);		
			// The damage meter appears only once the gold phase has begun.
			if (sewerHole != null) {
				g.drawImage(damagemsg,width-38,7,Graphics.TOP | Graphics.RIGHT);
				g.drawRect(width-37,6,32,11);
				g.drawImage(damage,width-36,7,Graphics.TOP | Graphics.LEFT);
				// Scales the car's damage to the 30-pixel bar. Example: damage 15 of 45 gives 10,
				// so black covers the remaining 20 px and 10 px of bar show.
				int damtemp = miniDamage[currentMini] * 30 / leveldamage;
				g.setColor(0,0,0);
				g.fillRect(width-35+damtemp,7,30-damtemp,10);
			}
			if (status == status_lose) {
				g.drawImage(losemsg,width >> 1,150,Graphics.VCENTER | Graphics.HCENTER);	
				// cont is a strip of labels. Each clip with a different vertical offset of the
				// image selects which label shows over the left and right soft keys.
				g.setClip(2,height-20,60,16);
				g.drawImage(cont,2,height-36,Graphics.TOP | Graphics.LEFT);		
				g.setClip(width-62,height-20,60,16);
				g.drawImage(cont,width-2,height-52,Graphics.TOP | Graphics.RIGHT);				
			}
			// Example: 135 s left draws 2, 1, 5 as "2:15". Only one minutes digit exists, which
			// holds the 300-second maximum.
			drawNumber(g,10, 6, timeleft/60);
			drawNumber(g,10+10, 6, (timeleft%60)/10);
			drawNumber(g,10+16, 6, (timeleft%60)%10);
			if (sewerHole != null && goldCarried > 0) {
				// Bricks are centred around x 90 at a 20-pixel pitch. Three bricks start at 60 and
				// sit at 60, 80 and 100. The image is drawn 4 px above its clip, so an 8-pixel
				// band from inside it shows.
				int brickX = (90 - goldCarried * 10);		
				for(int i=0; i<goldCarried; i++) {
					g.setClip(brickX,height-16,16,8);
					g.drawImage(goldbrick,brickX,height-20,Graphics.TOP | Graphics.LEFT);
					brickX += 20;
				}
			}		
		} else if (showOptions == false && status == status_ambush) {
			g.drawImage(buffer,width >> 1,24,Graphics.TOP | Graphics.HCENTER);		
			// globalX and globalY hold the truck's offset from the view centre, set when the
			// ambush starts.
			int tempY = globalY + (cellSize << 1) + 24;
			// Two cells plus the 8 and 24 offsets put the explosion relative to where paint draws
			// the buffer. The explode strip is indexed by counter, one cell-wide frame per tick.
			int tempX = globalX + (cellSize << 1) + 8;
			g.setClip(tempX,tempY,cellSize,cellSize);
			g.drawImage(explode,tempX - counter * cellSize,tempY,Graphics.TOP | Graphics.LEFT);
		}
			
		else if (showOptions == false && status == status_ambush_2) {
			g.drawImage(cut_underground,0,0,Graphics.TOP | Graphics.LEFT);	
			// counter carries on from the explosion, so it starts at 4. Frames 5..9 lower the
			// truck 20 px a step from y 0 to 80, frame 10 lands at 100, 11 bounces to 90 and later
			// frames rest at 100.
			if (counter < 10)
				g.drawImage(cut_truck,6,20*counter-100,Graphics.TOP | Graphics.LEFT);
			else if (counter == 11)
				g.drawImage(cut_truck,6,90,Graphics.TOP | Graphics.LEFT);
			else
				g.drawImage(cut_truck,6,100,Graphics.TOP | Graphics.LEFT);
			
		}
		else if (status == status_offload) {		
			// The train screen after a delivery. Soft-key labels depend on whether gold remains
			// underground.
			g.drawImage(train,1,10,Graphics.TOP | Graphics.LEFT);	
			if (goldLeft > 0) {	
				g.drawString("Left " + goldLeft,width>>1,height - 20 - fontheight,Graphics.HCENTER | Graphics.TOP );
				g.setClip(2,height-20,60,16);
				g.drawImage(cont,2,height-20,Graphics.TOP | Graphics.LEFT);		
				g.setClip(width-62,height-20,60,16);
				g.drawImage(cont,width-2,height-68,Graphics.TOP | Graphics.RIGHT);
				}
			else {
				g.drawImage(winmsg,width >> 1,141,Graphics.TOP | Graphics.HCENTER);
				g.setClip(2,height-20,60,16);
				g.drawImage(cont,2,height-20,Graphics.TOP | Graphics.LEFT);				
			}
			// Delivered bricks stack in rows of five, each row 12 px higher. Example: i 5 gives x
			// 20*5 - 58 = 42, the same start as row one. The fifth row, i 20 to 23, starts at x 52
			// and holds the last four of 24.
			for(int i=0; i < goldDelivered; i++)    {
				if (i < 5) {
					g.setClip(42 +20*i,89,16,8);
					g.drawImage(goldbrick,42 + 20*i,86,Graphics.TOP | Graphics.LEFT);
				}
				else if (i < 10) {
					g.setClip(20*i - 58,77,16,8);
					g.drawImage(goldbrick,20*i - 58,74,Graphics.TOP | Graphics.LEFT);
				}
				else if (i < 15) {
					g.setClip(20*i - 158,65,16,8);
					g.drawImage(goldbrick,20*i - 158,62,Graphics.TOP | Graphics.LEFT);
				}
				else if (i < 20) {
					g.setClip(20*i - 258,53,16,8);
					g.drawImage(goldbrick,20*i - 258,50,Graphics.TOP | Graphics.LEFT);
				}
				else {
					g.setClip(20*i - 348,41,16,8);
					g.drawImage(goldbrick,20*i - 348,38,Graphics.TOP | Graphics.LEFT);
				}
			} 
		}
		else if (status == status_car) {			
			// Car selection screen. The yellow lines above and below mark the current car, and the
			// three cars are 61 px apart.
			g.setColor(0x0f1112);  
	    	g.fillRect(0, 0, width, height); 			
			g.drawImage(logo,width >> 1,0,Graphics.TOP | Graphics.HCENTER);	
			g.setColor(255,200,0);
	    	g.drawLine(1 + 61*currentMini,95,52+61*currentMini,95);
			g.drawLine(1 + 61*currentMini,166,52+61*currentMini,166);
			g.setColor(255,255,255);
			g.drawRect(10,height-38,32,11);
			g.drawRect(71,height-38,32,11);
			g.drawRect(133,height-38,32,11);
			g.drawImage(damage,11,height-37,Graphics.TOP | Graphics.LEFT);
			// Each car's damage bar uses the same 30-pixel scaling as the in-game meter.
			int damtemp = miniDamage[0] * 30 / leveldamage;
			g.setColor(0,0,0);
			g.fillRect(12+damtemp,height-37,30-damtemp,10);
			g.drawImage(damage,72,height-37,Graphics.TOP | Graphics.LEFT);
			damtemp = miniDamage[1] * 30 / leveldamage;
			g.fillRect(73+damtemp,height-37,30-damtemp,10);
			g.drawImage(damage,134,height-37,Graphics.TOP | Graphics.LEFT);
			damtemp = miniDamage[2] * 30 / leveldamage;
			g.fillRect(135+damtemp,height-37,30-damtemp,10);
			g.setClip(2,height-20,60,16);
			g.drawImage(cont,2,height-20,Graphics.TOP | Graphics.LEFT);				
			// The right label only appears when the right soft key actually scores, the same
			// condition keyPressed tests.
			if (sewerHole != null && goldDelivered > 0) {
				g.setClip(width-62,height-20,60,16);
				g.drawImage(cont,width-2,height-68,Graphics.TOP | Graphics.RIGHT);				
			}
		}
		else if (showOptions == false && status == status_tunnel) {		
			// Tunnel cutscene frames by counter: 0-5 stairs with a black curtain growing 35 px a
			// frame, 6-16 the underground truck (10 shows the gold banner, from 12 the curtain
			// closes), 17-21 the tunnel uncovered, 22-25 four close-ups.
			g.setColor(0,0,0);  
			if (counter < 6) {
				g.drawImage(cut_stairs,width >> 1,height >> 1,Graphics.VCENTER | Graphics.HCENTER);	
				g.fillRect(0,0,35*counter, height);
			}
			else if (counter < 17) {
				// Frames 6 to 16 are only reached after loading gold, because updateAnims jumps
				// from 6 to 17 otherwise.
				g.drawImage(cut_underground,0,0,Graphics.TOP | Graphics.LEFT);	
				g.drawImage(cut_truck,6,100,Graphics.TOP | Graphics.LEFT);	
				if (counter < 10)
					g.fillRect(0,0,width + (5*35) - (35 * counter), height);
				else if (counter == 10)
					g.drawImage(goldmsg,width >> 1,150,Graphics.VCENTER | Graphics.HCENTER);
				else if (counter > 11)
					g.fillRect(0,0,35*(counter-11), height);
			}
			else {
				// The tunnel image is centred on screen, and the close-up frames are placed at
				// fixed offsets from its corner.
				int tempwidth = (width - tunnel.getWidth()) >> 1;
				int tempheight = (height - tunnel.getHeight()) >> 1;
				g.drawImage(tunnel,tempwidth,tempheight,Graphics.TOP | Graphics.LEFT);
				if (counter < 22)
					g.fillRect(0, 0, width - (counter - 17) * 35, height);
				else if (counter == 22)
					g.drawImage(cut01,tempwidth + 62,tempheight + 79,Graphics.TOP | Graphics.LEFT);	
				else if (counter == 23)
					g.drawImage(cut02,tempwidth + 57,tempheight + 73,Graphics.TOP | Graphics.LEFT);		
				else if (counter == 24)
					g.drawImage(cut03,tempwidth + 75,tempheight + 74,Graphics.TOP | Graphics.LEFT);	
				else if (counter == 25)
					g.drawImage(cut04,tempwidth + 36,tempheight + 82,Graphics.TOP | Graphics.LEFT);
			}
				
		}		
		else if (status == status_intro) {	
			// The intro screen reuses the loading screen's text lines, centred in grey.
			g.drawImage(paramount,width >> 1,50,Graphics.TOP | Graphics.HCENTER);	
			g.setColor(0x848484);
			for (int i = 0;i < menuLines;i++) 
				g.drawString(menuStringArray[menuStart+i-1],width >> 1,menuGraphicHeight + 1 + fontheight * i,Graphics.HCENTER | Graphics.TOP);
		}		
		else if (status == status_intro_2) {
			g.drawImage(getImage("/ngame.png"),width >> 1,height >> 1,Graphics.VCENTER | Graphics.HCENTER);
		}
		else if (status == status_intro_3) {
			g.setColor(0x0f1112);  
	    	g.fillRect(0, 0, width, height); 		
			g.drawImage(logo,width >> 1,0,Graphics.TOP | Graphics.HCENTER);				
		}
		else if (status == status_win) {
			g.drawImage(win,width >> 1,0,Graphics.TOP | Graphics.HCENTER);
			g.drawImage(score,width >> 1,2,Graphics.TOP | Graphics.RIGHT);
			PaintMenuScrollBar(g);
			PrintMenuStrings(g);
			g.setClip(2,height-20,60,16);
			g.drawImage(cont,2,height-36,Graphics.TOP | Graphics.LEFT);		
			g.setClip(width-62,height-20,60,16);
			g.drawImage(cont,width-2,height-52,Graphics.TOP | Graphics.RIGHT);				
			
			// Digits are drawn right to left from 25 px right of centre, using counter as a
			// scratch copy. Example: 3910 draws 0 at +25, 1 at +19, 9 at +13 and 3 at +7. A score
			// of 0 draws nothing.
			counter = curScore;
			int tempX = (width >> 1) + 25; 
			while (counter > 0) {
				drawNumber(g,tempX,4,counter%10);
				counter /= 10;
				tempX -= 6;
			}
	
		}		
		else if (status == status_score) {			
			g.setColor(0x0f1112);  
	    	g.fillRect(0, 0, width, height); 			
			g.drawImage(logo,width >> 1,0,Graphics.TOP | Graphics.HCENTER);	
			// The score screen crops its heading from menu_text, with rows 17 px apart below it.
			g.drawImage(menu_box,20,78,Graphics.TOP | Graphics.LEFT);
			g.setClip((width>>1)-30,81,60,18);
			g.drawImage(menu_text,(width>>1)-30,-99,Graphics.TOP | Graphics.LEFT);
			for (int j = 0;j < menuLength;j++) { 
				counter = menuIntArray[j];
				// The digit loop draws nothing for zero, so an empty score slot gets an explicit
				// single 0.
				if (counter != 0) {
					int tempX = (width >> 1) + 12; 
					while (counter > 0) {
						drawNumber(g, tempX, menuGraphicHeight + 20 + j * 17, counter%10);
						counter /= 10;
						tempX -= 6;
					}
				}
				else {
					drawNumber(g, (width>>1)+12, menuGraphicHeight + 20 + j * 17, 0);
				}
			}
			g.setClip(2,height-20,60,16);
			g.drawImage(cont,2,height-52,Graphics.TOP | Graphics.LEFT);		
		}		
		else if (status == status_loading) {	
			g.drawImage(paramount,width >> 1,50,Graphics.TOP | Graphics.HCENTER);	
			g.setColor(0x848484);
			g.drawString("loading " + counter + "0%",width >> 1,20,Graphics.HCENTER | Graphics.TOP);
			for (int i = 0;i < menuLines;i++) 
				g.drawString(menuStringArray[menuStart+i-1],width >> 1,menuGraphicHeight + 1 + fontheight * i,Graphics.HCENTER | Graphics.TOP);
		}		
	 	else {  
			// Menus, options, rules and the story page share the logo-and-box layout, differing
			// only in list content and soft-key labels.
			g.setColor(0x0f1112);  
	    	g.fillRect(0, 0, width, height); 
			g.drawImage(logo,width >> 1,0,Graphics.TOP | Graphics.HCENTER);	
			g.drawImage(menu_box,20,78,Graphics.TOP | Graphics.LEFT);
			g.setColor(255,255,255);
			PaintMenuScrollBar(g);
			PrintMenuStrings(g);
			// Rules pages crop their heading from menu_text and show the back label.
			if (showRules) {
				g.setClip(78,81,20,18);
				g.drawImage(menu_text,78,63,Graphics.TOP | Graphics.LEFT);
				g.setClip(2,height-20,60,16);
				g.drawImage(cont,2,height-52,Graphics.TOP | Graphics.LEFT);		
			}
			else if (status == status_story) {
				g.setClip(2,height-20,60,16);
				g.drawImage(cont,2,height-20,Graphics.TOP | Graphics.LEFT);		
			}			
		} 
	} 
	
	public void bufferPaint() {
		// Sprites closer than three cells to the view centre on both axes count as visible and are
		// drawn. Others get an edge dot.
		int halfwidth = cellSize * 3;
		int totalwidth = cellSize * 5;
		gbuff.setClip(0,0,totalwidth, totalwidth);
				
		// Subtracting the view offset from two cells turns an absolute pixel position into buffer
		// coordinates. Example: mapXOffset 330 gives originX -266.
		int originY = (cellSize << 1) - mapYOffset;	
		int originX = (cellSize << 1) - mapXOffset;				

		// The background was painted with the player's cell at cell 3, so it is placed three cells
		// back from the player's cell. Continuing the example with xPos 10, it lands at x -266 +
		// 224 = -42.
		gbuff.drawImage(background,originX + (playerSprite.xPos - 3) * cellSize,originY + (playerSprite.yPos - 3)*cellSize,Graphics.TOP | Graphics.LEFT);

		// Before the gold phase, off-view trucks are marked in yellow. Afterwards the destination
		// dot is green and off-view bikes are red.
		if (sewerHole == null)
			gbuff.setColor(255,255,0);
		else {
			int xtemp = sewerHole.absX - mapXOffset;	
			int ytemp = sewerHole.absY - mapYOffset;
			if (Math.abs(xtemp) < halfwidth && Math.abs(ytemp) < halfwidth) 
				sewerHole.drawSprite(gbuff, originX,originY);
			showArrow = false;			
			// While carrying gold, or once none is left, the target is the station, otherwise the
			// subway entrance. Adding one cell aims at the middle of the 2x2 block.
			if (goldCarried > 0 || goldLeft == 0) {
				xtemp = ((StationX + 1) * cellSize) - mapXOffset;	
				ytemp = ((StationY + 1) * cellSize) - mapYOffset;
				if (Math.abs(xtemp) < halfwidth && Math.abs(ytemp) < halfwidth) 
					showArrow = false;
				else
					showArrow = true;
			}
			else {
				xtemp = ((SubwayX + 1) * cellSize) - mapXOffset;	
				ytemp = ((SubwayY + 1) * cellSize) - mapYOffset;
				if (Math.abs(xtemp) < halfwidth && Math.abs(ytemp) < halfwidth) 
					showArrow = false;
				else
					showArrow = true;
			}
			// The dot goes on the square two cells from the centre along the longer axis, and the
			// other axis is scaled in proportion. Example: offset (320, -160) gives (cen+64,
			// cen-32) with cen 78.
			if (showArrow) {
				int cenx = ((5*cellSize) >> 1) - 2;
				int ceny = cenx;				
				gbuff.setColor(0,255,0);
				int arrowX=0;
				int arrowY=0;
				// The larger axis is at least three cells here because the target is off view, so
				// the divisor is never zero.
				if (Math.abs(xtemp)>Math.abs(ytemp)) {
					if (xtemp > 0)
						arrowX = cenx + (cellSize << 1);
					else
						arrowX = cenx - (cellSize << 1);
					arrowY = ceny + (ytemp*(cellSize<<1)/Math.abs(xtemp));						
				}
				else {
					arrowX = cenx + (xtemp*(cellSize<<1)/Math.abs(ytemp));
					if (ytemp > 0)
						arrowY = ceny + (cellSize << 1);
					else
						arrowY = ceny - (cellSize << 1);	
				}
				gbuff.setClip(arrowX,arrowY,4,4);
				gbuff.fillRect(arrowX,arrowY,4,4);
			}
			gbuff.setColor(255,0,0);
		}
		for (int i = 0;i < 3;i++) {
			if (enemySprites[i] != null) {
			   int xtemp = enemySprites[i].absX - mapXOffset;	
			   int ytemp = enemySprites[i].absY - mapYOffset;
			   // In the gold phase, bikes inside the window get setFast(false) and bikes outside
			   // it get setFast(true).
			   if (Math.abs(xtemp) < halfwidth && Math.abs(ytemp) < halfwidth) {
				   	enemySprites[i].drawSprite(gbuff, originX, originY);
				    if (sewerHole != null)
				    	enemySprites[i].setFast(false);
					}
				else {
					if (sewerHole != null)
						enemySprites[i].setFast(true);
					int ceny = ((5*cellSize) >> 1) - 2;
					int cenx = ceny;
					int arrowX=0;
					int arrowY=0;
					if (Math.abs(xtemp)>Math.abs(ytemp)) {
						if (xtemp > 0)
							arrowX = cenx + (cellSize << 1);
						else
							arrowX = cenx - (cellSize << 1);		
						arrowY = ceny + (ytemp*(cellSize<<1)/Math.abs(xtemp));
				    }
					else {
						arrowX = cenx + (xtemp*(cellSize<<1)/Math.abs(ytemp));
						if (ytemp > 0)
							arrowY = ceny + (cellSize << 1);
						else
							arrowY = ceny - (cellSize << 1);		
					}
					gbuff.setClip(arrowX,arrowY,4,4);
					gbuff.fillRect(arrowX,arrowY,4,4);
				}
			}
		}
		// Thrown bricks are drawn when in view. The goldBrick field is borrowed for each one and
		// cleared again.
		if (goldVec.size() > 0) {			
			for (int i=goldVec.size()-1;i>=0;i--) {
				goldBrick = (custSprite) goldVec.elementAt(i);
				int xtemp = goldBrick.absX - mapXOffset;	
				int ytemp = goldBrick.absY - mapYOffset;
				if (Math.abs(xtemp) < halfwidth && Math.abs(ytemp) < halfwidth) {
					goldBrick.drawSprite(gbuff, originX,originY);
				}
				goldBrick = null;
			}
		}
	
		// The car is drawn after enemies and bricks so it appears on top of them.
		playerSprite.drawSprite(gbuff, originX, originY);

		// Drawn after the car so the station, exit or entrance block covers it. The clip is the
		// block's 2x2 cells, and shifting the image two cells selects the same middle frame
		// drawBuilding chose.
		if (specialBuilding > 0) {
			if (specialBuilding == 7) {
				gbuff.setClip(StationX*cellSize + originX,StationY*cellSize + originY,cellSize << 1,cellSize << 1);
				gbuff.drawImage(station,(StationX - 2)*cellSize + originX,(StationY - 2)*cellSize + originY,Graphics.TOP | Graphics.LEFT);
			} 
			else if (specialBuilding == 5) {
				gbuff.setClip(ExitX*cellSize + originX,ExitY*cellSize + originY,cellSize << 1,cellSize << 1);
				gbuff.drawImage(up,(ExitX - 2)*cellSize + originX,(ExitY - 2)*cellSize + originY,Graphics.TOP | Graphics.LEFT);
			} 
			else if (specialBuilding == 3) {
				gbuff.setClip(SubwayX*cellSize + originX,SubwayY*cellSize + originY,cellSize << 1,cellSize << 1);
				gbuff.drawImage(down,(SubwayX - 2)*cellSize + originX,(SubwayY - 2)*cellSize + originY,Graphics.TOP | Graphics.LEFT);
			} 
		}
		// The chopper is drawn last, relative to the centre of the buffer.
		if (chopper != null) {
			chopper.drawSprite(gbuff,(5*cellSize) >> 1,(5*cellSize) >> 1);
		}
		
	}
	private void paintScenery() {
		// Background repaint: grey road fill, then each block around the player's cell, with that
		// cell placed at cell 3,3 of the image.
		int totalwidth = cellSize * 7;
		gback.setClip(0,0,totalwidth, totalwidth);
		gback.setColor(90,90,90);
		gback.fillRect(0,0,totalwidth, totalwidth);
		// Cleared first so that only a block drawn in this pass can set it again.
		specialBuilding = 0;
		int mapX = 0;
		int mapY = 0;
		int playerX = playerSprite.xPos;
		int playerY = playerSprite.yPos;

		// Offsets start at -4 because blocks are 2x2 and drawn from their top-left cell, so a
		// block just off the top or left still shows its lower-right half.
		for (int dx = -4 ;dx < 4 ;dx++) {	
			mapX = playerX + dx;
			if (mapX >= 0 && mapX <= mapSize) {
				for (int dy = -4 ;dy < 4 ;dy++) {	
					mapY = playerY + dy;
					if (mapY >= 0 && mapY <= mapSize) {
						mapSpot = mapGrid[mapX][mapY];
						// Only top-left block codes draw an image. The companion cells (2, 4, 6,
						// 8, 22, 24) are covered by that image and skipped.
						if (mapSpot == 1 || mapSpot == 3 || mapSpot == 5 || mapSpot == 7 || mapSpot == 23) {
							drawBuilding(gback, dx,dy,mapSpot);
						}
						else if (mapSpot == 21) {
							gback.setClip((3+dx)*cellSize,(3+dy)*cellSize,cellSize << 1,cellSize << 1);
							gback.drawImage(park,(3+dx)*cellSize,(3+dy)*cellSize,Graphics.TOP | Graphics.LEFT);
						}
						else if (mapSpot == 9) {
							gback.setClip((3+dx)*cellSize,(3+dy)*cellSize,cellSize,cellSize);
							gback.drawImage(mark_01,(3+dx)*cellSize,(3+dy)*cellSize,Graphics.TOP | Graphics.LEFT);
						}
						else if (mapSpot >= 40 && mapSpot < 60) {
							gback.setClip((3+dx)*cellSize,(3+dy)*cellSize,cellSize,cellSize);
							// Codes 40..59 pick frame mapSpot-40 of the cars strip, so code 47
							// shows frame 7.
							gback.drawImage(cars,(3+dx-(mapSpot-40))*cellSize,(3+dy)*cellSize,Graphics.TOP | Graphics.LEFT);
						}
						else if (mapSpot == 60) {
							gback.setClip((3+dx)*cellSize,(3+dy)*cellSize,cellSize,cellSize);
							gback.drawImage(mark_05,(3+dx)*cellSize,(3+dy)*cellSize,Graphics.TOP | Graphics.LEFT);
						}
						else if (mapSpot == 11) {
							gback.setClip((3+dx)*cellSize,(3+dy)*cellSize,cellSize,cellSize);
							gback.drawImage(mark_04,(3+dx)*cellSize,(3+dy)*cellSize,Graphics.TOP | Graphics.LEFT);
						}						
					}
				}
			}
		}
	}
	
	// Picks the building frame that matches its position relative to the player
	private void drawBuilding(Graphics g,int dx,int dy,short code) {
		// Block images are 3x3 sheets of 2x2-cell frames. The frame column and row depend on which
		// side of the player the block lies, shifted one cell against the direction of travel.
		int totalwidth = cellSize << 1;
		int pixelX = (3+dx)*cellSize;
		int pixelY = (3+dy)*cellSize;		
		int frameX = cellSize;
		int frameY = cellSize;
		g.setClip(pixelX,pixelY,totalwidth,totalwidth);
		// Direction codes are 0 up, 2 right, 4 down, 6 left, so the cell shift here follows the
		// car's heading.
		short adir = playerSprite.getDirection();
		if (adir == 0)
			dy +=1;
		else if (adir == 4)
			dy -=1;
		else if (adir == 2)
			dx -= 1;
		else if (adir == 6)
			dx += 1;
		
		// Example heading right: dx -2 becomes -3, giving frame 0. dx -1 becomes -2 but passes
		// because the heading is 2, giving the middle frame. dx 2 becomes 1 and fails, giving
		// frame 2.
		if (dx > -3 && (dx != -2 || adir == 2)) {
			if (dx < 2 && (dx != 1 || adir == 6)) 
				frameX = totalwidth;
			else
				frameX = 2 * totalwidth;				
		}
		else
			frameX = 0;

		if (dy > -3 && (dy != -2 || adir == 4)) {
			if (dy < 2 && (dy != 1 || adir == 0)) 
				frameY = totalwidth;
			else
				frameY = 2 * totalwidth;			 
	    }
	    else
	    	frameY = 0;
	    	
		// Code 1 uses the plain building sheet and code 23 the second sheet. Codes 3, 5 and 7 draw
		// an entrance base with its sign on top.
		if (code == 1) 
			g.drawImage(building,pixelX - frameX,pixelY - frameY,Graphics.TOP | Graphics.LEFT);
		else if (code == 23) 
			g.drawImage(building2,pixelX - frameX,pixelY - frameY,Graphics.TOP | Graphics.LEFT);
		else {
			// Only a block in the middle frame on both axes is recorded, so bufferPaint overdraws
			// the one the car can be under.
			if (frameY == totalwidth && frameX == totalwidth)
				specialBuilding = code;
			g.drawImage(entrance,pixelX - frameX,pixelY - frameY,Graphics.TOP | Graphics.LEFT);
			if (code == 3)
				g.drawImage(down,pixelX - frameX,pixelY - frameY,Graphics.TOP | Graphics.LEFT);
			else if (code == 5)
				g.drawImage(up,pixelX - frameX,pixelY - frameY,Graphics.TOP | Graphics.LEFT);
			else if (code == 7)
				g.drawImage(station,pixelX - frameX,pixelY - frameY,Graphics.TOP | Graphics.LEFT);
		}
	}	
	
	private void CheckMenuUpAndDown(int gameAction) {
		// Selection stays within 1..menuLength, and menuStart follows it. Example: four lines
		// showing rows 1-4, moving from 4 to 5 makes 5 >= 1+4, so rows 2-5 show.
		if (gameAction == Canvas.UP && menuSelection > 1) {
			--menuSelection;
			if (menuSelection < menuStart)
				--menuStart;
			this.repaint();
		}
		else if (gameAction == Canvas.DOWN && menuSelection < menuLength) {			
			++menuSelection;
			if (menuSelection >= menuStart+menuLines)
				++menuStart;
			this.repaint();
		}		
	}

	public void PauseGame()	{
		// Pausing play stores elapsed time. Cutscenes already stored it when play stopped, so only
		// the overlay is set there.
		if (status == status_game ) {
			// The timer is not cancelled. The next updateAnims tick finds showOptions set, matches
			// no branch and schedules nothing, so the chain stops until resume calls go.
			showOptions = true;	
			timetaken =  System.currentTimeMillis() - starttime;
			SetMenuScreenType();				
		}
		else if (status == status_ambush || status == status_ambush_2 || status == status_tunnel) {
			showOptions = true;	
			SetMenuScreenType();				
		}	
	}	
//-------- Key logic--------//
/*
 *  Media Key Handling  Method. 
 *  Canvas Redirect here for all inputs
 */
	protected void keyPressed(int keyCode) {		
		 // Rules pages only scroll, and either soft key returns to the options or main menu
		 // underneath.
		 if (showRules == true) {	// VIEWING 'Rules'    	
			if (this.getGameAction(keyCode) == Canvas.UP && menuStart > 1) {
				--menuStart;
				this.repaint();
			}
			else if (this.getGameAction(keyCode) == Canvas.DOWN && menuStart + menuLines <= menuLength) {			
				++menuStart;
				this.repaint();
			}
			else if (keyCode == LEFT_SOFTKEY || keyCode == RIGHT_SOFTKEY) {
				showRules = false;	
				SetMenuScreenType();
				// Re-highlights the instructions row after the menu is rebuilt, because
				// SetMenuScreenType resets the selection to 1.
				menuSelection = 2;
			}
		}	
		else if (showOptions == true) {	// SHOWING pause options Menu
     		// FIRE is turned into the number key of the highlighted row, so row 3 acts as
     		// KEY_NUM3. KEY_NUM5 is excluded so it keeps its own meaning.
     		CheckMenuUpAndDown(this.getGameAction(keyCode));
			    // FIRE turns the selected row into the matching number key; KEY_NUM5
			    // is left alone so that the key itself still exits.
			    if (this.getGameAction(keyCode) == Canvas.FIRE && menuSelection > 0 && keyCode != KEY_NUM5)
					keyCode = menuSelection + KEY_NUM0;
				// Resume: play restarts the clock from the stored elapsed time, and cutscenes
				// simply restart their timer chain.
				if (keyCode == KEY_NUM1) {
					showOptions = false;
					if (status == status_game) {
					  	starttime = System.currentTimeMillis() - timetaken;
					  	timetaken = 0L;
						go(animtimer);
			  	 	}
			  	 	else if (status == status_ambush || status == status_ambush_2 || status == status_tunnel)
			  	 		go(animtimer);
				}
			  	else if (keyCode == KEY_NUM2) {			//	VIEW 'Instructions' 
			  		showRules = true;
			  		SetMenuScreenType();
			  	}
 				else if (keyCode == KEY_NUM3) {
					// Toggling rebuilds the menu so the steering label swaps, then keeps the
					// highlight on that row.
					relatSteer = !relatSteer;	
					SetMenuScreenType();	
					menuSelection = 3;			
				}
				else if (keyCode == KEY_NUM4){
					// Leaving for the main menu abandons the game, and the timer chain is already
					// stopped by the pause.
					status = status_menu;
					showOptions = false;
					SetMenuScreenType();
				}
				else if (keyCode == KEY_NUM5){
					writeRecords();
					italianJob.midletExit();
				}	
		}
		else if(status == status_game) {				// RUN GAME	        		
			// Same effect as PauseGame during play.
			if (keyCode == RIGHT_SOFTKEY) {
				showOptions = true;
				timetaken = System.currentTimeMillis() - starttime;				
				SetMenuScreenType();
			}		
			else {
				// Throwing drops a brick sprite at the car's cell and heading. With nothing left
				// underground and nothing delivered, throwing the last brick loses the game.
				if (this.getGameAction(keyCode) == Canvas.FIRE && sewerHole != null && goldCarried > 0) {
					goldVec.addElement(new custSprite(goldbrick, (short) 6, playerSprite.direction, cellSize, playerSprite.offset, playerSprite.xPos, playerSprite.yPos));		
					goldCarried--;
					if (goldCarried == 0 && goldLeft == 0 && goldDelivered == 0) {
						status = status_lose;
						this.repaint();
					}
				}
				// Relative mode: DOWN always U-turns and dirties the scenery. LEFT and RIGHT only
				// dirty it when makeTurn reports a turn.
				if (relatSteer) {
				    if (this.getGameAction(keyCode) == Canvas.DOWN) {
			 			playerSprite.makeUTurn();
			 			sceneryDirty = true;	
		 			}	
		 			else if (this.getGameAction(keyCode) == Canvas.LEFT ) { 
				  		if (playerSprite.makeTurn(true)) 	 
		 					sceneryDirty = true;	
					}
		 			else if (this.getGameAction(keyCode) == Canvas.RIGHT) {
		 				if (playerSprite.makeTurn(false)) 
		 					sceneryDirty = true;
		 			}
				}
				else {
					if (this.getGameAction(keyCode) == Canvas.LEFT) {
				 		// Directional mode passes heading codes 6, 2, 0 and 4 for left, right, up
				 		// and down.
				 		if (playerSprite.makeTurn(6)) 
		 					sceneryDirty = true;	
					}
		 			else if (this.getGameAction(keyCode) == Canvas.RIGHT) {
			  			if (playerSprite.makeTurn(2))
		 					sceneryDirty = true;
		 			}
		 			else if (this.getGameAction(keyCode) == Canvas.UP) {
		 				if (playerSprite.makeTurn(0))
		 					sceneryDirty = true;
		 			}
		 			else if (this.getGameAction(keyCode) == Canvas.DOWN) {
		 				if (playerSprite.makeTurn(4))
		 					sceneryDirty = true;
		 			}
				}
			}
		}
		else if (status == status_offload) {
			// With all gold delivered any key scores. Otherwise FIRE or left picks a car for
			// another run, and right gives up with the gold delivered so far.
			if (goldLeft == 0)
				findScore();
			else {
		 		if (keyCode == LEFT_SOFTKEY || this.getGameAction(keyCode) == Canvas.FIRE ) {
			 		status = status_car;
					this.repaint();
				} 
		 		else if (keyCode == RIGHT_SOFTKEY) // give up with the gold delivered so far
		 			findScore();
		 	}
		}
		else if (status == status_car) {
	 		if (keyCode == LEFT_SOFTKEY || this.getGameAction(keyCode) == Canvas.FIRE) {
				// The chosen car smokes immediately if its damage is over half the limit, for
				// example over 22 when the limit is 45.
				playerSprite.setSpriteImage(mini[currentMini]);
				playerSprite.explode(miniDamage[currentMini] > (leveldamage >> 1));	
// Place the car on the road beside the station
				short adir = playerSprite.getDirection();
				// The car is placed on one of the station block's four cells, chosen by its
				// heading.
				if (adir == 0)
					playerSprite.setPosition(StationX + 1, StationY);
				else if (adir == 2)
					playerSprite.setPosition(StationX + 1, StationY + 1);
				else if (adir == 4)
					playerSprite.setPosition(StationX, StationY + 1);
				else if (adir == 6)
					playerSprite.setPosition(StationX, StationY);	

				// Scenery and buffer are redrawn before resuming so the first frame shows the new
				// position, and the clock restarts from stored elapsed time.
				paintScenery();
				bufferPaint();
				status = status_game; 		
				starttime = System.currentTimeMillis() - timetaken;	
				go(animtimer);
				return;
			} 
		 	else if (this.getGameAction(keyCode) == Canvas.LEFT && currentMini > 0) {
				// LEFT and RIGHT move the highlighted car within 0..2.
				--currentMini;
				this.repaint();					 			
			}
		 	else if (this.getGameAction(keyCode) == Canvas.RIGHT && currentMini < 2) {
				++currentMini;
				this.repaint();
			}
			else if (keyCode == RIGHT_SOFTKEY && sewerHole != null && goldDelivered > 0) 
				findScore();
		}
		else if(status == status_menu) {				// MAIN MENU	   
     		CheckMenuUpAndDown(this.getGameAction(keyCode));
 		    // Same FIRE-to-number mapping as the options menu; rows 1..6 act as keys 1..6.
 		    if (this.getGameAction(keyCode) == Canvas.FIRE && menuSelection > 0 && keyCode != KEY_NUM5)
				keyCode = menuSelection + KEY_NUM0;
			if (keyCode == KEY_NUM1) 
				initGame();
			else if (keyCode == KEY_NUM2) {
				showRules = true;	
				SetMenuScreenType();	
			}
			else if (keyCode == KEY_NUM3) {
				relatSteer = !relatSteer;	
				SetMenuScreenType();
				menuSelection = 3;
			}
			else if (keyCode == KEY_NUM4) {
				// Cycles 0, 1, 2, 0. The rebuilt menu shows the new label, and the highlight stays
				// on row 4.
				leveldifficulty += 1;	
				if (leveldifficulty > 2)
					leveldifficulty = 0;
				SetMenuScreenType();
				menuSelection = 4;
			}				
			else if (keyCode == KEY_NUM5)  {
		 		status = status_score;
		 		SetMenuScreenType();
		 	}
			else if (keyCode == KEY_NUM6){
				writeRecords();
				italianJob.midletExit();
			}				
		}				
		else if(status == status_score) {	// VIEWING 'Scores'
	 		if (keyCode == LEFT_SOFTKEY || this.getGameAction(keyCode) == Canvas.FIRE) {
			 	status = status_menu; 
			 	SetMenuScreenType();
				return;			 			
			 }
		}
 		else if (status == status_win || status == status_lose) {		
			// The win text can scroll. FIRE or the left soft key starts a new game, and the right
			// soft key returns to the menu.
			if (this.getGameAction(keyCode) == Canvas.UP && menuStart > 1) {
				--menuStart;
				this.repaint();
			}
			else if (this.getGameAction(keyCode) == Canvas.DOWN && menuStart + menuLines <= menuLength) {			
				++menuStart;
				this.repaint();
			}	
// Play again
		 	else if (keyCode == LEFT_SOFTKEY || this.getGameAction(keyCode) == Canvas.FIRE) {
			 	initGame();
			 	return; 
			}
			else if (keyCode == RIGHT_SOFTKEY) {
				status = status_menu;
				SetMenuScreenType();
			}
		}
		else if (status == status_story) {		
			// The story page scrolls, and FIRE or the left soft key moves on to car selection,
			// where the clock actually starts.
			if (this.getGameAction(keyCode) == Canvas.UP && menuStart > 1) {
				--menuStart;
				this.repaint();
			}
			else if (this.getGameAction(keyCode) == Canvas.DOWN && menuStart + menuLines <= menuLength) {			
				++menuStart;
				this.repaint();
			}			
			else if (keyCode == LEFT_SOFTKEY || this.getGameAction(keyCode) == Canvas.FIRE) {
			 	status = status_car; 
			 	this.repaint();
			 	return; 
		}}
		else if (status == status_intro || status == status_intro_2 || status == status_intro_3) {
			// Any key skips the intro. The pending timer tick then finds status_menu, matches no
			// branch and stops.
			status =  status_menu;
			SetMenuScreenType();
		}
	}
	
	private void findScore() {
		// Score = 100 per brick + 5 * (100 - damage percent of three cars' limits) + 2 per second
		// left + 1000 per difficulty level. Example: 24 bricks, damage 10+20+0 of 45, 60 s, level
		// 1 gives 2400 + 390 + 120 + 1000 = 3910.
		curScore =  goldDelivered * 100;
		curScore += 5 * (100 - ((100*(miniDamage[0] + miniDamage[1] + miniDamage[2]))/(3 * leveldamage)));
		curScore += 2 * timeleft;
		curScore += leveldifficulty * 1000;
		// A new score replaces the lowest entry and bubbles up. Example: {5000,3000,2000,1000,500}
		// with 3910 becomes {5000,3910,3000,2000,1000}, using counter as the swap temporary.
		if (curScore > highScores[4]) {
			highScores[4] = curScore;		
			for(int j = 4;j > 0;j--) {
				if (highScores[j] > highScores[j-1]) {
					counter = highScores[j];
					highScores[j] = highScores[j-1];
					highScores[j-1] = counter;
				}					
			}
		}	
		writeRecords();
		status = status_win;
		SetMenuScreenType();		
	}
	
	/**
	 * Direction codes are 0 up, 2 right, 4 down, 6 left. mode 0 also accepts subway entrance
	 * and station cells; any other value allows only road and junction.
	 */
	public boolean validMove(int xpos, int ypos, int mode){
		// mode 0 also allows entering subway and station squares, otherwise just roads
		if (xpos < 0 || xpos > mapSize || ypos < 0 || ypos > mapSize)	
			return false;	
		// Sets the shared mapSpot as a side effect. Roadblocks (60), damaged road (11) and traffic
		// codes all fail this test.
		mapSpot = mapGrid[xpos][ypos];
		if (mapSpot == 0 || mapSpot == 9)
			return true;
		else
			if (mode == 0 && (mapSpot == 3 ||  mapSpot == 4 || mapSpot == 7 || mapSpot == 8))
				return true;
		return false;	
	}	

	/**
	 * Walks up to three cells in the given heading over road (0) and junction (9) cells, stopping
	 * at anything else or the map edge. It reports true if a walked cell lies within one cell of
	 * the player's pixel position.
	 */
	private boolean validRoute(int xpos, int ypos, int direction,boolean detect) {
		int xtemp = 0;
		int ytemp = 0;
		if (direction == 0) 
			ytemp = -1;
		else if (direction == 4) 
			ytemp = 1;
		else if (direction == 2) 
			xtemp = 1;
		else if (direction == 6)
			xtemp = -1;
		// Headings other than 0, 2, 4 and 6 leave both steps at zero.
		mapSpot = 0;
		for (int i = 0;i < 3;i++) {
			xpos += xtemp;
			if (xpos < 0 || xpos > mapSize) {
				break;
			}
			ypos += ytemp;
			if (ypos < 0 || ypos > mapSize) {
				break;
			}
			mapSpot = mapGrid[xpos][ypos];
			// With detect set, any junction ahead also counts as a route, which lets bikes turn
			// toward the player.
			if (mapSpot == 9) {
				if (detect)
					return true;					
			}			
			else if (mapSpot != 0)
				break;
			if (Math.abs(xpos*cellSize - mapXOffset) < cellSize && Math.abs(ypos*cellSize - mapYOffset) < cellSize)
				return true;
			// Without detect only two cells are checked, so bikes fire only at close range.
			// Example: a bike at (10,5) heading right sees a player centred on cell (12,5).
			if (detect == false && i == 1)
				break;
		}
		return false;	
	}

	private int dice(int sides) {
		// The remainder can be negative, so abs folds it into 0..sides-1. dice(5) yields 0 to 4.
		return Math.abs(random.nextInt() % sides);
	}
			
	private void initGame() {
		// Builds a fresh random map and resets all game state, then shows the story page.
		int x = 0;
		int y = 0;
		int temp = mapSize >> 1;
		for(int i = 0;i <= mapSize; i++) {
			for(int j = 0;j <= mapSize; j++)
				mapGrid[i][j] = mapGridFixed[i][j];
		}
		
		// Traffic on the outer rows and columns starts at base code 40, 45, 50 or 55 and gets
		// +0..4, so each car shows one of five frames of its group in the cars strip.
		for (int i = 0;i <=  mapSize;i++) {
			if (mapGrid[i][0] == 50)
				mapGrid[i][0] = (short) (50 + dice(5));
			if (mapGrid[i][1] == 50)
				mapGrid[i][1] = (short) (50 + dice(5));
			if (mapGrid[i][mapSize-1] == 40)
				mapGrid[i][mapSize-1] = (short) (40 + dice(5));
			if (mapGrid[i][mapSize] == 40)
				mapGrid[i][mapSize] = (short) (40 + dice(5));
			if (mapGrid[0][i] == 45)
				mapGrid[0][i] = (short) (45 + dice(5));
			if (mapGrid[1][i] == 45)
				mapGrid[1][i] = (short) (45 + dice(5));
			if (mapGrid[mapSize-1][i] == 55)
				mapGrid[mapSize-1][i] = (short) (55 + dice(5));				 
			if (mapGrid[mapSize][i] == 55)
				mapGrid[mapSize][i] = (short) (55 + dice(5));
		}

		// Ten roadblocks go on random plain-road cells; junctions are never picked.
		for (int i = 0;i < 10;i++) {
				while (true) {
				x = dice(mapSize+1);
				y = dice(mapSize+1);
				if (mapGrid[x][y] == 0)
					break;
			}
			mapGrid[x][y] = 60;
		}
		
	    // sr picks a quadrant for the station (0 top-left, 1 x >= 14 with y < 14, 2 both >= 14, 3
	    // x < 14 with y >= 14). er is the diagonal opposite, so sr 1 gives er 3.
	    int sr = dice(4);
	    int er = (sr+2)%4;

	    if (sr == 0) {
			while (true) {
				x = dice(temp);
				y = dice(temp);
				// Code 1 is a block's top-left cell. Keeping x and y between 2 and mapSize-2
				// leaves room for the surrounding road ring written below (from -1 to +2).
				if (mapGrid[x][y] == 1 && x >= 2 && y >= 2)
					break;
			}
		}
		else if (sr == 1) {
			while (true) {
				x = temp+dice(temp);
				y = dice(temp);
				if (mapGrid[x][y] == 1 && x <= (mapSize-2) && y >= 2)
					break;
			}
		}
		else if (sr == 2) {
			while (true) {
				x = temp+dice(temp);
				y = temp+dice(temp);
				if (mapGrid[x][y] == 1 && x <= (mapSize-2) && y <= (mapSize-2))
					break;
			}
	   }
	   else if (sr == 3) {
			while (true) {
				x = dice(temp);
				y = temp+dice(temp);
				if (mapGrid[x][y] == 1 && x >= 2 && y <= (mapSize-2))
					break;
			}
		}
		StationX = x;
		StationY = y;
		if (er == 0) {			
			while (true) {
				x = dice(temp);		
				y = dice(temp);
				if (mapGrid[x][y] == 1 && x >= 2 && y >= 2)
					break;
			}
		}	
		else if (er == 1) {
			while (true) {
				x = temp+dice(temp);
				y = dice(temp);
				if (mapGrid[x][y] == 1 && x <= (mapSize-2) && y >= 2)
					break;
			}
		}
		else if (er == 2) {
			while (true) {
				x = temp+dice(temp);
				y = temp+dice(temp);
				if (mapGrid[x][y] == 1 && x <= (mapSize-2) && y <= (mapSize-2))
					break;
			}
	   }
	   else if (er == 3) {
			while (true) {
				x = dice(temp);
				y = temp+dice(temp);
				if (mapGrid[x][y] == 1 && x >= 2 && y <= (mapSize-2))
					break;
			}
		}
		ExitX = x;
		ExitY = y;									

		// Retries until the subway block falls in a quadrant used by neither the station nor the
		// exit.
		SubwayX = 0;
		while (SubwayX == 0) {
			while (true) {
				x = dice(mapSize);
				y = dice(mapSize);
				if (mapGrid[x][y] == 1 && x <= (mapSize-2) && y <= (mapSize-2) && x >= 2 && y >= 2)
					break;
			}
			if (x <= temp) {
				if (y <= temp) {
					if (sr != 0 && er != 0) {
						SubwayX = x;
						SubwayY = y;
					}
				}
				else {
					if (sr != 3 && er != 3) {
						SubwayX = x;
						SubwayY = y;
					}
				}
			}
			else {
				if (y <= temp) {
					if (sr != 1 && er != 1) {
						SubwayX = x;
						SubwayY = y;
					}
				}
				else {
					if (sr != 2 && er != 2) {
						SubwayX = x;
						SubwayY = y;
					}
				}
			}
		}
		// Stamps the 2x2 block and resets the eight road cells around it to plain road, clearing
		// any roadblock so each block stays reachable. The exit and subway blocks below do the
		// same.
		mapGrid[StationX][StationY] = 7;
		mapGrid[StationX+1][StationY] = 8;
		mapGrid[StationX][StationY+1] = 8;
		mapGrid[StationX+1][StationY+1] = 8;
		mapGrid[StationX-1][StationY] = 0;
		mapGrid[StationX-1][StationY+1] = 0;
		mapGrid[StationX][StationY-1] = 0;
		mapGrid[StationX+1][StationY-1] = 0;
		mapGrid[StationX+2][StationY] = 0;
		mapGrid[StationX+2][StationY+1] = 0;
		mapGrid[StationX][StationY+2] = 0;
		mapGrid[StationX+1][StationY+2] = 0;	
		
		mapGrid[ExitX][ExitY] = 5;
		mapGrid[ExitX+1][ExitY] = 6;
		mapGrid[ExitX][ExitY+1] = 6;
		mapGrid[ExitX+1][ExitY+1] = 6;
		mapGrid[ExitX-1][ExitY] = 0;
		mapGrid[ExitX-1][ExitY+1] = 0;
		mapGrid[ExitX][ExitY-1] = 0;
		mapGrid[ExitX+1][ExitY-1] = 0;
		mapGrid[ExitX+2][ExitY] = 0;
		mapGrid[ExitX+2][ExitY+1] = 0;
		mapGrid[ExitX][ExitY+2] = 0;
		mapGrid[ExitX+1][ExitY+2] = 0;				
			
		mapGrid[SubwayX][SubwayY] = 3;
		mapGrid[SubwayX+1][SubwayY] = 4;
		mapGrid[SubwayX][SubwayY+1] = 4;
		mapGrid[SubwayX+1][SubwayY+1] = 4;
		mapGrid[SubwayX-1][SubwayY] = 0;
		mapGrid[SubwayX-1][SubwayY+1] = 0;
		mapGrid[SubwayX][SubwayY-1] = 0;
		mapGrid[SubwayX+1][SubwayY-1] = 0;
		mapGrid[SubwayX+2][SubwayY] = 0;
		mapGrid[SubwayX+2][SubwayY+1] = 0;
		mapGrid[SubwayX][SubwayY+2] = 0;
		mapGrid[SubwayX+1][SubwayY+2] = 0;				
			
		// Five random blocks become the second building style and five more become parks. Blocks
		// already stamped no longer hold code 1, so they are never picked.
		for (int i = 0;i < 5;i++) {
			while (true) {
				x = dice(mapSize+1);
				y = dice(mapSize+1);
				if (mapGrid[x][y] == 1)
					break;
			}
			mapGrid[x][y] = 23;
			mapGrid[x+1][y] = 24;
			mapGrid[x][y+1] = 24;
			mapGrid[x+1][y+1] = 24;
		}
		for (int i = 0;i < 5;i++) {
			while (true) {
				x = dice(mapSize+1);
				y = dice(mapSize+1);
				if (mapGrid[x][y] == 1)
					break;
			}
			mapGrid[x][y] = 21;
			mapGrid[x+1][y] = 22;
			mapGrid[x][y+1] = 22;
			mapGrid[x+1][y+1] = 22;
		}		
		// The first car is chosen at random, and every car starts undamaged.
		currentMini = (short) dice(3);	
		miniDamage = new short[] {0,0,0};
		playerSprite = new custStripSprite(mini[currentMini],smoke, (short) 0, (short) 0,cellSize,this, 5, 5);
		
		// The trucks take three of the four corners (5,5), (23,5), (5,23) and (23,23), leaving out
		// the corner in the station's quadrant.
		if (sr == 0) {
			enemySprites[0] = new custStripSprite(truck,null, (short) 1, (short) 6,cellSize,this, 5, 23);
			enemySprites[1] = new custStripSprite(truck,null, (short) 1, (short) 2,cellSize,this, 23, 5);
			enemySprites[2] = new custStripSprite(truck,null, (short) 1, (short) 4,cellSize,this, 23, 23);
		}				
		else if (sr == 1) {
			enemySprites[0] = new custStripSprite(truck,null, (short) 1, (short) 6,cellSize,this, 5, 23);
			enemySprites[1] = new custStripSprite(truck,null, (short) 1, (short) 2,cellSize,this, 5, 5);
			enemySprites[2] = new custStripSprite(truck,null, (short) 1, (short) 4,cellSize,this, 23, 23);
		}
		else if (sr == 2) {
			enemySprites[0] = new custStripSprite(truck,null, (short) 1, (short) 6,cellSize,this, 5, 23);
			enemySprites[1] = new custStripSprite(truck,null, (short) 1, (short) 2,cellSize,this, 23, 5);
			enemySprites[2] = new custStripSprite(truck,null, (short) 1, (short) 4,cellSize,this, 5, 5);
		}
		else if (sr == 3) {
			enemySprites[0] = new custStripSprite(truck,null, (short) 1, (short) 6,cellSize,this, 5, 5);
			enemySprites[1] = new custStripSprite(truck,null, (short) 1, (short) 2,cellSize,this, 23, 5);
			enemySprites[2] = new custStripSprite(truck,null, (short) 1, (short) 4,cellSize,this, 23, 23);
		}	
		enemySprites[0].setSlow(true);
		enemySprites[1].setSlow(true);
		enemySprites[2].setSlow(true);
		sewerHole = null;
		goldBrick = null;
		goldVec = new Vector();
		counter = 0;	
		screenMessage = "";
		messageCounter = 0;
		// Time and damage limits per difficulty: 300 s/60, 210 s/45, 150 s/30.
		if (this.leveldifficulty == 0) { 
			leveltime = 300;
			leveldamage = 60;
		} else if (this.leveldifficulty == 1) { 
			leveltime = 210;
			leveldamage = 45;
		} else if (this.leveldifficulty == 2) { 
			leveltime = 150;
			leveldamage = 30;
		}					
		// 24 bricks in all. goldCarried here is the gold truck's slot number, not a brick count.
		goldLeft = 24;
		goldCarried = dice(3);
		goldDelivered = 0;	
		curScore = 0;
		chopper = null;
		// Restarted when a car is picked from the current time minus timetaken (0), so time on the
		// story page is not charged.
		starttime = System.currentTimeMillis();
		timetaken = 0L;
		status = status_story;
		SetMenuScreenType();					
	}
	
	private void updateLevel() {	
		// Example: leveltime 210 with 75 s elapsed leaves 135. Hitting zero loses, and the buffer
		// is redrawn for the lose screen.
		timeleft = (int)(leveltime - ((System.currentTimeMillis() - starttime) / 1000L));
		if (timeleft <= 0) {
			status = status_lose;
			bufferPaint();
			return;
		}
		// Cell-based events below run only on ticks where updateSprite returns true.
		if (playerSprite.updateSprite()) {
			mapSpot = mapGrid[playerSprite.xPos][playerSprite.yPos];			
			// Entering the subway loads up to three bricks minus those carried, capped by what is
			// left. Example: carrying 1 with 2 left loads 2, leaving 0 underground and 3 in the
			// car.
			if (mapSpot == 3 || mapSpot == 4) {
				showArrow = false;				
				if (sewerHole != null && goldCarried < 3) {	
					counter = 3;
					if (goldCarried > 0)
						counter -= goldCarried;
					if (counter > goldLeft)
						counter = goldLeft;
					goldLeft -=	counter;
					goldCarried += counter;
					showArrow = true;					
					screenMessage = "Go to the station to offload.";
					messageCounter = 50;
				}
				// Any subway trip, even without gold, plays the tunnel cutscene and puts the car
				// on the exit block's cell matching its heading.
				status = status_tunnel;
				counter = 0;
				chopper = null;
				short adir = playerSprite.getDirection();
				if (adir == 0)
					playerSprite.setPosition(ExitX + 1, ExitY);
				else if (adir == 2)
					playerSprite.setPosition(ExitX + 1, ExitY + 1);
				else if (adir == 4)
					playerSprite.setPosition(ExitX, ExitY + 1);
				else				
					playerSprite.setPosition(ExitX, ExitY);					
			}
			else if (mapSpot == 7 || mapSpot == 8) {
				// Delivering needs gold on board or none left underground. Otherwise the station
				// only offers a car swap.
				if (sewerHole != null && (goldCarried > 0 || goldLeft == 0)) {
					status = status_offload;
					screenMessage = "Go to the subway for more gold.";
					messageCounter = 50;
					goldDelivered += goldCarried;		
					goldCarried = 0;	   		
				} 
				else 		
					status = status_car;
				chopper = null;
				// The next car in turn becomes the default choice on the selection screen.
				currentMini++;
				if (currentMini > 2)
					currentMini -= 3;					
			}
			sceneryDirty = true;
		}
		
		if (sceneryDirty) {			
			paintScenery();
			sceneryDirty = false;
		}		

		// The previous view offset is kept before moving to the player's new position, so the
		// ambush can place the explosion on the last painted buffer.
		globalX = mapXOffset;
		globalY = mapYOffset;
		mapXOffset = playerSprite.absX;
		mapYOffset = playerSprite.absY;
				
		for (int i = 0;i < 3;i++) {
			if (enemySprites[i] != null) {
				if (enemySprites[i].updateSprite()) {
					// At junctions, trucks go straight or turn either way with one chance in three
					// each. In the gold phase, bikes have one chance in three to turn toward the
					// player along the longer axis when validRoute finds road that way.
					if (mapGrid[enemySprites[i].xPos][enemySprites[i].yPos] == 9) {
						if (sewerHole == null) {
							int temp = dice(3);
							if (temp == 0)
								enemySprites[i].makeTurn(false);
							else if (temp == 1)
								enemySprites[i].makeTurn(true);
						}
						else if (dice(3) == 0) {
							int xtemp = enemySprites[i].absX - mapXOffset;
							int ytemp = enemySprites[i].absY - mapYOffset;
							if (Math.abs(xtemp)>Math.abs(ytemp)) {	
								if (xtemp > 0) {
  									if (validRoute(enemySprites[i].xPos,enemySprites[i].yPos,6,true))
										enemySprites[i].makeTurn(6);
								}
								else {
  									if (validRoute(enemySprites[i].xPos,enemySprites[i].yPos,2,true))
										enemySprites[i].makeTurn(2);
								}
							}
							else {
								if (ytemp > 0) {
  									if (validRoute(enemySprites[i].xPos,enemySprites[i].yPos,0,true))
										enemySprites[i].makeTurn(0);
								}
								else {
  									if (validRoute(enemySprites[i].xPos,enemySprites[i].yPos,4,true))
										enemySprites[i].makeTurn(4);
								}
							}							
						}
					}
					// A bike with the player close ahead in line fires each tick, adding 2 damage.
					// Head-on it U-turns, for example heading 6 against the player's 2 since
					// (4+2)%8 is 6.
					if (sewerHole != null && enemySprites[i].isExploding == false) {
						if (validRoute(enemySprites[i].xPos,enemySprites[i].yPos,enemySprites[i].direction,false)) {
							enemySprites[i].openFire();
							if (enemySprites[i].direction != playerSprite.direction) {
								if (enemySprites[i].direction == (4 + playerSprite.direction)%8) 
									enemySprites[i].makeUTurn();
								else
									enemySprites[i].setSlow(true);
							} 
							else
								enemySprites[i].setSlow(false);
							miniDamage[currentMini] += 2;
						}
					}						
				}
				int xtemp = enemySprites[i].absX - mapXOffset;
				int ytemp = enemySprites[i].absY - mapYOffset;
				// Contact means both axes within half a cell.
				if (Math.abs(xtemp) <= (cellSize >> 1) && Math.abs(ytemp) <= (cellSize >> 1))	{
					if(sewerHole == null) {
						// Reaching the gold truck starts the ambush: no bricks are carried yet,
						// the car U-turns, and a hole (code 10) appears at the truck's cell, or
						// one cell ahead if the truck is between cells.
						if (i == goldCarried) {
							goldCarried = 0;
							status = status_ambush;
							screenMessage = "GOLD!";
							playerSprite.makeUTurn();
							int holeX = enemySprites[i].xPos;
							int holeY = enemySprites[i].yPos;
							globalX = enemySprites[i].absX - globalX;
							globalY = enemySprites[i].absY - globalY;
							if (enemySprites[i].offset > 0) {								
								short adir = enemySprites[i].direction;
								if (adir == 0)
									holeY -= 1;
								else if (adir == 4)
									holeY += 1;
								else if (adir == 2)
									holeX += 1;
								else if (adir == 6)
									holeX -= 1;
							}
							mapGrid[holeX][holeY] = 10;
							sewerHole = new custSprite(truck_fall,(short) 10,enemySprites[i].direction,cellSize,(short) 0,holeX,holeY);
							// Setting i to 3 ends the enemy loop after the trucks are replaced.
							i = 3;
							// Bikes start at the three corners outside the station's quadrant, the
							// same rule initGame uses for trucks.
							if (StationX < (mapSize >> 1)) {
								if (StationY < (mapSize >> 1)) {
									enemySprites[0] = new custStripSprite(motorbike,explode, (short) 2, (short) 2,cellSize,this, 5, 23);
									enemySprites[1] = new custStripSprite(motorbike,explode, (short) 2, (short) 4,cellSize,this, 23, 5);
									enemySprites[2] = new custStripSprite(motorbike,explode, (short) 2, (short) 6,cellSize,this, 23, 23);												
								} else {
 									enemySprites[0] = new custStripSprite(motorbike,explode, (short) 2, (short) 2,cellSize,this, 5, 5);
									enemySprites[1] = new custStripSprite(motorbike,explode, (short) 2, (short) 4,cellSize,this, 23, 5);
									enemySprites[2] = new custStripSprite(motorbike,explode, (short) 2, (short) 6,cellSize,this, 23, 23);												
								}
							} else {
								if (StationY < (mapSize >> 1)) {
									enemySprites[0] = new custStripSprite(motorbike,explode, (short) 2, (short) 2,cellSize,this, 5, 23);
									enemySprites[1] = new custStripSprite(motorbike,explode, (short) 2, (short) 4,cellSize,this, 5, 5);
									enemySprites[2] = new custStripSprite(motorbike,explode, (short) 2, (short) 6,cellSize,this, 23, 23);												
								} else {
									enemySprites[0] = new custStripSprite(motorbike,explode, (short) 2, (short) 2,cellSize,this, 5, 23);
									enemySprites[1] = new custStripSprite(motorbike,explode, (short) 2, (short) 4,cellSize,this, 23, 5);
									enemySprites[2] = new custStripSprite(motorbike,explode, (short) 2, (short) 6,cellSize,this, 5, 5);												
								} 
							}
							counter = 0;
						} else {
							// A wrong truck shows the message and is removed, leaving a null slot.
							screenMessage = "It's empty.";		
							enemySprites[i] = null;				
						}
						messageCounter = 30;
					}
					else {
						// In the gold phase, hitting a bike destroys it and costs the car 3 damage
						// once, guarded by isExploding.
						if (enemySprites[i].isExploding == false) {
							enemySprites[i].explode(true);
							miniDamage[currentMini] += 3;
						}
					}
				}
				// A bike touching a thrown brick explodes and that single brick is used up.
				// Setting j to -1 stops the scan.
				if (sewerHole != null && goldVec.size() > 0) {
					for (int j = goldVec.size()-1;j >= 0;j--) {
						goldBrick = (custSprite) goldVec.elementAt(j);
						xtemp = enemySprites[i].absX - goldBrick.absX;
						ytemp = enemySprites[i].absY - goldBrick.absY;
						if (Math.abs(xtemp) <= (cellSize>>1) && Math.abs(ytemp) <= (cellSize >> 1)) 							
							if (enemySprites[i].isExploding == false) {
								enemySprites[i].explode(true);
								goldVec.removeElement(goldBrick);
								j = -1;
							}
						goldBrick = null;	
					}
				}
			}
		} 
				
		if (sewerHole != null) {
			if (chopper == null) {
				// In the gold phase a chopper appears with a 1 in 200 chance per tick, about every
				// 20 s at 100 ms ticks, and is dropped when its update returns false.
				if (dice(200) == 0) {					
					chopper = new ChopperSprite(chopper_img,this);
				}
			}
			else if (chopper.updateSprite() == false)
				chopper = null;											
		}
		
		// Over the damage limit the game is lost, and over half the car smokes.
		if (miniDamage[currentMini] > leveldamage) {
			status = status_lose;
			bufferPaint();
		}
		else if (miniDamage[currentMini] > (leveldamage >> 1))
			playerSprite.explode(true);		
		// Outside play the elapsed time is saved, so resuming after a cutscene or menu does not
		// count the time spent there.
		if (status == status_game)
			bufferPaint();
		else
			timetaken =  System.currentTimeMillis() - starttime;
	}
	
	public void chopperFiring() {
		// Each hit adds 1 damage and turns road or junction under the car into damaged road (11).
		// validMove rejects that code, so the cell is blocked from then on.
		miniDamage[currentMini]++;
		if (mapGrid[playerSprite.xPos][playerSprite.yPos] == 0 || mapGrid[playerSprite.xPos][playerSprite.yPos] == 9)
 			mapGrid[playerSprite.xPos][playerSprite.yPos] = 11;
	}

	public void updateAnims(){	
		// Intro screens advance every 2 s and then open the main menu.
		if (status == status_intro) {
			status = status_intro_2;					
			go(2000);	
		} 
		else if (status == status_intro_2) {
			status =  status_intro_3;
			go(2000);	
		}
		else if (status == status_intro_3) {
			status = status_menu;
			SetMenuScreenType();
		}
		else if (status == status_loading) {
			// Loading runs ten steps 50 ms apart, each loading one batch of images. paint shows
			// counter as "N0%", and after step 10 the intro follows a second later.
			counter++;
			if (counter == 1) {
				cut_stairs = getImage("/cut_stairs.png");
				mark_01 = getImage("/marks_01.png");
				mark_04 = getImage("/marks_04.png");
				mark_05 = getImage("/marks_05.png");				
				}
			else if (counter == 2) {
 				win = getImage("/win.png");
 				winmsg = getImage("/winmsg.png");
 				losemsg = getImage("/losemsg.png");
 				emptymsg = getImage("/emptymsg.png");
				goldmsg = getImage("/goldmsg.png");
			}
			else if (counter == 3) {
				building = getImage("/building.png");
				building2 = getImage("/building_02.png");				
				entrance = getImage("/entrance.png");
			}						
			else if (counter == 4) {								
				logo = getImage("/logo.png");
				menu_box = getImage("/menu_box.png");
				menu_text = getImage("/menu_text.png");
				menu_select = getImage("/menu_select.png");
				numbers = getImage("/numbers.png");
			}
			else if (counter == 5) {
				cut_truck = getImage("/cut_truck.png");
 				cut_underground = getImage("/cut_underground.png");				
			}
			else if (counter == 6) {
				tunnel = getImage("/tunnel.png");
				cut01 = getImage("/cut01.png");
				cut02 = getImage("/cut02.png");
				cut03 = getImage("/cut03.png");
				cut04 = getImage("/cut04.png");
			} 	
			else if (counter == 7) {								
				up = getImage("/up.png");
				down = getImage("/down.png");
				station = getImage("/station.png");
				train = getImage("/train.png");				
				park = getImage("/park.png");
			}
			else if (counter == 8) {								
				mini[0] = getImage("/mini_2.png");
				mini[1] = getImage("/mini_1.png");
				mini[2] = getImage("/mini_3.png");				
				truck = getImage("/truck.png");	
				truck_fall = getImage("/truck_fall.png");
				motorbike = getImage("/biker.png");				
			}			
			else if (counter == 9) {												
			chopper_img = getImage("/chopper.png");				 		
			explode = getImage("/explode.png");		
			smoke = getImage("/smoke.png");	 				
			goldbrick = getImage("/goldbrick.png");
			cont = getImage("/continue.png");
			score = getImage("/score.png");
			}
			else if (counter == 10) {								 		
			cars = getImage("/cars.png");
			damage = getImage("/damage.png");
			damagemsg = getImage("/damagemsg.png");
			}							
			if (counter == 10) {
				status = status_intro;
				go(1000);		
			}
			else
				go(50);		
		}
		else if (status == status_game && showOptions == false) {			
			// After a game tick the next delay depends on the new state. Offload, car select and
			// lose only repaint, so the chain stops until a key starts it again.
			updateLevel();
			if (status == status_game)
				go(animtimer);
			else if (status == status_tunnel)
				go(1000);
			else if (status == status_ambush)
				go(animtimer);
			else
				this.repaint();
		}
		else if (status == status_ambush && showOptions == false) {
			// Four explosion frames, then the truck-drop scene continues with the same counter.
			counter++;	
			if (counter < 4) 
				go(animtimer);
			else {
				status = status_ambush_2;
				go(animtimer);
			}		
		} 
		else if (status == status_ambush_2 && showOptions == false) {
			// The drop runs until frame 12, holds that frame for 1 s, then play resumes with a
			// fresh background and the clock restarted from stored time.
			counter++;	
			if (counter < 12) 
				go(animtimer);
			else if (counter == 12)
				go(1000);
			else {
				status = status_game;
				paintScenery();
				bufferPaint();
				starttime = System.currentTimeMillis() - timetaken;			
				go(animtimer);
			}		
		}
		else if (status == status_tunnel && showOptions == false) {
			counter++;
			// Without gold loaded, the truck frames 6-16 are skipped by jumping to 17.
			if (counter == 6) {
				if (showArrow == false)
					counter = 17;
			}
			// Frame 10 (gold banner) shows 400 ms and frame 11 600 ms, other frames before 22 show
			// 50 ms, close-ups 22-26 show 400 ms each, and then play resumes.
			if (counter == 10)
				go(400);
			else if (counter == 11)
				go(600);
			else if (counter < 22)
				go(50);
			else if (counter < 27)
				go(400);
			else {
				status = status_game;
				starttime = System.currentTimeMillis() - timetaken;
				go(animtimer);
			}		
		} 
	}
}
