/*
 * Base view holder for one row of a chat conversation list. inflaterContentView inflates the
 * subclass layout, finds the shared time, avatar and bubble views, and then lets the subclass find
 * its own views. config fills those views for one model and then hands over to subConfig. Both
 * config and showMenu read items from the adapter, so adapter and position must be set before
 * either runs. A long press on the bubble opens a menu built from the message type and sender, and
 * each entry leads to copy, remove, revoke or forward.
 */
package com.fz.ilucky.adapter.community.im;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.framework.syseng.SysEng;
import com.fz.ilucky.BaseActivity;
import com.fz.ilucky.LuckyApplication;
import com.fz.ilucky.R;
import com.fz.ilucky.community.ForwardIMToOthersActivity;
import com.fz.ilucky.community.UserInfoActivity;
import com.fz.ilucky.community.im.ConversationDetailActivity;
import com.fz.ilucky.model.ConversationDetailModel;
import com.fz.ilucky.utils.ApiAddressHelper;
import com.fz.ilucky.utils.Common;
import com.fz.ilucky.utils.DateUtil;
import com.fz.ilucky.utils.INotifRequestChanged;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

import java.util.HashMap;
import java.util.Map;

public abstract class ConversationBaseHolder {

    /**
     * Singleton loader shared with subclasses for avatars and media.
     */
    public ImageLoader imageLoader = ImageLoader.getInstance();

    public Context context;

    /**
     * Owning adapter and row index; config, showMenu, remove and the request callbacks read them,
     * so both must be assigned before any of these run.
     */
    ConversationDetailAdapter adapter;

    int position;

    LayoutInflater mInflater;

    TextView timeText;

    ImageView userHead;

    LinearLayout messageLayout;

    /**
     * Circular avatar options: the default avatar shows while loading and for an empty URL, and
     * images are cached in memory and on disk.
     */
    public DisplayImageOptions headOptions;

    /**
     * The layout must contain R.id.timeText, since config uses timeText without a null check;
     * userHead and messageLayout may be absent.
     */
    public abstract int getLayoutResid();

    public abstract void subInflaterContentView(View convertView);

    public abstract void subConfig(ConversationDetailModel model);

    public ConversationBaseHolder(Context context) {
        this.mInflater = LayoutInflater.from(context);
        headOptions = new DisplayImageOptions.Builder().displayer(new CircleBitmapDisplayer()).showImageForEmptyUri(R.drawable.avatar_default)
                .showImageOnLoading(R.drawable.avatar_default).imageScaleType(ImageScaleType.EXACTLY).cacheInMemory(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888).delayBeforeLoading(0).cacheOnDisk(true).build();
        this.context = context;
    }

    public View inflaterContentView() {
        // Inflated with a null parent, so the root's layout params are not resolved against a
        // parent here.
        View convertView = mInflater.inflate(getLayoutResid(), null);
        timeText = (TextView) convertView.findViewById(R.id.timeText);
        userHead = (ImageView) convertView.findViewById(R.id.userHead);
        messageLayout = (LinearLayout) convertView.findViewById(R.id.messageLayout);
        subInflaterContentView(convertView);
        return convertView;
    }

    public void config(final ConversationDetailModel model) {
        long currTime =  DateUtil.stringTime2LongTime(model.createTime, "yyyy-MM-dd HH:mm:ss");
        long lastTime = 0;
        // The first row has no predecessor, so lastTime stays 0 and the time shows whenever the
        // parsed value exceeds the three-minute bound.
        if (position != 0) {
            ConversationDetailModel lastModel = adapter.getItem((position - 1));
            lastTime =DateUtil.stringTime2LongTime(lastModel.createTime, "yyyy-MM-dd HH:mm:ss");
        }

        // The gap is taken in milliseconds, as the 3 * 60 * 1000 bound implies. With 10:00:00
        // before 10:02:30 the gap is 150000 and the label is hidden; with 10:00:00 before 10:03:01
        // it is 181000 and the label shows. A gap of exactly three minutes also hides the label.
        if ((currTime - lastTime) > 3 * 60 * 1000) {
            timeText.setVisibility(View.VISIBLE);
            timeText.setText(model.createTime);
        } else {
            timeText.setVisibility(View.GONE);
        }
        if (userHead != null) {
            // The tag holds the URL this view last loaded, so a rebound row with the same avatar
            // skips the reload, while a missing or different tag starts a new load.
            String tag = (String) userHead.getTag();
            if (tag == null || tag.equals("") || !tag.equals(model.headIconUrl)) {
                userHead.setTag(model.headIconUrl);
                imageLoader.displayImage(model.headIconUrl, userHead, headOptions);
            }

            // The listener captures this model, so a tap opens the profile for this sender's id
            // and nickname.
            userHead.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    UserInfoActivity.showActivity(context, model.userId, model.nickName);
                }
            });
        }
        // The bubble long press opens the message menu; subclasses with clickable child views add
        // the same handler on those views.
        if (messageLayout != null) {
            messageLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View arg0) {
                    showMenu();
                    // Returns true, so the long press is consumed and no click follows it.
                    return true;
                }
            });
        }

        subConfig(model);
    }

    public void showMenu() {
        // The menu acts on the adapter item at the holder's position when the menu opens, not on
        // the model passed to config.
        final ConversationDetailModel model = adapter.getItem(position);
        final String[] menuArray = createMenuArray(model);
        // An empty menu opens no dialog.
        if (menuArray.length == 0) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setItems(menuArray, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The chosen label is mapped back to its Menu entry, so the labels must stay
                // distinct for the switch to reach the right action.
                switch (Menu.getFromText(menuArray[which])) {
                    case copy:
                        copy(model);
                        break;
                    case remove:
                        remove(model);
                        break;
                    case revoke:
                        revoke(model);
                        break;
                    case forward:
                        forward(model);
                        break;
                    default:
                        break;
                }
                dialog.dismiss();
            }
        });
        Dialog dialog = builder.create();
        // Tapping outside closes the menu without running any action.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Menu entries paired with their display labels; a label is shown in the dialog and then used
     * to recover the chosen entry.
     */
    enum Menu {
        copy("复制"), remove("删除"), revoke("撤销"),forward("转发");

        String text;

        Menu(String text) {
            this.text = text;
        }

        /**
         * Compares the text with each label in turn; text that matches none falls back to copy,
         * and a null text throws.
         */
        public static Menu getFromText(String text) {
            return text.equals(copy.text) ? copy : text.equals(remove.text) ? remove : text.equals(revoke.text) ? revoke : text.equals(forward.text)?forward: copy;
        }
    }

    private String[] createMenuArray(ConversationDetailModel model) {
        // The sender counts as the current user when its id equals LuckyApplication.id as a
        // string, and only then are remove and revoke offered.
        boolean isSelf = model.userId.equals(String.valueOf(LuckyApplication.id));
        if (ConversationDetailActivity.MsgType.text.getType().equals(model.type)) {
            // Text messages always offer copy and forward, and own ones also offer remove and
            // revoke. Own non-text messages offer revoke and remove; every one offers forward.
            return isSelf ? new String[] {Menu.copy.text, Menu.remove.text, Menu.revoke.text, Menu.forward.text} : new String[] {Menu.copy.text, Menu.forward.text};
        } else {
            return isSelf ? new String[] {Menu.revoke.text, Menu.remove.text, Menu.forward.text} : new String[] {Menu.forward.text};
        }
    }

    public void copy(ConversationDetailModel model) {
        ClipboardManager myClipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Puts the raw message text on the clipboard as plain text labelled "text", then shows a
        // confirmation through Common.ShowInfo.
        ClipData myClip = ClipData.newPlainText("text", model.message);
        myClipboard.setPrimaryClip(myClip);
        Common.ShowInfo(context, "已复制到剪切板");
    }

    public void remove(ConversationDetailModel model) {
        Map<String, String> urlParam = new HashMap<String, String>();
        urlParam.put("messageId", model.ID);
        ((BaseActivity) context).showProgressDialog();
        // Only messageId is sent. The BaseActivity cast above means the context must be a
        // BaseActivity, and both callbacks hide the progress dialog again.
        SysEng.getInstance().requestUrl(context, ApiAddressHelper.getCommunityMessageRemove(), urlParam, new INotifRequestChanged() {
            @Override
            public int onRequestFinish(int retcode, Map<String, Object> value, String Json, Map<String, String> param) {
                Common.ShowInfo(context, "删除成功");
                ((BaseActivity) context).hideProgressDialog();
                // The row at the holder's current position is removed from the local data, and
                // then the list redraws.
                adapter.removeData(position);
                adapter.notifyDataSetChanged();
                return 0;
            }

            @Override
            public int onRequestError(int errorcode, String Description) {
                ((BaseActivity) context).hideProgressDialog();
                // On error the server description is shown and the list is left unchanged.
                Common.ShowInfo(context, Description);
                return 0;
            }
        });
    }

    public void revoke(final ConversationDetailModel model) {
        Map<String, String> urlParam = new HashMap<String, String>();
        urlParam.put("messageId", model.ID);
        ((BaseActivity) context).showProgressDialog();
        SysEng.getInstance().requestUrl(context, ApiAddressHelper.getCommunityMessageRevoke(), urlParam, new INotifRequestChanged() {
            @Override
            public int onRequestFinish(int retcode, Map<String, Object> value, String Json, Map<String, String> param) {

                Common.ShowInfo(context, "撤销成功");
                ((BaseActivity) context).hideProgressDialog();

                // The model is changed in place to the revoke type rather than removed, so after
                // notifyDataSetChanged the row redraws with the new type.
                model.type = ConversationDetailActivity.MsgType.revoke.getType();

                adapter.notifyDataSetChanged();
                return 0;
            }

            @Override
            public int onRequestError(int errorcode, String Description) {
                ((BaseActivity) context).hideProgressDialog();
                Common.ShowInfo(context, Description);
                return 0;
            }
        });
    }

    public void forward(ConversationDetailModel model) {
        // Hands the whole model to the forwarding screen; nothing here changes the list.
        ForwardIMToOthersActivity.showActivity(context,model);
    }
}
