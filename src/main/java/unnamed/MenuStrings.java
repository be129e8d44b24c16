/*
 * Static tables that menus and text pages read: id arrays paired by position with label rows,
 * six-language name lists, and per-language title and body arrays for the about, rules, tips and
 * controls pages. Every title and body array holds six entries, so one language index picks a
 * matching title and body. Body strings use \n for forced breaks; TextRenderer splits there and
 * wraps the rest at spaces only when given a positive width.
 */
package unnamed;

/**
 * Menu tables and page texts. Page arrays follow FreeFallCanvas.languageIndex: English, French,
 * Italian, German, Spanish, Portuguese.
 */
public final class MenuStrings {

    public static boolean enabled;
    /**
     * mainMenuIds[i] is the id of row i of mainMenuLabels, and ids do not follow row order:
     * Language is id 8 at row 6 and Exit is id 6 at row 7. Callers therefore find a row with
     * MenuList.indexOf(id) and act on getSelected(), not on the row number.
     */
    public static int[] mainMenuIds = {0, 1, 2, 3, 4, 5, 8, 6};
    /**
     * Each label row has one entry, so MenuList treats every item as a plain item rather than a
     * value item and always draws entry 0.
     */
    public static String[][] mainMenuLabels = {{"New Game"}, {"Continue"}, {"Help"}, {"High Scores"}, {"Options"}, {"About"}, {"Language"}, {"Exit"}};
    // Item 9 is the operator link, labelled by the Operator-Menu property read before loading.
    public static int[] operatorMenuIds = {0, 1, 2, 3, 4, 5, 8, 9, 6};
    /**
     * The element takes whatever FreeFallCanvas.operatorMenu holds when MenuStrings is first
     * initialized; a later change to that field does not reach this table.
     */
    public static String[][] operatorMenuLabels = {{"New Game"}, {"Continue"}, {"Help"}, {"High Scores"}, {"Options"}, {"About"}, {"Language"}, {FreeFallCanvas.operatorMenu}, {"Exit"}};
    public static int[] helpMenuIds = {0, 1, 2, 3};
    public static String[][] languageNames = {{"English"}, {"Français"}, {"Italiano"}, {"Deutsch"}, {"Español"}, {"Português"}};
    /**
     * Ids equal row positions, so the selected id can serve directly as the language index that
     * the page arrays follow.
     */
    public static int[] languageIds = {0, 1, 2, 3, 4, 5};
    /**
     * Three labels per language for Easy, Normal and Hard. Placed as one MenuList label row they
     * make a value item whose values entry 0, 1 or 2 picks the shown text, and left or right stop
     * at the ends unless MenuList.wrap is set.
     */
    public static String[] difficultyLabelsEn = {"Difficulty: Easy", "Difficulty: Normal", "Difficulty: Hard"};
    public static String[] difficultyLabelsFr = {"Difficulté: facile", "Difficulté: normal", "Difficulté: difficile"};
    public static String[] difficultyLabelsIt = {"Difficoltà: facile", "Difficoltà: normale", "Difficoltà: difficile"};
    public static String[] difficultyLabelsDe = {"Stufe: leicht", "Stufe: normal", "Stufe: schwer"};
    public static String[] difficultyLabelsEs = {"Dificultad: fácil", "Dificultad: normal", "Dificultad: difícil"};
    public static String[] difficultyLabelsPt = {"Dificuldade: Fácil", "Dificuldade: Normal", "Dificuldade: Difícil"};
    public static String[] aboutTitles = {"About", "À propos", "Info", "Info", "Acerca de", "Sobre"};
    /**
     * Each body splits at \n into a title line, a sentence and, after an empty line from the
     * double break, a closing line; TextRenderer keeps that empty line because it emits one line
     * for each break.
     */
    public static String[] aboutBodies = {
        "Falling Blocks\nClear the blocks before they fill the board.\n\nLocal Games",
        "Falling Blocks\nÉliminez les blocs avant qu'ils ne remplissent le plateau.\n\nLocal Games",
        "Falling Blocks\nElimina i blocchi prima che riempiano il tabellone.\n\nLocal Games",
        "Falling Blocks\nEntferne die Blöcke, bevor sie das Spielfeld füllen.\n\nLocal Games",
        "Falling Blocks\nElimina los bloques antes de que llenen el tablero.\n\nLocal Games",
        "Falling Blocks\nElimina os blocos antes que encham o tabuleiro.\n\nLocal Games"};
    public static String[] ruleTitles = {"Rules", "Règles", "Regole", "Regeln", "Normas", "Regras"};
    /**
     * Rule bodies have no \n, so on screen they break only where TextRenderer wraps at spaces,
     * which needs a positive wrap width such as a TextPanel with wrapText set.
     */
    public static String[] ruleBodies = {
        "Select a block to clear the chain of touching blocks of its colour. Blocks above fall and empty columns close up. New rows drop in from the top; when a block finds its column full, the game ends. After a level's last row a 30 s clock runs.",
        "Sélectionnez un bloc pour éliminer la chaîne de blocs voisins de sa couleur. Les blocs au-dessus tombent et les colonnes vides se referment. De nouvelles rangées tombent d'en haut ; si un bloc trouve sa colonne pleine, la partie est finie. Après la dernière rangée d'un niveau, 30 s s'écoulent.",
        "Seleziona un blocco per eliminare la catena di blocchi vicini del suo colore. I blocchi sopra cadono e le colonne vuote si chiudono. Nuove file scendono dall'alto; se un blocco trova la sua colonna piena, la partita finisce. Dopo l'ultima fila di un livello restano 30 s.",
        "Wähle einen Block, um die Kette angrenzender Blöcke seiner Farbe zu entfernen. Blöcke darüber fallen, leere Spalten rücken zusammen. Neue Reihen fallen von oben; findet ein Block seine Spalte voll, ist das Spiel vorbei. Nach der letzten Reihe eines Levels läuft eine 30-s-Uhr.",
        "Selecciona un bloque para eliminar la cadena de bloques vecinos de su color. Los bloques de arriba caen y las columnas vacías se cierran. Caen filas nuevas desde arriba; si un bloque encuentra su columna llena, la partida termina. Tras la última fila de un nivel quedan 30 s.",
        "Selecciona um bloco para eliminar a sequência de blocos vizinhos da mesma cor. Os blocos de cima caem e as colunas vazias fecham-se. Caem novas filas de cima; se um bloco encontrar a coluna cheia, o jogo acaba. Depois da última fila de um nível restam 30 s."};
    public static String[] tipTitles = {"Tips", "Astuces", "Consigli", "Tipps", "Consejos", "Dicas"};
    public static String[] tipBodies = {
        "A chain scores its length times the sum of its numbers. A chain of 8 or more leaves a gold piece, which joins any colour and doubles a chain's points. Clear the whole board for 5000 points.",
        "Une chaîne rapporte sa longueur fois la somme de ses chiffres. Une chaîne de 8 blocs ou plus laisse un bloc doré, qui rejoint toutes les couleurs et double les points. Videz le plateau pour 5000 points.",
        "Una catena vale la sua lunghezza per la somma dei suoi numeri. Una catena di 8 o più blocchi lascia un blocco d'oro, che si unisce a ogni colore e raddoppia i punti. Svuota il tabellone per 5000 punti.",
        "Eine Kette bringt ihre Länge mal die Summe ihrer Zahlen. Eine Kette aus 8 oder mehr Blöcken hinterlässt einen Goldblock, der jede Farbe verbindet und die Punkte verdoppelt. Leere das Feld für 5000 Punkte.",
        "Una cadena vale su longitud por la suma de sus números. Una cadena de 8 o más bloques deja una pieza dorada, que se une a cualquier color y duplica los puntos. Vacía el tablero para ganar 5000 puntos.",
        "Uma sequência vale o seu comprimento vezes a soma dos seus números. Uma sequência de 8 ou mais blocos deixa uma peça de ouro, que se junta a qualquer cor e duplica os pontos. Esvazia o tabuleiro para ganhar 5000 pontos."};
    public static String[] controlTitles = {"Controls", "Commandes", "Comandi", "Steuerung", "Controles", "Controlos"};
    /**
     * Each control sits on its own line, separated by \n, so every control starts a new line even
     * without wrapping.
     */
    public static String[] controlBodies = {
        "2, 4, 6, 8 or joystick: move\n5 or fire: select\n0: turn the board\nRight soft key: pause",
        "2, 4, 6, 8 ou joystick : déplacer\n5 ou OK : sélectionner\n0 : tourner le plateau\nTouche droite : pause",
        "2, 4, 6, 8 o joystick: muovi\n5 o OK: seleziona\n0: ruota il tabellone\nTasto destro: pausa",
        "2, 4, 6, 8 oder Joystick: bewegen\n5 oder OK: auswählen\n0: Feld drehen\nRechte Taste: Pause",
        "2, 4, 6, 8 o joystick: mover\n5 o OK: seleccionar\n0: girar el tablero\nTecla derecha: pausa",
        "2, 4, 6, 8 ou joystick: mover\n5 ou OK: seleccionar\n0: rodar o tabuleiro\nTecla direita: pausa"};
}
