/*
 * Shows the current journey state and purse balance of a scanned card on the status tab.
 * updateFragmentContent reads the ReadResult from the hosting ResultActivity and picks one icon
 * and text: blocked when suspended, a checked-in warning once the transit time is exceeded,
 * checked in with place and time, or checked out with the latest checkout if one exists. Stop and
 * operator names come from TopologyDatabase, and the inserted values are made bold with spans. The
 * showStatusAnimation flag is carried across recreation through both the arguments bundle and the
 * saved instance state. The remaining lifecycle overrides only log and delegate.
 */
package app.ui.card;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.card.ReadResult;
import app.card.TopologyDatabase;
import app.card.fare.model.PackedLocation;
import app.travelcard.CardData;
import app.travelcard.CardStatus;
import app.travelcard.event.CardEvent;
import app.travelcard.event.EventType;
import app.travelcard.util.TravelcardFormat;

import com.elvavel.rejsekort.scanner.result.ResultActivity;
import com.elvavel.rejsekortscanner.R;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Fragment for the card result page containing the journey status and card balance.
 */
public class CardStatusFragment extends Fragment {

    public static final int DEFAULT_VALUE = 0;

    /**
     * Bound in onCreateView and written only by updateFragmentContent, which therefore needs the
     * view to exist.
     */
    public TextView balanceView;
    public TextView statusView;
    public ImageView statusIconView;
    /**
     * Starts as true, is overwritten from the arguments in onCreate, and is overwritten again from
     * saved state in onActivityCreated when that state exists.
     */
    public boolean showStatusAnimation = true;

    public CardStatusFragment() {
        Log.v("Lifecycle", "CardStatusFragment created");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // getArguments must be non-null here, as CardPagerAdapter ensures; a missing key reads as
        // false.
        showStatusAnimation = getArguments().getBoolean("showStatusAnimation");
        Log.v("Lifecycle", "CardStatusFragment.onCreate(" + savedInstanceState + ")");
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.v("Lifecycle", "CardStatusFragment.onCreateView(" + savedInstanceState + ")");
        View view =  inflater.inflate(R.layout.fragment_card_status, container, false);
        statusIconView = view.findViewById(R.id.status_icon);
        balanceView = view.findViewById(R.id.card_balance);
        statusView = view.findViewById(R.id.card_status);

        updateFragmentContent();

        return view;

    }

    /**
     * Every branch sets both the icon and the status text, and the balance is then set separately.
     * The card must come from a ResultActivity host whose scanResult is set.
     */
    public void updateFragmentContent() {

        Log.d("CardStatusFragment", "updateFragmentContent() called");

        ResultActivity activity = (ResultActivity) getActivity();
        ReadResult result = activity.scanResult;
        CardData card = result.travelcard;

        // Style the status text with bold variables when possible
        CharSequence statusText;

        // Blocked
        if (card.details.cardStatus.equals(CardStatus.SUSPENDED)) {
            statusIconView.setImageResource(R.drawable.suspendedwithcard);
            statusText = getString(R.string.card_status_blocked);
            statusView.setText(statusText);
        }
        else {

            // Checked in
            if (card.isCheckedIn()) {

                // Warning: Too long time passed
                if (card.isTransitTimeExceeded()) {
                    // Elapsed time runs from the first event of the latest event group to now, and
                    // integer division truncates each unit. For example, 130 minutes gives 2 hours
                    // and 0 days, shown as hours 2 and minutes 10, while 1510 minutes gives 25
                    // hours and 1 day.
                    Date newestCheckIn = card.getLatestEventGroup().getEvents().get(0).dateTime;
                    long violationDurationMins = (Calendar.getInstance().getTimeInMillis() - newestCheckIn.getTime()) / 1000 / 60;

                    long violationDurationHours = violationDurationMins / 60;
                    long violationDurationDays = violationDurationHours / 24;

                    // Hours
                    String timePassed;
                    // Under one day the text shows hours and minutes, exactly one day uses the
                    // singular day string, and two or more days show only the day count.
                    if (violationDurationDays == 0)
                        timePassed = getString(R.string.duration_plural_hours, violationDurationHours, violationDurationMins % 60);

                    // Days
                    else if (violationDurationDays == 1)
                        timePassed = getString(R.string.duration_singular_day);
                    else
                        timePassed = getString(R.string.duration_plural_days, violationDurationDays);

                    statusView.setText(getString(R.string.card_status_checked_in_transit_time_exceeded, timePassed));
                    statusIconView.setImageResource(R.drawable.sticker_ci_warning);
                }

                // OK
                else {

                    statusIconView.setImageResource(R.drawable.sticker_ci);

                    TopologyDatabase locationLookup;
                    CardEvent checkIn = card.getLatestEventGroup().getCheckIn();
                    locationLookup = TopologyDatabase.getInstance(getContext());
                    // pointId packs two parts, which PackedLocation splits to select the fare
                    // point. The name is read directly, so the lookup must return a fare point and
                    // an operator for this event.
                    String locationName = locationLookup.getFarePoint(PackedLocation.extractHigh(checkIn.pointId), PackedLocation.extractLow(checkIn.pointId)).name;
                    String aidName = locationLookup.getOperator(checkIn.aid).name;
                    String date = TravelcardFormat.formatDate(checkIn.dateTime);
                    String time = TravelcardFormat.formatTime(checkIn.dateTime);

                    // The format receives its arguments in the order location, date, operator,
                    // time; the string resource decides where each one appears.
                    String text = getString(R.string.card_status_checked_in_location_date, locationName, date, aidName, time);

                    // Each bold range starts at the first occurrence of its value in the formatted
                    // text and spans that value's length.
                    int start1 = text.indexOf(aidName);
                    int start2 = text.indexOf(locationName);
                    int start3 = text.indexOf(date);
                    int start4 = text.indexOf(time);

                    statusText = new SpannableString(text);
                    ((SpannableString) statusText).setSpan(new StyleSpan(Typeface.BOLD), start1, start1 + aidName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ((SpannableString) statusText).setSpan(new StyleSpan(Typeface.BOLD), start2, start2 + locationName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ((SpannableString) statusText).setSpan(new StyleSpan(Typeface.BOLD), start3, start3 + date.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ((SpannableString) statusText).setSpan(new StyleSpan(Typeface.BOLD), start4, start4 + time.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    statusView.setText(statusText);
                }
            }

            // Not checked in - but maybe we have a checkout in the history?
            else {

                // Find the most recent checkout
                CardEvent latestCheckout = null;
                // The scan runs from the end of card.events backwards and stops at the first
                // CHECKOUT it meets, which is the one nearest the end of the list.
                List<CardEvent> history = card.events;
                statusIconView.setImageResource(R.drawable.sticker_co);

                int index = history.size();

                CardEvent event;

                // Pre-decrement makes the first index size minus one. With an empty history the
                // body never runs and latestCheckout stays null.
                while ((--index >= 0) && (latestCheckout == null)) {
                    event = history.get(index);
                    if (event.type.equals(EventType.CHECKOUT))
                        latestCheckout = event;
                }

                // With no checkout anywhere in the history, only the plain checked-out text is
                // shown, without bold parts.
                if (latestCheckout == null)
                    statusText = new SpannableString(getString(R.string.card_status_checked_out));
                else {
                    TopologyDatabase locationLookup;
                    locationLookup = TopologyDatabase.getInstance(getContext());
                    String locationName = locationLookup.getFarePoint(PackedLocation.extractHigh(latestCheckout.pointId), PackedLocation.extractLow(latestCheckout.pointId)).name;
                    String aidName = locationLookup.getOperator(latestCheckout.aid).name;
                    String date = TravelcardFormat.formatDate(latestCheckout.dateTime);
                    String time = TravelcardFormat.formatTime(latestCheckout.dateTime);

                    String text = getString(R.string.card_status_checked_out_location_date, locationName, date, aidName, time);

                    int start1 = text.indexOf(aidName);
                    int start2 = text.indexOf(locationName);
                    int start3 = text.indexOf(date);
                    int start4 = text.indexOf(time);

                    statusText = new SpannableString(text);
                    ((SpannableString) statusText).setSpan(new StyleSpan(Typeface.BOLD), start1, start1 + aidName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ((SpannableString) statusText).setSpan(new StyleSpan(Typeface.BOLD), start2, start2 + locationName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ((SpannableString) statusText).setSpan(new StyleSpan(Typeface.BOLD), start3, start3 + date.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ((SpannableString) statusText).setSpan(new StyleSpan(Typeface.BOLD), start4, start4 + time.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                // Both checkout branches end here, so either statusText is set before this line.
                statusView.setText(statusText);
            }
        }

        // Display card balance (only if purse state active)
        if (card.isPurseActive()) {

            String balanceText = getString(R.string.card_balance, TravelcardFormat.formatAmount(card.getPurse().dynamicTcpu.getPurseValue(), false));
            // The bold span runs from the start up to the first space, so the card_balance text
            // must contain a space after the amount. For example, in "100,00 kr" only "100,00" is
            // bold.
            int cursor = balanceText.indexOf(' ');
            SpannableString styledBalance = new SpannableString(balanceText);
            styledBalance.setSpan(new StyleSpan(Typeface.BOLD), 0, cursor, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            balanceView.setText(styledBalance);
        }
        else {
            // The empty text clears any balance left from an earlier update.
            balanceView.setText(new SpannableString(""));
        }
    }

    @Override
    public void onStart() {
        Log.v("Lifecycle", "CardStatusFragment.onStart()");
        super.onStart();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.v("Lifecycle", "CardStatusFragment.onActivityCreated(" + savedInstanceState + ")");
        super.onActivityCreated(savedInstanceState);
        // savedInstanceState is null on first creation, so the value read from the arguments in
        // onCreate then stays.
        if (savedInstanceState != null) {
            showStatusAnimation = savedInstanceState.getBoolean("showStatusAnimation");
            Log.d("CardStatusFragment", "Restoring showStatusAnimation: " + showStatusAnimation);
        }
    }

    @Override
    public void onResume() {
        Log.v("Lifecycle", "CardStatusFragment.onResume()");
        super.onResume();
    }

    @Override
    public void onAttach(Context context) {
        Log.v("Lifecycle", "CardStatusFragment.onAttach()");
        super.onAttach(context);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        Log.v("Lifecycle", "CardStatusFragment.onViewStateRestored(" + savedInstanceState + ")");
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onPause() {
        Log.v("Lifecycle", "CardStatusFragment.onPause()");
        // The flag is written back into the arguments bundle so that a fragment recreated from its
        // arguments starts with the current value rather than the original true.
        getArguments().putBoolean("showStatusAnimation", showStatusAnimation);
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.v("Lifecycle", "CardStatusFragment.onSaveInstanceState(" + outState + ")");
        Log.d("CardStatusFragment", "Saving showStatusAnimation: " + showStatusAnimation);
        // Read back in onActivityCreated, where it takes precedence over the arguments value.
        outState.putBoolean("showStatusAnimation", showStatusAnimation);
    }

    @Override
    public void onDestroyView() {
        Log.v("Lifecycle", "CardStatusFragment.onDestroyView()");
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        Log.v("Lifecycle", "CardStatusFragment.onDestroy()");
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        Log.v("Lifecycle", "CardStatusFragment.onDetach()");
        super.onDetach();
    }

}
