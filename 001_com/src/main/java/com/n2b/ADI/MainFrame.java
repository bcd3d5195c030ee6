/*
 * Builds the main window: a Package component in the centre, File and Help menus, a toolbar of
 * three icon buttons and a status label. The constructor turns on window-event delivery and then
 * runs jbInit, which loads the icons, creates the Package, links each menu item to its handler
 * method and lays the parts out with a BorderLayout. Save passes a fixed file name to
 * Package.save. Save As and Open show a native file dialog. About centres a modal box over the
 * frame. Both Exit and closing the window end the JVM.
 */
package com.n2b.ADI;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JToolBar;

public class MainFrame extends JFrame 
{
	// Variables declaration
	JPanel contentPane;
	JMenuBar menuBar1 = new JMenuBar();
	JMenu menuFile = new JMenu();
	JMenuItem menuFileExit = new JMenuItem();
	JMenuItem menuFileOpen = new JMenuItem();
	JMenuItem menuFileClose = new JMenuItem();
	JMenuItem menuFileSave = new JMenuItem();
	JMenuItem menuFileSaveAs = new JMenuItem();

	JMenu menuHelp = new JMenu();
	JMenuItem menuHelpAbout = new JMenuItem();
	JToolBar toolBar = new JToolBar();
	JButton jButtonOpenFile = new JButton();
	JButton jButtonCloseFile = new JButton();
	JButton jButtonExit = new JButton();
	/**
	 * The icons are loaded in jbInit and used in order by the open, close and help toolbar
	 * buttons.
	 */
	ImageIcon image1;
	ImageIcon image2;
	ImageIcon image3;
	JLabel statusBar= new JLabel();
	BorderLayout borderLayout1 = new BorderLayout();
	
	/**
	 * Set to null by the constructor and created in jbInit. The save and showAll calls both go
	 * through this field.
	 */
	Package m_package;
	
	public static void main(String[] args) {
		new MainFrame().setVisible(true);
	}

	//Construct the frame
	public MainFrame() {
		m_package		= null;
		
		// Window events reach processWindowEvent even when no WindowListener is registered, so the
		// close handling below runs.
		enableEvents(AWTEvent.WINDOW_EVENT_MASK);
		// If jbInit throws, the stack trace is printed and the frame is still built and returned
		// with whatever setup had finished.
		try {
			jbInit();
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	//Component initialization
	private void jbInit() throws Exception
	{
		// The images are found on the class path relative to MainFrame's own package, so the gif
		// files must sit beside this class.
		image1 = new ImageIcon(MainFrame.class.getResource("openFile.gif"));
		image2 = new ImageIcon(MainFrame.class.getResource("closeFile.gif"));
		image3 = new ImageIcon(MainFrame.class.getResource("help.gif"));
		contentPane = (JPanel) this.getContentPane();
		contentPane.setLayout(borderLayout1);
	
		m_package = new Package();
		
		// A component added with no constraint goes to BorderLayout.CENTER, so the Package fills
		// the space the toolbar and status bar leave.
		contentPane.add(m_package);
	
		this.setSize(new Dimension(400, 300));
		this.setTitle("ACT Demo");
		statusBar.setText(" ");
		menuFile.setText("File");
		menuFileExit.setText("Exit");
		menuFileExit.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) 
			{
				fileExit_actionPerformed(e);
			}
		});
		menuFileOpen.setText("Open");
		menuFileOpen.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent e) 
			{
				fileOpen_actionPerformed(e);
			}
		});
		menuFileSave.setText("Save");
		menuFileSave.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent e) 
			{
				fileSave_actionPerformed(e);
			}
		});
		menuFileSaveAs.setText("SaveAs");
		menuFileSaveAs.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent e) 
			{
				fileSaveAs_actionPerformed(e);
			}
		});
		menuFileClose.setText("Close");
		menuFileClose.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent e) 
			{
				fileClose_actionPerformed(e);
			}
		});
		
		menuHelp.setText("Help");
		menuHelpAbout.setText("About");
		menuHelpAbout.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent e) 
			{
				helpAbout_actionPerformed(e);
			}
		});
		jButtonOpenFile.setIcon (image1);
		jButtonOpenFile.setToolTipText("Open File");
		jButtonCloseFile.setIcon (image2);
		jButtonCloseFile.setToolTipText("Close File");
		jButtonExit.setIcon (image3);
		jButtonExit.setToolTipText("Help");
		toolBar.add(jButtonOpenFile);
		toolBar.add(jButtonCloseFile);
		toolBar.add(jButtonExit);
		menuFile.add(menuFileOpen);
		menuFile.add(menuFileSave);
		menuFile.add(menuFileSaveAs);
		menuFile.add(menuFileClose);
		menuFile.add(menuFileExit);
		

		menuHelp.add(menuHelpAbout);
		menuBar1.add(menuFile);
		menuBar1.add(menuHelp);
		// Adding a component that is already a child first takes it out of its parent, so it ends
		// up once, still in CENTER.
		contentPane.add(m_package);
		m_package.showAll(null, this);
		this.setJMenuBar(menuBar1);
		// The toolbar takes the NORTH edge and the status label the SOUTH edge, leaving CENTER to
		// the Package.
		contentPane.add(toolBar, BorderLayout.NORTH);
		contentPane.add(statusBar, BorderLayout.SOUTH);
	}
	//File | Exit action performed
	public void fileExit_actionPerformed(ActionEvent e) {
		// Ends the whole JVM with status 0, not just this window. The window-closing path comes
		// here too.
		System.exit(0);
	}
	//File | Save action performed
	public void fileSave_actionPerformed(ActionEvent e) {
		// The name is always "Temp.xml", whatever file is open.
		m_package.save("Temp.xml" );
	}
	
	//File | SaveAs action performed
	public void fileSaveAs_actionPerformed(ActionEvent e) {
		FileDialog fd = new FileDialog(this, "Save As", FileDialog.SAVE);
		// A FileDialog is modal, so show blocks here until the user closes it.
		fd.show();
	}
	
	public void fileClose_actionPerformed(ActionEvent e) {
	}
	



	public void fileOpen_actionPerformed(ActionEvent e) {
		// LOAD mode asks for an existing file to read, where the SAVE mode above asks for a name
		// to write.
		FileDialog fd = new FileDialog(this, "Save As", FileDialog.LOAD);
		fd.show();
	}


	//Help | About action performed
	public void helpAbout_actionPerformed(ActionEvent e) {
		MainFrame_AboutBox dlg = new MainFrame_AboutBox(this);
		Dimension dlgSize = dlg.getPreferredSize();
		Dimension frmSize = getSize();
		Point loc = getLocation();
		// Centres the dialog on the frame. For example, a 400x300 frame at (100,50) with a 200x100
		// dialog gives x=(400-200)/2+100=200 and y=(300-100)/2+50=150.
		dlg.setLocation((frmSize.width - dlgSize.width) / 2 + loc.x, (frmSize.height - dlgSize.height) / 2 + loc.y);
		// Modal is set before show, so the call blocks and input to the frame stops until the box
		// closes.
		dlg.setModal(true);
		dlg.show();
	}
	//Overridden so we can exit when window is closed
	protected void processWindowEvent(WindowEvent e) {
		// The superclass runs first so that registered listeners still see every event before a
		// closing event ends the process.
		super.processWindowEvent(e);
		if (e.getID() == WindowEvent.WINDOW_CLOSING) {
			fileExit_actionPerformed(null);
		}
	}
}    //Class MainFrame implementation
