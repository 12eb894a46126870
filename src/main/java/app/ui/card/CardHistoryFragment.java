/*
 * Shows the scanned card's event groups as a list on the history tab. onCreateView inflates the
 * layout and calls updateFragmentContent, which takes the event groups from the hosting
 * ResultActivity's scan result and hands them, with the card, to an EventGroupAdapter.
 * onViewCreated then removes the list dividers, because each row draws its own event dividers.
 */
package app.ui.card;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.ListFragment;

import app.travelcard.CardData;
import app.travelcard.event.EventGroup;

import com.elvavel.rejsekort.scanner.result.ResultActivity;
import com.elvavel.rejsekortscanner.R;

import java.util.List;

/**
 * Fragment for the card result page containing the eventgroup list.
 */
public class CardHistoryFragment extends ListFragment {

    public static final int DEFAULT_VALUE = 0;

    /**
     * A public no-argument constructor is needed for framework recreation; it only logs.
     */
    public CardHistoryFragment() {
        Log.v("Lifecycle", "CardHistoryFragment created");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.v("Lifecycle", "CardStatusFragment.onCreate(" + savedInstanceState + ")");
        super.onCreate(savedInstanceState);
    }

    /**
     * getListView needs the fragment's view to exist, so the divider is removed here and not in
     * onCreateView.
     */
    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // No dividers between the list items
        getListView().setDivider(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        Log.v("Lifecycle", "CardHistoryFragment.onCreateView(" + savedInstanceState + ")");
        View view = inflater.inflate(R.layout.fragment_card_history, parent, false);
        // The adapter is set before the view is returned; ListFragment keeps it and attaches it to
        // its list once the view is created.
        updateFragmentContent();
        return view;
    }

    public void updateFragmentContent() {

        Log.d("CardHistoryFragment", "updateFragmentContent() called");

        ResultActivity activity = (ResultActivity) getActivity();
        CardData card = activity.scanResult.travelcard;
        final List<EventGroup> eventGroups = card.eventGroups;

        // The full, unordered list is passed on, and EventGroupAdapter.getView reverses and
        // filters it.
        setListAdapter(new EventGroupAdapter(getActivity(), card, eventGroups));
    }

}
