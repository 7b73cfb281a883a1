/*
 * Carries the settings for one shadow draw and keeps up to 50 spent instances for reuse. obtain
 * pops the most recently recycled instance or creates a new one, the fluent setters fill it in,
 * and recycle zeroes its fields and pushes it back. The pool is a static list with no locking, so
 * obtain and recycle must run on one thread.
 */
package com.evsania.industloan.utils.shanwUtil;

import java.util.ArrayList;
import java.util.List;

public class ShadowParams
{

    private static List<ShadowParams> pool = new ArrayList<>();

    int color;

    int offsetX, offsetY;

    float blurRadius;

    int topLeft ,topRight, bottomRight, bottomLeft;


    private ShadowParams(){
    }

    public static ShadowParams obtain() {
        if (pool.isEmpty()) {
            return new ShadowParams();
        }
        else {
            return pool.remove(pool.size() - 1);
        }
    }


    public ShadowParams setColor(int color) {
        this.color = color;
        return this;
    }

    public ShadowParams setOffsetX(int offsetX) {
        this.offsetX = offsetX;
        return this;
    }

    public ShadowParams setOffsetY(int offsetY) {
        this.offsetY = offsetY;
        return this;
    }

    public ShadowParams setBlurRadius(float blurRadius) {
        // Any value below 0.000001, including zero and negatives, becomes 0.01, which keeps the
        // radius positive as BlurMaskFilter requires.
        blurRadius = blurRadius < 0.000001 ? 0.01f : blurRadius;
        this.blurRadius = blurRadius;
        return this;
    }

    public ShadowParams setTopLeft(int topLeft) {
        this.topLeft = topLeft;
        return this;
    }

    public ShadowParams setTopRight(int topRight) {
        this.topRight = topRight;
        return this;
    }

    public ShadowParams setBottomRight(int bottomRight) {
        this.bottomRight = bottomRight;
        return this;
    }

    public ShadowParams setBottomLeft(int bottomLeft) {
        this.bottomLeft = bottomLeft;
        return this;
    }

    void recycle() {
        // The pool is searched by identity, so only this very instance is reported as recycled.
        for (ShadowParams pooled : pool) {
            if (pooled == this) {
                throw new RuntimeException("build has been recycled!");
            }
        }

        // Zeroing means an instance returned by obtain starts with every field at zero.
        color = 0;

        offsetX = offsetY = 0;

        blurRadius = 0;

        topLeft = topRight = bottomRight = bottomLeft = 0;

        // Once 50 instances are pooled, further recycled ones are simply dropped.
        if (pool.size() < 50) {
            pool.add(this);
        }
    }

    @Override
    public boolean equals(Object obj)
    {
        if(!(obj instanceof ShadowParams)) {
            return false;
        }

        ShadowParams other = (ShadowParams) obj;
        // Two instances are equal when every field matches; for example, two freshly obtained
        // instances are equal because all their fields are zero.
        return
                obj == this ||
                (
                    other.color == color &&
                    other.offsetX == offsetX &&
                    other.offsetY == offsetY &&
                    other.blurRadius == blurRadius &&
                    other.topLeft == topLeft &&
                    other.topRight == topRight &&
                    other.bottomRight == bottomRight &&
                    other.bottomLeft == bottomLeft
                );
    }

}
