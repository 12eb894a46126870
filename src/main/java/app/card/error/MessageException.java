/*
 * Abstract base for checked exceptions identified by message text instead of an enum reason, with
 * or without a wrapped cause.
 */
package app.card.error;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.Immutable;

/** Exception that carries a message. */
@Immutable
public abstract class MessageException extends Exception {
  public MessageException(@Nonnull String message) {
    super(message);
  }

  public MessageException(@Nonnull String message, Throwable throwable) {
    super(message, throwable);
  }
}
