import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The sprite sheet holds one square cell per frame. Drawing sets a cell-sized clip, then offsets
 * the whole image so only the chosen frame shows.
 */
class custSprite {

    // this is our custom sprite object used for displaying all the
    // rendered (non bitmap game) sprites and a base class for
    // customSprites

    protected short cellSize; // same width and height
    protected Image spriteImage;
    protected short type; // 3=chopper, 6=shadow, 10=animation strip
    public short direction;
    public short offset; // offset in pixels for current move
    protected short frameCounter;
    // 0 N, 1 NE, 2 E, 3 SE, 4 S, 5 SW, 6 W, 7 NW
    // special 6 chopper firing
    // special 7 chopper no firing
    
    public int absX,absY;  // absolute location of square
    // these are pre-calculated to save re-doing every cycle
    
    public custSprite(Image img,short t,short dir, short cellsize,short offs, int startx,int starty)
    {
        spriteImage=img;
        type=t;
        direction=dir;
        cellSize=cellsize;
        offset=offs;
        xPos=startx;
        yPos=starty;
        // A value of -1 means no animation is running. Subclasses advance frameCounter only once
        // it is 0 or more.
        frameCounter=-1; // initialise to invisible
        // Pixel position is grid cell times cellSize, pushed along the heading by offset. East
        // adds to x, west subtracts from x, south adds to y, north subtracts from y.
        absX=(xPos*cellSize);
        if (direction==2) {
            absX+=offset;
        } else if (direction==6) {
            absX-=offset;
        }
        absY=(yPos*cellSize);
        if (direction==4) {
            absY+=offset;
        } else if (direction==0) {
            absY-=offset;
        }
    }
    
    public void setSpriteImage(Image img)
    {
        spriteImage=img;
    }
    
    public void drawSprite(Graphics g, int ox,int oy)
    {
        int actX=ox+absX;
        int actY=oy+absY;
        
        g.setClip(actX,actY,cellSize,cellSize);
        if (type==10) {
            // animation
            g.drawImage(spriteImage,actX,
                        actY-((direction>>1)*cellSize),
                        Graphics.TOP|Graphics.LEFT);
        } else if (type==6) {
            // shadow draw chopper shadow shell
            g.setClip(actX+8,actY+8,
                      16,16);
            // The shadow is clipped to the 16x16 centre of the cell. The image shifts 8 px left or
            // right depending on whether the heading is vertical.
            g.drawImage(spriteImage,actX+((direction==0)||(direction==4)?8:-8),
                        actY+8,
                        Graphics.TOP|Graphics.LEFT);
        } else {
            g.drawImage(spriteImage,actX,actY,Graphics.TOP|Graphics.LEFT);
        }
    }

    public int xPos=0, yPos=0;

}
