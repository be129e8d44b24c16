package game;

import Builds.CardTable;
import GameUtil.GameCanvas;
import GameUtil.Widget;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Paints a four-seat card table. Seats are indexed 0 to 3, and localSeat is the seat shown at the
 * bottom. Layout positions come from CardTable arrays: index 0 to 2 for opponents and index 3 for
 * the local seat.
 */
public final class UnoGame extends GameCanvas {

    // ---- Game state ----
    public Widget widget;
    public int counter;
    public RecordStore primaryStore;
    public RecordStore secondaryStore;
    public String[] names;
    public String[] seatNames;
    public String[] resultNames = new String[4];
    public boolean hideSoftKeys;
    public Image tableImage;
    public Image[] avatars;
    public int[] avatarFrameIndex;
    public Image uiSprites;
    public Image defaultAvatar;
    public Image cardFaces;
    public Image cardFrames;
    public Image dialogImage;
    public Image markerSprites;
    public Image[] highlightFrames = new Image[13];
    public PlayerSlot[] players;
    public int activeSeat;
    public boolean warningVisible;
    public byte deckFocus;
    public int cardsDealt;
    public int topCard;
    public byte[] lastAction = {0, 0};
    public byte direction;
    public boolean handHidden;
    public boolean showImageDialog;
    public boolean showFourCards;
    public boolean showInfo;
    public boolean showTwoCards;
    public boolean showResults;
    public boolean showPlayerMessage;
    public boolean showWidget;
    public boolean showTextPage;
    public boolean showPlayerNotice;
    public boolean showCardNotice;
    public boolean showConfirm;
    public boolean showMeter;
    public int meterLevel;
    public int meterStyle;
    public StringBuffer textBuffer;
    public boolean showMarker;
    public byte markerSeat;
    public byte markerType;
    public int messagePlayer;
    public int messageValue;
    public byte cardValue;
    public int handCursor;
    public int cursorPlayable;
    public byte localSeat;
    public int plateMode;
    public int gamePhase;
    public int pointerX;
    public int pointerY;
    public boolean showPointer;
    public byte[] dialogCards;
    public boolean showOwnerName;
    private static Runtime runtime = Runtime.getRuntime();
    private static long[] memorySamples;
    boolean pauseDialog = false;
    boolean pauseDialogShown = false;

    /**
     * Paints one full frame. Soft key ids are collected during the pass and applied once at the
     * end, so the last dialog to assign them wins. Nothing is drawn while tableImage is null.
     * memorySamples must hold at least four entries, because slot 3 receives a free-memory sample
     * after a collection on every frame.
     */
    private void paintGame() {
        int leftSoftKey = -1;
        int rightSoftKey = -1;
        System.gc();
        memorySamples[3] = runtime.freeMemory();
        if (tableImage == null) {
            return;
        }
        // Any exception abandons the rest of the frame, including the soft key update, and returns
        // quietly.
        try {
            paintBackground();
            // The draw-pile highlight box is drawn inside its own balanced translate pair, so
            // later offsets are unaffected.
            if (deckFocus == 1) {
                graphics.translate(0, 20);
                graphics.setColor(-256);
                graphics.drawRect(194, 126, 36, 27);
                graphics.translate(0, -20);
            }
            // The opponents are drawn 10 px lower. The matching -10 follows the opponent loop, and
            // every translate here must stay paired because the graphics origin is shared with
            // everything painted after it.
            graphics.translate(0, 10);
            // the three opponents, in turn order after the local seat
            for (int slot = 0; slot < 3; slot++) {
                // This maps a screen slot to a seat, wrapping with & 3. For example, with
                // localSeat 2, slots 0, 1 and 2 show seats 3, 0 and 1.
                int seat = (slot + localSeat + 1) & 3;
                // Empty seats and seats whose state is not above 0 are skipped entirely.
                if (players[seat] != null && players[seat].state > 0) {
                    fonts[0].color = -1;
                    int avatarX = CardTable.avatarX[slot];
                    int avatarY = CardTable.avatarY[slot];
                    // The turn highlight is drawn before the avatar so the portrait sits on top. A
                    // seat without its own avatar falls back to highlight frame 0.
                    if (avatars[seat] != null) {
                        if (activeSeat == seat) {
                            GameCanvas.drawRegion(graphics, highlightFrames[avatarFrameIndex[seat]], 0, 0, 65, 75, 0, avatarX, avatarY, 20);
                        }
                        GameCanvas.drawRegion(graphics, avatars[seat], 0, 0, 65, 75, 0, avatarX, avatarY, 20);
                    } else if (defaultAvatar != null) {
                        if (activeSeat == seat) {
                            GameCanvas.drawRegion(graphics, highlightFrames[0], 0, 0, 65, 75, 0, avatarX, avatarY, 20);
                        }
                        GameCanvas.drawRegion(graphics, defaultAvatar, 0, 0, 65, 75, 0, avatarX, avatarY, 20);
                    }
                    int badgeCards;
                    int cardCount = badgeCards = players[seat].cardCount;
                    if (badgeCards > 0) {
                        // card count bubble, widened with the number of cards
                        if (badgeCards > 17) {
                            badgeCards = 17;
                        }
                        int badgeWidth = 14 + 2 * (badgeCards - 1);
                        int badgeX = CardTable.badgeX[slot] - badgeWidth / 2;
                        int badgeY = CardTable.badgeY[slot];
                        GameCanvas.drawRegion(graphics, uiSprites, 0, 80, badgeWidth, 24, 0, badgeX, badgeY, 20);
                        if (activeSeat == seat) {
                            graphics.setColor(-16711936);
                            graphics.drawRect(badgeX, badgeY, badgeWidth, 24);
                        }
                        // The 18 px count icon starts 9 px left of badgeX, so the count text at
                        // countX + 9 lands back on badgeX.
                        int countX = CardTable.badgeX[slot] - 9;
                        badgeY += 11;
                        GameCanvas.drawRegion(graphics, uiSprites, 44, 6, 18, 15, 0, countX, badgeY, 20);
                        badgeY += 2;
                        fonts[0].color = -16777216;
                        textRenderer.drawString(graphics, fonts[0], Integer.toString(cardCount), countX + 9, badgeY, 65536);
                    }
                    int plateX = CardTable.plateX[slot];
                    int plateY = CardTable.plateY[slot];
                    int plateSrcY = 27;
                    int nameColor = -1;
                    // The active seat uses the plate sprite row at 41 with a black name. Every
                    // other seat uses row 27 with white text.
                    if (activeSeat == seat) {
                        plateSrcY = 41;
                        nameColor = -16777216;
                    }
                    // Name plates sit 13 px higher than the avatar offset. The shift is undone
                    // straight after the name is drawn.
                    graphics.translate(0, -13);
                    GameCanvas.drawRegion(graphics, uiSprites, 0, plateSrcY, 60, 14, 0, plateX, plateY, 20);
                    int nameY = CardTable.nameY[slot];
                    // With plateMode 1 the plate shows the seat's score in place of its name.
                    if (plateMode == 1) {
                        textRenderer.drawString(graphics, fonts[0], Integer.toString(players[seat].score), plateX + 30, nameY, 65536, nameColor);
                    } else {
                        textRenderer.drawString(graphics, fonts[0], seatNames[seat], plateX + 30, nameY, 65536, nameColor);
                    }
                    graphics.translate(0, 13);
                }
            }
            graphics.translate(0, -10);
            // This clamp writes back into the meterLevel field, so values above 12 are lost after
            // the first frame.
            if (showMeter) {
                GameCanvas.drawRegion(graphics, uiSprites, 68, 29, 11, 50, 0, 184, 213, 20);
                int segmentY = 259;
                if (meterLevel > 12) {
                    meterLevel = 12;
                }
                if (meterLevel > 0) {
                    int segmentSrcY;
                    if (meterStyle == 1) {
                        segmentSrcY = 79;
                    } else {
                        segmentSrcY = 26;
                    }
                    // Segments stack upward 4 px apart from y 259. Twelve segments reach y 215,
                    // which is inside the 50 px frame drawn at 213.
                    for (int segment = 0; segment < meterLevel; segment++) {
                        GameCanvas.drawRegion(graphics, uiSprites, 68, segmentSrcY, 9, 3, 0, 185, segmentY, 20);
                        segmentY -= 4;
                    }
                }
            }
            // The local seat's area is drawn 30 px lower. The offset is undone after the hand
            // arrows.
            graphics.translate(0, 30);
            byte ownSeat = localSeat;
            if (players[ownSeat] != null) {
                int avatarX = CardTable.avatarX[3];
                int avatarY = CardTable.avatarY[3];
                // The local portrait is cut from source x 4 with a width of 61, dropping the first
                // 4 columns that opponents show.
                if (avatars[ownSeat] != null) {
                    if (activeSeat == ownSeat) {
                        GameCanvas.drawRegion(graphics, highlightFrames[avatarFrameIndex[ownSeat]], 4, 0, 61, 75, 0, avatarX, avatarY, 20);
                    }
                    GameCanvas.drawRegion(graphics, avatars[ownSeat], 4, 0, 61, 75, 0, avatarX, avatarY, 20);
                } else if (defaultAvatar != null) {
                    if (activeSeat == ownSeat) {
                        GameCanvas.drawRegion(graphics, highlightFrames[0], 4, 0, 61, 75, 0, avatarX, avatarY, 20);
                    }
                    GameCanvas.drawRegion(graphics, defaultAvatar, 4, 0, 61, 75, 0, avatarX, avatarY, 20);
                }
                int plateX = CardTable.plateX[3];
                int plateY = CardTable.plateY[3];
                int plateSrcY = 27;
                int nameColor = -1;
                if (activeSeat == ownSeat) {
                    plateSrcY = 41;
                    nameColor = -16777216;
                }
                GameCanvas.drawRegion(graphics, uiSprites, 0, plateSrcY, 60, 14, 0, plateX, plateY, 20);
                int nameY = CardTable.nameY[3];
                if (plateMode == 1) {
                    textRenderer.drawString(graphics, fonts[0], Integer.toString(players[ownSeat].score), plateX + 30, nameY, 65536, nameColor);
                } else {
                    textRenderer.drawString(graphics, fonts[0], seatNames[ownSeat], plateX + 30, nameY, 65536, nameColor);
                }
                // The hand panel changes fill and border colour while it is the local seat's turn.
                if (activeSeat == localSeat) {
                    graphics.setColor(-16768886);
                    graphics.fillRect(74, 183, 92, 49);
                    graphics.setColor(-256);
                    graphics.drawRect(74, 183, 91, 48);
                } else {
                    graphics.setColor(-16777142);
                    graphics.fillRect(74, 183, 92, 49);
                    graphics.setColor(-7051198);
                    graphics.drawRect(74, 183, 91, 48);
                }
                GameCanvas.drawRegion(graphics, uiSprites, 70, 21, 7, 5, 0, 114, 180, 20);
                textRenderer.drawString(graphics, fonts[1], Integer.toString(players[localSeat].score), 226, 212, 65536, -1);
                int handSize = players[ownSeat].cardCount;
                textRenderer.drawString(graphics, fonts[1], Integer.toString(handSize), 226, 185, 65536, -16777216);
                // The hand is read while holding the lock on its cards array. Writers that lock
                // the same array cannot change it partway through the draw.
                synchronized (players[ownSeat].cards) {
                    if (handSize > 0) {
                        // up to two cards left of the cursor, the selected card and up to three to the right
                        if (handCursor > 1) {
                            cardValue = players[ownSeat].cards[handCursor - 2];
                            if (handHidden) {
                                cardValue = 0;
                            }
                            drawCard(cardValue, CardTable.handCardX[0], CardTable.handCardY[0], 0);
                        }
                        if (handCursor > 0) {
                            cardValue = players[ownSeat].cards[handCursor - 1];
                            if (handHidden) {
                                cardValue = 0;
                            }
                            drawCard(cardValue, CardTable.handCardX[1], CardTable.handCardY[1], 0);
                        }
                        if (handCursor >= 0) {
                            cardValue = players[ownSeat].cards[handCursor];
                            // Playability is taken from the real card even while the hand is
                            // hidden, because the soft keys below depend on it.
                            cursorPlayable = isPlayable(cardValue);
                            if (handHidden) {
                                drawCard(0, CardTable.handCardX[2], CardTable.handCardY[2], 0);
                            } else if (gamePhase == 3 && cursorPlayable == 1 && activeSeat == localSeat) {
                                drawCard(cardValue, CardTable.handCardX[2], CardTable.handCardY[2] - 10, 0);
                            } else {
                                drawCard(cardValue, CardTable.handCardX[2], CardTable.handCardY[2], 0);
                            }
                        }
                        // On the local turn in phase 3, left key 9 is offered only for a playable
                        // card. The right key is 8 after a last action of 5, otherwise 10. An open
                        // warning suppresses both.
                        if (gamePhase == 3 && activeSeat == localSeat && !warningVisible) {
                            if (cursorPlayable == 0) {
                                if (lastAction[0] == 5) {
                                    leftSoftKey = -1;
                                    rightSoftKey = 8;
                                } else {
                                    leftSoftKey = -1;
                                    rightSoftKey = 10;
                                }
                            } else if (lastAction[0] == 5) {
                                leftSoftKey = 9;
                                rightSoftKey = 8;
                            } else {
                                leftSoftKey = 9;
                                rightSoftKey = 10;
                            }
                        }
                        if (handCursor + 1 < players[ownSeat].cardCount) {
                            cardValue = players[ownSeat].cards[handCursor + 1];
                            if (handHidden) {
                                cardValue = 0;
                            }
                            drawCard(cardValue, CardTable.handCardX[3], CardTable.handCardY[3], 0);
                        }
                        if (handCursor + 2 < players[ownSeat].cardCount) {
                            cardValue = players[ownSeat].cards[handCursor + 2];
                            if (handHidden) {
                                cardValue = 0;
                            }
                            drawCard(cardValue, CardTable.handCardX[4], CardTable.handCardY[4], 0);
                        }
                        if (handCursor + 3 < players[ownSeat].cardCount) {
                            cardValue = players[ownSeat].cards[handCursor + 3];
                            if (handHidden) {
                                cardValue = 0;
                            }
                            drawCard(cardValue, CardTable.handCardX[5], CardTable.handCardY[5], 14);
                        }
                    }
                    // The arrows appear only when more cards lie beyond the visible window on that
                    // side. With an empty hand neither shows.
                    if (handCursor > 0) {
                        GameCanvas.drawRegion(graphics, uiSprites, 75, 84, 5, 10, 0, 69, 202, 20);
                    }
                    if (handCursor < players[ownSeat].cardCount - 1) {
                        GameCanvas.drawRegion(graphics, uiSprites, 69, 84, 5, 10, 0, 166, 202, 20);
                    }
                }
            }
            graphics.translate(0, -30);
            graphics.translate(0, 20);
            int count;
            // draw pile, stacked thicker the more cards are left of the 108
            if ((count = 108 - cardsDealt) > 0) {
                drawCard(0, 74, 118, 0);
                if (count > 20) {
                    drawCard(0, 76, 118, 0);
                    if (count > 40) {
                        drawCard(0, 78, 118, 0);
                        if (count > 80) {
                            drawCard(0, 80, 118, 0);
                        }
                    }
                }
            }
            // A topCard of 0 means there is no discard to show.
            if (topCard > 0) {
                drawCard(topCard, 138, 118, 0);
            }
            if (direction == 0) {
                GameCanvas.drawRegion(graphics, uiSprites, 67, 9, 14, 11, 0, 11, 130, 20);
            } else {
                GameCanvas.drawRegion(graphics, uiSprites, 67, 0, 14, 9, 0, 42, 131, 20);
            }
            // The pointer position is read inside the 20 px offset, so pointerY is relative to
            // that shifted origin.
            if (showPointer) {
                int x = this.pointerX;
                int y = this.pointerY;
                GameCanvas.drawRegion(graphics, uiSprites, 0, 80, 14, 24, 0, x, y, 20);
            }
            graphics.translate(0, -20);
            if (showMarker) {
                // markerSeat indexes the marker layout arrays here and also players in the notice
                // dialog, so it must be a valid seat.
                byte markerIndex = this.markerSeat;
                int markerX = CardTable.markerX[markerIndex];
                int markerY = CardTable.markerY[markerIndex];
                int srcX = CardTable.markerSrcX[markerType];
                int srcY = CardTable.markerSrcY[markerType];
                if (markerSprites != null) {
                    GameCanvas.drawRegion(graphics, markerSprites, srcX, srcY, 53, 22, 0, markerX, markerY, 20);
                }
            }
            // These keys hold only if no later dialog in this pass assigns its own.
            if (showPlayerMessage) {
                leftSoftKey = 3;
                rightSoftKey = 4;
            }
            // A widget or text page replaces every other dialog and the warning bar for this
            // frame.
            if (!showWidget && !showTextPage) {
                if (showConfirm) {
                    paintMessageBox();
                    leftSoftKey = 0;
                    rightSoftKey = 5;
                    textRenderer.drawString(graphics, fonts[3], TextBundle.confirmTitle, 118, 72, 16842752, -1);
                    textRenderer.drawString(graphics, fonts[3], TextBundle.confirmLine1, 120, 108, 65536, -1);
                    textRenderer.drawString(graphics, fonts[3], TextBundle.confirmLine2, 120, 128, 65536, -1);
                    textRenderer.drawString(graphics, fonts[3], TextBundle.confirmLine3, 120, 148, 65536, -1);
                } else {
                    // Results keys are set before the image dialog check, so an open image dialog
                    // still clears them.
                    if (showResults) {
                        leftSoftKey = 0;
                        rightSoftKey = -1;
                    }
                    if (showImageDialog) {
                        leftSoftKey = -1;
                        rightSoftKey = -1;
                    }
                    if (showImageDialog) {
                        paintMessageBox();
                        textRenderer.drawString(graphics, fonts[3], TextBundle.imageDialogTitle, 120, 73, 16843008, -1);
                        if (dialogImage != null) {
                            GameCanvas.drawRegion(graphics, dialogImage, 0, 0, 53, 53, 0, 92, 103, 20);
                            textRenderer.drawString(graphics, fonts[3], TextBundle.imageDialogCaption, 118, 160, 65536, -1);
                        }
                    }
                    // Only entries above 0 are drawn, packed left in 35 px steps. For example, {0,
                    // 5, 0, 7} puts cards at x 58 and 93. dialogCards needs at least four entries
                    // here.
                    if (showFourCards) {
                        paintMessageBox();
                        textRenderer.drawString(graphics, fonts[3], TextBundle.fourCardsTitle, 120, 73, 16843008, -1);
                        int shown = 0;
                        for (int card = 0; card < 4; card++) {
                            cardValue = dialogCards[card];
                            if (cardValue > 0) {
                                drawCard(cardValue, 58 + 35 * shown, 110, 0);
                                shown++;
                            }
                        }
                        if (shown > 0) {
                            textRenderer.drawString(graphics, fonts[3], TextBundle.cardsShownText, 120, 163, 65536, -1);
                        } else {
                            textRenderer.drawString(graphics, fonts[3], TextBundle.noCardsText, 120, 163, 65536, -1);
                        }
                        leftSoftKey = 0;
                    }
                    // This reads the same dialogCards array but only its first two entries, packed
                    // from x 90 in 32 px steps.
                    if (showTwoCards) {
                        paintMessageBox();
                        textRenderer.drawString(graphics, fonts[3], TextBundle.twoCardsTitle, 120, 73, 16843008, -1);
                        int shown = 0;
                        for (int card = 0; card < 2; card++) {
                            cardValue = dialogCards[card];
                            if (cardValue > 0) {
                                drawCard(cardValue, 90 + 32 * shown, 110, 0);
                                shown++;
                            }
                        }
                        if (shown > 0) {
                            textRenderer.drawString(graphics, fonts[3], TextBundle.cardsShownText, 120, 163, 65536, -1);
                        } else {
                            textRenderer.drawString(graphics, fonts[3], TextBundle.noCardsText, 120, 163, 65536, -1);
                        }
                        leftSoftKey = 0;
                    }
                    // This loop reuses count and needs all four players entries to be non-null.
                    if (showResults) {
                        paintMessageBox();
                        textRenderer.drawString(graphics, fonts[3], TextBundle.resultsTitle, 120, 73, 16843008, -1);
                        textRenderer.drawString(graphics, fonts[3], TextBundle.pointsHeader, 123, CardTable.resultPointsY[4], 16842752, -1);
                        textRenderer.drawString(graphics, fonts[3], TextBundle.scoreHeader, 178, CardTable.resultScoreY[4], 16842752, -1);
                        for (count = 0; count < 4; count++) {
                            textRenderer.drawString(graphics, fonts[1], resultNames[count], 39, CardTable.resultNameY[count], 0, -1);
                            textRenderer.drawString(graphics, fonts[1], Integer.toString(players[count].points), 123, CardTable.resultPointsY[count], 65536,
                                    -1);
                            textRenderer.drawString(graphics, fonts[1], Integer.toString(players[count].score), 178, CardTable.resultScoreY[count], 65536,
                                    -1);
                            textRenderer.drawString(graphics, fonts[1], resultNames[count], 39, CardTable.resultNameY[count], 0, -1);
                            textRenderer.drawString(graphics, fonts[1], Integer.toString(players[count].points), 123, CardTable.resultPointsY[count], 65536,
                                    -1);
                            textRenderer.drawString(graphics, fonts[1], Integer.toString(players[count].score), 178, CardTable.resultScoreY[count], 65536,
                                    -1);
                        }
                    }
                    if (showPlayerMessage) {
                        paintMessageBox();
                        textRenderer.drawString(graphics, fonts[3], TextBundle.messageTitle, 120, 73, 16843008, -1);
                        textBuffer.setLength(0);
                        int shown = 0;
                        String name = names[messagePlayer];
                        textBuffer.append(name).append(TextBundle.nameSuffix);
                        int lineWidth = fonts[2].stringWidth(textBuffer.toString(), 0);
                        int ellipsisWidth = fonts[2].stringWidth("..", 0);
                        // Only lines wider than 234 px are shortened. One character is dropped per
                        // pass until the text plus the ".." width fits.
                        if (lineWidth > 234) {
                            // shorten the name until the line fits
                            int width;
                            while ((width = fonts[0].stringWidth(textBuffer.toString(), 0)) + ellipsisWidth > 234) {
                                name = name.substring(0, name.length() - 1);
                                textBuffer.setLength(0);
                                textBuffer.append(name).append(TextBundle.nameSuffix);
                            }
                            resultNames[messagePlayer] = new StringBuffer().append(resultNames[count]).append("..").toString();
                        }
                        textRenderer.drawString(graphics, fonts[3], textBuffer.toString(), 120, 113, 65536, -1);
                        textBuffer.setLength(0);
                        textBuffer.append(TextBundle.valuePrefix).append(messageValue).append(TextBundle.valueSuffix);
                        textRenderer.drawString(graphics, fonts[3], textBuffer.toString(), 120, 133, 65536, -1);
                        textBuffer.setLength(0);
                        textBuffer.append(TextBundle.messageFooter);
                        textRenderer.drawString(graphics, fonts[3], textBuffer.toString(), 120, 153, 65536, -1);
                    }
                    if (showInfo) {
                        paintMessageBox();
                        textRenderer.drawString(graphics, fonts[3], TextBundle.infoTitle, 120, 73, 16843008, -1);
                        textRenderer.drawString(graphics, fonts[3], TextBundle.infoLine1, 120, 115, 65536, -1);
                        textRenderer.drawString(graphics, fonts[3], TextBundle.infoLine2, 120, 135, 16843008, -1);
                        leftSoftKey = 0;
                    }
                    if (showPlayerNotice) {
                        paintMessageBox();
                        textRenderer.drawString(graphics, fonts[3], TextBundle.noticeTitle, 120, 72, 16843008, -1);
                        textBuffer.setLength(0);
                        // The notice names the seat in markerSeat, so that player entry must
                        // exist.
                        textBuffer.append(players[markerSeat].name).append(TextBundle.noticeNameSuffix);
                        textRenderer.drawString(graphics, fonts[3], textBuffer.toString(), 120, 100, 65536, -1);
                        textRenderer.drawString(graphics, fonts[3], TextBundle.noticeLine1, 120, 120, 65536, -1);
                        textRenderer.drawString(graphics, fonts[3], TextBundle.noticeLine2, 120, 140, 65536, -1);
                        leftSoftKey = 0;
                    }
                    if (showCardNotice) {
                        paintMessageBox();
                        textRenderer.drawString(graphics, fonts[3], TextBundle.noticeTitle, 120, 72, 16843008, -1);
                        int shown = 0;
                        for (int card = 0; card < 2; card++) {
                            cardValue = dialogCards[card];
                            if (cardValue > 0) {
                                drawCard(cardValue, 90 + 32 * shown, 110, 0);
                                shown++;
                            }
                        }
                        if (shown > 0) {
                            textRenderer.drawString(graphics, fonts[3], TextBundle.cardNoticeText, 120, 163, 65536, -1);
                        } else {
                            textRenderer.drawString(graphics, fonts[3], TextBundle.noCardsText, 120, 163, 65536, -1);
                        }
                        leftSoftKey = 0;
                    }
                    // The warning bar covers the lower hand panel area at y 202 and is drawn over
                    // any dialog in this branch.
                    if (warningVisible) {
                        graphics.setColor(-3390464);
                        graphics.fillRect(45, 202, 150, 22);
                        graphics.setColor(-16777216);
                        graphics.drawRect(45, 202, 150, 22);
                        textRenderer.drawString(graphics, fonts[1], TextBundle.warningText, 120, 206, 65536, -256);
                    }
                }
            } else {
                if (showWidget && widget != null) {
                    paintMessageBox();
                    textRenderer.drawString(graphics, fonts[3], TextBundle.widgetTitle, 120, 72, 16842752, -1);
                    widget.paint(graphics);
                    leftSoftKey = 0;
                    rightSoftKey = 5;
                }
                if (showTextPage) {
                    paintMessageBox();
                    textRenderer.drawString(graphics, fonts[3], TextBundle.textPage[1], 120, 72, 16842752, -1);
                    textRenderer.drawString(graphics, fonts[3], TextBundle.textPage[2], 120, 100, 65536, -1);
                    textRenderer.drawString(graphics, fonts[3], TextBundle.textPage[3], 120, 117, 65536, -1);
                    textRenderer.drawString(graphics, fonts[3], TextBundle.textPage[4], 120, 134, 65536, -1);
                    textRenderer.drawString(graphics, fonts[3], TextBundle.textPage[5], 120, 151, 65536, -1);
                    textRenderer.drawString(graphics, fonts[3], TextBundle.textPage[6], 120, 168, 65536, -1);
                    leftSoftKey = 0;
                    rightSoftKey = 1;
                }
            }
            // The hidden-hand overlay is painted after every dialog so it covers them, and it
            // clears both soft keys. Without showOwnerName it shows the pause text and records
            // that the pause was shown.
            if (handHidden) {
                paintMessageBox();
                if (showOwnerName) {
                    textBuffer.setLength(0);
                    textBuffer.append(players[localSeat].name);
                    textRenderer.drawString(graphics, fonts[3], textBuffer.toString(), 120, 71, 16843008, -1);
                    textRenderer.drawString(graphics, fonts[3], TextBundle.ownerLine1, 120, 104, 65536, -1);
                    textRenderer.drawString(graphics, fonts[3], TextBundle.ownerLine2, 120, 124, 65536, -1);
                    leftSoftKey = -1;
                    rightSoftKey = -1;
                } else {
                    textRenderer.drawString(graphics, fonts[3], TextBundle.pauseTitle, 118, 72, 16842752, -1);
                    textRenderer.drawString(graphics, fonts[3], TextBundle.pauseLine1, 118, 109, 65536, -1);
                    textRenderer.drawString(graphics, fonts[3], TextBundle.pauseLine2, 118, 129, 65536, -1);
                    pauseDialogShown = true;
                    leftSoftKey = -1;
                    rightSoftKey = -1;
                }
            }
            // This is independent of handHidden and may draw a second box on top. It leaves the
            // soft keys as they were.
            if (pauseDialog) {
                paintMessageBox();
                textRenderer.drawString(graphics, fonts[3], TextBundle.pauseTitle, 118, 72, 16842752, -1);
                textRenderer.drawString(graphics, fonts[3], TextBundle.pauseLine1, 118, 109, 65536, -1);
                textRenderer.drawString(graphics, fonts[3], TextBundle.pauseLine2, 118, 129, 65536, -1);
                pauseDialogShown = true;
            }
            // With hideSoftKeys set, neither the key state nor the buttons are updated this frame.
            if (!hideSoftKeys) {
                setState(leftSoftKey, rightSoftKey);
                drawButtons();
            }
            return;
        } catch (Exception ex) {
            return;
        }
    }

    /**
     * Draws one card at (x, y). Card 0 is a face-down back, values 1 to 116 are looked up in
     * CardTable.cardSprites, and any other value draws nothing. A positive maxWidth clips the card
     * to that width, while 0 draws the full 29 px.
     */
    private void drawCard(int card, int x, int y, int maxWidth) {
        int width = 29;
        int srcY = 0;
        // maxWidth can only narrow the 29 px card, never widen it.
        if (maxWidth > 0 && 29 > maxWidth) {
            width = maxWidth;
        }
        // 0 is a face-down card
        if (card == 0) {
            if (cardFrames != null) {
                GameCanvas.drawRegion(graphics, cardFrames, CardTable.cardFrameSrcX[5], srcY, width, 45, 0, x, y, 20);
            }
            return;
        }
        if (card > 0 && card < 117) {
            // Column 10 picks the frame. Columns 0 and 1 are the face offset, 2 and 3 the face
            // source, 4 and 5 the face size, and 6 to 9 the corner mark's source and size.
            short frame = CardTable.cardSprites[card][10];
            if (cardFrames != null) {
                GameCanvas.drawRegion(graphics, cardFrames, CardTable.cardFrameSrcX[frame], srcY, width, 45, 0, x, y, 20);
            }
            short faceX = CardTable.cardSprites[card][0];
            short faceY = CardTable.cardSprites[card][1];
            short faceSrcX = CardTable.cardSprites[card][2];
            short faceSrcY = CardTable.cardSprites[card][3];
            int faceWidth = CardTable.cardSprites[card][4];
            short faceHeight = CardTable.cardSprites[card][5];
            // The face is trimmed to the clip. For example, a face at offset 5 and 20 px wide,
            // clipped at 14, is drawn 9 px wide.
            if (maxWidth > 0 && faceX + faceWidth > maxWidth) {
                faceWidth = maxWidth - faceX;
            }
            short markSrcX = CardTable.cardSprites[card][6];
            short markSrcY = CardTable.cardSprites[card][7];
            short markWidth = CardTable.cardSprites[card][8];
            short markHeight = CardTable.cardSprites[card][9];
            if (cardFaces != null) {
                // The corner mark is always drawn at (3, 2) without clipping. The frame and face
                // are skipped whenever their images are not loaded.
                GameCanvas.drawRegion(graphics, cardFaces, faceSrcX, faceSrcY, faceWidth, faceHeight, 0, x + faceX, y + faceY, 20);
                GameCanvas.drawRegion(graphics, cardFaces, markSrcX, markSrcY, markWidth, markHeight, 0, x + 3, y + 2, 20);
            }
        }
    }
}
