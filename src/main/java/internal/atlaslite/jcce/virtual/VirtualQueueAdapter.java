/*
 * Adapts a byte-array IVirtualQueue to a DeliveryQueue of typed elements. Writes serialize each
 * element with toOctetString(), and reads rebuild elements from the returned bytes through the
 * ElementFactory. Delegate failures are rethrown as DeliveryPutException, DeliveryGetException or
 * DeliveryException. remove() and element() check isEmpty() and then fetch in separate delegate
 * calls, so the two steps are not atomic.
 */
package internal.atlaslite.jcce.virtual;

import internal.atlaslite.jcce.delivery.DeliveryException;
import internal.atlaslite.jcce.delivery.DeliveryGetException;
import internal.atlaslite.jcce.delivery.DeliveryPutException;
import internal.atlaslite.jcce.delivery.DeliveryQueue;
import internal.atlaslite.jcce.delivery.ElementFactory;
import internal.atlaslite.jcce.delivery.HasToOctetString;

import java.util.NoSuchElementException;

/**
 * <p>An adapter that adapts an <code>IVirtualQueue</code> implementation
 * to a <code>DeliveryQueue</code> implementation.</p>
 * 
 * @param <E> The element type of the queue.
 */
public class VirtualQueueAdapter<E extends HasToOctetString> implements DeliveryQueue<E> {

	private final IVirtualQueue m_delegate;
	private final ElementFactory<E> m_elementFactory;

	public VirtualQueueAdapter(IVirtualQueue virtualQueue, ElementFactory<E> elementFactory) {
		super();
		m_delegate = virtualQueue;
		m_elementFactory = elementFactory;
	}

	protected IVirtualQueue getDelegate() {
		return m_delegate;
	}

	protected ElementFactory<E> getElementFactory() {
		return m_elementFactory;
	}

	@Override
	public boolean isEmpty() {
		// Using "0 >=" means a negative size also counts as empty.
		return (0 >= getDelegate().size());
	}

	@Override
	public int size() throws DeliveryException {
		// The cast keeps only the low 32 bits, so a size above Integer.MAX_VALUE does not come
		// back unchanged.
		return (int) getDelegate().size();
	}

	@Override
	public boolean add(E e) throws DeliveryException {

		try {
			getDelegate().put(e.toOctetString());
			return true;
		} catch (Exception e1) {
			throw new DeliveryPutException("Error adding element to virtual queue", e1); 
		}
	}

	@Override
	public E element() throws DeliveryException, NoSuchElementException {

		// An empty queue throws here, whereas peek() returns null.
		if (isEmpty()) throw new NoSuchElementException(); 

		return (peek());
	}

	@Override
	public boolean offer(E e) throws DeliveryException, ClassCastException, NullPointerException,
	IllegalArgumentException {

		try {
			return getDelegate().offer(e.toOctetString());
		} catch (Exception e1) {
			throw new DeliveryPutException("Error offering element to virtual queue", e1);
		}
	}

	@Override
	public E peek() throws DeliveryException {

		try {
			E element = null;
			byte[] octetString = getDelegate().peek();
			// A null from the delegate, whether from an empty queue or a destroyed one, yields a
			// null element without calling the factory.
			if (null != octetString)
				element = getElementFactory().newElement(octetString);

			return (element);
		} catch (Exception e) {
			throw new DeliveryGetException("Error peeking in virtual queue", e);
		}
	}

	@Override
	public E poll() throws DeliveryException {

		E element = null;

		// Returns null on an empty queue instead of letting remove() throw NoSuchElementException.
		if (!isEmpty())
			element = remove();

		return element;
	}

	@Override
	public E remove() throws DeliveryException, NoSuchElementException {

		// This check sits outside the try block, so NoSuchElementException reaches the caller
		// unwrapped.
		if (isEmpty()) throw new NoSuchElementException();

		try {
			E element = null;
			byte[] octetString = getDelegate().get();
			if (null != octetString)
				element = getElementFactory().newElement(octetString);

			return (element);
		} catch (Exception e) {
			throw new DeliveryGetException("Error removing element from virtual queue", e);
		}
	}

	@Override
	public void clear() throws DeliveryException {
		try {
			getDelegate().clear();
		} catch (Exception e) {
			throw new DeliveryException("Error clearing data from virtual queue", e); 
		}
	}

	@Override
	public void close() throws DeliveryException {
		// The delegate reference is kept, so calls after close() reach the destroyed queue.
		getDelegate().destroy();
	}
}
