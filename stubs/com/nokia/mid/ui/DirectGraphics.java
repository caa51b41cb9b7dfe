/*
 * Stand-in for the phone's Nokia UI API (com.nokia.mid.ui.DirectGraphics), which no registry
 * serves: only the members the game calls. DirectUtils hands out the implementation.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

public interface DirectGraphics {
    int FLIP_HORIZONTAL = 8192;
    int FLIP_VERTICAL = 16384;
    int ROTATE_90 = 90;
    int ROTATE_180 = 180;
    int ROTATE_270 = 270;

    /**
     * Draws the image flipped by the FLIP_ bits of manipulation, then turned counter-clockwise by
     * its ROTATE_ part; the anchor places the result.
     */
    void drawImage(Image img, int x, int y, int anchor, int manipulation);

    /**
     * Fills the polygon of nPoints points, read from the arrays at the given offsets, blending the
     * ARGB colour over what is already drawn.
     */
    void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor);
}
