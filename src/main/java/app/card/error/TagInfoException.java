/*
 * Card exception restricted to TagInfoReason values; unlike TagReadException, it has no
 * constructor that takes a cause.
 */
package app.card.error;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.Immutable;

@Immutable
public class TagInfoException extends CardException {
  public TagInfoException(@Nonnull TagInfoReason reason) {
    super(reason);
  }

  public enum TagInfoReason {
    INTENT_MISSING_EXTRA_TAG,
    MFC_TECH_UNSUPPORTED,
    SERVICE_NONOPERATIONAL,
    MISSING_TAG_INFO,
  }
}
