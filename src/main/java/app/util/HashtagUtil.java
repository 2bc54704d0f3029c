package app.util;

import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;

import com.selbero.azimov.model.Message2;
import com.selbero.azimov.model.SharedPrefsStore;

import app.events2.Nav;
import app.events2.Picture;
import app.res.DrawableResIds;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HashtagUtil {

    /**
     * Make each hashtag of the message clickable.
     */
    public static SpannableString linkHashtags(final Message2 msg) {
        // Get the actual text
        String rawText = msg.getSummary();
        if (rawText == null) {
            rawText = "";
        }
        // The spannable text is one character longer than the message text.
        rawText = rawText + " ";

        final SpannableString spanText = new SpannableString(rawText);

        // Indices found in the lowercased copy are applied to the original text, which relies on
        // lowercasing keeping the length.
        String lwrText = rawText.toLowerCase();
        //  Do the hashtags.
        final List<String> msgTags = msg.getTags();

        for (int i = 0; i < msgTags.size(); i++) {
            final String tag = msgTags.get(i);
            // This is a plain substring search; a match such as tag "ab" inside "#abc" is skipped
            // below because the next character is not a boundary.
            int start = lwrText.indexOf("#" + tag);

            while (start >= 0) {
                // The + 1 counts the '#'. For example "#fun" at index 5 gives end 9 and tagText
                // "fun".
                int end = start + tag.length() + 1;
                final String tagText = lwrText.substring(start + 1, end);

                if (end >= lwrText.length() || isHashtagBoundary(lwrText.charAt(end))) {
                    spanText.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View view) {
                            final Nav nav = new Nav("/psn");
                            nav.setSomeFilters(tagText);
                            nav.setTitle("#" + tagText);
                            ReplaceInfoUtil.postInfo(nav);
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {// override updateDrawState
                            super.updateDrawState(ds);
                            ds.setUnderlineText(false); // set to false to remove underline
                        }
                    }, start, end, 0);
                }

                // The search resumes after the current match, so each occurrence gets at most one
                // span and the loop ends.
                start = lwrText.indexOf("#" + tag, end);
            }
        }
        return spanText;
    }

    /**
     * Return a list of hashtags extracted from the given text
     */
    public static List<String> extractHashtags(final String messageText) {
        List<String> matchList = new ArrayList<String>();

        // Search for hashtags
        Pattern regex = Pattern.compile("#(\\w+)");
        Matcher regexMatcher = regex.matcher(messageText);

        while (regexMatcher.find()) {
            matchList.add(regexMatcher.group(1));
        }

        return matchList;
    }

    /**
     * Return the last message id metadata key
     */
    public static String lastMessageIdKey(String prefix) {
        return "last_social_message_id" + keySuffix(prefix);
    }

    /**
     * Return the suffix for the message id key.
     */
    public static String keySuffix(String key) {
        // A null or empty prefix adds nothing. For example "news" gives the key
        // "last_social_message_id_news".
        return (TextUtils.isEmpty(key) ? "" : ("_" + key));
    }

    /**
     * Check if the character is a boundary character.
     */
    public static boolean isHashtagBoundary(char c) {
        return !Character.isLetterOrDigit(c) && c != '_';
    }

    /**
     * Check if the given message id is the last one.
     */
    public static boolean isLastMessageId(String prefix, String messageId) {
        String lastId = SharedPrefsStore.getDefault().getString(lastMessageIdKey(prefix), "");
        // Without a stored id the comparison is against "", so a null messageId never matches.
        return TextUtils.equals(messageId, lastId);
    }

    /**
     * Load either the avatar custom picture, or the url value.
     */
    public static void loadAvatar(Message2 msg, ImageView imgView) {
        final String url = msg.getSenderPicture();

        // The sender's picture; with none, the previous image is cleared.
        if (!TextUtils.isEmpty(url)) {
            ImageUtil.ImageRequest
                    .createFromString(imgView, url)
                    .load();
        } else {
            imgView.setImageDrawable(null);
        }
    }
}
