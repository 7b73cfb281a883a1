/*
 * Shows a fixed text as a list with one character per row, built by splitting a string resource in
 * the constructor. setSelectedPosition sets a highlight index: every row up to and including it is
 * drawn selected, and the whole list is redrawn. Each bind goes through applyVoiceItem, which sets
 * the character and an optional pinyin label. Row 0 shows a horn icon in place of the pinyin. The
 * overrides named a only forward to createHolder, inflateHolder and bindHolder, and f reports the
 * character count.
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

import java.util.ArrayList;

public class AutoPlayVoiceAdapter extends BaseRecyclerAdapter {

    /**
     * Each entry is one UTF-16 char turned into a one-character String, so the row count equals
     * the resource string's length().
     */
    private ArrayList<String> chars = new ArrayList<>();
    private Context context;
    /**
     * Any other value means rows 0 through selectedPosition are drawn selected and later rows
     * plain.
     */
    private int selectedPosition = -1; // 默认没有选中

    public AutoPlayVoiceAdapter(Context context) {
        this.context = context;
        // The context must be usable here because the text is read at construction time, not at
        // bind time.
        char[] charArray = this.context.getString(R.string.video_taken_model_essay).toCharArray();
        for (int i = 0; i < charArray.length; i++) {
            chars.add(charArray[i] + "");
        }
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
        bindHolder((VoiceViewHolder) holder, position, isItem);
    }

    public VoiceViewHolder createHolder(View itemView) {
        return new VoiceViewHolder(itemView, false);
    }

    public VoiceViewHolder inflateHolder(ViewGroup parent, int viewType, boolean isItem) {
        return new VoiceViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.item_auto_play_voice_text,
                        parent, false), true);
    }

    public void bindHolder(VoiceViewHolder holder, int position, boolean isItem) {
        // For example, with selectedPosition 2, rows 0, 1 and 2 take showHighlighted and row 3
        // onward takes showPlain.
        if(selectedPosition != -1) {
            if(position <= selectedPosition) {
                showHighlighted(holder, position);
            } else {
                showPlain(holder, position);
            }
        } else {
            // This gives the same output as showPlain, so -1 and a highlight index of -1 look
            // identical.
            applyVoiceItem(false, holder, position, false);
        }
    }

    private void showHighlighted(VoiceViewHolder holder, int position) {
        applyVoiceItem(true, holder, position, true);
    }

    private void showPlain(VoiceViewHolder holder, int position) {
        applyVoiceItem(false, holder, position, false);
    }

    private void applyVoiceItem(boolean textSelected, VoiceViewHolder holder, int position, boolean isSpeaker) {
        // The horn is hidden on every bind because holders are recycled; otherwise a holder that
        // once showed row 0 would keep its horn at another position.
        holder.hornView.setVisibility(View.GONE);
        String text = chars.get(position);
        // Only these two characters get a pinyin label. Other characters use INVISIBLE rather than
        // GONE, so the label's space stays reserved in the row.
        if(text.equals("银")) {
            holder.pinyinView.setVisibility(View.VISIBLE);
            holder.pinyinView.setText("yín");
        } else if(text.equals("贷")) {
            holder.pinyinView.setVisibility(View.VISIBLE);
            holder.pinyinView.setText("dài");
        } else {
            holder.pinyinView.setVisibility(View.INVISIBLE);
        }
        // The pinyin label is marked selected on every bind, whatever the highlight state.
        holder.pinyinView.setSelected(true);
        holder.textView.setVisibility(View.VISIBLE);
        holder.textView.setText(text);
        holder.textView.setSelected(textSelected);

        // Row 0 overrides the settings above: the horn is shown, the pinyin is removed, and the
        // horn's selected state is true only when the row is highlighted.
        if(position == 0) {
            applyFirstItemState(isSpeaker, holder);
        }
    }

    private void applyFirstItemState(boolean isSpeaker, VoiceViewHolder holder) {
        holder.hornView.setVisibility(View.VISIBLE);
        holder.hornView.setSelected(isSpeaker);
        holder.pinyinView.setVisibility(View.GONE);
        holder.textView.setVisibility(View.VISIBLE);
    }

    @Override
    public int f() {
        return chars.size();
    }

    public int getCharCount() {
        return chars.size();
    }

    class VoiceViewHolder extends RecyclerView.ViewHolder {
        TextView textView;
        TextView pinyinView;
        ImageView hornView;

        /**
         * With isItem false the view fields stay null, so bindHolder must only receive holders
         * built with isItem true.
         */
        VoiceViewHolder(View itemView, boolean isItem) {
            super(itemView);
            if (isItem) {
                this.textView = (TextView) itemView.findViewById(R.id.tv_voice_text);
                this.pinyinView = (TextView) itemView.findViewById(R.id.tv_voice_spell);
                this.hornView = (ImageView) itemView.findViewById(R.id.iv_voice_horn);
            }
        }
    }

    /**
     * 设置高亮到的位置并刷新列表，-1 表示不高亮
     */
    public void setSelectedPosition(int selectedPosition) {
        // Values of size or more highlight every row. Values below -1 take the highlight branch,
        // but no position is at or below them, so all rows are drawn plain.
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }
}
