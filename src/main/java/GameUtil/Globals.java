/*
 * Holds one canvas reference in a static field shared across the program.
 */
package GameUtil;

import javax.microedition.lcdui.Canvas;

public class Globals {
    public static Canvas canvas;
}
