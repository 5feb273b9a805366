/*
 * Shows scheduled trips in a list and adds a multi-select mode for deleting them. When
 * mSelectedItemsIds is null the adapter is in normal mode, where a tap calls Listener.onItemClick.
 * A long press creates the array, notifies onItemLongClick and selects that row; after that, taps
 * toggle rows, and clearing the last one calls cancelItemLongClick and returns to normal mode.
 * Each selection change calls notifyDataSetChanged so bindData redraws checkboxes, backgrounds and
 * margins for the current mode, alongside a vehicle icon cached per vehicle type, addresses, a
 * relative time label and an expired badge.
 */
package com.dorletro.standard.dorletro.passenger.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorletro.standard.dorletro.passenger.R;
import com.dorletro.standard.dorletro.passenger.activities.TaxiApp;
import com.dorletro.standard.dorletro.passenger.models.responses.SchedulerResponse;
import com.dorletro.standard.dorletro.passenger.utils.DateUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class SchedulerJobAdapter extends BaseAdapter {
    private List<SchedulerResponse> list;
    private Context mContext;
    /**
     * Keyed by file name such as "m_3". The fallback drawable is stored too, so a missing file is
     * only looked up once per key.
     */
    private HashMap<String, Bitmap> bitmapHashMap = new HashMap<>();
    private Listener listener;
    /**
     * Null outside selection mode. When set, keys are row positions and only selected positions
     * are stored, because deselection deletes the key.
     */
    private SparseBooleanArray mSelectedItemsIds;

    public SchedulerJobAdapter(Listener listener) {
        this.listener = listener;
    }

    public List<SchedulerResponse> getList() {
        return list;
    }

    public void setList(List<SchedulerResponse> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list == null ? null : list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        mContext = parent.getContext();
        Holder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_scheduler_list, parent, false);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        bindData(position, holder);

        return convertView;
    }

    private void bindData(int position, Holder holder) {
        SchedulerResponse item = list.get(position);
        if (item == null) {
            return;
        }
        holder.position = position;
        // Both branches set every mode-dependent property, because a recycled row may last have
        // been bound in the other mode.
        if (mSelectedItemsIds == null) {
            holder.mDeleteCb.setVisibility(View.GONE);
            holder.mContainerContentLl.setBackgroundResource(R.drawable.bg_grey_item_list_view_click);
            holder.mCardView.setBackgroundColor(mContext.getResources().getColor(R.color.white));
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.mContainerContentLl.getLayoutParams();
            if (layoutParams != null) {
                // Clears the right margin that selection mode adds, for the same recycling reason.
                layoutParams.setMargins(0, 0, 0, 0);
                holder.mContainerContentLl.setLayoutParams(layoutParams);
            }

        } else {
            holder.mDeleteCb.setVisibility(View.VISIBLE);
            // SparseBooleanArray.get returns false for a missing key, so unselected positions read
            // false without a stored entry.
            holder.mDeleteCb.setChecked(mSelectedItemsIds.get(position));
            holder.mContainerContentLl.setBackgroundColor(mContext.getResources().getColor(R.color.color_screen_background));
            if (mSelectedItemsIds.get(position)) {
                holder.mCardView.setBackgroundColor(mContext.getResources().getColor(R.color.color_screen_background));
            } else {
                holder.mCardView.setBackgroundColor(mContext.getResources().getColor(R.color.white));
            }
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.mContainerContentLl.getLayoutParams();
            if (layoutParams != null) {
                // In selection mode the content is inset from the right by the nav_dp_50 dimension
                // while the checkbox is visible.
                layoutParams.setMargins(0, 0, (int) mContext.getResources().getDimension(R.dimen.nav_dp_50), 0);
                holder.mContainerContentLl.setLayoutParams(layoutParams);
            }
        }
        holder.mVehicleImg.setImageBitmap(loadVehicleTab("m_" + item.getVehicleTypeId()));
        holder.mFromAddressTv.setText(item.getFromAddress());
        if (TextUtils.isEmpty(item.getToAddress())) {
            holder.mToAddressTv.setText(mContext.getString(R.string.un_know_to_address));
        } else {
            holder.mToAddressTv.setText(item.getToAddress());
        }

        Date time = DateUtils.getDateFromInt2010(item.getTime());
        // Hidden by default and shown only for yesterday or older dates, since recycled rows may
        // still have it visible.
        holder.mExpireTv.setVisibility(View.GONE);
        if (time != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            String hour = sdf.format(time);
            // Today, yesterday and tomorrow get the hour plus a word, and of these only yesterday
            // shows the expired badge, so a past time earlier today shows none. Any other date
            // gets the full format: 08:30 two weeks back shows the full date and the badge, while
            // a date a week ahead shows no badge.
            if (DateUtils.isToday(time)) {
                holder.mTimeTv.setText(hour + " " + mContext.getString(R.string.to_day));
            } else if (DateUtils.isYesterday(time)) {
                holder.mTimeTv.setText(hour + " " + mContext.getString(R.string.yesterday));
                holder.mExpireTv.setVisibility(View.VISIBLE);
            } else if (DateUtils.isTomorrow(time)) {
                holder.mTimeTv.setText(hour + " " + mContext.getString(R.string.tomorrow));
            } else {
                SimpleDateFormat sdfDate = new SimpleDateFormat("HH:mm dd/MM/yyyy");
                String textTime = sdfDate.format(time);
                holder.mTimeTv.setText(textTime);
                if (time.before(new Date())) {
                    holder.mExpireTv.setVisibility(View.VISIBLE);
                }
            }
        }
        // Language code 0 selects the getVnVehicleType text, and any other value uses
        // getEnVehicleType.
        if (TaxiApp.getInstance().getAppPreferences().getDefaultLanguage() == 0) {
            holder.mVehicleTypeTv.setText(item.getVnVehicleType());
        } else {
            holder.mVehicleTypeTv.setText(item.getEnVehicleType());
        }
    }

    /**
     * Requires mSelectedItemsIds to be non-null. It reads the current state and flips it through
     * selectView.
     */
    public void toggleSelection(int position) {
        selectView(position, !mSelectedItemsIds.get(position));
    }

    // Remove selected selections
    public void removeSelection() {
        // Dropping the array returns every row to normal mode on the next redraw.
        // Listener.cancelItemLongClick is not called here.
        mSelectedItemsIds = null;
        notifyDataSetChanged();
    }

    // Auto created when long click an item
    public void createSelection() {
        mSelectedItemsIds = new SparseBooleanArray();
        notifyDataSetChanged();
    }

    // Put or delete selected position into SparseBooleanArray
    public void selectView(int position, boolean value) {
        // Deleting rather than storing false keeps size equal to the number of selected rows,
        // which the zero check below relies on.
        if (value)
            mSelectedItemsIds.put(position, value);
        else
            mSelectedItemsIds.delete(position);
        // Deselecting the last row ends selection mode, telling the listener before the array is
        // dropped. For example, a long press on row 2 selects it; tapping row 2 again deletes it,
        // size becomes 0 and the mode ends.
        if (mSelectedItemsIds.size() == 0) {
            listener.cancelItemLongClick();
            mSelectedItemsIds = null;
        }
        notifyDataSetChanged();
    }

    // Get number of selected item
    public int getSelectedCount() {
        // Only valid in selection mode. Size equals the selected count because unselected keys are
        // deleted.
        return mSelectedItemsIds.size();
    }

    // Return all selected ids
    public SparseBooleanArray getSelectedIds() {
        return mSelectedItemsIds;
    }

    /**
     * Returns a cached bitmap if there is one; otherwise it decodes the file found by
     * getImagePathInSDCard and resizes it. If there is no file, or any exception occurs during
     * decoding or resizing (including one from a null decode result), it falls back to the
     * marker_car drawable. Every outcome is cached under the key.
     */
    private Bitmap loadVehicleTab(String tab) {
        if (bitmapHashMap.containsKey(tab)) {
            return bitmapHashMap.get(tab);
        }

        String imagePath = getImagePathInSDCard(tab);
        if (TextUtils.isEmpty(imagePath)) {
            Bitmap bitmapDefault = BitmapFactory.decodeResource(mContext.getResources(),
                    R.drawable.marker_car);
            bitmapHashMap.put(tab, bitmapDefault);
            return bitmapDefault;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap bitmap = resizeBitmapForMarker(BitmapFactory.decodeFile(imagePath, options),tab);
            bitmapHashMap.put(tab, bitmap);
            return bitmap;
        } catch (Exception ex) {
            Bitmap bitmapDefault = BitmapFactory.decodeResource(mContext.getResources(),
                    R.drawable.marker_car);
            bitmapHashMap.put(tab, bitmapDefault);
            return bitmapDefault;
        }
    }

    /**
     * Looks for a file named exactly imgName, with no extension, in a fixed folder under the
     * external storage root. Returns an empty string when the folder or the file is missing.
     */
    private String getImagePathInSDCard(String imgName) {
        File extStore = Environment.getExternalStorageDirectory();
        File folderImages = new File(extStore, "CamPhaPassenger");
        if (!folderImages.exists()) {
            return "";
        }
        File file = new File(folderImages, imgName);
        if (file.exists()) {
            return file.getAbsolutePath();
        } else {
            return "";
        }
    }

    private Bitmap resizeBitmapForMarker(Bitmap bitmap, String vehicleType) {
        // Images whose height is at most dp_30 or whose width is at most dp_16 are kept as they
        // are. Only images larger in both dimensions are scaled to dp_12 wide by dp_24 high, so
        // the aspect ratio is not preserved.
        if (bitmap.getHeight() <= (int) mContext.getResources().getDimension(R.dimen.dp_30)
                || bitmap.getWidth() <= (int) mContext.getResources().getDimension(R.dimen.dp_16)) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, (int) mContext.getResources().getDimension(R.dimen.dp_12),
                (int) mContext.getResources().getDimension(R.dimen.dp_24), true);
    }

    class Holder {

        private LinearLayout mRootViewLl;
        private LinearLayout mContainerContentLl;
        private CardView mCardView;
        private CheckBox mDeleteCb;

        private TextView mTimeTv;
        private TextView mExpireTv;
        private TextView mFromAddressTv;
        private TextView mToAddressTv;
        private TextView mVehicleTypeTv;
        private ImageView mVehicleImg;
        /**
         * Updated on every bind, because the click listeners below are attached once and must act
         * on the row's current position.
         */
        int position;

        public Holder(View view) {
            mRootViewLl = (LinearLayout) view.findViewById(R.id.root_view);
            mContainerContentLl = (LinearLayout) view.findViewById(R.id.container_content_ll);
            mCardView = (CardView) view.findViewById(R.id.card_view);
            mDeleteCb = (CheckBox) view.findViewById(R.id.delete_check_box);
            // The checkbox does not take taps itself, so they reach mRootViewLl, and its checked
            // state comes only from bindData.
            mDeleteCb.setClickable(false);
            mTimeTv = (TextView) view.findViewById(R.id.time_tv);
            mExpireTv = (TextView) view.findViewById(R.id.scheduler_expire_tv);
            mFromAddressTv = (TextView) view.findViewById(R.id.from_address_tv);
            mToAddressTv = (TextView) view.findViewById(R.id.to_address_tv);
            mVehicleTypeTv = (TextView) view.findViewById(R.id.vehicle_type_tv);
            mVehicleImg = (ImageView) view.findViewById(R.id.vehicle_img);
            mRootViewLl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mSelectedItemsIds != null) {
                        toggleSelection(position);
                    } else {
                        listener.onItemClick(position);
                    }
                }
            });
            mRootViewLl.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // The first long press enters selection mode and notifies the listener; later
                    // long presses in the mode just toggle, like a tap. Returning true consumes
                    // the event so no click follows.
                    if (mSelectedItemsIds == null) {
                        createSelection();
                        listener.onItemLongClick(position);
                    }
                    toggleSelection(position);
                    return true;
                }
            });
        }
    }

    public interface Listener {
        void onItemLongClick(int position);

        void onItemClick(int position);

        void cancelItemLongClick();
    }
}
