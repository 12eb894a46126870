/*
 * Renders each event group of a card as one list row with a title, the group's events and its
 * total cost. getView reads positions in reverse, so the newest group comes first. It inflates a
 * fresh row and one sub-row per event, and looks up stop names in TopologyDatabase. An event's
 * amount depends on its type and on whether it is the group's check-in or check-out. The card is
 * kept for the purse's auto-load amount shown on recharge-change rows.
 */
package app.ui.card;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.card.TopologyDatabase;
import app.card.fare.model.FarePoint;
import app.card.fare.model.PackedLocation;
import app.core.AppServices;
import app.travelcard.CardData;
import app.travelcard.event.CardEvent;
import app.travelcard.event.EventGroup;
import app.travelcard.event.EventType;
import app.travelcard.event.JourneyState;
import app.travelcard.util.TravelcardFormat;

import com.elvavel.rejsekortscanner.R;

import java.util.List;

public class EventGroupAdapter extends ArrayAdapter<EventGroup> {
    /**
     * Obtained from the application context instead of the context passed in; it is shared by
     * every row this adapter renders.
     */
    public final TopologyDatabase locationLookup;
    public final CardData card;

    public EventGroupAdapter(Context context, CardData card, List<EventGroup> eventGroups) {
        super(context, R.layout.eventgroup_listview_item, eventGroups);
        locationLookup = TopologyDatabase.getInstance(context.getApplicationContext());
        this.card = card;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new view is inflated every time, the given convertView is never reused
        convertView = LayoutInflater.from(getContext()).inflate(R.layout.eventgroup_listview_item, parent, false);
        Log.v("Rendering", "Rendering eventGoup " + position + " out of " + getCount() + " items");
        // An empty adapter still returns a valid view, just hidden.
        if (getCount() == 0) {
            convertView.setVisibility(View.GONE);
            return convertView;
        }

        // Positions are mirrored. With 5 groups, position 0 shows item 4 and position 4 shows item
        // 0.
        EventGroup eventGroup = getItem(getCount() - position - 1);
        // The last row shows the first group in the list, and that row is hidden when the group is
        // paired.
        if ((getCount() - 1) == position && eventGroup.isPaired()) {
            Log.d("Rendering", "Hiding first eventGroup");
            convertView.setVisibility(View.GONE);
            return convertView;
        }

        TextView eventGroupTitle = convertView.findViewById(R.id.eventGroupTitle);
        TextView eventGroupCost = convertView.findViewById(R.id.eventGroupCost);
        LinearLayout eventListContainer = convertView.findViewById(R.id.eventListContainer);
        RelativeLayout incompleteWarning = convertView.findViewById(R.id.incomplete_warning);

        // Fill data
        StringBuilder stateTitle = new StringBuilder(40);
        // The title date comes from the group's first event, so every displayed group needs at
        // least one event.
        stateTitle.append(TravelcardFormat.formatDate(eventGroup.getEvents().get(0).dateTime));
        stateTitle.append(' ');
        stateTitle.append(AppServices.enumString(getContext(), "travelcard_eventgroup_", eventGroup.getState()));
        eventGroupTitle.setText(stateTitle.toString());


        List<CardEvent> events = eventGroup.getEvents();

        for (int k = 0; k < events.size(); k++) {
            CardEvent event = events.get(k);
            // Inflated without a parent, so it is only attached when added to eventListContainer
            // below.
            View eventItem = LayoutInflater.from(getContext()).inflate(R.layout.list_item_event, null);
            ImageView eventImage = eventItem.findViewById(R.id.eventImage);
            TextView eventDescription = eventItem.findViewById(R.id.eventDescription);
            TextView eventAmount = eventItem.findViewById(R.id.eventAmount);

            Context context = getContext();
            EventType type = events.get(k).type;
            // The icon is resolved by name. For example, type CHECKIN looks up the drawable
            // "event_type_checkin" in the app package.
            eventImage.setImageResource(context.getResources().getIdentifier("event_type_" + type.name().toLowerCase(), "drawable", context.getPackageName()));

            StringBuilder eventText = new StringBuilder();
            eventText.append(TravelcardFormat.formatTime(event.dateTime));
            eventText.append(' ');
            eventText.append(AppServices.enumString(getContext(), "travelcard_event_", event.type));
            eventText.append(' ');

            FarePoint farePoint = locationLookup.getFarePoint(PackedLocation.extractHigh(events.get(k).pointId), PackedLocation.extractLow(events.get(k).pointId));
            // An unknown point or a point without a name leaves the place out, but the trailing
            // space is still appended.
            if (farePoint != null && farePoint.name != null)
                eventText.append(farePoint.name);

            eventText.append(' ');
            eventDescription.setText(eventText.toString());

            // Types not listed leave the amount empty; since each row is freshly inflated, no
            // earlier value remains.
            switch (event.type) {
            case RECHARGE_CHANGE:
                // Load
                eventAmount.setText(TravelcardFormat.formatAmount(card.getPurse().staticTcpu.getAutoLoadAmount(), false));
                break;
            case CHECKOUT:
                // Checkout
                if (event.equals(eventGroup.getCheckOut())) {

                    // Null journey: display the check-in charge
                    if (eventGroup.isNullJourney()) {
                        final int charge = eventGroup.getCheckIn().charge;
                        eventAmount.setText(TravelcardFormat.formatAmount(charge, true));

                    } else if (eventGroup.isPaired()) {
                        final int charge = eventGroup.getCheckIn().charge - eventGroup.getCheckOut().charge;
                        eventAmount.setText(TravelcardFormat.formatAmount(charge, true));
                    }
                }
                break;
            case CHECKIN:
                // Check-in
                if (event.equals(eventGroup.getCheckIn())) {
                    // Only the group's own check-in shows an amount, its charge negated as for
                    // recharges.
                    eventAmount.setText(TravelcardFormat.formatAmount(-event.charge, true));
                }
                break;
            case RECHARGE_AUTO:
            case RECHARGE_MANUAL:
                eventAmount.setText(TravelcardFormat.formatAmount(-event.charge, true));
                break;
            }

            eventListContainer.addView(eventItem);

            // Add divider
            if (k != (eventGroup.getEventCount() - 1)) {
                eventListContainer.addView(LayoutInflater.from(getContext()).inflate(R.layout.event_divider_view, parent, false));
            }
        }

        // Administrative groups leave the cost empty, and all other groups show the negated group
        // charge.
        if (!eventGroup.getState().equals(JourneyState.ADMINISTRATIVE))
            eventGroupCost.setText(TravelcardFormat.formatAmount(-eventGroup.getCharge(), false));

        // The warning is shown only for incomplete journeys and hidden for every other state.
        if (eventGroup.getState().equals(JourneyState.JOURNEY_INCOMPLETE))
            incompleteWarning.setVisibility(View.VISIBLE);
        else
            incompleteWarning.setVisibility(View.GONE);

        return convertView;
    }
}
