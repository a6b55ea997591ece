/*
 * Stores a rectangle as a four-int array in x, y, width, height order, the layout that the native
 * routines in QuramImageUtils receive.
 */
package com.obrovio.qrb;

public class QuramRect {
    private static final int QrXAXIS = 0;   //The x value of Rect
    private static final int QrYAXIS = 1;   //The y value of Rect
    private static final int QrWIDTH = 2;   //The width of Rect
    private static final int QrHEIGHT = 3;  //The height of Rect
    /**
     * Indexed by the constants above; for example, setRect(10, 20, 30, 40) stores {10, 20, 30,
     * 40}.
     */
    private int[] rect = new int[4];

    public QuramRect() {
        this.rect[QrXAXIS] = 0;
        this.rect[QrYAXIS] = 0;
        this.rect[QrWIDTH] = 0;
        this.rect[QrHEIGHT] = 0;
    }

    public QuramRect(int x, int y, int width, int height) {
        setRect(x, y, width, height);
    }
    public void setRect(int x, int y, int width, int height) {
        this.rect[QrXAXIS] = x;
        this.rect[QrYAXIS] = y;
        this.rect[QrWIDTH] = width;
        this.rect[QrHEIGHT] = height;
    }
    /**
     * Returns the backing array itself, so writes through it change this rectangle.
     */
    public int[] getRect() {
        return rect;
    }
    public int getX() {
        return this.rect[QrXAXIS];
    }
    public int getY() {
        return this.rect[QrYAXIS];
    }
    public int getW() {
        return this.rect[QrWIDTH];
    }
    public int getH() {
        return this.rect[QrHEIGHT];
    }
}
