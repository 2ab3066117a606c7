/*
 * Holds the program's static shared state and builds it in a fixed order. setup records the screen
 * size and loads the bar font, then sizes the theme from that font and loads the theme's images.
 * It then creates the screen buffer and the reader that draws on it, and last the screens.
 * showMenu rebuilds the main menu's items and backdrop on every call. rethrow lets checked
 * exceptions pass out of methods that declare none.
 */
import javax.microedition.lcdui.Image;

/**
 * The program's shared state: the screen, the fonts, the book's settings and the screens.
 */
public final class App {
    static int screenWidth;

    static int screenHeight;

    /**
     * The font of menus, labels and the top and bottom bars; the reader has a font of its own.
     */
    static BitmapFont bitmapFont;

    static int chapterCount = 3;

    static String chapterPath = "/txt/";

    static int firstChapter = 1;

    static int maxFontSize = 2;

    /**
     * The drawScrolling speed of the bars, 0..2.
     */
    static int scrollSpeed = 1;

    static BookReader reader;

    static MenuScreen menuScreen;

    static MenuScreen optionsScreen;

    static TextScreen textScreen;

    static TextScreen previewScreen;

    static SearchScreen keyScreen;

    /**
     * The screen buffer the reader and the contents list draw on, and the main screen shows.
     */
    private static Image screen;

    /**
     * Must run before any screen is built, because the screens read screenWidth and screenHeight;
     * SearchScreen's constructor, for example, sizes its buffer from them.
     */
    static void setup(int width, int height) {
        screenWidth = width;
        screenHeight = height;
        bitmapFont = new BitmapFont();
        bitmapFont.loadFont(1);
        // Must come after bitmapFont is loaded, since barHeight is derived from its lineHeight.
        reloadResources();
        screen = Image.createImage(width, height);
        reader = new BookReader(screen.getGraphics());
        reader.fontSize = 1;
        reader.font.loadFont(reader.fontSize);
        SoundPlayer.bgExtension = ".wav";
        SoundPlayer.soundExtension = ".wav";
        menuScreen = new MenuScreen();
        // optionsScreen and previewScreen are the same objects as menuScreen and textScreen, so a
        // change made through one name shows through the other.
        optionsScreen = menuScreen;
        textScreen = new TextScreen();
        previewScreen = textScreen;
        keyScreen = new SearchScreen();
    }

    /**
     * Shows the main screen: 1 the reader, 2 the contents list.
     */
    static void setState(int state) {
        PMM.mainScreen.state = state;
        PMM.display.setCurrent(PMM.mainScreen);
    }

    /**
     * The main menu: Continue reading, Contents, Exit, with ids 2, 3, 4 for MenuScreen.onAction.
     */
    static void showMenu() {
        menuScreen.state = 0;
        menuScreen.layout();
        menuScreen.itemCount = Strings.mainMenuLabels.length;
        // Items are stored from index 1, so the array has one slot more than itemCount and slot 0
        // stays null; ids start at 2, so item 1 gets id 2 and item 3 gets id 4.
        menuScreen.items = new MenuItem[menuScreen.itemCount + 1];
        for (int itemIndex = 1; itemIndex <= menuScreen.itemCount; itemIndex++) {
            menuScreen.items[itemIndex] = new MenuItem(0);
            menuScreen.items[itemIndex].label = Strings.mainMenuLabels[itemIndex - 1];
            menuScreen.items[itemIndex].id = itemIndex + 1;
        }
        // A fresh buffer is made on each call and framed with the background panel, and finish
        // then draws the items over it.
        menuScreen.buffer = Image.createImage(screenWidth, screenHeight);
        TextScreen.drawPanel(menuScreen.buffer.getGraphics(), Theme.backgroundImage);
        menuScreen.finish();
    }

    static Image getScreenshot() {
        return screen;
    }

    /**
     * Loads the theme's images and sets its sizes from the screen and the bar font.
     */
    static void reloadResources() {
        // Example: on a 240x320 screen with a 12-pixel line height, barHeight is 20 and both
        // margins are 8, giving textAreaWidth 240-16-8=216 and textAreaHeight 320-40=280.
        Theme.barHeight = bitmapFont.lineHeight + 8;
        Theme.leftMargin = screenWidth / 30;
        Theme.innerMargin = screenWidth / 30;
        Theme.textAreaWidth = screenWidth - Theme.leftMargin * 2 - Theme.innerMargin;
        Theme.textAreaHeight = screenHeight - Theme.barHeight * 2;
        try {
            Theme.backgroundImage = ByteUtil.scale(Image.createImage(backgroundPath()),
                    screenWidth, screenHeight);
            Theme.loadingIcon = Image.createImage("/gfx/load.png");
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    static String backgroundPath() {
        return "/gfx/bg.png";
    }

    // Rethrows a checked exception without declaring it
    static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased, so the throwable leaves unchanged whatever its type. The
        // declared RuntimeException return type lets callers write throw App.rethrow(...) so the
        // compiler sees the branch end.
        throw (T) thrown;
    }
}
