/*
 * Builds the create-channel form: the user enters a name and description, picks a picture through
 * the host activity and chooses up to two tags in a dialog. The tag catalogue is fetched when the
 * view is created. The create button runs a chain of steps: a local empty-name check, then a
 * server permission check (checkChannelValid), then the create request (sendRequest), which also
 * requires a picture. On success it opens CreateResultActivity with the channel's details and
 * finishes the host. selTagList is shared state: the dialog adapter edits it, restTagText shows
 * it, and sendRequest sends its IDs.
 */
package com.fz.ilucky.community;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.framework.syseng.SysEng;
import com.fz.ilucky.LuckyApplication;
import com.fz.ilucky.R;
import com.fz.ilucky.adapter.BaseListAdapter;
import com.fz.ilucky.utils.ApiAddressHelper;
import com.fz.ilucky.utils.BitmapUtil;
import com.fz.ilucky.utils.Common;
import com.fz.ilucky.utils.Const;
import com.fz.ilucky.utils.FZLog;
import com.fz.ilucky.utils.INotifRequestChanged;
import com.fz.ilucky.utils.UILogsConstant;
import com.fz.ilucky.utils.UILogsHelper;
import com.fz.ilucky.widget.MyDialog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sprite.imageutil.Crop;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("ValidFragment")
public class CreateFragment extends Fragment {

	ImageView addImageImage;
	ImageView addImageCover;
	ImageView addImageIcon;
	TextView addImageText;
	
	
	EditText channel_name;
	EditText channel_content;
	
	/**
	 * Full tag catalogue from the server; it stays the empty list made in onCreateView until the
	 * tag request succeeds, so a dialog opened earlier shows no tags.
	 */
	List<Map<String,String>> tagList; //所有
	/**
	 * Tags the user picked; the adapter's click handler keeps this list to at most two entries.
	 */
	List<Map<String,String>> selTagList;//已选择的
	
	RelativeLayout selTagLayout;
	
	TextView tagText1;
	TextView tagText2;
	TextView tipText;
	Bitmap picBitmap = null;
	Uri picUri = null;

	TextView title;
	ImageView icon;
	private int resIcon;
	private String resTitle;
	private int channelType;

	public int getChannelType() {
		return channelType;
	}

	/**
	 * Must run after onCreateView, because it writes into the icon and title views that
	 * onCreateView looks up.
	 */
	public void setChannelType(int nType) {
		this.channelType = nType;
		this.resIcon = Const.getChannelIcon(nType);
		this.resTitle = Const.getChannelTitle(nType);
		this.icon.setImageResource(resIcon);
		this.title.setText(resTitle);
	}

	/**
	 * Reused by each create request; sendRequest clears it first so keys from an earlier attempt
	 * are not sent again.
	 */
	protected Map<String, String> param;
	protected Gson gson;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		param = new HashMap<String, String>();
		gson = new GsonBuilder().disableHtmlEscaping().create();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_create_channel_create,
				container, false);

		title = (TextView) v.findViewById(R.id.tab_title);
		icon = (ImageView) v.findViewById(R.id.icon);

		channel_name = (EditText) v.findViewById(R.id.channel_name);
		channel_content = (EditText) v.findViewById(R.id.channel_content);
		
		tagText1 = (TextView) v.findViewById(R.id.tagText1);
		tagText2 = (TextView) v.findViewById(R.id.tagText2);
		tipText = (TextView) v.findViewById(R.id.tipText);
		
		selTagLayout = (RelativeLayout) v.findViewById(R.id.selTagLayout);
		
		Button mCreatebut = (Button) v.findViewById(R.id.createBtn);
		mCreatebut.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// An empty name is rejected here, before any network call; only a non-empty name
				// reaches the server check.
				if(channel_name.getText().length()<=0){
					Common.ShowInfo(LuckyApplication.context, "频道名称不能为空");
				}else {
					checkChannelValid();
				}
				
			}
		});

		addImageImage = (ImageView) v.findViewById(R.id.addImageImage);
		addImageCover = (ImageView) v.findViewById(R.id.addImageCover);
		addImageText = (TextView) v.findViewById(R.id.addImageText);
		addImageIcon = (ImageView) v.findViewById(R.id.addImageIcon);

		// Every add-picture view, whether placeholder or preview, opens the same picker, so the
		// user can tap the current image to replace it.
		addImageImage.setOnClickListener(openPicture());
		addImageCover.setOnClickListener(openPicture());
		addImageText.setOnClickListener(openPicture());
		addImageIcon.setOnClickListener(openPicture());
		
		selTagLayout.setOnClickListener(selectTag());

		// Both lists are recreated with each new view, so any tag choice made in an earlier view
		// is dropped.
		selTagList = new ArrayList<Map<String,String>>();
		tagList = new ArrayList<Map<String,String>>();
		getCommunityGetTagGroupList();
		
		return v;
	}

	private void getCommunityGetTagGroupList() {
		
		Map<String, String> param = new HashMap<String, String>();
		SysEng.getInstance().requestUrl(getActivity(), ApiAddressHelper.getCommunityGetTagGroupList(), param,
						new INotifRequestChanged() {

							@Override
							public int onRequestFinish(int retCode,
									Map<String, Object> value, String Json,
									Map<String, String> param) {
								
								// The response's detail.tagList replaces the whole catalogue; on
								// error the callback does nothing and the list stays empty.
								Map<String, Object> detailMap = (Map<String, Object>) value.get("detail");
								tagList = (List<Map<String,String>>)detailMap.get("tagList");
								
								return 0;
							}
						 

							@Override
							public int onRequestError(int code, String msg) {
								return 0;
							}
						});
	}

	private OnClickListener openPicture() {
		// Requires the host to be CreateChannelActivity; any other host fails the cast when the
		// view is clicked.
		return new OnClickListener() {

			@Override
			public void onClick(View view) {
				((CreateChannelActivity) getActivity()).openPicture();
			}
		};
	}

	private void sendRequest() {
		param.clear();
		param.put("mobilePhone", LuckyApplication.account);
		param.put("channelType", String.valueOf(channelType));
		
		// Joins the selected IDs with commas and drops the trailing one, e.g. IDs "3" and "7" give
		// "3,7," and then "3,7"; with no tags selected the key is left out.
		if(selTagList.size()>0){
			String tagGroupIDs = "";
			for(int i=0;i<selTagList.size();i++){
				tagGroupIDs += selTagList.get(i).get("ID")+",";
			}
			if(tagGroupIDs.endsWith(",")){
				tagGroupIDs = tagGroupIDs.substring(0, tagGroupIDs.length()-1);
			}
			param.put("tagGroupIDs",tagGroupIDs); 
		}

		Map<String, Object> urlObjParam = new HashMap<String, Object>();
		// No request is made without a picture; the user is asked to choose one instead.
		if (picUri != null) {
			try {
				// The picture is passed as a local file path in the object map, separate from the
				// plain string params.
				urlObjParam.put("imageUrl", picUri.getPath());
			}catch (Exception e) {
				e.printStackTrace();
			}
			
			param.put("channelName", channel_name.getText().toString());
			param.put("channelDesc", channel_content.getText().toString());
			
			UILogsHelper.saveClickEvent(UILogsConstant.PageEvent.a_createchannel_submit, null, null, null, new String[]{"频道类型："+Const.getChannelTitle(channelType),"频道名称："+channel_name.getText().toString()});
			
			SysEng.getInstance().requestUrl(getActivity(),
					ApiAddressHelper.getCreateChannelUrl(), param, urlObjParam,
					new INotifRequestChanged() {

						@Override
						public int onRequestFinish(int retCode,
								Map<String, Object> value, String Json,
								Map<String, String> param) {
							try {
								
								// The success message is shown before the response is parsed; if
								// detail or channelId is missing, the exception is only logged and
								// the screen stays open.
								Common.ShowInfo(getActivity(), "创建频道成功");
								Map<String, Object> detailMap = (Map<String, Object>) value.get("detail");
								String channelId = (String)detailMap.get("channelId");
								Bundle bundle = new Bundle();
								bundle.putString("channelName", channel_name.getText().toString());
								bundle.putString("channelDesc", channel_content.getText().toString());
								bundle.putInt("channelType", channelType);
								bundle.putString("channelId", channelId);
								// These bundle keys are the ones CreateResultFragment reads back
								// from its arguments.
								Common.toActivity(getActivity(), CreateResultActivity.class, bundle);
								// Finishing the host means a back press from the result screen
								// does not return to this form.
								Common.finish(getActivity());
							} catch (Exception e) {
								FZLog.e("iws", "Login json转换错误 e:" + e);
							}
							return 0;
						}

						@Override
						public int onRequestError(int code, String msg) {
							Common.ShowInfo(getActivity(),
									msg);
							return 0;
						}
					});

		}else{
			Common.ShowInfo(LuckyApplication.context, "请选择频道图片");
		}

	}
	
	//检查 创建频道 合法性
	private void checkChannelValid(){
		// The check request sends no parameters of its own.
		Map<String, String> inparam = new HashMap<String, String>();
		inparam.clear();
		SysEng.getInstance()
				.requestUrl(getActivity(),
						ApiAddressHelper.getCreateChannelCheck(), inparam,
						new INotifRequestChanged() {

							@Override
							public int onRequestFinish(int retCode,
									Map<String, Object> value, String Json,
									Map<String, String> param) {
								try {
									String resCode = (String)value.get("retCode");
									Map<String, Object> detailMap = (Map<String, Object>) value.get("detail");
									String createFlag = (String)detailMap.get("createChannelFlag");
									// The create step goes ahead only when both retCode and
									// detail.createChannelFlag are "0"; any other value shows the
									// once-per-24-hours message. A missing field throws, and the
									// exception is only logged.
									if(resCode.equals("0") && createFlag.equals("0"))
									  sendRequest();
									else{
										Common.ShowInfo(getActivity(), "24小时内只能创建一个频道,请稍候再来创建");
									} 
								} catch (Exception e) {
									FZLog.e("iws", "Login json转换错误 e:" + e);
								}
								return 0;
							}

							@Override
							public int onRequestError(int code, String msg) {
								Common.ShowInfo(getActivity(), "检查创建频道权限失败,请稍候再来创建");
								return 0;
							}
						});
		
	}

	/**
	 * Saves the typed text and the picture Uri; the decoded bitmap is not saved and is rebuilt on
	 * restore from the Uri.
	 */
	public void onSaveInstanceStateOverride(Bundle outState) {
		outState.putString("channel_name", channel_name.getText().toString());
		outState.putString("channel_content", channel_content.getText()
				.toString());
		outState.putParcelable("picUri", picUri);
		Log.i("devtrace", "onSaveInstanceStateOverride-------------" + picUri);
	}

	public void onRestoreInstanceStateOverride(Bundle savedInstanceState) {
		channel_name.setText(savedInstanceState.getString("channel_name"));
		channel_content.setText(savedInstanceState.getString("channel_content"));
		// Passing the Uri back through setPictureResult rebuilds the preview; a null Uri leaves
		// the placeholder showing.
		setPictureResult((Uri) savedInstanceState.getParcelable("picUri"));
		Log.i("devtrace", "onRestoreInstanceStateOverride--------------"
				+ picUri);
	}

	public void setPictureResult(Uri picUri) {
		// A null Uri leaves the current picture and views as they are.
		if (picUri != null && !picUri.equals("")) {
			// The old bitmap is recycled before the new one is decoded, so only one preview bitmap
			// is held at a time.
			BitmapUtil.recycle(picBitmap);
			this.picUri = picUri;
			picBitmap = Crop.getOutputBitmap(getActivity(), picUri);
			// Hides the placeholder icon and text and shows the preview image with its cover.
			addImageIcon.setVisibility(View.GONE);
			addImageText.setVisibility(View.GONE);
			addImageImage.setVisibility(View.VISIBLE);
			addImageCover.setVisibility(View.VISIBLE);
			addImageImage.setImageBitmap(picBitmap);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Frees the preview bitmap together with the fragment.
		BitmapUtil.recycle(picBitmap);
	}
	
	/**
	 * Lists the tag catalogue inside the selection dialog. Each row's check icon mirrors whether
	 * its map is in selTagList, and tapping a row edits that list directly.
	 */
	class MyAdapter extends BaseListAdapter<Map<String,String>> {
		
		public MyAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = getInflater().inflate(R.layout.item_sel_tag, null);
				viewHolder.tagText = (TextView) convertView.findViewById(R.id.selTagText);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			final Map<String,String> map = (Map<String,String>) getItem(position);
			final String text = map.get("tag");
			viewHolder.tagText.setText(text);
			// contains compares maps by their entries, so a tag counts as selected if an equal map
			// is in the list.
			if(selTagList.contains(map)){
				viewHolder.tagText.setCompoundDrawablesWithIntrinsicBounds(null, null,getContext().getResources()
							.getDrawable(R.drawable.checked_new),null);
			}else
				viewHolder.tagText.setCompoundDrawablesWithIntrinsicBounds(null, null,getContext().getResources()
							.getDrawable(R.drawable.uncheck_new),null);
			
			viewHolder.tagText.setOnClickListener(new View.OnClickListener() {
 
				@Override
				public void onClick(View v) {
					if(selTagList.contains(map)){
						((TextView) v).setCompoundDrawablesWithIntrinsicBounds(null, null,getContext().getResources()
								.getDrawable(R.drawable.uncheck_new),null);
						selTagList.remove(map);
					}else{
						// Caps the selection at two; a third tap shows a message and leaves the
						// list unchanged.
						if(selTagList.size() < 2){
							((TextView) v).setCompoundDrawablesWithIntrinsicBounds(null, null,getContext().getResources()
									.getDrawable(R.drawable.checked_new),null);
							selTagList.add(map);
						}else{
							Common.ShowInfo(getContext(), "最多可以选择2个分类");
						}
					} 
				}
			});
			
			return convertView;
		}
		
		class ViewHolder{
			TextView tagText;
		}
	}
	
	
	/**
	 * Redraws the tag summary from selTagList: with none selected only the tip shows; with one,
	 * tagText1 replaces the tip; with two, tagText2 is shown too.
	 */
	private void restTagText(){
		tagText1.setVisibility(View.GONE);
		tagText2.setVisibility(View.GONE);
		tipText.setVisibility(View.VISIBLE);
		if(selTagList.size()>=1){
			tagText1.setVisibility(View.VISIBLE);
			tagText1.setText(selTagList.get(0).get("tag"));
		    tipText.setVisibility(View.GONE);
		}
		if(selTagList.size()>=2){
			tagText2.setVisibility(View.VISIBLE);
			tagText2.setText(selTagList.get(1).get("tag"));
		}
	}
	
	private OnClickListener selectTag() {
		
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				MyAdapter mAdapter = new MyAdapter(getActivity());
				mAdapter.setData(tagList);
				// A copy of the selection taken when the dialog opens, so cancelling can undo the
				// taps made in this dialog.
				final List<Map<String,String>> prevSelTagList = new ArrayList<Map<String,String>>(selTagList);
				
				View contentView = getActivity().getLayoutInflater().inflate(R.layout.dialog_sel_tag, null);
				ListView listView = (ListView) contentView.findViewById(R.id.mListView);
				listView.setAdapter(mAdapter);
				
				MyDialog.Builder dialogBuilder  = new MyDialog.Builder(getActivity());
				dialogBuilder.setTitle("选择频道分类");
				dialogBuilder.setContentView(contentView);
				dialogBuilder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// This button keeps the edited selection and refreshes the summary text.
						restTagText();
						dialog.dismiss(); 
					} 
				});
				dialogBuilder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// This button restores the selection to what it was before the dialog
						// opened; the summary was not changed, so it needs no refresh.
						selTagList.clear();
						selTagList.addAll(prevSelTagList);
						dialog.dismiss(); 
					} 
				});
				MyDialog alertDialog = dialogBuilder.create();
				alertDialog.show();
				
			}
		}; 
	}
}
