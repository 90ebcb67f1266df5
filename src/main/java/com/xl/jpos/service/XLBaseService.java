/*
 * Implements the JavaPOS base-service contract for a device service. It tracks open, claimed and
 * enabled flags plus the JPOS state, hands hardware work to an XLDevice, and turns each
 * XLException into a JposException. Calls must come in order: open looks up the logical name in
 * the JavaPOS entry registry and loads device info; claim creates and claims the device and
 * registers this object as its error, status and direct-IO listener; setDeviceEnabled follows.
 * Release and close undo these steps in reverse. Bytes from the device arrive in onDirectIOData
 * and go out as DirectIOEvents through the callbacks given to open.
 */
package com.xl.jpos.service;

import com.xl.util.DefaultProperties;
import com.xl.util.Logger;
import com.xl.util.XLProperties;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import jpos.JposConst;
import jpos.JposException;
import jpos.config.JposEntry;
import jpos.events.DirectIOEvent;
import jpos.loader.JposServiceLoader;
import jpos.services.BaseService;
import jpos.services.EventCallbacks;

/**
 * Between claim and release this object is the device's own listener, so device callbacks arrive
 * at onDeviceError, onDeviceStatusUpdate and onDirectIOData below.
 */
public class XLBaseService implements BaseService, JposConst, DeviceErrorStatusListener, DirectIODataListener, XLJposConst {
  // - Member variables
  protected Logger log = new Logger("XLBaseService");
  protected XLProperties options = null;
  /**
   * Open sets this to JPOS_S_IDLE and close sets it back to JPOS_S_CLOSED; nothing in this class
   * sets any other state.
   */
  protected int iState = JposConst.JPOS_S_CLOSED;
  protected boolean bOpened = false;
  protected boolean bClaimed = false;
  /**
   * Within this class only setDeviceEnabled writes it, and that requires the service to be open
   * and claimed.
   */
  public boolean bEnabled = false;
  protected boolean bFreezeEvents = false;
  protected String strCheckHealthText = "";
  protected boolean bDeviceOwner = false;
  protected boolean bCapCompareFirmwareVersion = false;
  protected boolean bCapUpdateFirmware = false;
  protected boolean bCapStatisticsReporting = false;
  protected boolean bCapUpdateStatistics = false;
  /**
   * Static, so one value is shared by every service instance in the JVM; nothing here changes it,
   * so it stays JPOS_PR_NONE and setPowerNotify accepts only JPOS_PN_DISABLED.
   */
  protected static int iCapPowerReporting = JPOS_PR_NONE;
  protected int iPowerNotify = JPOS_PN_DISABLED;
  /**
   * Static and shared across instances like the reporting capability; nothing in this class
   * updates it, so getPowerState returns JPOS_PS_UNKNOWN.
   */
  protected static int iPowerState = JPOS_PS_UNKNOWN;
  protected String logicalName = null;

  /**
   * Filled by the registry lookup in open; a null result makes open fail with JPOS_E_NOEXIST
   * before any other field changes.
   */
  protected JposEntry jpe = null;
  protected EventCallbacks evtCallback = null;
  protected XLDeviceInfo deviceInfo = null;
  /**
   * Created anew by each claim and not cleared by release, so the physical name and description
   * getters keep reading its info after release.
   */
  protected XLDevice device = null;
  String category = "Scanner";

  protected boolean notRun = true;
  public int numBytes = 0;
  boolean busyFlag = false;

  /**
   * An inner class so run can reach the enclosing service; it repeats the client teardown order of
   * disable, release, close.
   */
  class ShutdownHook extends Thread {
    public void run() {

      XLBaseService Scn = XLBaseService.this;
      try {
        // A service that is already closed is skipped; getState has no open check, so this call
        // cannot throw here.
        if (Scn.getState() != JposConst.JPOS_S_CLOSED) {
          if (Scn.getDeviceEnabled())
            Scn.setDeviceEnabled(false);

          if (Scn.getClaimed())
            Scn.release();

          Scn.close();
        }
      } catch (JposException ex) {
        // Thread.run cannot throw a checked exception, so failures are printed to standard error;
        // because one try covers all three steps, a failure in an earlier step skips the later
        // ones.
        System.err.println("ShutdownHook Error:(" + ex.getErrorCode() + ") " + 
                           ex.getMessage() + "\r\n\tStackTrace:" + ex.getStackTrace());
      }
    }
  }

  protected String manufacturerName;
  protected String physicalDeviceDescription = null;
  protected String physicalDeviceName = null;
  protected String strServiceDesc = "UnifiedPOS Compatible Serial(USB convert Serial) Scanner Service Driver, 2020 Sample Vendor Co. All rights reserved. ";
  
  protected static final int ServiceVer = 1013001;
  /**
   * Built once from ServiceVer when the class loads and used only in the log line below.
   */
  private static final String ServiceVersion;

  static {
      // Log the service version
      String s =  String.valueOf(ServiceVer);
      // For 1013001 the digit string "1013001" gives substring(0,1) = "1" → 1, substring(1,4) =
      // "013" → 13 and substring(5,7) = "01" → 1, so the result is "1.13.1"; the digit at index 4
      // is not used.
      ServiceVersion = new Integer(s.substring(0, 1)) +  "." + new Integer(s.substring(1, 4)) +  "." + 
                       new Integer(s.substring(5, 7));
      Logger.getInstance().info ("Sample Vendor Jpos Service Version: " + ServiceVersion);
  }
  
  // - Constructor
  public XLBaseService() {
    // Each new instance registers its own hook and nothing removes it, so every service object
    // built in the JVM goes through the teardown at exit.
    Runtime.getRuntime().addShutdownHook(new ShutdownHook());
    log.debug("XLBaseService constructor.");
  }

  // - helper functions
  protected void sendDataEvent() {
    // In this class the method only writes a trace message and sends no event.
    log.trace("In sendDataEvent - should not be here");
  }

  @Override
  public void onDeviceError(int nErrorCode) {
    // Device errors are only traced here; no flag or state changes.
    log.trace("In onDeviceError: " + nErrorCode);
  }

  @Override
  public void onDeviceStatusUpdate(int nStatusCode) {
    log.trace("In onDeviceStatus" + nStatusCode);
  }

  @Override
  public void onDirectIOData(int cmd, byte[] buf) {
    log.debug("onDirectIOData, cmd=" + cmd);
    try {
      // A null or empty buffer fires no event; it is only logged.
      if (buf == null || buf.length == 0)
        log.error("buf size is zero/null");
      else {
        ByteArrayOutputStream bs = new ByteArrayOutputStream();
        // ByteArrayOutputStream.write(byte[]) comes from OutputStream, which declares IOException,
        // so the catch below is needed to compile.
        bs.write(buf);
        // Uses the callbacks stored by open; bFreezeEvents is not checked before the event is
        // fired.
        evtCallback.fireDirectIOEvent(new DirectIOEvent(this, cmd, 0, bs));
      } 
    } catch (IOException ioe) {
      log.error("Error writing to byte array output stream." + ioe.getMessage());
    } 
    log.debug("onDirectIOData");
  }

  // - BaseService methods
  @Override
  public String getCheckHealthText() throws JposException {
    // As in most getters here, a closed service is only logged and the stored value is still
    // returned; getPhysicalDeviceName and the setters throw JPOS_E_CLOSED instead.
    if (!this.bOpened) {
      this.log.error("getCheckHealthText: (101) Service not open");
    }
    this.log.debug("getCheckHealthText: " + this.strCheckHealthText);
    // Holds the text from the latest checkHealth call; open resets it to empty.
    return this.strCheckHealthText;
  }

  @Override
  public boolean getClaimed() throws JposException {
    if (!this.bOpened) {
      this.log.error("getClaimed: (101) Service not open");
    }
    this.log.debug("getClaimed: " + this.bClaimed);
    return this.bClaimed;
  }

  @Override
  public String getDeviceServiceDescription() throws JposException {
    if (!this.bOpened) {
      this.log.error("getDeviceServiceDescription: (101) Service not open");
    }
    this.log.debug("getDeviceServiceDescription: " + this.strServiceDesc);
    return this.strServiceDesc;
  }

  @Override
  public int getDeviceServiceVersion() throws JposException {
    if (!this.bOpened) {
      this.log.error("getDeviceServiceVersion: (101) Service not open");
    }
    this.log.debug("getDeviceServiceVersion: " + ServiceVer);
    return ServiceVer;
  }

  @Override
  public String getPhysicalDeviceDescription() throws JposException {
    if (!this.bOpened) {
      this.log.error("getPhysicalDeviceDescription:(101) Service not open");
    }
    String str = this.physicalDeviceDescription;
    // After claim the live device's product info takes precedence over the description loaded in
    // open; before open the field is still null.
    if (this.device != null) {
      str = this.device.getDeviceInfo().getProductDescription();
    }
    this.log.debug("getPhysicalDeviceDescription: " + str);
    return str;
  }

  @Override
  public String getPhysicalDeviceName() throws JposException {
    if (!this.bOpened) {
      this.log.error("getPhysicalDeviceName: (101) Service not open");
      throw new JposException(JposConst.JPOS_E_CLOSED, "Service not open");
    }
    String str = this.physicalDeviceName;
    if (this.device != null) {
      str = this.device.getDeviceInfo().getProductName();
    }
    this.log.debug("getPhysicalDeviceName: " + str);
    return str;
  }

  @Override
  public boolean getDeviceEnabled() throws JposException {
    if (!this.bOpened) {
      this.log.error("getDeviceEnabled: (101) Service not open");
    }
    this.log.debug("getDeviceEnabled: " + this.bEnabled);
    return this.bEnabled;
  }

  @Override
  public void setDeviceEnabled(boolean deviceEnabled) throws JposException {
    if (!this.bOpened) {
      this.log.error("setDeviceEnabled: (101) Service not open");
      throw new JposException(JposConst.JPOS_E_CLOSED, "Service not open");
    } 
    if (!this.bClaimed) {
      this.log.error("setDeviceEnabled: (103) Device not claimed");
      throw new JposException(JposConst.JPOS_E_NOTCLAIMED, "Device not claimed");
    } 
    this.bEnabled = deviceEnabled;
  }

  @Override
  public boolean getFreezeEvents() throws JposException {
    if (!this.bOpened) {
      this.log.error("getFreezeEvents: (101) Service not open");
    }
    this.log.debug("getFreezeEvents: " + this.bFreezeEvents);
    return this.bFreezeEvents;
  }

  @Override
  public void setFreezeEvents(boolean freezeEvents) throws JposException {
    if (!this.bOpened) {
      this.log.error("setFreezeEvents: (101) Service not open");
      throw new JposException(JposConst.JPOS_E_CLOSED, "Service not open");
    } 
    // The value is only stored; nothing in this class reads it apart from getFreezeEvents.
    this.bFreezeEvents = freezeEvents;
  }

  @Override
  public int getState() throws JposException {
    // No open check, so any caller can read it at any time, the shutdown hook included.
    return this.iState;
  }

  @Override
  public void checkHealth(int level) throws JposException {
    this.log.debug("checkHealth start: " + level);
    if (!this.bOpened) {
      this.log.error("checkHealth: (101) Service not open");
      throw new JposException(JposConst.JPOS_E_CLOSED, "Service not open");
    } 
    if (!this.bClaimed) {
      this.log.error("checkHealth: (103) Device not claimed");
      throw new JposException(JposConst.JPOS_E_NOTCLAIMED, "Device not claimed");
    } 
    if (!this.bEnabled) {
      this.log.error("checkHealth: (105) Device not enabled");
      throw new JposException(JposConst.JPOS_E_DISABLED, "Device not enabled");
    } 
    // The result goes into strCheckHealthText for getCheckHealthText; the method throws only when
    // one of the three checks above fails.
    switch (level) {
      case JposConst.JPOS_CH_INTERNAL:
        try {
          // True sets the success text and leaves the switch. False falls through to the
          // not-successful text. An XLException adds its message to that text instead of
          // propagating. The device is non-null because the claimed check passed.
          if (this.device.isAlive()) {
            this.strCheckHealthText = "Internal HCheck: Successful";
            break;
          } 
          this.strCheckHealthText = "Internal HCheck: Not Successful";
        } catch (XLException e) {
          this.strCheckHealthText = "Internal HCheck: Not Successful: " + e.getMessage();
        } 
        break;
      // Any level other than JPOS_CH_INTERNAL sets a refusal text and returns normally without
      // throwing.
      default:
        this.log.error("checkHealth: (106) Device only supports internal health checks");
        this.strCheckHealthText = "Device only supports internal health checks";
        break;
    } 
    this.log.debug("checkHealth end.");
  }

  @Override
  public void open(String logicalName, EventCallbacks cb) throws JposException {
    this.log.debug("BaseService open start: " + logicalName);
    if (this.bOpened) {
      this.log.error("BaseService open error:(106) Service is already open");
      throw new JposException(JposConst.JPOS_E_ILLEGAL, "Service is already open");
    } 
    this.jpe = JposServiceLoader.getManager().getEntryRegistry().getJposEntry(logicalName);
    if (this.jpe == null) {
      this.log.error("BaseService open error:(109) Logical device could not be found");
      throw new JposException(JposConst.JPOS_E_NOEXIST, "Logical device could not be found");
    } 
    this.logicalName = logicalName;
    this.evtCallback = cb;
    // The loaded device info is kept for claim, which builds the XLDevice from it.
    this.deviceInfo = new XLDeviceInfo();
    this.deviceInfo.loadConfiguration(logicalName);
    this.options = DefaultProperties.getInstance();
    this.physicalDeviceName = this.deviceInfo.getProductName();
    this.physicalDeviceDescription = this.deviceInfo.getProductDescription();
    // Capabilities and health text are reset on every open, so a reopened service does not keep
    // earlier values.
    this.strCheckHealthText = "";
    this.bCapCompareFirmwareVersion = false;
    this.bCapUpdateFirmware = false;
    this.bCapStatisticsReporting = false;
    this.bCapUpdateStatistics = false;
    // The flags are set only after the registry lookup succeeds, so a JPOS_E_NOEXIST failure
    // leaves the service closed.
    this.bOpened = true;
    this.iState = JposConst.JPOS_S_IDLE;
    this.log.debug("BaseService  open end.");
  }

  @Override
  public void claim(int timeout) throws JposException {
    this.log.debug("BaseService claim start.");
    if (!this.bOpened) {
      this.log.error("claim: (101) Service not open");
      throw new JposException(JposConst.JPOS_E_CLOSED, "Service not open");
    } 
    if (this.bClaimed) {
      this.log.error("claim: (102) Device is already claimed.");
      throw new JposException(JposConst.JPOS_E_CLAIMED, "Device is already claimed.");
    } 
    try {
      // Each claim builds a fresh device from the info loaded in open. If createDevice or the
      // device claim throws, no listener is added and bClaimed stays false.
      this.device = XLDevice.createDevice(this.deviceInfo);
      this.device.claim(timeout);

      // Listeners are added only after the device claim succeeds, so a failed claim leaves no
      // callbacks registered.
      this.device.addDeviceErrorListener(this);
      this.device.addDeviceStatusListener(this);
      this.device.addDirectIODataListener(this);
    } catch (XLException e) {
      this.log.error("claim: (111) " + e.getMessage());
      throw new JposException(JposConst.JPOS_E_FAILURE, e.getMessage());
    } 
    this.bClaimed = true;
    this.log.debug("BaseService claim end.");
  }

  @Override
  public void release() throws JposException {
    this.log.debug("release start.");
    if (!this.bOpened) {
      this.log.error("release: (101) Service not open");
      throw new JposException(JposConst.JPOS_E_CLOSED, "Service not open");
    } 
    if (!this.bClaimed) {
      this.log.error("release:(103) Device not claimed");
      throw new JposException(JposConst.JPOS_E_NOTCLAIMED, "Device not claimed");
    } 
    if (this.bEnabled) {
      // This runs while bClaimed is still true, so the claimed check in setDeviceEnabled passes.
      setDeviceEnabled(false);
    }
    try {
      // The listeners added in claim are removed before the device is released.
      this.device.removeDirectIODataListener(this);
      this.device.removeDeviceErrorListener(this);
      this.device.removeDeviceStatusListener(this);
      this.device.release();
    } catch (XLException e) {
      this.log.error("release: " + e.getMessage());
      throw new JposException(JposConst.JPOS_E_FAILURE, e.getMessage());
    } 
    // After a successful release, the service is no longer claimed; it stays open until close.
    this.bClaimed = false;
    // Resetting this to true is its only use in this class.
    this.notRun = true;
    this.log.debug("release end.");
  }

  @Override
  public void close() throws JposException {
    // If release throws, the error is logged and passed on, and the state is not set to CLOSED.
    try {
      // Closing a service that was never opened or claimed throws nothing; it just sets the closed
      // flags.
      if (this.bClaimed) {
        release();
      }
      this.bOpened = false;
      this.iState = JposConst.JPOS_S_CLOSED;
    } catch (JposException e) {
      log.error(e.getMessage());
      throw e;
    } 
    this.log.debug("close.");
  }

  @Override
  public void directIO(int command, int[] data, Object obj) throws JposException {
    this.log.debug("directIO start: " + command);
    if (!this.bOpened) {
      this.log.error("directIO: (101) Service not open");
      throw new JposException(JposConst.JPOS_E_CLOSED, "Service not open");
    } 
    // Goes through getClaimed, which also writes a debug line each time directIO is called.
    if (!getClaimed()) {
      this.log.error("directIO: 103 Device not claimed");
      throw new JposException(JposConst.JPOS_E_NOTCLAIMED, "Device not claimed");
    } 
    try {
      // The command and arguments are passed on unchanged; an XLException becomes JPOS_E_FAILURE
      // with the same message.
      this.device.directIO(command, data, obj);
    } catch (XLException e) {
      this.log.error("directIO: " + e.getMessage());
      throw new JposException(JposConst.JPOS_E_FAILURE, e.getMessage());
    } 
    this.log.debug("directIO");
  }

  // - Power, statistics and firmware members of the device services
  public int getCapPowerReporting() throws JposException {
    if (!this.bOpened) {
      this.log.error("getCapPowerReporting: (101) Service not open");
    }
    this.log.debug("getCapPowerReporting: " + iCapPowerReporting);
    return iCapPowerReporting;
  }

  public int getPowerNotify() throws JposException {
    if (!this.bOpened) {
      this.log.error("getPowerNotify: (101) Service not open");
    }
    this.log.debug("getPowerNotify: " + this.iPowerNotify);
    return this.iPowerNotify;
  }

  public void setPowerNotify(int powerNotify) throws JposException {
    if (!this.bOpened) {
      this.log.error("setPowerNotify: (101) Service not open");
      throw new JposException(JposConst.JPOS_E_CLOSED, "Service not open");
    }
    // Only JPOS_PN_DISABLED is allowed while the device cannot report power.
    if (iCapPowerReporting == JPOS_PR_NONE && powerNotify != JPOS_PN_DISABLED) {
      this.log.error("setPowerNotify: (106) Power reporting not supported");
      throw new JposException(JPOS_E_ILLEGAL, "Power reporting not supported");
    }
    // When power reporting is supported, any value is stored without a range check.
    this.iPowerNotify = powerNotify;
  }

  public int getPowerState() throws JposException {
    if (!this.bOpened) {
      this.log.error("getPowerState: (101) Service not open");
    }
    this.log.debug("getPowerState: " + iPowerState);
    return iPowerState;
  }

  public boolean getCapStatisticsReporting() throws JposException {
    if (!this.bOpened) {
      this.log.error("getCapStatisticsReporting: (101) Service not open");
    }
    this.log.debug("getCapStatisticsReporting: " + this.bCapStatisticsReporting);
    return this.bCapStatisticsReporting;
  }

  public boolean getCapUpdateStatistics() throws JposException {
    if (!this.bOpened) {
      this.log.error("getCapUpdateStatistics: (101) Service not open");
    }
    this.log.debug("getCapUpdateStatistics: " + this.bCapUpdateStatistics);
    return this.bCapUpdateStatistics;
  }

  public boolean getCapCompareFirmwareVersion() throws JposException {
    if (!this.bOpened) {
      this.log.error("getCapCompareFirmwareVersion: (101) Service not open");
    }
    this.log.debug("getCapCompareFirmwareVersion: " + this.bCapCompareFirmwareVersion);
    return this.bCapCompareFirmwareVersion;
  }

  public boolean getCapUpdateFirmware() throws JposException {
    if (!this.bOpened) {
      this.log.error("getCapUpdateFirmware: (101) Service not open");
    }
    this.log.debug("getCapUpdateFirmware: " + this.bCapUpdateFirmware);
    return this.bCapUpdateFirmware;
  }

  // The capabilities are false, so the statistics and firmware methods refuse.
  public void resetStatistics(String statisticsBuffer) throws JposException {
    this.log.error("resetStatistics: (106) Statistics not supported");
    throw new JposException(JPOS_E_ILLEGAL, "Statistics not supported");
  }

  /**
   * Refuses in every state, even before open, with the same error code as the other statistics and
   * firmware methods.
   */
  public void retrieveStatistics(String[] statisticsBuffer) throws JposException {
    this.log.error("retrieveStatistics: (106) Statistics not supported");
    throw new JposException(JPOS_E_ILLEGAL, "Statistics not supported");
  }

  public void updateStatistics(String statisticsBuffer) throws JposException {
    this.log.error("updateStatistics: (106) Statistics not supported");
    throw new JposException(JPOS_E_ILLEGAL, "Statistics not supported");
  }

  public void compareFirmwareVersion(String firmwareFileName, int[] result) throws JposException {
    this.log.error("compareFirmwareVersion: (106) Firmware not supported");
    throw new JposException(JPOS_E_ILLEGAL, "Firmware not supported");
  }

  public void updateFirmware(String firmwareFileName) throws JposException {
    this.log.error("updateFirmware: (106) Firmware not supported");
    throw new JposException(JPOS_E_ILLEGAL, "Firmware not supported");
  }
}
