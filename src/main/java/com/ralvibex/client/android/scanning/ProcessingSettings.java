/*
 * Holds the single debug flag passed to the native detector's settings update; the no-argument
 * constructor, reset and a null original all set debug to true.
 */
package com.ralvibex.client.android.scanning;

public class ProcessingSettings {
	public boolean debug;
	
	public ProcessingSettings () {
		this.reset();
	}
	
	public ProcessingSettings (boolean debug) {
		this.init(debug);
	}
	
	public ProcessingSettings (ProcessingSettings original) {
		if (original != null) {
			this.init(original.debug);
		} else {
			this.reset();
		}
	}
	
	public void reset() {
		this.init(true);
	}
	
	private void init(boolean debug) {
		this.debug = debug;
	}
	
	public String to_s() {
		return "debug=" + (this.debug ? "true" : "false");
	}
}
