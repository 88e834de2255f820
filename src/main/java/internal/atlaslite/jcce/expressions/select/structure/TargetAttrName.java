/*
 * Names one attribute of the target side; it reports that name as the only target group and no
 * source names.
 */
package internal.atlaslite.jcce.expressions.select.structure;

import java.util.Collection;
import java.util.Collections;

/**
 * A reference to an attribute of the target.
 */
public class TargetAttrName extends AttrName {

	public TargetAttrName(String name) {
		super(name);
	}

	@Override
	public Type getType() {
		return Type.TARGET_ATTR;
	}

	@Override
	public Collection<? extends Collection<String>> getTargetAttributeNames() {
		// For the name id this yields [{id}].
		return Collections.singletonList(Collections.singleton(getName()));
	}
	
	@Override
	public String toString() {
		return "t[" + super.toString() + ']';
	}
}
