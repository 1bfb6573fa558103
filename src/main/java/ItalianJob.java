/*
 * MIDlet that shows one game canvas when started, passes pauses to it and drops it on exit.
 */
import javax.microedition.lcdui.Display;

import ngame.midlet.RegisteredMIDlet;

public class ItalianJob extends RegisteredMIDlet {
    
    private ItalianJobCanvas iCanvas = new ItalianJobCanvas(this);
    private boolean firstTime=true;
    private Display display;
    
    protected void startRegisteredApp() {
        
        // Only the first start builds the intro sequence; later starts just repaint the existing
        // canvas.
        if (firstTime) {
            firstTime=false;
            iCanvas.genIntroSequence();
        } else {
            iCanvas.repaint();
        }
        
        display=Display.getDisplay(this);
        display.setCurrent(iCanvas);
    }
    
    public void pauseApp() {
        iCanvas.PauseGame();
    }

    public void midletExit() {
        iCanvas=null;
        exit();
    }
    
}
