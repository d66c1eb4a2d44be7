/*
 * First step of reporting a user. Five check boxes act as a single choice of reason, and the next
 * button opens the second report page with the target uid and the chosen reason number. Tapping a
 * row's label checks its box, and the shared change listener unchecks every other box, so at most
 * one box stays checked.
 */
package cn.elnedor.bottle.ui.message;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import cn.elnedor.bottle.R;
import cn.elnedor.bottle.annotate.Bind;
import cn.elnedor.bottle.annotate.OnClick;
import cn.elnedor.bottle.utils.UIJumper;
import cn.elnedor.bottle.utils.ViewUtils;
import cn.elnedor.bottle.view.BaseFragment;

import java.util.ArrayList;

public class ReportUserFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener {

    @Bind(R.id.cbx_menu1)
    private CheckBox cbx1;
    @Bind(R.id.cbx_menu2)
    private CheckBox cbx2;
    @Bind(R.id.cbx_menu3)
    private CheckBox cbx3;
    @Bind(R.id.cbx_menu4)
    private CheckBox cbx4;
    @Bind(R.id.cbx_menu5)
    private CheckBox cbx5;

    /**
     * Holds the five boxes in order so the listener can loop over the ones it did not receive.
     */
    private ArrayList<CheckBox> views = new ArrayList<>();
    private long mTargetUid;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_report;
    }

    @Override
    protected void initData() {
        super.initData();
        // The uid is only passed on to the next page; a missing argument gives 0.
        mTargetUid = getArguments().getLong("targetUid");
        initCheckBox();
    }

    @Override
    public String getTitleString() {
        return "举报";
    }

    private void initCheckBox() {
        views.add(cbx1);
        views.add(cbx2);
        views.add(cbx3);
        views.add(cbx4);
        views.add(cbx5);

        cbx1.setOnCheckedChangeListener(this);
        cbx2.setOnCheckedChangeListener(this);
        cbx3.setOnCheckedChangeListener(this);
        cbx4.setOnCheckedChangeListener(this);
        cbx5.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Unchecking the other boxes fires this listener again for any box that was checked, which
        // then takes the unchecked branch. A box that is already unchecked fires nothing.
        if (isChecked) {
            ViewUtils.gone(buttonView, false);
            for (CheckBox view : views) {
                if (buttonView == view) {
                    continue;
                }
                view.setChecked(false);
            }
        } else {
            ViewUtils.gone(buttonView, true);
        }
    }

    @OnClick(R.id.tv_menu1)
    public void onClickMenu1(View view) {
        // setChecked(true) on a box that is already checked changes nothing, so tapping a label
        // never clears the choice.
        cbx1.setChecked(true);
    }

    @OnClick(R.id.tv_menu2)
    public void onClickMenu2(View view) {
        cbx2.setChecked(true);
    }

    @OnClick(R.id.tv_menu3)
    public void onClickMenu3(View view) {
        cbx3.setChecked(true);
    }

    @OnClick(R.id.tv_menu4)
    public void onClickMenu4(View view) {
        cbx4.setChecked(true);
    }

    @OnClick(R.id.tv_menu5)
    public void onClickMenu5(View view) {
        cbx5.setChecked(true);
    }

    @OnClick(R.id.tv_next)
    public void onNext(View view) {
        // If no box is checked, the type passed on is 0.
        UIJumper.report2(mActivity, mTargetUid, getReportType());
    }

    /**
     * Boxes map to 1 to 5 in order. Since at most one can be checked, the first hit is the choice.
     */
    private int getReportType() {
        if (cbx1.isChecked()) {
            return 1;
        }
        if (cbx2.isChecked()) {
            return 2;
        }
        if (cbx3.isChecked()) {
            return 3;
        }
        if (cbx4.isChecked()) {
            return 4;
        }
        if (cbx5.isChecked()) {
            return 5;
        }
        return 0;
    }
}
