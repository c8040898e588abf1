/*
 * Shows a one-column panel with a message, the download link in a text field and a centred
 * Download button. A click checks that the link is an http or https URL with a host, then asks the
 * system to open it. If that fails, an error dialog asks the user to copy the link by hand. Either
 * way the click ends with System.exit(0), which stops the whole JVM.
 */
package com.zalrilio.AutoUpdate;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URI;
import java.net.URISyntaxException;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class PanelDownloadAlert extends JPanel {
	private String osName = System.getProperty("os.name");
	private String sLink;
	private String sCriticalMsg;
	private JLabel lblTitle = new JLabel();
	private JTextField txtDownload = new JTextField();
	private JPanel pnlButton;
	private JButton btnDownload = new JButton(RS.T("Download"));
	
	
	public PanelDownloadAlert(String link, String criticalMsg) {
		sLink = link;
		sCriticalMsg=criticalMsg;
		jbInit();
	}
	private void jbInit() {
		lblTitle.setText(sCriticalMsg);
		txtDownload.setText(sLink);
		
		// GridLayout(0,1) makes one column with as many equal-height rows as there are components,
		// so the blank labels work as spacers.
		this.setLayout(new GridLayout(0,1));
		add(new JLabel(" ")); //space
		add(lblTitle);
		add(new JLabel(" "));
		add(txtDownload);
		add(new JLabel(" "));
		pnlButton = new JPanel();
		pnlButton.setLayout(new BoxLayout(pnlButton,BoxLayout.X_AXIS));
		// Glue on both sides of the button keeps it centred in its row.
		pnlButton.add(Box.createHorizontalGlue());
		pnlButton.add(btnDownload);
		pnlButton.add(Box.createHorizontalGlue());
		add(pnlButton);
		add(new JLabel(" "));
		
		btnDownload.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				btnDownload_actionPerformed(e);
			}
		});
		
	}
	private void btnDownload_actionPerformed(ActionEvent e) {
		Runtime run = Runtime.getRuntime();
		try {
			String link = webLink(sLink);
			try {
				// open the link with the Windows default browser
				run.exec(new String[] { "rundll32", "url.dll,FileProtocolHandler", link });
				System.err.println(run.totalMemory());
			}
			catch (Exception ieEx) {
				run.exec(new String[] { "open", "-a", "Safari", link });
			}
		}catch (Exception macEx){
			macEx.printStackTrace();
			JOptionPane.showConfirmDialog(this, RS.T("Cannot find default browser, Please copy the link above and paste in your default browser"),
					RS.T("Error"), JOptionPane.DEFAULT_OPTION);
		}
		finally{
			// showConfirmDialog blocks until the user closes it, so the exit comes after the
			// dialog, and it happens whether or not a browser started.
			System.exit(0);
		}
	}	

	private static String webLink(String link) throws URISyntaxException {
		URI uri = new URI(link.trim());
		String scheme = uri.getScheme();
		if (scheme == null
				|| !(scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https"))
				|| uri.getHost() == null) {
			throw new URISyntaxException(link, "Not a web link");
		}
		return uri.toString();
	}
}
