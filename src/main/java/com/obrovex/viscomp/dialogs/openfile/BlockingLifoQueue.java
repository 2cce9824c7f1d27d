/*
 * Provides a blocking queue that hands out elements newest-first by wrapping a
 * LinkedBlockingDeque. Every insert goes to the tail, and take, poll, peek, element and remove()
 * all read from the tail, so the most recently added task is served next. Only the non-timed offer
 * trims the oldest element at the head once the deque grows past the cap; add, put and addAll
 * never trim.
 */
package com.obrovex.viscomp.dialogs.openfile;

import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

public final class BlockingLifoQueue<T> implements BlockingQueue<T> {

	/**
	 * Trim threshold for offer(T); the deque may hold one more than this.
	 */
	private static final int MAX_TASK = 128;

	private final BlockingDeque<T> deque = new LinkedBlockingDeque<>();
	private int skipped = 0;

	@Override
	public boolean add(T task) {
		return this.deque.add(task);
	}

	@Override
	public boolean addAll(Collection<? extends T> tasks) {
		// Reports true regardless of the deque's result and applies no cap, unlike offer(T).
		this.deque.addAll(tasks);
		return true;
	}

	@Override
	public void clear() {
		this.deque.clear();
	}

	@Override
	public boolean contains(Object task) {
		return this.deque.contains(task);
	}

	@Override
	public boolean containsAll(Collection<?> tasks) {
		return this.deque.containsAll(tasks);
	}

	@Override
	public int drainTo(Collection<? super T> taskCollection) {
		return this.deque.drainTo(taskCollection);
	}

	@Override
	public T element() {
		if (this.deque.isEmpty()) {
			throw new NoSuchElementException("empty stack");
		}
		return this.deque.peekLast();
	}

	@Override
	public boolean isEmpty() {
		return this.deque.isEmpty();
	}

	@Override
	public Iterator<T> iterator() {
		// Walks tail to head, the same newest-first order in which take and poll return elements.
		return this.deque.descendingIterator();
	}

	@Override
	public boolean offer(T task) {
		// Strict comparison: with 128 queued nothing is dropped and the new task makes 129; with
		// 129 queued the oldest is removed first, so the size stays 129.
		if (this.deque.size() > MAX_TASK) {
			this.skipped++;
			this.deque.removeFirst();
		}
		return this.deque.offerLast(task);
	}

	@Override
	public T peek() {
		return this.deque.peekLast();
	}

	@Override
	public T poll(long timeoutMs, TimeUnit timeUnit) throws InterruptedException {
		return this.deque.pollLast(timeoutMs, timeUnit);
	}

	@Override
	public void put(T task) throws InterruptedException {
		this.deque.putLast(task);
	}

	@Override
	public int remainingCapacity() {
		// The deque is created without a bound, so this reports Integer.MAX_VALUE minus the size,
		// not the trim threshold.
		return this.deque.remainingCapacity();
	}

	@Override
	public boolean remove(Object task) {
		return this.deque.remove(task);
	}

	@Override
	public boolean removeAll(Collection<?> tasks) {
		return this.deque.removeAll(tasks);
	}

	@Override
	public boolean retainAll(Collection<?> tasks) {
		return this.deque.retainAll(tasks);
	}

	@Override
	public int size() {
		return this.deque.size();
	}

	@Override
	public T take() throws InterruptedException {
		return this.deque.takeLast();
	}

	@Override
	public Object[] toArray() {
		return this.deque.toArray();
	}

	@Override
	public <T2> T2[] toArray(T2[] array) {
		return this.deque.toArray(array);
	}

	@Override
	public int drainTo(Collection<? super T> taskCollection, int maxTasks) {
		return this.deque.drainTo(taskCollection, maxTasks);
	}

	@Override
	public boolean offer(T task, long timeout, TimeUnit timeUnit)
			throws InterruptedException {
		// The timed offer skips the trimming done in offer(T).
		return this.deque.offerLast(task, timeout, timeUnit);
	}

	@Override
	public T poll() {
		return this.deque.pollLast();
	}

	@Override
	public T remove() {
		if (this.deque.isEmpty()) {
			throw new NoSuchElementException("empty stack");
		}
		return this.deque.pollLast();
	}
}
