/*
 * Shows question-and-answer items taken from CommonProblemProvider, each of which opens or closes
 * its answer when the question row is tapped. The open state lives on each CommonProblem, so
 * getView can rebuild a row from scratch and still show it the way the user left it. A tap flips
 * that state, toggles the answer area and rotates the arrow with one of two shared animations that
 * keep their end pose.
 */
package com.caltetix.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caltetix.data.CommonProblemProvider;
import com.caltetix.mars.R;
import com.caltetix.marsbase.entitys.CommonProblem;

import java.util.ArrayList;

public class CommonProblemAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<CommonProblem> dataList;
    private Animation animationUp;
    private Animation animationDown;
    private ListView listView;

    public CommonProblemAdapter(final Context context, ListView listView) {
        this.context = context;
        dataList = CommonProblemProvider.getCommonProblemList();
        this.listView = listView;
        // fillAfter keeps the arrow at the animation's last frame, so it stays rotated after the
        // tap instead of springing back.
        animationUp = AnimationUtils.loadAnimation(context, R.anim.arrow_roate1);
        animationUp.setFillAfter(true);
        animationDown = AnimationUtils.loadAnimation(context, R.anim.arrow_roate2);
        animationDown.setFillAfter(true);
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids can't tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final CommonProblem commonProblem = dataList.get(position);
        // A new row is inflated on every call and convertView is never reused, so each row's
        // listener and tags belong to that row alone.
        View view = LayoutInflater.from(context).inflate(R.layout.item_common_problem, null);
        RelativeLayout questionPicker = (RelativeLayout) view.findViewById(R.id.questionPicker);
        LinearLayout answerArea = (LinearLayout) view.findViewById(R.id.answerArea);
        TextView questionContent = (TextView) view.findViewById(R.id.questionContent);
        TextView answerContent = (TextView) view.findViewById(R.id.answerContent);
        ImageView arrowIcon = (ImageView) view.findViewById(R.id.arrowIcon);

        answerContent.setText(commonProblem.formatedAnswer());
        questionContent.setText(commonProblem.formatedQuestion());
        answerArea.setVisibility(commonProblem.isOpen() ? View.VISIBLE : View.GONE);
        // An open item gets a freshly loaded up-rotation so its arrow shows the open pose whenever
        // the row is rebuilt, for example after scrolling back to it.
        if (commonProblem.isOpen()) {
            Animation openArrow = AnimationUtils.loadAnimation(context, R.anim.arrow_roate1);
            openArrow.setFillAfter(true);
            arrowIcon.startAnimation(openArrow);
        }
        // The tags chain the question row to its arrow and the arrow to its answer area, which is
        // how the listener finds both from the view it receives.
        arrowIcon.setTag(answerArea);
        questionPicker.setTag(arrowIcon);

        questionPicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageView arrowImg = (ImageView) v.getTag();
                LinearLayout answerArea = (LinearLayout) arrowImg.getTag();
                // The model's flag, not the area's current visibility, decides the direction, and
                // it is updated after each toggle so the next tap reverses it.
                if (!commonProblem.isOpen()){
                    answerArea.setVisibility(View.VISIBLE);
                    arrowImg.startAnimation(animationUp);
                    commonProblem.setIsOpen(true);
                }else {
                    arrowImg.startAnimation(animationDown);
                    answerArea.setVisibility(View.GONE);
                    commonProblem.setIsOpen(false);
                }
            }
        });
        return view;
    }




}
