package app.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.widget.TextView;

import app.res.DimenIds;
import app.res.ResourceIds;

import com.selbero.azimov.model.Theme;
import com.selbero.azimov.view.CustomTypefaceSpan;

import java.io.File;

/**
 * A Utility class to handle fonts.  Use {@link FontManager#getInstance(Context)} to get the
 * FontManager instance.
 */
public class FontManager {
    private static FontManager instance = null;
    public Typeface boldTypeface;
    public Typeface italicTypeface;
    public Typeface boldItalicTypeface;
    public Typeface normalTypeface;
    private final float lineSpacing;
    /**
     * These match Typeface.BOLD, ITALIC and BOLD_ITALIC, so the value from Typeface.getStyle can
     * be passed straight through; NORMAL (0) falls to the default branch.
     */
    private static final int BOLD_STYLE = 1;
    private static final int ITALIC_STYLE = 2;
    private static final int BOLD_ITALIC_STYLE = 3;

    /**
     * Constructs the font manager
     * @param context the context
     */
    private FontManager(Context context) {
        // Read once per process, when the singleton is built.
        this.lineSpacing = Theme.DimenBuilder
                .of(context)
                .setDefaultResource(DimenIds.lineSpacing)
                .resolveFloat();

        try {
            AssetManager amgr = context.getAssets();
            if (amgr != null) {
                // Only these four exact file names directly under assets/fonts are loaded; any
                // missing one leaves its field null, and callers skip it.
                String[] fonts = amgr.list("fonts");
                if (fonts != null) {
                    for (String fontFileName : fonts) {
                        switch (fontFileName) {
                            case "bold.ttf":
                                //load ALL static bold texts with my custom font
                                boldTypeface = Typeface.createFromAsset(amgr,"fonts" + File.separator + "bold.ttf");
                                break;
                            case "italic.ttf":
                                //load ALL static italic texts with my custom font
                                italicTypeface = Typeface.createFromAsset(amgr,"fonts" + File.separator + "italic.ttf");
                                break;
                            case "bolditalic.ttf":
                                //load ALL static bold italic texts with my custom font
                                boldItalicTypeface = Typeface.createFromAsset(amgr,"fonts" + File.separator + "bolditalic.ttf");
                                break;
                            case "normal.ttf":
                                //load ALL static normal texts with my custom font
                                normalTypeface = Typeface.createFromAsset(amgr,"fonts" + File.separator + "normal.ttf");
                                break;
                        }
                    }
                }
            }
        } catch (Exception ae) {
            // Any failure is logged and the constructor still returns; fonts loaded before the
            // failure are kept, the rest stay null.
            LogUtil.logTraceOrError("CustomFont", "CustomFont", ae);
        }
    }

    /**
     * Gets the single instance of the FontManager, creates it if it doesn't exist.
     * Makes sure to start with the Application Context instead of an Activity Context to prevent
     * memory leaks.
     * @param context a context
     * @return the FontManager instance
     */
    public static synchronized FontManager getInstance(Context context) {
        if (instance == null) {
            // Only the first caller's context is used; later calls return the existing instance
            // regardless of the context passed.
            Context appContext = context.getApplicationContext();
            instance = new FontManager(appContext);
        }

        return instance;
    }

    /**
     * Used to apply the style to a textView using a spannableString
     * @param origin the origin string
     * @param style the style
     * @return a span string
     */
    public SpannableStringBuilder applyFontSpan(CharSequence origin, int style) {
        SpannableStringBuilder builder = new SpannableStringBuilder(origin);
        Typeface t = getTypeface(style);
        if (t != null) {
            // Covers the whole text; SPAN_EXCLUSIVE_INCLUSIVE lets text appended at the end take
            // the typeface, but not text inserted at the start. If the style has no loaded font,
            // the text is returned unstyled.
            builder.setSpan(new CustomTypefaceSpan("", t), 0, origin.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }

        return builder;
    }

    /**
     * The title in the normal font, cut to maxSize characters with an ellipsis when it is longer.
     */
    public SpannableStringBuilder formatTitle(CharSequence title, int maxSize) {
        CharSequence text = title.length() > maxSize ? title.subSequence(0, maxSize) + "\u2026" : title;
        return applyFontSpan(text, Typeface.NORMAL);
    }

    /**
     * Used to apply the original style from the TextView to the textView
     * @param view the view (must be a textview)
     */
    public void applyToView(TextView view) {
        if (view != null) {
            if (!view.isInEditMode()) {
                Object f = view.getTag(ResourceIds.customFontTag);
                // Identity comparison works only because applyStyleChecked stores this same string
                // literal, and Java interns literals; an equal string built elsewhere would not
                // match.
                if (f != "CUSTOM_FONT_APPLIED") {
                    Typeface t = view.getTypeface();
                    int i = 0;
                    if (t != null) {
                        i = t.getStyle();
                    }
                    applyStyleChecked(view, i, false);

                    // Line spacing and the subpixel flag are applied even when no typeface was
                    // found; lineSpacing is extra pixels added with a multiplier of 1.0.
                    view.setLineSpacing(lineSpacing, 1.0f);

                    //Turn on the SUBPIXEL flag in addition to the existing flags
                    view.setPaintFlags(view.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
                }
            }
        }
    }

    /**
     * Applies the style to a textview, only if no custom font was applied to it yet
     * @param view the view (must be a textview)
     * @param style the style to apply
     * @return whether or not a font was applied.
     */
    public boolean applyStyle(TextView view, int style) {
        return applyStyleChecked(view, style, false);
    }

    /**
     * Applies the style to a textview, only if no custom font was applied to it yet
     * @param view the view (must be a textview)
     * @param style the style to apply
     * @param forceOverride whether to force to set the style.
     * @return whether or not a font was applied.
     */
    public boolean applyStyleChecked(TextView view, int style, boolean forceOverride) {
        // Starts true, so a null view, or one already tagged without forceOverride, returns true
        // although nothing was changed.
        boolean applied = true;
        if (view != null) {
            Object f = view.getTag(ResourceIds.customFontTag);
            if (forceOverride || f != "CUSTOM_FONT_APPLIED") {
                switch (style) {
                    case BOLD_STYLE:
                        if (this.boldTypeface != null) {
                            view.setTypeface(this.boldTypeface);
                        } else {
                            applied = false;
                        }
                        break;
                    case ITALIC_STYLE:
                        if (this.italicTypeface != null) {
                            view.setTypeface(this.italicTypeface);
                        } else {
                            applied = false;
                        }
                        break;
                    case BOLD_ITALIC_STYLE:
                        if (this.boldItalicTypeface != null) {
                            view.setTypeface(this.boldItalicTypeface);
                        } else {
                            applied = false;
                        }
                        break;
                    default:
                        if (this.normalTypeface != null) {
                            view.setTypeface(this.normalTypeface);
                        } else {
                            applied = false;
                        }
                        break;
                }

                // The tag is set only when a typeface was set, so a view whose style had no font
                // file is retried on later calls.
                if (applied) {
                    view.setTag(ResourceIds.customFontTag, "CUSTOM_FONT_APPLIED");
                    //Turn on the SUBPIXEL flag in addition to the existing flags
                    view.setPaintFlags(view.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
                }
            }
        }

        return applied;
    }

    /**
     * Returns a typeface for the given style
     * @param style the style
     * @return the typeface that matches the style
     */
    public Typeface getTypeface(int style) {
        // Styles other than 1 to 3 get the normal typeface; bold and italic styles return null
        // when their file is missing, with no fallback to normal.
        Typeface t = this.normalTypeface;
        switch (style) {
            case BOLD_STYLE:
                t = this.boldTypeface;
                break;
            case ITALIC_STYLE:
                t = this.italicTypeface;
                break;
            case BOLD_ITALIC_STYLE:
                t = this.boldItalicTypeface;
        }

        return t;
    }
}
