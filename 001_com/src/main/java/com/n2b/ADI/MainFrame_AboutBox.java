package com.n2b.ADI;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;

/**
 * Help > About of MainFrame: the program's name and an OK button that closes the box.
 */
public class MainFrame_AboutBox extends JDialog
{
	public MainFrame_AboutBox(Frame parent) {
		super(parent, "About");
		JButton ok = new JButton("OK");
		ok.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				dispose();
			}
		});
		getContentPane().add(new JLabel("  ACT Demo  "), BorderLayout.CENTER);
		getContentPane().add(ok, BorderLayout.SOUTH);
		pack();
	}
}
