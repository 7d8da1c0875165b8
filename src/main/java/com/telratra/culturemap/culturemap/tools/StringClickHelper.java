/*
 * Builds a SpannableStringBuilder in which every match of each given regular expression becomes
 * clickable text, drawn in one color and with underline turned off. createClickableText reads the
 * color from the app's blue_new resource and hands off to createClickableTextWithColor, which does
 * the matching. On each match it lays a delegating click span, a color span and, last, a
 * NoneUnderLineSpan. Clicks only reach these spans when the TextView showing the result uses a
 * movement method such as LinkMovementMethod.
 */
package com.telratra.culturemap.culturemap.tools;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.telratra.culturemap.CultureMapApplication;
import com.telratra.culturemap.R;

import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringClickHelper {

    /**
     * Keeps UnderlineSpan's drawing hook but sets underline to false on the paint whenever it
     * draws.
     */
    private final static class NoneUnderLineSpan extends UnderlineSpan {
        @Override
        public void updateDrawState(@NonNull TextPaint tp) {
            // The super call turns underline on, so the false must come after it or the text stays
            // underlined.
            super.updateDrawState(tp);
            tp.setUnderlineText(false);
        }
    }

    /**
     * 创建带点击的SpannableStringBuilder
     * @param contentText 原字符串
     * @param clickableStrings 格式:{"正则表达式",ClickSpan}
     * @return 带点击的SpannableStringBuilder
     */
    public static SpannableStringBuilder createClickableText(@NonNull String contentText, @NonNull Map<String, ClickableSpan> clickableStrings) {
        // The color resource is read through the application instance, so that instance must
        // already exist.
        int resourceColor = ContextCompat.getColor(CultureMapApplication.getInstance(), R.color.blue_new);
        return createClickableTextWithColor(contentText, clickableStrings, resourceColor);
    }

    /**
     * 创建带点击的SpannableStringBuilder
     * @param contentText 原字符串内容
     * @param clickableStrings 格式:{"正则表达式",ClickSpan}
     * @param color 颜色值
     * @return 带点击的SpannableStringBuilder
     */
    public static SpannableStringBuilder createClickableTextWithColor(@NonNull String contentText, @NonNull Map<String, ClickableSpan> clickableStrings, @ColorInt int color) {
        // Example: text "Read the terms" with key "terms" gives one match at 9..14, and that range
        // gets the click, color and no-underline spans. Keys are compiled as regular expressions,
        // so literal text containing characters such as '.' or '(' should be passed through
        // Pattern.quote.
        SpannableStringBuilder spannableString = new SpannableStringBuilder(contentText);
        Set<String> keySet = clickableStrings.keySet();
        for (String regex : keySet) {
            Pattern pattern = Pattern.compile(regex);
            // The matcher reads the builder itself. Setting spans does not change its characters,
            // so match positions stay valid while the loop adds spans.
            Matcher matcher = pattern.matcher(spannableString);
            // A key mapped to null still gets its ranges marked, but a click on one of them throws
            // a NullPointerException.
            final ClickableSpan span = clickableStrings.get(regex);
            // Matches of one key never overlap, but ranges from different keys can, and keys are
            // visited in the map's own order. A pattern that matches the empty string yields a
            // zero-length range, which an exclusive-exclusive setSpan rejects with an exception.
            while (matcher.find()) {
                // A span object covers one range only, so each match gets its own span that passes
                // clicks and drawing on to the key's span.
                spannableString.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        span.onClick(widget);
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        span.updateDrawState(ds);
                    }
                }, matcher.start(), matcher.end(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new ForegroundColorSpan(color), matcher.start(), matcher.end(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                //去除下划线
                spannableString.setSpan(new NoneUnderLineSpan(), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannableString;
    }
}
