package app.travelcard.purse;

/** Allows us to handle TCPU v4 and v6 in a similar way. */
public interface StaticTcpu {
  /**
   * Both versions expose these two amounts; other fields are read from the concrete class.
   */
  int getAutoLoadAmount();

  int getMinimumAmount();
}
