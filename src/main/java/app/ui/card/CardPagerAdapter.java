/*
 * Supplies the three tabs of the card result screen, in the order status, history and details.
 * getItem builds a new fragment for a position, and getPageTitle loads the matching title through
 * the CardPage host, which must also be a Context. Positions other than 0 and 1 fall through to
 * the details page in both methods.
 */
package app.ui.card;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.elvavel.rejsekortscanner.R;

import java.util.Objects;

/**
 * Page adapter for the card result pages.
 */
public class CardPagerAdapter extends FragmentPagerAdapter {

    public final CardPage cardPage;

    public CardPagerAdapter(FragmentManager fm, CardPage cardPage) {
        super(fm);
        this.cardPage = cardPage;
    }

    @Override
    public int getCount() {
        // Checking the host here makes a missing CardPage fail as soon as the pager asks for its
        // size, not later in getPageTitle.
        Objects.requireNonNull(cardPage);
        return 3;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            // The status page gets an arguments bundle with showStatusAnimation set to true.
            // CardStatusFragment.onCreate reads that bundle and would throw if it were absent.
            case 0:
                Fragment status = new CardStatusFragment();
                Bundle arguments = new Bundle();
                arguments.putBoolean("showStatusAnimation", true);
                status.setArguments(arguments);
                return status;
            case 1:
                return new CardHistoryFragment();
            // Every position other than 0 or 1 yields the details page, matching the tab_details
            // fallback in getPageTitle.
            default:
                return new CardDetailsFragment();
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The pages' host, the result screen, is the Context the titles come from.
        Context context = (Context) cardPage;
        return context.getString(position == 0 ? R.string.tab_status : position == 1 ? R.string.tab_history : R.string.tab_details);
    }
}
