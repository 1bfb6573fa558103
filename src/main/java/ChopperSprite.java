/*
 * Scripted helicopter pass driven by a 50-frame counter: updateSprite advances it, switches the
 * strip column at frames 25, 26, 35 and 36, calls the owner's chopperFiring once at frame 27, and
 * returns true until frame 50. drawSprite works out height and strip row from the same counter, so
 * each draw follows the last update.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class ChopperSprite extends custSprite {

    protected ItalianJobCanvas owner;
    protected boolean isFiring=false;
    /**
     * Hides the base counter, so this one starts at 0, not the base's -1.
     */
    protected short  frameCounter=0;
    
    public ChopperSprite(Image img,ItalianJobCanvas c) 
    {
        super(img,(short)3,(short)0,(short)48,(short)0,1,1);
        owner=c;
    }

    public boolean updateSprite()
    {
        frameCounter++;
        if ((frameCounter==25)||(frameCounter==35)) {
            direction=7;
            isFiring=false;
        } else if (frameCounter==36) {
            direction=0;
        } else if (frameCounter==26) {
            isFiring=true;
            direction=6;
        } else if (frameCounter==27) {
            owner.chopperFiring();                
        }
        
        return (frameCounter<50);
    }

    
    public void drawSprite(Graphics g, int ox,int oy)
    {
        if (frameCounter<25) {
            // Frame 1 draws 95 pixels lower and rises to 20 above by frame 24; from frame 36 it
            // climbs, starting 25 above.
            oy+=5*(20-frameCounter);
        } else if (frameCounter>35) {
            oy+=5*(31-frameCounter);            
        } else {
            oy-=(22);
        }
        
        ox+=40;
        
        g.setClip(ox,oy,cellSize,cellSize);
        
        if ((frameCounter>0)&&(frameCounter%2==1)) {
            if (isFiring) {
                g.drawImage(spriteImage,ox-direction*cellSize,oy-(cellSize<<1),
                            Graphics.TOP|Graphics.LEFT);
            } else {
                g.drawImage(spriteImage,ox-direction*cellSize,oy-cellSize,
                            Graphics.TOP|Graphics.LEFT);
            }
        } else {
            g.drawImage(spriteImage,ox-direction*cellSize,oy,
                        Graphics.TOP|Graphics.LEFT);
        }
    }
    
}
