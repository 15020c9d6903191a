/*
 * Runs a full-screen game menu canvas whose byte state picks what paint draws, what the loop
 * thread in run() advances and how keys and touches are read. The constructor loads images, builds
 * the name-entry and game screens, starts the loop thread, then restores the unlocked level and
 * the sound setting from two record stores, adding defaults when they are empty. Touch input goes
 * through the key logic: pointerPressed sets highlight flags and selectedIndex, and
 * pointerReleased turns a release in the same region into KEY_NUM5 or a soft-key code for
 * keyPressed, then clears the flags. previousState records whether a submenu came from the main
 * menu (2) or the pause menu (9), so back returns there. State 3 hands paint, keys and pointers to
 * GameScreen, and saveProgress and saveSound write settings back.
 */
package unnamed;

import com.tt.j2me.main.TTAppMIDlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Implements Runnable so the constructor can run its own loop thread over run() while the platform
 * delivers paint and input events on its own thread.
 */
public final class MainMenuCanvas extends BaseCanvas implements Runnable {

    private TTAppMIDlet appMidlet;
	private TextLoader textLoader;
	/**
	 * The game screen this canvas drives: it paints and takes input in state 3, and
	 * pointerDragged, showNotify and hideNotify read its state.
	 */
	private GameScreen gameModel;
	/**
	 * Each load or save block below creates a fresh RecordStorage, opens one named store, closes
	 * it and sets this field back to null.
	 */
	private RecordStorage recordStore;
	
    private Image splashImage;
    private Image splashScreenImage;
	private Image menuBackgroundImage;
    private Image titleImage;
    private Image tabSubmenuImage;
    private Image tabOptionImage;
    private Image nameImage;
	private Image exitTextImage;
	private Image exitMenuTextImage;
    private Image playImage;
    private Image optionImage;
    private Image highScoreImage;
    private Image helpImage;
    private Image aboutUsImage;
    private Image exitImage;
    private Image playSelectImage;
    private Image optionSelectImage;
    private Image helpSelectImage;
    private Image highScoreSelectImage;
    private Image aboutUsSelectImage;
    private Image exitSelectImage;
    private Image soundImage;
    private Image soundOnImage;
    private Image soundOffImage;
	public Image buttonImage;
	public Image yesImage;
	public Image noImage;
    private Image backImage;
    private Image pauseImage;
	public Image lockImage;
    private Image helpTextImage;
    private Image oviImage;
    private Image oviAltImage;
	private Image yes1Image;
	private Image no1Image;
	private Image back1Image;
	private Image pause1Image;
    /**
     * Eight title images; paint uses index 0 for options, 1 for exit, 2 for high scores, 3 for
     * about, 4 for leaving a game, 5 for help, 6 for restart and 7 for the more-games prompt.
     */
    private Image[] menuImages;
	private Image moreGameInfoImage;
	private Image restartInfoImage;
    /**
     * Entry that FIRE or KEY_NUM5 acts on: 0 to 5 in the main menu (state 2) and 0 to 3 in the
     * pause menu (state 9). Touches set it in pointerPressed.
     */
    public int selectedIndex;
    /**
     * Help scroll offset: set to 100 whenever help opens, then lowered by 2 on each 50 ms pass of
     * the loop in state 5.
     */
    private int scrollY;
    /**
     * The size fields are static but loadResources writes them through this, so the last canvas
     * built sets them for all code that reads them.
     */
    public static int screenWidth;
    public static int screenHeight;
    private boolean running;
	private String versionText;
	/**
	 * Stays -1 until the pause menu's help entry loads help_text and measures it. The state 5 loop
	 * compares scrollY against it.
	 */
	private int helpTextHeight;
	/**
	 * Chooses which title and text state 8 shows: false when the exit prompt comes from the main
	 * menu, true when it comes from the pause menu.
	 */
	private boolean leavingGame;
	public static NameEntryScreen nameEntry;
	/**
	 * Result of loadResources; keyPressed ignores every key while this is false, and touches reach
	 * the menus only through keyPressed.
	 */
	private boolean initialized;
    /**
     * Volatile: the loop thread in run() reads it, and the flags the input events set, on every
     * pass, so it sees their changes.
     */
    private volatile byte state;
    /**
     * State a submenu was opened from, or -1 after back. Back keys restore state from it, so it
     * must be set before such a submenu is left.
     */
    private byte previousState;
	/**
	 * Counts loop passes in state 1 up to GameConfig.maxCounter. A key or touch sets it straight
	 * to the maximum to skip the splash.
	 */
	private int timer;
	/**
	 * About lines, loaded when about opens and set to null on back. drawAboutText reads it without
	 * a null check, so state 7 is entered only after loading.
	 */
	private String[] aboutText;
	/**
	 * Each pressed flag is set by pointerPressed to draw a highlighted image and is cleared on
	 * every release. The main menu's release also needs the matching flag before it selects.
	 */
	public boolean playPressed;
	private boolean optionPressed;
	public boolean helpPressed;
	private boolean highScorePressed;
	public boolean aboutPressed;
	private boolean exitPressed;
	/**
	 * Set by a touch on the options screen; the loop thread flips the sound setting, saves it and
	 * clears this flag on its next pass in state 4.
	 */
	private boolean soundToggled;
	/**
	 * Right and left soft-key highlight flags, set when a press lands in a soft-key zone or, for
	 * left, on the options screen's more-games button.
	 */
	private boolean rightPressed;
	private boolean leftPressed;
	/**
	 * y of the last press or release. pointerDragged scrolls only after the finger has moved more
	 * than 10 pixels from it, and drags do not update it.
	 */
	private int lastPointerY;
    /**
     * Set by hideNotify and cleared by showNotify. While it is set, run() still ticks frameTimer
     * but skips all state work.
     */
    private boolean paused;

	/**
	 * Builds the screen in a fixed order: resets the fields, loads resources, creates the
	 * name-entry and game screens, enters the splash state, starts the loop thread, then restores
	 * saved settings.
	 */
	public MainMenuCanvas(TTAppMIDlet dlet) {
		this.selectedIndex = 0;
		this.scrollY = 100;
		this.running = true;
		this.versionText = "Version ";
		this.helpTextHeight = -1;
		this.leavingGame = false;
		this.initialized = false;
		this.state = -1;
		this.previousState = -1;
		this.timer = 0;
		this.playPressed = false;
		this.optionPressed = false;
		this.helpPressed = false;
		this.highScorePressed = false;
		this.aboutPressed = false;
		this.exitPressed = false;
		this.paused = false;
		this.setFullScreenMode(true);
		// If loading throws, initialized stays false and keys are ignored, but the splash still
		// shows because paint checks each image for null.
		this.initialized = this.loadResources(dlet);
		MainMenuCanvas.nameEntry = new NameEntryScreen(this);
		this.gameModel = new GameScreen(this);
		// State 0 is set before the thread starts, so its first pass runs the splash delay.
		this.setState((byte)0);
		// The loop thread starts only after gameModel exists, because every pass of run() calls
		// gameModel.frameTimer.tick().
		new Thread(this).start();
		// High scores load here, after the loop thread has started, so a quick switch to the
		// scores screen could show them before they are loaded.
		this.gameModel.loadHighScores();
        System.out.println(new StringBuffer().append("saving--").append(this.gameModel.maxUnlockedLevel).toString());
        // First pass over levels_Unlocked writes the in-memory maxUnlockedLevel only when the
        // store is empty, so a fresh install gets a record to read back.
        this.recordStore = new RecordStorage();
        this.recordStore.open("levels_Unlocked");
        if (!this.recordStore.hasRecord()) {
            this.recordStore.addRecord(new StringBuffer().append("").append(this.gameModel.maxUnlockedLevel).toString());
        }
        this.recordStore.close();
        this.recordStore = null;
        System.gc();
        Thread.yield();
        System.out.println(new StringBuffer().append("get--").append(this.gameModel.maxUnlockedLevel).toString());
        // Second pass reads record 1 back and overwrites the in-memory level, so a stored value
        // wins. For example, a stored " 7" is trimmed and parsed to 7. Text that is not a number
        // makes parseInt throw out of the constructor.
        this.recordStore = new RecordStorage();
        this.recordStore.open("levels_Unlocked");
        if (this.recordStore.hasRecord()) {
            final String value = this.recordStore.getRecord(1);
            this.gameModel.maxUnlockedLevel = Integer.parseInt(value.trim());
        }
        this.recordStore.close();
        this.recordStore = null;
        System.gc();
        Thread.yield();
        // Same pattern for Sound_Data: the current SoundManager setting is stored as "true" or
        // "false" when no record exists yet.
        this.recordStore = new RecordStorage();
        this.recordStore.open("Sound_Data");
        if (!this.recordStore.hasRecord()) {
            this.recordStore.addRecord(new StringBuffer().append("").append(SoundManager.getInstance().isEnabled()).toString());
        }
        this.recordStore.close();
        this.recordStore = null;
        System.gc();
        Thread.yield();
        this.recordStore = new RecordStorage();
        this.recordStore.open("Sound_Data");
        // The stored text must equal "true" exactly to enable sound; any other text disables it.
        // If the store still has no record here, sound is enabled and "true" is added.
        if (this.recordStore.hasRecord()) {
            final String value2 = this.recordStore.getRecord(1);
            if (value2.equals("true")) {
                SoundManager.getInstance().setEnabled(true);
            }
            else {
                SoundManager.getInstance().setEnabled(false);
            }
        }
        else {
            SoundManager.getInstance().setEnabled(true);
            this.recordStore.addRecord("true");
        }
        this.recordStore.close();
        this.recordStore = null;
        System.gc();
        Thread.yield();
	}

	/**
	 * Turns a bare name into a resource path in the jar's image folder, e.g. "play" becomes
	 * "/image/play.png". Any exception is printed and null is returned, which is why every draw of
	 * an optional image tests for null first.
	 */
	public static Image loadImage(String path) {
        Image img = null;
        path = new StringBuffer().append("/image/").append(path).append(".png").toString();
        try {
            img = Image.createImage(path);
        }
        catch (Exception e) {
            System.out.println(new StringBuffer().append("Exception in creating Image ").append(path).toString());
            System.out.println(new StringBuffer().append("Exception is ").append(e.toString()).toString());
        }
        return img;
	}

    /**
     * Stores the MIDlet, creates the text loader and a record store, registers this canvas with
     * SoundManager, records the screen size and loads every image. It returns false only if
     * something other than an image load throws, because loadImage catches its own failures.
     */
    private boolean loadResources(final TTAppMIDlet midlet) {
        try {
            this.appMidlet = midlet;
            this.textLoader = new TextLoader();
            this.recordStore = new RecordStorage();
            SoundManager.getInstance().setCanvas(this);
            this.screenWidth = this.getWidth();
            this.screenHeight = this.getHeight();
            this.splashImage = loadImage("splash");
			this.splashScreenImage = loadImage("splash_screen");
			this.menuBackgroundImage = loadImage("menubg");
            this.titleImage = loadImage("title");
            this.buttonImage = loadImage("button");
            this.playImage = loadImage("play");
            this.optionImage = loadImage("option");
            this.helpImage = loadImage("help");
            this.helpTextImage = loadImage("help_text");            
			this.highScoreImage = loadImage("high_score");
            this.aboutUsImage = loadImage("about_us");
            this.exitImage = loadImage("exit");
            this.playSelectImage = loadImage("play_select");
            this.optionSelectImage = loadImage("option_select");
            this.helpSelectImage = loadImage("help_select");
            this.highScoreSelectImage = loadImage("high_score_select");
            this.aboutUsSelectImage = loadImage("about_us_select");
            this.exitSelectImage = loadImage("exit_select");
            this.tabSubmenuImage = loadImage("tab_submenu");
            this.tabOptionImage = loadImage("tab_option");
            this.nameImage = loadImage("name");
            this.soundImage = loadImage("sound");
            this.soundOnImage = loadImage("sound_on");
            this.soundOffImage = loadImage("sound_off");
            this.yesImage = loadImage("yes");
			this.noImage = loadImage("no");
            this.backImage = loadImage("back");
			this.pauseImage = loadImage("pause");
			this.back1Image = loadImage("back1");
			this.yes1Image = loadImage("yes1");
			this.no1Image = loadImage("no1");
			this.pause1Image = loadImage("pause1");
			this.lockImage = loadImage("lock");
			this.exitTextImage = loadImage("exit_text");
			this.exitMenuTextImage = loadImage("exit_menu_text");
            this.oviImage = loadImage("ovi");
            this.oviAltImage = loadImage("ovi1");
            // Slot order here fixes which title each paint case draws; see the field comment on
            // menuImages.
            this.menuImages = new Image[8];
            this.menuImages[0] = loadImage("options_1");
            this.menuImages[1] = loadImage("exit1");
            this.menuImages[2] = loadImage("high score-1");
            this.menuImages[3] = loadImage("aboutus_1");
            this.menuImages[4] = loadImage("leavegame1");
            this.menuImages[5] = loadImage("help_1");
			this.menuImages[6] = loadImage("restarttitle");
			this.menuImages[7] = loadImage("more games");
			this.moreGameInfoImage = loadImage("more gameinfo");
			this.restartInfoImage = loadImage("restart_info");
            // Appends the MIDlet-Version property to "Version ". If the property is absent,
            // StringBuffer appends the text null.
            this.versionText = new StringBuffer().append(this.versionText).append(this.appMidlet.getAppProperty("MIDlet-Version")).toString();
            return true;
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
    
    /**
     * Changing state redraws at once through requestRedraw. Both the loop thread and the event
     * handlers call this.
     */
    public final void setState(final byte val) {
        this.state = val;
        this.requestRedraw();
    }
    
    /**
     * Also redraws, although previousState only affects input, not what paint draws.
     */
    private void setPreviousState(final byte val) {
        this.previousState = val;
        this.requestRedraw();
    }
	
	/**
	 * Draws one screen per state. Anchor 3 centers an image on the point, 17 is horizontal center
	 * and top, 20 is left and top, 33 is horizontal center and bottom, 36 is left and bottom, and
	 * 40 is right and bottom.
	 */
	public final void paint(final Graphics g) {
		switch (this.state) {
		case 0: {
			if (this.splashImage != null) {
				g.drawImage(this.splashImage, this.screenWidth / 2, this.screenHeight / 2, 3);
				break;
			}
			break;
		}

		// The version string is anchored right and bottom, GameConfig.versionMargin pixels in from
		// the right edge, in white (16777215 is 0xFFFFFF).
		case 1: {
			if (this.splashScreenImage != null) {
				g.drawImage(this.splashScreenImage, this.screenWidth / 2, this.screenHeight / 2, 3);
			}
			g.setColor(16777215);
			g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
			g.drawString(this.versionText, this.screenWidth - GameConfig.versionMargin, this.screenHeight, 40);
			break;
		}

		// Six buttons are drawn at y = 124 + 50 * i, giving 124, 174, 224, 274, 324 and 374. Play,
		// options, help, high score, about and exit take those rows in order, each drawn with its
		// select image while its pressed flag is set.
		case 2: {
			this.drawBackground(g, 0);
			if (this.titleImage != null) {
				g.drawImage(this.titleImage, this.screenWidth >> 1, 0, 17);
			}
			if (this.buttonImage != null) {
				for (int i = 0; i < 6; ++i) {
					g.drawImage(this.buttonImage, this.screenWidth >> 1, 124 + i * 50, 3);
				}
			}
			if (this.playPressed) {
				if (this.playSelectImage != null) {
					g.drawImage(this.playSelectImage, this.screenWidth >> 1, 124, 3);
				}
			}
			else if (this.playImage != null) {
				g.drawImage(this.playImage, this.screenWidth >> 1, 124, 3);
			}
			if (this.optionPressed) {
				if (this.optionSelectImage != null) {
					g.drawImage(this.optionSelectImage, this.screenWidth >> 1, 174, 3);
				}
			}
			else if (this.optionImage != null) {
				g.drawImage(this.optionImage, this.screenWidth >> 1, 174, 3);
			}
			if (this.helpPressed) {
				if (this.helpSelectImage != null) {
					g.drawImage(this.helpSelectImage, this.screenWidth >> 1, 224, 3);
				}
			}
			else if (this.helpImage != null) {
				g.drawImage(this.helpImage, this.screenWidth >> 1, 224, 3);
			}
			if (this.aboutPressed) {
				if (this.aboutUsSelectImage != null) {
					g.drawImage(this.aboutUsSelectImage, this.screenWidth >> 1, 324, 3);
				}
			}
			else if (this.aboutUsImage != null) {
				g.drawImage(this.aboutUsImage, this.screenWidth >> 1, 324, 3);
			}
			if (this.highScorePressed) {
				if (this.highScoreSelectImage != null) {
					g.drawImage(this.highScoreSelectImage, this.screenWidth >> 1, 274, 3);
				}
			}
			else if (this.highScoreImage != null) {
				g.drawImage(this.highScoreImage, this.screenWidth >> 1, 274, 3);
			}
			if (this.exitPressed) {
				if (this.exitSelectImage != null) {
					g.drawImage(this.exitSelectImage, this.screenWidth >> 1, 374, 3);
				}
			}
			else if (this.exitImage != null) {
				g.drawImage(this.exitImage, this.screenWidth >> 1, 374, 3);
			}
			break;
		}

		case 3: {
			if (this.gameModel != null) {
				this.gameModel.paint(g);
				break;
			}
			break;
		}

		// The sound-on image sits at y 147 and the sound-off image at 179, matching the two touch
		// boxes in pointerPressed (y 145 to 175 and 180 to 205). Only the image for the current
		// setting is drawn.
		case 4: {
			this.drawBackground(g, 1);
			if (this.menuImages[0] != null && this.soundImage != null) {
				g.drawImage(this.soundImage, this.screenWidth >> 1, (this.screenHeight >> 1) + 20, 33);
				g.drawImage(this.menuImages[0], this.screenWidth >> 1, 70, 3);
			}
			if (SoundManager.getInstance().isEnabled()) {
				if (this.soundOnImage != null) {
					g.drawImage(this.soundOnImage, this.screenWidth / 2 - 1 + 49, 147, 17);
				}
			}
			else if (this.soundOffImage != null) {
				g.drawImage(this.soundOffImage, this.screenWidth / 2 - 1 + 49, 179, 17);
			}
			if (this.buttonImage != null) {
				g.drawImage(this.buttonImage, this.screenWidth / 2, 250, 17);
			}
			// The more-games button swaps to its alternate image while leftPressed is set, which
			// pointerPressed does for a touch on this button in state 4.
			if (this.oviImage != null) {
			    if(!this.leftPressed)
			    {
				g.drawImage(this.oviImage, this.screenWidth / 2, 250, 17);
			    }
			    else
			    {
				g.drawImage(this.oviAltImage, this.screenWidth / 2, 250, 17);			    
			    }
			}
			// Arguments (0, 2) draw only the back key.
			this.drawSoftKeys(g, 0, 2);
			break;
		}

		case 5: {
			if (this.helpTextImage != null) {
				g.drawImage(this.helpTextImage, this.screenWidth / 2, this.screenHeight / 2, 3);
			}
			if (this.menuImages[5] != null) {
				g.drawImage(this.menuImages[5], this.screenWidth >> 1, 30, 3);
			}
			g.setClip(0, 70, this.screenWidth, this.screenHeight - 140);
			g.setClip(0, 0, this.screenWidth, this.screenHeight);
			this.drawSoftKeys(g, 0, 2);
			break;
		}

		// Rows sit at y = 35 * (i + 3) + 50, e.g. 155 for i = 0 and 190 for i = 1. Names are
		// left-aligned at x 30 and scores centered at x 180. The loop runs to highScores.length
		// but indexes the name and text arrays too, so they need at least as many entries.
		case 6: {
			this.drawBackground(g, 1);
			if (this.menuImages[2] != null && this.nameImage != null) {
				g.drawImage(this.menuImages[2], this.screenWidth >> 1, 70, 3);
				g.drawImage(this.nameImage, this.screenWidth >> 1, 120, 3);
			}
			g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
			g.setColor(16777215);
			for (int i = 0; i < GameScreen.highScores.length; ++i) {
				// An empty name is replaced by "????" in the shared GameScreen array itself, not
				// only on screen.
				if (GameScreen.highScoreNames[i].equals("")) {
					GameScreen.highScoreNames[i] = "????";
				}
				g.drawString(GameScreen.highScoreNames[i], 30, 35 * (i + 3) + 50, 20);
				g.drawString(new StringBuffer().append(GameScreen.highScoreTexts[i]).append("").toString(), 180, 35 * (i + 3) + 50, 17);
			}
			this.drawSoftKeys(g, 0, 2);
			break;
		}

		case 7: {
			this.drawAboutText(g);
			break;
		}

		// Arguments (1, 1) draw yes and no. The prompt text depends on leavingGame.
		case 8: {
			this.drawBackground(g, 1);
			if (!this.leavingGame) {
				if (this.exitTextImage != null) {
					g.drawImage(this.exitTextImage, this.screenWidth >> 1, this.screenHeight >> 1, 3);
				}
				if (this.menuImages[1] != null) {
					g.drawImage(this.menuImages[1], this.screenWidth >> 1, 70, 3);
				}
			}
			else {
				if (this.menuImages[4] != null) {
					g.drawImage(this.menuImages[4], this.screenWidth >> 1, 70, 3);
				}
				if (this.exitMenuTextImage != null) {
					g.drawImage(this.exitMenuTextImage, this.screenWidth >> 1, this.screenHeight >> 1, 3);
				}
			}
			this.drawSoftKeys(g, 1, 1);
			break;
		}

		case 9: {
			this.drawPauseMenu(g);
			break;
		}
		
		case 10:{
			this.drawBackground(g, 1);
			if (this.menuImages[7] != null) {
				g.drawImage(this.menuImages[7], this.screenWidth >> 1, 70, 3);
			}
			if (this.moreGameInfoImage != null) {
				g.drawImage(this.moreGameInfoImage, this.screenWidth >> 1, this.screenHeight >> 1, 3);
			}
			this.drawSoftKeys(g, 1, 1);
			break;
		}
		
		case 11:{
			this.drawBackground(g, 1);
			if (this.menuImages[6] != null) {
				g.drawImage(this.menuImages[6], this.screenWidth >> 1, 70, 3);
			}
			if (this.restartInfoImage != null) {
				g.drawImage(this.restartInfoImage, this.screenWidth >> 1, this.screenHeight >> 1, 3);
			}
			this.drawSoftKeys(g, 1, 1);
			break;
		}
		
		case 12:{
			this.drawBackground(g, 1);
			if (this.menuImages[4] != null) {
				g.drawImage(this.menuImages[4], this.screenWidth >> 1, 70, 3);
			}
			if (this.exitMenuTextImage != null) {
				g.drawImage(this.exitMenuTextImage, this.screenWidth >> 1, this.screenHeight >> 1, 3);
			}
			this.drawSoftKeys(g, 1, 1);
		}
		}
	}
    
    private void drawAboutText(final Graphics g) {
        this.drawBackground(g, 1);
        if (this.menuImages[3] != null) {
            g.drawImage(this.menuImages[3], this.screenWidth >> 1, 70, 3);
        }
        final int length = this.aboutText.length;
        g.setColor(16777215);
        g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
        g.drawString(this.aboutText[0], this.screenWidth / 2, 90, 17);
        for (int i = 1; i < length - 1; ++i) {
            if (i == 1) {
                g.drawString(TextStrings.aboutLine, this.screenWidth / 2, 95 + i * 35, 17);
            }
            else {
                g.drawString(this.aboutText[i], this.screenWidth / 2, 55 + i * 25, 17);
            }
        }
        this.drawSoftKeys(g, 0, 2);
    }
    
    /**
     * Four buttons sit at y = 90 + 67 * i (90, 157, 224, 291), with continue, options, help and
     * main menu labels at 90, 155, 225 and 290. The labels are drawn without null checks, and
     * continue and main menu come from the game screen, so those images must be loaded before
     * state 9 is shown. exitPressed highlights the main-menu entry.
     */
    private void drawPauseMenu(final Graphics g) {
        this.drawBackground(g, 1);
        if (this.buttonImage != null) {
            for (int i = 0; i < 4; ++i) {
                g.drawImage(this.buttonImage, this.screenWidth >> 1, 90 + i * 67, 3);
            }
        }
        if (this.playPressed) {
            g.drawImage(this.gameModel.continueSelectImage, this.screenWidth >> 1, 90, 3);
        }
        else {
            g.drawImage(this.gameModel.continueImage, this.screenWidth >> 1, 90, 3);
        }
        if (this.optionPressed) {
            g.drawImage(this.optionSelectImage, this.screenWidth >> 1, 155, 3);
        }
        else {
            g.drawImage(this.optionImage, this.screenWidth >> 1, 155, 3);
        }
        if (this.helpPressed) {
            g.drawImage(this.helpSelectImage, this.screenWidth >> 1, 225, 3);
        }
        else {
            g.drawImage(this.helpImage, this.screenWidth >> 1, 225, 3);
        }
        if (!this.exitPressed) {
            g.drawImage(this.gameModel.mainMenuImage, this.screenWidth >> 1, 290, 3);
        }
        else {
            g.drawImage(this.gameModel.mainMenuSelectImage, this.screenWidth >> 1, 290, 3);
        }
    }
    
    /**
     * tab 1 adds the submenu tab 10 pixels above center, 2 adds the option tab, and any other
     * value draws only the background.
     */
    public final void drawBackground(final Graphics g, final int tab) {
		if (this.menuBackgroundImage != null) {
			g.drawImage(this.menuBackgroundImage, this.screenWidth >> 1, this.screenHeight >> 1, 3);
		}
        if (tab == 1 && this.tabSubmenuImage != null) {
            g.drawImage(this.tabSubmenuImage, this.screenWidth >> 1, (this.screenHeight >> 1) - 10, 3);
        }
        else if (tab == 2 && this.tabOptionImage != null) {
            g.drawImage(this.tabOptionImage, this.screenWidth >> 1, this.screenHeight >> 1, 3);
        }
    }
    
    /**
     * serviceRepaints waits until the requested paint has run, so a caller that changes state sees
     * the new screen drawn before it goes on.
     */
    public final void requestRedraw() {
        this.repaint();
        this.serviceRepaints();
    }
    
    /**
     * Runs until running is false. Each pass ticks the game's frame timer first, even when paused;
     * only the splash, game, options and help states have loop work.
     */
    public final void run() {
        while (this.running) {
            this.gameModel.frameTimer.tick();
            if (this.paused) {
                continue;
            }
            switch (this.state) {
			// Waits GameConfig.delayMillis and moves to the timed splash. If the sleep is
			// interrupted, the exception is swallowed and state 0 tries again on the next pass.
			case 0: {
				try {
					Thread.sleep(GameConfig.delayMillis);
					this.setState((byte)1);
				}
				catch (Exception ex3) {
				}
				break;
			}

            // Counts passes until maxCounter, then starts the music if enabled, opens the main
            // menu and drops both splash images. They are never reloaded, and paint checks them
            // for null.
            case 1: {
                try {
                    if (this.timer < GameConfig.maxCounter) {
                        ++this.timer;
                    }
                    else {
                        if (SoundManager.getInstance().isEnabled()) {
                            SoundManager.getInstance().play();
                        }
                        this.setState((byte)2);
                        this.splashScreenImage = null;
                        this.splashImage = null;
                    }
                }
                catch (Exception ex5) {}
                break;
            }

            // The game advances only while its own state is 1. Other game states stay frozen under
            // canvas state 3.
            case 3: {
                if (this.gameModel != null && this.gameModel.state == 1) {
                    this.gameModel.update();
                    break;
                }
                break;
            }

            // The sound is toggled here on the loop thread, not in the touch handler. Either way
            // the new setting is saved and the screen redrawn.
            case 4: {
                if (this.soundToggled) {
                    SoundManager.getInstance().toggle();
                    if (SoundManager.getInstance().isEnabled()) {
                        SoundManager.getInstance().play();
						this.saveSound();
                    }
                    else {
                        SoundManager.getInstance().stop();
						this.saveSound();
                    }
                    this.soundToggled = false;
                    this.requestRedraw();
                    break;
                }
                break;
            }

            // Scrolls 2 pixels every 50 ms until scrollY reaches -(helpTextHeight - 200), then
            // wraps to 200. With a 600-pixel help image the bound is -400. With the default -1 the
            // bound is 201, so a start of 100 jumps to 200 and stays there.
            case 5: {
                try {
                    if (this.scrollY > -(this.helpTextHeight - 200)) {
                        this.scrollY -= 2;
                    }
                    else {
                        this.scrollY = 200;
                    }
                    Thread.sleep(50L);
                    this.requestRedraw();
                }
                catch (Exception ex) {}
                break;
            }
            }
        }
    }

    /**
     * Held keys repeat the same handling as a fresh press.
     */
    @Override
    protected final void keyRepeated(final int keyCode) {
        this.keyPressed(keyCode);
    }
    
    public final void keyPressed(final int keyCode) {
        // Touch releases also send KEY_NUM5 to select.
        int gameAction;
        if (!this.initialized) {
            return;
        }
        gameAction = this.getGameAction(keyCode);
        switch (this.state) {
        // Any key ends the splash by setting the counter to its maximum; the loop thread makes the
        // switch to the main menu. State 0 ignores keys.
        case 1: {
            this.timer = GameConfig.maxCounter;
            return;
        }

        // Only FIRE or KEY_NUM5 acts here, on the selectedIndex a touch chose. Every choice then
        // records 2 as previousState so back returns to the main menu.
        case 2: {
            if (gameAction == Canvas.FIRE || keyCode == Canvas.KEY_NUM5) {
                switch (this.selectedIndex) {
                    // Play resets the game's scroll, loads its images and puts it in its state 0
                    // before the canvas switches to state 3.
                    case 0: {
                        this.gameModel.scrollY = 0;
                        this.gameModel.loadImages();
                        this.gameModel.setState((byte)0);
                        this.setState((byte)3);
                        break;
                    }
                    case 1: {
                        this.setState((byte)4);
                        break;
                    }

                    // Help from the main menu uses the help image from loadResources and leaves
                    // helpTextHeight as it was.
                    case 2: {
                        this.scrollY = 100;
                        this.setState((byte)5);
                        break;
                    }

                    case 3: {
                        this.setState((byte)6);
                        break;
                    }

                    // About text is loaded before the switch so paint finds it non-null.
                    case 4: {
                        this.aboutText = this.textLoader.loadLines("about");
                        this.setState((byte)7);
                        break;
                    }

                    case 5: {
                        this.leavingGame = false;
                        this.setState((byte)8);
                        break;
                    }
                }
                this.setPreviousState((byte)2);
                return;
            }
            break;
        }

        case 3: {
            this.gameModel.keyPressed(keyCode);
            break;
        }
		
		// Back restores the state options was opened from, then clears previousState to -1.
		case 4: {
			if (keyCode == GameConfig.getSoftRightKey()) {
				this.setState(this.previousState);
				this.setPreviousState((byte)-1);
			}
			break;
		}

        case 8: {
            if (keyCode == GameConfig.getSoftLeftKey() || gameAction == Canvas.FIRE || keyCode == Canvas.KEY_NUM5) {
                if (this.previousState == 9) {
                    // A score at least equal to highScores[4] leads to the game screen in its
                    // state 4 before resetting. highScores needs at least five entries. The game
                    // screen leaves its play state first, so the loop runs no update() on the
                    // world that reset() drops.
                    if (this.gameModel.score >= GameScreen.highScores[4]) {
                        this.gameModel.setState((byte)4);
                        this.setState((byte)3);
                        this.gameModel.reset();
                        return;
                    }
                    // A score below the fifth high score resets the game and goes straight to the
                    // main menu with the first entry selected.
                    this.gameModel.reset();
                    this.setState((byte)2);
                    this.selectedIndex = 0;
                    return;
                }
                else {
                    // From the main menu, confirming exit closes the application.
                    this.appMidlet.exitApp();
                    return;
                }
            }
			else if (keyCode == GameConfig.getSoftRightKey()) {
				this.setState(this.previousState);
				this.setPreviousState((byte)-1);
				return;
			}
            break;
		}

		case 6: {
			if (keyCode == GameConfig.getSoftRightKey()) {
				this.setState(this.previousState);
				this.setPreviousState((byte)-1);
			}
			break;
		}

		// Help and about share back handling. aboutText is cleared in both, and about reloads it
		// each time it opens.
		case 5:
		case 7: {
			if (keyCode == GameConfig.getSoftRightKey()) {
				this.aboutText = null;
				this.setState(this.previousState);
				this.setPreviousState((byte)-1);
			}
			break;
		}
		
		// Confirming asks the platform to open an external page and then exits. If either call
		// throws, the error is printed and the prompt stays.
		case 10: {
			if (keyCode == GameConfig.getSoftLeftKey() || gameAction == Canvas.FIRE || keyCode == Canvas.KEY_NUM5) {
			    try {
			    	this.appMidlet.platformRequest("http://store.ovi.com/publisher/Sample%20Studio/");
					this.appMidlet.exitApp();
			    }catch (Exception e) {
			    	System.out.println("Exception : "+ e.toString());
				}
				return;
			}
			else if (keyCode == GameConfig.getSoftRightKey()) {
				// Back returns to options; previousState still holds where options was opened
				// from, the main menu or the pause menu, for options' own back.
				this.setState((byte)4);
			}
			break;
		}
		
		// Without restartFromResults the restart sets the score to 1000 and clears stars before
		// reset and restartLevel. In both branches the game goes to state 1 and the canvas to 3.
		case 11: {
			if (keyCode == GameConfig.getSoftLeftKey() || gameAction == Canvas.FIRE || keyCode == Canvas.KEY_NUM5) {
				if (this.gameModel.restartFromResults) {
					// With restartFromResults set, restarting removes the last level's score and steps
					// levelNumber back one before reset and restartLevel.
					this.gameModel.score -= this.gameModel.lastLevelScore;
					// Example: a score of 5400 with lastLevelScore 1200 becomes 4200, and
					// levelNumber 8 becomes 7. saveProgress stores only maxUnlockedLevel.
					this.gameModel.starCount = 0;
					this.gameModel.levelNumber--;
					
					this.gameModel.reset();
					this.gameModel.restartLevel();
					this.gameModel.restartFromResults = false;
					this.saveProgress();
					this.gameModel.setState((byte)1);
					this.setState((byte)3);
					this.selectedIndex = 0;
				}
				else {
					this.gameModel.starCount = 0;
					this.gameModel.score = 1000;
					this.gameModel.reset();
					this.gameModel.restartLevel();
					this.gameModel.setState((byte)1);
					this.setState((byte)3);
					this.selectedIndex = 0;
				}
				return;
			}
			else if (keyCode == GameConfig.getSoftRightKey()) {
				// Declining returns to the game and calls refresh with -1.
				this.setState((byte)3);
				this.gameModel.refresh((byte)-1);
			}
			break;
		}
		// Confirming resets the game first. With leaveFromResults set, it advances the level
		// (capped below 25), adds 1000 to the score, saves progress and clears the flag.
		case 12: {
			if (keyCode == GameConfig.getSoftLeftKey() || gameAction == Canvas.FIRE || keyCode == Canvas.KEY_NUM5) {
				this.gameModel.reset();
				
				if (this.gameModel != null && this.gameModel.leaveFromResults) {
					// Level 4 with maxUnlockedLevel 4 becomes 5 and raises the maximum to 5; level
					// 3 with maximum 6 becomes 4 and leaves it at 6. starCount is cleared whenever
					// levelNumber was below 25, whether or not the maximum grew. The 1000 is added
					// even at the cap.
					if (this.gameModel.levelNumber < 25){
					this.gameModel.levelNumber++;
					if (this.gameModel.levelNumber>gameModel.maxUnlockedLevel)
						this.gameModel.maxUnlockedLevel++;
						this.gameModel.starCount = 0;
					}
					this.gameModel.score += 1000;
					this.saveProgress();
					this.gameModel.leaveFromResults = false;
				}
				
				// Stopping and then playing restarts the menu music from its start.
				if (SoundManager.getInstance().isEnabled())
				    {
					SoundManager.getInstance().stop();
					SoundManager.getInstance().play();
				    }
				this.selectedIndex = 0;
				this.setState((byte)2);
				this.gameModel.setState((byte)-1);
				return;
			}
			else if (keyCode == GameConfig.getSoftRightKey()) {
				this.setState((byte)3);
				this.gameModel.refresh((byte)-1);
			}
			break;
		}		
        // FIRE or KEY_NUM5 opens the chosen pause entry and records 9 as previousState, so back
        // from options, help or the leave prompt returns to the pause menu.
        case 9: {
			if (gameAction == Canvas.FIRE || keyCode == Canvas.KEY_NUM5) {
				switch (this.selectedIndex) {
				case 0:{
					this.setState((byte)3);
					break;
				}
				case 1:{
					this.setState((byte)4);
				    break;
				}
				// Help from the pause menu reloads help_text and measures its height, so the state
				// 5 loop scrolls over the real image height.
				case 2:{
					this.scrollY = 100;
					this.helpTextImage = loadImage("help_text");
					this.helpTextHeight = this.helpTextImage.getHeight();
				    this.setState((byte)5);
				    break;
				}
				case 3:{
					this.leavingGame = true;
				    this.setState((byte)8);
				    break;
				}
        	}  
				this.setPreviousState((byte)9);
        	    return;
			} 
			// UP and DOWN wrap around the four entries: 0 up gives -1, which becomes 3, and 3 down
			// gives 4, which becomes 0.
			if (gameAction == Canvas.UP || gameAction == Canvas.DOWN)
			{
				// the pause menu has four entries
				final int length = 4;
				this.selectedIndex = ((gameAction == Canvas.UP) ? (this.selectedIndex - 1) : ((gameAction == Canvas.DOWN) ? (this.selectedIndex + 1) : 0));
                if (this.selectedIndex < 0) {
                    this.selectedIndex = length - 1;
                }
                else if (this.selectedIndex == length) {
                    this.selectedIndex = 0;
                }
				this.requestRedraw();
				return;
			}
            break;
        }

        
		}
	}
    
	/**
	 * leftKey 1 draws yes, plus no when rightKey is 1. Otherwise rightKey 2 draws back, and
	 * leftKey 2 draws pause. Each switches to its pressed image while the matching pointer flag
	 * is set.
	 */
	public final void drawSoftKeys(final Graphics g, final int leftKey, int rightKey) {
		// Yes is anchored left and bottom at x 10, 55 pixels above the bottom; no is anchored
		// right and bottom 10 pixels in from the right edge.
		if (leftKey == 1) {
			if (this.yesImage != null) {
				if (!this.leftPressed)
				{
				g.drawImage(this.yesImage, 10, this.screenHeight - 55, 36);
				}
				else
				{
				g.drawImage(this.yes1Image, 10, this.screenHeight - 55, 36);
				}
			}
			if (this.noImage != null && rightKey == 1) {
				if (!this.rightPressed)
				{
				g.drawImage(this.noImage, this.screenWidth - 10, this.screenHeight - 55, 40);
				}
				else
				{
				g.drawImage(this.no1Image, this.screenWidth - 10, this.screenHeight - 55, 40);			    
				}
			}
		}
		else if (rightKey == 2) {
			if (this.backImage != null) {
				if (!this.rightPressed)
				{
				g.drawImage(this.backImage, this.screenWidth +3, this.screenHeight +2, 40);
				}
				else
				{
				g.drawImage(this.back1Image, this.screenWidth +3, this.screenHeight +2, 40);				    
				}
			}
		}
		else if (leftKey == 2 ) {
			if (this.pauseImage != null) {
				if (!this.leftPressed)
				{
				g.drawImage(this.pauseImage, -3, this.screenHeight +2, 36);
				}
				else
				{
				g.drawImage(this.pause1Image, -3, this.screenHeight +2, 36);					
				}
			}			
		}
	}
    
    /**
     * Works with absolute coordinates. Soft-key zones depend on state: most states use y above 350
     * with x below 55 for left and above 185 for right. Prompt states 8, 10, 11 and 12 use the
     * band y 300 to 350, with x 10 to 55 for left and 185 to 225 for right.
     */
    @Override
    protected final void pointerPressed(final int x, final int y) {
        final int absValue_x = Math.abs(x);
        final int absValue_y = Math.abs(y);
        lastPointerY = absValue_y;

        if ((this.state!=8) && (this.state!=10)  && (this.state!=11)  && (this.state!=12) )
        {
            if (absValue_y > 350) {
                if (absValue_x < 55) {
				    System.out.println("l");
					leftPressed = true;
				}
                else if (absValue_x > 185) {
                    System.out.println("R");
					rightPressed = true;
				}
            }
        }
        else 
        {
            if (absValue_y > 300 && absValue_y < 350) {
                if (absValue_x > 10 && absValue_x < 55) {
					leftPressed = true;
                }
                else if (absValue_x > 185 && absValue_x < 225) {
					rightPressed = true;
                }
            }
        }
        System.out.println(new StringBuffer().append("x= ").append(absValue_x).append(" y= ").append(absValue_y).toString());
        // Hit boxes are sized from the button image, which is read without a null check, so it
        // must have loaded for any touch to work.
        final int width = this.buttonImage.getWidth();
        final int height = this.buttonImage.getHeight();
        switch (this.state) {
        	case 1: {
				this.timer = GameConfig.maxCounter;
				break;
			}
			// A press in column x 35 to width + 28 picks a row from its y range. Rows are tested
			// top to bottom, so where two ranges overlap the earlier row wins. With a 60-pixel
			// button, play spans y 103 to 154.
			case 2: {
				if (absValue_x > 35 && absValue_x < width + 28) {
					if (absValue_y > 102 && absValue_y < height + 95) {
						this.playPressed = true;
						this.selectedIndex = 0;
					} else if (absValue_y > 152 && absValue_y < height + 145) {
						this.optionPressed = true;
						this.selectedIndex = 1;
					} else if (absValue_y > 200 && absValue_y < height + 195) {
						this.helpPressed = true;
						this.selectedIndex = 2;
					} else if (absValue_y > 251 && absValue_y < height + 245) {
						this.highScorePressed = true;
						this.selectedIndex = 3;
					} else if (absValue_y > 302 && absValue_y < height + 295) {
						this.aboutPressed = true;
						this.selectedIndex = 4;
					} else if (absValue_y > 355 && absValue_y < height + 345) {
						this.exitPressed = true;
						this.selectedIndex = 5;
					}
				}
				break;
			}
			case 3: {
				this.gameModel.pointerPressed(absValue_x, absValue_y);
				break;
			}
			// Either sound box sets soundToggled, and the loop thread acts on it. The lower box
			// sets leftPressed for the more-games button, which paint then highlights.
			case 4: {
				if (absValue_x < 180 && absValue_x > 155 && absValue_y < 175 && absValue_y > 145) {
					soundToggled = true;
				}
				if (absValue_x < 180 && absValue_x > 155 && absValue_y < 205 && absValue_y > 180) {
					soundToggled = true;
				}
				if (absValue_x < 223 && absValue_x > 32 && absValue_y < 295 && absValue_y > 245) {
					leftPressed = true;
				}
				break;
			}
			// Pause rows cover y 70 to 110, 135 to 175, 210 to 250 and 275 to 315 inside x 55 to
			// 185, matching the entries drawn in drawPauseMenu.
			case 9: {
				if (absValue_x > 55 && absValue_x < 185) {
					if (absValue_y > 70 && absValue_y <110) {
						this.selectedIndex = 0;
						this.playPressed = true;
					} else if (absValue_y > 135 && absValue_y < 175) {
						this.selectedIndex = 1;
						this.optionPressed = true;
					} else if (absValue_y > 210 && absValue_y < 250) {
						this.selectedIndex = 2;
						this.helpPressed = true;
					} else if (absValue_y > 275 && absValue_y < 315) {
						this.selectedIndex = 3;
						this.exitPressed = true;
					}
				}
				break;
			}

		}
        this.requestRedraw();
        // The press y seeds dragY, which pointerDragged uses as the previous drag
        // position; release resets it to -1.
        gameModel.dragY = absValue_y;
    }
    

	/**
	 * Releases in a soft-key zone go to keyPressed as soft-key codes; a right release also clears
	 * the game's showLockedMessage first. State-specific handling follows, then all highlight
	 * flags are cleared.
	 */
	@Override
	protected final void pointerReleased(final int x, final int y) {
        final int absValue_x = Math.abs(x);
        final int absValue_y = Math.abs(y);
        
        if ((this.state!=8)  && (this.state!=10)  && (this.state!=11)  && (this.state!=12) )
        {
        if (absValue_y > 350) {
            if (absValue_x < 55) {
                this.keyPressed(GameConfig.getSoftLeftKey());
            }
            else if (absValue_x > 185) {
				gameModel.showLockedMessage = false;
                this.keyPressed(GameConfig.getSoftRightKey());
            }
        }
        }
        else 
        {
            if (absValue_y > 300 && absValue_y < 350) {
                if (absValue_x > 10 && absValue_x < 55) {
                    this.keyPressed(GameConfig.getSoftLeftKey());
                }
                else if (absValue_x > 185 && absValue_x < 225) {
					gameModel.showLockedMessage = false;
                    this.keyPressed(GameConfig.getSoftRightKey());
                }
            }
        }
		final int width = this.buttonImage.getWidth();
		final int height = this.buttonImage.getHeight();
        
        switch (this.state) {
        case 1: {
			this.timer = GameConfig.maxCounter;
			break;
		}
		// A row fires KEY_NUM5 only if its pressed flag is still set, so the press and the release
		// must both fall on the same button. keyPressed then uses the selectedIndex the press
		// stored.
		case 2: {
			if (absValue_x > 35 && absValue_x < width + 28) {
				if (absValue_y > 102 && absValue_y < height + 95 && this.playPressed) {
					this.keyPressed(Canvas.KEY_NUM5);
				} else if (absValue_y > 152 && absValue_y < height + 145 && this.optionPressed) {
					this.keyPressed(Canvas.KEY_NUM5);
				} else if (absValue_y > 200 && absValue_y < height + 195 && this.helpPressed) {
					this.keyPressed(Canvas.KEY_NUM5);
				} else if (absValue_y > 251 && absValue_y < height + 245 && this.highScorePressed) {
					this.keyPressed(Canvas.KEY_NUM5);
				} else if (absValue_y > 302 && absValue_y < height + 295 && this.aboutPressed) {
					this.keyPressed(Canvas.KEY_NUM5);
				} else if (absValue_y > 355 && absValue_y < height + 345 && this.exitPressed) {
					this.keyPressed(Canvas.KEY_NUM5);
				}
			}
			break;
		}
		case 3: {
			this.gameModel.pointerReleased(absValue_x, absValue_y);
			break;
		}

		case 4: {
			if (absValue_x < 223 && absValue_x > 32 && absValue_y < 295 && absValue_y > 245) {
				// Releasing in the same box as the press opens the more-games prompt, whose back
				// leads to options.
				this.setState((byte)10);
			}
			break;
		}
		// Pause rows fire without checking a pressed flag. Continue stops the menu music before
		// resuming the game.
		case 9: {
			if (absValue_x > 55 && absValue_x < 185) {
				if (absValue_y > 70 && absValue_y <110) {
					if (SoundManager.getInstance().isEnabled()) {
						SoundManager.getInstance().stop();
					}
					this.keyPressed(Canvas.KEY_NUM5);
				} else if (absValue_y > 135 && absValue_y < 175) {
					this.keyPressed(Canvas.KEY_NUM5);
				} else if (absValue_y > 210 && absValue_y < 250) {
					this.keyPressed(Canvas.KEY_NUM5);
				} else if (absValue_y > 275 && absValue_y < 315) {
					this.keyPressed(Canvas.KEY_NUM5);
				}
			}
			break;
		} 

		}
  
            // Flags are cleared only after dispatch, because the state 2 checks above read them.
            this.playPressed=false;
            this.aboutPressed=false;
            this.exitPressed=false;
            this.helpPressed=false;
            this.optionPressed=false;
            this.playPressed=false;
            this.highScorePressed=false;
			this.rightPressed=false;
			this.leftPressed=false;
		
		
        this.lastPointerY = absValue_y;
        // Clears the game's input block that pointerDragged sets, whether or not a drag happened.
        gameModel.inputBlocked = false;
        gameModel.dragY = -1;
			this.requestRedraw();
	}
	
	/**
	 * In game state 0, moves more than 10 pixels away from the last press or release, with y 20
	 * pixels clear of each screen edge, scroll the game's 800-pixel content. In game state 1 the
	 * raw coordinates go to the game's pointerMoved.
	 */
	@Override
	protected final void pointerDragged(final int x, final int y) {
		if (this.gameModel.getState() == 0) {
			if (y > 20 && y < this.screenHeight - 20) {
				if (Math.abs(this.lastPointerY - y) > 10) {
					// Scrolling happens only on screens shorter than 800. Example: height 400,
					// dragY 300 and y 250 add 50 to scrollY, which is clamped to the range 0 to
					// 400.
					if (800 > this.getHeight()) {
						this.gameModel.scrollY += this.gameModel.dragY - y;
						if (this.gameModel.scrollY < 0) {
							this.gameModel.scrollY = 0;
						} else if (this.gameModel.scrollY + this.getHeight() > 800) {
							this.gameModel.scrollY = 800 - this.getHeight();
						}
					}
					this.gameModel.inputBlocked = true;
					this.gameModel.dragY = y;
				}
			}
		} else if (this.gameModel.getState() == 1) {
			this.gameModel.pointerMoved(x, y);
		}

		// Unlike requestRedraw, this queues a repaint without waiting for it.
		this.repaint();
	}
    
    /**
     * On resume, music restarts only if it is enabled, the canvas is past the splash and the game
     * is not in state 2, 3 or 5. paused is cleared either way so the loop continues.
     */
    public final void showNotify() {
        if (this.paused) {
            if (this.gameModel.getState() != 3 && this.gameModel.getState() != 2 && this.gameModel.getState() != 5 && this.state != 1 && this.state != 0) {
                if (SoundManager.getInstance().isEnabled()) {
                    SoundManager.getInstance().play();
                }
            }
            this.paused = false;
        }
    }
    
    /**
     * Runs only once per pause: it stops the music and, if a level is being played, switches to
     * the pause menu so resuming shows it instead of live play. selectedIndex keeps its last
     * value.
     */
    public final void hideNotify() {
        if (!this.paused) {
            this.paused = true;
            if (SoundManager.getInstance().isEnabled()) {
                SoundManager.getInstance().stop();
            }
            if (this.state == 3 && this.gameModel.getState() == 1) {
                this.setState((byte)9);
            }
        }
    }

	/**
	 * Writes maxUnlockedLevel as text into record 1, but only if the store already has a record,
	 * which the constructor makes sure of.
	 */
	public final void saveProgress() {

        System.out.println(new StringBuffer().append("update--").append(gameModel.maxUnlockedLevel).toString());
        this.recordStore = new RecordStorage();
        this.recordStore.open("levels_Unlocked");
        if (this.recordStore.hasRecord()) {
            this.recordStore.setRecord(1, new StringBuffer().append("").append(gameModel.maxUnlockedLevel).toString());
        }
        this.recordStore.close();
        this.recordStore = null;
        System.gc();
        Thread.yield();
	}

	/**
	 * Writes "true" or "false" into record 1 without checking for it first; the constructor has
	 * added that record before any toggle can run.
	 */
	private void saveSound() {
        this.recordStore = new RecordStorage();
        this.recordStore.open("Sound_Data");
        this.recordStore.setRecord(1, new StringBuffer().append("").append(SoundManager.getInstance().isEnabled()).toString());
        this.recordStore.close();
        this.recordStore = null;
        System.gc();
        Thread.yield();
	}
}
