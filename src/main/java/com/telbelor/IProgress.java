package com.telbelor;

/**
 * A loading indicator that Progressor shows and hides on the UI thread.
 */
public interface IProgress {
	void show();
	void hide();
}
