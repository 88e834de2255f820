/*
 * Names one attribute of the source side; it reports that name as the only source group and no
 * target names.
 */
package internal.atlaslite.jcce.expressions.select.structure;

import java.util.Collection;
import java.util.Collections;

/**
 * A reference to an attribute of the source.
 */
public class SourceAttrName extends AttrName {

	public SourceAttrName(String name) {
		super(name);
	}

	@Override
	public Type getType() {
		return Type.SOURCE_ATTR;
	}

	@Override
	public Collection<? extends Collection<String>> getSourceAttributeNames() {
		// For the name id this yields [{id}].
		return Collections.singletonList(Collections.singleton(getName()));
	}
	
	@Override
	public String toString() {
		return "s[" + super.toString() + ']';
	}
}
