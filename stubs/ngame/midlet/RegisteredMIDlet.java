package ngame.midlet;

import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the publisher's MIDlet base class, which no registry serves. It hands each start
 * or resume from the host on to startRegisteredApp() and ends the MIDlet on exit().
 */
public abstract class RegisteredMIDlet extends MIDlet {

    protected void startApp() {
        startRegisteredApp();
    }

    protected abstract void startRegisteredApp();

    protected void destroyApp(boolean unconditional) {
    }

    /**
     * Ends the MIDlet: destroyApp(true), then tells the host that it is destroyed.
     */
    protected void exit() {
        destroyApp(true);
        notifyDestroyed();
    }

}
