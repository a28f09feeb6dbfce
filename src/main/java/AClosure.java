/*
 * Runs one background job per thread for a game canvas, chosen by mode: staged resource loading
 * with progress, panel slides open and closed, menu state transitions, the menu carousel and arrow
 * loop, the in-game animation loop, a blinking title flag, a timed busy flag, and music start and
 * stop. Jobs chain by starting new instances: loading starts a delayed loaded-flag job and, when
 * done, the blinking job, and a transition can start the carousel loop. Jobs share state only
 * through the canvas and static GameCanvas flags. Some flags act as run-once guards (inputLocked,
 * repeatLimited). The loops run until exiting, stopGameLoop or gameRequested becomes true, which
 * this class never sets itself. The slide jobs read the start and target offsets that the second
 * constructor writes to the canvas, while the first constructor leaves them as they were.
 */
import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.media.MediaException;
import javax.microedition.media.control.VolumeControl;

public final class AClosure extends Thread {
    /**
     * Selects the job run() performs; a value with no case, such as 9, makes run() return at once.
     */
    public int mode;
    /**
     * Holds the target state for mode 4 and the sleep length in milliseconds for mode 8; the first
     * constructor sets it to -1.
     */
    public int stage;
    private final GameCanvas canvas;

    /**
     * Used for jobs that need no stage; any fade this instance runs uses the offsets written by
     * the last two-argument construction.
     */
    public AClosure(GameCanvas canvas, int mode) {
        this.canvas = canvas;
        this.stage = -1;
        this.mode = mode;
    }

    /**
     * Records the panel's current offset as the slide start before the job runs, because fadeOut
     * scales its speed from this value, not from the live offset.
     */
    public AClosure(GameCanvas canvas, int mode, int stage) {
        this.canvas = canvas;
        this.mode = mode;
        this.stage = stage;
        canvas.startOffsetPx = GameCanvas.getItemOffsetPx(canvas);
        // Target offset of the panel for the state being entered; other states keep the old target
        switch (stage) {
            case 3:
                canvas.targetOffsetPx = GameCanvas.getMenuFieldHeight();
                break;
            case 4:
                canvas.targetOffsetPx = GameCanvas.helpFieldHeight;
                break;
            case 5:
                canvas.targetOffsetPx = GameCanvas.helpFieldHeight;
                break;
            case 6:
                canvas.targetOffsetPx = GameCanvas.getOptionsMenuHeight();
                break;
            case 89:
                canvas.targetOffsetPx = GameCanvas.getFinishFieldHeight();
                break;
            default:
                return;
        }
    }

    // Runs the background task selected by mode
    public synchronized void run() {
        // Synchronized locks only this instance, so separate job threads run side by side and
        // coordinate through the static GameCanvas flags instead.
        try {
            switch (mode) {
                case 0: {
                    // Delays the loaded flag by one frame delay; the loader starts this job
                    // partway through, so the flag can flip while later images are still loading.
                    Thread.sleep(GameCanvas.getFrameDelayMs());
                    GameCanvas.setLoaded(canvas, true);
                    canvas.repaint();
                    return;
                }
                case 1: {
                    // Steps run in order, and each repaint shows partial progress; a missing brand
                    // logo, game logo or title aborts loading with an error, while a missing
                    // arrows image is only printed.
                    canvas.loadMusic();
                    try {
                        GameCanvas.setSplashImage(canvas, Image.createImage("/brand_logo.png"));
                    } catch (IOException e) {
                        e.printStackTrace();
                        GameCanvas.callShowError(canvas, "Can't load brand logo.");
                        return;
                    }
                    canvas.repaint();
                    try {
                        GameCanvas.setChevronImage(canvas, Image.createImage("/arrows.png"));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Texts and menus are built before the mode 0 job starts, so they exist by the
                    // time the loaded flag can become true.
                    canvas.resources = canvas.loadTexts();
                    canvas.initMenus();
                    new AClosure(canvas, 0).start();
                    try {
                        GameCanvas.setLoadingBackground(canvas, Image.createImage("/game_logo.png"));
                    } catch (IOException e) {
                        e.printStackTrace();
                        GameCanvas.callShowError(canvas, "Can't load game logo.");
                        return;
                    }
                    canvas.repaint();
                    try {
                        GameCanvas.setLoadingOverlay(canvas, Image.createImage("/title.png"));
                    } catch (IOException e) {
                        e.printStackTrace();
                        GameCanvas.callShowError(canvas, "Can't load title.");
                        return;
                    }
                    try {
                        // Progress values are checkpoints reported in the error text below: if
                        // heads.png fails, the message reads error loading resources at 35.#
                        // followed by the exception message, since 35 was the last value set.
                        GameCanvas.setLoadProgress(canvas, 10);
                        canvas.repaint();
                        canvas.loadScenario();
                        // Sized from the frame list that loadScenario has just filled, so this
                        // must stay after that call.
                        GameCanvas.setFrameProgress(canvas, new int[GameCanvas.getFrames(canvas).size()]);
                        GameCanvas.setLoadProgress(canvas, 35);
                        canvas.repaint();
                        GameCanvas.setHeadsImage(canvas, Image.createImage("/heads.png"));
                        GameCanvas.setLoadProgress(canvas, 40);
                        canvas.repaint();
                        GameCanvas.setCarouselImage(canvas, Image.createImage("/icons_main.png"));
                        GameCanvas.setLoadProgress(canvas, 45);
                        canvas.repaint();
                        GameCanvas.setTopImage(canvas, Image.createImage("/hud.png"));
                        GameCanvas.setLoadProgress(canvas, 60);
                        canvas.repaint();
                        GameCanvas.setBottomImage(canvas, Image.createImage("/film.png"));
                        GameCanvas.setLoadProgress(canvas, 62);
                        canvas.repaint();
                        Thread.sleep(500L);
                        // Fills four slots of the canvas's key hint image array in place; the
                        // array must already hold at least four elements.
                        GameCanvas.getKeyHintImages(canvas)[0] = Image.createImage("/part1.png");
                        GameCanvas.setLoadProgress(canvas, 65);
                        canvas.repaint();
                        GameCanvas.getKeyHintImages(canvas)[1] = Image.createImage("/part2.png");
                        GameCanvas.setLoadProgress(canvas, 70);
                        canvas.repaint();
                        GameCanvas.getKeyHintImages(canvas)[2] = Image.createImage("/part3.png");
                        GameCanvas.setLoadProgress(canvas, 75);
                        canvas.repaint();
                        GameCanvas.getKeyHintImages(canvas)[3] = Image.createImage("/part4.png");
                        GameCanvas.setLoadProgress(canvas, 80);
                        canvas.repaint();
                        GameCanvas.setOverlayImage(canvas, Image.createImage("/transparent.png"));
                        GameCanvas.setLoadProgress(canvas, 99);
                        canvas.repaint();
                        Thread.sleep(500L);
                    } catch (IOException e) {
                        e.printStackTrace();
                        GameCanvas.callShowError(canvas, new StringBuffer().append("error loading resources at ")
                                .append(GameCanvas.getLoadProgress(canvas)).append(".#").append(e.getMessage()).toString());
                        return;
                    }
                    // Only a fully successful load reaches 100 and starts the mode 7 blinking job.
                    GameCanvas.setLoadProgress(canvas, 100);
                    new AClosure(canvas, 7).start();
                    canvas.repaint();
                    return;
                }
                case 2: {
                    fadeIn();
                    return;
                }
                case 3: {
                    fadeOut();
                    return;
                }
                case 4: {
                    // Drops a transition requested while another is in progress; the lock is
                    // cleared only at the end of this case.
                    if (GameCanvas.inputLocked) {
                        return;
                    }
                    GameCanvas.inputLocked = true;
                    // Slides the current panel closed first when leaving one of the five panel
                    // states.
                    if (GameCanvas.getState() == 3
                            || GameCanvas.getState() == 4
                            || GameCanvas.getState() == 5
                            || GameCanvas.getState() == 6
                            || GameCanvas.getState() == 89) {
                        fadeOut();
                    }

                    GameCanvas.setState(stage);
                    canvas.repaint();

                    // A pending start index selects that item directly and is reset to -1, so it
                    // applies to one transition only.
                    if (GameCanvas.getStartIndex(canvas) >= 0) {
                        GameCanvas.setSelIdx(canvas, GameCanvas.setTgtIdx(canvas, GameCanvas.getStartIndex(canvas)));
                        GameCanvas.setStartIndex(canvas, -1);
                    }

                    // Both arrays get one slot per active menu text, matching the loop below.
                    GameCanvas.setMenuItems(canvas, new int[GameCanvas.getActiveMenuLists(canvas).length][]);
                    GameCanvas.setMenuSubLabels(canvas, new int[GameCanvas.getActiveMenuLists(canvas).length][]);

                    // Split each menu text into its item line and an optional label line
                    for (int i = 0; i < GameCanvas.getActiveMenuLists(canvas).length; i++) {
                        // The wrap width is 240 less both arrow travels, both arrow margins, the
                        // chevron width and 4; with travel 5, margin 3 and a 10-pixel chevron that
                        // gives 240-10-6-10-4 = 210. Only the first two wrapped lines are kept.
                        int[][] lines = GameCanvas.getTitleFont(canvas).wrapInPlace(
                                GameCanvas.getActiveMenuLists(canvas)[i],
                                240 - GameCanvas.getArrowMovementSize() * 2 - GameCanvas.getArrowMargin() * 2 - GameCanvas.getChevronImage(canvas).getWidth() - 4,
                                GameCanvas.getSpaceCode(canvas), GameCanvas.getBreakCode(canvas));

                        // A single line leaves no sub label, which is stored as null.
                        if (lines.length == 1) {
                            GameCanvas.getMenuItems(canvas)[i] = lines[0];
                            GameCanvas.getMenuSubLabels(canvas)[i] = null;
                            continue;
                        }

                        GameCanvas.getMenuItems(canvas)[i] = lines[0];
                        GameCanvas.getMenuSubLabels(canvas)[i] = lines[1];
                    }

                    GameCanvas.setMenuLabels(canvas, GameCanvas.getActiveMenuLists(canvas));
                    GameCanvas.setCarouselOrder(canvas, GameCanvas.getActiveMenuIds(canvas));
                    GameCanvas.setScrollMode(canvas, GameCanvas.getMenuType(canvas));

                    // The state now equals stage, so this reopens the panel for each of the five
                    // panel states, sliding up to the target set by the constructor.
                    if (stage == 3
                            || GameCanvas.getState() == 4
                            || GameCanvas.getState() == 5
                            || GameCanvas.getState() == 6
                            || GameCanvas.getState() == 89) {
                        fadeIn();
                    }

                    // The carousel loop starts only for stages 3, 5 and 6, and only if one is not
                    // already running, since it runs until exiting is set.
                    if ((stage == 3
                            || stage == 5
                            || stage == 6) && !GameCanvas.repeatLimited) {
                        new AClosure(canvas, 5).start();
                    }

                    GameCanvas.inputLocked = false;
                    return;
                }
                case 5: {
                    // repeatLimited admits one carousel loop at a time and is cleared when the
                    // loop ends.
                    if (GameCanvas.repeatLimited) {
                        return;
                    }
                    GameCanvas.repeatLimited = true;
                    GameCanvas.setArrowDirection(canvas, GameCanvas.getArrowMovementStep());
                    GameCanvas.setArrowOffset(canvas, 0);
                    // exiting is cleared on entry so that a stop request left from an earlier loop
                    // does not end this one at once.
                    GameCanvas.exiting = false;

                    while (!GameCanvas.exiting) {
                        // Slide the carousel towards the target item
                        if (GameCanvas.getState() == 3
                                && (GameCanvas.getTgtIdx(canvas) != GameCanvas.getSelIdx(canvas) || GameCanvas.getIconScrollOffset(canvas) != 0)) {
                            // direction is the sign of the remaining move: towards the target
                            // index or, once the indices match, back towards zero offset.
                            int direction = 1;

                            if (GameCanvas.getTgtIdx(canvas) != GameCanvas.getSelIdx(canvas)) {
                                direction = (GameCanvas.getTgtIdx(canvas) - GameCanvas.getSelIdx(canvas)) / Math.abs(GameCanvas.getTgtIdx(canvas) - GameCanvas.getSelIdx(canvas));
                            } else if (GameCanvas.getIconScrollOffset(canvas) != 0) {
                                direction = -GameCanvas.getIconScrollOffset(canvas) / Math.abs(GameCanvas.getIconScrollOffset(canvas));
                            }

                            // Eases the slide: the step is the remaining pixel distance divided by
                            // the animation factor, but never less than the minimum step. With a
                            // pitch of 50, two items to go, offset 0, factor 4 and minimum 2, the
                            // first step is 100/4 = 25 pixels.
                            int step = direction * Math.max(
                                    Math.abs(
                                            ((GameCanvas.getTgtIdx(canvas) - GameCanvas.getSelIdx(canvas))
                                                    * (GameCanvas.getMenuIconWidth() + GameCanvas.getHorizontalPadding(canvas))
                                                    - GameCanvas.getIconScrollOffset(canvas)) / GameCanvas.getMenuAnimFactor()
                                    ),
                                    GameCanvas.getMenuAnimMinStep()
                            );

                            GameCanvas.addIconScrollOffset(canvas, step);

                            // After a full pitch of travel, the selection moves by whole items and
                            // those pitches are removed from the offset; with pitch 50 and offset
                            // 55 the index rises by 1 and 5 pixels remain. Integer division
                            // truncates toward zero, so negative offsets move the index down the
                            // same way.
                            if (Math.abs(GameCanvas.getIconScrollOffset(canvas)) >= Math.abs(GameCanvas.getMenuIconWidth() + GameCanvas.getHorizontalPadding(canvas))) {
                                GameCanvas.addSelIdx(canvas, GameCanvas.getIconScrollOffset(canvas) / (GameCanvas.getMenuIconWidth() + GameCanvas.getHorizontalPadding(canvas)));
                                GameCanvas.subtractIconScrollOffset(
                                        canvas,
                                        GameCanvas.getIconScrollOffset(canvas) / (GameCanvas.getMenuIconWidth() + GameCanvas.getHorizontalPadding(canvas))
                                                * (GameCanvas.getMenuIconWidth() + GameCanvas.getHorizontalPadding(canvas))
                                );

                                // Indices may run past the list ends during a slide; on arrival
                                // they are wrapped into the item count and the offset is zeroed.
                                if (GameCanvas.getSelIdx(canvas) == GameCanvas.getTgtIdx(canvas)) {
                                    GameCanvas.setSelIdx(
                                            canvas,
                                            GameCanvas.wrapMenuIndex(GameCanvas.getSelIdx(canvas), GameCanvas.getMenuItems(canvas).length)
                                    );
                                    GameCanvas.setTgtIdx(canvas, GameCanvas.getSelIdx(canvas));
                                    GameCanvas.setIconScrollOffset(canvas, 0);
                                }
                            } else if (GameCanvas.getSelIdx(canvas) == GameCanvas.getTgtIdx(canvas) && GameCanvas.getIconScrollOffset(canvas) * direction > 0) {
                                GameCanvas.setIconScrollOffset(canvas, 0);
                            }
                        }

                        // The side arrows bounce between 0 and the arrow travel size; the
                        // highlight colour step flips at the same moment, so both stay in phase.
                        GameCanvas.addArrowOffset(canvas, GameCanvas.getArrowDirection(canvas));
                        GameCanvas.addHighlightColor(canvas, GameCanvas.getHighlightColorStep(canvas));

                        if (GameCanvas.getArrowOffset(canvas) <= 0 || GameCanvas.getArrowOffset(canvas) >= GameCanvas.getArrowMovementSize()) {
                            GameCanvas.setArrowDirection(canvas, -GameCanvas.getArrowDirection(canvas));
                            GameCanvas.setHighlightColorStep(canvas, -GameCanvas.getHighlightColorStep(canvas));
                        }

                        canvas.repaint();
                        // Every loop frame waits one base interval, including frames with nothing
                        // to slide.
                        Thread.sleep(GameCanvas.getMenuAnimBaseInterval());
                    }

                    // Both flags are reset so a later mode 5 job can start and is not stopped by
                    // this exit request.
                    GameCanvas.repeatLimited = false;
                    GameCanvas.exiting = false;

                    return;
                }
                case 6: {
                    System.out.println("OP_GAME started");
                    // The loop runs until stopGameLoop becomes true; the flag is cleared on entry
                    // and again on exit.
                    GameCanvas.stopGameLoop = false;

                    while (!GameCanvas.stopGameLoop) {
                        // Arcade states 2 and 3 drive the slider with oscillate, which yields
                        // instead of sleeping.
                        if (GameCanvas.getArcadeState(canvas) == 2) {
                            oscillate();
                            continue;
                        }

                        if (GameCanvas.getArcadeState(canvas) == 3) {
                            oscillate();
                            continue;
                        }

                        // Other states animate dialog choices, and updateMotion paces the loop
                        // with its own sleep.
                        updateMotion();
                    }

                    GameCanvas.stopGameLoop = false;
                    System.out.println("    OP_GAME stopped");
                    return;
                }
                case 7: {
                    // logoReady toggles once per delayMs for a blink until gameRequested becomes
                    // true, which is then cleared for the next request.
                    GameCanvas.logoReady = true;

                    while (!GameCanvas.gameRequested) {
                        GameCanvas.logoReady = !GameCanvas.logoReady;
                        Thread.sleep(GameCanvas.delayMs);
                        canvas.repaint();
                    }

                    GameCanvas.gameRequested = false;
                    return;
                }
                case 8: {
                    GameCanvas.busyWaiting = true;
                    // Here stage is a duration in milliseconds, and busyWaiting is true only for
                    // that span.
                    Thread.sleep(stage);
                    GameCanvas.busyWaiting = false;
                    return;
                }
                case 10: {
                    try {
                        // MMAPI volume levels run from 0 to 100, so volume is scaled by ten; a
                        // failure while setting the volume is ignored.
                        GameCanvas.musicPlayer.start();

                        try {
                            VolumeControl control;
                            if ((control = (VolumeControl) GameCanvas.musicPlayer.getControl("VolumeControl")) != null) {
                                control.setLevel(GameCanvas.volume * 10);
                            }
                        } catch (Exception ex) {
                        }
                    } catch (Exception ex) {
                        // The player failed to start: rebuild it and try once more
                        GameCanvas.musicPlayer.close();
                        // Frees memory before loadMusic builds a new player; a MediaException on
                        // the retry is swallowed, which leaves the music off.
                        System.gc();
                        canvas.loadMusic();
                        try {
                            GameCanvas.musicPlayer.start();

                            VolumeControl control;
                            if ((control = (VolumeControl) GameCanvas.musicPlayer.getControl("VolumeControl")) != null) {
                                control.setLevel(GameCanvas.volume * 10);
                            }
                        } catch (MediaException ex1) {
                        }
                    }

                    return;
                }
                case 11: {
                    try {
                        // Stop and deallocate release the player's resources without closing it,
                        // so a later mode 10 job can start it again; any failure is ignored.
                        GameCanvas.musicPlayer.stop();
                        GameCanvas.musicPlayer.deallocate();
                    } catch (Exception ex) {
                    }

                    return;
                }
                case 99: {
                    // The panel closes before the state is cleared and the midlet is asked to
                    // destroy itself, with a 200 ms pause in between.
                    fadeOut();
                    Thread.sleep(200L);
                    GameCanvas.setState(-1);
                    Main.currentMidlet.destroyApp(false);
                    return;
                }

                default: {
                    return;
                }
            }
        } catch (InterruptedException e) {
            // An interrupt ends whichever job was running after printing the trace.
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when the offset already reaches the target. Each frame adds max(target /
     * opening speed, minimum speed) and clamps to the target: a target of 120 with speed 6 and
     * minimum 4 grows 20 pixels per frame and reaches 120 in six frames.
     */
    private void fadeIn() throws InterruptedException {
        while (GameCanvas.getItemOffsetPx(canvas) < canvas.targetOffsetPx) {
            int speed = Math.max(canvas.targetOffsetPx / GameCanvas.getMenuAnimOpeningSpeed(), GameCanvas.getMenuAnimOpeningMinSpeed());
            GameCanvas.addItemOffsetPx(canvas, speed);
            GameCanvas.setItemOffsetPx(canvas, Math.min(GameCanvas.getItemOffsetPx(canvas), canvas.targetOffsetPx));
            canvas.repaint();
            Thread.sleep(GameCanvas.getMenuAnimBaseInterval());
        }
    }

    /**
     * A negative target is replaced by the current offset. The step comes from startOffsetPx, so a
     * start of 120 with closing speed 8 shrinks 15 pixels per frame, taking eight frames; the
     * floor of 1 keeps it moving when the start offset is small.
     */
    private void fadeOut() throws InterruptedException {
        if (canvas.targetOffsetPx < 0) {
            canvas.targetOffsetPx = GameCanvas.getItemOffsetPx(canvas);
        }

        while (GameCanvas.getItemOffsetPx(canvas) > 0) {
            int speed = Math.max(canvas.startOffsetPx / GameCanvas.getMenuAnimClosingSpeed(), 1);
            GameCanvas.subtractItemOffsetPx(canvas, speed);
            GameCanvas.setItemOffsetPx(canvas, Math.max(GameCanvas.getItemOffsetPx(canvas), 0));
            canvas.repaint();
            Thread.sleep(GameCanvas.getMenuAnimBaseInterval());
        }
    }

    /**
     * With dialog mode 1, the choice colour and the choice arrow each bounce between two bounds,
     * stepping by a signed value that flips at each bound, and are clamped so they never pass one.
     * Arcade states 2 and 3 return without sleeping; otherwise one base interval passes.
     */
    private void updateMotion() throws InterruptedException {
        if (GameCanvas.getDialogMode(canvas) == 1) {
            GameCanvas.addChoiceColor(canvas, GameCanvas.getChoiceColorTarget(canvas));

            if (GameCanvas.getChoiceColor(canvas) <= GameCanvas.answerColor) {
                GameCanvas.setChoiceColor(canvas, GameCanvas.answerColor);
                GameCanvas.setChoiceColorTarget(canvas, -GameCanvas.getChoiceColorTarget(canvas));
            }

            if (GameCanvas.getChoiceColor(canvas) >= GameCanvas.choiceBaseColor) {
                GameCanvas.setChoiceColor(canvas, GameCanvas.choiceBaseColor);
                GameCanvas.setChoiceColorTarget(canvas, -GameCanvas.getChoiceColorTarget(canvas));
            }

            // The arrow offset bounces between 0 and the choice animation period.
            GameCanvas.addChoiceArrowOffset(canvas, GameCanvas.getChoiceArrowLimit(canvas));

            if (GameCanvas.getChoiceArrowOffset(canvas) < 0) {
                GameCanvas.setChoiceArrowOffset(canvas, 0);
                GameCanvas.setChoiceArrowLimit(canvas, -GameCanvas.getChoiceArrowLimit(canvas));
            }

            if (GameCanvas.getChoiceArrowOffset(canvas) > GameCanvas.getChoiceAnimPeriod()) {
                GameCanvas.setChoiceArrowOffset(canvas, GameCanvas.getChoiceAnimPeriod());
                GameCanvas.setChoiceArrowLimit(canvas, -GameCanvas.getChoiceArrowLimit(canvas));
            }

            canvas.repaint();
        } else {
            if (GameCanvas.getArcadeState(canvas) == 2) {
                return;
            }

            if (GameCanvas.getArcadeState(canvas) == 3) {
                return;
            }
        }

        Thread.sleep(GameCanvas.getMenuAnimBaseInterval());
    }

    // Moves the arrow back and forth as a triangle wave over time
    private void oscillate() throws InterruptedException {
        // By operator precedence this is (time mod step) * 4*size / step, a phase from 0 to below
        // 4*size over each step milliseconds; values above 2*size are mirrored, and subtracting
        // size centres the result. With step 1000, size 10 and 750 ms elapsed: 750*40/1000 = 30,
        // mirrored to 10, slider 0; at 500 ms the slider is 10.
        int position = (int) (System.currentTimeMillis() % GameCanvas.getArcadeArrowMovementStep() * (GameCanvas.getArcadeArrowMovementSize() * 4) / GameCanvas.getArcadeArrowMovementStep());
        if (position > GameCanvas.getArcadeArrowMovementSize() * 2) {
            position = GameCanvas.getArcadeArrowMovementSize() * 4 - position;
        }

        GameCanvas.setSliderPosition(canvas, position - GameCanvas.getArcadeArrowMovementSize());
        canvas.repaint();
        // Yields rather than sleeping, so the slider updates as often as the scheduler allows.
        Thread.yield();
    }
}
