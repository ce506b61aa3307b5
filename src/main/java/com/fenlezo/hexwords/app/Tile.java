/*
 * Models one hexagonal letter tile on a 19-tile board and works out its pixel size, center and
 * circular touch area from the game area size. The constructor derives a unit length from the
 * area, sizes the tile from it, then calls calculateCenterCoordinate to place the tile by index
 * around the area's center. getLeft and getTop turn that center into the image's top-left corner,
 * and isInside tests touches against the stored radius.
 */
package com.fenlezo.hexwords.app;

import android.widget.ImageView;

/**
 * This class represents a tile in Hex Words game.
 * */
public class Tile {
    /**
     * Pixels taken off each tile's width and height so neighbouring images leave a small gap.
     */
    static int IMAGE_Y_SPACE = 2, IMAGE_X_SPACE = 3;
    static double SQUARE_ROOT_OF_3 = 1.73205, ASPECT_RATIO = 0.92376;
    ImageView tileImage;
    boolean selected, used;
    int width, height;
    int index, point, centerX, centerY;
    String letter;
    /**
     * radiusSquared caches radius * radius so isInside can compare squared distances without a
     * square root.
     */
    int radius, radiusSquared;

    public Tile(int index, String letter, int point, int gameWidth, int gameHeight) {
        this.index = index;
        this.letter = letter;
        this.point = point;

        int w = gameWidth;
        // Sizing uses the area capped at 850 by 900 pixels, while the center below uses the full
        // area, so on large screens the board stays centered and stops growing past that size.
        w = Math.min(w, 850);
        int h = gameHeight;
        h = Math.min(h, 900);

        double aspect = 1.0 * w / h;
        // unit length chosen so that the board fits the capped area
        double unitLen = aspect < ASPECT_RATIO ? w / 17 : h / 18;
        int cx = gameWidth / 2, cy = gameHeight / 2;

        // For example, a 480 by 800 area has aspect 0.6, below ASPECT_RATIO, so unitLen is 480 /
        // 17 = 28 (integer division happens before widening to double), giving width 4 * 28 - 3 =
        // 109 and height floor(96.99) - 2 = 94.
        width = (int) Math.floor(4 * unitLen) - IMAGE_X_SPACE;
        height = (int) Math.floor(2 * SQUARE_ROOT_OF_3 * unitLen) - IMAGE_Y_SPACE;

        calculateCenterCoordinate(index, cx, cy, unitLen);
    }

    private void calculateCenterCoordinate(int index, int cx, int cy, double unitLen) {
        // With unitLen 28, dx is 84 and dy is 48, so radius is 48 and radiusSquared 2304.
        int dx = (int) Math.floor(3 * unitLen);
        int dy = (int) Math.floor(Tile.SQUARE_ROOT_OF_3 * unitLen);
        radius = dy;
        radiusSquared = radius * radius;
        // Indices run column by column from left to right, in columns of 3, 4, 5, 4 and 3 tiles
        // spaced dx apart; alternate columns are shifted by dy so the hexes interlock. Any other
        // index leaves the center at 0, 0.
        switch (index) {
            case 0:
                centerX = cx - dx * 2;
                centerY = cy - dy * 2;
                break;
            case 1:
                centerX = cx - dx * 2;
                centerY = cy;
                break;
            case 2:
                centerX = cx - dx * 2;
                centerY = cy + dy * 2;
                break;
            case 3:
                centerX = cx - dx;
                centerY = cy - dy * 3;
                break;
            case 4:
                centerX = cx - dx;
                centerY = cy - dy;
                break;
            case 5:
                centerX = cx - dx;
                centerY = cy + dy;
                break;
            case 6:
                centerX = cx - dx;
                centerY = cy + dy * 3;
                break;
            case 7:
                centerX = cx;
                centerY = cy - dy * 4;
                break;
            case 8:
                centerX = cx;
                centerY = cy - dy * 2;
                break;
            case 9:
                centerX = cx;
                centerY = cy;
                break;
            case 10:
                centerX = cx;
                centerY = cy + dy * 2;
                break;
            case 11:
                centerX = cx;
                centerY = cy + dy * 4;
                break;
            case 12:
                centerX = cx + dx;
                centerY = cy - dy * 3;
                break;
            case 13:
                centerX = cx + dx;
                centerY = cy - dy;
                break;
            case 14:
                centerX = cx + dx;
                centerY = cy + dy;
                break;
            case 15:
                centerX = cx + dx;
                centerY = cy + dy * 3;
                break;
            case 16:
                centerX = cx + dx * 2;
                centerY = cy - dy * 2;
                break;
            case 17:
                centerX = cx + dx * 2;
                centerY = cy;
                break;
            case 18:
                centerX = cx + dx * 2;
                centerY = cy + dy * 2;
                break;
            default:
                break;
        }
    }

    public int getLeft() {
        return centerX - width / 2;
    }

    public int getTop() {
        return centerY - height / 2;
    }

    /**
     * The hit area is a circle of radius dy around the center; a point exactly on the circle
     * counts as outside.
     */
    public boolean isInside(int touchX, int touchY) {
        int dx = touchX - centerX;
        int dy = touchY - centerY;
        int distanceSqr = dx * dx + dy * dy;
        return distanceSqr < radiusSquared;
    }
}
