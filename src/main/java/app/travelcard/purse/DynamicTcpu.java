package app.travelcard.purse;

import app.travelcard.CardStatus;
import app.travelcard.EnablementStatus;

/** Allows us to handle TCPU v4 and v6 in a similar way. */
public interface DynamicTcpu {
  /**
   * Implementations compare by class, so a v4 record never equals a v6.
   */
  CardStatus getStatus();

  int getTransactionNo();

  int getPurseValue();

  EnablementStatus getAutoLoadStatus();
}
