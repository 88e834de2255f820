package internal.atlaslite.jcce.delivery;

/**
 * How elements reach the sender: at once, from a memory or file queue in the background, or at
 * once with a queue to fall back to.
 */
public enum DeliveryStrategy {
  IMMEDIATE, TRANSIENT, PERSISTENT, IMMEDIATE_WITH_TRANSIENT_FALLBACK, IMMEDIATE_WITH_PERSISTENT_FALLBACK
}
