/*
 * Assembles telemetry and parking reports as a report-type prefix plus an encoded parameter
 * string, and starts their delivery on a background thread. Setter methods store the latest device
 * state, counters, timers and park data in fields. TrafficUpdate and setLocationData move sample
 * lists into synchronized lists that buildReport drains. Every field name and fixed text in a
 * report comes from decodeString, which rebuilds strings from stringTable at run time. run takes
 * the wake and wifi locks and hands this object to a ParkingReportWorker; getResult, getCpuTime
 * and getBytes each return a pending value and reset it.
 */
package fenronor.parking.service;

import fenronor.pd.service.util.EncodingUtil;

import android.content.Context;
import android.location.Location;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.os.SystemClock;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * Builds the encoded report parameters and runs the report worker
 * on a background thread while holding a wake lock and a wifi lock.
 */

public class ParkingReporterTask
{
    /**
     * Set by ParkDistance and read only in the parking-report paths of buildReport, where each is
     * appended only when it is non-null.
     */
    public Location AfterPark10minLocation    = null;
    public Location AfterPark20minLocation    = null;
    /**
     * Filled by setLocationData and drained by buildReport. The list is wrapped with
     * Collections.synchronizedList, so each single add, get or clear is atomic, but a loop over it
     * is not.
     */
    List<LocationStruct> locationList;
    
    /**
     * Appended as its own field to both the park report and the generic report.
     */
    private int parkingPaymentState = 0;
    
    PowerManager powerManager;
    PowerManager.WakeLock wakeLock;
    WifiManager wifiManager;
    WifiManager.WifiLock wifiLock;
    /**
     * Returned and zeroed by getBytes and getCpuTime; nothing shown here sets them, so they read 0
     * until other code writes them.
     */
    long bytes = 0;
    long cpuTime = 0;
    long startElapsed = 0;
    

    /**
     * Filled by TrafficUpdate and emptied by the traffic branch of buildReport, which sends each
     * sample once.
     */
    List<TrafficStruct> trafficList;
    
    /**
     * An inner, non-static class, so each instance holds a reference to its enclosing
     * ParkingReporterTask. The traffic report reads mAccuracy, mSpeed, mBearing, mMyLat, mMyLong
     * and myTime; SampleTime is never read in this class.
     */
    public class TrafficStruct 
    {
    	public int mMyLat;
    	public int mMyLong;
    	public float mAccuracy;
    	public double mSpeed;
    	public float mBearing;
    	public long SampleTime;
    	public String myTime;
    }
    
    
    /**
     * One history point for the parking report; buildReport sends mLat, mLong, mAccuracy and
     * mSampleTime as four parallel lists.
     */
    public class LocationStruct 
    {
    	public int mLat;
    	public int mLong;
    	public int mAccuracy;
    	public long mSampleTime;
    	
    	/**
    	 * Copies the four primitive fields, so later changes to the source do not reach the copy.
    	 */
    	public LocationStruct(LocationStruct lStruct)
    	{
    		mLat        = lStruct.mLat;
    		mLong       = lStruct.mLong;
    		mAccuracy   = lStruct.mAccuracy;
    		mSampleTime = lStruct.mSampleTime;
    	}
    	
    	public LocationStruct() {};
    }
    
    /**
     * Read only through decodeString, and through a few single entries that give the lengths and
     * seeds passed to it.
     */
    private final static byte[] stringTable =  new byte[] {
    	74, 27, 97, 22, 11, 11, -13, -8, -1, -13, -41, 31, 4, -5, -25, 7, -17, -4, 71,
    	-9, -17, -6, -7, -45, 11, 11, -13, -12, -7, 71, -24, 6, -3, -10, -13, -42, 28, -6, 12, -9, -23, -4, 16, -66,
    	24, 31, 4, -5, -25, 7, -17, -4, -58, -7, 55, -10, -1, -51, 28, -6, 9, -23, -4, 16, -66, 75, -20, -9, -3,
    	-50, 24, 31, 4, -5, -25, 7, -17, -4, -57, -8, 55, -10, -1, -40, 15, 13, -61, 21, 37, -17, 11, -11, -42, 31,
    	0, -21, 7, -2, -27, 5, -47, 38, 0, -13, 0, -61, 41, -6, -4, -55, 41, -6, -4, 23, 39, -1, -39, 15, -2, -14,
    	-46, 72, -25, 12, -14, -52, 54, -7, 13, -6, -21, 7, 1, -50, 22, -1, -55, 70, -19, 8, -5, -25, 11, -4, -7,
    	-60, 24, 23, 13, -25, -20, 12, 3, 0, -61, 75, -14, -3, -13, -4, -4, -17, -5, -46, 56, -5, 11, -19, -12, -4,
    	-28, -2, -28, 34, 17, 9, -3, -14, -3, -13, -28, 21, -18, -9, 13, -21, 8, -60, 36, 11, 11, -13, -48, 28, -6,
    	12, -9, -23, -4, 16, -66, 24, 31, 4, -5, -25, 7, -17, -4, -58, -7, 55, -10, -1, -40, 29, -7, -55, 27, 5,
    	-21, 11, -4, 70, -3, -13, -32, 15, -2, -14, -46, 7, -19, 0, 2, -14, -77, 77, -20, 7, -2, -19, -12, -4, -75,
    	44, -19, 5, -7, -3, -4, 56, -9, 18, -66, 74, -23, 7, -5, -16, 0, -7, -55, 36, 11, 11, -13, -37, 15, 13, -61,
    	73, -13, -11, 9, -42, 15, -2, -14, -46, -11, -5, -13, -12, -44, 60, 1, 0, -9, -59, 55, 3, -9, -10, 3, 0,
    	-36, 9, 7, -59, 27, 3, -3, -9, 15, 7, -59, 71, -24, 6, -3, -10, -13, -31, 29, -7, -13, -48, 40, 21, -1, -25,
    	5, -41, 31, 0, -21, 7, -2, -27, 5, -47, 38, 0, -13, 0, -61, 36, 11, 11, -13, -37, 29, -7, -13, -48, 61, 4,
    	-23, -20, 21, -6, -1, -18, -49, 56, -5, 11, -19, -12, -4, -46, 27, 35, -3, -42, 25, -32, 15, -2, -14, -46,
    	20, -6, 5, -53, 37, -9, 7, -23, 70, -23, -3, -1, 6, -8, -60, 24, -23, -1, -6, -3, -12, -23, 13, 5, -7, -3,
    	-4, 64, -17, 13, -61, -20, -9, -3, 54, -7, 13, -6, -21, 7, 1, -50, 14, 17, -65, 21, 28, 11, -17, 7, -19, 5,
    	-1, -54, 31, 0, -21, 7, -2, -27, 5, -47, 38, 0, -13, 0, -61, 53, -4, -6, 12, -9, -59, 71, -24, 6, -3, -10,
    	-13, -23, 15, -2, -14, -46, 21, 47, -23, 7, -23, 0, -8, -34, 31, 0, -21, 7, -2, -27, 5, -53, 24, 31, 4, -5,
    	-25, 7, -17, -4, -57, -8, 55, -10, -1, -40, 29, -7, -55, 72, -1, -15, -17, -46, 55, 3, -9, -10, 3, 0, -38,
    	15, -2, -14, -46, 64, -3, -7, -13, -48, 41, -6, -4, -33, 4, 5, -7, -8, -1, -13, 61, 4, -56, 28, -6, -44, 68,
    	-21, 11, -13, -8, -1, -13, -44, 41, -6, -57, 68, -21, 18, -18, -14, 3, 0, -61, 54, -3, -10, 11, -15, -1,
    	-13, -48, 61, -1, -1, -5, -25, 5, -6, -30, 15, -2, -14, -46, 24, 31, 4, -5, -25, 7, -17, -4, -58, -7, 55,
    	-10, -1, -40, 15, 13, -61, 34, 17, 9, -55, 38, 0, -13, 0, -8, 1, -66, 68, -21, 11, -13, -8, -1, -13, -29,
    	18, 1, -7, -15, -46, 39, 16, -2, -48, 38, 0, -13, 0, -8, 1, -66, 73, -8, -20, 7, -59, 59, 3, -3, -42, 25,
    	-55, 29, 31, 0, -38, 31, -15, -17, -46, 41, -6, -4, -42, 17, -10, 11, 27, 34, -6, -14, -1, -13, -27, 22,
    	-17, 18, -44, 12, 7, -2, -19, -12, -4, 8, -60, 38, -40, 12, -9, -3, -35, 29, -18, 2, 68, -21, 11, -13, -8,
    	-1, -13, -41, 43, -9, -23, 13, -17, 0, -7, -55, 68, -21, 11, -13, 2, -60, 41, -6, -4, -54, 12, 71, -24, 6,
    	-3, -10, -13, -31, 15, 13, -61, 54, -7, 13, -6, -21, 7, 1, -62, 47, -23, -46, 72, -8, -23, -1, -6, -3, -12,
    	-44, -14, 2, -71, 62, -20, 7, -2, -19, -12, -4, 8, -74, 59, -23, 1, -13, 0, -7, -60, 60, -14, 2, -55, 43,
    	-21, 11, -23, 6, 0, -60, 65, -14, 8, -6, -24, 0, -8, -34, 31, -16, -5, 13, -65, 39, 12, 7, -2, -23, 7, -33,
    	4, 4, -12, -31, 29, -18, 2, -52, -7, 2, -24, 7, 24, 31, 4, -5, -25, 7, -17, -4, -57, -8, 55, -10, -1, -51,
    	28, -6, 9, -23, -4, 16, -66, 53, -4, -6, 12, -9, -23, -4, 16, -66, 66, -15, 9, -43, 25, -55, 65, -4, -17,
    	-5, -46, 13, 5, -7, -3, -4, -21, 7, -43, 18, 8, -6, -24, 0, -8, -34, 31, -16, -5, 13
       };
  
    /* each character is the previous one plus the table entry plus 6 */
    private final static String decodeString(int offset, int length, int seed) 
    {
    	// The seed sets only the first character, since each following character builds on the one
    	// before it.
    	int current = 119 - seed;
    	int size = length + 1;
    	// Index is raised before each read, so the first entry read is stringTable[830 - offset];
    	// the offset counts down from the end of that reading range.
    	int index = 829 - offset;
    	byte[] table = stringTable;
    	byte[] newArr = new byte[size];
    	// A length argument of n yields n + 1 characters, so a length of 2 gives three.
    	int last = size - 1;
    	int pos;
    	if (table == null)
    	{
    		pos = 0;
    		current = index + last + 6;
    	}
    	else
    	{
    		pos = 0;
    	}
    	// Stores a character, returns once the last slot is filled, and only then reads the next
    	// entry, so exactly length entries are read.
    	while (true)
    	{
    		index++;
    		newArr[pos] = (byte) current;
    		if (pos == last)
    		{
    			// The two-argument String constructor takes each byte as the low eight bits of a
    			// character with a zero high byte, so each character lies in 0 to 255.
    			return new String(newArr, 0);
    		}
    		byte b = table[index];
    		pos++;
    		// The result is cast back to a byte at the next store, so sums beyond the byte range
    		// wrap.
    		current = b + current + 6;
    	}
    }
    
    /**
     * Combined with constants to form offsets, such as 168 | 0x103 = 427 and 168 << 1 = 336. It is
     * static and not final, so a change would move every offset built from it.
     */
    private  static int tableBase = 168;
    
    /**
     * Handed out and reset to null by getResult.
     */
    String result = null;
    /**
     * Loaded from MobilityService.mPreferencesData in the constructor, defaulting to 0 when the
     * key is absent; nothing else in this class reads it.
     */
    int savedValue = 0;
	private String deviceId;
	private String versionId;
	private int myLat;
	private int myLong;
	private String topic;
	private String taskName;
	private int distance;
	String type;
	private String info;
	private long startTime;
	private long runTime;
	private int restarts;
	private double gpsLevel;
	/**
	 * Three battery readings stored together by BatteryUseUpdate and sent as three fields in the
	 * full status report.
	 */
	private float batteryUseFirst;
	private float batteryUseSecond;
	private float batteryUseThird;
	private String deviceType;
	private String playServices;
	/**
	 * Held in seconds, because TimeSinceInstallUpdate divides its argument by 1000.
	 */
	private long installTime;
	private String deviceOS;
	private int isAcc;
	private int bluetoothOn;
	private long trafficInterval;
	private int gpsOn;
	private int netOn;
	private int parks;
	private long parkDuration;
	private boolean wifiState;
	private long parkAppUsed;
	private long parkPhoneUsed;
	Context context;
	private long workMode;
	/**
	 * Nine timer values set in two groups and sent only in the full status report; all start at 0.
	 */
	private long timerOne = 0;
	private long timerTwo = 0;
	private long timerThree = 0;
	private long timerFour = 0;
	private long timerFive = 0;
	private long timerSix = 0;
	private long timerSeven = 0;
	private long timerEight = 0;
	private long timerNine = 0;

  /** The report type whose report adds the after-park locations and the location history. */
  static String getParkingReportType()
  {
	  // Uses the same arguments as the checks in the generic branch of buildReport, so passing
	  // this value as type selects the report that adds mode suffix 0, the after-park locations
	  // and the location history.
	  return decodeString(612,stringTable[99],-stringTable[57]);
  }

  /**
   * Resolves both system services and creates both locks at once, so run only acquires them.
   * Position, ids and context are stored; the other fields keep their defaults until the setters
   * run.
   */
  public ParkingReporterTask(String deviceId, String versionId, int latitude, int longtitude, Context context) 
  {
	  this.myLat          = latitude;
	  this.myLong         = longtitude;
	  this.deviceId       = deviceId;
	  this.versionId      = versionId;
	  this.context        = context;
	  // The service name passed to getSystemService and the lock tags are produced by decodeString
	  // rather than written out.
	  powerManager 		  = (PowerManager) this.context.getSystemService(decodeString(-stringTable[23],stringTable[12],stringTable[15]));
	  wakeLock 			  = this.powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, decodeString(599, stringTable[372],stringTable[3]));
	  wifiManager 		  = (WifiManager)this.context.getSystemService(decodeString(tableBase | 0x103,stringTable[152],stringTable[94]));
	  wifiLock            = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, decodeString(tableBase,stringTable[60],-stringTable[35]));
	  // Reads MobilityService.mPreferencesData here, so that static must already be set up before
	  // this constructor runs.
	  savedValue          = MobilityService.mPreferencesData.getInt(decodeString(stringTable[94],-stringTable[138],stringTable[88]),0 );
	  // Both lists are synchronized because producers add to them through TrafficUpdate and
	  // setLocationData, while buildReport reads and removes from them.
	  trafficList         = Collections.synchronizedList(new ArrayList<TrafficStruct>());
	  locationList        = Collections.synchronizedList(new ArrayList<LocationStruct>());
	  
	  
	  
  }
  
  /**
   * Overwrites position, topic, task name, distance, type, start time and info in one call. The
   * one-argument TaskUpdate overload changes only the task name.
   */
  public void TaskUpdate(String topic,String taskName,String type,int distance,int latitude,int longtitude,long startTime, String info) 
  {
	  this.myLat    = latitude;
	  this.myLong   = longtitude;
	  this.topic    = topic;
	  this.taskName = taskName;
	  this.distance = distance;
	  this.type     = type;
	  this.startTime = startTime;
	  this.info = info;
	 
  }
  
  
  /**
   * The timers are split over two setters, and each setter overwrites only its own group.
   */
  void setTimerGroupOne(long timer1,long timer2,long timer3,long timer4,long timer5)
  {
	  timerOne = timer1;
	  timerTwo = timer2;
	  timerThree = timer3;
	  timerFour = timer4;
	  timerFive = timer5;
  }
  
  void setTimerGroupTwo(long timer6,long timer7,long timer8,long timer9)
  {
	  timerSix = timer6;
	  timerSeven = timer7;
	  timerEight = timer8;
	  timerNine = timer9;
  }
  
  /**
   * Either location may be null; buildReport then leaves out that location's latitude, longitude
   * and accuracy.
   */
  public void ParkDistance(Location location10,Location location20)
  {
	  AfterPark10minLocation = location10;
	  AfterPark20minLocation = location20;
  }
  
  public void setTrafficInterval(long trafficInterval)
  {
	  this.trafficInterval = trafficInterval;
  }
  	  
  public void setWifiState(boolean state)
  {
	  this.wifiState = state;
  }
  
  public void setPlayServices(String playServices)
  {
	  this.playServices = playServices;
  }
  
  public void setParkingPaymentState(int parkingPaymentState)
  {
	  this.parkingPaymentState = parkingPaymentState;
  }
  
  public void WorkMode(long mode)
  {
  	this.workMode = mode;
  }
  
  public void TimeSinceInstallUpdate(long installTime)
  {
	// Integer division truncates, so 5,000,999 becomes 5000.
	this.installTime = installTime/1000;
  }
  
  public void ParkAppUsed(long appUsed)
  {
  	this.parkAppUsed = appUsed;
  }
  
  public void ParkPhoneUsed(long phoneUsed)
  {
  	this.parkPhoneUsed = phoneUsed;
  }
  
  public void ParkDuration(long duration)
  {
  	this.parkDuration = duration;
  }
  
  /**
   * Moves the caller's entries into locationList by reference, not as copies, and then empties the
   * caller's list. That list must therefore support clear().
   */
  public void setLocationData(List<LocationStruct> list)
  {
	  for (int i = 0; i < list.size(); i++)
	  {
		  locationList.add(list.get(i));
	  }
  	
  		list.clear();
  }
  
  /**
   * Same move as setLocationData: the samples are appended to this.trafficList, then the argument
   * list is cleared.
   */
  public void TrafficUpdate(List<TrafficStruct> trafficList)
  {
	  for (int i = 0; i < trafficList.size(); i++)
	  {
		  this.trafficList.add(trafficList.get(i));
	  }
	  
	  trafficList.clear();
  }
  
  public void RunTimeUpdate(long runTime)
  {
	  this.runTime = runTime;
  }
  
  public void MyLatUpdate(int myLat) 
  {
	  this.myLat = myLat;
  }
  
  public void MyLongUpdate(int myLong) 
  {
	  this.myLong = myLong;
  }
  
  public void DistanceUpdate(int distance)
  {
	  this.distance = distance;
  }
  
  public void VersionIDUpdate(String versionId) 
  {
	  this.versionId = versionId;
  }
  
  public void DeviceIdUpdate(String deviceId) 
  {
	  this.deviceId = deviceId;
  }
  
  public void TopicUpdate(String topic)
  {
	  this.topic = topic;
  }
  
  public void TaskUpdate(String taskName) 
  {
	  this.taskName = taskName;  
  }
  
  public void TypeUpdate(String type)
  {
	  this.type = type;
  }
  
  public void RestartsUpdate(int restarts)
  {
	  this.restarts = restarts;
  }
  
  public void BatteryUseUpdate(float first,float second,float third)
  {
	  this.batteryUseFirst  = first;
	  this.batteryUseSecond = second;
	  this.batteryUseThird  = third;
  }
  public void DeviceTypeUpdate(String deviceType) 
  {
	  this.deviceType = deviceType;
  }
  public void DeviceOSUpdate(String deviceOS) 
  {
	  this.deviceOS = deviceOS;
  }
  public void IsAccUpdate(int isAcc)
  {
	  this.isAcc = isAcc;
  }
  
  public void IsbToothUpdate(int bluetoothOn)
  {
	  this.bluetoothOn = bluetoothOn;
  }
  
  /**
   * Overload resolution picks this method for a float or double argument and stores it in
   * gpsLevel. An int argument goes to the int overload, which sets gpsOn.
   */
  public void GpsOnUpdate(float gpsLevel)
  {
	  this.gpsLevel = gpsLevel;
  }
  
  public void GpsOnUpdate(int gpsOn)
  {
	  this.gpsOn = gpsOn;
  }
  
  public void NetOnUpdate(int netOn)
  {
	  this.netOn = netOn;
  }
  
  public void ParksUpdate(int parks)
  {
	  this.parks = parks;
  }
  
  
  
  /**
   * Chooses one of four layouts by comparing the type argument with decoded strings; a null type
   * throws at the first equals. All fixed names and separators come from decodeString, and every
   * path ends with the decoded report-type prefix followed by the encoded parameters.
   */
  final String buildReport(String type,int interval)
  {	  
	  // Computed once and shared by all branches, so every report begins with the same prefix.
	  String reportType = decodeString(103,-stringTable[560],stringTable[15]);
	  // Timestamp.toString gives the current local time as yyyy-mm-dd hh:mm:ss.fffffffff.
	  Timestamp ts= new Timestamp(System.currentTimeMillis());
	  String parameters = null;
	  /* report by task type*/
	  if (type.equals(decodeString(458,stringTable[139],stringTable[245])))
	  {
		  // The full status layout sends almost every stored field, the nine timers and the two
		  // MobilityService country values. Dividing the current time by 1000 gives whole seconds,
		  // so 1,700,000,000,999 ms becomes 1,700,000,000.
		  parameters = decodeString(550,stringTable[99],stringTable[152]) +this.topic + decodeString(709, stringTable[99],81) +taskName+
				  decodeString(213,stringTable[99],81)+deviceId + decodeString(575,stringTable[139],81)+ this.versionId + decodeString(391,stringTable[31],81)
				  + distance +decodeString(tableBase | 0x107,stringTable[12],81) +myLat + decodeString(325,stringTable[99],81)+myLong+
				  decodeString(607,stringTable[139],81)+runTime+decodeString(693,stringTable[60],81)+restarts+decodeString(122,stringTable[4],81)+batteryUseFirst+
				  decodeString(704,stringTable[4],81) + batteryUseSecond + decodeString(tableBase | 0x100,stringTable[4],81) + batteryUseThird + decodeString(530,stringTable[15],81)+gpsLevel+
				  decodeString(277, stringTable[38], 81)+ installTime + decodeString(475, stringTable[15],81)+ deviceType +decodeString(666,stringTable[60],81)+ deviceOS +
				  decodeString(310,stringTable[31],81)+ isAcc + decodeString(484,stringTable[60],81)+ bluetoothOn+decodeString(208,stringTable[31],81)+gpsOn+decodeString(stringTable[4],stringTable[31],81)+netOn+
				  decodeString(143,stringTable[31],81)+parks+decodeString(111,stringTable[139],81)+trafficInterval+decodeString(tableBase | 0x255,stringTable[99],81)+wifiState+decodeString(tableBase | 0x13,-stringTable[138],81)+playServices +
				  decodeString(675,stringTable[60],81)+workMode+decodeString((tableBase << 1),stringTable[4],81)+ts.toString()+decodeString(559,stringTable[60],81)+System.currentTimeMillis()/1000+
				  decodeString(717,stringTable[139],81)+timerOne+decodeString(tableBase | 0x204,stringTable[60],81)+timerTwo+decodeString(stringTable[285],stringTable[84],81)+timerThree+decodeString(657,stringTable[84],81)+
				  timerFour+decodeString(468,-stringTable[33],81)+timerFive+decodeString(374, stringTable[42],stringTable[42] | 65)+timerSix+decodeString(512,-stringTable[138],81)+timerSeven
				  +decodeString(743,-stringTable[138],81)+timerEight+decodeString(413,stringTable[3],81)+timerNine+decodeString(224,stringTable[4],81)+MobilityService.sim_Country+decodeString(tableBase | 0x50,stringTable[4],81)+MobilityService.network_COUNTRY;
		  
		  // This branch returns without reading the interval argument or either sample list.
		  return reportType + EncodingUtil.encodeString(parameters);  
	  }
	  else if (type.equals(decodeString(tableBase | 0x113,stringTable[38],stringTable[363])))
	  {
		  // The traffic layout starts with the same identity fields as the other layouts, then
		  // adds info and the current time in seconds.
		  parameters = decodeString(550,stringTable[99],stringTable[152]) +this.topic + decodeString(709, stringTable[99],81) +taskName+
				  decodeString(213,stringTable[99],81) +deviceId + decodeString(575,stringTable[139],81)+ this.versionId+decodeString(540,-stringTable[33],81)
				  + info + decodeString(559,stringTable[60],81)+ System.currentTimeMillis()/1000 ;
		  
		  // With no samples queued, only the identity fields and the interval are sent.
		  if (trafficList.size() > 0)
		  {
			  // Each column starts with the first sample and adds one separator and one value for
			  // each later sample, so all six lists have the same length and order. For three
			  // samples, each column holds three values and two separators.
			  String Accuracy = "" + trafficList.get(0).mAccuracy;
			  String Speed = "" + trafficList.get(0).mSpeed;
			  String Bearing = "" + trafficList.get(0).mBearing;
			  
			  String MyLat = "" + trafficList.get(0).mMyLat;
			  String MyLong = "" + trafficList.get(0).mMyLong;
			  String SampleTime = trafficList.get(0).myTime;
			  
			  // The count is taken once, so samples added while the loop runs are left out of this
			  // report.
			  int count = trafficList.size();
			  for (int i = 1; i < count; i++)
			  {
				  Accuracy += decodeString(tableBase | 0x250,stringTable[94],stringTable[44]) + trafficList.get(i).mAccuracy;
				  Speed += decodeString(tableBase | 0x250,stringTable[94],stringTable[44]) +trafficList.get(i).mSpeed;
				  Bearing += decodeString(tableBase | 0x250,stringTable[94],stringTable[44]) +trafficList.get(i).mBearing;
				  MyLat += decodeString(tableBase | 0x250,stringTable[94],stringTable[44]) + trafficList.get(i).mMyLat;
				  MyLong += decodeString(tableBase | 0x250,stringTable[94],stringTable[44]) + trafficList.get(i).mMyLong;
				  SampleTime += decodeString(tableBase | 0x250,stringTable[94],stringTable[44]) + trafficList.get(i).myTime;
			  }
			  
			  parameters +=  decodeString(stringTable[372],stringTable[60],81) + Accuracy;
			  parameters += decodeString(812,stringTable[31],81) + Speed;
			  parameters += decodeString(285,stringTable[139],81) + Bearing;
			  parameters += decodeString(tableBase | 0x107,stringTable[12],81) + MyLat;
			  parameters += decodeString(325,stringTable[99],81) + MyLong;
			  parameters += decodeString((tableBase << 1),stringTable[4],81) + SampleTime;
			  
			  // The samples are cleared only after every column is built. A failure before this
			  // line keeps them for the next report, and samples added meanwhile wait for it too.
			  trafficList.subList(0, count).clear();
		  }
		  
		  // Appended whether or not samples were present.
		  parameters += decodeString(stringTable[271],stringTable[85],81) + interval;
		 
		  return reportType + EncodingUtil.encodeString(parameters);  
	  }
	  else if (type.equals(decodeString(826,stringTable[414],stringTable[114])))
	  {
		  // The park layout carries position, park start time, duration and payment state, but no
		  // distance or type.
		  parameters = decodeString(550,stringTable[99],stringTable[152]) +this.topic + decodeString(709, stringTable[99],81) +taskName+
				  decodeString(213,stringTable[99],81)+deviceId + decodeString(575,stringTable[139],81)+ this.versionId + decodeString(540,-stringTable[33],81)
				  + info + decodeString((tableBase << 1),stringTable[4],81) +ts.toString() + decodeString(567,stringTable[139],81) + myLat + decodeString((tableBase | 0x145),stringTable[60],81)+myLong +
				  decodeString(642,stringTable[85],81)+startTime + decodeString(159,stringTable[42],stringTable[42] | 65) + parkDuration + decodeString(293,stringTable[139],81)+ parkingPaymentState ;
		  
		  // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), and HOUR_OF_DAY from 0 to 23, both
		  // in the default time zone.
		  Calendar cal = Calendar.getInstance();
		  int DayOfTheWeek = cal.get(Calendar.DAY_OF_WEEK);
		  int HourOfTheDay = cal.get(Calendar.HOUR_OF_DAY);
		  parameters += decodeString(579,stringTable[12],81) + DayOfTheWeek + decodeString(545,stringTable[99],81) +HourOfTheDay;

		  // Degrees are scaled by 1e6 and truncated to int, so a latitude of 51.5 is sent as
		  // 51500000. This matches the integer form of myLat and myLong.
		  if (AfterPark10minLocation != null)
		  {
			  parameters += decodeString(265, stringTable[174],(stringTable[174])|64) + (int)(AfterPark10minLocation.getLatitude()*1e6) +  decodeString(629, stringTable[174],(stringTable[174])|64) + (int)(AfterPark10minLocation.getLongitude()*1e6);
			  // The int cast drops the fraction, so an accuracy of 12.7 metres is sent as 12.
			  parameters += decodeString(786,stringTable[87],81) + (int) AfterPark10minLocation.getAccuracy();
		  } 
		  
		  if (AfterPark20minLocation != null)
		   {
			   parameters += decodeString(tableBase | 0x250, stringTable[174],(stringTable[174])|64) + (int)(AfterPark20minLocation.getLatitude()*1e6) +  decodeString(358, stringTable[174],(stringTable[174])|64) + (int)(AfterPark20minLocation.getLongitude()*1e6);
			   parameters += decodeString(stringTable[106],stringTable[87],81) + (int) AfterPark20minLocation.getAccuracy();
		   } 
		  
		  
		  parameters += decodeString(stringTable[271],stringTable[85],81) + interval;
		  
		  return reportType + EncodingUtil.encodeString(parameters);  
	  }
	  else
	  {
		  
		  
		  // The generic layout. It sends the stored field this.type, while the type argument only
		  // selects the layout, so the two may differ.
		  parameters = decodeString(550,stringTable[99],stringTable[152]) +this.topic + decodeString(709, stringTable[99],81) +taskName+
				  decodeString(213,stringTable[99],81)+deviceId + decodeString(575,stringTable[139],81)+ versionId + decodeString(391,stringTable[31],81)
				  +distance +decodeString(341,stringTable[99],81)+this.type+decodeString(450,stringTable[15],81) +startTime + decodeString(540,-stringTable[33],81)
				  +info+decodeString(304,stringTable[4],81)+parkAppUsed+decodeString(tableBase | 0x45,stringTable[85],81)+parkPhoneUsed+decodeString(159,stringTable[42],stringTable[42] | 65)
				  +parkDuration+decodeString(tableBase | 0x107,stringTable[12],81)+myLat+decodeString(325,stringTable[99],81)+myLong+decodeString((tableBase << 1),stringTable[4],81)+ts.toString()+
				  decodeString(stringTable[271],stringTable[85],81) +interval+decodeString(stringTable[99],stringTable[99],81)+workMode+decodeString(559,stringTable[60],81)
				  + System.currentTimeMillis()/1000+decodeString(293,stringTable[139],81)+parkingPaymentState;

		  
		  // These checks are independent ifs against different decoded strings, so a type appends
		  // at most one mode suffix, and a type matching none of them appends none.
		  if (type.equals(decodeString(612,stringTable[99],-stringTable[57])))
		  {
			  parameters += decodeString(202, stringTable[139],81) + "0";
		  }
		  if (type.equals(decodeString(724,stringTable[15],stringTable[126])))
		  {
			  parameters += decodeString(202, stringTable[139],81) + "1";
		  }
		  if (type.equals(decodeString(137,stringTable[99],stringTable[126])))
		  {
			  parameters += decodeString(202, stringTable[139],81) + "2";
		  }
		  
		  if (type.equals(decodeString(194,stringTable[15],stringTable[126])))
		  {
			  parameters += decodeString(202, stringTable[139],81) + "4";
		  }
		  
		  if (type.equals(decodeString(320,-stringTable[33],stringTable[126])))
		  {
			  parameters += decodeString(202, stringTable[139],81) + "5";
		  }
		  
		  if (type.equals(decodeString(806,stringTable[99],stringTable[114])))
		  {
			  parameters += decodeString(202, stringTable[139],81) + "6";
		  }
		  
		  // The day and hour are read again here, because the park branch reads its own Calendar.
		  Calendar cal = Calendar.getInstance();
		  int DayOfTheWeek = cal.get(Calendar.DAY_OF_WEEK);
		  int HourOfTheDay = cal.get(Calendar.HOUR_OF_DAY);
		  parameters += decodeString(579,stringTable[12],81) + DayOfTheWeek + decodeString(545,stringTable[99],81) +HourOfTheDay;
		 
		  // Only the report type returned by getParkingReportType reaches this block, which adds
		  // the after-park locations, the history and a second interval field.
		  if (type.equals(decodeString(612,stringTable[99],-stringTable[57])))
		  {
			  if (AfterPark10minLocation != null)
			  {
				  parameters += decodeString(265, stringTable[174],(stringTable[174])|64) + (int)(AfterPark10minLocation.getLatitude()*1e6) +  decodeString(629, stringTable[174],(stringTable[174])|64) + (int)(AfterPark10minLocation.getLongitude()*1e6);
				  parameters += decodeString(786,stringTable[87],81) + (int) AfterPark10minLocation.getAccuracy();
			  } 
			  
			  if (AfterPark20minLocation != null)
			   {
				   parameters += decodeString(tableBase | 0x250, stringTable[174],(stringTable[174])|64) + (int)(AfterPark20minLocation.getLatitude()*1e6) +  decodeString(358, stringTable[174],(stringTable[174])|64) + (int)(AfterPark20minLocation.getLongitude()*1e6);
				   parameters += decodeString(stringTable[106],stringTable[87],81) + (int) AfterPark20minLocation.getAccuracy();
			   } 
			  
			  // Any exception while building the history is swallowed. Because the four columns
			  // are appended only after the loop, a failure inside it adds none of them and leaves
			  // the list as it was for the next report.
			  try
			  {
				  if(locationList.size() > 0)
				  {
					  	String Latitude = "" + locationList.get(0).mLat;
					  	String Longitude = "" + locationList.get(0).mLong;
					  	String Accuracy = "" + locationList.get(0).mAccuracy;
					  	String SampleTime = "" + locationList.get(0).mSampleTime;
					  	
						int count = locationList.size();
						for (int i = 1; i < count; i++)
						{
							// A null entry after the first is skipped in all four columns at once,
							// so the columns stay aligned.
							if (locationList.get(i) != null)
							{	
								Latitude += decodeString(tableBase | 0x250, stringTable[94],stringTable[44]) + locationList.get(i).mLat;
								Longitude += decodeString(tableBase | 0x250, stringTable[94],stringTable[44]) + locationList.get(i).mLong;
								Accuracy += decodeString(tableBase | 0x250, stringTable[94],stringTable[44]) + locationList.get(i).mAccuracy;
								SampleTime += decodeString(tableBase | 0x250, stringTable[94],stringTable[44]) + locationList.get(i).mSampleTime;
							}
						}
						
						parameters += decodeString(132,-stringTable[33],81) + Latitude;
						parameters += decodeString(523,stringTable[4],81) + Longitude;
						parameters += decodeString(801,stringTable[84],81) + Accuracy;
						parameters += decodeString(385,stringTable[4],81) + SampleTime;
						

						
						// The history is cleared only after all four columns are appended, so a
						// partial history is never dropped, and entries added meanwhile are kept.
						locationList.subList(0, count).clear();
					}
				}
				catch (Exception e)
				{
				
				}
			  
			  // Sits outside the try block, so it is appended even when building the history
			  // fails.
			  parameters += decodeString(stringTable[271],stringTable[85],81) + interval;
		  }
	  
		  // Other report types reach this point with just the generic fields, any mode suffix, and
		  // the day and hour.
		  return reportType + EncodingUtil.encodeString(parameters);
	  }
        
  }

  
  
  /**
   * The context argument is not used; the worker gets this object and so reads its fields and
   * locks. A lock that is already held is not acquired again, so repeated runs do not stack
   * acquisitions.
   */
  public void run(Context context) 
  {
    
		startElapsed = SystemClock.elapsedRealtime();
		if (!wakeLock.isHeld())
			wakeLock.acquire();
		if (!wifiLock.isHeld())
	    	wifiLock.acquire();
		// Starts a new thread on each call and returns at once; this method neither waits for the
		// worker nor releases the locks.
		new Thread(new ParkingReportWorker(this)).start();
    
   }

  /**
   * Read-and-reset: the first call after a result is stored returns it, and a second call returns
   * null.
   */
  public String getResult() 
  {
    final String ret = result;
    result = null;
    return ret;
  }

  /**
   * Boxes the pending CPU time and zeroes the field, so consecutive calls return the total and
   * then 0.
   */
  public Long getCpuTime() 
  {
    final Long ret = cpuTime;
    cpuTime = 0;
    return ret;
  }

  /**
   * Same read-and-reset as getCpuTime, for the byte count.
   */
  public Long getBytes() 
  {
    final Long ret = bytes;
    bytes = 0;
    return ret;
  }
  
}
