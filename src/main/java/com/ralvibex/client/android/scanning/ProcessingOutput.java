/*
 * Mutable per-frame record of pitch and roll, frame size, two flags, a capture time and an info
 * string, which is passed to the native detector with each frame. The copy constructor and the
 * full constructor go through init, which copies info into a new String but shares the captured
 * Date by reference. clear resets every value for a new frame, and to_s renders all fields on one
 * line.
 */
package com.ralvibex.client.android.scanning;

import java.text.DecimalFormat;
import java.util.Date;

public class ProcessingOutput {
	public float pitch, roll;
	public int width, height;
	public String info;
	public boolean pitchOkay, flipped;
	public Date captured;

	public ProcessingOutput() {
		this.info = new String();
	}
	public ProcessingOutput(ProcessingOutput original) {
		this.init(original.pitch, original.roll, original.pitchOkay, original.info, original.flipped, original.captured, original.width, original.height);
	}

	public ProcessingOutput(float pitch, float roll, boolean pitchOkay, String info, boolean flipped, Date captured, int width, int height) {
		this.init(pitch, roll, pitchOkay, info, flipped, captured, width, height);
	}

	private void init(float pitch, float roll, boolean pitchOkay, String info, boolean flipped, Date captured, int width, int height) {
		this.pitch = pitch;
		this.roll = roll;
		this.pitchOkay = pitchOkay;
		this.info = new String(info); // keep a separate copy of the string
		this.flipped = flipped;
		this.captured = captured;
		this.width = width;
		this.height = height;
	}

	public void clear(Date captured) {
    	this.init(0.0f, 0.0f, false, "", false, captured, 0, 0);
	}

    public void setAngles(float pitch, float roll) {
    	this.pitch = pitch;
    	this.roll = roll;
    }

    public void fill(String info) {
    	// Unlike init, this stores the given reference as is, without copying it.
    	this.info = info;
    }

	public String to_s() {
		// Info is prefixed with no separator, and angles get at most two decimals, so a roll of
		// 90.456 prints as 90.46.
		return this.info +
				"pitch " + (new DecimalFormat("###.##").format(pitch)) + " " +
		        "roll " + (new DecimalFormat("###.##").format(roll)) + " " +
				"pitchOkay " + (pitchOkay ? "true" : "false") + " " +
		        "flipped " + (flipped ? "true" : "false") + " " +
				"captured_at " + this.captured + " " +
		        "frame-size=" + this.width + "x" + this.height;
	}

}
