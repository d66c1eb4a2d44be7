/*
 * A bottom-anchored picker with two wheels, for a province and one of its cities, loaded from two
 * JSON assets. The constructor joins cities to provinces in initData, then initWheelView wires up
 * the wheels. Selecting a province reloads the city wheel with that province's cities and
 * preselects the first one; each selection also updates the title text. onOK dismisses and reports
 * the last recorded pair to an OnSelectedListener, and setCurrentByID can preselect a pair by city
 * id.
 */
package cn.elnedor.bottle.view.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.elnedor.bottle.R;
import cn.elnedor.bottle.annotate.Bind;
import cn.elnedor.bottle.annotate.OnClick;
import cn.elnedor.bottle.annotate.ViewBinder;
import cn.elnedor.bottle.model.bean.City;
import cn.elnedor.bottle.utils.APKUtil;
import cn.elnedor.bottle.utils.JsonUtil;
import cn.elnedor.bottle.wheel.widget.NewWheelView;
import cn.elnedor.bottle.wheel.widget.adapters.AbstractWheelTextAdapter;

import java.util.ArrayList;
import java.util.List;

public class WheelViewDialog extends BaseDialog {

    @Bind(R.id.wv_pro)
    private NewWheelView mProView;
    @Bind(R.id.wv_city)
    private NewWheelView mCityView;

    /**
     * Set only by the wheel listeners; both stay null until the matching onSelect fires.
     */
    private City mCurrentPro;
    private City mCurrentCity;

    @Bind(R.id.tv_cancel)
    private TextView mCancel;
    @Bind(R.id.tv_ok)
    private TextView mOK;
    @Bind(R.id.tv_result)
    private TextView mTitle;

    private OnSelectedListener mListener;

    private List<City> mData;

    public WheelViewDialog(Context context) {
        super(context, R.style.CustomDialog);
        // Both steps need the wheel views already bound, and initWheelView needs mData filled, so
        // this order matters.
        initData();
        initWheelView();
    }

    @Override
    protected View getCustomView() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_wheel, null);
        ViewBinder.bind(this, view);
        return view;
    }

    public void setCurrentByID(int id){
        // Searches provinces in order and stops at the first city whose id matches, selecting its
        // province name and then its own name. An unknown id leaves the wheels unchanged.
        for (int i=0;i<mData.size();i++){

            for (int j=0;j<mData.get(i).getCitys().size();j++){
                List<City> cities= mData.get(i).getCitys();
                if (id==cities.get(j).getId()){
                    String pName=mData.get(i).getName();
                    String CName=cities.get(j).getName();
                    mProView.setSelected(pName);
                    mCityView.setSelected(CName);
                    return;
                }
            }

        }
    }

    public void setOnSelectedListener(OnSelectedListener listener){
        this.mListener=listener;
    }

    public interface OnSelectedListener{
        void onResult(City city, City city2);
    }

    private boolean scrolling = false;

    private void initData() {

        //省级数据
        String proData = APKUtil.getTxtFromAsset(getContext(), "ProDatas.json");
        //市级数据
        String cityData = APKUtil.getTxtFromAsset(getContext(), "CityDatas.json");

        mData = JsonUtil.getList(proData);

        List<City> city = JsonUtil.getList(cityData);

        // Joins by proId: a province with id 3 receives every city whose proId is 3, in file
        // order. Cities that match no province are dropped, and a province with no match gets an
        // empty list. Every city is scanned once per province.
        for (int i = 0; i < mData.size(); i++) {
            ArrayList<City> z = new ArrayList<>();
            for (int j = 0; j < city.size(); j++) {
                if (city.get(j).getProId()==mData.get(i).getId()) {
                    z.add(city.get(j));
                }
            }
            mData.get(i).setCitys(z);

        }

    }

    @OnClick(2131297723)
    public void onClose(View view) {
        dismiss();
    }
    @OnClick(R.id.tv_ok)
    public void onOK(View view) {
        dismiss();
        if (mListener!=null){
            // Either argument may be null if its wheel never reported a selection.
            mListener.onResult(mCurrentPro,mCurrentCity);
        }
    }

    private void updateTitle() {
        if (mCurrentPro !=null && mCurrentCity!=null){
            // Names are joined with no separator, so province "A" and city "B" show as "AB".
            mTitle.setText(mCurrentPro.getName() + mCurrentCity.getName());
        }
    }

    private void initWheelView() {
        mProView.setOnSelectListener(new NewWheelView.onSelectListener() {
            @Override
            public <T> void onSelect(T item) {
                mCurrentPro = (City) item;
                // The province is found by comparing item.toString() with province names.
                updateCities(item.toString());
                updateTitle();
            }
        });

        mCityView.setOnSelectListener(new NewWheelView.onSelectListener() {
            @Override
            public <T> void onSelect(T item) {
                mCurrentCity = (City) item;
                updateTitle();
            }
        });

        mProView.setData(mData);
        // Requires at least one province, since mData.get(0) fails on an empty list.
        mProView.setSelected(mData.get(0).getName());

    }

    private void updateCities(String name){

        List<City> cities=getCities(name);
        mCityView.setData(cities);
        // Each province must have at least one city here, since the first one is preselected.
        mCityView.setSelected(cities.get(0).getName());
    }
    private List<City> getCities(String name){
        for (int i = 0; i < mData.size(); i++) {
            if (name.equals(mData.get(i).getName())) {
                return mData.get(i).getCitys();
            }
        }
        // When no name matches, this returns an empty list rather than null.
        return new ArrayList<>();
    }

    /**
     * 地址滚轮适配器
     */
    private class CityAdapter extends AbstractWheelTextAdapter {

        private List<City> list;

        protected CityAdapter(Context context, List<City> list) {
            super(context, R.layout.item_city, NO_RESOURCE);
            setItemTextResource(R.id.tv_city_name);
            this.list = list;

        }

        @Override
        public int getItemsCount() {
            return list.size();
        }

        @Override
        protected CharSequence getItemText(int index) {
            return list.get(index).getName();
        }
    }

    @Override
    protected int getGravity() {
        return Gravity.BOTTOM;
    }


}
