/*
 * Card exception whose reason comes from SectorBlockedReason, an enum that has a single value.
 */
package app.card.error;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.Immutable;

@Immutable
public class SectorBlockedException extends CardException {
  public SectorBlockedException(@Nonnull SectorBlockedReason reason) {
    super(reason);
  }

  public enum SectorBlockedReason {
    HARD_BLOCK_BY_SECTOR_1_UNREADABLE,
  }
}
