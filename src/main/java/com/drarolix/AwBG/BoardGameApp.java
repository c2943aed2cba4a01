package com.drarolix.AwBG;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import unnamed.DateTime;
import unnamed.BitmapFont;
import unnamed.GameClock;
import unnamed.GameMidlet;
import unnamed.GlyphBase;
import unnamed.Loader;
import unnamed.MediaData;
import unnamed.MediaLoader;
import unnamed.ObjectList;
import unnamed.RecordStorage;
import unnamed.Rect;
import unnamed.ResourceRegistry;
import unnamed.ResourceSource;
import unnamed.Screen;
import unnamed.SoundManager;
import unnamed.SpriteSetLoader;

public abstract class BoardGameApp extends unnamed.GameMidlet
{
    public static unnamed.ResourceRegistry resources;
    public static BoardGameApp instance;
    public static unnamed.Renderer graphics;
    public static unnamed.SoundManager sound;
    private static unnamed.SoundSource[] sounds;
    private static unnamed.Screen background;
    public static unnamed.BitmapFont font;
    private int[] menuItems;
    private String[] messages;
    public int state;
    int stateStart;
    int pausedTime;
    private int cursor;
    private int subCursor;
    private int scrollOffset;
    private int menuSize;
    private int visibleRows;
    private int rowHeight;
    GameScreen popup;
    PromptScreen dialog;
    private static int elapsedTenths;
    private static int lastSecond;
    private static int secondsDelta;
    private static ObjectList messageQueue;
    public int[] gamesPlayed;
    public int[] playSeconds;
    public int[] gamesWon;
    public boolean[] achievements;
    public boolean[] rulesShown;
    public int difficulty;
    public static int screenWidth;
    public static int screenHeight;
    public static int footerHeight;
    public static int sidebarWidth;
    private static int sidebarHeight;
    private static int themeIndex;
    private static boolean lightTheme;
    private int demoState;
    
    public BoardGameApp() {
        this.messages = new String[] { null, null };
        this.state = 0;
        this.pausedTime = 0;
        this.cursor = 0;
        this.subCursor = 0;
        this.scrollOffset = 0;
        this.popup = null;
        this.dialog = null;
        this.gamesPlayed = new int[Util.gameCount];
        this.playSeconds = new int[Util.gameCount];
        this.gamesWon = new int[Util.gameCount];
        this.achievements = new boolean[9];
        this.rulesShown = new boolean[Util.gameCount];
        this.difficulty = 0;
        this.demoState = -1;
    }
    
    protected final Loader processState(final unnamed.GameState startupInfo) {
        final Rect viewport = this.getViewport();
        this.screenWidth = viewport.size.x;
        this.screenHeight = viewport.size.y;
        BoardGameApp.resources = ResourceRegistry.getInstance();
        final ResourceSource resourceSource = new ResourceSource("/365BoardGames.pdb");
        BoardGameApp.resources.register(resourceSource);
        this.state = 0;
        return Loader.OK;
    }
    
    public final Loader startGame() {
        final Loader result = Loader.OK;
        super.startGame();
        final BoardGameApp boardGameApp = this;
        try {
            final InputStream openInput;
            if ((openInput = RecordStorage.openInput("miniboardgames")) != null) {
                final DataInputStream dataInputStream = new DataInputStream(openInput);
                for (int i = 0; i < boardGameApp.gamesPlayed.length; ++i) {
                    boardGameApp.playSeconds[i] = dataInputStream.readInt();
                    boardGameApp.gamesWon[i] = dataInputStream.readInt();
                    boardGameApp.gamesPlayed[i] = dataInputStream.readInt();
                    boardGameApp.rulesShown[i] = dataInputStream.readBoolean();
                }
                for (int j = 0; j < boardGameApp.achievements.length; ++j) {
                    boardGameApp.achievements[j] = dataInputStream.readBoolean();
                }
                boardGameApp.difficulty = dataInputStream.readInt();
            }
            RecordStorage.closeInput(openInput);
        }
        catch (IOException ex) {}
        GameMidlet.resetTimer();
        this.createScreen(BoardGameApp.screenWidth, BoardGameApp.screenHeight);
        BoardGameApp.graphics = this.getRenderer();
        (BoardGameApp.sound = new SoundManager()).setRunning(true);
        BoardGameApp.sound.setVolume(512);
        loadSounds();
        String lowerCase = "en_fr_it_de_es";
        if ("en_fr_it_de_es".equals("fr")) {
            BoardGameApp.resources.refresh(1, 1036);
        }
        else if (lowerCase.equals("it")) {
            BoardGameApp.resources.refresh(1, 1040);
        }
        else if (lowerCase.equals("de")) {
            BoardGameApp.resources.refresh(1, 1031);
        }
        else if (lowerCase.equals("es")) {
            BoardGameApp.resources.refresh(1, 1034);
        }
        else {
            BoardGameApp.resources.refresh(1, 1033);
        }
        Screen background = null;
        MediaData find;
        if ((find = BoardGameApp.resources.find("aPLN", 0)) != null) {
            Screen screen = new Screen();
            if (screen.load(find.data) != Loader.OK) {
                screen = null;
            }
            background = screen;
        }
        BoardGameApp.background = background;
        loadBestTable(2);
        loadBestTable(1);
        if (BoardGameApp.screenHeight < 128) {
            BoardGameApp.footerHeight = 9;
        }
        else {
            BoardGameApp.footerHeight = SpriteSetLoader.getCached(5).getAscent();
        }
        final GlyphBase cached;
        BoardGameApp.sidebarWidth = (cached = SpriteSetLoader.getCached(9)).getAdvance();
        BoardGameApp.sidebarHeight = cached.getAscent();
        final MediaData find2 = BoardGameApp.resources.find("aFNT", 0);
        (BoardGameApp.font = new BitmapFont()).parseFont(find2.data);
        boardGameApp.menuSize = 9;
        final String property;
        if ((property = instance.getProperty("C2M-BuySetup")) != null && property.indexOf("menu") != -1 && boardGameApp.getUrl() != null) {
            ++boardGameApp.menuSize;
        }
        if (Util.debug) {
            ++boardGameApp.menuSize;
        }
        boardGameApp.menuItems = new int[boardGameApp.menuSize];
        int n = 0;
        boardGameApp.menuItems[n++] = 2313;
        boardGameApp.menuItems[n++] = 2319;
        boardGameApp.menuItems[n++] = 2317;
        if (Util.debug) {
            boardGameApp.menuItems[n++] = 2315;
        }
        boardGameApp.menuItems[n++] = 1103;
        boardGameApp.menuItems[n++] = 1112;
        boardGameApp.menuItems[n++] = 4930;
        boardGameApp.menuItems[n++] = 2311;
        boardGameApp.menuItems[n++] = 1108;
        if (property != null && property.indexOf("menu") != -1 && boardGameApp.getUrl() != null) {
            boardGameApp.menuItems[n++] = 2357;
        }
        boardGameApp.menuItems[n] = 1011;
        boardGameApp.visibleRows = Math.min((BoardGameApp.screenHeight - 78 - BoardGameApp.footerHeight - 2) / 17, boardGameApp.menuSize);
        boardGameApp.rowHeight = 17 * boardGameApp.visibleRows;
        resetCursor();
        this.stateStart = GameClock.getTimeCentis();
        this.render();
        this.setFrameTime(10);
        resetTimers();
        return result;
    }
    
    public final Loader quitApp() {
        this.setFrameTime(0);
        this.saveState();
        super.quitApp();
        return Loader.OK;
    }
    
    public final void saveState() {
        if (!this.isDemo()) {
            try {
                final OutputStream openOutput;
                if ((openOutput = RecordStorage.openOutput("miniboardgames")) != null) {
                    final DataOutputStream dataOutputStream = new DataOutputStream(openOutput);
                    for (int i = 0; i < this.gamesPlayed.length; ++i) {
                        dataOutputStream.writeInt(this.playSeconds[i]);
                        dataOutputStream.writeInt(this.gamesWon[i]);
                        dataOutputStream.writeInt(this.gamesPlayed[i]);
                        dataOutputStream.writeBoolean(this.rulesShown[i]);
                    }
                    for (int j = 0; j < this.achievements.length; ++j) {
                        dataOutputStream.writeBoolean(this.achievements[j]);
                    }
                    dataOutputStream.writeInt(this.difficulty);
                }
                RecordStorage.writeRecord(openOutput, false);
            }
            catch (IOException ex) {}
        }
    }
    
    private static void loadSounds() {
        BoardGameApp.sounds = new unnamed.SoundSource[5];
        for (int i = 0; i < 5; ++i) {
            final MediaLoader mediaLoader;
            if ((mediaLoader = new MediaLoader()).detectFormat(i + 4000).failed()) {
                BoardGameApp.sounds[i] = null;
            }
            else {
                BoardGameApp.sounds[i] = mediaLoader;
                BoardGameApp.sound.preloadSound(BoardGameApp.sounds[i]);
            }
        }
    }
    
    public final synchronized Loader onFrame() {
        final Loader result = Loader.CONTINUE;
        final long currentTimeMillis = System.currentTimeMillis();
        final int n = (int)((currentTimeMillis - GameClock.getEpoch()) / 10L & 0x7FFFFFFFL);
        final int n2 = (int)((currentTimeMillis - GameClock.getEpoch()) / 1000L & 0x7FFFFFFFL);
        BoardGameApp.elapsedTenths = n;
        BoardGameApp.secondsDelta = n2 - BoardGameApp.lastSecond;
        if (BoardGameApp.secondsDelta != 0) {
            BoardGameApp.lastSecond = n2;
        }
        if (this.state == 0 || this.state == 1) {
            final int n3 = GameClock.getTimeCentis() - this.stateStart;
            if (this.state == 0) {
                int n4 = n3;
                if ((n4 = n4 * 100 / 200) < 0) {
                    n4 = 0;
                }
                if (n4 > 100) {
                    n4 = 100;
                }
                final int n5 = BoardGameApp.screenWidth - 20;
                final int n6 = (n5 - 2) * n4 / 100;
                BoardGameApp.graphics.fillRect(123, 10, BoardGameApp.screenHeight - 10, n5, 5, 255);
                BoardGameApp.graphics.fillRect(65535, 11, BoardGameApp.screenHeight - 9, n6, 3, 255);
                BoardGameApp.graphics.repaint(0, BoardGameApp.screenHeight - 10, BoardGameApp.screenWidth, 10);
            }
            if (n3 > 200) {
                if (this.state == 0) {
                    if ("en_fr_it_de_es".equals("en_fr_it_de_es")) {
                        this.state = 3;
                        this.popup = new LanguageScreen();
                    }
                    else {
                        this.state = 1;
                        this.stateStart = GameClock.getTimeCentis();
                    }
                }
                else {
                    this.state = 5;
                    this.dialog = new PromptScreen(1);
                }
                this.render();
                return result;
            }
        }
        if (this.state == 13) {
            if (GameClock.getTimeCentis() - this.stateStart > 500) {
                this.suspend();
            }
            return result;
        }
        if (this.popup != null && BoardGameApp.messageQueue.size() == 0 && this.dialog == null) {
            this.popup.reset();
            if (this.isDemo() && (this.state == 9 || this.state == 10 || this.state == 11 || this.state == 12) && GameClock.getTimeCentis() - this.stateStart + this.pausedTime > 12000) {
                this.dialog = new PromptScreen(5);
                this.render();
            }
        }
        return result;
    }
    
    protected final Loader onKey(char push) {
        boolean redraw = false;
        switch (push) {
            case '2':
                push = '\ue001';
                break;
            case '8':
                push = '\ue002';
                break;
            case '4':
                push = '\ue003';
                break;
            case '6':
                push = '\ue004';
                break;
            case '5':
            case '\r':
                push = '\ue006';
                break;
        }
        if (this.dialog != null) {
            final PromptScreen promptScreen = this.dialog;
            final char c = push;
            final PromptScreen promptScreen2 = promptScreen;
            switch (promptScreen.type) {
                case 1: {
                    if (c == '\ue006') {
                        BoardGameApp.sound.setRunning(true);
                        BoardGameApp.instance.state = 5;
                        BoardGameApp.instance.resetCursor();
                        PromptScreen.closeDialog();
                        break;
                    }
                    if (c == '\ue007') {
                        BoardGameApp.sound.setRunning(false);
                        BoardGameApp.instance.state = 5;
                        BoardGameApp.instance.resetCursor();
                        PromptScreen.closeDialog();
                        break;
                    }
                    break;
                }
                case 5: {
                    if (c == '\ue006') {
                        String url;
                        if ((url = BoardGameApp.instance.getUrl()) != null) {
                            BoardGameApp.instance.dialog = null;
                            BoardGameApp.instance.state = 5;
                            BoardGameApp.instance.openLink();
                            BoardGameApp.instance.render();
                        }
                        break;
                    }
                    if (c == '\ue007') {
                        BoardGameApp.instance.popup = null;
                        BoardGameApp.instance.dialog = null;
                        BoardGameApp.instance.showQuitDialog();
                        BoardGameApp.instance.render();
                        break;
                    }
                    break;
                }
                case 2: {
                    if (c == '\ue006') {
                        BoardGameApp.instance.dialog = null;
                        BoardGameApp.instance.state = 5;
                        BoardGameApp.instance.openLink();
                        BoardGameApp.instance.render();
                        break;
                    }
                    if (c == '\ue007') {
                        PromptScreen.closeDialog();
                        break;
                    }
                    break;
                }
                case 3: {
                    if (c == '\ue006') {
                        BoardGameApp.instance.dialog = null;
                        BoardGameApp.instance.showQuitDialog();
                        BoardGameApp.instance.render();
                        break;
                    }
                    if (c == '\ue007') {
                        PromptScreen.closeDialog();
                        break;
                    }
                    break;
                }
                case 4: {
                    if (c == '\ue006') {
                        BoardGameApp.instance.dialog = null;
                        BoardGameApp.instance.popup.close();
                        if (BoardGameApp.instance.isDemo()) {
                            final BoardGameApp instance = BoardGameApp.instance;
                            instance.pausedTime += GameClock.getTimeCentis() - BoardGameApp.instance.stateStart;
                        }
                        break;
                    }
                    if (c == '\ue007') {
                        PromptScreen.closeDialog();
                        break;
                    }
                    break;
                }
                case 6:
                case 7:
                case 10: {
                    if (c == '\ue006') {
                        ((MenuScreen)BoardGameApp.instance.popup).newGame();
                        PromptScreen.closeDialog();
                        break;
                    }
                    if (c == '\ue007') {
                        BoardGameApp.instance.dialog = null;
                        BoardGameApp.instance.popup.close();
                        break;
                    }
                    break;
                }
                case 8: {
                    if (c == '\ue006') {
                        final OthelloGameScreen othelloGameScreen;
                        (othelloGameScreen = (OthelloGameScreen)BoardGameApp.instance.popup).switchPlayer();
                        PromptScreen.closeDialog();
                        break;
                    }
                    break;
                }
                case 9: {
                    if (c == '\ue006') {
                        BoardGameApp.instance.dialog = null;
                        BoardGameApp.instance.popup.close();
                        break;
                    }
                    break;
                }
                case 12: {
                    if (c == '\ue006') {
                        PromptScreen.closeDialog();
                        break;
                    }
                    break;
                }
                case 14: {
                    if (c == '\ue006') {
                        PromptScreen.closeDialog();
                        break;
                    }
                    break;
                }
                case 15: {
                    if (c == '\ue006') {
                        final BoardGameApp instance3 = BoardGameApp.instance;
                        for (int i = 0; i < Util.gameCount; ++i) {
                            instance3.gamesPlayed[i] = 0;
                            instance3.playSeconds[i] = 0;
                            instance3.gamesWon[i] = 0;
                        }
                        for (int i = 0; i < Util.achievementCount; ++i) {
                            instance3.achievements[i] = false;
                        }
                        PromptScreen.closeDialog();
                        break;
                    }
                    if (c == '\ue007') {
                        PromptScreen.closeDialog();
                        break;
                    }
                    break;
                }
                case 16: {
                    if (c == '\ue006') {
                        PromptScreen.closeDialog();
                        break;
                    }
                    if (c == '\ue007') {
                        BoardGameApp.instance.dialog = null;
                        final EmptyScreen emptyScreen;
                        (emptyScreen = (EmptyScreen)BoardGameApp.instance.popup).close();
                        break;
                    }
                    break;
                }
            }
        }
        else if (BoardGameApp.messageQueue.size() > 0) {
            if (push == '\ue006') {
                playSound(4001);
                BoardGameApp.messageQueue.removeElement(BoardGameApp.messageQueue.firstElement());
                this.render();
            }
        }
        else if (this.popup != null) {
            this.popup.handleKey(push);
        }
        else if (this.state == 5) {
            if (push == '\ue002') {
                playSound(4000);
                if (this.cursor < this.menuItems.length - 1) {
                    ++this.cursor;
                    if (this.cursor > this.scrollOffset + (this.visibleRows - 1)) {
                        this.scrollOffset = this.cursor - (this.visibleRows - 1);
                    }
                    redraw = true;
                }
            }
            else if (push == '\ue001') {
                playSound(4000);
                if (this.cursor > 0) {
                    --this.cursor;
                    if (this.cursor < this.scrollOffset) {
                        this.scrollOffset = this.cursor;
                    }
                    redraw = true;
                }
            }
            else if (push == '\ue006') {
                if (this.menuItems[this.cursor] == 2319) {
                    this.stateStart = GameClock.getTimeCentis();
                    this.state = 10;
                    this.popup = new GameScene();
                    redraw = true;
                }
                else if (this.menuItems[this.cursor] == 2317) {
                    this.stateStart = GameClock.getTimeCentis();
                    this.state = 11;
                    this.popup = new OthelloGameScreen();
                    redraw = true;
                }
                else if (this.menuItems[this.cursor] == 2313) {
                    this.stateStart = GameClock.getTimeCentis();
                    this.state = 9;
                    this.popup = new GameBoard();
                    redraw = true;
                }
                else if (Util.debug && this.menuItems[this.cursor] == 2315) {
                    this.stateStart = GameClock.getTimeCentis();
                    this.state = 12;
                    this.popup = new EmptyScreen();
                    redraw = true;
                }
                else if (this.menuItems[this.cursor] == 4930) {
                    this.state = 14;
                    redraw = true;
                    this.cursor = 0;
                    this.subCursor = 0;
                    this.setMessages(2135, 1014);
                }
                else if (this.menuItems[this.cursor] == 2311) {
                    this.state = 6;
                    this.subCursor = 0;
                    this.setMessages(2202, 1014);
                    redraw = true;
                }
                else if (this.menuItems[this.cursor] == 1112) {
                    this.state = 8;
                    this.popup = new HelpScreen();
                    redraw = true;
                }
                else if (this.menuItems[this.cursor] == 1103) {
                    this.state = 15;
                    this.popup = new OptionsScreen();
                    redraw = true;
                }
                else if (this.menuItems[this.cursor] == 1108) {
                    this.state = 7;
                    this.popup = new HelpScreen();
                    redraw = true;
                }
                else if (this.menuItems[this.cursor] == 2357) {
                    this.dialog = new PromptScreen(2);
                    redraw = true;
                }
                else if (this.menuItems[this.cursor] == 1011) {
                    this.dialog = new PromptScreen(3);
                    redraw = true;
                }
                playSound(4001);
            }
        }
        else if (this.state == 14) {
            int n = 0;
            int n2 = 0;
            if (push == '\ue006') {
                int n3 = 4;
                if (Util.debug) {
                    n3 = 3;
                }
                playSound(4001);
                BoardGameApp.messageQueue.addElement(new Integer(this.subCursor + n3 * this.cursor));
                redraw = true;
            }
            else if (push == '\ue007') {
                this.state = 5;
                playSound(4002);
                resetCursor();
                redraw = true;
            }
            else if (push == '\ue004') {
                playSound(4000);
                n = 1;
            }
            else if (push == '\ue003') {
                playSound(4000);
                n = -1;
            }
            else if (push == '\ue001') {
                playSound(4000);
                n2 = -1;
            }
            else if (push == '\ue002') {
                playSound(4000);
                n2 = 1;
            }
            if (n != 0 || n2 != 0) {
                final int n4 = this.subCursor + n;
                final int n5 = this.cursor + n2;
                int n6 = 2;
                int n7 = 4;
                if (Util.debug) {
                    n6 = 3;
                    n7 = 3;
                }
                if (n4 >= 0 && n4 < n7 && n5 >= 0 && n5 < n6) {
                    this.subCursor = n4;
                    this.cursor = n5;
                    redraw = true;
                }
            }
        }
        else if (this.state == 6) {
            if (push == '\ue006') {
                playSound(4001);
                this.subCursor = (this.subCursor + 1) % (Util.gameCount + 1);
                redraw = true;
            }
            else if (push == '\ue007') {
                playSound(4002);
                this.state = 5;
                resetCursor();
                redraw = true;
            }
        }
        else if (this.state == 7 || this.state == 8) {
            if (push == '\ue007') {
                playSound(4002);
                this.state = 5;
                resetCursor();
                redraw = true;
            }
        }
        else if (this.state == 13) {
            if (push == '\ue006' && this.messages[0] != null) {
                this.openLink();
            }
            if (push == '\ue007' && this.messages[1] != null) {
                this.suspend();
            }
        }
        if (redraw || BoardGameApp.messageQueue.size() > 0) {
            this.render();
        }
        return Loader.HANDLED;
    }
    
    protected final Loader runFrame() {
        return Loader.HANDLED;
    }
    
    private static SpriteSetLoader loadBestTable(final int n) {
        MediaData mediaData;
        if ((mediaData = BoardGameApp.resources.find("aBST", n)) == null) {
            return null;
        }
        final SpriteSetLoader spriteSetLoader;
        if ((spriteSetLoader = new SpriteSetLoader()).load(n, mediaData.data) != Loader.OK) {
            return null;
        }
        return spriteSetLoader;
    }
    
    public final void render() {
        if (this.dialog != null) {
            final PromptScreen promptScreen = this.dialog;
            drawSidebar();
            final int n = BoardGameApp.screenWidth - 24;
            final Rect rect = new Rect();
            BoardGameApp.font.wrapMeasure(promptScreen.message, n, rect);
            final int n2 = (BoardGameApp.screenHeight - BoardGameApp.footerHeight - rect.size.y) / 2;
            promptScreen.canvas.drawTextAligned(promptScreen.title, BoardGameApp.font, 12, 6, n, 1, 0, 256);
            drawWrappedText(promptScreen.message, 12, n2, n, 1);
        }
        else if (BoardGameApp.messageQueue.size() > 0) {
            drawSidebar();
            final int intValue = (Integer)BoardGameApp.messageQueue.elementAt(0);
            final String title = resources.findByKey(4900 + (intValue << 1)).getText();
            final String text = resources.findByKey(4901 + (intValue << 1)).getText();
            BoardGameApp.graphics.drawText(title, BoardGameApp.font, 88, 6, 1, 0, 256);
            drawWrappedText(text, 12, 30, 148, 0);
            this.drawMessages();
        }
        else if (this.popup != null) {
            this.popup.draw();
        }
        else {
            if (this.state == 0) {
                BoardGameApp.graphics.drawTile(1, (BoardGameApp.screenWidth - SpriteSetLoader.getCached(1).getAdvance()) / 2, BoardGameApp.screenHeight / 3 - SpriteSetLoader.getCached(1).getAscent() / 2, 0, 256);
                BoardGameApp.graphics.paint(null);
                return;
            }
            if (this.state == 1) {
                final int width = BoardGameApp.background.getWidth();
                final int height = BoardGameApp.background.getHeight();
                BoardGameApp.graphics.fillRect(65535, 0, 0, BoardGameApp.screenWidth, 78, 255);
                BoardGameApp.graphics.drawSurface(BoardGameApp.background, 0, 0, 0, 78, width, height);
                if (BoardGameApp.screenHeight > height + 78) {
                    BoardGameApp.graphics.fillRect(65535, 0, height + 78, BoardGameApp.screenWidth, BoardGameApp.screenHeight - height - 78, 255);
                }
                final int n = lightTheme ? 0 : 1;
                BoardGameApp.graphics.drawTile(n + 2, 3, 0, 0, 256);
                BoardGameApp.graphics.drawTile(4, 3, 40, 0, 256);
                BoardGameApp.graphics.paint(null);
                return;
            }
            if (this.state == 5) {
                this.drawSidebar();
                final int n2 = lightTheme ? 0 : 1;
                BoardGameApp.graphics.drawTile(n2 + 2, 3, 0, 0, 256);
                BoardGameApp.graphics.drawTile(4, 3, 40, 0, 256);
                final int n3 = 78 + (this.cursor - this.scrollOffset) * 17;
                final int advance = SpriteSetLoader.getCached(16).getAdvance();
                int n4 = 0;
                while (n4 < 156 - advance) {
                    BoardGameApp.graphics.drawTile(16, n4, n3, 0, 256);
                    n4 += advance;
                }
                BoardGameApp.graphics.drawTile(17, n4, n3, 0, 256);
                for (int i = 0; i < this.visibleRows; ++i) {
                    String s = null;
                    switch (this.menuItems[this.scrollOffset + i]) {
                        case 2111: {
                            s = getString(this.menuItems[this.scrollOffset + i]);
                            if (BoardGameApp.sound.isRunning()) {
                                s = String.valueOf(s) + ": " + getString(5001);
                                break;
                            }
                            s = String.valueOf(s) + ": " + getString(5002);
                            break;
                        }
                        case 2281: {
                            s = getString(this.menuItems[this.scrollOffset + i]);
                            s = String.valueOf(s) + " " + getString(2282 + this.difficulty);
                            break;
                        }
                        case 2357: {
                            if ((s = this.getLabel()) == null) {
                                if (this.isDemo()) {
                                    s = getString(5003);
                                    break;
                                }
                                s = getString(2357);
                                break;
                            }
                            break;
                        }
                        default: {
                            s = getString(this.menuItems[this.scrollOffset + i]);
                            break;
                        }
                    }
                    BoardGameApp.graphics.drawText(s, BoardGameApp.font, 78, 82 + i * 17, 1, 0, 256);
                }
                BoardGameApp.graphics.fillRect(65535, 168, 77, 5, this.rowHeight + 2, 255);
                BoardGameApp.graphics.fillRect(63503, 169, 78 + this.scrollOffset * this.rowHeight / this.menuSize, 3, this.rowHeight * this.visibleRows / this.menuSize, 255);
                if (this.isDemo()) {
                    BoardGameApp.graphics.drawText(getString(5000), BoardGameApp.font, BoardGameApp.screenWidth - 2, 2, 2, 0, 255);
                }
            }
            else if (this.state == 14) {
                this.drawGrid();
            }
            else if (this.state == 6) {
                this.drawStats();
            }
            else if (this.state == 13) {
                BoardGameApp.graphics.fillRect(65535, 0, 0, BoardGameApp.screenWidth, BoardGameApp.screenHeight, 255);
                final GlyphBase glyph = SpriteSetLoader.getCached(1);
                final int n5 = BoardGameApp.screenWidth / 2 - glyph.getAdvance() / 2;
                final int n6 = BoardGameApp.screenHeight / 3 - glyph.getAscent() / 2;
                BoardGameApp.graphics.drawObject(glyph, n5, n6);
                final int n7 = n6 + (glyph.getAscent() + BoardGameApp.font.getLineHeight());
                BoardGameApp.graphics.drawText("{2010 Example Studio", BoardGameApp.font, BoardGameApp.screenWidth / 2, n7, 1, 0, 255);
                final int n8 = n7 + BoardGameApp.font.getLineHeight();
                BoardGameApp.graphics.drawText("www.examplestudio.example", BoardGameApp.font, BoardGameApp.screenWidth / 2, n8, 1, 0, 255);
            }
        }
        this.drawMessages();
        BoardGameApp.graphics.paint(null);
    }
    
    final void setMessages(final int n, final int n2) {
        if (n > 0) {
            this.messages[0] = getString(n);
        }
        else {
            this.messages[0] = null;
        }
        if (n2 > 0) {
            this.messages[1] = getString(n2);
        }
        else {
            this.messages[1] = null;
        }
    }
    
    final void setMessage(final String s, final int n) {
        if (s != null && s != "") {
            this.messages[0] = s;
        }
        else {
            this.messages[0] = null;
        }
        if (n > 0) {
            this.messages[1] = getString(n);
        }
        else {
            this.messages[1] = null;
        }
    }
    
    private void drawMessages() {
        String[] array;
        if (this.dialog != null) {
            array = this.dialog.buttonTexts;
        }
        else if (this.popup != null && this.popup.next == null && this.popup.active) {
            array = new String[] { getString(2135), getString(2103) };
        }
        else if (BoardGameApp.messageQueue.size() > 0) {
            array = new String[] { getString(1012), null };
        }
        else {
            array = this.messages;
        }
        if (this.state != 13 && (array[0] != null || array[1] != null)) {
            BoardGameApp.graphics.drawTile(5 + BoardGameApp.themeIndex, 0, BoardGameApp.screenHeight - BoardGameApp.footerHeight, 0, 256);
        }
        final int lineHeight = BoardGameApp.font.getLineHeight();
        final int n = BoardGameApp.screenHeight - ((BoardGameApp.footerHeight <= lineHeight) ? (BoardGameApp.footerHeight - 1) : ((BoardGameApp.footerHeight + BoardGameApp.font.getLineHeight()) / 2));
        for (int i = 0; i < 2; ++i) {
            final int n2 = (i == 0) ? (BoardGameApp.screenWidth / 10) : (BoardGameApp.screenWidth * 9 / 10);
            final int n3 = (i == 0) ? 0 : 2;
            if (array[i] != null) {
                BoardGameApp.graphics.drawText(array[i], BoardGameApp.font, n2, n, n3, 0, 256);
            }
        }
        BoardGameApp.graphics.repaint(0, BoardGameApp.screenHeight - BoardGameApp.footerHeight, BoardGameApp.screenWidth, BoardGameApp.footerHeight);
    }
    
    static void drawSidebar() {
        final int width = BoardGameApp.background.getWidth();
        final int height = BoardGameApp.background.getHeight();
        BoardGameApp.graphics.fillRect(65535, 0, 0, BoardGameApp.screenWidth, 78, 255);
        BoardGameApp.graphics.drawSurface(BoardGameApp.background, 0, 0, 0, 78, width, height);
        if (BoardGameApp.screenHeight > height + 78) {
            BoardGameApp.graphics.fillRect(65535, 0, height + 78, BoardGameApp.screenWidth, BoardGameApp.screenHeight - height - 78, 255);
        }
        if (BoardGameApp.sidebarWidth > 0) {
            System.out.println("JESTEM W SIDEBAR_WIDTH > 0");
            System.out.println("SIDEBAR_WIDTH= " + BoardGameApp.sidebarWidth + "      SIDEBAR_HEIGHT= " + BoardGameApp.sidebarHeight);
            BoardGameApp.graphics.drawTile(9 + BoardGameApp.themeIndex, BoardGameApp.screenWidth - BoardGameApp.sidebarWidth, BoardGameApp.screenHeight - BoardGameApp.sidebarHeight, 0, 256);
        }
    }
    
    final void resetCursor() {
        this.scrollOffset = (this.cursor = 0);
        this.setMessages(2135, 0);
    }
    
    private void drawGrid() {
        int i = 2;
        int j = 4;
        if (Util.debug) {
            i = 3;
            j = 3;
        }
        drawSidebar();
        int n = 50;
        for (int k = 0; k < i; ++k, n += 35) {
            int n2 = 15;
            for (int l = 0; l < j; ++l, n2 += 35) {
                BoardGameApp.graphics.drawTile(13 + (this.achievements[l + j * k] ? 0 : 1), n2, n, 0, 256);
            }
        }
        BoardGameApp.graphics.drawTile(15, 15 + 35 * this.subCursor, 50 + 35 * this.cursor, 0, 256);
        final String title = resources.findByKey(4900 + ((this.subCursor + j * this.cursor) << 1)).getText();
        BoardGameApp.graphics.drawText(title, BoardGameApp.font, 88, 6, 1, 0, 256);
    }
    
    final void unlockAchievement(final int n) {
        if (this.achievements[n]) {
            return;
        }
        this.achievements[n] = true;
        BoardGameApp.messageQueue.addElement(new Integer(n));
        this.saveState();
    }
    
    public final void checkAchievements() {
        int n = 0;
        int n2 = 0;
        for (int i = 0; i < this.gamesPlayed.length; ++i) {
            if (this.gamesPlayed[i] > 0) {
                ++n;
            }
            n2 += this.playSeconds[i];
        }
        if (!this.achievements[6] && n2 >= 3600) {
            this.unlockAchievement(6);
        }
        if (!this.achievements[0] && n >= 3) {
            this.unlockAchievement(0);
        }
    }
    
    private void drawStats() {
        this.drawSidebar();
        final int n = BoardGameApp.screenWidth - BoardGameApp.sidebarWidth;
        final String string = getString(2311);
        BoardGameApp.graphics.drawText(string, BoardGameApp.font, n / 2, 6, 1, 0, 256);
        final int n2 = (this.subCursor == 0) ? 5006 : this.menuItems[this.subCursor - 1];
        final String string2 = getString(n2);
        BoardGameApp.graphics.drawText(string2, BoardGameApp.font, n / 2, 30, 1, 0, 256);
        final int n3 = BoardGameApp.screenWidth - BoardGameApp.sidebarWidth - 12;
        int n4 = 0;
        int n5 = 0;
        int n6 = 0;
        if (this.subCursor == 0) {
            for (int i = 0; i < Util.gameCount; ++i) {
                n4 += this.gamesPlayed[i];
                n5 += this.gamesWon[i];
                n6 += this.playSeconds[i];
            }
        }
        else {
            n4 = this.gamesPlayed[this.subCursor - 1];
            n5 = this.gamesWon[this.subCursor - 1];
            n6 = this.playSeconds[this.subCursor - 1];
        }
        String string3 = getString(2320);
        BoardGameApp.graphics.drawText(string3, BoardGameApp.font, 12, 54, 0, 0, 256);
        BoardGameApp.graphics.drawText(Integer.toString(n4), BoardGameApp.font, n3, 54, 2, 0, 256);
        int lineHeight = 54 + BoardGameApp.font.getLineHeight() * 3 / 2;
        String string4 = getString(2351);
        BoardGameApp.graphics.drawText(string4, BoardGameApp.font, 12, lineHeight, 0, 0, 256);
        BoardGameApp.graphics.drawText(Integer.toString(n5), BoardGameApp.font, n3, lineHeight, 2, 0, 256);
        lineHeight += BoardGameApp.font.getLineHeight() * 3 / 2;
        string3 = getString(2321);
        BoardGameApp.graphics.drawText(string3, BoardGameApp.font, 12, lineHeight, 0, 0, 256);
        BoardGameApp.graphics.drawText(String.valueOf(Integer.toString(n6 / 60)) + "m", BoardGameApp.font, n3, lineHeight, 2, 0, 256);
    }
    
    public final void showQuitDialog() {
        this.state = 13;
        this.stateStart = GameClock.getTimeCentis();
        if (this.isDemo()) {
            if (this.getUrl() == null) {
                this.setMessages(0, 0);
            }
            else {
                String label;
                if ((label = this.getLabel()) == null) {
                    this.setMessages(5004, 1011);
                }
                else {
                    this.setMessage(label, 1011);
                }
            }
        }
        else {
            String property;
            if ((property = this.getProperty("C2M-BuySetup")) != null && property.indexOf("exit") != -1 && this.getUrl() != null) {
                String label2;
                if ((label2 = this.getLabel()) == null) {
                    this.setMessages(2357, 1011);
                }
                else {
                    this.setMessage(label2, 1011);
                }
            }
            else {
                this.setMessages(0, 0);
            }
        }
    }
    
    public static void playSound(final int n) {
        if (n >= 4000 && BoardGameApp.sounds[n - 4000] != null) {
            BoardGameApp.sound.enqueue(BoardGameApp.sounds[n - 4000], 1, 1);
        }
    }
    
    public static final int pixelsToFixed(final int n) {
        return n << 8;
    }
    
    public static final int fixedToPixels(final int n) {
        return n / 256;
    }
    
    public static final int tilesToFixed(final int n) {
        return n << 8;
    }
    
    public static final int fixedToTiles(final int n) {
        return n / 256;
    }
    
    public static void drawWrappedText(final String s, final int n, int n2, final int n3, final int n4) {
        if (s != null) {
            if (s.length() > 0) {
                final int length = s.length();
                int n5 = 0;
                int lineHeight;
                while (n5 < length && (lineHeight = BoardGameApp.font.fitLength(s, n5, n3, false)) >= 0) {
                    BoardGameApp.graphics.drawTextAligned(s.substring(n5, n5 + lineHeight), BoardGameApp.font, n, n2, n3, n4, 0, 256);
                    n2 += BoardGameApp.font.getLineHeight();
                    for (n5 += lineHeight; n5 < length && (s.charAt(n5) == ' ' || s.charAt(n5) == '\t'); ++n5) {}
                    if (n5 < length && s.charAt(n5) == '\n') {
                        ++n5;
                    }
                }
            }
        }
    }
    
    public static int getThemeColor() {
        switch (BoardGameApp.themeIndex) {
            case 0: {
                return 3250;
            }
            case 1: {
                return 62721;
            }
            case 2: {
                return 37478;
            }
            case 3: {
                return 61343;
            }
            default: {
                return 3250;
            }
        }
    }
    
    public final boolean isDemo() {
        if (this.demoState != -1) {
            return this.demoState == 1;
        }
        final String property;
        if ((property = this.getProperty("C2M-Demo")) != null && property.equals("I2CiLdQ2")) {
            this.demoState = 0;
            return false;
        }
        this.demoState = 1;
        return true;
    }
    
    public final String getUrl() {
        String s = null;
        int n;
        if ((n = ResourceRegistry.getInstance().getLanguageId()) == 2057 || n == 1033) {
            s = "C2M-URL-en-GB";
        }
        else if (n == 1036) {
            s = "C2M-URL-fr-FR";
        }
        else if (n == 1040) {
            s = "C2M-URL-it-IT";
        }
        else if (n == 1031) {
            s = "C2M-URL-de-DE";
        }
        else if (n == 1034) {
            s = "C2M-URL-es-ES";
        }
        String property;
        if ((property = this.getProperty(s)) != null) {
            return property;
        }
        return null;
    }
    
    public final String getLabel() {
        String s = null;
        int n;
        if ((n = ResourceRegistry.getInstance().getLanguageId()) == 2057 || n == 1033) {
            s = "C2M-Label-en-GB";
        }
        else if (n == 1036) {
            s = "C2M-Label-fr-FR";
        }
        else if (n == 1040) {
            s = "C2M-Label-it-IT";
        }
        else if (n == 1031) {
            s = "C2M-Label-de-DE";
        }
        else if (n == 1034) {
            s = "C2M-Label-es-ES";
        }
        String substring;
        if ((substring = this.getProperty(s)) != null && substring.length() > 0) {
            String string = substring;
            // Decode \\uXXXX escapes written in the property value
            if (substring.indexOf("\\u") >= 0) {
                final StringBuffer sb = new StringBuffer(string);
                int n2 = 0;
                final char[] array = new char[4];
                do {
                    if (sb.charAt(n2++) == '\\' && sb.charAt(n2) == 'u') {
                        sb.getChars(n2 + 1, n2 + 5, array, 0);
                        sb.setCharAt(n2 - 1, (char)Integer.parseInt(new String(array), 16));
                        sb.delete(n2, n2 + 5);
                    }
                } while (n2 < sb.length());
                string = sb.toString();
            }
            if (string.length() > 16) {
                string = string.substring(0, 16);
            }
            return string;
        }
        return null;
    }
    
    public final void openLink() {
        this.suspend();
        this.checkKey(this.getUrl());
    }
    
    public static String getString(final int n) {
        return BoardGameApp.resources.findByKey(n).getText();
    }
    
    public static void drawFrame(final int n, final int n2, final int n3, final int n4, final int n5, final int n6, final int n7) {
        BoardGameApp.graphics.fillRect(n7, 0, n2, n5, n4, 256);
        BoardGameApp.graphics.fillRect(n7, 176 - n5, n2, n5, n4, 256);
        BoardGameApp.graphics.fillRect(n7, 0, n2, 176, n5, 256);
        BoardGameApp.graphics.fillRect(n7, 0, n2 + n4 - n5, 176, n5, 256);
    }
    
    public final void resetTimers() {
        BoardGameApp.elapsedTenths = GameClock.getTimeCentis();
        BoardGameApp.lastSecond = GameClock.getElapsedSeconds();
        BoardGameApp.secondsDelta = 0;
    }
    
    public static int clampedSeconds(int n, final int n2) {
        if (BoardGameApp.secondsDelta < 0) {
            n = 0;
        }
        else if (BoardGameApp.secondsDelta > 15) {
            n = 15;
        }
        else {
            n = BoardGameApp.secondsDelta;
        }
        return n;
    }
    
    public abstract boolean checkKey(final String p0);
    
    public abstract String getProperty(final String p0);
    
    static {
        // Seasonal theme from the current month; light theme during daytime hours
        final DateTime now = DateTime.now();
        BoardGameApp.themeIndex = (now.month - 1 + 10) % 12 / 3;
        final DateTime current = DateTime.now();
        BoardGameApp.lightTheme = (current.hour > 6 && current.hour < 21);
        BoardGameApp.elapsedTenths = 0;
        BoardGameApp.lastSecond = 0;
        BoardGameApp.secondsDelta = 0;
        BoardGameApp.messageQueue = new ObjectList();
        BoardGameApp.sidebarWidth = 0;
        BoardGameApp.sidebarHeight = 0;
    }
}
