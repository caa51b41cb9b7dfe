/*
 * Stand-in for the phone's Nokia UI API (com.nokia.mid.ui.DirectUtils), which no registry serves:
 * getDirectGraphics draws through the MIDP 2 Graphics it is given.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Each call to getDirectGraphics wraps the given Graphics in a new object that maps drawImage onto
 * drawRegion with a Sprite transform, and fills polygons pixel by pixel with an even-odd test at
 * pixel centres within the bounding box, writing an ARGB buffer that drawRGB blends over the
 * screen.
 */
public final class DirectUtils {
    /** MIDP transforms, indexed by how often a clockwise quarter turn follows an optional mirror. */
    private static final int[] PLAIN = {Sprite.TRANS_NONE, Sprite.TRANS_ROT90, Sprite.TRANS_ROT180, Sprite.TRANS_ROT270};
    private static final int[] MIRRORED = {Sprite.TRANS_MIRROR, Sprite.TRANS_MIRROR_ROT90, Sprite.TRANS_MIRROR_ROT180, Sprite.TRANS_MIRROR_ROT270};

    private DirectUtils() {
    }

    public static DirectGraphics getDirectGraphics(final Graphics g) {
        return new DirectGraphics() {
            public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
                boolean mirror = false;
                int turns = 0;
                if ((manipulation & FLIP_HORIZONTAL) != 0) {
                    mirror = true;
                }
                if ((manipulation & FLIP_VERTICAL) != 0) {
                    // a vertical flip is a mirror turned half way round
                    mirror = !mirror;
                    turns += 2;
                }
                // counter-clockwise turns are clockwise turns the other way round
                turns += 4 - ((manipulation & 0x1FFF) % 360) / 90;
                int transform = mirror ? MIRRORED[turns % 4] : PLAIN[turns % 4];
                g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor);
            }

            public void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor) {
                int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE;
                for (int i = 0; i < nPoints; i++) {
                    minX = Math.min(minX, xPoints[xOffset + i]);
                    maxX = Math.max(maxX, xPoints[xOffset + i]);
                    minY = Math.min(minY, yPoints[yOffset + i]);
                    maxY = Math.max(maxY, yPoints[yOffset + i]);
                }
                int w = maxX - minX, h = maxY - minY;
                if (nPoints < 3 || w <= 0 || h <= 0) {
                    return;
                }
                int[] argb = new int[w * h];
                for (int py = 0; py < h; py++) {
                    double cy = minY + py + 0.5;
                    for (int px = 0; px < w; px++) {
                        double cx = minX + px + 0.5;
                        boolean inside = false;
                        for (int i = 0, j = nPoints - 1; i < nPoints; j = i++) {
                            int xi = xPoints[xOffset + i], yi = yPoints[yOffset + i];
                            int xj = xPoints[xOffset + j], yj = yPoints[yOffset + j];
                            if ((yi > cy) != (yj > cy) && cx < (double) (xj - xi) * (cy - yi) / (yj - yi) + xi) {
                                inside = !inside;
                            }
                        }
                        if (inside) {
                            argb[py * w + px] = argbColor;
                        }
                    }
                }
                g.drawRGB(argb, 0, w, minX, minY, w, h, true);
            }
        };
    }
}
