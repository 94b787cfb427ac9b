/*
 * Bundles two JavaFX labels and a progress indicator into one holder so they can be passed around
 * together. The constructor stores the given controls by reference, and each setter swaps in a
 * different control, so anyone holding this object reaches the live controls and not copies.
 */
package ch.vd.bcul.loan.util;

import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;

public class StoreProgressObject {
	
	private Label massageLabel;
	private Label statusLabel;
	private ProgressIndicator progressBar;

	/**
	 * No null checks are made, so a null control is stored and later returned unchanged by its
	 * getter.
	 */
	public StoreProgressObject(Label massageLabel, Label statusLabel, ProgressIndicator progressBar) {
		this.massageLabel = massageLabel;
		this.statusLabel = statusLabel;
		this.progressBar = progressBar;
	}

	public Label getMassageLabel() {
		return massageLabel;
	}

	public void setMassageLabel(Label massageLabel) {
		this.massageLabel = massageLabel;
	}

	public Label getStatusLabel() {
		return statusLabel;
	}

	public void setStatusLabel(Label statusLabel) {
		this.statusLabel = statusLabel;
	}

	public ProgressIndicator getProgressBar() {
		return progressBar;
	}

	public void setProgressBar(ProgressIndicator progressBar) {
		this.progressBar = progressBar;
	}
}
