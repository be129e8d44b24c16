package game;

import Devices.DeviceCanvas;
import GameUtil.GameCanvas;
import GameUtil.MenuList;
import GameUtil.Panel;
import GameUtil.Popup;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class UnoGame extends GameCanvas {

	private static Runtime runtime = Runtime.getRuntime();
	private static long[] memorySamples;

	public MenuList menu; // menu object
	public Popup overlay;

	public int screenIndex;
	public int option;
	public boolean gameOver;
	public boolean busy;
	public boolean repaintNeeded;
	public boolean aiEnabled;
	public boolean cardPanelShown;

	public String labelText; // text set by setLabel
	public int menuSelection = 0;
	public int menuChoice;
	public int targetScore;
	public int difficulty; // index in scoreThresholds
	public int[] scoreThresholds = { 100, 250, 500, 750, 1000, 2500, 5000 };
	public int timer;

	public int choiceMode;
	public byte cursorMode;
	public byte colorScheme;
	public int playerWins, lossesTotal, bestScore, gamesPlayed, draws, seat1Wins,
			maxStreak, minStreak;
	public byte activePlayer; // index of current player
	public boolean gameEnded;
	public boolean roundEnded;
	public boolean challengeAllowed;
	public boolean aiActive;
	public boolean animating;

	public boolean caseFlag;

	public RecordStore playerStore;
	public RecordStore settingsStore;

	public String playerName = ""; // player name as read from the record store
	public String lastName;
	public boolean guestNamed; // true if the player plays under the default name
	public byte humanColor;
	public byte currentCardIndex;
	public byte nextCard;
	public boolean[] keyStates;
	public int activeCount;
	public byte[] cardStyles; // card style index of each player
	public int[] playerLevels;

	public int cardCount;

	public Image backgroundImage;
	public Image faceImage;

	public Image blankCard;
	public Image backImage;
	public Image buttonImage;
	public Image cardTile;
	public Image deckImage;
	public Image arrowImage;

	public PlayerSlot[] players;

	public String[] playerNames;

	public Image[] buildImages;

	public Panel cardPanel; // display panel

	public Panel bottomPanel;

	public int lastSlot;

	public Object lock = new Object();

	TextBundle textBundle;

	private void paintOptions() {

		drawBackground();

		// colorScheme picks the highlighted row: 1 is the card panel, 0 the toggle box and its
		// arrows, 2 the card-style box.
		if (colorScheme == 1) {
			cardPanel.fillColor = 0xffaaaaaa;
			cardPanel.borderColor = 0xffffff00;
		} else {
			cardPanel.fillColor = 0xffcccccc;
			cardPanel.borderColor = 0xff000000;
		}

		// draw the box
		if (cardPanel != null) {
			cardPanel.paint(super.graphics);
		}

		// add title
		super.textRenderer.drawText(super.graphics, super.fonts[3], TextBundle.optionsTitle, 120, 50,
				65536, 0xffffffff);

		if (colorScheme == 0) {
			super.graphics.setColor(0xffaaaaaa);
		} else {
			super.graphics.setColor(0xffcccccc);
		}
		super.graphics.fillRect(70, 70, 100, 16);
		if (colorScheme == 0) {
			super.graphics.setColor(0xffffff00);
		} else {
			super.graphics.setColor(0xff000000);
		}
		super.graphics.drawRect(70, 70, 100, 16);

		// add text
		if (caseFlag) {
			super.textRenderer.drawText(super.graphics, super.fonts[1], TextBundle.toggleOnText, 120,
					71, 65536, 0xff000000);
		} else {
			super.textRenderer.drawText(super.graphics, super.fonts[1],
					TextBundle.toggleOffText, 120, 71, 65536,
					0xff000000);
		}

		if (colorScheme == 0) {
			GameCanvas.drawRegion(super.graphics, faceImage, 75, 84, 5, 10, 0, 65, 72, 20);
			GameCanvas.drawRegion(super.graphics, faceImage, 69, 84, 5, 10, 0, 171, 72, 20);
		}

		// add title
		super.textRenderer.drawText(super.graphics, super.fonts[3], TextBundle.optionsSubtitle, 120, 100,
				65536, 0xffffffff);

		super.textRenderer.drawText(super.graphics, super.fonts[3], TextBundle.cardStyleTitle, 120, 150,
				65536, 0xffffffff);

		if (colorScheme == 2) {
			super.graphics.setColor(0xffaaaaaa);
		} else {
			super.graphics.setColor(0xffcccccc);
		}
		super.graphics.fillRect(90, 170, 60, 77);
		if (colorScheme == 2) {
			super.graphics.setColor(0xffffff00);
		} else {
			super.graphics.setColor(0xff000000);
		}
		super.graphics.drawRect(90, 170, 60, 77);

		if (colorScheme == 2) {
			GameCanvas.drawRegion(super.graphics, faceImage, 75, 84, 5, 10, 0, 85, 200, 20);
			GameCanvas.drawRegion(super.graphics, faceImage, 69, 84, 5, 10, 0, 151, 200, 20);
		}

		// With no built card image, the blank card is shown in the same place.
		if (buildImages[0] != null) {
			// show card
			GameCanvas.drawRegion(super.graphics, buildImages[0], 0, 0, 65, 75, 0, 88, 171, 20);
		} else if (blankCard != null) {
			GameCanvas.drawRegion(super.graphics, blankCard, 0, 0, 65, 75, 0, 88, 171, 20);
		}

		drawButtons();
	}

	private void paintPlayerSlot() {

		drawBackground();

		// add title
		super.textRenderer.drawText(super.graphics, super.fonts[3], TextBundle.slotTitle, 120, 65,
				65536, 0xffffffff);

		super.graphics.translate(0, 30);

		// slot box
		super.graphics.setColor(0xffaaaaaa);
		super.graphics.fillRect(91, 87, 60, 77);
		super.graphics.setColor(0xffffff00);
		super.graphics.drawRect(91, 87, 60, 77);

		// arrows
		GameCanvas.drawRegion(super.graphics, faceImage, 75, 84, 5, 10, 0, 86, 120, 20);
		GameCanvas.drawRegion(super.graphics, faceImage, 69, 84, 5, 10, 0, 152, 120, 20);

		// nextCard indexes cardDescriptions, so it must stay within its rows.
		if (buildImages[0] != null) {
			// card
			GameCanvas.drawRegion(super.graphics, buildImages[0], 0, 0, 65, 75, 0, 89, 88, 20);

			// text lines
			super.textRenderer.drawText(super.graphics, super.fonts[3], TextBundle.cardDescriptions[nextCard][0], 120,
					195, 65536, 0xFFFFFFFF);
			super.textRenderer.drawText(super.graphics, super.fonts[3], TextBundle.cardDescriptions[nextCard][1], 120,
					210, 65536, 0xFFFFFFFF);
		} else if (blankCard != null) {
			// card
			GameCanvas.drawRegion(super.graphics, blankCard, 0, 0, 65, 75, 0, 89, 88, 20);

			// draw text lines
			super.textRenderer.drawText(super.graphics, super.fonts[3], TextBundle.cardDescriptions[0][0], 120,
					195, 65536, 0xFFFFFFFF);
			super.textRenderer.drawText(super.graphics, super.fonts[3], TextBundle.cardDescriptions[0][1], 120,
					210, 65536, 0xFFFFFFFF);
		}

		// Undo the 30-pixel shift so drawButtons is not offset.
		super.graphics.translate(0, -30);
		drawButtons();

	}

	private void paintBet() {
		drawBackground();
		drawCardBacks();

		// add text lines
		super.graphics.translate(0, 18);
		super.textRenderer.drawText(super.graphics, super.fonts[3], TextBundle.targetTitle, 120, 50,
				65536, 0xffffffff);
		super.textRenderer.drawText(super.graphics, super.fonts[3], TextBundle.targetPrompt, 120, 69,
				65536, 0xffffffff);
		super.textRenderer.drawText(super.graphics, super.fonts[3], TextBundle.targetHint, 120, 80,
				65536, 0xffffffff);
		// Each translate is undone before the next block and before drawButtons, so buttons are
		// drawn in screen coordinates.
		super.graphics.translate(0, -18);

		super.graphics.translate(0, 65);
		super.graphics.setColor(0xff0080ff);
		super.graphics.fillRect(90, 90, 60, 20);
		super.graphics.setColor(0xff000000);
		super.graphics.drawRect(90, 90, 60, 20);

		super.textRenderer.drawText(super.graphics, super.fonts[3], Integer.toString(targetScore), 120, 92,
				65536, 0xffffffff);

		// arrows
		if (difficulty > 0) {
			GameCanvas.drawRegion(super.graphics, faceImage, 75, 84, 5, 10, 0, 85, 95, 20);
		}
		// 6 is the last index of the seven scoreThresholds, so each arrow appears only when
		// difficulty can still move in that direction.
		if (difficulty < 6) {
			GameCanvas.drawRegion(super.graphics, faceImage, 69, 84, 5, 10, 0, 151, 95, 20);
		}

		super.graphics.translate(0, -65);

		drawButtons();
	}

	private void paintPlayerPicker() {
		drawBackground();

		// add title
		cardPanel.fillColor = 0xffcccccc;
		cardPanel.borderColor = 0xff000000;
		super.textRenderer.drawText(super.graphics, super.fonts[3], TextBundle.pickerTitle, 120, 50,
				65536, 0xffffffff);

		// highlight the box
		if (cursorMode == 0) {
			cardPanel.fillColor = 0xffaaaaaa;
			cardPanel.borderColor = 0xffffff00;
		}

		// draw the box
		if (cardPanel != null) {
			cardPanel.paint(super.graphics);
		}

		super.textRenderer.drawText(super.graphics, super.fonts[3], TextBundle.pickerCardTitle, 120, 118,
				65536, 0xffffffff);
		if (cursorMode == 2) {
			super.graphics.setColor(0xffaaaaaa);
		} else {
			super.graphics.setColor(0xffcccccc);
		}

		super.graphics.fillRect(90, 138, 60, 77);

		if (cursorMode == 2) {
			super.graphics.setColor(0xffffff00);
		} else {
			super.graphics.setColor(0xff000000);
		}

		super.graphics.drawRect(90, 138, 60, 77);

		if (cursorMode == 2) {
			GameCanvas.drawRegion(super.graphics, faceImage, 75, 84, 5, 10, 0, 85, 170, 20);
			GameCanvas.drawRegion(super.graphics, faceImage, 69, 84, 5, 10, 0, 151, 170, 20);
		}

		// draw card
		if (buildImages[0] != null) {
			GameCanvas.drawRegion(super.graphics, buildImages[0], 0, 0, 58, 75, 0, 91, 139, 20);

			super.textRenderer.drawText(super.graphics, super.fonts[3],
					TextBundle.cardDescriptions[currentCardIndex][0], 120, 220,
					65536, 0xFFFFFFFF);
			super.textRenderer.drawText(super.graphics, super.fonts[3],
					TextBundle.cardDescriptions[currentCardIndex][1], 120, 235,
					65536, 0xFFFFFFFF);
		} else if (blankCard != null) {
			GameCanvas.drawRegion(super.graphics, blankCard, 0, 0, 58, 75, 0, 91, 139, 20);

			// draw text lines
			super.textRenderer.drawText(super.graphics, super.fonts[3], TextBundle.cardDescriptions[0][0], 120,
					220, 65536, 0xFFFFFFFF);
			super.textRenderer.drawText(super.graphics, super.fonts[3], TextBundle.cardDescriptions[0][1], 120,
					235, 65536, 0xFFFFFFFF);
		}

		drawButtons();
	}

	private void paintPlayerName() {
		String str;

		drawBackground();
		drawCardBacks();

		// add some text
		super.textRenderer.drawText(super.graphics, super.fonts[3], TextBundle.namePrompt, 120, 80,
				65536, 0xffffffff);

		// Guests see the default name instead of the stored first name.
		if (guestNamed) {
			// default name
			str = TextBundle.guestName;
		} else {
			str = displayName(playerNames[0]);
		}

		str = new StringBuffer().append(str).append(TextBundle.nameSuffix)
				.toString();
		super.textRenderer.drawText(super.graphics, super.fonts[3], str, 120, 100,
				65536, 0xffffffff);
		drawButtons();
	}

	private void paintPickPlayers() {
		String str;

		System.out.println("PaintPickPlayers--PaintPickPlayers");
		drawBackground();
		drawButtons();

		// first player
		super.textRenderer.drawText(super.graphics, super.fonts[3], displayName(playerNames[0]), 17, 64,
				0, 0xffffffff);
		if (buildImages[0] != null) {
			// Thumbnails are 29x37 at x 208, stepping 40 pixels down per seat: y 52, 92, 132, 172.
			GameCanvas.drawRegion(super.graphics, buildImages[0], 0, 0, 29, 37, 0, 208, 52, 20);
		}

		// second player, prefixed when not active
		super.textRenderer.drawText(super.graphics, super.fonts[3], TextBundle.seatTwoLabel, 4, 104,
				0, 0xffffffff);
		// The first seat is always shown plainly; seats 1 to 3 get inactivePrefix when their key
		// state is off.
		if (keyStates[1]) {
			str = playerNames[1];
		} else {
			str = new StringBuffer().append(TextBundle.inactivePrefix).append(playerNames[1])
					.toString();
		}
		super.textRenderer.drawText(super.graphics, super.fonts[3], str, 17, 104,
				0, 0xffffffff);
		if (buildImages[1] != null) {
			GameCanvas.drawRegion(super.graphics, buildImages[1], 0, 0, 29, 37, 0, 208, 92, 20);
		}

		// third player
		super.textRenderer.drawText(super.graphics, super.fonts[3], TextBundle.seatThreeLabel, 4, 144,
				0, 0xffffffff);
		if (keyStates[2]) {
			str = playerNames[2];
		} else {
			str = new StringBuffer().append(TextBundle.inactivePrefix).append(playerNames[2])
					.toString();
		}
		super.textRenderer.drawText(super.graphics, super.fonts[3], str, 17, 144,
				0, 0xffffffff);
		if (buildImages[2] != null) {
			GameCanvas.drawRegion(super.graphics, buildImages[2], 0, 0, 29, 37, 0, 208, 132, 20);
		}

		// fourth player
		super.textRenderer.drawText(super.graphics, super.fonts[3], TextBundle.seatFourLabel, 4, 184,
				0, 0xffffffff);
		if (keyStates[3]) {
			str = playerNames[3];
		} else {
			str = new StringBuffer().append(TextBundle.inactivePrefix).append(playerNames[3])
					.toString();
		}
		super.textRenderer.drawText(super.graphics, super.fonts[3], str, 17, 184,
				0, 0xffffffff);
		if (buildImages[3] != null) {
			GameCanvas.drawRegion(super.graphics, buildImages[3], 0, 0, 29, 37, 0, 208, 172, 20);
		}

		// hint lines
		super.textRenderer.drawText(super.graphics, super.fonts[3], TextBundle.pickHint, 120, 215,
				65536, 0xffffffff);
		super.textRenderer.drawText(super.graphics, super.fonts[3], TextBundle.pickFooter, 120, 232,
				65536, 0xffffffff);
	}

	private void clearUnsavedName() {
		// A successful load replaces all names, styles and counters with the stored ones; only a
		// failed load clears the first name.
		if (!loadPlayers()) {
			playerNames[0] = null;
		}
	}

	/**
	 * Load options from the record store.
	 */
	private boolean loadOptions() {
		// Defaults are set first, so a missing or unreadable store still leaves known values.
		DeviceCanvas.optionLevel = 0;
		((DeviceCanvas) this).optionFlag = false;
		super.menuSetting = 0;
		choiceMode = 2;

		try {
			// Opening with false throws when the store does not exist yet; that ends up as a false
			// return.
			settingsStore = RecordStore.openRecordStore("SaveOptions", false);
			byte[] buf = settingsStore.getRecord(1);
			// The store is closed before parsing, so a malformed record cannot leave it open.
			settingsStore.closeRecordStore();

			DataInputStream dis;
			dis = new DataInputStream(new ByteArrayInputStream(buf, 0,
					buf.length));
			// The read order must match the write order in saveOptions: byte, boolean, byte, byte,
			// difficulty byte, level byte.
			DeviceCanvas.optionLevel = dis.readByte();
			((DeviceCanvas) this).optionFlag = dis.readBoolean();
			super.menuSetting = dis.readByte();
			choiceMode = dis.readByte();
			difficulty = dis.readByte();
			// A stored difficulty outside 0..6 throws here and the method returns false, but the
			// fields read before it keep their loaded values.
			targetScore = scoreThresholds[difficulty];
			playerLevels[0] = dis.readByte();

			dis.close();
			return true;
		} catch (Exception e) {
		}

		return false;
	}

	/**
	 * Save options.
	 * 
	 * @param local
	 *            if true the options are saved even when the player is a
	 *            guest.
	 */
	private boolean saveOptions(boolean local) {
		// Guests save nothing unless the caller passes local as true.
		if (!local) {
			if (guestNamed) {
				return false;
			}
		}

		try {
			settingsStore = RecordStore.openRecordStore("SaveOptions", true);

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);

			dos.writeByte(DeviceCanvas.optionLevel);
			dos.writeBoolean(((DeviceCanvas) this).optionFlag);
			dos.writeByte(super.menuSetting);
			dos.writeByte(choiceMode);
			dos.writeByte(difficulty);
			dos.writeByte(playerLevels[0]);
			dos.close();

			byte[] buf = baos.toByteArray();

			// save data into the first record in the recordstore
			if (settingsStore.getNumRecords() == 0) {
				settingsStore.addRecord(buf, 0, buf.length);
			} else {
				settingsStore.setRecord(1, buf, 0, buf.length);
			}

			settingsStore.closeRecordStore();

			return true;
		} catch (Exception e) {
		}

		// Reached only after a failure; the store may be closed already or never opened, so this
		// close is allowed to throw.
		try {
			settingsStore.closeRecordStore();
		} catch (Exception e) {
		}

		return false;
	}

	/**
	 * Load player from local store.
	 */
	private boolean loadPlayers() {
		try {
			playerStore = RecordStore.openRecordStore("SavePlayer", false);
			byte[] buf = playerStore.getRecord(1);
			playerStore.closeRecordStore();

			DataInputStream dis;
			dis = new DataInputStream(new ByteArrayInputStream(buf, 0,
					buf.length));
			playerNames[0] = dis.readUTF();
			// playerName keeps the raw stored text, including emptyName, before the first seat is
			// mapped back to null.
			playerName = playerNames[0];
			if (playerNames[0].equals(TextBundle.emptyName)) {
				playerNames[0] = null;
			}

			cardStyles[0] = dis.readByte();
			humanColor = cardStyles[0];

			// Seats 1 to 3 repeat the name, style pair; the eight counters that follow must stay
			// in the same order as savePlayers writes them.
			for (int i = 1; i < 4; i++) {
				playerNames[i] = dis.readUTF();
				cardStyles[i] = dis.readByte();
			}

			playerWins = dis.readInt();
			lossesTotal = dis.readInt();
			bestScore = dis.readInt();
			gamesPlayed = dis.readInt();
			draws = dis.readInt();
			seat1Wins = dis.readInt();
			maxStreak = dis.readInt();
			minStreak = dis.readInt();

			dis.close();
			return true;
		} catch (Exception e) {
		}

		return false;
	}

	/**
	 * Save player names and card types.
	 */
	private boolean savePlayers() {
		if (guestNamed) {
			return false;
		}

		try {
			playerStore = RecordStore.openRecordStore("SavePlayer", true);

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);

			// writeUTF cannot take null, so an unset first name is stored as emptyName and turned
			// back into null on load.
			dos.writeUTF((playerNames[0] == null) ? TextBundle.emptyName
					: playerNames[0]);
			dos.writeByte(cardStyles[0]);

			for (int i = 1; i < 4; i++) {
				dos.writeUTF(playerNames[i]);
				dos.writeByte(cardStyles[i]);
			}

			dos.writeInt(playerWins);
			dos.writeInt(lossesTotal);
			dos.writeInt(bestScore);
			dos.writeInt(gamesPlayed);
			dos.writeInt(draws);
			dos.writeInt(seat1Wins);
			dos.writeInt(maxStreak);
			dos.writeInt(minStreak);
			dos.close();

			byte[] buf = baos.toByteArray();

			// save data into the first record in the record store
			if (playerStore.getNumRecords() == 0) {
				playerStore.addRecord(buf, 0, buf.length);
			} else {
				playerStore.setRecord(1, buf, 0, buf.length);
			}

			playerStore.closeRecordStore();
			return true;
		} catch (Exception e) {
		}

		try {
			playerStore.closeRecordStore();
		} catch (Exception e) {
		}

		return false;
	}

	/**
	 * Build the menu; the first item is only added when the device supports
	 * that option.
	 */
	private void initMenu() {

		menu = null;
		String[][] MENU_AVAILABLE_LABELS = { TextBundle.toggleMenuItem, TextBundle.middleMenuItem, TextBundle.lastMenuItem };

		// create building buffers
		String[][] labels = new String[4][];
		int[] indices = new int[4];

		// keep index of active items
		int count = 0;

		// indices keep the item ids fixed at 0 to 3, whether or not the optional item is shown;
		// indexOf looks items up by these ids.
		if (DeviceCanvas.optionSupported) {
			labels[count] = TextBundle.firstMenuItem;
			indices[count] = 0;
			count++;
		}

		labels[count] = MENU_AVAILABLE_LABELS[0];
		indices[count] = 1;
		count++;

		labels[count] = MENU_AVAILABLE_LABELS[1];
		indices[count] = 2;
		count++;

		labels[count] = MENU_AVAILABLE_LABELS[2];
		indices[count] = 3;
		count++;

		menu = new MenuList(
				count, labels, // active items text
				indices, // item indexes
				super.fonts[3], super.textRenderer,
				30,
				98, // dim
				180,
				180,
				true,
				1,
				-1,
				0xff969696, 0xff000000); // back color, border color
		menu.setHighlight(true, 0xffffff00); // yellow for the focused item
		menu.mode = 3;
		// show the current settings of the option items
		int menu_index;

		menu_index = menu.indexOf(0);

		// The index from indexOf(0) is used only when the optional item exists.
		if (DeviceCanvas.optionSupported)
			menu.values[menu_index] = DeviceCanvas.optionLevel;

		menu_index = menu.indexOf(1);
		menu.values[menu_index] = super.menuSetting;

		animating = false;

	}

	/**
	 * Initialize a game.
	 */
	private void startGame() {
		System.gc();
		// Free memory is sampled right after a collection, so it does not count garbage left by
		// earlier screens.
		memorySamples[2] = runtime.freeMemory();

		try {

			// remove any cards displayed
			clearCardImages();
			System.gc();

			clearInput();

			initMenu();

			repaintNeeded = true;

			// no active player chosen yet
			activePlayer = -1;

			int count = 0;

			// The first seat whose key state is set becomes the starting player. If none is set,
			// activePlayer and lastSlot stay at -1.
			for (int i = 0; i < 4; i++) {
				PlayerSlot player = players[i];
				player.setup(1, displayName(playerNames[i]), cardStyles[i],
						keyStates[i]);

				if (keyStates[i]) {
					count++;
					// the first active player starts
					if (activePlayer < 0) {
						activePlayer = (byte) i;
						updateSlotOrder();
					}
				}
			}

			aiActive = false;

			// AI play is enabled only when more than one seat is active.
			if (count > 1) {
				aiEnabled = true;
			} else {
				aiEnabled = false;
			}

			lastSlot = activePlayer;
			activeCount = count;

			gameEnded = false;
			roundEnded = false;

			cardCount = 0;

			busy = false;

			resetRound();

			applyState(-1, -1);

			((GameCanvas) this).prepareScreen();
			gameOver = true;
			beginPlay();

		} // ignore any exceptions here
		catch (Throwable t) {
		}

		System.gc();
	}

	private void resetGame() {
		try {

			// remove any cards displayed
			clearCardImages();

			System.gc();

			// get rid of the menu
			menu = null;
			clearSkip();

			((GameCanvas) this).clearState(2);
			((GameCanvas) this).clearState(4);

			aiEnabled = false;
			busy = false;

			clearInput();

		} // ignore any exceptions here
		catch (Throwable t) {
		}

		System.gc();

		// Sampled after the final collection, for comparison with the sample taken in startGame.
		memorySamples[4] = runtime.freeMemory();
	}

	private void setLabel(int type) {
		switch (type) {
		case 0:
			// Without a text bundle, labels come from the row of menuLabels for the selected menu
			// item, which needs menu to be set; types 0, 2, 3 and 4 use columns 0, 1, 6 and 7.
			if (textBundle != null) {
				labelText = TextBundle.stateLabel0;
			} else {
				labelText = menuLabels[menu.getSelected()][0];
			}
			break;

		case 1:
			labelText = TextBundle.stateLabel1;
			break;

		case 2:
			if (textBundle != null) {
				labelText = TextBundle.stateLabel2;
			} else {

				labelText = menuLabels[menu.getSelected()][1];
			}
			break;

		case 3:
			if (textBundle != null) {
				labelText = TextBundle.stateLabel3;
			} else {
				labelText = menuLabels[menu.getSelected()][6];
			}
			break;

		case 4:
			if (textBundle != null) {
				labelText = TextBundle.stateLabel4;
			} else {
				labelText = menuLabels[menu.getSelected()][7];
			}
			break;

		case 5:
			labelText = TextBundle.stateLabel5;
			break;

		case 6:
			labelText = TextBundle.stateLabel6;
			break;

		case 7:
			labelText = TextBundle.stateLabel7;
			break;

		case 8:
			labelText = TextBundle.stateLabel8;
			break;

		case 9:
			labelText = TextBundle.stateLabel9;
			break;

		case 10:
			labelText = TextBundle.stateLabel10;
			break;

		case 11:
			labelText = TextBundle.stateLabel11;
			break;

		case 12:
			labelText = TextBundle.stateLabel12;
			break;

		case 13:

			// Type 13 gives a single space rather than an empty label.
			labelText = " ";

			break;

		default:
			// Any type outside 0..13 shows this marker text.
			labelText = "OOPS";
		}
	}
	private void paintBackground() {
		// tile the background strip across the screen
		for (int i = 0; i < 240; i += 8) {
			// The last argument here is Graphics.TOP | Graphics.LEFT, which is 20, the same value
			// passed as a number elsewhere.
			GameCanvas.drawRegion(super.graphics, backgroundImage,
					0, 0, 8, 320,
					0, i, 0, Graphics.TOP | Graphics.LEFT);
		}

		GameCanvas.drawRegion(super.graphics, faceImage, 0, 68, 50, 12, 0, 8, 150, 20);
		GameCanvas.drawRegion(super.graphics, faceImage, 0, 0, 36, 27, 0, 195, 147, 20);
		GameCanvas.drawRegion(super.graphics, faceImage, 81, 0, 29, 52, 0, 211, 213, 20);

		super.graphics.drawImage(backgroundImage, 0, 0, 20);
		
		// Anchor 17 is Graphics.TOP | Graphics.HCENTER, so the x values are centers.
		super.graphics.drawImage(deckImage, 33, 153, 17);
		super.graphics.drawImage(arrowImage, 213, 152, 17);
		super.graphics.drawImage(buttonImage, 226, 233, 17);
		super.graphics.drawImage(cardTile, 226, 257, 17);
	}
}
