/*
 * Bottom sheet dialog that lists the menus array as tappable rows with a trailing cancel row, or,
 * through the third constructor, wraps a caller-supplied layout. The list path binds the
 * dialog_bottom views during super(), shows the title strip when a title is given, fills the
 * ListView through MenuAdapter and fixes its height to the sum of its rows. Tapping a menu row
 * calls the OnMenuClickListener without closing the dialog. The cancel row and every dismiss call
 * slide the container down for 200 ms, and only then does superDismiss close the window.
 */
package cn.elnedor.bottle.view.dialog;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.elnedor.bottle.R;
import cn.elnedor.bottle.annotate.Bind;
import cn.elnedor.bottle.annotate.ViewBinder;
import cn.elnedor.bottle.utils.DensityUtil;

/**
 * 菜单底部弹出层
 */
public class BottomPopDialog<T> extends BaseDialog implements View.OnClickListener {

    @Bind(R.id.ll_menu_container)
    private LinearLayout ll_menu_container;

    @Bind(R.id.ll_menu_tip)
    private LinearLayout ll_menu_tip;

    @Bind(R.id.tv_menu_tip)
    private TextView tv_menu_tip;

    @Bind(R.id.lv_menu_dialog)
    private ListView mListView;

    /**
     * Items are shown by their toString(). A null array gives an empty list with no cancel row.
     */
    private T[] menus;
    private String mTitle;
    /**
     * Optional per-row text colors indexed by position. Rows beyond its length fall back to
     * iDefColor.
     */
    private int[] mDefColor;
    /**
     * Row height in pixels for 50dp. getView sizes each row with it.
     */
    private int mItemHeight;
    private OnMenuClickListener<T> mListener;
    /**
     * Fallback text color, read from gray_999999 in the list constructor.
     */
    private int iDefColor;

    public BottomPopDialog(Context context, T[] menus, OnMenuClickListener<T> listener) {
        this(context, null, menus, null, listener);
    }

    /**
     * initTitle and initListView use the bound views, so they can only run after super() has bound
     * them.
     */
    public BottomPopDialog(Context context, String title, T[] menus, int[] defColor, OnMenuClickListener<T> listener) {
        super(context, R.style.CustomDialog);
        this.menus = menus;
        this.mTitle = title;
        this.mDefColor = defColor;
        this.mListener = listener;

        iDefColor = context.getResources().getColor(R.color.gray_999999);
        initTitle();
        initListView();
    }

    /**
     * contentView is used as given. mContainer is the view with containerId, which the dismiss
     * animation slides, so containerId must name a view inside contentView.
     */
    public BottomPopDialog(Context context, View contentView, int containerId) {
        super(context, R.style.CustomDialog);
        mContainer = contentView.findViewById(containerId);
        mItemHeight = DensityUtil.dp2px(mContext, 50);
        superSetContentView(contentView);
    }

    /**
     * A null or empty title leaves the tip strip as the layout defines it.
     */
    private void initTitle() {
        if (!TextUtils.isEmpty(mTitle)) {
            ll_menu_tip.setVisibility(View.VISIBLE);
            tv_menu_tip.setText(mTitle);
        }
    }

    /**
     * Order matters: mItemHeight must be set before setListviewHeight, because measuring calls
     * getView, which lays each row out at mItemHeight. With 0 the rows would measure zero tall.
     */
    protected void initListView() {
        mListView.setAdapter(new MenuAdapter());
        mItemHeight = DensityUtil.dp2px(mContext, 50);

        setListviewHeight(mListView);

        mContainer = ll_menu_container;

    }

    @Override
    protected int getGravity() {
        return Gravity.BOTTOM;
    }

    @Override
    protected View getCustomView() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_bottom, null);
        view.setOnClickListener(this);
        ViewBinder.bind(this, view);
        return view;
    }

    /**
     * Returns the animated container, not the whole inflated view.
     */
    public View getContentView() {
        return mContainer;
    }

    @Override
    public void show() {
        super.show();
    }

    /**
     * Closing is deferred: the window is dismissed only when the hide animation ends or is
     * cancelled. If mContainer is null the call returns without closing.
     */
    @Override
    public void dismiss() {
        startHideAnim();
    }

    /**
     * Closes the window at once, skipping the animation.
     */
    public void superDismiss() {
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
    }

    private class MenuAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // One extra row for cancel: with three menus this returns 4, where positions 0 to 2
            // are menus and position 3 is cancel.
            return menus == null ? 0 : menus.length + 1;
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // Rows are built in code and reused through the tag, so both branches below reset the
            // text, color and click listener.
            if (view == null) {
                LinearLayout layout = new LinearLayout(mContext);
                TextView menuText = new TextView(mContext);
                menuText.setGravity(Gravity.CENTER);
                menuText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                layout.addView(menuText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mItemHeight));
                layout.setBackgroundResource(R.drawable.selector_item_list);
                holder = new ViewHolder(menuText, layout);
                view = layout;
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            if (position < menus.length) {
                holder.menu.setText(menus[position].toString());
                // Example: an mDefColor of length 1 colors row 0 with mDefColor[0] and row 1 with
                // iDefColor.
                if (mDefColor != null && mDefColor.length > position) {
                    holder.menu.setTextColor(mDefColor[position]);
                } else {
                    holder.menu.setTextColor(iDefColor);
                }
                // A new listener on each bind captures this position, so a reused row reports the
                // position it now shows.
                holder.layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != mListener) {
                            mListener.onClick(BottomPopDialog.this, position, menus[position]);
                        }
                    }
                });
            } else {
                // The last row is cancel and closes through the dismiss animation.
                holder.menu.setText(mContext.getString(R.string.common_cancel));
                holder.menu.setTextColor(mContext.getResources().getColor(R.color.gray));
                holder.layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismiss();
                    }
                });
            }
            return view;
        }

        class ViewHolder {

            TextView menu;
            LinearLayout layout;

            ViewHolder(TextView menu, LinearLayout layout) {
                this.menu = menu;
                this.layout = layout;
            }
        }
    }

    private void startShowAnim() {
        float y = mContainer.getTranslationY();
        //弹出动画
        ObjectAnimator animator = ObjectAnimator.ofFloat(mContainer, "translationY", new float[]{-mContainer.getHeight(), -2000});
        animator.setDuration(5000);
        animator.start();
    }

    private void startHideAnim() {
        if (mContainer == null) return;
        //隐藏动画
        ObjectAnimator animator = ObjectAnimator.ofFloat(mContainer, "translationY", new float[]{0, mContainer.getHeight()});
        animator.setDuration(200);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                superDismiss();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // A cancelled animation still closes the dialog, so it cannot stay open
                // half-hidden.
                superDismiss();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {


            }
        });
        animator.start();
    }

    /**
     * Fixes the ListView height to its content so it does not scroll on its own. The adapter must
     * be set first.
     */
    private void setListviewHeight(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();

        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
            View listItem = listAdapter.getView(i, null, listView);
            // Measures unconstrained so each row reports its natural height.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Rows plus the dividers between them: four rows of 150 px with a 1 px divider give 600 +
        // 3 = 603.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }


    /**
     * The dialog stays open after a menu tap. The listener receives the dialog so it can dismiss
     * it when needed.
     */
    public interface OnMenuClickListener<T> {
        void onClick(Dialog dialog, int position, T t);
    }

}
