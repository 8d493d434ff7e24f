/*
 * Shows a user's notes as list rows with time, date, name and text, and a per-row menu to edit or
 * delete. getView fills a row and disables its body when the note cannot be played. Tapping the
 * body opens the note player, and tapping the icon opens showPopupWindow. That method lays out a
 * menu above or below the icon using computePopupPosition, which records the chosen side in
 * popupDirection. Delete asks for confirmation, then sends the request, and deleteHandler removes
 * the row at selectedPosition on success. planId, noteId and selectedPosition carry the chosen
 * note between these calls, and each new confirmDelete overwrites them.
 */
package com.teldeto.tianyi.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.TextHttpResponseHandler;
import com.teldeto.tianyi.R;
import com.teldeto.tianyi.api.remote.GN100Api;
import com.teldeto.tianyi.bean.NoteCenterBean;
import com.teldeto.tianyi.bean.Result;
import com.teldeto.tianyi.util.DialogUtil;
import com.teldeto.tianyi.util.TDevice;
import com.teldeto.tianyi.util.ToastUtil;
import com.teldeto.tianyi.util.UIHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class NoteCenterAdapter extends BaseAdapter {
    /**
     * This empty list is replaced by the constructor argument, which is used and modified in
     * place.
     */
    private List<NoteCenterBean.ResultEntity.Items> items = new ArrayList<NoteCenterBean.ResultEntity.Items>();
    private Activity activity;
    private PopupWindow popupWindow;
    /**
     * 1 when the last popup opened above its anchor, 0 when below; set by computePopupPosition and
     * read right after it.
     */
    private int popupDirection;
    private String noteId, content, planId, hidden, tailor, playTimeTmpHandle;
    /**
     * Index of the row to remove once the server confirms the delete.
     */
    private int selectedPosition;

    public NoteCenterAdapter(Activity activity,
                             List<NoteCenterBean.ResultEntity.Items> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final MyHolder holder;
        if (convertView == null) {
            holder = new MyHolder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.activity_note_center_item, null);
            holder.descText = (TextView) convertView.findViewById(R.id.tv_desc);
            holder.utilsIcon = (ImageView) convertView.findViewById(R.id.tv_utils);
            holder.minuteText = (TextView) convertView.findViewById(R.id.tv_minute);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
            holder.monthText = (TextView) convertView.findViewById(R.id.tv_month);
            holder.hourText = (TextView) convertView.findViewById(R.id.tv_hour);
            holder.itemBody = (LinearLayout) convertView.findViewById(R.id.item_body);

            convertView.setTag(holder);
        } else {
            holder = (MyHolder) convertView.getTag();
        }
        holder.hourText.setText(items.get(position).time);
        holder.monthText.setText(items.get(position).date);
        holder.nameText.setText(items.get(position).selectName);
        holder.descText.setText(items.get(position).content);

        hidden = items.get(position).hidden;
        tailor = items.get(position).tailor;
        playTimeTmpHandle = items.get(position).playTimeTmpHandle;

        // A row cannot be played when the note is hidden, when playTimeTmpHandle is "error" or
        // "false", or when tailor is "tailor". In that case the minute label is hidden and the
        // body ignores taps.
        if (hidden.equals("true")
                || playTimeTmpHandle.equals("error")
                || playTimeTmpHandle.equals("false")
                || tailor.equals("tailor")) {
            holder.minuteText.setVisibility(View.GONE);
            holder.itemBody.setEnabled(false);
        } else {
            holder.minuteText.setVisibility(View.VISIBLE);
            holder.minuteText.setText(items.get(position).playTimeFormat);
            holder.itemBody.setEnabled(true);
        }

        // Listeners are set again on every bind, so a recycled row always acts on its current
        // position.
        holder.itemBody.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIHelper.showNotePlayer(activity,
                        items.get(position).planId,
                        items.get(position).selectName,
                        items.get(position).playTimeTmpHandle);
            }
        });

        holder.utilsIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupWindow(holder.utilsIcon, position);
            }
        });
        return convertView;
    }


    /**
     * Caches a row's child views in its tag so findViewById runs only when a row is inflated.
     */
    public class MyHolder {
        TextView hourText, monthText, nameText, minuteText, descText;
        ImageView utilsIcon;
        LinearLayout itemBody;
    }

    private void showPopupWindow(View anchor, final int position) {

        View contentView = View.inflate(activity, R.layout.note_center_popwindow, null);

        // Created focusable, but setFocusable(false) below changes that before the popup is shown.
        popupWindow = new PopupWindow(contentView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);

        TextView mTvEdit = (TextView) contentView.findViewById(R.id.tv_edit);
        TextView mTvDel = (TextView) contentView.findViewById(R.id.tv_del);
        LinearLayout mLinearLayout = (LinearLayout) contentView.findViewById(R.id.ll_bg);
        LinearLayout mLlLayout1 = (LinearLayout) contentView.findViewById(R.id.ll_1);
        TextView mTvEdit2 = (TextView) contentView.findViewById(R.id.tv_edit2);
        TextView mTvDel2 = (TextView) contentView.findViewById(R.id.tv_del2);
        // There are two copies of the edit and delete buttons: ll_1 is used when the popup opens
        // below the icon and ll_2 when it opens above, each with a matching background.
        LinearLayout mLlLayout2 = (LinearLayout) contentView.findViewById(R.id.ll_2);

        mTvEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editNote(position);
            }
        });
        mTvDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDelete(position);
            }
        });
        mTvEdit2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editNote(position);
            }
        });
        mTvDel2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDelete(position);
            }
        });

        // 设置popupWindow的属性

        // 设置popupWindow选项为非模式化
        popupWindow.setFocusable(false);
        // 设置popupWindow点击其他位置自动消失
        popupWindow.setOutsideTouchable(true);
        // 设置popupWindow背景为透明
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));


        // 获取xoff,yoff
        int[] location = computePopupPosition(anchor, contentView);
        // Moves the popup 20 px to the left of the computed x; this also changes location[0].
        int xoff = location[0] -= 20;
        int yoff = location[1];


        if (popupDirection == 1) {//显示在上面
            mLinearLayout.setBackgroundResource(R.drawable.note_popup2);
            mLlLayout1.setVisibility(View.GONE);
            mLlLayout2.setVisibility(View.VISIBLE);
        } else {//显示在下面
            mLinearLayout.setBackgroundResource(R.drawable.note_popup);
            mLlLayout1.setVisibility(View.VISIBLE);
            mLlLayout2.setVisibility(View.GONE);
        }

        // With START|TOP gravity, xoff and yoff act as screen coordinates from the top-left
        // corner.
        popupWindow.showAtLocation(anchor, Gravity.START | Gravity.TOP, xoff, yoff);

    }

    /**
     * 根据anchorView的位置和contentView的宽高，计算向上或向下弹出的位置
     */
    private int[] computePopupPosition(View anchorView, View contentView) {

        final int[] windowPos = new int[2];
        final int[] anchorPos = new int[2];

        // 获取目标控件在屏幕中的坐标
        anchorView.getLocationOnScreen(anchorPos);


        final int anchorHeight = anchorView.getHeight();
        // 获取屏幕的高宽
        final int screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
        final int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;


        // 计算contentView的高宽
        contentView.measure(0, 0);

        // measure(0, 0) passes UNSPECIFIED specs, so the popup reports its natural size before it
        // is shown.
        int popHeight = contentView.getMeasuredHeight();
        int popWidth = contentView.getMeasuredWidth();


        //判断需要向上弹出还是向下弹出显示
        final boolean isNeedShowUp = (screenHeight - anchorPos[1] - anchorHeight < popHeight);
        if (isNeedShowUp) {
            // In both cases the popup's right edge is aligned with the screen's right edge,
            // whatever the anchor's x position.
            windowPos[0] = screenWidth - popWidth;
            windowPos[1] = anchorPos[1] - popHeight;
            popupDirection = 1;
        } else {
            windowPos[0] = screenWidth - popWidth;
            windowPos[1] = anchorPos[1] + anchorHeight;
            popupDirection = 0;
        }
        return windowPos;
    }

    private void editNote(int position) {
        content = items.get(position).content;
        planId = items.get(position).planId;
        noteId = items.get(position).id;
        UIHelper.showNoteEdit(activity, planId, noteId, content);
        // The popup is closed after the edit screen is opened.
        popupWindow.dismiss();
    }

    private void confirmDelete(int position) {
        selectedPosition = position;
        planId = items.get(position).planId;
        noteId = items.get(position).id;
        // Without network, no dialog appears and only a toast is shown; the popup closes either
        // way.
        if (TDevice.hasInternet()) {
            DialogUtil.showConfirmDialog(true, activity, null, "确定要删除笔记吗？", "确定", "取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The delete request is sent with an empty second argument; the result is
                    // handled by deleteHandler.
                    GN100Api.deleteNote(planId, "", noteId, deleteHandler);
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
        } else {
            ToastUtil.showToast("网络偷懒了，亲");
        }
        popupWindow.dismiss();
    }

    /**
     * Handles the delete response on the shared fields set by confirmDelete.
     */
    private TextHttpResponseHandler deleteHandler = new TextHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            DialogUtil.dismissDialog();
            Gson gson = new Gson();
            Result mResult = gson.fromJson(responseString, Result.class);

            // Code 0 means success. The row removed is the one at selectedPosition, which was
            // captured when the delete was confirmed.
            if (mResult.code == 0) {
                try {
                    items.remove(selectedPosition);
                    notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                ToastUtil.showToast("笔记删除失败");
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            DialogUtil.dismissDialog();
            ToastUtil.showToast("笔记删除失败");
        }
    };
}
