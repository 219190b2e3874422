/*
 * Builds a single-row Swing toolbar with a text field and import button, a type list with a fetch
 * button, groups of text fields for position, pitch, head and three scale values, and reset and
 * save buttons. The panel does no parsing and handles no events itself. Callers attach actions to
 * its four buttons by number through setBtnHandler and read or fill the fields through the
 * getters.
 */
package com.mividor.vearth.util;

import java.awt.FlowLayout;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * FlowLayout places the components in the order the constructor adds them and wraps them onto new
 * rows when the panel is too narrow.
 */
public class TestBar extends JPanel {

	private static final long serialVersionUID = 719520699097232116L;

	private JTextField		text = null;
	private JButton			textBtn = null;
	
	private JComboBox		typeSel = null;
	private JButton			typeBtn = null;
	
	private JLabel			posLabel = null;
	/**
	 * Three unlabelled fields share the single posLabel, so their meaning comes only from their
	 * order: posLon, posLat, then posEve.
	 */
	private JTextField		posLon = null;
	private JTextField		posLat = null;
	private JTextField		posEve = null;
	
	private JLabel			pitchLabel = null;
	private JTextField		pitch = null;
	private JLabel			headLabel = null;
	private JTextField		head = null;
	private JLabel			scaleLabel = null;
	/**
	 * The X, Y and Z scale fields likewise follow one shared label, in that order.
	 */
	private JTextField		scaleXText = null;
	private JTextField		scaleYText = null;
	private JTextField		scaleZText = null;
	
	private JButton			reset = null;
	private JButton			save = null;
	
	public TestBar () {
		super(new FlowLayout());
		
		this.text = new JTextField();
		this.text.setColumns(10);
		this.add(this.text);
			
		textBtn = new JButton("导入模型");
		this.add(textBtn);
		
		typeSel = new JComboBox();
		this.add(typeSel);
		
		typeBtn = new JButton("获取列表");
		this.add(typeBtn);
		
		posLabel = new JLabel("位置参数");
		this.posLon = new JTextField(5);
		this.posLat = new JTextField(5);
		this.posEve = new JTextField(5);
		this.add(posLabel);
		this.add(posLon);
		this.add(posLat);
		this.add(posEve);
		
		this.pitchLabel = new JLabel("pitch参数");
		this.pitch = new JTextField(5);
		this.add(pitchLabel);
		this.add(pitch);
		
		this.headLabel = new JLabel("head参数");
		this.head = new JTextField(5);
		this.add(headLabel);
		this.add(head);
		
		this.scaleLabel = new JLabel("scale参数");
		this.scaleXText = new JTextField(5);
		this.scaleYText = new JTextField(5);
		this.scaleZText = new JTextField(5);
		this.add(scaleLabel);
		this.add(scaleXText);
		this.add(scaleYText);
		this.add(scaleZText);
		
		this.reset = new JButton("重置");
		this.save = new JButton("保存");
		this.add(reset);
		this.add(save);
	}
	
	/**
	 * Button numbers map to the import button (0), the list button (1), reset (2) and save (3);
	 * other numbers are ignored. Listeners accumulate, so calling twice with the same number adds
	 * a second listener.
	 */
	public void setBtnHandler(int num, String name, ActionListener listenner) {
		if (num < 0) {
			return;
		}
		
		switch (num) {
		case 0:
			this.textBtn.addActionListener(listenner);
			break;
		case 1:
			this.typeBtn.addActionListener(listenner);
			break;
		case 2:
			this.reset.addActionListener(listenner);
			break;
		case 3:
			this.save.addActionListener(listenner);
			break;
		}
	}

	public JTextField getText() {
		return text;
	}

	/**
	 * Only changes the field that getText returns, not the component shown in the panel.
	 */
	public void setText(JTextField text) {
		this.text = text;
	}

	public JTextField getPosLon() {
		return posLon;
	}

	public JTextField getPosLat() {
		return posLat;
	}

	public JTextField getPosEve() {
		return posEve;
	}

	public JTextField getPitch() {
		return pitch;
	}

	public JTextField getHead() {
		return head;
	}

	public JTextField getScaleXText() {
		return scaleXText;
	}

	public JTextField getScaleYText() {
		return scaleYText;
	}

	public JTextField getScaleZText() {
		return scaleZText;
	}

	public JComboBox getTypeSel() {
		return typeSel;
	}

	public void setTypeSel(JComboBox typeSel) {
		this.typeSel = typeSel;
	}
}
