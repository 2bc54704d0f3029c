package com.selbero.azimov.view;

import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.style.BulletSpan;
import android.text.style.LeadingMarginSpan;

import java.util.Stack;

import org.xml.sax.XMLReader;

import app.util.LogUtil;

/**
 * Tag handler that renders ordered and unordered HTML lists.
 */
public class ListTagHandler implements Html.TagHandler {

	/**
	 * Span to mark the start of a bullet
	 */
	private static class BulletItemMarker  { }

	/**
	 * Span to mark the start of a ordered list item
	 */
	private static class OrderedItemMarker {  }

	/**
	 * Bullet span
	 */
	private final static BulletSpan bulletSpan = new BulletSpan(10);

	/**
	 * Stack of current tags
	 */
	Stack<String> tagStack = new Stack<String>();

	/**
	 * Stack of orders
	 */
	Stack<Integer> orderedIndexStack = new Stack<Integer>();

	/**
	 * Replace the last marker span of the given kind with the given spans
	 */
	private static void applySpansToLastMarker(Editable output, Class<?> markerKind,
			Object... replacements) {
		// The end is read before the marker is removed, so the item runs from its marker to the
		// text appended so far.
		int end = output.length();

		Object span = findLastSpan(output, markerKind);
		int start = output.getSpanStart(span);

		output.removeSpan(span);

		// An empty item gets no spans, because Android rejects zero-length
		// SPAN_EXCLUSIVE_EXCLUSIVE spans.
		if (start != end) {
			for (Object replacement : replacements) {
				output.setSpan(replacement, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
	}

	/**
	 * Find the last span in the output
	 */
	private static Object findLastSpan(Spanned text, Class<?> kind) {
		Object[] spans = text.getSpans(0, text.length(), kind);

		if (spans.length == 0) {
			return null;
		}

		// The last span found is taken as the marker of the innermost open item.
		return spans[spans.length - 1];
	}

	/**
	 * Add a marker span at the end of the text
	 */
	private static void appendMarker(Editable text, Object mark) {
		int len = text.length();
		// A SPAN_MARK_MARK point stays before text inserted at it, so the marker keeps the item's
		// start position.
		text.setSpan(mark, len, len, Spanned.SPAN_MARK_MARK);
	}

	/**
	 * Handle a html tag
	 */
	@Override
	public void handleTag(final boolean opening, final String tag, final Editable output,
			final XMLReader xmlReader) {

		if (tag.equalsIgnoreCase("ul")) {
			if (opening) {
				tagStack.push(tag);
			} else {
				tagStack.pop();
			}
		} else if (tag.equalsIgnoreCase("ol")) {
			if (opening) {
				tagStack.push(tag);
				orderedIndexStack.push(1);
			} else {
				tagStack.pop();
				orderedIndexStack.pop();
			}
		} else if (tag.equalsIgnoreCase("li")) {
			if (opening) {
				// Each item starts on a new line so its paragraph-level margin spans cover only
				// this item.
				if (output.length() > 0 && output.charAt(output.length() - 1) != '\n') {
					output.append("\n");
				}
				// An li must sit inside a ul or ol, because peek on an empty stack throws
				// EmptyStackException.
				String parentList = tagStack.peek();

				if (parentList.equalsIgnoreCase("ol")) {
					appendMarker(output, new OrderedItemMarker());
					// Each ol pushes its own counter at 1, so nested ordered lists number
					// independently.
					output.append(orderedIndexStack.peek().toString()).append(". ");
					orderedIndexStack.push(orderedIndexStack.pop() + 1);

				} else if (parentList.equalsIgnoreCase("ul")) {
					appendMarker(output, new BulletItemMarker());
				}
			} else {

				if (tagStack.peek().equalsIgnoreCase("ul")) {
					if (output.length() > 0 && output.charAt(output.length() - 1) != '\n') {
						output.append("\n");
					}

					// At depth 1 the margin is 0 and the gap is 10. At depth 2 the margin is 20
					// and the gap is 10 minus the bullet's own margin. At depth 3 the margin is 40
					// and a further 20 comes off the gap.
					int sizeDiff = 10;

					// This is our first indent
					if (tagStack.size() > 1) {
						sizeDiff -= bulletSpan.getLeadingMargin(true);
						// This is our second indent
						if (tagStack.size() > 2) {
							sizeDiff -= (tagStack.size() - 2) * 20;
						}
					}

					// Add in our bullet
					applySpansToLastMarker(output, BulletItemMarker.class,new  android.text.style.LeadingMarginSpan.Standard((tagStack.size() - 1) * 20), new BulletSpan(sizeDiff));

				} else if (tagStack.peek().equalsIgnoreCase("ol")) {
					if (output.length() > 0 && output.charAt(output.length() - 1) != '\n') {
						output.append("\n");
					}
					// With depth counted as stack size, depth 1 gives 0 and depth 2 gives 20.
					// Depth 3 gives 40 - 20 = 20, so deeper levels stay at 20.
					int numberMargin = (tagStack.size() - 1) * 20;
					if (tagStack.size() > 2) {
						numberMargin -= (tagStack.size() - 2) * 20;
					}
					applySpansToLastMarker(output, OrderedItemMarker.class, new LeadingMarginSpan.Standard(numberMargin));
				}
			}
		} else {
			// Other tags are left to Html and only logged when they open.
			if (opening) {
				LogUtil.logDebug("TagHandler", "Found an unsupported tag " + tag);
			}
		}
	}

}
