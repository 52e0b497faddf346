/*
 * A help overlay for one step of a guided tour. It uses the help_dialog layout and opaque touch
 * mode. When the window is attached, it positions the punch hole, the hole's image, the summary
 * box, the arrow and the text for the current step. It then runs a pulsing animation on the punch
 * image. The owner activity passed to the constructor must be usable at attach time, because steps
 * 2 and 4 read display metrics and the application through getOwnerActivity(). mAnimCount carries
 * the animation progress from one attachment to the next.
 */
package com.sec.android.app.mediasync.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sec.android.app.mediasync.MlsApplication;
import com.sec.android.app.mediasync.R;
import com.sec.android.app.mediasync.framework.iLog;
import com.sec.android.app.mediasync.util.CommonUtils;

public class TwHelpAnimatedDialog extends TwHelpDialog {
    private static final String TAG = TwHelpAnimatedDialog.class.getSimpleName();

    /**
     * HELP_STEP_NONE and any value outside 1 to 5 match no case in onAttachedToWindow. Only the
     * default BELOW rules then apply, and the summary text keeps the text from the layout.
     */
    public static final int HELP_STEP_NONE = -1;
    public static final int HELP_STEP_SELECT_SONG_ALL = 1;
    public static final int HELP_STEP_SELECT_SONG_OK = 2;
    public static final int HELP_STEP_SWITCH_SCREEN = 3;
    public static final int HELP_STEP_SELECT_SPEAKER_CHANNEL = 4;
    public static final int HELP_STEP_ADJUST_VOLUME = 5;

    private int mCurrentStep;
    /**
     * Counts finished appear animations and is never reset. Once one appear has ended, a later
     * attach reapplies the layout but starts no animation.
     */
    private int mAnimCount;

    public TwHelpAnimatedDialog(final Context context, Activity owner, int pCurrentStep) {
        super(context);

        this.mCurrentStep = pCurrentStep;
        setContentView(R.layout.help_dialog);
        // In OPAQUE mode only touches inside the punch hole reach the owner activity. Any other
        // touch shows the wrong-input toast.
        setTouchTransparencyMode(TouchMode.OPAQUE);
        setShowWrongInputToast(true);
        // Hover and other generic motion events are dropped rather than forwarded.
        setIgnoreHoverEvt(true);
        // onAttachedToWindow and the touch forwarding in TwHelpDialog both call
        // getOwnerActivity(), so the owner must be set before the dialog is shown.
        setOwnerActivity(owner);
    }

    @Override
    public void onAttachedToWindow() {
        iLog.d(TAG, "onAttachedToWindow()");
        super.onAttachedToWindow();

        final Context context = getContext();
        // These lookups depend on the constructor's setContentView having run. The casts assume
        // the view types declared in help_dialog.
        final TwTouchPunchView punchView = (TwTouchPunchView) findViewById(R.id.help_punch_view);
        final View imageViewPunch = findViewById(R.id.help_punch_view_image);
        final View summaryView = findViewById(R.id.help_summary_view);
        final ImageView summaryArrow = (ImageView) findViewById(R.id.help_summary_arrow);
        final TextView summaryText = (TextView) findViewById(R.id.help_summary_text);

        // Prepare layout parameters
        final RelativeLayout.LayoutParams paramsPunchView = new RelativeLayout.LayoutParams(punchView.getLayoutParams());
        // getLayoutParams() has the static type ViewGroup.LayoutParams, so the constructor chosen
        // here copies only width and height. Rules and margins from the XML are not carried over
        // and are rebuilt below. Nothing takes effect until setLayoutParams is called.
        final RelativeLayout.LayoutParams paramsSummaryView = new RelativeLayout.LayoutParams(summaryView.getLayoutParams());
        final RelativeLayout.LayoutParams paramsSummaryText = new RelativeLayout.LayoutParams(summaryText.getLayoutParams());
        final RelativeLayout.LayoutParams paramsSummaryArrow = new RelativeLayout.LayoutParams(summaryArrow.getLayoutParams());

        // Cache system resources
        Resources resources = context.getResources();

        // Defaults
        paramsSummaryView.addRule(RelativeLayout.BELOW, R.id.help_punch_view);
        // Baseline placement: the summary box sits under the punch hole and the text under the
        // arrow. Each step then adds horizontal rules and margins on top of this.
        paramsSummaryText.addRule(RelativeLayout.BELOW, R.id.help_summary_arrow);

        // Modify layout parameters and summary text based on current step
        switch (mCurrentStep) {
            case HELP_STEP_SELECT_SONG_ALL:
                // In the first step a user resquests information about "select all" button in action bar
                summaryText.setText(R.string.help_select_song_all);

                // Set punch view in place
                paramsPunchView.setMargins(
                         resources.getDimensionPixelSize(R.dimen.help_select_song_all_punch_margin_left),
                         resources.getDimensionPixelSize(R.dimen.help_select_song_all_punch_margin_top),
                         0, 0);
                // With no vertical alignment rule, the view sits at the parent's top edge. The
                // left and top margins are therefore offsets from the top-left corner.
                paramsPunchView.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

                // Adjust summary text position
                paramsSummaryText.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                paramsSummaryText.setMargins(0, resources.getDimensionPixelSize(R.dimen.help_summary_margin_top), 0, 0);

                // Align summary arrow with select all button
                paramsSummaryArrow.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                paramsSummaryArrow.setMargins(
                        resources.getDimensionPixelSize(R.dimen.help_select_song_all_arrow_margin_left),
                        0, 0, 0);
                break;

            case HELP_STEP_SELECT_SONG_OK:
                // In the second step the user resquests information about "Done" button in action bar
                summaryText.setText(R.string.help_select_song_done);

                // Set punch view in place
                paramsPunchView.setMargins(
                        0, resources.getDimensionPixelSize(R.dimen.help_select_song_ok_punch_margin_top),
                        resources.getDimensionPixelSize(R.dimen.help_select_song_ok_punch_margin_right),
                        0);
                paramsPunchView.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

                // Adjust punch view size to match action bar height
                TypedValue actionBarHeight = new TypedValue();
                // Resolves the theme's actionBarSize so the hole becomes a square as tall as the
                // action bar. Passing true follows references to the final value.
                context.getTheme().resolveAttribute(android.R.attr.actionBarSize, actionBarHeight, true);

                DisplayMetrics metrics = new DisplayMetrics();
                getOwnerActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
                // getDimension scales the value by the display density, and the cast drops the
                // fraction. For example, 56dp at density 2.75 gives 154 px.
                int actionBarHeightPx = (int) actionBarHeight.getDimension(metrics);
                paramsPunchView.width = actionBarHeightPx;
                paramsPunchView.height = actionBarHeightPx;

                // Adjust summary text position
                paramsSummaryText.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                paramsSummaryText.setMargins(0, resources.getDimensionPixelSize(R.dimen.help_summary_margin_top), 0, 0);

                // Align summary arrow with Done button
                paramsSummaryArrow.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                paramsSummaryArrow.setMargins(
                        0, 0,
                        resources.getDimensionPixelSize(R.dimen.help_select_song_ok_arrow_margin_right),
                        0);
                break;

            case HELP_STEP_SWITCH_SCREEN:
                // In the third step a user resquests information about screen switch button in action bar
                summaryText.setText(R.string.help_switch_screen);

                // Set punch view in place
                paramsPunchView.setMargins(
                        0, resources.getDimensionPixelSize(R.dimen.help_switch_screen_punch_margin_top),
                        resources.getDimensionPixelSize(R.dimen.help_switch_screen_punch_margin_right),
                        0);
                paramsPunchView.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

                // Only in landscape does the hole take the fixed help_switch_screen_punch_size. In
                // portrait it keeps the width and height copied from the view's params.
                if (CommonUtils.isLandscapeScreen(context)) {
                    // Adjust punch view size (only in landscape)
                    paramsPunchView.width = resources.getDimensionPixelSize(R.dimen.help_switch_screen_punch_size);
                    paramsPunchView.height = resources.getDimensionPixelSize(R.dimen.help_switch_screen_punch_size);
                }

                // Adjust summary text position
                paramsSummaryView.addRule(RelativeLayout.CENTER_HORIZONTAL);
                paramsSummaryText.addRule(RelativeLayout.CENTER_HORIZONTAL);
                paramsSummaryText.setMargins(0, resources.getDimensionPixelSize(R.dimen.help_summary_margin_top), 0, 0);

                // Align summary arrow with the switch button
                paramsSummaryArrow.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                paramsSummaryArrow.setMargins(
                        0, 0,
                        resources.getDimensionPixelSize(R.dimen.help_switch_screen_arrow_margin_right),
                        0);
                break;

            case HELP_STEP_SELECT_SPEAKER_CHANNEL:
                // In the fourth step a user resquests information about speaker status (channel) spinner
                summaryText.setText(R.string.help_select_speaker_channel);

                // Set punch view in place
                paramsPunchView.setMargins(
                         resources.getDimensionPixelSize(R.dimen.help_select_speaker_channel_punch_margin_left),
                         resources.getDimensionPixelSize(R.dimen.help_select_speaker_channel_punch_margin_top),
                         0, 0);
                paramsPunchView.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

                // Adjust summary text position
                MlsApplication app = (MlsApplication) getOwnerActivity().getApplication();
                // When getUiType() returns 1 on a landscape screen, the summary box is pinned to
                // the parent's left edge with a left margin. Otherwise it is centred.
                if (app.getUiType() == 1 && CommonUtils.isLandscapeScreen(context)) {
                    paramsSummaryView.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    paramsSummaryView.setMargins(
                            resources.getDimensionPixelSize(R.dimen.help_summary_margin_left),
                            0, 0, 0);
                } else {
                    paramsSummaryView.addRule(RelativeLayout.CENTER_HORIZONTAL);
                }
                paramsSummaryText.addRule(RelativeLayout.CENTER_HORIZONTAL);
                paramsSummaryText.setMargins(0, resources.getDimensionPixelSize(R.dimen.help_summary_margin_top), 0, 0);

                // Align summary arrow with speaker status layout button
                paramsSummaryArrow.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                paramsSummaryArrow.setMargins(
                        resources.getDimensionPixelSize(R.dimen.help_select_speaker_channel_arrow_margin_left),
                        0, 0, 0);
                break;

            case HELP_STEP_ADJUST_VOLUME:
                // In the fifth step a user resquests information about speaker volume bar
                summaryText.setText(R.string.help_adjust_volume);

                // Set punch in place
                paramsPunchView.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                paramsPunchView.setMargins(0,
                        resources.getDimensionPixelSize(R.dimen.help_adjust_volume_punch_margin_top),
                        resources.getDimensionPixelSize(R.dimen.help_adjust_volume_punch_margin_right),
                        0);

                // Adjust summary text position
                paramsSummaryText.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                // As in steps 1 and 2, the summary box gets no horizontal rule, only the shared
                // BELOW rule.
                paramsSummaryText.setMargins(0, resources.getDimensionPixelSize(R.dimen.help_summary_margin_top), 0, 0);

                paramsSummaryArrow.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                paramsSummaryArrow.setMargins(0, 0,
                        resources.getDimensionPixelSize(R.dimen.help_adjust_volume_arrow_margin_right),
                        0);
                break;
        }

        // Update layout with new parameters
        punchView.setLayoutParams(paramsPunchView);
        // The punch image receives the same params object as the punch view, so both share size,
        // margins and rules. Changing that object later would move both.
        imageViewPunch.setLayoutParams(paramsPunchView);
        summaryView.setLayoutParams(paramsSummaryView);
        summaryText.setLayoutParams(paramsSummaryText);
        summaryArrow.setLayoutParams(paramsSummaryArrow);

        // Load animations
        final Animation animStart = AnimationUtils.loadAnimation(context, R.anim.help_punch_start);
        // animStart runs once. The listeners below then alternate animAppear and animDisappear on
        // the punch image.
        final Animation animAppear = AnimationUtils.loadAnimation(context, R.anim.help_punch_appear);
        final Animation animDisappear = AnimationUtils.loadAnimation(context, R.anim.help_punch_disappear);

        // Enable animation chaining using listeners
        animStart.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }
            @Override
            public void onAnimationEnd(Animation animation) {
                imageViewPunch.startAnimation(animAppear);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        animAppear.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }
            @Override
            public void onAnimationEnd(Animation animation) {
                // Trace: appear ends (count 1), disappear, appear ends (2), disappear, appear ends
                // (3), then it stops. Appear runs three times and disappear twice, and the chain
                // ends on the appear state.
                mAnimCount++;
                // Repeat the appear/disappear cycle a limited number of times
                if (mAnimCount < 3) {
                    imageViewPunch.startAnimation(animDisappear);
                }
            }
            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        animDisappear.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }
            @Override
            public void onAnimationEnd(Animation animation) {
                imageViewPunch.startAnimation(animAppear);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // mAnimCount stays 0 until the first appear finishes. Attaching again before that point
        // restarts the whole cycle.
        if (mAnimCount == 0) {
            // Start the animation cycle
            imageViewPunch.startAnimation(animStart);

            // Animate summary
            summaryView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.help_summary));
        }
    }
}
