/*
 * One cell of the drawn board, holding its number, its screen bounds, a fixed white colour, a used
 * flag and the image drawn in it. The bounds, the flag and the image can be replaced; the id and
 * the colour cannot.
 */
package br.com.selrilor.tictactoe.game;

import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class Posicao {

	/**
	 * valores 0 a 8
	 */
	private byte id;

	private Rect rect;

	private int color;
	private boolean used;
	private Drawable img;

	/**
	 * Every cell starts unused and white.
	 */
	public Posicao(byte n, Rect r, Drawable i) {
		id = n;
		rect = r;
		color = Color.WHITE;
		used = false;
		img = i;
	}

	public byte getId() {
		return id;
	}
	
	public void setRect(Rect r){
		rect = r;
	}
	
	public Rect getRect() {
		return rect;
	}

	public int getColor() {
		return color;
	}

	public boolean isUsed() {
		return used;
	}

	public void setUsed(boolean u) {
		used = u;
	}

	public Drawable getImg() {
		return img;
	}

	public void setImg(Drawable img) {
		this.img = img;
	}
}
