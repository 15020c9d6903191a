/*
 * Runs a physics level game on a MIDP canvas through one byte state: 0 is a scrollable grid of 25
 * levels, 1 is play, 2 is results, 3 is a loss, 4 is high-score name entry and 5 is the final
 * screen, while -1 matches no case and so draws and handles nothing here. paint, keyPressed and
 * the pointer methods branch on that state, and update advances play only while it is 1. loadLevel
 * reads a level file, setupWorld sorts its bodies into ball, launcher, obstacles, stars, goal and
 * electrodes, and a Segment constraint joins the ball to the launcher until a touch re-hangs the
 * ball from an obstacle. In update the world steps after tests against stars, goal, electrodes and
 * the floor, which raise the score, save star counts and choose the next screen. reset must
 * precede restartLevel on a replay, since reset empties the world and nulls the obstacle list and
 * most images that restartLevel loads again.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen
{
    /**
     * Owning canvas; it supplies the background and soft-key drawing, the shared button image, the
     * press flags, selectedIndex and its own outer state, which several handlers switch.
     */
    private MainMenuCanvas gameCanvas;
    /**
     * One storage helper reused for several stores; each use opens a store by name and closes it
     * before the next store is opened, so only one is open at a time.
     */
    private RecordStorage recordStorage;
    
    /**
     * Supplies the milliseconds added to electrodeTimer at the end of each play tick.
     */
    public FrameTimer frameTimer;
    /**
     * Selects the screen; -1 is set in the constructor and whenever control is handed back to the
     * canvas, and no switch here has a case for it.
     */
    public byte state;
    private Image levelTabImage;
    private Image levelSelectImage;
    private Image brownStarImage;
    private Image yellowStarImage;
    private Image levelLockedImage;
    private Image alphaImage;
    private Image congratsImage;
    private Image goodJobImage;
    private Image notBadImage;
    private Image greatImage;
    private Image youMadeItImage;
    private Image pointsImage;
    private Image youLostImage;
    private Image nextImage;
    private Image nextSelectImage;
    private Image restartImage;
    private Image restartSelectImage;
    public Image continueImage;
    public Image continueSelectImage;
    public Image mainMenuImage;
    public Image mainMenuSelectImage;
    private Image electrodeBottomImage;
    private Image electrodeUpImage;
    private Image electrodeBottomAltImage;
    private Image electrodeUpAltImage;
    /**
     * Milliseconds accumulated since type-1 electrodes were last switched; update toggles them
     * once this passes 5000 and then sets it back to 0.
     */
    private long electrodeTimer;
    private int frameCounter;
    /**
     * Running total over levels played in a row; it is zeroed when a level is started by tapping
     * the grid, and it is compared with highScores[4] to decide whether name entry is offered.
     */
    public int score;
    /**
     * Top five scores, highest first, so index 4 is the lowest entry; highScoreNames runs in
     * parallel by index and highScoreTexts holds the same scores as strings for the score store.
     */
    public static int highScores[];
    public static String highScoreNames[];
    public static String highScoreTexts[];
    /**
     * Scratch array for whatever the last getRecords call returned.
     */
    private String[] records;
    /**
     * Tile centres of the level grid: three columns by nine rows give 27 slots, of which the first
     * 25 in row-major order are drawn and hit-tested.
     */
    private int[] columnX;
    private int[] rowY;
    /**
     * While true, both pointer handlers ignore touches on the level grid.
     */
    public boolean inputBlocked;
    /**
     * Scroll offset subtracted from each row centre both when drawing and when hit-testing, which
     * keeps the drawn tiles and their touch areas in line.
     */
    public int scrollY;
    public int dragY;
    /**
     * Level being played, 1 to 25; it picks the level file and the star record, and from 13 upward
     * it also enables electrodes.
     */
    public int levelNumber;
    /**
     * Highest level that may be started; tiles above it get a lock, and selecting one raises
     * showLockedMessage instead of loading.
     */
    public int maxUnlockedLevel;
    public boolean showLockedMessage;
    /**
     * Counts paint steps while the locked message shows; paint clears both once this passes 250.
     */
    private int lockedMessageTicks;
    private Tether starCollision;
    private Tether goalCollision;
    private Tether electrodeCollision;
    /**
     * Stars collected in the current attempt; paintResults lays out at most five.
     */
    public int starCount;
    /**
     * Saved star count per level at index level-1, filled from the star store and read when
     * drawing the grid.
     */
    private int[] levelStars;
    /**
     * Start and end points of a Segment in the world, copied at the start of each play tick;
     * pointerMoved uses them as the box a swipe must cross.
     */
    private int startX;
    private int startY;
    private int endX;
    private int endY;
    private int pointerY;
    private int pointerX;
    /**
     * Asks update to remove every Segment; set by a swipe over the link, a goal, an electrode hit
     * or a fall, and cleared once a Segment is removed.
     */
    private boolean dropThread;
    /**
     * True after a touch has re-hung the ball from an obstacle; each tick then shortens every
     * Segment by one.
     */
    private boolean hanging;
    /**
     * Whether type-1 electrodes are currently in the world and can therefore shock the ball.
     */
    private boolean electrodesOn;
    private boolean bonusTriggered;
    private int bonusTicks;
    private SceneRenderer physicsWorld;
    private Body[] bodies;
    private Body ball;
    private Body launcher;
    private Body[] stars;
    private Body goal;
    private Body[] electrodes;
    /**
     * Four-point bodies a touch can hang the ball from; reset sets this to null and loadLevel
     * makes a new list.
     */
    private Vector obstacles;
    /**
     * Set just before the results screen hands the canvas state 12 or 11; this class never reads
     * either flag.
     */
    public boolean leaveFromResults;
    public boolean restartFromResults;
    /**
     * Set by an electrode hit; the next play tick turns it into a loss, so the tick with the hit
     * is still stepped and drawn.
     */
    private boolean shockPending;
    /**
     * Points from the last finished level: 1000 plus 1000 per star.
     */
    public int lastLevelScore;
  
    /**
     * Starts idle at state -1 on level 1 with only level 1 unlocked; images are not loaded here,
     * so loadImages must run before the grid is touched, because the grid hit tests read the tab
     * image's size.
     */
    public GameScreen(MainMenuCanvas canvas) {
        this.state = -1;
        this.frameCounter = 0;
        this.score = 0;
        this.columnX = new int[] { 40, 120, 200 };
        this.rowY = new int[] { 130, 200, 270, 340, 410, 490, 560, 630, 700 };
        this.inputBlocked = false;
        this.scrollY = 0;
        this.dragY = -1;
        this.levelNumber = 1;
        this.maxUnlockedLevel = 1;
        this.lockedMessageTicks = 0;
        this.starCount = 0;
        this.levelStars = new int[25];
        this.pointerY = this.pointerX = 0;
        this.dropThread = false;
        this.hanging = false;
        this.electrodesOn = true;
        this.bonusTriggered = false;
        this.bonusTicks = 0;
        this.obstacles = new Vector();
        this.leaveFromResults = false;
        this.restartFromResults = false;
        this.shockPending = false;
        this.lastLevelScore = 0;
        this.gameCanvas = canvas;
        this.recordStorage = new RecordStorage();
        this.frameTimer = new FrameTimer();
        // This runs while starCount is 0, so on a first run every level's star record is seeded
        // with "0".
        this.loadStars();
    }
  
    /**
     * Loads every image; any failure is swallowed, so images after the failing one stay as they
     * were, null on a first load, and paint checks for null before drawing only some of them.
     */
    public final void loadImages() {
        try {
            this.levelTabImage = MainMenuCanvas.loadImage("tab_level");
            this.levelSelectImage = MainMenuCanvas.loadImage("level_select");
            this.levelLockedImage = MainMenuCanvas.loadImage("level_locked");
            this.continueImage = MainMenuCanvas.loadImage("continue");
            this.continueSelectImage = MainMenuCanvas.loadImage("continue_select");
            this.mainMenuImage = MainMenuCanvas.loadImage("main_menu");
            this.mainMenuSelectImage = MainMenuCanvas.loadImage("main_menu_select");
            this.greatImage = MainMenuCanvas.loadImage("great");
            this.goodJobImage = MainMenuCanvas.loadImage("good_job");
            this.youMadeItImage = MainMenuCanvas.loadImage("you_made_it");
            this.notBadImage = MainMenuCanvas.loadImage("not_bad");
            this.pointsImage = MainMenuCanvas.loadImage("points");
            this.nextImage = MainMenuCanvas.loadImage("next");
            this.nextSelectImage = MainMenuCanvas.loadImage("next_select");
            this.restartImage = MainMenuCanvas.loadImage("restart");
            this.restartSelectImage = MainMenuCanvas.loadImage("restart_select");
            this.youLostImage = MainMenuCanvas.loadImage("you_lost");
            this.congratsImage = MainMenuCanvas.loadImage("congrats");
            this.brownStarImage = MainMenuCanvas.loadImage("brown_star");
            this.yellowStarImage = MainMenuCanvas.loadImage("yellow_small_star");
            this.alphaImage = MainMenuCanvas.loadImage("alpha");
            this.electrodeBottomImage = MainMenuCanvas.loadImage("electrode_bottom");
            this.electrodeUpImage = MainMenuCanvas.loadImage("electrode_up");
            this.electrodeBottomAltImage = MainMenuCanvas.loadImage("electrode_bottom1");
            this.electrodeUpAltImage = MainMenuCanvas.loadImage("electrode_up1");
        }
        catch (final Exception ignored) {
        }
    }
  
    private void loadLevel() {
        // The path is built from levelNumber, so level 7 reads "/levels/level7.phy".
        final DataReader reader = new DataReader(new StringBuffer().append("/levels/level").append(this.levelNumber).append(".phy").toString());
        this.physicsWorld = new SceneRenderer(GameBase.readWorld(reader));
        // reset leaves obstacles null, so a new list is made here; otherwise setupWorld appends to
        // the list that is already there.
        this.obstacles = (this.obstacles == null? new Vector(): this.obstacles);
        this.setupWorld(this.physicsWorld);
        // The starting link joins launcher and ball, and it is added only after setupWorld has set
        // both; a touch on an obstacle later removes it along with the launcher.
        final Segment segment = new Segment(this.launcher, this.ball, new Vec2(), new Vec2(), -1);
        this.physicsWorld.addConstraint(segment);
    }
  
    // Sorts the loaded bodies into roles by their number of points.
    private void setupWorld(final SceneRenderer physicsWorld) {
        this.physicsWorld = physicsWorld;
        this.bodies = physicsWorld.getBodies();
        this.stars = new Body[this.bodies.length];
        // The count from this first pass sizes the electrodes array built in the second pass.
        int electrodeCount = 0;
        int index = 0;
        while (index < this.bodies.length) {
            // A movable one-point body becomes the ball and a fixed one the launcher; if a file
            // holds several of either, the last in body order wins, and the same holds for the
            // six-point goal.
            if (this.bodies[index] != null && this.bodies[index].getPoints().length == 1 && this.bodies[index].isMovable()) {
                this.ball = this.bodies[index];
            }
            else {
                if (this.bodies[index] != null && this.bodies[index].getPoints().length == 1 && !this.bodies[index].isMovable()) {
                    this.launcher = this.bodies[index];
                }
                else {
                    // Four-point bodies are collected only while the obstacle list exists, which
                    // loadLevel ensures before calling this.
                    if (this.obstacles != null && this.bodies[index] != null && this.bodies[index].getPoints().length == 4) {
                        this.obstacles.addElement(this.bodies[index]);
                    }
                    else {
                        if (this.bodies[index] != null && this.bodies[index].getPoints().length == 6) {
                            this.goal = this.bodies[index];
                        }
                        else {
                            if (this.bodies[index] != null && this.bodies[index].getPoints().length == 3) {
                                // Three-point bodies are the collectable stars. stars keeps the
                                // same index as bodies, so the unused slots stay null.
                                this.stars[index] = this.bodies[index];
                            }
                            else {
                                if (this.bodies[index] != null && this.bodies[index].getPoints().length == 5) {
                                    ++electrodeCount;
                                }
                            }
                        }
                    }
                }
            }
            ++index;
        }
        // Only levels 13 and above build the electrodes array; below that the field keeps its
        // previous value, which reset sets to null.
        if (this.levelNumber >= 13) {
            this.electrodes = new Body[electrodeCount];
            int slot = 0;
            index = 0;
            // Copies the five-point bodies in body order, so electrodes[0] is the first one in the
            // file and slot ends equal to electrodeCount.
            while (index < this.bodies.length) {
                if (this.bodies[index] != null && this.bodies[index].getPoints().length == 5) {
                    this.electrodes[slot] = this.bodies[index];
                    ++slot;
                }
                ++index;
            }
        }
    }
    
    /**
     * Draws the screen for the current state; states 0 and 4 can request another repaint from
     * inside paint to keep an animation going.
     */
    public final void paint(final Graphics graphics) {
        switch (this.state) {

            case 0: {
                this.gameCanvas.drawBackground(graphics, 0);
                if (this.levelSelectImage != null) {
                    // In the grid the title is centred at y 40 and the tiles below it are drawn
                    // clipped.
                    graphics.drawImage(this.levelSelectImage, MainMenuCanvas.screenWidth >> 1, 40, 3);
                }
                int level = 0;
                if (this.levelTabImage != null) {
                    int row;
                    int col;
                    // Walks tiles in row-major order, so the tile at row r and column c is level
                    // r*3+c+1; for example, row 2 column 1 is level 8, and the bound of 25 skips
                    // the last two of the 27 slots.
                    for (row = 0; row < this.rowY.length; ++row) {
                        for (col = 0; col < this.columnX.length; ++col) {
                            if (row * this.columnX.length + col < 25) {
                                ++level;
                                // The clip keeps scrolled tiles inside the band from y 90 down to
                                // 50 px above the bottom, so they never cover the title or the
                                // soft keys.
                                graphics.setClip(0, 90, MainMenuCanvas.screenWidth,
                                        MainMenuCanvas.screenHeight - 40 - 100);
                                graphics.drawImage(this.levelTabImage, this.columnX[col], this.rowY[row] - this.scrollY, 3);
                                // Levels 21 to 25 get two more star slots in a second row 15 px
                                // lower, for a maximum of five stars.
                                if (level > 20) {
                                    for (int star = 0; star < 2; ++star) {
                                        graphics.drawImage(this.brownStarImage, this.columnX[col] + star * 15 - 7,
                                                this.rowY[row] - this.scrollY - 30 + 15, 17);
                                    }
                                }
                                // Brown stars mark empty slots; on unlocked levels the yellow
                                // stars drawn below cover them.
                                for (int star = 0; star < 3; ++star) {
                                    graphics.drawImage(this.brownStarImage, this.columnX[col] + star * 15 - 15,
                                            this.rowY[row] - this.scrollY - 30, 17);
                                }
                                // The lock is drawn only on levels above maxUnlockedLevel, offset
                                // 25 px right and down from the tile centre.
                                if (level > this.maxUnlockedLevel && this.gameCanvas.lockImage != null) {
                                    graphics.drawImage(this.gameCanvas.lockImage, this.columnX[col] + 25,
                                            25 + this.rowY[row] - this.scrollY, 3);
                                }
                                if (this.maxUnlockedLevel >= level) {
                                    if (level > 20) {
                                        for (int star = 0; star < 2; ++star) {
                                            // The lower row lights when more than 3 and more than
                                            // 4 stars are saved; for example, 4 saved stars light
                                            // all three top stars and the first lower one.
                                            if (this.levelStars[level - 1] > star + 3) {
                                                graphics.drawImage(this.yellowStarImage, this.columnX[col] + star * 15 - 7,
                                                        this.rowY[row] - this.scrollY - 30 + 15, 17);
                                            }
                                        }
                                    }
                                    for (int star = 0; star < 3; ++star) {
                                        // Top star s lights when the saved count exceeds s, so a
                                        // count of 2 lights the first two.
                                        if (this.levelStars[level - 1] > star) {
                                            graphics.drawImage(this.yellowStarImage, this.columnX[col] + star * 15 - 15,
                                                    this.rowY[row] - this.scrollY - 30, 17);
                                        }
                                    }
                                }
                                // The number is drawn twice in black, one pixel up-left and one
                                // pixel down-right, and then in white on top, which gives the
                                // white digits a dark outline.
                                graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));
                                graphics.setColor(0);
                                graphics.drawString(new StringBuffer().append("").append(level)
                                        .toString(), this.columnX[col] - 1, this.rowY[row] - this.scrollY - 1, 17);
                                graphics.setColor(0);
                                graphics.drawString(new StringBuffer().append("").append(level)
                                        .toString(), this.columnX[col] + 1, this.rowY[row] - this.scrollY + 1, 17);
                                graphics.setColor(16777215);
                                graphics.drawString(new StringBuffer().append("").append(level).toString(),
                                        this.columnX[col], this.rowY[row] - this.scrollY, 17);
                                // The counter advances once per drawn tile, so one full grid paint
                                // adds 25 and the message lasts about ten paints; each advance
                                // also requests another repaint so it keeps counting without
                                // input.
                                if (this.showLockedMessage) {
                                    ++this.lockedMessageTicks;
                                    this.gameCanvas.repaint();
                                }
                                if (this.lockedMessageTicks > 250) {
                                    this.showLockedMessage = false;
                                    this.lockedMessageTicks = 0;
                                }
                                // Drawn inside the tile loop but always at the screen centre, so
                                // later tiles in the same pass cannot cover it.
                                if (this.lockedMessageTicks < 250 && this.showLockedMessage && this.levelNumber <= 25 && this.levelLockedImage != null) {
                                    graphics.drawImage(this.levelLockedImage, MainMenuCanvas.screenWidth >> 1,
                                            MainMenuCanvas.screenHeight >> 1, 3);
                                }
                            }
                        }
                    }
                }
                // The full-screen clip is restored so the soft keys and any later drawing are not
                // cut off.
                graphics.setClip(0, 0, MainMenuCanvas.screenWidth, MainMenuCanvas.screenHeight);
                this.gameCanvas.drawSoftKeys(graphics, 0, 2);
                break;
            }

            case 1: {
                this.gameCanvas.drawBackground(graphics, 0);
                // The world can be null after reset, before the next loadLevel.
                if (this.physicsWorld != null) {
                    this.physicsWorld.paint(graphics);
                }
                // Electrode end images are drawn over the world and under the level label.
                this.paintElectrodes(graphics);
                graphics.setColor(16777215);
                graphics.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                graphics.drawString(new StringBuffer().append("Level : ").append(this.levelNumber).toString(),
                        MainMenuCanvas.screenWidth / 2 - 25, 15, 36);
                this.gameCanvas.drawSoftKeys(graphics, 2, 0);
                break;
            }

            case 2: {
                this.paintResults(graphics);
                break;
            }

            case 3: {
                this.gameCanvas.drawBackground(graphics, 1);
                // The loss screen uses its two buttons at 40 and 95 px below centre; the canvas
                // press flags, set on press and cleared on release, choose the highlighted images.
                graphics.drawImage(this.youLostImage, MainMenuCanvas.screenWidth >> 1,
                        MainMenuCanvas.screenHeight / 2 >> 1, 17);
                if (this.gameCanvas.playPressed) {
                    graphics.drawImage(this.gameCanvas.buttonImage, MainMenuCanvas.screenWidth >> 1,
                            (MainMenuCanvas.screenHeight >> 1) + 40, 3);
                    graphics.drawImage(this.restartSelectImage, MainMenuCanvas.screenWidth >> 1,
                            (MainMenuCanvas.screenHeight >> 1) + 40, 3);
                }
                else {
                    graphics.drawImage(this.gameCanvas.buttonImage, MainMenuCanvas.screenWidth >> 1,
                            (MainMenuCanvas.screenHeight >> 1) + 40, 3);
                    graphics.drawImage(this.restartImage, MainMenuCanvas.screenWidth >> 1,
                            (MainMenuCanvas.screenHeight >> 1) + 40, 3);
                }
                if (this.gameCanvas.aboutPressed) {
                    graphics.drawImage(this.gameCanvas.buttonImage, MainMenuCanvas.screenWidth >> 1,
                            (MainMenuCanvas.screenHeight >> 1) + 95, 3);
                    graphics.drawImage(this.mainMenuSelectImage, MainMenuCanvas.screenWidth >> 1,
                            (MainMenuCanvas.screenHeight >> 1) + 95, 3);
                }
                else {
                    graphics.drawImage(this.gameCanvas.buttonImage, MainMenuCanvas.screenWidth >> 1,
                            (MainMenuCanvas.screenHeight >> 1) + 95, 3);
                    graphics.drawImage(this.mainMenuImage, MainMenuCanvas.screenWidth >> 1,
                            (MainMenuCanvas.screenHeight >> 1) + 95, 3);
                }
                break;
            }

            case 4: {
                this.gameCanvas.drawBackground(graphics, 0);
                if (this.alphaImage != null) {
                    graphics.drawImage(this.alphaImage, MainMenuCanvas.screenWidth >> 1, 250, 3);
                }
                // nameEntry is ticked from paint, so its animation runs only as fast as paint
                // does, and the repaint at the end of this case keeps paint running.
                MainMenuCanvas.nameEntry.tick();
                MainMenuCanvas.nameEntry.paint(95, 120, graphics);
                graphics.setColor(65280);
                graphics.drawString("Total Score",
                        MainMenuCanvas.screenWidth / 2 - 1, 20, 17);
                graphics.setColor(16777215);
                graphics.drawString(new StringBuffer().append("").append(this.score).toString(),
                        MainMenuCanvas.screenWidth / 2 - 1, 55, 17);
                // Yes sits at the bottom-left and no at the bottom-right, matching the soft-left
                // save and soft-right skip in keyPressed.
                graphics.drawImage(this.gameCanvas.yesImage, GameConfig.softKeyMargin,
                        MainMenuCanvas.screenHeight - 3, 36);
                graphics.drawImage(this.gameCanvas.noImage,
                        MainMenuCanvas.screenWidth - GameConfig.softKeyMargin,
                        MainMenuCanvas.screenHeight - 3, 40);
                this.gameCanvas.repaint();
                break;
            }

            case 5: {
                // The final screen after level 25 has one main-menu button 78 px below centre and
                // shows the final total.
                this.gameCanvas.drawBackground(graphics, 1);
                if (this.congratsImage != null) {
                    graphics.drawImage(this.congratsImage, MainMenuCanvas.screenWidth >> 1,
                            (MainMenuCanvas.screenHeight >> 1) - 40, 3);
                }
                if (this.gameCanvas.playPressed) {
                    if (this.mainMenuSelectImage != null && this.gameCanvas.buttonImage != null) {
                        graphics.drawImage(this.gameCanvas.buttonImage, MainMenuCanvas.screenWidth >> 1,
                                (MainMenuCanvas.screenHeight >> 1) + 78, 3);
                        graphics.drawImage(this.mainMenuSelectImage, MainMenuCanvas.screenWidth >> 1,
                                (MainMenuCanvas.screenHeight >> 1) + 78, 3);
                    }
                }
                else if (this.mainMenuImage != null && this.gameCanvas.buttonImage != null) {
                    graphics.drawImage(this.gameCanvas.buttonImage, MainMenuCanvas.screenWidth >> 1,
                            (MainMenuCanvas.screenHeight >> 1) + 78, 3);
                    graphics.drawImage(this.mainMenuImage, MainMenuCanvas.screenWidth >> 1,
                            (MainMenuCanvas.screenHeight >> 1) + 78, 3);
                }
                graphics.setColor(16777215);
                graphics.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_LARGE));
                graphics.drawString(new StringBuffer().append("").append(this.score).toString(),
                        MainMenuCanvas.screenWidth / 2 + 60, 209, 17);
                break;
            }

        }
    }

    /**
     * Draws each electrode as two end images 100 px apart around its position: a type-1 electrode
     * side by side, any other type one above the other. Nothing is drawn below level 13.
     */
    private void paintElectrodes(final Graphics g) {
        if (levelNumber >= 13 && electrodes != null) {
            for (int i = 0; i < electrodes.length; i++) {
                if (electrodes[i] != null && electrodeBottomImage != null && electrodeUpImage != null) {
                    if (electrodes[i].getShape().getType() == 1) {
                        g.drawImage(electrodeBottomImage, electrodes[i].getPosition().getX() - 50, electrodes[i].getPosition().getY(), 3);
                        g.drawImage(electrodeUpImage, electrodes[i].getPosition().getX() + 50, electrodes[i].getPosition().getY(), 3);
                    } else {
                        g.drawImage(electrodeBottomAltImage, electrodes[i].getPosition().getX(), electrodes[i].getPosition().getY() - 50, 3);
                        g.drawImage(electrodeUpAltImage, electrodes[i].getPosition().getX(), electrodes[i].getPosition().getY() + 50, 3);
                    }
                }
            }
        }
    }

    /**
     * Draws the results after a cleared level. The row of earned stars starts further left as the
     * count grows (105 for up to 3, 96 for 4, 90 for 5, with stars 15 px apart), and a count above
     * five draws none. A message is picked by count, three buttons are stacked under the centre,
     * and the breakdown is printed: a fixed 1000, 1000 per star and the running total.
     */
    private void paintResults(final Graphics g) {
        gameCanvas.drawBackground(g, 1);
        for (int i = 0; i < starCount; i++) {
            if (yellowStarImage != null) {
                if (starCount <= 3) {
                    g.drawImage(yellowStarImage, 105 + i * 15, 50, 3);
                } else if (starCount == 4) {
                    g.drawImage(yellowStarImage, 96 + i * 15, 50, 3);
                } else if (starCount == 5) {
                    g.drawImage(yellowStarImage, 90 + i * 15, 50, 3);
                }
            }
        }
        // 3 or more stars shows great, 2 good job, 1 not bad and 0 you made it; the whole choice
        // is skipped when the great image failed to load.
        if (greatImage != null) {
            if (starCount >= 3) {
                g.drawImage(greatImage, MainMenuCanvas.screenWidth >> 1, 70, 3);
            } else if (starCount == 2) {
                g.drawImage(goodJobImage, MainMenuCanvas.screenWidth >> 1, 70, 3);
            } else if (starCount == 1) {
                g.drawImage(notBadImage, MainMenuCanvas.screenWidth >> 1, 70, 3);
            } else {
                g.drawImage(youMadeItImage, MainMenuCanvas.screenWidth >> 1, 70, 3);
            }
        }
        if (pointsImage != null) {
            g.drawImage(pointsImage, (MainMenuCanvas.screenWidth / 2 >> 1) + 20, (MainMenuCanvas.screenHeight >> 1) - 10, 33);
        }
        // Next, restart and main menu sit at +15, +65 and +115 below centre, and each is
        // highlighted by its own canvas flag, which pointerPressed sets for the matching band.
        if (gameCanvas.playPressed) {
            if (nextSelectImage != null && gameCanvas.buttonImage != null) {
                g.drawImage(gameCanvas.buttonImage, MainMenuCanvas.screenWidth >> 1, (MainMenuCanvas.screenHeight >> 1) + 15, 3);
                g.drawImage(nextSelectImage, MainMenuCanvas.screenWidth >> 1, (MainMenuCanvas.screenHeight >> 1) + 15, 3);
            }
        } else if (nextImage != null && gameCanvas.buttonImage != null) {
            g.drawImage(gameCanvas.buttonImage, MainMenuCanvas.screenWidth >> 1, (MainMenuCanvas.screenHeight >> 1) + 15, 3);
            g.drawImage(nextImage, MainMenuCanvas.screenWidth >> 1, (MainMenuCanvas.screenHeight >> 1) + 15, 3);
        }
        if (gameCanvas.aboutPressed && gameCanvas.buttonImage != null) {
            if (restartSelectImage != null && gameCanvas.buttonImage != null) {
                g.drawImage(gameCanvas.buttonImage, MainMenuCanvas.screenWidth >> 1, (MainMenuCanvas.screenHeight >> 1) + 65, 3);
                g.drawImage(restartSelectImage, MainMenuCanvas.screenWidth >> 1, (MainMenuCanvas.screenHeight >> 1) + 65, 3);
            }
        } else if (restartImage != null && gameCanvas.buttonImage != null) {
            g.drawImage(gameCanvas.buttonImage, MainMenuCanvas.screenWidth >> 1, (MainMenuCanvas.screenHeight >> 1) + 65, 3);
            g.drawImage(restartImage, MainMenuCanvas.screenWidth >> 1, (MainMenuCanvas.screenHeight >> 1) + 65, 3);
        }
        if (gameCanvas.helpPressed && gameCanvas.buttonImage != null) {
            if (mainMenuSelectImage != null && gameCanvas.buttonImage != null) {
                g.drawImage(gameCanvas.buttonImage, MainMenuCanvas.screenWidth >> 1, (MainMenuCanvas.screenHeight >> 1) + 115, 3);
                g.drawImage(mainMenuSelectImage, MainMenuCanvas.screenWidth >> 1, (MainMenuCanvas.screenHeight >> 1) + 115, 3);
            }
        } else if (mainMenuImage != null && gameCanvas.buttonImage != null) {
            g.drawImage(gameCanvas.buttonImage, MainMenuCanvas.screenWidth >> 1, (MainMenuCanvas.screenHeight >> 1) + 115, 3);
            g.drawImage(mainMenuImage, MainMenuCanvas.screenWidth >> 1, (MainMenuCanvas.screenHeight >> 1) + 115, 3);
        }
        g.setColor(16777215);
        g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
        // The breakdown matches update's formula; for example, 2 stars prints 1000 and 2000, and
        // the total has grown by 3000 since the level began.
        g.drawString("1000", MainMenuCanvas.screenWidth / 2 + 50, 92, 17);
        g.drawString(new StringBuffer().append("").append(starCount * 1000).toString(), MainMenuCanvas.screenWidth / 2 + 50, 126, 17);
        g.drawString(new StringBuffer().append("").append(score).toString(), MainMenuCanvas.screenWidth / 2 + 50, 160, 17);
    }
  
    public final void keyPressed(int keyCode) {
        int gameAction = gameCanvas.getGameAction(keyCode);
        switch (state) {
            case 0: {
                // FIRE or key 5 starts level selectedIndex+1; pointerReleased also comes through
                // here with KEY_NUM5 after setting selectedIndex from the tapped tile.
                if (gameAction == Canvas.FIRE || keyCode == Canvas.KEY_NUM5) {
                    levelNumber = gameCanvas.selectedIndex + 1;
                    // Restarting the electrode timer gives the first toggle a full five seconds.
                    electrodeTimer = 0L;
                    
                    if (gameCanvas.selectedIndex + 1 <= maxUnlockedLevel) {
                        if (SoundManager.isEnabled()) {
                            SoundManager.getInstance().stop();
                        }
                        // The name buffer is cleared when a level starts, so a later name entry
                        // begins blank.
                        NameEntryScreen.nameBuffer.delete(0, NameEntryScreen.nameBuffer.length());
                        NameEntryScreen.name = "";
                        // The level is loaded before the state becomes 1, because update reads the
                        // world as soon as the state is 1.
                        loadLevel();
                        setState((byte)1);
                    } else {
                        showLockedMessage = true;
                    }
                } else if (keyCode == GameConfig.getSoftRightKey()) {
                    // Soft right leaves the grid for the canvas's state 2 and resets the scroll,
                    // so the grid opens at the top next time.
                    scrollY = 0;
                    gameCanvas.setState((byte)2);
                } else if (gameAction != Canvas.UP && gameAction != Canvas.DOWN && keyCode == GameConfig.getSoftRightKey()) {
                    gameCanvas.selectedIndex = 0;
                    gameCanvas.requestRedraw();
                    gameCanvas.setState((byte)2);
                    setState((byte) -1);
                }
                break;
            }

            case 1: {
                // During play, soft left or 5 hands control to canvas state 9 and restarts the
                // sound; this screen's own state stays 1.
                if (keyCode == GameConfig.getSoftLeftKey() || keyCode == Canvas.KEY_NUM5) {
                    gameCanvas.setState((byte)9);
                    if (SoundManager.isEnabled()) {
                        SoundManager.getInstance().stop();
                        SoundManager.getInstance().play();
                    }
                }
                break;
            }

            case 4: {
                // Soft left saves the entry: the name and score overwrite record 5, the last of
                // the five, which holds the lowest entry because the table is stored sorted; state
                // 4 is only entered when score is at least highScores[4].
                if (keyCode == GameConfig.getSoftLeftKey()) {
                    int i;
                    this.recordStorage.open("name");
                    this.recordStorage.setRecord(5, NameEntryScreen.name);
                    this.records = this.recordStorage.getRecords();
                    highScoreNames = this.records;
                    this.recordStorage.close();
                    this.recordStorage.open("score");
                    this.recordStorage.setRecord(5, new StringBuffer().append("").append(this.score).toString());
                    this.records = this.recordStorage.getRecords();
                    highScoreTexts = this.records;
                    i = 0;
                    // Every score text is parsed into highScores, so the score store must hold at
                    // most five records and all of them must be integers.
                    while (i < highScoreTexts.length) {
                        highScores[i] = Integer.parseInt(highScoreTexts[i]);
                        ++i;
                    }
                    this.recordStorage.close();
                    // Sorting moves names with scores, so the names taken from the name store stay
                    // paired with their scores by index.
                    sortHighScores(0, highScores.length - 1);
                    this.recordStorage.open("score");
                    this.records = this.recordStorage.getRecords();
                    highScoreTexts = this.records;
                    i = 0;
                    // Sorted scores are written back as record ids 1 to 5, and the names are
                    // written back in the same order below.
                    while (i < highScores.length) {
                        this.recordStorage.setRecord(i + 1, new StringBuffer().append("").append(highScores[i]).toString());
                        ++i;
                    }
                    this.recordStorage.close();
                    this.recordStorage.open("name");
                    this.records = this.recordStorage.getRecords();
                    i = 0;
                    while (i < highScoreNames.length) {
                        this.recordStorage.setRecord(i + 1, new StringBuffer().append("").append(highScoreNames[i]).toString());
                        ++i;
                    }
                    this.recordStorage.close();
                    // Reading the stores back makes the static arrays match what was just saved.
                    this.loadHighScores();
                    gameCanvas.setState((byte)2);
                    setState((byte) -1);
                    if (NameEntryScreen.nameBuffer.length() > 0) {
                        NameEntryScreen.nameBuffer.delete(0, NameEntryScreen.nameBuffer.length());
                    }
                    NameEntryScreen.nameLength = 0;
                } else if (keyCode == GameConfig.getSoftRightKey()) {
                    NameEntryScreen.nameLength = 0;
                    gameCanvas.setState((byte)2);
                    setState((byte) -1);
                }
                // Every key in this state, the two soft keys included, is also passed on to the
                // name entry, even after a save has moved the state back to -1.
                MainMenuCanvas.nameEntry.keyPressed(keyCode);
                break;
            }

        }
        // A redraw is requested after any key in any state.
        gameCanvas.requestRedraw();
    }
  
    /**
     * Tears down the current world before a replay or before leaving. The world and the obstacle
     * list are both used without a null check, so this is valid only after loadLevel. Most screen
     * images are dropped here and restartLevel loads them again; the electrode images are kept.
     * obstacles is left null until loadLevel makes a new list, and the play flags and electrode
     * timer return to their starting values.
     */
    public final void reset() {
        final Body[] worldBodies = this.physicsWorld.getBodies();
        // The list is emptied before it is dropped, so any other holder of the same Vector also
        // sees it empty.
        this.obstacles.removeAllElements();
        if (this.bodies != null) {
            for (int i = 0; i < this.bodies.length; ++i) {
                if (this.bodies[i] != null) {
                    this.bodies[i] = null;
                }
            }
        }
        // Every body is removed from the world and its slot in the returned array is set to null.
        for (int j = 0; j < worldBodies.length; ++j) {
            if (worldBodies[j] != null) {
                this.physicsWorld.removeBody(worldBodies[j]);
            }
            worldBodies[j] = null;
        }
        this.obstacles = null;
        this.levelTabImage = null;
        this.levelSelectImage = null;
        this.levelLockedImage = null;
        this.continueImage = null;
        this.continueSelectImage = null;
        this.mainMenuImage = null;
        this.mainMenuSelectImage = null;
        this.greatImage = null;
        this.goodJobImage = null;
        this.youMadeItImage = null;
        this.notBadImage = null;
        this.pointsImage = null;
        this.nextImage = null;
        this.nextSelectImage = null;
        this.restartImage = null;
        this.restartSelectImage = null;
        this.youLostImage = null;
        this.congratsImage = null;
        this.brownStarImage = null;
        this.yellowStarImage = null;
        this.dropThread = false;
        this.hanging = false;
        this.electrodesOn = true;
        this.bonusTriggered = false;
        this.bonusTicks = 0;
        this.physicsWorld = null;
        this.bodies = null;
        this.ball = null;
        this.launcher = null;
        this.stars = null;
        this.goal = null;
        this.electrodes = null;
        this.electrodeTimer = 0L;
        this.shockPending = false;
    }
  
    /**
     * Loads images, then the level for the current levelNumber; after a goal, update has already
     * advanced that number, so this loads the next level.
     */
    public final void restartLevel() {
        this.loadImages();
        this.loadLevel();
    }

    protected final void pointerPressed(final int x, final int y) {
        switch (this.state) {
            case 0: {
                // Touches at y 30 or less, at 360 or more, or while input is blocked are ignored;
                // the hit test reads the tab image's size, so loadImages must have run first.
                if (this.inputBlocked || y <= 30 || y >= 360) {
                    break;
                }
                int i = 0;
                while (i < this.rowY.length) {
                    // A tile is hit within half the tab image's height and width of its centre,
                    // shifted by scrollY; selectedIndex becomes column + row*3, so row 1 column 2
                    // gives 5 (level 6), and the last matching tile wins.
                    if (y > this.rowY[i] - this.levelTabImage.getHeight() / 2 - this.scrollY && y < this.rowY[i] + this.levelTabImage.getHeight() / 2 - this.scrollY) {
                        for (int j = 0; j < this.columnX.length; ++j) {
                            if (x > this.columnX[j] - this.levelTabImage.getWidth() / 2 && x < this.columnX[j] + this.levelTabImage.getWidth() / 2) {
                                this.gameCanvas.selectedIndex = j + i * 3;
                            }
                        }
                    }
                    ++i;
                }
                break;
            }
            case 1: {
                if (this.obstacles != null) {
                    for (int k = 0; k < this.obstacles.size(); ++k) {
                        final Body obstacle = (Body)this.obstacles.elementAt(k);
                        // A touch counts for an obstacle within 15 px of its centre, a 30 by 30 px
                        // square. Every Segment and the launcher are dropped, and the ball is
                        // attached to the first obstacle hit.
                        if (x >= obstacle.getPosition().getX() - 15 && x <= obstacle.getPosition().getX() + 15 && y >= obstacle.getPosition().getY() - 15 && y <= obstacle.getPosition().getY() + 15) {
                            // Hanging starts the shortening in update, and dropThread is cleared
                            // so a swipe already queued does not cut the new link.
                            this.hanging = true;
                            this.dropThread = false;
                            for (int l = 0; l < this.physicsWorld.getConstraintCount(); ++l) {
                                if (this.physicsWorld.constraints[l] instanceof Segment) {
                                    this.physicsWorld.removeConstraint(this.physicsWorld.constraints[l]);
                                }
                            }
                            this.physicsWorld.removeBody(this.launcher);
                            final Segment segment2 = new Segment((Body)this.obstacles.elementAt(k), this.ball, new Vec2(), new Vec2(), -1);
                            // Levels 1 to 13 allow a link up to 200, and 14 onward up to 150.
                            if (this.levelNumber < 14) {
                                segment2.setMaxLength(200);
                            }
                            else {
                                segment2.setMaxLength(150);
                            }
                            this.physicsWorld.addConstraint(segment2);
                            // Returns before the redraw request at the end of this method; the
                            // next update's redraw shows the new link.
                            return;
                        }
                    }
                }
                break;
            }
            case 2: {
                // A press only sets a button's highlight flag and selectedIndex; the action runs
                // on release. For x between 35 and 200 the bands are 185 to 235 for next, 239 to
                // 285 for restart and 288 to 335 for main menu.
                if (x > 35 && x < 200) {
                    if (y > 185 && y < 235) {
                        this.gameCanvas.playPressed = true;
                        this.gameCanvas.selectedIndex = 1;
                    }
                    else if (y > 239 && y < 285) {
                        this.gameCanvas.aboutPressed = true;
                        this.gameCanvas.selectedIndex = 2;
                    }
                    else if (y > 288 && y < 335) {
                        this.gameCanvas.helpPressed = true;
                        this.gameCanvas.selectedIndex = 3;
                    }
                }
                break;
            }
            case 3: {
                // On the loss screen, for x between 35 and 205, 210 to 260 is restart and 262 to
                // 310 is main menu.
                if (x > 35 && x < 205) {
                    if (y > 210 && y < 260) {
                        this.gameCanvas.playPressed = true;
                        this.gameCanvas.selectedIndex = 1;
                    }
                    else if (y > 262 && y < 310) {
                        this.gameCanvas.aboutPressed = true;
                        this.gameCanvas.selectedIndex = 2;
                    }
                }
                break;
            }
            case 4: {
                MainMenuCanvas.nameEntry.pointerPressed(x, y);
                break;
            }
            case 5: {
                // The single main-menu button on the final screen.
                if (x > 60 && x < 185 && y > 260 && y < 300) {
                    this.gameCanvas.playPressed = true;
                    this.gameCanvas.selectedIndex = 1;
                    break;
                }
                break;
            }
        }
        this.gameCanvas.requestRedraw();
    }

    /**
     * Acts on a release only when the matching press set that button's flag. All three flags are
     * cleared at the end, so pressing one band and releasing in another does nothing.
     */
    protected final void pointerReleased(int x, final int y) {
        switch (state) {
            case 0: {
                if (!inputBlocked && y > 30 && y < 360) {
                    for (int i = 0; i < rowY.length; ++i) {
                        if (y > rowY[i] - levelTabImage.getHeight() / 2 - scrollY && y < rowY[i] + levelTabImage.getHeight() / 2 - scrollY) {
                            for (int j = 0; j < columnX.length; ++j) {
                                if (x > columnX[j] - levelTabImage.getWidth() / 2 && x < columnX[j] + levelTabImage.getWidth() / 2) {
                                    // A release on a tile reuses the key-5 path to start that
                                    // level, then zeroes starCount and score, so a run started
                                    // from the grid totals from 0.
                                    gameCanvas.selectedIndex = j + i * 3;
                                    keyPressed(Canvas.KEY_NUM5);
                                    starCount = 0;
                                    score = 0;
                                }
                            }
                        }
                    }
                }
                break;
            }

            case 2: {
                if (x > 35 && x < 200) {
                    if (y > 185 && y < 235) {
                        // Next: starCount is zeroed and progress saved, then the world is rebuilt
                        // for the level that update advanced to on the goal.
                        if (gameCanvas.playPressed) {
                            starCount = 0;
                            gameCanvas.saveProgress();
                            reset();
                            restartLevel();
                            setState((byte)1);
                            gameCanvas.selectedIndex = 0;
                        }
                    } else if (y > 239 && y < 285) {
                        // Restart from results only sets the flag and hands over to canvas state
                        // 11; levelNumber has already moved on here.
                        if (gameCanvas.aboutPressed) {
                            restartFromResults = true;
                            gameCanvas.setState((byte)11);
                        }
                    } else if (y > 288 && y < 335 && gameCanvas.helpPressed) {
                        // Main menu: a score at least equal to the fifth-best opens name entry,
                        // and any lower score goes to canvas state 12.
                        if (score >= highScores[4]) {
                            setState((byte)4);
                        } else {
                            leaveFromResults = true;
                            gameCanvas.setState((byte)12);
                        }
                    }
                }
                break;
            }

            case 3: {
                if (x > 35 && x < 205) {
                    if (y > 210 && y < 260) {
                        // Restart after a loss reloads the same level, because a loss never
                        // changes levelNumber; score is kept.
                        if (gameCanvas.playPressed) {
                            reset();
                            restartLevel();
                            starCount = 0;
                            setState((byte)1);
                        }
                    } else if (y > 262 && y < 310 && gameCanvas.aboutPressed) {
                        if (score >= highScores[4]) {
                            setState((byte)4);
                        } else {
                            gameCanvas.setState((byte)12);
                        }
                    }
                }
                break;
            }

            case 5: {
                // Leaving the final screen restarts the sound, tears down the world, saves
                // progress and then offers name entry when the score qualifies, or returns to
                // canvas state 2.
                if (x > 35 && x < 205 && y > 260 && y < 300 && gameCanvas.playPressed) {
                    if (SoundManager.isEnabled()) {
                        SoundManager.getInstance().stop();
                        SoundManager.getInstance().play();
                    }
                    reset();
                    gameCanvas.selectedIndex = 0;
                    gameCanvas.saveProgress();
                    if (score >= highScores[4]) {
                        setState((byte)4);
                    } else {
                        gameCanvas.setState((byte)2);
                        setState((byte)-1);
                        gameCanvas.selectedIndex = 0;
                    }
                }
                break;
            }

        }
        gameCanvas.playPressed = false;
        gameCanvas.aboutPressed = false;
        gameCanvas.helpPressed = false;
    }
    
    /**
     * Records the pointer, and during play sets dropThread when it moves inside the box between
     * the recorded link ends, widened 5 px sideways. The box holds points only when startY exceeds
     * endY, which means the start point lies lower on screen than the end point.
     */
    protected final void pointerMoved(final int pointerX, final int pointerY) {
        this.pointerX = pointerX;
        this.pointerY = pointerY;
        switch (this.state) {
            case 1: {
                if (this.pointerY > this.endY && this.pointerY < this.startY && this.pointerX > this.endX - 5 && this.pointerX < this.startX + 5) {
                    this.dropThread = true;
                    break;
                }
                break;
            }
        }
    }
  
    // Quicksort in descending order, moving the names along with the scores.
    private static void sortHighScores(int low, int high) {
        // The loop replaces recursion on the right part: the left part recurses, then low moves to
        // left. For example, {16000,14000,12000,10000,15000} ends as
        // {16000,15000,14000,12000,10000}.
        while (true) {
            int left = low;
            int right = high;
            // The pivot is the middle value; the inner scans stop at values equal to it, so equal
            // scores can be swapped as well.
            int pivot = highScores[low + (high - low) / 2];

            int tempScore;
            String tempName;
            do {
                while (highScores[left] > pivot) {
                    ++left;
                }

                while (highScores[right] < pivot) {
                    --right;
                }

                // Each swap moves the name with its score, which keeps both arrays paired by
                // index.
                if (right >= left) {
                    tempScore = highScores[left];
                    tempName = highScoreNames[left];
                    highScores[left] = highScores[right];
                    highScoreNames[left] = highScoreNames[right];
                    highScores[right] = tempScore;
                    highScoreNames[right] = tempName;
                    ++left;
                    --right;
                }
            } while (left <= right);

            // Recursion happens only when the left part has two or more entries.
            if (low < right) {
                sortHighScores(low, right);
            }

            if (left >= high) {
                return;
            }

            low = left;
        }
    }
  
    /**
     * Advances play by one tick; in any other state it only requests a repaint. The order is a
     * short pause, sampling the link ends, shortening the link, collecting stars, checking the
     * goal, turning a pending shock into a loss, testing electrodes, cutting the link, toggling
     * electrodes, checking the floor, then stepping the world and adding the elapsed time.
     */
    public final void update() {
        if (this.state == 1) {
            try {
                // A fixed 15 ms pause each tick paces play; an interrupt simply ends the pause
                // early.
                Thread.sleep(15L);
            }
            catch (Exception ex) {}
            // If several Segments exist, the one last in constraint order supplies the recorded
            // ends.
            for (int i = 0; i < this.physicsWorld.constraintCount; ++i) {
                if (this.physicsWorld.constraints[i] instanceof Segment) {
                    final Segment segment = (Segment)this.physicsWorld.constraints[i];
                    this.startX = segment.getStartPoint().getX();
                    this.startY = segment.getStartPoint().getY();
                    this.endX = segment.getEndPoint().getX();
                    this.endY = segment.getEndPoint().getY();
                }
            }
            if (this.hanging) {
                for (int j = 0; j < this.physicsWorld.constraintCount; ++j) {
                    if (this.physicsWorld.constraints[j] instanceof Segment) {
                        final Segment segment2 = (Segment)this.physicsWorld.constraints[j];
                        // While hanging, each tick makes every Segment one unit shorter, with the
                        // new length passed through Curves.limit.
                        segment2.setLength(Curves.limit(segment2.getLength() - 1));
                    }
                }
            }
            if (this.stars != null) {
                // A collected star leaves the world and its slot is set to null, so it is counted
                // only once and sound 1 plays.
                for (int k = 0; k < this.stars.length; ++k) {
                    if (this.ball != null && this.stars[k] != null) {
                        this.starCollision = Collider.collide(this.ball, this.stars[k]);
                        if (this.starCollision != null) {
                            this.physicsWorld.removeBody(this.stars[k]);
                            this.stars[k] = null;
                            this.starCollision = null;
                            ++this.starCount;
                            if (SoundManager.isEnabled()) {
                                SoundManager.getInstance().stop();
                                SoundManager.getInstance().play(1);
                            }
                        }
                    }
                }
            }
            if (this.ball != null && this.goal != null) {
                this.goalCollision = Collider.collide(this.ball, this.goal);
                if (this.goalCollision != null) {
                    this.goalCollision = null;
                    this.physicsWorld.removeBody(this.ball);
                    this.physicsWorld.removeBody(this.goal);
                    this.dropThread = true;
                    // The level's points are 1000 plus 1000 per star, so 2 stars add 3000 to the
                    // running score.
                    this.score += (this.lastLevelScore = 1000 + this.starCount * 1000);
                    // Stars are saved before levelNumber moves, so the count is stored under the
                    // level just finished; loadStars then refreshes the grid counts.
                    this.saveStars();
                    this.loadStars();
                    final boolean lastLevel = this.levelNumber == 25;
                    // Level 25 does not advance, and the next level is unlocked only when it is
                    // beyond the current maximum.
                    if (this.levelNumber < 25) {
                        ++this.levelNumber;
                        if (this.levelNumber > this.maxUnlockedLevel) {
                            ++this.maxUnlockedLevel;
                        }
                    }
                    if (SoundManager.isEnabled()) {
                        SoundManager.getInstance().stop();
                        SoundManager.getInstance().play(2);
                    }
                    // Only a finish of level 25 goes to the final screen (state 5); the others go
                    // to the results screen.
                    if (!lastLevel) {
                        this.setState((byte)2);
                    }
                    else {
                        this.setState((byte)5);
                    }
                }
            }
            // A shock flagged in an earlier tick becomes a loss here, after that tick's step; as
            // on a goal, the stars collected so far are saved for the current level.
            if (this.shockPending) {
                if (SoundManager.isEnabled()) {
                    SoundManager.getInstance().stop();
                    SoundManager.getInstance().play(3);
                }
                this.bonusTicks = 0;
                this.shockPending = false;
                this.saveStars();
                this.loadStars();
                this.setState((byte)3);
            }
            if (this.electrodes != null) {
                // Type 1 electrodes can only be hit while they are switched on (electrodesOn).
                // Type 2 electrodes can always be hit. The collision result is cleared after a hit
                // so that the next electrode's test still runs.
                if (((this.electrodesOn && this.electrodes[0].getShape().getType() == 1) || this.electrodes[0].getShape().getType() == 2) && this.electrodeCollision == null && this.electrodes[0] != null) {
                    this.electrodeCollision = Collider.collide(this.ball, this.electrodes[0]);
                    if (this.electrodeCollision != null && !this.shockPending) {
                        this.physicsWorld.shocked = true;
                        this.electrodeCollision = null;
                        this.dropThread = true;
                        this.shockPending = true;
                    }
                }
                // Only electrodes 0 to 4 are tested, so any electrode beyond the fifth never
                // shocks.
                if (1 < this.electrodes.length && ((this.electrodesOn && this.electrodes[1].getShape().getType() == 1) || this.electrodes[1].getShape().getType() == 2) && this.electrodeCollision == null && this.electrodes[1] != null) {
                    this.electrodeCollision = Collider.collide(this.ball, this.electrodes[1]);
                    if (this.electrodeCollision != null) {
                        this.electrodeCollision = null;
                        this.physicsWorld.shocked = true;
                        this.dropThread = true;
                        this.shockPending = true;
                    }
                }
                if (2 < this.electrodes.length && ((this.electrodesOn && this.electrodes[2].getShape().getType() == 1) || this.electrodes[2].getShape().getType() == 2) && this.electrodeCollision == null && this.electrodes[2] != null) {
                    this.electrodeCollision = Collider.collide(this.ball, this.electrodes[2]);
                    if (this.electrodeCollision != null) {
                        this.electrodeCollision = null;
                        this.physicsWorld.shocked = true;
                        this.dropThread = true;
                        this.shockPending = true;
                    }
                }
                if (3 < this.electrodes.length && ((this.electrodesOn && this.electrodes[3].getShape().getType() == 1) || this.electrodes[3].getShape().getType() == 2) && this.electrodeCollision == null && this.electrodes[3] != null) {
                    this.electrodeCollision = Collider.collide(this.ball, this.electrodes[3]);
                    if (this.electrodeCollision != null) {
                        this.electrodeCollision = null;
                        this.physicsWorld.shocked = true;
                        this.dropThread = true;
                        this.shockPending = true;
                    }
                }
                if (4 < this.electrodes.length && ((this.electrodesOn && this.electrodes[4].getShape().getType() == 1) || this.electrodes[4].getShape().getType() == 2) && this.electrodeCollision == null && this.electrodes[4] != null) {
                    this.electrodeCollision = Collider.collide(this.ball, this.electrodes[4]);
                    if (this.electrodeCollision != null) {
                        this.electrodeCollision = null;
                        this.physicsWorld.shocked = true;
                        this.dropThread = true;
                        this.shockPending = true;
                    }
                }
            }
            // Every Segment is removed, leaving the ball free to move with the world.
            if (this.dropThread) {
                for (int i = 0; i < this.physicsWorld.constraintCount; ++i) {
                    if (this.physicsWorld.constraints[i] instanceof Segment) {
                        final Segment segment3 = (Segment)this.physicsWorld.constraints[i];
                        this.physicsWorld.removeConstraint(segment3);
                        this.dropThread = false;
                    }
                }
            }
            // Every five seconds the horizontal electrodes are switched off or back on.
            if (this.electrodeTimer > 5000L && this.electrodes != null) {
                // The timer returns to 0 only when at least one type-1 electrode exists; otherwise
                // it keeps growing and this branch runs every tick without effect.
                if (this.electrodesOn) {
                    for (int i = 0; i < this.electrodes.length; ++i) {
                        if (this.electrodes[i] != null && this.electrodes[i].getShape().getType() == 1) {
                            this.physicsWorld.removeBody(this.electrodes[i]);
                            this.electrodesOn = false;
                            this.electrodeTimer = 0L;
                        }
                    }
                }
                else {
                    for (int i = 0; i < this.electrodes.length; ++i) {
                        if (this.electrodes[i] != null && this.electrodes[i].getShape().getType() == 1) {
                            this.physicsWorld.addBody(this.electrodes[i]);
                            this.electrodesOn = true;
                            this.electrodeTimer = 0L;
                        }
                    }
                }
            }
            // A ball at y 380 or lower is lost at once, in the same tick; an electrode hit waits
            // for the next tick.
            if (this.ball.getPosition().getY() >= 380) {
                this.physicsWorld.removeBody(this.ball);
                this.dropThread = true;
                if (SoundManager.isEnabled()) {
                    SoundManager.getInstance().stop();
                    SoundManager.getInstance().play(3);
                }
                this.setState((byte)3);
            }
            if (this.physicsWorld != null) {
                // The world steps after all the checks, so bodies and constraints removed above
                // are already gone for this step.
                this.physicsWorld.step();
            }
            // Time is added after stepping, so the first tick after a toggle already counts toward
            // the next one.
            this.electrodeTimer += this.frameTimer.getElapsed();
        }
        // serviceRepaints runs the pending paint before update returns.
        this.gameCanvas.requestRedraw();
        this.gameCanvas.serviceRepaints();
    }
  
    /**
     * Every state change also requests a redraw.
     */
    public final void setState(final byte b) {
        this.state = b;
        this.gameCanvas.requestRedraw();
    }
  
    /**
     * The argument is ignored; only a redraw is requested.
     */
    public final void refresh(final byte b) {
        this.gameCanvas.requestRedraw();
    }
  
    public final int getState() {
        return this.state;
    }
  
    /**
     * Syncs the static table with the stores. An empty store is seeded with the five defaults from
     * the static arrays; otherwise the stored values replace them. Stored scores are parsed into
     * highScores, so each must be an integer and there can be no more than five.
     */
    public final void loadHighScores() {
        this.recordStorage.open("name");
        try {
            this.records = this.recordStorage.getRecords();
        }
        catch (Exception ex) {
            this.records = null;
        }
        // A failed read sets records to null, and this length test then needs a non-null array.
        if (this.records.length <= 0) {
            for (int i = 0; i < 5; ++i) {
                this.recordStorage.addRecord(GameScreen.highScoreNames[i]);
            }
        }
        else {
            GameScreen.highScoreNames = this.records;
        }
        this.recordStorage.close();
        this.recordStorage.open("score");
        this.records = this.recordStorage.getRecords();
        if (this.records.length <= 0) {
            for (int j = 0; j < 5; ++j) {
                this.recordStorage.addRecord(GameScreen.highScoreTexts[j]);
            }
        }
        else {
            GameScreen.highScoreTexts = this.records;
            for (int k = 0; k < GameScreen.highScoreTexts.length; ++k) {
                GameScreen.highScores[k] = Integer.parseInt(GameScreen.highScoreTexts[k]);
            }
        }
        this.recordStorage.close();
    }
    
    /**
     * Writes starCount as the record whose id equals levelNumber (1-based), but only when the
     * store already holds records; the new count replaces the old one. Every stored record is then
     * parsed back into levelStars, so each must be an integer and there can be at most 25.
     */
    private void saveStars() {
        this.recordStorage.open("TT_GULLY_CRICKETSTAR");
        if (this.recordStorage.hasRecord()) {
            this.recordStorage.setRecord(this.levelNumber, new StringBuffer().append("").append(this.starCount).toString());
        }
        final String[] stored = this.recordStorage.getRecords();
        for (int i = 0; i < stored.length; ++i) {
            this.levelStars[i] = Integer.parseInt(stored[i].trim());
        }
        this.recordStorage.close();
    }
    
    /**
     * Reads records 1 to 25 into levelStars, so a store that holds records must hold at least 25
     * of them; an empty store is given 25 records of the current starCount instead.
     */
    private void loadStars() {
        this.recordStorage.open("TT_GULLY_CRICKETSTAR");
        if (this.recordStorage.hasRecord()) {
            for (int i = 0; i < this.levelStars.length; ++i) {
                final String trim = this.recordStorage.getRecord(i + 1).trim();
                this.levelStars[i] = Integer.parseInt(trim);
            }
        }
        else {
            for (int j = 0; j < this.levelStars.length; ++j) {
                this.recordStorage.addRecord(new StringBuffer().append("").append(this.starCount).toString());
            }
        }
        this.recordStorage.close();
    }
    
    static {
        // Defaults are highest first, the order sortHighScores keeps; the texts repeat the numbers
        // so they can seed an empty score store.
        GameScreen.highScores = new int[] { 16000, 14000, 12000, 10000, 8000 };
        GameScreen.highScoreNames = new String[] { "ROY", "CLIVE", "JENNY", "CIARA", "EDWARD" };
        GameScreen.highScoreTexts = new String[] { "16000", "14000", "12000", "10000", "8000" };
    }
}
