/*
 * Message exception whose protected constructor passes a null message up.
 */
package app.card.error;

import javax.annotation.concurrent.Immutable;

/** Exception without a message. */
@Immutable
public class NoMessageException extends MessageException {
  protected NoMessageException() {
    super(null);
  }
}
