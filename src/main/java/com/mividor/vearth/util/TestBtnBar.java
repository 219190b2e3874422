/*
 * Creates a Swing panel holding a given number of buttons, labelled with a fixed prefix followed
 * by their index from 0, and keeps them in a list. Callers attach listeners by index and may
 * relabel a button at the same time.
 */
package com.mividor.vearth.util;

import java.awt.FlowLayout;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class TestBtnBar extends JPanel {

	private static final long serialVersionUID = 719520699097232116L;

	/**
	 * Upper bound for the index checks in both setBtnHandler methods; a count of 0 or less creates
	 * no buttons.
	 */
	private int numOfBtn = 0;
	private ArrayList<JButton>		btnList = new ArrayList<JButton>();
	
	public TestBtnBar (int num) {
		super(new FlowLayout());
		this.numOfBtn = num;
		
		final String label = "测试";
		for (int i = 0; i < this.numOfBtn; i++) {
			String newLabel = label + i;
			JButton btn = new JButton(newLabel);
			this.btnList.add(btn);
			btn.setHorizontalAlignment(SwingConstants.CENTER);
			this.add(btn);
		}
	}
	
	public void setBtnHandler(int num, ActionListener listenner) {
		if (num < 0 || num >= this.numOfBtn) {
			return;
		}
		JButton btn = this.btnList.get(num);
		btn.addActionListener(listenner);
	}
	
	public void setBtnHandler(int num, String name, ActionListener listenner) {
		if (num < 0 || num >= this.numOfBtn) {
			return;
		}
		JButton btn = this.btnList.get(num);
		
		// An empty name keeps the default label, such as the prefix followed by 2 for button 2.
		if (!name.equals("")) {
			btn.setLabel(name);
		}
		
		btn.addActionListener(listenner);
	}
}
