/*
 * An AppCompat button whose background is a rounded, outlined shape built in code. Stroke width
 * and corner radius are given in dp and converted to pixels with the display density. Each
 * constructor sets a blue text color and then calls init(). On KITKAT and older, init() also
 * replaces the background with a pressed-state list and loads the text colors from an XML color
 * list. setBackgroundColor and setFrameColor only store colors, which take effect the next time
 * init() runs.
 */
package com.starmicronics.mcprintutility.fragment.common;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.starmicronics.mcprintutility.R;

import java.io.IOException;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.xmlpull.v1.XmlPullParserException;

public final class StarButton extends AppCompatButton {
    public static final Companion Companion = new Companion(null);
    /**
     * In dp. init() multiplies these by display density and truncates to whole pixels.
     */
    private static final int CORNER_RADIUS_DP = ((int) 20);
    private static final int FRAME_WIDTH_DP = ((int) 5);
    private int mBackgroundColor = Color.parseColor("#FFFFFFFF");
    /**
     * ARGB: alpha A0 makes the pressed fill partly transparent over the same blue as the frame.
     */
    private int mBackgroundColorSelected = Color.parseColor("#A0007AFF");
    private int mFrameColor = Color.parseColor("#FF007AFF");

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    public StarButton(Context context) throws IOException, XmlPullParserException {
        super(context);
        Intrinsics.checkParameterIsNotNull(context, "context");
        // Default text color. On older platforms init() replaces it with the XML color state list.
        setTextColor(Color.parseColor("#FF007AFF"));
        init();
    }

    public StarButton(Context context, AttributeSet attr) throws IOException, XmlPullParserException {
        super(context, attr);
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(attr, "attr");
        setTextColor(Color.parseColor("#FF007AFF"));
        init();
    }

    public StarButton(Context context, AttributeSet attrs, int defStyleAttr) throws IOException, XmlPullParserException {
        super(context, attrs, defStyleAttr);
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(attrs, "attrs");
        setTextColor(Color.parseColor("#FF007AFF"));
        init();
    }

    /**
     * Public so callers can run it again after changing colors, rebuilding the background from the
     * current fields.
     */
    public final void init() throws IOException, XmlPullParserException {
        Resources resources = getResources();
        Intrinsics.checkExpressionValueIsNotNull((Object) resources, "resources");
        float scale = resources.getDisplayMetrics().density;
        GradientDrawable drawable = new GradientDrawable();
        // At density 2.0 this gives a 10 px stroke and a 40 px radius. At 1.5 the stroke is 7 px,
        // since 7.5 is truncated, and the radius 30 px.
        drawable.setStroke((int) (((float) FRAME_WIDTH_DP) * scale), this.mFrameColor);
        drawable.setCornerRadius((float) ((int) (((float) CORNER_RADIUS_DP) * scale)));
        drawable.setColor(this.mBackgroundColor);
        setBackground(drawable);
        // Older platforms get an explicit pressed-state background and text color list.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            XmlResourceParser xml = getResources().getXml(R.xml.star_button_text_color);
            setTextColor(ColorStateList.createFromXml(getResources(), xml));
            // Closes the parser once the color list has been read from it.
            xml.close();
            GradientDrawable drawableSelected = new GradientDrawable();
            drawableSelected.setStroke((int) (((float) FRAME_WIDTH_DP) * scale), this.mFrameColor);
            drawableSelected.setCornerRadius((float) ((int) (((float) CORNER_RADIUS_DP) * scale)));
            drawableSelected.setColor(this.mBackgroundColorSelected);
            StateListDrawable drawableDefault = new StateListDrawable();
            // A negated attribute matches the not-pressed state. The two entries never overlap, so
            // the pressed drawable shows only while pressed.
            drawableDefault.addState(new int[]{-android.R.attr.state_pressed}, drawable);
            drawableDefault.addState(new int[]{android.R.attr.state_pressed}, drawableSelected);
            setBackground(drawableDefault);
        }
    }

    @Override
    public void setBackgroundColor(int color) {
        // Does not call the superclass, so the visible background does not change until init()
        // rebuilds it.
        this.mBackgroundColor = color;
    }

    public final void setFrameColor(int color) {
        this.mFrameColor = color;
    }
}
