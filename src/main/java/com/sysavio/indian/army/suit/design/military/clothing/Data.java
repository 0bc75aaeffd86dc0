/*
 * Holds an image resource id paired with a text label.
 */
package com.sysavio.indian.army.suit.design.military.clothing;

public class Data {
    public int imageId;
    public String txt;

    Data(int imageId, String txt) {
        this.imageId = imageId;
        this.txt = txt;
    }
}
