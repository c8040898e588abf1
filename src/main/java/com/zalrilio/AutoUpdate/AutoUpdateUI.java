/*
 * Builds and shows a Swing progress window at construction, then lets the caller update it. The
 * constructor sets RS's language before jbInit runs, because jbInit translates the version label.
 * jbInit places the logo in the frame's centre and a three-row status panel below it, then packs,
 * centres and shows the frame. Later calls change the message and the bar, and the popups are
 * modal to the same frame.
 */
package com.zalrilio.AutoUpdate;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;

/**
 * The launcher's progress window: the logo, a status line, a progress bar and the launcher's
 * version, centred on the screen. The launcher's popups show over it.
 */
public class AutoUpdateUI {
	private String sTitle;
	private String sVersion;
	private String sLogo;
	private JFrame mainFrame = new JFrame();
	private JLabel lblLogo = new JLabel();
	private JLabel lblMsg = new JLabel(" ");
	private JProgressBar progressBar = new JProgressBar();
	private JLabel lblVersion = new JLabel();
	private JPanel pnlStatus = new JPanel();

	public AutoUpdateUI(String title, String version, String langCode, String logo) {
		RS.set(langCode);
		sTitle = title;
		sVersion = version;
		sLogo = logo;
		jbInit();
	}

	private void jbInit() {
		mainFrame.setTitle(sTitle);
		// the logo is a file path in the install folder; none when unset
		if (sLogo != null) {
			lblLogo.setIcon(new ImageIcon(sLogo));
		}
		lblLogo.setHorizontalAlignment(SwingConstants.CENTER);
		lblVersion.setText(RS.T("Version") + " " + sVersion);
		lblVersion.setHorizontalAlignment(SwingConstants.RIGHT);
		// Through GridLayout's equal cell widths and pack, this 360-pixel bar width is the least
		// width of the status rows.
		progressBar.setPreferredSize(new Dimension(360, 20));

		pnlStatus.setLayout(new GridLayout(0,1));
		pnlStatus.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));
		pnlStatus.add(lblMsg);
		pnlStatus.add(progressBar);
		pnlStatus.add(lblVersion);
		mainFrame.getContentPane().add(lblLogo, BorderLayout.CENTER);
		mainFrame.getContentPane().add(pnlStatus, BorderLayout.SOUTH);
		mainFrame.pack();
		// Centres only after pack has fixed the size; with a null component the frame goes to the
		// centre of the screen.
		mainFrame.setLocationRelativeTo(null);
		mainFrame.setVisible(true);
	}

	public void setMsg(String msg) {
		lblMsg.setText(msg);
	}

	public void resetProgressBar(int min, int max) {
		progressBar.setMinimum(min);
		progressBar.setMaximum(max);
		// Starts the bar empty: after resetProgressBar(0, 4), refreshProgressBar(2) shows it half
		// full.
		progressBar.setValue(min);
	}

	public void refreshProgressBar(int value) {
		progressBar.setValue(value);
	}

	public void popMessage(String title, String msg) {
		JOptionPane.showMessageDialog(mainFrame, msg, title, JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * true when the user answers yes
	 */
	public boolean popConfirmMessage(String title, String msg) {
		// Closing the dialog without answering gives CLOSED_OPTION, so it counts as no.
		return JOptionPane.showConfirmDialog(mainFrame, msg, title, JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
	}

	public JFrame getMainFrame() {
		return mainFrame;
	}

	public void dispose() {
		mainFrame.dispose();
	}
}
