package internal.atlaslite.jcce.delivery;

/**
 * Chooses a delivery strategy.
 */
public interface DeliveryConfiguration {
  DeliveryStrategy getStrategy();
}
