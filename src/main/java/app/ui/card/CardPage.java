/*
 * Marker interface with no members; CardPagerAdapter casts its implementer to Context to load page
 * titles.
 */
package app.ui.card;

public interface CardPage {
}
