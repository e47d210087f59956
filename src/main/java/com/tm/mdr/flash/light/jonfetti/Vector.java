/*
 * Mutable 2D float vector whose operations change it in place; copy gives a separate instance for
 * calculations that must leave the original intact.
 */
package com.tm.mdr.flash.light.jonfetti;

public class Vector {

    private float x;
    private float y;

    protected Vector(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public void add(Vector add) {
        // A null argument is ignored instead of failing.
        if (add != null) {
            this.x += add.x;
            this.y += add.y;
        }
    }

    public void scale(float dt) {
        this.x *= dt;
        this.y *= dt;
    }

    public void divide(float by) {
        this.x /= by;
        this.y /= by;
    }

    public Vector copy() {
        return new Vector(this.x, this.y);
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
