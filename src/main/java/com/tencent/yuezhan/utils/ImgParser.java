/*
 * Scans text for bracketed tokens and looks each name up in the sports string array. Recognised
 * tokens become an oval ImageSpan followed by the bare name, and all other text is copied
 * unchanged. Colours come from a fixed table indexed by the sport's position, or are white for the
 * trailing-白 form.
 */
package com.tencent.yuezhan.utils;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.tencent.yuezhan.R;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns sport tokens such as "[足球]" or "[足球白]" into sport icons: a dot in the sport's colour,
 * white for the "白" form, followed by the sport's name.
 */
public class ImgParser {

    /**
     * The lazy name group lets the optional 白 be captured on its own, so "[足球白]" gives 足球 in group
     * 1 and 白 in group 2.
     */
    private static final Pattern TOKEN = Pattern.compile("\\[([^\\[\\]]+?)(白?)\\]");
    private static final int[] COLORS = {0xFF9E9E9E, 0xFF43A047, 0xFFFB8C00, 0xFF1E88E5, 0xFF6D4C41, 0xFFE53935,
            0xFF00ACC1, 0xFF8E24AA, 0xFF3949AB, 0xFF7CB342, 0xFFF4511E};

    private final Context mContext;
    private final List<String> mSports;

    public ImgParser(Context context) {
        mContext = context;
        mSports = Arrays.asList(context.getResources().getStringArray(R.array.sports));
    }

    public CharSequence parseBmp(String text, int size) {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        if (text == null) {
            return sb;
        }
        Matcher m = TOKEN.matcher(text);
        int last = 0;
        float density = mContext.getResources().getDisplayMetrics().density;
        // The icon side is 8 dp per size unit; size 2 at density 3 gives 8*2*3 = 48 px.
        int px = (int) (8 * size * density);
        while (m.find()) {
            int sport = mSports.indexOf(m.group(1));
            if (sport < 0) {
                // Unknown names do not advance last, so their bracketed text is copied through
                // with the next segment.
                continue;
            }
            sb.append(text, last, m.start());
            ShapeDrawable icon = new ShapeDrawable(new OvalShape());
            // The index wraps with modulo, so a twelfth sport reuses the first colour.
            icon.getPaint().setColor(m.group(2).length() > 0 ? 0xFFFFFFFF : COLORS[sport % COLORS.length]);
            icon.setBounds(0, 0, px, px);
            int start = sb.length();
            sb.append(' ');
            sb.setSpan(new ImageSpan(icon), start, start + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            sb.append(m.group(1));
            last = m.end();
        }
        sb.append(text, last, text.length());
        return sb;
    }
}
