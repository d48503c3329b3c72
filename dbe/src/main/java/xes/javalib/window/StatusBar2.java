package xes.javalib.window;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JProgressBar;

import xes.javalib.window.event.ProgressEvent;
import xes.javalib.window.event.ProgressListener;

/**
 * A status bar with a progress bar. As a ProgressListener, the job bounds and job progress that
 * a long task reports move the bar.
 */
public class StatusBar2 extends JPanel implements ProgressListener {

	private static final long serialVersionUID = 7526472295622777712L;

	private JProgressBar bar = new JProgressBar();

	public StatusBar2() {
		super(new BorderLayout());
		// Hidden until startProgressBar, which also resets the value to min.
		bar.setVisible(false);
		add(bar, BorderLayout.EAST);
	}

	public void startProgressBar(int min, int max) {
		bar.setMinimum(min);
		bar.setMaximum(max);
		bar.setValue(min);
		bar.setVisible(true);
	}

	public void maxProgressBar() {
		bar.setValue(bar.getMaximum());
	}

	public void stopProgressBar() {
		bar.setVisible(false);
	}

	/**
	 * The new bound comes in the event's job progress. The tally test expects it to equal the row
	 * count.
	 */
	public void jobBoundsChange(ProgressEvent e) {
		bar.setMaximum(e.getJobProgress());
	}

	/**
	 * File events are ignored, so only job progress moves the bar.
	 */
	public void fileBoundsChange(ProgressEvent e) {
	}

	public void jobProgressChange(ProgressEvent e) {
		bar.setValue(e.getJobProgress());
	}

	public void fileProgressChange(ProgressEvent e) {
	}
}
