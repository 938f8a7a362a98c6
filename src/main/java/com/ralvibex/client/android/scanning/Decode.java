/*
 * Holds one detection result: an integer id, a single answer byte and the rotated rectangle where
 * it was found, built from a centre, a size and an angle.
 */
package com.ralvibex.client.android.scanning;

import org.opencv.core.Point;
import org.opencv.core.RotatedRect;
import org.opencv.core.Size;

public class Decode {
    public int    id;
    public byte   answer;
    public RotatedRect box;

    public Decode(int card_number, byte answer, float centerX, float centerY, float width, float height, float angle) {
        this.id = card_number;
        this.answer = answer;
        this.box = new RotatedRect(new Point(centerX, centerY), new Size(width, height), angle);
    }
    
    public String getAnswer() {
        // The byte is cast straight to a char, so a byte of 65 yields "A".
        return "" + (char)answer;
    }
    
    public int getCardNumber() {
        return this.id;
    }
}
