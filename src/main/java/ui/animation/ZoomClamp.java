/*
 * Bounds a zoom scale: scaleFactor times the range maximum, capped at that maximum, then floored
 * at the minimum.
 */
package ui.animation;

import scale.ScaleRange;

public class ZoomClamp {
    private final ScaleRange scaleRange;

    public ZoomClamp(ScaleRange scaleRange) {
        this.scaleRange = scaleRange;
    }

    public float clampScale(final float scaleFactor) {
        return Math.max(scaleRange.getMinScale(), Math.min(scaleRange.getMaxScale() * scaleFactor, scaleRange.getMaxScale()));
    }
}
