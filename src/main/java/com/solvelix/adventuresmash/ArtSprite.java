/*
 * Pooled widget whose hit test is an ellipse filling its width and height, optionally gated first
 * by a box taken from its HitShape. The create factories take an instance from pool 17, or build
 * one with depth value 17, then run the matching init. That init forwards fixed defaults to the
 * Widget base and applies the given depth. hitTest maps the point into the sprite's unrotated
 * local frame before the ellipse check. draw only sets the GL bounds to the sprite's size.
 */
package com.solvelix.adventuresmash;

class ArtSprite extends Widget {
    HitShape hitShape = new HitShape();

    /**
     * The box that bounds the sprite's hit ellipse; with no points the ellipse alone decides.
     */
    public final HitShape getHitShape() {
        return this.hitShape;
    }

    public final ArtSprite withDepth(int depth) {
        super.setDepthValue(depth);
        return this;
    }

    public static Object obtain() {
        ObjectPool pool;
        // A pooled instance is reused as is; a fresh one gets depth value 17. Either way the
        // caller must still run init.
        return (pool = PooledObject.poolAt(17)).size() > 0 ? pool.pop() : (new ArtSprite()).withDepth(17);
    }

    public final int init(Widget parent, int id, float x, float y, float width, float height, int depth) {
        super.init(parent, id, x, y, width, height, 0.0f, 0.0f, 1.0f, 1.0f, 0.0f, 0, 1.0f, 16777215);
        this.setDepth(depth);
        return 0;
    }

    public final int init(Widget parent, int id, Widget2 layout, int depth) {
        super.init(parent, id, layout, 0.0f, 0.0f, 1.0f, 1.0f, 0.0f, 0, 1.0f, 16777215);
        this.setDepth(depth);
        return 0;
    }

    public static ArtSprite create(Widget parent, int id, float x, float y, float width, float height, int depth) {
        ArtSprite sprite = StringUtils.cast(ArtSprite.class, obtain());
        sprite.init(parent, id, x, y, width, height, depth);
        return sprite;
    }

    public static ArtSprite create(Widget parent, int id, Widget2 layout, int depth) {
        ArtSprite sprite = StringUtils.cast(ArtSprite.class, obtain());
        sprite.init(parent, id, layout, depth);
        return sprite;
    }

    @Override
    public final int draw() {
        GlMatrix.setBounds(0.0f, 0.0f, this.getWidth(), this.getHeight());
        return 0;
    }

    // tests the point against the sprite's ellipse, widened by the padding
    @Override
    public final boolean hitTest(float x, float y, float padX, float padY) {
        boolean hit = false;
        HitShape shape;
        if ((shape = this.getHitShape()) == null) {
            return hit;
        } else {
            if (shape.hasPolygon()) {
                float[] bounds = shape.getPoints();
                // The point list is read as a box of x, y, width and height in the same
                // coordinates as the incoming point. A point outside it misses before the ellipse
                // is tried, and a list with fewer than four values is skipped.
                if (bounds.length != 0 && StringUtils.arrayLength(bounds) >= 4) {
                    if (x < bounds[0] || y < bounds[1] || x > bounds[0] + bounds[2] || y > bounds[1] + bounds[3]) {
                        return hit;
                    }
                }
            }

            float localX = x - this.getX();
            float localY = y - this.getY();
            float rotation;
            float rotatedX;
            if ((rotation = this.getRotation()) != 0.0f) {
                // rotatedX has to be computed before localY is overwritten on the next line,
                // because both formulas need the original local y.
                rotatedX = (float) Math.cos((double) (StringUtils.degToRad * rotation)) * localX - (float) Math.sin((double) (StringUtils.degToRad * rotation)) * localY;
                localY = localY * (float) Math.cos((double) (rotation * StringUtils.degToRad)) + localX * (float) Math.sin((double) (StringUtils.degToRad * rotation));
            } else {
                rotatedX = localX;
            }

            float halfWidth = this.getWidth() / 2.0f;
            float halfHeight = this.getHeight() / 2.0f;
            // Example: width 100, height 50, no padding. Local (100, 25) gives normX 1 and normY
            // 0, a sum of 1 and a hit on the edge; the corner (0, 0) sums to 2, a miss.
            float normX = (rotatedX - halfWidth) / (halfWidth + padX);
            float normY = (localY - halfHeight) / (halfHeight + padY);
            hit = normY * normY + normX * normX <= 1.0f;
            return hit;
        }
    }
}
