/*
 * Lists article categories as tappable tags so the user can pick one, then reports the choice and
 * closes the host activity. onCreate reads the arguments "type" and "isBack", and initData asks
 * ArticlePresenter for that type's categories, which come back through updateObj. The first tag
 * starts selected, so a choice exists as soon as the list loads. Confirming posts a category
 * change event, finishes the activity and, unless "isBack" is set, opens the upload page for type
 * 2 or the record page for any other type.
 */
package cn.elnedor.bottle.ui.find;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.elnedor.bottle.R;
import cn.elnedor.bottle.annotate.Bind;
import cn.elnedor.bottle.annotate.Inject;
import cn.elnedor.bottle.annotate.OnClick;
import cn.elnedor.bottle.event.Event;
import cn.elnedor.bottle.model.bean.ArticleCategory;
import cn.elnedor.bottle.presenter.ArticlePresenter;
import cn.elnedor.bottle.ui.base.ObjectView;
import cn.elnedor.bottle.utils.UIJumper;
import cn.elnedor.bottle.view.BaseFragment;
import cn.elnedor.bottle.view.TagLayout;

import java.util.List;

public class FunMeetCategoryFragment extends BaseFragment implements ObjectView<List<ArticleCategory>> {
    @Bind(R.id.ll_empty)
    private LinearLayout ll_empty;

    @Bind(R.id.tagLayout)
    private TagLayout mLayout;

    @Inject
    private ArticlePresenter mArticlePresenter;

    /**
     * Null until a non-empty list loads or a tag is tapped; onClickType only posts the event and
     * opens a page while it is set.
     */
    private ArticleCategory mCurrentCategoty;

    private int mType;

    private boolean isBack;

    @OnClick(R.id.iv_exit)
    public void onClickExit(View view) {
        mActivity.finish();
    }

    @OnClick(R.id.tv_new_fun_meet)
    public void onClickType(View view) {
        // Without a current category the activity is still finished, but no event is posted and no
        // page is opened.
        if (mCurrentCategoty != null) {
            Event.notifyArticleCategoryChange(mCurrentCategoty);
        }
        mActivity.finish();

        // when not just returning a choice, continue to the upload or record page
        if (!isBack && mCurrentCategoty != null) {
            Bundle args = new Bundle();
            args.putLong("articleCategoryId", mCurrentCategoty.getId());
            args.putString("title", mCurrentCategoty.getTitle());
            // Both pages receive the same arguments: the category id under "articleCategoryId" and
            // its title under "title".
            if (mType == 2) {
                UIJumper.openPage(mActivity, FunMeetUploadFragment.class.getName(), args, false, true);
            } else {
                UIJumper.openPage(mActivity, FunMeetRecordFragment.class.getName(), args, false, true);
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires a non-null arguments Bundle; a missing "type" reads as 0 and a missing "isBack"
        // as false.
        mType = getArguments().getInt("type");
        isBack = getArguments().getBoolean("isBack");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_fun_meet_category;
    }

    @Override
    protected void initData() {
        super.initData();
        // mType must already be set, which holds because onCreate runs before initData in this
        // fragment's flow.
        mArticlePresenter.getCategory(this, mType);
    }

    @Override
    public void updateObj(List<ArticleCategory> obj, boolean hasNext) {
        if (obj != null && obj.size() > 0) {
            ll_empty.setVisibility(View.GONE);
            // Old tags are cleared before the new ones are added so that reloads do not duplicate
            // them.
            mLayout.removeAllViews();
            for (int i = 0; i < obj.size(); i++) {
                addTag(i, obj.get(i), i == 0);
            }
        } else {
            // On an empty or null list only the empty view is shown; any tags from an earlier load
            // are left in place.
            ll_empty.setVisibility(View.VISIBLE);
        }
    }

    private void addTag(final int position, final ArticleCategory category, boolean selected) {
        // Inflated without a parent, so the root's XML layout parameters are not applied; the
        // explicit params below supply its size.
        LinearLayout tagItemView = (LinearLayout) LayoutInflater.from(mActivity).inflate(R.layout.item_fun_cate_type, null);
        LinearLayout tag_lay = (LinearLayout) tagItemView.findViewById(R.id.ll_tag);
        TextView tag_tv = (TextView) tagItemView.findViewById(R.id.tv_tag);
        tag_tv.setText(category.getTitle());

        tagItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCurrentCategoty = category;
                updateTag(position);
                // A tap both selects and confirms, so choosing a tag immediately closes the
                // screen.
                onClickType(view);
            }
        });

        if (selected) {
            mCurrentCategoty = category;
            tag_tv.setTextColor(getResources().getColor(R.color.white));
            tag_lay.setBackgroundResource(R.drawable.btn_green_shadow);
        }

        // -2 is LayoutParams.WRAP_CONTENT, so each tag is sized to its own width and height.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
        mLayout.addView(tagItemView, params);
    }

    private void updateTag(int position) {
        for (int i = 0; i < mLayout.getChildCount(); i++) {
            View tagView = mLayout.getChildAt(i);
            TextView tag_tv = (TextView) tagView.findViewById(R.id.tv_tag);
            LinearLayout tag_lay = (LinearLayout) tagView.findViewById(R.id.ll_tag);
            // Children without an ll_tag view are skipped; all others are set to the white
            // selected style when their index matches position and to the gray unselected style
            // otherwise.
            if (tag_lay == null) continue;
            if (position == i) {
                tag_tv.setTextColor(getResources().getColor(R.color.white));
                tag_lay.setBackgroundResource(R.drawable.btn_green_shadow);
            } else {
                tag_tv.setTextColor(getResources().getColor(R.color.gray_999999));
                tag_lay.setBackgroundResource(R.drawable.btn_white_shadow_off);
            }
        }
    }

    @Override
    public String getTitleString() {
        return "选择趣类";
    }
}
