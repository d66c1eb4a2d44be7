/*
 * Shows the outcome of one song-guessing round: level progress and score, plus a correct or wrong
 * icon, with the song name revealed only on a right answer. Its button closes the dialog and hands
 * control back to the fragment to start the next round.
 */
package cn.elnedor.bottle.view.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.elnedor.bottle.R;
import cn.elnedor.bottle.annotate.Bind;
import cn.elnedor.bottle.annotate.OnClick;
import cn.elnedor.bottle.annotate.ViewBinder;
import cn.elnedor.bottle.model.bean.GameAnswer;
import cn.elnedor.bottle.ui.find.GuessSongFragment;

public class GameAnswerDialog extends BaseDialog{
    @Bind(R.id.tv_name) private TextView tv_name;
    @Bind(R.id.tv_level) private TextView tv_level;
    @Bind(R.id.tv_score) private TextView tv_score;
    @Bind(R.id.iv_tip) private ImageView iv_tip;
    @Bind(R.id.btn_submit) private Button btn_submit;

    private GameAnswer mAnswer;
    private GuessSongFragment mFragment;
    private boolean isRight;
    /**
     * The context comes from the fragment's activity, so the fragment must be attached.
     * refreshView reads the bound views, so it runs only after the superclass constructor returns.
     */
    public GameAnswerDialog(GuessSongFragment fragment, GameAnswer answer,boolean isRight) {
        super(fragment.getActivity(), R.style.CustomDialog);
        mAnswer = answer;
        this.isRight = isRight;
        mFragment = fragment;
        refreshView();
    }

    @Override
    protected View getCustomView() {
        LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = mInflater.inflate(R.layout.dialog_game_answer, null);
        ViewBinder.bind(this,v);
        return v;
    }

    private void refreshView(){
        // Example: level 3 of 10 shows as "当前关卡3/10".
        tv_level.setText("当前关卡"+mAnswer.getCurrentLevel()+"/"+mAnswer.getTotalLevel());
        tv_score.setText("当前得分："+mAnswer.getScore());
        if(isRight){
            tv_name.setText(mAnswer.getSongName());
            iv_tip.setBackgroundResource(R.drawable.ic_find_huanlecaige_correct);
        }else{
            // A wrong answer blanks the name so the song is not revealed.
            tv_name.setText("");
            iv_tip.setBackgroundResource(R.drawable.ic_find_huanlecaige_error);
        }
    }

    @OnClick(R.id.btn_submit)
    public void onClickNext(View v){
        // The dialog closes before the fragment moves on, so the next round starts with it already
        // gone.
        dismiss();
        mFragment.go2NextGame();
    }

}
