package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class ImageLoader {

    // Image index of a group, e.g. (7, 2) is /7/2.png.
    public static Image load(int group, int index) throws IOException {
        return Image.createImage("/" + group + "/" + index + ".png");
    }
}
