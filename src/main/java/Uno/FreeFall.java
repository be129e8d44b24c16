package Uno;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.FreeFallCanvas;

public final class FreeFall extends MIDlet {

    private FreeFallCanvas canvas;

    // Called again after pauseApp; the canvas is created and made current only once.
    protected void startApp() {
        if (this.canvas == null) {
            this.canvas = new FreeFallCanvas(this);
            Display.getDisplay(this).setCurrent(this.canvas);
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    public void quit() {
        destroyApp(true);
        notifyDestroyed();
    }
}
