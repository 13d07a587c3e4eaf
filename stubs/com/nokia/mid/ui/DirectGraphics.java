/*
 * Stand-in for the Nokia UI API's DirectGraphics, which no package registry serves: only the members
 * GameRenderer calls. Each manipulation is the matching MIDP 2.0 Sprite transform, so drawing goes
 * through Graphics.drawRegion.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public interface DirectGraphics {
    int FLIP_HORIZONTAL = Sprite.TRANS_MIRROR;
    int FLIP_VERTICAL = Sprite.TRANS_MIRROR_ROT180;
    int ROTATE_180 = Sprite.TRANS_ROT180;

    void drawImage(Image image, int x, int y, int anchor, int manipulation);
}
