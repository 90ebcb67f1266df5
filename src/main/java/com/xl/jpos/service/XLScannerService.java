/*
 * Implements a JavaPOS scanner service on top of an XLScanner device. Labels reported through
 * onLabelReceived are optionally justified and mapped to a UPOS symbology, then wrapped with a
 * DataEvent in a ScannerEventEntity and pushed onto a ScannerEventDispatcher. Entities come back
 * through ScannerEventHandler, which copies the label into the ScanData, ScanDataLabel and
 * ScanDataType properties before firing the event to the registered callbacks. Device errors and
 * status codes go onto the same queue as ErrorEvents and StatusUpdateEvents. The dispatcher is
 * started in open, restarted by a claim after a release, and stopped and emptied by close and
 * release through flags guarded by its monitor; claim is also what registers this service as the
 * scanner's label listener.
 */
package com.xl.jpos.service;

import com.xl.util.XLBarcode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import jpos.JposConst;
import jpos.JposException;
import jpos.ScannerConst;
import jpos.events.DataEvent;
import jpos.events.DirectIOEvent;
import jpos.events.ErrorEvent;
import jpos.events.StatusUpdateEvent;
import jpos.loader.JposServiceInstance;
import jpos.services.EventCallbacks;
import jpos.services.ScannerService113;

public class XLScannerService extends XLBaseService implements JposServiceInstance, ScannerService113,
			           						   ScannerConst, ScannerEventContainer, LabelReceivedListener {

	protected static final int                nDelayTimeout      	= 30 * 1000;
	/**
	 * Created once in the constructor and shared by open, claim, release and close, which lock its
	 * monitor and write its needStopThread, dataEventEnabled and freezeEvents flags directly.
	 */
	protected ScannerEventDispatcher          eventDispatcher    	= null;

	// Variable backed properties
	protected XLScanner                       scanner		     	= null;

	/**
	 * These initial values are overwritten by open, which sets AutoDisable, DataEventEnabled and
	 * DecodeData to false.
	 */
	protected boolean 						  bAutoDisable = false;
	protected boolean 						  bDataEventEnabled = true;
	protected boolean 						  bDecodeData = true;
	/**
	 * Raw bytes of the last delivered label; it starts as an empty array so getScanData returns no
	 * data rather than null before any scan, and each delivery replaces it with a fresh copy.
	 */
	protected byte[]                          aScanData		  	= { };
	/**
	 * Decoded label of the last delivery; empty when that label was queued with DecodeData off.
	 */
	protected byte[]                          aScanDataLabel    	= { };
	/**
	 * UPOS symbology of the last delivery; 0 when decoding was off or when justification or
	 * symbology mapping threw.
	 */
	protected int                             iScanDataType 	  	= 0;

	// Additional properties
	protected String sDecodeType = null;

		/*
		 * Constructors
		 */
	public XLScannerService() {

		// Passes this service to the dispatcher as its container; the dispatcher is started only
		// in open.
		eventDispatcher = new ScannerEventDispatcher(this);
	}

	/**
	 * Requires an open service. On a real change it updates both the service flag and the
	 * dispatcher's copy, so the getter and the dispatcher agree; setting the current value again
	 * does nothing.
	 */
	public void setDataEventEnabled(boolean DataEventEnabled) throws JposException {

		if (!bOpened) {

			log.error("setDataEventEnabled: (" + JposConst.JPOS_E_CLOSED + ") Service not open!");
			throw new JposException(JposConst.JPOS_E_CLOSED, "Service not open");
		}

		log.debug("setDataEventEnabled: " + DataEventEnabled);

		synchronized (this) {

			if (DataEventEnabled != bDataEventEnabled) {
	
				bDataEventEnabled = DataEventEnabled;

				eventDispatcher.dataEventEnabled = DataEventEnabled;
			}
		}
	}
	
	/**
	 * Applies one dequeued entity. For data it publishes the label into the properties first, so
	 * the application can read them inside its DataEvent handler, and then fires the event; other
	 * kinds are fired unchanged. With no callbacks registered the entity is dropped and the
	 * properties keep their old values.
	 */
	@Override
	public void ScannerEventHandler(ScannerEventEntity entity) {
		
		try {
			
			if (evtCallback != null) {
				
				switch (entity.eventType) {
				case Data :
													
					// Uses the DecodeData setting captured when the label arrived, so a later
					// setDecodeData does not change entities already queued.
					if (entity.bDecodeData) {
						
						iScanDataType 		= entity.scanType;
						
						int len = entity.aScanData.length;
						aScanData = new byte[len];
						// Copied into a new array so the property and the entity's buffer do not
						// share storage.
						System.arraycopy(entity.aScanData, 0, aScanData, 0, len);

						len = entity.aScanDataLabel.length;
						aScanDataLabel = new byte[len];
						System.arraycopy(entity.aScanDataLabel, 0, aScanDataLabel, 0, len);
						
					} else {
						
						// Without decoding only the raw bytes are published; label and type are
						// reset so values from an earlier decoded scan do not linger.
						iScanDataType 	= 0;
						aScanDataLabel 		= new byte[0];
						
						int len = entity.aScanData.length;
						aScanData = new byte[len];
						System.arraycopy(entity.aScanData, 0, aScanData, 0, len);						
					}
					
					// The dispatcher disabled data events when it took this entity; the local flag
					// follows before the event fires, so the application enables the next one.
					bDataEventEnabled = false;

					evtCallback.fireDataEvent((DataEvent)entity.jposEvent);
					break;
					
				case DirectIO:
					evtCallback.fireDirectIOEvent((DirectIOEvent)entity.jposEvent);
					break;
					
				case Error:
					evtCallback.fireErrorEvent((ErrorEvent)entity.jposEvent);
					break;
					
				case StatusUpdate:
					evtCallback.fireStatusUpdateEvent((StatusUpdateEvent)entity.jposEvent);
					break;
				}
			}
			
		} catch (Exception ex) {
			
			// Any failure, including an exception thrown by the application's listener, is logged
			// here and not passed on to the caller.
			ex.printStackTrace();
			log.error(ex);
		}
	}
	
	/**
	 * With DecodeData on, the decoded bytes are justified for the label type and the device type
	 * is mapped to a UPOS symbology; with it off, the decoded bytes are not passed on. The result
	 * is queued rather than delivered, and both arrays are copied so the entity does not share the
	 * caller's buffers.
	 */
	@Override
	public void onLabelReceived(byte[] rawLabelData, byte[] decodedLabelData,
								int LabelType) {

		int                uposSymbType  = 0;
		boolean            bNeedPosCheck = false;
		
		log.debug("onLabelReceived start.");
		
		// If justification or mapping throws, the catch leaves decodedLabelData as received and
		// uposSymbType at 0, and the label is still queued.
		try {

			if (bDecodeData) {

				decodedLabelData = XLBarcode.justifyLabelData(LabelType, decodedLabelData);

				if (bNeedPosCheck) {

					XLBarcode.justifyBCDData(rawLabelData);
					XLBarcode.justifyBCDData(decodedLabelData);
				}

				uposSymbType = XLScannerSymbologies.getUPOSSymbology(LabelType);
				
			} else {

				if (bNeedPosCheck) {
					
					XLBarcode.justifyBCDData(rawLabelData);
				}
			}

		} catch (Exception ex) { ex.printStackTrace(); log.error(ex); }

		log.debug("Label: " + new String(decodedLabelData));

		DataEvent 		dataEvent = new DataEvent(this, 0);
		ScannerEventEntity entity    = new ScannerEventEntity(dataEvent, ScannerEventEntity.EventType.Data);

		// Captures the current DecodeData so ScannerEventHandler later knows which fields to
		// publish.
		entity.bDecodeData = bDecodeData ;
		entity.aScanData     = new byte[rawLabelData.length];
		System.arraycopy(rawLabelData, 0, entity.aScanData, 0, rawLabelData.length);

		if (bDecodeData) {

			entity.scanType      = uposSymbType;
			entity.aScanDataLabel = new byte[decodedLabelData.length];
			System.arraycopy(decodedLabelData, 0, entity.aScanDataLabel, 0, decodedLabelData.length);

		} else {

			entity.scanType      = 0;
			entity.aScanDataLabel = new byte[0];
		}

		// Only queues the entity; the properties change and the event fires when it is handled in
		// ScannerEventHandler.
		eventDispatcher.push(entity);
		
		log.debug("onLabelReceived end.");
	}
	
	/**
	 * With AutoDisable set, this calls setDeviceEnabled(false), which also disables the scanner
	 * hardware. A failure is logged, not thrown, so the caller carries on.
	 */
	@Override
	public void DataReceived() {
		
		// If auto disable is set, disable the device
		if (bAutoDisable) {
			
			try {
				
				setDeviceEnabled(false);
				
			} catch (JposException jposException) {
				
				jposException.printStackTrace();
				log.error(jposException);						
			}
		}		
	}

	/**
	 * Sets category before the base open, then resets the properties to their opened defaults and
	 * starts the dispatcher with matching flags. If starting the dispatcher fails, the error is
	 * only printed and open still returns normally.
	 */
	@Override
    public void open(String LogicalName, EventCallbacks cb) throws JposException {

		log.debug("XLScannerService open start: " + LogicalName);
			
		category = "Scanner";
		super.open(LogicalName, cb);

		bDecodeData = false;
		bFreezeEvents = false;
		bAutoDisable = false;
		// Held while the dispatcher's flags are written and it is started, so methods that lock it
		// never see the flags half set.
		synchronized (eventDispatcher) {

			try {

				bAutoDisable = false;
				bDataEventEnabled = false;

				aScanData = new byte[0];
				aScanDataLabel = new byte[0];
				iScanDataType = 0;
	
				eventDispatcher.dataEventEnabled = bDataEventEnabled;
				eventDispatcher.freezeEvents = bFreezeEvents;
				// needStopThread is the stop request that releaseEventDispatcher sets; it is
				// cleared before the dispatcher starts.
				eventDispatcher.needStopThread = false;
	
				eventDispatcher.start();
				
			} catch(Exception exception) {
				
				exception.printStackTrace();
			}
		}
		
		log.debug("XLScannerService open end.");
    }

	/**
	 * Any exception from the base claim, a JposException included, is rethrown as JPOS_E_EXTENDED,
	 * and only its message is carried over.
	 */
	@Override
    public void claim(int Timeout) throws JposException {

		log.debug("XLScannerService claim start.");
		
		//
		// The event dispatcher monitor is held while claiming so that the
		// shared variables are not changed meanwhile
		//
		synchronized (eventDispatcher) {

			try {

				super.claim(Timeout);

			} catch (Exception ex) {
				
				throw new JposException(JposConst.JPOS_E_EXTENDED, ex.getMessage());
			}

			// A release stops the dispatcher and leaves the service open, so a claim after it
			// starts the dispatcher again, with the service's DataEventEnabled.
			if (eventDispatcher.needStopThread) {

				eventDispatcher.dataEventEnabled = bDataEventEnabled;
				eventDispatcher.needStopThread = false;
				eventDispatcher.start();
			}
		}

		// Link callback to the scanner object
		scanner=(XLScanner)device;
		scanner.addLabelReceivedListener(this);
						
		//Use Options 
		sDecodeType = deviceInfo.getOption("decodeType");
		
		log.debug("XLScannerService claim end.");
    }

	/**
	 * Checks open and then claimed, and passes command, data and obj to the scanner unchanged. An
	 * XLException becomes JPOS_E_EXTENDED, with the device's error code as the extended code. On
	 * success, if obj is a ByteArrayOutputStream, the bytes of "ok" are appended to it; any other
	 * obj gets no reply.
	 */
	@Override
	public void directIO(int command, int data[], Object obj) throws JposException {
	    String  			rsStr 		= "";
	    ByteArrayOutputStream 	byteos  	= null;

	    if (obj instanceof ByteArrayOutputStream) byteos = (ByteArrayOutputStream)obj;

	    log.debug("directIO start: command:"+command);

	    if (!bOpened) {

			log.error("setDeviceEnabled: (" + JposConst.JPOS_E_CLOSED + ") Service not open");
			throw new JposException(JposConst.JPOS_E_CLOSED, "Service not open");
	    }

	    if (!bClaimed) {

			log.error("setDeviceEnabled: (" + JposConst.JPOS_E_NOTCLAIMED + ") Device not claimed");
			throw new JposException(JposConst.JPOS_E_NOTCLAIMED, "Device not claimed");
	    }

	    try {

	    	scanner.directIO(command,data,obj);
	    	rsStr="ok";

	    } catch (XLException ex) {

			log.error("directIO: (" + JposConst.JPOS_E_EXTENDED + "/" + ex.getErrorCode() + ")" + ex.getMessage());
			throw new JposException(JposConst.JPOS_E_EXTENDED, ex.getErrorCode(), ex.getMessage());
	    }

	    try {
		
	    	// A write failure is reported as JPOS_E_EXTENDED with extended code 0, even though the
	    	// device command has already run.
	    	if (byteos != null) 	byteos.write(rsStr.getBytes());
	    }
	    catch (IOException ex) {
		
	    	log.error("directIO: (" + JposConst.JPOS_E_EXTENDED + ")" + ex.getMessage());
	    	throw new JposException(JposConst.JPOS_E_EXTENDED, 0, ex.getMessage());
	    }
	}
	
	/**
	 * Unregisters the label listener before stopping and emptying the dispatcher, then closes the
	 * base service; the scanner field keeps its value.
	 */
	@Override
    public void close() throws JposException {

		if (scanner != null) {
			scanner.removeLabelReceivedListener(this);
		}
		
		releaseEventDispatcher();

		super.close();
		
		log.debug("XLScannerService close.");
    }
	
	/**
	 * Follows the same sequence as close, but the service stays open, so a later claim restarts
	 * the dispatcher and adds the listener again.
	 */
	@Override
    public void release() throws JposException {

		if (scanner != null) {
			scanner.removeLabelReceivedListener(this);
		}
		
		releaseEventDispatcher();

		super.release();
		
		log.debug("XLScannerService release.");
    }

	/**
	 * Requests a stop, turns off data events and empties the queue, all under the dispatcher's
	 * monitor. notify wakes a thread waiting on that monitor so it can see needStopThread; on a
	 * second call the flag is already set and no notify is sent.
	 */
	void releaseEventDispatcher() {
		
		synchronized (eventDispatcher) {

			if (!eventDispatcher.needStopThread) {
	
				eventDispatcher.needStopThread = true;
				eventDispatcher.notify();
			}

			if (eventDispatcher.dataEventEnabled) {

				eventDispatcher.dataEventEnabled = false;
			}

			eventDispatcher.Clear();
		}
	}

	/**
	 * Requires open and claimed. The hardware is switched under the scanner's monitor, and only
	 * when its bEnabled differs from the request. Any failure there becomes JPOS_E_FAILURE and the
	 * base setDeviceEnabled is not reached, so the base state keeps its old value.
	 */
	@Override
    public void setDeviceEnabled(boolean DeviceEnabled) throws JposException {

		log.debug("setDeviceEnabled start: " + DeviceEnabled);

		if (!bOpened) {

			log.error("setDeviceEnabled: (" + JposConst.JPOS_E_CLOSED + ") Service not open");

			throw new JposException(JposConst.JPOS_E_CLOSED, "Service not open");
		}

		if (!bClaimed) {

			log.error("setDeviceEnabled: (" + JposConst.JPOS_E_NOTCLAIMED + ") Device not claimed");

			throw new JposException(JposConst.JPOS_E_NOTCLAIMED, "Device not claimed");
		}
		
	    try {

	    	// With no scanner object the hardware step is skipped and only the base state changes.
	    	if (scanner != null) {

	    		synchronized (scanner) {

	    			if (DeviceEnabled != scanner.bEnabled) {

	    				scanner.setEnabled(DeviceEnabled);
	    			}
	    		}
	    	}

	    } catch (Exception e) {

			log.error("Error enabling/disabling device: " + e.getMessage());
			
			throw new JposException(JposConst.JPOS_E_FAILURE, e.getMessage());
	    }

	    super.setDeviceEnabled(DeviceEnabled);

	    log.debug("setDeviceEnabled end:" + DeviceEnabled);
    }

	/**
	 * Requires an open service only. The dispatcher's flag is changed, and the dispatcher woken,
	 * only on a real change; the base setter runs in every case.
	 */
	@Override
    public void setFreezeEvents(boolean FreezeEvents) throws JposException {

		if (!bOpened) {

			log.error("setFreezeEvents: (" + JposConst.JPOS_E_CLOSED + ") Service not open");

			throw new JposException(JposConst.JPOS_E_CLOSED, "Service not open");
		}

		synchronized (eventDispatcher) {

			if (FreezeEvents != eventDispatcher.freezeEvents) {

				//
				// Set the eventDispatcher freeze events flag and notify the
				// event dispatcher in case it is currently able to dispatch events.
				//
				eventDispatcher.freezeEvents = FreezeEvents;
				eventDispatcher.notify();
			}
		}

		super.setFreezeEvents(FreezeEvents);

		log.debug("setFreezeEvents:" + FreezeEvents);
    }

	public boolean getAutoDisable() throws JposException {

		log.debug("getAutoDisable: " + bAutoDisable);
		return bAutoDisable;
	}

	public boolean getDataEventEnabled() throws JposException {

		log.debug("getDataEventEnabled: " + bDataEventEnabled);
		return bDataEventEnabled;
	}

	public boolean getDecodeData() throws JposException {

		log.debug("getDecodeData: " + bDecodeData);
		return bDecodeData;
	}

	public void setDecodeData(boolean DecodeData) throws JposException {

		if (!bOpened) {

			log.error("setDecodeData: (" + JposConst.JPOS_E_CLOSED + ") Service not open");
			throw new JposException(JposConst.JPOS_E_CLOSED, "Service not open");
		}

		log.debug("setDecodeData: " + DecodeData);

		// Read in onLabelReceived, so it applies to the labels received from now on.
		bDecodeData = DecodeData;
	}

	/**
	 * Returns the same value, after the same checks, as getItemData: the raw bytes of the last
	 * delivered label.
	 */
	public byte[] getScanData() throws JposException {

		return getItemData();
	}

	/**
	 * Returns the stored array itself, not a copy, and makes no open check.
	 */
	public byte[] getScanDataLabel() throws JposException {

		log.debug("getScanDataLabel: " + new String(aScanDataLabel));
		return aScanDataLabel;
	}

	public int getScanDataType() throws JposException {

		log.debug("getScanDataType: " + iScanDataType);
		return iScanDataType;
	}

    /**
     * Makes no open check; the new value takes effect the next time DataReceived runs.
     */
    public void setAutoDisable(boolean AutoDisable) throws JposException {
		bAutoDisable = AutoDisable;
	}
	
    /**
     * Reports the dispatcher's dataEventCount without taking its monitor.
     */
    public int getDataCount() throws JposException {

		if (!bOpened) {

			// JPOS_E_CLOSED
			log.error("getDataCount: (" + JposConst.JPOS_E_CLOSED + ") Device not open");
			throw new JposException(JposConst.JPOS_E_CLOSED, "Device not open");
		}

		return eventDispatcher.dataEventCount;
	}

	/**
	 * Checks getState rather than bOpened, and returns the stored array itself.
	 */
	public byte[] getItemData() throws JposException {

		log.debug("getItemData");

		if (getState() == JposConst.JPOS_S_CLOSED) {

			log.error("getItemData: (" + JposConst.JPOS_E_CLOSED + ") Device not open");
			throw new JposException(JposConst.JPOS_E_CLOSED, "Device not open");
		}

		log.trace("getItemData: " + new String(aScanData));

		log.debug("getItemData");

	    return aScanData;
	}

	/**
	 * Empties only the dispatcher queue; the properties of the last delivered label keep their
	 * values until clearInputProperties resets them.
	 */
	public void clearInput() throws JposException {

		if (!bOpened) {

			log.error("clearInput: (" + JposConst.JPOS_E_CLOSED + ") Device not open");
			throw new JposException(JposConst.JPOS_E_CLOSED, "Device not open");
		}

		if (!this.getClaimed()) {

			log.error("clearInput:(" + JposConst.JPOS_E_NOTCLAIMED + ") not claimed");
			throw new JposException(JposConst.JPOS_E_NOTCLAIMED, "Device not claimed");
		}
		eventDispatcher.Clear();

		log.debug("clearInput");
	}

	/**
	 * Resets the label properties to empty arrays and type 0, and leaves the queue untouched.
	 */
	public void clearInputProperties() throws JposException {

		if (!bOpened) {

			log.error("clearInput: (" + JposConst.JPOS_E_CLOSED + ") Device not open");
			throw new JposException(JposConst.JPOS_E_CLOSED, "Device not open");
		}

		if (!this.getClaimed()) {

			log.error("clearInput:(" + JposConst.JPOS_E_NOTCLAIMED + ") not claimed");
			throw new JposException(JposConst.JPOS_E_NOTCLAIMED, "Device not claimed");
		}
		aScanData = new byte[0];
		aScanDataLabel = new byte[0];
		iScanDataType = 0;

		log.debug("clearInputProperties");
	}

	public void deleteInstance() throws JposException {
	}

	/**
	 * Wraps the codes in an ErrorEvent and queues it. While bFreezeEvents is true the error is
	 * discarded rather than queued, so it never reaches the application, even after unfreezing.
	 */
	public void enqueueError(int nCode, int nExCode, int nLocus, int nResponse) {
		
		log.debug("EnqueueError start: nCode:"+nCode+"; nExCode:"+nExCode+"; nLocus:"+nLocus+"; nResponse:"+nResponse);

		if (!bFreezeEvents)
		{
			synchronized (eventDispatcher)
			{
				ErrorEvent err  = new ErrorEvent(this, nCode, nExCode, nLocus, nResponse);
				ScannerEventEntity entity = new ScannerEventEntity(err, ScannerEventEntity.EventType.Error);
				eventDispatcher.push(entity);
			}
		}
		
		log.debug("enqueueError end.");
	}

	/**
	 * Unless the suppressErrors option is exactly "TRUE", this sets the state to JPOS_S_ERROR and
	 * translates the hardware code into an error event. A code not listed puts the state back to
	 * JPOS_S_IDLE and queues nothing. For example, -0x70 queues JPOS_E_BUSY with extended code
	 * -0x70, input locus and continue-input response.
	 */
	@Override
	public void onDeviceError(int HardwareError) {

		boolean bSuppress;

		log.debug("onDeviceError start: " + HardwareError);

		bSuppress = "TRUE".equals(options.getPropertyString("com.xl.jpos.service.ScannerService.suppressErrors"));

		if (!bSuppress)
		{
			iState = JposConst.JPOS_S_ERROR;

			switch(HardwareError) {
			// A removal keeps the error state even when no event is queued because the
			// PostRemovalErrorEvents option is not "TRUE".
			case -0x78:
			case XLDevice.XL_ERR_REMOVED:
				// Optionally post an error event.
				if ("TRUE".equals(options.getPropertyString("com.xl.jpos.service.ScannerService.PostRemovalErrorEvents"))) {
					// Both removal codes report XL_ERR_REMOVED as the extended code.
					enqueueError(JposConst.JPOS_E_NOHARDWARE, XLDevice.XL_ERR_REMOVED, JposConst.JPOS_EL_INPUT, JposConst.JPOS_ER_CLEAR);
				}
				break;
			// The remaining cases pass the hardware code itself as the extended code.
			// JPOS_E_ILLEGAL cases use the output locus and the others the input locus; only
			// JPOS_E_FAILURE cases ask for a clear response.
			case -0x73:
				enqueueError(JposConst.JPOS_E_ILLEGAL, -0x73, JposConst.JPOS_EL_OUTPUT, JposConst.JPOS_ER_CONTINUEINPUT);
				break;
			case -0x72:
				enqueueError(JposConst.JPOS_E_ILLEGAL, -0x72, JposConst.JPOS_EL_OUTPUT, JposConst.JPOS_ER_CONTINUEINPUT);
				break;
			case -0x71:
				enqueueError(JposConst.JPOS_E_FAILURE, -0x71, JposConst.JPOS_EL_INPUT, JposConst.JPOS_ER_CLEAR);
				break;
			case -0x70:
				enqueueError(JposConst.JPOS_E_BUSY, -0x70, JposConst.JPOS_EL_INPUT, JposConst.JPOS_ER_CONTINUEINPUT);
				break;
			case -0x6F:
				enqueueError(JposConst.JPOS_E_BUSY, -0x6F, JposConst.JPOS_EL_INPUT, JposConst.JPOS_ER_CONTINUEINPUT);
				break;
			case -0x69:
				enqueueError(JposConst.JPOS_E_FAILURE, -0x69, JposConst.JPOS_EL_INPUT, JposConst.JPOS_ER_CLEAR);
				break;
			case -0x64:
				enqueueError(JposConst.JPOS_E_ILLEGAL, -0x64, JposConst.JPOS_EL_OUTPUT, JposConst.JPOS_ER_CONTINUEINPUT);
				break;
			default:
				iState = JposConst.JPOS_S_IDLE;
			}
		}
		else
		{
			log.info("EnqueueError: Errors are being suppressed");
		}
		
		log.debug("onDeviceError end.iState:"+iState);
	}

	/**
	 * Queues a StatusUpdateEvent carrying the code unchanged; like enqueueError, it drops the
	 * update while bFreezeEvents is true.
	 */
	@Override
	public void onDeviceStatusUpdate(int nStatusCode) {

		log.debug("onDeviceStatus start: " + nStatusCode);

		if (!bFreezeEvents)	{
			synchronized (eventDispatcher) 
			{
				StatusUpdateEvent event = new StatusUpdateEvent(this, nStatusCode);
				ScannerEventEntity entity = new ScannerEventEntity(event, ScannerEventEntity.EventType.StatusUpdate);
				eventDispatcher.push(entity);
			}
		}
		
		log.debug("onDeviceStatus end.");
	}
}
