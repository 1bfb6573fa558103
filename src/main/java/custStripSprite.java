/*
 * Grid-walking sprite drawn from a strip image with one column per heading 0 to 7; odd headings
 * are the diagonal frames shown mid-turn. makeTurn and makeUTurn only set flags and the cell.
 * updateSprite, run once per tick, then rotates the heading and advances offset by speed, and on
 * reaching each cell asks the owner's validMove whether to go straight, right, left or back. The
 * pixel position absX, absY is rebuilt from xPos, yPos, offset and those flags on each update.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class custStripSprite extends custSprite {
    
    /**
     * Pixels added to offset per straight update; normally cellSize/4, so a 16-pixel cell takes
     * four updates to cross.
     */
    protected short speed;
    /**
     * isLeft also marks the first half of a U-turn; forceChange stays true from a forced turn at a
     * cell until the next update, and makes makeTurn refuse.
     */
    protected boolean isTurning,isLeft,isEarly,isUTurn,isSlow,forceChange;
    protected boolean isFiring;
    public boolean isExploding;
    protected Image fireImage=null, explodeImage=null;
    /**
     * Spawn cell and heading, restored when a type 2 sprite's explosion ends.
     */
    private int initialx,initialy;
    private short initialdir;
    
    protected ItalianJobCanvas owner;
    
    public custStripSprite(Image img,Image explImg,short t,short dir, short cellsize,
                           ItalianJobCanvas c, int startx,int starty)
    {
        super(img,t, dir, cellsize,(short)0,startx,starty);
        isTurning=false;
        isLeft=false;
        isEarly=false;
        speed=(short)(cellSize>>2);
        isSlow=false;
        owner=c;
        isFiring=false;
        isExploding=false;
        explodeImage=explImg;
        initialx=startx;initialy=starty;initialdir=dir;
        forceChange=false;
    }
    
    /**
     * Reports 1, an odd heading, for the whole U-turn.
     */
    public short getDirection()
    {
        short dir=direction;
        
        if (isUTurn) {
            dir=1;
        }
        return dir;
    }
    
    /**
     * Snaps onto the cell with zero offset, dropping any turn or U-turn; isLeft, isEarly and
     * forceChange are left as they are.
     */
    public void setPosition(int x,int y)
    {
        if (direction%2==1) {
            System.out.println("set position during turn");
        }
        xPos=x;yPos=y;
        absX=(xPos*cellSize);
        absY=(yPos*cellSize);
        offset=0;
        isUTurn=false;
        isTurning=false;
    }
    
    /**
     * For a 16-pixel cell: slow is 2, normal is 4.
     */
    public void setSlow(boolean on)
    {
        if (on) {
            isSlow=true;
            speed=(short)(cellSize>>3);
        } else {
            isSlow=false;
            speed=(short)(cellSize>>2);            
        }
    }

    /**
     * Fast is cellSize/2; switching it off restores normal speed only when the sprite is not slow.
     */
    public void setFast(boolean on)
    {
        if (on) {
            isSlow=false;
            speed=(short)(cellSize>>1);
        } else {
            if (!isSlow) {
                speed=(short)(cellSize>>2);
            }
        }
    }
    
    /**
     * Refused while reversing, mid-diagonal, or when a type other than 0 has a turn pending.
     */
    public void makeUTurn()
    {
        if (isUTurn||(direction%2==1)||((type!=0)&&isTurning)) {
            return;
        }
        isUTurn=true;
        isTurning=false;
        isLeft=true;
        // Re-basing on the cell ahead keeps the pixel fixed: heading north at yPos 5, offset 4, in
        // a 16-pixel cell becomes yPos 4, offset 12, both at y 76.
        if (offset>0) {
            // swap top bottom
            offset=(short)(cellSize-offset);
            // make target direction current
            if (direction==0) {
                yPos--;
            } else if (direction==4) {
                yPos++;
            } else if (direction==2) {
                xPos++;
            } else if (direction==6) {
                xPos--;
            }
            
        }
    }

    /**
     * Absolute turn: checks through validMove the neighbour, in the requested heading, of the
     * current cell, or of the next cell once the sprite is a speed step into it; the opposite
     * heading is treated as a U-turn.
     */
    public boolean makeTurn(int dir)
    {
        if ((direction%2==1)||(dir==direction)||(isUTurn)||((type!=0)&&isTurning)||forceChange) {
            return false;
        }
        
        // Flags are reset before checking, so a failed call drops a type 0 turn queued earlier in
        // the same tick.
        isTurning=false;
        isEarly=false;
        isLeft=false;
        int actoffset=0;
        if (offset>=speed) {
            actoffset=1;
        }
        // Slow sprites count the next cell only from half a cell in, 8 of 16 pixels.
        if (isSlow) {
            actoffset=0;
            if (offset>=(cellSize>>1)) {
                actoffset=1;
            }
        }
        int targetx=xPos;
        int targety=yPos;
        
        if (direction==0) {
            targety-=actoffset;
        } else if (direction==4) {
            targety+=actoffset;
        } else if (direction==2) {
            targetx+=actoffset;
        } else if (direction==6) {
            targetx-=actoffset;
        }
        
        // now see if desired direction is ok next move if
        // it is set it up
        if (dir==0) {
            isTurning=owner.validMove(targetx,targety-1,type);
            
        } else if (dir==4) {
            isTurning=owner.validMove(targetx,targety+1,type);
            
        } else if (dir==2) {
            isTurning=owner.validMove(targetx+1,targety,type);
            
        } else if (dir==6) {
            isTurning=owner.validMove(targetx-1,targety,type);            
        }
        
        if (isTurning) {
            // turn is valid - setup stuff
            if (((direction-dir)==4) || ((dir-direction)==4)) {
                isTurning=false;
                makeUTurn();
                return true;
            }
            if (actoffset==1) {
                isEarly=true;
            }
            // update position early if a turn
            xPos=targetx;
            yPos=targety;
            
            // Counter-clockwise pairs: 2 to 0, 4 to 2, 6 to 4, and the wrap from 0 to 6.
            if (((direction-dir)==2) || ((direction==0)&&(dir==6))) {
                isLeft=true;
            }
            offset=0;
        }
        
        return isTurning;
    }
    
    /**
     * Relative turn using the same next-cell rule without the slow case; it never becomes a
     * U-turn.
     */
    public boolean makeTurn(boolean left)
    {
        if ((direction%2==1)||(isUTurn)||((type!=0)&&isTurning)||forceChange) {
            return false;
        }

        isTurning=false;
        isEarly=false;
        isLeft=left;
        int actoffset=0;
        if (offset>=speed) {
            actoffset=1;
        }
        
        // Left of north is west, of south is east, of east is north and of west is south; right
        // mirrors it.
        if (isLeft) {
            if ((direction==0)&&owner.validMove(xPos-1,yPos-actoffset,type)) {
                yPos-=actoffset;isTurning=true;
            } else if ((direction==4)&&owner.validMove(xPos+1,yPos+actoffset,type)) {
                yPos+=actoffset;isTurning=true;
            } else if ((direction==2)&&owner.validMove(xPos+actoffset,yPos-1,type)) {
                xPos+=actoffset;isTurning=true;
            } else if ((direction==6)&&owner.validMove(xPos-actoffset,yPos+1,type)) {
                xPos-=actoffset;isTurning=true;
            }
        } else {
            if ((direction==0)&&owner.validMove(xPos+1,yPos-actoffset,type)) {
                yPos-=actoffset;isTurning=true;
            } else if ((direction==4)&&owner.validMove(xPos-1,yPos+actoffset,type)) {
                yPos+=actoffset;isTurning=true;
            } else if ((direction==2)&&owner.validMove(xPos+actoffset,yPos+1,type)) {
                xPos+=actoffset;isTurning=true;
            } else if ((direction==6)&&owner.validMove(xPos-actoffset,yPos-1,type)) {
                xPos-=actoffset;isTurning=true;
            }
        }
        
        if (isTurning) {
            if (actoffset==1) {
                isEarly=true;
            }
            offset=0;
        }
        
        return isTurning;
    }
    
    /**
     * From frame 0 the firing row shows only at frame 1, and updateSprite stops firing at 3; a
     * repeat call rewinds two frames.
     */
    public void openFire()
    {
        isFiring=true;
        if (frameCounter>1) {
            frameCounter-=2;
        } else {
            frameCounter=0;
        }
    }

    /**
     * Types other than 0 also stop moving, since their speed drops to 0.
     */
    public void explode(boolean on)
    {
        if (isExploding==on) {
            return;
        }
        isExploding=on;
        frameCounter=0;
        if (type!=0) {
            speed=0;
        }
    }
    
    /**
     * Firing uses the strip's second row, drawn a cell higher so that row lands in the clip.
     */
    public void drawSprite(Graphics g, int ox,int oy)
    {
        int actX=ox+absX;
        int actY=oy+absY;
        
        g.setClip(actX,actY,cellSize,cellSize);
        if (isExploding&&(type!=0)) {
            g.drawImage(explodeImage,actX-(frameCounter*cellSize),actY,
                        Graphics.TOP|Graphics.LEFT);
        } else if (isFiring&&(frameCounter%2==1)) {
            g.drawImage(spriteImage,actX-direction*cellSize,
                        actY-cellSize,
                        Graphics.TOP|Graphics.LEFT);
        } else {
            g.drawImage(spriteImage,actX-direction*cellSize,actY,
                        Graphics.TOP|Graphics.LEFT);
            // Type 0 keeps its normal frame with the explosion overlaid half a cell behind,
            // opposite the heading; diagonal headings get no overlay.
            if (isExploding&&(type==0)) {
                if (direction==0) {
                    g.setClip(actX,actY+(cellSize>>1),
                              cellSize,cellSize);
                    g.drawImage(explodeImage,actX-(frameCounter*cellSize),
                                actY+(cellSize>>1),
                                Graphics.TOP|Graphics.LEFT);
                } else if (direction==4) {
                    g.setClip(actX,actY-(cellSize>>1),
                              cellSize,cellSize);
                    g.drawImage(explodeImage,actX-(frameCounter*cellSize),
                                actY-(cellSize>>1),
                                Graphics.TOP|Graphics.LEFT);
                } else if (direction==2) {
                    g.setClip(actX-(cellSize>>1),actY,
                              cellSize,cellSize);
                    g.drawImage(explodeImage,actX-(frameCounter*cellSize)-(cellSize>>1),
                                actY,
                                Graphics.TOP|Graphics.LEFT);
                } else if (direction==6) {
                    g.setClip(actX+(cellSize>>1),actY,
                              cellSize,cellSize);
                    g.drawImage(explodeImage,actX-(frameCounter*cellSize)+(cellSize>>1),
                                actY,
                                Graphics.TOP|Graphics.LEFT);
                }
                
            }
        }
        
    }
    
    // returns true if at new grid point
    public boolean updateSprite()
    {
        boolean gridChange=false;
        // Cleared first so that makeTurn is refused only in the tick after a forced turn.
        forceChange=false;
        
        // advance animation
        if (frameCounter>=0) {
            // animating
            frameCounter++;
            if (isFiring&&(frameCounter>=3)) {
                isFiring=false;
                frameCounter=-1;
            }
            if (isExploding) {
                // Type 2 respawns after 24 frames at its spawn cell and heading with normal speed;
                // type 0 loops four frames until explode(false).
                if ((type==2)&&(frameCounter>=24)) {
                    isExploding=false;
                    frameCounter=-1;
                    direction=initialdir;
                    setPosition(initialx,initialy);
                    speed=(short)(cellSize>>2);
                } else if ((type==0)&&(frameCounter>=4)) {
                    frameCounter%=4;
                }
            }
        }

        // check for turn completion on turns
        if (isTurning) {
            // One eighth per update, so a turn takes two updates through the diagonal.
            if (isLeft) {
                direction--;
                if (direction<0) {
                    direction+=8;
                }
            } else {
                direction++;
                if (direction>7) {
                    direction-=8;
                }
            }
            if (direction%2==0) {
                // turn complete
                isTurning=false;
                // Resumes speed pixels in, or 2*speed after an early turn: 4 or 8 in a 16-pixel
                // cell.
                offset=speed;
                if (isEarly) {
                    offset+=speed;
                }
                gridChange=true;
                forceChange=false;
            }
        } else if (isUTurn) {
            // Quarter turn per update: from 0 the heading goes to 6, then 4, and the second pass
            // ends the U-turn.
            direction-=2;
            if (direction<0) {
                direction+=8;
            }
            if (isLeft) {
                isLeft=false;
            } else {
                isUTurn=false;
                forceChange=false;
            }
        } else {
            // check for reaching new target_cell
            offset+=speed;
            // Overshoot is dropped: an 18-pixel cell at speed 4 reaches 20 and restarts at 0.
            if (offset>=cellSize) {
                // reached another grid location
                // check for valid moves and clear remaining offset
                offset=0;
                forceChange=true;
                // forceChange first records whether the cell beyond the new one is open, so the
                // sprite can carry straight on.
                if (direction==4) {
                    // moving south - check if move is next is valid
                    yPos++;
                    forceChange=owner.validMove(xPos,yPos+1,type);
                } else if (direction==0) {
                    // moving north
                    yPos--;
                    forceChange=owner.validMove(xPos,yPos-1,type);
                } else if (direction==6) {
                    // moving west
                    xPos--;
                    forceChange=owner.validMove(xPos-1,yPos,type);
                } else if (direction==2) {
                    // moving east
                    xPos++;
                    forceChange=owner.validMove(xPos+1,yPos,type);
                }
                
                // Blocked ahead: try right, then left, and reverse only when both are closed.
                if (forceChange||makeTurn(false)
                    ||makeTurn(true)) {
                    ;
                } else {
                    makeUTurn();
                }
                // Now true only after a forced turn or U-turn.
                forceChange=!forceChange;
                
                gridChange=true;
            }
        }

        // update absolute location 
        absX=xPos*cellSize;
        if (isUTurn) {
            if (direction==4) {
                absX+=offset;
            } else if (direction==0) {
                absX-=offset;
            }
        } else if ((direction%2==1)&&isEarly) {
            if (isLeft) {
                if ((direction==3)||(direction==5)) {
                    absX+=speed;
                } else {
                    absX-=speed;
                }
            } else {
                if ((direction==3)||(direction==5)) {
                    absX-=speed;
                } else {
                    absX+=speed;
                }
            }
        } else if (direction==2) {
            absX+=offset;
        } else if (direction==6) {
            absX-=offset;
        }
        
        absY=yPos*cellSize;
        if (isUTurn) {
            if (direction==6) {
                absY+=offset;
            } else if (direction==2) {
                absY-=offset;
            }
        } else if ((direction%2)==1&&isEarly) {
            if (isLeft) {
                if (direction<4) {
                    absY-=speed;
                } else {
                    absY+=speed;
                }
            } else {
                if (direction<4) {
                    absY+=speed;
                } else {
                    absY-=speed;
                }
            }
        } else if (direction==4) {
            absY+=offset;
        } else if (direction==0) {
            absY-=offset;
        }
        
        return gridChange;
    }
    
}
