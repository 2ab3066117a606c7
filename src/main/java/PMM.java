/*
 * Keeps the static handles that other classes reach: the MIDlet, its Display, and the PageViewer
 * that serves as both main screen and contents list. startApp sets midlet and display first. The
 * splash is created only to measure the full-screen size, which goes to App.setup. mainScreen is
 * built after setup, because it draws on App's screen buffer.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet. The start sets App up, plays the background sound and shows the splash on a thread
 * of its own, since the splash waits for a key.
 */
public final class PMM extends MIDlet {
    static PMM midlet;

    static Display display;

    /**
     * The main screen and the contents list are one object.
     */
    static PageViewer mainScreen;

    static PageViewer pageViewer;

    protected final void startApp() {
        midlet = this;
        display = Display.getDisplay(this);
        final SplashScreen splash = new SplashScreen();
        App.setup(splash.getWidth(), splash.getHeight());
        // PageViewer takes the graphics of App.getScreenshot(), which exists only once App.setup
        // has run.
        mainScreen = new PageViewer(App.getScreenshot().getGraphics());
        pageViewer = mainScreen;
        new SoundPlayer().playBackground();
        new Thread(new Runnable() {
            public void run() {
                splash.showSplash();
            }
        }).start();
    }

    protected final void pauseApp() {
    }

    public final void destroyApp(boolean unconditional) {
        this.notifyDestroyed();
    }
}
