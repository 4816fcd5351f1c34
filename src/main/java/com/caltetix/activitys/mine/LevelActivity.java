/*
 * Fills the user brief page with the level's icon, which LevelEnum maps from the level, and the
 * level description set inside the current_level string.
 */
package com.caltetix.activitys.mine;

import com.caltetix.mars.R;
import com.caltetix.marsbase.entitys.UserBrief;
import com.caltetix.marsbase.enums.LevelEnum;

import org.androidannotations.annotations.EActivity;

/**
 * The user's level as the server reports it.
 */
@EActivity
public class LevelActivity extends UserBriefPageActivity {

    @Override
    protected int getTitleResId() {
        return R.string.my_level;
    }

    @Override
    protected void showUserBrief(UserBrief userBrief) {
        infoIcon.setImageResource(LevelEnum.getResIdFrom(userBrief.getLevel()));
        infoContent.setText(getString(R.string.current_level, userBrief.getLevelDesc()));
    }
}
