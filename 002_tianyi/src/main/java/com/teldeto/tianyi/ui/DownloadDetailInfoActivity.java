/*
 * Lists a course's downloaded video sections, passed in the SECTION_INFO intent extra and sorted
 * by section id, and lets the user play or delete each one. Tapping a row opens the local player
 * with that section's id and name. The delete icon asks for confirmation, then removes the
 * section's database rows, its media folders and its list entry. The activity's sections list and
 * MyAdapter's list are the same object, so deletions keep row positions in step with item clicks.
 * Leaving by the back button or by system back returns RESULT_OK with flag "1" in the launching
 * intent.
 */
package com.teldeto.tianyi.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.teldeto.tianyi.R;
import com.teldeto.tianyi.base.BaseFragmentActivity;
import com.teldeto.tianyi.bean.CourseVideoSectionBean;
import com.teldeto.tianyi.db.DownLoadVideoDBManger;
import com.teldeto.tianyi.util.DialogUtil;
import com.teldeto.tianyi.util.FileUtil;
import com.teldeto.tianyi.util.TLog;
import com.teldeto.tianyi.util.UIHelper;
import com.teldeto.tianyi.widget.EmptyLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 下载页面
 */
public class DownloadDetailInfoActivity extends BaseFragmentActivity {
	@Bind(R.id.go_back)
	RelativeLayout back;
	@Bind(R.id.list_video_item)
	ListView listView;
	@Bind(R.id.empty_layout)
	EmptyLayout emptyLayout;
	DownLoadVideoDBManger dbManager;
	private MyAdapter adapter;
	private List<CourseVideoSectionBean> sections = new ArrayList<CourseVideoSectionBean>();
	/**
	 * Both fields are overwritten with the section id and download path of each row as it is
	 * bound, and again in the delete handler, so they hold whichever row was touched last.
	 */
	int sectionId = 0;
	String downloadPath = null;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_section_video;
	}

	@Override
	public void initView() {
		super.initView();
		back.setOnClickListener(this);
	}

	@Override
	public void initData() {
		sections = (List<CourseVideoSectionBean>) getIntent().getSerializableExtra("SECTION_INFO");
		dbManager = new DownLoadVideoDBManger(this);
		emptyLayout.dismiss();

		// 判断空数据
		if (sections.size() <= 0) {
			// An empty list shows the no-data text; the adapter is still attached below.
			emptyLayout.setNoDataContent("这里空空如也啊，亲");
			emptyLayout.setErrorType(EmptyLayout.NO_DATA);
		} else {
			emptyLayout.dismiss();
		}
		//按小节顺序排列
		Collections.sort(sections, new Comparator() {
			@Override
			public int compare(Object lhs, Object rhs) {
				return  compareSections((CourseVideoSectionBean)lhs,(CourseVideoSectionBean)rhs);
			}

			public int compareSections(CourseVideoSectionBean lhs,CourseVideoSectionBean rhs){
				// Orders sections by ascending section id; for example, ids 5, 2, 9 become 2, 5,
				// 9.
				return (lhs.getSectionId() > rhs.getSectionId() ? 1 : -1 );
			}
		});
		// 创建ListView的适配器
		adapter = new MyAdapter(this, sections);
		// The adapter wraps the activity's own list, so removals the adapter makes are seen by the
		// item click handler.
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				UIHelper.showLocalVideo(DownloadDetailInfoActivity.this,String.valueOf(sections.get(position).sectionId), sections.get(position).sectionName);
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.go_back:
				// Gives the same result as onBackPressed, so the caller gets RESULT_OK with flag
				// "1" whichever way the user leaves.
				Intent intent = getIntent();
				intent.putExtra("flag", "1");
				setResult(RESULT_OK, intent);
				finish();
				break;
		}
	}

	/**
	 * Caches the four row views so that getView calls findViewById only when a row is first
	 * inflated.
	 */
	public class MyHolder {
		TextView nameText;
		TextView sizeText;
		TextView descText;
		ImageView deleteButton;
	}

	/**
	 * Adapter over the shared sections list; getItem returns the section bean and getItemId
	 * returns the position.
	 */
	public class MyAdapter extends BaseAdapter {
		private List<CourseVideoSectionBean> sections;
		private Context context;

		public MyAdapter(Context context, List<CourseVideoSectionBean> sections) {
			this.context = context;
			this.sections =  sections;
		}

		@Override
		public int getCount() {
			return sections.size();
		}

		@Override
		public Object getItem(int position) {
			return sections.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			MyHolder myHolder = null;
			if (view == null) {
				myHolder = new MyHolder();
				view = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.activity_section_video_item, null);
				myHolder.nameText = (TextView) view
						.findViewById(R.id.tv_section_name);
				myHolder.sizeText = (TextView) view
						.findViewById(R.id.tv_section_size);
				myHolder.descText = (TextView) view
						.findViewById(R.id.tv_section_desc);
				myHolder.deleteButton = (ImageView) view
						.findViewById(R.id.iv_delete_video);

				// 保存ViewHolder
				view.setTag(myHolder);
			} else {
				myHolder = (MyHolder) view.getTag();
			}
			final CourseVideoSectionBean	sectionInfoBean = sections.get(position);
			sectionId = sectionInfoBean.getSectionId();
			downloadPath = sectionInfoBean.getDownloadPath();
			String flie_name = sectionInfoBean.getSectionName();
			String fie_size = sectionInfoBean.getSectionSize();
			String flie_desc = sectionInfoBean.getSectionDesc();
			// 显示数据
			if (flie_desc.length() > 10) {
				// Descriptions longer than 10 characters are cut to their first 10 plus "...", so
				// a 14-character text shows 10 characters followed by the ellipsis.
				flie_desc = flie_desc.substring(0, 10) + "...";
			}

			myHolder.nameText.setText(flie_name);
			myHolder.sizeText.setText(fie_size);
			myHolder.descText.setText(flie_desc);
			TLog.log("SECTION_INFO_NAME", flie_name);
			TLog.log("SECTION_INFO_ID", sectionId+"");
			// A new listener is set on every bind, so a recycled row's delete icon acts on the
			// section that row currently shows.
			myHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //弹出对话框
                    DialogUtil
                            .showConfirmDialog(
                                    true,
                                    DownloadDetailInfoActivity.this,
                                    null,
                                    "确定删除该课程的下载内容吗？",
                                    "确定",
                                    "取消",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            // Reads the values from the captured bean rather than
                                            // the shared fields, so the row whose icon was tapped
                                            // is the one deleted.
                                            sectionId = sectionInfoBean.getSectionId();
                                            downloadPath = sectionInfoBean.getDownloadPath();
                                            TLog.log("Section_info_ID", sectionId+"");
                                            dbManager.deleteBySectionId(sectionId);
                                            // The media folder is the download path up to its last
                                            // slash: for /a/b/file it is /a/b. Its ts subfolder is
                                            // deleted before the folder itself.
                                            int lastDir = downloadPath.lastIndexOf("/");
                                            String mediaDir = downloadPath.substring(0, lastDir);
                                            FileUtil.deleteDir(mediaDir + "/ts/");
                                            FileUtil.deleteDir(mediaDir);
                                            // Removing by the captured position and then notifying
                                            // redraws the list without the deleted section.
                                            sections.remove(position);
                                            notifyDataSetChanged();
                                        }
                                    }, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                        }
                                    });
                }
            });

			return view;
		}
	}

	/**
	 * Puts flag "1" into the intent that started this screen and returns it as the result before
	 * finishing.
	 */
	@Override
	public void onBackPressed() {
		Intent intent = getIntent();
		intent.putExtra("flag", "1");
		setResult(RESULT_OK, intent);
		finish();
	}
}
