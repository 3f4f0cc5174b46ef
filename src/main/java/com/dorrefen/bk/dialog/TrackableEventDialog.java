/*
 * Shows a server-described event card. Builder.bind fills the header, title, countdown, image,
 * description, requirements, rewards and up to three buttons from a TrackableEventDefinition.
 * getDialog then returns the dialog, or a FallbackDialog if construction threw. During binding, a
 * countdown target may be stored. show starts it as a Handler loop that ticks once a second while
 * the running flag holds. cancel and dismiss clear that flag so the next tick ends the loop.
 * Clicks go to the Listener given to setListener, and a button marked as dismissing closes the
 * dialog. bind must run before show for the countdown to start.
 */
package com.dorrefen.bk.dialog;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.account.AccountManager;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.ext.TypefaceManager;
import com.dorrefen.bk.model.BkDeviceDate;
import com.dorrefen.bk.model.event.TrackableEventDefinition;
import com.dorrefen.bk.model.event.TrackableEventPresenter;
import com.dorrefen.bk.model.server.BkServerTrackableEventClientInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import requirement.Requirement;
import app.tracking.TimedTrackableEvent;
import app.util.AppLogger;
import app.util.ResourceLookup;
import app.util.Strings;
import app.util.TimeUtils;

public final class TrackableEventDialog extends BaseDialog {

    /**
     * Set only through Builder.setListener. While it is null, clicks make no listener calls but
     * still dismiss when the button says so.
     */
    private Listener listener;

    /**
     * Starts false. startCountdown sets it, and each tick reschedules only while it is still true.
     * It is cleared by cancel, dismiss and clearRunning.
     */
    private final AtomicBoolean running;
    /**
     * Filled by storeCountdown during binding and read by show; null means no countdown is shown.
     */
    private BkDeviceDate countdownDate;
    private transient View countdownView;

    private void storeCountdown(BkDeviceDate itemCooldown, TextView view) {
        countdownDate = itemCooldown;
        countdownView = view;
    }

    @Override
    public void cancel() {
        // The flag is cleared after the dialog closes, so a tick already posted sees false and
        // does not repost.
        super.cancel();
        clearRunning();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        clearRunning();
    }

    public void resetCountdown(final TextView view) {
        // Runs through runOnUiThread, so it may be called from a Handler callback or another
        // thread. A null view is ignored.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (view != null) {
                    view.setText("00 : 00 : 00");
                }
            }
        });
    }

    public void updateCountdown(final BkDeviceDate trackableEvent, final TextView view) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (view != null && trackableEvent != null) {
                    // The remaining-time text comes from the date object itself; nothing is
                    // computed here.
                    view.setText(trackableEvent.getRemainingTimeText());
                }
            }
        });
    }

    /**
     * Accepts general View and Date types but only proceeds for a TextView and a BkDeviceDate.
     */
    public void startCountdown(View example, final Date duration) {
        // A second call while the loop runs does nothing. The flag is set even if the arguments do
        // not match the expected types or there is no session. In that case no loop starts, and
        // later calls are ignored until the flag is cleared.
        if (!running.get()) {
            running.set(true);
            TextView timerTextView = null;

            BkDeviceDate endDate = null;
            if (example instanceof TextView && duration instanceof BkDeviceDate) {
                timerTextView = (TextView) example;
                endDate = (BkDeviceDate) duration;
            }

            final BkContext context = getActivity().getBkContext();
            if (timerTextView != null && context.session != null) {
                // A single Date instance is reused and moved forward with setTime on each tick.
                final Date now = BkDeviceDate.now();
                // Bound to the looper of the thread calling startCountdown.
                final Handler timerHandler = new Handler();
                final BkDeviceDate runDate = endDate;
                final TextView runTextView = timerTextView;
                timerHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A tick after cancel or dismiss does nothing and schedules nothing, which
                        // ends the loop.
                        if (running.get()) {
                            // If the session is gone, the loop stops without resetting the text.
                            if (context.session != null) {
                                now.setTime(TimeUtils.currentTime());
                                // Example: with an end date 3 seconds away, ticks at about 0.05,
                                // 1.05 and 2.05 seconds show the remaining time. The tick at about
                                // 3.05 seconds writes zeros and posts nothing more.
                                if (runDate.after(now)) {
                                    updateCountdown(runDate, runTextView);
                                    timerHandler.postDelayed(this, TimeUnit.SECONDS.toMillis(1));
                                } else {
                                    resetCountdown(runTextView);
                                }
                            }
                        }
                    }
                }, 50L);
            }
        }
    }

    public void clearRunning() {
        running.set(false);
    }

    @Override
    public void show() {
        super.show();
        // Only starts when applyCountdown stored a date, after the window is shown.
        if (countdownDate != null) {
            startCountdown(countdownView, countdownDate);
        }
    }

    private void setClickAction(View view, final TrackableEventDefinition trackableEvent, final BkServerTrackableEventClientInfo.ButtonInfo buttonInfo) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.handleAction(trackableEvent, buttonInfo.link);
                    // handleAction always fires first with the button link; ACKNOWLEDGE then casts the
                    // event to TimedTrackableEvent, so such buttons must only be attached to timed
                    // events.
                    switch (buttonInfo.action) {
                        case ACKNOWLEDGE:
                            listener.acceptServerEvent((TimedTrackableEvent) trackableEvent);
                            break;
                        // Hides the event through the listener; this happens after handleAction
                        // like the other actions.
                        case ACCEPT:
                            listener.hideEvent(trackableEvent);
                    }
                }
                // Checked even without a listener; dismiss also stops the countdown.
                if (buttonInfo.dismissesEvent) {
                    dismiss();
                }
            }
        });
    }

    public static class Builder {

        private final TrackableEventDialog dialog;
        private final FallbackDialog fallbackDialog;
        private final TypefaceManager typefaces;

        public Builder(BkActivity activity) {
            // Read before the try, so a failure here throws out of the constructor instead of
            // producing the fallback.
            typefaces = activity.getBkContext().getTypefaceManager();

            TrackableEventDialog tmp = null;
            FallbackDialog fallback = null;
            try {
                tmp = new TrackableEventDialog(activity);
            } catch (Exception e) {
                AppLogger.logException(getClass().getName(), e);
                fallback = new FallbackDialog();
            }

            dialog = tmp;
            fallbackDialog = fallback;
        }

        /**
         * Appends to a copy of the server list when one is given, so the event's own list stays
         * as the server sent it.
         */
        private List<BkServerTrackableEventClientInfo.ButtonInfo> buildActions(List<BkServerTrackableEventClientInfo.ButtonInfo> buttons, boolean completed) {
            // The new list starts with capacity 3.
            List<BkServerTrackableEventClientInfo.ButtonInfo> result = buttons != null ? new ArrayList<BkServerTrackableEventClientInfo.ButtonInfo>(buttons) : new ArrayList<BkServerTrackableEventClientInfo.ButtonInfo>(3);

            BkContext context = dialog.getActivity().getBkContext();

            // Unfinished events get the server buttons plus a continue button. Completed events
            // get back, at most one rating button, then accept. Example: two server buttons,
            // completed, Facebook account gives 2 + back + facebook + accept = 5 entries.
            // applyButtons shows only the first three.
            if (!completed) {
                result.add(BkServerTrackableEventClientInfo.ButtonInfo.continueButton(context));
            } else {
                result.add(BkServerTrackableEventClientInfo.ButtonInfo.backButton(context));

                BkServerTrackableEventClientInfo.ButtonInfo ratingButton = null;
                if (AccountManager.Type.FACEBOOK.equals(context.accountManager.getAccountType())) {
                    ratingButton = BkServerTrackableEventClientInfo.ButtonInfo.facebookButton(context);
                }
                // The rate button is offered only when no Facebook button was chosen and the
                // rate-app flag for this session id is not set.
                if (ratingButton == null && !wasAcknowledged(context)) {
                    ratingButton = BkServerTrackableEventClientInfo.ButtonInfo.rateButton(context);
                }
                if (ratingButton != null) {
                    result.add(ratingButton);
                }

                result.add(BkServerTrackableEventClientInfo.ButtonInfo.acceptButton(context));
            }

            return result;
        }

        private TimedTrackableEvent asActionable(TrackableEventDefinition trackableEvent) {
            if (trackableEvent instanceof TimedTrackableEvent) {
                TimedTrackableEvent timedTrackableEvent = (TimedTrackableEvent) trackableEvent;
                // A timed event counts only if it has an end date; every other event gives null.
                return timedTrackableEvent.hasEndDate() ? timedTrackableEvent : null;
            }

            return null;
        }

        private int resolveIcon(String drawableName) {
            // The name is converted to snake case before the drawable lookup. Callers treat a
            // result above 0 as found.
            return ResourceLookup.getDrawableId(dialog.getActivity(), Strings.toSnakeCase(drawableName));
        }

        private CharSequence resolveText(String locaKey) {
            return dialog.getActivity().getBkContext().session.translations.getText(locaKey);
        }

        private CharSequence formatText(String locaKey, List<String> args) {
            // Arguments pass as a raw List to match the translations formatText signature.
            return dialog.getActivity().getBkContext().session.translations.formatText(locaKey, (List) args);
        }

        private boolean wasAcknowledged(BkContext context) {
            final String sessionId = context.getSessionId();
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            // The key is the rate-app prefix plus the current session id, so the flag is per
            // session. A missing key reads as false.
            return sp.getBoolean(TrackableEventPresenter.rateAppPrefix + sessionId, false);
        }

        public BkDialog getDialog() {
            return dialog != null ? dialog : fallbackDialog;
        }

        protected void applyHeader(TrackableEventDefinition trackableEvent, boolean completed) {
            TextView headerView = (TextView) dialog.findViewById(R.id.txt_banner_header);
            Context context = dialog.getActivity();

            String headerText = null;
            // Green is the default. Completed events switch to yellow with the congratulation
            // text. Task events use red, info events use blue, and world events keep green. Any
            // other type leaves the header text null on green.
            int headerBackgroundResId = R.drawable.event_header_green;
            if (completed) {
                headerText = context.getString(R.string.congratulation);
                headerBackgroundResId = R.drawable.event_header_yellow;
            } else {
                TrackableEventDefinition.Type type = trackableEvent.getType();
                if (type.equals(TrackableEventDefinition.Type.WORLD_EVENT)) {
                    headerText = context.getString(R.string.event);
                } else if (type.equals(TrackableEventDefinition.Type.TASK_EVENT)) {
                    headerText = context.getString(R.string.quest);
                    headerBackgroundResId = R.drawable.event_header_red;
                } else if (type.equals(TrackableEventDefinition.Type.INFO_EVENT)) {
                    headerText = context.getString(R.string.hint);
                    headerBackgroundResId = R.drawable.event_header_blue;
                }
            }
            headerView.setText(headerText);
            headerView.setBackgroundResource(headerBackgroundResId);
            headerView.setTypeface(typefaces.getTypeface(TypefaceManager.FontType.PRIMARY));
        }

        public Builder bind(TrackableEventDefinition trackableEvent, boolean completed) {
            // Without a dialog nothing is bound. applyCountdown runs here so the countdown target
            // is stored before show is called.
            if (dialog != null) {
                applyHeader(trackableEvent, completed);
                applyTitle(trackableEvent, completed);
                applyCountdown(trackableEvent);
                applyImage(trackableEvent);
                applyDescription(trackableEvent, completed);
                applyRequirements(trackableEvent, completed);
                applyButtons(trackableEvent, completed);
            }
            return this;
        }

        protected void applyButtons(final TrackableEventDefinition trackableEvent, boolean completed) {
            // buildActions appends at least one button to the server list, so the list here is
            // never empty.
            List<BkServerTrackableEventClientInfo.ButtonInfo> buttons = buildActions(trackableEvent.getClientInfo().buttons, completed);

            final TextView leftView = (TextView) dialog.findViewById(R.id.txt_left_button);
            final TextView centerView = (TextView) dialog.findViewById(R.id.txt_center_button);
            final TextView rightView = (TextView) dialog.findViewById(R.id.txt_right_button);

            int buttonIcon;
            if (buttons != null && !buttons.isEmpty()) {
                // One button goes in the centre with its icon on top. Two buttons use left and
                // right. Three or more fill left, centre and right from the first three entries,
                // and the rest are ignored.
                if (buttons.size() == 1) {
                    leftView.setVisibility(View.GONE);
                    rightView.setVisibility(View.GONE);
                    centerView.setText(resolveText(buttons.get(0).text));
                    dialog.setClickAction(centerView, trackableEvent, buttons.get(0));
                    buttonIcon = resolveIcon(buttons.get(0).iconKey);
                    centerView.setCompoundDrawablesWithIntrinsicBounds(0, buttonIcon, 0, 0);
                } else if (buttons.size() == 2) {
                    centerView.setVisibility(View.GONE);

                    leftView.setText(resolveText(buttons.get(0).text));
                    dialog.setClickAction(leftView, trackableEvent, buttons.get(0));
                    buttonIcon = resolveIcon(buttons.get(0).iconKey);
                    leftView.setCompoundDrawablesWithIntrinsicBounds(0, buttonIcon, 0, 0);

                    rightView.setText(resolveText(buttons.get(1).text));
                    dialog.setClickAction(rightView, trackableEvent, buttons.get(1));
                    buttonIcon = resolveIcon(buttons.get(1).iconKey);
                    rightView.setCompoundDrawablesWithIntrinsicBounds(0, buttonIcon, 0, 0);
                } else {
                    leftView.setText(resolveText(buttons.get(0).text));
                    dialog.setClickAction(leftView, trackableEvent, buttons.get(0));
                    buttonIcon = resolveIcon(buttons.get(0).iconKey);
                    leftView.setCompoundDrawablesWithIntrinsicBounds(0, buttonIcon, 0, 0);

                    centerView.setText(resolveText(buttons.get(1).text));
                    dialog.setClickAction(centerView, trackableEvent, buttons.get(1));
                    buttonIcon = resolveIcon(buttons.get(1).iconKey);
                    centerView.setCompoundDrawablesWithIntrinsicBounds(0, buttonIcon, 0, 0);

                    rightView.setText(resolveText(buttons.get(2).text));
                    dialog.setClickAction(rightView, trackableEvent, buttons.get(2));
                    buttonIcon = resolveIcon(buttons.get(2).iconKey);
                    rightView.setCompoundDrawablesWithIntrinsicBounds(0, buttonIcon, 0, 0);
                }

                Typeface typeface = typefaces.getTypeface(TypefaceManager.FontType.SECONDARY);
                leftView.setTypeface(typeface);
                centerView.setTypeface(typeface);
                rightView.setTypeface(typeface);
            } else {
                leftView.setVisibility(View.GONE);
                centerView.setVisibility(View.GONE);
                rightView.setVisibility(View.GONE);

                dialog.setCancelable(true);
            }
        }

        protected void applyCountdown(TrackableEventDefinition trackableEvent) {
            final TextView countdownView = (TextView) dialog.findViewById(R.id.txt_countdown);

            TimedTrackableEvent timedEvent = asActionable(trackableEvent);
            // A timed event that has an end date hides the countdown.
            boolean shouldHide = timedEvent != null;
            BkDeviceDate countdown = trackableEvent.getEndDate();
            // Timed events count down to their deadline; others count down to their end date. A
            // null target hides the view.
            if (trackableEvent instanceof TimedTrackableEvent) {
                countdown = ((TimedTrackableEvent) trackableEvent).getDeadline();
            }

            if (shouldHide || countdown == null) {
                countdownView.setVisibility(View.GONE);
            } else {
                // Stored for show to start the loop; the placeholder dashes remain until the first
                // tick about 50 ms later.
                dialog.storeCountdown(countdown, countdownView);
                countdownView.setText(" -- : -- : --");
                countdownView.setVisibility(View.VISIBLE);
                Typeface typeface = typefaces.getTypeface(TypefaceManager.FontType.SECONDARY);
                countdownView.setTypeface(typeface);
            }
        }

        protected void applyDescription(TrackableEventDefinition trackableEvent, boolean completed) {
            TextView descriptionView = (TextView) dialog.findViewById(R.id.txt_description);
            // A completed event swaps the description for the completed-event image. Otherwise the
            // text is made scrollable inside its view.
            if (completed) {
                descriptionView.setVisibility(View.GONE);
                dialog.findViewById(R.id.img_completed_event).setVisibility(View.VISIBLE);
            } else {
                descriptionView.setMovementMethod(new ScrollingMovementMethod());
                descriptionView.setText(formatText(trackableEvent.getClientInfo().descriptionLocKey, trackableEvent.getClientInfo().descriptionLocArgs));
                Typeface typeface = typefaces.getTypeface(TypefaceManager.FontType.SECONDARY);
                descriptionView.setTypeface(typeface);
            }
        }

        protected void applyImage(TrackableEventDefinition trackableEvent) {
            int imageResId = 0;
            // Without an image key the id stays 0 and the image view is hidden. A missing view is
            // skipped.
            if (trackableEvent.getClientInfo().imageKey != null) {
                imageResId = resolveIcon(trackableEvent.getClientInfo().imageKey);
            }

            final ImageView imageView = (ImageView) dialog.findViewById(R.id.img_detail);
            if (imageView != null) {
                if (imageResId > 0) {
                    imageView.setImageResource(imageResId);
                } else {
                    imageView.setVisibility(View.GONE);
                }
            }
        }

        protected void applyRequirements(TrackableEventDefinition trackableEvent, boolean completed) {
            BkActivity activity = dialog.getActivity();
            BkContext context = activity.getBkContext();

            int requirementImageResource = 0;
            // The requirement block needs an image key, a non-empty requirement list and a
            // resolved icon. Only the value of the first requirement is shown.
            if (trackableEvent.getClientInfo().requirementImageKey != null && !trackableEvent.getRequirements().isEmpty()) {
                requirementImageResource = resolveIcon(trackableEvent.getClientInfo().requirementImageKey);
            }

            if (requirementImageResource > 0) {
                TextView requirement1TitleText = (TextView) dialog.findViewById(R.id.txt_req_title_1);
                requirement1TitleText.setText(context.getString(completed ? R.string.sum : R.string.requires));
                Typeface typeface = typefaces.getTypeface(TypefaceManager.FontType.SECONDARY);
                requirement1TitleText.setTypeface(typeface);

                TextView requirement1Text = (TextView) dialog.findViewById(R.id.txt_req_1);
                requirement1Text.setText(String.valueOf(((Requirement) trackableEvent.getRequirements().get(0)).value));
                typeface = typefaces.getTypeface(TypefaceManager.FontType.CONTINUOUS);
                requirement1Text.setTypeface(typeface);

                ImageView requirementImageView = (ImageView) dialog.findViewById(R.id.txt_req_1_image_view);
                requirementImageView.setImageResource(requirementImageResource);
            } else {
                dialog.findViewById(R.id.layout_requirements).setVisibility(View.GONE);
            }

            // Rewards depend on the session's player, so a session must exist here.
            final List<TrackableEventDefinition.Reward> rewards = trackableEvent.getRewards(context.session.player, context);
            if (rewards != null) {
                TextView reward2TitleText = (TextView) dialog.findViewById(R.id.txt_req_title_2);
                reward2TitleText.setText(completed ? R.string.profit : R.string.reward);
                Typeface typeface = typefaces.getTypeface(TypefaceManager.FontType.SECONDARY);
                reward2TitleText.setTypeface(typeface);

                LinearLayout rewardLayout = (LinearLayout) dialog.findViewById(R.id.layout_rewards_list);
                // A single layout-params object is shared by every reward view.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // A 5 dp left margin converted to pixels. For example, at density 2.0 the margin
                // is 10 px.
                int intDPs = (int) (5 * context.getResources().getDisplayMetrics().density);
                params.setMargins(intDPs, 0, 0, 0);
                for (TrackableEventDefinition.Reward reward : rewards) {
                    TextView resourceValue = new TextView(activity);
                    resourceValue.setTextAppearance(activity, R.style.event_text);

                    resourceValue.setText(String.valueOf(reward.amount));
                    // Adding these two gravity constants gives the same value as OR here, because
                    // they occupy separate bits.
                    resourceValue.setGravity(Gravity.CENTER_HORIZONTAL + Gravity.BOTTOM);

                    resourceValue.setLayoutParams(params);
                    resourceValue.setCompoundDrawablesWithIntrinsicBounds(0, reward.iconResId, 0, 0);

                    typeface = typefaces.getTypeface(TypefaceManager.FontType.CONTINUOUS);
                    resourceValue.setTypeface(typeface);
                    rewardLayout.addView(resourceValue);
                }

                // Counts every child of the rewards list, including any already in the layout.
                // Above three children, the rewards block gets width 0 and weight 2 so it takes
                // more room in its row.
                if (rewardLayout.getChildCount() > 3) {
                    LinearLayout rewards4Layout = (LinearLayout) dialog.findViewById(R.id.layout_rewards);
                    rewards4Layout.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 2));
                }
            } else {
                dialog.findViewById(R.id.layout_rewards).setVisibility(View.GONE);
            }

            // Shows the total reward over all repetitions from the first reward. For example, an
            // amount of 50 with 4 repetitions shows 200.
            if (trackableEvent.getMaxRepetitions() > 1 && rewards != null) {
                TrackableEventDefinition.Reward reward = rewards.get(0);
                TextView maxCounter = (TextView) dialog.findViewById(R.id.txt_req_3);
                maxCounter.setCompoundDrawablesWithIntrinsicBounds(0, reward.iconResId, 0, 0);
                maxCounter.setText(String.valueOf(reward.amount * trackableEvent.getMaxRepetitions()));
                Typeface typeface = typefaces.getTypeface(TypefaceManager.FontType.SECONDARY);
                maxCounter.setTypeface(typeface);
            } else {
                dialog.findViewById(R.id.layout_max_reward).setVisibility(View.GONE);
            }
        }

        protected void applyTitle(TrackableEventDefinition trackableEvent, boolean completed) {
            final TextView titleView = (TextView) dialog.findViewById(R.id.txt_title);

            final CharSequence titleText;
            // Completed events use the success title key and arguments; others use the normal
            // title key and arguments.
            if (completed) {
                titleText = formatText(trackableEvent.getClientInfo().successTitleLocKey, trackableEvent.getClientInfo().successTitleLocArgs);
            } else {
                titleText = formatText(trackableEvent.getClientInfo().titleLocKey, trackableEvent.getClientInfo().titleLocArgs);
            }
            titleView.setText(titleText);

            Typeface typeface = typefaces.getTypeface(TypefaceManager.FontType.SECONDARY);
            titleView.setTypeface(typeface);
        }

        public Builder setListener(Listener listener) {
            if (dialog != null) {
                dialog.listener = listener;
            }
            return this;
        }
    }

    /**
     * Receives button clicks from setClickAction. handleAction comes first with the button link,
     * followed by acceptServerEvent for ACKNOWLEDGE or hideEvent for ACCEPT.
     */
    public interface Listener {
        void acceptServerEvent(TimedTrackableEvent trackableEvent);

        void hideEvent(TrackableEventDefinition trackableEvent);

        void handleAction(TrackableEventDefinition trackableEvent, String url);
    }

    /**
     * Private, so instances come only from the Builder. The dialog starts non-cancelable, and
     * applyButtons sets it cancelable only when there are no buttons.
     */
    private TrackableEventDialog(BkActivity activity) {
        super(activity, R.style.dialog);
        setContentView(R.layout.dialog_event);
        setCancelable(false);
        running = new AtomicBoolean(false);
    }
}
