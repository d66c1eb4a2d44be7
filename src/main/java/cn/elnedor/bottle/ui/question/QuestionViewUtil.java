package cn.elnedor.bottle.ui.question;

import android.graphics.drawable.Drawable;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.elnedor.bottle.R;

/**
 * Shared view updates for question and answer rows.
 */
public class QuestionViewUtil {

    /**
     * Shows the praise count view as praised or not: a filled or hollow thumb left of the count,
     * sized to the text, and the view's selected state.
     */
    public static void updatePraise(TextView tvPraise, boolean praised) {
        Drawable icon = ContextCompat.getDrawable(tvPraise.getContext(),
                praised ? R.drawable.ic_praise_big_hover : R.drawable.ic_praise_big);
        int size = (int) (tvPraise.getTextSize() * 1.2f);
        icon.setBounds(0, 0, size, size);
        tvPraise.setCompoundDrawables(icon, null, null, null);
        tvPraise.setSelected(praised);
    }
}
