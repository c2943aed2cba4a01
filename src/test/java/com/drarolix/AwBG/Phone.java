package com.drarolix.AwBG;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import unnamed.GameCanvas;
import unnamed.GameMidlet;

/**
 * Starts the game in MicroEmulator's host without a window, in this JVM's class loader,
 * and presses keys on the canvas the display shows.
 */
final class Phone
{
    /**
     * Raw key codes that key() sends as they are; they are not mapped through getKeyCode.
     */
    static final int LEFT_SOFT = -6;
    static final int RIGHT_SOFT = -7;

    static BoardGameApp game;
    static GameCanvas canvas;

    interface Condition
    {
        boolean holds();
    }

    /** Starts the MIDlet, on MicroEmulator's default phone or the device given, and waits for the language list. */
    static void start(String... device)
    {
        // With the system class loader, the BoardGameApp.instance read here is the same static
        // field the MIDlet sets. With memory record stores, nothing carries over from an earlier
        // JVM run.
        String[] args = { "--usesystemclassloader", "--rms", "memory",
            "--propertiesjad", "target/MiniBoardGames.jad", JMEMain.class.getName() };
        // Device options go first, for example "--resizableDevice", "176", "400".
        String[] all = new String[device.length + args.length];
        System.arraycopy(device, 0, all, 0, device.length);
        System.arraycopy(args, 0, all, device.length, args.length);
        Headless.main(all);
        // State 3 is the language list, the first screen that takes keys.
        await(() -> BoardGameApp.instance != null && BoardGameApp.instance.state == 3);
        game = BoardGameApp.instance;
        // press and key send every key to this canvas.
        canvas = (GameCanvas) Display.getDisplay(game).getCurrent();
    }

    /** Starts the game, picks English and answers the sound question with Yes. */
    static void startToMenu(String... device)
    {
        start(device);
        // FIRE takes the first language, English, and the sound question (dialog type 1) follows.
        press(Canvas.FIRE);
        await(() -> game.dialog != null && game.dialog.type == 1);
        press(Canvas.FIRE);
        await(() -> game.state == 5 && game.dialog == null);
    }

    /** Presses a game action (Canvas.UP, FIRE, ...) and gives the game loop time to take it. */
    static void press(int gameAction)
    {
        // Mapping the game action keeps tests independent of the device's keymap.
        key(canvas.getKeyCode(gameAction));
    }

    /** Presses a key code and waits until the game loop has handed it to the game. */
    static void key(int keyCode)
    {
        canvas.keyPressed(keyCode);
        // keyPending only shows that the loop took the key. The extra 50 ms gives it time to act
        // on it.
        await(() -> !keyPending());
        pause(50);
    }

    private static boolean keyPending()
    {
        // keyPending is declared on GameMidlet, and getDeclaredField finds only fields of the
        // class it is asked, never inherited ones.
        return ((Boolean) field(GameMidlet.class, game, "keyPending")).booleanValue();
    }

    /** A private field of the game's, read where the game keeps it. */
    static Object field(Class owner, Object object, String name)
    {
        try
        {
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(object);
        }
        catch (ReflectiveOperationException e)
        {
            throw new RuntimeException(e);
        }
    }

    /** The host hides the MIDlet, then shows it again. */
    static void pauseAndShowAgain() throws Exception
    {
        // These call the lifecycle methods directly, as the host would when the phone hides the
        // MIDlet.
        MIDletBridge.getMIDletAccess(game).pauseApp();
        MIDletBridge.getMIDletAccess(game).startApp();
    }

    static void pause(long millis)
    {
        try
        {
            Thread.sleep(millis);
        }
        catch (InterruptedException e)
        {
            throw new RuntimeException(e);
        }
    }

    static void await(Condition condition)
    {
        // After 20 s the test fails with "timed out" instead of hanging.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.holds())
        {
            assertTrue("timed out", System.currentTimeMillis() < end);
            pause(50);
        }
    }

    /** Opens the in-game menu and answers Yes to Quit game. */
    static void quitGame()
    {
        key(RIGHT_SOFT);
        assertTrue(((MenuScreen) game.popup).active);
        // Quit game is the third row of the in-game menu, and dialog type 4 is its question.
        press(Canvas.DOWN);
        press(Canvas.DOWN);
        press(Canvas.FIRE);
        assertEquals(4, game.dialog.type);
        press(Canvas.FIRE); // Yes
    }

    /** Selects the main menu's row (0 Checkers, 1 Tic-Tac-Toe, 2 Reversi, 3 Options, 4 Help,
     * 5 Achievements, 6 Statistics, 7 About, 8 Buy full version, 9 Exit) from the top. */
    static void choose(int row)
    {
        // Nine UPs move from row 9, the last of ten, to row 0. This relies on UP stopping at the
        // top instead of wrapping.
        for (int i = 0; i < 9; i++)
        {
            press(Canvas.UP);
        }
        for (int i = 0; i < row; i++)
        {
            press(Canvas.DOWN);
        }
        press(Canvas.FIRE);
    }
}
