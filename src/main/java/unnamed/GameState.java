package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The falling-block game, one update per 100 ms tick. The rules:
 * - A 10×10 board of blocks, each a number 0–9 (value 1–10) in one of four colours (the colours
 *   are the canvas's cellFlagMasks).
 * - The cursor moves with 2/4/6/8 or the arrows. The chain under it, the touching blocks of its
 *   colour, is lit when it has two or more. Select clears it: burst frames, then the blocks above
 *   fall and emptied columns close up leftwards. It scores its length times the sum of its
 *   numbers, doubled for each gold piece in it, and the chain banner slides in (bannerStep).
 * - A chain of 8 or more leaves a gold piece where the cursor was (value 17 with bit 0x8000), the
 *   other blocks flying outward from it (mode 5). Gold joins chains of any colour.
 * - Key 0 gives the board a quarter turn (mode 4), then the blocks settle.
 * - rowsLeft counts the rows still to come (left panel). The pending row drops in when its time is
 *   up or no chain is left; a block that finds its column full ends the game. After the last row
 *   the top strip counts down 30 s and the level ends at 0 or when no chain is left. An emptied
 *   board gives 5000 and ends the level (mode 8).
 * - Levels (stage, shown one-based) start at startLevel, which the difficulty sets, with the
 *   fall-in (mode 9); every second level brings one more row, and each drops them faster.
 * - High score statistics: score, stage + 1, biggestChain, levelsCleared,
 *   avgBlocksLeft (hundredths, 10100 for none), goldCreated, bestLevelScore.
 * - Game over is subMode 3: the sign slides down, the message shows for 3 s, then the canvas
 *   goes to state 8. The PAUSE soft key calls pauseGame.
 * - The tutorial plays a fixed board with the clock stopped. Each hint waits for its action
 *   (move, clear, turn); select on the last one returns to the help list.
 */
public final class GameState extends BoardState {

    static final int GOLD = 0x8000, BURST = 0x04000000, CLOSE = 0x10000000, FALL = 0x20000000, LIT = 0x40000000;
    private static final String[] TEXTS = {
        "Move the cursor with the arrow\nkeys. Touching blocks of one\ncolour form a chain.",
        "Press select to clear the lit\nchain. It scores its length\ntimes the sum of its numbers.",
        "Press 0 to give the board a\nquarter turn. Blocks fall and\ncolumns close up.",
        "Rows drop in from the top; a\nfull column ends the game. 8 or\nmore blocks leave a gold piece.\nPress select to finish.",
        "Game Over\nScore: ",
        "Déplacez le curseur avec les\nflèches. Les blocs voisins de\nmême couleur forment une chaîne.",
        "Appuyez sur sélection pour\néliminer la chaîne éclairée.\nElle vaut sa longueur fois la\nsomme de ses chiffres.",
        "Appuyez sur 0 pour tourner le\nplateau d'un quart de tour. Les\nblocs tombent et les colonnes se\nreferment.",
        "Les rangées tombent du haut ;\nune colonne pleine termine la\npartie. 8 blocs ou plus laissent\nun bloc doré. Appuyez sur\nsélection pour finir.",
        "Partie terminée\nScore : ",
        "Sposta il cursore con le frecce.\nBlocchi vicini dello stesso\ncolore formano una catena.",
        "Premi selezione per eliminare la\ncatena illuminata. Vale la sua\nlunghezza per la somma dei suoi\nnumeri.",
        "Premi 0 per ruotare il tabellone\ndi un quarto di giro. I blocchi\ncadono e le colonne si chiudono.",
        "Le file cadono dall'alto; una\ncolonna piena termina la\npartita. 8 o più blocchi\nlasciano un blocco d'oro. Premi\nselezione per finire.",
        "Partita finita\nPunti: ",
        "Bewege den Cursor mit den\nPfeiltasten. Angrenzende Blöcke\neiner Farbe bilden eine Kette.",
        "Drücke Auswahl, um die helle\nKette zu entfernen. Sie zählt\nihre Länge mal die Summe ihrer\nZahlen.",
        "Drücke 0, um das Feld eine\nVierteldrehung zu drehen. Blöcke\nfallen und Spalten rücken\nzusammen.",
        "Reihen fallen von oben herein;\neine volle Spalte beendet das\nSpiel. Ab 8 Blöcken bleibt ein\nGoldblock. Drücke Auswahl zum\nBeenden.",
        "Spiel vorbei\nPunkte: ",
        "Mueve el cursor con las flechas.\nLos bloques vecinos del mismo\ncolor forman una cadena.",
        "Pulsa selección para eliminar la\ncadena iluminada. Vale su\nlongitud por la suma de sus\nnúmeros.",
        "Pulsa 0 para girar el tablero un\ncuarto de vuelta. Los bloques\ncaen y las columnas se cierran.",
        "Las filas caen desde arriba; una\ncolumna llena acaba la partida.\n8 o más bloques dejan una pieza\ndorada. Pulsa selección para\nterminar.",
        "Fin de la partida\nPuntos: ",
        "Move o cursor com as setas.\nBlocos vizinhos da mesma cor\nformam uma sequência.",
        "Prime seleção para eliminar a\nsequência iluminada. Vale o seu\ncomprimento vezes a soma dos\nseus números.",
        "Prime 0 para rodar o tabuleiro\num quarto de volta. Os blocos\ncaem e as colunas fecham-se.",
        "As filas caem de cima; uma\ncoluna cheia termina o jogo. 8\nou mais blocos deixam uma peça\nde ouro. Prime seleção para\nterminar.",
        "Fim do jogo\nPontos: "};

    private FreeFallCanvas canvas;
    public boolean practiceMode;
    public boolean newGame;
    public int startLevel;
    public int tutorialStep;
    public int phaseTimer;
    // Set to 1 by the high score screen; the model does not read it.
    public int boardStyle;
    public String hintText;
    /**
     * mode: 0 play, 4 quarter turn, 5 gold forming, 8 bonus, 9 fall-in, 11 no cursor. subMode: 0
     * waiting for a key, 1 chain bursting, 2 blocks settling, 3 game over.
     */
    public int mode, subMode;
    // stage is the level, rowsLeft the rows still to come.
    public int stage, rowsLeft, score;
    // clock counts the ticks; deadline is the tick at which the row drops or the level ends.
    public int clock, deadline;
    public int cursorX, cursorY, animStep, animFrame, speedFactor, stepCount, flags, messageStep;
    public int bannerStep, bannerColour, bonusType, fallDeltaX, fallDeltaY, burstFrame, colorSeed;
    public int goldCount;
    public int[] goldCells = new int[1];
    public int biggestChain, levelsCleared, avgBlocksLeft, goldCreated, bestLevelScore;
    private int chainSize, levelScore, blocksLeft;

    public GameState(FreeFallCanvas canvas) {
        this.canvas = canvas;
        this.reset();
    }

    public void reset() {
        this.boardCells = new int[100];
        this.pendingRow = new int[10];
        this.dirty = true;
        this.rowDropping = false;
        this.mode = this.subMode = this.stage = this.rowsLeft = this.score = this.clock = this.deadline = 0;
        this.animStep = this.stepCount = this.messageStep = this.phaseTimer = this.fallDeltaX = this.fallDeltaY = this.burstFrame = 0;
        this.biggestChain = this.levelsCleared = this.goldCreated = this.bestLevelScore = this.levelScore = this.blocksLeft = 0;
        this.avgBlocksLeft = 10100;
        this.cursorX = this.cursorY = 4;
        this.bannerStep = -1;
        this.speedFactor = 2;
        this.flags = BURST | CLOSE | FALL | LIT;
        this.colorSeed = (int) System.currentTimeMillis();
    }

    public void setupLevel() {
        if (this.newGame) {
            this.stage = this.startLevel;
            this.newGame = false;
        }
        if (this.tutorialMode) {
            this.colorSeed = 7;
        }
        this.boardCells = new int[100];
        for (int i = 0; i < 50; i++) {
            this.boardCells[i] = this.block();
        }
        this.rowsLeft = this.tutorialMode ? 1 : 5 + this.stage / 2;
        this.newRow();
        this.levelScore = 0;
        this.mode = 9;
        this.animStep = this.subMode = 0;
        this.hintText = this.tutorialMode ? TEXTS[FreeFallCanvas.languageIndex * 5 + this.tutorialStep] : null;
    }

    public void update() {
        this.animFrame++;
        if (this.bannerStep >= 0) {
            this.bannerStep = this.bannerStep < 16 ? this.bannerStep + 1 : -1;
        }
        if (this.subMode == 3) {
            if (this.messageStep < 5) {
                this.messageStep++;
            }
            if (--this.phaseTimer <= 0) {
                this.canvas.changeState(this.tutorialMode ? 16 : 8, false);
            }
        } else if (this.mode == 4 || this.mode == 9) {
            if (++this.animStep == (this.mode == 4 ? 6 : 10)) {
                if (this.mode == 4) {
                    int[] turned = new int[100];
                    // Column i, row j lands at column j, row 9 - i.
                    for (int i = 0; i < 100; i++) {
                        turned[i / 10 + (9 - i % 10) * 10] = this.boardCells[i];
                    }
                    this.boardCells = turned;
                }
                this.mode = this.animStep = 0;
                this.subMode = 2;
                this.dirty = true;
            }
        } else if (this.mode == 5) {
            if (++this.animStep == 20) {
                this.mode = this.animStep = 0;
            }
        } else if (this.mode == 8) {
            if (++this.stepCount == 25) {
                this.mode = 0;
                this.endLevel();
            }
        } else if (this.subMode == 1) {
            if (++this.burstFrame == 4) {
                this.burstFrame = 0;
                this.clearChain();
            }
        } else if (this.subMode == 2) {
            this.settle();
        } else {
            if (!this.tutorialMode) {
                this.clock++;
            }
            if (this.clock >= this.deadline || !this.hasChain()) {
                if (this.rowsLeft > 0) {
                    this.dropRow();
                } else {
                    this.endLevel();
                }
            }
        }
    }

    public boolean handleKey(int key) {
        if (key == -2) {
            this.canvas.pauseGame();
            return false;
        }
        if (this.subMode != 0 || this.mode != 0) {
            return false;
        }
        int action = 0;
        switch (key) {
            case -23:
            case 34: {
                this.cursorY = Math.min(9, this.cursorY + 1);
                break;
            }
            case -20:
            case 40: {
                this.cursorY = Math.max(0, this.cursorY - 1);
                break;
            }
            case -21:
            case 36: {
                this.cursorX = Math.max(0, this.cursorX - 1);
                break;
            }
            case -22:
            case 38: {
                this.cursorX = Math.min(9, this.cursorX + 1);
                break;
            }
            case -24:
            case -1:
            case 37: {
                if (this.tutorialMode && this.tutorialStep == 3) {
                    this.canvas.changeState(16, false);
                    return false;
                }
                if (this.chainSize < 2) {
                    return false;
                }
                for (int i = 0; i < 100; i++) {
                    if ((this.boardCells[i] & LIT) != 0) {
                        this.boardCells[i] |= BURST;
                    }
                }
                this.subMode = 1;
                action = 1;
                break;
            }
            case 32: {
                this.mode = 4;
                action = 2;
                break;
            }
            default:
                return false;
        }
        if (this.tutorialMode && action == this.tutorialStep) {
            this.hintText = TEXTS[FreeFallCanvas.languageIndex * 5 + ++this.tutorialStep];
        }
        if (this.subMode == 0) {
            this.light();
        }
        return true;
    }

    public String getMessage() {
        return TEXTS[FreeFallCanvas.languageIndex * 5 + 4] + this.score;
    }

    public void save(DataOutputStream out) throws IOException {
        int[] v = {this.mode, this.subMode, this.stage, this.rowsLeft, this.score, this.clock, this.deadline, this.cursorX, this.cursorY,
            this.animStep, this.stepCount, this.burstFrame, this.fallDeltaX, this.fallDeltaY, this.messageStep, this.phaseTimer, this.flags,
            this.colorSeed, this.goldCount, this.goldCells[0], this.biggestChain, this.levelsCleared, this.avgBlocksLeft,
            this.goldCreated, this.bestLevelScore, this.levelScore, this.blocksLeft};
        for (int i = 0; i < v.length; i++) {
            out.writeInt(v[i]);
        }
        for (int i = 0; i < 110; i++) {
            out.writeInt(this.cell(i));
        }
        out.writeBoolean(this.rowDropping);
    }

    public void load(DataInputStream in) throws IOException {
        this.mode = in.readInt();
        this.subMode = in.readInt();
        this.stage = in.readInt();
        this.rowsLeft = in.readInt();
        this.score = in.readInt();
        this.clock = in.readInt();
        this.deadline = in.readInt();
        this.cursorX = in.readInt();
        this.cursorY = in.readInt();
        this.animStep = in.readInt();
        this.stepCount = in.readInt();
        this.burstFrame = in.readInt();
        this.fallDeltaX = in.readInt();
        this.fallDeltaY = in.readInt();
        this.messageStep = in.readInt();
        this.phaseTimer = in.readInt();
        this.flags = in.readInt();
        this.colorSeed = in.readInt();
        this.goldCount = in.readInt();
        this.goldCells[0] = in.readInt();
        this.biggestChain = in.readInt();
        this.levelsCleared = in.readInt();
        this.avgBlocksLeft = in.readInt();
        this.goldCreated = in.readInt();
        this.bestLevelScore = in.readInt();
        this.levelScore = in.readInt();
        this.blocksLeft = in.readInt();
        for (int i = 0; i < 110; i++) {
            this.setCell(i, in.readInt());
        }
        this.rowDropping = in.readBoolean();
        if (this.subMode == 0) {
            this.light();
        }
    }

    // Cells 100–109 are the pending row, one row above the board.
    private int cell(int i) {
        return (i < 100 ? this.boardCells : this.pendingRow)[i % 100];
    }

    private void setCell(int i, int word) {
        (i < 100 ? this.boardCells : this.pendingRow)[i % 100] = word;
    }

    // A block of random colour and number from the colorSeed sequence.
    private int block() {
        this.colorSeed = this.colorSeed * 1103515245 + 12345;
        int r = this.colorSeed >>> 16;
        return this.canvas.cellFlagMasks[r & 3] | (r >> 2) % 10 + 1;
    }

    private void newRow() {
        for (int i = 0; i < 10; i++) {
            this.pendingRow[i] = this.block();
        }
        this.deadline = this.clock + Math.max(40, 150 - 10 * this.stage);
    }

    private int blocks() {
        int n = 0;
        for (int i = 0; i < 100; i++) {
            n += this.boardCells[i] != 0 ? 1 : 0;
        }
        return n;
    }

    private void addScore(int points) {
        this.score += points;
        this.levelScore += points;
        this.bestLevelScore = Math.max(this.bestLevelScore, this.levelScore);
    }

    // Lights the chain under the cursor when it has two or more blocks, while a key is awaited.
    private void light() {
        int i = this.cursorX + this.cursorY * 10;
        this.unlight();
        this.chainSize = this.subMode == 0 && this.mode == 0 && (this.boardCells[i] & GOLD) == 0 ? this.mark(i, this.boardCells[i] & 0x1E0) : 0;
        if (this.chainSize < 2) {
            this.unlight();
        }
    }

    private void unlight() {
        for (int i = 0; i < 100; i++) {
            this.boardCells[i] &= ~LIT;
        }
    }

    private int mark(int i, int colour) {
        int c = this.boardCells[i];
        if (c == 0 || (c & LIT) != 0 || (c & 0x1E0) != colour && (c & GOLD) == 0) {
            return 0;
        }
        this.boardCells[i] = c | LIT;
        return 1 + (i % 10 > 0 ? this.mark(i - 1, colour) : 0) + (i % 10 < 9 ? this.mark(i + 1, colour) : 0)
            + (i > 9 ? this.mark(i - 10, colour) : 0) + (i < 90 ? this.mark(i + 10, colour) : 0);
    }

    private boolean joins(int a, int b) {
        return a != 0 && b != 0 && (a & b & GOLD) == 0 && ((a & 0x1E0) == (b & 0x1E0) || ((a | b) & GOLD) != 0);
    }

    private boolean hasChain() {
        for (int i = 0; i < 100; i++) {
            if (i % 10 < 9 && this.joins(this.boardCells[i], this.boardCells[i + 1]) || i < 90 && this.joins(this.boardCells[i], this.boardCells[i + 10])) {
                return true;
            }
        }
        return false;
    }

    private void clearChain() {
        int i = this.cursorX + this.cursorY * 10;
        int colour = this.boardCells[i] & 0x1E0;
        int n = 0, sum = 0, gold = 0;
        for (int j = 0; j < 100; j++) {
            int c = this.boardCells[j];
            if ((c & BURST) != 0) {
                n++;
                if ((c & GOLD) != 0) {
                    gold++;
                } else {
                    sum += (c & 0x1F) - 1;
                }
                this.boardCells[j] = 0;
            }
        }
        this.addScore(n * sum << gold);
        this.biggestChain = Math.max(this.biggestChain, n);
        for (int k = 0; k < 4; k++) {
            if (this.canvas.cellFlagMasks[k] == colour) {
                this.bannerColour = k;
            }
        }
        this.bannerStep = 0;
        if (n >= 8) {
            this.boardCells[i] = GOLD | 17;
            this.goldCreated++;
            this.goldCells[0] = i;
            this.goldCount = 1;
            this.mode = 5;
            this.animStep = 10;
        }
        this.subMode = 2;
    }

    // One step of settling: blocks fall a row in two ticks, then columns close up in two ticks.
    private void settle() {
        boolean falling = false;
        for (int i = 0; i < (this.rowDropping ? 110 : 100); i++) {
            int c = this.cell(i);
            if (c != 0 && i >= 10 && (this.cell(i - 10) == 0 || (this.cell(i - 10) & FALL) != 0)) {
                this.setCell(i, c | FALL);
                falling = true;
            }
        }
        if (falling) {
            if ((this.fallDeltaY += 11) == 22) {
                this.fallDeltaY = 0;
                for (int i = 10; i < 110; i++) {
                    if ((this.cell(i) & FALL) != 0) {
                        this.setCell(i - 10, this.cell(i) & ~FALL);
                        this.setCell(i, 0);
                    }
                }
            }
            return;
        }
        // Settled columns are empty when their bottom cell is.
        int empty = -1;
        for (int col = 0; col < 10; col++) {
            if (this.boardCells[col] == 0) {
                if (empty < 0) {
                    empty = col;
                }
            } else if (empty >= 0) {
                for (int i = 0; i < 100; i++) {
                    this.boardCells[i] |= i % 10 > empty && this.boardCells[i] != 0 ? CLOSE : 0;
                }
                if ((this.fallDeltaX += 10) == 20) {
                    this.fallDeltaX = 0;
                    for (int i = 0; i < 100; i++) {
                        this.boardCells[i] = i % 10 < empty ? this.boardCells[i] : i % 10 < 9 ? this.boardCells[i + 1] & ~CLOSE : 0;
                    }
                }
                return;
            }
        }
        if (this.rowDropping) {
            this.rowDropping = false;
            if (this.rowsLeft > 0) {
                this.newRow();
            } else {
                this.deadline = this.clock + 300;
            }
        }
        this.subMode = 0;
        this.light();
        if (this.blocks() == 0) {
            this.addScore(5000);
            this.mode = 8;
            this.stepCount = 0;
        }
    }

    private void dropRow() {
        for (int i = 90; i < 100; i++) {
            if (this.boardCells[i] != 0) {
                this.subMode = 3;
                this.phaseTimer = 30;
                this.messageStep = 0;
                this.flags |= 1;
                this.light();
                return;
            }
        }
        this.rowsLeft--;
        this.rowDropping = true;
        this.subMode = 2;
        this.light();
    }

    private void endLevel() {
        this.blocksLeft += this.blocks();
        this.avgBlocksLeft = this.blocksLeft * 100 / ++this.levelsCleared;
        this.stage++;
        this.setupLevel();
    }
}
