/*
 * Holds a bitmap with public integer x, y, width and height fields; it has no behaviour of its
 * own.
 */
package jalsanor.hamastars.ebook.GroupQuestion;

import android.graphics.Bitmap;

/**********************************
 * 在具備互動效果的題型，它會點圖出現一張透明圖片後，蓋上主要圖片
 * Ex:在這個物件被點擊的時候會顯示一張，透明的圖片，出現在主圖上
 **********************************/
public class InteractiveTouchRectangleAlphaObject {
    public Bitmap pic;
    public int x;
    public int y;
    public int width;
    public int height;
}
