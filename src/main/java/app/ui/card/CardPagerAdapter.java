package app.ui.card;

import b.k.a.j;
import b.k.a.q;

import java.util.Objects;

/**
 * Page adapter for the card result pages.
 */
public class CardPagerAdapter extends q {

    public final CardPage cardPage;

    public CardPagerAdapter(j fm, CardPage cardPage) {
        super(fm);
        this.cardPage = cardPage;
    }

    @Override
    public int c() {
        // A null cardPage throws NullPointerException here, not in the constructor. Otherwise this
        // always returns 3.
        Objects.requireNonNull(cardPage);
        return 3;
    }
}
