package com.evnonex.pipcollage;

/**
 * A mutable 2-D vector in view pixels. set and add change this vector in place.
 */
public class Vector2D {
	private float x;
	private float y;

	public Vector2D() {
	}

	public Vector2D(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public void set(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public void set(Vector2D other) {
		set(other.x, other.y);
	}

	public void add(Vector2D other) {
		x += other.x;
		y += other.y;
	}

	public float length() {
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * The signed angle in radians that turns a onto b, in (-PI, PI]. In view coordinates, where y
	 * points down, a positive angle is clockwise.
	 */
	public static float angleBetween(Vector2D a, Vector2D b) {
		double angle = Math.atan2(b.y, b.x) - Math.atan2(a.y, a.x);
		if (angle > Math.PI)
			angle -= 2 * Math.PI;
		else if (angle <= -Math.PI)
			angle += 2 * Math.PI;
		return (float) angle;
	}
}
