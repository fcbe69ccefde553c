/*
 * Holds a position, starting at (-1, -1), and a visibility flag, starting false; setVisible
 * returns the flag it has just stored.
 */
package com.ixtanex.hz.selfportrait.util.slider;

import android.graphics.Point;

public class Sprite {

	protected Point _position;

	protected boolean _visible;

	public Sprite() {
		_position = new Point(-1, -1);
		_visible = false;
	}

	public Point getPosition() {
		return _position;
	}

	public boolean isVisible() {
		return _visible;
	}

	public boolean setVisible(boolean visible) {
		_visible = visible;
		return _visible;
	}
}
