import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Controllable;
import javax.microedition.media.MediaException;
import javax.microedition.media.control.VolumeControl;

public final class AClosure extends Thread {
    public int mode;
    public int stage;
    private final GameCanvas canvas;

    public AClosure(GameCanvas canvas, int mode) {
        this.canvas = canvas;
        this.mode = -1;
        this.stage = -1;
        this.mode = mode;
    }

    public AClosure(GameCanvas canvas, int mode, int stage) {
        this.canvas = canvas;
        this.mode = -1;
        this.stage = -1;
        this.mode = mode;
        this.stage = stage;
        canvas.pointerX = GameCanvas.getScrollOffset(canvas);
        // Target offset of the panel for the state being entered; other states keep the old target
        switch (stage) {
            case 3:
                canvas.pointerY = GameCanvas.getMenuFieldHeight();
                break;
            case 4:
                canvas.pointerY = GameCanvas.helpHeight;
                break;
            case 5:
                canvas.pointerY = GameCanvas.helpHeight;
                break;
            case 6:
                canvas.pointerY = GameCanvas.getOptionsHeight();
                break;
            case 89:
                canvas.pointerY = GameCanvas.getFinishHeight();
                break;
            default:
                return;
        }
    }

    // Runs the background task selected by mode
    public synchronized void run() {
        try {
            switch (mode) {
                case 0: {
                    Thread.sleep(GameCanvas.getFrameDelayMs());
                    GameCanvas.setLoaded(canvas, true);
                    canvas.repaint();
                    return;
                }
                case 1: {
                    canvas.loadMusic();
                    try {
                        GameCanvas.setBrandLogo(canvas, Image.createImage("/brand_logo.png"));
                    } catch (IOException e) {
                        e.printStackTrace();
                        GameCanvas.setErrorMessage(canvas, "Can't load brand logo.");
                        return;
                    }
                    canvas.repaint();
                    try {
                        GameCanvas.setArrowsImage(canvas, Image.createImage("/arrows.png"));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    canvas.layout = canvas.createLayout();
                    canvas.initLayout();
                    new AClosure(canvas, 0).start();
                    try {
                        GameCanvas.setGameLogo(canvas, Image.createImage("/game_logo.png"));
                    } catch (IOException e) {
                        e.printStackTrace();
                        GameCanvas.setErrorMessage(canvas, "Can't load game logo.");
                        return;
                    }
                    canvas.repaint();
                    try {
                        GameCanvas.setTitleImage(canvas, Image.createImage("/title.png"));
                    } catch (IOException e) {
                        e.printStackTrace();
                        GameCanvas.setErrorMessage(canvas, "Can't load title.");
                        return;
                    }
                    try {
                        GameCanvas.setLoadProgress(canvas, 10);
                        canvas.repaint();
                        canvas.loadItems();
                        GameCanvas.setItemStates(canvas, new int[GameCanvas.getItemList(canvas).size()]);
                        GameCanvas.setLoadProgress(canvas, 35);
                        canvas.repaint();
                        GameCanvas.setHeadsImage(canvas, Image.createImage("/heads.png"));
                        GameCanvas.setLoadProgress(canvas, 40);
                        canvas.repaint();
                        GameCanvas.setIconsImage(canvas, Image.createImage("/icons_main.png"));
                        GameCanvas.setLoadProgress(canvas, 45);
                        canvas.repaint();
                        GameCanvas.setHudImage(canvas, Image.createImage("/hud.png"));
                        GameCanvas.setLoadProgress(canvas, 60);
                        canvas.repaint();
                        GameCanvas.setFilmImage(canvas, Image.createImage("/film.png"));
                        GameCanvas.setLoadProgress(canvas, 62);
                        canvas.repaint();
                        Thread.sleep(500L);
                        GameCanvas.getPartImages(canvas)[0] = Image.createImage("/part1.png");
                        GameCanvas.setLoadProgress(canvas, 65);
                        canvas.repaint();
                        GameCanvas.getPartImages(canvas)[1] = Image.createImage("/part2.png");
                        GameCanvas.setLoadProgress(canvas, 70);
                        canvas.repaint();
                        GameCanvas.getPartImages(canvas)[2] = Image.createImage("/part3.png");
                        GameCanvas.setLoadProgress(canvas, 75);
                        canvas.repaint();
                        GameCanvas.getPartImages(canvas)[3] = Image.createImage("/part4.png");
                        GameCanvas.setLoadProgress(canvas, 80);
                        canvas.repaint();
                        GameCanvas.setTransparentImage(canvas, Image.createImage("/transparent.png"));
                        GameCanvas.setLoadProgress(canvas, 99);
                        canvas.repaint();
                        Thread.sleep(500L);
                    } catch (IOException e) {
                        e.printStackTrace();
                        GameCanvas.setErrorMessage(canvas, new StringBuffer().append("error loading resources at ")
                                .append(GameCanvas.getLoadProgress(canvas)).append(".#").append(e.getMessage()).toString());
                        return;
                    }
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
                    if (GameCanvas.inputLocked) {
                        return;
                    }
                    GameCanvas.inputLocked = true;
                    if (GameCanvas.getState() == 3
                            || GameCanvas.getState() == 4
                            || GameCanvas.getState() == 5
                            || GameCanvas.getState() == 6
                            || GameCanvas.getState() == 89) {
                        fadeOut();
                    }

                    GameCanvas.setState(stage);
                    canvas.repaint();

                    if (GameCanvas.getPendingAction(canvas) >= 0) {
                        GameCanvas.setSelectedIndex(canvas, GameCanvas.setTargetIndex(canvas, GameCanvas.getPendingAction(canvas)));
                        GameCanvas.setPendingAction(canvas, -1);
                    }

                    GameCanvas.setMenuItems(canvas, new int[GameCanvas.getActiveMenuLists(canvas).length][]);
                    GameCanvas.setMenuLabels(canvas, new int[GameCanvas.getActiveMenuLists(canvas).length][]);

                    // Split each menu text into its item line and an optional label line
                    for (int i = 0; i < GameCanvas.getActiveMenuLists(canvas).length; i++) {
                        int[][] lines = GameCanvas.getTitleFont(canvas).splitLines(
                                GameCanvas.getActiveMenuLists(canvas)[i],
                                240 - GameCanvas.getArrowMovementSize() * 2 - GameCanvas.getMenuMargin() * 2 - GameCanvas.getChevronImage(canvas).getWidth() - 4,
                                GameCanvas.getTopY(canvas), GameCanvas.getMidY(canvas));

                        if (lines.length == 1) {
                            GameCanvas.getMenuItems(canvas)[i] = lines[0];
                            GameCanvas.getMenuLabels(canvas)[i] = null;
                            continue;
                        }

                        GameCanvas.getMenuItems(canvas)[i] = lines[0];
                        GameCanvas.getMenuLabels(canvas)[i] = lines[1];
                    }

                    GameCanvas.setActiveLists(canvas, GameCanvas.getActiveMenuLists(canvas));
                    GameCanvas.setMenuLabels(canvas, GameCanvas.getActiveMenuIds(canvas));
                    GameCanvas.setScrollMode(canvas, GameCanvas.getMenuType(canvas));

                    if (stage == 3
                            || GameCanvas.getState() == 4
                            || GameCanvas.getState() == 5
                            || GameCanvas.getState() == 6
                            || GameCanvas.getState() == 89) {
                        fadeIn();
                    }

                    if ((stage == 3
                            || stage == 5
                            || stage == 6) && !GameCanvas.repeatLimited) {
                        new AClosure(canvas, 5).start();
                    }

                    GameCanvas.inputLocked = false;
                    return;
                }
                case 5: {
                    if (GameCanvas.repeatLimited) {
                        return;
                    }
                    GameCanvas.repeatLimited = true;
                    GameCanvas.setPendingOffset(canvas, GameCanvas.getMovementStep());
                    GameCanvas.setBottomMargin(canvas, 0);
                    GameCanvas.exiting = false;

                    while (!GameCanvas.exiting) {
                        // Slide the carousel towards the target item
                        if (GameCanvas.getState() == 3
                                && (GameCanvas.getTargetIndex(canvas) != GameCanvas.getSelectedIndex(canvas) || GameCanvas.getCarouselShift(canvas) != 0)) {
                            int direction = 1;

                            if (GameCanvas.getTargetIndex(canvas) != GameCanvas.getSelectedIndex(canvas)) {
                                direction = (GameCanvas.getTargetIndex(canvas) - GameCanvas.getSelectedIndex(canvas)) / Math.abs(GameCanvas.getTargetIndex(canvas) - GameCanvas.getSelectedIndex(canvas));
                            } else if (GameCanvas.getCarouselShift(canvas) != 0) {
                                direction = -GameCanvas.getCarouselShift(canvas) / Math.abs(GameCanvas.getCarouselShift(canvas));
                            }

                            int step = direction * Math.max(
                                    Math.abs(
                                            ((GameCanvas.getTargetIndex(canvas) - GameCanvas.getSelectedIndex(canvas))
                                                    * (GameCanvas.getMenuIconWidth() + GameCanvas.getCarouselSpacing(canvas))
                                                    - GameCanvas.getCarouselShift(canvas)) / GameCanvas.getSpacingUnit()
                                    ),
                                    GameCanvas.getSpacingSmall()
                            );

                            GameCanvas.addCarouselShift(canvas, step);

                            if (Math.abs(GameCanvas.getCarouselShift(canvas)) >= Math.abs(GameCanvas.getMenuIconWidth() + GameCanvas.getCarouselSpacing(canvas))) {
                                GameCanvas.addSelectedIndex(canvas, GameCanvas.getCarouselShift(canvas) / (GameCanvas.getMenuIconWidth() + GameCanvas.getCarouselSpacing(canvas)));
                                GameCanvas.subCarouselShift(
                                        canvas,
                                        GameCanvas.getCarouselShift(canvas) / (GameCanvas.getMenuIconWidth() + GameCanvas.getCarouselSpacing(canvas))
                                                * (GameCanvas.getMenuIconWidth() + GameCanvas.getCarouselSpacing(canvas))
                                );

                                if (GameCanvas.getSelectedIndex(canvas) == GameCanvas.getTargetIndex(canvas)) {
                                    GameCanvas.setSelectedIndex(
                                            canvas,
                                            GameCanvas.wrapIndex(GameCanvas.getSelectedIndex(canvas), GameCanvas.getMenuItems(canvas).length)
                                    );
                                    GameCanvas.setTargetIndex(canvas, GameCanvas.getSelectedIndex(canvas));
                                    GameCanvas.setCarouselShift(canvas, 0);
                                }
                            } else if (GameCanvas.getSelectedIndex(canvas) == GameCanvas.getTargetIndex(canvas) && GameCanvas.getCarouselShift(canvas) * direction > 0) {
                                GameCanvas.setCarouselShift(canvas, 0);
                            }
                        }

                        GameCanvas.addBottomMargin(canvas, GameCanvas.getPendingOffset(canvas));
                        GameCanvas.addShadowColor(canvas, GameCanvas.getShadowColorDark(canvas));

                        if (GameCanvas.getBottomMargin(canvas) <= 0 || GameCanvas.getBottomMargin(canvas) >= GameCanvas.getArrowMovementSize()) {
                            GameCanvas.setPendingOffset(canvas, -GameCanvas.getPendingOffset(canvas));
                            GameCanvas.setShadowColorDark(canvas, -GameCanvas.getShadowColorDark(canvas));
                        }

                        canvas.repaint();
                        Thread.sleep(GameCanvas.getAnimBaseInterval());
                    }

                    GameCanvas.repeatLimited = false;
                    GameCanvas.exiting = false;

                    return;
                }
                case 6: {
                    System.out.println("OP_GAME started");
                    GameCanvas.resumeMusic = false;

                    for (; !GameCanvas.resumeMusic; ) {
                        if (GameCanvas.getAState(canvas) == 2) {
                            oscillate();
                            continue;
                        }

                        if (GameCanvas.getAState(canvas) == 3) {
                            oscillate();
                            continue;
                        }

                        updateMotion();
                    }

                    GameCanvas.resumeMusic = false;
                    System.out.println("    OP_GAME stopped");
                    return;
                }
                case 7: {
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
                    Thread.sleep(stage);
                    GameCanvas.busyWaiting = false;
                    return;
                }
                case 10: {
                    try {
                        GameCanvas.musicPlayer.start();

                        try {
                            VolumeControl control;
                            if ((control = (VolumeControl) ((Controllable) GameCanvas.musicPlayer).getControl("VolumeControl")) != null) {
                                control.setLevel(GameCanvas.volume * 10);
                            }
                        } catch (Exception ex) {
                        }
                    } catch (Exception ex) {
                        // The player failed to start: rebuild it and try once more
                        GameCanvas.musicPlayer.close();
                        System.gc();
                        canvas.loadMusic();
                        try {
                            GameCanvas.musicPlayer.start();

                            VolumeControl control;
                            if ((control = (VolumeControl) ((Controllable) GameCanvas.musicPlayer).getControl("VolumeControl")) != null) {
                                control.setLevel(GameCanvas.volume * 10);
                            }
                        } catch (MediaException ex1) {
                        }
                    }

                    return;
                }
                case 11: {
                    try {
                        GameCanvas.musicPlayer.stop();
                        GameCanvas.musicPlayer.deallocate();
                    } catch (Exception ex) {
                    }

                    return;
                }
                case 99: {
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
            e.printStackTrace();
        }
    }

    private void fadeIn() throws InterruptedException {
        while (GameCanvas.getScrollOffset(canvas) < canvas.pointerY) {
            int speed = Math.max(canvas.pointerY / GameCanvas.getAnimOpeningSpeed(), GameCanvas.getAnimMinSpeed());
            GameCanvas.addScrollOffset(canvas, speed);
            GameCanvas.setScrollOffset(canvas, Math.min(GameCanvas.getScrollOffset(canvas), canvas.pointerY));
            canvas.repaint();
            Thread.sleep(GameCanvas.getAnimBaseInterval());
        }
    }

    private void fadeOut() throws InterruptedException {
        if (canvas.pointerY < 0) {
            canvas.pointerY = GameCanvas.getScrollOffset(canvas);
        }

        while (GameCanvas.getScrollOffset(canvas) > 0) {
            int speed = canvas.pointerX / GameCanvas.getAnimClosingSpeed();
            GameCanvas.subScrollOffset(canvas, speed);
            GameCanvas.setScrollOffset(canvas, Math.max(GameCanvas.getScrollOffset(canvas), 0));
            canvas.repaint();
            Thread.sleep(GameCanvas.getAnimBaseInterval());
        }
    }

    private void updateMotion() throws InterruptedException {
        if (GameCanvas.getCurrentMode(canvas) == 1) {
            GameCanvas.addFrameTimer(canvas, GameCanvas.getFrameTimerBase(canvas));

            if (GameCanvas.getFrameTimer(canvas) <= GameCanvas.minLimit) {
                GameCanvas.setFrameTimer(canvas, GameCanvas.minLimit);
                GameCanvas.setFrameTimerBase(canvas, -GameCanvas.getFrameTimerBase(canvas));
            }

            if (GameCanvas.getFrameTimer(canvas) >= GameCanvas.maxLimit) {
                GameCanvas.setFrameTimer(canvas, GameCanvas.maxLimit);
                GameCanvas.setFrameTimerBase(canvas, -GameCanvas.getFrameTimerBase(canvas));
            }

            GameCanvas.addElapsed(canvas, GameCanvas.getElapsed(canvas));

            if (GameCanvas.getElapsedTotal(canvas) < 0) {
                GameCanvas.setElapsed(canvas, 0);
                GameCanvas.setElapsedBase(canvas, -GameCanvas.getElapsed(canvas));
            }

            if (GameCanvas.getElapsedTotal(canvas) > GameCanvas.getArcadeMaxSpeed()) {
                GameCanvas.setElapsed(canvas, GameCanvas.getArcadeMaxSpeed());
                GameCanvas.setElapsedBase(canvas, -GameCanvas.getElapsed(canvas));
            }

            canvas.repaint();
        } else {
            if (GameCanvas.getAState(canvas) == 2) {
                return;
            }

            if (GameCanvas.getAState(canvas) == 3) {
                return;
            }
        }

        Thread.sleep(GameCanvas.getAnimBaseInterval());
    }

    // Moves the arrow back and forth as a triangle wave over time
    private void oscillate() throws InterruptedException {
        int position;
        if ((position = (int) (System.currentTimeMillis() % GameCanvas.getArcadeArrowStep() * (GameCanvas.getArcadeArrowSize() << 1 << 1) / GameCanvas.getArcadeArrowStep())) > (GameCanvas.getArcadeArrowSize() << 1)) {
            position = (GameCanvas.getArcadeArrowSize() << 1 << 1) - position;
        }

        GameCanvas.setArcadeX(canvas, position - GameCanvas.getArcadeArrowSize());
        canvas.repaint();
        Thread.yield();
    }
}
