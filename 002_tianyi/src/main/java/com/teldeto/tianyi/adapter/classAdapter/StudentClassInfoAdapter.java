/*
 * Lists class entries in a RecyclerView, each row showing a cover image, name, start time, section
 * name, price and a status badge taken from a DataClassBean. A tap on a row opens the address
 * dialog, the plan screen or the course detail screen, chosen from the entry's trys, courseType
 * and isSign values. Data arrives through setClasses, which does not notify the adapter, so the
 * caller must refresh it afterwards.
 */
package com.teldeto.tianyi.adapter.classAdapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldeto.tianyi.R;
import com.teldeto.tianyi.api.remote.GN100Image;
import com.teldeto.tianyi.bean.studentClass.DataClassBean;
import com.teldeto.tianyi.util.UIHelper;
import com.teldeto.tianyi.widget.dialog.StudentClassHintAddressDialog;

import java.util.List;

public class StudentClassInfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        private View rootView;
        private FrameLayout coverLayout;
        private ImageView iconImage;
        private ImageView typeImage;
        private TextView titleText;
        private TextView timeText;
        private TextView priceText;
        private TextView classTimeText;
        private FrameLayout iconBackground;
        private ImageView testLookImage;

        public MyViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            coverLayout = (FrameLayout) itemView.findViewById(R.id.iv_img);
            iconImage = (ImageView) itemView.findViewById(R.id.iv_img_icon);
            typeImage = (ImageView) itemView.findViewById(R.id.iv_img_type);
            titleText = (TextView) itemView.findViewById(R.id.tv_title);
            timeText = (TextView) itemView.findViewById(R.id.tv_time);
            priceText = (TextView) itemView.findViewById(R.id.tv_price);
            classTimeText = (TextView) itemView.findViewById(R.id.tv_class_time);
            iconBackground = (FrameLayout) itemView.findViewById(R.id.icon_bg);
            testLookImage = (ImageView) itemView.findViewById(R.id.test_look);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindClassItem((MyViewHolder) holder, position);
    }

    private List<DataClassBean> classes;

    public void setClasses(List<DataClassBean> classes) {
        this.classes = classes;
    }

    /**
     * Created only by the Activity constructor; with the no-argument constructor it stays null and
     * a tap that would open it does nothing.
     */
    private StudentClassHintAddressDialog addressDialog;

    public StudentClassInfoAdapter() {
    }

    public StudentClassInfoAdapter(Activity activity) {
        addressDialog = new StudentClassHintAddressDialog(activity);
    }

    public MyViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        ViewGroup itemView = (ViewGroup) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_student_class_info, parent, false);
        return new MyViewHolder(itemView);
    }

    public void bindClassItem(final MyViewHolder holder, int position) {
        final DataClassBean dataClass = classes.get(position);
        GN100Image.loadCourseImage(dataClass.getCourseImg(), holder.iconImage);
        holder.titleText.setText(dataClass.getCourseName());
        holder.timeText.setText(dataClass.getStime());
        holder.classTimeText.setText(dataClass.getSectionName());
        // Compared as text, so only the exact string "0" gets the fixed label and its color; any
        // other value, "0.00" included, is shown after a currency sign.
        if (dataClass.getPrice().equals("0")) {
            holder.priceText.setTextColor(Color.parseColor("#1ab750"));
            holder.priceText.setText("免费");
        } else {
            holder.priceText.setTextColor(Color.parseColor("#fd8100"));
            holder.priceText.setText("¥" + dataClass.getPrice());
        }
        // courseType 3 hides the badge whatever the status; for other types the status picks the
        // badge.
        if (dataClass.getCourseType() == 3) {
            holder.iconBackground.setVisibility(View.INVISIBLE);
        } else {
            switch (dataClass.getStatus()) {
                case 1:
                    holder.iconBackground.setVisibility(View.INVISIBLE);
                    break;
                case 2:
                    holder.iconBackground.setVisibility(View.VISIBLE);
                    holder.typeImage.setBackgroundResource(R.drawable.student_play_gif);
                    ((AnimationDrawable) holder.typeImage.getBackground()).start();
                    break;
                case 3:
                    holder.iconBackground.setVisibility(View.VISIBLE);
                    holder.typeImage.setBackgroundResource(R.drawable.student_class_play);
                    break;
                // Any other status changes nothing, so a recycled row keeps the badge it had for
                // the entry it showed before.
                default:
                    break;
            }
        }

        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With trys -1, courseType 3 opens the address dialog and any other type opens the
                // plan; otherwise trys 1 or isSign 1 opens the plan, and any other pair, such as
                // trys 0 with isSign 0, opens the course detail.
                if (dataClass.getTrys() == -1) {
                    if (dataClass.getCourseType() == 3) {
                        if (addressDialog != null) {
                            addressDialog.setAddress(dataClass.getAddress());
                            addressDialog.show();
                        }
                    } else {
                        UIHelper.showPlan(holder.rootView.getContext(), dataClass.getPlanId(), dataClass.getSectionName());
                    }
                } else {
                    if (dataClass.getTrys() == 1 || dataClass.getIsSign() == 1) {
                        UIHelper.showPlan(holder.rootView.getContext(), dataClass.getPlanId(), dataClass.getSectionName());
                    } else {
                        UIHelper.showCourseDetail(holder.rootView.getContext(), dataClass.getCourseId() + "");
                    }
                }
            }
        });

        // The marker shows exactly when trys is 1 and isSign is not 1; those rows still open the
        // plan through trys alone.
        if (dataClass.getTrys() == 1 &&
                dataClass.getIsSign() != 1) {
            holder.testLookImage.setVisibility(View.VISIBLE);
        } else {
            holder.testLookImage.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // A null list, as before the first setClasses, gives zero rows.
        return classes != null ? classes.size() : 0;
    }

}
