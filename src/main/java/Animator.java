/*
 * Timer task whose each run asks the canvas to advance its animations.
 */
import java.util.TimerTask;

class Animator extends TimerTask {

    private ItalianJobCanvas iCanvas;
    
    Animator(ItalianJobCanvas c) {
        iCanvas=c;
    }
    
    public void run()
    {
        iCanvas.updateAnims();
    }

}
