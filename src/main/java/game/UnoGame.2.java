package game;

import Devices.DeviceState;
import GameUtil.GameScreen;
import GameUtil.InfoPanel;
import GameUtil.MenuList;
import GameUtil.TextInput;

// The game of UNO.
//
public final class UnoGame extends GameScreen {

	// Manager of the main menu (and of submenus)
	//
	public MenuList menu;
	public int languageIndex;
	public int menuChoice;

	// Text entry panel for names
	//
	public boolean cardPanelShown;
	public TextInput cardPanel;
	public TextInput bottomPanel;
	public byte currentCardIndex;

	// Multi-purpose selection panel
	//
	public int choiceMode;
	public Object lock = new Object();
	public InfoPanel overlay;
	public int subMenuChoice;
	public String appTitle;
	public String playerName = "";
	public String[] playerNames;
	public boolean guestNamed;
	public boolean[] keyStates;
	public byte[] cardStyles;
	public boolean busy;

	// Message dialog
	//
	String messageHeader;
	String headerText;
	String helpText;
	String detailText;
	public boolean dialogOpen;
	public boolean dialogActive;
	public InfoPanel dialog;
	public int dialogState;
	public boolean secondaryView;
	public int counter;

	// Score needed to end a match, chosen from the thresholds below
	//
	public int targetScore;
	public int scoreIndex;
	public int[] scoreThresholds = {100, 250, 500, 750, 1000, 2500, 5000};
	public int defaultValueIndex;

	// Focused field on the name entry screens
	//
	public byte cursorMode;
	public byte colorScheme;
	public boolean caseFlag;
	public byte nextCard;
	public byte savedCardStyle;
	public byte activeSeat;
	public int countdown;

	// User performance statistics
	//
	public int gamesPlayed;
	public int lossesTotal;
	public int bestScore;
	public int draws;
	public int playerWins;
	TextBundle textBundle;

	/**
	 * Two flags gate the move on: -5 sets keyReceived and -4 (only with timer 2 running) or any
	 * other key sets waitElapsed. applyChoice runs only when the second of the two arrives,
	 * whichever order they come in.
	 */
	private boolean handleMainKey(int keyCode) {
		switch (keyCode) {
			case -99:
				return false;
			case -6:
				return true;
			case -5:
				keyReceived = true;
				if (waitElapsed) {
					break;
				}
				return false;
			case -4:
				if (timerType == 2) {
					waitElapsed = true;
					stopTimer(2);
					if (keyReceived) {
						break;
					}
				}
				return false;
			case -3:
			case -2:
				return true;
			default:
				waitElapsed = true;
				if (keyReceived) {
					break;
				}
				return false;
		}
		return applyChoice();
	}

	private boolean applyChoice() {
		// If no options can be loaded, the game goes to state 2 when the device is not initialized
		// and to state 1 otherwise. With options loaded, a missing user name always sends it to
		// state 2.
		if (loadOptions()) {
			clearUnsavedName();
			if (playerNames[0] == null) {
				setState(2, false);
				return true;
			}
			switch (choiceMode) {
				case 0:
					guestNamed = true;
					playerNames[0] = TextBundle.defaultName;
					setState(5, false);
					break;
				case 1:
					guestNamed = false;
					setState(5, false);
					break;
				case 2:
					setState(2, false);
					break;
				default:
					break;
			}
		} else if (!DeviceState.initialized) {
			setState(2, false);
		} else {
			setState(1, false);
		}
		return true;
	}

	private boolean handleVibrateKey(int keyCode) {
		// Any other key returns false here, so the options are saved only for the yes and no keys.
		if (keyCode != -3 && keyCode != -2 && keyCode != 37 && keyCode != -1 && keyCode != -24) {
			return false;
		}
		switch (keyCode) {
			case -24:
			case -1:
				DeviceState.vibration = 1;
				break;
			// Opening the menu does not save, so vibration keeps its current value.
			case -3:
				openDynamicMenu();
				return true;
			case -2:
				DeviceState.vibration = 0;
				break;
			case 37:
				return true;
			default:
				break;
		}
		saveOptions(true);
		setState(2, false);
		return true;
	}

	private boolean handleModeKey(int keyCode) {
		if (menu.handleKey(keyCode) == -3) {
			return true;
		}
		switch (keyCode) {
			case -24:
			case -1:
				// Row 0 asks for a name only when none is stored. Any other row plays as a guest
				// under the default name.
				if (menu.getSelected() == 0) {
					guestNamed = false;
					if (playerNames[0] == null) {
						setState(3, false);
					} else {
						setState(4, false);
					}
				} else {
					guestNamed = true;
					playerNames[0] = TextBundle.defaultName;
					setState(4, false);
				}
				return true;
			case -3:
			case -2:
				openDynamicMenu();
				return true;
			case 37:
				return false;
			default:
				return false;
		}
	}

	private boolean handleNameEntry(int keyCode) {
		if (dialogOpen) {
			// While the dialog is open, keys other than confirm, back and the timer tick return
			// false, so they never reach the name panel.
			switch (keyCode) {
				case -24:
				case -3:
				case -2:
				case -1:
					dialogActive = false;
					dialogOpen = false;
					dialogState = 0;
					loadPlayerImage(0, 1);
					return true;
				case -4:
					if (timerType == 4) {
						dialogActive = false;
						dialogOpen = false;
						dialogState = 0;
						loadPlayerImage(0, 1);
						return true;
					}
					// A tick from another timer falls through to the -4 case below, which returns
					// false because timerType is not 4.
					break;
				default:
					return false;
			}
		}
		int result = -3;
		if (cardPanelShown) {
			result = cardPanel.handleKey(keyCode);
		}
		switch (keyCode) {
			case -24:
			case -1:
				if (!busy) {
					cardStyles[0] = currentCardIndex;
					boolean valid = true;
					int length;
					// Accepted names are 3 to 12 characters inclusive. For example, "Al" is
					// refused and "Alexandra" is taken. The card index was already stored above,
					// so it is kept even when the name is refused.
					if ((length = cardPanel.text.length()) >= 3 && length <= 12) {
						appTitle = cardPanel.text;
					} else {
						valid = false;
					}
					if (valid) {
						playerNames[0] = appTitle;
						playerName = appTitle;
						savePlayers();
						setState(4, false);
					} else {
						headerText = TextBundle.errorTitle;
						helpText = TextBundle.errorText;
						detailText = null;
						messageHeader = TextBundle.errorCaption;
						setCursorPosition(0, -1);
						dialog = null;
						dialogOpen = true;
						dialogActive = true;
						// The error dialog closes by itself on the timer-4 tick 2000 ms later, or
						// earlier on any confirm or back key.
						startTimer(4, 2000);
						vibrate(6, 1);
					}
					return true;
				}
				break;
			case -23:
				// -23 and -20 both move focus between field 0, the name panel, and field 2, the
				// card picker. The code leaves field 1 with neither one focused.
				if (cursorMode == 0) {
					cursorMode = 2;
					cardPanelShown = false;
					cardPanel.active = false;
				} else {
					cursorMode = 1;
					cardPanelShown = false;
					cardPanel.active = false;
					cursorMode = 0;
					cardPanelShown = true;
					cardPanel.active = true;
				}
				return true;
			case -22:
				if (cursorMode == 2) {
					// Card indices wrap around over 0 to 12, so there are 13 styles.
					if (currentCardIndex < 12) {
						currentCardIndex++;
					} else {
						currentCardIndex = 0;
					}
					loadCardImage(currentCardIndex);
				}
				return true;
			case -21:
				if (cursorMode == 2) {
					if (currentCardIndex > 0) {
						currentCardIndex--;
					} else {
						currentCardIndex = 12;
					}
					loadCardImage(currentCardIndex);
				}
				return true;
			case -20:
				if (cursorMode == 0) {
					cursorMode = 1;
					cardPanelShown = false;
					cardPanel.active = false;
					cursorMode = 2;
				} else {
					cursorMode = 0;
					cardPanelShown = true;
					cardPanel.active = true;
				}
				return true;
			case -4:
				if (timerType == 4 && dialogActive) {
					dialogActive = false;
					dialogOpen = false;
					loadPlayerImage(0, 1);
					return true;
				}
				return false;
			case -3:
			case -2:
				// Back leaves the screen only if the name panel did not use the key itself.
				if (result == -3) {
					setState(2, false);
				}
				break;
			case 34:
				return true;
			case 36:
				return true;
			case 37:
				return true;
			case 38:
				return true;
			case 40:
				return true;
			default:
				break;
		}
		if (result == -1) {
			return false;
		}
		return true;
	}

	private boolean handleSymbolEntry(int keyCode) {
		int result = -3;
		if (cardPanelShown) {
			result = cardPanel.handleKey(keyCode);
		}
		switch (keyCode) {
			case -24:
			case -1:
				// Confirm and back act only when the text panel did not consume the key (result
				// -3).
				if (result == -3) {
					int length;
					// Seat names are limited to 3 to 8 characters, shorter than the 12 allowed for
					// the user. A refused name moves focus back to the name panel instead of
					// leaving the screen.
					if ((length = cardPanel.text.length()) > 2 && length < 9) {
						playerNames[activeSeat] = cardPanel.text;
						keyStates[activeSeat] = caseFlag;
						cardStyles[activeSeat] = nextCard;
						savePlayers();
						setState(13, false);
					} else {
						colorScheme = 1;
						cardPanelShown = true;
						cardPanel.active = true;
					}
					return true;
				}
				break;
			case -23:
				// colorScheme cycles through 0, 1 and 2: 0 is the case toggle, 1 the name panel
				// and 2 the card picker. The panel is active only in field 1.
				if (colorScheme > 0) {
					colorScheme--;
				} else {
					colorScheme = 2;
				}
				if (colorScheme == 1) {
					cardPanelShown = true;
					cardPanel.active = true;
				} else {
					cardPanelShown = false;
					cardPanel.active = false;
				}
				return true;
			case -22:
				if (colorScheme == 0) {
					caseFlag = !caseFlag;
				}
				if (colorScheme == 2) {
					if (nextCard < 12) {
						nextCard++;
					} else {
						nextCard = 0;
					}
					loadCardImage(nextCard);
				}
				return true;
			case -21:
				if (colorScheme == 0) {
					caseFlag = !caseFlag;
				}
				if (colorScheme == 2) {
					if (nextCard > 0) {
						nextCard--;
					} else {
						nextCard = 12;
					}
					loadCardImage(nextCard);
				}
				return true;
			case -20:
				if (colorScheme < 2) {
					colorScheme++;
				} else {
					colorScheme = 0;
				}
				if (colorScheme == 1) {
					cardPanelShown = true;
					cardPanel.active = true;
				} else {
					cardPanelShown = false;
					cardPanel.active = false;
				}
				return true;
			case -3:
			case -2:
				if (result == -3) {
					setState(13, false);
				}
				break;
			case 34:
				return true;
			case 36:
				return true;
			case 37:
				return true;
			case 38:
				return true;
			case 40:
				return true;
			default:
				break;
		}
		if (result == -1) {
			return false;
		}
		return true;
	}

	private boolean handleColorKey(int keyCode) {
		switch (keyCode) {
			case -24:
			case -1:
				cardStyles[0] = nextCard;
				// savedCardStyle keeps the same value as cardStyles[0] after it is saved.
				savedCardStyle = cardStyles[0];
				savePlayers();
				setState(9, false);
				return true;
			case -22:
				if (nextCard < 12) {
					nextCard++;
				} else {
					nextCard = 0;
				}
				loadCardImage(nextCard);
				return true;
			case -21:
				if (nextCard > 0) {
					nextCard--;
				} else {
					nextCard = 12;
				}
				loadCardImage(nextCard);
				return true;
			case -3:
			case -2:
				setState(9, false);
				break;
			case 36:
				return false;
			case 37:
				return false;
			case 38:
				return false;
			default:
				break;
		}
		return true;
	}

	private boolean handleContinueKey(int keyCode) {
		switch (keyCode) {
			case -24:
			case -1:
				// Confirm keeps the current guest or named choice as mode 0 or 1. -2 picks mode 2.
				// Each path saves and moves to state 5.
				if (guestNamed) {
					choiceMode = 0;
					break;
				}
				choiceMode = 1;
				break;
			case -3:
				openDynamicMenu();
				return true;
			case -2:
				choiceMode = 2;
				break;
			case 37:
				return false;
			default:
				return false;
		}
		saveOptions(true);
		setState(5, false);
		return true;
	}

	private boolean handleSlotKey(int keyCode) {
		switch (keyCode) {
			case -24:
			case -1:
				setState(15, false);
				return true;
			case -3:
			case -2:
				setState(15, false);
				return true;
			case 33:
			case 34:
			case 35:
				// Keys 33 to 35 map to seats 1 to 3, so key 34 selects seat 2. Seat 0 is always
				// the user and cannot be edited here.
				activeSeat = (byte) (keyCode - 32);
				setState(14, false);
				return true;
			case 37:
				return false;
			default:
				return false;
		}
	}

	private boolean handleBetKey(int keyCode) {
		switch (keyCode) {
			case -24:
			case -1:
				saveOptions(true);
				setState(15, false);
				return true;
			case -22:
				// scoreIndex stays within 0 to 6, the bounds of scoreThresholds, and does not
				// wrap. For example, index 2 gives 500.
				if (scoreIndex < 6) {
					scoreIndex++;
					targetScore = scoreThresholds[scoreIndex];
				}
				return true;
			case -21:
				if (scoreIndex > 0) {
					scoreIndex--;
					targetScore = scoreThresholds[scoreIndex];
				}
				return true;
			case -3:
			case -2:
				// Back drops the unsaved choice and restores the default threshold. Only confirm
				// saves.
				scoreIndex = defaultValueIndex;
				targetScore = scoreThresholds[scoreIndex];
				setState(15, false);
				return true;
			case 36:
				return false;
			case 37:
				return false;
			case 38:
				return false;
			default:
				return false;
		}
	}

	private boolean handleMainMenuKey(int keyCode) {
		if (menu.handleKey(keyCode) == -3) {
			return true;
		}
		switch (keyCode) {
			case -24:
			case -1:
				menuChoice = menu.getSelected();
				switch (menuChoice) {
					case 0:
						setState(15, true);
						break;
					case 1:
						setState(17, true);
						break;
					case 2:
						setState(8, true);
						break;
					case 3:
						setState(9, true);
						break;
					case 4:
						setState(7, true);
						break;
					case 5:
						setState(10, true);
						break;
					case 6:
						// linkTarget is compared with the literal text "null". Only when it
						// differs does the static menu open; otherwise the game goes to state 27.
						if (!GameScreen.linkTarget.equals("null")) {
							openStaticMenu();
							break;
						}
						setState(27, true);
						break;
					case 7:
						openDynamicMenu();
						break;
					default:
						return false;
				}
				return true;
			case -4:
				// Each timer-2 tick counts down, and the timer stops once countdown reaches zero
				// or below.
				if (timerType == 2) {
					countdown--;
					if (countdown <= 0) {
						stopTimer(2);
					}
					return true;
				}
				break;
			case -3:
			case -2:
				openDynamicMenu();
				return true;
			case 37:
				return false;
			default:
				break;
		}
		return false;
	}

	private boolean handleLanguageKey(int keyCode) {
		if (menu.handleKey(keyCode) == -3) {
			return true;
		}
		switch (keyCode) {
			case -24:
			case -1:
				languageIndex = menu.getSelected();
				switch (languageIndex) {
					case 0:
						// English
						textBundle = new TextBundle("/bin/eng.bin");
						break;
					case 1:
						// French
						textBundle = new TextBundle("/bin/fre.bin");
						break;
					case 2:
						// Italian
						textBundle = new TextBundle("/bin/ita.bin");
						break;
					case 3:
						// German
						textBundle = new TextBundle("/bin/ger.bin");
						break;
					case 4:
						// Spanish
						textBundle = new TextBundle("/bin/spa.bin");
						break;
					case 5:
						// Portuguese
						textBundle = new TextBundle("/bin/por.bin");
						break;
					default:
						return false;
				}
				playerName = TextBundle.defaultName;
				setState(0, false);
				return true;
			case -4:
				if (timerType == 2) {
					if (countdown <= 0) {
						stopTimer(2);
					}
					return true;
				}
				break;
			case -3:
			case -2:
				openDynamicMenu();
				return true;
			case 37:
				return false;
			default:
				break;
		}
		return false;
	}

	private boolean handleInfoKey(int keyCode) {
		if (menu.handleKey(keyCode) == -3) {
			return true;
		}
		switch (keyCode) {
			case -24:
			case -1:
				setState(11, false);
				return true;
			case -3:
			case -2:
				setState(returnState, false);
				return true;
			case 37:
				return false;
			default:
				return false;
		}
	}

	private boolean handleOptionKey(int keyCode) {
		if (menu.handleKey(keyCode) == -3) {
			return true;
		}
		switch (keyCode) {
			case -24:
			case -1:
				subMenuChoice = menu.getSelected();
				switch (subMenuChoice) {
					case 0:
						secondaryView = false;
						setState(12, true);
						break;
					case 1:
						secondaryView = true;
						setState(12, true);
						break;
					case 2:
						setState(13, true);
						break;
					case 3:
						setState(16, true);
						break;
					default:
						return false;
				}
				return true;
			case -3:
			case -2:
				setState(5, false);
				return true;
			case 37:
				return false;
			default:
				return false;
		}
	}

	private boolean handleConfirmKey(int keyCode) {
		// The first confirm opens the dialog. A second confirm while it is open clears and saves
		// the statistics.
		if (dialogOpen) {
			switch (keyCode) {
				case -24:
				case -1:
					// Reset the statistics
					gamesPlayed = 0;
					lossesTotal = 0;
					bestScore = 0;
					draws = 0;
					playerWins = 0;
					savePlayers();
					dialogOpen = false;
					dialogState = 0;
					loadPlayerImage(12, 1);
					return true;
				case -3:
				case -2:
					dialogOpen = false;
					dialogState = 0;
					loadPlayerImage(12, 1);
					return true;
				case 37:
					return false;
				default:
					// Other keys fall through to the switch below and return false.
					break;
			}
		}
		switch (keyCode) {
			case -24:
			case -1:
				headerText = TextBundle.resetTitle;
				helpText = TextBundle.resetText;
				detailText = TextBundle.resetDetail;
				messageHeader = TextBundle.resetCaption;
				setCursorPosition(3, 4);
				dialog = null;
				dialogOpen = true;
				return true;
			case -3:
			case -2:
				setState(returnState, false);
				return true;
			case 37:
				return false;
			default:
				return false;
		}
	}

	private boolean handleLoadKey(int keyCode) {
		// The key is handled first, so row and value describe the menu after this key. Both are
		// read even when the key changed nothing.
		int result = menu.handleKey(keyCode);
		int row = menu.getSelected();
		int valueIndex = menu.getValueIndex(row);
		int value = menu.values[valueIndex];
		switch (result) {
			// -5 and -4 mean the row's value changed. It takes effect at once, before the options
			// are saved.
			case -5:
			case -4:
				switch (row) {
					case 0:
						DeviceState.vibration = value;
						DeviceState.applyVibration();
						// A short vibration previews the new setting, but only when vibration is
						// on.
						if (DeviceState.vibration > 0) {
							vibrate(12, 1);
						}
						break;
					case 1:
						if (value == 0) {
							((DeviceState) this).soundEnabled = false;
							break;
						}
						((DeviceState) this).soundEnabled = true;
						((DeviceState) this).startSound();
						break;
					case 2:
						levelSetting = value;
						break;
					case 3:
						this.choiceMode = value;
						break;
					default:
						break;
				}
				return true;
			case -3:
				return true;
			default:
				switch (keyCode) {
					case -24:
					case -1:
						if (this.choiceMode == 0) {
							guestNamed = true;
							playerNames[0] = TextBundle.defaultName;
						} else if (this.choiceMode == 1) {
							// Mode 1 is treated as guest when the stored name is still the default
							// name.
							if (playerName.equals(TextBundle.defaultName)) {
								this.choiceMode = 1;
								guestNamed = true;
								playerNames[0] = TextBundle.defaultName;
							} else {
								guestNamed = false;
								playerNames[0] = playerName;
							}
						}
						// Stored players are loaded only for a named user.
						if (!guestNamed) {
							loadPlayers();
						}
						saveOptions(true);
						if (menu.getSelected() == 4) {
							setState(23, false);
							return true;
						}
						break;
					case -3:
					case -2:
						// Back reloads the stored options instead of saving the values applied
						// while browsing.
						loadOptions();
						break;
					case 37:
						return false;
					default:
						return false;
				}
				setState(returnState, false);
				return true;
		}
	}

	private boolean handleBackKey(int keyCode) {
		switch (keyCode) {
			case -3:
			case -2:
				setState(returnState, false);
				return true;
			default:
				return false;
		}
	}

	private boolean handleExitKey(int keyCode) {
		// The overlay gets the key first. -3 means it consumed the key.
		if (overlay.handleKey(keyCode) == -3) {
			return true;
		}
		switch (keyCode) {
			case -3:
			case -2:
				setState(7, false);
				return true;
			default:
				return false;
		}
	}
}
