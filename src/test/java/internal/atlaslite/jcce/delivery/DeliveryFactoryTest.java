/*
 * Drives DeliveryFactory deliveries against an in-memory Target whose senders record payloads, can
 * be switched to fail, and can be slowed per send. Immediate delivery is checked with thread-safe
 * and non-thread-safe senders. File-backed configurations then show three things: payloads refused
 * while the target is down are kept and sent later; a new delivery over the same directory and
 * identifier sends them; and close waits while a backlog drains. Tests flip Target fields from the
 * test thread while sender threads read them.
 */
package internal.atlaslite.jcce.delivery;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DeliveryFactoryTest {
  /** Collects what it is sent, taking "pause" ms for each; fails while "down". */
  static class Target {
    /**
     * Sender threads append to this list while the test thread reads it, hence a copy-on-write
     * list. The volatile flags below make the test thread's changes visible to those threads.
     */
    final List<String> received = new CopyOnWriteArrayList<>();
    volatile boolean down;
    volatile long pause;

    /**
     * Each call makes a new factory, and isSameDestination compares by identity, so two factories
     * from one Target are never the same destination.
     */
    SenderFactory<OctetStringElement> factory(boolean threadSafe) {
      return new SenderFactory<OctetStringElement>() {
        @Override
        public Sender<OctetStringElement> newSender() {
          return new Sender<OctetStringElement>() {
            @Override
            public void send(OctetStringElement e) throws IOException {
              // Failing before the pause means a down target rejects at once.
              if (down) throw new IOException("destination down");
              try {
                Thread.sleep(pause);
              } catch (InterruptedException x) {
                // An interrupt during the pause is reported as a send failure.
                throw new IOException(x);
              }
              received.add(new String(e.toOctetString(), StandardCharsets.UTF_8));
            }

            @Override
            public void cleanup() {}

            @Override
            public boolean isThreadSafe() { return threadSafe; }
          };
        }

        @Override
        public boolean isSenderThreadSafe() { return threadSafe; }

        @Override
        public boolean isSameDestination(SenderFactory<?> other) { return other == this; }

        @SuppressWarnings("unchecked")
        @Override
        public Class<? extends Sender<OctetStringElement>> getSenderClass() { return (Class<? extends Sender<OctetStringElement>>) (Class<?>) Sender.class; }
      };
    }
  }

  static OctetStringElement el(String s) { return new OctetStringElement(s.getBytes(StandardCharsets.UTF_8)); }

  /**
   * Both the delivery that persists and the one that reads back use this identifier and the given
   * directory.
   */
  static FilePersistentDeliveryConfiguration<OctetStringElement> fileConfig(File dir, DeliveryStrategy strategy) {
    return new FilePersistentDeliveryConfiguration<OctetStringElement>() {
      @Override public File getPath() { return dir; }
      @Override public String getIdentifier() { return "q1"; }
      @Override public ElementFactory<OctetStringElement> getElementFactory() { return OctetStringElement.getFactory(); }
      @Override public long getExecutionInterval() { return 50; }
      @Override public DeliveryStrategy getStrategy() { return strategy; }
    };
  }

  /**
   * Polls up to 100 times at 50 ms, about 5 seconds, and returns quietly either way; the assertion
   * that follows reports any shortfall.
   */
  static void await(List<String> l, int n) throws InterruptedException {
    for (int i = 0; i < 100 && l.size() < n; i++) Thread.sleep(50);
  }

  @Test
  void immediateAndPooled() throws Exception {
    DeliveryFactory<OctetStringElement> f = DeliveryFactory.newInstance(OctetStringElement.class);
    Target t = new Target();
    // The lambda is the configuration and supplies only a strategy; no file settings are given.
    HasDelivery<OctetStringElement> immediate = f.getDelivery(() -> DeliveryStrategy.IMMEDIATE, t.factory(true));
    HasDelivery<OctetStringElement> pooled = f.getDelivery(() -> DeliveryStrategy.IMMEDIATE, t.factory(false));
    immediate.accept(el("a"));
    pooled.accept(el("b"));
    // Both payloads are already in the list when accept returns, in call order.
    assertEquals(List.of("a", "b"), t.received);
    t.down = true;
    // With the target down, offer reports the refusal by returning false.
    assertTrue(!pooled.offer(el("c")));
    immediate.close(0);
    pooled.close(0);
  }

  @Test
  void persistentFallbackSurvivesRestart(@TempDir Path dir) throws Exception {
    DeliveryFactory<OctetStringElement> f = DeliveryFactory.newInstance(OctetStringElement.class);
    Target t = new Target();
    t.down = true;
    HasDelivery<OctetStringElement> d = f.getDelivery(fileConfig(dir.toFile(), DeliveryStrategy.IMMEDIATE_WITH_PERSISTENT_FALLBACK), t.factory(true));
    d.accept(el("one"));
    d.accept(el("two"));
    // Gives the fallback time to retry; nothing may reach the target while it is still down.
    Thread.sleep(200);
    assertTrue(t.received.isEmpty());
    d.close(1000);

    Target t2 = new Target();
    // New target and strategy, but the same directory and identifier: the two payloads persisted
    // by the closed delivery must now arrive in order.
    HasDelivery<OctetStringElement> d2 = f.getDelivery(fileConfig(dir.toFile(), DeliveryStrategy.PERSISTENT), t2.factory(true));
    await(t2.received, 2);
    assertEquals(List.of("one", "two"), t2.received);
    d2.close(1000);
  }

  @Test
  void transientFallbackDrainsOnceTheReceiverIsBack(@TempDir Path dir) throws Exception {
    DeliveryFactory<OctetStringElement> f = DeliveryFactory.newInstance(OctetStringElement.class);
    Target t = new Target();
    t.down = true;
    HasDelivery<OctetStringElement> d = f.getDelivery(fileConfig(dir.toFile(), DeliveryStrategy.IMMEDIATE_WITH_TRANSIENT_FALLBACK), t.factory(true));
    d.accept(el("one"));
    // A failed immediate send leaves the delivery open, with the payload held in memory.
    assertTrue(d.isOpen());
    t.down = false;
    await(t.received, 1);
    assertEquals(List.of("one"), t.received);
    d.close(1000);
  }

  @Test
  void closeWaitsForTheDrainInProgress(@TempDir Path dir) throws Exception {
    DeliveryFactory<OctetStringElement> f = DeliveryFactory.newInstance(OctetStringElement.class);
    Target t = new Target();
    t.down = true;
    // Each send takes 100 ms, so draining five payloads needs about half a second.
    t.pause = 100;
    HasDelivery<OctetStringElement> d = f.getDelivery(fileConfig(dir.toFile(), DeliveryStrategy.PERSISTENT), t.factory(true));
    for (String s : List.of("1", "2", "3", "4", "5")) d.accept(el(s));
    t.down = false;
    await(t.received, 1);
    // close is called once the first payload has arrived. It must return true within 5 seconds
    // with all five delivered, which shows it waited for the drain in progress.
    assertTrue(d.close(5000));
    assertEquals(List.of("1", "2", "3", "4", "5"), t.received);
  }
}
