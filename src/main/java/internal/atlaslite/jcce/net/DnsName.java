package internal.atlaslite.jcce.net;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A DNS name as a list of labels, most specific first.
 */
public class DnsName {
  private final List<String> m_labels = new ArrayList<>();

  public DnsName(String name) {
    if ((name != null) && !name.isEmpty()) {
      m_labels.addAll(Arrays.asList(name.split("\\.")));
    }
  }

  /** Adds a label in front (the most specific place). */
  public void addLabel(String label) {
    m_labels.add(0, label);
  }

  /** Removes the most specific label. */
  public void removeLabel() {
    if (!m_labels.isEmpty()) {
      m_labels.remove(0);
    }
  }

  public List<String> getLabels() {
    return m_labels;
  }

  @Override
  public String toString() {
    return String.join(".", m_labels);
  }
}
