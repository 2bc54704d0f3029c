/*
 * Measures and lays out a FlowLayout of three equal children at a fixed width, checking how it
 * wraps them into lines and how a maxLines attribute cuts the lines off. layOut builds the layout
 * from an attribute set, so the limit comes through the same path as XML.
 */
package com.selbero.azimov.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.salesforce.dreamforce.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FlowLayoutTest {

    /**
     * Three 60x20 children in a 150 wide layout with 8 px spacing: two fit on the first line.
     */
    private FlowLayout layOut(String maxLines) {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        Robolectric.AttributeSetBuilder attrs = Robolectric.buildAttributeSet();
        // Without a value no maxLines attribute is set, leaving the layout's default.
        if (maxLines != null) {
            attrs.addAttribute(R.attr.maxLines, maxLines);
        }
        AttributeSet set = attrs.build();
        FlowLayout flow = new FlowLayout(activity, set);
        for (int i = 0; i < 3; i++) {
            View child = new View(activity);
            child.setLayoutParams(new ViewGroup.LayoutParams(60, 20));
            flow.addView(child);
        }
        // Exactly 150 wide and unspecified in height, so the measured height is what the lines
        // need.
        flow.measure(View.MeasureSpec.makeMeasureSpec(150, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        flow.layout(0, 0, 150, flow.getMeasuredHeight());
        return flow;
    }

    @Test
    public void childrenThatDoNotFitWrapOntoTheNextLine() {
        FlowLayout flow = layOut(null);

        // Two lines of 20 px with the 8 px spacing between them: 48.
        assertEquals(20 + 8 + 20, flow.getMeasuredHeight());
        // The second child starts after the first's 60 px plus 8 px of spacing.
        assertEquals(68, flow.getChildAt(1).getLeft());
        // A third child on the first line would end at 60+8+60+8+60 = 196, past 150, so it moves
        // to the next line at x 0 and y 20+8 = 28.
        assertEquals(0, flow.getChildAt(2).getLeft());
        assertEquals(28, flow.getChildAt(2).getTop());
    }

    @Test
    public void aLineLimitLeavesTheRestUnplaced() {
        FlowLayout flow = layOut("1");

        // With one line allowed, the height holds only the first line.
        assertEquals(20, flow.getMeasuredHeight());
        // The third child, which would need the second line, keeps zero width.
        assertEquals(0, flow.getChildAt(2).getWidth());
    }
}
