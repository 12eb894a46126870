/*
 * Base for checked exceptions that classify a failure by an enum reason, kept in a public final
 * field, optionally wrapping the underlying cause.
 */
package app.card.error;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.Immutable;

/** Exception that carries an enum reason. */
@Immutable
public abstract class CardException extends Exception {
  public final Enum reason;

  public CardException(@Nonnull Enum reason) {
    this.reason = reason;
  }

  public CardException(@Nonnull Enum reason, @Nonnull Throwable throwable) {
    super(throwable);

    this.reason = reason;
  }
}
