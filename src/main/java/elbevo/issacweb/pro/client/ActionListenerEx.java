/*
 * Adds to ActionListener a setter so the listener can receive a JDialog parent.
 */
package elbevo.issacweb.pro.client;

import java.awt.event.ActionListener;

import javax.swing.JDialog;

/**
 * 一个扩展的事件监听类，增加了一个方法setParent，用来设置一个JDialog父窗口。
 */
public interface ActionListenerEx extends ActionListener
{
	public void setParent(JDialog parent);
}
