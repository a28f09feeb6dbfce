/*
 * Drives every screen of a branching, choice-based scenario game on one fixed 240x320 canvas.
 * paint and keyPressed both switch on the static state: 1 loading, 3 carousel menu, 4 and 5 text
 * pages, 6 options, 10 game, 89 finish and 99 error, so a new screen needs a case in both.
 * Key/value resources loaded by loadTexts feed initMenus, which encodes labels through the charset
 * and wraps long texts with the vector fonts. loadScenario parses the scenario into ScenarioFrame
 * objects stored at their id in frames; during play, advanceStep walks those frames through their
 * jump tables, records the chosen line per frame in frameProgress and runs the two-stop arcade
 * sequence through arcadeState. Menu openings, waits and music control start AClosure objects with
 * a numeric code, the static accessors at the end expose private animation, loading and menu
 * fields to other code, and music on/off and volume persist in a record store named "Settings".
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * FullCanvas that draws/handles UI/key events for all screens.
 */
public final class GameCanvas extends FullCanvas {

	/** Key hint image positions. */
	private final static int[] keyHintX = { 48, 32, 61, 61 };
	/**
	 * Pixel positions of the four key hint images, x values in keyHintX and y values here; index i
	 * matches keyHintImages[i] and bit BIT_MASKS[i] of the mask given to drawKeyHints.
	 */
	private final static int[] keyHintY = { 43, 205, 113, 209 };
	/**
	 * Packed 0xRRGGBB colors: foreColor is 16777215 (0xFFFFFF) and backColor is 0; they serve as
	 * screen fill and as text and outline colors for drawOutlinedText.
	 */
	private static int foreColor = 16777215;
	private static int backColor = 0;
	/**
	 * Set when a music entry is picked in the music menu; hideNotify and showNotify act on the
	 * player only once this is true.
	 */
	public static boolean settingsChanged = false;
	/**
	 * Horizontal strip of menu icons, each menuIconWidth wide; drawMenuCarousel picks a cell by
	 * multiplying the slot's carouselOrder entry by menuIconWidth.
	 */
	private Image carouselImage;
	/**
	 * Strip of square cells whose side equals the image height; drawGame picks cell n by shifting
	 * the source x by n times that height.
	 */
	private Image headsImage;
	/**
	 * Sheet of four quarter-size cells: the top row holds the cells drawn at the left and right
	 * edges, the bottom row the cells drawn above and below scrollable text, selected through srcX
	 * and srcY of drawClippedImage.
	 */
	private Image chevronImage;
	private Image topImage;
	private Image bottomImage;
	private Image overlayImage;
	private Image[] keyHintImages;
	/**
	 * Static screen id read by paint and keyPressed; -1 until the constructor has loaded the
	 * fonts, then 1, with showError switching it to 99 and other values arriving through setState.
	 */
	private static int state = -1;
	/**
	 * Holds boxed state ids saved before pause, options and text screens open; the continue entry,
	 * the OK option and FIRE on a text page each pop one, so each of those screens must be entered
	 * with a push.
	 */
	private Stack screenStack;
	/** Loaded string resources keyed by name. */
	public Hashtable resources;
	/** Loaded game script frames indexed by frame id. */
	private Vector frames;
	/** Chosen line per frame id. */
	private int[] frameProgress;
	/**
	 * Spin flag for waitMs: set true before a wait and polled until something else clears it.
	 */
	public static boolean busyWaiting = false;
	public static int delayMs = 750;
	public static boolean logoReady = false;
	public static boolean gameRequested = false;
	public int startOffsetPx;
	public int targetOffsetPx;
	private VectorFont activeFont;
	private VectorFont boldFont;
	private VectorFont titleFont;
	private VectorFont textFont;
	/**
	 * Encodes text into int arrays packing one character code per byte, first character in the low
	 * byte, as the constructor's unpacking of codes[0] and the bold check in drawTextScreen both
	 * show.
	 */
	private CharsetReader charset;
	private int boldMarkerCode;
	private int breakCode;
	private int spaceCode;
	/**
	 * Debounce flag: keyPressed sets it and paint clears it, so at most one key press is handled
	 * per painted frame.
	 */
	private boolean ignoreInput;
	/**
	 * Volume moves in whole steps from 1 to maxVolume on the options screen and reaches
	 * VolumeControl multiplied by 10, so 10 gives level 100 and the default maxVolume / 2 gives
	 * 50.
	 */
	public static int maxVolume = 10;
	public static int volume = GameCanvas.maxVolume / 2;
	/**
	 * Controls whether openMainMenu shows the arcade entry; advanceStep sets it when an arcade
	 * frame is first reached or lost and clears it on a win, and startGame clears it.
	 */
	public static boolean arcadeMenuEnabled = false;
	/** Saved last scenario frame id. */
	public static int savedFrame = -1;
	/**
	 * Loading percentage written through setLoadProgress; drawLoader draws the bar below 100 and
	 * the press label at 100, and confirmLoadingDone accepts a key only at exactly 100.
	 */
	private int loadProgress;
	private boolean loaded;
	private Image splashImage;
	private Image loadingBackground;
	private Image loadingOverlay;
	private static int frameDelayMs = 1500;
	public static boolean musicOn = false;
	/**
	 * Shared MIDI player created by loadMusic; hideNotify and showNotify check it for null before
	 * using it.
	 */
	public static Player musicPlayer = null;
	private static int[] loadingText;
	/**
	 * First and optional second line of the wrapped press text; a null or empty bottomLabel makes
	 * drawLoader center topLabel alone.
	 */
	private static int[] topLabel = null;
	private static int[] bottomLabel = null;
	/**
	 * Half the progress bar width: drawLoader fills loadProgress * 2 * logoBarWidth / 100 pixels,
	 * so 50 percent with a value of 60 fills 60 of the 120-pixel bar.
	 */
	private static int logoBarWidth;
	private static int logoBarHeight;
	/**
	 * Half-height of the menu area around the screen center y 160; icons sit menuIconsPosition
	 * below its top and the label menuTextMargin above its bottom.
	 */
	private static int menuFieldHeight;
	private static int menuBorderColor;
	private static int menuTextMargin;
	private static int menuIconsPosition;
	private static int menuAnimBaseInterval;
	private static int menuAnimOpeningSpeed;
	private static int menuAnimClosingSpeed;
	private static int menuAnimOpeningMinSpeed;
	/**
	 * Icons fitting across 240 pixels; drawMenuCarousel draws one extra on each side, which the
	 * icon scroll offset can slide into view, so with 3 the loop runs i from -2 to 2.
	 */
	private static int visibleIconCount = 3;
	private static int menuIconWidth;
	private static int menuAnimFactor = 6;
	private static int menuAnimMinStep = 4;
	private static int arrowMovementSize;
	private static int arrowMovementStep;
	private static int arrowMargin = 3;
	private static int[] startMenuLabel;
	private static int[] instructionsMenuLabel;
	private static int[] aboutMenuLabel;
	private static int[] exitMenuLabel;
	private static int[] continueMenuLabel;
	private static int[] optionsMenuLabel;
	private static int[] gotoMainMenuLabel;
	private static int[] arcadeMenuLabel;
	private static int[] debugMenuLabel;
	private static int[] musicOnLabel;
	private static int[] musicOffLabel;
	/**
	 * When 3, LEFT and RIGHT move selIdx and tgtIdx together and drawMenuCarousel clips icons to
	 * the centered slot; other values let tgtIdx run ahead of selIdx.
	 */
	private int scrollMode;
	/** Currently shown menu id (1 main, 2 pause, 3 music). */
	private int menuType;
	private Image backdropImage;
	/**
	 * selIdx is the index drawn at the carousel center and tgtIdx the index the keys have moved
	 * to; they differ while moves are pending, may leave 0..count-1, and are wrapped by
	 * wrapMenuIndex wherever they index arrays.
	 */
	private int selIdx;
	private int tgtIdx;
	/**
	 * First selection requested when a menu opens: 0 for main and pause menus when scrolling is
	 * requested, or the current music setting in the music menu; other code reads it through
	 * getStartIndex.
	 */
	private int startIndex;
	private int[][] menuItems;
	/**
	 * Label arrays compared by reference on FIRE, so entries must be the very arrays built in
	 * initMenus; menuItems holds the label actually drawn per slot.
	 */
	private int[][] menuLabels;
	/**
	 * Optional second label line per slot; null or empty means the label is drawn as one line at
	 * yTop.
	 */
	private int[][] menuSubLabels;
	private int[] carouselOrder;
	private int[][] activeMenuLists;
	private int[] activeMenuIds;
	/**
	 * Half-height of the opened menu area, 0 while closed; drawMenuBackground copies it into
	 * verticalOffsetPx and stops drawing when it is 0.
	 */
	private int itemOffsetPx;
	private int verticalOffsetPx;

	/** If true, input is ignored (locks UI during transitions). */
	public static boolean inputLocked = false;

	/** If true, restrict repeat until scrolling done. */
	public static boolean repeatLimited = false;

	/** Whether the app is exiting. */
	public static boolean exiting = false;

	/** Horizontal spacing between menu icons. */
	private int horizontalPadding;
	/**
	 * Horizontal pixel shift applied to all carousel icons while a move is animated.
	 */
	private int iconScrollOffset;
	/**
	 * Extra pixels of chevron movement added to arrowMargin; the options and text pages use half
	 * of it.
	 */
	private int arrowOffset;
	private int arrowDirection;
	private static int[][] mainMenuList;
	private static int[] mainMenuIds;
	private static int[][] arcadeMenuList;
	private static int[] arcadeMenuIds;
	private static int[][] pauseMenuList;
	private static int[] pauseMenuIds;
	private static int[][] musicMenuList;
	private static int[] musicMenuIds;
	private int optionsSelectedIndex;
	/**
	 * Half-height of the options area, (rows * (title line height + spacing) + 2 * spacing) / 2,
	 * computed in initMenus.
	 */
	private static int optionsMenuHeight;
	private static String musicOptionLabel;
	private static String soundOptionLabel;
	private static String okOptionLabel;
	private static String yesOptionLabel;
	private static String noOptionLabel;
	/**
	 * Rows in index order OK, sound, music; drawOptions lays them out bottom-up, so index 0 (OK)
	 * is the lowest row.
	 */
	private static String[] optionLabels;
	private int optionsRowSpacing;
	public int highlightStartColor;
	public int highlightStartStep;
	private int highlightColor;
	private int highlightColorStep;
	/**
	 * Help area half-height: read from resources, then rounded in initMenus to a whole number of
	 * text rows.
	 */
	public static int helpFieldHeight;
	/**
	 * Text width as a percentage of the 240-pixel screen, used to wrap both the help and the about
	 * text.
	 */
	public static int textWidth;
	private static int paragraphSpacing = 0;
	private int[][] helpText;
	private int[][] aboutText;
	private int[][] activeText;
	/**
	 * First row of activeText on screen; handleTextKey keeps it within 0..activeText.length -
	 * visibleRowCount.
	 */
	private int textScrollIndex;
	private int visibleRowCount;
	private int textLeading;
	private static int finishFieldHeight;
	private static int finishMargin;
	private static int[] finishText;
	/**
	 * choiceBaseColor and choiceTargetColor are the start and target values of choiceColor, which
	 * other code steps through addChoiceColor and setChoiceColor.
	 */
	public static int choiceBaseColor = 16777215;
	public static int answerColor = 13421823;
	public static int resultColor = 16764108;
	public static int plainBoxColor = 16777215;
	public static int choiceTargetColor = 328960;
	private static int choiceArrowMargin = 1;
	private static int choiceArrowStart = 50;
	private static int choiceAnimPeriod = 500;
	private static int arcadeArrowOffsetX;
	private static int arcadeArrowOffsetY;
	private static int arcadeArrowMovementSize;
	private static int arcadeArrowMovementStep;
	/**
	 * Largest absolute marker position that still counts as a hit, checked for both arcade stops.
	 */
	private static int winningAreaRadius;
	/**
	 * Key hint mask outside arcade and 'C' frames; 3 sets bits 0 and 1, showing hint images 0 and
	 * 1.
	 */
	private static int defaultKeyHintMask = 3;
	/**
	 * Chevron offset in hundredths of a pixel; drawGame divides by 100, so 250 moves each choice
	 * arrow 2 pixels inward.
	 */
	private int choiceArrowOffset;
	private int choiceArrowLimit;
	public static boolean stopGameLoop = false;
	private int choiceColor;
	private int choiceColorTarget;
	/**
	 * While true, drawGame copies sliderPosition into the marker of the running arcade stop on
	 * every frame; false freezes that marker.
	 */
	private boolean sliderActive;
	/**
	 * Slider position in marker units, written through setSliderPosition; processGameKey resets it
	 * to -100 when the slider hint is dismissed.
	 */
	private int sliderPosition;
	private int hMarkerPosition;
	private int vMarkerPosition;
	private ScenarioFrame currentFrame;
	/** 1 choosing a line, 2 showing the answer, 3 plain text. */
	private int dialogMode;
	private int selectedLine;
	/**
	 * Wrapped text on display, one list of wrapped rows per scenario line; drawGame shows
	 * shownText[selectedLine] and sizes the text box from its row count.
	 */
	private int[][][] shownText;
	private boolean arcadeActive;
	private boolean arcadeWon;
	private Image missImage;
	private int loadedBackgroundId;
	/**
	 * Arcade progress as set by advanceStep: -1 none, 1 choosing, 2 horizontal stop running, 3
	 * vertical stop running, 4 result shown.
	 */
	private int arcadeState;
	private boolean missImageShown;
	/**
	 * Bits 0..3 choose which keyHintImages drawKeyHints shows; arcade and 'C' frames load the
	 * value from their jump table.
	 */
	private int keyHintMask;
	private boolean keyHintsShown;
	/**
	 * Index into currentFrame.jumps used for the next jump when positive; -1 means the next frame
	 * follows jumps[selectedLine].
	 */
	private int pendingJump;
	private int textBoxHeight;
	/**
	 * Bit value per index; drawKeyHints uses entries 0 to 3.
	 */
	public static final int[] BIT_MASKS = { 1, 2, 4, 8, 16, 32, 64, 128 };
	/**
	 * Slider geometry for drawGame: marker offset is position * sliderMultiplier, sliderAmplitude
	 * and sliderPhase shift it, sliderRange is the marker length near the center and
	 * sliderThickness its width.
	 */
	private int sliderMultiplier;
	private int sliderAmplitude;
	private int sliderPhase;
	private int sliderRange;
	private int sliderThickness;
	private int hMarkerX;
	private int hMarkerY;
	private int hMarkerHeight;
	private int vMarkerX;
	private int vMarkerY;
	private int vMarkerWidth;
	/**
	 * Static flags, one per hint index, so a hint shows once per run unless its flag is cleared;
	 * processGameKey clears flag 1 before showing hint 1 again.
	 */
	public static boolean[] hintShown = new boolean[10];
	/**
	 * Hint drawn over the game, -1 for none; index 3 is the slider hint, which keeps the slider
	 * still until a key is pressed.
	 */
	private int hintIndex;
	private static int[][] hintTexts;
	private String errorText;

	/**
	 * Constructor: load fonts/charset and set initial state.
	 * UI drawn in paint() and input handled by handlers.
	 */
	public GameCanvas() {
		// Fields are reset explicitly here; the images stay null until the loading code fills them
		// through the static setters.
		carouselImage = null;
		headsImage = null;
		chevronImage = null;
		topImage = null;
		bottomImage = null;
		overlayImage = null;
		keyHintImages = new Image[4];
		screenStack = new Stack();
		resources = new Hashtable();
		frames = null;
		startOffsetPx = -1;
		targetOffsetPx = -1;
		ignoreInput = false;
		loadProgress = 0;
		loaded = false;
		splashImage = null;
		loadingBackground = null;
		loadingOverlay = null;
		scrollMode = 0;
		menuType = 0;
		backdropImage = null;
		selIdx = 0;
		tgtIdx = 0;
		startIndex = -1;
		menuItems = null;
		menuLabels = null;
		menuSubLabels = null;
		carouselOrder = null;
		activeMenuLists = null;
		activeMenuIds = null;
		itemOffsetPx = 0;
		verticalOffsetPx = 0;
		iconScrollOffset = 0;
		arrowOffset = 0;
		optionsSelectedIndex = 0;
		highlightStartColor = 2105376;
		highlightStartStep = 1052688;
		highlightColor = highlightStartColor;
		highlightColorStep = highlightStartStep;
		helpText = null;
		aboutText = null;
		activeText = null;
		textScrollIndex = 0;
		visibleRowCount = 0;
		textLeading = 1;
		choiceArrowOffset = 0;
		sliderActive = false;
		sliderPosition = -15;
		hMarkerPosition = -15;
		vMarkerPosition = -15;
		currentFrame = null;
		dialogMode = 0;
		selectedLine = 0;
		shownText = null;
		arcadeActive = false;
		arcadeWon = false;
		missImage = null;
		loadedBackgroundId = -1;
		arcadeState = -1;
		missImageShown = false;
		keyHintsShown = false;
		pendingJump = -1;
		textBoxHeight = 0;
		sliderMultiplier = 5;
		sliderAmplitude = 1;
		sliderPhase = 1;
		sliderRange = 6;
		sliderThickness = 2;
		hMarkerX = 0;
		hMarkerY = 0;
		hMarkerHeight = 0;
		vMarkerX = 0;
		vMarkerY = 0;
		vMarkerWidth = 0;
		hintIndex = -1;
		errorText = null;
		// Fonts and charset load first because initMenus, loadScenario and every draw method
		// depend on them.
		try {
			textFont = new VectorFont("/ls_15.font");
			titleFont = new VectorFont("/ls_17_b.font");
			activeFont = textFont;
			boldFont = new VectorFont("/ls_15_b.font");
			charset = new CharsetReader("/charset.txt.JUTF", true);
			// codes[0] packs the space, backslash and asterisk codes, one byte each, first
			// character lowest; wrapInPlace receives the first two as space and break codes, which
			// is why messages use a backslash for a new line, and drawTextScreen draws lines
			// starting with the third in bold.
			int[] codes = charset.encode(" \\*");
			spaceCode = codes[0] & 0xff;
			breakCode = (codes[0] >> 8) & 0xff;
			boldMarkerCode = (codes[0] >> 16) & 0xff;
		} catch (Exception ex) {
			// showError moves to state 99 and the return keeps state from being set to 1.
			showError("Can't load vector fonts!\\" + ex.getMessage());
			System.out.println("Can't load vector fonts!");
			return;
		}
		// Reached only after all fonts and the charset loaded, so paint starts with the loader.
		state = 1;
	}

	/**
	 * Read parameters from resources: layout and labels.
	 */
	public final void initMenus() {
		// Start menu parameters
		menuFieldHeight = readInt("MENU_FIELD_HEIGHT");
		// Each readInt, readHexInt and readString here sends a missing or unparsable key to
		// showError, so resources must already hold the loaded texts when this runs.
		menuBorderColor = readInt("MENU_FIELD_BORDER_COLOR");
		menuTextMargin = readInt("MENU_TEXT_MARGIN");
		menuIconsPosition = readInt("MENU_ICONS_POSITION");
		menuAnimBaseInterval = readInt("MENU_ANIMATION_BASE_INTERVAL");
		menuAnimOpeningSpeed = readInt("MENU_ANIMATION_OPENING_SPEED");
		menuAnimClosingSpeed = readInt("MENU_ANIMATION_CLOSING_SPEED");
		menuAnimOpeningMinSpeed = readInt("MENU_ANIMATION_OPENING_MIN_SPEED");
		menuIconWidth = readInt("MENU_ICONS_WIDTH");
		// The value is discarded; the read still reports a missing key through showError.
		readInt("MENU_ICONS_SMALL_WIDTH");
		arrowMovementSize = readInt("MENU_ARROW_MOVEMENT_SIZE");
		arrowMovementStep = readInt("MENU_ARROW_MOVEMENT_STEP");
		// Labels are encoded once here; handleMenuAction and drawOptions compare these arrays by
		// reference, so they must stay the same objects.
		startMenuLabel = charset.encode(readString("TEXT_MENU_MAIN_START"));
		instructionsMenuLabel = charset.encode(readString("TEXT_MENU_INSTRUCTIONS"));
		aboutMenuLabel = charset.encode(readString("TEXT_MENU_ABOUT"));
		exitMenuLabel = charset.encode(readString("TEXT_MENU_EXIT"));
		continueMenuLabel = charset.encode(readString("TEXT_MENU_CONTINUE"));
		optionsMenuLabel = charset.encode(readString("TEXT_MENU_OPTIONS"));
		gotoMainMenuLabel = charset.encode(readString("TEXT_MENU_GOTO_MAIN"));
		arcadeMenuLabel = charset.encode(readString("TEXT_MENU_ARCADE"));
		debugMenuLabel = charset.encode(readString("TEXT_MENU_FOTO_DEBUG"));
		musicOnLabel = charset.encode(readString("TEXT_MUSIC_ON"));
		musicOffLabel = charset.encode(readString("TEXT_MUSIC_OFF"));

		// Main menu (start, options, instructions, about, exit)
		mainMenuList = new int[][] { startMenuLabel, optionsMenuLabel, instructionsMenuLabel, aboutMenuLabel,
				exitMenuLabel };
		// Ids run parallel to the label list, same length and order, and are handed out through
		// getActiveMenuIds.
		mainMenuIds = new int[] { 0, 3, 1, 2, 5 };
		// Main menu with the arcade entry
		arcadeMenuList = new int[][] { arcadeMenuLabel, startMenuLabel, optionsMenuLabel, instructionsMenuLabel,
				aboutMenuLabel, exitMenuLabel };
		// Same entries as the main menu with the arcade entry placed first, shifting every other
		// label one slot right.
		arcadeMenuIds = new int[] { 6, 0, 3, 1, 2, 5 };
		// Pause menu (continue, options, instructions, about, goto-main)
		pauseMenuList = new int[][] { continueMenuLabel, optionsMenuLabel, instructionsMenuLabel, aboutMenuLabel,
				gotoMainMenuLabel };
		pauseMenuIds = new int[] { 6, 3, 1, 2, 4 };
		// Music on/off menu
		musicMenuList = new int[][] { musicOffLabel, musicOnLabel };
		// Index 0 is music off and 1 music on, matching openSettingsMenu's startIndex of musicOn ?
		// 1 : 0.
		musicMenuIds = new int[] { 8, 7 };

		// Options page parameters
		musicOptionLabel = readString("OPTION_TEXT_MUSIC");
		readString("OPTION_TEXT_SOUND");
		soundOptionLabel = readString("OPTION_TEXT_ENABLE_SOUND");
		okOptionLabel = readString("OPTION_TEXT_OK");
		readString("OPTION_TEXT_OFF");
		yesOptionLabel = readString("OPTION_TEXT_YES");
		noOptionLabel = readString("OPTION_TEXT_NO");
		optionLabels = new String[] { okOptionLabel, soundOptionLabel, musicOptionLabel };
		optionsRowSpacing = 6;
		// With three rows, an 18-pixel title line and spacing 6: (3 * 24 + 12) / 2 = 42 pixels
		// above and below the center.
		optionsMenuHeight = (optionLabels.length * (titleFont.lineHeight + optionsRowSpacing) + optionsRowSpacing * 2) / 2;

		// Help page
		helpFieldHeight = readInt("HELP_FIELD_HEIGHT");
		textWidth = readInt("HELP_TEXT_WIDTH");
		// chevronImage must already be set; wrap width is textWidth percent of 240 minus half the
		// chevron width, so 90 percent with a 20-pixel sheet gives 216 - 10 = 206 pixels.
		helpText = activeFont.wrapInPlace(charset.encode(readString("help.text")),
				240 * textWidth / 100 - chevronImage.getWidth() / 2, spaceCode, breakCode);
		// helpFieldHeight is a half-height, so doubling it gives the full area; a value of 100
		// with 16-pixel lines fits 200 / 16 = 12 rows.
		visibleRowCount = helpFieldHeight * 2 / (activeFont.lineHeight + paragraphSpacing);
		// Shrinks the half-height to exactly those rows plus leading: (16 * 12 + 2 + 1) / 2 + 1 =
		// 98 in the same example.
		helpFieldHeight = ((activeFont.lineHeight + paragraphSpacing) * visibleRowCount + textLeading * 2 + 1)
				/ 2 + 1;

		// About page
		aboutText = activeFont.wrapInPlace(charset.encode(readString("ABOUT_TEXT")),
				240 * textWidth / 100 - chevronImage.getWidth() / 2, spaceCode, breakCode);
		readInt("ABOUT_FIELD_HEIGHT");

		// Arcade arrows
		arcadeArrowOffsetX = readInt("ARCADE_ARROW_OFFSET_X");
		arcadeArrowOffsetY = readInt("ARCADE_ARROW_OFFSET_Y");
		arcadeArrowMovementSize = readInt("ARCADE_ARROW_MOVEMENT_SIZE");
		readInt("ARCADE_ARROW_MOVEMENT_SPEED");
		arcadeArrowMovementStep = readInt("ARCADE_ARROW_MOVEMENT_STEP");
		winningAreaRadius = readInt("WINNING_AREA_RADIUS");
		readInt("ARCADE_PARAM_MARG_X");
		readInt("ARCADE_PARAM_MARG_Y");
		readHexInt("ARCADE_PARAM_COLOR");
		charset.encode(readString("ARCADE_PARAM_TEXT_1"));
		charset.encode(readString("ARCADE_PARAM_TEXT_2"));

		// Hints texts
		int hintsCount;
		// Filled from HINT_TEXT_0 upward; drawHint is called with indexes 0 to 3, so HINTS_COUNT
		// must be at least 4.
		hintTexts = new int[hintsCount = readInt("HINTS_COUNT")][];
		for (int i = 0; i < hintsCount; i++) {
			hintTexts[i] = charset.encode(readString("HINT_TEXT_" + i));
		}

		// Finish screen
		finishFieldHeight = readInt("FINISH_FIELD_HEIGHT");
		finishMargin = readInt("FINISH_MARGIN");
		finishText = charset.encode(readString("FINISH_END_TEXT"));

		// Loading UI text
		loadingText = charset.encode(readString("LOGO_TEXT_LOADING"));
		int[][] pressLines;
		// The press text is wrapped at 228 pixels and only its first two wrapped rows are kept.
		topLabel = (pressLines = activeFont.wrapInPlace(charset.encode(readString("LOGO_TEXT_PRESS")), 228,
				spaceCode, breakCode))[0];
		// With a single row bottomLabel stays null, which drawLoader reads as one centered line.
		if (pressLines.length > 1) {
			bottomLabel = pressLines[1];
		} else {
			readHexInt("LOGO_BAR_COLOR");
		}
		logoBarWidth = readInt("LOGO_BAR_WIDTH");
		logoBarHeight = readInt("LOGO_BAR_HEIGHT");
		readInt("LOGO_BAR_POS");
		readInt("LOGO_TEXT_POS");
	}

	/**
	 * Dispatches to the drawer for the current state and then clears ignoreInput, letting the next
	 * key through; a state without a case draws nothing.
	 */
	public final void paint(Graphics g) {
		// Route rendering by current state.
		switch (state) {
			case 1:
				drawLoader(g);
				break;
			case 3:
				drawMenuCarousel(g);
				break;
			case 4:
				drawTextScreen(g);
				break;
			case 5:
				drawTextScreen(g);
				break;
			case 6:
				drawOptions(g);
				break;
			case 10:
				drawGame(g);
				break;
			case 89:
				drawFinishScreen(g);
				break;
			case 99:
				drawError(g);
				break;
		}
		// Reset debounce after drawing
		ignoreInput = false;
	}

	/**
	 * Drops keys while a paint is pending or input is locked, then routes the key to the handler
	 * of the current state; in the error state any key exits.
	 */
	public final void keyPressed(int keyCode) {
		if ((ignoreInput || inputLocked)) return;

		// Ignore further keys until the next paint
		ignoreInput = true;
		switch (state) {
			case 1:
				confirmLoadingDone();
				break;
			case 3:
				handleMenuAction(keyCode);
				return;
			case 4:
				handleTextKey(keyCode);
				break;
			case 5:
				handleTextKey(keyCode);
				break;
			case 6:
				handleOptionsKey(keyCode);
				return;
			case 10:
				processGameKey(keyCode);
				break;
			case 89:
				handleFinishKey(keyCode);
				return;
			case 99:
				exitApp();
				break;
		}
	}

	/**
	 * Repeats are dropped while repeatLimited is set and a carousel move is pending, and FIRE is
	 * not repeated, so holding a key cannot confirm twice.
	 */
	public final void keyRepeated(int keyCode) {
		if (repeatLimited && selIdx != tgtIdx) return;
		if (getGameAction(keyCode) == FIRE) return;
		keyPressed(keyCode);
	}

	/**
	 * Maps the left soft key to FIRE; unknown keys give 0.
	 */
	public final int getGameAction(int keyCode) {
		// Key code -6 maps to FIRE before the platform lookup.
		if (keyCode == -6) {
			return FIRE;
		}
		try {
			return super.getGameAction(keyCode);
		} catch (IllegalArgumentException ex) {
			// Codes the platform rejects give 0, which matches no case in the handlers.
			return 0;
		}
	}

	/**
	 * Load user settings (music/volume) from RMS.
	 */
	public static void loadSettings() {
		// Try read existing settings record; if none, default to music on & mid volume
		try {
			// Only record 1 is read; saveSettings recreates the store with a single record, and
			// the first record of a new MIDP store receives id 1.
			RecordStore recordStore = RecordStore.openRecordStore("Settings", false);
			byte[] recordBytes = recordStore.getRecord(1);
			ByteArrayInputStream bais = new ByteArrayInputStream(recordBytes);
			DataInputStream dais = new DataInputStream(bais);
			// Field order boolean then int matches saveSettings.
			musicOn = dais.readBoolean();
			volume = dais.readInt();
			dais.close();
			recordStore.closeRecordStore();
		} catch (RecordStoreException ex) {
			// Any record store failure, including a missing store, turns music on, sets the middle
			// volume and clears the arcade entry and saved frame.
			musicOn = true;
			arcadeMenuEnabled = false;
			savedFrame = -1;
			volume = maxVolume / 2;
		} catch (IOException ioEx) {
			// An IO failure keeps whatever values were read before it.
			ioEx.printStackTrace();
		}
	}

	/**
	 * Save current settings (music/volume) into RMS.
	 */
	public static void saveSettings() {
		// Erase old record if present
		try {
			// Deleting first leaves one record in the new store; a missing store throws and is
			// only printed.
			RecordStore.deleteRecordStore("Settings");
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
		// Write new settings record
		try {
			// create true makes a fresh store after the delete above.
			RecordStore recordStore = RecordStore.openRecordStore("Settings", true);
			ByteArrayOutputStream bArrOut = new ByteArrayOutputStream();
			DataOutputStream os = new DataOutputStream(bArrOut);
			os.writeBoolean(musicOn);
			os.writeInt(volume);
			os.flush();
			recordStore.addRecord(bArrOut.toByteArray(), 0, bArrOut.toByteArray().length);
			os.close();
			recordStore.closeRecordStore();
		} catch (RecordStoreNotOpenException e) {
			e.printStackTrace();
		} catch (RecordStoreException | IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Start background image/data loading thread.
	 */
	public final void startLoading() {
		new AClosure(this, 1).start();
	}

	/**
	 * Load key/value text resources from JAR.
	 */
	public final Hashtable loadTexts() {
		// Later files override earlier ones for the same key, because put replaces the entry.
		Hashtable resourceTable = new Hashtable();
		String[] resourceFiles = { "/lang.txt.JUTF", "/conf.txt.JUTF", "/about.txt.JUTF" };
		for (int i = 0; i < resourceFiles.length; i++) {
			try {
				// readUTF reads length-prefixed strings, one record each; at the end of a resource
				// it throws EOFException, which the empty IOException catch below turns into a
				// move to the next file.
				DataInputStream dis = new DataInputStream(getClass().getResourceAsStream(resourceFiles[i]));
				String key;
				// Loop until readUTF throws at the end of the file
				while ((key = dis.readUTF()) != null) {
					// Skip lines without '='
					if (key.length() > 0 && key.indexOf('=') >= 0) {
						// Splits at the first '=', so "A=B=C" gives key "A" and value "B=C";
						// records without '=' are skipped.
						resourceTable.put(key.substring(0, key.indexOf('=')),
								key.substring(key.indexOf('=') + 1));
					}
				}
				dis.close();
			} catch (IOException e) {
			}
		}
		return resourceTable;
	}

	/**
	 * Read an integer resource by key.
	 */
	private int readInt(Object keyObj) {
		// A missing key gives null, which parseInt rejects, so missing and malformed values both
		// report "Can't read" and return 0.
		try {
			String value = (String) resources.get(keyObj);
			return Integer.parseInt(value);
		} catch (Exception ex) {
			showError("Can't read " + keyObj);
		}
		return 0;
	}

	/**
	 * Read a hexadecimal integer resource by key.
	 */
	private int readHexInt(Object keyObj) {
		try {
			String value = (String) resources.get(keyObj);
			// Parses base 16 without a prefix, so "FF00" gives 65280.
			return Integer.parseInt(value, 16);
		} catch (Exception ex) {
			showError("Can't read " + keyObj);
		}
		return 0;
	}

	/**
	 * Read a plain text resource by key.
	 */
	private String readString(Object keyObj) {
		String s = (String) resources.get(keyObj);
		// A missing key switches to the error screen and still returns null to the caller, such as
		// charset.encode.
		if (s == null) showError("Can't read '" + keyObj);
		return s;
	}

	/**
	 * Load and parse scenario file.
	 */
	public final void loadScenario() {
		// Unlike the other resources the name has no leading slash, so Class.getResourceAsStream
		// resolves it relative to this class's package.
		InputStream scenarioStream = getClass().getResourceAsStream("scenario.txt.JUTF");
		// Input stream may be null if scenario file is missing from resources
		if (scenarioStream == null) {
			showError("Scenario file missing!");
			return;
		}
		// Wrap into DataInputStream for readUTF()
		DataInputStream dis = new DataInputStream(scenarioStream);
		// Frames indexed by id
		frames = new Vector(100);
		String line = null;
		// Read all frames until EOF
		try {
			while (true) {
				// Each header record is followed by one record per text line; empty records
				// between frames are skipped.
				if ((line = dis.readUTF()).length() == 0) {
					continue; // Skip empty lines
				}

				// Header layout: character 0 is not read, 1-3 are the frame id, 5 the background
				// id, 6 the scene type, 8 the line count digit, then from 10 two letters per line,
				// then from lines * 2 + 11 one three-digit jump every four characters.
				int frameId = Integer.parseInt(line.substring(1, 4));
				// Duplicate frame id check
				if (frames.size() > frameId && frames.elementAt(frameId) != null) {
					showError("Frame " + frameId + " already exists!");
					return;
				}

				char mapId = line.charAt(5); // Background image id
				char sceneType = line.charAt(6);
				// Lines count (digit)
				int lines = line.charAt(8) - '0';
				// Jumps count (may be derived from scene type)
				int jumps = lines;
				// For 'A' the digit n counts choices only: 2 * n + 1 jumps and n + 2 lines, so n =
				// 1 gives three of each; 'C' gets one extra jump that advanceStep reads as a key
				// hint mask, and 'J' one extra, jumps[0], naming the frame whose choice decides
				// the jump.
				if (sceneType == 'A') {
					jumps = 2 * lines + 1;
					lines += 2;
				} else if (sceneType == 'C') {
					jumps = lines + 1;
				} else if (sceneType == 'J') {
					jumps++;
				}

				// Example with type 'D' and 2 lines: line codes occupy characters 10-13 and the
				// two jumps 15-17 and 19-21.
				ScenarioFrame frame = new ScenarioFrame(frameId, mapId, sceneType, lines, jumps);
				// Letters count from 'A' = 0, so '@' gives -1, which drawGame treats as no head
				// cell; the first lineCount codes belong to textLines and the rest to
				// altTextLines.
				for (int i = 0; i < lines * 2; i++) {
					// line codes come as letters with 'A' = 0
					frame.lineCodes[i] = line.charAt(10 + i) - 65;
				}
				// Populate jump ids
				for (int i = 0; i < jumps; i++) {
					// Each jump id is 3 digits
					frame.jumps[i] = Integer.parseInt(line.substring(
							lines * 2 + 11 + i * 4, lines * 2 + 14 + i * 4));
				}

				// Read the associated text lines for the frame
				for (int i = 0; i < lines; i++) {
					// For 'A' frames this also reads the two result lines, since lines was raised
					// by 2 above.
					String linesText = dis.readUTF();
					// 'I' records hold a single text wrapped at 224 pixels and fill no alternate
					// text.
					if (sceneType == 'I') {
						frame.textLines[i] = textFont.wrapInPlace(charset.encode(linesText), 224, spaceCode,
								breakCode);
					} else {
						// Choice frames with several lines leave room for chevrons at both sides,
						// 240 minus the chevron width minus 12; 'A' needs more than 3 lines
						// because its two result lines are counted.
						int lineWidth = 224;
						if (lines > 1 && (sceneType == 'D' || sceneType == 'C' || sceneType == 'J')
								|| lines > 3 && sceneType == 'A') {
							lineWidth = 240 - chevronImage.getWidth() - 12;
						}
						// Two variants separated by '#'
						int[] variant0 = charset.encode(linesText.substring(0, linesText.indexOf('#')));
						// Text before '#' is shown first and text after it is the alternate shown
						// in dialog mode 2; a record without '#' makes substring throw and ends
						// parsing through the header error below.
						int[] variant1 = charset.encode(linesText.substring(linesText.indexOf('#') + 1));
						frame.textLines[i] = textFont.wrapInPlace(variant0, lineWidth, spaceCode, breakCode);
						frame.altTextLines[i] = textFont.wrapInPlace(variant1, 224, spaceCode, breakCode);
					}
				}

				// Expand frames vector if needed
				if (frames.size() < frameId + 1) {
					// Grows the vector so setElementAt can place the frame at its id; ids may
					// arrive in any order.
					frames.setSize(frameId + 1);
				}
				frames.setElementAt(frame, frameId);
			}

		} catch (EOFException eofEx) {
		} catch (NumberFormatException nfEx) {
			// Any parse error switches to the error screen showing the record being parsed and
			// stops reading; frames stored before it stay in the vector.
			nfEx.printStackTrace();
			showError("Can't parse some numbers at\\" + line);
		} catch (StringIndexOutOfBoundsException sioobEx) {
			sioobEx.printStackTrace();
			showError("Can't parse header at\\" + line);
		} catch (IOException ioEx) {
			ioEx.printStackTrace();
			showError("Can't read frame at\\" + line);
		} catch (Exception ex) {
			ex.printStackTrace();
			showError("Unknown error.\\" + ex.getMessage());
		} finally {
			// Runs after EOF and after errors alike, closing the stream either way.
			try {
				dis.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Start music loop.
	 */
	public final void startMusicLoop() {
		new AClosure(this, 10).start();
	}

	/**
	 * Stop music loop.
	 */
	public final void stopMusicLoop() {
		new AClosure(this, 11).start();
	}

	/**
	 * Load music player from resource 'melody.mid'.
	 */
	public final void loadMusic() {
		try {
			// A null player turns music off instead of reporting an error.
			musicPlayer = Manager.createPlayer(getClass().getResourceAsStream("/melody.mid"), "audio/midi");
			if (musicPlayer == null) {
				musicOn = false;
				return;
			}
			musicPlayer.realize();
			// A loop count of -1 makes the player repeat until stopped.
			musicPlayer.setLoopCount(-1);
		} catch (Exception ex) {
			ex.printStackTrace();
			showError("Can't load music file!\\" + ex.getMessage());
			return;
		}
		// Applies the starting volume, mapping 1..10 to levels 10..100.
		VolumeControl volControl = (VolumeControl) musicPlayer.getControl("VolumeControl");
		volControl.setLevel(volume * 10);
	}

	/**
	 * Draw loading screen with progress bar, or the splash image before that.
	 */
	private void drawLoader(Graphics g) {
		System.gc();
		// Until loading has finished and both loading images exist, the splash image, if set, is
		// drawn on a filled screen instead.
		if (loaded && loadingBackground != null && loadingOverlay != null) {
			g.drawImage(loadingBackground, 120, 160, Graphics.VCENTER | Graphics.HCENTER);
			g.drawImage(loadingOverlay, 120, 160, Graphics.VCENTER | Graphics.HCENTER);
			// At 100 percent the bar disappears; the press label appears once logoReady is set,
			// otherwise only the images show.
			if (loadProgress >= 100) {
				if (logoReady) {
					g.setColor(foreColor);
					// Two lines straddle the center: the top one starts one line height above y
					// 160 and the bottom one at 161.
					if (bottomLabel != null && bottomLabel.length != 0) {
						drawOutlinedText(g, topLabel, 120, 160 - textFont.lineHeight + 1,
								Graphics.TOP | Graphics.HCENTER, backColor);
						drawOutlinedText(g, bottomLabel, 120, 161, Graphics.TOP | Graphics.HCENTER, backColor);
					} else {
						drawOutlinedText(g, topLabel, 120, 160 - textFont.lineHeight / 2 + 1,
								Graphics.TOP | Graphics.HCENTER, backColor);
					}
				}
				return;
			}
			// Loading text and progress bar
			g.setColor(foreColor);
			drawOutlinedText(g, loadingText, 120, 160, Graphics.BOTTOM | Graphics.HCENTER, backColor);
			g.setColor(backColor);
			// Two nested outlines in back and fore colors frame the bar below the loading text,
			// and the fill grows with loadProgress.
			g.drawRect(120 - logoBarWidth - 1, 160 + logoBarHeight + 1, 2 * (logoBarWidth + 2) - 3,
					logoBarHeight + 1);
			g.setColor(foreColor);
			g.drawRect(120 - logoBarWidth - 2, 160 + logoBarHeight - 1 + 1, 2 * (logoBarWidth + 2) - 1,
					logoBarHeight + 3);
			g.fillRect(120 - logoBarWidth, 160 + logoBarHeight - 1 + 2 + 1, loadProgress * 2
					* logoBarWidth / 100, logoBarHeight);
		} else if (splashImage != null) {
			g.setColor(foreColor);
			g.fillRect(0, 0, 240, 320);
			g.drawImage(splashImage, 120, 160, Graphics.VCENTER | Graphics.HCENTER);
		}
	}

	/**
	 * Leave the loading screen once loading completes.
	 */
	private void confirmLoadingDone() {
		// Earlier keys are ignored; once loading is complete the first key raises gameRequested
		// and opens the music on/off menu rather than the main menu.
		if (loadProgress == 100 && loaded) {
			gameRequested = true;
			// Drops the splash reference and makes the loading background the menu backdrop.
			splashImage = null;
			backdropImage = loadingBackground;
			openSettingsMenu();
		}
	}

	/**
	 * Open the main menu state and animate transition.
	 */
	private void openMainMenu(boolean requestScroll) {
		ignoreInput = true;
		backdropImage = loadingBackground;
		menuType = 1;
		// Main menu with or without the arcade entry
		if (arcadeMenuEnabled) {
			activeMenuLists = arcadeMenuList;
			activeMenuIds = arcadeMenuIds;
		} else {
			activeMenuLists = mainMenuList;
			activeMenuIds = mainMenuIds;
		}
		// Spreads the leftover width evenly: 60-pixel icons with 3 visible give (240 - 180) / 3 =
		// 20 pixels each.
		horizontalPadding = (240 - menuIconWidth * visibleIconCount) / visibleIconCount;
		missImageShown = false;
		// Without a scroll request startIndex keeps its previous value.
		if (requestScroll) startIndex = 0;
		// Passes 3, the state number paint uses for the carousel menu.
		new AClosure(this, 4, 3).start();
		ignoreInput = false;
	}

	/**
	 * Open pause menu state and animate transition.
	 */
	private void openPauseMenu(boolean requestScroll) {
		// Save current state to return later on continue
		screenStack.addElement(new Integer(state));
		// addElement on a Stack behaves like push; the continue entry pops this saved game state.
		if (requestScroll) startIndex = 0;
		menuType = 2;
		activeMenuLists = pauseMenuList;
		activeMenuIds = pauseMenuIds;
		// Raises stopGameLoop before the pause menu opens; it is set again only when the game is
		// left.
		stopGameLoop = true;
		new AClosure(this, 4, 3).start();
	}

	/**
	 * Open music on/off menu and animate transition.
	 */
	private void openSettingsMenu() {
		// Choose starting index depending on current music toggle
		startIndex = musicOn ? 1 : 0;
		// menuType 3 marks the music menu; after a choice handleMenuAction opens the main menu.
		menuType = 3;
		activeMenuLists = musicMenuList;
		activeMenuIds = musicMenuIds;
		horizontalPadding = (240 - carouselImage.getHeight() * visibleIconCount) / visibleIconCount;
		new AClosure(this, 4, 3).start();
	}

	/**
	 * Draw carousel styled menu with frame and labels.
	 */
	private void drawMenuCarousel(Graphics g) {
		// Returns early when the backdrop is missing or the menu area is still closed.
		if (!drawMenuBackground(g)) return;
		// x0 is the left edge of the centered icon, 120 minus half an icon.
		final int x0 = 120 - menuIconWidth / 2; // center
		final int y0 = 160 - menuFieldHeight + menuIconsPosition;
		// In scroll mode 3 icons are clipped to the centered slot and to the opened band, whose
		// height is 2 * verticalOffsetPx - 1.
		if (scrollMode == 3) g.setClip(x0 - 2, Math.max(y0 - 2, 160 - verticalOffsetPx + 1), menuIconWidth + 4,
				Math.min(carouselImage.getHeight() + 4, 2 * verticalOffsetPx - 1));
		// Draw the visible icons around the selected one
		for (int i = -(visibleIconCount / 2) - 1; i <= visibleIconCount / 2 + 1; i++) {
			// Slot i lands i icon pitches from the center minus the scroll offset; the item index
			// wraps, so with 5 items and selIdx 0 slot -1 shows item 4.
			drawClippedImage(g, carouselImage, x0 + i * (menuIconWidth + horizontalPadding) - iconScrollOffset,
					y0, menuIconWidth, carouselImage.getHeight(),
					carouselOrder[wrapMenuIndex(i + selIdx, menuItems.length)] * menuIconWidth, 0);
		}
		// Restores a full-width clip limited to the opened band before the border and labels are
		// drawn.
		if (scrollMode == 3) g.setClip(0, 160 - verticalOffsetPx + 1, 240, 2 * verticalOffsetPx - 1);
		// Double border around the center icon
		g.drawRect(x0 - 4, y0 - 4, menuIconWidth + 7, carouselImage.getHeight() + 7);
		g.drawRect(x0 - 3, y0 - 3, menuIconWidth + 5, carouselImage.getHeight() + 5);
		// Label, with an optional second line
		int yTop = 160 + menuFieldHeight - menuTextMargin;
		// The label follows tgtIdx, so its text changes at once while the icons are still sliding.
		if (menuSubLabels[wrapMenuIndex(tgtIdx, menuItems.length)] != null
				&& menuSubLabels[wrapMenuIndex(tgtIdx, menuItems.length)].length != 0) {
			titleFont.draw(g, menuItems[wrapMenuIndex(tgtIdx, menuItems.length)], 120, yTop
					- titleFont.lineHeight / 2, Graphics.BOTTOM | Graphics.HCENTER);
			titleFont.draw(g, menuSubLabels[wrapMenuIndex(tgtIdx, menuItems.length)], 120, yTop
					+ titleFont.lineHeight / 2, Graphics.BOTTOM | Graphics.HCENTER);
		} else {
			titleFont.draw(g, menuItems[wrapMenuIndex(tgtIdx, menuItems.length)], 120, yTop,
					Graphics.BOTTOM | Graphics.HCENTER);
		}
		// Chevrons center on the label's middle, using a quarter of the sheet height as half an
		// arrow cell.
		int arrowY = yTop - (titleFont.lineHeight / 2 + chevronImage.getHeight() / 4);
		// Arrows indicating horizontal scroll availability
		drawClippedImage(g, chevronImage, 0 + arrowMargin + arrowOffset, arrowY, chevronImage.getWidth() / 2,
				chevronImage.getHeight() / 2, 0, 0);
		// Mirrors the left chevron's margin and offset and takes the sheet's right-hand cell.
		drawClippedImage(g, chevronImage, 240 - arrowMargin - arrowOffset - chevronImage.getWidth() / 2,
				arrowY, chevronImage.getWidth() / 2, chevronImage.getHeight() / 2, chevronImage.getWidth() / 2, 0);
		drawMenuFrameLines(g);
	}

	/**
	 * Draw menu background and overlays; return false to abort current frame.
	 */
	private boolean drawMenuBackground(Graphics g) {
		// Abort if background not prepared
		if (backdropImage == null) {
			// A missing backdrop switches to the error screen, and false stops the caller's
			// drawing.
			showError("Background image not defined!");
			return false;
		}
		g.setColor(foreColor);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setColor(backColor);
		// After a failed arcade attempt the miss image replaces the backdrop until missImageShown
		// is cleared.
		if (missImageShown) {
			g.drawImage(missImage, 0, 0, Graphics.LEFT | Graphics.TOP);
		} else {
			g.drawImage(backdropImage, 0, 0, Graphics.LEFT | Graphics.TOP);
		}
		// Hints are requested in any arcade state or when keyHintsShown is set; drawKeyHints
		// checks keyHintsShown again.
		if (arcadeState != -1 || keyHintsShown) drawKeyHints(g, missImageShown, keyHintMask);
		// State 4 adds bottomImage and states 2 and 3 topImage, the same layering drawGame uses.
		if (arcadeState == 4) {
			g.drawImage(bottomImage, 0, 0, 0);
		}
		if (arcadeState == 2 || arcadeState == 3) {
			g.drawImage(topImage, 0, 0, Graphics.LEFT | Graphics.TOP);
		}
		// Nothing more to draw while the menu area is closed
		if (itemOffsetPx == 0) return false;
		g.setColor(menuBorderColor);
		verticalOffsetPx = itemOffsetPx;
		// Restrict drawing to the opened area
		g.setClip(0, 160 - verticalOffsetPx, getWidth(), 2 * verticalOffsetPx);
		// The overlay appears only inside the band from 160 - verticalOffsetPx to 160 +
		// verticalOffsetPx set by the clip above.
		g.drawImage(overlayImage, 0, 0, 0);
		return true;
	}

	/**
	 * Draw solid lines at top/bottom bounds of the opened area.
	 */
	private void drawMenuFrameLines(Graphics g) {
		// Resets the clip to the whole canvas, undoing the band clip from drawMenuBackground, then
		// draws black lines at both band edges.
		g.setClip(0, 0, getWidth(), getHeight());
		g.setColor(0);
		int y1 = 160 - verticalOffsetPx;
		int y2 = 160 + verticalOffsetPx;
		g.drawLine(0, y1, getWidth(), y1);
		g.drawLine(0, y2 - 1, getWidth(), y2 - 1);
	}

	/**
	 * Handle keys in menu state for navigation and selection.
	 */
	private void handleMenuAction(int keyCode) {
		if (inputLocked) return;
		// Caps queued moves: once tgtIdx is a full menu length away from selIdx, further keys are
		// dropped.
		if (Math.abs(selIdx - tgtIdx) >= menuItems.length) return;
		int actionKey = getGameAction(keyCode);
		switch (actionKey) {
			case LEFT:
				// In scroll mode 3 both indexes move together, so no slide is pending and FIRE
				// works at once.
				if (scrollMode == 3) {
					tgtIdx = --selIdx;
					return;
				}
				tgtIdx--;
				return;
			case RIGHT:
				if (scrollMode == 3) {
					tgtIdx = ++selIdx;
					return;
				}
				tgtIdx++;
				return;
			case FIRE:
				// Confirm selection only when no animation is running
				if (selIdx != tgtIdx) break;
				// Wraps both indexes into range before use, e.g. -1 with 5 items becomes 4.
				tgtIdx = selIdx = wrapMenuIndex(selIdx, menuItems.length);
				// Entries are matched by array identity against the labels built in initMenus, not
				// by their text.
				if (menuLabels[selIdx] == startMenuLabel) {
					startGame(true);
					return;
				} else if (menuLabels[selIdx] == arcadeMenuLabel) {
					// The arcade entry resumes at savedFrame, the first arcade frame reached in a
					// game.
					startLevel(savedFrame);
					return;
				} else if (menuLabels[selIdx] == debugMenuLabel) {
					startLevel(85);
					return;
				} else if (menuLabels[selIdx] == continueMenuLabel) {
					// Resume game by restoring previous state
					new AClosure(this, 4, ((Integer) screenStack.pop()).intValue()).start();
					// Pops the state pushed by openPauseMenu and gives it to an AClosure with code
					// 4, followed by one with code 6, the same pair startGame starts.
					new AClosure(this, 6).start();
					return;
				} else if (menuLabels[selIdx] == aboutMenuLabel) {
					openTextScreen(4);
					return;
				} else if (menuLabels[selIdx] == instructionsMenuLabel) {
					openTextScreen(5);
					return;
				} else if (menuLabels[selIdx] == optionsMenuLabel) {
					openOptions();
					return;
				} else if (menuLabels[selIdx] == gotoMainMenuLabel) {
					// Leaving a game clears frame, arcade, jump and hint state so the next start
					// begins fresh, then falls through to openMainMenu.
					stopGameLoop = true;
					currentFrame = null;
					loadedBackgroundId = -1;
					arcadeActive = false;
					dialogMode = -1;
					arcadeState = -1;
					keyHintMask = defaultKeyHintMask;
					pendingJump = -1;
					selectedLine = 0;
					keyHintsShown = false;
					missImageShown = false;
				} else if (menuLabels[selIdx] == exitMenuLabel) {
					// Raises exiting and blocks this key handler for 50 ms through waitMs before
					// the AClosure with code 99 starts.
					exiting = true;
					waitMs(50);
					new AClosure(this, 99).start();
					return;
				} else if (menuLabels[selIdx] == musicOffLabel) {
					// Music choices raise settingsChanged, after which hideNotify and showNotify
					// manage playback.
					musicOn = false;
					settingsChanged = true;
				} else if (menuLabels[selIdx] == musicOnLabel) {
					musicOn = true;
					settingsChanged = true;
					// Start playback immediately
					new AClosure(this, 10).start();
				} else break;

				// Reached from go-to-main and both music entries; every other label returned or
				// broke out earlier.
				openMainMenu(true);
				break;
		}
	}

	/**
	 * Open options state; push current state to stack.
	 */
	private void openOptions() {
		// First option selected
		optionsSelectedIndex = 0;
		// Save current state to return later
		screenStack.push(new Integer(state));
		// Pushes the current state for the OK option to pop, then starts AClosures with code 4,
		// passing 6 (the options state), and code 9.
		new AClosure(this, 4, 6).start();
		new AClosure(this, 9).start();
	}

	/**
	 * Draw options page (OK/Sound/Music).
	 */
	private void drawOptions(Graphics g) {
		if (!drawMenuBackground(g)) return;
		for (int i = 0; i < optionLabels.length; i++) {
			// Row i is drawn (length - 1 - i) row pitches below the top, so with three rows index
			// 2 comes first and index 0 last.
			int itemY = 160 - optionsMenuHeight + 3 * optionsRowSpacing / 2 - 1 + (optionLabels.length - 1 - i)
					* (titleFont.lineHeight + optionsRowSpacing);
			String displayText = optionLabels[i];
			// Compared by reference with the stored labels; the music row shows the volume and the
			// sound row yes or no from musicOn.
			if (optionLabels[i] == musicOptionLabel) {
				displayText = displayText + ": " + volume;
			} else if (optionLabels[i] == soundOptionLabel) {
				displayText = displayText + ": " + (musicOn ? yesOptionLabel : noOptionLabel);
			}
			titleFont.draw(g, charset.encode(displayText), 120, itemY, Graphics.TOP | Graphics.HCENTER);
			// Highlight rectangle for selected row
			if (optionsSelectedIndex == i) {
				// highlightColor changes through addHighlightColor; two nested rectangles form a
				// 2-pixel frame.
				g.setColor(highlightColor);
				g.drawRect(2, itemY, 235, titleFont.lineHeight + 1);
				g.drawRect(1, itemY - 1, 237, titleFont.lineHeight + 3);
				// Horizontal navigation arrows for adjustable rows
				if (optionsSelectedIndex > 0) {
					// Only adjustable rows (index above 0, OK excluded) get chevrons, moving half
					// as far as in the carousel.
					drawClippedImage(g, chevronImage, arrowMargin + arrowOffset / 2, itemY + 1
							+ titleFont.lineHeight / 2 - chevronImage.getHeight() / 4, chevronImage.getWidth() / 2,
							chevronImage.getHeight() / 2, 0, 0);
					drawClippedImage(g, chevronImage, 240 - arrowMargin - arrowOffset / 2
							- chevronImage.getWidth() / 2, itemY + 1 + titleFont.lineHeight / 2
							- chevronImage.getHeight() / 4, chevronImage.getWidth() / 2, chevronImage.getHeight() / 2,
							chevronImage.getWidth() / 2, 0);
				}
				g.setColor(0);
			}
		}
		drawMenuFrameLines(g);
	}

	/**
	 * Handle keys in options state; adjust volume, toggle music, navigate.
	 */
	private void handleOptionsKey(int keyCode) {
		if (inputLocked) return;
		switch (getGameAction(keyCode)) {
			case UP:
				// UP raises the index because rows are drawn bottom-up, so the highlight moves up
				// on screen; from the top row it wraps to OK.
				optionsSelectedIndex = wrapMenuIndex(++optionsSelectedIndex, optionLabels.length);
				repaint();
				break;
			case LEFT:
				// Volume stops at 1 on the left and at maxVolume on the right.
				if (optionLabels[optionsSelectedIndex] == musicOptionLabel && volume > 1) {
					volume--;
				}
				if (optionLabels[optionsSelectedIndex] == soundOptionLabel) {
					// Both LEFT and RIGHT toggle music on the sound row, starting an AClosure with
					// code 10 when it turns on and 11 when it turns off, the same codes
					// startMusicLoop and stopMusicLoop use.
					musicOn = !musicOn;
					(musicOn ? new AClosure(this, 10)
							: new AClosure(this, 11)).start();
				}
				repaint();
				break;
			case RIGHT:
				if (optionLabels[optionsSelectedIndex] == musicOptionLabel && volume < maxVolume) {
					volume++;
				}
				if (optionLabels[optionsSelectedIndex] == soundOptionLabel) {
					musicOn = !musicOn;
					(musicOn ? new AClosure(this, 10)
							: new AClosure(this, 11)).start();
				}
				repaint();
				break;
			case DOWN:
				optionsSelectedIndex = wrapMenuIndex(--optionsSelectedIndex, optionLabels.length);
				repaint();
				break;
			case FIRE:
				// FIRE leaves only from the OK row, popping the state saved by openOptions.
				if (optionLabels[optionsSelectedIndex] == okOptionLabel) {
					new AClosure(this, 4, ((Integer) screenStack.pop()).intValue()).start();
				}
				break;
		}
		// With music on, a LEFT or RIGHT press applies volume * 10 to the player; a missing player
		// or control lands in the empty catch.
		if (musicOn) {
			switch (getGameAction(keyCode)) {
				case LEFT:
				case RIGHT:
					try {
						VolumeControl vc = (VolumeControl) musicPlayer.getControl("VolumeControl");
						if (vc != null) {
							vc.setLevel(volume * 10);
						}
					} catch (Exception ex) {
					}
					break;
			}
		}
	}

	/**
	 * Open help/about text screen; push current state to stack.
	 */
	private void openTextScreen(int screenId) {
		// Save current state for return
		screenStack.addElement(new Integer(state));
		// Screen id 5 selects the help text and any other id the about text.
		activeText = screenId == 5 ? helpText : aboutText;
		textScrollIndex = 0;
		new AClosure(this, 4, 5).start();
	}

	/**
	 * Draw help/about text screen (with scroll arrows).
	 */
	private void drawTextScreen(Graphics g) {
		if (!drawMenuBackground(g)) return;
		g.setColor(0);
		// Stops at the shorter of the visible rows and the text; textScrollIndex only grows while
		// below length - visibleRowCount, so i + textScrollIndex stays inside the array.
		for (int i = 0; i < visibleRowCount && i < activeText.length; i++) {
			int[] line = activeText[i + textScrollIndex];
			VectorFont font;
			// Lines starting with the marker code are drawn bold without the marker
			if (line != null && line.length > 0 && (line[0] & 0xFF) == boldMarkerCode) {
				line = BaseFont.copyArray(line, 1);
				font = boldFont;
			} else {
				font = activeFont;
			}
			// Rows start helpFieldHeight above center plus the leading.
			int itemY = 160 - helpFieldHeight + textLeading + i * (activeFont.lineHeight + paragraphSpacing);
			// Rows outside the opened band are skipped, so text appears as the area opens.
			if (itemY + activeFont.lineHeight > 160 - verticalOffsetPx && itemY < 160 + verticalOffsetPx) {
				// Centered a quarter chevron width left of the middle, leaving room for the scroll
				// indicators at the right edge.
				font.draw(g, line, 120 - chevronImage.getWidth() / 4, itemY, Graphics.TOP | Graphics.HCENTER);
			}
		}
		// Scroll indicators near right edge when more content exists
		if (textScrollIndex > 0) {
			// Upper indicator when rows lie above, lower one when rows remain below, both from the
			// bottom row of the chevron sheet.
			drawClippedImage(g, chevronImage, 240 - chevronImage.getWidth() / 2 - 2, 160
					- helpFieldHeight + arrowOffset / 2, chevronImage.getWidth() / 2, chevronImage.getHeight() / 2,
					0, chevronImage.getHeight() / 2);
		}
		if (textScrollIndex < activeText.length - visibleRowCount) {
			drawClippedImage(g, chevronImage, 240 - chevronImage.getWidth() / 2 - 2, 160
					+ helpFieldHeight - chevronImage.getHeight() / 2 - arrowOffset / 2, chevronImage.getWidth() / 2,
					chevronImage.getHeight() / 2, chevronImage.getWidth() / 2, chevronImage.getHeight() / 2);
		}
		drawMenuFrameLines(g);
	}

	/**
	 * Handle keys in help/about text screen (scroll/back).
	 */
	private void handleTextKey(int keyCode) {
		if (inputLocked) return;
		switch (getGameAction(keyCode)) {
			case UP:
				// Scrolling stops at the first row and at the last full page; each key still
				// repaints.
				if (textScrollIndex > 0) {
					// Scroll up one line
					textScrollIndex--;
				}
				repaint();
				return;
			case DOWN:
				if (textScrollIndex < activeText.length - visibleRowCount) {
					textScrollIndex++;
				}
				repaint();
				return;
			case FIRE:
				// Return to previous saved state
				new AClosure(this, 4, ((Integer) screenStack.pop()).intValue()).start();
				break;
		}
	}

	/**
	 * Draw the finish screen with the last frame's title and the end text.
	 */
	private void drawFinishScreen(Graphics g) {
		if (!drawMenuBackground(g)) return;
		int titleY = 160 - finishFieldHeight + finishMargin;
		int endY;
		// The first wrapped row of the final frame's first alternate text becomes the title unless
		// its first packed int equals that of the encoded "(-)"; then only the end text is drawn,
		// just below center.
		if (currentFrame != null && currentFrame.altTextLines[0][0][0] != charset.encode("(-)")[0]) {
			titleFont.draw(g, currentFrame.altTextLines[0][0], 120, titleY, Graphics.TOP | Graphics.HCENTER);
			endY = 160 + finishFieldHeight - finishMargin;
		} else {
			endY = 160 + titleFont.lineHeight / 2;
		}
		titleFont.draw(g, finishText, 120, endY, Graphics.BOTTOM | Graphics.HCENTER);
		drawMenuFrameLines(g);
	}

	/**
	 * Handle keys on the finish screen; FIRE returns to the main menu.
	 */
	private void handleFinishKey(int keyCode) {
		if (inputLocked) return;
		switch (getGameAction(keyCode)) {
			case FIRE:
				// FIRE clears game state and the backdrop; openMainMenu then sets the loading
				// background as backdrop again.
				stopGameLoop = true;
				currentFrame = null;
				keyHintsShown = false;
				keyHintMask = defaultKeyHintMask;
				backdropImage = null;
				System.gc();
				openMainMenu(true);
				break;
		}
	}

	public final void hideNotify() {
		// Stops a started player when the canvas is hidden, but only after music settings were
		// changed in this run; showNotify restarts it under the same condition.
		if (settingsChanged && musicOn && musicPlayer != null && musicPlayer.getState() == Player.STARTED) {
			stopMusicLoop();
		}
	}

	public final void showNotify() {
		if (settingsChanged && musicOn && musicPlayer != null && musicPlayer.getState() != Player.STARTED) {
			startMusicLoop();
		}
	}

	/**
	 * Start the game screen; a new game also resets the scenario progress.
	 */
	private void startGame(boolean newGame) {
		// Resets choice highlight, arrow animation and key hint mask, then starts an AClosure with
		// code 4 passing 10, the game state.
		choiceColorTarget = choiceTargetColor;
		choiceColor = choiceBaseColor;
		choiceArrowLimit = choiceArrowStart;
		choiceArrowOffset = 0;
		keyHintMask = defaultKeyHintMask;
		arcadeMenuEnabled = false;
		new AClosure(this, 4, 10).start();
		// A new game drops the current frame and allocates one progress slot per frame id;
		// loadedBackgroundId 0 makes loadBackground reload unless the first frame's mapId is 0.
		if (newGame) {
			currentFrame = null;
			dialogMode = -1;
			loadedBackgroundId = 0;
			frameProgress = null;
			System.gc();
			frameProgress = new int[frames.size()];
		}
		// With currentFrame null, advanceScenario starts from the element at index 0 of frames.
		advanceScenario();
		new AClosure(this, 6).start();
	}

	/**
	 * Start the game at the given frame through a one-jump placeholder frame.
	 */
	private void startLevel(int frameId) {
		// Placeholder frame with id 0, mapId 0, type 73 ('I'), one line and one jump whose target
		// is frameId; advanceStep leaves it through jumps[selectedLine], which is jumps[0] when
		// selectedLine is 0.
		currentFrame = new ScenarioFrame(0, 0, 73, 1, 1);
		currentFrame.jumps[0] = frameId;
		// Forces the target frame's background to load.
		loadedBackgroundId = -1;
		// false keeps frameProgress, so later 'J' frames still see earlier choices.
		startGame(false);
	}

	/**
	 * Draw the game screen: background, arcade markers, text box and hints.
	 */
	private void drawGame(Graphics g) {
		// While the slider runs, its position is copied into the marker of the active stop and
		// stays there once sliderActive is cleared.
		if (sliderActive && arcadeState == 2) {
			hMarkerPosition = sliderPosition;
		} else if (sliderActive && arcadeState == 3) {
			vMarkerPosition = sliderPosition;
		}
		g.setColor(foreColor);
		g.fillRect(0, 0, 240, 320);
		g.setColor(0);
		if (missImageShown) {
			g.drawImage(missImage, 0, 0, Graphics.LEFT | Graphics.TOP);
		} else {
			g.drawImage(backdropImage, 0, 0, Graphics.LEFT | Graphics.TOP);
		}
		// Hints are requested in every arcade state or when keyHintsShown is set, subject to
		// drawKeyHints' own check.
		if (arcadeState == 4 || arcadeState == 2 || arcadeState == 3 || arcadeState == 1 || keyHintsShown) {
			drawKeyHints(g, missImageShown, keyHintMask);
		}
		if (arcadeState == 4) {
			g.drawImage(bottomImage, 0, 0, 0);
		}
		// The box grows with the wrapped rows of the selected text: 3 rows of 16 pixels give 53,
		// so the box starts at 320 - 53 = 267.
		textBoxHeight = shownText != null ? shownText[selectedLine].length * textFont.lineHeight + 5 : 0;
		int boxTop = 320 - textBoxHeight;
		if (arcadeActive) {
			if (arcadeState == 2 || arcadeState == 3) {
				g.drawImage(topImage, 0, 0, Graphics.LEFT | Graphics.TOP);
				// Horizontal stop marker
				hMarkerX = (hMarkerPosition != 0
						? 120 - sliderPhase - sliderAmplitude * (hMarkerPosition / Math.abs(hMarkerPosition)) + hMarkerPosition * sliderMultiplier
						: 120 - sliderPhase) + arcadeArrowOffsetX;
				// For position p the x is 120 - phase - amplitude * sign(p) + p * multiplier +
				// offset, so p = 3 with defaults gives 133 plus the offset; height is sliderRange
				// plus |p| - 1 rounded down to even, 6 + 2 = 8, keeping the marker centered on y
				// 160.
				hMarkerHeight = sliderRange + (Math.abs(hMarkerPosition) - 1 >> 1 << 1);
				hMarkerY = 160 - (hMarkerHeight >> 1) + arcadeArrowOffsetY;
				g.setColor(backColor);
				g.fillRect(hMarkerX, hMarkerY, sliderThickness, hMarkerHeight);
			}
			if (arcadeState == 3) {
				// Vertical stop marker
				vMarkerY = (vMarkerPosition != 0
						? 160 - sliderPhase - sliderAmplitude * (vMarkerPosition / Math.abs(vMarkerPosition)) + vMarkerPosition * sliderMultiplier
						: 160 - sliderPhase) + arcadeArrowOffsetY;
				// Same length rule as the horizontal marker, written with division instead of
				// shifts.
				vMarkerWidth = sliderRange + 2 * ((Math.abs(vMarkerPosition) - 1) / 2);
				vMarkerX = 120 - vMarkerWidth / 2 + arcadeArrowOffsetX;
				g.setColor(backColor);
				g.fillRect(vMarkerX, vMarkerY, vMarkerWidth, sliderThickness);
			}
		}
		// The text box is hidden while a stop runs and when dialogMode is 0.
		if (arcadeState != 2 && arcadeState != 3 && dialogMode != 0) {
			boolean showArrows = false;
			// Arrows mark a choice among several lines: 'D', 'C' or 'J' frames with more than one
			// line, or arcade stage 1 with more than three lines since two are results; 'J' turns
			// them off below because its line comes from an earlier choice.
			if (dialogMode == 1 && (currentFrame.sceneType == 68 || currentFrame.sceneType == 67
					|| currentFrame.sceneType == 74) && currentFrame.lineCount > 1
					|| dialogMode == 1 && arcadeState == 1 && currentFrame.lineCount > 3) {
				showArrows = true;
			}
			if (dialogMode == 1 && currentFrame.sceneType == 74) {
				showArrows = false;
			}
			// Mode 2 shows the alternate text with a head cell from the second half of lineCodes
			// and the result color; modes 1 and 3 use the first half, with choiceColor while
			// arrows show.
			if (dialogMode != 1 && dialogMode != 3) {
				if (dialogMode == 2) {
					if (currentFrame.lineCodes[selectedLine + currentFrame.lineCount] >= 0) {
						drawClippedImage(g, headsImage, 5, boxTop - 1 - headsImage.getHeight(),
								headsImage.getHeight(), headsImage.getHeight(),
								headsImage.getHeight() * currentFrame.lineCodes[selectedLine + currentFrame.lineCount], 0);
						g.setColor(resultColor);
					} else {
						g.setColor(plainBoxColor);
					}
				}
			} else {
				if (currentFrame.lineCodes[selectedLine] >= 0) {
					drawClippedImage(g, headsImage, 5, boxTop - 1 - headsImage.getHeight(),
							headsImage.getHeight(), headsImage.getHeight(),
							headsImage.getHeight() * currentFrame.lineCodes[selectedLine], 0);
				}
				if (showArrows) {
					g.setColor(choiceColor);
				} else if (currentFrame.lineCodes[selectedLine] >= 0) {
					g.setColor(answerColor);
				} else {
					g.setColor(plainBoxColor);
				}
			}
			// Text box
			g.fillRoundRect(0, boxTop - 1, 239, 320 - boxTop, 12, 12);
			g.setColor(foreColor);
			g.drawRoundRect(0, boxTop - 1, 239, 320 - boxTop, 12, 12);
			g.setColor(backColor);
			g.drawRoundRect(1, boxTop, 237, 320 - boxTop - 2, 12, 12);
			g.setColor(backColor);
			if (shownText != null) {
				// Centers the wrapped rows vertically inside the box.
				drawTextBlock(g, shownText[selectedLine], 120, (320 + boxTop - 1) / 2, textFont, true, 0);
			}
			if (showArrows) {
				drawClippedImage(g, chevronImage, choiceArrowMargin + choiceArrowOffset / 100 + 1, (320 + boxTop) / 2
						- chevronImage.getHeight() / 4 - 1, chevronImage.getWidth() / 2,
						chevronImage.getHeight() / 2, 0, 0);
				drawClippedImage(g, chevronImage, 240 - choiceArrowMargin - chevronImage.getWidth() / 2
						- choiceArrowOffset / 100, (320 + boxTop) / 2 - chevronImage.getHeight() / 4 - 1,
						chevronImage.getWidth() / 2, chevronImage.getHeight() / 2, chevronImage.getWidth() / 2, 0);
			}
		}
		// The hint is drawn last so it sits above the text box.
		drawHint(g, hintIndex);
	}

	/**
	 * Draw key hint images selected by the bit mask.
	 */
	private void drawKeyHints(Graphics g, boolean missShown, int mask) {
		if (keyHintsShown && !missShown) {
			// Drawn from index 3 down, so image 0 lands on top where images overlap.
			for (int i = 3; i >= 0; i--) {
				if ((mask & BIT_MASKS[i]) > 0) {
					g.drawImage(keyHintImages[i], keyHintX[i], keyHintY[i], 0);
				}
			}
		}
	}

	/**
	 * Draw the hint text with the given index, if any.
	 */
	private void drawHint(Graphics g, int index) {
		if (index >= 0) {
			// Re-wraps the hint at 216 pixels on every frame and centers the block on y 160, each
			// row outlined.
			int[][] lines = textFont.wrapInPlace(hintTexts[index], 216, spaceCode, breakCode);
			for (int i = 0; i < lines.length; i++) {
				g.setColor(foreColor);
				drawOutlinedText(g, lines[i], 120, 160 - lines.length * textFont.lineHeight / 2 + i
						* textFont.lineHeight, Graphics.TOP | Graphics.HCENTER, backColor);
			}
		}
	}

	/**
	 * Handle keys on the game screen.
	 */
	private void processGameKey(int keyCode) {
		// While the slider hint (3) is shown, any key dismisses it, restarts the slider from -100
		// and is consumed.
		if (hintIndex == 3) {
			sliderPosition = -100;
			hintIndex = -1;
			sliderActive = true;
			return;
		}
		hintIndex = -1;
		// Key codes -7 and 7 open the pause menu; all other codes are handled in this branch.
		if (keyCode != -7 && keyCode != 7) {
			if (getGameAction(keyCode) == FIRE) {
				advanceScenario();
				return;
			}
			// Choices rotate only in 'D' or 'C' frames while choosing, and in arcade stage 1,
			// where the last two lines are results and not offered.
			int choiceCount = -1;
			if ((currentFrame.sceneType == 68 || currentFrame.sceneType == 67) && dialogMode == 1) {
				choiceCount = currentFrame.lineCount;
			}
			if (currentFrame.sceneType == 65 && arcadeState == 1 && dialogMode == 1) {
				choiceCount = currentFrame.lineCount - 2;
			}
			if (choiceCount > 0) {
				switch (getGameAction(keyCode)) {
					case LEFT:
						selectedLine = wrapMenuIndex(--selectedLine, choiceCount);
						repaint();
						return;
					case RIGHT:
						selectedLine = wrapMenuIndex(++selectedLine, choiceCount);
						repaint();
						return;
				}
			}
			// Arcade frames take no other keys.
			if (currentFrame.sceneType == 65) {
				return;
			}
			// When the key code differs from the UP, DOWN, LEFT and RIGHT constants and no
			// multi-line choice is open, hint 1 is shown again.
			if (keyCode != UP && keyCode != DOWN && keyCode != LEFT && keyCode != RIGHT) {
				if (dialogMode != 1 || currentFrame.textLines.length <= 1) {
					hintShown[1] = false;
					hintIndex = 1;
					repaint();
				}
			}
			return;
		}
		openPauseMenu(true);
	}

	/**
	 * Advance the scenario, skipping texts that start with the "(-)" marker.
	 */
	private void advanceScenario() {
		// Steps once, then repeats while the new text's first packed int equals that of the
		// encoded "(-)", passing such texts without a key press.
		advanceStep();
		if (shownText != null && shownText[selectedLine][0][0] == charset.encode("(-)")[0]) {
			advanceScenario();
		}
	}

	/**
	 * Advance the scenario by one step: answers, arcade phases and frame jumps.
	 */
	private void advanceStep() {
		// Does nothing while a stop is running with the slider frozen; with the slider moving, the
		// call stops it.
		if (arcadeState != 2 && arcadeState != 3 || sliderActive) {
			// The first FIRE on a choice reveals its alternate text in mode 2 without moving on.
			if (dialogMode == 1) {
				dialogMode = 2;
				shownText = currentFrame.altTextLines;
				repaint();
				return;
			}
			if (arcadeActive) {
				if (arcadeState == 1) {
					pendingJump = 2 * selectedLine + 2;
					keyHintMask = currentFrame.jumps[2 * selectedLine + 1];
					arcadeState = 2;
					sliderActive = true;
					// On the first arcade run the slider hint holds the slider until
					// processGameKey releases it.
					if (!hintShown[3]) {
						hintIndex = 3;
						hintShown[3] = true;
						sliderActive = false;
					}
					dialogMode = 3;
					repaint();
					return;
				}
				// Stops the horizontal marker, shows it, waits 750 ms, then starts the vertical
				// stop from the same slider position.
				if (arcadeState == 2) {
					sliderActive = false;
					repaint();
					// serviceRepaints puts the frozen marker on screen before the wait blocks.
					serviceRepaints();
					dialogMode = 3;
					waitMs(750);
					arcadeState = 3;
					vMarkerPosition = sliderPosition;
					sliderActive = true;
					return;
				}
				if (arcadeState == 3) {
					sliderActive = false;
					repaint();
					serviceRepaints();
					// After a 400 ms pause the result is decided: both markers within
					// winningAreaRadius of the center win, otherwise the miss image replaces the
					// backdrop.
					waitMs(400);
					// Both stops must land inside the winning area
					if (Math.abs(hMarkerPosition) <= winningAreaRadius && Math.abs(vMarkerPosition) <= winningAreaRadius) {
						arcadeWon = true;
						missImageShown = false;
					} else {
						arcadeWon = false;
						missImageShown = true;
						// The miss image is loaded once and kept for later misses.
						if (missImage == null) {
							try {
								missImage = Image.createImage("/Zb.png");
								backdropImage = missImage;
							} catch (IOException e) {
								e.printStackTrace();
								showError("Can't load Zb.png!");
								return;
							}
						}
					}
					// Stage 4 shows the first result line, index lineCount - 2, as alternate text.
					arcadeState = 4;
					dialogMode = 2;
					selectedLine = currentFrame.lineCount - 2;
					shownText = currentFrame.altTextLines;
					repaint();
					return;
				}
				if (arcadeState == 4) {
					// After a win the last line, lineCount - 1, is shown in choosing mode;
					// pendingJump from stage 1 stays set, so the following steps reach the win
					// target.
					if (arcadeWon) {
						selectedLine = currentFrame.lineCount - 1;
						dialogMode = 1;
						shownText = currentFrame.textLines;
						arcadeActive = false;
						arcadeMenuEnabled = false;
						repaint();
						return;
					}
					// After a loss pendingJump -1 and selectedLine 0 make the code below follow
					// jumps[0], and the main menu's arcade entry is enabled.
					arcadeActive = false;
					if (arcadeWon) {
						arcadeState = -1;
						keyHintMask = defaultKeyHintMask;
						keyHintsShown = false;
					}
					pendingJump = -1;
					arcadeMenuEnabled = true;
					selectedLine = 0;
					dialogMode = 1;
				}
			}
			// The first step of a new game starts at index 0 of frames and loads its background.
			if (currentFrame == null) {
				currentFrame = (ScenarioFrame) frames.firstElement();
				dialogMode = 1;
				missImageShown = false;
				loadBackground(currentFrame.mapId);
			} else if (!arcadeActive) {
				// Type 'E' (69) ends the scenario: its alternate text is kept for the finish
				// screen and 89, the finish state, is passed on.
				if (currentFrame.sceneType == 69) {
					shownText = currentFrame.altTextLines;
					new AClosure(this, 4, 89).start();
					return;
				}
				// Records the line shown for this frame so later 'J' frames can look it up.
				frameProgress[currentFrame.id] = selectedLine;
				if (currentFrame.sceneType == 74) {
					pendingJump = frameProgress[currentFrame.jumps[0]] + 1;
				}
				if (pendingJump > 0) {
					currentFrame = (ScenarioFrame) frames.elementAt(currentFrame.jumps[pendingJump]);
					pendingJump = -1;
					// Leaving an arcade frame after its result clears the arcade state and hides
					// the hints.
					if (currentFrame.sceneType != 65 && arcadeState == 4) {
						arcadeState = -1;
						keyHintsShown = false;
					}
				} else {
					if (!arcadeActive && currentFrame.sceneType != 65 && arcadeState == 4) {
						arcadeState = -1;
						keyHintMask = defaultKeyHintMask;
					}
					// Without a pending jump the selected line picks the target frame.
					currentFrame = (ScenarioFrame) frames.elementAt(currentFrame.jumps[selectedLine]);
				}
				// mapId '@' (64) keeps the current background.
				if (currentFrame.mapId != 64) {
					loadBackground(currentFrame.mapId);
				}
			}
			if (!arcadeActive) {
				// Frames other than 'D', 'C', 'J' and arcade stage 1 are plain text in mode 3; the
				// others start in choosing mode, and the first plain frame and the first
				// multi-line choice each show their hint once.
				if (currentFrame.sceneType != 68 && currentFrame.sceneType != 67 && currentFrame.sceneType != 74
						&& (currentFrame.sceneType != 65 || arcadeState != 1)) {
					dialogMode = 3;
					if (!hintShown[0]) {
						hintIndex = 0;
						hintShown[0] = true;
					}
				} else {
					dialogMode = 1;
					if (currentFrame.sceneType != 74) {
						if (!hintShown[2] && currentFrame.textLines.length > 1) {
							hintIndex = 2;
							hintShown[2] = true;
						}
					} else if (!hintShown[0]) {
						hintIndex = 0;
						hintShown[0] = true;
					}
				}
				// Entering an arcade frame starts stage 1 and stores the first such frame in
				// savedFrame for the arcade menu entry.
				if (currentFrame.sceneType == 65) {
					arcadeActive = true;
					arcadeState = 1;
					dialogMode = 1;
					keyHintsShown = true;
					if (savedFrame < 0) {
						savedFrame = currentFrame.id;
						arcadeMenuEnabled = true;
					}
				}
				selectedLine = currentFrame.sceneType == 74 ? frameProgress[currentFrame.jumps[0]] : 0;
				if (currentFrame.sceneType == 67) {
					// 'C' frames keep their key hint mask in the extra last jump.
					keyHintMask = currentFrame.jumps[currentFrame.lineCount];
					keyHintsShown = true;
				}
			}
			shownText = currentFrame.textLines;
			repaint();
		}
	}

	/**
	 * Load the background image named by the given character, unless already loaded.
	 */
	private void loadBackground(int imageId) {
		// Skips reloading when the id matches; mapId 'B' loads "/B.png".
		if (loadedBackgroundId != imageId) {
			// The old image is released before the new one is created, so it can be collected
			// first.
			backdropImage = null;
			System.gc();
			try {
				backdropImage = Image.createImage("/" + (char) imageId + ".png");
			} catch (IOException e) {
				e.printStackTrace();
				showError("Cant load /" + (char) imageId + ".png");
				return;
			}
			// Stores the current frame's mapId, which equals imageId for both calls in this class.
			loadedBackgroundId = currentFrame.mapId;
		}
	}

	/**
	 * Switch to the error screen with the given message.
	 */
	private void showError(String message) {
		// After this the next key exits the application through keyPressed.
		state = 99;
		errorText = message;
		repaint();
	}

	private void drawError(Graphics g) {
		g.setColor(16777215);
		g.fillRect(0, 0, 240, 320);
		g.setColor(0);
		// Wraps the message at 216 pixels and centers it; a backslash in the message starts a new
		// line.
		drawTextBlock(g, textFont.wrapInPlace(charset.encode(errorText), 216, spaceCode, breakCode), 120, 160,
				textFont, true, 0);
	}

	/**
	 * Destroys the MIDlet held in Main.currentMidlet.
	 */
	private static void exitApp() {
		Main.currentMidlet.destroyApp(true);
	}

	/**
	 * Draw a region of an image at the given position, clipped to the current clip.
	 */
	private static void drawClippedImage(Graphics g, Image image, int x, int y, int width, int height, int srcX,
			int srcY) {
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();
		// Intersects the target rectangle with the current clip.
		int left = Math.max(x, clipX);
		int top = Math.max(y, clipY);
		int right = Math.min(x + width, clipX + clipWidth);
		int bottom = Math.min(y + height, clipY + clipHeight);
		g.setClip(left, top, right - left, bottom - top);
		// Draws only when the intersection is non-empty and starts at non-negative coordinates.
		if (left >= 0 && top >= 0 && right - left > 0 && bottom - top > 0) {
			g.clipRect(left, top, right - left, bottom - top);
			// Shifting the whole image by (srcX, srcY) lets the clip expose one source cell: with
			// 40-pixel cells, srcX 80 drawn at x 10 shows the third cell.
			g.drawImage(image, x - srcX, y - srcY, Graphics.LEFT | Graphics.TOP);
			// Both paths restore the caller's clip.
			g.setClip(clipX, clipY, clipWidth, clipHeight);
			g.clipRect(clipX, clipY, clipWidth, clipHeight);
			return;
		}
		g.setClip(clipX, clipY, clipWidth, clipHeight);
		g.clipRect(clipX, clipY, clipWidth, clipHeight);
	}

	/**
	 * Draw text lines below each other, optionally centered vertically on y.
	 */
	private static void drawTextBlock(Graphics g, int[][] lines, int x, int y, VectorFont font, boolean centered,
			int spacing) {
		// Centering lifts the block by half its height: 3 rows of 16 at y 160 start at 136.
		int top = centered ? y - lines.length * (font.lineHeight + spacing) / 2 : y;
		for (int i = 0; i < lines.length; i++) {
			font.draw(g, lines[i], x, top + i * (font.lineHeight + spacing), Graphics.TOP | Graphics.HCENTER);
		}
	}

	/**
	 * Wrap an index into 0..count-1, also for negative values.
	 */
	public static int wrapMenuIndex(int index, int count) {
		// count must be positive, as zero throws ArithmeticException; non-negative indexes use
		// plain modulo.
		if (index >= 0) {
			return index % count;
		}
		// Adds enough multiples of count to make the index non-negative: -1 with 5 gives (-1 + 5)
		// % 5 = 4, and -5 gives (-5 + 10) % 5 = 0.
		return (index + (-index / count + 1) * count) % count;
	}

	/**
	 * Draw text with a one-pixel outline in the given color.
	 */
	private void drawOutlinedText(Graphics g, int[] text, int x, int y, int anchor, int outlineColor) {
		// Keeps the current color for the fill, draws the text shifted one pixel in eight
		// directions in the outline color, then draws it unshifted in the kept color, all with
		// activeFont.
		int color = g.getColor();
		g.setColor(outlineColor);
		activeFont.draw(g, text, x + 1, y + 1, anchor);
		activeFont.draw(g, text, x - 1, y, anchor);
		activeFont.draw(g, text, x + 1, y, anchor);
		activeFont.draw(g, text, x, y - 1, anchor);
		activeFont.draw(g, text, x, y + 1, anchor);
		activeFont.draw(g, text, x - 1, y - 1, anchor);
		activeFont.draw(g, text, x - 1, y + 1, anchor);
		activeFont.draw(g, text, x + 1, y - 1, anchor);
		activeFont.draw(g, text, x + 1, y + 1, anchor);
		g.setColor(color);
		activeFont.draw(g, text, x, y, anchor);
	}

	/**
	 * Block until the waiting thread clears busyWaiting.
	 */
	private void waitMs(int ms) {
		// Raises busyWaiting, passes the duration to an AClosure with code 8, then spins on the
		// calling thread printing "s" until the flag is cleared elsewhere.
		busyWaiting = true;
		new AClosure(this, 8, ms).start();
		while (busyWaiting) {
			System.out.print("s");
		}
	}

	/**
	 * Static accessors taking the canvas as argument give other classes read and write access to
	 * private fields; setters and add or subtract helpers return the resulting value.
	 */
	public static int getItemOffsetPx(GameCanvas canvas) {
		return canvas.itemOffsetPx;
	}

	public static int getMenuFieldHeight() {
		return menuFieldHeight;
	}

	public static int getOptionsMenuHeight() {
		return optionsMenuHeight;
	}

	public static int getFinishFieldHeight() {
		return finishFieldHeight;
	}

	public static Image setSplashImage(GameCanvas canvas, Image image) {
		canvas.splashImage = image;
		return image;
	}

	/**
	 * Lets outside code route failures to the error screen.
	 */
	public static void callShowError(GameCanvas canvas, String message) {
		canvas.showError(message);
	}

	public static Image setChevronImage(GameCanvas canvas, Image image) {
		canvas.chevronImage = image;
		return image;
	}

	public static Image setLoadingBackground(GameCanvas canvas, Image image) {
		canvas.loadingBackground = image;
		return image;
	}

	public static Image setLoadingOverlay(GameCanvas canvas, Image image) {
		canvas.loadingOverlay = image;
		return image;
	}

	public static int setLoadProgress(GameCanvas canvas, int progress) {
		canvas.loadProgress = progress;
		return progress;
	}

	/**
	 * Replaces the per-frame progress array; its length must cover every frame id advanceStep
	 * writes or reads.
	 */
	public static int[] setFrameProgress(GameCanvas canvas, int[] progress) {
		canvas.frameProgress = progress;
		return progress;
	}

	public static Vector getFrames(GameCanvas canvas) {
		return canvas.frames;
	}

	public static Image setHeadsImage(GameCanvas canvas, Image image) {
		canvas.headsImage = image;
		return image;
	}

	public static Image setCarouselImage(GameCanvas canvas, Image image) {
		canvas.carouselImage = image;
		return image;
	}

	public static Image setTopImage(GameCanvas canvas, Image image) {
		canvas.topImage = image;
		return image;
	}

	public static Image setBottomImage(GameCanvas canvas, Image image) {
		canvas.bottomImage = image;
		return image;
	}

	/**
	 * Returns the array itself, so the loading code can fill its four slots in place.
	 */
	public static Image[] getKeyHintImages(GameCanvas canvas) {
		return canvas.keyHintImages;
	}

	public static Image setOverlayImage(GameCanvas canvas, Image image) {
		canvas.overlayImage = image;
		return image;
	}

	public static int getLoadProgress(GameCanvas canvas) {
		return canvas.loadProgress;
	}

	public static int getFrameDelayMs() {
		return frameDelayMs;
	}

	public static boolean setLoaded(GameCanvas canvas, boolean loaded) {
		canvas.loaded = loaded;
		return loaded;
	}

	public static int getState() {
		return state;
	}

	/**
	 * Changes the static screen id directly, without showError's message or a repaint.
	 */
	public static int setState(int newState) {
		GameCanvas.state = newState;
		return newState;
	}

	public static int getStartIndex(GameCanvas canvas) {
		return canvas.startIndex;
	}

	public static int setSelIdx(GameCanvas canvas, int value) {
		canvas.selIdx = value;
		return value;
	}

	public static int setTgtIdx(GameCanvas canvas, int value) {
		canvas.tgtIdx = value;
		return value;
	}

	public static int setStartIndex(GameCanvas canvas, int value) {
		canvas.startIndex = value;
		return value;
	}

	public static int[][] setMenuItems(GameCanvas canvas, int[][] items) {
		canvas.menuItems = items;
		return items;
	}

	public static int[][] getActiveMenuLists(GameCanvas canvas) {
		return canvas.activeMenuLists;
	}

	public static int[][] setMenuSubLabels(GameCanvas canvas, int[][] labels) {
		canvas.menuSubLabels = labels;
		return labels;
	}

	public static int getArrowMovementSize() {
		return arrowMovementSize;
	}

	public static int getArrowMargin() {
		return arrowMargin;
	}

	public static Image getChevronImage(GameCanvas canvas) {
		return canvas.chevronImage;
	}

	public static int getSpaceCode(GameCanvas canvas) {
		return canvas.spaceCode;
	}

	public static int getBreakCode(GameCanvas canvas) {
		return canvas.breakCode;
	}

	public static VectorFont getTitleFont(GameCanvas canvas) {
		return canvas.titleFont;
	}

	public static int[][] getMenuItems(GameCanvas canvas) {
		return canvas.menuItems;
	}

	public static int[][] getMenuSubLabels(GameCanvas canvas) {
		return canvas.menuSubLabels;
	}

	public static int[][] setMenuLabels(GameCanvas canvas, int[][] labels) {
		canvas.menuLabels = labels;
		return labels;
	}

	public static int[] setCarouselOrder(GameCanvas canvas, int[] order) {
		canvas.carouselOrder = order;
		return order;
	}

	public static int[] getActiveMenuIds(GameCanvas canvas) {
		return canvas.activeMenuIds;
	}

	public static int setScrollMode(GameCanvas canvas, int value) {
		canvas.scrollMode = value;
		return value;
	}

	public static int getMenuType(GameCanvas canvas) {
		return canvas.menuType;
	}

	public static int setArrowDirection(GameCanvas canvas, int value) {
		canvas.arrowDirection = value;
		return value;
	}

	public static int getArrowMovementStep() {
		return arrowMovementStep;
	}

	public static int setArrowOffset(GameCanvas canvas, int value) {
		canvas.arrowOffset = value;
		return value;
	}

	public static int getTgtIdx(GameCanvas canvas) {
		return canvas.tgtIdx;
	}

	public static int getSelIdx(GameCanvas canvas) {
		return canvas.selIdx;
	}

	public static int getIconScrollOffset(GameCanvas canvas) {
		return canvas.iconScrollOffset;
	}

	public static int getMenuIconWidth() {
		return menuIconWidth;
	}

	public static int getHorizontalPadding(GameCanvas canvas) {
		return canvas.horizontalPadding;
	}

	public static int getMenuAnimFactor() {
		return menuAnimFactor;
	}

	public static int getMenuAnimMinStep() {
		return menuAnimMinStep;
	}

	public static int addIconScrollOffset(GameCanvas canvas, int value) {
		return canvas.iconScrollOffset += value;
	}

	public static int addSelIdx(GameCanvas canvas, int value) {
		return canvas.selIdx += value;
	}

	public static int subtractIconScrollOffset(GameCanvas canvas, int value) {
		return canvas.iconScrollOffset -= value;
	}

	public static int setIconScrollOffset(GameCanvas canvas, int value) {
		canvas.iconScrollOffset = value;
		return value;
	}

	public static int addArrowOffset(GameCanvas canvas, int value) {
		return canvas.arrowOffset += value;
	}

	public static int getArrowDirection(GameCanvas canvas) {
		return canvas.arrowDirection;
	}

	/**
	 * Adds to the packed color; the start step 1052688 (0x101010) raises each channel by 16 at
	 * once while no channel carries.
	 */
	public static int addHighlightColor(GameCanvas canvas, int value) {
		return canvas.highlightColor += value;
	}

	public static int getHighlightColorStep(GameCanvas canvas) {
		return canvas.highlightColorStep;
	}

	public static int getArrowOffset(GameCanvas canvas) {
		return canvas.arrowOffset;
	}

	public static int setHighlightColorStep(GameCanvas canvas, int color) {
		canvas.highlightColorStep = color;
		return color;
	}

	public static int getMenuAnimBaseInterval() {
		return menuAnimBaseInterval;
	}

	public static int getArcadeState(GameCanvas canvas) {
		return canvas.arcadeState;
	}

	public static int getMenuAnimOpeningSpeed() {
		return menuAnimOpeningSpeed;
	}

	public static int getMenuAnimOpeningMinSpeed() {
		return menuAnimOpeningMinSpeed;
	}

	public static int addItemOffsetPx(GameCanvas canvas, int value) {
		return canvas.itemOffsetPx += value;
	}

	public static int setItemOffsetPx(GameCanvas canvas, int value) {
		canvas.itemOffsetPx = value;
		return value;
	}

	public static int getMenuAnimClosingSpeed() {
		return menuAnimClosingSpeed;
	}

	public static int subtractItemOffsetPx(GameCanvas canvas, int value) {
		return canvas.itemOffsetPx -= value;
	}

	public static int getDialogMode(GameCanvas canvas) {
		return canvas.dialogMode;
	}

	public static int addChoiceColor(GameCanvas canvas, int value) {
		return canvas.choiceColor += value;
	}

	public static int getChoiceColorTarget(GameCanvas canvas) {
		return canvas.choiceColorTarget;
	}

	public static int getChoiceColor(GameCanvas canvas) {
		return canvas.choiceColor;
	}

	public static int setChoiceColor(GameCanvas canvas, int color) {
		canvas.choiceColor = color;
		return color;
	}

	public static int setChoiceColorTarget(GameCanvas canvas, int color) {
		canvas.choiceColorTarget = color;
		return color;
	}

	public static int addChoiceArrowOffset(GameCanvas canvas, int value) {
		return canvas.choiceArrowOffset += value;
	}

	public static int getChoiceArrowLimit(GameCanvas canvas) {
		return canvas.choiceArrowLimit;
	}

	public static int getChoiceArrowOffset(GameCanvas canvas) {
		return canvas.choiceArrowOffset;
	}

	public static int setChoiceArrowOffset(GameCanvas canvas, int value) {
		canvas.choiceArrowOffset = value;
		return value;
	}

	public static int setChoiceArrowLimit(GameCanvas canvas, int value) {
		canvas.choiceArrowLimit = value;
		return value;
	}

	public static int getChoiceAnimPeriod() {
		return choiceAnimPeriod;
	}

	public static int getArcadeArrowMovementStep() {
		return arcadeArrowMovementStep;
	}

	public static int getArcadeArrowMovementSize() {
		return arcadeArrowMovementSize;
	}

	/**
	 * drawGame copies this value into the running stop's marker while sliderActive is set.
	 */
	public static int setSliderPosition(GameCanvas canvas, int value) {
		canvas.sliderPosition = value;
		return value;
	}
}
