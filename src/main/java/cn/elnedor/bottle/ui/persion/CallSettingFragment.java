/*
 * Shows and edits the user's call settings. initData asks CallPresenter for the current status and
 * the list of call types, and the presenter delivers them back through initCall and initCallTypes.
 * The call types fill a grid where one tapped item is marked selected and its id is kept for the
 * save button. A separate button switches calling on or off, flips the local flag, redraws the
 * button and broadcasts the new state through Event.
 */
package cn.elnedor.bottle.ui.persion;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.elnedor.bottle.R;
import cn.elnedor.bottle.annotate.Bind;
import cn.elnedor.bottle.annotate.Inject;
import cn.elnedor.bottle.annotate.OnClick;
import cn.elnedor.bottle.core.SimpleCallback;
import cn.elnedor.bottle.event.Event;
import cn.elnedor.bottle.model.bean.CallStatus;
import cn.elnedor.bottle.model.bean.CallType;
import cn.elnedor.bottle.presenter.CallPresenter;
import cn.elnedor.bottle.ui.base.CallStatusView;
import cn.elnedor.bottle.view.BaseFragment;
import cn.elnedor.bottle.view.adapter.BaseAdapter;
import cn.elnedor.bottle.view.adapter.ViewCreator;

import java.util.List;

public class CallSettingFragment extends BaseFragment implements CallStatusView
{
    @Bind(R.id.tv_time)
    private TextView   mTime;
    @Bind(R.id.tv_desc)
    private TextView   mDesc;
    @Bind(R.id.gv_call_type)
    private GridView   mGridView;
    @Bind(R.id.tv_tip)
    private TextView   mTip;
    @Bind(R.id.btn_keep_setting)
    private Button     btn_keep_setting;
    @Bind(R.id.btn_open_call)
    private Button     btn_open_call;
    
    @Inject
    private CallPresenter mCallPresenter;
    
    /**
     * -1 means nothing is chosen. onSaveSetting rejects any value below 1, so before the first tap
     * saving only shows a prompt and sends no request.
     */
    private int        mCurrentSelectId = -1; // 选中的通话类型id
    /**
     * Set from the server status in initCall and flipped in onOpen. It decides the open button's
     * text and colour and the value sent on the next toggle.
     */
    private boolean    mIsOpenCall      = false; // 通话功能开启状态
    
    @Override
    protected void initData()
    {
        super.initData();
        // Both requests answer asynchronously through the CallStatusView methods below, and may do
        // so in either order.
        if (mCallPresenter != null)
        {
            mCallPresenter.initData(this, false);
            mCallPresenter.getCallTypes(this);
        }
    }
    
    @OnClick(R.id.btn_keep_setting)
    public void onSaveSetting(View v)
    {
        if (mCurrentSelectId < 1){
            showMsg("请选择通话级别");
            return;
        }
        mCallPresenter.saveSetting(mCurrentSelectId, new SimpleCallback<Integer>(){
            @Override
            public void onResult(boolean succ, Integer data)
            {
                // A failed save shows no message.
                if (succ){
                    showMsg("设置成功");
                }
            }});
    }
    
    @OnClick(R.id.btn_open_call)
    public void onOpen(View v)
    {
        // Sends the requested new state: 0 when calling is currently open, 1 when it is closed.
        mCallPresenter.setStatus(mIsOpenCall ? 0 : 1, new SimpleCallback<String>(){
            @Override
            public void onResult(boolean succ, String data)
            {
                // The flag is flipped locally instead of being re-read from the server, so the
                // button and the broadcast both follow this flag.
                mIsOpenCall = !mIsOpenCall;
                refreshButtonStatus();
                Event.notifyCallChange(mIsOpenCall);
            }});
    }
    
    private void refreshButtonStatus(){
        if (mIsOpenCall){
            btn_open_call.setText("关闭通话功能");
            btn_open_call.setBackgroundResource(R.drawable.selector_btn_red);
        } else {
            btn_open_call.setText("开启通话功能");
            btn_open_call.setBackgroundResource(R.drawable.selector_btn_green);
        }
    }
    
    private void initType(final List<CallType> list) {
        // A transparent selector hides the grid's default highlight, so the selection shows only
        // through the item colours set in bindData.
        mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        final ItemViewCreator creator = new ItemViewCreator();
        // The adapter shares the same list object, so the flags changed in onItemClick appear
        // after notifyDataSetChanged.
        final BaseAdapter mAdapter = new BaseAdapter<>(list, creator);
        mGridView.setAdapter(mAdapter);
        
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id)
            {
                mCurrentSelectId = list.get(position).getId();
                // Exactly one item stays selected. For example, tapping position 2 in a four-item
                // list sets the flags to 0, 0, 1, 0.
                for (int i = 0; i < list.size(); i++){
                    if (i == position){
                        list.get(i).setHasSelected(1);
                    } else {
                        list.get(i).setHasSelected(0);
                    }
                }
                mAdapter.notifyDataSetChanged();
            }});
    }

    @Override
    public void initCall(CallStatus status)
    {
        if (status != null){
            mIsOpenCall = status.isOpen();
            mTime.setText("当前累计通话时长：" + status.getAllDurationMinute() + " (分钟)");
            
            String desc = status.getNote();
            // Each full-width semicolon in the note becomes an HTML line break, so every clause is
            // shown on its own line once Html.fromHtml renders it.
            desc = desc.replace("；", "<br />");
            mDesc.setText(Html.fromHtml(desc));
            
            refreshButtonStatus();
        }
    }

    @Override
    public void initCallTypes(List<CallType> list)
    {
        // A null list leaves the grid without an adapter, so nothing can be selected or saved.
        if (list != null){
            initType(list);
        }
    }
    
    /**
     * Builds grid cells from item_call_type and colours each one by its selection state on every
     * bind.
     */
    class ItemViewCreator implements ViewCreator<CallType, BaseAdapter.DefaultViewHolder>{

        @Override
        public BaseAdapter.DefaultViewHolder createHolder(int position, ViewGroup parent)
        {
            // The view is inflated with no parent, so the layout params of the item's root are not
            // applied from the grid.
            return new BaseAdapter.DefaultViewHolder(getActivity().getLayoutInflater().inflate(R.layout.item_call_type, null));
        }

        @Override
        public void bindData(int position, BaseAdapter.DefaultViewHolder holder,
                CallType model)
        {
            holder.setText(R.id.tv_lv, model.getLevelStr());
            holder.setText(R.id.tv_title, model.getTitle());
            holder.setText(R.id.tv_sub_title, model.getSubTitle());
            View line = (View) holder.get(R.id.v_line);
            TextView title = (TextView) holder.get(R.id.tv_title);
            TextView subTitle = (TextView) holder.get(R.id.tv_sub_title);
            TextView lvTv = (TextView) holder.get(R.id.tv_lv);
            LinearLayout bg = (LinearLayout) holder.get(R.id.ll_type_bg);
            // The selected item gets blue text, a blue line and a blue border. All other items are
            // reset to grey, because recycled cells may still carry the blue styling.
            if (model.isSelected()){
                lvTv.setTextColor(getResources().getColor(R.color.blue_2dd5f6));
                title.setTextColor(getResources().getColor(R.color.blue_2dd5f6));
                subTitle.setTextColor(getResources().getColor(R.color.blue_2dd5f6));
                line.setBackgroundResource(R.color.blue_2dd5f6);
                bg.setBackgroundResource(R.drawable.shape_border_round_blue);
            } else {
                lvTv.setTextColor(getResources().getColor(R.color.gray_999999));
                title.setTextColor(getResources().getColor(R.color.gray_999999));
                subTitle.setTextColor(getResources().getColor(R.color.gray_999999));
                line.setBackgroundResource(R.color.gray_dddddd);
                bg.setBackgroundResource(R.drawable.shape_border_round_gray);
            }
        }
        
    }
    
    @Override
    protected int getLayoutId()
    {
        return R.layout.fragment_call_setting;
    }

    @Override
    public String getTitleString()
    {
        return "通话设置";
    }

    
}
