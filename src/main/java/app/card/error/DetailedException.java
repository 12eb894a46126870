/*
 * Concrete checked exception carrying a caller-supplied message and an optional cause;
 * TravelcardPurse throws it when a TCPU record version has no decoder.
 */
package app.card.error;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.Immutable;

/** Exception with a custom message. */
@Immutable
public class DetailedException extends MessageException {
  public DetailedException(@Nonnull String message) {
    super(message);
  }

  public DetailedException(@Nonnull String message, @Nonnull Throwable throwable) {
    super(message, throwable);
  }
}
