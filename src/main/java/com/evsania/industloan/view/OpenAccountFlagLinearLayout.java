/*
 * Draws a horizontal step indicator for a multi-step form: a number bar above a row of numbered
 * step markers joined by connector lines, each with a title underneath. The constructors inflate a
 * fixed layout into this view and look up the bar and the row container. setProgress takes a step
 * code, finds its position in ArchiveStatusManager's archive codes, sets the bar percentage and
 * rebuilds every step view. Step position i reads the code, the selected status and the static
 * title at the same index i, so the three lists are read in step.
 */
package com.evsania.industloan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evsania.industloan.R;
import com.evsania.industloan.utils.ArchiveStatusManager;
import com.evsania.industloan.utils.DisplayUtils;

import java.util.ArrayList;

public class OpenAccountFlagLinearLayout extends LinearLayout {

    private Context context;
    private LinearLayout progressContainer;
    private NumberProgressBar progressBar;

    /**
     * Titles are read by step position, so the entry at index i labels the step whose code sits at
     * index i of the archive codes.
     */
    public static ArrayList<String> sectionTitles = new ArrayList<>();

    /**
     * Only stored and returned here; this view never reads it.
     */
    private int from = 2;

    static {
        sectionTitles.add("身份信息");
        sectionTitles.add("基本信息");
        sectionTitles.add("联系人信息");
    }

    public OpenAccountFlagLinearLayout(Context context) {
        super(context);
        initView(context);
    }

    public OpenAccountFlagLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public OpenAccountFlagLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    void initView(Context context) {
        this.context = context;
        String infService = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater li = (LayoutInflater) this.context.getSystemService(infService);
        // Inflating into this view must come first, because the two lookups below search the
        // inflated children.
        li.inflate(R.layout.layout_open_account_flag, this);

        progressBar = findViewById(R.id.numberbarPro);
        progressContainer = findViewById(R.id.layout_progress);
    }

    public void setProgress(int progress) {
        setCurrShow(progress);
    }

    /**
     * The step must be one of the archive codes, since an absent code gives index -1 for the
     * status lookup.
     */
    public int getStepStatus(int progress) {
        return ArchiveStatusManager.getInstance().getSelectedStatuses().get(indexOfStep(progress));
    }

    void setCurrShow(int progressStatus){
        // A code that is not in the list gives index -1 and a bar value of 0.
        progressBar.setProgress(stepToProgress(indexOfStep(progressStatus)));
        // Clearing first keeps repeated calls from stacking old step views in the row.
        progressContainer.removeAllViews();

        for (int i = 0; i < ArchiveStatusManager.getInstance().getArchiveCodes().size(); i++) {
            // A non-zero status counts as done, which colours the step and its left line blue.
            boolean status = ArchiveStatusManager.getInstance().getSelectedStatuses().get(i) != 0;
            boolean nextStatus;
            // The last step has no following status, so its right-hand neighbour is treated as not
            // done.
            if (i +1 < ArchiveStatusManager.getInstance().getSelectedStatuses().size()) {
                nextStatus = ArchiveStatusManager.getInstance().getSelectedStatuses().get(i + 1) != 0;
            } else {
                nextStatus = false;
            }

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Weight 1 on every step shares the row width equally between them.
            layoutParams.weight=1;
            layoutParams.gravity= Gravity.CENTER;

            View stepView =  createStepView(i, indexOfStep(progressStatus),
                    status, nextStatus, i == 0, i == ArchiveStatusManager.getInstance().getArchiveCodes().size() - 1, sectionTitles.get(i));
            progressContainer.addView(stepView,layoutParams);
        }
    }

    /**
     * 判断step之后是否有状态为2的步骤
     */
    public boolean hasLaterFailedStep(int step) {
        // If the step is not a known code the index is -1, so any status 2 in the whole list makes
        // this return true.
        int index = indexOfStep(step);
        for (int i = 0; i < ArchiveStatusManager.getInstance().getSelectedStatuses().size(); i++) {
            int status = ArchiveStatusManager.getInstance().getSelectedStatuses().get(i);
            if (i > index) {
                if (status == 2) {
                    return true;
                }
            }
        }
        return false;
    }

    private int indexOfStep(int step) {
        return ArchiveStatusManager.getInstance().getArchiveCodes().indexOf(step);
    }

    /**
     * 步骤下标转换为进度百分比
     */
    private static int stepToProgress(int step) {
        // Maps step position 0, 1, 2 to 33, 66, 99; an unknown step at -1 maps to 0.
        return 33 * step + 33;
    }

    /**
     * Builds one step column: a horizontal row of left line, number marker and right line, with
     * the title below it.
     */
    private View createStepView(int index, int currentIndex, boolean leftDoneStatus, boolean rightDoneStatus, boolean isFirst, boolean isLast, String title) {
        LinearLayout view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setGravity(Gravity.CENTER_HORIZONTAL);

        LinearLayout roleView = new LinearLayout(context);
        roleView.setOrientation(LinearLayout.HORIZONTAL);
        roleView.setGravity(Gravity.CENTER);

        TextView numView = new TextView(context);
        numView.setGravity(Gravity.CENTER);
        numView.setPadding(0, 0, 0, DisplayUtils.dpToPx(context,3));
        numView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

        View leftLine = new View(context);
        View rightLine = new View(context);

        TextView textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(0, DisplayUtils.dpToPx(context,6), 0, 0);

        int w = DisplayUtils.dpToPx(context,16);
        int h = DisplayUtils.dpToPx(context,16);

        int lt = DisplayUtils.dpToPx(context,16);


        // Hiding the outer lines of the end steps keeps the connector from running past the first
        // and last markers.
        if (isFirst){
            leftLine.setVisibility(INVISIBLE);
        }
        if (isLast){
            rightLine.setVisibility(INVISIBLE);
        }

        // The right line turns blue when the next step is done or is the current one, so the line
        // leading into the current step is highlighted.
        if (rightDoneStatus || index + 1 == currentIndex) {
            rightLine.setBackgroundColor(context.getResources().getColor(R.color.color_529fe2));
        } else {
            rightLine.setBackgroundColor(context.getResources().getColor(R.color.color_e6e6e6));
        }

        // The current step uses a larger 24dp image marker instead of a 16dp shape, and its left
        // line and title are always blue.
        if (index == currentIndex) {
            leftLine.setBackgroundColor(context.getResources().getColor(R.color.color_529fe2));
            numView.setBackgroundResource(R.mipmap.ic_open_account_progress_doc_select);
            numView.setPadding(0, 0, 0, DisplayUtils.dpToPx(context,0));

            textView.setTextColor(context.getResources().getColor(R.color.color_529fe2));
            textView.setPadding(0, DisplayUtils.dpToPx(context,2), 0, 0);

            w = DisplayUtils.dpToPx(context,24);
            h = DisplayUtils.dpToPx(context,24);
            // A 16dp marker with a 16dp top margin and a 24dp marker with a 12dp margin both
            // centre at 24dp, so markers stay on one line.
            lt = DisplayUtils.dpToPx(context,12);
        } else if (leftDoneStatus) {
            leftLine.setBackgroundColor(context.getResources().getColor(R.color.color_529fe2));
            numView.setBackgroundResource(R.drawable.shape_doc_529fe2);

            // The title padding drops from 6dp to 2dp for the current step, which puts every title
            // top at 38dp despite the larger marker.
            textView.setTextColor(context.getResources().getColor(R.color.color_529fe2));
        } else {
            leftLine.setBackgroundColor(context.getResources().getColor(R.color.color_e6e6e6));
            numView.setBackgroundResource(R.drawable.shape_doc_e6e6e6);

            textView.setTextColor(context.getResources().getColor(R.color.color_e6e6e6));
        }
        numView.setTextColor(context.getResources().getColor(R.color.white));

        // The two one-pixel-high lines share the row width left after the fixed-size marker
        // through their equal weights.
        LayoutParams lLayoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(context,1));
        lLayoutParams.weight=1;

        LayoutParams wLayoutParams = new LayoutParams(w, h);

        LayoutParams rLayoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(context,1));
        rLayoutParams.weight=1;

        LinearLayout.LayoutParams cLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        cLayoutParams.setMargins(0,lt,0,0);

        // Markers show 1-based numbers, so position 0 displays as 1.
        numView.setText((index+1) + "");
        textView.setText(title);
        roleView.addView(leftLine, lLayoutParams);
        roleView.addView(numView, wLayoutParams);
        roleView.addView(rightLine, rLayoutParams);

        view.addView(roleView, cLayoutParams);
        view.addView(textView);
        return view;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public int getFrom() {
        return from;
    }
}
