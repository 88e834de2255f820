/*
 * Holds up to a fixed number of non-null elements in a LinkedList. add() and offer() append at the
 * tail, first dropping the current tail when the list is full, and remove(), poll(), element() and
 * peek() all work on the tail, so the most recently added element comes out first. Every queue
 * method except iterator() synchronizes on the queue, and iterator() walks an array copy taken
 * under that lock.
 */
package internal.atlaslite.jcce.collections;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.Queue;

public class LastNBoundedQueue<E> implements Queue<E> {

	private int m_iCapacity;
	private LinkedList<E> m_list = new LinkedList<E>();

	public LastNBoundedQueue(int iCapacity) {
		// Capacities below 1 are raised to 1.
		m_iCapacity = 1 <= iCapacity ? iCapacity : 1;
	}

	@Override
	public synchronized boolean add(E e) {
		if (null != e) {
			// Example: with capacity 2, adding a, b and then c drops b and leaves [a, c], so the
			// earliest element stays until it is taken out.
			if (m_list.size() == m_iCapacity) {
				m_list.removeLast();
			}
			// LinkedList.add returns true, so add() never reports a rejected element.
			return m_list.add(e);
		} else {
			throw new NullPointerException(getClass().getSimpleName() + ".add(): Null element not allowed.");
		}
	}

	@Override
	public synchronized boolean offer(E e) {
		if (null != e) {
			return add(e); // add() evicts when at capacity
		} else {
			throw new NullPointerException(getClass().getSimpleName() + ".offer(): Null element not allowed.");
		}
	}

	@Override
	public synchronized E remove() {
		if (0 != m_list.size()) {
			return m_list.removeLast();
		} else {
			throw new NoSuchElementException(getClass().getSimpleName() + ".remove(): Queue is empty.");
		}
	}

	@Override
	public synchronized boolean remove(Object o) {
		// Removing a single element by value isn't supported, though removeAll and retainAll still
		// remove elements by value.
		throw new UnsupportedOperationException(getClass().getSimpleName() + ".remove(Object): Not Supported.");
	}

	@Override
	public synchronized boolean contains(Object o) {
		return m_list.contains(o);
	}

	@Override
	public synchronized E poll() {
		if (0 != m_list.size()) {
			return m_list.removeLast();
		} else {
			return null;
		}
	}

	@Override
	public synchronized E element() {
		if (0 != m_list.size()) {
			return m_list.peekLast();
		} else {
			throw new NoSuchElementException(getClass().getSimpleName() + ".element(): Queue is empty.");
		}
	}

	@Override
	public synchronized E peek() {
		if (0 != m_list.size()) {
			return m_list.peekLast();
		} else {
			return null;
		}
	}

	@Override
	public synchronized boolean addAll(Collection<? extends E> c) {
		// Adding the queue to itself is refused, returning false and changing nothing.
		if (c == this) {
			return false;
		}
		boolean result = false;
		for (E e : c) {
			// Each element goes through add(), so a null element throws part-way through and
			// capacity eviction applies to each element in turn.
			if (add(e)) {
				result = true;
			}
		}
		return result;
	}

	@Override
	public synchronized boolean removeAll(Collection<?> c) {
		return m_list.removeAll(c);
	}

	@Override
	public synchronized boolean retainAll(Collection<?> c) {
		return m_list.retainAll(c);
	}

	@Override
	public synchronized void clear() {
		m_list = new LinkedList<E>();
	}

	@Override
	public synchronized boolean containsAll(Collection<?> c) {
		return m_list.containsAll(c);
	}

	@Override
	public synchronized int size() {
		return m_list.size();
	}

	@Override
	public synchronized boolean isEmpty() {
		return m_list.isEmpty();
	}

	@Override
	public synchronized Object[] toArray() {
		return m_list.toArray();
	}

	@Override
	public synchronized <T> T[] toArray(T[] a) {
		return m_list.toArray(a);
	}

	/**
	 * Returns an iterator over the elements in this collection. There are no
	 * guarantees concerning the order in which the elements are returned
	 * (unless this collection is an instance of some class that provides a
	 * guarantee). <br>
	 * <br>
	 * <font color=yellow size=+1><b>NOTE: This is a disconnected snapshot
	 * iterator. It internally creates a new array and populates it with a
	 * snapshot of the collection's contents.</b></font>
	 */
	@Override
	public Iterator<E> iterator() {
		@SuppressWarnings("unchecked")
		E[] snapshot = (E[]) toArray();
		return this.new LastNIterator<E>(snapshot);
	}

	/**
	 * Walks the given array in index order and has its own type parameter, independent of the
	 * queue's.
	 */
	public class LastNIterator<T> implements Iterator<T> {
		private final T[] m_source;
		private int index = 0;

		public LastNIterator(T[] source) {
			m_source = source;
		}

		@Override
		public boolean hasNext() {
			return index < m_source.length;
		}

		@Override
		public T next() {
			T maybeT = m_source[index++];
			if (maybeT == null) {
				throw new NoSuchElementException(); // illegal state
			}
			return maybeT;
		}

		@Override
		public void remove() {
			throw new UnsupportedOperationException(); // snapshot cannot be modified
		}
	}
}
