package unnamed;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

/**
 * Sound playback manager. Creates JSR-135 {@link Player}s on demand,
 * keeps one pending request, supports looping, and
 * cleans up completed/errored players.
 *
 * When {@link ConfigLoader#option284} is set, uses a fixed pool of preloaded
 * players ({@code activePlayers}) with one playing at a time; otherwise manages
 * up to {@link #maxPlayers} players for simultaneous sounds.
 */
public final class SoundManager implements Runnable, PlayerListener {

  /** JSR-135 players used by this manager. */
  private Player[] players;
  /** Pending sound request waiting for a free slot. */
  private SoundRequest pendingRequest;
  /** Background thread running the sound pumping loop. */
  private volatile Thread playerThread;
  /** Preloaded players of the pooled configuration. */
  private static Player[] activePlayers;
  /** Sound source ids (by slot) used in the pooled configuration; -1 = free. */
  private static int[] playerIds;
  /** Index of the slot currently playing (-1 = none). */
  private static int currentPlayer = -1;
  /** Maximum simultaneous players (5, or 1 when option 279 is set). */
  private static int maxPlayers = 5;
  /** Slots flagged for release after an end or error event. */
  private boolean[] errored;
  /** Loop / repetition count per slot. */
  private int[] loopCounts;
  /** Consecutive checks in which a slot was found at its end. */
  private int[] endCounts;
  /** Volume control on the active player. */
  private VolumeControl volumeControl;
  /** First free slot index reported by {@link #findFreeSlot()}. */
  private int freeSlot = -1;
  /** Playback volume; no sound is started while it is 0. */
  private int volume;
  /** True while the background thread is running. */
  private boolean running;

  /**
   * Background thread body. In the pooled configuration simply starts the
   * requested sound on the player matching its id. In the legacy
   * configuration, pumps pending requests and cleans up finished/errored
   * players every 50 ms while this thread is current.
   */
  public final void run() {
    Thread thread = Thread.currentThread();
    while (playerThread == thread) {
      try {
        Thread.sleep(50L);
      } catch (InterruptedException e) {
      }
      if (ConfigLoader.option284) {
        if (pendingRequest != null) {
          // Pooled mode plays one sound at a time: the current one is stopped and rewound before
          // the next starts.
          if (currentPlayer != -1) {
            releasePlayer(activePlayers[currentPlayer]);
          }
          SoundRequest request = new SoundRequest(this);
          request.source = pendingRequest.source;
          request.loopCount = pendingRequest.loopCount;
          request.attempts = pendingRequest.attempts;
          pendingRequest = null;
          for (int j = 0; j < 64; j++) {
            // Sounds are matched by getSize(). The lowest slot with that id wins, and a request
            // with no preloaded match is dropped.
            if (playerIds[j] == request.source.getSize()) {
              try {
                // Loop counts of 2 or more, or -1 (endless in JSR-135), are applied; 1 leaves the
                // single default play. option83 turns any such count into 999.
                if (request.loopCount >= 2 || request.loopCount == -1) {
                  if (ConfigLoader.option83) {
                    request.loopCount = 999;
                  }
                  activePlayers[j].setLoopCount(request.loopCount);
                }
                activePlayers[j].start();
                currentPlayer = j;
              } catch (Exception ignored) {
              }
              break;
            }
          }
          // An extra 200 ms after each handled request means a new pooled sound starts at most
          // about every 250 ms.
          try {
            Thread.sleep(200L);
          } catch (Exception ignored) {
          }
        }
      } else {
        GameMidlet.soundStates = "";
        try {
          for (int i = 0; i < maxPlayers; i++) {
            // Debug text per slot: index, state / 100, and media time minus duration in
            // microseconds. JSR-135 states map to 1 (unrealized) up to 4 (started), and 0 for
            // closed. For example, "03.-1500000, " is slot 0, prefetched, with 1.5 s left.
            GameMidlet.soundStates += i + "";
            if (players[i] != null) {
              GameMidlet.soundStates += (players[i].getState()/100) + "." + (players[i].getMediaTime()-players[i].getDuration()) + "," + " ";
              // A prefetched player at or past its end counts up once per 50 ms tick; any other
              // state resets the count.
              if ((players[i].getState() == Player.PREFETCHED && players[i].getMediaTime() >= players[i].getDuration())) {
                endCounts[i]++;
              } else {
                endCounts[i] = 0;
              }
              // errored always releases the slot. The end checks (started at its end, or 20 ticks,
              // about 1 s, idle at its end) apply only with option300.
              if ((ConfigLoader.option300 && (players[i].getState() == Player.STARTED && players[i].getMediaTime() >= players[i].getDuration() || endCounts[i] >= 20)) || errored[i]) {
                stopPlayer(i);
                errored[i] = false;
              }
            } else {
              GameMidlet.soundStates += "null" + " ";
            }
          }
        } catch (Exception ignored) {
        }
        if (pendingRequest != null) {
          SoundRequest request = new SoundRequest(this);
          request.source = pendingRequest.source;
          request.loopCount = pendingRequest.loopCount;
          request.attempts = pendingRequest.attempts;
          // The request is kept while every slot is busy and retried on the next tick.
          freeSlot = findFreeSlot();
          if (freeSlot != -1) {
            pendingRequest = null;
          }
          // With volume 0 nothing is created, but a request that found a free slot has already
          // been cleared.
          if (volume != 0) {
            try {
              if (freeSlot != -1 && players[freeSlot] == null) {
                ByteArrayInputStream is = new ByteArrayInputStream(request.source.getData());
                players[freeSlot] = Manager.createPlayer(is, request.source.getFormat().toString());
                if (ConfigLoader.option78) {
                  players[freeSlot].realize();
                }
                if (ConfigLoader.option74) {
                  volumeControl = (VolumeControl)players[freeSlot].getControl("VolumeControl");
                  if (volumeControl != null) {
                    volumeControl.setLevel(ConfigLoader.option74Value);
                    volumeControl.setMute(false);
                  }
                }
                if (ConfigLoader.option77) {
                  players[freeSlot].prefetch();
                }
                if (request.loopCount >= 2 || request.loopCount == -1) {
                  if (ConfigLoader.option83) {
                    request.loopCount = 999;
                  }
                  players[freeSlot].setLoopCount(request.loopCount);
                }
                loopCounts[freeSlot] = request.loopCount;
                // The listener lets playerUpdate flag this slot on end or error.
                players[freeSlot].addPlayerListener(this);
                players[freeSlot].start();
              }
            } catch (Exception e) {
              if (freeSlot != -1) {
                errored[freeSlot] = true;
              }
            }
          }
        }
      }
    }
  }

  /**
   * Preloads a sound in the pooled configuration: finds a free slot in
   * {@link #playerIds}, creates an appropriate player for it,
   * and associates it with that source. No-op if
   * {@link ConfigLoader#option284} is not enabled.
   */
  public final void preloadSound(SoundSource source) {
    if (!ConfigLoader.option284) {
      return;
    }
    // The first slot with id -1 takes the sound, and preloading the same source twice uses two
    // slots. With all 64 slots taken the call does nothing. A failure leaves the id at -1, so the
    // slot stays free.
    for (int i = 0; i < 64; i++) {
      if (playerIds[i] == -1) {
        try {
          ByteArrayInputStream is = new ByteArrayInputStream(source.getData());
          activePlayers[i] = Manager.createPlayer(is, source.getFormat().toString());
          if (ConfigLoader.option78) {
            activePlayers[i].realize();
          }
          if (ConfigLoader.option74) {
            volumeControl = (VolumeControl)activePlayers[i].getControl("VolumeControl");
            if (volumeControl != null) {
              volumeControl.setLevel(ConfigLoader.option74Value);
              volumeControl.setMute(false);
            }
          }
          if (ConfigLoader.option77) {
            activePlayers[i].prefetch();
          }
          // The slot is claimed only after the player is fully set up.
          playerIds[i] = source.getSize();
          break;
        } catch (Exception e) {
          break;
        }
      }
    }
  }

  /**
   * Constructor: limits {@link #maxPlayers} to 1 when option 279 is set, and
   * in the pooled configuration pre-allocates the 64-slot player pool with
   * {@link #playerIds} set to -1 (free).
   */
  public SoundManager() {
    players = new Player[maxPlayers];
    errored = new boolean[maxPlayers];
    loopCounts = new int[maxPlayers];
    endCounts = new int[maxPlayers];
    volume = 0;
    running = false;
    if (ConfigLoader.option279) {
      maxPlayers = 1;
    }
    if (ConfigLoader.option284) {
      activePlayers = new Player[64];
      playerIds = new int[64];
      for (int i = 0; i < 64; i++) {
        playerIds[i] = -1;
      }
    }
  }

  /**
   * Starts or stops the background pump thread. On start, spawns a new
   * thread running {@link #run()} and marks the manager running. On stop,
   * stops and closes all players, clears the volume control and drops the
   * thread reference.
   */
  public final Loader setRunning(boolean run) {
    if (run) {
      // A second start while running keeps the existing thread.
      if (running) {
        return Loader.OK;
      }
      playerThread = new Thread(this);
      playerThread.start();
      running = true;
    } else {
      running = false;
      stopAll();
      volumeControl = null;
      // Clearing playerThread ends the pump loop, which compares the field with its own thread
      // after each sleep. The field is volatile, so the change is seen.
      playerThread = null;
    }
    return Loader.OK;
  }

  /** True while the background pump thread is running. */
  public final boolean isRunning() {
    return running;
  }

  /** Stops every managed player, and the pooled one that plays. */
  private void stopAll() {
    for (int i = 0; i < maxPlayers; i++) {
      stopPlayer(i);
    }
    // The pooled player is only stopped and rewound, so it stays loaded for its next start.
    if (currentPlayer != -1) {
      releasePlayer(activePlayers[currentPlayer]);
    }
  }

  /**
   * Returns the first free slot in {@link #players}, or -1 if all are in use.
   */
  private int findFreeSlot() {
    for (int i = 0; i < maxPlayers; i++) {
      if (players[i] == null) {
        return i;
      }
    }
    return -1;
  }

  /**
   * Sets a new pending sound request unless one with more than one attempt
   * is waiting. Skips a few fixed sound ids when option 285 is enabled. The
   * loop and attempt arguments are ignored; both are set to 1.
   */
  public final Loader enqueue(SoundSource source, int loopCount, int attempts) {
    if (ConfigLoader.option285) {
      // With option285 these ids are accepted and not played.
      if (source.getSize() == 4043 || source.getSize() == 4032 || source.getSize() == 4022 || source.getSize() == 4000) {
        return Loader.OK;
      }
    }
    // Since enqueue always stores attempts 1, a newer request replaces a waiting one; only a
    // request with more attempts would be kept.
    if (pendingRequest == null || 1 >= pendingRequest.attempts) {
      pendingRequest = new SoundRequest(this);
      pendingRequest.source = source;
      pendingRequest.loopCount = 1;
      pendingRequest.attempts = 1;
    }
    return Loader.OK;
  }

  /**
   * Stops playback on a single slot, removes its listener and closes the
   * player, then clears the slot. No-op if the slot is empty.
   */
  private Loader stopPlayer(int slot) {
    if (players[slot] != null) {
      int state = players[slot].getState();
      // Each step has its own try, so a failure in stop or in listener removal still reaches
      // close. The slot is cleared even when the player was already closed.
      if (state != Player.CLOSED) {
        try {
          players[slot].stop();
        } catch (MediaException e) {
        } catch (Exception ignored) {
        }
        try {
          players[slot].removePlayerListener(this);
        } catch (Exception ignored) {
        }
        try {
          players[slot].close();
        } catch (Exception ignored) {
        }
      }
      players[slot] = null;
    }
    return Loader.OK;
  }

  /** Sets the volume to 100; the argument is ignored. */
  public final void setVolume(int volume) {
    this.volume = 100;
  }

  /**
   * Player event callback. In the pooled configuration, if the player has
   * reached end-of-media or failed, defers to {@link #releasePlayer(Player)}.
   * In the legacy configuration, flags the matching slot for release on end
   * or error events.
   */
  public final void playerUpdate(Player source, String event, Object eventData) {
    if (ConfigLoader.option284) {
      if (event == PlayerListener.ERROR || event == PlayerListener.END_OF_MEDIA) {
        System.out.println("sound finished");
        // releasePlayer clears currentPlayer even when this player is not the current one.
        releasePlayer(source);
      }
    } else {
      if (event == PlayerListener.ERROR || event == PlayerListener.END_OF_MEDIA) {
        for (int i = 0; i < maxPlayers; i++) {
          // Only flags the slot; the pump thread closes it on its next tick.
          if (players[i] != null && players[i].equals(source)) {
            errored[i] = true;
          }
        }
      }
    }
  }

  /**
   * Stops the given player and rewinds it to the start, allowing a pooled
   * slot to be reused.
   */
  private static void releasePlayer(Player p) {
    try {
      p.stop();
    } catch (Exception ignored) {
    }
    try {
      // Rewinding lets a preloaded player start again from the beginning. Pooled players are
      // stopped here, never closed.
      p.setMediaTime(0L);
    } catch (Exception ignored) {
    }
    currentPlayer = -1;
  }
}
