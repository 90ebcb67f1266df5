package com.xl.jpos.service;

/**
 * The receiver of the events that a ScannerEventDispatcher delivers.
 */
public interface ScannerEventContainer {

	/**
	 * Called on the dispatcher thread, outside the dispatcher's lock, once per entity in queue
	 * order.
	 */
	void ScannerEventHandler(ScannerEventEntity entity);

	/**
	 * Called after each delivered data event.
	 */
	void DataReceived();
}
