/*
 * Shows the summary of one finished game level, passed as the "data" argument: start time and
 * title, total score, total time in seconds, and right and wrong answer counts. The rank button
 * opens the ranking page.
 */
package cn.elnedor.bottle.ui.find;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.elnedor.bottle.R;
import cn.elnedor.bottle.annotate.Bind;
import cn.elnedor.bottle.annotate.OnClick;
import cn.elnedor.bottle.model.bean.GameLevel;
import cn.elnedor.bottle.utils.UIJumper;
import cn.elnedor.bottle.view.BaseFragment;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class GameResultFragment extends BaseFragment{
    @Bind(R.id.tv_tip) private TextView mTipView;
    @Bind(R.id.tv_score) private TextView tv_score;
    @Bind(R.id.tv_time) private TextView tv_time;
    @Bind(R.id.tv_right) private TextView tv_right;
    @Bind(R.id.tv_wrong) private TextView tv_wrong;

    private GameLevel mData;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_game_end;
    }

    @Override
    protected void initData() {
        super.initData();
        Bundle bundle = getArguments();
        // Without arguments or without a "data" entry, the views keep their layout defaults.
        mData = bundle != null ? (GameLevel)bundle.get("data") : null;
        if (mData != null){
            // A missing start time becomes an empty string, so the line then starts with the two
            // spaces before the title.
            mTipView.setText((mData.getStartTimeStr()!=null ? mData.getStartTimeStr() : "" )+ "  " + mData.getTitle());
            refreshView();
        }
    }

    private void refreshView(){
        DecimalFormat df   = new DecimalFormat("######0.00");
        // Converts milliseconds to seconds and rounds half-up to two decimals; DecimalFormat then
        // pads to two digits, e.g. 1500 ms → 1.5 → "1.50".
        java.math.BigDecimal bigDecimal = new java.math.BigDecimal(mData.getTotalSpendTime()/1000.0 );
        double t = bigDecimal.setScale(2, java.math.BigDecimal.ROUND_HALF_UP).doubleValue();
        tv_score.setText("总得分："+mData.getTotalScore()+"分");
        tv_time.setText("总耗时："+df.format(t)+"秒");
        tv_right.setText("回答正确："+mData.getRightNum());
        tv_wrong.setText("回答错误："+mData.getWrongNum());
    }

    @OnClick(R.id.tv_rank)
    public void onClickShow(View v){
        UIJumper.openPage(getActivity(), RankingFragment.class.getName());
    }

    @OnClick(R.id.tv_share)
    public void onClickShare(View v){
    }

    @Override
    public String getTitleString() {
        return "欢乐猜歌闯关赛";
    }
}
