package app.travelcard;

import java.io.Serializable;

/**
 * TravelcardInfo decodes this by ordinal from 2 bits, so these four must keep their order.
 */
public enum CardType implements Serializable {
    /**
     * Anonymous smart card
     */
    ANONYMOUS,

    /**
     * Access Control Card
     */
    ACCESS_CONTROL_CARD,

    /**
     * Personalized card
     */
    PERSONALIZED_CARD,

    /**
     * Strictly personalized card
     */
    STRICTLY_PERSONALIZED_CARD
}
