/*
 * Shows event details from a GameDetails: labelled text fields, rule notes joined into HTML, and
 * an award list with medal icons on the first three rows. The data is applied once from the
 * constructor. The award ListView is sized to its rows inside a ScrollView, and the scroll is then
 * reset to the top.
 */
package cn.elnedor.bottle.view.dialog;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.elnedor.bottle.R;
import cn.elnedor.bottle.annotate.Bind;
import cn.elnedor.bottle.annotate.OnClick;
import cn.elnedor.bottle.annotate.ViewBinder;
import cn.elnedor.bottle.model.bean.Award;
import cn.elnedor.bottle.model.bean.GameDetails;
import cn.elnedor.bottle.utils.ViewUtils;
import cn.elnedor.bottle.view.adapter.BaseAdapter;
import cn.elnedor.bottle.view.adapter.ViewCreator;

import java.util.ArrayList;

public class DetailsDialog extends BaseDialog {

    private GameDetails data;

    @Bind(R.id.tv_name)
    private TextView tv_name;

    @Bind(R.id.tv_count)
    private TextView tv_count;

    @Bind(R.id.tv_time1)
    private TextView tv_time1;

    @Bind(R.id.tv_time2)
    private TextView tv_time2;

    @Bind(R.id.tv_con)
    private TextView tv_con;

    @Bind(R.id.tv_des)
    private TextView tv_des;

    @Bind(R.id.lv_award)
    private ListView listView;

    @Bind(R.id.ll_award1)
    private LinearLayout ll_award1;

    @Bind(R.id.ll_award2)
    private LinearLayout ll_award2;

    @Bind(R.id.ll_award3)
    private LinearLayout ll_award3;

    @Bind(R.id.tv_first)
    private TextView tv_first;

    @Bind(R.id.tv_award1)
    private TextView tv_award1;

    @Bind(R.id.tv_sencond)
    private TextView tv_sencond;

    @Bind(R.id.tv_award2)
    private TextView tv_award2;

    @Bind(R.id.tv_third)
    private TextView tv_third;

    @Bind(R.id.tv_award3)
    private TextView tv_award3;

    @Bind(R.id.sv_detail)
    private ScrollView mScrollView;

    private BaseAdapter<Award, BaseAdapter.DefaultViewHolder> adapter;

    public DetailsDialog(Context context, GameDetails data) {
        super(context, R.style.CustomDialog);
        this.data = data;

        // Runs right after super(), which must already have bound the views. A null data throws
        // NullPointerException on the first getter.
        update(data);
    }

    @Override
    protected View getCustomView() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_details, null);
        ViewBinder.bind(this, view);
        return view;
    }

    private void update(GameDetails activity) {

        tv_name.setText("赛事名次:" + activity.getName());
        tv_time1.setText("报名时间:" + activity.getJoinInTime());
        tv_time2.setText("比赛时间:" + activity.getPlayGameTime());
        tv_con.setText("报名条件:" + activity.getJoinInCondition());
        tv_count.setText("参与人数:" + activity.getJoinInUserAmount());

        // Notes ["x","y"] give "x<br />y". No notes leave the description empty.
        String content = "";
        if (activity.getRuleNotes() != null) {
            for (int i = 0; i < activity.getRuleNotes().size(); i++) {
                content += activity.getRuleNotes().get(i);
                if(i < activity.getRuleNotes().size()-1){
                    content += "<br />";
                }
            }
        }
        tv_des.setText(Html.fromHtml(content));

        // Without an award list no adapter is set and the list stays empty.
        if (activity.getAwardList() != null) {
            initAdapter(activity.getAwardList());
        }

    }

    private void initAdapter(ArrayList<Award> awards) {
        ItemViewCreator creator = new ItemViewCreator();
        adapter = new BaseAdapter<Award, BaseAdapter.DefaultViewHolder>(awards, creator);
        listView.setAdapter(adapter);

        // The ListView sits inside a ScrollView, so it is given the full height of its rows
        // instead of scrolling by itself.
        ViewUtils.setListViewHeightBasedOnChildren(listView);

        // Posted so it runs after this call returns, once the resized list has had a chance to lay
        // out, and the details open at the top.
        mScrollView.post(new Runnable() {
            @Override
            public void run() {
                mScrollView.scrollTo(0,0);
            }
        });

    }

    /**
     * Builds each row from item_activity_award and fills it with one Award.
     */
    class ItemViewCreator implements ViewCreator<Award, BaseAdapter.DefaultViewHolder> {

        @Override
        public BaseAdapter.DefaultViewHolder createHolder(int position, ViewGroup viewGroup) {
            return BaseAdapter.DefaultViewHolder.create(getContext(),
                    R.layout.item_activity_award, viewGroup);
        }

        @Override
        public void bindData(int position, BaseAdapter.DefaultViewHolder holder, Award data) {
            // The ranking name and award name go into the row's own tv_first and tv_award1, not
            // into the dialog fields that share those ids.
            holder.setText(R.id.tv_first, data.getRankingName());
            holder.setText(R.id.tv_award1, data.getAwardName());

            // Rows 0, 1 and 2 get medals 1, 2 and 3, and from row 3 on the icon is passed to
            // ViewUtils.gone with true. Both branches set the icon, so a holder bound again at
            // another position does not keep its earlier state.
            if (position < 3) {
                ViewUtils.gone(holder.get(R.id.iv_award), false);
                if (position == 0) {
                    holder.setBackgroundResource(R.id.iv_award, R.drawable.ic_find_medals_1);
                } else if (position == 1) {
                    holder.setBackgroundResource(R.id.iv_award, R.drawable.ic_find_medals_2);
                } else if (position == 2) {
                    holder.setBackgroundResource(R.id.iv_award, R.drawable.ic_find_medals_3);
                }
            } else {
                ViewUtils.gone(holder.get(R.id.iv_award), true);
            }
        }
    }

    @OnClick(R.id.iv_close)
    public void onClose(View view) {
        dismiss();
    }

}
