// Stand-in for the outside sprite library summus.blf, which can't be had: loads /Sprites/<pack>/<index>.png.
package summus.blf;

import java.io.IOException;
import javax.microedition.lcdui.Image;

public final class SpriteLoader {
    public static Image load(int pack, int index) throws IOException {
        return Image.createImage("/Sprites/" + pack + "/" + index + ".png");
    }
}
