/*
 * Backs a photo grid in which each Photo with neither a pic URL nor a local path is drawn as an
 * add tile, and every other Photo as a thumbnail whose delete badge shows only in editing mode.
 * Taps go to IListener: delete and image taps carry the bound position, and the add tile reports
 * the type given to the constructor. The list is shared with the caller by reference. addItem and
 * removeItem change it with fine-grained notices, while resetAddIcon appends an add tile when the
 * list is under maxCount and does not already end in one, then refreshes every row.
 */
package cn.elnedor.bottle.view.adapter;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import cn.elnedor.bottle.R;
import cn.elnedor.bottle.core.ImageLoader;
import cn.elnedor.bottle.model.bean.Photo;
import cn.elnedor.bottle.view.dialog.BottomPopDialog;

import java.util.ArrayList;

public class PhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements BottomPopDialog.OnMenuClickListener<String> {

    private Context mContext;
    private ArrayList<Photo> datas;
    private int maxCount;
    private boolean isEditing;
    /**
     * Opaque value handed back unchanged to IListener.onAdd.
     */
    private int type;
    private IListener mListener;
    public interface IListener{
        void onAdd(int type);
        void onDelete(PhotoAdapter adapter, int pos);
        void onClick(PhotoAdapter adapter, ArrayList<Photo> photos, int pos);
    }

    public PhotoAdapter(Context context, ArrayList<Photo> datas, int maxCount, int type, IListener mListener){
        mContext = context;
        this.datas = datas;
        this.maxCount = maxCount;
        this.type = type;
        this.mListener = mListener;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public Photo get(int position){
        return datas.get(position);
    }

    /**
     * Swaps the backing list without notifying, so the caller must refresh the view afterwards.
     */
    public void update(ArrayList<Photo> datas){
         this.datas = datas;
    }

    public void replace(int position, Photo photo){
        datas.set(position, photo);
    }

    /**
     * Only read when a thumbnail binds, so it takes effect after the next notify.
     */
    public void setEditStatus(boolean isEditing){
        this.isEditing = isEditing;
    }

    public int size(){
        return datas == null ?  0 : datas.size();
    }

    public ArrayList<Photo> getData(){
       return datas;
    }

    /**
     * Keeps only photos whose pic URL is non-null, so photos known only by a local path are left
     * out; getRealCount counts a photo if either field is set.
     */
    public ArrayList<Photo> getRealData(){
        ArrayList<Photo> data = new ArrayList<>();
        for ( Photo photo : datas ){
            if ( photo.getPicUrl() != null ){
               data.add(photo);
            }
        }
        return data;
    }

    @Override
    public int getItemViewType(int position) {
        // TextUtils.isEmpty treats null and empty strings alike, so a Photo with a null URL and an
        // empty local path still yields type 1, the add tile.
        if ( TextUtils.isEmpty(datas.get(position).getPicUrl()) && TextUtils.isEmpty(datas.get(position).getLocalPath()) ){
            //加号
            return 1;
        }else{
            return 0;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if ( viewType == 0 ){
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_album, parent, false);
            return new MyViewHolder(view);
        }else{
            return new MyViewHolder2(LayoutInflater.from(mContext).inflate(R.layout.item_album, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if ( holder instanceof MyViewHolder ){
            MyViewHolder holder1 = (MyViewHolder) holder;
            holder1.changeStatus();
            holder1.loadImage(datas.get(position));
            holder1.setOnClickListener(position, datas.get(position));
        }else if ( holder instanceof MyViewHolder2 ){
            MyViewHolder2 holder1 = (MyViewHolder2) holder;
            holder1.loadBg();
        }
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    public int getRealCount(){
        int count = 0;
        if ( datas != null ){
            for ( Photo ph : datas ){
                if ( ph.getLocalPath() != null || ph.getPicUrl() != null ){
                    count++;
                }
            }
        }
        return count;
    }

    class MyViewHolder extends RecyclerView.ViewHolder{
        private ImageView del;
        private ImageView iv;
        public MyViewHolder(View itemView) {
            super(itemView);
            del = (ImageView) itemView.findViewById(R.id.iv_del);
            iv = (ImageView) itemView.findViewById(R.id.iv_album);
        }

        public void changeStatus(){
            if ( isEditing ){
                del.setVisibility(View.VISIBLE);
            }else{
                del.setVisibility(View.GONE);
            }
        }

        public void loadImage(Photo photo){
            // An id of 0 selects the local file, so a photo with id 0 and a URL still loads from
            // its local path; any other id loads from the URL.
            if ( photo.getId() == 0 ){
                ImageLoader.loadFromFile(iv, photo.getLocalPath());
            }else{
                ImageLoader.load(mContext, iv, photo.getPicUrl());
            }
        }

        /**
         * Both listeners capture the position of this bind, so they report the index the row had
         * when it was last bound.
         */
        public void setOnClickListener(final int position, final Photo photo){
            del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  mListener.onDelete(PhotoAdapter.this, position);
                }
            });
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  // Passes the whole list, including any add tile, together with the tapped index.
                  mListener.onClick(PhotoAdapter.this, datas, position);
                }
            });
        }
    }

    class MyViewHolder2 extends RecyclerView.ViewHolder{
        private ImageView del;
        private ImageView iv;
        public MyViewHolder2(View itemView) {
            super(itemView);
            del = (ImageView) itemView.findViewById(R.id.iv_del);
            iv = (ImageView) itemView.findViewById(R.id.iv_album);
        }

        public void loadBg(){
            del.setVisibility(View.GONE);
            // Both view types inflate item_album; this holder reuses it with the delete badge
            // hidden and the add drawable as background.
            iv.setBackgroundResource(R.drawable.ic_me_album_add);
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   mListener.onAdd(type);
                }
            });
        }
    }

    @Override
    public void onClick(Dialog dialog, int position, String item) {

    }

    public void addItem(Photo photo){
        datas.add(photo);
        this.notifyItemInserted(datas.size() - 1);
    }

    public void removeItem(int pos){
        datas.remove(pos);
        this.notifyItemRemoved(pos);
    }

    /**
     * Example with maxCount 9: nine entries, a trailing add tile included, means nothing is added;
     * three photos ending in a real one get a new Photo appended at index 3; a list already ending
     * in an add tile is left alone; an empty list always gets one.
     */
    public void resetAddIcon(){
        boolean needAdd = true;
        int count = getItemCount();
        if ( count > 0 ){
            if ( count >= getMaxCount() ){
                needAdd = false;
            }else{
                Photo photo = this.get(count - 1);
                if ( TextUtils.isEmpty(photo.getPicUrl()) && TextUtils.isEmpty(photo.getLocalPath()) ){
                    needAdd = false;
                }
            }
        }
        if ( needAdd ){
            this.addItem(new Photo());
        }
        // Rebinds every row after addItem's insert notice, so edit badges and captured click
        // positions match the current list.
        this.notifyDataSetChanged();
    }
}
