/*
 * Runs the whole game on a full-screen canvas backed by an M3G world. A game thread shows a logo
 * and a splash, builds the room, light and camera, and reads settings and records from a record
 * store. It then loops at up to 20 frames per second. Key events only store pendingKey; each loop
 * pass hands it to handleKey, which moves between screen states through setState, builds meshes
 * through buildMenu and starts play through startGame. Each pass also moves the camera in
 * updateCamera, animates menus and the board, and checks the lines clock or the picture result,
 * then blocks in waitFrame until paint has drawn the 3D world and the 2D text over it.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Light;
import javax.microedition.m3g.Material;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.PolygonMode;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.World;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * Main game canvas: renders the 3D menus and runs the "lines" game and the
 * picture puzzle, keeps the records in the record store.
 */
public final class Puzzle3DCanvas extends Canvas implements Runnable {
  /**
   * Created at the start of run. paint draws text only once running is true, and by then the font
   * is set.
   */
  private BitmapFont font = null;
  /**
   * Board for the current game. startGame replaces it, and the game and pause-menu code calls into
   * it every loop pass while state is STATE_GAME.
   */
  private PuzzleBoard puzzle;
  private boolean running;
  /**
   * Selects the camera behaviour in updateCamera: 3 is the orbiting menu view, 1 the slide towards
   * the board, and 2 the in-game view. Any value other than 0 gets the final yaw and pitch
   * rotation.
   */
  private byte cameraMode = 3;
  /**
   * Grows from 0 to radius times slideSpeed (5.5) while cameraMode is 1. At 20 fps each frame adds
   * slideAccel times slideSpeed, 0.1, so the slide takes about 55 frames.
   */
  private float slideProgress;
  private float slideAccel = 0.1f;
  private float slideSpeed = 1.0F;
  private World world;
  private Graphics3D graphics3D = Graphics3D.getInstance();
  /**
   * Set by start and used only to run this canvas's run method.
   */
  public static Thread gameThread = null;
  /**
   * Handshake flag between paint and waitFrame. The game thread spins until paint sets it.
   */
  private boolean frameDone = false;
  private boolean newRecord;
  private boolean showPreview;
  /**
   * Holds only the latest key pressed. It is cleared after the loop handles it, or by keyReleased
   * for the same code, so a press and release of one key between two loop passes leaves nothing to
   * handle.
   */
  private int pendingKey;
  private Camera camera;
  /**
   * Orbit angle in degrees. updateCamera keeps it between 0 and 360 and wraps it at either end.
   */
  private float orbitAngle;
  /**
   * Shared group that holds the camera. Its transform is the camera pose, so children such as the
   * pause menu and the result panel stay fixed in view.
   */
  private static Group menuGroup = new Group();
  private long lastFrameTime;
  /**
   * Minimum gap between loop passes, which caps the loop at 20 frames per second.
   */
  private long frameInterval = 50L;
  /**
   * Loop passes counted in the current one-second window; run turns this count into fps and
   * frameScale.
   */
  private long ticksThisSecond;
  private long fps;
  private long lastSecondTime;
  /**
   * Cursor column and row on the board. handleKey wraps them to 0..boardCols-1 and 0..boardRows-1.
   */
  private int[] puzzleCursor = new int[2];
  private Transform menuTransform;
  /**
   * Counts full orbits in the current direction. After more than 3 the direction flips.
   */
  private byte swingCount;
  private byte swingDirection = 1;
  private long lastGcTime;
  /**
   * Minimum milliseconds between the System.gc calls at the end of each loop pass.
   */
  private long gcInterval = 1234L;
  /**
   * Factor that keeps animation speeds steady at any frame rate. It is 20 divided by the measured
   * fps, so at 10 fps every per-frame step doubles.
   */
  private float frameScale = 1.0F;
  /**
   * In-game camera zoom, kept between 0.5 and 1.0 by updateCamera and run. Lower values pull the
   * camera closer to the board.
   */
  private float zoom = 1.0F;
  /**
   * Sideways offset of the menu camera, clamped to 0..4.5. introStep moves it each frame, and
   * handleKey flips the sign of introStep when a panel opens or closes, so the camera glides
   * between the side view and the centre.
   */
  private float introOffset = 0.0F;
  private float introStep = -0.1F;
  /**
   * Target camera pan, set from the cursor position in picture mode. dragX and dragY follow it at
   * 0.1 times frameScale per frame in the direction given by panVelX and panVelY, and are clamped
   * so they stop exactly on it.
   */
  private float panX = 0.0F;
  private float panY = 0.0F;
  private float dragX = 0.0F;
  private float dragY = 0.0F;
  private float panVelX;
  private float panVelY;
  /**
   * Board cell under the cursor, computed as row times boardCols plus column.
   */
  private int selectedCell;
  private boolean paused;
  private boolean cellSelected;
  private boolean showLogo;
  private boolean showSplash;
  private boolean soundOn;
  private boolean dragging;
  /**
   * Marks the end of a lines game on time-out, or in picture mode that the result panel is already
   * shown.
   */
  private boolean solved;
  /**
   * Set while the board animates a move. The loop uses its change back to idle to reset the
   * selection and cursor.
   */
  private boolean moveInProgress;
  private boolean rotating;
  /**
   * Width and height of the room, which updateCamera also uses to keep the zoomed camera over the
   * board.
   */
  private float boardWidth;
  private float boardHeight;
  /**
   * Static so that the static addScore can add to it.
   */
  private static int score;
  private static int initialTargetScore;
  private int targetScore;
  /**
   * Clock start in milliseconds. startGame sets it to -1, and the camera slide or a resume from
   * the pause menu sets the real start. Both pause paths shift it forward so paused time is not
   * counted.
   */
  private static long startTime;
  /**
   * Start of a system pause, while Midlet.onPause is set. It stays 0 when no clock is running.
   */
  private static long pauseStart;
  /**
   * Moment the in-game pause menu opened. While it is nonzero, paint shows the time frozen at this
   * point and the lines time-up check does not run.
   */
  private static long pauseTime;
  /**
   * Seconds allowed per lines round. formatTime counts down from it.
   */
  private static long timeLimit;
  private long solvedTime;
  /**
   * Milliseconds after a lines game ends during which Fire is ignored, so a held key does not skip
   * the result panel.
   */
  private long solvedDelay = 1000L;
  private long volumeShownTime;
  private long volumeDisplayMillis = 2000L;
  private Image logoImage;
  private Image splashImage;
  private int volume = 50;
  private int keyFire;
  private int keyLeft;
  private int keyRight;
  private int keyUp;
  private int keyDown;
  private int softKeyLeft;
  private int softKeyRight;
  // screen states, numbered in declaration order
  private byte stateCounter = 0;
  /**
   * Initializers run in declaration order, so the states get 0 for the main menu through 6 for the
   * authors panel. The state field below reads STATE_MAIN_MENU only after it is set.
   */
  private final byte STATE_MAIN_MENU = this.stateCounter++;
  private final byte STATE_PUZZLE_MENU = this.stateCounter++;
  private final byte STATE_HIGH_SCORE = this.stateCounter++;
  private final byte STATE_GAME = this.stateCounter++;
  private final byte STATE_PREVIEW = this.stateCounter++;
  private final byte STATE_HELP = this.stateCounter++;
  private final byte STATE_AUTHORS = this.stateCounter++;
  private int menuIndex;
  private byte state = STATE_MAIN_MENU;
  /**
   * Each array stays null until buildMenu creates it. startGame or the pause-menu exit then drops
   * it again. Index 1 of the main menu is the sound toggle, which setSound rebuilds.
   */
  private Mesh[] mainMenuItems;
  private Mesh[] puzzleMenuItems;
  private Mesh[] gameMenuItems;
  /**
   * Shared panel mesh for the help, authors and score screens. It lives in world, or in menuGroup
   * once showHighScore moves it there.
   */
  private Mesh helpPanel;
  private Light light;
  private int boardCols;
  private int boardRows;
  private float spinSpeed = 2.3F;
  private float spinAngle;
  private float spinDirection = 1.0F;
  private Image panelImage = null;
  /**
   * Reset to 0 by every setState call. startGame sets the real mode after calling setState.
   */
  private byte gameMode = 0;
  private Image previewImage;
  /**
   * Best lines score and best picture time in milliseconds. A value of 0 means no record. They are
   * stored with their dates by saveRecords.
   */
  private int bestScore = 0;
  private int bestTime = 0;
  private int elapsedTime;
  /**
   * Values replaced by a new record, kept so the result panel can show what was beaten.
   */
  private int previousBestScore;
  private int previousBestTime;
  private String bestScoreDate = "";
  private String bestTimeDate = "";
  private String previousScoreDate = "";
  private String previousTimeDate = "";
  /**
   * Picture number used to build the puzzle image paths. handleKey wraps it into 1..puzzleCount.
   */
  private int puzzleIndex;
  private int puzzleCount;
  private MidiPlayer music;
  private Group puzzlePreview;
  /**
   * Progress of the current 90-degree turn of the preview cube, its sign, and its step per frame.
   */
  private float rotateAngle;
  private float rotateDir;
  private float rotateSpeed;
  private Midlet midlet;
  /**
   * Grows by one each time a lines target is met. The next target adds initialTargetScore plus
   * bonusLevel times 20.
   */
  private int bonusLevel;

  public Puzzle3DCanvas(Midlet midlet) {
    // Sets a 4 by 5 board in a 12 by 16 room, a first lines target of 70 points and a 120-second
    // round, and starts on picture 1 plus GameUtil.randomInt(4).
    this.midlet = midlet;
    this.boardCols = 4;
    this.boardRows = 5;
    this.boardWidth = 12.0F;
    this.boardHeight = 16.0F;
    initialTargetScore = 70;
    timeLimit = 120L;
    this.puzzleCount = 4;
    this.puzzleIndex = 1 + GameUtil.randomInt(this.puzzleCount);
  }

  /**
   * Builds helpPanel from either the authors image or text drawn on a 128 by 128 image. A
   * non-empty str is wrapped by the font; otherwise textArray is used, and the method returns with
   * nothing changed if it is null. Any exception is swallowed.
   */
  private void showPanel(String str, String[] textArray, int layout) {
    // Wraps text to the 128-pixel panel width.
    this.font.resetWidth(128);
    String[] lines = null;
    try {
      if (!str.equals("authors")) {
        if (!str.equals("")) {
          lines = this.font.wrapText(str, true);
        } else if (textArray == null) {
          return;
        } else {
          lines = textArray;
        }
      }
      if (!str.equals("authors")) {
        this.panelImage = Image.createImage(128, 128);
        Graphics gfx = this.panelImage.getGraphics();
        Image bg = GameUtil.loadImage("/sokr/menu/boxFon.png");
        gfx.drawImage(bg, 0, 0, 0);
        // Lines start 3 pixels down. The first line is a title with a bar under it and advances
        // only half a line height, so with height h the second line sits at 3 + h/2.
        int y = 3;
        for (int i = 0; i < lines.length; i++) {
          this.font.drawText(gfx, lines[i], 64, y, 1, 0, false);
          if (i == 0) {
            // The bar is 10 pixels wider than the title and centred on x 64, shifted 2 pixels
            // left. It is drawn as a filled rectangle and then outlined.
            int underlineWidth = this.font.measureWidth(lines[0]) + 10;
            gfx.setColor(16777215);
            gfx.fillRect(64 - underlineWidth / 2 - 2, y + 15, underlineWidth, 3);
            gfx.setColor(0);
            gfx.drawRect(64 - underlineWidth / 2 - 2, y + 15, underlineWidth, 3);
            y += this.font.getLineHeight() / 2;
          } else {
            y += this.font.getLineHeight();
          }
          // layout 1 adds a half-line gap after line 4, and layout 2 adds one after line 3.
          if ((layout == 1) && (i == 4)) {
            y += this.font.getLineHeight() / 2;
          }
          if ((layout == 2) && (i == 3)) {
            y += this.font.getLineHeight() / 2;
          }
        }
      } else {
        this.panelImage = GameUtil.loadImage("/sokr/menu/boxAuthors.png");
      }
      // The panel image becomes the texture of a fresh appearance with a default material.
      // Perspective correction keeps the text straight when the panel is seen at an angle.
      Appearance appearance;
      (appearance = new Appearance()).setTexture(0, new Texture2D(new Image2D(Image2D.RGBA, this.panelImage)));
      appearance.setMaterial(new Material());
      PolygonMode polygonMode;
      (polygonMode = new PolygonMode()).setPerspectiveCorrectionEnable(true);
      appearance.setPolygonMode(polygonMode);
      // Vertex data handed to Cube.create to build the panel mesh.
      short[] vertices = new short[] {
          0, 128, 128, 128, 0, 0, 128, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
          0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
      };
      // Removes the previous panel first, so world holds only one.
      if (this.helpPanel != null) {
        this.world.removeChild(this.helpPanel);
        this.helpPanel = null;
      }
      this.helpPanel = Cube.create(vertices);
      // Stretches the mesh 6 times in x and y and places it above the room centre, just in front
      // of the back wall plane.
      this.helpPanel.setScale(6.0F, 6.0F, 1.0F);
      this.helpPanel.setTranslation(0.0F, 1.7F, 0.7F);
      this.world.addChild(this.helpPanel);
      this.helpPanel.setAppearance(0, appearance);
      return;
    } catch (Exception e) {
      return;
    }
  }

  private void setState(byte newState) {
    // Every change resets zoom to 1 and gameMode to 0. Callers that need a game mode set it after
    // this call.
    this.state = newState;
    this.zoom = 1.0F;
    this.gameMode = 0;
    try {
      if (this.state == this.STATE_MAIN_MENU) {
        this.cameraMode = 3;
        this.orbitAngle = 0.0F;
        this.swingDirection = 1;
        this.swingCount = 0;
      }
      // Entering the game puts the camera into slide mode from progress 0. The pause-menu meshes
      // are shown only if the game is paused.
      if (this.state == this.STATE_GAME) {
        this.cameraMode = 1;
        this.orbitAngle = 0.0F;
        this.swingDirection = 1;
        this.swingCount = 0;
        this.slideProgress = 0.0F;
        if (this.gameMenuItems != null) {
          if (this.paused) {
            for (int i = 0; i < this.gameMenuItems.length; i++) {
              this.gameMenuItems[i].setRenderingEnable(true);
            }
          } else {
            for (int j = 0; j < this.gameMenuItems.length; j++) {
              this.gameMenuItems[j].setRenderingEnable(false);
            }
          }
        }
      } else if (this.gameMenuItems != null) {
        for (int k = 0; k < this.gameMenuItems.length; k++) {
          this.gameMenuItems[k].setRenderingEnable(false);
        }
      }
      if (this.mainMenuItems != null) {
        if (this.state == this.STATE_MAIN_MENU) {
          for (int j = 0; j < this.mainMenuItems.length; j++) {
            this.mainMenuItems[j].setRenderingEnable(true);
          }
        } else {
          for (int j = 0; j < this.mainMenuItems.length; j++) {
            this.mainMenuItems[j].setRenderingEnable(false);
          }
        }
      }
      if (this.puzzleMenuItems != null) {
        if (this.state == this.STATE_PUZZLE_MENU) {
          for (int j = 0; j < this.puzzleMenuItems.length; j++) {
            this.puzzleMenuItems[j].setRenderingEnable(true);
          }
        } else {
          for (int j = 0; j < this.puzzleMenuItems.length; j++) {
            this.puzzleMenuItems[j].setRenderingEnable(false);
          }
        }
      }
      if (this.helpPanel != null) {
        // The one panel mesh serves all three text screens.
        if ((this.state == this.STATE_HELP) || (this.state == this.STATE_AUTHORS) || (this.state == this.STATE_HIGH_SCORE)) {
          this.helpPanel.setRenderingEnable(true);
        } else {
          this.helpPanel.setRenderingEnable(false);
        }
      }
      if (this.puzzlePreview != null) {
        if (this.state == this.STATE_PREVIEW) {
          this.puzzlePreview.setRenderingEnable(true);
        } else {
          this.puzzlePreview.setRenderingEnable(false);
        }
      }
      // Fakes a full one-second window with 20 ticks, so the next loop pass sets fps to 20 and
      // frameScale to 1 instead of measuring a partial second.
      this.ticksThisSecond = 20L;
      this.lastSecondTime = (System.currentTimeMillis() - 1000L);
      return;
    } catch (Exception e) {
    }
  }

  /**
   * Writes six records in a fixed layout: 1 sound flag, 2 volume, 3 best score, 4 its date, 5 best
   * time, 6 its date. run reads them back in the same order.
   */
  private void saveRecords(String recordName) {
    try {
      RecordStore store;
      // The record count decides, for each slot, between setRecord on an existing id and
      // addRecord. With 3 existing records, ids 1 to 3 are set and ids 4 to 6 are added, which
      // keeps the layout as long as the store assigns ids 1, 2, 3 in turn.
      int count = (store = RecordStore.openRecordStore(recordName, true)).getNumRecords();
      ByteArrayOutputStream os = new ByteArrayOutputStream();
      DataOutputStream dos;
      (dos = new DataOutputStream(os)).writeBoolean(this.soundOn);
      dos.flush();
      byte[] data = os.toByteArray();
      if (count == 0) {
        store.addRecord(data, 0, data.length);
      } else {
        store.setRecord(1, data, 0, data.length);
      }
      dos.close();
      os.close();
      os = new ByteArrayOutputStream();
      (dos = new DataOutputStream(os)).writeInt(this.volume);
      dos.flush();
      data = os.toByteArray();
      if (count < 2) {
        store.addRecord(data, 0, data.length);
      } else {
        store.setRecord(2, data, 0, data.length);
      }
      dos.close();
      os.close();
      os = new ByteArrayOutputStream();
      (dos = new DataOutputStream(os)).writeInt(this.bestScore);
      dos.flush();
      data = os.toByteArray();
      if (count < 3) {
        store.addRecord(data, 0, data.length);
      } else {
        store.setRecord(3, data, 0, data.length);
      }
      dos.close();
      os.close();
      os = new ByteArrayOutputStream();
      (dos = new DataOutputStream(os)).writeUTF(this.bestScoreDate);
      dos.flush();
      data = os.toByteArray();
      if (count < 4) {
        store.addRecord(data, 0, data.length);
      } else {
        store.setRecord(4, data, 0, data.length);
      }
      dos.close();
      os.close();
      os = new ByteArrayOutputStream();
      (dos = new DataOutputStream(os)).writeInt(this.bestTime);
      dos.flush();
      data = os.toByteArray();
      if (count < 5) {
        store.addRecord(data, 0, data.length);
      } else {
        store.setRecord(5, data, 0, data.length);
      }
      dos.close();
      os.close();
      os = new ByteArrayOutputStream();
      (dos = new DataOutputStream(os)).writeUTF(this.bestTimeDate);
      dos.flush();
      data = os.toByteArray();
      if (count < 6) {
        store.addRecord(data, 0, data.length);
      } else {
        store.setRecord(6, data, 0, data.length);
      }
      dos.close();
      os.close();
      // Failures are printed and leave the records in whatever state the last successful write
      // reached.
      store.closeRecordStore();
      return;
    } catch (RecordStoreException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * The game-menu branch runs on every call, creating the pause items or showing the existing
   * ones. The main and puzzle menus are built only while their arrays are null.
   */
  private void buildMenu(int menuState) {
    try {
      if (menuState == this.STATE_GAME) {
        if (this.gameMenuItems == null) {
          // Pause items go into menuGroup, so they move with the camera. Each box is scaled by a
          // further 0.05 and turned 30 degrees about y.
          this.gameMenuItems = new Mesh[2];
          Texture2D texture = new Texture2D(new Image2D(Image2D.RGBA, GameUtil.loadImage("/sokr/menu/continue.png")));
          float scaleZ = 0.5F;
          float scaleXY = 0.05F;
          this.gameMenuItems[0] = Cube.create("", texture, (short) 105);
          // In every menu the x scale is the width argument over 16: 105/16 = 6.5625 here and
          // 55/16 = 3.4375 for exit.
          float xsize = 6.5625F * scaleXY;
          float ysize = scaleXY * 1.0F;
          float zsize = scaleZ * scaleXY;
          this.gameMenuItems[0].scale(xsize, ysize, zsize);
          texture = new Texture2D(new Image2D(Image2D.RGBA, GameUtil.loadImage("/sokr/menu/exit.png")));
          this.gameMenuItems[1] = Cube.create("", texture, (short) 55);
          this.gameMenuItems[1].scale(3.4375F * scaleXY, ysize, zsize);
          for (int i = 0; i < this.gameMenuItems.length; i++) {
            menuGroup.addChild(this.gameMenuItems[i]);
            this.gameMenuItems[i].setOrientation(30.0F, 0.0F, 1.0F, 0.0F);
          }
        } else {
          for (int i = 0; i < this.gameMenuItems.length; i++) {
            this.gameMenuItems[i].setRenderingEnable(true);
          }
        }
      }
      if ((menuState == this.STATE_MAIN_MENU) && (this.mainMenuItems == null)) {
        this.mainMenuItems = new Mesh[6];
        Texture2D texture = new Texture2D(new Image2D(Image2D.RGBA, GameUtil.loadImage("/sokr/menu/newGame.png")));
        float scaleZ = 0.5F;
        this.mainMenuItems[0] = Cube.create("", texture, (short) 104);
        this.mainMenuItems[0].setScale(6.5F, 1.0F, scaleZ);
        // setSound creates item 1 and adds it to world, and the loop below skips index 1 so that
        // item is not added twice.
        setSound(this.soundOn);
        texture = new Texture2D(new Image2D(Image2D.RGBA, GameUtil.loadImage("/sokr/menu/records.png")));
        this.mainMenuItems[2] = Cube.create("", texture, (short) 75);
        this.mainMenuItems[2].setScale(4.6875F, 1.0F, scaleZ);
        texture = new Texture2D(new Image2D(Image2D.RGBA, GameUtil.loadImage("/sokr/menu/help.png")));
        this.mainMenuItems[3] = Cube.create("", texture, (short) 65);
        this.mainMenuItems[3].setScale(4.0625F, 1.0F, scaleZ);
        texture = new Texture2D(new Image2D(Image2D.RGBA, GameUtil.loadImage("/sokr/menu/authors.png")));
        this.mainMenuItems[4] = Cube.create("", texture, (short) 65);
        this.mainMenuItems[4].setScale(4.0625F, 1.0F, scaleZ);
        texture = new Texture2D(new Image2D(Image2D.RGBA, GameUtil.loadImage("/sokr/menu/exit.png")));
        this.mainMenuItems[5] = Cube.create("", texture, (short) 55);
        this.mainMenuItems[5].setScale(3.4375F, 1.0F, scaleZ);
        for (int i = 0; i < this.mainMenuItems.length; i++) {
          // item 1 (sound toggle) is added by setSound
          if (i == 1) {
            continue;
          }
          this.world.addChild(this.mainMenuItems[i]);
        }
      }
      if ((menuState == this.STATE_PUZZLE_MENU) && (this.puzzleMenuItems == null)) {
        this.puzzleMenuItems = new Mesh[3];
        Texture2D texture = new Texture2D(new Image2D(Image2D.RGBA, GameUtil.loadImage("/sokr/menu/lines.png")));
        float scaleZ = 0.5F;
        this.puzzleMenuItems[0] = Cube.create(null, texture, (short) 70);
        this.puzzleMenuItems[0].setScale(4.375F, 1.0F, scaleZ);
        texture = new Texture2D(new Image2D(Image2D.RGBA, GameUtil.loadImage("/sokr/menu/puzle.png")));
        this.puzzleMenuItems[1] = Cube.create(null, texture, (short) 84);
        this.puzzleMenuItems[1].setScale(5.25F, 1.0F, scaleZ);
        texture = new Texture2D(new Image2D(Image2D.RGBA, GameUtil.loadImage("/sokr/menu/back.png")));
        this.puzzleMenuItems[2] = Cube.create(null, texture, (short) 55);
        this.puzzleMenuItems[2].setScale(3.4375F, 1.0F, scaleZ);
        // The puzzle items start at y 3, 1 and -1. The main loop replaces these transforms every
        // frame while the menu is shown.
        float y = 3.0F;
        for (int i = 0; i < this.puzzleMenuItems.length; i++) {
          Transform transform;
          (transform = new Transform()).postTranslate(0.0F, y, 0.0F);
          this.world.addChild(this.puzzleMenuItems[i]);
          this.puzzleMenuItems[i].setTransform(transform);
          y -= 2.0F;
        }
      }
      return;
    } catch (Exception e) {
    }
  }

  /**
   * Adds points for a group of 3, 4 or 5: 10, 20 or 30 normally, and 15, 30 or 45 when levelUp is
   * set. Any other count adds nothing.
   */
  public static void addScore(int count, boolean levelUp) {
    if (count == 3) {
      score += !levelUp ? 10 : 15;
    }
    if (count == 4) {
      score += !levelUp ? 20 : 30;
    }
    if (count == 5) {
      score += !levelUp ? 30 : 45;
    }
  }

  /** Formats m:ss; with a duration the remaining time is shown, null once it is over. */
  private static String formatTime(long elapsed, long duration) {
    // Elapsed milliseconds become whole seconds. For example, 75,000 ms with a duration of 120
    // leaves 45 and prints 0:45, while 5,000 ms with no duration prints 0:05.
    long count = (int) elapsed / 1000;
    if (duration > 0L) {
      count = duration - count;
    }
    // At exactly 120,000 ms of a 120-second round the count is 0 and prints 0:00. Only at 121,000
    // ms does it go negative and return null.
    if (count < 0L) {
      return null;
    }
    long minutes = count / 60L;
    long seconds;
    if ((seconds = count % 60L) > 9L) {
      return new StringBuffer().append(minutes).append(":").append(seconds).toString();
    }
    return new StringBuffer().append(minutes).append(":0").append(seconds).toString();
  }

  public final void start() {
    // Switches to full screen before the thread starts, so run measures the full-screen size for
    // the camera aspect.
    setFullScreenMode(true);
    (this.gameThread = new Thread(this)).start();
  }

  protected final void paint(Graphics g) {
    // Cleared on entry and set on every exit, which is what waitFrame waits for.
    this.frameDone = false;
    // The logo and splash are drawn centred over black.
    if ((this.showLogo) || (this.showSplash)) {
      g.setColor(0);
      g.fillRect(0, 0, getWidth(), getHeight());
      if ((this.showLogo) && (this.logoImage != null)) {
        g.drawImage(this.logoImage, getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
      }
      if ((this.showSplash) && (this.splashImage != null)) {
        g.drawImage(this.splashImage, getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
      }
      this.frameDone = true;
    }
    // Before the loop starts, paint draws only the logo or splash overlay.
    if (!this.running) {
      this.frameDone = true;
      return;
    }
    if (this.world != null) {
      // Renders the 3D world first; the 2D text after it is drawn on top.
      this.graphics3D.bindTarget(g);
      this.graphics3D.setViewport(0, 0, getWidth(), getHeight());
      this.graphics3D.render(this.world);
      this.graphics3D.releaseTarget();
    }
    // The volume line appears for volumeDisplayMillis after volumeShownTime, which handleKey sets
    // when the sound item is highlighted or switched on.
    if ((this.state == this.STATE_MAIN_MENU) && (System.currentTimeMillis() - this.volumeShownTime < this.volumeDisplayMillis)) {
      this.font.drawText(g, new StringBuffer().append("volume: ").append(this.volume).toString(), getWidth() / 2, getHeight(), 1, 2, true);
    }
    if (this.state == this.STATE_PREVIEW) {
      this.font.drawText(g, "choose image", getWidth() / 2, getHeight() - 25, 1, 2, true);
      this.font.drawText(g, "and press 5", getWidth() / 2, getHeight() - 10, 1, 2, true);
      this.font.drawText(g, "<", 5, getHeight() / 2, 0, 1, true);
      this.font.drawText(g, ">", getWidth() - 5, getHeight() / 2, 2, 1, true);
    }
    if (this.state == this.STATE_GAME) {
      // A black strip 16 pixels high behind the score and clock, left out once the lines game has
      // ended.
      if (!this.solved) {
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), 16);
      }
      if (this.puzzle != null) {
        if (this.gameMode == PuzzleBoard.MODE_LINES) {
          if (this.solved) {
            // True in the first 500 ms of each one-second fps window, so the message blinks.
            if (System.currentTimeMillis() - this.lastSecondTime < 500L) {
              this.font.drawText(g, "time left!", getWidth() / 2, getHeight() - 15, 1, 2, true);
              this.font.drawText(g, "and press 5", getWidth() / 2, getHeight(), 1, 2, true);
            }
          } else if (getWidth() > 200) {
            this.font.drawText(g, new StringBuffer().append("Score: ").append(score).append("/").append(this.targetScore).toString(), 0, 0, 0, 0, true);
            if (startTime > 0L) {
              // While the pause menu is open, the time is measured up to pauseTime, so the display
              // stays frozen.
              if (!this.paused) {
                this.font.drawText(g, new StringBuffer().append("Time: ").append(formatTime(System.currentTimeMillis() - startTime, timeLimit)).toString(), getWidth() - 92, 0, 0, 0, true);
              } else {
                this.font.drawText(g, new StringBuffer().append("Time: ").append(formatTime(pauseTime - startTime, timeLimit)).toString(), getWidth() - 92, 0, 0, 0, true);
              }
            } else {
              this.font.drawText(g, new StringBuffer().append("Time: ").append(formatTime(0L, timeLimit)).toString(), getWidth() - 92, 0, 0, 0, true);
            }
          } else {
            this.font.drawText(g, new StringBuffer().append(score).append("/").append(this.targetScore).toString(), 5, 0, 0, 0, true);
            if (startTime > 0L) {
              if (!this.paused) {
                this.font.drawText(g, formatTime(System.currentTimeMillis() - startTime, timeLimit), getWidth() - 35, 0, 0, 0, true);
              } else {
                this.font.drawText(g, formatTime(pauseTime - startTime, timeLimit), getWidth() - 35, 0, 0, 0, true);
              }
            } else {
              this.font.drawText(g, formatTime(0L, timeLimit), getWidth() - 35, 0, 0, 0, true);
            }
          }
          if (!this.paused) {
            this.font.drawText(g, "menu", 1, getHeight(), 0, 2, true);
          }
        }
        if (this.gameMode == PuzzleBoard.MODE_IMAGE) {
          if (!this.puzzle.isSolved()) {
            if (startTime > 0L) {
              if (!this.paused) {
                // Picture mode passes no duration, so the clock counts up.
                this.font.drawText(g, new StringBuffer().append("Time: ").append(formatTime(System.currentTimeMillis() - startTime, 0L)).toString(), getWidth() / 2, 0, 1, 0, true);
              } else {
                this.font.drawText(g, new StringBuffer().append("Time: ").append(formatTime(pauseTime - startTime, 0L)).toString(), getWidth() / 2, 0, 1, 0, true);
              }
            } else {
              this.font.drawText(g, new StringBuffer().append("Time: ").append(formatTime(0L, 0L)).toString(), getWidth() / 2, 0, 1, 0, true);
            }
          } else {
            // After the solve the clock shows the stored elapsedTime.
            this.font.drawText(g, new StringBuffer().append("Time: ").append(formatTime(this.elapsedTime, 0L)).toString(), getWidth() / 2, 1, 1, 0, true);
          }
          if ((this.puzzle.isSolved()) && (System.currentTimeMillis() - this.lastSecondTime < 500L)) {
            this.font.drawText(g, "done! press 5", getWidth() / 2, getHeight() - 15, 1, 2, true);
          }
          int x;
          int y;
          // Draws the preview image in the bottom-right corner with a grid every 20 pixels:
          // horizontal lines at 0 to 80 and vertical lines at 0 to 60 from its corner.
          if (this.showPreview) {
            x = getWidth() - this.previewImage.getWidth();
            y = getHeight() - this.previewImage.getHeight();
            g.drawImage(this.previewImage, x, y, 0);
            g.setColor(16711935);
            for (int i = 0; i < 5; i++) {
              g.drawLine(x, y + i * 20, x + 80, y + i * 20);
            }
            for (int j = 0; j < 4; j++) {
              g.drawLine(x + j * 20, y, x + j * 20, y + 100);
            }
          } else if ((!this.paused) && (!this.puzzle.isSolved())) {
            this.font.drawText(g, "image", getWidth() - 1, getHeight(), 2, 2, true);
          }
          if (!this.paused) {
            this.font.drawText(g, "menu", 1, getHeight(), 0, 2, true);
          }
        }
      }
    }
    this.frameDone = true;
  }

  /**
   * Places camera and light together by giving menuGroup and the light one shared transform.
   * cameraMode 3 is the menu view, 1 the slide towards the board and 2 the in-game view. yaw
   * and pitch are in degrees, applied after the translation.
   */
  private void updateCamera(Camera camera, float zoom) {
    // The orbit point moves on an ellipse 5.5 wide and 6.325 high, scaled by zoom.
    float radius = 5.5F;
    float orbitRadius = 6.0F;
    float orbitX = radius * (float) Math.cos(Math.toRadians(this.orbitAngle)) * zoom;
    float orbitY = radius * 1.15F * (float) Math.sin(Math.toRadians(this.orbitAngle)) * zoom;
    // Swing amplitude 40 times zoom, never below 30. Zoom 1 gives 40 and zoom 0.5 gives 30.
    float swingAngle = 40.0F * zoom;
    if (swingAngle < 30.0F) {
      swingAngle = 30.0F;
    }
    float yaw = swingAngle * (float) Math.cos(Math.toRadians(this.orbitAngle));
    float pitch = -swingAngle * 1.1F * (float) Math.sin(Math.toRadians(this.orbitAngle));
    if ((this.cameraMode == 2) || (this.cameraMode == 3)) {
      // Advances 1.2 degrees per frame at 20 fps, so one orbit takes 300 frames, about 15 seconds.
      this.orbitAngle += this.swingDirection * (1.2F * this.frameScale);
    }
    if (this.swingDirection > 0) {
      if (this.orbitAngle > 360.0F) {
        this.orbitAngle = 0.0F;
        this.swingCount = (byte) (this.swingCount + 1);
      }
    } else if (this.orbitAngle <= 0.0F) {
      this.orbitAngle = 360.0F;
      this.swingCount = (byte) (this.swingCount + 1);
    }
    // After four wraps in one direction the orbit reverses.
    if (this.swingCount > 3) {
      this.swingDirection = (byte) -this.swingDirection;
      this.swingCount = 0;
    }
    if (camera != null) {
      Transform transform = new Transform();
      float playY;
      if (this.cameraMode == 3) {
        // introOffset is clamped to 0..4.5, so the camera x runs from -4.5 to 0 while yaw runs
        // from -25 to 0 degrees. At offset 2.25, x is -2.25 and yaw is -12.5.
        this.introOffset += this.introStep * this.frameScale;
        float introAngle = -25.0F;
        pitch = -10.0F * (orbitY / radius * 1.25F);
        orbitX = 4.5F;
        orbitY = orbitY / 3.5F + 1.75F;
        orbitRadius = 8.0F;
        if (this.introOffset < 0.0F) {
          this.introOffset = 0.0F;
        }
        if (this.introOffset > orbitX) {
          this.introOffset = orbitX;
        }
        yaw = introAngle * ((orbitX - this.introOffset) / orbitX);
        transform.postTranslate(-orbitX + this.introOffset, orbitY, orbitRadius);
      }
      float speed;
      if (this.cameraMode == 2) {
        // Moves the pan towards its target and stops exactly on it. Overshooting in the direction
        // of travel snaps to panX or panY.
        this.dragX += this.frameScale * 0.1F * this.panVelX;
        this.dragY += this.frameScale * 0.1F * this.panVelY;
        if (((this.panVelX > 0.0F) && (this.dragX > this.panX)) || ((this.panVelX < 0.0F) && (this.dragX < this.panX))) {
          this.dragX = this.panX;
        }
        if (((this.panVelY > 0.0F) && (this.dragY > this.panY)) || ((this.panVelY < 0.0F) && (this.dragY < this.panY))) {
          this.dragY = this.panY;
        }
        float x = orbitX + this.dragX;
        float y = orbitY + this.dragY;
        float centerY = y + 2.2F;
        // While a cell is selected the camera closes in down to zoom 0.5. At that floor the pan
        // targets and velocities are cleared.
        if (this.dragging) {
          this.zoom -= 0.01F * this.frameScale;
          if (this.zoom < 0.5F) {
            this.zoom = 0.5F;
            this.panY = 0.0F;
            this.panX = 0.0F;
            this.panVelY = (this.panVelX = 0.0F);
          }
          centerY -= 2.2F;
          // Keeps the view 0.1 inside the room: x within ±5.9 and centre y within ±7.9 for a 12 by
          // 16 board.
          if (x - 0.1F < -this.boardWidth / 2.0F) {
            x = -this.boardWidth / 2.0F + 0.1F;
          }
          if (x + 0.1F > this.boardWidth / 2.0F) {
            x = this.boardWidth / 2.0F - 0.1F;
          }
          if (centerY - 0.1F < -this.boardHeight / 2.0F) {
            centerY = -this.boardHeight / 2.0F + 0.1F;
          }
          if (centerY + 0.1F > this.boardHeight / 2.0F) {
            centerY = this.boardHeight / 2.0F - 0.1F;
          }
          yaw *= 1.1F;
          pitch *= 1.1F;
        } else if ((this.gameMode == PuzzleBoard.MODE_IMAGE) && (!this.puzzle.isSolved())) {
          this.zoom += 0.01F * this.frameScale;
          if (this.zoom > 1.0F) {
            this.zoom = 1.0F;
          }
        }
        if ((this.gameMode == PuzzleBoard.MODE_IMAGE) && (this.puzzle.isSolved())) {
          centerY += 1.8F;
        } else {
          // The camera moves nearer as zoom drops: at zoom 0.5 the distance is 6 − 1.5 = 4.5.
          orbitRadius -= 3.0F * (1.0F - this.zoom);
        }
        transform.postTranslate(x, centerY, orbitRadius);
      }
      if (this.cameraMode == 1) {
        // Caps the step so progress lands exactly on 5.5. For example, at 5.45 a step of 0.1
        // becomes 0.05.
        if ((speed = this.slideAccel * this.slideSpeed * this.frameScale) * this.slideSpeed > (radius * this.slideSpeed - this.slideProgress) * this.slideSpeed) {
          speed = radius * this.slideSpeed - this.slideProgress;
        }
        this.slideProgress += speed;
        yaw = swingAngle * this.slideProgress / radius;
        pitch = 0.0F;
        playY = orbitY + 2.2F;
        float playZ;
        // In lines mode the camera comes in from z 11.5 to 6; in the other mode it comes in from 8
        // to 6.
        if (this.gameMode == PuzzleBoard.MODE_LINES) {
          playZ = orbitRadius + radius - this.slideProgress;
        } else {
          playZ = orbitRadius + (2.0F - (2.0F * this.slideProgress) / radius);
        }
        transform.postTranslate(this.slideProgress, playY, playZ);
        // When the slide ends the view becomes mode 2. The clock starts here unless the pause menu
        // is open.
        if (this.slideProgress >= radius * this.slideSpeed) {
          this.cameraMode = 2;
          if (pauseTime == 0L) {
            startTime = System.currentTimeMillis();
          }
        }
      }
      if (this.cameraMode != 0) {
        // Rotations follow the translation, so the camera turns in place instead of orbiting the
        // origin.
        transform.postRotate(yaw, 0.0F, 1.0F, 0.0F);
        transform.postRotate(pitch, 1.0F, 0.0F, 0.0F);
      }
      // Camera and light share one pose, so the board is always lit from the viewer.
      menuGroup.setTransform(transform);
      this.light.setTransform(transform);
    }
  }

  /**
   * Blocks the game thread until paint has run once. frameDone is cleared before the repaint, and
   * paint sets it on every exit, including the early return while running is false.
   */
  private void waitFrame() {
    this.frameDone = false;
    repaint();
    while (!this.frameDone) {
      Thread.yield();
    }
  }

  /**
   * Rebuilds main menu item 1 with the texture for the current sound setting. Its x scale is
   * width/16, so 103 gives 6.4375. mainMenuItems must already exist.
   */
  private void setSound(boolean soundOn) {
    Texture2D texture = null;
    this.soundOn = soundOn;
    int width = 0;
    if (this.soundOn) {
      texture = new Texture2D(new Image2D(Image2D.RGBA, GameUtil.loadImage("/sokr/menu/soundOn.png")));
      width = 103;
    } else {
      texture = new Texture2D(new Image2D(Image2D.RGBA, GameUtil.loadImage("/sokr/menu/soundOff.png")));
      width = 112;
    }
    if (this.mainMenuItems[1] != null) {
      this.world.removeChild(this.mainMenuItems[1]);
      this.mainMenuItems[1] = null;
    }
    this.mainMenuItems[1] = Cube.create("", texture, (short) width);
    this.mainMenuItems[1].setScale(width / 16.0F, 1.0F, 0.5F);
    this.world.addChild(this.mainMenuItems[1]);
  }

  private void detectKeyCodes(String platform) {
    // Number keys 2, 4, 6, 8 and 5 are always accepted. Arrow and fire game actions are checked
    // beside them in handleKey.
    this.keyLeft = KEY_NUM4;
    this.keyRight = KEY_NUM6;
    this.keyUp = KEY_NUM2;
    this.keyDown = KEY_NUM8;
    this.keyFire = KEY_NUM5;
    // The soft-key codes depend on the platform name. An unknown name leads to the probing in the
    // last branch, which is what run's "emulator" argument selects.
    if (platform.toUpperCase().equals("MOTOROLA")) {
      if (getKeyName(-21).toUpperCase().indexOf("SOFT") >= 0) {
        this.softKeyLeft = -21;
        this.softKeyRight = -22;
      } else {
        this.softKeyLeft = 21;
        this.softKeyRight = 22;
      }
    } else if (platform.toUpperCase().equals("LG")) {
      this.softKeyLeft = -202;
      this.softKeyRight = -203;
    } else if (platform.toUpperCase().equals("NOKIA")) {
      this.softKeyLeft = -6;
      this.softKeyRight = -7;
    } else if (platform.toUpperCase().equals("SIEMENS")) {
      this.softKeyLeft = -1;
      this.softKeyRight = -4;
    } else {
      this.softKeyLeft = 0;
      this.softKeyRight = 0;
      try {
        // Probes for platform-specific classes first, and then asks getKeyName for codes whose
        // name contains SOFT.
        Class.forName("com.siemens.mp.game.Light");
        this.softKeyLeft = -1;
        this.softKeyRight = -4;
      } catch (ClassNotFoundException cnfe1) {
        try {
          Class.forName("com.motorola.phonebook.PhoneBookRecord");
          if (getKeyName(-21).toUpperCase().indexOf("SOFT") >= 0) {
            this.softKeyLeft = -21;
            this.softKeyRight = -22;
          } else {
            this.softKeyLeft = 21;
            this.softKeyRight = 22;
          }
        } catch (ClassNotFoundException cnfe2) {
          try {
            if (getKeyName(21).toUpperCase().indexOf("SOFT") >= 0) {
              this.softKeyLeft = 21;
              this.softKeyRight = 22;
            }
            if (getKeyName(-21).toUpperCase().indexOf("SOFT") >= 0) {
              this.softKeyLeft = -21;
              this.softKeyRight = -22;
            }
            if (getKeyName(-6).toUpperCase().indexOf("SOFT") >= 0) {
              this.softKeyLeft = -6;
              this.softKeyRight = -7;
            }
          } catch (Exception e) {
          }
          // Scans every code from -127 to 126. Soft-key names containing 1 or 2 set the left or
          // right key. A code whose name lookup throws resets both keys to -6 and -7, but later
          // matches can still override them.
          for (int code = -127; code < 127; code++) {
            try {
              if (getKeyName(code).toUpperCase().indexOf("SOFT") >= 0) {
                if (getKeyName(code).indexOf("1") >= 0) {
                  this.softKeyLeft = code;
                }
                if (getKeyName(code).indexOf("2") >= 0) {
                  this.softKeyRight = code;
                }
              }
            } catch (Exception e) {
              this.softKeyLeft = -6;
              this.softKeyRight = -7;
            }
          }
        }
      }
    }
  }

  public final void run() {
    try {
      // The logo is drawn once and kept for at least 1.5 seconds while garbage collection runs.
      this.logoImage = GameUtil.loadImage("/ms.png");
      this.font = new BitmapFont("/font/");
      this.font.disableWrap(false);
      this.showLogo = true;
      waitFrame();
      long logoStart = System.currentTimeMillis();
      collectGarbage();
      while (System.currentTimeMillis() - logoStart < 1500L) {
        Thread.yield();
      }
      this.showLogo = false;
      this.showSplash = true;
      this.splashImage = GameUtil.loadImage("/sokr/zastavka_240.png");
      waitFrame();
      collectGarbage();
      // The splash must stay at least 2 seconds from here, while the world, font-backed menus and
      // music load.
      long splashStart = System.currentTimeMillis();
      try {
        waitFrame();
        this.world = new World();
        Background background;
        (background = new Background()).setColor(0);
        this.world.setBackground(background);
        waitFrame();
        String basePath = "/sokr/walls/";
        try {
          // Walls are 12 by 16 boxes. The back wall sits at z -5; the side walls are copies turned
          // ±90 degrees at x ±6, centred at z 1. The ceiling and floor are 12 by 12 at y ±8.
          float backZ = -5.0F;
          float width = this.boardWidth;
          float height = this.boardHeight;
          Mesh back;
          (back = Cube.create(new StringBuffer().append(basePath).append("stena.png").toString(), null, null)).setScale(width, height, 1.0F);
          back.setTranslation(0.0F, 0.0F, backZ);
          Mesh leftWall;
          (leftWall = (Mesh) back.duplicate()).setTranslation(-width / 2.0F, 0.0F, width / 2.0F + backZ);
          leftWall.postRotate(90.0F, 0.0F, 1.0F, 0.0F);
          Mesh rightWall;
          (rightWall = (Mesh) back.duplicate()).setTranslation(width / 2.0F, 0.0F, width / 2.0F + backZ);
          rightWall.postRotate(-90.0F, 0.0F, 1.0F, 0.0F);
          Mesh ceiling;
          (ceiling = Cube.create(new StringBuffer().append(basePath).append("potolok.png").toString(), null, null)).setScale(width, width, 1.0F);
          ceiling.setTranslation(0.0F, height / 2.0F, width / 2.0F + backZ);
          ceiling.postRotate(90.0F, 1.0F, 0.0F, 0.0F);
          Mesh floor;
          (floor = Cube.create(new StringBuffer().append(basePath).append("pol.png").toString(), null, null)).setScale(width, width, 1.0F);
          floor.setTranslation(0.0F, -height / 2.0F, width / 2.0F + backZ);
          floor.postRotate(-90.0F, 1.0F, 0.0F, 0.0F);
          this.world.addChild(back);
          this.world.addChild(leftWall);
          this.world.addChild(rightWall);
          this.world.addChild(ceiling);
          this.world.addChild(floor);
        } catch (Exception e) {
        }
        waitFrame();
        this.light = new Light();
        Transform lightTransform;
        (lightTransform = new Transform()).postTranslate(-2.0F, 2.0F, 12.0F);
        this.light.setTransform(lightTransform);
        this.light.setMode(Light.OMNI);
        this.light.setIntensity(1.25F);
        this.world.addChild(this.light);
        waitFrame();
        this.camera = new Camera();
        // The aspect leaves 50 pixels of height out; a 240 by 320 screen gives 240/270, about
        // 0.89.
        float aspect = (float) getWidth() / (getHeight() - 50);
        this.camera.setPerspective(60.0F, aspect, 0.1F, 30.0F);
        menuGroup.addChild(this.camera);
        this.menuTransform = new Transform();
        this.menuTransform.postTranslate(0.0F, 0.0F, 12.0F);
        menuGroup.setTransform(this.menuTransform);
        this.world.addChild(menuGroup);
        this.world.setActiveCamera(this.camera);
        waitFrame();
        waitFrame();
      } catch (Exception e) {
        waitFrame();
        e.printStackTrace();
      }
      detectKeyCodes("emulator");
      // Dates default to today, so a first record has a date even when nothing is stored.
      this.bestScoreDate = currentDate();
      this.bestTimeDate = currentDate();
      String recordName = "rms_3d_sokr";
      try {
        RecordStore store;
        // Opening without create throws when the store does not exist; all store and stream errors
        // are caught, and the defaults stay. Records are read in the order saveRecords writes
        // them.
        if ((store = RecordStore.openRecordStore(recordName, false)).getRecordSize(1) > 0) {
          ByteArrayInputStream bais = new ByteArrayInputStream(store.getRecord(1));
          DataInputStream dis = new DataInputStream(bais);
          this.soundOn = dis.readBoolean();
          dis.close();
          bais.close();
          bais = new ByteArrayInputStream(store.getRecord(2));
          dis = new DataInputStream(bais);
          this.volume = dis.readInt();
          dis.close();
          bais.close();
          bais = new ByteArrayInputStream(store.getRecord(3));
          dis = new DataInputStream(bais);
          this.bestScore = dis.readInt();
          dis.close();
          bais.close();
          bais = new ByteArrayInputStream(store.getRecord(4));
          dis = new DataInputStream(bais);
          this.bestScoreDate = dis.readUTF();
          dis.close();
          bais.close();
          bais = new ByteArrayInputStream(store.getRecord(5));
          dis = new DataInputStream(bais);
          this.bestTime = dis.readInt();
          dis.close();
          bais.close();
          bais = new ByteArrayInputStream(store.getRecord(6));
          dis = new DataInputStream(bais);
          this.bestTimeDate = dis.readUTF();
          dis.close();
          bais.close();
        }
        store.closeRecordStore();
      } catch (RecordStoreNotOpenException e) {
      } catch (InvalidRecordIDException e) {
      } catch (RecordStoreException e) {
      } catch (IOException ioe) {
      }
      // Built only after soundOn is read, because it calls setSound with the loaded value.
      buildMenu(this.STATE_MAIN_MENU);
      this.music = new MidiPlayer("/sokr/music.mid");
      while (System.currentTimeMillis() - splashStart < 2000L) {
        Thread.yield();
      }
      this.showSplash = false;
      this.running = true;
      this.pendingKey = 0;
      this.ticksThisSecond = 20L;
      // Same one-second reset as in setState, so frameScale starts at 1.
      this.lastSecondTime = (System.currentTimeMillis() - 1000L);
      setVolume(this.volume);
      setMusicEnabled(this.music, this.soundOn);
      try {
        while (this.running) {
          // time spent paused is not counted against the game clock, once it has started
          if (Midlet.onPause) {
            // Only a running clock records a pause start.
            if ((pauseStart == 0L) && (startTime > 0L)) {
              pauseStart = System.currentTimeMillis();
            }
            Thread.yield();
          } else if (pauseStart > 0L) {
            startTime += System.currentTimeMillis() - pauseStart;
            pauseStart = 0L;
          }
          // Yields until 50 ms have passed since the previous pass.
          for (;;) {
            if (System.currentTimeMillis() - this.lastFrameTime >= this.frameInterval) {
              break;
            }
            Thread.yield();
          }
          this.lastFrameTime = System.currentTimeMillis();
          // Once a second, fps becomes the count of passes in that window. For example, 10 passes
          // give frameScale 2.0.
          if (System.currentTimeMillis() - this.lastSecondTime >= 1000L) {
            this.fps = this.ticksThisSecond;
            this.ticksThisSecond = 0L;
            this.lastSecondTime = System.currentTimeMillis();
            // animation speeds are tuned for 20 frames per second
            if (this.fps > 0L) {
              this.frameScale = 20.0F / this.fps;
            }
          } else {
            this.ticksThisSecond += 1L;
          }
          if (this.pendingKey != 0) {
            // Keys are handled here on the game thread, one per pass, and cleared afterwards.
            handleKey(this.pendingKey);
            this.pendingKey = 0;
          }
          // In picture mode the camera updates only while the board reports isStuck. In every
          // other mode it updates every pass.
          if ((this.gameMode != PuzzleBoard.MODE_IMAGE) || (this.puzzle.isStuck())) {
            updateCamera(this.camera, this.zoom);
          }
          if ((this.state == this.STATE_PREVIEW) && (this.rotating)) {
            // Turns the preview cube by rotateSpeed and trims the last step so the turn totals
            // exactly ±90 degrees. At 85 degrees a step of 10 is cut to 5.
            float angle = this.rotateDir * this.rotateSpeed;
            if (angle * this.rotateDir > (90.0F * this.rotateDir - this.rotateAngle) * this.rotateDir) {
              angle = 90.0F * this.rotateDir - this.rotateAngle;
            }
            this.puzzlePreview.postRotate(angle, 0.0F, 1.0F, 0.0F);
            this.rotateAngle += angle;
            if (((this.rotateDir > 0.0F) && (this.rotateAngle >= 90.0F)) || ((this.rotateDir < 0.0F) && (this.rotateAngle <= -90.0F))) {
              this.rotateAngle = 0.0F;
              this.rotating = false;
            }
          }
          if (this.soundOn) {
            this.music.update();
          }
          float y;
          Transform objectTransform;
          // Main items sit from y 5.2 downwards, 1.5 apart. The highlighted one moves 1 nearer and
          // rocks up to ±20 degrees about x, reversing at each limit.
          if (this.state == this.STATE_MAIN_MENU) {
            y = 5.2F;
            for (int i = 0; i < this.mainMenuItems.length; i++) {
              objectTransform = new Transform();
              if (i == this.menuIndex) {
                this.spinAngle += this.spinSpeed * this.spinDirection * this.frameScale;
                if (Math.abs(this.spinAngle) > 20.0F) {
                  this.spinAngle = 20.0F * this.spinDirection;
                  if (this.spinDirection == 1.0F) {
                    this.spinDirection = -1.0F;
                  } else {
                    this.spinDirection = 1.0F;
                  }
                }
                objectTransform.postTranslate(0.0F, y, 1.0F);
                objectTransform.postRotate(this.spinAngle, 1.0F, 0.0F, 0.0F);
              } else {
                objectTransform.postTranslate(0.0F, y, 0.0F);
              }
              this.mainMenuItems[i].setTransform(objectTransform);
              y -= 1.5F;
            }
          }
          if (this.state == this.STATE_PUZZLE_MENU) {
            // Puzzle items sit at x -0.2 and z 1.4, 2 apart from y 3.5. The highlighted one comes
            // 1 nearer.
            float x = 0.2F;
            y = 3.5F;
            for (int i = 0; i < this.puzzleMenuItems.length; i++) {
              objectTransform = new Transform();
              if (i == this.menuIndex) {
                this.spinAngle += this.spinSpeed * this.spinDirection * this.frameScale;
                if (Math.abs(this.spinAngle) > 20.0F) {
                  this.spinAngle = 20.0F * this.spinDirection;
                  if (this.spinDirection == 1.0F) {
                    this.spinDirection = -1.0F;
                  } else {
                    this.spinDirection = 1.0F;
                  }
                }
                objectTransform.postTranslate(-x, y, 7.0F * x + 1.0F);
                objectTransform.postRotate(this.spinAngle, 1.0F, 0.0F, 0.0F);
              } else {
                objectTransform.postTranslate(-x, y, 7.0F * x);
              }
              this.puzzleMenuItems[i].setTransform(objectTransform);
              y -= 2.0F;
            }
          }
          if (this.state == this.STATE_GAME) {
            Transform transform;
            if (this.paused) {
              // Pause items are placed in menuGroup coordinates, 13 units in front of the camera.
              // They sit at x 0.65 and 1.17, and y 0.5 and -1.5.
              float x = 0.0F;
              y = 0.5F;
              float cubeHalf = 0.9F;
              float baseY = 0.5F;
              float baseZ = -13.0F;
              for (int i = 0; i < this.gameMenuItems.length; i++) {
                transform = new Transform();
                float scale = i == 0 ? y : cubeHalf;
                float xPos = x + scale * 1.3F;
                if (i == this.menuIndex) {
                  this.spinAngle += this.spinSpeed * this.spinDirection * this.frameScale;
                  if (Math.abs(this.spinAngle) > 20.0F) {
                    this.spinAngle = 20.0F * this.spinDirection;
                    if (this.spinDirection == 1.0F) {
                      this.spinDirection = -1.0F;
                    } else {
                      this.spinDirection = 1.0F;
                    }
                  }
                  transform.postTranslate(xPos, baseY, baseZ + 1.0F);
                  transform.postRotate(this.spinAngle, 1.0F, 0.0F, 0.0F);
                } else {
                  transform.postTranslate(xPos, baseY, baseZ);
                }
                this.gameMenuItems[i].setTransform(transform);
                baseY -= 2.0F;
              }
            }
            // Runs once the countdown has passed the limit, only while the clock runs and the
            // pause menu is closed.
            if ((this.gameMode == PuzzleBoard.MODE_LINES) && (!this.solved) && (pauseTime <= 0L) && (startTime > 0L) && (formatTime(System.currentTimeMillis() - startTime, timeLimit) == null)) {
              // Missing the target ends the game. The result panel shows a new best or compares
              // against the old one, and a tie only refreshes the date.
              if (score < this.targetScore) {
                this.solved = true;
                if (score > this.bestScore) {
                  this.newRecord = true;
                  this.previousBestScore = this.bestScore;
                  this.previousScoreDate = this.bestScoreDate;
                  this.bestScore = score;
                  this.bestScoreDate = currentDate();
                  saveRecords("rms_3d_sokr");
                  startTime = -1L;
                  showHighScore(this.bestScore, this.previousBestScore, true);
                } else {
                  this.previousScoreDate = this.bestScoreDate;
                  showHighScore(score, this.bestScore, false);
                  if (score == this.bestScore) {
                    this.bestScoreDate = currentDate();
                    saveRecords("rms_3d_sokr");
                  }
                }
                // solvedTime gates the restart key for solvedDelay.
                this.solvedTime = System.currentTimeMillis();
                this.pendingKey = 0;
              } else {
                // target reached in time: raise the target and restart the clock
                this.bonusLevel += 1;
                // The target grows by 70 plus bonusLevel times 20: from 70 to 160, then to 270,
                // with a fresh full round each time.
                this.targetScore += initialTargetScore + this.bonusLevel * 20;
                startTime = System.currentTimeMillis();
              }
            }
            if ((this.gameMode == PuzzleBoard.MODE_IMAGE) && (this.puzzle.isSolved())) {
              // Records the solve time only once per game, because elapsedTime is 0 only until
              // this runs. Any time at or under the best, or a first time, becomes the new record.
              if (this.elapsedTime <= 0) {
                this.elapsedTime = ((int) (System.currentTimeMillis() - startTime));
                this.previousTimeDate = this.bestTimeDate;
                if ((this.elapsedTime <= this.bestTime) || (this.bestTime == 0)) {
                  this.newRecord = true;
                  this.previousBestTime = this.bestTime;
                  this.bestTime = this.elapsedTime;
                  this.bestTimeDate = currentDate();
                  saveRecords("rms_3d_sokr");
                }
              }
              // After a solve, the camera zooms out to 0.5 and pans back to the centre. Each
              // velocity points from the old target towards 0.
              this.zoom -= 0.01F * this.frameScale;
              if (this.zoom < 0.5F) {
                this.zoom = 0.5F;
              }
              if (this.panX > 0.0F) {
                this.panVelX = -1.0F;
              } else {
                this.panVelX = 1.0F;
              }
              if (this.panY > 0.0F) {
                this.panVelY = -1.0F;
              } else {
                this.panVelY = 1.0F;
              }
              this.panY = (this.panX = 0.0F);
              this.pendingKey = 0;
            }
            if (this.puzzle != null) {
              if (!this.paused) {
                this.puzzle.update(this.frameScale);
              }
              // moveInProgress is set while the board animates, and its return to idle is caught
              // below.
              if (!this.puzzle.isIdle()) {
                this.moveInProgress = true;
              }
              // When a move finishes, lines mode drops the selection. The highlight and cursor are
              // restored, and any key pressed during the move is discarded.
              if ((this.moveInProgress) && (this.puzzle.isIdle())) {
                this.moveInProgress = false;
                if (this.gameMode == PuzzleBoard.MODE_LINES) {
                  this.cellSelected = false;
                }
                this.puzzle.setHighlighted(this.cellSelected);
                this.puzzle.moveCursor(this.selectedCell, 1.4F);
                this.pendingKey = 0;
              }
              if ((this.moveInProgress) && (this.gameMode == PuzzleBoard.MODE_IMAGE) && (this.puzzle.isSolved())) {
                this.moveInProgress = false;
                this.showPreview = false;
              }
            }
          }
          // Waits for this frame to be painted, then allows a garbage collection at most every
          // 1234 ms.
          waitFrame();
          if (System.currentTimeMillis() - this.lastGcTime > this.gcInterval) {
            System.gc();
            this.lastGcTime = System.currentTimeMillis();
          }
        }
      } catch (Exception e) {
        waitFrame();
        e.printStackTrace();
      }
    } catch (Exception e) {
      waitFrame();
      e.printStackTrace();
    }
    // The loop ends when Exit sets running to false, or on an exception. The game then releases
    // the scene, stops the music and destroys the midlet.
    this.puzzle = null;
    this.world = null;
    this.music.stop();
    collectGarbage();
    try {
      AppLauncher.cleanup();
    } catch (Exception e) {
      e.printStackTrace();
    }
    Midlet.midlet.destroyApp(true);
    Midlet.midlet.notifyDestroyed();
  }

  /**
   * Shows the result panel: points in lines mode, otherwise a time in milliseconds. The printed
   * date comes from previousScoreDate or previousTimeDate, which callers set beforehand;
   * bestResult 0 prints "no".
   */
  private void showHighScore(int result, int bestResult, boolean newRecord) {
    String[] panelText = null;
    try {
      if (this.gameMode == PuzzleBoard.MODE_LINES) {
        String newScoreStr = new StringBuffer().append("").append(result).toString();
        String bestScoreStr;
        String bestDateStr;
        if (bestResult > 0) {
          bestScoreStr = new StringBuffer().append("").append(bestResult).toString();
          bestDateStr = new StringBuffer().append("(").append(this.previousScoreDate).append(")").toString();
        } else {
          bestScoreStr = "no";
          bestDateStr = "";
        }
        if (newRecord) {
          panelText = new String[] {
              "High score update!", "", "New high score:", newScoreStr, "Previous:", bestScoreStr, bestDateStr
          };
        } else {
          panelText = new String[] {
              "No high score", "", "Score: ", newScoreStr, "High score:", bestScoreStr, bestDateStr
          };
        }
      } else {
        String newTimeStr = formatTime(result, 0L);
        String bestTimeStr;
        String bestDateStr;
        if (bestResult > 0) {
          bestTimeStr = formatTime(bestResult, 0L);
          bestDateStr = new StringBuffer().append("(").append(this.previousTimeDate).append(")").toString();
        } else {
          bestTimeStr = "no";
          bestDateStr = "";
        }
        if (newRecord) {
          panelText = new String[] {
              "High score update!", "", "New high score:", newTimeStr, "Previous:", bestTimeStr, bestDateStr
          };
        } else {
          panelText = new String[] {
              "No high score", "", "Score: ", newTimeStr, "High score:", bestTimeStr, bestDateStr
          };
        }
      }
      // Layout 2 adds a half-line gap after the result line at index 3.
      showPanel("", panelText, 2);
      // Moves the panel from world into menuGroup and shrinks it: 0.13 times the earlier 6 gives
      // 0.78. It sits one unit in front of the camera, so it stays in view while the camera moves.
      this.world.removeChild(this.helpPanel);
      float scale = 0.13F;
      this.helpPanel.scale(scale, scale, scale);
      this.helpPanel.setTranslation(0.045F, 0.0F, -1.0F);
      this.helpPanel.setOrientation(20.0F, 0.0F, 1.0F, 0.25F);
      menuGroup.addChild(this.helpPanel);
      return;
    } catch (Exception e) {
    }
  }

  /**
   * Only starts playback; turning music off calls stop directly.
   */
  private static void setMusicEnabled(MidiPlayer music, boolean enabled) {
    if (!enabled) {
      return;
    }
    music.play();
  }

  private void startGame(byte mode) {
    // Clears all menu meshes, the panel and the preview cube before building the game scene.
    try {
      try {
        if (this.mainMenuItems != null) {
          for (int i = 0; i < this.mainMenuItems.length; i++) {
            this.world.removeChild(this.mainMenuItems[i]);
            this.mainMenuItems[i] = null;
          }
          this.mainMenuItems = null;
        }
        if (this.puzzleMenuItems != null) {
          for (int i = 0; i < this.puzzleMenuItems.length; i++) {
            this.world.removeChild(this.puzzleMenuItems[i]);
            this.puzzleMenuItems[i] = null;
          }
          this.puzzleMenuItems = null;
        }
        // The panel may be in world or in menuGroup, so removal is tried on both, and the failure
        // from the wrong parent is ignored.
        if (this.helpPanel != null) {
          try {
            this.world.removeChild(this.helpPanel);
          } catch (IllegalArgumentException e) {
          }
          try {
            menuGroup.removeChild(this.helpPanel);
          } catch (IllegalArgumentException e) {
          }
          this.helpPanel = null;
        }
        if (this.puzzlePreview != null) {
          this.world.removeChild(this.puzzlePreview);
          this.puzzlePreview = null;
        }
      } catch (Exception e) {
      }
      collectGarbage();
      if (this.puzzle != null) {
        this.puzzle.dispose();
      }
      // buildMenu and setState run before gameMode is set, because setState resets gameMode to 0.
      buildMenu(this.STATE_GAME);
      setState(this.STATE_GAME);
      this.elapsedTime = 0;
      score = 0;
      this.targetScore = initialTargetScore;
      this.solved = false;
      this.gameMode = mode;
      this.cellSelected = false;
      this.dragging = false;
      this.zoom = 1.0F;
      this.puzzleCursor[0] = 0;
      this.puzzleCursor[1] = 0;
      this.selectedCell = 0;
      // The lines board starts with the cursor on cell 0 and nothing selected.
      if (this.gameMode == PuzzleBoard.MODE_LINES) {
        this.puzzle = new PuzzleBoard(this.gameMode, this.boardCols, this.boardRows, "/sokr/lines/", this.world);
        this.puzzle.moveCursor(0, 1.4F);
        this.puzzle.setHighlighted(this.cellSelected);
      }
      if (this.gameMode == PuzzleBoard.MODE_IMAGE) {
        this.puzzle = new PuzzleBoard(this.gameMode, this.boardCols, this.boardRows, new StringBuffer().append("/sokr/puzle/").append(this.puzzleIndex).append("/").toString(), this.world);
        this.previewImage = GameUtil.loadImage(new StringBuffer().append("/sokr/puzle/").append(this.puzzleIndex).append("/preview.png").toString());
        this.elapsedTime = 0;
      }
      this.newRecord = false;
      this.ticksThisSecond = 20L;
      this.lastSecondTime = (System.currentTimeMillis() - 1000L);
      updateCamera(this.camera, this.zoom);
      // The clock stays at -1 until the camera slide ends in updateCamera.
      startTime = -1L;
      pauseStart = 0L;
      pauseTime = 0L;
      return;
    } catch (Exception e) {
    }
  }

  /**
   * Calls System.gc and then yields until free memory rises, for at most 12 yields.
   */
  public static void collectGarbage() {
    long free = Runtime.getRuntime().freeMemory();
    int i = 0;
    System.gc();
    while (Runtime.getRuntime().freeMemory() <= free) {
      Thread.yield();
      if (i > 10) {
        break;
      }
      i += 1;
    }
  }

  private void setVolume(int volume) {
    if (this.music != null) {
      this.music.setVolume(volume);
    }
  }

  protected final void keyPressed(int keyCode) {
    // Runs on the UI thread and only records the key; the game thread acts on it.
    this.pendingKey = keyCode;
  }

  protected final void keyReleased(int keyCode) {
    if (this.pendingKey == keyCode) {
      this.pendingKey = 0;
    }
  }

  private static String currentDate() {
    Calendar cal;
    // Calendar months count from 0, hence the +1. Day 5 of month index 2 prints as 5.3 followed by
    // the year, without zero padding.
    return new StringBuffer().append((cal = Calendar.getInstance()).get(Calendar.DAY_OF_MONTH)).append(".").append(cal.get(Calendar.MONTH) + 1).append(".").append(cal.get(Calendar.YEAR)).toString();
  }

  private void handleKey(int key) {
    try {
      // On any text panel, any key returns to the main menu and reverses introStep, so the camera
      // glides back.
      if ((this.state == this.STATE_HELP) || (this.state == this.STATE_AUTHORS) || (this.state == this.STATE_HIGH_SCORE)) {
        setState(this.STATE_MAIN_MENU);
        this.introStep = -this.introStep;
        return;
      }
      if (this.state == this.STATE_PREVIEW) {
        // '*' acts as back or menu together with the left soft key.
        if ((key == KEY_STAR) || (key == this.softKeyLeft)) {
          if (this.puzzle != null) {
            this.puzzle.dispose();
          }
          setState(this.STATE_MAIN_MENU);
          this.menuIndex = 0;
        } else if (!this.rotating) {
          if ((key == this.keyLeft) || (LEFT == getGameAction(key))) {
            this.rotating = true;
            this.rotateDir = -1.0F;
            this.rotateSpeed = (this.frameScale * 10.0F);
            this.puzzleIndex -= 1;
          }
          if ((key == this.keyRight) || (RIGHT == getGameAction(key))) {
            this.rotating = true;
            this.rotateDir = 1.0F;
            this.rotateSpeed = (this.frameScale * 10.0F);
            this.puzzleIndex += 1;
          }
          // Fire starts a picture game with the current puzzleIndex.
          if ((key == this.keyFire) || (FIRE == getGameAction(key))) {
            startGame(PuzzleBoard.MODE_IMAGE);
          }
          // The preview cycles through pictures 1 to puzzleCount.
          if (this.puzzleIndex > this.puzzleCount) {
            this.puzzleIndex = 1;
          }
          if (this.puzzleIndex < 1) {
            this.puzzleIndex = this.puzzleCount;
          }
        }
      } else if ((this.state == this.STATE_GAME) && (!this.paused)) {
        if (this.state == this.STATE_GAME) {
          // Opens the pause menu and freezes the clock at pauseTime.
          if ((key == KEY_STAR) || (key == this.softKeyLeft)) {
            this.paused = true;
            buildMenu(this.STATE_GAME);
            this.showPreview = false;
            this.menuIndex = 0;
            pauseTime = System.currentTimeMillis();
          } else if ((this.solved) && (this.gameMode == PuzzleBoard.MODE_LINES)) {
            // After a lines game ends, Fire restarts only once solvedDelay has passed. exitGame
            // may close the app first, depending on AppLauncher.
            if ((System.currentTimeMillis() - this.solvedTime > this.solvedDelay) && ((key == this.keyFire) || (FIRE == getGameAction(key)))) {
              if (this.helpPanel != null) {
                menuGroup.removeChild(this.helpPanel);
                this.helpPanel = null;
                collectGarbage();
              }
              exitGame();
              startGame(PuzzleBoard.MODE_LINES);
            }
          } else {
            if ((this.gameMode == PuzzleBoard.MODE_IMAGE) && (this.puzzle != null)) {
              // '#', together with the right soft key, toggles the picture overlay.
              if ((key == KEY_POUND) || (key == this.softKeyRight)) {
                // The overlay can be toggled even after the puzzle is solved.
                this.showPreview = (!this.showPreview);
              }
              if (this.puzzle.isSolved()) {
                // The first Fire after a solve shows the result panel. The next Fire moves to the
                // following picture, wrapping to 1, and starts a new game.
                if ((key == this.keyFire) || (FIRE == getGameAction(key))) {
                  if (!this.solved) {
                    this.solved = true;
                    if (this.newRecord) {
                      showHighScore(this.bestTime, this.previousBestTime, true);
                    } else {
                      showHighScore(this.elapsedTime, this.bestTime, false);
                    }
                  } else {
                    this.puzzleIndex += 1;
                    if (this.puzzleIndex > this.puzzleCount) {
                      this.puzzleIndex = 1;
                    }
                    if (this.helpPanel != null) {
                      menuGroup.removeChild(this.helpPanel);
                      this.helpPanel = null;
                      collectGarbage();
                    }
                    exitGame();
                    startGame(PuzzleBoard.MODE_IMAGE);
                  }
                }
                return;
              }
            }
            // Board input is ignored while the board is in STATE_ROTATE_CUBE.
            if (this.puzzle.getState() != PuzzleBoard.STATE_ROTATE_CUBE) {
              if ((this.moveInProgress) && (this.gameMode == PuzzleBoard.MODE_LINES)) {
                this.cellSelected = false;
              }
              // With a cell selected, the arrows start a move.
              // Otherwise they move the cursor, with up raising the row.
              if ((key == this.keyUp) || (UP == getGameAction(key))) {
                if (this.cellSelected) {
                  this.puzzle.startAnimation(PuzzleBoard.DIRECTION_UP);
                  this.moveInProgress = true;
                } else {
                  this.puzzleCursor[1] += 1;
                }
              }
              if ((key == this.keyLeft) || (LEFT == getGameAction(key))) {
                if (this.cellSelected) {
                  this.puzzle.startAnimation(PuzzleBoard.DIRECTION_LEFT);
                  this.moveInProgress = true;
                } else {
                  this.puzzleCursor[0] -= 1;
                }
              }
              // Selection can change only when no move is running. In picture mode the camera pans
              // towards the selected cell, or back to 0,0 on deselect, and closes in while
              // dragging.
              if ((!this.moveInProgress) && ((key == this.keyFire) || (FIRE == getGameAction(key)))) {
                this.cellSelected = (!this.cellSelected);
                if ((this.gameMode == PuzzleBoard.MODE_IMAGE) && (this.puzzle != null)) {
                  float[] cursorPos = new float[2];
                  if (this.cellSelected) {
                    cursorPos = this.puzzle.getCursorPosition();
                  }
                  if (this.panX > cursorPos[0]) {
                    this.panVelX = -1.0F;
                  } else {
                    this.panVelX = 1.0F;
                  }
                  if (this.panY > cursorPos[1]) {
                    this.panVelY = -1.0F;
                  } else {
                    this.panVelY = 1.0F;
                  }
                  this.panX = cursorPos[0];
                  this.panY = cursorPos[1];
                  this.dragging = this.cellSelected;
                }
              }
              if ((key == this.keyRight) || (RIGHT == getGameAction(key))) {
                if (this.cellSelected) {
                  this.puzzle.startAnimation(PuzzleBoard.DIRECTION_RIGHT);
                  this.moveInProgress = true;
                } else {
                  this.puzzleCursor[0] += 1;
                }
              }
              if ((key == this.keyDown) || (DOWN == getGameAction(key))) {
                if (this.cellSelected) {
                  this.puzzle.startAnimation(PuzzleBoard.DIRECTION_DOWN);
                  this.moveInProgress = true;
                } else {
                  this.puzzleCursor[1] -= 1;
                }
              }
              // Wraps the cursor around the 4 by 5 board: column -1 becomes 3, and row 5 becomes
              // 0.
              if (this.puzzleCursor[0] < 0) {
                this.puzzleCursor[0] = (this.boardCols - 1);
              }
              if (this.puzzleCursor[0] > this.boardCols - 1) {
                this.puzzleCursor[0] = 0;
              }
              if (this.puzzleCursor[1] < 0) {
                this.puzzleCursor[1] = (this.boardRows - 1);
              }
              if (this.puzzleCursor[1] > this.boardRows - 1) {
                this.puzzleCursor[1] = 0;
              }
              if (!this.cellSelected) {
                // Row 2, column 3 gives cell 2 × 4 + 3 = 11.
                this.selectedCell = (this.puzzleCursor[1] * this.boardCols + this.puzzleCursor[0]);
                this.puzzle.moveCursor(this.selectedCell, 1.4F);
              }
              this.puzzle.setHighlighted(this.cellSelected);
            }
          }
        }
      } else {
        int itemCount;
        // With sound on, left and right set the volume in steps of 10 between 10 and 100. A change
        // is applied and saved at once.
        if ((this.state == this.STATE_MAIN_MENU) && (this.soundOn)) {
          int volumeStep = 10;
          int prevVolume = this.volume;
          // pendingKey still equals key here, because the loop clears it only after handleKey
          // returns.
          if ((RIGHT == getGameAction(this.pendingKey)) || (this.pendingKey == this.keyRight)) {
            this.volume += volumeStep;
            if (this.volume > 100) {
              this.volume = 100;
            }
          }
          if ((LEFT == getGameAction(this.pendingKey)) || (this.pendingKey == this.keyLeft)) {
            this.volume -= volumeStep;
            if (this.volume < volumeStep) {
              this.volume = volumeStep;
            }
          }
          if (prevVolume != this.volume) {
            setVolume(this.volume);
            saveRecords("rms_3d_sokr");
          }
        }
        itemCount = 0;
        if (this.state == this.STATE_MAIN_MENU) {
          itemCount = this.mainMenuItems.length;
        }
        if (this.state == this.STATE_PUZZLE_MENU) {
          itemCount = this.puzzleMenuItems.length;
        }
        if (this.state == this.STATE_GAME) {
          itemCount = this.gameMenuItems.length;
        }
        if ((key == this.keyUp) || (UP == getGameAction(key))) {
          this.menuIndex -= 1;
        }
        if ((key == this.keyDown) || (DOWN == getGameAction(key))) {
          this.menuIndex += 1;
        }
        // Menu selection wraps in both directions over the items of the current menu.
        if (this.menuIndex > itemCount - 1) {
          this.menuIndex = 0;
        }
        if (this.menuIndex < 0) {
          this.menuIndex = (itemCount - 1);
        }
        if ((this.menuIndex == 1) && (this.soundOn)) {
          this.volumeShownTime = System.currentTimeMillis();
        }
        if ((key == this.keyFire) || (FIRE == getGameAction(key))) {
          if (this.state == this.STATE_GAME) {
            // Both pause-menu items close the menu. Continue removes the items and restarts the
            // clock, or shifts it by the paused span: a 5-second pause moves startTime 5,000 ms
            // later.
            this.paused = false;
            if (this.menuIndex == 0) {
              int i;
              if (this.gameMenuItems != null) {
                for (i = 0; i < this.gameMenuItems.length; i++) {
                  menuGroup.removeChild(this.gameMenuItems[i]);
                  this.gameMenuItems[i] = null;
                }
                this.gameMenuItems = null;
                collectGarbage();
              }
              if (startTime <= 0L) {
                startTime = System.currentTimeMillis();
              } else if (pauseTime > 0L) {
                startTime += System.currentTimeMillis() - pauseTime;
              }
              pauseTime = 0L;
            }
            if (this.menuIndex == 1) {
              // Leaving lines mode keeps a score equal to or above the best.
              if ((this.gameMode == PuzzleBoard.MODE_LINES) && (score >= this.bestScore)) {
                this.bestScore = score;
                this.bestScoreDate = currentDate();
                saveRecords("rms_3d_sokr");
              }
              int i;
              if (this.gameMenuItems != null) {
                for (i = 0; i < this.gameMenuItems.length; i++) {
                  menuGroup.removeChild(this.gameMenuItems[i]);
                  this.gameMenuItems[i] = null;
                }
                this.gameMenuItems = null;
                collectGarbage();
              }
              this.puzzle.dispose();
              buildMenu(this.STATE_MAIN_MENU);
              try {
                // When AppLauncher.launchCode reports 1, quitting the game closes the whole app.
                if (AppLauncher.launchCode() == 1) {
                  Midlet.midlet.destroyApp(true);
                  Midlet.midlet.notifyDestroyed();
                }
              } catch (Exception e) {
              }
              setState(this.STATE_MAIN_MENU);
              this.menuIndex = 0;
            }
          } else if (this.state == this.STATE_MAIN_MENU) {
            if (this.menuIndex == 0) {
              buildMenu(this.STATE_PUZZLE_MENU);
              setState(this.STATE_PUZZLE_MENU);
            }
            if (this.menuIndex == 1) {
              // Switches sound and rebuilds menu item 1. Music starts or stops, and the setting is
              // saved.
              this.soundOn = (!this.soundOn);
              setSound(this.soundOn);
              if (this.soundOn) {
                setMusicEnabled(this.music, this.soundOn);
              } else {
                this.music.stop();
              }
              saveRecords("rms_3d_sokr");
              if (this.soundOn) {
                this.volumeShownTime = System.currentTimeMillis();
              }
            }
            // Builds the record panel from the stored best score and time. A value of 0 prints
            // "no" with no date.
            if (this.menuIndex == 2) {
              String[] text;
              String bestRow;
              String bestRowDate;
              String bestTime;
              String bestTimeDate;
              if (this.bestScore > 0) {
                bestRow = new StringBuffer().append("").append(this.bestScore).toString();
                bestRowDate = new StringBuffer().append("(").append(this.bestScoreDate).append(")").toString();
              } else {
                bestRow = "no";
                bestRowDate = "";
              }
              if (this.bestTime > 0) {
                bestTime = formatTime(this.bestTime, 0L);
                bestTimeDate = new StringBuffer().append("(").append(this.bestTimeDate).append(")").toString();
              } else {
                bestTime = "no";
                bestTimeDate = "";
              }
              text = new String[] {
                  "HIGH SCORE", "", "Rows:", bestRow, bestRowDate, "Puzzle:", bestTime, bestTimeDate
              };
              showPanel("", text, 1);
              setState(this.STATE_HIGH_SCORE);
              this.introStep = -this.introStep;
            }
            if (this.menuIndex == 3) {
              String[] text = new String[] {
                  "HELP", "", "Buttons 2,4,6,8:", "Choice cube,", "rotation.", "Button 5:", "change mode."
              };
              showPanel("", text, 0);
              setState(this.STATE_HELP);
              this.introStep = -this.introStep;
            }
            if (this.menuIndex == 4) {
              showPanel("authors", null, 0);
              setState(this.STATE_AUTHORS);
              this.introStep = -this.introStep;
            }
            if (this.menuIndex == 5) {
              // Ends the main loop after this pass, and run then shuts the app down.
              this.running = false;
              this.frameDone = false;
            }
          } else if (this.state == this.STATE_PUZZLE_MENU) {
            if (this.menuIndex == 0) {
              startGame(PuzzleBoard.MODE_LINES);
            }
            if (this.menuIndex == 1) {
              try {
                // Builds the preview cube. Four faces get picture textures, each taken from the
                // same 128 by 128 image after the next preview is drawn over it. The cube starts
                // turned 90 degrees per step past picture 1.
                this.puzzlePreview = new Group();
                Image previewImage = Image.createImage(128, 128);
                Graphics g = previewImage.getGraphics();
                Texture2D[] textures = new Texture2D[6];
                g.drawImage(GameUtil.loadImage("/sokr/puzle/1/preview.png"), 0, 0, 0);
                textures[0] = new Texture2D(new Image2D(Image2D.RGBA, previewImage));
                g.drawImage(GameUtil.loadImage("/sokr/puzle/3/preview.png"), 0, 0, 0);
                textures[1] = new Texture2D(new Image2D(Image2D.RGBA, previewImage));
                g.drawImage(GameUtil.loadImage("/sokr/puzle/2/preview.png"), 0, 0, 0);
                textures[2] = new Texture2D(new Image2D(Image2D.RGBA, previewImage));
                g.drawImage(GameUtil.loadImage("/sokr/puzle/4/preview.png"), 0, 0, 0);
                textures[3] = new Texture2D(new Image2D(Image2D.RGBA, previewImage));
                textures[4] = null;
                textures[5] = null;
                short[] texCoords = new short[] {
                    0, 100, 80, 100, 0, 0, 80, 0
                };
                short[][] faceTexCoords = new short[][] {
                    texCoords, texCoords, texCoords, texCoords, null, null
                };
                this.puzzlePreview = Cube.create(textures, faceTexCoords);
                this.world.addChild(this.puzzlePreview);
                this.puzzlePreview.setScale(4.0F, 5.0F, 4.0F);
                this.puzzlePreview.setTranslation(-1.0F, 1.5F, 1.0F);
                this.puzzlePreview.postRotate((this.puzzleIndex - 1) * 90, 0.0F, 1.0F, 0.0F);
              } catch (Exception e) {
              }
              setState(this.STATE_PREVIEW);
            }
            if (this.menuIndex == 2) {
              this.menuIndex = 0;
              setState(this.STATE_MAIN_MENU);
            }
          }
        }
      }
    } catch (Exception e) {
    }
  }

  /**
   * Closes the app when AppLauncher.launchCode reports 1 and otherwise returns. Any exception is
   * swallowed.
   */
  private static void exitGame() {
    try {
      if (AppLauncher.launchCode() != 1) {
        return;
      }
      Midlet.midlet.destroyApp(true);
      Midlet.midlet.notifyDestroyed();
    } catch (Exception e) {
    }
  }
}
