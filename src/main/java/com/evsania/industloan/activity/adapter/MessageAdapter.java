/*
 * Shows a list of messages that grows through addMessages and can be emptied with clearMessages.
 * Each row shows a date, title and summary, plus an optional banner image, a title colour chosen
 * by readflag and an icon chosen by msgtype. Clicks on the detail text or the row wrapper are
 * reported, with the holder's position, to one OnItemClickListener. isAllRead and markRead let the
 * caller track read state in memory. markRead does not redraw anything, so the caller must trigger
 * a refresh for the colour to change.
 */
package com.evsania.industloan.activity.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;
import com.evsania.industloan.R;
import com.evsania.industloan.model.MessageInfo;
import com.evsania.industloan.platform.net.http.loader.ImageLoader;
import com.evsania.industloan.platform.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class MessageAdapter extends BaseRecyclerAdapter {

    /**
     * The adapter owns this list, created in the constructor; incoming lists are copied into it by
     * addAll.
     */
    private List<MessageInfo> messages;
    private Context context;

    public MessageAdapter(Context context) {
        this.context = context;
        this.messages = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder a(View view) {
        return createHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder a(ViewGroup parent, int viewType, boolean isItem) {
        return inflateHolder(parent, viewType, isItem);
    }

    @Override
    public void a(RecyclerView.ViewHolder holder, int position, boolean isItem) {
        bindHolder((MessageViewHolder) holder, position, isItem);
    }

    public void bindHolder(MessageViewHolder holder, int position, boolean isItem) {
        MessageInfo info = messages.get(position);
        holder.dateView.setText(info.createtime);
        holder.titleView.setText(info.msgtitle);
        holder.contentView.setText(info.msgsummary);
        // Both branches set visibility explicitly because holders are recycled; otherwise a row
        // without an image could keep a previous banner.
        if(StringUtils.isEmpty(info.msgimgurl)) {
            holder.bannerView.setVisibility(View.GONE);
        } else {
            ImageLoader.getInstance().loadImage(context, info.msgimgurl, holder.bannerView, R.drawable.bg_img_loadig, R.drawable.bg_img_loadig_fail);
            holder.bannerView.setVisibility(View.VISIBLE);
        }
        // readflag 0 is the state that isAllRead counts as unread and that markRead replaces with
        // 1. Any other value gets the gray title.
        if(info.readflag == 0) {
            holder.titleView.setTextColor(context.getResources().getColor(R.color.black_general_title));
        } else {
            holder.titleView.setTextColor(context.getResources().getColor(R.color.gray_general_title));
        }
        // For example, msgtype 0 gets the bells icon, 1 to 4 get the bugle, and any other value,
        // such as 5 or -1, gets the gift.
        switch (info.msgtype) {
            case 0:
                holder.typeIcon.setImageResource(R.mipmap.ic_notice_bells);
                break;
            case 1:
            case 2:
            case 3:
            case 4:
                holder.typeIcon.setImageResource(R.mipmap.ic_notice_bugle);
                break;

            default:
                holder.typeIcon.setImageResource(R.mipmap.ic_notice_gift);
                break;
        }
    }

    @Override
    public int f() {
        return messages.size();
    }

    public MessageViewHolder createHolder(View itemView) {
        return new MessageViewHolder(itemView, false);
    }

    public void addMessages(List<MessageInfo> messages) {
        // This appends rather than replaces, so reloading without clearMessages first duplicates
        // the rows. A null list makes addAll throw NullPointerException.
        this.messages.addAll(messages);
        notifyDataSetChanged();
    }

    /**
     * Nothing is notified here, so old rows stay on screen until a later notify, such as the one
     * addMessages issues.
     */
    public void clearMessages() {
        if(messages != null) {
            messages.clear();
        }
    }

    public int getMessageCount() {
        return messages.size();
    }

    /**
     * An empty list counts as all read and returns true.
     */
    public boolean isAllRead() {
        if(messages != null) {
            for (int i = 0; i < messages.size(); i++) {
                if (messages.get(i).readflag == 0) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Only emptiness is checked. currentPosition must lie in 0..size-1, or get throws
     * IndexOutOfBoundsException.
     */
    public void markRead(int currentPosition) {
        if(messages != null && messages.size() > 0) {
            messages.get(currentPosition).readflag = 1;
        }
    }

    public MessageViewHolder inflateHolder(ViewGroup parent, int viewType, boolean isItem) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message, parent, false);
        return new MessageViewHolder(view, true);
    }

    public MessageInfo getMessage(int position) {
        // A negative position is not guarded and makes get throw. Positions at or past the end
        // return null.
        if(position < messages.size()) {
            return messages.get(position);
        }
        return null;
    }

    public class MessageViewHolder extends RecyclerView.ViewHolder {

        public ImageView typeIcon;
        public ImageView readTag;
        public ImageView bannerView;
        public TextView dateView;
        public TextView titleView;
        public TextView contentView;
        public TextView detailView;
        public View itemWrap;

        public MessageViewHolder(View itemView, boolean isItem) {
            super(itemView);
            if(isItem) {
                this.typeIcon = (ImageView) itemView.findViewById(R.id.iv_msg_icon_type);
                this.readTag = (ImageView) itemView.findViewById(R.id.tv_msg_is_read_tag);
                this.bannerView = (ImageView) itemView.findViewById(R.id.iv_msg_banner);
                this.dateView = (TextView) itemView.findViewById(R.id.tv_msg_date_time);
                this.titleView = (TextView) itemView.findViewById(R.id.tv_msg_title);
                this.contentView = (TextView) itemView.findViewById(R.id.tv_msg_content);
                this.detailView = (TextView) itemView.findViewById(R.id.tv_msg_query_detail);
                // The listener field is read at click time, so a listener set after holders exist
                // still receives clicks. Both click targets report the same position, and
                // v.getId() tells them apart.
                detailView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(listener != null) {
                            listener.onItemClick(v, getPosition());
                        }
                    }
                });
                this.itemWrap = itemView.findViewById(R.id.ll_msg_item_wrap);
                itemWrap.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(listener != null) {
                            listener.onItemClick(v, getPosition());
                        }
                    }
                });
            }
        }
    }

    /**
     * There is one shared listener, null until set; clicks are dropped while it is null.
     */
    private OnItemClickListener listener = null;

    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }

    public void setOnItemClickListener(OnItemClickListener onBuyClickListener) {
        this.listener = onBuyClickListener;
    }
}
