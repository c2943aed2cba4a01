package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Rendering canvas for the game. Holds the {@link Screen} and a {@link Renderer}
 * for it, runs the game loop, drives the frame timing and forwards input
 * (keys and pointer) to the app or into a queue of pending pointer events.
 */
public final class GameCanvas extends Canvas implements Runnable {

  /** Game instance this canvas is bound to. */
  private GameMidlet app;
  /** The drawing surface backing {@link #renderer}. */
  private Screen screen;
  /** Drawing helper for {@link #screen}. */
  private Renderer renderer;
  /** True while the "please reorientate handset" hint is shown. */
  static boolean showingReorientHint = false;
  /** True while the reorientation hint was showing on the previous paint. */
  private static boolean wasReorienting = false;
  /** Pointer events received while a state is active; drained by the game loop. */
  private Vector pendingEvents = new Vector();
  /** Width of the canvas in pixels. */
  private int width;
  /** Height of the canvas in pixels. */
  private int height;
  /** Off-screen back buffer used when double buffering option is enabled. */
  private Image backBuffer = null;
  /** Current MIDlet display, lazily resolved. */
  private static Display display = null;
  /** Image shown centered while waiting for a key to resume. */
  private Image resumeImage;
  /** Timestamp (ms) of the last paint, used to detect blocking pauses. */
  static long lastPaintTime = -9999;
  /** Timestamp (ms) of the last completed frame, used to throttle the loop. */
  private static long lastFrameTime = -9999;
  /** Minimum delay between frames (ms). */
  private static int minFrameDelay = 10;

  /**
   * Creates the canvas: sizes it, applies key code remappings, builds the
   * {@link ImageData}/{@link Screen}/{@link Renderer}, and starts the game
   * thread (or schedules it on the EDT if game-updates-on-EDT option is set).
   */
  public GameCanvas(GameMidlet midlet) {
    this.app = midlet;
    // Must be set before the game thread starts, because run() reaches the pending event queue
    // through app.canvas.
    midlet.canvas = this;
    if (!ConfigLoader.option25) {
      setFullScreenMode(true);
    }
    if (ConfigLoader.option21) {
      this.width = ConfigLoader.option21Value1;
      this.height = ConfigLoader.option21Value2;
    } else {
      this.width = getWidth();
      this.height = getHeight();
    }
    // Allocated once at the size chosen above and never resized here.
    if (ConfigLoader.option208) {
      backBuffer = Image.createImage(width, height);
    }
    // -999 marks a key code left unset in the configuration. When option41 is on, it is replaced
    // here by a default. Given the mapping in keyPressed, the defaults make -6/-7 the soft keys,
    // -5 fire and -1..-4 up, down, left, right. The digit keys 2, 4, 5, 6 and 8 (codes 50, 52, 53,
    // 54, 56) become up, left, fire, right and down.
    ConfigLoader.option41Value1 = (ConfigLoader.option41 && ConfigLoader.option41Value1 == -999) ? -6 : ConfigLoader.option41Value1;
    ConfigLoader.option41Value2 = (ConfigLoader.option41 && ConfigLoader.option41Value2 == -999) ? -7 : ConfigLoader.option41Value2;
    ConfigLoader.option41Value3 = (ConfigLoader.option41 && ConfigLoader.option41Value3 == -999) ? -5 : ConfigLoader.option41Value3;
    ConfigLoader.option41Value4 = (ConfigLoader.option41 && ConfigLoader.option41Value4 == -999) ? -1 : ConfigLoader.option41Value4;
    ConfigLoader.option41Value5 = (ConfigLoader.option41 && ConfigLoader.option41Value5 == -999) ? -2 : ConfigLoader.option41Value5;
    ConfigLoader.option41Value6 = (ConfigLoader.option41 && ConfigLoader.option41Value6 == -999) ? -3 : ConfigLoader.option41Value6;
    ConfigLoader.option41Value7 = (ConfigLoader.option41 && ConfigLoader.option41Value7 == -999) ? -4 : ConfigLoader.option41Value7;
    ConfigLoader.option41Value9 = (ConfigLoader.option41 && ConfigLoader.option41Value9 == -999) ? 50 : ConfigLoader.option41Value9;
    ConfigLoader.option41Value11 = (ConfigLoader.option41 && ConfigLoader.option41Value11 == -999) ? 52 : ConfigLoader.option41Value11;
    ConfigLoader.option41Value12 = (ConfigLoader.option41 && ConfigLoader.option41Value12 == -999) ? 53 : ConfigLoader.option41Value12;
    ConfigLoader.option41Value13 = (ConfigLoader.option41 && ConfigLoader.option41Value13 == -999) ? 54 : ConfigLoader.option41Value13;
    ConfigLoader.option41Value15 = (ConfigLoader.option41 && ConfigLoader.option41Value15 == -999) ? 56 : ConfigLoader.option41Value15;
    new ImageData(width, height);
    createScreen(width, height);
    // Either a dedicated thread loops in run(), or run() executes on the event thread one frame at
    // a time and reposts itself at its end.
    if (!ConfigLoader.option1) {
      Thread thread = new Thread(this);
      thread.start();
    } else {
      getDisplay().callSerially(this);
    }
  }

  /** Lazily returns the cached MIDlet {@link Display}. */
  private static Display getDisplay() {
    if (display == null) {
      display = Display.getDisplay(GameMidlet.instance);
    }
    return display;
  }

  /** Creates {@link #screen} and {@link #renderer} at the given size. */
  public final Screen createScreen(int w, int h) {
    this.screen = new Screen(w, h);
    this.renderer = new Renderer(screen, this);
    return screen;
  }

  /** Returns the current drawing bounds, swapping width/height once the reorientation hint was shown. */
  public final Rect getBounds() {
    if (ConfigLoader.option131) {
      if (wasReorienting) {
        return new Rect(0, 0, getHeight(), getWidth());
      }
      return new Rect(0, 0, getWidth(), getHeight());
    }
    return new Rect(0, 0, width, height);
  }

  /**
   * Paints the frame: optional reorient hint, the game display, loading
   * text, or the resume screen, then blits the back buffer.
   * Also triggers a state change if a paint pause exceeded the configured ms.
   */
  public final void paint(Graphics g) {
    // -9999 means no paint has happened yet, so the first paint never counts as a pause. A gap
    // longer than option11Value ms between paints, e.g. 5000 ms against a limit of 3000, calls
    // changeState(false) before drawing.
    if (ConfigLoader.option11 && lastPaintTime != -9999) {
      long now = System.currentTimeMillis();
      if (now - lastPaintTime > ConfigLoader.option11Value) {
        app.changeState(false);
      }
    }
    lastPaintTime = System.currentTimeMillis();
    // Keep the real target. With the back buffer on, everything below draws off-screen and is
    // copied to screenGraphics at the end, including on the early return of the hint branch.
    Graphics screenGraphics = g;
    if (ConfigLoader.option208) {
      g = backBuffer.getGraphics();
    }
    int w = getWidth();
    int h = getHeight();
    if (ConfigLoader.option131) {
      // Landscape (width greater than height) shows the hint. changeState(false) is called only on
      // the first hinted paint, and only once the game is shown and not suspended; wasReorienting
      // blocks repeats on later paints.
      if (ConfigLoader.option131Flag && w > h) {
        showingReorientHint = true;
        if (!wasReorienting && !app.suspended && app.shown) {
          app.changeState(false);
        }
        wasReorienting = showingReorientHint;
        g.setColor(0xFFFFFF);
        g.setClip(0, 0, w, h);
        g.fillRect(0, 0, w, h);
        g.setColor(0x000000);
        g.drawString("Please Reorientate Handset Screen", w / 2, (h >> 1) - 60, Graphics.HCENTER | Graphics.TOP);
        g.drawString("Réorientez l'écran s'il vous plaît", w / 2, (h >> 1) - 30, Graphics.HCENTER | Graphics.TOP);
        g.drawString("Riposiziona Schermo", w / 2, h >> 1, Graphics.HCENTER | Graphics.TOP);
        g.drawString("Bitte richte Display neu aus", w / 2, (h >> 1) + 30, Graphics.HCENTER | Graphics.TOP);
        g.drawString("Reorienta la pantalla del móvil", w / 2, (h >> 1) + 60, Graphics.HCENTER | Graphics.TOP);
        if (ConfigLoader.option208) {
          screenGraphics.drawImage(backBuffer, 0, 0, 0);
        }
        return;
      }
      // Back in portrait both flags reset, so the next landscape paint calls changeState again and
      // getBounds stops swapping.
      showingReorientHint = wasReorienting = false;
    }
    // Three cases. A nonzero frameTime draws the game surface. A zero frameTime before the game is
    // shown draws the loading text. A zero frameTime after it is shown draws the resume prompt.
    if (app.frameTime != 0) {
      g.drawImage(screen.getSurface().getImage(), 0, 0, Graphics.TOP | Graphics.LEFT);
    } else if (app.frameTime == 0 && !app.shown) {
      //display loading display
      g.setColor(0xffffff);
      g.setClip(0, 0, screen.getWidth(), screen.getHeight());
      g.fillRect(0, 0, screen.getWidth(), screen.getHeight());
      g.setColor(0x000000);
      Font f = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
      g.setFont(f);
      int step = f.getHeight();
      String languages = "en_fr_it_de_es";
      if ("en_fr_it_de_es".equals("fr")) {
        g.drawString("chargement", w / 2, (h >> 1), Graphics.HCENTER | Graphics.TOP);
      }
      else if (languages.equals("it")) {
        g.drawString("caricamento", w / 2, (h >> 1), Graphics.HCENTER | Graphics.TOP);
      }
      else if (languages.equals("de")) {
        g.drawString("laden", w / 2, (h >> 1), Graphics.HCENTER | Graphics.TOP);
      }
      else if (languages.equals("es")) {
        g.drawString("de carga", w / 2, (h >> 1), Graphics.HCENTER | Graphics.TOP);
      }
      else if (languages.equals("en")) {
        g.drawString("loading", w / 2, (h >> 1), Graphics.HCENTER | Graphics.TOP);
      } else {
        // Five lines stacked one font height apart around the middle. With step 12 and h 320 their
        // tops are at 136, 148, 160, 172 and 184.
        g.drawString("loading", w / 2, (h >> 1) - (step << 1), Graphics.HCENTER | Graphics.TOP);
        g.drawString("chargement", w / 2, (h >> 1) - step, Graphics.HCENTER | Graphics.TOP);
        g.drawString("laden", w / 2, (h >> 1), Graphics.HCENTER | Graphics.TOP);
        g.drawString("caricamento", w / 2, (h >> 1) + step, Graphics.HCENTER | Graphics.TOP);
        g.drawString("de carga", w / 2, (h >> 1) + (step << 1), Graphics.HCENTER | Graphics.TOP);
      }
    } else {
      // Loaded once and kept. If loading fails the field stays null, the text prompt is drawn
      // instead, and loading is tried again on the next paint.
      if (resumeImage == null) {
        try {
          resumeImage = Image.createImage("/resume.png");
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
      g.setColor(0xffffff);
      g.setClip(0, 0, screen.getWidth(), screen.getHeight());
      g.fillRect(0, 0, screen.getWidth(), screen.getHeight());
      if (resumeImage != null) {
        g.drawImage(resumeImage, w / 2, (h / 2), Graphics.HCENTER | Graphics.VCENTER);
      } else {
        g.setColor(0);
        Font f = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        g.setFont(f);
        int step = f.getHeight();
        String languages = "en_fr_it_de_es";
        if ("en_fr_it_de_es".equals("fr")) {
          g.drawString("Appuyez sur une touche", w / 2, (h >> 1) - (step / 2), Graphics.HCENTER | Graphics.TOP);
          g.drawString("pour continuer", w / 2, (h >> 1) + (step / 2), Graphics.HCENTER | Graphics.TOP);
        }
        else if (languages.equals("it")) {
          g.drawString("Premi un tasto per", w / 2, (h >> 1) - (step / 2), Graphics.HCENTER | Graphics.TOP);
          g.drawString("riprendere", w / 2, (h >> 1) + (step / 2), Graphics.HCENTER | Graphics.TOP);
        }
        else if (languages.equals("de")) {
          g.drawString("Drücke beliebige Taste,", w / 2, (h >> 1) - (step / 2), Graphics.HCENTER | Graphics.TOP);
          g.drawString("um fortzufahren", w / 2, (h >> 1) + (step / 2), Graphics.HCENTER | Graphics.TOP);
        }
        else if (languages.equals("es")) {
          g.drawString("Pulsa cualquier tecla", w / 2, (h >> 1) - (step / 2), Graphics.HCENTER | Graphics.TOP);
          g.drawString("para reanudar", w / 2, (h >> 1) + (step / 2), Graphics.HCENTER | Graphics.TOP);
        }
        else if (languages.equals("en")) {
          g.drawString("Press any key to resume", w / 2, (h >> 1), Graphics.HCENTER | Graphics.TOP);
        } else {
          // Nine lines run from four font heights above the middle to four below. With step 12 and
          // h 320 the tops go from 112 to 208.
          g.drawString("Press any key to resume", w / 2, (h >> 1) - (step << 2), Graphics.HCENTER | Graphics.TOP);
          g.drawString("Appuyez sur une touche", w / 2, (h >> 1) - step * 3, Graphics.HCENTER | Graphics.TOP);
          g.drawString("pour continuer", w / 2, (h >> 1) - (step << 1), Graphics.HCENTER | Graphics.TOP);
          g.drawString("Drücke beliebige Taste,", w / 2, (h >> 1) - step, Graphics.HCENTER | Graphics.TOP);
          g.drawString("um fortzufahren", w / 2, (h >> 1), Graphics.HCENTER | Graphics.TOP);
          g.drawString("Premi un tasto per", w / 2, (h >> 1) + step, Graphics.HCENTER | Graphics.TOP);
          g.drawString("riprendere", w / 2, (h >> 1) + (step << 1), Graphics.HCENTER | Graphics.TOP);
          g.drawString("Pulsa cualquier tecla", w / 2, (h >> 1) + step * 3, Graphics.HCENTER | Graphics.TOP);
          g.drawString("para reanudar", w / 2, (h >> 1) + (step << 2), Graphics.HCENTER | Graphics.TOP);
        }
      }
    }
    if (ConfigLoader.option208) {
      screenGraphics.drawImage(backBuffer, 0, 0, 0);
    }
  }

  /** @return the active {@link Renderer}. */
  public final Renderer getRenderer() {
    return renderer;
  }

  /**
   * The game loop. Starts the game if not already shown, then
   * loops: if the app is suspended it quits, and otherwise it hands the
   * last key to the app, clears pending pointer events, repaints, and sleeps
   * to keep the frame rate. When game updates run on the EDT the loop posts
   * itself back.
   */
  public final void run() {
    // The game is started only once; if loading fails, run() returns without looping or reposting.
    // If startGame throws, shown stays false and the frame loop still runs. In event-thread mode
    // every reposted call then tries startGame again.
    if (!app.shown) {
      try {
        Loader loader = app.startGame();
        if (loader.failed()) {
          app.showError(loader);
          app.quitApp();
          return;
        }
        app.shown = true;
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    // Only a dedicated thread loops. On the event thread each call runs one frame, and the repost
    // at the end schedules the next.
    boolean canvasThread = false;
    if (!ConfigLoader.option1) {
      canvasThread = true;
    }
    do {
      try {
        if (app.suspended) {
          app.quitApp();
          canvasThread = false;
        }
        if (app.frameTime != 0) {
          // Only the last key pressed since the previous frame is delivered, since keyPressed
          // overwrites lastKey until it is consumed here.
          if (app.keyPending) {
            app.keyPending = false;
            app.onKey(app.lastKey);
          }
          GameCanvas canvas = app.canvas;
          // Same lock as enqueueEvent. Events arriving from the input thread wait for the lock and
          // land after the clear instead of being removed unseen.
          synchronized (canvas.pendingEvents) {
            int count = canvas.pendingEvents.size();
            for (int i = 0; i < count; i++) {
              canvas.pendingEvents.elementAt(i);
            }
            canvas.pendingEvents.removeAllElements();
          }
          app.onFrame();
        }
        repaint();
        // Forces the pending paint to finish before the frame is timed and slept.
        if (ConfigLoader.option26) {
          serviceRepaints();
        }
        long now = System.currentTimeMillis();
        long elapsed = now - lastFrameTime;
        try {
          if (ConfigLoader.option2) {
            Thread.sleep(ConfigLoader.option2Value);
          } else {
            // The frame budget is frameTime × 10 ms, minus the time since the previous frame's
            // timestamp, clamped to [minFrameDelay, budget]. With frameTime 3, an elapsed 12 gives
            // an 18 ms sleep and an elapsed 35 gives 10 ms. On the first frame lastFrameTime is
            // -9999, so elapsed is huge and the floor applies. The upper cap only bites when
            // elapsed is negative.
            long delay = (app.frameTime * 10) - elapsed;
            if (delay > (app.frameTime * 10)) {
              delay = app.frameTime * 10;
            }
            if (delay < minFrameDelay) {
              delay = minFrameDelay;
            }
            if (delay > 0) {
              Thread.sleep(delay);
            }
          }
        } catch (InterruptedException e) {
        }
        // now was read before sleeping, so the next frame's elapsed includes this frame's sleep.
        lastFrameTime = now;
      } catch (Exception e) {
        e.printStackTrace();
      }
    } while (canvasThread);
    if (ConfigLoader.option1) {
      getDisplay().callSerially(this);
    }
  }

  /**
   * Called when the canvas is hidden. If the app is shown and not
   * suspended, its state is changed.
   */
  protected final void hideNotify() {
    if (!app.suspended && app.shown) {
      app.changeState(false);
    }
  }

  /** Called when the canvas becomes visible again; intentionally empty. */
  protected final void showNotify() {}

  /**
   * Maps raw LCDUI key codes to game key codes. While a state is active the
   * key is stored for the game loop; otherwise the app's state is changed.
   */
  public final void keyPressed(int key) {
    // 57345..57348: up, down, left, right; 57350/57351: left/right soft key; 13: fire
    if (ConfigLoader.option41) {
      // key codes taken from the configuration
      int k = -999;
      // Each configured code also matches its negation, so a code stored as positive still catches
      // a platform that reports it negative. The order of the tests decides overlaps: soft keys,
      // fire, left, right, up, down.
      if (key == ConfigLoader.option41Value1 || key == -ConfigLoader.option41Value1) {
        k = 57350;
      }
      else if (key == ConfigLoader.option41Value2 || key == -ConfigLoader.option41Value2) {
        k = 57351;
      }
      else if (key == ConfigLoader.option41Value3 || key == -ConfigLoader.option41Value3 || key == ConfigLoader.option41Value12) {
        k = 13;
      }
      else if (key == ConfigLoader.option41Value6 || key == -ConfigLoader.option41Value6 || key == ConfigLoader.option41Value11) {
        k = 57347;
      }
      else if (key == ConfigLoader.option41Value7 || key == -ConfigLoader.option41Value7 || key == ConfigLoader.option41Value13) {
        k = 57348;
      }
      else if (key == ConfigLoader.option41Value4 || key == -ConfigLoader.option41Value4 || key == ConfigLoader.option41Value9) {
        k = 57345;
      }
      else if (key == ConfigLoader.option41Value5 || key == -ConfigLoader.option41Value5 || key == ConfigLoader.option41Value15) {
        k = 57346;
      }
      else {
        k = key;
      }
      if (app.frameTime != 0) {
        // The char cast keeps the 57345..57351 codes intact. An unmapped negative raw code wraps,
        // e.g. -8 becomes 65528.
        app.lastKey = (char)k;
        app.keyPending = true;
      } else {
        // Before the game has a frame time, a key calls changeState(true) instead of being stored.
        app.changeState(true);
      }
    } else {
      // standard game actions
      int k = -999;
      switch(getGameAction(key)) {
        case UP:
          k = 57345;
          break;
        case DOWN:
          k = 57346;
          break;
        case LEFT:
          k = 57347;
          break;
        case RIGHT:
          k = 57348;
          break;
        case FIRE:
          k = 13;
          break;
        // With no game action, only the soft keys -6 and -7 are remapped; every other code passes
        // through raw.
        case 0:
          switch(key) {
            case -6:
              k = 57350;
              break;
            case -7:
              k = 57351;
              break;
            default:
              k = key;
              break;
          }
          break;
        default:
          k = key;
          break;
      }
      if (app.frameTime != 0) {
        app.lastKey = (char)k;
        app.keyPending = true;
      } else {
        app.changeState(true);
      }
    }
  }

  /**
   * Converts a pointer drag into screen coordinates relative to the
   * renderer origin and enqueues it (collapsing consecutive move events).
   */
  protected final void pointerDragged(int x, int y) {
    Point origin = renderer.getOrigin();
    PointerEvent event = new PointerEvent(this);
    event.type = Flags.SECOND;
    // Stored relative to the renderer origin as read at the moment of the event.
    event.x = x - origin.x;
    event.y = y - origin.y;
    enqueueEvent(event);
  }

  /** Pointer press: enqueues a {@link Flags#FIRST} event in screen coords. */
  protected final void pointerPressed(int x, int y) {
    Point origin = renderer.getOrigin();
    PointerEvent event = new PointerEvent(this);
    event.type = Flags.FIRST;
    event.x = x - origin.x;
    event.y = y - origin.y;
    enqueueEvent(event);
  }

  /** Pointer release: enqueues a {@link Flags#NONE} event in screen coords. */
  protected final void pointerReleased(int x, int y) {
    Point origin = renderer.getOrigin();
    PointerEvent event = new PointerEvent(this);
    event.type = Flags.NONE;
    event.x = x - origin.x;
    event.y = y - origin.y;
    enqueueEvent(event);
  }

  /**
   * Adds a pointer event to {@link #pendingEvents} under its lock. If a
   * state is active and the event type is {@link Flags#SECOND}
   * (move/drag) and the previous event was also a move, the coordinates are
   * merged into the last event instead of being appended separately.
   * Without an active state the app's state is changed instead.
   */
  private void enqueueEvent(PointerEvent event) {
    synchronized (pendingEvents) {
      if (app.frameTime != 0) {
        // Append unless both the queued tail and the new event are drags. A run of drags keeps a
        // single entry holding the latest position, so press, drags and release stay in order.
        if (pendingEvents.isEmpty() || !(pendingEvents.lastElement() instanceof PointerEvent) || ((PointerEvent)pendingEvents.lastElement()).type != Flags.SECOND || event.type != Flags.SECOND) {
          pendingEvents.addElement(event);
        } else {
          PointerEvent last = (PointerEvent)pendingEvents.lastElement();
          last.x = event.x;
          last.y = event.y;
        }
      } else {
        // Without a frame time, a pointer event acts like a key press and the event itself is
        // dropped.
        app.changeState(true);
      }
    }
  }
}
