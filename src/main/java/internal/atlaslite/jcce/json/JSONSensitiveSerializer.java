/*
 * Passes JSON events to the normal serializer but writes a fixed mask in place of the value of any
 * member whose name is in the sensitive set. name() arms a flag after writing a sensitive name.
 * The next event writes the mask instead. If that event opens an object or array, the events after
 * it are swallowed by depth counting until it closes. Every event method goes through mask()
 * first, so masking covers scalars, objects and arrays alike.
 */
package internal.atlaslite.jcce.json;

import java.io.IOException;
import java.io.Writer;
import java.util.Collection;
import java.util.HashSet;

/**
 * A serializer that masks the values of the named members.
 */
public class JSONSensitiveSerializer extends JSONSerializer {
  private static final String MASK = "********";
  private final Collection<String> m_sensitive = new HashSet<>();
  /** Nesting depth inside a masked member's value; 0 when not masking. */
  private int m_masking;
  private boolean m_maskNext;

  public JSONSensitiveSerializer(Writer writer) {
    super(writer);
  }

  public void setSensitiveMemberNames(Collection<? extends String> names) {
    // Replaces the set rather than adding to it. Names match exactly, at any nesting level.
    m_sensitive.clear();
    m_sensitive.addAll(names);
  }

  /** True while the event belongs to a masked value; writes the mask once at its start. */
  private boolean mask(int depthChange) throws IOException {
    if (m_maskNext) {
      m_maskNext = false;
      super.stringValue(MASK);
      m_masking = depthChange;
      return true;
    }
    if (m_masking > 0) {
      m_masking += depthChange;
      return true;
    }
    return false;
  }

  @Override
  public JSONHandler name(String name) throws IOException {
    if (!mask(0)) {
      super.name(name);
      // Armed only after the name is written, so the name stays visible and just its value is
      // masked.
      m_maskNext = m_sensitive.contains(name);
    }
    return this;
  }

  @Override
  public JSONHandler startObject() throws IOException {
    return mask(1) ? this : super.startObject();
  }

  @Override
  public JSONHandler endObject() throws IOException {
    return mask(-1) ? this : super.endObject();
  }

  @Override
  public JSONHandler startArray() throws IOException {
    return mask(1) ? this : super.startArray();
  }

  @Override
  public JSONHandler endArray() throws IOException {
    return mask(-1) ? this : super.endArray();
  }

  @Override
  public JSONHandler stringValue(String value) throws IOException {
    return mask(0) ? this : super.stringValue(value);
  }

  @Override
  public JSONHandler numberValue(String value) throws IOException {
    return mask(0) ? this : super.numberValue(value);
  }

  @Override
  public JSONHandler booleanValue(boolean value) throws IOException {
    return mask(0) ? this : super.booleanValue(value);
  }

  @Override
  public JSONHandler nullValue() throws IOException {
    return mask(0) ? this : super.nullValue();
  }
}
