/*
 * Names the modem command families; updating() switches on these values to choose which commands
 * to send.
 */
package com.norlelor.nbeasy.model;

public enum Syntax {

	SARA_R, SARA_N, EASY, BG;
	
	public boolean isSara_R() {
		return this == SARA_R;
	}
	
	public boolean isSara_N() {
		return this == SARA_N;
	}
	
	public boolean isEasy() {
		return this == EASY;
	}
	
	public boolean isBg() {
		return this == BG;
	}
}
