/*
 * Wraps a GenericURI whose parts may contain variable references and resolves them against a
 * Properties set only when the URI is turned into text. hasReferences checks query names and
 * values, scheme, host, fragment and path components. toString builds a new GenericURI from the
 * resolved parts, copying the port and the absolute-path flag unchanged, and returns that URI's
 * string. The wrapped URI itself is not changed.
 */
package internal.atlaslite.jcce.uri;

import internal.atlaslite.jcce.resolver.VariableReferenceResolver;
import internal.atlaslite.jcce.util.CollectionUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.Properties;

public class GenericURIWithReferences extends GenericURI {

	/**
	 * Kept by reference and read only in toString, so changes to this object show up in later
	 * output.
	 */
	private final Properties m_properties;

	public GenericURIWithReferences(Properties properties) {
		this((String) null, properties);
	}

	public GenericURIWithReferences(String uri, Properties properties) {
		super(uri);
		m_properties = properties;
	}

	public GenericURIWithReferences(GenericURI copy, Properties properties) {
		super(copy);
		m_properties = properties;
	}

	protected Properties getProperties() {
		return m_properties;
	}

	/**
	 * Returns true at the first part that contains a reference. The port is not checked, since it
	 * is copied without resolving.
	 */
	public boolean hasReferences() {
		for (Map.Entry<String, Collection<String>> item : getQueryItems()
				.entrySet()) {
			if (VariableReferenceResolver.anyReferences(item.getKey()))
				return true;
			for (String value : item.getValue())
				if (VariableReferenceResolver.anyReferences(value))
					return true;
		}
		if (VariableReferenceResolver.anyReferences(getScheme())
				|| VariableReferenceResolver.anyReferences(getHost())
				|| VariableReferenceResolver.anyReferences(getFragment()))
			return true;
		for (String component : getPathComponents())
			if (VariableReferenceResolver.anyReferences(component))
				return true;
		return false;
	}

	@Override
	public String toString() {
		GenericURI uri = new GenericURI();
		uri.setScheme(VariableReferenceResolver.resolveReferences(getScheme(),
				getProperties()));
		uri.setHost(VariableReferenceResolver.resolveReferences(getHost(),
				getProperties()));
		uri.setPort(getPort());
		for (String component : getPathComponents())
			uri.appendPathComponent(VariableReferenceResolver
					.resolveReferences(component, getProperties()));
		// The absolute flag is copied apart from the components, creating the path first if
		// needed.
		if (getPathImpl() != null && getPathImpl().isAbsolute()) {
			uri.ensurePath();
			uri.getPathImpl().setAbsolute();
		}
		for (Map.Entry<String, Collection<String>> item : getQueryItems()
				.entrySet()) {
			String name = VariableReferenceResolver.resolveReferences(
					item.getKey(), getProperties());
			// Names with fewer than two values go through the single-value setter using the first
			// element. Two or more values are resolved one by one and set as a collection in their
			// original order.
			if (item.getValue().size() < 2) {
				uri.setQueryItem(
						name,
						VariableReferenceResolver.resolveReferences(
								CollectionUtil.getFirst(item.getValue()),
								getProperties()));
			} else {
				Collection<String> values = new ArrayList<String>(item
						.getValue().size());
				for (String value : item.getValue())
					values.add(VariableReferenceResolver.resolveReferences(
							value, getProperties()));
				uri.setQueryItem(name, values);
			}
		}
		uri.setFragment(VariableReferenceResolver.resolveReferences(
				getFragment(), getProperties()));
		return uri.toString();
	}

}
