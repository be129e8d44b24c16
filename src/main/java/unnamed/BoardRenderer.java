package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BoardRenderer
{
	//x, y coordinates of each cell
	public static final int[][] cellPositions = new int[100][2];
	//x, y offsets of each cell used by the mode 4 transition
	public static final int[][] turnOffsets = new int[100][2];
	//x, y offsets of each cell used by the mode 9 transition
	public static final int[][] fallInOffsets = new int[100][2];
	/**
	 * Last drawn value of each top-row cell. -1 forces a redraw.
	 */
	public int[] prevRowIds;
	public int[] cellIds;
	public int[] cleanCellIds;
	/**
	 * Filled with -2. markForRedraw copies these into cellIds so the marked cells differ from the
	 * board and are redrawn.
	 */
	public int[] redrawMarks;
	public FreeFallCanvas canvas;
	public Image tileImage;
	public Image spriteSheet;
	public Image boardImage;
	public Image digitsImage;

	public Image clockDigitsImage;
	public Image bonusImage;
	//used for the rows indicator (state.rowsLeft, the rows still to come)
	public Image rowsLabelImage;
	public Image levelLabelImage;
	public Image scoreLabelImage;
	public Image chainsImage;
	public Image chainLabelImage;
	public Image gameOverImage;

	public NumberRenderer numberRenderer;
	public NumberRenderer clockRenderer;

	public int lastCursorX;
	public int lastCursorY;
	public int lastClockShown;
	public int lastScore;
	public int lastRowsLeftShown;
	public int lastBannerStep;
	public int lastStage;
	
	public int highlightIndex;
	
	public BoardRenderer(FreeFallCanvas canvas)
	{	
		this.canvas = canvas;
		
		prevRowIds = new int[10];
		redrawMarks = new int[10];
		cellIds = new int[100];
		cleanCellIds = new int[100];

		for (int i = 0; i < 10; i++)
		{
			prevRowIds[i] = -1;
			redrawMarks[i] = -2;
		}// end for

		for (int i = 0; i < 100; i++)
		{
			cellIds[i] = -1;
		}// end for

		// Snapshot of an all -1 board. reset restores cellIds and prevRowIds from it.
		BoardState.copyInts(cellIds, 0, cleanCellIds, 0, 100);
		reset();
	}// end constructor

	//Initialize our lookup tables
	public final void initTables()
	{
		int x = 0;
		int y = 0;
		// A cell index is column + row * 10, with row 0 at the bottom, e.g. index 23 sits at x 80,
		// y 203, and row 9 at y 49.
		for (int i = 0; i < 100; i++)
		{
			cellPositions[i][0] = 20 + ((i % 10) * 20);
			cellPositions[i][1] = 247 - ((i / 10) * 22);
		}

		for (int i = 0; i < 10; i++)
		{
			for (int j = 0; j < 10; j++)
			{
				x = j - i;
				y = j - (9 - i);
				// In mode 4 at animStep 6, the cell at column i, row j lands at column j, row 9 -
				// i, a quarter turn of the board.
				turnOffsets[i + (j * 10)][0] = x * 20;
				turnOffsets[i + (j * 10)][1] = y * 22;
			}// end for
		}// end for

		for (int i = 0; i < 10; i++)
		{
			for (int j = 0; j < 10; j++)
			{
				x = i - 9;
				y = 9 - j;
				// In mode 9 at animStep 0, every cell sits on the top-right cell (x 200, y 49).
				// Each reaches its own place at step 10.
				fallInOffsets[i + (j * 10)][0] = x * 20;
				fallInOffsets[i + (j * 10)][1] = y * 22;
			}// end for
		}// end for

		// tileImage and digitsImage must be set first. Row d holds four 20 px frames stamped with
		// digit glyph d, so cell value n reads row n - 1.
		Image imageBoard = Image.createImage(80, 220);
		Graphics gPaint = imageBoard.getGraphics();

		//render one row of tiles per digit, with the digit drawn on each tile
		for (int i = 0; i < 10; i++)
		{
			FreeFallCanvas.drawImageClipped(gPaint, tileImage, 0, 22, 80, 22, 0, 22 * i, false);
			x = i * 6;
			for (int j = 0; j < 4; j++)
			{
				FreeFallCanvas.drawImageClipped(gPaint, digitsImage, x, 8, 6, 8, (j * 20) + 7, (i * 22) + 6, false);
			}// end for
		}// end for
		boardImage = imageBoard;
	}// end method initTables

	private void reset()
	{
		BoardState.copyInts(cleanCellIds, 0, cellIds, 0, 100);
		BoardState.copyInts(cleanCellIds, 0, prevRowIds, 0, 10);
		lastCursorX = -1;
		lastCursorY = -1;
		lastClockShown = -1;
		lastStage = -1;
		lastScore = -1;
		lastRowsLeftShown = -1;
		lastBannerStep = -2;
	}// end method reset

	//marks the board cells under the given screen area for redrawing
	public final void markForRedraw(int x, int y, int width, int height)
	{
		int startRow;
		// The board starts at x 20, y 49 with 20 x 22 px cells. Screen rows count down from board
		// row 9.
		int indexX = x - 20;
		int indexY = y - 49;
		int pixelX = indexX % 20;
		int pixelY = indexY % 22;
		int totalWidth = pixelX + width;
		int totalHeight = pixelY + height;

		// One extra column and row cover partial cells, e.g. x 105, y 149, 30 x 8 marks columns
		// 4-5 in rows 5 and 4.
		int columns = (totalWidth / 20) + 1;
		int rows = (totalHeight / 22) + 1;

		indexX = (x - 20) / 20;
		indexY = 9 - ((y - 49) / 22);

		if (indexX < 0)
		{
			columns += indexX;
			indexX = 0;
		}// end if

		if ((indexX + columns) >= 10)
		{
			columns = 10 - indexX;
		}// end if

		if (columns <= 0)
		{
			return;
		}// end if

		// Keeps the loop from going below row 0.
		if ((indexY - rows) <= 0)
		{
			startRow = indexY;
			rows = indexY;
		}// end if
		else
		{
			startRow = indexY;
		}// end else

		// Rows above the board are dropped, and the start is clamped to row 9.
		if (startRow >= 10)
		{
			rows -= ((startRow - 10) + 1);
			startRow = 9;
		}// end if
		
		if (rows < 0)
		{
			return;
		}// end if

		for (int i = startRow; i >= startRow - rows; i--)
		{
			BoardState.copyInts(redrawMarks, 0, cellIds, (i * 10) + indexX, columns);
		}// end for		
	}// end method markForRedraw

	//restores the background behind a cell
	private void restoreCellBackground(Graphics g, int x, int y, int frame)
	{
		// Frame 0 (transitions) restores nothing. Frame 1, the top row, copies a 24 px tall patch,
		// and other frames copy 22 px. The patch comes from the same spot of spriteSheet.
		if (frame == 0)
		{
			return;
		}// end if

		if (frame == 1)
		{
			FreeFallCanvas.drawImageClipped(g, spriteSheet, x - 0, y - 0, 20, 24, x, y, false);
			return;
		}// end if

		FreeFallCanvas.drawImageClipped(g, spriteSheet, x - 0, y - 0, 20, 22, x, y, false);
	}// end method restoreCellBackground

	public final void drawBackground(Graphics g)
	{
		FreeFallCanvas.drawImageClipped(g, spriteSheet, 0, 0, 240, 320, 0, 0, false);
	}// end method drawBackground

	//draws the board, the top row and the panels; modes 4 and 9 animate the cells into place
	public final void paintGame(Graphics g, GameState state, boolean forceRedraw)
	{
		boolean fullRedraw = forceRedraw;
		boolean fallInTransition = false;
		boolean turnTransition = false;
		
		if (state.mode == 4)
		{
			turnTransition = true;
		}// end if
		
		if (state.mode == 9)
		{
			fallInTransition = true;
		}// end if
		
		if (fallInTransition || turnTransition)
		{
			fullRedraw = true;
		}// end if
		
		// A dirty board, a transition or a stage change clears the caches and repaints the
		// background, so every cell redraws.
		if (state.dirty || fullRedraw || state.stage != lastStage)
		{
			reset();
			drawBackground(g);
			state.dirty = false;
		}
		else if (state.cursorX != lastCursorX || state.cursorY != lastCursorY)
		{
			// Skipped on the first frame after a reset, when there is no previous cursor.
			if (lastCursorX != -1 && lastCursorY != -1)
			{
				//force the previous and the current cursor cells to be redrawn
				cellIds[lastCursorX + (lastCursorY * 10)] = -1;
				cellIds[state.cursorX + (state.cursorY * 10)] = -1;
			}// end if
		}// end else

		lastCursorX = state.cursorX;
		lastCursorY = state.cursorY;
		numberRenderer.spacing = 0;

		if (state.rowsLeft <= 0 && !state.rowDropping)
		{
			if (state.clock != lastClockShown)
			{
				FreeFallCanvas.drawImageClipped(g, spriteSheet, 20, 25, 200, 24, 20, 25, false);
				if (state.subMode != 3 && state.mode != 6 && state.clock > 0)
				{
					int time = (state.deadline - state.clock) / FreeFallCanvas.framesPerSecond;
					int clockX = 103;
					if (time < 10)
					{
						// One-digit values start 8 px further right.
						clockX += 8;
					}// end if
					clockRenderer.drawNumber(g, clockX, 27, time);
				}
				lastClockShown = state.clock;
			}// end if
		}
		else
		{
			for (int i = 0; i < 10; i++)
			{
				drawCell(g, state.pendingRow[i], 20 + (i * 20), 25, state, prevRowIds[i], 1, -1);
			}// end for

		}
		int cellIndex = 0;

		if (fallInTransition || turnTransition)
		{
			// No index equals -2, so no cell is highlighted while cells move.
			highlightIndex = -2;
			cellIndex = state.animStep;
			for (int i = 0; i < 100; i++)
			{
				int x = cellPositions[i][0];
				int y = cellPositions[i][1];
				int newX;
				int newY;
				if (turnTransition)
				{
					newX = x + (turnOffsets[i][0] * cellIndex) / 6;
					newY = y + (turnOffsets[i][1] * cellIndex) / 6;
				}// end if
				else
				{
					newX = x - (fallInOffsets[i][0] * (10 - cellIndex)) / 10;
					newY = y - (fallInOffsets[i][1] * (10 - cellIndex)) / 10;
				}// end else

				drawCell(g, state.boardCells[i], newX, newY, state, cellIds[i], 0, i);
			}// end for
			
			highlightIndex = state.cursorX + (state.cursorY * 10);
		}// end if
		else
		{
			highlightIndex = state.cursorX + (state.cursorY * 10);
			for (int i = 0; i < 100; i++)
			{
				drawCell(g, state.boardCells[i], cellPositions[i][0], cellPositions[i][1], state, cellIds[i], 2, i);
			}// end for
		}// end else		

		if (state.mode != 11)
		{
			int x = cellPositions[highlightIndex][0];
			int y = cellPositions[highlightIndex][1];
			// blinking cursor
			cellIndex = ((state.animFrame / 2) % 2) * 20;
			FreeFallCanvas.drawImageClipped(g, tileImage, cellIndex, 88, 20, 22, x, y, false);
		}// end if
		
		// Stores what was drawn so unchanged cells are skipped next frame. This must come before
		// the overlays below, whose markForRedraw calls overwrite entries to force a repaint under
		// them.
		BoardState.copyInts(state.pendingRow, 0, prevRowIds, 0, 10);
		BoardState.copyInts(state.boardCells, 0, cellIds, 0, 100);

		if (state.mode == 5)
		{
			drawGoldBlocks(g, state);
		}// end if

		drawStatsPanel(g, state);

		if (state.mode == 8)
		{
			int index = ((state.animStep + (state.speedFactor * state.stepCount)) / 2) % 2;
			// rising 5000 message
			int y = 213 - (state.animStep + (state.speedFactor * state.stepCount));
			int x = 43;
			int length = 154;
			int height = 22;
			int tileY = index * height;
			FreeFallCanvas.drawImageClipped(g, bonusImage, 0, tileY, length, height, x, 149, false);
			numberRenderer.spacing = 1;
			numberRenderer.drawNumber(g, 105, y, 5000);

			markForRedraw(105, y, 30, 8);
		}// end if			

		if ((state.flags&0x00000001) != 0)
		{
			// sliding sign image
			cellIndex = -45 + (state.messageStep * 11);
			// The sign top moves 11 px per step from y -45, e.g. step 5 gives y 10.
			FreeFallCanvas.drawImageClipped(g, spriteSheet, 76, 0, 88, 49, 76, 0, false);
			FreeFallCanvas.drawImageClipped(g, gameOverImage, 0, 0, 88, 56, 76, cellIndex, false);

			markForRedraw(76, cellIndex, 88, 56);
			g.setClip(0, 0, 240, 320);

			// While the sign top is at or above y 24, the top-row cache is cleared so the whole
			// row repaints next frame.
			if (cellIndex <= 24)
			{
				BoardState.copyInts(cleanCellIds, 0, prevRowIds, 0, 10);
			}//end if
		}//end if			

		// While the banner shows it is drawn every frame, over the cells its last drawing marked.
		if (state.bannerStep >= 0 || state.bannerStep != lastBannerStep)
		{
			drawChainBanner(g, state);
		}// end if

		lastScore = state.score;
		lastRowsLeftShown = state.rowsLeft;
		lastBannerStep = state.bannerStep;
		lastStage = state.stage;

		g.setClip(0, 0, 240, 320);
	}// end method paintGame

	// Draws the cell at the given x and y screen location,
	// skipping it when it is unchanged; returns whether the cell was shifted.
	private boolean drawCell(Graphics g, int cell, int x, int y, GameState state, int cellOld, int frameKind, int index)
	{
		int cellNormal = cell & 0x1f;
		boolean shifted = false;

		// A marked cell first restores its background, then is drawn shifted down by fallDeltaY
		// (bit 0x20000000) or left by fallDeltaX (bit 0x10000000).
		if (state.bonusType == 0 && (state.flags&GameState.FALL) != 0)
		{
			if ((cell&GameState.FALL) != 0)
			{
				restoreCellBackground(g, x, y, frameKind);
				y += state.fallDeltaY;
				shifted = true;
			}// end if
		}// end if

		if (state.bonusType == 0 && (state.flags&GameState.CLOSE) != 0)
		{
			if ((cell&GameState.CLOSE) != 0)
			{
				restoreCellBackground(g, x, y, frameKind);
				x -= state.fallDeltaX;
				shifted = true;
			}// end if
		}// end if

		boolean useOld = (cell&GameState.LIT) != 0 && (state.flags&GameState.BURST) != 0;

		// Values above 10 and bit 0x400000 animate, so those cells redraw every frame even when
		// unchanged.
		if (cell != cellOld | shifted | useOld | (cell & 0x40001f) > 10)
		{
			// Blank space
			if ((cell & 0x01f) == 0)
			{
				restoreCellBackground(g, x, y, frameKind);
				return false;
			}// end if
			else
			{
				if (frameKind == 1)
				{
					restoreCellBackground(g, x, y, frameKind);
				}// end if

				int digitY = 8;
				if ((cell&0x08000000) != 0)
				{
					int dx = 0;
					int dy = 0;
					FreeFallCanvas.drawImageClipped(g, tileImage, 40, 88, 20, 22, x, y, false);

					if ((cell&0x00800000) != 0)
					{
						g.setColor(255, 255, 255);

						if (cellNormal > 10)
						{
							int filler;
							switch (cellNormal)
							{
								case 12:
									filler = 20;
									break;
								default:
									filler = 50;
									break;
							}// end switch

							dx = 0;
							dy = 6;
							g.drawLine(x + dx, y + 4 + dy, x + dx + 1, y + 4 + dy);
							numberRenderer.drawNumber(g, x + dx + 2, y + dy, filler);
						}// end if
						else
						{
							// Draws the cell value minus one, e.g. 5 shows 4.
							cell = cellNormal - 1;
							dx = 0;
							dy = 6;
							g.drawLine(x + dx, y + 4 + dy, x + dx + 2, y + 4 + dy);
							numberRenderer.drawNumber(g, x + dx + 4, y + dy, cell);
						}// end else							
					}// end if
				}// end if
				else if ((state.flags & GameState.BURST) != 0 && (cell & GameState.BURST) != 0)
				{
					restoreCellBackground(g, x, y, frameKind);
					
					int sourceY;
					if ((cell&0x78000) != 0)
					{
						sourceY = 176;
					}// end if
					else
					{
						sourceY = 66;
					}// end else

					cellNormal = state.burstFrame * 20;
					FreeFallCanvas.drawImageClipped(g, tileImage, cellNormal, sourceY, 20, 22, x, y, false);
				}// end else if
				else if ((cellNormal > 10) | (cell & 0x00400000) != 0)
				{
					int specialRow = 110;

					switch (cellNormal)
					{
						case 16:
							specialRow = 132;
							break;
						case 17:
							specialRow = 0;
							break;
						case 18:
							specialRow = 154;
							break;
					}// end switch

					cellNormal = state.animFrame;
					int columnOffset = cellNormal % 4 * 20;

					if ((cell&0x00400000) != 0)
					{
						specialRow = 154;
						// The phase shifts by the column's distance from colorSeed % 10, so the
						// animation ripples across the row.
						columnOffset = (state.animFrame + Math.abs((state.colorSeed % 10) - (index % 10))) % 4 * 20;
					}// end if

					FreeFallCanvas.drawImageClipped(g, tileImage, columnOffset, specialRow, 20, 22, x, y, false);
				}// end else if
				else
				{
					// Set source co-ords
					int sourceY = 22;
					int sourceX = 40;

					if ((cell & GameState.LIT) != 0 && (state.flags & GameState.LIT) != 0)
					{
						if ((cell&0x78000) != 0)
						{
							sourceY = 198;
						}// end if
						else
						{
							sourceY = 44;
						}// end else
					}// end if
					else if (highlightIndex == index)
					{
						sourceY = 44;
						if ((cell & 0x1E0) == 32)
						{
							digitY = 0;
						}// end if
					}// end else if

					// Work out the source frame
					switch (cell & 0x1E0)
					{
						case 64:
							sourceX = 20;
							break;
						case 128:
							sourceX = 0;
							break;
						case 256:
							sourceX = 60;
							break;
						default:
							sourceX = 40;
					}// end switch
					// Plain cells come from the pre-rendered boardImage. Other cells layer a tile
					// and a digit glyph.
					if (sourceY == 22)
					{
						FreeFallCanvas.drawImageClipped(g, boardImage, sourceX, (cellNormal - 1) * 22, 20, 22, x, y, false);
					}// end if
					else
					{
						FreeFallCanvas.drawImageClipped(g, tileImage, sourceX, sourceY, 20, 22, x, y, false);
						FreeFallCanvas.drawImageClipped(g, digitsImage, (cellNormal - 1) * 6, digitY, 6, 8, x + 7, y + 6, false);
					}// end else
				}// end else
			}// end else
		}// end if

		return shifted;
	}// end method drawCell

	// Renders the chain banner
	private void drawChainBanner(Graphics g, GameState state)
	{
		FreeFallCanvas.drawImageClipped(g, spriteSheet, 0, 60, 20, 21, 0, 60, false);
		FreeFallCanvas.drawImageClipped(g, spriteSheet, 220, 81, 20, 14, 220, 81, false);
		
		if (state.bannerStep >= 0)
		{
			// Rendering the banner itself
			int bannerWidth;
			int dx;
			int dy = 21;

			if (state.bannerStep < 16)
			{
				// Reaches 170 px at 16, e.g. bannerStep 8 gives 85 px, placing the chains image at x
				// -67 and the label image at x 155.
				bannerWidth = 170 * state.bannerStep / 16;
			}// end if
			else
			{
				bannerWidth = 170;
			}// end else

			dx = -150 + (bannerWidth - 2);

			// Pick the appropriate frame
			dy = dy * state.bannerColour;
			// Do the drawing
			FreeFallCanvas.drawImageClipped(g, chainsImage, 0, dy, 152, 21, dx, 60, false);

			markForRedraw(dx, 60, 152, 21);
			dx = 240 - bannerWidth;
			FreeFallCanvas.drawImageClipped(g, chainLabelImage, 0, 0, 75, 14, dx, 81, false);

			markForRedraw(dx, 81, 75, 14);
		}// end if
		g.setClip(0, 0, 240, 320);
	}// end method drawChainBanner

	//draws the score, rowsLeft and stage panels at the bottom of the screen
	private void drawStatsPanel(Graphics g, GameState state)
	{
		numberRenderer.spacing = 1;

		// While the sign or the mode 8 message is shown, all three panels repaint every frame.
		boolean drawAll = (state.flags&0x00000001) != 0 || state.mode == 8;
		
		if (drawAll || lastScore != state.score)
		{
			FreeFallCanvas.drawImageClipped(g, spriteSheet, 175, 269, 65, 51, 175, 269, false);
			FreeFallCanvas.drawImageClipped(g, scoreLabelImage, 0, 0, 28, 7, 175, 286, false);
			numberRenderer.drawNumber(g, 176, 296, state.score);
		}// end if
		
		if (drawAll || lastRowsLeftShown != state.rowsLeft)
		{
			FreeFallCanvas.drawImageClipped(g, spriteSheet, 20, 269, 75, 51, 20, 269, false);
			FreeFallCanvas.drawImageClipped(g, rowsLabelImage, 0, 0, 24, 7, 20, 286, false);
			numberRenderer.drawNumber(g, 25, 296, state.rowsLeft);
		}// end if
		
		if (drawAll || lastStage != state.stage)
		{
			FreeFallCanvas.drawImageClipped(g, spriteSheet, 95, 269, 80, 51, 95, 269, false);
			FreeFallCanvas.drawImageClipped(g, levelLabelImage, 0, 0, 29, 9, 95, 286, false);
			// The stage is shown one-based.
			numberRenderer.drawNumber(g, 105, 296, state.stage + 1);
		}// end if
	}// end method drawStatsPanel

	// Renders blocks moving outwards from each gold cell in four directions
	private void drawGoldBlocks(Graphics g, GameState state)
	{
		int distance;
		int newCoord;
		int newX;
		int newY;

		// Mode 5 starts at animStep 10 with the blocks on the cell. They move 7 px outward per
		// step, e.g. animStep 15 puts them 35 px from the cell. Each is drawn only while inside
		// the board.
		distance = (state.animStep - 10);
		distance *= 7;

		for (int i = 0; i < state.goldCount; i++)
		{
			newX = state.goldCells[i];
			newX = newX % 10;
			newX = 20 + (newX * 20);
			newY = state.goldCells[i] / 10;
			newY = 247 - (newY * 22);

			newCoord = newY + distance;
			if (newCoord < 247)
			{
				FreeFallCanvas.drawImageClipped(g, tileImage, 0, 110 + 44, 20, 22, newX, newCoord, false);
				markForRedraw(newX, (newY + distance), 20, 22);
			}// end if

			newCoord = newY - distance;
			if (newCoord > 49)
			{
				FreeFallCanvas.drawImageClipped(g, tileImage, 0, 110 + 44, 20, 22, newX, newY - distance, false);
				markForRedraw(newX, (newY - distance), 20, 22);
			}// end if

			newCoord = newX + distance;
			if (newCoord < 200)
			{
				FreeFallCanvas.drawImageClipped(g, tileImage, 0, 110 + 44, 20, 22, newX + distance, newY, false);
				markForRedraw(newX + distance, newY, 20, 22);
			}// end if

			newCoord = newX - distance;
			if (newCoord > 20)
			{
				FreeFallCanvas.drawImageClipped(g, tileImage, 0, 110 + 44, 20, 22, newX - distance, newY, false);
				markForRedraw(newX - distance, newY, 20, 22);
			}// end if
		}// end for
	}// end method drawGoldBlocks
}// end class BoardRenderer
