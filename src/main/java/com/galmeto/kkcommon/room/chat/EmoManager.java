/*
 * Turns "[x_name]" emoticon tags in chat text into image spans, using PNGs under the assets folder
 * kktv/new_emo. There are two lazily created instances: one makes AnimatedEmoSpan and the other
 * StaticEmoSpan. Each compiles, when constructed, one alternation regex from the names of every
 * file in that folder. buildEditText instead uses plain ImageSpans sized from a line height. The
 * static helpers rewrite text through two string-array resources, held in a SoftReference and
 * reloaded whenever it has been cleared.
 */
package com.galmeto.kkcommon.room.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;

import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.R;
import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.util.DebugLog;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmoManager {

    private final String tag = "APNGEmoManager";
    private Context context;
    private String emoDir;
    private Pattern emoPattern;
    private boolean animated;
    private static EmoManager animatedInstance;
    private static EmoManager staticInstance;

    /**
     * Keeps the application context, so the instance does not hold an Activity.
     */
    private EmoManager(Context context, boolean animated) {
        this.context = context.getApplicationContext();
        this.emoDir = "kktv/new_emo";
        this.animated = animated;
        init();
    }

    public static EmoManager getAnimated(Context context) {
        if (animatedInstance == null) {
            animatedInstance = new EmoManager(context, true);
        }
        return animatedInstance;
    }

    public static EmoManager getStatic(Context context) {
        if (staticInstance == null) {
            staticInstance = new EmoManager(context, false);
        }
        return staticInstance;
    }

    /**
     * Creates both managers at start-up, so the unsynchronized lazy creation in getAnimated and
     * getStatic is not raced later.
     */
    public static void init(Context context) {
        getAnimated(context);
        getStatic(context);
    }

    /** Loads the original-to-new emoticon mapping used by replaceOriginals and removeEmo. */
    public static void load(Context context) {
        EmoMapping mapping = new EmoMapping();
        mapping.originals = context.getResources().getStringArray(R.array.emoOriginal);
        mapping.replacements = context.getResources().getStringArray(R.array.emoNew);
        mappingCache = new SoftReference<EmoMapping>(mapping);
    }

    /**
     * For files smile.png and cry.png the pattern is (\[x_smile\]|\[x_cry\]). If listing the
     * assets throws, emoPattern stays null.
     */
    private void init() {
        DebugLog.verbose(tag, "init");
        String[] emoFiles = null;
        try {
            emoFiles = context.getResources().getAssets().list(emoDir);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (emoFiles != null) {
            StringBuilder buffer = new StringBuilder();
            buffer.append("(");
            for (String emo : emoFiles) {
                buffer.append(toEmoRegex(emo) + "|");
            }
            // Swaps the trailing "|" for the closing parenthesis.
            buffer.replace(buffer.length() - 1, buffer.length(), ")");
            this.emoPattern = Pattern.compile(buffer.toString());
        }
    }


    /**
     * Colours the whole text, then puts one new span on each match. Every AnimatedEmoSpan built
     * here starts its own image load.
     */
    public CharSequence applyEmoSpans(String txt, int color) {
        if (txt == null) {
            return "";
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(txt);
        builder.setSpan(new ForegroundColorSpan(color), 0, txt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        Matcher m = emoPattern.matcher(txt);
        while (m.find()) {
            int start = m.start();
            int end = m.end();
            if (start < 0 || start > txt.length()) {
                continue;
            }
            if (end < 0 || end > txt.length()) {
                continue;
            }
            if (end <= start) {
                continue;
            }

            String emo = txt.substring(start, end);
            if (animated) {
                builder.setSpan(new AnimatedEmoSpan(context, emo), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                builder.setSpan(new StaticEmoSpan(context, emo), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return builder;
    }


    /**
     * For example, lineHeightDp 80 at density 2 gives a height of 80 - 40 = 40 and a width of 40 *
     * 42 / 30 = 56. When the height is 0 or less, or the PNG cannot be loaded, the tag stays as
     * plain text.
     */
    public CharSequence buildEditText(int lineHeightDp, String txt) {
        DebugLog.info(tag, "getEditString,height=" + lineHeightDp + "," + txt);
        if (txt == null) {
            return "";
        }
        if (emoPattern == null) {
            init();
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(txt);
        Matcher m = emoPattern.matcher(txt);
        while (m.find()) {
            String emo = txt.substring(m.start(), m.end());
            DebugLog.verbose(tag, "find txt->" + emo);
            Bitmap bmp = loadEmoBitmap(stripTag(emo));
            if (bmp != null) {
                int height = (int) (lineHeightDp - 20f * AppConfig.density);
                if (height > 0) {
                    Bitmap newBmp = zoomBitmap(bmp, (height * 42f / 30f), height);
                    builder.setSpan(new ImageSpan(context, newBmp), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    DebugLog.error(tag, "editText only height = " + lineHeightDp);
                }
            } else {
                DebugLog.error(tag, "emo bmp == null");
            }
        }
        return builder;
    }


    public boolean containsEmo(CharSequence txt) {
        // Returns false while no pattern could be built.
        return emoPattern != null && emoPattern.matcher(txt).find();
    }

    /**
     * The text's length with each emoticon tag counted as emoLength characters.
     */
    public int lengthWithEmo(CharSequence txt, int emoLength) {
        int length = txt.length();
        if (emoPattern != null) {
            Matcher m = emoPattern.matcher(txt);
            while (m.find()) {
                // For example, "hi[x_smile]" has 11 characters; with emoLength 1, the 9-character
                // tag counts as 1, giving 3.
                length += emoLength - (m.end() - m.start());
            }
        }
        return length;
    }

    /**
     * Scales to exactly width x height. If memory runs out, the unscaled bitmap is returned.
     */
    private Bitmap zoomBitmap(Bitmap bmp, float width, float height) {
        DebugLog.info(tag, "zoomBitmap->w=" + width + ",h=" + height);
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        DebugLog.info(tag, "before bitmap->width=" + w + ",h=" + h);
        Matrix matrix = new Matrix();
        float scaleWidth = width / w;
        float scaleHeight = height / h;
        matrix.postScale(scaleWidth, scaleHeight);
        try {
            bmp = Bitmap.createBitmap(bmp, 0, 0, w, h, matrix, true);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return bmp;
        }
        DebugLog.info(tag, "newbmp w=" + bmp.getWidth() + ",h=" + bmp.getHeight());
        return bmp;
    }

    /**
     * Returns null for a null name, a missing asset, or a failed decode, including running out of
     * memory. The stream is closed in every case.
     */
    public Bitmap loadEmoBitmap(String emo) {
        DebugLog.info(tag, "getEmoBmp->" + emo);
        Bitmap bmp = null;
        if (emo != null) {
            InputStream stream = null;
            try {
                stream = context.getAssets().open(emoDir + "/" + emo + ".png");
                bmp = BitmapFactory.decodeStream(stream);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return bmp;
    }

    /**
     * "smile.png" gives "[x_smile]". toEmoRegex gives the same tag with its brackets escaped for
     * Pattern.
     */
    public String toEmoTag(String emo) {
        if (emo == null) {
            return null;
        }
        return "[x_" + emo.replace(".png", "") + "]";
    }

    public String toEmoRegex(String emo) {
        if (emo == null) {
            return null;
        }
        return "\\[x_" + emo.replace(".png", "") + "\\]";
    }

    /**
     * Reverses toEmoTag, so "[x_smile]" gives "smile".
     */
    private String stripTag(String emo) {
        if (emo == null) {
            return null;
        }
        return emo.replace("[x_", "").replace("]", "");
    }

    /**
     * Soft, so the GC may drop the mapping; replaceOriginals and removeEmo then reload it from the
     * application's resources.
     */
    static SoftReference<EmoMapping> mappingCache;

    /**
     * The two arrays are parallel: originals[i] is replaced by replacements[i].
     */
    static class EmoMapping {
        String[] originals;
        String[] replacements;
    }

    /**
     * Each original is used as a regex and each replacement as a replacement string, applied in
     * array order to the running text. After a reload the method calls itself again with the fresh
     * mapping.
     */
    public static CharSequence replaceOriginals(CharSequence txt) {
        if (txt == null) {
            return "";
        }
        String text = txt.toString();
        if (mappingCache != null) {
            EmoMapping mapping = mappingCache.get();
            if (mapping != null) {
                String[] orSrc = mapping.originals;
                String[] orReplace = mapping.replacements;
                for (int i = 0; i < orSrc.length; i++) {
                    text = text.replaceAll(orSrc[i], orReplace[i]);
                }
                return text;
            }
        }
        EmoMapping newMapping = new EmoMapping();
        newMapping.originals = KKCommonApplication.getInstance().getResources().getStringArray(R.array.emoOriginal);
        newMapping.replacements = KKCommonApplication.getInstance().getResources().getStringArray(R.array.emoNew);
        mappingCache = new SoftReference<EmoMapping>(newMapping);
        return replaceOriginals(txt);
    }

    /**
     * Deletes every match of each original pattern. A cleared mapping is reloaded and the call is
     * repeated.
     */
    public String removeEmo(String txt) {
        if (txt == null) {
            return "";
        }
        if (mappingCache != null) {
            EmoMapping mapping = mappingCache.get();
            if (mapping != null) {
                String[] orSrc = mapping.originals;
                for (int i = 0; i < orSrc.length; i++) {
                    txt = txt.replaceAll(orSrc[i], "");
                }
                return txt;
            }
        }
        EmoMapping newMapping = new EmoMapping();
        newMapping.originals = KKCommonApplication.getInstance().getResources().getStringArray(R.array.emoOriginal);
        newMapping.replacements = KKCommonApplication.getInstance().getResources().getStringArray(R.array.emoNew);
        mappingCache = new SoftReference<EmoMapping>(newMapping);
        return removeEmo(txt);
    }

}
