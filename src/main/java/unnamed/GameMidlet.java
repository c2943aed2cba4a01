/*
 * An abstract MIDlet base that connects the platform lifecycle to a game canvas and to subclass
 * hooks. The constructor records the static instance and loads ConfigLoader settings before
 * startApp shows the canvas. pauseApp calls changeState(false), which saves the frame time into
 * the DataHolder and clears it before runFrame. changeState(true) restores that time after
 * runFrame. Subclasses supply processState and runFrame, may override onFrame and onKey, and
 * report failures through showError.
 */
package unnamed;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public abstract class GameMidlet
  extends MIDlet
{
	public static String label = "";
	static GameMidlet instance;
	boolean suspended = false;
	boolean shown = false;
	GameCanvas canvas;
	private Display display;
	private DataHolder dataHolder = new DataHolder();
	int frameTime = 0;
	boolean keyPending;
	char lastKey;
	private GameState startScreen = new GameState();
	private String platformUrl;
	/** The sound players' states, as SoundManager last wrote them. */
	public static String soundStates = "";
	
  public GameMidlet()
  {
    instance = this;
    ConfigLoader.load();
    this.display = Display.getDisplay(this);
  }
  
  protected void startApp()
  {
    if (this.canvas == null) {
      // made once the MIDlet is fully built: the canvas starts the game thread
      new GameCanvas(this);
    }
    this.display.setCurrent(this.canvas);
    // Resuming replays showNotify only when the config asks for notify forwarding and the app has
    // been shown.
    if ((ConfigLoader.forwardNotifyEvents) && (this.shown)) {
      this.canvas.showNotify();
    }
  }
  
  public final void setPlatformUrl(String platformUrl)
  {
    this.platformUrl = platformUrl;
  }
  
  protected void destroyApp(boolean unconditional)
  {
    // The stored URL is requested before the app exits. A ConnectionNotFoundException is
    // swallowed, so notifyDestroyed still runs.
    if (this.platformUrl != null) {
      try
      {
        platformRequest(this.platformUrl);
      }
      catch (ConnectionNotFoundException ex) {}
    }
    notifyDestroyed();
  }
  
  protected void pauseApp()
  {
    // A shown app that is not suspended is paused through changeState(false), so its frame time is
    // saved and cleared first.
    if ((!this.suspended) && (this.shown)) {
      changeState(false);
    }
    if ((ConfigLoader.hideOnPause) && (!this.suspended) && (this.shown)) {
      this.canvas.hideNotify();
    }
    if ((ConfigLoader.forwardNotifyEvents) && (this.shown)) {
      this.canvas.hideNotify();
    }
  }
  
  /** A non-zero frame time (in hundredths of a second) is kept; zero writes the kept value back into the holder and clears it. */
  public final void setFrameTime(int time)
  {
    if (time != 0)
    {
      this.frameTime = time;
    }
    else
    {
      if ((this.dataHolder != null) && (this.frameTime != 0)) {
        // For example, a frameTime of 40 is copied into the holder and the field drops to 0. A
        // later changeState(true) reads the 40 back.
        this.dataHolder.frameTime.value = this.frameTime;
      }
      this.frameTime = 0;
    }
  }
  
  protected abstract Loader processState(GameState state);
  
  protected Loader startGame()
  {
    // The result of processState is discarded, and startGame reports DONE whatever it returned.
    processState(this.startScreen);
    return Loader.DONE;
  }
  
  protected Loader quitApp()
  {
    // notifyDestroyed does not call destroyApp, so this path makes no platform request.
    notifyDestroyed();
    return Loader.DONE;
  }
  
  protected Loader onFrame()
  {
    return Loader.IGNORED;
  }
  
  protected Loader onKey(char key)
  {
    return Loader.IGNORED;
  }
  
  public final Loader showError(Loader status)
  {
    // The alert shows the code of the given status, and the method returns FAILED whatever status
    // it was given.
    String text = "This game suffered an internal error and must quit.\nIf this problem persists please contact our support team, reporting error code " + 
      status.code + ".";
    Alert alert = new Alert("Application Message", text, null, AlertType.ERROR);
    // stays on screen until dismissed
    alert.setTimeout(Alert.FOREVER);
    alert.addCommand(new Command("OK", Command.OK, 1));
    // Once the alert is dismissed, the display returns to the canvas.
    this.display.setCurrent(alert, this.canvas);
    return Loader.FAILED;
  }
  
  public final void suspend()
  {
    this.suspended = true;
  }
  
  public final Screen createScreen(int x, int y)
  {
    // These methods delegate to the canvas, so the canvas must be set first.
    return this.canvas.createScreen(x, y);
  }
  
  public final Rect getViewport()
  {
    return this.canvas.getBounds();
  }
  
  public final Renderer getRenderer()
  {
    return this.canvas.getRenderer();
  }
  
  protected abstract Loader runFrame();
  
  public final Loader changeState(boolean isInitialized)
  {
    Loader result;
    if (isInitialized)
    {
      result = runFrame();
      // A holder value of 0 counts as nothing saved, and the frame time stays as runFrame left it.
      int pending = this.dataHolder != null ? this.dataHolder.frameTime.value : 0;
      if (pending != 0) {
        setFrameTime(pending);
      }
    }
    else
    {
      setFrameTime(0);
      result = runFrame();
    }
    // Every state change, in either direction, clears the reorient hint flag.
    GameCanvas.showingReorientHint = false;
    return result;
  }
  
  public static void resetTimer()
  {
    GameCanvas.lastPaintTime = System.currentTimeMillis();
  }
}
