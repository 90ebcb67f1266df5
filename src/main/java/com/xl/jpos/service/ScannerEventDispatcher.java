package com.xl.jpos.service;

import com.xl.util.Logger;

import java.util.LinkedList;

/**
 * Queues the scanner events and delivers them, in order, from its own thread to the container.
 * The dispatcher itself is the monitor: the service changes the flags while holding it and
 * notifies it.
 */
public class ScannerEventDispatcher implements Runnable {

	protected Logger							log					= new Logger("ScannerEventDispatcher");

	/**
	 * Cleared by take when a Data entity is delivered, so each enable lets exactly one Data entity
	 * through.
	 */
	public volatile boolean						dataEventEnabled	= false;
	public volatile boolean						freezeEvents		= false;
	public volatile boolean						needStopThread		= false;
	// The Data entities queued and not yet delivered
	public volatile int							dataEventCount		= 0;

	protected ScannerEventContainer				container			= null;
	protected LinkedList<ScannerEventEntity>	queue				= new LinkedList<ScannerEventEntity>();
	protected Thread							thread				= null;

	public ScannerEventDispatcher(ScannerEventContainer container) {

		this.container = container;
	}

	/**
	 * The notify wakes a waiting run loop at once instead of after its 50 ms wait.
	 */
	public synchronized void push(ScannerEventEntity entity) {

		queue.add(entity);

		if (entity.eventType == ScannerEventEntity.EventType.Data) {

			dataEventCount++;
		}

		notify();
	}

	/**
	 * Empties every kind of queued event, not only Data, and resets the count to match.
	 */
	public synchronized void Clear() {

		queue.clear();
		dataEventCount = 0;
	}

	/**
	 * Runs a new thread on each call; a thread started before it ends at its next look.
	 */
	public synchronized void start() {

		thread = new Thread(this, "ScannerEventDispatcher");
		thread.setDaemon(true);
		thread.start();
	}

	@Override
	public void run() {

		log.debug("ScannerEventDispatcher thread start.");

		try {

			while (true) {

				ScannerEventEntity entity = null;

				// setDataEventEnabled changes its flag without notify, so the wait is timed.
				synchronized (this) {

					// A thread is superseded as soon as start assigns a newer one; it then leaves
					// with entity still null.
					while (!needStopThread && thread == Thread.currentThread() && (entity = take()) == null) {

						wait(50);
					}
				}

				// A null entity means the thread was stopped or superseded, never that the queue
				// was empty.
				if (entity == null) {

					break;
				}

				// The handler runs without the lock, so push from the reader thread is never
				// blocked while an event is delivered.
				container.ScannerEventHandler(entity);

				if (entity.eventType == ScannerEventEntity.EventType.Data) {

					container.DataReceived();
				}
			}

		} catch (InterruptedException ex) {

			log.error(ex);
		}

		log.debug("ScannerEventDispatcher thread end.");
	}

	/**
	 * Takes off the first entity when it may be delivered: none while events are frozen, and a
	 * Data entity only while data events are enabled, which it then disables.
	 */
	private ScannerEventEntity take() {

		ScannerEventEntity entity = queue.peek();

		// Freezing holds every kind of event, not only Data.
		if (entity == null || freezeEvents) {

			return null;
		}

		// A held Data entity at the head also holds all events behind it, so the delivery order
		// always matches the push order.
		if (entity.eventType == ScannerEventEntity.EventType.Data) {

			if (!dataEventEnabled) {

				return null;
			}

			// The count drops when the entity is taken, before the container handles it.
			dataEventCount--;
			dataEventEnabled = false;
		}

		return queue.poll();
	}
}
