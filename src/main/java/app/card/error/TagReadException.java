/*
 * Card exception for tag read failures, carrying a TagReadReason and optionally the throwable that
 * caused it, which is passed up as the exception's standard cause.
 */
package app.card.error;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.Immutable;

@Immutable
public class TagReadException extends CardException {
  public TagReadException(@Nonnull TagReadReason reason) {
    super(reason);
  }

  public TagReadException(@Nonnull TagReadReason reason, @Nonnull Throwable throwable) {
    super(reason, throwable);

  }

  public enum TagReadReason {
    TAG_LOST_EXCEPTION,
    IO_EXCEPTION,
    TRAVELCARD_PARSE_EXCEPTION,
  }
}
