/*
 * Card exception whose reason is limited to KeysetReason values, so callers can branch on the kind
 * of keyset failure.
 */
package app.card.error;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.Immutable;

@Immutable
public class KeysetException extends CardException {
  public KeysetException(@Nonnull KeysetReason reason) {
    super(reason);
  }

  public enum KeysetReason {
    NOT_MFC_TECH,
    NOT_MFC_TYPE_4K,
    EXHAUSTED_ALL_KNOWN_KEYSETS,
  }
}
