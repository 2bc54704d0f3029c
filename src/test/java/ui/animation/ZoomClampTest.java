/*
 * Checks ZoomClamp.clampScale over a range of 1 to 4 with zero tolerance: 0.5 maps to 2, while 2
 * and 0.1 land on the range's ends, 4 and 1.
 */
package ui.animation;

import static org.junit.Assert.assertEquals;

import scale.ScaleRange;

import org.junit.Test;

public class ZoomClampTest {

    private final ZoomClamp clamp = new ZoomClamp(new ScaleRange() {
        @Override
        public float getMinScale() {
            return 1f;
        }

        @Override
        public float getMaxScale() {
            return 4f;
        }
    });

    @Test
    public void scalesTheMaximumAndKeepsItInsideTheRange() {
        assertEquals(2f, clamp.clampScale(0.5f), 0f);
        assertEquals(4f, clamp.clampScale(2f), 0f);
        assertEquals(1f, clamp.clampScale(0.1f), 0f);
    }
}
