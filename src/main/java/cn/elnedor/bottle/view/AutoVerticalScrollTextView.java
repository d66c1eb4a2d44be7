/*
 * Shows one line of text at a time: TextSwitcher alternates between the two TextViews that
 * makeView supplies. next() installs the slide animations once, and every text change after that
 * animates.
 */
package cn.elnedor.bottle.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

/**
 * One-line ticker. After next() each setText slides the old line up and out and the new line in
 * from below; before it, setText just replaces the line.
 */
public class AutoVerticalScrollTextView extends TextSwitcher implements ViewSwitcher.ViewFactory {

    public AutoVerticalScrollTextView(Context context) {
        this(context, null);
    }

    public AutoVerticalScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFactory(this);
    }

    @Override
    public View makeView() {
        TextView textView = new TextView(getContext());
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setSingleLine();
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        textView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return textView;
    }

    public void next() {
        // The null check makes repeated calls do nothing and keeps the first animation objects.
        if (getInAnimation() == null) {
            setInAnimation(slide(1, 0));
            setOutAnimation(slide(0, -1));
        }
    }

    private Animation slide(float fromY, float toY) {
        // Offsets are fractions of the view's own height. 1 to 0 enters from one full height
        // below, and 0 to -1 leaves one full height upward, each over 500 ms.
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(500);
        return animation;
    }
}
